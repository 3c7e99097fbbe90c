/*
 * Covers the third-party login paths through JingDongRegisterActivity and JingDongLoginActivity
 * against the server records. Before each test, the server is ensured running and READ_PHONE_STATE
 * is granted. The first test follows the authorization web view from the login screen to
 * registration. The second binds a preset uid to an existing account, and the third binds an
 * account the server refuses. State passes through the static fields UserLoginActivity.uid and
 * user_nick: they are read after the authorization or set directly.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** JD login: the authorization fills the login screen's JD token; a new e-mail account is made for it, or it is bound to one. */
@RunWith(RobolectricTestRunner.class)
public class JingDongRegisterActivityTest {

    @Before
    public void startServer() {
        StandInServer.ensureRunning();
        // The permission is granted on the application shadow before any activity is built, so
        // screens that check phone state find it allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void aNewJdAccountRegistersAnEmailAccount() {
        // Bindings of type 0 are cleared first, so the authorization is followed by the
        // registration screen.
        unbindAll("0");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.iv_jingdong).performClick();
        // follow drives the dialog's web view; the register screen is then built from the intent
        // it started.
        follow((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_auth));
        JingDongRegisterActivity register = Robolectric.buildActivity(JingDongRegisterActivity.class,
                started(JingDongRegisterActivity.class)).setup().get();
        // textView5 shows the nickname the authorization stored in UserLoginActivity.user_nick.
        assertTrue(text(register, R.id.textView5).contains(UserLoginActivity.user_nick));

        type(register, R.id.et_regist_account, "jd.new@dalvetia.example");
        type(register, R.id.et_nickname, "京东新用户");
        type(register, R.id.et_password, "abc123");
        register.findViewById(R.id.male).performClick();
        register.findViewById(R.id.btn_regist).performClick();
        started(MainActivity.class);
        // boundTo finds the account bound to the uid for type 0, and its email must be the one
        // just registered.
        assertEquals("jd.new@dalvetia.example", boundTo("0", UserLoginActivity.uid).getString("email"));
        // Login type 5 is saved, with the new address as the user name.
        assertEquals("5", SPData.getLoginTypeState(register));
        assertEquals("jd.new@dalvetia.example", SPData.getUserName(register));
    }

    @Test
    public void aJdAccountIsBoundToAnExistingEmailAccount() {
        // The static fields are set directly, skipping the authorization flow used in the first
        // test.
        UserLoginActivity.uid = "JDBIND0001";
        UserLoginActivity.user_nick = "京东老用户";
        JingDongRegisterActivity register = Robolectric.buildActivity(JingDongRegisterActivity.class).setup().get();
        register.findViewById(R.id.tv_login).performClick();
        JingDongLoginActivity bind = Robolectric.buildActivity(JingDongLoginActivity.class, started(JingDongLoginActivity.class)).setup().get();
        type(bind, R.id.et_login_account, "demo@dalvetia.example");
        type(bind, R.id.et_password, "123456");
        bind.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
        // The existing account with id 1 is the one bound to the uid.
        assertEquals("1", boundTo("0", "JDBIND0001").getString("id"));
        assertEquals("5", SPData.getLoginTypeState(bind));
    }

    /** A bind whose account has no valid key is refused, and no session of it is saved. */
    @Test
    public void aBindWithoutAValidKeySavesNoSession() {
        JSONObject user = newUser("无钥");
        user.put("email", "nokey" + user.getString("id") + "@dalvetia.example");
        user.put("password", "abc123");
        user.put("key", "0");
        // The uid is built from the user id, so it differs from the uids in the other tests.
        UserLoginActivity.uid = "JDNOKEY" + user.getString("id");
        JingDongLoginActivity bind = Robolectric.buildActivity(JingDongLoginActivity.class).setup().get();
        type(bind, R.id.et_login_account, user.getString("email"));
        type(bind, R.id.et_password, "abc123");
        bind.findViewById(R.id.btn_login).performClick();
        // The refusal comes from the server's answer, so its toast is polled for.
        waitFor(() -> "用户信息有误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPData.getToken(bind));
    }
}
