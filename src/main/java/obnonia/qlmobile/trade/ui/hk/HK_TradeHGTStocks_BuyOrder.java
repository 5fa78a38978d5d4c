/*
 * Buy order panel that sets up the shared order listeners when it is inflated and adds a back
 * button leading to the modify page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import obnonia.qlmobile.tools.Logger;

public class HK_TradeHGTStocks_BuyOrder extends HK_TradeHGTStocks_SendOrder_Base{

	public HK_TradeHGTStocks_BuyOrder(Context context) {
		super(context);
	}

	public HK_TradeHGTStocks_BuyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate(){
		Logger.logDebugTag("HK_Buy", "onFinishInflate");
		
		initListeners();
		
		super.onFinishInflate();
	}
	
	@Override
	protected void initListeners(){
		super.initListeners();
		backListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a panel whose pageFrom is 3, as the host sets in onCreate, reacts.
				// defaultPage goes back to 3, the host flips to the modify view, and the modify
				// request is sent again with tradeBusy cleared.
				if(pageFrom==3){
					Logger.logDebugTag("HK_Buy", "--->Modify");
					app.hkHgtStocksActivity.defaultPage = 3;
					app.hkHgtStocksActivity.switchPage(3, app.hkHgtStocksActivity.modifyOrderView);
					app.tradeBusy = false; // 可以进行下一次操作
					app.hkHgtStocksActivity.modifyOrder.sendRequest(1);
				}
			}
		};
	}
	
	public void setLayoutStockBoard(LinearLayout stockBoard){
		stockBoardLayout = stockBoard;
	}
	
}
