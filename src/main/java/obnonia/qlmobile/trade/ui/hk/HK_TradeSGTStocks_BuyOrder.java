/*
 * Buy-order form view built on the send-order base. It adds a back button that, on forms opened
 * from the modify page, returns the hosting activity to that page and refreshes its list.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import obnonia.qlmobile.tools.Logger;

public class HK_TradeSGTStocks_BuyOrder extends HK_TradeSGTStocks_SendOrder_Base {

	public HK_TradeSGTStocks_BuyOrder(Context context) {
		super(context);
	}

	public HK_TradeSGTStocks_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_Buy", "onFinishInflate");
		// Listeners are set up before the superclass finishes inflation.
		initListeners();
		super.onFinishInflate();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		// 返回按钮
		backClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Only forms with sourcePage 3, such as page 5 built in the activity's onCreate,
				// react; on other buy forms the button does nothing.
				if(sourcePage==3){
					//Modify
					Logger.logDebugTag("HK_Buy", "--->Modify");
					// Resetting modifyPage means the next modify-tab press also shows page 3.
					app.hkSgtStocksActivity.modifyPage = 3;
					app.hkSgtStocksActivity.switchPage(3, app.hkSgtStocksActivity.modifyOrderView);
					app.tradeBusy = false;
					app.hkSgtStocksActivity.modifyOrder.sendQueryRequest(1);
				}
			}
		};
	}
	
	public void setLayoutStockBoard(LinearLayout board) {
		stockBoardLayout = board;
	}
	
}
