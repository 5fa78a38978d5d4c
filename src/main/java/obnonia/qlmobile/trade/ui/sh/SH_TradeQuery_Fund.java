/*
 * Shows a paged trade query as a list inside a view built on SH_TradeQuery_Base, sending a
 * delivery-record query through the shared trade session. requestData refuses to send while either
 * date text is empty, but the request itself carries only requestOffset and pageSize. refreshRows
 * copies each row of tradeData into rowMaps and rowItems starting at requestOffset, calling
 * buildRowMap and then buildItemView. buildRowMap leaves the row's column 26 in lastValue, and
 * buildItemView reads it to colour column 21 red for 1, green for 2 and black otherwise, so the
 * two must be called in that order for each row.
 */
package obnonia.qlmobile.trade.ui.sh;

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
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeQuery_Fund extends SH_TradeQuery_Base {

	protected static final String TAG = "SH_TradeQuery_Fund";

	public SH_TradeQuery_Fund(Context context) {
		super(context);
		tradeType = 10028;
	}

	public SH_TradeQuery_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeType = 10028;
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		// list view
		adapter = new TradeListAdapter(app, context, handler, listView,
				rowItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		// The loading footer starts hidden and is shown only once requestData actually sends a
		// query.
		adapter.showLoadingFooter(false);

		// 设置表头宽度
		final int colCount = headerTitles.length;
		int viewWidth = app.contentWidth / colCount;

		for (int i = 0; i < colCount; i++) {
			TextView tv = (TextView) findViewById(headerTextIds[i]);
			tv.setText(headerTitles[i]);
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.width = viewWidth;
			tv.setLayoutParams(lp);
		}

		// layout
		searchBtnLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	public void requestData(int offset) {
		// When tradeBusy is set, the call only clears it and returns, so the next call is the one
		// that sends.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}

		// Both dates must be non-empty before anything is cleared or sent. Otherwise an error is
		// logged and the list state is left as it was.
		if (startDateText.length() == 0 || endDateText.length() == 0) {
			Logger.logErrorTag(TAG, "SendRequest: Date is null!");
			return;
		}

		Logger.logDebugTag(TAG, "SendRequest");

		if (offset != 0) {
			rowMaps.clear();
			rowItems.clear();
			requestOffset = 0;
		}

		isLoading = true;
		adapter.showLoadingFooter(true);
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryDeliveryRecord(requestOffset, pageSize);

	}

	@Override
	protected void refreshRows() {
		totalItemCount = app.tradeCodeCount;
		// The empty footer is shown only when the server reports no items and the adapter holds
		// none. Rows kept from earlier pages suppress it.
		if (totalItemCount == 0 && adapter.isEmpty()) {
			rowMaps.clear();
			rowItems.clear();

			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();

			return;
		}

		int rowCount = tradeData.getRowCount();

		for (int i = 0; i < rowCount; i++) {
			// 判断是否为最后一行
			if (requestOffset + i + 1 > totalItemCount) {
				break;
			}

			Map<Integer, String> map = buildRowMap(i);
			// buildRowMap returns null only when tradeData is null, since i is never negative. The
			// method then exits without notifying the adapter.
			if (map == null)
				return;

			if (requestOffset + i < rowMaps.size()) {
				rowMaps.set(requestOffset + i, map);
			} else {
				rowMaps.add(map);
			}

			TradeListItemView.CellTable rowItem = buildItemView(map);

			if (requestOffset + i < rowItems.size()) {
				rowItems.set(requestOffset + i, rowItem);
			} else {
				rowItems.add(rowItem);
			}
		}

		adapter.notifyDataSetChanged();
	}

	protected TradeListItemView.CellTable buildItemView(Map<Integer, String> dataMap) {
		TradeListItemView.CellTable rowItem = new TradeListItemView.CellTable();

		int priceColor = Color.BLACK;

		if (lastValue == 1) {
			priceColor = TradeColors.colorRed;
		} else if (lastValue == 2) {
			priceColor = TradeColors.colorGreen;
		}

		int textViewWidth = app.displayMetrics.widthPixels
				/ headerTitles.length;

		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			Integer id = app.tradeListCategoryCodes.get(i);

			if (app.tradeListCategoryCodes.get(i) == 21) {
				rowItem.addItem(dataMap.get(id), textViewWidth, priceColor);
			} else if (app.tradeListCategoryCodes.get(i) == 8) {
				rowItem.addItem(dataMap.get(id), textViewWidth,
						TradeColors.colorGray);
			} else {
				rowItem.addItem(dataMap.get(id), textViewWidth,
						TradeColors.colorDarkGray);
			}
		}

		return rowItem;
	}

	protected Map<Integer, String> buildRowMap(int index) {
		if (tradeData != null && index >= 0) {
			tradeData.seekRow(index);
		} else {
			return null;
		}

		Map<Integer, String> map = new HashMap<Integer, String>();

		for (int i = 0; i < columnNames.length; i++) {
			String name = columnNames[i].toString();
			String value = new String();

			// Key 28 is read as an int and written as decimal text; every other key is read as a
			// string.
			if (columnKeys[i] == 28) {
				value = String.valueOf(tradeData.getInt(columnKeys[i]));
			} else {
				value = tradeData.getString(columnKeys[i]);
			}

			map.put(columnKeys[i], value);
		}

		lastValue = tradeData.getInt(26);

		return map;
	}

}
