package obnonia.qlmobile.trade;

import static obnonia.qlmobile.trade.TradeTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.ui.AppDriver;

/**
 * Fund trading from the start: the 基金 tab, the trade login it asks for, then the fund host's menus against the
 * trade server stand-in's fund desk (stubs/tradeserver/FundDesk).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class FundTradingTest {
	/**
	 * Android tells a spinner's listener of a selection at the next layout (AdapterView's posted selection notifier);
	 * Robolectric's AbsSpinner calls it at once, inside setSelection, before the forms have found all their views.
	 * Listed in robolectric.properties (a class-level @Config shadow of an already shadowed class clashes in the suite).
	 */
	@Implements(AbsSpinner.class)
	public static class ShadowLaterSpinner extends ShadowAbsSpinner {
		/**
		 * The AbsSpinner this shadow belongs to; setSelection below works on it.
		 */
		@RealObject
		AbsSpinner spinner;

		@Implementation
		protected void setSelection(int position) {
			// This sets the selection without animation. The listener call is left to the posted
			// task below, so it runs after the current main-looper task, once the form has found
			// its views.
			spinner.setSelection(position, false);
			AdapterView.OnItemSelectedListener l = spinner.getOnItemSelectedListener();
			// A listener is told only when there is one and the position is inside the adapter. A
			// position past the adapter's end posts nothing.
			if (l != null && spinner.getAdapter() != null && position < spinner.getAdapter().getCount()) {
				// The id passed is the position itself.
				spinner.post(() -> l.onItemSelected(spinner, null, position, position));
			}
		}
	}

	/**
	 * These are set anew before each test by start().
	 */
	private AppDriver d;
	private TradeTabHost_Fund host;
	private View form; // the last order form
	private ViewGroup contentLayout; // the fund tab's page

	@Before
	public void start() throws Exception {
		d = AppDriver.start();
		// The trade tab is tapped only after the app's passwordCount is above zero. The wait gives
		// up after 5 s.
		AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
		d.tapTab(6);
		login(d, "10001", "123456", -1);
		// After the login, the current screen must be the fund host. If the login ended anywhere
		// else, this cast fails.
		host = (TradeTabHost_Fund) d.current();
		// The field is read by its name. Renaming contentLayout in the host breaks every test
		// here.
		contentLayout = (ViewGroup) AppDriver.field(host, "contentLayout");
	}

	@After
	public void stop() {
		d.stop();
	}

	private View content() {
		// Each menu tap replaces this child, so it is fetched again after every tap rather than
		// kept.
		return contentLayout.getChildAt(0);
	}

	// fills a fund form's code (the form asks for the fund's details) and amount, commits and confirms
	private String order(String menu, String code, String amount) throws Exception {
		tap(host.subTitle1, menu);
		// Kept in the field so that step() and the test's later checks read this same form.
		form = content();
		((EditText) form.findViewById(R.id.simple_input_0)).setText(code);
		// 可用资金 (可赎份额) comes with the fund's details and then the balance (146/59, 146/2)
		AppDriver.waitFor(() -> ((EditText) form.findViewById(R.id.simple_input_3)).length() > 0, 5000);
		((EditText) form.findViewById(R.id.simple_input_4)).setText(amount);
		// step() leaves the amount as it found it, so the order goes in at the amount given.
		step(R.id.simple_input_4);
		AppDriver.show(menu, form);
		// Taken before the commit, so that nextAlert waits for a dialog newer than this one.
		AlertDialog before = lastAlert();
		form.findViewById(R.id.btn_commit).performClick();
		// The first dialog after the commit is the confirmation. The answer comes only after its
		// 确定.
		nextAlert(before, 2000);
		AlertDialog confirm = lastAlert();
		ok(confirm);
		// This returns the answer's message, e.g. one starting with 委托编号：.
		return nextAlert(confirm, 5000);
	}

	// the form's −/+ have a size and step its amount by 1000
	private void step(int amountId) throws Exception {
		EditText amount = (EditText) form.findViewById(amountId);
		// The amount must already hold a number. An empty field throws here.
		double was = Double.parseDouble(amount.getText().toString());
		// The buttons are tapped only once they are on screen.
		AppDriver.assertOnScreen(form);
		AppDriver.tap(form.findViewById(R.id.iv_plus));
		// The tolerance of 0.001 absorbs the double rounding of values such as 12345.
		assertEquals(was + 1000, Double.parseDouble(amount.getText().toString()), 0.001);
		AppDriver.tap(form.findViewById(R.id.iv_minus));
		assertEquals(was, Double.parseDouble(amount.getText().toString()), 0.001);
	}

	@Test
	public void purchaseRedeemSubscribeSwitchAndDividendAreListed() throws Exception {
		// 12345 at 1.2345 buys 10000 shares.
		String r = order("申购", "519001", "12345");
		assertTrue(r, r.startsWith("委托编号："));
		// 2000 shares redeemed at 1.2345 come back as 2469.
		r = order("赎回", "519001", "2000");
		assertTrue(r, r.startsWith("委托编号："));
		// 可赎份额 when the form opened: 12345 / 1.2345
		assertEquals("10000.00", ((EditText) form.findViewById(R.id.simple_input_3)).getText().toString());
		r = order("认购", "519100", "5000");
		assertTrue(r, r.startsWith("委托编号："));
		// the 申购 form's 可用资金 is 持仓's, the subscription's 5000 frozen: 100000 - 12345 + 2469 - 5000
		tap(host.subTitle1, "申购");
		((EditText) content().findViewById(R.id.simple_input_0)).setText("519001");
		AppDriver.waitFor(() -> ((EditText) content().findViewById(R.id.simple_input_3)).length() > 0, 5000);
		String available = ((EditText) content().findViewById(R.id.simple_input_3)).getText().toString();
		// 100000 - 12345 + 2469 - 5000 = 85124.
		assertEquals(85124.00, Double.parseDouble(available), 0.001);
		tap(host.subTitle1, "持仓");
		// 持仓 fills from its own answer, so this waits until the same figure shows there.
		AppDriver.waitFor(() -> AppDriver.texts(content()).contains("可用资金: | " + available), 5000);
		String held = AppDriver.show("持仓", content());
		assertTrue(held, held.contains("可用资金: | " + available));
		// the subscription waits for the fund's offering period: 撤单 lists it and cancels it
		tap(host.subTitle1, "撤单");
		ListView cancels = (ListView) content().findViewById(R.id.listview);
		// Only the subscription is still open, so the list has exactly one row.
		AppDriver.waitFor(() -> rows(cancels).size() == 1, 4000);
		System.out.println("[撤单] " + rows(cancels));
		AlertDialog shown = lastAlert();
		// The row's view comes from the adapter, since the list may not have laid it out yet.
		cancels.performItemClick(cancels.getAdapter().getView(0, null, cancels), 0, 0);
		assertTrue(nextAlert(shown, 2000).contains("基金代码：  519100"));
		shown = lastAlert();
		ok(shown);
		assertEquals("撤单请求已发送！", nextAlert(shown, 4000));
		// This closes the answer dialog.
		ok(lastAlert());

		tap(host.subTitle1, "分红");
		form = content();
		((EditText) form.findViewById(R.id.simple_input_0)).setText("519001");
		AppDriver.waitFor(() -> AppDriver.texts(form).contains("华夏成长"), 5000);
		((Spinner) form.findViewById(R.id.simple_spinner_1)).setSelection(1);
		AppDriver.show("分红", form);
		AlertDialog before = lastAlert();
		form.findViewById(R.id.btn_commit).performClick();
		assertTrue(nextAlert(before, 5000).startsWith("合同序号"));

		tap(host.subTitle1, "转换");
		form = content();
		((EditText) form.findViewById(R.id.simple_input_0)).setText("519001");
		// The code typed next is used only once 可转份额 of the source fund has come.
		AppDriver.waitFor(() -> ((EditText) form.findViewById(R.id.simple_input_5)).length() > 0, 5000);
		((EditText) form.findViewById(R.id.simple_input_1)).setText("519002");
		// 全部 fills in the 可转份额 shown (8000.00), and − steps down from it
		AppDriver.tap(form.findViewById(R.id.btn_all));
		AppDriver.tap(form.findViewById(R.id.iv_minus));
		// 8000 - 1000 = 7000.
		assertEquals("7000", ((EditText) form.findViewById(R.id.simple_input_2)).getText().toString());
		// a lone point there steps as none: + gives 1000
		((EditText) form.findViewById(R.id.simple_input_2)).setText(".");
		AppDriver.tap(form.findViewById(R.id.iv_plus));
		assertEquals("1000", ((EditText) form.findViewById(R.id.simple_input_2)).getText().toString());
		((EditText) form.findViewById(R.id.simple_input_2)).setText("1000");
		step(R.id.simple_input_2);
		AppDriver.show("转换", form);
		// the fund's company, and the shares it may switch: 10000 - 2000 redeemed
		assertEquals("华夏基金", ((EditText) form.findViewById(R.id.simple_input_4)).getText().toString());
		assertEquals("8000.00", ((EditText) form.findViewById(R.id.simple_input_5)).getText().toString());
		before = lastAlert();
		form.findViewById(R.id.btn_commit).performClick();
		nextAlert(before, 2000);
		ok(lastAlert());

		// holdings: 12345 / 1.2345 = 10000 shares, less 2000 redeemed and 1000 switched; 1000 × 1.2345 / 1.05
		tap(host.subTitle1, "持仓");
		// This waits for both rows and for the cash figure. 90124 is 85124 plus the 5000 set free
		// by the cancelled subscription.
		AppDriver.waitFor(() -> rows((ListView) content().findViewById(R.id.listview)).size() == 2 && AppDriver.texts(content()).contains("90124.00"), 5000);
		List<String> rows = rows((ListView) content().findViewById(R.id.listview));
		System.out.println("[持仓] " + rows);
		assertEquals(2, rows.size());
		// 10000 - 2000 - 1000 = 7000 shares are left. 1000 × 1.2345 / 1.05 = 1175.714…, shown as
		// 1175.71.
		assertTrue(rows.toString(), rows.toString().contains("7000.00") && rows.toString().contains("1175.71"));
		assertTrue(AppDriver.texts(content()), AppDriver.texts(content()).contains("90124.00")); // 100000 - 12345 + 2469

		tap(host.subTitle1, "查询");
		tap(host.subTitle2, "当日委托");
		// The five orders are 申购, 赎回, 认购 (cancelled, 已撤), 分红设置 and 转换.
		AppDriver.waitFor(() -> rows((ListView) content().findViewById(R.id.listview)).size() == 5, 5000);
		rows = rows((ListView) content().findViewById(R.id.listview));
		System.out.println("[当日委托] " + rows);
		assertEquals(5, rows.size());
		assertTrue(rows.toString(), rows.toString().contains("已撤"));
		for (String kind : new String[] { "申购", "赎回", "认购", "分红设置", "转换" }) {
			assertTrue(kind, rows.toString().contains(kind));
		}
		tap(host.subTitle2, "历史委托");
		AppDriver.waitFor(() -> rows((ListView) content().findViewById(R.id.listview)).size() > 0, 5000);
		rows = rows((ListView) content().findViewById(R.id.listview));
		System.out.println("[历史委托] " + rows);
		// The first history row must be 519001's, and confirmed.
		assertTrue(rows.toString(), rows.get(0).startsWith("华夏成长 | 519001 |") && rows.get(0).contains("| 已确认 |"));

		// 全部 of the switched-in fund redeems the 可赎份额 shown, and no 0.00 row of it stays
		tap(host.subTitle1, "赎回");
		form = content();
		((EditText) form.findViewById(R.id.simple_input_0)).setText("519002");
		AppDriver.waitFor(() -> ((EditText) form.findViewById(R.id.simple_input_3)).length() > 0, 5000);
		assertEquals("1175.71", ((EditText) form.findViewById(R.id.simple_input_3)).getText().toString());
		AppDriver.tap(form.findViewById(R.id.btn_all));
		AppDriver.show("赎回 全部", form);
		before = lastAlert();
		form.findViewById(R.id.btn_commit).performClick();
		nextAlert(before, 2000);
		AlertDialog confirm = lastAlert();
		ok(confirm);
		r = nextAlert(confirm, 5000);
		assertTrue(r, r.startsWith("委托编号："));
		tap(host.subTitle1, "持仓");
		// After 全部 of 519002, only the 519001 row is left.
		AppDriver.waitFor(() -> rows((ListView) content().findViewById(R.id.listview)).size() == 1, 5000);
		rows = rows((ListView) content().findViewById(R.id.listview));
		System.out.println("[持仓] " + rows);
		assertEquals(1, rows.size());
		assertTrue(rows.toString(), rows.get(0).contains("519001") && rows.get(0).contains("7000.00"));
	}

	@Test
	public void accountOpeningAndRiskTest() throws Exception {
		// no account with 南方基金 yet: its fund is refused, then the opening form offers that company alone
		String r = order("申购", "202001", "1000");
		// The refusal is the answer itself, since order() returns the message of the dialog after
		// the confirmation.
		assertEquals("未开立南方基金的基金账户", r);
		ok(lastAlert());
		tap(host.subTitle1, "开户");
		tap(content(), "同意开户");
		View form = content();
		((EditText) form.findViewById(R.id.simple_text_7)).setText("北京市西城区金融大街1号");
		((EditText) form.findViewById(R.id.simple_text_9)).setText("100033");
		Spinner companies = (Spinner) form.findViewById(R.id.simple_text_4);
		// One second of the main looper lets the company list arrive before it is counted.
		AppDriver.runMainLooper(1000);
		assertEquals(1, companies.getCount());
		assertEquals("03", AppDriver.field(companies.getItemAtPosition(0), "name"));
		companies.setSelection(0);
		// This delivers the selection that ShadowLaterSpinner posted.
		AppDriver.runMainLooper(300);
		AppDriver.show("开户", form);
		AlertDialog before = lastAlert();
		tap(form, "开户");
		assertEquals("开户成功！", nextAlert(before, 5000));
		ok(lastAlert());
		// Once the account is open, the same order that was refused goes through.
		r = order("申购", "202001", "1000");
		assertTrue(r, r.startsWith("委托编号："));

		tap(host.subTitle1, "风险测评");
		android.webkit.WebView page = (android.webkit.WebView) content().findViewById(R.id.webview);
		// The page loads its test from the app's assets, not from the network.
		String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
		System.out.println("[风险测评] " + url);
		assertEquals("file:///android_asset/problem.html", url);
	}
}
