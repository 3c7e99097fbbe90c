/*
 * Runs HttpTask against StandInServer and records which HttpListener callback fires, as a short
 * string in calls, so that each test can assert a single outcome. The forbidden case first
 * registers an open activity and stores a token. It then checks what HttpTask does on a refusal:
 * the token is cleared, the registered activity is finishing, and the login screen is started in a
 * new task. The failure case calls a route the server does not serve. execute blocks until a
 * callback has recorded something.
 */
package com.dalvetia.dalvetia.common.http;

import static com.dalvetia.dalvetia.testing.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.global.ExitApplication;
import com.dalvetia.dalvetia.ui.setting.activity.UserLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** HttpTask's dispatch of the stand-in server's refusals to its listener. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener fills this on the main looper; waitFor in execute stops as soon as it holds one
     * entry, so the asserts see what arrived by then.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void startServer() {
        StandInServer.ensureRunning();
    }

    @Test
    public void forbiddenClearsTheTokenAndOpensTheLoginScreen() throws Exception {
        Activity open = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered with ExitApplication so that isFinishing below can show that the refusal
        // closed it.
        ExitApplication.getInstance().addActivity(open);
        SPData.setToken(app, "no-such-session");
        execute("http://api.airpurifier.example/v2.1/Sensors/list");
        assertEquals(List.of("forbidden"), calls);
        assertEquals("", SPData.getToken(app));
        assertTrue(open.isFinishing());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        // The start came through the application context (read from shadowOf(app)), which needs
        // FLAG_ACTIVITY_NEW_TASK because there is no activity task to join.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aFailingCallReachesOnLoadFailed() throws Exception {
        execute("http://api.airpurifier.example/v2.1/no/such/route");
        assertEquals(List.of("failed"), calls);
    }

    private void execute(String url) {
        new HttpTask(app, new HttpListener() {
            @Override
            public void onLoadFinish(HttpTask task, HttpResult result) {
                calls.add("finish:" + result.getData());
            }

            @Override
            public void onLoadFailed(HttpTask task, HttpResult result) {
                calls.add("failed");
            }

            @Override
            public void noData(HttpTask task, HttpResult result) {
                calls.add("noData");
            }

            @Override
            public void noNet(HttpTask task) {
                calls.add("noNet");
            }

            @Override
            public void onTokenExpireOrForbidden(HttpTask task, HttpResult result) {
                calls.add("forbidden");
            }
        }).execute(new HttpParam(url, false));
        // Pumps the main looper until a callback has run; waitFor throws an AssertionError after
        // 20 seconds if none has.
        waitFor(() -> !calls.isEmpty());
    }
}
