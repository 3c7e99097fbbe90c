package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpListenerPM;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpResultPM;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.http.HttpTaskPM;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

/**
 * 登录：手机号或邮箱加密码，或京东、微信、QQ、新浪微博帐号；注册与找回密码的入口
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

	/** 京东授权得到的令牌，京东注册与京东绑定页面读取 */
	public static String access_token, expires_in, refresh_token, time, uid, user_nick;

	private static final String LOGIN_URL = "https://api.airservice.example/v2.1/User/login";
	static final String QQ_APP_ID = "1101256293";
	static final String JD_APP_KEY = "YOUR_JD_APP_KEY";
	static final String JD_APP_SECRET = "YOUR_JD_APP_SECRET";
	static final String JD_REDIRECT_URL = "http://www.vendor.example/jd/callback";

	private EditText et_login_account, et_password;
	private ImageView iv_del_account_input, iv_del_pwd_input;
	private Dialog jdAuthDialog;
	// 第三方登录中的帐号：类型(utype)、平台uid、eid、平台用户资料、昵称
	private String thirdType, thirdUid, thirdEid, thirdResponse, thirdNick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo_user_login);
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_password = (EditText) findViewById(R.id.et_password);
		iv_del_account_input = (ImageView) findViewById(R.id.iv_del_account_input);
		iv_del_pwd_input = (ImageView) findViewById(R.id.iv_del_pwd_input);
		int[] clickIds = { R.id.btn_login, R.id.tv_regist, R.id.tv_forget_pwd, R.id.iv_del_account_input,
				R.id.iv_del_pwd_input, R.id.iv_jingdong, R.id.iv_wechat, R.id.iv_qq, R.id.btn_sina };
		for (int id : clickIds) {
			findViewById(id).setOnClickListener(this);
		}
		showDeleteWhenFilled(et_login_account, iv_del_account_input);
		showDeleteWhenFilled(et_password, iv_del_pwd_input);
		et_login_account.setText(SPData.getUserName(this));
		ExitApplication.getInstance().addActivity(this);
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

	/** 输入框有内容时显示清除按钮 */
	private void showDeleteWhenFilled(final EditText editText, final ImageView delete) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				delete.setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			if (validate()) {
				userLogin();
			}
			break;
		case R.id.tv_regist:
			startActivity(new Intent(this, UserRegisterActivity.class));
			break;
		case R.id.tv_forget_pwd:
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.iv_del_account_input:
			et_login_account.setText("");
			break;
		case R.id.iv_del_pwd_input:
			et_password.setText("");
			break;
		case R.id.iv_jingdong:
			jingDongAuthorize();
			break;
		case R.id.iv_wechat:
			weChatLogin();
			break;
		case R.id.iv_qq:
			qqLogin();
			break;
		case R.id.btn_sina:
			sinaLogin();
			break;
		default:
			break;
		}
	}

	private String account() {
		return et_login_account.getText().toString().replace(" ", "");
	}

	private String password() {
		return et_password.getText().toString().trim();
	}

	private boolean validate() {
		if (StringUtil.isEmpty(account())) {
			ToastUtil.toast(getApplicationContext(), R.string.phone_or_emial);
		} else if (StringUtil.isEmpty(password())) {
			ToastUtil.toast(getApplicationContext(), R.string.myinfo_password);
		} else {
			return true;
		}
		return false;
	}

	private String phoneInfo() {
		return ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",BKF.dalveTia,"
				+ DeviceUtil.getVersionName(this) + ",0";
	}

	/** 手机号或邮箱登录：帐号含"@"时为邮箱 */
	private void userLogin() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(account().contains("@") ? "loginname" : "mobile", account());
		jsonObj.put("password", SHA1Util.encode(password()));
		jsonObj.put("phoneinfo", phoneInfo());
		HttpTask loginTask = new HttpTask(this, loginListener);
		loginTask.setMessage(getString(R.string.login_loading));
		loginTask.setShowProgressDialog(true);
		HttpParam httpParam = new HttpParam(LOGIN_URL, true);
		httpParam.setJsonParams(jsonObj.toJSONString());
		loginTask.execute(httpParam);
	}

	private HttpListener loginListener = new Answer() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			JSONObject answer = JSON.parseObject(result.getData());
			if (StringUtil.isEmpty(answer.getString("uid"))) {
				ToastUtil.toast(UserLoginActivity.this, R.string.myinfo_login_error);
				return;
			}
			// 保存明文密码：欢迎页自动登录时自行做SHA1
			SPData.setUserName(UserLoginActivity.this, account());
			SPData.setUserPassword(UserLoginActivity.this, password());
			SPData.setLoginType(UserLoginActivity.this, "5");
			SPData.setSource(UserLoginActivity.this, account().contains("@") ? "" : "sj");
			SPData.setNickName(UserLoginActivity.this, answer.getString("nickname"));
			loggedIn(answer);
		}
	};

	/** 登录成功：保存key与令牌，更新传感器列表，进入主界面 */
	private void loggedIn(JSONObject answer) {
		String[] tokens = answer.getString("token").split(",");
		SPData.setString(this, "key", answer.getString("uid"));
		SPData.setToken(this, tokens[0]);
		SPData.setDSToken(this, tokens.length > 1 ? tokens[1] : "");
		String version = answer.getString("version");
		new SensorsListApi(this).setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
			@Override
			public void success(int id, List<? extends BaseModle> list) {
			}

			@Override
			public void failed(int id) {
			}
		}).sensoridManager(version);
		ToastUtil.toast(this, R.string.myinfo_login_success);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("intentId", "1");
		intent.putExtra("versionId", version);
		startActivity(intent);
		finish();
	}

	/** 微信登录：微信回调WXEntryActivity，以state区分登录与绑定 */
	private void weChatLogin() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, IndexActivity.APP_ID, true);
		api.registerApp(IndexActivity.APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wehcatLogin";
		api.sendReq(req);
	}

	/** QQ登录：授权后取QQ用户资料 */
	private void qqLogin() {
		Tencent.createInstance(QQ_APP_ID, getApplicationContext()).login(this, "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				org.json.JSONObject json = (org.json.JSONObject) response;
				thirdUid = json.optString("openid");
				platformCall("3", "https://graph.qq.com/user/get_user_info?access_token=" + json.optString("access_token")
						+ "&oauth_consumer_key=" + QQ_APP_ID + "&openid=" + thirdUid);
			}

			@Override
			public void onError(UiError error) {
				ToastUtil.toast(UserLoginActivity.this, R.string.auth_faied);
			}

			@Override
			public void onCancel() {
				ToastUtil.toast(UserLoginActivity.this, R.string.cancle_auth);
			}
		});
	}

	/** 新浪微博登录：授权页返回令牌与微博uid，再取微博用户资料 */
	private void sinaLogin() {
		new SinaWeiboAuth(this, AccountBindingActivity.CONSUMER_KEY, AccountBindingActivity.REDIRECT_URL,
				AccountBindingActivity.SCOPE).anthorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				thirdUid = values.getString("uid");
				platformCall("4", "https://api.weibo.com/2/users/show.json?access_token=" + values.getString("access_token")
						+ "&uid=" + thirdUid);
			}

			@Override
			public void onCancel() {
				ToastUtil.toast(UserLoginActivity.this, R.string.cancle_auth);
			}

			@Override
			public void onWeiboException(WeiboException e) {
				ToastUtil.toast(UserLoginActivity.this, R.string.auth_faied);
			}
		});
	}

	/** 京东登录：授权页跳回时带授权码，换取令牌 */
	private void jingDongAuthorize() {
		jdAuthDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		jdAuthDialog.setContentView(R.layout.activity_jd_auth);
		WebView wv_auth = (WebView) jdAuthDialog.findViewById(R.id.wv_auth);
		wv_auth.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(JD_REDIRECT_URL)) {
					return false;
				}
				jdAuthDialog.dismiss();
				String code = Uri.parse(url).getQueryParameter("code");
				if (StringUtil.isEmpty(code)) {
					ToastUtil.toast(UserLoginActivity.this, R.string.cancle_auth);
				} else {
					platformCall("0", "https://oauth.jd.com/oauth/token?grant_type=authorization_code&client_id=" + JD_APP_KEY
							+ "&client_secret=" + JD_APP_SECRET + "&redirect_uri=" + JD_REDIRECT_URL + "&code=" + code);
				}
				return true;
			}
		});
		wv_auth.loadUrl("https://oauth.jd.com/oauth/authorize?response_type=code&client_id=" + JD_APP_KEY
				+ "&redirect_uri=" + JD_REDIRECT_URL + "&state=jdLogin");
		jdAuthDialog.show();
	}

	/** 调用第三方平台的接口：京东令牌(0)、QQ用户资料(3)、微博用户资料(4) */
	private void platformCall(final String utype, String url) {
		HttpParam param = new HttpParam(url, false);
		new HttpTaskPM(this, new HttpListenerPM() {
			@Override
			public void onLoadFinish(HttpTaskPM task, HttpResultPM result) {
				if (result == null || StringUtil.isEmpty(result.getData())) {
					return;
				}
				JSONObject json = JSON.parseObject(result.getData());
				if ("0".equals(utype)) {
					access_token = json.getString("access_token");
					expires_in = json.getString("expires_in");
					refresh_token = json.getString("refresh_token");
					time = json.getString("time");
					uid = json.getString("uid");
					user_nick = json.getString("user_nick");
					thirdUserExists("0", uid, result.getData(), user_nick);
				} else if ("3".equals(utype)) {
					thirdUserExists("3", thirdUid, result.getData(), json.getString("nickname"));
				} else {
					thirdUserExists("4", thirdUid, result.getData(), json.getString("screen_name"));
				}
			}

			@Override
			public void onLoadFailed(HttpTaskPM task, HttpResultPM result) {
				ToastUtil.toast(UserLoginActivity.this, R.string.auth_faied);
			}

			@Override
			public void noData(HttpTaskPM task, HttpResultPM result) {
			}

			@Override
			public void noNet(HttpTaskPM task) {
			}

			@Override
			public void onTokenExpireOrForbidden(HttpTaskPM task, HttpResultPM result) {
			}
		}).execute(param);
	}

	/** 查询第三方帐号是否已存在：存在则登录，否则完善资料(京东为注册或绑定已有帐号) */
	private void thirdUserExists(String utype, String platformUid, String response, String nick) {
		thirdType = utype;
		thirdUid = platformUid;
		thirdEid = MD5Util.encode(platformUid + platformUid.substring(0, 4));
		thirdResponse = response;
		thirdNick = nick;
		JSONObject jsonObj = JSON.parseObject(response);
		jsonObj.put("utype", utype);
		jsonObj.put("uid", platformUid);
		HttpParam param = new HttpParam("http://api.airmonitor.example/v2.1/user/thridUserExists", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, thirdExistsListener).execute(param);
	}

	private HttpListener thirdExistsListener = new Answer() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			SPData.setSource(UserLoginActivity.this, "0".equals(thirdType) ? "jd" : "3".equals(thirdType) ? "qq" : "xl");
			SPData.setNickName(UserLoginActivity.this, thirdNick);
			if (JSON.parseObject(result.getData()).getIntValue("Result") == 1) {
				thirdLogin();
			} else if ("0".equals(thirdType)) {
				startActivity(new Intent(UserLoginActivity.this, JingDongRegisterActivity.class));
			} else {
				Intent intent = new Intent(UserLoginActivity.this, UserInfoFullEnter.class);
				intent.putExtra("response", thirdResponse);
				intent.putExtra("thirdMark", thirdType);
				intent.putExtra("uid", thirdUid);
				intent.putExtra("eid", thirdEid);
				intent.putExtra("userName", thirdNick);
				startActivity(intent);
			}
		}
	};

	private void thirdLogin() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("ltype", 0);
		jsonObj.put("utype", thirdType);
		jsonObj.put("uid", thirdUid);
		jsonObj.put("eid", thirdEid);
		jsonObj.put("logo", "");
		jsonObj.put("nickname", "");
		jsonObj.put("oldnickname", "");
		jsonObj.put("phoneinfo", phoneInfo());
		String cityName = DalvetiaLocationManager.getInstance().getCityName();
		jsonObj.put("cityname", cityName == null ? "" : cityName);
		HttpParam param = new HttpParam("http://api.airmonitor.example/v2.1/user/thridlogin", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, thirdLoginListener).execute(param);
	}

	private HttpListener thirdLoginListener = new Answer() {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			JSONObject answer = JSON.parseObject(result.getData());
			if (StringUtil.isEmpty(answer.getString("uid"))) {
				ToastUtil.toast(UserLoginActivity.this, R.string.myinfo_login_error);
				return;
			}
			SPData.setLoginType(UserLoginActivity.this, thirdType);
			SPData.setItype(UserLoginActivity.this, "0");
			SPData.setUid(UserLoginActivity.this, thirdUid);
			SPData.setEid(UserLoginActivity.this, thirdEid);
			loggedIn(answer);
		}
	};

	/** 只处理返回结果的回调，请求失败时提示网络异常 */
	private abstract class Answer implements HttpListener {
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			ToastUtil.toast(UserLoginActivity.this, R.string.nettime_error);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}
	}
}
