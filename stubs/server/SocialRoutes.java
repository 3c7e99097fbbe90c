/*
 * Part of the stand-in server (see StandInServer): the APIs of other companies' share services that the SDK
 * stand-ins call. Sina Weibo's statuses/upload (api.weibo.com) and Tencent weibo's t/add_pic (open.t.qq.com) store
 * the posted text and picture and echo the post with a new id; a missing token, text or picture is refused in the
 * service's own error form. Sina's web authorization page (open.weibo.cn/oauth2/authorize, which SinaAuthActivity
 * shows) stands for the user agreeing: it issues a token for the one Sina account signed in on this phone (its uid
 * derived from the app's client_id, as in AccountRoutes) and sends the page on to the app's redirect_uri with the
 * values the app reads there (access_token, expires_in in seconds, uid); the upload accepts only tokens it issued.
 */
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class SocialRoutes {
    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "oauth2/authorize", req -> {
            String redirect = req.param("redirect_uri", "");
            if (req.param("client_id", "").isEmpty() || redirect.isEmpty()) {
                return new Resp(400, "{\"error\":\"invalid_request\",\"error_code\":21323}", "application/json");
            }
            JSONObject token = new JSONObject(true);
            token.put("access_token", State.newToken());
            token.put("expires_in", "157679999");
            token.put("uid", String.valueOf(Long.parseLong(AccountRoutes.platformId("sina", req.param("client_id")).substring(0, 4), 16)));
            s.list("weiboTokens").add(token);
            String next = redirect + (redirect.contains("?") ? "&" : "?") + "access_token=" + token.get("access_token")
                    + "&expires_in=" + token.get("expires_in") + "&uid=" + token.get("uid");
            return Resp.refresh(next);
        });
        StandInServer.route("POST", "2/statuses/upload\\.json", req -> {
            String missing = s.find("weiboTokens", "access_token", req.param("access_token")) == null
                    ? "access_token"
                    : req.param("status", "").isEmpty() ? "status" : req.files.isEmpty() ? "pic" : null;
            if (missing != null) {
                JSONObject error = new JSONObject(true);
                error.put("error", missing.equals("access_token") ? "invalid_access_token" : "miss required parameter (" + missing + ")");
                error.put("error_code", missing.equals("access_token") ? 21332 : 10016);
                error.put("request", "/2/statuses/upload.json");
                return new Resp(400, error.toJSONString(), "application/json");
            }
            JSONObject status = new JSONObject(true);
            status.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
            int id = s.nextId();
            status.put("id", id);
            status.put("idstr", String.valueOf(id));
            status.put("text", req.param("status"));
            status.put("pic_size", req.files.values().iterator().next().length);
            s.list("weiboStatuses").add(status);
            return status;
        });
        StandInServer.route("POST", "api/t/add_pic", req -> {
            JSONObject answer = new JSONObject(true);
            if (req.param("access_token", "").isEmpty() || req.param("openid", "").isEmpty()) {
                answer.put("ret", 3);
                answer.put("msg", "access_token or openid invalid");
            } else if (req.param("content", "").isEmpty() || req.files.isEmpty()) {
                answer.put("ret", 1);
                answer.put("msg", req.param("content", "").isEmpty() ? "content missing" : "pic missing");
            } else {
                JSONObject post = new JSONObject(true);
                post.put("id", String.valueOf(s.nextId()));
                post.put("time", System.currentTimeMillis() / 1000L);
                post.put("openid", req.param("openid"));
                post.put("text", req.param("content"));
                s.list("tencentWeiboPosts").add(post);
                answer.put("ret", 0);
                answer.put("msg", "ok");
                JSONObject data = new JSONObject(true);
                data.put("id", post.get("id"));
                data.put("time", post.get("time"));
                answer.put("data", data);
            }
            answer.put("errcode", answer.getIntValue("ret"));
            return answer;
        });
    }
}
