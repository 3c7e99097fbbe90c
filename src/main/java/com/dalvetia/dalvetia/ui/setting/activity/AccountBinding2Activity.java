/*
 * Shows one row for each account type (phone, WeChat, QQ, JD, Sina Weibo), with every per-row
 * array indexed by the row constants. onCreate clears the rows and paints what the local
 * AccountBindingState table holds. It then requests the server's binding list, which is stored and
 * painted again. Tapping an unbound QQ, JD or Sina row runs that platform's authorization through
 * ThirdPartyAuth and posts the returned uid and nickname to the bind endpoint, while tapping a
 * bound row posts an unbind. A successful reply updates the row and the local table, and
 * broadcasts the change to the personal center. Phone and WeChat changes are handled by other
 * screens and come back through accountBindingReceiver.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.AccountBindingState;
import com.dalvetia.dalvetia.model.AccountBinDing;

import java.util.List;

/**
 * 账号绑定：手机号、微信、QQ、京东、新浪微博各一行，显示绑定的帐号（服务器的绑定列表，存于本地accountBindingState表）。
 * 未绑定的行点击后绑定（手机号用验证码，其他经各平台授权），已绑定的行点击后解除绑定。
 */
public class AccountBinding2Activity extends Activity implements View.OnClickListener {
	/**
	 * Row indexes into UTYPES, CONTS, both icon arrays and the three view arrays, so all of them
	 * must keep this order.
	 */
	private static final int SHOUJI = 0, WEIXIN = 1, QQ = 2, JINGDONG = 3, SINA = 4;
	/** 各行的帐号类型(utype)：手机号、微信、QQ、京东、新浪 */
	private static final String[] UTYPES = { "-1", "2", "3", "0", "4" };
	/** 各行在个人中心绑定图标广播(cont)中的名称 */
	private static final String[] CONTS = { "sj", "wx", "qq", "jd", "xl" };
	private static final int[] UNBOUND_ICONS = { R.drawable.sj1, R.drawable.wx1, R.drawable.qq1, R.drawable.jd1, R.drawable.xl1 };
	private static final int[] BOUND_ICONS = { R.drawable.sj2, R.drawable.wx2, R.drawable.qq2, R.drawable.jd2, R.drawable.xl2 };

	/**
	 * Filled in onCreate in row order, matching the row constants.
	 */
	private ImageView[] icons;
	private TextView[] operateTexts;
	private TextView[] accountTexts;
	private AccountBindingState account;
	private final ThirdPartyAuth thirdPartyAuth = new ThirdPartyAuth(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding2);
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_activity_title)).setText(R.string.mainmenuitem_account_binding);
		int[] containers = { R.id.shouji_container, R.id.weixin_container, R.id.qq_container, R.id.jingdong_container, R.id.sina_container };
		for (int id : containers) {
			findViewById(id).setOnClickListener(this);
		}
		icons = new ImageView[] { (ImageView) findViewById(R.id.shouji_icon), (ImageView) findViewById(R.id.weixin_icon),
				(ImageView) findViewById(R.id.qq_icon), (ImageView) findViewById(R.id.jingdong_icon), (ImageView) findViewById(R.id.sina_icon) };
		operateTexts = new TextView[] { (TextView) findViewById(R.id.shouji_operate_text), (TextView) findViewById(R.id.weixin_operate_text),
				(TextView) findViewById(R.id.qq_operate_text), (TextView) findViewById(R.id.jingdong_operate_text),
				(TextView) findViewById(R.id.sina_operate_text) };
		accountTexts = new TextView[] { (TextView) findViewById(R.id.textView2), (TextView) findViewById(R.id.textView3),
				(TextView) findViewById(R.id.textView4), (TextView) findViewById(R.id.textView5), (TextView) findViewById(R.id.tv_sina) };

		// Every row starts unbound, so a type missing from the stored list still shows the bind
		// label and its unbound icon.
		account = new AccountBindingState(this);
		for (int i = 0; i < UTYPES.length; i++) {
			showRow(i, "");
		}
		// Local bindings show at once, before the server list arrives and repaints the rows.
		showBindings(account.checkAll());
		// Unregistered in onDestroy.
		registerReceiver(accountBindingReceiver, new IntentFilter("action.changer.accountbinding"));
		new HttpTask(this, bindListListener).execute(new HttpParam("http://api.airhome.example/v2.2/User/thirdUserBindList", false));
	}

	/** 有帐号内容即为已绑定 */
	private void showRow(int row, String content) {
		// Bound state lives only in the account text. isBound reads it back from the view, so
		// whatever is shown decides whether the next click binds or unbinds.
		boolean bound = !StringUtil.isEmpty(content);
		accountTexts[row].setText(bound ? content : "");
		operateTexts[row].setText(bound ? R.string.unbinding : R.string.binding);
		operateTexts[row].setTextColor(getResources().getColor(bound ? R.color.quxiao_text : R.color.bangding_text));
		icons[row].setImageResource(bound ? BOUND_ICONS[row] : UNBOUND_ICONS[row]);
	}

	private boolean isBound(int row) {
		return !StringUtil.isEmpty(accountTexts[row].getText().toString());
	}

	/** 手机号或微信绑定、解绑后更新该行 */
	private BroadcastReceiver accountBindingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other laiyuan values are ignored. An empty zhanghao turns the row back to unbound.
			String laiyuan = intent.getStringExtra("laiyuan");
			if ("shoujihao".equals(laiyuan)) {
				showRow(SHOUJI, intent.getStringExtra("zhanghao"));
			} else if ("weixinhao".equals(laiyuan)) {
				showRow(WEIXIN, intent.getStringExtra("zhanghao"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.shouji_container: {
			Intent intent = new Intent(this, ShouJiBindingActivity.class);
			// The phone screen gets the current operate label and number and decides for itself
			// whether to bind or unbind, so this row has no isBound check.
			intent.putExtra("condition", operateTexts[SHOUJI].getText().toString());
			intent.putExtra("ShouJitext", accountTexts[SHOUJI].getText().toString());
			startActivity(intent);
			break;
		}
		case R.id.weixin_container:
			if (isBound(WEIXIN)) {
				unbind(WEIXIN);
			} else {
				// 微信回调WXEntryActivity，state不是登录的"wehcatLogin"时绑定微信帐号
				thirdPartyAuth.weChat("wechatBinding");
			}
			break;
		case R.id.qq_container:
			if (isBound(QQ)) {
				unbind(QQ);
			} else {
				// bindTo fixes the row, so the later platform callback posts utype 3 for QQ.
				thirdPartyAuth.qq(bindTo(QQ));
			}
			break;
		case R.id.jingdong_container:
			if (isBound(JINGDONG)) {
				unbind(JINGDONG);
			} else {
				// The jdBinding state marks this JD authorization as a binding rather than a
				// login.
				thirdPartyAuth.jingDong("jdBinding", bindTo(JINGDONG));
			}
			break;
		case R.id.sina_container:
			if (isBound(SINA)) {
				unbind(SINA);
			} else {
				thirdPartyAuth.sina(bindTo(SINA));
			}
			break;
		default:
			break;
		}
	}

	/** 平台返回帐号后绑定到该行 */
	private ThirdPartyAuth.PlatformUserListener bindTo(final int row) {
		return new ThirdPartyAuth.PlatformUserListener() {
			@Override
			public void onPlatformUser(String uid, String nickname, JSONObject json, String response) {
				// Runs once the platform profile request returns. On success the nickname becomes
				// the row's shown content.
				bind(row, uid, nickname);
			}
		};
	}

	/**
	 * Sends the row's utype, the platform uid, its derived eid and the nickname. For example, the
	 * Sina row sends utype 4.
	 */
	private void bind(int row, String uid, String nickname) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("utype", UTYPES[row]);
		jsonObj.put("uid", uid);
		jsonObj.put("eid", ThirdPartyAuth.eid(uid));
		jsonObj.put("nickname", nickname);
		HttpParam param = new HttpParam("https://api.airmonitor.example/v2.1/user/thridUserBind", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, new BindListener(row, nickname)).execute(param);
	}

	/**
	 * Only utype is sent. BindListener gets an empty content, which it reads as an unbind.
	 */
	private void unbind(int row) {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("utype", UTYPES[row]);
		HttpParam param = new HttpParam("https://api.airmonitor.example/v2.1/user/thridUserUnBind", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, new BindListener(row, "")).execute(param);
	}

	/** 绑定(content为帐号昵称)或解除绑定(content为空)的结果：更新该行、本地绑定表和个人中心的绑定图标 */
	private class BindListener extends ResultListener {
		private final int row;
		private final String content;

		BindListener(int row, String content) {
			super(AccountBinding2Activity.this);
			this.row = row;
			this.content = content;
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// An empty body leaves the row unchanged. A failed request only shows ResultListener's
			// network toast.
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			JSONObject answer = JSON.parseObject(result.getData());
			// Any Result other than 1 shows the server's Msg and changes nothing locally.
			if (answer.getIntValue("Result") != 1) {
				ToastUtil.toast(AccountBinding2Activity.this, answer.getString("Msg"));
				return;
			}
			// Empty content means an unbind, so the row reverts and the local table gets an empty
			// value for that utype.
			boolean bound = !StringUtil.isEmpty(content);
			ToastUtil.toast(AccountBinding2Activity.this, bound ? "绑定成功" : "解除绑定成功");
			account.update3(UTYPES[row], content);
			showRow(row, content);
			// cont tells the personal center which icon to switch, for example qq for the QQ row.
			Intent intent = new Intent(UserInfoActivity.CHANGED_ACCOUNTINDING2);
			intent.putExtra("state", bound ? "绑定" : "解除绑定");
			intent.putExtra("cont", CONTS[row]);
			sendBroadcast(intent);
		}
	}

	/** 服务器的绑定列表：存入本地绑定表并显示 */
	private HttpListener bindListListener = new ResultListener(this) {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// Stored through account.insert first, then painted row by row.
			List<AccountBinDing> list = JSON.parseArray(result.getData(), AccountBinDing.class);
			account.insert(list);
			showBindings(list);
		}
	};

	/** 各绑定显示在其帐号类型的行 */
	private void showBindings(List<AccountBinDing> list) {
		// Entries whose utype matches no row are skipped. If two entries share a utype, the later
		// one is what the row shows.
		for (AccountBinDing binding : list) {
			for (int i = 0; i < UTYPES.length; i++) {
				if (UTYPES[i].equals(binding.getUtype())) {
					showRow(i, binding.getContent());
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(accountBindingReceiver);
	}
}
