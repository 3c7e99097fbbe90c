/*
 * Strategy that turns a network path and its downloaded file into cache info.
 */
package com.android.cache;

import java.io.File;

/**
 * 通过NetworkPath获取CacheInfo的规则
 * 
 */
public interface CacheInfoGenerator {
    ICacheInfo getCacheInfo(NetworkPath path, File file);
}
