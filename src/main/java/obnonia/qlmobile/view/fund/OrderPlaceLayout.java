/*
 * Builds a fund order form whose mode (0, 1 or 2) sets the field titles, the commit button text
 * and the trade category (10, 11 or 12) sent with the order. Typing a six-character code sends a
 * fund query. Its reply fills the name and net value fields and starts an account query, whose
 * reply fills the available amount that caps the plus button. Commit checks the inputs, asks for
 * confirmation, then places the order from the form and from fields kept from the fund reply. The
 * request methods install this view's handler with the app, and the handler routes replies by what
 * and arg1.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class OrderPlaceLayout extends LinearLayout {
	public static final String TAG = OrderPlaceLayout.class.getSimpleName();
	protected QLMobile app;
	protected Context context;
	// labels
	private TextView[] labels;
	// edits
	private EditText codeInput, nameView, navView, availableInput, amountInput;
	// spinner
	private Spinner flagSpinner;
	// image buttons
	private ImageView minusButton, plusButton;
	// buttons
	private Button allButton, commitButton, resetButton;

	private String[] titles;

	// 当前余额
	private String fundBalance;
	/**
	 * Upper bound for the plus button. It is set only by setKYZJ and stays 0 until a balance
	 * arrives, so before that, plus clamps the amount to 0.
	 */
	private double available;
	/**
	 * Scratch value shared by the amount helpers and getNumber. Each of them re-reads it from
	 * amountInput first, so no value carries over between calls.
	 */
	private double number;

	private OnNetWorkListener netListener;
	private OnButtonClickListener buttonListener;

	// 基金公司代码
	private String fundCompanyCode;
	// 基金代码
	private String fundCode;
	// 费用方式
	private int feeMode;
	// 基金名称
	private String fundName;
	// 委托价格
	private String orderPrice;

	/**
	 * Selects the titles in updateLabels, the listeners in setupListeners and the balance source
	 * in refreshBalance: 0 and 2 use a funds value, 1 uses redeemable shares.
	 */
	private int mode = 0;

	/**
	 * The order matters. The handler must exist before any listener can send a request, and
	 * setupListeners only stores listeners in fields that initViews' watcher and click handler
	 * read later.
	 */
	public OrderPlaceLayout(Context context, int mode) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.mode = mode;
		initHandler();
		setupListeners();
		initViews();
	}

	/**
	 * Stores only the app and context. No views are inflated and no handler or listeners are set
	 * here.
	 */
	public OrderPlaceLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.logInfo("---------------OrderPlaceLayout2--------------------");
		app = (QLMobile) context.getApplicationContext();
		this.context = context;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfo("---------------onFinishInflate--------------------");

	}

	private void initViews() {
		LayoutInflater mInflater = LayoutInflater.from(getContext());
		// Inflates with this view as the parent, so the ids below are looked up inside the layout
		// just attached.
		View view = mInflater.inflate(R.layout.shiji_orderplace_view_0, this);

		labels = new TextView[6];
		labels[0] = (TextView) view.findViewById(R.id.simple_text_0);
		labels[1] = (TextView) view.findViewById(R.id.simple_text_1);
		labels[2] = (TextView) view.findViewById(R.id.simple_text_2);
		labels[3] = (TextView) view.findViewById(R.id.simple_text_3);
		labels[4] = (TextView) view.findViewById(R.id.simple_text_4);
		labels[5] = (TextView) view.findViewById(R.id.simple_text_5);

		codeInput = (EditText) view.findViewById(R.id.simple_input_0);
		nameView = (EditText) view.findViewById(R.id.simple_input_1);
		navView = (EditText) view.findViewById(R.id.simple_input_2);
		availableInput = (EditText) view.findViewById(R.id.simple_input_3);
		amountInput = (EditText) view.findViewById(R.id.simple_input_4);
		flagSpinner = (Spinner) view.findViewById(R.id.simple_input_5);

		// Queries only when the text is exactly six characters long, as in "000001". Setting the
		// text in code, as restoreCode does, also fires this, while reset's empty text does not.
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 6) {
					if (netListener != null) {
						netListener.onCodeChanged(s.toString());
					}
				}
			}
		});

		// The position becomes the redemption flag through getSHBZ, with 0 for the first entry and
		// 1 for the second.
		String[] Strings = { "非连续", "连续"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, Strings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		flagSpinner.setAdapter(adapter);
		flagSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Logger.logInfo("position===" + position);
				// 0为非连续、1为连续
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		minusButton = (ImageView) view.findViewById(R.id.iv_minus);
		minusButton.setOnClickListener(clickListener);
		plusButton = (ImageView) view.findViewById(R.id.iv_plus);
		plusButton.setOnClickListener(clickListener);

		allButton = (Button) view.findViewById(R.id.btn_all);
		allButton.setOnClickListener(clickListener);
		commitButton = (Button) view.findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(clickListener);
		resetButton = (Button) view.findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(clickListener);

		updateLabels();
	}

	public void setOnNetWorkListener(OnNetWorkListener listener) {
		netListener = listener;
	}

	public interface OnNetWorkListener {
		abstract void onCodeChanged(String code);
	}

	/**
	 * An empty or unparsable amount counts as 0. Example: amount "2500" with available 3000 gives
	 * 3500, which is clamped to 3000 and shown as "3000".
	 */
	private void increaseAmount() {
		String now = amountInput.getText().toString();
		if (now.length() == 0) {
			number = 0;
		} else {
			try {
				number = Double.parseDouble(now);
			} catch (NumberFormatException e) {
				number = 0;
			}
		}
		number += 1000;
		if (number > available) {
			number = available;
		}
		amountInput.setText(formatNumber(number, decimalPattern));
	}

	/**
	 * Steps down by 1000 and stops at 0. For example, "500" gives -500, which is clamped and shown
	 * as "0".
	 */
	private void decreaseAmount() {
		String now = amountInput.getText().toString();
		if (now.length() == 0) {
			number = 0;
		} else {
			try {
				number = Double.parseDouble(now);
			} catch (NumberFormatException e) {
				number = 0;
			}
		}
		number -= 1000;
		if (number < 0) {
			number = 0;
		}
		amountInput.setText(formatNumber(number, decimalPattern));
	}

	/**
	 * Returns null when the pattern is rejected. The exception is only logged.
	 */
	public static String formatNumber(Number d, String pattern) {
		String content = null;
		try {
			DecimalFormat format = new DecimalFormat(pattern);
			content = format.format(d);
		} catch (Exception e) {
			Logger.logInfo("pattern==" + pattern);
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Modes 0 and 2 fill five labels and hide the row with id simple_5. Mode 1 fills six labels,
	 * including the flag row. Any other mode leaves titles null and the labels unchanged.
	 */
	private void updateLabels() {
		switch (mode) {
		case 0:
			titles = new String[] { "基金代码", "基金名称", "昨日净值", "可用资金", "申购金额" };
			findViewById(R.id.simple_5).setVisibility(View.GONE);
			commitButton.setText("申购");
			break;
		case 1:
			titles = new String[] { "基金代码", "基金名称", "昨日净值", "可赎份额", "赎回份额", "巨额赎回标识" };
			findViewById(R.id.simple_5).setVisibility(View.VISIBLE);
			commitButton.setText("赎回");
			break;
		case 2:
			titles = new String[] { "基金代码", "基金名称", "昨日净值", "可用资金", "认购金额" };
			findViewById(R.id.simple_5).setVisibility(View.GONE);
			commitButton.setText("认购");
			break;
		default:
			break;
		}
		if (titles != null) {
			for (int j = 0; j < titles.length; j++) {
				labels[j].setText(titles[j]);
			}
		}
	}

	public void setCode(String value) {
		codeInput.setText(value);
	}

	/** 基金代码 */
	public String getCode() {
		return codeInput.getText().toString();
	}

	/** 委托数量 */
	public String getWTSL() {
		String now = amountInput.getText().toString();
		return now;
	}

	/** 赎回标志 */
	public int getSHBZ() {
		// Returns the spinner position (0 or 1), which submitOrder sends as shbz.
		return flagSpinner.getSelectedItemPosition();
	}

	public void setValues(String fundName, String sgj) {
		nameView.setText(fundName);
		navView.setText(sgj);
	}

	/**
	 * The text must parse as a double: Double.parseDouble throws NumberFormatException on other
	 * text and NullPointerException on null.
	 */
	public void setKYZJ(String kyzj) {
		availableInput.setText(kyzj);
		available = Double.parseDouble(kyzj);
	}

	/**
	 * Returns the amount text, the same value as getWTSL. The confirmation dialog shows it.
	 */
	public String getPrice() {
		return amountInput.getText().toString();
	}

	/**
	 * Clears the code field, which does not fire a query. It leaves available and the fund fields
	 * from the last reply untouched.
	 */
	public void reset() {
		codeInput.setText("");
		nameView.setText("");
		navView.setText("");
		availableInput.setText("");
		amountInput.setText("");
		flagSpinner.setSelection(0);
	}

	private void onCommit() {
		if (buttonListener != null) {
			buttonListener.onButtonClick(this, commitButton);
		}
	}

	/**
	 * Copies the available text as it is, with no clamping or formatting.
	 */
	private void fillAllAmount() {
		if (availableInput.getText().length() > 0) {
			amountInput.setText(availableInput.getText());
		}
	}

	/**
	 * Prints up to two decimals and no trailing zeros: 1234.5 becomes "1234.5" and 3000.0 becomes
	 * "3000".
	 */
	private String decimalPattern = "############.##";

	/**
	 * One listener for the five buttons, chosen by view id.
	 */
	OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_reset:
				reset();
				break;
			case R.id.btn_commit:
				onCommit();
				break;
			case R.id.iv_plus:
				increaseAmount();
				break;
			case R.id.iv_minus:
				decreaseAmount();
				break;
			case R.id.btn_all:
				fillAllAmount();
				break;
			default:
				break;
			}
		}
	};

	public static interface OnButtonClickListener {
		abstract void onButtonClick(OrderPlaceLayout layout, Button button);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		buttonListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Unlike the plus and minus helpers, this does not catch NumberFormatException, so non-numeric
	 * amount text throws here.
	 */
	public double getNumber() {
		String now = amountInput.getText().toString();
		if (now.length() == 0) {
			number = 0;
		} else {
			number = Double.parseDouble(now);
		}
		return number;
	}

	/** 初始化消息处理机制 */
	private void initHandler() {
		// what 200 carries a normal reply, dispatched by arg1. Codes 201 to 204 show error, lock,
		// timeout and disconnect dialogs. Other codes fall through to the base handler only.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					OrderPlaceLayout.this.dispatchMessage(msg);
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
				}
				super.handleMessage(msg);
			}
		};
	}

	protected Handler handler;

	/**
	 * Reads the first row: company code (col 30), fund code (8), name (9), price (41) and fee mode
	 * (28). submitOrder and the dialog later use these fields instead of the form. The account
	 * query is sent only when no account list has been loaded yet.
	 */
	private void onFundInfoReceived(Message msg) {
		RecordTable records = (RecordTable) msg.obj;
		records.first();
		fundCompanyCode = records.getString(30);
		fundCode = records.getString(8);
		fundName = records.getString(9);
		orderPrice = records.getString(41);
		feeMode = records.getInt(28);// 收费方式
		setValues(fundName, orderPrice);
		if (app.tradeAccountBase.ofAccountList.size() == 0) {
			requestAccountInfo();
		}
		if (mode == 1) {
			// 基金份额 (146/54) before the balance, whose reply shows the 可赎份额 it lists
			TradeRequests2.transferFunds(app.tradeSession, app.tradeAccountBase, "", "", "", 0);
		}
		// Its reply comes back with arg1 2 and leads to refreshBalance.
		app.tradeSession.queryAccount();
	}

	private void requestAccountInfo() {
		app.setTradeHandler(handler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}

	/**
	 * For redemption, the amount limit is the share value found for the fund code from the last
	 * fund reply. For modes 0 and 2, it is findBankName(1). Other modes leave the limit unchanged.
	 */
	private void refreshBalance() {
		if (mode == 1) {
			// 赎回的可赎份额
			setKYZJ(app.tradeAccountBase.findClientValue(fundCode));
		}else if (mode == 0 || mode == 2) {
			fundBalance = app.tradeAccountBase.findBankName(1);
			setKYZJ(fundBalance);
		}
	}

	/**
	 * Takes column 10 of the first row as the order number shown to the user.
	 */
	private void onEntrustResult(Message msg) {
		RecordTable records = (RecordTable) msg.obj;
		records.first();
		String value = records.getString(10);
		Logger.logInfo("合同序号value=====" + value);
		String dialogText = "委托编号：" + value;
		new AlertDialog.Builder(context).setTitle("委托已发送").setMessage(dialogText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// 添加“确定”按钮
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * All three modes query the same way and differ only in the category passed to confirmOrder.
	 * For any other mode, no listeners are set, so codes and commit do nothing.
	 */
	public void setupListeners() {
		if (mode == 0) {
			setOnNetWorkListener(new OnNetWorkListener() {
				public void onCodeChanged(String text) {
					queryFund(text);
				}
			});
			setOnButtonClickListener(new OnButtonClickListener() {
				public void onButtonClick(OrderPlaceLayout layout, Button button) {
					confirmOrder(layout, button, 10);
				}
			});
		} else if (mode == 1) {
			setOnNetWorkListener(new OnNetWorkListener() {
				public void onCodeChanged(String text) {
					queryFund(text);
				}
			});
			setOnButtonClickListener(new OnButtonClickListener() {
				public void onButtonClick(OrderPlaceLayout layout, Button button) {
					confirmOrder(layout, button, 11);
				}
			});
		} else if (mode == 2) {
			setOnNetWorkListener(new OnNetWorkListener() {
				public void onCodeChanged(String text) {
					queryFund(text);
				}
			});
			setOnButtonClickListener(new OnButtonClickListener() {
				public void onButtonClick(OrderPlaceLayout layout, Button button) {
					confirmOrder(layout, button, 12);
				}
			});
		}
	}

	/**
	 * The reply comes through handler, so the handler is installed before the request.
	 */
	private void queryFund(String value) {
		app.setTradeHandler(handler);
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, "", "", value, 0, 0);
	}

	private void showConfirmDialog(final OrderPlaceLayout layout, final int which, String title,
			String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						submitOrder(layout, which);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 确认委托提交
	 * 
	 * @param which
	 *            买卖类别 10:申购 11:赎回 12:认购
	 */
	private void confirmOrder(final OrderPlaceLayout layout, final Button button, final int which) {
		// Rejects a zero, negative or empty amount and any code whose length is not six. A
		// non-numeric amount throws inside getNumber instead.
		if (layout.getNumber() <= 0 || layout.getCode().length() != 6) {
			MessageToast.showDialog(context, "基金代码或金额不正确！");
			return;
		}
		String title = "开放式基金" + button.getText();
		StringBuffer sb = new StringBuffer();
		sb.append("委托类别：").append(button.getText()).append("\n");
		// Uses the code and name from the last fund reply, not the code field, so they can differ
		// if the code was edited after the reply.
		sb.append("基金代码：").append(fundCode).append("\n");
		sb.append("基金名称：").append(fundName).append("\n");
		sb.append("申购金额：").append(layout.getPrice()).append("\n");
		sb.append("\n").append("您确认委托吗？");
		String message = sb.toString();
		showConfirmDialog(layout, which, title, message);
	}

	/**
	 * The price sent is the price from the fund reply, not anything typed. It stays null until a
	 * fund reply has arrived.
	 */
	private void submitOrder(OrderPlaceLayout layout, int which) {
		final String zqdm = layout.getCode();
		int mmlb = which;
		String wtsl = layout.getWTSL();
		String wtjg = orderPrice;
		int shbz = layout.getSHBZ();
		Logger.logInfo("基金代码zqdm=====" + zqdm);
		Logger.logInfo("买卖类别mmlb=====" + mmlb);
		Logger.logInfo("委托数量wtsl=====" + wtsl);
		Logger.logInfo("委托价格wtjg=====" + wtjg);
		Logger.logInfo("赎回标志shbz=====" + shbz);
		Logger.logInfo("基金公司代码jjgsdm=====" + fundCompanyCode);
		Logger.logInfo("收费方式sffs=====" + feeMode);
		sendOrder(app.tradeAccountBase, zqdm, mmlb, wtsl, wtjg, fundCompanyCode, feeMode, shbz);
	}

	private void sendOrder(TradeData accountData, String zqdm, int mmlb, String wtsl, String wtjg,
			String jjgsdm, int sffs, int shbz) {
		app.setTradeHandler(handler);
		// The account is looked up by the fund company code from the fund reply.
		String clientValue = accountData.findAccountByCode(jjgsdm);// 基金账户
		Logger.logInfo("基金账号jjzh=" + clientValue);
		TradeRequests2.placeOrder(app.tradeSession, accountData, clientValue, zqdm, mmlb, wtsl, wtjg, jjgsdm,
				sffs, shbz);
	}

	/** 恢复基金代码并清除焦点 */
	public void restoreCode(String code) {
		Logger.logInfo("==============initFromKeep============, code = " + code);
		// setText fires the code watcher, so a six-character code sends a fresh fund query.
		setCode(code);
		clearFocus();
	}

	/**
	 * Always returns false, so no key event is consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		return b;
	}

	/**
	 * arg1 values other than 59, 2 and 50 are ignored.
	 */
	protected void dispatchMessage(Message msg) {
		switch (msg.arg1) {
		case 59: // 基金信息
			onFundInfoReceived(msg);
			break;
		case 2: // 账户信息
			refreshBalance();
			break;
		case 50: // 委托结果
			onEntrustResult(msg);
			break;
		}
	}

	/**
	 * Empty hook. The message handlers call it with false before they show a dialog.
	 */
	protected void setBusy(boolean busy) {
	}

	public void onErrorMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR");
		setBusy(false);
		// The reply object must be a String. An empty string shows no dialog.
		String errinfo = (String) msg.obj;
		if (errinfo.length() > 0) {
			AlertDialogHelper.show(context, "提示", errinfo);
		}
	}

	public void onTimeoutMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		setBusy(false);
		// Confirming resets the trade tab through the app's main tab host.
		new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	public void onLockMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		setBusy(false);
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	public void onDisconnectMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		setBusy(false);
		// This dialog cannot be cancelled, so only the button closes it, and that button always
		// resets the trade tab.
		new AlertDialog.Builder(context)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}
}
