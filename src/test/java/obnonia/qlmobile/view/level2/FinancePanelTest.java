package obnonia.qlmobile.view.level2;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;

@RunWith(RobolectricTestRunner.class)
public class FinancePanelTest {

	private FinancePanel bind(Quote quote) {
		FinancePanel panel = new FinancePanel(RuntimeEnvironment.getApplication());
		panel.onFinishInflate();
		panel.bindQuote(quote);
		return panel;
	}

	private TextView text(FinancePanel panel, int id) {
		return (TextView) panel.findViewById(id);
	}

	@Test
	public void pricesAreShownWithTheirUpDownColour() {
		Quote quote = new Quote();
		quote.currentPrice = 100000;
		quote.openPrice = 105000;
		quote.dayHigh = 98000;
		quote.precision = 2;
		FinancePanel panel = bind(quote);
		assertEquals("10.50", text(panel, R.id.simple_txt_0).getText().toString());
		assertEquals(0xFFF44949, text(panel, R.id.simple_txt_0).getCurrentTextColor());
		assertEquals("9.80", text(panel, R.id.simple_txt_3).getText().toString());
		assertEquals(0xFF339900, text(panel, R.id.simple_txt_3).getCurrentTextColor());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void missingValuesShowDashesAndOptionsHideTheBottomRows() {
		Quote quote = new Quote();
		quote.category = 5;
		FinancePanel panel = bind(quote);
		assertEquals("----", text(panel, R.id.simple_txt_0).getText().toString());
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.bottom_layout).getVisibility());
	}
}
