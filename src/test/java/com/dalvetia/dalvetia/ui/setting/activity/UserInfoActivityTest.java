/*
 * Checks the profile page that MainActivity shows in its content frame. Each test logs in a fresh
 * user from profileUser and opens the page through the menu. One test holds STATE's lock so the
 * page opens before its first answer, then checks that the page fills in and unregisters its
 * nickname receiver when destroyed. Another changes nickname, sex and birthday, follows the order,
 * account, password and logout rows, and compares the shared user record with what both the page
 * and the menu show. The last feeds pick and crop results into MainActivity and checks that the
 * uploaded avatar's address is stored and shown the next time the page opens.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 个人中心 (menu → user info): the profile, nickname, sex, birthday, avatar, orders, password and logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private static JSONObject profileUser() {
        JSONObject user = newUser("资料");
        user.put("email", "profile" + user.getString("id") + "@dalvetia.example");
        return user;
    }

    /** MainActivity with the profile page open. */
    private static MainActivity openProfile(JSONObject user) {
        // The user_info_container click opens the page, and idling the main looper lets the
        // fragment attach before the caller looks up its views.
        MainActivity main = openMainWithProfile(user);
        main.findViewById(R.id.user_info_container).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** Right after a first login the profile opens before user/info has answered, and fills in when it does; closed, it stops listening. */
    @Test
    public void theProfileOpensBeforeTheFirstAnswer() {
        JSONObject user = profileUser();
        login(user);
        ActivityController<MainActivity> shown;
        synchronized (STATE) { // the server answers nothing while the app and the page open
            shown = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
            shown.get().findViewById(R.id.user_info_container).performClick();
            ShadowLooper.idleMainLooper();
        }
        // waitFor runs after the lock is released, so the delayed answer can reach the page.
        waitFor(() -> user.getString("email").equals(text(shown.get(), R.id.email)));
        shown.destroy();
        // Once the activity is destroyed, no receiver for the nickname-changed action is left on
        // the application.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(UserInfoActivity.USERINFO_CHANGED_NICKNAME)));
    }

    @Test
    public void theProfileIsShownAndChanged() throws Exception {
        JSONObject user = profileUser();
        MainActivity main = openProfile(user);
        waitFor(() -> text(main, R.id.username).equals(user.getString("nickname")));
        assertEquals(user.getString("email"), text(main, R.id.email));
        // A fresh user's sex shows as "男".
        assertEquals("男", text(main, R.id.tv_sex));

        // nickname: 1 to 8 characters; the menu shows the new one
        main.findViewById(R.id.username_container).performClick();
        Intent nickIntent = shadowOf(main).getNextStartedActivity();
        ChangerNickNameActivity nick = Robolectric.buildActivity(ChangerNickNameActivity.class, nickIntent).setup().get();
        assertEquals(user.getString("nickname"), text(nick, R.id.et_nickName));
        // Nine characters is one more than the limit of 8, so the screen refuses it with a toast.
        type(nick, R.id.et_nickName, "abcdefghi");
        nick.findViewById(R.id.tv_wc).performClick();
        assertEquals("昵称不能超过8个字符", ShadowToast.getTextOfLatestToast());
        type(nick, R.id.et_nickName, "新昵称");
        nick.findViewById(R.id.tv_wc).performClick();
        // The screen finishes only after the server accepts the name, which is why the shared
        // record already holds it.
        waitFor(nick::isFinishing);
        assertEquals("新昵称", user.getString("nickname"));
        assertEquals("新昵称", text(main, R.id.username));
        // The nickname-changed update reaches both the profile's username field and the menu's
        // user_name field.
        assertEquals("新昵称", text(main, R.id.user_name));

        // sex: the dialog's choice is saved
        main.findViewById(R.id.sex_container).performClick();
        // The choice in relativeLayout2 is saved as sex "0" and shown as "女".
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayout2).performClick();
        waitFor(() -> "0".equals(user.getString("sex")));
        assertEquals("女", text(main, R.id.tv_sex));

        // birthday: the picker starts at today for a profile without one
        main.findViewById(R.id.birthday_container).performClick();
        // The page in content_frame is the UserInfoActivity fragment; its picker popup has no id
        // in the activity, so the private field is read by reflection.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Field picker = UserInfoActivity.class.getDeclaredField("timePickerPopupWindow");
        picker.setAccessible(true);
        ((PopupWindow) picker.get(page)).getContentView().findViewById(R.id.btn_sure).performClick();
        // Birthdays are saved as yyyy-MM-dd; a profile without one gets the picker's starting day,
        // which is today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> today.equals(user.getString("birthday")));
        assertEquals(today, text(main, R.id.birthday));

        main.findViewById(R.id.indent_container).performClick();
        // getNextStartedActivity takes each intent off the queue, so each row's check sees only
        // its own start.
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPurchaseActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("订单列表", orders.getStringExtra("title"));
        main.findViewById(R.id.zhanghao_container).performClick();
        assertEquals(AccountBinding2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.password_container).performClick();
        assertEquals(EditPwdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.logout_container).performClick();
        // Logout clears the saved token to "" before starting the login screen and finishing
        // MainActivity.
        assertEquals("", SPData.getToken(main));
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** The avatar: a picture picked from the gallery, cropped, then uploaded; the profile gets its address and shows it again. */
    @Test
    public void aPickedPictureIsUploadedAsTheAvatar() {
        // External storage is reported as mounted before the picture flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        JSONObject user = profileUser();
        MainActivity main = openProfile(user);
        main.findViewById(R.id.user_head_icon).performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the source dialog is the gallery: its intent is ACTION_PICK.
        shadowOf(sources.getListView()).performItemClick(1);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery result with a content URI makes MainActivity start the crop intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // The crop result carries a 120 by 120 bitmap in its "data" extra, which is the picture
        // that gets uploaded.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor(() -> !user.getString("logo").isEmpty());
        // Besides the server record, the local user table must hold the same logo address for the
        // current token.
        waitFor(() -> user.getString("logo").equals(
                new UserInfoManager(main).getUserInfoModelFromLocalTable(SPData.getToken(main)).getLogo()));

        // The next opening fetches the avatar from its address and shows it.
        MainActivity again = openProfile(user);
        // A second MainActivity is opened, and its header image is filled only once the image at
        // the stored address has loaded.
        ImageView head = (ImageView) again.findViewById(R.id.user_head_icon);
        waitFor(() -> head.getDrawable() != null);
    }
}
