/*
 * Part of the stand-in server (see StandInServer): the routes of the core layer. The sensor list with its colour
 * bands (SensorsListApi, MainActivity), the logged-in user's profile (UserInfoManager), the app's upgrade checks
 * (Upgrade, against the "app" entry: below "minversion" the upgrade is forced, below "version" it is offered; its
 * "path" serves this build's package), and a device's firmware notes (DeviceUpgradeManager, the "firmware" entry of
 * the device's dtype).
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

class CoreRoutes {
    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "v2\\.1/Sensors/list", req -> s.list("sensors"));
        StandInServer.userRoute("GET", "v2\\.1/user/info", (req, user) -> {
            JSONObject info = new JSONObject(true);
            String email = user.getString("email");
            String phone = user.getString("phone");
            info.put("loginname", email == null || email.isEmpty() ? phone : email);
            info.put("username", phone == null || phone.isEmpty() ? email : phone);
            for (String key : new String[] {"logo", "sex", "birthday", "nickname"}) info.put(key, user.getString(key));
            info.put("notmessage", user.getString("notmessage") == null ? "0" : user.getString("notmessage"));
            return info;
        });
        StandInServer.route("GET", "v2\\.1/app/mustupgrade/\\d+/(.+)", req -> {
            JSONObject app = s.data.getJSONObject("app");
            String version = req.group(1);
            JSONObject answer = new JSONObject(true);
            answer.put("path", app.getString("path"));
            answer.put("mustupgrade", older(version, app.getString("minversion")) ? 1 : older(version, app.getString("version")) ? 2 : 0);
            answer.put("content", app.getString("content"));
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/app/upgrade", req -> {
            JSONObject app = s.data.getJSONObject("app");
            if (!older(req.param("version", ""), app.getString("version"))) return "\"\"";
            JSONObject answer = new JSONObject(true);
            for (String key : new String[] {"version", "path", "content"}) answer.put(key, app.getString(key));
            return answer;
        });
        // The newer app at the "app" entry's path: the package this build makes (-Dstandin.apk).
        String download = URI.create(s.data.getJSONObject("app").getString("path")).getPath().substring(1);
        StandInServer.route("GET", Pattern.quote(download), req -> Resp.file(Files.readAllBytes(
                Paths.get(System.getProperty("standin.apk", "target/resources.ap_"))), "application/vnd.android.package-archive"));
        StandInServer.route("GET", "v2\\.0/Devices/([^/]+)/UpgradeContent", req -> {
            JSONObject device = s.find("devices", "device_id", req.group(1));
            if (device == null) return Resp.status(404, "Not Found");
            JSONObject firmware = s.find("firmware", "dtype", device.getString("dtype"));
            if (firmware == null) return Resp.status(404, "Not Found");
            JSONObject answer = new JSONObject(true);
            answer.put("version", firmware.getString("version"));
            answer.put("content", firmware.getString("content"));
            return answer;
        });
    }

    /** Whether dotted version a comes before b ("1.0" before "1.0.1" and "1.10"). */
    static boolean older(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q;
        }
        return false;
    }

    private static int parse(String part) {
        return part.matches("\\d+") ? Integer.parseInt(part) : 0;
    }
}
