/*
 * Keeps one lazily created list of activities. addActivity appends, clear finishes each in the
 * order added and empties the list, and exit does the same before ending the process.
 */
package com.dalvetia.dalvetia.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已打开的Activity：退出登录时全部关闭，退出应用时关闭后结束进程
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭记录的全部Activity */
	public void clear() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 关闭记录的全部Activity并结束进程 */
	public void exit() {
		clear();
		// Comes after clear, so finish is called on every recorded activity first.
		System.exit(0);
	}
}
