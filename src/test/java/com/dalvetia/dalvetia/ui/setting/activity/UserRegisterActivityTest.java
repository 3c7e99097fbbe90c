/*
 * Drives the register screen against the server started before each test. One test registers by
 * phone with the SMS code the server sent, then checks the stored session and that profile
 * completion starts. The other runs through the screen's own checks and the server's refusal of a
 * wrong code on the phone tab, then tries e-mail and password cases on the e-mail tab before one
 * e-mail registration succeeds.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.db.SPData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Before
    public void startServer() {
        StandInServer.ensureRunning();
    }

    /** From the login screen: the SMS code, a password, and the new account is made, its session stored, profile completion next. */
    @Test
    public void registersByPhoneWithTheSmsCode() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        login.findViewById(R.id.tv_regist).performClick();
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, started(UserRegisterActivity.class)).setup().get();
        // The footer link opens the user agreement.
        register.findViewById(R.id.index_linear_foot1).performClick();
        started(UserAgreementActivity.class);

        type(register, R.id.et_phone_nums, "13712340001");
        register.findViewById(R.id.identifying_code).performClick();
        // The code only exists once the request is answered, so waitFor polls smsCode and returns
        // the code it finds for typing.
        type(register, R.id.et_idntifying_code, waitFor(() -> smsCode("13712340001", "1")));
        type(register, R.id.et_phone_register_pwd, "abc123");
        register.findViewById(R.id.phone_register_btn).performClick();
        started(UserInfoFullEnter.class);
        assertTrue(register.isFinishing());
        assertEquals("13712340001", STATE.userByToken(SPData.getToken(register)).getString("phone"));
        // A phone registration stores login type "5", the same as an account login.
        assertEquals("5", SPData.getLoginTypeState(register));
        assertEquals("13712340001", SPData.getUserName(register));
        assertEquals(SHA1Util.encode("abc123"), SPData.getUserPassword(register));
    }

    /** The screen's checks: an e-mail's form, a password's length and mix, the code; the server refuses a wrong code. */
    @Test
    public void theScreenRefusesWhatItChecks() {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        type(register, R.id.et_phone_nums, "13712340004");
        type(register, R.id.et_phone_register_pwd, "abc123");
        type(register, R.id.et_idntifying_code, "123");
        register.findViewById(R.id.phone_register_btn).performClick();
        // This toast is read without waiting, so the screen refuses "123" before any request.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        register.findViewById(R.id.identifying_code).performClick();
        String code = waitFor(() -> smsCode("13712340004", "1"));
        // The typed code always differs from the one sent; a sent "000000" gets "000001".
        type(register, R.id.et_idntifying_code, code.equals("000000") ? "000001" : "000000");
        register.findViewById(R.id.phone_register_btn).performClick();
        // The same text is already the latest toast, so the test waits for a second toast before
        // comparing.
        assertEquals("验证码错误", waitFor(() -> ShadowToast.shownToastCount() > 1 ? ShadowToast.getTextOfLatestToast() : null));
        assertEquals("", SPData.getToken(register));

        register.findViewById(R.id.email_register_tab).performClick();
        // The rows are an e-mail without a dot in its domain, a 3-character password, digits only,
        // and letters only, each with the message the screen shows.
        String[][] refused = { {"new.user@dalvetia", "abc123", register.getString(R.string.myinfo_register_email_format_error)},
                {"new.user@dalvetia.example", "ab1", register.getString(R.string.myinfo_register_password_too_short)},
                {"new.user@dalvetia.example", "0123456", "密码必须同时包含数字和英文字母"},
                {"new.user@dalvetia.example", "abcdef", "密码必须同时包含数字和英文字母"} };
        for (String[] entry : refused) {
            // Each row types over the fields that the previous row filled.
            type(register, R.id.et_email_acount, entry[0]);
            type(register, R.id.et_email_register_pwd, entry[1]);
            register.findViewById(R.id.email_register_btn).performClick();
            assertEquals(entry[2], ShadowToast.getTextOfLatestToast());
        }
        // The e-mail from the last row is still in its field, so only a valid password is needed
        // for the registration to go through.
        type(register, R.id.et_email_register_pwd, "abc123");
        register.findViewById(R.id.email_register_btn).performClick();
        started(UserInfoFullEnter.class);
        assertEquals("new.user@dalvetia.example", SPData.getUserName(register));
    }
}
