/*
 * Drives MainActivity's home fragment against seeded devices and readings. The tests cover the
 * default device's sensor tiles, score tip, suggestions and weather popup, and the calendar and
 * sensor launches; the online and offline views and switching devices from the title popup; adding
 * the demo device when the account has none; the fault page for a failed module; and reloading the
 * device list after a broadcast without duplicate cached rows. main holds the activity each test
 * opens, and tile reads the sensor grid from it.
 */
package com.dalvetia.dalvetia.ui.fragment;

import static com.dalvetia.dalvetia.testing.Steps.STATE;
import static com.dalvetia.dalvetia.testing.Steps.openMain;
import static com.dalvetia.dalvetia.testing.Steps.signIn;
import static com.dalvetia.dalvetia.testing.Steps.text;
import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvetia.api.Sensor;
import com.dalvetia.api.Suggest;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.LocalUserDeviceInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.UserDeviceInfo;
import com.dalvetia.dalvetia.ui.ModuleErrorActivity;
import com.dalvetia.dalvetia.ui.SensorsActivity;
import com.dalvetia.dalvetia.ui.canlendar.activity.CalendarActivity;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;
import com.dalvetia.dalvetia.utility.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test through openMain before tile is used, since tile reads this activity's
     * grid.
     */
    private MainActivity main;

    /** The default device's tiles, score tip and suggestions, from its readings and the city's weather. */
    @Test
    public void showsTheDevicesTilesScoreTipAndSuggestions() throws Exception {
        // Readings for sensors 1 (temperature 30), 3 (humidity 35) and 5 (PM2.5 80); cityno is the
        // city whose weather is asked for.
        String user = signIn("[{'device_id':'H@','sn':'','title':'卧室-一号','roomid':'101','cityno':'101010100'}]",
                "[{'device_id':'H@','s':1,'ago':1,'v':30},{'device_id':'H@','s':3,'ago':1,'v':35},{'device_id':'H@','s':5,'ago':1,'v':80}]");
        main = openMain(null);
        waitFor(() -> "卧室-一号".equals(text(main, R.id.device_name)));
        // The PM2.5 tile exists before its state turns online, so both conditions are checked
        // inside the lambda.
        Sensor pm = waitFor(() -> tile(5) != null && tile(5).sensorState == Sensor.SensorState.online ? tile(5) : null);
        assertEquals("80", pm.tipValue);
        assertTrue(pm.isOut);
        // Sensor 2 has no reading yet still gets a tile, marked noExist.
        assertEquals(Sensor.SensorState.noExist, tile(2).sensorState);
        waitFor(() -> "房间评分".equals(text(main, R.id.tv_center_tip)));
        // One line per out-of-range reading, in this order: PM2.5 80, humidity 35, temperature 30.
        assertEquals("• 房间内有污染，建议开启净化器\n• 过于干燥，建议开启加湿器\n• 温度太高，建议开启空调冷风\n", text(main, R.id.tv_suggestion));

        // The weather arrives once; its answer doesn't ask for it again.
        TextView suggestion = (TextView) main.findViewById(R.id.tv_suggestion);
        // Once the weather answers, the tag is a Suggest whose wendu is "18".
        Suggest withWeather = waitFor(() -> "18".equals(((Suggest) suggestion.getTag()).wendu) ? (Suggest) suggestion.getTag() : null);
        // After 400 ms more the tag must still be the very same object, so the weather answer did
        // not start another request that replaced it.
        long end = System.currentTimeMillis() + 400;
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(withWeather, suggestion.getTag());
        main.findViewById(R.id.home_online_suggest).performClick();
        View advice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("18", ((TextView) advice.findViewById(R.id.tv_wendu)).getText().toString());
        // The popup's weather text carries only the pollution line, unlike tv_suggestion's three
        // lines.
        assertEquals("• 房间内有污染，建议开启净化器\n", ((TextView) advice.findViewById(R.id.tv_weather)).getText().toString());

        main.findViewById(R.id.iv_btn_calendar).performClick();
        Intent calendar = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
        assertEquals("H" + user, calendar.getStringExtra("currentDeviceId"));
        GridView grid = (GridView) main.findViewById(R.id.gv_sensor);
        // Position 4 is the PM2.5 tile, sensor 5, since tiles follow sensor ids from 1; the launch
        // passes its id and the sensor as JSON in "data".
        grid.performItemClick(null, 4, 4);
        Intent sensors = shadowOf(main).getNextStartedActivity();
        assertEquals(SensorsActivity.class.getName(), sensors.getComponent().getClassName());
        assertEquals(5, sensors.getIntExtra("sensorId", 0));
        assertTrue(sensors.getStringExtra("data").contains("\"sensor_id\":5"));
    }

    /** An online device shows its readings, an offline one the network setup, and the title list switches between them. */
    @Test
    public void showsOnlineOrOfflineAndSwitchesDevicesFromTheTitle() throws Exception {
        // B's reading has ago 120 against A's 1, which is what makes B offline; A, first in the
        // list, is shown first.
        String user = signIn("[{'device_id':'A@','sn':'','title':'客厅-在线'},{'device_id':'B@','sn':'','title':'书房-离线'}]",
                "[{'device_id':'A@','s':5,'ago':1,'v':20},{'device_id':'B@','s':5,'ago':120,'v':20}]");
        main = openMain(null);
        waitFor(() -> "客厅-在线".equals(text(main, R.id.device_name)));
        assertTrue(main.findViewById(R.id.vs_online).isShown());

        main.findViewById(R.id.device_name).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView devices = (ListView) list.findViewById(R.id.lv_device_item);
        // Item 1 is B; choosing it switches the header, hides the online view, shows network setup
        // and stores B as the default device.
        devices.performItemClick(null, 1, 1);
        assertEquals("书房-离线", text(main, R.id.device_name));
        assertTrue(main.findViewById(R.id.tv_config_network).isShown());
        assertTrue(!main.findViewById(R.id.vs_online).isShown());
        assertEquals("B" + user, Utils.getDefDeviceId(context));
    }

    /** With no device the home offers the demo device, which the account then has. */
    @Test
    public void withNoDeviceAddsTheDemoDevice() throws Exception {
        // No devices and no readings leave the home in its empty state.
        signIn("[]", "[]");
        main = openMain(null);
        View addDemo = waitFor(() -> main.findViewById(R.id.home_empty_add_bottom));
        assertTrue(addDemo.isShown());
        addDemo.performClick();
        // Adding the demo device gives the account "客厅-演示设备", shown online.
        waitFor(() -> "客厅-演示设备".equals(text(main, R.id.device_name)));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.vs_online).isShown());
    }

    /** A module whose readings stopped shows the error button; its tile and the button open the fault page. */
    @Test
    public void aFailedModuleOpensTheFaultPage() throws Exception {
        // Sensor 3, humidity, has a reading with ago 200, far older than the others, which marks
        // that module failed.
        signIn("[{'device_id':'F@','sn':'','title':'卧室-故障'}]",
                "[{'device_id':'F@','s':1,'ago':1,'v':22},{'device_id':'F@','s':5,'ago':1,'v':20},{'device_id':'F@','s':3,'ago':200,'v':50}]");
        main = openMain(null);
        View error = waitFor(() -> main.findViewById(R.id.btn_error).isShown() ? main.findViewById(R.id.btn_error) : null);
        assertTrue(tile(3).error);
        ((GridView) main.findViewById(R.id.gv_sensor)).performItemClick(null, 2, 2);
        Intent fault = shadowOf(main).getNextStartedActivity();
        assertEquals(ModuleErrorActivity.class.getName(), fault.getComponent().getClassName());
        // The fault page is built from the launched intent so the title it derives from it can be
        // checked.
        Activity page = Robolectric.buildActivity(ModuleErrorActivity.class, fault).setup().get();
        assertEquals("湿度模块故障", text(page, R.id.tv_title));
        error.performClick();
        assertEquals(ModuleErrorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Reloading the list replaces the cached devices, their users and shares, leaving no copies behind. */
    @Test
    public void reloadingTheListKeepsOneCopyOfEachDevice() throws Exception {
        String user = signIn("[{'device_id':'S@','sn':'','title':'卧室-共享','shares':['100']}]", "[{'device_id':'S@','s':5,'ago':1,'v':20}]");
        main = openMain(null);
        waitFor(() -> "卧室-共享".equals(text(main, R.id.device_name)));
        // The server title is changed under STATE's lock, as the other tests do when changing the
        // shared state.
        synchronized (STATE) {
            STATE.find("devices", "device_id", "S" + user).put("title", "卧室-改名");
        }
        // This action with isDeviceListChangedByAdd makes the home reload its device list from the
        // server.
        context.sendBroadcast(new Intent("action.device_list_changed").putExtra("isDeviceListChangedByAdd", true));
        LocalUserDeviceInfoManager cache = new LocalUserDeviceInfoManager(context);
        // Waits for the new title in the local cache; then a size of 1 and a single share prove
        // the reload replaced the rows instead of adding copies.
        List<UserDeviceInfo> cached = waitFor(() -> {
            List<UserDeviceInfo> devices = cache.getUserDeviceInfoList(SPData.getToken(context));
            return "卧室-改名".equals(devices.get(0).getTitle()) ? devices : null;
        });
        assertEquals(1, cached.size());
        assertEquals(1, cached.get(0).getUsers().getShares().size());
        // Share '100' resolves to the account nicknamed "演示账号".
        assertEquals("演示账号", cached.get(0).getUsers().getShares().get(0).getNickname());
    }

    /**
     * Null while the grid has no adapter or no tile has the id; the adapter check sits in the loop
     * condition so tile can be called before the grid is filled.
     */
    private Sensor tile(int sensorId) {
        GridView grid = (GridView) main.findViewById(R.id.gv_sensor);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Sensor sensor = (Sensor) grid.getAdapter().getItem(i);
            if (sensor.sensor_id == sensorId) return sensor;
        }
        return null;
    }
}
