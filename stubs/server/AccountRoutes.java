/*
 * Part of the stand-in server (see StandInServer): the account routes, and plain stand-ins for the sign-in APIs of
 * WeChat, QQ, Sina Weibo and JD that the login screens call.
 * - User/login (the app sends it over https) finds the user by "mobile" (phone) or "loginname" (e-mail) and compares
 *   the SHA1 the app sends with the user's password SHA1 (passwordSha1(): the seed keeps plain passwords, a password
 *   set later is kept as the SHA1 the app sends, under "passwordSha1"). On success it opens a session and answers
 *   {uid: the user's numeric key, token: "<app token>,<shop token>", version: the sensor list's version, nickname};
 *   otherwise uid is "", which is how the app reads a refusal. User/register, user/thridlogin answer the same way.
 * - Common/generatecode/{purpose: 0 reset, 1 register, 2 bind, 3 unbind} "sends" a six-digit SMS code: it is kept in
 *   "smsCodes" and printed. Common/checkcode, User/register and User/MobileModifyPassword compare with it.
 * - A user's "thirds" lists the other companies' accounts bound to it: {utype (0 JD, 2 WeChat, 3 QQ, 4 Sina), uid, eid,
 *   content (that account's nickname)}. user/thridUserExists asks for one; user/thridlogin logs it in, and on a first
 *   login with a nickname (the profile completion) creates its user; User/jdRegister and User/JdBind bind a JD account
 *   to a new or an existing e-mail account.
 * - The other companies' sign-in APIs play the one account signed in on this phone for the asking app id (its ids
 *   derived from that app id); codes and access tokens are fresh each time. JD's authorization page moves on at once
 *   to the redirect address with a code. (Sina's authorization page is in SocialRoutes.)
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

class AccountRoutes {
    private static final State STATE = StandInServer.STATE;

    static void register() {
        State s = STATE;
        StandInServer.openRoute("POST", "v2\\.1/User/login", req -> {
            String mobile = req.param("mobile");
            JSONObject user = mobile != null ? s.find("users", "phone", mobile) : s.find("users", "email", req.param("loginname"));
            if (user == null || !passwordSha1(user).equalsIgnoreCase(req.param("password", ""))) return refusal("用户名或密码错误");
            return session(user);
        });
        StandInServer.openRoute("GET", "v2\\.1/Common/generatecode/(\\d)", req -> {
            String phone = req.param("phonenum", "");
            if (!phone.matches("1\\d{10}")) return result(0, "手机号不正确");
            JSONObject sms = null;
            for (Object o : s.list("smsCodes")) {
                JSONObject c = (JSONObject) o;
                if (c.getString("phone").equals(phone) && c.getString("purpose").equals(req.group(1))) sms = c;
            }
            if (sms == null) s.list("smsCodes").add(sms = new JSONObject());
            sms.put("phone", phone);
            sms.put("purpose", req.group(1));
            sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
            System.out.println("StandInServer: SMS to " + phone + ": " + sms.getString("code"));
            return result(1, "");
        });
        StandInServer.openRoute("GET", "v2\\.1/Common/checkcode(?:/(\\d))?", req -> codeMatches(req.param("phonenum"), req.group(1),
                req.param("code")) ? result(1, "") : result(0, "验证码错误"));
        StandInServer.openRoute("POST", "v2\\.1/User/register", req -> {
            String phone = req.param("mobile");
            String email = req.param("loginname");
            if (phone != null ? s.find("users", "phone", phone) != null : s.find("users", "email", email) != null) {
                return refusal(phone != null ? "该手机号已注册" : "该邮箱已注册");
            }
            if (phone != null && !codeMatches(phone, "1", req.param("mobilecode"))) return refusal("验证码错误");
            JSONObject user = newUser(req.param("password"));
            user.put(phone != null ? "phone" : "email", phone != null ? phone : email);
            return session(user);
        });
        StandInServer.openRoute("POST", "v2\\.1/User/MobileModifyPassword", req -> {
            JSONObject user = s.find("users", "phone", req.param("mobile"));
            if (user == null) return result(0, "该手机号未注册");
            if (!codeMatches(req.param("mobile"), "0", req.param("mobilecode"))) return result(0, "验证码错误");
            user.put("passwordSha1", req.param("newword"));
            return result(1, "");
        });
        StandInServer.openRoute("GET", "v2\\.1/User/forgetpassword", req -> {
            JSONObject user = s.find("users", "email", req.param("loginname"));
            if (user == null) return result(0, "该邮箱未注册");
            System.out.println("StandInServer: password reset mail to " + user.getString("email"));
            return result(1, "");
        });
        StandInServer.userRoute("POST", "v2\\.[01]/User/modifyinfo", (req, user) -> {
            for (String key : new String[] {"nickname", "sex", "birthday"}) {
                if (req.param(key) != null) user.put(key, req.param(key));
            }
            return result(1, "修改成功");
        });
        // The avatar: the picture is kept and served at its address; a logged-in user's logo becomes that address;
        // before a first third-party login the address is handed on through thridlogin.
        StandInServer.route("POST", "v2\\.[01]/user/(?:logo|uploadlogo)", req -> {
            byte[] photo = req.files.get("photo");
            if (photo == null || photo.length == 0) return result(0, "头像上传失败");
            String path = "logos/" + s.nextId() + ".png";
            s.files.put(path, photo);
            String url = "http://api.airmonitor.example/" + path;
            JSONObject user = req.user();
            if (user != null) user.put("logo", url);
            return result(1, url);
        });
        StandInServer.route("GET", "logos/\\d+\\.png", req -> Resp.file(s.files.get(req.path), "image/png"));

        StandInServer.openRoute("POST", "v2\\.1/user/thridUserExists", req -> result(byThird(req.param("utype"), req.param("uid")) != null ? 1 : 0, ""));
        StandInServer.openRoute("POST", "v2\\.1/user/thridlogin", req -> {
            String utype = req.param("utype", "");
            String uid = req.param("uid", "");
            JSONObject user = byThird(utype, uid);
            if (user == null) {
                if (uid.isEmpty() || req.param("nickname", "").isEmpty()) return refusal("帐号不存在");
                user = newUser(null);
                user.put("nickname", req.param("nickname"));
                user.put("sex", req.param("sex", "2"));
                user.put("logo", req.param("logo", ""));
                bind(user, utype, uid, req.param("eid"), req.param("oldnickname"));
            }
            return session(user);
        });
        StandInServer.openRoute("POST", "v2\\.1/User/jdRegister", req -> {
            JSONObject jd = req.json().getJSONObject("jdaccount");
            JSONObject account = req.json().getJSONObject("account");
            if (s.find("users", "email", account.getString("loginname")) != null) return result(0, "该邮箱已注册");
            if (byThird("0", jd.getString("uid")) != null) return result(0, "该京东帐号已绑定其他帐号");
            JSONObject user = newUser(account.getString("password"));
            user.put("email", account.getString("loginname"));
            user.put("nickname", account.getString("username"));
            user.put("sex", account.getString("sex"));
            bind(user, "0", jd.getString("uid"), "", jd.getString("user_nick"));
            JSONObject answer = result(1, "注册成功");
            answer.put("user", session(user));
            answer.getJSONObject("user").put("key", user.getString("key"));
            return answer;
        });
        StandInServer.openRoute("POST", "v2\\.1/User/JdBind", req -> {
            JSONObject jd = req.json().getJSONObject("jdaccount");
            JSONObject user = s.find("users", "email", req.param("loginname"));
            if (user == null || !passwordSha1(user).equalsIgnoreCase(req.param("password", ""))) return result(0, "用户名或密码错误");
            JSONObject bound = byThird("0", jd.getString("uid"));
            if (bound != null && bound != user) return result(0, "该京东帐号已绑定其他帐号");
            if (bound == null) bind(user, "0", jd.getString("uid"), "", jd.getString("user_nick"));
            JSONObject login = session(user);
            login.put("key", user.getString("key"));
            login.put("sensorlistversion", login.getString("version"));
            JSONObject answer = result(1, "绑定成功");
            answer.put("loginResult", login);
            answer.put("ulist", new JSONArray());
            return answer;
        });

        // WeChat (api.weixin.qq.com): the code for an access token, then the account's profile.
        StandInServer.route("GET", "sns/oauth2/access_token", req -> {
            String openid = platformId("wechat", req.param("appid"));
            JSONObject answer = new JSONObject(true);
            answer.put("access_token", State.newToken());
            answer.put("expires_in", 7200);
            answer.put("refresh_token", State.newToken());
            answer.put("openid", openid);
            answer.put("scope", "snsapi_userinfo");
            answer.put("unionid", platformId("wechat-union", openid));
            return answer;
        });
        StandInServer.route("GET", "sns/userinfo", req -> {
            String openid = req.param("openid", "");
            JSONObject answer = new JSONObject(true);
            answer.put("openid", openid);
            answer.put("nickname", "微信用户" + openid.substring(0, 4));
            answer.put("sex", 1);
            answer.put("headimgurl", "");
            answer.put("unionid", platformId("wechat-union", openid));
            return answer;
        });
        // QQ (graph.qq.com): the profile of the openid the QQ SDK signed in.
        StandInServer.route("GET", "user/get_user_info", req -> {
            JSONObject answer = new JSONObject(true);
            answer.put("ret", 0);
            answer.put("msg", "");
            answer.put("nickname", "QQ用户" + req.param("openid", "").substring(0, 4));
            answer.put("gender", "男");
            answer.put("figureurl_qq_2", "");
            return answer;
        });
        // Sina Weibo (api.weibo.com): the profile of the uid its authorization page (SocialRoutes) handed back.
        StandInServer.route("GET", "2/users/show\\.json", req -> {
            JSONObject answer = new JSONObject(true);
            answer.put("id", Long.parseLong(req.param("uid")));
            answer.put("idstr", req.param("uid"));
            answer.put("screen_name", "微博用户" + req.param("uid"));
            answer.put("profile_image_url", "");
            return answer;
        });
        // JD (oauth.jd.com): the authorization page, then the code for the token with the account's uid and nick.
        StandInServer.route("GET", "oauth/authorize", req -> {
            String back = req.param("redirect_uri", "");
            String next = back + (back.contains("?") ? "&" : "?") + "code=" + State.newToken() + "&state=" + req.param("state", "");
            return Resp.refresh(next);
        });
        StandInServer.route("GET", "oauth/token", req -> {
            String uid = platformId("jd", req.param("client_id")).substring(0, 12);
            JSONObject answer = new JSONObject(true);
            answer.put("access_token", State.newToken());
            answer.put("code", 0);
            answer.put("expires_in", 86400);
            answer.put("refresh_token", State.newToken());
            answer.put("time", String.valueOf(System.currentTimeMillis()));
            answer.put("token_type", "bearer");
            answer.put("uid", uid);
            answer.put("user_nick", "京东用户" + uid.substring(0, 4));
            return answer;
        });
    }

    /** The SHA1 of the user's password, as the app sends it. */
    static String passwordSha1(JSONObject user) throws NoSuchAlgorithmException {
        return user.containsKey("passwordSha1") ? user.getString("passwordSha1") : hex("SHA-1", user.getString("password"));
    }

    /** Whether the code is the last one sent to the phone, for the purpose (any purpose when null). */
    static boolean codeMatches(String phone, String purpose, String code) {
        for (Object o : STATE.list("smsCodes")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("phone").equals(phone) && (purpose == null || c.getString("purpose").equals(purpose))
                    && c.getString("code").equals(code)) return true;
        }
        return false;
    }

    /** The user to whom the other company's account (utype, uid) is bound, or null. */
    static JSONObject byThird(String utype, String uid) {
        for (Object o : STATE.list("users")) {
            JSONArray thirds = ((JSONObject) o).getJSONArray("thirds");
            for (int i = 0; thirds != null && i < thirds.size(); i++) {
                if (thirds.getJSONObject(i).getString("utype").equals(utype) && thirds.getJSONObject(i).getString("uid").equals(uid)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }

    /** Binds the other company's account (utype, uid, eid, its nickname) to the user: adds it to "thirds". */
    static void bind(JSONObject user, String utype, String uid, String eid, String nickname) {
        JSONObject third = new JSONObject(true);
        third.put("utype", utype);
        third.put("uid", uid);
        third.put("eid", eid == null ? "" : eid);
        third.put("content", nickname == null ? "" : nickname);
        State.list(user, "thirds").add(third);
    }

    /** A new user with an incomplete profile (sex "2") and a numeric key. */
    private static JSONObject newUser(String passwordSha1) {
        JSONObject user = new JSONObject(true);
        int id = STATE.nextId();
        user.put("id", String.valueOf(id));
        user.put("key", String.valueOf(20150000 + id));
        for (String key : new String[] {"phone", "email", "nickname", "birthday", "logo"}) user.put(key, "");
        user.put("sex", "2");
        if (passwordSha1 != null) user.put("passwordSha1", passwordSha1);
        STATE.list("users").add(user);
        return user;
    }

    /** A login answer: a new session for the user. */
    private static JSONObject session(JSONObject user) {
        JSONObject answer = new JSONObject(true);
        answer.put("uid", user.getString("key"));
        answer.put("token", STATE.login(user) + "," + State.newToken());
        answer.put("version", STATE.data.getString("sensorListVersion"));
        answer.put("nickname", user.getString("nickname"));
        answer.put("msg", "");
        return answer;
    }

    private static JSONObject refusal(String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("uid", "");
        answer.put("token", "");
        answer.put("version", "");
        answer.put("msg", msg);
        return answer;
    }

    /** The other company's id of the account signed in on this phone, for the asking app id. */
    static String platformId(String platform, String appId) {
        return UUID.nameUUIDFromBytes((platform + ":" + appId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The lower-case hex digest (SHA-1, MD5) of the text's UTF-8 bytes, as the app hashes a password or signs. */
    static String hex(String algorithm, String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
