/*
 * Stores two Device rows that share the device id D1 but differ in loginer, and checks that
 * queryByDeviceId tells them apart by both. Editing one row's roomDesc and calling update changes
 * only that row. An unknown id gives null, and queryDevice returns both rows, so the second insert
 * did not replace the first.
 */
package com.dalvetia.provider.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void aStoredDeviceIsFoundByIdAndLoginerAndKeepsItsUpdate() {
        Context context = RuntimeEnvironment.getApplication();
        new Device("D1", "卧室-床头", "101", "床头", "0", "13800000000").insert(context);
        new Device("D1", "客厅-沙发", "201", "沙发", "0", "13900000000").insert(context);

        Device mine = Device.queryByDeviceId(context, "13800000000", "D1");
        assertEquals("床头", mine.roomDesc);
        mine.roomDesc = "书桌";
        mine.update(context);

        assertEquals("书桌", Device.queryByDeviceId(context, "13800000000", "D1").roomDesc);
        assertEquals("沙发", Device.queryByDeviceId(context, "13900000000", "D1").roomDesc);
        assertNull(Device.queryByDeviceId(context, "13800000000", "D2"));
        assertEquals(2, Device.queryDevice(context).size());
    }
}
