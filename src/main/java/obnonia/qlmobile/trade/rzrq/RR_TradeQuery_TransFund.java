/*
 * Lists fund transfers between a start date and an end date, as one page per request, on a view
 * built by its base class. initViews installs its own list adapter and sizes the header cells to
 * equal widths. requestPage sends placeOrder with the page position and both dates. loadListData
 * writes each reply row into rowData and listItems at its absolute position, stopping at the total
 * count held in app.tradeCodeCount. loadDetail also records the reply's field 26 in tradeType,
 * which buildListItem then uses to colour the cells of the same row.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class RR_TradeQuery_TransFund extends RR_TradeQuery_Base {
	// / <summary>
	// / 划转资金查询界面
	// / </summary>

	// Method

	public RR_TradeQuery_TransFund(Context context) {
		super(context);
		// Both constructors set the same accountType and pageIndex.
		this.accountType = 10014;
		this.pageIndex = 124;
	}

	public RR_TradeQuery_TransFund(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.accountType = 10014;
		this.pageIndex = 124;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// A new adapter replaces the one the base may have set, and the list view is pointed at
		// it.
		this.adapter = new TradeListAdapter(this.app, this.context,
				this.handler, this.listView, this.listItems,
				30);
		this.listView.setAdapter(this.adapter);

		// 去除上下线
		this.listView.setDivider(null);

		// 隐藏下拉列表底部
		this.adapter.showLoadingFooter(false);

		// The screen width is split evenly across the titles, so 1080 pixels and 4 titles give 270
		// pixels per header cell. listHeaderTextIds needs at least as many entries as
		// columnTitles.
		int column = this.columnTitles.length;
		int width = this.app.displayMetrics.widthPixels / column;

		TextView ft = null;
		for (int i = 0; i < column; i++) {
			ft = (TextView) this.findViewById(this.listHeaderTextIds[i]);
			ft.setText(this.columnTitles[i]);

			ViewGroup.LayoutParams lp = ft.getLayoutParams();
			lp.width = width;
			ft.setLayoutParams(lp);
		}
	}

	@Override
	protected void initListeners() {
		super.initListeners();

		// Here the date buttons keep click listeners that pick the start and end dates.
		this.startDateButton.setOnClickListener(this.startDateClickListener);
		this.endDateButton.setOnClickListener(this.endDateClickListener);
	}

	@Override
	public void requestPage(int option) {
		// A set tradeBusy flag is cleared and this one request is dropped, even before the dates
		// are checked.
		if (this.app.tradeBusy) {
			this.app.tradeBusy = false;
			return;
		} else {
			// Both dates must be non-empty. Otherwise an error is logged and nothing is sent, with
			// no loading footer and no change to the list.
			if (this.startDate.length() == 0 || this.endDate.length() == 0) {
				Logger.logErrorTag("SH_TradeQuery_TransFund",
						"SendRequest: Date is null!");
				return;
			}

			Logger.logDebugTag("SH_TradeQuery_TransFund", "SendRequest");

			if (option != 0) {
				// 清除数据
				this.rowData.clear();
				this.listItems.clear();
				startPos = 0;
			}

			loadingMore = true;

			// 显示下拉列表底部的“正在加载”
			adapter.showLoadingFooter(true);

			app.tradeSession.setHandler(handler);
			// The page position and size are sent together with the two dates.
			app.tradeSession.placeOrder(startPos, pageSize, this.startDate, this.endDate);
		}
	}

	@Override
	protected void loadListData() {
		Map<Integer, String> fieldValueMap;

		// When the total is 0 and the adapter has no rows, the lists are emptied, the adapter's
		// null footer is toggled and the method returns.
		totalNum = this.app.tradeCodeCount;
		if (totalNum == 0 && this.adapter.isEmpty()) {
			this.rowData.clear();
			this.listItems.clear();

			this.adapter.toggleNullFooter();

			this.adapter.notifyDataSetChanged();

			return;
		}

		int count = this.reply.getRowCount();
		int i;
		for (i = 0; i < count; i++) {
			// Rows past the total are not stored. With startPos 20, totalNum 25 and 10 rows in the
			// reply, the loop stops at i = 5, so rows i = 0 to 4 fill positions 20 to 24.
			if (startPos + i + 1 > totalNum) {
				break;
			}

			// A null map ends the method before notifyDataSetChanged, so rows stored earlier in
			// this pass are not shown until the adapter is next refreshed.
			fieldValueMap = loadDetail(i);
			if (fieldValueMap == null) {
				return;
			}

			// A position that already exists is overwritten, and anything past the end is
			// appended. This lets a reloaded page replace its old rows.
			if (startPos + i < rowData.size()) {
				rowData.set(startPos + i, fieldValueMap);
			} else {
				rowData.add(fieldValueMap);
			}

			// buildListItem runs right after loadDetail for the same row, so the tradeType it
			// reads belongs to this row.
			TradeListItemView.CellTable cellTable = buildListItem(fieldValueMap);

			if (startPos + i < this.listItems.size()) {
				this.listItems.set(startPos + i, cellTable);
			} else {
				this.listItems.add(cellTable);
			}

		}

		this.adapter.notifyDataSetChanged();
	}

	@Override
    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> prefetchData) {
		TradeListItemView.CellTable table_0 = new TradeListItemView.CellTable();

		// The default is -16777216, which is 0xFF000000, opaque black as an Android ARGB colour
		// int. tradeType 1 gives red and 2 gives green.
		int txtColor_1 = -16777216;
		if (this.tradeType == 1) {
			txtColor_1 = TradeColors.colorRed;
		} else if (this.tradeType == 2) {
			txtColor_1 = TradeColors.colorGreen;
		}

		// Each cell gets an equal share of the screen width, the same share used for the header
		// cells.
		int width = this.app.displayMetrics.widthPixels / this.columnTitles.length;

		int columnIndex = 0;
		int fieldKey_2 = 0;
		for (; columnIndex < this.app.tradeListCategoryCodes.size(); columnIndex++) {
			fieldKey_2 = this.app.tradeListCategoryCodes.get(columnIndex);
			// Column code 21 is drawn in the colour picked from tradeType, code 8 in gray, and
			// every other code in dark gray. Cells follow the order of app.tradeListCategoryCodes.
			if (this.app.tradeListCategoryCodes.get(columnIndex) == 21) {
				table_0.addItem(prefetchData.get(fieldKey_2), width, txtColor_1);
			} else if (this.app.tradeListCategoryCodes.get(columnIndex) == 8) {
				table_0.addItem(prefetchData.get(fieldKey_2), width,
						TradeColors.colorGray);
			} else {
				table_0.addItem(prefetchData.get(fieldKey_2), width,
						TradeColors.colorDarkGray);
			}
		}

		return table_0;
	}

    @Override
	protected Map<Integer, String> loadDetail(int item) {
		// Returns null when there is no reply yet or the index is negative, and tradeType then
		// stays as it was.
		if (reply == null) {
			return null;
		}

		if (item < 0) {
			return null;
		}

		reply.seekRow(item);

		Map<Integer, String> cur_map = new HashMap<Integer, String>();
		int j = 0;
		for (int i = 0; i < this.columnItems.length; i++) {
			columnItems[i].toString();
			String fieldString = new String();

			// Only column code 28 is read as an int and turned into text. All other codes are read
			// as strings.
			if (columnTypes[j] == 28)
				fieldString = String.valueOf(reply.getInt(columnTypes[j]));
			else
				fieldString = reply.getString(columnTypes[j]);

			j = j + 1;

			cur_map.put(columnTypes[i], fieldString);
		}

        // Field 26 of the current row is stored as tradeType, and the next buildListItem call
        // reads it.
        tradeType = reply.getInt(26);

		return cur_map;
	}
}
