package com.dalvetia.dalvetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvetia.dalvetia.R;
import com.dalvetia.dalvetia.bll.SensorsListApi;
import com.dalvetia.dalvetia.bll.UserInfoManager;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.ui.home.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;
import server.State;

/** Steps the tests share: users and devices on the stand-in server, a logged-in app, screens, waiting for answers. */
public final class Steps {
    public static final State STATE = StandInServer.STATE;

    static {
        StandInServer.ensureRunning();
    }

    private Steps() {
    }

    /** Adds the JSON object, or each object of the JSON array, to the stand-in server's list. */
    public static void add(String list, String json) {
        Object value = JSON.parse(json);
        synchronized (STATE) {
            if (value instanceof JSONArray) STATE.list(list).addAll((JSONArray) value);
            else STATE.list(list).add(value);
        }
    }

    /** A new user of the stand-in server: a fresh id, an 11-digit phone, the nickname made unique, a numeric key. */
    public static JSONObject newUser(String nickname) {
        synchronized (STATE) {
            int id = STATE.nextId();
            JSONObject user = JSON.parseObject(String.format(
                    "{id:'%d',phone:'137%08d',nickname:'%s%d',logo:'',sex:'1',key:'3015%d'}", id, id, nickname, id, id));
            STATE.list("users").add(user);
            return user;
        }
    }

    /** The seeded user 演示用户 (id 1). */
    public static JSONObject seededUser() {
        synchronized (STATE) {
            return STATE.find("users", "id", "1");
        }
    }

    /** Logs the user in as the login screen leaves it: token, user name and key saved. */
    public static Context login(JSONObject user) {
        Context context = RuntimeEnvironment.getApplication();
        synchronized (STATE) {
            SPData.setToken(context, STATE.login(user));
        }
        SPData.setUserName(context, user.getString("phone"));
        SPData.setString(context, "key", user.getString("key"));
        return context;
    }

    /** Logs a new user in, the owner of the devices given, with the readings; "@" in the JSON stands for its id. */
    public static String signIn(String devices, String readings) {
        JSONObject user = newUser("用户");
        login(user);
        String id = user.getString("id");
        JSONArray owned = JSON.parseArray(devices.replace("@", id));
        owned.forEach(device -> ((JSONObject) device).put("owner", id));
        add("devices", owned.toJSONString());
        add("sensorReadings", readings.replace("@", id));
        return id;
    }

    /** A new device of the owner, shared with the given users. */
    public static JSONObject newDevice(JSONObject owner, String title, String version, JSONObject... sharedWith) {
        JSONObject device;
        synchronized (STATE) {
            String id = String.valueOf(STATE.nextId());
            device = JSON.parseObject("{device_id:'" + id + "',sn:'sn" + id + "',title:'" + title + "',roomid:'101',owner:'"
                    + owner.getString("id") + "',dtype:'0',version:'" + version + "',shares:[]}");
            for (JSONObject user : sharedWith) device.getJSONArray("shares").add(user.getString("id"));
            STATE.list("devices").add(device);
        }
        return device;
    }

    /** Fetches the sensor list of the version as a login does: "success", "empty" or "failed". */
    public static String loadSensorList(String version) {
        final String[] outcome = {null};
        new SensorsListApi(RuntimeEnvironment.getApplication()).setSensorsListManagerListener(new SensorsListApi.SensorsListManagerListener() {
            @Override
            public void success(int id, List<? extends BaseModle> list) {
                outcome[0] = list.isEmpty() ? "empty" : "success";
            }

            @Override
            public void failed(int id) {
                outcome[0] = "failed";
            }
        }).sensoridManager(version);
        return waitFor(() -> outcome[0]);
    }

    /** Starts the activity as Android does. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity on the page of its "goal" (home without one), as the login, the menu or a notification opens it. */
    public static MainActivity openMain(String goal) {
        return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("goal", goal));
    }

    /** MainActivity for the user, once its user/info answer has written the local profile row. */
    public static MainActivity openMainWithProfile(JSONObject user) {
        login(user);
        MainActivity main = openMain(null);
        waitFor(() -> new UserInfoManager(main).getUserInfoModelFromLocalTable(SPData.getToken(main)));
        return main;
    }

    /** The rows of the device list (MainActivity on its goal "DeviceListActivity"), once it shows the given number. */
    public static ListView rows(MainActivity main, int count) {
        return rows((ListView) main.findViewById(R.id.lv_device_list), count);
    }

    public static ListView rows(ListView list, int count) {
        waitFor(() -> list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Runs the main looper, its clock following the real one (a layout pass waits for the next frame and holds the
     * answers behind it), until the value is there: not null, not false. Answers come from loopj's threads.
     */
    public static <T> T waitFor(Supplier<T> value) {
        for (long end = System.currentTimeMillis() + 20000; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast " + ShadowToast.getTextOfLatestToast());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The next activity the app starts of the type (others started before it are passed over). */
    public static Intent started(Class<? extends Activity> type) {
        return waitFor(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            }
            return null;
        });
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Confirms the dialog on screen (its positive button) and gives its message. */
    public static String confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /** The address an authorization page moves on to (what a browser would open next). */
    public static String pageMovesOnTo(String url) {
        try (InputStream in = new URL(url).openStream()) {
            Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return next.find() ? next.group(1) : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The other company's sign-in page in the WebView, followed as a browser would: on to its redirect. */
    public static void follow(WebView web) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageMovesOnTo(shadowOf(web).getLastLoadedUrl()));
    }

    /** The SMS code the stand-in server "sent" to the phone for the purpose, or null. */
    public static String smsCode(String phone, String purpose) {
        synchronized (STATE) {
            for (Object o : STATE.list("smsCodes")) {
                JSONObject c = (JSONObject) o;
                if (phone.equals(c.getString("phone")) && purpose.equals(c.getString("purpose"))) return c.getString("code");
            }
            return null;
        }
    }

    /** The stand-in server's user to whom the other company's account (utype, uid) is bound, or null. */
    public static JSONObject boundTo(String utype, String uid) {
        synchronized (STATE) {
            for (Object user : STATE.list("users")) {
                JSONArray thirds = ((JSONObject) user).getJSONArray("thirds");
                for (int i = 0; thirds != null && i < thirds.size(); i++) {
                    if (utype.equals(thirds.getJSONObject(i).getString("utype")) && uid.equals(thirds.getJSONObject(i).getString("uid"))) {
                        return (JSONObject) user;
                    }
                }
            }
            return null;
        }
    }

    /** Unbinds the accounts of the other companies (utypes) from every user, so that they are new again. */
    public static void unbindAll(String... utypes) {
        synchronized (STATE) {
            for (Object user : STATE.list("users")) {
                JSONArray thirds = ((JSONObject) user).getJSONArray("thirds");
                if (thirds != null) thirds.removeIf(third -> Arrays.asList(utypes).contains(((JSONObject) third).getString("utype")));
            }
        }
    }
}
