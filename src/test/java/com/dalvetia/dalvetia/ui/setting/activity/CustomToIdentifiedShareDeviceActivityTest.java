/*
 * Seeds two share requests from one owner to a new user. After login, MainActivity's device list
 * must start CustomToIdentifiedShareDeviceActivity for a result, with both requests in its extra.
 * The confirm screen is built from that intent and shows one card per request in its pager; each
 * accept or ignore removes a card. The accepted device then appears in the list still open in
 * MainActivity. Destroying the controller must leave no receiver registered for the shared-device
 * action.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomToIdentifiedShareDeviceActivityTest {

    /** Shares waiting for me open the confirm cards after login; accepting one adds the device to my list, ignoring drops it; closed, the cards stop listening. */
    @Test
    public void acceptsOneIncomingShareAndIgnoresTheOther() {
        JSONObject me = newUser("确认"), owner = newUser("来自");
        JSONObject accepted = newDevice(owner, "书房-一号", "2.0.1"), ignored = newDevice(owner, "客厅-二号", "2.0.1");
        for (JSONObject device : new JSONObject[] {accepted, ignored}) {
            String id = device.getString("device_id");
            // Each request's tcuid joins the device id and the receiver's id with a hyphen; user
            // is the field the later check filters on.
            add("shareRequests", "{tcuid:'" + id + "-" + me.getString("id") + "',device_id:'" + id + "',user:'" + me.getString("id") + "'}");
        }
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        // The confirm screen is started asynchronously after the list loads, so the start is
        // peeked for until it appears, then taken.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent cards = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(2, ((List<?>) cards.getSerializableExtra("toIdentifiedShareDeviceModer")).size());

        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<CustomToIdentifiedShareDeviceActivity> shown = Robolectric.buildActivity(CustomToIdentifiedShareDeviceActivity.class, cards).setup();
        CustomToIdentifiedShareDeviceActivity confirm = shown.get();
        ViewGroup pager = (ViewGroup) confirm.findViewById(R.id.vPager);
        assertEquals("分享设备“书房-一号”给你", text(pager.getChildAt(0), R.id.tv_logotype));
        assertEquals(owner.getString("nickname"), text(pager.getChildAt(0), R.id.tv_nickname));
        pager.getChildAt(0).findViewById(R.id.accept_container).performClick();
        // Accepting drops that card from the pager, so the remaining card moves to index 0.
        waitFor(() -> pager.getChildCount() == 1);
        assertEquals("客厅-二号", text(pager.getChildAt(0), R.id.tv_device_title));
        UserDeviceInfo added = (UserDeviceInfo) rows(main, 1).getItemAtPosition(0);
        assertEquals(accepted.getString("device_id"), added.getDevice_id());
        assertEquals("2", added.getDtype());

        pager.getChildAt(0).findViewById(R.id.ignore_container).performClick();
        // Ignoring the last remaining card closes the screen.
        waitFor(confirm::isFinishing);
        // Afterwards no request addressed to this user is left in the shared state, and the
        // ignored device has no shares.
        assertTrue(STATE.list("shareRequests").stream().noneMatch(r -> me.getString("id").equals(((JSONObject) r).getString("user"))));
        assertTrue(ignored.getJSONArray("shares").isEmpty());
        shown.destroy();
        // With no receiver for this action after destroy, the screen has unregistered what it
        // listened on.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("user.processing.is.sharedDevice")));
    }
}
