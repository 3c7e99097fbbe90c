package com.dalvetia.dalvetia.ui.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** After a login, MainActivity opens on the home page; a menu item opens its page and Back returns home. */
    @Test
    public void opensHomeAndTheMenuSwitchesPages() {
        StandInServer.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        synchronized (StandInServer.STATE) {
            JSONObject user = StandInServer.STATE.find("users", "id", "1");
            SPData.setToken(context, StandInServer.STATE.login(user));
            SPData.setUserName(context, user.getString("phone"));
        }
        Intent intent = new Intent(context, MainActivity.class).putExtra("intentId", "0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(home instanceof HomeFragment);
        RadioGroup menu = (RadioGroup) activity.findViewById(R.id.rg_left_menu);
        assertEquals(R.id.rb_home, menu.getCheckedRadioButtonId());

        // Each item opens its page (shown by a view of its own) and closes the menu; Back returns home.
        int[][] pages = { {R.id.user_info_container, R.id.zhanghao_container}, {R.id.rb_message, R.id.xlv_remind_list},
                {R.id.rb_devices, R.id.lv_device_list}, {R.id.rb_connects, R.id.relativeLayout1},
                {R.id.feedback, R.id.et_feedback_content}, {R.id.rb_buy, R.id.detailWebView},
                {R.id.btn_setting, R.id.btn_network_check} };
        for (int[] page : pages) {
            activity.findViewById(R.id.btn_menu).performClick();
            assertTrue(activity.getSlidingMenu().isMenuShowing());
            activity.findViewById(page[0]).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(activity.getSlidingMenu().isMenuShowing());
            assertTrue(home.isHidden());
            assertTrue(activity.findViewById(page[1]).isShown());

            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertFalse(home.isHidden());
            assertFalse(activity.findViewById(page[1]).isShown());
            assertEquals(R.id.rb_home, menu.getCheckedRadioButtonId());
        }
    }
}
