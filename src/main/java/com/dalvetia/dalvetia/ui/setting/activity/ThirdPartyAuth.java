/*
 * Runs the authorization step for WeChat, QQ, Sina Weibo and JD for an activity, and is shared by
 * the login and account-binding screens. QQ, Sina and JD end in platformUser. It fetches a profile
 * or token JSON from the platform and passes the uid, nickname, parsed JSON and raw text to a
 * PlatformUserListener. WeChat only sends an auth request, and its answer comes back through the
 * app's WeChat callback activity, told apart by the state string. Cancellations and errors show
 * toasts and never reach the listener.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.common.http.HttpListenerPM;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResultPM;
import com.dalvetia.dalvetia.common.http.HttpTaskPM;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 微信、QQ、新浪微博、京东的授权，授权后调用平台的接口取帐号（京东为令牌，含京东uid与昵称）；登录与账号绑定页面共用
 */
class ThirdPartyAuth {
	static final String QQ_APP_ID = "1101256293";
	static final String JD_APP_KEY = "YOUR_JD_APP_KEY";
	static final String JD_APP_SECRET = "YOUR_JD_APP_SECRET";
	static final String JD_REDIRECT_URL = "http://www.vendor.example/jd/callback";

	/** 平台接口返回的帐号：平台uid、昵称，以及接口的结果 */
	interface PlatformUserListener {
		/**
		 * json and response are the same body, once parsed and once as raw text.
		 */
		void onPlatformUser(String uid, String nickname, JSONObject json, String response);
	}

	private final Activity activity;

	ThirdPartyAuth(Activity activity) {
		this.activity = activity;
	}

	/** 平台帐号对应的eid：uid加其前4位的MD5 */
	static String eid(String uid) {
		// Hashes uid followed by its own first four characters, so uid 12345678 hashes
		// 123456781234. A uid shorter than four characters makes substring throw.
		return MD5Util.encode(uid + uid.substring(0, 4));
	}

	/** 微信授权：微信回调WXEntryActivity，以state区分登录("wehcatLogin")与绑定("wechatBinding") */
	void weChat(String state) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, IndexActivity.APP_ID, true);
		api.registerApp(IndexActivity.APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		// snsapi_userinfo requests profile access. state is handed back to the callback activity,
		// where it separates login from binding.
		req.scope = "snsapi_userinfo";
		req.state = state;
		api.sendReq(req);
	}

	/** QQ授权后取QQ用户资料 */
	void qq(final PlatformUserListener listener) {
		Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext()).login(activity, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// QQ returns openid and access_token. Both go into the user-info query, whose
				// nickname field becomes the name.
				org.json.JSONObject json = (org.json.JSONObject) response;
				String openid = json.optString("openid");
				platformUser(openid, "https://graph.qq.com/user/get_user_info?access_token=" + json.optString("access_token")
						+ "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + openid, "nickname", listener);
			}

			@Override
			public void onError(UiError error) {
				ToastUtil.toast(activity, R.string.auth_faied);
			}

			@Override
			public void onCancel() {
				ToastUtil.toast(activity, R.string.cancle_auth);
			}
		});
	}

	/** 新浪微博授权页返回令牌与微博uid，再取微博用户资料 */
	void sina(final PlatformUserListener listener) {
		new SinaWeiboAuth(activity, AccountBindingActivity.CONSUMER_KEY, AccountBindingActivity.REDIRECT_URL,
				AccountBindingActivity.SCOPE).anthorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// The Weibo bundle supplies uid and access_token, and the profile's screen_name
				// becomes the nickname.
				String uid = values.getString("uid");
				platformUser(uid, "https://api.weibo.com/2/users/show.json?access_token=" + values.getString("access_token")
						+ "&uid=" + uid, "screen_name", listener);
			}

			@Override
			public void onCancel() {
				ToastUtil.toast(activity, R.string.cancle_auth);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				ToastUtil.toast(activity, R.string.auth_faied);
			}
		});
	}

	/** 京东授权页跳回时带授权码，换取令牌；state区分登录("jdLogin")与绑定("jdBinding") */
	void jingDong(String state, final PlatformUserListener listener) {
		// The JD authorization page runs in a full-screen WebView dialog.
		final Dialog jdAuthDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
		jdAuthDialog.setContentView(R.layout.activity_jd_auth);
		WebView wv_auth = (WebView) jdAuthDialog.findViewById(R.id.wv_auth);
		wv_auth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the redirect load normally, and only the redirect is
				// intercepted.
				if (!url.startsWith(JD_REDIRECT_URL)) {
					return false;
				}
				jdAuthDialog.dismiss();
				String code = Uri.parse(url).getQueryParameter("code");
				// A redirect without a code counts as a cancel.
				if (StringUtil.isEmpty(code)) {
					ToastUtil.toast(activity, R.string.cancle_auth);
				} else {
					// uid is passed as null so platformUser takes the JD uid from the token
					// response, with user_nick as the name.
					platformUser(null, "https://oauth.jd.com/oauth/token?grant_type=authorization_code&client_id=" + JD_APP_KEY
							+ "&client_secret=" + JD_APP_SECRET + "&redirect_uri=" + JD_REDIRECT_URL + "&code=" + code,
							"user_nick", listener);
				}
				// Returning true stops the WebView from loading the redirect page itself.
				return true;
			}
		});
		wv_auth.loadUrl("https://oauth.jd.com/oauth/authorize?response_type=code&client_id=" + JD_APP_KEY
				+ "&redirect_uri=" + JD_REDIRECT_URL + "&state=" + state);
		jdAuthDialog.show();
	}

	/** 调用平台的接口，取帐号的昵称（uid为null时也取uid） */
	private void platformUser(final String uid, String url, final String nameKey, final PlatformUserListener listener) {
		new HttpTaskPM(activity, new HttpListenerPM() {
			@Override
			public void onLoadFinish(HttpTaskPM task, HttpResultPM result) {
				// An empty body ends the flow silently, and the listener is not called.
				if (result == null || StringUtil.isEmpty(result.getData())) {
					return;
				}
				JSONObject json = JSON.parseObject(result.getData());
				// With a null uid the value is read from the response's uid field, as happens for
				// the JD token.
				listener.onPlatformUser(uid == null ? json.getString("uid") : uid, json.getString(nameKey), json, result.getData());
			}

			@Override
			public void onLoadFailed(HttpTaskPM task, HttpResultPM result) {
				ToastUtil.toast(activity, R.string.auth_faied);
			}

			// No-data and no-network pass without any message.
			@Override
			public void noData(HttpTaskPM task, HttpResultPM result) {
			}

			@Override
			public void noNet(HttpTaskPM task) {
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTaskPM task, HttpResultPM result) {
			}
		}).execute(new HttpParam(url, false));
	}
}
