/*
 * Shows a purchase page in a WebView, but only after fetching a server time stamp. onCreate sets
 * up the views, starts the HTTP request and configures the WebView. When the request returns, the
 * `time` listener builds a signed URL from the stored token, the time and an MD5 sign, then posts
 * a message to `handler`. Depending on the location manager's flag, `handler` loads either that
 * URL or a fixed search page. Each page start arms a ten-second timer that swaps in the failure
 * layout unless onPageFinished cancels it first. Titles received from pages are recorded in
 * urlList and url_title so the back button can restore the previous page's title.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 购买商品
 */
public class WebPurchaseActivity extends Activity implements View.OnClickListener{
	/**
	 * Shown on page start, then dismissed and set to null at the first page finish, so later
	 * navigations show no dialog.
	 */
	private CustomProgressDialog loadDataProgDialog = null;
	// 显示网页的控件
	private WebView detailWebView;
	// 要显示的网页
	private String Url;
	//要显示网页的接口
	private  String postUrl;
	// 回退按钮
	private ImageView iv_back;
	// 标题栏标题
	private TextView tv_activity_title;
	// 关闭按钮
	private TextView tv_close;
	private TextView tv_tx;
	/**
	 * Filled in by onLoadFinish and combined into Url; Sign depends on Token and Time being read
	 * first.
	 */
	private String title,Time,Token,Sign;
	/**
	 * Must be assigned before onLoadFinish runs, because that callback sends its message here to
	 * start the actual page load.
	 */
	private Handler handler;
	private RelativeLayout rl_shibai;
	// 超时时间
	private final int TIMEOUT = 1000 * 10;
	// 超时的错误码定义
	private final int TIMEOUT_ERROR = 9527;
	/**
	 * Rebuilt on every page start together with mTimer, so each load gets its own timeout.
	 */
	private TimerTask mTimerTask;
	// 定时器和定时器任务
	private Timer mTimer;
	/**
	 * WebView progress (0 to 100), reset to 0 on page start and set only in onPageFinished; the
	 * timeout task treats anything below 100 as a failed load.
	 */
	private int ViewProgress = 0;
	// 回退步骤的默认值
	private int backStepIndex = 2;

	// 用于保存页面的rul 和 title
	private Map<String, String> url_title = new HashMap<String, String>();

	// 用于保存用户打开的url历史记录
	private List<String> urlList = new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// Only logs the timeout; the switch to the failure layout is done by the timer task
			// itself.
			if (msg.what == TIMEOUT_ERROR) {
				System.out.println("===》 收到消息: webView超时");
			}
		}
	};
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Keeps the keyboard hidden on entry and resizes the layout when it does appear.
		 getWindow().setSoftInputMode(
	                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		// 获取跳转页面拿过来的值
		setContentView(R.layout.web_pages);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		/** 初始化页面数据 **/
		postUrl = bundle.getString("postUrl");
		title = bundle.getString("title");
		rl_shibai = (RelativeLayout) findViewById(R.id.rl_shibai);
		//网络丢失执行的事件
		tv_tx = (TextView) findViewById(R.id.tv_tx);
		
		// Html.fromHtml turns the anchor into a URLSpan, which the block below replaces.
		String shaowang = getResources().getString(R.string.netconfig_init_tips_2)+"<a href=\" http://www.breezo.example\"><u>浏览器中访问Breezo商城</u></a>";
		tv_tx.setText(Html.fromHtml(shaowang));
		tv_tx.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv_tx.getText();
		 // Swaps each URLSpan for a MyURLSpan over the same range so a tap opens the link through
		 // an ACTION_VIEW intent. clearSpans also drops the underline span from the u tag, but
		 // ClickableSpan draws links underlined by default.
		 if (text instanceof Spannable) {
		     int end = text.length();
		     Spannable sp = (Spannable)tv_tx.getText();
		     URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		     SpannableStringBuilder style = new SpannableStringBuilder(text);
		     style.clearSpans();//should clear old spans
		     for(URLSpan url : urls){
		         MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
		         style.setSpan(myURLSpan, sp.getSpanStart(url),
		                 sp.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		     }
		     tv_tx.setText(style);
		 }
		/** 初始化头部数据 **/
		// 初始化头部返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 初始化头部标题
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		// 网页加载后会从网页获取一个标题，然后赋值
		tv_activity_title.setText(title);
		// 初始化头部关闭按钮
		tv_close = (TextView) findViewById(R.id.tv_close);
		tv_close.setOnClickListener(this);
		// 等待加载框
		loadDataProgDialog = new CustomProgressDialog(this);
		// 页面的加载
		getDianShangTime();//获取接口时间戳
		detailWebView = (WebView) findViewById(R.id.detailWebView);
		WebSettings setting = detailWebView.getSettings();
		// 设置就WebView支持JavaScript
		setting.setJavaScriptEnabled(true);
		// 关闭内置缩放控件
		setting.setBuiltInZoomControls(false);
		// 设置使其支持缩放
		setting.setSupportZoom(true);
		// 设置页面的初始缩放比例
		detailWebView.setInitialScale(39);
		// 设置支持宽视口
		setting.setUseWideViewPort(true);
		detailWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.show();
				}
				super.onPageStarted(view, url, favicon);
				System.out.println("======> onPageStarted 开始加载");
				// 初始化定时器
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
				ViewProgress = 0;
				mTimer = new Timer();
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						// After TIMEOUT (10 s), if onPageFinished has not raised ViewProgress to
						// 100, the page is treated as failed.
						if (ViewProgress < 100) {
							Message msg = new Message();
							msg.what = TIMEOUT_ERROR;
							mHandler.sendMessage(msg);
							// 关闭定时器
							if (mTimer != null) {
								// The task cancels its own timer so it does not run again.
								mTimer.cancel();
								mTimer.purge();
							}
							// 控件只能在主线程中修改
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									rl_shibai.setVisibility(View.VISIBLE);
									detailWebView.setVisibility(View.GONE);
								}
							});
						}
					}
				};
				// 启动定时器加载计时器
				if (mTimer != null) {
					mTimer.schedule(mTimerTask, TIMEOUT);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					loadDataProgDialog = null;
				}
				// Asks the page to call window.handler.show with the body's HTML.
				view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
				super.onPageFinished(view, url);
				ViewProgress = detailWebView.getProgress();
				System.out.println("======> onPageFinished 加载完成");
				// 关闭定时器
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps every navigation inside this WebView; returning true tells WebView the
				// load was handled here.
				view.loadUrl(url);
				return true;
			}
		});
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);

				// Every received title is appended, so one URL can appear more than once in
				// urlList; url_title keeps only the latest title for each URL.
				tv_activity_title.setText(title);
				urlList.add(view.getUrl());
				url_title.put(view.getUrl(), title);
			}
		};
		detailWebView.setWebChromeClient(wvcc);
		// The location flag picks the target: the signed Url built by onLoadFinish, or a fixed
		// search page.
		if(DalvetiaLocationManager.getInstance().getIflocationSu()){
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 拿到消息的内容，然后执行操作

				String str = (String) msg.obj; // 要传递的内容
				
				detailWebView.loadUrl(Url);
			}
		};
		}else{
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// 拿到消息的内容，然后执行操作

					String str = (String) msg.obj; // 要传递的内容
					detailWebView.loadUrl("http://m.jd.com/ware/search.action?sid=bf794c77ec2b058832916da8bb6834f1&keyword=breezo");
				}
			};
		}
		
		
		
	}
	/**
	 * Clickable span that opens its URL in an external viewer instead of following it inside the
	 * TextView.
	 */
	class MyURLSpan extends ClickableSpan{

        private String mUrl;
        MyURLSpan(String url) {
            mUrl = url;
        }
        @Override
        public void onClick(View widget) {
            // Clears the highlight background the TextView gives the tapped link.
            widget.setBackgroundColor(Color.TRANSPARENT);
            //在浏览器中打开页面
          Intent in;
			in = new Intent();
          in.setAction(Intent.ACTION_VIEW);	
   		   // trim is needed because the anchor's href begins with a space.
   		   Uri content_url=Uri.parse(mUrl.trim());
   		   in.setData(content_url);
   		   startActivity(in);

        }
    }
	@Override
	public void onPause() {
	    super.onPause();
	    //统计
	    AVAnalytics.onPause(this);
	}

	@Override
	public void onResume() {
	    super.onResume();
	      //统计
	    AVAnalytics.onResume(this);
	}
	@Override
	protected void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		if (loadDataProgDialog != null) {
			loadDataProgDialog.dismiss();
			loadDataProgDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (detailWebView.canGoBack()) {
				detailWebView.goBack();
				// Guard keeps size minus backStepIndex at zero or above, so the list lookup cannot
				// go negative.
				if (backStepIndex <= urlList.size()) {
					tv_activity_title.setText(url_title.get(urlList.get(urlList
							.size() - backStepIndex)));
					backStepIndex++;
				}
			} else {
				// With no WebView history left, the back button closes the screen.
				finish();
			}
			break;
		case R.id.tv_close:
			finish();
			break;
		default:
			break;
		}

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware back key goes back in WebView history and consumes the event. Otherwise it
		// finishes the activity and returns false. It does not update the title or backStepIndex.
		if (detailWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			// 如果WebView可以返回网址的历史，则返回历史，否则直接退出
			detailWebView.goBack();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return handled;
	}
	
	/**
	 * 获取电商的时间戳
	 */
	public void getDianShangTime() {
		HttpTask httpTask;
		// The response is delivered to the `time` listener below.
		httpTask = new HttpTask(this, time);
		// 将后台的接口整理好
		httpTask.execute(new HttpParam(
				"http://user.breezo.example/mobile/app_user_apiv2.1.php?act=app_act_login_return_time", false));
	}
	private HttpListener time = new HttpListener() {

		@Override
		public void onLoadFinish(HttpTask task, HttpResult result) {
			try {
				
				// Expects JSON with a "time" field. A parse error or a missing key falls into the
				// catch and shows the failure layout.
				JSONObject job = new JSONObject(result.getData());
				
				Time = job.getString("time");
				Token = SPData.getToken(WebPurchaseActivity.this);
				String Hikair = "YOUR_SIGN_SALT";
				// The sign is the MD5 of token, time and salt concatenated in that order.
				Sign = MD5Util.encode(Token+ Time+ Hikair);
			System.out.println(Time);
			Url = "http://user.breezo.example/mobile/app_user_apiv2.1.php?act=app_act_login&AppType=Android&Token="
					+ Token + "&Time=" + Time + "&Sign=" + Sign + "&url="+postUrl;
				String str_temp = "要传给主线程的消息";
				Message message = Message.obtain();
				message.obj = str_temp;
				// Handled on the main thread by handler, which loads Url or the fixed page.
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rl_shibai.setVisibility(View.VISIBLE);
						detailWebView.setVisibility(View.GONE);
					}
				});
			}
		}

		// Failure, no data, no network and token expiry do nothing, leaving the WebView empty
		// without the failure layout.
		@Override
		public void onLoadFailed(HttpTask task, HttpResult result) {
			
		}

		@Override
		public void noData(HttpTask task, HttpResult result) {
			
		}

		@Override
		public void noNet(HttpTask task) {
			
		}

		@Override
		public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
			
			
		}

	};

}
