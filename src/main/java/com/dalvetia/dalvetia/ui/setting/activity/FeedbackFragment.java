/*
 * A contact-support fragment hosted in MainActivity with two rows: WeChat and email. The WeChat
 * row checks through the WeChat API created in onCreate that WeChat is installed. It then passes
 * textView2 to StringUtil.copyText, shows a prompt, and launches WeChat by explicit component if
 * the user confirms. The email row opens an app chooser with a send intent whose body is prefilled
 * with the user name and device details. AVAnalytics page timing is started in onResume and ended
 * in onPause.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.DeviceUtil;
import com.dalvetia.dalvetia.common.util.StringUtil;
import com.dalvetia.dalvetia.common.util.ToastUtil;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.tencent.mm.sdk.modelbiz.JumpToBizTempSession;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 帮助反馈意见界面
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {
	private ImageView iv_back;
	private RelativeLayout relativeLayout1;
	private RelativeLayout relativeLayout2;

	Context mContext;

	/**
	 * Created in onCreate with an app id, so isInstallWeChat and toWeChatConversation must not run
	 * before onCreate.
	 */
	private IWXAPI wApi;// 微信接口API

	/**
	 * Shared by skipE_Mail and the WeChat dialog; each path builds a new Intent before using it.
	 */
	private Intent intent;

	private TextView textView2;
	private TextView textView3;
	private TextView textView5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

		wApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");

		// 设置软键盘不主动显示，并随软键盘调整布局
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	/**
	 * Start and end use the same page name so AVAnalytics can pair them into one page visit.
	 */
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("联系客服页面");
	}

	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("联系客服页面");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();

		View mMainMenuView = inflater.inflate(R.layout.feedback2, null);

		iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		textView3 = (TextView) mMainMenuView.findViewById(R.id.textView3);
		// Setting the text here replaces whatever the layout defines for this view.
		textView3.setText("点击进入微信客服进行在线反馈");
		relativeLayout1 = (RelativeLayout) mMainMenuView.findViewById(R.id.relativeLayout1);
		relativeLayout1.setOnClickListener(this);

		relativeLayout2 = (RelativeLayout) mMainMenuView.findViewById(R.id.relativeLayout2);
		relativeLayout2.setOnClickListener(this);

		textView2 = (TextView) mMainMenuView.findViewById(R.id.textView2);
		textView5 = (TextView) mMainMenuView.findViewById(R.id.textView5);

		return mMainMenuView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MainActivity mainActivity = (MainActivity) mContext;
			mainActivity.showLeftRightSlidingMenu();

			break;

		case R.id.relativeLayout1:
			// The install check comes first, so the copy and the prompt dialog appear only when
			// the WeChat API reports the app as installed.
			if (isInstallWeChat()) {
				skipWeChat();
			} else {
				ToastUtil.toast(mContext, "亲，你好像没有安装微信哟!");
			}
			break;

		case R.id.relativeLayout2:
			skipE_Mail();

			break;

		default:
			break;
		}

	}

	// 检测微信是否安装
	private boolean isInstallWeChat() {
		return wApi.isWXAppInstalled();
	}

	// 微信跳转到固定联系人
	private void toWeChatConversation() {
		JumpToBizTempSession.Req req = new JumpToBizTempSession.Req();
		req.toUserName = "gh_000000000000"; // 公众号原始id
		req.sessionFrom = "联系客服";
		wApi.sendReq(req);
	}

	// 发送邮件
	private void skipE_Mail() {
		intent = new Intent(Intent.ACTION_SEND);

		// The message/rfc822 type limits the chooser to apps that handle email messages.
		intent.setType("message/rfc822");

		// 接受人地址
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });

		// 邮件标题
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");

		// 邮件内容
		intent.putExtra(
				Intent.EXTRA_TEXT,
				"用户:" + SPData.getUserName(mContext) + "\n" + "版本:" + DeviceUtil.getVersionName(mContext) + "\n" + "手机型号:" + DeviceUtil.getPhoneModel()
						+ "\n" + "手机系统:" + DeviceUtil.getPhoneOS() + "\n" + "问题描述:" + "\n");

		startActivity(Intent.createChooser(intent, "请选择\tE-Mail"));

	}

	// 跳转至微信
	private void skipWeChat() {

		// 复制
		StringUtil.copyText(textView2, mContext);

		// 使用对话框提示用户微信号已经复制成功，并提示用户去微信添加关注

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// The dialog only informs the user; WeChat is opened only if the positive button is
		// pressed.
		builder.setTitle("提示 : ");

		builder.setMessage("复制微信公众账号成功，请进入微信添加关注");

		builder.setPositiveButton(R.string.tixingYes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {

					intent = new Intent();

					// Targets WeChat's launcher activity explicitly. If WeChat is missing,
					// startActivity throws and the catch block shows a toast instead.
					ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

					intent.setAction(Intent.ACTION_MAIN);

					intent.addCategory(Intent.CATEGORY_LAUNCHER);

					// Starts WeChat in its own task rather than on top of this app's task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setComponent(cmp);

					startActivity(intent);

				} catch (Exception e) {

					ToastUtil.toast(mContext, "未检测到微信,请先安装");
				}

			}
		});

		// create() followed by show() displays the prompt without blocking.
		builder.create().show();

	}
}
