package com.alibaba.alink.example;

import android.app.Activity;
import android.util.Log;

import com.alibaba.alink.auth.LoginDialog;
import com.alibaba.alink.auth.Token;
import com.alibaba.alink.auth.TokenStore;
import com.alibaba.alink.model.DataHolder;
import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sdk.AlinkServer;
import com.alibaba.alink.sdk.ICallback;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * alink example: what an app that uses the library writes. It configures the library, registers a callback for
 * pushed device status changes, signs the Taobao user in (the token exchange stores the token and sends the signed
 * loginUser request), reads the stored token back to send the signed request again, and hands pushed messages to
 * the library. Run it with: mvn -B test -Dtest=AlinkExampleRun (Robolectric hosts it against the stand-in server).
 */
public class AlinkExample implements ICallback {
    private static final String TAG = "alinkexample";

    /** Every answer and push the callbacks received, in order. */
    public final List<Map> answers = Collections.synchronizedList(new ArrayList<Map>());
    private final Activity activity;

    public AlinkExample(Activity activity) {
        this.activity = activity;
    }

    /** Configures the library (the stand-in server's app) and opens the Taobao login. */
    public void start() {
        AlinkConfig.appKey = "21600001";
        AlinkConfig.appSecret = "b7e1c2d94a3f4e0a9c8d1e2f3a4b5c6d";
        AlinkConfig.hostType = "android";
        AlinkConfig.version = "1.0";
        AlinkConfig.callbacks.put("-1000", this);
        new LoginDialog().show(activity, this, false);
    }

    /** Reads the stored token back and sends the signed loginUser request with it, as after a restart. */
    public void loginWithStoredToken() {
        Token token = TokenStore.getInstance().getCurrent();
        Log.i(TAG, "stored token of " + token.getAccount() + ": " + token.getAccessToken());
        AlinkConfig.account = token.getAccount();
        AlinkConfig.token = token.getAccessToken();
        new LoginDialog(activity).login(this);
    }

    /** The app's push channel hands each pushed message here; null when its signature doesn't match. */
    public Map onPush(String message) {
        return new AlinkServer().handlePushMessage(JSON.parseObject(message, DataHolder.class));
    }

    public void success(Map result) {
        Log.i(TAG, "answer: " + result);
        answers.add(result);
    }

    public void fail(Map error) {
        Log.e(TAG, "failed: " + error);
        answers.add(error);
    }
}
