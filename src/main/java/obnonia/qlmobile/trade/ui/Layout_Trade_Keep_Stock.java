/*
 * Shows an account's holdings as a horizontally scrollable table. The column setup is chosen by
 * tabHost.activityStyle: 2 maps to function 2010, 1 maps to 1008, and anything else to 100. The
 * constructor runs initView, which loads the column config, creates the list and adapter, builds
 * the header row and attaches the scroll and click listeners. requestData sends a query through
 * the app's trade session with responseHandler attached, and replies come back as message codes
 * 200–210. onQueryResult stores the returned RecordTable, and loadListData writes its rows into
 * rowDataList, extendDataList and itemViews starting at startPos. State is also shared through app
 * and tabHost fields.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class Layout_Trade_Keep_Stock extends LinearLayout {

	/**
	 * Column configuration loaded for functionId. Its displayKeys choose which row fields become
	 * cells, and header.mainTab and header.subTab decide where a row click leads.
	 */
	ColumnConfig config;
	protected ArrayList<TradeListItemView.CellTable> itemViews;
	protected HVListView listView;
	/**
	 * columnNames and columnKeys are read in parallel by loadDetailInfo, which uses columnKeys[i]
	 * for every i below columnNames.length, so columnKeys must be at least that long.
	 */
	protected CharSequence[] columnNames;
	protected int[] columnKeys;
	protected CharSequence[] headTitles;

	protected QLMobile app;
	protected View contentView;

	protected TradeTabHost_Base tabHost;
	protected Context context;

	protected int functionId = 0;

	protected Intent intent = null;

	/**
	 * Updated by onScroll. firstVisible becomes the start row of the next page request.
	 */
	protected int visibleCount = 0;
	protected int firstVisible = 0;
	/**
	 * Snapshot of adapter.getCount() taken when scrolling stops, compared against totalNum.
	 */
	protected int listCount = 0;

	/**
	 * Paging window for queryOrderDetail. startPos is also the list position where loadListData
	 * writes row 0 of each reply.
	 */
	protected int pageSize = 50;
	protected int startPos = 0;
	/**
	 * Set while a request is pending so the scroll listener does not start another page. It is
	 * cleared by onQueryResult or setLoadingState(false).
	 */
	protected boolean isLoading;
	/**
	 * Copied from app.tradeCodeCount in loadListData. It caps how many rows are stored and whether
	 * scrolling asks for more.
	 */
	protected int totalNum;
	// 股东账号、市场
	private static final CharSequence[] extraColumnTitles = { "股东账号", "市场代码" };
	/**
	 * Field ids read by loadExtendInfo, paired by index with extraColumnTitles.
	 */
	private static final int[] extraColumnKeys = { 5, 7 };

	public ArrayList<Map<Integer, String>> rowDataList; // 两个作用，1：暂存原数据 ；2：点击条目，，作为跳转到详细界面顶部显示的数据
	protected ArrayList<Map<Integer, String>> extendDataList; // 用于跳转到选项内，详细界面的条目添加内容
	/**
	 * Latest reply table. loadDetailInfo and loadExtendInfo seek rows in it by reply-relative
	 * index.
	 */
	protected RecordTable dataPacket = new RecordTable();
	protected TradeListAdapter adapter;
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Set through setParentView. onQueryResult dereferences it, so it must be set before the first
	 * reply arrives.
	 */
	private Layout_Trade_Keep parentView;

	private TradeApi tradeSender;

	public Layout_Trade_Keep_Stock(Context context, TradeTabHost_Base Host) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tabHost = Host;
		// requestData installs responseHandler on this session before every request, so replies
		// reach this view.
		tradeSender = (TradeApi) app.tradeSession;
		initView();
	}

	/**
	 * 设置视图
	 */
	private void initView() {
		Logger.logInfoTag("Layout_Trade_Keep_Stock", "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		// Inflated only once. addView gives contentView default layout params, which are then
		// widened to fill the parent's width.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.layout_trade_keep_stock, null);
			// 获得布局文件
			addView(contentView);
			ViewGroup.LayoutParams CLAYPARAM = contentView.getLayoutParams();
			CLAYPARAM.width = LayoutParams.FILL_PARENT;
			CLAYPARAM.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(CLAYPARAM);
		}
		// For example, activityStyle 1 gives functionId 1008, and loadConfig then fetches that
		// function's columns.
		if (tabHost.activityStyle == 2) {// 港股
			functionId = 2010;
		} else if (tabHost.activityStyle == 1) { // 基金
			functionId = 1008;
		} else {
			// 普通
			functionId = 100;
		}

		Logger.logDebugTag("Layout_Trade_Keep_Stock",
				"initView--->function_id = " + functionId);
		// Order matters: buildHeader needs headTitles from loadConfig and the listView from
		// initListView, and setListeners also uses listView.
		loadConfig();
		initListView();
		buildHeader();
		setListeners();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 按功能号加载表格列配置
	 */
	public void loadConfig() {
		// The config's arrays are also copied into shared app fields, so the screen that loaded
		// last defines what those fields hold.
		this.config = this.app.accountStore.getFunctionDetail(this.functionId);
		this.headTitles = this.config.headers;
		this.columnNames = this.config.columnNames;
		this.columnKeys = this.config.columnKeys;

		this.app.tradeCategoryNames = this.headTitles;
		this.app.tradeDisplayNames = this.columnNames;
		this.app.tradeDisplayIds = this.columnKeys;
		this.app.tradeNameMap = this.config.nameMap;
		this.app.tradeCategoryGroups = this.config.codeGroups;
	}

	/**
	 * 构建列表表头
	 */
	protected void buildHeader() {
		LinearLayout header = (LinearLayout) findViewById(R.id.listHeader);
		// Clearing the header first lets buildHeader run again without duplicating the header
		// rows.
		header.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.item1);
		LinearLayout layout2 = (LinearLayout) layout.findViewById(R.id.head);
		layout.setVerticalGravity(Gravity.CENTER);
		layout1.setVerticalGravity(Gravity.CENTER);
		layout2.setVerticalGravity(Gravity.CENTER);

		// The first title sits in a fixed 100-px block and the rest in a block 100 px per title.
		// For example, 6 titles make the scrolling block 500 px wide.
		ViewGroup.LayoutParams HPARAM1 = layout1.getLayoutParams();
		HPARAM1.width = 100;
		layout1.removeAllViews();
		layout1.setLayoutParams(HPARAM1);
		layout1.setPadding(0, 0, 0, 0); // 设置内补丁

		ViewGroup.LayoutParams HPARAM2 = layout2.getLayoutParams();
		HPARAM2.width = 100 * (headTitles.length - 1);
		layout2.setLayoutParams(HPARAM2);

		if (headTitles != null) {
			TextView header0 = new TextView(context);
			LinearLayout.LayoutParams HPARAM = new LinearLayout.LayoutParams(
					100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
			header0.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the smaller font so they fit in 100 px.
			if (headTitles[0].length() >= 8) {
				header0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_small));
			} else {
				header0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_xmid));
			}
			header0.setText(headTitles[0]);
			layout1.addView(header0, HPARAM);
			for (int i = 1; i < headTitles.length; i++) {
				TextView header1 = new TextView(context);
				header1.setTextColor(Color.RED);
				LinearLayout.LayoutParams hparam = new LinearLayout.LayoutParams(
						100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
				header1.setGravity(Gravity.CENTER);
				if (headTitles[i].length() >= 8) {
					header1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					header1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
							R.dimen.font_xmid));
				}
				header1.setText(headTitles[i]);
				layout2.addView(header1, hparam);
			}
		} else {
			Logger.logErrorTag("Layout_Trade_Keep_Stock", "heads==null!");
		}
		header.addView(layout);

		// The list view receives the scrolling header block and its total width, matching the
		// 100-px cells built for each row.
		listView.headerView = layout2;
		listView.setWidth(HPARAM2.width);
	}

	/**
	 * 初始化列表
	 */
	protected void initListView() {
		// Only the first call creates the lists. The adapter is handed the itemViews list itself,
		// so changing itemViews and calling notifyDataSetChanged updates the display.
		if (listView == null) {
			listView = (HVListView) contentView.findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			rowDataList = new ArrayList<Map<Integer, String>>();
			extendDataList = new ArrayList<Map<Integer, String>>();
			adapter = new TradeListAdapter(this.app, context,
					responseHandler, listView, itemViews, 32);
			listView.setAdapter(adapter);
		}

	}

	/**
	 * 设置监听器 ，包括滚动监听和点击监听
	 */
	protected void setListeners() {
		// 滚动监听器
		scrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			// When scrolling stops with no request pending and fewer rows than totalNum, a page of
			// 50 is requested starting at the first visible row. For example, with 50 rows,
			// totalNum 120 and firstVisible 45, rows 45–94 are requested. Rows 45–49 are
			// overwritten and the rest appended.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!isLoading) {
						listCount = adapter.getCount();
						Logger.logDebugTag("Layout_Trade_Keep_Stock",
								"ScrollChanged mCount = " + listCount + " : mTotalNum = "
										+ totalNum);

						if (listCount < totalNum) {
							if (startPos <= firstVisible) {
								isLoading = true;
								adapter.showLoadingFooter(true);
							}
							pageSize = 50;
							startPos = firstVisible;
							requestData(0);
						}
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);

		// 点击监听器
		itemClickListener = new AdapterView.OnItemClickListener() {
			// Positions at or beyond itemViews.size() are footer rows, so they are ignored.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position < itemViews.size()) {
					// 如果点击时，正处于滑屏状态，则不做任何动作
					if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
						Logger.logInfoTag("Layout_Trade_Keep_Stock",
								"onItemClick--->Scrolling");
					} else {
						Logger.logDebugTag("Layout_Trade_Keep_Stock",
								"onItemClick--->index = " + position);
						// A negative tab index means the config has no detail tab to open, so the
						// click is dropped.
						if (config.header.mainTab < 0
								|| config.header.subTab < 0) {
							Logger.logErrorTag("Layout_Trade_Keep_Stock",
									"onItemClick--->change_index<0!");
							return;
						}
						// 设置标志位，以在Layout_Trade_Detail界面判断跳转数据类型
						tabHost.jumpFromList = true;
						// 设置可转债转股数
						tabHost.jumpExtendData = extendDataList.get(position);
						// 设置点击条目数据
						tabHost.jumpRowData = rowDataList.get(position);
						// 设置可转债转股选项按钮
						tabHost.subTitle1.setSelectedButtonByIndex(config.header.mainTab);
						// 设置选项按钮
						tabHost.subTitle2.setSelectedButtonByIndex(config.header.subTab);
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);

	}

	/**
	 * 装载信息
	 */
	protected void loadListData() {
		totalNum = this.app.tradeCodeCount;
		Logger.logDebugTag("Layout_Trade_Keep_Stock", "mTotalNum = "
				+ totalNum);
		// With no holdings and an empty adapter, the lists are cleared and the adapter shows its
		// empty-state footer.
		if (totalNum == 0 && adapter.isEmpty()) {
			rowDataList.clear();
			extendDataList.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}

		Logger.logDebugTag("Layout_Trade_Keep_Stock", "loadListData total = "
				+ totalNum + " : mStartPos = " + startPos + " : RecNum = "
				+ dataPacket.getRowCount());
		int width = app.displayMetrics.widthPixels / 5;
		int recordNum = dataPacket.getRowCount();

		// Row i of the reply goes to list position startPos + i, and storing stops once that
		// position reaches totalNum. For example, with startPos 100, totalNum 120 and 50 rows,
		// only rows 0–19 are stored.
		for (int i = 0; i < recordNum; ++i) {
			if ((startPos + i + 1 > totalNum)) {
				break;
			}
			// Row i is also bounded by the matching account list, because the cell colour reads
			// that list's record at i. Returning here skips notifyDataSetChanged.
			if (tabHost.activityStyle == 1) {
				if (i >= this.app.tradeAccountBase.clientList.size()) {
					Logger.logErrorTag("Layout_Trade_Keep_Stock",
							"loadListData i>=mMyApp.m_AccountInfo.OFundInfo.size()");
					return;
				}
			} else {
				if (i >= this.app.tradeAccountBase.positionList.size()) {
					Logger.logErrorTag("Layout_Trade_Keep_Stock",
							"loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
					return;
				}
			}
			// 逐条装载信息
			Map<Integer, String> detailinfo = loadDetailInfo(i);
			if (detailinfo == null) {
				Logger.logErrorTag("Layout_Trade_Keep_Stock",
						"loadDetailInfo = null");
				return;
			}
			// Overwrites an existing slot or appends. An append lands at startPos + i only when
			// the list already holds exactly startPos + i entries.
			if (startPos + i < rowDataList.size()) {
				rowDataList.set(startPos + i, detailinfo);
			} else {
				rowDataList.add(detailinfo);
			}
			// 逐条装载拓展信息
			Map<Integer, String> extendinfo = loadExtendInfo(i);
			if (extendinfo == null) {
				Logger.logErrorTag("Layout_Trade_Keep_Stock",
						"loadExtendInfo = null");
				return;
			}
			if (startPos + i < extendDataList.size()) {
				extendDataList.set(startPos + i, extendinfo);
			} else {
				extendDataList.add(extendinfo);
			}
			// 如果是基金转账，做相应处理
			if (tabHost.activityStyle == 1) {
				// For style 1 the cells are coloured from clientList records. Other styles use
				// positionList records.
				TradeListItemView.CellTable rowmodel = buildStockItem(
						detailinfo,
						this.app.tradeAccountBase
								.clientList.get(i));
				if (startPos + i < itemViews.size()) {
					itemViews.set(startPos + i, rowmodel);
				} else {
					itemViews.add(rowmodel);
				}
			} else {
				TradeListItemView.CellTable rowmodel = buildFundItem(detailinfo,
						this.app.tradeAccountBase.positionList.get(i));
				if (startPos + i < itemViews.size()) {
					itemViews.set(startPos + i, rowmodel);
				} else {
					itemViews.add(rowmodel);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 装载信息 ，可以通用
	 * 
	 * @param Strings
	 *            字段信息
	 * @param record
	 *            一条记录
	 * @return
	 */
	protected TradeListItemView.CellTable buildStockItem(
			Map<Integer, String> Strings,
			TradeData.ClientAccount record) {
		TradeListItemView.CellTable rowmodel = new TradeListItemView.CellTable();
		// Colour comes from the sign of floatProfit: negative is green, positive is red. Zero or
		// unparsable text keeps -16777216, which is opaque black.
		float nValue = DataUtil.parseFloatOrZero(record.floatProfit);
		int color = -16777216;
		if (nValue < 0) {
			color = TradeColors.colorGreen;
		} else if (nValue > 0) {
			color = TradeColors.colorRed;
		}
		// One 100-px cell per display key. A key missing from the map gives a null cell text.
		for (int j = 0; j < config.displayKeys.size(); ++j) {
			rowmodel.addItem(Strings.get(config.displayKeys.get(j)), 100, color);
		}
		return rowmodel;
	}

	/**
	 * 装载信息
	 * 
	 * @param Strings
	 *            字段信息
	 * @param record
	 *            一条记录
	 * @return
	 */
	protected TradeListItemView.CellTable buildFundItem(
			Map<Integer, String> Strings, TradeData.PositionInfo record) {
		TradeListItemView.CellTable rowmodel = new TradeListItemView.CellTable();
		// Colour compares market price with cost price: below cost is green, above is red, and
		// equal keeps black.
		float nValue = DataUtil.parseFloatOrZero(record.marketPrice);
		float sequenceNum = DataUtil.parseFloatOrZero(record.costPrice);
		int color = -16777216;
		if (nValue < sequenceNum) {
			color = TradeColors.colorGreen;
		} else if (nValue > sequenceNum) {
			color = TradeColors.colorRed;
		}
		for (int j = 0; j < config.displayKeys.size(); ++j) {
			rowmodel.addItem(Strings.get(config.displayKeys.get(j)), 100, color);
		}
		return rowmodel;
	}

	/**
	 * 
	 * @param index
	 *            记录索引
	 * @return 字段编号到值的映射，参数无效时为null
	 */
	private Map<Integer, String> loadDetailInfo(int index) {
		// seekRow moves the table's cursor, so each getString call below reads from row index.
		if (dataPacket == null || index < 0) {
			return null;
		}
		dataPacket.seekRow(index);

		Map<Integer, String> data = new HashMap<Integer, String>();
		// The map is keyed by field id rather than column position, so displayKeys and detail
		// screens can look fields up directly.
		for (int i = 0; i < columnNames.length; i++) {
			String value = new String();
			try {
				value = dataPacket.getString(columnKeys[i]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				value = String.valueOf(dataPacket.getString(columnKeys[i]));
				Logger.logInfoTag("Layout_Trade_Keep_Stock", "持仓信息：value:"
						+ value + ";id:" + columnKeys[i]);
			}
			data.put(columnKeys[i], value);
		}
		return data;
	}

	/**
	 * 用来加载某些项目的扩展数据，主要是为了在详细数据界面上显示一些数据
	 * 
	 * @param index
	 * @return
	 */
	protected Map<Integer, String> loadExtendInfo(int index) {
		if (dataPacket == null || index < 0) {
			return null;
		}
		dataPacket.seekRow(index);

		Map<Integer, String> data = new HashMap<Integer, String>();
		String value;
		for (int i = 0; i < extraColumnTitles.length; i++) {
			String title = extraColumnTitles[i].toString();
			value = new String();
			if ((extraColumnKeys[i] == 20) || (extraColumnKeys[i] == 60)) {
				value = String.valueOf(dataPacket.getString(extraColumnKeys[i]));
			} else {
				value = dataPacket.getString(extraColumnKeys[i]);
			}
			data.put(extraColumnKeys[i], value);
		}
		return data;
	}

	/**
	 * 发送请求数据
	 * 
	 * @param i
	 *            非0时清空已有数据并从头请求
	 */
	public void requestData(int i) {
		// Only acts while app.tradeWaiting is true. If tradeBusy is set, this call just clears it
		// and sends nothing, so the next call goes through.
		if ((app.tradeWaiting == true)) {
			if (app.tradeBusy == true) {
				app.tradeBusy = false;
			} else {
				Logger.logDebugTag("Layout_Trade_Keep_Stock",
						"SendRequest--->i = " + i + ", mHostActivity.mActivtyStyle = "
								+ tabHost.activityStyle);
				// A non-zero argument restarts from the first page, clearing rowDataList and
				// itemViews.
				if (i != 0) {
					rowDataList.clear();
					itemViews.clear();
					startPos = 0;
				}
				isLoading = true;
				adapter.showLoadingFooter(true);
				tradeSender.setHandler(responseHandler);
				// 根据不用的标志，应该走的是不同的网络请求，请求不同的数据
				if (tabHost.activityStyle == 1) {
					TradeRequests2.transferFunds(tradeSender, app.tradeAccountBase, "",
							"", "", 0);
				} else {
					tradeSender.queryOrderDetail(startPos, pageSize);
				}
			}
		}
	}

	/**
	 * 刷新行情数据，这里是基于持仓或者基金转账，行情数据
	 */
	protected void refreshMarketData() {
		// For each quote, every row whose field 8 equals the quote's nameText gets field 8
		// replaced by codeText. The row's cells are then rebuilt using the positionList entry at
		// the quote's index.
		int num = app.tradeStocks.size();
		for (int i = 0; i < num; ++i) {
			Quote q = app.tradeStocks.get(i);
			for (int j = 0; j < rowDataList.size(); ++j) {
				Map<Integer, String> RowData = rowDataList.get(j);

				int flag = RowData.get(8).compareTo(q.nameText);
				if (flag == 0) {
					RowData.put(8, q.codeText);
					TradeData.PositionInfo record = app.tradeAccountBase.positionList
							.get(i);
					itemViews.set(j, buildFundItem(RowData, record));
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 界面跳到详细界面
	 * 
	 * @param msg
	 */
	protected void openDetail(Message msg) {
		Logger.logWarnTag("Layout_Trade_Keep_Stock", "pos: " + msg.arg1);
		// msg.arg1 is used as the row index, and the row and column names are passed to the detail
		// activity through app fields.
		app.tradeDetailRow = rowDataList.get(msg.arg1);
		app.tradeDetailLabels = columnNames;
		intent = new Intent(app.mainTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.mainTabHost.startActivity(intent);
	}

	/**
	 * 查询结果数据
	 * 
	 * @param msg
	 */
	protected void onQueryResult(Message msg) {
		// Only reply code 10 for styles 0 and 2, or 54 for style 1, is accepted. Other replies are
		// ignored.
		if ((msg.arg1 == 10 && tabHost.activityStyle == 0)
				|| (msg.arg1 == 10 && tabHost.activityStyle == 2)
				|| (msg.arg1 == 54 && tabHost.activityStyle == 1)) {
			if (isLoading) {
				isLoading = false;
			}
			if (adapter != null) {
				adapter.showLoadingFooter(false);
			}
			dataPacket = (RecordTable) msg.obj;
			loadListData();
			Logger.logInfoTag("Layout_Trade_Keep_Stock",
					"fund SendRequest");
			// After the holdings load, the parent's fund view is refreshed from its first page,
			// which needs parentView to be set.
			parentView.fundView.requestData(1);
		}
	}

	/**
	 * 设置装载状态
	 * 
	 * @param state
	 */
	protected void setLoadingState(boolean state) {
		// Only a false state does anything. It clears the loading flag and hides the loading
		// footer.
		if (!state) {
			if (isLoading) {
				isLoading = false;
			}
			if (adapter != null) {
				adapter.showLoadingFooter(false);
			}
		}
	}

	/**
	 * 运行时错误
	 * 
	 * @param msg
	 */
	public void onErrorMessage(Message msg) {
		Logger.logDebugTag("Layout_Trade_Keep_Stock", "proc_MSG_RET_ERROR");

		setLoadingState(false);
		String errMsg = (String) msg.obj;
		// An empty error text produces no dialog, only the cleared loading state.
		if (errMsg.length() > 0) {
			AlertDialogHelper.show(context, "提示", errMsg);
		}
	}

	/**
	 * 连接超时
	 * 
	 * @param msg
	 */
	public void onTimeoutMessage(Message msg) {
		Logger.logDebugTag("Layout_Trade_Keep_Stock", "proc_MSG_TIMEOUT");

		setLoadingState(false);
		// Confirming the timeout dialog resets the trade session through mainTabHost.
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	/**
	 * 锁定回复
	 * 
	 * @param msg
	 */
	public void onLockMessage(Message msg) {
		Logger.logDebugTag("Layout_Trade_Keep_Stock", "proc_MSG_LOCK");

		setLoadingState(false);
		new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	/**
	 * 断开连接回复
	 * 
	 * @param msg
	 */
	public void onDisconnectMessage(Message msg) {
		Logger.logDebugTag("Layout_Trade_Keep_Stock", "proc_MSG_DISCONNECT");

		setLoadingState(false);
		// Non-cancelable, so the disconnect can only be dismissed through the button that resets
		// trade.
		new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	/**
	 * receive data
	 */
	protected Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Maps reply codes to handlers: 200 result, 201 error, 202 lock, 203 timeout, 204
			// disconnect, 210 open detail. Other codes are only passed to the base handler.
			switch (msg.what) {
			case 200:
				onQueryResult(msg);
				break;
			case 201:
				onErrorMessage(msg);
				break;
			case 202:
				onLockMessage(msg);
				break;
			case 203:
				onTimeoutMessage(msg);
				break;
			case 204:
				onDisconnectMessage(msg);
				break;
			case 210:
				openDetail(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 行情刷新消息
	 */
	protected Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 100 refreshes quotes only when app.tradeStocks holds at least one quote.
			case 100:
				if (app.tradeStocks.size() < 1) {
					break;
				} else {
					refreshMarketData();
					break;
				}
			}
		}
	};

	/**
	 * 设置父视图
	 * 
	 * @param layout_Trade_Keep
	 */
	public void setParentView(Layout_Trade_Keep layout_Trade_Keep) {
		this.parentView = layout_Trade_Keep;
	}

	/**
	 * 设置父容器，即选项卡布局界面
	 * 
	 * @param tabLayout
	 */
	public void setHostActivity(TradeTabHost_Base tabLayout) {
		// functionId and config were already chosen from the earlier host in initView, and setting
		// a new host does not reload them.
		tabHost = tabLayout;
	}
}
