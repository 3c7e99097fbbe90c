package com.android.cache.network;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.List;

/**
 * The file a load wrote, with the request it came from and the error text, if any.
 */
public class FileInfo {
    private final File file;
    private final String url;
    private final List<NameValuePair> postValues;
    private String exception;

    public FileInfo(File file, String url, List<NameValuePair> postValues, String exception) {
        this.file = file;
        this.url = url;
        this.postValues = postValues;
        this.exception = exception;
    }

    public File getFile() {
        return file;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
