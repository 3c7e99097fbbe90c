/*
 * Starts from DeviceListActivity inside MainActivity and follows the intents it starts into
 * SharedListActivity, DeviceDirectSharingActivity and DeviceAppToQRActivity. Each is built from
 * the captured intent with start, so it receives the same extras. The first test lists and revokes
 * a share. The second shares by account name and shows the device's QR code. Results are checked
 * on the device record and on shareRequests in STATE.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharedListActivityTest {

    /** An own device's row opens who it is shared with (ShareUserList); a long press on one revokes it (unShare/0). */
    @Test
    public void shareListShowsTheUsersAndRevokesOne() {
        JSONObject me = newUser("分享"), friend = newUser("好友");
        JSONObject device = newDevice(me, "卧室-一号", "2.0.1", friend);
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        ListView list = rows(main, 1);
        // Clicking an own device's row starts the share list for a result.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SharedListActivity.class.getName(), intent.getComponent().getClassName());

        SharedListActivity shares = start(SharedListActivity.class, intent);
        GridView grid = (GridView) shares.findViewById(R.id.gridView1);
        // Both counts are waited for: the adapter must have loaded, and the grid must have laid
        // out the child to press.
        waitFor(() -> grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        assertEquals(friend.getString("nickname"), text(grid.getChildAt(0), R.id.tv_device_title));
        // Revoking is done by a long press on the head icon, not by a click.
        grid.getChildAt(0).findViewById(R.id.users_head_icon).performLongClick();
        assertEquals("确定删除“" + friend.getString("nickname") + "”查看权限?", confirm());
        // The adapter empties once the server has answered.
        waitFor(() -> grid.getAdapter().getCount() == 0);
        assertEquals("取消分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(device.getJSONArray("shares").isEmpty());
    }

    /** The row's share sheet: by account name (Share) asks that user to accept, an unknown name is refused; by QR code. */
    @Test
    public void sharesByAccountNameAndByQrCode() {
        JSONObject me = newUser("直接"), friend = newUser("收到");
        JSONObject device = newDevice(me, "卧室-一号", "2.0.1");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        rows(main, 1).getChildAt(0).findViewById(R.id.btn_share).performClick();
        View sheet = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        // button3 is the sheet's account-name item; its intent carries the device id as deviceId.
        sheet.findViewById(R.id.button3).performClick();
        Intent direct = shadowOf(main).getNextStartedActivity();
        assertEquals(device.getString("device_id"), direct.getStringExtra("deviceId"));

        DeviceDirectSharingActivity sharing = start(DeviceDirectSharingActivity.class, direct);
        // As in the list, the title is the part of the name after the hyphen.
        assertEquals("一号", text(sharing, R.id.tv_device_title));
        EditText name = (EditText) sharing.findViewById(R.id.et_nickName);
        name.setText("没有这个人");
        // logout_container acts as the send button here; an unknown name gets the refusal toast
        // from the server's answer.
        sharing.findViewById(R.id.logout_container).performClick();
        waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The friend is found by phone number, and success makes the screen finish.
        name.setText(friend.getString("phone"));
        sharing.findViewById(R.id.logout_container).performClick();
        waitFor(() -> "已分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sharing.isFinishing());
        // The request is looked up by the friend's id and must name the shared device.
        JSONObject request = STATE.find("shareRequests", "user", friend.getString("id"));
        assertEquals(device.getString("device_id"), request.getString("device_id"));

        // The sheet's QR item: the code of the device for my key
        rows(main, 1).getChildAt(0).findViewById(R.id.btn_share).performClick();
        // The popup is read again after the sheet is reopened.
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.button2).performClick();
        Intent qr = shadowOf(main).getNextStartedActivity();
        // The QR screen receives the device's sn under the extra mac.
        assertEquals(device.getString("sn"), qr.getStringExtra("mac"));
        DeviceAppToQRActivity code = start(DeviceAppToQRActivity.class, qr);
        // The heading uses the full device name, room and title together.
        assertEquals("分享设备“卧室-一号”", text(code, R.id.tv_logotype));
        // The image view must hold a generated bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) code.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
    }
}
