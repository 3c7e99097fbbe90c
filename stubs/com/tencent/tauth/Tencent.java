/*
 * Stand-in for the QQ SDK (com.tencent.tauth). It plays the QQ app's part: a login is answered with a JSON of the
 * QQ account's openid (the same account every time for one app id) and a fresh access token; a share of a local
 * image is answered with success, or with an error when the image file is missing. Answers come on the main looper.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private final String appId;
    private final Handler main = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", UUID.nameUUIDFromBytes(("qq:" + appId).getBytes(StandardCharsets.UTF_8))
                    .toString().replace("-", "").toUpperCase());
            answer.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            answer.put("expires_in", 7776000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> listener.onComplete(answer));
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final String image = params.getString("imageLocalUrl");
        if (image == null || !new File(image).isFile()) {
            main.post(() -> listener.onError(new UiError(-6, "图片不存在", image)));
            return;
        }
        main.post(() -> {
            try {
                listener.onComplete(new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** QQ's answers reach the listener directly, so nothing waits here for an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
