/*
 * Signs the user in with a phone number or email plus password, or through a third-party platform.
 * Password login posts to LOGIN_URL; a reply carrying a uid saves the account details and reaches
 * loggedIn. loggedIn stores the key and tokens, refreshes the sensor list and opens MainActivity.
 * Third-party login goes through ThirdPartyAuth to a ThirdUser, then thirdUserExists asks the
 * server whether that platform account is known. A known account signs in through thirdLogin and
 * also reaches loggedIn; otherwise the user is sent to complete a profile or, for JD, to JD
 * registration. The third* fields carry the account between these asynchronous steps.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import java.util.List;

/**
 * 登录：手机号或邮箱加密码，或京东、微信、QQ、新浪微博帐号；注册与找回密码的入口
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

	/** 京东授权得到的令牌，京东注册与京东绑定页面读取 */
	public static String access_token, expires_in, refresh_token, time, uid, user_nick;

	private static final String LOGIN_URL = "https://api.airservice.example/v2.1/User/login";

	private EditText et_login_account, et_password;
	private ImageView iv_del_account_input, iv_del_pwd_input;
	private final ThirdPartyAuth thirdPartyAuth = new ThirdPartyAuth(this);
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
		// Each clear icon follows the length of its own field.
		showDeleteWhenFilled(et_login_account, iv_del_account_input);
		showDeleteWhenFilled(et_password, iv_del_pwd_input);
		// The watchers are already attached, so a non-empty saved name also shows its clear icon.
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
			// utype 0 marks JD, and the jdLogin state marks the authorization as a login.
			thirdPartyAuth.jingDong("jdLogin", new ThirdUser("0"));
			break;
		case R.id.iv_wechat:
			// WeChat login goes on in the WeChat callback activity, not in this class.
			thirdPartyAuth.weChat("wehcatLogin");
			break;
		case R.id.iv_qq:
			thirdPartyAuth.qq(new ThirdUser("3"));
			break;
		case R.id.btn_sina:
			thirdPartyAuth.sina(new ThirdUser("4"));
			break;
		default:
			break;
		}
	}

	private String account() {
		// Every space is removed, so "12 34" is sent as "1234".
		return et_login_account.getText().toString().replace(" ", "");
	}

	private String password() {
		// Only leading and trailing whitespace is trimmed, so inner spaces stay part of the
		// password.
		return et_password.getText().toString().trim();
	}

	/**
	 * Checks the account first, then the password, and shows one toast for the first empty field.
	 */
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
		// A comma-separated string whose first four fields are empty, followed by the device id,
		// channel, a fixed tag, the version name and 0.
		return ",,,," + DeviceUtil.getuniqueId(getBaseContext()) + "," + SystemInfoUtil.channel(this) + ",BKF.dalveTia,"
				+ DeviceUtil.getVersionName(this) + ",0";
	}

	/** 手机号或邮箱登录：帐号含"@"时为邮箱 */
	private void userLogin() {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put(account().contains("@") ? "loginname" : "mobile", account());
		// Only the SHA1 of the password is sent.
		jsonObj.put("password", SHA1Util.encode(password()));
		jsonObj.put("phoneinfo", phoneInfo());
		HttpTask loginTask = new HttpTask(this, loginListener);
		loginTask.setMessage(getString(R.string.login_loading));
		loginTask.setShowProgressDialog(true);
		HttpParam httpParam = new HttpParam(LOGIN_URL, true);
		httpParam.setJsonParams(jsonObj.toJSONString());
		loginTask.execute(httpParam);
	}

	private HttpListener loginListener = new ResultListener(this) {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			JSONObject answer = JSON.parseObject(result.getData());
			// A reply without a uid counts as a failed login, whatever else it holds.
			if (StringUtil.isEmpty(answer.getString("uid"))) {
				ToastUtil.toast(UserLoginActivity.this, R.string.myinfo_login_error);
				return;
			}
			// 保存密码的SHA1：欢迎页自动登录时原样发送
			SPData.setUserName(UserLoginActivity.this, account());
			SPData.setUserPassword(UserLoginActivity.this, password());
			// Login type 5 marks password login, while third-party logins store their utype here.
			// Source is sj for a phone account and empty for an email.
			SPData.setLoginType(UserLoginActivity.this, "5");
			SPData.setSource(UserLoginActivity.this, account().contains("@") ? "" : "sj");
			SPData.setNickName(UserLoginActivity.this, answer.getString("nickname"));
			loggedIn(answer);
		}
	};

	/** 登录成功：保存key与令牌，更新传感器列表，进入主界面 */
	private void loggedIn(JSONObject answer) {
		// token holds one or two comma-separated values. The first is saved as the token and the
		// second as the DS token, or empty when absent, so "a,b" gives a and b and "a" gives a and
		// an empty string.
		String[] tokens = answer.getString("token").split(",");
		SPData.setString(this, "key", answer.getString("uid"));
		SPData.setToken(this, tokens[0]);
		SPData.setDSToken(this, tokens.length > 1 ? tokens[1] : "");
		String version = answer.getString("version");
		// Both listener callbacks are empty, so login does not wait for the sensor refresh.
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
		// The reply's version goes both to the sensor refresh and to MainActivity.
		intent.putExtra("versionId", version);
		startActivity(intent);
		finish();
	}

	/** 第三方平台返回帐号后查询该帐号是否已存在；京东(0)的令牌存下，京东注册与京东绑定页面读取 */
	private class ThirdUser implements ThirdPartyAuth.PlatformUserListener {
		private final String utype;

		ThirdUser(String utype) {
			this.utype = utype;
		}

		@Override
		public void onPlatformUser(String platformUid, String nickname, JSONObject json, String response) {
			// For JD the json is the token response itself, so its fields are copied to the static
			// fields before the exists query runs.
			if ("0".equals(utype)) {
				access_token = json.getString("access_token");
				expires_in = json.getString("expires_in");
				refresh_token = json.getString("refresh_token");
				time = json.getString("time");
				uid = json.getString("uid");
				user_nick = json.getString("user_nick");
			}
			thirdUserExists(utype, platformUid, response, nickname);
		}
	}

	/** 查询第三方帐号是否已存在：存在则登录，否则完善资料(京东为注册或绑定已有帐号) */
	private void thirdUserExists(String utype, String platformUid, String response, String nick) {
		// Set before the request because thirdExistsListener and thirdLogin read them after the
		// reply. A second platform login started before that reply overwrites them.
		thirdType = utype;
		thirdUid = platformUid;
		thirdEid = ThirdPartyAuth.eid(platformUid);
		thirdResponse = response;
		thirdNick = nick;
		// The query body is the platform's own response with utype and uid added, replacing any
		// keys of the same name.
		JSONObject jsonObj = JSON.parseObject(response);
		jsonObj.put("utype", utype);
		jsonObj.put("uid", platformUid);
		HttpParam param = new HttpParam("http://api.airmonitor.example/v2.1/user/thridUserExists", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, thirdExistsListener).execute(param);
	}

	private HttpListener thirdExistsListener = new ResultListener(this) {
		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result == null || StringUtil.isEmpty(result.getData())) {
				return;
			}
			// Source is jd for type 0, qq for 3 and xl for any other type, such as 4. It is saved
			// whatever the Result turns out to be.
			SPData.setSource(UserLoginActivity.this, "0".equals(thirdType) ? "jd" : "3".equals(thirdType) ? "qq" : "xl");
			SPData.setNickName(UserLoginActivity.this, thirdNick);
			// Result 1 means the account is known and can sign in at once.
			if (JSON.parseObject(result.getData()).getIntValue("Result") == 1) {
				thirdLogin();
			} else if ("0".equals(thirdType)) {
				// JD registration works from the static token fields filled in ThirdUser.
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
		// logo, nickname and oldnickname are sent empty.
		jsonObj.put("logo", "");
		jsonObj.put("nickname", "");
		jsonObj.put("oldnickname", "");
		jsonObj.put("phoneinfo", phoneInfo());
		String cityName = DalvetiaLocationManager.getInstance().getCityName();
		// A missing city is sent as an empty string.
		jsonObj.put("cityname", cityName == null ? "" : cityName);
		HttpParam param = new HttpParam("https://api.airmonitor.example/v2.1/user/thridlogin", true);
		param.setJsonParams(jsonObj.toJSONString());
		new HttpTask(this, thirdLoginListener).execute(param);
	}

	private HttpListener thirdLoginListener = new ResultListener(this) {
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
			// The stored login type is the platform's utype, for example 3 after QQ.
			SPData.setLoginType(UserLoginActivity.this, thirdType);
			SPData.setItype(UserLoginActivity.this, "0");
			SPData.setUid(UserLoginActivity.this, thirdUid);
			SPData.setEid(UserLoginActivity.this, thirdEid);
			loggedIn(answer);
		}
	};
}
