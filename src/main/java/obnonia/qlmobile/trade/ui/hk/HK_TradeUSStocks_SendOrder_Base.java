/*
 * Builds the form for entering US stock buy and sell orders. It binds the inflated views, takes a
 * code, price and quantity from the user, queries the account through app.tradeSession and submits
 * the order. The mode (buy or sell) is fixed from the concrete subclass and then decides the
 * labels, the button colour and which queries run. Each request first sets the shared handler on
 * app.tradeSession, and the handler routes replies by msg.arg1 to the balance, usable-quantity or
 * order-result views. bindViews attaches whatever the listener fields hold when it runs, so
 * initListeners has to have been called first for the controls to be wired.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.OrderRequest;
import obnonia.qlmobile.trade.request.TradeRequests;

/*************************************************************
 * 美股下单（买入、卖出）的基类
 ************************************************************/
public class HK_TradeUSStocks_SendOrder_Base extends HK_TradeUSStocks_Base {
	public static final String TAG = "HK_TradeUSStocks_SendOrder_Base";

	// 1 = 买入, 2 = 卖出
	public int tradeMode = 1;
	// 从哪个页面进入(3 = 改单, 11 = 持仓)，决定返回按钮
	public int sourcePage = -1;
	public boolean isFromKeep = false;
	public boolean isModify = false;

	/**
	 * Order or holding fields keyed by integer column id. The prefill methods read keys 8, 38 and
	 * 39, and submitOrder reads key 10 when modifying.
	 */
	public Map<Integer, String> detailData = new HashMap<Integer, String>();
	/**
	 * Only checked for being non-empty in initFromModifyOrder.
	 */
	public Map<Integer, String> extendData = new HashMap<Integer, String>();

	public TextView accountText, nameText;
	public TextView trade1Label, trade1Value, trade2Label, trade2Value, priceValue;
	public TextView quantityValue, usableValue, moneyTypeText;
	public TextView priceDiffText, amountChangeText;
	public EditText codeEdit, priceEdit, amountEdit;
	public Button priceMinusButton, pricePlusButton, amountMinusButton, amountPlusButton;
	public Button searchButton, helpButton, commitButton, resetButton, backButton;
	public Spinner tradeTypeSpinner;
	public CheckBox showFeeCheck;

	public View.OnClickListener priceMinusListener, pricePlusListener;
	public View.OnClickListener amountMinusListener, amountPlusListener;
	public View.OnClickListener helpListener, commitListener, resetListener, backClickListener;
	public TextWatcher codeWatcher, priceWatcher;

	/**
	 * Added to or subtracted from the quantity on each plus or minus click.
	 */
	public int amountStep = 1;

	public HK_TradeUSStocks_SendOrder_Base(Context context) {
		super(context);
	}

	public HK_TradeUSStocks_SendOrder_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must be set before bindViews, which branches on tradeMode to pick the labels and the
		// commit button style.
		tradeMode = (this instanceof HK_TradeUSStocks_SellOrder) ? 2 : 1;
		bindViews();
	}

	/**
	 * Each view is looked up once here and kept in a field for later methods. The listeners are
	 * taken from the fields as they are at this moment.
	 */
	protected void bindViews() {
		accountText = (TextView) findViewById(R.id.txt_account);
		accountText.setText(app.tradeAccountBase.accountId);

		codeEdit = (EditText) findViewById(R.id.edit_code);
		codeEdit.addTextChangedListener(codeWatcher);
		codeEdit.setOnKeyListener(codeKeyListener);
		nameText = (TextView) findViewById(R.id.txt_name);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(searchListener);

		trade1Label = (TextView) findViewById(R.id.txt_trade_1);
		trade1Value = (TextView) findViewById(R.id.txt_trade_1_num);
		trade2Label = (TextView) findViewById(R.id.txt_trade_2);
		trade2Value = (TextView) findViewById(R.id.txt_trade_2_num);
		priceValue = (TextView) findViewById(R.id.txt_price_num);

		quantityValue = (TextView) findViewById(R.id.txt_quantity_num);
		usableValue = (TextView) findViewById(R.id.txt_usable_num);
		moneyTypeText = (TextView) findViewById(R.id.txt_money_type);
		TextView usableLabel = (TextView) findViewById(R.id.txt_usable);
		TextView priceLabel = (TextView) findViewById(R.id.txt_trade_price);
		TextView amountLabel = (TextView) findViewById(R.id.txt_trade_amount);
		// In sell mode the quantity row is hidden and the labels change to the sell wording. Buy
		// mode keeps the layout's own text.
		if (tradeMode == 2) {
			((TextView) findViewById(R.id.txt_quantity)).setVisibility(View.GONE);
			quantityValue.setVisibility(View.GONE);
			usableLabel.setText("可卖数量：");
			priceLabel.setText("卖出价格：");
			amountLabel.setText("卖出数量：");
		}

		priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
		priceMinusButton.setOnClickListener(priceMinusListener);
		priceEdit = (EditText) findViewById(R.id.edit_trade_price);
		priceEdit.addTextChangedListener(priceWatcher);
		pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
		pricePlusButton.setOnClickListener(pricePlusListener);
		priceDiffText = (TextView) findViewById(R.id.txt_price_diff_num);

		amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
		amountMinusButton.setOnClickListener(amountMinusListener);
		amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
		amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
		amountPlusButton.setOnClickListener(amountPlusListener);
		amountChangeText = (TextView) findViewById(R.id.txt_amount_change_num);

		tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.trade_style,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tradeTypeSpinner.setAdapter(adapter);
		helpButton = (Button) findViewById(R.id.button_help);
		helpButton.setOnClickListener(helpListener);

		commitButton = (Button) findViewById(R.id.button_commit);
		commitButton.setOnClickListener(commitListener);
		if (tradeMode == 1) {
			commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
			commitButton.setText("买  入");
		} else {
			commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
			commitButton.setText("卖  出");
		}
		resetButton = (Button) findViewById(R.id.button_reset);
		resetButton.setOnClickListener(resetListener);

		showFeeCheck = (CheckBox) findViewById(R.id.checkbox_ifShowAccount);
		// The fee checkbox row and its separator are shown only when the account's order config
		// sets needUsFeeQuery.
		boolean showFee = app.accountStore.getOrderConfig().needUsFeeQuery;
		findViewById(R.id.line_8).setVisibility(showFee ? View.VISIBLE : View.GONE);
		findViewById(R.id.sperator_8).setVisibility(showFee ? View.VISIBLE : View.GONE);
	}

	// 从改单(3)或持仓(11)页面进入时显示返回按钮
	public void initBackButton() {
		// The null check makes repeat calls do nothing once the button is wired. Any source page
		// other than 3 or 11 leaves it hidden.
		if (backButton == null && (sourcePage == 3 || sourcePage == 11)) {
			backButton = (Button) findViewById(R.id.button_back);
			backButton.setOnClickListener(backClickListener);
			backButton.setVisibility(View.VISIBLE);
		}
	}

	// 点击买卖盘价格
	public void applyPrice(String price) {
		// Null or empty prices are ignored, so a blank quote does not clear what the user typed.
		// Setting the text triggers priceWatcher.
		if (price != null && price.length() > 0) {
			priceEdit.setText(price);
		}
	}

	View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			String code = codeEdit.getText().toString();
			// The blank check trims the code, but the code is appended to the quote page address
			// untrimmed.
			if (code.trim().length() > 0) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://finance.yahoo.com/q?s=" + code)));
			}
		}
	};

	// 代码输入后回车：转到价格框并查询可卖数量
	View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on key release with a non-empty code, and returning true consumes the
			// Enter. In buy mode it only moves focus, because the price watcher's delayed check
			// handles buying.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP
					&& codeEdit.getText().length() > 0) {
				priceEdit.requestFocus();
				if (tradeMode == 2) {
					sendUsableRequest();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Receives replies to every request in this form. Code 200 is a successful reply, and 201 to
	 * 204 go to the matching base-class handlers. super.handleMessage runs after every case.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				onRequestStateChanged(false);
				// arg1 26 is the buy check reply. arg1 1 shows the usable quantity outside modify
				// mode but is a modify result inside it. arg1 8 is a new order result.
				if (msg.arg1 == 26) {
					updateBalance((RecordTable2) msg.obj);
				} else if (msg.arg1 == 1 && !isModify) {
					updateUsable((RecordTable2) msg.obj);
				} else if (msg.arg1 == 1 || msg.arg1 == 8) {
					showOrderResult(msg.arg1 == 1 ? "改单成功" : "委托成功", (RecordTable2) msg.obj);
				}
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
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows column 193 of the first reply row as the order number. It then clears the inputs,
	 * which in modify mode keeps the code and other fields.
	 */
	private void showOrderResult(String title, RecordTable2 table) {
		table.seekFirst();
		tradeDialog = new AlertDialog.Builder(app.mainTabHost).setTitle(title)
				.setMessage("委托编号：\n" + table.getString(193))
				.setPositiveButton("确定", null).create();
		tradeDialog.show();
		clearInputs();
	}

	/**
	 * Scans every row for the first one whose column 183 matches the typed code, ignoring case,
	 * and shows its column 212. For example, code "aapl" matches a row holding "AAPL". If no row
	 * matches, or the table is empty, the value shown is "0".
	 */
	private void updateUsable(RecordTable2 table) {
		String code = codeEdit.getText().toString();
		usableValue.setText("");
		for (int i = 0; i < table.getRowCount(); i++) {
			table.seekRow(i);
			if (code.equalsIgnoreCase(table.getString(183))) {
				usableValue.setText(table.getString(212));
				break;
			}
		}
		if (TextUtils.isEmpty(usableValue.getText().toString()))
			usableValue.setText("0");
	}

	// 买入检查(35/4)的回复：名称、现价、可用资金、可买数量（美元）
	private void updateBalance(RecordTable2 table) {
		// Only the first row is read. The currency label is always set to US dollars.
		table.seekFirst();
		nameText.setText(table.getString(184));
		priceValue.setText(table.getString(185));
		usableValue.setText(table.getString(187));
		quantityValue.setText(table.getString(212));
		moneyTypeText.setText("美元");
	}

	/**
	 * Reads the three inputs at call time without validation. The quantity goes into sessionNo,
	 * and branchNo and settleType are left for submitOrder to fill in.
	 */
	private OrderRequest newOrderRequest() {
		OrderRequest order = new OrderRequest();
		order.accountCode = app.tradeAccountBase.accountId;
		order.stockCode = codeEdit.getText().toString();
		order.price = priceEdit.getText().toString();
		order.sessionNo = amountEdit.getText().toString();
		return order;
	}

	// 买入检查：价格输入1秒后查询可用资金和可买数量
	private Runnable buyCheck = new Runnable() {
		// Runs about one second after the last price edit in buy mode. An empty code skips the
		// request, so entering a price before a code sends nothing.
		public void run() {
			if (codeEdit.getText().length() > 0) {
				app.tradeSession.setHandler(handler);
				TradeRequests.buildBuyOrder(app.tradeSession, newOrderRequest());
			}
		}
	};

	// 查询可卖数量
	private void sendUsableRequest() {
		// The handler must be set before the request is built so that the reply, with arg1 1,
		// reaches updateUsable.
		app.tradeSession.setHandler(handler);
		TradeRequests.buildCancelOrder(app.tradeSession, newOrderRequest());
	}

	// 委托或改单
	protected void submitOrder() {
		OrderRequest order = newOrderRequest();
		// branchNo carries the side: "2" for sell and "1" for buy.
		order.branchNo = tradeMode == 2 ? "2" : "1";
		// busy and the progress view are set before sending. The handler clears the request state
		// when a 200 reply arrives.
		busy = true;
		showProgress();
		app.tradeSession.setHandler(handler);
		// A modify sends buildFullOrder with settleType taken from detailData key 10. A new order
		// sends buildOrderStatus.
		if (isModify) {
			order.settleType = detailData.get(10);
			TradeRequests.buildFullOrder(app.tradeSession, order);
		} else {
			TradeRequests.buildOrderStatus(app.tradeSession, order);
		}
	}

	// 密码确认框的确定：记下密码并下单
	@Override
	protected boolean isInteractionBlocked(View view) {
		// Reads the password from the given view's edit_password field, stores it in
		// app.tradePassword for the request, then submits the order. Returning true reports the
		// event as handled.
		EditText passwordEdit = (EditText) view.findViewById(R.id.edit_password);
		app.tradePassword = passwordEdit.getText().toString();
		submitOrder();
		return true;
	}

	/**
	 * Checks run in order: code, then price, then quantity, and the first failure stops with a
	 * dialog. Empty or non-numeric price or quantity text throws NumberFormatException and moves
	 * focus to that field. A zero value shows its own message but leaves focus where it is.
	 * Quantity must parse as an int, so "1.5" fails.
	 */
	protected boolean validateInput() {
		if (TextUtils.isEmpty(codeEdit.getText().toString())) {
			MessageToast.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
			return false;
		}
		try {
			if (Double.parseDouble(priceEdit.getText().toString()) == 0) {
				MessageToast.showDialog(context, "证券价格为0！");
				return false;
			}
		} catch (NumberFormatException e) {
			MessageToast.showDialog(context, "证券价格不正确！");
			priceEdit.requestFocusFromTouch();
			return false;
		}
		try {
			if (Integer.parseInt(amountEdit.getText().toString()) == 0) {
				MessageToast.showDialog(context, "委托数量为0！");
				return false;
			}
		} catch (NumberFormatException e) {
			MessageToast.showDialog(context, "数量不正确！");
			amountEdit.requestFocusFromTouch();
			return false;
		}
		return true;
	}

	/**
	 * The summary repeats the current inputs. When app.tradeReady is true, confirming opens the
	 * password dialog before any order is sent; otherwise it submits at once.
	 */
	private void confirmOrder() {
		String side = tradeMode == 2 ? "卖出" : "买入";
		String msg = "资金帐号：" + app.tradeAccountBase.accountId + "\n"
				+ side + "证券：" + codeEdit.getText().toString() + "\n"
				+ "交易类型：" + side + "\n"
				+ side + "价格：" + priceEdit.getText().toString() + "\n"
				+ side + "数量：" + amountEdit.getText().toString() + " 股\n\n"
				+ (isModify ? "您确认要改单吗？" : "您确认要委托吗？");
		tradeDialog = new AlertDialog.Builder(app.mainTabHost).setTitle(isModify ? "改单确认" : "委托确认")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (app.tradeReady) {
							showPasswordDialog();
						} else {
							submitOrder();
						}
					}
				})
				.setNegativeButton("取消", null).create();
		tradeDialog.show();
	}

	// 由改单页面进入：带入委托的代码、数量、价格
	public void initFromModifyOrder() {
		// Needs both maps to be non-empty; otherwise it logs and leaves the form unchanged.
		if (detailData == null || detailData.size() <= 0 || extendData == null || extendData.size() <= 0) {
			Logger.logErrorTag(TAG, "initFromModifyOrder: no order data");
			return;
		}
		// isModify is set before clearAll and the prefill. The handler then treats arg1 1 replies
		// as modify results, and clearInputs keeps the code after the order is sent.
		isModify = true;
		clearAll();
		commitButton.setText("改  单");
		codeEdit.setText(detailData.get(8));
		// The code is locked so a modify cannot switch to another security.
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		amountEdit.setText(detailData.get(38));
		priceEdit.setText(detailData.get(39));
	}

	// 由持仓页面进入：带入代码和可卖数量
	public void initFromKeepStock() {
		if (detailData == null || detailData.size() <= 0) {
			Logger.logErrorTag(TAG, "initFromKeepStock: no holding data");
			return;
		}
		isModify = false;
		isFromKeep = true;
		clearAll();
		codeEdit.setText(detailData.get(8));
		// Key 38 fills both the quantity to sell and the usable figure, so the full holding is
		// proposed by default.
		String quantity = detailData.get(38);
		amountEdit.setText(quantity);
		usableValue.setText(quantity);
	}

	public void onScreenChanged() {
		// Computes a third of the screen width but only logs it.
		int width = app.displayMetrics.widthPixels / 3;
		Logger.logDebugTag("HK_TradeUSStocks_SendOrder_Base", "proc_EVENT_ScreenChange: width = " + width);
	}

	public void clearInputs() {
		priceEdit.setText("");
		amountEdit.setText("");
		// In modify mode only price and quantity are cleared, so the locked code stays for another
		// attempt.
		if (isModify == false) {
			clearAll();
			showFeeCheck.setChecked(false);
		}
	}

	public void clearAll() {
		priceEdit.setText("");
		amountEdit.setText("");
		priceDiffText.setText("");
		amountChangeText.setText("");
		codeEdit.setText("");
		nameText.setText("");
		trade1Value.setText("");
		// The colours are reset to black along with the text.
		trade1Value.setTextColor(Color.BLACK);
		trade2Value.setText("");
		trade2Value.setTextColor(Color.BLACK);
		priceValue.setText("");
		priceValue.setTextColor(Color.BLACK);
		usableValue.setText("");
		quantityValue.setText("");
		moneyTypeText.setText("");
	}

	// 美股价位：2元以上0.01，0.1~2元0.005，以下0.001
	private double priceStep(double price) {
		// A price of 2 or more steps by 0.01, above 0.1 by 0.005, and 0.1 or less by 0.001. For
		// example, 0.1 is not above 0.1, so it steps by 0.001.
		if (price >= 2)
			return 0.01;
		else if (price > 0.1)
			return 0.005;
		return 0.001;
	}

	private void stepPrice(int direction) {
		double price = 0;
		try {
			// Empty or non-numeric text is treated as 0, so pressing plus on an empty field gives
			// "0.001".
			price = Double.parseDouble(priceEdit.getText().toString());
		} catch (NumberFormatException e) {
		}
		// The step is chosen from the price before the change. For example, 1.5 plus 0.005 becomes
		// "1.505", and 2.00 minus 0.01 becomes "1.990".
		price += direction * priceStep(price);
		// Results below zero are clamped, so 0 minus 0.001 shows "0.000". The three decimals match
		// the smallest step.
		priceEdit.setText(new DecimalFormat("0.000").format(price < 0 ? 0 : price));
	}

	private void stepAmount(int direction) {
		long amount = 0;
		try {
			// Unparsable text counts as 0. Minus on an empty field gives -1, which the next line
			// clamps to "0".
			amount = Long.parseLong(amountEdit.getText().toString());
		} catch (NumberFormatException e) {
		}
		amount += direction * amountStep;
		amountEdit.setText(String.valueOf(amount < 0 ? 0 : amount));
	}

	protected void initListeners() {
		priceMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepPrice(-1);
			}
		};
		pricePlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepPrice(1);
			}
		};
		amountMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepAmount(-1);
			}
		};
		amountPlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				stepAmount(1);
			}
		};
		helpListener = new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(app.mainTabHost).setTitle("交易盘别")
						.setMessage("限价盘（Limit）:一般限价交易的买卖盘")
						.setPositiveButton("确定", null).create().show();
			}
		};
		commitListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					confirmOrder();
				}
			}
		};
		resetListener = new View.OnClickListener() {
			public void onClick(View v) {
				clearInputs();
			}
		};
		priceWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
				// Removing the pending check on every edit means only the last edit within one
				// second sends a buy check. Clearing the field or being in sell mode cancels it.
				handler.removeCallbacks(buyCheck);
				if (tradeMode == 1 && edit.length() > 0) {
					handler.postDelayed(buyCheck, 1000);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		codeWatcher = new TextWatcher() {
			public void afterTextChanged(Editable edit) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rewriting the text re-enters this callback, but the second time the text is
				// already upper case, so it stops there. The cursor is moved to the end because
				// setText resets it.
				String upper = s.toString().toUpperCase();
				if (!upper.equals(s.toString())) {
					codeEdit.setText(upper);
					codeEdit.setSelection(upper.length());
				}
			}
		};
	}
}
