package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.ui.AppDriver;

/**
 * J10, the trade login as the user does it: from the main tabs, 交易 → login popup → account, password, captcha →
 * login, against the trade server stand-in (stubs/tradeserver, found through the quote login replies). The right
 * password opens the trade tab and the 信息回显 dialog (trade.cfg isshowuserinfo=1) shows account and client name;
 * a wrong one shows the server's error.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TradeLoginTest {
	@Parameters(name = "{0}/{1}")
	public static Collection<Object[]> clients() {
		return Arrays.asList(new Object[][] { { "10001", "123456", "张三" }, { "10002", "888888", "李四" },
				{ "10001", "000000", null } });
	}

	private final String account, password, name;
	private AppDriver d;

	public TradeLoginTest(String account, String password, String name) {
		this.account = account;
		this.password = password;
		this.name = name;
	}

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
		String error = d.tradeLogin(account, password);
		if (name == null) {
			System.out.println("[trade login, wrong password] dialog: " + error);
			assertEquals("交易密码错误", error);
			assertFalse(d.app.tradeLoggedIn);
			return;
		}
		assertEquals(null, error);
		assertTrue(d.current() instanceof TradeTabHost_Trade);
		AppDriver.show("trade tab " + account, d.current().getWindow().getDecorView());
		String shown = AppDriver.show("信息回显", ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("资金账号：" + account) && shown.contains("客户姓名：" + name));
	}
}
