/*
 * Shows a paged list for account type 10010, with the search button layout hidden and row colors
 * set per record. requestPage fetches rows through app.tradeSession.sendSessionInfo, and
 * loadListData merges each reply, reading each row with loadDetail and then building it with
 * buildListItem. loadDetail also stores the row's field 20 in tradeType, and buildListItem reads
 * it right after, so each row takes its color from its own record.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;

public class RR_TradeQuery_Entrust extends RR_TradeQuery_Base {
    
    public RR_TradeQuery_Entrust(Context context) {
    	super(context);
    	accountType = 10010;
    }

    public RR_TradeQuery_Entrust(Context context, AttributeSet attrs) {
    	super(context,attrs);
    	accountType = 10010;
    }
    
    protected void initViews() {
		super.initViews();
		// Sets a new adapter over listItems that reports to this view's handler, starting with the
		// loading footer shown, then sizes each header to contentWidth divided by the column
		// count.
		adapter = new TradeListAdapter(app, context, handler, listView, listItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(true);

		int colCount = columnTitles.length;
		int colWidth = app.contentWidth / colCount;
		for (int i = 0; i < colCount; i++) {
            TextView header = (TextView) findViewById(listHeaderTextIds[i]);
			header.setText(columnTitles[i]);

			ViewGroup.LayoutParams lp = header.getLayoutParams();
			lp.width = colWidth;
			header.setLayoutParams(lp);
		}
		searchBtnLayout.setVisibility(View.GONE);
	}
    
	protected void initListeners() {
	    super.initListeners();
		
	}

	@Override
	 public void requestPage(int type) {
		
	    // When tradeBusy is set, it is cleared and nothing is sent on this call.
	    if(app.tradeBusy == true){
	      app.tradeBusy = false;
	    }
	    else {
	    Logger.logDebugTag("SH_TradeQuery_Entrust","SendRequest");
	    
	    // A nonzero type drops the rows and restarts the list at row 0.
	    if( type !=0 ) {
	      rowData.clear();
	      listItems.clear();
	      
	      startPos=0;
	    }
	    loadingMore = true;
	    adapter.showLoadingFooter(true);
		app.tradeSession.setHandler(handler);
		app.tradeSession.sendSessionInfo(startPos, pageSize);	    
	  }
	}

	@Override
	 protected void loadListData() {


	      totalNum = app.tradeCodeCount;
	      // nothing returned and nothing shown yet: show the empty footer
	      if (totalNum == 0 && adapter.isEmpty()) {
	        rowData.clear();
	        listItems.clear();
	        
	        // Only the empty-state path toggles the null footer, and the method returns before any
	        // row is read.
	        adapter.toggleNullFooter();
	        adapter.notifyDataSetChanged();
	        return;
	      }


	      // Row i of the reply goes to index startPos+i, replacing or appending; rows past
	      // totalNum are skipped, and a null row from loadDetail returns without notifying the
	      // adapter.
	      int num = reply.getRowCount();

	      Map<Integer,String> data;
	      for (int i = 0; i < num; i++) {
	        if (startPos + i + 1 > totalNum) {
	          break;
	        }

	        data = loadDetail(i);
	        if (data == null) {
	          return;
	        }
	        else {
	          if(startPos+i < rowData.size()) {
	              rowData.set(startPos+i, data);
	            } else {
	              rowData.add(data);
	            }
	          CellTable row = buildListItem(data);

	          if(startPos+i < listItems.size()) {
	            listItems.set(startPos+i , row);
	          } else { 
	            listItems.add(row);
	          }
	        }
	      }

	      adapter.notifyDataSetChanged();
	    }

	  @Override
	  protected CellTable buildListItem(Map<Integer,String> data ) {
	    CellTable rowModel = new CellTable();
	    int textColor = Color.BLACK;
	    // Code 21 cells are red when tradeType is 1, green when it is 2 and black otherwise; code
	    // 8 cells are gray and all other cells dark gray.
	    if(tradeType == 1)
	      textColor = TradeColors.colorRed;
	    else if (tradeType == 2)
	      textColor = TradeColors.colorGreen;
	    
	    // The width divides the full screen width by the header count.
	    int colWidth = app.displayMetrics.widthPixels / columnTitles.length;
	    
	    for (int i = 0; i< app.tradeListCategoryCodes.size(); i++) {
	        int code = app.tradeListCategoryCodes.get(i);
	        if(app.tradeListCategoryCodes.get(i) == 21){
	        	rowModel.addItem(data.get(code), colWidth, textColor);
	        }
	        else if(app.tradeListCategoryCodes.get(i) == 8){
	          rowModel.addItem(data.get(code), colWidth, TradeColors.colorGray);
	        }else{
	          rowModel.addItem(data.get(code), colWidth, TradeColors.colorDarkGray);
	        }
	    }
	    return rowModel;
	  }
	  
	  protected Map<Integer,String> loadDetail(int index) {

		    // Returns null when there is no reply or the index is negative.
		    if(reply == null || index < 0){
		      return null;
		    }

		    reply.seekRow(index);
		    Map<Integer,String> data = new HashMap<Integer,String>();

		    // Each value is stored under columnTypes[i], so a repeated id keeps the last value.
		    for (int i = 0; i < columnItems.length; i++) {
		        CharSequence cs =  columnItems[i].toString();
		        String value = new String();
		        // columns 22 and 38 hold numeric values
		        if(columnTypes[i] != 22 && columnTypes[i] != 38){
		        	value = reply.getString(columnTypes[i]);
		        }else{
		        	value = String.valueOf(reply.getInt(columnTypes[i]));
		        }
		        data.put(columnTypes[i], value);
		    }
		    // Kept for buildListItem, which loadListData calls right after this for the same row.
		    tradeType =reply.getInt(20);
		    return data;
		  
	  }
}
