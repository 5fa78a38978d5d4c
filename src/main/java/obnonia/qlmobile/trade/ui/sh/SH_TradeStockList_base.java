/*
 * Shows trade query results as a paged table that scrolls both ways, and passes some account
 * replies on to other screens. loadStockConfig picks the column setup and publishes it on the app.
 * setupList resets the rows and wires a new adapter with its scroll and click listeners.
 * sendRequest sends the query on app.tradeSession, with messageHandler as the reply handler.
 * Replies reach messageHandler, where handleData and loadListData write rows from startPos. The
 * reload methods and onDirectionChanged always call these three in that order, because each step
 * reads state the one before it set.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySell_DBPHZ;
import obnonia.qlmobile.trade.rzrq.RR_TradeBuySell_ZJHQ;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * Implements the direction listener so that a direction change rebuilds the config, the list and
 * the query in one pass.
 */
public class SH_TradeStockList_base extends RelativeLayout implements RR_TradeBuySell_DBPHZ.DirectionChangeListener {

	private Context context;
	private QLMobile app;

	/**
	 * Kept in step with stockRows: index k in both lists is the same record, because loadListData
	 * writes both at startPos + i.
	 */
	protected ArrayList<TradeListItemView.CellTable> listItemViews;
	protected ArrayList<Map<Integer, String>> stockRows;
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected TradeListAdapter stockAdapter;
	/**
	 * Set when a query goes out and cleared by every reply or reset; while it is true, the scroll
	 * listener does not ask for another page.
	 */
	protected boolean isRequesting;
	protected int loadedCount = 0;

	/**
	 * Holds the latest reply table; list replies and account replies both overwrite it.
	 */
	protected RecordTable pageData = new RecordTable();
	private HVListView lv;
	protected int pageSize = 50;
	/**
	 * Offset of the first row the next query asks for, in steps of pageSize (fixed at 50).
	 */
	protected int startPos = 0;
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	/**
	 * Copied from app.tradeCodeCount on each load; paging stops once the adapter holds this many
	 * items.
	 */
	protected int totalNum;
	protected CharSequence[] headTitles;
	protected CharSequence[] columnNames;

	protected int[] columnIds;// id列表
	ColumnConfig stockConfig;
	RR_TradeBuySell_ZJHQ zjhqCallback;
	private RR_TradeBuySell_DBPHZ dbphzCallback;
	/**
	 * Static, so every instance shares it; a reply whose arg1 matches it, or equals 10, is treated
	 * as list data.
	 */
	public static int currentChildId;
	private boolean showStockList = false;
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.logErrorTag("stockList", "handleMessage:" + msg.what + "//" + msg.arg1);
			switch (msg.what) {
			case 200:
				// This test runs first, so if currentChildId were 145 or 2, those replies would
				// fill the list and not reach the callbacks.
				if (msg.arg1 == currentChildId || msg.arg1 == 10) {

					handleData(msg);
				} else if (msg.arg1 == 145) {// 批量获取交易账户信息
					pageData = (RecordTable) msg.obj;
					if (dbphzCallback != null) {
						dbphzCallback.showAccountByMarket(pageData);
					}
				} else if (msg.arg1 == 2) {// 请求资金账号信息更新页面
					pageData = (RecordTable) msg.obj;
					if (zjhqCallback != null) {
						zjhqCallback.showAvailableFunds(pageData);
					}
				}
				break;
			// Messages 201 to 204 are handled the same way: they only end the pending request and
			// hide the loading footer.
			case 201:
				if (isRequesting) {
					isRequesting = false;
				}
				if (stockAdapter != null)
					stockAdapter.showLoadingFooter(false);
				break;
			case 202:
				if (isRequesting) {
					isRequesting = false;
				}
				if (stockAdapter != null)
					stockAdapter.showLoadingFooter(false);
				break;
			case 203:
				if (isRequesting) {
					isRequesting = false;
				}
				if (stockAdapter != null)
					stockAdapter.showLoadingFooter(false);
				break;
			case 204:
				if (isRequesting) {
					isRequesting = false;
				}
				if (stockAdapter != null)
					stockAdapter.showLoadingFooter(false);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private SH_TradeBuySell_Base mStockInfo_base;

	public SH_TradeStockList_base(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		app = (QLMobile) context.getApplicationContext();
	}

	/**
	 * Must run after loadStockConfig, since buildHeader reads headTitles; each call makes a new
	 * adapter over the cleared lists.
	 */
	private void setupList() {
		if (stockRows != null)
			stockRows.clear();
		else
			stockRows = new ArrayList<Map<Integer, String>>();

		if (listItemViews != null)
			listItemViews.clear();
		else
			listItemViews = new ArrayList<TradeListItemView.CellTable>();
		startPos = 0;
		if (isRequesting) {
			isRequesting = false;
		}

		if (stockAdapter != null) {
			stockAdapter.showLoadingFooter(false);
			stockAdapter.notifyDataSetInvalidated();
		}
		// 先恢复到第一列
		if (lv == null) {
			// The first call finds the list view in the inflated layout; later calls only scroll
			// it back to its first column.
			lv = (HVListView) findViewById(R.id.stockHVList);
		} else {
			lv.resetToFirstColumn();
		}

		// The adapter wraps the listItemViews list itself, so what loadListData writes shows after
		// notifyDataSetChanged.
		stockAdapter = new TradeListAdapter(app, context, messageHandler, lv, listItemViews, 32);
		stockAdapter.notifyDataSetInvalidated();
		lv.setAdapter(stockAdapter);
		stockAdapter.showLoadingFooter(false);
		buildHeader();

		scrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Records the visible window so the idle handler knows where the next page begins.
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isRequesting) {
					// 判断是否到达末尾
					loadedCount = stockAdapter.getCount();

					// Example: 50 items loaded, totalNum 120, firstVisible 40, visibleCount 10
					// gives startPos 50, so rows 50 to 99 are asked for next.
					if (loadedCount < totalNum) {
						// The flag and footer are set only when startPos is at or before
						// firstVisible, but the request below goes out in both cases.
						if (startPos <= firstVisible) {
							isRequesting = true;
							stockAdapter.showLoadingFooter(true);
						}

						pageSize = 50;
						startPos = firstVisible + visibleCount;
						sendRequest(0);
					}

				}

			}
		};
		lv.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Taps that end a horizontal scroll are ignored, as are taps on the footer past
				// the last row.
				if (lv.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("stockList", "onItemClick--->Scrolling");
					return;
				} else if ((int) position >= stockRows.size())
					return;
				else {

					if (mStockInfo_base != null) {
						// Column key 8 is taken as the code and passed on with the whole row.
						String stockCode = stockRows.get((int) position).get(8);// qlt里的8是证券代码

						Map<Integer, String> row = (Map<Integer, String>) stockRows.get((int) position);
						mStockInfo_base.handleResult(app.tradeAccount, row, stockCode);
					}

				}

			}
		};
		lv.setOnItemClickListener(itemClickListener);
	}

	public void setIfShowStockList(boolean b) {
		showStockList = b;
	}

	/**
	 * Takes two lookups: the header for childId gives a config index, which is funcChildId only
	 * when updateFontSize is true and direction is 2, and funcId otherwise.
	 */
	public void loadStockConfig(int childId, boolean updateFontSize, int direction) {
		int configIndex = 0;
		ColumnConfig.Header selection;

		if (updateFontSize) {// 动态取股票列表配置信息
			selection = app.accountStore.getFunctionDetail(childId).header;
			if (direction == 2)
				configIndex = selection.funcChildId;
			else
				configIndex = selection.funcId;
		} else {
			selection = app.accountStore.getFunctionDetail(childId).header;
			configIndex = selection.funcId;
		}

		stockConfig = app.accountStore.getFunctionDetail(configIndex);// 从逻辑列表得到配置文件
		headTitles = stockConfig.headers;// 设置股票列表表头标题
		columnNames = stockConfig.columnNames;
		columnIds = stockConfig.columnIds;

		// Publishes the column setup on the shared app object, so other screens read the same
		// titles, ids and maps.
		app.tradeCategoryNames = headTitles;
		app.tradeDisplayNames = columnNames;
		app.tradeDisplayIds = columnIds;
		app.tradeNameMap = stockConfig.nameMap;
		app.tradeCategoryGroups = stockConfig.codeGroups;

		Log.e("stockList", "doInit");
		// Taken from the chosen config, so the handler then accepts replies for this query only.
		currentChildId = stockConfig.header.funcChildId;
	}

	/**
	 * Ends the pending request before loading, so scrolling can trigger the next page.
	 */
	public void handleData(Message msg) {
		if (isRequesting) {
			isRequesting = false;
		}
		if (stockAdapter != null) {
			stockAdapter.showLoadingFooter(false);// 关闭滚到最底部的最后一行
		}

		pageData = (RecordTable) msg.obj;
		loadListData();
	}

	protected void loadListData() {
		totalNum = app.tradeCodeCount;
		// A zero total drops all rows and restarts at offset 0, so a reply with rows then replaces
		// the list instead of adding to it.
		if (totalNum == 0) {
			stockRows.clear();
			listItemViews.clear();
			startPos = 0;
		}
		int num = pageData.getRowCount();

		Logger.logInfoTag("stockList", "loadListData num = " + num + ", mTotalNum = " + totalNum + ", mStartPos = " + startPos);

		StockModels.StockCode[] nextPageStockIDs = new StockModels.StockCode[num];
		for (int i = 0; i < pageData.getRowCount(); i++) {

			Map<Integer, String> row = buildRow(i);
			// buildRow gives null only when pageData is null; the loop then stops and the adapter
			// is not notified.
			if (row == null) {
				Logger.logErrorTag("stockList", "loadDetailInfo = null");
				return;
			}

			// Rows inside the list are overwritten and those past its end are appended. Example:
			// startPos 50 with 50 rows held appends rows 50 to 99.
			if ((startPos + i) < stockRows.size()) {
				stockRows.set(startPos + i, row);
			} else {
				stockRows.add(row);
			}

			TradeListItemView.CellTable item = buildListItem(row);
			if ((startPos + i) < listItemViews.size()) {
				listItemViews.set(startPos + i, item);
			} else {
				listItemViews.add(item);
			}
		}

		stockAdapter.notifyDataSetChanged();
	}

	/**
	 * Moves the table cursor to the row, then maps each configured column id to its string value.
	 */
	protected Map<Integer, String> buildRow(int index) {
		Map<Integer, String> row = null;
		if (pageData != null && index >= 0) {
			pageData.seekRow(index);
			row = new HashMap<Integer, String>();
			for (int i = 0; i < columnNames.length; i++) {
				String value = new String();
				try {
					value = pageData.getString(columnIds[i]);
					Logger.logInfoTag("stockList", "SH_TradeStockList_base-value=" + value + "//" + columnIds[i] + "//" + i);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// Falls back to the integer value when reading the column as a string throws
					// NumberFormatException.
					value = String.valueOf(pageData.getInt(columnIds[i]));
				}
				row.put(columnIds[i], value);
				// Key 62 is added once, after the last column; if columnNames is empty it is never
				// stored.
				if (i == columnNames.length - 1)
					row.put(62, pageData.getString(62));
			}
		}
		return row;
	}

	/**
	 * A nonzero clr empties both lists and restarts at offset 0; the handler is set before sending
	 * so the reply arrives here.
	 */
	public void sendRequest(int clr) {
		Logger.logDebugTag("stockList", "SendRequest");
		if (clr != 0) {
			stockRows.clear();
			listItemViews.clear();
			startPos = 0;
		}

		isRequesting = true;
		stockAdapter.showLoadingFooter(true);
		app.tradeSession.setHandler(messageHandler);

		Log.e("stockList", "func_childid:" + stockConfig.header.funcChildId);
		// The session method is chosen by funcChildId. The paged cases pass startPos and pageSize,
		// while cases 55, 115 and 137 take no offset.
		switch (stockConfig.header.funcChildId) {
		case 55:
			TradeRequests2.queryDeals(app.tradeSession, app.tradeAccountBase, app.tradeAccountBase.accountId, "", "", "");
			break;
		case 111:// //持仓,查持仓子功能号：111
			app.tradeSession.cancelTransfer("", 0, startPos, pageSize);
			break;
		case 112:
			app.tradeSession.modifyTransfer("", 0, startPos, pageSize);
			break;
		case 113:// 历史持仓
			app.tradeSession.queryPrice("", 0, 0, startPos, pageSize);
			break;
		case 114:// 历史余额
			app.tradeSession.modifyPrice("", 0, 0, startPos, pageSize);
			break;
		case 115:// 当日新股申购
			app.tradeSession.queryClearing(0);
			break;
		case 117:// 当日委托
			app.tradeSession.queryQuoteByType(0, startPos, pageSize);
			break;
		case 118:// 当日成交
			app.tradeSession.modifyQuote(0, startPos, pageSize);
			break;

		case 120:// 历史委托
			app.tradeSession.queryMaturity("", "", 0, 0, startPos, pageSize);
			break;
		case 121:// 历史成交
			app.tradeSession.modifyMaturity("", "", 0, 0, startPos, pageSize);
			break;
		case 124:// 历史清算日期
			app.tradeSession.queryInterest("", "", 0, 0, startPos, pageSize);
			break;

		case 125:
			app.tradeSession.modifyInterest("", "", 0, 0, startPos, pageSize);
			break;
		case 137:// 新股申购情况
			app.tradeSession.queryExtraClearing(0);
			break;
		default:
			// Returns after isRequesting and the footer were already set, so both stay on until a
			// later message or reset clears them.
			if (stockConfig.header.useDate == 1)// 第一个元素代表特殊报文!
				return;
			Logger.logErrorTag("SH_TRADESTOCKLIST_BASE:Request_Query", stockConfig.header.funcId + "//" + stockConfig.header.funcChildId + "//" + startPos + "//" + pageSize);

			app.tradeSession.sendQueryRequest(stockConfig.header.funcId, stockConfig.header.funcChildId, startPos, pageSize, "", "", stockConfig.header.startDate, stockConfig.header.endDate);
			break;
		}
	}

	/**
	 * Makes one black cell 100 wide per display key, in configured order; a key missing from the
	 * row gives a null cell text.
	 */
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> row) {// 页面显示的字体颜色黑色显示
		TradeListItemView.CellTable view = new TradeListItemView.CellTable();
		for (int i = 0; i < stockConfig.displayKeys.size(); i++) {
			view.addItem(row.get(stockConfig.displayKeys.get(i)), 100, Color.BLACK);// 默认黑色
		}
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onDirectionChanged(int direction) {

		// Uses a fixed child id with updateFontSize true, so direction 2 selects the header's
		// funcChildId as the config.
		loadStockConfig(0x7e3, true, direction);
		setupList();
		sendRequest(1);
	}

	/**
	 * 为了适应不同的查询，需要动态的设置配置表再次请求时
	 * 
	 * @param mCurFuncId
	 */
	public void reloadByConfig(int mCurFuncId) {

		// Clears any pending state first, then always picks the header's funcId, whatever the
		// direction.
		if (isRequesting) {
			isRequesting = false;
		}
		if (stockAdapter != null) {
			stockAdapter.showLoadingFooter(false);// 关闭滚到最底部的最后一行
		}
		loadStockConfig(mCurFuncId, false, 0);// 动态取股票列表配置信息
		setupList();
		sendRequest(1);
	}

	public void reloadWithType(int funcId, int mode) {
		// Same path as onDirectionChanged, but with the caller's id, so mode 2 selects
		// funcChildId.
		loadStockConfig(funcId, true, mode);
		setupList();
		sendRequest(1);
	}

	public void setDbphzCallback(RR_TradeBuySell_DBPHZ rzrqDbphz) {
		this.dbphzCallback = rzrqDbphz;
	}

	public void setZjhqCallback(RR_TradeBuySell_ZJHQ rzrqZjhq) {
		this.zjhqCallback = rzrqZjhq;
	}

	public SH_TradeBuySell_Base getmStockInfo_base() {
		return mStockInfo_base;
	}

	public void setmStockInfo_base(SH_TradeBuySell_Base mStockInfo_base) {
		// Row taps do nothing until this is set.
		this.mStockInfo_base = mStockInfo_base;
	}

	/*
	 * 动态设置列表的头部
	 */
	protected void buildHeader() {
		// The first title goes in a fixed column 100 wide, the rest in a scrolling part of (n - 1)
		// * 100. Example: 6 titles give 500.
		LinearLayout header = (LinearLayout) findViewById(R.id.listheader);
		header.removeAllViews();
		LinearLayout aListItem = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout firstRow = (LinearLayout) aListItem.findViewById(R.id.item1);
		LinearLayout lv;
		lv = (LinearLayout) aListItem.findViewById(R.id.head);

		aListItem.setVerticalGravity(Gravity.CENTER);
		firstRow.setVerticalGravity(Gravity.CENTER);
		lv.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams par = firstRow.getLayoutParams();
		par.width = 100;
		firstRow.removeAllViews();
		firstRow.setLayoutParams(par);
		firstRow.setPadding(0, 0, 0, 0);

		par = lv.getLayoutParams();
		par.width = (headTitles.length - 1) * 100;
		lv.setLayoutParams(par);
		int i = 0;
		if (headTitles != null) {

			TextView item = null;
			item = new TextView(context);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
			item.setGravity(Gravity.CENTER);// 设置字体居中
			// Titles of 8 or more characters get the smaller font so they fit in the 100-wide
			// column.
			if (headTitles[i].length() >= 8)
				item.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			else
				item.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			item.setText(headTitles[i]);
			item.setTextColor(Color.BLACK);
			firstRow.addView(item, textParams);
			for (i = 1; i < headTitles.length; i++) {
				item = new TextView(context);
				textParams = new RelativeLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
				item.setGravity(Gravity.CENTER);// 设置字体居中
				if (headTitles[i].length() >= 8)
					item.setTextSize((int) getResources().getDimension(R.dimen.font_small));
				else
					item.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));

				item.setText(headTitles[i]);
				item.setTextColor(Color.BLACK);
				lv.addView(item, textParams);
			}
		} else {
			Logger.logErrorTag("stockList", "heads==null!");
		}
		header.addView(aListItem);
		// The field this.lv is the list view; the local lv shadows it. The list gets the scrolling
		// header part and its width.
		this.lv.headerView = lv;
		this.lv.setWidth(par.width);
	}

}
