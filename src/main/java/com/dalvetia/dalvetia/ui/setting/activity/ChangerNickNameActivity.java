/*
 * Edits the user's nickname. The field is prefilled from the "nickName" extra with the cursor
 * placed at the end, and the clear icon shows only while the field has focus and text. On submit,
 * the code validates the trimmed text, hides the keyboard and posts {"nickname": text} as JSON
 * through HttpTask. When the response reports success, it broadcasts the new name on two actions,
 * saves it to SPData and closes; otherwise it shows the server's Msg.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.utility.EditUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户昵称
 */
public class ChangerNickNameActivity extends Activity implements View.OnClickListener {
	private EditText et_nickName;
	private String nickName;
	private TextView tv_wc;
	private ImageView iv_back,iv_del_nickname_input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changer_nickname);
		Intent intent = getIntent();
		// Requires the caller to supply extras with "nickName"; getExtras() returns null when none
		// were sent, and this line then throws.
		nickName = intent.getExtras().getString("nickName");
		et_nickName = (EditText) findViewById(R.id.et_nickName);
		et_nickName.setText(nickName);
		CharSequence text = et_nickName.getText();
		// Moves the cursor to the end of the prefilled name so typing appends to it.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		tv_wc = (TextView) findViewById(R.id.tv_wc);
		tv_wc.setOnClickListener(this);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard only when isActive() reports false.
		boolean isOpen = imm.isActive();
		if (!isOpen) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		iv_del_nickname_input = (ImageView)findViewById(R.id.iv_del_nickname_input);
		iv_del_nickname_input.setOnClickListener(this);
		et_nickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The icon is shown only with focus and non-empty text; losing focus always hides
				// it.
				if (hasFocus) {
					String serch = et_nickName.getText().toString();
					if (serch.length() > 0) {
						iv_del_nickname_input.setVisibility(View.VISIBLE);
					} else {
						iv_del_nickname_input.setVisibility(View.GONE);
					}
				} else {
					iv_del_nickname_input.setVisibility(View.GONE);
				}
			}
		});
		
		// Passes a 14-character cap to EditUtils, while validate rejects more than 8 trimmed
		// characters. A 10-character name can be typed but is refused on submit.
		EditUtils.limitEditTextLength(et_nickName, 14, new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String serch = et_nickName.getText().toString();
				if (serch.length() > 0) {
					iv_del_nickname_input.setVisibility(View.VISIBLE);
				} else {
					iv_del_nickname_input.setVisibility(View.GONE);
				}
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
	public void onPause() {
		super.onPause();
		// Paired with onResume under the same label, so each visible period is reported as one
		// page session.
		AVAnalytics.onFragmentEnd("修改昵称页面");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("修改昵称页面");
	}
	
	/**
	 * 网络提交修改后用户昵称
	 */
	public void changeNick() {
		String url = "http://api.vendor.example/v2.1/User/modifyinfo";
		HttpTask httpTask = new HttpTask(this, changeNickListener);
		HttpParam httpParam = new HttpParam(url, true);
		com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
		// The trimmed text is sent, so leading and trailing spaces never reach the server.
		jsonObject.put("nickname", et_nickName.getText().toString().trim());
		httpParam.setJsonParams(jsonObject.toJSONString());
		httpTask.execute(httpParam);
	}
	

	private HttpListener changeNickListener = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {

			JSONObject job;
			try {
				// The body must be JSON whose "Result" is the string "1" for success. Bad JSON or
				// a missing field falls into the catch and shows the failure toast.
				job = new JSONObject(result.getData());
				String re = job.getString("Result");
				if (re.equals("1")) {
					ToastUtil.toast(ChangerNickNameActivity.this, "修改昵称成功");
					// Two actions carry the same "nickname" extra; the name is saved and the
					// screen closes only after both are sent.
					Intent intent=new Intent("action.changer.nickname");
					intent.putExtra("nickname", et_nickName.getText().toString().trim());
					sendBroadcast(intent);
					Intent intent2=new Intent("action.changer.nickname2");
					intent2.putExtra("nickname", et_nickName.getText().toString().trim());
					sendBroadcast(intent2);
					SPData.setNickName(ChangerNickNameActivity.this, et_nickName.getText().toString().trim());
					finish();
				} else {
					ToastUtil.toast(ChangerNickNameActivity.this, job.getString("Msg"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(ChangerNickNameActivity.this, "修改昵称失败");
			}

		}

		// Failure, expired-token, no-network and no-data outcomes show nothing here.
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {

		}

		@Override
		public void noNet(HttpTask task) {

		}

		@Override
		public void noData(HttpTask task, HttpResult result) {

		}
	};

	/**
	 * 验证输入的昵称
	 */
	private boolean validate() {
		// Checks in order: empty after trim, then more than 8 characters. For example, "   " is
		// empty and "ab cd" (5) passes.
		boolean valid = false;

		// 昵称为空不能提交
		if (StringUtil.isEmpty(et_nickName.getText().toString().trim())) {
			ToastUtil.toast(this.getApplicationContext(), "昵称不能为空");
		} else {
			System.out.println(et_nickName.getText().toString().trim().length());
			if (et_nickName.getText().toString().trim().length() > 8) {
				ToastUtil.toast(this.getApplicationContext(), "昵称不能超过8个字符");
			} else {
				valid = true;
			}

		}
		return valid;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			InputMethodManager imm0 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			boolean isOpen0 = imm0.isActive();
			// Hides the keyboard only when isActive() is true, then closes without saving.
			if (isOpen0) {
				imm0.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.tv_wc:
			if (validate()) {
				// The request is sent first; its result is handled in changeNickListener, which
				// closes the screen on success.
				changeNick();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			break;
		case R.id.iv_del_nickname_input:
			// An empty field would fail validate, so a submit made right after clearing is
			// refused.
			et_nickName.setText("");
			break;

		default:
			break;
		}
	}
}
