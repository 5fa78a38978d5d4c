/*
 * Builds a finance panel directly, runs its inflate hook by hand, binds a Quote, and checks the
 * texts and row visibility it then shows for a quote with no values set.
 */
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
		// The panel is made with its constructor rather than inflated from XML, so onFinishInflate
		// must be called before bindQuote.
		panel.onFinishInflate();
		panel.bindQuote(quote);
		return panel;
	}

	private TextView text(FinancePanel panel, int id) {
		return (TextView) panel.findViewById(id);
	}

	// the stock page's run (StockPageTest) shows a stock's panel; no stock of the stand-in is an option or a future
	@Test
	public void missingValuesShowDashesAndOptionsHideTheBottomRows() {
		Quote quote = new Quote();
		// Only the category is set, and every value is left at its default; the test expects four
		// dashes for the missing values and category 5 to hide the bottom layout.
		quote.category = 5;
		FinancePanel panel = bind(quote);
		assertEquals("----", text(panel, R.id.simple_txt_0).getText().toString());
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.bottom_layout).getVisibility());
	}
}
