/*
 * Shows an account-binding form that takes an email and a password, checks them locally, and posts
 * them to a remote bind endpoint. The request also carries third-party account tokens read from
 * static fields of UserLoginActivity and a device identifier derived on the phone. A click on the
 * login button runs validate and, if it passes, userLogin, which builds the JSON body and starts
 * an HttpTask whose results arrive in loginTaskLisener. When the server reports a result code of
 * 1, the listener stores the key, tokens, sensor list version and credentials through SPData,
 * starts a sensor list request, opens MainActivity and finishes this screen. Pressing back twice
 * within two seconds ends the process.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.SystemInfoUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.common.util.ValidateUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import java.util.List;
import java.util.UUID;

public class JingDongLoginActivity extends Activity implements android.view.View.OnClickListener {

	private Button btn_login;
	private ImageView iv_del_account_input, iv_del_password_input;
	private EditText et_login_account, et_password;
	TextView tv_finish;
	InputMethodManager imm;
	/**
	 * Empty until userLogin copies them from UserLoginActivity, just before the request is built.
	 */
	String access_token, expires_in, refresh_token, time, uid, user_nick;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jingdong_binding);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(this);
		et_login_account = (EditText) findViewById(R.id.et_login_account);
		et_login_account.setFocusable(true);
		et_login_account.setFocusableInTouchMode(true);
		et_login_account.requestFocus();
		iv_del_account_input = (ImageView) findViewById(R.id.iv_del_account_input);
		iv_del_account_input.setOnClickListener(this);
		iv_del_password_input = (ImageView) findViewById(R.id.iv_del_password_input);
		iv_del_password_input.setOnClickListener(this);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		// The stored user name is filled in before the text watcher is attached at the next step,
		// so this setText does not change the clear icon's visibility.
		et_login_account.setText(SPData.getUserName(this));

		et_login_account.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows whenever the field holds any text and hides when it is
				// emptied, including when the icon's own click sets the text to "".
				String serch = et_login_account.getText().toString();
				if (serch.length() > 0) {
					iv_del_account_input.setVisibility(View.VISIBLE);
				} else {
					iv_del_account_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String serch = et_password.getText().toString();
				if (serch.length() > 0) {
					iv_del_password_input.setVisibility(View.VISIBLE);
				} else {
					iv_del_password_input.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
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
	public boolean onTouchEvent(MotionEvent event) {
		// getCurrentFocus returns null when no view has focus, so both it and its window token are
		// checked before the keyboard is hidden on a touch of the activity background.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				&& (getCurrentFocus() != null)
				&& (getCurrentFocus().getWindowToken() != null)) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:
			finish();
			break;
		case R.id.iv_del_account_input:
			et_login_account.setText("");
			break;
		case R.id.iv_del_password_input:
			et_password.setText("");
			break;
		case R.id.btn_login:
			if (validate()) {
				userLogin();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Starting at 0 makes the first back press show the tip, because the current time minus 0 is
	 * far above 2000.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at 10000 ms shows the toast and sets exitTime. A second press
			// at 11500 gives 1500, which is not above 2000, so the activity finishes and the
			// process exits. A press at 12500 instead gives 2500, so the toast shows again and the
			// window restarts.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.quit_tip, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns true only when the trimmed account passes the email check and the trimmed password
	 * is non-empty. Only the first failing check's toast is shown.
	 */
	private boolean validate() {
		boolean isValidate = false;
		if (!ValidateUtil.checkEmail(et_login_account.getText().toString()
				.trim())) {
			ToastUtil.toast(getApplicationContext(),
					R.string.myinfo_register_email_format_error);
		} else if (StringUtil.isEmpty(et_password.getText().toString().trim())) {

			ToastUtil.toast(getApplicationContext(),
					R.string.myinfo_register_password_null);

		} else {
			isValidate = true;
		}
		return isValidate;
	}

	/**
	 * 登录网络请求
	 * 
	 */
	private void userLogin() {
		// These values are read at click time, so they reflect whatever UserLoginActivity holds at
		// that moment. If they are null, they are put into the JSON as null.
		access_token=UserLoginActivity.access_token;
		expires_in=UserLoginActivity.expires_in;
		refresh_token=UserLoginActivity.refresh_token;
		time=UserLoginActivity.time;
		uid=UserLoginActivity.uid;
		user_nick=UserLoginActivity.user_nick;

		PackageManager pm = getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Falls back to an empty version string when the package lookup throws or versionName is
		// null.
		String versionName = "";
		if (packInfo != null && packInfo.versionName != null)
			versionName = packInfo.versionName;

		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null return into the text "null", so the hashCode calls below do
		// not throw.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// The id comes only from the hashes of these three strings. The same androidId, device id
		// and SIM serial therefore give the same UUID on every login.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();

		String mtype = android.os.Build.MODEL; // 手机型号
		String release = android.os.Build.VERSION.RELEASE;

		JSONObject jsonObj = new JSONObject();
		JSONObject jdaccount = new JSONObject();
		jsonObj.put("jdaccount", jdaccount);
		jdaccount.put("uid", uid);
		jdaccount.put("user_nick",user_nick);
		jdaccount.put("access_token",access_token);
		jdaccount.put("refresh_token", refresh_token);
		jdaccount.put("expires_in", expires_in);
		jdaccount.put("time", time);
		jsonObj.put("loginname", et_login_account.getText().toString().trim());
		// The trimmed password is sent as the output of SHA1Util.encode, not as the typed text.
		jsonObj.put("password",
				SHA1Util.encode(et_password.getText().toString().trim()));
		// Builds a positional, comma-separated string of nine fields: empty, model, release,
		// empty, uniqueId, channel, the fixed tag, versionName and "0". The empty fields keep the
		// positions of the later ones.
		jsonObj.put("phoneinfo", "" + "," + mtype + "," + release + "," + ","
				+ uniqueId + "," + SystemInfoUtil.channel(this) + ","
				+ "BKF.dalveTia" + "," + versionName + "," + "0");

		loginTask = new HttpTask(this, loginTaskLisener);

		HttpParam httpParam = new HttpParam(
				"https://api.airservice.example/v2.1/User/JdBind", true);
		httpParam.setJsonParams(jsonObj.toJSONString());

		// A progress dialog is shown while the request runs. The listener below receives exactly
		// one of its callbacks.
		loginTask.setShowProgressDialog(true);
		loginTask.execute(httpParam);

	}

	/**
	 * 登录返回请求监听
	 * 
	 */

	private HttpTask loginTask;
	private HttpListener loginTaskLisener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult rs) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			// A null result or empty data is ignored without any toast, and the form stays open.
			if ((result != null) && (!StringUtil.isEmpty(result.getData()))) {

				JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
				JSONObject loginResultObj = jsonObj
						.getJSONObject("loginResult");

				// getIntValue yields 0 when Result is absent, so a missing code takes the else
				// branch and shows Msg.
				int resultCode = jsonObj.getIntValue("Result");
				String msg = jsonObj.getString("Msg");
				if (resultCode == 1) {

					jsonObj.getJSONArray("ulist");
					// The token is comma-separated, and its first piece becomes the app token. For
					// "abc,def", userAppToken is "abc" and DStoken is "def". A token of exactly 17
					// characters gets an empty DStoken.
					String userAppToken = loginResultObj.getString("token")
							.split(",")[0];
					String token = loginResultObj.getString("token");
					String DStoken;
					if (token.length() == 17) {

						DStoken = "";
					} else {
						DStoken = token.split(",")[1];
					}
					String key = loginResultObj.getString("key");
					int sensorlistversion = 0;
					// When the key is empty, sensorlistversion stays 0.
					if (key.length() != 0) {
						sensorlistversion = Integer.parseInt(loginResultObj
								.getString("sensorlistversion"));
					}
					try {
						// The key must parse as a positive long. "0", negative values, non-numeric
						// text and an empty string all show user_key_error and return before
						// anything is stored.
						if (Long.parseLong(key) > 0) {
						} else {
							ToastUtil.toast(JingDongLoginActivity.this,
									R.string.user_key_error);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.toast(JingDongLoginActivity.this,
								R.string.user_key_error);
						return;
					}
					// Nothing is persisted until the key check passes, so a rejected response
					// leaves earlier stored values unchanged.
					SPData.setString(JingDongLoginActivity.this, "key", key);

					SPData.setToken(JingDongLoginActivity.this, userAppToken);
					SPData.setDSToken(JingDongLoginActivity.this, DStoken);
					SPData.setSensorListVersion(JingDongLoginActivity.this,
							sensorlistversion);
					SPData.setUserName(JingDongLoginActivity.this, et_login_account.getText().toString().trim());
					SPData.setUserPassword(JingDongLoginActivity.this, et_password.getText().toString().trim());
					SPData.setLoginType(JingDongLoginActivity.this, "5");
					SensorsListApi sensorsListApi = new SensorsListApi(
							JingDongLoginActivity.this);
					// The success callback does nothing, and only a failure is reported by a
					// toast. Navigation below does not wait for this request.
					sensorsListApi
							.setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
								@Override
								public void success(int successID,
										List<? extends BaseModle> list) {
								}

								@Override
								public void failed(int failedID) {
									ToastUtil
											.toast(JingDongLoginActivity.this, R.string.testString60);
								}
							});

					sensorsListApi
							.sensoridManager(String.valueOf(sensorlistversion));

					ToastUtil.toast(JingDongLoginActivity.this, R.string.testString61);
					Intent intent = new Intent(JingDongLoginActivity.this,
							MainActivity.class);
					// MainActivity receives the extra intentId set to "1".
					intent.putExtra("intentId", "1");
					startActivity(intent);

					// Finishing removes the binding form, so back from MainActivity does not
					// return here.
					finish();
				} else {
					ToastUtil.toast(JingDongLoginActivity.this, msg);
				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			// A failed request, empty data or no network each shows its own toast and leaves the
			// form filled in for another try.
			ToastUtil.toast(JingDongLoginActivity.this,
					R.string.nettime_error);
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			ToastUtil.toast(JingDongLoginActivity.this, R.string.no_data);

		}

		@Override
		public void noNet(HttpTask task) {
			ToastUtil.toast(JingDongLoginActivity.this, R.string.no_net);
		}
	};

}
