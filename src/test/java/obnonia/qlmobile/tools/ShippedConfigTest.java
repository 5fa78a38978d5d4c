package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the settings files shipped in assets, read the way QLMobile and ConnectTestManager read them
@RunWith(RobolectricTestRunner.class)
public class ShippedConfigTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void qlmobileCfgNamesTheLocalQuoteServer() {
		ConfigFile cfg = new ConfigFile(context, "qlmobile.cfg");
		String addr = cfg.getString("server", "addr1", "");
		assertEquals("127.0.0.1", DataUtil.extractField(addr, 1, ':'));
		assertEquals(7709, Integer.parseInt(DataUtil.extractField(addr, 2, ':')));
		assertEquals(5, cfg.getInt("platform", "value", 0));
		assertEquals("首页", DataUtil.extractField(cfg.getString("main", "menu1", ""), 1, ','));
	}

	@Test
	public void tradeCfgNamesTheLocalTradeServerAndMarket() {
		ConfigFile cfg = new ConfigFile(context, "trade.cfg");
		assertEquals("127.0.0.1:7710", cfg.getString("server", "addr1", ""));
		assertEquals("sh", cfg.getString("main", "market", ""));
		assertEquals(2, cfg.getInt("login_account_type", "num", 0));
	}
}
