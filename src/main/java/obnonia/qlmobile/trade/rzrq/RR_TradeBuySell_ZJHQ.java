/*
 * An Android form view for returning borrowed securities in margin trading: the user enters a code
 * and a quantity and confirms, and the view sends the order through the shared trade session.
 * onFinishInflate builds the listeners, then binds the views, then asks the trade session for
 * credit info. Reaching six code digits sends a code lookup answered on queryHandler; if that
 * finds nothing, a quote request follows, and its reply fills the name, market and price and then
 * asks for the maximum quantity. Trade-session replies arrive on messageHandler, which tells them
 * apart by msg.arg1. Views, listeners and market state live in public fields shared by all of
 * these steps.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

public class RR_TradeBuySell_ZJHQ extends SH_TradeBuySell_Base {

	public RR_TradeBuySell_ZJHQ(Context context) {
		super(context);

	}

	public RR_TradeBuySell_ZJHQ(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Reads column 21 from the first row of the reply and shows it as the available-funds text.
	 * datable.first() must run first so the read uses the first record.
	 */
	public void showAvailableFunds(RecordTable datable) {
		datable.first();
		String keyongzijin = datable.getString(21);
		Logger.logInfoTag("RR_TradeBuySell_ZJHQ", "资金查询:keyongzij="
				+ keyongzijin);
		availableFundsText.setText(keyongzijin);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "onFinishInflate");
		initListeners();
		initViews();
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryCreditInfo();

	}

	/**
	 * Each group of views is looked up only while its fields are still null, so a second call
	 * neither rebinds nor adds a second listener.
	 */
	protected void initViews() {

		if (accountText == null) {
			accountText = (TextView) findViewById(R.id.txt_account);

			// Shows the sub-account for market 1, which matches the default value of market, until
			// a quote reply sets the real market.
			String gdzh = app.tradeAccountBase.findSubAccountName(1);
			if (gdzh.length() > 0) {
				accountText.setText(gdzh);
			}
		}
		if (codeEdit == null && nameText == null) {
			codeEdit = (EditText) findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(codeKeyListener);
			nameText = (TextView) findViewById(R.id.txt_name);
			moreCodeButton = (ImageButton) findViewById(R.id.btn_more_code);
			moreCodeButton.setOnClickListener(moreCodeListener);
		}
		if (trade1Text == null && trade1NumText == null && trade2Text == null
				&& trade2NumText == null) {
			trade1Text = (TextView) findViewById(R.id.txt_trade_1);
			trade1NumText = (TextView) findViewById(R.id.txt_trade_1_num);
			trade2Text = (TextView) findViewById(R.id.txt_trade_2);
			trade2NumText = (TextView) findViewById(R.id.txt_trade_2_num);
		}

		if (priceText == null && priceMinusButton == null && priceEdit == null
				&& pricePlusButton == null) {
			priceText = (TextView) findViewById(R.id.txt_trade_price);
			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
		}
		if (amountText == null && amountMinusButton == null
				&& amountEdit == null && amountPlusButton == null) {
			amountText = (TextView) findViewById(R.id.txt_trade_amount);
			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountWatcher);
			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
		}

		if (minAmountText == null && maxAmountText == null
				&& amountSeekBar == null) {
			minAmountText = (TextView) findViewById(R.id.txt_amount_min);
			maxAmountText = (TextView) findViewById(R.id.txt_amount_max);
			amountSeekBar = (SeekBar) findViewById(R.id.seek);

			// The seek bar starts with a range of zero and only gets a real maximum when the
			// max-quantity reply (arg1 26) arrives.
			amountSeekBar.setMax(0);
			amountSeekBar.setProgress(0);
			amountSeekBar.setOnSeekBarChangeListener(seekBarListener);

			levelButton1 = (Button) findViewById(R.id.button_amount_lv1);
			levelButton2 = (Button) findViewById(R.id.button_amount_lv2);
			levelButton3 = (Button) findViewById(R.id.button_amount_lv3);
			levelButton4 = (Button) findViewById(R.id.button_amount_lv4);
			levelButton1.setOnClickListener(levelClickListener);
			levelButton2.setOnClickListener(levelClickListener);
			levelButton3.setOnClickListener(levelClickListener);
			levelButton4.setOnClickListener(levelClickListener);
		}
		if (tradeTypeSpinner == null) {
			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(context,
							R.array.rr_trade_dbphz_direct,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(adapter);
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
			// Selecting position 0 fires tradeTypeListener, which sets tradeTypeValue to 1, the
			// same as its default.
			tradeTypeSpinner.setSelection(0);

		}
		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}

		if (availableFundsText == null && maxQuantityText == null) {
			availableFundsText = (TextView) findViewById(R.id.txt_kyzj_num);
			maxQuantityText = (TextView) findViewById(R.id.txt_fzsl_num);
		}

	}

	protected void initListeners() {

		tradeTypeListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner positions are zero-based while trade type values start at 1, so the
				// first entry gives 1 and the second gives 2.
				tradeTypeValue = (int) position + 1;
				Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "mTradeTypeValue = "
						+ tradeTypeValue + ", " + position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		};

		moreCodeListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (app.rrBuySellActivity == null) {
					Logger.logErrorTag("RR_TradeBuySell_ZJHQ",
							"m_button_more_code_Listener--->mMyApp.mRR_TradeBuySellActivity==null");
				} else {
					// Opens the short-debt query screen on the hosting activity. setCodeFromRQFZ
					// can then fill the code field from that screen.
					app.rrBuySellActivity.openShortDebtQuery(1);
				}
			}
		};

		seekBarListener = new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Each step of progress is one lot of 100 shares. For example, progress 3 writes "300"
			// into the amount field, whether the user dragged the bar or code called setProgress.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				amountEdit.setText(String.valueOf(progress * 100));
			}
		};

		levelClickListener = new View.OnClickListener() {
			// Takes the current maximum from maxAmountText. The fallback to Double parsing accepts
			// text like "1050.0", which Integer.parseInt rejects, and drops the fraction.
			public void onClick(View v) {
				int num = 0;
				int ret = 0;
				try {
					num = Integer.parseInt(maxAmountText.getText().toString());
				} catch (Exception e) {
					num = (int) Double.parseDouble(maxAmountText.getText()
							.toString());
				}

				// A maximum of zero, which is the state before any quantity reply, clears the seek
				// bar and leaves the selected button as it was.
				if (num <= 0) {
					Logger.logErrorTag("RR_TradeBuySell_ZJHQ",
							"button_amount_lv_Listener->num<0!");
					amountSeekBar.setProgress(0);
					return;
				} else {
					// Fractions of the maximum are rounded up to whole lots of 100
					if (v == levelButton1) {
						// With a maximum of 1050, this gives 262; the remainder 62 rounds it up to
						// 300, which becomes seek progress 3. Level 2 gives 525 rounded up to 600,
						// and level 3 gives 787 rounded up to 800.
						ret = num / 4;
						int leaves = ret % 100;
						if (leaves > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == levelButton2) {
						ret = num / 2;
						int leaves = ret % 100;
						if (leaves > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == levelButton3) {
						ret = num * 3 / 4;
						int leaves = ret % 100;
						if (leaves > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == levelButton4) {
						// The full maximum is not rounded up; when it becomes progress, ret / 100
						// truncates, so 1050 becomes 10 lots, or 1000 shares. A rounded-up level
						// above the maximum is clamped by SeekBar to its max.
						ret = num;
					}

					Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "num = " + num
							+ ", ret = " + ret);

					// Only one level button shows the checked background: the one pressed before
					// is reset to unchecked first.
					if (selectedLevelButton != null) {
						selectedLevelButton
								.setBackgroundResource(R.drawable.sh_trade_check_n);
					}
					v.setBackgroundResource(R.drawable.sh_trade_check_d);
					selectedLevelButton = (Button) v;

					amountSeekBar.setProgress(ret / 100);
				}
			}
		};

		amountMinusListener = new View.OnClickListener() {
			public void onClick(View v) {
				String str = amountEdit.getText().toString();
				// An empty field is left as it is. Otherwise one step (100) is subtracted and the
				// result is floored at 0; for example, "150" becomes "50", and "50" becomes "0".
				if (str.length() > 0) {
					int num = 0;
					try {
						num = Integer.parseInt(str);
					} catch (Exception e) {
						num = (int) Double.parseDouble(str);
					}

					if (num < 0) {
						amountEdit.setText("0");
					} else {
						num -= amountStep;
						if (num < 0) {
							num = 0;
						}
						amountEdit.setText(String.valueOf(num));
					}
				}
			}
		};
		amountPlusListener = new View.OnClickListener() {
			public void onClick(View v) {
				String numstr = amountEdit.getText().toString();

				if (numstr.length() > 0) {
					int num = 0;
					int maxnum = 0;
					try {
						num = Integer.parseInt(numstr);
						maxnum = Integer.parseInt(maxAmountText.getText()
								.toString());
					} catch (Exception e) {
						num = (int) Double.parseDouble(numstr);
						maxnum = (int) Double.parseDouble(maxAmountText
								.getText().toString());
					}
					// Adds one step of 100 to the typed amount. Nothing here limits it to the
					// value in maxAmountText.
					num += amountStep;
					amountEdit.setText(String.valueOf(num));
				}
			}
		};

		commitListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing is sent unless validateInput passes. The order is sent only from the
				// dialog's positive button, and cancel just closes the dialog.
				if (validateInput()) {
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"m_button_commit_Listener--->1");
					String message = new String();
					message += "资金帐号：" + app.tradeAccountBase.accountId + "\n";
					// Uses the sub-account for the current market, the one set from the last quote
					// reply, which is the same account sendOrder will use.
					message += "股东帐号：" + app.tradeAccountBase.findSubAccountName(market) + "\n";
					message += "证券代码："
							+ codeEdit.getText().toString() + " ("
							+ nameText.getText().toString() + ")\n";
					message += "还券数量："
							+ amountEdit.getText().toString() + " 股\n";
					message += "\n您确认要委托吗？";
					disconnectDialog = new AlertDialog.Builder(app.currentActivity)
							.setTitle("委托确认").setMessage(message)
							.setPositiveButton("确定", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {
									sendOrder(0);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int which) {}
							}).create();
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"m_button_commit_Listener--->2");
					disconnectDialog.show();
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"m_button_commit_Listener--->3");
				}
			}
		};

		resetListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Clears the form, then points the session back at messageHandler before asking
				// for credit info again, so the reply updates this view.
				resetForm();
				app.tradeSession.setHandler(messageHandler);
				app.tradeSession.queryCreditInfo();
			}
		};

		codeWatcher = new TextWatcher() {

			private int prevLength = 0;
			private CharSequence prevText;
			private int newLength = 0;
			private int selStart;
			private int selEnd;

			// Drops the character typed past a full six-digit code
			public void afterTextChanged(Editable s) {
				selStart = codeEdit.getSelectionStart();
				selEnd = codeEdit.getSelectionEnd();
				if (prevText.length() > 6 && prevLength == 6) {
					s.delete(selStart - 1, selEnd);
					int tempSelection = selStart - 1;
					codeEdit.setText(s);
					codeEdit.setSelection(tempSelection);
				}
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				prevLength = s.length();
				prevText = s;
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Logger.logDebugTag("TAG",
						"[TextWatcher][onTextChanged]1 bef_count = "
								+ prevLength + ", before=" + before);
				// A lookup is sent only when the text changes from fewer than six characters to
				// exactly six, so editing text that was already six long does not send it again.
				if (prevLength < 6) {
					newLength = s.length();
					if (newLength == 6) {
						String str = s.toString();
						// Sends the code lookup and also asks for credit info again, so the funds
						// figures match the new code.
						sendCodeQuery(str);
						app.tradeSession.setHandler(messageHandler);
						app.tradeSession.queryCreditInfo();
					}
				}
			}
		};

		amountWatcher = new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				Logger.logDebugTag("amount",
						"[TextWatcher][onTextChanged]" + s);
			}
		};

	}

	private void sendCodeQuery(String code) {
		Logger.logInfoTag("RR_TradeBuySell_ZJHQ", "send_145_36 " + code);
		// Marks a request as pending and makes queryHandler the app's main handler. It then asks
		// for the same code in market 1 and in market 2, two entries in all, because the code
		// alone does not show which market it belongs to.
		if (!TextUtils.isEmpty(code)) {
			pending = true;
			dismissWaitDialog();
			app.setMainHandler(queryHandler);
			StockModels.StockCode[] sa = { new StockModels.StockCode(), new StockModels.StockCode() };
			sa[0].market = 1;
			sa[0].code = code;
			sa[1].market = 2;
			sa[1].code = code;
			NetRequests.sendCode36(app.netClient, sa, 2);
		}
	}

	private void sendQuoteQuery() {
		Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "开始发送证券行情[146,20]");
		String zqdm = codeEdit.getText().toString();
		if (!TextUtils.isEmpty(zqdm)) {
			pending = true;
			// Resets market to 0 before the quote request. The reply with arg1 20 then sets
			// market, secondaryMarket and stockType from the record.
			market = 0;
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryQuote(zqdm, 0);

		}
	}

	public Map<Integer, String> priceTypeLabels = new HashMap<Integer, String>();
	public Map<Integer, String> orderTypeLabels = new HashMap<Integer, String>();

	public void dismissProgress() {
	}

	public void resetForm() {

		// Clears every input and figure, and the seek bar goes back to progress 0. The spinner and
		// the stock board are only reset when they exist.
		amountEdit.setText("0");
		codeEdit.setText("");
		nameText.setText("");
		minAmountText.setText("0");
		maxAmountText.setText("0");
		amountSeekBar.setProgress(0);
		availableFundsText.setText("0");
		maxQuantityText.setText("0");
		if (tradeTypeSpinner != null) {
			tradeTypeSpinner.setSelection(0);
		}

		if (stockBoard != null) {
			stockBoard.resetPrices();
		}
	}

	protected void sendOrder(int nSended) {
		Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "SendRequest");
		// The sub-account, market, code and quantity are read when the order is sent. The request
		// goes out with an empty second argument and the quantity text as typed.
		String gdzh = app.tradeAccountBase.findSubAccountName(this.market);
		int market = this.market;
		String zqdm = codeEdit.getText().toString();
		String wtsl = amountEdit.getText().toString();
		
		
		pending = true;
		dismissWaitDialog();
		app.tradeSession.setHandler(messageHandler);
		Logger.logErrorTag("RR_TradeBuySell_ZJHQ", "sendRequest-->gdzh = "
				+ gdzh + ", zqdm = " + zqdm + ", market = " + market
				+", hqsl = "+wtsl);
		
		app.tradeSession.queryBankTransfer(gdzh, "", zqdm, market, wtsl);
		
	}

	/**
	 * Depends on the quote reply having run first. That reply fills priceEdit, market,
	 * secondaryMarket and stockType, and all of them are passed here together with the code and
	 * the sub-account for the market.
	 */
	public void sendMaxNumQuery() {

		Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "SendQueryMaxNumRequest");
		String zqdm = codeEdit.getText().toString();
		if (zqdm != null && zqdm.length() > 0) {
			int market = this.market;
			app.tradeSession.setHandler(messageHandler);
			String gdzh = app.tradeAccountBase.findSubAccountName(this.market);
			
			String price = priceEdit.getText().toString();
			Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "zqdm = " + zqdm
					+ ", gdzh = " + gdzh + ", price = " + price);
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryTrades(gdzh, market, zqdm, price, 53, secondaryMarket, stockType, -1);
		} else {
			Logger.logErrorTag("RR_TradeBuySell_ZJHQ",
					"SendQueryMaxNumRequest--->zqdm==null!");
		}
	}

	protected boolean validateInput() {
		boolean ret = false;
		String zqdm = codeEdit.getText().toString();
		// A code needs at least five characters and a quantity greater than zero. Each failure
		// shows its own dialog and returns false, and the quantity is read only when the code
		// passes.
		if (zqdm.length() < 5) {
			Logger.logErrorTag("RR_TradeBuySell_ZJHQ", "SendRequest->zqdm<5");
			MessageToast.showDialog(context, "证券代码不正确！");
			ret = false;
		} else {
			String strNum = amountEdit.getText().toString();
			if (strNum.length() > 0) {
				if (Integer.valueOf(strNum) > 0) {
					ret = true;
				} else {
					Logger.logErrorTag("RR_TradeBuySell_ZJHQ",
							"SendRequest->wtsl<=0");
					MessageToast.showDialog(context, "数量不正确！");
					ret = false;
				}
			} else {
				Logger.logErrorTag("RR_TradeBuySell_ZJHQ",
						"SendRequest->wtsl<=0");
				MessageToast.showDialog(context, "数量不正确！");
				ret = false;
			}

		}
		return ret;
	}

	/**
	 * Stores the quote panel, then re-splits the screen width between the panel and the form.
	 */
	public void setStockBoard(SH_TradeBuySell_StockBoard stockBoard) {
		if (stockBoard == null) {
			Logger.logErrorTag("RR_TradeBuySell_ZJHQ", "StockBoard==null!");
		}
		this.stockBoard = stockBoard;
		adjustLayoutWidth();
	}

	SH_TradeBuySell_StockBoard stockBoard;

	public void setCodeFromRQFZ(String str) {
		if (str != null && str.length() > 0) {
			Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "setCodeFromRQFZ--->str = " + str);
			codeEdit.setText(str);
		}
	}

	protected void adjustLayoutWidth() {
		int width0 = app.displayMetrics.widthPixels;
		// The panel gets a third of the screen width plus 10 pixels, and the Page_Ctrl view gets
		// the rest. For example, on a 1200-pixel screen the panel is 410 and the form is 790.
		int width1 = width0 / 3;
		Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
				"proc_EVENT_ScreenChange: width = " + width1);
		View view0 = this.stockBoard;
		ViewGroup.LayoutParams para0 = view0.getLayoutParams();
		para0.width = width1 + 10;
		view0.setLayoutParams(para0);
		int width2 = width0 - para0.width;

		View view1 = findViewById(R.id.Page_Ctrl);
		ViewGroup.LayoutParams para1 = view1.getLayoutParams();
		para1.width = width2;
		view1.setLayoutParams(para1);
	}

	public TextView accountText;
	public EditText codeEdit;
	public TextWatcher codeWatcher;
	public TextView nameText;
	public ImageButton moreCodeButton;
	public View.OnClickListener moreCodeListener;
	public TextView trade1Text;
	public TextView trade1NumText;
	public TextView trade2Text;
	public TextView trade2NumText;
	public TextView priceText;
	public Button priceMinusButton;
	public EditText priceEdit;
	public Button pricePlusButton;
	public TextView amountText;
	public Button amountMinusButton;
	public View.OnClickListener amountMinusListener;
	public EditText amountEdit;
	public TextWatcher amountWatcher;
	public Button amountPlusButton;
	public View.OnClickListener amountPlusListener;
	public TextView minAmountText;
	public TextView maxAmountText;
	public SeekBar amountSeekBar;
	public SeekBar.OnSeekBarChangeListener seekBarListener;
	public Button levelButton1;
	public Button levelButton2;
	public Button levelButton3;
	public Button levelButton4;
	public View.OnClickListener levelClickListener;
	public Button selectedLevelButton;
	public Spinner tradeTypeSpinner;
	public AdapterView.OnItemSelectedListener tradeTypeListener;
	public Button commitButton;
	public View.OnClickListener commitListener;
	public Button resetButton;
	public View.OnClickListener resetListener;
	public TextView availableFundsText;
	public TextView maxQuantityText;

	/**
	 * tradeTypeValue follows the spinner (position + 1). market, secondaryMarket and stockType
	 * come from the latest quote reply and are passed to the quantity and order requests.
	 */
	public int tradeTypeValue = 1;
	public int market = 1;
	public int secondaryMarket = 0;
	public int stockType = 0;

	public double priceStep = 0.01;
	/**
	 * amountStep is the size of one lot. The plus and minus buttons move by it, and the seek bar
	 * and level buttons count in hundreds to match it.
	 */
	public int amountStep = 100;

	public Double upperLimitPrice = 0.0;
	public Double lowerLimitPrice = 0.0;

	int pendingFlag = 0;

	/**
	 * what 200 carries success records, and arg1 tells which reply it is. Codes 201 to 204 are
	 * handed to the error, lock, timeout and disconnect handlers.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				if (msg.arg1 == 26) {
					resetRequest(false);
					dismissProgress();
					RecordTable recordSet = (RecordTable) msg.obj;
					recordSet.first();
					// The integer in column 23 becomes the shown maximum and sets the seek range
					// in lots. For example, 1050 gives a max of 10, and the progress is reset to
					// 0.
					int kyssl = recordSet.getInt(23);
					minAmountText.setText("0");
					maxAmountText.setText(String.valueOf(kyssl));
					amountSeekBar.setMax(kyssl / 100);
					amountSeekBar.setProgress(0);
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"seek max = " + kyssl + ", internal = "
									+ amountStep);

					String kymsl = recordSet.getString(31);
					// Columns 31 and 26 only replace the shown figures when they are not empty, so
					// an empty value keeps the figure already shown.
					if (!TextUtils.isEmpty(kymsl)) {
						availableFundsText.setText(kymsl);

					}
					
					String khssl = recordSet.getString(26);
					if (!TextUtils.isEmpty(khssl)) {
						maxQuantityText.setText(khssl);
					}
					
				} else if (msg.arg1 == 134) {
					resetRequest(false);
					dismissProgress();
					RecordTable recordSet = (RecordTable) msg.obj;
					recordSet.first();
					String kymsl = recordSet.getString(22);
					maxQuantityText.setText(kymsl);
					
				} else if (msg.arg1 == 2) {
					RecordTable recordSet = (RecordTable) msg.obj;
					showAvailableFunds(recordSet);
				} else if (msg.arg1 == 20) {
					resetRequest(false);
					dismissProgress();
					RecordTable recordSet = (RecordTable) msg.obj;
					recordSet.first();
					String name = recordSet.getString(9);
					nameText.setText(name);
					// The market from this record also chooses the sub-account shown and the one
					// used by later requests.
					market = recordSet.getInt(7);
					secondaryMarket = recordSet.getInt(6);
					stockType = recordSet.getInt(31);
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"msg.arg1==20--->m_StockType = " + stockType);

					String gdzh = app.tradeAccountBase.findSubAccountName(market);
					if (gdzh.length() > 0) {
						accountText.setText(gdzh);
					}

					String limitUp = recordSet.getString(29);
					upperLimitPrice = DataUtil.parseDoubleOrZero(limitUp);

					String limitDown = recordSet.getString(30);
					lowerLimitPrice = DataUtil.parseDoubleOrZero(limitDown);

					String now = recordSet.getString(25);
					priceEdit.setText(now);
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "TFI_20_NOW = "
							+ now);

					if (stockBoard != null) {
						stockBoard.updateFromMarketData(recordSet);
					}
					// Asks for the maximum quantity only now, because it needs the price, market
					// and stock type this reply has just set.
					sendMaxNumQuery();
				} else if (msg.arg1 == 132) {
					resetRequest(false);
					RecordTable recordSet = (RecordTable) msg.obj;
					recordSet.first();
					String message = "委托编号：\n" + recordSet.getString(10);
					orderDialog = new AlertDialog.Builder(app.currentActivity)
							.setTitle("委托成功")
							.setMessage(message)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					orderDialog.show();
					// After a successful order, the view shows the order number from column 10,
					// clears the form, asks for credit info again and, when stockList is set, asks
					// it to refresh.
					resetForm();
					app.tradeSession.setHandler(messageHandler);
					app.tradeSession.queryCreditInfo();
					if (stockList != null) {
						stockList.sendRequest(1);
					}
				}
				break;
			case 201:
				handleRetError(msg);
				// When the error text equals the fixed order-password error message, the app's
				// passwordFirstPopup flag is set.
				if(((String)msg.obj).compareTo("委托密码有误")==0){
            		Logger.logDebugTag("RR_TradeBuySell_ZJHQ", " PasswordFirstPopup = true");
            		app.passwordFirstPopup = true;
            	}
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
			}
			super.handleMessage(msg);
		}
	};

	Handler queryHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// If the code lookup returned no stocks, the view falls back to sendQuoteQuery
				// through the trade session.
				if (app.tradeStocks.size() < 1) {
					resetRequest(false);
					dismissProgress();
					Logger.logInfoTag("RR_TradeBuySell_ZJHQ",
							"----[145,36]查询为空----");
					sendQuoteQuery();
					break;
				} else {
					Quote stock = null;
					// The loop ends on the last entry, and that entry fills the name and the
					// panel. If the only entry is suspended, the method returns at once, before
					// the name is set and before super.handleMessage runs.
					for (int i = 0; i < app.tradeStocks.size(); i++) {
						stock = app.tradeStocks.get(i);
						if (stock.isSuspended() && app.tradeStocks.size() == 1) {
							return;
						}
					}
					nameText.setText(stock.noteText);
					nameText.setTextColor(Color.rgb(0, 73, 164));
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ", "Hq   stockname = "+stock.noteText);
					stockBoard.updateFromStock(stock);
				}
				break;
			case 102:
				handleRetError(msg);
				
				break;
			default:
			}
			super.handleMessage(msg);
		}
	};

	View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean obReturn = false;
			// Pressing Enter with one to five digits pads the code to six with leading zeros; for
			// example, "600" becomes "000600". Setting that text reaches six characters in
			// codeWatcher and sends the lookup, and returning true uses up the key.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = codeEdit.getText().toString();
				Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
						"OnKeyListener 1, code = enter, str = " + str);
				if (str.length() < 6 && str.length() > 0) {
					int code = Integer.parseInt(str);
					str = String.valueOf(code);
					DecimalFormat df = new DecimalFormat("000000");
					str = df.format(code);
					codeEdit.setText(str);
					Logger.logDebugTag("RR_TradeBuySell_ZJHQ",
							"OnKeyListener 2, code = enter, str = " + str);
					obReturn = true;
				}
			}
			return obReturn;
		}
	};

}
