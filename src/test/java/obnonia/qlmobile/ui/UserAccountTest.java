package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.PrefStore;

/** settings and update, the user account, from the start by taps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class UserAccountTest {
	/**
	 * Built by each test itself and stopped after it, so a failed test does not leave the app and
	 * its servers running.
	 */
	private AppDriver d;

	@After
	public void stop() {
		// Null when AppDriver.start() threw before the field was set, and then there is nothing to
		// stop.
		if (d != null) {
			d.stop();
		}
	}

	/** the scrolling-stock and sort-column settings save and 返回 returns; the update dialog shows the server's version */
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
		// The saved value is max + 600 minus the progress. With a max of 1000 and progress 500,
		// that is 1100.
		int interval = speed.getMax() + 600 - speed.getMax() / 2;
		// The speed is only read from preferences after 返回, so leaving the screen is the step that
		// saves it.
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
		// Row 1 is dragged onto row 0, so the ranking below shows 最新 right after 名称.
		drag(list, 1, 0);
		// Here btn_cancel is 返回, and leaving the screen is what keeps the new column order.
		columns.findViewById(R.id.btn_cancel).performClick();
		AppDriver.runMainLooper(500);
		assertEquals(BoardActivity.class, d.current().getClass());
		String ranking = AppDriver.show("BoardSort2Activity", d.tapTab(2).getWindow().getDecorView());
		assertTrue(ranking, ranking.contains("名称 | 最新 | 涨幅%"));

		// a new release on the server: after a login the update dialog offers it, 升级 opens its address
		d.quotes.publish("1.0.1", "分时走势刷新更快。");
		// The update dialog only appears after a login, so the release is published first and then
		// the login is made.
		login("10001", "123456");
		d.tapTab(10);
		// The dialog is the one the tap on tab 10 opened, since no other dialog is opened in
		// between.
		Dialog update = ShadowDialog.getLatestDialog();
		String shown = AppDriver.show("UpdateDialog", update.getWindow().getDecorView());
		assertTrue(shown, shown.contains("当前版本 | 1.0.0 | 最新版本 | 1.0.1 | 升级"));
		update.findViewById(R.id.update).performClick();
		// The download intent is started from the tab host, not from the tab's own activity.
		Intent download = shadowOf(d.tabs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The test server's port changes from run to run, so only the host and the file name are
		// fixed.
		assertTrue(download.getDataString(), download.getDataString().matches("http://127\\.0\\.0\\.1:\\d+/QLMobile-1\\.0\\.1\\.apk"));

		// the app started again: the splash screen's 版本更新提示 shows the release's text
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen fetches the notes in the background, so the test polls for up to 8 s
		// instead of asserting at once.
		assertTrue(AppDriver.waitFor(() -> "分时走势刷新更快。".equals(AppDriver.errorDialog()), 8000));
	}

	/** 注册 sends the phone a code and refuses a phone registered; the code logs in, a wrong password is refused; logout */
	@Test
	public void registerLoginAndLogout() throws Exception {
		d = AppDriver.start();
		Activity myStocks = d.tapTab(1);
		register(myStocks, "13800138000");
		// The same phone a second time must be refused with the 已注册 message.
		register(myStocks, "13800138000");
		assertEquals("手机号 13800138000 已注册", AppDriver.errorDialog());

		login("13800138000", "wrong-pw");
		assertEquals("密码错误，请重新输入", AppDriver.errorDialog());
		// After the refused password nobody is logged in, so the account button stays hidden.
		assertEquals(View.GONE, myStocks.findViewById(R.id.btn_account).getVisibility());
		// the SMS the phone got: the code the server keeps for it
		login("13800138000", ((java.util.Map<String, String>) AppDriver.field(d.quotes, "users")).get("13800138000"));
		assertEquals(View.VISIBLE, myStocks.findViewById(R.id.btn_account).getVisibility());
		assertEquals("13800138000 您好！", ((android.widget.Button) myStocks.findViewById(R.id.btn_account)).getText().toString());

		// logout: the account button asks, 确定 brings back 登录
		myStocks.findViewById(R.id.btn_account).performClick();
		// The positive button is 确定. The logout then needs the looper run below before 登录 shows
		// again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.runMainLooper(1000);
		assertEquals(View.VISIBLE, myStocks.findViewById(R.id.btn_login).getVisibility());
		assertEquals(View.GONE, myStocks.findViewById(R.id.btn_account).getVisibility());
	}

	private void register(Activity myStocks, String phone) throws Exception {
		myStocks.findViewById(R.id.btn_register).performClick();
		AppDriver.runMainLooper(300);
		// The popup is reached through the field name registerPopup, so renaming that field breaks
		// this test.
		View register = ((PopupWindow) AppDriver.field(myStocks, "registerPopup")).getContentView();
		((EditText) register.findViewById(R.id.edit_phone)).setText(phone);
		register.findViewById(R.id.btn_getpsw).performClick();
		AppDriver.runMainLooper(1000);
	}

	/** the SMS check switched on (trade_sms_qualify=1 in trade.cfg): the 交易 tab asks for the code the trade server sends the phone */
	@Test
	@Config(shadows = { AppStartTest.ShadowSdkSandboxActivityAuthority.class, SmsCheckOn.class })
	public void smsCheck() throws Exception {
		d = AppDriver.start();
		// The result is not checked, so a timeout here does not fail the test. The tap on the
		// trade tab follows either way.
		AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
		Activity sms = d.tapTab(d.tradeTab());
		assertEquals(SMSActivity.class, sms.getClass());
		((EditText) sms.findViewById(R.id.edit_sms_1)).setText("13800138000");
		sms.findViewById(R.id.btn_sms_1).performClick();
		AppDriver.runMainLooper(2000);
		// the SMS the phone gets: the code the server keeps for it
		int code = 0;
		// If there is no AccountDesk, code stays 0.
		for (Object desk : (java.util.List<?>) AppDriver.field(d.trade, "desks")) {
			if (desk.getClass().getSimpleName().equals("AccountDesk")) {
				code = ((java.util.Map<String, Integer>) AppDriver.field(desk, "smsCodes")).get("13800138000");
			}
		}
		EditText codeEdit = (EditText) sms.findViewById(R.id.edit_sms_2);
		// code + 1 never equals the right code, so this submission must be refused.
		codeEdit.setText(String.valueOf(code + 1));
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		AppDriver.runMainLooper(300);
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("你的短信验证码输入不正确"));
		codeEdit.setText(String.valueOf(code));
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		AppDriver.runMainLooper(500);
		// passed: the phone is kept and the trade login shows
		assertEquals("13800138000", new PrefStore(d.app, "sms").getString("sms_phone"));
		assertTrue(((PopupWindow) AppDriver.field(d.tabs, "tradeLoginPopup")).isShowing());
	}

	/** the SMS check at the start (sms_qualify=1 in qlmobile.cfg): the quote server sends the phone a code, a wrong one
	 * is refused, the right one passes to the quote login and the home page */
	@Test
	@Config(shadows = { AppStartTest.ShadowSdkSandboxActivityAuthority.class, SmsCheckAtStart.class })
	public void smsCheckAtTheStart() throws Exception {
		d = AppDriver.launch();
		Intent check = d.nextStarted();
		// Robolectric does not start the next activity by itself, so SMSActivity is built from the
		// intent the splash screen sent.
		SMSActivity sms = Robolectric.buildActivity(SMSActivity.class, check).setup().get();
		((EditText) sms.findViewById(R.id.edit_sms_1)).setText("13800138000");
		sms.findViewById(R.id.btn_sms_1).performClick();
		AppDriver.runMainLooper(1500);
		String code = ((java.util.Map<String, String>) AppDriver.field(d.quotes, "users")).get("13800138000");
		EditText codeEdit = (EditText) sms.findViewById(R.id.edit_sms_2);
		// A trailing digit makes a code that never equals the right one.
		codeEdit.setText(code + "0");
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		AppDriver.runMainLooper(1500);
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码错误，请重新输入"));
		codeEdit.setText(code);
		sms.findViewById(R.id.btn_sms_qualify).performClick();
		AppDriver.runMainLooper(1500);
		assertTrue(sms.isFinishing());
		// the result back to the splash screen, as Android gives it
		shadowOf(d.splash).receiveResult(check, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
		// d.tabs is replaced so that later tab taps go to the tab host started after the check.
		d.tabs = Robolectric.buildActivity(MainTabHost.class, d.nextStarted()).setup().get();
		AppDriver.runMainLooper(1000);
		assertEquals(HomePageActivity.class, d.current().getClass());
		assertEquals(code, new PrefStore(d.app, "sms").getString("sms_password"));
	}

	/** the shipped trade.cfg with the SMS check switched on, as the README says */
	@Implements(AssetManager.class)
	public static class SmsCheckOn extends ShadowArscAssetManager14 {
		@RealObject
		private AssetManager real;

		/**
		 * The file to change, the text to find in it, and what replaces it. SmsCheckAtStart
		 * overrides this.
		 */
		String[] setting() {
			return new String[] { "trade.cfg", "trade_sms_qualify=0", "trade_sms_qualify=1" };
		}

		@Implementation
		protected InputStream open(String fileName) throws IOException {
			// The Direct call reaches the real AssetManager.open. Calling open on real would come
			// back into this shadow again.
			InputStream in = reflector(Direct.class, real).open(fileName);
			// Every other asset passes through untouched.
			if (!fileName.equals(setting()[0])) {
				return in;
			}
			// Every occurrence is replaced. If the text is not in the file, the file is left as it
			// is and the check stays off.
			String cfg = new String(in.readAllBytes(), "UTF-8");
			return new ByteArrayInputStream(cfg.replace(setting()[1], setting()[2]).getBytes("UTF-8"));
		}

		@ForType(AssetManager.class)
		interface Direct {
			@org.robolectric.util.reflector.Direct
			InputStream open(String fileName) throws IOException;
		}
	}

	/** the shipped qlmobile.cfg with the start's SMS check switched on */
	@Implements(AssetManager.class)
	public static class SmsCheckAtStart extends SmsCheckOn {
		/**
		 * Only qlmobile.cfg is changed, so trade.cfg's trade_sms_qualify=0 is not touched, even
		 * though it contains sms_qualify=0.
		 */
		@Override
		String[] setting() {
			return new String[] { "qlmobile.cfg", "sms_qualify=0", "sms_qualify=1" };
		}
	}

	private void login(String user, String password) throws Exception {
		Activity myStocks = d.tapTab(1);
		myStocks.findViewById(R.id.btn_login).performClick();
		AppDriver.runMainLooper(300);
		View popup = ((PopupWindow) AppDriver.field(myStocks, "loginPopup")).getContentView();
		((EditText) popup.findViewById(R.id.edit_user)).setText(user);
		((EditText) popup.findViewById(R.id.edit_password)).setText(password);
		popup.findViewById(R.id.btn_login).performClick();
		// This leaves 1.5 s for the server's reply to the login.
		AppDriver.runMainLooper(1500);
	}

	/**
	 * Touches the drag handle (iconimg) of row from, moves to row to, and releases. Both indexes
	 * count from the first row shown.
	 */
	private static void drag(ListView list, int from, int to) throws InterruptedException {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.iconimg);
		float x = (handle.getLeft() + handle.getRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, row.getTop() + row.getHeight() / 2f, 0));
		// Two pixels below the row's top keeps the touch point inside the target row.
		float y = list.getChildAt(to).getTop() + 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		AppDriver.runMainLooper(300);
	}
}
