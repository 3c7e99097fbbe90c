/*
 * Stand-in for the Tencent Weibo SDK's web sign-in (com.tencent.weibo.sdk.android.component.Authorize). It plays the
 * sign-in page after the user agrees: it stores a fresh token for the app user named by the extra "userName"
 * (ACCESS_TOKEN_, EXPIRES_IN_, REFRESH_TOKEN_, AUTHORIZETIME_ + user; OPEN_ID and CLIENT_ID) through api.util.Util,
 * broadcasts ACTION_NAME, and closes.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Authorize extends Activity {
    public static String ACTION_NAME = "com.tencent.weibo.sdk.android.component.Authorize";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String user = getIntent().getStringExtra("userName");
        String appKey = Util.getConfig().getProperty("APP_KEY");
        Util.saveSharePersistent(this, "ACCESS_TOKEN_" + user, UUID.randomUUID().toString().replace("-", ""));
        Util.saveSharePersistent(this, "EXPIRES_IN_" + user, "604800");
        Util.saveSharePersistent(this, "REFRESH_TOKEN_" + user, "");
        Util.saveSharePersistent(this, "AUTHORIZETIME_" + user, String.valueOf(System.currentTimeMillis() / 1000L));
        Util.saveSharePersistent(this, "OPEN_ID", UUID.nameUUIDFromBytes(("tencentweibo:" + appKey)
                .getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
        Util.saveSharePersistent(this, "CLIENT_ID", appKey);
        sendBroadcast(new Intent(ACTION_NAME));
        finish();
    }
}
