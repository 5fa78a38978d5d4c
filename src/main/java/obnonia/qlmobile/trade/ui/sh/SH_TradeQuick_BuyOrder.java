/*
 * A buy-order view built on the shared send-order base, whose only change is a back listener that
 * does nothing.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

public class SH_TradeQuick_BuyOrder extends SH_TradeBuySell_SendOrder_Base {

	public SH_TradeQuick_BuyOrder(Context context) {
		super(context);
	}

	public SH_TradeQuick_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("SH_Quick_Buy", "onFinishInflate");
		// The listeners are created before the base class's onFinishInflate runs.
		initListeners();

		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();

		// This replaces the back listener set by super.initListeners, so clicks routed to it have
		// no effect.
		backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}
}
