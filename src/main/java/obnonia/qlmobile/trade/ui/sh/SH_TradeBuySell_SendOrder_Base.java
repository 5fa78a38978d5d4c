/*
 * Drives a stock order entry form. onFinishInflate picks actionType from the concrete subclass (1
 * buy, 2 sell, 41 and 42 for the quick buy and quick sell forms), then initCtrls binds the child
 * views to whatever the listener fields hold at that moment, so initListeners has to run before
 * it. The form is filled through initFromKeepStock, initFromNewStock, handleResult or
 * initFromQuickTrade. A six-character code triggers a quote request answered on quoteHandler,
 * which picks a default price and may ask for the maximum amount; trade-session answers arrive on
 * tradeHandler, dispatched on msg.what and msg.arg1. Committing runs checkInput, a confirmation
 * dialog, doCommit and showCodeDialog before sendOrderRequest, and handlers and requests share
 * market, moneyType, stockType, priceDecimals and functionId as mutable state.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.config.ResultCode;
import obnonia.qlmobile.config.QueryConfig;
import obnonia.qlmobile.config.DelistJump;
import obnonia.qlmobile.config.TradeConfig;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.PriceFormatter;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.request.OrderDraft;
import obnonia.qlmobile.trade.ui.TradeTSActivity;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * Base view for the buy and sell forms; subclasses are told apart only by the instanceof checks in
 * onFinishInflate, which decide actionType.
 */
public class SH_TradeBuySell_SendOrder_Base extends SH_TradeBuySell_Base{
	
	private static int defaultPriceDigits = 2;
	
	/**
	 * 1 shows the limit-price row line_5; 2 shows the market-price type row and makes requests
	 * carry tradeTypeValue as a two-digit string (see setTradeType).
	 */
	public int tradeType = 1;
	/**
	 * When positive, replaces the plain 1/2 buy-sell category sent with requests, and it chooses
	 * labels in setTradeBSType, the quantity column read from the maximum-amount answer, and the
	 * trade category line of the confirmation text.
	 */
	public int bsType = 0;
	/**
	 * Market-price type chosen in the trade type spinner through getTradeTypeValue; 0 means none
	 * chosen, which checkInput rejects while tradeType is 2.
	 */
	public int tradeTypeValue = 0;
	/**
	 * True only when loadMaxNumInfo found a config entry with non-negative start and end.
	 */
	private boolean hasMaxNum = false; 
	
	public TextView quantityNumText;
	public TextView quantityLabel;
	public TextView priceLabel;
	public Button priceMinusButton;
	public View.OnClickListener priceClickListener;
	public EditText priceEdit;
	public TextWatcher priceWatcher;
	public Button pricePlusButton;
	public TextView amountLabel;
	public Button amountMinusButton;
	public View.OnClickListener amountMinusListener;
	public EditText amountEdit;
	public TextWatcher amountWatcher;
	public Button amountPlusButton;
	public View.OnClickListener amountPlusListener;
	public TextView amountMinText;
	public TextView amountMaxText;
	public SeekBar amountSeekBar;
	public SeekBar.OnSeekBarChangeListener seekBarListener;
	/**
	 * Level button currently drawn as checked; resetForm and a new level click restore its normal
	 * background.
	 */
	public Button selectedAmountButton;
	public Button amountLv1Button, amountLv2Button, amountLv3Button, amountLv4Button;
	public View.OnClickListener amountLvListener;
	public Button commitButton;
	public View.OnClickListener commitListener;
	public Button resetButton;
	public View.OnClickListener resetListener;
	public EditText noEdit;
	public ImageButton moreNoButton;
	public View.OnClickListener moreNoListener;
	public Spinner tradeTypeSpinner;
	public Spinner qzTypeSpinner;
	public Button backButton;
	public View.OnClickListener backListener;
	public TextView accountText;
	public EditText codeEdit;
	public TextWatcher codeWatcher;
	public TextView stockNameText;
	public View.OnClickListener queryListener;
	public EditText winningAmountEdit;
	
	public AdapterView.OnItemSelectedListener qzTypeListener;
	public AdapterView.OnItemSelectedListener tradeTypeListener;
	public AdapterView.OnItemSelectedListener tradeTypeNoneListener;
	public View.OnClickListener quickDismissListener;
	
	/**
	 * 1 for position 0 and 2 for position 1 of qzTypeSpinner; other positions keep the previous
	 * value.
	 */
	public int qzTradeType = 1;


	public int lastSelectedIndex = -1;
	public int lastSelectedValue = -1;
	
	/**
	 * Optional order book panel beside the form: quote answers update it, resetForm clears its
	 * prices and adjustLayoutWidth sizes it.
	 */
	SH_TradeBuySell_StockBoard stockBoard;
	/**
	 * Last price picked by chooseOrderPrice; applyPrice falls back to it when handed an empty
	 * price.
	 */
	String currentPrice;
	/**
	 * Popup hosting the quick forms (actionType 41 and 42); error, lock, timeout and disconnect
	 * answers dismiss it.
	 */
	SH_TradeQuick_Wnd tradeQuickWnd;
	/**
	 * Supplies the query id that queryListener passes on with functionId.
	 */
	QueryConfig queryParam;
	
	private TradeConfig quoteManager;
	/**
	 * Config entry for the current functionId, loaded in loadMaxNumInfo; refreshAfterQuote and the
	 * arg1 20 answer send a limit query only while its start and end are both non-negative.
	 */
	private DelistJump maxNumInfo;
	private AlertDialog alertDialog;
	/**
	 * Holds the one pending maximum-amount query; each price edit cancels it and schedules a new
	 * one.
	 */
	private Timer autoQueryTimer;
	
	/**
	 * The three mode flags are set together: each initFrom method turns on its own flag and clears
	 * the other two, while handleResult touches none of them.
	 */
	public boolean keepStockMode = false;
	public boolean newStockMode = false;
	public boolean quickTradeMode = false;
	/**
	 * When quickTradeMode is on and this is non-empty, chooseOrderPrice returns it unchanged
	 * instead of reading the quote.
	 */
	public String quickTradePrice = new String();
	/**
	 * Market of the current stock: 2 or 4 select the shenzhen spinner array and the five-entry
	 * table in getTradeTypeValue, anything else the shanghai ones; quote and stock answers
	 * overwrite it and sendStockQuoteRequest sets it to 0.
	 */
	public int market = 1;
	/**
	 * A 0 from the stock answer is stored as 1, so requests never carry a money type of 0 from
	 * that path.
	 */
	public int moneyType = 1;
	public int stockType = 0;
	public double priceStep = 0.01;
	/**
	 * Step used by the amount plus and minus buttons; the seek bar uses its own fixed factor of
	 * 100.
	 */
	public int amountStep = 100;
	
	/**
	 * Filled by the caller before initFromKeepStock, which reads key 8 as the code and key 22 as
	 * the amount limit.
	 */
	public Map<Integer, String> keepStockData = new HashMap<Integer, String>();
	public Map<Integer, String> stockDetailData = new HashMap<Integer, String>();
	
	/**
	 * Parsed from columns 29 and 30 of the arg1 20 stock answer.
	 */
	public Double buyPrice = 0d;
	public Double sellPrice = 0d;
	
	/**
	 * Chooses several paths: 602 turns the commit into a transfer-out request, 601 and 602 show
	 * dialogs on the sub activity, 101, 102, 104 and 105 make a quote answer send the limit query,
	 * and the ranges in isMarginFunction enable margin detail queries.
	 */
	int functionId = 0;
	/**
	 * Set when the code reaches six characters and cleared by handleResult; while set, the arg1
	 * 124 answer sums column 62 of the rows into a debt total.
	 */
	private boolean debtQueryFlag = false;
	/**
	 * Owner of order dialogs; the order answer and onCommitClick switch it between the main tab
	 * host and the sub activity.
	 */
	Context dialogContext = app.mainTabHost;
	/**
	 * Decimal places used by the price plus and minus buttons; updated from the quote precision
	 * and again by setPrice from the position of the dot in the price text.
	 */
	private int priceDecimals = 2;
	
	
	public SH_TradeBuySell_SendOrder_Base(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	public SH_TradeBuySell_SendOrder_Base(Context context)
	{
		super(context);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) 
	{
		super.onWindowVisibilityChanged(visibility);
	}

	/**
	 * Sets actionType before initCtrls because the labels, button colours, level buttons and reset
	 * behaviour built there depend on it.
	 */
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "进入-onFinishInflate");

		// Buy forms get 1, sell forms 2, quick buy 41 and quick sell 42; any other subclass keeps
		// the inherited value.
		if (this instanceof	SH_TradeBuySell_BuyOrder)		
			actionType = 1; 
		else if (this instanceof SH_TradeBuySell_SellOrder)
			actionType = 2;
		else if (this instanceof SH_TradeQuick_BuyOrder)
		{
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "class---SH_TradeQuick_BuyOrder");
			actionType = 41;
		}
		else if(this instanceof	SH_TradeQuick_SellOrder)  
		{
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "class---SH_TradeQuick_SellOrder");
			actionType = 42;
		}

		initCtrls();
		// onOrderDone is empty in this class, so this only does something in subclasses that
		// override it.
		if (!keepStockMode)
			onOrderDone();
		
	}
	/**
	 * Each group of views is looked up only while its fields are still null, so a second call
	 * neither finds the views again nor adds a second copy of a text watcher, which
	 * addTextChangedListener would otherwise stack.
	 */
	protected void initCtrls()
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "进入-initCtrls");
		if (accountText == null)
		{
			accountText = (TextView)findViewById(R.id.txt_account);
			String accId = app.tradeAccountBase.findSubAccountName(1);
			  if(accId.length()>=0)
			  {
				  accountText.setText(accId);
			  }
		}
		// The code field gets both the six-character watcher that fires the quote request and the
		// enter-key listener that pads short codes with zeros.
		if(codeEdit == null && stockNameText == null)
		{
			codeEdit = (EditText)findViewById(R.id.edit_code);
			codeEdit.addTextChangedListener(codeWatcher);
			codeEdit.setOnKeyListener(codeKeyListener);
			stockNameText = (TextView)findViewById(R.id.txt_name);
		}
		if( winningAmountEdit == null )
		{
			winningAmountEdit = (EditText)findViewById(R.id.edit_code_zqsl);
		}
		if( quantityNumText == null )
		{
			quantityLabel = (TextView)findViewById(R.id.txt_quantity);
			quantityNumText = (TextView)findViewById(R.id.txt_quantity_num);
		}
		// Only the sell forms (2 and 42) relabel the price row; the buy text comes from the
		// layout.
		if (priceLabel == null && priceMinusButton == null && priceEdit == null && pricePlusButton == null)
		{
			priceLabel = (TextView)findViewById(R.id.txt_trade_price);
			if(actionType == 2 || actionType == 42)
			{
				priceLabel.setText("卖出价格：");
			}
			priceMinusButton = (Button)findViewById(R.id.button_trade_price_minus);
			priceMinusButton.setOnClickListener(priceClickListener);
			priceEdit = (EditText)findViewById(R.id.edit_trade_price);
			priceEdit.addTextChangedListener(priceWatcher);
			pricePlusButton = (Button)findViewById(R.id.button_trade_price_plus);
			pricePlusButton.setOnClickListener(priceClickListener);
		}
		// The amount plus and minus buttons have separate listeners because they step by
		// amountStep and clamp differently.
		if (amountLabel == null && amountMinusButton == null && amountEdit == null && amountPlusButton == null)
		{
			amountLabel = (TextView)findViewById(R.id.txt_trade_amount);
			if(actionType == 2 || actionType == 42)
			{
				amountLabel.setText("卖出数量：");
			}
			amountMinusButton = (Button)findViewById(R.id.button_trade_amount_minus);
			amountMinusButton.setOnClickListener(amountMinusListener);
			amountEdit = (EditText)findViewById(R.id.edit_trade_amount);
			amountEdit.addTextChangedListener(amountWatcher);
			amountPlusButton = (Button)findViewById(R.id.button_trade_amount_plus);
			amountPlusButton.setOnClickListener(amountPlusListener);
		}
		// The seek bar starts at a maximum of 0 and is sized only when an answer with the maximum
		// amount arrives; each progress step stands for 100 units of amount.
		if (amountMinText == null && amountMaxText ==null && amountSeekBar == null)
		{
			amountMinText = (TextView) findViewById(R.id.txt_amount_min);
			amountMaxText = (TextView) findViewById(R.id.txt_amount_max);
			
			amountSeekBar = (SeekBar) findViewById(R.id.seek);
			amountSeekBar.setMax(0);
			amountSeekBar.setProgress(0);
			amountSeekBar.setOnSeekBarChangeListener(seekBarListener);
			

			if(actionType == 2 || actionType == 42)
			{
				TextView kekrText = (TextView)findViewById(R.id.txt_usable);
				kekrText.setText("可卖数量：");
			}
			
			amountLv1Button = (Button) findViewById(R.id.button_amount_lv1);
			amountLv2Button = (Button) findViewById(R.id.button_amount_lv2);
			amountLv3Button = (Button) findViewById(R.id.button_amount_lv3);
			amountLv4Button = (Button) findViewById(R.id.button_amount_lv4);

			amountLv1Button.setOnClickListener(amountLvListener);
			amountLv2Button.setOnClickListener(amountLvListener);
			amountLv3Button.setOnClickListener(amountLvListener);
			amountLv4Button.setOnClickListener(amountLvListener);
						
			// Quick forms hide the four fraction buttons, so only the seek bar and the plus and
			// minus buttons set the amount there.
			if (actionType == 41 || actionType == 42)
			{
				amountLv1Button.setVisibility(View.GONE);
				amountLv2Button.setVisibility(View.GONE);
				amountLv3Button.setVisibility(View.GONE);
				amountLv4Button.setVisibility(View.GONE);
			}
		}
		if (commitButton == null && resetButton == null)
		{
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitListener);			
			if (actionType == 1 || actionType == 41)
			{
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
				commitButton.setText("买  入");
			}
			else if (actionType == 2 || actionType == 42)
			{
				commitButton.setBackgroundResource(R.drawable.trade_imgbutton_green);
				commitButton.setText("卖  出");
			}

			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetListener);
			
			// Quick forms replace the reset listener set just above, so their second button closes
			// the popup instead of clearing the form.
			if (actionType == 41)
			{
				resetButton.setOnClickListener(quickDismissListener);
				resetButton.setText("取  消");
			}
			else if (actionType == 42)
			{
				resetButton.setOnClickListener(quickDismissListener);
				resetButton.setText("取  消");
			}
		}
		// The serial number field and its button may be missing from a layout, hence the null
		// checks; the field shares priceWatcher, so editing it also restarts the maximum-amount
		// timer.
		if (noEdit == null && moreNoButton == null)
		{
			noEdit = (EditText)findViewById(R.id.edit_no);
			Logger.logErrorTag("error", "m_edit_no:" + (noEdit == null));
			if (noEdit != null)
			{
				noEdit.addTextChangedListener(priceWatcher);
				noEdit.setOnKeyListener(codeKeyListener);
			}
			moreNoButton = (ImageButton)findViewById(R.id.btn_more_no);
			if (moreNoButton != null)
			{
				moreNoButton.setOnClickListener(moreNoListener);
			}
		}
		// The extra type spinner exists only for bsType 64 and 9, so setTradeBSType must have set
		// bsType before this call for it to be built.
		if ((bsType == 64 || bsType ==9) && qzTypeSpinner == null)
		{
			  Log.i("trade", "trade_spinner_in");
			 qzTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_qz_type);
			 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
					 context, R.array.sh_trade_qz_style, android.R.layout.simple_spinner_item);
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 qzTypeSpinner.setAdapter(adapter);
			 qzTypeSpinner.setOnItemSelectedListener(qzTypeListener);
			 qzTypeSpinner.setSelection(0);
		}
		
	}
	/**
	 * Creates every listener object; initCtrls attaches the fields' values at the time it runs, so
	 * this has to come first.
	 */
	protected void initListeners()
	{
		qzTypeListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				
				// Positions other than 0 and 1 leave qzTradeType unchanged.
				if (pos == 0)
					qzTradeType = 1;
				else if (pos == 1)
					qzTradeType = 2;
				Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "mTradeType_QZ = " + qzTradeType + ", " + pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		};
		
		tradeTypeListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				
				// Resolves the position through the market's table, e.g. market 1 and position 1
				// look up index+1 = 2 in the Shanghai table and give 6.
				tradeTypeValue = SH_TradeBuySell_SendOrder_Base.this.getTradeTypeValue(pos, market);
				
				Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "mTradeTypeValue = " + tradeTypeValue + ", " + pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		};
		
		tradeTypeNoneListener = new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				
				// Installed together with the placeholder spinner array, so any selection there
				// leaves tradeTypeValue at 0 and a market-price order fails checkInput until the
				// real array is loaded.
				tradeTypeValue = 0;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		};
		
		quickDismissListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (tradeQuickWnd != null)
				{
					Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "m_button_dismiss_Listener--->m_TradeQuick_Wnd.dismiss()");
					tradeQuickWnd.dismiss();
				}
				else
				{
					Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "m_button_dismiss_Listener--->m_TradeQuick_Wnd==null");
				}
			}
		};
		
		seekBarListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Converts steps back to amount, e.g. progress 7 writes "700"; fromUser is not
				// checked, so programmatic setProgress calls also overwrite the amount field.
				amountEdit.setText(String.valueOf(progress * 100));
			}
			
		};
		
		
		amountLvListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				int num = 0;
				
				try
				{
					// The maximum is read from its label; the double parse covers text such as
					// "1500.0".
					num = Integer.parseInt(amountMaxText.getText().toString());
				}
				catch(Exception e)
				{
					num = (int)Double.parseDouble(amountMaxText.getText().toString());
				}
				if (num <= 0)
				{
					Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "button_amount_lv_Listener->num<0!");
					amountSeekBar.setProgress(0);
					return;
				}
				// The first three levels take a quarter, a half and three quarters of the maximum
				// and round up to a multiple of 100, e.g. max 1500 gives 375, then 400, and
				// progress 4; the fourth takes the maximum itself.
				int ret = 0;
				// the first three levels round up to a whole lot of 100
				if (v == amountLv1Button)
				{
					ret = num / 4;
					
					if (ret % 100 > 0)
						ret = (ret / 100 + 1) * 100;

				}
				else if (v == amountLv2Button)
				{
					ret = num / 2;
					
					if (ret % 100 > 0)
						ret = (ret / 100 + 1) * 100;					
				}
				else if (v == amountLv3Button)
				{
					ret = num * 3 / 4;
					
					if (ret % 100 > 0)
						ret = (ret / 100 + 1) * 100;					
				}
				else if (v == amountLv4Button)
				{
					ret = num;
				}
				
				Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "num = " + num + ", ret = " + ret);
				
				// Moves the checked background from the previous level button to the clicked one
				// before applying the amount.
				if (selectedAmountButton != null)
					selectedAmountButton.setBackgroundResource(R.drawable.sh_trade_check_n);		
				v.setBackgroundResource(R.drawable.sh_trade_check_d);	
				selectedAmountButton = (Button)v;
				// The division truncates, so a fourth-level maximum of 1550 sets progress 15 and
				// writes "1500" through the seek bar listener.
				amountSeekBar.setProgress(ret / 100);
			}
			
		};
		priceClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int buttonId = v.getId();
				String str = "";
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "价格位数：" + priceDecimals);
				str =priceEdit.getText().toString();
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "text位数：" + str);  
				
				
					if (buttonId == R.id.button_trade_price_minus)
					{
						try
						{
							float price =  Float.parseFloat(str);
							if(price==0)
							{
								priceEdit.setText(str);
								return;
							}
						}
						catch(Exception e)
						{
							Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "mPriceOperListener:"+e.toString());
							return;
						}
					str = PriceFormatter.subtractUnit(str, priceDecimals);
						
					}
					else if (buttonId == R.id.button_trade_price_plus)
					{
						str = PriceFormatter.addUnit(str, priceDecimals);
					}
					
					Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "mPrice="+str);
				
				priceEdit.setText(str);
			}
		};
		
		// An empty field is ignored, a negative value becomes "0", and the step is clamped at
		// zero, e.g. 150 gives 50 and then 0.
		amountMinusListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				int num = 0;
				String str = "";
				str = amountEdit.getText().toString();
				if(str.length() > 0)
				{
					try
					{
						num = Integer.parseInt(str);
					}
					catch(Exception e)
					{
						num = (int)Double.parseDouble(str);
					}
					if(num < 0)
					{
						 amountEdit.setText("0");
						 return;
					}
					num -= amountStep;
					if(num < 0)
					{
						num = 0;
					}
					amountEdit.setText(String.valueOf(num));
					
				}
				
			}
			
		};
	
		// Adds amountStep without comparing against the maximum, e.g. "300" becomes "400"; an
		// empty field is ignored.
		amountPlusListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = 0;
				String str = "";
				str = amountEdit.getText().toString();
				if(str.length() > 0)
				{
					try
					{
						num = Integer.parseInt(str);
						Integer.parseInt(amountMaxText.getText().toString());
					}
					catch(Exception e)
					{
						num = (int)Double.parseDouble(str);
						Double.parseDouble(amountMaxText.getText().toString());
					}
					num += amountStep;
					amountEdit.setText(String.valueOf(num));
				}
				
			}
		};
		
		commitListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onCommitClick();
			}		
		};
		
		// Keep-stock forms skip the done hook so the held position stays selected.
		resetListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				resetForm();
				if (!keepStockMode)
					onOrderDone();
			}		
		};

		// Opens the margin detail query of the buy-sell activity when that activity exists; the
		// answer comes back through setCodeFromRZMX.
		moreNoListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (app.rrBuySellActivity == null)
				{
					Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "m_button_more_no_Listener--->mMyApp.mRR_TradeBuySellActivity==null");
				}
				else
				{
					app.rrBuySellActivity.openMarginDetailQuery(2);
				}
			}
			
		};
		
		queryListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if (app.tradeTabHostRzrq != null)
				{
					Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "m_btn_query_Listener--->type = " + functionId + ", query_id = " + queryParam.a);
					app.tradeTabHostRzrq.openQueryWithFunction(functionId, queryParam.a);
				}
			}			
		};

		// Limits the code to six characters and requests data once the code becomes complete.
		codeWatcher = new TextWatcher(){
					
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private int bef_count = 0;
			private int onTextChange_count = 0;
	
			public void afterTextChanged(Editable str_) {
				 selectionStart = codeEdit.getSelectionStart();
			     selectionEnd = codeEdit.getSelectionEnd();
			     // the code is limited to six characters
			     if(temp.length()>6 && bef_count ==6)
			     {
			    	 str_.delete(selectionStart -1, selectionEnd);
			    	 int tempSelection = selectionStart - 1;
			    	 codeEdit.setText(str_);
			    	 codeEdit.setSelection(tempSelection);
			     }
			    }
	
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				     bef_count = s.length();
				     temp = s; 
			}
	
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				 Logger.logDebugTag("TAG", "[TextWatcher][onTextChanged]1 bef_count = " + bef_count + ", before=" + before);
						
				 // Fires only on the step from fewer than six characters to exactly six, e.g.
				 // "60000" plus one digit; an edit made while the field already held six
				 // characters sends nothing.
				 if (bef_count < 6) {
					 onTextChange_count = s.length();
					 if (onTextChange_count == 6 ) {
						 String codeEditTxt = s.toString();
						 
						 // For functionId 602 the code field is filled programmatically, so no
						 // quote or margin query is sent.
						 if(functionId!=602)
						 {
							requestStockQuote(codeEditTxt);
							debtQueryFlag = true;
							queryMarginDetail();
						}
					 }
				}
				
			}
													
		};
		
		// Any price or serial number change re-arms the one-second maximum-amount query.
		priceWatcher = new TextWatcher()
		{ 
            public void afterTextChanged(Editable str) 
            { 
            	Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "m_edit_trade_price_watcher=" + (priceEdit==null) + "");
				startAutoQueryMaxNum();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) 
            { 
            } 

            public void onTextChanged(CharSequence s, int start, int before,int count) 
            { 
            } 
		};
		
		amountWatcher = new TextWatcher() {			
			@Override
			public void afterTextChanged(Editable str) 
			{
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			} 

			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				Logger.logDebugTag("amount", "[TextWatcher][onTextChanged]" + s);
			}			
		};	
	}
	
	/**
	 * Counts matches by restarting one character after each hit, e.g. countChar("1.2.3", ".")
	 * returns 2; checkInput uses it to reject prices with more than one dot.
	 */
	public static int countChar(String str, String ch)
	{
		int ret = 0;
		
		int index=-1;
		while((index=str.indexOf(ch,index))>-1){
			index++;
			ret++;
		}
		return ret;
	}
	
	/**
	 * Asks for the same code in markets 1 and 2, because the market is not known yet; the answer
	 * goes to quoteHandler, registered on the app just before the send.
	 */
	private void requestStockQuote(String str)
	{
		Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "请求145 36 开始code=" + str);
  
		if(!TextUtils.isEmpty(str))
		{
			app.setQuoteHandler(quoteHandler);
			StockModels.StockCode[] codeL = new StockModels.StockCode[2];
			codeL[0] = new StockModels.StockCode();
			codeL[0].market = 1;
			codeL[0].code = str;
			codeL[1] = new StockModels.StockCode();
			codeL[1].market = 2;
			codeL[1].code = str;
			NetRequests.sendCode36(app.quoteNetClient, codeL,2);
		}
		
	}
	
	// answers of the trade server
	Handler tradeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 200||msg.what == 201||msg.what == 202||msg.what == 203||msg.what == 204)
				Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "mHandler--20" + msg.what + "//" + msg.arg1);
			
			// Stays -1 without a stock list, so no list answer can match it below.
			int listFuncId = -1;
			if (stockList != null)
			{
				listFuncId = SH_TradeStockList_base.currentChildId;
			}
			
			switch(msg.what)
			{
				case 200:
				{
					// Maximum amount answer: column 23 holds the maximum, e.g. 2350 sets the max
					// label to "2350" and the seek bar max to 23, with progress back at 0.
					if (msg.arg1 == 26)
					{
						resetRequest(false);
						onOrderStart();
						RecordTable table = (RecordTable)msg.obj;
						table.first();
						int maxNum = table.getInt(23);
						amountMinText.setText("0");
						amountMaxText.setText(String.valueOf(maxNum));
						amountSeekBar.setMax(maxNum / 100);
						amountSeekBar.setProgress(0);
						Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "seek max = " + maxNum + ", internal = " + amountStep);
						// The quantity line comes from column 25 for bsType 48 and 49, from column
						// 26 for 50, and from column 31 otherwise, where an empty value is shown
						// as "0".
						if (bsType == 48 || bsType == 49)
						{
							String kred = table.getString(25);
							Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "KRED = " + kred);
							quantityNumText.setText(kred);
						}
						else if (bsType == 50)
						{
							String debt = table.getString(26);
							quantityNumText.setText(debt);
						}
						else if (bsType == 51)
						{
							noEdit.getText().toString();
						}
						else
						{
							String gml = table.getString(31);
							Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "GML = " + gml);
							if (gml == null || gml.length() <= 0)
							{
								gml = "0";
							}
							if (quantityNumText != null)
							{
								quantityNumText.setText(gml);
							}
						}
						// The spinner is rebuilt with the market's array only when it already
						// exists and a market-price order is being entered.
						if (tradeType == 2 && tradeTypeSpinner != null)
						{
							tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
							ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
									context, (market != 2 && market != 4) ? R.array.sh_trade_style_shanghai : R.array.sh_trade_style_shenzhen,
									android.R.layout.simple_spinner_item);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							tradeTypeSpinner.setAdapter(adapter);
							tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
							tradeTypeSpinner.setSelection(0);
						}
					}
					else if (msg.arg1 == 20)
					{
						resetRequest(false);
						onOrderStart();
						RecordTable table = (RecordTable)msg.obj;
						table.first();
						String name = table.getString(9);
						stockNameText.setText(name);
						market = table.getInt(7);
						moneyType = table.getInt(6);
						if (moneyType == 0)
						{
							moneyType = 1;
						}
						stockType = table.getInt(31);
						Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "msg.arg1==20--->m_StockType = " + stockType);
						if (tradeType == 2 && tradeTypeSpinner != null)
						{
							tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
							ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
									context, (market != 2 && market != 4) ? R.array.sh_trade_style_shanghai : R.array.sh_trade_style_shenzhen,
									android.R.layout.simple_spinner_item);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							tradeTypeSpinner.setAdapter(adapter);
							tradeTypeSpinner.setOnItemSelectedListener(tradeTypeListener);
							tradeTypeSpinner.setSelection(0);
						}
						// The account line is changed only when the market has a non-empty account
						// name.
						String accId = app.tradeAccountBase.findSubAccountName(market);
						if (accId.length() > 0)
						{
							accountText.setText(accId);
						}
						buyPrice = DataUtil.parseDoubleOrZero(table.getString(29));
						sellPrice = DataUtil.parseDoubleOrZero(table.getString(30));
						String buy = table.getString(40);
						String sell = table.getString(50);
						String now = table.getString(25);
						String last_close = table.getString(21);
						String price = chooseOrderPrice(buy, sell, now, last_close);
						currentPrice = price;
						setPrice(price);
						if (stockBoard != null)
						{
							stockBoard.updateFromMarketData(table);
						}
						if (functionId != 101
							&& functionId != 102
							&& functionId != 104
							&& functionId != 105)
						{
							resetRequest(false);
							onOrderStart();
						}
						else if (maxNumInfo != null && maxNumInfo.start >= 0 && maxNumInfo.end >= 0)
						{
							sendMaxNumQuery();
						}
					}
					else if (msg.arg1 == 124)
					{
						resetRequest(false);
						onOrderStart();
						RecordTable table = (RecordTable)msg.obj;
						int count = table.getRowCount();
						DecimalFormat df = new DecimalFormat("###.00");
						String lsh = noEdit.getText().toString();
						double debtSum = 0.0;
						for (int row = 0; row < count; row++)
						{
							table.seekRow(row);
							String debt = table.getString(62);
							table.getString(40);
							table.getString(8);
							Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "资金负债-----:" + debt + "//" + debtQueryFlag);
							if (debtQueryFlag)
							{
								debtSum += Double.parseDouble(debt);
							}
							Logger.logInfoTag("zjfz:", debtSum + " i =" + row);
							// On a match the quantity line takes column 26 and an empty code field
							// takes column 8; break ends both the scan and the sum.
							if (table.getString(10).equals(lsh))
							{
								String amount = table.getString(26);
								quantityNumText.setText(amount);
								try
								{
									Double.parseDouble(amount);
								}
								catch (NumberFormatException e)
								{
									e.printStackTrace();
								}
								if (codeEdit.getText().toString().length() <= 0)
								{
									String code = table.getString(8);
									codeEdit.setText(code);
								}
								break;
							}
						}
						// With no serial number the sum is shown with two decimals, e.g. 1234.5
						// becomes "1234.50".
						if (debtQueryFlag && TextUtils.isEmpty(lsh))
						{
							quantityNumText.setText("" + df.format(debtSum));
						}
					}
					else if (msg.arg1 == 19)
					{
						RecordTable table = (RecordTable)msg.obj;
						updateStockInfo(table);
					}
					else if (msg.arg1 == 27)
					{
						resetRequest(false);
						RecordTable table = (RecordTable)msg.obj;
						table.first();
						String info = "委托编号：" + table.getString(10);
						// Functions 601 and 602 show the dialog on the sub activity when it
						// exists; others use the main tab host.
						if (functionId != 601 && functionId != 602)
						{
							if (app.mainTabHost != null)
							{
								dialogContext = app.mainTabHost;
							}
						}
						else if (app.subActivity != null)
						{
							dialogContext = app.subActivity;
						}
						if (actionType != 41 && actionType != 42)
						{
							alertDialog = new AlertDialog.Builder(dialogContext)
							.setTitle("委托已发送")
							.setMessage(info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).create();
							alertDialog.show();
							if (stockList != null)
							{
								stockList.sendRequest(1);
							}
						}
						else
						{
							alertDialog = new AlertDialog.Builder(dialogContext)
							.setTitle("委托已发送")
							.setMessage(info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							})
							.setNeutralButton("查看", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									app.mainTabHost.selectTabById(6);
									ResultCode position = app.accountStore.getIndexByFunctionId(10200);
									app.tradeTabHostTrade.subTitle1.setSelectedButtonByIndex(position.mainIndex);
									app.tradeTabHostTrade.subTitle2.setSelectedButtonByIndex(position.subIndex);
								}
							}).create();
							alertDialog.show();
							if (tradeQuickWnd != null)
							{
								tradeQuickWnd.dismiss();
							}
						}
						resetForm();
					}
					else if (msg.arg1 == 204)
					{
						RecordTable table = (RecordTable)msg.obj;
						table.first();
						String info = "委托成功，合同号为:" + table.getString(10);
						if (app.subActivity != null)
						{
							alertDialog = new AlertDialog.Builder(app.subActivity)
							.setTitle("委托已发送")
							.setMessage(info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							}).create();
							alertDialog.show();
							resetForm();
							if (winningAmountEdit != null)
							{
								winningAmountEdit.setText("");
							}
						}
						else
						{
							return;
						}
					}
					else if (msg.arg1 == listFuncId || msg.arg1 == 10)
					{
						try
						{
							if (stockList != null)
							{
								stockList.handleData(msg);
							}
						}
						catch (Exception e)
						{
							Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "Exception:" + e.getLocalizedMessage());
						}
					}
					break;
				}
				case 201:
				{
					handleRetError(msg);
					Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "ERROR" + msg.arg1 + "-" + msg.obj);
					// msg.obj must be a String here; one specific error text sets the app flag
					// passwordFirstPopup.
					if (((String)msg.obj).compareTo("委托密码有误") == 0)
					{
						Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", " PasswordFirstPopup = true");
						app.passwordFirstPopup = true;
					}
					break;
				}
				// Lock, timeout and disconnect each run the base class handling and then close the
				// quick popup, if one is showing.
				case 202:
				{
					setErrorCode(functionId);
					handleLock(msg);
					dismissQuickWnd();
					break;
				}
				case 203:
				{
					handleTimeout(msg);
					dismissQuickWnd();
					break;
				}
				case 204:
				{
					handleDisconnect(msg);
					dismissQuickWnd();
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
		
	// answers of the quote server
	Handler quoteHandler = new Handler(){			
		@Override
		public void handleMessage(Message msg) 
		{		
			if(msg.what == 200||msg.what == 201||msg.what == 202||msg.what == 203||msg.what == 204)
				Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "mHandler---hq" + msg.what + "//" + msg.arg1);
			
			switch(msg.what)
			{
				case 100:
				{						
					// No quote found: the form asks the trade session instead, which replies with
					// arg1 20 on tradeHandler.
					if( app.tradeStocks.size() < 1 )
					{
						resetRequest(false);
						onOrderStart();
						sendStockQuoteRequest();
						Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "mTradeStockList<0-代码不存在");
						break;
					}
					
					Quote tempStock = null;
					// tempStock ends as the last entry; the form stops only when the list holds
					// exactly one stock and it is suspended.
					for(int i=0;i<app.tradeStocks.size();i++)
					{
						tempStock = app.tradeStocks.get(i);
						if(tempStock.isSuspended()&&app.tradeStocks.size() == 1)
						{
							 return;
						}
					}
					
					stockNameText.setText(tempStock.noteText);
					stockNameText.setTextColor(Color.rgb(0, 73, 164));
					
					Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "[145,36]--->证券名称:" + tempStock.noteText);
					stockType = tempStock.flag;
					
					market = tempStock.category;		
					// setPrice further down may overwrite this with the number of decimals in the
					// chosen price string.
					priceDecimals = tempStock.precision;
					
					
					String accId = app.tradeAccountBase.findSubAccountName(market);
					  if(!TextUtils.isEmpty(accId))
					  {
						  accountText.setText(accId);
					  }
					  Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base",
								"145,36,-股东账号:"+accId);
					  
					String buy =  StockFormatter.formatScaled(tempStock.bidPrices[0], 0, tempStock.precision);
					String sell = StockFormatter.formatScaled(tempStock.askPrices[0], 0, tempStock.precision);
					String now = StockFormatter.formatScaled(tempStock.latestPrice, 0, tempStock.precision);
					String last_close = StockFormatter.formatScaled(tempStock.lastClose,0, tempStock.precision);
					
					Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "maiyimaichu;"+buy+"//"+sell+"//"+now+"//"+last_close);
					String price = chooseOrderPrice(buy, sell, now, last_close);
					
					Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "委托价格=" + price);
					
					// The price is written here and again in setPrice; each write fires
					// priceWatcher, which only re-arms the same one-second timer.
					priceEdit.setText(price);
					currentPrice = price;
					

					if (stockBoard != null)
						stockBoard.updateFromStock(tempStock);
					setPrice(price);					
					

					refreshAfterQuote();
					
					break;
				}			
				// On a quote failure the form also falls back to the trade session's stock query.
				case 102:
				{	
					setErrorCode(functionId);
					sendStockQuoteRequest();
					break;
				}
				default:
					break;
			}
			super.handleMessage(msg);
		}
			
	}; 
	
	
	/**
	 * Functions 101, 102, 104 and 105 ask for the limit when their config entry is complete; every
	 * other function just clears the pending state and calls the start hook.
	 */
	private void refreshAfterQuote()
	{		
		if( functionId==101
			||functionId==102
			||functionId==104
			||functionId==105 )
		{
			
			if( maxNumInfo!=null && maxNumInfo.start>=0 && maxNumInfo.end>=0 )
			{
				sendMaxNumQuery();
			}
		}
		else
		{
			resetRequest(false);		
			onOrderStart();
		}
		
	}
	
	// a sell order prefers the best bid, a buy order the best ask; otherwise the last or previous close price
	private String chooseOrderPrice(String buy, String sell, String now, String last_close)
	{
		// Text that fails to parse, or parses to zero, counts as no price, e.g. a sell with bid
		// "0.00" and ask "10.05" returns "10.05". If every value is missing the result is "" and
		// setPrice ignores it.
		String ret = "";
		float tmp_buy = 0f;
		float tmp_sell = 0f;
		float tmp_now = 0f;
		float tmp_close = 0f;
		
		try{ tmp_buy = Float.parseFloat(buy); }catch(Exception e) {
			Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "买一 强制转换异常");
		}
		try{ tmp_sell = Float.parseFloat(sell); }catch(Exception e) {
			Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "卖一 强制转换异常");
		}
		try{ tmp_now = Float.parseFloat(now); }catch(Exception e) {
			Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "现价 强制转换异常");
		}
		try{ tmp_close = Float.parseFloat(last_close); }catch(Exception e) {
			Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "昨收 强制转换异常");
		}
		
		if( quickTradeMode && !TextUtils.isEmpty(quickTradePrice) )
		{
			return quickTradePrice; // the price of the order book's level tapped
		}
		// Only actionType 1 and 2 prefer a side of the book; the quick forms 41 and 42, when they
		// have no quickTradePrice, go straight to the last price and then the previous close.
		if( actionType==2 )
		{
			if( !TextUtils.isEmpty(buy) && tmp_buy!=0 )
			{
				ret = buy;
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 买一价");
				return ret;
			}
			else if( !TextUtils.isEmpty(sell) && tmp_sell!=0 )
			{
				ret = sell;
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 卖一价");
				return ret;
			}
		}
		else if( actionType==1 )
		{
			if( !TextUtils.isEmpty(sell) && tmp_sell!=0 )
			{
				ret = sell;
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 卖一价");
				return ret;
			}
			else if( !TextUtils.isEmpty(buy) && tmp_buy!=0 )
			{
				ret = buy;
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 买一价");
				return ret;
			}			
		}
		
				
		if( !TextUtils.isEmpty(now) && tmp_now!=0 )
		{
			ret = now;
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 现价");
		}
		else if( !TextUtils.isEmpty(last_close) && tmp_close!=0 )
		{
			ret = last_close;
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "取 昨收价");
		}
		
		return ret;
		
	}
	
	// pads a short code with leading zeros on enter
	View.OnKeyListener codeKeyListener = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter on a code of one to five characters pads it, e.g. "600" becomes "000600", and
			// consumes the key; the new six-character text then makes codeWatcher send the quote
			// request.
			boolean ret = false;
            if(keyCode == KeyEvent.KEYCODE_ENTER)
            {	
            	String str = codeEdit.getText().toString();
            	Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "OnKeyListener 1, code = enter, str = " + str);
            	if(str.length() < 6 && str.length() > 0)
            	{
            		int temp = Integer.parseInt(str);
            		String.valueOf(temp);
            		str = new DecimalFormat("000000").format(temp);
            		codeEdit.setText(str);
            		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "OnKeyListener 2, code = enter, str = " + str);
            		ret = true;
            	}
            }
            return ret;
		}
		
	};
	
	/**
	 * Filled by updateStockInfo from the arg1 19 answer: type, status and priceText drive
	 * showCodeDialog, and a non-zero direction switches sendOrderRequest to the date-based
	 * request.
	 */
	public OrderDraft quickParams = new OrderDraft();
	

	/**
	 * These hooks are empty here; subclasses override them to react to a request finishing and to
	 * an init method completing.
	 */
	public void onOrderStart()
	{
		
	}
	
	public void onOrderDone()
	{
		
	}
	
	public void onInitFinished()
	{
	}
	/**
	 * Setting price "0" re-arms the maximum-amount timer, but the code is cleared right after, so
	 * the timer finds no six-character code and sends nothing.
	 */
	public void resetForm()
	{
		setPrice("0");
		amountEdit.setText("0");

		codeEdit.setText("");
		stockNameText.setText("");
		if(noEdit != null)
		{
			noEdit.setText("");
		}
		amountMinText.setText("0");
		amountMaxText.setText("0");
		amountSeekBar.setProgress(0);

		if (quantityNumText != null)
			quantityNumText.setText("0");

		if (selectedAmountButton != null)
			selectedAmountButton.setBackgroundResource(R.drawable.sh_trade_check_n);

		selectedAmountButton = null;
		// The trade type spinner goes back to the placeholder array and listener, so
		// tradeTypeValue returns to 0 until a stock answer installs the market's real array.
		if (tradeTypeSpinner == null)
			tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
		 ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				 context, R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 tradeTypeSpinner.setAdapter(adapter);
		 tradeTypeSpinner.setOnItemSelectedListener(tradeTypeNoneListener);
		 tradeTypeSpinner.setSelection(0);
		 
		if( stockBoard!=null )
			stockBoard.resetPrices();
	}
	
	/**
	 * Fallback stock lookup through the trade session: marks the request pending, shows the wait
	 * dialog and sets market to 0 until the arg1 20 answer supplies the real one.
	 */
	private void sendStockQuoteRequest()
	{
		Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "开始发送证券行情[146,20]");
		String code = codeEdit.getText().toString();

		if(!TextUtils.isEmpty(code))
		{
			pending = true;
			showWaitDialog();
			market = 0;
			app.tradeSession.setHandler(tradeHandler);
			app.tradeSession.queryOrders(code, 0);
		}
	}
	
	/**
	 * Sends nothing while the price text is exactly "0", as after resetForm. The category is 1 for
	 * buy, 2 for sell, or bsType when positive.
	 */
	void sendQueryMaxNumRequest() 
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest");
		
		String gddm = app.tradeAccountBase.findSubAccountName(market);
		int market = this.market;
		int moneyType = this.moneyType;
		String zqdm = codeEdit.getText().toString();	
		
		String wtjg = priceEdit.getText().toString();
		if(wtjg != null && wtjg.equals("0"))
		{
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest--->wtjg = 0!");
		}
		else
		{
			int mmlb = 1;
			if( (actionType == 2 || actionType==42) )
				mmlb = 2;
			
			if( bsType > 0 )
				mmlb = bsType;			
			
			// Codes starting with 204 or 131 are always sent with stock type 11, and the field
			// keeps that value afterwards.
			if( stockType != 11 && !TextUtils.isEmpty(zqdm) && (zqdm.startsWith("204")||zqdm.startsWith("131")) )
				stockType = 11;
			
			app.tradeSession.setHandler(tradeHandler);
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "sendQueryMaxNumRequest--->" + "gdzh = " + gddm + ", market = " + market + ", zqdm = " + zqdm + ", wtjg = " + wtjg + ", mmlb = " + mmlb + ", money = " + moneyType);
			// For a market-price order the type goes out as two digits, e.g. 6 becomes "06".
			if( tradeType == 2 )
			{
				DecimalFormat df = new DecimalFormat("00");
				String price = df.format(this.tradeTypeValue);
				app.tradeSession.queryTradesFiltered(gddm,market,zqdm,wtjg, mmlb, moneyType, stockType, -1, price);
			}
			else
				app.tradeSession.queryTrades(gddm,market,zqdm,wtjg, mmlb, moneyType, stockType, -1);			
		}
	}
	
	/**
	 * The argument is not read. Sends the order with the category rules of the max-amount query,
	 * except that in keep-stock mode bsType does not replace the 1/2 category.
	 */
	protected void sendOrderRequest(int ignore)
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "SendRequest");
		
		String  gddm 	= app.tradeAccountBase.findSubAccountName(market);
		int 	market 	= this.market;
		String 	zqdm 	= codeEdit.getText().toString();
		String 	wtjg 	= priceEdit.getText().toString();
		int 	wtsl 	= Integer.parseInt(amountEdit.getText().toString());
		
		int mmlb = 1;
		if (actionType == 2 || actionType==42)
			mmlb = 2;

		pending = true;
		showWaitDialog();
		if (!keepStockMode && bsType > 0)
		{
			mmlb = bsType;
		}
		app.tradeSession.setHandler(tradeHandler);
		// Function 602 sends a transfer-out request carrying code and amount only; price and trade
		// type are not passed.
		if( functionId == 602 )
		{
			app.tradeSession.transferOutByType(gddm,market,mmlb,zqdm,wtsl,null);
		}
		else
		{
			if (tradeType == 1)
			{
				// Category 51 sends the serial number from noEdit, a quick order with a non-zero
				// direction sends that direction, and everything else a plain limit order.
				if (mmlb == 51)
					{
						String lsh = noEdit.getText().toString();
						app.tradeSession.queryDeliveriesByName(gddm, market, zqdm, wtjg, wtsl, mmlb, lsh);
					}
				else if( quickParams!=null && quickParams.direction != 0)
					app.tradeSession.queryDeliveriesByDate(gddm, market, zqdm, wtjg, wtsl, mmlb, quickParams.direction);
				else
					app.tradeSession.queryDeliveries(gddm, market, zqdm, wtjg, wtsl, mmlb);
			}
			else if (tradeType == 2)
			{
				DecimalFormat df = new DecimalFormat("00");
				String price = df.format(this.tradeTypeValue);
				app.tradeSession.queryDeliveriesByCode(gddm, market, zqdm, wtjg, wtsl, mmlb, price);
			}
		}

	}

	
	/**
	 * Binds the back button once, using backListener as it stands at that time, and makes it
	 * visible.
	 */
	public void initBackButton()
    {
    	if (backButton == null)
		{
			backButton = (Button)findViewById(R.id.button_back);
			backButton.setOnClickListener(backListener);
			backButton.setVisibility(View.VISIBLE);
		}
    }
	
	
	
	/**
	 * Checks fields in order and stops at the first failure: a code of at least six characters, at
	 * most one dot in the price, a price above zero, an integer amount above zero (so "100.5"
	 * fails), and a chosen market-price type when tradeType is 2. Returns true only when every
	 * check passes.
	 */
	protected boolean checkInput() 
	{
		String str = "";
		boolean bRet = false;
		if (codeEdit.getText().toString().length() < 6)
		{
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->zqdm<5");
			MessageToast.showDialog(context, "证券代码不正确！");
			codeEdit.requestFocusFromTouch();
		}
		else
		{				
			str = priceEdit.getText().toString();
			int icount = SH_TradeBuySell_SendOrder_Base.countChar(str,".");
			if (icount>1)
			{
				MessageToast.showDialog(context, "价格格式错误！");
				priceEdit.requestFocusFromTouch();
			}
			else if  (str.length() <= 0 || DataUtil.parseFloatOrZero(str) <= 0)
			{
				Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->wtjg<=0");
				MessageToast.showDialog(context, "价格不正确！");
				priceEdit.requestFocusFromTouch();
			}
			else
			{
				str = amountEdit.getText().toString();
				try
				{
					if(str.length() <= 0 || Integer.valueOf(str) <= 0)
					{
						Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
						MessageToast.showDialog(context, "数量不正确！");
						amountEdit.requestFocusFromTouch();
					}
					else
					{
						if (tradeType == 2 && tradeTypeValue == 0)
						{
							Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->mTradeTypeValue=0");
							Toast.makeText(context, "请选市价类型！", Toast.LENGTH_SHORT).show();
						}
						else					
							bRet = true;	
					}
				}
				catch(NumberFormatException e)
				{
					Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SendRequest->wtsl<=0");
					MessageToast.showDialog(context, "数量不正确！");
					amountEdit.requestFocusFromTouch();
				}
				
			}
		}
		
		return bRet;
	}
	/**
	 * Fills the form from keepStockData, e.g. a limit of "1500" gives seek bar max 15. Setting the
	 * code can already fire codeWatcher; the posted runnable requests the quote again once the
	 * current call has returned to the message loop.
	 */
	public void initFromKeepStock()
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "进入-initFromKeepStock");
		if(keepStockData != null&&keepStockData.size()>0)
		{
			keepStockMode = true;
			newStockMode = false;
			quickTradeMode = false;
			String accId = app.tradeAccountBase.findSubAccountName(1);
			  if(accId.length()>=0)
			  {
				  accountText.setText(accId);
			  }
			final String code = keepStockData.get(8);
			codeEdit.setText(code);	
			codeEdit.clearFocus();
			final String limitText;
			String temp = keepStockData.get("成交均价");
			Logger.logInfoTag("TAG:", temp+"-initFromKeepStock");
			if (!TextUtils.isEmpty(temp))
			{
				priceEdit.setText(temp);				
			}
			
			 limitText = keepStockData.get(22);
			amountEdit.setText("0");
			amountMinText.setText("0");
			
			amountMaxText.setText(limitText == null ? "0" : limitText);
			// A missing limit is treated as "0", so the seek bar max becomes 0.
			amountSeekBar.setMax(Integer.parseInt(limitText == null ? "0" : limitText) / 100);
			amountSeekBar.setProgress(0);
			onInitFinished();			
			
			Handler mem_Handler = new Handler();
			Runnable myrunnable = new Runnable() { 
				 @Override 
				 public void run() 
				 { 
					 Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "initFromKeepStock="+code);
					 requestStockQuote(code);
				} 
			 }; 
			
			 mem_Handler.postDelayed(myrunnable, 0);
			
			
		}	
		else
		{
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "initFromKeepStock : mListDetailData==null || mListDetailData.size()<=0");
		}
	}
	
	/**
	 * Sends no request itself; a six-character code reaches codeWatcher through setText, which
	 * sends the quote and margin queries.
	 */
	public void initFromNewStock(String accId, String code)
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "进入-initFromNewStock");
		keepStockMode = false;
		newStockMode = true;
		quickTradeMode = false;
		quickTradePrice = "";
		accountText.setText(accId);
		codeEdit.setText(code);
		codeEdit.clearFocus();
		if(code.length() == 6)
		{
			
		}
		
		amountEdit.setText("0");
		amountMinText.setText("0");
		amountMaxText.setText("0");
		amountSeekBar.setMax(0);
		amountSeekBar.setProgress(0);
		
		onInitFinished();
	}

	/**
	 * Clears the form, then fills it from resultMap: key 9 name, 40 serial number, 62 debt, 21
	 * winning amount, before requesting the quote directly.
	 */
	@Override
	public void handleResult(String accId, Map<Integer, String> resultMap, String sCode)
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "进入-initStock");
		resetForm();
		if( !TextUtils.isEmpty(accId))
		{
			accountText.setText(accId);
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "股东账号：" + accId);
		}

		codeEdit.setText(sCode);
		codeEdit.clearFocus();

		if(sCode.length() == 6)
		{
		}
		
		amountEdit.setText("0");
		if(resultMap != null)
		{
			String temp = resultMap.get(9);
			String temp2 = resultMap.get(40);
			if(!TextUtils.isEmpty(temp2))
			{
				// Writing the serial number fires priceWatcher and so re-arms the maximum-amount
				// timer.
				noEdit.setText(temp2);
			}
			String temp3 =  resultMap.get(62);
			if(!TextUtils.isEmpty(temp3))
			{
				this.quantityNumText.setText(""+temp3);
				Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "资金负债:"+temp3);
			}
			
			if(!TextUtils.isEmpty(temp))
			{
				stockNameText.setText(temp);
			}
			
			String temp0 =  resultMap.get(21);
			if(!TextUtils.isEmpty(temp0) && winningAmountEdit!=null)
			{
				winningAmountEdit.setText(""+resultMap.get(21));
			}
					
		}
        
		amountMinText.setText("0");
		amountMaxText.setText("0"); 
		amountSeekBar.setMax(0);
		amountSeekBar.setProgress(0);
		
		onInitFinished();
		
		// Setting the code above may already have raised debtQueryFlag through codeWatcher;
		// clearing it here keeps the margin detail answer from replacing the debt from key 62 with
		// a sum.
		debtQueryFlag = false;
		
		Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "initStock ="+ sCode );
		requestStockQuote(sCode);
	}

	
	/**
	 * Prepares a quick order: locks the code field, requests the quote for a six-character code
	 * and only then stores the tapped price. The request is answered later on quoteHandler, so
	 * chooseOrderPrice sees that price and uses it.
	 */
	public void initFromQuickTrade(Quote stock, String price)
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "initFromQuickTrade--->price = " + price);
		resetForm();
		keepStockMode = false;
		newStockMode = false;
		quickTradeMode = true;
		quickTradePrice = "";
		tradeData = stock;
		tradeKey = price;
		String accId = app.tradeAccountBase.findSubAccountName(stock.category);
		  if(!TextUtils.isEmpty(accId))
		  {
			  accountText.setText(accId);
		  }
		
		codeEdit.setText(stock.nameText);   
		codeEdit.setEnabled(false);
		codeEdit.setFocusable(false);
		codeEdit.setFocusableInTouchMode(false);
		codeEdit.clearFocus();
	
				
		if(stock.nameText.length() == 6)
		{
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "initFromQuickTrade-"+stock.nameText);
			requestStockQuote(stock.nameText);
		}
		quickTradePrice = price;
		amountEdit.setText("0");
		amountMinText.setText("0");
		amountMaxText.setText("0");
		amountSeekBar.setMax(0);
		amountSeekBar.setProgress(0);
		onInitFinished();
	}

	/**
	 * Keeps the panel and then splits the screen width between it and the form.
	 */
	public void setStockBoard(SH_TradeBuySell_StockBoard stockBoard)
	{
		if( stockBoard==null )
		{
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "StockBoard==null!");
			
		}			
		this.stockBoard = stockBoard;
		adjustLayoutWidth();
		
	}
	
	/**
	 * An empty or null price falls back to the price last picked from a quote.
	 */
	void applyPrice(String price)
	{		
		if( price == null || price.length()<=0 )
		{
			price = currentPrice;
		}
		setPrice(price);
		
	}
	
	
	// queries the maximum amount one second after the last price change
	private int startAutoQueryMaxNum()
	{
		// Debounces price edits: each call cancels the previous timer, so only the last change in
		// one second leads to a query. The task cancels itself after its first run and sends only
		// while the code has six characters.
		Logger.logWarnTag("SH_TradeBuySell_SendOrder_Base", "procAutoQueryMaxNum");
		if(autoQueryTimer != null)
		{
			autoQueryTimer.cancel();
		}
		autoQueryTimer = new Timer();
		autoQueryTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				this.cancel();
				String str = codeEdit.getText().toString();
				Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "证券代码-" + str + ";" + str.length());
				if(str.length() == 6 )
				{
					sendQueryMaxNumRequest();
				}				
			}			
		}, 1000, 1000);
		return 0;
	}
	
	/**
	 * Clears the pending state and open dialogs; msg.obj must be a String, and an empty text shows
	 * no alert.
	 */
	@Override
	protected void handleRetError(Message msg)
	{
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "proc_MSG_RET_ERROR");
		resetRequest(false);
		closeAllDialogs();
		String temp = (String)msg.obj;	
		if(temp.length() > 0)
		{	
			AlertDialogHelper.show(context, "提示", temp);		
		}		
	}
	
	
	
	/**
	 * The board gets a third of the screen width plus 10 pixels and the order form the rest, e.g.
	 * 1200 pixels give 410 and 790.
	 */
	public void adjustLayoutWidth()
	{
		int width = app.displayMetrics.widthPixels/3;
		Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "proc_EVENT_ScreenChange: width = " + width);
		View board = stockBoard;
		ViewGroup.LayoutParams layoutParam = board.getLayoutParams();
		layoutParam.width = width + 10;
		board.setLayoutParams(layoutParam);
		
		width = app.displayMetrics.widthPixels - layoutParam.width;
		
		if (actionType == 1)
			board = findViewById(R.id.Buy_Order);
		else if (actionType == 2)
			board = findViewById(R.id.Sell_Order);
		
		layoutParam = board.getLayoutParams();
		layoutParam.width = width;
		board.setLayoutParams(layoutParam);
	}
	
	/**
	 * Takes priceDecimals from the text after the dot, e.g. "12.345" gives 3; "10" and ".5" leave
	 * it unchanged, and null or empty text is ignored altogether.
	 */
	protected void setPrice(String pPrice)
	{
		if(pPrice != null && !TextUtils.isEmpty(pPrice))
		{
			int length=pPrice.length();
			if(pPrice.contains("."))
			{
				int x=pPrice.indexOf(".");
				if(x>0)
				{
				priceDecimals = length-x-1;
				}
			}
			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "m_edit_trade_price---->str=" + pPrice);
			priceEdit.setText(pPrice);

			Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "TEXT=" + priceEdit.getText());
		}
	}
	
	public void setTradeQuickWnd(SH_TradeQuick_Wnd pTradeQuickWnd)
	{
		if (pTradeQuickWnd == null)
			Logger.logErrorTag("SH_TradeBuySell_SendOrder_Base", "SH_TradeQuick_Wnd==null!");
		tradeQuickWnd = pTradeQuickWnd;
	}
	
	/**
	 * Only the quick forms close the popup, and only while it is showing.
	 */
	public void dismissQuickWnd()
	{
		if( (actionType == 41 || actionType==42) && (tradeQuickWnd != null && tradeQuickWnd.isShowing()) )
		{
			tradeQuickWnd.dismiss();
		}
	}

	/**
	 * Stores the category and adjusts labels and rows for it; the views it uses must already be
	 * bound by initCtrls.
	 */
	public void setTradeBSType(int value)
	{
		bsType = value;
		if( bsType == 187 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
		}
		else if( bsType == 48 )
		{
			quantityLabel.setText("可融额度：");
		}
		else if( bsType == 49 )
		{
			quantityLabel.setText("可融额度：");
			findViewById(R.id.line_7).setVisibility(View.VISIBLE);
		}
		else if( bsType == 50 )
		{
			quantityLabel.setText("股票负债：");
		}
		else if( bsType == 51 )
		{
			quantityLabel.setText("资金负债：");
			View line33 = findViewById(R.id.line_33);
			View line7 = findViewById(R.id.line_7);
			// Category 51 shows the serial number row except under functions 2022 and 2018.
			if( functionId != 2022 && functionId != 2018 )
				line33.setVisibility(View.VISIBLE);
			else
				line33.setVisibility(View.GONE);
			line7.setVisibility(View.VISIBLE);
		}		
		else if( bsType == 39 )
		{	
			findViewById(R.id.line_7).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_usable)).setText("最大行权数：");			
			((TextView)findViewById(R.id.txt_code)).setText("行权代码：");
			((TextView)findViewById(R.id.txt_trade_price)).setText("行权价格：");
			((TextView)findViewById(R.id.txt_trade_amount)).setText("行权数量：");
			commitButton.setText("行  权"); 
		
		}		
		else if( bsType == 9 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_usable)).setText("可委托数量：");			
			((TextView)findViewById(R.id.txt_trade_price)).setText("委托价格：");
			((TextView)findViewById(R.id.txt_trade_amount)).setText("委托数量：");
			commitButton.setText("可转债转股"); 
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)commitButton.getLayoutParams();
			layoutParam.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			commitButton.setLayoutParams(layoutParam);
		}
		else if( bsType == 64 )
		{
			findViewById(R.id.line_7).setVisibility(View.GONE);
			((TextView)findViewById(R.id.txt_usable)).setText("可委托数量：");			
			((TextView)findViewById(R.id.txt_trade_price)).setText("委托价格：");
			((TextView)findViewById(R.id.txt_trade_amount)).setText("委托数量：");
			commitButton.setText("可转债回售"); 
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)commitButton.getLayoutParams();
			layoutParam.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			commitButton.setLayoutParams(layoutParam);
		}
	}
	
	/**
	 * Value 1 shows the limit-price row; value 2 shows the market-type row and installs the
	 * placeholder spinner on first use, so tradeTypeValue stays 0 until a stock answer loads the
	 * market's array.
	 */
	public void setTradeType(int value)
	{
		tradeType = value;
		View line5 = findViewById(R.id.line_5);
		View line11 = findViewById(R.id.line_trade_type);
		
		if (value == 1)
		{
			line5.setVisibility(View.VISIBLE);
			line11.setVisibility(View.GONE);
		}
		else if (value == 2)
		{
			line5.setVisibility(View.GONE);
			line11.setVisibility(View.VISIBLE);	
			
			 if(tradeTypeSpinner == null)
			 {
				 tradeTypeSpinner = (Spinner)findViewById(R.id.spinner_trade_type);
				 ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
						 context, R.array.sh_trade_style_none, android.R.layout.simple_spinner_item);
				 adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 tradeTypeSpinner.setAdapter(adapter1);
				 tradeTypeSpinner.setOnItemSelectedListener(tradeTypeNoneListener);
				 tradeTypeSpinner.setSelection(0);
			 }  
		}
	}
	
	// maps a spinner position to the market price type of the given market
	public int getTradeTypeValue( int index, int market )
	{
		// Returns the second entry of the row whose first entry equals index+1, e.g. market 2 and
		// index 3 give 4, market 1 and index 1 give 6; with no matching row, e.g. market 1 and
		// index 2, the result is 0.
		int mmlb = 0;
		int[][] sh_value = 
		{
			{1,4}, {2,6}
		};
		
		int[][] sz_value = 
		{
			{1,1},
			{2,2},
			{3,3},
			{4,4},
			{5,5}
		};
		
		int[][] value = (market==2||market==4) ? sz_value : sh_value;
		for( int i=0; i<value.length; i++ )
		{
			if( value[i][0] == index+1 )
			{
				mmlb = value[i][1];
				break;
			}
		}
		
		return mmlb;
	}
	
	/**
	 * Takes a serial number picked in the margin detail list, puts it in noEdit and refreshes the
	 * margin detail, whose answer fills the quantity line for that row.
	 */
	public void setCodeFromRZMX(String str)
	{
		if(str != null && str.length() > 0)
		{
			Logger.logDebugTag("SH_TradeBuySell_SendOrder_Base", "setCodeFromRZMX--->str = " + str);
			noEdit.setText(str);
			queryMarginDetail();
		}		
	}
	
	/**
	 * Sends the margin detail query only for margin functions; the answer arrives on tradeHandler
	 * with arg1 124.
	 */
	public void queryMarginDetail()
	{
		 Logger.logInfoTag("SH_TradeBuySell_SendOrder_Base", "[146、124]融券明细查询-m_function_id="+functionId+"；是否="+this.isMarginFunction());
		 if( this.isMarginFunction() )
		 {						
			 app.tradeSession.setHandler(tradeHandler);
			 app.tradeSession.queryInterest("", "", 0, 0, 0, 500);	
		 }
	}
	
    private boolean isMarginFunction()
    {
    	// True for 2000 to 2024 and 12100 to 12119 inclusive, e.g. 2010 but not 2025.
    	return ( (functionId>=2000 && functionId<=2024) || (functionId>=12100 && functionId<=12119) );
    }
	
	/**
	 * Row line_33 is visible only for functions 2003 and 2024; the function's max-amount config is
	 * reloaded each time.
	 */
	public void setFunctionID(int id)
	{
		functionId = id;
		View line33 = findViewById(R.id.line_33);
		findViewById(R.id.line_7);
		if( functionId==2003 || functionId==2024 )
		{
			if( line33!=null )
				line33.setVisibility(View.VISIBLE);
		}
		else 
		{
			if( line33!=null )
				line33.setVisibility(View.GONE);
		}
		
		loadMaxNumInfo(id);
	}
	
	/**
	 * Function 601 shows only the limit-price row of the two trade rows; 602 locks the code and
	 * amount-won fields and of the listed rows keeps only line_1, line_6, line_9 and line_10
	 * visible.
	 */
	public void setIniViewID(int id)
	{
		functionId = id;
		if (functionId == 601)
		{
			View line5 = findViewById(R.id.line_5);
			View line11 = findViewById(R.id.line_trade_type);
			line5.setVisibility(View.VISIBLE);
			line11.setVisibility(View.GONE);
		}
		else if (functionId == 602)
		{
			if (commitButton != null)
				commitButton.setText("确   定");
			View m_edit_code = (View)findViewById(R.id.edit_code);
			View m_edit_code_zqsl = (View)findViewById(R.id.edit_code_zqsl);
			findViewById(R.id.txt_name).setVisibility(View.VISIBLE);
			m_edit_code.setEnabled(false);	
			m_edit_code_zqsl.setEnabled(false);		
			
			int[] id_Array = new int[]{
					R.id.line_0, R.id.line_1, R.id.line_2, R.id.line_3, R.id.line_trade_type, 
					R.id.line_5, R.id.line_6, R.id.line_8, R.id.line_9, R.id.line_10, R.id.line_11};
			View lineX;
			int i = 0;
			for( i=0; i<id_Array.length; i++ )
			{
				lineX = (View)findViewById(id_Array[i]);
				if( i==1||i==6||i==9||i==10 )
					lineX.setVisibility(View.VISIBLE);
				else
					lineX.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Limit query for the current code and market, answered on tradeHandler.
	 */
	private void sendMaxNumQuery()
	{	
		String code = codeEdit.getText().toString();	
		app.tradeSession.setHandler(tradeHandler);
		app.tradeSession.queryLimit(code, market, 0);
	}
	
	/**
	 * Copies columns 8, 7, 20, 21, 22 and 19 of the first current row into quickParams after
	 * clearing it, so fields from an earlier stock do not carry over.
	 */
	private void updateStockInfo(RecordTable stockTB)
	{
		if( stockTB != null )
		{
			quickParams.reset();
			
			quickParams.code = stockTB.getString(8);
			quickParams.volume = stockTB.getInt(7);
			quickParams.direction = stockTB.getInt(20);
			quickParams.status = stockTB.getInt(21);
			quickParams.type = stockTB.getInt(22);
			quickParams.priceText = stockTB.getString(19);
		}
	}
	
	/**
	 * Resets the previous entry before looking up the entry for this function and recording
	 * whether it has usable start and end values.
	 */
	private void loadMaxNumInfo(int functionId)
	{		
		quoteManager = TradeConfig.getInstance(context);
		if( maxNumInfo!= null ){
			maxNumInfo.reset();
		}	
		maxNumInfo = quoteManager.getDelistJump(functionId);

		if( maxNumInfo!=null && maxNumInfo.start>=0 && maxNumInfo.end>=0 )
			hasMaxNum = true;
		else
			hasMaxNum = false;
		
	}
	
	/**
	 * Passes quickParams.type as the dialog case and quickParams.status as the follow-up action.
	 */
	private void doCommit()
	{		
		if( quickParams==null )
		{
				sendOrderRequest(0);
		}
		showCodeDialog(quickParams.type, quickParams.status, quickParams.priceText);			
	}
	
	/**
	 * Case 0 sends the order, first asking for confirmation when there is a message text. Cases 4
	 * and 6 either send the order (follow-up 0) or open the TS activity (follow-up 1), e.g. case 4
	 * with follow-up 1 and no text calls openTradeTS(4). Any other case sends nothing.
	 */
	private void showCodeDialog(final int id, final int type, String str)
	{		
        if( alertDialog!=null && alertDialog.isShowing() )
        	alertDialog.dismiss();
        
		switch(id)
		{
			case 0:
				if (str != null &&!str.trim().equals("") )
				{
					Logger.logErrorTag("TAG,", "代码不存在 2");
					  AlertDialog.Builder builder = new AlertDialog.Builder(context);
					  builder.setTitle("提示");
					  builder.setMessage(str);
					  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
								
							sendOrderRequest(0);	
						   
						  }
					  });
					  
					  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  }
					  });
					  
					  alertDialog = builder.create();
					  alertDialog.show();
				}
				else
				{
					sendOrderRequest(0);
				}
				break;
			case 4:
			case 6:
				if (str != null && !str.trim().equals("") )
				{
					Logger.logErrorTag("TAG,", "代码不存在 1");
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					  builder.setTitle("提示");
					  builder.setMessage(str);
					  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
							switch(type)
							{
								case 0:
									sendOrderRequest(0);
									break;
								case 1:
									openTradeTS(id);
									break;
								default:
									break;
							}
						  }
					  });
					  
					  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int whichButton) {
						  }
					  });
					  
					  alertDialog = builder.create();
					  alertDialog.show();
						
				}
				else
				{
					if( type==0 )
						sendOrderRequest(0);
					else if( type==1 )
						openTradeTS(id);
				}
				break;
			default:
				break;
			}
	}
	
	/**
	 * Function 602 only checks code, amount and amount won and then shows the give-up dialog.
	 * Every other function runs checkInput, builds the order summary and sends nothing until the
	 * user confirms.
	 */
	private void onCommitClick()
	{
		if(this.functionId == 602)
		{
			if(app.subActivity!=null)
			{
				if(codeEdit.getText().toString().length() < 6)
				{
					MessageToast.showDialog(app.subActivity, "证券代码不正确！");
					codeEdit.requestFocusFromTouch();	
					return;
				}
				if(TextUtils.isEmpty(amountEdit.getText().toString())&& amountEdit.getText().toString().length()<=0)
				{
					MessageToast.showDialog(app.subActivity, "委托数量不正确！");	
					amountEdit.requestFocusFromTouch();
					return;
				}
				if(TextUtils.isEmpty(winningAmountEdit.getText().toString()))
				{
					MessageToast.showDialog(app.subActivity, "中签数量不能为空！");					
					return;
				}
				confirmNewStockDelisting();
			}
			return;
		}
		else if( functionId==601 )
		{
			dialogContext = app.subActivity;
		}
		
		if( !this.checkInput() )
			return;
		
		// The previous confirmation dialog is closed first because disconnectDialog is reused for
		// the new one.
		dismissDialog(disconnectDialog);
		
		String msg = new String();
		msg = "资金账号：" + app.tradeAccountBase.accountId + "\n";
		msg += "股东账号：" + app.tradeAccountBase.findSubAccountName(market) + "\n";
		msg += "证券代码：" + codeEdit.getText().toString() + " (" + stockNameText.getText().toString() + ")\n";
		if( bsType==51 )
		{
			String lsh = noEdit.getText().toString();
			if( lsh.length()>0 )
			{
				msg += "还款方式：按笔还\n";
				msg += "流水编号：" + lsh + "\n";
			}
			else
			{
				msg += "还款方式：按金额还\n";
			}
		}
		if(bsType==48)
			msg += "交易类别：融资买入\n";
		else if( this.bsType==49 )
			msg += "交易类别：融券卖出\n";
		else if( this.bsType==50 )
			msg += "交易类别：买券还券\n";
		else if( this.bsType==51 )
			msg += "交易类别：卖券还款\n";
		else if( this.bsType==186 )
			msg += "交易类别：担保品买入\n";
		else if( this.bsType==187 )
			msg += "交易类别：担保品卖出\n";
		else if( this.bsType==39 )
			msg += "交易类别：行权\n";
		else if( this.bsType==9 )
			msg += "交易类别：转股\n";
		else if( this.bsType==64 )
			msg += "交易类别：回售\n";
		else if( actionType==2 || actionType==42 )
			msg += "交易类别：卖出\n";
		else
			msg += "交易类别：买入\n";
		// tradeTypeValue is at least 1 here, since checkInput rejects 0 for market-price orders,
		// so the array index tradeTypeValue - 1 starts at 0.
		if( tradeType == 2 )
		{
			msg += "市价类别：" + getResources().getStringArray(R.array.sh_trade_style_all)[tradeTypeValue - 1] + "\n";
		}
		if (actionType == 2 || actionType==42)
		{
			if( tradeType != 2 )
				msg += "卖出价格：" + priceEdit.getText().toString() + "\n";
			msg += "卖出数量：" + amountEdit.getText().toString() + " 股\n";
		}
		else
		{
			if( tradeType != 2 )
				msg += "买入价格：" + priceEdit.getText().toString() + "\n";
			msg += "买入数量：" + amountEdit.getText().toString() + " 股\n";	
		}			
		 
		msg += "\n您确认要委托吗？";

		disconnectDialog = new AlertDialog.Builder(dialogContext)
		.setTitle("委托确认")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				doCommit();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {								
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		}).create();		
		disconnectDialog.show();
	}
	/**
	 * Confirmation for the new-stock give-up request; nothing is shown without the sub activity,
	 * and confirming calls sendOrderRequest, which sends the transfer-out for function 602.
	 */
	protected void confirmNewStockDelisting()
	{
		dismissDialog(disconnectDialog);
		
		if( app.subActivity==null )
			return;
		
		String msg = new String();
		msg = "资金账号：" + app.tradeAccountBase.accountId + "\n";
		msg += "股东账号：" + app.tradeAccountBase.findSubAccountName(market) + "\n";
		msg += "证券代码：" + codeEdit.getText().toString() + " (" + stockNameText.getText().toString() + ")\n";
		msg += "委托数量：" + amountEdit.getText().toString() + " 股\n";
		msg += "交易类别：新股放弃\n";
		msg += "中签数量：" + winningAmountEdit.getText().toString() + "\n";
		msg += "\n您确认要委托吗？";
		
		disconnectDialog = new AlertDialog.Builder(app.subActivity)
		.setTitle("新股放弃")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				sendOrderRequest(0);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {								
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				disconnectDialog.dismiss();
			}
		}).create();		
		disconnectDialog.show();
	}
	
	/**
	 * Closes the quick popup for quick forms, clears the form and opens TradeTSActivity with the
	 * case number in the "xysy" extra.
	 */
	private void openTradeTS(int id)
	{
		if( actionType==41 || actionType==42 )
		{
			PopupWindow tradeWnd = app.mainTabHost.quickTradePopup;
			if( tradeWnd!=null && tradeWnd.isShowing() )
				tradeWnd.dismiss();
		}			
		this.resetForm();
		Intent intent = new Intent(app.mainTabHost, TradeTSActivity.class);
		intent.putExtra("xysy", id);
		context.startActivity(intent);  
	}
	
	/**
	 * A null list keeps the current one, so tradeHandler keeps forwarding list answers to it.
	 */
	@Override
	public void setStockList( SH_TradeStockList_base list )
	{
		if( list!=null )
			stockList = list;
		
	}
}
