package obnonia.qlmobile.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import quoteserver.QuoteServer;
import tradeserver.TradeServer;

/**
 * The start, shared by AppStartTest and the job tests: the stand-in servers on the ports of the shipped
 * settings, the QLMobile application, SplashActivity and then MainTabHost. Tests then tap through the screens.
 */
public class AppDriver {
	public QuoteServer quotes;
	public TradeServer trade;
	public QLMobile app;
	public MainTabHost tabs;
	public SplashActivity splash;
	private ActivityController<MainTabHost> tabsController;

	public static AppDriver start() throws Exception {
		AppDriver d = launch();
		// The tab host is built from the intent the splash sent, as Android would start it.
		// setup() runs create, start and resume.
		d.tabsController = Robolectric.buildActivity(MainTabHost.class, d.nextStarted()).setup();
		d.tabs = d.tabsController.get();
		runMainLooper(1000);
		return d;
	}

	/** the stand-ins on their ports and the splash screen launched (the screen it starts: nextStarted()) */
	public static AppDriver launch() throws Exception {
		AppDriver d = new AppDriver();
		d.app = (QLMobile) RuntimeEnvironment.getApplication();
		// The ports come from the app's shipped config, so the app reaches these servers without
		// any change.
		d.quotes = QuoteServer.start(port(new ConfigFile(d.app, "qlmobile.cfg").getString("server", "addr1", "")));
		d.trade = TradeServer.start(port(new ConfigFile(d.app, "trade.cfg").getString("server", "addr1", "")));
		// Granted before SplashActivity is created, so its permission checks already pass.
		shadowOf(d.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		d.splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		return d;
	}

	/** the next screen the app starts (waits while the servers answer) */
	public Intent nextStarted() throws InterruptedException {
		Intent next = null;
		// At most 200 rounds of 100 ms of looper time, about 20 s.
		for (int i = 0; i < 200 && next == null; i++) {
			runMainLooper(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash screen started no screen", next);
		return next;
	}

	/**
	 * The app leaves its screens (the shown one stops its refresh timers), then every client it started stops: the trade
	 * session (and its timers), the quote clients and the splash's market loader, so none logs in again with this
	 * test's tokens during a later test. The servers close even when the app's own closing throws, so the next test can
	 * start them on their ports.
	 */
	public void stop() {
		try {
			if (tabsController != null) {
				// Pausing lets the shown screen stop its refresh timers before the clients below
				// are closed.
				tabsController.pause();
			}
			if (app.tradeSession != null) {
				// The handler is cleared before closing, so replies that arrive while closing are
				// not passed to the app's screens.
				app.tradeSession.setHandler(null);
				app.tradeSession.close();
			}
			for (global_net_class client : new global_net_class[] { app.quoteNetClient, app.netClient, app.auxNetClient,
					(global_net_class) field(splash, "netClient") }) {
				if (client != null) {
					client.setHandler(null);
					client.stopSending();
				}
			}
		} catch (Exception e) {
			// Wrapped so stop() can run from an @After without a throws clause.
			throw new RuntimeException(e);
		} finally {
			try {
				// A failing trade close is swallowed, so the quote server still closes and frees
				// its port.
				trade.close();
			} catch (Exception e) {
			}
			quotes.close();
		}
	}

	private static int port(String addr) {
		// Takes the port of the first address after the first ':'. For example, "h:9100|h2:9101" →
		// "9100|h2:9101" → "9100". An empty or portless entry throws NumberFormatException.
		return Integer.parseInt(addr.substring(addr.indexOf(':') + 1).split("[|,]")[0].trim());
	}

	/** taps the main tab at index i; the screen it shows */
	public Activity tapTab(int i) throws InterruptedException {
		// i is the child position in tabGroup, not a menu id.
		tabs.tabGroup.getChildAt(i).performClick();
		runMainLooper(500);
		return current();
	}

	public Activity current() {
		return tabs.activityManager.getCurrentActivity();
	}

	/** taps a view as a finger does: down and up (touch listeners, then the click) */
	public static void tap(View view) throws InterruptedException {
		// Both events share the down time t, and the up comes 50 ms later, so it reads as a tap,
		// not a long press, at (1,1) inside the view.
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		runMainLooper(300);
	}

	/** the visible clickable view showing exactly this text (a button, a key, a segment), under root; null if none */
	public static TextView button(View root, String text) {
		// Hidden subtrees are skipped whole. contentEquals compares the characters, so a styled
		// text still matches.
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
		// The condition is checked every 100 ms of looper time, and once more when the time is up,
		// so a condition that turns true on the last step still counts.
		for (long t = 0; t < millis; t += 100) {
			if (condition.getAsBoolean()) {
				return true;
			}
			runMainLooper(100);
		}
		return condition.getAsBoolean();
	}

	public static void runMainLooper(long millis) throws InterruptedException {
		// Each step moves the main looper's clock 50 ms and sleeps 50 ms of real time, so replies
		// that server threads post get handled in the next step. millis rounds up to a multiple of
		// 50; 0 runs nothing.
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
		// Each text is followed by " | " and only the ends are trimmed. "A" and "B" give "A | B
		// |", which the tests' patterns rely on.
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

	/**
	 * The trade login as a user does it: the 交易 tab (menu 6 of qlmobile.cfg) opens the login popup; account,
	 * password and the captcha shown are filled in and login tapped. Waits until logged in (the trade tab shown)
	 * or an error dialog shows; returns that dialog's message, or null when logged in. When the login popup shows
	 * already (after a logout), it is filled in as it is.
	 */
	public String tradeLogin(String account, String password) throws Exception {
		// the trade servers come from the quote login replies (field 36, type=2)
		waitFor(() -> app.passwordCount > 0, 5000);
		// Cleared so that errorDialog sees only the dialogs of this login.
		ShadowDialog.reset();
		// After a logout the popup is already showing, and tapping the tab again is not needed.
		if (!tabs.isTradeExited()) {
			tabs.tabGroup.getChildAt(tradeTab()).performClick();
			runMainLooper(300);
		}
		TradeLoginPopup popup = (TradeLoginPopup) field(tabs, "tradeLoginPopup");
		View view = popup.getContentView();
		((EditText) view.findViewById(R.id.edit_user)).setText(account);
		((EditText) view.findViewById(R.id.et_pwd)).setText(password);
		// the digits the captcha image shows
		((EditText) view.findViewById(R.id.et_authCode)).setText((String) field(popup, "authCodeValue"));
		View login = view.findViewById(R.id.btn_trade_login);
		int[] at = new int[2];
		login.getLocationOnScreen(at);
		// The button has to fit within the display height, or a user could not reach it.
		assertTrue("登录 is not on screen", login.getHeight() > 0 && at[1] + login.getHeight() <= login.getResources().getDisplayMetrics().heightPixels);
		login.performClick();
		// Logged in means both the flag and the trade screen in front; an error dialog ends the
		// wait as well.
		waitFor(() -> errorDialog() != null || (app.tradeLoggedIn && current() instanceof TradeTabHost_Trade), 15000);
		runMainLooper(1000);
		return app.tradeLoggedIn ? null : errorDialog();
	}

	/** index of the 交易 tab: menu id 6 in qlmobile.cfg's [main] */
	public int tradeTab() {
		ConfigFile cfg = new ConfigFile(app, "qlmobile.cfg");
		for (int i = 0; i < cfg.getInt("main", "num", 0); i++) {
			// A menu entry ending in ",6" marks the trade tab. Menu keys count from 1, while the
			// tab index counts from 0.
			if (cfg.getString("main", "menu" + (i + 1), "").endsWith(",6")) {
				return i;
			}
		}
		throw new IllegalStateException("no trade tab in qlmobile.cfg");
	}

	/**
	 * Every shown field and button under root (an EditText, a Spinner, a check box, a clickable view) has a width and a
	 * height, and lies inside the window, or inside a ScrollView that is on screen and reaches it. Fails naming the first
	 * that doesn't (its text or id, size and place).
	 */
	public static void assertOnScreen(View root) {
		onScreen(root, null);
	}

	private static void onScreen(View view, View scroller) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The scroller itself must lie in the window; what it holds is only checked for size,
		// since scrolling can bring it in.
		if (view instanceof android.widget.ScrollView || view instanceof android.widget.HorizontalScrollView) {
			inWindow(view, scroller); // a scroller inside a scroller is reached by that one
			scroller = view;
		}
		if (view instanceof EditText || view instanceof android.widget.Spinner || view instanceof android.widget.CompoundButton
				|| (view.isClickable() && !(view instanceof ViewGroup))) {
			inWindow(view, scroller);
		}
		// Rows of lists and spinners (AdapterView) are not walked.
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				onScreen(((ViewGroup) view).getChildAt(i), scroller);
			}
		}
	}

	private static void inWindow(View v, View scroller) {
		android.util.DisplayMetrics m = v.getResources().getDisplayMetrics();
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		// Ids in the app's resource package (0x7f in the top byte) have an entry name; other ids
		// are named by the view's class.
		String name = (v instanceof TextView ? "'" + ((TextView) v).getText() + "' " : "")
				+ ((v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName());
		String where = name + " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1] + " in " + m.widthPixels + "x" + m.heightPixels;
		assertTrue(where + " has no size", v.getWidth() > 0 && v.getHeight() > 0);
		// Inside a scroller only the size is checked.
		if (scroller == null) {
			assertTrue(where + " is outside the window", at[0] >= 0 && at[1] >= 0
					&& at[0] + v.getWidth() <= m.widthPixels && at[1] + v.getHeight() <= m.heightPixels);
		}
	}

	/** message of the latest shown alert dialog (not a progress dialog), or null */
	public static String errorDialog() {
		String message = null;
		// Every dialog is walked and the last match kept, so the latest alert still showing with a
		// message wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf((AlertDialog) d).getMessage() != null) {
				message = String.valueOf(shadowOf((AlertDialog) d).getMessage());
			}
		}
		return message;
	}

	/** the shown view under root whose text is the given one */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** taps the shown view under root whose text is the given one, and lets the app answer */
	public static void tap(View root, String text) throws InterruptedException {
		TextView view = find(root, text);
		assertNotNull("no '" + text + "' shown", view);
		view.performClick();
		runMainLooper(500);
	}

	public static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only a class's own fields, so superclasses are searched upward;
		// the first match from the subclass up wins.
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
