/*
 * Shows account information returned by queryAccount in a fixed-width table built on
 * Fund_Query_Base, with the search controls hidden. requestData sends the query, optionally
 * clearing existing rows first. refreshList writes each reply row from startPos into rowData and
 * the matching display row into itemViews, which the adapter was given to show.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListAdapter;

/**
 * 基金账户查询
 */
public class Fund_Query_Account extends Fund_Query_Base {

	public Fund_Query_Account(Context context) {
		super(context);
		// Selects the column configuration for the account query.
		functionId = 10067;
	}

	public Fund_Query_Account(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionId = 10067;
	}

	/**
	 * 初始化显示表格
	 */
	@Override
	protected void initViews() {
		super.initViews();

		adapter = new TradeListAdapter(app, context, null, listView, itemViews, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		adapter.showLoadingFooter(true);

		int size = headerTitles.length;
		// Each header gets an equal share of contentWidth, e.g. 720 over 4 headers gives 180;
		// buildListItem uses the same width so cells line up.
		int itemW = app.contentWidth / size;
		for (int i = 0; i < size; i++) {
			TextView v = (TextView) this.findViewById(headerTextIds[i]);
			v.setText(headerTitles[i]);
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = itemW;
			v.setLayoutParams(lp);
		}
		// 查询条件布局不显示
		searchBtnLayout.setVisibility(View.GONE);
	}
	@Override
	protected void initListeners() {
		super.initListeners();
	}


	@Override
	public void requestData(int reset) {
		// A set tradeBusy flag cancels this one request and is cleared.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}
		Logger.logDebugTag("Fund_Query_Account", "SendRequest");

		// A non-zero reset clears existing rows so the reply is written from index 0.
		if (reset != 0) {
			rowData.clear();
			itemViews.clear();
			startPos = 0;
		}

		loading = true;
		adapter.showLoadingFooter(true);
		// Set Handler
		app.setTradeHandler(handler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}

	@Override
	protected void refreshList() {
		totalNum = app.tradeCodeCount;
		Logger.logErrorTag("Fund_Query_Account", "mTotalNum = " + totalNum);
		// With totalNum 0 but rows already shown, the loop stops at once because startPos + 1
		// exceeds 0, so the old rows remain.
		if ((totalNum != 0) || (adapter.isEmpty() == false)) {

			Logger.logErrorTag("Fund_Query_Account", "loadListData total = " + totalNum + " : mStartPos = " + startPos + " : RecNum = "
					+ response.getRowCount());

			int size = response.getRowCount();
			for (int i = 0; i < size; i++) {
				if (startPos + i + 1 > totalNum) { // 不能多填
					break;
				}
				Map<Integer, String> mapData = buildDetailMap(i);
				if (mapData == null)
					break;
				// Rows are written from startPos, overwriting existing positions and appending
				// beyond them.
				if (startPos + i < rowData.size()) {
					rowData.set(startPos + i, mapData);
				} else {
					rowData.add(mapData);
				}

				TradeListItemView.CellTable rowModel = buildListItem(mapData);
				if (startPos + i < itemViews.size()) {
					itemViews.set(startPos + i, rowModel);
				} else {
					itemViews.add(rowModel);
				}
			}
			adapter.notifyDataSetChanged();
		} else {
			rowData.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按列设置文字颜色
	 */
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> map) {
		TradeListItemView.CellTable rowModel = new TradeListItemView.CellTable();
		Integer codeId;
		int itemW = app.contentWidth / headerTitles.length;
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			codeId = app.tradeListCategoryCodes.get(i);
			// Column 8 is drawn in gray and all others in dark gray.
			if (app.tradeListCategoryCodes.get(i) == 8) {
				rowModel.addItem(map.get(codeId), itemW, TradeColors.colorGray);
			} else {
				rowModel.addItem(map.get(codeId), itemW, TradeColors.colorDarkGray);
			}
		}
		return rowModel;
	}

	protected Map<Integer, String> buildDetailMap(int pos) {
		Map<Integer, String> result = null;
		if ((response == null) || (pos < 0))
			return result;

		response.seekRow(pos);
		result = new HashMap<Integer, String>();
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i].toString();
			String temp = new String();

			// Column 6 is read as an int and converted to text; the others are read as strings.
			if (columnIds[i] == 6) {
				temp = String.valueOf(response.getInt(columnIds[i]));
			} else {
				temp = response.getString(columnIds[i]);
			}
			result.put(columnIds[i], temp);
		}
		return result;
	}
}
