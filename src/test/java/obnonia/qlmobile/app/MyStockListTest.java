/*
 * Drives the application's own stock-list methods directly, with no screen: adding by Quote or by
 * StockCode, finding, removing, then saving and reading back. A fresh application already holds
 * two entries, the 上证指数 and 深证成指 rows seen in the third test. Helpers build a Quote or StockCode
 * for a market and code, and list() turns the list into "category:nameText codeText" strings for
 * comparison.
 */
package obnonia.qlmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels.StockCode;

/** The rules of the user's own stock list (自选股) that no screen reaches (adding, deleting and saving by taps: ui/QuoteListsTest). */
@RunWith(RobolectricTestRunner.class)
public class MyStockListTest {

	private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();

	@Test
	public void aStockIsAddedOncePerMarketAndTheListHoldsAtMost200() {
		assertEquals(0, app.addMyStock(quote(1, "600000", "浦发银行")));
		assertEquals(-1, app.addMyStock(quote(1, "600000", "浦发银行")));
		assertEquals(-1, app.addMyStockFromQuote(stock(1, "600000", "浦发银行")));
		assertEquals(0, app.addMyStockFromQuote(stock(2, "600000", "同码异市")));
		// The list starts at 4 here (2 defaults plus 2 added), and each code is 300000 plus the
		// count, so every one is new: at count 4 it is "300004" in market 2.
		while (app.getMyStockCount() < 200) {
			assertEquals(0, app.addMyStock(quote(2, String.valueOf(300000 + app.getMyStockCount()), "股票")));
		}
		assertEquals(-2, app.addMyStock(quote(1, "600001", "满了")));
		assertEquals(-2, app.addMyStockFromQuote(stock(1, "600001", "满了")));
		assertFalse(app.hasMyStock("600001", 1));
	}

	@Test
	public void removingWhatIsNotThereChangesNothingAndAnEmptyListReloadsEmpty() {
		assertEquals(-1, app.removeMyStock(stock(3, "000001", "不在表中")));
		// Index 5 lies past the two entries and must change nothing.
		app.removeMyStockAt(5);
		assertEquals(-1, app.indexOfMyStock("600000", 1));
		assertEquals(2, app.getMyStockCount());

		app.removeMyStockAt(0);
		app.removeMyStockAt(0);
		app.saveMyStockData();
		app.readMyStockData();
		// A list saved empty reads back empty rather than refilling the two defaults.
		assertEquals(0, app.getMyStockCount());
	}

	@Test
	public void theUsersNoteIsSavedInPlaceOfTheName() {
		Quote noted = quote(1, "600036", "招商银行");
		noted.noteText = "招行";
		app.addMyStock(noted);
		app.saveMyStockData();
		// Clearing memory first means the entries asserted next can only come from the saved data.
		app.getMyStocks().clear();
		app.readMyStockData();
		assertEquals(Arrays.asList("1:000001 上证指数", "2:399001 深证成指", "1:600036 招行"), list());
	}

	@Test
	public void aNoteOfMoreThan19BytesIsSavedWhole() {
		Quote noted = quote(3, "00016", "新鸿基地产");
		noted.noteText = "新鸿基地产长线持有";
		app.getMyStocks().clear();
		app.addMyStock(noted);
		app.saveMyStockData();
		app.getMyStocks().clear();
		app.readMyStockData();
		// The nine-character note comes back whole, not cut to fit a fixed field.
		assertEquals(Arrays.asList("3:00016 新鸿基地产长线持有"), list());
	}

	private List<String> list() {
		List<String> out = new ArrayList<String>();
		for (Quote q : app.getMyStocks()) {
			out.add(q.category + ":" + q.nameText + " " + q.codeText);
		}
		return out;
	}

	private static StockCode stock(int market, String code, String name) {
		StockCode s = new StockCode();
		s.market = (byte) market;
		s.kind = 1;
		s.code = code;
		s.name = name;
		return s;
	}

	private static Quote quote(int market, String code, String name) {
		Quote q = new Quote();
		q.category = (byte) market;
		q.flag = 1;
		// nameText takes the code and codeText the name; list() prints them in that order, so
		// "1:600036 招行" is market, code, then the saved note.
		q.nameText = code;
		q.codeText = name;
		return q;
	}
}
