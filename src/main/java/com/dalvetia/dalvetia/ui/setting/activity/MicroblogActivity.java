/*
 * Shows a fixed microblog page in a WebView under a title bar whose back icon closes the screen. A
 * progress dialog appears when a page starts loading and is dismissed and dropped on the first
 * page finish; onDestroy dismisses it if loading never finished. Analytics are told of each pause
 * and resume.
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

public class MicroblogActivity extends Activity implements View.OnClickListener {

	private WebView detailWebView;
	private CustomProgressDialog loadDataProgDialog = null;
	/**	 头部组件	 **/
	private ImageView iv_back;
	private TextView tv_activity_title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		
		/** 头部组件 **/
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_activity_title.setText(R.string.our_microblog);

		loadDataProgDialog = new CustomProgressDialog(this);
		detailWebView = (WebView) findViewById(R.id.detailWebView);

		detailWebView.getSettings().setJavaScriptEnabled(true);
		detailWebView.getSettings().setBuiltInZoomControls(false);
		detailWebView.getSettings().setSupportZoom(true);
		// The page starts zoomed out to 39 percent; with the wide viewport it keeps its own
		// declared width, and pinch zoom works while the built-in zoom buttons stay off.
		detailWebView.setInitialScale(39);
		detailWebView.getSettings().setUseWideViewPort(true);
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
					// Nulling the dialog after the first finish means later loads in this view,
					// such as followed links, show no dialog.
					loadDataProgDialog = null;
				}
				super.onPageFinished(view, url);
			}
		});
		detailWebView.loadUrl("http://weibo.com/acmeair");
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
		// Covers leaving before any page finished, so the dialog does not outlive the activity.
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
			finish();
			break;
			
		default:
			break;
		}		
	}
}
