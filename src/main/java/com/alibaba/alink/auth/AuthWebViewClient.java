package com.alibaba.alink.auth;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sdk.ICallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

class AuthWebViewClient extends WebViewClient {
    final LoginDialog owner;
    boolean finished = false;
    String accessToken;
    ICallback callback;

    AuthWebViewClient(LoginDialog loginDialog) {
        owner = loginDialog;
        callback = owner.callback;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
        if (paramString.contains("access_token=") && !finished) {
            // The token is returned in the URL fragment; turn it into query parameters
            Uri localUri = Uri.parse(paramString.replace('#', '&'));
            accessToken = localUri.getQueryParameter("access_token");
            String str = localUri.getQueryParameter("taobao_user_id");
            try {
                AlinkConfig.account = URLDecoder.decode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            finished = true;
            owner.dialog.dismiss();
            owner.requestToken(accessToken);
        } else if (paramString.equals("https://oauth.taobao.com/authorize.do")) {
            Map map = new HashMap();
            map.put("code", "6010");
            map.put("msg", "get TOP's access token error");
            callback.fail(map);
            owner.dialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView paramWebView, String paramString,
                              Bitmap paramBitmap) {
        super.onPageStarted(paramWebView, paramString, paramBitmap);
    }
}
