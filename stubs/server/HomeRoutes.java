/*
 * Part of the stand-in server (see StandInServer): the routes of the home screens. Readings (sensorReadings) are
 * seeded as minutes before the server started ("ago").
 * - Devices/List: the user's devices, the own ones ("owner"; dtype "0" unless the device gives one) and those shared
 *   with the user ("shares": the ids of the users a device is shared with; dtype "2", its users.shares the owner).
 *   A device is "在线" while its latest reading is under an hour old (its "online" field overrides that); its
 *   modules ("sensors") are the sensors it has readings of; it offers an upgrade when the firmware of its dtype is
 *   newer than its "version".
 * - Devices/{id}/Sensors/{dtype}: the online state first (sensor_id 0), then the latest reading of each sensor, the
 *   PM2.5 sensor (5) after the others, and after it the modules whose latest reading is over an hour older than the
 *   device's newest (failed modules).
 * - Devices/{id}/EnvironStatus/{dtype}: the level of the latest PM2.5 reading in its colour bands, and as "order" the
 *   share of users beaten from the device's kept score ("scores"), empty while it has none.
 * - AddDemoShare shares the demo device ("demo": true) with the user. Devices/update sets the room of an own device
 *   (a preset room by roomid, else the user's own room roomdesc) and its description, as the title "Room-Description".
 *   deleteDefineRoom removes one of the user's own rooms (defineRooms).
 * - Calendar gives the days of a month (query year, month) of a device from its PM2.5 readings: a day with readings
 *   gets the level of their mean in the sensor's colour bands as its face and the band's title as its detail, ksi
 *   the mean and kci the peak; a day without gets face "4", "无数据".
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

class HomeRoutes {
    private static final long HOUR = 3600 * 1000L;

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.userRoute("GET", "v2\\.2/Devices/List", (req, user) -> {
            JSONArray answer = new JSONArray();
            for (Object o : s.list("devices")) {
                JSONObject device = (JSONObject) o;
                JSONArray sharedWith = State.list(device, "shares");
                boolean own = user.getString("id").equals(device.getString("owner"));
                if (own || sharedWith.contains(user.getString("id"))) {
                    answer.add(deviceInfo(s, device, own, sharedWith, answer.size() + 1));
                }
            }
            return answer;
        });
        StandInServer.route("GET", "v2\\.2/Devices/([^/]+)/Sensors/[^/]+", req -> {
            Map<Integer, JSONObject> latest = latest(s, req.group(1));
            JSONArray answer = new JSONArray(), failed = new JSONArray();
            JSONObject state = new JSONObject(true), pm = null;
            state.put("sensor_id", 0);
            state.put("value", online(s.find("devices", "device_id", req.group(1)), latest));
            answer.add(state);
            for (JSONObject reading : latest.values()) {
                JSONObject value = new JSONObject(true);
                value.put("sensor_id", reading.getIntValue("s"));
                value.put("value", reading.getString("v"));
                value.put("timestamp", String.valueOf(State.time(reading)));
                if (newest(latest) - State.time(reading) > HOUR) failed.add(value);
                else if (reading.getIntValue("s") == 5) pm = value;
                else answer.add(value);
            }
            if (pm != null) answer.add(pm);
            answer.addAll(failed);
            return answer;
        });
        StandInServer.route("GET", "v2\\.2/Devices/([^/]+)/EnvironStatus/[^/]+", req -> {
            JSONObject pm = latest(s, req.group(1)).get(5);
            JSONObject band = pm == null ? null : band(s, 5, pm.getDoubleValue("v"));
            JSONObject kept = s.find("scores", "device_id", req.group(1));
            JSONObject answer = new JSONObject(true);
            answer.put("time", String.valueOf(System.currentTimeMillis()));
            answer.put("pic", "");
            answer.put("prompt", band == null ? "暂无数据" : "PM2.5 " + band.getString("leveltitle"));
            answer.put("prompt2", "");
            answer.put("status", "1");
            answer.put("level", band == null ? "" : band.getString("level"));
            answer.put("order", kept == null ? "" : kept.getString("p").replace("%", ""));
            return answer;
        });
        StandInServer.route("POST", "v2\\.1/Devices/AddDemoShare", req -> {
            JSONObject user = req.user(), demo = s.find("devices", "demo", true);
            if (user == null || demo == null) return result(0, user == null ? "请先登录" : "没有演示设备");
            if (!State.list(demo, "shares").contains(user.getString("id"))) State.list(demo, "shares").add(user.getString("id"));
            return result(1, "");
        });
        StandInServer.route("POST", "v2\\.1/Devices/update", req -> {
            JSONObject device = req.ownDevice(req.param("device_id"));
            if (device == null) return result(0, "无权修改该设备");
            String roomid = req.param("roomid", ""), room = req.param("roomdesc", "");
            for (Object g : s.list("roomGroups")) {
                for (Object r : ((JSONObject) g).getJSONArray("rooms")) {
                    if (!roomid.isEmpty() && roomid.equals(((JSONObject) r).getString("roomid"))) room = ((JSONObject) r).getString("title");
                }
            }
            if (room.isEmpty()) return result(0, "请选择设备位置");
            device.put("title", room + "-" + req.param("title", ""));
            device.put("roomid", roomid);
            device.put("roomdesc", req.param("roomdesc", ""));
            device.put("tmpRoomId", roomid.isEmpty() ? req.param("typeid", "") : "");
            return result(1, "");
        });
        StandInServer.route("POST", "v2\\.1/Common/deleteDefineRoom", req -> {
            JSONObject user = req.user();
            for (Object o : s.list("defineRooms")) {
                JSONObject room = (JSONObject) o;
                if (user != null && user.getString("id").equals(room.getString("user"))
                        && room.getString("typeid").equals(req.param("typeid")) && room.getString("title").equals(req.param("title"))) {
                    s.list("defineRooms").remove(room);
                    return result(1, "");
                }
            }
            return result(0, "房间不存在");
        });
        StandInServer.route("GET", "v2\\.2/Devices/([^/]+)/Calendar/[^/]+", req -> {
            YearMonth month = YearMonth.of(Integer.parseInt(req.param("year")), Integer.parseInt(req.param("month")));
            JSONArray days = new JSONArray();
            for (int d = 1; d <= month.lengthOfMonth(); d++) {
                double sum = 0, peak = 0;
                int count = 0;
                for (Object o : s.list("sensorReadings")) {
                    JSONObject reading = (JSONObject) o;
                    LocalDate date = Instant.ofEpochMilli(State.time(reading)).atZone(ZoneId.systemDefault()).toLocalDate();
                    if (req.group(1).equals(reading.getString("device_id")) && reading.getIntValue("s") == 5
                            && date.equals(month.atDay(d))) {
                        sum += reading.getDoubleValue("v");
                        peak = Math.max(peak, reading.getDoubleValue("v"));
                        count++;
                    }
                }
                JSONObject day = new JSONObject(true);
                day.put("day", d);
                day.put("face", "4");
                day.put("detail", "无数据");
                day.put("ksi", "");
                day.put("kci", "");
                JSONObject band = count == 0 ? null : band(s, 5, sum / count);
                if (band != null) {
                    day.put("face", band.getString("level"));
                    day.put("detail", band.getString("leveltitle"));
                    day.put("ksi", String.valueOf(Math.round(sum / count)));
                    day.put("kci", String.valueOf(Math.round(peak)));
                }
                days.add(day);
            }
            return days;
        });
    }

    /** A device as Devices/List gives it to the user: own, or shared with the user by its owner. */
    private static JSONObject deviceInfo(State s, JSONObject device, boolean own, JSONArray sharedWith, int order) {
        Map<Integer, JSONObject> latest = latest(s, device.getString("device_id"));
        String dtype = !own ? "2" : device.getString("dtype") == null ? "0" : device.getString("dtype");
        String version = text(device, "version");
        JSONObject firmware = s.find("firmware", "dtype", dtype);
        JSONObject info = new JSONObject(true);
        info.put("device_id", device.getString("device_id"));
        info.put("sn", device.getString("sn"));
        info.put("title", device.getString("title"));
        info.put("dtype", dtype);
        for (String key : new String[] {"roomid", "roomdesc", "tmpRoomId", "address", "city", "cityno"}) info.put(key, text(device, key));
        info.put("online", online(device, latest));
        info.put("version", version);
        info.put("version2", version);
        info.put("themeid", "0");
        info.put("upgrade", firmware != null && CoreRoutes.older(version, firmware.getString("version")) ? "1" : "0");
        info.put("upgrading", "0");
        info.put("life", "");
        info.put("order", String.valueOf(order));
        JSONArray shares = people(s, own ? sharedWith : Collections.singletonList(device.getString("owner")));
        JSONObject users = new JSONObject(true);
        users.put("count", String.valueOf(shares.size()));
        users.put("shares", shares);
        info.put("users", users);
        JSONArray modules = new JSONArray();
        for (Integer sensor : latest.keySet()) {
            JSONObject module = new JSONObject(true);
            module.put("sensor_id", String.valueOf(sensor));
            module.put("title", s.find("sensors", "sensor_id", sensor).getString("title"));
            module.put("version", version);
            module.put("themeid", "0");
            module.put("upgrade", "0");
            module.put("upgrading", "0");
            module.put("life", "");
            modules.add(module);
        }
        info.put("sensors", modules);
        return info;
    }

    /** The users of the ids (those that exist) as the share lists give them: nickname, logo, tcuid (the user's id). */
    static JSONArray people(State s, Iterable<?> ids) {
        JSONArray people = new JSONArray();
        for (Object id : ids) {
            JSONObject user = s.find("users", "id", id);
            if (user == null) continue;
            JSONObject person = new JSONObject(true);
            person.put("nickname", user.getString("nickname"));
            person.put("logo", user.getString("logo"));
            person.put("tcuid", user.getString("id"));
            people.add(person);
        }
        return people;
    }

    /** The latest reading of each sensor of the device, by sensor id. */
    static Map<Integer, JSONObject> latest(State s, String deviceId) {
        Map<Integer, JSONObject> latest = new TreeMap<>();
        for (Object o : s.list("sensorReadings")) {
            JSONObject r = (JSONObject) o, best = latest.get(r.getIntValue("s"));
            if (deviceId.equals(r.getString("device_id")) && (best == null || State.time(r) > State.time(best))) latest.put(r.getIntValue("s"), r);
        }
        return latest;
    }

    private static long newest(Map<Integer, JSONObject> latest) {
        long newest = 0;
        for (JSONObject r : latest.values()) newest = Math.max(newest, State.time(r));
        return newest;
    }

    static String online(JSONObject device, Map<Integer, JSONObject> latest) {
        if (device != null && device.getString("online") != null) return device.getString("online");
        return System.currentTimeMillis() - newest(latest) < HOUR ? "在线" : "离线";
    }

    /** The colour band of the sensor that holds the value, or null. */
    private static JSONObject band(State s, int sensor, double value) {
        for (Object o : s.find("sensors", "sensor_id", sensor).getJSONArray("colors")) {
            JSONObject band = (JSONObject) o;
            if (value >= band.getDoubleValue("low") && value < band.getDoubleValue("high")) return band;
        }
        return null;
    }

    private static String text(JSONObject o, String key) {
        return o.getString(key) == null ? "" : o.getString(key);
    }
}
