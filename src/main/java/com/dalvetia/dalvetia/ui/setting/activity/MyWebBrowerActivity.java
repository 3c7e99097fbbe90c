/*
 * Opens a URL passed in the intent in a WebView, with the passed title shown above it and a back
 * icon that closes the screen. JavaScript and file access are on, while pages loaded from file
 * URLs may not read other files or other origins. A progress dialog shows from the first page
 * start until the first page finish, and onDestroy dismisses it if it is still present.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.control.CustomProgressDialog;

public class MyWebBrowerActivity extends Activity implements View.OnClickListener {

	private WebView detailWebView;
	private CustomProgressDialog loadDataProgDialog = null;
	/**	 头部组件	 **/
	private ImageView iv_back;
	private TextView tv_activity_title;
	
	/**
	 * These defaults are used only if the activity has no intent.
	 */
	private String activity_title = "";//标题
	private String web_url = "http://www.acmeair.example";//链接地址
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		
		Intent fromIntent = getIntent();
		// Extras replace both defaults whenever an intent exists, and a missing extra yields null,
		// so both "activity_title" and "web_url" are expected.
		if(fromIntent!=null){
			activity_title = fromIntent.getStringExtra("activity_title");
			web_url = fromIntent.getStringExtra("web_url");
		}
		
		/** 头部组件 **/
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(activity_title);

		loadDataProgDialog = new CustomProgressDialog(this);
		detailWebView = (WebView) findViewById(R.id.detailWebView);

		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setAllowFileAccess(true);
		// File pages may load, but their scripts cannot read other file URLs or content from any
		// other origin.
		detailWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		detailWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(true);
		detailWebView.setInitialScale(39);
		detailWebView.getSettings().setUseWideViewPort(true);
		//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		detailWebView.setScrollBarStyle(0);
		
		detailWebView.setWebViewClient(new WebViewClient() {

			@Override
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
					// Dropping the dialog here means redirects and followed links load without
					// showing it again.
					loadDataProgDialog = null;
				}
				super.onPageFinished(view, url);
			}
		});
		detailWebView.loadUrl(web_url);
	}
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}
	protected void onDestroy() {
		if (loadDataProgDialog != null) {
            // Dismisses a dialog still shown when the screen closes before the first page
            // finished.
            loadDataProgDialog.dismiss();
            loadDataProgDialog = null;
        }
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
			
		default:
			break;
		}		
	}
}
