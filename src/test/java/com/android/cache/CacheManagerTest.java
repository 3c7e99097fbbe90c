/*
 * Tests CacheManager against StandInServer. A load fetches a URL, parses the answer into RootData
 * and records it in the CacheFiles table. An answer that is not JSON comes back as error data.
 * FileUtils hands out distinct temp files. The manager is built with SimpleConfiguration, and load
 * turns the callback API into a blocking call.
 */
package com.android.cache;

import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.cache.db.CacheFiles;
import com.android.cache.network.Netpath;
import com.android.cache.utility.FileUtils;
import com.dalvetia.api.JsonDataFactory;
import com.dalvetia.api.Outter;
import com.dalvetia.api.RootData;
import com.dalvetia.api.network.SimpleConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    private RootData load(Netpath path) {
        // A one-element array lets the anonymous callback store a result that this method can
        // read.
        final ICacheInfo[] result = new ICacheInfo[1];
        manager.load(1, new CacheParams(path), new CacheManager.Callback() {
            @Override
            public void dataLoaded(int cacheId, CacheParams params, ICacheInfo info) {
                result[0] = info;
            }
        });
        // waitFor polls until the slot is non-null. The cast assumes the data is RootData, as both
        // tests expect.
        return (RootData) waitFor(() -> result[0]).getData();
    }

    /** The home's weather (type 0): the answer is read, and kept in the cache table. */
    @Test
    public void anAnswerIsKeptInTheCacheTable() {
        String weatherUrl = "http://api.airdevice.example/v2.1/common/weather?cityno=101010100";
        RootData weather = load(new Netpath(weatherUrl));
        // The answer's JSON is read as Outter, and its v1 must be "18".
        assertEquals("18", JsonDataFactory.getData(Outter.class, weather.getJson()).v1);
        // Looks up the cached row by URL through the content resolver.
        Cursor row = context.getContentResolver().query(CacheFiles.getContentUri(context), null, "URL=?",
                new String[] { weatherUrl }, null);
        assertTrue("type 0 answers are kept in the cache table", row.moveToFirst());
        // A positive update_time shows the row was stamped when it was stored.
        assertTrue(row.getLong(row.getColumnIndexOrThrow("update_time")) > 0);
        row.close();
    }

    @Test
    public void anAnswerThatIsNotJsonIsErrorData() {
        // This path's answer is not JSON, so the result is marked as error data and its text "Not
        // Found" is kept as the exception.
        RootData data = load(new Netpath("http://api.vendor.example/v2.1/NoSuchPath", 12));
        assertTrue(data.isErrorData());
        assertEquals("Not Found", data.getException());
    }

    /** Downloads of one name started in one millisecond (".../EnvironStatus/0", ".../Sensors/0") get files of their own. */
    @Test
    public void eachDownloadGetsAFileOfItsOwn() {
        FileUtils files = new SimpleConfiguration(context).getFileUtils();
        for (int i = 0; i < 50; i++) {
            // Two files with the same name and argument are asked for back to back, probably
            // within one millisecond. Fifty rounds make a collision from a time-based name likely
            // to show up.
            assertNotEquals(files.generateTempFile("0", 0), files.generateTempFile("0", 0));
        }
    }
}
