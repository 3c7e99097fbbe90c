/*
 * Part of the stand-in server (see StandInServer): the account routes. User/login (the app sends it over https)
 * finds the user by "mobile" (phone) or "loginname" (e-mail) and compares the SHA1 the app sends with the SHA1 of the
 * stored password. On success it opens a session and answers {uid: the user's numeric key, token: "<app token>,<shop
 * token>", version: the sensor list's version, nickname}; otherwise uid is "", which is how the app reads a refusal.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

class AccountRoutes {
    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("POST", "v2\\.1/User/login", req -> {
            String mobile = req.param("mobile");
            JSONObject user = mobile != null ? s.find("users", "phone", mobile) : s.find("users", "email", req.param("loginname"));
            JSONObject answer = new JSONObject(true);
            if (user == null || !sha1(user.getString("password")).equalsIgnoreCase(req.param("password", ""))) {
                answer.put("uid", "");
                answer.put("token", "");
                answer.put("version", "");
                answer.put("msg", "用户名或密码错误");
                return answer;
            }
            answer.put("uid", user.getString("key"));
            answer.put("token", s.login(user) + "," + UUID.randomUUID().toString().replace("-", ""));
            answer.put("version", s.data.getString("sensorListVersion"));
            answer.put("nickname", user.getString("nickname"));
            answer.put("msg", "");
            return answer;
        });
    }

    /** The lower-case hex SHA1 of the text's UTF-8 bytes, as the app hashes a password. */
    static String sha1(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
