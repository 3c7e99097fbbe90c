/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): Weibo's statuses API. upload posts a status with a picture
 * to https://api.weibo.com/2/statuses/upload.json (the stand-in server answers that host, stubs/server/SocialRoutes);
 * the listener gets the posted status's JSON, or a WeiboException with Weibo's error JSON, on the caller's looper.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.apache.http.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class StatusesAPI {
    private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";
    private final Oauth2AccessToken accessToken;

    public StatusesAPI(Oauth2AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public void upload(String content, Bitmap bitmap, String lat, String lon, final RequestListener listener) {
        RequestParams params = new RequestParams();
        params.put("access_token", accessToken == null ? "" : accessToken.getToken());
        params.put("status", content);
        if (lat != null) params.put("lat", lat);
        if (lon != null) params.put("long", lon);
        if (bitmap != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            params.put("pic", new ByteArrayInputStream(png.toByteArray()), "pic.png", "image/png");
        }
        new AsyncHttpClient().post(UPLOAD_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                listener.onComplete(body == null ? "" : new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                listener.onWeiboException(new WeiboException(
                        body == null ? String.valueOf(error) : new String(body, StandardCharsets.UTF_8)));
            }
        });
    }
}
