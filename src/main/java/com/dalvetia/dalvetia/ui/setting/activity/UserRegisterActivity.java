/*
 * Runs a sign-up screen with a phone panel and an email panel, switched by two tab buttons. On the
 * phone path, the code button checks the number, starts a 60-second countdown that locks the
 * button, and asks the server for an SMS code. The register button then validates the number, code
 * and password and posts a JSON body with the SHA-1-encoded password. The email path runs the same
 * password checks without a code. Both register requests share one listener: when the reply
 * carries a uid, it stores the uid, two tokens and the account details in SPData, requests the
 * sensor list and opens UserInfoFullEnter.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dalvetia.dalvetia.common.util.ValidateUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.model.BaseModle;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserRegisterActivity extends Activity implements View.OnClickListener{
	private Button phone_register_tab;
	private Button email_register_tab;
	private Button phone_register_btn;
	private Button email_register_btn;
	private ImageView iv_back;
	private LinearLayout ll_phone_register;
	private LinearLayout ll_emial_register;
	private EditText et_phone_nums;
	private EditText et_idntifying_code;
	private EditText et_phone_register_pwd;
	private EditText et_email_acount;
	private EditText et_email_register_pwd;
	private LinearLayout index_linear_foot;
	private LinearLayout index_linear_foot2; 
	private TextView identifying_code;//获取验证码
	private ImageView iv_show_PW,iv_show_PW2;
	private ImageView iv_del_phone_input,iv_del_email_input;
	/**
	 * Set to true by the phone tab and false by the email tab, and read by the register listener
	 * to pick which panel's fields to save. It starts true because the phone panel is the one
	 * shown first.
	 */
	private boolean ifsj = true;
	private boolean isShow = false;
	/**
	 * Holds the countdown started by the latest code request, so onDestroy can cancel it. A new
	 * timer is created on each accepted request.
	 */
	private IndentifyCodeTimerCount timerCount;
	/**
	 * Uses adjustResize so the layout shrinks when the keyboard opens and the lower fields stay
	 * reachable. initView must run after setContentView, because every findViewById it makes reads
	 * the layout set here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.myinfo_user_register);
		initView();//初始化
	}
	/**
	 * The analytics page start and end calls are paired across onResume and onPause, so each
	 * visible period of the screen is counted once under the same label.
	 */
	public void onPause(){
		super.onPause();
		AVAnalytics.onFragmentEnd("注册页面");
	}
	public void onResume(){
		super.onResume();
		AVAnalytics.onFragmentStart("注册页面");
	}
	/**
	 * Cancels any running countdown before the activity goes away. Without this, its onTick and
	 * onFinish would keep writing to identifying_code after the screen is destroyed.
	 */
	@Override
	protected void onDestroy(){
		if(timerCount != null)
		{
			timerCount.cancel();
		}
		super.onDestroy();
	}
	/**
	 * UI
	 */
	private void initView() 
	{
		// Every clickable view is routed to this activity's onClick, which switches on the view
		// id. A new clickable view needs both a listener here and a case there.
		phone_register_tab  = (Button)findViewById(R.id.phone_register_tab);
		phone_register_tab .setOnClickListener(this);
		
		email_register_tab = (Button)findViewById(R.id.email_register_tab);
		email_register_tab.setOnClickListener(this);
		
		phone_register_btn = (Button)findViewById(R.id.phone_register_btn);
		phone_register_btn.setOnClickListener(this);
		
		email_register_btn  = (Button)findViewById(R.id.email_register_btn);
		email_register_btn.setOnClickListener(this);
		
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
	    index_linear_foot = (LinearLayout)findViewById(R.id.index_linear_foot1);
	    index_linear_foot.setOnClickListener(this);
	    
	    index_linear_foot2 = (LinearLayout)findViewById(R.id.index_linear_foot2);
	    index_linear_foot2.setOnClickListener(this);
	    
		ll_phone_register = (LinearLayout)findViewById(R.id.ll_phone_register);
		ll_emial_register = (LinearLayout)findViewById(R.id.ll_emial_register);
		
		et_phone_nums = (EditText)findViewById(R.id.et_phone_nums);
		et_idntifying_code = (EditText)findViewById(R.id.et_idntifying_code);
		et_phone_register_pwd = (EditText)findViewById(R.id.et_phone_register_pwd);
		
		et_email_acount = (EditText)findViewById(R.id.et_email_acount);
		et_email_register_pwd = (EditText)findViewById(R.id.et_email_register_pwd);
		
		identifying_code = (TextView)findViewById(R.id.identifying_code);
		identifying_code.setOnClickListener(this);
		
		iv_show_PW = (ImageView)findViewById(R.id.iv_show_PW);
		iv_show_PW.setOnClickListener(this);
		
		iv_show_PW2 = (ImageView)findViewById(R.id.iv_show_PW2);
		iv_show_PW2.setOnClickListener(this);
		
		iv_del_phone_input = (ImageView)findViewById(R.id.iv_del_phone_input);
		iv_del_phone_input.setOnClickListener(this);
		iv_del_email_input = (ImageView)findViewById(R.id.iv_del_email_input);
		iv_del_email_input.setOnClickListener(this);
		
		// When the phone field gains focus, the clear icon shows only if the field has text, and
		// any loss of focus hides it. The text watcher below covers typing while the field is
		// focused.
		et_phone_nums.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(et_phone_nums.getText().toString().length()>0)
					{
						iv_del_phone_input.setVisibility(View.VISIBLE);
					}else
					{
						iv_del_phone_input.setVisibility(View.GONE);
					}
				}else
				{
					iv_del_phone_input.setVisibility(View.GONE);
				}
				
			}
		});
		// Recomputes the clear icon from the whole field text on every edit. For example, deleting
		// the last digit leaves "", so the icon becomes GONE.
		et_phone_nums.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String serch = et_phone_nums.getText().toString();
				if (serch.length() > 0) {
					iv_del_phone_input.setVisibility(View.VISIBLE);
				}else{
					iv_del_phone_input.setVisibility(View.GONE);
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
		et_email_acount.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(et_email_acount.getText().toString().length()>0)
					{
						iv_del_email_input.setVisibility(View.VISIBLE);
					}else
					{
						iv_del_email_input.setVisibility(View.GONE);
					}
				}else
				{
					iv_del_email_input.setVisibility(View.GONE);
				}
			}
		});
		et_email_acount.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String serch = et_email_acount.getText().toString();
				if (serch.length() > 0) {
					iv_del_email_input.setVisibility(View.VISIBLE);
				}else{
					iv_del_email_input.setVisibility(View.GONE);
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
		// The eye icon uses INVISIBLE rather than GONE, so it keeps its space and the row does not
		// shift. The text is trimmed first, so a password of only spaces, such as "   ", hides the
		// icon.
		et_phone_register_pwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(et_phone_register_pwd.getText().toString().trim().length()>0)
				{
					iv_show_PW.setVisibility(View.VISIBLE);
				}else
				{
					iv_show_PW.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}});
		
		et_email_register_pwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(et_email_register_pwd.getText().toString().trim().length()>0)
				{
					iv_show_PW2.setVisibility(View.VISIBLE);
				}else
				{
					iv_show_PW2.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}});
		
		
		// Registers this screen with ExitApplication as the last step of setup.
		ExitApplication.getInstance().addActivity(this);
	}
	/**
	 * One Intent is built per click but is used only by the two agreement links. The other
	 * branches ignore it.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId())
		{
		  case R.id.iv_back://退出
		  {
			  finish();
			  break;
		  }
		  case R.id.iv_del_phone_input:
		  {
			  et_phone_nums.setText("");
			  break;
		  }
		  case R.id.iv_show_PW:
		  {
				// Toggles masking by checking the field's current transformation. Plain text
				// becomes masked with the visible drawable, and masked text becomes plain with the
				// visible2 drawable. isShow records which way the last toggle went.
				if(!(et_phone_register_pwd.getTransformationMethod() instanceof PasswordTransformationMethod))
				{
					iv_show_PW.setBackgroundResource(R.drawable.visible);
					et_phone_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isShow =true;
				}else
				{
					iv_show_PW.setBackgroundResource(R.drawable.visible2);
					et_phone_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isShow =false;
				}
				break;
		  }
		  case R.id.iv_del_email_input:
		  {
			  et_email_acount.setText("");
			  break;
		  }
		  case R.id.index_linear_foot1://注册协议
		  {
			  intent.setClass(this, UserAgreementActivity.class);
			  startActivity(intent);
			  break;
		  }
		  case R.id.phone_register_tab:
		  {
			  // The panel is switched before ifsj is updated. Both happen in the same click, so
			  // the register listener always sees a flag that matches a tab click.
			  changePhoneRegisterTab();
			  ifsj = true;
			  break;
		  }
		  case R.id.email_register_tab:
		  {
			  changeEmailRegisterTab();
			  ifsj = false;
			  break;
		  }
		  case R.id.identifying_code://获取验证码按钮
		  {
			  // The code is requested only when the number passes checkPhoneNumPattern. The old
			  // code text is cleared first, and the countdown starts before the request, so the
			  // button locks even if the request fails.
			  if(checkPhoneNumPattern())
			  {
				  et_idntifying_code.setText("");
				  timerCount = new IndentifyCodeTimerCount(60000, 1000);
				  timerCount.start();
				  getMobileIndentifyCode();
			  }
			  break;
		  }
		  case R.id.phone_register_btn://手机注册
		  {
			  if(checkMobileRegister())
			  {
				  // The password must mix digits and letters. Pure digits such as "123456" or
				  // "-12.5" match is_number, and pure letters such as "abcdef" match is_alpha, so
				  // both are refused. "abc123" matches neither and goes on to the keyword check.
				  if(is_number(et_phone_register_pwd.getText().toString())||is_alpha(et_phone_register_pwd.getText().toString()))
				  {
					  ToastUtil.toast(getApplicationContext(), "密码必须同时包含数字和英文字母");
				  }else
				  {
					  // Only the password is keyword-checked on the phone path. On the email path
					  // both the account and the password are checked.
					  if(is_sql(et_phone_register_pwd.getText().toString()))
					  {
						  ToastUtil.toast(getApplicationContext(), "密码不合法");
					  }else
					  {
						  phoneRegister();
					  }
				  }
			  }
			  break;
		  }
		  case R.id.iv_show_PW2:
		  {
				// Same masking toggle as the phone panel, applied to the email password field and
				// its own eye icon.
				if(!(et_email_register_pwd.getTransformationMethod() instanceof PasswordTransformationMethod))
				{
					iv_show_PW2.setBackgroundResource(R.drawable.visible);
					et_email_register_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					isShow =true;
				}else
				{
					iv_show_PW2.setBackgroundResource(R.drawable.visible2);
					et_email_register_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					isShow =false;
				}
				break;
		  }
		  case R.id.email_register_btn://邮箱注册
		  {
			  if(checkEmailPattern())
			  {
				  if(is_number(et_email_register_pwd.getText().toString())||is_alpha(et_email_register_pwd.getText().toString()))
				  {
					  ToastUtil.toast(getApplicationContext(), "密码必须同时包含数字和英文字母");
				  }else
				  {
					  // is_sql runs on the raw account text with its spaces kept. The register
					  // request itself strips spaces from the account.
					  if(is_sql(et_email_acount.getText().toString())||is_sql(et_email_register_pwd.getText().toString()))
					  {
						  ToastUtil.toast(getApplicationContext(), "邮箱或密码不合法");
					  }else
					  {
						  emailRegister();
					  }
				  }
			  }
			  break;
		  }
		  case R.id.index_linear_foot2://注册协议
		  {
			  intent.setClass(this, UserAgreementActivity.class);
			  startActivity(intent);
			  break;
		  }
		}
	}
	/**
	 * 获取验证码
	 */
	private HttpListener moblieIdentifyListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result != null && !StringUtil.isEmpty(result.getData()))
			{
				 JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
				 if(jsonObj!=null)
				 {
					 // Only a Result value other than "1" produces feedback. Success is silent
					 // because the countdown is already running. A reply without a Result key
					 // would make getString return null before equals is called.
					 if(!jsonObj.getString("Result").equals("1"))//获取失败
					 {
						 ToastUtil.toast(UserRegisterActivity.this,"获取失败");
					 }
				 }
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			// On a network failure, offers the email panel through changeEmailRegisterTab, or
			// closes the dialog. The countdown started by the click keeps running either way.
			AlertDialog.Builder builder = new AlertDialog.Builder(UserRegisterActivity.this);
		    builder.setTitle( "提示 ： " ) ;
            builder.setMessage( "网络异常，发送验证码失败，请稍后重试或选择邮箱注册。" ) ;
            builder.setPositiveButton( "邮箱注册" , new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) {
                	changeEmailRegisterTab();
                }
            });
            builder.setNegativeButton( "取消" , new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int id) {
                       dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}
	};
	/**
	 * 验证验证码
	 */
	private HttpListener mobileCheckListener = new HttpListener() {

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			if (result != null && !StringUtil.isEmpty(result.getData())) 
			{
				 JSONObject jsonObj = (JSONObject) JSON.parse(result.getData());
				 if(jsonObj!=null)
				 {
					 // A Result of "1" means the code was accepted, and phoneRegister is then
					 // sent. Any other value asks the user to request a new code.
					 if(jsonObj.getString("Result").equals("1"))//验证码正确
					 {
						 phoneRegister();
					 }else
					 {
						 ToastUtil.toast(UserRegisterActivity.this, "验证码不正确，请重新获取");
					 }
				 }
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}
	};
	/**
	 * 获取验证码任务启动
	 */
	private void getMobileIndentifyCode()
	{
		HttpTask identifyCodeTask = new HttpTask(this,moblieIdentifyListener);
		// The trimmed phone number is appended directly to the query string. The second HttpParam
		// argument is false here, while the register requests pass true and attach a JSON body.
		identifyCodeTask.execute(new HttpParam("http://api.airservice.example/v2.1/Common/generatecode/1?phonenum="+et_phone_nums.getText().toString().trim(),false));
	}
	/**
	 * 验证验证码
	 */
	private void checkMobileIndentifyCode()
	{
		HttpTask checkIdentifyCodeTask = new HttpTask(this,mobileCheckListener);
		// Sends both the trimmed number and the trimmed code as query parameters. The reply is
		// handled by mobileCheckListener, which calls phoneRegister on success.
		checkIdentifyCodeTask.execute(new HttpParam("http://api.airservice.example/v2.1/Common/checkcode?phonenum="+et_phone_nums.getText().toString().trim()+"&code="+et_idntifying_code.getText().toString().trim(), false));
	}
	/**
	 * 功能描述注册
	 */
	private HttpListener phoneAndEmailRegistHttpListener = new HttpListener(){
		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			 // A missing or empty version leaves sensorVersion at 0, and a present one is parsed
			 // as an int. For example, "3" gives 3, and that value is passed to sensoridManager as
			 // a string.
			 if (result != null && !StringUtil.isEmpty(result.getData())) {  
				JSONObject jsonObject=JSON.parseObject(result.getData());
				String uuid=jsonObject.getString("uid");
				int sensorVersion=0;
				if(!StringUtil.isEmpty(jsonObject.getString("version"))){
					sensorVersion=Integer.parseInt(jsonObject.getString("version"));
				}
				if(!StringUtil.isEmpty(uuid))/*返回里面有uuid时代表登录/注册成功*/
				{
					String key=uuid;
					// The token field holds two comma-separated values: the first is stored as the
					// app token and the second as the DS token. For example, "abc,def" stores
					// "abc" and "def".
					String userAppToken=jsonObject.getString("token").split(",")[0];
					String DSToken=jsonObject.getString("token").split(",")[1];
					SPData.setString(UserRegisterActivity.this,  "key",key);
					SPData.setToken(UserRegisterActivity.this,  userAppToken);
					SPData.setDSToken(UserRegisterActivity.this,  DSToken);
					// Phone sign-ups save the trimmed number as the user name. Email sign-ups save
					// the account with every space removed, matching the loginname sent to the
					// server.
					if(ifsj)
					{
						SPData.setUserName(UserRegisterActivity.this,  et_phone_nums.getText().toString().trim());
						SPData.setUserPassword(UserRegisterActivity.this, et_phone_register_pwd.getText().toString().trim());
					}else
					{
						SPData.setUserName(UserRegisterActivity.this,  et_email_acount.getText().toString().replace(" ", ""));
						SPData.setUserPassword(UserRegisterActivity.this, et_email_register_pwd.getText().toString().trim());
					}
					// Login type "5" is stored for both paths. Phone sign-ups also get source "sj"
					// and the number as nickname, while email sign-ups get empty strings for both.
					SPData.setLoginType(UserRegisterActivity.this,"5");
					if(ifsj)
					{
						SPData.setSource(UserRegisterActivity.this,"sj");
						SPData.setNickName(UserRegisterActivity.this,et_phone_nums.getText().toString().trim());
					}else
					{
						SPData.setSource(UserRegisterActivity.this,"");
						SPData.setNickName(UserRegisterActivity.this,"");
					}
					//获取传感器列表
					SensorsListApi sensorsListApi=new SensorsListApi(UserRegisterActivity.this);
					// The sensor list callbacks do nothing here. The request runs only for its own
					// effect, and the screen moves on without waiting for it.
					sensorsListApi.setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
						@Override
						public void success(int what, List<? extends BaseModle> list) {

						}
						@Override
						public void failed(int what) {

						}
					}).sensoridManager(String.valueOf(sensorVersion));
					ToastUtil.toast(UserRegisterActivity.this,"注册成功，请完善资料");
					Intent intent = new Intent(UserRegisterActivity.this,UserInfoFullEnter.class);
					// Forwards the versionId extra this activity was started with to
					// UserInfoFullEnter. finish() then removes the register screen from the back
					// stack.
					intent.putExtra("versionId", getIntent().getStringExtra("versionId"));
					startActivity(intent);
					finish();
				}else
				{
					// Without a uid the reply counts as a failure, and the server's msg text is
					// shown as it is.
					ToastUtil.toast(UserRegisterActivity.this,jsonObject.getString("msg"));
				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask task) {
		}};
	/**
	 * 功能描述：启动手机注册任务
	 */
	private void phoneRegister()
	{
		// mobilecode sends the typed code along with the registration. The password is trimmed and
		// then SHA-1 encoded, so only the encoded form travels in the body.
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("mobile", et_phone_nums.getText().toString().trim());
		jsonObj.put("mobilecode", et_idntifying_code.getText().toString().trim());
		jsonObj.put("password",SHA1Util.encode(et_phone_register_pwd.getText().toString().trim()));
		// A null city from the location manager is sent as an empty string, so the cityname key is
		// always present.
		if (DalvetiaLocationManager.getInstance().getCityName() == null){
			jsonObj.put("cityname", "");
		}
		else {
			jsonObj.put("cityname", DalvetiaLocationManager.getInstance().getCityName());
		}
		// phoneinfo is a comma-joined list of nine fields. The first four are empty, followed by
		// the device id, the channel, a fixed tag, the app version name and a trailing 0.
		jsonObj.put("phoneinfo",",,,,"+DeviceUtil.getuniqueId(getBaseContext())+","+SystemInfoUtil.channel(this)+",BKF.dalveTia,"+DeviceUtil.getVersionName(this)+",0");
		HttpTask phoneRegisterTask = new HttpTask(this,phoneAndEmailRegistHttpListener);
		phoneRegisterTask.setShowProgressDialog(true);
		// Shows a progress dialog while the request runs. The reply goes to the shared register
		// listener, which reads ifsj to tell phone from email.
		HttpParam httpParam = new HttpParam("https://api.airservice.example/v2.1/User/register",true);
		httpParam.setJsonParams(jsonObj.toJSONString());
		phoneRegisterTask.execute(httpParam);
	}
	/**
	 * 邮箱注册任务
	 */
	private void emailRegister()
	{
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("loginname",et_email_acount.getText().toString().replace(" ", ""));
		jsonObj.put("password",SHA1Util.encode(et_email_register_pwd.getText().toString().trim()));
		if (DalvetiaLocationManager.getInstance().getCityName() == null){
			jsonObj.put("cityname", "");
		}
		else {
			jsonObj.put("cityname", DalvetiaLocationManager.getInstance().getCityName());
		}
		jsonObj.put("phoneinfo",",,,,"+DeviceUtil.getuniqueId(getBaseContext())+","+SystemInfoUtil.channel(this)+",BKF.dalveTia,"+DeviceUtil.getVersionName(this)+",0");
		HttpTask phoneRegisterTask = new HttpTask(this,phoneAndEmailRegistHttpListener);
		phoneRegisterTask.setShowProgressDialog(true);
		HttpParam httpParam = new HttpParam("https://api.airservice.example/v2.1/User/register",true);
		httpParam.setJsonParams(jsonObj.toJSONString());
		phoneRegisterTask.execute(httpParam);
	}
	/**
	 * 手机注册和邮箱注册之间切换tab
	 */
	private void changePhoneRegisterTab()
	{
		// The selected tab gets the blue rgb(0,162,227) and the other gets grey rgb(204,204,204).
		// Only the chosen panel stays VISIBLE, and the other becomes GONE.
		phone_register_tab.setBackgroundColor(Color.rgb(0, 162, 227));
		email_register_tab.setBackgroundColor(Color.rgb(204, 204, 204));
		ll_emial_register.setVisibility(View.GONE);
		ll_phone_register.setVisibility(View.VISIBLE);
	}
	/**
	 * 邮箱注册和手机注册之间切换tab
	 */
	private void changeEmailRegisterTab()
	{
		// Mirror of changePhoneRegisterTab. It changes only colors and visibility; ifsj is set by
		// the caller in onClick.
		email_register_tab.setBackgroundColor(Color.rgb(0, 162, 227));
		phone_register_tab.setBackgroundColor(Color.rgb(204, 204, 204));
		ll_phone_register.setVisibility(View.GONE);
		ll_emial_register.setVisibility(View.VISIBLE);
	}
	/**
	 * 判断手机号是否符合规则
	 * @return boolean
	 */
	private boolean checkPhoneNumPattern() {
		boolean valid = false;
		// Checks run in order and stop at the first failure, so the user sees one toast at a time.
		// For example, "123456789" has 9 characters and is refused by the length check before
		// ValidateUtil runs.
		if (StringUtil.isEmpty(et_phone_nums.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入手机号");
		} else if (et_phone_nums.getText().toString().trim().length() < 10) {
			ToastUtil.toast(getApplicationContext(), R.string.enter_right_phone_num);
		} else if (!ValidateUtil.isMobileNO(et_phone_nums.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), R.string.enter_right_phone_num);
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 * 判断手机号和密码格式是否符合规则
	 * @return
	 */
	public boolean checkMobileRegister() {
		boolean valid = false;
		if (StringUtil.isEmpty(et_phone_nums.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入手机号");
		} else if (et_phone_nums.getText().toString().trim().length() < 10) {
			ToastUtil.toast(getApplicationContext(), R.string.enter_right_phone_num);
		} else if (!ValidateUtil.isMobileNO(et_phone_nums.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), R.string.enter_right_phone_num);
		} else if (StringUtil.isEmpty(et_idntifying_code.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入验证码");
		} else if (et_idntifying_code.getText().toString().trim().length() < 6) {
			ToastUtil.toast(getApplicationContext(), "验证码错误");
		} else if (StringUtil.isEmpty(et_phone_register_pwd.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_password_null);
		} else if (et_phone_register_pwd.getText().toString().trim().length() < 6) {
			ToastUtil.toast(getApplicationContext(), R.string.myinfo_register_password_too_short);
		} else {
			valid = true;
		}
		return valid;
	}
	/**
	 *判断字符串中是否全部为数字
	 *@param number 判断对象
	 *@return boolean 结果
	 */
	public boolean is_number(String number)
	{
		boolean valid;
		if(number==null)
		{
			valid = false;
		}else
		{
			// Accepts an optional sign, digits and an optional decimal part, matched against the
			// whole string. "12.5" matches, "12." does not, and "" never matches because of the +.
			String regex= "[+-]?[0-9]+(\\.[0-9]+)?";  
			Pattern pattern  = Pattern.compile(regex); 
			Matcher match  = pattern.matcher(number); 
			valid = match.matches(); 
		}
		return valid;
	}
	/**
	 *判断字符串中是否全部为英文字母
	 *@param alpha 判断对象
	 *@return boolean 结果
	 */
	public boolean is_alpha(String alpha)
	{
		boolean valid;
		if(alpha==null)
		{
			valid = false;
		}else
		{
			// Whole-string match of ASCII letters only. Any digit, space or non-Latin character
			// makes it return false.
			String regex= "[a-zA-Z]+"; 
			Pattern pattern  = Pattern.compile(regex); 
			Matcher match  = pattern.matcher(alpha); 
			valid = match.matches(); 
		}
		return valid;
	}
	
	public boolean is_sql(String SqlString)
	{
		// Uses case-sensitive substring search. "myupdate1" is refused, while "Update1" passes
		// because String.contains does not ignore case.
		return (SqlString.contains("insert") || SqlString.contains("delete") || SqlString.contains("update") || SqlString.contains("select"));
	}
	// 判断邮箱是否符合规则
	private boolean checkEmailPattern() {
		boolean valid = false;
		// The format check runs on the space-stripped account before the empty check. An empty
		// field therefore gets the format-error toast.
		if (!ValidateUtil.checkEmail(et_email_acount.getText().toString().replace(" ", ""))) {
			ToastUtil.toast(this.getApplicationContext(), R.string.myinfo_register_email_format_error);
		} else if (StringUtil.isEmpty(et_email_acount.getText().toString().replace(" ", ""))) 
		{
			ToastUtil.toast(this.getApplicationContext(), "请输入邮箱");
		} else if (StringUtil.isEmpty(et_email_register_pwd.getText().toString().trim())) 
		{
			ToastUtil.toast(this.getApplicationContext(), R.string.myinfo_register_password_null);
		} else if (et_email_register_pwd.getText().toString().trim().length() < 6) 
		{
			ToastUtil.toast(this.getApplicationContext(), R.string.myinfo_register_password_too_short);
		} else 
		{
			valid = true;
		}
		return valid;
	}
	/**
	 * 验证码计时器
	 */
	private class IndentifyCodeTimerCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public IndentifyCodeTimerCount(long millisInFuture,long countDownInterval) {
			// onClick creates this timer with 60000 ms total and 1000 ms steps, so onTick fires
			// about once a second until onFinish.
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left by integer division. For example, 45300 ms shows (45), and
			// the last ticks show small numbers before onFinish replaces the text.
			identifying_code.setText("重新获取"+ "(" + millisUntilFinished / 1000 +")" );
			identifying_code.setBackgroundResource(R.drawable.button_bg4);
			// Clickability is reset to false on every tick, so the code button stays locked for
			// the whole countdown.
			identifying_code.setClickable(false);
		}
		@Override
		public void onFinish() {
			// Restores the label without a number, turns the button back on and brings back the
			// normal background, so a new code can be requested.
			identifying_code.setText("重新获取");
			identifying_code.setClickable(true);
			identifying_code.setBackgroundResource(R.drawable.button_bg);
		}
	}
}
