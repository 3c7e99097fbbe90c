package com.dalvetia.dalvetia.ui.home.activity;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.login;
import static com.dalvetia.dalvetia.testing.Steps.newUser;
import static com.dalvetia.dalvetia.testing.Steps.seededUser;
import static com.dalvetia.dalvetia.testing.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.setting.activity.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The splash's auto-login with a saved session. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void savedSession() {
        SPData.setString(app, "isNewVersionFirstRun", "0");
    }

    /** Login type "5" logs in again with the saved phone and password (User/login); another type with thridlogin. */
    @Test
    public void theSavedLoginTypeChoosesTheLogin() {
        JSONObject phoneUser = seededUser();
        savePhoneSession(phoneUser, "123456");
        Intent main = splash(MainActivity.class);
        assertEquals("0", main.getStringExtra("intentId"));
        assertSame(phoneUser, STATE.userByToken(SPData.getToken(app)));

        JSONObject qqUser = newUser("QQ");
        qqUser.put("thirds", JSON.parseArray("[{utype:'3',uid:'AUTOQQ0001',eid:''}]"));
        login(qqUser);
        SPData.setLoginType(app, "3");
        SPData.setUid(app, "AUTOQQ0001");
        String before = SPData.getToken(app);
        splash(MainActivity.class);
        assertNotEquals(before, SPData.getToken(app));
        assertSame(qqUser, STATE.userByToken(SPData.getToken(app)));
    }

    /** A password that an earlier version kept as typed logs in as well. */
    @Test
    public void aPasswordKeptByAnEarlierVersionStillLogsIn() {
        login(seededUser());
        SPData.setLoginType(app, "5");
        SPData.setString(app, "user_password2", "123456");
        splash(MainActivity.class);
    }

    /** A refused login (a password changed elsewhere, an account no longer bound) returns to the login screen. */
    @Test
    public void aRefusedLoginReturnsToTheLoginScreen() {
        savePhoneSession(seededUser(), "wrong1");
        splash(UserLoginActivity.class);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

        SPData.setLoginType(app, "3");
        SPData.setUid(app, "NOSUCHQQ01");
        splash(UserLoginActivity.class);
    }

    /** Without a network the saved session opens MainActivity as it is. */
    @Test
    public void withoutANetworkMainActivityOpens() {
        savePhoneSession(seededUser(), "123456");
        String token = SPData.getToken(app);
        IndexActivity splash = Robolectric.buildActivity(IndexActivity.class).setup().get();
        shadowOf((ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0", started(MainActivity.class).getStringExtra("versionId"));
        assertEquals(token, SPData.getToken(app));
    }

    private void savePhoneSession(JSONObject user, String password) {
        login(user);
        SPData.setLoginType(app, "5");
        SPData.setUserPassword(app, password);
    }

    /** Starts the splash, lets its timer run and returns the screen it opens, which must be of the type. */
    private Intent splash(Class<? extends Activity> opens) {
        Robolectric.buildActivity(IndexActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return started(opens);
    }
}
