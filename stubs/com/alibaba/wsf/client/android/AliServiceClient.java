/*
 * Stand-in for Alibaba's wsf client SDK's service client. syncRequest posts the request's data to the service
 * gateway, here the stand-in server (host gw.api.taobao.com, path /wsf/<service>/<method>), and returns its answer:
 * the body as a String, or parsed by fastjson into the asked class. An answer other than 2xx throws.
 */
package com.alibaba.wsf.client.android;

import com.alibaba.fastjson.JSON;
import com.alibaba.wsf.client.android.simple.SimpleRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AliServiceClient {
    static final String GATEWAY = "http://gw.api.taobao.com/wsf/";

    @SuppressWarnings("unchecked")
    public <T> T syncRequest(SimpleRequest request, Class<T> answerType) throws IOException {
        URL url = new URL(GATEWAY + request.getServiceName() + "/" + request.getMethodName());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(String.valueOf(request.getData()).getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status >= 300) throw new IOException("wsf " + url.getPath() + ": HTTP " + status);
            String answer;
            try (InputStream in = conn.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return answerType == String.class ? (T) answer : JSON.parseObject(answer, answerType);
        } finally {
            conn.disconnect();
        }
    }
}
