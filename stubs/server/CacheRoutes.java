/*
 * Part of the stand-in server (see StandInServer): routes the app loads through its cache loader
 * (com.android.cache): the weather of a city, the room labels with the user's own rooms, adding a
 * room, and a device's sensor readings since a given time.
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class CacheRoutes {
    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "v2\\.1/common/weather", req -> {
            JSONObject city = s.find("weather", "cityno", req.param("cityno"));
            if (city == null) return result(0, "没有该城市的天气");
            JSONObject answer = new JSONObject(true);
            for (int i = 1; i <= 8; i++) {
                answer.put("v" + i, city.getString("v" + i));
            }
            answer.put("t", System.currentTimeMillis());
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/Common/rooms", req -> {
            JSONObject user = req.user();
            JSONArray groups = new JSONArray();
            for (Object o : s.list("roomGroups")) {
                JSONObject group = ((JSONObject) o).clone();
                JSONArray rooms = (JSONArray) group.getJSONArray("rooms").clone();
                for (Object d : s.list("defineRooms")) {
                    JSONObject room = (JSONObject) d;
                    if (user != null && user.getString("id").equals(room.getString("user"))
                            && group.getString("typeid").equals(room.getString("typeid"))) {
                        JSONObject own = new JSONObject(true);
                        own.put("title", room.getString("title"));
                        own.put("logo", "");
                        own.put("roomid", "");
                        own.put("define", 1);
                        rooms.add(own);
                    }
                }
                group.put("rooms", rooms);
                groups.add(group);
            }
            return groups;
        });
        StandInServer.route("POST", "v2\\.1/Common/addDefineRoom", req -> {
            JSONObject user = req.user();
            String title = req.param("title", "").trim();
            String typeid = req.param("typeid", "");
            JSONObject group = s.find("roomGroups", "typeid", typeid);
            String msg = user == null ? "请先登录" : title.isEmpty() ? "房间名称不能为空"
                    : group == null ? "房间类型不存在" : null;
            if (msg == null) {
                for (Object o : group.getJSONArray("rooms")) {
                    if (title.equals(((JSONObject) o).getString("title"))) msg = "房间已存在";
                }
                for (Object o : s.list("defineRooms")) {
                    JSONObject room = (JSONObject) o;
                    if (user.getString("id").equals(room.getString("user")) && typeid.equals(room.getString("typeid"))
                            && title.equals(room.getString("title"))) msg = "房间已存在";
                }
            }
            if (msg == null) {
                JSONObject room = new JSONObject(true);
                room.put("user", user.getString("id"));
                room.put("typeid", typeid);
                room.put("title", title);
                s.list("defineRooms").add(room);
            }
            return result(msg == null ? 1 : 0, msg == null ? "" : msg);
        });
        // Readings are seeded as minutes before the server started ("ago"); the answer lists, per asked
        // sensor, those taken since the asked time "t", and the latest value as "v".
        StandInServer.route("POST", "v2\\.2/Devices/([^/]+)/24Datas", req -> {
            JSONArray answer = new JSONArray();
            JSONArray asked = req.json().getJSONArray("sensors");
            for (int i = 0; asked != null && i < asked.size(); i++) {
                int sensor = asked.getJSONObject(i).getIntValue("s");
                long since = asked.getJSONObject(i).getLongValue("t");
                JSONArray datas = new JSONArray();
                for (Object o : s.list("sensorReadings")) {
                    JSONObject reading = (JSONObject) o;
                    long time = State.time(reading);
                    if (!req.group(1).equals(reading.getString("device_id")) || reading.getIntValue("s") != sensor) continue;
                    if (time >= since) {
                        JSONObject point = new JSONObject(true);
                        point.put("t", time);
                        point.put("v", reading.getDoubleValue("v"));
                        datas.add(point);
                    }
                }
                datas.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("t"), ((JSONObject) b).getLongValue("t")));
                JSONObject group = new JSONObject(true);
                group.put("s", sensor);
                JSONObject latest = HomeRoutes.latest(s, req.group(1)).get(sensor);
                group.put("v", latest == null ? "" : latest.getString("v"));
                group.put("datas", datas);
                answer.add(group);
            }
            return answer;
        });
    }
}
