/*
 * Drives a Hong Kong stock buy or sell order form: the subclass type decides the side, and a
 * five-character code starts a trade-session stock query. That query's reply on tradeHandler fills
 * name, prices, currency and lot size, then chains a market-3 quote request answered on
 * quoteHandler. Price edits recompute the tick from the band tables and requery the maximum
 * tradable quantity; amount edits refresh turnover and may warn when the amount exceeds that
 * maximum. Commit validates, optionally runs a fee query raced against a five-second timer, shows
 * one confirmation, may ask for the password, then sends a new order or, in modify mode, a modify
 * request.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import obnonia.qlmobile.data.TextPair;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * Shared base for the buy and sell panels. onFinishInflate sets tradeSide to 1 for
 * HK_TradeBuySell_BuyOrder instances and to 2 for every other subclass, and most branches below
 * switch on that value.
 */
public class HK_TradeBuySell_SendOrder_Base extends HK_TradeBuySell_Base {
    /**
     * These flags are static, so every instance of this class shares them, buy and sell panels
     * alike. The stock-info reply sets each one from whether its column was non-empty, and
     * autoRequestStock clears them all. quoteHandler reads hasStockName to decide whether to
     * overwrite the name with the quote's code text.
     */
    public static boolean hasStockName = false;
    public static boolean hasNowPrice = false;
    public static boolean hasBuy1Price = false;
    public static boolean hasSell1Price = false;
    // labels
    public Button btnBack;
    public View.OnClickListener backClickListener;
    public TextView txtAccount;

    public EditText etCode;
    public TextWatcher codeWatcher;
    public TextView txtName;
    public TextView txtTrade1, txtTrade1Num;
    public TextView txtTrade2, txtTrade2Num;
    public TextView txtPriceNum;
    public TextView txtQuantityNum;

    public TextView txtUsableNum;
    public TextView txtMoneyType;
    public TextView txtTradePrice;
    public Button btnPriceMinus;
    public View.OnClickListener priceMinusListener;
    public EditText etTradePrice;
    public TextWatcher priceWatcher;
    public Button btnPricePlus;
    public View.OnClickListener pricePlusListener;
    public TextView txtPriceDiff;
    public TextView txtTradeAmount;
    public Button btnAmountMinus;
    public View.OnClickListener amountMinusListener;
    public EditText etTradeAmount;
    public TextWatcher amountWatcher;
    public Button btnAmountPlus;
    public View.OnClickListener amountPlusListener;
    public TextView txtAmountChange;
    public TextView txtTurnover;
    public Spinner spinnerTradeType;
    public AdapterView.OnItemSelectedListener tradeTypeListener;
    public Button btnHelp;
    public View.OnClickListener helpClickListener;
    public Button btnCommit;
    public View.OnClickListener commitClickListener;

    public Button btnReset;
    public View.OnClickListener resetClickListener;
    HK_TradeBuySell_StockBoard stockBoard;
    String defaultPrice;
    /**
     * Tick table for prices scaled by 10000: the first i where the scaled price is below
     * priceBands[i] selects priceSteps[i]. For example 0.2 becomes 2001 after the callers' +1, is
     * below 2500, and steps by 10 (0.001); 1.5 becomes 15001, is below 100000, and steps by 100
     * (0.01).
     */
    public final int[] priceBands = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000};
    /**
     * Index 0 pairs band 0 with step 0, so only a negative scaled price selects it, and a scaled
     * price at or above the last band matches nothing and gets step 0. adjustPriceByStep loops
     * over one array while indexing the other, so both must keep the same length.
     */
    public final int[] priceSteps = {0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};
    // settings
    public int tradeType = 3;
    /**
     * 1 means buy and 2 sell. It picks the request menu position (sell 2, anything else 1), which
     * book column seeds the default price, and which labels and rows are shown.
     */
    public int tradeSide = 1;
    /**
     * Only the values 3, 4 and 11 make showBackButton reveal the back button.
     */
    public int pageType = -1;
    public int pendingPageType = -1;
    /**
     * Entry-mode flags, set as a group by initFromModifyOrder and initFromKeepStock. While any of
     * them is true, reaching five code characters does not start the lookup. fromModifyOrder also
     * stops replies and the trade-type listener from replacing the price, and routes sendOrder to
     * the modify request.
     */
    public boolean fromStockSell = false;
    public boolean fromModifyOrder = false;
    public boolean fromStockBuy = false;
    public boolean fromStockQuote = false;


    // data
    public String inputText = new String();
    /**
     * Currency code from column 6 of the stock-info reply; queryMaxQuantity substitutes 4,
     * labelled 港元, while it is still 0.
     */
    int moneyType;
    /**
     * Shares per lot, taken from column 35 of the stock-info reply and then overwritten by the
     * quote. The amount buttons move by this many, and the buy-side maximum calculation only runs
     * while it is above 0.
     */
    public int lotSize = 0;
    /**
     * Column-id-to-value map of the order or holding the form was opened from. detailData supplies
     * code (8), order number (10), available holding (22), quantity (38) and price (39);
     * extendData supplies market (7) and trade-type code (60).
     */
    public Map<Integer, String> detailData = new HashMap<Integer, String>();
    public Map<Integer, String> extendData = new HashMap<Integer, String>();
    public Double extraPriceA = 0.0;
    public Double extraPriceB = 0.0;
    /**
     * Count of digits after the decimal point in the last price passed to setPrice.
     */
    int priceDotLen = 0;
    public int exchangeType = 0;
    public int stockType = 0;
    AppSettings accountSettings;
    /**
     * Set when a 1145 message is handled. The fee timer posts its own 1145 only while this is
     * still false, so a fee reply handled first suppresses the timeout path.
     */
    public boolean queryReturned = false;
    /**
     * True from the moment the confirmation dialog is built until a button or cancel closes it.
     * showEntrustConfirmDialog refuses to open a second one, which matters because both the fee
     * reply and the timer can post 1145.
     */
    public boolean confirmShowing = false;
    /**
     * Fee name/value rows from the last fee reply; they are cleared before each refill and
     * appended to the confirmation text.
     */
    protected ArrayList<TextPair> feeList = new ArrayList<TextPair>();
    /**
     * True once the stock-info reply carried any of now, bid or ask. quoteHandler then leaves the
     * price rows alone, and the stock board is fed from the trade reply instead. autoRequestStock
     * resets it, and hkFlag 2 forces it back to false.
     */
    boolean priceFromTrade = false;
    /**
     * Raw strings of the last stock-info reply's now, bid and ask columns, possibly empty.
     */
    String nowPrice = new String();
    String buy1Price = new String();
    String sell1Price = new String();
    /**
     * Fee-reply timeout timer; startAutoQueryTimer cancels any previous one before scheduling a
     * new one.
     */
    protected Timer queryTimer;

    // 交易请求结果处理
    Handler tradeHandler = new Handler() {
        // Receives the trade-session replies, since each request here calls
        // setHandler(tradeHandler) just before sending. what 200 is success with arg1 naming the
        // request, 201 failure, 202 timeout, 203 disconnect, 204 lock and 104 relogin. 1145 is
        // posted locally to open the confirmation.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 104:
                    app.showReloginDialog(app.mainTabHost, msg);
                    break;
                case 200:
                    if (msg.arg1 == 36) {
                        // 费用查询结果
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        feeList.clear();
                        for (int row = 0; row < table.getRowCount(); row++) {
                            table.seekRow(row);
                            String name = table.getString(25);
                            String value = table.getString(26);
                            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", name + ", " + value);
                            if (name != null && name.length() > 0) {
                                TextPair pair = new TextPair(name, value);
                                feeList.add(pair);
                            }
                        }
                        Message next = new Message();
                        next.what = 1145;
                        HK_TradeBuySell_SendOrder_Base.this.tradeHandler.sendMessage(next);
                        break;
                    }
                    if (msg.arg1 == 26) {
                        // Maximum-tradable reply. For a buy, the fee calculator converts the money
                        // in column 31 (empty becomes 0) into a share count from the current
                        // price, currency and lot size. A negative result shows as 0, and an
                        // unparsable price shows 0. Without a price or a positive lotSize the
                        // usable count is left as it was. For a sell, the count comes straight
                        // from column 23.
                        Logger.logInfo("------------[146,26]  获取到最大可交易数量-----------------");
                        setLoading(false);
                        onQueryFinished();
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        if (tradeSide == 1) {
                            String maxMoney = table.getString(31);
                            Logger.logDebug("HK_TradeBuySell_SendOrder_Base最大可用资金--->" + maxMoney);
                            if (TextUtils.isEmpty(maxMoney)) {
                                maxMoney = "0";
                            }
                            Logger.logDebug("HK_TradeBuySell_SendOrder_Base最大可用资金2--->" + maxMoney);
                            String price = etTradePrice.getText().toString();
                            if (maxMoney.length() > 0 && lotSize > 0 && price != null && price.length() > 0) {
                                try {
                                    int maxNum = (int) app.feeCalculator.computeNetAmount(9L, Double.parseDouble(maxMoney),
                                            moneyType, Double.valueOf(price).doubleValue(), lotSize);
                                    Logger.logInfo("最大可买数量--->" + maxNum);
                                    txtUsableNum.setText(String.valueOf(maxNum >= 0 ? maxNum : 0));
                                } catch (NumberFormatException e) {
                                    Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "230");
                                    txtUsableNum.setText("0");
                                }
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base",
                                        "Buy->Func_QueryMaxNum amout = " + txtUsableNum.getText().toString());
                            }
                            break;
                        }
                        if (tradeSide == 2) {
                            int wtsl = table.getInt(23);
                            txtUsableNum.setText(String.valueOf(wtsl));
                            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Sell->Func_QueryMaxNum WTSL = " + wtsl);
                        }
                        break;
                    }
                    if (msg.arg1 == 2) {
                        // On the buy side, rows whose column 6 equals 4 (the value
                        // queryMaxQuantity uses as its 港元 default) feed column 22 into the
                        // quantity row. Empty values or values containing a minus sign show as 0,
                        // and with several matching rows the last one stays displayed.
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        int count = table.getRowCount();
                        for (int row = 0; row < count; row++) {
                            table.seekRow(row);
                            if (table.getInt(6) == 4 && tradeSide == 1) {
                                String gml = table.getString(22);
                                if (gml == null || gml.length() <= 0 || gml.contains("-")) {
                                    gml = "0";
                                }
                                txtQuantityNum.setText(gml);
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Func_QueryMaxNum GML = " + gml);
                            }
                        }
                        break;
                    }
                    if (msg.arg1 == 20) {
                        // Stock-info reply: column 9 is the name, 7 exchange type, 31 stock type,
                        // 21 the previous close used for colouring, 25 now, 40 bid and 50 ask.
                        // Column 6 is the currency code, 15 the currency text and 35 the lot size.
                        // Empty price columns display as ----.
                        setLoading(false);
                        onQueryFinished();
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        String str = table.getString(9);
                        if (str.length() > 0) {
                            hasStockName = true;
                            txtName.setText(str);
                        } else {
                            hasStockName = false;
                        }
                        exchangeType = table.getInt(7);
                        stockType = table.getInt(31);
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);
                        String yesterday = table.getString(21);
                        String now = table.getString(25);
                        nowPrice = "";
                        nowPrice = now;
                        if (nowPrice.length() > 0) {
                            priceFromTrade = true;
                            hasNowPrice = true;
                        } else {
                            hasNowPrice = false;
                            now = "----";
                        }
                        txtPriceNum.setText(now);
                        txtPriceNum.setTextColor(StockFormatter.compareStringColor(now, yesterday));
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Trade   stockprice = " + now);
                        String buy1 = table.getString(40);
                        buy1Price = "";
                        buy1Price = buy1;
                        if (buy1Price.length() > 0) {
                            priceFromTrade = true;
                            hasBuy1Price = true;
                        } else {
                            hasBuy1Price = false;
                            buy1 = "----";
                        }
                        txtTrade1Num.setText(buy1);
                        txtTrade1Num.setTextColor(StockFormatter.compareStringColor(buy1, yesterday));
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Trade   buy1 = " + buy1);
                        String sell1 = table.getString(50);
                        sell1Price = "";
                        sell1Price = sell1;
                        if (sell1Price.length() > 0) {
                            priceFromTrade = true;
                            hasSell1Price = true;
                        } else {
                            hasSell1Price = false;
                            sell1 = "----";
                        }
                        txtTrade2Num.setText(sell1);
                        txtTrade2Num.setTextColor(StockFormatter.compareStringColor(sell1, yesterday));
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Trade   sell1 = " + sell1);
                        // A default price applies only when some price came back and the selected
                        // trade type's code is not 1, and a form opened for modification keeps its
                        // own price. A sell starts at the bid (40) and a buy at the ask (50). If
                        // that value is -- or starts with 0.000, it falls back to now (25), then
                        // to the previous close (21). With hkPriceGameFlag 1 the field gets the
                        // raw now price, but defaultPrice still records the fallback result.
                        if (priceFromTrade
                                && accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code != 1) {
                            if (!fromModifyOrder) {
                                if (tradeSide == 2) {
                                    str = table.getString(40);
                                } else if (tradeSide == 1) {
                                    str = table.getString(50);
                                }
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "sell1 = " + str);
                                if (str.compareToIgnoreCase("--") == 0 || str.startsWith("0.000")) {
                                    str = table.getString(25);
                                    Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "now = " + table.getString(25));
                                    if (str.compareToIgnoreCase("--") == 0 || str.startsWith("0.000")) {
                                        str = table.getString(21);
                                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "yest = " + table.getString(21));
                                    }
                                }
                                if (QLMobile.hkPriceGameFlag == 1) {
                                    etTradePrice.setText(nowPrice);
                                } else {
                                    etTradePrice.setText(str);
                                }
                                defaultPrice = str;
                            }
                            // The tick shown beside the price uses the same +1 scaling as the step
                            // buttons. For example 1.5 becomes 15001, which is below 100000, so
                            // the step is 100/10000 = 0.01. A non-numeric price such as - shows 0.
                            String price = etTradePrice.getText().toString();
                            if (price.length() >= 0 && price.compareTo("-") != 0) {
                                String step;
                                try {
                                    int nPrice = (int) (Double.parseDouble(price) * 10000.0) + 1;
                                    step = String.valueOf(getPriceStep(nPrice) / 10000.0);
                                } catch (NumberFormatException e) {
                                    Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "486");
                                    step = "0";
                                }
                                txtPriceDiff.setText(step);
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Hq   stockprice_diff = " + step);
                            } else {
                                txtPriceDiff.setText("0");
                            }
                        }
                        // With hkFlag 2 all trade-derived price flags are dropped, so the stock
                        // board is not fed from this reply and the later quote reply fills the
                        // price rows instead.
                        if (app.hkFlag == 2) {
                            priceFromTrade = false;
                            hasNowPrice = false;
                            hasBuy1Price = false;
                            hasSell1Price = false;
                        }
                        if (priceFromTrade) {
                            stockBoard.updateMarketData(table, priceFromTrade);
                        }
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base",
                                "m_hkrights = " + app.hkFlag + ", m_bPriceFromTrade = " + priceFromTrade
                                + ", m_strNow=" + nowPrice + ", m_str_B1=" + buy1Price + ", m_str_S1=" + sell1Price);
                        moneyType = table.getInt(6);
                        String currency = table.getString(15);
                        Logger.logInfo("币种----------->" + currency);
                        txtMoneyType.setText(currency);
                        lotSize = table.getInt(35);
                        txtAmountChange.setText(String.valueOf(lotSize));
                        // The amount resets to 0 only for a fresh entry. The watcher is detached
                        // around the setText, so this programmatic value opens no over-quantity
                        // tip and refreshes no turnover.
                        if (!fromModifyOrder && !fromStockSell) {
                            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
                            etTradeAmount.removeTextChangedListener(amountWatcher);
                            etTradeAmount.setText("0");
                            etTradeAmount.addTextChangedListener(amountWatcher);
                        }
                        // 继续请求行情
                        app.setQuoteHandler(quoteHandler);
                        StockModels.StockCode[] codes = {new StockModels.StockCode()};
                        codes[0].market = 3;
                        codes[0].code = etCode.getText().toString();
                        NetRequests.sendCode36(app.quoteNetClient, codes, 1);
                        break;
                    }
                    if (msg.arg1 == 32) {
                        setLoading(false);
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        // Order accepted: column 10 is shown as the order number, and resetForm
                        // runs, which clears the code as well unless in modify mode.
                        String message = "委托编号：" + table.getString(10);
                        firstDialog = new AlertDialog.Builder(app.mainTabHost)
                                .setTitle("委托已发送").setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        firstDialog.show();
                        resetForm();
                        break;
                    }
                    if (msg.arg1 == 31) {
                        setLoading(false);
                        RecordTable table = (RecordTable) msg.obj;
                        table.first();
                        // Modify accepted: column 10 is shown, but unlike a new order the form is
                        // left as it is.
                        String message = "委托编号：" + table.getString(10);
                        secondDialog = new AlertDialog.Builder(app.mainTabHost)
                                .setTitle("改单成功").setMessage(message)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        secondDialog.show();
                        break;
                    }
                    if (msg.arg1 == 28) {
                        setLoading(false);
                        // Cancel accepted; only a title is shown.
                        thirdDialog = new AlertDialog.Builder(app.mainTabHost)
                                .setTitle("撤单成功")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).create();
                        thirdDialog.show();
                    }
                    break;
                case 201:
                    // When the stock-info request itself fails (arg1 20), the market-3 quote
                    // request is still sent so the form can fill from quote data. Other failures
                    // go to onErrorMessage, which expects obj to be a String. An obj equal to
                    // 委托密码有误 sets tradeReady, so the next confirmation asks for the password
                    // again.
                    Logger.logWarnTag("HK_TradeBuySell_SendOrder_Base", "----------------[146,20] error -------------");
                    if (msg.arg1 == 20) {
                        Logger.logInfo("----------------[146,20] error,start[146,36]  -------------");
                        app.setQuoteHandler(quoteHandler);
                        StockModels.StockCode[] codes = {new StockModels.StockCode()};
                        codes[0].market = 3;
                        codes[0].code = etCode.getText().toString();
                        NetRequests.sendCode36(app.quoteNetClient, codes, 1);
                        break;
                    }
                    onErrorMessage(msg);
                    if (((String) msg.obj).compareTo("委托密码有误") == 0) {
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", " PasswordFirstPopup = true");
                        app.tradeReady = true;
                    }
                    break;
                case 202:
                    onTimeoutMessage(msg);
                    break;
                case 203:
                    onDisconnectMessage(msg);
                    break;
                case 204:
                    onLockMessage(msg);
                    break;
                case 1145:
                    // 费用查询已返回或超时，弹出委托确认
                    queryReturned = true;
                    showEntrustConfirmDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 行情请求结果处理
    Handler quoteHandler = new Handler() {
        // Handles the market-3 quote reply requested after the stock-info step; what 100 means
        // data is available in app.tradeStocks, and 102 is an error.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    Logger.logInfo("-------------------[146,36] 获取到股票行情数据--------------");
                    // With no quote rows, the loading state ends and the maximum tradable quantity
                    // is queried with whatever the form holds.
                    if (app.tradeStocks.size() < 1) {
                        setLoading(false);
                        onQueryFinished();
                        queryMaxQuantity(etCode.getText().toString());
                        break;
                    }
                    Quote quote = null;
                    // The loop leaves quote pointing at the last entry. A single suspended stock
                    // returns at once, skipping super.handleMessage and every display update.
                    for (int i = 0; i < app.tradeStocks.size(); i++) {
                        quote = app.tradeStocks.get(i);
                        if (quote.isSuspended() && app.tradeStocks.size() == 1) {
                            return;
                        }
                    }
                    // The quote's code text replaces the name only when the trade reply had none,
                    // and it is drawn in a fixed blue.
                    if (!hasStockName) {
                        txtName.setText(quote.codeText);
                        txtName.setTextColor(Color.rgb(0, 73, 164));
                        Logger.logDebug("HK_TradeBuySell_SendOrder_Base[146,36]行情证券名称--->stockname = " + quote.codeText);
                    }
                    // Lot size is always taken from the quote here, overriding column 35 of the
                    // trade reply.
                    lotSize = quote.lotSize;
                    txtAmountChange.setText(String.valueOf(lotSize));
                    // Prices come from the quote only if the trade reply supplied none. Values are
                    // scaled integers formatted with quote.precision; highPrice fills the
                    // current-price row, and lastClose drives the colours.
                    if (!priceFromTrade) {
                        String now = StockFormatter.formatScaled(quote.highPrice, 0, quote.precision);
                        if (now.length() <= 0) {
                            now = "----";
                        }
                        txtPriceNum.setText(now);
                        txtPriceNum.setTextColor(StockFormatter.compareColor(quote.highPrice, quote.lastClose));
                        Logger.logDebug("HK_TradeBuySell_SendOrder_Base[146,36]行情现价stockprice = " + now);
                        String buy1 = StockFormatter.formatScaled(quote.bidPrices[0], 0, quote.precision);
                        if (buy1.length() <= 0) {
                            buy1 = "----";
                        }
                        txtTrade1Num.setText(buy1);
                        txtTrade1Num.setTextColor(StockFormatter.compareColor(quote.bidPrices[0], quote.lastClose));
                        Logger.logDebug("HK_TradeBuySell_SendOrder_Base[146,36]行情买一价buy1 = " + buy1);
                        String sell1 = StockFormatter.formatScaled(quote.askPrices[0], 0, quote.precision);
                        if (sell1.length() <= 0) {
                            sell1 = "----";
                        }
                        txtTrade2Num.setText(sell1);
                        txtTrade2Num.setTextColor(StockFormatter.compareColor(quote.askPrices[0], quote.lastClose));
                        Logger.logDebug("HK_TradeBuySell_SendOrder_Base[146,36]行情卖一价sell1 = " + sell1);
                        // Same default-price rule as the trade reply. It reads the bid or ask
                        // label just set, then falls back to highPrice and then lastClose when the
                        // label is -- or starts with 0.000.
                        if (accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code != 1) {
                            if (!fromModifyOrder) {
                                String price = new String();
                                if (tradeSide == 2) {
                                    price = txtTrade1Num.getText().toString();
                                } else if (tradeSide == 1) {
                                    price = txtTrade2Num.getText().toString();
                                }
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "sell1 = " + price);
                                if (price.compareToIgnoreCase("--") == 0 || price.startsWith("0.000")) {
                                    price = StockFormatter.formatScaled(quote.highPrice, 0, quote.precision);
                                    Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "now = " + price);
                                    if (price.compareToIgnoreCase("--") == 0 || price.startsWith("0.000")) {
                                        price = StockFormatter.formatScaled(quote.lastClose, 0, quote.precision);
                                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "yest = " + price);
                                    }
                                }
                                if (QLMobile.hkPriceGameFlag == 1) {
                                    etTradePrice.setText(txtPriceNum.getText().toString());
                                } else {
                                    etTradePrice.setText(price);
                                }
                                defaultPrice = price;
                            }
                            String priceText = etTradePrice.getText().toString();
                            if (priceText.length() >= 0 && priceText.compareTo("-") != 0) {
                                String step;
                                try {
                                    int nPrice = (int) (Double.parseDouble(priceText) * 10000.0) + 1;
                                    step = String.valueOf(getPriceStep(nPrice) / 10000.0);
                                } catch (NumberFormatException e) {
                                    Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "486");
                                    step = "0";
                                }
                                txtPriceDiff.setText(step);
                                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Hq   stockprice_diff = " + step);
                            } else {
                                txtPriceDiff.setText("0");
                            }
                        }
                        // stockBoard must have been set through setStockBoard before any quote
                        // arrives.
                        stockBoard.updateStock(quote, priceFromTrade);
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

    /**
     * Enter in the code box pads a short code to five digits and consumes the key only when
     * padding happened. That setText fires codeWatcher, which can start the stock lookup.
     */
    View.OnKeyListener codeKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                return padStockCode();
            }
            return false;
        }
    };

    /**
     * Losing focus pads the code the same way, ignoring the result.
     */
    View.OnFocusChangeListener codeFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                padStockCode();
            }
        }
    };

    public HK_TradeBuySell_SendOrder_Base(Context context) {
        super(context);
    }

    public HK_TradeBuySell_SendOrder_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests the maximum tradable quantity for zqdm, and the reply is handled under arg1 26. A
     * buy passes the entered price, 1 and the lot size; a sell passes price "0" and 2. Both use
     * the sub-account found for 9, the stored currency and stock type, and the selected trade
     * type's code.
     */
    private void queryMaxQuantity(String zqdm) {
        if (moneyType == 0) {
            moneyType = 4;
            txtMoneyType.setText("港元");
        }
        if (tradeSide == 1) {
            String gdzh = app.tradeAccountBase.findSubAccountName(9);
            String price = etTradePrice.getText().toString();
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base",
                    "zqdm = " + zqdm + ", gdzh = " + gdzh + ", price = " + price + ", moneytype = " + moneyType);
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryMaxTradable(gdzh, 9, zqdm, price, 1, moneyType, stockType,
                    accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code, lotSize);
        } else if (tradeSide == 2) {
            String gdzh = app.tradeAccountBase.findSubAccountName(9);
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base",
                    "zqdm = " + zqdm + ", gdzh = " + gdzh + ", moneytype = " + moneyType);
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryMaxTradableBasic(gdzh, 9, zqdm, "0", 2, moneyType, stockType,
                    accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Order matters here. tradeSide comes first because bindViews picks labels and visibility by
     * side. The config comes next because bindViews reads tradeTypes and turnoverEnabled.
     * onFormPrepared runs only for a fresh form.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "onFinishInflate");
        if (this instanceof HK_TradeBuySell_BuyOrder) {
            tradeSide = 1;
        } else {
            tradeSide = 2;
        }

        loadTradeConfig();

        bindViews();
        if (!fromModifyOrder && !fromStockSell)
            onFormPrepared();
    }


    /**
     * Each view group is looked up only while its fields are still null, so repeated calls keep
     * existing views. The listener fields are attached as they stand, so initListeners must have
     * filled them first. The sell side hides the quantity row and relabels the usable, price,
     * amount and commit views.
     */
    protected void bindViews() {
        if (txtAccount == null)
            txtAccount = (TextView) findViewById(R.id.txt_account);
        if (etCode == null && txtName == null) {
            etCode = (EditText) findViewById(R.id.edit_code);
            etCode.addTextChangedListener(codeWatcher); // 限制输入框输入长度
            etCode.setOnKeyListener(codeKeyListener);
            txtName = (TextView) findViewById(R.id.txt_name);
        }
        if (txtTrade1 == null && txtTrade1Num == null &&
                txtTrade2 == null && txtTrade2Num == null &&
                txtPriceNum == null) {

            txtTrade1 = (TextView) findViewById(R.id.txt_trade_1);
            txtTrade1Num = (TextView) findViewById(R.id.txt_trade_1_num);
            txtTrade2 = (TextView) findViewById(R.id.txt_trade_2);
            txtTrade2Num = (TextView) findViewById(R.id.txt_trade_2_num);
            txtPriceNum = (TextView) findViewById(R.id.txt_price_num);
        }
        if (txtQuantityNum == null) {
            txtQuantityNum = (TextView) findViewById(R.id.txt_quantity_num);
            if (tradeSide == 2) {
                ((TextView) findViewById(R.id.txt_quantity)).setVisibility(GONE);
                txtQuantityNum.setVisibility(GONE);
            }
        }
        if (txtUsableNum == null) {
            txtUsableNum = (TextView) findViewById(R.id.txt_usable_num);
            TextView txtUsable = (TextView) findViewById(R.id.txt_usable);
            if (tradeSide == 2)
                txtUsable.setText("可卖数量：");
        }
        if (txtMoneyType == null)
            txtMoneyType = (TextView) findViewById(R.id.txt_money_type);
        if (txtTradePrice == null && btnPriceMinus == null &&
                etTradePrice == null && btnPricePlus == null &&
                txtPriceDiff == null) {

            txtTradePrice = (TextView) findViewById(R.id.txt_trade_price);
            if (tradeSide == 2)
                txtTradePrice.setText("卖出价格：");
            btnPriceMinus = (Button) findViewById(R.id.button_trade_price_minus);
            btnPriceMinus.setOnClickListener(priceMinusListener);
            etTradePrice = (EditText) findViewById(R.id.edit_trade_price);
            etTradePrice.addTextChangedListener(priceWatcher); // 买入价格事件监听
            btnPricePlus = (Button) findViewById(R.id.button_trade_price_plus);
            btnPricePlus.setOnClickListener(pricePlusListener);
            txtPriceDiff = (TextView) findViewById(R.id.txt_price_diff_num);

        }
        if (txtTradeAmount == null && btnAmountMinus == null &&
                etTradeAmount == null && btnAmountPlus == null &&
                txtAmountChange == null) {

            txtTradeAmount = (TextView) findViewById(R.id.txt_trade_amount);
            if (tradeSide == 2)
                txtTradeAmount.setText("卖出数量：");
            btnAmountMinus = (Button) findViewById(R.id.button_trade_amount_minus);
            btnAmountMinus.setOnClickListener(amountMinusListener);
            etTradeAmount = (EditText) findViewById(R.id.edit_trade_amount);
            etTradeAmount.addTextChangedListener(amountWatcher);
            btnAmountPlus = (Button) findViewById(R.id.button_trade_amount_plus);
            btnAmountPlus.setOnClickListener(amountPlusListener);
            txtAmountChange = (TextView) findViewById(R.id.txt_amount_change_num);
        }
        if (txtTurnover == null) {
            txtTurnover = (TextView) findViewById(R.id.txt_cjje_num);
            // The turnover row is shown only when turnoverEnabled; updateTurnoverAmount does
            // nothing under the same flag.
            findViewById(R.id.line_cjje).setVisibility(accountSettings.turnoverEnabled ? VISIBLE : GONE);
        }
        if (spinnerTradeType == null && btnHelp == null) {
            spinnerTradeType = (Spinner) findViewById(R.id.spinner_trade_type);
            // The spinner lists accountSettings.tradeTypes directly, so spinner positions are list
            // indexes, and the selected entry's code is what the requests send.
            ArrayAdapter spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, accountSettings.tradeTypes);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTradeType.setAdapter(spinnerAdapter);
            spinnerTradeType.setOnItemSelectedListener(tradeTypeListener);
            spinnerTradeType.setSelection(0);
            btnHelp = (Button) findViewById(R.id.button_help);
            btnHelp.setOnClickListener(helpClickListener);
        }
        if (btnCommit == null && btnReset == null) {

            btnCommit = (Button) findViewById(R.id.button_commit);
            btnCommit.setOnClickListener(commitClickListener);
            if (tradeSide == 1) {
                btnCommit.setBackgroundResource(R.drawable.trade_imgbutton_red);
                btnCommit.setText("买  入");
            } else if (tradeSide == 2) {
                btnCommit.setBackgroundResource(R.drawable.trade_imgbutton_green);
                btnCommit.setText("卖  出");
            }
            btnReset = (Button) findViewById(R.id.button_reset);
            btnReset.setOnClickListener(resetClickListener);
        }

    }

    /**
     * Creates the listener objects held in the fields above; it must run before bindViews, which
     * only attaches them.
     */
    protected void initListeners() {

        // Code 1 turns price entry off: price and usable show -, and both step buttons are
        // disabled; sendOrder then sends 0 as the price. Any other code re-enables entry and turns
        // a leftover - into 0. For a code of five or more characters outside modify mode, it
        // copies the current-price label into the field in both branches, which triggers
        // priceWatcher.
        tradeTypeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                tradeType = accountSettings.tradeTypes.get(pos).code;
                Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base",   "m_spinner_trade_type_Listener--->index = " + pos + ", m_iSel_TradeType = " + tradeType);
                if (tradeType == 1) {
                    txtUsableNum.setText("-");
                    etTradePrice.setText("-");
                    etTradePrice.setEnabled(false);
                    etTradePrice.setFocusable(false);
                    etTradePrice.setFocusableInTouchMode(false);
                    etTradePrice.clearFocus();
                    btnPriceMinus.setEnabled(false);
                    btnPricePlus.setEnabled(false);
                } else {
                    etTradePrice.setEnabled(true);
                    etTradePrice.setFocusable(true);
                    etTradePrice.setFocusableInTouchMode(true);

                    btnPriceMinus.setEnabled(true);
                    btnPricePlus.setEnabled(true);
                    if (etTradePrice.getText().toString().startsWith("-")) {
                        etTradePrice.setText("0");
                        txtPriceDiff.setText("0");
                    }

                    String zqdm = etCode.getText().toString();
                    if (zqdm != null && zqdm.length() >= 5 && !fromModifyOrder) {
                        String sell1 = txtPriceNum.getText().toString();
                        if (QLMobile.hkPriceGameFlag == 1) {
                            etTradePrice.setText(txtPriceNum.getText().toString());
                        } else {
                            etTradePrice.setText(sell1);
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        };


        // Steps the price down one tick in units of 1/10000. For example 1.5 parses to 15001,
        // drops by 100 to 14901, is floored to 14900 and shows as 1.490. An unparsable price
        // leaves 0, which stays 0. A negative result is clamped to 0 before formatting with three
        // decimals.
        priceMinusListener = new OnClickListener() {
            public void onClick(View arg0) {
                String str = etTradePrice.getText().toString();
                if (str.length() > 0) {
                    int nPrice = 0;
                    try {
                        nPrice = (int) (Double.parseDouble(str) * 10000) + 1;
                    } catch (NumberFormatException e) {
                        Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "857");
                    }
                    nPrice = adjustPriceByStep(nPrice, false);
                    double sz = nPrice / 10000.0;
                    if (sz < 0)
                        sz = 0.0;

                    DecimalFormat df = new DecimalFormat("0.000");
                    String str7 = String.valueOf(sz);
                    String result = df.format(sz);
                    etTradePrice.setText(result);
                }
            }
        };

        // Steps the price up one tick: 1.5 gives 15001 + 100 = 15101, floored to 15100, and shows
        // as 1.510. An unparsable price starts from 0 and becomes 0.001.
        pricePlusListener = new OnClickListener() {
            public void onClick(View arg0) {
                String str = etTradePrice.getText().toString();
                Logger.logDebugTag("price", "onClick str = " + str);
                if (str.length() > 0) {
                    int nPrice = 0;
                    try {
                        nPrice = (int) (Double.parseDouble(str) * 10000) + 1;
                    } catch (NumberFormatException e) {
                        Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "897");

                    }
                    nPrice = adjustPriceByStep(nPrice, true);
                    double sz = nPrice / 10000.0;
                    DecimalFormat df = new DecimalFormat("0.000");
                    String str7 = String.valueOf(sz);
                    String result = df.format(sz);
                    etTradePrice.setText(result);
                }
            }
        };

        // Moves the amount down one lot, never below 0, with an empty field counting as 0. For
        // example, with lotSize 500, 800 becomes 300 and 300 becomes 0.
        amountMinusListener = new OnClickListener() {
            public void onClick(View arg0) {
                String str = etTradeAmount.getText().toString();
                if (str == null || "".equals(str)) {
                    str = "0";
                }
                if (str.length() > 0) {
                    long sz = Long.parseLong(str);
                    if (sz < 0)
                        etTradeAmount.setText("0");
                    else {
                        sz -= lotSize;
                        if (sz < 0)
                            sz = 0;
                        etTradeAmount.setText(String.valueOf(sz));
                    }
                }
            }
        };

        // Moves the amount up one lot, with an empty field counting as 0; with lotSize 0 the
        // amount does not change.
        amountPlusListener = new OnClickListener() {
            public void onClick(View arg0) {
                String str = etTradeAmount.getText().toString();
                if (str == null || "".equals(str)) {
                    str = "0";
                }
                if (str.length() > 0) {
                    long sz = Long.parseLong(str);
                    sz += lotSize;
                    etTradeAmount.setText(String.valueOf(sz));
                }
            }
        };

        // Shows the configured trade-type help text in a dialog with a single button.
        helpClickListener = new OnClickListener() {
            public void onClick(View v) {
                fourthDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("交易盘别").setMessage(accountSettings.tradeTypeHelp)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                fourthDialog.show();
            }
        };

        // Nothing is sent here. With needFeeQuery the fee query runs, and its reply or timeout
        // opens the confirmation; otherwise the confirmation opens directly.
        commitClickListener = new OnClickListener() {
            public void onClick(View v) {
                boolean inputOK = validateInput();
                if (inputOK) {
                    if (accountSettings.needFeeQuery) {
                        submitDatedOrder();
                    } else {
                        showEntrustConfirmDialog();
                    }
                }
            }
        };

        // Reset keeps the code and book in modify mode (see resetForm) and reruns onFormPrepared
        // only for a fresh form.
        resetClickListener = new OnClickListener() {
            public void onClick(View v) {
                HK_TradeBuySell_SendOrder_Base.this.resetForm();
                if (!fromModifyOrder && !fromStockSell) {
                    onFormPrepared();
                }
            }
        };

        // Caps the code at five characters and starts the stock lookup when the length reaches
        // exactly five from fewer.
        codeWatcher = new TextWatcher() {
            private CharSequence temp;//监听前的文本
            private int editStart;//光标开始位置
            private int editEnd;//光标结束位置
            private int bef_count = 0;
            private int cur_count = 0;

            @Override
            public void afterTextChanged(Editable s) {
                editStart = etCode.getSelectionStart();
                editEnd = etCode.getSelectionEnd();

                //设置最大长度
                if (temp.length() > 5
                        && bef_count == 5) {
                    // If the text had five characters before the edit and now has more, the
                    // character just before the cursor is removed, the text is set again, and the
                    // cursor moves back one.
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart - 1;
                    etCode.setText(s);
                    etCode.setSelection(tempSelection);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                bef_count = s.length();
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + bef_count + ", before=" + before);

                // Only a change that starts below five characters can trigger the lookup, so
                // editing an already complete code does not refire it. The from flags block it for
                // forms filled programmatically.
                if (bef_count < 5) {
                    cur_count = s.length();
                    if (cur_count == 5 && !fromModifyOrder
                            && !fromStockQuote
                            && !fromStockBuy
                            && !fromStockSell
                            ) {
                        String szcode = s.toString();
                        autoRequestStock(szcode);
                    }

                }
            }
        };


        // A fourth decimal digit is deleted, and that edit re-enters this watcher. Once at most
        // three decimals remain, it updates the tick and, for a five-character code, reruns the
        // maximum-quantity query. A lone - (trade type code 1) only zeroes the tick.
        priceWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                Logger.logInfo("---------------买入价格EditTextWatcher----------------");
                //如果小数点后面的位数超过了3位 则删去多出的一位
                String str = s.toString();

                int pos = str.indexOf(".");
                if (pos > 0 && str.length() - pos - 1 > 3) {
                    s.delete(pos + 4, pos + 5);
                } else {
                    String szPrice = s.toString();
                    if (szPrice.length() > 0) {
                        if (szPrice.compareTo("-") == 0) {
                            txtPriceDiff.setText("0");
                        } else {

                            try {
                                int nPrice = (int) (Double.parseDouble(szPrice) * 10000) + 1;
                                String str7 = String.valueOf(getPriceStep(nPrice) / 10000.0);
                                txtPriceDiff.setText(str7);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logErrorTag("trade", "connect... "+e.getMessage());
                            }
                            Logger.logInfo("-----------------价格发生改变查询最大可买卖数量-------------------");
                            String zqdm = etCode.getText().toString();
                            if (!TextUtils.isEmpty(zqdm) && zqdm.length() == 5) {
                                queryMaxQuantity(zqdm);
                            }
                        }
                    }
                }

            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Turnover is refreshed on every change, before afterTextChanged trims extra decimals.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("price", "[TextWatcher][onTextChanged]" + s.toString());


                updateTurnoverAmount();
            }
        };


        // Every amount change, typed or from the lot buttons, may open the over-quantity tip and
        // refreshes turnover. Code that sets the amount programmatically detaches this watcher to
        // avoid both.
        amountWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.logDebugTag("amount", "[TextWatcher][onTextChanged]" + s.toString());

                showAvailNumTip();

                updateTurnoverAmount();
            }
        };
    }

    /**
     * Empty hook for subclasses, called after the stock-info, maximum-quantity and empty-quote
     * replies.
     */
    public void onQueryFinished() {
    }


    /**
     * Empty hook for subclasses, called for a fresh form at inflate and on reset.
     */
    public void onFormPrepared() {
    }


    /**
     * Empty hook for subclasses, called after initFromModifyOrder or initFromKeepStock has filled
     * the form.
     */
    public void onFormInitialized() {
    }


    /**
     * Zeroes price and amount in every mode. Only outside modify mode does it also clear the code,
     * name, book, usable and quantity rows, currency, turnover and trade type, so a modify form
     * keeps the order it edits. These setText calls fire the price and amount watchers.
     */
    public void resetForm() {
        etTradePrice.setText("0");
        etTradeAmount.setText("0");
        if (!fromModifyOrder) {
            txtPriceDiff.setText("0");
            txtAmountChange.setText("0");
            etCode.setText("");
            txtName.setText("");

            txtTrade1Num.setText("0");
            txtTrade1Num.setTextColor(Color.BLACK);
            txtTrade2Num.setText("0");
            txtTrade2Num.setTextColor(Color.BLACK);
            txtPriceNum.setText("0");
            txtPriceNum.setTextColor(Color.BLACK);

            txtUsableNum.setText("0");
            txtQuantityNum.setText("0");
            txtMoneyType.setText("");
            txtTurnover.setText("0");

            spinnerTradeType.setSelection(0);
            stockBoard.resetPrices();
        }
    }

    /**
     * Same clearing as resetForm outside modify mode, but unconditional and without touching
     * turnover; the init-from methods call it before filling the form.
     */
    public void clearInputs() {
        etTradePrice.setText("0");
        etTradeAmount.setText("0");
        txtPriceDiff.setText("0");
        txtAmountChange.setText("0");
        etCode.setText("");
        txtName.setText("");

        txtTrade1Num.setText("0");
        txtTrade1Num.setTextColor(Color.BLACK);
        txtTrade2Num.setText("0");
        txtTrade2Num.setTextColor(Color.BLACK);
        txtPriceNum.setText("0");
        txtPriceNum.setTextColor(Color.BLACK);

        txtUsableNum.setText("0");
        txtQuantityNum.setText("0");
        txtMoneyType.setText("");
        spinnerTradeType.setSelection(0);
        stockBoard.resetPrices();

    }

    /**
     * Starts the lookup chain for a code. It shows progress, forgets the previous stock's
     * trade-price flags, and sends the stock-info query (handled as arg1 20, which then requests
     * the quote) plus queryCreditInfo, both routed to tradeHandler. An empty code only logs.
     */
    protected void autoRequestStock(String szCode) {
        if (szCode.length() <= 0) {
            Logger.logErrorTag("TAG", "autoRequestStock");
            return;
        } else {
            Logger.logDebugTag("TAG", "autoRequestStock code=" + szCode);

            loading = true;
            showProgress();
            priceFromTrade = false;
            hasStockName = false;
            hasNowPrice = false;
            hasBuy1Price = false;
            hasSell1Price = false;
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryQuote(szCode, 9);
            requestAccountData();
        }
    }

    private void requestAccountData() {

        app.tradeSession.setHandler(tradeHandler);
        app.tradeSession.queryCreditInfo();

    }

    /**
     * Final send after confirmation and optional password; modify mode goes to sendModifyRequest.
     * A new order carries side position (sell 2, buy 1), code, price (0 for trade type code 1),
     * amount, exchange type, trade type, lot size, currency and the usable count. The usable count
     * is sent as 0 when its label is not a number.
     */
    protected void sendOrder(int unused) {
        if (fromModifyOrder) {
            sendModifyRequest();
        } else {
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "SendRequest");
            String strZQDM = etCode.getText().toString();
            int menuPos = (tradeSide == 2) ? 2 : 1;
            String strWTJG = etTradePrice.getText().toString();
            if (tradeType == 1) {
                strWTJG = "0";
            }
            int nWTSL = Integer.parseInt(etTradeAmount.getText().toString());
            int market = exchangeType;
            int tradeprice = tradeType;
            int labelId = lotSize;
            int moneyType = this.moneyType;
            int zuida = 0;
            try {
                zuida = Integer.parseInt(txtUsableNum.getText().toString());
            } catch (NumberFormatException e) {
                Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "zuida");
            }
            loading = true;
            showProgress();
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryConditionOrders(menuPos, strZQDM, strWTJG, nWTSL, market, tradeprice, labelId, moneyType, zuida);
        }
    }

    /**
     * Arms a one-shot five-second fallback: the task cancels itself on its first run and posts
     * 1145 if none has been handled yet, so the confirmation still opens without fees. Any earlier
     * timer is cancelled first, and the return value is always 0.
     */
    private int startAutoQueryTimer() {
        Logger.logInfoTag("HK_TradeBuySell_SendOrder_Base", "procAutoQueryTax");

        queryReturned = false;
        if (queryTimer != null) {
            queryTimer.cancel();
        }
        queryTimer = new Timer();
        queryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                if (!queryReturned) {   // 未及时返回
                    Message msg = new Message();
                    msg.what = 1145;
                    tradeHandler.sendMessage(msg);
                }
            }
        }, 5000, 5000);

        return 0;
    }

    /**
     * The timer starts before the request goes out. The request carries side position, code,
     * price, amount, exchange type, currency, trade type and today's date as yyyyMMdd; fee rows
     * are read from replies with arg1 36.
     */
    protected void submitDatedOrder() {
        startAutoQueryTimer();
        String strZQDM = etCode.getText().toString();
        if (strZQDM != null && strZQDM.length() > 0) {
            int menuPos = (tradeSide == 2) ? 2 : 1;
            String strWTJG = etTradePrice.getText().toString();
            int nWTSL = Integer.parseInt(etTradeAmount.getText().toString());
            int market = exchangeType;
            int labelId = tradeType;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            String date = fmt.format(new Date());
            loading = true;
            showProgress();
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryOrderListExt(menuPos, strZQDM, strWTJG, nWTSL, market, moneyType, labelId, date);

        } else {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "zqdm==null");
        }

    }

    /**
     * The order number comes from detailData key 10. Entries are visited in map iteration order,
     * and a key of 0 or below met before key 10 aborts with a toast; if key 10 is absent the
     * number stays empty. Price is 0 for trade type code 1, and the market is parsed from
     * extendData key 7, which must be present.
     */
    protected void sendModifyRequest() {

        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "sendChangeRequest");
        String strZQDM = etCode.getText().toString();
        String strWTBH = new String();
        Iterator iter_detail = detailData.entrySet().iterator();
        while (iter_detail.hasNext()) {
            Map.Entry entry = (Map.Entry) iter_detail.next();
            int key = (Integer) entry.getKey();
            String val = entry.getValue().toString();

            if (key > 0) {
                if (key == 10) { // 委托编号
                    strWTBH = val;
                    Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "wtbh = " + strWTBH);
                    break;
                }
            } else {
                Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "wtbh is null!");
                Toast.makeText(context, "委托编号不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        int menuPos = (tradeSide == 2) ? 2 : 1;
        String strWTJG = etTradePrice.getText().toString();
        if (tradeType == 1) {
            strWTJG = "0";
        }
        int nWTSL = Integer.parseInt(etTradeAmount.getText().toString());
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "price: " + strWTJG + " qty: " + etTradeAmount.getText().toString());
        int market = Integer.valueOf(extendData.get((int) 7).toString());
        loading = true;
        showProgress();
        app.tradeSession.setHandler(tradeHandler);
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "Chanege---- ZJZH = " + app.tradeAccountBase.accountId +
                ", PassWord = ***, DLPassWord = ***");
        app.tradeSession.queryEntrustList(strWTBH, strZQDM, strWTJG, nWTSL, menuPos, market);
    }


    /**
     * Only page types 3, 4 and 11 get the back button; it is looked up and wired once, and later
     * calls change nothing.
     */
    public void showBackButton() {
        if (this.pageType == 3 ||
                this.pageType == 4 ||
                this.pageType == 11) {
            if (btnBack == null) {
                btnBack = (Button) findViewById(R.id.button_back);
                btnBack.setOnClickListener(backClickListener);
                btnBack.setVisibility(VISIBLE);
            }
        }
    }


    /**
     * Only relabels the commit button; whether commit modifies or places an order is decided by
     * fromModifyOrder in sendOrder.
     */
    public void showModifyButton() { // 显示改单按钮
        if (btnCommit == null)
            btnCommit = (Button) findViewById(R.id.button_commit);
        btnCommit.setText("改  单");
    }

    /**
     * Called with the password dialog's view: it stores the entered password on app and on the
     * trade account, sends immediately, and always returns true.
     */
    @Override
    protected boolean checkPassword(View view) {
        final EditText edit_password = (EditText) view
                .findViewById(R.id.edit_password);
        app.tradePassword = edit_password.getText().toString();
        app.tradeAccountBase.password = edit_password.getText().toString();
        sendOrder(0);
        return true;
    }

    /**
     * Checks code, price and amount in that order, stopping at the first failure with a centred
     * toast and focus on that field. Price is skipped for trade type code 1. Otherwise text such
     * as abc fails to parse, leaves 0 and is rejected in the finally block, as are 0 and
     * negatives. The amount must parse as a long above 0.
     */
    protected boolean validateInput() {
        String strZQDM = etCode.getText().toString();
        if (strZQDM.length() < 5) {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "SendRequest->zqdm<5");
            Toast toast = Toast.makeText(context, "证券代码不正确！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            etCode.requestFocusFromTouch();
            return false;
        }
        String strWTJG = etTradePrice.getText().toString();
        float fWTJG = 0.0f;
        if (accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code != 1) {
            try {
                fWTJG = Float.valueOf(strWTJG);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (strWTJG.length() <= 0 || fWTJG <= 0) {
                    Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "SendRequest->wtjg<=0");
                    Toast toast = Toast.makeText(context, "价格不正确！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    etTradePrice.requestFocusFromTouch();
                    return false;
                }
            }
        }
        String strWTSL = etTradeAmount.getText().toString();
        long lWTSL = 0;
        try {
            lWTSL = Long.valueOf(strWTSL);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (strWTSL.length() <= 0 || lWTSL <= 0) {
                Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
                Toast toast = Toast.makeText(context, "数量不正确！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                etTradeAmount.requestFocusFromTouch();
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the form from an existing order, and both maps must be non-empty or nothing changes.
     * The flags are set before any setText, so codeWatcher does not start the lookup and the
     * stock-info reply keeps this price. The code field is then locked, and the lookup is started
     * explicitly for a five-character code.
     */
    public void initFromModifyOrder() {
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "initFromModifyOrder");

        if (detailData == null
                || detailData.size() <= 0) {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");

            return;
        }
        if (extendData == null
                || extendData.size() <= 0) {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");

            return;
        }
        fromModifyOrder = true;
        fromStockSell = false;
        fromStockBuy = false;
        fromStockQuote = false;
        clearInputs();
        showModifyButton();
        
        // 证券代码
        String zqdm = detailData.get(8);
        etCode.setText(zqdm);
        etCode.setEnabled(false);
        etCode.setFocusable(false);
        etCode.setFocusableInTouchMode(false);
        etCode.clearFocus();

        // 查询股票信息
        if (zqdm.length() == 5) {
            autoRequestStock(zqdm);
        }

        // 委托数量
        String szQty = detailData.get(38);
        etTradeAmount.setText(szQty);

        //交易盘别
        String szMrlx = extendData.get(60);
        // nTradeType starts as the parsed code and becomes the spinner index when an entry with
        // that code exists. The check against 1 further down uses this value, so it is an index
        // whenever a match was found.
        int nTradeType = 0;
        if (szMrlx != null && szMrlx.length() > 0) {
            nTradeType = Integer.parseInt(szMrlx);
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "jypb = " + szMrlx);
            for (int i = 0; i < accountSettings.tradeTypes.size(); i++) {
                if (szMrlx.compareTo("" + accountSettings.tradeTypes.get(i).code) == 0) {
                    nTradeType = i;
                    break;
                }
            }
            spinnerTradeType.setSelection(nTradeType);
        } else {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "no jypb!");
            spinnerTradeType.setSelection(0);
            nTradeType = 0;
        }
        spinnerTradeType.setEnabled(false);
        btnHelp.setEnabled(false);
        onFormInitialized();
        if (nTradeType == 1) {
            etTradePrice.setText("-");
            etTradePrice.setEnabled(false);
            etTradePrice.clearFocus();
            etTradePrice.setFocusable(false);
            etTradePrice.setFocusableInTouchMode(false);
            btnPriceMinus.setEnabled(false);
            btnPricePlus.setEnabled(false);
        } else {
            // Any other trade type takes the order's price from key 39 and re-enables price entry.
            String szPrice = detailData.get(39);
            etTradePrice.setText(szPrice);
            etTradePrice.setEnabled(true);
            etTradePrice.setFocusable(true);
            etTradePrice.setFocusableInTouchMode(true);
            btnPriceMinus.setEnabled(true);
            btnPricePlus.setEnabled(true);
        }
    }

    /**
     * Prepares a sell of a holding. It sets fromStockSell so the stock-info reply will not zero
     * the amount, takes the code from key 8 and looks it up if it has five characters. The
     * available holding (key 22) goes into the amount with the watcher detached, so no
     * over-quantity tip fires. Trade type and help are re-enabled.
     */
    public void initFromKeepStock() {
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "initFromKeepStock");
        if (detailData == null
                || detailData.size() <= 0) {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
            return;
        }
        fromModifyOrder = false;
        fromStockSell = true;
        fromStockBuy = false;
        fromStockQuote = false;

        clearInputs();

        // 证券代码
        String zqdm = detailData.get(8);
        etCode.setText(zqdm);

        // 查询股票信息
        if (zqdm.length() == 5) {
            autoRequestStock(zqdm);
        }

        // 可用数量
        String szKyye = detailData.get(22);
        etTradeAmount.removeTextChangedListener(amountWatcher);
        etTradeAmount.setText(szKyye);
        etTradeAmount.addTextChangedListener(amountWatcher);
        onFormInitialized();

        spinnerTradeType.setEnabled(true);
        btnHelp.setEnabled(true);

    }


    /**
     * Resizing dereferences stockBoard right away, so a null board fails here after the log line.
     */
    public void setStockBoard(HK_TradeBuySell_StockBoard stockBoard) {
        if (stockBoard == null)
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "StockBoard==null!");
        this.stockBoard = stockBoard;
        resizeForScreen(); // 重新设置买卖报单界面以及五档盘口宽度
    }

    /**
     * A null or empty price falls back to the default recorded by the last price reply.
     */
    void setPriceOrDefault(String price) {
        if (price == null || price.length() <= 0)
            price = defaultPrice;
        setPrice(price);
    }

    /**
     * Returns the step of the first band above the scaled price. For example 2501 (0.25 plus the
     * +1) is not below 2500 but is below 5000, giving 50, i.e. 0.005.
     */
    int getPriceStep(int nPrice) {
        int step = 0;
        for (int i = 0; i < priceBands.length; i++) {
            if (nPrice < priceBands[i]) {
                step = priceSteps[i];
                break;
            }
        }
        return step;
    }

    /**
     * Moves the scaled price one step and floors it to a multiple of that step. Up uses <, down
     * uses <=. For example 0.25 gives 2501: up adds 50 to 2551, floored to 2550 (0.255); down
     * takes 50 to 2451, floored to 2450 (0.245). A value matching band 0 or no band comes back
     * unchanged.
     */
    int adjustPriceByStep(int nPrice, boolean bForward) {
        int step = 0;
        if (bForward) {
            for (int i = 0; i < priceSteps.length; i++) {
                if (nPrice < priceBands[i]) {
                    step = priceSteps[i];
                    nPrice += step;
                    break;
                }
            }
        } else {
            for (int i = 0; i < priceBands.length; i++) {
                if (nPrice <= priceBands[i]) {
                    step = priceSteps[i];
                    nPrice -= step;
                    break;
                }
            }
        }
        return step > 0 ? nPrice / step * step : nPrice;
    }

    /**
     * Left-pads a one- to four-character code with zeros, e.g. 700 becomes 00700, and returns true
     * only then. The setText fires codeWatcher, which starts the lookup once five characters are
     * reached.
     */
    private boolean padStockCode() { // 右对齐，左侧补零
        boolean result = false;
        String str = etCode.getText().toString();
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "OnKeyListener 1, code = enter, str = " + str);
        if (str.length() < 5 && str.length() > 0) {
            int x = Integer.parseInt(str);
            String str2 = String.valueOf(x);
            DecimalFormat df = new DecimalFormat("00000");
            String str7 = df.format(x);
            etCode.setText(str7);
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "OnKeyListener 2, code = enter, str = " + str7);
            result = true;
        }
        return result;
    }

    /**
     * Gives the stock board a third of the screen width plus 10 pixels and the side's order panel
     * the rest; on a 1200-pixel screen that is 410 and 790.
     */
    public void resizeForScreen() {
        int newStockQuoteWidth = app.displayMetrics.widthPixels / 3;
        View p = stockBoard;
        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "proc_EVENT_ScreenChange: width = " + newStockQuoteWidth);
        ViewGroup.LayoutParams vll = p.getLayoutParams();
        newStockQuoteWidth += 10;
        vll.width = newStockQuoteWidth;
        p.setLayoutParams(vll);

        int w = app.displayMetrics.widthPixels - newStockQuoteWidth;

        if (tradeSide == 1) {
            p = HK_TradeBuySell_SendOrder_Base.this.findViewById(R.id.Buy_Order);
        } else if (tradeSide == 2) {
            p = HK_TradeBuySell_SendOrder_Base.this.findViewById(R.id.Sell_Order);
        }
        vll = p.getLayoutParams();
        vll.width = w;
        p.setLayoutParams(vll);
    }

    /**
     * Records how many decimals the string has, e.g. "1.250" gives 3, while a string without a dot
     * after its first character leaves the previous count. Either way the text goes into the price
     * field, which triggers priceWatcher.
     */
    protected void setPrice(String string) {
        Logger.logDebugTag("dot", "setPrice");
        int len = string.length();
        int pos = string.indexOf(".");
        Logger.logDebugTag("dot", "setPrice:posDot = " + pos);
        if (pos > 0) {
            priceDotLen = len - pos - 1;
            Logger.logDebugTag("dot", "setPrice:m_price_dotLen = " + priceDotLen);

            etTradePrice.setText(string);
        } else {
            etTradePrice.setText(string);
        }
    }

    /**
     * Must run before bindViews, because bindViews and most listeners read accountSettings.
     */
    public void loadTradeConfig() {
        accountSettings = app.accountStore.getOrderConfig();
    }

    /**
     * Warns when the amount exceeds the usable count, and unparsable fields count as 0. After
     * trade type code 1 sets usable to -, any positive amount therefore warns. Continue keeps the
     * amount; back sets it to 0, which fires this watcher again with amount 0.
     */
    private void showAvailNumTip() {
        if (!accountSettings.availNumTipEnabled) {
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 1");
            return;
        }
        long availNum = 0;
        try {
            availNum = Long.parseLong(txtUsableNum.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        long amount = 0;
        try {
            amount = Long.parseLong(etTradeAmount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (amount <= availNum) {
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "showAvailNumTip--->return 3");
            return;
        }
        String tip = new String();
        tip += "您的委托订单可能存在如下问题\n";
        tip += "委托数量：" + amount + "\n";
        if (tradeSide == 1) {
            tip += "可买数量：" + availNum + "\n";
            tip += "您的委托数量可能大于您的可买数量\n是否继续委托？";
        } else if (tradeSide == 2) {
            tip += "可卖数量：" + availNum + "\n";
            tip += "您的委托数量可能大于您的可卖数量\n是否继续委托？";
        }

        new AlertDialog.Builder(app.mainTabHost).setTitle("提示").setMessage(tip).setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        etTradeAmount.setText("0");
                    }
                }).show();
    }

    /**
     * Turnover is price times amount, before fees. Below 1 it shows 0; otherwise it shows three
     * decimals, e.g. 1.51 × 2000 = 3020 shows 3020.000. A - price parses to 0.
     */
    private void updateTurnoverAmount() {
        if (!accountSettings.turnoverEnabled) {
            Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "showCJJE--->return 1");
            return;
        }
        double price = 0.0;
        try {
            price = Double.parseDouble(etTradePrice.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        double amount = 0;
        try {
            amount = Double.parseDouble(etTradeAmount.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result;
        double cjje = price * amount;
        if (cjje < 1)
            result = "0";
        else {
            DecimalFormat df = new DecimalFormat("#.000");
            result = df.format(cjje);
        }
        txtTurnover.setText(result);
    }


    /**
     * Builds the confirmation from the current form after closing any earlier one, finding the
     * trade-type name by matching tradeType against the configured codes. Fee rows appear only
     * when the fee query is on and the selected code is not 1; turnover appears only when the fee
     * query is off. OK sends directly when settingWtmmqrFlag is 0; otherwise it asks for the
     * password only if settingsChanged or tradeReady is set.
     */
    private void showEntrustConfirmDialog() {
        if (confirmShowing) {
            Logger.logErrorTag("HK_TradeBuySell_SendOrder_Base", "popupEntrustInfoDlg--->EntrustInfo Popuped");
            return;
        }
        confirmShowing = true;
        dismissDialog(fifthDialog);

        String message = new String();
        message += "资金帐号：" + app.tradeAccount + "\n";
        message += "证券代码：" + etCode.getText().toString() + "\n";
        message += "证券名称：" + txtName.getText().toString() + "\n";
        if (tradeSide == 2) {
            message += "交易类别：卖出" + "\n";
        } else {
            message += "交易类别：买入" + "\n";
        }
        for (int i = 0; i < accountSettings.tradeTypes.size(); i++) {
            if (tradeType == accountSettings.tradeTypes.get(i).code) {
                message += "交易盘别：" + accountSettings.tradeTypes.get(i).name + "\n";
                break;
            }
        }
        if (tradeSide == 2) {
            message += "卖出价格：" + etTradePrice.getText().toString() + "\n";
            message += "卖出数量：" + etTradeAmount.getText().toString() + " 股\n";
        } else {
            message += "买入价格：" + etTradePrice.getText().toString() + "\n";
            message += "买入数量：" + etTradeAmount.getText().toString() + " 股\n";
        }
        if (accountSettings.turnoverEnabled && !accountSettings.needFeeQuery) {
            message += "成交金额(不含费用)：" + txtTurnover.getText().toString() + "\n";
        }
        if (accountSettings.needFeeQuery && accountSettings.tradeTypes.get(spinnerTradeType.getSelectedItemPosition()).code != 1) {
            for (TextPair pair : feeList) {
                message += pair.key + ": ";
                message += pair.value + "\n";
            }
            if (feeList.size() > 0)
                message += "(费用仅供参考)\n";
        }
        message += (fromModifyOrder ? "\n您确认要改单吗？" : "\n您确认要委托吗？");
        String tt = new String();
        tt = (fromModifyOrder ? "改单确认" : "委托确认");
        fifthDialog = new AlertDialog.Builder(app.mainTabHost).setTitle(tt).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logDebugTag("HK_TradeBuySell_SendOrder_Base", "NeedPasswordConfirm = " + app.settingsChanged +
                                " PasswordFirstPopup = " + app.tradeReady);
                        if (app.settingWtmmqrFlag == 0) {
                            sendOrder(0);
                        } else {
                            if (app.settingsChanged || app.tradeReady) {
                                activity = app.mainTabHost;
                                showPasswordDialog();
                            } else
                                sendOrder(0);
                        }
                        confirmShowing = false;
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    // Cancel and back-dismissal both clear the guard and hide the progress left
                    // from the fee query.
                    public void onClick(DialogInterface dialog, int i) {
                        confirmShowing = false;
                        hideProgress();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        confirmShowing = false;
                        hideProgress();
                    }
                })
                .create();
        fifthDialog.show();

    }
}
