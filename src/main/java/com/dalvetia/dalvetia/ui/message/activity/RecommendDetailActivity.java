/*
 * Shows a web page whose address arrives in the intent extra "urll", under a fixed title string.
 * JavaScript and zoom are enabled and a wide viewport is used. A WebViewClient shows a
 * CustomProgressDialog when a page starts loading and dismisses it when the page finishes.
 * Clicking the back image finishes the activity.
 */
package com.dalvetia.dalvetia.ui.message.activity;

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

/**
 * 精品详情页
 */
public class RecommendDetailActivity extends Activity implements View.OnClickListener{
	private WebView detailWebView;
	 ImageView iv_back;
	 TextView tv_activity_title;
	String url;
	private CustomProgressDialog loadDataProgDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		// Created before the WebViewClient is installed, because both of the client's callbacks
		// use it.
		loadDataProgDialog = new CustomProgressDialog(this);
		Intent intent = getIntent();
		Bundle modifyData = intent.getExtras();
		// The key "urll" must match the one RecommendsActivity puts into the intent.
		url = modifyData.getString("urll");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(R.string.testString30);
		detailWebView = (WebView) findViewById(R.id.detailWebView);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setSupportZoom(true);// 可以缩放
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.setInitialScale(39);
		detailWebView.getSettings().setUseWideViewPort(true);
		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadDataProgDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadDataProgDialog.dismiss();
				super.onPageFinished(view, url);
			}

		});
		// Loading starts only after the client is set, so the first onPageStarted already shows
		// the dialog.
		detailWebView.loadUrl(url);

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
