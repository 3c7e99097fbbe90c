/*
 * Exchanges the login token for a secure token on a background thread. It fetches the signed URL,
 * reads the secure field from the create-response object and stores it in shared config. It then
 * either passes account and token to the callback or saves them and starts login. Failures go to
 * the callback with code 5001 for unparsable JSON, or 6011 for a null response or one without the
 * expected object.
 */
package com.alibaba.alink.auth;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.alibaba.alink.sdk.AlinkConfig;

class TokenRequestTask extends AsyncTask {
    final LoginDialog owner;

    TokenRequestTask(LoginDialog loginDialog) {
        owner = loginDialog;
    }

    /**
     * Always returns null; every result is delivered through the owner's callback, which therefore
     * runs on the background thread.
     */
    protected String parseResponse(String[] urls) {
        String response = new HttpFetcher().fetch(urls[0]);
        if ((response != null) && (response.contains("aliyun_alink_usernicksecure_create_response"))) {
            String secure;
            try {
                JSONObject json = new JSONObject(response).getJSONObject("aliyun_alink_usernicksecure_create_response");
                secure = json.getString("secure");

            } catch (JSONException e) {
                e.printStackTrace();
                Map error = new HashMap();
                error.put("code", "5001");
                error.put("msg", "SDK system error : " + response);
                owner.callback.fail(error);
                return null;
            }

            AlinkConfig.secureToken = secure;
            AlinkConfig.token = secure;
            if (owner.directCallback) {
                Map result = new HashMap();
                result.put("account", AlinkConfig.account);
                result.put("token", AlinkConfig.secureToken);
                owner.callback.success(result);
            }else {
                Token tk = new Token();
                tk.setAccount(AlinkConfig.account);
                tk.setAccessToken(AlinkConfig.secureToken);
                TokenStore.getInstance().save(tk);
                owner.login(null);
            }
        } else {
            Map map = new HashMap();
            map.put("code", "6011");
            map.put("msg", "get Alink's access token error : " + response);
            owner.callback.fail(map);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because requestToken passes a String[] to execute.
        return parseResponse((String[]) params);
    }
}
