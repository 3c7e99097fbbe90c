/*
 * Part of the stand-in server (see StandInServer): the settings routes. Push settings (the do-not-disturb switch,
 * the comment and praise reminders, and the notifications of each sensor of the user's devices), the password
 * change, the account bindings (a phone proved by an SMS code, and the WeChat, QQ, JD and Sina accounts kept in a
 * user's "thirds"; AccountRoutes sends the codes and logs those accounts in), and the store's login
 * (user.*.example/mobile): its time, then the check of the URL the app signs with it.
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

class SettingsRoutes {
    /** The account types of the bindings list, in the list's order: phone, JD, WeChat, QQ, Sina. */
    private static final String[] BIND_TYPES = {"-1", "0", "2", "3", "4"};
    private static final String[] BIND_TITLES = {"手机号", "京东", "微信", "QQ", "新浪微博"};
    private static final String SIGN_SALT = "YOUR_SIGN_SALT";

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.userRoute("GET", "v2\\.0/User/NotMessage", (req, user) -> {
            if (!req.param("onoff", "").matches("[01]")) return result(0, "参数错误");
            user.put("notmessage", req.param("onoff"));
            return result(1, "");
        });
        StandInServer.userRoute("GET", "v2\\.1/user/StopPushMessageList", (req, user) -> {
            JSONArray list = new JSONArray();
            for (String mtype : new String[] {"1", "2"}) {
                JSONObject item = new JSONObject(true);
                item.put("mtype", mtype);
                item.put("onoff", user.getString("pushReminder" + mtype) == null ? "1" : user.getString("pushReminder" + mtype));
                list.add(item);
            }
            return list;
        });
        StandInServer.userRoute("GET", "v2\\.0/user/stoppushmessage/([12])/([01])", (req, user) -> {
            user.put("pushReminder" + req.group(1), req.group(2));
            return result(1, "");
        });
        // The user's devices, each with the sensors the app lists and whether their notifications are off.
        StandInServer.userRoute("GET", "v2\\.1/user/PushSensorList", (req, user) -> {
            JSONArray list = new JSONArray();
            for (Object d : s.list("devices")) {
                JSONObject device = (JSONObject) d;
                if (!user.getString("id").equals(device.getString("owner"))) continue;
                JSONObject item = new JSONObject(true);
                item.put("device_id", device.getString("device_id"));
                item.put("title", device.getString("title"));
                JSONArray sensors = new JSONArray();
                for (Object o : s.list("sensors")) {
                    JSONObject sensor = new JSONObject(true);
                    sensor.put("sensor_id", ((JSONObject) o).getIntValue("sensor_id"));
                    sensor.put("title", ((JSONObject) o).getString("title"));
                    sensor.put("isforbidden", State.list(user, "forbiddenSensors").contains(device.getString("device_id") + "/" + sensor.get("sensor_id")) ? 1 : 0);
                    sensors.add(sensor);
                }
                item.put("sensors", sensors);
                list.add(item);
            }
            return list;
        });
        StandInServer.userRoute("GET", "v2\\.0/Devices/([^/]+)/Sensors/(\\d+)/([01])", (req, user) -> {
            JSONObject device = req.ownDevice(req.group(1));
            if (device == null || s.find("sensors", "sensor_id", req.group(2)) == null) {
                return result(0, "设备或传感器不存在");
            }
            String key = req.group(1) + "/" + req.group(2);
            State.list(user, "forbiddenSensors").remove(key);
            if (req.group(3).equals("1")) State.list(user, "forbiddenSensors").add(key);
            return result(1, "");
        });
        // Passwords travel as the SHA1 of the typed text; the new one is kept as that SHA1 (see AccountRoutes).
        StandInServer.userRoute("POST", "v2\\.1/User/ModifyPassword", (req, user) -> {
            if (!AccountRoutes.passwordSha1(user).equalsIgnoreCase(req.param("oldword", ""))) return result(0, "原密码错误");
            if (req.param("newword", "").isEmpty()) return result(0, "新密码不能为空");
            user.remove("password");
            user.put("passwordSha1", req.param("newword").toLowerCase());
            return result(1, "");
        });

        StandInServer.userRoute("GET", "v2\\.2/User/thirdUserBindList", (req, user) -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < BIND_TYPES.length; i++) {
                JSONObject third = third(user, BIND_TYPES[i]);
                String phone = user.getString("phone") == null ? "" : user.getString("phone");
                JSONObject item = new JSONObject(true);
                item.put("utype", BIND_TYPES[i]);
                item.put("title", BIND_TITLES[i]);
                item.put("content", i == 0 ? phone : third == null ? "" : third.getString("content"));
                item.put("uid", third == null ? "" : third.getString("uid"));
                item.put("eid", third == null ? "" : third.getString("eid"));
                item.put("mobile", i == 0 ? phone : "");
                item.put("mobilecode", "");
                item.put("state", item.getString("content").isEmpty() ? "0" : "1");
                list.add(item);
            }
            return list;
        });
        // Whether the account has an e-mail login, so that binding a phone needs no password of its own.
        StandInServer.userRoute("GET", "v2\\.1/user/bindedemail", (req, user) -> {
            String email = user.getString("email");
            return result(email == null || email.isEmpty() ? 0 : 1, "");
        });
        // Binding a phone takes the code sent for purpose 2, unbinding it the one for purpose 3 (AccountRoutes);
        // another company's account is added to the user's "thirds" unless another user has it.
        StandInServer.userRoute("POST", "v2\\.1/user/thridUserBind", (req, user) -> {
            String utype = req.param("utype", "");
            if (utype.equals("-1")) {
                if (!AccountRoutes.codeMatches(req.param("mobile"), "2", req.param("mobilecode"))) return result(0, "验证码错误");
                if (s.find("users", "phone", req.param("mobile")) != null) return result(0, "该手机号已被使用");
                user.put("phone", req.param("mobile"));
                if (!req.param("password", "").isEmpty()) user.put("passwordSha1", req.param("password").toLowerCase());
                return result(1, "");
            }
            if (!utype.matches("[0234]") || req.param("uid", "").isEmpty()) return result(0, "参数错误");
            JSONObject owner = AccountRoutes.byThird(utype, req.param("uid"));
            if (owner != null) return result(0, owner == user ? "该帐号已绑定" : "该帐号已绑定其他用户");
            if (third(user, utype) != null) return result(0, "请先解除绑定");
            AccountRoutes.bind(user, utype, req.param("uid"), req.param("eid"), req.param("nickname"));
            return result(1, "");
        });
        StandInServer.userRoute("POST", "v2\\.1/user/thridUserUnBind", (req, user) -> {
            String utype = req.param("utype", "");
            if (utype.equals("-1")) {
                if (!req.param("mobile", "").equals(user.getString("phone"))
                        || !AccountRoutes.codeMatches(req.param("mobile"), "3", req.param("mobilecode"))) return result(0, "验证码错误");
                user.put("phone", "");
                return result(1, "");
            }
            return State.list(user, "thirds").remove(third(user, utype)) ? result(1, "") : result(0, "未绑定该帐号");
        });

        // The store: its time, then its login by the URL signed with MD5(token + time + salt), which opens the url asked for.
        StandInServer.route("GET", "mobile/app_user_apiv2\\.1\\.php", req -> {
            if ("app_act_login_return_time".equals(req.param("act"))) {
                JSONObject answer = new JSONObject();
                answer.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                return answer;
            }
            if (!"app_act_login".equals(req.param("act"))) return Resp.status(404, "Not Found");
            String token = req.param("Token", ""), time = req.param("Time", "0");
            boolean fresh = time.matches("\\d+") && Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(time)) < 600;
            if (s.userByToken(token) == null || !fresh || !AccountRoutes.hex("MD5", token + time + SIGN_SALT).equalsIgnoreCase(req.param("Sign", ""))) {
                return new Resp(403, "<html><body>登录失败</body></html>", "text/html");
            }
            return Resp.refresh(req.param("url", "/"));
        });
    }

    /** The user's bound account of another company (AccountRoutes' "thirds"), or null. */
    private static JSONObject third(JSONObject user, String utype) {
        for (Object o : State.list(user, "thirds")) {
            if (utype.equals(((JSONObject) o).getString("utype"))) return (JSONObject) o;
        }
        return null;
    }
}
