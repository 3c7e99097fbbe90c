/*
 * Watches the login WebView for a finished page whose URL carries an access token. It pulls the
 * token and user id out of that URL, stores the decoded account in shared config and hands the
 * token to the owning dialog to exchange. Landing exactly on the authorize.do URL instead reports
 * failure to the login callback. Both outcomes dismiss the dialog.
 */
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
    /**
     * Set once the token URL has been handled, so a later page finish with the same URL does not
     * request the token twice.
     */
    boolean finished = false;
    String accessToken;
    ICallback callback;

    AuthWebViewClient(LoginDialog loginDialog) {
        owner = loginDialog;
        // Copied at construction, so the owner's callback must already be set when this client is
        // created.
        callback = owner.callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (url.contains("access_token=") && !finished) {
            // The token is returned in the URL fragment; turn it into query parameters
            Uri uri = Uri.parse(url.replace('#', '&'));
            accessToken = uri.getQueryParameter("access_token");
            String userId = uri.getQueryParameter("taobao_user_id");
            try {
                AlinkConfig.account = URLDecoder.decode(userId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            finished = true;
            owner.dialog.dismiss();
            owner.requestToken(accessToken);
        } else if (url.equals("https://oauth.taobao.com/authorize.do")) {
            Map map = new HashMap();
            map.put("code", "6010");
            map.put("msg", "get TOP's access token error");
            callback.fail(map);
            owner.dialog.dismiss();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url,
                              Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
