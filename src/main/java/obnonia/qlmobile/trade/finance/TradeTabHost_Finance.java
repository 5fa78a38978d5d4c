/*
 * Finance trade tab host that registers itself on the app object when created and supplies one
 * query page; it builds no report pages.
 */
package obnonia.qlmobile.trade.finance;

import android.os.Bundle;
import android.view.View;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.fund.Layout_Fund_FXCP;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class TradeTabHost_Finance extends TradeTabHost_Base {
	public static final String TAG2 = TradeTabHost_Finance.class.getSimpleName();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app2.tradeTabHostFinance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebugTag(TAG2, "onResume");
	}

	protected View createReportView(int id) {
		View view = null;
		
		return view;
	}

	protected View createQueryView(int id) {
		View view = null;
		
		// Only id 1007 yields a view; any other id returns null, as createReportView does for
		// every id.
		switch(id) {
		case 1007:
			view = new Layout_Fund_FXCP(context2);
			break;
		}
		
		return view;
	}

}
