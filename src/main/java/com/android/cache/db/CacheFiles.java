package com.android.cache.db;

import android.content.Context;
import android.net.Uri;

/**
 * The table of cached files, reached through CacheProvider.
 */
public class CacheFiles {
    public static final String TABLE_NAME = "cache_files";

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".cache/" + TABLE_NAME);
    }

    /**
     * update_time is stamped by the provider on every write; expires counts from it.
     */
    static String createTable() {
        return "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, locale TEXT, "
                + "post_hash INTEGER, extra_hash INTEGER, file_path TEXT, handle_mode INTEGER, expires INTEGER, "
                + "update_time INTEGER);";
    }
}
