package obnonia.qlmobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.fund.NewStockHintActivity;
import obnonia.qlmobile.view.DraggableListView;
import obnonia.qlmobile.view.LargeGraphView;

/** The quote lists from the start, by taps: my stocks with the search keypad, rankings and boards, the index list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class QuoteListsTest {
	private AppDriver d;

	@After
	public void stop() {
		if (d != null) {
			d.stop();
		}
	}

	/** search and my stocks: keys typed into the search popup, stocks added, dragged, deleted, the row opens the stock page */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void searchAndMyStocks() throws Exception {
		d = AppDriver.start();
		Activity myStocks = d.tapTab(1);
		AppDriver.show("MyStockActivity", myStocks.getWindow().getDecorView());
		myStocks.findViewById(R.id.btn_setting).performClick();
		AppDriver.runMainLooper(300);
		Activity setting = d.current();
		assertEquals(MyStockSettingActivity.class, setting.getClass());
		setting.findViewById(R.id.btn_search).performClick();
		View keys = d.app.searchPopup.getContentView();
		// its ground is opaque: the screen under the keypad doesn't show through the typed text and the names
		assertEquals(0xFF, ((android.graphics.drawable.BitmapDrawable) d.app.searchPopup.getBackground()).getBitmap().getPixel(0, 0) >>> 24);

		assertEquals("[600000, 600036, 600519]", search(keys, R.id.btn_600).toString());
		assertEquals("[600036]", search(keys, R.id.btn_600, R.id.btn_0, R.id.btn_3, R.id.btn_6).toString());
		AppDriver.button(keys, "ABC").performClick();
		assertEquals(View.VISIBLE, keys.findViewById(R.id.tablelayout_char).getVisibility());
		assertEquals(View.GONE, keys.findViewById(R.id.tablelayout_number).getVisibility());
		assertTrue(AppDriver.button(keys, "123") != null && AppDriver.button(keys, "G") != null);
		assertEquals("[600519]", search(keys, R.id.btn_G, R.id.btn_Z, R.id.btn_M, R.id.btn_T).toString());
		assertEquals("[00700]", search(keys, R.id.btn_T, R.id.btn_X, R.id.btn_K, R.id.btn_G).toString());
		assertEquals("[]", search(keys, R.id.btn_1, R.id.btn_2, R.id.btn_3).toString());

		// add 五粮液 and 宁德时代 with the rows' + buttons
		assertEquals("[000858]", search(keys, R.id.btn_W, R.id.btn_L, R.id.btn_Y).toString());
		tapRowButton(keys, 0);
		assertEquals("已添加到自选股！", ShadowToast.getTextOfLatestToast());
		assertEquals("[300750]", search(keys, R.id.btn_300, R.id.btn_7, R.id.btn_5, R.id.btn_0).toString());
		tapRowButton(keys, 0);
		keys.findViewById(R.id.btn_close).performClick();
		AppDriver.runMainLooper(300);
		DraggableListView list = (DraggableListView) setting.findViewById(R.id.draggable_list);
		assertEquals("[000001, 399001, 000858, 300750]", codes(list).toString());

		// drag the last row to the top by its handle, delete the second row by its icon
		touch(list, 3, R.id.iconimg, 0);
		assertEquals("[300750, 000001, 399001, 000858]", codes(list).toString());
		touch(list, 1, R.id.delete, -1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(String.valueOf(shadowOf(dialog).getMessage()).contains("000001"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runMainLooper(300);
		assertEquals("[300750, 399001, 000858]", codes(list).toString());

		// 返回: the list is saved and shown on the my-stock tab; a row opens the stock page
		setting.findViewById(R.id.btn_back).performClick();
		AppDriver.runMainLooper(1500);
		Activity back = d.current();
		assertEquals(MyStockActivity.class, back.getClass());
		ListView rows = (ListView) back.findViewById(R.id.listview);
		String shown = listed("MyStockActivity", rows);
		assertTrue(shown, shown.matches("(?s)300750.*399001.*000858.*"));
		// the titles one line above the list, each row's cells one line, each cell under its title
		AppDriver.assertOnScreen(back.getWindow().getDecorView());
		// on the dark ground its light text and lines are drawn for
		assertEquals(0xFF000000, ((android.graphics.drawable.ColorDrawable) ((ViewGroup) back.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
		int[] ids = { R.id.simple_item_0, R.id.simple_item_1, R.id.simple_item_2, R.id.simple_item_3, R.id.simple_item_4,
				R.id.simple_item_5, R.id.simple_item_6, R.id.simple_item_7 };
		for (int id : ids) {
			View title = back.findViewById(id), cell = rows.getChildAt(0).findViewById(id);
			int[] t = new int[2], c = new int[2];
			title.getLocationOnScreen(t);
			cell.getLocationOnScreen(c);
			String where = ((TextView) title).getText() + " at " + t[0] + "-" + (t[0] + title.getWidth()) + "," + t[1] + ", its cell at "
					+ c[0] + "-" + (c[0] + cell.getWidth()) + "," + c[1];
			assertTrue(where, title.getWidth() > 0 && c[0] >= t[0] && c[0] + cell.getWidth() <= t[0] + title.getWidth()
					&& c[1] >= t[1] + title.getHeight() && c[1] + cell.getHeight() <= t[1] + title.getHeight() + rows.getChildAt(0).getHeight());
		}
		opensStockPage(() -> rows.performItemClick(rows.getChildAt(0), 0, 0), "300750");
	}

	/**
	 * left open, 自选's rows and the index ticker follow the stand-in's market as it pushes (no screen
	 * reopened), also after the keypad, whose + adds a stock to the two indexes: each row its own
	 * stock and the stand-in's latest price, the ticker's 上证指数 its row's; the ticker's name, price, change and rate apart
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void pushesMoveTheOpenScreens() throws Exception {
		d = AppDriver.start();
		Activity myStocks = d.tapTab(1);
		ListView rows = (ListView) myStocks.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 2 && number(cell(rows, 1, 1)) > 0, 5000));
		// two stocks added with the keypad's +, then 关闭 (the pushes come to the screen under it again)
		myStocks.findViewById(R.id.btn_search).performClick();
		View keys = d.app.searchPopup.getContentView();
		assertEquals("[600036]", search(keys, R.id.btn_600, R.id.btn_0, R.id.btn_3, R.id.btn_6).toString());
		tapRowButton(keys, 0);
		assertEquals("已添加到自选股！", ShadowToast.getTextOfLatestToast());
		assertEquals("[000858]", search(keys, R.id.btn_000, R.id.btn_8, R.id.btn_5, R.id.btn_8).toString());
		tapRowButton(keys, 0);
		keys.findViewById(R.id.btn_close).performClick();
		String four = "(?s)000001\n上证指数 \\| [0-9.]+ \\|.*399001\n深证成指 \\| [0-9.]+ \\|.*600036\n招商银行 \\| [0-9.]+ \\|.*000858\n五粮液 \\| [0-9.]+ \\|.*";
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 4 && AppDriver.texts(rows).matches(four), 5000));
		String answered = listed("MyStockActivity", rows);
		View ticker = null;
		for (View item : (View[]) AppDriver.field(d.app.marqueeView, "itemViews")) {
			ticker = ((TextView) item.findViewById(R.id.index_item_name)).getText().toString().equals("上证指数") ? item : ticker;
		}
		TextView shanghai = (TextView) ticker.findViewById(R.id.index_item_1);
		boolean follows = AppDriver.waitFor(() -> !listed("", rows).equals(answered) && number(cell(rows, 0, 1)) == standInPrice("000001", true)
				&& number(cell(rows, 1, 1)) == standInPrice("399001", true) && number(cell(rows, 2, 1)) == standInPrice("600036", false)
				&& number(cell(rows, 3, 1)) == standInPrice("000858", false) && number(shanghai.getText().toString()) == standInPrice("000001", true), 20000);
		assertTrue(answered + listed("MyStockActivity", rows) + shanghai.getText() + " " + standInPrice("000001", true), follows);
		View shown = ((android.widget.ViewFlipper) d.app.marqueeView.findViewById(R.id.index_flipper)).getCurrentView();
		int[] ids = { R.id.index_item_name, R.id.index_item_1, R.id.index_item_2, R.id.index_item_3 };
		for (int i = 1; i < ids.length; i++) {
			assertTrue(AppDriver.texts(shown), shown.findViewById(ids[i]).getLeft() - shown.findViewById(ids[i - 1]).getRight() >= 4);
		}
	}

	private static String cell(ListView rows, int row, int i) {
		return AppDriver.texts(rows.getAdapter().getView(row, null, rows)).split(" \\| ")[i];
	}

	/** the stand-in's latest price of an index (上证指数 000001, 深证成指 399001) or a stock */
	private double standInPrice(String code, boolean index) {
		try {
			for (Object st : (List<?>) AppDriver.field(AppDriver.field(d.quotes, "market"), "stocks")) {
				if (code.equals(AppDriver.field(st, "code")) && (int) AppDriver.field(st, "kind") != 0 == index) {
					return (int) AppDriver.field(st, "price") / 10000.0;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		throw new AssertionError("no " + code);
	}

	/** the tap starts the stock page for the code */
	private void opensStockPage(Runnable tap, String code) throws InterruptedException {
		tap.run();
		AppDriver.runMainLooper(500);
		assertEquals(StockInfo3Activity.class, d.current().getClass());
		assertEquals(code, d.app.getMarketStock().nameText);
		assertTrue(AppDriver.show("StockInfo3Activity", d.current().getWindow().getDecorView()).contains(code));
	}

	/** rankings and boards, the index list: tables from the server, sorted by a tapped column both ways */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void rankingsBoardsAndIndexes() throws Exception {
		d = AppDriver.start();
		Activity ranking = d.tapTab(2);
		assertEquals(BoardSort2Activity.class, ranking.getClass());
		assertTrue(AppDriver.waitFor(() -> column(ranking, "最新").size() > 0, 5000));
		sortsBothWays(ranking, "最新");

		// 排名 (menu 9): 沪深A股 ranked in each list by its own value: 今日涨幅 (list 1) highest first, 今日跌幅 (list 4)
		// lowest first, six rows of the eight A shares; 市场 → 深证A股: list 1 ranks the four Shenzhen stocks
		d.tapTab(8);
		PopupWindow rank = (PopupWindow) AppDriver.field(d.tabs, "rankPopup");
		View popup = rank.getContentView();
		List<String> aShares = Arrays.asList("浦发银行", "招商银行", "贵州茅台", "中国平安", "平安银行", "万科Ａ", "五粮液", "宁德时代");
		List<String> rising = ranked(popup, R.id.zhpm_list1, 6, -1), falling = ranked(popup, R.id.zhpm_list4, 6, 1);
		assertTrue(rising + " " + falling, aShares.containsAll(rising) && aShares.containsAll(falling));
		pickMarket(popup, 5);
		assertTrue(ranked(popup, R.id.zhpm_list1, 4, -1).containsAll(aShares.subList(4, 8)));
		assertTrue(ranked(popup, R.id.zhpm_list4, 4, 1).containsAll(aShares.subList(4, 8)));
		// a row opens the stock it shows: 今日涨幅's first, then (reopened from 行情, 沪深A股) 今日委比's last (list 3)
		opensRow(popup, R.id.zhpm_list1, 0);
		d.tapTab(2);
		d.tapTab(8);
		ranked(popup, R.id.zhpm_list3, 6, -1);
		opensRow(popup, R.id.zhpm_list3, 5);
		// 市场 → 中小板, which holds no stocks here: its answers empty the lists, and where a row was a tap opens nothing
		d.tapTab(2);
		d.tapTab(8);
		ranked(popup, R.id.zhpm_list1, 6, -1);
		pickMarket(popup, 9);
		ListView list1 = (ListView) popup.findViewById(R.id.zhpm_list1), list4 = (ListView) popup.findViewById(R.id.zhpm_list4);
		assertTrue(AppDriver.waitFor(() -> list1.getAdapter().getCount() == 0 && list4.getAdapter().getCount() == 0, 5000));
		list1.performItemClick(null, 0, 0);
		AppDriver.runMainLooper(300);
		assertTrue(rank.isShowing());
		// 市场 → 香港国企 (its lists ask board 505001): each of the nine lists holds its H shares; a row opens the stock
		pickMarket(popup, 19);
		for (int id : new int[] { R.id.zhpm_list1, R.id.zhpm_list2, R.id.zhpm_list3, R.id.zhpm_list4, R.id.zhpm_list5,
				R.id.zhpm_list6, R.id.zhpm_list7, R.id.zhpm_list8, R.id.zhpm_list9 }) {
			assertTrue(ranked(popup, id, 2, id == R.id.zhpm_list1 ? -1 : id == R.id.zhpm_list4 ? 1 : 0).containsAll(Arrays.asList("建设银行", "工商银行")));
		}
		opensRow(popup, R.id.zhpm_list1, 1);
		// reopened from 行情: back on 沪深A股, its lists hold A shares again
		d.tapTab(2);
		d.tapTab(8);
		assertTrue(aShares.containsAll(ranked(popup, R.id.zhpm_list1, 6, -1)));
		rank.dismiss();

		Activity boards = d.tapTab(9);
		assertEquals(BoardActivity.class, boards.getClass());
		assertTrue(AppDriver.waitFor(() -> column(boards, "涨跌").size() > 0, 5000));
		sortsBothWays(boards, "涨跌");
		AppDriver.show("BoardActivity", boards.getWindow().getDecorView());
		// each board's name, figures and arrow on one row with a height; the last board's arrow opens its members, ranked;
		// a member opens the stock page
		ViewGroup names = (ViewGroup) boards.findViewById(R.id.tableContentLeft), figures = (ViewGroup) boards.findViewById(R.id.tableContentRight),
				arrows = (ViewGroup) boards.findViewById(R.id.tableArrow);
		String board = null;
		for (int i = 0; i < names.getChildCount(); i++) {
			int[] n = new int[2], f = new int[2], a = new int[2];
			names.getChildAt(i).getLocationOnScreen(n);
			figures.getChildAt(i).getLocationOnScreen(f);
			arrows.getChildAt(i).getLocationOnScreen(a);
			board = ((TextView) ((TableRow) names.getChildAt(i)).getChildAt(0)).getText().toString().split("\n")[1];
			assertTrue(board + " at y " + n[1] + ", its figures at " + f[1] + ", its arrow at " + a[1] + " " + arrows.getChildAt(i).getHeight()
					+ " px high", n[1] == f[1] && f[1] == a[1] && names.getChildAt(i).getHeight() > 0 && arrows.getChildAt(i).getHeight() > 0);
		}
		AppDriver.assertOnScreen(boards.getWindow().getDecorView());
		AppDriver.tap(arrows.getChildAt(arrows.getChildCount() - 1));
		AppDriver.runMainLooper(200);
		Activity members = d.current();
		assertEquals(BoardSort2Activity.class, members.getClass());
		String last = board;
		assertTrue(AppDriver.waitFor(() -> column(members, "最新").size() > 0
				&& last.equals(((TextView) members.findViewById(R.id.tv_title)).getText().toString()), 5000));
		AppDriver.show("BoardSort2Activity", members.getWindow().getDecorView());
		// each board (下一只 steps through them) lists its members: stocks, as many as its rising, flat and falling ones
		LargeGraphView graph = (LargeGraphView) members.findViewById(R.id.graph_view);
		for (int i = 0; i < 7; i++) {
			TextView title = (TextView) members.findViewById(R.id.tv_title);
			String shown = title.getText().toString();
			if (i > 0) {
				members.findViewById(R.id.btn_down).performClick();
				assertTrue(AppDriver.waitFor(() -> !title.getText().toString().equals(shown) && column(members, "最新").size() > 0, 5000));
			}
			List<String> codes = new ArrayList<String>();
			for (View row : rows(members, 1)) {
				codes.add(((TextView) ((TableRow) row).getChildAt(0)).getText().toString().split("\n")[0]);
			}
			System.out.println("[" + title.getText() + "] " + codes);
			assertEquals(codes.toString(), Integer.parseInt(graph.getUp()) + Integer.parseInt(graph.getDown()) + Integer.parseInt(graph.getSame()), codes.size());
			assertTrue(codes.toString(), codes.stream().allMatch(c -> c.matches("\\d{6}")));
		}
		View member = rows(members, 1).get(0);
		String code = ((TextView) ((TableRow) member).getChildAt(0)).getText().toString().split("\n")[0];
		opensStockPage(() -> member.performClick(), code);

		Activity indexes = d.tapTab(3);
		assertEquals(IndexListActivity.class, indexes.getClass());
		AppDriver.runMainLooper(1500);
		String list = listed("IndexListActivity", (ListView) indexes.findViewById(R.id.listview));
		for (String index : new String[] { "000001", "000002", "000003", "000016", "000010", "399001", "399002", "399003",
				"399300", "399005", "399006", "999999", "999998" }) {
			assertTrue(index, list.contains(index));
		}
		// each index has its latest price (a zero change shows as ----)
		assertTrue(list, !list.matches("(?s).*[0-9]{6} \\| ----.*"));
		// the last column's title over each row's high and low
		assertEquals("最高/最低", ((TextView) indexes.findViewById(R.id.simple_item_5)).getText().toString());
		ListView indexRows = (ListView) indexes.findViewById(R.id.listview);
		// on a tablet the list lays out all its rows
		assertEquals(indexRows.getAdapter().getCount(), indexRows.getChildCount());
		String[] highLow = ((TextView) indexRows.getAdapter().getView(0, null, indexRows).findViewById(R.id.simple_item_5)).getText().toString().split("\n");
		assertTrue(Arrays.toString(highLow), number(highLow[0]) >= number(highLow[1]));
	}

	/**
	 * 排行 (menu 3) and a board's members on the landscape tablet: the panel beside the list, every view with its height,
	 * several rows whole; 下一只 steps to the next board; 排行 opened after a board lists the whole market again
	 */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void boardMembersOnTheLandscapeTablet() throws Exception {
		d = AppDriver.start();
		Activity ranking = d.tapTab(2);
		assertTrue(AppDriver.waitFor(() -> column(ranking, "最新").size() > 0, 5000));
		wholeOnScreen(ranking);
		List<String> market = codes(ranking);
		Activity boards = d.tapTab(9);
		assertTrue(AppDriver.waitFor(() -> column(boards, "涨跌").size() > 1, 5000));
		TableRow second = (TableRow) ((ViewGroup) boards.findViewById(R.id.tableContentLeft)).getChildAt(1);
		String next = ((TextView) second.getChildAt(0)).getText().toString().split("\n")[1];
		AppDriver.tap(((ViewGroup) boards.findViewById(R.id.tableArrow)).getChildAt(0));
		Activity members = d.current();
		assertTrue(AppDriver.waitFor(() -> column(members, "最新").size() > 0, 5000));
		wholeOnScreen(members);
		AppDriver.tap(members.findViewById(R.id.btn_down));
		TextView title = (TextView) members.findViewById(R.id.tv_title);
		assertTrue(title.getText().toString(), AppDriver.waitFor(() -> next.equals(title.getText().toString()) && column(members, "最新").size() > 0, 5000));
		Activity again = d.tapTab(2);
		assertTrue(market.toString(), AppDriver.waitFor(() -> codes(again).equals(market), 5000));
	}

	/** 排行's 均价: each A share's 金额 over its 总量 (lots of 100) as the row shows them; the column sorts both ways */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void rankingsAveragePrice() throws Exception {
		d = AppDriver.start();
		Activity ranking = d.tapTab(2);
		assertTrue(AppDriver.waitFor(() -> column(ranking, "均价").size() > 0, 5000));
		sortsBothWays(ranking, "均价");
		List<String> codes = new ArrayList<String>(), average = column(ranking, "均价"), amount = column(ranking, "金额"), volume = column(ranking, "总量");
		for (View row : rows(ranking, 1)) {
			codes.add(((TextView) ((TableRow) row).getChildAt(0)).getText().toString().split("\n")[0]);
		}
		for (int i = 0; i < codes.size(); i++) {
			if (codes.get(i).length() == 6) { // an HK stock's (5 digits) come in K/M/B
				double[] a = shown(amount.get(i)), v = shown(volume.get(i));
				double shownAverage = shown(average.get(i))[0];
				assertTrue(codes.get(i) + " " + average.get(i) + " " + amount.get(i) + " " + volume.get(i), shownAverage >= (a[0] - a[1]) / (v[0] + v[1]) / 100 - 0.006
						&& shownAverage <= (a[0] + a[1]) / (v[0] - v[1]) / 100 + 0.006);
			}
		}
	}

	/** a figure shown with 万/亿 or K/M/B (an HK stock's; or %; ---- is none), and the most its rounding moved it (half its last digit) */
	static double[] shown(String text) {
		String t = text.replace("%", "").replace("----", "0");
		int shift = t.endsWith("亿") ? 8 : t.endsWith("万") ? 4 : 3 * ("KMB".indexOf(t.substring(t.length() - 1)) + 1);
		java.math.BigDecimal v = new java.math.BigDecimal(t.replaceAll("[万亿KMB]", ""));
		return new double[] { v.movePointRight(shift).doubleValue(), Math.pow(10, shift - v.scale()) / 2 };
	}

	/** the codes listed, sorted */
	private static List<String> codes(Activity screen) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(screen, 1)) {
			out.add(((TextView) ((TableRow) row).getChildAt(0)).getText().toString().split("\n")[0]);
		}
		out.sort(null);
		return out;
	}

	/**
	 * every button on screen with a height (AppDriver.assertOnScreen), and the board's graph and trend too; the list shows
	 * its rows whole in its window, all of them or eight at least
	 */
	private static void wholeOnScreen(Activity screen) {
		AppDriver.show(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
		AppDriver.assertOnScreen(screen.getWindow().getDecorView());
		View list = screen.findViewById(R.id.lazyScrollView);
		int[] l = new int[2], r = new int[2];
		list.getLocationOnScreen(l);
		List<View> rows = rows(screen, 1);
		int whole = 0;
		for (View row : rows) {
			row.getLocationOnScreen(r);
			whole += r[1] >= l[1] && r[1] + row.getHeight() <= l[1] + list.getHeight() && row.getHeight() > 0 ? 1 : 0;
		}
		assertTrue(whole + " of " + rows.size() + " rows whole in " + list.getHeight() + " px", whole >= Math.min(rows.size(), 8));
		for (int id : new int[] { R.id.graph_view, R.id.trendMiniView }) {
			View v = screen.findViewById(id);
			assertTrue(v.getResources().getResourceEntryName(id) + " " + v.getHeight() + " px high", v.getHeight() > 0);
		}
	}

	/**
	 * 板块 → 设置 first on a fresh start lists 排行's columns (UserAccountTest drags them); a board's members and 排行
	 * keep their own rows when the members' answer lands after the taps on 返回 and 排行
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void columnsSetFirstAndOwnRows() throws Exception {
		obnonia.qlmobile.view.HVListView.columns = null; // as a newly started app has it (the tests share the JVM)
		d = AppDriver.start();
		Activity boards = d.tapTab(9);
		boards.findViewById(R.id.btn_setting).performClick();
		AppDriver.runMainLooper(300);
		Activity setting = d.current();
		assertEquals(StockSortSettingActivity2.class, setting.getClass());
		DraggableListView list = (DraggableListView) setting.findViewById(R.id.listview);
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			order.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.simple_item_1)).getText().toString().replaceAll("[↑↓]", ""));
		}
		System.out.println("[设置] " + order);
		setting.findViewById(R.id.btn_cancel).performClick();
		AppDriver.runMainLooper(300);

		// 银行's members: the stand-in's
		Activity members = openBoard("BK0475");
		assertTrue(AppDriver.waitFor(() -> codes(members).equals(standIn("BK0475")), 5000));
		// sorted by 最新: its answer, then 排行's, come in while the taps on 返回 and 排行 are handled
		header(members, "最新").performClick();
		Thread.sleep(1000);
		members.findViewById(R.id.btn_back).performClick();
		d.tabs.tabGroup.getChildAt(2).performClick();
		Thread.sleep(1000);
		Activity ranking = d.current();
		List<String> market = standIn(null);
		assertTrue(market.toString(), AppDriver.waitFor(() -> codes(ranking).equals(market), 5000));
		assertEquals(order, titles(ranking));
		d.tapTab(9);
		assertEquals(members, openBoard("BK0475"));
		assertTrue(codes(members).toString(), AppDriver.waitFor(() -> codes(members).equals(standIn("BK0475")), 5000));
	}

	/** taps the arrow of the board's row on 板块 (shown); the screen it opens */
	private Activity openBoard(String board) throws InterruptedException {
		Activity boards = d.current();
		assertTrue(AppDriver.waitFor(() -> column(boards, "涨跌").size() > 0, 5000));
		ViewGroup names = (ViewGroup) boards.findViewById(R.id.tableContentLeft);
		for (int i = 0; i < names.getChildCount(); i++) {
			if (((TextView) ((TableRow) names.getChildAt(i)).getChildAt(0)).getText().toString().startsWith(board + "\n")) {
				AppDriver.tap(((ViewGroup) boards.findViewById(R.id.tableArrow)).getChildAt(i));
			}
		}
		return d.current();
	}

	/** the stand-in's codes, sorted: a board's members, or the whole market's stocks (board null) */
	private List<String> standIn(String board) {
		List<String> out = new ArrayList<String>();
		try {
			for (Object st : (List<?>) AppDriver.field(AppDriver.field(d.quotes, "market"), "stocks")) {
				if (board == null ? (int) AppDriver.field(st, "kind") == 0 && (int) AppDriver.field(st, "market") <= 3 : board.equals(AppDriver.field(st, "code"))) {
					for (Object m : board == null ? Arrays.asList(st) : (List<?>) AppDriver.field(st, "members")) {
						out.add((String) AppDriver.field(m, "code"));
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		out.sort(null);
		return out;
	}

	/** the column titles of a table screen, in the order shown */
	private static List<String> titles(Activity screen) {
		List<String> out = new ArrayList<String>();
		for (View v : all(screen.getWindow().getDecorView())) {
			if (v instanceof TextView && v.getTag() instanceof TableCell) {
				out.add(((TextView) v).getText().toString().replaceAll("[↑↓]", ""));
			}
		}
		return out;
	}

	/** 新股 (menu 5): the market's new issues with their prices */
	@Test
	public void newIssues() throws Exception {
		d = AppDriver.start();
		Activity issues = d.tapTab(5);
		assertEquals(NewStockHintActivity.class, issues.getClass());
		ListView rows = (ListView) issues.findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 2, 5000));
		String shown = listed("NewStockHintActivity", rows);
		assertTrue(shown, shown.matches("(?s)780918 \\| 申新科技 \\| 780918 \\| 10000 \\|.*15\\.20.*\n001288 \\| 深新材料 .*9\\.86.*"));
		// 申购 after the trade login: the trade tab's 买入 form holds the Shenzhen issue, its name and 可买 (10001's quota)
		assertEquals(null, d.tradeLogin("10001", "123456"));
		ListView again = (ListView) d.tapTab(5).findViewById(R.id.listview);
		assertTrue(AppDriver.waitFor(() -> again.getAdapter().getCount() == 2, 5000));
		again.getAdapter().getView(1, null, again).findViewById(R.id.simple_item_11).performClick();
		AppDriver.runMainLooper(500);
		View form = d.current().getWindow().getDecorView();
		assertEquals("001288", ((TextView) form.findViewById(R.id.edit_code)).getText().toString());
		TextView max = (TextView) form.findViewById(R.id.txt_amount_max);
		assertTrue(AppDriver.waitFor(() -> "1000".equals(max.getText().toString()), 5000));
		assertEquals("深新材料", ((TextView) form.findViewById(R.id.txt_name)).getText().toString());
		((TextView) form.findViewById(R.id.edit_trade_amount)).setText("1000");
		AppDriver.show("买入 001288", form);
		form.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(500);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> String.valueOf(AppDriver.errorDialog()).matches("委托编号：\\d+"), 5000));
	}

	/** 市场 in the ranking popup: the market at this index of its list */
	private static void pickMarket(View popup, int index) throws InterruptedException {
		popup.findViewById(R.id.btn_zhpm_market).performClick();
		ListView markets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.adapterview);
		long tapped = System.currentTimeMillis();
		markets.performItemClick(markets.getAdapter().getView(index, null, markets), index, index);
		// the pick holds the UI thread no longer than its own work (香港国企's nine requests go out 300 ms apart)
		assertTrue(System.currentTimeMillis() - tapped + " ms", System.currentTimeMillis() - tapped < 2000);
		AppDriver.runMainLooper(300);
	}

	/** a ranking row opens the page of the stock it shows */
	private void opensRow(View popup, int id, int position) throws InterruptedException {
		ListView list = (ListView) popup.findViewById(id);
		String name = ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.zhpm_item_0)).getText().toString();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.runMainLooper(500);
		assertEquals(StockInfo3Activity.class, d.current().getClass());
		assertEquals(name, d.app.getMarketStock().codeText);
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(d.current().findViewById(R.id.name_panel)).contains(name), 5000));
		AppDriver.show("排名 → " + name, d.current().findViewById(R.id.name_panel));
	}

	/** the names a ranking list shows, once filled with so many rows, checking its values come in order (-1 highest
	 * first, 1 lowest first); at 13:13 under a faked clock on a busy machine the first took over 12 s */
	private static List<String> ranked(View popup, int id, int rows, int way) throws InterruptedException {
		ListView list = (ListView) popup.findViewById(id);
		assertTrue(AppDriver.waitFor(() -> list.getAdapter().getCount() == rows
				&& !AppDriver.texts(list.getAdapter().getView(0, null, list)).startsWith("----"), 30000));
		List<String> names = new ArrayList<String>();
		List<Double> values = new ArrayList<Double>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.zhpm_item_0)).getText().toString());
			values.add(number(((TextView) row.findViewById(R.id.zhpm_item_2)).getText().toString()));
			assertTrue(values.toString(), i == 0 || way * Double.compare(values.get(i), values.get(i - 1)) >= 0);
		}
		System.out.println("[RankingPopup] " + names + " " + values);
		return names;
	}

	/** what the list's rows show, row after row */
	private static String listed(String screen, ListView list) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.append(AppDriver.show(screen + " row " + i, list.getAdapter().getView(i, null, list))).append('\n');
		}
		return shown.toString();
	}

	/** types the keys into the search popup (after clearing it) and returns the codes found */
	private static List<String> search(View keys, int... ids) throws InterruptedException {
		while (((android.widget.TextView) keys.findViewById(R.id.tv_search)).length() > 0) {
			keys.findViewById(R.id.btn_del_1).performClick();
		}
		for (int id : ids) {
			keys.findViewById(id).performClick();
		}
		AppDriver.runMainLooper(1500);
		List<String> found = new ArrayList<String>();
		ListView lv = (ListView) keys.findViewById(R.id.listview);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			found.add(((android.widget.TextView) row.findViewById(R.id.item_code)).getText().toString());
		}
		System.out.println("[search " + ((android.widget.TextView) keys.findViewById(R.id.tv_search)).getText() + "] " + found);
		return found;
	}

	private static void tapRowButton(View keys, int row) throws InterruptedException {
		ListView lv = (ListView) keys.findViewById(R.id.listview);
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.btn_operator).performClick();
		AppDriver.runMainLooper(300);
	}

	private static List<String> codes(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			out.add(((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return out;
	}

	/** a finger down on the view `part` of row `from`, moved to row `to` (none for -1), and up */
	private static void touch(ListView list, int from, int part, int to) throws InterruptedException {
		View row = list.getChildAt(from - list.getFirstVisiblePosition());
		View target = row.findViewById(part);
		float x = (target.getLeft() + target.getRight()) / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (to >= 0) {
			View end = list.getChildAt(to - list.getFirstVisiblePosition());
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, end.getTop() + 2, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, end.getTop() + 2, 0));
		} else {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		}
		AppDriver.runMainLooper(300);
	}
	/** taps the column title twice: the rows come highest first, then lowest first */
	private static void sortsBothWays(Activity screen, String title) throws InterruptedException {
		for (int way : new int[] { -1, 1 }) {
			header(screen, title).performClick();
			AppDriver.runMainLooper(1500);
			List<String> values = column(screen, title);
			System.out.println("[" + screen.getClass().getSimpleName() + " by " + title + "] " + values);
			assertTrue(values.toString(), values.size() > 1);
			for (int i = 1; i < values.size(); i++) {
				assertTrue(values.toString(), way * Double.compare(number(values.get(i)), number(values.get(i - 1))) >= 0);
			}
		}
	}

	private static double number(String text) {
		// no change shows as ----
		return Double.parseDouble(text.replace("----", "0").replaceAll("[^0-9.\\-]", ""));
	}

	/** the title cell of a table screen (HVListView, BoardActivity) */
	private static TextView header(Activity screen, String title) {
		for (View v : all(screen.getWindow().getDecorView())) {
			if (v instanceof TextView && v.getTag() instanceof TableCell && ((TextView) v).getText().toString().replaceAll("[↑↓]", "").equals(title)) {
				return (TextView) v;
			}
		}
		throw new AssertionError("no column " + title);
	}

	/** the texts of one column in the table's rows */
	static List<String> column(Activity screen, String title) {
		TextView h = header(screen, title);
		ViewGroup headerRow = (ViewGroup) h.getParent();
		List<String> out = new ArrayList<String>();
		for (View row : rows(screen, headerRow.getChildCount())) {
			out.add(((TextView) ((ViewGroup) row).getChildAt(headerRow.indexOfChild(h))).getText().toString());
		}
		return out;
	}

	/** the rows of the table with so many cells, in the order shown */
	static List<View> rows(Activity screen, int cells) {
		List<View> out = new ArrayList<View>();
		for (View v : all(screen.getWindow().getDecorView())) {
			if (v instanceof TableRow && v.getTag() instanceof Quote && ((TableRow) v).getChildCount() == cells) {
				out.add(v);
			}
		}
		return out;
	}

	private static List<View> all(View v) {
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
