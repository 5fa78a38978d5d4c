/*
 * Shows a paged trade query, bounded by start and end dates, as a list of equal-width columns,
 * without any follow-up request. requestData calls app.tradeSession.placeOrder with the page
 * window and dates, and requestHandler receives the reply. fillData reads the shared response and
 * copies each row through buildRow and buildListItem into rows and items at startPos + i. buildRow
 * leaves orderStatus, read from key 28, in a field, and buildListItem uses it to colour the cell
 * under key 29.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeColors;

public class HK_TradeQuery_TransFund extends HK_TradeQuery_Base {

	public HK_TradeQuery_TransFund(Context context) {
		super(context);
		queryType = 10014;
	}

	public HK_TradeQuery_TransFund(Context context, AttributeSet attrs) {
		super(context, attrs);
		queryType = 10014;
	}

	@Override
	protected void initViews() {
		super.initViews();
		adapter = new TradeListAdapter(app, context, requestHandler, listView, items, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(false);
		
		int size = headerTitles.length;
		// The screen width is split by integer division. For 1080 pixels and 5 titles, each header
		// gets 216 pixels.
		int HeaderWidth = app.displayMetrics.widthPixels / size;
		TextView header;
		for (int i = 0; i < size; i++) {
			header = (TextView) findViewById(headerTextIds[i]);
			header.setText(headerTitles[i]);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.width = HeaderWidth;
			header.setLayoutParams(params);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		btnDateStart.setOnClickListener(dateStartClickListener);
		btnDateEnd.setOnClickListener(dateEndClickListener);
	}

	@Override
	public void requestData(int nStart) {
		// A set tradeBusy flag is consumed here: it is reset and the request is skipped.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}
			
		// Both dates must be non-empty, otherwise nothing is sent and no state changes.
		if (startDateText.length() == 0 || endDateText.length() == 0) {
			Logger.logErrorTag("HK_TradeQuery_TransFund", "SendRequest: Date is null!");
			return;
		}
		
		Logger.logDebugTag("HK_TradeQuery_TransFund", "SendRequest");
		// A nonzero nStart clears the list and resets startPos to 0. Zero leaves the loaded page
		// in place.
		if(nStart != 0) {
			rows.clear();
			items.clear();
			startPos = 0;
		}
		requesting = true;
		adapter.showLoadingFooter(true);
		app.tradeSession.setHandler(requestHandler);
		app.tradeSession.placeOrder(startPos, pageSize, startDateText, endDateText);
	}

	@Override
	protected void fillData() {
		totalCount = app.tradeCodeCount;
		// With a zero total and an empty adapter, the list is cleared and the null footer is
		// toggled instead.
		if (!(totalCount == 0) || !adapter.isEmpty()) {
			int sum = response.getRowCount();
			for(int i = 0; i < sum; i++) {
				// The loop halts once startPos + i reaches totalCount. For example, startPos 0,
				// totalCount 3 and 8 rows in the reply fill three rows.
				if(startPos + i + 1 > totalCount)
					break;
				
				Map<Integer, String> row = buildRow(i);
				if(row == null)
					break;
				// An existing position is replaced. Otherwise the row is appended, which is
				// correct only when the list size equals startPos + i.
				if(startPos + i < rows.size())
					rows.set(startPos + i, row);
				else
					rows.add(row);
				
				TradeListItemView.CellTable myCellTable = buildListItem(row);
				if(startPos + i < items.size())
					items.set(startPos + i, myCellTable);
				else
					items.add(myCellTable);
			}
			adapter.notifyDataSetChanged();
		} else {
			rows.clear();
			items.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> row) {
		TradeListItemView.CellTable myCellTable = new TradeListItemView.CellTable();

		// column 29 is coloured by the flag read in buildRow; black otherwise
		int num_color = -16777216;
		if (orderStatus == 1)
			num_color = TradeColors.colorRed;
		else if (orderStatus == 2)
			num_color = TradeColors.colorGreen;

		int cellWidth = app.displayMetrics.widthPixels / headerTitles.length;
		Integer key;
		// Cells are built in the order of app.tradeListCategoryCodes. A code with no entry in the
		// row gives a null text.
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			key = app.tradeListCategoryCodes.get(i);
			if (app.tradeListCategoryCodes.get(i) == 29) {
				myCellTable.addItem(row.get(key), cellWidth, num_color);
			} else if (app.tradeListCategoryCodes.get(i) == 8) {
				myCellTable.addItem(row.get(key), cellWidth, TradeColors.colorGray);
			} else {
				myCellTable.addItem(row.get(key), cellWidth, TradeColors.colorDarkGray);
			}
		}

		return myCellTable;
	}

	@Override
	protected Map<Integer, String> buildRow(int nRet) {
		Map<Integer, String> row = null;

		// A null response or a negative index returns null, which makes fillData stop filling.
		if (response == null || nRet < 0)
			return null;

		response.seekRow(nRet);
		row = new HashMap<Integer, String>();
		for (int i = 0; i < columnNames.length; i++) {
			String ss = columnNames[i].toString();
			String value = new String();
			// Every column is read as a string here, with no integer conversion.
			value = response.getString(columnKeys[i]);
			row.put(columnKeys[i], value);
		}

		// Overwritten for each row, so it always matches the row just built.
		orderStatus = response.getInt(28);
		
		return row;
	}
}
