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

    protected String parseResponse(String[] paramArrayOfString) {
        String str = new HttpFetcher().fetch(paramArrayOfString[0]);
        if ((str != null) && (str.contains("aliyun_alink_usernicksecure_create_response"))) {
            String str2;
            try {
                JSONObject localJSONObject = new JSONObject(str).getJSONObject("aliyun_alink_usernicksecure_create_response");
                str2 = localJSONObject.getString("secure");

            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
                Map localHashMap = new HashMap();
                localHashMap.put("code", "5001");
                localHashMap.put("msg", "SDK system error : " + str);
                owner.callback.fail(localHashMap);
                return null;
            }

            AlinkConfig.secureToken = str2;
            AlinkConfig.token = str2;
            if (owner.directCallback) {
                Map localHashMap = new HashMap();
                localHashMap.put("account", AlinkConfig.account);
                localHashMap.put("token", AlinkConfig.secureToken);
                owner.callback.success(localHashMap);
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
            map.put("msg", "get Alink's access token error : " + str);
            owner.callback.fail(map);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] paramArrayOfObject) {
        return parseResponse((String[]) paramArrayOfObject);
    }
}
