/*
 * Lists the rows of a credit-info query as a fund table. loadPage sends the query through the
 * trade session. The activity's handler then passes the reply to procSuccess, which stores the
 * RecordTable and calls loadListData. Each reply row is read into a map keyed by column id
 * (fetchRowData) and into a row of cells (buildListItem), and both are placed in dataList and
 * itemViews at offset lastRequestPos. Tapping a row opens a detail dialog fed through app fields.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData.BankInfo;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;

public class HK_TradeKeep_Fund extends TradeKeep_Base {

	/**
	 * Passed to app.loadTradeListConfig to select which header and column configuration this list
	 * uses.
	 */
	public int requestType = 10007;

	/**
	 * initData indexes this array once per header title, so the configuration can supply at most
	 * five headers.
	 */
	protected static final int[] headerIds = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5 };

	protected TradeDetailDialog detailDialog;

	private int[] columnIds;

	private CharSequence[] headerTitles;
	private CharSequence[] columnTitles;

	private TradeRequest tradeRequest;

	public HK_TradeKeep_Fund(Context context) {
		super(context);
		tradeRequest = (TradeRequest) app.tradeSession;
	}

	public HK_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		tradeRequest = (TradeRequest) app.tradeSession;
	}

	@Override
	protected void onFinishInflate() {
		// Columns are loaded before the base class's inflate handling runs, so the titles and ids
		// are already set by then.
		loadColumns();
		super.onFinishInflate();
		Logger.logDebugTag("HK_TradeKeep_Stock", "onFinishInflate");
	}

	public void loadColumns() {
		app.loadTradeListConfig(requestType);
		headerTitles = app.tradeListCategoryNames;
		columnTitles = app.tradeListDisplayNames;
		columnIds = app.tradeListDisplayIds;
	}

	@Override
	protected void initData() {
		// Each header gets the screen width divided by the header count, e.g. 1000 px across 5
		// headers gives 200 px each.
		int length = headerTitles.length;
		int width = app.displayMetrics.widthPixels / length;
		for (int s = 0; s < length; ++s) {
			TextView txt = (TextView) findViewById(headerIds[s]);
			txt.setText(headerTitles[s]);
			ViewGroup.LayoutParams params = txt.getLayoutParams();
			params.width = width;
			txt.setLayoutParams(params);
		}

		// The list, its backing arrays and its adapter are created only on the first call; later
		// calls just retitle and resize the headers.
		if (listView == null) {
			listView = (ListView) findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			dataList = new ArrayList<Map<Integer, String>>();
			cachedList = new ArrayList<Map<Integer, String>>();
			adapter = new TradeListAdapter(app, context, messageHandler, listView, itemViews, 30);
			listView.setAdapter(adapter);
			listView.setDivider(null);
		}
	}

	@Override
	protected void initScrollListener() {
		super.initScrollListener();
		itemClickListener = new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions beyond itemViews, such as the footer, are ignored. The dialog reads
				// the row and its labels from the app fields set just before it is created.
				if (position < itemViews.size()) {
					app.tradeDetailRow = dataList.get(position);
					app.tradeDetailLabels = columnTitles;
					detailDialog = new TradeDetailDialog(app.hkKeepActivity.getParent(), app);
					detailDialog.show();
				}
			}

		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData() {
		totalNum = app.tradeCodeCount;
		Logger.logDebugTag("HK_TradeKeep_Stock", "mTotalNum = " + totalNum);
		// With no records and an empty adapter, every list is cleared and the empty footer is
		// shown instead of rows.
		if ((totalNum == 0) && (adapter.isEmpty())) {
			dataList.clear();
			cachedList.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			return;
		}

		Logger.logDebugTag("HK_TradeKeep_Stock", "loadListData total = " + totalNum + " : mStartPos = " + lastRequestPos + " : RecNum = " + requestPacket.getRowCount());

		int width = app.displayMetrics.widthPixels / 5;
		int rows = requestPacket.getRowCount();

		Map<Integer, String> dataSet;

		// Packet row i goes to list position lastRequestPos + i, replacing an existing entry or
		// appending one. It stops once the position passes totalNum: with lastRequestPos 0,
		// totalNum 3 and 5 rows, rows 0 to 2 are kept. Reaching the end of bankInfoList returns
		// early, before the adapter is notified.
		for (int i = 0; i < rows; ++i) {
			if ((lastRequestPos + i + 1) > totalNum) {
				break;
			}else if(i >= app.tradeAccountBase.bankInfoList.size()){
				Logger.logErrorTag("HK_TradeKeep_Stock","loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
				
			}

			dataSet = fetchRowData(i);
			if (dataSet == null) {
				Logger.logErrorTag("HK_TradeKeep_Stock", "loadDetailInfo = null");
				return;
			}

			if ((lastRequestPos + i) < dataList.size()) {
				dataList.set(lastRequestPos + i, dataSet);
			} else {
				dataList.add(dataSet);
			}

			CellTable sItem = buildListItem(dataSet, app.tradeAccountBase.bankInfoList.get(i));
			if ((lastRequestPos + i) < itemViews.size()) {
				itemViews.set(lastRequestPos + i, sItem);
			} else {
				itemViews.add(sItem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected CellTable buildListItem(Map<Integer, String> dataSet, BankInfo stockSet) {
		// Builds one black cell per code in app.tradeListCategoryCodes, looking the value up in
		// dataSet by that code, each cell as wide as one header.
		CellTable sItem = new CellTable();
		int width = app.displayMetrics.widthPixels / headerTitles.length;
		int color;
		for (int i = 0; i < app.tradeListCategoryCodes.size(); ++i) {
			color = Color.BLACK;
			sItem.addItem(dataSet.get(app.tradeListCategoryCodes.get(i)), width, color);
		}
		return sItem;
	}

	private Map<Integer, String> fetchRowData(int rowIndex) {

		// Returns null without a packet or for a negative index; otherwise it seeks to the row and
		// reads one string per configured column id.
		if ((requestPacket == null) || (rowIndex < 0)) {
			return null;
		}

		requestPacket.seekRow(rowIndex);

		Map<Integer, String> data = new HashMap<Integer, String>();
		// columnTitles sets the loop length while columnIds is indexed in parallel, so both come
		// from the same loadColumns call.
		for (int i = 0; i < columnTitles.length; ++i) {
			String name = columnTitles[i].toString();
			String value = new String();
			
			value = requestPacket.getString(columnIds[i]);
			data.put(columnIds[i], value);
		}
		return data;
		
	}

	@Override
	public void loadPage(int pageNo) {
		// Sends nothing unless app.tradeWaiting is set. If tradeBusy is set, the flag is cleared
		// and this one load is skipped.
		if (!app.tradeWaiting) {
			return;
		}
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}

		// A nonzero page number clears the rows and restarts at position 0; page 0 keeps the
		// existing rows.
		if (pageNo != 0) {
			dataList.clear();
			itemViews.clear();
			lastRequestPos = 0;
		}
		isLoading = true;
		adapter.showLoadingFooter(true);
		tradeRequest.queryCreditInfo();
	}

	public void resizeItems() {
		// Uses a fixed fifth of the screen width, whereas initData and buildListItem divide by the
		// header count.
		int width = app.displayMetrics.widthPixels / 5;
		for (int i = 0; i < itemViews.size(); ++i) {
			CellTable sItem = itemViews.get(i);
			sItem.setAllWidths(width);
			itemViews.set(i, sItem);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void procSuccess(Message msg) {

		// 处理数据
		if (msg.arg1 == 2) {
			setLoadingState(false);
			requestPacket = (RecordTable) msg.obj;
			loadListData();
		}
	}

	@Override
	public void onRefreshFinished() {
		// Closes any open detail dialog and drops the reference once a refresh finishes.
		if (detailDialog != null) {
			detailDialog.cancel();
			detailDialog = null;
		}
	}
}
