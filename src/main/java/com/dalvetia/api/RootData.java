package com.dalvetia.api;

import com.android.cache.ICacheInfo;
import com.android.cache.network.FileInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One API answer: the whole object (getJson) or, for the array types, jsonArray. success stays -1
 * until the answer parsed, and then is 1.
 */
public class RootData implements ICacheInfo {
    public JSONArray jsonArray;
    private JSONObject json;
    private int success = -1;
    private String exception;
    private FileInfo fileInfo;

    public RootData() {
    }

    public RootData(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public JSONObject getJson() {
        return json;
    }

    void setJson(JSONObject json) {
        this.json = json;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * The message the server put in the answer ("Msg"), if any.
     */
    public String getMsg() {
        return json == null ? null : json.optString("Msg", null);
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    @Override
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public boolean isCorrectData() {
        return success == 1;
    }

    @Override
    public boolean isErrorData() {
        return !isCorrectData();
    }

    /**
     * API answers expire at once, so each load asks the network again.
     */
    @Override
    public long getExpiry() {
        return 0;
    }

    @Override
    public Object getData() {
        return this;
    }

    @Override
    public int getHandleMode() {
        return 0;
    }
}
