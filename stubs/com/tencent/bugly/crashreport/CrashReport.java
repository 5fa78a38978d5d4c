/*
 * Stand-in for Tencent Bugly's crash-report service (com.tencent.bugly.crashreport), which can't be had here.
 * Only the call QL Mobile makes: it logs that crash reporting was started and for which app id; it sends nothing.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

	public static void initCrashReport(Context context, String appId, boolean isDebug) {
		if (isDebug) {
			Log.i("CrashReport", "crash reporting started for " + appId);
		}
	}
}
