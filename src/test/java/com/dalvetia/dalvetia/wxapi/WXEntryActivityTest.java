/*
 * Drives WeChat login under Robolectric. A share request is sent and answered through
 * WXEntryActivity first; then a first WeChat login leads to profile completion and a second one
 * goes straight to MainActivity. Each screen is built from the Intent that started(...) returns
 * for it, so the test follows what the app launched. Results are checked both in the test data in
 * STATE and in the preferences SPData keeps on the login activity's context.
 */
package com.dalvetia.dalvetia.wxapi;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.boundTo;
import static com.dalvetia.dalvetia.testing.Steps.started;
import static com.dalvetia.dalvetia.testing.Steps.text;
import static com.dalvetia.dalvetia.testing.Steps.unbindAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.ui.home.activity.IndexActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.ui.setting.activity.UserInfoFullEnter;
import com.dalvetia.dalvetia.ui.setting.activity.UserLoginActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * WeChat login (after a share, whose answer also comes here): a new account completes its profile, which makes
     * the user (thridlogin); the next WeChat login finds the account and opens MainActivity at once.
     */
    @Test
    public void weChatLoginMakesTheAccountThenFindsIt() {
        // Clears type "2" bindings first so the first login below finds no account and goes to
        // profile completion; "2" is also the value later expected as thirdMark and as login type.
        unbindAll("2");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // The stale "5" gives the final login-type check its point: that check passes only if the
        // WeChat login overwrites it.
        SPData.setLoginType(login, "5"); // left by a phone login before
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.message = new WXMediaMessage();
        share.message.mediaObject = new WXImageObject();
        WXAPIFactory.createWXAPI(login, IndexActivity.APP_ID, true).sendReq(share);
        Constant.ifWeiXinShare = true;
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();

        Intent complete = weChatLogin(login, UserInfoFullEnter.class);
        assertEquals("2", complete.getStringExtra("thirdMark"));
        UserInfoFullEnter enter = Robolectric.buildActivity(UserInfoFullEnter.class, complete).setup().get();
        // Only the first four characters are compared, so anything after the prefix does not
        // affect the check.
        assertEquals("微信用户", text(enter, R.id.et_nick_name).substring(0, 4));
        enter.findViewById(R.id.female).performClick();
        enter.findViewById(R.id.user_info_full_btn).performClick();
        started(MainActivity.class);
        // assertSame needs the very same object: the token saved after completion must lead to the
        // user bound to this WeChat uid.
        assertSame(boundTo("2", complete.getStringExtra("uid")), STATE.userByToken(SPData.getToken(login)));
        // Tapping female must store sex as "0".
        assertEquals("0", boundTo("2", complete.getStringExtra("uid")).getString("sex"));

        // With the token emptied, the identity check after the second login can only pass if that
        // login saves a token again.
        SPData.setToken(login, "");
        weChatLogin(login, MainActivity.class);
        assertSame(boundTo("2", complete.getStringExtra("uid")), STATE.userByToken(SPData.getToken(login)));
        assertEquals("2", SPData.getLoginTypeState(login));
        assertEquals("wx", SPData.getSource(login));
    }

    /** Taps WeChat on the login screen; WeChat answers through WXEntryActivity, which opens the next screen. */
    private static Intent weChatLogin(UserLoginActivity login, Class<? extends android.app.Activity> next) {
        login.findViewById(R.id.iv_wechat).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, started(WXEntryActivity.class)).setup();
        return started(next);
    }
}
