/*
 * Public entry to the cache: it hands out one manager per configuration object and forwards every
 * load, cancel, clean, insert and remove call to a CacheControler built from that configuration.
 * Callers identify a load by cacheId, CacheParams and Callback, and the same values can be used to
 * cancel it later.
 */
package com.android.cache;

import android.content.Context;
import android.util.Log;

import com.android.cache.internal.CacheControler;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 缓存管理器，用于处理网络文件缓存，根据开发者提供的配置和网络资源路径(NetworkPath)进行缓存的调度
 * 
 */
public final class CacheManager {
    public interface Callback {
        /**
         * Receives the result of a load together with the id and params that started it.
         */
        void dataLoaded(int cacheId, CacheParams params, ICacheInfo result);
    }

    /**
     * 每个配置对应一个缓存管理器实例
     */
    private static final Map<AbsConfiguration, CacheManager> instances = new HashMap<AbsConfiguration, CacheManager>();

    private final CacheControler mControler;

    /**
     * 唯一入口方法，获取缓存管理器
     */
    public static CacheManager getInstance(Context context,
            AbsConfiguration cacheConfig) {
        if (null == context || null == cacheConfig)
            throw new NullPointerException(
                    "Cache Configration and Context could not be NULL.");

        // The context is used only when the manager is first created; later calls with another
        // context get the existing instance. The lookup and put are not synchronized.
        CacheManager instance = instances.get(cacheConfig);
        if (instance == null) {
            Log.e("CacheManager", "getInstance");
            instance = new CacheManager(context, cacheConfig);
            instances.put(cacheConfig, instance);
        }

        return instance;
    }

    /**
     * 构造方法私有化，防止其它入口
     */
    private CacheManager(Context context, AbsConfiguration config) {
        // Each manager owns exactly one controler, and every public method below forwards to it.
        mControler = new CacheControler(context, config);
    }

    /**
     * 请求加载某个网络资源
     * 
     * @param cacheId
     *            整个请求的标识，用于查找和取消操作
     * @param param
     *            本次加载的请求参数
     * @param callback
     *            结果回调监听
     */
    public void load(int cacheId, CacheParams param, Callback callback) {
        mControler.load(cacheId, param, callback);
    }

    /**
     * 取消某个回调监听的请求
     */
    public void cancel(Callback callback) {
        mControler.cancel(callback);
    }

    /**
     * 取消某个请求参数相关的请求
     */
    public void cancel(CacheParams param) {
        mControler.cancel(param);
    }

    /**
     * 取消某个请求的唯一ID请求
     */
    public void cancel(int cacheId, CacheParams param, Callback callback) {
        mControler.cancel(cacheId, param, callback);
    }

    /**
     * 清除所有内部以及外部缓存文件。
     */
    public void clean() {
        mControler.clean();
    }

    /**
     * 清除所有内部缓存文件。
     */
    public void cleanInternal() {
        mControler.cleanInternal();
    }

    /**
     * 清除外部缓存文件。
     */
    public void cleanExternal() {
        mControler.cleanExternal();
    }

    /**
     * 手动缓存某个文件流到本地（完全非网络操作）
     */
    public void insert(NetworkPath params, Locale local, InputStream in) {
        // Stores the stream as the cached content for the path under the given locale, without any
        // network access.
        mControler.insert(params, local, in);
    }

    /**
     * 删除某个网络路径对应的缓存信息
     */
    public void remove(NetworkPath param) {
        mControler.remove(param);
    }
}
