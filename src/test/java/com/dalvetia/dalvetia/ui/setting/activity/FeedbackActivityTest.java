/*
 * Opens MainActivity for a user with a profile and drives two pages reached from it. On the
 * feedback form, refusals are checked one field at a time, then a complete ticket is compared with
 * the last record in STATE's tickets list. On the contact page, one entry copies an account name
 * to the clipboard and opens an app, and the other builds a mail intent. Both tests idle the main
 * looper after switching page, so the views exist before they are used.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 意见反馈 (menu → feedback): the ticket form, and 联系客服 (WeChat or e-mail). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * Fills all four fields, then submits; callers pass an empty string to leave a field blank.
     */
    private static void fill(MainActivity main, String content, String name, String email, String phone) {
        type(main, R.id.et_feedback_content, content);
        type(main, R.id.et_name, name);
        type(main, R.id.et_email, email);
        type(main, R.id.et_phone, phone);
        main.findViewById(R.id.btn_submit_feedback).performClick();
    }

    @Test
    public void aCompleteTicketGoesToTheFeedbackServiceAndIncompleteOnesAreRefused() {
        // This is done before MainActivity opens, so the feedback service is configured by the
        // time the form submits.
        UserVoice.init(new Config("airservice.uservoice.example"), RuntimeEnvironment.getApplication()); // as the splash does
        JSONObject user = newUser("反馈");
        MainActivity main = openMainWithProfile(user);
        main.findViewById(R.id.feedback).performClick();
        ShadowLooper.idleMainLooper();
        // The columns are content, name, e-mail, phone and expected toast. Each row breaks exactly
        // one field; the phone 123456 has six digits, one below the 7 to 20 range.
        String[][] refused = { {"", "张三", "a@b.cn", "13800000000", "请输入反馈内容"}, {"很好", "", "a@b.cn", "13800000000", "请输入姓名"},
                {"很好", "张三", "", "13800000000", "请输入邮箱"}, {"很好", "张三", "a@b.cn", "", "请输入联系电话"},
                {"很好", "张三", "ab.cn", "13800000000", "邮箱格式不正确"}, {"很好", "张三", "a@b.cn", "123456", "联系电话应为7到20位"} };
        for (String[] r : refused) {
            fill(main, r[0], r[1], r[2], r[3]);
            assertEquals(r[4], ShadowToast.getTextOfLatestToast());
        }
        // The count taken before submitting is the index the new ticket takes, so tickets left by
        // other tests don't matter.
        int tickets = STATE.list("tickets").size();
        fill(main, "数值偶尔跳变", "张三", "zhangsan@dalvetia.example", "13912345678");
        waitFor(() -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject ticket = STATE.list("tickets").getJSONObject(tickets);
        assertEquals("数值偶尔跳变", ticket.getString("message"));
        // The custom fields carry the account's nickname and the phone entered as the contact.
        assertEquals(user.getString("nickname"), ticket.getJSONObject("custom_field_values").getString("iKair账户"));
        assertEquals("13912345678", ticket.getJSONObject("custom_field_values").getString("联系方式"));
        // After success the content field is cleared and the sliding menu is showing.
        assertEquals("", text(main, R.id.et_feedback_content));
        assertTrue(main.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void theContactPageCopiesTheWeChatAccountOrWritesAnEmail() {
        MainActivity main = openMainWithProfile(newUser("客服"));
        // rb_connects switches to the contact page.
        main.findViewById(R.id.rb_connects).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.relativeLayout1).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gh_000000000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the copy a dialog is confirmed, and the activity it starts belongs to the asserted
        // package.
        confirm();
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

        main.findViewById(R.id.relativeLayout2).performClick();
        // The started intent wraps the mail in EXTRA_INTENT, as a chooser does, so the send intent
        // is unwrapped before its fields are checked.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body begins with the saved user name.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("用户:" + SPData.getUserName(main)));
    }
}
