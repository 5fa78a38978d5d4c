package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.AppDriver.button;
import static obnonia.qlmobile.ui.AppDriver.runMainLooper;
import static obnonia.qlmobile.ui.AppDriver.show;
import static obnonia.qlmobile.ui.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import obnonia.qlmobile.data.KLineData;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * A stock's page (StockInfo3Activity), opened by taps from the home page, my stocks, search and a board: its header
 * shows the latest price, change and change % the quote server sent; 分时 and its 2-5日, Ｋ线 and its periods and
 * indicators, the order book, HK broker queue, 逐笔, finance panel and Ｆ10 news show the server's data; an index shows
 * its IndexPanel. Drawn with native graphics, so titles measure as a user sees them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class StockPageTest {

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stockPagesShowTheServersFigures() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			// real-time HK quotes are a right the user buys: a guest's 00700 is the delayed page (five levels, no broker
			// queue); the stand-in grants the right to 10001, who logs in (自选's 登录)
			Activity delayed = search(d, d.current(), "00700");
			// A guest sees the five-level panel and no broker queue.
			assertTrue(delayed.findViewById(R.id.bottom_panel_level1).isShown() && !delayed.findViewById(R.id.queueView_hk).isShown());
			View level1 = delayed.findViewById(R.id.pricePanelLevel1).findViewById(R.id.detail_container); // 五档's 明细: the trades
			// its trades in shares, as 现手 and 成交量
			assertTrue(AppDriver.waitFor(() -> fromTrades(delayed, R.id.pricePanelLevel1, R.id.detail_container), 5000));
			show("00700 明细", level1);
			// The right is granted before logging in, so the login itself picks it up.
			d.quotes.grantRealtimeHk("10001");
			Activity mine0 = d.tapTab(1);
			mine0.findViewById(R.id.btn_login).performClick();
			runMainLooper(300);
			View login = ((android.widget.PopupWindow) AppDriver.field(mine0, "loginPopup")).getContentView();
			((TextView) login.findViewById(R.id.edit_user)).setText("10001");
			((TextView) login.findViewById(R.id.edit_password)).setText("123456");
			login.findViewById(R.id.btn_login).performClick();
			runMainLooper(1500);
			// home page: the marquee's first cell is 上证指数 (previous close 3050.12 in the stand-in's market)
			Activity home = d.tapTab(0);
			ViewGroup flipper = (ViewGroup) home.findViewById(R.id.flipper);
			tap(((ViewGroup) flipper.getChildAt(0)).getChildAt(0));
			Activity page = d.current();
			assertTrue(page instanceof StockInfo3Activity);
			AppDriver.waitFor(() -> !text(page, R.id.price_now).equals("----"), 5000);
			show("上证指数", page.findViewById(R.id.name_panel));
			show("IndexPanel", page.findViewById(R.id.index_panel));
			checkHeader(page, "3050.12");
			assertEquals(View.VISIBLE, page.findViewById(R.id.index_layout).getVisibility());
			assertEquals(View.GONE, page.findViewById(R.id.price_layout).getVisibility());
			assertEquals("3050.12", text(page, R.id.zuorishoupan));
			assertEquals(text(page, R.id.price_now), text(page, R.id.zuixinzhishu));
			// 上涨/平盘/下跌: each of the stand-in's four Shanghai stocks counted once
			assertEquals(4, Integer.parseInt(text(page, R.id.shangzhangjiashu)) + Integer.parseInt(text(page, R.id.pingpanjiashu))
					+ Integer.parseInt(text(page, R.id.xiadiejiashu)));

			// Ｋ线, then each period: bars end inside trading hours, one period apart
			ViewGroup seg = (ViewGroup) page.findViewById(R.id.segcontrol);
			tap(button(seg, "Ｋ线"));
			List<KLineData> bars = d.app.getIndexList();
			assertTrue("Ｋ线 shows no bars", barsIn(bars));
			obnonia.qlmobile.view.KLineView kv = (obnonia.qlmobile.view.KLineView) AppDriver.field(page, "klineView");
			ViewGroup periodButtons = (ViewGroup) AppDriver.field(kv, "segmentControl");
			for (int i = 0; i < periodButtons.getChildCount(); i++) {
				whole((TextView) periodButtons.getChildAt(i));
			}
			KLineData today = bars.get(bars.size() - 1), before = bars.get(bars.size() - 2);
			System.out.println("[Ｋ线 日线] " + bars.size() + " bars, last " + today.date + " " + today.open + " " + today.close + " " + today.volume);
			// today's bar is the day's quote: 今开, the latest inside its high and low
			assertEquals(new BigDecimal(text(page, R.id.jinrikaipan)).movePointRight(4).intValue(), today.open);
			assertTrue(today.low <= today.close && today.close <= today.high);
			String[] periods = { "5分钟", "15分钟", "30分钟", "60分钟", "周线", "月线" };
			int[] minutes = { 5, 15, 30, 60 };
			long[] fiveMinutes = new long[2]; // today's 5分钟 bars' volume and amount
			for (int i = 0; i < periods.length; i++) {
				// This is the app's live bar list, the same object read at the Ｋ线 tap. It is
				// cleared so barsIn waits for the new period's reply rather than counting the old
				// bars.
				bars.clear();
				tap(button(page.getWindow().getDecorView(), periods[i]));
				assertTrue(periods[i] + " shows no bars", barsIn(bars));
				KLineData a = bars.get(bars.size() - 2), b = bars.get(bars.size() - 1);
				System.out.println("[Ｋ线 " + periods[i] + "] " + bars.size() + " bars, last two " + a.date + " " + b.date);
				if (i < minutes.length) { // MMddHHmm
					int pairs = 0;
					for (int j = 0; j < bars.size(); j++) {
						int hm = bars.get(j).date % 10000;
						// Bar times are end times, so 9:30 and 13:00 themselves never appear but
						// 11:30 and 15:00 do.
						assertTrue(bars.get(j).date + " is outside trading hours", hm > 930 && hm <= 1130 || hm > 1300 && hm <= 1500);
						// two consecutive bars of one session (same day, same half-day) are one period apart
						int p = j > 0 ? bars.get(j - 1).date : 0;
						// A pair counts only when both bars share MMdd and lie on the same side of
						// 11:30. The gap over lunch or overnight is not one period.
						if (p / 10000 == bars.get(j).date / 10000 && p % 10000 > 1130 == hm > 1130) {
							// The minutes between two bars, each HHmm turned into minutes of the
							// day. For example, 1055 to 1100 is 660 - 655 = 5.
							assertEquals(p + " " + bars.get(j).date, minutes[i], hm % 100 + hm / 100 * 60 - p % 100 - p % 10000 / 100 * 60);
							pairs++;
						}
					}
					assertTrue(periods[i] + " has no two bars of one session", pairs > 0);
					if (i == 0) { // today's bars add up to the day's volume and amount (in fen, as 日线's), which grow as the page refreshes
						// The wait's result is not checked here. The condition fills fiveMinutes
						// as it polls, and the sums are checked against both 日线 readings at the
						// end.
						AppDriver.waitFor(() -> sumOfDay(bars, today.date % 10000, fiveMinutes)[0] >= today.volume && fiveMinutes[1] >= today.amount, 5000);
						// a tap on the chart: its box shows the bar's day and time
						int x = ((Integer) AppDriver.field(kv.chart, "labelWidth") + (Integer) AppDriver.field(kv.chart, "chartRight")) / 2;
						int y = ((Integer) AppDriver.field(kv.chart, "chartTop") + (Integer) AppDriver.field(kv.chart, "volumeTop")) / 2;
						long t = android.os.SystemClock.uptimeMillis();
						kv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
						kv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
						runMainLooper(100);
						int at = bars.get((Integer) AppDriver.field(kv, "selectedBar")).date;
						String box = AppDriver.texts((View) AppDriver.field(kv, "infoPopup"));
						// The bar date is MMddHHmm, so 06141005 is shown as "06-14 10:05".
						assertTrue(box, box.startsWith(String.format("%02d-%02d %02d:%02d", at / 1000000, at / 10000 % 100, at / 100 % 100, at % 100)));
						// its arrow panel: ＋ and － on screen with their titles, stepping the zoom (fewer bars shown, then as many)
						AppDriver.assertOnScreen((View) AppDriver.field(kv, "arrowPanel"));
						TextView plus = (TextView) AppDriver.field(kv, "upButton"), minus = (TextView) AppDriver.field(kv, "downButton");
						whole(plus);
						whole(minus);
						int shown = (Integer) AppDriver.field(kv.chart, "maxVisible");
						tap(plus);
						assertTrue(shown + " bars after ＋", (Integer) AppDriver.field(kv.chart, "maxVisible") < shown);
						tap(minus);
						assertEquals(shown, AppDriver.field(kv.chart, "maxVisible"));
					}
				} else {
					// The dates are yyyyMMdd numbers. Bars a week apart differ by at least 7
					// inside a month and by more across one, so 3 is a lower bound. A month later
					// adds 100 to MMdd less at most 30 days, which is at least 70.
					assertTrue(b.date - a.date >= (i == 4 ? 3 : 70)); // yyyyMMdd: a week or a month apart
				}
			}
			// 日线 again: the days before today are the ones shown before
			bars.clear();
			tap(button(page.getWindow().getDecorView(), "日线"));
			assertTrue(barsIn(bars));
			KLineData again = bars.get(bars.size() - 2);
			assertEquals(before.date + " " + before.close + " " + before.volume, again.date + " " + again.close + " " + again.volume);
			KLineData later = bars.get(bars.size() - 1);
			System.out.println("[Ｋ线 5分钟 today] " + fiveMinutes[0] + " " + fiveMinutes[1] + ", 日线 " + today.volume + " " + today.amount + " .. " + later.volume + " " + later.amount);
			// The 5分钟 sums were taken after the first 日线 bar and before the second. Since volume
			// and amount only grow, they must fall between the two.
			assertTrue(today.volume <= fiveMinutes[0] && fiveMinutes[0] <= later.volume && today.amount <= fiveMinutes[1] && fiveMinutes[1] <= later.amount);

			// 深证成指 found by the keypad: an index's page too
			Activity sz = search(d, page, "399001");
			assertEquals(View.VISIBLE, sz.findViewById(R.id.index_layout).getVisibility());

			// search: the keypad's keys, then the result row; 00700 (previous close 380.000) shows 5 levels of its book
			int hkFrom = hkLastMinute();
			Activity hk = search(d, sz, "00700");
			show("00700", hk.findViewById(R.id.name_panel));
			checkHeader(hk, "380.000");
			// its 分时 (over the packets the app joins) runs through the HK sessions (9:30-12:00, 13:00-16:00) to the last
			// trading minute (16:00 once shut); 2日 shows the day before in full, left of today's: a touch shows each one's day
			tap(button((ViewGroup) hk.findViewById(R.id.segcontrol), "Ｋ线"));
			tap(button((ViewGroup) hk.findViewById(R.id.segcontrol), "分时"));
			obnonia.qlmobile.data.Quote hq = d.app.getMarketStock();
			boolean hkFull = AppDriver.waitFor(() -> {
				int n = hq.getPointCount(), m = (int) (hq.getPoint(n - 1).lastTime / 100 * 60 + hq.getPoint(n - 1).lastTime % 100), now = hkLastMinute();
				// The HK line has one point a minute from 9:30, with the afternoon restarting
				// after 12:00's point. At lastTime 1000 (m = 600) that gives n = 31, and at 16:00
				// (m = 960) it gives n = 331. The last minute may lie between the minute read
				// before the search and now, since the clock moves during the wait.
				return n == (m <= 720 ? m - 569 : m - 629) && (m == hkFrom || m == now || hkFrom < m && m < now);
			}, 5000);
			System.out.println("[00700 分时] " + hq.getPointCount() + " points, the last at " + hq.getPoint(hq.getPointCount() - 1).lastTime);
			assertTrue(hkFull);
			tap(button(hk.getWindow().getDecorView(), "2日"));
			// 2日 adds one earlier day, and it has the full HK day of 331 points: 151 from 9:30 to
			// 12:00 and 180 after 13:00.
			assertTrue(AppDriver.waitFor(() -> hq.getTickCount() == 1 && hq.tickRecords[0].size() == 331, 5000));
			View hkTrend = (View) AppDriver.field(hk, "trendView"), hkLine = (View) AppDriver.field(hkTrend, "lineView");
			int hkY = ((Integer) AppDriver.field(hkLine, "topY") + (Integer) AppDriver.field(hkLine, "upperThirdY")) / 2;
			assertEquals(String.format("%02d日0930", hq.tickRecords[0].dayCode % 100), touchTime(hkTrend, (Integer) AppDriver.field(hkLine, "axisLeft") + 1, hkY));
			assertEquals(String.format("%02d日%04d", today.date % 100, hq.getPoint(hq.getPointCount() - 1).lastTime), touchTime(hkTrend, (Integer) AppDriver.field(hkLine, "axisRight") - 1, hkY));
			tap(button(hk.getWindow().getDecorView(), "当日"));
			// real-time HK granted (login flag 32): 10 levels and the broker queue, each side's best level's brokers
			// first, then -1S/+1S, -2S/+2S... before the next levels'
			tap(hk.findViewById(R.id.btn_1));
			show("00700 十档", hk.findViewById(R.id.pricePanelLevel2));
			// The price 380 lies in the band whose step is 0.2. The step is written with three
			// decimals to match the page's 380.000.
			checkBook(hk, R.id.pricePanelLevel2, 10, "0.200"); // the HK price-step table's step from 200 to 500
			View queue = hk.findViewById(R.id.queueView_hk);
			AppDriver.waitFor(() -> AppDriver.texts(queue).contains("S"), 5000);
			String brokers = show("00700 经纪队列", queue);
			// Each side lists its best level's broker numbers followed by the spread markers, -1S
			// and -2S for one side and +1S and +2S for the other.
			assertTrue(brokers, brokers.matches("([0-9]{4} \\| )+-1S \\| ([0-9]{4} \\| )+-2S \\| .*?([0-9]{4} \\| )+\\+1S \\| ([0-9]{4} \\| )+\\+2S \\| .*"));
			tap(hk.findViewById(R.id.btn_add));

			// my stocks: the added 00700 is the third row, after the two indexes
			MyStockActivity mine = (MyStockActivity) tab(d, MyStockActivity.class);
			android.widget.ListView rows = (android.widget.ListView) AppDriver.field(mine, "listView");
			show("my stocks", rows);
			// its 委比/量比 and 卖一/买一 cells show the server's figures, 卖一 above 买一
			List<?> cells = (List<?>) ((List<?>) AppDriver.field(mine, "rows")).get(2);
			AppDriver.waitFor(() -> !((obnonia.qlmobile.data2.TableCell) cells.get(5)).getText().contains("--"), 5000);
			String ratio = ((obnonia.qlmobile.data2.TableCell) cells.get(4)).getText(), best = ((obnonia.qlmobile.data2.TableCell) cells.get(5)).getText();
			System.out.println("[my stocks 00700] 委比/量比 " + ratio.replace("\n", " ") + ", 卖一/买一 " + best.replace("\n", " "));
			assertTrue(ratio, ratio.matches("[-+]?[0-9.]+\n[0-9.]+"));
			// 卖一, the first line, must be above 买一, the second.
			assertTrue(best, new BigDecimal(best.split("\n")[0]).compareTo(new BigDecimal(best.split("\n")[1])) > 0);
			rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
			Activity hk2 = opened(d, "00700");
			show("00700 from my stocks", hk2.findViewById(R.id.name_panel));
			checkHeader(hk2, "380.000");

			// 板块: a board's arrow opens its members; the first member's row opens its page, at the previous close
			// the row showed (最新 - 涨跌)
			Activity boards = d.tapTab(9);
			AppDriver.waitFor(() -> QuoteListsTest.rows(boards, 1).size() > 0, 5000);
			for (View row : QuoteListsTest.rows(boards, 1)) {
				// A row whose first child is an image is a board with an arrow. The first such row
				// is opened.
				if (((ViewGroup) row).getChildAt(0) instanceof android.widget.ImageView) {
					row.performClick();
					break;
				}
			}
			runMainLooper(500);
			Activity members = d.current();
			AppDriver.waitFor(() -> QuoteListsTest.column(members, "涨跌").size() > 0, 5000);
			View first = QuoteListsTest.rows(members, 1).get(0);
			String code = AppDriver.texts(first).split("\n")[0];
			BigDecimal prev = new BigDecimal(QuoteListsTest.column(members, "最新").get(0))
					.subtract(new BigDecimal(QuoteListsTest.column(members, "涨跌").get(0).replace("+", "").replace("----", "0")));
			System.out.println("[板块 member] " + code + " previous close " + prev);
			first.performClick();
			Activity member = opened(d, code);
			show(code + " from a board", member.findViewById(R.id.name_panel));
			checkHeader(member, prev.toPlainString());

			// 600000 (previous close 7.85), level 2 granted: 10 levels, 逐笔, finance panel, Ｆ10 news
			Activity pf = search(d, member, "600000");
			show("600000", pf.findViewById(R.id.name_panel));
			checkHeader(pf, "7.85");
			tap(pf.findViewById(R.id.btn_1));
			show("600000 十档", pf.findViewById(R.id.pricePanelLevel2));
			checkBook(pf, R.id.pricePanelLevel2, 10, "0.01");
			// the chart keeps a height below the book on a tablet, and the main tab bar's tabs stay on screen below the page
			assertTrue(pf.findViewById(R.id.line_layout).getHeight() > 0);
			View tab = d.tabs.tabGroup.getChildAt(0);
			int[] onScreen = new int[2];
			tab.getLocationOnScreen(onScreen);
			// The tab's bottom edge must lie within the screen's height.
			assertTrue(tab.getHeight() > 0 && onScreen[1] + tab.getHeight() <= tab.getResources().getDisplayMetrics().heightPixels);
			// 队列: 买一's queue is the book's 买一, its lots split into orders
			String[] bq = show("600000 队列", pf.findViewById(R.id.queueView)).split(" \\| ");
			View book = pf.findViewById(R.id.pricePanelLevel2);
			assertEquals("买一 " + bookCell(book, "buy", 0) + " " + bookCell(book, "buy", 1) + "手", bq[0] + " " + bq[1] + " " + bq[2]);
			// the orders shown (the queue shows its first ones) add up to its lots when all are shown
			int lots = 0, orders = Integer.parseInt(bq[3].replace("笔", "")), listed = 0;
			// The queue's cells are 买一, price, lots, and order count. The listed orders start at
			// cell 5 and stop either at the count or at the 卖一 label.
			for (; listed < orders && !bq[5 + listed].equals("卖一"); listed++) {
				lots += Integer.parseInt(bq[5 + listed]);
			}
			// When every order is listed they sum to the lots. When some are hidden the listed
			// ones sum to less.
			assertTrue(bq[2], listed == orders ? bq[2].equals(lots + "手") : lots < Integer.parseInt(bq[2].replace("手", "")));

			// 逐笔: the detail panel's tab opens the server's latest trades, the last at the latest price
			tap(pf.findViewById(R.id.btn_2));
			// the panel leaves the chart a height and the 队列/明细 bar on screen above the main tab bar
			View bar = pf.findViewById(R.id.bottom_root_btn_0);
			int[] barAt = new int[2];
			bar.getLocationOnScreen(barAt);
			int chart = pf.findViewById(R.id.line_layout).getHeight();
			// The 队列/明细 bar must end above the top of the main tab bar measured earlier.
			assertTrue("chart " + chart + " px, 队列 at " + barAt[1], chart > 0 && barAt[1] + bar.getHeight() <= onScreen[1]);
			tap(pf.findViewById(R.id.tab_1));
			ViewGroup trades = (ViewGroup) pf.findViewById(R.id.zbjy_layout);
			AppDriver.waitFor(() -> AppDriver.texts(trades).contains(":"), 5000);
			show("600000 逐笔", trades);
			String last = AppDriver.texts(trades.getChildAt(listed(trades).size() - 1)), seen = listed(trades).get(0)[0];
			// A row's first cell is either its time or, for a row in the same second as the one
			// above, a number. The price's dots are escaped for the pattern.
			assertTrue(last, last.matches("([0-2][0-9]:[0-5][0-9]:[0-5][0-9]|[0-9]+) \\| " + text(pf, R.id.price_now).replace(".", "\\.") + " \\| [0-9]+[↑↓] \\|.*"));
			// at a minute of the A-share sessions (9:30-11:30, 13:00-15:00) (a row of the second above shows its number)
			int traded = Integer.parseInt(seen.substring(0, 2)) * 60 + Integer.parseInt(seen.substring(3, 5));
			assertTrue(last, traded >= 9 * 60 + 30 && traded <= 11 * 60 + 30 || traded >= 13 * 60 && traded <= 15 * 60);

			// finance panel: 今开 is the previous close (the stand-in opens there), 最高 >= latest >= 最低
			tap(pf.findViewById(R.id.btn_3));
			show("600000 财务", pf.findViewById(R.id.financePanel));
			View finance = pf.findViewById(R.id.financePanel);
			assertEquals("7.85", ((TextView) finance.findViewById(R.id.simple_txt_0)).getText().toString());
			BigDecimal price = new BigDecimal(text(pf, R.id.price_now));
			assertTrue(price.compareTo(new BigDecimal(((TextView) finance.findViewById(R.id.simple_txt_2)).getText().toString())) <= 0);
			assertTrue(price.compareTo(new BigDecimal(((TextView) finance.findViewById(R.id.simple_txt_3)).getText().toString())) >= 0);
			assertEquals("293.5亿", ((TextView) finance.findViewById(R.id.simple_txt_18)).getText().toString()); // 流通股: 29,352,000,000
			assertEquals("8.64 7.07", figure(finance, R.id.simple_txt_12) + " " + figure(finance, R.id.simple_txt_13)); // 涨停, 跌停: ±10% of 7.85
			// 成交额 (yuan) over 成交量 (lots of 100) is the day's average price, inside 最低..最高; 现手 a part of 成交量
			BigDecimal lots4 = figure(finance, R.id.simple_txt_4), average = figure(finance, R.id.simple_txt_5)
					.divide(lots4.movePointRight(2), 2, RoundingMode.HALF_UP);
			assertTrue(average + "", average.compareTo(figure(finance, R.id.simple_txt_3)) >= 0 && average.compareTo(figure(finance, R.id.simple_txt_2)) <= 0);
			assertTrue(figure(finance, R.id.simple_txt_6).signum() > 0 && figure(finance, R.id.simple_txt_6).compareTo(lots4) < 0);

			// 分时: today's minute line, a point a minute of the A-share day (9:30-11:30, 13:00-15:00: 241 minutes) from
			// 9:30 to its latest time, spread over the chart: a touch near the left picks 9:30's point, a touch at the
			// minute of the last point's time (the point's x) picks the last point
			ViewGroup seg2 = (ViewGroup) pf.findViewById(R.id.segcontrol);
			tap(button(seg2, "Ｋ线"));
			tap(button(seg2, "分时"));
			obnonia.qlmobile.data.Quote q = d.app.getMarketStock();
			AppDriver.waitFor(() -> q.getPointCount() > 1, 5000);
			int n = q.getPointCount(), hm = oneAMinute(q);
			System.out.println("[分时] " + n + " points, the last at " + hm);
			View trend = (View) AppDriver.field(pf, "trendView"), line = (View) AppDriver.field(trend, "lineView");
			int left = (Integer) AppDriver.field(line, "axisLeft"), right = (Integer) AppDriver.field(line, "axisRight");
			int y = ((Integer) AppDriver.field(line, "topY") + (Integer) AppDriver.field(line, "upperThirdY")) / 2;
			String picked = touchTime(trend, left + 1, y);
			assertEquals(String.format("%02d日0930", today.date % 100), picked); // the trading day (日线's last bar's)
			// The last point's x on a 241-minute axis, rounded up so the touch lands on or just
			// past it. For example, n = 121 on a 482 px axis gives left + 240.
			picked = touchTime(trend, left + (int) Math.ceil((n - 1) * (right - left) / 241.0), y);
			assertEquals(String.format("%02d日%04d", today.date % 100, hm), picked);

			// 2-5日: the trading days before today join the line, each 241 points from the close before it to its own,
			// yesterday's ending at the previous close
			for (int k = 2; k <= 5; k++) {
				tap(button(pf.getWindow().getDecorView(), k + "日"));
				int days = k - 1;
				// With k日 there are k - 1 earlier days. tickRecords[0] is the nearest one, and
				// higher indexes go further back.
				AppDriver.waitFor(() -> q.getTickCount() == days && q.tickRecords[days - 1].size() == 241, 5000);
				StringBuilder shown = new StringBuilder();
				for (int i = days - 1; i >= 0; i--) {
					obnonia.qlmobile.data.RecordList day = q.tickRecords[i];
					shown.append(day.dayCode).append(": ").append(day.size()).append(" points ").append(day.get(0).price)
							.append("..").append(day.get(240).price).append("; ");
					assertEquals(241, day.size());
					java.time.LocalDate date = java.time.LocalDate.parse(String.valueOf(day.dayCode), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
					// Trading days fall on weekdays only.
					assertTrue(date.getDayOfWeek().getValue() <= 5);
					if (i > 0) {
						assertTrue(day.dayCode < q.tickRecords[i - 1].dayCode);
						// Each earlier day ends at the price the next day starts from.
						assertEquals(day.get(240).price, q.tickRecords[i - 1].get(0).price);
					}
				}
				System.out.println("[分时 " + k + "日] " + shown + "today " + q.getPointCount() + " points");
				assertEquals(78500, q.tickRecords[0].get(240).price); // 7.85
				oneAMinute(q);
			}

			// Ｋ线 indicators, switched in the chart's indicator popup
			tap(button(seg2, "Ｋ线"));
			obnonia.qlmobile.view.KLineView kline = (obnonia.qlmobile.view.KLineView) AppDriver.field(pf, "klineView");
			String[] techs = { "MACD", "KDJ", "RSI", "BIAS", "CCI" };
			for (int i = 0; i < techs.length; i++) {
				tap((View) AppDriver.field(kline, "techSwitchButton"));
				android.widget.GridView grid = (android.widget.GridView) AppDriver.field(AppDriver.field(kline, "techPopup"), "gridView");
				int at = 0;
				while (!techs[i].equals(AppDriver.texts(grid.getAdapter().getView(at, null, grid)).replace(" |", ""))) {
					at++;
				}
				grid.performItemClick(grid.getAdapter().getView(at, null, grid), at, at);
				runMainLooper(300);
				System.out.println("[Ｋ线 " + techs[i] + "] tech " + kline.getTechType());
				// The chart numbers these indicators from 3, in this list's order.
				assertEquals(3 + i, kline.getTechType());
			}

			// Ｋ线 设置: MA1 + 2, 保存: the chart's label reads MA7; the dialog opens at 7 again, 恢复默认 gives 5
			tap((View) AppDriver.field(kline, "settingButton"));
			android.app.AlertDialog settings = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("平均线1", ((TextView) settings.findViewById(R.id.text1)).getText().toString());
			obnonia.qlmobile.view.NumberPicker ma1 = (obnonia.qlmobile.view.NumberPicker) settings.findViewById(R.id.numpicker1);
			assertEquals(5, ma1.getCurrent());
			// Two taps raise MA1 from 5 to 7, which the dialog shows on reopening.
			tap(ma1.getChildAt(2));
			tap(ma1.getChildAt(2));
			tap(settings.findViewById(R.id.bset));
			StringBuilder labels = new StringBuilder();
			// This canvas only records the text drawn onto it, so the chart's labels can be read
			// back.
			kline.chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(kline.getWidth(), kline.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, android.graphics.Paint paint) {
					labels.append(text).append(' ');
				}
			});
			System.out.println("[Ｋ线 labels] " + labels);
			assertTrue(labels.toString(), labels.toString().contains(" MA7 ") && !labels.toString().contains("MA5 "));
			tap((View) AppDriver.field(kline, "settingButton"));
			settings = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			ma1 = (obnonia.qlmobile.view.NumberPicker) settings.findViewById(R.id.numpicker1);
			assertEquals(7, ma1.getCurrent());
			tap(settings.findViewById(R.id.breset));
			assertEquals(5, ma1.getCurrent());
			tap(settings.findViewById(R.id.bcancel));

			// Ｆ10: the stock's news; an item opens its text
			tap(button(seg2, "Ｆ10"));
			android.widget.ListView news = (android.widget.ListView) pf.findViewById(R.id.listview);
			AppDriver.waitFor(() -> news.getAdapter().getCount() > 0, 5000);
			String title = AppDriver.texts(news.getAdapter().getView(0, null, news));
			System.out.println("[Ｆ10] " + title);
			assertTrue(title.contains("浦发银行：董事会决议公告"));
			news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
			AppDriver.waitFor(() -> text(pf, R.id.tv_02).length() > 0, 5000);
			show("Ｆ10 item", pf.findViewById(R.id.tv_02));
			assertTrue(text(pf, R.id.tv_02).contains("本公司董事会审议通过了年度经营计划。"));
		} finally {
			// The driver is stopped even when an assertion fails.
			d.stop();
		}
	}

	/**
	 * 600036's and 600519's 财务 panels: the figures the stand-in works out from its trades (内盘 + 外盘 = 成交量, both traded;
	 * 笔数 of at least a lot each) and its book (委比 over the five levels shown), 市盈率 and 市净率 the latest price over
	 * 每股收益 and 每股净资产 as shown, and the company's figures, which differ between the two
	 */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void financePanelsShowEachStocksFigures() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			String[] company = new String[2], details = new String[2];
			for (int k = 0; k < 2; k++) {
				String code = k == 0 ? "600036" : "600519";
				Activity page = null;
				View f = null;
				// each opening of the page is a trade of the stock: opened until trades at the bid and at the ask are seen
				for (int i = 0; i < 20 && (f == null || shown(f, R.id.simple_txt_16)[0] == 0 || shown(f, R.id.simple_txt_17)[0] == 0); i++) {
					page = search(d, d.current(), code);
					f = page.findViewById(R.id.financePanel);
				}
				tap(page.findViewById(R.id.btn_3));
				View book = page.findViewById(R.id.pricePanelLevel2);
				show(code + " 财务", f);
				double[] in = shown(f, R.id.simple_txt_16), out = shown(f, R.id.simple_txt_17), volume = shown(f, R.id.simple_txt_4);
				// The second element from shown is used as the rounding error each figure may
				// carry, so the sum is allowed that much slack.
				assertTrue(in[0] > 0 && out[0] > 0 && Math.abs(in[0] + out[0] - volume[0]) <= in[1] + out[1] + volume[1]);
				assertTrue(shown(f, R.id.simple_txt_14)[0] > 0 && shown(f, R.id.simple_txt_14)[0] <= volume[0]);
				long bid = 0, ask = 0;
				for (int i = 0; i < 5; i++) { // the ten levels' first five, ask 1 at the bottom
					bid += Long.parseLong(bookCell(book, "buy", i * 2 + 1));
					// Even cells hold prices and odd cells hold lots. Bid i+1 is cell i*2+1, while
					// the asks run downward with ask 1 at the bottom, so ask i+1 is cell
					// (9-i)*2+1.
					ask += Long.parseLong(bookCell(book, "sell", (9 - i) * 2 + 1));
				}
				// 委比 is (bid - ask) / (bid + ask) in percent. For example, 300 bid lots against
				// 100 ask lots gives 50.
				assertEquals((bid - ask) * 100.0 / (bid + ask), shown(f, R.id.simple_txt_8)[0], 0.01);
				double price = Double.parseDouble(text(page, R.id.price_now));
				for (int[] ratio : new int[][] { { R.id.simple_txt_10, R.id.simple_txt_20 }, { R.id.simple_txt_11, R.id.simple_txt_21 } }) {
					double[] r = shown(f, ratio[0]), per = shown(f, ratio[1]);
					// all shown whole: 市盈率 (市净率) within rounding of the price over a 每股收益 (每股净资产) rounding to the one shown
					assertTrue(r[0] + " " + per[0], price / (per[0] + per[1]) - r[1] <= r[0] && r[0] <= price / (per[0] - per[1]) + r[1]);
				}
				// Everything after the 流通股 label is kept, so the two stocks' company figures can
				// be compared at the end.
				company[k] = AppDriver.texts(f).split("流通股")[1];
				// 换手 (%): 成交量 (手) × 100 / 流通股 × 100, to its 1/100 % (---- at none)
				assertEquals(volume[0] * 100 * 100 / figure(f, R.id.simple_txt_18).doubleValue(), shown(f, R.id.simple_txt_7)[0], 0.011);
				// 逐笔: its 明细 and 逐笔 lists are the stand-in's latest trades, 明细's at minutes of the A-share sessions; a
				// new opening of the page (a new trade) where a list and the header differ
				tap(page.findViewById(R.id.btn_2));
				View panel = page.findViewById(R.id.detailPanel2);
				if (!panel.findViewById(R.id.zbjy_scrollView).isShown()) {
					tap(panel.findViewById(R.id.tab_1));
				}
				// If the lists still differ from the header, the page is opened again, up to three
				// times.
				for (int i = 0; i < 3 && !AppDriver.waitFor(() -> fromTrades(d.current(), R.id.detailPanel2, R.id.detail_container)
						&& fromTrades(d.current(), R.id.detailPanel2, R.id.zbjy_layout), 3000); i++) {
					search(d, page, code);
				}
				details[k] = show(code + " 明细", panel.findViewById(R.id.detail_container));
				show(code + " 逐笔", panel.findViewById(R.id.zbjy_layout));
				assertTrue(fromTrades(page, R.id.detailPanel2, R.id.detail_container) && fromTrades(page, R.id.detailPanel2, R.id.zbjy_layout));
				// left open, the page follows the stand-in's pushes: a new 明细 row, the header's latest price and 现手
				Activity open = page;
				String answered = details[k];
				assertTrue(AppDriver.waitFor(() -> !AppDriver.texts(panel.findViewById(R.id.detail_container)).equals(answered)
						&& fromTrades(open, R.id.detailPanel2, R.id.detail_container), 15000));
				// its rows the stand-in's trades in their order, none left out, up to the latest (or one a push since)
				List<String> rows = new java.util.ArrayList<String>(), trades = standInTrades(d, code);
				for (String[] row : listed(panel.findViewById(R.id.detail_container))) {
					rows.add(row[0] + " " + row[1] + " " + row[2].replaceAll("[↑↓◆]", ""));
				}
				// The rows must appear as a contiguous run of the trades, and the last such run is
				// the one taken.
				int at = java.util.Collections.lastIndexOfSubList(trades, rows);
				// The rows may stop one trade short of the latest, because a trade can be pushed
				// between reading the page and reading the trades.
				assertTrue(rows + "\n" + trades, at >= 0 && at + rows.size() >= trades.size() - 1);
				for (String[] row : listed(panel.findViewById(R.id.detail_container))) {
					int m = Integer.parseInt(row[0].substring(0, 2)) * 60 + Integer.parseInt(row[0].substring(3, 5));
					assertTrue(row[0], m >= 9 * 60 + 30 && m <= 11 * 60 + 30 || m >= 13 * 60 && m <= 15 * 60);
				}
			}
			String[] a = company[0].split(" \\| "), b = company[1].split(" \\| ");
			// From index 3 on, every second cell is compared between the stocks, with the cell
			// before it printed as its label.
			for (int i = 3; i < a.length; i += 2) {
				assertTrue(a[i - 1] + " " + a[i] + " / " + b[i], !a[i].equals(b[i]));
			}
			assertTrue(!details[0].equals(details[1]));
		} finally {
			d.stop();
		}
	}

	// a 明细 or 逐笔 list's rows (time, price, volume with its arrow...), the newest at the header's latest price with
	// 现手's volume, their volumes adding up to no more than 成交量
	private static boolean fromTrades(Activity page, int panel, int list) {
		View finance = page.findViewById(R.id.financePanel);
		List<String[]> rows = listed(page.findViewById(panel).findViewById(list));
		double lots = 0, volume[] = shown(finance, R.id.simple_txt_4);
		for (String[] row : rows) {
			lots += Double.parseDouble(row[2].replaceAll("[↑↓◆]", ""));
		}
		String[] newest = rows.isEmpty() ? null : rows.get(rows.size() - 1);
		// The listed lots may exceed 成交量 only by its rounding.
		return newest != null && newest[1].equals(text(page, R.id.price_now)) && lots <= volume[0] + volume[1]
				&& newest[2].replaceAll("[↑↓◆]", "").equals(((TextView) finance.findViewById(R.id.simple_txt_6)).getText().toString());
	}

	// the stand-in's trades of the stock (not the index of its code): time, price and lots as 明细 shows them, oldest first
	@SuppressWarnings("unchecked")
	private static List<String> standInTrades(AppDriver d, String code) throws Exception {
		List<String> trades = new java.util.ArrayList<String>();
		Object market = AppDriver.field(d.quotes, "market");
		// The quote server appends ticks to this list, so it is read under its lock.
		synchronized (market) {
			for (Object st : (List<?>) AppDriver.field(market, "stocks")) {
				// Only the entry with this code and kind 0 is read, so an index with the same code
				// adds nothing.
				for (long[] t : code.equals(AppDriver.field(st, "code")) && (int) AppDriver.field(st, "kind") == 0 ? (List<long[]>) AppDriver.field(st, "ticks")
						: new java.util.ArrayList<long[]>()) {
					// Each tick holds seconds of the day, price in ten-thousandths, and lots. For
					// example, 34200 and 78500 become 09:30:00 and 7.85.
					trades.add(String.format("%02d:%02d:%02d %.2f %d", t[0] / 3600, t[0] / 60 % 60, t[0] % 60, t[1] / 10000.0, t[2]));
				}
			}
		}
		return trades;
	}

	// the filled rows of a 明细 or 逐笔 list, split into their cells
	private static List<String[]> listed(View list) {
		List<String[]> rows = new java.util.ArrayList<String[]>();
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			String[] row = AppDriver.texts(((ViewGroup) list).getChildAt(i)).split("\\s*\\|\\s*");
			// Only rows with at least three cells and a numeric price are kept, which skips
			// headers and empty rows.
			if (row.length > 2 && row[1].matches("[0-9.]+")) {
				rows.add(row);
			}
		}
		return rows;
	}

	private static Activity tab(AppDriver d, Class<?> screen) throws Exception {
		// The search starts at 1.
		for (int i = 1; i < d.tabs.tabGroup.getChildCount(); i++) { // past the home page (tab 0)
			if (screen.isInstance(d.tapTab(i))) {
				return d.current();
			}
		}
		throw new AssertionError("no main tab shows " + screen.getSimpleName());
	}

	// the stock page once it shows the stock's figures
	private static Activity opened(AppDriver d, String code) throws Exception {
		runMainLooper(500);
		Activity page = d.current();
		assertTrue(page instanceof StockInfo3Activity);
		// The wait's result is ignored, and the name is asserted after it.
		AppDriver.waitFor(() -> text(page, R.id.name).equals(code) && !text(page, R.id.price_now).equals("----"), 5000);
		assertEquals(code, text(page, R.id.name));
		return page;
	}

	// bid 1 is the latest price, each level one step from the next; ask 1 one step above the latest price
	private static void checkBook(Activity page, int panel, int levels, String step) {
		View p = page.findViewById(panel);
		BigDecimal price = new BigDecimal(text(page, R.id.price_now)), s = new BigDecimal(step);
		for (int k = 0; k < levels; k++) {
			// The expected price is built with the step's scale, such as "0.200" against 380.000,
			// so toPlainString matches the shown digits.
			assertEquals(price.subtract(s.multiply(new BigDecimal(k))).toPlainString(), bookCell(p, "buy", k * 2));
			// Ask levels are listed top down, so ask k+1 is cell (levels-1-k)*2. With ten levels,
			// ask 1 is cell 18.
			assertEquals(price.add(s.multiply(new BigDecimal(k + 1))).toPlainString(), bookCell(p, "sell", (levels - 1 - k) * 2));
			assertTrue(bookCell(p, "buy", k * 2 + 1).matches("[0-9.]+[万K]?"));
		}
	}

	private static String bookCell(View panel, String side, int i) {
		int id = panel.getResources().getIdentifier(side + "_simple_txt_" + i, "id", panel.getContext().getPackageName());
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	public static Activity search(AppDriver d, Activity from, String code) throws Exception {
		tap(from.findViewById(R.id.btn_search));
		View popup = d.app.searchPopup.getContentView();
		for (char c : code.toCharArray()) {
			tap(button(popup, String.valueOf(c)));
		}
		runMainLooper(1000); // the popup sends the typed text every half second
		android.widget.ListView list = (android.widget.ListView) popup.findViewById(R.id.listview);
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 0
				&& code.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("code")), 5000);
		show("search " + code, list);
		// a finger on the result's row: down and up at its centre
		View row = list.getChildAt(0);
		float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		return opened(d, code);
	}
	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	// latest price (on the price tick), change = price - previous close, change % = change / previous close to its
	// last digit
	private static void checkHeader(Activity page, String prevClose) {
		for (int id : new int[] { R.id.btn_back, R.id.btn_prev, R.id.btn_add, R.id.btn_next }) {
			whole((TextView) page.findViewById(id));
		}
		// the three figures apart
		View now = page.findViewById(R.id.price_now), diff = page.findViewById(R.id.up_down_price), rate = page.findViewById(R.id.up_down_rate);
		// There must be a gap of at least 4 px between the price and the change, and between the
		// change and the change %.
		assertTrue(now.getRight() + " " + diff.getLeft() + ".." + diff.getRight() + " " + rate.getLeft(), diff.getLeft() - now.getRight() >= 4 && rate.getLeft() - diff.getRight() >= 4);
		BigDecimal price = new BigDecimal(text(page, R.id.price_now)), prev = new BigDecimal(prevClose);
		// no change shows as ----
		BigDecimal change = new BigDecimal(text(page, R.id.up_down_price).replace("+", "").replace("----", "0"));
		assertEquals(change + " is not " + price + " - " + prev, 0, change.compareTo(price.subtract(prev)));
		BigDecimal pct = new BigDecimal(text(page, R.id.up_down_rate).replace("+", "").replace("%", ""));
		// The shown % may differ from the worked figure by up to 0.01.
		assertTrue(pct + "% is not (" + price + " - " + prev + ") / " + prev, pct.subtract(percent(price, prev)).abs().compareTo(new BigDecimal("0.01")) <= 0);
	}

	// a button's title on one line inside it
	private static void whole(TextView v) {
		android.text.Layout l = v.getLayout();
		// The title has to fit on one line, inside the view less its padding in both height and
		// width.
		assertTrue("'" + v.getText() + "' " + v.getWidth() + "x" + v.getHeight() + " shows " + l.getLineCount() + " lines " + l.getHeight() + " high",
				l.getLineCount() == 1 && l.getHeight() <= v.getHeight() - v.getTotalPaddingTop() - v.getTotalPaddingBottom()
				&& l.getLineWidth(0) <= v.getWidth() - v.getTotalPaddingLeft() - v.getTotalPaddingRight());
	}

	// the time the 分时 chart's detail shows for a touch at x, y; a tap on the detail closes it
	private static String touchTime(View trend, int x, int y) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		trend.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		runMainLooper(100);
		View detail = (View) AppDriver.field(trend, "trendInfoView");
		String time = AppDriver.texts(detail).split(" \\| ")[0];
		// Closing the detail makes the next touch open it afresh.
		detail.performClick();
		return time;
	}

	// the last minute of the HK sessions' line: now, or the close of the last session when the market is shut
	private static int hkLastMinute() {
		java.time.LocalDateTime t = java.time.LocalDateTime.now();
		int m = t.getHour() * 60 + t.getMinute();
		// On a weekend, at or before 9:30 (570), or after 16:00 (960), the line ends at the close,
		// 960. From 12:01 to 13:00 it ends at the morning close, 720. Otherwise it ends at the
		// current minute.
		return t.getDayOfWeek().getValue() > 5 || m <= 570 || m > 960 ? 960 : m > 720 && m <= 780 ? 720 : m;
	}

	// the volume and amount of the bars of one day (MMdd), into sum
	private static long[] sumOfDay(List<KLineData> bars, int day, long[] sum) {
		sum[0] = sum[1] = 0;
		for (int j = 0; j < bars.size(); j++) {
			if (bars.get(j).date / 10000 == day) {
				sum[0] += bars.get(j).volume;
				sum[1] += bars.get(j).amount;
			}
		}
		return sum;
	}

	// a figure shown with 万/亿
	private static BigDecimal figure(View panel, int id) {
		String t = ((TextView) panel.findViewById(id)).getText().toString();
		// Shifting by 8 places for 亿 or 4 for 万 turns, for example, 1.5万 into 15000.
		int shift = t.endsWith("亿") ? 8 : t.endsWith("万") ? 4 : 0;
		return new BigDecimal(t.replaceAll("[万亿]", "")).movePointRight(shift);
	}

	private static double[] shown(View panel, int id) {
		return QuoteListsTest.shown(((TextView) panel.findViewById(id)).getText().toString());
	}

	private static BigDecimal percent(BigDecimal price, BigDecimal prev) {
		// This works to two places. For example, a price of 8.00 against 7.85 gives 0.15 × 100 /
		// 7.85 = 1.91.
		return price.subtract(prev).multiply(new BigDecimal(100)).divide(prev, 2, RoundingMode.HALF_UP);
	}

	/** waits for a period's bars: some, and no more coming (the app fills the list as it reads the reply) */
	private static boolean barsIn(List<KLineData> bars) throws InterruptedException {
		// seen[0] holds the size at the last poll and seen[1] counts polls in a row with the same
		// size of more than one bar. The wait ends after three such polls.
		int[] seen = { -1, 0 };
		return AppDriver.waitFor(() -> {
			seen[1] = bars.size() > 1 && bars.size() == seen[0] ? seen[1] + 1 : 0;
			seen[0] = bars.size();
			return seen[1] >= 3;
		}, 10000);
	}

	/** today's line has a point a minute of the A-share day (9:30-11:30, 13:00-15:00) from 9:30 to its last point; its time (HHmm) */
	private static int oneAMinute(obnonia.qlmobile.data.Quote q) {
		int n = q.getPointCount(), hm = (int) (q.getPoint(n - 1).lastTime % 10000), m = hm / 100 * 60 + hm % 100;
		// The count rule of the A-share minute line. Up to 11:30 there is one point a minute from
		// 9:30, so at 10:00 n - 1 = 30. The afternoon's first point is 13:01 and follows 11:30's
		// point directly, so at 15:00 n - 1 = 121 + 900 - 781 = 240, which makes 241 points for
		// the day.
		assertEquals(m <= 11 * 60 + 30 ? m - (9 * 60 + 30) : 121 + m - (13 * 60 + 1), n - 1);
		return hm;
	}
}
