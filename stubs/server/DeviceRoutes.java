/*
 * Part of the stand-in server (see StandInServer): the routes of the device screens. A device's "shares" holds the
 * ids of the users it is shared with (Devices/List, in HomeRoutes, lists those devices for them with dtype "2").
 * - QRDeviceInfo answers the QR scanner (MipcaActivityCapture) with the owner's nickname, the device's title
 *   ("Room-Name") and room, for the owner's key (u) and the device's sn (m) that DeviceAppToQRActivity puts in its
 *   QR code; AddQRDevice then shares that device with the user who scanned it.
 * - Share?user= (phone, e-mail or nickname) asks that user to accept the device ("shareRequests"); the user finds
 *   the request in SharedConfirmList and accepts (1) or ignores (0) it with SharedConfirm/{tcuid}/{op}.
 *   ShareUserList gives the users a device is shared with; unShare/0?nickname= takes it from one of them (the owner
 *   asks), unShare/1?nickname=<owner> from the user who asks.
 * - devices/{id}/delete removes an own device; LocationCorrect keeps the device's place; Devices/{id}/upgrade
 *   brings an own device to the firmware of its dtype when that is newer.
 * - The sound-wave setup: a device waiting in setup mode ("setupDevices") hears the app's setup sound, and when the
 *   app, having played it, clears its key (DeleteDeviceMacKey?key=), the device takes that key and, after its
 *   "joinSeconds" on the Wi-Fi, joins the account of the key's user: DeviceMacKey?key= answers "" until then, and
 *   then the device's mac with add 1 (a new device of the user) or add 0 (the user's device set up again). With no
 *   device waiting nothing joins, and the app's time runs out.
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

class DeviceRoutes {
    /** The devices that heard the setup sound, by the key they joined under, with the time they are on the Wi-Fi. */
    private static final Map<String, Object[]> JOINING = new HashMap<>();

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "v2\\.1/Devices/QRDeviceInfo/([^/]+)", req -> {
            JSONObject owner = s.find("users", "key", req.group(1));
            JSONObject device = s.find("devices", "sn", req.param("code"));
            if (owner == null || device == null || !owner.getString("id").equals(device.getString("owner"))) {
                return Resp.status(404, "Not Found");
            }
            JSONObject answer = new JSONObject(true);
            answer.put("nickname", owner.getString("nickname"));
            answer.put("device", device.getString("title"));
            answer.put("roomid", device.getString("roomid"));
            return answer;
        });
        StandInServer.route("POST", "v2\\.1/Devices/AddQRDevice/([^/]+)", req -> {
            JSONObject user = req.user(), owner = s.find("users", "key", req.group(1));
            JSONObject device = s.find("devices", "sn", req.param("code"));
            JSONObject answer = new JSONObject(true);
            String title = device == null ? "" : device.getString("title");
            answer.put("device_id", device == null ? "" : device.getString("device_id"));
            answer.put("room", title.contains("-") ? title.substring(0, title.indexOf('-')) : "");
            answer.put("desc", title.substring(title.indexOf('-') + 1));
            if (user == null || owner == null || device == null || !owner.getString("id").equals(device.getString("owner"))) {
                answer.put("msg", "二维码无效");
            } else if (owner == user) {
                answer.put("msg", "这是您自己的设备");
            } else if (shares(device).contains(user.getString("id"))) {
                answer.put("msg", "该设备已在您的设备列表中");
            } else {
                shares(device).add(user.getString("id"));
                answer.put("msg", "");
            }
            return answer;
        });
        StandInServer.route("POST", "v2\\.1/Devices/([^/]+)/Share", req -> {
            JSONObject owner = req.user(), device = req.ownDevice(req.group(1));
            String name = req.param("user", "");
            JSONObject to = s.find("users", "phone", name);
            if (to == null) to = s.find("users", "email", name);
            if (to == null) to = s.find("users", "nickname", name);
            if (device == null) return result(0, "无权分享该设备");
            if (to == null) return result(0, "用户不存在");
            if (to == owner) return result(0, "不能分享给自己");
            for (Object o : s.list("shareRequests")) {
                if (same((JSONObject) o, device, to)) return result(0, "已分享给该用户，等待对方确认");
            }
            if (shares(device).contains(to.getString("id"))) return result(0, "该设备已分享给该用户");
            JSONObject request = new JSONObject(true);
            request.put("tcuid", String.valueOf(s.nextId()));
            request.put("device_id", device.getString("device_id"));
            request.put("user", to.getString("id"));
            s.list("shareRequests").add(request);
            return result(1, "");
        });
        StandInServer.route("GET", "v2\\.1/Devices/SharedConfirmList", req -> {
            JSONObject user = req.user();
            JSONArray answer = new JSONArray();
            for (Object o : s.list("shareRequests")) {
                JSONObject request = (JSONObject) o, device = s.find("devices", "device_id", request.getString("device_id"));
                if (user == null || device == null || !user.getString("id").equals(request.getString("user"))) continue;
                JSONObject owner = s.find("users", "id", device.getString("owner"));
                JSONObject item = new JSONObject(true);
                item.put("tcuid", request.getString("tcuid"));
                item.put("device", device.getString("title"));
                item.put("nickname", owner.getString("nickname"));
                item.put("logo", owner.getString("logo"));
                answer.add(item);
            }
            return answer;
        });
        StandInServer.route("POST", "v2\\.1/Devices/SharedConfirm/([^/]+)/([01])", req -> {
            JSONObject user = req.user(), request = s.find("shareRequests", "tcuid", req.group(1));
            JSONObject answer = new JSONObject(true);
            if (user == null || request == null || !user.getString("id").equals(request.getString("user"))) {
                answer.put("msg", "该分享已失效");
                return answer;
            }
            s.list("shareRequests").remove(request);
            JSONObject device = s.find("devices", "device_id", request.getString("device_id"));
            if (device != null && req.group(2).equals("1")) shares(device).add(user.getString("id"));
            answer.put("msg", "");
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/Devices/([^/]+)/ShareUserList", req -> {
            JSONObject device = s.find("devices", "device_id", req.group(1));
            return HomeRoutes.people(s, device == null ? new JSONArray() : shares(device));
        });
        StandInServer.route("POST", "v2\\.1/Devices/([^/]+)/unShare/([01])", req -> {
            JSONObject user = req.user(), device = s.find("devices", "device_id", req.group(1));
            if (user == null || device == null) return result(0, "设备不存在");
            JSONObject owner = s.find("users", "id", device.getString("owner"));
            JSONObject named = s.find("users", "nickname", req.param("nickname"));
            if (req.group(2).equals("0") && owner == user && named != null && shares(device).remove(named.getString("id"))) {
                return result(1, "");
            }
            if (req.group(2).equals("1") && owner == named && shares(device).remove(user.getString("id"))) {
                return result(1, "");
            }
            return result(0, "该设备没有这个分享");
        });
        StandInServer.route("GET", "v2\\.0/devices/([^/]+)/delete", req -> {
            JSONObject device = req.ownDevice(req.group(1));
            if (device == null) return result(0, "无权删除该设备");
            s.list("devices").remove(device);
            s.list("shareRequests").removeIf(o -> device.getString("device_id").equals(((JSONObject) o).getString("device_id")));
            return result(1, "");
        });
        StandInServer.route("POST", "v2\\.2/Devices/LocationCorrect", req -> {
            JSONObject user = req.user(), device = s.find("devices", "device_id", req.param("device_id"));
            if (user == null || device == null
                    || !user.getString("id").equals(device.getString("owner")) && !shares(device).contains(user.getString("id"))) {
                return result(0, "无权校准该设备");
            }
            device.put("address", req.param("address"));
            device.put("latitude", req.param("latitude"));
            device.put("longitude", req.param("longitude"));
            return result(1, "");
        });
        StandInServer.route("GET", "v2\\.0/Devices/([^/]+)/upgrade", req -> {
            JSONObject device = req.ownDevice(req.group(1));
            if (device == null) return result(0, "无权升级该设备");
            String version = device.getString("version") == null ? "" : device.getString("version");
            JSONObject firmware = s.find("firmware", "dtype", device.getString("dtype") == null ? "0" : device.getString("dtype"));
            if (firmware == null || !CoreRoutes.older(version, firmware.getString("version"))) return result(0, "已是最新版本");
            device.put("version", firmware.getString("version"));
            return result(1, "");
        });
        StandInServer.route("GET", "v2\\.0/Common/DeleteDeviceMacKey", req -> {
            String key = req.param("key", "");
            if (s.find("users", "key", key) == null) return result(0, "用户不存在");
            JOINING.remove(key);
            if (!s.list("setupDevices").isEmpty()) {
                JSONObject heard = (JSONObject) s.list("setupDevices").remove(0);
                JOINING.put(key, new Object[] {heard, System.currentTimeMillis() + heard.getLongValue("joinSeconds") * 1000});
            }
            return result(1, "");
        });
        StandInServer.route("GET", "v2\\.0/Common/DeviceMacKey", req -> {
            Object[] joining = JOINING.get(req.param("key", ""));
            if (joining == null || System.currentTimeMillis() < (Long) joining[1]) return "\"\"";
            JSONObject heard = (JSONObject) joining[0], user = s.find("users", "key", req.param("key"));
            JSONObject device = s.find("devices", "sn", heard.getString("sn"));
            JSONObject answer = new JSONObject(true);
            answer.put("mac", heard.getString("sn"));
            answer.put("msg", "");
            if (device != null && !user.getString("id").equals(device.getString("owner"))) {
                answer.put("mac", "");
                answer.put("msg", "该设备已被其他用户绑定");
                return answer;
            }
            JOINING.remove(req.param("key"));
            if (device != null) {
                answer.put("add", 0);
            } else {
                device = new JSONObject(true);
                device.put("device_id", String.valueOf(s.nextId()));
                device.put("sn", heard.getString("sn"));
                device.put("title", heard.getString("title"));
                device.put("roomid", heard.getString("roomid"));
                device.put("owner", user.getString("id"));
                device.put("dtype", "0");
                device.put("version", heard.getString("version"));
                s.list("devices").add(device);
                answer.put("add", 1);
                JSONObject added = new JSONObject(true);
                for (String k : new String[] {"device_id", "roomid", "title"}) added.put(k, device.getString(k));
                answer.put("device", added);
            }
            return answer;
        });
    }

    /** The ids of the users the device is shared with (made empty when it has none). */
    private static JSONArray shares(JSONObject device) {
        return State.list(device, "shares");
    }

    private static boolean same(JSONObject request, JSONObject device, JSONObject to) {
        return device.getString("device_id").equals(request.getString("device_id")) && to.getString("id").equals(request.getString("user"));
    }
}
