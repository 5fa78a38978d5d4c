/*
 * Sell-order panel on the shared send-order base, sized like the buy panel. After inflation it
 * installs the base listeners and then sets its own back handler. In keep-stock mode that handler
 * returns the holdings activity to view 11 with page 0 reloaded; otherwise it does nothing.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class SH_TradeBuySell_SellOrder extends SH_TradeBuySell_SendOrder_Base {

	public SH_TradeBuySell_SellOrder(Context context) {
		super(context);
	}

	public SH_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("SH_Sell", "onFinishInflate");
		// Listeners are assigned before super.onFinishInflate() runs.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Logger.logDebugTag("SH_Sell",
				"onWindowVisibilityChanged->visibility = " + visibility);
		// Example: widthPixels 800 gives (800 - 18) / 3 = 260, so the order view gets 520 and the
		// board 260.
		if (visibility == View.VISIBLE) {
			// the order panel takes two thirds of the screen width, the stock board one third
			int parentWidth = (app.displayMetrics.widthPixels - 16 - 2) / 3;
			Logger.logDebugTag("SH_Sell",
					"onWindowVisibilityChanged->width = " + parentWidth);

			View orderView = findViewById(R.id.Sell_Order);
			ViewGroup.LayoutParams orderParam = orderView.getLayoutParams();
			orderParam.width = parentWidth * 2;
			orderView.setLayoutParams(orderParam);

			ViewGroup.LayoutParams boardParm = stockBoard.getLayoutParams();
			boardParm.width = parentWidth;
			stockBoard.setLayoutParams(boardParm);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// Set after super.initListeners(), so after this method the field holds this handler.
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside keep-stock mode a back click does nothing.
				if (keepStockMode == true) {
					Logger.logDebugTag("SH_Sell", "Back--->Keep Stock");
					// Login account code 5 picks the rr holdings activity, and any other code
					// picks the sh one. Both switch to view 11 and reload its stock view from page
					// 0.
					if (app.loginAccountAtt.code == 5) {
						app.rrKeepActivity.changeView(11, app.rrKeepActivity.stockView);
						app.rrKeepActivity.stockView.loadPage(0);
					} else {
						app.shKeepActivity.changeView(11, app.shKeepActivity.stockView);
						app.shKeepActivity.stockView.loadPage(0);
					}
				}
			}
		};
	}
}
