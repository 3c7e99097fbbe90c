/*
 * Covers AccountBindingActivity's two weibo rows and how SinaAuthActivity handles its redirect.
 * The first test binds Sina by passing SinaAuthActivity's web view to follow, and binds Tencent by
 * building the SDK's Authorize activity from the started intent. It then clicks both rows again to
 * unbind them, checking the row texts, the toasts and the Sina token that SPData stores per user
 * name. The second test sets the static SinaWeiboAuth.listener and hands two error redirects
 * straight to the web view client, recording which callback each one reaches.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.SinaWeiboAuth;
import com.dalvetia.dalvetia.db.SPData;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 分享帐号绑定 (AccountBindingActivity, started from its intent): Sina and Tencent weibo, bound and unbound. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {

    @Test
    public void sinaAndTencentWeiboAreBoundThroughTheirSignInAndUnbound() throws Exception {
        Context context = login(newUser("微博"));
        // The Sina token is stored under the user name, so the name is read once here for both
        // token checks.
        String userName = SPData.getUserName(context);
        AccountBindingActivity screen = Robolectric.buildActivity(AccountBindingActivity.class).setup().get();
        assertEquals("绑定", text(screen, R.id.sina_weibo_operate_text));

        screen.findViewById(R.id.sina_weibo_container).performClick();
        SinaAuthActivity sina = Robolectric.buildActivity(SinaAuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        follow((WebView) sina.findViewById(R.id.sinaWebView));
        // The row text is read with no waitFor, so the binding must be shown by the time follow
        // returns and the Sina page is finishing.
        assertTrue(sina.isFinishing());
        assertEquals("解除绑定", text(screen, R.id.sina_weibo_operate_text));
        assertTrue(SPData.getSinaWeiboAccessToken(context, userName).length() > 0);

        screen.findViewById(R.id.tencent_weibo_container).performClick();
        Robolectric.buildActivity(Authorize.class, shadowOf(screen).getNextStartedActivity()).setup();
        // The Tencent result reaches the screen through posted work, so the main looper is idled
        // before the row is read.
        ShadowLooper.idleMainLooper();
        assertEquals("解除绑定", text(screen, R.id.tencent_weibo_operate_text));

        // A click on a bound row unbinds at once: the toast and the row texts are read without a
        // confirm or a wait.
        screen.findViewById(R.id.sina_weibo_container).performClick();
        assertEquals("已解除新浪微博绑定", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tencent_weibo_container).performClick();
        assertEquals("已解除腾讯微博绑定", ShadowToast.getTextOfLatestToast());
        assertEquals("绑定", text(screen, R.id.sina_weibo_operate_text));
        assertEquals("绑定", text(screen, R.id.tencent_weibo_operate_text));
        // Only the Sina token is checked in SPData; the Tencent unbind is checked by its row text
        // alone.
        assertEquals("", SPData.getSinaWeiboAccessToken(context, userName));
    }

    /** The authorization page's redirect: another error reaches the listener as an exception, a refusal cancels. */
    @Test
    public void aRefusedOrFailedAuthorizationNeverCompletes() {
        List<String> heard = new ArrayList<>();
        // The listener is a static field, so it stays set for every SinaAuthActivity built later
        // in the same process.
        SinaWeiboAuth.listener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                heard.add("complete");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                heard.add("exception");
            }
        };
        // The two redirects differ only in the error parameter: error_code alone is expected to
        // reach onWeiboException, and adding error=access_denied reaches onCancel; the expected
        // list follows this array's order.
        for (String redirect : new String[] {"http://www.sina.com?error_code=21330", "http://www.sina.com?error=access_denied&error_code=21330"}) {
            // A fresh activity is built for each redirect, since each one finishes after handling
            // its redirect.
            SinaAuthActivity sina = Robolectric.buildActivity(SinaAuthActivity.class).setup().get();
            WebView web = (WebView) sina.findViewById(R.id.sinaWebView);
            // The page loaded first asks for a token response; this is checked before the redirect
            // is handed over.
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=token"));
            // The redirect goes straight to the shadow's WebViewClient instead of loading a page,
            // which is how the authorization answer is simulated.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
            assertTrue(sina.isFinishing());
        }
        // No "complete" entry appears, so neither redirect is taken as a success.
        assertEquals(List.of("exception", "cancel"), heard);
    }
}
