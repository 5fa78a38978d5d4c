package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.AppDriver;

/**
 * The HK mode's other markets (build with -Dtrade.market=hk; left out of the default run by the pom): Connect, US and
 * Australian orders, from the start, by taps, logged in as 10001 against the trade server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HkMarketsTest {
	private AppDriver d;
	/**
	 * This is the wall-clock time of login. The heartbeat wait in usOrderModifyCancel is measured
	 * from it.
	 */
	private long loggedIn;

	@Before
	public void start() throws Exception {
		d = AppDriver.start();
		TradeTaps.hkLogin(d, "10001", "123456");
		// It is taken after the login returns, so the heartbeat's 30 s may already have started a
		// little earlier.
		loggedIn = System.currentTimeMillis();
	}

	@After
	public void stop() {
		if (d != null) {
			d.stop();
		}
	}

	@Test
	public void connectOrderAndCancel() throws Exception {
		// a Shanghai stock through 沪港通, a Shenzhen one through 深港通, each bid under the market (it waits)
		for (String[] c : new String[][] { { "沪港通", "600000" }, { "深港通", "000001" } }) {
			View form = open(c[0], "买入");
			((EditText) form.findViewById(R.id.edit_code)).setText(c[1]);
			// the RMB the account can spend (146/2, 146/26)
			TextView funds = (TextView) form.findViewById(R.id.txt_quantity_num);
			// contentEquals compares the CharSequence itself, with no toString of the TextView
			// text.
			assertTrue("no funds", AppDriver.waitFor(() -> "100000.00".contentEquals(funds.getText()), 5000));
			// the form asks the quote server too (145/36); its answer resets the price
			assertTrue(AppDriver.waitFor(() -> d.app.tradeStocks.stream().anyMatch(q -> c[1].equals(q.nameText)), 5000));
			// This gives the quote's answer time to reset the price before the price is read.
			AppDriver.runMainLooper(500);
			// 最新: the stand-in market's latest price, as the trade server's quote (146/20) gives it
			long[] quote = quoteserver.Prices.quote(c[1].startsWith("6") ? 1 : 2, c[1]);
			// The price is counted in ten-thousandths. For example, 52300 is shown as "5.230".
			assertEquals(String.format("%.3f", quote[4] / 10000.0), ((TextView) form.findViewById(R.id.txt_price_num)).getText().toString());
			// the book's captions, prices and volumes apart, and the form's 买一 and 卖一, as the 港股 book
			HkTradingTest.apart(form.findViewById(R.id.layout_sell_1));
			HkTradingTest.apart(form.findViewById(R.id.layout_buy_1));
			HkTradingTest.apart((View) form.findViewById(R.id.txt_trade_1).getParent());
			// the board lot (the quote's field 29) and the whole lots the funds buy
			assertEquals("100", ((TextView) form.findViewById(R.id.txt_amount_change_num)).getText().toString());
			TextView canBuy = (TextView) form.findViewById(R.id.txt_usable_num);
			System.out.println("[可买] " + canBuy.getText());
			// An empty 可买 counts as 0 and fails the next check.
			int shares = canBuy.length() > 0 ? Integer.parseInt(canBuy.getText().toString()) : 0;
			// 可买 must be whole lots of 100, e.g. 1900 and not 1950.
			assertTrue("no 可买", shares > 0 && shares % 100 == 0);
			String bid = "5.00";
			TradeTaps.maxAt(canBuy, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText(bid));
			((EditText) form.findViewById(R.id.edit_trade_amount)).setText("200");
			AppDriver.show(c[0] + " order", form);
			// The number is stripped of its label, so the cancel confirmation can be searched for
			// it.
			String no = order(form, "委托成功").replace("委托编号：", "").trim();

			View list = open(c[0], "撤单");
			// Connect offers no 改单 (its list opens no order form)
			assertTrue(!AppDriver.texts(d.app.tradeTabHostTrade.findViewById(R.id.sub_title_2)).contains("改单"));
			// The row must show the code, the bid and 已报 all at once.
			tapRow(list, c[1], bid, "已报");
			AlertDialog confirm = TradeTaps.lastAlert();
			assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains(no));
			TradeTaps.ok(confirm);
			assertEquals("撤单请求已发送！", TradeTaps.nextAlert(confirm, 5000));
			TradeTaps.ok(TradeTaps.lastAlert());
			// After the cancel, the same row must read 已撤.
			row(open(c[0], "撤单"), c[1], bid, "已撤");
		}
	}

	@Test
	public void usOrderModifyCancel() throws Exception {
		// AAPL bought above the market (dealt at once), then bid under it (it waits)
		usOrder("买入", "AAPL", "300.00", "10");
		String placed = usOrder("买入", "AAPL", "100.00", "20");
		// the form stays open past the heartbeat (a funds query 30 s after login), whose answer it leaves alone
		AppDriver.runMainLooper(Math.max(0, loggedIn + 32000 - System.currentTimeMillis()));

		// what can be sold: the 10 bought (asked when the code is entered)
		View sell = open("美股", "卖出");
		EditText code = (EditText) sell.findViewById(R.id.edit_code);
		code.setText("AAPL");
		// Only the key-up of ENTER is sent, and the sellable quantity is asked for on it.
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		TextView usable = (TextView) sell.findViewById(R.id.txt_usable_num);
		assertTrue("no sellable quantity", AppDriver.waitFor(() -> "10".contentEquals(usable.getText()), 5000));

		// the waiting bid modified from the 改单 list: the buy form opens with it
		View list = open("美股", "改单");
		// The list shows the price with three decimals: 100.00 typed shows as 100.000.
		tapRow(list, "AAPL", "100.000", "20", "已报");
		View form = ((ViewGroup) d.app.tradeTabHostTrade.findViewById(R.id.view_content)).getChildAt(0);
		((EditText) form.findViewById(R.id.edit_trade_price)).setText("150.00");
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("30");
		String modified = order(form, "改单成功");
		// A modified order comes back with a new number.
		assertTrue(modified, !modified.equals(placed));

		// cancelled from the 撤单 list
		list = open("美股", "撤单");
		tapRow(list, "AAPL", "150.000", "30", "已报");
		AlertDialog confirm = TradeTaps.lastAlert();
		// Only the digits are kept. "委托编号：123" becomes "123", which the confirmation must contain.
		assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains(modified.replaceAll("\\D", "")));
		TradeTaps.ok(confirm);
		assertEquals("撤单请求已发送！", TradeTaps.nextAlert(confirm, 5000));
		TradeTaps.ok(TradeTaps.lastAlert());
		row(open("美股", "撤单"), "AAPL", "150.000", "30", "已撤");
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void australianOrderModifyCancel() throws Exception {
		// BHP bid under the market (it waits), in Australian dollars
		View form = open("澳股", "买入");
		((EditText) form.findViewById(R.id.edit_code)).setText("BHP");
		((EditText) form.findViewById(R.id.edit_trade_price)).setText("30.00");
		// the Australian dollars the account can use (35/4, answered as sub-type 26)
		TextView usable = (TextView) form.findViewById(R.id.txt_usable_num);
		assertTrue("no usable amount", AppDriver.waitFor(() -> "50000.00".contentEquals(usable.getText()), 5000));
		assertTrue(AppDriver.texts(form).contains("可用资金： | 50000.00 | 澳币"));
		AppDriver.assertOnScreen(form);
		// the captions 买一 and 卖一 apart (the code fills no figures beside them)
		assertTrue(form.findViewById(R.id.txt_trade_1).getRight() < form.findViewById(R.id.txt_trade_2).getLeft());
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("100");
		String placed = order(form, "委托成功");

		// modified from the 改单 list (37/35): the buy form opens with it
		tapRow(open("澳股", "改单"), "BHP", "30.000", "100", "已报");
		form = ((ViewGroup) d.app.tradeTabHostTrade.findViewById(R.id.view_content)).getChildAt(0);
		((EditText) form.findViewById(R.id.edit_trade_price)).setText("35.00");
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("200");
		String modified = order(form, "改单成功");
		assertTrue(modified, !modified.equals(placed));

		// cancelled from the 撤单 list
		tapRow(open("澳股", "撤单"), "BHP", "35.000", "200", "已报");
		AlertDialog confirm = TradeTaps.lastAlert();
		assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains(modified.replaceAll("\\D", "")));
		TradeTaps.ok(confirm);
		assertEquals("撤单请求已发送！", TradeTaps.nextAlert(confirm, 5000));
		TradeTaps.ok(TradeTaps.lastAlert());
		row(open("澳股", "撤单"), "BHP", "35.000", "200", "已撤");
	}

	/** a US order from the 美股 menu; the answer's message (委托编号) */
	private String usOrder(String side, String code, String price, String quantity) throws Exception {
		View form = open("美股", side);
		((EditText) form.findViewById(R.id.edit_code)).setText(code);
		// the USD the account can use and the 可买 they buy at the price (35/4, a second after the price is typed)
		TextView canBuy = (TextView) form.findViewById(R.id.txt_quantity_num);
		TradeTaps.maxAt(canBuy, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText(price));
		assertTrue("no 可买", AppDriver.waitFor(() -> canBuy.length() > 0, 5000));
		AppDriver.show("美股 " + side, form);
		assertTrue(form.findViewById(R.id.txt_trade_1).getRight() < form.findViewById(R.id.txt_trade_2).getLeft());
		// Both figures are in cents, so the division below is on whole numbers.
		long cents = Math.round(Double.parseDouble(((TextView) form.findViewById(R.id.txt_usable_num)).getText().toString()) * 100);
		// 可买 is the usable cents divided by the price cents, rounded down. For example, 1000000 /
		// 30000 = 33.
		assertEquals(cents / Math.round(Double.parseDouble(price) * 100), Long.parseLong(canBuy.getText().toString()));
		assertTrue(AppDriver.texts(form).contains("可买数量： | " + canBuy.getText() + " | 可用资金： | "));
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(quantity);
		return order(form, "委托成功");
	}

	/** taps the list's row showing these texts */
	private static void tapRow(View form, String... texts) throws Exception {
		int row = row(form, texts);
		((ListView) form.findViewById(R.id.listview)).performItemClick(null, row, row);
		// This lets the tapped row open its dialog or form.
		AppDriver.runMainLooper(500);
	}

	/** taps a menu of the trade tab, then its item; the form shown */
	private View open(String menu, String item) throws Exception {
		TradeTaps.tap(d.app.tradeTabHostTrade.findViewById(R.id.sub_title_1), menu);
		TradeTaps.tap(d.app.tradeTabHostTrade.findViewById(R.id.sub_title_2), item);
		AppDriver.runMainLooper(1000);
		View form = ((ViewGroup) d.app.tradeTabHostTrade.findViewById(R.id.view_content)).getChildAt(0);
		AppDriver.show(menu + " " + item, form);
		return form;
	}

	/** commits the filled form, confirms, waits for the answer of that title; its message */
	private static String order(View form, String title) throws Exception {
		AlertDialog before = TradeTaps.lastAlert();
		form.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(300);
		// The commit must show a dialog newer than the one before it.
		assertTrue("no confirmation", TradeTaps.lastAlert() != before);
		before = TradeTaps.lastAlert();
		System.out.println("[confirm] " + shadowOf(before).getTitle() + " " + shadowOf(before).getMessage());
		TradeTaps.ok(before);
		String answer = TradeTaps.nextAlert(before, 5000);
		// Only the first order of the session asks for the trade password. Later orders skip this
		// branch.
		if ("输入交易密码".equals(String.valueOf(shadowOf(TradeTaps.lastAlert()).getTitle()))) {
			// the first order of the session asks the trade password
			before = TradeTaps.lastAlert();
			((EditText) before.findViewById(R.id.edit_password)).setText("123456");
			TradeTaps.ok(before);
			answer = TradeTaps.nextAlert(before, 5000);
		}
		// The last dialog's title must be the one expected, e.g. 委托成功 or 改单成功.
		assertEquals(title, String.valueOf(shadowOf(TradeTaps.lastAlert()).getTitle()));
		TradeTaps.ok(TradeTaps.lastAlert());
		return answer;
	}

	/** the index of the list's row showing these texts (waits for the list) */
	private static int row(View form, String... texts) throws Exception {
		ListView list = (ListView) form.findViewById(R.id.listview);
		// This waits only for a list that is not empty. If the row sought has not come yet, the
		// search below fails.
		AppDriver.waitFor(() -> TradeTaps.rows(list).size() > 0, 5000);
		List<String> rows = TradeTaps.rows(list);
		System.out.println("[rows] " + rows);
		for (int i = 0; i < rows.size(); i++) {
			// The row must contain every text given. The first such row wins.
			if (java.util.Arrays.stream(texts).allMatch(rows.get(i)::contains)) {
				return i;
			}
		}
		// The message lists every row, so a mismatch shows what was there.
		throw new AssertionError("no row " + String.join(" ", texts) + " in " + rows);
	}
}
