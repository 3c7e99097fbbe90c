/*
 * Collects an email login name, nickname, password and sex, checks them locally, then posts them
 * as one JSON registration request together with the token fields carried over from
 * UserLoginActivity. onCreate copies those static fields and wires the views. A tap on the
 * register button runs validate and, only if it passes, userRegister, whose HttpTask reports back
 * to userRegistHttpListener. On result code 1 the listener stores the key, tokens, credentials and
 * login type in SPData, starts a sensor list fetch and opens MainActivity; on code 0 it shows the
 * server message. The password-visibility flag and the back-key timestamp are the only state kept
 * between clicks.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.common.util.RandomCodeUtil;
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

public class JingDongRegisterActivity extends Activity implements View.OnClickListener{
		private EditText usernameEditText, passwordEditText,et_nickname;
		private Button btn_regist;
		
		/**
		 * Time in ms of the last back press that showed the quit toast; starting at 0 makes the
		 * first press only show the toast.
		 */
		private long exitTime = 0;
		private ImageView iv_show_PW;
		/**
		 * False while the password is masked; each tap on the eye icon flips it after swapping the
		 * transformation.
		 */
		private boolean mbDisplayFlg = false; 
		
		private RadioGroup sex_radio_group;
		private ImageView imageView4;
		private RadioButton female,male;
		private HttpTask userRegisterTask;
		private TextView tv_login;
		InputMethodManager imm;
		private TextView textView5;
		
		/**
		 * This and the five fields below are read once in onCreate from static fields of
		 * UserLoginActivity, so that activity must have filled them before this one starts; they
		 * are sent unchanged inside the jdaccount object.
		 */
		String access_token;
	    /**授权过期时间*/
	    String expires_in;
	    /**刷新授权码*/
	    String refresh_token;
	    /**时间戳*/
	    String time;
	    /**用户标示*/
	    String uid;
	    /**用户昵称*/
	    String user_nick;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.jingdong_register);
			
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   //隐藏软键盘
			
			access_token=UserLoginActivity.access_token;
			expires_in=UserLoginActivity.expires_in;
			refresh_token=UserLoginActivity.refresh_token;
			time=UserLoginActivity.time;
			uid=UserLoginActivity.uid;
			user_nick=UserLoginActivity.user_nick;
		    
			// user_nick fills the placeholder in this format string, so a null nickname would show
			// as the text "null".
			String sAgeFormat1 = getResources().getString(R.string.jingdong_register_text);
			String sFinal1 = String.format(sAgeFormat1, user_nick);
		    textView5=(TextView)findViewById(R.id.textView5);
		    textView5.setText(sFinal1);
		    imageView4=(ImageView) findViewById(R.id.imageView4);
		    imageView4.setOnClickListener(this);
		    
			usernameEditText = (EditText) findViewById(R.id.et_regist_account);
			// Focus starts in the login name field so typing goes there first.
			usernameEditText.setFocusable(true);   
			usernameEditText.setFocusableInTouchMode(true);  
			usernameEditText.requestFocus();
			et_nickname=(EditText) findViewById(R.id.et_nickname);
			
			passwordEditText = (EditText) findViewById(R.id.et_password);
			sex_radio_group = (RadioGroup) this.findViewById(R.id.sex_radio_group);
			// The listener uses female and male, which are assigned just below; it only runs on a
			// later check change.
			sex_radio_group.setOnCheckedChangeListener(sexCheckedChangeListener);
			female=(RadioButton)findViewById(R.id.female);
			male=(RadioButton)findViewById(R.id.male);
			
			iv_show_PW = (ImageView) findViewById(R.id.iv_show_PW);
			iv_show_PW.setOnClickListener(this);
			btn_regist = (Button) findViewById(R.id.btn_regist);
			btn_regist.setOnClickListener(this);
			
			tv_login =(TextView) findViewById(R.id.tv_login);
			tv_login.setOnClickListener(this);
		}
		
		/**
	     * 点击任意位置隐藏软键盘
	     */
	    public boolean onTouchEvent(MotionEvent event) {
	        // Activity.onTouchEvent receives only touches that no view consumed, so a tap on empty
	        // space hides the keyboard of whichever view has focus.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) {
	             System.out.println("down");
	             if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
	                 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	             }
	        }
	        return super.onTouchEvent(event);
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
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_show_PW:
				 Log.d("AndroidTest", "mbDisplayFlg = "+mbDisplayFlg);  
		            
				 if(mbDisplayFlg == false)  
		         {  
		             //显示密码明文  
		             passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		             // Changing the transformation method moves the cursor, so it is put back
		             // after the last character.
		             passwordEditText.setSelection(passwordEditText.getText().length());   
		             iv_show_PW.setBackgroundResource(R.drawable.hidden);
		         }  
		         else  
		         {  
		             //隐藏密码  
		             passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		             passwordEditText.setSelection(passwordEditText.getText().length());  
		             iv_show_PW.setBackgroundResource(R.drawable.visible);
		         }  
		            
		         // The flag is flipped after the swap so the next tap takes the other branch.
		         mbDisplayFlg = !mbDisplayFlg;  
		         passwordEditText.postInvalidate();  
				break;
				
			case R.id.imageView4:
				finish();
				break;
			case R.id.btn_regist:
				// The request is sent only if every local check passes; validate shows its own
				// toast when one fails.
				if (validate()) {
					userRegister();
				}
				break;
			case R.id.tv_login:
				Intent intent =new Intent(this,JingDongLoginActivity.class);
				startActivity(intent);
				break; 
			default:
				break;
			}
		}
		
		/**
		 * 接收注册结果信息
		 */
		private HttpListener userRegistHttpListener = new HttpListener() {

			public void onTokenExpireOrForbidden(HttpTask task,
					HttpResult result) {

			}

			public void onLoadFinish(HttpTask task, HttpResult result) {
				// A missing result or an empty body ends here silently, with no toast.
				if (result == null || StringUtil.isEmpty(result.getData())) {
					return;
				}

				JSONObject jsonObject = JSON.parseObject(result.getData());
				JSONObject userObj = jsonObject.getJSONObject("user");
				int resultCode = jsonObject.getIntValue("Result");
				String msg = jsonObject.getString("Msg");
				//保存登陆信息
				if (resultCode == 1) {
					// The token field holds comma-separated parts: the first is the app token, the
					// second, when present, the DS token.
					String userAppToken = userObj.getString("token").split(",")[0];
					String tokenValue = userObj.getString("token");
	            	String DStoken = "";
	            		// A token of exactly 17 characters is treated as having no second part, so
	            		// DStoken stays empty; otherwise, for example, "abc,def" gives "abc" and
	            		// "def".
	            		if(tokenValue.length()==17)
	            		{ DStoken = "";
	            		}else{
	            			DStoken = userObj.getString("token").split(",")[1];
	            		}
					String key = userObj.getString("key");
					
					// The key must parse as a positive long; "0", "-3" or "abc" show the key error
					// and return before anything is saved.
					try {
						if (Long.parseLong(key) <= 0) {
							ToastUtil.toast(JingDongRegisterActivity.this, R.string.user_key_error);
							return;
						} 
					} catch (Exception  e) {
						e.printStackTrace();
						ToastUtil.toast(JingDongRegisterActivity.this, R.string.user_key_error);
						return;
					}
					
					// Saves the key, both tokens, the trimmed login name and password as typed,
					// sensor list version 1 and login type "5" before leaving this screen.
					SPData.setString(JingDongRegisterActivity.this, "key", key);
					SPData.setToken(JingDongRegisterActivity.this,userAppToken);
					SPData.setDSToken(JingDongRegisterActivity.this, DStoken);
					SPData.setSensorListVersion(JingDongRegisterActivity.this, 1);
					SPData.setUserName(JingDongRegisterActivity.this, usernameEditText.getText().toString().trim());
					SPData.setUserPassword(JingDongRegisterActivity.this, passwordEditText.getText().toString().trim());
					SPData.setLoginType(JingDongRegisterActivity.this, "5");
					
					// Starts a sensor id fetch with argument "1"; its callbacks are empty, so its
					// outcome does not affect the navigation that follows.
					SensorsListApi sensorsListApi = new SensorsListApi(JingDongRegisterActivity.this);
					sensorsListApi.setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {

						public void success(int successID,List<? extends BaseModle> modles) {

						}

						public void failed(int failedID) {

						}
					}).sensoridManager(String.valueOf(1));
					
					// MainActivity receives intentId "1", and finish removes this screen from the
					// back stack.
					Intent intent = new Intent(JingDongRegisterActivity.this, MainActivity.class);
					intent.putExtra("intentId", "1");
					JingDongRegisterActivity.this.startActivity(intent);
					finish();	
				}else if (resultCode == 0) {
					ToastUtil.toast(JingDongRegisterActivity.this, msg);
				}
			}

			// Each network-level outcome shows a fixed toast through the application context and
			// leaves the form as it is.
			public void onLoadFailed(HttpTask task, HttpResult result) {
				ToastUtil.toast(getApplicationContext(), R.string.nettime_error);
			}

			public void noData(HttpTask task, HttpResult result) {
				ToastUtil.toast(getApplicationContext(), R.string.no_data);
			}

			public void noNet(HttpTask task) {
				ToastUtil.toast(getApplicationContext(), R.string.no_net);
			}
		};

		/**
		 * 点击返回键,退出程序
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Two back presses within 2000 ms close the app: a press at 0 ms shows the quit toast
			// and records the time; one at 1500 ms gives 1500, not above 2000, so finish and
			// System.exit run; one at 2500 ms would only toast again.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(this, R.string.quit_tip, Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
					System.exit(0);
				}
				// Returning true consumes every back key down, so the default back navigation
				// never runs here.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		/** 
		 * 校验注册信息
		 * 
		 * @return
		 */
		private boolean validate() {
			//1 校验邮箱
			if (!ValidateUtil.checkEmail(usernameEditText.getText().toString().trim())) {
				// Checks run in order and stop at the first failure, so at most one toast appears.
				ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_email_format_error);
				return false;
			}
			//2  校验昵称
			if (StringUtil.isEmpty(et_nickname.getText().toString().trim())) {
				// 不能为空
				ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_nickname_null);
				return false;
			} else if (StringUtil.getWordCount(et_nickname.getText().toString()) > 12) {
				// 昵称不能超过12个字符
				ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_nickname_12);
				return false;
			}
			//3  校验密码
			if (StringUtil.isEmpty(passwordEditText.getText().toString().trim())) {
				// 不能为空
				ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_password_null);
				return false;
			} else if (passwordEditText.getText().toString().trim().length() < 6) {
				// 密码长度不能小于6位
				ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_password_too_short);
				return false;
			}
			
			return true;
		}

		/**
		 * 注册
		 */
		private void userRegister() {
	        // The body has top-level jdaccount and account objects, with shopuser nested in
	        // account; the objects are filled after being put because put stores the reference.
	        JSONObject jsonObj = new JSONObject();
	        JSONObject jdaccount_obj = new JSONObject();
	        jsonObj.put("jdaccount", jdaccount_obj);
	        jdaccount_obj.put("uid", uid);
	        jdaccount_obj.put("user_nick", user_nick);
	        jdaccount_obj.put("access_token", access_token);
	        jdaccount_obj.put("refresh_token", refresh_token);
	        jdaccount_obj.put("expires_in", expires_in);
	        jdaccount_obj.put("time", time);
	        
			JSONObject account_obj = new JSONObject();
			jsonObj.put("account", account_obj);
			account_obj.put("loginname", usernameEditText.getText().toString().trim());
			account_obj.put("username", et_nickname.getText().toString().trim());
			// The account password is SHA1-encoded; shopuser gets a separate salted hash below.
			account_obj.put("password", SHA1Util.encode(passwordEditText.getText().toString().trim()));
			// Sex is "1" only when male is checked; female or no choice both send "0".
			account_obj.put("sex", male.isChecked() ? "1" : "0");
			account_obj.put("cityname", DalvetiaLocationManager.getInstance().getCityName());
			
	        JSONObject shopuser_obj = new JSONObject();
	        String salt = RandomCodeUtil.getRandomCodeLength6();
	        // The salt is a new 6-character random code on each request; the shopuser password is
	        // MD5 of (MD5 of the password plus the salt), and the salt is sent alongside it.
	        String pwd2 = MD5Util.encode(MD5Util.encode(passwordEditText.getText().toString().trim()) + salt);
	        account_obj.put("shopuser", shopuser_obj);
	        shopuser_obj.put("password", pwd2);
	        shopuser_obj.put("salt", salt);
	        shopuser_obj.put("token", "");
	        shopuser_obj.put("add", "1");
			
			
			
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = null;
			// If the package lookup fails, version stays an empty string.
			try {
				packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = "";
			if (null != packInfo && null != packInfo.versionName)
				version = packInfo.versionName;

			TelephonyManager tm = (TelephonyManager) this .getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice, tmSerial, androidId;
			// Concatenating with "" turns a null id into the text "null", so hashCode is never
			// called on null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();
			androidId = "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
			// The device UUID takes its high 64 bits from the android id hash and its low 64 bits
			// from the device id hash shifted into the upper 32 bits, combined by OR with the SIM
			// serial hash.
			UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
			String deviceId = deviceUuid.toString();

			// phoneinfo is comma-separated: four empty fields, the device UUID, the channel, a
			// fixed tag, the app version and "0".
			String info = ",,,,"+ deviceId + ","+SystemInfoUtil.channel(this)+",BKF.dalveTia" + "," + version+",0";
			account_obj.put("phoneinfo", info);
			// The task shows a progress dialog while running and delivers its outcome to
			// userRegistHttpListener.
			userRegisterTask = new HttpTask(this, this.userRegistHttpListener);
			userRegisterTask.setShowProgressDialog(true);
			HttpParam httpParam = new HttpParam("https://api.acmeair.example/v2.1/User/jdRegister", true);
			httpParam.setJsonParams(jsonObj.toJSONString());
			userRegisterTask.execute(httpParam);
		}

		/**
		 * sex单选事件监听
		 */
		private RadioGroup.OnCheckedChangeListener sexCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than female, including male, gets the male-selected images.
				switch (checkedId) {
				case R.id.female:
					female.setBackgroundResource(R.drawable.register_female1);
					male.setBackgroundResource(R.drawable.register_male2);
					break;
				default:
					female.setBackgroundResource(R.drawable.register_female2);
					male.setBackgroundResource(R.drawable.register_male1);
					break;
				}

			}
		};
	
	}
