/*
 * Buy-order panel on the shared send-order base. After inflation it installs the base listeners
 * and then swaps the back-click handler for an empty one. Each time its window becomes visible it
 * resizes the order area and the stock board from the current screen width.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class SH_TradeBuySell_BuyOrder extends SH_TradeBuySell_SendOrder_Base {

	public SH_TradeBuySell_BuyOrder(Context context) {
		super(context);
	}

	public SH_TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("SH_Buy", "onFinishInflate");
		// Runs before super.onFinishInflate(), so the listener fields are already assigned when
		// the base finishes its own inflation work.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Logger.logDebugTag("SH_Buy", "onWindowVisibilityChanged->visibility = "
				+ visibility);
		// Only the VISIBLE case resizes; INVISIBLE or GONE leave the last widths in place.
		if (visibility == View.VISIBLE) {
			// the order panel takes two thirds of the screen width, the stock board one third
			int parentWidth = (app.displayMetrics.widthPixels - 16 - 2) / 3;
			Logger.logDebugTag("SH_Buy",
					"onWindowVisibilityChanged->width = " + parentWidth);

			// Example: widthPixels 1280 gives (1280 - 18) / 3 = 420 after integer division, so the
			// order view gets 840 and the board 420.
			View orderView = findViewById(R.id.Buy_Order);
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

		// Assigned after super.initListeners(), so after this method the field holds this empty
		// handler and a back click on the buy panel does nothing here.
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};
	}
}
