package com.dalvetia.dalvetia.testing;

import android.os.HandlerThread;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Robolectric plug-in (META-INF/services), run as each test sets up: the cache loaders (com.android.cache) of the
 * tests before, one per application and never stopped on a device, are stopped and waited for; a content provider
 * that their threads reached between two tests, while no application was set up, was made without a context, and is
 * dropped.
 */
public class QuietCacheLoaders implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 5000;
        for (boolean busy = true; busy && System.currentTimeMillis() < end; ) {
            busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && thread.getName().equals("Cache Main Thread")) ((HandlerThread) thread).quit();
                busy |= thread.getName().startsWith("Cache") && thread.getState() == Thread.State.RUNNABLE;
            }
            if (busy) Thread.yield();
        }
        ShadowContentResolver.reset();
    }
}
