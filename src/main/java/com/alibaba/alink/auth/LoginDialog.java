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
        TokenStore.getInstance().context = AlinkServer.appContext = context.getApplicationContext();
        dialog = null;
        callback = null;
    }

    void requestToken(String session) {
        String query = buildSignedQuery(session);
        String tokenRequestUrl = new StringBuilder(String.valueOf("https://gw.api.taobao.com/router/rest")).append("?").append(query).toString();
        new TokenRequestTask(this).execute(new String[] {tokenRequestUrl});
    }

    // Builds the signed, URL-encoded query string for the TOP REST call
    private String buildSignedQuery(String paramString) {
        TreeMap localTreeMap = new TreeMap();
        localTreeMap.put("format", "json");
        localTreeMap.put("method", "aliyun.alink.usernicksecure.create");
        localTreeMap.put("sign_method", "md5");
        localTreeMap.put("app_key", AlinkConfig.appKey);
        localTreeMap.put("v", "2.0");
        localTreeMap.put("session", paramString);
        SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timestampFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        localTreeMap.put("timestamp", timestampFormat.format(new Date()));
        localTreeMap.put("fields", "md5Str");
        String str2 = SignUtil.sign(localTreeMap, AlinkConfig.appSecret);
        localTreeMap.put("sign", str2);
        StringBuilder localStringBuilder = new StringBuilder();
        String str5;
        for (Iterator localIterator = localTreeMap.entrySet().iterator(); localIterator.hasNext(); ) {
            Map.Entry localEntry = (Map.Entry) localIterator.next();
            String str3 = (String) localEntry.getValue();
            try {
                String str4 = URLEncoder.encode(str3, "utf-8");
                str5 = str4;
            } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
                localUnsupportedEncodingException.printStackTrace();
                str5 = null;
            }

            localStringBuilder.append("&").append((String) localEntry.getKey()).append("=").append(str5);
        }

        return localStringBuilder.toString().substring(1);
    }

    public void show(Context paramContext, ICallback paramICallback, boolean paramBoolean)
    {
        context = paramContext;
        TokenStore.getInstance().context = AlinkServer.appContext = context.getApplicationContext();
        callback = paramICallback;
        directCallback = paramBoolean;
        String str = "https://oauth.taobao.com/authorize?client_id=" + AlinkConfig.appKey + "&response_type=token&view=wap";

        dialog = new Dialog(context);
        LinearLayout localLinearLayout = new LinearLayout(context);
        localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        WebView localWebView = new WebView(context);
        localLinearLayout.addView(localWebView, new LinearLayout.LayoutParams(-2, -2));
        dialog.setContentView(localLinearLayout);
        localWebView.getSettings().setJavaScriptEnabled(true);
        CookieManager.getInstance().removeAllCookie();
        localWebView.loadUrl(str);
        localWebView.setWebViewClient(new AuthWebViewClient(this));
        dialog.setTitle("Taobao\u8d26\u53f7\u767b\u5f55");
        dialog.show();
        dialog.setCancelable(true);
    }


    public void login(ICallback paramICallback)
    {
        if (paramICallback != null)
            callback = paramICallback;
        Log.e("alinkdev", "loginALink");

        HashMap localHashMap = new HashMap();

        AlinkServer alinkServer = new AlinkServer();

        String str = alinkServer.buildRequestJson(localHashMap, "loginUser", "", "40");

        RequestTask loginTask = new RequestTask(callback, str, "loginUser");
        AlinkAccess.getExecutor().submit(loginTask);
    }
}
