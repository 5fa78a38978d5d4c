/*
 * Shows a pageable list of orders and lets the user cancel the tapped one after a confirmation
 * dialog, with an optional password dialog. onFinishInflate loads the column setup, builds the
 * header and attaches the listeners. Scrolling requests further pages of 50 through
 * sendQueryRequest, and the replies reach messageHandler. handleQueryMessage then merges each page
 * into four parallel lists through loadListData. A click copies one row's entries into the
 * selected fields, which showCancelConfirm and sendCancelRequest read. Once the cancel is
 * acknowledged, cancelPending is set and the list is reloaded from offset zero.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class HK_TradeSGTStocks_CancelOrder extends HK_TradeSGTStocks_Base {
	/**
	 * Extra columns read into each row's extend map, in parallel with extendColumnIds. Only the
	 * ids are used as map keys. Id 7 comes first, so loadExtendRow can reject a row before reading
	 * any other column.
	 */
	private static final CharSequence[] extendColumnNames = {"市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种"};
	private static final int[] extendColumnIds = {7, 20, 60, 49, 6};
	protected int buySellType;
	protected TradeTabHost_Base hostActivity;
	ColumnConfig columnConfig;
	protected CharSequence[] headTitles, detailTitles;
	protected int[] detailIds;
	Map<Integer, String> selectedDetail;
	Map<Integer, String> selectedExtend;
	TradeListItemView.CellTable selectedItem;
	public HVListView listView;
	public ArrayList<TradeListItemView.CellTable> itemViews;
	public ArrayList<Map<Integer, String>> detailList;
	public ArrayList<Map<Integer, String>> extendList;
	public int functionId = 0;
	protected boolean passwordConfirmed = false;
	boolean cancelPending = false;
	public int sideCode = -1;
	/**
	 * totalCount comes from the app's record count, and pageSize is the number of records asked
	 * for per request. requestOffset is the server offset that the current page starts at.
	 */
	protected int totalCount, visibleCount = 0, firstVisible = 0, adapterCount = 0, pageSize = 50, requestOffset = 0;
	/**
	 * List slot where the rows of the next loaded page are written. It can differ from
	 * requestOffset once rows have been skipped.
	 */
	protected int listBase = 0;
	/**
	 * Server offset of the record shown in each list slot, so that a scroll position can be mapped
	 * back to a request offset.
	 */
	protected ArrayList<Integer> rowOffsets = new ArrayList<Integer>();
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	protected RecordTable recordSet = new RecordTable();

	public HK_TradeSGTStocks_CancelOrder(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		// This id is used only until onFinishInflate replaces it.
		functionId = 3010;
	}

	public HK_TradeSGTStocks_CancelOrder(Context context, AttributeSet set) {
		super(context, set);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Routes session replies by message.what: 200 carries data, 201 to 204 carry error, lock,
	 * timeout and disconnect events, and 104 asks for a new login. The base Handler still runs
	 * afterwards.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {

			switch (message.what) {
			case 200:
				handleQueryMessage(message);
				break;
			case 201:
				onErrorMessage(message);
				break;
			case 202:
				onLockMessage(message);
				break;

			case 203:
				onTimeoutMessage(message);
				break;

			case 204:
				onDisconnectMessage(message);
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

	Handler refreshHandler = new Handler() {

		// On message 100, rebuilds the rows that match the app's trade stock list, and does
		// nothing while that list is empty.
		public void handleMessage(Message message) {
			switch (message.what) {

			case 100:
				if (app.tradeStocks.size() < 1)
					break;

				refreshAfterOrder();
				break;
			}
		}
	};

	protected void onFinishInflate() {
		Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder", "onFinishInflate");
		super.onFinishInflate();

		// A modify-order subclass gets 3017, and any other instance gets 3018. This must happen
		// before loadColumnInfo, which looks the columns up by functionId.
		if (this instanceof HK_TradeSGTStocks_ModifyOrder) {
			functionId = 3017;
		} else if (this instanceof HK_TradeSGTStocks_CancelOrder) {
			functionId = 3018;
		}

		// The order matters: buildHeader sets properties on listView, so initListView must run
		// first.
		loadColumnInfo();

		initListView();
		buildHeader();
		initListeners();
	}

	/**
	 * Fetches the column layout for functionId and also publishes the titles, ids and groups on
	 * the app object for other screens.
	 */
	public void loadColumnInfo() {
		columnConfig = app.accountStore.getFunctionDetail(functionId);
		headTitles = columnConfig.headers;
		detailTitles = columnConfig.columnNames;
		detailIds = columnConfig.columnKeys;

		app.tradeCategoryNames = headTitles;
		app.tradeDisplayNames = detailTitles;
		app.tradeDisplayIds = detailIds;
		app.tradeCategoryGroups = columnConfig.codeGroups;
	}

	/**
	 * Every column is a fixed 100 wide. The first title goes into the fixed item1 cell, and the
	 * others go into the head strip, which is 100 × (titles − 1) wide. With 6 titles, for example,
	 * the strip and the list are 500 wide.
	 */
	protected void buildHeader() {
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.listHeader);
		headerLayout.removeAllViews();

		LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout item1Layout = (LinearLayout) itemLayout.findViewById(R.id.item1);
		LinearLayout headLayout = (LinearLayout) itemLayout.findViewById(R.id.head);

		itemLayout.setVerticalGravity(Gravity.CENTER);
		item1Layout.setVerticalGravity(Gravity.CENTER);
		headLayout.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams item1Params = item1Layout.getLayoutParams();
		item1Params.width = 100;
		item1Layout.removeAllViews();
		item1Layout.setLayoutParams(item1Params);
		item1Layout.setPadding(0, 0, 0, 0);
		ViewGroup.LayoutParams headParams = headLayout.getLayoutParams();
		headParams.width = 100 * (headTitles.length - 1);
		headLayout.setLayoutParams(headParams);

		if (headTitles != null) {
			TextView textView = new TextView(context);
			textView.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(100,
					LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
			textView.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the small font so that they fit the 100-wide
			// cell.
			if (headTitles[0].length() >= 8)
				textView.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			else
				textView.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			textView.setText(headTitles[0]);
			item1Layout.addView(textView, textParams);

			for (int i = 1; i < headTitles.length; i++) {
				textView = new TextView(context);
				textView.setTextColor(Color.GRAY);
				textParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
				textView.setGravity(Gravity.CENTER);
				if (headTitles[i].length() >= 8)
					textView.setTextSize((int) getResources().getDimension(R.dimen.font_small));
				else
					textView.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
				textView.setText(headTitles[i]);
				headLayout.addView(textView, textParams);
			}
		} else {
			Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "heads==null!");
		}

		headerLayout.addView(itemLayout);
		// The list keeps this header strip and the same total width, so that rows and header
		// scroll sideways together.
		listView.headerView = headLayout;
		listView.setWidth(headParams.width);
	}

	protected void initListView() {
		// Runs only on the first call, so inflating again keeps the adapter and the already loaded
		// rows.
		if (listView == null) {
			listView = ((HVListView) findViewById(R.id.listview));
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<Integer, String>>();
			extendList = new ArrayList<Map<Integer, String>>();
			// The adapter shares itemViews and replies through messageHandler.
			requestHandler = new TradeListAdapter(app, this.context, messageHandler, listView, itemViews, 32);
			listView.setAdapter(requestHandler);
			requestHandler.showLoadingFooter(false);
		}
	}

	protected void initListeners() {
		scrollListener = new AbsListView.OnScrollListener() {

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("HK_TradeSGTStocks_CancelOrder", "onItemClick--->Scrolling");
				} else {
					// More is requested only when scrolling has stopped (state 0), no request is
					// in flight, and the adapter holds fewer rows than the total.
					if (scrollState == 0 && !waiting) {
						adapterCount = requestHandler.getCount();
						if (adapterCount < totalCount) {
							if (requestOffset <= firstVisible) {
								waiting = true;
								requestHandler.showLoadingFooter(true);
							}
							pageSize = 50;
							listBase = firstVisible;
							// Maps the first visible slot to its server offset when the slot is
							// known. If slot 12 holds record 14 because two earlier records were
							// skipped, the request starts at 14 and the page overwrites from slot
							// 12.
							requestOffset = firstVisible < itemViews.size() && firstVisible < rowOffsets.size() ? rowOffsets.get(firstVisible) : firstVisible;
							// Passing 0 keeps the loaded lists and continues from requestOffset.
							sendQueryRequest(0);
						}
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("HK_TradeSGTStocks_CancelOrder", "onItemClick--->Scrolling");
				} else {
					// Clicks on the footer or past the loaded rows are ignored. The three selected
					// fields come from the same index, so they describe one order.
					if (position < itemViews.size()) {
						selectedItem = itemViews.get(position);
						selectedDetail = detailList.get(position);
						selectedExtend = extendList.get(position);
						if (selectedDetail != null && selectedExtend != null)
							showCancelConfirm();
						else
							Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder",
									"mListDetailData==null || mListExtendData==null");
					}

				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Writes the current recordSet page into the four parallel lists, starting at slot listBase.
	 */
	protected void loadListData() {
		this.totalCount = this.app.tradeCodeCount;
		// An empty result with nothing shown clears everything and switches the adapter to its
		// empty footer.
		if ((this.totalCount == 0) && (this.requestHandler.isEmpty())) {
			this.detailList.clear();
			this.extendList.clear();
			this.itemViews.clear();
			this.requestHandler.toggleNullFooter();
			this.requestHandler.notifyDataSetChanged();

			return;
		}
		int i = 0;
		Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder",
				"loadListData total = " + this.totalCount + " : RecNum = " + this.recordSet.getRowCount());
		int j = this.recordSet.getRowCount();
		// a skipped row still advances the list position counter
		for (int k = 0; k < this.recordSet.getRowCount(); k++, i++) {
			// Stops once the page goes past the server total. With a total of 120 and
			// requestOffset 100, only rows k = 0..19 are stored.
			if (this.requestOffset + k + 1 > this.totalCount) {
				return;
			}
			Map<Integer, String> extendMap = loadExtendRow(k);
			if (extendMap == null) {
				Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "loadExtendInfo = null");
				// Together with the loop's i++, this leaves i unchanged, so the next kept row
				// takes this slot. Only rowOffsets records the gap.
				i--;
				continue;
			}
			Map<Integer, String> detailMap = loadDetailRow(k);
			if (detailMap == null) {
				Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "loadDetailInfo = null");
				return;
			}
			// A slot that already exists is overwritten, and any other row is appended, which
			// keeps the four lists the same length.
			if (this.listBase + i < this.detailList.size()) {
				this.detailList.set(this.listBase + i, detailMap);
			} else {
				this.detailList.add(detailMap);
			}
			if (this.listBase + i < this.extendList.size()) {
				this.extendList.set(this.listBase + i, extendMap);
			} else {
				this.extendList.add(extendMap);
			}
			TradeListItemView.CellTable itemView = buildItemView(detailMap);
			if (this.listBase + i < this.itemViews.size()) {
				this.itemViews.set(this.listBase + i, itemView);
			} else {
				this.itemViews.add(itemView);
			}
			if (this.listBase + i < this.rowOffsets.size()) {
				// Stores the server offset of this row, for example 52 for k = 2 with
				// requestOffset 50.
				this.rowOffsets.set(this.listBase + i, this.requestOffset + k);
			} else {
				this.rowOffsets.add(this.requestOffset + k);
			}
		}
		this.requestHandler.notifyDataSetChanged();
		return;
	}

	protected TradeListItemView.CellTable buildItemView(Map<Integer, String> map) {
		TradeListItemView.CellTable itemView = new TradeListItemView.CellTable();
		// Column 20 holds the side code, which selects the colour of every cell in the row. A
		// value that does not parse counts as 0 and keeps the default colour.
		String buysell = map.get(20);
		try {
			buySellType = Integer.parseInt(buysell);
		} catch (Exception e) {
			e.printStackTrace();
			buySellType = 0;
		}
		int color = getTypeColor(buySellType);
		// Shows only the configured display keys, in their order, and a key missing from the map
		// gives a null cell text.
		for (int i = 0; i < columnConfig.displayKeys.size(); i++) {
			itemView.addItem(map.get(columnConfig.displayKeys.get(i)), 100, color);
		}

		return itemView;
	}

	protected void refreshAfterOrder() {
		int stockNumber = this.app.tradeStocks.size();
		for (int i = 0; i < stockNumber; i++) {
			Quote stock = this.app.tradeStocks.get(i);
			for (int j = 0; j < this.detailList.size(); j++) {
				Map<Integer, String> row = this.detailList.get(j);
				// Matches a row when its column 8 text equals the stock's nameText, then
				// overwrites column 9 with codeText and rebuilds that row's cells.
				if (row.get(Integer.valueOf(8)).compareTo(stock.nameText) == 0) {
					loadDetailRow(j);
					row.put(Integer.valueOf(9), stock.codeText);
					TradeListItemView.CellTable itemView = buildItemView(row);
					this.itemViews.set(j, itemView);
				}
			}
		}
		this.requestHandler.notifyDataSetChanged();
	}

	/**
	 * Returns null for a negative row, and otherwise moves the shared recordSet cursor to that
	 * row.
	 */
	protected Map<Integer, String> loadDetailRow(int row) {
		if ((this.recordSet == null) || (row < 0)) {
			return null;
		}
		this.recordSet.seekRow(row);
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int col = 0; col < this.detailTitles.length; col++) {
			String title = this.detailTitles[col].toString();
			String value = new String();
			// Ids 22 and 38 are read as integers and stored as decimal text. Every other id keeps
			// the record's string.
			if ((this.detailIds[col] == 22) || (this.detailIds[col] == 38))
				value = String.valueOf(this.recordSet.getInt(this.detailIds[col]));
			else
				value = this.recordSet.getString(this.detailIds[col]);

			map.put(this.detailIds[col], value);
		}
		try {
			this.buySellType = this.recordSet.getInt(20);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			this.buySellType = 0;
		}
		// Key 20 is always written with the parsed side, or 0 if parsing fails, whether or not it
		// is a detail column.
		map.put(20, String.valueOf(this.buySellType));

		return map;

	}

	protected Map<Integer, String> loadExtendRow(int row) {
		if ((this.recordSet == null) || (row < 0)) {
			return null;
		}
		this.recordSet.seekRow(row);
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int col = 0; col < this.extendColumnNames.length; col++) {
			String title = this.extendColumnNames[col].toString();
			String value = new String();

			// A market code of 9 or -9 marks a row to drop: returning null makes loadListData skip
			// it.
			if ((this.extendColumnIds[col] == 7)
					&& (Math.abs(this.recordSet.getInt(this.extendColumnIds[col])) == 9)) {
				return null;
			}

			// Side (20), id 60 and id 49 are stored as integer text, and the remaining columns as
			// strings.
			if ((this.extendColumnIds[col] == 20) || (this.extendColumnIds[col] == 60)
					|| (this.extendColumnIds[col] == 49))
				value = String.valueOf(this.recordSet.getInt(this.extendColumnIds[col]));
			else
				value = this.recordSet.getString(this.extendColumnIds[col]);

			map.put(this.extendColumnIds[col], value);
		}
		return map;
	}

	/**
	 * Closes any open order dialog, then lists the selected order's account, number, status, code,
	 * name, price and quantity.
	 */
	protected void showCancelConfirm() {
		dismissDialog(orderDialog);
		String message = new String();
		message = "资金账号：" + "  " + app.tradeAccountBase.accountId + "\n" + "委托编号：" + "  "
				+ selectedDetail.get(10).toString() + "\n" + "委托状态：" + "  " + selectedDetail.get(41).toString() + "\n"
				+ "证券代码：" + "  " + selectedDetail.get(8).toString() + "\n" + "证券名称：" + "  "
				+ selectedDetail.get(9).toString() + "\n";

		String strType = "委托";
		// Side 1 and side 2 get a buy or a sell label for the price and quantity lines, and any
		// other side uses the generic order label.
		int nType = Integer.valueOf(selectedExtend.get(20).toString());
		if (nType == 1)
			strType = "买入";
		else if (nType == 2)
			strType = "卖出";

		message += strType + "价格：" + "  " + selectedDetail.get(39).toString() + "\n";
		message += strType + "数量：" + "  " + selectedDetail.get(38).toString() + " 股\n";
		message += "\n您确认要撤单吗？";

		orderDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("撤单确认").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The cancel is sent at once when the confirm-password setting is 0, or
						// when neither the settings-changed nor the trade-ready flag is set. In
						// any other case the password dialog must be passed first.
						if (app.settingWtmmqrFlag == 0) {
							sendCancelRequest();
						} else if (!app.settingsChanged && !app.tradeReady) {
							sendCancelRequest();
						} else {
							showPasswordDialog();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		orderDialog.show();
	}

	/**
	 * Returns -1 for a negative position. Otherwise it scans the row's extend entries for one
	 * whose key text equals the side label and returns 1 or 2 for those values, and -1 in all
	 * other cases.
	 */
	protected int getBuySellType(int position) {
		if (position < 0) {
			return -1;
		}

		Map<Integer, String> map = extendList.get(position);
		for (Map.Entry<Integer, String> entry : map.entrySet()) {
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();
			if (key.length() <= 0) {
				Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "mmlb is null!");
				sideCode = -1;

				return -1;
			}

			int nType = 0;
			if (key.compareTo("买卖类别") == 0) {
				try {
					nType = Integer.valueOf(value);
					if (nType == 1)
						return 1;
					else if (nType == 2)
						return 2;
				} catch (NumberFormatException e) {
					Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "mmlb is not number! value = \"" + value
							+ "\"");
					return -1;
				}
			}
		}

		return -1;
	}

	public void sendQueryRequest(int stateFrom) {
		// A set tradeBusy flag absorbs exactly one request: it is cleared and nothing is sent.
		// Callers that must reload clear it first.
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else {
			Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder", "SendRequest");
			// Any nonzero stateFrom starts over from offset 0 and empty lists, while 0 continues
			// paging.
			if (stateFrom != 0) {
				detailList.clear();
				extendList.clear();
				itemViews.clear();
				requestOffset = 0;
				listBase = 0;
			}
			waiting = true;
			requestHandler.showLoadingFooter(true);
			// The handler must be set before the query so that the reply reaches this view's
			// messageHandler.
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryHistoryRecord(requestOffset, pageSize);
		}
	}

	@Override
	protected void showPasswordDialog() {
		dismissDialog(confirmDialog);

		final View dialogView = LayoutInflater.from(app.mainTabHost).inflate(R.layout.trade_confirm_dlg, null); 
		String message = new String();
		message = "您的 " + app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		((TextView) dialogView.findViewById(R.id.txt_prompt)).setText(message);
		// The positive button only sets a flag. The check runs in the dismiss listener, which
		// fires after the button has closed the dialog.
		confirmDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("输入交易密码").setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						passwordConfirmed = true;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (passwordConfirmed) {
					passwordConfirmed = false;
					// A failed check shows the same dialog again. On success, tradeReady is
					// cleared so that later cancels can skip the password while settings are
					// unchanged.
					if (!verifyPassword(dialogView)) {
						((Dialog) dialog).show();
					} else {
						Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder",
								"showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.tradeReady = false;
					}
				}
			}
		});
		confirmDialog.show();
	}

	@Override
	protected boolean verifyPassword(View dialogView) {
		// Stores the entered text as the app's and the account's trade password, sends the cancel,
		// and always reports success.
		EditText mEditText = (EditText) dialogView.findViewById(R.id.edit_password);

		app.tradePassword = mEditText.getText().toString();
		app.tradeAccountBase.password = mEditText.getText().toString();

		sendCancelRequest();

		return true;
	}

	protected void sendCancelRequest() {
		Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder", "sendCancelRequest");
		// Detail keys 8, 10, 39 and 38 give the code, order number, price and quantity, and extend
		// keys 20 and 7 give the side and market.
		String stockCode = selectedDetail.get(8).toString();
		String stockName = new String();
		String entrustNo = selectedDetail.get(10).toString();
		int entrustType = Integer.valueOf(selectedExtend.get(20).toString());
		String entrustPrice = selectedDetail.get(39).toString();
		int marketCode = Integer.valueOf(selectedExtend.get(7).toString());
		int entrustQuantity = 0;
		try {
			// A quantity that does not parse leaves 0, is logged, and the request is still sent.
			entrustQuantity = Integer.parseInt(selectedDetail.get(38).toString());
			int marketType = Integer.parseInt(selectedExtend.get(60).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.logErrorTag("HK_TradeSGTStocks_CancelOrder", "Line 311");
		}

		showProgress();
		// The sub-account with id 9 supplies the first argument of the cancel query.
		String companyNo = app.tradeAccountBase.findSubAccountName(9);
		app.tradeSession.setHandler(messageHandler);

		app.tradeSession.queryCancelable(companyNo, entrustNo, stockName, stockCode, marketCode, entrustType, entrustQuantity,
				entrustPrice, 0);
	}

	protected void handleQueryMessage(Message msg) {
		// arg1 7 is a page of records, and arg1 28 acknowledges the cancel request.
		if (msg.arg1 == 7) {
			if (waiting) {
				waiting = false;
				requestHandler.showLoadingFooter(false);
			}
			if (cancelPending) {
				cancelPending = false;
				// After a cancel, the chosen entries are removed by object, before the new page is
				// merged.
				detailList.remove(selectedDetail);
				extendList.remove(selectedExtend);
				itemViews.remove(selectedItem);
			}
			recordSet = (RecordTable) msg.obj;
			loadListData();
			requestHandler.notifyDataSetChanged();
		} else if (msg.arg1 == 28) {
			Logger.logDebugTag("HK_TradeSGTStocks_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			timeoutDialog = new AlertDialog.Builder(app.mainTabHost).setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Confirming the notice marks the cancel as pending and clears
							// tradeBusy so that the full reload from offset 0 is actually sent.
							cancelPending = true;
							app.tradeBusy = false;
							sendQueryRequest(1);
						}
					}).create();
			timeoutDialog.show();
		}
	}

	@Override
	protected void onErrorMessage(Message msg) {
		super.onErrorMessage(msg);
		// Any error empties the list and shows the empty footer.
		detailList.clear();
		extendList.clear();
		itemViews.clear();
		requestHandler.toggleNullFooter();
		requestHandler.notifyDataSetChanged();
		// An error during the reload after a cancel only clears the flag. Any other error triggers
		// one reload, and a second error then stops, so errors cannot loop.
		if (cancelPending) {
			cancelPending = false;
			return;
		}
		cancelPending = true;
		app.tradeBusy = false;
		sendQueryRequest(1);
	}

	/**
	 * Resets paging to the start and empties the lists, but leaves rowOffsets as it is, since
	 * loadListData overwrites its slots by index.
	 */
	public void clearLists() {
		requestOffset = 0;
		listBase = 0;
		if ((this.itemViews != null) && (this.itemViews.size() > 0))
			this.itemViews.clear();

		if ((this.detailList != null) && (this.detailList.size() > 0))
			this.detailList.clear();

		if ((this.extendList != null) && (this.extendList.size() > 0))
			this.extendList.clear();

		this.requestHandler.notifyDataSetChanged();
	}

	public void setHostActivity(TradeTabHost_Base thb) {
		hostActivity = thb;
	}

	public int getTypeColor(int buySellType2) {
		// -16777216 is opaque black (0xFF000000), which is used for any side code outside the two
		// sets below.
		int typeColor = -16777216;

		if (buySellType2 == 1 || buySellType2 == 5
				|| buySellType2 == 48 || buySellType2 == 50) {
			// 买入为红色
			typeColor = TradeColors.colorRed;
		} else if (buySellType2 == 2 || buySellType2 == 6
				|| buySellType2 == 49
				|| buySellType2 == 51) {
			// 卖出为绿色
			typeColor = TradeColors.colorGreen;
		}

		return typeColor;
	}

}
