package com.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.cache.db.CacheFiles;
import com.android.cache.network.Netpath;
import com.android.cache.network.ParamPair;
import com.dalvetia.api.Group;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.Outter;
import com.dalvetia.api.RootData;
import com.dalvetia.api.Room;
import com.dalvetia.api.network.SimpleConfiguration;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.chart.SensorGroup;
import com.dalvetia.dalvetia.ui.chart.SensorVsItem;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private Context context;
    private CacheManager manager;

    @Before
    public void setUp() {
        StandInServer.ensureRunning();
        context = RuntimeEnvironment.getApplication();
        // built as DalvetiaApplication.getCacheManager builds it
        manager = CacheManager.getInstance(context, new SimpleConfiguration(context));
    }

    private RootData load(Netpath path) throws InterruptedException {
        final ICacheInfo[] result = new ICacheInfo[1];
        final boolean[] done = new boolean[1];
        manager.load(1, new CacheParams(path), new CacheManager.Callback() {
            @Override
            public void dataLoaded(int cacheId, CacheParams params, ICacheInfo info) {
                result[0] = info;
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no answer from " + path, done[0]);
        return (RootData) result[0].getData();
    }

    private static List<NameValuePair> json(JSONObject json) {
        List<NameValuePair> values = new ArrayList<NameValuePair>();
        values.add(new ParamPair("json", json.toString()));
        return values;
    }

    @Test
    public void loadsObjectsAndArraysByGetAndPost() throws Exception {
        SPData.setToken(context, StandInServer.STATE.login(StandInServer.STATE.find("users", "id", "1")));

        String weatherUrl = "http://api.airdevice.example/v2.1/common/weather?cityno=101010100";
        RootData weather = load(new Netpath(weatherUrl));
        assertEquals("18", JsonDataFactory.getData(Outter.class, weather.getJson()).v1);
        Cursor row = context.getContentResolver().query(CacheFiles.getContentUri(context), null, "URL=?",
                new String[] { weatherUrl }, null);
        assertTrue("type 0 answers are kept in the cache table", row.moveToFirst());
        assertTrue(row.getLong(row.getColumnIndexOrThrow("update_time")) > 0);
        row.close();

        String title = "书房" + System.nanoTime();
        RootData added = load(new Netpath("http://api.vendor.example/v2.1/Common/addDefineRoom",
                json(new JSONObject().put("title", title).put("typeid", "1")), 14));
        assertEquals(1, added.getJson().getInt("Result"));

        RootData rooms = load(new Netpath("http://api.vendor.example/v2.1/Common/rooms", 12));
        List<Room> bedrooms = JsonDataFactory.getDataArray(Group.class, rooms.jsonArray).get(0).getArrayData(Room.class);
        Room own = bedrooms.get(bedrooms.size() - 1);
        assertEquals(title, own.getTitle());
        assertEquals(1, own.define);

        JSONObject sensors = new JSONObject().put("device_id", "DV0001").put("dtype", "0").put("sensors",
                new JSONArray().put(new JSONObject().put("s", 5).put("t", System.currentTimeMillis() - 86400000L)));
        RootData day = load(new Netpath("http://api.sensorcloud.example/v2.2/Devices/DV0001/24Datas", json(sensors), 13));
        SensorGroup group = JsonDataFactory.getDataArray(SensorGroup.class, day.jsonArray).get(0);
        assertEquals("35", group.v);
        assertEquals(2, group.getArrayData(SensorVsItem.class).size());
    }

    @Test
    public void anAnswerThatIsNotJsonIsErrorData() throws Exception {
        RootData data = load(new Netpath("http://api.vendor.example/v2.1/NoSuchPath", 12));
        assertTrue(data.isErrorData());
        assertEquals("Not Found", data.getException());
    }
}
