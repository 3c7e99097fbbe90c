/*
 * Shows a fixed website in a WebView under a title bar. onCreate sets the title, enables
 * JavaScript and wide-viewport zoom settings, then loads the page. A progress dialog appears when
 * a page starts and is dismissed and dropped at the first finish. The back button closes the
 * screen.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.CustomProgressDialog;

/**
 * 我们的官网
 */
public class WebsiteActivity extends Activity implements View.OnClickListener{

	/**
	 * Set to null after the first page finish, so later navigations show no dialog; onDestroy
	 * dismisses it if loading never finished.
	 */
	private CustomProgressDialog loadDataProgDialog = null;
	// 显示网页的控件
	private WebView detailWebView;
	// 回退按钮
	private ImageView iv_back;
	// 标题栏标题
	private TextView tv_activity_title;

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
	
		
		/** 初始化头部数据 **/
		// 初始化头部返回按钮
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// 初始化头部标题
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		// 标题赋值“我们的官网”
		tv_activity_title.setText(R.string.our_website);
		
		// 等待加载框
		loadDataProgDialog = new CustomProgressDialog(this);
		// 页面的加载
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

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					loadDataProgDialog = null;
				}
				super.onPageFinished(view, url);
			}
		});

		detailWebView.loadUrl("http://www.breezo.example");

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
		if (loadDataProgDialog != null) {
			loadDataProgDialog.dismiss();
			loadDataProgDialog = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回按钮的监听事件
		case R.id.iv_back:
			// Closes the screen directly without stepping back through WebView history.
			finish();
			break;

		default:
			break;
		}
		
	}


	}
