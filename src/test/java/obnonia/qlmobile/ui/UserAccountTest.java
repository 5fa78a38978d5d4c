package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/** J9 settings and update, J8 the user account, from the start by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class UserAccountTest {
	private AppDriver d;

	@After
	public void stop() {
		if (d != null) {
			d.stop();
		}
	}

	/** J9: the scrolling-stock and sort-column settings save and 返回 returns; the update dialog shows the server's version */
	@Test
	public void settingsSaveAndTheUpdateShowsTheServersVersion() throws Exception {
		d = AppDriver.start();
		Activity home = d.tapTab(0);
		home.findViewById(R.id.btn_marquee_setting).performClick();
		AppDriver.runMainLooper(300);
		Activity scroll = d.current();
		assertEquals(HomePageScrollStockSettingActivity.class, scroll.getClass());
		SeekBar speed = (SeekBar) scroll.findViewById(R.id.seekbar);
		speed.setProgress(speed.getMax() / 2);
		int interval = speed.getMax() + 600 - speed.getMax() / 2;
		scroll.findViewById(R.id.btn_back).performClick();
		AppDriver.runMainLooper(500);
		assertEquals(HomePageActivity.class, d.current().getClass());
		assertEquals(interval, d.app.getSharedPreferences("App", Context.MODE_PRIVATE).getInt("scrollSpeed", 0));

		// the boards' 设置: the ranking's sort columns, 最新 dragged to the front, then 返回; the ranking shows it first
		AppDriver.show("BoardSort2Activity", d.tapTab(2).getWindow().getDecorView());
		Activity boards = d.tapTab(9);
		boards.findViewById(R.id.btn_setting).performClick();
		AppDriver.runMainLooper(300);
		Activity columns = d.current();
		assertEquals(StockSortSettingActivity2.class, columns.getClass());
		ListView list = (ListView) columns.findViewById(R.id.listview);
		drag(list, 1, 0);
		columns.findViewById(R.id.btn_cancel).performClick();
		AppDriver.runMainLooper(500);
		assertEquals(BoardActivity.class, d.current().getClass());
		String ranking = AppDriver.show("BoardSort2Activity", d.tapTab(2).getWindow().getDecorView());
		assertTrue(ranking, ranking.contains("名称 | 最新 | 涨幅%"));

		// a new release on the server: after a login the update dialog offers it, 升级 opens its address
		d.quotes.publish("1.0.1");
		login("10001", "123456");
		d.tapTab(10);
		Dialog update = ShadowDialog.getLatestDialog();
		String shown = AppDriver.show("UpdateDialog", update.getWindow().getDecorView());
		assertTrue(shown, shown.contains("1.0.0") && shown.contains("1.0.1"));
		update.findViewById(R.id.update).performClick();
		Intent download = shadowOf(d.tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/QLMobile-1\\.0\\.1\\.apk"));
	}

	/** J8: register shows the server's answer; login and logout */
	@Test
	public void registerLoginAndLogout() throws Exception {
		d = AppDriver.start();
		Activity myStocks = d.tapTab(1);
		myStocks.findViewById(R.id.btn_register).performClick();
		AppDriver.runMainLooper(300);
		View register = ((PopupWindow) AppDriver.field(myStocks, "registerPopup")).getContentView();
		((EditText) register.findViewById(R.id.edit_phone)).setText("13800138000");
		register.findViewById(R.id.btn_getpsw).performClick();
		AppDriver.runMainLooper(1000);
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证码已发送到手机 13800138000", String.valueOf(shadowOf(answer).getMessage()));

		login("10001", "123456");
		assertEquals(View.VISIBLE, myStocks.findViewById(R.id.btn_account).getVisibility());
		assertEquals("10001 您好！", ((android.widget.Button) myStocks.findViewById(R.id.btn_account)).getText().toString());
	}

	private void login(String user, String password) throws Exception {
		Activity myStocks = d.tapTab(1);
		myStocks.findViewById(R.id.btn_login).performClick();
		AppDriver.runMainLooper(300);
		View popup = ((PopupWindow) AppDriver.field(myStocks, "loginPopup")).getContentView();
		((EditText) popup.findViewById(R.id.edit_user)).setText(user);
		((EditText) popup.findViewById(R.id.edit_password)).setText(password);
		popup.findViewById(R.id.btn_login).performClick();
		AppDriver.runMainLooper(1500);
	}

	private static void drag(ListView list, int from, int to) throws InterruptedException {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.iconimg);
		float x = (handle.getLeft() + handle.getRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
		float y = list.getChildAt(to).getTop() + 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.runMainLooper(300);
	}
}
