/*
 * Fills a paged list from a RecordTable returned by the trade session, one row per record. Each
 * row is coloured by comparing the market and cost prices of the matching entry in the
 * application's position list. Column titles, field names and ids come from the application's list
 * config for requestType, loaded before inflation finishes and again on each resume. loadPage
 * sends the query with the hosting activity's handler, which later calls procSuccess; that stores
 * the table and runs loadListData to fill dataList, cachedList and itemViews at matching indexes.
 * Tapping a row opens the activity's order form with that row, and a long press shows a detail
 * dialog.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeColors;

public class SH_TradeKeep_Stock extends TradeKeep_Base {

	//v_incsl_list_header_show_3
    protected final static int[] headerIds = {R.id.listheader_txt_1,
        R.id.listheader_txt_2,
        R.id.listheader_txt_3,
        R.id.listheader_txt_4,
        R.id.listheader_txt_5
    };

	/**
	 * Config key passed to loadTradeListConfig; it selects which titles, field names and ids the
	 * list uses.
	 */
	public int requestType = 10006;
	private static final CharSequence[] columnLabels = {"股东账号","市场代码"};
	/**
	 * Paired by index with columnLabels; loadExtendInfo reads these two fields of each record into
	 * cachedList.
	 */
	private static final int[] extraColumnIds = {5, 7};
	private CharSequence[] titles;		//动态字段，表头
	private CharSequence[] fieldNames;
	private int[] fieldIds;
	/**
	 * Field initialisers run after the superclass constructor returns, so app must already be set
	 * by TradeKeep_Base's constructor when this cast runs.
	 */
	private TradeApi tradeService = (TradeApi) app.tradeSession;

	public SH_TradeKeep_Stock(Context context) {
		super(context);
	}

	public SH_TradeKeep_Stock(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {

		// Loads the config before the superclass callback, so titles, fieldNames and fieldIds are
		// set by the time anything reads them.
		loadColumnConfig();
		
		super.onFinishInflate();
		
		Logger.logDebugTag("SH_TradeKeep_Stock", "onFinishInflate");
	}

	public void loadColumnConfig()
	{
		app.loadTradeListConfig(requestType);
		titles = app.tradeListCategoryNames;
		fieldNames = app.tradeListDisplayNames;
		fieldIds = app.tradeListDisplayIds;
	}
	
	@Override
	protected void initData() {

		int count = titles.length;
		// Header width is an even share of the screen, e.g. 1080 px over 5 titles gives 216 px;
		// titles needs one to five entries, one per header id.
		int width = app.displayMetrics.widthPixels/count;

		for(int i = 0; i < count; i++)
		{
			TextView tv = (TextView) findViewById(headerIds[i]);
			tv.setText(titles[i]);
			
			ViewGroup.LayoutParams params = tv.getLayoutParams();
			params.width = width;
			tv.setLayoutParams(params);
		}

		// The list, buffers and adapter are created once; the adapter posts to the activity's
		// handler, so app.shKeepActivity must be set before this runs.
		if (listView == null) {
			
			listView = (ListView) findViewById(R.id.listview);//list
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			dataList = new ArrayList<Map<Integer,String>>();
			cachedList = new ArrayList<Map<Integer,String>>();

			adapter = new TradeListAdapter(app, context, app.shKeepActivity.getHandler(), listView, itemViews, 30);
			listView.setAdapter(adapter);
			listView.setDivider(null);

		}
	}

	@Override
	protected void initScrollListener() {
		super.initScrollListener();
		
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the built rows are ignored. The order form gets the extra-column
				// row from cachedList and the display row from dataList at the same index. The
				// flipper then switches to it with type 6, which is lower than 11 and so slides in
				// with the right-hand animations.
				if (pos < itemViews.size()) {

					Logger.logDebugTag("SH_TradeKeep_Stock", "--->Sell");
					app.shKeepActivity.sellOrder.lastSelectedValue = 11;
					app.shKeepActivity.sellOrder.keepStockMode = true;
					app.shKeepActivity.sellOrder.stockDetailData = cachedList.get(pos);
					app.shKeepActivity.sellOrder.keepStockData = dataList.get(pos);
					app.shKeepActivity.sellOrder.initFromKeepStock();
					
					app.shKeepActivity.viewType = 13;
					app.shKeepActivity.changeView(6, app.shKeepActivity.sellOrderView);

				}

			}
		};

		listView.setOnItemClickListener(itemClickListener);
		
		AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {

				// Acts only when the list has data; returning true consumes the long press so the
				// tap listener does not also fire.
				if (totalNum != 0 && dataList.size() != 0) {
					if (pos < itemViews.size()) {

						app.tradeDetailRow = dataList.get(pos);
						app.tradeDetailLabels = fieldNames;
						TradeDetailDialog td = new TradeDetailDialog(context, app);
						td.show();
						
					}
				}
				return true;

			}
		};
		
		listView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	protected void loadListData() {
		
		totalNum = app.tradeCodeCount;		//总数返回给界面

		// With no records and an empty adapter, all buffers are emptied and the empty footer is
		// shown instead of rows.
		if (totalNum == 0 && adapter.isEmpty()) {
			dataList.clear();
			cachedList.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			return;
		}
		

		int itemWidth = app.displayMetrics.widthPixels/5; 


		int count = requestPacket.getRowCount();

		for (int i = 0; i < count; i++) {
			// Stops once the absolute index passes the reported total, e.g. lastRequestPos 0 and
			// totalNum 3 ends the loop at i = 3. Each early return in this loop also skips
			// notifyDataSetChanged below.
			if ((lastRequestPos + i + 1 > totalNum)){
				return;
			}
			// 持仓信息
			if (i >= app.tradeAccountBase.positionList.size()) {
				Logger.logErrorTag("SH_TradeKeep_Stock", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}

			Map<Integer,String> detail = loadDetailInfo(i);
			if (detail == null) {
				Logger.logErrorTag("SH_TradeKeep_Stock", "loadDetailInfo = null");
				return;
			}
			else {
				
				// Rows land at absolute index lastRequestPos + i, either replacing an existing
				// entry or appending, so the three lists stay aligned by index.
				if (lastRequestPos + i < dataList.size()) {
					dataList.set(lastRequestPos + i, detail);
				}
				else {
					dataList.add(detail);
				}
			}

			// 详情信息
			Map<Integer,String> cached = loadExtendInfo(i);
			if (cached == null) {
				Logger.logErrorTag("SH_TradeKeep_Stock", "loadExtendInfo = null");
				return;
			} 
			else {
				if (lastRequestPos + i < cachedList.size()) {
					cachedList.set(lastRequestPos + i, cached);
				} 
				else {
					cachedList.add(cached);
				}
			}

			// 生成table
			TradeListItemView.CellTable newTable = createItemView(detail, app.tradeAccountBase.positionList.get(i));
			
			if (lastRequestPos + i < itemViews.size()) {
				itemViews.set(lastRequestPos + i, newTable);
			} 
			else {
				itemViews.add(newTable);
			}
		}

		adapter.notifyDataSetChanged();

	}

	@Override
	protected TradeListItemView.CellTable createItemView(
			Map<Integer,String> data, TradeData.PositionInfo info) {
		TradeListItemView.CellTable newTable = new TradeListItemView.CellTable();

		float newfclose = DataUtil.parseFloatOrZero(info.marketPrice);// 收盘价
		float newfcost = DataUtil.parseFloatOrZero(info.costPrice);// 成本价

		int col;

		// A price below cost gives green, above gives red and equal gives black; e.g. 9.50 against
		// 10.00 is green, and two unparseable prices both become zero and give black.
		if (newfclose < newfcost) {
			col = TradeColors.colorGreen;
		} else if (newfclose > newfcost) {
			col = TradeColors.colorRed;
		} else {
			col = Color.BLACK;
		}
		
		// Cells follow the order of app.tradeListCategoryCodes and look up their text by field id;
		// a code missing from data passes a null value for that cell.
		int width = app.displayMetrics.widthPixels / titles.length;
		int count = app.tradeListCategoryCodes.size();
		for(int i = 0; i < count; i++){
			newTable.addItem(data.get(app.tradeListCategoryCodes.get(i)), width, col);
		}

		return newTable;
	}

	private Map<Integer,String> loadDetailInfo(int pos) {
		Map<Integer,String> detail = null;
		if (requestPacket == null || pos < 0) {
			return detail;
		}
		requestPacket.seekRow(pos);
		detail = new HashMap<Integer, String>();
		for (int i = 0; i < fieldNames.length; ++i) {

			@SuppressWarnings("unused")
			String key = fieldNames[i].toString();
			String val = new String();

			// Fields 21 and 22 are read as ints and stored as decimal text; all others are read as
			// strings. The map is keyed by field id, so a repeated id keeps only its last value.
			if (fieldIds[i] == 21 
					|| fieldIds[i] == 22) {
				int tmp = requestPacket.getInt(fieldIds[i]);
				val = String.valueOf(tmp);
			} 
			else {
				val = requestPacket.getString(fieldIds[i]);
			}
			detail.put(fieldIds[i], val);
		}
		return detail;
	}

	protected Map<Integer,String> loadExtendInfo(int pos) {

		Map<Integer,String> extend = null;
		if (requestPacket == null || pos < 0) {
			return extend;
		}
		requestPacket.seekRow(pos);
		extend = new HashMap<Integer, String>();
		for (int i = 0; i < columnLabels.length; ++i) {

			@SuppressWarnings("unused")
			String key = columnLabels[i].toString();
			String val = new String();

			// Ids 20 and 60 are read as ints and the rest as strings, each stored under its id.
			if (extraColumnIds[i] == 20
					|| extraColumnIds[i] == 60) {
				int tmp = requestPacket.getInt(extraColumnIds[i]);
				val = String.valueOf(tmp);
			} 
			else {
				val = requestPacket.getString(extraColumnIds[i]);
			}
			extend.put(extraColumnIds[i], val);
		}
		return extend;
	}

	@Override
	public void loadPage(int index) {

		// Uses the same gating as the fund query: nothing is sent unless tradeWaiting is set, and
		// a set tradeBusy is cleared instead of sending. A non-zero index drops the built rows and
		// restarts at record 0; index 0 queries again from the current lastRequestPos.
		if (app.tradeWaiting) {
			if (app.tradeBusy) {
				app.tradeBusy = false;
			} else {
				Logger.logDebugTag("SH_TradeKeep_Stock", "SendRequest--->i = " + index);
				isLoading = true;
				adapter.showLoadingFooter(true);
				if (index != 0) {
					dataList.clear();
					itemViews.clear();
					lastRequestPos = 0;
				}
				
				// The reply is routed to the hosting activity's handler, which passes message 200
				// with arg1 10 back to procSuccess.
				tradeService.setHandler(app.shKeepActivity.getHandler());

				tradeService.queryOrderDetail(lastRequestPos, pageSize);
			}
		}
	}

	/**
	 * 根据屏幕大小重新计算列宽
	 */
	protected void refreshItems2() {
		// Every cell is set to a fifth of the screen width, e.g. 216 px on a 1080 px screen.
		int itemWidth = app.displayMetrics.widthPixels / 5;
		for (int i = 0; i < itemViews.size(); i++) {
			TradeListItemView.CellTable table = itemViews.get(i);
			table.setAllWidths(itemWidth);
			itemViews.set(i, table);
		}
		adapter.notifyDataSetChanged();
	}
	

	@Override
	protected void procOtherMessage(Message msg) {
		// arg1 carries the row index into dataList; the row and labels are published on the
		// application before the detail activity starts with a Title extra.
		Logger.logWarnTag("SH_TradeKeep_Stock", "pos: " + msg.arg1);
		app.tradeDetailRow = dataList.get(msg.arg1);
		app.tradeDetailLabels = fieldNames;

		intent = new Intent(app.shKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.shKeepActivity.startActivity(intent);
	}
	
	@Override
	protected void procSuccess(Message msg) {
		// Only arg1 10 is handled, and msg.obj must then be the RecordTable that the rows are read
		// from.
		if (msg.arg1 == 10) {
			setLoadingState(false);
			requestPacket = (RecordTable) msg.obj;
			loadListData();

		}
	}

}
