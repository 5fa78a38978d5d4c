/*
 * Shows one paged query list on a view built by its base class; both constructors fix accountType
 * to 10121 and pageIndex to 121. requestPage attaches this view's handler to the shared trade
 * session and calls modifyMaturity for pageSize rows from startPos. loadDetail turns one row of
 * the current reply into a map keyed by column code, and those maps are stored in rowData.
 * onCustomMessage passes a tapped row and the column labels to TradeDetailActivity through fields
 * on the shared app object.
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

public class RR_TradeQuery_RQXY extends RR_TradeQuery_Base {
	// Variable

	private Context hostContext;

	// Method

	public RR_TradeQuery_RQXY(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.hostContext = context;
		this.accountType = 10121;
		this.pageIndex = 121;
	}

	public RR_TradeQuery_RQXY(Context context) {
		super(context);

		this.hostContext = context;

		this.accountType = 10121;
		this.pageIndex = 121;
	}

	@Override
	protected void initViews() {
		super.initViews();

		this.queryButton.setText("刷新");

		this.startDateButton.setVisibility(View.GONE);
		this.endDateButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void requestPage(int option) {
		// A set tradeBusy flag cancels exactly one request: the flag is cleared and nothing is
		// sent, so the next call goes through.
		if (this.app.tradeBusy) {
			this.app.tradeBusy = false;
			return;
		}

		Logger.logDebugTag("RR_TradeQuery_RQXY", "SendRequest");

		// Option 0 keeps the loaded rows and asks for the page at the current startPos. Any other
		// value empties rowData and listItems and starts again from row 0.
		if (option != 0) {
			this.rowData.clear();
			this.listItems.clear();
			startPos = 0;
		}

		loadingMore = true;

		// 显示下拉列表底部的“正在加载”
		adapter.showLoadingFooter(true);

		// The handler is set before each query, so the reply for this page is delivered to this
		// view and not to whichever screen used the session last.
		app.tradeSession.setHandler(handler);
		app.tradeSession.modifyMaturity("", "", 0, 0, startPos,
				pageSize);

		Logger.logDebugTag("RR_TradeQuery_RQXY",
				"mStartPos = " + startPos + ", mRequestNum = " + pageSize);
	}

	// 赋下拉列表各项的数值
	@Override
	protected void loadListData() {
		super.loadListData();
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> cur_map) {
		return super.buildListItem(cur_map);
	}

	@Override
	protected Map<Integer, String> loadDetail(int item) {
		// Returns null when no reply has arrived yet or when the row index is negative.
		if (reply == null) {
			return null;
		}

		if (item < 0) {
			return null;
		}

		// seekRow moves the reply's cursor, so every getInt and getString below reads from row
		// item.
		reply.seekRow(item);

		Map<Integer, String> cur_map = new HashMap<Integer, String>();
		int j = 0;
		for (int i = 0; i < this.columnItems.length; i++) {
			columnItems[i].toString();
			String fieldString = new String();

			// Column codes 7, 6 and 26 are read as ints and turned into text, so an int 15 becomes
			// "15". Every other code is read as a string. j and i always hold the same value.
			if ((columnTypes[j] == 7) || (columnTypes[j] == 6) || columnTypes[j] == 26)
				fieldString = String.valueOf(reply.getInt(columnTypes[j]));
			else
				fieldString = reply.getString(columnTypes[j]);

			j = j + 1;

			cur_map.put(columnTypes[i], fieldString);
		}

		return cur_map;
	}

	@Override
	protected void onCustomMessage(Message msg) {
		// msg.arg1 is used as the index into rowData. The row and the labels go on the app object
		// before the activity starts, and only the title travels in the extras.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = this.columnItems;
		intent = new Intent(hostContext, TradeDetailActivity.class);
		Bundle detailTitle = new Bundle();
		detailTitle.putString("Title", "详细");
		intent.putExtras(detailTitle);
		hostContext.startActivity(intent);

	}
}
