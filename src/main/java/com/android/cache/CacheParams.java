/*
 * Holds the parameters of one cache load: a priority clamped to 0..100, the network path and a bit
 * set of handle-mode flags. Lower priority numbers are more urgent, so PRIORITY_HIGHEST is 0.
 */
package com.android.cache;

import org.apache.http.util.LangUtils;

/**
 * 缓存加载请求的参数：优先级、网络路径和处理模式
 * 
 */
public class CacheParams {

    public static final int PRIORITY_HIGHEST = 0;
    public static final int PRIORITY_NORMAL = 10;
    public static final int PRIORITY_LOWEST = 100;

    /**
     * Equal to MODE_FLAG_EXPIRED_FIRST, so the default mode sets only the expired-first bit.
     */
    public static final int MODE_DEFAULT = 0x00000001;
    /** 优先处理过期数据 */
    public static final int MODE_FLAG_EXPIRED_FIRST = 0x00000001;
    /**
     * 优先强制执行Callback动作
     */
    public static final int MODE_FLAG_FORCE_CALLBACK = 0x2;
    /** 优先刷新本地数据 */
    public static final int MODE_FLAG_FORCE_REFRESH = 0x4;
    /**
     * Flag values are single bits (1, 2, 4, 0x10, 0x80), so they can be combined with bitwise OR.
     */
    public static final int MODE_FLAG_FORCE_IGNORE_LOCAL = 0x10;

    /** 本次请求的参数无效 */
    public static final int MODE_FLAG_INVALID = 0x80;

    private int priority;// 本次加载过程优先级
    private NetworkPath path;
    private int handleMode;

    public CacheParams(NetworkPath path) {
        // A path-only instance has normal priority and is marked with MODE_FLAG_INVALID instead of
        // the default mode.
        this(PRIORITY_NORMAL, path, MODE_FLAG_INVALID);
    }

    public CacheParams(int priority, NetworkPath path, int handleMode) {
        if (null == path)
            throw new IllegalArgumentException("NetworkPath can't be null.");
        // Clamps the priority into 0..100; for example -5 becomes 0 and 250 becomes 100.
        this.priority = Math.min(PRIORITY_LOWEST, Math.max(PRIORITY_HIGHEST,
                priority));

        this.path = path;
        this.handleMode = handleMode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        // Stores the value as given, without the clamping the constructor applies.
        this.priority = priority;
    }

    public NetworkPath getPath() {
        return path;
    }

    public void setPath(NetworkPath path) {
        this.path = path;
    }

    public int getHandleMode() {
        return handleMode;
    }

    public void setHandleMode(int handleMode) {
        this.handleMode = handleMode;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash combines priority, path and mode, so changing any of them through a setter
        // changes the hash.
        int hash = LangUtils.HASH_SEED;

        hash = LangUtils.hashCode(hash, this.priority);
        hash = LangUtils.hashCode(hash, this.path);
        hash = LangUtils.hashCode(hash, this.handleMode);

        return hash;
    }
}
