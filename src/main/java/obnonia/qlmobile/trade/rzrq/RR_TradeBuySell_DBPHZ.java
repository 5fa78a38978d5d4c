/*
 * A form view for moving securities between accounts in one of two directions, picked from a
 * spinner, and for submitting that transfer as an order. Entering a six-character code calls
 * queryByCode, which sends a quote request to stockHandler. If that request finds nothing,
 * sendQuoteRequest asks the trade session instead, and dataHandler receives the reply. Each path
 * fills in the name and market and then asks for the holdings that match the direction. The
 * holdings reply sets the maximum amount and the seek bar range. Commit validates the input, shows
 * a confirmation dialog and calls sendOrder. direction, marketType and creditCode are shared by
 * the handlers, listeners and requests.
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
import android.widget.RelativeLayout;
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

public class RR_TradeBuySell_DBPHZ extends SH_TradeBuySell_Base {
    public TextView accountText;
    public EditText codeEdit;
    public TextWatcher codeWatcher;
    public TextView nameText;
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
    public EditText amountEdit;
    public Button amountPlusButton;
    public TextView minAmountText;
    public TextView maxAmountText;
    public SeekBar amountSeekBar;
    public Button level1Button;
    public Button level2Button;
    public Button level3Button;
    public Button level4Button;
    public Button selectedLevelButton;
    public Spinner typeSpinner;
    public Button commitButton;
    public Button resetButton;
    public AdapterView.OnItemSelectedListener typeSelectedListener;
    public SeekBar.OnSeekBarChangeListener seekBarListener;
    public View.OnClickListener levelClickListener;
    public View.OnClickListener amountMinusListener;
    public View.OnClickListener amountPlusListener;
    public View.OnClickListener commitListener;
    public View.OnClickListener resetListener;
    public TextWatcher amountWatcher;
    SH_TradeBuySell_StockBoard stockBoard;
    /**
     * Transfer direction, always the spinner position plus one (1 or 2). Direction 1 shows the
     * password row and runs the credit holdings query; any other value runs the plain holdings
     * query. It also indexes the direction label array as direction - 1.
     */
    public int direction;
    /**
     * Category passed to queryOptions by sendCreditHoldRequest; it is overwritten from column 6 of
     * a quote reply (arg1 20).
     */
    public int creditCode;
    /**
     * Market used to look up the sub-account, in the order, in the credit query and in
     * showAccountByMarket. Quote replies update it through switchMarket, and sendQuoteRequest sets
     * it to 0 while its query is pending.
     */
    public int marketType;
    public double priceStep;
    /**
     * Lot step for the amount plus/minus buttons. The seek bar and level buttons use a fixed 100
     * per progress unit, which matches this default.
     */
    public int amountStep;
    /**
     * Filled from columns 30 and 29 of a quote reply (arg1 20) through DataUtil.parseDoubleOrZero.
     */
    public Double lowerLimit = 0.0d;
    public Double upperLimit = 0.0d;
    public Map<Integer, String> stockCodeMap = new HashMap<>();
    public Map<Integer, String> stockNameMap = new HashMap<>();
    int flag = 0;
    /**
     * Notified on every spinner selection with the new direction; set through
     * setOnTypeValueChangedListener.
     */
    private DirectionChangeListener typeChangeListener;


    /**
     * Defaults: market 1, direction 1 (the first spinner entry), a price step of 0.01 and an
     * amount step of 100.
     */
    public RR_TradeBuySell_DBPHZ(Context context) {
        super(context);
        this.marketType = 1;
        this.direction = 1;
        this.priceStep = 0.01d;
        this.amountStep = 100;
        this.creditCode = 0;
    }

    /**
     * Inflation constructor with the same defaults as the single-argument one.
     */
    public RR_TradeBuySell_DBPHZ(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.marketType = 1;
        this.direction = 1;
        this.priceStep = 0.01d;
        this.amountStep = 100;
        this.creditCode = 0;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "onFinishInflate");
        this.initListeners();
        this.bindViews();
        app.tradeSession.setHandler(dataHandler);
        app.tradeSession.queryExtraReport();
    }


    /**
     * Each group of views is looked up only while its fields are still null. A repeated call
     * therefore does not add the text watchers a second time, which would make each edit fire them
     * twice.
     */
    protected void bindViews() {
        if (this.accountText == null) {
            this.accountText = (TextView) findViewById(R.id.txt_account);
            // Shows the sub-account for market 1 at first, matching the constructors' default
            // marketType; an empty name leaves the text unchanged.
            String accountName = app.tradeAccountBase.findSubAccountName(1);
            if (accountName.length() > 0) {
                this.accountText.setText(accountName);
            }
        }

        if (this.codeEdit == null && this.nameText == null) {
            this.codeEdit = (EditText) findViewById(R.id.edit_code);
            this.codeEdit.addTextChangedListener(this.codeWatcher);
            this.codeEdit.setOnKeyListener(this.codeEnterListener);
            this.nameText = (TextView) findViewById(R.id.txt_name);
        }

        if (this.trade1Text == null && this.trade1NumText == null && this.trade2Text == null && this.trade2NumText == null) {
            this.trade1Text = (TextView) findViewById(R.id.txt_trade_1);
            this.trade1NumText = (TextView) findViewById(R.id.txt_trade_1_num);
            this.trade2Text = (TextView) findViewById(R.id.txt_trade_2);
            this.trade2NumText = (TextView) findViewById(R.id.txt_trade_2_num);
        }

        if (this.priceText == null && this.priceMinusButton == null && this.priceEdit == null && this.pricePlusButton == null) {
            this.priceText = (TextView) findViewById(R.id.txt_trade_price);
            this.priceMinusButton = (Button) findViewById(R.id.button_trade_price_minus);
            this.priceEdit = (EditText) findViewById(R.id.edit_trade_price);
            this.pricePlusButton = (Button) findViewById(R.id.button_trade_price_plus);
        }

        if (this.amountText == null && this.amountMinusButton == null && this.amountEdit == null && this.amountPlusButton == null) {
            this.amountText = (TextView) findViewById(R.id.txt_trade_amount);
            this.amountMinusButton = (Button) findViewById(R.id.button_trade_amount_minus);
            this.amountMinusButton.setOnClickListener(this.amountMinusListener);
            this.amountEdit = (EditText) findViewById(R.id.edit_trade_amount);
            this.amountEdit.addTextChangedListener(this.amountWatcher);
            this.amountPlusButton = (Button) findViewById(R.id.button_trade_amount_plus);
            this.amountPlusButton.setOnClickListener(this.amountPlusListener);
        }

        if (this.minAmountText == null && this.maxAmountText == null && this.amountSeekBar == null) {
            this.minAmountText = (TextView) findViewById(R.id.txt_amount_min);
            this.maxAmountText = (TextView) findViewById(R.id.txt_amount_max);
            this.amountSeekBar = (SeekBar) findViewById(R.id.seek);
            // The seek bar starts with a range of 0, so it cannot move until a holdings reply sets
            // its max to the transferable quantity divided by 100.
            this.amountSeekBar.setMax(0);
            this.amountSeekBar.setProgress(0);
            this.amountSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
            this.level1Button = (Button) findViewById(R.id.button_amount_lv1);
            this.level2Button = (Button) findViewById(R.id.button_amount_lv2);
            this.level3Button = (Button) findViewById(R.id.button_amount_lv3);
            this.level4Button = (Button) findViewById(R.id.button_amount_lv4);
            this.level1Button.setOnClickListener(this.levelClickListener);
            this.level2Button.setOnClickListener(this.levelClickListener);
            this.level3Button.setOnClickListener(this.levelClickListener);
            this.level4Button.setOnClickListener(this.levelClickListener);
        }

        if (this.pwdLayout == null || this.pwdEdit == null) {
            this.pwdLayout = (RelativeLayout) findViewById(R.id.line_45);
            this.pwdEdit = (EditText) findViewById(R.id.edit_code_pwd);
        }

        if (this.typeSpinner == null) {
            this.typeSpinner = (Spinner) findViewById(R.id.spinner_trade_type);
            // Spinner entries come from the rr_trade_dbphz_direct array; the same array supplies
            // the direction label in the commit dialog, so its order must match direction values 1
            // and 2.
            ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this.context, R.array.rr_trade_dbphz_direct, 17367048);
            typeAdapter.setDropDownViewResource(17367049);
            this.typeSpinner.setAdapter(typeAdapter);
            this.typeSpinner.setOnItemSelectedListener(this.typeSelectedListener);
            this.typeSpinner.setSelection(0);
        }

        if (this.commitButton == null && this.resetButton == null) {
            this.commitButton = (Button) findViewById(R.id.button_commit);
            this.commitButton.setOnClickListener(this.commitListener);
            this.resetButton = (Button) findViewById(R.id.button_reset);
            this.resetButton.setOnClickListener(this.resetListener);
        }
    }

    /**
     * Builds every listener and watcher into fields, for bindViews to attach afterwards.
     */
    protected void initListeners() {
        this.typeSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, final int whichItem, long id) {
                // Example: choosing the second entry (position 1) sets direction 2.
                RR_TradeBuySell_DBPHZ.this.direction = whichItem + 1;

                // The holdings query is posted one second later and reads direction when it runs.
                // Quick successive selections each queue their own runnable, and all of them act
                // on the latest direction.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Direction 1 runs the credit holdings query and needs the trading
                        // password; the other direction hides that row. Both branches clear any
                        // typed password.
                        if (RR_TradeBuySell_DBPHZ.this.direction == 1) {
                            RR_TradeBuySell_DBPHZ.this.sendCreditHoldRequest();
                            RR_TradeBuySell_DBPHZ.this.pwdLayout.setVisibility(View.VISIBLE);
                            RR_TradeBuySell_DBPHZ.this.pwdEdit.setText("");
                        } else {
                            RR_TradeBuySell_DBPHZ.this.sendHoldStockRequest();
                            RR_TradeBuySell_DBPHZ.this.pwdLayout.setVisibility(View.GONE);
                            RR_TradeBuySell_DBPHZ.this.pwdEdit.setText("");
                        }
                    }
                }, 1000);

                // The outside listener is told at once, before the delayed query runs.
                RR_TradeBuySell_DBPHZ.this.typeChangeListener.onDirectionChanged(direction);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
        this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress counts lots of 100, e.g. progress 3 writes "300". This also runs for
            // programmatic changes, so setProgress(0) elsewhere resets the amount text to "0"
            // whenever the progress actually changes.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RR_TradeBuySell_DBPHZ.this.amountEdit.setText(String.valueOf(progress * 100));
            }
        };
        this.levelClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                int amount;
                int max;
                try {
                    // The maximum is read back from maxAmountText. The double fallback turns a
                    // text such as "1500.00" into 1500.
                    max = Integer.parseInt(RR_TradeBuySell_DBPHZ.this.maxAmountText.getText().toString());
                } catch (Exception e) {
                    max = (int)Double.parseDouble(RR_TradeBuySell_DBPHZ.this.maxAmountText.getText().toString());
                }

                // A zero or negative maximum just resets the seek bar; the button highlight stays
                // as it was.
                if (max <= 0) {
                    RR_TradeBuySell_DBPHZ.this.amountSeekBar.setProgress(0);
                } else {
                    // Quarter, half and three-quarter amounts are rounded up to whole lots of 100
                    if (view == RR_TradeBuySell_DBPHZ.this.level1Button) {
                        // Quarter, half and three-quarter amounts round up to whole lots. Example
                        // with max 1500: level 1 gives 375 → 400, level 2 gives 750 → 800, level 3
                        // gives 1125 → 1200.
                        amount = max / 4;
                        if (amount % 100 > 0) {
                            amount = (amount / 100 + 1) * 100;
                        }
                    } else if (view == RR_TradeBuySell_DBPHZ.this.level2Button) {
                        amount = max / 2;
                        if (amount % 100 > 0) {
                            amount = (amount / 100 + 1) * 100;
                        }
                    } else if (view == RR_TradeBuySell_DBPHZ.this.level3Button) {
                        amount = max * 3 / 4;
                        if (amount % 100 > 0) {
                            amount = (amount / 100 + 1) * 100;
                        }
                    } else if (view != RR_TradeBuySell_DBPHZ.this.level4Button) {
                        amount = 0;
                    } else {
                        // The full maximum is used as-is; with max 1550 the progress becomes 15,
                        // so the amount text shows 1500.
                        amount = max;
                    }
                    // Only one level button is highlighted at a time: the previous one is set back
                    // to the unchecked drawable before the clicked one is marked.
                    if (RR_TradeBuySell_DBPHZ.this.selectedLevelButton != null) {
                        RR_TradeBuySell_DBPHZ.this.selectedLevelButton.setBackgroundResource(R.drawable.sh_trade_check_n);
                    }
                    view.setBackgroundResource(R.drawable.sh_trade_check_d);
                    RR_TradeBuySell_DBPHZ.this.selectedLevelButton = (Button) view;
                    // The amount is applied through the seek bar, so it is limited to the bar's
                    // max and written to amountEdit by seekBarListener rather than directly.
                    RR_TradeBuySell_DBPHZ.this.amountSeekBar.setProgress(amount / 100);
                }
            }
        };
        // An empty amount does nothing, and a negative one becomes "0". Otherwise the step is
        // subtracted with a floor of 0: 150 → 50, then 50 → 0.
        this.amountMinusListener = new View.OnClickListener() {
            public void onClick(View view) {
                int num;
                String numText = RR_TradeBuySell_DBPHZ.this.amountEdit.getText().toString();
                if (numText.length() > 0) {
                    try {
                        num = Integer.parseInt(numText);
                    } catch (Exception e) {
                        num = (int)Double.parseDouble(numText);
                    }

                    if (num < 0) {
                        RR_TradeBuySell_DBPHZ.this.amountEdit.setText("0");
                    } else {
                        int newSum = num - RR_TradeBuySell_DBPHZ.this.amountStep;
                        if (newSum < 0) {
                            newSum = 0;
                        }

                        RR_TradeBuySell_DBPHZ.this.amountEdit.setText(String.valueOf(newSum));
                    }
                }
            }
        };
        // An empty amount does nothing. Otherwise one step is added and written back, e.g. 300 →
        // 400. The result is not limited to the maximum shown.
        this.amountPlusListener = new View.OnClickListener() {
            public void onClick(View view) {
                int num;
                int max;
                String numText = RR_TradeBuySell_DBPHZ.this.amountEdit.getText().toString();
                if (numText.length() > 0) {
                    try {
                        num = Integer.parseInt(numText);
                        max = Integer.parseInt(RR_TradeBuySell_DBPHZ.this.maxAmountText.getText().toString());
                    } catch (Exception e) {
                        num = (int)Double.parseDouble(numText);
                        max = (int)Double.parseDouble(RR_TradeBuySell_DBPHZ.this.maxAmountText.getText().toString());
                    }

                    num += RR_TradeBuySell_DBPHZ.this.amountStep;

                    RR_TradeBuySell_DBPHZ.this.amountEdit.setText(String.valueOf(num));
                }
            }
        };
        // Only runs after validateInput passes. It builds a summary of the fund account, the
        // sub-account for marketType, the code and name, the direction label and the amount, and
        // then either asks for the password or opens the confirmation dialog.
        this.commitListener = new View.OnClickListener() {
            public void onClick(View view) {
                if (RR_TradeBuySell_DBPHZ.this.validateInput()) {
                    String wtInfo = new String();
                    wtInfo = wtInfo + "资金帐号：" + RR_TradeBuySell_DBPHZ.this.app.tradeAccountBase.accountId + "\n";
                    wtInfo = wtInfo + "股东帐号：" + RR_TradeBuySell_DBPHZ.this.app.tradeAccountBase.findSubAccountName(RR_TradeBuySell_DBPHZ.this.marketType) + "\n";
                    wtInfo = wtInfo + "证券代码：" + RR_TradeBuySell_DBPHZ.this.codeEdit.getText().toString() + " (" + RR_TradeBuySell_DBPHZ.this.nameText.getText().toString() + ")\n";
                    String[] directs = RR_TradeBuySell_DBPHZ.this.getResources().getStringArray(R.array.rr_trade_dbphz_direct);
                    // The label is picked as direction - 1, so direction 2 shows the second array
                    // entry.
                    wtInfo = wtInfo + "划转方向：" + directs[RR_TradeBuySell_DBPHZ.this.direction - 1] + "\n";
                    Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "划转方向:" + RR_TradeBuySell_DBPHZ.this.direction + "," + directs[RR_TradeBuySell_DBPHZ.this.direction - 1]);
                    wtInfo = wtInfo + "过户数量：" + RR_TradeBuySell_DBPHZ.this.amountEdit.getText().toString() + " 股\n";
                    // The password is required only for direction 1, matching the row that the
                    // spinner listener makes visible. When it is missing, the user gets a message
                    // and no dialog opens.
                    if ((RR_TradeBuySell_DBPHZ.this.direction == 1) && TextUtils.isEmpty(RR_TradeBuySell_DBPHZ.this.pwdEdit.getText().toString().trim())) {
                            MessageToast.showDialog(RR_TradeBuySell_DBPHZ.this.context, "请输入交易密码，即普通账号密码！");
                    }
                    else {


                        wtInfo = wtInfo + "\n您确认要委托吗？";
                        // The dialog is built on app.currentActivity and kept in disconnectDialog.
                        // Confirming calls sendOrder(0); cancelling does nothing.
                        RR_TradeBuySell_DBPHZ.this.disconnectDialog = new AlertDialog.Builder(RR_TradeBuySell_DBPHZ.this.app.currentActivity).setTitle("委托确认").setMessage(wtInfo).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                RR_TradeBuySell_DBPHZ.this.sendOrder(0);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create();
                        RR_TradeBuySell_DBPHZ.this.disconnectDialog.show();
                     }
                }
            }
        };
        // Clears the form through resetForm and then the password, which resetForm itself leaves
        // untouched.
        this.resetListener = new View.OnClickListener() {
            public void onClick(View view) {
                RR_TradeBuySell_DBPHZ.this.resetForm();
                if (RR_TradeBuySell_DBPHZ.this.pwdEdit != null) {
                    RR_TradeBuySell_DBPHZ.this.pwdEdit.setText("");
                }
            }
        };
        // Keeps the code at six characters and queries it once six are entered
        this.codeWatcher = new TextWatcher() {
            // Set in beforeTextChanged: s holds the text and bef_count its length before each
            // edit. The two later callbacks use them to detect growth past six.
            private CharSequence s;
            private int selectionEnd;
            private int selectionStart;
            private int bef_count = 0;
            private int count = 0;

            // When text that was six long grows longer, the character before the cursor is removed
            // and the cursor moves back one. Example: typing at the end of a six-character code
            // leaves cursor 7; range 6–7 is deleted and the cursor ends at 6.
            public void afterTextChanged(Editable afterTextChanged) {
                this.selectionStart = RR_TradeBuySell_DBPHZ.this.codeEdit.getSelectionStart();
                this.selectionEnd = RR_TradeBuySell_DBPHZ.this.codeEdit.getSelectionEnd();
                if (this.s.length() > 6 && this.bef_count == 6) {
                    afterTextChanged.delete(this.selectionStart - 1, this.selectionEnd);
                    int tempSelection = this.selectionStart - 1;
                    RR_TradeBuySell_DBPHZ.this.codeEdit.setText(afterTextChanged);
                    RR_TradeBuySell_DBPHZ.this.codeEdit.setSelection(tempSelection);
                }
            }

            public void beforeTextChanged(CharSequence beforeTextChanged, int start, int count, int after) {
                this.bef_count = beforeTextChanged.length();
                this.s = beforeTextChanged;
            }

            public void onTextChanged(CharSequence onTextChanged, int start, int before, int count) {
                Logger.logDebugTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + this.bef_count + ", before=" + before);
                // A query is sent only when the code goes from fewer than six characters to
                // exactly six. Replacing a six-character code with another one sends nothing,
                // which is why handleResult calls queryByCode itself.
                if (this.bef_count < 6) {
                    this.count = onTextChanged.length();
                    if (this.count == 6) {
                        String code = onTextChanged.toString();
                        RR_TradeBuySell_DBPHZ.this.queryByCode(code);
                    }
                }
            }
        };


        // Only logs the amount text; no limits are enforced while typing.
        this.amountWatcher = new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("amount", "[TextWatcher][onTextChanged]" + s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        };
    }

    /**
     * Empty hooks. dataHandler and stockHandler call onDataReady after replies, and handleResult
     * calls onClearDone after clearing the amount fields.
     */
    public void onDataReady() {

    }

    public void onClearDone() {

    }

    /**
     * Sets the amount, code, name and limits back to their start values, zeroes the seek bar and
     * selects the first direction. If a stock board is attached, its prices are reset too.
     */
    public void resetForm() {
        amountEdit.setText("0");
        this.codeEdit.setText("");
        this.nameText.setText("");
        this.minAmountText.setText("0");
        this.maxAmountText.setText("0");
        this.amountSeekBar.setProgress(0);
        if (this.typeSpinner != null) {
            this.typeSpinner.setSelection(0);
        }
        if (this.stockBoard != null) {
            this.stockBoard.resetPrices();
        }
    }

    /**
     * Requests the code in both market 1 and market 2 in one call (count 2). Quote replies go to
     * stockHandler, with the wait dialog shown and pending set. An empty code sends nothing.
     */
    private void queryByCode(String zqdm) {
        Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "send_145_36 " + zqdm);
        if (!TextUtils.isEmpty(zqdm)) {
            this.pending = true;
            this.showWaitDialog();
            this.app.setQuoteHandler(this.stockHandler);
            StockModels.StockCode[] codes = new StockModels.StockCode[2];
            codes[0] = new StockModels.StockCode();
            codes[0].market = 1;
            codes[0].code = zqdm;
            codes[1] = new StockModels.StockCode();
            codes[1].market = 2;
            codes[1].code = zqdm;
            NetRequests.sendCode36(this.app.quoteNetClient, codes, 2);
        }
    }

    /**
     * 发送证券行情
     * [146,20]
     */
    private void sendQuoteRequest() {
        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "开始发送证券行情[146,20]");
        String zqdm = this.codeEdit.getText().toString();
        if (!TextUtils.isEmpty(zqdm)) {
            this.pending = true;
            this.marketType = 0;
            this.app.tradeSession.setHandler(this.dataHandler);
            this.app.tradeSession.queryQuote(zqdm, 0);
        }
    }

    /**
     * Collects the sub-account for marketType, the code, the amount, the fund account and the
     * second account shown in account2Text. The trading password is sent only for direction 1;
     * otherwise an empty string is sent.
     */
    protected void sendOrder(int weituotype) {
        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "SendRequest");
        String GDZH = this.app.tradeAccountBase.findSubAccountName(this.marketType);
        int JYSDM = this.marketType;
        String ZQDM = this.codeEdit.getText().toString();
        String WTSL = this.amountEdit.getText().toString();
        String ZJZH = this.app.tradeAccountBase.accountId;
        // account2Text is bound only inside showAccountByMarket, so an order relies on an arg1 145
        // reply having been handled first.
        String GDZH2 = this.account2Text.getText().toString();
        String jypwd = this.pwdEdit.getText().toString().trim();
        String strJyPwd = direction == 1 ? jypwd : "";
        this.pending = true;
        this.showWaitDialog();
        // The success reply reaches dataHandler as arg1 135, which shows the order number and
        // resets the form.
        this.app.tradeSession.submitBankTransfer(GDZH, ZQDM, JYSDM, "", "", "", ZJZH, GDZH2, "", WTSL, 0, direction, strJyPwd);
    }

    /**
     * Adopts the market from a quote reply, repeats the extra report query through dataHandler and
     * shows that market's sub-account when one exists.
     */
    private void switchMarket(int ctype) {
        this.marketType = ctype;
        this.app.tradeSession.setHandler(this.dataHandler);
        this.app.tradeSession.queryExtraReport();
        String account = this.app.tradeAccountBase.findSubAccountName(ctype);
        if (account.length() > 0) {
            this.accountText.setText(account);
        }
    }

    /**
     * Sends nothing while the code is empty. The request carries only the range 0 and 1000 and no
     * code; the reply rows are compared with codeEdit later.
     */
    public void sendHoldStockRequest() {
        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "SendHoldStockRequest");
        String zqdm = this.codeEdit.getText().toString();
        if (zqdm == null || zqdm.length() <= 0) {
            Logger.logErrorTag("RR_TradeBuySell_DBPHZ", "SendHoldStockRequest--->zqdm==null!");
            return;
        }
        Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "zqdm and market:" + zqdm + "//" + this.marketType);
        this.app.tradeSession.setHandler(this.dataHandler);
        this.app.tradeSession.queryOrderDetail(0, 1000);
    }

    /**
     * 信用持仓查询[146、138]
     */
    public void sendCreditHoldRequest() {
        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "SendXinyongHoldStockRequest");
        String zqdm = this.codeEdit.getText().toString();
        if (zqdm == null || zqdm.length() <= 0) {
            Logger.logErrorTag("RR_TradeBuySell_DBPHZ", "SendXinyongHoldStockRequest--->zqdm==null!");
            return;
        }
        int nBizKind = this.marketType;
        int nCategory = this.creditCode;
        this.app.tradeSession.setHandler(this.dataHandler);
        this.app.tradeSession.queryOptions(zqdm, nBizKind, nCategory, 0, 1000);
    }

    /**
     * Trade session replies: what 200 carries a result, whose kind is given in arg1; 201 to 204 go
     * to the inherited error, lock, timeout and disconnect handlers. super.handleMessage runs
     * after each case.
     */
    Handler dataHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "with=" + msg.what + ";arg1=" + msg.arg1);
            switch (msg.what) {
                case 200:
                    // Rows are scanned for column 8 equal to the typed code. The first match's
                    // column 22 becomes the maximum, and the seek bar range is that value in lots,
                    // e.g. 1550 → 15. With no match, all limits drop to 0.
                    if (msg.arg1 == 10) {
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RR_TradeBuySell_DBPHZ.this.onDataReady();
                        RecordTable orgTable = (RecordTable) msg.obj;
                        int nCount = orgTable.getRowCount();
                        String code = codeEdit.getText().toString();
                        for (int nX = 0; nX < nCount; nX++) {
                            orgTable.seekRow(nX);
                            if (orgTable.getString(8).equals(code)) {
                                int bkyQty = orgTable.getInt(22);
                                RR_TradeBuySell_DBPHZ.this.minAmountText.setText("0");
                                Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "可过户数量Func_HoldStock=" + bkyQty);
                                RR_TradeBuySell_DBPHZ.this.maxAmountText.setText(String.valueOf(bkyQty));
                                RR_TradeBuySell_DBPHZ.this.amountSeekBar.setMax(bkyQty / 100);
                                RR_TradeBuySell_DBPHZ.this.amountSeekBar.setProgress(0);
                                Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "seek max = " + bkyQty + ", internal = " + RR_TradeBuySell_DBPHZ.this.amountStep);
                                return;
                            }
                        }
                        RR_TradeBuySell_DBPHZ.this.minAmountText.setText("0");
                        RR_TradeBuySell_DBPHZ.this.maxAmountText.setText("0");
                        RR_TradeBuySell_DBPHZ.this.amountSeekBar.setMax(0);
                        RR_TradeBuySell_DBPHZ.this.amountSeekBar.setProgress(0);
                        break;
                    } else if (msg.arg1 == 138) {//信用持仓查询
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RR_TradeBuySell_DBPHZ.this.onDataReady();
                        RecordTable orgTable = (RecordTable) msg.obj;
                        int nCount = orgTable.getRowCount();
                        String zqdm = codeEdit.getText().toString();
                        for (int nX = 0; nX < nCount; nX++) {
                            orgTable.seekRow(nX);
                            if (orgTable.getString(8).equals(zqdm)) {
                                String bal = orgTable.getString(22);
                                minAmountText.setText("0");
                                maxAmountText.setText(TextUtils.isEmpty(bal) ? "0" : bal);
                                Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "[146、138]信用持仓查询  可过户数量:" + bal);
                                int bkyQty = 0;
                                if (!TextUtils.isEmpty(bal)) {
                                    try {
                                        bkyQty = Integer.parseInt(bal);
                                    } catch (Exception e) {
                                        bkyQty = (int) Double.parseDouble(bal);
                                    }
                                }
                                amountSeekBar.setMax(bkyQty / 100);
                                amountSeekBar.setProgress(0);
                                Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "seek max = " + bkyQty + ", internal = " + RR_TradeBuySell_DBPHZ.this.amountStep);
                                return;
                            }
                        }
                        minAmountText.setText("0");
                        maxAmountText.setText("0");
                        amountSeekBar.setMax(0);
                        amountSeekBar.setProgress(0);
                        break;
                    } else if (msg.arg1 == 26) {
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RR_TradeBuySell_DBPHZ.this.onDataReady();
                        RecordTable orgTable = (RecordTable) msg.obj;
                        orgTable.first();
                        int bkyQty = orgTable.getInt(23);//Func_QueryMaxNum可过户数量
                        minAmountText.setText("0");
                        Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "可过户数量Func_QueryMaxNum=" + bkyQty);
                        maxAmountText.setText(String.valueOf(bkyQty));
                        amountSeekBar.setMax(bkyQty / 100);
                        amountSeekBar.setProgress(0);
                        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "seek max = " + bkyQty + ", internal = " + RR_TradeBuySell_DBPHZ.this.amountStep);
                    } else if (msg.arg1 == 20) {//证券行情
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RR_TradeBuySell_DBPHZ.this.onDataReady();
                        RecordTable orgTable = (RecordTable) msg.obj;
                        orgTable.first();
                        String stockname = orgTable.getString(9);//股票名称
                        RR_TradeBuySell_DBPHZ.this.nameText.setText(stockname);
                        marketType = orgTable.getInt(7);//证券市场代码
                        creditCode = orgTable.getInt(6);
                        String name = RR_TradeBuySell_DBPHZ.this.app.tradeAccountBase.findSubAccountName(RR_TradeBuySell_DBPHZ.this.marketType);
                        if (name.length() > 0) {
                            RR_TradeBuySell_DBPHZ.this.accountText.setText(name);
                        }
                        String s_ZT = orgTable.getString(29);
                        upperLimit = DataUtil.parseDoubleOrZero(s_ZT);
                        String s_DT = orgTable.getString(30);
                        lowerLimit = DataUtil.parseDoubleOrZero(s_DT);
                        if (stockBoard != null) {
                            stockBoard.updateFromMarketData(orgTable);
                        }
                        if (direction == 1) {
                            RR_TradeBuySell_DBPHZ.this.sendCreditHoldRequest();
                        } else {
                            RR_TradeBuySell_DBPHZ.this.sendHoldStockRequest();
                        }
                        RR_TradeBuySell_DBPHZ.this.switchMarket(marketType);
                    } else if (msg.arg1 == 135) {
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RecordTable orgTable = (RecordTable) msg.obj;
                        orgTable.first();
                        String weituoId = orgTable.getString(10);
                        String str = "下单成功！委托编号：" + weituoId;
                        RR_TradeBuySell_DBPHZ.this.orderDialog = new AlertDialog.Builder(RR_TradeBuySell_DBPHZ.this.app.currentActivity).setTitle("划转成功").setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).create();
                        RR_TradeBuySell_DBPHZ.this.orderDialog.show();
                        resetForm();
                        if (pwdEdit != null) {
                            pwdEdit.setText("");
                        }
                        if (stockList != null) stockList.sendRequest(1);
                    } else if (msg.arg1 == 145) {
                        RecordTable record = (RecordTable) msg.obj;
                        showAccountByMarket(record);
                    }
                    break;
                // Any error closes the wait dialog and other dialogs before handleRetError runs.
                // Only error text exactly equal to the wrong-password message also sets
                // passwordFirstPopup.
                case 201:
                    RR_TradeBuySell_DBPHZ.this.dismissWaitDialog();
                    RR_TradeBuySell_DBPHZ.this.closeAllDialogs();
                    RR_TradeBuySell_DBPHZ.this.handleRetError(msg);
                    if (((String) msg.obj).compareTo("委托密码有误") == 0) {
                        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", " PasswordFirstPopup = true");
                        RR_TradeBuySell_DBPHZ.this.app.passwordFirstPopup = true;
                        break;
                    }
                    break;
                case 202:
                    RR_TradeBuySell_DBPHZ.this.handleLock(msg);
                    break;
                case 203:
                    RR_TradeBuySell_DBPHZ.this.handleTimeout(msg);
                    break;
                case 204:
                    RR_TradeBuySell_DBPHZ.this.handleDisconnect(msg);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The code must have at least five characters, and the amount must be a positive integer; "0"
     * and empty text are rejected with a message.
     */
    protected boolean validateInput() {
        String zqdm = codeEdit.getText().toString();
        if (zqdm.length() < 5) {
            Logger.logErrorTag("RR_TradeBuySell_DBPHZ", "SendRequest->zqdm<5");
            MessageToast.showDialog(context, "证券代码不正确！");
            return false;
        }
        String wtsl = amountEdit.getText().toString();
        if (wtsl.length() <= 0 || Integer.valueOf(wtsl).intValue() <= 0) {
            Logger.logErrorTag("RR_TradeBuySell_DBPHZ", "SendRequest->wtsl<=0");
            MessageToast.showDialog(context, "数量不正确！");
            return false;
        }

        return true;
    }


    /**
     * Quote replies for queryByCode. What 100 with no results, and what 102, both fall back to
     * sendQuoteRequest through the trade session.
     */
    Handler stockHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    if (RR_TradeBuySell_DBPHZ.this.app.tradeStocks.size() < 1) {
                        RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                        RR_TradeBuySell_DBPHZ.this.onDataReady();
                        Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "----[145,36]查询为空----");
                        RR_TradeBuySell_DBPHZ.this.sendQuoteRequest();
                        break;
                    }
                    Quote quote = null;
                    // The loop stops early only when the single result is suspended. Otherwise
                    // quote ends as the last entry, so with hits in both markets the second
                    // (market 2) is used.
                    for (int i = 0; i < RR_TradeBuySell_DBPHZ.this.app.tradeStocks.size(); i++) {
                        quote = RR_TradeBuySell_DBPHZ.this.app.tradeStocks.get(i);
                        if (quote.isSuspended() && RR_TradeBuySell_DBPHZ.this.app.tradeStocks.size() == 1) {
                            RR_TradeBuySell_DBPHZ.this.resetRequest(false);
                            return;
                        }
                    }
                    RR_TradeBuySell_DBPHZ.this.nameText.setText(quote.noteText);
                    RR_TradeBuySell_DBPHZ.this.nameText.setTextColor(Color.rgb(0,73,164));
                    Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "Hq   stockname = " + quote.noteText);
                    if (RR_TradeBuySell_DBPHZ.this.direction == 1) {
                        RR_TradeBuySell_DBPHZ.this.sendCreditHoldRequest();
                    } else {
                        RR_TradeBuySell_DBPHZ.this.sendHoldStockRequest();
                    }
                    // The direction decides which holdings query runs. The board is then updated
                    // from the quote and the market switched to quote.category. stockBoard is
                    // dereferenced directly here, so setStockBoard is expected before a lookup
                    // completes.
                    RR_TradeBuySell_DBPHZ.this.stockBoard.updateFromStock(quote);
                    RR_TradeBuySell_DBPHZ.this.switchMarket(quote.category);
                    break;
                case 102:
                    RR_TradeBuySell_DBPHZ.this.sendQuoteRequest();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Enter with one to five digits pads the code to six with leading zeros, e.g. "600" →
     * "000600". Because the text grows to six, codeWatcher then sends the query; the key is
     * consumed only in that case.
     */
    View.OnKeyListener codeEnterListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                String str = RR_TradeBuySell_DBPHZ.this.codeEdit.getText().toString();

                Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "OnKeyListener 1, code = enter, str = " + str);
                if (str.length() < 6 && str.length() > 0) {

                    int mCode = 0;

                    mCode = Integer.parseInt(str);
                    str = String.valueOf(mCode);

                    // Pads a short code with leading zeros to six digits
                    DecimalFormat mFormat = new DecimalFormat("000000");

                    str = mFormat.format(mCode);

                    RR_TradeBuySell_DBPHZ.this.codeEdit.setText(str);

                    Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "OnKeyListener 2, code = enter, str = " + str);
                    return true;

                }
            }
            return false;
        }
    };

    /**
     * Stores the board and sizes it at once. A null board is logged, but adjustLayoutWidth still
     * reads its layout params.
     */
    public void setStockBoard(SH_TradeBuySell_StockBoard board) {
        if (board == null) {
            Logger.logErrorTag("RR_TradeBuySell_DBPHZ", "StockBoard==null!");
        }
        this.stockBoard = board;
        adjustLayoutWidth();
    }

    /**
     * The board takes a third of the screen width plus 10 and Page_Ctrl takes the rest. Example at
     * 1200 px: board 410, page 790. Both views need layout params already assigned.
     */
    protected void adjustLayoutWidth() {

        int width = this.app.displayMetrics.widthPixels / 3;
        Logger.logDebugTag("RR_TradeBuySell_DBPHZ", "proc_EVENT_ScreenChange: width = " + width);

        View board = this.stockBoard;
        ViewGroup.LayoutParams params = board.getLayoutParams();
        params.width = width + 10;
        board.setLayoutParams(params);
        width = this.app.displayMetrics.widthPixels - params.width;
        board = findViewById(R.id.Page_Ctrl);
        params = board.getLayoutParams();
        params.width = width;
        board.setLayoutParams(params);
    }

    public void setOnTypeValueChangedListener(DirectionChangeListener l) {
        this.typeChangeListener = l;
    }

    /**
     * Receives the direction value, 1 or 2, each time the spinner selection changes.
     */
    public interface DirectionChangeListener {
        void onDirectionChanged(int i);
    }


    @Override
    public void handleResult(String account, java.util.Map<Integer, String> result, String stockCode) {
        this.accountText.setText(account);
        codeEdit.setText(stockCode);
        codeEdit.clearFocus();
        if (result != null) {
            String bal = result.get(22);
            if (!TextUtils.isEmpty(bal)) {
                maxAmountText.setText(bal);
            }
            Logger.logInfoTag("RR_TradeBuySell_DBPHZ", "可过户数量=" + bal);
        }

        amountEdit.setText("0");

        this.minAmountText.setText("0");
        this.amountSeekBar.setMax(0);
        this.amountSeekBar.setProgress(0);
        onClearDone();
        queryByCode(stockCode);
    }

    /**
     * Finds the first row whose column 7 equals marketType as text and shows its column 5 in
     * account2Text, binding that view on first use. With no match the text becomes empty.
     */
    public void showAccountByMarket(RecordTable record) {
        String account = "";
        resetRequest(false);
        int count = record.getRowCount();

        Logger.logErrorTag("m_MarketType:", marketType + "");

        for (int i = 0; i < count; i++) {

            record.seekRow(i);

            if (TextUtils.equals(record.getString(7), marketType + "")) {
                 account = record.getString(5);
                 break;
            }
        }

        if (account2Text == null) {
            this.account2Text = (TextView) findViewById(R.id.txt_account2);
        }

        account2Text.setText(account + "");
    }

    /**
     * Second account sent in sendOrder; it is bound and filled only by showAccountByMarket.
     */
    private TextView account2Text;

    /**
     * Bound in bindViews. The spinner listener shows the password row only for direction 1.
     */
    private RelativeLayout pwdLayout;
    private EditText pwdEdit;

}
