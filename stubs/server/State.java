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
    /** The seeded data: named lists of objects ("users", "devices", ...). */
    public final JSONObject data;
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
        JSONArray a = data.getJSONArray(name);
        if (a == null) data.put(name, a = new JSONArray());
        return a;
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
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("id"));
        return token;
    }

    public void logout(String token) {
        sessions.remove(token);
    }

    public JSONObject userByToken(String token) {
        String id = sessions.get(token);
        return id == null ? null : find("users", "id", id);
    }
}
