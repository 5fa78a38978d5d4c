/*
 * Target-securities query view built on RR_TradeQuery_Base, with the date buttons hidden and the
 * query button relabelled as refresh. requestPage asks app.tradeSession for a page through
 * modifyTransfer and routes the reply to this view's handler. loadDetail copies the current reply
 * row into a map keyed by column type. A custom message picks a row by index and opens
 * TradeDetailActivity, passing the row and column labels through the application object.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_BDZQ extends RR_TradeQuery_Base {
	/**
	 * Context kept from the constructor and used to start the detail activity from this view.
	 */
	private Context context3;

	public RR_TradeQuery_BDZQ(Context context) {
		super(context);

		context3 = context;
		accountType = 10112;
		pageIndex = 112;
	}

	public RR_TradeQuery_BDZQ(Context context, AttributeSet attrs) {
		super(context, attrs);

		context3 = context;
		accountType = 10112;
		pageIndex = 112;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// This query takes no date range, so the date pickers are removed and the query button
		// acts as a refresh.
		queryButton.setText("刷新");
		startDateButton.setVisibility(GONE);
		endDateButton.setVisibility(GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void loadListData() {
		super.loadListData();
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> values) {
		return super.buildListItem(values);
	}

	@Override
	protected Map<Integer, String> loadDetail(int index) {
		// Returns null when no reply has arrived yet or the index is negative.
		if (reply == null || index < 0){
			return null;
		}
		
		// Move to the specified record.
		// 移动到指定的记录.
		reply.seekRow(index);
		
		// 开始将内容填充进去
		Map<Integer, String> mapData = new HashMap<Integer, String>();
		for (int k = 0; k < columnItems.length ; k++){ 
			columnItems[k].toString(); // 列头内的名称
			String strValue = new String(); // Get the content of the specified
											// column. 取列的内容
			
			if (7 == columnTypes[k] || 23 == columnTypes[k]) {// 按数值读取
				strValue = String.valueOf(reply.getInt(columnTypes[k]));
			} else {// 其他的当作字符串处理
				strValue = reply.getString(columnTypes[k]);
			}
			
			mapData.put(columnTypes[k], strValue);
		}
		
		return mapData;
	}
	
	@Override
	protected void onCustomMessage(Message msg) {
		// msg.arg1 is used as the row index into rowData. The row and column labels are handed
		// over through the application object instead of the intent.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = columnItems;
		intent = new Intent(context3, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		intent.putExtras(bundle);
		
		context3.startActivity(intent);
	}

	@Override
	public void requestPage(int flag) {
		// While tradeBusy is set, this call only clears the flag, so the next call sends the
		// request.
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else {
			Logger.logDebugTag("RR_TradeQuery_BDZQ", "SendRequest");
			
			// A non-zero flag restarts from row 0 and drops loaded rows; flag 0 requests the next
			// page from the current startPos.
			if (flag != 0) {
				rowData.clear();
				listItems.clear();
				startPos = 0;
			}

			loadingMore = true;
			adapter.showLoadingFooter(true);

			// The handler is registered before the request so the reply is delivered to this view.
			app.tradeSession.setHandler(handler);
			app.tradeSession.modifyTransfer("", 0, startPos, pageSize);
			
			Logger.logDebugTag("RR_TradeQuery_BDZQ", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
		}
		
	}
}
