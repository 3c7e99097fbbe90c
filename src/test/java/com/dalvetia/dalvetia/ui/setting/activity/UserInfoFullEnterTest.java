package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.AccountSteps.addUser;
import static com.dalvetia.dalvetia.testing.AccountSteps.login;
import static com.dalvetia.dalvetia.testing.AccountSteps.started;
import static com.dalvetia.dalvetia.testing.AccountSteps.type;
import static com.dalvetia.dalvetia.testing.AccountSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserInfoFullEnterTest {

    /**
     * MainActivity sends a user whose profile is incomplete (sex "2") to profile completion, whatever login type was
     * stored last: the cropped avatar is uploaded, nickname and sex saved (modifyinfo), and MainActivity opens.
     */
    @Test
    public void anIncompleteProfileIsCompleted() throws Exception {
        StandInServer.ensureRunning();
        Context app = RuntimeEnvironment.getApplication();
        JSONObject user = addUser("id", "full-enter", "key", "20159003", "phone", "13712340003", "nickname", "", "sex", "2", "logo", "");
        SPData.setToken(app, login(user));
        SPData.setLoginType(app, "2");
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("intentId", "0")).setup();
        Intent complete = started(UserInfoFullEnter.class);
        assertNull(complete.getStringExtra("thirdMark"));

        UserInfoFullEnter enter = Robolectric.buildActivity(UserInfoFullEnter.class, complete).setup().get();
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        enter.onActivityResult(UserInfoFullEnter.PHOTORESOULT, Activity.RESULT_OK, cropped);
        assertNotNull(until(() -> user.getString("logo").isEmpty() ? null : user.getString("logo")));
        type(enter, R.id.et_nick_name, "新昵称");
        enter.findViewById(R.id.female).performClick();
        enter.findViewById(R.id.user_info_full_btn).performClick();
        assertNotNull(started(MainActivity.class));
        assertEquals("新昵称", user.getString("nickname"));
        assertEquals("0", user.getString("sex"));
    }
}
