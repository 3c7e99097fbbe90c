/*
 * Places downloaded files on disk, in a network cache folder and a temp folder that sit either
 * under Android/data/<package> on external storage or in the app's private storage. The folder
 * objects are built on first use and kept in fields, and the folders are created when missing.
 * generateFile gives each new file a unique timestamped name by creating it empty; moveToCache and
 * copyToCache fill such a file, and delete removes whole trees.
 */
package com.android.cache.utility;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * This class contains tools used to process the cache and temp files.
 */
public class FileUtils {

	private static final String LOG_TAG = "FileUtils";

	private static final String FILENAME_SEQUENCE_SEPARATOR = "_";

	/**
	 * Supplies the random steps generateFile takes while it searches for a free name.
	 */
	private Random sRandom = new Random(SystemClock.uptimeMillis());
	private File mInternalCacheDir;
	private File mInternalTempDir;
	private File mExternalCacheDir;
	private File mExternalTempDir;
	private final Context mContext;

	public FileUtils(Context context) {
		mContext = context;
	}

	/**
	 * Returns null only if creating the folder throws; a folder that mkdirs could not create is
	 * still returned, so callers check exists().
	 */
	public File getCacheDir(boolean callExternal) {
		File dir;
		if (callExternal) {
			if (mExternalCacheDir == null) {
				String packageName = mContext.getPackageName();
				String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "Android"
						+ File.separator + "data" + File.separator + packageName + File.separator + "cache"
						+ File.separator + "network";
				mExternalCacheDir = new File(path);
			}
			dir = mExternalCacheDir;
		} else {
			if (mInternalCacheDir == null) {
				mInternalCacheDir = new File(mContext.getCacheDir(), "network");
			}
			dir = mInternalCacheDir;
		}
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Meet error when get cache directory.", e);
			return null;
		}
		return dir;
	}
	
	public File getTempDir(boolean callExternal) {
		File dir;
		if (callExternal) {
			if (mExternalTempDir == null) {
				String packageName = mContext.getPackageName();
				String path = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "Android"
						+ File.separator + "data" + File.separator + packageName + File.separator + "temp";
				mExternalTempDir = new File(path);
			}
			dir = mExternalTempDir;
		} else {
			if (mInternalTempDir == null) {
				mInternalTempDir = mContext.getDir("temp", Context.MODE_PRIVATE);
			}
			dir = mInternalTempDir;
		}
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Meet error when get cache directory.", e);
			return null;
		}
		return dir;
	}
	
	/**
	 * Generate cache file
	 * 
	 * @param fileName
	 * @param flags <B>0</B>: In external cache dir if exist, or user internal cache dir. Default. <br />
	 * <b>1</b>:In internal cache dir always. <br />
	 */ 
	private File generateCacheFile(String fileName, int flags) {
		// Unlike generateTempFile, a null name gives no file. External storage is used only when
		// flags is not 1 and the medium is mounted, and a missing folder falls back to the
		// internal cache.
		if (fileName == null) {
			return null;
		}
		File parent;
		if (flags == 1
				|| !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			parent = getCacheDir(false);
		} else {
			parent = getCacheDir(true);
		}
		if (parent == null || !parent.exists()) {
			parent = getCacheDir(false);
		}
		return generateFile(parent, fileName);
	}

	/**
	 * A null name becomes empty, so the file is named by the timestamp suffix alone, such as
	 * "_1234".
	 */
	public File generateTempFile(String fileName, int flags) {
		if (fileName == null) {
			fileName = "";
		}
		File parent;
		if (flags == 1 || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			parent = getTempDir(false);
		} else {
			parent = getTempDir(true);
		}
		if (parent == null || !parent.exists()) {
			parent = getTempDir(false);
		}
		return generateFile(parent, fileName);
	}

	private File generateFile(File parent, String filename) {
		// A parent that is null, or exists but is not a writable directory, is replaced by the
		// internal temp folder.
		if (parent == null || (parent.exists() && (!parent.isDirectory() || !parent.canWrite()))) {
			parent = getTempDir(false);
		}
		if (!parent.exists()) {
			parent.mkdirs();
		}

		File result = null;
		String body = null;
		String ext = null;
		// The timestamp goes before the last dot: "photo.jpg" at time 1234 becomes
		// "photo_1234.jpg", and a name without a dot just gets the suffix appended.
		int i = TextUtils.lastIndexOf(filename, '.');
		if (i >= 0) {
			body = filename.substring(0, i) + FILENAME_SEQUENCE_SEPARATOR + System.currentTimeMillis();
			ext = filename.substring(i);
		} else {
			body = filename + FILENAME_SEQUENCE_SEPARATOR + String.valueOf(System.currentTimeMillis());
			ext = "";
		}

		// Creates the file under a free name, so that two downloads started in the same
		// millisecond (".../EnvironStatus/0" and ".../Sensors/0" both give "0") get two files.
		result = new File(parent, body + ext);
		// If that name is taken, numbered suffixes are tried, nine for each step bound of 1, 10,
		// 100 and so on up to 100,000,000. The first nine are "photo_1234_1.jpg" to "_9", then
		// tries start at 10 and jump by 1 to 10; after 81 misses the result is null.
		if (!claim(result)) {
			body += FILENAME_SEQUENCE_SEPARATOR;

			int sequence = 1;
			for (int m = 1; m < 1000000000; m *= 10) {
				// Try 9 times.
				for (int n = 0; n < 9; ++n) {
					result = new File(parent, body + sequence + ext);
					if (claim(result)) {
						return result;
					}
					// Advance the sequence by a random step.
					sequence += sRandom.nextInt(m) + 1;
				}
			}
			return null;
		}

		return result;
	}

	/** Creates the file, unless a file of its name is there. */
	private static boolean claim(File file) {
		// An IOException counts as not claimed, so in a folder where files cannot be created every
		// try fails and generateFile returns null.
		try {
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies into a new cache file named after the source and deletes the source only after a full
	 * copy; on failure it returns null and the source stays. The name gains another suffix, so
	 * "a_100.jpg" becomes "a_100_200.jpg".
	 */
	public final File moveToCache(File src) {
		if (src == null) {
			return null;
		}

		final File result;
		File dst = generateCacheFile(src.getName(), 0);
		if (dst == null) {
			Log.w(LOG_TAG, "Cache File generate failed.");
			result = null;
		} else if (copyFile(src, dst)) {
			src.delete();
			result = dst;
		} else {
			result = null;
		}

		return result;
	}
	
	public static boolean copyFile(File src, File dst) {
		boolean result;
		try {
			InputStream is = new FileInputStream(src);
			try {
				result = copyToFile(is, dst);
			} finally {
				is.close();				
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Reads the stream to its end but does not close it, so the caller still owns it.
	 */
	public final File copyToCache(InputStream inStream, String fileName) {
		if (inStream == null) {
			return null;
		}

		final File result;
		fileName = fileName == null ? "" : fileName;
		File dst = generateCacheFile(fileName, 0);
		if (dst == null) {
			Log.w(LOG_TAG, "Cache File generate failed.");
			result = null;
		} else if (copyToFile(inStream, dst)) {
			result = dst;
		} else {
			result = null;
		}

		return result;
	}

	public static boolean copyToFile(InputStream inStream, File dstFile) {
		try {
			if (dstFile.exists()) {
				dstFile.delete();
			}
			FileOutputStream fos = new FileOutputStream(dstFile);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = inStream.read(buffer)) >= 0) {
					fos.write(buffer, 0, len);
				}
			} finally {
				// Flushes and syncs even when reading fails, so the bytes written reach storage; a
				// sync failure is ignored, but any other IOException, including one from close,
				// returns false.
				fos.flush();
				try {
					fos.getFD().sync();
				} catch (IOException e) {
				}
				fos.close();
			}
		} catch (IOException e) {
			return false;
		}

		return true;
	}

	/**
	 * Null or missing counts as deleted. The file itself is still tried after a child fails, and
	 * the result is false if any deletion fails or throws.
	 */
	public static boolean delete(File f) {
		boolean result;
		if (f == null || !f.exists()) {
			result = true;
		} else {
			try {
				result = deleteChildren(f);
				if (!f.delete()) {
					Log.w(LOG_TAG,
							"Failed on delete File/Dir:" + f.getAbsolutePath());
					result = false;
				}
			} catch (Exception e) {
				Log.e(LOG_TAG,
						"Meet error when delete File/Dir:" + f.getAbsolutePath(), e);
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Non-directories and missing paths succeed at once, a null listing also counts as success,
	 * and a child that fails does not stop the rest.
	 */
	public static boolean deleteChildren(File f) {
		boolean result;
		if (f == null || !f.exists() || !f.isDirectory()) {
			result = true;
		} else {
			result = true;
			File files[] = f.listFiles();
			if (files != null) {
				for (File child : files) {
					if (!delete(child)) {
						Log.w(LOG_TAG,
								"Not delete Dir:" + f.getAbsolutePath());
						result = false;
					}
				}
			}
		}
		return result;
	}
}
