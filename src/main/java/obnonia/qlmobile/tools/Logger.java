/*
 * Thin wrappers over android.util.Log: the untagged methods log under the fixed tag "QLMobile",
 * and the tag variants pass the caller's tag through at info, debug, warn or error level.
 */
package obnonia.qlmobile.tools;

import android.util.Log;

public class Logger
{
	public static void logInfo(String info)
	{
		Log.i("QLMobile", info);
	}
	
	public static void logDebug(String debug)
	{
		Log.d("QLMobile", debug);
	}
	
	public static void logError(String error)
	{
		Log.e("QLMobile", error);
	}
	
	public static void logInfoTag(String tag, String info)
	{
		Log.i(tag, info);
	}
	
	public static void logDebugTag(String tag, String debug)
	{
		Log.d(tag, debug);
	}
	
	public static void logWarnTag(String tag, String warn)
	{
		Log.w(tag, warn);
	}
	
	public static void logErrorTag(String tag, String error)
	{
		Log.e(tag, error);
	}
}
