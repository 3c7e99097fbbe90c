/*
 * Opens PushActivity twice for one user with a single device. The first time it flips the
 * new-message and comment switches and turns off one sensor's reminder. The second time it checks
 * that the saved state comes back from the server, then turns that sensor on again through its
 * row's own switch. After each change the test inspects the user's forbiddenSensors array, whose
 * entries are a device_id, a slash and a sensor number. Every change is confirmed by waiting for
 * its toast before the next step.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.setting.adapter.PushAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 新消息提醒 (settings → PushActivity): the switches and each sensor's notifications are saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    /** PushActivity once its sensor list and its reminder switches (the comment reminder's as given) have loaded. */
    private static PushActivity open(boolean commentReminder) {
        PushActivity push = Robolectric.buildActivity(PushActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) push.findViewById(R.id.list);
        // The wait needs one group, the comment switch equal to the argument, and switch2 on.
        // Passing false on reopening makes it wait until the saved comment setting has loaded.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1 && push.is_schema_switch1 == commentReminder
                && push.is_schema_switch2);
        return push;
    }

    /**
     * Polls until the latest toast is exactly this text.
     */
    private static void awaitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchesAndSensorNotificationsAreSavedAndShownAgain() {
        JSONObject user = newUser("提醒");
        JSONObject device = newDevice(user, "书房-空气盒子", "1.0");
        login(user);
        PushActivity push = open(true);
        waitFor(() -> !push.is_no_disturbing_schema); // user/info's answer
        ExpandableListView list = (ExpandableListView) push.findViewById(R.id.list);
        assertEquals("书房-空气盒子", ((PushAdapter) list.getExpandableListAdapter()).getGroup(0).getTitle());

        push.findViewById(R.id.ib_schema_switch).performClick();
        awaitToast("新消息提醒已开启");
        push.findViewById(R.id.ib_schema_switch1).performClick();
        awaitToast("评论提醒已关闭");
        // Expanding group 0 and idling lays out its children. Position 1 is the first child,
        // because position 0 is the group header.
        list.expandGroup(0);
        ShadowLooper.idleMainLooper();
        View firstSensor = list.getChildAt(1);
        list.performItemClick(firstSensor, 1, list.getItemIdAtPosition(1));
        awaitToast("已关闭该传感器的提醒");
        // The first sensor's key is the device id followed by /1.
        String key = device.getString("device_id") + "/1";
        assertTrue(user.getJSONArray("forbiddenSensors").contains(key));

        // Opened again, the screen shows what the server saved.
        PushActivity again = open(false);
        assertTrue(again.is_no_disturbing_schema);
        PushAdapter sensors = (PushAdapter) ((ExpandableListView) again.findViewById(R.id.list)).getExpandableListAdapter();
        // Child 0 is the sensor turned off earlier, so it alone is forbidden.
        assertEquals(1, sensors.getChild(0, 0).getIsforbidden());
        assertEquals(0, sensors.getChild(0, 1).getIsforbidden());

        // The row's own switch turns it back on.
        View row = sensors.getChildView(0, 0, false, null, null);
        row.findViewById(R.id.ib_push_list).performClick();
        awaitToast("已开启该传感器的提醒");
        assertFalse(user.getJSONArray("forbiddenSensors").contains(key));
    }
}
