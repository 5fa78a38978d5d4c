/*
 * Runs the same paged query list as a full activity, with sessionFlag 10124 and pendingCount 124.
 * onCreate sets these before loading the column configuration, builds the views, prepares the
 * data, wires the listeners and then requests the first page. sendRequest calls queryInterest on
 * the shared trade session and routes the reply to messageHandler. getRowData maps one reply row
 * to column-code keys for rowData. A tap on a row either returns field 10 of that row to
 * app.rrBuySellActivity and closes, or logs an error, depending on queryType.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_RZMX_Activity extends RR_TradeQuery_Base_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

        // These values are set before loadColumnConfig and initViews run, so the column setup that
        // follows sees them.
        this.sessionFlag = 10124;
        this.pendingCount = 124;

        loadColumnConfig();

        this.initViews();

        this.onPrepareData();

        this.initListeners();

        // 请求第一页数据
        app.tradeBusy = false;
        startPos = 0;
        // Option 1 empties rowData and rowItems before the first page is fetched.
        sendRequest(1);
    }

	@Override
	protected void onResume() {
		super.onResume();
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

	    // This listener is set after super.initListeners(), so it replaces any item-click listener
	    // installed there.
	    this.itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond rowItems.size(), such as a footer row, are ignored.
                if(position < rowItems.size())
                {
                    // Only query types 2 and 3 return a value. The row's field under key 10 is
                    // passed to onCodeSelected together with queryType, and the activity then
                    // finishes.
                    if(queryType == 2
                            || queryType == 3){
                        String val = rowData.get(position).get(10);
                        Logger.logDebugTag("RR_TradeQuery_RZMX", "onItemClick--->val = " + val);
                        app.rrBuySellActivity.onCodeSelected(queryType, val);
                        finish();
                    }else{
                        Logger.logErrorTag("RR_TradeQuery_RZMX", "onItemClick--->mType is error");
                    }
                }
            }
        };

        this.listView.setOnItemClickListener(this.itemClickListener);
	}

	@Override
	public void sendRequest(int option) {
		// A set tradeBusy flag cancels this one request and is cleared, so the next call is sent.
		if (this.app.tradeBusy) {
			this.app.tradeBusy = false;
			return;
		}

		Logger.logDebugTag("RR_TradeQuery_RZMX", "SendRequest");

		// Any non-zero option restarts the list at row 0. Option 0 appends the page at the current
		// startPos.
		if (option != 0) {
			this.rowData.clear();
			this.rowItems.clear();
			startPos = 0;
		}

		isLoading = true;

		// 显示下拉列表底部的“正在加载”
		listAdapter.showLoadingFooter(true);

		// The reply goes to whichever handler was set last, so messageHandler is set just before
		// the query.
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryInterest("", "", 0, 0, startPos,
				pageSize);

		Logger.logDebugTag("RR_TradeQuery_RZMX",
				"mStartPos = " + startPos + ", mRequestNum = " + pageSize);
	}

    @Override
    protected void fillListData() {
        super.fillListData();
    }

	@Override
	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> prefetchData) {
		return super.buildRowItem(prefetchData);
	}

	@Override
	protected Map<Integer, String> getRowData(int item) {
		// Returns null when there is no response yet or the index is negative.
		if (response == null) {
			return null;
		}

		if (item < 0) {
			return null;
		}

		// Moves the response's cursor to row item before the fields are read.
		response.seekRow(item);

		Map<Integer, String> cur_map = new HashMap<Integer, String>();
		int j = 0;
		for (int i = 0; i < this.columnDescriptions.length; i++) {
			columnDescriptions[i].toString();
			String fieldString = new String();

			// Codes 7 and 6 are read as ints and turned into text. All other codes are read as
			// strings and stored under the same code.
			if ((columnTypes[j] == 7) || (columnTypes[j] == 6))
				fieldString = String.valueOf(response.getInt(columnTypes[j]));
			else
				fieldString = response.getString(columnTypes[j]);

			j = j + 1;

			cur_map.put(columnTypes[i], fieldString);
		}

		return cur_map;
	}

    @Override
    protected void onDetailRequest(Message msg){
        // msg.arg1 is the rowData index. The row and the column descriptions are left on the app
        // object, and only the title goes in the extras.
        app.tradeDetailRow = rowData.get(msg.arg1);
        app.tradeDetailLabels = this.columnDescriptions;
        detailIntent = new Intent(this, TradeDetailActivity.class);
        Bundle detailTitle = new Bundle();
        detailTitle.putString("Title", "详细");
        detailIntent.putExtras(detailTitle);
        this.startActivity(detailIntent);
    }
	
}
