package obnonia.qlmobile.trade;

import static obnonia.qlmobile.trade.TradeTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeQueryActivity_Base;
import obnonia.qlmobile.ui.AppDriver;

/**
 * Margin trading (融资融券) from the start: the trade login with the margin account attribute opens the margin host;
 * its menus against the trade server stand-in's margin desk (stubs/tradeserver/MarginDesk).
 */
@RunWith(RobolectricTestRunner.class)
public class MarginTradingTest {
	private AppDriver d;
	private TradeTabHost_RZRQ host;
	private String max; // the most the last collateral transfer form offered
	private String credit; // the 可融额度 (or the debt) the last order form showed
	private String price; // the price the last order form sent

	@Before
	public void start() throws Exception {
		d = AppDriver.start();
		// waitFor's result is not checked here, so after 5000 ms the trade tab is tapped even if
		// passwordCount is still 0.
		AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
		d.tapTab(d.tradeTab());
	}

	// the trade login with the margin account attribute (1 in the login's attribute spinner)
	private void marginLogin(String account, String password) throws Exception {
		// The attribute is 1 for the margin account. The quick order tests log in with -1.
		login(d, account, password, 1);
		System.out.println("[current] " + d.current());
	}

	@After
	public void stop() {
		d.stop();
	}

	/**
	 * This is the first child of view_content, which each sub-menu tap replaces. Callers fetch it
	 * again after every tap instead of keeping an older view.
	 */
	private View content() {
		return ((ViewGroup) host.findViewById(R.id.view_content)).getChildAt(0);
	}

	// fills a credit order form (code, then price and quantity once the stock is known), commits and confirms
	// at the price the form shows for the stock (the market's)
	private String order(String menu, String code, String qty) throws Exception {
		tap(host.subTitle1, "买卖");
		tap(host.subTitle2, menu);
		View form = content();
		((EditText) form.findViewById(R.id.edit_code)).setText(code);
		// the price of the book's far side (卖五 for a buy, 买五 for a sell) deals while the market moves a little; the book
		// comes with the stock's quote, the 可融额度 with 146/26
		TextView far = (TextView) form.findViewById(menu.equals("融资买入") ? R.id.txt_sell_5 : R.id.txt_buy_5);
		// Both the far price and the 可融额度 must be shown before the row is tapped. Tapping earlier
		// would send an empty price and read an empty credit.
		AppDriver.waitFor(() -> far.getText().toString().matches("[0-9.]+")
				&& ((TextView) form.findViewById(R.id.txt_quantity_num)).length() > 0, 5000);
		// The far level's row is tapped inside maxAt, so the maximum is awaited after the price
		// this tap fills in.
		maxAt((TextView) form.findViewById(R.id.txt_amount_max), () -> ((View) far.getParent()).performClick());
		// These are read before the quantity is typed, from the form as the tap left it.
		credit = ((TextView) form.findViewById(R.id.txt_quantity_num)).getText().toString();
		price = ((EditText) form.findViewById(R.id.edit_trade_price)).getText().toString();
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(qty);
		return commit(menu, form);
	}

	private String commit(String menu, View form) throws Exception {
		AppDriver.show(menu, form);
		// This is the last alert before the commit, so nextAlert can tell the new confirmation
		// from any older one.
		AlertDialog before = lastAlert();
		form.findViewById(R.id.button_commit).performClick();
		nextAlert(before, 2000);
		AlertDialog confirm = lastAlert();
		ok(confirm);
		// This returns the answer's text, which may take up to 5000 ms after OK.
		return nextAlert(confirm, 5000);
	}

	// the first row a query shows, as its cells
	private String[] query(String menu) throws Exception {
		tap(host.subTitle1, "查询");
		tap(host.subTitle2, menu);
		AppDriver.waitFor(() -> rows(list(content())).size() > 0, 4000);
		List<String> shown = rows(list(content()));
		System.out.println("[" + menu + "] " + shown);
		// Cells are split on " | ", so the indices below assume no cell text contains that
		// separator.
		return shown.get(0).split(" \\| ");
	}

	// a collateral transfer of 600000 (direction 0 普通转信用, 1 信用转普通)
	private String transfer(int direction, String qty) throws Exception {
		tap(host.subTitle1, "买卖");
		tap(host.subTitle2, "担保品划转");
		View form = content();
		((Spinner) form.findViewById(R.id.spinner_trade_type)).setSelection(direction);
		// The direction is given 1500 ms to change the form before the code is typed, so the
		// maximum is asked for that direction.
		AppDriver.runMainLooper(1500);
		((EditText) form.findViewById(R.id.edit_code)).setText("600000");
		// The pattern needs a nonzero leading digit, so a shown 0 or an empty field keeps waiting.
		AppDriver.waitFor(() -> ((TextView) form.findViewById(R.id.txt_amount_max)).getText().toString().matches("[1-9][0-9]*"), 5000);
		max = ((TextView) form.findViewById(R.id.txt_amount_max)).getText().toString();
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(qty);
		((EditText) form.findViewById(R.id.edit_code_pwd)).setText("123456");
		AppDriver.assertOnScreen(form);
		return commit("担保品划转", form);
	}

	private static double number(String cell) {
		// Thousands separators are dropped: "1,000.00" parses as 1000.0.
		return Double.parseDouble(cell.replace(",", ""));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void creditOrdersRepaymentAndCollateralTransfer() throws Exception {
		marginLogin("10001", "123456");
		host = (TradeTabHost_RZRQ) d.current();
		AppDriver.show("menu", host.subTitle1);
		String[] start = query("信用资产");
		String r = order("融资买入", "600000", "1000");
		assertTrue(r, r.startsWith("委托编号："));
		// The full 500000.00 shows that no credit was in use before this order.
		assertEquals("500000.00", credit); // the whole credit line is left
		// the financing debt is the deal's cost, the order's bill in 融资明细 (dealt at most at the price sent), and the
		// cash stays as it was
		String[] financed = query("融资明细");
		double cost = number(financed[4]);
		assertEquals(r, "委托编号：" + financed[2]);
		// The cost is at most the 1000 shares times the price sent. For example, at 7.85 it is at
		// most 7850.00.
		assertTrue(financed[4], cost > 0 && cost <= 1000 * number(price));
		String[] bought = query("信用资产");
		// Cell 2 is 融资负债 and cell 3 is 可用资金, as also used after the repayment.
		assertEquals(number(start[2]) + cost, number(bought[2]), 0.001);
		assertEquals(number(start[3]), number(bought[3]), 0.001);
		for (String[] o : new String[][] { { "融券卖出", "000001", "500" }, { "卖券还款", "600000", "500" } }) {
			r = order(o[0], o[1], o[2]);
			assertTrue(r, r.startsWith("委托编号："));
		}
		query("当日委托");
		String today = rows(list(content())).toString();
		for (String business : new String[] { "融资买入", "融券卖出", "卖券还款" }) {
			assertTrue(today, today.contains(business));
		}
		// direct repayment of 1000.00 by amount: the oldest bill and the cash go down by it
		String[] assets = query("信用资产"), bill = query("融资明细");
		tap(host.subTitle1, "买卖");
		tap(host.subTitle2, "直接还款");
		tap(content(), "1/4"); // on the fresh page (nothing to repay yet), the app stays up
		tap(content(), "全部");
		// 更多 lists the bills: the one picked fills 流水编号 (负债编号) and its amount to repay (负债金额, no interest yet)
		content().findViewById(R.id.btn_more_no).performClick();
		// Robolectric only records the intent of the bills screen. The screen is built from that
		// intent here and set up by hand.
		android.app.Activity bills = org.robolectric.Robolectric.buildActivity(TradeQueryActivity_Base.class,
				org.robolectric.Shadows.shadowOf(d.app).getNextStartedActivity()).setup().get();
		android.widget.ListView billList = list(bills.getWindow().getDecorView());
		AppDriver.waitFor(() -> rows(billList).size() > 0, 4000);
		System.out.println("[更多] " + rows(billList));
		// The first bill listed is picked, the same one query("融资明细") returned as its first row.
		billList.performItemClick(null, 0, 0);
		AppDriver.waitFor(() -> ((EditText) content().findViewById(R.id.edit_trade_price)).length() > 0, 4000);
		AppDriver.show("直接还款", content());
		AppDriver.assertOnScreen(content());
		// bill[3] is 负债编号 and bill[4] is 负债金额.
		assertEquals(bill[3], ((EditText) content().findViewById(R.id.edit_no)).getText().toString());
		assertEquals(number(bill[4]), number(((EditText) content().findViewById(R.id.edit_trade_price)).getText().toString()), 0.001);
		((EditText) content().findViewById(R.id.edit_trade_price)).setText("1000.00");
		r = commit("直接还款", content());
		assertTrue(r, r.endsWith("还款金额：1000.00"));
		String[] assets2 = query("信用资产"), bill2 = query("融资明细");
		assertEquals(number(assets[2]) - 1000, number(assets2[2]), 0.001); // 融资负债
		assertEquals(number(assets[3]) - 1000, number(assets2[3]), 0.001); // 可用资金
		assertEquals(number(bill[4]) - 1000, number(bill2[4]), 0.001); // 负债金额 of the bill
		// direct share return: 200 of the 500 shares of 000001 owed, from the 1000 held
		tap(host.subTitle1, "买卖");
		tap(host.subTitle2, "直接还券");
		View form = content();
		tap(form, "1/4");
		tap(form, "全部");
		((EditText) form.findViewById(R.id.edit_code)).setText("000001");
		// the shares it may return (146/26, asked a second after the form's price): its answer resets the quantity
		AppDriver.waitFor(() -> ((TextView) form.findViewById(R.id.txt_amount_max)).getText().toString().matches("[1-9][0-9]*"), 5000);
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("200");
		AppDriver.assertOnScreen(form);
		r = commit("直接还券", form);
		// A share return's order number starts with HQ, unlike the credit orders.
		assertTrue(r, r.startsWith("委托编号：\nHQ"));
		// collateral transfer: 500 of 600000 to the normal account, 200 back
		for (String[] t : new String[][] { { "1", "500" }, { "0", "200" } }) {
			r = transfer(Integer.parseInt(t[0]), t[1]);
			assertTrue(r, r.startsWith("下单成功！委托编号：HZ"));
			if (t[0].equals("1")) { // 信用转普通 offers the credit holding of 600000: 1000 held + 1000 financed - 500 sold
				// 1500 = 1000 held + 1000 financed - 500 sold, read before any of the moves.
				assertEquals("1500", max);
			}
		}
		// 600000: 1000 held + 1000 financed - 500 sold to repay - 500 + 200 moved; 000001: 500 borrowed and sold, 200 returned
		tap(host.subTitle1, "持仓");
		AppDriver.waitFor(() -> rows(list(content())).size() > 0, 4000);
		List<String> rows = rows(list(content()));
		System.out.println("[持仓] " + rows);
		// 600000: 1000 + 1000 - 500 - 500 + 200 = 1200. 000001: 1000 - 200 returned = 800. The
		// borrowed 500 do not count as held.
		assertTrue(rows.toString(), rows.get(0).startsWith("浦发银行 | 600000 | 1200 | 1200 |"));
		assertTrue(rows.toString(), rows.get(1).startsWith("平安银行 | 000001 | 800 | 800 |"));
	}

	@Test
	public void noMarginLoginWithoutCredit() throws Exception {
		marginLogin("10002", "888888");
		assertEquals("该帐号未开通融资融券业务", AppDriver.errorDialog());
		// A refused margin login leaves trading logged out.
		assertTrue(!d.app.tradeLoggedIn);
	}
}
