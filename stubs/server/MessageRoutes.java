/*
 * Part of the stand-in server (see StandInServer): the routes of the message screens.
 * A user's messages ("messages": id, userid, messagetype, sensorid, title, subdetail, pic, url, and createdate in ms or
 * "ago", minutes before the server started) fall into groups by type and sensor, each named in "messageGroups" (title,
 * pic). MessageGroupList2/{since} lists the user's groups, newest first, 20 a page (query pageindex), each with its
 * newest message's title and time and as count the messages newer than since. MessageSubList/{type}/{sensor}/{page}
 * gives a group's messages, newest first, 20 a page. Type 9 messages ("dynamic", sensor 0) are made from the praise,
 * despise, comments and replies other users leave on the rankings of the user's devices ("rankPraises",
 * "rankComments" of ScoreRoutes), once each, when the user's messages are next read. MessageSearchDetail/{sensor}/
 * {1 today|2 yesterday|3 this month}/{1 highest|2 lowest|3 mean|5 share in the good band} sums up the readings of the
 * user's devices; MessageSub/{101 calibration|103 life tips} gives the next tip of that kind ("messageTips") in turn.
 * RecommendList pages "recommends" (20 a page); Page/{id} is the web page of a message, tip or recommendation.
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MessageRoutes {
    private static final int PAGE = 20;
    private static final String[] ROW_KEYS = {"url", "pic", "search", "nickname", "logo", "nickname2", "dtype", "userid",
            "tcuid", "kci", "cid", "userid2", "title", "subdetail"};
    private static final String[] PERIODS = {"今日", "昨日", "本月"};
    /** The praises and comments already made into messages. */
    private static final Set<String> NOTED = new HashSet<>();
    /** How many tips of each kind were given. */
    private static final Map<String, Integer> TIPS_GIVEN = new HashMap<>();

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.userRoute("GET", "v2\\.1/MessageCenter/MessageGroupList2/(\\d+)", (req, user) -> {
            long since = Long.parseLong(req.group(1));
            Map<String, JSONObject> groups = new LinkedHashMap<>();
            for (JSONObject m : messages(s, user)) {
                String key = m.getString("messagetype") + "/" + m.getString("sensorid");
                JSONObject group = groups.get(key);
                if (group == null) {
                    JSONObject named = named(s, m);
                    group = new JSONObject(true);
                    group.put("sensorid", m.getString("sensorid"));
                    group.put("messagetype", m.getString("messagetype"));
                    group.put("title", named == null ? m.getString("title") : named.getString("title"));
                    group.put("subdetail", m.getString("title"));
                    group.put("createdate", String.valueOf(State.time(m)));
                    group.put("pic", named == null ? "" : named.getString("pic"));
                    group.put("count", "0");
                    groups.put(key, group);
                }
                if (State.time(m) > since) group.put("count", String.valueOf(group.getIntValue("count") + 1));
            }
            return Resp.page(new ArrayList<>(groups.values()), Integer.parseInt(req.param("pageindex", "1")), PAGE);
        });
        StandInServer.userRoute("GET", "v2\\.1/MessageCenter/MessageSubList/(\\d+)/(\\d+)/(\\d+)", (req, user) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : messages(s, user)) {
                if (!m.getString("messagetype").equals(req.group(1)) || !m.getString("sensorid").equals(req.group(2))) continue;
                JSONObject row = new JSONObject(true);
                for (String key : ROW_KEYS) row.put(key, m.getString(key) == null ? "" : m.getString(key));
                row.put("createdate", String.valueOf(State.time(m)));
                rows.add(row);
            }
            return Resp.page(rows, Integer.parseInt(req.group(3)), PAGE);
        });
        StandInServer.userRoute("GET", "v2\\.1/MessageCenter/DeleteMessageGroup/(\\d+)/(\\d+)", (req, user) -> {
            boolean removed = s.list("messages").removeIf(o -> mine((JSONObject) o, user)
                    && ((JSONObject) o).getString("messagetype").equals(req.group(1))
                    && ((JSONObject) o).getString("sensorid").equals(req.group(2)));
            return result(removed ? 1 : 0, "");
        });
        StandInServer.userRoute("GET", "v2\\.1/MessageCenter/DeleteAllMessage", (req, user) -> {
            s.list("messages").removeIf(o -> mine((JSONObject) o, user));
            return result(1, "");
        });
        StandInServer.userRoute("GET", "v2\\.1/MessageCenter/MessageSearchDetail/(\\d+)/([123])/([1235])", (req, user) -> {
            JSONObject sensor = s.find("sensors", "sensor_id", req.group(1));
            if (sensor == null) return Resp.status(404, "Not Found");
            JSONObject answer = new JSONObject(true);
            answer.put("content", summary(s, user, sensor, Integer.parseInt(req.group(2)), req.group(3)));
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/MessageCenter/MessageSub/(\\d+)", req -> {
            List<JSONObject> tips = new ArrayList<>();
            for (Object o : s.list("messageTips")) {
                if (((JSONObject) o).getString("kind").equals(req.group(1))) tips.add((JSONObject) o);
            }
            if (tips.isEmpty()) return Resp.status(404, "Not Found");
            int given = TIPS_GIVEN.merge(req.group(1), 1, Integer::sum);
            JSONObject tip = tips.get((given - 1) % tips.size());
            JSONObject answer = new JSONObject(true);
            answer.put("createdate", String.valueOf(System.currentTimeMillis()));
            for (String key : new String[] {"pic", "title", "url", "subdetail"}) answer.put(key, tip.getString(key));
            return answer;
        });
        StandInServer.route("GET", "v2\\.0/MessageCenter/RecommendList", req -> {
            List<JSONObject> rows = new ArrayList<>();
            for (Object o : s.list("recommends")) {
                JSONObject r = (JSONObject) o;
                JSONObject row = new JSONObject(true);
                row.put("guid", r.getString("id"));
                for (String key : new String[] {"title", "subdetail", "url", "smallpic"}) row.put(key, r.getString(key));
                row.put("createdate", String.valueOf(State.time(r)));
                rows.add(row);
            }
            rows.sort((a, b) -> Long.compare(b.getLongValue("createdate"), a.getLongValue("createdate")));
            return Resp.page(rows, Integer.parseInt(req.param("pageindex", "1")), PAGE);
        });
        StandInServer.route("GET", "v2\\.\\d/MessageCenter/Page/(\\d+)", req -> {
            for (String list : new String[] {"messages", "messageTips", "recommends"}) {
                JSONObject item = s.find(list, "id", req.group(1));
                if (item != null) {
                    return new Resp(200, "<html><head><meta charset=\"utf-8\"><title>" + item.getString("title")
                            + "</title></head><body><h3>" + item.getString("title") + "</h3><p>"
                            + item.getString("subdetail") + "</p></body></html>", "text/html");
                }
            }
            return Resp.status(404, "Not Found");
        });
    }

    /** The user's messages, newest first, after making the dynamic ones due. */
    private static List<JSONObject> messages(State s, JSONObject user) {
        noteDynamic(s, user);
        List<JSONObject> mine = new ArrayList<>();
        for (Object o : s.list("messages")) {
            if (mine((JSONObject) o, user)) mine.add((JSONObject) o);
        }
        mine.sort((a, b) -> Long.compare(State.time(b), State.time(a)));
        return mine;
    }

    private static boolean mine(JSONObject message, JSONObject user) {
        return user.getString("id").equals(message.getString("userid"));
    }

    /** The entry of "messageGroups" of the message's type and sensor, or null. */
    private static JSONObject named(State s, JSONObject message) {
        for (Object o : s.list("messageGroups")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("messagetype").equals(message.getString("messagetype"))
                    && g.getString("sensorid").equals(message.getString("sensorid"))) return g;
        }
        return null;
    }

    /** A type 9 message for each praise, despise, comment or reply of another user on one of the user's devices. */
    private static void noteDynamic(State s, JSONObject user) {
        for (Object o : s.list("rankPraises")) {
            JSONObject p = (JSONObject) o;
            String key = "praise/" + p.getString("kci") + "/" + p.getString("tcuid") + "/" + p.getString("userid") + "/" + p.getString("praise");
            boolean praise = p.getIntValue("praise") == 1;
            noteDynamic(s, user, key, p, praise ? "1" : "2", praise ? "赞了你的排名" : "踩了你的排名", "", "");
        }
        for (Object o : s.list("rankComments")) {
            JSONObject c = (JSONObject) o;
            String to = c.getString("nickname2") == null ? "" : c.getString("nickname2");
            noteDynamic(s, user, "comment/" + c.getString("cid"), c, to.isEmpty() ? "3" : "4",
                    to.isEmpty() ? "评论了你的排名" : "回复了" + to, c.getString("cid"), "：" + decode(c.getString("content")));
        }
    }

    private static void noteDynamic(State s, JSONObject user, String key, JSONObject source, String dtype, String what,
            String cid, String content) {
        JSONObject device = s.find("devices", "device_id", source.getString("tcuid"));
        JSONObject other = s.find("users", "id", source.getString("userid"));
        if (device == null || other == null || !user.getString("id").equals(device.getString("owner"))
                || user.getString("id").equals(other.getString("id")) || !NOTED.add(key)) return;
        JSONObject m = new JSONObject(true);
        m.put("id", String.valueOf(s.nextId()));
        m.put("userid", user.getString("id"));
        m.put("messagetype", "9");
        m.put("sensorid", "0");
        m.put("createdate", System.currentTimeMillis());
        m.put("dtype", dtype);
        m.put("title", other.getString("nickname") + what);
        m.put("subdetail", other.getString("nickname") + what + content);
        m.put("nickname", user.getString("nickname"));
        m.put("nickname2", other.getString("nickname"));
        m.put("logo", other.getString("logo"));
        m.put("userid2", other.getString("id"));
        m.put("tcuid", device.getString("device_id"));
        m.put("kci", source.getString("kci"));
        m.put("cid", cid);
        s.list("messages").add(m);
    }

    /** The period's highest, lowest or mean reading of the sensor on the user's devices, or its share in the good band. */
    private static String summary(State s, JSONObject user, JSONObject sensor, int period, String datatype) {
        LocalDate today = LocalDate.now();
        String title = sensor.getString("title"), unit = sensor.getString("unit");
        List<double[]> readings = new ArrayList<>();
        for (Object o : s.list("sensorReadings")) {
            JSONObject r = (JSONObject) o;
            JSONObject device = s.find("devices", "device_id", r.getString("device_id"));
            long time = State.time(r);
            LocalDate day = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
            boolean inPeriod = period == 1 ? day.equals(today) : period == 2 ? day.equals(today.minusDays(1))
                    : YearMonth.from(day).equals(YearMonth.from(today));
            if (device != null && user.getString("id").equals(device.getString("owner"))
                    && r.getString("s").equals(sensor.getString("sensor_id")) && inPeriod) {
                readings.add(new double[] {r.getDoubleValue("v"), time});
            }
        }
        String label = PERIODS[period - 1] + title;
        if (readings.isEmpty()) return label + "暂无数据";
        if (datatype.equals("5")) {
            JSONArray bands = sensor.getJSONArray("colors");
            for (int i = 0; i < bands.size(); i++) {
                JSONObject band = bands.getJSONObject(i);
                if (!"1".equals(band.getString("goodspan"))) continue;
                int in = 0;
                for (double[] r : readings) {
                    if (r[0] >= band.getDoubleValue("low") && r[0] < band.getDoubleValue("high")) in++;
                }
                return label + "处于" + band.getString("leveltitle") + "区间（" + band.getString("low") + "-"
                        + band.getString("high") + unit + "）的时间占" + Math.round(100f * in / readings.size()) + "%";
            }
            return label + "没有舒适区间";
        }
        double[] pick = readings.get(0);
        double sum = 0;
        for (double[] r : readings) {
            sum += r[0];
            if (datatype.equals("1") ? r[0] > pick[0] : r[0] < pick[0]) pick = r;
        }
        if (datatype.equals("3")) return label + "平均值：" + ScoreRoutes.text(sum / readings.size()) + unit + "<br/>共" + readings.size() + "次读数";
        return label + (datatype.equals("1") ? "最高值：" : "最低值：") + ScoreRoutes.text(pick[0]) + unit + "<br/>出现在"
                + DateTimeFormatter.ofPattern("MM-dd HH:mm").format(Instant.ofEpochMilli((long) pick[1]).atZone(ZoneId.systemDefault()));
    }

    /** The text with its \\uXXXX escapes (as the app sends comments) turned back into characters. */
    private static String decode(String text) {
        Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text == null ? "" : text);
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        return m.appendTail(out).toString();
    }
}
