/*
 * Takes one new user through binding every account type on AccountBinding2Activity and then
 * unbinding them all. It checks both the row texts and the user JSONObject newUser returned, which
 * the binding requests update. phoneRow drives ShouJiBindingActivity from the intent the phone row
 * starts. It asks for a code and waits until smsCode can read it for that phone and purpose, then
 * types it and submits. Third-party rows are completed through WXEntryActivity, a dialog's web
 * view or SinaAuthActivity, and each is followed by waitFor on the row text because the answers
 * arrive asynchronously.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 账号绑定 (profile → AccountBinding2Activity): binding and unbinding a phone, WeChat, QQ, JD and Sina. */
@RunWith(RobolectricTestRunner.class)
public class AccountBinding2ActivityTest {

    /** ShouJiBindingActivity as the phone row opens it: a code is asked for and typed, then the form is sent. */
    private static void phoneRow(AccountBinding2Activity screen, String phone, String purpose) {
        screen.findViewById(R.id.shouji_container).performClick();
        // The binding screen is built from the intent the phone row started, so it gets whatever
        // extras the row put there.
        ShouJiBindingActivity binding = Robolectric.buildActivity(ShouJiBindingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        type(binding, R.id.et_shoujihao, phone);
        binding.findViewById(R.id.button1).performClick();
        // Sending the code is asynchronous, so it is polled for; the condition treats null from
        // smsCode as "not sent yet".
        waitFor(() -> smsCode(phone, purpose) != null);
        type(binding, R.id.et_yanzhengma, smsCode(phone, purpose));
        // In this layout the submit button's id is logout_container; the activity finishing marks
        // the request as done.
        binding.findViewById(R.id.logout_container).performClick();
        waitFor(binding::isFinishing);
    }

    @Test
    public void eachAccountIsBoundAndUnboundAndItsRowChangesAtOnce() throws Exception {
        JSONObject user = newUser("绑定");
        // The number is 139 followed by the user id zero-padded to eight digits, e.g. id 42 gives
        // 13900000042, so each test user gets a number of its own.
        String phone = String.format("139%08d", user.getIntValue("id"));
        // With phone cleared, the row starts in its unbound state, which the wait below relies on.
        user.put("phone", "");
        user.put("email", "bind" + user.getString("id") + "@dalvetia.example");
        unbindAll("0", "2", "3"); // this phone's JD, WeChat and QQ accounts are free to bind
        login(user);
        AccountBinding2Activity screen = Robolectric.buildActivity(AccountBinding2Activity.class).setup().get();
        // The screen loads the bindings after setup, so the unbound label is awaited before the
        // first click.
        waitFor(() -> "绑定".equals(text(screen, R.id.shouji_operate_text)));

        // The purpose argument is 2 for this bind and 3 for the phone unbind at the end.
        phoneRow(screen, phone, "2");
        waitFor(() -> phone.equals(text(screen, R.id.textView2)));
        assertEquals("解除绑定", text(screen, R.id.shouji_operate_text));
        assertEquals(phone, user.getString("phone"));

        screen.findViewById(R.id.weixin_container).performClick();
        Intent weChat = shadowOf(screen).getNextStartedActivity();
        // WeChat's answer is delivered by building WXEntryActivity from the intent the row
        // launched; the row text then fills in asynchronously.
        Robolectric.buildActivity(WXEntryActivity.class, weChat).setup();
        waitFor(() -> text(screen, R.id.textView3).startsWith("微信用户"));

        screen.findViewById(R.id.qq_container).performClick();
        waitFor(() -> text(screen, R.id.textView4).startsWith("QQ用户"));

        screen.findViewById(R.id.jingdong_container).performClick();
        // The JD sign-in is the wv_auth web view inside the latest dialog; follow is handed it
        // just as it is handed the Sina page below.
        follow((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_auth));
        waitFor(() -> text(screen, R.id.textView5).startsWith("京东用户"));

        screen.findViewById(R.id.sina_container).performClick();
        SinaAuthActivity sina = Robolectric.buildActivity(SinaAuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        follow((WebView) sina.findViewById(R.id.sinaWebView));
        waitFor(() -> text(screen, R.id.tv_sina).startsWith("微博用户"));
        // Four entries in thirds, one each for WeChat, QQ, JD and Sina; the phone lives in the
        // phone field, not in this list.
        assertEquals(4, user.getJSONArray("thirds").size());

        // Bound rows unbind: each row is empty again once its answer comes, and so is the server's list.
        for (int row : new int[] {R.id.weixin_container, R.id.qq_container, R.id.jingdong_container, R.id.sina_container}) {
            // All four rows are clicked without waiting in between, so the unbind requests overlap
            // and only the combined condition below is awaited.
            screen.findViewById(row).performClick();
        }
        waitFor(() -> user.getJSONArray("thirds").isEmpty() && text(screen, R.id.tv_sina).isEmpty()
                && text(screen, R.id.textView3).isEmpty() && text(screen, R.id.textView4).isEmpty() && text(screen, R.id.textView5).isEmpty());
        // The phone is unbound last, through the same code flow with purpose 3.
        phoneRow(screen, phone, "3");
        waitFor(() -> text(screen, R.id.textView2).isEmpty());
        assertEquals("", user.getString("phone"));
        // The operate label stays visible after unbinding, so the phone row can be bound again.
        assertTrue(screen.findViewById(R.id.shouji_operate_text).getVisibility() == View.VISIBLE);
    }
}
