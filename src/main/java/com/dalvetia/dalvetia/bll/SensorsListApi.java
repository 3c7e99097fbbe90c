/*
 * Keeps the local sensor tables in step with a server version. sensoridManager compares the given
 * version with the one saved in SPData. On a match it reports the database rows at once. Otherwise
 * it loads the list through the application's CacheManager, parses the JSON array and inserts it,
 * and it saves the version only after that insert succeeds. Both paths report to the listener with
 * id 2.
 */
package com.dalvetia.dalvetia.bll;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.cache.CacheManager;
import com.android.cache.CacheParams;
import com.android.cache.ICacheInfo;
import com.android.cache.network.Netpath;
import com.dalvetia.api.RootData;
import com.dalvetia.dalvetia.db.SPData;
import com.dalvetia.dalvetia.db.SensorsListDatabaseManager;
import com.dalvetia.dalvetia.global.DalvetiaApplication;
import com.dalvetia.dalvetia.model.BaseModle;
import com.dalvetia.dalvetia.model.SensorsListModel;

import java.util.List;

/**
 * 传感器列表管理：登录后以服务器给的传感器版本号调用。版本与本地已存的不同时，
 * 取传感器列表（含颜色等级）写入 sensorslisttable2 与 sensorsCOLORtable，再记下该版本；
 * 相同时直接回报本地的列表。
 */
public class SensorsListApi {
	public interface SensorsListManagerListener {
		void success(int id, List<? extends BaseModle> list);

		void failed(int id);
	}

	/**
	 * Request id given to CacheManager.load and echoed back to the listener; the local-database
	 * path reports the same id.
	 */
	private static final int SENSORS_LIST_ID = 2;
	private static final String SENSORS_VERSION = "sensorsversion";
	private Context context;
	private SensorsListManagerListener listener;

	public SensorsListApi(Context context) {
		// The application context is kept because sensoridManager casts it to DalvetiaApplication
		// to reach the CacheManager.
		this.context = context.getApplicationContext();
	}

	public SensorsListApi setSensorsListManagerListener(SensorsListManagerListener listener) {
		this.listener = listener;
		return this;
	}

	public void sensoridManager(final String version) {
		final SensorsListDatabaseManager manager = new SensorsListDatabaseManager(context);
		// The saved default is "0", so a version of "0" counts as already stored even when nothing
		// was ever fetched. A null version always goes to the network.
		if (version != null && version.equals(SPData.getString(context, SENSORS_VERSION, "0"))) {
			List<SensorsListModel> list = manager.checkAll();
			if (listener != null) {
				listener.success(SENSORS_LIST_ID, list);
			}
			return;
		}
		CacheManager cacheManager = ((DalvetiaApplication) context).getCacheManager();
		Netpath path = new Netpath("http://api.airpurifier.example/v2.1/Sensors/list", Netpath.TYPE_JSONARRAY);
		cacheManager.load(SENSORS_LIST_ID, new CacheParams(path), new CacheManager.Callback() {
			@Override
			public void dataLoaded(int id, CacheParams params, ICacheInfo result) {
				List<SensorsListModel> list = null;
				// A null result, incorrect data, data other than RootData or a missing array all
				// leave list null, which ends in failed.
				if (result != null && result.isCorrectData() && result.getData() instanceof RootData) {
					RootData rootData = (RootData) result.getData();
					if (rootData.jsonArray != null) {
						list = JSON.parseArray(rootData.jsonArray.toString(), SensorsListModel.class);
					}
				}
				// The version is written only after a successful insert. A failed insert keeps the
				// old version, so the next call fetches again.
				if (list != null && manager.insert(list)) {
					SPData.setString(context, SENSORS_VERSION, version);
					if (listener != null) {
						listener.success(id, list);
					}
				} else if (listener != null) {
					listener.failed(id);
				}
			}
		});
	}
}
