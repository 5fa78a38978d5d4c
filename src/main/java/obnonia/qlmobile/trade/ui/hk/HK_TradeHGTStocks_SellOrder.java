/*
 * Sell-order panel built on the shared send-order base. On inflate it builds its listeners before
 * the base finishes inflating. It stretches the Sell_Order row to full width each time the window
 * becomes visible. It replaces backListener so that leaving the panel goes back either to the
 * holdings view or to the modify-order page, depending on tradeType.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tools.Logger;

public class HK_TradeHGTStocks_SellOrder extends HK_TradeHGTStocks_SendOrder_Base {
	public HK_TradeHGTStocks_SellOrder(Context context) {
		super(context);
	}
	
	public HK_TradeHGTStocks_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_Sell", "onFinishInflate");
		Logger.logDebugTag("TAG", " ----------- aaaaaaa ");
		// Called before super.onFinishInflate(), so the listeners exist by the time the base's
		// inflation step runs.
		initListeners();
		super.onFinishInflate();
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->visibility = " + visibility);
		if (visibility == View.VISIBLE) {
			// Logs a third of the screen width after margins: 1080 px gives (1080 - 16 - 2) / 3 =
			// 354. The value is only logged, never applied.
			Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->width = " + (app.displayMetrics.widthPixels - 8 * 2 - 2) / 3);
			
			View sellVolumeLine = findViewById(obnonia.qlmobile.tablet.yinhe.hk.R.id.Sell_Order);
			ViewGroup.LayoutParams lp = sellVolumeLine.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			sellVolumeLine.setLayoutParams(lp);
		} 
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		// tradeType 11 reloads page 0 of the holdings view. tradeType 3 switches back to page 3,
		// clears tradeBusy and makes the modify list send its request again. Any other type does
		// nothing.
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tradeType == 11) {
					Logger.logDebugTag("HK_Sell", "--->Keep Stock");
					app.hkKeepActivity.stockViewType = 11;
					app.hkKeepActivity.changeView(11, app.hkKeepActivity.stockView);
					app.hkKeepActivity.stockView.loadPage(0);
				} else if (tradeType == 3) {
					Logger.logDebugTag("HK_Sell", "--->Modify");
					app.hkHgtStocksActivity.defaultPage = 3;
					app.hkHgtStocksActivity.switchPage(3, app.hkHgtStocksActivity.modifyOrderView);
					app.tradeBusy = false;
					app.hkHgtStocksActivity.modifyOrder.sendRequest(1);
				} 
			}
		};
	}

	
}
