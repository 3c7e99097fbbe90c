/*
 * Represents one load call: its id, params, callback and captured locale. handleByDb answers from
 * the database row and cached file when the merged handle mode allows. callback delivers results
 * at most once unless a caller marks the delivery recallable. Results are posted to the looper of
 * the thread that built the request, or handled inline when that thread had no looper.
 */
package com.android.cache.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.cache.AbsConfiguration;
import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;

import java.io.File;
import java.util.Locale;

import org.apache.http.util.LangUtils;

class Request {
    
    /**
     * Accepts only what 0 with a null or ICacheInfo payload; a null result still reaches the
     * callback.
     */
    private class RequestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0x0
                    && (msg.obj == null || msg.obj instanceof ICacheInfo)) {
                handle((ICacheInfo) msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    }

    private static final String LOG_TAG = "Cache.Request";

    final int id;
    final CacheParams params;
    final CacheManager.Callback callback;
    final Locale locale;
    private final RequestHandler handler;
    
    private Task mParent;
    
    public Request(int id, CacheParams params, CacheManager.Callback callback, Locale locale) {
        // 检查参数的合法性
        if (params == null) {
            throw new IllegalArgumentException("CacheParams can't be null.");
        }
        // 构造类
        this.id = id;
        this.params = params;
        this.callback = callback;
        this.locale = locale;
        this.callbacked = false;
        
        // Handler() binds to the constructing thread's looper, so results later arrive on that
        // thread; without a looper they are delivered on whichever thread calls callback.
        Looper looper = Looper.myLooper();
        if (looper != null) {
            handler = new RequestHandler();
        } else {
            handler = null;
        }
    }
    
    void setParent(Task parent) {
        mParent = parent;
    }
    
    Task getParent() {
        return mParent;
    }
    
    /**
     * Identity equality; hashCode uses the fields, which stays consistent because an identical
     * object has identical fields.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        int hash = LangUtils.HASH_SEED;
        hash = LangUtils.hashCode(hash, id);
        hash = LangUtils.hashCode(hash, params);
        hash = LangUtils.hashCode(hash, callback);
        hash = LangUtils.hashCode(hash, locale);
        hash = LangUtils.hashCode(hash, handler);
        return hash;
    }
    
    boolean callbacked; 
    /**
     * Synchronized so the callbacked check and set are atomic. For example, a fresh database hit
     * sets callbacked, after which a non-recallable delivery is dropped while a recallable one
     * still goes through.
     */
    synchronized void callback(ICacheInfo data, boolean recallable) {
        // 已回调过且不允许再次回调时忽略
        if(!recallable && callbacked) {
            return;
        }
        callbacked = true;
        if(handler != null) {
            handler.obtainMessage(0, data)
                .sendToTarget();
        } else {
            handle(data);
        }
    }
    
    void handle(ICacheInfo result) {
        if(callback != null) {
            callback.dataLoaded(id, params, result);
        }
    }
    
    /**
     * Returns true only when the database alone satisfies the request. cacheInfo can be non-null
     * only if a row was found, so data.expired is never read with null data.
     */
    boolean handleByDb(Context context, AbsConfiguration config) {
        boolean fromDB = false;
        // 该模式位被设置时不查询数据库缓存
        if ((params.getHandleMode() & CacheParams.MODE_FLAG_FORCE_IGNORE_LOCAL) != 0) {
            return fromDB;
        }
        CacheDBData data = CacheDBData.query(context, params.getPath(), locale);
        // 加载并分析本地文件
        ICacheInfo cacheInfo = null;
        try {
            File file = null;
            if (data != null && data.filePath != null) {
                file = new File(data.filePath);
            }
            if (file != null && file.exists()) {
                cacheInfo = config.getCacheInfoGenerator().getCacheInfo(params.getPath(), file);
            }
        } catch (Exception e) {
            cacheInfo = null;
            Log.w(LOG_TAG, "Failed parser cached data.", e);
        }
        int handleMode = 0;
        if (cacheInfo != null) {
            handleMode = getHandleMode(cacheInfo.getHandleMode());
            // 未失效，或者允许使用失效数据时，先把本地的结果返回
            if (!data.expired
                    || (handleMode & CacheParams.MODE_FLAG_EXPIRED_FIRST) != 0) {
                boolean recallable = (handleMode & CacheParams.MODE_FLAG_FORCE_CALLBACK) != 0; 
                callback(cacheInfo, recallable);
            }
        }
        // An expired row with EXPIRED_FIRST is delivered above but still returns false, and so
        // does a fresh row with FORCE_REFRESH, so in both cases a network Task follows.
        if (cacheInfo != null && !data.expired
                && (handleMode & CacheParams.MODE_FLAG_FORCE_REFRESH) == 0) {
            // 如果有效则直接返回结果，如果无效则需要去网络上加载
            fromDB = true;
        }
        return fromDB;
    }
    
    /**
     * Merges the cached file's mode with the request's mode. A valid cached mode yields to the
     * request's only when the request's mode is valid and lacks the 0x40 bit. An invalid cached
     * mode yields to a valid request mode, and when both are invalid the result is 1.
     */
    int getHandleMode(int mode) {
        if((mode & CacheParams.MODE_FLAG_INVALID) == 0) {
            if((params.getHandleMode() & CacheParams.MODE_FLAG_INVALID) == 0 && (params.getHandleMode() & 0x40) == 0) {
                mode = params.getHandleMode();
            }
        } else if((params.getHandleMode() & CacheParams.MODE_FLAG_INVALID) == 0) {
            mode = params.getHandleMode();
        } else {
            mode = 1;
        }
        return mode;
    }

}
