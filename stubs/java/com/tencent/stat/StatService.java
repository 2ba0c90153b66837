/*
 * Stand-in for the analytics service's client (stubs/): the service cannot be had here, so every call
 * does nothing.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void trackCustomEvent(Context context, String event, String... args) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}
}
