/*
 * Part of the stand-in server (see StandInServer): the routes of the score and ranking screens.
 * A device's score comes from its latest reading of each scored sensor (sensorReadings): the comfort sensors 1-4 make
 * KCI, the health sensors 5, 7, 8, 9 make KSI. A reading in a band whose goodspan is "1" counts 100, each band
 * further away 40 less; an index is the mean of its sensors' points, the overall score the mean of the two indices,
 * the level (stars, "l") 1-5 follows the overall score, and "p" is the share of the other ranked devices it beats.
 * "sv" lists each scored sensor's reading ("v") beside the mean of the other devices' latest readings ("v2"), ""
 * where there is none, and is null for a device without readings. Score/1 scores anew and keeps the result in
 * "scores" ({device_id, p, t, kci, ksi, l, sv}); Score/0 gives the kept score (or a fresh one, not kept).
 * Rank/list and Rank/location rank every device of "devices" that has readings by its overall score (rtype 1) or
 * KCI (rtype 2), 20 a page; "expire" is "0" while the device's kept score is under a day old. A ranking's owner
 * ("uid") is the user's id. Comments ("rankComments": cid, kci, tcuid, userid, nickname, logo, nickname2, content;
 * newest first, 10 a page) and praise or despise ("rankPraises": kci, tcuid, userid, praise 1|0, once each) are kept
 * per device and list (kci "0" overall, "1" KCI).
 */
package server;

import static server.Resp.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ScoreRoutes {
    private static final int[] SENSORS = {1, 2, 3, 4, 5, 7, 8, 9};
    private static final int RANK_PAGE = 20, COMMENT_PAGE = 10;
    private static final long DAY = 24L * 3600 * 1000;

    static void register() {
        State s = StandInServer.STATE;
        StandInServer.route("GET", "v2\\.[12]/devices/([^/]+)/Score/([01])/[^/]*", req -> {
            JSONObject kept = s.find("scores", "device_id", req.group(1));
            JSONObject score = kept;
            if (req.group(2).equals("1") || kept == null) {
                score = score(s, req.group(1));
                score.put("p", score.get("sv") == null ? "0%" : beaten(s, req.group(1), score.getIntValue("score")));
                score.put("t", String.valueOf(System.currentTimeMillis()));
            }
            if (req.group(2).equals("1") && score.get("sv") != null) {
                s.list("scores").remove(kept);
                s.list("scores").add(score);
            }
            return JSON.toJSONString(score, SerializerFeature.WriteMapNullValue);
        });
        StandInServer.route("GET", "v2\\.2/Rank/list/([12])/([^/]+)/(\\d+)/[^/]*", req -> {
            return rankPage(s, req.group(1), req.group(2), Integer.parseInt(req.group(3)), false);
        });
        StandInServer.route("GET", "v2\\.2/Rank/location/([12])/([^/]+)/[^/]*", req -> {
            return rankPage(s, req.group(1), req.group(2), 0, true);
        });
        StandInServer.route("GET", "v2\\.1/rank/get/([^/]+)/([^/]+)/([^/]+)", req -> {
            JSONObject owner = s.find("users", "id", req.group(2));
            JSONObject device = s.find("devices", "device_id", req.group(3));
            if (owner == null || device == null) return Resp.status(404, "Not Found");
            JSONObject answer = new JSONObject(true);
            answer.put("logo", owner.getString("logo"));
            answer.put("nickname", owner.getString("nickname"));
            answer.put("tcudesc", device.getString("title"));
            answer.put("score", score(s, req.group(3)).getString(req.group(1).equals("1") ? "kci" : "score"));
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/Rank/detail/([^/]+)/([^/]+)/([^/]+)", req -> {
            JSONObject answer = new JSONObject(true);
            JSONArray sv = score(s, req.group(3)).getJSONArray("sv");
            answer.put("sv", sv == null ? new JSONArray() : sv);
            List<JSONObject> comments = comments(s, req.group(1), req.group(3));
            answer.put("comments", Resp.page(comments, 1, COMMENT_PAGE));
            String me = req.user() == null ? null : req.user().getString("id");
            int[] counts = new int[2], mine = new int[2];
            for (Object o : s.list("rankPraises")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("kci").equals(req.group(1)) && p.getString("tcuid").equals(req.group(3))) {
                    counts[1 - p.getIntValue("praise")]++;
                    if (p.getString("userid").equals(me)) mine[1 - p.getIntValue("praise")] = 1;
                }
            }
            answer.put("n1", counts[0]);
            answer.put("n2", counts[1]);
            answer.put("n3", comments.size());
            answer.put("z", mine[0]);
            answer.put("b", mine[1]);
            return answer;
        });
        StandInServer.route("GET", "v2\\.1/Rank/commentlist/([^/]+)/([^/]+)/([^/]+)/(\\d+)", req -> {
            List<JSONObject> comments = comments(s, req.group(1), req.group(3));
            return Resp.page(comments, Integer.parseInt(req.group(4)), COMMENT_PAGE);
        });
        StandInServer.route("POST", "v2\\.1/rank/praise/([^/]+)/([^/]+)/([^/]+)/([01])", req -> {
            JSONObject user = req.user();
            if (user == null || s.find("devices", "device_id", req.group(3)) == null) return result(0, "评价失败");
            for (Object o : s.list("rankPraises")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("kci").equals(req.group(1)) && p.getString("tcuid").equals(req.group(3))
                        && p.getString("userid").equals(user.getString("id")) && p.getString("praise").equals(req.group(4))) {
                    return result(0, "已经评价过了");
                }
            }
            JSONObject praise = new JSONObject(true);
            praise.put("kci", req.group(1));
            praise.put("tcuid", req.group(3));
            praise.put("userid", user.getString("id"));
            praise.put("praise", Integer.parseInt(req.group(4)));
            s.list("rankPraises").add(praise);
            return result(1, "");
        });
        StandInServer.route("POST", "v2\\.1/rank/comment", req -> {
            if (req.user() == null || s.find("devices", "device_id", req.param("tcuid")) == null) return result(0, "评论失败");
            return comment(s, req, req.param("kci", "0"), req.param("tcuid"), "");
        });
        StandInServer.route("POST", "v2\\.1/rank/reply", req -> {
            JSONObject parent = s.find("rankComments", "cid", req.param("cid"));
            JSONObject to = s.find("users", "id", req.param("userid"));
            if (req.user() == null || parent == null || to == null) return result(0, "回复失败");
            return comment(s, req, parent.getString("kci"), parent.getString("tcuid"), to.getString("nickname"));
        });
    }

    /** The device's score from its latest readings: sv (null without readings), kci, ksi, score (overall) and l. */
    private static JSONObject score(State s, String deviceId) {
        Map<Integer, JSONObject> own = HomeRoutes.latest(s, deviceId);
        List<Map<Integer, JSONObject>> otherDevices = new ArrayList<>();
        for (Object o : s.list("devices")) {
            String other = ((JSONObject) o).getString("device_id");
            if (!other.equals(deviceId)) otherDevices.add(HomeRoutes.latest(s, other));
        }
        JSONArray sv = new JSONArray();
        int[] sum = new int[2], count = new int[2];
        for (int i = 0; i < SENSORS.length; i++) {
            Double mine = value(own.get(SENSORS[i]));
            double others = 0;
            int n = 0;
            for (Map<Integer, JSONObject> other : otherDevices) {
                Double v = value(other.get(SENSORS[i]));
                if (v != null) {
                    others += v;
                    n++;
                }
            }
            JSONObject value = new JSONObject(true);
            value.put("s", String.valueOf(SENSORS[i]));
            value.put("v", mine == null ? "" : text(mine));
            value.put("v2", n == 0 ? "" : text(others / n));
            sv.add(value);
            if (mine != null) {
                sum[i / 4] += points(s, SENSORS[i], mine);
                count[i / 4]++;
            }
        }
        int kci = count[0] == 0 ? 0 : Math.round((float) sum[0] / count[0]);
        int ksi = count[1] == 0 ? 0 : Math.round((float) sum[1] / count[1]);
        int overall = count[0] == 0 ? ksi : count[1] == 0 ? kci : Math.round((kci + ksi) / 2f);
        JSONObject score = new JSONObject(true);
        score.put("device_id", deviceId);
        score.put("sv", count[0] + count[1] == 0 ? null : sv);
        score.put("kci", String.valueOf(kci));
        score.put("ksi", String.valueOf(ksi));
        score.put("score", String.valueOf(overall));
        score.put("l", String.valueOf(overall >= 90 ? 5 : overall >= 75 ? 4 : overall >= 60 ? 3 : overall >= 40 ? 2 : 1));
        return score;
    }

    /** The value of a reading, or null without one. */
    private static Double value(JSONObject reading) {
        return reading == null ? null : reading.getDouble("v");
    }

    /** 100 for a reading in a good band (goodspan "1"), 40 less for each band further away; the band as the app finds it. */
    private static int points(State s, int sensor, double value) {
        JSONArray bands = s.find("sensors", "sensor_id", sensor).getJSONArray("colors");
        int band = bands.size() - 1;
        for (int i = 0; i < bands.size(); i++) {
            if (value < bands.getJSONObject(i).getDoubleValue("high")) {
                band = i;
                break;
            }
        }
        int distance = bands.size();
        for (int i = 0; i < bands.size(); i++) {
            if ("1".equals(bands.getJSONObject(i).getString("goodspan"))) distance = Math.min(distance, Math.abs(i - band));
        }
        return Math.max(0, 100 - 40 * distance);
    }

    /** The number with at most two decimals, as the answers write a reading. */
    static String text(double v) {
        return BigDecimal.valueOf(Math.round(v * 100) / 100.0).stripTrailingZeros().toPlainString();
    }

    /** The ranked devices (those with readings), best first: uid, tcuid, nickname, logo, tcudesc, score, star. */
    private static List<JSONObject> ranked(State s, String rtype) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : s.list("devices")) {
            JSONObject device = (JSONObject) o;
            JSONObject score = score(s, device.getString("device_id"));
            JSONObject owner = s.find("users", "id", device.getString("owner"));
            if (score.get("sv") == null || owner == null) continue;
            JSONObject row = new JSONObject(true);
            row.put("logo", owner.getString("logo") == null ? "" : owner.getString("logo"));
            row.put("nickname", owner.getString("nickname"));
            row.put("score", score.getString(rtype.equals("2") ? "kci" : "score"));
            row.put("star", score.getString("l"));
            row.put("tcudesc", device.getString("title"));
            row.put("uid", owner.getString("id"));
            row.put("tcuid", device.getString("device_id"));
            rows.add(row);
        }
        rows.sort((a, b) -> b.getIntValue("score") != a.getIntValue("score") ? b.getIntValue("score") - a.getIntValue("score")
                : a.getString("tcuid").compareTo(b.getString("tcuid")));
        return rows;
    }

    /** The share of the other ranked devices whose overall score is below the device's, as "NN%". */
    private static String beaten(State s, String deviceId, int mine) {
        List<JSONObject> rows = ranked(s, "1");
        int below = 0, others = 0;
        for (JSONObject row : rows) {
            if (row.getString("tcuid").equals(deviceId)) continue;
            others++;
            if (row.getIntValue("score") < mine) below++;
        }
        return (others == 0 ? 0 : Math.round(100f * below / others)) + "%";
    }

    /** A page of the ranking (1-based), or with locate the page that holds the device, as Rank/list and Rank/location answer. */
    private static JSONObject rankPage(State s, String rtype, String deviceId, int page, boolean locate) {
        List<JSONObject> rows = ranked(s, rtype);
        int own = -1;
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).put("ranking", String.valueOf(i + 1));
            rows.get(i).put("self", rows.get(i).getString("tcuid").equals(deviceId) ? "1" : "0");
            if (rows.get(i).getString("tcuid").equals(deviceId)) own = i;
        }
        if (locate) page = own < 0 ? 1 : own / RANK_PAGE + 1;
        JSONObject answer = new JSONObject(true);
        answer.put("ranks", Resp.page(rows, page, RANK_PAGE));
        answer.put("ranking", own < 0 ? "" : String.valueOf(own + 1));
        JSONObject kept = s.find("scores", "device_id", deviceId);
        boolean fresh = kept != null && System.currentTimeMillis() - kept.getLongValue("t") < DAY;
        if (locate) answer.put("pnum", String.valueOf(page));
        else answer.put("expire", fresh ? "0" : "1");
        return answer;
    }

    /** The comments on a device in one list, newest first. */
    private static List<JSONObject> comments(State s, String kci, String tcuid) {
        List<JSONObject> comments = new ArrayList<>();
        for (Object o : s.list("rankComments")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("kci").equals(kci) && c.getString("tcuid").equals(tcuid)) comments.add(0, c);
        }
        return comments;
    }

    private static JSONObject comment(State s, Req req, String kci, String tcuid, String nickname2) {
        JSONObject user = req.user();
        JSONObject comment = new JSONObject(true);
        comment.put("cid", String.valueOf(s.nextId()));
        comment.put("kci", kci);
        comment.put("tcuid", tcuid);
        comment.put("userid", user.getString("id"));
        comment.put("nickname", user.getString("nickname"));
        comment.put("logo", user.getString("logo") == null ? "" : user.getString("logo"));
        comment.put("nickname2", nickname2);
        comment.put("content", req.param("content", ""));
        s.list("rankComments").add(comment);
        return result(1, "");
    }
}
