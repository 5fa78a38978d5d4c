/*
 * Runs an order-entry panel for buying or selling a stock, or for changing an existing order,
 * against a trade session and a quote server. When a code reaches six characters, a quote is
 * requested. orderHandler and quoteHandler then fill the name, prices, lot size and five-level
 * board, and start a funds or tradable-quantity query. The price and amount buttons step by a tick
 * table and the lot size. Commit validates the input, may fetch fees within five seconds,
 * confirms, may ask for a password, and sends a new or changed order. Side, order type, market,
 * currency, stock type and lot size are fields that handlers write and request builders read.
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
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.config.AppSettings;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * A view class that serves both order sides. onFinishInflate treats an HK_TradeSGTStocks_BuyOrder
 * subclass as the buy side and any other subclass as the sell side. The constructors only wire the
 * fee checkbox and search listeners. Widgets are bound later, after inflation.
 */
public class HK_TradeSGTStocks_SendOrder_Base extends HK_TradeSGTStocks_Base {
    /**
     * Static list of five order-type labels. The spinner itself is filled from a resource array in
     * bindViews, not from this table.
     */
    public static final String[] orderTypeNames = { "限价盘", "竞价盘", "竞价限价盘", "增强限价盘", "特殊限价盘" };
    public Button backButton;
    /**
     * Assigned from outside this class. showBackButton attaches it to the back button the first
     * time that button is shown.
     */
    public View.OnClickListener backClickListener;

    public TextView accountText;

    public EditText codeEdit;
    public TextView nameText;
    public Button searchButton;

    public TextView tradeLabel1;
    public TextView buy1Text;
    public TextView tradeLabel2;
    public TextView sell1Text;

    public TextView priceText;
    public TextView quantityText;
    public TextView moneyTypeText;
    public TextView usableText;

    public TextView priceLabel;
    public Button priceMinusButton;
    public EditText priceEdit;
    public Button pricePlusButton;
    public TextView priceDiffText;
    public TextView amountLabel;
    public Button amountMinusButton;
    public EditText amountEdit;
    public Button amountPlusButton;
    public TextView amountChangeText;
    /**
     * Shares per lot, taken from the latest quote reply. The amount buttons step by it, a new
     * quote seeds the amount with it, and the max-quantity requests pass it along. It stays 0
     * until a quote arrives, so the amount buttons change nothing and the buy branch of the arg1
     * 26 reply skips the affordable-quantity computation.
     */
    public int lotSize;

    public Spinner tradeTypeSpinner;
    public Button helpButton;
    public Button commitButton;
    public Button resetButton;
    public CheckBox showAccountCheck;

    /**
     * Five-second window for the fee query sent on commit. If it fires before the fee reply,
     * searchTimeout becomes true and that reply is dropped without a dialog.
     */
    private Timer searchTimer;
    /**
     * The fee-warning dialog built by showFeeWarning. It is made non-cancelable, so the user must
     * pick one of its two buttons.
     */
    private AlertDialog confirmDialog2;

    /**
     * Fallback price that applyDefaultPrice uses when it is handed a null or empty string.
     */
    String defaultPrice;
    /**
     * Order configuration loaded by loadUserConfig. bindViews reads its needFeeQuery flag to show
     * or hide the fee checkbox row, so loadUserConfig must run before bindViews or that read fails
     * on null.
     */
    AppSettings userConfig;

    public LinearLayout stockBoardLayout;
    /**
     * Set through setStockBoard, which stores it even when null and then calls onScreenChanged.
     */
    HK_TradeSGTStocks_StockBoard stockBoard;

    /**
     * Depth board widgets, bound by bindStockBoardViews inside stockBoardLayout. Level n maps to
     * index n-1 of the quote arrays in updateStockUi. In updateMarketDepthUi it maps to record
     * columns 48+2n (sell price) and 38+2n (buy price), with the volume one column higher.
     */
    View sellLayout1;
    View sellLayout2;
    View sellLayout3;
    View sellLayout4;
    View sellLayout5;
    TextView sellPrice1Text;
    TextView sellPrice2Text;
    TextView sellPrice3Text;
    TextView sellPrice4Text;
    TextView sellPrice5Text;
    TextView sellVolume1Text;
    TextView sellVolume2Text;
    TextView sellVolume3Text;
    TextView sellVolume4Text;
    TextView sellVolume5Text;
    View buyLayout1;
    View buyLayout2;
    View buyLayout3;
    View buyLayout4;
    View buyLayout5;
    TextView buyPrice1Text;
    TextView buyPrice2Text;
    TextView buyPrice3Text;
    TextView buyPrice4Text;
    TextView buyPrice5Text;
    TextView buyVolume1Text;
    TextView buyVolume2Text;
    TextView buyVolume3Text;
    TextView buyVolume4Text;
    TextView buyVolume5Text;
    /**
     * The two extra board rows. updateStockUi fills them from lastClose and latestPrice;
     * updateMarketDepthUi fills them from columns 29 and 30. Both color them against the previous
     * close.
     */
    View stopUpLayout;
    View stopDownLayout;
    TextView stopUpText;
    TextView stopDownText;
    /**
     * Hidden by clearStockBoard. Only updateStockUi can make it visible, and only when
     * withoutRight is false and app.hkFlag equals 1.
     */
    TextView hkRightText;

    // Price thresholds (price x 10000) and the tick size that applies below each of them
    public final int[] priceBreaks = { 0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000,
            50000000, 99950000 };
    /**
     * Paired index by index with priceBreaks. A scaled price takes priceSteps[i] for the first i
     * whose break it is below (or at or below, when stepping down). For 1.23, the scaled value
     * 12301 first falls below 100000 at index 3, so the step is 100, that is 0.01. Above the last
     * break no index matches and the step is 0.
     */
    public final int[] priceSteps = { 0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

    /**
     * Spinner position of the order type, starting at 3. Position 1 means no price is entered: the
     * price field shows '-', usableText shows '-', and both sendOrder and sendChangeOrder send the
     * price as '0'.
     */
    public int tradeType = 3;
    /**
     * 1 for buy and 2 for sell, fixed in onFinishInflate. It picks the labels, the commit button
     * color and text, which query follows a quote, and the side code sent with requests.
     */
    public int orderSide = 1;
    /**
     * Only values 3 and 11 make showBackButton show the back button.
     */
    public int sourcePage = -1;
    public int targetPage = -1;

    // -- flags --
    public boolean fromStock = false;
    /**
     * Entry-mode flags; initFromModifyOrder and initFromKeepStock each set one and clear the
     * others. fromModifyOrder routes sendOrder to sendChangeOrder, keeps the code and name on
     * reset, and switches the dialog wording to a change. fromModifyOrder or fromStock stops a
     * fresh quote from overwriting the amount with the lot size.
     */
    public boolean fromModifyOrder = false;
    public boolean fromHistory = false;
    public boolean fromSearch = false;

    public String orderInfo = new String();
    /**
     * Market code sent with every order and query. It starts at 128 and is replaced by column 7 of
     * a trade-side quote reply or by key 7 of the order details. stockType likewise comes from
     * column 31 of that reply.
     */
    public int marketType = 128;
    public int stockType = 0;

    private final int boardDepth = 5;

    /**
     * Number of digits after the dot in the last price passed to setPrice, for example 3 for
     * '12.345'. It is left unchanged for prices without a dot or with a leading dot.
     */
    int priceDecimals = 0;
    /**
     * Currency code sent with orders and max-quantity queries. It starts at 1 and is replaced by
     * column 6 of a trade quote reply, or by key 15 of extendData in change mode.
     */
    int currencyType = 1;
    /**
     * Passed as withoutRight to both board updaters. While it is true, hkRightText stays hidden.
     */
    boolean autoFill = true;
    /**
     * True only after the user accepts the fee warning. While it is true, commit first asks the
     * server for fees and the confirmation is built from that reply (arg1 36) instead of locally.
     */
    private boolean feeWarningAccepted;
    public CompoundButton.OnCheckedChangeListener showAccountListener;

    /**
     * Order or holding fields keyed by integer code, filled before initFromModifyOrder or
     * initFromKeepStock runs. The keys read here are 7, 8, 10, 24, 38, 39 and 61. extendData
     * supplies only key 15, the currency in change mode.
     */
    public Map<Integer, String> detailData = new HashMap<>();
    public Map<Integer, String> extendData = new HashMap<>();
    public Double orderPrice = 0.0;
    public Double orderAmount = 0.0;

    // -- stock data fields --
    String lastPriceText = new String();
    /**
     * Copies of the latest price, best bid and best ask strings, stored when a trade-side quote
     * reply (arg1 20) arrives.
     */
    String lastBuyPrice = new String();
    String lastSellPrice = new String();
    /**
     * Written by the searchTimer task when five seconds pass. The fee-reply branch reads it to
     * decide between showing the confirmation and discarding the reply, and resets it to false
     * after discarding.
     */
    private Boolean searchTimeout = false;
    /**
     * Debounce timer for the buy-side funds query. scheduleAutoQuery replaces it on every call.
     */
    private Timer autoQueryTimer;

    /**
     * Receives trade-session replies: what selects the outcome group and, within 200 and 201, arg1
     * selects the request kind. Branches that end a request call finishRequest(false) before
     * touching widgets. Every message, whichever branch ran, is passed to the base Handler at the
     * end.
     */
    Handler orderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.logDebugTag("TAG", " ----- msg.what = " + msg.what + "  msg.arg1=" + msg.arg1);
            switch (msg.what) {
                // Shows the relogin dialog on the main tab host and passes the message along to
                // it.
                case 104:
                    app.showReloginDialog(app.mainTabHost, msg);
                    break;
                case 200:
                    // Funds reply. Column 22 of the first row becomes the funds figure, shown as
                    // '0' when the column is null or empty.
                    if (msg.arg1 == 2) {
                        finishRequest(false);
                        dismissProgress();
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        String value = table.getString(22);
                        String funds = value == null || value.length() <= 0 ? "0" : value;
                        quantityText.setText(funds);
                        break;
                    }
                    // Max-quantity reply. The row is positioned at the first record before
                    // reading, and the branch taken depends on orderSide, not on anything in the
                    // reply.
                    if (msg.arg1 == 26) {
                        finishRequest(false);
                        dismissProgress();
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        // Buy side: the funds figure comes from column 31. A null, empty or zero
                        // value keeps the funds figure already on screen (or '0' if that is
                        // blank), so an empty reply never wipes a balance shown earlier.
                        if (orderSide == 1) {
                            String funds = table.getString(31);
                            if (funds == null || funds.length() <= 0 || Double.parseDouble(funds) == 0.0) {
                                funds = quantityText.getText().toString();
                                if (TextUtils.isEmpty(funds) || funds.length() <= 0) {
                                    funds = "0";
                                }
                            }
                            quantityText.setText(funds);
                            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                    "Buy->Func_QueryMaxNum GML = " + funds);
                            String priceStr = priceEdit.getText().toString();
                            // The affordable quantity is computed only when funds, a positive lot
                            // size and a price are all present. computeNetAmount gets market,
                            // funds, currency, price and lot size. Its result is truncated to int
                            // and shown as 0 if negative, and a funds or price string that fails
                            // to parse also shows 0.
                            if (funds.length() > 0 && lotSize > 0 && priceStr != null && priceStr.length() > 0) {
                                try {
                                    int maxNum = (int) app.feeCalculator.computeNetAmount(marketType,
                                            Double.parseDouble(funds), currencyType,
                                            Double.valueOf(priceStr).doubleValue(), lotSize);
                                    usableText.setText(String.valueOf(maxNum >= 0 ? maxNum : 0));
                                } catch (NumberFormatException e) {
                                    Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "230");
                                    usableText.setText("0");
                                }
                                Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                        "Buy->Func_QueryMaxNum amout = " + usableText.getText().toString());
                            }
                            break;
                        }
                        // Sell side: column 23 is shown directly as the sellable quantity. No
                        // funds figure is involved because the funds row is hidden for sell.
                        if (orderSide == 2) {
                            int maxSell = table.getInt(23);
                            usableText.setText(String.valueOf(maxSell));
                            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                    "Sell->Func_QueryMaxNum WTSL = " + maxSell);
                        }
                        break;
                    }
                    // Trade-side quote for the typed code. It fills name, market, stock type,
                    // latest price, best bid and best ask (colored against the previous close in
                    // column 21), currency, lot size and the depth board. It then starts the
                    // follow-up query and subscribes the code on the quote server.
                    if (msg.arg1 == 20) {
                        finishRequest(false);
                        dismissProgress();
                        RecordTable table = (RecordTable) msg.obj;
                        String name = table.getString(9);
                        nameText.setText(name);
                        table.getString(7);
                        // marketType and stockType are overwritten here, so every later order and
                        // query for this code uses the values this reply carries.
                        marketType = table.getInt(7);
                        Log.e("scdm", "" + marketType);
                        stockType = table.getInt(31);
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                "msg.arg1==20--->m_StockType = " + stockType);
                        String preClose = table.getString(21);
                        String price = table.getString(25);
                        // Setting the price fires priceWatcher, which updates the tick text and
                        // restarts the one-second funds timer; priceText keeps a copy for the
                        // order-type listener.
                        priceEdit.setText(price);
                        lastPriceText = price;
                        priceText.setText(price);
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Hq   stockprice = " + price);
                        String buy1 = table.getString(40);
                        lastBuyPrice = buy1;
                        buy1Text.setText(buy1);
                        buy1Text.setTextColor(StockFormatter.compareStringColor(buy1, preClose));
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Hq   buy1 = " + buy1);
                        String sell1 = table.getString(50);
                        lastSellPrice = sell1;
                        sell1Text.setText(sell1);
                        sell1Text.setTextColor(StockFormatter.compareStringColor(sell1, preClose));
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Hq   sell1 = " + sell1);
                        currencyType = table.getInt(6);
                        String moneyType = table.getString(15);
                        moneyTypeText.setText(moneyType);
                        // lotSize must be set before the amount is seeded below and before the
                        // follow-up query, because both read it.
                        lotSize = table.getInt(35);
                        amountChangeText.setText(String.valueOf(lotSize));
                        updateMarketDepthUi(table, autoFill);
                        Log.e("gs", lotSize + ":gs");
                        // A new or searched entry starts with one lot as the amount. Change and
                        // holding entries keep the amount they were opened with.
                        if (!fromModifyOrder && !fromStock) {
                            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                    "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
                            amountEdit.setText(String.valueOf(lotSize));
                        }
                        // Buy side goes through the one-second debounce in scheduleAutoQuery. Sell
                        // side asks for the sellable quantity at once, because it needs no
                        // price-dependent funds figure.
                        if (orderSide == 1) {
                            scheduleAutoQuery();
                        } else {
                            setMaxQuantityRequest();
                        }
                        // Points the quote client at quoteHandler and requests this one code at
                        // market 3, so the quote-server reply is handled by the case 100 branch
                        // there.
                        app.setQuoteHandler(quoteHandler);
                        StockModels.StockCode[] items = { new StockModels.StockCode() };
                        items[0].market = 3;
                        items[0].code = codeEdit.getText().toString();
                        NetRequests.sendCode36(app.quoteNetClient, items, 1);
                        break;
                    }
                    // New-order reply: shows the number from column 10 in a dialog and clears the
                    // inputs. In change mode, clearInputFields keeps the code and name.
                    if (msg.arg1 == 171) {
                        finishRequest(false);
                        String info = "委托编号：" + ((RecordTable) msg.obj).getString(10);
                        orderDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("委托成功")
                                .setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        orderDialog.show();
                        clearInputFields();
                        break;
                    }
                    // Change-order reply: shows the number from column 10 of the first row. The
                    // inputs are left as they were, so the user can change the same order again.
                    if (msg.arg1 == 31) {
                        finishRequest(false);
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        String info = "委托编号：" + table.getString(10);
                        orderDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("改单成功")
                                .setMessage(info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        orderDialog.show();
                        break;
                    }
                    // Cancel reply: shows only a title and a button; the reply's contents are not
                    // read.
                    if (msg.arg1 == 28) {
                        finishRequest(false);
                        orderDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("撤单成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                        orderDialog.show();
                        break;
                    }
                    // Fee reply to the commit-time query. Column 24 is logged, and what happens
                    // next depends on whether the five-second window has already closed.
                    if (msg.arg1 == 36) {
                        RecordTable table = (RecordTable) msg.obj;
                        Logger.logInfoTag("chengjiao", table.getString(24));
                        // Only a reply that beats the window builds the confirmation. The timer is
                        // cancelled, any earlier confirmation is dismissed, and the text lists
                        // account, code, name, side, price and quantity, then one name:value line
                        // per fee row from columns 25 and 26.
                        if (!searchTimeout) {
                            searchTimer.cancel();
                            dismissDialog(disconnectDialog);
                            String message = new String();
                            message = "资金帐号：" + app.tradeAccountBase.accountId + "\n";
                            message = message + "证券代码：" + codeEdit.getText().toString() + "\n";
                            message = message + "证券名称：" + nameText.getText().toString() + "\n";
                            if (orderSide == 2) {
                                message = message + "交易类别：卖出" + "\n";
                            } else {
                                message = message + "交易类别：买入" + "\n";
                            }
                            if (orderSide == 2) {
                                message = message + "卖出价格：" + priceEdit.getText().toString() + "\n";
                                message = message + "卖出数量：" + amountEdit.getText().toString() + " 股" + "\n";
                            } else {
                                message = message + "买入价格：" + priceEdit.getText().toString() + "\n";
                                message = message + "买入数量：" + amountEdit.getText().toString() + " 股" + "\n";
                            }
                            message = message + "\n";
                            // one line per fee item returned by the server
                            for (int i = 0; i < table.getRowCount(); i++) {
                                table.seekRow(i);
                                String feeName = table.getString(25);
                                String feeValue = table.getString(26);
                                Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", feeName + ", " + feeValue);
                                message = message + feeName + ":" + feeValue + " \n";
                            }
                            if (fromModifyOrder) {
                                message = message + "\n您确认要改单吗？";
                            } else {
                                message = message + "\n您确认要委托吗？";
                            }
                            String titleStr = fromModifyOrder ? "改单确认" : "委托确认";
                            disconnectDialog = new AlertDialog.Builder(app.mainTabHost).setTitle(titleStr)
                                    .setMessage(message)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                                    "NeedPasswordConfirm = " + app.settingsChanged
                                                            + " PasswordFirstPopup = " + app.tradeReady);
                                            // With settingWtmmqrFlag 0 the order is sent at once.
                                            // Otherwise the password dialog opens when
                                            // settingsChanged or tradeReady is set (verifyPassword
                                            // then sends the order), and the order is sent
                                            // directly when neither is set.
                                            if (app.settingWtmmqrFlag == 0) {
                                                sendOrder(0);
                                            } else {
                                                if (app.settingsChanged || app.tradeReady) {
                                                    showPasswordDialog();
                                                } else {
                                                    sendOrder(0);
                                                }
                                            }
                                        }
                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).create();
                            disconnectDialog.show();
                            break;
                        }
                        // A reply after the window closes shows no dialog. It only resets the flag
                        // so the next commit starts fresh.
                        searchTimeout = false;
                    }
                    break;
                case 201:
                    // Instead of the generic error path, this case asks the quote server for the
                    // same code under both market values 1 and 2, with quoteHandler receiving the
                    // result.
                    if (msg.arg1 == 20) {
                        app.setQuoteHandler(quoteHandler);
                        StockModels.StockCode[] items = new StockModels.StockCode[2];
                        items[0] = new StockModels.StockCode();
                        items[0].market = 1;
                        items[0].code = codeEdit.getText().toString();
                        items[1] = new StockModels.StockCode();
                        items[1].market = 2;
                        items[1].code = codeEdit.getText().toString();
                        NetRequests.sendCode36(app.quoteNetClient, items, 2);
                        break;
                    }
                    // Other 201 replies go to the shared error display. When the error text equals
                    // that exact string, tradeReady is set, so the next confirmation goes through
                    // the password dialog.
                    onErrorMessage(msg);
                    if (((String) msg.obj).compareTo("委托密码有误") == 0) {
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", " PasswordFirstPopup = true");
                        app.tradeReady = true;
                    }
                    break;
                // These three outcome kinds are handled entirely by the base class.
                case 202:
                    onLockMessage(msg);
                    break;
                case 203:
                    onTimeoutMessage(msg);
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
     * Receives quote-server replies. In the 100 case, the quotes are read from app.tradeStocks,
     * not from the message.
     */
    Handler quoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    // No quote came back: clears the waiting state and progress, and tells the
                    // user the code does not exist.
                    if (app.tradeStocks.size() < 1) {
                        if (waiting) {
                            waiting = false;
                            hideProgress();
                        }
                        finishRequest(false);
                        dismissProgress();
                        AlertDialogHelper.show(context, "提示", "代码不存在！");
                        break;
                    }
                    // Returns early when the list holds a single suspended quote; the base handler
                    // is skipped too in that case. Otherwise the quote shown is the last one in
                    // the list.
                    Quote quote = null;
                    for (int i = 0; i < app.tradeStocks.size(); i++) {
                        quote = app.tradeStocks.get(i);
                        if (quote.isSuspended() && app.tradeStocks.size() == 1) {
                            return;
                        }
                    }
                    hideProgress();
                    nameText.setText(quote.codeText);
                    nameText.setTextColor(Color.rgb(0, 73, 164));
                    Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Hq   stockname = " + quote.codeText);
                    // The latest price is scaled by the quote's precision. Writing it into
                    // priceEdit fires priceWatcher.
                    String price = StockFormatter.formatScaled(quote.latestPrice, 0, quote.precision);
                    priceEdit.setText(price);
                    Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Hq   stockprice = " + price);
                    moneyTypeText.setText("人民币");
                    lotSize = quote.lotSize;
                    amountChangeText.setText(String.valueOf(lotSize));
                    // Besides change and holding entries, order type position 1 also keeps the
                    // current amount.
                    if (tradeTypeSpinner.getSelectedItemPosition() != 1 && !fromModifyOrder && !fromStock) {
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base",
                                "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
                        amountEdit.setText(String.valueOf(lotSize));
                    }
                    updateStockUi(quote, autoFill);
                    // Buy side: uses the sub-account for code 9, falling back to accountId when it
                    // is null or empty, and asks for the max tradable quantity at the current
                    // price. setHandler routes the reply to orderHandler.
                    if (orderSide == 1) {
                        String accountNo = app.tradeAccountBase.findSubAccountName(9);
                        if (accountNo == null || "".equals(accountNo)) {
                            accountNo = app.tradeAccountBase.accountId;
                        }
                        String priceStr = priceEdit.getText().toString();
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "zqdm = " + quote.nameText + ", gdzh = "
                                + accountNo + ", price = " + priceStr + ", moneytype = " + currencyType);
                        Logger.logDebugTag("TAG", " ----- zqdm = " + quote.nameText + ", gdzh = " + accountNo
                                + ", price = " + priceStr + ", moneytype = " + currencyType + "  m_StockType = "
                                + stockType);
                        app.tradeSession.setHandler(orderHandler);
                        app.tradeSession.queryMaxTradable(accountNo, marketType, quote.nameText, priceStr, 1,
                                currencyType, stockType, -1, lotSize);
                        break;
                    }
                    // Sell side uses the basic variant, passing tradeType and no lot size.
                    if (orderSide == 2) {
                        Logger.logDebugTag("TAG", " ------ 11111122222");
                        String accountNo = app.tradeAccountBase.findSubAccountName(9);
                        if (accountNo == null || "".equals(accountNo)) {
                            accountNo = app.tradeAccountBase.accountId;
                        }
                        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "zqdm = " + quote.nameText + ", gdzh = "
                                + accountNo + ", moneytype = " + currencyType);
                        app.tradeSession.setHandler(orderHandler);
                        app.tradeSession.queryMaxTradableBasic(accountNo, marketType, quote.nameText,
                                priceEdit.getText().toString(), 2, currencyType, stockType, tradeType);
                    }
                    break;
                }
                case 102:
                    onErrorMessage(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // pads the stock code with leading zeros to six digits
    View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the Enter key's release and returns false, so the key still gets its
            // normal handling. Padding '700' to '000700' changes the text from three characters to
            // six, which makes codeWatcher request the quote. An empty field is left alone, and
            // longer codes are not trimmed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                String stockCode = codeEdit.getText().toString();
                StringBuilder builder = new StringBuilder(stockCode);
                if (builder.length() > 0) {
                    while (builder.length() < 6) {
                        builder.insert(0, "0");
                    }
                    codeEdit.setText(builder.toString());
                }
            }
            return false;
        }
    };

    // pads the stock code with leading zeros to six digits when the field loses focus
    View.OnFocusChangeListener codeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the code field triggers this, and only when it loses focus. As with Enter,
            // padding to six characters lets codeWatcher request the quote.
            if (v.getId() == R.id.edit_code && !hasFocus) {
                String stockCode = codeEdit.getText().toString();
                StringBuilder builder = new StringBuilder(stockCode);
                if (builder.length() > 0) {
                    while (builder.length() < 6) {
                        builder.insert(0, "0");
                    }
                    codeEdit.setText(builder.toString());
                }
            }
        }
    };

    /**
     * Asks whether to show fees before ordering. Accepting sets feeWarningAccepted. Declining
     * clears it and unticks showAccountCheck, whose listener clears the flag once more.
     */
    protected void showFeeWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(app.mainTabHost);
        builder.setTitle("显示费用提示");
        builder.setMessage("显示费用有可能导致下单的延迟，是否继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feeWarningAccepted = true;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feeWarningAccepted = false;
                showAccountCheck.setChecked(false);
                dialog.dismiss();
            }
        });
        confirmDialog2 = builder.create();
        confirmDialog2.setCancelable(false);
        confirmDialog2.show();
    }

    /**
     * Empty hook, called at the end of initFromModifyOrder and initFromKeepStock after the fields
     * from detailData are in place.
     */
    public void afterInitData() {

    }

    /**
     * Empty in this class. orderHandler calls it after funds, max-quantity and trade-quote
     * replies, so those calls have no effect unless a subclass overrides it.
     */
    public void dismissProgress() {

    }

    /**
     * Resets price and amount to '0'. Outside change mode it also clears the code, name, tick and
     * lot texts, funds, usable quantity and currency, and unticks the fee checkbox, which clears
     * feeWarningAccepted through its listener. Setting the price fires priceWatcher and so
     * restarts the funds timer.
     */
    public void clearInputFields() {
        priceEdit.setText("0");
        amountEdit.setText("0");
        if (!fromModifyOrder) {
            priceDiffText.setText("0");
            amountChangeText.setText("0");
            codeEdit.setText("");
            nameText.setText("");
            usableText.setText("0");
            quantityText.setText("0");
            moneyTypeText.setText("");
            showAccountCheck.setChecked(false);
        }
    }

    /**
     * Wipes every input and summary field and returns the best bid, best ask and price to black.
     * It leaves the fee checkbox, the depth board and the entry flags as they are.
     */
    public void clearAllFields() {
        priceEdit.setText("0");
        amountEdit.setText("0");
        priceDiffText.setText("0");
        amountChangeText.setText("0");
        codeEdit.setText("");
        nameText.setText("");
        buy1Text.setText("0");
        buy1Text.setTextColor(Color.BLACK);
        sell1Text.setText("0");
        sell1Text.setTextColor(Color.BLACK);
        priceText.setText("0");
        priceText.setTextColor(Color.BLACK);
        usableText.setText("0");
        quantityText.setText("0");
        moneyTypeText.setText("");
    }

    /**
     * Requests the trade-side quote for a non-empty code; an empty code is only logged. It marks
     * the view as waiting, shows progress and routes the reply to orderHandler. For a
     * six-character code the reply is the arg1 20 branch, or case 201 with arg1 20.
     */
    protected void requestStockInfo(String stockCode) {
        if (stockCode.length() <= 0) {
            Logger.logErrorTag("TAG", "autoRequestStock");
        } else {
            Logger.logDebugTag("TAG", "autoRequestStock code=" + stockCode);
            waiting = true;
            showProgress();
            app.tradeSession.setHandler(orderHandler);
            ((TradeRequest) app.tradeSession).queryQuote(stockCode, 0);
        }
    }

    /**
     * Asks for the max tradable quantity. It uses the sub-account for marketType with no fallback
     * to accountId, the upper-cased code, the price text, side 2 for sell and 1 otherwise,
     * currency -1, the stock type and the lot size. orderHandler receives the reply.
     */
    void setMaxQuantityRequest() {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "sendQueryMaxNumRequest");
        String accountNo = app.tradeAccountBase.findSubAccountName(marketType);
        int marketCode = marketType;

        String stockCode = codeEdit.getText().toString().toUpperCase();
        String priceStr = priceEdit.getText().toString();
        int quantity;
        try {
            quantity = Integer.parseInt(amountEdit.getText().toString());
        } catch (Exception e) {
            quantity = 0;
        }
        int tradeSide = orderSide == 2 ? 2 : 1;
        app.tradeSession.setHandler(orderHandler);
        Logger.logErrorTag("canshu",
                "gdzh:" + accountNo + " market:" + marketCode + " zqdm:" + stockCode + " wtjg:" + priceStr + " mmlb:"
                        + tradeSide);
        app.tradeSession.queryMaxTradable(accountNo, marketCode, stockCode, priceStr, tradeSide, -1, stockType, -1,
                lotSize);
    }

    /**
     * Falls back to defaultPrice when the given price is null or empty, then lets setPrice record
     * its decimal count.
     */
    void applyDefaultPrice(String price) {
        if (price == null || price.length() <= 0) {
            price = defaultPrice;
        }
        setPrice(price);
    }

    /**
     * Debounces the buy-side funds query. Each call cancels the previous timer and schedules a
     * task one second later, which cancels itself on its first run so it fires once. Typing '1',
     * '1.', '1.2' within a second yields a single query for '1.2'. The method always returns 0.
     */
    private int scheduleAutoQuery() {
        Logger.logWarnTag("HK_TradeBuySellSGT_SendOrder_Base", "procAutoQueryMaxNum");

        if (autoQueryTimer != null) {
            autoQueryTimer.cancel();
        }

        autoQueryTimer = new Timer();
        autoQueryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                String stockCode = codeEdit.getText().toString();
                if (stockCode != null && stockCode.length() > 0 && orderSide == 1) {
                    requestAvailableFunds(stockCode);
                }
            }
        }, 1000, 1000);
        return 0;
    }

    /**
     * Sends a balance query, then, for the buy side only, a max-tradable query. That query uses
     * the sub-account for marketType (falling back to accountId), the current price, currency,
     * stock type and lot size. setHandler is called only before the second request.
     */
    protected void requestAvailableFunds(String stockCode) {
        app.tradeSession.queryBalance();
        Logger.logDebugTag("TAG", "autoRequestMoney");
        if (orderSide == 1) {
            String accountNo = app.tradeAccountBase.findSubAccountName(marketType);
            if (accountNo == null || "".equals(accountNo)) {
                accountNo = app.tradeAccountBase.accountId;
            }
            String priceStr = priceEdit.getText().toString();
            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "zqdm = " + stockCode + ", gdzh = " + accountNo
                    + ", price = " + priceStr);
            app.tradeSession.setHandler(orderHandler);
            app.tradeSession.queryMaxTradable(accountNo, marketType, stockCode, priceStr, 1, currencyType, stockType,
                    -1, lotSize);
        }
    }

    /**
     * In change mode this hands off to sendChangeOrder. Otherwise it collects code, side, price,
     * quantity, currency, stock type and the usable quantity, and sends them through
     * queryConditionOrderHistory with the fixed value 0x80. The passwordState argument is not
     * read.
     */
    protected void sendOrder(int passwordState) {
        if (fromModifyOrder) {
            sendChangeOrder();
        } else {
            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "SendRequest");

            String stockCode = codeEdit.getText().toString();
            int tradeSide = orderSide == 2 ? 2 : 1;

            String priceStr = priceEdit.getText().toString();
            // For order type 1 the price field shows '-', so a literal '0' is sent in its place.
            if (tradeType == 1) {
                priceStr = "0";
            }

            int quantity = Integer.parseInt(amountEdit.getText().toString());
            int currency = currencyType;
            int orderKind = stockType;

            String maxQuantityStr = usableText.getText().toString();
            int maxQuantity = 0;
            // Order type 1 writes '-' into usableText, and the figure may also be blank. Both
            // count as 0 instead of being parsed.
            if (maxQuantityStr != null && maxQuantityStr.length() > 0 && !"-".equals(maxQuantityStr)) {
                maxQuantity = Integer.parseInt(maxQuantityStr);
            }

            waiting = true;
            showProgress();
            app.tradeSession.setHandler(orderHandler);
            ((TradeRequest) app.tradeSession).queryConditionOrderHistory(tradeSide, stockCode, priceStr, quantity, 0x80, currency,
                    orderKind, maxQuantity);
        }
    }

    /**
     * Sends a change for an existing order. The order number is taken from key 10 of detailData
     * and left empty when that key is missing. Code, price ('0' for order type 1), quantity, side,
     * order type, market and currency are sent with it.
     */
    protected void sendChangeOrder() {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "sendChangeRequest");

        String stockCode = codeEdit.getText().toString();
        String orderNo = new String();
        Iterator<Map.Entry<Integer, String>> orderIterator = detailData.entrySet().iterator();
        while (orderIterator.hasNext()) {
            Map.Entry<Integer, String> entry = orderIterator.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            if (key.length() <= 0) {
                Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "wtbh is null!");
                Toast.makeText(context, "委托编号不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
            if (entry.getKey() == 10) {
                orderNo = value;
                Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "wtbh = " + orderNo);
                break;
            }
        }
        int tradeSide = orderSide == 2 ? 2 : 1;
        String priceStr = priceEdit.getText().toString();
        String afterprice = priceStr;
        if (tradeType == 1)
            afterprice = "0";
        int quantity = Integer.parseInt(amountEdit.getText().toString());
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "price: " + afterprice + " qty: "
                + amountEdit.getText().toString());
        int marketCode = marketType;

        waiting = true;
        showProgress();
        Logger.logErrorTag("市场代码", "" + marketType);
        Logger.logErrorTag("货币代码", "" + currencyType);
        app.tradeSession.setHandler(orderHandler);
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "Chanege---- ZJZH = " + app.tradeAccountBase.accountId);
        app.tradeSession.queryEntrustListByCode(orderNo, stockCode, afterprice, quantity, tradeSide, tradeType, marketType,
                currencyType);
    }

    /**
     * Binds and shows the back button once. While backButton is non-null, later calls do nothing.
     * If the source page does not qualify, backButton stays null and the check repeats on the next
     * call.
     */
    public void showBackButton() {
        if (backButton == null) {
            // only shown when opened from the stock trading page (3) or the holdings page (11)
            if (sourcePage == 3 || sourcePage == 11) {
                backButton = (Button) findViewById(R.id.button_back);
                backButton.setOnClickListener(backClickListener);
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the commit button itself when bindViews has not yet bound it, then relabels it for
     * a change.
     */
    public void setModifyMode() {
        if (commitButton == null) {
            commitButton = (Button) findViewById(R.id.button_commit);
        }
        commitButton.setText("改  单");
    }

    /**
     * Password dialog callback. It stores the typed password on both app.tradePassword and the
     * trade account, then sends the order. It always returns true.
     */
    @Override
    protected boolean verifyPassword(View v) {
        EditText passwordEdit = (EditText) v.findViewById(R.id.edit_password);
        app.tradePassword = passwordEdit.getText().toString();
        app.tradeAccountBase.password = passwordEdit.getText().toString();
        sendOrder(0);
        return true;
    }

    /**
     * Checks code, price and quantity in that order and stops at the first failure, showing a
     * message and moving focus to that field. Only empty text and a lone '.' price are rejected,
     * so a '-' price from order type 1 passes.
     */
    protected boolean validateInput() {
        boolean result = false;
        String stockCode = codeEdit.getText().toString();
        if (stockCode != null && stockCode.length() > 0) {
            String priceStr = priceEdit.getText().toString();
            if (priceStr != null && priceStr.length() > 0 && !".".equals(priceStr)) {
                String quantityStr = amountEdit.getText().toString();
                if (quantityStr != null && quantityStr.length() > 0) {
                    result = true;
                } else {
                    Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "SendRequest->wtsl<=0");
                    MessageToast.showDialog(context, "数量不正确！");
                    amountEdit.requestFocusFromTouch();
                }
            } else {
                MessageToast.showDialog(context, "证券价格不正确！");
                priceEdit.requestFocusFromTouch();
            }
        } else {
            MessageToast.showDialog(context, "证券代码不正确！");
            codeEdit.requestFocusFromTouch();
        }
        return result;
    }

    /**
     * Prepares the form to change an order. It needs both detailData and extendData to be
     * non-empty; otherwise it only logs. It sets change mode, clears everything, relabels commit,
     * locks the code field, and restores quantity, order type and price from the stored keys.
     */
    public void initFromModifyOrder() {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "initFromModifyOrder");
        if (this.detailData != null && this.detailData.size() > 0) {
            if (extendData != null && extendData.size() > 0) {
                fromModifyOrder = true;
                fromStock = false;
                fromHistory = false;
                fromSearch = false;
                clearAllFields();
                setModifyMode();

                String stockCode = detailData.get(8);
                codeEdit.setText(stockCode);
                codeEdit.setEnabled(false);
                codeEdit.setFocusable(false);
                codeEdit.setFocusableInTouchMode(false);
                codeEdit.clearFocus();
                // A quote is requested only for a six-character code, because the trade-side
                // lookup expects the padded form.
                if (stockCode.length() == 6) {
                    requestStockInfo(stockCode);
                }
                String quantityStr = detailData.get(38);
                amountEdit.setText(quantityStr);
                String tradeTypeIndexStr = detailData.get(61);
                // jypb
                int tradeTypeIndex = 3;
                // Key 61 holds the order-type position. When it is missing, only the spinner is
                // moved to 3 and tradeTypeIndex stays 3, so the price branch below keeps the price
                // editable.
                if (tradeTypeIndexStr != null && tradeTypeIndexStr.length() > 0) {
                    tradeTypeIndex = Integer.parseInt(tradeTypeIndexStr);
                    tradeType = tradeTypeIndex;
                    tradeTypeSpinner.setSelection(tradeTypeIndex);
                    Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "jypb = " + tradeTypeIndexStr);
                } else {
                    Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "no jypb!");
                    tradeTypeSpinner.setSelection(3);
                }
                afterInitData();
                if (tradeTypeIndex == 1) {// 竞价盘
                    priceEdit.setText("-");
                    priceEdit.setEnabled(false);
                    priceEdit.clearFocus();
                    priceEdit.setFocusable(false);
                    priceEdit.setFocusableInTouchMode(false);

                    priceMinusButton.setEnabled(false);
                    pricePlusButton.setEnabled(false);
                } else {
                    // For any type other than 1, the stored price under key 39 is restored and all
                    // price controls are re-enabled, undoing any earlier disabling.
                    String priceStr = detailData.get(39);
                    priceEdit.setText(priceStr);
                    priceEdit.setEnabled(true);
                    priceEdit.setFocusable(true);
                    priceEdit.setFocusableInTouchMode(true);
                    priceMinusButton.setEnabled(true);
                    pricePlusButton.setEnabled(true);
                }
                // Market and currency come from the order itself. A later trade quote reply (arg1
                // 20) overwrites both marketType and currencyType with its own columns.
                marketType = Integer.parseInt(detailData.get(7));
                currencyType = Integer.parseInt(extendData.get(15));
            } else {
                Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base",
                        "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
            }
        } else {
            Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base",
                    "initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
        }
    }

    /**
     * Prepares a sell from a holding. It marks fromStock, clears the form, sets the code from key
     * 8 and requests its quote. It then sets both the amount and the usable quantity to key 38
     * ('0' when empty). The amount briefly holds key 24 before that overwrite.
     */
    public void initFromKeepStock() {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "initFromKeepStock");
        if (this.detailData != null && this.detailData.size() > 0) {
            fromModifyOrder = false;
            fromStock = true;
            fromHistory = false;
            fromSearch = false;

            clearAllFields();

            String stockCode = detailData.get(8);
            codeEdit.setText(stockCode);
            requestStockInfo(stockCode);

            String priceStr = detailData.get(24);
            amountEdit.setText(priceStr);
            afterInitData();

            // A holding entry may pick any order type and open the type help, so both controls are
            // switched on here.
            tradeTypeSpinner.setEnabled(true);
            helpButton.setEnabled(true);
            priceStr = detailData.get(38);
            if (TextUtils.isEmpty(priceStr)) {
                priceStr = "0";
            }
            amountEdit.setText(priceStr);
            usableText.setText(priceStr);
        } else {
            Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base",
                    "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
        }
    }

    /**
     * Stores the board even when it is null, which is only logged, then re-runs the screen-size
     * step.
     */
    void setStockBoard(HK_TradeSGTStocks_StockBoard stockBoardUi) {
        if (stockBoardUi == null) {
            Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "StockBoard==null!");
        }
        this.stockBoard = stockBoardUi;
        onScreenChanged();
    }

    /**
     * Returns the tick for a scaled price. For input 12301 (1.23 plus the rounding nudge), the
     * first break above it is 100000 at index 3, giving step 100, that is 0.01. Any price at or
     * above 99950000 returns 0.
     */
    int getPriceStep(int price) {
        int step = 0;
        for (int i = 0; i < priceBreaks.length; i++) {
            if (price < priceBreaks[i]) {
                step = priceSteps[i];
                break;
            }
        }
        return step;
    }

    /**
     * Moves a scaled price one tick and snaps it to the tick grid. Up from 12301: step 100 gives
     * 12401, snapped to 12400, that is 1.240. Down from 12301: step 100 gives 12201, snapped to
     * 12200, that is 1.220. Down from 0 finds step 0 and leaves 0. Beyond the last break the step
     * is 0 and the price is returned unsnapped.
     */
    int stepPrice(int price, boolean upward) {
        int step = 0, delta = 0;
        if (upward) {
            for (int i = 0; i < priceSteps.length; i++) {
                if (price < priceBreaks[i]) {
                    step = priceSteps[i];
                    delta = step;
                    break;
                }
            }
            price += delta;
        } else {
            // Stepping down uses <= so a price sitting on a break takes the finer tick below it.
            // For example, 2500 takes step 10, not 50.
            for (int i = 0; i < priceBreaks.length; i++) {
                if (price <= priceBreaks[i]) {
                    step = priceSteps[i];
                    delta = step;
                    break;
                }
            }
            price -= delta;
        }
        if (step > 0) {
            price = (price / step) * step;
        }
        return price;
    }

    /**
     * Only computes a third of the screen width and logs it; no layout is changed.
     */
    public void onScreenChanged() {
        int width = app.displayMetrics.widthPixels / 3;
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "proc_EVENT_ScreenChange: width = " + width);
    }

    /**
     * Writes the price into the field and records how many digits follow the dot. For '12.345',
     * the length is 6 and the dot is at 2, so priceDecimals becomes 3.
     */
    protected void setPrice(String price) {
        Logger.logDebugTag("dot", "setPrice");
        int length = price.length();
        int posDot = price.indexOf(".");
        Logger.logDebugTag("dot", "setPrice:posDot = " + posDot);
        if (posDot > 0) {
            priceDecimals = length - posDot - 1;
            Logger.logDebugTag("dot", "setPrice:m_price_dotLen = " + priceDecimals);
            priceEdit.setText(price);
        } else {
            priceEdit.setText(price);
        }
    }

    /**
     * Code-only constructor. Besides the base setup it keeps the context in context15, clears both
     * flags, and builds the fee-checkbox and search listeners. Ticking the fee checkbox opens the
     * warning, and unticking clears the flag.
     */
    public HK_TradeSGTStocks_SendOrder_Base(Context context) {
        super(context);
        context15 = context;

        searchTimeout = false;
        feeWarningAccepted = false;
        showAccountListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showFeeWarning();
                } else {
                    feeWarningAccepted = false;
                }
            }
        };

        // Opens a web quote page for the typed code through a view intent. A blank code does
        // nothing.
        searchClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                String stockCode = codeEdit.getText().toString();
                if (stockCode != null && !"".equals(stockCode.trim())) {
                    Uri uri = Uri.parse("http://finance.yahoo.com/q?s=" + stockCode);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    HK_TradeSGTStocks_SendOrder_Base.this.context.startActivity(it);
                }
            }
        };

    }

    /**
     * Inflation constructor. It does the same setup as the code-only constructor, so views
     * declared in layouts get the same listeners.
     */
    public HK_TradeSGTStocks_SendOrder_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        context15 = context;

        searchTimeout = false;
        feeWarningAccepted = false;

        showAccountListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showFeeWarning();
                } else {
                    feeWarningAccepted = false;
                }
            }
        };

        searchClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                String stockCode = codeEdit.getText().toString();
                if (stockCode != null && !"".equals(stockCode.trim())) {
                    Uri uri = Uri.parse("http://finance.yahoo.com/q?s=" + stockCode);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    HK_TradeSGTStocks_SendOrder_Base.this.context.startActivity(it);
                }
            }
        };
    }

    /**
     * Only forwards to the base class; it adds no behavior.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Order matters here. orderSide is set first because bindViews chooses labels and colors by
     * it. The configuration is loaded before binding because bindViews reads needFeeQuery.
     * Defaults apply only to a plain new entry.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "onFinishInflate");
        if (this instanceof HK_TradeSGTStocks_BuyOrder) {
            orderSide = 1;
        } else {
            orderSide = 2;
        }

        loadUserConfig();
        bindViews();

        if (!fromModifyOrder && !fromStock) {
            initDefaultState();
        }

    }

    /**
     * Finds every widget, attaches the listener fields as they are at this moment, and prepares
     * the depth board. initListeners must have filled those fields beforehand, or the widgets get
     * null listeners.
     */
    protected void bindViews() {
        if (accountText == null) {
            accountText = (TextView) findViewById(R.id.txt_account);
        }

        // Each group is bound only while all its fields are still null. Calling bindViews again
        // therefore does not stack a second watcher or key listener on the same field.
        if (codeEdit == null && nameText == null) {
            codeEdit = (EditText) findViewById(R.id.edit_code);
            codeEdit.addTextChangedListener(codeWatcher);
            codeEdit.setOnKeyListener(codeKeyListener);
            codeEdit.setOnFocusChangeListener(codeFocusListener);

            nameText = (TextView) findViewById(R.id.txt_name);
            searchButton = (Button) findViewById(R.id.btn_search);
            searchButton.setOnClickListener(searchClickListener);
        }

        if (tradeLabel1 == null && buy1Text == null && tradeLabel2 == null && sell1Text == null && priceText == null) {
            tradeLabel1 = (TextView) findViewById(R.id.txt_trade_1);
            buy1Text = (TextView) findViewById(R.id.txt_trade_1_num);

            tradeLabel2 = (TextView) findViewById(R.id.txt_trade_2);
            sell1Text = (TextView) findViewById(R.id.txt_trade_2_num);

            priceText = (TextView) findViewById(R.id.txt_price_num);
        }

        // The funds row is hidden on the sell side; orderHandler only fills quantityText for buy.
        if (quantityText == null) {
            quantityText = (TextView) findViewById(R.id.txt_quantity_num);

            if (orderSide == 2) {
                TextView quantityLabel = (TextView) findViewById(R.id.txt_quantity);
                quantityLabel.setVisibility(View.GONE);
                quantityText.setVisibility(View.GONE);
            }
        }
        // On the sell side the usable label is renamed. usableText then shows the sellable
        // quantity from the reply's column 23 instead of the affordable amount.
        if (usableText == null) {
            usableText = (TextView) findViewById(R.id.txt_usable_num);
            TextView usableLabel = (TextView) findViewById(R.id.txt_usable);
            if (orderSide == 2) {
                usableLabel.setText("可卖数量：");
            }
        }

        if (moneyTypeText == null) {
            moneyTypeText = (TextView) findViewById(R.id.txt_money_type);
        }

        if (priceLabel == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null
                && priceDiffText == null) {
            priceLabel = (TextView) findViewById(R.id.txt_trade_price);
            if (orderSide == 2) {
                priceLabel.setText("卖出价格：");
            }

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
            if (orderSide == 2) {
                amountLabel.setText("卖出数量：");
            }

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
            tradeTypeSpinner.setAdapter(adapter);
            tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);

            helpButton = (Button) findViewById(R.id.button_help);
            helpButton.setOnClickListener(helpClickListener);
        }

        // The fee checkbox row and its separator are shown only when the configuration asks for
        // fee queries. Otherwise the commit fee path cannot be reached from the UI.
        if (commitButton == null && resetButton == null && showAccountCheck == null) {
            commitButton = (Button) findViewById(R.id.button_commit);
            commitButton.setOnClickListener(commitClickListener);

            if (orderSide == 1) {
                commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
                commitButton.setText("买  入");
            } else if (orderSide == 2) {
                commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
                commitButton.setText("卖  出");
            }

            resetButton = (Button) findViewById(R.id.button_reset);

            resetButton.setOnClickListener(resetClickListener);
            showAccountCheck = (CheckBox) findViewById(R.id.checkbox_ifShowAccount);
            showAccountCheck.setOnCheckedChangeListener(showAccountListener);

            RelativeLayout accountLayout = (RelativeLayout) findViewById(R.id.line_8);
            LinearLayout accountSeperator = (LinearLayout) findViewById(R.id.sperator_8);

            if (userConfig.needFeeQuery) {
                Log.e("peizhi", "do visible");
                accountLayout.setVisibility(View.VISIBLE);
                accountSeperator.setVisibility(View.VISIBLE);
            } else {
                accountLayout.setVisibility(View.GONE);
                accountSeperator.setVisibility(View.GONE);
            }
        }
        Logger.logDebugTag("TAG", " ------ 1111");
        // The board container must be found before bindStockBoardViews, which looks up every depth
        // view inside it.
        stockBoardLayout = (LinearLayout) findViewById(R.id.Stock_Board);

        Logger.logDebugTag("TAG", " ------ layoutStockBoard = " + stockBoardLayout);
        bindStockBoardViews();
        clearStockBoard();
        resetStockBoardColors();
    }

    /**
     * Empty hook for a new entry. onFinishInflate and the reset button call it only when neither
     * fromModifyOrder nor fromStock is set.
     */
    public void initDefaultState() {

    }

    /**
     * Creates the listener and watcher objects. bindViews reads these fields only once, when it
     * binds, so replacing one afterwards does not affect an already bound widget.
     */
    protected void initListeners() {
        tradeTypeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int num, long id) {

                Logger.logWarnTag("HK_TradeBuySellSGT_SendOrder_Base", "m_iSel_TradeType = " + num);
                tradeType = num;

                // Position 1 takes no price: the price and usable fields show '-', and the price
                // controls are disabled and unfocusable.
                if (tradeType == 1) {
                    usableText.setText("-");
                    priceEdit.setText("-");
                    priceEdit.setEnabled(false);
                    priceEdit.setFocusable(false);
                    priceEdit.setFocusableInTouchMode(false);
                    priceEdit.clearFocus();
                    priceMinusButton.setEnabled(false);
                    pricePlusButton.setEnabled(false);
                } else {
                    priceEdit.setEnabled(true);
                    priceEdit.setFocusable(true);
                    priceEdit.setFocusableInTouchMode(true);
                    priceMinusButton.setEnabled(true);
                    pricePlusButton.setEnabled(true);
                    // Leaving position 1 replaces the '-' placeholder with '0', so the price can
                    // be parsed and stepped again.
                    if (priceEdit.getText().toString().compareToIgnoreCase("-") == 0) {
                        priceEdit.setText("0");
                        priceDiffText.setText("0");
                    }
                    String stockCode = codeEdit.getText().toString();
                    // For a code of at least five characters outside change mode, the price is
                    // refilled from priceText. Both branches copy the same text.
                    if (stockCode != null && stockCode.length() >= 5 && !fromModifyOrder) {
                        String priceStr = priceText.getText().toString();
                        if (QLMobile.hkPriceGameFlag == 1) {
                            priceEdit.setText(priceText.getText().toString());
                        } else {
                            priceEdit.setText(priceStr);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        // Steps the price one tick down. The price is scaled by 10000 with a +1 nudge so
        // truncation cannot land one unit low (0.29 x 10000 evaluates just under 2900).
        // stepPrice's snapping then removes the nudge. The result is shown with three decimals.
        // Unparsable text counts as 0.
        priceMinusListener = new View.OnClickListener() {
            public void onClick(View v) {
                String priceStr = priceEdit.getText().toString();
                if (priceStr.length() > 0) {
                    int price = 0;
                    try {
                        price = (int) (Double.parseDouble(priceStr) * 10000) + 1;
                    } catch (NumberFormatException ne) {
                        Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "857");
                    }

                    price = stepPrice(price, false);
                    Double pricedouble = Double.valueOf(price) / 10000.0;

                    String price15 = String.valueOf(pricedouble);
                    DecimalFormat dFormat = new DecimalFormat("0.000");
                    price15 = dFormat.format(pricedouble);
                    priceEdit.setText(price15);
                }

            }
        };

        // Steps the price one tick up in the same way: 1.23 becomes 12301, then 12400, shown as
        // '1.240'. From 0 the first tick is 10, shown as '0.001'.
        pricePlusListener = new View.OnClickListener() {
            public void onClick(View v) {
                String priceStr = priceEdit.getText().toString();
                Logger.logDebugTag("price", "onClick str = " + priceStr);
                if (priceStr.length() > 0) {
                    int price = 0;
                    try {
                        price = (int) (Double.parseDouble(priceStr) * 10000) + 1;
                    } catch (NumberFormatException ne) {
                        Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "897");
                    }

                    price = stepPrice(price, true);
                    Double pricedouble = Double.valueOf(price) / 10000.0;

                    String price15 = String.valueOf(pricedouble);
                    DecimalFormat dFormat = new DecimalFormat("0.000");
                    price15 = dFormat.format(pricedouble);
                    priceEdit.setText(price15);
                }
            }
        };

        // A negative amount snaps to '0'. Otherwise one lot is subtracted, for example 1000 with a
        // lot of 500 becomes 500. An empty field is ignored.
        amountMinusListener = new View.OnClickListener() {
            public void onClick(View v) {
                String amountStr = amountEdit.getText().toString();
                if (amountStr.length() > 0) {
                    int amount = Integer.parseInt(amountStr);
                    if (amount < 0) {
                        amountEdit.setText("0");
                    } else {
                        amount -= lotSize;
                        amountEdit.setText(String.valueOf(amount));
                    }
                }
            }
        };

        // Adds one lot to the amount, for example 500 with a lot of 500 becomes 1000. An empty
        // field is ignored.
        amountPlusListener = new View.OnClickListener() {
            public void onClick(View v) {
                String amountStr = amountEdit.getText().toString();
                if (amountStr.length() > 0) {
                    int amount = Integer.parseInt(amountStr);
                    amount += lotSize;
                    amountEdit.setText(String.valueOf(amount));
                }

            }
        };

        // Shows a fixed description of the order types in a one-button dialog.
        helpClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                lockDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("交易盘别").setMessage(
                        "限价盘（Limit）:一般限价交易的买卖盘\n增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\n特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\n竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\n限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。").setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).create();
                lockDialog.show();
            }
        };

        // Commit. Both paths validate first. With the fee warning accepted, the confirmation waits
        // for the fee reply. Otherwise it is built at once from the form.
        commitClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (feeWarningAccepted) {
                    if (!validateInput()) {
                        return;
                    }
                    // ask the server for the fees first; the confirmation is shown when they arrive
                    app.tradeSession.setHandler(orderHandler);
                    TradeRequest hkTrade = (TradeRequest) app.tradeSession;
                    String zqdm1 = codeEdit.getText().toString();
                    String wtjg1 = priceEdit.getText().toString();
                    int wtsl1 = Integer.valueOf(amountEdit.getText().toString());
                    int jypb1 = tradeType;
                    // The query carries today's date as yyyyMMdd from the device clock, together
                    // with the code, price, quantity, market, currency and order type.
                    String fsrq1 = new SimpleDateFormat("yyyyMMdd").format(new Date());
                    int marketType1 = marketType;
                    hkTrade.queryOrderListExt(1, zqdm1, wtjg1, wtsl1, marketType1, currencyType, jypb1, fsrq1);
                    Logger.logInfoTag("search", "market:" + marketType + "\n" + "code:" + zqdm1 + "\n" + "wtjg:"
                            + wtjg1 + "\n" + "wtsl:" + wtsl1);
                    // Opens the five-second window. If the fee reply arrives later, orderHandler
                    // discards it and the user must commit again.
                    searchTimer = new Timer(); 
                    searchTimer.schedule(new TimerTask() { 
                        @Override
                        public void run() {
                            cancel();
                            searchTimeout = true; 
                        }
                    }, 5000);
                    return;
                }
                // make sure input is valid
                if (validateInput()) {
                    // The local confirmation carries no fee lines. Its confirm button follows the
                    // same password rule as the fee-reply dialog.
                    dismissDialog(disconnectDialog);
                    String accountText = new String();
                    accountText = "资金帐号：" + app.tradeAccountBase.accountId + "\n";
                    accountText = accountText + "证券代码：" + codeEdit.getText().toString() + "\n";
                    accountText = accountText + "证券名称：" + nameText.getText().toString() + "\n";
                    accountText = accountText + "交易市场：" + nameText.getText().toString() + "\n";

                    if (orderSide == 2) {
                        accountText = accountText + "交易类别：卖出" + "\n";
                    } else {
                        accountText = accountText + "交易类别：买入" + "\n";
                    }
                    if (orderSide == 2) {
                        accountText = accountText + "卖出价格：" + priceEdit.getText().toString() + "\n";
                        accountText = accountText + "卖出数量：" + amountEdit.getText().toString() + " 股" + "\n";
                    } else {
                        accountText = accountText + "买入价格：" + priceEdit.getText().toString() + "\n";
                        accountText = accountText + "买入数量：" + amountEdit.getText().toString() + " 股" + "\n";
                    }

                    if (fromModifyOrder) {
                        accountText = accountText + "\n您确认要改单吗？";
                    } else {
                        accountText = accountText + "\n您确认要委托吗？";
                    }

                    String titleStr = fromModifyOrder ? "改单确认" : "委托确认";
                    disconnectDialog = new AlertDialog.Builder(app.mainTabHost).setTitle(titleStr)
                            .setMessage(accountText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "NeedPasswordConfirm = "
                                            + app.settingsChanged + " PasswordFirstPopup = " + app.tradeReady);
                                    if (app.settingWtmmqrFlag == 0) {
                                        sendOrder(0);
                                    } else {
                                        if (app.settingsChanged || app.tradeReady) {
                                            showPasswordDialog();
                                        } else {
                                            sendOrder(0);
                                        }
                                    }
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();
                    disconnectDialog.show();
                }
            }
        };

        // Clears the inputs, and for a plain new entry also re-applies the defaults.
        resetClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                clearInputFields();
                if (!fromModifyOrder && !fromStock) {
                    initDefaultState();
                }
            }
        };

        // Caps the code at six characters and requests a quote when the text grows to exactly six.
        // beforeTextChanged records the previous length, and the other two callbacks act on it.
        codeWatcher = new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private int before_count = 0;
            private int cur_count = 0;
            private CharSequence predigitstring = null;

            public void afterTextChanged(Editable cs) {
                selectionStart = codeEdit.getSelectionStart();
                selectionEnd = codeEdit.getSelectionEnd();

                // When the text held six characters before the edit and is now longer, the
                // character before the cursor is removed and the cursor moves back one. A seventh
                // keystroke is thus undone.
                if (predigitstring.length() > 6 && before_count == 6) {
                    cs.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart - 1;
                    codeEdit.setText(cs);
                    codeEdit.setSelection(tempSelection);
                }

            }

            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                before_count = cs.length();
                predigitstring = cs;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("TAG",
                        "[TextWatcher][onTextChanged]1 bef_count = " + before_count + ", before=" + before);
                // A quote is requested only when the text was shorter than six before the edit.
                // Replacing one character inside a full six-character code therefore does not
                // request again.
                if (before_count < 6) {
                    cur_count = s.length();
                    if (cur_count == 6) {
                        String stockCode = s.toString();
                        requestStockInfo(stockCode);
                    }
                }

            }
        };

        // Keeps the price to three decimals, shows the current tick next to it, and restarts the
        // debounced funds query.
        priceWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String priceStr = s.toString();
                int posDot = priceStr.indexOf(".");
                // A fourth decimal is deleted: '1.2345' loses the '5'. That deletion fires the
                // watcher again, and the second pass then handles '1.234' normally.
                if (posDot > 0 && priceStr.length() - posDot - 1 > 3) {
                    s.delete(posDot + 4, posDot + 5);
                } else {
                    String thePrice = s.toString();
                    if (thePrice.length() > 0) {
                        if (thePrice.compareTo("-") == 0) {
                            priceDiffText.setText("0");
                        } else {
                            try {
                                // The tick is shown as a decimal: '1.234' scales to 12341, the
                                // step is 100, and the text reads '0.01'. A '-' price shows '0'
                                // instead.
                                int price = (int) (Double.parseDouble(thePrice) * 10000) + 1;

                                price = getPriceStep(price);
                                Double pricedouble = price / 10000.0;

                                String substing1 = String.valueOf(pricedouble);
                                priceDiffText.setText(substing1);
                            } catch (Exception ok) {
                                ok.printStackTrace();
                                Logger.logErrorTag("trade", "connect... " + ok.getMessage());
                            }
                            // Runs even when the price failed to parse, so every non-'-' edit
                            // restarts the one-second funds timer.
                            scheduleAutoQuery();
                            Logger.logDebugTag("TAG", " ------ ");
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
            // This method is called to notify you that, within s, the count
            // characters beginning at start have just replaced old text that
            // had length before.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("amount", "[TextWatcher][onTextChanged]" + s);
            }

            // This method is called to notify you that, within s, the count
            // characters beginning at start are about to be replaced by new
            // text with length after.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Listener fields filled by initListeners and attached by bindViews. searchClickListener is
     * filled by the constructors instead.
     */
    public AdapterView.OnItemSelectedListener tradeTypeListener;

    public View.OnClickListener priceMinusListener;
    public View.OnClickListener pricePlusListener;
    public View.OnClickListener amountMinusListener;
    public View.OnClickListener amountPlusListener;
    public View.OnClickListener helpClickListener;
    public View.OnClickListener commitClickListener;
    public View.OnClickListener resetClickListener;
    public View.OnClickListener searchClickListener;

    public TextWatcher codeWatcher;
    public TextWatcher priceWatcher;
    public TextWatcher amountWatcher;

    /**
     * Must run before bindViews, which reads the loaded configuration.
     */
    public void loadUserConfig() {
        userConfig = app.accountStore.getOrderConfig();
    }

    /**
     * Looks up every board view inside stockBoardLayout. clearStockBoard and resetStockBoardColors
     * use these fields directly, so this method has to run first.
     */
    public void bindStockBoardViews() {
        sellLayout5 = stockBoardLayout.findViewById(R.id.layout_sell_5);
        sellLayout4 = stockBoardLayout.findViewById(R.id.layout_sell_4);
        sellLayout3 = stockBoardLayout.findViewById(R.id.layout_sell_3);
        sellLayout2 = stockBoardLayout.findViewById(R.id.layout_sell_2);
        sellLayout1 = stockBoardLayout.findViewById(R.id.layout_sell_1);

        sellPrice5Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_5);
        sellPrice4Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_4);
        sellPrice3Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_3);
        sellPrice2Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_2);
        sellPrice1Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_1);

        sellVolume5Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_num_5);
        sellVolume4Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_num_4);
        sellVolume3Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_num_3);
        sellVolume2Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_num_2);
        sellVolume1Text = (TextView) stockBoardLayout.findViewById(R.id.txt_sell_num_1);

        buyLayout5 = stockBoardLayout.findViewById(R.id.layout_buy_5);
        buyLayout4 = stockBoardLayout.findViewById(R.id.layout_buy_4);
        buyLayout3 = stockBoardLayout.findViewById(R.id.layout_buy_3);
        buyLayout2 = stockBoardLayout.findViewById(R.id.layout_buy_2);
        buyLayout1 = stockBoardLayout.findViewById(R.id.layout_buy_1);

        buyPrice5Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_5);
        buyPrice4Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_4);
        buyPrice3Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_3);
        buyPrice2Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_2);
        buyPrice1Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_1);

        buyVolume5Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_num_5);
        buyVolume4Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_num_4);
        buyVolume3Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_num_3);
        buyVolume2Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_num_2);
        buyVolume1Text = (TextView) stockBoardLayout.findViewById(R.id.txt_buy_num_1);

        stopUpLayout = stockBoardLayout.findViewById(R.id.layout_stop_up);
        stopUpText = (TextView) stockBoardLayout.findViewById(R.id.txt_stop_up_num);
        stopDownLayout = stockBoardLayout.findViewById(R.id.layout_stop_down);
        stopDownText = (TextView) stockBoardLayout.findViewById(R.id.txt_stop_down_num);
        hkRightText = (TextView) stockBoardLayout.findViewById(R.id.txt_hkright);
    }

    /**
     * Puts '---' in every price and volume cell and both extra rows, resets the colors, and hides
     * hkRightText.
     */
    void clearStockBoard() {
        resetStockBoardColors();

        sellPrice5Text.setText("---");
        sellPrice4Text.setText("---");
        sellPrice3Text.setText("---");
        sellPrice2Text.setText("---");
        sellPrice1Text.setText("---");

        sellVolume5Text.setText("---");
        sellVolume4Text.setText("---");
        sellVolume3Text.setText("---");
        sellVolume2Text.setText("---");
        sellVolume1Text.setText("---");

        buyPrice5Text.setText("---");
        buyPrice4Text.setText("---");
        buyPrice3Text.setText("---");
        buyPrice2Text.setText("---");
        buyPrice1Text.setText("---");

        buyVolume5Text.setText("---");
        buyVolume4Text.setText("---");
        buyVolume3Text.setText("---");
        buyVolume2Text.setText("---");
        buyVolume1Text.setText("---");

        stopUpText.setText("---");
        stopDownText.setText("---");

        hkRightText.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets every board price, volume and extra-row text back to black.
     */
    void resetStockBoardColors() {
        sellPrice5Text.setTextColor(Color.BLACK);
        sellPrice4Text.setTextColor(Color.BLACK);
        sellPrice3Text.setTextColor(Color.BLACK);
        sellPrice2Text.setTextColor(Color.BLACK);
        sellPrice1Text.setTextColor(Color.BLACK);

        sellVolume5Text.setTextColor(Color.BLACK);
        sellVolume4Text.setTextColor(Color.BLACK);
        sellVolume3Text.setTextColor(Color.BLACK);
        sellVolume2Text.setTextColor(Color.BLACK);
        sellVolume1Text.setTextColor(Color.BLACK);

        buyPrice5Text.setTextColor(Color.BLACK);
        buyPrice4Text.setTextColor(Color.BLACK);
        buyPrice3Text.setTextColor(Color.BLACK);
        buyPrice2Text.setTextColor(Color.BLACK);
        buyPrice1Text.setTextColor(Color.BLACK);

        buyVolume5Text.setTextColor(Color.BLACK);
        buyVolume4Text.setTextColor(Color.BLACK);
        buyVolume3Text.setTextColor(Color.BLACK);
        buyVolume2Text.setTextColor(Color.BLACK);
        buyVolume1Text.setTextColor(Color.BLACK);

        stopUpText.setTextColor(Color.BLACK);
        stopDownText.setTextColor(Color.BLACK);
    }

    /**
     * Shows the text and colors it against the reference. If either string is not a number, such
     * as the '---' placeholder, the text stays black.
     */
    private void setColoredText(TextView textView, String str, String str0) {
        textView.setText(str);

        try {
            Double.parseDouble(str);
            Double.parseDouble(str0);
        } catch (NumberFormatException e) {
            textView.setTextColor(Color.BLACK);
            return;
        }

        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "price--- now=" + str + ", yest=" + str0);

        textView.setTextColor(StockFormatter.compareStringColor(str, str0));
    }

    /**
     * Formats a scaled price with the given precision. Zero becomes '---', which setColoredText
     * then leaves black.
     */
    private String formatPrice(int price, int precision) {
        String str = new String();
        if (price != 0) {
            str = StockFormatter.formatScaled(price, 0, precision);
            Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "price = " + price + ", str = " + str);
        } else {
            str = "---";
        }
        return str;
    }

    /**
     * Formats a volume through formatLongScaled with the fixed arguments 6 and false. Zero becomes
     * '---'.
     */
    private String formatBigValue(long bigvalue, int stockType, int precision) {
        String str = new String();
        if (bigvalue != 0) {
            str = StockFormatter.formatLongScaled(bigvalue, stockType, precision, 6, false);
        } else {
            str = "---";
        }
        return str;
    }

    /**
     * Fills the board from a quote-server quote. It needs at least five entries in each bid and
     * ask array. Prices are colored against lastClose, and volumes stay black.
     */
    public void updateStockUi(Quote model, boolean withoutRight) {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "updateCtrls->stock");
        if (model == null) {
            Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "updateCtrls->stock==null!");
            return;
        }
        Logger.logDebugTag("TAG", " ----- stock.sellprice10.size = " + model.askPrices.length);
        // If lastClose is 0, the reference becomes '---' and every price on the board stays black.
        String preClose = formatPrice(model.lastClose, model.precision);
        String sellPrice5 = formatPrice(model.askPrices[4], model.precision);
        setColoredText(sellPrice5Text, sellPrice5, preClose);
        String sellPrice4 = formatPrice(model.askPrices[3], model.precision);
        setColoredText(sellPrice4Text, sellPrice4, preClose);
        String sellPrice3 = formatPrice(model.askPrices[2], model.precision);
        setColoredText(sellPrice3Text, sellPrice3, preClose);
        String sellPrice2 = formatPrice(model.askPrices[1], model.precision);
        setColoredText(sellPrice2Text, sellPrice2, preClose);
        String sellPrice1 = formatPrice(model.askPrices[0], model.precision);
        setColoredText(sellPrice1Text, sellPrice1, preClose);

        // Volumes are formatted with the quote's category and sharesPerLot, not with the price
        // precision.
        String sellVolume5 = formatBigValue(model.askVolumes[4], model.category, model.sharesPerLot);
        sellVolume5Text.setText(sellVolume5);
        sellVolume5Text.setTextColor(Color.BLACK);
        String sellVolume4 = formatBigValue(model.askVolumes[3], model.category, model.sharesPerLot);
        sellVolume4Text.setText(sellVolume4);
        sellVolume4Text.setTextColor(Color.BLACK);
        String sellVolume3 = formatBigValue(model.askVolumes[2], model.category, model.sharesPerLot);
        sellVolume3Text.setText(sellVolume3);
        sellVolume3Text.setTextColor(Color.BLACK);
        String sellVolume2 = formatBigValue(model.askVolumes[1], model.category, model.sharesPerLot);
        sellVolume2Text.setText(sellVolume2);
        sellVolume2Text.setTextColor(Color.BLACK);
        String sellVolume1 = formatBigValue(model.askVolumes[0], model.category, model.sharesPerLot);
        sellVolume1Text.setText(sellVolume1);
        sellVolume1Text.setTextColor(Color.BLACK);

        String buyPrice5 = formatPrice(model.bidPrices[4], model.precision);
        setColoredText(buyPrice5Text, buyPrice5, preClose);
        String buyPrice4 = formatPrice(model.bidPrices[3], model.precision);
        setColoredText(buyPrice4Text, buyPrice4, preClose);
        String buyPrice3 = formatPrice(model.bidPrices[2], model.precision);
        setColoredText(buyPrice3Text, buyPrice3, preClose);
        String buyPrice2 = formatPrice(model.bidPrices[1], model.precision);
        setColoredText(buyPrice2Text, buyPrice2, preClose);
        String buyPrice1 = formatPrice(model.bidPrices[0], model.precision);
        setColoredText(buyPrice1Text, buyPrice1, preClose);

        String buyVolume5 = formatBigValue(model.bidVolumes[4], model.category, model.sharesPerLot);
        buyVolume5Text.setText(buyVolume5);
        buyVolume5Text.setTextColor(Color.BLACK);
        String buyVolume4 = formatBigValue(model.bidVolumes[3], model.category, model.sharesPerLot);
        buyVolume4Text.setText(buyVolume4);
        buyVolume4Text.setTextColor(Color.BLACK);
        String buyVolume3 = formatBigValue(model.bidVolumes[2], model.category, model.sharesPerLot);
        buyVolume3Text.setText(buyVolume3);
        buyVolume3Text.setTextColor(Color.BLACK);
        String buyVolume2 = formatBigValue(model.bidVolumes[1], model.category, model.sharesPerLot);
        buyVolume2Text.setText(buyVolume2);
        buyVolume2Text.setTextColor(Color.BLACK);
        String buyVolume1 = formatBigValue(model.bidVolumes[0], model.category, model.sharesPerLot);
        buyVolume1Text.setText(buyVolume1);
        buyVolume1Text.setTextColor(Color.BLACK);

        // The two extra rows show lastClose and latestPrice, each colored against lastClose.
        String upPrice = formatPrice(model.lastClose, model.precision);
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "TFI_20_UPPRICE = " + upPrice);
        setColoredText(stopUpText, upPrice, preClose);
        String downPrice = formatPrice(model.latestPrice, model.precision);
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "TFI_20_DOWNPRICE = " + downPrice);
        setColoredText(stopDownText, downPrice, preClose);
        // The hkRightText flag is shown only when withoutRight is false and app.hkFlag is 1;
        // otherwise it is hidden.
        if (withoutRight || app.hkFlag != 1) {
            hkRightText.setVisibility(View.INVISIBLE);
        } else {
            hkRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the board from the first row of a trade-side quote record. Prices are colored against
     * column 21, and volumes are set to black.
     */
    public void updateMarketDepthUi(RecordTable model, boolean withoutRight) {
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "updateCtrls->mdbf");
        if (model == null) {
            Logger.logErrorTag("HK_TradeBuySellSGT_SendOrder_Base", "updateCtrls->mdbf==null!");
            return;
        }
        model.first();
        // Column layout for level n: sell price at 48+2n and sell volume at 49+2n, buy price at
        // 38+2n and buy volume at 39+2n. For example, level 3 sell uses columns 54 and 55.
        String preClose = model.getString(21);
        String sellPrice5 = model.getString(58);
        sellPrice5Text.setText(sellPrice5);
        sellPrice5Text.setTextColor(StockFormatter.compareStringColor(sellPrice5, preClose));
        String sellPrice4 = model.getString(56);
        sellPrice4Text.setText(sellPrice4);
        sellPrice4Text.setTextColor(StockFormatter.compareStringColor(sellPrice4, preClose));
        String sellPrice3 = model.getString(54);
        sellPrice3Text.setText(sellPrice3);
        sellPrice3Text.setTextColor(StockFormatter.compareStringColor(sellPrice3, preClose));
        String sellPrice2 = model.getString(52);
        sellPrice2Text.setText(sellPrice2);
        sellPrice2Text.setTextColor(StockFormatter.compareStringColor(sellPrice2, preClose));
        String sellPrice1 = model.getString(50);
        sellPrice1Text.setText(sellPrice1);
        sellPrice1Text.setTextColor(StockFormatter.compareStringColor(sellPrice1, preClose));

        String sellVolume5 = model.getString(59);
        sellVolume5Text.setText(sellVolume5);
        sellVolume5Text.setTextColor(Color.BLACK);
        String sellVolume4 = model.getString(57);
        sellVolume4Text.setText(sellVolume4);
        sellVolume4Text.setTextColor(Color.BLACK);
        String sellVolume3 = model.getString(55);
        sellVolume3Text.setText(sellVolume3);
        sellVolume3Text.setTextColor(Color.BLACK);
        String sellVolume2 = model.getString(53);
        sellVolume2Text.setText(sellVolume2);
        sellVolume2Text.setTextColor(Color.BLACK);
        String sellVolume1 = model.getString(51);
        sellVolume1Text.setText(sellVolume1);
        sellVolume1Text.setTextColor(Color.BLACK);

        String buyPrice5 = model.getString(48);
        buyPrice5Text.setText(buyPrice5);
        buyPrice5Text.setTextColor(StockFormatter.compareStringColor(buyPrice5, preClose));
        String buyPrice4 = model.getString(46);
        buyPrice4Text.setText(buyPrice4);
        buyPrice4Text.setTextColor(StockFormatter.compareStringColor(buyPrice4, preClose));
        String buyPrice3 = model.getString(44);
        buyPrice3Text.setText(buyPrice3);
        buyPrice3Text.setTextColor(StockFormatter.compareStringColor(buyPrice3, preClose));
        String buyPrice2 = model.getString(42);
        buyPrice2Text.setText(buyPrice2);
        buyPrice2Text.setTextColor(StockFormatter.compareStringColor(buyPrice2, preClose));
        String buyPrice1 = model.getString(40);
        buyPrice1Text.setText(buyPrice1);
        buyPrice1Text.setTextColor(StockFormatter.compareStringColor(buyPrice1, preClose));

        String buyVolume5 = model.getString(49);
        buyVolume5Text.setText(buyVolume5);
        buyVolume5Text.setTextColor(Color.BLACK);
        String buyVolume4 = model.getString(47);
        buyVolume4Text.setText(buyVolume4);
        buyVolume4Text.setTextColor(Color.BLACK);
        String buyVolume3 = model.getString(45);
        buyVolume3Text.setText(buyVolume3);
        buyVolume3Text.setTextColor(Color.BLACK);
        String buyVolume2 = model.getString(43);
        buyVolume2Text.setText(buyVolume2);
        buyVolume2Text.setTextColor(Color.BLACK);
        String buyVolume1 = model.getString(41);
        buyVolume1Text.setText(buyVolume1);
        buyVolume1Text.setTextColor(Color.BLACK);

        String upPrice = model.getString(29);
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "TFI_20_UPPRICE = " + upPrice);
        stopUpText.setText(upPrice);
        stopUpText.setTextColor(StockFormatter.compareStringColor(upPrice, preClose));
        String downPrice = model.getString(30);
        Logger.logDebugTag("HK_TradeBuySellSGT_SendOrder_Base", "TFI_20_DOWNPRICE = " + downPrice);
        stopDownText.setText(downPrice);
        stopDownText.setTextColor(StockFormatter.compareStringColor(downPrice, preClose));
        // This method can only hide hkRightText. When withoutRight is false, the visibility is
        // left as it was.
        if (withoutRight) {
            hkRightText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Holds the context passed to either constructor.
     */
    public Context context15;

}
