/*
 * Runs an IPO subscription screen with two tabs: a form for applying for or modifying a
 * subscription, and a table of existing subscription records that can be cancelled or modified.
 * Each user action calls a request method that shows one shared progress dialog, points the shared
 * trade session at this activity's handler, and sends the request. The handler reads results that
 * the application object holds (alert list, alert item, price alerts, data lists) and fills
 * tables, lists and form fields; some branches chain the next request (0xa1 calls refreshQuery,
 * arg1 2 calls queryOrders, 0xa3 calls queryDetail). pendingAction carries intent across these
 * asynchronous replies, and two watchers keep the financing total and ratio fields in step.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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
import obnonia.qlmobile.view.DateRangeDialog;
import obnonia.qlmobile.view.MessageDialog;
import obnonia.qlmobile.view.SimpleHVListView;
import obnonia.qlmobile.view.SimpleHVListView_SGJL;
import obnonia.qlmobile.view.SimpleListDialog;

public class HK_TradeIPOActivity extends Activity
{
	Context context;
	/**
	 * Only one dialog is kept: showProgress creates it only when none is showing, and
	 * dismissProgress nulls it, so chained requests share a single spinner.
	 */
	ProgressDialog progressDialog ;
	/**
	 * Holds the trade session and the result lists that the handler reads after each response.
	 */
	QLMobile app;

	private int defaultWidth = 350;

	private TradeRequest tradeService;

	private Button[] tabButtons;
	private View currentTabView;
	private View tab0View;
	private View tab1View;
	private View moveLayout;

	private int previousTab = 0;
	/**
	 * 0 is the form tab and 1 is the records tab; -1 is set for any other view passed to
	 * switchTab, and switchTab ignores all calls while it is -1.
	 */
	private int currentTab = 0;
	/**
	 * -1 means nothing is pending, 1 is set when a cancel is confirmed so the records list is
	 * re-queried after the reply dialog, and 2 is set while a modify loads so fillFormFromRow
	 * copies the selected record into the form.
	 */
	private int pendingAction = -1;

	/**
	 * Every reader (the watchers, validation, submit, reset, restore) addresses these fields by
	 * index, so the index assignments in initViews must stay fixed.
	 */
	private EditText[] fieldInputs = new EditText[11];
	private SimpleHVListView tableView;
	private SimpleHVListView_SGJL sgjlTableView;

	private Spinner typeSpinner;
	private ArrayList<PayType> typeList;

	private Button applyButton;
	private Button resetButton;

	private Button queryButton;
	private Button modifyButton;
	private Button dateButton;

	private TextView startDateView;
	private TextView endDateView;

	private ListView upperListView;
	private ListView lowerListView;

	private CandidateAdapter upperAdapter;
	private DetailAdapter lowerAdapter;

	/**
	 * Static, so it is shared by every instance, but initViews replaces it with a new list each
	 * time it runs, including from rebuildForConfig; its indexes run parallel to the rows of
	 * tableView.
	 */
	private static ArrayList<TableRow2> rowsCache;

	/**
	 * Holds the records-table rows in the same way that rowsCache holds the stock-table rows, and
	 * initViews replaces it in the same way.
	 */
	private static ArrayList<TableRow2> sgjlRowsCache;

	/**
	 * -1 means no stock row is selected; resetForm returns it to -1.
	 */
	private int selectedRowPosition = -1;

	private final int noneType = -1;
	/**
	 * These codes match PayType.type and the payType of each record; confirmCancel tests payType
	 * == 1, and fillFormFromRow uses payType - 1 as the spinner position, so spinner order must
	 * follow the codes.
	 */
	private final int cashType = 1;
	private final int marginType = 2;

	/**
	 * Set only by tapping a row in the records table, and null until then; the cancel and modify
	 * paths both read it.
	 */
	private OrderRecord selectedRecord;

	/**
	 * Spinner position used as an index into typeList; it starts at 0, the cash entry.
	 */
	private int selectedTypeIndex;

	/**
	 * Backs the upper list; upperItemListener copies a profile's address into the quantity field
	 * and its token into the amount field, and the quantity watcher reads the first entry's
	 * address and token as step and price.
	 */
	private ArrayList<ConnectionProfile> candidates = new ArrayList<ConnectionProfile>();
	/**
	 * Backs the lower list; refreshDetails replaces this reference with a clone of the
	 * application's list, and tableRowListener and resetForm clear it.
	 */
	private ArrayList<KeyValue> details = new ArrayList<KeyValue>();

	/**
	 * Both calendars start at the current time; onCreate moves the start back one month, so the
	 * first query covers the last month.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();

	private int cellHeight ;
	/**
	 * Passed in the same argument positions of every TableCell built by the two table-filling
	 * methods.
	 */
	private int emptyCellValue = -10001;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflates through getParent(), as the dialogs and toasts in this class do, so the
		// activity must run inside a parent activity for these calls to work.
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view = inflater.inflate(R.layout.hk_trade_ipo, null);
		this.setContentView(view);

		app = (QLMobile) this.getApplication();
		context = this;

		// Registers this instance on the application so that code outside the activity can reach
		// it.
		app.hkIpoActivity = this;

		// The shared session must be a TradeRequest, or this cast fails; the request methods call
		// tradeService but set the handler on app.tradeSession.
		tradeService = (TradeRequest) app.tradeSession;

		initViews();
		// Runs after initViews, but the dates are first shown and queried in onResume, so the
		// one-month-back start is already in place by then.
		startCalendar.add(Calendar.MONTH, -1);
	}

	/**
	 * Also called from rebuildForConfig after a new layout is inflated, so it must rebind every
	 * view, listener and table cache from scratch.
	 */
	private void initViews()
	{
		tabButtons = new Button[2];
		tabButtons[0] = (Button) findViewById(R.id.button_0);
		tabButtons[1] = (Button) findViewById(R.id.button_1);

		ViewGroup.LayoutParams layoutParams;

		// Splits the content width evenly between the two tabs, e.g. a width of 800 gives two
		// buttons 400 wide each.
		int buttonWidth = app.contentWidth / tabButtons.length;

		layoutParams = tabButtons[0].getLayoutParams();
		layoutParams.width = buttonWidth;
		tabButtons[0].setLayoutParams(layoutParams);
		tabButtons[0].setOnClickListener(tabClickListener);
		tabButtons[0].setTextColor(Color.WHITE);
		// Tab 0 starts highlighted, which matches currentTabView and currentTab below.
		tabButtons[0].setBackgroundResource(R.drawable.sh_trade_bt1h);

		layoutParams = tabButtons[1].getLayoutParams();
		layoutParams.width = buttonWidth;
		tabButtons[1].setLayoutParams(layoutParams);
		tabButtons[1].setOnClickListener(tabClickListener);
		tabButtons[1].setTextColor(Color.BLACK);

		currentTabView = tabButtons[0];

		tab0View = findViewById(R.id.tab_0);
		tab1View = findViewById(R.id.tab_1);

		upperAdapter = new CandidateAdapter(context);
		upperListView = (ListView)findViewById(R.id.listview_up);
		upperListView.setAdapter(upperAdapter);
		upperListView.setOnItemClickListener(upperItemListener);
		upperListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		lowerAdapter = new DetailAdapter(context);
		lowerListView = (ListView)findViewById(R.id.listview_down);
		lowerListView.setAdapter(lowerAdapter);
		lowerListView.setOnItemClickListener(lowerItemListener);

		rowsCache = new ArrayList<TableRow2>();
		tableView = (SimpleHVListView) findViewById(R.id.HV_ListView);
		tableView.setOnItemClickListener(tableRowListener);

		sgjlRowsCache = new ArrayList<TableRow2>();
		sgjlTableView = (SimpleHVListView_SGJL) findViewById(R.id.HV_ListView_SGJL);
		sgjlTableView.setOnItemClickListener(sgjlRowListener);

		fieldInputs[0] = (EditText) findViewById(R.id.simple_text_0); // 证券代码
		fieldInputs[1] = (EditText) findViewById(R.id.simple_text_1); // 证券名称
		fieldInputs[2] = (EditText) findViewById(R.id.simple_text_2); // 融资总数
		fieldInputs[3] = (EditText) findViewById(R.id.simple_text_3); // 融资比例
		fieldInputs[4] = (EditText) findViewById(R.id.simple_text_4); // 最后认购日期
		fieldInputs[5] = (EditText) findViewById(R.id.simple_text_5); // 认购价
		fieldInputs[6] = (EditText) findViewById(R.id.simple_text_6); // 申购数量
		fieldInputs[7] = (EditText) findViewById(R.id.simple_text_7); // 申购金额
		fieldInputs[8] = (EditText) findViewById(R.id.simple_text_8); // 结算账户
		fieldInputs[9] = (EditText) findViewById(R.id.simple_text_9); // 可申购金额
		fieldInputs[10] = (EditText) findViewById(R.id.simple_text_10); // 可申购数量

		typeSpinner = (Spinner) findViewById(R.id.simple_spinner);
		typeList = new ArrayList<PayType>();
		// The list order gives position 0 the cash code 1 and position 1 the margin code 2; the
		// onItemSelected branches below depend on this order.
		typeList.add(new PayType(cashType, "现金申购"));
		typeList.add(new PayType(marginType, "融资申购"));

		ArrayAdapter<PayType> typeAdapter = new ArrayAdapter<PayType>(this,
				android.R.layout.simple_spinner_item, typeList);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Saved here because validation and the submit paths read the type through this
				// index rather than from the spinner.
				selectedTypeIndex = position;
				if(position==0){ // 现金申购
					// Cash mode has no financing, so total and ratio are cleared and locked
					// against editing.
					fieldInputs[2].setText("");
					fieldInputs[2].setEnabled(false); //融资总数
					fieldInputs[3].setEnabled(false); //融资比例
					fieldInputs[3].setText("");
					fieldInputs[4].setText(app.getAlertItem().cashFee); //待认购日期
				}else if(position==1){ // 融资申购
					fieldInputs[2].setEnabled(true); //融资总数
					fieldInputs[3].setEnabled(true); //融资比例
					// Filling the ratio fires rateWatcher; the explicit calculation below then
					// writes the total from the ratio and the amount already entered.
					fieldInputs[3].setText(app.getAlertItem().marginRatio); //融资比例
					fieldInputs[4].setText(app.getAlertItem().marginFee); //待认购日期
					String ratioStr = fieldInputs[3].getText().toString();
					String priceStr = fieldInputs[7].getText().toString();

					if (ratioStr.length() == 0 || priceStr.length() == 0) {
						return;
					}
					float ratio = Float.parseFloat(ratioStr);
					float price = Float.parseFloat(priceStr);
					// Total is the ratio percent of the amount, e.g. ratio 90 and amount 10000
					// give 9000, which formatPrice writes as "9000.000".
					float total = ratio * price / 100.0F;
					fieldInputs[2].setText(formatPrice(String.valueOf(total)));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		});

		fieldInputs[6].addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Keeps the parsed count in the quantity field; an empty box gives 0.
				String quantityStr = s.toString();
				if (quantityStr.length() == 0)
				{
					quantity = 0;
				} else
				{
					quantity = Integer.parseInt(quantityStr);
				}
				// 根据申购数量计算获得金额
				int step = 0;
				double price = 0;
				// Step and price always come from the first candidate, whichever candidate row is
				// highlighted; with no candidates, step stays 0 and the amount field is left
				// unchanged.
				if(candidates.size()>0){
					step =Integer.parseInt(candidates.get(0).address);
					price =Double.parseDouble(candidates.get(0).token);
				}
				if(step!=0){
					// Amount is price times quantity divided by step, e.g. price 2500, quantity
					// 1000 and step 500 give 5000, written as "5000.00" by amountPattern.
					double shenGou = price*quantity/step;
					fieldInputs[7].setText(formatNumber(shenGou, amountPattern));
					// In margin mode the new amount also changes the financing total, so the total
					// is recomputed from the ratio; the "." test skips a ratio that is only a
					// decimal point, which cannot be parsed.
					if (typeSpinner.getSelectedItemPosition()!=0)
					{
						String ratioStr = fieldInputs[3].getText().toString();
						String priceStr = fieldInputs[7].getText().toString();

						if (ratioStr.length() == 0 || priceStr.length() == 0 || ".".equals(ratioStr)) {
							return;
						}
						float ratio = Float.parseFloat(ratioStr);
						float price1 = Float.parseFloat(priceStr);
						float total = ratio * price1 / 100.0F;
						fieldInputs[2].setText(formatPrice(String.valueOf(total)));
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// Total and ratio each have their own watcher; each one detaches both watchers while it
		// writes the other field, so the two cannot trigger each other in a loop.
		fieldInputs[2].addTextChangedListener(amountWatcher);
		fieldInputs[3].addTextChangedListener(rateWatcher);

		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(buttonListener);

		resetButton = (Button) findViewById(R.id.reset);
		resetButton.setOnClickListener(buttonListener);

		queryButton = (Button) findViewById(R.id.btn_cd);
		queryButton.setOnClickListener(buttonListener);

		modifyButton = (Button) findViewById(R.id.btn_gd);
		modifyButton.setOnClickListener(buttonListener);

		dateButton = (Button) findViewById(R.id.btn_date);
		dateButton.setOnClickListener(buttonListener);

		startDateView = (TextView) findViewById(R.id.tv_startdate);
		endDateView = (TextView) findViewById(R.id.tv_enddate);

		moveLayout = findViewById(R.id.layout_need_move);
	}

	private void showToast(String content) {
		Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Blocks records whose modifiable flag is 0, shows a summary (title, code, name, quantity,
	 * pay-type name, prompt), and sends the cancel request only when the user confirms.
	 */
	private void confirmCancel(final OrderRecord record) {
		if (record.modifiable == 0) {
			showToast("不可撤改！");
			return;
		}
		String[] data = { "IPO撤单", record.code, record.name, record.quantity,
				(record.payType == 1) ? typeList.get(0).name : typeList.get(1).name, "您确认撤单吗？" };
		SimpleListDialog dialog = new SimpleListDialog(getParent(),
				R.style.Theme_NoTitleSettingDialog, data);
		dialog.show();

		dialog.setListener(new SimpleListDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				// Set before sending so that, when the reply dialog is dismissed, the handler
				// knows to re-query the records list.
				pendingAction = 1;
				// The record's fields go, in order, into submitCancel's eight parameters, whatever
				// those parameters are named.
				submitCancel(record.orderId, record.code, record.payType, record.deadline, record.quantity,
						record.amount, record.financingTotal, record.financingRatio);
			}
		});
	}

	/**
	 * Applies the same checks as validateInput, except that any non-empty code passes, then asks
	 * for confirmation and sends the modified form values with the record's orderId and code.
	 */
	private void confirmModify(final OrderRecord record) {
		if (record == null)
		{
			Logger.logInfoTag("tag", "Sorry,we made a big bug here.");
			return;
		}

		String valueCode = fieldInputs[0].getText().toString();
		if (valueCode.length() == 0) {
			showToast("请先选择需要申购的证券。");
			return;
		}

		int type = typeList.get(selectedTypeIndex).type;

		String total = fieldInputs[2].getText().toString();
		// Only the margin type (code 2) needs a financing total and ratio; a cash modify may leave
		// both fields empty.
		if (total.length() == 0 && type == 2) {
			showToast("请输入融资总数。");
			return;
		}

		String rate = fieldInputs[3].getText().toString();
		if (rate.length() == 0 && type == 2) {
			showToast("请输入融资比例。");
			return;
		}

		String quantity = fieldInputs[6].getText().toString();
		if (quantity.length() == 0) {
			showToast("请输入需要申购数量。");
			return;
		}

		String[] data = { "IPO改单", record.code, fieldInputs[1].getText().toString(),
				fieldInputs[6].getText().toString(), typeList.get(selectedTypeIndex).name, "您确认改单吗？" };

		SimpleListDialog dialog = new SimpleListDialog(getParent(),
				R.style.Theme_NoTitleSettingDialog, data);
		dialog.show();

		dialog.setListener(new SimpleListDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
                // The form is read again when the user confirms, and the values go in the order
                // orderId, code, type, field 4, quantity, amount, total, ratio.
                int type = typeList.get(selectedTypeIndex).type;
                String total = fieldInputs[2].getText().toString();
                String rate = fieldInputs[3].getText().toString();
                String quantity = fieldInputs[6].getText().toString();
                String price = fieldInputs[7].getText().toString();
                String cashType = fieldInputs[4].getText().toString();
                submitModify(record.orderId, record.code, type, cashType, quantity, price,
                        total, rate);
            }
			});
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.apply: //申购

				// The label doubles as a mode flag: btn_gd sets it to "改单" and tableRowListener
				// sets it back to "申购", so the apply button either modifies the selected record or
				// makes a new application.
				if (applyButton.getText().equals("改单"))
				{ //此时为提交， 状态
					confirmModify(selectedRecord);
				}
				else
				{ //此时为申购， 状态
					if (validateInput()) {
						// When the application flag is 1, an extra message dialog must be
						// confirmed before the normal confirmation dialog appears.
						if(QLMobile.ipoAlertDialogFlag==1){
							MessageDialog messageDialog = new MessageDialog(getParent(), R.style.Theme_NoTitleAlertDialog);
							messageDialog.setListener(new MessageDialog.OnConfirmListener()
							{
								@Override
								public void onConfirm()
								{
									confirmApply();
								}
							});
							messageDialog.show();

						}else{
							confirmApply();
						}
					}
				}
				break;
			case R.id.reset: //重置
				resetForm();
				break;
			case R.id.btn_date: //日期
				// The dialog starts from the current range; months are zero-based Calendar values
				// and are set back unchanged in datePickerListener.
				DateRangeDialog dateRangeDialog = new DateRangeDialog(
						getParent(), startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DATE),
						endCalendar.get(Calendar.YEAR),
						endCalendar.get(Calendar.MONTH),
						endCalendar.get(Calendar.DATE));
				dateRangeDialog.setListener(datePickerListener);
				dateRangeDialog.show();
				break;
			case R.id.btn_cd: // 撤单
				// An empty records list stops both cancel and modify before the selection is
				// checked.
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
					return;
				}
				if (selectedRecord == null || selectedRecord.code.length() == 0) {
					showToast("请选择需要修改的记录！");
					return;
				}
				confirmCancel(selectedRecord);
				break;
			case R.id.btn_gd: // 改单
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
					return;
				}
				if (selectedRecord == null || selectedRecord.code.length() == 0) {
					showToast("请选择需要修改的记录！");
					return;
				}
				if (selectedRecord.modifiable == 0) {
					showToast("不可撤改！");
					return;
				}
				// Set before the stock query so that, when the handler's 0xa1 branch calls
				// fillFormFromRow, the form is overlaid with the selected record's values.
				pendingAction = 2;
				// Switches to the form tab; if the form tab is already current, switchTab returns
				// without doing anything.
				tabButtons[0].performClick();

				applyButton.setText("改单");
				queryStock(selectedRecord.code);
				break;
			}
		}

	};

	/** listener for table row */
	private SimpleHVListView.OnItemClickListener tableRowListener = new SimpleHVListView.OnItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			// Each row's tag is expected to be an IpoItem; a row without one is logged and
			// ignored.
			IpoItem record = (IpoItem) view.getTag();

			if (record == null) {
				Logger.logInfoTag("tag", "IPO is null.");
				return;
			}
			Logger.logInfoTag("tag", "instance====" + record.code);
			if (applyButton.getText().equals("改单"))
			{
				applyButton.setText("申购");
			}

			// Tapping the stock already loaded in the alert item keeps the current form and lists,
			// and only a different code triggers a new query.
			if (app.getAlertItem().code.equals(record.code)) {
				Logger.logInfoTag("tag", "The same stock.");
			} else {
				// Clearing the highlight index and both lists first means that no stale candidate
				// or detail remains while the new stock loads.
				selectedRowIndex = -1;

				candidates.clear();
				upperListView.setVisibility(View.GONE);
				upperAdapter.notifyDataSetChanged();
				upperListView.setVisibility(View.VISIBLE);

				details.clear();
				lowerListView.setVisibility(View.GONE);
				lowerAdapter.notifyDataSetChanged();
				lowerListView.setVisibility(View.VISIBLE);

				queryStock(record.code);

				tableView.setSelection(position);
				selectedRowPosition = position;
			}
		}
	};

	private SimpleHVListView_SGJL.OnItemClickListener sgjlRowListener = new SimpleHVListView_SGJL.OnItemClickListener()
	{
		@Override
		public void onItemClick(View view)
		{
			// Only records the tapped order; the cancel and modify buttons act on it later.
			selectedRecord = (OrderRecord) view.getTag();
		}
	};

	/**
	 * Position of the highlighted candidate in the upper list, or -1 for none; CandidateAdapter
	 * paints this row blue.
	 */
	private int selectedRowIndex = -1;
	AdapterView.OnItemClickListener upperItemListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ConnectionProfile one = candidates.get(position);
			if (one != null)
			{
				// Setting the quantity fires the quantity watcher, which computes an amount from
				// the first candidate; the next line then overwrites the amount with this
				// candidate's own token.
				fieldInputs[6].setText(one.address);
				fieldInputs[7].setText(one.token);
				if(typeSpinner.getSelectedItemPosition()!=0){
					String ratioStr = fieldInputs[3].getText().toString();
					String priceStr = fieldInputs[7].getText().toString();

					if (ratioStr.length() == 0 || priceStr.length() == 0 || ".".equals(ratioStr)) {
						return;
					}
					float ratio = Float.parseFloat(ratioStr);
					float price = Float.parseFloat(priceStr);
					float total = ratio * price / 100.0F;
					fieldInputs[2].setText(formatPrice(String.valueOf(total)));
				}
				selectedRowIndex = position;
				upperListView.setVisibility(View.GONE);
				// Invalidating makes the list rebind its rows, so CandidateAdapter repaints the
				// old and new highlight.
				upperAdapter.notifyDataSetInvalidated();
				upperListView.setVisibility(View.VISIBLE);
			}
		}
	};

	AdapterView.OnItemClickListener lowerItemListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// DetailAdapter disables every row, so this listener receives no taps from the list.
			KeyValue one = details.get(position);
			if (one == null)
			{
				return;
			}
		}
	};

	/**
	 * Two fixed decimals with no required integer digit, so 5000 becomes "5000.00" and 0.5 becomes
	 * ".50".
	 */
	private String amountPattern = "############.00";

	/**
	 * Last quantity parsed by the quantity watcher, or 0 when the box is empty.
	 */
	private int quantity;

	private TextWatcher amountWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Cash mode has no ratio, so edits to the total are not processed.
			if (typeSpinner.getSelectedItemPosition()==0)
			{
				return;
			}
			// Both watchers are removed before the ratio field is written; otherwise rateWatcher
			// would rewrite the total and start an edit loop. Every return path below must attach
			// both again.
			fieldInputs[2].removeTextChangedListener(amountWatcher);
			fieldInputs[3].removeTextChangedListener(rateWatcher);
			String totalStr = s.toString();
			String priceStr = fieldInputs[7].getText().toString();

			if (s.length() == 0 || priceStr.length() == 0) {
				fieldInputs[2].addTextChangedListener(amountWatcher);
				fieldInputs[3].addTextChangedListener(rateWatcher);
				return;
			}
			float total;
			float price;
			try {
				total = Float.parseFloat(totalStr);
				price = Float.parseFloat(priceStr);
			} catch (NumberFormatException e) {
				fieldInputs[2].addTextChangedListener(amountWatcher);
				fieldInputs[3].addTextChangedListener(rateWatcher);
				return;
			}
			if(price!=0){
				// Ratio is the total as a percent of the amount, e.g. total 9000 and amount 10000
				// give 90, written as "90.000"; an amount of 0 skips the division.
				float ratio = total * 100.0F / price;
				fieldInputs[3].setText(formatPrice(String.valueOf(ratio)));
			}
			fieldInputs[2].addTextChangedListener(amountWatcher);
			fieldInputs[3].addTextChangedListener(rateWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private TextWatcher rateWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// Mirrors amountWatcher: a margin ratio edit recomputes the total while both watchers
			// are detached, and each exit attaches them again.
			if(typeSpinner.getSelectedItemPosition()==0){
				return;
			}
			fieldInputs[2].removeTextChangedListener(amountWatcher);
			fieldInputs[3].removeTextChangedListener(rateWatcher);
			String ratioStr = s.toString();
			String priceStr = fieldInputs[7].getText().toString();

			if (ratioStr.length() == 0 || priceStr.length() == 0) {
				fieldInputs[2].addTextChangedListener(amountWatcher);
				fieldInputs[3].addTextChangedListener(rateWatcher);
				return;
			}
			float ratio;
			float price;
			try {
				ratio = Float.parseFloat(ratioStr);
				price = Float.parseFloat(priceStr);
			} catch (NumberFormatException e) {
				fieldInputs[2].addTextChangedListener(amountWatcher);
				fieldInputs[3].addTextChangedListener(rateWatcher);
				return;
			}
			// e.g. ratio 33.3 and amount 1000 give about 333 in float arithmetic, which
			// formatPrice rounds to three decimals.
			float total = ratio * price / 100.0F;
			fieldInputs[2].setText(formatPrice(String.valueOf(total)));
			fieldInputs[2].addTextChangedListener(amountWatcher);
			fieldInputs[3].addTextChangedListener(rateWatcher);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after)
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	private DateRangeDialog.OnDateSetListener datePickerListener = new DateRangeDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(int startYear, int startMonth, int startDay,
				int endYear, int endMonth, int endDay)
		{
			// The calendars keep the chosen range, so the next date dialog and onResume both use
			// it.
			startCalendar.set(Calendar.YEAR, startYear);
			startCalendar.set(Calendar.MONTH, startMonth);
			startCalendar.set(Calendar.DATE, startDay);

			endCalendar.set(Calendar.YEAR, endYear);
			endCalendar.set(Calendar.MONTH, endMonth);
			endCalendar.set(Calendar.DATE, endDay);

			startDateView.setText(dateFormat.format(startCalendar.getTime()));
			endDateView.setText(dateFormat.format(endCalendar.getTime()));

			// The query receives the yyyy/MM/dd text just written to the labels, not the calendar
			// values.
			String beginDate = startDateView.getText().toString();
			String endDate = endDateView.getText().toString();

			queryDateRange(beginDate, endDate);
		}
	};

    /**
     * Shows the code, name, quantity and pay-type name for confirmation, and builds and sends the
     * application only after the user confirms.
     */
    private void confirmApply(){
		String[] data = {"IPO申购",
						 fieldInputs[0].getText().toString(),
						 fieldInputs[1].getText().toString(),
						 fieldInputs[6].getText().toString(),
						 typeList.get(selectedTypeIndex).name,
						 "您确认申购吗？"};
		SimpleListDialog dialog = new SimpleListDialog(getParent(), R.style.Theme_NoTitleSettingDialog, data);
		dialog.show();
		dialog.setListener(new SimpleListDialog.OnConfirmListener()
		{
			@Override
			public void onConfirm()
			{
			submitApplyForm();
		}
		});

	}
	
    private void submitApplyForm(){
		// The form is read only at confirm time: field 2 is sent as money, 3 as rate, 6 as
		// quantity, 7 as price and 4 as cashType.
		int type = typeList.get(selectedTypeIndex).type;
		String money = fieldInputs[2].getText().toString();
		String rate = fieldInputs[3].getText().toString();
		String quantity = fieldInputs[6].getText().toString();
		String price = fieldInputs[7].getText().toString();
		String cashType = fieldInputs[4].getText().toString();

		submitApply(fieldInputs[0].getText().toString(), type, money, rate,
				quantity, price, cashType);

	}

	public void resetForm(){
		// Resets the pay type to cash before clearing the fields, so margin-only values are not
		// left in place.
		typeSpinner.setSelection(0);
		fieldInputs[0].setText("");
		fieldInputs[1].setText("");
		fieldInputs[2].setText("");
		fieldInputs[3].setText("");
		fieldInputs[4].setText("");
		fieldInputs[5].setText("");
		fieldInputs[6].setText("");
		fieldInputs[7].setText("");
		fieldInputs[8].setText("");
		fieldInputs[9].setText("");
		fieldInputs[10].setText("");

		candidates.clear();
		upperListView.setVisibility(View.GONE);
		upperAdapter.notifyDataSetChanged();
		upperListView.setVisibility(View.VISIBLE);

		details.clear();
		lowerListView.setVisibility(View.GONE);
		lowerAdapter.notifyDataSetChanged();
		lowerListView.setVisibility(View.VISIBLE);

		// Also clears the shared alert item, which tableRowListener compares against when a stock
		// row is tapped.
		app.getAlertItem().clear();

		selectedRowPosition = -1;
		tableView.setSelection(-1);
	}

	/**
	 * Returns null if the pattern is rejected or the number cannot be formatted, so callers that
	 * setText the result can write null.
	 */
	public static String formatNumber(Number number, String pattern)
	{
		NumberFormat format = null;
		String formatText = null;
		try
		{
			format = new DecimalFormat(pattern);
			formatText = format.format(number);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return formatText;
	}

	/**
	 * Returns null for null or empty input, "0.000" for text that cannot be parsed, and otherwise
	 * three decimals, e.g. "9000.0" gives "9000.000".
	 */
	public String formatPrice(String newPrice) {
		if (newPrice == null || newPrice.length() <= 0) {
			return null;
		}
		DecimalFormat formatter = new DecimalFormat("0.000");
		float price = 0F;
		try {
			price = Float.parseFloat(newPrice);
		} catch (Exception e) {
			e.printStackTrace();
			return "0.000";
		}

		return formatter.format(price);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Every resume writes the current range to the labels and queries it again, so the statement
	 * data is refreshed each time the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		endDateView.setText(dateFormat.format(endCalendar.getTime()));
		startDateView.setText(dateFormat.format(startCalendar.getTime()));
		queryDateRange(startDateView.getText().toString(), endDateView
				.getText().toString());
	}

	private void switchTab(View view) {
		// Clicking the current tab does nothing, and once currentTab is -1 every later call is
		// ignored.
		if (view == currentTabView || currentTab == -1) {
			return;
		}

		// Puts the old tab's background back to its plain drawable before the new tab is
		// highlighted.
		if (currentTabView == tabButtons[0]) {
			currentTabView.setBackgroundResource(R.drawable.sh_trade_bt1);
		} else if (currentTabView == tabButtons[1]) {
			currentTabView.setBackgroundResource(R.drawable.sh_trade_bt3);
		} else {
			currentTabView.setBackgroundResource(R.drawable.sh_trade_bt2);
		}
		((Button) currentTabView).setTextColor(Color.BLACK);

		if (view == tabButtons[0]) {
			view.setBackgroundResource(R.drawable.sh_trade_bt1h);
			currentTab = 0;
			tab0View.setVisibility(View.VISIBLE);
			tab1View.setVisibility(View.GONE);
		} else if (view == tabButtons[1]) {
			view.setBackgroundResource(R.drawable.sh_trade_bt3h);
			currentTab = 1;
			tab0View.setVisibility(View.GONE);
			tab1View.setVisibility(View.VISIBLE);
			// Opening the records tab always reloads the records list.
			queryStatus("");
		} else {
			view.setBackgroundResource(R.drawable.sh_trade_bt2h);
			currentTab = -1;
			tab0View.setVisibility(View.GONE);
			tab1View.setVisibility(View.GONE);
		}

		((Button) view).setTextColor(Color.WHITE);

		currentTabView = view;

		onTabSelected(currentTab);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switchTab(v);
		}
	};

	/**
	 * Called from outside instead of through the framework; it saves the form, inflates a new
	 * layout, rebuilds views and data, then puts the saved values back.
	 */
	public void rebuildForConfig(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Form values are read before setContentView and initViews replace the views that hold
		// them.
		int selectedRow = tableView.getPosition();
		int type = typeSpinner.getSelectedItemPosition();
		String total = fieldInputs[2].getText().toString();
		String rate = fieldInputs[3].getText().toString();
		String quantity = fieldInputs[6].getText().toString();
		String price = fieldInputs[7].getText().toString();

		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view = inflater.inflate(R.layout.hk_trade_ipo, null);
		this.setContentView(view);

		// initViews resets currentTabView to tab 0 but leaves currentTab unchanged, so the test
		// below can reopen the records tab.
		initViews();
		reloadData();
		// Runs after reloadData because fillFormFromRow blanks the total, quantity and amount
		// fields, which this call then refills.
		restoreValues(selectedRow, type, total, rate, quantity, price);

		if (tabButtons[1] == null) {
            return;
        }

		if (currentTab == 1) {
			switchTab(tabButtons[1]);
		}
	}

	/**
	 * Rebuilds the stock table from the application's cached alert list and refills the form from
	 * the alert item, without any request.
	 */
	private void reloadData() {
		fillUpperTable();

		fillFormFromRow(app.getAlertItem());

	}

	private void restoreValues(int selectedRow, int type, String total,
			String rate, String quantity, String price) {
		Logger.logErrorTag("HK_TradeIPOActivity", "resetValues--->rowIndex = "
				+ selectedRow);
		tableView.setSelection(selectedRow);
		typeSpinner.setSelection(type);
		fieldInputs[2].setText(total);
		fieldInputs[3].setText(rate);
		fieldInputs[6].setText(quantity);
		fieldInputs[7].setText(price);
		// The settlement account is looked up by the alert item's currency type; if nothing
		// matches, field 8 keeps its text.
		TradeData.BankInfo acc = app.tradeAccountBase
				.findBankInfoById(app.getAlertItem().currencyType);
		if (acc != null) {
			fieldInputs[8].setText(acc.bankAccount);
		}
		endDateView.setText(dateFormat.format(endCalendar.getTime()));
		startDateView.setText(dateFormat.format(startCalendar.getTime()));
	}

	/**
	 * requests
	 */

	private void queryDateRange(String start, String end) {
		// Each request method follows the same order: it shows progress, points the shared session
		// at this handler so the reply arrives here, then sends the call.
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryStatement(start, end);
	}

	private void queryStock(String stockId) {
		showProgress();
		app.tradeSession.setHandler(handler);
		// Sends the stock code through cancelPending.
		tradeService.cancelPending(stockId);
	}

	private void queryOrders(String stockId) {  //申购额度
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryMarketData(stockId);
	}

	private void queryDetail(String instrId) {
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryStockStatus(instrId);
	}

	private void queryStatus(String date) {
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryHoldings(date);
	}

	private void submitApply(String instrId, int type, String money,
			String rate, String quantity, String price, String cashType) {
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryTransferDetail(instrId, type, money, rate,
				quantity, price, cashType);
	}

	private void submitModify(String beginDate, String finishDate, int status,
			String sorceInstrId, String targetInstrId, String transferInfo,
			String currentPage, String totalPage) {
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryTransferDetailExt(beginDate, finishDate, status,
				sorceInstrId, targetInstrId, transferInfo, currentPage,
				totalPage);
	}

	private void submitCancel(String beginDate, String finishDate, int status,
			String sorceAccount, String targetAccount, String transferInfo,
			String currentPage, String totalPage) {
		showProgress();
		app.tradeSession.setHandler(handler);
		tradeService.queryTransferDetailThird(beginDate, finishDate, status,
				sorceAccount, targetAccount, transferInfo, currentPage,
				totalPage);
	}

	/**
	 * Calls no showProgress because it is invoked from the handler's 0xa1 branch, which leaves the
	 * dialog from the earlier request open.
	 */
	private void refreshQuery() {
		app.tradeSession.setHandler(handler);

		app.tradeSession.queryCreditInfo();
	}

	/**
	 * handler
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// 0xc8 carries results selected by arg1; 0xc9 carries a message string in obj; 0xca,
			// 0xcb and 0xcc only close the dialog; 0x68 is passed to the application's relogin
			// dialog.
			switch (msg.what) {
			case 0xc8: {
				switch (msg.arg1)
				{
				// Keeps the progress dialog open and continues the chain by querying the
				// purchasable quota for the loaded stock.
				case 2: { // 结算账户
					TradeData.BankInfo acc = app.tradeAccountBase.findBankInfoById(app.getAlertItem().currencyType);
					if (acc != null) {
						fieldInputs[8].setText(acc.bankAccount);
					}
					queryOrders(app.getAlertItem().code); //可申购额度
					break;
				}
				case 0xa0: { //获取IPO提醒列表
					dismissProgress();
					fillUpperTable();
					break;
				}
				case 0xa1: {
					// fillFormFromRow runs first so that it can consume pendingAction 2 before the
					// next request is sent.
					fillFormFromRow(app.getAlertItem());
					refreshQuery();
					break;
				}
				case 0xa2: {
					dismissProgress();
					fillLowerTable();
					break;
				}
				case 0xa3: {
					// Fills the candidates and, with the dialog still open, requests the stock's
					// details; the details branch closes the dialog.
					refreshCandidates(app.getAlertItem());
					queryDetail(app.getAlertItem().code);
					break;
				}
				case 0xa4: {
					dismissProgress();
					refreshDetails(app.getAlertItem());
					break;
				}
				}
				break;
			}
			case 0xc9: {
				dismissProgress();
				String m = (String)msg.obj;
				Logger.logInfoTag("tag", "message=" + m);
				new AlertDialog.Builder(getParent()).setTitle("信息").setMessage(m)
						.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only a pending cancel re-queries the records list; a pendingAction of 2
						// is left for fillFormFromRow.
						if(pendingAction == 1){
							queryStatus("");
							pendingAction = -1;
						}
					}
				}).create().show();
				break;
			}
			case 0xca:
				dismissProgress();
				break;
			case 0xcb:
				dismissProgress();
				break;
			case 0xcc:
				dismissProgress();
				break;
			case 0x68 :
				dismissProgress();
				// The relogin dialog is built on the parent of the application's hkKeepActivity,
				// not on this activity.
				app.showReloginDialog(app.hkKeepActivity.getParent(), msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

    /**
     * Builds one row per alert-list item, puts the code cell on the left and the other cells in
     * the order of the table's right-column configuration, then updates, appends or trims rows so
     * the cache and table match the list.
     */
    private void fillUpperTable()
    {
        long start = System.currentTimeMillis();
        cellHeight = 100;
        int cellTotal = tableView.getTotalCols();
        int cellRight = tableView.getRightCols();

        // Works on a copy so that a reply which changes the application's list cannot change the
        // size during the loop.
        ArrayList<IpoItem> rankList = (ArrayList<IpoItem>) app.getAlertList().clone();
        int rowTotal = rankList.size();

        // The array is reused for every row, but each pass stores new TableCell objects, so
        // earlier rows keep their own cells.
        TableCell[] cells = new TableCell[cellTotal];

        for (int i = 0; i < rowTotal; i++)
        {
            IpoItem bean = rankList.get(i);
            TableRow2 row = new TableRow2(cellTotal);

            cells[0] = new TableCell(0, bean.code, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[1] = new TableCell(1, bean.name, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[2] = new TableCell(2, bean.price, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[3] = new TableCell(3, bean.marginFee, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[4] = new TableCell(4, bean.financingRate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[5] = new TableCell(5, bean.cashFee, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[6] = new TableCell(6, bean.applyDate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[7] = new TableCell(7, bean.listingDate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[8] = new TableCell(8, bean.closingDate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[9] = new TableCell(9, bean.marginClosingDate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);

            //row add left cell
            row.cells.add(cells[0]);
            //row add right cells
            for (int j = 0; j < cellRight; j++) {
                // Right cells are picked by the column id that the table declares, not by
                // position, so a reordered column configuration changes cell order without any
                // change here.
                row.cells.add(cells[SimpleHVListView.rightCells[j].getColumnId()]);
            }

			int startRowPos = tableView.getStartPos();
            // Rows from the table's start position on are replaced where they already exist and
            // appended after that, e.g. start 0, 5 cached rows and 7 items update rows 0 to 4 and
            // add rows 5 and 6.
            if(startRowPos + i < rowsCache.size()){
                rowsCache.set(startRowPos+ i, row);//update local rows;
                tableView.updateRow(startRowPos + i,row,bean);//update listview row
            }else{
                rowsCache.add(row); //add local rows;
                tableView.addRow(row,bean);//add listview row;
            }

        }
        int rowEnd = tableView.getStartPos() + rowTotal;
        // Drops rows past the new end, e.g. start 0, 5 cached rows and 3 items remove rows 3 and 4
        // from both the cache and the table.
        if (rowEnd < rowsCache.size()) {
            rowsCache.subList(rowEnd, rowsCache.size()).clear();
            tableView.removeRowsFrom(rowEnd);
        }

        Logger.logInfoTag("HK_TradeIPOActivity", "createOrUpdateTableContent spent time:" + (System.currentTimeMillis() - start));
    }

    /**
     * Same update, append and trim steps as fillUpperTable, applied to the records list and the
     * records table with its own column configuration and cache.
     */
    private void fillLowerTable()
    {
        long start = System.currentTimeMillis();
        cellHeight = 100;
        int cellTotal = sgjlTableView.getTotalCols();
        int cellRight = sgjlTableView.getRightCols();

        ArrayList<OrderRecord> rankList = (ArrayList<OrderRecord>) app.getDataListE().clone();
        int rowTotal = rankList.size();

        TableCell[] cells = new TableCell[cellTotal];

        for (int i = 0; i < rowTotal; i++)
        {
            OrderRecord bean = rankList.get(i);
            TableRow2 row = new TableRow2(cellTotal);

            cells[0] = new TableCell(0, bean.code, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[1] = new TableCell(1, bean.status, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[2] = new TableCell(2, bean.applyDate, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[3] = new TableCell(3, bean.quantity, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[4] = new TableCell(4, bean.amount, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[5] = new TableCell(5, bean.financingTotal, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[6] = new TableCell(6, bean.financingRatio, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[7] = new TableCell(7, bean.remark, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);
            cells[8] = new TableCell(8, bean.orderId, Color.BLACK, emptyCellValue, 16, emptyCellValue, cellHeight, Gravity.CENTER, emptyCellValue, emptyCellValue);

            //row add left cell
            row.cells.add(cells[0]);
            //row add right cells
            for (int j = 0; j < cellRight; j++) {
                row.cells.add(cells[SimpleHVListView_SGJL.rightColumns[j].getColumnId()]);
            }

            int startRowPos = sgjlTableView.getStartPos();
            if(startRowPos + i < sgjlRowsCache.size()){
                sgjlRowsCache.set(startRowPos+ i, row);//update local rows;
                sgjlTableView.updateRow(startRowPos + i,row,bean);//update listview row
            }else{
                sgjlRowsCache.add(row); //add local rows;
                sgjlTableView.addRow(row,bean);//add listview row;
            }

        }
        int rowEnd = sgjlTableView.getStartPos() + rowTotal;
        if (rowEnd < sgjlRowsCache.size()) {
            sgjlRowsCache.subList(rowEnd, sgjlRowsCache.size()).clear();
            sgjlTableView.removeRowsFrom(rowEnd);
        }

        Logger.logInfoTag("HK_TradeIPOActivity", "createOrUpdateTableContent spent time:" + (System.currentTimeMillis() - start));
    }

	private void onTabSelected(int tab) {
	}

	/**
	 * Loads the chosen stock into the form: it blanks total, quantity and amount, picks ratio and
	 * fee text by pay type, and leaves the settlement account field to the handler or
	 * restoreValues.
	 */
	private void fillFormFromRow(final IpoItem bean) {
		if (bean == null) {
			return;
		}
		fieldInputs[0].setText(bean.code);
		fieldInputs[1].setText(bean.name);
		fieldInputs[2].setText("");
		// Spinner position 0 is cash, so the ratio is cleared and the cash fee text fills field 4;
		// margin uses the stock's ratio and margin fee.
		if(typeSpinner.getSelectedItemPosition()==0){  //现金申购
			fieldInputs[3].setText("");
			fieldInputs[4].setText(bean.cashFee);
		}else{ //融资申购
			fieldInputs[3].setText(bean.marginRatio);
			fieldInputs[4].setText(bean.marginFee);
		}
		fieldInputs[5].setText(bean.price);
		fieldInputs[6].setText("");
		fieldInputs[7].setText("");
		fieldInputs[9].setText(bean.availableAmount);
		fieldInputs[10].setText(bean.availableQuantity);

		// Modify mode overlays the record's own values; payType 1 selects spinner position 0 and
		// payType 2 selects position 1, and the flag is reset so later fills act normally.
		if (pendingAction == 2) {
			typeSpinner.setSelection(selectedRecord.payType - 1);
			fieldInputs[2].setText(selectedRecord.financingTotal);
			fieldInputs[3].setText(selectedRecord.financingRatio);
			fieldInputs[6].setText(selectedRecord.quantity);
			fieldInputs[7].setText(selectedRecord.amount);

			pendingAction = -1;
		}
	}

	private void refreshCandidates(IpoItem item) {
		// Replaces the list with a copy, so later changes to the application's list appear only
		// after the next refresh.
		candidates = (ArrayList<ConnectionProfile>) app.getPriceAlerts().clone();
		upperListView.setVisibility(View.GONE);
		upperAdapter.notifyDataSetChanged();
		upperListView.setVisibility(View.VISIBLE);
	}

	private void refreshDetails(IpoItem item) {
		details = (ArrayList<KeyValue>) app.getDataListD().clone();
		lowerListView.setVisibility(View.GONE);
		lowerAdapter.notifyDataSetChanged();
		lowerListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows each candidate's address and token in two columns and paints the row at
	 * selectedRowIndex blue.
	 */
	class CandidateAdapter extends BaseAdapter {

		private Context context;

		CandidateAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return candidates.size();
		}

		@Override
		public Object getItem(int position) {
			return candidates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.row_simple_list_item_2_for_ipo, null);
			}
			TextView item0 = (TextView) view
					.findViewById(R.id.simple_item_0);
			TextView item1 = (TextView) view
					.findViewById(R.id.simple_item_1);

			View rootView = view.findViewById(R.id.simple_item);
			// Recycled row views are recoloured on every call, so a highlight does not stay on a
			// reused view.
			if (selectedRowIndex == position) {
				rootView.setBackgroundColor(0xFF38BBFF); //蓝色
			} else {
				rootView.setBackgroundColor(Color.WHITE);
			}

			ConnectionProfile one = candidates.get(position);
			item0.setText(one.address);
			item1.setText(one.token);
			return view;
		}
	}

	/**
	 * Shows each detail's key and value; every row is disabled, so the list is display-only.
	 */
	class DetailAdapter extends BaseAdapter {

		private Context context;

		DetailAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return details.size();
		}

		@Override
		public Object getItem(int position) {
			return details.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(
						R.layout.row_simple_list_item_2_for_ipo, null);
			}
			TextView item0 = (TextView) view
					.findViewById(R.id.simple_item_0);
			TextView item1 = (TextView) view
					.findViewById(R.id.simple_item_1);

			KeyValue one = details.get(position);
			item0.setText(one.key);
			item1.setText(one.value);

			return view;
		}
	}

	/**
	 * Returns false and shows a toast on the first failed check; the code must be at least five
	 * characters, e.g. "12345" passes and "123" fails.
	 */
	protected boolean validateInput()
	{
		if (fieldInputs[0].getText().toString().length() < 5) {
			showToast("请先选择需要申购的证券。");
			return false;
		}
		int type = typeList.get(selectedTypeIndex).type;
		String total = fieldInputs[2].getText().toString();
		if (total.length() == 0 && type == 2) {
			showToast("请输入融资总数。");
			return false;
		}

		String rate = fieldInputs[3].getText().toString();
		if (rate.length() == 0 && type == 2) {
			showToast("请输入融资比例。");
			return false;
		}

		String quantity = fieldInputs[6].getText().toString();
		if (quantity.length() == 0) {
			showToast("请输入需要申购数量。");
			return false;
		}
		return true;
	}

	protected void showProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			// Indeterminate and cancelable; a dialog already showing is reused, so chained
			// requests do not stack spinners.
			progressDialog = ProgressDialog.show(getParent(), "", "请稍侯……", true,
					true);
		}
	}

	protected void dismissProgress() {
		// Nulls the field so that the next showProgress creates a new dialog.
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
