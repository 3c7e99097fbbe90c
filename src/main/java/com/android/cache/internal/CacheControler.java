/*
 * Schedules cache loads: load() queues a Request, and a single background looper thread takes one
 * request per message and first checks it against the local database. Only requests the database
 * can't satisfy are grouped by NetworkPath into Tasks, which run on the ThreadManager pool. The
 * queue, the request-to-task map and the path-to-task map are shared state guarded by one fair
 * read/write lock. Writers take the write lock, and the cancel methods gather matches under the
 * read lock and remove them afterwards. The same lock covers the clean and remove operations that
 * delete database rows and cache files, while insert() stores a stream as a cached file plus a
 * row.
 */
package com.android.cache.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.android.cache.AbsConfiguration;
import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.db.CacheFiles;
import com.android.cache.db.SQLUtility;
import com.android.cache.utility.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 控制器
 * 
 */
public class CacheControler {
    
    /**
     * Runs on the cache thread, where each message polls at most one request, so one message per
     * load() keeps the counts matched. An empty poll, such as one for a request already cancelled,
     * does nothing.
     */
    private class CacheTaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The write lock is reentrant, so addRequest below can take it again while it is held
            // here.
            mWriteLocker.lock();
            try {
                Request request = mRequestQueue.poll();
                // handleByDb may already have delivered a cached result through the callback; only
                // a false return sends the request on to a network Task.
                if(request != null && !request.handleByDb(mContext, mConfig)) {
                    // 数据库中没有可直接使用的缓存，交给任务去网络上加载
                    addRequest(request);
                }
            } finally {
                mWriteLocker.unlock();
            }
        }
    }
    
    /**
     * Background looper thread whose handler exists only after onLooperPrepared has run on the new
     * thread; until then getHandler returns null.
     */
    private class CacheThread extends HandlerThread {
        private Handler mHandler;
        public CacheThread() {
            super("Cache Main Thread", Process.THREAD_PRIORITY_BACKGROUND);
        }
        
        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            // Built on this thread, so the no-argument Handler binds to this thread's looper and
            // handleMessage runs here.
            mHandler = new CacheTaskHandler();
        }
        
        public Handler getHandler() {
            return mHandler;
        }
    }

    private static final String LOG_TAG = "Cache.CacheControler";
    
    private final Context mContext;
    private final AbsConfiguration mConfig;
    /**
     * Requests waiting for their database check, in arrival order.
     */
    private final LinkedList<Request> mRequestQueue;
    /**
     * Maps each request handed on to the network to its Task; Request.equals is identity, so two
     * loads with equal arguments stay separate keys.
     */
    private final Map<Request, Task> mRequestMap;
    /**
     * One Task per NetworkPath, shared by every request for that path.
     */
    private final Map<NetworkPath, Task> mTaskMap;
    private final ThreadManager mThreadManager;
    
    private CacheThread mCacheThread;
    
    /**
     * Synchronized so concurrent load() calls start at most one cache thread, and a dead thread is
     * replaced. The loop waits 30 ms at a time until the new thread's handler exists, then posts
     * exactly one message.
     */
    private synchronized void handleRequest() {
        if (mCacheThread == null || !mCacheThread.isAlive()) {
            mCacheThread = new CacheThread();
            mCacheThread.start();
        }
        while (true) {
            Handler handler = mCacheThread.getHandler();
            if (handler != null) {
                handler.sendEmptyMessage(0);
                break;
            }
            try {
                Thread.sleep(30L);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * A null context or configuration fails fast with NullPointerException; pool sizes, keep-alive
     * time and scale are read from the configuration once, here.
     */
    public CacheControler(final Context context, final AbsConfiguration config) {
        // 检查参数的合法性
        if(context == null || config == null) {
            throw new NullPointerException();
        }
        
        // Fair mode hands the lock to waiting threads roughly in arrival order.
        mLocker = new ReentrantReadWriteLock(true);
        mReadLocker = mLocker.readLock();
        mWriteLocker = mLocker.writeLock();
        
        mContext = context;
        mConfig = config;
            
        // 创建请求队列
        mRequestQueue = new LinkedList<Request>();
        mRequestMap = new HashMap<Request, Task>();
        mTaskMap = new HashMap<NetworkPath, Task>();
        
        // 创建线程池
        mThreadManager = new ThreadManager(mConfig.getMinCoreThreadSize(), mConfig.getMaxThreadPoolSize(), 
                mConfig.getKeepAliveTime(), mConfig.getThreadPoolScale());
    }
    
    /**
     * 将请求加入队列，由缓存线程处理。<br>
     * 
     * 功能：<br>
     * 1. 从数据库缓存中加载数据，按处理模式决定是否回调<br>
     * 2. 缓存不可直接使用时，交给任务去网络上加载<br>
     * 
     */
    public void load(final int id, final CacheParams params, final CacheManager.Callback callback) {
        // 生成请求
        final Request request = new Request(id, params, callback, mContext.getResources().getConfiguration().locale);
        mWriteLocker.lock();
        try {
            mRequestQueue.offer(request);
        } finally {
            mWriteLocker.unlock();
        }
        // Queue first, then signal, so the cache thread's poll finds the request when the message
        // arrives.
        handleRequest();
    }
    
    AbsConfiguration getConfig() {
        return mConfig;
    }
    
    private final ReentrantReadWriteLock mLocker;
    private final ReentrantReadWriteLock.ReadLock mReadLocker;
    private final ReentrantReadWriteLock.WriteLock mWriteLocker;
    /**
     * Returns false if this exact request object is already mapped. Otherwise it joins the Task
     * for its path, creating and registering one if none exists, and _adjestTask then starts or
     * re-prioritises that Task.
     */
    private boolean addRequest(final Request request) {
        mWriteLocker.lock();
        try {
            if(mRequestMap.containsKey(request)) {
                return false;
            }
            NetworkPath path = request.params.getPath();
            Task task = mTaskMap.get(path);
            if(task == null) {
                task = new Task(mContext, this);
                mTaskMap.put(path, task);
            }
            // Read before the add so _adjestTask can tell whether adding this request changed the
            // task's priority.
            int oldPriority = task.getPriority();
            task.add(request);
            mRequestMap.put(request, task);
            _adjestTask(task, oldPriority);
        } finally {
            mWriteLocker.unlock();
        }
        return true;
    }

    /**
     * Drops the request from both the queue and its Task. A request that was never mapped, or was
     * mapped to null, only leaves the queue. The Task's priority is checked again afterwards so a
     * submitted future can be re-prioritised.
     */
    private void removeRequest(final Request request) {
        mWriteLocker.lock();
        try {
            mRequestQueue.remove(request);
            
            if(!mRequestMap.containsKey(request)) {
                return;
            }
            Task task = mRequestMap.remove(request);
            if(task == null) {
                return;
            }
            int oldPriority = task.getPriority();
            task.remove(request);
            _adjestTask(task, oldPriority);
        } finally {
            mWriteLocker.unlock();
        }
    }
    
    /**
     * Caller holds the write lock. A Task without a future gets one and is submitted. For an
     * already submitted Task, adjuest is called only when its priority moved: old 2 and new 5
     * calls it, while old 2 and new 2 does nothing.
     */
    private void _adjestTask(Task task, int oldPriority) {
        CacheFutureTask runnable = task.getFutureTask();
        final int newPriority = task.getPriority();
        boolean needAdd = runnable == null;
        if (needAdd) {
            runnable = task.generateFutureTask();
            mThreadManager.exec(runnable);
        } else if (oldPriority != newPriority) {
            mThreadManager.adjuest(runnable);
        }
    }
    
    /**
     * Matches by callback equality in both the queue and the task map. Matches are collected under
     * the read lock and removed only after it is released, because a held read lock can't be
     * upgraded to the write lock that removeRequest takes.
     */
    public void cancel(final CacheManager.Callback callback) {
        if (callback == null) {
            return;
        }
        // 找出所有与callback相等的请求
        List<Request> cancelRequests = new ArrayList<Request>();
        mReadLocker.lock();
        try {
            Iterator<Request> requestIterator = mRequestQueue.iterator();
            while (requestIterator.hasNext()) {
                Request request = requestIterator.next();
                if (callback.equals(request.callback)) {
                    cancelRequests.add(request);
                }
            }
            Set<Request> mapKey = mRequestMap.keySet();
            for (Request key: mapKey) {
                if (callback.equals(key.callback)) {
                    cancelRequests.add(key);
                }
            }
        } finally {
            mReadLocker.unlock();
        }
        int size = cancelRequests.size();
        for(int i = 0; i < size; i++) {
            removeRequest(cancelRequests.get(i));
        }
    }
    
    /**
     * Instead of scanning every mapped request, looks only at the one Task for the params' path,
     * then removes each request whose params are equal.
     */
    public void cancel(final CacheParams params) {
        if (params == null) {
            return;
        }
        List<Request> cancelRequests = new ArrayList<Request>();
        mReadLocker.lock();
        try {
            Iterator<Request> requestIterator = mRequestQueue.iterator();
            while (requestIterator.hasNext()) {
                Request request = requestIterator.next();
                if (request.params.equals(params)) {
                    cancelRequests.add(request);
                }
            }
            Task task = mTaskMap.get(params.getPath());
            if (task != null) {
                Request[] requests = task.getRequests();
                for (Request request: requests) {
                    if (request.params.equals(params)) {
                        cancelRequests.add(request);
                    }
                }
            }
        } finally {
            mReadLocker.unlock();
        }
        int size = cancelRequests.size();
        for(int i = 0; i < size; i++) {
            removeRequest(cancelRequests.get(i));
        }
    }
    
    /**
     * Removes only requests matching all three of id, callback and params; a null callback or null
     * params cancels nothing.
     */
    public void cancel(final int id, final CacheParams params, final CacheManager.Callback callback) {
        if (callback == null || params == null) {
            return;
        }
        List<Request> cancelRequests = new ArrayList<Request>();
        mReadLocker.lock();
        try {
            Iterator<Request> requestIterator = mRequestQueue.iterator();
            while (requestIterator.hasNext()) {
                Request request = requestIterator.next();
                if (request.id == id && callback.equals(request.callback) && request.params.equals(params)) {
                    cancelRequests.add(request);
                }
            }
            Set<Request> mapKey = mRequestMap.keySet();
            for (Request request: mapKey) {
                if (request.id == id && callback.equals(request.callback) && request.params.equals(params)) {
                    cancelRequests.add(request);
                }
            }
        } finally {
            mReadLocker.unlock();
        }
        int size = cancelRequests.size();
        for(int i = 0; i < size; i++) {
            removeRequest(cancelRequests.get(i));
        }
    }
    
    /**
     * 清除所有的缓存和临时数据
     */
    public void clean() {
        // Drops every pending request and Task, clears the pool, deletes all cache rows (no
        // selection) and empties both internal and external cache and temp directories. All of
        // this happens under the write lock, so no load() or addRequest can slip in midway.
        mWriteLocker.lock();
        try {
            mRequestQueue.clear();
            mRequestMap.clear();
            mTaskMap.clear();
            mThreadManager.clear();
            
            ContentResolver resolver = mContext.getContentResolver();
            resolver.delete(CacheFiles.getContentUri(mContext), null, null);
            
            FileUtils fileUtils = mConfig.getFileUtils();
            File dir = fileUtils.getCacheDir(false);
            FileUtils.deleteChildren(dir);
            FileUtils.deleteChildren(fileUtils.getCacheDir(true));
            FileUtils.deleteChildren(fileUtils.getTempDir(false));
            FileUtils.deleteChildren(fileUtils.getTempDir(true));
        } finally {
            mWriteLocker.unlock();
        }
    }
    
    /**
     * 清空所有的内置缓存数据<br>
     * 包括：内置缓存、内置临时文件<br>
     * 注意：外部缓存依然保留<br>
     * 
     */
    public void cleanInternal() {
        clean(false);
    }
    
    /**
     * 清空所有的外置缓存数据<br>
     * 包括：外置缓存、外置临时文件<br>
     * 注意：内置缓存依然保留<br>
     * 
     */
    public void cleanExternal() {
        clean(true);
    }
    
    /**
     * Unlike clean(), this leaves queued requests and Tasks untouched. Only rows whose file lies
     * under the chosen cache directory are deleted, before the files themselves; the chosen temp
     * directory is emptied on disk.
     */
    private void clean(boolean external) {
        mWriteLocker.lock();
        try {
            // 删除数据表
            FileUtils fileUtils = mConfig.getFileUtils();
            File dir = fileUtils.getCacheDir(external);
            CacheDBData.remove(mContext, dir);
            // 删除文件
            FileUtils.deleteChildren(dir);
            FileUtils.deleteChildren(fileUtils.getTempDir(external));
        } finally {
            mWriteLocker.unlock();
        }
    }
    
    /**
     * Exposes the controller's write lock within the package; holding it excludes every queue and
     * map change made here.
     */
    ReentrantReadWriteLock.WriteLock getLocker() {
        return mWriteLocker;
    }
    
    /**
     * Holds the write lock across the whole loop, so no request can join this Task between
     * removing its requests and dropping its path from mTaskMap; removeRequest re-enters the lock.
     */
    void remove(final Task task) {
        mWriteLocker.lock();
        try {
            Request[] requests = task.getRequests();
            for(Request request: requests) {
                removeRequest(request); 
            }
            mTaskMap.remove(task.getPath());
        } finally {
            mWriteLocker.unlock();
        }
    }
    
    /**
     * The file name is the URL's last path segment, or null if parsing fails. A row is written
     * only when the copy succeeded, the file exists and the generator returns non-error info. A
     * null locale falls back to the current configuration locale.
     */
    public void insert(NetworkPath path, Locale locale, InputStream inputStream) {
        String name = null;
        try {
            name = Uri.parse(path.getUrl()).getLastPathSegment();
        } catch(Exception e) {}
        File file = mConfig.getFileUtils().copyToCache(inputStream, name);
        if (file == null) {
            Log.w(LOG_TAG, "Failed init file for URL=" + path);
        }
        ICacheInfo data = null;
        try {
            if(file != null && file.exists()) {
                data = mConfig.getCacheInfoGenerator().getCacheInfo(path, file);
            }
            if(data != null && !data.isErrorData()) {
                updateDb(path, file, data, locale != null ? locale : mContext.getResources().getConfiguration().locale);
            }
        } catch(RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * 删除与指定URL、POST和Extra数据相关的缓存记录。<br>
     * 
     * 注意：本机制没有考虑Locale参数，因此命中任何Locale都会被删除。
     * 
     */
    public void remove(final NetworkPath path) {
        // Taken so that the row delete is serialised with the other locked operations in this
        // class.
        mWriteLocker.lock();
        try {
            CacheDBData.remove(mContext, path);
        } finally {
            mWriteLocker.unlock();
        }
    }
    
    /**
     * Rows are keyed by path plus the given locale. A new row gets all key columns; an existing
     * row only has its file, mode and expiry replaced.
     */
    private void updateDb(NetworkPath path, File file, ICacheInfo data, Locale locale) {
        ContentResolver resolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("file_path", file.getAbsolutePath());
        values.put("handle_mode", data.getHandleMode());
        values.put("expires", data.getExpiry());
        // Looks up the row for this exact path and locale to choose between insert and update.
        CacheDBData cache = CacheDBData.query(mContext, path, locale);
        if (cache == null) {
            values.put("URL", path.getUrl());
            values.put("locale", locale.toString());
            values.put("post_hash", path.getPostHash());
            values.put("extra_hash", path.getExtraHash());
            
            resolver.insert(CacheFiles.getContentUri(mContext), values);
        } else {
            // Argument order must follow the WHERE columns: URL, post_hash, extra_hash, locale;
            // the hashes are compared as their decimal strings.
            String[] whereArgs = new String[]{
                    path.getUrl(), String.valueOf(path.getPostHash()), String.valueOf(path.getExtraHash()), locale.toString()
            };
            resolver.update(CacheFiles.getContentUri(mContext), values, WHERE, whereArgs);
        }
    }
 
    
    /**
     * Built from the same four key columns, in the order updateDb passes its arguments.
     */
    private static final String WHERE = SQLUtility.getSelectionAnd("URL", "post_hash",
            "extra_hash", "locale");
    
}
