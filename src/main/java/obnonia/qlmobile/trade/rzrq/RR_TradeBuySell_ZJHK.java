/*
 * Builds and drives a repayment order form inside a trading screen, where the price field holds
 * the amount to repay. On inflation it attaches listeners to the views, then sends debt and credit
 * queries through the shared app.tradeSession. Before each request it points that session at
 * tradeHandler, which reads the replies by msg.what and msg.arg1 and fills the name, account,
 * limit, principal, interest and funds views. A repayment serial number, typed in or passed
 * through setCodeFromRZMX, starts a detail query whose rows fill the accrued figures and the
 * amount to repay. Commit checks the amount, asks for confirmation and only then submits; a
 * success reply shows a dialog and clears the form through resetInputs.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 融资融券还款委托
 * */
public class RR_TradeBuySell_ZJHK extends
		SH_TradeBuySell_Base {

	public TextView accountView;
	public EditText codeEdit;
	public TextWatcher codeTextWatcher;
	public TextView stockNameView;
	public TextView trade1View;
	public TextView trade1NumView;
	public TextView trade2View;
	public TextView trade2NumView;

	public TextView priceView;
	public Button priceMinusButton;
	public View.OnClickListener priceMinusListener;
	public EditText priceEdit;
	public TextWatcher priceTextWatcher;
	public Button pricePlusButton;
	public View.OnClickListener pricePlusListener;
	public double priceTick = 0.01;
	public TextView amountView;
	public Button amountMinusButton;
	public View.OnClickListener amountMinusListener;
	public EditText amountEdit;
	public TextWatcher amountTextWatcher;
	public Button amountPlusButton;
	public View.OnClickListener amountPlusListener;

	SH_TradeBuySell_StockBoard stockBoard;
	public TextView minAmountView;
	public TextView maxAmountView;
	public SeekBar amountSeekBar;
	public SeekBar.OnSeekBarChangeListener amountSeekBarListener;
	public Button amountLv1Button;
	public Button amountLv2Button;
	public Button amountLv3Button;
	public Button amountLv4Button;
	public View.OnClickListener amountLevelListener;
	public Button selectedLevelButton;

	public Spinner tradeTypeSpinner;
	public AdapterView.OnItemSelectedListener tradeTypeSelectedListener;
	/**
	 * Spinner position plus one, kept in step by tradeTypeSelectedListener, so the first entry
	 * gives 1.
	 */
	public int tradeTypeValue = 1;
	public Button commitButton;
	public View.OnClickListener commitListener;
	public Button resetButton;
	public View.OnClickListener resetListener;

	public TextView availableFundsView;
	public TextView principalView;
	public TextView interestView;
	/**
	 * Repayment serial number; when it is filled, commit repays by record, and Enter runs the
	 * detail query.
	 */
	public EditText repayNoEdit;
	public ImageButton moreNoButton;
	public View.OnClickListener moreNoClickListener;

	/**
	 * Accrued amount and interest for the matched debt record, filled by detail replies or by
	 * setCodeFromRZMX.
	 */
	public TextView accruedAmountView;
	public TextView accruedInterestView;

	private TextView dueDateView;

	/**
	 * Sub-account type passed to findSubAccountName to get the shareholder account; replaced by
	 * quote replies and by the map read in setCodeFromRZMX.
	 */
	public int accountType = 1;
	public int marketCode = 0;
	public int stockType = 0;
	/**
	 * Change in amount for each press of the plus and minus buttons.
	 */
	public int amountStep = 100;

	public Map<String, String> requestParams = new HashMap<String, String>();
	public Map<String, String> responseParams = new HashMap<String, String>();

	/**
	 * Price limits taken from a quote reply; the price minus button writes nothing when its result
	 * equals limitDown exactly.
	 */
	public Double limitUp = 0.0;
	public Double limitDown = 0.0;
	/**
	 * Digits allowed after the decimal point; setPrice recomputes it from each price it writes.
	 */
	int priceDecimals = 0;

	/**
	 * Set through setFunctionID; it decides which rows are shown and which column the interest
	 * view reads.
	 */
	int functionId = 0;

	public RR_TradeBuySell_ZJHK(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public RR_TradeBuySell_ZJHK(Context context) {
		super(context);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logDebugTag("RR_TradeBuySell_ZJHK", "onFinishInflate");
		// Listeners are built before bindViews because bindViews hands these fields to the views;
		// in the other order every view would get a null listener.
		initListeners();
		bindViews();
		sendQueryDebtRequest();
		// sendQueryDebtRequest already registered tradeHandler; registering it again keeps it in
		// place before the credit query goes out.
		app.tradeSession.setHandler(tradeHandler);
		app.tradeSession.queryCreditInfo();
	}

	/**
	 * Each block looks up its views only while its fields are still null, so a second call neither
	 * repeats the lookups nor registers listeners twice.
	 */
	protected void bindViews() {
		if (accountView == null) {
			accountView = (TextView) findViewById(R.id.txt_account);
			// Until a quote reply arrives, the account view shows sub-account 1, which matches the
			// default accountType.
			String sz_account = app.tradeAccountBase.findSubAccountName(1);
			if (sz_account.length() > 0) {
				accountView.setText(sz_account);
			}
		}

		if (codeEdit == null && stockNameView == null) {
			codeEdit = (EditText) findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeTextWatcher);
			// Enter in the code field acts as it does in the repayment number field: it runs the
			// detail query only when a repayment number is present.
			codeEdit.setOnKeyListener(enterKeyListener);
			stockNameView = (TextView) findViewById(R.id.txt_name);
		}

		if (trade1View == null && trade1NumView == null && trade2View == null
				&& trade2NumView == null) {
			trade1View = (TextView) findViewById(R.id.txt_trade_1);
			trade1NumView = (TextView) findViewById(R.id.txt_trade_1_num);
			trade2View = (TextView) findViewById(R.id.txt_trade_2);
			trade2NumView = (TextView) findViewById(R.id.txt_trade_2_num);
		}

		if (priceView == null && priceMinusButton == null
				&& priceEdit == null && pricePlusButton == null) {
			priceView = (TextView) findViewById(R.id.txt_trade_price);
			priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceMinusListener);
			priceEdit = (EditText) findViewById(R.id.edit_trade_price);
			pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(pricePlusListener);
		}

		if (amountView == null && amountMinusButton == null
				&& amountEdit == null && amountPlusButton == null) {
			amountView = (TextView) findViewById(R.id.txt_trade_amount);
			amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountTextWatcher);
			amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
		}

		if (minAmountView == null && maxAmountView == null
				&& amountSeekBar == null) {
			minAmountView = (TextView) findViewById(R.id.txt_amount_min);
			maxAmountView = (TextView) findViewById(R.id.txt_amount_max);
			amountSeekBar = (SeekBar) findViewById(R.id.seek);
			// The seek bar counts lots of 100 and starts with a maximum of 0; the seek bar clamps
			// setProgress to that maximum.
			amountSeekBar.setMax(0);
			amountSeekBar.setProgress(0);
			amountSeekBar.setOnSeekBarChangeListener(amountSeekBarListener);

			amountLv1Button = (Button) findViewById(R.id.button_amount_lv1);
			amountLv2Button = (Button) findViewById(R.id.button_amount_lv2);
			amountLv3Button = (Button) findViewById(R.id.button_amount_lv3);
			amountLv4Button = (Button) findViewById(R.id.button_amount_lv4);

			amountLv1Button.setOnClickListener(amountLevelListener);
			amountLv2Button.setOnClickListener(amountLevelListener);
			amountLv3Button.setOnClickListener(amountLevelListener);
			amountLv4Button.setOnClickListener(amountLevelListener);
		}

		if (tradeTypeSpinner == null) {
			tradeTypeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(context,
							R.array.rr_trade_zjhk_mode,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			tradeTypeSpinner.setAdapter(adapter);
			tradeTypeSpinner.setOnItemSelectedListener(tradeTypeSelectedListener);
			// Selecting the first entry makes tradeTypeSelectedListener set tradeTypeValue to 1.
			tradeTypeSpinner.setSelection(0);
		}

		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
		}

		if (principalView == null && interestView == null
				&& availableFundsView == null) {
			principalView = (TextView) findViewById(R.id.txt_fzzje_num);
			interestView = (TextView) findViewById(R.id.txt_fzzlx_num);
			availableFundsView = (TextView) findViewById(R.id.txt_kyzj_num);
		}

		if (repayNoEdit == null && moreNoButton == null) {
			repayNoEdit = (EditText) findViewById(R.id.edit_no);
			repayNoEdit.setOnKeyListener(enterKeyListener);
			moreNoButton = (ImageButton) findViewById(R.id.btn_more_no);
			moreNoButton.setOnClickListener(moreNoClickListener);
		}

		if (accruedAmountView == null && accruedInterestView == null) {
			accruedAmountView = (TextView) findViewById(R.id.txt_fzje_num);
			accruedInterestView = (TextView) findViewById(R.id.txt_fzlx_num);
		}

		if (dueDateView == null) {
			dueDateView = (TextView) findViewById(R.id.txt_jiezhiriqi_num);
		}
	}

	protected void initListeners() {
		tradeTypeSelectedListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				tradeTypeValue = position + 1;
				Logger.logDebugTag("RR_TradeBuySell_ZJHK", "mTradeTypeValue = " + tradeTypeValue
						+ ", " + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};

		amountSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onProgressChanged(SeekBar seek, int progress,
					boolean fromUser) {
				// Each seek bar step is one lot, so progress 3 writes 300 into the amount field.
				amountEdit.setText(String.valueOf(progress * 100));
			}
		};

		amountLevelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the maximum from maxAmountView, falling back to a double parse for text
				// such as "1050.0", and picks a quarter, a half, three quarters or all of it. The
				// first three round up to the next multiple of 100: with 1050, a quarter is 262,
				// which becomes 300 and seek progress 3. The full level is not rounded, so 1050
				// gives progress 10.
				int ret = 0;
				int num = 0;
				try {
					num = Integer.parseInt(maxAmountView.getText().toString());
				} catch (Exception e) {
					num = (int) Double.parseDouble(maxAmountView.getText()
							.toString());
				}
				// A maximum of zero or less resets the seek bar and leaves the level highlight as
				// it was.
				if (num <= 0) {
					Logger.logErrorTag("RR_TradeBuySell_ZJHK",
							"button_amount_lv_Listener->num<0!");
					amountSeekBar.setProgress(0);
					return;
				} else {
					if (v == amountLv1Button) {
						ret = num / 4;
						if (ret % 100 > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == amountLv2Button) {
						ret = num / 2;
						if (ret % 100 > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == amountLv3Button) {
						ret = num * 3 / 4;
						if (ret % 100 > 0) {
							ret = (ret / 100 + 1) * 100;
						}
					} else if (v == amountLv4Button) {
						ret = num;
					}

					Logger.logDebugTag("RR_TradeBuySell_ZJHK", "num = " + num + ", ret = " + ret);
					// Only one level button keeps the checked background, because the previous one
					// is reset before the clicked one is marked.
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
			@Override
			public void onClick(View v) {
				// Empty text is left alone. Otherwise the value drops by amountStep and stops at
				// 0, so 150 becomes 50 and then 0. A decimal such as "150.5" is first cut to 150,
				// and a negative value is reset to "0".
				int amount = 0;
				String str = amountEdit.getText().toString();
				if (str.length() > 0) {
					try {
						amount = Integer.parseInt(str);
					} catch (Exception e) {
						amount = (int) Double.parseDouble(str);
					}
					if (amount < 0) {
						amountEdit.setText("0");
						return;
					}
					int tmp = amount - amountStep;
					if (tmp < 0) {
						tmp = 0;
					}
					amountEdit.setText(String.valueOf(tmp));
				}
			}
		};

		amountPlusListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int amount = 0;
				int num = 0;
				String str = amountEdit.getText().toString();
				if (str.length() > 0) {
					try {
						amount = Integer.parseInt(str);
						num = Integer.parseInt(maxAmountView.getText()
								.toString());
					} catch (Exception e) {
						amount = (int) Double.parseDouble(str);
						num = (int) Double.parseDouble(maxAmountView.getText()
								.toString());
					}
					// Adds amountStep with no upper bound, so 300 becomes 400.
					int tmp = amount + amountStep;
					amountEdit.setText(String.valueOf(tmp));
				}
			}
		};

		priceMinusListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps the price down by a whole 1.0 and always formats it to two decimals, so
				// "12.5" becomes "11.50". The text is written only when the result differs from
				// limitDown, and setPrice then resets priceDecimals from it.
				String str = priceEdit.getText().toString();
				if (str.length() > 0) {
					priceDecimals = 2;
					double pricenum = Double.parseDouble(str) - 1.0;
					String format = new String();
					DecimalFormat dft;
					if (priceDecimals == 2) {
						format = "0.00";
					} else if (priceDecimals == 3) {
						format = "0.00";
					} else if (priceDecimals == 4) {
						format = "0.00";
					}

					if (pricenum != limitDown) {
						dft = new DecimalFormat(format);
						String str_format = dft.format(pricenum);
						setPrice(str_format);
					}
				}
			}
		};

		pricePlusListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Works like the minus button but upward and with no limit check, so "12.5"
				// becomes "13.50".
				String str = priceEdit.getText().toString();
				Logger.logDebugTag("price", "onClick str = " + str);
				if (str.length() > 0) {
					priceDecimals = 2;
					double pricenum = Double.parseDouble(str) + 1.0;
					String format = new String();
					DecimalFormat dft;

					if (priceDecimals == 2) {
						format = "0.00";
					} else if (priceDecimals == 3) {
						format = "0.00";
					} else if (priceDecimals == 4) {
						format = "0.00";
					}
					dft = new DecimalFormat(format);
					String str_format = dft.format(pricenum);
					setPrice(str_format);
				}
			}
		};

		commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPriceValid rejects an empty, non-numeric or non-positive amount before any
				// dialog is built.
				if (!isPriceValid()) {
					return;
				}
				String str = new String();
				// The confirmation text lists the fund account, the shareholder account and the
				// repayment mode, then the amount from priceEdit. The mode is by record, with its
				// serial number, when one is filled in, and by amount otherwise.
				str = "资金帐号：" + app.tradeAccountBase.accountId + "\n";
				str += "股东帐号：" + app.tradeAccountBase.findSubAccountName(accountType) + "\n";
				String str_no = repayNoEdit.getText().toString();
				if (str_no.length() > 0) {
					str += "还款方式：按笔还" + "\n";
					str += "流水编号：" + str_no + "\n";
				} else {
					str += "还款方式：按金额还" + "\n";
				}

				str += "还款金额：" + priceEdit.getText().toString() + "\n";
				str += "\n您确认要委托吗？";

				disconnectDialog = new AlertDialog.Builder(app.currentActivity)
						.setTitle("委托确认")
						.setMessage(str)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
										// The order is sent only from the confirm button; cancel
										// just closes the dialog.
										sendTradeRequest(0);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int whichButton) {
									}
								}).create();
				disconnectDialog.show();
			}
		};

		resetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the form, which includes a fresh debt query, then asks for credit info
				// again with the replies routed to tradeHandler.
				resetInputs();
				app.tradeSession.setHandler(tradeHandler);
				app.tradeSession.queryCreditInfo();
			}
		};

		moreNoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the detail query with type 3 in the margin trading activity if it exists,
				// otherwise in the margin tab host; with neither, nothing happens.
				if (app.rrBuySellActivity != null) {
					Logger.logDebugTag("RR_TradeBuySell_ZJHK",
							"m_button_more_no_Listener--->mMyApp.mRR_TradeBuySellActivity");
					app.rrBuySellActivity.openMarginDetailQuery(3);
				} else if (app.tradeTabHostRzrq != null) {
					Logger.logDebugTag("RR_TradeBuySell_ZJHK",
							"m_button_more_no_Listener--->mMyApp.mTradeTabHost_RZRQ");
					app.tradeTabHostRzrq.openQueryByType(3);
				}
			}
		};

		codeTextWatcher = new TextWatcher() {
			private CharSequence temp; // 监听前的文本
			private int editStart; // 光标开始位置
			private int editEnd; // 光标结束位置
			private int bef_count = 0;
			private int count = 0;

			@Override
			public void afterTextChanged(Editable s) {
				// Caps the code at six characters. When the text held six characters before the
				// edit and temp now reports more, the character before the cursor is deleted, the
				// text is rewritten and the cursor moves back one place.
				editStart = codeEdit.getSelectionStart();
				editEnd = codeEdit.getSelectionEnd();
				if (temp.length() > 6
						&& bef_count == 6) {
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart - 1;
					codeEdit.setText(s);
					codeEdit.setSelection(tempSelection);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the length before the edit, which both onTextChanged and
				// afterTextChanged test.
				bef_count = s.length();
				temp = s;
			}

			public void onTextChanged(CharSequence s, int start, int bef,
					int count) {
				Logger.logDebugTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + bef_count + ", before=" + bef);
				// Starts the lookup only when the code grows from fewer than six characters to
				// exactly six, so edits that stay at six or shorten the code send no request.
				if (bef_count < 6) {
					this.count = s.length();
					if (this.count == 6) {
						// 代码输入满6位后自动请求
						String tmp = s.toString();
						loadStockByCode(tmp);
					}
				} 
			}
		};

		priceTextWatcher = new TextWatcher() {
			private int posDot;
			public void onTextChanged(CharSequence s, int start, int bef,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				String str = s.toString();
				posDot = s.toString().indexOf(".");
				if (posDot > 0) {
					Logger.logDebugTag("dot",
							"afterTextChanged:posDot=" + posDot
									+ ", m_price_dotLen = " + priceDecimals);
					if ((str.length() - posDot - 1) > priceDecimals) {
						Logger.logDebugTag("dot", "afterTextChanged:delete");
						s.delete(posDot + priceDecimals + 1, posDot + priceDecimals + 2);
						return;
					}
				}

				Logger.logDebugTag("price", "[TextWatcher][afterTextChanged]" + s);
			}
		};
	}

	public void onRequestDone() {
	}

	/**
	 * Sets the amount to "0" and clears the repayment number and every figure view, then queries
	 * debt again so the figures refill. The amount limits and the seek bar go to 0, the spinner
	 * returns to its first entry and the stock board resets its prices.
	 */
	public void resetInputs() {
		priceEdit.setText("0");
		repayNoEdit.setText("");
		accruedAmountView.setText("");
		accruedInterestView.setText("");
		availableFundsView.setText("");
		principalView.setText("");
		interestView.setText("");
		dueDateView.setText("");
		sendQueryDebtRequest();

		minAmountView.setText("0");
		maxAmountView.setText("0");
		amountSeekBar.setProgress(0);

		if (tradeTypeSpinner != null) {
			tradeTypeSpinner.setSelection(0);
		}

		if (stockBoard != null) {
			stockBoard.resetPrices();
		}
	}

	// ////////////////////////////////////////////////////
	// //////////////////////消息处理////////////////////
	// ////////////////////////////////////////////////////
	Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what gives the outcome: 200 carries a RecordTable, 201 an error String, and 202
			// to 204 go to the timeout, disconnect and lock handlers. msg.arg1 tells which request
			// the reply belongs to.
			String str;
			RecordTable record;
			Logger.logErrorTag("RR_TradeBuySell_ZJHK", "handleMessage:"
					+ msg.what + "//" + msg.arg1);
			switch (msg.what) {
			case 200:
				if (msg.arg1 == 20) {
					resetRequest(false);
					onRequestDone();
					// The quote reply sets the stock name, account type, market, price limits and
					// current price, writing the price into priceEdit, then passes the whole row
					// to the stock board.
					record = (RecordTable) msg.obj;
					record.first();
					// 股票名称
					str = record.getString(9);
					stockNameView.setText(str);

					accountType = record.getInt(7);
					stockType = record.getInt(31);
					Logger.logDebugTag("RR_TradeBuySell_ZJHK", "msg.arg1==20--->m_StockType = "
							+ stockType);

					marketCode = record.getInt(6);
					String str_type = app.tradeAccountBase.findSubAccountName(accountType);
					if (str_type.length() > 0) {
						accountView.setText(str_type);
					}

					str = record.getString(29);
					limitUp = DataUtil.parseDoubleOrZero(str);

					str = record.getString(30);
					limitDown = DataUtil.parseDoubleOrZero(str);

					str = record.getString(25);
					priceEdit.setText(str);
					Logger.logDebugTag("RR_TradeBuySell_ZJHK", "TFI_20_NOW = " + str);

					if (stockBoard != null) {
						stockBoard.updateFromMarketData(record);
					}
				} else if (msg.arg1 == 124) {
					resetRequest(false);
					onRequestDone();
					String d;
					double d_je = 0.0, d_lx = 0.0;
					record = (RecordTable) msg.obj;
					// Scans every row. A row whose column 40 equals the repayment number puts
					// column 62 into priceEdit. The first row whose column 10 equals it shows
					// columns 26 and 28, replaces priceEdit with their sum and ends the scan; with
					// "1000.00" and "12.5" the amount becomes 1012.5. A value that fails to parse
					// counts as 0.0.
					int count = record.getRowCount();
					for (int i = 0; i < count; i++) {
						record.seekRow(i);
						str = record.getString(10);
						String no = repayNoEdit.getText().toString();
						
						String ac_je = record.getString(62);
						String bill_no = record.getString(40);
						Logger.logErrorTag("RR_TradeBuySell_ZJHK", "还款金额:" + ac_je);
						
						if (repayNoEdit.getText().toString().equals(bill_no)) {
							priceEdit.setText(ac_je + "");
						}
												
						
						if (str.equals(no)) {
							d = record.getString(26);
							accruedAmountView.setText(d);

							try {
								d_je = Double.parseDouble(d);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							d = record.getString(28);
							accruedInterestView.setText(d);

							try {
								d_lx = Double.parseDouble(d);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							double d_count = d_je + d_lx;// 应还金额

							Logger.logDebugTag("RR_TradeBuySell_ZJHK",
									"Func_RZRQ_Query_RZDetail--->d_count = "
											+ d_count + ", d_je = " + d_je
											+ ", d_lx = " + d_lx);

							String str_count = String.valueOf(d_count);
							Logger.logDebugTag("RR_TradeBuySell_ZJHK",
									"Func_RZRQ_Query_RZDetail--->m_edit_trade_amount = "
											+ amountEdit + ", str_count = "
											+ str_count);
							priceEdit.setText(str_count);

							break;
						}
					}
				} else if (msg.arg1 == 2) {
					record = (RecordTable) msg.obj;
					record.first();
					// Column 21 goes to the available funds view; a 115 reply later writes column
					// 24 into the same view.
					str = record.getString(21);

					availableFundsView.setText(str);

				} else if (msg.arg1 == 115) {
					resetRequest(false);
					onRequestDone();

					record = (RecordTable) msg.obj;
					record.first();
					str = record.getString(23);
					principalView.setText(str);

					// With functionId 2023 the interest comes from column 33; any other value
					// reads column 41.
					if (functionId != 2023) {

						str = record.getString(41);
					} else {

						str = record.getString(33);
					}
					interestView.setText(str);

					str = record.getString(24);
					// Only logs columns 21 to 45; nothing from this loop is stored.
					for (int i = 21; i < 46; i++) {
						String data = record.getString(i);
						Logger.logErrorTag("RR_TradeBuySell_ZJHK", "数据:" + data);
					}
					availableFundsView.setText(str);
				} else if (msg.arg1 == 131) {
					resetRequest(false);
					record = (RecordTable) msg.obj;
					record.first();
					str = record.getString(19);
					// Shows the text from column 19 in a success dialog, then resetInputs clears
					// the form and queries debt again.
					orderDialog = new AlertDialog.Builder(app.currentActivity)
							.setTitle("委托成功")
							.setMessage(str)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).create();
					orderDialog.show();

					resetInputs();
				}
				break;
			case 201:
				// An error on the quote request only clears the request state and closes the open
				// dialogs; no error is shown.
				if (msg.arg1 == 20) {
					resetRequest(false);
					closeAllDialogs();
					return;
				}

				handleRetError(msg);
				String error = (String) msg.obj;
				// After handleRetError, the message "委托密码有误" (order password incorrect) also sets
				// app.passwordFirstPopup.
				if (error.compareTo("委托密码有误") == 0) {
					Logger.logDebugTag("RR_TradeBuySell_ZJHK", " PasswordFirstPopup = true");
					app.passwordFirstPopup = true;
				}
				break;
			case 202:
				handleTimeout(msg);
				break;
			case 203:
				handleDisconnect(msg);
				break;
			case 204:
				handleLock(msg);
				break;
			}
			// Every message, whether matched or not, also reaches Handler.handleMessage.
			super.handleMessage(msg);
		}
	};

	Handler stockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求的信息值返回
			case 100:
				// An empty app.tradeStocks shows that the code does not exist. Otherwise a single
				// suspended stock ends here with nothing shown; with several entries, the last one
				// in the list names the stock and updates the board.
				int count = app.tradeStocks.size();
				if (count < 1) { // 判断集合是否为空
					// 提示代码不存在
					resetRequest(false);
					onRequestDone();
					AlertDialogHelper.show(context, "提示", "代码不存在！");
				} else {
					Quote stock = null;
					// 循环取得数据
					for (int i = 0; i < app.tradeStocks.size(); i++) {
						stock = app.tradeStocks.get(i);
						if (stock.isSuspended() && app.tradeStocks.size() == 1) {
							return;
						}
					}
					stockNameView.setText(stock.nameText);
					stockNameView.setTextColor(Color.rgb(0, 73, 164));
					Logger.logDebugTag("RR_TradeBuySell_ZJHK",
							"Hq   stockname = " + stock.nameText);

					if (stockBoard != null) {
						stockBoard.updateFromStock(stock);
					}
				}
				break;
			case 102:
				handleRetError(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Consumes Enter only when a repayment number is present and then runs the detail
			// query. Other keys, and Enter with an empty number, return false and pass on to the
			// view.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				String str = repayNoEdit.getText().toString();		
				if (str.length() > 0) {
					Logger.logDebugTag("RR_TradeBuySell_ZJHK", "OnKeyListener, code = enter, str = "+ str);
					sendDetailRequest();
					return true;
				}
			}
			return false;
		}
	};

	// ////////////////////////////////////////////////////
	// /////////////////////发送请求////////////////////
	// ////////////////////////////////////////////////////

	protected void loadStockByCode(String code) {
		// An empty code sends nothing. Otherwise pending and the wait dialog mark the lookup as in
		// progress, and the quote reply comes to tradeHandler.
		if (code.length() <= 0) {
			Logger.logErrorTag("TAG", "autoRequestStock");
			return;
		}	
		Logger.logDebugTag("TAG", "autoRequestStock code=" + code);
		pending = true;
		showWaitDialog();
		app.tradeSession.setHandler(tradeHandler);
		app.tradeSession.queryQuote(code, 0);
	}
	
	/**
	 * 委托请求
	 */
	protected void sendTradeRequest(int stockType) {
		Logger.logDebugTag("RR_TradeBuySell_ZJHK", "SendRequest");
		// Repayment type is 1 (by record) when a serial number is filled in and 0 (by amount)
		// otherwise. The amount is taken as text from priceEdit and submitted with the shareholder
		// account and the serial number.
		String gdzh = app.tradeAccountBase.findSubAccountName(accountType);
		String str_no = repayNoEdit.getText().toString();
		String str_price = priceEdit.getText().toString();
		String code = "";
		int unit_num = 0;

		// 填写了流水编号时按笔还款
		int type = 0;
		if (str_no.length() > 0) {
			type = 1;
		}

		pending = true;
		showWaitDialog();
		app.tradeSession.setHandler(tradeHandler);
		app.tradeSession.queryBankBalance(gdzh, str_no, code, unit_num, type, str_price);
	}

	public void sendQueryDebtRequest() {
		Logger.logDebugTag("RR_TradeBuySell_ZJHK", "SendQueryZCFuZhaiRequest");

		// Unlike the other senders, this one shows no wait dialog and leaves pending as it is.
		app.tradeSession.setHandler(tradeHandler);
		app.tradeSession.queryClearing(0);
	}

	public void sendDetailRequest() {
		// Queries with the shareholder account and the code field's text, from page 0, asking for
		// up to 500 rows.
		app.tradeSession.setHandler(tradeHandler);
		String gdzh = app.tradeAccountBase.findSubAccountName(accountType);
		String code = codeEdit.getText().toString();
		int page = 0;
		int count = 0;
		int open_day = 0;
		int requst_num = 500;
		app.tradeSession.queryInterest(gdzh, code, page, count, open_day, requst_num);
		
		Logger.logErrorTag("RR_TradeBuySell_ZJHK", "请求;SendRZMXRequest" + code + "//" + gdzh);
	}

	protected boolean isPriceValid() {
		// Returns false when the text is empty, not a number, or zero or below. It then shows
		// "价格不正确！" (price is incorrect) and moves focus to the price field; "0.01" passes.
		int ret = 0;
		String str_code = codeEdit.getText().toString();
		String str_price = priceEdit.getText().toString();
		if (str_price.length() <= 0) {
			ret = 1;
		} else {
			try {
				float price = Float.valueOf(str_price);
				if (price <= 0) {
					ret = 1;
				}
			} catch (NumberFormatException e) {
				ret = 1;
			}
		}
		if (ret == 1) {
			Logger.logErrorTag("RR_TradeBuySell_ZJHK", "SendRequest->wtjg<=0");
			MessageToast.showDialog(context, "价格不正确！");

			priceEdit.requestFocusFromTouch();
			return false;
		}
		return true;
	}

	public void setStockBoard(SH_TradeBuySell_StockBoard board) {
		// A null board is logged but still stored; every use of stockBoard checks for null.
		if (board == null) {
			Logger.logErrorTag("RR_TradeBuySell_ZJHK", "StockBoard==null!");
		}
		stockBoard = board;
	}

	protected void setPrice(String str) {
		Logger.logDebugTag("dot", "setPrice");
		// Sets priceDecimals to the number of digits after the dot: "12.345" gives 3, "12" gives
		// 0, and ".5", with the dot at index 0, also gives 0.
		int len = str.length();
		int posDot = str.indexOf(".");
		Logger.logDebugTag("dot", "setPrice:posDot = " + posDot);
		if (posDot > 0) {
			priceDecimals = len - posDot - 1;
			Logger.logDebugTag("dot", "1setPrice:m_price_dotLen = " + priceDecimals);
			priceEdit.setText(str);
		} else {
			priceDecimals = 0;
			Logger.logDebugTag("dot", "2setPrice:m_price_dotLen = " + priceDecimals);
			priceEdit.setText(str);
		}
	}

	/**
	 * 从负债明细中设置内容
	 */
	public void setCodeFromRZMX(String str) {
		// Null or empty input skips the fill, but the detail query is still sent.
		if (str != null && str.length() > 0) {
			Logger.logDebugTag("RR_TradeBuySell_ZJHK", "setCodeFromRZMX--->str = " + str);			
			repayNoEdit.setText(str);
			// Reads app.tradeNameMapAlt: key 7 is the account type and key 8 the text for the code
			// field. Key 61 is the due date, with its dashes removed, and keys 54 and 56 are the
			// accrued amount and interest.
			Map<Integer, String> map = app.tradeNameMapAlt;
			if (map != null) {
				accountType = Integer.parseInt(map.get(7));
				String zqmc = map.get(8);
				if (!TextUtils.isEmpty(zqmc)) {
					// Writing the code field runs codeTextWatcher, so a six-character value also
					// starts a quote lookup.
					codeEdit.setText(zqmc);
				}
			}
			repayNoEdit.setText(str);

			String data = map != null ? map.get(61) : null;
			if (data != null) {
				data = data.replaceAll("-", "");
			}

			String strDit0 = map != null ? map.get(54) : null;
			String strDit1 = map != null ? map.get(55) : null;
			String strDit2 = map != null ? map.get(56) : null;
			if (!TextUtils.isEmpty(strDit0) && !TextUtils.isEmpty(strDit1)
					&& !TextUtils.isEmpty(strDit2)) {
				sumThree(Double.parseDouble(strDit0),
						Double.parseDouble(strDit1),
						Double.parseDouble(strDit2));
			}

			if (!TextUtils.isEmpty(strDit0)) {
				accruedAmountView.setText(strDit0 + "");
			}
			if (!TextUtils.isEmpty(strDit2)) {
				accruedInterestView.setText(strDit2 + "");
			}
			
			if (!TextUtils.isEmpty(data)) {
				dueDateView.setText(data + "");
			}
		}
		sendDetailRequest();
	}

	/**
	 * 计算三个数之和
	 */
	public static double sumThree(double a, double b, double c) {
		// Each double goes through Double.toString before BigDecimal, so the decimal digits are
		// added exactly. For 0.1, 0.2 and 0.3 the result is 0.6, where plain double addition gives
		// 0.6000000000000001.
		BigDecimal b1 = new BigDecimal(Double.toString(a));
		BigDecimal b2 = new BigDecimal(Double.toString(b));
		BigDecimal b3 = new BigDecimal(Double.toString(c));
		return b1.add(b2.add(b3)).doubleValue();
	}

	/**
	 * Needs inflated views, since it looks up the rows on each call. Function 2004 shows the three
	 * rows and any other value hides them; the stored value also picks the interest column in
	 * tradeHandler.
	 */
	public void setFunctionID(int i) {
		this.functionId = i;
		View line = null;
		line = (View) findViewById(R.id.line_33);
		View line1 = (View) findViewById(R.id.line_34);
		View line01 = (View) findViewById(R.id.line_35);
		if (this.functionId == 2004) {
			line.setVisibility(View.VISIBLE);
			line1.setVisibility(View.VISIBLE);
			line01.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line01.setVisibility(View.GONE);
		}
	}
}
