package com.dalvetia.dalvetia.ui;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.HashMap;

/**
 * The base of the activities with a sliding menu (MainActivity): to ActivityUtils it is what BaseActivity is
 * to the others, an IEncActivity that keeps the temp data. The loads of MainActivity and its fragments ask for
 * no error dialog, so it has none and keeps no retry values or error for one. Its subclass handles the clicks.
 */
public abstract class DalvetiaSlidingActivity extends SlidingFragmentActivity implements
		IConstant, IEncActivity {

	private HashMap<String, Object> mTempDataMap;

	public CacheManager getCacheManager() {
		return getAppliction().getCacheManager();
	}

	@Override
	public DalvetiaApplication getAppliction() {
		return (DalvetiaApplication) getApplication();
	}

	@Override
	public <T> T getTempData(String tag, boolean isRetain) {
		if (mTempDataMap == null)
			return null;
		if (isRetain)
			return (T) mTempDataMap.remove(tag);
		else
			return (T) mTempDataMap.get(tag);
	}

	@Override
	public void addTempData(String tag, Object data) {
		if (mTempDataMap == null)
			mTempDataMap = new HashMap<String, Object>();
		mTempDataMap.put(tag, data);
	}

	@Override
	public void errorData(com.dalvetia.api.Error e) {
	}

	@Override
	public void notifyReloadByErrDlg(int id, CacheParams params, CacheManager.Callback callback) {
	}
}
