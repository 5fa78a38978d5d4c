package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.trade.request.TradeClient;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.ui.AppStartTest;
import obnonia.qlmobile.ui.MainTabHost;
import obnonia.qlmobile.ui.SplashActivity;
import quoteserver.QuoteServer;
import tradeserver.TradeServer;

/**
 * The trade login as the user does it: the app starts (quote server stand-in), the main tabs open the trade login
 * popup, account, password and the captcha shown are filled in and login pressed; the popup's handler runs the
 * session-key exchange and login against the trade server stand-in (stubs/tradeserver, on trade.cfg's port).
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	private QuoteServer quotes;
	private TradeServer trade;
	private QLMobile app;
	private MainTabHost tabs;

	@Before
	public void startApp() throws Exception {
		quotes = QuoteServer.start(7709);
		app = (QLMobile) RuntimeEnvironment.getApplication();
		String addr = new ConfigFile(app, "trade.cfg").getString("server", "addr1", "");
		trade = TradeServer.start(Integer.parseInt(addr.substring(addr.indexOf(':') + 1)));
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 200 && next == null; i++) {
			runMainLooper(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash screen started no screen", next);
		tabs = Robolectric.buildActivity(MainTabHost.class, next).setup().get();
		// the trade servers come from the quote login replies (field 36, type=2)
		for (int i = 0; i < 50 && app.passwordCount == 0; i++) {
			runMainLooper(100);
		}
	}

	@After
	public void stop() throws Exception {
		app.tradeSession.close();
		if (TradeClient.heartbeatTimer != null) {
			TradeClient.heartbeatTimer.cancel();
			TradeClient.heartbeatTimer = null;
		}
		app.quoteNetClient.setHandler(null);
		app.quoteNetClient.stopSending();
		trade.close();
		quotes.close();
	}

	@Test
	public void loginWithTheRightPassword() throws Exception {
		login("10001", "123456");
		for (int i = 0; i < 150 && !app.tradeLoggedIn; i++) {
			runMainLooper(100);
		}
		// the trade tabs open and make their first queries
		runMainLooper(3000);
		System.out.println("[trade login] loggedIn=" + app.tradeLoggedIn + " account=" + app.tradeAccountBase.accountId
				+ " name=" + app.tradeAccountBase.clientName + " sub-accounts=" + app.tradeAccountBase.subAccountCount);
		assertTrue(app.tradeLoggedIn);
		assertEquals("10001", app.tradeAccountBase.accountId);
		assertEquals("张三", app.tradeAccountBase.clientName);
		assertEquals(3, app.tradeAccountBase.subAccountCount);
		assertEquals("A10001", app.tradeAccountBase.subAccountList.get(0).name);

		// the funds query of the holdings page (SH_TradeKeep_Fund), over the logged-in session
		app.tradeSession.queryAccount();
		for (int i = 0; i < 50 && app.tradeAccountBase.bankInfoList.isEmpty(); i++) {
			runMainLooper(100);
		}
		assertEquals("100000.00", app.tradeAccountBase.findBankName(1));
	}

	@Test
	public void aWrongPasswordGetsTheServersError() throws Exception {
		login("10001", "000000");
		// the error dialog the popup's handler shows (leaving out the progress dialog)
		String message = null;
		for (int i = 0; i < 150 && message == null; i++) {
			runMainLooper(100);
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && !(d instanceof ProgressDialog)
						&& "交易密码错误".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
					message = String.valueOf(shadowOf((AlertDialog) d).getMessage());
				}
			}
		}
		System.out.println("[trade login, wrong password] dialog: " + message);
		assertEquals("交易密码错误", message);
		assertFalse(app.tradeLoggedIn);
	}

	private void login(String account, String password) throws Exception {
		tabs.showTradeLoginPopup(true);
		TradeLoginPopup popup = (TradeLoginPopup) field(tabs, "tradeLoginPopup");
		View view = popup.getContentView();
		runMainLooper(200);
		((EditText) view.findViewById(R.id.edit_user)).setText(account);
		((EditText) view.findViewById(R.id.et_pwd)).setText(password);
		// the digits the captcha image shows
		((EditText) view.findViewById(R.id.et_authCode)).setText((String) field(popup, "authCodeValue"));
		view.findViewById(R.id.btn_trade_login).performClick();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void runMainLooper(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
