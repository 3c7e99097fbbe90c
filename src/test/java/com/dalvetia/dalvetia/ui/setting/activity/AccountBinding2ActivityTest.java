package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.ui.setting.activity.DeviceTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/** 账号绑定 (profile → AccountBinding2Activity): binding and unbinding a phone, WeChat, QQ, JD and Sina. */
@RunWith(RobolectricTestRunner.class)
public class AccountBinding2ActivityTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The other company's sign-in page (a WebView) as the browser would follow it: load it, go on to its redirect. */
    static void followAuthorizationPage(WebView web) throws Exception {
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String redirect = page.substring(page.indexOf("url=") + 4, page.indexOf('"', page.indexOf("url=")));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
    }

    /** The SMS code the stand-in server "sent" to the phone for the purpose, or null. */
    private static String smsCode(String phone, String purpose) {
        synchronized (StandInServer.STATE) {
            for (Object o : StandInServer.STATE.list("smsCodes")) {
                JSONObject c = (JSONObject) o;
                if (phone.equals(c.getString("phone")) && purpose.equals(c.getString("purpose"))) return c.getString("code");
            }
        }
        return null;
    }

    /** ShouJiBindingActivity as the phone row opens it: a code is asked for and typed, then the form is sent. */
    private static void phoneRow(AccountBinding2Activity screen, String phone, String purpose) {
        screen.findViewById(R.id.shouji_container).performClick();
        ShouJiBindingActivity binding = Robolectric.buildActivity(ShouJiBindingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) binding.findViewById(R.id.et_shoujihao)).setText(phone);
        binding.findViewById(R.id.button1).performClick();
        await(() -> smsCode(phone, purpose) != null);
        ((EditText) binding.findViewById(R.id.et_yanzhengma)).setText(smsCode(phone, purpose));
        binding.findViewById(R.id.logout_container).performClick();
        await(binding::isFinishing);
    }

    @Test
    public void eachAccountIsBoundAndUnboundAndItsRowChangesAtOnce() throws Exception {
        JSONObject user = DeviceTesting.newUser("绑定");
        String phone = String.format("139%08d", user.getIntValue("id"));
        user.put("phone", "");
        user.put("email", "bind" + user.getString("id") + "@dalvetia.example");
        synchronized (StandInServer.STATE) { // this phone's WeChat, QQ and JD accounts are free to bind
            for (Object o : StandInServer.STATE.list("users")) {
                JSONArray thirds = ((JSONObject) o).getJSONArray("thirds");
                if (thirds != null) thirds.removeIf(t -> ((JSONObject) t).getString("utype").matches("[023]"));
            }
        }
        DeviceTesting.login(user);
        AccountBinding2Activity screen = Robolectric.buildActivity(AccountBinding2Activity.class).setup().get();
        await(() -> "绑定".equals(text(screen, R.id.shouji_operate_text)));

        phoneRow(screen, phone, "2");
        await(() -> phone.equals(text(screen, R.id.textView2)));
        assertEquals("解除绑定", text(screen, R.id.shouji_operate_text));
        assertEquals(phone, user.getString("phone"));

        screen.findViewById(R.id.weixin_container).performClick();
        Intent weChat = shadowOf(screen).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, weChat).setup();
        await(() -> text(screen, R.id.textView3).startsWith("微信用户"));

        screen.findViewById(R.id.qq_container).performClick();
        await(() -> text(screen, R.id.textView4).startsWith("QQ用户"));

        screen.findViewById(R.id.jingdong_container).performClick();
        followAuthorizationPage((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv_auth));
        await(() -> text(screen, R.id.textView5).startsWith("京东用户"));

        screen.findViewById(R.id.sina_container).performClick();
        SinaAuthActivity sina = Robolectric.buildActivity(SinaAuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        followAuthorizationPage((WebView) sina.findViewById(R.id.sinaWebView));
        await(() -> text(screen, R.id.tv_sina).startsWith("微博用户"));
        assertEquals(4, user.getJSONArray("thirds").size());

        // Bound rows unbind: each row is empty again at once, and so is the server's list.
        for (int row : new int[] {R.id.weixin_container, R.id.qq_container, R.id.jingdong_container, R.id.sina_container}) {
            screen.findViewById(row).performClick();
        }
        await(() -> user.getJSONArray("thirds").isEmpty() && text(screen, R.id.tv_sina).isEmpty());
        for (int account : new int[] {R.id.textView3, R.id.textView4, R.id.textView5}) {
            assertEquals("", text(screen, account));
        }
        phoneRow(screen, phone, "3");
        await(() -> text(screen, R.id.textView2).isEmpty());
        assertEquals("", user.getString("phone"));
        assertTrue(screen.findViewById(R.id.shouji_operate_text).getVisibility() == View.VISIBLE);
    }
}
