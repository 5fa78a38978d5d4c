/*
 * Buy panel built on AG_TradeStocks_SendOrder_Base. After inflation it installs its listeners and
 * replaces backListener, so that when pendingType is 3 the back button returns to the host
 * activity's modify page.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class AG_TradeStocks_BuyOrder extends AG_TradeStocks_SendOrder_Base {

	public AG_TradeStocks_BuyOrder(Context context) {
		super(context);
	}

	public AG_TradeStocks_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_Buy","onFinishInflate");
		// Listeners are installed before the superclass's onFinishInflate runs.
		this.initListeners();
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();

		// Assigned after super.initListeners, so this listener is the one left in the field.
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets defaultPage to 3 so a later modify-tab click shows the same page, clears
				// app.tradeBusy and reloads the order list; any other pendingType does nothing.
				if (pendingType == 3) { // 如果从改单转发，返回到改单界面。
					Logger.logDebugTag("HK_Buy","--->Modify");
					
					app.agStocksActivity.defaultPage = 3;
					app.agStocksActivity.switchPage(3, app.agStocksActivity.modifyOrderView);
					app.tradeBusy = false;
					app.agStocksActivity.modifyOrderPage.requestOrderList(1);
				}
			}
		};
	}	
	
}
