/*
 * Shows the fund account opening form in a window without a title. The activity registers itself
 * in app.openAccountActivity, so refresh can later redraw the form's text and refill its fields.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.Window;

/**
 * 基金开户
 */
public class OpenAccountActivity extends TradeBaseActivity {

	private Layout_Fund_KH accountLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app.openAccountActivity = this;
		accountLayout = new Layout_Fund_KH(context);
		setContentView(accountLayout);
	}

	public void refresh() {
		accountLayout.showTextView();
		accountLayout.fillFields();
	}
}
