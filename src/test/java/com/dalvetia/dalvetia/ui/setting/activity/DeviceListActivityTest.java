/*
 * Drives DeviceListActivity inside MainActivity under Robolectric, using the shared Steps helpers.
 * Each test creates users and devices, logs in and opens the list through openMain. It then checks
 * row contents, clicks, popups and the records left in STATE. Rows are read through rows, which is
 * passed the row count expected at that point, including after a reload. Toasts, started
 * activities and popups are read through Robolectric shadows, not from the screen.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    /** Own, shared-out and shared-to-me devices from Devices/List, each row with what its dtype offers. */
    @Test
    public void listsOwnAndSharedDevicesWithTheirUpgradeDots() {
        JSONObject me = newUser("我"), friend = newUser("朋友");
        // Version 1.0 is the only one below 2.0.1 here, and its row is the one expected to show
        // the upgrade dot. The asserts on row 0 show the room and title taken from the two sides
        // of the hyphen in the name.
        newDevice(me, "卧室-一号", "1.0");
        newDevice(me, "书房-二号", "2.0.1", friend);
        newDevice(friend, "客厅-三号", "2.0.1", me);
        // put edits the returned device record after creation; dtype 1 marks the web-bound device
        // checked below.
        newDevice(me, "办公室-四号", "2.0.1").put("dtype", "1");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        // Children are read by position, so the asserts depend on the rows keeping creation order:
        // own, shared out, shared in, web.
        ListView list = rows(main, 4);
        View own = list.getChildAt(0), sharedOut = list.getChildAt(1), sharedIn = list.getChildAt(2);

        assertEquals("一号", text(own, R.id.tv_device_title));
        assertEquals("卧室", text(own, R.id.tv_roomname));
        assertEquals("未分享", text(own, R.id.share_count));
        assertEquals(View.VISIBLE, own.findViewById(R.id.iv_version_upgrade_tip_dot).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.btn_share).getVisibility());
        assertEquals("已与1人分享", text(sharedOut, R.id.share_count));
        // At version 2.0.1 the dot is INVISIBLE rather than GONE, so it still takes its space in
        // the row.
        assertEquals(View.INVISIBLE, sharedOut.findViewById(R.id.iv_version_upgrade_tip_dot).getVisibility());
        assertEquals("来自" + friend.getString("nickname") + "的分享", text(sharedIn, R.id.tv_originNick));
        // A device shared to me has no share button at all, not merely a hidden one.
        assertEquals(View.GONE, sharedIn.findViewById(R.id.btn_share).getVisibility());

        // a device bound on the web (dtype 1) opens nothing, and a shared one's row only tells so
        View web = list.getChildAt(3);
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_developerDevice).getVisibility());
        // The web row's icon, its delete button and a click on the shared-in row follow.
        // shownToastCount covers the whole test, so any toast from an earlier step would change
        // the expected 3.
        web.findViewById(R.id.iv_device_icon).performClick();
        web.findViewById(R.id.btn_dele).performClick();
        list.performItemClick(sharedIn, 2, 2);
        assertEquals("无法获取设备信息，请登录网页版", ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
        // getNextStartedActivity returns null when nothing was started, so none of these clicks
        // may open a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Deleting an own device (devices/{id}/delete) and removing one shared with me (unShare/1); the list reloads. */
    @Test
    public void deletesAnOwnDeviceAndRemovesOneSharedWithMe() {
        JSONObject me = newUser("删除"), owner = newUser("主人");
        // shared is created by owner with me as its share target, so it appears in my list as a
        // shared-in row.
        JSONObject own = newDevice(me, "卧室-一号", "2.0.1"), shared = newDevice(owner, "客厅-二号", "2.0.1", me);
        login(me);
        ListView list = rows(openMain("DeviceListActivity"), 2);
        list.getChildAt(0).findViewById(R.id.btn_dele).performClick();
        // confirm returns the dialog's message, which tells the own-device prompt apart from the
        // shared-device one below. The deletion goes ahead after it.
        assertEquals("确定删除该设备吗?", confirm());
        // The success toast is polled for before the server records are inspected.
        waitFor(() -> "删除设备成功".equals(ShadowToast.getTextOfLatestToast()));
        // STATE.find returns null once no devices record carries this device_id.
        assertNull(STATE.find("devices", "device_id", own.getString("device_id")));

        // The list is expected to have reloaded to one row, so child 0 is now the shared device.
        rows(list, 1).getChildAt(0).findViewById(R.id.btn_dele).performClick();
        assertEquals("确定要删除来自“" + owner.getString("nickname") + "”的分享设备吗?", confirm());
        rows(list, 0);
        // The removal shows up as an empty shares array on the owner's device.
        assertTrue(shared.getJSONArray("shares").isEmpty());
    }

    /** The add button shows the add popup and hides it again; its items start the sound-wave setup and the scanner. */
    @Test
    public void addButtonTogglesThePopupThatStartsTheSetups() {
        login(newUser("添加"));
        MainActivity main = openMain("DeviceListActivity");
        // Waiting for the empty list first makes sure the screen has loaded before the add button
        // is used.
        rows(main, 0);
        View add = main.findViewById(R.id.imageView1_add_device);
        add.performClick();
        // The same popup instance is checked after the second click, to show that it was dismissed
        // and not replaced.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        add.performClick();
        assertFalse(popup.isShowing());
        // After the third click the popup is read again, because a new window may back it.
        add.performClick();
        popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.directAdd_tv).performClick();
        assertEquals(SoundConfigNetActivity1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Choosing an item also dismisses the popup.
        assertFalse(popup.isShowing());

        // the empty list's own button: its popup's scan item
        main.findViewById(R.id.iv_no_device).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.two_dimensional_code).performClick();
        // The scanner is started for a result, so it is read with getNextStartedActivityForResult,
        // unlike the setup screen above.
        assertEquals(MipcaActivityCapture.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** A long press and a drag moves a row; the order is kept for the next opening of the list. */
    @Test
    public void dragReordersAndTheOrderIsKept() {
        JSONObject me = newUser("拖动");
        JSONObject first = newDevice(me, "卧室-一号", "2.0.1"), second = newDevice(me, "书房-二号", "2.0.1");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        ListView list = rows(main, 2);
        View row0 = list.getChildAt(0), row1 = list.getChildAt(1);
        // x is the row's horizontal middle; from and to are the vertical centres of rows 0 and 1
        // in list coordinates. For example, tops 0 and 100 with height 100 give from 50 and to
        // 150.
        int x = row0.getWidth() / 2, from = row0.getTop() + row0.getHeight() / 2, to = row1.getTop() + row1.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, from, 0));
        // Advancing the main looper past the long-press timeout plus 100 ms lets the long press
        // fire before any move arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // A move at the press point comes first, then a move to row 1's centre, then the release
        // there.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, to, 0));
        assertEquals(second.getString("device_id"), ((UserDeviceInfo) list.getItemAtPosition(0)).getDevice_id());

        // The screen is left with back, and the list is reopened. The dragged order is polled for
        // there, not asserted at once.
        main.findViewById(R.id.iv_back).performClick();
        ListView again = rows(openMain("DeviceListActivity"), 2);
        waitFor(() -> second.getString("device_id").equals(((UserDeviceInfo) again.getItemAtPosition(0)).getDevice_id()));
        assertEquals(first.getString("device_id"), ((UserDeviceInfo) again.getItemAtPosition(1)).getDevice_id());
    }
}
