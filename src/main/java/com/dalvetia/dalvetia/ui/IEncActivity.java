package com.dalvetia.dalvetia.ui;

import android.view.View;

import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.dalvetia.dalvetia.global.DalvetiaApplication;

/**
 * What ActivityUtils asks of the activity that hosts a network load: the retry values and the error for its
 * error dialogs, a temp-data store, and the application. BaseActivity and DalvetiaSlidingActivity implement it.
 */
public interface IEncActivity extends View.OnClickListener {

	<T> T getTempData(String tag, boolean isRetain);

	void addTempData(String tag, Object data);

	void errorData(com.dalvetia.api.Error e);

	void notifyReloadByErrDlg(int id, CacheParams params, CacheManager.Callback callback);

	DalvetiaApplication getAppliction();

	void showDialog(int id);
}
