/*
 * Groups every request for one network path into a single download job that a thread pool runs.
 * Requests join through add and leave through remove, and each change recomputes the combined
 * priority and handle mode under the task's monitor; the pool orders queued jobs by
 * getPriorityCode. When run, the job downloads the path with the parent's downloader and moves the
 * file into the cache and records it in the content provider only for types needSave accepts.
 * Then, under the parent's write lock, it answers every request, deletes temporary files and
 * removes itself from the parent.
 */
package com.android.cache.internal;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.android.cache.AbsConfiguration;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.NetworkPath;
import com.android.cache.db.CacheFiles;
import com.android.cache.db.SQLUtility;
import com.android.cache.network.FileInfo;
import com.android.cache.network.Netpath;
import com.dalvetia.api.CacheResult;
import com.dalvetia.api.RootData;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class Task implements Runnable {
	private static final String LOG_TAG = "Cache.Task";

	/**
	 * Selection on URL, post hash, extra hash and locale; updateDb passes its arguments in that
	 * same order.
	 */
	private static final String WHERE = SQLUtility.getSelectionAnd(
			"URL", "post_hash", "extra_hash", "locale");

	/**
	 * Thirty minutes in milliseconds (1,800,000): the width of one priority level and the cap on
	 * the age bonus.
	 */
	private static final int MAX_WAIT = 1000 * 60 * 30;
	private final Set<Request> mRequests;
	private final long createTime;
	private int mPriority = CacheParams.PRIORITY_LOWEST;
	private int mHandleMode = 0;
	/**
	 * Taken from the first request added and kept after that request is removed.
	 */
	private NetworkPath mPath;
	private final Context mContext;
	private final CacheControler mParent;
	private CacheFutureTask mFuture;

	Task(Context context, CacheControler parent) {
		mContext = context;
		mParent = parent;
		mRequests = new HashSet<Request>();
		createTime = SystemClock.elapsedRealtime();
	}

	/**
	 * The priority of this Task. NOTE: The smaller value means higher priority
	 */
	int getPriority() {
		return mPriority;
	}

	/**
	 * Sort key for the pool's queue, where smaller runs first: each priority level spans MAX_WAIT
	 * and the task's age, capped at MAX_WAIT, is subtracted. Example: priority 2 after 10 minutes
	 * gives 3*1,800,000 - 600,000 = 4,800,000; after 30 minutes it reaches 3,600,000, the same as
	 * a fresh priority-1 task.
	 */
	int getPriorityCode() {
		final int dur = (int) Math.min(MAX_WAIT,
				Math.max(0L, SystemClock.elapsedRealtime() - createTime));
		return (mPriority + 1) * MAX_WAIT - dur;
	}

	public void add(Request request) {
		if (request == null || mRequests.contains(request)) {
			return;
		}

		final int p = request.params.getPriority();
		synchronized (this) {
			if (mPath == null) {
				mPath = request.params.getPath();
			}
			mPriority = p < mPriority ? p : mPriority;
			final int hm = request.params.getHandleMode();
			if ((hm & CacheParams.MODE_FLAG_INVALID) == 0) {
				mHandleMode |= hm;
			}
			request.setParent(this);
			mRequests.add(request);
		}
	}

	/**
	 * Returns null for a request not held; otherwise it detaches the request and rebuilds priority
	 * and handle mode from those left, falling back to PRIORITY_LOWEST and 0 when none remain.
	 */
	public Request remove(Request request) {
		if (request == null || !mRequests.contains(request)) {
			return null;
		}

		synchronized (this) {
			mRequests.remove(request);
			request.setParent(null);
			final int oldPrio = mPriority;
			int priority = CacheParams.PRIORITY_LOWEST;
			int handleMode = 0;
			for (Request r : mRequests) {
				final int p = r.params.getPriority();
				final int hm = r.params.getHandleMode();
				if ((hm & CacheParams.MODE_FLAG_INVALID) == 0) {
					handleMode |= hm;
				}

				// No remaining request can be below the old minimum, so an equal one settles the
				// priority.
				if (oldPrio == p) {
					priority = p;
					continue;
				}

				priority = p < priority ? p : priority;
			}

			if (oldPrio != priority) {
				mPriority = priority;
			}

			if (handleMode != mHandleMode) {
				mHandleMode = handleMode;
			}
		}
		return request;
	}

	Request[] getRequests() {
		final Request[] result = new Request[mRequests.size()];
		mRequests.toArray(result);
		return result;
	}

	public CacheFutureTask getFutureTask() {
		return mFuture;
	}

	/**
	 * Reuses a pending future and makes a new one once the old one is cancelled or done, so the
	 * task can be submitted again.
	 */
	public CacheFutureTask generateFutureTask() {
		if (mFuture == null || mFuture.isCancelled() || mFuture.isDone()) {
			mFuture = new CacheFutureTask(this);
		}
		return mFuture;
	}

	/**
	 * Stores file path, handle mode and expiry for this path under the current locale: it inserts
	 * a row with the key columns when CacheDBData.query finds none, and otherwise updates the
	 * matching row.
	 */
	private void updateDb(File file, ICacheInfo data) {
		ContentResolver contentResolver = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("file_path", file.getAbsolutePath());
		values.put("handle_mode", data.getHandleMode());
		values.put("expires", data.getExpiry());

		final Locale locale = mContext.getResources().getConfiguration().locale;
		CacheDBData info = CacheDBData.query(mContext, mPath, locale);

		if (info == null) {
			values.put("URL", mPath.getUrl());
			values.put("locale", locale.toString());
			values.put("post_hash", mPath.getPostHash());
			values.put("extra_hash", mPath.getExtraHash());
			contentResolver
					.insert(CacheFiles.getContentUri(mContext), values);
		} else {
			String[] args = new String[] { mPath.getUrl(),
					String.valueOf(mPath.getPostHash()),
					String.valueOf(mPath.getExtraHash()), locale.toString() };
			contentResolver.update(CacheFiles.getContentUri(mContext), values,
					WHERE, args);
		}
	}

	/**
	 * A null info counts as MODE_FLAG_INVALID; each request maps that mode through its own
	 * getHandleMode and is told to accept an error result when MODE_FLAG_FORCE_CALLBACK is set.
	 */
	private void callbacks(ICacheInfo info) {
		final int mode = info == null ? CacheParams.MODE_FLAG_INVALID : info
				.getHandleMode();
		for (Request req : mRequests) {
			final boolean acceptError = (req.getHandleMode(mode) & CacheParams.MODE_FLAG_FORCE_CALLBACK) != 0;
			req.callback(info, acceptError);
		}
	}

	@Override
	public void run() {
		AbsConfiguration config = mParent.getConfig();
		ICacheInfo info = null;
		File file = null;
		FileInfo fileInfo = null;
		Netpath netpath = null;
		try {
			// A RuntimeException from here is logged and rethrown, but the finally block still
			// answers the requests.
			fileInfo = config.getDownloader().downloadFile(mPath);
			file = fileInfo.getFile();

			if (mPath instanceof Netpath) {
				netpath = (Netpath) mPath;
				if (needSave(netpath.getType())) {
					file = config.getFileUtils().moveToCache(file);
				}
			}

			if (file != null && file.exists()) {
				info = config.getCacheInfoGenerator().getCacheInfo(mPath, file);
			}

			if (info != null && !info.isErrorData() && netpath != null
					&& needSave(netpath.getType())) {
				updateDb(file, info);
			}
		} catch (RuntimeException e) {
			Log.e(LOG_TAG, "Meet error when load cache from network.", e);
			throw e;
		} finally {
			ReentrantReadWriteLock.WriteLock locker = mParent.getLocker();
			locker.lock();
			try {
				// Reached after success or failure: a missing info becomes a RootData around
				// fileInfo, which is null if downloadFile threw, and RootData or BinaryResult
				// results get fileInfo attached.
				if (info == null) {
					info = new RootData(fileInfo);
				} else if (info instanceof RootData) {
					((RootData) info).setFileInfo(fileInfo);
				} else if (info instanceof CacheResult.BinaryResult) {
					((CacheResult.BinaryResult) info).setFileInfo(fileInfo);
				}
				callbacks(info);
				// Files of types that are not saved are temporary and are deleted only after the
				// callbacks have run.
				if ((netpath == null || !needSave(netpath.getType()))
						&& file != null && file.exists()) {
					// Remove the temporary file.
					file.delete();
				}
				mParent.remove(this);
			} finally {
				locker.unlock();
			}
			// After the lock is released, a file whose data is an error result is deleted too,
			// even one already moved into the cache.
			if ((info == null || info.isErrorData()) && file != null
					&& file.exists()) {
				// Remove the temporary file.
				file.delete();
			}
		}
	}

	NetworkPath getPath() {
		return mPath;
	}

	/**
	 * API, image, binary, webview, AES image, security and 30-minute types are kept; JSON, list
	 * and feedback types, and any unlisted value, return false.
	 */
	private boolean needSave(int type) {
		boolean save = false;
		switch (type) {
		case Netpath.TYPE_API:
		case Netpath.TYPE_IMAGE:
		case Netpath.TYPE_BINARY:
		case Netpath.TYPE_WEBVIEW:
		case Netpath.TYPE_IMAGE_AES:
		case Netpath.TYPE_IMAGE_AES_PREPARE:
		case Netpath.TYPE_SECURITY:
		case Netpath.TYPE_CACHE_30MIN:
			save = true;
			break;
		case Netpath.TYPE_LIST:
		case Netpath.TYPE_JSON:
		case Netpath.TYPE_FEEDBACK:
		case Netpath.TYPE_JSONARRAY:
		case Netpath.TYPE_JSONOBJECT:
			save = false;
			break;
		}
		return save;
	}
}
