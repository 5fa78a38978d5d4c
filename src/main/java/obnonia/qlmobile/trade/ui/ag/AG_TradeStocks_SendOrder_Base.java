/*
 * Base view for a stock order form that collects a code, price and quantity, validates them, asks
 * the user to confirm and sends buy, sell or modify requests through the shared trade session.
 * After inflation it sets buy or sell mode from the concrete subclass, loads order settings,
 * creates one OrderRequest and binds the widgets. Binding registers whatever listener objects the
 * fields hold at that moment. Commit goes through validateInput, a confirmation dialog and
 * sometimes a password dialog, then submitOrder or submitModifyOrder. Replies reach handler, which
 * dispatches on message codes to update the usable amount, show a result dialog or report an
 * error.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.config.AppSettings;
import obnonia.qlmobile.data.RecordTable2;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.OrderRequest;
import obnonia.qlmobile.trade.request.TradeRequests;

public class AG_TradeStocks_SendOrder_Base extends AG_TradeStocks_Base {
	public static final String TAG = AG_TradeStocks_SendOrder_Base.class.getSimpleName();

	// 1 = buy, 2 = sell
	public int tradeMode = 1;
	/**
	 * Only the values 3 and 11 make updateBackButton bind and show the back button; -1 is the
	 * unset state.
	 */
	public int keepSource = -1;
	public int pendingType = -1;
	public boolean fromKeepStock = false;
	public boolean isModify = false;
	public boolean stockFlag = false;
	public boolean keepFlag = false;
	public String pendingCode = new String();
	/**
	 * Becomes the exchange code of modify requests and selects the holder account in
	 * requestOrderCheck; its default matches the exchangeCode that initOrderParams sets.
	 */
	public int orderSource = 37;
	/**
	 * Created once per inflation and reused by every request, so a field set by one request stays
	 * for the next unless that request overwrites it.
	 */
	private OrderRequest orderRequest;
	/**
	 * Set true only when the user accepts the fee warning, and reset to false when the fee
	 * checkbox is cleared or the warning is cancelled.
	 */
	private boolean feeConfirmed = false;

	/**
	 * Prefill values keyed by numeric field id. initFromModifyOrder and initFromKeepStock read
	 * fixed keys from it, and submitModifyOrder copies key 193 into the request.
	 */
	public Map<Integer, String> detailData = new HashMap<Integer, String>();
	/**
	 * Only checked for being non-empty, as a precondition of initFromModifyOrder.
	 */
	public Map<Integer, String> extendData = new HashMap<Integer, String>();

	private AlertDialog confirmDialog;

	public Spinner tradeTypeSpinner;
	public CheckBox showAccountCheck;
	public Button helpButton;
	public Button backButton;
	public Button commitButton;
	public Button resetButton;
	public Button searchButton;

	public TextView accountText;
	public TextView nameText;
	public TextView trade2Value, trade2Label, trade1Value, trade1Label, priceValue;
	public TextView quantityValue, usableValue, moneyTypeText;
	public TextView priceDiffText, amountChangeText;

	public EditText codeEdit;

	public TextView priceLabel;
	public Button priceMinusButton, pricePlusButton;
	/**
	 * Replaced on each price button press by roundPriceStep of the current price, so this initial
	 * value applies only until a price parses.
	 */
	public double priceStep = 0.001;
	public EditText priceEdit;
	/**
	 * Number of digits after the decimal point in the last price passed to setPrice; a price with
	 * no dot, or a leading dot, leaves it unchanged.
	 */
	int priceDotLen = 0;

	public TextView amountLabel;
	public Button amountMinusButton, amountPlusButton;
	public int amountStep = 1;
	public EditText amountEdit;

	public AdapterView.OnItemSelectedListener itemSelectedListener;

	public View.OnClickListener priceMinusListener, pricePlusListener;
	public View.OnClickListener amountMinusListener, amountPlusListener;
	public View.OnClickListener helpListener, backListener;
	public View.OnClickListener commitListener, resetListener;

	public TextWatcher codeWatcher, priceWatcher, amountWatcher;

	AG_TradeStocks_StockBoard stockBoard;

	/**
	 * Used by applyPriceOrDefault when the supplied price is null or empty.
	 */
	String fallbackPrice;

	AppSettings settings;

	public AG_TradeStocks_SendOrder_Base(Context context) {
		super(context);
	}

	public AG_TradeStocks_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadSettings() {
		// Must run before bindViews, which reads needUsFeeQuery from these settings to show or
		// hide the fee row.
		settings = app.accountStore.getOrderConfig();
	}

	/**
	 * The account id is copied when this runs, so a later change to the account base does not
	 * reach this request object.
	 */
	private void initOrderParams() {
		orderRequest = new OrderRequest();
		orderRequest.accountCode = app.tradeAccountBase.accountId;
		orderRequest.exchangeCode = "37";
	}

	/**
	 * With an empty code nothing happens; otherwise only the currency label is set.
	 */
	protected void autoRequestStock(final String code) {
		Logger.logDebugTag("TAG", "autoRequestStock code=" + code);
		if (code.length() > 0) {
			moneyTypeText.setText("澳币");
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Logger.logDebugTag(TAG, "onFinishInflate");
		// Mode must be fixed before bindViews, which picks labels, visibility and the commit
		// button style from it.
		if (this instanceof AG_TradeStocks_BuyOrder)
			tradeMode = 1;
		else
			tradeMode = 2;

		loadSettings();

		initOrderParams();

		bindViews();

		// Default fields are reset only for a fresh order; a form already marked as a modify or
		// held-stock order keeps its prefilled values.
		if (!isModify && !fromKeepStock) {
			onResetFields();
		}
	}

	/**
	 * Each widget group is looked up only while its fields are still null, so a second call, or a
	 * subclass that bound them earlier, does not register listeners twice.
	 */
	protected void bindViews() {
		if (accountText == null)
			accountText = (TextView) findViewById(R.id.txt_account);

		if (codeEdit == null && nameText == null) {
			codeEdit = (EditText) findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(codeKeyListener);
			nameText = (TextView) findViewById(R.id.txt_name);

			searchButton = (Button) findViewById(R.id.btn_search);
			searchButton.setOnClickListener(searchListener);
		}

		if (trade1Label == null && trade1Value == null && trade2Label == null && trade2Value == null
				&& priceValue == null) {
			trade1Label = (TextView) findViewById(R.id.txt_trade_1);
			trade1Value = (TextView) findViewById(R.id.txt_trade_1_num);
			trade2Label = (TextView) findViewById(R.id.txt_trade_2);
			trade2Value = (TextView) findViewById(R.id.txt_trade_2_num);
			priceValue = (TextView) findViewById(R.id.txt_price_num);
		}

		if (quantityValue == null) {
			quantityValue = (TextView) findViewById(R.id.txt_quantity_num);
			// Sell mode hides the quantity row and its label.
			if (tradeMode == 2) {
				((TextView) findViewById(R.id.txt_quantity)).setVisibility(View.GONE);
				quantityValue.setVisibility(View.GONE);
			}
		}

		if (usableValue == null) {
			usableValue = (TextView) findViewById(R.id.txt_usable_num);
			TextView usableLabel = (TextView) findViewById(R.id.txt_usable);
			if (tradeMode == 2)
				usableLabel.setText("可卖数量：");
		}

		if (moneyTypeText == null)
			moneyTypeText = (TextView) findViewById(R.id.txt_money_type);

		if (priceLabel == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null
				&& priceDiffText == null) {
			priceLabel = (TextView) findViewById(R.id.txt_trade_price);
			if (tradeMode == 2)
				priceLabel.setText("卖出价格：");

			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);
			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			priceEdit.addTextChangedListener(priceWatcher);
			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);
			priceDiffText = (TextView) findViewById(R.id.txt_price_diff_num);
		}

		if (amountLabel == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null
				&& amountChangeText == null) {
			amountLabel = (TextView) findViewById(R.id.txt_trade_amount);
			if (tradeMode == 2)
				amountLabel.setText("卖出数量：");

			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountWatcher);
			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
			amountChangeText = (TextView) findViewById(R.id.txt_amount_change_num);
		}

		if (tradeTypeSpinner == null && helpButton == null) {
			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.trade_style,
					android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			helpButton = (Button) findViewById(R.id.button_help);
		}

		if (commitButton == null && resetButton == null && showAccountCheck == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			if (tradeMode == 1) {
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				commitButton.setText("买  入");
			} else if (tradeMode == 2) {
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
				commitButton.setText("卖  出");
			}

			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);

			showAccountCheck = (CheckBox) findViewById(R.id.checkbox_ifShowAccount);
			showAccountCheck.setOnCheckedChangeListener(showFeeListener);
			RelativeLayout line_8 = (RelativeLayout) findViewById(R.id.line_8);
			LinearLayout split_8 = (LinearLayout) findViewById(R.id.sperator_8);
			// The fee row and its separator are shown only when the loaded settings ask for a fee
			// query.
			if (settings.needUsFeeQuery == true) {
				Log.e("peizhi", "do visible");
				line_8.setVisibility(View.VISIBLE);
				split_8.setVisibility(View.VISIBLE);
			} else {
				line_8.setVisibility(View.GONE);
				split_8.setVisibility(View.GONE);
			}
		}
	}

	public void onInitExtra() {
	}

	/**
	 * Checking the box opens the fee warning, and feeConfirmed stays false until the user accepts;
	 * unchecking clears it at once.
	 */
	public CompoundButton.OnCheckedChangeListener showFeeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked)
				showFeeWarning();
			else
				feeConfirmed = false;
		}
	};

	public View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			String code = codeEdit.getText().toString();
			// A blank or whitespace-only code opens nothing; otherwise the untrimmed code is
			// appended to a quote page address and opened with ACTION_VIEW.
			if (code != null && !"".equals(code.trim())) {
				Uri uri = Uri.parse("http://finance.yahoo.com/q?s=" + code);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
		}
	};

	// Enter in the code field moves on to the price and requests the stock
	View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Reacting only to ACTION_UP handles one Enter press once instead of on both key down
			// and key up.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				String code = codeEdit.getText().toString();
				if (code.length() > 0) {
					priceEdit.requestFocus();
					autoRequestStock(code);
					// Sell mode also sends a request right away, and its reply comes back to
					// handler.
					if (tradeMode == 2) {
						sendQueryRequest();
					}
					// Returning true consumes Enter only when a code was typed; with an empty
					// field the key falls through to default handling.
					return true;
				}
			}
			return false;
		}
	};

	private void queryStockName() {
		// emptyHandler ignores every message, so anything sent to the app's main handler
		// afterwards is dropped.
		app.setMainHandler(emptyHandler);

		StockCode codes[] = new StockCode[1];
		codes[0] = new StockCode();
		codes[0].market = 16;
		codes[0].code = codeEdit.getText().toString();
	}

	/**
	 * Dispatches trade session replies. For success code 200, arg1 selects the action, and the
	 * isModify flag decides whether arg1 value 1 is a usable-amount reply or a modify-order
	 * result.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				Logger.logInfoTag(TAG, "-------接收到mHandler数据------[" + msg.what + "," + msg.arg1 + "]");
				if (msg.arg1 == 26) {
					RecordTable2 Balance = (RecordTable2) msg.obj;
					handleBalance(Balance);
				} else if (msg.arg1 == 1 && !isModify) {
					RecordTable2 buyStatus = (RecordTable2) msg.obj;
					updateUsable(buyStatus);
				} else if (msg.arg1 == 8) {
					finishRequest(false);
					RecordTable2 buyOrder = (RecordTable2) msg.obj;
					showEntrustSuccess(buyOrder);
				} else if (msg.arg1 == 1) {
					finishRequest(false);
					RecordTable2 changeOrder = (RecordTable2) msg.obj;
					showModifySuccess(changeOrder);
				}
			}
				break;
			case 201: {
				// Inputs are cleared on every 201 reply before the error is looked at.
				clearInputs();
				if (msg.arg1 == 20) {
					queryStockName();
				} else {
					handleError(msg);
					// When the error text matches this exact string, tradeReady is set, which
					// makes the next confirmed order in confirmOrder go through the password
					// dialog if that dialog is enabled.
					if ((((String) msg.obj).compareTo("委托密码有误")) == 0) {
						Logger.logDebugTag(TAG, " PasswordFirstPopup = true");
						app.tradeReady = true;
					}
				}
			}
				break;
			case 202: {
				handleLock(msg);
			}
				break;
			case 203: {
				handleTimeout(msg);
			}
				break;
			case 204: {
				handleDisconnect(msg);
			}
				break;
			case 104: {
				app.showReloginDialog(app.mainTabHost, msg);
			}
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Swallows all messages; queryStockName installs it as the app's main handler.
	 */
	Handler emptyHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads column 193 of the first row as the order number, shows it, then clears inputs, which
	 * keeps code and quote fields while isModify is true.
	 */
	private void showModifySuccess(RecordTable2 orderChangeStock) {
		orderChangeStock.seekFirst();
		String entrustNum = orderChangeStock.getString(193);
		String msg = "委托编号：\n" + entrustNum;

		secondDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("改单成功")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		secondDialog.show();
		clearInputs();

	}

	/**
	 * The same column 193 of the first row is shown as the new order number; since a new order
	 * runs with isModify false, clearInputs empties the whole form.
	 */
	private void showEntrustSuccess(RecordTable2 buyStock) {
		buyStock.seekFirst();
		String entrustNum = buyStock.getString(193);
		String msg = "委托编号：\n" + entrustNum;

		firstDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("委托成功")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		firstDialog.show();
		clearInputs();
	}

	/**
	 * Ends the busy state started by submitOrder, then looks for the row whose column 183 equals
	 * the typed code and shows its column 212 as the usable amount.
	 */
	private void updateUsable(RecordTable2 buyStatus) {
		if (busy == true) {
			busy = false;
			hideProgress();
		}
		moneyTypeText.setText("澳币");
		usableValue.setText("");
		buyStatus.seekFirst();
		int cnt = buyStatus.getRowCount();
		for (int i = 0; i < cnt; i++) {
			buyStatus.seekRow(i);
			String code = codeEdit.getText().toString();
			// Comparison ignores case; codeWatcher upper-cases the typed code anyway.
			if (code.equalsIgnoreCase(buyStatus.getString(183))) {
				String usable = buyStatus.getString(212);
				usableValue.setText(usable);
				break;
			}
		}
		// With no matching row the usable field stays empty and is shown as "0".
		if (TextUtils.isEmpty(usableValue.getText().toString()))
			usableValue.setText("0");
	}

	/**
	 * Closes the pending request, runs the onBeforeOrder hook, then shows column 187 of the first
	 * row as the usable amount.
	 */
	private void handleBalance(RecordTable2 Balance) {
		finishRequest(false);
		onBeforeOrder();

		Balance.seekFirst();
		String usableBalance = Balance.getString(187);
		usableValue.setText(usableBalance);
		moneyTypeText.setText("澳币");
	}

	public void onBeforeOrder() {
	}

	/**
	 * Reuses the shared orderRequest, so quantity and other fields from the last submit are sent
	 * again with the new code and price.
	 */
	protected void requestOrderCheck(String code) {
		orderRequest.stockCode = code;
		orderRequest.holderCode = app.tradeAccountBase.findSubAccountName(orderSource);
		orderRequest.price = priceEdit.getText().toString();
		app.tradeSession.setHandler(handler);
		TradeRequests.buildBuyOrder(app.tradeSession, orderRequest);
	}

	/**
	 * Sends the request built by TradeRequests.buildCancelOrder from the shared orderRequest; its
	 * reply goes to handler.
	 */
	private void sendQueryRequest() {
		app.tradeSession.setHandler(handler);
		TradeRequests.buildCancelOrder(app.tradeSession, orderRequest);
	}

	/**
	 * Modify mode hands off entirely to submitModifyOrder; otherwise the request is filled from
	 * the form with branchNo "1" for buy and "2" for sell.
	 */
	protected void submitOrder() {
		if (isModify) {
			submitModifyOrder();
		} else {
			orderRequest.stockCode = codeEdit.getText().toString();
			if (tradeMode == 1)
				orderRequest.branchNo = "1";
			else
				orderRequest.branchNo = "2";
			orderRequest.price = priceEdit.getText().toString();
			// The quantity typed into the amount field travels in sessionNo.
			orderRequest.sessionNo = amountEdit.getText().toString();
			busy = true;

			showProgress();

			// The handler is installed before sending so the reply reaches this view's dispatch
			// logic.
			app.tradeSession.setHandler(handler);
			TradeRequests.buildOrderStatus(app.tradeSession, orderRequest);
		}
	}

	/**
	 * Fills the request for changing an existing order: settleType from detailData key 193, side
	 * from tradeMode, price and quantity from the form, and exchange code from orderSource.
	 */
	protected void submitModifyOrder() {

		Logger.logDebugTag(TAG, "sendChangeRequest");
		orderRequest.stockCode = codeEdit.getText().toString();

		// Stops at the first entry whose key is 193; if none exists, settleType keeps whatever
		// value it had before.
		for (Map.Entry entry : detailData.entrySet()) {
			String key = entry.getKey().toString();
			String value = entry.getValue().toString();

			if (key.length() <= 0) {
				MessageToast.showDialog(context, "委托编号不正确！");

				return;
			}
			if (key.compareTo(String.valueOf(193)) == 0) {
				orderRequest.settleType = value;
				break;
			}
		}
		orderRequest.branchNo = "1";
		if (tradeMode == 2)
			orderRequest.branchNo = "2";
		orderRequest.price = priceEdit.getText().toString();
		orderRequest.sessionNo = amountEdit.getText().toString();
		orderRequest.exchangeCode = orderSource + "";
		orderRequest.orderFlag = "0";
		// orderFlag and entrustType are fixed for every modify request.
		orderRequest.entrustType = 5 + "";
		busy = true;
		showProgress();

		app.tradeSession.setHandler(handler);
		TradeRequests.buildFullOrder(app.tradeSession, orderRequest);
	}

	/**
	 * Binds the back button lazily and only once, and only when keepSource is 3 or 11.
	 */
	public void updateBackButton() {
		if (backButton == null && (keepSource == 3 || keepSource == 11)) {
			backButton = (Button) findViewById(R.id.button_back);
			backButton.setOnClickListener(backListener);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks up the commit button if bindViews has not bound it yet, so this can be called before
	 * binding.
	 */
	public void setModifyButtonText() {
		if (commitButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
		}
		commitButton.setText("改  单");
	}

	/**
	 * Stores the typed password in both app-level fields, then submits without checking it here;
	 * the server reply decides the outcome.
	 */
	@Override
	protected boolean verifyPassword(View view) {
		EditText passwordEdit = (EditText) view.findViewById(R.id.edit_password);
		app.tradePassword = passwordEdit.getText().toString();
		app.tradeAccountBase.password = passwordEdit.getText().toString();

		submitOrder();

		return true;
	}

	/**
	 * Checks run in a fixed order: code, price, quantity. The first failure shows a dialog and
	 * returns false, and focus moves to the field only when it is empty.
	 */
	protected boolean validateInput() {
		boolean success = false;

		String code = codeEdit.getText().toString();
		String guranteeCode = code;
		if (TextUtils.isEmpty(guranteeCode)) {
			MessageToast.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
			return success;
		}

		String priceOriginal = priceEdit.getText().toString();
		// A lone "." is rejected here, before parsing; input such as "0.000" parses to zero and is
		// caught by the next check.
		if (TextUtils.isEmpty(priceOriginal) || ".".equals(priceOriginal)) {
			MessageToast.showDialog(context, "证券价格不正确！");
			priceEdit.requestFocusFromTouch();
			return success;
		}

		try {
			double dPrice = Double.parseDouble(priceOriginal);
			if (dPrice == 0) {
				MessageToast.showDialog(context, "证券价格为0！");
				return success;
			}
		} catch (NumberFormatException e) {
			MessageToast.showDialog(context, "证券价格不正确！");
			return success;

		}

		String guranteeAmount = amountEdit.getText().toString();
		if (TextUtils.isEmpty(guranteeAmount)) {
			MessageToast.showDialog(context, "数量不正确！");
			amountEdit.requestFocusFromTouch();
			return success;
		}

		try {
			// Decimal or out-of-range quantities such as "1.5" fail to parse and get the same
			// message as an empty field.
			int qty = Integer.parseInt(guranteeAmount);
			if (qty == 0) {
				MessageToast.showDialog(context, "委托数量为0！");
				return success;
			}
		} catch (NumberFormatException e) {
			MessageToast.showDialog(context, "数量不正确！");
			return success;

		}

		success = true;

		return success;
	}

	/**
	 * Needs non-empty detailData and extendData; otherwise it returns with the form untouched.
	 */
	public void initFromModifyOrder() {
		Logger.logDebugTag(TAG, "initFromModifyOrder");

		if (detailData == null || detailData.size() <= 0)
			return;

		if (extendData == null || extendData.size() <= 0) {
			Logger.logErrorTag(TAG, "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
			return;
		}

		// isModify is set before clearing and filling so that later clearInputs calls and the
		// reply dispatch treat the form as a modify order.
		isModify = true;

		clearAll();
		setModifyButtonText();

		String code = detailData.get(183);
		codeEdit.setText(code);
		// The code is locked for a modify order, while price stays editable along with its step
		// buttons.
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		codeEdit.clearFocus();

		String amount = detailData.get(360);
		amountEdit.setText(amount);
		// The hook runs after the quantity is filled and before the price is set.
		onInitExtra();

		String price = detailData.get(185);
		priceEdit.setText(price);
		priceEdit.setEnabled(true);
		priceEdit.setFocusable(true);
		priceEdit.setFocusableInTouchMode(true);
		priceMinusButton.setEnabled(true);
		pricePlusButton.setEnabled(true);
	}

	/**
	 * Prefills a new order from a held position and clears the modify and stock flags.
	 */
	public void initFromKeepStock() {
		Logger.logDebugTag(TAG, "initFromKeepStock");

		if (detailData == null || detailData.size() <= 0) {
			Logger.logErrorTag(TAG, "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
			return;
		}

		isModify = false;
		fromKeepStock = true;
		stockFlag = false;
		keepFlag = false;

		clearAll();

		// autoRequestStock only sets the currency label, and only when this code is non-empty.
		String code = detailData.get(8);
		codeEdit.setText(code);
		autoRequestStock(code);

		String amount = detailData.get(24);
		amountEdit.setText(amount);
		onInitExtra();

		tradeTypeSpinner.setEnabled(true);
		helpButton.setEnabled(true);

		// Key 38 overwrites the quantity filled from key 24 a few lines above and also becomes the
		// usable amount; onInitExtra ran while the key 24 value was in place.
		String quantity = detailData.get(38);
		amountEdit.setText(quantity);
		usableValue.setText(quantity);
	}

	/**
	 * In modify mode only price and quantity are cleared, so the locked code and its quote fields
	 * survive.
	 */
	public void clearInputs() {
		priceEdit.setText("");
		amountEdit.setText("");

		if (isModify == false) {
			priceDiffText.setText("");
			amountChangeText.setText("");

			codeEdit.setText("");

			nameText.setText("");

			trade1Value.setText("");
			trade1Value.setTextColor(Color.BLACK);

			trade2Value.setText("");
			trade2Value.setTextColor(Color.BLACK);

			priceValue.setText("");
			priceValue.setTextColor(Color.BLACK);

			usableValue.setText("");

			quantityValue.setText("");

			moneyTypeText.setText("");

			// Unchecking fires showFeeListener, which resets feeConfirmed to false.
			showAccountCheck.setChecked(false);
		}

	}

	/**
	 * Unlike clearInputs, clears every field whatever isModify is and leaves the fee checkbox
	 * alone.
	 */
	public void clearAll() {

		priceEdit.setText("");
		amountEdit.setText("");

		priceDiffText.setText("");
		amountChangeText.setText("");

		codeEdit.setText("");

		nameText.setText("");

		trade1Value.setText("");
		trade1Value.setTextColor(Color.BLACK);

		trade2Value.setText("");
		trade2Value.setTextColor(Color.BLACK);

		priceValue.setText("");
		priceValue.setTextColor(Color.BLACK);

		usableValue.setText("");

		quantityValue.setText("");

		moneyTypeText.setText("");
	}

	protected void showFeeWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(app.mainTabHost);
		builder.setTitle("显示费用提示");
		builder.setMessage("显示费用有可能导致下单的延迟，是否继续？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				feeConfirmed = true;
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				feeConfirmed = false;
				// Unchecking here re-enters showFeeListener with isChecked false.
				showAccountCheck.setChecked(false);
				dialog.dismiss();
			}
		});
		confirmDialog = builder.create();
		// Not cancellable, so the only way out is one of the two buttons, which keeps feeConfirmed
		// and the checkbox in step.
		confirmDialog.setCancelable(false);
		confirmDialog.show();
	}

	/**
	 * Creates the listener and watcher objects that bindViews registers, so it has to run before
	 * bindViews for them to take effect.
	 */
	protected void initListeners() {
		itemSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int currentPos, long arg3) {
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		};
		priceMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				String original = priceEdit.getText().toString();

				if (TextUtils.isEmpty(original)) {
					priceEdit.setText("0");
				} else {
					double price = 0.0d;
					try {
						price = Double.parseDouble(original);
						// The step depends on the current price. For example, "1.500" gives a step
						// of 0.005, and minus yields "1.495".
						priceStep = roundPriceStep(price);
					} catch (NumberFormatException e) {
						Logger.logErrorTag(TAG, "857");
					}
					// If the text failed to parse, price stays 0, the result falls to zero and
					// "0.000" is shown.
					double calculate = price - priceStep;
					if (calculate <= 0.0d) {
						calculate = 0.0d;
					}

					DecimalFormat decimalFormat = new DecimalFormat("0.000");
					String priceResult = decimalFormat.format(calculate);

					priceEdit.setText(priceResult);
				}

			}
		};
		pricePlusListener = new View.OnClickListener() {
			public void onClick(View v) {

				String original = priceEdit.getText().toString();
				// An empty field starts at the smallest step instead of parsing.
				if (TextUtils.isEmpty(original)) {
					priceEdit.setText("0.001");
				} else {
					double price = 0.0d;
					try {
						price = Double.parseDouble(original);
						priceStep = roundPriceStep(price);
					} catch (NumberFormatException e) {
						Logger.logErrorTag(TAG, "897");
					}
					double calculate = price + priceStep;

					DecimalFormat decimalFormat = new DecimalFormat("0.000");
					String priceResult = decimalFormat.format(calculate);

					priceEdit.setText(priceResult);
				}

			}
		};

		amountMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				String original = amountEdit.getText().toString();

				if (TextUtils.isEmpty(original)) {
					amountEdit.setText("0");
				} else {

					// At 0 or below the field is set to "0"; otherwise one amountStep is
					// subtracted, e.g. "100" becomes "99".
					int origAmount = Integer.parseInt(original);
					if (origAmount <= 0)
						amountEdit.setText("0");
					else {
						int value = origAmount - amountStep;
						amountEdit.setText(String.valueOf(value));
					}
				}
			}
		};
		amountPlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				String original = amountEdit.getText().toString();
				if (TextUtils.isEmpty(original))
					amountEdit.setText("1");
				else if (original.length() > 0) {
					// Parsed as a long, so values above the int range still step up here, e.g.
					// "100" becomes "101".
					long origAmount = Long.parseLong(original);
					long value = origAmount + amountStep;

					amountEdit.setText(String.valueOf(value));
				}
			}
		};
		helpListener = new View.OnClickListener() {
			public void onClick(View v) {
				fourthDialog = new AlertDialog.Builder(app.mainTabHost)
						.setTitle("交易盘别")

						.setMessage(
								"限价盘（Limit）:一般限价交易的买卖盘\n"
										+ "增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\n"
										+ "特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\n"
										+ "竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\n"
										+ "限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				fourthDialog.show();
			}
		};
		commitListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless validation passes; the confirmation dialog then decides
				// whether submitOrder runs.
				if (validateInput() == false)
					return;

				confirmOrder();
			}
		};
		resetListener = new View.OnClickListener() {
			public void onClick(View v) {
				clearInputs();

				// Default fields are restored only for a fresh order, matching onFinishInflate.
				if (isModify == false && fromKeepStock == false) {
					onResetFields();
				}
			}
		};

		codeWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher detaches itself before rewriting the text; otherwise setText would
				// call it again without end. The cursor is then moved to the end.
				codeEdit.removeTextChangedListener(codeWatcher);
				codeEdit.setText(s.toString().toUpperCase());
				codeEdit.setSelection(s.toString().length());
				codeEdit.addTextChangedListener(codeWatcher);
			}
		};
		priceWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
				String temp = edit.toString();

				int posDot = temp.indexOf(".");

				// at most three decimal places
				if (posDot > 0 && temp.length() - posDot - 1 > 3) {
					// Removes the fourth decimal digit. For example, "1.2345" has posDot 1 and 4
					// decimals, so delete(5, 6) leaves "1.234"; the edit triggers this watcher
					// again, which then takes the else branch.
					edit.delete(posDot + 4, posDot + 5);
				} else {
					String price = edit.toString();
					if (price.length() > 0) {
						// A lone "-" shows a difference of "0" and schedules no query.
						if (price.compareTo("-") == 0) {
							priceDiffText.setText("0");
						} else {
							priceDiffText.setText("0.001");
							// Any other non-empty price restarts the delayed order check.
							startAutoQuery();
						}
					}

				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};

		amountWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
	}

	/**
	 * Step by price band: 2 or more gives 0.01, above 0.1 and below 2 gives 0.005, and 0.1 or less
	 * gives 0.001. For example, 2.0 steps down to 1.990, while 1.99 steps down to 1.985.
	 */
	private double roundPriceStep(double price) {
		if (price >= 2) {
			return 0.01;
		} else if (price > 0.1 && price < 2) {
			return 0.005;
		} else {
			return 0.001;
		}
	}

	/**
	 * Builds a summary with the account, code, side, price and quantity, worded for buy or sell
	 * and for a new or modified order, and shows it in a dialog.
	 */
	private void confirmOrder() {
		String title = "委托确认";
		if (isModify)
			title = "改单确认";

		String msg = "";
		msg += "资金帐号：" + app.tradeAccountBase.accountId + "\n";

		if (tradeMode == 2) {
			msg += "卖出证券：" + codeEdit.getText().toString() + "\n";
			msg += "交易类型：卖出\n";

			msg += "卖出价格：" + priceEdit.getText().toString() + "\n";

			msg += "卖出数量：" + amountEdit.getText().toString() + " 股\n";
		} else {
			msg += "买入证券：" + codeEdit.getText().toString() + "\n";
			msg += "交易类型：买入\n";

			msg += "买入价格：" + priceEdit.getText().toString() + "\n";

			msg += "买入数量：" + amountEdit.getText().toString() + " 股\n";
		}

		String dir = "您确认要委托吗？";
		if (isModify)
			dir = "您确认要改单吗？";

		msg += "\n" + dir;

		fifthDialog = new AlertDialog.Builder(app.mainTabHost)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// With the flag 0 the order is sent directly; otherwise it is sent
								// directly only while settings are unchanged and tradeReady is
								// false, and in all other cases the password dialog comes first
								// and verifyPassword submits.
								if (app.settingWtmmqrFlag == 0) {
									submitOrder();
								} else if (!app.settingsChanged && !app.tradeReady) {
									submitOrder();
								} else {
									showPasswordDialog();
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancelling sends nothing and only hides any progress indicator.
					public void onClick(DialogInterface dialog, int whichButton) {
						hideProgress();
					}
				}).create();
		fifthDialog.show();
	}

	public void onResetFields() {

	}

	/**
	 * Debounces price edits. Each call drops the pending timer and schedules a new check one
	 * second later, so typing "1.23" quickly triggers one check for the final text. The return
	 * value is always 0.
	 */
	private int startAutoQuery() {
		Logger.logWarnTag(TAG, "procAutoQueryMaxNum");

		if (autoQueryTimer != null) {
			autoQueryTimer.cancel();
		}
		autoQueryTimer = new Timer();
		autoQueryTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The task cancels itself on its first run, so despite the one-second period it
				// fires once; only buy mode with a non-empty code sends the check.
				cancel();
				String code = codeEdit.getText().toString();
				if (!TextUtils.isEmpty(code))
					if (tradeMode == 1)
						requestOrderCheck(code);
			}
		}, 1000, 1000);

		return 0;
	}

	/**
	 * Holds the timer of the latest startAutoQuery call so the next call can cancel it.
	 */
	private Timer autoQueryTimer;

	public void onScreenChange() {

		// Takes a third of the screen width and only logs it.
		int width = app.displayMetrics.widthPixels / 3;
		Logger.logDebugTag(TAG, "proc_EVENT_ScreenChange: width = " + width);

	}

	/**
	 * A null board is logged but still stored.
	 */
	void setStockBoard(AG_TradeStocks_StockBoard stockBoard) {
		if (stockBoard == null)
			Logger.logErrorTag(TAG, "StockBoard==null!");

		this.stockBoard = stockBoard;

		onScreenChange();
	}

	/**
	 * A null or empty price is replaced by fallbackPrice before setPrice.
	 */
	void applyPriceOrDefault(String currentPrice) {
		if (currentPrice == null || currentPrice.length() <= 0) {
			currentPrice = fallbackPrice;
		}
		setPrice(currentPrice);
	}

	/**
	 * Records the decimal count before showing the price. For example, "12.345" has length 6 and
	 * posDot 2, so priceDotLen becomes 3.
	 */
	protected void setPrice(String currentPrice) {
		Logger.logDebugTag("dot", "setPrice");

		int dot = currentPrice.length();
		int posDot = currentPrice.indexOf(".");

		Logger.logDebugTag("dot", "setPrice:posDot = " + posDot);

		if (posDot > 0) {
			priceDotLen = dot - posDot - 1;

			Logger.logDebugTag("dot", "setPrice:m_price_dotLen = " + priceDotLen);
			priceEdit.setText(currentPrice);
		} else {
			priceEdit.setText(currentPrice);
		}

	}
}
