/*
 * Shows one paged query of type 10025 in the shared list layout, with both date buttons active.
 * requestData sends the date range and paging window through app.tradeSession.cancelOrder, and the
 * reply reaches refreshRows through the base handler. parseRow reads each record into a map keyed
 * by field code, and buildRowItem turns that map into coloured, equal-width cells. rowMaps and
 * rowItems are written at the same index, requestOffset + row, so new pages append and re-fetched
 * ones overwrite in place.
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

/**上海交易查询中的CXPH查询页面*/
public class SH_TradeQuery_CXPH extends SH_TradeQuery_Base {

	public SH_TradeQuery_CXPH(Context context) {
		super(context);
		// Set after super() and before inflation finishes, so loadColumns in onFinishInflate loads
		// the configuration for this type.
		tradeType = 10025;
	}

	public SH_TradeQuery_CXPH(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeType = 10025;
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		// Built here because listView and rowItems exist only after super.bindViews; the adapter
		// shares rowItems, so changes to it show after notifyDataSetChanged.
		adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(false);
		
		//设置交易列表头
		int headerKeysLength = headerTitles.length;
		// Header cells split contentWidth evenly, e.g. five titles on a width of 600 give 120
		// each. headerTitles may have at most five entries, one per id in headerTextIds.
		int width = (int) app.contentWidth / headerKeysLength;
		for (int i = 0; i < headerKeysLength; i++) {
			TextView headerTxt = (TextView) findViewById(headerTextIds[i]);
			headerTxt.setText(headerTitles[i]);
			ViewGroup.LayoutParams layoutParams = headerTxt.getLayoutParams();
			layoutParams.width = width;
			headerTxt.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		// The base class builds these listeners but leaves attaching them to the page.
		dateStartButton.setOnClickListener(dateStartClickListener);
		dateEndButton.setOnClickListener(dateEndClickListener);

	}

	@Override
	public void requestData(int bNew) {
		// A set busy flag absorbs this call: it is cleared and nothing is sent.
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else if (startDateText.length() == 0 || endDateText.length() == 0) {
			Logger.logErrorTag("SH_TradeQuery_HisBargain", "SendRequest: Date is null!");
		} else {
			Logger.logDebugTag("SH_TradeQuery_HisBargain", "SendRequest");
			// Non-zero starts a new query from the first record and drops the loaded rows; zero
			// keeps them and fetches the page at requestOffset.
			if (bNew != 0) {
				rowMaps.clear();
				rowItems.clear();
				requestOffset = 0;
			}

			isLoading = true;
			adapter.showLoadingFooter(true);
			// Pointing the session at this view's handler routes the reply to this page's
			// onUpdateData or its error handlers.
			app.tradeSession.setHandler(handler);
			app.tradeSession.cancelOrder(requestOffset, pageSize, startDateText, endDateText, "", (byte) 0);
		}
	}

	@Override
	protected void refreshRows() {
		totalItemCount = app.tradeCodeCount;
		if (totalItemCount == 0 && adapter.isEmpty()) {
			rowMaps.clear();
			rowItems.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		} else {
			Map<Integer, String> rowNames;
			int rowCount = tradeData.getRowCount();
			for (int row = 0; row < rowCount; row++) {
				// Stops at the reported total: with requestOffset 50, a total of 55 and 10 rows
				// returned, rows 0 to 4 are stored at indexes 50 to 54.
				if ((requestOffset + row + 1) > totalItemCount) {
					break;
				}
				rowNames = parseRow(row);
				if (rowNames == null) {
					return;
				}
				//存储每一行数据
				if ((requestOffset + row) < rowMaps.size()) {
					rowMaps.set(requestOffset + row, rowNames);
				} else {
					rowMaps.add(rowNames);
				}
				TradeListItemView.CellTable rowData = buildRowItem(rowNames);
				//存储每一行数据
				if ((requestOffset + row) < rowItems.size()) {
					rowItems.set(requestOffset + row, rowData);
				} else {
					rowItems.add(rowData);
				}

			}
			//刷新交易列表
			adapter.notifyDataSetChanged();
		}
	}

	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> rowNames) {
		TradeListItemView.CellTable rowItem = new TradeListItemView.CellTable();
		// Cells use the display width rather than contentWidth. Values are looked up in rowNames
		// by each category code, with code 21 drawn black, code 8 gray and the rest dark gray; a
		// code missing from rowNames yields a null value.
		int width = (int) app.displayMetrics.widthPixels / headerTitles.length;
		for (int j = 0; j < app.tradeListCategoryCodes.size(); j++) {
			Integer key = app.tradeListCategoryCodes.get(j);
			if (app.tradeListCategoryCodes.get(j) == 21) {
				rowItem.addItem(rowNames.get(key), width, Color.BLACK);
			} else if (app.tradeListCategoryCodes.get(j) == 8) {
				rowItem.addItem(rowNames.get(key), width, TradeColors.colorGray);
			} else {
				rowItem.addItem(rowNames.get(key), width, TradeColors.colorDarkGray);
			}

		}
		return rowItem;
	}

	/**从交易数据里获取将要显示的数据集合*/
	protected Map<Integer, String> parseRow(int row) {
		if (tradeData == null || row < 0) {
			return null;
		}
		tradeData.seekRow(row);
		Map<Integer, String> count = new HashMap<Integer, String>();
		for (int j = 0; j < columnNames.length; j++) {
			String s = columnNames[j].toString();
			String value = new String();
			// Fields 22 and 38 are read as integers and stored as decimal text, the rest as
			// strings. A repeated key in columnKeys keeps the last value.
			if (columnKeys[j] == 22 || columnKeys[j] == 38) {
				value = String.valueOf(tradeData.getInt(columnKeys[j]));
			} else {
				value = tradeData.getString(columnKeys[j]);
			}

			count.put(columnKeys[j], value);
		}
		// Field 20 of the parsed row is kept in lastValue.
		lastValue = tradeData.getInt(20);
		return count;
	}
}
