/*
 * Fund-trading tab host that turns a numeric function id into the view shown for that tab and
 * registers itself on the shared app2 object when created. createReportView builds a fresh view
 * for each id from 1000 to 1008. It keeps the Layout_Trade_Keep view in a field so onResume can
 * refresh it when functionId is 1008.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Layout_Trade_Keep;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.view.fund.ExchangeLayout;
import obnonia.qlmobile.view.fund.Fund_CancelOrder;
import obnonia.qlmobile.view.fund.OrderPlaceLayout;
import obnonia.qlmobile.view.fund.SetBonusLayout;

public class TradeTabHost_Fund extends TradeTabHost_Base {

	public static final String tag = TradeTabHost_Fund.class.getSimpleName();
	Layout_Trade_Keep keepLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		app2.tradeTabHostFund = this;
		// Set after super.onCreate, so the base class's own onCreate runs before this value is
		// assigned.
		activityStyle = 1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebugTag(tag, "onResume");
		
		switch (functionId) {
		case 1008:
			// keepLayout is null until createReportView has handled id 1008, so a resume before
			// then skips the refresh.
			if (keepLayout != null) 
				keepLayout.refreshData();
			break;
		default:
			break;
		}
		
	}

	protected View createReportView(int index){
		ViewGroup view = null;
		int stateId = index;
		switch(stateId){
			case 1000:
				view = new OrderPlaceLayout(context2,0);
				break;
				
			case 1001:
				view = new OrderPlaceLayout(context2,1);
				// When loaded is set, the code stored at tabNames index 8 is put back into the new
				// form once. The flag is then cleared so later rebuilds start empty.
				if(loaded){
					String bondId = tabNames.get(8);
					((OrderPlaceLayout)view).restoreCode(bondId);
					loaded = false;
				}
				break;
			case 1002:
				view = new OrderPlaceLayout(context2,2);
				break;
			case 1003:
				View layout = LayoutInflater.from(context2)
						.inflate(R.layout.fund_cancelorder, null);
				Fund_CancelOrder cancelOrder = (Fund_CancelOrder) layout
						.findViewById(R.id.Cancel_Order);
				cancelOrder.clearList();
				cancelOrder.loadConfig();
				// 清除查询标志
				app2.tradeBusy = false;
				// The request is sent only after the list is emptied, config is loaded and
				// tradeBusy is reset.
				cancelOrder.requestData();
				view = cancelOrder;
				break;
			case 1004:
				view = new SetBonusLayout(context2);
				break;
			case 1005:
				view = new ExchangeLayout(context2);
				break;
			case 1006:
				view = new Layout_Fund_KH(context2);
				break;
			case 1007:
				view = new Layout_Fund_FXCP(context2);
				break;
			case 1008:
				keepLayout = new Layout_Trade_Keep(context2, TradeTabHost_Fund.this);
				view = keepLayout;
				break;	
			default:
				// Unknown ids return null, so callers must handle a missing view.
				break;
		}
		return  view;
	}
}
