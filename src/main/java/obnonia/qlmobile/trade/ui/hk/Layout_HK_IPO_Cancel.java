/*
 * A LinearLayout panel with two tabs: one lists items from app.getAlertList() in a scrolling table
 * and fills an entry form for the picked item, and the other lists records from app.getDataListE()
 * for cancel and modify actions. Every request goes through tradeService after
 * app.tradeSession.setHandler(uiHandler), so replies come back to uiHandler and, for what 200, to
 * dispatchMessage, which switches on arg1 to rebuild a table, fill the form or send the next
 * request. The eleven form EditTexts are cross-linked by text watchers that derive one amount from
 * another when the spinner is past its first entry. The selected record (order), the pending
 * action (f_count) and the lists behind both adapters live in fields shared by click listeners and
 * reply handlers, so the order in which clicks and replies arrive decides what the form shows.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data2.ConnectionProfile;
import obnonia.qlmobile.data2.IpoItem;
import obnonia.qlmobile.data2.KeyValue;
import obnonia.qlmobile.data2.OrderRecord;
import obnonia.qlmobile.data2.PayType;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.view.DateRangeDialog;
import obnonia.qlmobile.view.MessageDialog;
import obnonia.qlmobile.view.SimpleHVListView;
import obnonia.qlmobile.view.SimpleHVListView_SGJL;
import obnonia.qlmobile.view.SimpleListDialog;

public class Layout_HK_IPO_Cancel extends LinearLayout{
	public static final String TAG = Layout_HK_IPO_Cancel.class.getSimpleName();
	protected QLMobile app;
	protected Context context;
	protected View contentView;
	private TradeRequest tradeService;
	/**
	 * At most one progress dialog is held here: showProgress reuses one that is still showing, and
	 * hideProgress cancels it and sets the field back to null.
	 */
	ProgressDialog progressDialog;
	
	public interface PanelStatusListener{
		
	}
	private Button tabButtons[], b_cancel, b_apply, b_reset, b_gd, b_date;
	/**
	 * currentTab starts at 1 while bindViews marks tabButtons[0] as activeTab, so on the first
	 * build the switchTab call at the end of initView performs a real switch to the second tab,
	 * which shows tab_1 and queries the record list.
	 */
	private int currentTab = 1;
	private final int tabNone = -1;
	private final int tabOne = 1;
	private final int tabTwo = 2;
	private View activeTab, tab_0, tab_1;
	// -1: nothing pending, 1: cancel request sent, 2: selected order is being modified
	private int f_count = -1;
	/**
	 * nowButton mirrors the shown tab (0 or 1); once it becomes tabNone (-1), switchTab refuses
	 * every later switch.
	 */
	private int nowButton = 0, extraState = 0;
	/**
	 * Form fields by index, as the code below uses them: 0 item code, 1 item name, 2 a value
	 * derived as edits[7] times edits[3] / 100, 3 a percentage, 4 cashFee or marginFee, 5 price, 6
	 * quantity, 7 amount, 8 bank name, 9 availableAmount, 10 availableQuantity.
	 */
	private EditText edits[] = new EditText[11];
	/**
	 * Produces slash-separated year/month/day strings that are used both for the two date labels
	 * and as the arguments of queryByDate.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Both calendars start at the current time, so the first refreshDates asks for a range that
	 * begins and ends on the same day.
	 */
	private Calendar calendar_start = Calendar.getInstance();
	private Calendar calendar_end = Calendar.getInstance();
	
	/**
	 * Routes replies by what: 200 goes to dispatchMessage for data, and 201 to 204 go to the
	 * error, lock, timeout and disconnect dialogs; any other code only reaches the base handler.
	 */
	protected Handler uiHandler = new Handler(){
		@Override
		public void handleMessage (android.os.Message msg){
			switch (msg.what) {
			case 200:
				Layout_HK_IPO_Cancel.this.dispatchMessage(msg);
				break;
			case 201:
				showError(msg);
				break;
			case 202:
				showLockNotice(msg);
				break;
			case 203:
				showTimeout(msg);
				break;
			case 204:
				showDisconnect(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Acts only while the spinner is past its first entry: it derives edits[3] from the typed
	 * edits[2] and edits[7] as p*100/a, so 400 against 1000 gives 40.0, shown as 40.000. Both
	 * watchers are removed before edits[3] is written so the scale watcher does not write edits[2]
	 * back, and they must be re-added on each exit path, including the return that skips a zero
	 * amount.
	 */
	private TextWatcher priceTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(spinner.getSelectedItemPosition()!=0){
				edits[2].removeTextChangedListener(priceTextWatcher);
				edits[3].removeTextChangedListener(scaleTextWatcher);
				
				CharSequence input = s;
				String price = input.toString();
				String amount = edits[7].getText().toString();
				// An empty field or a lone "." cannot be parsed, so these cases skip the
				// calculation and only restore the listeners.
				if (input.length()!=0 && amount.length()!=0 && !price.equals(".")) {
					float p = Float.parseFloat(price);
					float a = Float.parseFloat(amount);
					if (a == 0) {
						edits[2].addTextChangedListener(priceTextWatcher);
						edits[3].addTextChangedListener(scaleTextWatcher);
						return;
					}
					float sc = p*100/a; 
					edits[3].setText(formatPrice(String.valueOf(sc)));
					edits[2].addTextChangedListener(priceTextWatcher);
					edits[3].addTextChangedListener(scaleTextWatcher);
				}else {
					
					edits[2].addTextChangedListener(priceTextWatcher);
					edits[3].addTextChangedListener(scaleTextWatcher);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Inverse of priceTextWatcher: it derives edits[2] = a*s/100 from the typed ratio and
	 * edits[7], so 40 with 1000 gives 400.0, shown as 400.000, and a zero amount simply yields
	 * 0.000. The same remove-then-re-add pairing keeps the two watchers from feeding each other.
	 */
	private TextWatcher scaleTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if(spinner.getSelectedItemPosition() != 0){
				edits[2].removeTextChangedListener(priceTextWatcher);
				edits[3].removeTextChangedListener(scaleTextWatcher);
				
				CharSequence input = s;
				String sc = input.toString();
				String amount = edits[7].getText().toString();
				if (sc.length()!=0 && amount.length()!=0 && !sc.equals(".")) {
					float s1 = Float.parseFloat(sc);
					float a = Float.parseFloat(amount);
					float p = a*s1/100;
					edits[2].setText(formatPrice(String.valueOf(p)));
					
					edits[2].addTextChangedListener(priceTextWatcher);
					edits[3].addTextChangedListener(scaleTextWatcher);
				}else {
					edits[2].addTextChangedListener(priceTextWatcher);
					edits[3].addTextChangedListener(scaleTextWatcher);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Casts the application context to QLMobile and builds the whole panel at once, so the Context
	 * passed in must belong to a QLMobile application.
	 */
	public Layout_HK_IPO_Cancel(Context context){
		super(context);
		this.app = (QLMobile)context.getApplicationContext();
		this.context = context;
		initView();
	}
	
	public Layout_HK_IPO_Cancel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private Spinner spinner;
	private ArrayList<PayType> list;
	private int selectedIndex, quantity;
	private OrderRecord order;
	
	private ListView upListView, downListView;
	private StockListAdapter upAdapter;
	private ResultListAdapter downAdapter;
	 
	private SimpleHVListView hvListView;
	/**
	 * Static, so every instance shares these row lists (and sgjlTableRows below); bindViews
	 * replaces each one with a new empty list on every initView.
	 */
	private static ArrayList<TableRow2> upTableRows;
	 
	private SimpleHVListView_SGJL hvListViewSgjl; 
	private static ArrayList<TableRow2> sgjlTableRows; 
	 
	/**
	 * Backing list of StockListAdapter; entry 0 also supplies the divisor (address) and the price
	 * (token) for the quantity watcher, and both are parsed as numbers there.
	 */
	private ArrayList<ConnectionProfile> candis = new ArrayList<ConnectionProfile>();
	/**
	 * Backing list of ResultListAdapter, replaced wholesale by loadResults.
	 */
	private ArrayList<KeyValue> results = new ArrayList<KeyValue>();
	private int extraSize = 350;
	
	private PanelStatusListener panelListener;
	
	/**
	 * Rebuilds the panel from scratch and runs more than once: from the constructor, on a screen
	 * change and after the 167 error dialog. tradeService is taken from app.tradeSession before
	 * bindViews and the hooks, and switchTab and refreshDates come last because they need the
	 * bound views and send the first requests. Each run discards the old views and listeners and
	 * resets the static row lists.
	 */
	private void initView(){
		Logger.logInfoTag(TAG, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		removeAllViews();
		
		contentView = LayoutInflater.from(context).inflate(R.layout.hk_trade_ipo, null);
		addView(contentView);
		
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		contentView.setLayoutParams(params);
		
		onPreInit();
		
		tradeService = ((TradeRequest)app.tradeSession);
		bindViews();
		onBindData();
		onPostInit();
		
		// On the first build this switches to the second tab and queries records; refreshDates
		// then issues a date query, so two requests go out back to back under one progress dialog.
		switchTab(tabButtons[currentTab]);
		refreshDates();
	}
	
	protected void onPreInit(){
		
	}
	
	protected void onBindData(){
		
	}
	
	protected void onPostInit(){
		
	}
	
	
	/**
	 * Handles data replies by arg1: 160 and 162 rebuild the two tables from app lists, 164 refills
	 * the result list, and 161 fills the form from app.getAlertItem(). Cases 163 and 2 send a
	 * follow-up request (queryOrders, queryFunds) and 161 calls refreshTradeData; none of these
	 * three hides the progress dialog.
	 */
	protected void dispatchMessage (Message msg){
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 160:			
				hideProgress();
				buildUpTable();
				break;
			case 162:
				hideProgress();
				buildSgjlTable();
				break;
			case 161:
				fillForm(app.getAlertItem());
				refreshTradeData();
				break;
			case 163:
				loadCandidates(app.getAlertItem());
				queryOrders(app.getAlertItem().code);			
				break;
			case 164:
				hideProgress();
				loadResults(app.getAlertItem());
				break;
			case 2:
				// Looks up the bank entry for the item's currencyType; when none exists it tries
				// id 4, and if that is missing too, edits[8] keeps its old text. resetValues
				// repeats the same lookup.
				TradeData.BankInfo expression = app.tradeAccountBase.findBankInfoById(app.getAlertItem().currencyType);
				Logger.logErrorTag("search", "已查询资金金额:" + app.getAlertItem().currencyType);
				if(expression == null){
					expression = app.tradeAccountBase.findBankInfoById(4);
					if(expression != null)
						edits[8].setText(expression.bankName);
				}else{
					edits[8].setText(expression.bankName);
				}
				queryFunds(app.getAlertItem().code);
				break;
			}
			break;
		}
	}
	
	/**
	 * Only the false case does anything; passing true leaves the progress state unchanged.
	 */
	protected void setBusy(boolean busy){
		if(!busy){
			hideProgress();
		}
	}
	
	/**
	 * arg1 picks the dialog. 162 always shows a dialog on app.mainTabHost and, after OK, reloads
	 * the record list and clears f_count if a cancel was pending (f_count 1). 167 goes to
	 * showMessage, which rebuilds the panel on OK, and anything else goes to AlertDialogHelper.
	 * The last two skip empty text, and all three cast obj to String.
	 */
	public void showError(Message message) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
		setBusy(false);
		if (message.arg1 == 162) {
			String str = (String) message.obj;
			Logger.logInfoTag("tag", "message="+str);
			new AlertDialog.Builder(app.mainTabHost).setTitle("信息").setMessage(str)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int index) {
					dialog.dismiss();
					if (f_count == 1) {
						queryCancelable("");
						f_count = -1;
					}
				}
			}).create().show();
		}else if (message.arg1 == 167) {
			String str = (String)message.obj;
			if (str.length() > 0) {
				showMessage(context, "提示", str);
			}
		} else {
			String str = (String)message.obj;
			if (str.length() > 0) {
				AlertDialogHelper.show(context, "提示", str);
			}
		}
		
	}
	
	/**
	 * Not cancelable, so the user must press OK, which reruns initView and discards the form
	 * contents and the selection.
	 */
	public void showMessage(Context context, String title, String msg){
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				initView();
			}
		}).show();
	}
	
	/**
	 * The timeout, lock and disconnect dialogs all hand control back through
	 * app.mainTabHost.resetTrade() on OK; only the disconnect dialog also disables dismissal with
	 * the back key.
	 */
	public void showTimeout(Message message) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		setBusy(false);
		new AlertDialog.Builder(context)
		.setTitle(R.string.trade_timeout_title)
		.setMessage(R.string.trade_timeout_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.mainTabHost.resetTrade();
			}
		}).create().show();
	}
	
	public void showLockNotice(Message message) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		setBusy(false);
		new AlertDialog.Builder(context)
		.setTitle(R.string.trade_lock_title)
		.setMessage(R.string.trade_lock_msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.mainTabHost.resetTrade();
			}
		}).create().show();
	}
	
	public void showDisconnect(Message message) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		setBusy(false);
		new AlertDialog.Builder(context)
		.setTitle(R.string.trade_disconnect_title)
		.setMessage(R.string.trade_disconnect_msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				app.mainTabHost.resetTrade();
			}
		}).create().show();
	}
	
	
	/**
	 * Looks up every view of the inflated layout and wires the listeners, so it must run after
	 * contentView is added. It also sets the starting look: the first tab highlighted as
	 * activeTab, a spinner with pay types 1 and 2, and watchers on edits[6], edits[2] and
	 * edits[3].
	 */
	private void bindViews() {
		tabButtons = new Button[2];
		tabButtons[0] =(Button) findViewById(R.id.button_0);
		tabButtons[1] = (Button) findViewById(R.id.button_1);
		
		// Each tab button gets an equal share of app.contentWidth; for example, 800 px across two
		// buttons gives 400 each, and integer division drops any remainder.
		int splitWidth = app.contentWidth / tabButtons.length;
		ViewGroup.LayoutParams params = tabButtons[0].getLayoutParams();
		params.width = splitWidth;
		tabButtons[0].setLayoutParams(params);
		tabButtons[0].setOnClickListener(tabClickListener);
		tabButtons[0].setTextColor(Color.WHITE);
		tabButtons[0].setBackgroundResource(R.drawable.sh_trade_bt1h);
		params = tabButtons[1].getLayoutParams();
		params.width = splitWidth;
		tabButtons[1].setLayoutParams(params);
		tabButtons[1].setOnClickListener(tabClickListener);
		tabButtons[1].setTextColor(Color.BLACK);
		
		activeTab = tabButtons[0];
		
		tab_0 = (View) findViewById(R.id.tab_0);
		tab_1 = (View) findViewById(R.id.tab_1);
		
		upAdapter = new StockListAdapter(context);
		upListView = (ListView)findViewById(R.id.listview_up);
		upListView.setAdapter(upAdapter);
		upListView.setOnItemClickListener(upItemClickListener);
		upListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		downAdapter = new ResultListAdapter(context);
		downListView = (ListView)findViewById(R.id.listview_down);
		downListView.setAdapter(downAdapter);
		downListView.setOnItemClickListener(downItemClickListener);
		
		upTableRows = new ArrayList<TableRow2>();
		hvListView = (SimpleHVListView) findViewById(R.id.HV_ListView);
		hvListView.setOnItemClickListener(hvItemListener);
		
		sgjlTableRows = new ArrayList<TableRow2>();
		hvListViewSgjl = (SimpleHVListView_SGJL) findViewById(R.id.HV_ListView_SGJL);
		hvListViewSgjl.setOnItemClickListener(hvSgjlListener);
		
		edits[0] = (EditText) findViewById(R.id.simple_text_0);
		edits[1] = (EditText) findViewById(R.id.simple_text_1);
		edits[2] = (EditText) findViewById(R.id.simple_text_2);
		edits[3] = (EditText) findViewById(R.id.simple_text_3);
		edits[4] = (EditText) findViewById(R.id.simple_text_4);
		edits[5] = (EditText) findViewById(R.id.simple_text_5);
		edits[6] = (EditText) findViewById(R.id.simple_text_6);
		edits[7] = (EditText) findViewById(R.id.simple_text_7);
		edits[8] = (EditText) findViewById(R.id.simple_text_8);
		edits[9] = (EditText) findViewById(R.id.simple_text_9);
		edits[10] = (EditText) findViewById(R.id.simple_text_10);
		
		spinner = (Spinner) findViewById(R.id.simple_spinner);
		
		// Types 1 and 2 sit at spinner positions 0 and 1, so list.get(selectedIndex).type is the
		// type sent with requests, and fillForm can select payType-1.
		list = new ArrayList<PayType>();
		list.add(new PayType(1, "现金申购"));
		list.add(new PayType(2, "融资申购"));
		ArrayAdapter<PayType> spinnerAdapter = new ArrayAdapter<PayType>(context, android.R.layout.simple_spinner_item, list);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			// Position 0 clears and disables edits[2] and edits[3] and shows cashFee. Position 1
			// enables them, fills a blank ratio from marginRatio, shows marginFee and recomputes
			// edits[2] = amount*ratio/100; these writes also trigger the two watchers, so the pair
			// ends up formatted to three decimals. Both branches read app.getAlertItem(), which
			// must not be null.
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				selectedIndex = position;
              if (position == 0) {
            	  edits[2].setText("");
            	  edits[2].setEnabled(false);
            	  edits[3].setEnabled(false);
            	  edits[3].setText("");
            	  edits[4].setText(app.getAlertItem().cashFee);
			}else if (position == 1) {
				edits[2].setEnabled(true);
				edits[3].setEnabled(true);
				if (edits[3].getText().toString().length() == 0) {
					edits[3].setText(app.getAlertItem().marginRatio);
				}
				edits[4].setText(app.getAlertItem().marginFee);
				
				String scale = edits[3].getText().toString();
				String amount = edits[7].getText().toString();
				if(scale.length()!=0 && amount.length()!=0){
					float sc = Float.parseFloat(scale);
					float a = Float.parseFloat(amount);
					float p = a*sc/100;
					edits[2].setText(formatPrice(String.valueOf(p)));
				}
				
			}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// Recomputes the amount in edits[7] whenever the quantity changes, as
		// price*quantity/divisor using candis entry 0: token 3000, quantity 1000 and address 500
		// give 6000.00. An empty quantity counts as 0, and with no candidates the divisor stays 0,
		// so edits[7] is left alone. Past the first spinner entry, edits[2] is then refreshed from
		// edits[3] and the new amount.
		edits[6].addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String num = s.toString();
				if(num.length()==0){
					quantity = 0;
				}else {
					quantity = Integer.parseInt(num);
				}
				
				String amnt = "0";
				String price = "0";
				int amount = 0;
				double pp = 0;
				if(candis.size()>0){
					ConnectionProfile al = candis.get(0);
					amnt = al.address;
					price = al.token;
				}
				
				amount = Integer.parseInt(amnt);
				pp = Double.parseDouble(price);
				if(amount!=0){
					double a = pp*quantity/amount;
					edits[7].setText(formatNumber(a, numberFormatStr));
					
					if (spinner.getSelectedItemPosition() != 0) {
						String s1 = edits[3].getText().toString();
						String s2 = edits[7].getText().toString();
						if (s1.length() != 0 && s2.length() != 0 && !s1.equals(".")) {
							float s10 = Float.parseFloat(s1);
							float s20 = Float.parseFloat(s2);
							float p1 = s10*s20/100;
							edits[2].setText(formatPrice(String.valueOf(p1)));
						}
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Attached after the spinner and quantity listeners; each of these two watchers acts only
		// when the spinner is past entry 0.
		edits[2].addTextChangedListener(priceTextWatcher);
		edits[3].addTextChangedListener(scaleTextWatcher);
		
		b_apply = (Button) findViewById(R.id.apply);
		b_apply.setOnClickListener(clickListener);
		b_reset = (Button) findViewById(R.id.reset);
		b_reset.setOnClickListener(clickListener);
		b_cancel = (Button)findViewById(R.id.btn_cd);
		b_cancel.setOnClickListener(clickListener);
		b_gd = (Button)findViewById(R.id.btn_gd);
		b_gd.setOnClickListener(clickListener);
		b_date = (Button)findViewById(R.id.btn_date);
		b_date.setOnClickListener(clickListener);
		tv_sd = (TextView) findViewById(R.id.tv_startdate);
		tv_ed = (TextView) findViewById(R.id.tv_enddate);
		moveLayout = (View) findViewById(R.id.layout_need_move);
	}
	
	private void showToast(String str){
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * The apply button's label selects the mode: 改单 starts the modify flow for order, and any
	 * other label validates first, then either shows a MessageDialog (when
	 * QLMobile.ipoAlertDialogFlag is 1) whose confirm leads to confirmApply, or calls confirmApply
	 * directly. The cancel and modify buttons both need a non-empty app.getDataListE() and a
	 * selected order with a non-empty code.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.apply:
				if (b_apply.getText().equals("改单")) {
					confirmModify(order);
				}else {
					if (validateInput()) {
						if(QLMobile.ipoAlertDialogFlag == 1){
							MessageDialog noticeDialog = new MessageDialog(app.mainTabHost,R.style.Theme_NoTitleAlertDialog);
							noticeDialog.setListener(confirmListener);
							noticeDialog.show();
						}else{
							confirmApply();
						}
					}
				}
				
				break;
			case R.id.reset:
				resetForm();
				break;
			case R.id.btn_date:
				DateRangeDialog ddr = new DateRangeDialog(app.mainTabHost,calendar_start.get(Calendar.YEAR), 
						calendar_start.get(Calendar.MONTH), calendar_start.get(Calendar.DAY_OF_MONTH),
						calendar_end.get(Calendar.YEAR),calendar_end.get(Calendar.MONTH),calendar_end.get(Calendar.DAY_OF_MONTH));
				ddr.setListener(dateListener);
				ddr.show();
				break;
			case R.id.btn_cd:
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
				}else {
					if (order == null || order.code.length() == 0) {
						showToast("请选择需要修改的记录！");
					}else{
						confirmCancel(order);
					}
				}
				break;
			case R.id.btn_gd:
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
				}else {
					if (order == null || order.code.length() == 0) {
						showToast("请选择需要修改的记录！");
					}else{
						if (order.modifiable == 0) {
							showToast("不可撤改！");
						}else {
							// f_count 2 must be set before queryByStock so that, when fillForm
							// next runs (arg1 161), the order's pay type, total, ratio, quantity
							// and amount overwrite the item defaults. performClick shows the first
							// tab, and the new label routes the next apply click to confirmModify.
							f_count = 2;
							tabButtons[0].performClick();  
							b_apply.setText("改单");
							queryByStock(order.code);
						}
						
					}
				}
				break;
			}
		}
	};
	
    /**
     * Rechecks modifiable because the btn_cd path reaches this without that check; payType 1 shows
     * the first pay type name and any other value shows the second. Only the dialog's confirm sets
     * f_count to 1 and submits, so a dismissed dialog leaves no pending cancel.
     */
    private void confirmCancel(OrderRecord order){
    	if (order.modifiable == 0) {
			showToast("不可撤改！");
		}else {
			String[] params_cD = { "IPO撤单", order.code, order.name, order.quantity, 
	        		   order.payType == 1 ? list.get(0).name : list.get(1).name,
	        				   "您确认撤单吗？"};
	        SimpleListDialog cancelDialog = new SimpleListDialog(app.mainTabHost,R.style.Theme_NoTitleSettingDialog, params_cD);
	        cancelDialog.show();
	        cancelDialog.setListener(new SimpleListDialog.OnConfirmListener() {
				
				@Override
				public void onConfirm() {
					f_count = 1;
					// order here is the method parameter captured by the listener, so picking
					// another row while the dialog is open does not change what is submitted;
					// deadline is passed in the marketCode slot.
					submitCancel(order.orderId, order.code, order.payType, order.deadline, order.quantity, order.amount, order.financingTotal, order.financingRatio);
				}
			});
		}
		
	}
    
    private MessageDialog.OnConfirmListener confirmListener = new MessageDialog.OnConfirmListener() {
		@Override
		public void onConfirm() {
			confirmApply();
		}
	};
	
	/**
	 * Applies the same checks as validateInput, except that any non-empty code passes; the total
	 * and ratio are required only for type 2. The pay type and all form values are read again
	 * inside onConfirm, so edits made while the dialog is open are the ones sent.
	 */
	private void confirmModify(OrderRecord _order){
		if(_order == null){
			Logger.logInfoTag("tag", "Sorry,we made a big bug here.");
		}else{
			if(edits[0].getText().toString().length()==0){
				showToast("请先选择需要申购的证券。");
			}else{
				int code = list.get(selectedIndex).type;
				if(edits[2].getText().toString().length()==0 && code == 2){
					showToast("请输入融资总数。");
				}else if(edits[3].getText().toString().length()==0 && code == 2){
					showToast("请输入融资比例。");
				}else if(edits[6].getText().toString().length()==0){
					showToast("请输入需要申购数量。");
				}else{
					String[] params_cD = { "IPO改单", _order.code, edits[1].getText().toString(), 
							edits[6].getText().toString(), list.get(selectedIndex).name, "您确认改单吗？"};
					SimpleListDialog cancelDialog = new SimpleListDialog(app.mainTabHost,R.style.Theme_NoTitleSettingDialog, params_cD);
					cancelDialog.show();
					cancelDialog.setListener(new SimpleListDialog.OnConfirmListener() {
						
						@Override
						public void onConfirm() {
							int code = list.get(selectedIndex).type;
							String fundAmnt = edits[2].getText().toString();
							String fundScale = edits[3].getText().toString();
							String amount = edits[6].getText().toString();
							String prc = edits[7].getText().toString();
							String cashP = edits[4].getText().toString();
							submitModify(_order.orderId, _order.code, code, cashP, amount, prc, fundAmnt, fundScale);
						}
					});
				}
			}	
		}
	}
	
	/**
	 * Empties every field, both candidate lists and the app's current item, and clears the table
	 * selection. Fields are cleared in index order, so edits[7] is blanked after the quantity
	 * watcher has already reacted to the empty edits[6].
	 */
	public void resetForm(){
		spinner.setSelection(0);
		edits[0].setText("");
		edits[1].setText("");
		edits[2].setText("");
		edits[3].setText("");
		edits[4].setText("");
		edits[5].setText("");
		edits[6].setText("");
		edits[7].setText("");
		edits[8].setText("");
		edits[9].setText("");
		edits[10].setText("");
		
		candis.clear();
		upListView.setVisibility(View.GONE);
		upAdapter.notifyDataSetChanged();
		upListView.setVisibility(View.VISIBLE);
		
		results.clear();
		downListView.setVisibility(View.GONE);
		downAdapter.notifyDataSetChanged();
		downListView.setVisibility(View.VISIBLE);
		
		IpoItem lpi = app.getAlertItem();
		lpi.clear();
		selectedRow = -1;
		hvListView.setSelection(-1);
	}
	
    /**
     * Shows the code, name, quantity and pay type name for confirmation; nothing is sent until the
     * dialog's confirm runs submitApplyFromForm.
     */
    private void confirmApply(){
		String[] params_cs = { "IPO申购", edits[0].getText().toString(), edits[1].getText().toString(), 
				                               edits[6].getText().toString(), list.get(selectedIndex).name, "您确认申购吗？"};
		
		SimpleListDialog dialog = new SimpleListDialog(app.mainTabHost,R.style.Theme_NoTitleSettingDialog, params_cs);
		dialog.show();
		dialog.setListener(new SimpleListDialog.OnConfirmListener() {
			
			@Override
			public void onConfirm() {
				submitApplyFromForm();
			}
		});
	}
	//提交申购
	private void submitApplyFromForm(){
		// Reads the pay type and the form fields at submit time and passes them in the order
		// submitApply expects: code, type, edits[2], edits[3], edits[6], edits[7], edits[4].
		int code = list.get(selectedIndex).type;
		 String fundAmnt = edits[2].getText().toString();
		 String fundScale = edits[3].getText().toString();
		 String amount = edits[6].getText().toString();
		 String prc = edits[7].getText().toString();
		 String cashPrice = edits[4].getText().toString();
		 submitApply(edits[0].getText().toString(), code, fundAmnt, fundScale, amount, prc, cashPrice);
	}
	
	/**
	 * Two fixed decimals with optional integer digits, so 6000 becomes 6000.00 and 0.5 becomes
	 * .50.
	 */
	private String numberFormatStr = "############.00";
	
	/**
	 * Returns null after printing the stack trace when the pattern is invalid or the value cannot
	 * be formatted.
	 */
	public static String formatNumber(Number number, String pattern) {
		String returnStr = null;

		try {
			DecimalFormat df = new DecimalFormat(pattern);
			returnStr = df.format(number);
		} catch (Exception e) {
			e.printStackTrace();
			return returnStr;
		}

		return returnStr;
	}
	
	/**
	 * Returns null for null or empty input and "0.000" for unparsable text; otherwise it gives
	 * three decimals with DecimalFormat's default half-even rounding, so "400.0" becomes 400.000.
	 * The value passes through float, so long inputs lose precision before formatting.
	 */
	public String formatPrice(String n) {
		if (n == null || n.length() <= 0) {
			return null;
		}

		float f = 0;
		try {
			f = Float.parseFloat(n);
		} catch (Exception e) {
			e.printStackTrace();
			return "0.000";
		}
		String p = "0.000";
		DecimalFormat format = new DecimalFormat(p);
		
		return format.format(f);
	}
	
	
	
	
	private TextView tv_sd, tv_ed;
	private View moveLayout;
	/**
	 * Writes both labels from the calendars, then queries using the label text, so the request
	 * carries exactly the strings shown.
	 */
	protected void refreshDates() {
		tv_ed.setText(dateFormat.format(calendar_end.getTime()));
		tv_sd.setText(dateFormat.format(calendar_start.getTime()));
		queryByDate(tv_sd.getText().toString(), tv_ed.getText().toString());
	}
	/** * 作用是响应按钮点击、切换tab页面等操作 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchTab(v);
		}
	};
	
	
	/**
	 * Does nothing when v is already active or when tabNone has disabled switching. The old tab
	 * gets its plain background (bt1, bt3, or bt2 for a view outside tabButtons) before the new
	 * one gets its highlighted one. Only a switch to the second tab sends a query, which refreshes
	 * the record list each time that tab is shown.
	 */
	private void switchTab(View v){
		if (v == activeTab) {
			return;
		}
		if (nowButton == tabNone) {
			return;
		}
		if (activeTab == tabButtons[0]) {
			activeTab.setBackgroundResource(R.drawable.sh_trade_bt1);
		}else if (activeTab == tabButtons[1]) {
			activeTab.setBackgroundResource(R.drawable.sh_trade_bt3); 
		}
		else {
			activeTab.setBackgroundResource(R.drawable.sh_trade_bt2);
		}
		((Button)activeTab).setTextColor(Color.BLACK);
	
		if (v == tabButtons[0]) { 
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
			nowButton = 0;
			tab_0.setVisibility(View.VISIBLE);
			tab_1.setVisibility(View.GONE);
			this.currentTab = 0;
		}else if (v == tabButtons[1]) {
			v.setBackgroundResource(R.drawable.sh_trade_bt3h); 
			nowButton = 1;
			tab_0.setVisibility(View.GONE);
			tab_1.setVisibility(View.VISIBLE);
			queryCancelable("");
			this.currentTab = 1;
		} 
		else {  
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
			nowButton = tabNone;
			tab_0.setVisibility(View.GONE);
			tab_1.setVisibility(View.GONE);
		}
		((Button)v).setTextColor(Color.WHITE);
		
		activeTab = v;
		
		onTabChanged(nowButton);
	}
	
	
	private void onTabChanged(int currentTabId){
	}
	
	/**
	 * Returning false leaves every key unhandled by this view.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	
	
	
	/**
	 * Saves the table position, the spinner and the four derived or typed amounts, rebuilds the
	 * layout, then restores them. The restore must come after refreshAfterLayout, because fillForm
	 * blanks edits[2], edits[6] and edits[7].
	 */
	public void onScreenChange() {
		Logger.logInfoTag(TAG, "proc_EVENT_ScreenChange");
		
		int nowPosition = hvListView.getPosition();
		int spinnerPosition = spinner.getSelectedItemPosition();
		String sum = edits[2].getText().toString();
		String rate = edits[3].getText().toString();
		String quality = edits[6].getText().toString();
		String count =  edits[7].getText().toString();
		
		initView();
		
		refreshAfterLayout();
		
		this.resetValues(nowPosition, spinnerPosition, sum, rate, quality, count);
	}
	
	/**
	 * Refills the table and the form from data already held by app, without sending any request.
	 */
	private void refreshAfterLayout(){
		buildUpTable();
		fillForm(app.getAlertItem());
	}
	
	/**
	 * Fields are written in order, so setting edits[6] fires the quantity watcher, which may
	 * recompute edits[7] before the saved count overwrites it. The bank lookup and the date labels
	 * repeat what dispatchMessage and refreshDates do, but without querying.
	 */
	private void resetValues(int rowIndex, int spinnerIndex, String sum,
			String rate, String quality, String count) {
		Logger.logErrorTag(TAG, "resetValues--->rowIndex = " + rowIndex);
		hvListView.setSelection(rowIndex);
		spinner.setSelection(spinnerIndex);
		edits[2].setText(sum);
		edits[3].setText(rate);
		edits[6].setText(quality);
		edits[7].setText(count);
		TradeData.BankInfo bank = app.tradeAccountBase.findBankInfoById(app.getAlertItem().currencyType);
		if(bank == null){
			bank = app.tradeAccountBase.findBankInfoById(4);
			if(bank != null)
				edits[8].setText(bank.bankName);
		}else{
			edits[8].setText(bank.bankName);
		}
		tv_ed.setText(dateFormat.format(calendar_end.getTime()));
		tv_sd.setText(dateFormat.format(calendar_start.getTime()));
	}
	
	
	
	
/*	################################################################### Tell TradeData to do sth... ############################################################################### */
	
	private DateRangeDialog.OnDateSetListener dateListener = new DateRangeDialog.OnDateSetListener() {
		
		// Months arrive in Calendar's zero-based form and are stored unchanged; the labels are
		// then reformatted and the range query is sent with them.
		@Override
		public void onDateSet(int startYear, int startMonth, int startDay,
				int endYear, int endMonth, int endDay) {
			calendar_start.set(Calendar.YEAR,startYear);
			calendar_start.set(Calendar.MONTH,startMonth);
			calendar_start.set(Calendar.DAY_OF_MONTH,startDay);
			calendar_end.set(Calendar.YEAR,endYear);
			calendar_end.set(Calendar.MONTH,endMonth);
			calendar_end.set(Calendar.DAY_OF_MONTH,endDay);
			tv_sd.setText(dateFormat.format(calendar_start.getTime()));
			tv_ed.setText(dateFormat.format(calendar_end.getTime()));
			String start = tv_sd.getText().toString();
			String end = tv_ed.getText().toString();
			queryByDate(start, end);
		}
	}; 
	
	/**
	 * Each request helper shows progress (reusing an open dialog) and points app.tradeSession at
	 * uiHandler before calling tradeService, so the reply is routed to this panel's handler.
	 */
	private void queryByDate(String start, String end){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryStatement(start, end);
	}
	
	private void queryByStock(String code){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.cancelPending(code);
	}
	
	private void queryFunds(String code){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryMarketData(code);
	}
	
	private void queryOrders(String code){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryStockStatus(code);
	}
	
	private void queryCancelable(String code){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryHoldings(code);
	}
	
	private void submitApply(String code, int type, String sum, String rate, String quality, String count, String cashPrice){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryTransferDetail(code, type, sum, rate, quality, count, cashPrice);
	}
	
	/**
	 * Callers pass the record's orderId as accountNum and its code as indentity, followed by type,
	 * fee, quantity, amount, total and ratio.
	 */
	private void submitModify(String accountNum, String indentity, int type, String cashPrice, String amount, String unitPrice, String fund_sum, String fund_scale){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryTransferDetailExt(accountNum, indentity, type, cashPrice, amount, unitPrice, fund_sum, fund_scale);
	}
	
	/**
	 * Positional: confirmCancel passes orderId, code, payType, deadline, quantity, amount,
	 * financingTotal and financingRatio, in that order.
	 */
	private void submitCancel(String accountNum, String indentity, int type, String marketCode, String amount, String unitPrice, String fund_sum, String fund_scale){
		showProgress();
		app.tradeSession.setHandler(uiHandler);
		tradeService.queryTransferDetailThird(accountNum, indentity, type, marketCode, amount, unitPrice, fund_sum, fund_scale);
	}
	
	
	
	private int columnWidth_item0;
	/**
	 * Passed for every TableCell argument that these tables leave unset.
	 */
	private int noValue = -10001;
	
	/**
	 * Unlike the other request helpers, this one shows no progress dialog.
	 */
	private void refreshTradeData() {
		app.tradeSession.setHandler(uiHandler);
		app.tradeSession.queryCreditInfo();
	}
	
	/**
	 * Builds one row per item in a copy of app.getAlertList(). Cell 0 is always the code, and the
	 * other cells follow the column ids in SimpleHVListView.rightCells, so totalCols must exceed
	 * every index written (0 to 9). Rows are placed from hvListView.getStartPos(): existing
	 * positions are updated, new ones appended, and rows past the list end removed, so start 0
	 * with 5 old rows and 3 items updates rows 0 to 2 and drops rows 3 and 4.
	 */
	private void buildUpTable(){
		long startTime = System.currentTimeMillis();
		
		columnWidth_item0 = 100;
		int totalCols = hvListView.getTotalCols();
		int rightCols = hvListView.getRightCols();
		
		// Iterates a shallow copy of the app's list, so the loop bound is fixed at the size seen
		// here.
		ArrayList<IpoItem> _PriceAlertList = (ArrayList<IpoItem>) app.getAlertList().clone();
		
		int listSize = _PriceAlertList.size();
		// The cells array is reused across rows, but every slot gets a new TableCell before use,
		// so rows never share cells.
		TableCell cells[] = new TableCell[totalCols];
		for (int i = 0; i < listSize; i++) {
			IpoItem pai = _PriceAlertList.get(i);
			
			TableRow2 row = new TableRow2(totalCols);
			cells[0] = new TableCell(0, pai.code, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[1] = new TableCell(1, pai.name, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[2] = new TableCell(2, pai.price, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[3] = new TableCell(3, pai.marginFee, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[4] = new TableCell(4, pai.financingRate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[5] = new TableCell(5, pai.cashFee, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[6] = new TableCell(6, pai.applyDate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[7] = new TableCell(7, pai.listingDate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[8] = new TableCell(8, pai.closingDate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[9] = new TableCell(9, pai.marginClosingDate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
	
			row.cells.add(cells[0]);
			for (int j = 0; j < rightCols; j++) {
				int iii = SimpleHVListView.rightCells[j].getColumnId();
				row.cells.add(cells[iii]);
			}

			int startPos = hvListView.getStartPos();
			if((i + startPos) < upTableRows.size()){
				upTableRows.set(i+startPos, row);
				hvListView.updateRow(i+startPos, row, pai);			
			}else{
				upTableRows.add(row);
				hvListView.addRow(row, pai);
			}
		}
		int rowEnd = hvListView.getStartPos() + listSize;
		if (rowEnd < upTableRows.size()) {
			upTableRows.subList(rowEnd, upTableRows.size()).clear();
			hvListView.removeRowsFrom(rowEnd);
		}
		long endTime = System.currentTimeMillis();
		Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:"+ (endTime-startTime));
	}
	
	/**
	 * Same update, append and trim scheme as buildUpTable, applied to a copy of
	 * app.getDataListE(), with nine cells (indices 0 to 8) ordered by
	 * SimpleHVListView_SGJL.rightColumns; each row is added together with its OrderRecord.
	 */
	private void buildSgjlTable(){
		long startTime = System.currentTimeMillis();
		
		columnWidth_item0 = 100;
		int totalCols = hvListViewSgjl.getTotalCols();
		int rightCols = hvListViewSgjl.getRightCols();
		ArrayList<OrderRecord> _PriceAlertumList = (ArrayList<OrderRecord>) app.getDataListE().clone();
		int listSize = _PriceAlertumList.size();
		TableCell cells[] = new TableCell[totalCols];
		for (int i = 0; i < listSize; i++) {
			OrderRecord pai = _PriceAlertumList.get(i);
			  
			TableRow2 row = new TableRow2(totalCols);
			cells[0] = new TableCell(0, pai.code, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[1] = new TableCell(1, pai.applyDate, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[2] = new TableCell(2, pai.status, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[3] = new TableCell(3, pai.quantity, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[4] = new TableCell(4, pai.amount, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[5] = new TableCell(5, pai.financingTotal, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[6] = new TableCell(6, pai.financingRatio, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			cells[7] = new TableCell(7, pai.remark, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			
			cells[8] = new TableCell(8, pai.orderId, Color.BLACK, noValue, 16, noValue, columnWidth_item0, Gravity.CENTER, noValue, noValue);
			
	
			row.cells.add(cells[0]);
			for (int j = 0; j < rightCols; j++) {
				int iii = SimpleHVListView_SGJL.rightColumns[j].getColumnId();
				row.cells.add(cells[iii]);
			}
			int startPos = hvListViewSgjl.getStartPos();
			if((i + startPos) < sgjlTableRows.size()){
				sgjlTableRows.set(i+startPos, row);
				hvListViewSgjl.updateRow(i+startPos, row, pai);			
			}else{
				sgjlTableRows.add(row);
				hvListViewSgjl.addRow(row, pai);
			}
		}
		int rowEnd = hvListViewSgjl.getStartPos() + listSize;
		if (rowEnd < sgjlTableRows.size()) {
			sgjlTableRows.subList(rowEnd, sgjlTableRows.size()).clear();
			hvListViewSgjl.removeRowsFrom(rowEnd);
		}
		long endTime = System.currentTimeMillis();
		Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:"+ (endTime-startTime));
	}
	
	
	/**
	 * Index of the chosen item row, or -1 when none is chosen.
	 */
	private int selectedRow = -1;
	/**
	 * Picking an item leaves modify mode by restoring the apply label. Only when its code differs
	 * from app.getAlertItem() does it clear the candidate lists, select the row and query by code;
	 * picking the same item again changes nothing else.
	 */
	private SimpleHVListView.OnItemClickListener hvItemListener = new SimpleHVListView.OnItemClickListener() {
		@Override
		public void onItemClick(View tableRow, int position) {
			IpoItem alertItem = (IpoItem)tableRow.getTag();
			if (alertItem == null) {
				Logger.logInfoTag("tag", "IPO is null.");
			} else {
				Logger.logInfoTag("tag", "instance===="+alertItem.code);
				if (b_apply.getText().equals("改单")) {
					b_apply.setText("申购");
				}
				if (app.getAlertItem().code.equals(alertItem.code)) {
					Logger.logInfoTag("tag", "The same stock.");
				}else {
					upadteLayout(alertItem,position);
					queryByStock(alertItem.code);
				}
				
			}
		}
	};
	
	/**
	 * Resets the highlighted candidate and empties both lists before the new query, so entries
	 * from the previous item are not shown for the new one.
	 */
	private void upadteLayout(IpoItem item, int position){
		selectedPosition = -1;
		candis.clear();
		upListView.setVisibility(View.GONE);
		upAdapter.notifyDataSetChanged();
		upListView.setVisibility(View.VISIBLE);
		
		results.clear();
		downListView.setVisibility(View.GONE);
		downAdapter.notifyDataSetChanged();
		downListView.setVisibility(View.VISIBLE);
		
		hvListView.setSelection(position);
		selectedRow = position;
	}
	
	/**
	 * Selecting a record row only stores it in order; cancel and modify act on that record until
	 * another row is picked.
	 */
	private SimpleHVListView_SGJL.OnItemClickListener hvSgjlListener = new SimpleHVListView_SGJL.OnItemClickListener() {
		@Override
		public void onItemClick(View tableRow) {
			order = (OrderRecord)tableRow.getTag();
		}
	};
	
	/**
	 * Null input leaves the form as it is. Otherwise it fills code, name, price and availability,
	 * picks the fee and ratio by the current spinner position, and clears the total, quantity and
	 * amount. When a modify is pending (f_count 2), it then copies the selected order's values and
	 * clears f_count, so this happens once per modify, and order must be set by then.
	 */
	private void fillForm(IpoItem _info){
		if (_info != null) {
			edits[0].setText(_info.code);
			edits[1].setText(_info.name);
			
			edits[2].setText("");
			if(spinner.getSelectedItemPosition() == 0) {
				edits[3].setText("");
				edits[4].setText(_info.cashFee);
			} else {
				edits[3].setText(_info.marginRatio);
				edits[4].setText(_info.marginFee);	
			}
			  
			edits[5].setText(_info.price);
			edits[6].setText("");
			edits[7].setText("");
			edits[9].setText(_info.availableAmount);
			edits[10].setText(_info.availableQuantity);
			if (f_count == 2) {
				// payType 1 or 2 becomes spinner position 0 or 1, matching the order of list.
				spinner.setSelection(order.payType-1);
				edits[2].setText(order.financingTotal);
				edits[3].setText(order.financingRatio);
				edits[6].setText(order.quantity);
				edits[7].setText(order.amount);
				
				f_count = -1;
			}
		}
	}
	
	/*##################################################################### Compose ListView #############################################*/ 
	
	private void loadCandidates(IpoItem pai){
		// Replaces candis with a shallow copy of app.getPriceAlerts(); the adapter reads the field
		// directly, so the notify that follows is what makes the list show the new rows.
		candis = (ArrayList<ConnectionProfile>)app.getPriceAlerts().clone();
		upListView.setVisibility(View.GONE);
		upAdapter.notifyDataSetChanged();
		upListView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same as loadCandidates, for results taken from app.getDataListD().
	 */
	private void loadResults(IpoItem pai){
		results = (ArrayList<KeyValue>) app.getDataListD().clone();
		downListView.setVisibility(View.GONE);
		downAdapter.notifyDataSetChanged();
		downListView.setVisibility(View.VISIBLE);
	}
	
	private int selectedPosition = -1;
	
	 /**
	  * Copies the candidate into quantity and amount. Writing edits[6] first runs the quantity
	  * watcher, and then edits[7] is overwritten with the candidate's own token. Past the first
	  * spinner entry, the total is recomputed as ratio*amount/100, so 40 and 6000 give 2400.000;
	  * an empty or "." ratio returns early.
	  */
	 AdapterView.OnItemClickListener upItemClickListener =  new AdapterView.OnItemClickListener() {
		 @Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ConnectionProfile al = candis.get(position);
			if(al != null){
					edits[6].setText(al.address);
					edits[7].setText(al.token);
					if(spinner.getSelectedItemPosition()!=0){
						String s1 = edits[3].getText().toString(); 
						String s2 = edits[7].getText().toString();
						if (s1.length() == 0 || s2.length() == 0 || s1.equals(".")) {
							return;
						}
						float s10 = Float.parseFloat(s1);
						float s20 = Float.parseFloat(s2);
						float p1 = s10*s20/100;
						edits[2].setText(formatPrice(String.valueOf(p1)));
					}
					
					
				// notifyDataSetInvalidated makes the list redraw its rows, so the highlight moves
				// to selectedPosition.
				selectedPosition = position;
				upListView.setVisibility(View.GONE);
				upAdapter.notifyDataSetInvalidated();
				upListView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	AdapterView.OnItemClickListener downItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			KeyValue rr = results.get(position);
			if (rr == null) {
			}
		}
	};
	
	/**
	 * Shows each KeyValue as key and value; isEnabled returns false for every row, so rows cannot
	 * be selected.
	 */
	class ResultListAdapter extends BaseAdapter {
		private Context _context;
	
		ResultListAdapter(Context context) {
			_context = context;
		}
		
		@Override
		public int getCount() {
			return results.size();
		}
	
		@Override
		public Object getItem(int position) {
			return results.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	
		/**
		 * Reuses convertView when one is given and rebinds both texts every time, so recycled rows
		 * never keep old values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
			}
			
			TextView t0 = (TextView) view.findViewById(R.id.simple_item_0);
			TextView t1 = (TextView) view.findViewById(R.id.simple_item_1);
			
			KeyValue rr = results.get(position);
			
			t0.setText(rr.key);
			t1.setText(rr.value);
			
			return view;
		}
	
	}
	
	/**
	 * Shows each candidate's address and token and highlights the row at selectedPosition.
	 */
	class StockListAdapter extends BaseAdapter {
		private Context _context;
	
		StockListAdapter(Context context) {
			_context = context;
		}
		
		@Override
		public int getCount() {
			return candis.size();
		}
	
		@Override
		public Object getItem(int position) {
			return candis.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater li = (LayoutInflater) _context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = li.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
			}
			
			TextView t0 = (TextView) view.findViewById(R.id.simple_item_0);
			TextView t1 = (TextView) view.findViewById(R.id.simple_item_1);
			View rr = view.findViewById(R.id.simple_item);
			// Both branches set a colour because a recycled view may still carry another row's
			// highlight.
			if (selectedPosition == position) {
				rr.setBackgroundColor(0xff38bbff);
			}else{
				rr.setBackgroundColor(0xffffffff);
			}
			
			ConnectionProfile al = candis.get(position);
			t0.setText(al.address);
			t1.setText(al.token);
			
			return view;
		}
	
	}
	
	
	
	public void setOnPanelStatusChangedListener(PanelStatusListener listener) {
		this.panelListener = listener;
	}
	
	/**
	 * A code shorter than five characters counts as not selected, type 2 also needs edits[2] and
	 * edits[3], and a quantity is always required. It stops at the first problem and shows one
	 * toast for it.
	 */
	protected boolean validateInput(){
		if (edits[0].getText().toString().length() < 5) {
			showToast("请先选择需要申购的证券。");
			return false;
		}
		int code = list.get(selectedIndex).type;
		if (edits[2].getText().toString().length() == 0 && code == 2) {
			showToast("请输入融资总数。");
			return false;
		}
		if (edits[3].getText().toString().length() == 0 && code == 2) {
			showToast("请输入融资比例。");
			return false;
		}
		if (edits[6].getText().toString().length() == 0) {
			showToast("请输入需要申购数量。");
			return false;
		}
		return true;
	}
	
//----------------------------------------------------------Progress-----------------------------------------------
	protected void showProgress(){
		if(progressDialog == null || !progressDialog.isShowing())
			progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
	}
	/**
	 * Does nothing when no dialog is held; otherwise it closes the dialog and drops the reference,
	 * so the next showProgress creates a new one.
	 */
	protected void hideProgress(){
		if(progressDialog != null){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	
}
