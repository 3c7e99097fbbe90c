/*
 * Holds one lazily created single-thread executor, so the requests submitted to it run one at a
 * time in the order they were submitted.
 */
package com.alibaba.alink.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the library's requests off the caller's thread. */
public class AlinkAccess {
    private static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
