package obnonia.qlmobile.trade;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import obnonia.qlmobile.data2.IpoItem;
import obnonia.qlmobile.data2.OrderRecord;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.ui.AppDriver;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.view.SimpleListDialog;

/**
 * The HK mode's trade jobs (build with -Dtrade.market=hk; left out of the default run by the pom): from the start, by taps, logged
 * in as 10001 against the trade server stand-in, through the trade tab's HK menus.
 */
@RunWith(RobolectricTestRunner.class)
public class HkTradingTest {
	private AppDriver d;

	@Before
	public void start() throws Exception {
		d = AppDriver.start();
		TradeTaps.hkLogin(d, "10001", "123456");
	}

	@After
	public void stop() {
		if (d != null) {
			d.stop();
		}
	}

	@Test
	public void hkBuySellModifyCancel() throws Exception {
		// 00700 bought and sold above/below the market (dealt at once), 00005 bid under it (waits)
		order(open("港股", "买入"), "00700", "500.000", "100");
		confirmed("委托已发送");
		order(open("港股", "卖出"), "00700", "300.000", "200");
		confirmed("委托已发送");
		order(open("港股", "买入"), "00005", "50.000", "800");
		String placed = confirmed("委托已发送");
		// the buy form's 可用资金 is the 可用 of 资金 (its bid's money frozen), in its currency
		java.util.regex.Matcher money = java.util.regex.Pattern.compile("港币 \\| ([\\d.]+) \\| ([\\d.]+) \\| ").matcher(rows(open("港股", "资金")));
		assertTrue(money.find() && !money.group(1).equals(money.group(2)));
		View buy = open("港股", "买入");
		((EditText) buy.findViewById(R.id.edit_code)).setText("00005");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(buy).contains("可用资金： | " + money.group(2) + " | 港币 | "), 5000));
		// so is 沪港通's, in RMB, for each stock
		order(open("沪港通", "买入"), "600000", "5.00", "200");
		confirmed("委托成功");
		java.util.regex.Matcher rmb = java.util.regex.Pattern.compile("人民币 \\| ([\\d.]+) \\| ([\\d.]+) \\| ").matcher(rows(open("港股", "资金")));
		assertTrue(rmb.find() && !rmb.group(1).equals(rmb.group(2)));
		for (String code : new String[] { "600000", "600036" }) {
			View hgt = open("沪港通", "买入");
			((EditText) hgt.findViewById(R.id.edit_code)).setText(code);
			assertTrue(AppDriver.waitFor(() -> AppDriver.texts(hgt).contains("可用资金： | " + rmb.group(2) + " | "), 5000));
		}
		// and 深港通's, also once the heartbeat's funds answer (each 30 s) came
		View sgt = open("深港通", "买入");
		((EditText) sgt.findViewById(R.id.edit_code)).setText("000858");
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(sgt).contains("可用资金： | " + rmb.group(2) + " | "), 5000));
		AppDriver.runMainLooper(31000);
		assertTrue(AppDriver.texts(sgt), AppDriver.texts(sgt).contains("可用资金： | " + rmb.group(2) + " | "));

		// modify the waiting order: the list row opens the buy form with it
		View list = open("港股", "改单");
		tapRow(list, "00005", "已报");
		View form = ((ViewGroup) d.app.tradeTabHostTrade.findViewById(R.id.view_content)).getChildAt(0);
		TradeTaps.maxAt((TextView) form.findViewById(R.id.txt_usable_num), () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText("55.000"));
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText("400");
		form.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(300);
		tapDialog("改单确认");
		String modified = confirmed("改单成功");
		assertNotEquals(placed, modified);

		// cancel it
		tapRow(open("港股", "撤单"), "00005", "已报");
		tapDialog("撤单确认");
		confirmed("撤单请求已发送！");

		assertTrue(rows(open("港股", "持仓")).contains("00700 | 400 | 400"));
		assertTrue(rows(open("港股", "委托")).contains("00005 | 55.000 | 400 | 0 | 已撤"));
		String deals = rows(open("港股", "成交"));
		// HKD: 200000 less the buy, plus the sale, at the prices dealt
		String[] cells = deals.split(" \\| ");
		double hkd = 200000;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i].equals("00700")) {
				hkd += Double.parseDouble(cells[i + 1]) * Integer.parseInt(cells[i + 2]) * (cells[i + 2].equals("100") ? -1 : 1);
			}
		}
		String funds = rows(open("港股", "资金"));
		assertTrue(funds, funds.contains("港币 | " + String.format("%.2f", hkd) + " | " + String.format("%.2f", hkd) + " | 0.00"));
	}

	/** the lock comes 5 minutes (the setting's default) after 持仓, the heartbeat's funds query (each 30 s) no activity */
	@Test
	public void hkLock() throws Exception {
		open("港股", "持仓");
		AppDriver.runMainLooper(35000); // a heartbeat goes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(270));
		AppDriver.runMainLooper(500);
		AlertDialog lock = TradeTaps.lastAlert();
		assertTrue(lock.isShowing() && "交易锁定".equals(String.valueOf(shadowOf(lock).getTitle())));
		// 确定 asks for the password (the login popup); logged in again, the 港股 买入 form locks and asks it the same way
		TradeTaps.ok(lock);
		assertTrue(d.tabs.isTradeExited());
		TradeTaps.hkLogin(d, "10001", "123456");
		View form = open("港股", "买入");
		((EditText) form.findViewById(R.id.edit_code)).setText("00700"); // the form's last request
		TextView name = (TextView) form.findViewById(R.id.txt_name);
		assertTrue(AppDriver.waitFor(() -> name.getText().length() > 0, 5000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		AppDriver.runMainLooper(500);
		AlertDialog formLock = TradeTaps.lastAlert();
		System.out.println("[港股 买入 lock] " + shadowOf(formLock).getTitle());
		assertTrue(formLock != lock && formLock.isShowing() && String.valueOf(shadowOf(formLock).getTitle()).matches("交易(锁定|超时)"));
		TradeTaps.ok(formLock);
		assertTrue(d.tabs.isTradeExited());
	}

	@Test
	public void hkCash() throws Exception {
		// HK cash in: HKD 5000 from the bank into the account; out: 2000 back to the bank
		View in = open("现金", "存入");
		((EditText) in.findViewById(R.id.edit_money)).setText("5000");
		in.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(300);
		tapDialog("存款确认");
		assertTrue(confirmed("提示").startsWith("您的请求已送出，流水号："));
		hkd(205000, 0);

		View out = open("现金", "取出");
		((Spinner) out.findViewById(R.id.spinner_money)).setSelection(1);
		AppDriver.runMainLooper(1000);
		assertTrue(AppDriver.texts(out).startsWith("提款币种： | 港币 | "));
		((EditText) out.findViewById(R.id.edit_money)).setText("2000");
		out.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(300);
		tapDialog("提款确认");
		assertTrue(confirmed("提示").startsWith("您的请求已送出，流水号："));
		String funds = hkd(203000, 0);

		// bank transfer: the HKD that can go out shown, 1000 of it to the bank; the list under it is 资金's
		View transfer = open("转账", "转出");
		assertTrue(AppDriver.texts(transfer), AppDriver.texts(transfer).contains("| 冻结 | " + funds.replace("\n", " ").trim()));
		// each funds answer (146/2, also the heartbeat's every 30 s) resets the page to 人民币 and clears 金额: 港币 chosen (again)
		// till its figure shows, then typed, committed and confirmed with no answer between
		// 重置 clears 金额 typed, the page stays
		((EditText) transfer.findViewById(R.id.edit_money_hk)).setText("1000");
		transfer.findViewById(R.id.button_reset_hk).performClick();
		assertTrue(((EditText) transfer.findViewById(R.id.edit_money_hk)).getText().length() == 0);
		Spinner currency = (Spinner) transfer.findViewById(R.id.spinner_money_hk);
		assertTrue(AppDriver.waitFor(() -> {
			if (currency.getSelectedItemPosition() != 1) {
				currency.setSelection(1);
			}
			return AppDriver.texts(transfer).contains("港币 | 可转出金额： | 203000.00");
		}, 10000));
		AppDriver.show("转账", transfer);
		((EditText) transfer.findViewById(R.id.edit_money_hk)).setText("1000");
		transfer.findViewById(R.id.button_commit_hk).performClick();
		assertTrue(tapDialog("转账确认").contains("币种：港币\n金额：1000\n"));
		String sent = confirmed("转账成功");
		assertTrue(sent.startsWith("流水号："));
		hkd(202000, 0);
		// 说明 explains the transfer screens
		assertTrue(AppDriver.texts(open("转账", "说明")).contains("转出："));
		// the transfer query lists it
		assertTrue(AppDriver.texts(open("转账", "查询")).contains("证券转银行 | 1000.00 | " + sent.substring(4).trim()));
		// HK cash today and history list the cash moved in and out
		String today = rows(open("现金", "当日"));
		assertTrue(today.contains("存入 | 5000.00 | ") && today.contains("证券转银行 | 1000.00 | "));
		assertTrue(rows(open("现金", "历史")).contains("取出 | 2000.00 | "));
	}

	/** the HK funds show that HKD balance with that much of it frozen */
	private String hkd(double balance, double frozen) throws Exception {
		String funds = rows(open("港股", "资金"));
		assertTrue(funds, funds.contains(String.format("港币 | %.2f | %.2f | %.2f", balance, balance - frozen, frozen)));
		return funds;
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void hkIpo() throws Exception {
		// the new issues open today are listed; 02888 (10.500 a share, lots of 500) applied for with 2 lots, modified to
		// 3, cancelled; each time the amount (with the 1.0077% fees) frozen in HKD
		View buy = open("新股", "认购"), first = buy;
		// each title over its figure: fees, rate, applied from yesterday, listed in 8 days, closing in 3, financed in 2
		AppDriver.waitFor(() -> tagged(first, t -> t instanceof IpoItem) != null, 10000);
		String shown = AppDriver.texts(buy);
		assertTrue(shown.contains("证券名称 | 招股价 | 融资申请费用 | 融资利率 | 现金申请费用 | 申请日期 | 上市日期 | 截止日期 | 融资截止日期"));
		assertTrue(shown, shown.contains("02888 | 02999 | 港新科技 | 10.500 | 100.00 | 3.50 | 50.00 | " + day(-1) + " | " + day(8)
				+ " | " + day(3) + " | " + day(2)));
		tapTagged(buy, t -> t instanceof IpoItem && ((IpoItem) t).code.equals("02888"));
		// the lot list: each row's quantity and amount apart
		ListView lots = (ListView) buy.findViewById(R.id.listview_up);
		assertTrue(lots.getChildCount() > 1);
		apart(lots.getChildAt(1));
		lots.performItemClick(null, 1, 1);
		AppDriver.assertOnScreen(buy);
		// the fee and the HKD usable beside their labels
		assertTrue(AppDriver.texts(buy).contains("申请费用： | 50.00 | 认购价： | 10.500 | ") && AppDriver.texts(buy).contains("可用资金： | 200000.00 | "));
		// the amount applied for beside its label
		String amount = ((EditText) buy.findViewById(R.id.simple_text_7)).getText().toString();
		assertTrue(amount.length() > 0 && AppDriver.texts(buy).contains("申购金额： | " + amount + " | "));
		buy.findViewById(R.id.apply).performClick();
		confirm();
		assertTrue(confirmed("提示").startsWith("申购已受理"));
		java.util.regex.Matcher usable = java.util.regex.Pattern.compile("港币 \\| [\\d.]+ \\| ([\\d.]+) \\| ").matcher(hkd(200000, 10.5 * 1000 * 1.010077));
		assertTrue(usable.find());

		View modify = open("新股", "修改");
		tapTagged(modify, t -> t instanceof OrderRecord && ((OrderRecord) t).code.equals("02888"));
		modify.findViewById(R.id.btn_gd).performClick();
		AppDriver.runMainLooper(2000);
		// its 可用资金 is 资金's 可用 (the HKD frozen for the application out of it), as 认购's
		assertTrue(AppDriver.texts(modify), AppDriver.waitFor(() -> AppDriver.texts(modify).contains("可用资金： | " + usable.group(1) + " | "), 5000));
		((ListView) modify.findViewById(R.id.listview_up)).performItemClick(null, 2, 2);
		modify.findViewById(R.id.apply).performClick();
		confirm();
		assertTrue(confirmed("提示").startsWith("改单已受理"));
		hkd(200000, 10.5 * 1500 * 1.010077);

		View cancel = open("新股", "撤销");
		tapTagged(cancel, t -> t instanceof OrderRecord && ((OrderRecord) t).code.equals("02888"));
		cancel.findViewById(R.id.btn_cd).performClick();
		confirm();
		assertTrue(confirmed("提示").startsWith("撤单已受理"));
		// 确定 refreshes the page (its list, 146/162, a server round trip): the application shows 已撤销. Reopening the page
		// before that reply would race it: both pages fill one static row list (Layout_HK_IPO_Cancel.sgjlTableRows); and
		// 资金 (hkd) takes the trade session's one handler, so the list is read before leaving the page
		assertTrue(AppDriver.waitFor(() -> AppDriver.texts(cancel).contains("02888 | " + day(0) + " | 已撤销 | 1500"), 15000));
		hkd(200000, 0);

		// financed at the 90% offered: 2 lots of 02999 (25.000, lots of 200) freeze only the deposit left to pay
		buy = open("新股", "认购");
		// the 认购记录 tab lists the chosen issue's applications alone: 02888's, then none of 02999's
		View page = buy;
		tapTagged(buy, t -> t instanceof IpoItem && ((IpoItem) t).code.equals("02888"));
		buy.findViewById(R.id.button_1).performClick();
		assertTrue(AppDriver.waitFor(() -> tagged(page, t -> t instanceof OrderRecord && ((OrderRecord) t).code.equals("02888")) != null, 10000));
		buy.findViewById(R.id.button_0).performClick();
		tapTagged(buy, t -> t instanceof IpoItem && ((IpoItem) t).code.equals("02999"));
		buy.findViewById(R.id.button_1).performClick();
		assertTrue(AppDriver.waitFor(() -> tagged(page, t -> t instanceof OrderRecord) == null, 5000));
		buy.findViewById(R.id.button_0).performClick();
		((Spinner) buy.findViewById(R.id.simple_spinner)).setSelection(1);
		AppDriver.runMainLooper(500);
		((ListView) buy.findViewById(R.id.listview_up)).performItemClick(null, 1, 1);
		buy.findViewById(R.id.apply).performClick();
		confirm();
		assertTrue(confirmed("提示").startsWith("申购已受理"));
		// a month ago no new issue was open
		buy.findViewById(R.id.btn_date).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		java.time.LocalDate past = java.time.LocalDate.now().minusMonths(1);
		((android.widget.DatePicker) range.findViewById(R.id.startDatePicker)).updateDate(past.getYear(), past.getMonthValue() - 1, 1);
		((android.widget.DatePicker) range.findViewById(R.id.endDatePicker)).updateDate(past.getYear(), past.getMonthValue() - 1, 2);
		range.findViewById(R.id.apply).performClick();
		assertTrue(AppDriver.waitFor(() -> tagged(page, t -> t instanceof IpoItem) == null, 5000));
		hkd(200000, 25 * 400 * 1.010077 * 0.1);
	}

	private static String day(int days) {
		return java.time.LocalDate.now().plusDays(days).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** accepts the confirmation the IPO forms show */
	private static void confirm() throws Exception {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof SimpleListDialog && shown.get(i).isShowing()) {
				AppDriver.show("confirm", shown.get(i).getWindow().getDecorView());
				shown.get(i).findViewById(R.id.apply).performClick();
				AppDriver.runMainLooper(1500);
				return;
			}
		}
		throw new AssertionError("no confirmation");
	}

	/** taps the view under root whose tag is the one sought, once the page's list shows it */
	private static void tapTagged(View root, java.util.function.Predicate<Object> tag) throws Exception {
		AppDriver.waitFor(() -> tagged(root, tag) != null, 10000);
		View v = tagged(root, tag);
		assertTrue("no such row", v != null);
		v.performClick();
		AppDriver.runMainLooper(2000);
	}

	private static View tagged(View v, java.util.function.Predicate<Object> tag) {
		if (tag.test(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tagged(((ViewGroup) v).getChildAt(i), tag);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** every row of the form's list, one a line */
	private static String rows(View form) {
		ListView list = (ListView) form.findViewById(R.id.listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(AppDriver.texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		System.out.println("[rows]\n" + sb);
		return sb.toString();
	}

	/** taps the list row of that code and status */
	@SuppressWarnings("unchecked")
	private void tapRow(View list, String code, String status) throws Exception {
		HVListView rows = (HVListView) list.findViewById(R.id.listview);
		java.util.List<java.util.Map<Integer, String>> data = (java.util.List<java.util.Map<Integer, String>>) AppDriver.field(list.findViewById(R.id.Cancel_Order) != null ? list.findViewById(R.id.Cancel_Order) : list.findViewById(R.id.Modify_Order), "detailList");
		for (int i = 0; i < data.size(); i++) {
			if (code.equals(data.get(i).get(8)) && status.equals(data.get(i).get(41))) {
				rows.performItemClick(null, i, i);
				AppDriver.runMainLooper(500);
				return;
			}
		}
		throw new AssertionError("no row " + code + " " + status);
	}

	/** taps a menu of the trade tab, then its sub-menu; the form shown */
	private View open(String menu, String item) throws Exception {
		Activity trade = d.app.tradeTabHostTrade;
		AppDriver.tap(trade.findViewById(R.id.sub_title_1), menu);
		AppDriver.tap(trade.findViewById(R.id.sub_title_2), item);
		AppDriver.runMainLooper(1000);
		View form = ((ViewGroup) trade.findViewById(R.id.view_content)).getChildAt(0);
		AppDriver.show(menu + " " + item, form);
		return form;
	}

	/** fills in code (waiting for the stock's name), price (null: the one the form offers) and quantity, commits */
	private void order(View form, String code, String price, String quantity) throws Exception {
		((EditText) form.findViewById(R.id.edit_code)).setText(code);
		TextView name = (TextView) form.findViewById(R.id.txt_name);
		assertTrue("no stock name for " + code, AppDriver.waitFor(() -> name.getText().length() > 0, 5000));
		AppDriver.runMainLooper(500);
		// the market's book: 卖一 above 买一
		assertTrue(Double.parseDouble(((TextView) form.findViewById(R.id.txt_trade_2_num)).getText().toString())
				> Double.parseDouble(((TextView) form.findViewById(R.id.txt_trade_1_num)).getText().toString()));
		// the book's captions, prices and volumes apart, and the form's 买一 and 卖一
		apart(form.findViewById(R.id.layout_sell_1));
		apart(form.findViewById(R.id.layout_buy_1));
		apart((View) form.findViewById(R.id.txt_trade_1).getParent());
		// the most that can be bought or sold, asked again at the price
		TextView usable = (TextView) form.findViewById(R.id.txt_usable_num);
		if (price != null) {
			TradeTaps.maxAt(usable, () -> ((EditText) form.findViewById(R.id.edit_trade_price)).setText(price));
		}
		assertTrue("no usable quantity", AppDriver.waitFor(() -> usable.getText().length() > 0, 5000));
		// beside its label (可买数量： or the sell side's 可卖数量：)
		assertTrue(((TextView) form.findViewById(R.id.txt_usable)).getText().toString().matches("可[买卖]数量："));
		((EditText) form.findViewById(R.id.edit_trade_amount)).setText(quantity);
		AppDriver.show("order form", form);
		form.findViewById(R.id.button_commit).performClick();
		AppDriver.runMainLooper(300);
		// the confirmation names the account logged in
		assertTrue(tapDialog("委托确认").contains("资金帐号：10001"));
	}

	/** each text of the row ends before the next view begins */
	static void apart(View row) {
		ViewGroup g = (ViewGroup) row;
		for (int i = 1; i < g.getChildCount(); i++) {
			TextView t = (TextView) g.getChildAt(i - 1);
			assertTrue(AppDriver.texts(row), t.getLeft() + t.getTotalPaddingLeft() + t.getPaint().measureText(t.getText().toString()) < g.getChildAt(i).getLeft());
		}
	}

	/** waits for the dialog of that title, prints and accepts it; its message */
	private String confirmed(String title) throws Exception {
		assertTrue("no dialog " + title, AppDriver.waitFor(() -> dialog(title) != null, 5000));
		return tapDialog(title);
	}

	private String tapDialog(String title) throws Exception {
		AlertDialog g = dialog(title);
		assertTrue("no dialog " + title, g != null);
		String message = String.valueOf(org.robolectric.Shadows.shadowOf(g).getMessage());
		System.out.println("[dialog " + title + "] " + message);
		g.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.runMainLooper(300);
		return message;
	}

	private static AlertDialog dialog(String title) {
		for (Dialog g : ShadowDialog.getShownDialogs()) {
			if (g instanceof AlertDialog && g.isShowing()
					&& (title.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) g).getTitle()))
							|| title.equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) g).getMessage())))) {
				return (AlertDialog) g;
			}
		}
		return null;
	}
}
