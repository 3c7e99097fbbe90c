package com.dalvetia.dalvetia.testing;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import server.State;
import server.StandInServer;

/** Steps the home tests share: a fresh user with devices and readings, the home page, waiting for answers. */
public final class HomeSteps {
    private HomeSteps() {
    }

    /**
     * Signs a fresh user in (its token saved as the login saves it), the owner of the devices given, and adds the
     * readings; "@" in the JSON stands for the user's id. Returns the id.
     */
    public static String signIn(String devices, String readings) {
        StandInServer.ensureRunning();
        synchronized (StandInServer.STATE) {
            State s = StandInServer.STATE;
            String id = String.valueOf(s.nextId());
            JSONObject user = JSON.parseObject("{'id':'" + id + "','nickname':'用户" + id + "','logo':'','sex':'1'}");
            s.list("users").add(user);
            for (Object device : JSON.parseArray(devices.replace("@", id))) {
                ((JSONObject) device).put("owner", id);
                s.list("devices").add(device);
            }
            s.list("sensorReadings").addAll(JSON.parseArray(readings.replace("@", id)));
            Context context = RuntimeEnvironment.getApplication();
            SPData.setToken(context, s.login(user));
            SPData.setUserName(context, id);
            return id;
        }
    }

    /** MainActivity as the login starts it, on the home page. */
    public static MainActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("intentId", "0");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Idles the main looper until the value is there (not null, not false). */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 1500; i++) {
            ShadowLooper.idleMainLooper();
            T t = value.call();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(20);
        }
        fail("no answer");
        return null;
    }
}
