/*
 * Shows a fixed shop web page in a WebView under a titled header, and the back icon finishes the
 * activity. onCreate turns on JavaScript, allows zoom without the built-in controls, uses a wide
 * viewport with a fixed initial scale, and installs a client that shows a progress dialog when a
 * page starts. The client and onDestroy share the dialog field, and once it is nulled no later
 * page load shows it. The activity reports pause and resume to the analytics library.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class ShopActivity extends Activity implements View.OnClickListener{
	private TextView tv_activity_title;
	private ImageView iv_back;
	private WebView detailWebView;
	private CustomProgressDialog loadDataProgDialog = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(R.string.dalvetia_shop);
		
		// The dialog is built before the client is attached, so the first onPageStarted finds it
		// non-null and shows it.
		loadDataProgDialog = new CustomProgressDialog(this);
		detailWebView = (WebView) findViewById(R.id.detailWebView);
		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(true);
		detailWebView.setInitialScale(39);
		detailWebView.getSettings().setUseWideViewPort(true);
		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (loadDataProgDialog != null)
					loadDataProgDialog.show();
				super.onPageStarted(view, url, favicon);
			}

			// 首次加载完成后释放进度框，之后的页面跳转不再显示
			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadDataProgDialog != null) {
					loadDataProgDialog.dismiss();
					loadDataProgDialog = null;
				}
				super.onPageFinished(view, url);
			}

		});
		detailWebView.loadUrl("http://shop.vendor.example");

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
	protected void onDestroy() {
		// This covers leaving before any page has finished, when the dialog may still be on
		// screen. Nulling it also stops a late onPageFinished from dismissing it twice.
		if (loadDataProgDialog != null) {
			loadDataProgDialog.dismiss();
			loadDataProgDialog = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so every other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		
		}
	}
	
	
}
