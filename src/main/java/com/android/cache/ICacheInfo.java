/*
 * Wraps a cached file together with its parsed data, its validity flags, its expiry time and the
 * handle mode it was produced under.
 */
package com.android.cache;

import com.android.cache.network.FileInfo;

/**
 * 文件信息与逻辑的双重封装的通用接口
 * 
 */
public interface ICacheInfo {

    /**
     * 检查本缓存信息是否正确
     */
    boolean isCorrectData();

    /**
     * 检查本缓存信息是否为错误信息
     */
    boolean isErrorData();

    FileInfo getFileInfo();

    /**
     * 获取过期有效时间
     */
    long getExpiry();

    /**
     * 获取文件信息的解析结果
     */
    Object getData();

    /**
     * 获取处理模式
     */
    int getHandleMode();
}
