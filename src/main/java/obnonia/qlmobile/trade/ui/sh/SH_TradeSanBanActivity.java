/*
 * Drives a five-tab trading screen chosen by tabMode: three order tabs that share one form, a
 * cancel tab and a quote query tab. Typing a six-character code sends a lookup; the arg1 20 reply
 * fills the name, market, price and five-level panel and then calls submitOrder, and an arg1 26
 * reply sets the sell or buy limit that bounds the slider and the quick-fill ratios. Commit checks
 * the form, shows a confirm dialog and sends the order. Each send method first gives
 * app.tradeSession this screen's handler, which passes every message to dispatchMessage, and
 * dispatchMessage switches on msg.arg1. List tabs are rebuilt from the app's shared record lists
 * when an arg1 102 or 103 message arrives.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.SpinnerItem;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.data2.SanbanRecord;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.fund.TradeBaseActivity;
import obnonia.qlmobile.trade.fund.TradeMessageHandler;
import obnonia.qlmobile.view.sanban.BuySell5Panel;
import obnonia.qlmobile.view.sanban.SimpleHVListView;
import obnonia.qlmobile.view.sanban.UpDownView;

/**
 * Each send method calls app.tradeSession.setHandler(handler) before issuing its request, so the
 * session is pointed at this screen's handler for every call.
 */
public class SH_TradeSanBanActivity extends TradeBaseActivity {
    /**
     * Log tag used by submitOrder and handleQuote.
     */
    public static final String TAG = SH_TradeSanBanActivity.class.getSimpleName();

    /**
     * The five tab radios, indexed like tabMode (0 intention, 1 fixed price, 2 deal confirmation,
     * 3 cancel, 4 quote query); all of them share checkedListener.
     */
    private RadioButton[] tabRadios;

    /**
     * Three panels: index 0 is the order form shared by tabMode 0–2, index 1 the cancel list and
     * index 2 the quote query panel; updateTabViews shows one at a time.
     */
    private View[] tabViews;

    private TextView stockTypeText;
    private Spinner directionSpinner;
    private TextView directionLabel;
    private EditText codeEdit;
    private TextView nameText;
    private UpDownView priceEdit;
    private UpDownView quantityEdit;
    /**
     * Slider progress counts lots of 100 shares, so progress 7 writes 700 into quantityEdit;
     * refreshLimits sets its max to the current limit divided by 100.
     */
    private SeekBar sliderBar;
    private TextView maxText;
    /**
     * Filled from the quote table in handleQuote; tapping a level copies its price into priceEdit.
     */
    private BuySell5Panel buySell5Panel;

    /**
     * Quick-fill radios for 1/4, 1/2, 3/4 and all of the current limit, handled in
     * checkedListener.
     */
    private RadioButton[] ratioRadios;

    private Button commitButton;
    private Button resetButton;
    private Button cancelButton;
    private Button quoteQueryButton;
    /**
     * Record list for tabMode 0–2, filled by fillYxsbTable; tapping a row copies the record into
     * the form.
     */
    private SimpleHVListView yxsbListView; // 意向申报

    /**
     * Row holding the ydxh and dsxw inputs; updateTabViews shows it only in tabMode 2, where the
     * commit check requires both to be filled.
     */
    private View ydxhLayout;
    private TextView priceLabel;
    private TextView volumeLabel;
    private EditText ydxhEdit;
    private EditText dsxwEdit;
    /**
     * Order list for tabMode 3; the cancel button sends the orderNo of its selected row.
     */
    private SimpleHVListView cdListView; // 撤单

    /**
     * Quote query results, filled by fillHqcxTable with the same cell layout as yxsbListView.
     */
    private SimpleHVListView hqcxListView; // 行情查询
    private TextView hqcxCodeEdit;
    private Spinner hqcxTypeSpinner;

    /**
     * Start offset for every list request; nothing in this class changes it from 0, and each
     * request asks for 50 rows.
     */
    private int pageStart = 0;
    /**
     * Decides which panel is shown, which list an arg1 103 message fills and which order code
     * getOrderType returns.
     */
    private int tabMode = 0; // 0: 意向, 1: 定价, 2: 成交确认, 3: 撤单, 4: 行情查询
    /**
     * Equals the direction spinner position, not its SpinnerItem values 1 and 2; it picks the
     * limit, the quote price column and the order code.
     */
    private int direction = 1; // 0: 卖出, 1: 买入
    /**
     * Limits in shares: sellableQty comes from an arg1 26 reply while selling or from a clicked
     * record; buyableQty starts at 999999 until a reply or record replaces it.
     */
    private int sellableQty = 0;
    private int buyableQty = 999999;

    /**
     * Row height given to every table cell; each fill method sets it to 110 before building rows.
     */
    private int cellHeight;

    /**
     * Security type from column 31 of the quote table; submitOrder passes it on.
     */
    public int stockType = 0;
    /**
     * Currency code from column 6 of the quote table, sent as hbdm by submitOrder; it stays 1
     * until a quote arrives.
     */
    private int moneyType = 1;
    /**
     * Market from column 7 of the quote table; every shareholder account lookup uses it, so before
     * any quote it holds the int default 0.
     */
    private int market;

    /**
     * Last quick-fill step in lots of 100; only the ratio radios write it.
     */
    private int sliderStep;

    /**
     * The order confirmation currently open, kept so the next commit can close it before building
     * a new one.
     */
    private Dialog confirmDialog;

    /**
     * Serves both the tab radios and the ratio radios, telling them apart by view id; every case
     * acts only when checked, so an unchecked button does nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            switch (button.getId()) {
                case R.id.btn_0: // 意向
                    if (checked) {
                        // Order tabs clear the form first so values entered for one order tab are
                        // not carried into another.
                        resetForm();
                        tabMode = 0;
                        updateTabViews();
                        // requestQuery chooses its request from tabMode, so tabMode must be set
                        // before this call.
                        requestQuery();
                    }
                    break;
                case R.id.btn_1: // 定价
                    if (checked) {
                        resetForm();
                        tabMode = 1;
                        updateTabViews();
                        requestQuery();
                    }
                    break;
                case R.id.btn_2: // 成交确认
                    if (checked) {
                        resetForm();
                        tabMode = 2;
                        updateTabViews();
                        requestQuery();
                    }
                    break;
                case R.id.btn_3: // 撤单
                    if (checked) {
                        // The cancel and quote tabs leave the form contents in place.
                        tabMode = 3;
                        updateTabViews();
                        requestQuery();
                    }
                    break;
                case R.id.btn_4: // 行情查询
                    if (checked) {
                        tabMode = 4;
                        updateTabViews();
                        requestQuery();
                    }
                    break;
                case R.id.check_0: // 1/4
                    if (checked) {
                        if (direction == 0) {
                            // A quarter of the limit, rounded down to whole lots: sellableQty 1000
                            // gives 1000 / 400 = 2 lots, so 200 shares.
                            sliderStep = sellableQty / 400;
                        } else if (direction == 1) {
                            sliderStep = buyableQty / 400;
                        }
                        // With a step of 0 the quantity shows 0 and the slider is not moved; a
                        // nonzero step also moves the slider, whose listener writes the same step
                        // * 100 value.
                        quantityEdit.setText(String.valueOf(sliderStep * 100));
                        if (sliderStep != 0) {
                            sliderBar.setProgress(sliderStep);
                        }
                    }
                    break;
                case R.id.check_1: // 1/2
                    if (checked) {
                        if (direction == 0) {
                            sliderStep = sellableQty / 200;
                        } else if (direction == 1) {
                            sliderStep = buyableQty / 200;
                        }
                        quantityEdit.setText(String.valueOf(sliderStep * 100));
                        if (sliderStep != 0) {
                            sliderBar.setProgress(sliderStep);
                        }
                    }
                    break;
                case R.id.check_2: // 3/4
                    if (checked) {
                        if (checked) {
                            if (direction == 0) {
                                // Three quarters in whole lots: 1000 * 3 / 400 = 7, so 700 shares;
                                // multiplying before dividing keeps the rounding to a single step.
                                sliderStep = sellableQty * 3 / 400;
                            } else if (direction == 1) {
                                sliderStep = buyableQty * 3 / 400;
                            }
                            quantityEdit.setText(String.valueOf(sliderStep * 100));
                            if (sliderStep != 0) {
                                sliderBar.setProgress(sliderStep);
                            }
                        }
                    }
                    break;
                case R.id.check_3: // 全部
                    if (checked) {
                        if (direction == 0) {
                            // The whole limit in lots: buyableQty 999999 gives 9999 lots, 999900
                            // shares, dropping the remaining 99.
                            sliderStep = sellableQty / 100;
                        } else if (direction == 1) {
                            sliderStep = buyableQty / 100;
                        }
                        quantityEdit.setText(String.valueOf(sliderStep * 100));
                        if (sliderStep != 0) {
                            sliderBar.setProgress(sliderStep);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The two confirmation values sent with an order; they are blank outside tabMode 2 and are
     * read from these fields when OK is pressed in the confirm dialog.
     */
    String ydxhNo = "";
    String dsxwNo = "";

    /**
     * Handles the commit, reset, cancel-order and quote-query buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click reads the form up front, including the buttons that ignore these values.
            String gdzh = app.tradeAccountBase.findSubAccountName(market);
            // Local copy of the field, so the dialog callback captures the market as of this click
            // rather than reading the field later.
            int market = SH_TradeSanBanActivity.this.market;
            String zqdm = codeEdit.getText().toString();
            // An empty quantity counts as 0, which the commit check below rejects.
            int wtsl = Integer.parseInt(quantityEdit.getText().toString().length() > 0 ? quantityEdit.getText()
                    .toString() : "0");
            String wtjg = priceEdit.getText().toString();
            // Order code from tabMode and direction; getOrderType returns 0 when tabMode is 3 or
            // 4.
            int mmlb = getOrderType();

            switch (view.getId()) {
                case R.id.sanban_btn_hqcx:
                    requestQuery();
                    break;

                case R.id.btn_commit: // 交易申报
                    // The checks run in the order code, price, quantity; the first empty value
                    // shakes its field, shows a message and ends the click.
                    if (zqdm.length() == 0) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        codeEdit.startAnimation(shakeAnim);
                        showToast("请输入股票代码！");
                        break;
                    }
                    if (wtjg.length() == 0) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        priceEdit.startAnimation(shakeAnim);
                        showToast("请输入委托价格！");
                        break;
                    }
                    if (wtsl == 0) {
                        Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        quantityEdit.startAnimation(shakeAnim);
                        showToast("请输入委托数量！");
                        break;
                    }

                    // Only deal confirmation needs ydxh and dsxw; the other modes blank them so
                    // that earlier values are not sent.
                    switch (tabMode) {
                        case 0: // 意向
                            ydxhNo = "";
                            dsxwNo = "";
                            break;
                        case 1: // 定价
                            ydxhNo = "";
                            dsxwNo = "";
                            break;
                        case 2: // 成交确认
                            ydxhNo = ydxhEdit.getText().toString();
                            dsxwNo = dsxwEdit.getText().toString();
                            if (ydxhNo.length() == 0) {
                                Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
                                ydxhEdit.startAnimation(shakeAnim);
                                // A missing ydxh or dsxw only shakes the field and shows no
                                // message.
                                return;
                            }
                            if (dsxwNo.length() == 0) {
                                Animation shakeAnim = AnimationUtils.loadAnimation(context, R.anim.shake);
                                dsxwEdit.startAnimation(shakeAnim);
                                return;
                            }
                            break;
                        default:
                            break;
                    }

                    Logger.logInfoTag("tag", "股东账号=" + gdzh);
                    Logger.logInfoTag("tag", "交易市场=" + market);
                    Logger.logInfoTag("tag", "code=" + zqdm);
                    Logger.logInfoTag("tag", "wtsl=" + wtsl);
                    Logger.logInfoTag("tag", "wtjg=" + wtjg);
                    Logger.logInfoTag("tag", "mmlb=" + mmlb);
                    Logger.logInfoTag("tag", "sbyyxh=" + ydxhNo);
                    Logger.logInfoTag("tag", "sbdfxwh=" + dsxwNo);

                    // Closes any confirmation still showing before the new one is built.
                    dismissDialog(confirmDialog);
                    String message = new String();
                    message += "资金账号：" + app.tradeAccountBase.accountId + "\n";
                    message += "股东账号：" + gdzh + "\n";
                    message += "证券代码：" + zqdm + " (" + nameText.getText().toString() + ")" + "\n";
                    // The labels follow getOrderType's mapping, and the price and quantity lines
                    // below use sell wording for the three sell codes and buy wording for the
                    // three buy codes; code 0 gets neither line.
                    if (mmlb == QLMobile.msgTradeLogout) {
                        message += "交易类别：意向卖出\n";
                    } else if (mmlb == QLMobile.msgTradeLogin) {
                        message += "交易类别：意向买入\n";
                    } else if (mmlb == QLMobile.msgTradeQuery) {
                        message += "交易类别：定价卖出\n";
                    } else if (mmlb == QLMobile.msgTradeRefresh) {
                        message += "交易类别：定价买入\n";
                    } else if (mmlb == QLMobile.msgTradeCancel) {
                        message += "交易类别：成交确认卖出\n";
                    } else if (mmlb == QLMobile.msgTradeSubmit) {
                        message += "交易类别：成交确认买入\n";
                    }
                    if (mmlb == QLMobile.msgTradeLogout || mmlb == QLMobile.msgTradeQuery || mmlb == QLMobile.msgTradeCancel) {
                        message += "卖出价格：" + wtjg + "\n";
                        message += "卖出数量：" + wtsl + "\n";
                    } else if (mmlb == QLMobile.msgTradeLogin || mmlb == QLMobile.msgTradeRefresh || mmlb == QLMobile.msgTradeSubmit) {
                        message += "买入价格：" + wtjg + "\n";
                        message += "买入数量：" + wtsl + "\n";
                    }
                    message += "\n您确认要委托吗？";
                    // Built with app.mainTabHost as its context; OK sends the order with the
                    // values read at this click, and Cancel only closes the dialog.
                    confirmDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("委托确认").setMessage(message)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendOrderRequest(gdzh, market, zqdm, wtsl, wtjg, mmlb, ydxhNo, dsxwNo);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
                    confirmDialog.show();
                    break;

                case R.id.btn_reset:
                    resetForm();
                    break;

                case R.id.btn_cd: // 撤单
                    // Uses the row the cancel list reports as selected; if it reports none, the
                    // click sends nothing.
                    SanbanRecord row = (SanbanRecord) cdListView.getRowData(cdListView.getPosition());
                    if (row != null) {
                        String htbh = row.orderNo;
                        // dispatchMessage's arg1 101 case shows a toast and reloads this list.
                        sendCancelRequest(gdzh, market, htbh);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Inflates the layout through the parent activity, wraps the handler so each message reaches
     * dispatchMessage before the base handling, then binds all views; initViews must finish before
     * onResume touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getParent() supplies the inflater's context, so this activity must run embedded in a
        // parent activity.
        View childView = LayoutInflater.from(getParent()).inflate(R.layout.sh_trade_sanban, null);
        setContentView(childView);

        handler = new TradeMessageHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                // Screen-specific dispatch runs first, then TradeMessageHandler's own processing.
                SH_TradeSanBanActivity.this.dispatchMessage(msg);
                super.handleMessage(msg);
            }
        };

        initViews();
    }

    /**
     * Each time the screen returns, it reapplies the limits and panel visibility and then reloads
     * the current tab's list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshView();

        requestQuery();
    }

    /**
     * Shows progress and sends the list request for the current tab; dispatchMessage hides the
     * progress on arg1 102 or 103. Tabs 0–2 share one request with mode 0 and no code, and tab 4
     * uses the type spinner's value and the typed code.
     */
    private void requestQuery() {
        Logger.logInfoTag("123", "=====Request=====");
        showProgress();
        switch (tabMode) {
            case 0:
            case 1:
            case 2: // 意向、定价、成交确认
                if (yxsbListView != null) {
                    yxsbListView.reset();
                }
                // One page of up to 50 rows from pageStart.
                sendQueryRequest(0, "", pageStart, 50);
                break;
            case 3: // 撤单
                if (yxsbListView != null) {
                    cdListView.reset();
                }
                // Asks for the current market's account with empty code and name and type 0.
                sendQueryListRequest(app.tradeAccountBase.findSubAccountName(market), "", "", 0, pageStart, 50);
                break;
            case 4: // 行情查询
                if (hqcxListView != null) {
                    hqcxListView.reset();
                }
                // The type spinner's selected SpinnerItem supplies the request mode, so a
                // selection must exist.
                sendQueryRequest(((SpinnerItem) hqcxTypeSpinner.getSelectedItem()).value, hqcxCodeEdit.getText().toString(),
                        pageStart, 50);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the form when the screen pauses, so a half-entered order is gone when it returns.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resetForm();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds every view by id and attaches listeners: the tab and ratio radios share
     * checkedListener, and the four buttons share clickListener.
     */
    public void initViews() {
        // Only three panels, because the three order tabs share panel 0.
        tabViews = new View[3];
        tabViews[0] = findViewById(R.id.tab_0);
        tabViews[1] = findViewById(R.id.tab_3);
        tabViews[2] = findViewById(R.id.tab_4);

        tabRadios = new RadioButton[5];
        tabRadios[0] = (RadioButton) findViewById(R.id.btn_0);
        tabRadios[1] = (RadioButton) findViewById(R.id.btn_1);
        tabRadios[2] = (RadioButton) findViewById(R.id.btn_2);
        tabRadios[3] = (RadioButton) findViewById(R.id.btn_3);
        tabRadios[4] = (RadioButton) findViewById(R.id.btn_4);

        for (int i = 0; i < tabRadios.length; i++) {
            tabRadios[i].setOnCheckedChangeListener(checkedListener);
        }

        stockTypeText = (TextView) findViewById(R.id.simple_text_0);
        directionLabel = (TextView) findViewById(R.id.tv_buysell);
        directionSpinner = (Spinner) findViewById(R.id.simple_spinner);
        // The listener uses only the position; the item values 1 and 2 are not read.
        List<SpinnerItem> directionItems = new ArrayList<SpinnerItem>();
        directionItems.add(new SpinnerItem(1, "卖出"));
        directionItems.add(new SpinnerItem(2, "买入"));
        ArrayAdapter<SpinnerItem> directionAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, directionItems);
        directionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directionSpinner.setAdapter(directionAdapter);
        // The screen starts on buy.
        directionSpinner.setSelection(1);
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                switch (position) {
                    case 0:
                        direction = position;
                        directionLabel.setText("可卖数量");
                        break;
                    case 1:
                        direction = position;
                        directionLabel.setText("可买数量");
                        break;
                    default:
                        break;
                }

                // A direction change reapplies the limit for the new side, which zeroes the slider
                // and clears the quantity; with a full six-character code it also calls
                // submitOrder for the new side.
                refreshLimits();
                if (codeEdit != null && codeEdit.getText().length() == 6) {
                    submitOrder();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        codeEdit = (EditText) findViewById(R.id.simple_text_1);
        nameText = (TextView) findViewById(R.id.simple_text_2);
        priceEdit = (UpDownView) findViewById(R.id.simple_text_3);
        quantityEdit = (UpDownView) findViewById(R.id.simple_text_4);
        sliderBar = (SeekBar) findViewById(R.id.seekBar);
        sliderBar.setProgress(0);
        sliderBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is in lots, so a quantity set from the slider is always a multiple of
                // 100.
                quantityEdit.setText(String.valueOf(progress * 100));
            }
        });
        maxText = (TextView) findViewById(R.id.tv_max);

        ratioRadios = new RadioButton[4];
        ratioRadios[0] = (RadioButton) findViewById(R.id.check_0);
        ratioRadios[1] = (RadioButton) findViewById(R.id.check_1);
        ratioRadios[2] = (RadioButton) findViewById(R.id.check_2);
        ratioRadios[3] = (RadioButton) findViewById(R.id.check_3);

        for (int i = 0; i < ratioRadios.length; i++) {
            ratioRadios[i].setOnCheckedChangeListener(checkedListener);
        }

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(clickListener);
        resetButton = (Button) findViewById(R.id.btn_reset);
        resetButton.setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(R.id.btn_cd);
        cancelButton.setOnClickListener(clickListener);
        quoteQueryButton = (Button) findViewById(R.id.sanban_btn_hqcx);
        quoteQueryButton.setOnClickListener(clickListener);
        // A code of exactly six characters sends a lookup; any other length does nothing.
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    requestQuote(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buySell5Panel = (BuySell5Panel) findViewById(R.id.buySell5Panel);
        buySell5Panel.setOnBuyClickListener(new BuySell5Panel.BuyClickListener() {
            @Override
            public void onBuyClick(View view, String price, String volumn) {
                // A tap on a level whose price is this placeholder leaves priceEdit unchanged.
                String hqErrorString = "----";
                if (price.compareTo(hqErrorString) != 0) {
                    priceEdit.setText(price);
                }
            }
        });
        buySell5Panel.setOnSellClickListener(new BuySell5Panel.SellClickListener() {
            @Override
            public void onSellClick(View view, String price, String volumn) {
                String hqErrorString = "----";
                if (price.compareTo(hqErrorString) != 0) {
                    priceEdit.setText(price);
                }
            }
        });

        yxsbListView = (SimpleHVListView) findViewById(R.id.HV_ListView_YXSB);
        yxsbListView.setOnItemClickListener(new SimpleHVListView.ItemClickListener() {
            @Override
            public void onItemClick(View clickedView) {
                // Reads the clicked view's tag as a SanbanRecord.
                SanbanRecord tradeRow = (SanbanRecord) clickedView.getTag();

                // A six-character code also fires the code lookup, and the reply can overwrite the
                // price set on the next line.
                codeEdit.setText(tradeRow.code);
                priceEdit.setText(tradeRow.price);
                ydxhEdit.setText(tradeRow.agreementNo);
                dsxwEdit.setText(tradeRow.seatNo);

                // In tab 0 a clicked record sets up the opposite side: a sell record switches to
                // buy and sets the buy limit to its quantity, and any other record switches to
                // sell and sets the sell limit to its order quantity. In tab 1 only a sell record
                // changes a limit, and tab 2 leaves the direction and limits alone.
                int mode = tradeRow.tradeType;
                switch (tabMode) {
                    case 0:
                        if (mode == QLMobile.msgTradeLogout) { // 卖出委托
                            buyableQty = tradeRow.quantity;
                            // If the position really changes, the spinner listener runs
                            // refreshLimits and shows the new limit.
                            directionSpinner.setSelection(1);
                        } else {
                            sellableQty = tradeRow.orderQuantity;
                            directionSpinner.setSelection(0);
                        }
                        break;
                    case 1:
                        if (mode == QLMobile.msgTradeQuery) { // 卖出委托
                            buyableQty = tradeRow.quantity;
                            directionSpinner.setSelection(1);
                        } else {
                            directionSpinner.setSelection(0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        ydxhLayout = findViewById(R.id.cjqr_layout_ydxh);
        priceLabel = (TextView) findViewById(R.id.tv_jg);
        volumeLabel = (TextView) findViewById(R.id.tv_sl);
        ydxhEdit = (EditText) findViewById(R.id.simple_text_ydxh);
        dsxwEdit = (EditText) findViewById(R.id.simple_text_dsxw);

        cdListView = (SimpleHVListView) findViewById(R.id.HV_ListView_CD);
        hqcxListView = (SimpleHVListView) findViewById(R.id.HV_ListView_HQCX);
        hqcxCodeEdit = (EditText) findViewById(R.id.tv_code_hqcx);
        // Queries again when the code reaches six characters or is cleared, so clearing repeats
        // the query with an empty code.
        hqcxCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 6) {
                    requestQuery();
                }
                else if (s.length() == 0) {
                    requestQuery();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Type filter for the quote query; choosing an item sends nothing until the query button
        // or a code change calls requestQuery.
        hqcxTypeSpinner = (Spinner) findViewById(R.id.spinner_hqcx);
        List<SpinnerItem> yxsbTypeItems = new ArrayList<SpinnerItem>();
        yxsbTypeItems.add(new SpinnerItem(QLMobile.settingsCode, "全部"));
        yxsbTypeItems.add(new SpinnerItem(QLMobile.msgTradeLogin, "意向买"));
        yxsbTypeItems.add(new SpinnerItem(QLMobile.msgTradeLogout, "意向卖"));
        yxsbTypeItems.add(new SpinnerItem(QLMobile.msgTradeRefresh, "定向买"));
        yxsbTypeItems.add(new SpinnerItem(QLMobile.msgTradeQuery, "定向卖 "));
        ArrayAdapter<SpinnerItem> yxsbTypeAdapter = new ArrayAdapter<SpinnerItem>(this,
                android.R.layout.simple_spinner_item, yxsbTypeItems);
        yxsbTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hqcxTypeSpinner.setAdapter(yxsbTypeAdapter);
        hqcxTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Applies the limits and panel visibility for the current direction and tabMode.
     */
    private void refreshView() {
        refreshLimits();
        updateTabViews();
    }

    private void showToast(String message) {
        MessageToast.showDialog(context, message);
    }

    /**
     * Clears every form field and the five-level panel and returns to buy; if that changes the
     * spinner position, its listener also resets the limit display.
     */
    private void resetForm() {
        codeEdit.setText("");
        nameText.setText("        ");
        priceEdit.setText("");
        quantityEdit.setText("");
        ydxhEdit.setText("");
        dsxwEdit.setText("");
        directionSpinner.setSelection(1);

        buySell5Panel.resetViews();
    }

    /**
     * Sends the lookup for the code typed in codeEdit; dispatchMessage reads the reply under arg1
     * 20.
     */
    private void requestQuote(String ts) {
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryOrders(ts, 0);
    }

    /**
     * Calls queryTrades with the current account, market, code, price, order code, currency and
     * stockType, and -1 as the last argument; its log labels the request Request26, and
     * dispatchMessage's arg1 26 case stores a limit from the reply.
     */
    private void submitOrder() {
        String gdzh = app.tradeAccountBase.findSubAccountName(market);
        int market = this.market;
        int hbdm = moneyType;
        String zqdm = codeEdit.getText().toString();
        String wtjg = priceEdit.getText().toString();
        int mmlb = getOrderType();

        Logger.logInfoTag(TAG, "Request26--->gdzh = " + gdzh + ", market = " + market + ", zqdm = " + zqdm
                + ", wtjg = " + wtjg + ", mmlb = " + mmlb + ", money = " + hbdm);

        app.tradeSession.setHandler(handler);
        app.tradeSession.queryTrades(gdzh, market, zqdm, wtjg, mmlb, hbdm, stockType, -1);
    }

    /**
     * Sends the confirmed order; every value comes from the confirm dialog's click and is not read
     * again from the form.
     */
    private void sendOrderRequest(String gdzh, int market, String zqdm, int wtsl, String wtjg, int mmlb, String ydxh,
                                  String dsxw) {
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryStock(gdzh, market, zqdm, wtsl, wtjg, mmlb, ydxh, dsxw);
    }

    /**
     * Sends a cancel for order htbh under the given account and market.
     */
    private void sendCancelRequest(String gdzh, int market, String htbh) {
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryRate(gdzh, market, htbh);
    }

    /**
     * List request used by tabs 0–2 with mode 0 and by tab 4 with the spinner value.
     */
    private void sendQueryRequest(int mode, String zqdm, int startPos, int stockListLimit) {
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryFundFlow(mode, zqdm, startPos, stockListLimit);
    }

    /**
     * Clears the cancel list before asking for a fresh page.
     */
    private void sendQueryListRequest(String gdzh, String zqdm, String zqmc, int wtlb, int startPos, int stockListLimit) {
        if (cdListView != null) {
            cdListView.reset();
        }
        app.tradeSession.setHandler(handler);
        app.tradeSession.queryStatement(gdzh, zqdm, zqmc, wtlb, startPos, stockListLimit);
    }

    /**
     * Maps tabMode and direction to one of six order codes, with comments marking sell and buy.
     * Any other pair, such as tab 3 or 4, gives 0, which matches none of the confirm dialog's
     * labels.
     */
    private int getOrderType() {
        int mmlb = 0;
        switch (tabMode) {
            case 0:
                switch (direction) {
                    case 0:
                        mmlb = QLMobile.msgTradeLogout; // 意向卖
                        break;
                    case 1:
                        mmlb = QLMobile.msgTradeLogin; // 意向买
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (direction) {
                    case 0:
                        mmlb = QLMobile.msgTradeQuery; // 定价卖
                        break;
                    case 1:
                        mmlb = QLMobile.msgTradeRefresh; // 定价买
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (direction) {
                    case 0:
                        mmlb = QLMobile.msgTradeCancel; // 成交确认卖
                        break;
                    case 1:
                        mmlb = QLMobile.msgTradeSubmit; // 成交确认买
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return mmlb;
    }

    /**
     * Acts only on what == 200, and arg1 picks the reply: 20 code lookup, 26 limit, 100 order
     * result dialog, 101 cancel toast, 102 cancel list, 103 record list.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 200:
                switch (msg.arg1) {
                    case 20:
                        // The quote must be applied first, because submitOrder reads the market,
                        // currency and stockType that handleQuote has just stored.
                        handleQuote(msg);
                        submitOrder();
                        break;
                    case 26:
                        handleMaxQty(msg);
                        break;
                    case 100: {
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        // Column 10 of the first row is shown as the order number, and pressing OK
                        // clears the form.
                        String htbh = table.getString(10);
                        new AlertDialog.Builder(context).setTitle("提示信息").setMessage("操作成功！ 委托编号: " + htbh)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resetForm();
                                    }
                                }).create().show();
                        break;
                    }
                    case 101:
                        showToast("已撤单成功！");
                        // After the toast, reloads the cancel list from the same offset.
                        sendQueryListRequest(app.tradeAccountBase.findSubAccountName(market), "", "", 0, pageStart,
                                50);
                        break;
                    case 102:
                        // Hides the progress started by requestQuery before rebuilding the cancel
                        // table.
                        hideProgress();
                        fillCdTable(msg);
                        break;
                    case 103:
                        handleTableUpdate(msg);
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
     * Reads the first row of the quote table: name from column 9, market from 7, currency from 6
     * and type from 31; it then picks a price for the current direction and hands the whole table
     * to the five-level panel.
     */
    private void handleQuote(Message msg) {
        RecordTable table = (RecordTable) msg.obj;
        table.first();
        String market0;
        String price = "";
        String zqmc = table.getString(9);
        nameText.setText(zqmc);
        market = table.getInt(7);
        moneyType = table.getInt(6);
        stockType = table.getInt(31); //证券类别
        Logger.logDebugTag(TAG, "msg.arg1==20--->m_StockType = " + stockType);
        market0 = app.tradeAccountBase.findSubAccountName(market);
        // The label shows the market's shareholder account.
        stockTypeText.setText(market0);

        // Sell starts from column 40 and buy from column 50; a value containing "--" or equal to
        // 0.00 or 0.000 falls back to column 25 and then to column 21, which is used as it stands.
        // For example, selling with column 40 at 0.00 and column 25 at -- ends on column 21.
        if (direction == 0) {
            price = table.getString(40);
        } else if (direction == 1) {
            price = table.getString(50);
        }
        if (price.contains("--") || price.compareToIgnoreCase("0.00") == 0 || price.compareToIgnoreCase("0.000") == 0) {
            price = table.getString(25);
            if (price.contains("--") || price.compareToIgnoreCase("0.00") == 0
                    || price.compareToIgnoreCase("0.000") == 0) {
                price = table.getString(21);
            }
        }
        priceEdit.setText(price);
        buySell5Panel.update(table);
    }

    /**
     * Stores column 23 of the reply as the limit for the direction current when the reply arrives,
     * then redraws the limit, the slider range and the quantity.
     */
    private void handleMaxQty(Message msg) {
        RecordTable table = (RecordTable) msg.obj;
        table.first();
        if (direction == 0) {
            sellableQty = table.getInt(23);
        } else if (direction == 1) {
            buyableQty = table.getInt(23);
        }
        refreshLimits();
    }

    /**
     * Rebuilds the record list from app.getDataListG(), not from msg. Each record becomes twelve
     * cells in a fixed order, and a row takes cell 0 and then the cells named by each right
     * column's id, so those ids must lie within 0–11 and getTotalCols must be at least 12.
     */
    private void fillYxsbTable(Message msg) {
        ArrayList<SanbanRecord> traderows = app.getDataListG();
        this.cellHeight = 110;
        int columnColor = Color.BLACK;
        int leftColumnCount = yxsbListView.getTotalCols();
        int rightColumnCount = yxsbListView.getRightCols();
        int count = traderows.size();

        if (count > 0) {
            TableCell leftCell;
            TableCell[] cells = new TableCell[leftColumnCount];
            for (int i = 0; i < count; i++) {
                SanbanRecord row = traderows.get(i);
                // The three sell codes are colored blue and the three buy codes red; any other
                // code keeps the previous record's color, or black for the first record.
                int order = row.tradeType;
                if (order == QLMobile.msgTradeLogout || order == QLMobile.msgTradeQuery
                        || order == QLMobile.msgTradeCancel) { // 蓝色：表示卖出
                    columnColor = Color.BLUE;
                } else if (order == QLMobile.msgTradeLogin || order == QLMobile.msgTradeRefresh
                        || order == QLMobile.msgTradeSubmit) { // 红色：表示买入
                    columnColor = Color.RED;
                }

                TableRow2 tableRow = new TableRow2(leftColumnCount);
                int j = 0;
                // Cell 0 puts the code and name on two lines and is the only cell given a second
                // color and size.
                leftCell = new TableCell(j++, row.code + '\n' + row.name, columnColor, columnColor, 16, 16,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j-1] = leftCell;
                cells[j++] = new TableCell(j-1, row.price, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.quantity + "", columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.account, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.tradeTypeName, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.agreementNo, columnColor, this.noValue, 16, this.noValue, this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.seatNo, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.contact, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.contactPhone, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.remark, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.orderDate, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.quoteTime, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);

                // The right columns' ids choose and order the cells shown after the code-and-name
                // cell.
                tableRow.cells.add(cells[0]);
                for (int k = 0; k < rightColumnCount; k++) {
                    tableRow.cells.add(cells[yxsbListView.rightColumns[k].getColumnId()]);
                }
                // Rows that already exist from the start position are updated in place and the
                // rest are appended: with start 0, 30 existing rows and 50 records, rows 0–29 are
                // updated and 20 rows are added.
                int startPos = yxsbListView.getStartPos();
                if (startPos + i < yxsbListView.getTotalRows()) {
                    yxsbListView.updateRow(startPos + i, tableRow, row);
                } else {
                    yxsbListView.addRow(tableRow, row);
                }
            }
        }
    }

    /**
     * Same cell layout, color rules and update-or-append rule as fillYxsbTable, read from the same
     * app.getDataListG() list into the quote query list.
     */
    private void fillHqcxTable(Message msg) {
        ArrayList<SanbanRecord> traderows = app.getDataListG();
        this.cellHeight = 110;
        int columnColor = Color.BLACK;
        int leftColumnCount = hqcxListView.getTotalCols();
        int rightColumnCount = hqcxListView.getRightCols();
        int count = traderows.size();

        if (count > 0) {
            TableCell leftCell;
            TableCell[] cells = new TableCell[leftColumnCount];
            for (int i = 0; i < count; i++) {
                SanbanRecord row = traderows.get(i);
                int order = row.tradeType;
                if (order == QLMobile.msgTradeLogout || order == QLMobile.msgTradeQuery
                        || order == QLMobile.msgTradeCancel) { // 蓝色：表示卖出
                    columnColor = Color.BLUE;
                } else if (order == QLMobile.msgTradeLogin || order == QLMobile.msgTradeRefresh
                        || order == QLMobile.msgTradeSubmit) { // 红色：表示买入
                    columnColor = Color.RED;
                }

                TableRow2 tableRow = new TableRow2(leftColumnCount);
                int j = 0;
                leftCell = new TableCell(j++, row.code + '\n' + row.name, columnColor, columnColor, 16, 16,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j-1] = leftCell;
                cells[j++] = new TableCell(j-1, row.price, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.quantity + "", columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.account, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.tradeTypeName, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.agreementNo, columnColor, this.noValue, 16, this.noValue, this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.seatNo, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.contact, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.contactPhone, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.remark, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.orderDate, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);
                cells[j++] = new TableCell(j-1, row.quoteTime, columnColor, this.noValue, 16, this.noValue,
                        this.cellHeight, Gravity.CENTER, this.noValue, this.noValue);

                tableRow.cells.add(cells[0]);
                for (int k = 0; k < rightColumnCount; k++) {
                    tableRow.cells.add(cells[hqcxListView.rightColumns[k].getColumnId()]);
                }
                int startPos = hqcxListView.getStartPos();
                if (startPos + i < hqcxListView.getTotalRows()) {
                    hqcxListView.updateRow(startPos + i, tableRow, row);
                } else {
                    hqcxListView.addRow(tableRow, row);
                }
            }
        }
    }

    /**
     * Hides progress, then fills the list for whichever tab is current when the message arrives;
     * tab 3 and unknown tabs ignore it.
     */
    private void handleTableUpdate(Message msg) {
        hideProgress();
        switch (tabMode) {
            case 0:
            case 1:
            case 2:
                Logger.logInfoTag("123","==doCommand103== 11111111111111");
                fillYxsbTable(msg);
                Logger.logInfoTag("123","==doCommand103== 22222222222222");
                break;
            case 4:
                Logger.logInfoTag("123","==doCommand103_hqcx== 00000000000000");
                fillHqcxTable(msg);
                Logger.logInfoTag("123","==doCommand103_hqcx== 33333333333333");
                break;
            default:
                break;
        }
    }

    /**
     * Builds the cancel list from app.getDataListH(): nine black cells per order, with the shown
     * columns chosen by id as in the other tables, and it logs the time spent.
     */
    private void fillCdTable(Message msg) {
        long startTime = System.currentTimeMillis();
        ArrayList<SanbanRecord> traderows = app.getDataListH();
        Logger.logInfoTag("tag", "getSanBanWTCXList.size=" + traderows.size());

        this.cellHeight = 110;
        int leftColumnCount = cdListView.getTotalCols();
        int rightColumnCount = cdListView.getRightCols();

        int count = traderows.size();
        Logger.logInfoTag("tag", "mTotalNum=========" + app.tradeCodeCount);
        TableCell[] cells = new TableCell[leftColumnCount];
        int i = 0;
        while (i < count) {
            SanbanRecord tradeRow = traderows.get(i);

            TableRow2 tableRow = new TableRow2(leftColumnCount);
            int j = 0;
            cells[j++] = new TableCell(j-1, tradeRow.code + '\n' + tradeRow.name, Color.BLACK, Color.BLACK, 16, 16, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.tradeTypeName, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.orderPrice, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.orderQuantity + "", Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.dealQuantity, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.account, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.orderNo, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.orderTime, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);
            cells[j++] = new TableCell(j-1, tradeRow.status, Color.BLACK, this.noValue, 16, this.noValue, this.cellHeight,
                    Gravity.CENTER, this.noValue, this.noValue);

            tableRow.cells.add(cells[0]);
            for (int k = 0; k < rightColumnCount; k++) {
                tableRow.cells.add(cells[cdListView.rightColumns[k].getColumnId()]);
            }

            // Same update-or-append rule as the record lists.
            int startPos = cdListView.getStartPos();
            if (startPos + i < cdListView.getTotalRows()) {
                cdListView.updateRow(startPos + i, tableRow, tradeRow);
            } else {
                cdListView.addRow(tableRow, tradeRow);
            }

            i++;
        }

        long endTime = System.currentTimeMillis();
        long lasttime = endTime - startTime;
        Logger.logInfoTag("tag", "createOrUpdateTableContent spent time:" + lasttime);
    }

    /**
     * Shows the limit for the current direction, caps quantityEdit, sets the slider range in lots
     * and switches the form background; it then zeroes the slider and clears the quick-fill and
     * quantity. For example, buyableQty 999999 shows 999999 with a slider max of 9999.
     */
    private void refreshLimits() {
        if (direction == 0) {
            maxText.setText(String.valueOf(sellableQty));
            quantityEdit.setMax(sellableQty);
            sliderBar.setMax(sellableQty / 100);
            tabViews[0].setBackgroundResource(R.drawable.bg_ipo_s);
        } else if (direction == 1) {
            maxText.setText(String.valueOf(buyableQty));
            quantityEdit.setMax(buyableQty);
            sliderBar.setMax(buyableQty / 100);
            tabViews[0].setBackgroundResource(R.drawable.bg_ipo_b);
        }
        // Drops any earlier slider position and quick-fill choice, so a quantity chosen for the
        // other side is not kept.
        sliderBar.setProgress(0);
        clearRatioChecks();
    }

    /**
     * Unchecks the first checked ratio radio it finds (checkedListener ignores unchecking) and
     * then empties the quantity.
     */
    private void clearRatioChecks() {
        for (int i = 0; i < ratioRadios.length; i++) {
            if (ratioRadios[i].isChecked()) {
                ratioRadios[i].setChecked(false);
                break;
            }
        }
        quantityEdit.setText("");
    }

    /**
     * Shows the panel for tabMode, toggling the three panels only when the target panel is not
     * shown. Tabs 0–2 also set the labels and button text, and tab 2 shows the ydxh/dsxw row with
     * order wording.
     */
    private void updateTabViews() {
        switch (tabMode) {
            case 0: // 意向
                // isShown is also false while an ancestor is hidden, and in that case the
                // visibilities are set again.
                if (!tabViews[0].isShown()) {
                    tabViews[0].setVisibility(LinearLayout.VISIBLE);
                    tabViews[1].setVisibility(LinearLayout.GONE);
                    tabViews[2].setVisibility(LinearLayout.GONE);
                }
                ydxhLayout.setVisibility(LinearLayout.GONE);
                priceLabel.setText("申报价格");
                volumeLabel.setText("申报数量");
                commitButton.setText("申报");
                break;
            case 1: // 定价
                if (!tabViews[0].isShown()) {
                    tabViews[0].setVisibility(LinearLayout.VISIBLE);
                    tabViews[1].setVisibility(LinearLayout.GONE);
                    tabViews[2].setVisibility(LinearLayout.GONE);
                }
                ydxhLayout.setVisibility(LinearLayout.GONE);
                priceLabel.setText("申报价格");
                volumeLabel.setText("申报数量");
                commitButton.setText("申报");

                break;
            case 2: // 成交确认
                if (!tabViews[0].isShown()) {
                    tabViews[0].setVisibility(LinearLayout.VISIBLE);
                    tabViews[1].setVisibility(LinearLayout.GONE);
                    tabViews[2].setVisibility(LinearLayout.GONE);
                }
                ydxhLayout.setVisibility(LinearLayout.VISIBLE);
                priceLabel.setText("委托价格");
                volumeLabel.setText("委托数量");
                commitButton.setText("下单");
                break;
            case 3: // 撤单
                if (!tabViews[1].isShown()) {
                    tabViews[0].setVisibility(LinearLayout.GONE);
                    tabViews[1].setVisibility(LinearLayout.VISIBLE);
                    tabViews[2].setVisibility(LinearLayout.GONE);
                }

                break;
            case 4: // 行情查询
                if (!tabViews[2].isShown()) {
                    tabViews[0].setVisibility(LinearLayout.GONE);
                    tabViews[1].setVisibility(LinearLayout.GONE);
                    tabViews[2].setVisibility(LinearLayout.VISIBLE);
                }
                break;

        }
    }

    /**
     * The -1 the table builders pass in every TableCell slot they leave unset.
     */
    private int noValue = -1;

    /**
     * Closes a dialog only if it is showing; null or already closed dialogs are left alone.
     */
    protected void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
        }
    }
}
