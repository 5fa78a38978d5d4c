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

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.AppSettings;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * Only an instance of HK_TradeHGTStocks_BuyOrder is treated as a buy form; every other subclass is
 * set up as a sell form in onFinishInflate.
 */
public class HK_TradeHGTStocks_SendOrder_Base extends HK_TradeHGTStocks_Base
{
    /**
     * Five order-type names. Index 1 is the type that the code treats as having no price, and
     * index 3 matches the default of tradeType. The spinner itself is filled from a resource
     * array, not from this one.
     */
    public final static String[] tradeStyles = {"限价盘", "竞价盘", "竞价限价盘", "增强限价盘", "特殊限价盘"};
    
    private final int maxPasswordRetry = 5;
    /**
     * True only after the user accepts the fee warning while the fee checkbox is ticked; it
     * decides which of the two confirmation paths commitListener takes.
     */
    private boolean feeWarningConfirmed = false; //显示费用提示
    private AlertDialog feeDialog;

    public TextView accountText; //资金账号
    public EditText codeEdit; //证券代码
    public TextView nameText; //证券名称
    public Button searchButton;   //搜索按钮
    
    public TextView trade1Text; //交易 文字
    public TextView buy1Text; //交易 买1 价格
    public TextView trade2Text; //交易 文字
    public TextView sell1Text; //交易 卖1 价格
    public TextView priceNumText; //交易 当前 价格

    public TextView quantityNumText, //数量
                    usableText, //可买/可卖
                    moneyTypeText; //币种
    public TextView tradePriceText; //委托价格 文字
    public Button priceMinusButton, //价格减
                  pricePlusButton;  //价格加
    public EditText priceEdit; //价格
    public TextView priceDiffText; //价差 文字
    public TextView amountText; //委托数量 文字
    public Button amountMinusButton, //数量减
                  amountPlusButton;  //数量加
    public EditText amountEdit; //数量
    public TextView amountChangeText; //数量 文字
    public Spinner tradeTypeSpinner;  //交易盘别
    public Button helpButton;   //帮助
    public Button commitButton, //委托
                  resetButton;   //重置
    public CheckBox showAccountCheck; //显示费用
    public Button backButton; //返回按钮
    public View.OnClickListener backListener;

    public AdapterView.OnItemSelectedListener tradeTypeListener;
    public View.OnClickListener priceMinusListener;
    public View.OnClickListener pricePlusListener;
    public View.OnClickListener amountMinusListener;
    public View.OnClickListener amountPlusListener;
    public View.OnClickListener helpListener;
    public View.OnClickListener commitListener;
    public View.OnClickListener resetListener;
    public TextWatcher codeWatcher;
    public TextWatcher priceWatcher;
    public TextWatcher amountWatcher;

    /**
     * Record of the order or holding the form was opened from, keyed by column number.
     * initFromModifyOrder reads keys 8, 38, 61, 39 and 7, sendChangeRequest looks for key 10 as
     * the order number, and initFromKeepStock reads keys 8, 24 and 38, so it has to be filled
     * before those calls.
     */
    public Map<Integer, String> detailData = new HashMap<>();
    /**
     * Only key 15 is read from it, as the currency code in modify mode; initFromModifyOrder does
     * nothing when it is empty.
     */
    public Map<Integer, String> extendData = new HashMap<>();
    public Double firstValue = 0.0;
    public Double secondValue = 0.0;

    /**
     * Debounce timer for the buy-side tradable-quantity query; startAutoQueryMaxNum cancels and
     * replaces it on every call.
     */
    private Timer maxNumTimer;
    /**
     * Deadline for the fee preview reply. The timer thread sets orderTimeout after five seconds,
     * and tradeHandler reads and clears it when the arg1 36 reply arrives.
     */
    private Timer orderTimer;
    private Boolean orderTimeout = false;
    
    public Context hostContext;
    
    /**
     * Empty hooks for subclasses: onQuoteReady runs when a quote or tradable-quantity reply is
     * handled, onOrderReady when a fresh order form is ready or reset, and onModeReady once a
     * modify or holding-sell setup has filled the form.
     */
    public void onQuoteReady() { }
    public void onOrderReady() { }
    public void onModeReady() { }

    public HK_TradeHGTStocks_SendOrder_Base(Context context)
    {
        super(context);
        hostContext = context;
    }

    public HK_TradeHGTStocks_SendOrder_Base(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        hostContext = context;
    }

    protected void showFeeWarning() {
        // The dialog cannot be dismissed without a choice. OK sets the flag. Cancel clears it and
        // unticks the box, which fires accountCheckListener with false and clears the flag once
        // more, so it ends up false either way.
        AlertDialog.Builder builder = new AlertDialog.Builder(app.mainTabHost);
        builder.setTitle("显示费用提示");
        builder.setMessage("显示费用有可能导致下单的延迟，是否继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feeWarningConfirmed = true;
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                feeWarningConfirmed = false;
                showAccountCheck.setChecked(false);
                dialog.dismiss();
            }
        });
        feeDialog = builder.create();
        feeDialog.setCancelable(false);
        feeDialog.show();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "onFinishInflate");

        // direction==1 is for buy
        if(this instanceof HK_TradeHGTStocks_BuyOrder) {
            direction = 1;
        } else {
            direction = 2;
       }

        // loadClientConfig has to come before bindViews, which reads clientConfig.needFeeQuery to
        // show or hide the fee row. direction is set just above because bindViews also reads it
        // for labels and button colours.
        loadClientConfig();

        bindViews();
        
        // Only a fresh order fires onOrderReady here; the modify and holding-sell modes are set up
        // later by initFromModifyOrder and initFromKeepStock, which call onModeReady instead.
        if (!fromModifyOrder && !sellFromStock)
        {
            onOrderReady();
        }
    }

    protected void bindViews()
    {
        // Each view group is looked up only while all of its fields are still null. A second call
        // therefore neither finds the views again nor adds a second TextWatcher, since
        // addTextChangedListener stacks watchers. If any field of a group is already set, the
        // whole group is skipped, so a commitButton set earlier by showModifyMode leaves
        // resetButton and showAccountCheck unbound here.
        if (accountText == null)
        {
            accountText = (TextView)findViewById(R.id.txt_account);
        }
        if (codeEdit == null && nameText == null)
        {
            // The code field gets three hooks: codeWatcher requests a quote when six characters
            // are reached, and the key and focus listeners pad short codes to six characters.
            codeEdit = (EditText)findViewById(R.id.edit_code);
            codeEdit.addTextChangedListener(codeWatcher);
            codeEdit.setOnKeyListener(codeKeyListener);
            codeEdit.setOnFocusChangeListener(codeFocusListener);
            
            nameText = (TextView)findViewById(R.id.txt_name);
            
            searchButton = (Button)findViewById(R.id.btn_search);
            searchButton.setOnClickListener(searchListener);
            
        }
        if (trade1Text == null && buy1Text == null && trade2Text == null && sell1Text == null && priceNumText == null)
        {
            trade1Text = (TextView)findViewById(R.id.txt_trade_1);
            buy1Text = (TextView)findViewById(R.id.txt_trade_1_num);
            trade2Text = (TextView)findViewById(R.id.txt_trade_2);
            sell1Text = (TextView)findViewById(R.id.txt_trade_2_num);
            priceNumText = (TextView)findViewById(R.id.txt_price_num);
        }
        if (quantityNumText == null)
        {
            quantityNumText = (TextView)findViewById(R.id.txt_quantity_num);
            // A sell form hides the buyable-quantity row completely, label included, so the arg1 2
            // reply only matters on the buy side.
            if (direction == 2) 
            {
                ((TextView) findViewById(R.id.txt_quantity)).setVisibility(View.GONE);
                quantityNumText.setVisibility(View.GONE);
           }
         
        }
        if (usableText == null)
        {
            usableText = (TextView)findViewById(R.id.txt_usable_num);
            TextView txt_usable = (TextView)findViewById(R.id.txt_usable);
            if (direction == 2) 
            {
                // On the sell side the usable-quantity row shows the sellable amount that the
                // tradable-quantity replies write into usableText.
                txt_usable.setText("可卖数量：");
            }
         
        }
        if (moneyTypeText == null)
        {
            moneyTypeText = (TextView)findViewById(R.id.txt_money_type);
        }
        if (tradePriceText == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null && priceDiffText == null)
        {
            tradePriceText = (TextView)findViewById(R.id.txt_trade_price);
            if (direction == 2) 
            {
                tradePriceText.setText("卖出价格：");
            }
            
            priceMinusButton = (Button)findViewById(R.id.button_trade_price_minus);
            priceMinusButton.setOnClickListener(priceMinusListener);
            
            priceEdit = (EditText)findViewById(R.id.edit_trade_price);
            priceEdit.addTextChangedListener(priceWatcher);
            
            pricePlusButton = (Button)findViewById(R.id.button_trade_price_plus);
            pricePlusButton.setOnClickListener(pricePlusListener);
            
            priceDiffText = (TextView)findViewById(R.id.txt_price_diff_num);
        }
        if (amountText == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null && amountChangeText == null)
        {
            amountText = (TextView)findViewById(R.id.txt_trade_amount);
            if (direction == 2) {
                amountText.setText("卖出数量："); 
            }
            
            amountMinusButton = (Button)findViewById(R.id.button_trade_amount_minus);
            amountMinusButton.setOnClickListener(amountMinusListener);
            
            amountEdit = (EditText)findViewById(R.id.edit_trade_amount);
            amountEdit.addTextChangedListener(amountWatcher);
            
            amountPlusButton = (Button)findViewById(R.id.button_trade_amount_plus);
            amountPlusButton.setOnClickListener(amountPlusListener);
            
            amountChangeText = (TextView)findViewById(R.id.txt_amount_change_num);
        }
        if (tradeTypeSpinner == null && helpButton == null)
        {
            tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
            // The spinner's selected index becomes tradeType through tradeTypeListener, so the
            // order of the resource array defines the numbers that are sent with orders.
            ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(context, R.array.trade_style, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tradeTypeSpinner.setAdapter(adapter);
            tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
            
            helpButton = (Button)findViewById(R.id.button_help);
            helpButton.setOnClickListener(helpListener);
        }
        if (commitButton == null && resetButton == null && showAccountCheck == null)
        {
            commitButton = (Button)findViewById(R.id.button_commit);
            commitButton.setOnClickListener(commitListener);
            // Button colour and caption follow the side: red for buy (1), green for sell (2).
            // showModifyMode later changes only the caption.
            if(direction == 1) {
                commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red); 
                commitButton.setText("买  入");
            } else if(direction == 2){
                commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);   
                commitButton.setText("卖  出");
            }
            
            resetButton = (Button)findViewById(R.id.button_reset);
            resetButton.setOnClickListener(resetListener);

            showAccountCheck = (CheckBox)findViewById(R.id.checkbox_ifShowAccount);
            showAccountCheck.setOnCheckedChangeListener(accountCheckListener);
            // 按配置显示或隐藏显示费用的那一行
            RelativeLayout rl = (RelativeLayout)findViewById(R.id.line_8);
            // The fee row is shown only when the order config says fees can be queried. While it
            // is hidden the checkbox cannot be ticked from the UI, so feeWarningConfirmed stays
            // false and commits always use the direct confirmation path.
            LinearLayout ll = (LinearLayout)findViewById(R.id.sperator_8);
            if(clientConfig.needFeeQuery) {
                Log.e("peizhi","do visible");
                rl.setVisibility(View.VISIBLE);
                ll.setVisibility(View.VISIBLE);
            } else {
                rl.setVisibility(View.GONE);
                ll.setVisibility(View.GONE);
            }
        }
        Logger.logDebugTag("TAG", " ------ 1111");
        // Unlike the groups above, this runs on every call, so calling bindViews again wipes the
        // board back to its "---" placeholders and black text.
        stockBoardLayout = (LinearLayout)findViewById(R.id.Stock_Board);
        Logger.logDebugTag("TAG", " ------ layoutStockBoard = " + stockBoardLayout);
        findStockBoardViews();
        resetStockBoard();
        resetStockBoardColors();
    }
    
    protected void initListeners()
    {
        // These listeners are stored in fields that bindViews attaches. If this method runs again
        // after bindViews, it replaces the fields, but the views keep the objects they already
        // hold.
        tradeTypeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View obj, int i, long l) {
                
                Logger.logWarnTag("HK_TradeBuySellHGT_SendOrder_Base", "m_iSel_TradeType = " + i);
                // tradeType mirrors the spinner index. Index 1 takes no price, so the price
                // becomes "-" and the price controls are disabled; sendOrder and sendChangeRequest
                // then send "0" as the price.
                tradeType = i;
                if (tradeType == 1) // 竞价
                {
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
                    
                    
                    // When leaving the price-less type, the "-" placeholder is turned into "0" so
                    // that checkInput, the step buttons and priceWatcher get a number to parse.
                    if (priceEdit.getText().toString().compareToIgnoreCase("-") == 0)
                    {
                        priceEdit.setText("0");
                        priceDiffText.setText("0");
                    }
                    
                    String codeString = codeEdit.getText().toString();
                    // With at least five code characters and no order being modified, the price is
                    // reset to the current price shown in priceNumText. Both branches of the
                    // hkPriceGameFlag test copy that same text.
                    if (codeString != null && codeString.length() >= 5)
                    {
                        if (!fromModifyOrder)
                        {
                            String priceString = priceNumText.getText().toString();
                            if (QLMobile.hkPriceGameFlag == 1)
                            {
                                priceEdit.setText(priceNumText.getText().toString());
                            }
                            else
                            {
                                priceEdit.setText(priceString);
                            }
                        }
                    }
                }
            }
            
            public void onNothingSelected(AdapterView<?> adapterView)
            { }
        };
        priceMinusListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                // The price is handled as an integer in units of 1/10000. The extra unit after
                // truncation lifts a product that double arithmetic left just below a whole unit,
                // such as 14999.99 truncated to 14999, back up; for exact values the rounding to
                // the step inside adjustPrice removes it again. Example: "1.500" gives 15000, then
                // 15001, then 14901, rounded to 14900, shown as "1.490". Text that cannot be
                // parsed leaves the price at 0 and shows "0.000".
                String str = priceEdit.getText().toString();
                if (str.length() > 0)
                {
                    int price = 0;
                    try
                    {
                        price = (int)(Double.parseDouble(str) * 10000);
                        price++;
                    }
                    catch (NumberFormatException e)
                    {
                        Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "857");
                    }
                    price = adjustPrice(price, false);
                    double pricedouble = (double)price / 10000;
                    str = String.valueOf(pricedouble);
                    DecimalFormat df = new DecimalFormat("0.000");
                    str = df.format(pricedouble);
                    priceEdit.setText(str);
                }
                else
                {
                    priceEdit.setText("0");
                }
            }
        };
        // Same scaling as the minus button. "1.500" gives 15001, plus a step of 100 is 15101,
        // rounded to 15100, shown as "1.510"; "0" gives 1, then 11, then 10, shown as "0.001". At
        // 9995.000 or more no band matches, so the price stays where it is. Empty text starts at
        // "0.001".
        pricePlusListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                String str = priceEdit.getText().toString();
                Logger.logDebugTag("price", "onClick str = " + str);
                if (str.length() > 0)
                {
                    int price = 0;
                    try
                    {
                        price = (int)(Double.parseDouble(str) * 10000);
                        price++;
                    }
                    catch (NumberFormatException e)
                    { }
                    
                    price = adjustPrice(price, true);
                    double pricedouble = (double)price / 10000;
                    str = String.valueOf(pricedouble);
                    DecimalFormat df = new DecimalFormat("0.000");
                    str = df.format(pricedouble);
                    priceEdit.setText(str);
                }
                else
                {
                    priceEdit.setText("0.001");
                }
            }
        };
        amountMinusListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                // The text has to be a whole number, or parseInt throws. At 0 or below the field
                // is set to "0"; otherwise one lot is taken off, for example 2000 with a lot of
                // 500 gives 1500. lotSize stays 0 until a quote reply sets it, so before that the
                // button leaves the value unchanged.
                String str = amountEdit.getText().toString();
                if (str.length() > 0)
                {
                    int amount = Integer.parseInt(str);
                    if (amount <= 0)
                    {
                        amountEdit.setText("0");
                    } else {
                        amount -= lotSize;
                        amountEdit.setText(String.valueOf(amount));
                    }
                } else {
                    amountEdit.setText("0");
                }
            }
        };
        amountPlusListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                // Adds one lot, for example 1500 becomes 2000 with a lot of 500. An empty field
                // starts at the literal 100, whatever the lot size is.
                String str = amountEdit.getText().toString();
                if (str.length() > 0)
                {
                    int amount = Integer.parseInt(str);
                    amount += lotSize;
                    amountEdit.setText(String.valueOf(amount));
                } else {
                    amountEdit.setText("100");
                }
            }
        };
        helpListener = new View.OnClickListener() {
            public void onClick(View view)
            {
                // A new help dialog describing the five order types is built on every tap and kept
                // in fourthDialog.
                fourthDialog = new AlertDialog.Builder(app.mainTabHost)
                                     .setTitle("交易盘别")
                                     .setMessage("限价盘（Limit）:一般限价交易的买卖盘\n增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\n特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\n竞价盘（AO-Atauction）：" +
                                              "不输入价钱，" +
                                              "参与开始竞价交易的买卖盘，未成交股数将会自动取消。" +
                                              "\n限价竞价盘（AL-Auction）：" +
                                              "输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。")
                                     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                         public void onClick(DialogInterface dialog, int which)
                                         { }
                                     }).create();
                fourthDialog.show();
            }
        };
        commitListener = new View.OnClickListener() {
            public void onClick(View view)
        	{
        		// Fee path: the order details are first sent as a fee query, and the confirmation
        		// dialog is built only when the reply arrives as arg1 36 in tradeHandler. The
        		// other branch builds the same kind of dialog here without a server round trip.
        		if (feeWarningConfirmed) {
                    if(!(checkInput())) {
                        return;
                    }
                    // 显示费用: 先查询费用, 回应到达后再弹出确认框
                    app.tradeSession.setHandler(tradeHandler);
                			
                    String code = codeEdit.getText().toString();
                    String price = priceEdit.getText().toString();
                    // checkInput only checks that the quantity is not empty, so text that is not a
                    // whole number makes Integer.valueOf throw here.
                    int amount = Integer.valueOf(amountEdit.getText().toString());
        			
        			int style = tradeType;
        			
        			// The query carries today's date as an eight-digit year-month-day string.
        			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        			String datetime = sdf.format(new Date());
        			
                    ((TradeRequest)app.tradeSession).queryOrderListExt(1, code, price, amount, market, moneyType, style, datetime);
                    
                    Logger.logInfoTag("search", "market:"+market+"\ncode:"+code+"\nwtjg:"+price+"\nwtsl:"+amount );
                    // 5秒内未收到费用回应, 回应到达时不再弹出确认框
                    orderTimer = new Timer();
                    // After 5000 ms the task sets orderTimeout and cancels itself. A fee reply
                    // that comes later is dropped once by tradeHandler, which then clears the
                    // flag; a reply that comes earlier cancels this timer instead.
                    orderTimer.schedule(new TimerTask(){
                                            
                        @Override
                        public void run()
                        {
                            cancel();
                            orderTimeout = true;
                        }
                    }, 5000L);
                
        		} else {
		            if(!(checkInput())) {
		                return;
		            }

		            // Any earlier confirmation dialog is dismissed so that two confirmations never
		            // stack.
		            dismissDialog(fifthDialog);
		            
		            String data = new String();
		            data += "资金帐号：" + app.tradeAccountBase.accountId + "\n";
		            data += "证券代码：" + codeEdit.getText().toString() + "\n";
		            data += "证券名称：" + nameText.getText().toString() + "\n";
		            data += "交易市场：" + nameText.getText().toString() + "\n";
		            if(direction == 2)
		                data += "交易类别：卖出" + "\n";
		            else
		                data += "交易类别：买入" + "\n";
		            if(direction == 2) {
		                data += "卖出价格：" + priceEdit.getText().toString() + "\n";
		                data += "卖出数量：" + amountEdit.getText().toString() + " 股\n";
		            } else {
		                data += "买入价格：" + priceEdit.getText().toString() + "\n";
		                data += "买入数量：" + amountEdit.getText().toString() + " 股\n";
		            }
		            
		            
		            if(fromModifyOrder == true)
		                data += "\n您确认要改单吗？";
		            else 	
		                data += "\n您确认要委托吗？";
		            
		            String title = new String();
		            if(fromModifyOrder == true)
		                title = "改单确认";
		            else
		                title = "委托确认";
		            fifthDialog = new AlertDialog.Builder(app.mainTabHost)
		                             .setTitle(title)
		                             .setMessage(data)
		                             .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                                 public void onClick(DialogInterface dialog, int which)
		                                 {
		                                	 Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "NeedPasswordConfirm = " + 
		                                			 app.settingsChanged + " PasswordFirstPopup = " + app.tradeReady);
		                                	 // Password rule: a settingWtmmqrFlag of 0 sends at
		                                	 // once. Otherwise a password is asked for when
		                                	 // settingsChanged or tradeReady is set, and
		                                	 // tradeReady is set by a wrong-password reply under
		                                	 // msg.what 201. The password dialog's
		                                	 // checkPasswordView then sends the order.
		                                	 if(app.settingWtmmqrFlag == 0)
		                                	 {
		                                		 sendOrder(0);
		                                		 return;
		                                	 }
		                                	 
		                                	 if(app.settingsChanged || app.tradeReady)
		                                	 {
		                                		 showPasswordDialog();
		                                	 }
		                                	 else
		                                	 {
		                                	 	 sendOrder(0);
		                                	 }
		                                 }
		                             })
		                             .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		                                 public void onClick(DialogInterface dialog, int which)
		                                 { }
		                             }).create();
		            fifthDialog.show();
		    	}
            }
        };
        resetListener = new View.OnClickListener() {
            public void onClick(View view) {
                // clearInputs keeps the code in modify mode; only a fresh order form fires
                // onOrderReady again after the reset.
                clearInputs();
                
                if (!fromModifyOrder && !sellFromStock)
                {
                    onOrderReady();
                }
            }
        };
        codeWatcher = new TextWatcher() {
            // beforeLength is the text length before each edit. beforetext is the sequence passed
            // to beforeTextChanged; for an EditText that is its live buffer, so by
            // afterTextChanged it reports the new length.
            private CharSequence beforetext;
            private int beforeLength = 0,
            currentLength = 0,
            selStart,
            selEnd;
            
            @Override
            public void afterTextChanged(android.text.Editable editable)
            {
                selStart = codeEdit.getSelectionStart();
                selEnd = codeEdit.getSelectionEnd();
                
                // An edit that makes a six-character code longer is undone by deleting the
                // character before the cursor and restoring the cursor one place left. Example:
                // typing 7 at the end of "600519" puts the cursor at 7, delete(6,7) gives "600519"
                // again and the cursor goes to 6. The setText call runs this watcher again.
                if (beforetext.length() > 6 && beforeLength == 6)
                {
                    editable.delete(selStart - 1, selEnd);
                    int tempSelection = selStart - 1;
                    codeEdit.setText(editable);
                    codeEdit.setSelection(tempSelection);
                }
            }
           @Override
           public void beforeTextChanged(CharSequence cs, int start, int count,
               int after)
           {
               beforeLength = cs.length();
               beforetext = cs;
           }
            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                int count)
            {
                Logger.logDebugTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + beforeLength + ", before=" + before);
                // The quote request fires only when the length goes from under six to exactly six,
                // for example when the sixth digit is typed or six characters are pasted into an
                // empty field. Edits that start at six or more are ignored, and deleting one
                // character and typing it again fires a new request.
                if (beforeLength >= 6) // 不理会超过6位的情况
                {
                    return;
                }
                currentLength = cs.length();
                
                if (beforeLength < 6 && currentLength == 6) // 输满6位代码时请求行情
                {
                    String code = cs.toString();
                    requestStockByCode(code);
                }
            }
        };
        priceWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(android.text.Editable editable)
            {
                String str = editable.toString();
                int posDot = str.indexOf(".");
                
                // More than three decimals: the digit in the fourth decimal place is deleted.
                // Changing the Editable calls this method again, so "1.23456" becomes "1.2346" and
                // then "1.234", and the last pass runs the else branch. A dot in first position is
                // not handled because posDot must be greater than 0.
                if (posDot > 0 && str.length() - posDot - 1 > 3) // 超过3位小数,就删除
                {
                   editable.delete(posDot + 4, posDot + 5);
                }
                else
                {
                    str = editable.toString();
                    if (str.length() > 0)
                    {
                        // "-" is the price placeholder for the price-less order type, so the tick
                        // display becomes 0.
                        if (str.compareTo("-") == 0)
                        {
                            priceDiffText.setText("0");
                        }
                        else
                        {
                            try
                            {
                                // Shows the tick size for the typed price. "1.500" gives 15001,
                                // which falls below the 100000 level, so the step is 100 and the
                                // display is "0.01".
                                int price = (int)(Double.parseDouble(str) * 10000);
                                price++;
                                int price_diff = getPriceStep(price);
                                str = String.valueOf((double)price_diff / 10000);
                                priceDiffText.setText(str);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                Logger.logErrorTag("trade", "connect... " + e.getMessage());
                            }
                            
                            // 价格变化后自动查可买
                            startAutoQueryMaxNum();
                            Logger.logDebugTag("TAG", " ------ ");
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { }
        };
        amountWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

                    Logger.logDebugTag("amount", "[TextWatcher][onTextChanged]" + s);
            }
        };
    }
    
    public void clearInputs()
    {
        // In modify mode only price and amount are cleared, so the locked code and its quote data
        // stay. On a fresh form, unticking the fee box also clears feeWarningConfirmed through
        // accountCheckListener. Clearing the code never triggers a quote request, because
        // codeWatcher only fires when the length reaches six.
        priceEdit.setText("");
        amountEdit.setText("");
        if (!fromModifyOrder)
        {
            priceDiffText.setText("");
            amountChangeText.setText("");
            codeEdit.setText("");
            nameText.setText("");
            usableText.setText("");
            quantityNumText.setText("");
            moneyTypeText.setText("");
            showAccountCheck.setChecked(false);
       
            if (stockBoard != null)
            {
                stockBoard.resetPrices();
            }
       }
    }
    public void setZeroInputs() {
    	// Used when the only quoted stock is suspended: the numeric fields show "0", the code and
    	// name are emptied, and the board is left as it is.
    	priceEdit.setText("0");
        amountEdit.setText("0");
        
        if (!fromModifyOrder)
        {
            priceDiffText.setText("0");
            amountChangeText.setText("0");
            codeEdit.setText("");
            nameText.setText("");
            usableText.setText("0");
            quantityNumText.setText("0");
            moneyTypeText.setText("");
            showAccountCheck.setChecked(false);
       }
    }
    public void resetAll()
    {
        // Called at the start of both init modes, so unlike clearInputs it clears every field
        // whatever the mode, and resets the buy-1, sell-1 and current-price colours to black.
        priceEdit.setText("");
        amountEdit.setText("");
        priceDiffText.setText("");
        amountChangeText.setText("");
        codeEdit.setText("");
        nameText.setText("");

        buy1Text.setText(""); 
        buy1Text.setTextColor(Color.BLACK); 
        
        sell1Text.setText(""); 
        sell1Text.setTextColor(Color.BLACK);
        
        priceNumText.setText("");
        priceNumText.setTextColor(Color.BLACK);
        
        usableText.setText("");
        quantityNumText.setText("");
        moneyTypeText.setText("");
        
        if (stockBoard != null)
        {
            stockBoard.resetPrices();
        }
    }

    /**
     * Ticking the box only opens the warning; feeWarningConfirmed becomes true only if the user
     * accepts it. Unticking clears it at once.
     */
    public CompoundButton.OnCheckedChangeListener accountCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b){
                showFeeWarning();
            }else{
                feeWarningConfirmed = false;
            }
        }
    };

    public View.OnClickListener searchListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// A blank or whitespace-only code does nothing. Otherwise the code is appended to an
			// external web quote page address and opened with an ACTION_VIEW intent through the
			// form's context.
			String codeString =codeEdit.getText().toString();
			if(codeString ==null||"".equals(codeString.trim())){
				return;
			}
			Uri u=Uri.parse("http://finance.yahoo.com/q?s="+codeString);
	        Intent i=new Intent(Intent.ACTION_VIEW,u);
	        context.startActivity(i);
		}
	};
    
    protected void requestStockByCode(String code) {
        // Empty codes are rejected. Otherwise the form is marked busy with progress shown, then
        // the quote query and the credit-info query are sent; both replies go to tradeHandler,
        // whose arg1 20 branch calls finishRequest.
        if (code.length() <= 0)
        {
            Logger.logErrorTag("TAG", "autoRequestStock");
            return;
        }
        Logger.logDebugTag("TAG", "autoRequestStock code="+code);
        busy = true;
        showProgress();
        
        app.tradeSession.setHandler(tradeHandler);
        ((TradeRequest)app.tradeSession).queryQuote(code, 0);
        refreshQuote();
    }
    
    private void refreshQuote()
    {
        app.tradeSession.setHandler(tradeHandler);
        app.tradeSession.queryCreditInfo();
    }

    void sendQueryMaxNum() {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "sendQueryMaxNumRequest");

        // Used on the sell side after a quote. The sub-account for the current market is sent as
        // is, without the fallback to the main account id that sendBuyQuery uses, the code is
        // upper-cased, and the price text is passed unchanged, so it may be "-".
        String gdzh = app.tradeAccountBase.findSubAccountName(market);
        int sc = market;
        String zqdm = codeEdit.getText().toString().toUpperCase();
        String wtjg = priceEdit.getText().toString();
        int wtsl = 0;
        try {
            wtsl = Integer.parseInt(amountEdit.getText().toString());
        } catch (Exception e) {
        }
        // Any direction other than 2 is sent as a buy (1); sendOrder and sendChangeRequest use the
        // same rule.
        int mmlb = direction == 2 ? 2 : 1;
        app.tradeSession.setHandler(tradeHandler);
        Logger.logErrorTag("canshu", "gdzh:"+gdzh+" market:"+sc+" zqdm:"+zqdm+" wtjg:"+wtjg+" mmlb:"+mmlb);
        app.tradeSession.queryMaxTradable(gdzh, sc, zqdm, wtjg, mmlb, -1, stockType, -1, lotSize);
    }

    protected void sendBuyQuery(String code) {
        // Buy side only. An empty or null sub-account falls back to the main account id, and the
        // currency is passed, unlike sendQueryMaxNum. The reply is handled as arg1 26 and fills
        // usableText.
        if (direction == 1)
        {
            String gdzh = app.tradeAccountBase.findSubAccountName(market);
            if(gdzh == null || "".equals(gdzh))
            {
                gdzh = app.tradeAccountBase.accountId;
            }
            String wtjg = priceEdit.getText().toString();
            
            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "zqdm = " + code + ", gdzh = " + gdzh + ", price = " + wtjg);
            app.tradeSession.setHandler(tradeHandler);
            app.tradeSession.queryMaxTradable(gdzh, market, code, wtjg, 1, moneyType, stockType, -1, lotSize);
       }
    }

    protected void sendOrder(int style) {
        // A modify request takes a separate route. A fresh order sends "0" as the price for the
        // price-less type, needs a whole-number quantity (parseInt throws otherwise) and passes
        // the usable quantity as an integer, with "" or "-" counting as 0 and, for example, "3000"
        // as 3000.
        if (fromModifyOrder) // 改单
        {
            sendChangeRequest();
        } 
        else // 委托
        {
            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "SendRequest");
            
            String code = codeEdit.getText().toString();
            int type = direction == 2 ? 2 : 1;
            String price = priceEdit.getText().toString();
            if (tradeType == 1)
                price = "0";
            
            int qty = Integer.parseInt(amountEdit.getText().toString());
            int moneytype = this.moneyType;
            int stocktype = this.stockType;
            
            String sKeepQuantity = usableText.getText().toString();
            int iKeepQuantity = 0;
            if(sKeepQuantity != null &&   sKeepQuantity.length() > 0 && !"-".equals(sKeepQuantity)){
                iKeepQuantity = Integer.parseInt(sKeepQuantity);
            }
            busy = true;
            showProgress();

            app.tradeSession.setHandler(tradeHandler);
            ((TradeRequest)app.tradeSession).queryConditionOrderHistory(type, code, price, qty, 12, moneytype, stocktype, iKeepQuantity);
        }
    }
    
    protected void sendChangeRequest()
    {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "sendChangeRequest");
        
        String code = codeEdit.getText().toString();
        
        // Scans detailData for key 10, which holds the order number. If no such key exists, wtbh
        // stays empty and is still sent with the request below.
        String wtbh = new String();
        Iterator<Map.Entry<Integer, String>> iter = detailData.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<Integer, String> entry = iter.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            if(key.length() <= 0)
            {
                Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "wtbh is null!");
                Toast.makeText(context, "委托编号不正确！", Toast.LENGTH_SHORT).show();
                return;
            }
            else
            {
                if(entry.getKey() == 10)
                {
                    wtbh = value;
                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "wtbh = " + wtbh);
                    break;
                }
            }
        }
        // Side, price and quantity follow the same rules as in sendOrder, and tradeType is sent as
        // the order type of the changed order.
        int type = direction == 2 ? 2 : 1;
        String price = priceEdit.getText().toString();
        if (tradeType == 1)
            price = "0";
        int qty = Integer.parseInt(amountEdit.getText().toString());
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "price: " + price + " qty: " + amountEdit.getText().toString());
        int sc = market;
        busy = true;
        showProgress();
        Logger.logErrorTag("市场代码", market+"");
        Logger.logErrorTag("货币代码", moneyType+"");

        app.tradeSession.setHandler(tradeHandler);
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Chanege---- ZJZH = " +
 app.tradeAccountBase.accountId + ", PassWord = ******, DLPassWord = ******");
        app.tradeSession.queryEntrustListByCode(wtbh, code, price, qty, type, tradeType, market, moneyType);
    }

    public void showBackButton()
    {
        // Bound only once, and only when the form was opened from page 3 or 11; backListener has
        // to be set beforehand, or the button gets no click handler.
        if (backButton != null)
        {
            return;
        }
        if (pageFrom != 3 && pageFrom != 11)
        {
            return;
        }
        backButton = (Button)findViewById(R.id.button_back);
        backButton.setOnClickListener(backListener);
        backButton.setVisibility(View.VISIBLE);
    }

    public void showModifyMode() {
        // Can run before bindViews; commitButton is then found here first, and that causes
        // bindViews to skip the whole commit group.
        if (commitButton == null)
        {
            commitButton = (Button)findViewById(R.id.button_commit);
        }
        commitButton.setText("改  单");
    }

    @Override
    protected boolean checkPasswordView(View view)
    {
        // The typed password is stored both on app and on the trade account, and the order is sent
        // without any local check, so this always returns true.
        EditText edit = (EditText)view.findViewById(R.id.edit_password);
        app.tradePassword = edit.getText().toString();
        app.tradeAccountBase.password = edit.getText().toString();
        sendOrder(0);
        return true;
    }

    protected boolean checkInput()
    {
        // The first failing field wins: an empty code, an empty price or a lone ".", or an empty
        // quantity shows a dialog and moves focus to that field. A price of "-" passes, which lets
        // price-less orders through.
        String code = codeEdit.getText().toString();
        if (code == null || code.length() <= 0)
        {
            MessageToast.showDialog(context, "证券代码不正确！");
            codeEdit.requestFocusFromTouch();
            return false;
        }
        
        String price = priceEdit.getText().toString();
        if (price == null || price.length() <= 0 || ".".equals(price)) {
            MessageToast.showDialog(context, "证券价格不正确！");
            priceEdit.requestFocusFromTouch();
            return false;
        }
        
        String amount = amountEdit.getText().toString();
        if (amount != null && amount.length() > 0) {
            return true;
        }
        else {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "SendRequest->wtsl<=0");
            MessageToast.showDialog(context, "数量不正确！");
            amountEdit.requestFocusFromTouch();
            return false;
        }
    }

    public void initFromModifyOrder()
    {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "initFromModifyOrder");
        // Both maps must be non-empty, or nothing changes. The form then switches to modify mode,
        // clears everything and relabels the commit button.
        if(detailData == null || detailData.size() <= 0)
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "initFromModifyOrder : mListDetailData==null || mListDetailData.size()<=0");
            return;
        }
        if(extendData == null || extendData.size() <= 0)
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "initFromModifyOrder : mListExtendData==null || mListExtendData()<=0");
            return;
        }

        fromModifyOrder = true;
        sellFromStock = false;
        fromQuote = false;
        fromSearch = false;
        resetAll();
        showModifyMode();
        
        //证券代码
        String code = detailData.get(8);
        // The code of the order being changed is locked. A quote is requested only when the code
        // has exactly six characters; the quote reply arrives later and writes the current price,
        // market and currency, so it can overwrite values set in this method.
        codeEdit.setText(code);
        codeEdit.setEnabled(false);
        codeEdit.setFocusable(false);
        codeEdit.setFocusableInTouchMode(false);
        codeEdit.clearFocus();
        if(code.length() == 6)
        {
            requestStockByCode(code);
        }
        //数量
        String amount = detailData.get(38);
        // Key 38 holds the quantity of the order being changed.
        amountEdit.setText(amount);
        
        // 交易盘别
        String jypb = detailData.get(61);
        // The order type comes from key 61 and falls back to 3 when it is missing; tradeType and
        // the spinner are set to match, for example "1" selects the price-less type.
        int style = 3;
        if(jypb != null && jypb.length() > 0)
        {
            style = Integer.parseInt(jypb);
            tradeType = style;
            tradeTypeSpinner.setSelection(style);
            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "jypb = " + jypb);
        }
        else
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "no jypb!");
            tradeTypeSpinner.setSelection(3);
            style = 3;
        }
        onModeReady();
        // The price-less type gets the "-" placeholder with the price controls disabled; every
        // other type gets its price from key 39.
        if(style == 1)
        {
        	priceEdit.setText("-");
            priceEdit.setEnabled(false);
            priceEdit.clearFocus();
            priceEdit.setFocusable(false);
            priceEdit.setFocusableInTouchMode(false);
            priceMinusButton.setEnabled(false);
            pricePlusButton.setEnabled(false);
       }
        else
        {
        	//价格
            String price = detailData.get(39);
            priceEdit.setText(price);
            priceEdit.setEnabled(true);
            priceEdit.setFocusable(true);
            priceEdit.setFocusableInTouchMode(true);
            priceMinusButton.setEnabled(true);
            pricePlusButton.setEnabled(true);
       }
        
        // Market and currency are parsed from detail key 7 and extend key 15; a missing or
        // non-numeric value makes parseInt throw.
        market = Integer.parseInt(detailData.get(7));
        moneyType = Integer.parseInt(extendData.get(15));
    }

    public void initFromKeepStock()
    {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "initFromKeepStock");
        if (detailData != null && detailData.size() > 0)
        {
            // Sell-from-holding mode. Unlike modify mode the code field stays editable, and a
            // quote is requested for any non-empty code, not only for six characters.
            fromModifyOrder = false; 
            sellFromStock = true;
            fromQuote = false;
            fromSearch = false;
            resetAll();
            
            String code = detailData.get(8);
            codeEdit.setText(code);
            requestStockByCode(code);
            
            // The amount is first set from key 24 and then replaced by key 38, which also becomes
            // the usable quantity; if key 38 holds "2000", both fields show 2000.
            String amount = detailData.get(24);
            amountEdit.setText(amount);
            onModeReady();
            tradeTypeSpinner.setEnabled(true);
            helpButton.setEnabled(true);
            
            String keepqty = detailData.get(38);
            amountEdit.setText(keepqty);
            usableText.setText(keepqty);
        }
        else
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
        }
    }
    
    HK_TradeHGTStocks_StockBoard stockBoard;
    void setStockBoard(HK_TradeHGTStocks_StockBoard sb)
    {
        // A null board is logged but still stored; clearInputs and resetAll check stockBoard for
        // null before using it.
        if (sb == null)
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "StockBoard==null!");
        }
        stockBoard = sb;
        onScreenChange();
    }
    
    String defaultPrice;
    void setDefaultPrice(String dp) {
        // A null or empty argument falls back to the defaultPrice field.
        if (dp == null || dp.length() <= 0) {
            dp = defaultPrice;
        }
        setPrice(dp);
    }
    
    AppSettings clientConfig;

    public LinearLayout stockBoardLayout;
    View sell1Layout, sell2Layout, sell3Layout, sell4Layout, sell5Layout;
    TextView sell1PriceText, sell2PriceText, sell3PriceText, sell4PriceText, sell5PriceText;
    TextView sell1NumText, sell2NumText, sell3NumText, sell4NumText, sell5NumText;
    
    View buy1Layout, buy2Layout, buy3Layout, buy4Layout, buy5Layout;
    TextView buy1PriceText, buy2PriceText, buy3PriceText, buy4PriceText, buy5PriceText;
    TextView buy1NumText, buy2NumText, buy3NumText, buy4NumText, buy5NumText;
    
    View stopUpLayout;
    TextView stopUpNum;
    
    View stopDownLayout;
    TextView stopDownNum;
    
    TextView hkRightText; // 港股权证
    
    
    /**
     * Price bands paired by index with priceSteps, both in units of 1/10000. Below 0.25 the tick
     * is 0.001, from 0.25 to 0.5 it is 0.005, up to 10 it is 0.01, up to 20 it is 0.02, and so on
     * up to a tick of 5 below 9995. The first pair (0, 0) yields a step of 0 for negative prices.
     */
    public final int[] priceLevels = {0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000, 50000000, 99950000};
    public final int[] priceSteps = {0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000};

    /**
     * Spinner index of the selected order type; 1 takes no price, and 3 is the initial selection.
     */
    public int tradeType = 3; // 交易盘别,初始 增强限价盘
    public int direction = 1; // 1：买，2：卖
    public int pageFrom = -1; // 从哪个界面启动
    public int selectedIndex = -1;
    public boolean sellFromStock = false; // 是否从持仓股启动的交易
    public boolean fromModifyOrder = false;    // 是否从改单启动的交易
    public boolean fromQuote = false;
    public boolean fromSearch = false;
    public String lastCode = new String();
    /**
     * Overwritten by quote replies and by initFromModifyOrder; it is sent with every quantity, fee
     * and order query.
     */
    public int market = 12; // 市场代码
    public int stockType = 0;

    int priceDotLen = 0;
    /**
     * lotSize is 0 until a quote reply fills it, so the amount buttons change nothing before then.
     */
    int moneyType = 1; // 币种
    int lotSize = 0; // 按键加减数量用

    /**
     * Passed as showHk to both board updaters; while it is true the warrant label stays hidden.
     */
    boolean showDiff = true;
    

    protected void setPrice(String dp) {
        Logger.logDebugTag("dot","setPrice");
        // priceDotLen counts the digits after the dot, so "12.345" gives 3. Without a dot, or with
        // a dot in first position, the previous count is kept, but the text is set either way.
        int len = dp.length();
        int posDot = dp.indexOf(".");
        Logger.logDebugTag("dot","setPrice:posDot = " + posDot);
        if (posDot > 0) {
            priceDotLen = len - posDot - 1;
            Logger.logDebugTag("dot","setPrice:m_price_dotLen = " + priceDotLen);
            priceEdit.setText(dp);
            
        }
        else {
            priceEdit.setText(dp);
        }
    }
    
    /**
     * Cached from the arg1 20 quote reply: current price, buy-1 and sell-1 prices as text.
     */
    String latestPrice = new String();
    String buyPrice1 = new String();
    String sellPrice1 = new String();
    
    // 每秒一次, 买入时自动查询可买数量
    private int startAutoQueryMaxNum() {
        // Any pending timer is cancelled and a new one is scheduled. Its task cancels itself on
        // the first run, so despite the one-second period it fires once, one second after the
        // latest call, and a burst of price edits yields a single query. It runs on the Timer
        // thread, queries only for a buy with a non-empty code, and always returns 0.
        Logger.logWarnTag("HK_TradeBuySellHGT_SendOrder_Base", "procAutoQueryMaxNum");
        if (maxNumTimer != null) {
            maxNumTimer.cancel();
        }
        maxNumTimer = new Timer();
        maxNumTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel();
                String code = codeEdit.getText().toString();
                if (code != null && code.length() > 0 && direction == 1) {
                    sendBuyQuery(code);
                }
            }
        }, 1000L, 1000L);
        return 0;
    }
    
    int getPriceStep(int price) {
        
        // Returns the step of the first band whose level is strictly above the price. 15001 falls
        // below 100000, which gives 100; exactly 100000 moves on to the next band, which gives
        // 200; 99950000 and above give 0.
        int priceStep = 0;
        for (int i = 0; i < priceLevels.length; i++)
        {
            if (price < priceLevels[i])
            {
                priceStep = priceSteps[i];
                break;
            }
        }
        
        return priceStep;
    }
    
    int adjustPrice(int price, boolean isAdd) {
        // Going up picks the first level strictly above the price; going down picks the first
        // level at or above it. The step is added or subtracted and the result rounded toward zero
        // to a multiple of that step: 15001 going down becomes 14901, then 14900. When no band
        // matches, the step stays 0 and the price comes back unchanged.
        int step = 0;
        if (isAdd) {
            for (int i = 0; i < priceSteps.length; i++) {
                if (price < priceLevels[i]) {
                    step = priceSteps[i];
                    price += step;
                    break;
                }
            }
        } else { // 减
            for (int i = 0; i < priceLevels.length; i++) {
                if (price <= priceLevels[i]) {
                    step = priceSteps[i];
                    price -= step;
                    break;
                }
            }
        }
        if (step > 0) {
            price = price / step * step;
        }
        return price;
    }
    
    public void onScreenChange() {
        // Only logs a third of the screen width; setStockBoard calls it after storing the board.
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "proc_EVENT_ScreenChange: width = " + app.displayMetrics.widthPixels / 3);
    }

    public void loadClientConfig()
    {
        // The config is read once per inflate; bindViews uses its needFeeQuery flag.
        clientConfig = app.accountStore.getOrderConfig();
    }
    
    public void findStockBoardViews()
    {
        // Every lookup is scoped to stockBoardLayout, which bindViews assigns just before calling
        // this. The reset and update methods assume these fields are set.
        sell5Layout = stockBoardLayout.findViewById(R.id.layout_sell_5);
        sell4Layout = stockBoardLayout.findViewById(R.id.layout_sell_4);
        sell3Layout = stockBoardLayout.findViewById(R.id.layout_sell_3);
        sell2Layout = stockBoardLayout.findViewById(R.id.layout_sell_2);
        sell1Layout = stockBoardLayout.findViewById(R.id.layout_sell_1);
        sell5PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_5);
        sell4PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_4);
        sell3PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_3);
        sell2PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_2);
        sell1PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_1);
        sell5NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_num_5);
        sell4NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_num_4);
        sell3NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_num_3);
        sell2NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_num_2);
        sell1NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_sell_num_1);
        
        buy5Layout = stockBoardLayout.findViewById(R.id.layout_buy_5);
        buy4Layout = stockBoardLayout.findViewById(R.id.layout_buy_4);
        buy3Layout = stockBoardLayout.findViewById(R.id.layout_buy_3);
        buy2Layout = stockBoardLayout.findViewById(R.id.layout_buy_2);
        buy1Layout = stockBoardLayout.findViewById(R.id.layout_buy_1);
        buy5PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_5);
        buy4PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_4);
        buy3PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_3);
        buy2PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_2);
        buy1PriceText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_1);
        buy5NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_num_5);
        buy4NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_num_4);
        buy3NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_num_3);
        buy2NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_num_2);
        buy1NumText = (TextView)stockBoardLayout.findViewById(R.id.txt_buy_num_1);
        
        stopUpLayout = stockBoardLayout.findViewById(R.id.layout_stop_up);
        stopUpNum = (TextView)stockBoardLayout.findViewById(R.id.txt_stop_up_num);
        
        stopDownLayout = stockBoardLayout.findViewById(R.id.layout_stop_down);
        stopDownNum = (TextView)stockBoardLayout.findViewById(R.id.txt_stop_down_num);
        
        // 港股权证
        hkRightText = (TextView)stockBoardLayout.findViewById(R.id.txt_hkright);
    }
    
    
    void resetStockBoard() {
        // Colours are reset first, then every price and volume cell gets the "---" placeholder and
        // the warrant label is hidden.
        resetStockBoardColors();
        sell5PriceText.setText("---");
        sell4PriceText.setText("---");
        sell3PriceText.setText("---");
        sell2PriceText.setText("---");
        sell1PriceText.setText("---");
        sell5NumText.setText("---");
        sell4NumText.setText("---");
        sell3NumText.setText("---");
        sell2NumText.setText("---");
        sell1NumText.setText("---");
        buy5PriceText.setText("---");
        buy4PriceText.setText("---");
        buy3PriceText.setText("---");
        buy2PriceText.setText("---");
        buy1PriceText.setText("---");
        buy5NumText.setText("---");
        buy4NumText.setText("---");
        buy3NumText.setText("---");
        buy2NumText.setText("---");
        buy1NumText.setText("---");
        stopUpNum.setText("---");
        stopDownNum.setText("---");
        hkRightText.setVisibility(View.INVISIBLE);
    }
    
    void resetStockBoardColors() {
        // Every board cell, both limit cells included, goes back to black text.
        sell5PriceText.setTextColor(Color.BLACK);
        sell4PriceText.setTextColor(Color.BLACK);
        sell3PriceText.setTextColor(Color.BLACK);
        sell2PriceText.setTextColor(Color.BLACK);
        sell1PriceText.setTextColor(Color.BLACK);
        sell5NumText.setTextColor(Color.BLACK);
        sell4NumText.setTextColor(Color.BLACK);
        sell3NumText.setTextColor(Color.BLACK);
        sell2NumText.setTextColor(Color.BLACK);
        sell1NumText.setTextColor(Color.BLACK);
        buy5PriceText.setTextColor(Color.BLACK);
        buy4PriceText.setTextColor(Color.BLACK);
        buy3PriceText.setTextColor(Color.BLACK);
        buy2PriceText.setTextColor(Color.BLACK);
        buy1PriceText.setTextColor(Color.BLACK);
        buy5NumText.setTextColor(Color.BLACK);
        buy4NumText.setTextColor(Color.BLACK);
        buy3NumText.setTextColor(Color.BLACK);
        buy2NumText.setTextColor(Color.BLACK);
        buy1NumText.setTextColor(Color.BLACK);
        stopUpNum.setTextColor(Color.BLACK);
        stopDownNum.setTextColor(Color.BLACK);
    }
    
    public void updateStockQuote(Quote stock, boolean showHk)
    {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "updateCtrls->stock");
        // A null quote is ignored. Prices are coloured against the previous close; a zero price
        // shows "---" and stays black because setColoredText cannot parse it.
        if (stock == null)
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "updateCtrls->stock==null!");
            return;
        }
        Logger.logDebugTag("TAG", " ----- stock.sellprice10.size = " + stock.askPrices.length);
        // Each price and volume array needs at least five entries. Index 4 is the fifth level,
        // shown at the far end of each side, and index 0 is the level nearest the spread.
        String price = formn(stock.lastClose, stock.precision);
        // 五档卖价
        String priceFive = formn(stock.askPrices[4], stock.precision);
        setColoredText(sell5PriceText, priceFive, price);
        
        priceFive = formn(stock.askPrices[3], stock.precision);
        setColoredText(sell4PriceText, priceFive, price);
        
        priceFive = formn(stock.askPrices[2], stock.precision);
        setColoredText(sell3PriceText, priceFive, price);
        
        priceFive = formn(stock.askPrices[1], stock.precision);
        setColoredText(sell2PriceText, priceFive, price);
        
        priceFive = formn(stock.askPrices[0], stock.precision);
        setColoredText(sell1PriceText, priceFive, price);
        
        // 五档卖量
        String numFive = formVol(stock.askVolumes[4], stock.category,stock.sharesPerLot);
        // Volumes are formatted from the stock's category and sharesPerLot, and they are always
        // black.
        sell5NumText.setText(numFive);
        sell5NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.askVolumes[3], stock.category,stock.sharesPerLot);
        sell4NumText.setText(numFive);
        sell4NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.askVolumes[2], stock.category,stock.sharesPerLot);
        sell3NumText.setText(numFive);
        sell3NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.askVolumes[1], stock.category,stock.sharesPerLot);
        sell2NumText.setText(numFive);
        sell2NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.askVolumes[0], stock.category,stock.sharesPerLot);
        sell1NumText.setText(numFive);
        sell1NumText.setTextColor(Color.BLACK);
        
        // 五档买价
        priceFive = formn(stock.bidPrices[4], stock.precision);
        setColoredText(buy5PriceText, priceFive, price);
        
        priceFive = formn(stock.bidPrices[3], stock.precision);
        setColoredText(buy4PriceText, priceFive, price);
        
        priceFive = formn(stock.bidPrices[2], stock.precision);
        setColoredText(buy3PriceText, priceFive, price);
        
        priceFive = formn(stock.bidPrices[1], stock.precision);
        setColoredText(buy2PriceText, priceFive, price);
        
        priceFive = formn(stock.bidPrices[0], stock.precision);
        setColoredText(buy1PriceText, priceFive, price);
        
        // 五档买量
        numFive = formVol(stock.bidVolumes[4],stock.category,stock.sharesPerLot);
        buy5NumText.setText(numFive);
        buy5NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.bidVolumes[3],stock.category,stock.sharesPerLot);
        buy4NumText.setText(numFive);
        buy4NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.bidVolumes[2],stock.category,stock.sharesPerLot);
        buy3NumText.setText(numFive);
        buy3NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.bidVolumes[1],stock.category,stock.sharesPerLot);
        buy2NumText.setText(numFive);
        buy2NumText.setTextColor(Color.BLACK);
        
        numFive = formVol(stock.bidVolumes[0],stock.category,stock.sharesPerLot);
        buy1NumText.setText(numFive);
        buy1NumText.setTextColor(Color.BLACK);
        
        // 涨停价
        String upPrice = formn(stock.lastClose, stock.precision);
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "TFI_20_UPPRICE = " + upPrice);
        // The up-limit cell shows lastClose itself, so it is coloured as equal to the reference;
        // the down-limit cell shows latestPrice.
        setColoredText(stopUpNum, upPrice, price);
        
        // 跌停价
        String downPrice = formn(stock.latestPrice, stock.precision);
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "TFI_20_DOWNPRICE = " + downPrice);
        setColoredText(stopDownNum, downPrice, price);

        // 港股权证
        if (!showHk && app.hkFlag == 1)
        {
            // The warrant label appears only when showHk is false and app.hkFlag is 1; in every
            // other case it is hidden.
            hkRightText.setVisibility(View.VISIBLE);
        }
        else
        {
            hkRightText.setVisibility(View.INVISIBLE);
        }
    }
    
    public void updateMdbfQuote(RecordTable mdbfRecord, boolean showHk)
    {
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "updateCtrls->mdbf");
        // A null record is ignored. Every value is read as text from the first row of the record,
        // and prices are coloured against the previous close in column 21.
        if (mdbfRecord == null)
        {
            Logger.logErrorTag("HK_TradeBuySellHGT_SendOrder_Base", "updateCtrls->mdbf==null!");
            return;
        }
        
        String price;
        String yestPrice;
        
        mdbfRecord.first();
        yestPrice = mdbfRecord.getString(21); // 前收
        // 五档卖价
        String priceFiveOrigin = mdbfRecord.getString(58);
        // Ask prices come from the even columns 58, 56, 54, 52 and 50 for levels five down to one;
        // each volume sits in the odd column just after its price, 59 down to 51.
        sell5PriceText.setText(priceFiveOrigin);
        int color3 = StockFormatter.compareStringColor(priceFiveOrigin, yestPrice);
        sell5PriceText.setTextColor(color3);
        
        priceFiveOrigin = mdbfRecord.getString(56);
        sell4PriceText.setText(priceFiveOrigin);
        color3 = StockFormatter.compareStringColor(priceFiveOrigin, yestPrice);
        sell4PriceText.setTextColor(color3);
        
        priceFiveOrigin = mdbfRecord.getString(54);
        sell3PriceText.setText(priceFiveOrigin);
        color3 = StockFormatter.compareStringColor(priceFiveOrigin, yestPrice);
        sell3PriceText.setTextColor(color3);
        
        priceFiveOrigin = mdbfRecord.getString(52);
        sell2PriceText.setText(priceFiveOrigin);
        color3 = StockFormatter.compareStringColor(priceFiveOrigin, yestPrice);
        sell2PriceText.setTextColor(color3);
        
        priceFiveOrigin = mdbfRecord.getString(50);
        sell1PriceText.setText(priceFiveOrigin);
        color3 = StockFormatter.compareStringColor(priceFiveOrigin, yestPrice);
        sell1PriceText.setTextColor(color3);

        // 五档卖量
        String numFour = mdbfRecord.getString(59);
        sell5NumText.setText(numFour);
        sell5NumText.setTextColor(Color.BLACK);
        
        numFour = mdbfRecord.getString(57);
        sell4NumText.setText(numFour);
        sell4NumText.setTextColor(Color.BLACK);
        
        numFour = mdbfRecord.getString(55);
        sell3NumText.setText(numFour);
        sell3NumText.setTextColor(Color.BLACK);
        
        numFour = mdbfRecord.getString(53);
        sell2NumText.setText(numFour);
        sell2NumText.setTextColor(Color.BLACK);
        
        numFour = mdbfRecord.getString(51);
        sell1NumText.setText(numFour);
        sell1NumText.setTextColor(Color.BLACK);

        // 五档买价
        String priceFour = mdbfRecord.getString(48);
        // Bid prices come from columns 48 down to 40 and their volumes from columns 49 down to 41,
        // with the same pairing as the ask side.
        buy5PriceText.setText(priceFour);
        int color1 = StockFormatter.compareStringColor(priceFour, yestPrice);
        buy5PriceText.setTextColor(color1);
        
        priceFour = mdbfRecord.getString(46);
        buy4PriceText.setText(priceFour);
        color1 = StockFormatter.compareStringColor(priceFour, yestPrice);
        buy4PriceText.setTextColor(color1);
        
        priceFour = mdbfRecord.getString(44);
        buy3PriceText.setText(priceFour);
        color1 = StockFormatter.compareStringColor(priceFour, yestPrice);
        buy3PriceText.setTextColor(color1);
        
        priceFour = mdbfRecord.getString(42);
        buy2PriceText.setText(priceFour);
        color1 = StockFormatter.compareStringColor(priceFour, yestPrice);
        buy2PriceText.setTextColor(color1);
        
        priceFour = mdbfRecord.getString(40);
        buy1PriceText.setText(priceFour);
        color1= StockFormatter.compareStringColor(priceFour, yestPrice);
        buy1PriceText.setTextColor(color1);
        
        // 五档买量
        String numFive = mdbfRecord.getString(49);
        buy5NumText.setText(numFive);
        buy5NumText.setTextColor(Color.BLACK);
        
        numFive = mdbfRecord.getString(47);
        buy4NumText.setText(numFive);
        buy4NumText.setTextColor(Color.BLACK);
        
        numFive = mdbfRecord.getString(45);
        buy3NumText.setText(numFive);
        buy3NumText.setTextColor(Color.BLACK);
        
        numFive = mdbfRecord.getString(43);
        buy2NumText.setText(numFive);
        buy2NumText.setTextColor(Color.BLACK);
        
        numFive = mdbfRecord.getString(41);
        buy1NumText.setText(numFive);
        buy1NumText.setTextColor(Color.BLACK);
        
        // 涨停价
        price = mdbfRecord.getString(29);
        // The limit cells read columns 29 and 30.
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "TFI_20_UPPRICE = " + price);
        stopUpNum.setText(price);
        int color2 = StockFormatter.compareStringColor(price, yestPrice);
        stopUpNum.setTextColor(color2);
        
        // 跌停价
        price = mdbfRecord.getString(30);
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "TFI_20_DOWNPRICE = " + price);
        stopDownNum.setText(price);
        int color4 = StockFormatter.compareStringColor(price, yestPrice);
        stopDownNum.setTextColor(color4);

        // 港股权证
        if (showHk)
        {
            // Here showHk only hides the label; when it is false the label keeps whatever
            // visibility it had.
            hkRightText.setVisibility(View.INVISIBLE);
        }
    }

    private String formn(int n, int precision) {
        // Zero means no price and gives "---"; any other value is scaled by precision through
        // StockFormatter.
        String str = "---";
        if (n != 0) {
            str = StockFormatter.formatScaled(n, 0, precision);
            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "price = " + n + ", str = " + str);
        }
        return str;
    }

    private String formVol(long vol,int type,int decimalPlaces) {
        // Zero volume gives "---" instead of a formatted figure.
        return (vol != 0) ? StockFormatter.formatLongScaled(vol, type, decimalPlaces, 6, false) : "---";
    }

    private void setColoredText(TextView txt, String newVal, String oldVal) {
        // Both values are parsed only to test that they are numbers. "---" or empty text on either
        // side leaves the cell black; otherwise compareStringColor chooses the colour.
        txt.setText(newVal);
        try {
            Double dn = Double.parseDouble(newVal);
            Double dy = Double.parseDouble(oldVal);
        } catch (NumberFormatException e) {
            txt.setTextColor(Color.BLACK);
            return;
        }
        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "price--- now=" + newVal + ", yest=" + oldVal);
        txt.setTextColor(StockFormatter.compareStringColor(newVal, oldVal));
    }

    // 代码首位为6取市场1, 为0或3取市场2, 其它用当前市场
    private Byte getMarketType(String code) {
        // For example, "600000" gives 1, "000001" and "300750" give 2, and "700" keeps the current
        // market, narrowed to a byte.
        return code.startsWith("6") ? Byte.valueOf((byte) 1)
                : !code.startsWith("0") && !code.startsWith("3") ? Byte.valueOf((byte) market) : Byte.valueOf((byte) 2);
    }

    Handler tradeHandler = new Handler() {
        // Dispatch on msg.what: 104 asks for a new login, 200 carries a reply whose kind is in
        // arg1, 201 carries a failure, and 202 to 204 go to the shared handlers.
        // super.handleMessage runs after every case.
        public void handleMessage(Message msg) {
        	Logger.logDebugTag("TAG", " ----- msg.what = " + msg.what + "  msg.arg1="+msg.arg1);
            switch(msg.what) {
                case 104:
                	app.showReloginDialog(app.mainTabHost, msg);
                	break;
	        	case 200: // 业务返回
	                // Tradable-quantity reply: both sides read column 23 into usableText. On the
	                // buy side any read failure shows "0", while the sell side has no such
	                // fallback; column 31 is only logged.
	                if(msg.arg1 == 26)
	                {
	                    finishRequest(false);
	                    onQuoteReady();
	                    RecordTable data = (RecordTable)msg.obj;
	                    data.first();
	                    // 买入
	                    if(direction == 1)
	                    {
	                        String GML = data.getString(31);
	                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Buy->Func_QueryMaxNum GML = " + 
	                               ((GML != null && GML.length() > 0) ? GML : "0"));
	                        try {
	                             long gml = data.getLong(23);
	                              usableText.setText(String.valueOf(gml));
	                        } catch (Exception e) {
	                          usableText.setText("0");
	                        }
	                       
	                    }
	                    // 卖出
	                    else if(direction == 2)
	                    {
	                        long WTSL = data.getLong(23);
	                        usableText.setText(String.valueOf(WTSL));
	                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Sell->Func_QueryMaxNum WTSL = " + WTSL);
	                    }
	                }
	                else if (msg.arg1 == 2)
	                {
	                    // Only rows whose column 6 equals 1, and only on the buy side, fill the
	                    // buyable-quantity row. Text in column 22 that is blank or contains "-" is
	                    // shown as "0", and nothing is written once the code field has been
	                    // cleared.
	                    RecordTable textRecord = (RecordTable)msg.obj;
	                    textRecord.first();
	                    int count = textRecord.getRowCount();
	                    for (int i = 0; i < count; i++) {
	                        textRecord.seekRow(i);
	                        int ff = textRecord.getInt(6);
	                        if (ff == 1) { // 只有买入时才显示可买
	                        	if(direction == 1){
	                        		String sGML = textRecord.getString(22);
		                            if(sGML == null || sGML.length() <= 0 || sGML.contains("-")){
		                                sGML = "0";
		                            }
		                            if (!TextUtils.isEmpty(codeEdit.getText().toString())) {
		                                quantityNumText.setText(sGML);
									}
		                            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Func_QueryMaxNum GML = " + sGML);
	                        	}
	                        }
	                    }

	                }
	                // 行情
	                else if(msg.arg1 == 20)
	                {
	                	// Quote reply: name from column 9, market 7, stock type 31, previous close
	                	// 21, current price 25, buy-1 40, sell-1 50, currency code 6, currency
	                	// name 15 and lot size 35. Writing priceEdit runs priceWatcher, which
	                	// already schedules a buy-side query.
	                	finishRequest(false);
	                    onQuoteReady();
	                    RecordTable data = (RecordTable)msg.obj;
	                 
	                    String nameString = data.getString(9);// 证券名称
	                    nameText.setText(nameString);
	                    
	                    data.getString(7);
	                    market = data.getInt(7);
	                    Log.e("scdm", "" + market);
	                    
	                    stockType = data.getInt(31);
	                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);
	                    
	                    String yd = data.getString(21);
	                    
	                    String xianjiaString = data.getString(25); // 现价
	                    priceEdit.setText(xianjiaString);

	                    latestPrice = xianjiaString;
	                   priceNumText.setText(xianjiaString);
	               
	                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Hq   stockprice = " + xianjiaString);
	                    
	                    String maimaijiaString1 = data.getString(40); // 买1价
	                    buyPrice1 = maimaijiaString1;
	                    buy1Text.setText(maimaijiaString1);
	                    buy1Text.setTextColor(StockFormatter.compareStringColor(maimaijiaString1, yd));
	                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Hq   buy1 = " + maimaijiaString1);
	                    
	                    
	                    String maimaijiaString2 = data.getString(50); // 卖1价
	                    sellPrice1 = maimaijiaString2;
	                    sell1Text.setText(maimaijiaString2);
	                    sell1Text.setTextColor(StockFormatter.compareStringColor(maimaijiaString2, yd));
	                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Hq   sell1 = " + maimaijiaString2);
	                    
	                    moneyType=data.getInt(6);//得到币种
	                    String money = data.getString(15);
	                    moneyTypeText.setText(money);
	                    
	                    
	                    // The lot size is shown as the amount step, and a fresh order is prefilled
	                    // with one lot, for example 500, while modify and holding-sell modes keep
	                    // their own quantity.
	                    lotSize = data.getInt(35);
	                    amountChangeText.setText(String.valueOf(lotSize));
	                    
	                    
	                    updateMdbfQuote(data, showDiff);
	                    
	                    Log.e("gs", lotSize+":gs");
	                    if (!fromModifyOrder && !sellFromStock)
	                    {
	                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
	                        amountEdit.setText(String.valueOf(lotSize));
	                    }

	                    // A buy uses the one-second debounced query; a sell queries the sellable
	                    // quantity at once.
	                    if (direction == 1 ){//如果是买，就自动查询可买
	                        startAutoQueryMaxNum();
	                    } else {
	                        sendQueryMaxNum();
	                    }

	                    // The main handler is handed to quoteHandler before board data is
	                    // requested with market 3, so the reply is handled there as case 100.
	                    app.setMainHandler(quoteHandler);
	                    
	                    StockModels.StockCode[] sc = {new StockModels.StockCode()};
	                    sc[0].market = 3;
	                    sc[0].code = codeEdit.getText().toString();
	                    NetRequests.sendCode36(app.netClient, sc, 1);
	                }
	             
	                else if(msg.arg1 == 171)
	                {
	                    // Order placed: column 10 is shown as the order number and the form is
	                    // cleared, which keeps the code in modify mode.
	                    finishRequest(false);
	                    
	                    String weituoBianhaoString = "委托编号：" + ((RecordTable)msg.obj).getString(10);
	                    firstDialog = new AlertDialog.Builder(app.mainTabHost)
	                                         .setTitle("委托成功")
	                                         .setMessage(weituoBianhaoString)
	                                         .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                                             public void onClick(DialogInterface dialog, int which)
	                                             { }
	                                         }).create();
	                    firstDialog.show();
	                    clearInputs();
	                }
	                else if(msg.arg1 == 31)
	                {
	                    // Order changed: column 10 of the first row is shown as the order number,
	                    // and the form is left as it is.
	                    finishRequest(false);
	                    RecordTable data = (RecordTable)msg.obj;
	                    data.first();
	                    String wtbhString = "委托编号：" + data.getString(10);
	                    secondDialog = new AlertDialog.Builder(app.mainTabHost)
	                                          .setTitle("改单成功")
	                                          .setMessage(wtbhString)
	                                          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                                              public void onClick(DialogInterface dialog, int which)
	                                              { }
	                                          }).create();
	                   secondDialog.show();
	                } else if(msg.arg1 == 28) {
	                    // Shows a fixed dialog for the arg1 28 reply, with no data taken from the
	                    // message.
	                    finishRequest(false);
	                    thirdDialog = new AlertDialog.Builder(app.mainTabHost)
							                    .setTitle("撤单成功")
							                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									                    public void onClick(DialogInterface dialog, int which) {
									                    }
							                    })
							                    .create();
	                	thirdDialog.show();
	                }
	                else if (msg.arg1 == 36)
	            	{
	                	// Fee preview reply; column 24 is only logged.
	                	RecordTable record = (RecordTable)msg.obj;
	                	String data = record.getString(24);
	                	Logger.logInfoTag("chengjiao", data);
	                	// Accepted only before the five-second deadline: the timer is cancelled,
	                	// any old dialog is dismissed, and the summary lists column 25 and column
	                	// 26 of every row as label:value before the same password rule as
	                	// commitListener is applied. A late reply is dropped and the flag is
	                	// cleared so the next one is accepted.
	                	if(!orderTimeout){
	                		orderTimer.cancel();
	                		dismissDialog(fifthDialog);
	                		String accounts = new String();
	                		accounts +="资金帐号："+app.tradeAccountBase.accountId+"\n";
	                		accounts +="证券代码："+codeEdit.getText().toString()+"\n";
	                		accounts +="证券名称："+nameText.getText().toString()+"\n";
	                		if(direction == 2)
	                			accounts += "交易类别：卖出"+"\n";
	                		else
	                			accounts += "交易类别：买入"+"\n";
		                    if(direction == 2) {
		                    	accounts += "卖出价格："+priceEdit.getText().toString()+"\n";
		                    	accounts += "卖出数量："+amountEdit.getText().toString()+" 股\n";
		                    } else {
		                    	accounts += "买入价格："+priceEdit.getText().toString()+"\n";
		                    	accounts += "买入数量："+amountEdit.getText().toString()+" 股\n";
		                    }
	                		accounts += "\n";
	                		for(int i=0;i<record.getRowCount();i++){
	                			record.seekRow(i);
	                			String tag = record.getString(25);
	                			String status = record.getString(26);
	                			Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base",tag+", "+status);
	                			accounts += tag+":"+status+" \n";
	                		}
	                		
		                    if(fromModifyOrder == true)
		                    {
		                    	accounts += "\n"+"您确认要改单吗？";
		                    }
		                    else 
		                    {	
		                    	accounts += "\n"+"您确认要委托吗？";
		                    }
		                    
		                    String title = new String();
		                    
		                    if(fromModifyOrder == true)
		                    {
		                        title = "改单确认";
		                    }
		                    else 
		                    {
		                        title = "委托确认";
		                    }
		                    fifthDialog = new AlertDialog.Builder(app.mainTabHost)
		                                     .setTitle(title)
		                                     .setMessage(accounts)
		                                     .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                                         public void onClick(DialogInterface dialog, int which)
		                                         {
		                                            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "NeedPasswordConfirm = " + 
		                                                             app.settingsChanged + " PasswordFirstPopup = " + app.tradeReady);
		                                            
		                                            if(app.settingWtmmqrFlag == 0)
		                                            {
		                                                sendOrder(0);
		                                                return;
		                                            }
		                                            
		                                            if(app.settingsChanged==true || app.tradeReady == true)
		                                            {
		                                                showPasswordDialog();
		                                            }
		                                            else 
		                                            {
		                                                sendOrder(0);
		                                            }
		                                         }
		                                     })
		                                     .setNegativeButton("取消", new DialogInterface.OnClickListener(){
		                                         public void onClick(DialogInterface dialog, int which)
		                                         { }
		                                     }).create();
		                    fifthDialog.show();
	                	}else{
	                		orderTimeout = false;
	                	}
	            	}

                    break;
                case 201:
                    // A failed quote request still asks for board data, with the market taken from
                    // the code's first digit.
                    if (msg.arg1 == 20) {
                    	app.setMainHandler(quoteHandler);
                    	
                    	 StockModels.StockCode[] sc = {new StockModels.StockCode()};
                         sc[0].market = getMarketType(codeEdit.getText().toString());
                         sc[0].code = codeEdit.getText().toString();
                         NetRequests.sendCode36(app.netClient, sc, 1);
                    } else {
                        handleError(msg);
                    
                        // An error text equal to the wrong-order-password message sets tradeReady,
                        // so the next confirmation asks for the password, provided
                        // settingWtmmqrFlag is not 0.
                        if (("委托密码有误").compareTo((String)msg.obj) == 0)
                        {
                            Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", " PasswordFirstPopup = true");
                            app.tradeReady = true;
                        }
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
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Handler quoteHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Board data reply, read from app.tradeStocks instead of from the message; 102
                // reports an error.
                case 100:
                {
                    // No stock means the code does not exist: progress stops, the form is cleared
                    // and a notice is shown.
                    if (app.tradeStocks.size() < 1) {
                        if (busy) {
                            busy = false;
                            hideProgress();
                        }
                        finishRequest(false);
                        onQuoteReady();
                        nameText.setText("");
                        codeEdit.setText("");
                        amountChangeText.setText("");
                        priceEdit.setText("");
                        amountEdit.setText("");
                        quantityNumText.setText("");
                        usableText.setText("");
                        moneyTypeText.setText("");
                        AlertDialogHelper.show(context, "提示", "代码不存在！");
                        break;
                    }
                    Quote stock = null;
                    // After the loop, stock is the last entry. The suspended check can only
                    // succeed when the list holds a single stock; the form is then zeroed and the
                    // method returns without calling super.handleMessage.
                    for (int i = 0; i < app.tradeStocks.size(); i++) {
                        stock = app.tradeStocks.get(i);
                        if (stock.isSuspended() && app.tradeStocks.size() == 1) {
                            setZeroInputs();
                            hideProgress();
                            return;
                        }
                    }
                    hideProgress();
                    nameText.setText(stock.codeText);
                    nameText.setTextColor(Color.rgb(0, 73, 164));
                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Hq   stockname = " + stock.codeText);
                    // When the latest price formats with "-" or as "0", the previous close is
                    // shown instead.
                    String price = StockFormatter.formatScaled(stock.latestPrice, 0, stock.precision);
                    priceEdit.setText(price);
                    if (price.contains("-") || price.equals("0")) {
                        priceEdit.setText(StockFormatter.formatScaled(stock.lastClose, 0, stock.precision));
                    }
                    Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "Hq   stockprice = " + price);
                    // The currency text is set to a fixed literal here, replacing the name set by
                    // the arg1 20 reply.
                    moneyTypeText.setText("人民币");
                    lotSize = stock.lotSize;
                    amountChangeText.setText(String.valueOf(lotSize));
                    // One lot is prefilled only when the price-less type is not selected and the
                    // form is neither modifying nor selling from a holding.
                    if (tradeTypeSpinner.getSelectedItemPosition() != 1 && !fromModifyOrder && !sellFromStock) {
                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base", "msg->!mIsinitFromModifyOrder && !mIsSellFromStock");
                        amountEdit.setText(String.valueOf(lotSize));
                    }
                    updateStockQuote(stock, showDiff);
                    // The buy side uses the sub-account for market 9, falling back to the main
                    // account id, and passes stock.nameText as the code. The sell side below uses
                    // the basic variant with tradeType instead. Both replies go to tradeHandler.
                    if (direction == 1) {
                        String gdzh = app.tradeAccountBase.findSubAccountName(9);
                        if (gdzh == null || "".equals(gdzh)) {
                            gdzh = app.tradeAccountBase.accountId;
                        }
                        String wtjg = priceEdit.getText().toString();
                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base",
                                "zqdm = " + stock.nameText + ", gdzh = " + gdzh + ", price = " + wtjg + ", moneytype = " + moneyType);
                        Logger.logDebugTag("TAG",
                                " ----- zqdm = " + stock.nameText + ", gdzh = " + gdzh + ", price = " + wtjg
                                + ", moneytype = " + moneyType + "  m_StockType = " + stockType);
                        app.tradeSession.setHandler(tradeHandler);
                        app.tradeSession.queryMaxTradable(gdzh, market, stock.nameText, wtjg, 1, moneyType, stockType, -1, lotSize);
                        break;
                    }
                    if (direction == 2) {
                        Logger.logDebugTag("TAG", " ------ 11111122222");
                        String gdzh = app.tradeAccountBase.findSubAccountName(9);
                        if (gdzh == null || "".equals(gdzh)) {
                            gdzh = app.tradeAccountBase.accountId;
                        }
                        Logger.logDebugTag("HK_TradeBuySellHGT_SendOrder_Base",
                                "zqdm = " + stock.nameText + ", gdzh = " + gdzh + ", moneytype = " + moneyType);
                        app.tradeSession.setHandler(tradeHandler);
                        app.tradeSession.queryMaxTradableBasic(gdzh, market, stock.nameText, priceEdit.getText().toString(), 2,
                                moneyType, stockType, tradeType);
                    }
                    break;
                }
                case 102:
                    handleError(msg);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // 代码输入不满6位就回车时，自动填充到6位
    View.OnKeyListener codeKeyListener = new View.OnKeyListener() {

        // On Enter key-up with non-empty text, the code is padded at the front: "1" becomes
        // "000001" after four zeros and then has a 6 put in front at length five, giving "600001";
        // "12345" becomes "612345". Text of six or more characters is set back unchanged. Empty
        // text returns false, so Enter falls through to default handling. The setText call runs
        // codeWatcher, which requests a quote when the length reaches six.
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                if(event.getAction() == KeyEvent.ACTION_UP){
                    String curContent = codeEdit.getText().toString();
                    StringBuilder sb = new StringBuilder(curContent);
                    if(sb.length() > 0){
                        while(sb.length() < 6){
                            if(sb.length() == 5){
                                sb.insert(0, "6"); // 最后一位前缀为6
                                break;
                            }
                            sb.insert(0, "0"); // 其它位前缀为0
                        }

                        codeEdit.setText(sb.toString());
                        return true;
                    }
                }
            }
            return false;
        }
    };
    View.OnFocusChangeListener codeFocusListener = new View.OnFocusChangeListener() {

        // Applies the same padding as codeKeyListener when the code field loses focus, for example
        // "700" becomes "600700"; the view id is checked so that only the code field is affected.
        public void onFocusChange(View v, boolean hasFocus) {
            if(v.getId() == R.id.edit_code){
                if(!hasFocus){
                    String curContent = codeEdit.getText().toString();
                    StringBuilder sb = new StringBuilder(curContent);
                    if(sb.length() > 0){
                        while(sb.length() < 6){
                            if(sb.length() == 5){
                                sb.insert(0, "6"); // 最后一位前缀为6
                                break;
                            }
                            sb.insert(0, "0"); // 其它位前缀为0
                        }
                        codeEdit.setText(sb.toString());
                        return;
                    }
                }
            }
        }
    };


}
