/*
 * A feedback form fragment hosted in MainActivity that collects the message, name, email and
 * phone. onClick validates the fields, shows a progress dialog and calls doSubmit. doSubmit
 * creates a UserVoice ticket, passing the phone and account name as extra fields. The success
 * callback clears the form and returns to the sliding menu. On failure, onError or the catch block
 * dismisses the dialog, shows a toast and passes a timestamped entry to writeToMyLogFile.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.common.util.DateUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.common.util.ValidateUtil;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.UserInfoModel;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.uservoice.uservoicesdk.babayaga.Babayaga;
import com.uservoice.uservoicesdk.model.Ticket;
import com.uservoice.uservoicesdk.rest.RestResult;
import com.uservoice.uservoicesdk.ui.DefaultCallback;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 帮助反馈意见界面
 */
public class FeedbackActivity extends Fragment implements View.OnClickListener {
	private ImageView iv_back;
	EditText et_feedback_content;
	private EditText et_name;
	private EditText et_email;
	private EditText et_phone;
	private Button btn_submit_feedback;
	private boolean isPosting = false;
	/**
	 * A new dialog is created for each submit. Every result path dismisses it and sets it to null,
	 * so the null checks prevent a second dismiss.
	 */
	private CustomProgressDialog loadDataProgDialog = null;
	/**
	 * Gates writeToMyLogFile and starts as false; while it is false, writeToMyLogFile returns
	 * without touching storage.
	 */
	private boolean isWriteLogFile = false;// 是否写日志到SD卡文件

	/**
	 * Extra fields attached to each ticket. Because this is a field, its keys persist across
	 * submissions in this fragment, and put replaces the value of a key that already exists.
	 */
	private Map<String, String> phoneMap = new HashMap<String, String>();

	UserInfoManager userInfoManager;
	UserInfoModel userInfoModel;

	Context mContext;

	ImageButton ib_feedback;

	ImageButton bt_feed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		// 设置软键盘不主动显示，并随软键盘调整布局
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext is refreshed from getActivity here and in onCreate and onActivityCreated, so it
		// tracks the current host. onClick and the success callback cast it to MainActivity.
		mContext = getActivity();

		View mMainMenuView = inflater.inflate(R.layout.feedback, null);

		iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_feedback_content = (EditText) mMainMenuView.findViewById(R.id.et_feedback_content);

		et_name = (EditText) mMainMenuView.findViewById(R.id.et_name);
		et_email = (EditText) mMainMenuView.findViewById(R.id.et_email);
		et_phone = (EditText) mMainMenuView.findViewById(R.id.et_phone);
		btn_submit_feedback = (Button) mMainMenuView.findViewById(R.id.btn_submit_feedback);
		btn_submit_feedback.setOnClickListener(this);

		userInfoManager = new UserInfoManager(mContext);

		// Looks up the local user record by the saved token once per view creation. The result may
		// be null, and doSubmit then skips the account field.
		userInfoModel = userInfoManager.getUserInfoModelFromLocalTable(SPData.getToken(mContext));

		return mMainMenuView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The cast assumes the host is MainActivity; any other host throws ClassCastException
			// here.
			MainActivity mainActivity = (MainActivity) mContext;
			mainActivity.showLeftRightSlidingMenu();

			break;

		case R.id.btn_submit_feedback:
			// 判断提交是否完整
			if (validate()) {

				// The dialog is shown before doSubmit so it covers the whole request; doSubmit's
				// callbacks and its catch block each dismiss it.
				loadDataProgDialog = new CustomProgressDialog(mContext, R.string.submit_data_to_net_tip);
				loadDataProgDialog.show();
				doSubmit();

			}
			break;

		default:
			break;
		}

	}

	/**
	 * 提交前验证
	 * 
	 * @return
	 */

	private boolean validate() {
		// Fields are checked in the order shown and the first failure shows one toast. The email
		// format is checked only after all four fields are non-empty.
		boolean result = false;

		// 内容
		if (StringUtil.isEmpty(et_feedback_content.getText().toString().trim())) {
			ToastUtil.toast(mContext, R.string.feedback_content_empty);

			// 姓名
		} else if (StringUtil.isEmpty(et_name.getText().toString().trim())) {
			ToastUtil.toast(mContext, R.string.feedback_name_empty);

			// 邮箱
		} else if (StringUtil.isEmpty(et_email.getText().toString().trim())) {
			ToastUtil.toast(mContext, R.string.feedback_email_empty);

			// 电话
		} else if (StringUtil.isEmpty(et_phone.getText().toString().trim())) {
			ToastUtil.toast(mContext, R.string.feedback_phone_empty);
			// 邮箱校验
		} else if (!ValidateUtil.checkEmail(et_email.getText().toString().trim())) {
			ToastUtil.toast(mContext.getApplicationContext(), R.string.myinfo_register_email_format_error);
			// 电话位数
		} else if (et_phone.getText().toString().length() < 7 || et_phone.getText().toString().length() > 20) {
			ToastUtil.toast(mContext, R.string.testString57);
		} else {
			result = true;
		}

		return result;

	}

	/**
	 * 提交
	 */
	private void doSubmit() {
		try {

			// With no local user record the account field is not set, so a value put by an earlier
			// submission in this fragment stays in the map.
			if (userInfoModel != null) {
				phoneMap.put("iKair账户", userInfoModel.getUsername());
			}

			phoneMap.put("联系方式", et_phone.getText().toString());

			// Arguments are the feedback text, email, name and the extra-field map, in that order,
			// followed by the callback.
			Ticket.createTicket(et_feedback_content.getText().toString(), et_email.getText().toString(), et_name.getText().toString(), phoneMap,
					new DefaultCallback<Ticket>(mContext) {
						public void onModel(Ticket model) {

							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}

							// 记录用户提交意见的行为。
							Babayaga.track(Babayaga.Event.SUBMIT_TICKET);

							// 用户成功提交相关信息，显示给用户。
							ToastUtil.toast(mContext, R.string.submit_feedback_success);

							// 提交成功后，原来提交的信息清空。
							et_email.setText("");
							et_feedback_content.setText("");
							et_name.setText("");
							et_phone.setText("");

							MainActivity mainActivity = (MainActivity) mContext;

							mainActivity.showLeftRightSlidingMenu();
						}

						@Override
						public void onError(RestResult error) {
							if (loadDataProgDialog != null) {
								loadDataProgDialog.dismiss();
								loadDataProgDialog = null;
							}

							ToastUtil.toast(mContext, R.string.nettime_error);

							// 这里，当网络什么的出现问题时。记录log。
							String logMessage = "\n\n" + "------------------------"
									+ DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss") + "FeedbackActivity   " + "onError() \n"
									+ "error.getMessage()" + error.getMessage();

							writeToMyLogFile(logMessage);
						}
					});

		} catch (Exception e) {

			// Reached when an exception is thrown inside the try block. It clears the dialog and
			// logs like onError does, but shows a separate failure message.
			if (loadDataProgDialog != null) {
				loadDataProgDialog.dismiss();
				loadDataProgDialog = null;
			}

			e.printStackTrace();

			ToastUtil.toast(mContext, R.string.submit_feedback_failed);

			String logMessage = "\n\n" + "------------------------" + DateUtil.getDateString(new Date().getTime(), "yyyy-MM-dd HH:mm:ss") + "FeedbackActivity   "
					+ "catch Exception\n" + "e.getMessage()" + e.getMessage();

			writeToMyLogFile(logMessage);
		}
	}

	// 记录ikair反馈过程出现的问题
	private void writeToMyLogFile(String logMessage) {
		// Opens the file in append mode at the root of external storage, adding each entry after
		// the previous ones. Any exception, such as storage being unavailable, is printed and
		// swallowed so the feedback flow goes on.
		if (isWriteLogFile) {
			try {
				String sDStateString = Environment.getExternalStorageDirectory().getPath();
				sDStateString = sDStateString + "/dalvetia_feedback_log.txt";
				FileOutputStream fOut = new FileOutputStream(sDStateString, true);
				fOut.write((logMessage + "\n\n").getBytes());
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
