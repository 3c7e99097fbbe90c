/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): Weibo's error JSON ({"error", "error_code", "request"}). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    public String error;
    public String error_code;
    public String request;

    /** The error the text holds; a text that is no error JSON becomes the error itself. */
    public static ErrorInfo parse(String text) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject o = new JSONObject(text);
            info.error = o.optString("error");
            info.error_code = o.optString("error_code");
            info.request = o.optString("request");
        } catch (JSONException | NullPointerException e) {
            info.error = text;
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + error + ", error_code: " + error_code + ", request: " + request;
    }
}
