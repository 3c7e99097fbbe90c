/*
 * Part of the stand-in server (see StandInServer): Taobao's sign-in and the alink gateway, as the alink library
 * (com.alibaba.alink) calls them. Plain stand-ins, not those services: the OAuth page signs the seeded Taobao user in
 * at once, the TOP gateway's one call exchanges that session for an alink token, and the wsf gateway's
 * appService/request answers a loginUser request with a signed message. Every signature is checked.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.TreeMap;

class AlinkRoutes {
    private static final State STATE = StandInServer.STATE;

    static void register() {
        // OAuth, implicit flow: a known app gets a session for the signed-in Taobao user, handed back in the fragment.
        StandInServer.route("GET", "authorize", req -> {
            JSONObject app = STATE.find("alinkApps", "appKey", req.param("client_id"));
            String next = "https://oauth.taobao.com/authorize.do";
            if (app != null && "token".equals(req.param("response_type"))) {
                JSONObject user = STATE.list("taobaoUsers").getJSONObject(0);
                JSONObject session = new JSONObject();
                session.put("session", State.newToken());
                session.put("appKey", app.getString("appKey"));
                session.put("account", user.getString("id"));
                STATE.list("taobaoSessions").add(session);
                next += "?view=wap#access_token=" + session.get("session") + "&taobao_user_id=" + user.get("id");
            }
            return Resp.refresh(next);
        });
        StandInServer.route("GET", "authorize\\.do", req -> null);

        // TOP: the app's key and md5 signature, then a session of that app; exchanges it for an alink token.
        StandInServer.route("*", "router/rest", req -> {
            JSONObject app = STATE.find("alinkApps", "appKey", req.param("app_key"));
            if (app == null) return topError(29, "Invalid app Key");
            TreeMap<String, String> signed = new TreeMap<>(req.params);
            signed.remove("sign");
            if (!md5(app.getString("appSecret"), signed).equals(req.param("sign"))) return topError(25, "Invalid signature");
            JSONObject session = STATE.find("taobaoSessions", "session", req.param("session"));
            if (session == null || !session.get("appKey").equals(app.get("appKey"))) return topError(27, "Invalid session");
            if (!"aliyun.alink.usernicksecure.create".equals(req.param("method"))) return topError(22, "Invalid method");
            JSONObject token = new JSONObject();
            token.put("token", State.newToken());
            token.put("appKey", app.getString("appKey"));
            token.put("account", session.getString("account"));
            STATE.list("alinkTokens").add(token);
            return Map.of("aliyun_alink_usernicksecure_create_response", Map.of("secure", token.get("token")));
        });

        // alink: the app's key and signature over options and time, then a token the TOP call issued for the account.
        StandInServer.route("POST", "wsf/appService/request", req -> {
            JSONObject msg = req.json();
            JSONObject options = msg.getJSONObject("options");
            JSONObject values = msg.getJSONObject("values");
            if (options == null || values == null) return error("4000", "not an alink request");
            JSONObject app = STATE.find("alinkApps", "appKey", values.get("key"));
            if (app == null) return error("4001", "unknown app key");
            String secret = app.getString("appSecret");
            if (!signMessage(secret, options, values.getString("time")).equalsIgnoreCase(values.getString("sign"))) {
                return error("4002", "signature mismatch");
            }
            JSONObject token = STATE.find("alinkTokens", "token", options.get("token"));
            if (token == null || !token.get("appKey").equals(app.get("appKey"))) return error("4003", "invalid token");
            if (!"loginUser".equals(msg.getString("key"))) return error("4004", "unknown function " + msg.get("key"));
            String account = token.getString("account");
            if (!account.equals(options.getString("account"))) return error("4003", "token not issued for this account");
            JSONObject settings = new JSONObject();
            settings.put("rspId", msg.getString("level"));
            settings.put("account", account);
            settings.put("nick", STATE.find("taobaoUsers", "id", account).get("nick"));
            return signedMessage(secret, msg.getString("key"), account, settings);
        });
    }

    /** A message as the gateway sends it: options and time signed with the app's secret. */
    private static JSONObject signedMessage(String secret, String key, String account, JSONObject settings) throws Exception {
        JSONObject options = new JSONObject();
        options.put("account", account);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject values = new JSONObject();
        values.put("time", time);
        values.put("sign", signMessage(secret, options, time));
        JSONObject msg = new JSONObject();
        msg.put("key", key);
        msg.put("level", STATE.nextId());
        msg.put("options", options);
        msg.put("values", values);
        msg.put("settings", settings);
        return msg;
    }

    private static String signMessage(String secret, Map<String, Object> options, String time) throws Exception {
        TreeMap<String, String> base = new TreeMap<>();
        options.forEach((k, v) -> {
            if (v != null) base.put(k, String.valueOf(v));
        });
        base.put("time", time);
        return md5(secret, base);
    }

    /** The uppercase MD5 of secret, each key and value in key order, and secret. */
    private static String md5(String secret, TreeMap<String, String> params) throws Exception {
        StringBuilder s = new StringBuilder(secret);
        params.forEach((k, v) -> s.append(k).append(v));
        s.append(secret);
        return AccountRoutes.hex("MD5", s.toString()).toUpperCase();
    }

    private static Object topError(int code, String msg) {
        return Map.of("error_response", Map.of("code", code, "msg", msg));
    }

    private static Object error(String code, String msg) {
        return Map.of("code", code, "msg", msg);
    }
}
