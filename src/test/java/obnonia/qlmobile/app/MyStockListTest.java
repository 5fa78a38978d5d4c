package obnonia.qlmobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.MyStockSettingActivity;
import obnonia.qlmobile.view.DraggableListView;

/** The user's own stock list (自选股): added, moved and removed on its setting screen, saved to stock.dat and read back. */
@RunWith(RobolectricTestRunner.class)
public class MyStockListTest {

	private final QLMobile app = (QLMobile) RuntimeEnvironment.getApplication();

	@Test
	public void theSettingScreenEditsTheListAndASavedListReloadsInItsOrder() {
		// no stock.dat yet: the app starts with the two market indices
		assertEquals(Arrays.asList("1:000001 上证指数", "2:399001 深证成指"), list());
		MyStockSettingActivity screen = Robolectric.buildActivity(MyStockSettingActivity.class).setup().get();

		// the search popup's "add" (message 80) and "remove" (message 81)
		screen.listener.handleMessage(Message.obtain(null, 80, stock(1, "600000", "浦发银行")));
		screen.listener.handleMessage(Message.obtain(null, 80, stock(2, "000002", "万科A")));
		assertEquals("已添加到自选股！", ShadowToast.getTextOfLatestToast());
		screen.listener.handleMessage(Message.obtain(null, 80, stock(1, "600000", "浦发银行")));
		assertEquals("自选股已存在！", ShadowToast.getTextOfLatestToast());
		DraggableListView listView = (DraggableListView) screen.findViewById(R.id.draggable_list);
		assertEquals(4, listView.getAdapter().getCount());

		// drag the last row to the top, then delete the third row through its confirm dialog
		DraggableListView.DragListener drag = ReflectionHelpers.getField(listView, "dropListener");
		drag.onItemDropped(3, 0);
		assertEquals(Arrays.asList("2:000002 万科A", "1:000001 上证指数", "2:399001 深证成指", "1:600000 浦发银行"), list());
		drag.onItemRemoved(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("399001"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.listener.handleMessage(Message.obtain(null, 81, stock(1, "000001", "上证指数")));
		assertEquals("该自选股已删除！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("2:000002 万科A", "1:600000 浦发银行"), list());
		assertEquals(1, app.indexOfMyStock("600000", 1));

		// the back button saves before it hands over to the main tabs (absent here)
		app.saveMyStockData();
		app.getMyStocks().clear();
		app.readMyStockData();
		assertEquals(Arrays.asList("2:000002 万科A", "1:600000 浦发银行"), list());
		assertEquals(2, listView.getAdapter().getCount());
	}

	@Test
	public void aStockIsAddedOncePerMarketAndTheListHoldsAtMost200() {
		assertEquals(0, app.addMyStock(quote(1, "600000", "浦发银行")));
		assertEquals(-1, app.addMyStock(quote(1, "600000", "浦发银行")));
		assertEquals(-1, app.addMyStockFromQuote(stock(1, "600000", "浦发银行")));
		assertEquals(0, app.addMyStockFromQuote(stock(2, "600000", "同码异市")));
		while (app.getMyStockCount() < 200) {
			assertEquals(0, app.addMyStock(quote(2, String.valueOf(300000 + app.getMyStockCount()), "股票")));
		}
		assertEquals(-2, app.addMyStock(quote(1, "600001", "满了")));
		assertEquals(-2, app.addMyStockFromQuote(stock(1, "600001", "满了")));
		assertFalse(app.hasMyStock("600001", 1));

		// a full list saves and reloads whole
		List<String> before = list();
		app.saveMyStockData();
		app.getMyStocks().clear();
		app.readMyStockData();
		assertEquals(before, list());
	}

	@Test
	public void removingWhatIsNotThereChangesNothingAndAnEmptyListReloadsEmpty() {
		assertEquals(-1, app.removeMyStock(stock(3, "000001", "不在表中")));
		app.removeMyStockAt(5);
		assertEquals(-1, app.indexOfMyStock("600000", 1));
		assertEquals(2, app.getMyStockCount());

		app.removeMyStockAt(0);
		app.removeMyStockAt(0);
		app.saveMyStockData();
		app.readMyStockData();
		assertEquals(0, app.getMyStockCount());
	}

	@Test
	public void theUsersNoteIsSavedInPlaceOfTheName() {
		Quote noted = quote(1, "600036", "招商银行");
		noted.noteText = "招行";
		app.addMyStock(noted);
		app.saveMyStockData();
		app.getMyStocks().clear();
		app.readMyStockData();
		assertEquals(Arrays.asList("1:000001 上证指数", "2:399001 深证成指", "1:600036 招行"), list());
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
		q.nameText = code;
		q.codeText = name;
		return q;
	}
}
