/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a Weibo status, read from Weibo's JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {
    public String created_at;
    public String id;
    public String text;

    /** The status the JSON holds, or null when it is none. */
    public static Status parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    static Status parse(JSONObject o) {
        Status s = new Status();
        s.created_at = o.optString("created_at");
        s.id = o.optString("id");
        s.text = o.optString("text");
        return s;
    }
}
