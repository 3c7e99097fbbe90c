/*
 * Runs the Weibo OAuth token login inside a WebView and passes the outcome to a shared listener.
 * onCreate takes the listener from SinaWeiboAuth.listener and sets up the WebView with
 * WeiboWebViewClient. It then loads the authorize URL, and the view stays invisible until a page
 * finishes. A URL that starts with RedirectUrl is never shown: handleRedirectUrl parses it into a
 * Bundle, reports success, cancellation or error to the listener, and the activity finishes. Other
 * links open in an external viewer, and a load error or a back tap also closes the screen.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.avos.avoscloud.AVAnalytics;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.control.CustomProgressDialog;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

public class SinaAuthActivity extends Activity implements View.OnClickListener {


    WeiboAuth.AuthInfo  authInfo;

    /**
     * Prefix that marks the OAuth redirect. It must match the redirect_uri placed in mUrl, because
     * both client callbacks detect completion with startsWith on it.
     */
    String RedirectUrl = "http://www.sina.com";

    ImageView iv_back;


    private WebView mWebView;


    private CustomProgressDialog loadDataProgDialog = null;
    /**
     * Built during field initialisation, which runs in declaration order. RedirectUrl must stay
     * declared above this field, or "null" would be concatenated into redirect_uri.
     * response_type=token asks for the result directly in the redirect URL.
     */
    private String mUrl="https://open.weibo.cn/oauth2/authorize?client_id=YOUR_WEIBO_APP_KEY"+
            "&packagename=com.dalvetia.dalvetia&key_hash=YOUR_WEIBO_KEY_HASH"+
            "&redirect_uri="+RedirectUrl+"&response_type=token&display=mobile&forcelogin=true";



    private WeiboAuthListener mListener;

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
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_au);

        // Read only once, so replacing SinaWeiboAuth.listener after onCreate does not affect this
        // activity.
        mListener=SinaWeiboAuth.listener;

        loadDataProgDialog = new CustomProgressDialog(this);

        mWebView = (WebView) findViewById(R.id.sinaWebView);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setBackgroundColor(Color.WHITE);
        // With alpha 0 the white background just set becomes fully transparent.
        mWebView.getBackground().setAlpha(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WeiboWebViewClient());
        // LOAD_NO_CACHE makes every visit fetch the authorize page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.loadUrl(mUrl);

        // Stays hidden until onPageFinished makes it visible, so only the progress dialog shows
        // while the page loads.
        mWebView.setVisibility(View.INVISIBLE);

        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setLoadWithOverviewMode(false);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

    }



    /**
     * 微博 Web 授权类，提供登陆等功能。
     */

    private class WeiboWebViewClient extends WebViewClient {

        /**
         * Returns true in both branches, so the WebView never loads the URL itself. A redirect is
         * parsed and the screen closes, and any other URL goes to whichever app handles
         * ACTION_VIEW.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith(RedirectUrl)) {
                handleRedirectUrl(view, url);
                finish();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);

            // Any reported load error ends the flow without calling the listener.
            finish();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Handles the redirect the same way as shouldOverrideUrlLoading, and does it before
            // the progress dialog would be shown.
            if (url.startsWith(RedirectUrl)) {
                handleRedirectUrl(view, url);
                //从而阻止加载redirect_uri对应的内容
                view.stopLoading();
                finish();
            } else {

                super.onPageStarted(view, url, favicon);

                loadDataProgDialog.show();

            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Runs for every finished page, so it dismisses the dialog shown in onPageStarted and
            // reveals the WebView.
            mWebView.requestFocus();

            super.onPageFinished(view, url);
            loadDataProgDialog.dismiss();

            mWebView.setVisibility(View.VISIBLE);
        }

        @Override

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel(); // 证书无效时停止加载

        }

    }


    /**
     * 处理 Web 地址授权信息
     *
     * @param view 当前的 WebView
     * @param url  服务器重定向的 Url 地址
     */
    private void handleRedirectUrl(WebView view, String url) {
        // Utility.parseUrl turns the redirect URL's parameters into a Bundle. Only error and
        // error_code are inspected here; onComplete receives the whole Bundle.
        Bundle values = Utility.parseUrl(url);

        String error = values.getString("error");
        String error_code = values.getString("error_code");

        // Checks run in order. No error keys and a listener present calls onComplete. An error of
        // "access_denied" calls onCancel. Any other error produces a message such as "error: x,
        // error_code: null". If both keys are absent but the listener is null, no branch acts.
        if (error == null && error_code == null && mListener != null) {
            // 将采用 Web 方式获取的登陆结果返回给监听者
            mListener.onComplete(values);
        } else if ("access_denied".equals(error)) {
            // 用户取消授权
            mListener.onCancel();
        } else if (mListener != null) {
            mListener.onWeiboException(new WeiboException("error: " + error + ", error_code: " + error_code));
        }
    }



    @Override
    public void onClick(View v) {
        // Closes without notifying the listener.
        this.finish();

    }
}
