/*
 * Shows a refreshable list of transfer records inside the SH_TradeTransfer_Base screen.
 * queryTransferPage registers messageHandler and calls the session's queryReport. The reply comes
 * back as message 93, and onDataLoaded converts each row into a field-code map and a display row.
 * It appends them to dataMaps and itemList, which the adapter renders.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeTransfer_SFCG_QueryDetail extends SH_TradeTransfer_Base {

	/**
	 * Both constructors set accountType to 10031 after the base constructor, so this value
	 * replaces anything the base assigned.
	 */
	public SH_TradeTransfer_SFCG_QueryDetail(Context _context) {
		super(_context);
		accountType = 10031;
	}

	public SH_TradeTransfer_SFCG_QueryDetail(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		accountType = 10031;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// listview
		listAdapter = new TradeListAdapter(app, context, messageHandler, listView, itemList, 30);
		listView.setOnItemClickListener(onItemClickListener);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listAdapter.showLoadingFooter(true);

		int columnCount = columnTitles.length;
		// Headers share the content width equally, and integer division drops the remainder: 600
		// across four titles gives 150 each.
		int columnWidth = app.contentWidth / columnCount;

		for (int i = 0; i < columnCount; ++i) {
			TextView tv = (TextView) findViewById(listHeaderIds[i]);
			tv.setText(columnTitles[i]);
			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.width = columnWidth;
			tv.setLayoutParams(lp);
		}
		
		titleView.setText("划拨流水");
		queryButton.setText("刷新");
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	public void queryTransferPage(int _isReset) {

		// A pending skip flag consumes this call without sending anything, and clearing it lets
		// the next call through.
		if (app.skipRefreshOnce) {
			app.skipRefreshOnce = false;
		} else {
			Logger.logDebugTag("SH_TradeTransfer_SFCG_QueryDetail", "SendRequest");
			// A non-zero argument discards the loaded rows and resets the scroll offset, while
			// zero appends to them.
			if (_isReset != 0) {
				dataMaps.clear();
				itemList.clear();
				lastFirstVisible = 0;
			}

			isLoading = true;
			listAdapter.showLoadingFooter(true);

			// 注册请求
			app.tradeSession.setHandler(messageHandler);

			// The handler is set first so the report reply arrives at messageHandler and then
			// handleUpdateData.
			app.tradeSession.queryReport();
		}
	}

	@Override
	protected void onDataLoaded() {
		totalCount = app.tradeCodeCount;

		// The rows are rebuilt unless the count is zero and the adapter is empty, in which case
		// the empty footer is shown.
		if (totalCount != 0 || !listAdapter.isEmpty()) {
			int rowCount = responseData.getRowCount();

			for (int i = 0; i < rowCount; i++) {
				// Rows are capped at totalCount: with an offset of 10 and totalCount 12, only the
				// first two returned rows are kept.
				if ((lastFirstVisible + i + 1) > totalCount) {
					break;
				}

				Map<Integer, String> dataMap = extractRow(i);

				// A null map means responseData is null, and the early return also skips notifying
				// the adapter.
				if (dataMap == null) {
					return;
				}

				dataMaps.add(dataMap);

				TradeListItemView.CellTable content = buildRow(dataMap);
				itemList.add(content);
			}

			listAdapter.notifyDataSetChanged();
		} else {
			dataMaps.clear();
			itemList.clear();
			listAdapter.toggleNullFooter();
			listAdapter.notifyDataSetChanged();
		}
	}

	protected TradeListItemView.CellTable buildRow(Map<Integer, String> dataMap) {
		TradeListItemView.CellTable content = new TradeListItemView.CellTable();

		// Each cell is a fixed fifth of the screen width, so 1080 pixels gives 216 regardless of
		// the column count.
		int width = (app.displayMetrics.widthPixels / 5);

		for (int j = 0; j < app.tradeListCategoryCodes.size(); j++) {
			Integer columnIndex = app.tradeListCategoryCodes.get(j);
			// Column code 1 is dark gray and gets an asterisk when it equals the current account
			// id; other columns are black.
			if (app.tradeListCategoryCodes.get(j) == 1) {
				String text = dataMap.get(columnIndex);
				if (text.equals(app.tradeAccountBase.accountId)) {
					text = "*" + text;
				}

				content.addItem(text, width, TradeColors.colorDarkGray);
			} else {
				content.addItem(dataMap.get(columnIndex), width, Color.BLACK);
			}	
		}

		return content;
	}

	private Map<Integer, String> extractRow(int _rowIndex) {
		if (responseData != null && _rowIndex >= 0) {
			responseData.seekRow(_rowIndex);

			Map<Integer, String> map = new HashMap<Integer, String>();

			for (int i = 0; i < optionTitles.length; ++i) {
				String title = optionTitles[i].toString();
				String value = new String();

				// Only field 6 is read as an integer and converted to text here, and every other
				// field is read as a string.
				if (columnWeights[i] == 6) {
					int iValue = responseData.getInt(columnWeights[i]);
					value = String.valueOf(iValue);
				} else {
					value = responseData.getString(columnWeights[i]);
				}
				
				// A field equal to the logged-in account gets an asterisk, and values are stored
				// under their field code.
				if (columnWeights[i] == 1) {
					String accId = value;
					if (accId.equals(app.tradeAccountBase.accountId)) {
						value = "*" + responseData.getString(columnWeights[i]);
					}
				}

				map.put(columnWeights[i], value);
			}

			return map;
		}

		return null;
	}

	@Override
	protected void handleUpdateData(Message msg) {
		Logger.logDebugTag("SH_TradeTransfer_SFCG_QueryDetail",
				"proc_MSG_UPDATE_DATA--->msgid = " + msg.arg1);

		switch (msg.arg1) {
		// Only message 93 loads data, and other message ids leave the loading state untouched.
		case 93:
			setLoadingState(false);
			responseData = (RecordTable) msg.obj;
			onDataLoaded();
			break;
		}
	}
}
