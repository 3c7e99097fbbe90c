/*
 * Shows the user agreement web page in a WebView, with a back arrow and a fixed title. A progress
 * dialog appears when the page starts loading. It is dismissed and dropped when the page finishes,
 * and onDestroy dismisses it if loading never finished. Analytics pause and resume calls follow
 * the lifecycle.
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
import com.dalvetia.dalvetia.control.CustomTitleView;

/**
 * 用户协议的webview的Activity
 */

public class UserAgreementActivity extends Activity implements View.OnClickListener {
    /** 自定义的头部信息 */
    private CustomTitleView customTitleView;
    /** 加载数据时的提示 */
    private CustomProgressDialog loadDataProgDialog = null;
    /** Webview */
    private WebView detailWebView;
    private ImageView iv_back;
    private TextView tv_activity_title;

    /**
     * Silences the lint warning raised by enabling JavaScript below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_page);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
        tv_activity_title.setText(R.string.user_clause);
        // Created before the client is set and the URL is loaded, so it already exists when the
        // first onPageStarted fires.
        loadDataProgDialog = new CustomProgressDialog(this);
        detailWebView = (WebView) findViewById(R.id.detailWebView);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        // 设置缩放控件
        detailWebView.getSettings().setBuiltInZoomControls(false);
        // 设置支持缩放
        detailWebView.getSettings().setSupportZoom(true);
        // The argument is a percentage of the page's natural size, so the page opens scaled down
        // while zoom stays allowed.
        detailWebView.setInitialScale(39);
        detailWebView.getSettings().setUseWideViewPort(true);
        detailWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // After the first page finishes, the dialog reference is null. Later loads in the
                // same WebView, such as redirects or followed links, therefore show no dialog.
                if (null != loadDataProgDialog) loadDataProgDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (null != loadDataProgDialog) {
                    loadDataProgDialog.dismiss();
                    // Nulling the field makes the dialog one-shot and lets onDestroy skip a second
                    // dismiss.
                    loadDataProgDialog = null;
                }
                super.onPageFinished(view, url);
            }
        });
        detailWebView.loadUrl("http://www.vendor.example/phone/service.html");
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
        // Covers leaving the screen before the page finished. Without it, a still-showing dialog
        // would outlive its activity's window.
        if (null != loadDataProgDialog) {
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
