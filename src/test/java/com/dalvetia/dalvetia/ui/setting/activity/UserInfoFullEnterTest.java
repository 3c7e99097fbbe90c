/*
 * Checks that MainActivity sends a user with an empty nickname and sex "2" to UserInfoFullEnter.
 * The test then uploads a cropped avatar, saves a nickname and sex, and expects MainActivity to
 * start again.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFullEnterTest {

    /**
     * MainActivity sends a user whose profile is incomplete (sex "2") to profile completion, whatever login type was
     * stored last: the cropped avatar is uploaded, nickname and sex saved (modifyinfo), and MainActivity opens.
     */
    @Test
    public void anIncompleteProfileIsCompleted() {
        JSONObject user = newUser("").fluentPut("nickname", "").fluentPut("sex", "2");
        // login returns the Context whose stored login type is set to "2", so the redirect does
        // not depend on the login type.
        SPData.setLoginType(login(user), "2");
        openMain(null);
        // Without a third-party login the intent carries no thirdMark.
        Intent complete = started(UserInfoFullEnter.class);
        assertNull(complete.getStringExtra("thirdMark"));

        UserInfoFullEnter enter = Robolectric.buildActivity(UserInfoFullEnter.class, complete).setup().get();
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // onActivityResult is called directly with PHOTORESOULT, which skips the pick and crop
        // screens; the 200 by 200 bitmap is what gets uploaded.
        enter.onActivityResult(UserInfoFullEnter.PHOTORESOULT, Activity.RESULT_OK, cropped);
        waitFor(() -> !user.getString("logo").isEmpty());
        type(enter, R.id.et_nick_name, "新昵称");
        enter.findViewById(R.id.female).performClick();
        enter.findViewById(R.id.user_info_full_btn).performClick();
        started(MainActivity.class);
        assertEquals("新昵称", user.getString("nickname"));
        // The female choice is saved as sex "0".
        assertEquals("0", user.getString("sex"));
    }
}
