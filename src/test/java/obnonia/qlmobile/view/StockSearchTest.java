/*
 * Tests the search adapter's filter against dictionaries the app really holds. hold writes a
 * market's stocks through the app's FileStore and reads them back; search runs the asynchronous
 * filter, pumps the main looper until its callback fires, and lists the codes the adapter then
 * holds. One test covers matching rules and the other the cap on results.
 */
package obnonia.qlmobile.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.StockModels.MarketInfo;
import obnonia.qlmobile.data.StockModels.StockGroup;
import obnonia.qlmobile.tools.DataUtil;

/**
 * The rules of the search adapter's filter over the stock dictionaries the app holds (saved by FileStore with their
 * pinyin initials and loaded back) that no tap test reaches; the search keypad by taps: ui/QuoteListsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StockSearchTest {

	@Test
	public void codesMatchAnywhereAndInitialsInEitherCaseAndWithTheStar() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		hold(app, 1, "600000", "浦发银行", "600074", "*ST保千");
		hold(app, 2, "000600", "建投能源");

		// 000600 matches 600 too, so a code matches anywhere in it; rows come market by market in
		// the order they were held.
		assertEquals(Arrays.asList("600000", "600074", "000600"), search(app, "600"));
		assertEquals(Arrays.asList("000600"), search(app, "jtny"));
		assertEquals(Arrays.asList("000600"), search(app, "JTny"));
		assertEquals(Arrays.asList("600074"), search(app, "*ST"));
		assertEquals(Arrays.asList("600074"), search(app, "*stbq"));
		assertEquals(Arrays.asList(), search(app, "XYZ"));
		// An empty query yields no rows rather than every stock.
		assertEquals(Arrays.asList(), search(app, ""));
	}

	@Test
	public void theResultStopsAtTwentyStocksAndTheNextMarketsAreNotSearched() throws Exception {
		QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();
		String[] stocks = new String[50];
		// Twenty-five codes, 600100 to 600124, all in market 1 and all matching 600.
		for (int i = 0; i < 25; i++) {
			stocks[2 * i] = String.valueOf(600100 + i);
			stocks[2 * i + 1] = "银行";
		}
		hold(app, 1, stocks);
		hold(app, 2, "000600", "建投能源");

		List<String> found = search(app, "600");
		// Only 20 rows are kept: 600100 plus 19 is 600119, and market 2's 000600, which also
		// matches, never appears.
		assertEquals(20, found.size());
		assertEquals("600119", found.get(19));
	}

	/** Fills the app's dictionary of one market as the app does: saved with its pinyin, then loaded back. */
	private static void hold(QLMobile app, int market, String... codesAndNames) {
		StockGroup group = new StockGroup();
		group.type = (byte) market;
		for (int i = 0; i < codesAndNames.length; i += 2) {
			MarketInfo info = new MarketInfo();
			info.market = (byte) market;
			// Codes are padded with zero bytes to 8; search reads them back only up to
			// DataUtil.cStringLength.
			info.code = Arrays.copyOf(codesAndNames[i].getBytes(), 8);
			// Names are UTF-16LE, two bytes a character, padded or cut to 16 bytes, so at most 8
			// characters survive.
			info.nameBytes = Arrays.copyOf(codesAndNames[i + 1].getBytes(StandardCharsets.UTF_16LE), 16);
			group.markets.add(info);
		}
		group.total = group.markets.size();
		app.fileStore.saveStockDic(group);
		// Reloads the saved dictionary into the slot getQuoteSlot gives for this market.
		app.fileStore.loadStockDic((byte) market, app.getQuoteSlot(market));
	}

	/** Runs the search adapter's filter as the search box does and returns the codes it shows. */
	private static List<String> search(QLMobile app, String text) throws InterruptedException {
		// The flag sits in an array so the lambda can set it; the filter's result only arrives
		// while the main looper is pumped.
		final boolean[] done = new boolean[1];
		app.stockPager.getFilter().filter(text, count -> done[0] = true);
		// At most 200 rounds of 50 ms, about 10 seconds, before the assertion below fails.
		for (int i = 0; i < 200 && !done[0]; i++) {
			runMainLooper(50);
		}
		assertTrue("the filter gave no result for " + text, done[0]);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < app.stockPager.getCount(); i++) {
			MarketInfo item = app.stockPager.itemAt(i);
			assertNotNull(item);
			codes.add(new String(item.code, 0, DataUtil.cStringLength(item.code)));
		}
		return codes;
	}

	private static void runMainLooper(long millis) throws InterruptedException {
		// Each step advances the shadow looper's clock by 50 ms and also sleeps for real, so the
		// filter's worker thread has time to finish.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}
}
