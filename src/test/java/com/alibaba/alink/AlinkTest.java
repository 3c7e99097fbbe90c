/*
 * Robolectric tests of the SDK's sign-in and messaging against StandInServer. They cover a
 * LoginDialog sign-in whose WebView page is played by signInOnPage, request JSON built by
 * AlinkServer, and pushed messages routed to the callbacks in AlinkConfig.callbacks by response
 * id. Callbacks record into results under "success" or "fail", and waitFor polls for answers that
 * arrive on other threads. push builds signed gateway messages, so signing with a different secret
 * tests refusal.
 */
package com.alibaba.alink;

import static com.dalvetia.dalvetia.testing.Steps.pageMovesOnTo;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.alink.auth.LoginDialog;
import com.alibaba.alink.auth.SignUtil;
import com.alibaba.alink.auth.Token;
import com.alibaba.alink.auth.TokenStore;
import com.alibaba.alink.model.DataHolder;
import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sdk.AlinkServer;
import com.alibaba.alink.sdk.ICallback;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import server.StandInServer;

/* Conscrypt off: the JDK's TLS trusts the stand-in server's certificate through javax.net.ssl.trustStore. */
@RunWith(RobolectricTestRunner.class)
public class AlinkTest {
    /** The stand-in server's app and its signed-in Taobao user (stubs/server/seed.json). */
    static final String APP_KEY = "21600001";
    /**
     * The signatures in push and in the request test are computed with this secret, so it must
     * match the one the server uses for APP_KEY.
     */
    static final String SECRET = "b7807020483ff89513f8610b51c8d189";
    /**
     * The account the server's sign-in grants. push always puts it in options.
     */
    static final String ACCOUNT = "2200000001";

    /**
     * Concurrent because callbacks may run on worker threads while the test thread polls. Each key
     * holds the latest map reported.
     */
    private final Map<String, Map> results = new ConcurrentHashMap<>();
    private final ICallback recorder = new ICallback() {
        public void success(Map result) {
            results.put("success", result);
        }

        public void fail(Map error) {
            results.put("fail", error);
        }
    };
    /**
     * A fresh activity is built for each test in setUp.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Ensures the server is up before any request is made.
        StandInServer.ensureRunning();
        AlinkConfig.appKey = APP_KEY;
        AlinkConfig.appSecret = SECRET;
        AlinkConfig.hostType = "android";
        AlinkConfig.version = "1.0";
        // The account, token and callbacks are static and would otherwise carry over between
        // tests, so each is reset here.
        AlinkConfig.account = "";
        AlinkConfig.token = null;
        AlinkConfig.callbacks.clear();
        // setup() takes the activity through create, start and resume, so dialogs can be shown on
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Plays the dialog's WebView: loads the page it opened and finishes on the page that forwards to. */
    public static void signInOnPage() {
        // Expects the WebView to be the first child of the dialog content's first child. A
        // different LoginDialog layout would break this lookup.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView web = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Robolectric does not load pages, so this calls onPageFinished directly with the URL that
        // pageMovesOnTo says the last loaded page forwards to.
        shadowOf(web).getWebViewClient().onPageFinished(web, pageMovesOnTo(shadowOf(web).getLastLoadedUrl()));
    }

    /** A message as the gateway pushes it: options and time signed with the secret. */
    static DataHolder push(String key, Map settings, String secret) {
        Map options = new HashMap();
        options.put("account", ACCOUNT);
        // TreeMap keeps the keys sorted, so the signed input is ordered by key regardless of
        // insertion order.
        TreeMap signed = new TreeMap(options);
        // A fixed time keeps the signature the same on every run. values repeats the time so the
        // receiver can rebuild the signed map.
        signed.put("time", "1700000000");
        Map values = new HashMap();
        values.put("time", "1700000000");
        // Only options and time are signed here; settings are not part of the signed map.
        values.put("sign", SignUtil.sign(signed, secret));
        DataHolder holder = new DataHolder();
        holder.setKey(key);
        holder.setOptions(options);
        holder.setValues(values);
        holder.setSettings(settings);
        return holder;
    }

    @Test
    public void taobaoSignInExchangesTheTokenStoresItAndLogsTheAccountIn() {
        new LoginDialog().show(activity, recorder, false);
        signInOnPage();
        // waitFor blocks until a success map arrives. Its account must be the one the server
        // grants.
        assertEquals(ACCOUNT, waitFor(() -> results.get("success")).get("account"));
        // The exchanged token must be both stored by TokenStore and set as
        // AlinkConfig.secureToken.
        assertEquals(AlinkConfig.secureToken, TokenStore.getInstance().getCurrent().getAccessToken());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aSignInPageThatGrantsNothingFailsWith6010() {
        // With an unknown app key the sign-in grants nothing. The failure is read without waitFor,
        // so it must already be recorded when signInOnPage returns.
        AlinkConfig.appKey = "no-such-app";
        new LoginDialog().show(activity, recorder, true);
        signInOnPage();
        assertEquals("6010", results.get("fail").get("code"));
    }

    @Test
    public void aRequestCarriesTheAccountOnlyForLoginAndIsSignedOverOptionsAndTime() {
        AlinkConfig.account = ACCOUNT;
        AlinkConfig.token = "t-1";
        // Both calls take identical arguments except the method name, so the difference in account
        // comes from the method being loginUser.
        JSONObject login = JSON.parseObject(new AlinkServer().buildRequestJson(new HashMap(), "loginUser", "", "40"));
        JSONObject other = JSON.parseObject(new AlinkServer().buildRequestJson(new HashMap(), "getDevices", "", "40"));
        assertEquals(ACCOUNT, login.getJSONObject("options").get("account"));
        assertEquals("", other.getJSONObject("options").get("account"));
        // Rebuilds the signature the same way push does: the sorted options plus the request's own
        // time.
        TreeMap signed = new TreeMap(login.getJSONObject("options"));
        signed.put("time", login.getJSONObject("values").get("time"));
        assertEquals(SignUtil.sign(signed, SECRET), login.getJSONObject("values").get("sign"));
    }

    @Test
    public void aRequestWithATokenTheServerNeverIssuedFails() {
        AlinkConfig.account = ACCOUNT;
        AlinkConfig.token = "never-issued";
        // Sends a request carrying a token the server never issued, and expects failure text that
        // contains "invalid token".
        new LoginDialog(activity).login(recorder);
        assertTrue(String.valueOf(waitFor(() -> results.get("fail"))).contains("invalid token"));
        // Once the failure is delivered, the pending callback must be gone from
        // AlinkConfig.callbacks.
        assertTrue(AlinkConfig.callbacks.isEmpty());
    }

    @Test
    public void pushedAnswersGoToTheCallbackOfTheirRequestOrOfDeviceChanges() {
        Map devices = new ConcurrentHashMap();
        AlinkConfig.account = ACCOUNT;
        // Callbacks are keyed by response id. Per the assertion below, the one under "-1000"
        // receives deviceStatusChange pushes.
        AlinkConfig.callbacks.put("77", recorder);
        AlinkConfig.callbacks.put("-1000", new ICallback() {
            public void success(Map result) {
                devices.putAll(result);
            }

            public void fail(Map error) {
            }
        });
        Map answer = new HashMap();
        answer.put("rspId", "77");
        answer.put("account", ACCOUNT);
        // The rspId in settings selects the callback, and the whole settings map is delivered as
        // the result.
        new AlinkServer().handlePushMessage(push("loginUser", answer, SECRET));
        assertEquals(answer, results.get("success"));
        // A request's callback is used once and then removed.
        assertFalse(AlinkConfig.callbacks.containsKey("77"));

        Map status = new HashMap();
        status.put("uuid", "d-1");
        // This push has no rspId, so it is routed to the "-1000" callback.
        new AlinkServer().handlePushMessage(push("deviceStatusChange", status, SECRET));
        assertEquals("d-1", devices.get("uuid"));
    }

    @Test
    public void anAnswerWhoseSettingsLackTheAccountStillReachesItsRequest() {
        AlinkConfig.account = ACCOUNT;
        AlinkConfig.callbacks.put("78", recorder);
        Map answer = new HashMap();
        answer.put("rspId", "78");
        // The settings here have no account; options still carry ACCOUNT, and the answer must
        // still reach "78".
        new AlinkServer().handlePushMessage(push("getDevices", answer, SECRET));
        assertEquals(answer, results.get("success"));
    }

    @Test
    public void aPushWhoseSignatureDoesNotMatchIsRefused() {
        // Registered so that a wrongly accepted notice would show up in results.
        AlinkConfig.callbacks.put("-2000", recorder);
        Map settings = new HashMap();
        settings.put("notice", "n");
        // Signed with a different secret, so handlePushMessage must return null and no callback
        // may run.
        assertNull(new AlinkServer().handlePushMessage(push("systemNotice", settings, "another-secret")));
        assertTrue(results.isEmpty());
    }

    @Test
    public void theStoredTokenIsEncryptedAndReadBack() {
        // Created only before TokenStore is used; the dialog itself is never shown.
        new LoginDialog(activity);
        Token token = new Token();
        token.setAccount(ACCOUNT);
        token.setAccessToken("secure-1");
        TokenStore.getInstance().save(token);
        // The raw preference value under "cc" must not contain the token in plain text.
        assertFalse(activity.getSharedPreferences("alinkPreference", 0).getString("cc", "").contains("secure-1"));
        assertEquals("secure-1", TokenStore.getInstance().getCurrent().getAccessToken());
        // After clear, no current token remains.
        TokenStore.getInstance().clear();
        assertNull(TokenStore.getInstance().getCurrent());
    }
}
