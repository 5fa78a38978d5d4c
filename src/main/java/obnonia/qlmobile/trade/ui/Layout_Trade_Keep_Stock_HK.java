/*
 * Shows a paged, horizontally scrollable table of held positions for the trading account and keeps
 * its prices current from quote pushes. The constructor builds two handlers. resultHandler routes
 * trade-request replies by message code to the data, error, timeout, lock, disconnect and detail
 * methods. quoteHandler recomputes rows when code 100 arrives. Construction runs loadConfig,
 * initListView, buildHeader and setListeners, then sends the first query; buildHeader needs the
 * headers and the list view those earlier steps prepare. Each reply fills three parallel lists at
 * absolute positions startPos + row, then requests quotes for the page. State shared with other
 * screens, such as busy flags, positionList and quotes, lives on the app object.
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
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class Layout_Trade_Keep_Stock_HK extends LinearLayout {
	public static final String TAG = Layout_Trade_Keep_Stock_HK.class
			.getSimpleName();

	/**
	 * Parallel to extendKeys: loadExtendInfo walks this array's length and reads the key at the
	 * same index, so both arrays must stay the same length.
	 */
	private static final CharSequence[] extendTitles = { "买卖类别", 
		"交易盘别", "交易市场" };

	/**
	 * Keys 20 and 60 are read as ints, and key 7 as a string. onItemClick parses the key-7 value
	 * as the market number that picks the tab pair.
	 */
	private static final int[] extendKeys = { 20, 
		60, 7 };
	
	private Layout_Trade_Keep parentView;
	// 主窗口
	protected TradeTabHost_Base hostActivity;

	// ////////////////头信息列表
	protected CharSequence[] headers; // 表头提示文字
	/**
	 * Parallel to columnKeys: loadDetailInfo loops over columnNames.length and reads
	 * columnKeys[i], so the two must match in length.
	 */
	protected CharSequence[] columnNames; // 表格列名
	protected int[] columnKeys; // 表格key值

	// APP对象
	protected QLMobile app;
	protected Context context;
	private TradeRequest tradeRequester;

	// 动态加载Activity的内容显示
	protected View contentView;

	// 垂直滚动列表的表格ItemView列表
	protected HVListView listView;
	/**
	 * Rows for itemViews, dataList and extendDataList share one absolute index (startPos + page
	 * row), so a click position or detail index reaches the same row in each list.
	 */
	protected ArrayList<TradeListItemView.CellTable> itemViews;
	public ArrayList<Map<Integer, String>> dataList;
	protected ArrayList<Map<Integer, String>> extendDataList;

	// 列表项的数据适配器-股票类型
	protected TradeListAdapter adapter;

	// 通用变量
	protected AdapterView.OnItemClickListener onItemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected Handler resultHandler; // 处理网络返回的数据
	protected Handler quoteHandler; // 处理网络返回的数据
	protected Intent intent = null;
	protected int functionId = 0; // 功能号
	protected int visibleCount = 0; // 可见项数
	/**
	 * Recorded by onScroll and copied into startPos when the next page is requested.
	 */
	protected int firstVisibleItem = 0; // 当前可见列表中第一个可见Item
	/**
	 * Set when a query goes out and cleared by setLoading(false) in every result and error path.
	 * While it is true, the idle-scroll check sends no further page request.
	 */
	protected boolean loading; // 正在拉取数据
	/**
	 * Copied from app.tradeCodeCount at the start of loadListData and compared with the adapter
	 * count to decide whether more pages exist.
	 */
	protected int totalNum; // 总共条数
	protected int currentCount = 0; // 当前得到的条数
	protected int pageSize = 50; // 每页的条数
	/**
	 * Offset in the lists where row 0 of the current recordSet lands. updateStockData subtracts it
	 * to map a list index back into positionList, which holds only the current page.
	 */
	protected int startPos = 0; // 翻页时需要的值
	/**
	 * Replaced by msg.obj in handleDataResult; loadDetailInfo and loadExtendInfo seek rows in it.
	 */
	protected RecordTable recordSet = new RecordTable(); // 返回数据的结构体
	
	/**
	 * Filled by loadConfig. It supplies displayKeys for the cells and the per-market tab indices
	 * in header that onItemClick uses.
	 */
	ColumnConfig pageConfig;

	public Layout_Trade_Keep_Stock_HK(Context context,
			TradeTabHost_Base hostActivity) {
		super(context);

		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.hostActivity = hostActivity;
		// sendRequest installs resultHandler on this requester before each query, so replies reach
		// this view.
		this.tradeRequester = (TradeRequest) app.tradeSession;

		// Codes: 200 data, 201 error, 202 lock, 203 timeout, 204 disconnect, 210 open the detail
		// row at arg1. Any other code falls through to the base handler only.
		resultHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					handleDataResult(msg);
					break;
				case 201:
					handleError(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				case 210:
					openStockDetail(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Only code 100 is handled, and only when app.tradeStocks holds at least one quote, so an
		// empty quote list leaves the rows untouched.
		quoteHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
					if (app.tradeStocks.size() >= 1) {
						updateStockData();
					}
					break;
				}
			}
		};
		
		// The first query is sent from inside the constructor, so the view starts loading as soon
		// as it is created.
		initView();
	}

	private void initView() {
		Logger.logInfoTag(TAG, "initView");
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		// Inflates and attaches the content only once. addView gives the child default layout
		// params, so getLayoutParams is non-null here.
		if (contentView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			contentView = inflater.inflate(R.layout.layout_trade_keep_stock,
					null);
			addView(contentView);

			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(params);
		}

		// 设置当前页面的功能号
		functionId = 107;
		// The function id must be set before loadConfig, which looks up the column configuration
		// by it. onItemClick also acts only when it is 107.
		Logger.logDebugTag(TAG, "initView--->function_id = " + functionId);

		// 加载参数文件
		loadConfig();

		// 初始化列表项
		initListView();

		// 构造表头
		buildHeader();

		// 设置监听器
		setListeners();

		// 发送初始化请求
		sendRequest(1);
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	// 加载参数文件
	public void loadConfig() {
		// The arrays are also published on app, so code holding the application object can read
		// the current column setup.
		pageConfig = app.accountStore.getFunctionDetail(functionId);

		headers = pageConfig.headers;
		columnNames = pageConfig.columnNames;
		columnKeys = pageConfig.columnKeys;

		app.tradeCategoryNames = headers;
		app.tradeDisplayNames = columnNames;
		app.tradeDisplayIds = columnKeys;
		app.tradeNameMap = pageConfig.nameMap;
		app.tradeCategoryGroups = pageConfig.codeGroups;

	}

	// 构造表头
	protected void buildHeader() {
		// 设置表头
		LinearLayout header = (LinearLayout) findViewById(R.id.listHeader);
		// Clearing first keeps a rebuilt header from stacking a second row.
		header.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);

		LinearLayout row = (LinearLayout) inflater.inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout head1 = (LinearLayout) row.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout) row.findViewById(R.id.head);
		
		row.setVerticalGravity(Gravity.CENTER);
		head1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);

		// The first header cell sits alone in a fixed 100-wide column. The remaining headers go
		// into head, which is 100 per cell: six headers give 100 + 5 × 100 = 600.
		ViewGroup.LayoutParams params = head1.getLayoutParams();
		params.width = 100;
		head1.removeAllViews();
		head1.setLayoutParams(params);
		head1.setPadding(0,0,0,0);

		params = head.getLayoutParams();
		params.width = 100 * (headers.length - 1);
		head.setLayoutParams(params);

		if (headers != null) {
			TextView cell = new TextView(context);
			cell.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(
					100, LayoutParams.WRAP_CONTENT, 17);
			cell.setGravity(Gravity.CENTER);
			// Labels of 8 or more characters use the smaller font so they fit the 100-wide cell.
			if (headers[0].length() >= 8) {
				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_small));
			} else {
				cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
						R.dimen.font_xmid));
			}
			cell.setText(headers[0]);
			head1.addView(cell, cellParams);
			for (int i = 1; i < headers.length; i++) {
				cell = new TextView(context);
				cell.setTextColor(Color.GRAY);
				cellParams = new LinearLayout.LayoutParams(100,
						LayoutParams.WRAP_CONTENT, 17);
				cell.setGravity(Gravity.CENTER);
				if (headers[i].length() >= 8) {
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(
							R.dimen.font_xmid));
				}
				cell.setText(headers[i]);
				head.addView(cell, cellParams);
			}
		} else {
			Logger.logErrorTag(TAG, "heads==null!");
		}
		
		header.addView(row);
		// params now refers to head's layout params, so the list width is set to the scrollable
		// part only (500 in the six-header example).
		listView.headerView = head;
		listView.setWidth(params.width);
	}

	// 初始化列表项
	protected void initListView() {
		// The adapter is built only once and is handed itemViews. Later code mutates that list and
		// then calls notifyDataSetChanged.
		if (listView == null) {
			// 获取列表项
			listView = (HVListView) contentView.findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();

			dataList = new ArrayList<Map<Integer, String>>();

			extendDataList = new ArrayList<Map<Integer, String>>();
			// 构造列表项的数据适配器，多列
			adapter = new TradeListAdapter(app, context,
					resultHandler, listView, itemViews, 32);
			listView.setAdapter(adapter);
		}
	}

	// 设置监听器
	protected void setListeners() {
		scrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibles,
					int visibles, int total) {
				visibleCount = visibles;
				firstVisibleItem = firstVisibles;
			}

			public void onScrollStateChanged(AbsListView v, int s) {
				// State 0 is SCROLL_STATE_IDLE. When scrolling stops, no query is pending and
				// fewer rows are loaded than totalNum, the next page is requested from the first
				// visible row. Example: 120 total, 50 loaded, first visible 30 gives query(30,
				// 50), and rows 30–79 are written, overwriting 30–49.
				if (s == 0 && !loading) {
					currentCount = adapter.getCount();
					Logger.logDebugTag(TAG, "ScrollChanged mCount = "
							+ currentCount + " : mTotalNum = " + totalNum);
					if (currentCount < totalNum) {
						// The loading footer appears only when the new start is not above the
						// previous one, but the request is sent in either case.
						if (startPos <= firstVisibleItem) {
							loading = true;
							adapter.showLoadingFooter(loading);
						}
						pageSize = 50;
						startPos = firstVisibleItem;
						sendRequest(0);
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);

		// 股票列表的点击监听器
		onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Taps during a horizontal drag of the HVListView are ignored, so a swipe across
				// columns does not select a row.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag(TAG, "onItemClick--->Scrolling");
				} else {
					// pos is checked against itemViews only; extendDataList.get(pos) relies on the
					// parallel lists having the same length.
					if (pos < itemViews.size()) {
						Logger.logInfoTag("listSize", "trade::::"
								+ itemViews.size());
						if (functionId == 107) { // 持仓
							Map<Integer, String> data = extendDataList.get(pos);
							if (data == null) {
								Logger.logErrorTag(TAG,
										"onItemClick--->data==null");
								return;
							} else {
								// Key 7 is the market column taken from extendKeys; a missing
								// value aborts the click.
								String str = data.get(7);
								if (str == null) {
									Logger.logErrorTag(TAG,
											"onItemClick--->str==null");
									return;
								}

								int nMarket = Integer.parseInt(str);
								Logger.logDebugTag(TAG,
										"onItemClick--->market = " + nMarket);

								// Each market number picks its own pair of tab indices from
								// pageConfig.header: 9, the range 32–35, 12, 128 and 37. Any other
								// number does nothing, and a negative index in the chosen pair
								// aborts.
								if (nMarket == 9) {
									if (pageConfig.header.mainTab < 0
											|| pageConfig.header.subTab < 0) {

										Logger.logErrorTag(TAG,
												"onItemClick--->change_index<0!");
										return;
									}

									// 记录报价的信息
									hostActivity.loaded = true;
									hostActivity.tabNames = dataList.get(pos);
									hostActivity.tabStyles = extendDataList.get(pos);

									hostActivity.subTitle1
											.setSelectedButtonByIndex(pageConfig.header.mainTab);

									hostActivity.subTitle2
											.setSelectedButtonByIndex(pageConfig.header.subTab);

								} else if (nMarket == 32 || nMarket == 33
										|| nMarket == 34 || nMarket == 35) {
									if (pageConfig.header.mainTabUs < 0
											|| pageConfig.header.subTabUs < 0) {

										Logger.logErrorTag(TAG,
												"onItemClick--->change_index<0!");
										return;
									}

									// 记录报价的信息
									hostActivity.loaded = true;
									hostActivity.tabNames = dataList.get(pos);
									hostActivity.tabStyles = extendDataList.get(pos);

									hostActivity.subTitle1
											.setSelectedButtonByIndex(pageConfig.header.mainTabUs);

									hostActivity.subTitle2
											.setSelectedButtonByIndex(pageConfig.header.subTabUs);

								} else if (nMarket == 12) {
									if (pageConfig.header.mainTabHgt < 0
											|| pageConfig.header.subTabHgt < 0) {

										Logger.logErrorTag(TAG,
												"onItemClick--->change_index<0!");
										return;
									}

									// 记录报价的信息
									hostActivity.loaded = true;
									hostActivity.tabNames = dataList.get(pos);
									hostActivity.tabStyles = extendDataList.get(pos);

									hostActivity.subTitle1
											.setSelectedButtonByIndex(pageConfig.header.mainTabHgt);

									hostActivity.subTitle2
											.setSelectedButtonByIndex(pageConfig.header.subTabHgt);

								} else if (nMarket == 128) {
									if (pageConfig.header.mainTabSgt < 0
											|| pageConfig.header.subTabSgt < 0) {

										Logger.logErrorTag(TAG,
												"onItemClick--->change_index<0!");
										return;
									}

									// 记录报价的信息
									hostActivity.loaded = true;
									hostActivity.tabNames = dataList.get(pos);
									hostActivity.tabStyles = extendDataList.get(pos);

									hostActivity.subTitle1
											.setSelectedButtonByIndex(pageConfig.header.mainTabSgt);

									hostActivity.subTitle2
											.setSelectedButtonByIndex(pageConfig.header.subTabSgt);

								} else if (nMarket == 37) {
									if (pageConfig.header.mainTabAu < 0
											|| pageConfig.header.subTabAu < 0) {

										Logger.logErrorTag(TAG,
												"onItemClick--->change_index<0!");
										return;
									}

									// 记录报价的信息
									hostActivity.loaded = true;
									hostActivity.tabNames = dataList.get(pos);
									hostActivity.tabStyles = extendDataList.get(pos);

									hostActivity.subTitle1
											.setSelectedButtonByIndex(pageConfig.header.mainTabAu);

									hostActivity.subTitle2
											.setSelectedButtonByIndex(pageConfig.header.subTabAu);
								}
							}
						}
					}
				}
			}
		};
		listView.setOnItemClickListener(onItemClickListener);
	}

	// 载入列表数据
	protected void loadListData() {
		totalNum = app.tradeCodeCount;
		Logger.logDebugTag(TAG, "mTotalNum = " + totalNum);
		// With no rows reported and nothing shown, all three lists are cleared and the empty
		// footer is toggled. The loop below then still runs over whatever recordSet holds.
		if (totalNum == 0 && adapter.isEmpty()) {
			dataList.clear();
			extendDataList.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
		}

		Logger.logDebugTag(TAG, "loadListData total = " + totalNum
				+ " : mStartPos = " + startPos + " : RecNum = "
				+ recordSet.getRowCount());

		int nRecNum = recordSet.getRowCount();
		StockModels.StockCode[] tempStocks = new StockModels.StockCode[nRecNum];
		int codeCount = 0;
		Map<Integer, String> data;
		Map<Integer, String> extendData;
		TradeListItemView.CellTable row;
		String stockCode;

		for (int i = 0; i < nRecNum; ++i) {
			// Stops at the reported total. Example: total 120, startPos 100 and 50 returned rows
			// means only i = 0–19 are used.
			if (startPos + i + 1 > totalNum) {
				break;
			}

			// positionList is indexed by page row i. If it is shorter than the page, the method
			// returns before notifying the adapter or requesting quotes.
			if (i >= app.tradeAccountBase.positionList.size()) {
				Logger.logErrorTag(TAG,
						"loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}

			data = loadDetailInfo(i);
			if (data == null) {
				// 没有获取到需要的数据?
				Logger.logErrorTag(TAG, "loadDetailInfo = null");
				return;
			} else {
				// Overwrites an existing slot or appends. Appending lands at startPos + i only
				// when the list size equals that index.
				if (startPos + i < dataList.size())
					dataList.set(startPos + i, data);
				else
					dataList.add(data);
			}
			
			// 加载扩展数据
			extendData = loadExtendInfo(i);
			if (extendData == null) {
				// 没有获取到需要的数据?
				Logger.logErrorTag(TAG, "loadExtendInfo = null");
				return;
			} else {
				if (startPos + i < extendDataList.size()) {
					extendDataList.set(startPos + i, extendData);
				} else
					extendDataList.add(extendData);
			}

			// 设置列表项内容
			row = buildListItem(data,
					app.tradeAccountBase.positionList.get(i));

			// Same set-or-append rule as dataList, so the cell row stays aligned with its data
			// row.
			if (startPos + i < itemViews.size()) {
				itemViews.set(startPos + i, row);
			} else {
				itemViews.add(row);
			}
			
			tempStocks[i] = new StockModels.StockCode();
			stockCode = data.get(8);
			// 以6开头的六位代码记为市场1，其余记为市场3
			if (!TextUtils.isEmpty(stockCode) && stockCode.startsWith("6") && stockCode.length() == 6)
				tempStocks[i].market = 1;
			else
				tempStocks[i].market = 3;
			tempStocks[i].code = stockCode;
			codeCount++;
		}

		// The adapter is notified before quotes are requested, so rows show trade-side values
		// until quotes arrive.
		adapter.notifyDataSetChanged();

		// 获取报价
		app.setMainHandler(quoteHandler);
		// 请求报价
		NetRequests.sendCode36(app.netClient, tempStocks, codeCount);

	}

	// 设置列表项内容
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> data,
			TradeData.PositionInfo pInfo) {
		TradeListItemView.CellTable row = new TradeListItemView.CellTable();

		// Unparsable prices become 0. The row is green below cost, red above cost and black when
		// equal, so with both prices at 0 the row is black.
		float zxj = DataUtil.parseFloatOrZero(pInfo.marketPrice); // 最新价格
		float cbj = DataUtil.parseFloatOrZero(pInfo.costPrice); // 持仓成本价格
		Logger.logDebugTag(TAG, "getListData--->cbj = " + cbj + ", zxj = "
				+ zxj);
		int nColor;
		if (zxj < cbj) {
			nColor = TradeColors.colorGreen;
		} else if (zxj > cbj) {
			nColor = TradeColors.colorRed;
		} else {
			nColor = Color.BLACK;
		}

		// One 100-wide cell per configured display key, in display order. A key missing from data
		// gives a null cell value.
		for (int i = 0; i < pageConfig.displayKeys.size(); i++) {// 动态加载列数据
			row.addItem(
					data.get(pageConfig.displayKeys.get(i)), 100,
					nColor);
		}
		
		return row;
	}

	// 从Request获取详细数据
	private Map<Integer, String> loadDetailInfo(int position) {
		// A null result here makes loadListData stop processing the page.
		if (recordSet == null || position < 0) {
			return null;
		}

		recordSet.seekRow(position);

		// 存储获取到的数据的表
		Map<Integer, String> dataMap = new HashMap<Integer, String>();
		String columnName; // 存储当前遍历到的列名

		for (int i = 0; i < columnNames.length; i++) {
			columnName = columnNames[i].toString();
			String columnValue = new String();
			
			// Keys 21 and 22 are read as ints so they show without decimals. If the int read
			// throws NumberFormatException, the raw string is used instead.
			if (columnKeys[i] == 21 || columnKeys[i] == 22) {
				try {
					columnValue = String.valueOf(recordSet
							.getInt(columnKeys[i]));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					columnValue = recordSet.getString(columnKeys[i]);
				}
			} else {
				// 获取存储到表格中
				columnValue = recordSet.getString(columnKeys[i]);
			}

			dataMap.put(columnKeys[i], columnValue);
		}

		return dataMap;
	}

	// 从Request获取扩展数据
	protected Map<Integer, String> loadExtendInfo(int position) {

		if (recordSet == null || position < 0) {
			return null;
		}

		recordSet.seekRow(position);

		// 存储获取到的数据的表
		Map<Integer, String> dataMap = new HashMap<Integer, String>();
		String columnName; // 存储当前遍历到的列名

		for (int i = 0; i < extendTitles.length; i++) {
			columnName = extendTitles[i].toString();
			String columnValue = new String();

			// 获取存储到表格中
			if (extendKeys[i] == 20 || extendKeys[i] == 60) {
				columnValue = String.valueOf(recordSet.getInt(extendKeys[i]));
			} else {
				// 获取存储到表格中
				columnValue = recordSet.getString(extendKeys[i]);
			}

			dataMap.put(extendKeys[i], columnValue);
		}

		return dataMap;
	}

	// 发送请求
	public void sendRequest(int index) {
		// Requests go out only while app.tradeWaiting is set. If tradeBusy is set, this call just
		// clears it and sends nothing. A nonzero index restarts from row 0 with empty lists. Tab 1
		// sends a funds transfer query; any other tab queries positions from startPos for pageSize
		// rows.
		if (app.tradeWaiting) {
			if (app.tradeBusy) {
				app.tradeBusy = false;
			} else {
				Logger.logDebugTag(TAG, "SendRequest--->i = " + index
						+ ", mHostActivity.mActivtyStyle = " + hostActivity.tabIndex);
				if (index != 0) {// 初始化的时候
					dataList.clear();
					extendDataList.clear();
					itemViews.clear();
					startPos = 0;
				}

				loading = true;
				adapter.showLoadingFooter(loading);

				tradeRequester.setHandler(resultHandler);
				if (hostActivity.tabIndex == 1) {
					TradeRequests2.transferFunds(tradeRequester,
							app.tradeAccountBase, "", "", "", 0);
				} else {
					tradeRequester.queryOrderDetail(startPos, pageSize);
				}
			}
		}
	}

	// 从报价更新当前价等数据
	protected void updateStockData() {
		// Totals in priceArray are reset here and rebuilt from each matched position below.
		app.tradeAccountBase.clearPrices();

		ArrayList<Quote> items = app.tradeStocks;
		int nSize = items.size();
		
		Map<Integer, String> data;
		Quote quote;
		double val = 0;
		for (int j = 0; j < nSize; ++j) {
			quote = items.get(j);

			// Rows are matched on key 8 against the quote's nameText. The break after a match
			// means each quote updates only the first matching row.
			for (int i = 0; i < dataList.size(); i++) {
				data = dataList.get(i);
				String cu = data.get(8);
				if (cu.compareTo(quote.nameText) == 0) {
					// Converts the list index to a page index. Example: startPos 50, i 55 gives 5;
					// i 10 gives −5, which is skipped.
					int pIndex = i - startPos;
					if (pIndex < 0 || pIndex >= app.tradeAccountBase.positionList.size()) {
						continue;
					}
					TradeData.PositionInfo pInfo = app.tradeAccountBase.positionList.get(pIndex);

					String strCode = data.get(9);
					if (strCode == null || strCode.length() <= 0) {
						data.put(9, quote.codeText);
					}
					
					// Quote prices are scaled by 10000 and fall back to lastClose when latestPrice
					// is 0. Example: price 125000 (12.5), quantity 200 and cost 10 give 12.5 × 200
					// − 10 × 200 = 500.0 for key 26. With a cost present, key 26 is written only
					// if empty; without one, it is always overwritten with price × quantity.
					String KYspace = data.get(22);
					if(KYspace != null && KYspace.length() > 0) {
						double kyspace = Double.parseDouble(KYspace);
						DecimalFormat   df=new   DecimalFormat("#.0");    
						
						String spyk = data.get(23);
						if(spyk != null && spyk.length() > 0) {
							double ss = Double.parseDouble(spyk);
							// 浮动盈亏
							long newValue = quote.latestPrice==0?quote.lastClose:quote.latestPrice;
							Logger.logInfo("浮动盈亏的值--->" + data.get(26));
							if (TextUtils.isEmpty(data.get(26))) {
								data.put(26, df.format((newValue/10000D)*kyspace - ss*kyspace));
							}
						} else {
							long newValue = quote.latestPrice == 0 ? quote.lastClose
									: quote.latestPrice;
							data.put(26, df.format((newValue/10000D)*kyspace));
						}
						
						//市值=可卖股数*最新价
						double szValue = (quote.lastClose/10000D)*kyspace;
						data.put(41, df.format(szValue));
					}
					
					if (pageConfig.header.updateMarketValue) {// 是否需要更新持仓市值
						long currPrice = (quote.latestPrice == 0) ? quote.lastClose
								: quote.latestPrice; // 最新价有可能推送为0的情况

						String strPrice = data.get(80);
						
						if (strPrice!=null && strPrice.length()>0) {
							
							Logger.logDebugTag(TAG, "updateStockData--->"+cu+quote.codeText+", price_now_from_trade =  "+strPrice);
							
							try {//如果交易返回了持仓价格
								// A price from the trade reply in key 80 takes precedence and is
								// rescaled by 10000. If parsing fails, currPrice keeps the quote
								// value.
								currPrice =(long)(Double.parseDouble(strPrice) * 10000);
							}
							catch (Exception e) {
								Logger.logErrorTag(TAG, "updateStockData--->parseDouble error! " + strPrice);
							}
						}
						else {
							// Otherwise the quote price is written into key 80, so later passes
							// treat it as already present.
							data.put(80, StockFormatter.formatScaled((int) currPrice,
									(int) currPrice, quote.precision));//考虑更新持仓的最新价
							Logger.logDebugTag(TAG, "updateStockData--->"+cu+quote.codeText+", price_now_from_hq =  "+StockFormatter.formatScaled((int) currPrice, (int) currPrice, quote.precision));
						}
						
						
						String price_sz = data.get(81);
						
						if (price_sz != null && price_sz.length() > 0) { // 由交易返回
							
							Logger.logDebugTag(TAG, "updateStockData--->"+cu+quote.codeText+", price_sz_from_trade =  "+price_sz);
							
							try {
								val = Double.parseDouble(price_sz);
							}
							catch (Exception e) {
								Logger.logErrorTag(TAG, "updateStockData--->parseDouble error! " + price_sz);
							}
							
						}
						else {// 由数量和当前价计算
							// Example: currPrice 125000 and quantity 200 give 125000 × 200 / 10000
							// = 2500 as a long, so 2500.0 is stored in key 81.
							val = Math.round(currPrice * pInfo.timestamp / 10000L * 1000.0) / 1000.0;// 市值
							DecimalFormat   df=new   DecimalFormat("#.0");
							data.put(81, df.format(val));
							Logger.logDebugTag(TAG, "updateStockData--->"+cu+quote.codeText+", price_sz_from_hq =  "+val);
						}
						
						// dayFlag selects which priceArray total this market value adds to. An
						// index out of range skips the sum but not the row rebuild.
						int nIndex = pInfo.dayFlag;
						if (nIndex >= 0 && nIndex < app.tradeAccountBase.priceArray.length) {
							app.tradeAccountBase.priceArray[nIndex] += val;
						}
					}
					
					// 设置新的内容
					itemViews.set(i, buildListItem(data,
							pInfo));

					break;
				}
			}
		}


		adapter.notifyDataSetChanged();
	}

	// 打开详细界面
	protected void openStockDetail(Message msg) {
		// arg1 is an index into dataList. The row and labels go onto app before
		// TradeDetailActivity starts from mainTabHost.
		Logger.logWarnTag(TAG, "pos: " + msg.arg1);
		app.tradeDetailRow = dataList.get(msg.arg1);
		app.tradeDetailLabels = columnNames;
		intent = new Intent(app.mainTabHost, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		// 标签名
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.mainTabHost.startActivity(intent);
	}

	// 数据结果返回
	protected void handleDataResult(Message msg) {
		// Only result type 10 on tab 0 is used. Any other reply leaves loading set and the footer
		// visible.
		if (msg.arg1 == 10) {
			if (hostActivity.tabIndex == 0) {
				setLoading(false);
				// 分析数据
				recordSet = (RecordTable) msg.obj;
				loadListData();
			}
		}
	}

	// 结束加载时清除正在加载的标志，并隐藏加载提示
	protected void setLoading(boolean flag) {
		// Only clearing is handled; setLoading(true) changes nothing.
		if (!flag) {
			if (loading) {
				loading = false;
			}
			if (adapter != null) {
				adapter.showLoadingFooter(loading);
			}
		}
	}

	// 错误
	public void handleError(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
		// msg.obj is cast to String, and an empty message shows no dialog.
		setLoading(false);
		// 获取错误信息
		String errorMsg = (String) msg.obj;
		// request error msg box
		if (errorMsg.length() > 0) {
			AlertDialogHelper.show(context, "提示", errorMsg);
		}
	}

	// 网络超时
	public void handleTimeout(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		setLoading(false);

		// 提示超时，并退出
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming the dialog resets the trade session through mainTabHost;
						// dismissing it without the button does not.
						app.mainTabHost.resetTrade();
					}
				}).create();
		dialog.show();
	}

	// 锁定
	public void handleLock(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		setLoading(false);

		// 提示锁定，并退出
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create();
		dialog.show();
	}

	// 断开连接
	public void handleDisconnect(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		setLoading(false);

		// 提示已经网络连接已经断开
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// setCancelable(false) means only the button closes this dialog, so resetTrade always runs
		// when it is dismissed.
		builder.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void setParentView(Layout_Trade_Keep parentView) {
		this.parentView = parentView;
	}
	
	/**
	 * Replacing the host also changes the tabIndex that sendRequest and handleDataResult check,
	 * and the host that row clicks update.
	 */
	public void setHostActivity(TradeTabHost_Base hostActivity) {
		this.hostActivity = hostActivity;
	}
}
