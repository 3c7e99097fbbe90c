package com.dalvetia.dalvetia.ui.setting.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** The devices tests' setup: fresh users and devices on the stand-in server, a logged-in app, waiting for answers. */
public class DeviceTesting {

    /** A new user of the stand-in server (nickname made unique), with a numeric key as the login gives. */
    public static JSONObject newUser(String nickname) {
        StandInServer.ensureRunning();
        synchronized (StandInServer.STATE) {
            String id = String.valueOf(StandInServer.STATE.nextId());
            JSONObject user = new JSONObject();
            user.put("id", id);
            user.put("phone", "137" + id);
            user.put("nickname", nickname + id);
            user.put("logo", "");
            user.put("sex", "1");
            user.put("key", "3015" + id);
            StandInServer.STATE.list("users").add(user);
            return user;
        }
    }

    /** A new device of the owner, shared with the given users. */
    public static JSONObject newDevice(JSONObject owner, String title, String version, JSONObject... sharedWith) {
        synchronized (StandInServer.STATE) {
            String id = "DV" + StandInServer.STATE.nextId();
            JSONObject device = new JSONObject();
            device.put("device_id", id);
            device.put("sn", "sn" + id);
            device.put("title", title);
            device.put("roomid", "101");
            device.put("owner", owner.getString("id"));
            device.put("dtype", "0");
            device.put("version", version);
            JSONArray shares = new JSONArray();
            for (JSONObject user : sharedWith) shares.add(user.getString("id"));
            device.put("shares", shares);
            StandInServer.STATE.list("devices").add(device);
            return device;
        }
    }

    /** Logs the user in as the login screen leaves it: token, user name and key saved. */
    public static Context login(JSONObject user) {
        Context context = RuntimeEnvironment.getApplication();
        synchronized (StandInServer.STATE) {
            SPData.setToken(context, StandInServer.STATE.login(user));
        }
        SPData.setUserName(context, user.getString("phone"));
        SPData.setString(context, "key", user.getString("key"));
        return context;
    }

    /**
     * Starts the activity as Android does, the stand-in server held meanwhile: answers that reach the main looper
     * while Robolectric runs the activity's creation can be lost, so the server answers once it is up.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        synchronized (StandInServer.STATE) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }

    /** The text of a TextView in the view or activity. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Confirms the dialog on screen (its positive button) and gives its message. */
    public static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** MainActivity opened on the device list (its "goal"), as the menu's "devices" item opens it. */
    public static MainActivity openDeviceList() {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goal", "DeviceListActivity"));
    }

    /** The rows of the device list on screen, once it shows the given number. */
    public static ListView rows(MainActivity main, int count) {
        return rows((ListView) main.findViewById(R.id.lv_device_list), count);
    }

    public static ListView rows(ListView list, int count) {
        await(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Runs the main looper until the condition holds (answers of the stand-in server arrive on it), letting its clock
     * follow: a layout pass waits for the next frame, and holds the answers behind it until then.
     */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue("timed out; last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}
