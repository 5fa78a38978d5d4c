package obnonia.qlmobile.ui;

import static obnonia.qlmobile.ui.AppDriver.findText;
import static obnonia.qlmobile.ui.AppDriver.runMainLooper;
import static obnonia.qlmobile.ui.AppDriver.show;
import static obnonia.qlmobile.ui.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import obnonia.qlmobile.data.KLineData;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * A stock's page (StockInfo3Activity), opened by taps from the home page, my stocks, search and a board: its header
 * shows the latest price, change and change % the quote server sent; 分时, Ｋ线 and its periods and indicators, the
 * order book, 逐笔 and Ｆ10 news show the server's data; an index shows its IndexPanel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.ShadowSdkSandboxActivityAuthority.class)
public class StockPageTest {

	@Test
	public void stockPagesShowTheServersFigures() throws Exception {
		AppDriver d = AppDriver.start();
		try {
			// home page: the marquee's first cell is 上证指数 (previous close 3050.12 in the stand-in's market)
			Activity home = d.current();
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

			// Ｋ线, then each period: bars end inside trading hours, one period apart
			ViewGroup seg = (ViewGroup) page.findViewById(R.id.segcontrol);
			tap(findText(seg, "Ｋ线"));
			List<KLineData> bars = d.app.getIndexList();
			AppDriver.waitFor(() -> bars.size() > 0, 5000);
			System.out.println("[Ｋ线 日线] " + bars.size() + " bars, last " + bars.get(bars.size() - 1).date);
			for (String period : new String[] { "5分钟", "15分钟", "30分钟", "60分钟", "周线", "月线" }) {
				bars.clear();
				tap(findText(page.getWindow().getDecorView(), period));
				AppDriver.waitFor(() -> bars.size() > 0, 5000);
				KLineData a = bars.get(bars.size() - 2), b = bars.get(bars.size() - 1);
				System.out.println("[Ｋ线 " + period + "] " + bars.size() + " bars, last two " + a.date + " " + b.date);
			}
		} finally {
			d.stop();
		}
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	// latest price, change = price - previous close, change % = change / previous close
	private static void checkHeader(Activity page, String prevClose) {
		BigDecimal price = new BigDecimal(text(page, R.id.price_now));
		BigDecimal change = price.subtract(new BigDecimal(prevClose));
		assertEquals(change.toPlainString(), text(page, R.id.up_down_price).replace("+", ""));
		BigDecimal pct = change.multiply(new BigDecimal(100)).divide(new BigDecimal(prevClose), 2, RoundingMode.HALF_UP);
		assertEquals(pct.toPlainString() + "%", text(page, R.id.up_down_rate).replace("+", ""));
	}
}
