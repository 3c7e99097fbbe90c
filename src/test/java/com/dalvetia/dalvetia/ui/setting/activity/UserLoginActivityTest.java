/*
 * Covers how the app reaches and uses its login screen. One test goes from the manifest's launcher
 * splash to the login screen. Others cover password login against the seeded account, the screen's
 * own empty-field checks, and QQ and Sina logins that first go through profile completion.
 * Password login checks what SPData stores afterwards: tokens, username, the SHA1 of the password,
 * login type and source. Tests that reach the server call StandInServer.ensureRunning first.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    /** The start: the manifest's launcher is the splash, whose timer opens the login screen when no token is saved. */
    @Test
    public void theLauncherOpensTheLoginScreenWithoutASavedToken() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
        // Nothing starts until the splash's timer fires.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Idling 1500 ms of main-looper time runs the timer, which starts the login screen because
        // no token is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Activity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        for (int id : new int[] {R.id.et_login_account, R.id.et_password, R.id.btn_login, R.id.tv_regist, R.id.tv_forget_pwd}) {
            assertTrue(login.findViewById(id).isShown());
        }
    }

    /** A wrong password is refused with the screen's message; the seeded account's session is stored and MainActivity started. */
    @Test
    public void theSeededAccountLogsInAndAWrongPasswordIsRefused() {
        StandInServer.ensureRunning();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The spaces typed here are not kept: the stored username is 13800000000.
        type(login, R.id.et_login_account, "138 0000 0000");
        type(login, R.id.et_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the saved token at "".
        assertEquals("", SPData.getToken(login));

        type(login, R.id.et_password, "123456");
        login.findViewById(R.id.btn_login).performClick();
        Intent main = started(MainActivity.class);
        assertEquals("1", main.getStringExtra("intentId"));
        // versionId is the sensorListVersion held in STATE.
        assertEquals(STATE.data.getString("sensorListVersion"), main.getStringExtra("versionId"));
        assertTrue(login.isFinishing());

        // What the splash's auto-login and the other screens read back.
        assertNotNull(STATE.userByToken(SPData.getToken(login)));
        assertTrue(SPData.getDSToken(login).length() > 0);
        assertEquals("20150101", SPData.getString(login, "key", ""));
        assertEquals("13800000000", SPData.getUserName(login));
        // Only the SHA1 of the password is stored; the next line checks the plain text appears
        // nowhere in the "dalvetia" preferences.
        assertEquals(SHA1Util.encode("123456"), SPData.getUserPassword(login));
        assertFalse(login.getSharedPreferences("dalvetia", Context.MODE_PRIVATE).getAll().containsValue("123456"));
        // Account login stores type "5"; QQ stores "3", and Sina's completion intent carries "4".
        assertEquals("5", SPData.getLoginTypeState(login));
        assertEquals("sj", SPData.getSource(login));
        assertEquals("演示用户", SPData.getNickName(login));
    }

    /** An empty account or password is refused with the screen's own message. */
    @Test
    public void anEmptyFieldIsRefusedByTheScreen() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login).performClick();
        // Both toasts are read right after the click with no waiting, so these checks happen
        // before any request; the account is checked before the password.
        assertEquals(login.getString(R.string.phone_or_emial), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_account, "13800000000");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.myinfo_password), ShadowToast.getTextOfLatestToast());
    }

    /** QQ: a new account goes to profile completion, which makes its user; then the QQ login finds it and logs in. */
    @Test
    public void qqLoginMakesTheAccountThenFindsIt() {
        StandInServer.ensureRunning();
        // Removing all type-"3" bindings makes the first QQ click find no account, so it goes to
        // profile completion.
        unbindAll("3");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.iv_qq).performClick();
        Intent complete = started(UserInfoFullEnter.class);
        assertEquals("3", complete.getStringExtra("thirdMark"));
        UserInfoFullEnter enter = Robolectric.buildActivity(UserInfoFullEnter.class, complete).setup().get();
        // The nickname is filled in beforehand with the "QQ用户" prefix.
        assertTrue(text(enter, R.id.et_nick_name).startsWith("QQ用户"));
        enter.findViewById(R.id.male).performClick();
        enter.findViewById(R.id.user_info_full_btn).performClick();
        started(MainActivity.class);

        // The second QQ click finds the user that completion created and goes straight to
        // MainActivity.
        login.findViewById(R.id.iv_qq).performClick();
        started(MainActivity.class);
        // The token's user is the one bound to the uid that was passed to completion.
        assertEquals(boundTo("3", complete.getStringExtra("uid")), STATE.userByToken(SPData.getToken(login)));
        assertEquals("3", SPData.getLoginTypeState(login));
        assertEquals(complete.getStringExtra("uid"), SPData.getUid(login));
        assertEquals("qq", SPData.getSource(login));
    }

    /** Sina: the Weibo authorization page hands back a token and uid; the Weibo profile's name fills profile completion. */
    @Test
    public void sinaLoginOpensProfileCompletionWithTheWeiboName() {
        StandInServer.ensureRunning();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.btn_sina).performClick();
        SinaAuthActivity auth = Robolectric.buildActivity(SinaAuthActivity.class, started(SinaAuthActivity.class)).setup().get();
        // follow() drives the authorization WebView until it hands back the token and uid.
        follow((WebView) auth.findViewById(R.id.sinaWebView));
        Intent complete = started(UserInfoFullEnter.class);
        assertEquals("4", complete.getStringExtra("thirdMark"));
        UserInfoFullEnter enter = Robolectric.buildActivity(UserInfoFullEnter.class, complete).setup().get();
        // The Weibo name is "微博用户" followed by the uid.
        assertEquals("微博用户" + complete.getStringExtra("uid"), text(enter, R.id.et_nick_name));
    }
}
