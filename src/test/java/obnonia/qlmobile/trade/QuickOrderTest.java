package obnonia.qlmobile.trade;

import static obnonia.qlmobile.trade.TradeTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.ui.AppDriver;
import obnonia.qlmobile.ui.StockPageTest;

/**
 * Quick order (闪电买卖) from the stock page: a tap on 卖一's row of 600000's order book, not yet logged in to
 * trading, opens the trade login popup, then the quick sell form at 卖一's price; 买三's row the quick buy form at its price; its order is answered by the trade server stand-in
 * and listed in today's entrusts, which 查看 opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickOrderTest {

	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void quickBuyFromTheOrderBook() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			// the book's rows: 卖一's opens the quick sell at its price (after the trade login), 买三's the quick buy at its own
			View book = book(d);
			TextView sell1 = sellOne(book);
			String sellPrice = sell1.getText().toString();
			((View) sell1.getParent()).performClick();
			// The trade login popup is given 500 ms to show, since no one is logged in to trading
			// yet.
			AppDriver.runMainLooper(500);
			// This login uses attribute -1, not the margin attribute 1.
			login(d, "10001", "123456", -1);
			assertTrue(d.tabs.quickTradePopup.isShowing());
			assertTrue(AppDriver.texts(d.tabs.quickTradePopup.getContentView()).startsWith("买入 | 卖出 | "));
			View sellForm = d.tabs.quickTradePopup.sellView;
			AppDriver.show("闪电卖出 600000", sellForm);
			assertEquals(sellPrice, ((EditText) sellForm.findViewById(R.id.edit_trade_price)).getText().toString());

			// buy_simple_txt_4 is the 买三 price cell in either panel.
			TextView buy3 = (TextView) book.findViewById(R.id.buy_simple_txt_4);
			String price = buy3.getText().toString();
			((View) buy3.getParent()).performClick();
			AppDriver.runMainLooper(500);
			View form = d.tabs.quickTradePopup.buyView;
			TextView name = (TextView) form.findViewById(R.id.txt_name), max = (TextView) form.findViewById(R.id.txt_amount_max);
			AppDriver.waitFor(() -> name.getText().toString().equals("浦发银行"), 5000);
			assertEquals(price, ((EditText) form.findViewById(R.id.edit_trade_price)).getText().toString());
			// 可买: 10001's RMB 100000.00 at 买三's price, in lots of 100
			String most = new java.math.BigDecimal(100000).divide(new java.math.BigDecimal(price), 0, java.math.RoundingMode.FLOOR)
					.intValue() / 100 * 100 + "";
			AppDriver.waitFor(() -> max.getText().toString().equals(most), 5000);
			((EditText) form.findViewById(R.id.edit_trade_amount)).setText("100");
			AppDriver.show("闪电买入 600000", form);
			AppDriver.assertOnScreen(d.tabs.quickTradePopup.getContentView());
			// Typing the quantity must not change the maximum the form offers.
			assertEquals(most, max.getText().toString());
			AlertDialog before = lastAlert();
			form.findViewById(R.id.button_commit).performClick();
			String confirm = nextAlert(before, 5000);
			assertTrue(confirm, confirm.contains("600000 (浦发银行)") && confirm.contains("交易类别：买入") && confirm.contains(price));
			before = lastAlert();
			ok(before);
			String sent = nextAlert(before, 8000);
			assertTrue(sent, sent.startsWith("委托编号："));
			// 查看 opens the trade tab's 查询 > 当日委托, which lists the order
			press(lastAlert(), DialogInterface.BUTTON_NEUTRAL);
			View root = d.current().getWindow().getDecorView();
			ListView list = (ListView) root.findViewById(R.id.listview);
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Only CellTable items carry cells, and other adapter items are skipped.
				if (list.getAdapter().getItem(i) instanceof TradeListItemView.CellTable) {
					for (Object cell : (java.util.List<?>) AppDriver.field(list.getAdapter().getItem(i), "cells")) {
						rows.append(((TradeListItemView.CellTable.Cell) cell).text).append(" | ");
					}
				}
			}
			System.out.println("[当日委托] " + rows);
			// The order number is the answer with the "委托编号：" prefix removed.
			assertTrue(rows.toString(), rows.toString().contains(sent.substring("委托编号：".length())) && rows.toString().contains("浦发银行"));
		} finally {
			d.stop();
		}
	}

	/** the quick order's trade login closed with 取消: the 交易 tab then asks for the trade login, which logs in */
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void tradeTabAfterACancelledQuickOrderLogin() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			((View) sellOne(book(d)).getParent()).performClick();
			AppDriver.runMainLooper(500);
			// The popup is reached by reflection, as the test has no other access to it.
			TradeLoginPopup popup = (TradeLoginPopup) AppDriver.field(d.tabs, "tradeLoginPopup");
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(R.id.btn_trade_cancel).performClick();
			assertTrue(!popup.isShowing());
			// The tab's own view is clicked, so the tab group's listener runs as it would after a
			// user's tap.
			d.tabs.tabGroup.getChildAt(d.tradeTab()).performClick();
			AppDriver.runMainLooper(500);
			// Cancelling must not leave trading half logged in. The tab asks for the login again.
			assertTrue(popup.isShowing());
			login(d, "10001", "123456", -1);
			assertTrue(d.app.tradeLoggedIn);
		} finally {
			d.stop();
		}
	}

	/** 600000's stock page, found by the search, and its order book (the ten levels when shown) */
	private static View book(AppDriver d) throws Exception {
		AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
		Activity page = StockPageTest.search(d, d.current(), "600000");
		// The ten-level panel is used when shown, else the five-level one. sellOne depends on
		// which panel this returns.
		return page.findViewById(page.findViewById(R.id.pricePanelLevel2).isShown() ? R.id.pricePanelLevel2 : R.id.pricePanelLevel1);
	}

	/** the book's 卖一 price */
	private static TextView sellOne(View book) {
		// The cell id for 卖一 differs between the two panels.
		return (TextView) book.findViewById(book.getId() == R.id.pricePanelLevel2 ? R.id.sell_simple_txt_18 : R.id.sell_simple_txt_8);
	}
}
