/*
 * Drives a bank-transfer screen whose layout, mode and first request depend on the "function_id"
 * intent extra. For 307 it shows a paged list and queries funds. For 13209 it uses a query layout.
 * For 308 it only sets a layout. User actions such as refresh, scrolling or confirming register
 * messageHandler with app.tradeSession and send a request, and the session's replies come back as
 * Messages. handleUpdateData sorts those replies by arg1 and feeds list pages through loadListData
 * into the parallel lists listRows and listItems. loadFunctionConfig must run before the header
 * row is built, and initListeners before initViews, because views attach the listener fields as
 * they are at that moment.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * Keeps all screen state in fields. Listener objects are built first in initListeners and
 * initSpinnerListeners, then bound to views found in the current layout.
 */
public class HK_TradeTransferActivity_Base extends Activity
{
	protected QLMobile	app;
	protected Context	context;

	/**
	 * Read from the "function_id" extra in onCreate; it picks the layout, the transferMode, the
	 * config loaded by loadFunctionConfig and whether sendTransfer sends anything.
	 */
	protected int		functionId	= 0;
	/**
	 * Set to 1 for 307, 2 for 308 and 3 for 13209; any other id keeps 1. Refresh and scroll paging
	 * call sendTransfer only in mode 3 and sendFundQuery otherwise.
	 */
	public int			transferMode	= 1;

	/**
	 * Paging state. onScroll updates visibleCount and firstVisibleItem, totalCount is read from
	 * the adapter when scrolling stops, and startPos is the list index where the next response's
	 * rows are written.
	 */
	protected int		visibleCount		= 0;
	protected int		firstVisibleItem	= 0;
	protected int		totalCount			= 0;
	protected int		pageSize			= 50;
	protected int       configCode;
	/**
	 * Set when a request starts and cleared only by setLoading(false).
	 */
	protected boolean	isLoading;
	protected int		startPos			= 0;
	/**
	 * Copied from app.tradeCodeCount in loadListData; it caps how many rows are kept and decides
	 * whether scrolling asks for more.
	 */
	protected int		totalNum;

	/**
	 * Latest RecordTable taken from msg.obj in handleUpdateData; buildRowMap reads rows from it by
	 * index.
	 */
	protected RecordTable	response			= new RecordTable();
	/**
	 * Created lazily by showProgressDialog and set back to null by dismissProgressDialog.
	 */
	protected Dialog		progressDialog;

	/**
	 * Bank names are the keys of app.tradeAccountBase.bankCardsByName; bankIndex is the spinner
	 * position last selected.
	 */
	public Spinner              bankSpinner;
	public ArrayAdapter<String> bankAdapter;
	public int                  bankIndex;
	public ArrayList<String>    bankNames      = new ArrayList<String>();
	public OnItemSelectedListener bankSelectListener;

	/**
	 * Receives its adapter in bankSelectListener; moneyIndex indexes moneyNames, not the app's
	 * map.
	 */
	public Spinner moneySpinner;
	public OnItemSelectedListener moneySelectListener;
	public int moneyIndex;
	
	/**
	 * Set by refreshSelectedBank when a card matches the chosen bank and currency; sendTransfer
	 * reads accountNo, branchName and bankType from it, so it must be set before a 307 transfer.
	 */
	public TradeData.BankCardInfo selectedBankInfo;

    /**
     * Rebuilt by outAccountSelectListener. Names hold the selectable in-accounts, and codes hold
     * the branch of every entry whose code matches the chosen out-account.
     */
    public OnItemSelectedListener inAccountSelectListener;
	public int inAccountIndex;
	public ArrayList<String> inAccountNames      = new ArrayList<String>();
	public ArrayList<String> inAccountCodes      = new ArrayList<String>();
	public ArrayAdapter<String> inAccountAdapter;
	public ArrayAdapter<String> inAccountCodeAdapter;
	public OnItemSelectedListener inAccountCodeSelectListener;
	public int inAccountCodeIndex;
	
    public OnItemSelectedListener outAccountSelectListener;
	public int outAccountIndex;
	/**
	 * Entries are expected in the "prefix:code(name)" form that extractAccountFromSpinner parses.
	 */
	public ArrayList<String> outAccountNames      = new ArrayList<String>();

	public EditText amountEdit;

	public Button	    confirmButton;
	public OnClickListener confirmListener;

	public Button	    resetButton;
	public OnClickListener resetListener;

	/**
	 * Loaded per functionId by loadFunctionConfig; headers, fieldNames and fieldTypes are its
	 * arrays.
	 */
	ColumnConfig	functionConfig;

	protected OnClickListener		refreshListener;
	protected Button refreshButton;

	/**
	 * Replaced by a clone of the chosen bank's currency list on each bank selection.
	 */
	public ArrayList<String> moneyNames         = new ArrayList<String>();
	public ArrayAdapter<String> moneyAdapter;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * activity. Each request registers it with app.tradeSession so replies land here, sorted by
	 * msg.what.
	 */
	protected Handler						messageHandler	= new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
								case 200: // 数据更新
									handleUpdateData(msg);
									break;

								case 201: // 返回错误
									handleRetError(msg);
									break;

								case 202: // 锁定
									handleLock(msg);
									break;

								case 203: // 超时
									handleTimeout(msg);
									break;

								case 204: // 断开连接
									handleDisconnect(msg);
									break;

								case 210: // 打开详情
									openDetailActivity(msg);
									break;

								case 213: // 退出
									// 213 is posted by the OK button of the timeout, lock and
									// disconnect dialogs; it resets the trade tab and closes this
									// screen.
									app.mainTabHost.resetTrade();
									finish();
									break;
							}
							super.handleMessage(msg);
						}
	};

	protected Button					backButton;
	protected OnClickListener			backListener;

	protected TextView					titleView;
	private TextView                    selectedBankText;
	private TextView					secondaryText;

	/**
	 * Kept index-aligned: position k of listRows is a row's field map, and position k of listItems
	 * is its display cells. listItems is the list the adapter shows.
	 */
	protected ArrayList<TradeListItemView.CellTable>		listItems;
	protected ArrayList<Map<String, String>>		listRows;

	protected HVListView								listView;
	protected TradeListAdapter			listAdapter;

	protected OnScrollListener			scrollListener;

	protected OnItemClickListener		itemClickListener;

	/**
	 * fieldNames[j] is the key in each row map, and fieldTypes[j] is the column id passed to the
	 * RecordTable getters, so both arrays must have the same length.
	 */
	public CharSequence[]	headers;
	public CharSequence[]	fieldNames;
	public int[]			fieldTypes;

	/**
	 * Builds the list header from the tradehv_list_item layout. headers[0] goes into item1 as a
	 * fixed 100-px column, and the rest go into the scrolling "head" strip, 100 px each. With 5
	 * headers the strip is (5-1)*100 = 400 px wide. It needs headers from loadFunctionConfig and
	 * listView from initViews.
	 */
	protected  void buildHeaderRow()
	{
	    LinearLayout layout_item_tmp = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout layout_item = (LinearLayout) layout_item_tmp.findViewById(R.id.item1);
		LinearLayout layout_hlist = (LinearLayout) layout_item_tmp.findViewById(R.id.head);

		layout_item_tmp.setVerticalGravity(Gravity.CENTER);
		layout_item.setVerticalGravity(Gravity.CENTER);
		layout_hlist.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params_vitem = layout_item.getLayoutParams();
		params_vitem.width = 100;
		// Empties the template's first column so it holds only the header cell added below.
		layout_item.removeAllViews();
		layout_item.setLayoutParams(params_vitem);
		layout_item.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams params_hlist = layout_hlist.getLayoutParams();
		params_hlist.width = (headers.length-1) * 100;
		layout_hlist.setLayoutParams(params_hlist);

		if (headers != null) {
			TextView tv = new TextView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100,
					LinearLayout.LayoutParams.WRAP_CONTENT, 17);//权重为17
			tv.setGravity(Gravity.CENTER);
			// Header text of 8 or more characters uses font_small; shorter text uses font_xmid.
			// The same rule applies inside the loop.
			if(headers[0].length() >= 8)
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small));
			else
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));

			tv.setText(headers[0]);
			layout_item.addView(tv, lp);

			// Starts at 1 because headers[0] already sits in the fixed column.
			for(int i = 1; i < headers.length; i++)
			{
				tv = new TextView(context);
				lp = new LinearLayout.LayoutParams(100,
						LinearLayout.LayoutParams.WRAP_CONTENT, 17);//权重为17
				tv.setGravity(Gravity.CENTER);
				if(headers[i].length() >= 8)
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_small));
				else
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.font_xmid));

				tv.setText(headers[i]);
				layout_hlist.addView(tv, lp);
			}

		} else {
			Logger.logErrorTag("TradeTransferActivity_Base", "heads==null!");
		}

		// The scrolling width given to HVListView equals the header strip width computed above.
		listView.headerView = layout_hlist; // 设置标题栏
		listView.setWidth(params_hlist.width); // 设置宽度
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The extras bundle must carry "function_id"; getExtras() is dereferenced without a check.
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.app = (QLMobile) this.getApplication();
		this.context = this;

		Bundle extras = getIntent().getExtras();
		this.functionId = extras.getInt("function_id");
		Logger.logDebugTag("TradeTransferActivity_Base", "onCreate--->function_id = " + functionId);
		Logger.logDebugTag("TAG", "onCreate--->function_id = " + functionId);

		// Must run before configCode is read and before buildHeaderRow, since both use the loaded
		// config.
		loadFunctionConfig();

		if (functionId == 307) {
			transferMode = 1;
		}
		else if (functionId == 308) {
			transferMode = 2;
		}
		else if (functionId == 13209) {
			transferMode = 3;
		}
		configCode = functionConfig.header.funcId;

		// The layout must be set before initViews, because every view lookup goes through
		// findViewById on it.
		if (functionId == 308)
			setContentView(R.layout.hk_trade_transfer_zzywsm);
		else if (functionId == 13209)
			setContentView(R.layout.hk_trade_transfer_querytransfer);
		else
			setContentView(R.layout.hk_trade_transfer_base);

		// view
		if (functionId != 308) {
			// initListeners has to come first. initViews calls setOnClickListener with
			// backListener, refreshListener, confirmListener, resetListener and scrollListener as
			// they are at that moment, so reversing the order would bind nulls.
			initListeners();
			initViews();

			if (functionId != 308)
				buildHeaderRow();

			// For 307 this loads the first page with type 1, which clears the lists and resets
			// startPos to 0.
			if (functionId == 307) {
				sendFundQuery(1);
			}
			else if (functionId == 13209) {
				sendTransfer(1);
			}
			else if (functionId == 308) {

			}

			// The spinner listeners must exist before populateBankSpinner attaches
			// bankSelectListener, whose selection fills the currency spinner.
			initSpinnerListeners();
			populateBankSpinner();
		}
		else if (backButton != null) {
			backButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view)
				{
					finish();
				}
			});
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Each view is looked up only while its field is null, so repeated calls don't rebind.
	 * findViewById returns null when the current layout lacks an id, which the confirm, reset and
	 * spinner checks allow for.
	 */
	protected void initViews()
	{
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.title_hk);

		if (backButton == null) {
			backButton = (Button) findViewById(R.id.btn_back_hk);
			backButton.setOnClickListener(backListener);
		}
		if (refreshButton == null) {
			refreshButton = (Button) findViewById(R.id.btn_query_hk);
			refreshButton.setOnClickListener(refreshListener);
		}

		if(amountEdit == null)
		{
			amountEdit = (EditText) findViewById(R.id.edit_money_hk);
		}

		// Confirm and reset are looked up together, and only when neither is set yet.
		if (confirmButton == null && resetButton == null) {
			confirmButton = (Button) findViewById(R.id.button_commit_hk);
			resetButton = (Button) findViewById(R.id.button_reset_hk);
			if (confirmButton != null) {
				confirmButton.setOnClickListener(confirmListener);
				if (transferMode == 1) {
					confirmButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
					confirmButton.setText("确  定");
				}
			}
			if (resetButton != null)
				resetButton.setOnClickListener(resetListener);
		}

		// The list and its adapter are created once. The adapter is given listItems, so later
		// edits to that list appear after notifyDataSetChanged. The loading footer shows until
		// setLoading(false) hides it.
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview_hk);
			listItems = new ArrayList<TradeListItemView.CellTable>();
			listRows = new ArrayList<Map<String, String>>();

			listAdapter = new TradeListAdapter(
					app,
					context,
					messageHandler,
					listView,
					listItems,
					32);

			listView.setAdapter(listAdapter);
			listAdapter.showLoadingFooter(true);    // 先显示 loading

			// 使listview控件支持转页机制
			listView.setOnScrollListener(scrollListener);
		}

		if(selectedBankText == null)
			selectedBankText = (TextView) findViewById(R.id.textview_yhzh_hk);

		if(secondaryText == null)
			secondaryText = (TextView) findViewById(R.id.textview_kzcje);

	}

	protected void initListeners()
	{
		backListener = new OnClickListener() {
			public void onClick(View view)
			{
				finish();
			}
		};

		// Refresh reloads the config and restarts from the first page (type 1).
		refreshListener = new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				loadFunctionConfig();
				if (transferMode != 3)
					sendFundQuery(1);
				else
					sendTransfer(1);
			}
		};

		// Loads the next page when scrolling stops. Example: adapter count 50, totalNum 120,
		// firstVisibleItem 40, visibleCount 10: 50 < 120, so startPos becomes 50 and the type-0
		// query keeps existing rows. loadListData then writes new rows from index 50.
		scrollListener = new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// 在滑动的过程中会动态更新显示的item
				visibleCount = visibleItemCount;
				HK_TradeTransferActivity_Base.this.firstVisibleItem = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// 滑动结束且记录未加载完时，请求下一页
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					totalCount = listAdapter.getCount();
					if (totalCount < HK_TradeTransferActivity_Base.this.totalNum) {
						// The footer and loading flag are set only when the view has reached or
						// passed the previous page start.
						if (startPos <= firstVisibleItem) {
							isLoading = true;
							listAdapter.showLoadingFooter(true);
						}
						pageSize = 50;
						startPos = firstVisibleItem + visibleCount;
						if (transferMode != 3)
							sendFundQuery(0);
						else
							sendTransfer(0);
					}

				}
			}
		};

		itemClickListener = new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
				    Logger.logInfoTag("TradeTransferActivity_Base", "onItemClick--->Scrolling");
				}
			}
		};

		// After validateInput passes, builds a summary of bank, currency and amount, always
		// labelled as an outgoing transfer. Only the positive button sends the request; the
		// negative button just closes the dialog.
		confirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				if(!validateInput()) return;
					
				String dapText = new String();
				dapText += "银行：";
				dapText += bankSpinner.getSelectedItem().toString();
				dapText += "\n";
				
				dapText += "币种：";
				dapText += moneySpinner.getSelectedItem().toString();
				dapText += "\n";
				
				dapText += "金额：";
				dapText += amountEdit.getText().toString();
				dapText += "\n";
				
				dapText += "交易类别：";
				dapText += "转出\n";
				dapText += "\n您确认要转账吗？";

				new AlertDialog.Builder(context).setTitle("转账确认").setMessage(dapText)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								 sendTransfer(1);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

							}
						}).create().show();

			}
		};
		
		resetListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				resetForm();
			}
		};

	}


	///////////////////////////////////////////////////////////
	///////////////// UI Update
	///////////////////////////////////////////////////////////
	public void populateBankSpinner()
	{
		// Rebuilds bankNames from the map keys in the map's iteration order. setSelection(0) on
		// the new adapter leads to bankSelectListener, which fills the currency spinner. An empty
		// map leaves the spinner with nothing selected.
		bankSpinner = (Spinner) findViewById(R.id.spinner_bank_hk);
		if(bankSpinner != null) {
			bankNames.clear();
			for (Map.Entry<String, ArrayList<String>> entry : app.tradeAccountBase.bankCardsByName.entrySet()) {
				Object obj1 = entry.getKey();
				bankNames.add((String) obj1);
			}

			bankAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
					bankNames);
			bankAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			bankSpinner.setAdapter(bankAdapter);
			bankSpinner.setOnItemSelectedListener(bankSelectListener);
			bankSpinner.setSelection(0);
		}

		// bankSelectListener calls setAdapter on this field, so the layout must contain
		// spinner_money_hk when a bank gets selected.
		moneySpinner = (Spinner) findViewById(R.id.spinner_money_hk);
		if (moneySpinner != null) {
		}

	}

	///////////////////////////////////////////////////////////
	///////////////// UI Event Listener
	///////////////////////////////////////////////////////////
	public void initSpinnerListeners()
	{
		// Records the currency position, then refreshSelectedBank looks up the card for the bank
		// and currency pair.
		moneySelectListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				moneyIndex = arg2;
				refreshSelectedBank();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.logDebugTag("TradeTransferActivity_Base", "money->onNothingSelected");
			}
		};

		// Loads the chosen bank's currency list. The name comes from the same map's keys, so
		// get(tmp) finds an entry. Cloning gives moneyNames its own list, and clear() on the old
		// list empties it before replacement. setSelection(0) then triggers moneySelectListener.
		bankSelectListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				bankIndex = arg2;
				String tmp = bankNames.get(bankIndex);
				Logger.logDebugTag("TradeTransferActivity_Base", "bank select = " + arg2 + ", name = " + tmp);

				moneyNames.clear();
				moneyNames = (ArrayList<String>) app.tradeAccountBase.bankCardsByName.get(tmp).clone();
				moneyAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, moneyNames);
				moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				moneySpinner.setAdapter(moneyAdapter);
				moneySpinner.setOnItemSelectedListener(moneySelectListener);
				moneySpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.logDebugTag("TradeTransferActivity_Base", "bank->onNothingSelected");
			}
		};

		inAccountCodeSelectListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				inAccountCodeIndex = arg2;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.logDebugTag("TradeTransferActivity_Base", "money->onNothingSelected");
			}
		};
		
		// Parses the chosen out-account code and rebuilds the in-account choices from
		// multiBankList. Example: codes A, B, C with A chosen and B the main code gives
		// inAccountNames ["入:*B(…)", "入:C(…)"] and inAccountCodes [branch of A]. The two adapters
		// are created here but not attached to any spinner.
		outAccountSelectListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				outAccountIndex = arg2;
				String tmp = extractAccountFromSpinner(outAccountNames.get(outAccountIndex));
				Logger.logDebugTag("TradeTransferActivity_Base", "out select = " + arg2 + ", name = " + tmp);
				
				
				inAccountNames.clear();
				inAccountCodes.clear();
				
				String ss = new String();
				for(TradeData.MultiBankInfo info : app.tradeAccountBase.multiBankList) {
					// The comparison ignores case, so "ab" and "AB" count as the same code.
					if(tmp.compareToIgnoreCase(info.bankCode) == 0) { // Selected code should be excluded from the In drop-down
					    inAccountCodes.add(info.branch);
					    continue;
					}
					
					// 主账号前加 *
					if(info.bankCode.equals(app.tradeAccountBase.bankCode))
					    ss = "入:*" + info.bankCode + "(" + info.bankName + ")";
					else
					    ss = "入:" + info.bankCode + "(" + info.bankName + ")";
					inAccountNames.add(ss);
				}
				
				inAccountAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inAccountNames);
				inAccountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				inAccountCodeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, inAccountCodes);
				inAccountCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.logDebugTag("TradeTransferActivity_Base", "out->onNothingSelected");
			}
		};
		
		inAccountSelectListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Only records the position and logs the parsed code.
				inAccountIndex = arg2;
				String tmp = extractAccountFromSpinner(inAccountNames.get(inAccountIndex));
				Logger.logDebugTag("TradeTransferActivity_Base", "in select = " + arg2 + ", name = " + tmp);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				Logger.logDebugTag("TradeTransferActivity_Base", "in->onNothingSelected");
			}
		};
	}
	
	/**
	 * Returns the text between the first ':' and the first '(', skipping one leading '*'. For
	 * example, "入:*8801(Bank)" gives "8801". With no ':' the start is index 0. The string must
	 * have a character after the ':' and a '(' after the start, or charAt and substring throw.
	 */
	protected String extractAccountFromSpinner(String str)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->str = " + str);
		String ret = new String();
		int p1 = str.indexOf(":") + 1;
		int p2 = str.indexOf("(");
		if(str.charAt(p1) == '*')
			p1++;
		ret = str.substring(p1, p2);
		Logger.logDebugTag("TradeTransferActivity_Base", "getZJZHFromSpinner--->ret = " + ret);
		return ret;
	}
	
	public void resetForm()
	{
		// Clears the amount, moves both spinners back to their first entries, then re-resolves the
		// selected card.
		amountEdit.setText("");
		bankSpinner.setSelection(0);
		moneySpinner.setSelection(0);
		refreshSelectedBank();
	}

	/**
	 * Scans the first bankCardCount entries of bankCardList for a card whose cardNo equals the
	 * chosen moneyNames entry and whose bankName equals the chosen bank, ignoring case. The first
	 * match wins. It shows the branch, registers the handler and clears the amount. If nothing
	 * matches, selectedBankInfo keeps its previous value.
	 */
	protected void refreshSelectedBank()
	{
		if(bankSpinner.getSelectedItem() == null) {
			Logger.logErrorTag("TradeTransferActivity_Base", "bank is null!");
			return;
		}

		String bank = bankSpinner.getSelectedItem().toString();

		if(moneyNames.size() <= 0 ) {
			Logger.logErrorTag("TradeTransferActivity_Base", "money is null!");
			return;
		}
		// moneyIndex must be within moneyNames. It is set by moneySelectListener on the spinner
		// backed by that list.
		String money = moneyNames.get(moneyIndex);
		Logger.logDebugTag("TradeTransferActivity_Base", "bank = " + bank + ", money = " + money);

		for(int i = 0; i < app.tradeAccountBase.bankCardCount; i++) {
			TradeData.BankCardInfo bi = app.tradeAccountBase.bankCardList.get(i);
			// Cards with an empty cardNo or bankName are skipped rather than matched.
			if(bi.cardNo.length() <= 0 || bi.bankName.length() <= 0) {
				Logger.logErrorTag("TradeTransferActivity_Base", "bi.currencyName || bi.bankName is null!");
				continue;
			}
			if (bi.cardNo.compareToIgnoreCase(money) == 0 && bi.bankName.compareToIgnoreCase(bank) == 0) {
				selectedBankInfo = bi;

                selectedBankText.setText(selectedBankInfo.branchName);

				sendHandlerRequest();
				preparePasswordFields(bi);
				return;
			}
		}
	}

	/**
	 * Logs the card's flag fields and clears the amount field. A null card does nothing.
	 */
	protected void preparePasswordFields(TradeData.BankCardInfo bi)
	{
		if (bi != null) {
			Logger.logDebugTag("TradeTransferActivity_Base",
					"prepPasswordCtrls, " + "cxmm_flag=" + bi.openFlag + ", " + "qsmm_flag=" + bi.signFlag + ", " + "yzq_yhmm_flag="
							+ bi.limitFlag + ", " + "yzq_zjmm_flag=" + bi.feeFlag + ", " + "qzy_yhmm_flag=" + bi.pwdFlag + ", "
							+ "qzy_zjmm_flag=" + bi.linkFlag);

			amountEdit.setText("");
		}
	}
	
	/**
	 * Needs a selected bank and currency with non-empty text, and an amount that is neither empty
	 * nor ".". Any other text, such as "0" or "1.", passes this check.
	 */
	protected boolean validateInput()
	{
		// valid bank
		Object obj = bankSpinner.getSelectedItem();
		if(obj == null || obj.toString().length() <= 0) {
			Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_bank is null!");
			MessageToast.showDialog(context, "请选择银行！");
			return false;
		}
		
		// valid money
		obj = moneySpinner.getSelectedItem();
		if(obj == null || obj.toString().length() <= 0) {
			Logger.logErrorTag("TradeTransferActivity_Base", "m_spinner_money is null!");
			MessageToast.showDialog(context, "请选择币种！");
			return false;
		}

		// valid amount
		String money = amountEdit.getText().toString();
		if(money != null) {
			if ("".equals(money) ){
		    	MessageToast.showDialog(context, "请输入转出金额！");
				return false;
			}
		    else if(".".equals(money)){
		    	MessageToast.showDialog(context, "请填写正确数值！");
		    	return false;
		    }
		}
		else {
			MessageToast.showDialog(context, "请输入转出金额！");
			return false;
		}

		return true;
	}
	
	///////////////////////////////////////////////////////////
	///////////////// Request Data
	///////////////////////////////////////////////////////////
	protected void loadListData()
	{
		// totalNum is refreshed from the app on every page.
		totalNum = app.tradeCodeCount;
		Logger.logDebugTag("TradeTransferActivity_Base", "mTotalNum = " + totalNum);
		if(totalNum == 0) {// totalnum==0 但是表中有记录，我们不进行记录重置操作
			if (listAdapter.isEmpty()) {
				listRows.clear();
				listItems.clear();
			}
		}
		Logger.logDebugTag("TradeTransferActivity_Base", "loadListData total = " + totalNum + " : mStartPos = " + startPos
				+ " : RecNum = " + response.getRowCount());
		int recNum = response.getRowCount();
		int i = 0;
		// Writes response rows into the lists at startPos+i, overwriting existing slots or
		// appending at the current end, and stops once startPos+i+1 exceeds totalNum. Example:
		// startPos 50, totalNum 60 and 20 rows writes rows 0–9 to indexes 50–59 and breaks at i =
		// 10.
		for (i = 0; i < recNum; i++) {
			if (startPos + i + 1 > totalNum)
				break;

			Map<String, String> map = buildRowMap(i);
			// buildRowMap returns null only when response is null; the method then returns without
			// notifying the adapter.
			if (map == null)
				return;

			if (startPos + i < listRows.size()) {
				listRows.set(startPos + i , map);
			}
			else {
				listRows.add(map);
			}

			// use List item
			TradeListItemView.CellTable tempdata = buildListItem(map);
			if (startPos + i < listItems.size()) {
				listItems.set(startPos + i, tempdata);
			}
			else {
				listItems.add(tempdata);
			}
		}
		listAdapter.notifyDataSetChanged();
		return;
	}

	/**
	 * Makes one 100-wide dark-gray cell per displayKeys entry. Each key maps through nameMap to
	 * the field name used to read the row map. Key 1 gets a '*' when it equals the main bankCode.
	 * A value that buildRowMap already prefixed no longer equals bankCode, so it never gets a
	 * second star.
	 */
	protected TradeListItemView.CellTable buildListItem(Map<String, String> map)
	{
		TradeListItemView.CellTable tempdata = new TradeListItemView.CellTable();
		for (int i = 0; i < functionConfig.displayKeys.size(); i++)
		{
			String itemString = functionConfig.nameMap.get(functionConfig.displayKeys.get(i));

			if (functionConfig.displayKeys.get(i) == 1) {
				String ss = map.get(itemString);
				// 主账号前加 *
				if (ss.equals(app.tradeAccountBase.bankCode))
					ss = "*" + ss;
				tempdata.addItem(ss, 100, TradeColors.colorDarkGray);
			}
			else {
				tempdata.addItem(map.get(itemString), 100, TradeColors.colorDarkGray);
			}
		}

		return tempdata;
	}

	/**
	 * Moves the response cursor to row i and reads each configured column. Type id 6 is read as an
	 * int and turned into text; every other id is read as a string. Column id 1 gets a '*' prefix
	 * when it equals the main account's bankCode.
	 */
	protected Map<String, String> buildRowMap(int i)
	{
		Map<String, String> map = null;
		if (response != null && i >= 0) {
			response.seekRow(i);
			map = new HashMap<String, String>();
			for (int j = 0; j < fieldNames.length; j++) {
				String s = fieldNames[j].toString();
				String ss = new String();

				if (fieldTypes[j] == 6) {
					ss = String.valueOf(response.getInt(fieldTypes[j]));
				}
				else {
					ss = response.getString(fieldTypes[j]);
				}

				if (fieldTypes[j] == 1 && (ss.equals(app.tradeAccountBase.bankCode))) {
					ss = "*" + response.getString(fieldTypes[j]);
				}
				map.put(s, ss);
			}
		}

		return map;
	}

	protected void loadFunctionConfig()
	{
		// Also publishes the headers, names, ids, name map and code groups on the app object, so
		// every call overwrites those shared values.
		functionConfig = app.accountStore.getFunctionDetail(functionId);
		headers = functionConfig.headers;
		fieldNames = functionConfig.columnNames;
		fieldTypes = functionConfig.columnKeys;

		app.tradeCategoryNames = headers;
		app.tradeDisplayNames = fieldNames;
		app.tradeDisplayIds = fieldTypes;
		app.tradeNameMap = functionConfig.nameMap;
		app.tradeCategoryGroups = functionConfig.codeGroups;
	}

	/**
	 * Sends only when functionId is 307. It shows the progress dialog, registers the handler and
	 * submits the selected card's account, branch and type with the raw amount text. The type
	 * argument is not read.
	 */
	protected void sendTransfer(int type)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "SendRequest");

		if (functionId == 307) {
				showProgressDialog();
				app.tradeSession.setHandler(messageHandler);
				app.tradeSession.queryAllotment(selectedBankInfo.accountNo, selectedBankInfo.branchName, selectedBankInfo.bankType, amountEdit.getText().toString(), 0, null, null);
		}
	}

	private void sendHandlerRequest()
	{
		// Makes session replies reach this activity's messageHandler without sending a request.
		app.tradeSession.setHandler(messageHandler);
	}

	/**
	 * While app.tradeBusy is set, one call clears the flag and returns without sending. A nonzero
	 * type starts over from an empty list at position 0; type 0 keeps the rows for paging. The
	 * config is reloaded before every query.
	 */
	protected void sendFundQuery(int type)
	{
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}

		Logger.logDebugTag("TradeTransferActivity_Base", "SendQueryFundRequest");

		loadFunctionConfig();

		if (type != 0) {
			listRows.clear();
			listItems.clear();
			startPos = 0;
		}

		if (!isLoading) {
			isLoading = true;
			listAdapter.showLoadingFooter(true);
		}

		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryCreditInfo();
	}

	///////////////////////////////////////////////////////////
	///////////////// Progress
	///////////////////////////////////////////////////////////
	protected void showProgressDialog()
	{
		// A dialog that is already showing is dismissed and replaced by a new one. A non-null
		// dialog that isn't showing blocks a new one from being created.
		if (progressDialog != null && progressDialog.isShowing()) {
			dismissProgressDialog();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	/**
	 * Cancels, dismisses and nulls the dialog, so the next showProgressDialog builds a fresh one.
	 */
	protected void dismissProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	///////////////////////////////////////////////////////////
	///////////////// Msg Flutter
	///////////////////////////////////////////////////////////
	protected void setLoading(boolean status)
	{
		if (!status) {
			if (isLoading) {
				isLoading = false;
			}
			dismissProgressDialog();
			if (listAdapter != null)
				listAdapter.showLoadingFooter(false);
		}
	}

	/**
	 * Shares fieldNames through the app object and passes the config title under the "Title"
	 * extra.
	 */
	protected void openDetailActivity(Message msg)
	{
		app.tradeDetailLabels = fieldNames;

		Intent intent = new Intent(this, TradeDetailActivity.class);

		Bundle bundle = new Bundle();

		bundle.putString("Title", functionConfig.header.title);
		intent.putExtras(bundle);

		startActivity(intent);
	}

	// Msg Loop Flutter
	protected void handleUpdateData(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_UPDATE_DATA");
		// Loading ends for every update, whatever the result code.
		setLoading(false);

		// success code
		if (msg.arg1 == 41) {
			response = (RecordTable) msg.obj;
			response.first();
			String text = new String();
			String sn = new String();

			sn = response.getString(35);
			text = "您的请求已送出，流水号：" + sn;

			new AlertDialog.Builder(context)
					.setTitle("提示")
					.setMessage(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							amountEdit.setText("");
							sendFundQuery(1);
						}
					}).create().show();
		}
		else if (msg.arg1 == 43) {
			setLoading(false);
			amountEdit.setText("");
			response = (RecordTable) msg.obj;
			String amount = response.getString(40);
			amountEdit.setText(amount);
		}

		// Shows the outgoing and incoming serial numbers from columns 51 and 52, then reloads on
		// OK.
		if (msg.arg1 == 91) { // 资金台账间互转
			response = (RecordTable) msg.obj;
			response.first();
			String text = new String();
			String sn = new String();
			
			sn = response.getString(51);
			text = "资金台账间互转成功，转出流水号为：" + sn;
			sn = response.getString(52);
			text += "  转入流水号为：" + sn + "\n";
			text += "可对应到资金流水查询页面查询相关记录！";

			new AlertDialog.Builder(context)
					.setTitle("资金台账间互转")
					.setMessage(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendFundQuery(1);
						}
					}).create().show();
		}
		// A non-empty column 53 is shown as the message. If it is empty, a success text with the
		// amount from column 33 is shown instead.
		if (msg.arg1 == 92) { // 资金台账归集
			response = (RecordTable) msg.obj;
			response.first();
			String text = new String();
			String sn = new String();

			sn = response.getString(53);
			if(sn.length() <= 0) {
                text = app.tradeAccountBase.accountId + " 人民币 归集成功！";
                sn = response.getString(33);
                text += "\n归集金额：" + sn;
            }
			else {
                text = sn;
            }
			new AlertDialog.Builder(context)
					.setTitle("资金归集")
					.setMessage(text)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sendFundQuery(1);
						}
					}).create().show();
		}
		else if (msg.arg1 == 2 || msg.arg1 == 44 || msg.arg1 == 90 || msg.arg1 == 93) {
			setLoading(false);
			response = (RecordTable) msg.obj;
			loadListData();
		}

		// Stores the reply and moves to its first row without changing the screen.
		if (msg.arg1 == 45) {
			response = (RecordTable) msg.obj;
			response.first();
		}
	}

	/**
	 * Error code 44 empties both list buffers without notifying the adapter. msg.obj must be a
	 * String, and only non-empty text is shown.
	 */
	protected void handleRetError(Message msg)
	{
		Logger.logErrorTag("TradeTransferActivity_Base", "proc_MSG_RET_ERROR msg=" + msg.arg1);

		setLoading(false);
		if (msg.arg1 == 44) {
			listRows.clear();
			listItems.clear();
		}
		else if (msg.arg1 == 41 || msg.arg1 == 2) {
		}
		else if (msg.arg1 == 43) {
		}

		String text = (String) msg.obj;
		if (text.length() > 0) {
			AlertDialogHelper.show(context, "提示", text);
		}
	}

	/**
	 * Shows a dialog only while the activity isn't finishing and app.tradeWaiting is set. OK posts
	 * 213, which resets the trade tab and finishes the activity.
	 */
	protected void handleTimeout(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_TIMEOUT");
		setLoading(false);

		if (!isFinishing() && app.tradeWaiting) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								if (messageHandler != null)
								{
									Message subMsg = messageHandler.obtainMessage(213, 0, 0,
											Integer.valueOf(0));
									messageHandler.sendMessage(subMsg);
								}
						}
					}).create().show();
		}
	}

	/**
	 * Same flow as handleTimeout, with the lock title and message.
	 */
	protected void handleLock(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_LOCK");
		setLoading(false);

		if (!isFinishing() && app.tradeWaiting) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								if (messageHandler != null)
								{
									Message subMsg = messageHandler.obtainMessage(213, 0, 0,
											Integer.valueOf(0));
									messageHandler.sendMessage(subMsg);
								}
						}
					}).create().show();
		}
	}

	/**
	 * Same flow as handleTimeout. The dialog can't be cancelled, so leaving it requires OK and
	 * therefore closes the screen.
	 */
	protected void handleDisconnect(Message msg)
	{
		Logger.logDebugTag("TradeTransferActivity_Base", "proc_MSG_DISCONNECT");
		setLoading(false);

		if (!isFinishing() && app.tradeWaiting) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
								if (messageHandler != null)
								{
									Message subMsg = messageHandler.obtainMessage(213, 0, 0,
											Integer.valueOf(0));
									messageHandler.sendMessage(subMsg);
								}
						}
					}).create().show();
		}
	}
}
