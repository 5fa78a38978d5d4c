/*
 * Same paged list page as the other Shanghai queries, here for type 10026, sending requests
 * through app.tradeSession.placeConditionOrder. Replies land in the base handler: onUpdateData
 * stores the RecordTable, and refreshRows copies each row through parseRow and buildRowItem into
 * rowMaps and rowItems at requestOffset + row. Both date buttons are wired, so the range can be
 * changed before pressing query, and scrolling to the end requests the next page with the same
 * call.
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

/**上海交易查询中的CXZQ查询页面*/
public class SH_TradeQuery_CXZQ extends SH_TradeQuery_Base {

	public SH_TradeQuery_CXZQ(Context context) {
		super(context);
		// Assigned before onFinishInflate, which calls loadColumns with this type.
		tradeType = 10026;
	}

	public SH_TradeQuery_CXZQ(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeType = 10026;
	}

	@Override
	protected void bindViews() {
		super.bindViews();
		// Needs listView and rowItems from super.bindViews; the adapter reads the shared rowItems
		// list, so rows show after notifyDataSetChanged.
		adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 30);
		this.listView.setAdapter(adapter);
		this.listView.setDivider(null);
		adapter.showLoadingFooter(false);
		
		//设置交易列表头
		int headerKeysLength = headerTitles.length;
		// Each header takes contentWidth divided by the title count; no more than five titles fit
		// the ids in headerTextIds.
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

		// Attaches the date listeners that the base setListeners only creates.
		dateStartButton.setOnClickListener(dateStartClickListener);
		dateEndButton.setOnClickListener(dateEndClickListener);

	}

	@Override
	public void requestData(int bNew) {
		// While app.tradeBusy is set, the call only clears it and sends nothing.
		if (this.app.tradeBusy) {
			this.app.tradeBusy = false;
		} else if (this.startDateText.length() == 0 || this.endDateText.length() == 0) {
			Logger.logErrorTag("SH_TradeQuery_HisBargain", "SendRequest: Date is null!");
		} else {
			Logger.logDebugTag("SH_TradeQuery_HisBargain", "SendRequest");
			// A fresh query (non-zero) clears the rows and restarts at offset 0; a follow-up page
			// keeps them.
			if (bNew != 0) {
				this.rowMaps.clear();
				this.rowItems.clear();
				this.requestOffset = 0;
			}

			this.isLoading = true;
			this.adapter.showLoadingFooter(true);
			// The session delivers its reply to this page's handler.
			this.app.tradeSession.setHandler(handler);
			this.app.tradeSession.placeConditionOrder(this.requestOffset, this.pageSize, this.startDateText, this.endDateText, "", (byte) 0);
		}
	}

	@Override
	protected void refreshRows() {
		this.totalItemCount = this.app.tradeCodeCount;
		// Shows the empty state only when the total is 0 and nothing is loaded yet; otherwise the
		// new rows are merged in.
		if ((this.totalItemCount == 0) && (this.adapter.isEmpty())) {
			this.rowMaps.clear();
			this.rowItems.clear();
			this.adapter.toggleNullFooter();
			this.adapter.notifyDataSetChanged();
		} else {
			int rowCount = this.tradeData.getRowCount();
			for (int row = 0; row < rowCount; row++) {
				// With requestOffset 0, a total of 3 and 50 rows returned, only rows 0 to 2 are
				// stored.
				if (this.requestOffset + row + 1 > this.totalItemCount) {
					break;
				}
				Map<Integer, String> rowNames = parseRow(row);
				// parseRow returns null only when tradeData is missing, which ends the loop
				// without notifying the adapter.
				if (rowNames == null) {
					return;
				}
				if (this.requestOffset + row < this.rowMaps.size()) {
					this.rowMaps.set(this.requestOffset + row, rowNames);
				} else {
					this.rowMaps.add(rowNames);
				}
				TradeListItemView.CellTable rowData = buildRowItem(rowNames);
				if (this.requestOffset + row < this.rowItems.size()) {
					this.rowItems.set(this.requestOffset + row, rowData);
				} else {
					this.rowItems.add(rowData);
				}
			}
			this.adapter.notifyDataSetChanged();
		}
	}

	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> rowNames) {
		TradeListItemView.CellTable rowItem = new TradeListItemView.CellTable();
		// Cell width is the display width divided by the number of header titles; code 21 is drawn
		// black, code 8 gray and the rest dark gray.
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
		if (this.tradeData == null || row < 0) {
			return null;
		}
		this.tradeData.seekRow(row);
		Map<Integer, String> count = new HashMap<Integer, String>();
		for (int j = 0; j < this.columnNames.length; j++) {
			String s = this.columnNames[j].toString();
			String value = new String();
			// Fields 22 and 38 are read as integers and turned into text; the others are read as
			// strings.
			if (this.columnKeys[j] == 22 || this.columnKeys[j] == 38) {
				value = String.valueOf(this.tradeData.getInt(this.columnKeys[j]));
			} else {
				value = this.tradeData.getString(this.columnKeys[j]);
			}
			count.put(this.columnKeys[j], value);
		}

		// Keeps field 20 of the row just read.
		this.lastValue = this.tradeData.getInt(20);

		return count;
	}
}
