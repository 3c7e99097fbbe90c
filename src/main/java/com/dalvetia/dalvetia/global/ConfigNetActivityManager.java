/*
 * Keeps one lazily created list of activities. add appends, and clear calls finish on each in the
 * order added, then empties the list.
 */
package com.dalvetia.dalvetia.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录声波配网向导的各个页面，配网结束或放弃时一起关闭
 */
public class ConfigNetActivityManager {
	private static ConfigNetActivityManager instance;
	/**
	 * An activity added twice is finished twice by clear.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	private ConfigNetActivityManager() {
	}

	public static synchronized ConfigNetActivityManager getInstance() {
		if (instance == null) {
			instance = new ConfigNetActivityManager();
		}
		return instance;
	}

	public void add(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭记录的全部页面 */
	public void clear() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
