/*
 * Settings screen fragment that sends each row tap to its own screen, hides password change for
 * some login sources, logs out after confirmation and runs a network check. The check shows DHCP,
 * Wi-Fi and proxy details in a non-cancelable dialog. Meanwhile a CommentRunnable thread sends
 * each configured UDP command and reports every result to mHandler, which appends lines to the
 * dialog's text view and hides its progress bar when the loop ends. The dialog's cancel button
 * stops that thread through cancle(). Page start and end are reported to the analytics library on
 * resume and pause.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.utility.UdpClient;

/**
 * Despite the name it is a support Fragment, and its host must be a MainActivity for the back
 * button to work.
 */
public class AboutActivity extends Fragment implements View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout user_help_container;
	private RelativeLayout user_welcome_container;
	private RelativeLayout our_website_container;
	private RelativeLayout user_clause_container;
	private RelativeLayout logout_container;
	private RelativeLayout to_buy_container;
	private RelativeLayout Password_Change_container;
	private RelativeLayout New_Alerts_container;
	/**
	 * Set from getActivity() in onCreate, onActivityCreated and onCreateView; the click handlers
	 * and dialogs use it as the host Activity.
	 */
	Context mContext;
	boolean is_no_disturbing_schema = true;
	boolean last_is_no_disturbing_schema = is_no_disturbing_schema;
	private String sources;
	/**
	 * Both views come from the most recent network-check dialog, are replaced on each checkUdp
	 * call and are written only through mHandler.
	 */
	private TextView mUdpResultTv;
	private CommentRunnable mCommentRunnable;
	private View mProgressView;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the fragment, so view
	 * updates posted from the worker thread run there. Code 1 appends msg.obj as text, code 2
	 * hides the progress bar, and other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mUdpResultTv != null) {
					mUdpResultTv.append(msg.obj.toString());
				}
				break;
			case 2:
				if (mProgressView != null) {
					mProgressView.setVisibility(View.GONE);
				}
				break;
			}
		};

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("设置页面");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("设置页面");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View mMainMenuView = inflater.inflate(R.layout.about, null);
		iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		user_help_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.user_help_container);
		user_help_container.setOnClickListener(this);
		user_clause_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.user_clause_container);
		user_clause_container.setOnClickListener(this);
		user_welcome_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.user_welcome_container);
		user_welcome_container.setOnClickListener(this);
		our_website_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.our_website_container);
		our_website_container.setOnClickListener(this);
		logout_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.logout_container);
		logout_container.setOnClickListener(this);
		Password_Change_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.Password_Change_container);
		Password_Change_container.setOnClickListener(this);
		New_Alerts_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.New_Alerts_container);
		New_Alerts_container.setOnClickListener(this);
		to_buy_container = (RelativeLayout) mMainMenuView
				.findViewById(R.id.to_buy_container);
		to_buy_container.setOnClickListener(this);
		mMainMenuView.findViewById(R.id.btn_network_check).setOnClickListener(
				this);
		// 微信、QQ、京东登录时不显示密码修改选项
		sources = SPData.getSource(mContext);
		if (sources.equals("wx") || sources.equals("qq")
				|| sources.equals("jd")) {
			Password_Change_container.setVisibility(View.GONE);
		} else {
			Password_Change_container.setVisibility(View.VISIBLE);
		}

		return mMainMenuView;
	}

	private DialogInterface.OnClickListener mDialogListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the negative button cancels the worker; because the dialog is built
			// non-cancelable, this button is the only way to close it.
			case DialogInterface.BUTTON_NEGATIVE:
				if (mCommentRunnable != null) {
					mCommentRunnable.cancle();
				}
				break;
			}

		}
	};

	private void checkUdp() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network counts as available only when an active network exists, is connected and is
		// Wi-Fi; with no active network, info stays null and the flag stays false.
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean isNetAvailabel = false;
		if (info != null) {
			isNetAvailabel = info.isConnected();
		}

		// 已经连接 并且是wifi
		isNetAvailabel = isNetAvailabel
				&& (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);

		// 获取wifi服务
		WifiManager my_wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		// DHCP and connection details are read whatever the flag above says; the flag only changes
		// the availability text.
		DhcpInfo dhcpInfo = my_wifiManager.getDhcpInfo();
		WifiInfo wifiInfo = my_wifiManager.getConnectionInfo();

		StringBuilder sb = new StringBuilder();
		sb.append("网络信息：");
		sb.append("\nipAddress：" + intToIp(dhcpInfo.ipAddress));
		sb.append("\nnetmask：" + intToIp(dhcpInfo.netmask));
		sb.append("\ngateway：" + intToIp(dhcpInfo.gateway));
		sb.append("\nserverAddress：" + intToIp(dhcpInfo.serverAddress));
		sb.append("\ndns1：" + intToIp(dhcpInfo.dns1));
		sb.append("\ndns2：" + intToIp(dhcpInfo.dns2));
		sb.append("\n");
		sb.append("Wifi信息：");
		sb.append(isNetAvailabel ? "Network is available"
				: "Network is not available");

		// An unset or empty proxy host is shown as empty text.
		String proxyHost = System.getProperty("http.proxyHost");
		if (TextUtils.isEmpty(proxyHost)) {
			proxyHost = "";
		}

		String proxyPort = "";
		try {
			// Integer.parseInt throws NumberFormatException for an unset (null) or non-numeric
			// port, which leaves proxyPort empty; a valid port is shown again as its decimal
			// string.
			proxyPort = "" + Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (NumberFormatException e) {
		}

		sb.append("\nIpAddress：" + intToIp(wifiInfo.getIpAddress()));
		sb.append("\nMacAddress：" + wifiInfo.getMacAddress());
		sb.append("\nproxyHost：" + proxyHost);
		sb.append("\nproxyPort：" + proxyPort);
		sb.append("\n");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialog = getActivity().getLayoutInflater().inflate(R.layout.udp_result, null);
		mUdpResultTv = (TextView) dialog.findViewById(R.id.tv_result);
		mProgressView = dialog.findViewById(R.id.progressBar);
		mUdpResultTv.setText(sb.toString());
		builder.setView(dialog);
		// The dialog ignores back presses and outside taps, so it closes only through the cancel
		// button, which also stops the worker.
		builder.setCancelable(false);
		builder.setTitle("网络监测");
		// The worker starts before the dialog is shown; its messages go to the views assigned just
		// above.
		mCommentRunnable = new CommentRunnable(mHandler);
		mCommentRunnable.start();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		AlertDialog result = builder.create();
		result.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel),
				mDialogListener);
		result.show();
	}

	/**
	 * 将得到的int类型的IP转换为String类型
	 */
	private String intToIp(int ip) {
		// Reads the low byte first, so an address whose first octet is in the lowest byte prints
		// in normal order: 0x0101A8C0 gives 192.168.1.1.
		return new StringBuilder().append((ip >> 0) & 0xFF).append(".")
				.append((ip >> 8) & 0xFF).append(".").append((ip >> 16) & 0xFF)
				.append(".").append((ip >> 24) & 0xFF).toString();
	}

	/**
	 * Shared by every click branch and by the logout dialog; each use assigns a fresh Intent
	 * before starting it.
	 */
	Intent intent = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Casts the host to MainActivity, so the fragment must live inside one or this throws
			// ClassCastException.
			MainActivity m = (MainActivity) mContext;
			m.showLeftRightSlidingMenu();
			break;
		// 新消息提醒
		case R.id.New_Alerts_container:
			intent = new Intent(mContext, PushActivity.class);
			startActivity(intent);

			break;
		// 密码修改
		case R.id.Password_Change_container:
			intent = new Intent(mContext, EditPwdActivity.class);
			startActivity(intent);
			break;
		// 商城
		case R.id.to_buy_container:
			intent = new Intent(mContext, WebPurchaseActivity.class);
			intent.putExtra("title", "商城首页");
			intent.putExtra("postUrl",
					"http://store.example/mobile/package.php?1=1");
			startActivity(intent);
			break;

		// 用户条款
		case R.id.user_clause_container:
			intent = new Intent(mContext, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(
					R.string.user_clause));
			intent.putExtra("web_url", getResources().getString(
					R.string.userclause_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;

		// 用户帮助
		case R.id.user_help_container:
			intent = new Intent(mContext, UserHelpActivity.class);
			startActivity(intent);
			break;

		// 网络检测
		case R.id.btn_network_check:
			checkUdp();
			break;
		// 用户的欢迎页
		case R.id.user_welcome_container:
			intent = new Intent(mContext, GuideActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		// 公司网站
		case R.id.our_website_container:
			intent = new Intent(mContext, MyWebBrowerActivity.class);
			intent.putExtra("activity_title", getResources().getString(
					R.string.our_website));
			intent.putExtra("web_url", getResources().getString(
					R.string.website_url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		// 退出登录
		case R.id.logout_container:
			showDialog();

			break;

		default:
			break;
		}
	}

	/**
	 * 退出登录确认对话框
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示 : ");
		builder.setMessage("您确定要退出当前登录账号吗?");
		builder.setPositiveButton(R.string.tixingYes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The device entry is keyed by the current token plus a suffix, so it is
						// cleared before the token itself is blanked. Swapping these two steps
						// would clear a key built from the empty token instead.
						SPData.setString(mContext,
								SPData.getToken(mContext) + "presentDecice", "");
						SPData.setToken(mContext, "");
						SPData.setUpgrade(getActivity(), "0");
						// After the stored session values are reset, the ExitApplication singleton
						// is cleared, the login screen is started with CLEAR_TOP and the host
						// Activity is finished.
						ExitApplication.getInstance().clear();
						intent = new Intent(mContext, UserLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						((Activity) mContext).finish();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// 显示
		builder.create().show();
	}

	/**
	 * Worker thread that sends the UDP commands one by one and posts each outcome to the handler;
	 * mCancle is checked after each send, so a cancelled run posts nothing more.
	 */
	private class CommentRunnable extends Thread {
		private Handler mHandler;
		private UdpClient mUdpClient;
		private boolean mCancle;

		public CommentRunnable(Handler handler) {
			mHandler = handler;
			mUdpClient = new UdpClient();
		}

		/**
		 * Sets the flag and also calls cancle on the UdpClient this thread uses.
		 */
		public void cancle() {
			mCancle = true;
			mUdpClient.cancle();
		}

		@Override
		public void run() {
			// Reads resources through getActivity(), so the fragment must still be attached when
			// the thread starts running.
			String[] udpCommands = getActivity().getResources().getStringArray(
					R.array.udp_commands);
			for (int i = 0; i < udpCommands.length; i++) {
				// Each array entry is split on "-": part 0 is the label shown in the result line
				// and part 1 is the payload sent. An entry without "-" makes commands[1] throw
				// ArrayIndexOutOfBoundsException.
				String[] commands = udpCommands[i].split("-");
				// The first command goes to port 3000 and every later one to port 13001.
				int port = 13001;
				if (i == 0) {
					port = 3000;
				}

				boolean success = mUdpClient
						.send(commands[1], port);
				// A cancel during a send drops that result and ends the thread without sending
				// message 2, so the progress bar stays visible.
				if (mCancle) {
					return;
				}
				String success_msg = success ? "成功" : "失败";
				String result = "指令" + commands[0] + ":发送" + success_msg + "\n";
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
			// Sent only after every command has finished without a cancel; it hides the progress
			// bar.
			mHandler.sendEmptyMessage(2);
		}

	}

}
