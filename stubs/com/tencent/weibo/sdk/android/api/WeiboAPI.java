/*
 * Stand-in for the Tencent Weibo SDK (com.tencent.weibo.sdk.android): Tencent weibo's API. addPic posts a text with a
 * picture to https://open.t.qq.com/api/t/add_pic (the stand-in server answers that host, stubs/server/SocialRoutes)
 * with the account's token and the OPEN_ID and CLIENT_ID stored at sign-in. A sign-in of the app user (userName) that
 * has run out is answered as expired without a call. The callback gets a ModelResult on the caller's looper.
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class WeiboAPI {
    private static final String ADD_PIC_URL = "https://open.t.qq.com/api/t/add_pic";
    private final AccountModel account;

    public WeiboAPI(AccountModel account) {
        this.account = account;
    }

    public void addPic(Context context, String content, String format, double longitude, double latitude,
                       Bitmap pic, int syncflag, int compatibleflag, final HttpCallback callback,
                       Class<?> targetClass, int resultType, String userName) {
        long authorized = parse(Util.getSharePersistent(context, "AUTHORIZETIME_" + userName));
        long lifetime = parse(Util.getSharePersistent(context, "EXPIRES_IN_" + userName));
        if (authorized > 0 && lifetime > 0 && authorized + lifetime < System.currentTimeMillis() / 1000L) {
            callback.onResult(new ModelResult(false, true, "{\"ret\":3,\"msg\":\"access_token expired\"}"));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("access_token", account.getAccessToken());
        params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
        params.put("openid", Util.getSharePersistent(context, "OPEN_ID"));
        params.put("format", format);
        params.put("content", content);
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("syncflag", String.valueOf(syncflag));
        params.put("compatibleflag", String.valueOf(compatibleflag));
        if (pic != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            pic.compress(Bitmap.CompressFormat.PNG, 100, png);
            params.put("pic", new ByteArrayInputStream(png.toByteArray()), "pic.png", "image/png");
        }
        new AsyncHttpClient().post(ADD_PIC_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                callback.onResult(result(body));
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                callback.onResult(result(body));
            }
        });
    }

    /** Tencent weibo answers {"ret": 0 on success, 3 when the authorization is refused, ...}. */
    private static ModelResult result(byte[] body) {
        if (body == null) return null;
        String answer = new String(body, StandardCharsets.UTF_8);
        try {
            int ret = new JSONObject(answer).optInt("ret", -1);
            return new ModelResult(ret == 0, ret == 3, answer);
        } catch (JSONException e) {
            return null;
        }
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
