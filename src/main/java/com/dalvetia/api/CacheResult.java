/*
 * Wraps a cached file as an ICacheInfo result. The file itself is the data, and it counts as
 * correct only while it exists on disk; expiry and handle mode are always 0. The three nested
 * classes only mark the kind of file, and only BinaryResult can set the FileInfo, which otherwise
 * stays null.
 */
package com.dalvetia.api;

import com.android.cache.ICacheInfo;
import com.android.cache.network.FileInfo;

import java.io.File;

/**
 * The cached file itself as the result, for the image, binary and web page types.
 */
public abstract class CacheResult implements ICacheInfo {
    private final File file;
    protected FileInfo fileInfo;

    CacheResult(File file) {
        this.file = file;
    }

    @Override
    public boolean isCorrectData() {
        // Checked on each call, so a file deleted after the result was made turns it into error
        // data.
        return file != null && file.exists();
    }

    @Override
    public boolean isErrorData() {
        return !isCorrectData();
    }

    @Override
    public FileInfo getFileInfo() {
        return fileInfo;
    }

    @Override
    public long getExpiry() {
        return 0;
    }

    @Override
    public Object getData() {
        return file;
    }

    @Override
    public int getHandleMode() {
        return 0;
    }

    public static class ImageResult extends CacheResult {
        public ImageResult(File file) {
            super(file);
        }
    }

    public static class BinaryResult extends CacheResult {
        public BinaryResult(File file) {
            super(file);
        }

        public void setFileInfo(FileInfo fileInfo) {
            this.fileInfo = fileInfo;
        }
    }

    public static class WebViewResult extends CacheResult {
        public WebViewResult(File file) {
            super(file);
        }
    }
}
