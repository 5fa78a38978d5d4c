/*
 * Shows a paged list from the trade session with no date filter, and opens a detail screen for a
 * tapped row. requestPage gives the session this view's handler and sends modifyInterest, where
 * only startPos and pageSize change between calls. The inherited loadListData and buildListItem
 * fill the list, with loadDetail turning each reply row into a map keyed by column type.
 * onCustomMessage passes the chosen row and column labels to TradeDetailActivity through app.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_RQMX extends RR_TradeQuery_Base {

	/**
	 * Kept so onCustomMessage can start the detail activity.
	 */
	private Context context7;
	
	public RR_TradeQuery_RQMX(Context context, AttributeSet attr) {
		super(context, attr);
		context7 = context;
		accountType = 10125;
		pageIndex = 0x7D;
	}

	public RR_TradeQuery_RQMX(Context context) {
		super(context);
		context7 = context;
		accountType = 10125;
		pageIndex = 0x7D;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		queryButton.setText("刷新");
    	
    	// No dates are sent, so the date buttons are hidden and get no listeners.
    	startDateButton.setVisibility(View.GONE);
    	endDateButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void requestPage(int requestType) {
		// When tradeBusy is set, this call only clears it.
		if(app.tradeBusy){
			app.tradeBusy = false;
			return;
		}
		
		Logger.logDebugTag("RR_TradeQuery_RQMX", "SendRequest");
		
		// A non-zero requestType resets to an empty list at row 0; 0 requests the next window from
		// startPos.
		if(requestType != 0) {
			rowData.clear();
			listItems.clear();
			startPos = 0;
		}
		
		loadingMore = true;
		adapter.showLoadingFooter(true);
		
		app.tradeSession.setHandler(handler);
		// Only the last two arguments, the paging window, change between calls.
		app.tradeSession.modifyInterest("", "", 0, 0, startPos, pageSize);

		
		Logger.logDebugTag("RR_TradeQuery_RQMX", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
	}

	@Override
	protected void loadListData() {
		super.loadListData();
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(
			Map<Integer, String> data) {
		
		return super.buildListItem(data);
	}

	@Override
	protected Map<Integer, String> loadDetail(int index) {
		// Every field read below comes from the row seekRow selects; a null reply or a negative
		// index gives null.
		if(reply != null && index >= 0) {
			reply.seekRow(index);
		} else {
			return null;
		}
		
		Map<Integer, String> detail = new HashMap<Integer, String>();
		
		for(int i=0; i<columnItems.length; i++) {
			String str = columnItems[i].toString();
			String data = new String();
			
			// Column types 7 and 6 become decimal text via getInt, and the rest are read as
			// strings.
			if((columnTypes[i] == 7) || (columnTypes[i] == 6))
				data = String.valueOf(reply.getInt(columnTypes[i]));
			else
				data = reply.getString(columnTypes[i]);
			
			detail.put(columnTypes[i], data);
		}
		
		return detail;
	}

	@Override
	protected void onCustomMessage(Message msg) {
		// arg1 indexes rowData; app holds the row and labels before the detail activity starts.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = columnItems;
		
		intent  = new Intent(context7, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		intent.putExtras(bundle);
		context7.startActivity(intent);
	}

}
