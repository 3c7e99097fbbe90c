package com.dalvetia.api;

import com.android.cache.network.FileInfo;

/**
 * A failed load as the error dialog shows it: code, message, and whether retry is offered.
 */
public class Error {
    private final String error_code;
    private final String error_msg;
    private final FileInfo fileInfo;
    private boolean retry;

    public Error(String code, String msg, FileInfo fileInfo) {
        this.error_code = code;
        this.error_msg = msg;
        this.fileInfo = fileInfo;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }
}
