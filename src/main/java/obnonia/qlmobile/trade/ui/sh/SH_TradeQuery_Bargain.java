/*
 * Shows the daily trades list as an SH_TradeQuery_Base with trade type 10009. requestData starts
 * or continues a paged request on the shared trade session and routes its reply to this view's
 * handler. refreshRows then copies the returned rows into rowMaps and rowItems at their absolute
 * positions, reading each through readRow and formatting it with buildRow. readRow stores the
 * row's field 20 in lastValue, which buildRow then uses to colour column 21.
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

/**
 * 查询_当日成交
 */
public class SH_TradeQuery_Bargain extends SH_TradeQuery_Base {
	/**
	 * Both constructors set the same trade type; the second is the one used when the view is
	 * inflated from a layout.
	 */
	public SH_TradeQuery_Bargain(Context context) {
		super(context);
		tradeType = 10009;
	}

	public SH_TradeQuery_Bargain(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeType = 10009;
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(true);

		// Gives every header an equal share of the content width: with 1200 pixels and 6 titles
		// each header is 200 wide.
		int count = headerTitles.length;
		int w = app.contentWidth / count;
		TextView titleTv;
		for (int i = 0; i < count; i++) {
			titleTv = (TextView) findViewById(headerTextIds[i]);
			titleTv.setText(headerTitles[i]);
			ViewGroup.LayoutParams params = titleTv.getLayoutParams();
			params.width = w;
			titleTv.setLayoutParams(params);
		}
		// The search buttons are hidden, since this list takes no query input.
		searchBtnLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	/**
	 * 请求数据
	 */
	@Override
	public void requestData(int requestType) {
		// A set tradeBusy flag swallows this one request and clears the flag, so the next call
		// goes through.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}
		Logger.logDebugTag("SH_TradeQuery_Bargain", "SendRequest");

		// Any non-zero type starts over from offset 0 with empty lists; type 0 keeps the loaded
		// rows and asks from the current requestOffset.
		if (requestType != 0) {
			rowMaps.clear();
			rowItems.clear();
			requestOffset = 0;
		}

		isLoading = true;
		adapter.showLoadingFooter(true);
		// Points the shared session at this view's handler before sending, so the reply reaches
		// this list and not another page.
		app.tradeSession.setHandler(handler);
		app.tradeSession.sendSessionInfo(requestOffset, pageSize);
		Logger.logDebugTag("SH_TradeQuery_Bargain", "mStartPos = " + requestOffset + ", mRequestNum = "
				+ pageSize);
	}

	/**
	 * 更新list中的数据,同时通知数据变更了。
	 */
	@Override
	protected void refreshRows() {
		// ********************更新应用中的成交代码数量**********************
		totalItemCount = app.tradeCodeCount;
		// With no items reported and nothing loaded, only the empty-list footer is shown.
		if (totalItemCount == 0 && adapter.isEmpty())
		{
			rowMaps.clear();
			rowItems.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			return;
		}

		Map<Integer, String> x;
		TradeListItemView.CellTable y;
		// ********************更新与成交代码相对应的数据**********************
		int rows = tradeData.getRowCount();
		for (int i = 0; i < rows; i++) {
			// Stops at the total item count: with offset 20, a total of 25 and 10 rows returned,
			// rows 0 to 4 are stored and row 5 breaks the loop.
			if (requestOffset + i + 1 > totalItemCount)
				break;

			x = readRow(i);
			// A null row returns before notifyDataSetChanged, leaving the rows stored so far
			// unshown until the next change.
			if (x == null)
				return;

			// Positions already loaded are overwritten and new ones appended, so the lists stay
			// indexed by absolute row number.
			if (requestOffset + i < rowMaps.size()) {
				rowMaps.set(requestOffset + i, x);
			} else
				rowMaps.add(x);

			y = buildRow(x);
			if (requestOffset + i < rowItems.size()) {
				rowItems.set(requestOffset + i, y);
			} else
				rowItems.add(y);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Needs readRow to have run first for the same row, because the colour comes from the
	 * lastValue it set. Cells follow the application's column-code order, and a code missing from
	 * the map gives a null cell text.
	 */
	protected TradeListItemView.CellTable buildRow(Map<Integer, String> map) {
		TradeListItemView.CellTable cellTable = new TradeListItemView.CellTable();
		int color = Color.BLACK;
		if (lastValue == 1)
			color = TradeColors.colorRed;
		else if (lastValue == 2)
			color = TradeColors.colorGreen;
		// Uses the full display width here, while the headers in bindViews divide the content
		// width.
		int w = app.displayMetrics.widthPixels / headerTitles.length; // 每列的宽度

		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			Integer column = app.tradeListCategoryCodes.get(i);
			if (app.tradeListCategoryCodes.get(i) == 21) {
				cellTable.addItem(map.get(column), w, color);
			} else if (app.tradeListCategoryCodes.get(i) == 8) {
				cellTable.addItem(map.get(column), w, TradeColors.colorGray);
			} else
				cellTable.addItem(map.get(column), w, TradeColors.colorDarkGray);
		}
		return cellTable;
	}

	/**
	 * 读取一行数据
	 */
	protected Map<Integer, String> readRow(int row) {
		// Returns null when no data is loaded or the row is negative; otherwise every column key
		// gets an entry.
		Map<Integer, String> rowMap = null;

		if (tradeData != null && (row >= 0)) {
			tradeData.seekRow(row);

			rowMap = new HashMap<Integer, String>();
			StringBuffer textBuffer;
			String colName;
			String colText;

			for (int i = 0; i < columnNames.length; i++) {
				textBuffer = new StringBuffer();
				colName = columnNames[i].toString();
				colText = new String();

				// Column key 22 is read as an int and turned into text; every other column is read
				// as a string.
				if (columnKeys[i] == 22) // 该列按整数读取
				{
					textBuffer.append(tradeData.getInt(columnKeys[i]));
					colText = String.valueOf(textBuffer);
				} else {
					colText = tradeData.getString(columnKeys[i]);
				}
				rowMap.put(columnKeys[i], colText);
			}

			lastValue = tradeData.getInt(20);
		}

		return rowMap;
	}
}
