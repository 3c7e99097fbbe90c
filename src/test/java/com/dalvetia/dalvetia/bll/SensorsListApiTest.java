package com.dalvetia.dalvetia.bll;

import static com.dalvetia.dalvetia.testing.Steps.loadSensorList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dalvetia.dalvetia.db.SensorsListDatabaseManager;
import com.dalvetia.dalvetia.model.SensorsListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SensorsListApiTest {

    /** Fetches the list as a login does, then reads it back as the device list and score screens do. */
    @Test
    public void fillsTheSensorTablesOncePerVersion() {
        StandInServer.ensureRunning();
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("success", loadSensorList("7"));

        SensorsListDatabaseManager tables = new SensorsListDatabaseManager(context);
        HashMap<String, SensorsListModel> sensors = tables.checkAlls();
        assertEquals(StandInServer.STATE.list("sensors").size(), sensors.size());
        assertEquals("PM2.5", sensors.get("5").getTitle());
        assertArrayEquals(new String[] {"#ff931e", "良"}, tables.getSensorValueColorAndDesc(context, "5", "50"));

        // The same version again is answered from the tables, even with the server's list gone.
        Object saved = StandInServer.STATE.data.remove("sensors");
        try {
            assertEquals("success", loadSensorList("7"));
            assertEquals(sensors.size(), tables.checkAlls().size());
        } finally {
            StandInServer.STATE.data.put("sensors", saved);
        }
    }
}
