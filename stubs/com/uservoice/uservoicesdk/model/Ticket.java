/*
 * Stand-in for the UserVoice feedback SDK's support ticket. createTicket sends the ticket to the feedback service of
 * the configured site (here the stand-in server, stubs/server/FeedbackRoutes) and hands the stored ticket, or the
 * failure, to the callback on the main thread.
 */
package com.uservoice.uservoicesdk.model;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.rest.RestResult;
import com.uservoice.uservoicesdk.ui.DefaultCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Each call to createTicket posts the JSON body to the configured site over plain HTTP on a new
 * thread, and reads the ticket's id from the answer's "ticket" object. An HTTP status of 300 or
 * more, a network error, or an answer without that object reaches onError with the exception's
 * message.
 */
public class Ticket {
    private final int id;

    private Ticket(JSONObject stored) {
        id = stored.getIntValue("id");
    }

    /** The id the feedback service gave the ticket. */
    public int getId() {
        return id;
    }

    public static void createTicket(String text, String email, String name, Map<String, String> customFields,
            final DefaultCallback<Ticket> callback) {
        final JSONObject body = new JSONObject();
        body.put("message", text);
        body.put("email", email);
        body.put("name", name);
        body.put("custom_field_values", customFields);
        final String url = "http://" + UserVoice.getConfig().getSite() + "/api/v1/tickets";
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Ticket ticket = new Ticket(JSON.parseObject(post(url, body.toJSONString())).getJSONObject("ticket"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onModel(ticket);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new RestResult(String.valueOf(e.getMessage())));
                        }
                    });
                }
            }
        }, "uservoice-ticket").start();
    }

    private static String post(String url, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            InputStream in = status < 300 ? conn.getInputStream() : conn.getErrorStream();
            String answer = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (status >= 300) throw new IOException("HTTP " + status + " " + answer);
            return answer;
        } finally {
            conn.disconnect();
        }
    }
}
