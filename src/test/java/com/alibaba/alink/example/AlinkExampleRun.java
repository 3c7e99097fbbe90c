/*
 * Runs AlinkExample end to end under Robolectric against StandInServer and prints its log. It
 * signs in through the page, logs in again with the stored token, then feeds in one signed
 * device-status push. Each step waits for the example's answers list to grow before the next
 * begins, so the second login uses the token stored by the first.
 */
package com.alibaba.alink.example;

import static com.dalvetia.dalvetia.testing.Steps.waitFor;

import android.app.Activity;

import com.alibaba.alink.AlinkTest;
import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sign.MD5Signer;
import com.alibaba.alink.sign.SignerHolder;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

/**
 * Runs the alink example (not a test: mvn -B test -Dtest=AlinkExampleRun). Robolectric hosts it; this run plays the
 * login page's part and the push channel's, and prints what the example logs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlinkExampleRun {

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout so the example's log is printed.
        ShadowLog.stream = System.out;
        StandInServer.ensureRunning();
        AlinkExample example = new AlinkExample(Robolectric.buildActivity(Activity.class).setup().get());
        example.start();
        AlinkTest.signInOnPage();
        // Waits for one answer after the page sign-in and for two after the token login, one per
        // step.
        waitFor(() -> example.answers.size() >= 1);
        example.loginWithStoredToken();
        waitFor(() -> example.answers.size() >= 2);

        JSONObject options = new JSONObject();
        options.put("account", AlinkConfig.account);
        JSONObject values = new JSONObject();
        values.put("time", "1700000000");
        // Signed with MD5Signer over options and the fixed time using the configured app secret,
        // like a push from the gateway.
        values.put("sign", new SignerHolder(new MD5Signer()).sign(options, "1700000000", AlinkConfig.appSecret));
        JSONObject push = new JSONObject();
        push.put("key", "deviceStatusChange");
        push.put("options", options);
        push.put("values", values);
        push.put("settings", JSONObject.parseObject("{\"uuid\":\"d-1\",\"onlineState\":\"on\"}"));
        // Delivered as a raw JSON string, the form onPush takes.
        example.onPush(push.toJSONString());
        System.out.println("alink example: " + example.answers);
    }
}
