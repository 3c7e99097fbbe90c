/*
 * Shows a store purchase page inside a WebView hosted by a Fragment, signing the user in first.
 * onCreateView builds the views and starts a request for a server timestamp. The response listener
 * signs the stored token and that timestamp with MD5 into a login URL, then messages handler,
 * which loads that URL, or a fixed search page when location did not succeed. Each page load
 * starts a ten-second timer that swaps in the failure layout if progress has not reached 100. The
 * hardware back key and the back icon share one routine that walks WebView history, restores
 * earlier titles from urlList, and opens the host's sliding menu when no history is left.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.http.HttpListener;
import com.dalvetia.dalvetia.common.http.HttpParam;
import com.dalvetia.dalvetia.common.http.HttpResult;
import com.dalvetia.dalvetia.common.http.HttpTask;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.common.util.MD5Util;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 设备购买页面
 */
public class WebPurchase2Activity extends Fragment implements View.OnClickListener {
	private WebView detailWebView;
	private ImageView iv_back;
	Context mContext;
	private Handler handler;
	private CustomProgressDialog loadDataProgDialog = null;
	private TextView tv_activity_title;
	private String Time = "";
	private String Token;
	private String Sign;
	private TextView tv_tx;
	private RelativeLayout rl_shibai;
	private String Url;
	/**
	 * Replaced on every page start and cancelled on finish, timeout or destroy, so at most one
	 * timeout is pending.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Set to the WebView progress on page finish and reset to 0 on page start; the timeout task
	 * compares it with 100.
	 */
	private int ViewProgress = 0;
	/**
	 * Counts titles received, minus back presses, to pick the back icon: 1 means the first page,
	 * above 1 means there is history.
	 */
	private int i = 0;
	/**
	 * Cleared by a back action so the title callback of the page returned to does not increase i;
	 * set again at the end of that callback.
	 */
	private boolean ifno = true;
	private final int TIMEOUT = 10000;// 超时时间单位ms（毫秒）
	private final int TIMEOUT_ERROR = 9527;// 加载超时错误码
	/**
	 * Offset from the end of urlList for the title to restore on back: starting at 2 selects the
	 * entry before the newest.
	 */
	private int j = 2;
	private Map<String, String> url_title = new HashMap<String, String>();
	private List<String> urlList = new ArrayList<String>();
	/**
	 * Only logs timeout messages; the failure layout is switched by the timer task itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT_ERROR) {
				System.out.println("===》 收到消息: webView超时");
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View mMainMenuView = inflater
				.inflate(R.layout.web_pages2, null);
		iv_back = (ImageView) mMainMenuView.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) mMainMenuView
				.findViewById(R.id.tv_activity_title);
		tv_activity_title.setText("商城首页");
		rl_shibai = (RelativeLayout) mMainMenuView
				.findViewById(R.id.rl_shibai);
		tv_tx = (TextView) mMainMenuView.findViewById(R.id.tv_tx);
		// Html.fromHtml turns the anchor into a URLSpan, which is replaced below so taps go to
		// MyURLSpan.
		String htmlLinkText = getResources().getString(
				R.string.netconfig_init_tips_2)
				+ "<a href=\" http://www.vendor.example\"><u>浏览器中访问Vendor商城</u></a>";
		tv_tx.setText(Html.fromHtml(htmlLinkText));
		tv_tx.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv_tx.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv_tx.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// The copied text keeps its characters but loses every span, so only the MyURLSpan
			// objects set below stay active.
			style.clearSpans(); // should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				// Each new span keeps the start and end of the URLSpan it replaces.
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv_tx.setText(style);
		}
		loadDataProgDialog = new CustomProgressDialog(mContext);
		// 获取设备购买页面登录用的时间戳
		getDianShangTime();
		detailWebView = (WebView)  mMainMenuView.findViewById(R.id.detailWebView);
		detailWebView.getSettings().setJavaScriptEnabled(true);// 启用支持javascript
		detailWebView.getSettings().setAllowFileAccess(true);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(true);
		// Starts the page at 39 percent zoom.
		detailWebView.setInitialScale(39);
		detailWebView.getSettings().setUseWideViewPort(true);
		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadDataProgDialog != null)
					loadDataProgDialog.show();
				super.onPageStarted(view, url, favicon);
				System.out.println("======> onPageStarted 开始加载");
				System.out.println("======> mWebView.getProgress()="
						+ detailWebView.getProgress());
				// 创建定时器和任务
				if (mTimer != null)
					mTimer.cancel();
				ViewProgress = 0;
				mTimer = new Timer();
				mTimerTask = new TimerTask() {
					// Runs on the Timer thread, so the view changes are posted to the WebView's UI
					// thread.
					@Override
					public void run() {
						// 关闭定时器和任务
						if (ViewProgress < 100) {
							Message msg = new Message();
							msg.what = TIMEOUT_ERROR;
							mHandler.sendMessage(msg);
							if (mTimer != null) {
								mTimer.cancel();
								mTimer.purge();
							}
							// 视图只能在主线程中修改
							detailWebView.post(new Runnable() {
								@Override
								public void run() {
									rl_shibai.setVisibility(View.VISIBLE);
									detailWebView.setVisibility(View.GONE);
								}
							});

						}
					}
				};
				// Example: a page still at progress 60 after 10000 ms sends TIMEOUT_ERROR and
				// shows the failure layout.
				if (mTimer != null)
					mTimer.schedule(mTimerTask, TIMEOUT);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					// Nulling the dialog means later page starts skip showing it, so only the
					// first load displays progress.
					loadDataProgDialog = null;
				}
				// Passes the page's body HTML to window.handler.show in the page's JavaScript.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				super.onPageFinished(view, url);
				System.out.println("======> mWebView.getProgress()=2..........."
						+ detailWebView.getProgress());
				ViewProgress = detailWebView.getProgress();
				System.out.println("======> onPageFinished 加载完成");
				// 关闭定时器和任务
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps navigation inside this WebView instead
				// of an external browser.
				view.loadUrl(url);
				return true;
			}
		});
		final WebChromeClient wvcc = new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				tv_activity_title.setText(title);
				// Every title received appends the current URL, so a repeated URL appears more
				// than once in urlList.
				urlList.add(view.getUrl());
				url_title.put(view.getUrl(), title);
				if (ifno == true) {
					i++;
					// Example: first page gives i = 1 and the menu icon; the next page gives i = 2
					// and the left-arrow icon.
					if (i != 1) {
						iv_back.setBackgroundResource(R.drawable.left);
					} else {
						iv_back.setBackgroundResource(R.drawable.menus_selector);
					}
				}
				ifno = true;
			}
		};
		detailWebView.setWebChromeClient(wvcc);

		// The branch is chosen once, when the view is created, so a later change in location state
		// does not alter which page loads.
		if (DalvetiaLocationManager.getInstance().getIflocationSu()) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// 执行UI操作
					String str_temp = (String) msg.obj;
					detailWebView.loadUrl(Url);
				}

			};

		} else {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// 执行UI操作
					String str_temp = (String) msg.obj;
					detailWebView
							.loadUrl("http://m.jd.com/ware/search.action?sid=YOUR_JD_SID&keyword=vendor");
				}
			};
		}
		detailWebView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// Example: at i = 2 a back press makes i = 1 and restores the menu icon.
					ifno = false;
					i--;
					if (i == 1) {
						iv_back.setBackgroundResource(R.drawable.menu3);
					}
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& detailWebView.canGoBack()) {
						detailWebView.goBack(); // goBack()表示返回WebView的上一页面
						// Example: urlList [A, B, C], j = 2 gives title B and j = 3; the next back
						// gives title A and j = 4.
						if (j <= urlList.size()) {
							tv_activity_title.setText(url_title.get(urlList
									.get(urlList.size() - j)));
							j++;
						}
						return true;
					} else {
						if (loadDataProgDialog != null) {
							loadDataProgDialog.dismiss();
							loadDataProgDialog = null;
						}
						// With no history the back press opens the host menu; mContext must be a
						// MainActivity or the cast throws.
						ifno = true;
						i = 1;
						MainActivity m = (MainActivity) mContext;
						m.showLeftRightSlidingMenu();
					}
				}
				// Back-key events return true while ifno is set, so the host does not handle them;
				// other keys return false.
				return keyCode == KeyEvent.KEYCODE_BACK && ifno;
			}
		});
		return mMainMenuView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same steps as the back-key branch in onKey, without the key-event checks.
		case R.id.iv_back:
			ifno = false;
			i--;
			if (i == 1) {
				iv_back.setBackgroundResource(R.drawable.menu3);
			}
			if (detailWebView.canGoBack()) {
				detailWebView.goBack(); // goBack()表示返回WebView的上一页面
				if (j <= urlList.size()) {
					tv_activity_title.setText(url_title.get(urlList
							.get(urlList.size() - j)));
					j++;
				}
			} else {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					loadDataProgDialog = null;
				}
				ifno = true;
				i = 1;
				MainActivity m = (MainActivity) mContext;
				m.showLeftRightSlidingMenu();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Opens its link outside the app with an ACTION_VIEW intent; trim drops any whitespace around
	 * the href before parsing.
	 */
	class MyURLSpan extends ClickableSpan {

		private String mUrl;

		MyURLSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			widget.setBackgroundColor(Color.TRANSPARENT);
			Intent in = new Intent();
			in.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse(mUrl.trim());
			in.setData(content_url);
			startActivity(in);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onFragmentEnd and onFragmentStart use the same page name so analytics can pair the start
		// and end of each visit.
		AVAnalytics.onFragmentEnd("设备购买页面");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("设备购买页面");
	}

	@Override
	public void onDestroy() {
		// Cancels a pending timeout so its task cannot run after the fragment is destroyed.
		if (mTimer != null)
			mTimer.cancel();
		super.onDestroy();
	}

	/**
	 * 获取设备购买页面登录用的时间戳
	 */
	public void getDianShangTime() {
		// Sends the request to the listener time, which builds Url from the reply.
		HttpTask httpTask = new HttpTask(mContext, time);
		httpTask.execute(new HttpParam(
				"http://user.vendor.example/mobile/app_user_apiv2.1.php?act=app_act_login_return_time",
				false));
	}

	private HttpListener time = new HttpListener() {

		@Override
		public void onLoadFailed(HttpTask httpTask, HttpResult httpResult) {

		}

		@Override
		public void onLoadFinish(HttpTask httpTask, HttpResult httpResult) {
			try {
				// The reply must be JSON with a time string; a parse failure lands in the catch
				// and shows the failure layout.
				JSONObject job = new JSONObject(httpResult.getData());
				Time = job.getString("time");
				Token = SPData.getToken(mContext);
				String Hikair = "YOUR_SIGN_SALT";
				// The signature is the MD5 of token, then time, then salt, concatenated in that
				// order, and goes with Token and Time in the login URL.
				Sign = MD5Util.encode(Token + Time + Hikair);
				Url = "http://user.vendor.example/mobile/app_user_apiv2.1.php?act=app_act_login&AppType=Android&Token="
						+ Token
						+ "&Time="
						+ Time
						+ "&Sign="
						+ Sign
						+ "&url=http://user.vendor.example/mobile/package.php?1=1";
				String str_temp = "要传给主线程的消息";
				Message message = Message.obtain();
				message.obj = str_temp;
				// Only the arrival of the message matters: handler reads msg.obj but loads a URL
				// chosen without it.
				handler.sendMessage(message);// 将Message对象加入到消息队列当中
			} catch (Exception e) {
				e.printStackTrace();
				rl_shibai.setVisibility(View.VISIBLE);
				detailWebView.setVisibility(View.GONE);
			}
		}

		// Failure, no-network, no-data and token callbacks are empty, so in those cases no page
		// loads and the layout is left as it was.
		@Override
		public void noNet(HttpTask httpTask) {

		}

		@Override
		public void noData(HttpTask httpTask, HttpResult httpResult) {

		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask httpTask,
				HttpResult httpResult) {

		}
	};
}
