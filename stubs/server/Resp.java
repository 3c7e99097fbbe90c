/* Part of the stand-in server (see StandInServer): one answer, and the answer forms the routes share. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Resp {
    public final int status;
    public final byte[] body;
    public final String type;

    /** A text answer, sent as UTF-8. */
    public Resp(int status, String body, String type) {
        this(status, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    public Resp(int status, byte[] body, String type) {
        this.status = status;
        this.body = body;
        this.type = type;
    }

    public static Resp status(int status, String text) {
        return new Resp(status, text, "text/plain");
    }

    /** A stored file's bytes, or 404 when there are none. */
    public static Resp file(byte[] bytes, String type) {
        return bytes == null ? status(404, "Not Found") : new Resp(200, bytes, type);
    }

    /** The {Result, Msg} answer of the vendor's calls: 1 done, 0 refused with the reason. */
    public static JSONObject result(int result, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("Result", result);
        answer.put("Msg", msg);
        return answer;
    }

    /** A web page that moves on at once to the url (an authorization page's redirect). */
    public static Resp refresh(String url) {
        return new Resp(200, "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + url + "\"></head></html>", "text/html");
    }

    /** The page (from 1) of the rows, size rows a page. */
    public static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.min((Math.max(page, 1) - 1) * size, rows.size());
        return new ArrayList<>(rows.subList(from, Math.min(from + size, rows.size())));
    }
}
