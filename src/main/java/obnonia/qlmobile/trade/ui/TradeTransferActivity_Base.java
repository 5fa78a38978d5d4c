/*
 * An Android screen that runs one of several bank and broker fund-transfer functions, chosen by
 * the integer "function_id" extra: transfers in and out, a bank balance query, transfers between
 * sfcg accounts with a collect action, and two paged record lists, or, for 601 and 602, a
 * buy-order board. onCreate loads the function's column configuration, picks a layout and
 * transferType, creates listeners, finds the views, builds the list header and spinners, then
 * sends a first request. Each request goes through app.tradeSession after its handler is set to
 * messageHandler. Replies come back as messages that clear the loading state and then either show
 * a result dialog or fill the list through loadListData, buildRowMap and createListItem. rowData
 * and itemViews are parallel lists indexed by list position, and startPos marks where the next
 * reply is written.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeData.BankCardInfo;
import obnonia.qlmobile.trade.request.TradeData.MultiBankInfo;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.trade.ui.sh.SH_TradeStockList_base;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * Listeners, messageHandler and the request methods all read and write the fields below, so a
 * value such as transferType or selectedTransferInfo set in one place steers what later calls
 * send.
 */
public class TradeTransferActivity_Base extends Activity
{
	/**
	 * Set in onCreate from getApplication(); it holds the trade session, the account's bank data,
	 * the busy and waiting flags, and fields this screen publishes for other screens.
	 */
	protected QLMobile app =null;
	protected Context context = null;
	
	/**
	 * Read from the launching intent; it picks the layout, the configuration loaded by
	 * loadTransferConfig and the branch each send method takes.
	 */
	protected int functionId = 0;
	protected int subFunctionId;
	/**
	 * Null until loadTransferConfig runs, so that call must come before anything that reads the
	 * title, headers or display keys.
	 */
	ColumnConfig transferConfig;
	/**
	 * onCreate maps functionId 300, 301, 302, 303, 304 and 305 to 2, 3, 4, 5, 6 and 7; for 601 and
	 * 602 it keeps the initial 5. The value drives the labels in initViews, the tab switch, the
	 * password rows, validation, and whether paging sends a list query (5 or 7) or a fund query.
	 */
	public int transferType = 5;
	
	protected int visibleCount = 0; /* 列表显示区中一屏条目的个数 */
	protected int firstVisibleItem = 0; /* 列表显示区中第一个可见条目 */
	protected int totalItemCount = 0; /* 当前列表中的条目个数 */
	protected int requestSize = 50; /* 请求条目个数 */
	/**
	 * Absolute list index where the first row of the next reply is stored; a fresh query (action
	 * not 0) resets it to 0, and an idle scroll sets it to the first visible item.
	 */
	protected int startPos = 0; /*开始位置*/
	/**
	 * Replaced by the RecordTable carried in each data message; buildRowMap seeks rows in it by
	 * index.
	 */
	protected RecordTable queryResult = new RecordTable();
	/**
	 * Filled with the keys of bankCardsByName in the map's iteration order, so a bankSpinner
	 * position is an index into this list.
	 */
	public ArrayList<String> bankNames = new ArrayList<String>();
	/**
	 * bankSelectedListener reassigns this to a clone of the chosen bank's list, so it must build a
	 * new adapter each time to show the new list.
	 */
	public ArrayList<String> moneyNames = new ArrayList<String>();
	/**
	 * Entries look like "出:" + bankCode + "(" + bankName + ")", with "*" after the colon for the
	 * account's own bankCode; extractAccountFromSpinner recovers the code.
	 */
	public ArrayList<String> sfcgOutNames = new ArrayList<String>();
	/**
	 * Same form as the out list but with the "入:" prefix, and it holds every entry except the one
	 * chosen as the out account.
	 */
	public ArrayList<String> sfcgInNames = new ArrayList<String>();
	/**
	 * Holds the branch value of the entry whose bankCode matches the chosen out account.
	 */
	public ArrayList<String> sfcgMoneyNames = new ArrayList<String>();
	LinearLayout contentLayout;
	
	protected TextView titleView = null;
	protected Button backButton = null;
	protected View.OnClickListener backListener = null;
	protected Button queryButton = null;
	protected View.OnClickListener queryListener = null;
	protected HVListView listView = null;
	/**
	 * Kept parallel to rowData: index i in both lists is list position i, and loadListData writes
	 * both at startPos + i.
	 */
	protected ArrayList<TradeListItemView.CellTable> itemViews = null;
	protected ArrayList<Map<Integer, String>> rowData = null;
	protected TradeListAdapter listAdapter = null;
	protected AdapterView.OnItemClickListener itemClickListener = null;
	protected AbsListView.OnScrollListener scrollListener = null;
	/**
	 * Set when a list or fund query starts; only setLoadingState(false) clears it.
	 */
	protected boolean isLoading = false;
	protected Dialog progressDialog = null;
	/**
	 * Copied from app.tradeCodeCount in loadListData; an idle scroll asks for more rows only while
	 * the adapter holds fewer than this.
	 */
	protected int totalNum = 0; /* 列表总条数 */
	/* 转帐窗口对象定义 */
	public Button commitButton = null;
	public View.OnClickListener commitListener = null;
	public Button resetButton = null;
	public View.OnClickListener resetListener = null;
	public Button trackButton = null;
	public View.OnClickListener trackListener = null;
	public Spinner bankSpinner = null;
	public AdapterView.OnItemSelectedListener bankSelectedListener = null;
	public ArrayAdapter<String> bankAdapter = null;
	public Spinner moneySpinner = null;
	public AdapterView.OnItemSelectedListener moneySelectedListener = null;
	public ArrayAdapter<String> moneyAdapter = null;
	public EditText moneyEdit = null;
	public EditText bankPasswordEdit = null;
	public EditText moneyPasswordEdit = null;
	/**
	 * Current bankSpinner position, matching an index in bankNames.
	 */
	public int bankIndex = 0;
	/**
	 * Current position in the currency spinner, used to index moneyNames in
	 * findMatchingTransferInfo.
	 */
	public int moneyIndex = 0;
	/**
	 * Passed to tradeSession.setHandler before every request and to the list adapter. what 200
	 * carries data, 201 an error text, 202, 203 and 204 show blocking dialogs, 210 opens the
	 * detail row at arg1, and 213 resets the trade tab and closes the screen.
	 */
	protected Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 200:
				handleUpdateData(msg);
				break;
			case 201:
				handleErrorMessage(msg);
				break;
			case 202:
				handleLock(msg);
				break;
			case 203:
				handleTimeout(msg);
				break;
			case 204:
				handleDisconnect(msg);
				break;
			case 210:
				openTransferDetail(msg);
				break;
			case 213:
				// The OK buttons of the timeout, lock and disconnect dialogs post 213, so each of
				// them ends with this activity finishing.
				app.mainTabHost.resetTrade();
				finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Set only by findMatchingTransferInfo when a card matches the chosen bank and currency. It
	 * keeps its previous value when nothing matches, and the 300, 301 and 302 requests read its
	 * fields directly.
	 */
	public BankCardInfo selectedTransferInfo = null;
	
	/* 四方存管对象定义 */
	public Spinner sfcgOutSpinner = null;
	public Spinner sfcgInSpinner = null;
	public AdapterView.OnItemSelectedListener sfcgOutListener = null;
	public AdapterView.OnItemSelectedListener sfcgInListener = null;
	public ArrayAdapter<String> sfcgOutAdapter = null;
	public ArrayAdapter<String> sfcgInAdapter = null;
	public Spinner sfcgMoneySpinner = null;
	public AdapterView.OnItemSelectedListener sfcgMoneyListener = null;
	public ArrayAdapter<String> sfcgMoneyAdapter = null;
	public EditText sfcgMoneyEdit = null;
	public EditText sfcgPasswordEdit = null;
	/**
	 * Spinner positions indexing sfcgOutNames, sfcgInNames and sfcgMoneyNames; sendTransferRequest
	 * reads the first two to get the account codes.
	 */
	public int sfcgOutIndex = 0;
	public int sfcgInIndex = 0;
	public int sfcgMoneyIndex = 0;
	
	/**
	 * loadTransferConfig refreshes this and the next two arrays from transferConfig; buildRowMap
	 * walks columnNames by index and reads columnIds at the same index, so columnIds needs at
	 * least as many entries.
	 */
	public CharSequence[] headers;/* 列表显示界面的抬头标题 */
	public CharSequence[] columnNames;/* 详细界面显示的名称 */
	public int[] columnIds;/* 列表中的代码 */
	
	/**
	 * Sets up the header for the 601 and 602 layout: the back button, and a title taken from the
	 * config.
	 */
	private void initPoiLayout() {
			
			contentLayout = (LinearLayout)findViewById(R.id.view_content);
			if(backButton == null)
			{
				backButton = (Button)findViewById(R.id.btn_back);
				backButton.setOnClickListener(backListener);
				// This replaces the listener set on the line above, so the back button here simply
				// calls finish().
				backButton.setOnClickListener(new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			
			TextView titleText = (TextView)findViewById(R.id.title);
			
			// An empty configured title is filled with a fixed text for 601 or 602 and written
			// back into the shared config object, so later reads see it as well.
			if(TextUtils.isEmpty(transferConfig.header.title)){
				if(functionId == 601){
					transferConfig.header.title = "新股申购";
				}else if(functionId == 602){
					transferConfig.header.title="新股放弃";
				}
			}
			titleText.setText(transferConfig.header.title);
	}


	/**
	 * Both branches are identical: they inflate the buy-order layout, link the stock board, the
	 * order panel and the root stock-list view to each other, and then swap the result into
	 * view_content.
	 */
	private void initBuyOrderView() {
		if(functionId == 601){
			View view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard Stock_Board = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			SH_TradeBuySell_BuyOrder Buy_Order = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			// Only 601 or 602 reach this point, so the comparison with 2012 is false and the type
			// set is 1.
			Buy_Order.setTradeBSType((2012 == functionId ? 186 : 1));
			Buy_Order.setTradeType(1);
			Buy_Order.setStockBoard(Stock_Board);
			Buy_Order.setIniViewID(functionId);
			Stock_Board.setBackgroundColor(TradeColors.colorPink);
			Stock_Board.setBuySellView(Buy_Order);
			
			((SH_TradeStockList_base)view).setmStockInfo_base(Buy_Order);
			((SH_TradeStockList_base)view).reloadByConfig(functionId);
			Buy_Order.setStockList((SH_TradeStockList_base)view);
			
			// Clears anything already in the container so exactly one order view is shown.
			contentLayout.removeAllViews();
			contentLayout.addView(view);
			
		}
		else if(functionId == 602){
			View view = LayoutInflater.from(context).inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			SH_TradeBuySell_StockBoard Stock_Board = (SH_TradeBuySell_StockBoard) view
					.findViewById(R.id.Stock_Board);
			SH_TradeBuySell_BuyOrder Buy_Order = (SH_TradeBuySell_BuyOrder) view
					.findViewById(R.id.Buy_Order);
			Buy_Order.setTradeBSType((2012 == functionId ? 186 : 1));
			Buy_Order.setTradeType(1);
			Buy_Order.setStockBoard(Stock_Board);
			Buy_Order.setIniViewID(functionId);
			Stock_Board.setBackgroundColor(TradeColors.colorPink);
			Stock_Board.setBuySellView(Buy_Order);
			
			((SH_TradeStockList_base)view).setmStockInfo_base(Buy_Order);
			((SH_TradeStockList_base)view).reloadByConfig(functionId);
			Buy_Order.setStockList((SH_TradeStockList_base)view);
			
			contentLayout.removeAllViews();
			contentLayout.addView(view);
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.app = (QLMobile)getApplication();
		this.context = this;
		// Stores this activity on the application object under two fields.
		app.transferActivity = this;
		app.subActivity = this;
		
	  	// The intent must carry extras; getInt returns 0 when "function_id" is absent, and 0
	  	// matches no branch below.
	  	Bundle bundle = this.getIntent().getExtras();
	  	functionId = bundle.getInt("function_id");
	  	Logger.logDebugTag("TradeTransferActivity_Base", "onCreate--->function_id = " + functionId);
	  	// The configuration is loaded before the branches because the title, headers and
	  	// funcChildId used below come from it.
	  	loadTransferConfig();
	  	
	  	// Functions 300, 301, 302 and 304 share one layout and differ only by transferType; 303
	  	// and 305 use their own list layouts.
	  	if(functionId == 300)
	  	{
	  		this.transferType = 2;
	  		setContentView(R.layout.sh_trade_transfer_base);
	  	}
	  	else if(functionId == 301)
	  	{
	  		this.transferType = 3;
	  		setContentView(R.layout.sh_trade_transfer_base);
	  	}
	  	else if(functionId == 302)
	  	{
	  		this.transferType = 4;
	  		setContentView(R.layout.sh_trade_transfer_base);
	  	}
	  	else if(functionId == 304)
	  	{
	  		this.transferType = 6;
	  		setContentView(R.layout.sh_trade_transfer_base);
	  		// Only 304 switches tabs here; 300 to 302 keep the tab visibility the layout declares.
	  		this.updateTabVisibility();
	  	}
	  	else if(functionId == 303)
	  	{
	  		this.transferType = 5;
	  		setContentView(R.layout.sh_trade_transfer_querytransfer);
	  	}
	  	else if(functionId == 305){
	  		this.transferType = 7;
	  		setContentView(R.layout.sh_trade_sfcg_querydetail);
	  	}
	  	else if((functionId == 601)||(functionId == 602))
		  {
		  	setContentView(R.layout.sh_trade_poi_base);
		  }
	 	// Copied from the configuration's child id; sendQueryFundRequest reads the same value from
	 	// transferConfig instead.
	 	subFunctionId = transferConfig.header.funcChildId;
	 	if((functionId == 601)||(functionId == 602)){
	 		this.initPoiLayout();
	  		this.initBuyOrderView();
	 	}
	 	else{
		  	// The order matters. initListeners must run before initViews, because initViews
		  	// attaches those listener objects, and null ones would leave buttons dead. initViews
		  	// must run before initListHeader, which sets listView.headerView.
		  	TextView titleText = (TextView)findViewById(R.id.title);
			String titleName = transferConfig.header.title;
			titleText.setText(titleName);
			this.initListeners();
		  	this.initViews();
		  	this.initListHeader();
		  	// The first request uses action 1, so paging state is reset: a fund query for 300,
		  	// 301, 302 and 304, and a list query for 303 and 305.
		  	if(functionId == 300)
		  	{
		  		this.sendQueryFundRequest(1);
		  	}
		  	else if(functionId == 301)
		  	{
		  		this.sendQueryFundRequest(1);
		  	}
		  	else if(functionId == 302)
		  	{
		  		this.sendQueryFundRequest(1);
		  	}
		  	else if(functionId == 304)
		  	{
		  		this.sendQueryFundRequest(1);
		  	}
		  	else if(functionId == 303)
		  	{
		  		this.sendTransferRequest(1);
		  	}
		  	else if(functionId == 305){
		  		this.sendTransferRequest(1);
		  	}
		  	// Spinner listeners are created before initSpinners attaches them; selecting position
		  	// 0 there fills the currency spinner through bankSelectedListener.
		  	this.initSpinnerListeners();
		  	this.initSpinners();
		  	
	 	}
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}
	
	/**
	 * Builds the list header from headers: the first title goes in the fixed item1 column and the
	 * others go in the head group, each title 100 px wide. headers is read for its length before
	 * the null check below, so it must be non-null.
	 */
	protected void initListHeader()
	{
		LinearLayout lay = (LinearLayout)this.findViewById(R.id.listHeader);
		lay.removeAllViews();
		LinearLayout childLay = (LinearLayout)LayoutInflater.from(context).inflate(
				R.layout.tradehv_list_item, null);
		LinearLayout item = (LinearLayout)childLay.findViewById(R.id.item1);
		LinearLayout head = (LinearLayout)childLay.findViewById(R.id.head);
		
		childLay.setVerticalGravity(Gravity.CENTER);
		item.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		
		// The first column is fixed at 100 px with no padding, and only the single header text is
		// kept in it.
		ViewGroup.LayoutParams params = item.getLayoutParams();
		
		params.width=100;
		item.removeAllViews();
		item.setLayoutParams(params);
		item.setPadding(0, 0, 0, 0);
		
		ViewGroup.LayoutParams params2 = head.getLayoutParams();
		// The scrolling part is 100 px per remaining title; with 5 headers that is 100 * 4 = 400
		// px.
		params2.width=100*(headers.length-1);
		head.setLayoutParams(params2);
		
		// Each header TextView gets the same 100 px width and weight, so the widths line up with
		// the cells createListItem makes at 100 each.
		if(headers!=null)
		{
			TextView headertv=new TextView(context);
			int width=100;
			LinearLayout.LayoutParams headerParams =new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT,17.0f);
			headertv.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the smaller font so they fit in 100 px.
			if(headers[0].length()>=8)
			{
				headertv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_small));
			}else
			{
				headertv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_xmid));
			}
			
			headertv.setText(headers[0]);
			item.addView(headertv, headerParams);
			for(int i=1;i<headers.length;i++)
			{
				TextView headtv=new TextView(context);
				int width2=100;
				LinearLayout.LayoutParams headParams=new LinearLayout.LayoutParams(width2,LinearLayout.LayoutParams.WRAP_CONTENT,17.0f);
				headtv.setGravity(Gravity.CENTER);
				if(headers[i].length()>=8)
				{
					headtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_small));
				}else
				{
					headtv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_xmid));
				}
				
				headtv.setText(headers[i]);	
				head.addView(headtv, headParams);
			}
		}else
		{
			Logger.logErrorTag("TradeTransferActivity_Base", "heads==null!");
		}
		
		// The list gets the head group and the same total width, so the header and the row cells
		// scroll over the same width.
		lay.addView(childLay);
		
		listView.headerView = head;
		listView.setWidth(params2.width);
		
	}
	
	
	/**
	 * Every lookup is guarded by a null check, so a repeated call does not rebind views. Views
	 * that a layout lacks come back null from findViewById; the commit, reset and track buttons
	 * are null-checked for that reason.
	 */
	protected void initViews()
	{
		if(titleView == null)
		{
			titleView = (TextView)findViewById(R.id.title);
		}
		
		if(backButton == null)
		{
			backButton = (Button)findViewById(R.id.btn_back);
			backButton.setOnClickListener(backListener);
		}
		
		if(queryButton == null)
		{
			queryButton = (Button)findViewById(R.id.btn_query);
			queryButton.setOnClickListener(queryListener);
		}
		
		// The three edit fields are looked up together, and only if all three are still null.
		if((moneyEdit == null) && (bankPasswordEdit == null) && (moneyPasswordEdit == null))
		{
			moneyEdit = (EditText)findViewById(R.id.edit_money);
			bankPasswordEdit = (EditText)findViewById(R.id.edit_bank_password);
			moneyPasswordEdit = (EditText)findViewById(R.id.edit_money_password);
		}
		
		// The button colour and the label of txt_3 depend on transferType: 2 shows red confirm
		// with "转入金额", 3 green confirm with "转出金额", 4 a query button, and 6 red confirm with
		// "转出金额".
		if((commitButton == null) && (resetButton == null))
		{
			commitButton = (Button)findViewById(R.id.button_commit);
			if(commitButton != null)
			{
				commitButton.setOnClickListener(commitListener);
				TextView moneyText = (TextView)findViewById(R.id.txt_3);
				if(this.transferType == 2)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("确  定");
					moneyText.setText("转入金额");
				}
				else if(this.transferType == 3)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
					commitButton.setText("确  定");
					moneyText.setText("转出金额");
				}
				else if(this.transferType == 4)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("查  询");
					moneyText.setText("资金余额");
					// For the balance query the amount field is read-only and its row is hidden;
					// handleUpdateData later writes the returned balance into it.
					moneyEdit.setEnabled(false);
					moneyEdit.setFocusable(false);
					moneyEdit.setFocusableInTouchMode(false);
					View row = findViewById(R.id.table_row_money);
					row.setVisibility(View.GONE);
				}
				else if(this.transferType == 6)
				{
					commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
					commitButton.setText("确  定");
					moneyText.setText("转出金额");
				}
			}
			// The reset and track buttons are optional in the layout and get their listeners only
			// when present.
			resetButton = (Button)findViewById(R.id.button_reset);
			if(resetButton != null)
				resetButton.setOnClickListener(resetListener);
			
			trackButton = (Button)findViewById(R.id.button_guiji);
			if(trackButton != null)
				trackButton.setOnClickListener(trackListener);
		}
		
		// The adapter draws rows from itemViews and reports through messageHandler; the loading
		// footer shows at once because the first query is sent right after setup.
		if(listView == null)
		{
			listView = (HVListView)findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			rowData = new ArrayList<Map<Integer, String>>();
			listAdapter = new TradeListAdapter(app, context, messageHandler,
					listView, itemViews, 32);
			listView.setAdapter(listAdapter);
			listAdapter.showLoadingFooter(true);
			listView.setOnScrollListener(scrollListener);
		}
		
		/* 四方存管 */
		if((sfcgMoneyEdit == null) && (sfcgPasswordEdit == null))
		{
			// The sfcg amount and password fields; validateInput, sendTransferRequest and
			// sendCollectRequest read them.
			sfcgMoneyEdit = (EditText)findViewById(R.id.edit_sfcg_money);
			sfcgPasswordEdit = (EditText)findViewById(R.id.edit_sfcg_money_password);
		}
	}
	
	/* 更新tab页显隐 */
	protected void updateTabVisibility()
	{
		// transferType 2, 3 or 4 shows only the yzzz tab; 6 shows the sfcg tab and the guiji row;
		// any other value leaves the views unchanged.
		View yzzzView = findViewById(R.id.layout_tab_yzzz);
		View sfcgView = findViewById(R.id.layout_tab_sfcg);
		View guijiView = findViewById(R.id.layout_guiji);
		
		if((this.transferType == 2) || 
			(this.transferType == 3) ||
			(this.transferType == 4))
		{
			yzzzView.setVisibility(View.VISIBLE);
			sfcgView.setVisibility(View.GONE);
			guijiView.setVisibility(View.GONE);
		}
		else if(this.transferType == 6)
		{
			yzzzView.setVisibility(View.GONE);
			sfcgView.setVisibility(View.VISIBLE);
			guijiView.setVisibility(View.VISIBLE);
		}
	}
	
	/* 初始化各个窗口控件的响应 */
	protected void initListeners()
	{
		backListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TradeTransferActivity_Base.this.finish();
			}
		};
		
		queryListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The configuration is reloaded before each manual query, then a fresh (action 1)
				// list query runs for types 5 and 7 and a fund query for the others.
				loadTransferConfig();
				if((transferType == 5) || (transferType == 7))
					sendTransferRequest(1);
				else
					sendQueryFundRequest(1);
			}
		};
		
		// Pages the list. onScroll records the visible window. When scrolling stops and the
		// adapter holds fewer than totalNum rows, it requests more rows with action 0, so existing
		// rows are kept and the reply is written from startPos.
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				/* 记录一屏显示的条目个数 */
				visibleCount = visibleItemCount;
				/* 记录当前显示列表的第一个条目 */
				TradeTransferActivity_Base.this.firstVisibleItem = firstVisibleItem;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
				// Example: 20 rows loaded, totalNum 120, and the list stops with first visible
				// item 15 and 10 rows visible. Then requestSize becomes 20, startPos becomes 15,
				// and loadListData overwrites rows 15 to 19 and appends past 20.
				case SCROLL_STATE_IDLE:
					totalItemCount = listAdapter.getCount();
					if (totalItemCount < totalNum)
					{
						// The footer and the loading flag are set only when the list has not moved
						// back above the last startPos.
						if (startPos <= firstVisibleItem)
						{
							isLoading = true;
							listAdapter.showLoadingFooter(true);
						}
						/* 请求的条目个数为一屏条目个数的两倍 */
						requestSize = visibleCount * 2;
						// A later reply is written from this position, so rows already loaded
						// after it are overwritten.
						startPos = firstVisibleItem;
						// The same type split as in queryListener picks the list query or the fund
						// query.
						if((transferType == 5) || (transferType == 7))
							sendTransferRequest(0);
						else
							sendQueryFundRequest(0);
					}
					break;
				}
			}
		};
		
		// Only logs when the list's touch state is horizontal scrolling, and otherwise does
		// nothing.
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// HVListView.TOUCH_STATE_SCROLLING distinguishes a sideways drag from a tap.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING)
				{
					Logger.logInfoTag("TradeTransferActivity_Base",
							"onItemClick--->Scrolling");
				}
			}
		};
		
		commitListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is sent unless validateInput passes.
				if(validateInput())
				{
					/* 确认转账 */
					if((transferType != 4) &&
							(transferType != 6) )
					{
						// Types other than 4 and 6 must confirm first; the dialog lists the bank,
						// currency and amount, plus the direction for 2 and 3. The balance query
						// and the sfcg transfer are sent at once.
						String str = new String();
						str = "银行：" + bankSpinner.getSelectedItem().toString() + "\n";
						str += "币种：" + moneySpinner.getSelectedItem().toString() + "\n";
						str += "金额：" + moneyEdit.getText().toString() + "\n";
						if(transferType == 2)
							str += "交易类别：转入\n";
						else if(transferType == 3)
							str += "交易类别：转出\n";
						str += "\n您确认要转账吗？";
						
						// Only the positive button sends the request; cancel just closes the
						// dialog.
						new AlertDialog.Builder(context).setTitle("转账确认")
								.setMessage(str)
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										sendTransferRequest(1);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
									}
								}).create().show();
					}
					else
						sendTransferRequest(1);
				}
			}
		};
		
		resetListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				resetInputs();
			}
		};
		
		// The collect action needs canCollectFunds to pass and a confirmation; only then does
		// sendCollectRequest run.
		trackListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// canCollectFunds shows its own dialog when it fails, so no message is needed
				// here.
				if(canCollectFunds())
				{
					new AlertDialog.Builder(context).setTitle("资金归集")
							.setMessage("您确定要把转账台账中的资金全部转到交易台账中去吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									sendCollectRequest(1);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create().show();
				}
			}
		};
	}
	
	/* 初始化银行下拉菜单 */
	public void initSpinners()
	{
		// Lookups that may return null are checked, so a layout without the bank spinner or
		// without the sfcg spinners skips that block.
		bankSpinner = (Spinner)findViewById(R.id.spinner_bank);
		if(bankSpinner != null)
		{
			bankNames.clear();
			/* 初始化银行菜单 */
			Iterator<Map.Entry<String, ArrayList<String>>> iter = app.tradeAccountBase.bankCardsByName
					.entrySet().iterator();
			String bankName = null;
			while(iter.hasNext())
			{
				Map.Entry<String, ArrayList<String>> entry = iter.next();
				bankName = (String)entry.getKey();
				bankNames.add(bankName);
			}
			// 第一步：将可选内容与ArrayAdapter连接起来
			bankAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, bankNames);
			// 第二步：为适配器设置下拉列表下拉时的菜单样式
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 第三步：将适配器添加到下拉列表上
			bankSpinner.setAdapter(bankAdapter);
			// 第四步：添加监听器，为下拉列表设置事件的响应
			bankSpinner.setOnItemSelectedListener(bankSelectedListener);
			// Selecting position 0 lets bankSelectedListener fill the currency spinner for the
			// first bank.
			bankSpinner.setSelection(0);
		}
		
		// Only looked up here; bankSelectedListener gives it an adapter each time a bank is
		// chosen.
		moneySpinner = (Spinner)findViewById(R.id.spinner_money);
		if(moneySpinner != null)
		{
		}
		
		// Each multiBankList entry becomes one out option. For example, an entry whose bankCode
		// equals the account's bankCode gives "出:*" + code + "(" + name + ")".
		sfcgOutSpinner = (Spinner)findViewById(R.id.spinner_sfcg_out);
		if(sfcgOutSpinner != null)
		{
			sfcgOutNames.clear();
			String accountStr = new String();
			for (MultiBankInfo bi : app.tradeAccountBase.multiBankList)
			{
				// equals here is case-sensitive, while the matching in sfcgOutListener and
				// sendTransferRequest ignores case.
				if(bi.bankCode.equals(app.tradeAccountBase.bankCode))
					accountStr = "出:*" + bi.bankCode + "(" + bi.bankName + ")";
				else
					accountStr = "出:" + bi.bankCode + "(" + bi.bankName + ")";
				sfcgOutNames.add(accountStr);
			}
			
			sfcgOutAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, sfcgOutNames);
			sfcgOutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sfcgOutSpinner.setAdapter(sfcgOutAdapter);
			sfcgOutSpinner.setOnItemSelectedListener(sfcgOutListener);
			// Selection is set only when there is at least one option, since an empty list has no
			// position 0.
			if(sfcgOutSpinner.getCount() > 0)
				sfcgOutSpinner.setSelection(0);
		}
		
		// The in and currency spinners get their adapters from sfcgOutListener, because their
		// contents depend on the chosen out account.
		sfcgInSpinner = (Spinner)findViewById(R.id.spinner_sfcg_in);
		if(sfcgInSpinner != null)
		{
		}
		
		sfcgMoneySpinner = (Spinner)findViewById(R.id.spinner_sfcg_money);
		if(sfcgMoneySpinner != null)
		{
		}
	}
	
	/**
	 * Creates the selection listeners that keep the dependent spinners and selectedTransferInfo in
	 * step with the user's choices.
	 */
	public void initSpinnerListeners()
	{
		moneySelectedListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View view, int index,
					long arg3)
			{
				// Each currency choice looks up the matching card again, which also resets the
				// password rows.
				moneyIndex = index;
				findMatchingTransferInfo();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag("TradeTransferActivity_Base", "money->onNothingSelected");
			}
		};
		
		bankSelectedListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// curName comes from bankNames, which was built from the same map's keys, so the
				// get below finds an entry.
				bankIndex = position;
				String curName = bankNames.get(bankIndex);
				Logger.logDebugTag("TradeTransferActivity_Base", "bank select = " + position + ", name = " + curName);
				
				moneyNames.clear();
				// Cloning gives the adapter its own list, separate from the list stored in
				// bankCardsByName.
				moneyNames = (ArrayList<String>)app.tradeAccountBase.bankCardsByName.get(curName).clone();
				moneyAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, moneyNames);
				moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				moneySpinner.setAdapter(moneyAdapter);
				moneySpinner.setOnItemSelectedListener(moneySelectedListener);
				// Selecting 0 triggers moneySelectedListener once the adapter is set, which runs
				// findMatchingTransferInfo for the new bank.
				moneySpinner.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag("TradeTransferActivity_Base", "bank->onNothingSelected");
			}
		};
		
		sfcgMoneyListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				sfcgMoneyIndex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag("TradeTransferActivity_Base", "money->onNothingSelected");
			}
		};
		
		sfcgInListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Only records the position; the account code is extracted from the text when the
				// request is sent.
				sfcgInIndex = position;
				
				Logger.logDebugTag("TradeTransferActivity_Base", "in select = " + position + ", name = " + extractAccountFromSpinner(sfcgInNames.get(sfcgInIndex)));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag("TradeTransferActivity_Base", "in->onNothingSelected");
			}
		};
		
		sfcgOutListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int index, long id)
			{
				// Rebuilds the in and currency lists for the chosen out account.
				sfcgOutIndex = index;
				
				String accountStr = extractAccountFromSpinner(sfcgOutNames.get(sfcgOutIndex));
				Logger.logDebugTag("TradeTransferActivity_Base", "out select = " + index + ", name = " + accountStr);
				sfcgInNames.clear();
				sfcgMoneyNames.clear();
				String inStr = new String();
				// For entries A, B and C with B chosen as out: B's branch goes into the currency
				// list, and A and C become "入:" options, each starred when its code equals the
				// account's own bankCode.
				for (final MultiBankInfo bi : app.tradeAccountBase.multiBankList)
				{
					/* 选中的转出账户，按该账户确定可转出的币种 */
					if(accountStr.compareToIgnoreCase(bi.bankCode) == 0)
						sfcgMoneyNames.add(bi.branch);
					else
					{
						/* 其它账户当成入金方向添加进去 */
						if(bi.bankCode.equals(app.tradeAccountBase.bankCode))
							inStr = "入:*" + bi.bankCode + "(" + bi.bankName + ")";
						else
							inStr = "入:" + bi.bankCode + "(" + bi.bankName + ")";
						sfcgInNames.add(inStr);
					}
				}
	
				// A new adapter is built on each change, and both spinners are set to their first
				// option when it exists.
				sfcgInAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, sfcgInNames);
				sfcgInAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sfcgInSpinner.setAdapter(sfcgInAdapter);
				sfcgInSpinner.setOnItemSelectedListener(sfcgInListener);
				if(sfcgInSpinner.getCount() > 0)
					sfcgInSpinner.setSelection(0);
				
				sfcgMoneyAdapter = new ArrayAdapter<String>(context,
						android.R.layout.simple_spinner_item, sfcgMoneyNames);
				sfcgMoneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sfcgMoneySpinner.setAdapter(sfcgMoneyAdapter);
				sfcgMoneySpinner.setOnItemSelectedListener(sfcgMoneyListener);
				if(sfcgMoneySpinner.getCount() > 0)
					sfcgMoneySpinner.setSelection(0);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag("TradeTransferActivity_Base", "out->onNothingSelected");
			}
		};
	}
	
	/**
	 * Returns the text between the first ':' (skipping a '*' right after it) and the first '('.
	 * For example, "出:*X1(n)" gives "X1" and "入:Y2(n)" gives "Y2". The input needs a character
	 * after the colon and a '(' after the code, or charAt or substring throws.
	 */
	protected String extractAccountFromSpinner(String str)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->str = " + str);
		String ret = new String();
		int start = (str.indexOf(":")) + 1;
		if(str.charAt(start) == '*')
			start += 1;
		ret = str.substring(start, str.indexOf("("));
		Logger.logDebugTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->ret = " + ret);
		return ret;
	}
	
	/**
	 * Clears the entered amounts and passwords and selects the first option in every spinner. It
	 * uses the bank fields and the sfcg fields without null checks, so both sets must exist in the
	 * current layout.
	 */
	public void resetInputs()
	{
		moneyEdit.setText("");
		bankPasswordEdit.setText("");
		moneyPasswordEdit.setText("");
		bankSpinner.setSelection(0);
		moneySpinner.setSelection(0);
		// Called directly because setSelection on the already selected position does not fire
		// onItemSelected.
		findMatchingTransferInfo();
		
		sfcgMoneyEdit.setText("");
		sfcgPasswordEdit.setText("");
		
		// Positions are set only on non-empty spinners.
		if(sfcgOutSpinner.getCount() > 0)
			sfcgOutSpinner.setSelection(0);
		if(sfcgInSpinner.getCount() > 0)
			sfcgInSpinner.setSelection(0);
		if(sfcgMoneySpinner.getCount() > 0)
			sfcgMoneySpinner.setSelection(0);
	}

	/**
	 * Finds the first card whose cardNo equals the chosen currency text and whose bankName equals
	 * the chosen bank, both ignoring case, and stores it in selectedTransferInfo. If nothing
	 * matches, the earlier card stays selected and the password rows are not changed.
	 */
	protected void findMatchingTransferInfo()
	{
		/* 根据选择的银行及币种，从银行信息表中找到与之对应的记录，用于转账操作 */
		if(bankSpinner.getSelectedItem() == null)
		{
			Logger.logErrorTag("TradeTransferActivity_Base", "bank is null!");
			return;
		}
		
		String bank = bankSpinner.getSelectedItem().toString();
		// An empty currency list stops the lookup before moneyNames.get could throw.
		if(moneyNames.size() <= 0)
		{
			Logger.logErrorTag("TradeTransferActivity_Base", "money is null!");
			return;
		}
		String moneyType = moneyNames.get(moneyIndex);
		Logger.logDebugTag("TradeTransferActivity_Base", "bank = " + bank + ", money = " + moneyType);
		
		// Walks bankCardCount entries rather than the list's size, so the two must agree.
		for (int i = 0;i < app.tradeAccountBase.bankCardCount;++i)
		{
			BankCardInfo bi = app.tradeAccountBase.bankCardList.get(i);
			// Cards with an empty cardNo or bankName are skipped and logged.
			if((bi.cardNo.length() <= 0) || (bi.bankName.length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "bi.currencyName || bi.bankName is null!");
				continue;
			}
			
			if((bi.cardNo.compareToIgnoreCase(moneyType) == 0) &&
					(bi.bankName.compareToIgnoreCase(bank) == 0))
			{
				// The first match wins, so duplicate bank and currency pairs after it are never
				// used.
				selectedTransferInfo = bi;
				updatePasswordFields(bi);
				
				return;
			}
		}
	}
	
	/**
	 * Shows, hides and labels the two password rows using the flags of the chosen card, and clears
	 * all three input fields. A flag of 0 hides the row, 1 or 2 picks the label, and any other
	 * value shows the row with its earlier label. Types other than 2, 3 and 4 only clear the
	 * fields.
	 */
	protected void updatePasswordFields(BankCardInfo bi)
	{
		if(bi == null)
			return;
		
		Logger.logDebugTag("TradeTransferActivity_Base",
				"prepPasswordCtrls, cxmm_flag=" + bi.openFlag + ", qsmm_flag=" + bi.signFlag +
				", yzq_yhmm_flag=" + bi.limitFlag + ", yzq_zjmm_flag=" + bi.feeFlag +
				", qzy_yhmm_flag=" + bi.pwdFlag + ", qzy_zjmm_flag=" + bi.linkFlag);
		/* 初始化转账密码信息 */
		View row = findViewById(R.id.table_row_money_password);
		// row2 and ts2 are the bank password row and label; row and ts1 are the broker password
		// row and label.
		View row2 = findViewById(R.id.table_row_bank_password);
		TextView ts2 = (TextView)findViewById(R.id.txt_4);
		TextView ts1 = (TextView)findViewById(R.id.txt_5);
		
		/* 清空各个密码输入框 */
		moneyEdit.setText("");
		// The amount is cleared too, so a new bank or currency choice drops the amount typed
		// before.
		bankPasswordEdit.setText("");
		moneyPasswordEdit.setText("");
		
		// Type 2 reads limitFlag and feeFlag, type 3 reads pwdFlag and linkFlag, and type 4 reads
		// openFlag and signFlag.
		if(transferType == 2)
		{
			/* 银转证 */
			if(bi.limitFlag == 0)
			{
				row2.setVisibility(View.GONE);
			}
			else
			{
				row2.setVisibility(View.VISIBLE);
				/* 根据控制位设置银行密码
				 * yzq_yhmm_flag
				 * 1	银行查询密码
				 * 2	银行资金密码	
				 */
				if(bi.limitFlag == 1)
					ts2.setText("银行查询密码");
				else if(bi.limitFlag == 2)
					ts2.setText("银行资金密码");
			}
			if(bi.feeFlag == 0)
			{
				row.setVisibility(View.GONE);
			}
			else
			{
				row.setVisibility(View.VISIBLE);
				/* 根据控制位设置资金密码
				 * yzq_zjmm_flag
				 * 1	券商资金密码
				 * 2	券商交易密码	
				 */
				if(bi.feeFlag == 1)
					ts1.setText("券商资金密码");
				else if(bi.feeFlag == 2)
					ts1.setText("券商交易密码");
			}
		}
		else if(transferType == 3)
		{
			/* 证转银 */
			if(bi.pwdFlag == 0)
			{
				row2.setVisibility(View.GONE);
			}
			else
			{
				row2.setVisibility(View.VISIBLE);
				/* 根据控制位设置银行密码
				 * qzy_yhmm_flag
				 * 1	银行查询密码
				 * 2	银行资金密码	
				 */
				if(bi.pwdFlag == 1)
					ts2.setText("银行查询密码");
				else if(bi.pwdFlag == 2)
					ts2.setText("银行资金密码");
			}
			if(bi.linkFlag == 0)
			{
				row.setVisibility(View.GONE);
			}
			else
			{
				row.setVisibility(View.VISIBLE);
				/* 根据控制位设置资金密码
				 * qzy_zjmm_flag
				 * 1	券商资金密码
				 * 2	券商交易密码	
				 */
				if(bi.linkFlag == 1)
					ts1.setText("券商资金密码");
				else if(bi.linkFlag == 2)
					ts1.setText("券商交易密码");
			}
		}
		else if(transferType == 4)
		{
			/* 银行余额查询 */
			if(bi.openFlag == 0)
			{
				row2.setVisibility(View.GONE);
			}
			else if(bi.openFlag == 3)
			{
				// For the balance query, a flag value of 3 hides the row and shows a "not
				// queryable" dialog; if both flags are 3, two dialogs appear.
				row2.setVisibility(View.GONE);
				MessageToast.showDialog(context, "银行资金余额不可查！");
			}
			else
			{
				row2.setVisibility(View.VISIBLE);
				/* cxmm_flag 0 不显示
				 * 1 银行查询密码
				 * 2 银行资金密码
				 */
				if(bi.openFlag == 1)
					ts2.setText("银行查询密码");
				else if(bi.openFlag == 2)
					ts2.setText("银行资金密码");
			}
			if(bi.signFlag == 0)
			{
				row.setVisibility(View.GONE);
			}
			else if(bi.signFlag == 3)
			{
				row.setVisibility(View.GONE);
				MessageToast.showDialog(context, "银行资金余额不可查！");
			}
			else
			{
				row.setVisibility(View.VISIBLE);
				/* 根据控制位设置资金密码
				 * qsmm_flag
				 * 1	券商资金密码
				 * 2	券商交易密码	
				 */
				if(bi.signFlag == 1)
					ts1.setText("券商资金密码");
				else if(bi.signFlag == 2)
					ts1.setText("券商交易密码");
			}
			
			// The commit button is enabled first, then disabled when either flag is 3, so it
			// follows the current card rather than an earlier one.
			commitButton.setEnabled(true);
			if((bi.openFlag == 3) ||
					(bi.signFlag == 3))
				commitButton.setEnabled(false);
		}
	}
	
	protected boolean canCollectFunds()
	{
		// Returns true at the first entry with defaultFlag 0; an empty list or a list with no such
		// entry shows the dialog and returns false.
		for (MultiBankInfo bi : app.tradeAccountBase.multiBankList )
		{
			if(bi.defaultFlag == 0)
				return true;
		}
		
		new AlertDialog.Builder(context)
		.setTitle("资金归集")
		.setMessage("没有转账台账，无法进行归集操作！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		}).create().show();

		return false;
	}
	
	protected boolean validateInput()
	{
		// Stops at the first failed check: it shows a dialog, focuses the field where there is
		// one, and returns false.
		if(this.transferType == 6)
		{
			/* 四方存管 */
			Object item = sfcgOutSpinner.getSelectedItem();
			if((item == null) || (item.toString().length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_out is null!");
				MessageToast.showDialog(context, "请选择转出账号！");
				return false;
			}
			
			item = sfcgInSpinner.getSelectedItem();
			if((item == null) || (item.toString().length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_in is null!");
				MessageToast.showDialog(context, "请选择转入账号！");
				return false;
			}
			
			item = sfcgMoneySpinner.getSelectedItem();
			if((item == null) || (item.toString().length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_sfcg_money is null!");
				MessageToast.showDialog(context, "请选择转出币种！");
				return false;
			}
			
			// The amount is only checked for being non-empty, not for being a number.
			if(sfcgMoneyEdit.getText().toString().length() <= 0)
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_edit_money_password is null!");
				MessageToast.showDialog(context, "请输入转出金额！");
				sfcgMoneyEdit.requestFocusFromTouch();
				return false;
			}
			
			if(sfcgPasswordEdit.getText().toString().length() <= 0)
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_edit_sfcg_money_password is null!");
				MessageToast.showDialog(context, "请输入转出账号资金密码！");
				sfcgPasswordEdit.requestFocusFromTouch();
				return false;
			}
		}
		else
		{
			/* 验证银行及币种 */
			Object item = bankSpinner.getSelectedItem();
			if((item == null) || (item.toString().length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_bank is null!");
				MessageToast.showDialog(context, "请选择银行！");
				return false;
			}
			
			item = moneySpinner.getSelectedItem();
			if((item == null) || (item.toString().length() <= 0))
			{
				Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_money is null!");
				MessageToast.showDialog(context, "请选择币种！");
				return false;
			}
			
			// The balance query has no amount, so type 4 skips that check.
			if(transferType != 4)
			{
				if(moneyEdit.getText().toString().length() <= 0)
				{
					Logger.logErrorTag("TradeTransferActivity_Base", "m_edit_money is null!");
					MessageToast.showDialog(context, "请输入金额！");
					moneyEdit.requestFocusFromTouch();
					return false;
				}
			}
			
			// Passwords are required only for rows that updatePasswordFields left visible, so the
			// card's flags decide which fields are mandatory.
			View row2 = findViewById(R.id.table_row_bank_password);
			View row = findViewById(R.id.table_row_money_password);
			
			if(row2.getVisibility() == View.VISIBLE)
			{
				if(bankPasswordEdit.getText().toString().length() <= 0)
				{
					Logger.logErrorTag("TradeTransferActivity_Base", "m_edit_bank_password is null!");
					MessageToast.showDialog(context, "请输入密码！");
					bankPasswordEdit.requestFocusFromTouch();
					return false;
				}
			}
			
			if(row.getVisibility() == View.VISIBLE)
			{
				if(moneyPasswordEdit.getText().toString().length() <= 0)
				{
					Logger.logErrorTag("TradeTransferActivity_Base", "m_edit_money_password is null!");
					MessageToast.showDialog(context, "请输入密码！");
					moneyPasswordEdit.requestFocusFromTouch();
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * 将查询结果填入自定义列表项目
	 */
	protected void loadListData()
	{
		// totalNum caps how many positions may be filled; the list is emptied only when the server
		// reports 0 rows and the adapter is already empty.
		totalNum = app.tradeCodeCount;
		Logger.logDebugTag("TradeTransferActivity_Base", "mTotalNum = "
				+ totalNum);
		if (totalNum == 0 && listAdapter.isEmpty())
		{
			rowData.clear();
			itemViews.clear();
		}
		Logger.logDebugTag("TradeTransferActivity_Base", "loadListData total = "
				+ totalNum + " : mStartPos = " + startPos + " : RecNum = "
				+ queryResult.getRowCount());
		
		/* 遍历表中数据并加入到rowData 中 */
		for (int i = 0, imax = queryResult.getRowCount(); i < imax; ++i)
		{
			// Rows beyond totalNum are dropped. For example, with startPos 40, totalNum 45 and 10
			// rows returned, positions 40 to 44 are written and i = 5 stops, since 46 > 45.
			if (startPos + i + 1 > totalNum)
			{
				break;
			}
			// A null row ends the load without notifying the adapter.
			Map<Integer, String> row = buildRowMap(i);
			if (row == null)
				return;
			// Existing positions are overwritten. The add branch appends at the end, which matches
			// position startPos + i only while startPos does not exceed the list size.
			if (startPos + i < rowData.size())
			{
				rowData.set(startPos + i, row);
			}
			else
			{
				rowData.add(row);
			}
			TradeListItemView.CellTable cellTable = this.createListItem(row);
			if (startPos + i < itemViews.size())
			{
				itemViews.set(startPos + i, cellTable);
			}
			else
			{
				itemViews.add(cellTable);
			}
		}
		// A single notify after the loop redraws every written row.
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds one 100 px dark gray cell per configured display key, in displayKeys order, taking
	 * the values from the row map.
	 */
	protected TradeListItemView.CellTable createListItem(Map<Integer, String> row)
	{
		TradeListItemView.CellTable table = new TradeListItemView.CellTable();
		for(int i = 0;i < transferConfig.displayKeys.size();++i)
		{
			Integer newKey = transferConfig.displayKeys.get(i);
			/* 账号栏添加前导"*" */
			if( transferConfig.displayKeys.get(i) ==  1)
			{
				// For key 1 the row must contain a value, since equals is called on it; a value
				// equal to the account's bankCode gets a leading "*".
				String newName = row.get(newKey);
				if(newName.equals(app.tradeAccountBase.bankCode))
					newName = "*" + newName;
				table.addItem(newName, 100,
				        TradeColors.colorDarkGray);
			}
			else
				table.addItem(row.get(newKey), 100, TradeColors.colorDarkGray);
		}
		return table;
	}

	/**
	 * Returns null for a null table or a negative position. Otherwise it seeks that row and maps
	 * each configured column id to its text.
	 */
	protected Map<Integer, String> buildRowMap(int pos)
	{
		Map<Integer, String> row = null;
		if ((queryResult == null) || (pos < 0))
			return row;
		// seekRow moves the table's cursor, and the getInt and getString calls below read from
		// that row.
		queryResult.seekRow(pos);
		row = new HashMap<Integer, String>();
		for (int col = 0, colmax = columnNames.length; col < colmax; ++col)
		{
			String value = null;
			String key = columnNames[col].toString();
			String keyStr = new String();
			// Column id 6 is read as an int and turned into text; all other columns are read as
			// strings.
			if (columnIds[col] == 6)
				value = String.valueOf(queryResult.getInt(columnIds[col]));
			else
				value = queryResult.getString(columnIds[col]);
			// A column 1 value equal to the account's bankCode is stored with a leading "*".
			if (columnIds[col] == 1)
			{
				if(value.equals(app.tradeAccountBase.bankCode))
					value = "*" + queryResult.getString(columnIds[col]);
			}
			// The map is keyed by column id, so two columns with the same id would keep only the
			// last value.
			row.put(columnIds[col], value);
		}
		return row;
	}
	
	/**
	 * Fetches the configuration for the current functionId and copies its headers, names and ids
	 * into this screen's fields.
	 */
	protected void loadTransferConfig()
	{
		transferConfig = app.accountStore.getFunctionDetail(functionId);
		headers = transferConfig.headers;
		columnNames = transferConfig.columnNames;
		columnIds = transferConfig.columnIds;
		// Publishes the same arrays and maps on the application object, where other screens can
		// read them.
		app.tradeCategoryNames=headers;
		app.tradeDisplayNames = columnNames;
		app.tradeDisplayIds = columnIds;
		app.tradeNameMap = transferConfig.nameMap;
		app.tradeCategoryGroups = transferConfig.codeGroups;
	}

	protected void sendTransferRequest(int action)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "SendRequest");
		// For 300 and 301 the same order call is made with the selected card's account, branch and
		// type, the amount and both passwords; the fifth argument is 1 for 300 and 0 for 301.
		if(functionId == 300)
		{
			/* 银证 */
			showProgressDialog();
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.placeOrderWithName(selectedTransferInfo.accountNo, selectedTransferInfo.branchName,
					selectedTransferInfo.bankType, moneyEdit.getText().toString(),
					1, moneyPasswordEdit.getText().toString(), bankPasswordEdit.getText().toString());
		}
		else if(functionId == 301)
		{
			/* 证银 */
			showProgressDialog();
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.placeOrderWithName(selectedTransferInfo.accountNo, selectedTransferInfo.branchName,
					selectedTransferInfo.bankType, moneyEdit.getText().toString(),
					0, moneyPasswordEdit.getText().toString(), bankPasswordEdit.getText().toString());
		}
		else if(functionId == 302)
		{
			/* 余额查询 */
			showProgressDialog();
			app.tradeSession.setHandler(messageHandler);
			// The balance query passes the bank password before the broker password, which is the
			// reverse of the order call above.
			app.tradeSession.placeOrderSimple(selectedTransferInfo.accountNo, selectedTransferInfo.branchName,
					selectedTransferInfo.bankType, bankPasswordEdit.getText().toString(), moneyPasswordEdit.getText().toString());
		}
		else if(functionId == 304)
		{
			/* 四方存管转账 */
			showProgressDialog();
			// validateInput runs again here even after the commit listener has checked.
			if(!validateInput())
				return;
			// Account codes are taken back from the spinner texts, and the out code is matched
			// (ignoring case) against multiBankList to get its defaultFlag and type. The match is
			// expected because the out options were built from that same list.
			String inAccount = this.extractAccountFromSpinner(sfcgInNames.get(sfcgInIndex));
			String outAccount = this.extractAccountFromSpinner(sfcgOutNames.get(sfcgOutIndex));
			MultiBankInfo selectedMultiBank = null;
			for (MultiBankInfo bi : app.tradeAccountBase.multiBankList ) 
			{
				if(outAccount.compareToIgnoreCase(bi.bankCode) == 0)
				{
					selectedMultiBank = bi;
					break;
				}
			}
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.transferIn(selectedMultiBank.defaultFlag, sfcgPasswordEdit.getText().toString(),
					outAccount, inAccount, sfcgMoneyEdit.getText().toString(),
					selectedMultiBank.type, 1);
		}
		else if(functionId == 303)
		{
			/* 转账台账查询 */
			if(app.tradeBusy)
			{
				// A set busy flag is cleared and this call is skipped, so the busy state swallows
				// exactly one request.
				app.tradeBusy = false;
				return;
			}
			
			// action 1 starts over from position 0; action 0 keeps rows for paging.
			if(action != 0)
			{
				rowData.clear();
				itemViews.clear();
				startPos = 0;
			}
			isLoading = true;
			listAdapter.showLoadingFooter(true);
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryAuthorization(null);				
		}else if(functionId == 305){
			if(app.tradeBusy)
			{
				app.tradeBusy = false;
				return;
			}
			
			if(action != 0)
			{
				rowData.clear();
				itemViews.clear();
				startPos = 0;
			}
			isLoading = true;
			listAdapter.showLoadingFooter(true);
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryReport();	
		}
	}
	
	/**
	 * Sends a collect request for the first multiBankList entry with defaultFlag 1, using the sfcg
	 * password field. Such an entry must exist, since its fields are read without a null check.
	 */
	protected void sendCollectRequest(int action)
	{
		this.showProgressDialog();
		
		MultiBankInfo selectedMultiBank = null;
		for (MultiBankInfo bi : app.tradeAccountBase.multiBankList ) 
		{
			if(bi.defaultFlag == 1)
			{
				selectedMultiBank = bi;
				break;
			}
		}
		
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.transferOut(selectedMultiBank.bankCode,
				selectedMultiBank.defaultFlag, sfcgPasswordEdit.getText().toString(),
				selectedMultiBank.type, 1);
	}
	
	protected void sendQueryFundRequest(int action)
	{
		// A set busy flag is cleared and the query is skipped, the same rule as the list queries.
		if(app.tradeBusy)
		{
			app.tradeBusy = false;
			return;
		}
		
		Logger.logDebugTag("TradeTransferActivity_Base", "SendQueryFundRequest");
		// The configuration is reloaded so the funcChildId check below uses the current function.
		loadTransferConfig();
		
		if (action != 0)
		{
			rowData.clear();
			itemViews.clear();
			startPos = 0;
		}
		if (!isLoading)
		{
			isLoading = true;
			listAdapter.showLoadingFooter(true);
		}
		app.tradeSession.setHandler(messageHandler);
		// A child id of 90 selects the capital query; every other value sends the account query.
		if(transferConfig.header.funcChildId == 90)
			app.tradeSession.queryCapital();
		else
			app.tradeSession.queryAccount();
	}
	
	/**
	 * A showing dialog is dismissed, which also sets the field to null, and then a new one is
	 * created and shown. A non-null dialog that is not showing is left as it is, and no new dialog
	 * appears.
	 */
	protected void showProgressDialog()
	{
		if ((this.progressDialog != null)&&(this.progressDialog.isShowing()))
			dismissProgressDialog();
		
		if(progressDialog == null)
		{
			progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	protected void dismissProgressDialog()
	{
		if (this.progressDialog != null)
		{
			// cancel, then dismiss, then clearing the field lets the next showProgressDialog
			// create a new dialog.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	protected void setLoadingState(boolean isLoading)
	{
		// Only false has an effect: it clears isLoading, closes the progress dialog and hides the
		// list footer. Passing true does nothing.
		if (!isLoading)
		{
			if (this.isLoading)
			{
				this.isLoading = false;
			}
			dismissProgressDialog();
			if (listAdapter != null)
			{
				listAdapter.showLoadingFooter(false);
			}
		}
	}
	
	protected void openTransferDetail(Message msg)
	{
		// msg.arg1 must be a valid index into rowData; the row and the column names are handed
		// over through the application object rather than the intent.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = columnNames;
		Intent intent = new Intent(this, TradeDetailActivity.class);
		
		Bundle bundle=new Bundle();
		bundle.putString("Title", transferConfig.header.detailTitle);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	protected void handleUpdateData(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_UPDATE_DATA");
		// Every data reply first ends the loading state.
		setLoadingState(false);
		
		// For arg1 41 the first row of the reply is shown in a success dialog with the value of
		// column 35. Pressing OK clears the inputs and sends a fresh fund query.
		if(msg.arg1 == 41)
		{
			queryResult = ((RecordTable) msg.obj);
			queryResult.first();
			String str = new String();
			str = "流水号：" + queryResult.getString(35);
			new AlertDialog.Builder(context).setTitle("转账成功")
			.setMessage(str)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					moneyEdit.setText("");
					bankPasswordEdit.setText("");
					moneyPasswordEdit.setText("");
					sendQueryFundRequest(1);
				}
			}).create().show();
		}
		else if(msg.arg1 == 43)
		{
			// For arg1 43 the inputs are cleared and column 40 is written into the read-only
			// amount field.
			setLoadingState(false);
			moneyEdit.setText("");
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			queryResult = ((RecordTable) msg.obj);
			String avaliable = queryResult.getString(40);
			moneyEdit.setText(avaliable);
		}
		
		// For arg1 91 columns 51 and 52 go into the success dialog, and OK sends a fresh fund
		// query.
		if(msg.arg1 == 91)
		{
			queryResult = ((RecordTable) msg.obj);
			queryResult.first();
			String str = new String();
			str = "资金台账间互转成功，转出流水号为：" + queryResult.getString(51);
			str += "  转入流水号为：" + queryResult.getString(52) + "\n";
			str += "可对应到资金流水查询页面查询相关记录！";
			new AlertDialog.Builder(context).setTitle("资金台账间互转")
			.setMessage(str)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendQueryFundRequest(1);
				}
			}).create().show();
		}
		if(msg.arg1 == 92)
		{
			queryResult = ((RecordTable) msg.obj);
			queryResult.first();
			String str = new String();
			str = queryResult.getString(53);
			// An empty column 53 is replaced by a message built from the account id and column 33;
			// for example, account "A" and column 33 "100" give "A 人民币 归集成功！\n归集金额：100".
			if(str.length() <= 0)
			{
				str = "";
				str += app.tradeAccountBase.accountId + " 人民币";
				str += " 归集成功！\n归集金额：" + queryResult.getString(33);
			}
			new AlertDialog.Builder(context).setTitle("资金归集")
			.setMessage(str)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendQueryFundRequest(1);
				}
			}).create().show();
		}
		else if ((msg.arg1 == 2) ||
				(msg.arg1 == 44) ||
				(msg.arg1 == 90)||
				msg.arg1==93)
		{
			// Replies with arg1 2, 44, 90 or 93 are list data and are copied into the list at
			// startPos.
			setLoadingState(false);
			queryResult = ((RecordTable) msg.obj);
			loadListData();
		}
	}
	protected void handleErrorMessage(Message msg)
	{
		Logger.logErrorTag("TradeTransferActivity_Base", "proc_MSG_RET_ERROR msg=" + msg.arg1);
		setLoadingState(false);
		// For arg1 44 the list arrays are emptied; for 41 and 43 the passwords are cleared and the
		// fund query runs again with action 1.
		if (msg.arg1 == 44)
		{
			rowData.clear();
			itemViews.clear();
		}
		else if (msg.arg1 == 41)
		{
			/* 清空密码输入框 */
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			/* 重新查询资金余额，刷新余额 */
			sendQueryFundRequest(1);
		}
		else if (msg.arg1 == 43)
		{
			bankPasswordEdit.setText("");
			moneyPasswordEdit.setText("");
			/* 重新查询资金余额，刷新余额 */
			sendQueryFundRequest(1);
		}
		
		// msg.obj must be a String here; only a non-empty text is shown.
		String errorMsg = (String) msg.obj;
		if (errorMsg.length() > 0)
		{
			AlertDialogHelper.show(context, "提示", errorMsg);
		}
	}
	protected void handleTimeout(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_TIMEOUT");
		setLoadingState(false);
		// No dialog appears if the activity is closing or the application is no longer waiting on
		// the trade session.
		if (isFinishing())
			return;
		if (!app.tradeWaiting)
			return;
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dlg, int which)
							{
								if (messageHandler != null)
								{
									// Posting 213 to this same handler leads to resetting the
									// trade tab and finishing the activity.
									Message m = messageHandler.obtainMessage(213,
											0, 0, Integer.valueOf(0));
									messageHandler.sendMessage(m);
								}
							}
						}).create().show();
	}
	/**
	 * Same flow as the timeout case, with the lock title and text.
	 */
	protected void handleLock(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_LOCK");
		setLoadingState(false);
		if (isFinishing())
			return;
		if (!app.tradeWaiting)
			return;
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int which)
					{
						if (messageHandler != null)
						{
							Message m = messageHandler.obtainMessage(213, 0,
									0, Integer.valueOf(0));
							messageHandler.sendMessage(m);
						}
					}
				}).create().show();
	}
	protected void handleDisconnect(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_DISCONNECT");
		setLoadingState(false);
		if (isFinishing())
			return;
		if (!app.tradeWaiting)
			return;
		// Unlike the other two dialogs this one cannot be cancelled, so the user must press OK,
		// which leads to message 213.
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dlg, int which)
					{
						if (messageHandler != null)
						{
							Message m = messageHandler.obtainMessage(213, 0,
									0, Integer.valueOf(0));
							messageHandler.sendMessage(m);
						}
					}
				}).create().show();
	}
		
}
