/*
 * Wires the cache library to this app's network code: one SimpleDownloader is created per
 * configuration and returned on every getDownloader call, while getCacheInfoGenerator builds a new
 * SimpleCacheInfoGenerator each time.
 */
package com.dalvetia.api.network;

import android.content.Context;

import com.android.cache.AbsConfiguration;
import com.android.cache.AbsDownloader;
import com.android.cache.CacheInfoGenerator;

public class SimpleConfiguration extends AbsConfiguration {
    private Context mContext;
    private AbsDownloader downloader;

    public SimpleConfiguration(Context context) {
        super(context);
        mContext = context;
        // Passing this lets the downloader reach back to its configuration.
        downloader = new SimpleDownloader(context, this);
    }

    @Override
    public CacheInfoGenerator getCacheInfoGenerator() {
        return new SimpleCacheInfoGenerator(mContext);
    }

    @Override
    public AbsDownloader getDownloader() {
        return downloader;
    }

}
