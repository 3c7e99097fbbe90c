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

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.db.AccountBindingState;
import com.dalvetia.dalvetia.model.AccountBinDing;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 账号绑定：手机号、微信、QQ、京东、新浪微博各一行，显示绑定的帐号（本地accountBindingState表）
 */
public class AccountBinding2Activity extends Activity implements View.OnClickListener {
	private static final int SHOUJI = 0, WEIXIN = 1;
	/** 各行的帐号类型(utype)：手机号、微信、QQ、京东、新浪 */
	private static final String[] UTYPES = { "-1", "2", "3", "0", "4" };
	private static final int[] UNBOUND_ICONS = { R.drawable.sj1, R.drawable.wx1, R.drawable.qq1, R.drawable.jd1, R.drawable.xl1 };
	private static final int[] BOUND_ICONS = { R.drawable.sj2, R.drawable.wx2, R.drawable.qq2, R.drawable.jd2, R.drawable.xl2 };

	private ImageView[] icons;
	private TextView[] operateTexts;
	private TextView[] accountTexts;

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

		AccountBindingState account = new AccountBindingState(this);
		for (int i = 0; i < UTYPES.length; i++) {
			List<AccountBinDing> rows = account.check(UTYPES[i]);
			showRow(i, rows.isEmpty() ? "" : rows.get(0).getContent());
		}
		registerReceiver(accountBindingReceiver, new IntentFilter("action.changer.accountbinding"));
	}

	/** 有帐号内容即为已绑定 */
	private void showRow(int row, String content) {
		boolean bound = !StringUtil.isEmpty(content);
		accountTexts[row].setText(bound ? content : "");
		operateTexts[row].setText(bound ? R.string.unbinding : R.string.binding);
		operateTexts[row].setTextColor(getResources().getColor(bound ? R.color.quxiao_text : R.color.bangding_text));
		icons[row].setImageResource(bound ? BOUND_ICONS[row] : UNBOUND_ICONS[row]);
	}

	/** 手机号或微信绑定、解绑后更新该行 */
	private BroadcastReceiver accountBindingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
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
			intent.putExtra("condition", operateTexts[SHOUJI].getText().toString());
			intent.putExtra("ShouJitext", accountTexts[SHOUJI].getText().toString());
			startActivity(intent);
			break;
		}
		case R.id.weixin_container:
			if (StringUtil.isEmpty(accountTexts[WEIXIN].getText().toString())) {
				// 微信回调WXEntryActivity，state不是登录的"wehcatLogin"时绑定微信帐号
				IWXAPI api = WXAPIFactory.createWXAPI(this, IndexActivity.APP_ID, true);
				api.registerApp(IndexActivity.APP_ID);
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechatBinding";
				api.sendReq(req);
			}
			break;
		default:
			break;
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
		unregisterReceiver(accountBindingReceiver);
	}
}
