/*
 * Binds or unbinds a mobile number, chosen by the "condition" extra. In unbind mode the number
 * field is locked to the passed ShouJitext and the password row is hidden. In any other mode the
 * field stays editable, and a server call about a bound email decides whether the password row
 * shows. The code button validates the number, starts a 60-second MyCount and requests an SMS
 * code. The submit container either posts the unbind request or checks the code and then posts the
 * bind request. Each success sends two broadcasts, updates AccountBindingState and finishes the
 * activity.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.common.util.ValidateUtil;
import com.dalvetia.dalvetia.db.AccountBindingState;

public class ShouJiBindingActivity extends Activity implements View.OnClickListener{
	private EditText et_shoujihao,et_yanzhengma,et_mima;
	private RelativeLayout logout_container;
	private Button button1;
	private ImageView iv_back;
	/**
	 * condition fixes the mode for the whole activity. onCreate and onClick both compare it with
	 * the same unbind label.
	 */
	private String condition,ShouJitext;
	private TextView tv_ab;
	/**
	 * onCreate sets url (request a code) and url4 (check a code) per mode. url2 and url3 are the
	 * fixed POST targets used by getBangding and getunBangding.
	 */
	private String url,url2="https://api.private.vendor.example/v2.1/user/thridUserBind",url3="https://api.private.vendor.example/v2.1/user/thridUserUnBind",url4;
	private AccountBindingState account;
	/**
	 * mbDisplayFlg is true while the password shows as plain text. ifBangD is true in bind mode,
	 * and the delete-input icon is only made visible when it is false.
	 */
	private boolean mbDisplayFlg = false,ifBangD;
	private RelativeLayout relMM;
	private ImageView iv_del_phone_input,iv_show_PW;
	/**
	 * The running countdown is kept so a new code request or onDestroy can cancel it. It stays
	 * null until the code button first passes validation.
	 */
	private MyCount myCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouji_binding);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		condition = bundle.getString("condition");
		ShouJitext = bundle.getString("ShouJitext");
		
		
		et_shoujihao = (EditText) findViewById(R.id.et_shoujihao);
		et_yanzhengma = (EditText) findViewById(R.id.et_yanzhengma);
		et_mima = (EditText) findViewById(R.id.et_mima);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button1.setClickable(true);
		
		logout_container = (RelativeLayout) findViewById(R.id.logout_container);
		logout_container.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_show_PW = (ImageView) findViewById(R.id.iv_show_PW);
		iv_show_PW.setOnClickListener(this);
		relMM = (RelativeLayout) findViewById(R.id.relMM);
		tv_ab = (TextView) findViewById(R.id.tv_ab);
		account = new AccountBindingState(this);
		
		// This is an exact match on the label text, so any other value, including null-free bind
		// labels, takes the bind branch.
		if (condition.equals("解除绑定")) {
	
			relMM.setVisibility(View.GONE);
			tv_ab.setText("解绑");
			et_shoujihao.setText(ShouJitext);
            et_shoujihao.setFocusable(false);  
			et_shoujihao.setFocusableInTouchMode(false);
			// The two modes differ only in the path segment of the generate and check endpoints.
			// The trimmed phone number is appended as the phonenum value.
			url = "http://api.private.vendor.example/v2.1/Common/generatecode/3?phonenum=";
			url4 = "https://api.private.vendor.example/v2.1/Common/checkcode/3?phonenum=";
			ifBangD = false;
		}else{
			tv_ab.setText("绑定手机");
			et_shoujihao.setText("");
			et_shoujihao.setFocusable(true);  
			et_shoujihao.setFocusableInTouchMode(true); 
			url = "http://api.private.vendor.example/v2.1/Common/generatecode/2?phonenum=";
			url4 = "https://api.private.vendor.example/v2.1/Common/checkcode/2?phonenum=";
			ifBangD = true;
			// Only bind mode runs this request, and its listener shows or hides relMM from the
			// reply.
			HttpTask httpTask = new HttpTask(this, getExistsEmailTaskLisener);
			httpTask.execute(new HttpParam("http://api.private.vendor.example/v2.1/user/bindedemail",false));
			
		}
		iv_del_phone_input = (ImageView) findViewById(R.id.iv_del_phone_input);
		iv_del_phone_input.setOnClickListener(this);
		// 手机号输入框添加焦点和文本改变监听
		et_shoujihao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 此处为得到焦点时的处理内容
				if (hasFocus) {
					// The delete icon appears only when the field is focused, holds text, and the
					// mode is not bind. Every other case hides it.
					if ( et_shoujihao.getText().toString()
							.length() > 0) {
						if (!ifBangD) {
							iv_del_phone_input.setVisibility(View.VISIBLE);
						}
					} else {
						iv_del_phone_input.setVisibility(View.GONE);
					}
				} else {
					iv_del_phone_input.setVisibility(View.GONE);
				}
			}
		});
		et_shoujihao.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// This reads the field itself rather than s and applies the same rule as
						// the focus listener, without the focus test.
						String serch = et_shoujihao.getText().toString();
						if (serch.length() > 0) {
							if (!ifBangD) {
								iv_del_phone_input.setVisibility(View.VISIBLE);
							}
						} else {
							iv_del_phone_input.setVisibility(View.GONE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("手机绑定页面");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("手机绑定页面");
	}

	@Override
	protected void onDestroy() {
		if (myCount != null) {
			myCount.cancel();
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.logout_container:
			// validate runs first and && short-circuits, so a press shows at most one validation
			// toast.
			if (validate()&&validate2()) {
				if (condition.equals("解除绑定")) {
					getunBangding();
				}else {
					getVerificationCodeExist();
				}
				
			}
			
			break;
		case R.id.iv_del_phone_input:
			et_shoujihao.setText("");
			break;
		case R.id.iv_show_PW:
			Log.d("AndroidTest", "mbDisplayFlg = " + mbDisplayFlg);
			// When the flag is false the password switches to plain text with the hidden2 icon;
			// otherwise it goes back to masked with visible2. The cursor is moved to the end in
			// both branches.
			if(!mbDisplayFlg) {
				et_mima.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				// 设置光标位置
				et_mima.setSelection(et_mima.getText().length());
				iv_show_PW.setBackgroundResource(R.drawable.hidden2);
			}else
			{
			// 隐藏密码
				et_mima.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// 设置光标位置
				et_mima.setSelection(et_mima.getText().length());
				iv_show_PW.setBackgroundResource(R.drawable.visible2);
			}
			mbDisplayFlg = !mbDisplayFlg;
			et_mima.postInvalidate();
			break;
		case R.id.button1:
			// Only the number is checked here, not the code. Any running countdown is cancelled
			// first so two timers never write to button1 at once.
			if (validate()) {
				if (myCount != null) {
					myCount.cancel();
				}
				// This runs 60000 ms in 1000 ms ticks, so the label counts down from about 59
				// seconds.
				myCount = new MyCount(60000, 1000);
			    myCount.start();
				getShouJiYZM();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * This timer keeps button1 unclickable and labelled with the seconds left, then restores its
	 * text, background and clickability when it ends. It writes the outer activity's button1
	 * directly.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			button1.setText("重新获取");
			button1.setClickable(true);
			button1.setBackgroundResource(R.drawable.button_bg);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so millisUntilFinished 59400 shows 59.
			button1.setText("重新获取("+millisUntilFinished / 1000+")");
			button1.setBackgroundResource(R.drawable.button_bg4);
			button1.setClickable(false);
		}
	}
	/**
	 * The trimmed number must be non-empty and pass ValidateUtil.isMobileNO. Only the first
	 * failure is toasted before returning false.
	 */
	private boolean validate() {
		if (StringUtil.isEmpty(et_shoujihao.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入手机号");
			return false;
		} else if (!ValidateUtil.isMobileNO(et_shoujihao.getText().toString()
				.trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入正确的手机号");
			return false;
		}
		return true;
	}
	/**
	 * Only emptiness of the trimmed code and an untrimmed length of exactly 6 are checked. The
	 * request later sends the trimmed text.
	 */
	private boolean validate2() {
		if (StringUtil.isEmpty(et_yanzhengma.getText().toString().trim())) {
			ToastUtil.toast(getApplicationContext(), "请输入验证码");
			return false;
		} else if (et_yanzhengma.getText().toString().length() != 6) {
			ToastUtil.toast(getApplicationContext(), "请输入六位数字的验证码");
			return false;
		}

		return true;
	}
	/**
	 * Sends a GET to the mode's code endpoint with the trimmed number appended.
	 */
	private void getShouJiYZM() {
		HttpTask httpTask = new HttpTask(this, getShouJiYZMTaskLisener);

		httpTask.execute(new HttpParam(url + et_shoujihao
				.getText().toString().trim(),false));
	}
	// 获取手机号验证码_回掉方法
	private HttpListener getShouJiYZMTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					JSONObject jsonObj = (JSONObject) JSON
							.parse(result.getData());
					if (jsonObj != null) {
						// Only a Result other than "1" gives feedback. Success is silent because
						// the countdown is already running.
						if (!jsonObj.getString("Result").equals("1")) {//失败
							ToastUtil.toast(ShouJiBindingActivity.this, "获取失败");
						}
					}

				}
			}
		}

		// This listener and every other one here leave load failure, token expiry, no data and no
		// network empty. In those cases the user sees nothing and the screen stays as it is.
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}
	};
	
	private void getVerificationCodeExist(){
		HttpTask httpTask = new HttpTask(this, getVerificationCodeExistTaskLisener);
		// The query carries the trimmed number, then "&code=" with the trimmed code.
		httpTask.execute(new HttpParam(url4+ et_shoujihao
				.getText().toString().trim()+"&code="+et_yanzhengma
				.getText().toString().trim(),false));
	}
	// 判断验证码是否正确_回掉方法
	private HttpListener getVerificationCodeExistTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					JSONObject jsonObj = (JSONObject) JSON
							.parse(result.getData());
					if (jsonObj != null) {
						// A Result of "1" goes straight on to the bind POST. Any other value only
						// shows an error toast, and the activity stays open.
						if (jsonObj.getString("Result").equals("1")) {
							getBangding();
						}else{
							ToastUtil.toast(ShouJiBindingActivity.this, "验证码错误");
						}
					}

				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}
	};
	
	/**
	 * Posts a JSON body with utype "-1", mobile and mobilecode. It adds password as a SHA1Util
	 * hash only when the trimmed password is non-empty, so an empty field leaves the key out.
	 */
	private void getBangding() {
		HttpTask httpTask = new HttpTask(this, getBangdingTaskLisener);
		HttpParam httpParam = new HttpParam(url2, true);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("utype", "-1");
		jsonObject.put("mobile", et_shoujihao.getText()
				.toString().trim());
		jsonObject.put("mobilecode", et_yanzhengma.getText().toString().trim());
		if (!et_mima.getText().toString()
				.trim().equals("")) {
			jsonObject.put("password",
					SHA1Util.encode(et_mima.getText().toString().trim()));
		}
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}
	// 绑定_回掉方法
	private HttpListener getBangdingTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					JSONObject jsonObj = (JSONObject) JSON
							.parse(result.getData());
					if (jsonObj != null) {
						if (jsonObj.getString("Result").equals("1")) {
							ToastUtil.toast(ShouJiBindingActivity.this, "绑定成功");
							// The local record gets the same "-1", number and code that were sent
							// to the server.
							account.update("-1", et_shoujihao
									.getText().toString().trim(), et_yanzhengma
									.getText().toString().trim());
							// The first broadcast carries the new number under zhanghao for the
							// "shoujihao" source. The second carries cont "sj" with the bind
							// state.
							Intent intent = new Intent(
									"action.changer.accountbinding");
							intent.putExtra("laiyuan", "shoujihao");
							intent.putExtra("zhanghao", et_shoujihao
									.getText().toString().trim());
							sendBroadcast(intent);
							Intent intent2 = new Intent(
									"action.changer.accountbinding22");
							intent2.putExtra("cont", "sj");
							intent2.putExtra("state", "绑定");
							sendBroadcast(intent2);
							finish();
						}else{
							// On failure the server's Msg text is toasted, and the activity stays
							// open.
							ToastUtil.toast(ShouJiBindingActivity.this, jsonObj.getString("Msg"));
						}
					}

				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}
	};
	
	/**
	 * Sends the same body as getBangding but never a password. Unbind mode hides the password row
	 * anyway.
	 */
	private void getunBangding() {
		HttpTask httpTask = new HttpTask(this, getUnBangdingTaskLisener);
		HttpParam httpParam = new HttpParam(url3, true);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("utype", "-1");
		jsonObject.put("mobile", et_shoujihao.getText()
				.toString().trim());
		jsonObject.put("mobilecode", et_yanzhengma.getText().toString().trim());
		
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}
	// 解除绑定_回掉方法
	private HttpListener getUnBangdingTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					JSONObject jsonObj = (JSONObject) JSON
							.parse(result.getData());
					if (jsonObj != null) {
						if (jsonObj.getString("Result").equals("1")) {
							ToastUtil.toast(ShouJiBindingActivity.this, "解除绑定成功");
							Intent intent2 = new Intent(
									"action.changer.accountbinding22");
							intent2.putExtra("state", "解除绑定");
							intent2.putExtra("cont", "sj");
							sendBroadcast(intent2);
							Intent intent3 = new Intent(
									"action.changer.accountbinding");
							intent3.putExtra("laiyuan", "shoujihao");
							// An empty zhanghao tells receivers that no number is bound. update3
							// then clears the number in the local record.
							intent3.putExtra("zhanghao", "");
							sendBroadcast(intent3);
							account.update3("-1","");
							finish();
						}else{
							ToastUtil.toast(ShouJiBindingActivity.this, jsonObj.getString("Msg"));
						}
					}

				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}
	};
	// 获取绑定邮箱任务_回调方法
	private HttpListener getExistsEmailTaskLisener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			if (result != null) {
				if (!StringUtil.isEmpty(result.getData())) {
					JSONObject jsonObj = (JSONObject) JSON
							.parse(result.getData());
					if (jsonObj != null) {
						// Result "1" hides the password row and any other Result shows it. If the
						// request never yields parsed data, relMM keeps the visibility it had
						// before the call.
						if (jsonObj.getString("Result").equals("1")) {// 成功_隐藏密码输入
							relMM.setVisibility(View.GONE);
						}else{//失败
							relMM.setVisibility(View.VISIBLE);
						}
					}

				}
			}
		}

		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
		}

		@Override
		public void noNet(HttpTask httpTask) {
		}
	};
}
