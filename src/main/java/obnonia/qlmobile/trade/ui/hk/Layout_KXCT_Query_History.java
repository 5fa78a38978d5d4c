/*
 * Declares a query screen that takes all its behaviour from Layout_Trade_Query, passing the
 * context, tab host and function id straight through.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;

import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class Layout_KXCT_Query_History extends Layout_Trade_Query
{
	static public final String className = Layout_KXCT_Query_History.class.getSimpleName();
	
	
	public Layout_KXCT_Query_History(Context context, TradeTabHost_Base tradeTabHost, int functionId)
	{
		super(context, tradeTabHost, functionId);
		
	}
}
