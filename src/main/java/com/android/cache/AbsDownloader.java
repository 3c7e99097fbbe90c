/*
 * Base downloader that fetches a network resource into a local file and returns its FileInfo. The
 * one-argument form derives a temp file and delegates to the two-argument form, which subclasses
 * must override.
 */
package com.android.cache;

import android.content.Context;
import android.net.Uri;

import com.android.cache.network.FileInfo;
import com.android.cache.network.Netpath;

import java.io.File;

public abstract class AbsDownloader {
    protected static final String LOG_TAG = "Cache.Downloader";

    protected final Context mContext;
    protected final AbsConfiguration mConfig;

    public AbsDownloader(Context context, AbsConfiguration config) {
        mContext = context;
        mConfig = config;
    }

    /**
     * 下载一个网络文件，对Netpath生成一个临时文件作为输出
     */
    public FileInfo downloadFile(NetworkPath path) {
        String filename = null;
        try {
            // Uses the last URL path segment as the temp-file name. A parse failure or an empty
            // path leaves the name null.
            filename = Uri.parse(path.url).getLastPathSegment();
        } catch (Exception e) {
        }
        File f = null;
        if (path instanceof Netpath) {
            // Only Netpath instances get a temp file; any other NetworkPath is passed on with a
            // null file.
            f = mConfig.getFileUtils().generateTempFile(filename, 0);
        }

        return downloadFile(path, f);
    }

    /**
     * 下载一个网络文件到指定的文件，需由子类重写
     */
    public FileInfo downloadFile(NetworkPath path, File file) {
        // Throws unless a subclass overrides it, so the one-argument form also fails in that case.
        throw new UnsupportedOperationException(
                "The #downloadFile(NetworkPath) not be override correct.");
    }
}
