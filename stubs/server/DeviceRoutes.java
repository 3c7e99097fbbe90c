/*
 * Part of the stand-in server (see StandInServer): the routes of the device screens. QRDeviceInfo answers the
 * QR scanner (MipcaActivityCapture) with the owner's nickname, the device's title ("Room-Name") and room, for the
 * owner's key (u) and the device's sn (m) that DeviceAppToQRActivity puts in its QR code.
 */
package server;

import com.alibaba.fastjson.JSONObject;

class DeviceRoutes {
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
    }
}
