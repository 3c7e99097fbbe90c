/* Part of the stand-in server (see StandInServer): one answer, and the answer forms the routes share. */
package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Resp {
    public final int status;
    public final String body;
    public final String type;

    public Resp(int status, String body, String type) {
        this.status = status;
        this.body = body;
        this.type = type;
    }

    public static Resp status(int status, String text) {
        return new Resp(status, text, "text/plain");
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
