/*
 * Drives the login flow. show opens a dialog whose WebView loads the OAuth authorize page, and
 * AuthWebViewClient captures the returned token and calls requestToken. requestToken signs a REST
 * request and runs it in a TokenRequestTask. That task either reports account and token straight
 * to the callback or stores them and calls login, which submits a loginUser request on the shared
 * executor. The callback, dialog and directCallback fields are read by those two classes.
 */
package com.alibaba.alink.auth;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.alink.sdk.AlinkAccess;
import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sdk.AlinkServer;
import com.alibaba.alink.sdk.ICallback;
import com.alibaba.alink.request.RequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class LoginDialog {

    /**
     * When true, the token task reports success itself instead of saving the token and running
     * login.
     */
    boolean directCallback;
    Dialog dialog;
    private Context context;
    ICallback callback;

    public LoginDialog() {
        dialog = null;
        context = null;
        callback = null;
    }

    public LoginDialog(Context context) {
        this.context = context;
        // TokenStore reads preferences through this context, so it must be set before any save or
        // read.
        TokenStore.getInstance().context = AlinkServer.appContext = context.getApplicationContext();
        dialog = null;
        callback = null;
    }

    void requestToken(String session) {
        String query = buildSignedQuery(session);
        String tokenRequestUrl = new StringBuilder("https://gw.api.taobao.com/router/rest").append("?").append(query).toString();
        new TokenRequestTask(this).execute(new String[] {tokenRequestUrl});
    }

    // Builds the signed, URL-encoded query string for the TOP REST call
    private String buildSignedQuery(String session) {
        // TreeMap keeps keys sorted, so both the signature and the query list parameters in
        // ascending key order.
        TreeMap params = new TreeMap();
        params.put("format", "json");
        params.put("method", "aliyun.alink.usernicksecure.create");
        params.put("sign_method", "md5");
        params.put("app_key", AlinkConfig.appKey);
        params.put("v", "2.0");
        params.put("session", session);
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The timestamp is formatted in GMT+8 whatever the device time zone is.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        params.put("timestamp", timestampFormat.format(new Date()));
        params.put("fields", "md5Str");
        String sign = SignUtil.sign(params, AlinkConfig.appSecret);
        // sign is added only after signing, so it is not covered by its own signature.
        params.put("sign", sign);
        StringBuilder query = new StringBuilder();
        String encodedValue;
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String value = (String) entry.getValue();
            try {
                // Only values are encoded; the space in the timestamp becomes + and its colons
                // become %3A.
                encodedValue = URLEncoder.encode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                encodedValue = null;
            }

            query.append("&").append((String) entry.getKey()).append("=").append(encodedValue);
        }

        // Each pair was prefixed with &, so the first character is dropped: {a=1, b=2} yields
        // &a=1&b=2 and then a=1&b=2.
        return query.toString().substring(1);
    }

    public void show(Context caller, ICallback loginCallback, boolean direct)
    {
        context = caller;
        TokenStore.getInstance().context = AlinkServer.appContext = context.getApplicationContext();
        callback = loginCallback;
        directCallback = direct;
        // response_type=token asks for the token in the redirect URL itself, which
        // AuthWebViewClient parses.
        String authorizeUrl = "https://oauth.taobao.com/authorize?client_id=" + AlinkConfig.appKey + "&response_type=token&view=wap";

        dialog = new Dialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WebView webView = new WebView(context);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
        webView.getSettings().setJavaScriptEnabled(true);
        // Removes all cookies first, so no earlier session cookie is sent to the authorize page.
        CookieManager.getInstance().removeAllCookie();
        webView.loadUrl(authorizeUrl);
        webView.setWebViewClient(new AuthWebViewClient(this));
        dialog.setTitle("Taobao\u8d26\u53f7\u767b\u5f55");
        dialog.show();
        dialog.setCancelable(true);
    }


    public void login(ICallback loginCallback)
    {
        // A null argument keeps the callback set by show, which is how the token task calls this
        // method.
        if (loginCallback != null)
            callback = loginCallback;
        Log.e("alinkdev", "loginALink");

        HashMap settings = new HashMap();

        AlinkServer alinkServer = new AlinkServer();

        String requestJson = alinkServer.buildRequestJson(settings, "loginUser", "", "40");

        RequestTask loginTask = new RequestTask(callback, requestJson, "loginUser");
        AlinkAccess.getExecutor().submit(loginTask);
    }
}
