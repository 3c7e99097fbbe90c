/*
 * Logs the seeded user in and opens DeviceAppToQRActivity for the seeded device, then opens its
 * share popup, which writes a screenshot to external storage on its own thread. Each test picks
 * one target from the popup and follows the screen it starts through its flow against
 * StandInServer. The checks cover the posts recorded in STATE lists, the toasts, and which
 * activities start or finish. sharePopup deletes the file first, so its wait only ends on a fresh
 * picture that has been fully written. Sina covers the counter, the web authorization and the rule
 * that only the send button posts. Tencent covers the no-storage case and the sign-in. WeChat
 * covers the reply route and the ifWeiXinShare flag. QQ covers the listener's answer.
 */
package com.dalvetia.dalvetia.control;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.add;
import static com.dalvetia.dalvetia.testing.Steps.follow;
import static com.dalvetia.dalvetia.testing.Steps.login;
import static com.dalvetia.dalvetia.testing.Steps.seededUser;
import static com.dalvetia.dalvetia.testing.Steps.type;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.AccessTokenKeeper;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.Constant;
import com.dalvetia.dalvetia.ui.home.activity.SinaShareActivity;
import com.dalvetia.dalvetia.ui.home.activity.TencentShareActivity;
import com.dalvetia.dalvetia.ui.setting.activity.DeviceAppToQRActivity;
import com.dalvetia.dalvetia.ui.setting.activity.SinaAuthActivity;
import com.dalvetia.dalvetia.wxapi.PYQEntryActivity;
import com.dalvetia.dalvetia.wxapi.WXEntryActivity;
import com.dalvetia.dalvetia.wxapi.WechatActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.weibo.sdk.android.component.Authorize;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The QR page's share popup: its screenshot goes to Sina and Tencent weibo, WeChat (friend and Moments) and QQ. In the
 * start's graphics mode (robolectric.properties), where the saved picture is really read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private Activity qrPage;
    /**
     * The picture the popup writes and the share screens read back; it is deleted before each
     * popup so that an old file can never end the wait.
     */
    private File screenshot;

    @Before
    public void openTheQrPage() {
        // Storage must read as mounted before the page is set up, because the screenshot path lies
        // on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screenshot = new File(Environment.getExternalStorageDirectory(), "Demo/ScreenImages/Screen_1.png");
        login(seededUser());
        // as the device list's share popup opens it for the seeded device
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceAppToQRActivity.class)
                .putExtra("mac", "A0B1C2D3E4F5").putExtra("title", "空气盒子");
        qrPage = Robolectric.buildActivity(DeviceAppToQRActivity.class, intent).setup().get();
        // Runs the work posted during the page's setup before any test clicks.
        ShadowLooper.idleMainLooper();
    }

    /** The page's share button: the popup saves the page's picture, then shows the four targets. */
    private CustomSharePopupWindow sharePopup() throws Exception {
        screenshot.delete();
        qrPage.findViewById(R.id.tv_share).performClick();
        CustomSharePopupWindow popup = (CustomSharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Holds the length seen on the previous poll; it starts at -1 so the first poll can never
        // count as stable.
        long[] size = {-1};
        waitFor(() -> { // written on the popup's own thread: done once its size holds and it reads as a picture
            long now = screenshot.length();
            // Two equal non-zero lengths on consecutive polls, about 10 ms apart, mean the file
            // has stopped growing: 0 then 0 is refused, while 4096 then 4096 passes if the file
            // also decodes.
            boolean held = now > 0 && now == size[0];
            size[0] = now;
            try {
                return held && BitmapFactory.decodeFile(screenshot.getPath()) != null;
            } catch (RuntimeException stillWriting) {
                return false;
            }
        });
        return popup;
    }

    private Intent click(CustomSharePopupWindow popup, int target) {
        popup.getContentView().findViewById(target).performClick();
        // Each target closes the popup before it starts its screen.
        assertFalse(popup.isShowing());
        // Read from the page's shadow because the popup starts share screens through qrPage; the
        // QQ target starts none, so this gives null there.
        return shadowOf(qrPage).getNextStartedActivity();
    }

    private static Bitmap picture(Activity shareScreen) {
        // Gives null when the screen's drawable holds no bitmap, which the Tencent test relies on
        // when storage is missing.
        return ((BitmapDrawable) ((ImageView) shareScreen.findViewById(R.id.img_send)).getDrawable()).getBitmap();
    }

    private static JSONObject last(String list) {
        // The newest entry of a STATE list, which is the post the last share added; on an empty
        // list, index -1 throws.
        JSONArray posts = STATE.list(list);
        return posts.getJSONObject(posts.size() - 1);
    }

    /** Sina: the counter and the 140-character rule, then the web authorization, then the post of text and picture. */
    @Test
    public void sinaAuthorizesOnTheWebThenPostsTheTextAndPicture() throws Exception {
        Intent intent = click(sharePopup(), R.id.imageView1);
        assertEquals(SinaShareActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SinaShareActivity> controller = Robolectric.buildActivity(SinaShareActivity.class, intent).setup();
        SinaShareActivity sina = controller.get();
        assertNotNull(picture(sina));
        EditText text = sina.findViewById(R.id.et_send);
        TextView counter = sina.findViewById(R.id.wordCounterTextView);

        // 141 copies of one character are one over the 140 limit, so the counter shows 140 - 141 =
        // -1 in red and sending is refused with a toast.
        text.setText(new String(new char[141]).replace('\0', '好'));
        assertEquals("-1", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        sina.findViewById(R.id.btn_send_share).performClick();
        assertEquals("已超出1字，请删减后再分享", ShadowToast.getTextOfLatestToast());
        // No screen starts while the text is over the limit.
        assertNull(shadowOf(sina).getNextStartedActivity());

        text.setText("我家的空气");
        // Five characters leave 140 - 5 = 135.
        assertEquals("135", counter.getText().toString());
        sina.findViewById(R.id.btn_send_share).performClick();
        Intent authIntent = shadowOf(sina).getNextStartedActivity();
        assertEquals(SinaAuthActivity.class.getName(), authIntent.getComponent().getClassName());
        SinaAuthActivity auth = Robolectric.buildActivity(SinaAuthActivity.class, authIntent).setup().get();
        // follow hands the authorize page's redirect to the WebView's client, which finishes
        // SinaAuthActivity and stores the token.
        follow(auth.findViewById(R.id.sinaWebView)); // the WebView's part: the authorize page redirects back to the app
        assertTrue(auth.isFinishing());
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());

        // The post is sent only on the return to SinaShareActivity after authorizing; the screen
        // finishes once the post is accepted.
        controller.pause().stop().restart().resume(); // back from the authorization page: the post goes out
        waitFor(sina::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我家的空气", last("weiboStatuses").getString("text"));
        assertTrue(last("weiboStatuses").getIntValue("pic_size") > 0);
        // After a successful post the saved screenshot is removed.
        assertFalse(screenshot.exists());
    }

    /** Sina with a token already stored: coming back to the screen posts nothing; only the send button does. */
    @Test
    public void sinaPostsNothingWhenTheUserOnlyComesBackToTheScreen() throws Exception {
        Intent intent = click(sharePopup(), R.id.imageView1);
        // Registers the token with StandInServer and stores it both in AccessTokenKeeper and in
        // SPData under the user name, so the screen starts out already authorized.
        add("weiboTokens", "{access_token:'SINA-TOKEN'}");
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken("SINA-TOKEN");
        AccessTokenKeeper.writeAccessToken(qrPage, token);
        SPData.setSinaWeiboAccessToken(qrPage, SPData.getUserName(qrPage), "SINA-TOKEN");
        ActivityController<SinaShareActivity> controller = Robolectric.buildActivity(SinaShareActivity.class, intent).setup();
        SinaShareActivity sina = controller.get();
        ((EditText) sina.findViewById(R.id.et_send)).setText("还没想好");
        // The post count before the return, so the check below can see that nothing was added.
        int posts = STATE.list("weiboStatuses").size();

        controller.pause().stop().restart().resume(); // back from another app, send not tapped
        // The wait is capped at one second: the lambda turns true on timeout, so waitFor returns
        // instead of failing, and the asserts then check that nothing finished or was posted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> sina.isFinishing() || System.currentTimeMillis() > end);
        assertFalse(sina.isFinishing());
        assertEquals(posts, STATE.list("weiboStatuses").size());
    }

    /** Tencent weibo (nothing starts its screen): without storage it opens empty; with the picture it signs in, then posts. */
    @Test
    public void tencentWeiboSignsInOnTheWebThenPostsThePicture() throws Exception {
        // With storage removed the screen finds no picture; storage is mounted again before the
        // popup writes a fresh one.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        TencentShareActivity withoutStorage = Robolectric.buildActivity(TencentShareActivity.class).setup().get();
        assertNull(picture(withoutStorage));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the written picture is needed here, because TencentShareActivity is built directly,
        // so the popup is just closed.
        sharePopup().dismiss();

        ActivityController<TencentShareActivity> controller = Robolectric.buildActivity(TencentShareActivity.class).setup();
        TencentShareActivity tencent = controller.get();
        assertNotNull(picture(tencent));
        type(tencent, R.id.et_send, "我家的空气");
        TextView counter = tencent.findViewById(R.id.wordCounterTextView);
        assertEquals("135", counter.getText().toString());
        // Under the limit, the counter keeps the normal input colour R.color.shuru instead of red.
        assertEquals(tencent.getResources().getColor(R.color.shuru), counter.getCurrentTextColor());

        tencent.findViewById(R.id.btn_send_share).performClick();
        Intent signIn = shadowOf(tencent).getNextStartedActivity();
        assertEquals(Authorize.class.getName(), signIn.getComponent().getClassName());
        // The Authorize sign-in screen finishes straight after setup.
        assertTrue(Robolectric.buildActivity(Authorize.class, signIn).setup().get().isFinishing());

        // Coming back to the screen after signing in sends the post, and the screen finishes once
        // the post is done.
        controller.pause().stop().restart().resume();
        waitFor(tencent::isFinishing);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("我家的空气", last("tencentWeiboPosts").getString("text"));
    }

    /** WeChat friend and Moments: each sends the picture as an image message, and WeChat's reply ends at WXEntryActivity. */
    @Test
    public void wechatFriendAndMomentsGetThePictureAndTheReplyReachesWXEntry() throws Exception {
        // Both targets follow the same flow: imageView2 leads to WechatActivity for a friend, and
        // imageView3 leads to PYQEntryActivity for Moments.
        for (Class<?> screen : new Class<?>[] {WechatActivity.class, PYQEntryActivity.class}) {
            Intent intent = click(sharePopup(), screen == WechatActivity.class ? R.id.imageView2 : R.id.imageView3);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            Activity sender = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            // The sender finishes as soon as it hands over the message, and the reply is started
            // from it as WXEntryActivity.
            assertTrue(sender.isFinishing());
            Intent reply = shadowOf(sender).getNextStartedActivity();
            assertNotNull("WeChat sent no reply", reply);
            assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());

            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
            assertTrue(entry.isFinishing());
            assertNull(shadowOf(entry).getNextStartedActivity()); // a share's reply logs no one in
            assertFalse(Constant.ifWeiXinShare); // so a later WeChat sign-in is handled again
        }
        screenshot.delete(); // nothing to share: nothing is sent, and a later WeChat sign-in is still handled
        for (Class<?> screen : new Class<?>[] {WechatActivity.class, PYQEntryActivity.class}) {
            // Built without an intent and with no picture on disk; each must still leave
            // ifWeiXinShare false.
            Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup();
            assertFalse(Constant.ifWeiXinShare);
        }
    }

    /** QQ: the popup hands QQ the saved picture, and QQ answers success. */
    @Test
    public void qqGetsTheSavedPicture() throws Exception {
        CustomSharePopupWindow popup = sharePopup();
        final Object[] answer = new Object[1];
        // Replaces the popup's QQ listener so the answer lands in answer[0]: the response, a
        // UiError, or "cancel".
        popup.qqShareListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                answer[0] = response;
            }

            @Override
            public void onError(UiError error) {
                answer[0] = error;
            }

            @Override
            public void onCancel() {
                answer[0] = "cancel";
            }
        };
        // The QQ target starts no activity from the page; the answer arrives later on the
        // listener.
        assertNull(click(popup, R.id.imageView4));
        waitFor(() -> answer[0] != null);
        // Expects the success answer, a JSON response with ret 0; a UiError or "cancel" in
        // answer[0] would fail the cast.
        assertEquals(0, ((org.json.JSONObject) answer[0]).getInt("ret"));
    }
}
