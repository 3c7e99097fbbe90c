/*
 * Runs one scenario from end to end. A logged-in user with a saved password and login type 5 first
 * submits inputs the screen must refuse, then a wrong old password, then a valid change. Last, the
 * splash screen is started to check that the saved new password still leads to MainActivity.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.util.SHA1Util;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 修改密码 (settings → EditPwdActivity): the screen's checks and User/ModifyPassword, then the splash's auto-login with the new password. */
@RunWith(RobolectricTestRunner.class)
public class EditPwdActivityTest {

    /**
     * Fills old, new and repeated password in that order, then presses submit; the same screen is
     * reused for every attempt.
     */
    private static void submit(EditPwdActivity screen, String old, String pwd, String again) {
        type(screen, R.id.et_old_pwd, old);
        type(screen, R.id.et_new_pwd, pwd);
        type(screen, R.id.et_re_new_pwd, again);
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void theNewPasswordIsCheckedSavedAndAutoLoginUsesIt() {
        JSONObject user = newUser("改密");
        user.put("password", "abc123");
        Context context = login(user);
        // The saved password starts as plain text; after the change it is expected in its
        // SHA1Util.encode form, as asserted below.
        SPData.setUserPassword(context, "abc123");
        SPData.setLoginType(context, "5");
        EditPwdActivity screen = Robolectric.buildActivity(EditPwdActivity.class).setup().get();

        // Each row holds old, new, repeat and the expected toast. Together they cover an empty
        // form, fewer than six characters, a mismatch, two digits-only values, and one with
        // letters and digits that is still refused.
        String[][] refused = { {"", "", "", "请输入密码"}, {"abc123", "ab12", "ab12", "密码不能少于6位"},
                {"abc123", "xyz789", "xyz788", "两次输入的新密码不一致"}, {"abc123", "012345", "012345", "密码必须同时包含数字和英文字母"},
                {"abc123", "123456", "123456", "密码必须同时包含数字和英文字母"},
                {"abc123", "select1", "select1", "密码不合法"} };
        for (String[] r : refused) {
            submit(screen, r[0], r[1], r[2]);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
        }
        // A wrong old password passes the local checks and is refused by the server's answer, so
        // the screen stays open.
        submit(screen, "abc124", "xyz789", "xyz789");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        submit(screen, "abc123", "xyz789", "xyz789");
        waitFor(screen::isFinishing);
        assertEquals("您的密码已经修改，请使用新密码登录", ShadowToast.getTextOfLatestToast());
        assertEquals(SHA1Util.encode("xyz789"), SPData.getUserPassword(context));

        // The next start: the splash logs in again with the saved account and the new password.
        SPData.setString(context, "isNewVersionFirstRun", "0");
        // isNewVersionFirstRun is set to 0 just before, so that this start of the splash is not
        // treated as a first run.
        start(IndexActivity.class, new Intent(context, IndexActivity.class));
        started(MainActivity.class);
    }
}
