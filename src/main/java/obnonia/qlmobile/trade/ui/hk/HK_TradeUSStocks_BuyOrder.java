/*
 * Buy panel of the US stock screen. After inflation it installs its listeners, replacing the
 * back-button listener so that a panel whose sourcePage is 3 returns to the modify page and
 * requests a fresh first page of orders.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

/*************************************************************
 * 美股买入
 ************************************************************/
public class HK_TradeUSStocks_BuyOrder extends HK_TradeUSStocks_SendOrder_Base {
	
	/////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////
	public HK_TradeUSStocks_BuyOrder(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public HK_TradeUSStocks_BuyOrder(Context context){
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_Buy", "onFinishInflate");
		
		// Called before super.onFinishInflate, so the listeners are already assigned when the
		// superclass's version runs.
		initListeners();
		
		super.onFinishInflate();
	}
	
	// Define All listeners in order to Optimize
	@Override
	protected void initListeners() {
		super.initListeners();
		
		// 后退按钮
		backClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any other sourcePage leaves the click with no effect.
				if (sourcePage == 3) {
					
					Logger.logDebugTag("HK_Buy", "--->Modify");
					
					// Setting defaultPage makes a later batch-tab click show this same modify
					// page.
					app.hkUsStocksActivity.defaultPage = 3;
					app.hkUsStocksActivity.showPage(3, app.hkUsStocksActivity.modifyOrderView);
					
					// 清除忙状态，以便立即发送请求
					app.tradeBusy = false;
					app.hkUsStocksActivity.modifyOrder.sendListRequest(1);
				}
			}
		};
	}
}
