/*
 * Pending-order list that lets the user cancel a chosen order. Inflation loads column settings for
 * function code 103, builds a header of 100-pixel columns and attaches a paged adapter.
 * requestList asks the trade session for pageSize records from startOffset. The reply arrives on
 * the handler as what 200 with arg1 7 and is merged by loadListData into three index-parallel
 * lists: detail maps, extend maps and display rows. A row click opens a confirmation, and
 * confirming sends the cancel. Its reply (arg1 28) shows a notice whose OK sets refreshPending and
 * re-queries, and that next reply drops the cancelled row before merging.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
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

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class SH_TradeBuySell_CancelOrder extends SH_TradeBuySell_Base{
	/**
	 * Function code passed to getFunctionDetail to pick this screen's headers and columns.
	 */
	public int actionCode=103;
	public HVListView listView;
	public ArrayList<TradeListItemView.CellTable> listItems;
	/**
	 * Entry i here, in extendList and in listItems all describe the same record, so every write
	 * uses the same index in all three.
	 */
	public ArrayList<Map<Integer, String>> detailList;
	public ArrayList<Map<Integer, String>> extendList;
	protected boolean loading=false;
	/**
	 * Set when the list is re-queried after a cancel or an error. The next query reply removes the
	 * selected row's entries first, and while it is set handleRetError sends no further request.
	 */
	boolean refreshPending=false;
	protected int visibleCount=0;
	protected int firstVisible=0;
	protected int itemCount=0;
	/**
	 * Starts at 50 and becomes twice the visible row count after the first idle scroll that
	 * requests more.
	 */
	protected int pageSize=50;
	/**
	 * List index where row 0 of the next reply is written; also the offset sent with the query.
	 */
	protected int startOffset=0;
	protected int totalRecords;
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected RecordTable recordSet = new RecordTable();
	/**
	 * Column 20 of the last row read by loadDetail; toListRow uses it to colour that row.
	 */
	protected int marketType;
	ColumnConfig columnConfig;
	Map<Integer, String> selectedDetail;
	Map<Integer, String> selectedExtend;
	TradeListItemView.CellTable selectedItem;

	private CharSequence headerTitles[];
	private CharSequence columnTitles[];
	private int columnIds[];
	// market code and buy/sell type columns
	private static final CharSequence extendHeaders[] = { "市场代码","买卖类别"};
	/**
	 * Paired by index with extendHeaders; each extend map is keyed by these column ids.
	 */
	private static final int extendKeys[] = { 7, 20 };

	public SH_TradeBuySell_CancelOrder(Context context) {
		super(context);
	}

	public SH_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("SH_TradeBuySell_CancelOrder", "onFinishInflate");
		super.onFinishInflate();

		initConfig();
		initList();
		initHeader();
		initListeners();
	}

	/**
	 * columnTitles and columnIds are index-paired: loadDetail stores column columnIds[i] for each
	 * title. The arrays are also published on app.
	 */
	public void initConfig() {
		columnConfig = app.accountStore.getFunctionDetail(actionCode);
		headerTitles = columnConfig.headers;
		columnTitles = columnConfig.columnNames;
		columnIds = columnConfig.columnKeys;
		app.tradeCategoryNames = headerTitles;
		app.tradeDisplayNames = columnTitles;
		app.tradeDisplayIds = columnIds;
		app.tradeCategoryGroups = columnConfig.codeGroups;
	}

	/**
	 * Builds the header from the same row layout as the list items so the columns line up. The
	 * first title sits in a fixed 100-pixel cell, and the rest go in head at 100 pixels each. With
	 * 6 titles, head and the list width become 500. Titles of 8 or more characters get the small
	 * font.
	 */
	protected void initHeader() {
		LinearLayout headLayout;
		LinearLayout firstItemLayout;
		LinearLayout head;
		TextView txt;
		LinearLayout headerLayout = (LinearLayout) findViewById(R.id.listHeader);
		headerLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		headLayout = (LinearLayout) inflater.inflate(R.layout.tradehv_list_item,null);
	    firstItemLayout = (LinearLayout)  headLayout.findViewById(R.id.item1);
		head = (LinearLayout) headLayout.findViewById(R.id.head);
		headLayout.setVerticalGravity(Gravity.CENTER);
		firstItemLayout.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		// 第一个表头
		ViewGroup.LayoutParams params1 = firstItemLayout.getLayoutParams();
		params1.width = 100;
		firstItemLayout.removeAllViews();
		firstItemLayout.setLayoutParams(params1);
		firstItemLayout.setPadding(0, 0, 0, 0);

		// 除第一个以外的表头的布局
		ViewGroup.LayoutParams params2 = head.getLayoutParams();
		params2.width = 100 * (headerTitles.length - 1);
		head.setLayoutParams(params2);

		// 复制表头
		if (headerTitles != null) {
			txt = new TextView(context);
			LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(
					100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			txt.setGravity(Gravity.CENTER);
	 
			if (headerTitles[0].length() >= 8) {
				txt.setTextSize((int) getResources().getDimension(
						R.dimen.font_small));
			} else {
				txt.setTextSize((int) getResources().getDimension(
						R.dimen.font_xmid));
			}
			txt.setText(headerTitles[0]);
			firstItemLayout.addView(txt, txtParams);

			for (int i = 1; i < headerTitles.length; i++) {
				txt = new TextView(context);
				txtParams = new LinearLayout.LayoutParams(100,
						ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				txt.setGravity(Gravity.CENTER);
				if (headerTitles[i].length() >= 8) {
					txt.setTextSize((int) getResources().getDimension(
							R.dimen.font_small));
				} else {
					txt.setTextSize((int) getResources().getDimension(
							R.dimen.font_xmid));
				}
				txt.setText(headerTitles[i]);
				head.addView(txt, txtParams);
			}
		} else {
			Logger.logErrorTag("SH_TradeBuySell_CancelOrder","heads==null!");
		}
		headerLayout.addView(headLayout);
		// Hands the list the non-first header part and sets its width to match the header columns.
		listView.headerView = head;
		listView.setWidth(params2.width);
	}

	/**
	 * The null check makes repeat calls no-ops, so the lists and adapter are created once per
	 * view. The loading footer starts hidden.
	 */
	protected void initList() {
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			listItems = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<Integer, String>>();
			extendList = new ArrayList<Map<Integer, String>>();
			callback = new TradeListAdapter(app, 
					context, 
					handler, 
					listView, 
					listItems,
					32);
			listView.setAdapter(callback);
			callback.showLoadingFooter(false);
		}
	}

	protected void initListeners() {

		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Only records the latest visible window; the request decision waits for the
				// scroll to go idle.
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// once scrolling stops, request the next page while records are missing
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (pending == false)) {
					// Example: 120 total, 50 loaded, first visible 40, 12 visible. 50 < 120, and
					// startOffset 0 <= 40 shows the footer. Then pageSize becomes 24 and
					// startOffset 40, so 24 records from index 40 are requested. The pending check
					// keeps a second request from going out while one is open.
					itemCount = callback.getCount();
					if (itemCount < totalRecords) {
						if (startOffset <= firstVisible) {
							pending = true;
							callback.showLoadingFooter(true);
						}
						pageSize = 2 * visibleCount;
						startOffset = firstVisible;
						requestList();
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the data, such as the footer row, are ignored.
				if (position < listItems.size()) {
					// A click that ends a horizontal drag is not treated as a selection.
					if (listView.touchState != HVListView.TOUCH_STATE_SCROLLING) {
						selectedItem = listItems.get(position);
						selectedDetail = detailList.get(position);
						selectedExtend = extendList.get(position);
						if (selectedDetail != null
								&& selectedExtend != null){
								showCancelConfirm();
						} else {
							Logger.logErrorTag("SH_TradeBuySell_CancelOrder","mListDetailData==null || mListExtendData==null");
						}
					} else {
						Logger.logInfoTag("SH_TradeBuySell_CancelOrder","onItemClick--->Scrolling");
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData() {
		totalRecords = app.tradeCodeCount;
		// Only an empty result on an empty adapter clears everything and shows the no-data footer;
		// a zero total with rows already shown goes through the merge loop.
		if (totalRecords == 0 && callback.isEmpty()) {
			detailList.clear();
			extendList.clear();
			listItems.clear();
			callback.toggleNullFooter();
				callback.notifyDataSetChanged();
		} else {
			Logger.logDebugTag("SH_TradeBuySell_CancelOrder", "loadListData total = " + totalRecords + " : RecNum = " + recordSet.getRowCount());
			StockModels.StockCode[] codes = new StockModels.StockCode[recordSet.getRowCount()];
			// Each reply row i goes to index startOffset + i, replacing an entry already there or
			// appending. Example: startOffset 40, 24 rows, total 50: rows 0 to 9 fill indexes 40
			// to 49, and at i = 10 the check 51 <= 50 fails and the method returns.
			for (int i = 0; i < recordSet.getRowCount(); i++) {
				if ((startOffset + i + 1) <= totalRecords) {
					// A null map here ends the merge at once, leaving earlier rows of this reply
					// already written.
					Map<Integer, String> loadDetailInfo = loadDetail(i);
					if (loadDetailInfo != null) {
						
						if ((startOffset + i) < detailList.size()) {
							detailList.set(startOffset + i, loadDetailInfo);
						} else {
							detailList.add(loadDetailInfo);
						}
						Map<Integer, String> loadExtendInfo = loadExtend(i);
						if (loadDetailInfo != null) {
							if ((startOffset + i) < extendList.size()) {
								extendList.set(startOffset + i, loadExtendInfo);
							} else {
								extendList.add(loadExtendInfo);
							}
						} else {
							Logger.logErrorTag("SH_TradeBuySell_CancelOrder", "loadExtendInfo = null");
							return;
						}
						TradeListItemView.CellTable listRow = toListRow(loadDetailInfo);
						if ((startOffset + i) < listItems.size()) {
							listItems.set(startOffset + i, listRow);
						} else {
							listItems.add(listRow);
						}
						// Collects each row's security code from column 8 with market 3.
						codes[i] = new StockModels.StockCode();
						codes[i].market = 3;
						codes[i].code = loadDetailInfo.get(Integer.valueOf(8));
					} else {
						Logger.logErrorTag("SH_TradeBuySell_CancelOrder","loadDetailInfo = null");
						return;
					}
				} else {
					return;
				}
			}
			callback.notifyDataSetChanged();
		}
	}

	/**
	 * Called right after loadDetail for the same row, so marketType is that row's column 20: 1
	 * gives red, 2 green, anything else opaque black. Cells follow the order of displayKeys, each
	 * 100 pixels wide.
	 */
	protected TradeListItemView.CellTable toListRow(Map<Integer, String> listExtendData) {
		int color = 0xff000000;
		TradeListItemView.CellTable cellRow = new TradeListItemView.CellTable();
		if (marketType == 2) {
			color = TradeColors.colorGreen;
		} else if (marketType == 1) {
			color = TradeColors.colorRed;
		}
		for (int i = 0; i < columnConfig.displayKeys.size(); i++) {
			cellRow.addItem(listExtendData.get(columnConfig.displayKeys.get(i)),
					100, color);
		}
		return cellRow;
	}

	/**
	 * Reads every configured column of the row as a string, falling back to the integer reading
	 * when getString throws NumberFormatException. Returns null only for a null recordSet or a
	 * negative index. As a side effect it updates marketType.
	 */
	protected Map<Integer, String> loadDetail(int index) {
		Map<Integer, String> hashMap = null;
		String infoValue = null;
		if ((recordSet != null) && (index >= 0)) {
			recordSet.seekRow(index);
			hashMap = new HashMap<Integer, String>();
			for (int i = 0; i < columnTitles.length; i++) {
				String key = columnTitles[i].toString();
				infoValue = new String();
				try {
					infoValue = recordSet.getString(columnIds[i]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					infoValue = String.valueOf(recordSet.getInt(columnIds[i]));
				}
				hashMap.put(columnIds[i], infoValue);
			}
			marketType = recordSet.getInt(20);
		}
		return hashMap;
	}

	/**
	 * Column 20 is read as an integer and turned into text, and column 7 is read as a string; the
	 * result always has both keys when a map is returned.
	 */
	protected Map<Integer, String> loadExtend(int index) {
		Map<Integer, String> hashMap = null;
		String infoValue = null;
		if ((recordSet != null) && (index >= 0)) {
			recordSet.seekRow(index);
			hashMap = new HashMap<Integer, String>();
			for (int i = 0; i < extendHeaders.length; i++) {
				String key = extendHeaders[i].toString();
				infoValue = new String();
				if(extendKeys[i] == 20 || extendKeys[i] == 60) {
					infoValue = String.valueOf(recordSet.getInt(extendKeys[i]));
				}
				else {
					infoValue = recordSet.getString(extendKeys[i]);
				}
				hashMap.put(extendKeys[i], infoValue);
			}
		}
		return hashMap;
	}

	/**
	 * Any earlier order dialog is dismissed first. Detail keys 5, 10, 41, 8, 9, 39 and 38 and
	 * extend key 20 are all dereferenced, so each must be present in the selected maps. Extend
	 * value 1 labels price and quantity as buy, 2 as sell, and anything else as a generic order.
	 */
	protected void showCancelConfirm() {
		dismissDialog(orderDialog);
		String msgText = new String();

		msgText = "资金账号：  " + app.tradeAccountBase.accountId + "\n";
		msgText += "股东账号：  " + selectedDetail.get(5).toString() + "\n";
		msgText += "委托编号：  " + selectedDetail.get(10).toString() + "\n";
		msgText += "委托状态：  " + selectedDetail.get(41).toString() + "\n";
		msgText += "证券代码：  " + selectedDetail.get(8).toString() + "\n";
		msgText += "证券名称：  " + selectedDetail.get(9).toString() + "\n";
		String sstr="委托";	
		int ope=Integer.valueOf(selectedExtend.get(Integer.valueOf(20)).toString());
		if(ope==1)
			sstr="买入";
		else if(ope==2)
				sstr="卖出";
		msgText += sstr+ "价格：  " + selectedDetail.get(39).toString() + "\n";
		msgText += sstr+ "数量：  " + selectedDetail.get(38).toString()+ " 股\n";
		msgText += "\n您确认要撤单吗？";
		orderDialog = new AlertDialog.Builder(app.currentActivity)
				.setTitle("撤单确认")
				.setMessage(msgText)
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendCancel();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).create();
		orderDialog.show();
	}

	/**
	 * The session handler is pointed at this view before the query so the reply comes back to
	 * handleDataMessage.
	 */
	public void requestList(){
		// a set skip flag swallows exactly one request
		if(app.skipRequest == true){
			app.skipRequest = false;
		}
		else{
			Logger.logDebugTag("SH_TradeBuySell_CancelOrder", "SendRequest");
			pending=true;
			callback.showLoadingFooter(true);
			app.tradeSession.setHandler(handler);
			app.tradeSession.queryHistoryRecord(startOffset,pageSize);		
			}
	}

	/**
	 * Sends the cancel with the selected order's holder, serial number, code, buy/sell flag, price
	 * and quantity. Quantity (key 38), direction (extend 20) and market (extend 7) must parse as
	 * integers. The reply comes back as arg1 28.
	 */
	protected void sendCancel() {
		Logger.logDebugTag("SH_TradeBuySell_CancelOrder", "sendCancelRequest");
		String stockcode = selectedDetail.get(Integer.valueOf(8)).toString();
		String stockholder = selectedDetail.get(Integer.valueOf(5)).toString();
		String serialNo = selectedDetail.get(Integer.valueOf(10)).toString();
		int autSign = Integer.valueOf(selectedExtend.get(Integer.valueOf(20)).toString());
		String price = selectedDetail.get(Integer.valueOf(39)).toString();
		int amount = Integer.parseInt((selectedDetail.get(Integer.valueOf(38))).toString());
		int market = Integer.valueOf(selectedExtend.get(Integer.valueOf(7)).toString());
		showWaitDialog();	
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryBatch(stockholder, serialNo,
				new String(), stockcode, market, autSign, amount, price, 0);
	}

	protected void handleDataMessage(Message msg) {
		if (msg.arg1 == 7) { //查询消息包
			if (pending == true) {
				pending = false;
				callback.showLoadingFooter(false);
			}
			if (refreshPending == true) {
				refreshPending = false;
				// ArrayList.remove(Object) removes the first element equal to the argument, so the
				// selected row's entries go before the fresh page is merged.
				detailList.remove(selectedDetail);
				extendList.remove(selectedExtend);
				listItems.remove(selectedItem);
			}

			recordSet = (RecordTable) msg.obj;
			loadListData();
			callback.notifyDataSetChanged();

		} else if (msg.arg1 == 28) { //发送撤单请求|应答
			Logger.logDebugTag("SH_TradeBuySell_CancelOrder","proc_MSG_UPDATE_DATA  Func_DisEntrust");
			// The wait dialog opened by sendCancel closes here. skipRequest is reset in the OK
			// handler so requestList actually sends the refresh.
			dismissWaitDialog();
			lockDialog = new AlertDialog.Builder(app.currentActivity)
					.setTitle("提示")
					.setMessage("撤单请求已发送！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									refreshPending = true;
									app.skipRequest = false;
									requestList();
								}
							}).create();
			lockDialog.show();
		}
		
	}

	@Override
	protected void handleRetError(Message msg) {
		// After an error the list is emptied and re-queried once. refreshPending stays set until a
		// query reply arrives, so repeated errors do not loop.
		super.handleRetError(msg);
		detailList.clear();
		extendList.clear();
		listItems.clear();
		callback.toggleNullFooter();
		callback.notifyDataSetChanged();
		if (refreshPending == false) {
			refreshPending = true;
			app.skipRequest = false;
			requestList();
		}
	}

	/**
	 * Dispatches session replies by what: 200 data, 201 error, 202 timeout, 203 lock, 204
	 * disconnect. Other codes pass straight to the default handling.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			
			case 200:
				handleDataMessage(msg);
				break;
				
			case 201:
				handleRetError(msg);
				break;
				
			case 202:
				handleTimeout(msg);
				break;
				
			case 203:
				handleLock(msg);
				break;
				
			case 204:
				handleDisconnect(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Empties the three lists together to keep them parallel; startOffset and totalRecords keep
	 * their values.
	 */
	public void clearList() {
		listItems.clear();
		detailList.clear();
		extendList.clear();
		callback.notifyDataSetChanged();
	}

}
