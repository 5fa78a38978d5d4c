/*
 * Lists the results of queryHoldings with its own adapter, header widths and row colors. initViews
 * puts a new TradeListAdapter over listItems and gives each header cell an equal share of the
 * screen width. requestPage sends a query for the current page. loadListData copies each reply row
 * through loadDetail into rowData and through buildListItem into listItems. loadDetail also stores
 * the current row's tradeType in a field that buildListItem reads next, so for each row loadDetail
 * must run first.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_Fund extends RR_TradeQuery_Base {

	public RR_TradeQuery_Fund(Context context, AttributeSet attr) {
		super(context, attr);
		accountType = 10028;
	}

	public RR_TradeQuery_Fund(Context context) {
		super(context);
		accountType = 10028;
	}

	@Override
	protected void initViews(){
		super.initViews();
		
		// Replaces the base adapter so the list is bound to listItems and this view's handler; the
		// loading footer starts hidden.
		adapter = new TradeListAdapter(app, context, handler, listView, listItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		adapter.showLoadingFooter(false);
		
		int len = columnTitles.length;
		// Each header cell gets the same integer width, e.g. 1080 px over 4 titles gives 270 px.
		// listHeaderTextIds must hold at least columnTitles.length ids.
		int width = app.displayMetrics.widthPixels / len;
		
		for(int i=0; i<len; i++) {
			TextView text = (TextView)findViewById(listHeaderTextIds[i]);
			text.setText(columnTitles[i]);
			ViewGroup.LayoutParams vg = text.getLayoutParams();
			vg.width = width;
			text.setLayoutParams(vg);
		}
		
		// The search button row is hidden for this list.
		searchBtnLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void requestPage(int requestType) {
		if(app.tradeBusy){
			app.tradeBusy = false;
			return;
		}
		
		// If startDate or endDate is empty, an error is logged and no request is sent.
		if(startDate.length() == 0 || endDate.length() == 0) {
			Logger.logErrorTag("SH_TradeQuery_Fund", "SendRequest: Date is null!");
			return; 
		}
		
		Logger.logDebugTag("SH_TradeQuery_Fund", "SendRequest");
		
		if(requestType != 0) {
			rowData.clear();
			listItems.clear();
			startPos = 0;
		}
		
		loadingMore = true;
		adapter.showLoadingFooter(true);
		
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryHoldings(startPos, pageSize);
	}

	@Override
	protected void loadListData() {
		int len = 0;
		
		// app.tradeCodeCount is used as the total row count; with no rows and an empty adapter the
		// list is cleared and the empty footer is shown.
		totalNum = app.tradeCodeCount;
		
		if(totalNum == 0 && adapter.isEmpty()) {
			rowData.clear();
			listItems.clear();
			
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			return;
		}
		
		len = reply.getRowCount();
		
		for(int i=0; i<len; i++) {
			// Rows beyond totalNum are skipped: with startPos 20, totalNum 25 and a 10-row reply,
			// rows 0 to 4 fill positions 20 to 24 and row 5 ends the loop.
			if(startPos+i+1 > totalNum)
				break;
			
			Map<Integer, String> data = loadDetail(i);
			
			// A null row ends the method before notifyDataSetChanged is called, though rows stored
			// so far stay in the lists.
			if(data == null)
				return;
			
			// Positions already held are overwritten and new ones appended, so a page sent again
			// replaces its rows instead of adding them twice.
			if(startPos+i < rowData.size()) {
				rowData.set(startPos+i, data);
			} else {
				rowData.add(data);
			}
			
			TradeListItemView.CellTable item = buildListItem(data);
			
			if (startPos + i < listItems.size()) {
				listItems.set(startPos + i, item);
			} else {
				listItems.add(item);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> data) {
		TradeListItemView.CellTable item = new TradeListItemView.CellTable();
		
		// -0x1000000 is opaque black (0xFF000000); tradeType 1 makes it red, 2 makes it green, and
		// any other value keeps black.
		int color = -0x1000000;
		
		if(tradeType == 1) {
			color = TradeColors.colorRed;
		} else if (tradeType == 2) {
			color = TradeColors.colorGreen;
		}
		
		int cellWidth = app.displayMetrics.widthPixels / columnTitles.length;
		
		// Cells follow the order of app.tradeListCategoryCodes: code 21 uses the trade-type color,
		// code 8 gray, and every other code dark gray. data.get(id) is null when the row has no
		// such column.
		for(int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			int id = app.tradeListCategoryCodes.get(i);
			
			if(app.tradeListCategoryCodes.get(i) == 21) {
				item.addItem(data.get(id), cellWidth, color);
			} else if(app.tradeListCategoryCodes.get(i) == 8) {
				item.addItem(data.get(id), cellWidth, TradeColors.colorGray);
			} else {
				item.addItem(data.get(id), cellWidth, TradeColors.colorDarkGray);
			}
		}
		
		return item;
	}

	@Override
	protected Map<Integer, String> loadDetail(int index) {
		if(reply != null && index >= 0) {
			reply.seekRow(index);
		} else {
			return null;
		}
		
		Map<Integer, String> detail = new HashMap<Integer, String>();
		
		for(int i=0; i<columnItems.length; i++) {
			String str = columnItems[i].toString();
			String data = new String();
			
			// Only column type 28 is read as an integer and stored as decimal text.
			if(columnTypes[i] == 28)
				data = String.valueOf(reply.getInt(columnTypes[i]));
			else
				data = reply.getString(columnTypes[i]);
			
			detail.put(columnTypes[i], data);
		}
		
		// tradeType is taken from column 26 of the current row and replaced on every call.
		tradeType = reply.getInt(26);
		
		return detail;
	}

}
