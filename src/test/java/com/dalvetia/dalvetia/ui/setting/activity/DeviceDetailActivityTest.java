/*
 * Tests DeviceDetailActivity as it is opened from the device list in MainActivity. openDetail
 * clicks the first row's icon and returns the recorded start-for-result, so the detail's result
 * can be fed back to the list. The first test checks the module list, injects a DeviceDescActivity
 * result, and returns the detail's own result to MainActivity to see the rename there. The second
 * uses OneAddressGeocoder, a shadow that reports the geocoder present and one fixed address, to
 * check position calibration. The third follows a firmware upgrade from the module row through
 * FirmwareUpdateActivity and checks that the list's upgrade dot is hidden.
 */
package com.dalvetia.dalvetia.ui.setting.activity;

import static com.dalvetia.dalvetia.testing.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.common.location.DalvetiaLocationManager;
import com.dalvetia.dalvetia.ui.DeviceDescActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailActivityTest {

    /** The device's icon in the list opens its detail, whose result (from the list to itself) comes back to the list. */
    private static ShadowActivity.IntentForResult openDetail(MainActivity main, ListView list) {
        // Only the first row is used, since each test here gives its new user a single device.
        list.getChildAt(0).findViewById(R.id.iv_device_icon).performClick();
        // Robolectric records the start instead of launching it, so the caller has to build the
        // detail from the returned intent.
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        return detail;
    }

    /** The detail lists the modules; a new room and name from DeviceDescActivity show there and, back, in the list; closed, it stops listening. */
    @Test
    public void detailShowsTheModulesAndTheRenameReachesTheList() {
        JSONObject me = newUser("详情");
        JSONObject device = newDevice(me, "卧室-一号", "2.0.1");
        // A reading for the device is what gives the module list its second row, checked below.
        add("sensorReadings", "{device_id:'" + device.getString("device_id") + "',s:1,ago:5,v:23}");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        ListView list = rows(main, 1);
        ShadowActivity.IntentForResult opened = openDetail(main, list);
        ActivityController<DeviceDetailActivity> shown = Robolectric.buildActivity(DeviceDetailActivity.class, opened.intent).setup();
        DeviceDetailActivity detail = shown.get();
        ListView modules = (ListView) detail.findViewById(R.id.device_module_listview);
        // Two modules: the host row with serial and version, then a row for the seeded reading.
        assertEquals(2, modules.getAdapter().getCount());
        assertEquals("主机", text(modules.getChildAt(0), R.id.tv_device_module_name));
        assertEquals(device.getString("sn"), text(modules.getChildAt(0), R.id.sn_value));
        assertEquals("2.0.1", text(modules.getChildAt(0), R.id.version_value));
        assertEquals("温度", text(modules.getChildAt(1), R.id.tv_device_module_name));

        detail.findViewById(R.id.iv_edit_device_info_icon).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(DeviceDescActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(device.getString("device_id"), edit.intent.getStringExtra("device_id"));
        assertEquals("卧室-一号", edit.intent.getStringExtra("device_desc"));
        // The result is injected as if DeviceDescActivity returned OK. title is the room and desc
        // the name, and the detail joins them with a hyphen, so 书房 and 新名字 give 书房-新名字.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("title", "书房")
                .putExtra("desc", "新名字").putExtra("roomid", "301").putExtra("tmpRoomId", ""));
        assertEquals("书房-新名字", text(detail, R.id.tv_device_name));

        detail.findViewById(R.id.iv_back).performClick();
        // Back leaves RESULT_OK, and that code and result intent are handed to MainActivity as the
        // answer to the request openDetail recorded.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(main).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list row shows the name and the room in separate views, unlike the detail's joined
        // title.
        waitFor(() -> "新名字".equals(text(list.getChildAt(0), R.id.tv_device_title)));
        assertEquals("书房", text(list.getChildAt(0), R.id.tv_roomname));
        shown.destroy();
        // No receiver for DEVICE_UPGRADDING remains after destroy.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(DeviceDetailActivity.DEVICE_UPGRADDING)));
    }

    /** The platform's reverse geocoding, which Robolectric leaves empty: every fix is at one address. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Reporting the geocoder as present lets code that checks isPresent go on to
         * getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * The coordinates and maxResults are ignored, so every query returns the same single
         * address line whatever the fix.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "北京市海淀区中关村大街1号");
            return Collections.singletonList(address);
        }
    }

    /** Calibration sends the phone's place (LocationCorrect) once a fix is known. */
    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void calibrationSendsThePhonesPlace() {
        DalvetiaLocationManager.getInstance().stopLocation(); // a fresh process: no locating left from earlier tests
        JSONObject me = newUser("校准");
        JSONObject device = newDevice(me, "卧室-一号", "2.0.1");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        DeviceDetailActivity detail = start(DeviceDetailActivity.class, openDetail(main, rows(main, 1)).intent);
        LocationManager locations = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled before the fix is simulated, matching the provider the
        // fix is created with.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.31);

        // The first try starts locating; the fix then comes, and the next try sends it.
        detail.findViewById(R.id.tv_hook_position_calibration).performClick();
        // Each calibration click raises a prompt, answered here, before anything is sent.
        confirm();
        shadowOf(locations).simulateLocation(fix);
        // Idling the main looper delivers the simulated fix before the second try needs it.
        shadowOf(Looper.getMainLooper()).idle();
        detail.findViewById(R.id.tv_hook_position_calibration).performClick();
        confirm();
        // The request is asynchronous, so the stored address is polled for first, then the
        // detail's location label.
        waitFor(() -> "北京市海淀区中关村大街1号".equals(device.getString("address")));
        waitFor(() -> "北京市海淀区中关村大街1号".equals(text(detail, R.id.tv_device_location)));
        assertEquals("校准成功", ShadowToast.getTextOfLatestToast());
        // The stored latitude is the fix's 39.98 in string form, so the fix, not the geocoder,
        // supplies the coordinates.
        assertEquals("39.98", device.getString("latitude"));
    }

    /** The firmware page shows the notes and asks for the upgrade; the detail then shows it upgrading and the list's dot goes. */
    @Test
    public void firmwareUpgradeClearsTheListsDot() {
        JSONObject me = newUser("升级");
        // Version 1.0 is older than the 2.0.1 the firmware page offers later; the dot checks below
        // rely on this gap.
        JSONObject device = newDevice(me, "卧室-一号", "1.0");
        login(me);
        MainActivity main = openMain("DeviceListActivity");
        ListView list = rows(main, 1);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_version_upgrade_tip_dot).getVisibility());
        DeviceDetailActivity detail = start(DeviceDetailActivity.class, openDetail(main, list).intent);
        ListView modules = (ListView) detail.findViewById(R.id.device_module_listview);
        assertEquals(View.VISIBLE, modules.getChildAt(0).findViewById(R.id.iv_version_upgrade_tip_dot).getVisibility());
        // The host module's version row opens the firmware page with a plain start, not for a
        // result.
        modules.getChildAt(0).findViewById(R.id.version_container).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(FirmwareUpdateActivity.class.getName(), next.getComponent().getClassName());

        FirmwareUpdateActivity firmware = start(FirmwareUpdateActivity.class, next);
        // The new version loads after the page starts, so it is polled for.
        waitFor(() -> "2.0.1".equals(text(firmware, R.id.tv_new_version)));
        // Line breaks are removed so the notes compare as one string however they are split into
        // lines.
        assertEquals("提升传感器读数的稳定性修正夜间偶发掉线的问题", text(firmware, R.id.tv_upgrade_content).replace("\n", ""));
        firmware.findViewById(R.id.btn_upgrade_firmware).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // confirm answers the latest dialog, and its return value is compared with the expected
        // message.
        assertEquals("设备已开始升级固件，升级过程中请勿断电", confirm());
        // The detail stays open, and the host row's version text changes to the upgrading label on
        // the screen already shown.
        waitFor(() -> "正在升级中...".equals(text(((ListView) detail.findViewById(R.id.device_module_listview)).getChildAt(0), R.id.version_value)));
        // The dot in MainActivity's list is now INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.iv_version_upgrade_tip_dot).getVisibility());
        // The device record already holds the new version.
        assertEquals("2.0.1", device.getString("version"));
    }
}
