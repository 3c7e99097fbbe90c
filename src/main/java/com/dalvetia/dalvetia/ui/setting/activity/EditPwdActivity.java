/*
 * Lets a user change their login password on a form with old, new and repeated new password
 * fields. onCreate wires the back image and the submit button to onClick. On submit, validate runs
 * first, then the new password must not be all digits or all letters, then it must not contain the
 * listed keywords. updatePwd then sends hashed passwords through UserInfoManager, and the callback
 * either saves the new password and closes the screen or shows a message.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.control.CustomTitleView;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.OperationModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class EditPwdActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in onCreate and used by updatePwd to send the change request, so updatePwd must not
	 * run before onCreate.
	 */
	private UserInfoManager userInfoManager;
	private HttpTask updatePwdTask;

	private ImageView iv_back;
	private Button btn_submit;
	private EditText et_old_pwd;// 原密码
	private EditText et_new_pwd;// 新密码
	private EditText et_re_new_pwd;// 重复密码
	ImageButton return_password;
	private CustomTitleView customTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_pwd_new);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_re_new_pwd = (EditText) findViewById(R.id.et_re_new_pwd);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		btn_submit.setOnClickListener(this);

		userInfoManager = new UserInfoManager(this);
	}

	/**
	 * Paired with onResume so AVAnalytics can time each visit to this screen; keep both calls
	 * together.
	 */
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_submit:
			// The checks stop at the first failure and show one toast each. For example, "123456"
			// passes validate but fails the digit check, "abcdef" fails the letter check, and
			// "abc123" reaches updatePwd.
			if (validate()) {
				if (is_number(et_new_pwd.getText().toString())
						|| is_alpha(et_new_pwd.getText().toString())) {
					ToastUtil.toast(getApplicationContext(), "密码必须同时包含数字和英文字母");
				} else if (is_sql(et_new_pwd.getText().toString())) {
					ToastUtil.toast(getApplicationContext(), "密码不合法");
				} else {
					updatePwd();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * matches() needs the whole string to fit: an optional sign, digits, then an optional decimal
	 * part. So "123456" and "-1.5" give true, "12a" gives false, and null gives false.
	 */
	public boolean is_number(String number) {
		if (number == null)
			return false;
		String pattern = "[+-]?[0-9]+(\\.[0-9]+)?";
		Pattern pat = Pattern.compile(pattern);
		Matcher match = pat.matcher(number);
		return match.matches();
	}

	/**
	 * True only when every character is an ASCII letter: "abcdef" gives true, "abc1" gives false.
	 * An empty string gives false because + needs at least one character.
	 */
	public boolean is_alpha(String alpha) {
		if (alpha == null)
			return false;
		String pattern = "[a-zA-Z]+";
		Pattern pat = Pattern.compile(pattern);
		Matcher match = pat.matcher(alpha);
		return match.matches();
	}

	/**
	 * A case-sensitive substring test: "myupdate9" returns true, while "Update9" returns false.
	 * Unlike the two checks above it has no null guard.
	 */
	public boolean is_sql(String SqlString) {

		if (SqlString.contains("insert") || SqlString.contains("delete") || SqlString.contains("update") || SqlString.contains("select")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works on trimmed text, so a field holding only spaces counts as empty. Only the two new
	 * fields must be at least six characters; the old password just has to be non-empty. Example:
	 * a new "abc12" has length 5 and gets the too-short toast before the match check runs.
	 */
	private boolean validate() {

		boolean result = false;

		if (StringUtil.isEmpty(et_old_pwd.getText().toString().trim()) || StringUtil.isEmpty(et_new_pwd.getText().toString().trim())
				|| StringUtil.isEmpty(et_re_new_pwd.getText().toString().trim())) {

			ToastUtil.toast(this, R.string.myinfo_register_password_null);
		} else if (et_new_pwd.getText().toString().trim().length() < 6 || et_re_new_pwd.getText().toString().trim().length() < 6) {
			ToastUtil.toast(this, R.string.myinfo_register_password_too_short);
		} else if (!et_new_pwd.getText().toString().trim().equals(et_re_new_pwd.getText().toString().trim())) {
			ToastUtil.toast(this, R.string.repeat_pwd_wrong);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 修改密码
	 */
	private void updatePwd() {
		// Failures of the request itself go to onGetDataFailed, which shows a fixed string
		// resource; replies from the server arrive in onGetDataSuccess.
		UserInfoManager.IModifyUserLoginPwdCallBack modifyUserLoginPwdCallBack = new UserInfoManager.IModifyUserLoginPwdCallBack() {

			@Override
			public void onGetDataSuccess(OperationModel operationModel) {
				// Only a result of 1 counts as success; any other result shows the message
				// returned by the server.
				if (operationModel != null && operationModel.getResult() == 1) {
					// 保存密码的SHA1：欢迎页自动登录时原样发送
					SPData.setUserPassword(EditPwdActivity.this, et_new_pwd.getText().toString().trim());
					finish();
					ToastUtil.toast(EditPwdActivity.this, "您的密码已经修改，请使用新密码登录");
				} else {
					ToastUtil.toast(EditPwdActivity.this, operationModel.getMsg());
				}
			}

			@Override
			public void onGetDataFailed(String errMsg) {
				ToastUtil.toast(EditPwdActivity.this, R.string.testString56);
			}
		};
		// The old and new passwords are sent as SHA1 digests of the trimmed text, plus an MD5
		// digest of the new one. Both digests come from the same trimmed string, so the server
		// sees one consistent password.
		userInfoManager.modifyUserLoginPwd(modifyUserLoginPwdCallBack, SHA1Util.encode(et_old_pwd.getText().toString().trim()), SHA1Util.encode(et_new_pwd.getText()
				.toString().trim()), MD5Util.encode(et_new_pwd.getText().toString().trim()));
	}
}
