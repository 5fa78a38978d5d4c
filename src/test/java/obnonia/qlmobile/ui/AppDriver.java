package obnonia.qlmobile.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.trade.request.TradeClient;
import quoteserver.QuoteServer;
import tradeserver.TradeServer;

/**
 * The start shared by the job tests, as AppStartTest does it: the stand-in servers on the ports of the shipped
 * settings, the QLMobile application, SplashActivity and then MainTabHost. Tests then tap through the screens.
 */
public class AppDriver {
	public QuoteServer quotes;
	public TradeServer trade;
	public QLMobile app;
	public MainTabHost tabs;

	public static AppDriver start() throws Exception {
		AppDriver d = new AppDriver();
		d.app = (QLMobile) RuntimeEnvironment.getApplication();
		d.quotes = QuoteServer.start(port(new ConfigFile(d.app, "qlmobile.cfg").getString("server", "addr1", "")));
		d.trade = TradeServer.start(port(new ConfigFile(d.app, "trade.cfg").getString("server", "addr1", "")));
		shadowOf(d.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			runMainLooper(100);
			next = shadowOf(d.app).getNextStartedActivity();
		}
		assertNotNull("the splash screen started no screen", next);
		d.tabs = Robolectric.buildActivity(MainTabHost.class, next).setup().get();
		runMainLooper(1000);
		return d;
	}

	public void stop() {
		if (app.tradeSession != null) {
			app.tradeSession.close();
		}
		if (TradeClient.heartbeatTimer != null) {
			TradeClient.heartbeatTimer.cancel();
			TradeClient.heartbeatTimer = null;
		}
		app.quoteNetClient.setHandler(null);
		app.quoteNetClient.stopSending();
		try {
			trade.close();
		} catch (Exception e) {
		}
		quotes.close();
	}

	private static int port(String addr) {
		return Integer.parseInt(addr.substring(addr.indexOf(':') + 1).split("[|,]")[0].trim());
	}

	/** taps the main tab at index i; the screen it shows */
	public Activity tapTab(int i) throws InterruptedException {
		tabs.tabGroup.getChildAt(i).performClick();
		runMainLooper(500);
		return current();
	}

	public Activity current() {
		return tabs.activityManager.getCurrentActivity();
	}

	/** taps a view as a finger does: down and up (touch listeners, then the click) */
	public static void tap(View view) throws InterruptedException {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		runMainLooper(300);
	}

	/** the visible clickable view showing exactly this text (a button, a key, a segment), under root; null if none */
	public static TextView button(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && root.isClickable() && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView v = button(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** runs the main looper until the condition holds or the time is up */
	public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			runMainLooper(100);
		}
		return condition.getAsBoolean();
	}

	public static void runMainLooper(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	public static String show(String screen, View view) {
		String s = texts(view);
		System.out.println("[" + screen + "] " + s);
		return s;
	}

	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString().trim();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	public static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
