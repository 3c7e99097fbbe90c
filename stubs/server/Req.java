/* Part of the stand-in server (see StandInServer): one request, with its query, form, multipart and JSON values. */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public class Req {
    public final String method;
    /** The path without its leading "/", decoded. */
    public final String path;
    public final String body;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private JSONObject json;
    Matcher match;

    Req(HttpExchange ex) throws IOException {
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        byte[] raw = ex.getRequestBody().readAllBytes();
        body = new String(raw, StandardCharsets.UTF_8);
        parseForm(ex.getRequestURI().getRawQuery());
        String type = header("content-type") == null ? "" : header("content-type");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        } else if (body.trim().startsWith("{")) {
            json = JSON.parseObject(body);
        } else if (body.trim().startsWith("[")) {
            json = new JSONObject();
            json.put("", JSON.parseArray(body));
        } else {
            parseForm(body);
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** A value by name from the query, the form or multipart fields, or the JSON body. */
    public String param(String name) {
        String v = params.get(name);
        if (v == null && json != null && json.get(name) != null) v = json.getString(name);
        return v;
    }

    public String param(String name, String byDefault) {
        String v = param(name);
        return v == null ? byDefault : v;
    }

    /** The JSON body (an array body stands under the key ""), or an empty object. */
    public JSONObject json() {
        return json == null ? new JSONObject() : json;
    }

    /** A group of the route's path pattern. */
    public String group(int i) {
        return match.group(i);
    }

    /** The user whose session the "token" header (or a "token" value) names, or null. */
    public JSONObject user() {
        String token = header("token");
        if (token == null || token.isEmpty()) token = param("token");
        return token == null ? null : StandInServer.STATE.userByToken(token);
    }

    /** The device of that id when this request's user owns it, or null. */
    public JSONObject ownDevice(String deviceId) {
        JSONObject user = user(), device = StandInServer.STATE.find("devices", "device_id", deviceId);
        return user != null && device != null && user.getString("id").equals(device.getString("owner")) ? device : null;
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String content = part.substring(head + 4).replaceFirst("\r\n$", "");
            java.util.regex.Matcher n = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            String name = n.find() ? n.group(1) : "";
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) files.put(name, bytes);
            else params.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }
}
