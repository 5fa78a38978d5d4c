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

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AppDriver;
import obnonia.qlmobile.ui.StockPageTest;

/**
 * Quick order (闪电买卖) from the stock page: a tap on a bid price of 600000's order book, not yet logged in to
 * trading, opens the trade login popup, then the quick buy form; its order is answered by the trade server stand-in
 * and listed in today's entrusts, which 查看 opens.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickOrderTest {

	@Test
	public void quickBuyFromTheOrderBook() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
			Activity page = StockPageTest.search(d, d.current(), "600000");
			View book = page.findViewById(R.id.pricePanelLevel1).isShown() ? page.findViewById(R.id.pricePanelLevel1)
					: page.findViewById(R.id.pricePanelLevel2);
			((View) book.findViewById(R.id.buy_simple_txt_0).getParent()).performClick();
			AppDriver.runMainLooper(500);
			login(d, "10001", "123456", -1);

			View form = d.tabs.quickTradePopup.buyView;
			assertTrue(d.tabs.quickTradePopup.isShowing());
			assertTrue(AppDriver.texts(d.tabs.quickTradePopup.getContentView()).startsWith("买入 | 卖出 | "));
			TextView name = (TextView) form.findViewById(R.id.txt_name), max = (TextView) form.findViewById(R.id.txt_amount_max);
			AppDriver.waitFor(() -> name.getText().toString().equals("浦发银行"), 5000);
			((EditText) form.findViewById(R.id.edit_trade_price)).setText("7.85");
			// 可买: 10001's RMB 100000.00 at 7.85, in lots of 100
			AppDriver.waitFor(() -> max.getText().toString().equals("12700"), 5000);
			((EditText) form.findViewById(R.id.edit_trade_amount)).setText("100");
			AppDriver.show("闪电买入 600000", form);
			assertEquals("12700", max.getText().toString());
			AlertDialog before = lastAlert();
			form.findViewById(R.id.button_commit).performClick();
			String confirm = nextAlert(before, 5000);
			assertTrue(confirm, confirm.contains("600000 (浦发银行)") && confirm.contains("交易类别：买入") && confirm.contains("7.85"));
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
				if (list.getAdapter().getItem(i) instanceof TradeListItemView.CellTable) {
					for (Object cell : (java.util.List<?>) AppDriver.field(list.getAdapter().getItem(i), "cells")) {
						rows.append(((TradeListItemView.CellTable.Cell) cell).text).append(" | ");
					}
				}
			}
			System.out.println("[当日委托] " + rows);
			assertTrue(rows.toString(), rows.toString().contains(sent.substring("委托编号：".length())) && rows.toString().contains("浦发银行"));
		} finally {
			d.stop();
		}
	}
}
