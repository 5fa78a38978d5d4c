/*
 * Writes INI-style files into the app's private storage and checks ConfigFile against them.
 * Sections and keys must read with spaces around = trimmed, under CRLF or LF line ends. Missing
 * sections, missing keys and unparseable numbers give the default, and an absent file makes load
 * return false. Values set with putString and putInt and then saved must read back in a new
 * instance.
 */
package obnonia.qlmobile.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * lead goes before the UTF-8 text, so a test can place stray bytes ahead of the first section
	 * header.
	 */
	private void writeFile(String name, byte[] lead, String text) throws Exception {
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		out.write(lead);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void readsSectionsAndKeys() throws Exception {
		writeFile("server.ini", new byte[0], "[server1]\r\naddr1 = 127.0.0.1:8001|hq|0|35\r\ndate=20261210\r\n\r\n[server4]\r\naddr1=127.0.0.1:8002|trade|0|40\r\n");
		ConfigFile cfg = new ConfigFile();
		cfg.load(context, "server.ini");
		assertEquals("127.0.0.1:8001|hq|0|35", cfg.getString("server1", "addr1", ""));
		assertEquals("127.0.0.1:8002|trade|0|40", cfg.getString("server4", "addr1", ""));
		assertEquals(20261210, cfg.getInt("server1", "date", 0));
	}

	@Test
	public void missingKeysAndBadNumbersGiveTheDefault() throws Exception {
		// A leading 0xFF byte must not hide the base section; a Chinese key and a value containing
		// commas are read whole.
		writeFile("trade_server.ini", new byte[] { (byte) 0xFF }, "[base]\nver=20260101\n[login]\n帐号=资金帐号,请输入帐号\nnum=ten\n");
		ConfigFile cfg = new ConfigFile();
		cfg.load(context, "trade_server.ini");
		assertEquals("20260101", cfg.getString("base", "ver", ""));
		assertEquals("资金帐号,请输入帐号", cfg.getString("login", "帐号", ""));
		// "ten" does not parse, so the default 3 comes back.
		assertEquals(3, cfg.getInt("login", "num", 3));
		assertEquals(5, cfg.getInt("login", "missing", 5));
		assertEquals("x", cfg.getString("nosection", "ver", "x"));
		assertFalse(new ConfigFile().load(context, "absent.ini"));
	}

	@Test
	public void savedValuesReadBack() {
		ConfigFile cfg = new ConfigFile();
		// load's result is not checked, so the test holds whether or not results.ini exists yet;
		// save() writes to the name given to load.
		cfg.load(context, "results.ini");
		cfg.putString("server2", "addr1", "127.0.0.1:8001|hq|1|12");
		cfg.putInt("server2", "testdate", 20261210);
		cfg.save();
		ConfigFile again = new ConfigFile();
		again.load(context, "results.ini");
		assertEquals("127.0.0.1:8001|hq|1|12", again.getString("server2", "addr1", ""));
		assertEquals(20261210, again.getInt("server2", "testdate", 0));
	}
}
