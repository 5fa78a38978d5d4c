package obnonia.qlmobile.trade;

import static obnonia.qlmobile.trade.TradeTaps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.ui.AppDriver;

/**
 * Financial products (理财) from the start: the 理财 tab asks for the trade login first, then opens the finance host;
 * its product list and contract against the trade server stand-in's finance desk (stubs/tradeserver/FinanceDesk).
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceTest {
	@Test
	@Config(qualifiers = "w800dp-h1280dp-mdpi")
	public void productsListedAndContractSigned() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			AppDriver.waitFor(() -> d.app.passwordCount > 0, 5000);
			d.tapTab(12); // menu13=理财 in qlmobile.cfg: the trade login first
			login(d, "10001", "123456", -1);
			// After the login the current screen is the finance host.
			TradeTabHost_Finance host = (TradeTabHost_Finance) d.current();
			tap(host.subTitle1, "理财产品");
			View page = ((ViewGroup) host.findViewById(R.id.view_content)).getChildAt(0);
			ListView list = list(page);
			// The rows arrive asynchronously; the finance desk lists two products.
			AppDriver.waitFor(() -> rows(list).size() == 2, 4000);
			List<String> rows = rows(list);
			System.out.println("[理财产品] " + rows);
			// Each row joins its columns with " | "; the first product is not yet signed.
			assertTrue(rows.toString(), rows.get(0).startsWith("稳健理财30天 | LC0001 | HT0001 | 3.20% | 50000.00 | 未签约"));

			// a product's row shows its contract's terms; agreed, the contract's text and then its signing
			AlertDialog before = lastAlert();
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			assertTrue(nextAlert(before, 2000).contains("1. 风险揭示书\r\n\t2. 产品说明书"));
			// Agreeing to the terms opens the contract page inside finance_content.
			ok(lastAlert());
			View contract = ((ViewGroup) page.findViewById(R.id.finance_content)).getChildAt(0);
			TextView text = (TextView) contract.findViewById(R.id.txt_msg);
			// The contract text arrives asynchronously.
			AppDriver.waitFor(() -> text.getText().length() > 0, 4000);
			AppDriver.show("合同", contract);
			assertTrue(text.getText().toString().startsWith("《稳健理财30天》产品合同（编号HT0001）。产品代码LC0001"));
			before = lastAlert();
			// The first commit only turns to page 2 and does not sign.
			contract.findViewById(R.id.button_commit).performClick(); // 2/2: the product's description page
			AppDriver.runMainLooper(300);
			assertEquals("产品说明书(2/2)", ((TextView) contract.findViewById(R.id.title)).getText().toString());
			AppDriver.assertOnScreen(contract); // the check box, 同意 and 取消 below the text
			// Page 2 loads a local asset named after the product code.
			assertEquals("file:///android_asset/finance_LC0001.html",
					org.robolectric.Shadows.shadowOf((android.webkit.WebView) contract.findViewById(R.id.webview)).getLastLoadedUrl());
			// The second commit signs the contract.
			contract.findViewById(R.id.button_commit).performClick(); // sign
			assertEquals("签约成功：稳健理财30天，合同编号HT0001", nextAlert(before, 4000));
			ok(lastAlert());

			// The list is queried again, so the signed state is read back rather than assumed.
			page.findViewById(R.id.btn_query).performClick();
			AppDriver.waitFor(() -> rows(list).toString().contains("已签约"), 4000);
			System.out.println("[理财产品] " + rows(list));
			assertTrue(rows(list).get(0).contains("| 已签约 |"));
		} finally {
			// Stopped in finally, so the driver also stops after a failed assertion.
			d.stop();
		}
	}
}
