package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.ui.AppDriver;

/**
 * The trade login as the user does it: from the main tabs, 交易 → login popup → account, password, captcha →
 * login, against the trade server stand-in (stubs/tradeserver, found through the quote login replies). A wrong
 * password shows the server's error; the right one opens the trade tab and the 信息回显 dialog (trade.cfg
 * isshowuserinfo=1) shows account and client name.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	/**
	 * The server accepts this account with this password, and 信息回显 is expected to show this client
	 * name for it.
	 */
	private static final String account = "10001", password = "123456", name = "张三";
	private AppDriver d;

	@Before
	public void startApp() throws Exception {
		d = AppDriver.start();
	}

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void login() throws Exception {
		// a wrong password: the server's error, no login
		String error = d.tradeLogin(account, "000000");
		System.out.println("[trade login, wrong password] dialog: " + error);
		assertEquals("交易密码错误", error);
		// A refused login leaves the app's trade flag unset, so the next login starts from the
		// popup again.
		assertFalse(d.app.tradeLoggedIn);
		// the 交易密码 typed shows as dots
		android.widget.TextView typed = (android.widget.TextView) ((TradeLoginPopup) AppDriver.field(d.tabs, "tradeLoginPopup")).getContentView().findViewById(R.id.et_pwd);
		// The password field is read from the same popup the failed login used, so the check needs
		// no new login.
		assertTrue("交易密码 shows what is typed", typed.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);

		// the right password: the trade tab and 信息回显
		assertEquals(null, d.tradeLogin(account, password));
		assertTrue(d.current() instanceof TradeTabHost_Trade);
		AppDriver.show("trade tab " + account, d.current().getWindow().getDecorView());
		String shown = AppDriver.show("信息回显", ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("资金账号：" + account) && shown.contains("客户姓名：" + name));
	}

	/**
	 * 设置 → 交易锁定 10分钟 acts at once: the lock comes 10 minutes after the last request (持仓), not 5; 确定 asks for
	 * the password again, the trade tab shows again (its 信息回显 the previous login) and 交易 opens it; the lock comes
	 * again after that login
	 */
	@Test
	public void lockAfterTheSetMinutes() throws Exception {
		d.tradeLogin(account, password);
		Activity trade = d.current();
		AppDriver.tap(trade.getWindow().getDecorView(), "设置");
		Activity settings = Robolectric.buildActivity(TradeSettingPreference.class,
				shadowOf(d.app).getNextStartedActivity()).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		// Position 1 is the 交易锁定 entry. The row view is built from the adapter because the list
		// hands it to the click listener.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(minutes).clickOnItem(1); // 10分钟
		minutes.dismiss(); // the list's click posts this on the dialog's view, which Robolectric leaves unrun
		AppDriver.runMainLooper(300);
		settings.finish();
		// 持仓 is the last request, and the lock's 10 minutes count from it.
		AppDriver.tap(trade.getWindow().getDecorView(), "持仓");
		// No lock after 9 idle minutes rules out a 5-minute timeout. One more minute, 10 in all,
		// must bring it.
		idleMinutes(9);
		assertFalse(locked());
		idleMinutes(1);
		assertTrue(locked());
		TradeTaps.ok(TradeTaps.lastAlert());
		// 确定 on the lock leaves the trade tab, so the password is asked at the next login.
		assertTrue("no password asked", d.tabs.isTradeExited());

		assertEquals(null, d.tradeLogin(account, password));
		String shown = AppDriver.show("信息回显", ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The first login of this test happened today, so the echoed last login date is today in
		// yyyyMMdd.
		assertTrue(shown, shown.contains("上次登录日期：" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
		d.tapTab(0);
		// After a tab change, 交易 goes straight back to the trade tab without a new login.
		assertTrue(d.tapTab(d.tradeTab()) instanceof TradeTabHost_Trade);
		AppDriver.tap(d.current().findViewById(R.id.sub_title_1), "查询");
		AppDriver.tap(d.current().findViewById(R.id.sub_title_2), "资金查询");
		// The timer restarts from the 资金查询 request, so a full 10 minutes is idled again.
		idleMinutes(10);
		assertTrue("no lock on 资金查询", locked()); // the query screen's lock asks for the password too
		TradeTaps.ok(TradeTaps.lastAlert());
		assertTrue("no password asked on 资金查询", d.tabs.isTradeExited() && !d.app.tradeLoggedIn);
	}

	/**
	 * Advances the main looper's clock so the lock timer fires without real waiting, then runs the
	 * looper again for what the timer posts.
	 */
	private static void idleMinutes(int minutes) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		AppDriver.runMainLooper(500);
	}

	/**
	 * False when no alert exists or the latest one is closed or has another title.
	 */
	private static boolean locked() {
		AlertDialog a = TradeTaps.lastAlert();
		return a != null && a.isShowing() && "交易锁定".equals(String.valueOf(shadowOf(a).getTitle()));
	}
}
