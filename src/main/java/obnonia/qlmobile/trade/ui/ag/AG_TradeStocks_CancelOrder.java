/*
 * Shows the account's entrusted orders as a two-part scrolling list and lets the user cancel one
 * after a confirmation dialog, and optionally a password dialog. The view loads a column
 * configuration for its function id and builds the header from it. It then requests the order list
 * through the trade session, and replies reach resultHandler, which stores the returned table and
 * rebuilds three parallel lists: detail maps, summary maps and display rows. A row click opens the
 * confirmation. Confirming sends a request built from the matching table row, and the sent
 * dialog's OK button asks for the list again.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.OrderRequest;
import obnonia.qlmobile.trade.request.TradeRequests;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 委托撤单列表
 */
public class AG_TradeStocks_CancelOrder extends AG_TradeStocks_Base {
	public static final String TAG = AG_TradeStocks_CancelOrder.class
			.getSimpleName();
	/**
	 * Column titles for the summary map that loadSummaryRow builds. It is parallel to HEADER_KEYS,
	 * so index i of one pairs with index i of the other.
	 */
	private static final CharSequence[] HEADER_TITLES = { "\u5e02\u573a\u4ee3\u7801", "\u4e70\u5356\u7c7b\u522b",
			"\u4ea4\u6613\u76d8\u522b", "\u6539\u5355\u6807\u5fd7", "\u4ea4\u6613\u5e01\u79cd" };
	/**
	 * Record keys read for each summary row. Key 22 comes first and also decides whether the row
	 * is kept.
	 */
	private static final int[] HEADER_KEYS = { 22, 219, 574, 49, 200 };
	/**
	 * Summary maps, one per list position, kept index-aligned with detailList and itemList.
	 */
	public ArrayList<Map<Integer, String>> detailMapList;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected int startIndex = 0;
	protected int endIndex = 0;
	protected int totalCount = 0;
	protected int pageCount;
	protected int pageSize = 50;
	/**
	 * First list index that refreshList writes to. It is reset to 0 whenever the lists are
	 * cleared.
	 */
	protected int rowOffset = 0;
	/**
	 * Latest order table from the server. It keeps one row cursor, so each seekRow call moves the
	 * row that later getString/getInt calls read.
	 */
	protected RecordTable2 queryResult = new RecordTable2();
	protected int tradeMode;
	protected TradeTabHost_Base hostActivity;
	ColumnConfig stockConfig;
	protected CharSequence[] headerTitles;
	protected CharSequence[] columnTitles;
	protected int[] columnKeys;
	Map<Integer, String> selectedDetail;
	Map<Integer, String> selectedRowMap;
	TradeListItemView.CellTable selectedItem;
	public HVListView listView;
	public ArrayList<TradeListItemView.CellTable> itemList;
	public ArrayList<Map<Integer, String>> detailList;
	public int functionId = 0; // 功能号
	protected boolean passwordConfirmed2 = false;
	boolean cancelRequested = false;
	/**
	 * Set to -1 when getOrderDirection finds an empty key.
	 */
	public int statusIndex = -1;

	/**
	 * Routes trade-session replies by message.what: 200 is a query result, 201 an error, 202 a
	 * lock, 203 a disconnect, 204 a timeout, and 104 opens the relogin dialog. Any other code is
	 * ignored.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 200:
				handleQueryMessage(message);
				break;

			case 201:
				handleError(message);
				break;

			case 202:
				handleLock(message);
				break;

			case 203:
				handleDisconnect(message);
				break;

			case 204:
				handleTimeout(message);
				break;

			case 104:
				app.showReloginDialog(app.mainTabHost, message);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * Reacts only to code 100, and only while app.tradeStocks has at least one quote, by
	 * refreshing matching rows.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 100:
				if (app.tradeStocks.size() < 1)
					break;

				updateOrderStatus();
				break;
			}
		}
	};

	public AG_TradeStocks_CancelOrder(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		// This id is replaced in onFinishInflate when the view is inflated from a layout.
		functionId = 3010;
	}

	public AG_TradeStocks_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);

		app = (QLMobile) (context.getApplicationContext());

		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The ModifyOrder subclass gets 93113; every other instance of this class gets 93114. The
		// id must be set before loadStockConfig, which looks the configuration up by it.
		if (this instanceof AG_TradeStocks_ModifyOrder) {// 改单
			functionId = 93113;
		} else if (this instanceof AG_TradeStocks_CancelOrder) {// 撤单
			functionId = 93114;
		}

		// The configuration must load before the header and list are built, because
		// buildListHeader reads headerTitles.
		loadStockConfig();

		initListView();
		buildListHeader();
		setupItemClick();

	}

	/**
	 * Copies the header titles, column names and keys for functionId into fields and into app-wide
	 * fields. Later calls to loadDetailRow and buildRowItem read these arrays, so a reload changes
	 * how the next rows are parsed.
	 */
	public void loadStockConfig() {
		stockConfig = app.accountStore.getFunctionDetail(functionId);

		headerTitles = stockConfig.headers;
		columnTitles = stockConfig.columnNames;
		columnKeys = stockConfig.columnKeys;

		app.tradeCategoryNames = headerTitles;
		app.tradeDisplayNames = columnTitles;
		app.tradeDisplayIds = columnKeys;
		app.tradeCategoryGroups = stockConfig.codeGroups;

	}

	// 初始化列表表头
	protected void buildListHeader() {
		LinearLayout head = (LinearLayout) findViewById(R.id.listHeader);
		head.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(context);

		// One row layout is reused as the header: item1 holds the fixed first column and the head
		// view holds the columns that scroll sideways.
		LinearLayout header = (LinearLayout) inflater.inflate(
				R.layout.tradehv_list_item, null);

		LinearLayout item1 = (LinearLayout) header.findViewById(R.id.item1);
		LinearLayout item2 = (LinearLayout) header.findViewById(R.id.head);

		header.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		item2.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params;
		params = item1.getLayoutParams();

		// The fixed column is 100 px wide, the same width buildRowItem gives each cell.
		params.width = 100;
		item1.removeAllViews();

		item1.setLayoutParams(params);
		item1.setPadding(0, 0, 0, 0);

		params = item2.getLayoutParams();

		// Every other title gets 100 px, so five titles give 100 * 4 = 400.
		params.width = 100 * (headerTitles.length - 1);

		item2.setLayoutParams(params);

		if (headerTitles == null) {
			Logger.logErrorTag(TAG, "heads==null!");
		} else {
			TextView column = new TextView(context);
			column.setTextColor(0xff888888);
			LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
					100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			column.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the small font, and shorter ones use the mid
			// font.
			if (headerTitles[0].length() >= 8) {
				column.setTextSize((int) this.getResources().getDimension(
						R.dimen.font_small));
			} else {
				column.setTextSize((int) this.getResources().getDimension(
						R.dimen.font_xmid));
			}
			column.setText(headerTitles[0]);
			item1.addView(column, pm);

			for (int i = 1; i < headerTitles.length; i++) {
				column = new TextView(context);
				column.setTextColor(0xff888888);
				pm = new LinearLayout.LayoutParams(100,
						ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				column.setGravity(Gravity.CENTER);

				if (headerTitles[i].length() >= 8) {
					column.setTextSize((int) this.getResources().getDimension(
							R.dimen.font_small));
				} else {
					column.setTextSize((int) this.getResources().getDimension(
							R.dimen.font_xmid));
				}
				column.setText(headerTitles[i]);

				item2.addView(column, pm);
			}
		}
		head.addView(header);
		// params now holds item2's layout, so the list's scroll width equals the width of the
		// scrolling header (400 for five titles).
		listView.headerView = item2;
		listView.setWidth(params.width);

	}

	/**
	 * Runs only once, while listView is null. The adapter is given itemList itself, so later edits
	 * to that list show up after notifyDataSetChanged.
	 */
	protected void initListView() {
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			itemList = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<Integer, String>>();

			detailMapList = new ArrayList<Map<Integer, String>>();
			resultCallback = new TradeListAdapter(app, context, resultHandler,
					listView, itemList, 0x20);

			listView.setAdapter(resultCallback);

			resultCallback.showLoadingFooter(false);
		}
	}

	protected void setupItemClick() {
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// A tap that ends a horizontal scroll is not taken as a row selection.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					return;
				}
				// The three lists share an index, so one position picks the display row, the
				// detail map and the summary map of the same order.
				if (position < itemList.size()) {
					selectedItem = itemList.get(position);
					selectedDetail = detailList.get(position);
					selectedRowMap = detailMapList.get(position);

					if ((selectedDetail == null) || (selectedRowMap == null))
						return;

					showCancelConfirmDialog();
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Rebuilds the lists from queryResult, starting at rowOffset. pageCount is app.tradeCodeCount
	 * / 256, and a row is taken only while rowOffset + i + 1 <= pageCount. For example, a count of
	 * 768 gives 3, so with rowOffset 0 only table rows 0 to 2 are used. Rows already in the lists
	 * are overwritten in place, and extra rows are appended.
	 */
	protected void refreshList() {

		pageCount = app.tradeCodeCount / 256;
		// When the count is below 256 and the adapter is empty, the lists are cleared and the
		// empty footer is shown. If the adapter still has rows, the loop below stops at i = 0.
		if (pageCount == 0) {
			if (resultCallback.isEmpty()) {
				detailList.clear();
				detailMapList.clear();
				itemList.clear();
				resultCallback.toggleNullFooter();
				resultCallback.notifyDataSetChanged();
				return;
			}
		}

		// Counts only the rows that were kept, so a rejected row leaves no gap. If table rows 0
		// and 2 pass but row 1 fails, they fill list slots 0 and 1.
		int validCnt = 0;
		for (int i = 0; i < queryResult.getRowCount(); i++) {
			if (rowOffset + i + 1 > pageCount) {

				break;
			}

			// load item detail information
			Map<Integer, String> rowMap = loadSummaryRow(i);
			// skipped rows do not take a list position
			if (rowMap == null) {
				continue;
			}
			Map<Integer, String> infoMap = loadDetailRow(i);

			// Returning here skips notifyDataSetChanged, so rows already written in this pass are
			// not redrawn yet.
			if (infoMap == null) {
				Logger.logErrorTag(TAG, "loadDetailInfo = null");
				return;
			}

			// add or update detail info structure
			if (rowOffset + validCnt < detailList.size())
				detailList.set(rowOffset + validCnt, infoMap);
			else
				detailList.add(infoMap);

			if (rowOffset + validCnt < detailMapList.size())
				detailMapList.set(rowOffset + validCnt, rowMap);
			else
				detailMapList.add(rowMap);

			// add or update display oriented structure
			TradeListItemView.CellTable rowData = buildRowItem(infoMap);

			if (rowOffset + validCnt < itemList.size()) {
				itemList.set(rowOffset + validCnt, rowData);
			} else {
				itemList.add(rowData);
			}
			validCnt++;

		}
		resultCallback.notifyDataSetChanged();
	}

	/**
	 * Makes one display row with a 100 px cell for each configured display key, in config order. A
	 * key missing from the map gives a null cell value.
	 */
	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> map) {
		TradeListItemView.CellTable rowData = new TradeListItemView.CellTable();

		String buySell = map.get(20);
		int bkgColor = 0xff000000;

		// The cell background depends only on tradeMode: 2 gives green, 1 gives red, and any other
		// value gives black. Every cell in the row gets the same color.
		if (tradeMode == 2) {
			bkgColor = TradeColors.colorGreen;
		} else if (tradeMode == 1) {
			bkgColor = TradeColors.colorRed;
		} else {
			bkgColor = 0xff000000;
		}

		for (int j = 0; j < stockConfig.displayKeys.size(); j++) {
			Integer value = stockConfig.displayKeys.get(j);
			rowData.addItem(map.get(value), 100, bkgColor);

		}

		return rowData;
	}

	/**
	 * For each quote, finds detail rows whose key 8 matches the quote's nameText. It writes the
	 * quote's codeText into key 9 and rebuilds that display row, and the adapter is notified once
	 * at the end.
	 */
	protected void updateOrderStatus() {
		int tradeCount = app.tradeStocks.size();

		for (int i = 0; i < tradeCount; i++) {
			Quote quote = app.tradeStocks.get(i);

			// detailList and itemList share positions, so index j from one is used to set the
			// other.
			for (int j = 0; j < detailList.size(); j++) {
				Map<Integer, String> map = detailList.get(j);

				if (map.get(8)
						.compareTo(quote.nameText) == 0) {
					Map<Integer, String> infoMap = loadDetailRow(j);

					map.put(9, quote.codeText);
					itemList.set(j, buildRowItem(map));
				}
			}
		}
		resultCallback.notifyDataSetChanged();
	}

	// seek to i-th row and load that rows information to a map
	protected Map<Integer, String> loadDetailRow(int itemPos) {
		// Returns null only when queryResult is null or the index is negative. Otherwise the map
		// holds one entry per configured column key, and a value may be null.
		Map<Integer, String> rowMap = null;

		if (queryResult == null || itemPos < 0) {
			return rowMap;
		}
		queryResult.seekRow(itemPos);
		rowMap = new HashMap<Integer, String>();

		// The loop runs over columnTitles.length and indexes columnKeys, so the two config arrays
		// must be the same length.
		for (int iCol = 0; iCol < columnTitles.length; iCol++) {

			String turnout = columnTitles[iCol].toString();

			String infoText = queryResult.getString(columnKeys[iCol]);
			rowMap.put(columnKeys[iCol], infoText);
		}
		return rowMap;
	}

	// seek to i-th row and load that rows information to a map
	protected Map<Integer, String> loadSummaryRow(int itemPos) {
		// Returns null either on bad input or when the row's key 22 is not 37. refreshList treats
		// a null as a row to skip.
		Map<Integer, String> rowMap = null;

		if (queryResult == null || itemPos < 0) {
			return rowMap;
		}

		queryResult.seekRow(itemPos);
		rowMap = new HashMap<Integer, String>();

		for (int iCol = 0; iCol < HEADER_TITLES.length; iCol++) {
			String turnout = HEADER_TITLES[iCol].toString();
			String sBuySell = new String();

			// 市场代码不是 37 的行不显示
			if (HEADER_KEYS[iCol] == 22) {
				// The check runs on the first pass, because key 22 is at index 0, so a rejected
				// row returns before any value is stored.
				int intExchanged = queryResult
						.getInt(22);
				if (intExchanged != 37) {
					return null;
				}
			}
			sBuySell = queryResult.getString(HEADER_KEYS[iCol]);
			rowMap.put(HEADER_KEYS[iCol], sBuySell);
		}
		return rowMap;
	}

	/**
	 * Shows the chosen order's details from selectedDetail and asks for confirmation. The value
	 * under key 220 is used as the prefix for both the price line and the quantity line.
	 */
	protected void showCancelConfirmDialog() {
		// Any earlier confirmation dialog is closed first, so only one is open at a time.
		dismissDialog(firstDialog);
		String message;
		message = "\u8d44\u91d1\u8d26\u53f7\uff1a  " + app.tradeAccountBase.accountId + "\n";
		message += "\u59d4\u6258\u7f16\u53f7\uff1a  " + selectedDetail.get(193)
				+ "\n";
		message += "\u59d4\u6258\u72b6\u6001\uff1a  " + selectedDetail.get(242) + "\n";
		message += "\u8bc1\u5238\u4ee3\u7801\uff1a  " + selectedDetail.get(183) + "\n";
		message += "\u8bc1\u5238\u540d\u79f0\uff1a  " + selectedDetail.get(184)
				+ "\n";
		String contText = selectedDetail.get(220);
		message += contText
				+ "\u4ef7\u683c\uff1a"
				+ "  "
				+ selectedDetail.get(185)
				+ "\n";

		message += contText + "\u6570\u91cf\uff1a" + "  "
				+ selectedDetail.get(360) + "\n";

		message += "\n\u786e\u8ba4\u64a4\u5355\u5417\uff1f";

		firstDialog = new AlertDialog.Builder(app.mainTabHost)
				.setTitle("\u59d4\u6258\u64a4\u5355").setMessage(message)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// is password checking enabled?
						if (app.settingWtmmqrFlag == 0) {
							sendCancelRequest();
						} else {
							if (app.settingsChanged || app.tradeReady) {
								showPasswordDialog();
							} else {
								sendCancelRequest();
							}
						}
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		firstDialog.show();

	}

	/**
	 * 
	 * 获取指定行的买卖方向，1 或 2，其他情况返回 -1
	 * */
	protected int getOrderDirection(int row) {
		String mmlb = null;
		String value = null;
		if (row >= 0) {
			Map<Integer, String> dataMap = detailMapList.get(row);
			Set<Map.Entry<Integer, String>> mapSet = dataMap.entrySet();
			for (Map.Entry<Integer, String> entry : mapSet) {
				mmlb = entry.getKey().toString();
				value = entry.getValue().toString();
				if (mmlb.length() <= 0) {
					Logger.logErrorTag(TAG, "mmlb is null!");
					statusIndex = -1;
					return -1;
				}
				// 买卖类别
				if (mmlb.compareTo(String.valueOf(219)) == 0) {
					try {
						int nType = Integer.valueOf(value);
						if (nType == 1) {
							return 1;
						}
						if (nType == 2) {
							return 2;
						}
					} catch (NumberFormatException ne) {
						Logger.logErrorTag(TAG, "mmlb is not number! value = "
								+ "\"" + value + "\"");
						return -1;
					}

				}
			}
		}
		return -1;
	}

	/**
	 * When app.tradeBusy is set, this call only clears the flag and sends nothing, so the next
	 * call sends the query.
	 */
	public void requestOrderList(int pageNumber) {
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else {
			Logger.logDebugTag(TAG, "SendRequest");
			// Any nonzero page number empties all three lists and resets rowOffset before the
			// query goes out.
			if (pageNumber != 0) {
				detailList.clear();
				detailMapList.clear();
				itemList.clear();
				rowOffset = 0;
			}
			// The session handler is pointed here so that the reply arrives in handleQueryMessage.
			app.tradeSession.setHandler(resultHandler);

			TradeRequests.buildTransferQuery(app.tradeSession,
					app.tradeAccountBase);
		}

	}

	@Override
	protected void showPasswordDialog() {
		dismissDialog(secondDialog);
		final View setPassView = LayoutInflater.from(app.mainTabHost).inflate(
				R.layout.trade_confirm_dlg, null);
		String message = new String();
		message = "\u60a8\u7684 " + app.tradeAccount + " \u5e10\u53f7\u8bbe\u7f6e\u4e86\u68c0\u9a8c\u5bc6\u7801\uff0c\u8bf7\u8f93\u5165\uff08\u60a8\u53ef\u4ee5\u5728\u201c\u98ce\u9669\u63ed\u793a\u201d\u83dc\u5355\u4e2d\u91cd\u7f6e\u8be5\u9009\u9879\uff01\uff09\uff1a";

		TextView txtPrompt = (TextView) setPassView
				.findViewById(R.id.txt_prompt);

		txtPrompt.setText(message);

		secondDialog = new AlertDialog.Builder(app.mainTabHost)
				.setTitle("\u8f93\u5165\u4ea4\u6613\u5bc6\u7801")
				.setView(setPassView)
				.setPositiveButton("\u786e\u5b9a", new AlertDialog.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						passwordConfirmed2 = true;
					}
				}).setNegativeButton("\u53d6\u6d88", new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();

		secondDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// The flag is reset before checking, so closing the dialog after it is
						// shown again acts only if OK was pressed again.
						if (passwordConfirmed2) {
							passwordConfirmed2 = false;
							if (verifyPassword(setPassView) == false) {
								((Dialog) dialog).show();
							} else {
								Logger.logDebugTag(TAG,
										"showTradeConfirmDlg-> PasswordFirstPopup = false");
								// Clearing tradeReady means later confirmations skip this dialog
								// unless settingsChanged is set.
								app.tradeReady = false;
							}
						}
					}
				});

		secondDialog.show();
	}

	@Override
	protected boolean verifyPassword(View view) {
		EditText edit = (EditText) view.findViewById(R.id.edit_password);

		app.tradePassword = edit.getText().toString();
		app.tradeAccountBase.password = edit.getText().toString();

		// send request
		sendCancelRequest();

		return true;
	}

	/**
	 * Looks for the first table row whose key 193 equals the selected order's key 193, copies that
	 * row's fields into the request, and sends it. If no row matches, only accountCode is set from
	 * the account base.
	 */
	protected void sendCancelRequest() {
		Logger.logDebugTag(TAG, "sendCancelRequest");
		OrderRequest poa = new OrderRequest();
		poa.accountCode = app.tradeAccountBase.accountId;

		for (int i = 0; i < queryResult.getRowCount(); i++) {

			// seekRow moves the shared cursor of queryResult, so every getString call below reads
			// the matched row.
			queryResult.seekRow(i);
			String s = queryResult
					.getString(193);
			if (!s.equals(selectedDetail
					.get(193))) {
				continue;
			}
			poa.accountCode = queryResult
					.getString(148);
			poa.settleType = queryResult
					.getString(193);
			poa.priceType = queryResult
					.getString(226);
			poa.transferAccount = queryResult
					.getString(237);
			poa.secondaryCode = queryResult
					.getString(238);
			poa.priceFlag = queryResult
					.getString(225);
			poa.minVolume = queryResult
					.getString(224);
			poa.startDate = queryResult
					.getString(1538);
			poa.endDate = queryResult
					.getString(1539);
			poa.pageNo = queryResult
					.getString(1541);
			poa.pageSize = queryResult
					.getString(1542);
			poa.sortField = queryResult
					.getString(1543);
			poa.price = queryResult
					.getString(22);
			poa.entrustType = queryResult
					.getString(200);
			poa.status = queryResult
					.getString(201);
			poa.marketType = queryResult
					.getString(183);// 证券代码
			poa.sessionNo = queryResult
					.getString(360); // 数量
			poa.holderCode = queryResult.getString(185); // 价格
			poa.branchNo = queryResult
					.getString(219); // 买卖类别
			poa.orderFlag = queryResult
					.getString(220);
			poa.startNo = queryResult.getString(221);
			poa.endNo = queryResult
					.getString(222);
			poa.orderNo = queryResult
					.getString(241);
			poa.batchNo = queryResult
					.getString(242); // 委托状态
			// 交易盘别
			String product = queryResult
					.getString(574);
			poa.orderRemark = product;
			poa.orderId = queryResult
					.getString(257);
			poa.exchangeCode = queryResult
					.getString(184);
			// Stops at the first match, so a duplicated key 193 sends only the earlier row.
			break;
		}
		app.tradeSession.setHandler(resultHandler);

		TradeRequests.buildFullOrder(app.tradeSession, poa);

		// 弹窗
		showCancelSentDialog();
	}

	/**
	 * Tells the user the request was sent. OK marks a cancel as pending, clears tradeBusy so the
	 * query is not swallowed, reloads the config and asks for page 1, which clears the lists.
	 */
	private void showCancelSentDialog() {

		dismissDialog(thirdDialog);
		thirdDialog = new AlertDialog.Builder(app.mainTabHost)
				.setMessage("\u64a4\u5355\u8bf7\u6c42\u5df2\u53d1\u9001\uff01")
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cancelRequested = true;
						app.tradeBusy = false;
						loadStockConfig();
						requestOrderList(1);
					}
				}).create();
		thirdDialog.show();

	}

	protected void handleQueryMessage(Message message) {
		if (busy) {
			busy = false;
			resultCallback.showLoadingFooter(false);
		}

		// arg1 0x23 carries a new order table. arg1 0x01 gets the same sent dialog as
		// showCancelSentDialog, except that OK does not reload the config.
		if (message.arg1 == 0x23) {
			// While a cancel is pending, the selected order's entries are removed from each list
			// before the new table is applied.
			if (cancelRequested) {
				cancelRequested = false;
				detailList.remove(selectedDetail);
				detailMapList.remove(selectedRowMap);
				itemList.remove(selectedItem);
			}
			queryResult = (RecordTable2) message.obj;
			refreshList();
		} else if (message.arg1 == 0x01) {
			hideProgress();

			dismissDialog(thirdDialog);
			thirdDialog = new AlertDialog.Builder(app.mainTabHost)
					.setMessage("\u64a4\u5355\u8bf7\u6c42\u5df2\u53d1\u9001\uff01")
					.setPositiveButton("\u786e\u5b9a",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									cancelRequested = true;
									app.tradeBusy = false;
									requestOrderList(1);
								}
							}).create();
			thirdDialog.show();
		}
	}

	@Override
	protected void handleError(Message message) {
		super.handleError(message);

		finishRequest(false);
		String errMsg = (String) message.obj;
		if (errMsg.length() > 0) {
			AlertDialogHelper.show(context, "\u63d0\u793a", errMsg);
		}
	}

	/**
	 * Empties the lists and resets rowOffset so the next refresh writes from index 0. The adapter
	 * is notified even when nothing was removed.
	 */
	public void clearList() {
		rowOffset = 0;
		if (itemList != null && itemList.size() > 0)
			itemList.clear();
		if (detailList != null && detailList.size() > 0)
			detailList.clear();
		if (detailMapList != null && detailMapList.size() > 0)
			detailMapList.clear();
		resultCallback.notifyDataSetChanged();
	}

	public void setHostActivity(TradeTabHost_Base hostActivity) {
		this.hostActivity = hostActivity;
	}
}
