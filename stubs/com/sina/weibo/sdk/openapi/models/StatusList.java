/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a list of Weibo statuses, read from Weibo's JSON. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {
    public ArrayList<Status> statusList = new ArrayList<>();
    public int total_number;

    /** The list the JSON holds ({"statuses":[...],"total_number":n}), or null when it is none. */
    public static StatusList parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            StatusList list = new StatusList();
            JSONArray statuses = o.optJSONArray("statuses");
            for (int i = 0; statuses != null && i < statuses.length(); i++) {
                list.statusList.add(Status.parse(statuses.getJSONObject(i)));
            }
            list.total_number = o.optInt("total_number");
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
