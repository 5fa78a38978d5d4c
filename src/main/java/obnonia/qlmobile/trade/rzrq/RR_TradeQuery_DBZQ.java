/*
 * Shows a paged list with the date buttons hidden and the query button labeled 刷新; both
 * constructors set account type 10111 and page index 111. requestPage fetches rows through
 * app.tradeSession.cancelTransfer, loadDetail turns one row of reply into a map keyed by column
 * id, and onCustomMessage opens the detail screen for a chosen row.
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
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;

public class RR_TradeQuery_DBZQ extends RR_TradeQuery_Base{
	
	private Context context;
	
	public RR_TradeQuery_DBZQ(Context context) {
		super(context);
		this.context = context;
		accountType = 10111;
		pageIndex =111;
	}
	public RR_TradeQuery_DBZQ(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		accountType = 10111;
		pageIndex =111;
	}

	protected void initViews() {
		super.initViews();
		   
		queryButton.setText("刷新");
		startDateButton.setVisibility(View.GONE);
		endDateButton.setVisibility(View.GONE);
	}

	protected void initListeners() {
		super.initListeners();
		
	}


	 public void requestPage(int type) {
		 
			// When tradeBusy is set, this call only clears it and sends nothing, so only the next
			// call goes out.
			if(app.tradeBusy == true){
				app.tradeBusy = false;
			}
			else {
			Logger.logDebugTag("RR_TradeQuery_DBZQ","SendRequest");
			
			// A nonzero type starts over: the rows are dropped and paging restarts at 0.
			if( type !=0 ) {
				rowData.clear();
				listItems.clear();
				startPos=0;
			}
			loadingMore = true;
			adapter.showLoadingFooter(true);
			// Replies are delivered to this view's handler.
			app.tradeSession.setHandler(handler);
			app.tradeSession.cancelTransfer("", 0, startPos, pageSize);
			Logger.logDebugTag("RR_TradeQuery_DBZQ","mStartPos = " + startPos + ", mRequestNum = " + pageSize);
			
		}
	 }

	 protected void loadListData() {
		 super.loadListData();
	}

	protected CellTable buildListItem(Map<Integer,String> data ) {
		return super.buildListItem(data);
		
	}
  
  protected Map<Integer,String> loadDetail(int index) {
    
    // Returns null when there is no reply or the index is negative.
    if(reply == null || index < 0){
      return null;
    
    }
    
    reply.seekRow(index);
    Map<Integer,String> data = new HashMap<Integer,String>();
    
    // Column i is read under columnTypes[i], so columnTypes must be at least as long as
    // columnItems; a repeated id keeps the last value.
    for (int i = 0; i < columnItems.length; i++) {
        CharSequence cs =  columnItems[i].toString();
        String value = new String();
        // columns 7 and 23 hold numeric values
        if(columnTypes[i] != 7 && columnTypes[i] != 23){
          value = reply.getString(columnTypes[i]);
        }else {
        	value = String.valueOf(reply.getInt(columnTypes[i]));
        }
        
        data.put(columnTypes[i], value);
    }
    
    return data;
  }

	@Override
	protected void onCustomMessage(Message msg) {
		// msg.arg1 is the rowData index; the row and the labels are left in app for
		// TradeDetailActivity, which opens with the title 详细.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = columnItems;
		intent = new Intent(context, TradeDetailActivity.class);
	    Bundle bundle=new Bundle();
	    bundle.putString("Title", "详细");
	    intent.putExtras(bundle);
	    context.startActivity(intent);
	}

}
