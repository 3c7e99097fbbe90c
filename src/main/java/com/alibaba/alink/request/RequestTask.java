package com.alibaba.alink.request;

import com.alibaba.alink.model.DataHolder;
import com.alibaba.alink.sdk.AlinkConfig;
import com.alibaba.alink.sdk.AlinkServer;
import com.alibaba.alink.sdk.ICallback;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one built request. Its callback waits in AlinkConfig.callbacks under the request's id; the signed answer
 * goes through AlinkServer.handlePushMessage, which hands it to that callback. An answer that doesn't come, isn't
 * a signed message or fails the signature check makes the callback fail.
 */
public class RequestTask implements Runnable {
    private final ICallback callback;
    private final String json;
    private final String funName;

    public RequestTask(ICallback callback, String json, String funName) {
        this.callback = callback;
        this.json = json;
        this.funName = funName;
    }

    @Override
    public void run() {
        String rspId = String.valueOf(JSON.parseObject(json).getIntValue("level"));
        AlinkConfig.callbacks.put(rspId, callback);
        String content = AlinkServer.sendRequest(json);
        DataHolder answer = content.trim().startsWith("{") ? JSON.parseObject(content, DataHolder.class) : null;
        boolean signed = answer != null && answer.getValues() != null && answer.getOptions() != null
                && answer.getSettings() != null;
        if (!signed || new AlinkServer().handlePushMessage(answer) == null) {
            AlinkConfig.callbacks.remove(rspId);
            Map map = new HashMap();
            map.put("code", "5002");
            map.put("msg", funName + " error : " + content);
            callback.fail(map);
        }
    }
}
