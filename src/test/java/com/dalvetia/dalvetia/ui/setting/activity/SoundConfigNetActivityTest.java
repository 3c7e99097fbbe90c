/*
 * Drives the sound-based network setup screens under Robolectric. The first test puts a waiting
 * device into the shared STATE and fakes a plugged headset and a Wi-Fi connection. It then walks
 * steps 1 to 3 and checks that the device is stored under the logged-in user and appears in
 * MainActivity's device list. The second test empties the waiting devices so that step 3 runs out
 * of time, then follows the restart through step 4 back to step 1. Step 3 is built with an
 * ActivityController in both tests, so each test can destroy it at the end.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoundConfigNetActivityTest {

    /** Headset, Wi-Fi name and password, the setup sound: the waiting device joins under my key and shows in my list. */
    @Test
    public void theWaitingDeviceHearsTheSoundAndJoins() {
        JSONObject me = newUser("声波");
        // The serial ends with the user's id, so the lookup in STATE.find later matches only this
        // test's device.
        String sn = "c0ffee" + me.getString("id");
        // The shared STATE is changed only while holding its lock; add(0, …) puts this device
        // first in the waiting list.
        synchronized (STATE) {
            STATE.list("setupDevices").add(0, JSON.parseObject("{sn:'" + sn + "',title:'客厅-新盒子',roomid:'201',version:'2.0.1',joinSeconds:1}"));
        }
        Context context = login(me);
        // The faked connection info gives step 2 the SSID it fills in, which is checked after step
        // 2 opens.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home-2.4G");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        MainActivity main = openMain("DeviceListActivity");
        // Before setup the list has no rows; after the join the same list has one row.
        rows(main, 0);
        SoundConfigNetActivity1 one = start(SoundConfigNetActivity1.class, new Intent(context, SoundConfigNetActivity1.class));
        // The headset broadcast is delivered through the main looper, so the looper is idled
        // before step 1's next button is clicked.
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        one.findViewById(R.id.btn_next).performClick();
        // Step 2 is built from the intent that step 1's click started, so it receives whatever
        // step 1 passes on.
        SoundConfigNetActivity2 two = start(SoundConfigNetActivity2.class, shadowOf(one).getNextStartedActivity());
        assertEquals("home-2.4G", ((EditText) two.findViewById(R.id.et_input_ssid)).getText().toString());
        type(two, R.id.et_input_password, "secret123");
        two.findViewById(R.id.btn_next).performClick();
        // step 3, as step 2 starts it; its sound thread ends when it is destroyed
        ActivityController<SoundConfigNetActivity3> three = Robolectric.buildActivity(SoundConfigNetActivity3.class, shadowOf(two).getNextStartedActivity()).setup();

        // Joining finishes after the screen opens, so the test polls until the tip shows the
        // success text.
        waitFor(() -> "设备添加成功，您可以拔掉音频线".equals(text(three.get(), R.id.tv_tip)));
        assertEquals(View.VISIBLE, three.get().findViewById(R.id.btn_back).getVisibility());
        JSONObject added = STATE.find("devices", "sn", sn);
        assertEquals(me.getString("id"), added.getString("owner"));
        // The stored title "客厅-新盒子" shows as "新盒子": the list row has only the part after the
        // hyphen.
        assertEquals("新盒子", text(rows(main, 1).getChildAt(0), R.id.tv_device_title));
        three.get().findViewById(R.id.btn_back).performClick();
        // One back click on step 3 finishes all three setup steps.
        assertTrue(one.isFinishing() && two.isFinishing() && three.get().isFinishing());
        three.destroy();
    }

    /** With no device waiting nothing joins: after 180 s the failure shows, and restarting goes back to step 1. */
    @Test
    public void withNoDeviceTheSetupTimesOutAndRestarts() {
        Context context = login(newUser("超时"));
        synchronized (STATE) {
            // With no waiting device, nothing can join, so only the timeout path can run.
            STATE.list("setupDevices").clear();
        }
        ActivityController<SoundConfigNetActivity3> three = Robolectric.buildActivity(SoundConfigNetActivity3.class, new Intent(context, SoundConfigNetActivity3.class)).setup();
        // the back key asks first, and waiting keeps the setup running
        three.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        three.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(three.get().isFinishing());
        // Idling 181 s of main-looper time is one second past the 180 s limit, so the timeout's
        // callback has run by the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("设备配置网络失败", text(three.get(), R.id.tv_tip));
        assertEquals(View.VISIBLE, three.get().findViewById(R.id.btn_restart).getVisibility());

        three.get().findViewById(R.id.btn_restart).performClick();
        // Restart opens step 4, and step 3 is destroyed at once so that its sound thread stops.
        SoundConfigNetActivity4 four = start(SoundConfigNetActivity4.class, shadowOf(three.get()).getNextStartedActivity());
        three.destroy();
        four.findViewById(R.id.btn_next).performClick();
        // confirm() returns the confirmation's message, which must be the if_hot_sap string
        // resource.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.if_hot_sap), confirm());
        assertEquals(SoundConfigNetActivity1.class.getName(), shadowOf(four).getNextStartedActivity().getComponent().getClassName());
        // After the restart, step 2's static willState flag is left true.
        assertTrue(SoundConfigNetActivity2.willState);
    }
}
