/* Part of the stand-in server (see StandInServer): its in-memory state, seeded from seed.json. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class State {
    /** When the server started: seeded items give their time as "ago", minutes before it. */
    private static final long STARTED = System.currentTimeMillis();
    /** The seeded data: named lists of objects ("users", "devices", ...). */
    public final JSONObject data;
    /** The files uploaded to the server (avatars), by the path they are served at. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private int lastId = 1000;

    private State(JSONObject data) {
        this.data = data;
    }

    static State seeded() {
        try (InputStream in = State.class.getResourceAsStream("seed.json")) {
            return new State(JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stand-in server: seed.json missing", e);
        }
    }

    /** The named list, made empty when the seed has none. */
    public JSONArray list(String name) {
        return list(data, name);
    }

    /** The holder's named list, made empty when it has none. */
    public static JSONArray list(JSONObject holder, String name) {
        JSONArray a = holder.getJSONArray(name);
        if (a == null) holder.put(name, a = new JSONArray());
        return a;
    }

    /** The time of an item in ms: its "createdate" when it has one, else its seeded "ago". */
    public static long time(JSONObject item) {
        return item.containsKey("createdate") ? item.getLongValue("createdate") : STARTED - item.getLongValue("ago") * 60000L;
    }

    /** The first object of a list whose key holds the value (compared as text), or null. */
    public JSONObject find(String list, String key, Object value) {
        for (Object o : list(list)) {
            JSONObject j = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(j.getString(key))) return j;
        }
        return null;
    }

    public int nextId() {
        return ++lastId;
    }

    /** Opens a session for the user and returns its token. */
    public String login(JSONObject user) {
        String token = newToken();
        sessions.put(token, user.getString("id"));
        return token;
    }

    /** A fresh random token (sessions, codes, other companies' access tokens). */
    public static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public void logout(String token) {
        sessions.remove(token);
    }

    public JSONObject userByToken(String token) {
        String id = sessions.get(token);
        return id == null ? null : find("users", "id", id);
    }
}
