/*
 * Part of the stand-in server (see StandInServer): the topic community's routes (ui/topic and UserInfoManager), under
 * v2.0/Conversation/ on whatever host the screens name. Topics ("topics": guid, typeid, userid, title, detail,
 * createdate), their categories ("topicTypes"), replies ("topicReplies": guid, userid, content, createdate) and who
 * praised and follows what ("topicPraises", "topicFollows": guid, userid) are kept in the state; every answer counts
 * from them: zsum is a topic's praises, psum its replies, z and g whether the session's user praised or follows it.
 * Lists are newest first, 20 to a page (pageindex from 1). An author who is no user keeps nickname, sex and logo on
 * the topic. Writing needs a session (403 without one); a missing topic or an empty text gets Result 0.
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class TopicRoutes {
    private static final int PAGE = 20;
    private static final State STATE = StandInServer.STATE;

    static void register() {
        String base = "v2\\.0/Conversation/";
        StandInServer.route("GET", base + "Typelist", req -> STATE.list("topicTypes"));
        StandInServer.route("GET", base + "list", req -> {
            String typeid = req.param("typeid", "0");
            return page(req, t -> typeid.equals("0") || typeid.equals(t.getString("typeid")));
        });
        StandInServer.route("GET", base + "Search", req -> {
            String title = req.param("title", "").replaceAll("\\s", "");
            return page(req, t -> t.getString("title").replaceAll("\\s", "").contains(title));
        });
        StandInServer.route("GET", base + "Detail", req -> {
            JSONObject topic = STATE.find("topics", "guid", req.param("guid"));
            if (topic == null) return Resp.status(404, "Not Found");
            JSONObject me = req.user();
            JSONObject answer = new JSONObject(true);
            answer.put("detail", topic.getString("detail"));
            answer.put("zsum", String.valueOf(count("topicPraises", topic, null)));
            answer.put("z", me != null && count("topicPraises", topic, me) > 0 ? "1" : "0");
            answer.put("g", me != null && count("topicFollows", topic, me) > 0 ? "1" : "0");
            return answer;
        });
        StandInServer.route("GET", base + "ReplyList", req -> {
            List<JSONObject> replies = new ArrayList<>();
            for (Object o : STATE.list("topicReplies")) {
                JSONObject reply = (JSONObject) o;
                if (reply.getString("guid").equals(req.param("guid"))) replies.add(0, reply);
            }
            JSONArray rows = new JSONArray();
            for (JSONObject reply : slice(replies, req)) {
                JSONObject row = author(reply);
                row.put("content", reply.getString("content"));
                row.put("createdate", reply.getString("createdate"));
                rows.add(row);
            }
            return rows;
        });
        StandInServer.userRoute("GET", base + "sublist", (req, me) -> {
            String type = req.param("type", "1");
            return page(req, t -> mine(type, t, me));
        });
        StandInServer.userRoute("GET", base + "UserInfo", (req, me) -> {
            JSONObject answer = new JSONObject(true);
            for (int type = 1; type <= 4; type++) {
                int n = 0;
                for (Object o : STATE.list("topics")) {
                    if (mine(String.valueOf(type), (JSONObject) o, me)) n++;
                }
                answer.put("n" + type, n);
            }
            return answer;
        });
        StandInServer.userRoute("POST", base + "Reply", (req, me) -> {
            JSONObject topic = STATE.find("topics", "guid", req.param("guid"));
            String content = req.param("content", "").trim();
            if (topic == null || content.isEmpty()) return result(0, "");
            JSONObject reply = new JSONObject(true);
            reply.put("guid", topic.getString("guid"));
            reply.put("userid", me.getString("id"));
            reply.put("content", content);
            reply.put("createdate", now());
            STATE.list("topicReplies").add(reply);
            return result(1, "");
        });
        StandInServer.userRoute("GET", base + "(Praise|Attent)", (req, me) -> {
            JSONObject topic = STATE.find("topics", "guid", req.param("guid"));
            if (topic == null) return result(0, "");
            String list = req.group(1).equalsIgnoreCase("Praise") ? "topicPraises" : "topicFollows";
            STATE.list(list).removeIf(o -> marks((JSONObject) o, topic, me));
            if ("1".equals(req.param("operation"))) {
                JSONObject mark = new JSONObject(true);
                mark.put("guid", topic.getString("guid"));
                mark.put("userid", me.getString("id"));
                STATE.list(list).add(mark);
            }
            return result(1, "");
        });
        StandInServer.userRoute("POST", base + "Add", (req, me) -> {
            String title = req.param("title", "").trim(), content = req.param("content", "").trim();
            if (title.isEmpty() || content.isEmpty() || STATE.find("topicTypes", "typeid", req.param("typeid")) == null) {
                return result(0, "");
            }
            JSONObject topic = new JSONObject(true);
            topic.put("guid", "T" + STATE.nextId());
            topic.put("typeid", req.param("typeid"));
            topic.put("userid", me.getString("id"));
            topic.put("title", title);
            topic.put("detail", content);
            topic.put("createdate", now());
            STATE.list("topics").add(topic);
            return result(1, "");
        });
    }

    /** Whether the topic is in the user's list of that type: 1 written, 2 followed, 3 replied to, 4 praised. */
    private static boolean mine(String type, JSONObject topic, JSONObject me) {
        switch (type) {
            case "1": return me.getString("id").equals(topic.getString("userid"));
            case "2": return count("topicFollows", topic, me) > 0;
            case "3": return count("topicReplies", topic, me) > 0;
            case "4": return count("topicPraises", topic, me) > 0;
            default: return false;
        }
    }

    /** The requested page of the topics that pass, newest first, as list rows. */
    private static JSONArray page(Req req, Predicate<JSONObject> filter) {
        List<JSONObject> topics = new ArrayList<>();
        for (Object o : STATE.list("topics")) {
            if (filter.test((JSONObject) o)) topics.add(0, (JSONObject) o);
        }
        topics.sort((a, b) -> b.getString("createdate").compareTo(a.getString("createdate")));
        JSONArray rows = new JSONArray();
        for (JSONObject topic : slice(topics, req)) {
            JSONObject row = author(topic);
            String detail = topic.getString("detail");
            JSONObject type = STATE.find("topicTypes", "typeid", topic.getString("typeid"));
            row.put("guid", topic.getString("guid"));
            row.put("title", topic.getString("title"));
            row.put("subdetail", detail.length() > 40 ? detail.substring(0, 40) : detail);
            row.put("createdate", topic.getString("createdate"));
            row.put("zsum", String.valueOf(count("topicPraises", topic, null)));
            row.put("psum", String.valueOf(count("topicReplies", topic, null)));
            row.put("type", type == null ? "" : type.getString("title"));
            rows.add(row);
        }
        return rows;
    }

    private static <T> List<T> slice(List<T> all, Req req) {
        return Resp.page(all, Integer.parseInt(req.param("pageindex", "1")), PAGE);
    }

    /** nickname, sex and logo of whoever wrote the entry. */
    private static JSONObject author(JSONObject entry) {
        JSONObject user = STATE.find("users", "id", entry.getString("userid"));
        JSONObject from = user != null ? user : entry;
        JSONObject row = new JSONObject(true);
        row.put("nickname", from.getString("nickname"));
        row.put("sex", from.getString("sex") == null ? "0" : from.getString("sex"));
        row.put("logo", from.getString("logo") == null ? "" : from.getString("logo"));
        return row;
    }

    /** How many entries of the list belong to the topic (and to the user, when one is given). */
    private static int count(String list, JSONObject topic, JSONObject user) {
        int n = 0;
        for (Object o : STATE.list(list)) {
            JSONObject entry = (JSONObject) o;
            if (user == null ? topic.getString("guid").equals(entry.getString("guid")) : marks(entry, topic, user)) n++;
        }
        return n;
    }

    private static boolean marks(JSONObject entry, JSONObject topic, JSONObject user) {
        return topic.getString("guid").equals(entry.getString("guid")) && user.getString("id").equals(entry.getString("userid"));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
