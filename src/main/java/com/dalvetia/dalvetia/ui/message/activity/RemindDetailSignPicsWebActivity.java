/*
 * Loads a URL from the intent extras into a WebView under a title from the extras, with a progress
 * dialog shown while the page loads. The first finished page dismisses the dialog and clears the
 * field, so later navigations inside the view load without it. onDestroy dismisses it if no page
 * ever finished.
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

public class RemindDetailSignPicsWebActivity extends Activity implements View.OnClickListener{
	private ImageView iv_back;
	private TextView tv_activity_title;
	
	private WebView detailWebView;
	private CustomProgressDialog loadDataProgDialog = null;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_page);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Both extras are required; a missing bundle throws here.
		String url = bundle.getString("url");
		String title = bundle.getString("title");
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(title);
		loadDataProgDialog = new CustomProgressDialog(RemindDetailSignPicsWebActivity.this);
		detailWebView = (WebView) findViewById(R.id.detailWebView);
		// JavaScript is enabled for every page this view loads, including links followed from the
		// first one.
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setBuiltInZoomControls(true);
		detailWebView.getSettings().setDisplayZoomControls(false);
		detailWebView.getSettings().setSupportZoom(true);
		// The argument is a percentage. With a wide viewport the page opens zoomed out, and pinch
		// zoom still works because built-in zoom is on while the on-screen controls are hidden.
		detailWebView.setInitialScale(39);	
		detailWebView.getSettings().setUseWideViewPort(true); 
		detailWebView.setWebViewClient(new WebViewClient() {         
	        @Override 
	        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {

				if (loadDataProgDialog != null) {
					loadDataProgDialog.show();
				}
	            super.onPageStarted(webView, s, bitmap);
	        }    
	 
	        @Override 
	        public void onPageFinished(WebView webView, String s) {
	        	
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					loadDataProgDialog = null;
				}
	            super.onPageFinished(webView, s);
	        } 

	    });   
		detailWebView.loadUrl(url);
		
		
		
		
	}
	

	/**
	 * Pause and resume are reported to AVAnalytics in pairs.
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
	protected void onDestroy() {
		
		// Dismissing before super keeps the dialog from staying attached to the window being
		// destroyed when loading never finished.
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
			this.finish();
			break;
		}
	}
}
