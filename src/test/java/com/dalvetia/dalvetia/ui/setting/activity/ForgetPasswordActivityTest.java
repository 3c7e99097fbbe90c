/*
 * Exercises the two reset paths of ForgetPasswordActivity. By phone, the path starts from the
 * login screen: the SMS code is read back through smsCode, and the new password is then tried on
 * that same login screen. By e-mail, an unregistered address is refused and a registered one is
 * accepted. StandInServer.ensureRunning is called before every test.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    @Before
    public void startServer() {
        StandInServer.ensureRunning();
    }

    /** By phone: the SMS code and a new password reset it (from the login screen), and the new password logs in. */
    @Test
    public void resetsThePasswordByPhoneCode() {
        // fluentPut sets the stored password and returns the same user, so its phone can be read
        // in one expression.
        String phone = newUser("重置").fluentPut("password", "old123").getString("phone");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        // The reset screen is built from the intent the login screen started, so it receives
        // whatever extras that intent carries.
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class, started(ForgetPasswordActivity.class)).setup().get();
        type(reset, R.id.et_phone_find_nums, phone);
        reset.findViewById(R.id.find_identifying_code).performClick();
        // The code is polled until the server has issued one for this phone; the second argument
        // is passed as given.
        type(reset, R.id.et_idntifying_find_code, waitFor(() -> smsCode(phone, "0")));
        type(reset, R.id.et_phone_reset_pwd, "new456");
        reset.findViewById(R.id.phone_reset_find_btn).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功，请使用新密码登录", ShadowToast.getTextOfLatestToast());

        // The login activity built at the start is reused once the reset screen has finished.
        type(login, R.id.et_login_account, phone);
        type(login, R.id.et_password, "new456");
        login.findViewById(R.id.btn_login).performClick();
        started(MainActivity.class);
    }

    /** By e-mail: the reset mail goes to a registered address; an unknown address is refused. */
    @Test
    public void sendsTheResetMailToARegisteredAddress() {
        ForgetPasswordActivity reset = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        reset.findViewById(R.id.email_find_tab).performClick();
        type(reset, R.id.et_find_email_acount, "nobody@dalvetia.example");
        reset.findViewById(R.id.send_email_find).performClick();
        // Here waitFor's result, the latest toast text, is compared directly with the refusal
        // message.
        assertEquals("请求失败,请查看邮箱输入是否正确", waitFor(ShadowToast::getTextOfLatestToast));

        // The same screen is reused; a registered address makes it finish.
        type(reset, R.id.et_find_email_acount, "demo@dalvetia.example");
        reset.findViewById(R.id.send_email_find).performClick();
        waitFor(reset::isFinishing);
        assertEquals("已发重置密码邮件，请查看您的邮箱", ShadowToast.getTextOfLatestToast());
    }
}
