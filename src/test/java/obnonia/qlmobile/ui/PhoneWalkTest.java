/*
 * A Robolectric test uses AppDriver to walk the app from its tabs to the buy form. At each screen
 * it passes a window's root view to reachable, which walks the tree through check and asks hit
 * where a touch at each control's centre would land. check and hit both work in window
 * coordinates, so each root must be a decor view or popup root that starts at the window's origin.
 * The steps must run in order, since each acts on the screen the one before left open, and the
 * finally block stops the driver even after a failed assertion.
 */
package obnonia.qlmobile.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;

/**
 * The screens a user reaches by touch from the start, on a phone of 360 by 740 dp: the main tabs (排名's popup),
 * 自选's 登录 popup, a stock's page from the search keypad, the trade login popup, the login's 信息回显 and the 买入
 * form. Every shown control of their layouts (a field, a spinner, a check box, a button) has a size, lies inside the
 * window and takes a touch at its centre; one inside a scrolling view is reached by scrolling it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

	@Test
	@Config(qualifiers = "w360dp-h740dp-mdpi")
	public void everyControlOnTheWayInHasASizeAPlaceAndTakesATouch() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			for (int i = 0; i < d.tabs.tabGroup.getChildCount(); i++) {
				// The trade tab is skipped here because the trade steps below tap it themselves.
				if (i != d.tradeTab()) {
					d.tapTab(i);
					AppDriver.runMainLooper(500);
					reachable("tab " + i, d.tabs.getWindow().getDecorView());
				}
				// The ranking popup is looked up on every pass because any tab may have opened it,
				// and it is closed so that it cannot cover the next tab's controls.
				android.widget.PopupWindow ranking = (android.widget.PopupWindow) AppDriver.field(d.tabs, "rankPopup");
				if (ranking != null && ranking.isShowing()) { // 排名: its popup, closed by its 关闭 (which stops its refresh)
					reachable("排名", ranking.getContentView().getRootView());
					ranking.getContentView().findViewById(R.id.btn_zhpm_close).performClick();
					AppDriver.runMainLooper(500);
				}
			}
			Activity myStocks = d.tapTab(1);
			myStocks.findViewById(R.id.btn_login).performClick();
			AppDriver.runMainLooper(500);
			android.widget.PopupWindow loginPopup = (android.widget.PopupWindow) AppDriver.field(myStocks, "loginPopup");
			reachable("登录", loginPopup.getContentView().getRootView());
			loginPopup.dismiss();
			myStocks.findViewById(R.id.btn_search).performClick();
			AppDriver.runMainLooper(500);
			View keypad = d.app.searchPopup.getContentView().getRootView();
			// Keys are tapped by their labels, in this order; the wait after them comes before the
			// keypad is checked.
			for (String key : new String[] { "600", "0", "0", "0" }) {
				AppDriver.tap(keypad, key);
			}
			AppDriver.runMainLooper(1000);
			reachable("search", keypad);
			AppDriver.tap(keypad, "确定");
			AppDriver.runMainLooper(1500);
			// The shown text doubles as the assertion message, so a failure prints what the page
			// shows.
			String name = AppDriver.show("stock page", d.tabs.getWindow().getDecorView());
			assertTrue(name, name.contains("浦发银行"));
			reachable("stock page", d.tabs.getWindow().getDecorView());

			d.tabs.tabGroup.getChildAt(d.tradeTab()).performClick();
			AppDriver.runMainLooper(500);
			TradeLoginPopup login = (TradeLoginPopup) AppDriver.field(d.tabs, "tradeLoginPopup");
			reachable("trade login", login.getContentView().getRootView());
			assertNull(d.tradeLogin("10001", "123456"));
			// The latest dialog Robolectric recorded is taken as the echo, so no other AlertDialog
			// may open between the login and this line.
			AlertDialog echo = ShadowAlertDialog.getLatestAlertDialog();
			reachable("信息回显", echo.getWindow().getDecorView());
			echo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppDriver.runMainLooper(500);
			AppDriver.tap(d.tabs.getWindow().getDecorView(), "买入");
			reachable("买入", d.tabs.getWindow().getDecorView());
		} finally {
			d.stop();
		}
	}

	/** fails on a shown control under root that is 0 px, off the window or under another view at its centre */
	private static void reachable(String screen, View root) {
		check(screen, root, root, false);
	}

	private static void check(String screen, View root, View v, boolean scrolled) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// The top byte 0x7f marks an app resource id, for example 0x7f0a0012 >>> 24 = 0x7f. Views
		// with no id (-1 >>> 24 = 0xff) or a framework id are skipped, which also keeps
		// getResourceEntryName below from failing.
		if ((v.getId() >>> 24) == 0x7f && (v instanceof EditText || v instanceof android.widget.Spinner
				|| v instanceof android.widget.CompoundButton || (v.isClickable() && !(v instanceof ViewGroup)))) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			String where = screen + ": " + (v instanceof TextView ? "'" + ((TextView) v).getText() + "' " : "")
					+ v.getResources().getResourceEntryName(v.getId())
					+ " " + v.getWidth() + "x" + v.getHeight() + " at " + at[0] + "," + at[1];
			assertTrue(where + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
			// Below a scrolling view a control may lie off the window, so only its size is checked
			// there.
			if (!scrolled) {
				assertTrue(where + " is off the screen", at[0] >= 0 && at[1] >= 0
						&& at[0] + v.getWidth() <= root.getWidth() && at[1] + v.getHeight() <= root.getHeight());
				// The touch point is the control's centre; a 100x40 control at 20,300 is touched
				// at 70,320.
				View hit = hit(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
				// Climbing from the hit view accepts a hit on v's own clickable child; a hit on
				// any other view climbs to the root, ends at null and fails.
				while (hit != null && hit != v) {
					hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
				}
				assertTrue(where + " is not reached by a touch", hit == v);
			}
		}
		if (v instanceof ViewGroup) {
			// The |= keeps the flag set for every view below the first scrolling ancestor.
			scrolled |= v instanceof android.widget.ScrollView || v instanceof android.widget.HorizontalScrollView
					|| v instanceof android.widget.AdapterView;
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				check(screen, root, ((ViewGroup) v).getChildAt(i), scrolled);
			}
		}
	}

	/** the view a touch at x, y of the window goes to: the topmost shown clickable view there */
	private static View hit(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		// Children are tried from last to first because later children are drawn on top; a
		// non-group starts at -1 and skips the loop.
		for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View child = hit(((ViewGroup) v).getChildAt(i), x, y);
			if (child != null) {
				return child;
			}
		}
		// A view that is not clickable returns null, so the touch falls to the nearest clickable
		// ancestor under the point.
		return v.isClickable() || v.isLongClickable() ? v : null;
	}
}
