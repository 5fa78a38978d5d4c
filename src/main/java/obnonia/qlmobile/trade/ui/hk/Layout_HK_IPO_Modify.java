/*
 * Builds a two-tab trading view. One tab lists offerings in a scrolling table and holds a
 * subscription form; the other lists submitted orders for a date range, with cancel and modify
 * buttons. Each request goes through the shared trade session after messageHandler is registered
 * on it. Replies come back as Messages whose what field picks success, error, timeout, lock or
 * disconnect, and on success arg1 picks which table, list or form to refill; several replies send
 * the next request in a chain. The form reads the application's current item and lists, and
 * pendingAction carries a cancel or modify across these asynchronous replies. In the second
 * payment mode, the financing total, financing ratio and amount fields recompute each other
 * through text watchers.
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
import android.util.Log;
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

public class Layout_HK_IPO_Modify extends LinearLayout {
	public static final String TAG = Layout_HK_IPO_Modify.class.getSimpleName();

	protected View rootView;
	protected QLMobile app;
	private TradeRequest tradeService;
	protected Context context;

	private Button[] tabButtons;
	/**
	 * Picks the tab that inflateView switches to; switchTab keeps it at 0 or 1 as tabs change, and
	 * it starts at 1.
	 */
	private int currentTabIndex = 1;

	// Values of pendingAction
	private final int ACTION_NONE = -1;
	private final int ACTION_CANCEL = 1;
	private final int ACTION_MODIFY = 2;

	private View currentTab;
	/**
	 * Static, so every instance shares it; initViews replaces it with a new empty list on each
	 * inflate, and fillMainTable keeps it in step with the rows held by mainTable.
	 */
	private static ArrayList<TableRow2> mainRows;
	/**
	 * Static like mainRows and kept in step with recordTable by fillRecordTable.
	 */
	private static ArrayList<TableRow2> sgjlRows;
	private SimpleHVListView mainTable;
	private SimpleHVListView_SGJL recordTable;
	private View subscribePanel;
	private View queryPanel;
	ProgressDialog progressDialog;

	private CandidateAdapter candidateAdapter;
	private ResultAdapter resultAdapter;
	private ListView candidateListView;
	private ListView resultListView;
	private OnPanelStatusChangedListener panelListener;
	private int panelHeight;
	private int panelState = 0;
	private int cellWidth;

	private Button applyButton;
	private View moveLayout;
	private EditText[] inputFields;
	private Spinner modeSpinner;
	private ArrayList<PayType> modes;
	private int selectedMode;
	/**
	 * Last parsed value of the quantity field (index 6), 0 when that field is empty.
	 */
	private int quantity;
	private Button resetButton;
	private Button cancelButton;
	private Button modifyButton;
	private Button dateButton;

	/**
	 * The integer part is all #, so DecimalFormat prints no leading zero below one: 0.5 gives .50,
	 * and 7001 gives 7001.00.
	 */
	private String amountFormat = "############.00";
	/**
	 * Position of the highlighted candidate row, -1 for none; CandidateAdapter paints that row
	 * blue.
	 */
	private int selectedCandidate = -1;
	/**
	 * Entries for the upper list; when one is picked, its address goes into the quantity field and
	 * its token into the amount field, and entry 0 also supplies unit and price to the quantity
	 * watcher.
	 */
	private ArrayList<ConnectionProfile> candidates;
	/**
	 * Key/value pairs for the lower list; loadResults2 replaces the list rather than appending to
	 * it.
	 */
	private ArrayList<KeyValue> results;
	private TextView startDateView;
	private TextView endDateView;
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * Formats both range ends; the same text is shown in the labels and sent as the query range.
	 */
	private SimpleDateFormat dateSdf;

	/**
	 * Only sets defaults here; app and context stay unset and no views are inflated, unlike the
	 * one-argument constructor.
	 */
	public Layout_HK_IPO_Modify(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputFields = new EditText[11];
		dateSdf = new SimpleDateFormat("yyyy/MM/dd");
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		candidates = new ArrayList<>();
		results = new ArrayList<>();
		selectedRow = -1;
		panelHeight = 350;
	}

	/**
	 * Sets the same defaults and captures the application and context before building the view,
	 * because inflateView reads tradeSession and contentWidth from app.
	 */
	public Layout_HK_IPO_Modify(Context context) {
		super(context);
		inputFields = new EditText[11];
		dateSdf = new SimpleDateFormat("yyyy/MM/dd");
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		selectedRow = -1;
		candidates = new ArrayList<>();
		results = new ArrayList<>();
		panelHeight = 350;
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		inflateView();
	}

	/**
	 * Rebuilds the whole view from the layout; onScreenChanged and the message dialog call it
	 * again, which is why it starts with removeAllViews. Order matters: tradeService must be set
	 * and initViews must have created the tab buttons and fields before switchTab, which may send
	 * an order query, and initDates then sends the date-range statement query.
	 */
	private void inflateView() {
		Logger.logInfoTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.removeAllViews();

		rootView = LayoutInflater.from(context).inflate(R.layout.hk_trade_ipo, null);
		addView(rootView);
		// addView gives the child default layout params, so they exist here and are widened to
		// fill this layout.
		ViewGroup.LayoutParams params = rootView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		rootView.setLayoutParams(params);

		initHeader();

		// The query helpers send requests on this session after registering messageHandler with
		// it.
		tradeService = (TradeRequest) app.tradeSession;

		initViews();
		initData();
		initListeners();

		// initViews marks button 0 as current, so with currentTabIndex 1 this shows the records
		// panel and queries orders; with index 0 the call changes nothing.
		switchTab(tabButtons[currentTabIndex]);

		initDates();
	}

	/**
	 * Empty hook, called before the session is read, for subclasses to override.
	 */
	protected void initHeader() {
	}

	protected void initData() {
	}

	protected void initListeners() {
	}

	/**
	 * Handles success replies (what 200), with arg1 naming the reply. Replies 160, 162 and 164 end
	 * a request: they hide progress and refill the offering table, the record table or the result
	 * list. Replies 161 and 163 load local state from the application's current item and at once
	 * send a follow-up request, and 2 fills the bank field and asks for funds, so the progress
	 * dialog stays up through those chains.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			case 160:
				hideProgress();
				fillMainTable();
				break;
			case 161:
				loadResults(app.getAlertItem());
				refreshRecords();
				break;
			case 162:
				hideProgress();
				fillRecordTable();
				break;
			case 163:
				loadCandidates(app.getAlertItem());
				queryHistory(app.getAlertItem().code);
				break;
			case 164:
				hideProgress();
				loadResults2(app.getAlertItem());
				break;
			case 2:
				// The bank entry is looked up by the current item's currency type, with id 4 as
				// the fallback; if neither exists, field 8 keeps its text.
				TradeData.BankInfo foreign_bank = app.tradeAccountBase
						.findBankInfoById(app.getAlertItem().currencyType);
				Log.e("search", "已查询资金金额:" + app.getAlertItem().currencyType);
				if (foreign_bank == null) {
					foreign_bank = app.tradeAccountBase.findBankInfoById(4);
				}
				if (foreign_bank != null) {
					inputFields[8].setText(foreign_bank.shortName);
				}

				queryFunds(app.getAlertItem().code);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only hiding is implemented; passing true does nothing.
	 */
	protected void setProgressShown(boolean visible) {
		if (!visible) {
			hideProgress();
		}
	}

	/**
	 * Error replies (what 201). For arg1 162, the dialog's OK re-queries orders when a cancel was
	 * pending and then clears pendingAction. For 167, the dialog's OK rebuilds the view, and other
	 * codes show a plain alert; in these last two cases an empty message shows nothing.
	 */
	public void onErrorMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
		setProgressShown(false);

		if (msg.arg1 == 162) {
			String message = (String) msg.obj;
			Logger.logInfoTag("tag", "message=" + message);
			new AlertDialog.Builder(app.mainTabHost).setTitle("信息")
					.setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// pendingAction 1 is set only by confirmCancel, so the order list
							// reloads here only after a cancel was sent.
							if (pendingAction == 1) {
								queryOrders("");
								pendingAction = -1;
							}
						}
					}).create().show();
		} else if (msg.arg1 == 167) {
			String message = (String) msg.obj;
			if (message.length() > 0) {
				showMessageDialog(context, "提示", message);
			}
		} else {
			String message = (String) msg.obj;
			if (message.length() > 0) {
				AlertDialogHelper.show(context, "提示", message);
			}
		}
	}

	/**
	 * Not cancelable, so OK is the only way out, and OK rebuilds the view through inflateView,
	 * discarding form input.
	 */
	public void showMessageDialog(Context ctx, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// remove all views and initialize the root view.
						inflateView();
					}
				}).show();
	}

	/**
	 * Created during construction with the no-argument Handler constructor, so it is bound to the
	 * constructing thread's looper; each query helper installs it on the session before sending,
	 * so replies reach this instance.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				Layout_HK_IPO_Modify.this.dispatchMessage(msg);
				break;
			case 201:
				onErrorMessage(msg);
				break;
			case 203:
				onTimeoutMessage(msg);
				break;
			case 202:
				onLockMessage(msg);
				break;
			case 204:
				onDisconnectMessage(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * what 203: after OK the main host resets the trade session; lock and disconnect below end the
	 * same way.
	 */
	public void onTimeoutMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		setProgressShown(false);
		new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();

	}

	public void onLockMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		setProgressShown(false);
		new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	public void onDisconnectMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		setProgressShown(false);
		// Unlike timeout and lock, this dialog cannot be dismissed without pressing OK.
		new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	/**
	 * Binds widgets and installs listeners. It runs on every inflate, so it also resets the static
	 * row lists and the payment mode list. The tab buttons split contentWidth equally, e.g. 720 /
	 * 2 = 360 each, and button 0 starts highlighted as currentTab.
	 */
	private void initViews() {
		tabButtons = new Button[2];
		tabButtons[0] = (Button) findViewById(R.id.button_0);
		tabButtons[1] = (Button) findViewById(R.id.button_1);
		int buttonWidth = app.contentWidth / tabButtons.length;
		ViewGroup.LayoutParams params = tabButtons[0].getLayoutParams();
		params.width = buttonWidth;
		tabButtons[0].setLayoutParams(params);
		tabButtons[0].setOnClickListener(tabClickListener);
		tabButtons[0].setTextColor(Color.WHITE);
		tabButtons[0].setBackgroundResource(R.drawable.sh_trade_bt1h);
		ViewGroup.LayoutParams params2 = tabButtons[1].getLayoutParams();
		params2.width = buttonWidth;
		tabButtons[1].setLayoutParams(params2);
		tabButtons[1].setOnClickListener(tabClickListener);
		tabButtons[1].setTextColor(Color.BLACK);

		currentTab = tabButtons[0];
		subscribePanel = findViewById(R.id.tab_0);
		queryPanel = findViewById(R.id.tab_1);

		candidateAdapter = new CandidateAdapter(context);
		candidateListView = (ListView) findViewById(R.id.listview_up);
		candidateListView.setAdapter(candidateAdapter);
		candidateListView.setOnItemClickListener(candidateClickListener);
		candidateListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		resultAdapter = new ResultAdapter(context);
		resultListView = (ListView) findViewById(R.id.listview_down);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(resultClickListener);
		mainRows = new ArrayList<>();
		mainTable = (SimpleHVListView) findViewById(R.id.HV_ListView);
		mainTable.setOnItemClickListener(mainRowListener);
		sgjlRows = new ArrayList<TableRow2>();
		recordTable = (SimpleHVListView_SGJL) findViewById(R.id.HV_ListView_SGJL);
		recordTable.setOnItemClickListener(recordRowListener);

		// Field indexes used throughout, as loadResults fills them: 0 code, 1 name, 2 financing
		// total, 3 financing ratio, 4 fee, 5 price, 6 quantity, 7 amount, 8 bank name, 9 and 10
		// the available amount and quantity.
		inputFields[0] = (EditText) findViewById(R.id.simple_text_0);
		inputFields[1] = (EditText) findViewById(R.id.simple_text_1);
		inputFields[2] = (EditText) findViewById(R.id.simple_text_2);
		inputFields[3] = (EditText) findViewById(R.id.simple_text_3);
		inputFields[4] = (EditText) findViewById(R.id.simple_text_4);
		inputFields[5] = (EditText) findViewById(R.id.simple_text_5);
		inputFields[6] = (EditText) findViewById(R.id.simple_text_6);
		inputFields[7] = (EditText) findViewById(R.id.simple_text_7);
		inputFields[8] = (EditText) findViewById(R.id.simple_text_8);
		inputFields[9] = (EditText) findViewById(R.id.simple_text_9);
		inputFields[10] = (EditText) findViewById(R.id.simple_text_10);
		modeSpinner = (Spinner) findViewById(R.id.simple_spinner);
		modes = new ArrayList<PayType>();

		// List position equals type minus one: position 0 is type 1 and position 1 is type 2.
		// loadResults and confirmCancel rely on this mapping.
		modes.add(new PayType(1, "现金申购"));
		modes.add(new PayType(2, "融资申购"));
		ArrayAdapter<PayType> adapter = new ArrayAdapter<PayType>(
				context, android.R.layout.simple_spinner_item, modes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);
		modeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 0 clears and locks the financing fields and shows the cash fee.
						// Position 1 unlocks them, defaults the ratio from the current item, shows
						// the margin fee and recomputes the total.
						selectedMode = position;

						if (position == 0) {
							// Clearing field 2 fires totalWatcher, which does nothing here because
							// it sees spinner position 0.
							inputFields[2].setText("");
							inputFields[2].setEnabled(false);
							inputFields[3].setEnabled(false);
							inputFields[3].setText("");
							inputFields[4].setText(app.getAlertItem().cashFee);
						} else if (position == 1) {
							inputFields[2].setEnabled(true);
							inputFields[3].setEnabled(true);
							if (inputFields[3].getText().toString().length() == 0) {
								inputFields[3].setText(app.getAlertItem().marginRatio);
							}
							inputFields[4].setText(app.getAlertItem().marginFee);

							String Sk = inputFields[3].getText().toString();
							String price = inputFields[7].getText().toString();

							// Example: ratio 90 and amount 10000 give 90 × 10000 / 100 = 9000,
							// written as 9000.000.
							if (Sk.length() != 0 && price.length() != 0) {
								float value = Float.parseFloat(Sk)
										* Float.parseFloat(price) / 100.0f;
								inputFields[2].setText(formatPrice(String
										.valueOf(value)));
							}

						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// Recomputes the amount from the quantity, using the first candidate's address as unit and
		// its token as price; with no candidates the unit stays 0 and nothing is computed.
		// Example: quantity 2000, unit 1000 and price 3500.5 give 3500.5 × 2000 / 1000 = 7001,
		// shown as 7001.00. In margin mode the total then follows as ratio × amount / 100.
		inputFields[6].addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String sQuantity = s.toString();
				if (sQuantity.length() == 0) {
					quantity = 0;
				} else {
					quantity = Integer.parseInt(sQuantity);
				}

				String unit = "0";
				String price = "0";
				if (candidates.size() > 0) {
					ConnectionProfile buyItem = candidates.get(0);
					unit = buyItem.address;
					price = buyItem.token;
				}

				int iUnit = Integer.parseInt(unit);
				double dPrice = Double.parseDouble(price);
				if (iUnit != 0) {
					double valueD = dPrice * quantity / iUnit;

					inputFields[7].setText(formatNumber(valueD, amountFormat));
					if (modeSpinner.getSelectedItemPosition() != 0) {

						String Sk = inputFields[3].getText().toString();
						String price2 = inputFields[7].getText().toString();

						// A lone dot would make parseFloat throw, so it is skipped along with
						// empty text.
						if (Sk.length() != 0 && price2.length() != 0 && !Sk.equals(".")) {
							float value = Float.parseFloat(Sk)
									* Float.parseFloat(price2) / 100.0f;
							inputFields[2].setText(formatPrice(String
									.valueOf(value)));
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		inputFields[2].addTextChangedListener(totalWatcher);
		inputFields[3].addTextChangedListener(ratioWatcher);

		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(clickListener);
		resetButton = (Button) findViewById(R.id.reset);
		resetButton.setOnClickListener(clickListener);
		cancelButton = (Button) findViewById(R.id.btn_cd);
		cancelButton.setOnClickListener(clickListener);
		modifyButton = (Button) findViewById(R.id.btn_gd);
		modifyButton.setOnClickListener(clickListener);
		dateButton = (Button) findViewById(R.id.btn_date);
		dateButton.setOnClickListener(clickListener);
		startDateView = (TextView) findViewById(R.id.tv_startdate);
		endDateView = (TextView) findViewById(R.id.tv_enddate);

		moveLayout = findViewById(R.id.layout_need_move);
	}

	private int selectedRow;
	private int defaultValue = -10001;
	/**
	 * Margin mode only: derives the ratio from the total as total × 100 / amount, e.g. 9000 × 100
	 * / 10000 = 90, shown as 90.000. Both watchers are detached first, because setting field 3
	 * would otherwise fire ratioWatcher, which sets field 2 and fires this watcher again without
	 * end; every path re-attaches them.
	 */
	private TextWatcher totalWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (modeSpinner.getSelectedItemPosition() != 0) {
				inputFields[2].removeTextChangedListener(totalWatcher);
				inputFields[3].removeTextChangedListener(ratioWatcher);
				String Sk = s.toString();
				String price = inputFields[7].getText().toString();

				if (s.length() != 0 && price.length() != 0) {
					try {
						float value = Float.parseFloat(Sk);
						float fPrice = Float.parseFloat(price);

						// A zero amount would divide by zero, so the ratio is left unchanged.
						if (fPrice != 0) {
							value = value * 100.0f / fPrice;
							inputFields[3].setText(formatPrice(String.valueOf(value)));
						}
					} catch (NumberFormatException e) {
					}
					inputFields[2].addTextChangedListener(totalWatcher);
					inputFields[3].addTextChangedListener(ratioWatcher);
				} else {
					inputFields[2].addTextChangedListener(totalWatcher);
					inputFields[3].addTextChangedListener(ratioWatcher);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Mirror of totalWatcher: in margin mode it sets the total to ratio × amount / 100, with both
	 * watchers detached for the same reason.
	 */
	private TextWatcher ratioWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (modeSpinner.getSelectedItemPosition() != 0) {
				inputFields[2].removeTextChangedListener(totalWatcher);
				inputFields[3].removeTextChangedListener(ratioWatcher);
				String Sk = s.toString();
				String price = inputFields[7].getText().toString();

				if (Sk.length() != 0 && price.length() != 0) {
					try {
						float value = Float.parseFloat(Sk)
								* Float.parseFloat(price) / 100.0f;
						inputFields[2].setText(formatPrice(String.valueOf(value)));
					} catch (NumberFormatException e) {
					}
					inputFields[2].addTextChangedListener(totalWatcher);
					inputFields[3].addTextChangedListener(ratioWatcher);
				} else {
					inputFields[2].addTextChangedListener(totalWatcher);
					inputFields[3].addTextChangedListener(ratioWatcher);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.apply:
				// The apply button's label doubles as the mode. The modify button sets 改单, and
				// then the form edits selectedRecord; any other label submits a new subscription
				// after validation.
				if (applyButton.getText().equals("改单")) {
					confirmModify(selectedRecord);
				} else {
					if (validateInput()) {
						// With the static flag at 1, an extra MessageDialog must be confirmed
						// before the summary dialog opens.
						if (QLMobile.ipoAlertDialogFlag == 1) {
							final MessageDialog dialog = new MessageDialog(app.mainTabHost,
									R.style.Theme_NoTitleAlertDialog);
							dialog.setListener(new MessageDialog.OnConfirmListener() {
								@Override
								public void onConfirm() {
									confirmSubscribe();
								}
							});
							dialog.show();
						} else {
							confirmSubscribe();
						}
					}
				}
				break;
			case R.id.reset:
				resetForm();
				break;
			case R.id.btn_cd:// 撤单
				// Cancel and modify both need a non-empty record list and a selected record with a
				// code.
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
				} else {
					if (selectedRecord != null
							&& selectedRecord.code.length() != 0) {
						confirmCancel(selectedRecord);
					} else {
						showToast("请选择需要修改的记录！");
					}
				}

				break;
			case R.id.btn_gd:// 改单
				if (app.getDataListE().size() == 0) {
					showToast("无记录！");
				} else {
					if (selectedRecord != null
							&& selectedRecord.code.length() != 0) {
						if (selectedRecord.modifiable == 0) {
							showToast("不可撤改！");
						} else {
							// Starts the modify flow. pendingAction 2 makes the next loadResults
							// copy the record into the form, the click on tab 0 brings up the
							// form, and queryStock fetches the record's security.
							pendingAction = 2;
							tabButtons[0].performClick();// 申购
							applyButton.setText("改单");
							queryStock(selectedRecord.code);
						}
					} else {
						showToast("请选择需要修改的记录！");
					}
				}

				break;
			case R.id.btn_date:
				// Calendar months are zero-based and are passed and received as is.
				DateRangeDialog drd = new DateRangeDialog(
						app.mainTabHost,
						startCalendar.get(Calendar.YEAR),
						startCalendar.get(Calendar.MONTH),
						startCalendar.get(Calendar.DATE),
						endCalendar.get(Calendar.YEAR),
						endCalendar.get(Calendar.MONTH),
						endCalendar.get(Calendar.DATE));
				drd.setListener(dateSetListener);
				drd.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the chosen range, shows it as yyyy/MM/dd and queries with exactly the displayed text,
	 * so month index 2 goes out as 03.
	 */
	private DateRangeDialog.OnDateSetListener dateSetListener = new DateRangeDialog.OnDateSetListener() {
		@Override
		public void onDateSet(int startYear, int startMonthOfYear, int startDayOfMonth, int endYear, int endMonthOfYear, int endDayOfMonth) {
			startCalendar.set(Calendar.YEAR, startYear);
			startCalendar.set(Calendar.MONTH, startMonthOfYear);
			startCalendar.set(Calendar.DATE, startDayOfMonth);

			endCalendar.set(Calendar.YEAR, endYear);
			endCalendar.set(Calendar.MONTH, endMonthOfYear);
			endCalendar.set(Calendar.DATE, endDayOfMonth);

			startDateView.setText(dateSdf.format(startCalendar.getTime()));
			endDateView.setText(dateSdf.format(endCalendar.getTime()));
			String startDate = startDateView.getText().toString();
			String endDate = endDateView.getText().toString();
			queryByDate(startDate, endDate);
		}
	};

	private void showToast(String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Rejects records with modifiable 0 before any dialog. Otherwise it shows a summary and sends
	 * the cancel only on confirmation; setting pendingAction 1 lets the error handler for reply
	 * 162 reload the orders afterwards.
	 */
	private void confirmCancel(final OrderRecord record) {
		if (record.modifiable == 0) {
			showToast("不可撤改！");
		} else {
			String[] args = new String[] { "IPO撤单", record.code, record.name,
					record.quantity, record.payType == 1 ? modes.get(0).name
							: modes.get(1).name, "您确认撤单吗？" };
			SimpleListDialog dialog = new SimpleListDialog(
					app.mainTabHost,
					R.style.Theme_NoTitleSettingDialog, args);
			dialog.show();
			dialog.setListener(new SimpleListDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					pendingAction = 1;
					// Arguments go in by position, so orderId fills the security parameter, code
					// fills reference and deadline fills stock.
					cancelOrder(record.orderId, record.code, record.payType, record.deadline,
							record.quantity, record.amount, record.financingTotal, record.financingRatio);
				}
			});
		}
	}

	/**
	 * Checks mirror validateInput, except that any non-empty code passes here. The form values are
	 * read when the dialog is confirmed, not when it opens.
	 */
	private void confirmModify(final OrderRecord record) {
		if (record == null) {
			Logger.logInfoTag("tag", "Sorry,we made a big bug here.");
			return;
		}
		if (inputFields[0].getText().toString().length() == 0) {
			showToast("请先选择需要申购的证券。");
			return;
		}
		// Type 2 is the mode that needs a financing total and ratio.
		int mode = modes.get(selectedMode).type;
		if (inputFields[2].getText().toString().length() == 0 && mode == 2) {
			showToast("请输入融资总数。");
			return;
		}
		if (inputFields[3].getText().toString().length() == 0 && mode == 2) {
			showToast("请输入融资比例。");
			return;
		}
		if (inputFields[6].getText().toString().length() == 0) {
			showToast("请输入需要申购数量。");
			return;
		}
		String[] args = new String[] { "IPO改单", record.code,
				inputFields[1].getText().toString(),
				inputFields[6].getText().toString(),
				modes.get(selectedMode).name, "您确认改单吗？" };
		SimpleListDialog dialog = new SimpleListDialog(app.mainTabHost,
				R.style.Theme_NoTitleSettingDialog, args);
		dialog.show();
		dialog.setListener(new SimpleListDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				int mode = modes.get(selectedMode).type;
				String fundString = inputFields[2].getText().toString();
				String ratioString = inputFields[3].getText().toString();
				String quantityString = inputFields[6].getText().toString();
				String priceString = inputFields[7].getText().toString();
				// Field 4 holds the fee and is passed in modifyOrder's stock slot.
				String stock = inputFields[4].getText().toString();
				modifyOrder(record.orderId, record.code, mode, stock,
						quantityString, priceString, fundString, ratioString);
			}
		});

	}

	/**
	 * Returns the form to the first mode with every field empty, empties both lists, clears the
	 * application's current item and drops the row selection.
	 */
	public void resetForm() {
		modeSpinner.setSelection(0);
		for (EditText et : inputFields) {
			et.setText("");
		}
		candidates.clear();
		candidateListView.setVisibility(View.GONE);
		candidateAdapter.notifyDataSetChanged();
		candidateListView.setVisibility(View.VISIBLE);

		results.clear();
		resultListView.setVisibility(View.GONE);
		resultAdapter.notifyDataSetChanged();
		resultListView.setVisibility(View.VISIBLE);

		app.getAlertItem().clear();
		selectedRow = -1;
		mainTable.setSelection(-1);
	}

	/**
	 * Summarises code, name, quantity and mode; submitSubscribe runs only on confirmation.
	 */
	private void confirmSubscribe() {
		String[] args = new String[] { "IPO申购",
				inputFields[0].getText().toString(),
				inputFields[1].getText().toString(),
				inputFields[6].getText().toString(),
				modes.get(selectedMode).name, "您确认申购吗？" };
		SimpleListDialog dialog = new SimpleListDialog(app.mainTabHost,
				R.style.Theme_NoTitleSettingDialog, args);
		dialog.show();
		dialog.setListener(new SimpleListDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				submitSubscribe();
			}
		});
	}

	/**
	 * Reads the form at confirm time; field 0 is sent as the batch number and field 4 (the fee) in
	 * the stock slot.
	 */
	private void submitSubscribe() {
		String batchNo = inputFields[0].getText().toString();
		int payType = modes.get(selectedMode).type;
		String fundString = inputFields[2].getText().toString();
		String ratioString = inputFields[3].getText().toString();
		String quantityString = inputFields[6].getText().toString();
		String priceString = inputFields[7].getText().toString();
		String stock = inputFields[4].getText().toString();
		submitOrder(batchNo, payType, fundString, ratioString,
				quantityString, priceString,stock);
	}

	/**
	 * Returns null when the pattern is invalid or the value cannot be formatted; the error is only
	 * printed.
	 */
	public static String formatNumber(Number value, String pattern) {
		String text = null;
		DecimalFormat decimalFormat = null;
		try {
			decimalFormat = new DecimalFormat(pattern);
			text = decimalFormat.format(value);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return text;
	}

	/**
	 * Rounds to three decimals, e.g. 9000.0 gives 9000.000; returns null for null or empty input
	 * and 0.000 when the text is not a number.
	 */
	public String formatPrice(String priceString) {
		String text = null;
		DecimalFormat decimalFormat = null;

		if (priceString != null && priceString.length() > 0) {
			float price = 0.0f;
			try {
				price = Float.parseFloat(priceString);
				decimalFormat = new DecimalFormat("0.000");
				text = decimalFormat.format(price);
			} catch (Exception ex) {
				ex.printStackTrace();
				return "0.000";
			}
		}

		return text;
	}

	/**
	 * Both calendars hold the moment of construction, so the first statement query runs from today
	 * to today.
	 */
	protected void initDates() {
		endDateView.setText(dateSdf.format(endCalendar.getTime()));
		startDateView.setText(dateSdf.format(startCalendar.getTime()));
		queryByDate(startDateView.getText().toString(), endDateView.getText()
				.toString());
	}

	private Button.OnClickListener tabClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switchTab(v);
		}
	};

	/**
	 * 0 or 1 for the shown tab; -1 means neither and stops every later switch.
	 */
	private int selectedTab = 0;

	/**
	 * Does nothing when v is already current. Otherwise it restores the old button's normal
	 * background, highlights v and swaps panel visibility; the records tab reloads orders with an
	 * empty filter each time it is shown.
	 */
	private void switchTab(View v) {
		if (v != currentTab) {
			if (selectedTab != -1) {
				if (currentTab == tabButtons[0]) {
					currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
				} else if (currentTab == tabButtons[1]) {
					currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
				} else {
					currentTab.setBackgroundResource(R.drawable.sh_trade_bt2);
				}
				((Button) currentTab).setTextColor(Color.BLACK);
				if (v == tabButtons[0]) {
					v.setBackgroundResource(R.drawable.sh_trade_bt1h);
					selectedTab = 0;
					subscribePanel.setVisibility(View.VISIBLE);
					queryPanel.setVisibility(View.GONE);
					currentTabIndex = 0;
				} else if (v == tabButtons[1]) {
					v.setBackgroundResource(R.drawable.sh_trade_bt3h);
					selectedTab = 1;
					subscribePanel.setVisibility(View.GONE);
					queryPanel.setVisibility(View.VISIBLE);
					currentTabIndex = 1;
					queryOrders("");
				} else {
					v.setBackgroundResource(R.drawable.sh_trade_bt2h);
					selectedTab = -1; // no tab selected
					subscribePanel.setVisibility(View.GONE);
					queryPanel.setVisibility(View.GONE);
				}

				((Button) v).setTextColor(Color.WHITE);
				currentTab = v;
				onTabChanged(selectedTab);
			}
		}
	}

	private void onTabChanged(int currentTab) {
	}

	/**
	 * Returning false leaves every key unhandled here, so it propagates as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Rebuilds the view for a new screen while keeping the table position, the mode and four
	 * editable values. inflateView builds fresh widgets and resends its queries, and restoreTables
	 * refills them from the application's data. resetValues writes the saved input last, so the
	 * refills do not overwrite it.
	 */
	public void onScreenChanged() {
		Logger.logInfoTag(TAG, "proc_EVENT_ScreenChange");
		// Keep the current input so it can be restored on the rebuilt views
		int position = mainTable.getPosition();
		int selectedItemPosition = modeSpinner.getSelectedItemPosition();
		String fundString = inputFields[2].getText().toString();
		String ratioString = inputFields[3].getText().toString();
		String quantityString = inputFields[6].getText().toString();
		String priceString = inputFields[7].getText().toString();
		inflateView();
		restoreTables();
		resetValues(position, selectedItemPosition, fundString, ratioString,
				quantityString, priceString);
	}

	/**
	 * Redraws from data the application already holds, without new requests.
	 */
	private void restoreTables() {
		fillMainTable();
		loadResults(app.getAlertItem());
	}

	/**
	 * These setText calls fire the watchers, so in margin mode field 7 and then field 2 can be
	 * recomputed when field 6 is set; field 7 is written last and keeps its saved text. The bank
	 * field and date labels are redone as in dispatchMessage and initDates.
	 */
	private void resetValues(int rowIndex, int modePosition, String fundString,
			String ratioString, String quantityString, String priceString) {
		Logger.logWarnTag(TAG, "resetValues--->rowIndex = " + rowIndex);
		mainTable.setSelection(rowIndex);
		modeSpinner.setSelection(modePosition);
		inputFields[2].setText(fundString);
		inputFields[3].setText(ratioString);
		inputFields[6].setText(quantityString);
		inputFields[7].setText(priceString);
		TradeData.BankInfo foreign_bank = app.tradeAccountBase
				.findBankInfoById(app.getAlertItem().currencyType);
		if (foreign_bank == null) {
			foreign_bank = app.tradeAccountBase.findBankInfoById(4);
		}
		if (foreign_bank != null) {
			inputFields[8].setText(foreign_bank.shortName);
		}
		endDateView.setText(dateSdf.format(endCalendar.getTime()));
		startDateView.setText(dateSdf.format(startCalendar.getTime()));
	}

	/**
	 * Copies the picked entry into quantity and amount. Setting the quantity first fires its
	 * watcher, which computes an amount from entry 0, and then the entry's own token overwrites
	 * it. In margin mode the total is refreshed; if the ratio is empty or a lone dot, the method
	 * returns before the row is highlighted.
	 */
	AdapterView.OnItemClickListener candidateClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ConnectionProfile item = candidates.get(position);
			if (item != null) {
				inputFields[6].setText(item.address);
				inputFields[7].setText(item.token);
				if (modeSpinner.getSelectedItemPosition() != 0) {
					String Sk = inputFields[3].getText().toString();
					String price2 = inputFields[7].getText().toString();

					if (Sk.length() == 0 || price2.length() == 0 || Sk.equals(".")) {
						return;
					}
					float value = Float.parseFloat(Sk)
							* Float.parseFloat(price2) / 100.0f;
					inputFields[2]
							.setText(formatPrice(String.valueOf(value)));
				}
				selectedCandidate = position;
				candidateListView.setVisibility(View.GONE);
				candidateAdapter.notifyDataSetInvalidated();
				candidateListView.setVisibility(View.VISIBLE);
			}
		}
	};

	AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			KeyValue item = results.get(position);
			if (item == null) {
			}
		}
	};

	/**
	 * Reads the enclosing view's candidates field on each call, so after a notify it shows the
	 * list that loadCandidates swapped in.
	 */
	class CandidateAdapter extends BaseAdapter {

		private Context context;

		CandidateAdapter(Context ctx) {
			this.context = ctx;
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
			LayoutInflater inflater = null;
			View row = convertView;
			// Reuses convertView when offered; the code below resets background and both texts, so
			// recycled rows carry nothing over.
			if (row == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
			}
			TextView tv1 = (TextView) row.findViewById(R.id.simple_item_0);
			TextView tv2 = (TextView) row.findViewById(R.id.simple_item_1);
			View parentView = row.findViewById(R.id.simple_item);
			if (selectedCandidate == position) {
				parentView.setBackgroundColor(0xFF38BBFF);
			} else {
				parentView.setBackgroundColor(Color.WHITE);
			}

			ConnectionProfile item = candidates.get(position);
			tv1.setText(item.address);
			tv2.setText(item.token);
			return row;
		}

	}

	/**
	 * Reads the enclosing results field on each call, like CandidateAdapter.
	 */
	class ResultAdapter extends BaseAdapter {

		private Context context;

		ResultAdapter(Context ctx) {
			this.context = ctx;
		}

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		/**
		 * Every row is disabled, so the list only displays entries.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = null;
			View row = convertView;
			if (row == null) {
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.row_simple_list_item_2_for_ipo, null);
			}
			TextView tv1 = (TextView) row.findViewById(R.id.simple_item_0);
			TextView tv2 = (TextView) row.findViewById(R.id.simple_item_1);
			KeyValue item = results.get(position);
			tv1.setText(item.key);
			tv2.setText(item.value);
			return row;
		}

	}

	/**
	 * Row tags carry the IpoItem. A tap leaves modify mode. If the code differs from the current
	 * item's, it clears both lists and the candidate highlight, requests that security's data and
	 * marks the row; the same code changes nothing else.
	 */
	private SimpleHVListView.OnItemClickListener mainRowListener = new SimpleHVListView.OnItemClickListener() {

		@Override
		public void onItemClick(View view, int position) {
			IpoItem item = (IpoItem) view.getTag();
			if (item == null) {
				Logger.logInfoTag("tag", "IPO is null.");
			} else {
				Logger.logInfoTag("tag", "instance====" + item.code);
				if (applyButton.getText().equals("改单")) {
					applyButton.setText("申购");
				}
				String oldStock = app.getAlertItem().code;
				if (oldStock.equals(item.code)) {
					Logger.logInfoTag("tag", "The same stock.");
				} else {
					selectedCandidate = -1;
					candidates.clear();
					candidateListView.setVisibility(View.GONE);
					candidateAdapter.notifyDataSetChanged();
					candidateListView.setVisibility(View.VISIBLE);
					results.clear();
					resultListView.setVisibility(View.GONE);
					resultAdapter.notifyDataSetChanged();
					resultListView.setVisibility(View.VISIBLE);
					queryStock(item.code);
					mainTable.setSelection(position);
					selectedRow = position;
				}
			}
		}
	};

	/**
	 * Set by taps on the record table and read by cancel, modify and loadResults; nothing here
	 * clears it when the table refills.
	 */
	private OrderRecord selectedRecord;

	private SimpleHVListView_SGJL.OnItemClickListener recordRowListener = new SimpleHVListView_SGJL.OnItemClickListener() {

		@Override
		public void onItemClick(View view) {
			selectedRecord = (OrderRecord) view.getTag();
		}
	};

	/**
	 * Each request helper shows progress and registers messageHandler before sending, so the reply
	 * reaches this view; this one sends the code through cancelPending.
	 */
	private void queryStock(String stock) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.cancelPending(stock);
	}

	private void queryFunds(String stock) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryMarketData(stock);
	}

	/**
	 * Sent after reply 163 with the current item's code.
	 */
	private void queryHistory(String reference) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryStockStatus(reference);
	}

	/**
	 * Dates travel as the yyyy/MM/dd text shown in the labels.
	 */
	private void queryByDate(String date1, String date2) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryStatement(date1, date2);
	}

	/**
	 * Every caller here passes an empty string.
	 */
	private void queryOrders(String stock) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryHoldings(stock);
	}

	/**
	 * Parameter order differs from modifyOrder and cancelOrder: payment type comes second and
	 * stock last.
	 */
	private void submitOrder(String security, int payType,
			String fundString, String ratioString,
			String quantityString, String priceString,String stock) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryTransferDetail(security, payType, fundString,
				ratioString, quantityString, priceString,stock);
	}

	private void modifyOrder(String security, String reference, int payType,
			String stock, String quantityString, String priceString,
			String fundString, String ratioString) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryTransferDetailExt(security, reference, payType,
				stock, quantityString, priceString, fundString, ratioString);
	}

	private void cancelOrder(String security, String reference, int payType,
			String stock, String quantityString, String priceString,
			String fundString, String ratioString) {
		showProgress();
		app.tradeSession.setHandler(messageHandler);
		tradeService.queryTransferDetailThird(security, reference, payType,
				stock, quantityString, priceString, fundString, ratioString);
	}

	/**
	 * Sent after reply 161; it opens no progress dialog of its own, so the one already up stays.
	 */
	private void refreshRecords() {
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryCreditInfo();
	}

	/**
	 * Rebuilds rows from a shallow copy of the application's offering list. Each row holds column
	 * 0 followed by the columns listed in SimpleHVListView.rightCells, in that order. Rows from
	 * getStartPos() on are updated in place or appended, and leftovers are trimmed: with start 0,
	 * five old rows and three items, rows 0 to 2 are updated and rows 3 and 4 removed.
	 */
	private void fillMainTable() {
		long start = System.currentTimeMillis();
		cellWidth = 100;
		int len = mainTable.getTotalCols();
		int temp = mainTable.getRightCols();

		ArrayList<IpoItem> source = (ArrayList<IpoItem>) app.getAlertList().clone();
		int size = source.size();

		TableCell item0;
		TableCell item1;
		TableCell item2;
		TableCell item3;
		TableCell item4;
		TableCell item5;
		TableCell item6;
		TableCell item7;
		TableCell item8;
		TableCell item9;

		// Sized by getTotalCols, so the table must report at least ten columns for the writes at
		// indexes 0 to 9.
		TableCell[] cells = new TableCell[len];
		for (int i = 0; i < size; i++) {
			IpoItem value = source.get(i);
			TableRow2 row = new TableRow2(len);

			item0 = new TableCell(0, value.code, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item1 = new TableCell(1, value.name, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item2 = new TableCell(2, value.price, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item3 = new TableCell(3, value.marginFee, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item4 = new TableCell(4, value.financingRate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item5 = new TableCell(5, value.cashFee, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item6 = new TableCell(6, value.applyDate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item7 = new TableCell(7, value.listingDate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item8 = new TableCell(8, value.closingDate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item9 = new TableCell(9, value.marginClosingDate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);

			cells[0] = item0;
			cells[1] = item1;
			cells[2] = item2;
			cells[3] = item3;
			cells[4] = item4;
			cells[5] = item5;
			cells[6] = item6;
			cells[7] = item7;
			cells[8] = item8;
			cells[9] = item9;

			// Column 0 always comes first; the loop adds getRightCols further cells, chosen by
			// column id.
			row.cells.add(cells[0]);
			for (int n = 0; n < temp; n++) {
				row.cells.add(cells[SimpleHVListView.rightCells[n].getColumnId()]);
			}

			int top = mainTable.getStartPos();
			if (top + i < mainRows.size()) {
				mainRows.set(top + i, row);
				mainTable.updateRow(top + i, row, value);
			} else {
				mainRows.add(row);
				mainTable.addRow(row, value);
			}
		}
		int rowEnd = mainTable.getStartPos() + size;
		if (rowEnd < mainRows.size()) {
			mainRows.subList(rowEnd, mainRows.size()).clear();
			mainTable.removeRowsFrom(rowEnd);
		}

		long end = System.currentTimeMillis();
		Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:" + (end - start));
	}

	/**
	 * -1 none; 1 a cancel was sent, read by onErrorMessage; 2 a modify is in progress, read by
	 * loadResults. Each reader resets it to -1.
	 */
	private int pendingAction = -1;

	/**
	 * Uses the same update, append and trim scheme as fillMainTable, over a copy of the
	 * application's order list with nine columns, so the table needs at least nine.
	 */
	private void fillRecordTable() {
		long start = System.currentTimeMillis();
		cellWidth = 100;
		int len = recordTable.getTotalCols();
		int temp = recordTable.getRightCols();

		ArrayList<OrderRecord> source = (ArrayList<OrderRecord>) app.getDataListE().clone();
		int size = source.size();

		TableCell item0;
		TableCell item1;
		TableCell item2;
		TableCell item3;
		TableCell item4;
		TableCell item5;
		TableCell item6;
		TableCell item7;
		TableCell item8;

		TableCell[] cells = new TableCell[len];
		for (int i = 0; i < size; i++) {
			OrderRecord value = source.get(i);
			TableRow2 row = new TableRow2(len);
			item0 = new TableCell(0, value.code, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item1 = new TableCell(1, value.applyDate, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item2 = new TableCell(2, value.status, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item3 = new TableCell(3, value.quantity, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item4 = new TableCell(4, value.amount, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item5 = new TableCell(5, value.financingTotal, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item6 = new TableCell(6, value.financingRatio, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item7 = new TableCell(7, value.remark, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			item8 = new TableCell(8, value.orderId, Color.BLACK, defaultValue,
					16, defaultValue, cellWidth, Gravity.CENTER, defaultValue,
					defaultValue);
			cells[0] = item0;
			cells[1] = item1;
			cells[2] = item2;
			cells[3] = item3;
			cells[4] = item4;
			cells[5] = item5;
			cells[6] = item6;
			cells[7] = item7;
			cells[8] = item8;

			row.cells.add(cells[0]);
			for (int n = 0; n < temp; n++) {
				row.cells.add(cells[SimpleHVListView_SGJL.rightColumns[n].getColumnId()]);
			}

			int top = recordTable.getStartPos();
			if (top + i < sgjlRows.size()) {
				sgjlRows.set(top + i, row);
				recordTable.updateRow(top + i, row, value);
			} else {
				sgjlRows.add(row);
				recordTable.addRow(row, value);
			}
		}
		int rowEnd = recordTable.getStartPos() + size;
		if (rowEnd < sgjlRows.size()) {
			sgjlRows.subList(rowEnd, sgjlRows.size()).clear();
			recordTable.removeRowsFrom(rowEnd);
		}

		long end = System.currentTimeMillis();
		Logger.logInfoTag(TAG, "createOrUpdateTableContent spent time:" + (end - start));
	}

	/**
	 * Fills the form from the current item and clears total, quantity and amount. The first mode
	 * leaves the ratio empty and shows the cash fee; the other shows the margin ratio and fee.
	 * When a modify is pending, the selected record's mode and values replace these, and
	 * pendingAction returns to -1.
	 */
	private void loadResults(IpoItem ipo) {
		if (ipo != null) {
			inputFields[0].setText(ipo.code);
			inputFields[1].setText(ipo.name);
			inputFields[2].setText("");
			if (modeSpinner.getSelectedItemPosition() == 0) {
				inputFields[3].setText("");
				inputFields[4].setText(ipo.cashFee);
			} else {
				inputFields[3].setText(ipo.marginRatio);
				inputFields[4].setText(ipo.marginFee);
			}
			inputFields[5].setText(ipo.price);
			inputFields[6].setText("");
			inputFields[7].setText("");
			inputFields[9].setText(ipo.availableAmount);
			inputFields[10].setText(ipo.availableQuantity);
			if (pendingAction == 2) {
				// payType 1 or 2 maps to spinner position 0 or 1.
				modeSpinner.setSelection(selectedRecord.payType - 1);
				inputFields[2].setText(selectedRecord.financingTotal);
				inputFields[3].setText(selectedRecord.financingRatio);
				inputFields[6].setText(selectedRecord.quantity);
				inputFields[7].setText(selectedRecord.amount);
				pendingAction = -1;
			}
		}
	}

	/**
	 * Replaces the list with a copy of the application's list instead of filling the old one.
	 */
	private void loadCandidates(IpoItem ipo) {
		candidates = (ArrayList<ConnectionProfile>) app.getPriceAlerts().clone();
		candidateListView.setVisibility(View.GONE);
		candidateAdapter.notifyDataSetChanged();
		candidateListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the result list with a copy of the application's list, then redraws.
	 */
	private void loadResults2(IpoItem ipo) {

		results = (ArrayList<KeyValue>) app.getDataListD().clone();

		resultListView.setVisibility(View.GONE);
		resultAdapter.notifyDataSetChanged();
		resultListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Declares no methods; the setter below only stores the instance.
	 */
	public interface OnPanelStatusChangedListener {
	}

	public void setOnPanelStatusChangedListener(
			OnPanelStatusChangedListener listener) {
		this.panelListener = listener;
	}

	/**
	 * Opens a cancelable, indeterminate dialog on the main host only when none is showing, so
	 * chained requests share one dialog.
	 */
	protected void showProgress() {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
		}
	}

	/**
	 * Does nothing without a dialog; nulling the field lets the next showProgress create a new
	 * one.
	 */
	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// *******************************************************************
	// ***************************** 输入校验 ****************************
	// *******************************************************************
	protected boolean validateInput() {
		boolean correct = false;
		String error = "";
		// A code shorter than five characters counts as no security chosen.
		boolean empty = inputFields[0].getText().toString().length() < 5;
		if (empty) {
			error = "请先选择需要申购的证券。";
			correct = false;
			showToast(error);
			return correct;
		}

		// Financing total and ratio are required only for type 2.
		int mode = modes.get(selectedMode).type;

		empty = inputFields[2].getText().toString().length() == 0;
		if (empty && mode == 2) {
			error = "请输入融资总数。";
			correct = false;
			showToast(error);
			return correct;
		}

		empty = inputFields[3].getText().toString().length() == 0;
		if (empty && mode == 2) {
			error = "请输入融资比例。";
			correct = false;
			showToast(error);
			return correct;
		}
		empty = inputFields[6].getText().toString().length() == 0;
		if (empty) {
			error = "请输入需要申购数量。";
			correct = false;
			showToast(error);
			return correct;
		}

		// Reached only when every check passes.
		return true;
	}

}
