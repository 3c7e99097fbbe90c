/*
 * Runs a Task as a result-less FutureTask, keeping the Task reachable.
 */
package com.android.cache.internal;

import java.util.concurrent.FutureTask;

public class CacheFutureTask extends FutureTask<Object> {

    final Task task;
    
    public CacheFutureTask(Task task) {
        super(task, null);
        this.task = task;
    }
    
}
