/*
 * Lets the signed-in user link or unlink Sina Weibo and Tencent Weibo accounts from one settings
 * screen. onCreate reads the user name, builds the Sina auth helper and both managers, and sets
 * each row's text, color and icon from the manager's hasBinding result. A row click either unbinds
 * through the manager, whose listener clears the stored tokens and resets the row, or starts
 * authorization. Sina authorization goes through SinaWeiboAuth, and AuthListener stores the token.
 * Tencent authorization goes through AuthHelper SSO, or through the Authorize activity when the
 * client is missing or mismatched. A receiver for Authorize.ACTION_NAME marks the Tencent row as
 * bound when that broadcast arrives.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SinaWeiboManager;
import com.dalvetia.dalvetia.bll.TencentWeiboManager;
import com.dalvetia.dalvetia.common.AccessTokenKeeper;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomTitleView;
import com.dalvetia.dalvetia.db.SPData;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.UIUtils;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

/**
 * 账户绑定
 */
public class AccountBindingActivity extends Activity implements View.OnClickListener {
	
	// 新浪APPKEY、REDIRECT_URL、SCOPE
    public static final String CONSUMER_KEY = "YOUR_SINA_APP_KEY";
	public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * Comma-separated Sina permissions handed to SinaWeiboAuth together with the key and redirect
     * value in onCreate.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    
	/**
	 * Built once in onCreate and used only by authorize() to start Sina authorization.
	 */
	private SinaWeiboAuth mWeiboAuth;
	/** 显示认证后的 AccessToken */
	private Oauth2AccessToken mAccessToken;
	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	private ImageView iv_back;
	private RelativeLayout sina_weibo_container;
	private TextView sina_weibo_operate_text;
	private ImageView sina_weibo_operate_icon;

	private RelativeLayout tencent_weibo_container;
	private TextView tencent_weibo_operate_text;
	private ImageView tencent_weibo_operate_icon;

	private SinaWeiboManager sinaWeiboManager;
	private TencentWeiboManager tencentWeiboManager;
	private CustomTitleView customTitleView;
	/**
	 * Suffix of every per-user token key for both platforms, through SPData for Sina and "..._" +
	 * userName keys for Tencent; read once in onCreate.
	 */
	String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_binding);
		// Must be set before any listener runs, since every save and clear below builds its key
		// from it.
		userName = SPData.getUserName(this);
		mWeiboAuth = new SinaWeiboAuth(AccountBindingActivity.this, CONSUMER_KEY, REDIRECT_URL, SCOPE);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		sina_weibo_container = (RelativeLayout) findViewById(R.id.sina_weibo_container);
		sina_weibo_container.setOnClickListener(this);
		sina_weibo_operate_text = (TextView) findViewById(R.id.sina_weibo_operate_text);
		sina_weibo_operate_icon = (ImageView) findViewById(R.id.sina_weibo_operate_icon);
		sinaWeiboManager = new SinaWeiboManager(this);

		tencent_weibo_container = (RelativeLayout) findViewById(R.id.tencent_weibo_container);
		tencent_weibo_container.setOnClickListener(this);
		tencent_weibo_operate_text = (TextView) findViewById(R.id.tencent_weibo_operate_text);
		tencent_weibo_operate_icon = (ImageView) findViewById(R.id.tencent_weibo_operate_icon);
		tencentWeiboManager = new TencentWeiboManager(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerBoradcastReceiver();

		// Each row has a three-part state of text, color and icon; the same trio is set in the
		// receiver and in the listeners, so they must change together.
		if (sinaWeiboManager.hasBinding()) {
			sina_weibo_operate_text.setText(R.string.unbinding);
			sina_weibo_operate_text.setTextColor(getResources().getColor(R.color.quxiao_text));
			sina_weibo_operate_icon.setImageResource(R.drawable.cancel_account_binding);
		} else {
			sina_weibo_operate_text.setText(R.string.binding);
			sina_weibo_operate_text.setTextColor(getResources().getColor(R.color.bangding_text));
			sina_weibo_operate_icon.setImageResource(R.drawable.add_account_binding);
		}

		if (tencentWeiboManager.hasBinding()) {
			tencent_weibo_operate_text.setText(R.string.unbinding);
			tencent_weibo_operate_text.setTextColor(getResources().getColor(R.color.quxiao_text));
			tencent_weibo_operate_icon.setImageResource(R.drawable.cancel_account_binding);
		} else {
			tencent_weibo_operate_text.setText(R.string.binding);
			tencent_weibo_operate_text.setTextColor(getResources().getColor(R.color.bangding_text));
			tencent_weibo_operate_icon.setImageResource(R.drawable.add_account_binding);
		}

	}

	/**
	 * Reacts only to Authorize.ACTION_NAME and then shows the Tencent row as bound without reading
	 * any extras.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Authorize.ACTION_NAME)) {
				tencent_weibo_operate_text.setText(R.string.unbinding);
				tencent_weibo_operate_text.setTextColor(getResources().getColor(R.color.quxiao_text));
				tencent_weibo_operate_icon.setImageResource(R.drawable.cancel_account_binding);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds the Sina listener for the authorization in progress; it is created in authorize() and
	 * cleared at the start of onComplete.
	 */
	AuthListener authListener;
	/**
	 * 微博认证授权回调类。
	 * 授权成功后保存 access_token 和过期时间。
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			authListener = null;
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			AccessTokenKeeper.writeAccessToken(AccountBindingActivity.this, mAccessToken);
			// The raw token is also stored per user as a string, in addition to the SDK token
			// object written through AccessTokenKeeper above.
			String token = values.getString("access_token");
			// expires_in is in seconds and is converted to milliseconds before formatting, for
			// example 86400 becomes 86400000. A missing or non-numeric value makes parseLong
			// throw.
			long expires_in = Long.parseLong(values.getString("expires_in"));
			String expiresStr = DateUtil.getDeadline(expires_in * 1000l, "yyyy-MM-dd HH:mm:ss");

			SPData.setSinaWeiboAccessToken(AccountBindingActivity.this, userName, token);
			SPData.setSinaWeiboTokenExpires(AccountBindingActivity.this, userName, expiresStr);

			// The row switches to its "unbind" state only after both SPData values are written.
			Toast.makeText(AccountBindingActivity.this, R.string.testString24, Toast.LENGTH_SHORT).show();
			sina_weibo_operate_text.setText(R.string.unbinding);
			sina_weibo_operate_text.setTextColor(getResources().getColor(R.color.quxiao_text));
			sina_weibo_operate_icon.setImageResource(R.drawable.cancel_account_binding);
		}

		@Override
		public void onCancel() {
			Toast.makeText(AccountBindingActivity.this, "Auth cancel" + " : ", Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onWeiboException(WeiboException e) {
			UIUtils.showToast(AccountBindingActivity.this, "Auth exception" + " : " + e.getMessage(), Toast.LENGTH_LONG);

		}

	}

	/**
	 * 新浪微博授权
	 */
	public void authorize() {
		authListener = new AuthListener();
		// authListener is assigned before the call, so the callback instance stays referenced
		// until onComplete clears it.
		mWeiboAuth.authorize(authListener, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.sina_weibo_container: {
			/**
			 * 逻辑: 如果用户没绑定则绑定用户, 否则则解绑
			 */
			if (sinaWeiboManager.hasBinding()) {
				sinaWeiboManager.unbinding(unbindingSinaweiboListener);
			} else {
				authorize();
			}
			break;
		}
		case R.id.tencent_weibo_container: {
			if (tencentWeiboManager.hasBinding()) {
				tencentWeiboManager.unbinding(unbindingtencentweiboListener);
			} else {

				// The Tencent app key and secret come from Util.getConfig properties. Long.valueOf
				// throws if "APP_KEY" is absent or not numeric.
				long appid = Long.valueOf(Util.getConfig().getProperty(
						"APP_KEY"));
				String app_secket = Util.getConfig().getProperty(
						"APP_KEY_SEC");
				auth(appid, app_secket);
			}
		}
		// This break sits after the case block's closing brace but still ends the Tencent case.
		break;
		default:
			break;

		}

	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Authorize.ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Registers an OnAuthListener with AuthHelper and then starts SSO. Each of the four callbacks
	 * calls AuthHelper.unregister, so a new click can register again.
	 */
	private void auth(long appid, String app_secket) {
		// The application context is captured for the saves in onAuthPassed.
		final Context context = getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(AccountBindingActivity.this);
				// Falls back to the Authorize activity and passes userName as an extra.
				Intent i = new Intent(AccountBindingActivity.this, Authorize.class);
				i.putExtra("userName", userName);
				startActivity(i);
			}
			@Override
			public void onWeiboVersionMisMatch() {
				Toast.makeText(AccountBindingActivity.this, "onWeiboVersionMisMatch", 1000).show();
				AuthHelper.unregister(AccountBindingActivity.this);
				Intent i = new Intent(AccountBindingActivity.this, Authorize.class);
				i.putExtra("userName", userName);
				startActivity(i);
			}
			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(AccountBindingActivity.this, "result : " + result, 1000).show();
				AuthHelper.unregister(AccountBindingActivity.this);
			}
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Toast.makeText(AccountBindingActivity.this, "passed", 1000).show();
				// ACCESS_TOKEN_, EXPIRES_IN_, REFRESH_TOKEN_ and AUTHORIZETIME_ keys are per user,
				// while OPEN_ID and CLIENT_ID are shared. The authorize time is in whole seconds,
				// for example 5500 ms becomes 5.
				Util.saveSharePersistent(context, "ACCESS_TOKEN_" + userName, token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN_" + userName, String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN_" + userName, "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME_" + userName,
						String.valueOf((System.currentTimeMillis() / 1000l)));
				AuthHelper.unregister(AccountBindingActivity.this);
			}
		});
		// Runs after register so that the result reaches the listener above.
		AuthHelper.auth(this, "");
	}

	/**
	 * On a Sina unbind, empties both per-user SPData values, which are the same keys AuthListener
	 * filled, and resets the row to "bind".
	 */
	private SinaWeiboManager.UnbindingSinaweiboListener unbindingSinaweiboListener = new SinaWeiboManager.UnbindingSinaweiboListener() {

		@Override
		public void onUnbinding() {
			SPData.setSinaWeiboAccessToken(AccountBindingActivity.this, userName, "");
			SPData.setSinaWeiboTokenExpires(AccountBindingActivity.this, userName, "");

			ToastUtil.toast(AccountBindingActivity.this, R.string.testString54);
			sina_weibo_operate_text.setText(R.string.binding);
			sina_weibo_operate_text.setTextColor(getResources().getColor(R.color.bangding_text));
			sina_weibo_operate_icon.setImageResource(R.drawable.add_account_binding);
		}
	};
	private TencentWeiboManager.UnbindingTencentweiboListener unbindingtencentweiboListener = new TencentWeiboManager.UnbindingTencentweiboListener() {

		@Override
		public void onUnbinding() {
			// Empties only the per-user access token and expiry keys; the open ID, client ID,
			// refresh and time keys keep their values.
			Util.saveSharePersistent(AccountBindingActivity.this, "ACCESS_TOKEN_" + userName, "");
			Util.saveSharePersistent(AccountBindingActivity.this, "EXPIRES_IN_" + userName, "");

			ToastUtil.toast(AccountBindingActivity.this, R.string.testString55);
			tencent_weibo_operate_text.setText(R.string.binding);
			tencent_weibo_operate_text.setTextColor(getResources().getColor(R.color.bangding_text));
			tencent_weibo_operate_icon.setImageResource(R.drawable.add_account_binding);
		}

	};
}
