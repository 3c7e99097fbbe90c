package com.dalvetia.dalvetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StandInServer;

/** Steps the account tests share: waiting for the server's answers, typing, the stand-in server's state. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Idles the main looper (loopj's and the AsyncTasks' answers arrive there) until the value is there, or null. */
    public static <T> T until(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(20);
        }
        return null;
    }

    /** The next activity the app starts, of the given class (others started before it are passed over), or null. */
    public static Intent started(Class<? extends Activity> type) throws InterruptedException {
        return until(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            }
            return null;
        });
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last SMS code the stand-in server sent to the phone. */
    public static String smsCode(String phone) {
        synchronized (StandInServer.STATE) {
            JSONObject sms = StandInServer.STATE.find("smsCodes", "phone", phone);
            return sms == null ? null : sms.getString("code");
        }
    }

    /** The stand-in server's user with the value under the key, or null. */
    public static JSONObject user(String key, String value) {
        synchronized (StandInServer.STATE) {
            return StandInServer.STATE.find("users", key, value);
        }
    }

    /** The stand-in server's user to whom the other company's account (utype, uid) is bound, or null. */
    public static JSONObject boundTo(String utype, String uid) {
        synchronized (StandInServer.STATE) {
            for (Object user : StandInServer.STATE.list("users")) {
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

    /** Adds a user (key, value pairs) to the stand-in server and returns it. */
    public static JSONObject addUser(String... fields) {
        JSONObject user = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) user.put(fields[i], fields[i + 1]);
        synchronized (StandInServer.STATE) {
            StandInServer.STATE.list("users").add(user);
        }
        return user;
    }

    /** A session of the user, as a login opens it. */
    public static String login(JSONObject user) {
        synchronized (StandInServer.STATE) {
            return StandInServer.STATE.login(user);
        }
    }

    /** Unbinds every account of one other company (utype) from the stand-in server's users, so it is new again. */
    public static void unbindAll(String utype) {
        synchronized (StandInServer.STATE) {
            for (Object user : StandInServer.STATE.list("users")) {
                JSONArray thirds = ((JSONObject) user).getJSONArray("thirds");
                if (thirds != null) thirds.removeIf(third -> utype.equals(((JSONObject) third).getString("utype")));
            }
        }
    }

    /** The address an authorization page moves on to (what a browser would open next). */
    public static String pageMovesOnTo(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = page.getInputStream()) {
            Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return next.find() ? next.group(1) : null;
        }
    }
}
