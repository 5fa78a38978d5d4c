package obnonia.qlmobile.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.TradeTransferActivity_Base;
import obnonia.qlmobile.ui.AppDriver;

/**
 * A-share trading from the start by taps, logged in as 10001 against the trade server stand-in: orders and
 * the cancel list, holdings and funds after a deal, the date-range queries, bank transfers, the NEEQ screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTradingTest {
	private AppDriver d;
	private TradeTabHost_Trade host;
	/**
	 * order() overwrites these fields on every call, so read them before the next order.
	 */
	private String max, ask, bid; // the 可买/可卖 and the best ask (卖一) and bid (买一) the last order form showed

	@Before
	public void login() throws Exception {
		d = AppDriver.start();
		// The login must return null. Anything else fails each test before it starts.
		assertNull(d.tradeLogin("10001", "123456"));
		host = (TradeTabHost_Trade) d.current();
	}

	@After
	public void stop() {
		d.stop();
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void ordersEntrustsAndCancel() throws Exception {
		menu("买卖", "买入");
		host.getWindow().getDecorView().findViewById(R.id.button_commit).performClick();
		// Committing an empty code is refused on the form with a message, and no dialog is sent.
		assertTrue(toast().contains("证券代码不正确！"));
		// 涨停/跌停: 浦发银行's previous close 7.85 +-10%, on the 0.01 grid
		((EditText) host.getWindow().getDecorView().findViewById(R.id.edit_code)).setText("600000");
		TextView up = (TextView) host.getWindow().getDecorView().findViewById(R.id.txt_stop_up_num);
		// The limits are the previous close of 7.85 ±10%, rounded half up to the cent. 8.635 shows
		// as 8.64 and 7.065 as 7.07.
		AppDriver.waitFor(() -> up.getText().toString().equals("8.64"), 5000);
		assertEquals("8.64 7.07", up.getText() + " " + ((TextView) host.getWindow().getDecorView().findViewById(R.id.txt_stop_down_num)).getText());
		String buy = order("买入", "600000", "浦发银行", "7.85", "100", "交易类别：买入");
		// 100000 / 7.85 = 12738.85. The int cast gives 12738, which becomes 12700 in lots of 100.
		assertEquals(String.valueOf((int) (100000 / 7.85) / 100 * 100), max); // RMB 100000.00 at 7.85, in lots of 100
		View buyForm = (View) host.getWindow().getDecorView().findViewById(R.id.txt_amount_max).getParent();
		assertEquals("可买数量：", ((TextView) buyForm.findViewById(R.id.txt_usable)).getText().toString()); // its label
		// a cleared price buys none (可买 0, no error); a price off the 0.01 tick is refused as the exchange does
		View form = host.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.edit_code)).setText("600000");
		TextView maxText = (TextView) form.findViewById(R.id.txt_amount_max);
		AppDriver.waitFor(() -> maxText.getText().toString().matches("[1-9][0-9]*"), 5000);
		// This is the error dialog before the price is cleared. Clearing the price must not raise
		// a new one.
		String shown = AppDriver.errorDialog();
		((EditText) form.findViewById(R.id.edit_trade_price)).setText("");
		assertTrue(AppDriver.waitFor(() -> maxText.getText().toString().equals("0"), 3000));
		assertEquals(shown, AppDriver.errorDialog());
		// a price that is no number (a lone point) is refused as a wrong price, the form stays
		((EditText) form.findViewById(R.id.edit_trade_price)).setText(".");
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("100");
		form.findViewById(R.id.button_commit).performClick();
		assertTrue(toast().contains("价格不正确！"));
		// 7.855 passes the form. The refusal only comes from the server after the confirmation.
		TradeTaps.maxAt(maxText, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText("7.855"));
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("100");
		form.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		AppDriver.waitFor(() -> AppDriver.errorDialog() != null, 5000);
		assertEquals("委托价格7.855不是最小价格变动单位的整数倍", AppDriver.errorDialog());
		String buyDealt = order("买入", "000001", "平安银行", "11.55", "200", "交易类别：买入");
		String sell = order("卖出", "600000", "浦发银行", "9.00", "100", "交易类别：卖出");

		String today = menu("查询", "当日委托");
		for (String no : new String[] { buy, buyDealt, sell }) {
			assertTrue(today, today.contains(no));
		}
		// "9.000" is the sell's price in the list's three-decimal format.
		assertTrue(today, today.contains("平安银行") && today.contains("已成") && today.contains("9.000"));

		String cancels = menu("买卖", "撤单");
		// Only orders still open are listed. The dealt buy must be missing.
		assertTrue(cancels, cancels.contains(sell) && !cancels.contains(buyDealt));
		ListView list = find(host.getWindow().getDecorView(), ListView.class);
		// the column titles above the first row, not drawn over it
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 3000));
		View titles = ((View) list.getParent()).findViewById(R.id.listHeader);
		int[] t = new int[2], r = new int[2];
		titles.getLocationOnScreen(t);
		list.getChildAt(0).getLocationOnScreen(r);
		// The bottom of the titles must not reach below the top of the first row.
		assertTrue("titles at " + t[1] + "+" + titles.getHeight() + ", first row at " + r[1], titles.getHeight() > 0 && t[1] + titles.getHeight() <= r[1]);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The last row holding the sell's number wins. It stays -1 only if the list lacks it,
			// which the assertion above rules out.
			if (row(list, i).contains(sell)) {
				row = i;
			}
		}
		// A fresh row view is built for the click, because Robolectric lays out no list rows.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		String confirm = confirm("撤单确认");
		assertTrue(confirm, confirm.contains("委托编号：  " + sell) && confirm.contains("卖出价格：  9.000"));
		assertEquals("撤单请求已发送！", confirm("提示"));
		// The cancel list refreshes within the 1000 ms given here. The sell must then be gone and
		// 当日委托 must show 已撤.
		AppDriver.runMainLooper(1000);
		cancels = shown("撤单 after");
		assertFalse(cancels, cancels.contains(sell));
		assertTrue(menu("查询", "当日委托").contains("已撤"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void holdingsAndFundsChangeAfterADeal() throws Exception {
		String before = menu("持仓");
		// The 人民币 tab lists RMB holdings only, so the HKD-quoted 00700 must be absent.
		assertFalse(before, before.contains("00700")); // its 人民币 tab: the RMB items only
		underTitles("证券名称", "证券名称", "持仓数量", "可卖数量", "成本价", "市值", "市值");
		String fundsBefore = menu("查询", "资金查询");
		// 行权 is booked as an order of that business: it freezes the shares it exercises and leaves cash alone
		String exercise = order("行权", "600000", "浦发银行", "7.85", "100", "交易类别：行权");
		// The exercise stays 已报 with 0 dealt.
		assertTrue(menu("查询", "当日委托").contains("行权 | 7.850 | 100 | 0 | 已报 | " + exercise));
		underTitles("证券名称", "证券名称", "买卖", "委托价格", "委托数量", "委托数量", "状态", "状态");
		String exercised = menu("持仓"), pufaHeld = "浦发银行 \\| 600000 \\| (\\d+) \\|", pufaSellable = "浦发银行 \\| 600000 \\| \\d+ \\| (\\d+) \\|", usable = "可用资金: \\| ([\\d.]+) \\|";
		assertEquals(value(before, pufaHeld), value(exercised, pufaHeld));
		// Held shares stay the same, but the sellable count drops by the 100 exercised.
		assertEquals(Integer.parseInt(value(before, pufaSellable)) - 100, Integer.parseInt(value(exercised, pufaSellable)));
		assertEquals(value(before, usable), value(exercised, usable));
		// 回售 offers what is held (not what the cash buys at 1.00), and more is refused
		menu("买卖", "回售");
		View form = host.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.edit_code)).setText("000001");
		AppDriver.waitFor(() -> ((TextView) form.findViewById(R.id.txt_name)).getText().toString().equals("平安银行"), 5000);
		TextView maxText = (TextView) form.findViewById(R.id.txt_amount_max);
		TradeTaps.maxAt(maxText, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText("1.00"));
		AppDriver.waitFor(() -> maxText.getText().toString().matches("[1-9][0-9]*"), 3000);
		assertEquals(value(before, "平安银行 \\| 000001 \\| (\\d+) \\|"), maxText.getText().toString());
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(String.valueOf(Integer.parseInt(maxText.getText().toString()) + 100));
		AppDriver.runMainLooper(500);
		form.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		AppDriver.waitFor(() -> AppDriver.errorDialog() != null, 5000);
		assertEquals("可卖数量不足", AppDriver.errorDialog());
		String no = order("买入", "000001", "平安银行", "11.55", "200", "交易类别：买入");
		// dealt at once at the market price, at most the limit price sent
		String deal = value(menu("查询", "当日成交"), "平安银行 \\| 000001 \\| 买入 \\| [\\d.]+ \\| 200 \\| ([\\d.]+) \\| \\d+ \\| ");
		// The deal is an amount, not a price: at most 11.55 × 200 = 2310.00.
		assertTrue(deal, Double.parseDouble(deal) <= 11.55 * 200);
		String after = menu("持仓");
		String held = "平安银行 \\| 000001 \\| (\\d+) \\|";
		assertEquals(Integer.parseInt(value(before, held)) + 200, Integer.parseInt(value(after, held)));
		String cash = "资金余额: \\| ([\\d.]+) \\|";
		// The balance and the RMB funds both fall by exactly the dealt amount, within 0.001.
		assertEquals(Double.parseDouble(value(before, cash)) - Double.parseDouble(deal), Double.parseDouble(value(after, cash)), 0.001);
		String rmb = "人民币 \\| ([\\d.]+) \\| ";
		assertEquals(Double.parseDouble(value(fundsBefore, rmb)) - Double.parseDouble(deal),
				Double.parseDouble(value(menu("查询", "资金查询"), rmb)), 0.001);
		assertFalse(menu("买卖", "撤单").contains(no));
	}

	@Test
	public void marketOrderDealsAtTheBestAsk() throws Exception {
		// at the best ask (卖一) the form's book showed before the order, to the cent it shows
		String no = order("市价买入", "600000", "浦发银行", null, "100", "交易类别：买入");
		String price = value(menu("查询", "当日成交"), "浦发银行 \\| 600000 \\| 买入 \\| ([\\d.]+) \\| 100 \\| ");
		// The ask is read to the cent and the deal price to three decimals. The tolerance of
		// 0.0051 allows up to half a cent plus double rounding.
		assertEquals(Double.parseDouble(ask), Double.parseDouble(price), 0.0051);
		assertTrue(menu("查询", "当日委托").contains(price + " | 100 | 100 | 已成 | " + no));
		// a market sell at the best bid (买一) it showed
		order("市价卖出", "600000", "浦发银行", null, "200", "交易类别：卖出");
		price = value(menu("查询", "当日成交"), "浦发银行 \\| 600000 \\| 卖出 \\| ([\\d.]+) \\| 200 \\| ");
		assertEquals(Double.parseDouble(bid), Double.parseDouble(price), 0.0051);
	}

	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	public void holdingsOnTheLandscapeTablet() throws Exception {
		menu("持仓");
		AppDriver.assertOnScreen(host.getWindow().getDecorView());
		// the funds above leave the list the height for both held stocks' rows, whole
		ListView list = find(host.getWindow().getDecorView(), obnonia.qlmobile.tools.HVListView.class);
		System.out.println("[持仓 list] " + list.getHeight() + " px, rows " + list.getChildCount());
		// The second row's bottom must lie within the list's height, so both rows show whole.
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() >= 2 && list.getChildAt(1).getBottom() <= list.getHeight(), 3000));
	}

	@Test
	public void historyAndDeliveryWithinTheDates() throws Exception {
		// 10001 bought 600000 on 2026/11/05, 000001 on 2026/11/12 and 00700 (HKD: not the A-share account's) on 2026/11/20
		for (String query : new String[] { "历史委托", "历史成交", "交割单" }) {
			menu("查询", query);
			// The months passed here are 1-based, and query() converts them for the picker.
			String shown = query(2026, 11, 1, 2026, 11, 10);
			assertTrue(shown, shown.contains("浦发银行") && shown.contains("20261105") && !shown.contains("平安银行"));
			shown = query(2026, 11, 10, 2026, 11, 30);
			assertTrue(shown, !shown.contains("浦发银行") && shown.contains("平安银行") && !shown.contains("腾讯控股"));
		}
		menu("查询", "资金流水");
		// This range takes in the HKD move, so its absence shows the flow is RMB only.
		String flow = query(2026, 11, 10, 2026, 11, 30); // RMB moves only: not 00700's HKD -180000.00 of 2026/11/20
		assertTrue(flow, flow.contains("20261112") && flow.contains("-12000.00") && !flow.contains("20261105") && !flow.contains("-180000.00"));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void bankTransfersAndBalance() throws Exception {
		// 10001: RMB 100000.00 in the account, 500000.00 in the bank
		menu("银证转帐", "银行转证券");
		host.getWindow().getDecorView().findViewById(R.id.button_commit).performClick();
		assertTrue(toast().contains("请输入金额！"));
		// The bank-to-account transfer is sent with an empty fund password.
		transfer("1000.50", "", "交易类别：转入");
		menu("证券转银行");
		transfer("300", "123456", "交易类别：转出");
		menu("银行余额");
		View root = host.getWindow().getDecorView();
		// A wrong password is sent first, then the right one. The error dialog still read
		// afterwards is the first one's.
		for (String password : new String[] { "000000", "111111" }) {
			((EditText) root.findViewById(R.id.edit_bank_password)).setText(password);
			root.findViewById(R.id.button_commit).performClick();
			AppDriver.runMainLooper(1000);
		}
		assertEquals("银行密码错误", AppDriver.errorDialog());
		// 500000 - 1000.50 + 300 = 499299.50.
		assertTrue(shown("银行余额").contains("资金余额 | " + String.format("%.2f", 500000 - 1000.50 + 300)));
		AppDriver.assertOnScreen(root);
		String funds = menu("查询", "资金查询");
		// 100000 + 1000.50 - 300 = 100700.50.
		assertTrue(funds, funds.contains("人民币 | " + String.format("%.2f", 100000 + 1000.50 - 300)));
		String records = menu("银证转帐", "转帐查询");
		assertTrue(records, records.contains("银行转证券") && records.contains("1000.50") && records.contains("证券转银行"));
		// The header row must appear only once, so its first and last index are equal.
		assertEquals(records, records.indexOf("日期 | 业务 | 金额"), records.lastIndexOf("日期 | 业务 | 金额"));
	}

	private void transfer(String amount, String fundPassword, String kind) throws Exception {
		View root = host.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.edit_money)).setText(amount);
		((EditText) root.findViewById(R.id.edit_bank_password)).setText("111111");
		((EditText) root.findViewById(R.id.edit_money_password)).setText(fundPassword);
		shown("转帐 " + amount);
		AppDriver.assertOnScreen(root);
		root.findViewById(R.id.button_commit).performClick();
		String confirm = confirm("转账确认");
		assertTrue(confirm, confirm.contains("金额：" + amount) && confirm.contains(kind));
		assertTrue(confirm("转账成功").startsWith("流水号："));
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void neeqScreensOpenAndSend() throws Exception {
		// 意向买卖 (its side 买入 at first): 600000 x100 at 5.00, under the market, waits as a quote
		String held = value(menu("持仓"), "浦发银行 \\| 600000 \\| \\d+ \\| (\\d+) \\|");
		menu("三板", "意向买卖");
		View form = host.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.simple_text_1)).setText("600000");
		TextView max = (TextView) form.findViewById(R.id.tv_max);
		AppDriver.waitFor(() -> max.getText().toString().equals(String.valueOf((int) (100000 / 7.85) / 100 * 100)), 5000);
		find(form.findViewById(R.id.simple_text_3), EditText.class).setText("5.00");
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(toast().contains("请输入委托数量！"));
		find(form.findViewById(R.id.simple_text_4), EditText.class).setText("100");
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(confirm("委托确认").contains("交易类别：意向买入"));
		String no = value(confirm("提示信息"), "委托编号: (\\d+)");
		// its sell side (卖出) offers what is held (可卖数量)
		((android.widget.Spinner) form.findViewById(R.id.simple_spinner)).setSelection(0);
		((EditText) form.findViewById(R.id.simple_text_1)).setText("600000");
		assertTrue(AppDriver.waitFor(() -> max.getText().toString().equals(held), 5000));
		assertTrue(menu("查询", "当日委托").contains("浦发银行 | 600000 | 意向买入 | 5.000 | 100 | 0 | 已报 | " + no));
		// the NEEQ cancel list (146/102) and the quotes (146/103) list it
		assertTrue(menu("三板", "撤单").contains(no));
		String quotes = menu("行情查询");
		assertTrue(quotes, quotes.contains("意向买入") && quotes.contains("5.000"));
		// 意向买卖 again: the form, its book and its quote list (the order) on screen
		String again = menu("意向买卖");
		assertTrue(again, again.contains("意向买入"));
		AppDriver.assertOnScreen(form);
		assertTrue(form.findViewById(R.id.buySell5Panel).getHeight() > 0 && form.findViewById(R.id.HV_ListView_YXSB).getHeight() > 0);
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void newShareSubscription() throws Exception {
		// 10001's quota at the previous closes: 000001 x1000 at 10.50 is RMB 10500 in Shenzhen, 2 x 500 shares;
		// 600000 x1000 at 7.85 is less than RMB 10000 in Shanghai, none
		menu("新股", "新股申购");
		Activity ipo = started();
		ListView list = (ListView) ipo.findViewById(R.id.stockHVList);
		AppDriver.waitFor(() -> list.getAdapter().getCount() > 1, 5000);
		String issues = shown(ipo, "新股申购");
		assertTrue(issues, issues.contains("深新材料 | 001288 | 9.860 | 5000 | 1000 | ") && issues.contains("申新科技 | 780918 | 15.200 | 10000 | 0 | "));
		list.performItemClick(null, 1, 1); // the Shenzhen issue
		View form = ipo.getWindow().getDecorView();
		TextView maxText = (TextView) form.findViewById(R.id.txt_amount_max);
		AppDriver.waitFor(() -> maxText.getText().toString().equals("1000"), 5000);
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("1000");
		AppDriver.show("新股申购 001288", form);
		form.findViewById(R.id.button_commit).performClick();
		assertTrue(confirm("委托确认").contains("001288 (深新材料)"));
		String no = confirm("委托已发送").substring("委托编号：".length());
		// the quota is spent: none is left for another lot
		list.performItemClick(null, 1, 1);
		EditText price = (EditText) form.findViewById(R.id.edit_trade_price);
		AppDriver.waitFor(() -> price.getText().length() > 0, 5000);
		// 1500 ms are given after the price appears, so the maximum answer has arrived before it
		// is read.
		AppDriver.runMainLooper(1500);
		assertEquals("0", maxText.getText().toString());
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("0");
		form.findViewById(R.id.button_commit).performClick();
		assertTrue(toast().contains("数量不正确！"));
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("500");
		form.findViewById(R.id.button_commit).performClick();
		confirm("委托确认");
		AppDriver.waitFor(() -> "没有申购额度".equals(AppDriver.errorDialog()), 5000);
		assertEquals("没有申购额度", AppDriver.errorDialog());
		// The finish lets the 新股放弃 screen be the next one started.
		ipo.finish();

		// the subscription and its lot won (one lot of 500); 新股放弃 gives up 500 of them
		menu("新股放弃");
		Activity won = started();
		ListView wonList = (ListView) won.findViewById(R.id.stockHVList);
		// The first item must already be a CellTable before the row is clicked.
		AppDriver.waitFor(() -> wonList.getAdapter().getCount() > 0 && wonList.getAdapter().getItem(0) instanceof TradeListItemView.CellTable, 5000);
		assertTrue(shown(won, "新股放弃").contains("深新材料 | 001288 | 1000 | 500 | " + no));
		wonList.performItemClick(null, 0, 0);
		((EditText) won.findViewById(R.id.edit_trade_amount)).setText("500");
		assertTrue(won.findViewById(R.id.edit_trade_amount).isShown());
		AppDriver.assertOnScreen(won.getWindow().getDecorView());
		won.findViewById(R.id.button_commit).performClick();
		String giveUp = confirm("新股放弃");
		assertTrue(giveUp, giveUp.contains("委托数量：500 股") && giveUp.contains("中签数量：500"));
		assertEquals("委托成功，合同号为:" + no, confirm("委托已发送"));
	}

	/** the text of the message the form shows (MessageToast) */
	private static String toast() {
		// This is the latest dialog of any kind. With no newer toast, an older dialog's text is
		// returned.
		String text = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		System.out.println("[toast] " + text);
		return text;
	}

	/** the screen a menu item started, as Android starts it */
	private Activity started() throws Exception {
		// Robolectric only records the started intent. The screen is built as a
		// TradeTransferActivity_Base, whatever component the intent names.
		android.content.Intent intent = shadowOf(d.app).getNextStartedActivity();
		Activity screen = org.robolectric.Robolectric.buildActivity(TradeTransferActivity_Base.class, intent).setup().get();
		AppDriver.runMainLooper(1500);
		return screen;
	}

	/** sets the screen's dates in their date dialogs and queries; what it shows */
	private String query(int y1, int m1, int d1, int y2, int m2, int d2) throws Exception {
		View root = host.getWindow().getDecorView();
		int[][] dates = { { y1, m1, d1 }, { y2, m2, d2 } };
		int[] buttons = { R.id.btn_date_start, R.id.btn_date_end };
		for (int i = 0; i < 2; i++) {
			root.findViewById(buttons[i]).performClick();
			DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePickerDialog months are 0-based, so 11 becomes 10.
			dialog.updateDate(dates[i][0], dates[i][1] - 1, dates[i][2]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.runMainLooper(100);
		}
		root.findViewById(R.id.btn_query).performClick();
		AppDriver.runMainLooper(1500);
		return shown(String.format("%d/%d/%d-%d/%d/%d", y1, m1, d1, y2, m2, d2));
	}

	/** the first group of the pattern in the text */
	private static String value(String text, String pattern) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile(pattern).matcher(text);
		// A missing match fails with the pattern and the whole text.
		assertTrue(pattern + " in " + text, m.find());
		return m.group(1);
	}

	/** fills the buy or sell form and sends it; the order number the app shows */
	private String order(String page, String code, String name, String price, String qty, String kind) throws Exception {
		menu("买卖", page);
		View form = host.getWindow().getDecorView();
		((EditText) form.findViewById(R.id.edit_code)).setText(code);
		TextView nameText = (TextView) form.findViewById(R.id.txt_name);
		AppDriver.waitFor(() -> nameText.getText().toString().equals(name), 5000);
		assertEquals(name, nameText.getText().toString());
		// the most one can buy or sell (146/26), asked a second after the price is typed
		TextView maxText = (TextView) form.findViewById(R.id.txt_amount_max);
		if (price != null) { // else at market, of the form's first market price type
			TradeTaps.maxAt(maxText, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText(price));
		}
		AppDriver.waitFor(() -> maxText.getText().toString().matches("[1-9][0-9]*"), 3000);
		max = maxText.getText().toString();
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(qty);
		AppDriver.runMainLooper(500);
		AppDriver.show(page + " " + code, form);
		// ask and bid are taken after the quantity is typed and just before the commit, the book
		// marketOrderDealsAtTheBestAsk compares to.
		ask = ((TextView) form.findViewById(R.id.txt_sell_1)).getText().toString();
		bid = ((TextView) form.findViewById(R.id.txt_buy_1)).getText().toString();
		assertTrue(AppDriver.texts((View) form.findViewById(R.id.txt_sell_1).getParent()).startsWith("卖一 | " + ask));
		// The 权证 type spinner must stay hidden on these forms.
		assertFalse(form.findViewById(R.id.spinner_trade_qz_type).isShown());
		AppDriver.assertOnScreen(form);
		form.findViewById(R.id.button_commit).performClick();
		String confirm = confirm("委托确认");
		assertTrue(confirm, confirm.contains(kind) && confirm.contains(code + " (" + name + ")") && (price == null || confirm.contains(price)));
		String sent = confirm("委托已发送");
		assertTrue(sent, sent.startsWith("委托编号："));
		return sent.substring("委托编号：".length());
	}

	/** taps the trade menu items with these titles (a main menu, then its sub-menu); what the screen shows */
	private String menu(String... titles) throws Exception {
		for (String title : titles) {
			TextView item = null;
			// The last shown, clickable TextView with the title wins. Titles such as 撤单 appear in
			// more than one menu.
			for (TextView t : all(host.getWindow().getDecorView(), TextView.class, new java.util.ArrayList<TextView>())) {
				if (t.getText().toString().equals(title) && t.hasOnClickListeners() && t.isShown()) {
					item = t;
				}
			}
			assertNotNull("no menu item " + title, item);
			item.performClick();
			// Each tap is given 1500 ms for the screen to load before the next title.
			AppDriver.runMainLooper(1500);
		}
		return shown(String.join(" > ", titles));
	}

	/** what the trade tab shows, the rows of its lists included (Robolectric lays out no list rows) */
	private String shown(String screen) throws Exception {
		return shown(host, screen);
	}

	private String shown(Activity activity, String screen) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder sb = new StringBuilder(AppDriver.texts(root));
		for (ListView list : all(root, ListView.class, new java.util.ArrayList<ListView>())) {
			// Hidden lists and lists without an adapter add no rows.
			for (int i = 0; list.isShown() && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				sb.append("\n  ").append(row(list, i));
			}
		}
		System.out.println("[" + screen + "] " + sb);
		return sb.toString();
	}

	/** the shown trade list's first row: its cells, in order, stand each under the title named (x-range within the title's) */
	private void underTitles(String... titles) throws Exception {
		obnonia.qlmobile.tools.HVListView list = find(host.getWindow().getDecorView(), obnonia.qlmobile.tools.HVListView.class);
		assertTrue(AppDriver.waitFor(() -> list.getChildCount() > 0, 3000));
		java.util.List<TextView> cells = new java.util.ArrayList<TextView>();
		// Only VISIBLE cells count, and their number must equal the titles'. A title repeats when
		// two cells sit under it.
		for (TextView cell : all(list.getChildAt(0), TextView.class, new java.util.ArrayList<TextView>())) {
			if (cell.getVisibility() == View.VISIBLE) {
				cells.add(cell);
			}
		}
		assertEquals(titles.length, cells.size());
		for (int i = 0; i < titles.length; i++) {
			TextView title = AppDriver.find((View) list.headerView.getParent(), titles[i]), cell = cells.get(i);
			int[] t = new int[2], c = new int[2];
			title.getLocationOnScreen(t);
			cell.getLocationOnScreen(c);
			String where = "'" + cell.getText() + "' at " + c[0] + "-" + (c[0] + cell.getWidth()) + ", " + titles[i] + " at " + t[0] + "-" + (t[0] + title.getWidth());
			System.out.println("[under title] " + where);
			// Each cell needs a nonzero width and must lie wholly within its title's x-range.
			assertTrue(where, cell.getWidth() > 0 && c[0] >= t[0] && c[0] + cell.getWidth() <= t[0] + title.getWidth());
		}
	}

	/** the texts of a list row: the cells of a trade list row, else its views' texts */
	private static String row(ListView list, int i) throws Exception {
		Object item = list.getAdapter().getItem(i);
		if (!(item instanceof TradeListItemView.CellTable)) {
			// A non-CellTable item's row is built fresh and its texts are read.
			return AppDriver.texts(list.getAdapter().getView(i, null, list));
		}
		StringBuilder sb = new StringBuilder();
		for (Object cell : (java.util.List<?>) AppDriver.field(item, "cells")) {
			sb.append(((TradeListItemView.CellTable.Cell) cell).text).append(" | ");
		}
		return sb.toString();
	}

	/** waits for the dialog with this title, presses its positive button; its message */
	private static String confirm(String title) throws Exception {
		// The one-element array lets the lambda hand the dialog out.
		AlertDialog[] found = new AlertDialog[1];
		AppDriver.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// The last showing AlertDialog with the exact title wins. Its message is taken
				// before the button is pressed.
				if (dialog instanceof AlertDialog && dialog.isShowing()
						&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		}, 8000);
		assertNotNull("no dialog " + title, found[0]);
		String message = String.valueOf(shadowOf(found[0]).getMessage());
		System.out.println("[" + title + "] " + message);
		found[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.runMainLooper(500);
		return message;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		java.util.List<T> list = all(v, type, new java.util.ArrayList<T>());
		// This is the first match in depth-first order, the root itself included, or null when
		// there is none.
		return list.isEmpty() ? null : list.get(0);
	}

	private static <T extends View> java.util.List<T> all(View v, Class<T> type, java.util.List<T> into) {
		if (type.isInstance(v)) {
			into.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), type, into);
			}
		}
		return into;
	}
}
