package com.android.cache.network;

import java.io.File;

/**
 * A file to upload under a form field name, given as a Netpath's extra data.
 */
public class FilePair {
    private final String key;
    private final File file;

    public FilePair(String key, File file) {
        this.key = key;
        this.file = file;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }
}
