/*
 * Lazily created singleton that holds each registered activity until exit finishes them.
 */
package com.tool.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出程序时关闭登记过的界面
 */
public class LogoutUtil {
	private static LogoutUtil instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized LogoutUtil getInstance() {
		if (instance == null) {
			instance = new LogoutUtil();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		// Activities are finished in the order they were added, and the list is emptied so a later
		// exit starts fresh.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
