/*
 * Lists the results of a date-bounded query, one column per header title. requestData checks a
 * one-shot skip flag and both dates, clears the rows on a fresh query, and sends the dates through
 * app.tradeSession.queryRisk to this view's handler. refreshRows copies returned rows into rowMaps
 * and rowItems from requestOffset, up to app.tradeCodeCount. In buildRowItem, key 21 cells are
 * black, key 8 cells gray and all others dark gray.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

// 上海-交割单查询

public class SH_TradeQuery_JiaoGe extends SH_TradeQuery_Base {
	public SH_TradeQuery_JiaoGe(Context context) {
		super(context);
		// Both constructors set the same tradeType after the base constructor.
		tradeType = 10029;
	}

	public SH_TradeQuery_JiaoGe(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeType = 10029;
	}

	@Override
	protected void bindViews() {
		super.bindViews();

		// The adapter shares rowItems, so list edits show after notifyDataSetChanged.
		adapter = new TradeListAdapter(app, context, handler, listView,
				rowItems, 30);

		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(false);

		final int headerCols = headerTitles.length;
		// Integer division: 1080 px over 4 titles gives 270 px per column; headerTitles must not
		// be empty.
		final int colWidth = app.displayMetrics.widthPixels / headerCols;
		TextView headerText;

		for (int index = 0; index < headerCols; ++index) {
			headerText = (TextView) findViewById(headerTextIds[index]);
			headerText.setText(headerTitles[index]);

			ViewGroup.LayoutParams params = headerText.getLayoutParams();
			params.width = colWidth;
			headerText.setLayoutParams(params);
		}
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		dateStartButton.setOnClickListener(dateStartClickListener);
		dateEndButton.setOnClickListener(dateEndClickListener);
	}
	
	@Override
	public void requestData(int requestType) {
		// One call is skipped, then the flag is reset so the next call is sent.
		if (app.skipQueryRequest)
		{
			app.skipQueryRequest = false;
			return;
		}
		
		// An empty date aborts before the loading footer is shown.
		if (startDateText.length() == 0 || endDateText.length() == 0)
		{
			Logger.logErrorTag("SH_TradeQuery_JiaoGe", "SendRequest: Date is null!");
			return;
		}
		
		Logger.logDebugTag("SH_TradeQuery_JiaoGe", "SendRequest");

		// requestType 0 keeps the rows and offset; any other value restarts from 0 with cleared
		// lists.
		if (requestType != 0) {
			rowMaps.clear();
			rowItems.clear();

			requestOffset = 0;
		}

		isLoading = true;
		adapter.showLoadingFooter(true);

		// The handler is set before the query so the reply comes back to this view.
		app.tradeSession.setHandler(handler);
		// Sends only the two dates plus the fixed arguments 1 and 0; requestOffset and pageSize
		// are not passed.
		app.tradeSession.queryRisk(startDateText, endDateText, 1, 0);
	}

	@Override
	protected void refreshRows() {

		totalItemCount = app.tradeCodeCount;

		// A zero total with an empty adapter clears the lists and shows the null footer.
		if ((totalItemCount != 0) || (!adapter.isEmpty())) {
			int recordCount = tradeData.getRowCount();

			for (int i = 0; i < recordCount; i++) {
				// With offset 0, total 3 and 5 returned rows, i = 3 gives 4 > 3, so only three
				// rows are kept.
				if (requestOffset + i + 1 > totalItemCount) {
					break;
				}

				final Map<Integer, String> newMap = buildRecord(i);

				if (newMap == null) {
					return;
				} else {
					// An existing index is overwritten on reload; otherwise the row is appended.
					if (requestOffset + i < rowMaps.size()) {
						rowMaps.set(requestOffset + i, newMap);
					} else {
						rowMaps.add(newMap);
					}
				}

				TradeListItemView.CellTable rowItem = buildRowItem(newMap);

				if (requestOffset + i < rowItems.size()) {
					rowItems.set(requestOffset + i, rowItem);
				} else {
					rowItems.add(rowItem);
				}
			}

			adapter.notifyDataSetChanged();
		} else {
			rowMaps.clear();
			rowItems.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}
	}

	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> map) {
		TradeListItemView.CellTable rowItem = new TradeListItemView.CellTable();

		final int width = app.displayMetrics.widthPixels / headerTitles.length;

		int key;

		for (int i = 0; i < app.tradeListCategoryCodes.size(); ++i) {
			key = app.tradeListCategoryCodes.get(i);
			// Colours are fixed per key here, with no per-row colour.
			if (app.tradeListCategoryCodes.get(i) == 21) {
				rowItem.addItem(map.get(key), width, Color.BLACK);
			} else if (app.tradeListCategoryCodes.get(i) == 8) {
				rowItem.addItem(map.get(key), width, TradeColors.colorGray);
			} else {
				rowItem.addItem(map.get(key), width, TradeColors.colorDarkGray);
			}
		}

		return rowItem;
	}

	protected Map<Integer, String> buildRecord(int index) {
		Map<Integer, String> newMap = null;

		// Null is returned for a missing tradeData or a negative index.
		if ((tradeData != null) && (index >= 0)) {
			tradeData.seekRow(index);

			newMap = new HashMap<Integer, String>();

			for (int i = 0; i < columnNames.length; ++i) {
				String columnName = columnNames[i].toString();
				String value = new String();

				// Key 28 is read as an integer and stored as its decimal string.
				if (columnKeys[i] == 28) { // 28列 按整数读取

					value = String.valueOf(tradeData.getInt(columnKeys[i]));
				} else {
					value = tradeData.getString(columnKeys[i]);
				}

				newMap.put(columnKeys[i], value);
			}

			// Copies key 28's integer into the shared lastValue field after the columns are read.
			lastValue = tradeData.getInt(28);
		}

		return newMap;
	}
}
