/*
 * Reports a click as rapid when it comes less than 500 ms after the last accepted click. Only
 * accepted clicks update the shared static time, so a burst is measured from its first click.
 */
package obnonia.qlmobile.tools;

public class ClickThrottle {

	private static long lastClickTime;
	
	public static boolean isRapidClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = currentTime;
		return false;
	}
	
}
