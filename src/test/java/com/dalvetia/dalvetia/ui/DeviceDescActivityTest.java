/*
 * Drives DeviceDescActivity, where a device's room and description are chosen, against seeded
 * server state. The first test adds a custom room through a dialog, deletes it in edit mode, then
 * picks a built-in room with a description and checks the result intent, the server's device title
 * and the home screen's cached list. The second starts from an empty roomid with custom rooms
 * seeded and checks that saving while edit mode is on still sends the room and description. label
 * finds a room chip by its text anywhere under a layout.
 */
package com.dalvetia.dalvetia.ui;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.add;
import static com.dalvetia.dalvetia.testing.Steps.openMain;
import static com.dalvetia.dalvetia.testing.Steps.signIn;
import static com.dalvetia.dalvetia.testing.Steps.type;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceDescActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Adds and deletes an own room, then saves a room and description, which the server and the home list get. */
    @Test
    public void addsAndDeletesARoomAndSavesTheDescription() throws Exception {
        // One device titled "主卧-盒子" in room 101; the returned user completes the seeded "D@" id,
        // which is why the intent uses "D" + user.
        String user = signIn("[{'device_id':'D@','sn':'','title':'主卧-盒子','roomid':'101'}]", "[{'device_id':'D@','s':5,'ago':1,'v':20}]");
        // The home screen is opened first so that its device list exists to be reloaded after the
        // save.
        openMain(null);
        Intent intent = new Intent(context, DeviceDescActivity.class).putExtra("device_id", "D" + user)
                .putExtra("device_desc", "主卧-盒子").putExtra("dtype", "0").putExtra("roomid", "101");
        Activity activity = Robolectric.buildActivity(DeviceDescActivity.class, intent).setup().get();
        ViewGroup rooms = (ViewGroup) activity.findViewById(R.id.device_layout);

        // The "+自定义" chip opens a name dialog; the name is typed into the dialog's own EditText,
        // and its negative button is the one that adds the room here.
        waitFor(() -> label(rooms, "+自定义")).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("阳台");
        name.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView added = waitFor(() -> label(rooms, "阳台"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

        // tv_right turns on edit mode, in which the delete icon sits beside each room's label, so
        // it is looked up through the label's parent.
        activity.findViewById(R.id.tv_right).performClick();
        ((View) label(rooms, "阳台").getParent()).findViewById(R.id.ic_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // label returns null once the chip is gone, which is what ends this wait.
        waitFor(() -> label(rooms, "阳台") == null);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The room must be gone from the server state as well, not just from the screen.
        assertNull(STATE.find("defineRooms", "title", "阳台"));

        // "次卧" is a built-in room whose result roomid is "102", different from the seeded 101, so
        // the result proves the new room was taken.
        label(rooms, "次卧").performClick();
        type(activity, R.id.et_roomdesc, "床头");
        activity.findViewById(R.id.btn_send).performClick();
        // The activity finishes itself after a successful save, so finishing marks the end of the
        // save round trip.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("次卧", result.getStringExtra("title"));
        assertEquals("床头", result.getStringExtra("desc"));
        assertEquals("102", result.getStringExtra("roomid"));
        // The server title joins room and description with "-": "次卧" and "床头" give "次卧-床头".
        assertEquals("次卧-床头", STATE.find("devices", "device_id", "D" + user).getString("title"));
        // The home page reloads its list on the broadcast.
        LocalUserDeviceInfoManager cache = new LocalUserDeviceInfoManager(context);
        // get(0) is the only device this user has.
        waitFor(() -> "次卧-床头".equals(cache.getUserDeviceInfoList(SPData.getToken(context)).get(0).getTitle()));
    }

    /** A device in an own room: in edit mode "确定" still saves the room and description. */
    @Test
    public void savesAnOwnRoomFromEditMode() throws Exception {
        String user = signIn("[{'device_id':'D@','sn':'','title':'露台-盒子','roomid':''}]", "[{'device_id':'D@','s':5,'ago':1,'v':20}]");
        // Two custom rooms of typeid '2' for this user; "露台" matches the room part of the device's
        // title while its roomid is empty.
        add("defineRooms", "[{user:'" + user + "',typeid:'2',title:'露台'},{user:'" + user + "',typeid:'2',title:'书房'}]");
        Intent intent = new Intent(context, DeviceDescActivity.class).putExtra("device_id", "D" + user)
                .putExtra("device_desc", "露台-盒子").putExtra("dtype", "0").putExtra("roomid", "");
        Activity activity = Robolectric.buildActivity(DeviceDescActivity.class, intent).setup().get();
        // Waiting for "书房" makes sure the custom rooms have loaded before the description is
        // typed.
        waitFor(() -> label((ViewGroup) activity.findViewById(R.id.device_layout), "书房"));
        type(activity, R.id.et_roomdesc, "窗边");
        // Edit mode is switched on right before sending; the result title must still be "露台", the
        // room of the seeded title.
        activity.findViewById(R.id.tv_right).performClick();
        activity.findViewById(R.id.btn_send).performClick();
        waitFor(activity::isFinishing);
        assertEquals("露台", shadowOf(activity).getResultIntent().getStringExtra("title"));
        assertEquals("露台-窗边", STATE.find("devices", "device_id", "D" + user).getString("title"));
    }

    /** The room label with the text, or null. */
    private static TextView label(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.getId() == R.id.tv_lable && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            TextView found = child instanceof ViewGroup ? label((ViewGroup) child, text) : null;
            if (found != null) return found;
        }
        return null;
    }
}
