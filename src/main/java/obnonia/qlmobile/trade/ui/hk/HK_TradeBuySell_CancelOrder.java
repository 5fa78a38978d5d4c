/*
 * Shows a scrollable table of trade records, lets the user pick one and sends a cancel request for
 * it. onFinishInflate loads the column configuration, creates the list and its adapter, builds the
 * header and installs the listeners, in that order. requestList asks app.tradeSession for a page
 * of records, and replies come back to requestHandler. When handleUpdate receives a page,
 * loadListData fills three index-aligned lists (detailList, extendList and itemViews) plus
 * rowOffsets, then asks for quotes that arrive on refreshHandler. A row tap leads through
 * showCancelConfirm, an optional password dialog and sendCancelRequest, and the acknowledgement
 * triggers a full reload.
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
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * The modify-order subclass reuses all of this logic and differs only in the funcId chosen in
 * onFinishInflate.
 */
public class HK_TradeBuySell_CancelOrder extends HK_TradeBuySell_Base {

	/*****************消息判断值*******************/		
	public int funcId=0;
	/**
	 * Set by the password dialog's positive button and consumed by its dismiss listener, so
	 * closing the dialog with cancel never reaches checkPassword.
	 */
	protected boolean passwordConfirmed = false;
	/**
	 * Set just before a reload that follows a cancel or an error, so the next page reply first
	 * drops the selected row from all three lists.
	 */
	boolean pendingRemove = false;
	/**
	 * These titles run parallel to defaultKeys. loadExtendData reads these five keys for every
	 * row, whatever the configured columns are.
	 */
	private static final CharSequence[] defaultTitles = {"市场代码","买卖类别","交易盘别","改单标志","交易币种"};
	private static final int[] defaultKeys = {7,20,60,49,6};
	
	/**
	 * itemViews, detailList and extendList stay index-aligned: position i in each describes the
	 * same row, and the click handler depends on that.
	 */
	public ArrayList<TradeListItemView.CellTable> itemViews;
	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;

	/*****************数据存*******************/
	public ArrayList<Map<Integer, String>> detailList;
	public ArrayList<Map<Integer, String>> extendList;

	/**
	 * Captured on row click, then read by the confirm dialog and the cancel request, and removed
	 * from the lists after a successful cancel.
	 */
	Map<Integer, String> selectedDetail;
	Map<Integer, String> selectedExtend;
	TradeListItemView.CellTable selectedItem;

	/*****************控件*******************/
	public HVListView listView;
	public int selectedIndex = -1;
	/**
	 * Updated on every scroll; firstVisible decides where the next page request starts.
	 */
	protected int visibleCount = 0, firstVisible = 0; 
	protected int adapterCount = 0;
	protected TradeTabHost_Base hostActivity;

	protected CharSequence[] heads;
	protected CharSequence[] fieldNames;
	protected int[] fieldKeys;
	/**
	 * pageSize is the number of records per query. startPos is the server-side record offset
	 * passed to queryHistoryRecord. listBase is the list index where the first row of the incoming
	 * page is written.
	 */
	protected int pageSize = 50;
	protected int startPos = 0;
	protected int listBase = 0;
	/**
	 * For each list position, holds the record offset (startPos + n) it was loaded from. Rows
	 * skipped by loadExtendData make list positions and offsets diverge, so this table maps back.
	 */
	protected ArrayList<Integer> rowOffsets = new ArrayList<Integer>();
	/**
	 * Copied from app.tradeCodeCount at each load; paging stops once the adapter holds this many
	 * rows.
	 */
	protected int totalCount;
	protected int buySellType;
	protected RecordTable recordData = new RecordTable();
	ColumnConfig columnConfig;

	/*****************handle*******************/
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) {
			case 200:
				handleUpdate(msg);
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
			case 104:
				app.showReloginDialog(app.mainTabHost, msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	// 报价更新
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 100:
				{
					if (app.tradeStocks.size() >= 1)
						applyPendingUpdates();
				}
				break;
				default:
					break;
				}
			}
		};
	
	/**
	 * This constructor is used for layout inflation and keeps the context that buildHeader later
	 * inflates with.
	 */
	public HK_TradeBuySell_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}
	
	public HK_TradeBuySell_CancelOrder(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		funcId = 3003;
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_TradeBuySell_CancelOrder", "onFinishInflate");
		super.onFinishInflate();
		if(this instanceof HK_TradeBuySell_ModifyOrder){
			funcId = 3002;
		}else if(this instanceof HK_TradeBuySell_CancelOrder){
			funcId = 3003;
		}	
		loadColumnConfig();
		initListView();
		buildHeader();
		initListeners();
	}

	/**
	 * 外部调用，加载列配置
	 */
	public void loadColumnConfig() {

		columnConfig = app.accountStore.getFunctionDetail(funcId);
		heads = columnConfig.headers;
		fieldNames = columnConfig.columnNames;
		fieldKeys = columnConfig.columnKeys;
		app.tradeCategoryNames = heads;
		app.tradeDisplayNames = fieldNames;
		app.tradeDisplayIds = fieldKeys;
		app.tradeCategoryGroups = columnConfig.codeGroups;
	}

	/*****************draw ui*******************/

	protected void buildHeader() {
		// 使用inflate从布局文件tradehv_list_item.xml中创建表头
		LinearLayout headerView = (LinearLayout) findViewById(R.id.listHeader);
		headerView.removeAllViews();

		LinearLayout head = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);

		LinearLayout item1 = (LinearLayout) head.findViewById(R.id.item1);
		LinearLayout item2 = (LinearLayout) head.findViewById(R.id.head);
		head.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		item2.setVerticalGravity(Gravity.CENTER);

		// 设置第一列固定

		ViewGroup.LayoutParams layoutParams = item1.getLayoutParams();
		layoutParams.width = 100;
		item1.removeAllViews();
		item1.setLayoutParams(layoutParams);
		item1.setPadding(0, 0, 0, 0);

		// 取第二个LinearLayout的布局参数
		layoutParams = item2.getLayoutParams();
		layoutParams.width =   (heads.length - 1 ) * 100;
		// 再次设置宽度
		item2.setLayoutParams(layoutParams);

		if (heads != null) {
			TextView _txv = new TextView(context);
			_txv.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(100,ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
			_txv.setGravity(Gravity.CENTER);
			// Headers of 8 or more characters get the smaller font so they fit the 100-pixel cell.
			if (heads[0].length()>=8) {
				_txv.setTextSize((int)getResources().getDimension(R.dimen.font_small));
			} else {
				_txv.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
			}
			
			_txv.setText(heads[0]);
			item1.addView(_txv, layoutParams2);

			for (int i = 1; i < heads.length; i++) {
				_txv = new TextView(context);
				_txv.setTextColor(Color.GRAY);

				layoutParams2 = new LinearLayout.LayoutParams(100,ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
				_txv.setGravity(Gravity.CENTER);
				if (heads[i].length()>=8) {
					_txv.setTextSize((int)getResources().getDimension(R.dimen.font_small));
				}else {
					_txv.setTextSize((int)getResources().getDimension(R.dimen.font_xmid));
				}
				_txv.setText(heads[i]);
				item2.addView(_txv, layoutParams2);

			}
		} else {
			Logger.logErrorTag("HK_TradeBuySell_CancelOrder","heads==null!");
		}
		headerView.addView(head);
		listView.headerView = item2;
		listView.setWidth(layoutParams.width);
	}

	/**
	 * 初始化ListView对象
	 */
	protected void initListView() {

		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<Integer, String>>();
			extendList = new ArrayList<Map<Integer, String>>();

			callback = new TradeListAdapter(app, context, requestHandler, listView, itemViews, 32);
			listView.setAdapter(callback);
			callback.showLoadingFooter(false);

		}
	}

	/**
	 * 初始化ListView的各种监听器
	 */
	protected void initListeners() {

		scrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			// Ignored during a horizontal drag. Once the list goes idle with no load running and
			// fewer rows than totalCount, it requests the page that starts at the first visible
			// row. Example: firstVisible 40 and rowOffsets[40] = 43 after three skipped rows give
			// startPos 43 and listBase 40, so the new rows overwrite slots from 40 onward.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("HK_TradeBuySell_CancelOrder","onItemClick--->Scrolling");
					return;
				}

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!loading) {
						adapterCount = callback.getCount();
						if (adapterCount < totalCount) {
							if (startPos <= firstVisible) {
								loading = true;
								callback.showLoadingFooter(true);
							}
							pageSize = 50;
							listBase = firstVisible;
							startPos = firstVisible < itemViews.size() && firstVisible < rowOffsets.size() ? rowOffsets.get(firstVisible) : firstVisible;
							requestList(0);
						}
					}
				}
			}
		};
		this.listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener() {
			// Taps made during a horizontal drag, and positions past the loaded rows such as the
			// footer, are ignored.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("HK_TradeBuySell_CancelOrder","onItemClick--->Scrolling");
					return;
				}
				if (position < itemViews.size()) {
					selectedItem = itemViews.get(position);
					selectedDetail = detailList.get(position);
					selectedExtend = extendList.get(position);
					if (selectedDetail == null || selectedExtend == null) {
						Logger.logErrorTag("HK_TradeBuySell_CancelOrder","mListDetailData==null || mListExtendData==null");
						return;
					}
					showCancelConfirm();
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 请求委托列表
	 * @param op 非0时清空已有数据并从头请求
	 */

	public void requestList(int op) {
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else {
			Logger.logDebugTag("HK_TradeBuySell_CancelOrder","SendRequest");
			if (op != 0) {
				detailList.clear();
				extendList.clear();
				itemViews.clear();
				startPos = 0;
				listBase = 0;
			}
			loading = true;
			callback.showLoadingFooter(true);
			
			// The handler is set before the query so the reply reaches requestHandler and not
			// another screen's handler.
			app.tradeSession.setHandler(requestHandler);
			app.tradeSession.queryHistoryRecord(startPos, pageSize);
		}
	}

	/**
	 * 装填交易列表数据
	 * 
	 */
	protected void loadListData() {
		totalCount = app.tradeCodeCount;
		if (totalCount == 0 && callback.isEmpty()) {
			detailList.clear();
			extendList.clear();
			itemViews.clear();
			callback.toggleNullFooter();
			callback.notifyDataSetChanged();
			return;
		}
		int codeCount = recordData.getRowCount();
		Logger.logDebugTag("HK_TradeBuySell_CancelOrder","loadListData total = " + totalCount + ", RecNum = " + recordData.getRowCount() + ", mStartPos = "
				+ startPos);
		ArrayList<StockModels.StockCode> pendingCodes = new ArrayList<StockModels.StockCode>();
		int k = 0;
		for (int n = 0; n < recordData.getRowCount(); n++, k++) {
			// Stops at the server total. For example, totalCount 120 and startPos 100 allow n from
			// 0 to 19 only.
			if (startPos + n + 1 > totalCount)
				break;
			Map<Integer, String> extendInfo = loadExtendData(n);
			if (extendInfo == null) {
				k--;
				Logger.logErrorTag("HK_TradeBuySell_CancelOrder","loadExtendInfo = null");
				continue;
			}
			Map<Integer, String> detailInfo = loadDetailData(n);
			if (detailInfo == null) {
				Logger.logErrorTag("HK_TradeBuySell_CancelOrder","loadDetailInfo = null");
				return;
			}

			// A slot that already exists is overwritten, which happens when scrolling back
			// re-requests a page. Otherwise the row is appended.
			if (listBase + k < detailList.size()) {
				detailList.set(listBase + k, detailInfo);
			} else {
				detailList.add(detailInfo);
			}

			if (listBase + k < extendList.size()) {
				extendList.set(listBase + k, extendInfo);
			} else {
				extendList.add(extendInfo);
			}

			TradeListItemView.CellTable item = buildItemView(detailInfo);
			if (listBase + k < itemViews.size())
				itemViews.set(listBase + k, item);
			else
				itemViews.add(item);
			if (listBase + k < rowOffsets.size())
				rowOffsets.set(listBase + k, startPos + n);
			else
				rowOffsets.add(startPos + n);
			// Each kept row's code (key 8) is queued under market 3 for the quote request below.
			StockModels.StockCode pendingCode = new StockModels.StockCode();
			pendingCode.market = 3;
			pendingCode.code = detailInfo.get(8);
			pendingCodes.add(pendingCode);
		}
		callback.notifyDataSetChanged();
		StockModels.StockCode[] codes = pendingCodes.toArray(new StockModels.StockCode[pendingCodes.size()]);
		if (codes != null && codes.length > 0 && codeCount > 0) {
			app.setMainHandler(refreshHandler);
			NetRequests.sendCode36(app.netClient, codes, codes.length);
		}
	}

	/**
	 * 生成每一个List Item
	 * 
	 * @param array
	 */
	protected TradeListItemView.CellTable buildItemView(Map<Integer, String> array) {
		TradeListItemView.CellTable item = new TradeListItemView.CellTable();
		String ss = array.get(20);
		try {
			buySellType = Integer.parseInt(ss);
		} catch (Exception e) {
			e.printStackTrace();
			buySellType = 0;
		}
		int color = getTypeColor(buySellType);
		for (int i = 0; i < columnConfig.displayKeys.size(); i++) {
			item.addItem(array.get(columnConfig.displayKeys.get(i)), 100, color);
		}
		return item;
	}

	/**
	 * For each quote, every row whose key 8 equals the quote's nameText is rebuilt. Key 9 is
	 * filled from codeText only when it is empty, and the view is replaced at the same index so
	 * the three lists stay aligned.
	 */
	protected void applyPendingUpdates() {
		int size = app.tradeStocks.size();
		for (int n = 0; n < size; n++) {
			Quote stockData = app.tradeStocks.get(n);
			for (int m = 0; m < detailList.size(); m++) {
				Map<Integer, String> detailInfo = detailList.get(m);
				if (detailInfo.get(8).compareTo(stockData.nameText) == 0) {
					loadDetailData(m);
					String name = detailInfo.get(9);
					if (name == null || name.length() <= 0)
						detailInfo.put(9, stockData.codeText);
					
					TradeListItemView.CellTable item = buildItemView(detailInfo);
					itemViews.set(m, item);
					
				}
			}
		}
		callback.notifyDataSetChanged();
	}

	/**
	 * 取一个股票数据记录的第row个键值对
	 * 
	 * @param row
	 */
	protected Map<Integer,String> loadDetailData(int row) {
		if (recordData == null || row < 0)
			return null;
		recordData.seekRow(row);

		Map<Integer,String> info = new HashMap<Integer,String>();
		String value;
		for (int i = 0; i < fieldNames.length; i++) {
			String name = fieldNames[i].toString();
			value = new String();
			if(fieldKeys[i] == 22 || fieldKeys[i] == 38 ){
				value = String.valueOf( recordData.getInt(fieldKeys[i]));
			}else{
				value = recordData.getString(fieldKeys[i]);
			}
			info.put(fieldKeys[i], value);
		}

		// 存储買賣類別保存
		try {
			buySellType = recordData.getInt(20);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			buySellType = 0;
		}
		return info;
	}

	/**
	 * Reads the fixed extra keys for a row. Key 7 comes first in defaultKeys, so a row whose key 7
	 * value is 32 to 35, 12, 128 or -128 is rejected before anything else is read, and
	 * loadListData then leaves it out of the list.
	 */
	protected Map<Integer,String> loadExtendData(int row) {
		if (recordData == null || row < 0)
			return null;
		recordData.seekRow(row);
		Map<Integer,String> info = new HashMap<Integer,String>();
		String value;
		int state = 0;
		for (int i = 0; i < defaultTitles.length; i++) {
			String name = defaultTitles[i].toString();
			value = new String();
			
			if(defaultKeys[i] == 7){
				state = recordData.getInt(defaultKeys[i]);
                if(state == 32 ||state== 33 ||state== 34 || state == 35 || state == 12 || Math.abs(state) == 128)
                	return null;
			}
			// Keys 20, 60 and 49 are read as integers and stored as text; the others are stored as
			// strings.
			if(defaultKeys[i] == 20 || defaultKeys[i] == 60  
					|| 	defaultKeys[i] == 49  ){
				value = String.valueOf( recordData.getInt(defaultKeys[i]));
			}else{
				value = recordData.getString(defaultKeys[i]);
			}
			info.put(defaultKeys[i], value);
		}
		return info;
	}

    /**
     * Builds the confirmation text from detail keys 10, 41, 8, 9, 39 and 38 and from extend key
     * 20. A value of 1 labels the price and quantity lines as buy, 2 as sell, and any other value
     * keeps the default label.
     */
    protected void showCancelConfirm(){
    	String tip;
    	dismissDialog(firstDialog);
    	 tip = new String();
    	String zjzh = "资金账号：  ", 
    		   wtbh = "委托编号：  ", 
    		   wtzt = "委托状态：  ",
    		   zqdm = "证券代码：  ", 
    		   zqmc = "证券名称：  ",
    		   jgdw = "委托",         //交易的类型 如买入 卖出
    		   wtjg = "价格：  ", 
    		   wtsl = "数量：  ";
    	tip = zjzh + app.tradeAccountBase.accountId + "\n" + wtbh + this.selectedDetail.get(10).toString() + "\n"
    			+ wtzt + this.selectedDetail.get(41).toString() + "\n" + zqdm + this.selectedDetail.get(8).toString() + "\n"
    			+ zqmc + this.selectedDetail.get(9).toString() + "\n";
    	int num = Integer.valueOf(selectedExtend.get(20).toString());
    	if(num == 1){
    		jgdw = "买入";
    	}else if(num == 2){
    		jgdw = "卖出";
    	}
    	tip += jgdw + wtjg + this.selectedDetail.get(39).toString() + "\n";
    	tip += jgdw + wtsl + this.selectedDetail.get(38).toString() + " 股\n";
    	tip += "\n您确认要撤单吗？";
    		

		firstDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("撤单确认").setMessage(tip)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						/************检查交易密码***************/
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
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						
					}
				}).create();

		firstDialog.show();
	}

	/**
	 * 取第row行的买卖类别，1为买入，2为卖出，其余为-1
	 * @param row
	 * @return int
	 */
	protected int getBuySellType(int row) {
		if (row < 0)
			return -1;
		for (Map.Entry entry : extendList.get(row).entrySet()) {
			int key = (Integer) entry.getKey();
			String value = entry.getValue().toString();
			if (key == 20) {
				try {
					int type = Integer.valueOf(value);
					if (type == 1)
						return 1;
					if (type == 2)
						return 2;
				} catch (NumberFormatException e) {
					Logger.logErrorTag("HK_TradeBuySell_CancelOrder","mmlb is not number! value = \"" + value + "\"");
					return -1;
				}
			}
		}
		return -1;
	}

    
    /**
     * 输入交易密码对话框
     */
    @Override
	protected void showPasswordDialog() {
		dismissDialog(secondDialog);
		final View popupView = LayoutInflater.from(app.mainTabHost).inflate(R.layout.trade_confirm_dlg, null);
		String promptMsg = new String("您的 " + app.tradeAccount + " 账号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：");
		TextView tv = (TextView) popupView.findViewById(R.id.txt_prompt);
		tv.setText(promptMsg);

		secondDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("输入交易密码").setView(popupView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						passwordConfirmed = true;
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						
					}
				}).create();
		secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (passwordConfirmed) {
					passwordConfirmed = false;
					if (!checkPassword(popupView)) {
						((Dialog) dialog).show();
					} else {
						Logger.logDebugTag("HK_TradeBuySell_CancelOrder","showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.tradeReady = false;
					}
				}
			}
		});
		secondDialog.show();
	}

    
	@Override
	protected boolean checkPassword(View v) {
		// 保存输入的交易密码并发送撤单请求
		EditText edit = (EditText) v.findViewById(R.id.edit_password);
		app.tradePassword = edit.getText().toString();
		app.tradeAccountBase.password = edit.getText().toString();
		sendCancelRequest();
		return true;
	}    
    
    
	/**
	 * Gathers the order fields from the selected row. If parsing fails, amount and trput stay 0
	 * and are still sent. The progress indicator shown here is hidden when the arg1 28 reply
	 * arrives. The sub-account name is looked up with 9.
	 */
	protected void sendCancelRequest() {
		Logger.logDebugTag("HK_TradeBuySell_CancelOrder","sendCancelRequest");

		String stockCode = this.selectedDetail.get(8).toString();
		String orderNum = this.selectedDetail.get(10).toString() ;
		int buyOrSell = Integer.valueOf(selectedExtend.get(20).toString());
		String price = this.selectedDetail.get(39).toString();
		String cellCode ="";
        int transferType = Integer.valueOf(selectedExtend.get(7).toString());
		int amount =0;
		int trput = 0;
		
		try {
			amount = Integer.parseInt(this.selectedDetail.get(38).toString());
			trput = Integer.parseInt(selectedExtend.get(60).toString());
		
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.logErrorTag("HK_TradeBuySell_CancelOrder","Line 311");
		}
		
		showProgress();
		String zh = app.tradeAccountBase.findSubAccountName(9);
		app.tradeSession.setHandler(requestHandler);
		Logger.logDebugTag("HK_TradeBuySell_CancelOrder","Cancel---- ZJZH = " + 	app.tradeAccountBase.accountId);
		app.tradeSession.queryCancelable(zh, orderNum, cellCode, stockCode, transferType, buyOrSell, amount, price, trput);

	}
    
    
	/**
	 * 消息的处理与回调
	 * @param msg
	 */
	protected void handleUpdate(Message msg) {
		if (msg.arg1 == 7) {
			if (loading) {
				loading = false;
				callback.showLoadingFooter(false);
			}
			if(pendingRemove){
				pendingRemove = false;
				// Removal is by element equality, so the first equal entry in each list goes, not
				// necessarily the one at the selected index.
				detailList.remove(selectedDetail);
				extendList.remove(selectedExtend);
				itemViews.remove(selectedItem);
			}
			
			recordData = (RecordTable) msg.obj;
			loadListData();
			callback.notifyDataSetChanged();
		}else if(msg.arg1 == 28){
			Logger.logDebugTag("HK_TradeBuySell_CancelOrder","proc_MSG_UPDATE_DATA  Func_DisEntrust");
            hideProgress();  
			// Confirming the notice marks the selection for removal, clears tradeBusy so
			// requestList is not swallowed, and reloads from the first record.
			thirdDialog = new AlertDialog.Builder(app.mainTabHost).setMessage("撤单请求已发送！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					//委托撤单成功就刷新列表
					pendingRemove = true;
 					app.tradeBusy = false;
                	requestList(1);
				}
			}).create();

			thirdDialog.show();
		}
	}
	
	
	
	@Override
	protected void onErrorMessage(Message msg) {
		boolean listQueryFailed = loading;
		super.onErrorMessage(msg);
		detailList.clear();
		extendList.clear();
		itemViews.clear();
		callback.toggleNullFooter();
		callback.notifyDataSetChanged();
		if (listQueryFailed) {
			loading = false;
			callback.showLoadingFooter(false);
			return;
		}
		pendingRemove = true;
		app.tradeBusy = false;
    	requestList(1);
	}
	

	/**
	 * 外部调用，清空数据
	 */
	public void clearData() {
		startPos = 0;
		listBase = 0;
		if (itemViews != null && itemViews.size() > 0)
			itemViews.clear();
		if (detailList != null && detailList.size() > 0)
			detailList.clear();
		if (extendList != null && extendList.size() > 0)
			extendList.clear();
		callback.notifyDataSetChanged();
	}


	/**
	 * 外部调用，设置宿主Activity
	 * @param caller
	 */
	public void setHostActivity(TradeTabHost_Base caller) {
		hostActivity = caller;
		
	}
	/**
	 * 根据买卖类型获取对应颜色
	 * @param type
	 * @return int
	 */
	public int getTypeColor(int type) {
		int color = Color.BLACK;
		if (type == 1
				|| type == 5 || type == 48
				|| type == 50)
			color = TradeColors.colorRed;
		else if (type == 2
				|| type == 6
				|| type == 49
				|| type == 51)
			color = TradeColors.colorGreen;
		return color; 
	}
	

}
