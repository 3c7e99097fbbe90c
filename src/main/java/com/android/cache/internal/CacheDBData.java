/*
 * Reads and deletes cache rows through the content provider at the CacheFiles URI, keyed by URL,
 * post hash, extra hash and optionally locale. query turns the first matching row into an
 * immutable snapshot whose expired flag is fixed at query time. The remove overloads delete either
 * by path across all locales or by files under a directory.
 */
package com.android.cache.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.android.cache.NetworkPath;
import com.android.cache.db.CacheFiles;
import com.android.cache.db.SQLUtility;

import java.io.File;
import java.util.Locale;

class CacheDBData {
    
    private static final String WHERE = SQLUtility.getSelectionAnd("URL", "post_hash",
            "extra_hash", "locale");
    
    /**
     * The same key without locale, so remove(path) hits rows for every locale.
     */
    private static final String WHERE_NO_LOCALE = SQLUtility.getSelectionAnd("URL", "post_hash",
            "extra_hash");
    
    final int id;
    final String filePath;
    final int handleMode;
    /**
     * Computed once in query; it does not change as time passes.
     */
    final boolean expired;
    
    private CacheDBData(int id, String filePath, int handleMode, boolean expired) {
        this.id = id;
        this.filePath = filePath;
        this.handleMode = handleMode;
        this.expired = expired;
    }
    
    /**
     * 删除指定NetworkPath的所有数据，仅Path相等即删除，不考虑Locale。
     * 
     * @param context
     * @param path 要删除的数据
     */
    static void remove(Context context, NetworkPath path) {
        if (path == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        String[] whereArgs = new String[]{
                path.getUrl(), String.valueOf(path.getPostHash()), String.valueOf(path.getExtraHash())
        };
        resolver.delete(CacheFiles.getContentUri(context), WHERE_NO_LOCALE, whereArgs);
    }
    
    /**
     * 删除指定路径的所有数据
     * 
     * @param context
     * @param dir 要清除的文件路径
     */
    static void remove(Context context, File dir) {
        if(dir == null) {
            return;
        }
        // The trailing '/%' restricts the match to files inside dir, at any depth, excluding dir
        // itself and any sibling sharing its prefix: /c/cache matches /c/cache/a/b but not
        // /c/cache2/x.
        String path = dir.getAbsolutePath();
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(CacheFiles.getContentUri(context),
                "file_path LIKE ?", new String[]{path + "/%"});
    }
    
    /**
     * Path and locale must be non-null. Returns null when the provider gives no cursor or no row;
     * when several rows match, only the first is used.
     */
    static CacheDBData query(Context context, NetworkPath path, Locale locale) {
        CacheDBData data = null;
        
        ContentResolver resolver = context.getContentResolver();
        
        String slocale = locale.toString();
        String[] whereArgs = new String[]{
                path.getUrl(), String.valueOf(path.getPostHash()), String.valueOf(path.getExtraHash()), slocale
        };
        
        Cursor cursor = null;
        try {
            cursor = resolver.query(CacheFiles.getContentUri(context), null, WHERE, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow("file_path"));
                int handleMode = cursor.getInt(cursor.getColumnIndexOrThrow("handle_mode"));
                long expires = cursor.getLong(cursor.getColumnIndexOrThrow("expires"));
                long updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
                // expires is a duration added to update_time: with update_time 1000 and expires
                // 500, the row stays fresh through 1500 and counts as expired from 1501.
                boolean expired = System.currentTimeMillis() > updateTime + expires;
                data = new CacheDBData(id, filePath, handleMode, expired);
            }
        } finally {
            // Closed even when a column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

}
