/*
 * Supplies the settings for a cache: file utilities built from the context, a downloader created
 * lazily, thread-pool sizing and the rule that turns a network path into cache info. Subclasses
 * must supply getCacheInfoGenerator and may override the sizing getters, isDebug and
 * getDownloader.
 */
package com.android.cache;

import android.content.Context;

import com.android.cache.utility.FileUtils;
import com.dalvetia.api.network.SimpleDownloader;

public abstract class AbsConfiguration {
    protected static final String LOG_TAG = "Cache.Configration";

    /**
     * 线程池规模系数
     */
    private static final int POOL_SCALE = 4;
    /**
     * 默认核心线程数
     */
    private static final int MIN_CORE_POOL_SIZE = 5;
    /**
     * 最大线程数
     */
    private static final int MAX_POOL_SIZE = 1024;
    /**
     * 空闲线程保持时间
     */
    private static final int KEEP_ALIVE_TIME = 60;

    /**
     * Created once in the constructor from the same context and shared by every caller of
     * getFileUtils.
     */
    private final FileUtils mFileUtils;
    private AbsDownloader mDownloader;

    protected final Context mContext;

    public AbsConfiguration(Context context) {
        mContext = context;
        mFileUtils = new FileUtils(context);
    }

    public boolean isDebug() {
        return false;
    }

    /**
     * Final, so subclasses cannot change the reported version of 1.
     */
    public final int getVersion() {
        return 1;
    }

    public final FileUtils getFileUtils() {
        return mFileUtils;
    }

    public AbsDownloader getDownloader() {
        // Builds a SimpleDownloader on first use and reuses it afterwards. The check is not
        // synchronized.
        if (mDownloader == null) {
            mDownloader = new SimpleDownloader(mContext, this);
        }
        return mDownloader;
    }

    /**
     * 通过NetworkPath获取CacheInfo的规则
     */
    public abstract CacheInfoGenerator getCacheInfoGenerator();

    public int getMinCoreThreadSize() {
        return MIN_CORE_POOL_SIZE;
    }

    public int getMaxThreadPoolSize() {
        return MAX_POOL_SIZE;
    }

    public int getKeepAliveTime() {
        return KEEP_ALIVE_TIME;
    }

    public int getThreadPoolScale() {
        return POOL_SCALE;
    }
}
