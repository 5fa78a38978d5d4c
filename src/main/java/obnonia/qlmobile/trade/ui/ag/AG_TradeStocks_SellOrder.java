/*
 * Sell-side order form built on the shared send-order base. Its back action depends on
 * pendingType: 11 returns to the holdings stock view and reloads page 0, and 3 switches to the
 * modify-order page and requests its order list. When the window becomes visible, the Sell_Order
 * view is stretched to its parent's width.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class AG_TradeStocks_SellOrder extends AG_TradeStocks_SendOrder_Base
{

	public AG_TradeStocks_SellOrder(Context context)
	{
		super(context);
	}

	public AG_TradeStocks_SellOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.logDebugTag("HK_Sell", "onFinishInflate");
		// Runs before super.onFinishInflate, so backListener is already replaced when the base's
		// inflation logic runs.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->visibility = " + visibility);

	if (visibility == VISIBLE)
	{
		// Only logged; for example, widthPixels 1280 gives (1280 - 18) / 3 = 420.
		int outTextWidth = (app.displayMetrics.widthPixels - 16 - 2) / 3;
		Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->width = " + outTextWidth);
		
		View view = findViewById(R.id.Sell_Order);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		view.setLayoutParams(params);
	}
	}

	@Override
	protected void initListeners()
	{
		super.initListeners();
		
		backListener = new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
		// Any pendingType other than 11 or 3 makes the back tap do nothing.
		if (pendingType == 11)
		{
			Logger.logDebugTag("HK_Sell", "--->Keep Stock");
			app.hkKeepActivity.stockViewType = 11;
			app.hkKeepActivity.changeView(11, app.hkKeepActivity.stockView);
			app.hkKeepActivity.stockView.loadPage(0);

		} else if ( pendingType == 3 )   //修改
        {
            Logger.logDebugTag("HK_Sell", "--->Modify");
            app.agStocksActivity.defaultPage = 3;
            app.agStocksActivity.switchPage(3, app.agStocksActivity.modifyOrderView);
            // tradeBusy is cleared before modifyOrderPage is asked for its order list.
            app.tradeBusy = false;
            app.agStocksActivity.modifyOrderPage.requestOrderList(1);
            return;
        }
			}
		};
	}

}
