/*
 * Shows a five-level sell and buy quote board, plus the upper and lower limit prices, inside the
 * order window, and hands a clicked price to the attached order form. After XML inflation, the
 * rows are looked up, wired to one shared click listener and blanked to "---". setBuySellView then
 * attaches the order form and tints six of the rows. Prices arrive either as a Quote through
 * updateFromStock or as a RecordTable through uiHandler's message 200, and each price is coloured
 * against a reference price. A click highlights the row, and a one-shot Timer posts message 211
 * back to uiHandler so the background is restored on the thread that owns the views.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.ui.AlertDialogHelper;

//买卖下单窗口中的五档报价盘
public class SH_TradeBuySell_StockBoard extends LinearLayout {
	Context context;
	/**
	 * Set by every click. Once set, it tells onClick that an earlier row was selected and needs
	 * its background restored.
	 */
	Timer timer;

	//当前选中的view
	View selectedView;
	//闪烁灯亮
	boolean highlightOn = false;

	//下单窗口对象
	SH_TradeBuySell_SendOrder_Base buySellOrder;

	View sellLayout1;
	View sellLayout2;
	View sellLayout3;
	View sellLayout4;
	View sellLayout5;

	TextView sellPrice1;
	TextView sellPrice2;
	TextView sellPrice3;
	TextView sellPrice4;
	TextView sellPrice5;

	TextView sellVolume1;
	TextView sellVolume2;
	TextView sellVolume3;
	TextView sellVolume4;
	TextView sellVolume5;

	View buyLayout1;
	View buyLayout2;
	View buyLayout3;
	View buyLayout4;
	View buyLayout5;

	TextView buyPrice1;
	TextView buyPrice2;
	TextView buyPrice3;
	TextView buyPrice4;
	TextView buyPrice5;

	TextView buyVolume1;
	TextView buyVolume2;
	TextView buyVolume3;
	TextView buyVolume4;
	TextView buyVolume5;

	View stopUpLayout;
	TextView stopUpPrice;
	View stopDownLayout;
	TextView stopDownPrice;

	public SH_TradeBuySell_StockBoard(Context context) {
		super(context);
	}

	public SH_TradeBuySell_StockBoard(Context context, AttributeSet attr) {
		super(context, attr);
	}

	/**
	 * Android calls this once the children from the XML layout exist, and only then are the row
	 * fields set. bindViews must run first, because bindClickListeners and resetPrices dereference
	 * the fields it fills.
	 */
	@Override
	protected void onFinishInflate(){
		Logger.logDebugTag("SH_StockBoard", "onFinishInflate");
		bindViews();
		bindClickListeners();
		resetPrices();
		super.onFinishInflate();
	}


	//绑定UI控件
	protected void bindViews(){
		//卖5
		sellLayout5 = findViewById(R.id.layout_sell_5);
		// Each level has a row container, a price text and a volume text. The containers get the
		// click listener and the highlight, and the price texts are read back on click.
		sellPrice5 = (TextView)findViewById(R.id.txt_sell_5);
		sellVolume5 = (TextView)findViewById(R.id.txt_sell_num_5);

		//卖4
		sellLayout4 = findViewById(R.id.layout_sell_4);
		sellPrice4 = (TextView)findViewById(R.id.txt_sell_4);
		sellVolume4 = (TextView)findViewById(R.id.txt_sell_num_4);

		//卖3
		sellLayout3 = findViewById(R.id.layout_sell_3);
		sellPrice3 = (TextView)findViewById(R.id.txt_sell_3);
		sellVolume3 = (TextView)findViewById(R.id.txt_sell_num_3);

		//卖2
		sellLayout2 = findViewById(R.id.layout_sell_2);
		sellPrice2 = (TextView)findViewById(R.id.txt_sell_2);
		sellVolume2 = (TextView)findViewById(R.id.txt_sell_num_2);

		//卖1
		sellLayout1 = findViewById(R.id.layout_sell_1);
		sellPrice1 = (TextView)findViewById(R.id.txt_sell_1);
		sellVolume1 = (TextView)findViewById(R.id.txt_sell_num_1);

		//买5
		buyLayout5 = findViewById(R.id.layout_buy_5);
		buyPrice5 = (TextView)findViewById(R.id.txt_buy_5);
		buyVolume5 = (TextView)findViewById(R.id.txt_buy_num_5);

		//买4
		buyLayout4 = findViewById(R.id.layout_buy_4);
		buyPrice4 = (TextView)findViewById(R.id.txt_buy_4);
		buyVolume4 = (TextView)findViewById(R.id.txt_buy_num_4);

		//买3
		buyLayout3 = findViewById(R.id.layout_buy_3);
		buyPrice3 = (TextView)findViewById(R.id.txt_buy_3);
		buyVolume3 = (TextView)findViewById(R.id.txt_buy_num_3);

		//买2
		buyLayout2 = findViewById(R.id.layout_buy_2);
		buyPrice2 = (TextView)findViewById(R.id.txt_buy_2);
		buyVolume2 = (TextView)findViewById(R.id.txt_buy_num_2);

		//买1
		buyLayout1 = findViewById(R.id.layout_buy_1);
		buyPrice1 = (TextView)findViewById(R.id.txt_buy_1);
		buyVolume1 = (TextView)findViewById(R.id.txt_buy_num_1);

		//涨停
		stopUpLayout = findViewById(R.id.layout_stop_up);
		// The two limit rows have only a price text and no volume.
		stopUpPrice = (TextView)findViewById(R.id.txt_stop_up_num);

		//跌停
		stopDownLayout = findViewById(R.id.layout_stop_down);
		stopDownPrice = (TextView)findViewById(R.id.txt_stop_down_num);
	}

	/**
	 * One listener is shared by all twelve rows and tells them apart by object identity. A row
	 * must be one of the bound layout fields for its price to be picked up.
	 */
	public View.OnClickListener priceClickListener;
	protected void bindClickListeners()
	{
		priceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//恢复之前选中的控件
				if (timer != null && selectedView != null) {
					// Reached only after an earlier click. highlightOn still holds the flag of
					// that earlier row, because it is reset only further down. The old row
					// therefore goes grey if it was flagged, or transparent otherwise.
					if (highlightOn) { //背景是亮的，恢复成原来的颜色
						selectedView.setBackgroundColor(Color.rgb(204, 204, 204));
					} else //背景未亮
					{
						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
				}

				//设置这个被选中控件的背景颜色
				selectedView = v;
				// The new row keeps this highlight colour until the timer's message 211 replaces
				// it, about 200 ms later.
				selectedView.setBackgroundResource(R.color.trade_stockboard_hl);//highlight color

				//复位闪烁状态
				highlightOn = false;
				// Default price. If v is none of the twelve rows, it stays "0.00" and is what gets
				// passed to the order form.
				String price = new String();
				price = "0.00";

				//根据单区域设置这次下单的内容
				if (v == sellLayout5) {
					// The rows flagged true here are sell 5, 3 and 1, buy 4 and 2, and limit up.
					// These are the rows setBuySellView leaves untinted, and the flag tells the
					// flash handler to restore them to grey rather than transparent.
					highlightOn = true;
					price = sellPrice5.getText().toString();
				} else if (v == sellLayout4) {
					price = sellPrice4.getText().toString();
				} else if (v == sellLayout3) {
					highlightOn = true;
					price = sellPrice3.getText().toString();
				} else if (v == sellLayout2) {
					price = sellPrice2.getText().toString();
				} else if (v == sellLayout1) {
					highlightOn = true;
					price = sellPrice1.getText().toString();
				} else if (v == buyLayout5) {
					price = buyPrice5.getText().toString();
				} else if (v == buyLayout4) {
					highlightOn = true;
					price = buyPrice4.getText().toString();
				} else if (v == buyLayout3) {
					price = buyPrice3.getText().toString();
				} else if (v == buyLayout2) {
					highlightOn = true;
					price = buyPrice2.getText().toString();
				} else if (v == buyLayout1) {
					price = buyPrice1.getText().toString();
				} else if (v == stopUpLayout) {
					highlightOn = true;
					price = stopUpPrice.getText().toString();
				} else if (v == stopDownLayout) {
					price = stopDownPrice.getText().toString();
				}
				// Starts a fresh one-shot timer on every click. The timer reads highlightOn when
				// it fires, not now.
				startFlashTimer();

				Logger.logDebugTag("SH_StockBoard", "view=" + v.toString() + ", price=" + price);

				//点击单个区域后价格填入交易窗口
				if (price != null && price.length() > 0
						&& price.compareToIgnoreCase("---") != 0) {
					// Empty text and the "---" placeholder from resetPrices or formatPrice are
					// never applied. The order form is optional and is skipped while null.
					if (buySellOrder != null) {
						buySellOrder.applyPrice(price);
					}
				}
			}//onClick

		}; //priceClickListener=new View.OnClickListener()

		// Every row uses the same listener, so adding a row means adding a field, a branch in
		// onClick and a line here.
		sellLayout5.setOnClickListener(priceClickListener);
		sellLayout4.setOnClickListener(priceClickListener);
		sellLayout3.setOnClickListener(priceClickListener);
		sellLayout2.setOnClickListener(priceClickListener);
		sellLayout1.setOnClickListener(priceClickListener);
		buyLayout5.setOnClickListener(priceClickListener);
		buyLayout4.setOnClickListener(priceClickListener);
		buyLayout3.setOnClickListener(priceClickListener);
		buyLayout2.setOnClickListener(priceClickListener);
		buyLayout1.setOnClickListener(priceClickListener);
		stopUpLayout.setOnClickListener(priceClickListener);
		stopDownLayout.setOnClickListener(priceClickListener);

	}

	//复位(代码数据初始化)
	public void resetPrices(){
		// Colours go back to black first, so a blanked board shows no rise or fall tint. Every
		// text becomes "---", which the click listener treats as nothing to apply.
		resetTextColors();
		sellPrice5.setText("---");
		sellPrice4.setText("---");
		sellPrice3.setText("---");
		sellPrice2.setText("---");
		sellPrice1.setText("---");

		sellVolume5.setText("---");
		sellVolume4.setText("---");
		sellVolume3.setText("---");
		sellVolume2.setText("---");
		sellVolume1.setText("---");

		buyPrice5.setText("---");
		buyPrice4.setText("---");
		buyPrice3.setText("---");
		buyPrice2.setText("---");
		buyPrice1.setText("---");

		buyVolume5.setText("---");
		buyVolume4.setText("---");
		buyVolume3.setText("---");
		buyVolume2.setText("---");
		buyVolume1.setText("---");

		stopUpPrice.setText("---");
		stopDownPrice.setText("---");
	}

	//复位颜色
	void resetTextColors(){
		sellPrice5.setTextColor(Color.BLACK);
		sellPrice4.setTextColor(Color.BLACK);
		sellPrice3.setTextColor(Color.BLACK);
		sellPrice2.setTextColor(Color.BLACK);
		sellPrice1.setTextColor(Color.BLACK);

		sellVolume5.setTextColor(Color.BLACK);
		sellVolume4.setTextColor(Color.BLACK);
		sellVolume3.setTextColor(Color.BLACK);
		sellVolume2.setTextColor(Color.BLACK);
		sellVolume1.setTextColor(Color.BLACK);

		buyPrice5.setTextColor(Color.BLACK);
		buyPrice4.setTextColor(Color.BLACK);
		buyPrice3.setTextColor(Color.BLACK);
		buyPrice2.setTextColor(Color.BLACK);
		buyPrice1.setTextColor(Color.BLACK);

		buyVolume5.setTextColor(Color.BLACK);
		buyVolume4.setTextColor(Color.BLACK);
		buyVolume3.setTextColor(Color.BLACK);
		buyVolume2.setTextColor(Color.BLACK);
		buyVolume1.setTextColor(Color.BLACK);

		stopUpPrice.setTextColor(Color.BLACK);
		stopDownPrice.setTextColor(Color.BLACK);
	}

	//使用stock数据更新显示数据
	public void updateFromStock(Quote stock){

		Logger.logDebugTag("SH_StockBoard", "updateCtrls->stock");
		// A null quote leaves the board unchanged and is only logged.
		if (stock == null) {
			Logger.logErrorTag("SH_StockBoard", "updateCtrls->stock==null!");
			return;
		}
		String strPrice;
		String refStrPrice; //参考对照价格
		//strPrice初值为参考价
		strPrice = formatPrice(stock.basePrice, stock.precision);
		// Every price below is coloured against the formatted base price. When basePrice is 0 the
		// reference becomes "---", which fails to parse in setColoredPrice, so every price turns
		// black.
		refStrPrice = strPrice;
		//卖5
		strPrice = formatPrice(stock.askPrices[4], stock.precision);
		// Index 0 of askPrices and bidPrices is level 1, so askPrices[4] fills the fifth sell row.
		// The arrays must hold at least five entries.
		setColoredPrice(sellPrice5, strPrice, refStrPrice);
		//卖4
		strPrice = formatPrice(stock.askPrices[3], stock.precision);
		setColoredPrice(sellPrice4, strPrice, refStrPrice);
		//卖3
		strPrice = formatPrice(stock.askPrices[2], stock.precision);
		setColoredPrice(sellPrice3, strPrice, refStrPrice);
		//卖2
		strPrice = formatPrice(stock.askPrices[1], stock.precision);
		setColoredPrice(sellPrice2, strPrice, refStrPrice);
		//卖1
		strPrice = formatPrice(stock.askPrices[0], stock.precision);
		setColoredPrice(sellPrice1, strPrice, refStrPrice);

		//卖5
		strPrice = formatVolume(stock.askVolumes[4], stock.category, stock.sharesPerLot);
		// Volumes are formatted with category and sharesPerLot and are always shown in black. A
		// zero volume shows "---".
		sellVolume5.setText(strPrice);
		sellVolume5.setTextColor(Color.BLACK);

		//卖4
		strPrice = formatVolume(stock.askVolumes[3], stock.category, stock.sharesPerLot);
		sellVolume4.setText(strPrice);
		sellVolume4.setTextColor(Color.BLACK);

		//卖3
		strPrice = formatVolume(stock.askVolumes[2], stock.category, stock.sharesPerLot);
		sellVolume3.setText(strPrice);
		sellVolume3.setTextColor(Color.BLACK);

		//卖2
		strPrice = formatVolume(stock.askVolumes[1], stock.category, stock.sharesPerLot);
		sellVolume2.setText(strPrice);
		sellVolume2.setTextColor(Color.BLACK);

		//卖1
		strPrice = formatVolume(stock.askVolumes[0], stock.category, stock.sharesPerLot);
		sellVolume1.setText(strPrice);
		sellVolume1.setTextColor(Color.BLACK);

		//买5
		strPrice = formatPrice(stock.bidPrices[4], stock.precision);
		setColoredPrice(buyPrice5, strPrice, refStrPrice);
		//买4
		strPrice = formatPrice(stock.bidPrices[3], stock.precision);
		setColoredPrice(buyPrice4, strPrice, refStrPrice);
		//买3
		strPrice = formatPrice(stock.bidPrices[2], stock.precision);
		setColoredPrice(buyPrice3, strPrice, refStrPrice);
		//买2
		strPrice = formatPrice(stock.bidPrices[1], stock.precision);
		setColoredPrice(buyPrice2, strPrice, refStrPrice);
		//买1
		strPrice = formatPrice(stock.bidPrices[0], stock.precision);
		setColoredPrice(buyPrice1, strPrice, refStrPrice);
		//买5
		strPrice = formatVolume(stock.bidVolumes[4], stock.category, stock.sharesPerLot);
		buyVolume5.setText(strPrice);
		buyVolume5.setTextColor(Color.BLACK);
		//买4
		strPrice = formatVolume(stock.bidVolumes[3], stock.category, stock.sharesPerLot);
		buyVolume4.setText(strPrice);
		buyVolume4.setTextColor(Color.BLACK);
		//买3
		strPrice = formatVolume(stock.bidVolumes[2], stock.category, stock.sharesPerLot);
		buyVolume3.setText(strPrice);
		buyVolume3.setTextColor(Color.BLACK);
		//买2
		strPrice = formatVolume(stock.bidVolumes[1], stock.category, stock.sharesPerLot);
		buyVolume2.setText(strPrice);
		buyVolume2.setTextColor(Color.BLACK);
		//买1
		strPrice = formatVolume(stock.bidVolumes[0], stock.category, stock.sharesPerLot);
		buyVolume1.setText(strPrice);
		buyVolume1.setTextColor(Color.BLACK);

		//涨停价
		strPrice = formatPrice(stock.limitHigh, stock.precision);
		Logger.logDebugTag("SH_StockBoard", "TFI_20_UPPRICE = " + strPrice);
		// The limit prices are coloured against the same base price as the order levels.
		setColoredPrice(stopUpPrice, strPrice, refStrPrice);
		//跌停价
		strPrice = formatPrice(stock.limitLow, stock.precision);
		Logger.logDebugTag("SH_StockBoard", "TFI_20_DOWNPRICE = " + strPrice);
		setColoredPrice(stopDownPrice, strPrice, refStrPrice);
	}

	//使用RequestData数据更新显示数据
	public void updateFromMarketData(RecordTable mdbf){

		// A null table leaves the board unchanged and is only logged.
		if (mdbf==null) {
			Logger.logErrorTag("SH_StockBoard", "updateCtrls->mdbf==null!");
			return;
		}
		// Only the first record is read. first() positions the table there before the getString
		// calls.
		mdbf.first();

		String strPrice;
		//昨收
		String strYes = mdbf.getString(21);

		// Sell prices come from the even columns, 58 down to 50 for levels 5 to 1. Each volume
		// comes from the column just after its price, 59 down to 51. The text is shown as
		// delivered, with no "---" substitution.
		strPrice = mdbf.getString(58);
		sellPrice5.setText(strPrice);
		// Each price text is compared with strYes directly, without the parse check that
		// setColoredPrice performs.
		sellPrice5.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(56);
		sellPrice4.setText(strPrice);
		sellPrice4.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(54);
		sellPrice3.setText(strPrice);
		sellPrice3.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(52);
		sellPrice2.setText(strPrice);
		sellPrice2.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(50);
		sellPrice1.setText(strPrice);
		sellPrice1.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));

		strPrice = mdbf.getString(59);
		sellVolume5.setText(strPrice);
		sellVolume5.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(57);
		sellVolume4.setText(strPrice);
		sellVolume4.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(55);
		sellVolume3.setText(strPrice);
		sellVolume3.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(53);
		sellVolume2.setText(strPrice);
		sellVolume2.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(51);
		sellVolume1.setText(strPrice);
		sellVolume1.setTextColor(Color.BLACK);

		// Buy levels follow the same layout ten columns lower: prices 48 down to 40 for levels 5
		// to 1, and volumes 49 down to 41.
		strPrice = mdbf.getString(48);
		buyPrice5.setText(strPrice);
		buyPrice5.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(46);
		buyPrice4.setText(strPrice);
		buyPrice4.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(44);
		buyPrice3.setText(strPrice);
		buyPrice3.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(42);
		buyPrice2.setText(strPrice);
		buyPrice2.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
		strPrice = mdbf.getString(40);
		buyPrice1.setText(strPrice);
		buyPrice1.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));

		strPrice = mdbf.getString(49);
		buyVolume5.setText(strPrice);
		buyVolume5.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(47);
		buyVolume4.setText(strPrice);
		buyVolume4.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(45);
		buyVolume3.setText(strPrice);
		buyVolume3.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(43);
		buyVolume2.setText(strPrice);
		buyVolume2.setTextColor(Color.BLACK);
		strPrice = mdbf.getString(41);
		buyVolume1.setText(strPrice);
		buyVolume1.setTextColor(Color.BLACK);

		// Limit up comes from column 29 and limit down from column 30. Both are coloured against
		// strYes.
		strPrice = mdbf.getString(29);
		Logger.logDebugTag("SH_StockBoard", "TFI_20_UPPRICE = " + strPrice);
		stopUpPrice.setText(strPrice);
		stopUpPrice.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));

		strPrice = mdbf.getString(30);
		Logger.logDebugTag("SH_StockBoard", "TFI_20_DOWNPRICE = " + strPrice);
		stopDownPrice.setText(strPrice);
		stopDownPrice.setTextColor(StockFormatter.compareStringColor(strPrice, strYes));
	}//updateFromMarketData

	//消息处理
	protected void handleUpdateMessage(Message msg)//200
	{
		// Only arg1 20 is acted on, with msg.obj cast to RecordTable. Other arg1 values are
		// ignored.
		switch(msg.arg1)
		{
			case 20:
			{
				RecordTable mdbf = (RecordTable)msg.obj;
				updateFromMarketData(mdbf);
			}
			break;
		}
	}//handleUpdateMessage

	//界面消息处理
	Handler uiHandler=new Handler(){
		// Created while the board is constructed, so it runs on the looper of the thread that
		// builds the board. This lets the timer thread hand background changes over to that
		// thread.
		@Override
		public void handleMessage(Message msg) {
			// Message 200 is a data update dispatched on arg1, 201 carries an error text, and 211
			// ends a highlight flash.
			switch (msg.what) {
				case 200:
				{
					handleUpdateMessage(msg);
				}
				break;
				case 201:
				{
					String errorMsg = (String)msg.obj;
					// An empty error text is ignored. A non-empty one is shown in a dialog and the
					// board is blanked.
					if (errorMsg.length() > 0) {
						AlertDialogHelper.show(getContext(), "提示", errorMsg);
						resetPrices();
					}
				}
				break;
				case 211: //gui--update
				{
					// A flash arriving before any row was selected does nothing.
					if (selectedView == null) {
						break;
					}
					// arg1 1 means highlightOn was true when the timer fired, so the row returns
					// to grey. Any other value makes it transparent.
					if (msg.arg1 == 1) {
						selectedView.setBackgroundColor(Color.rgb(204, 204, 204));

						break;
					}
					selectedView.setBackgroundColor(Color.TRANSPARENT);
				}
				break;
			}
			// The base Handler runs for every message, including those not matched above.
			super.handleMessage(msg);
		}
	};


	//设置买单、卖单、撤销窗口对象
	public void setBuySellView( SH_TradeBuySell_SendOrder_Base stockBoard){
		// A null form is logged but still stored, which turns off applying clicked prices.
		if (stockBoard == null) {
			Logger.logErrorTag("SH_StockBoard", "StockBoard==null!");
		}
		buySellOrder = stockBoard;

		//根据窗口类型设置颜色
		int color;
		// Forms other than the buy and sell subclasses keep this light grey. A buy form is tinted
		// with colorPink and a sell form with colorMint.
		color = Color.rgb(240, 240, 240); //默认颜色，买单与卖单各用其颜色
		if (buySellOrder instanceof SH_TradeBuySell_BuyOrder) {
			color = TradeColors.colorPink;
		} else if (buySellOrder instanceof SH_TradeBuySell_SellOrder) {
			color = TradeColors.colorMint;
		}

		// Only these six rows are tinted, the ones the click listener leaves with highlightOn
		// false. They are looked up again by id, giving the same views bindViews stored.
		findViewById(R.id.layout_sell_4).setBackgroundColor(color);
		findViewById(R.id.layout_sell_2).setBackgroundColor(color);
		findViewById(R.id.layout_buy_1).setBackgroundColor(color);
		findViewById(R.id.layout_buy_3).setBackgroundColor(color);
		findViewById(R.id.layout_buy_5).setBackgroundColor(color);
		findViewById(R.id.layout_stop_down).setBackgroundColor(color);
	}


	private int startFlashTimer()
	{
		// A new Timer is made on each call, and the field keeps only the latest one.
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				// Calling cancel() on the first run stops the 200 ms repeat, so each timer posts
				// at most one message, about 200 ms after the click.
				cancel();
				if(uiHandler!=null){
					// This runs on the timer's own thread, so it only posts message 211.
					// highlightOn is read at this moment.
					Message msg=uiHandler.obtainMessage(211, highlightOn?1:0, 0, Integer.valueOf(0));
					uiHandler.sendMessage(msg);
				}

			}
		}, 200, 200);

		// Always 0, and the caller in onClick ignores it.
		return 0;
	}

	private String formatPrice(int price, int decimal){
		String str = new String();

		// Zero marks a missing price and becomes "---". Any other value goes to formatScaled with
		// 0 and the precision.
		if (price != 0) { //非零
			str = StockFormatter.formatScaled(price, 0, decimal);
			Logger.logDebugTag("SH_StockBoard", "price = " + price + ", str = " + str);
		} else { //为零
			str = "---";
		}

		return str;
	}

	private String formatVolume(long volume, int scale, int decimal){
		String str = new String();

		// A zero volume shows "---". Otherwise formatLongScaled gets the volume, the two values
		// passed in (category and sharesPerLot from updateFromStock), 6 and false.
		if (volume != 0) { //非零
			str = StockFormatter.formatLongScaled(volume, scale, decimal, 6, false);
		} else { //为零
			str = "---";
		}

		return str;
	}

	private void setColoredPrice(TextView priceTextView, String priceStr, String refPriceStr){
		// The text is set before any check, so "---" or other non-numeric text is still displayed.
		priceTextView.setText(priceStr);
		double strPrice;
		double refStrPrice;
		try
		{
			// Parsing only tests that both strings are numbers. For example, "10.50" against
			// "10.00" parses and goes on to compareStringColor, while "---" against "10.00" throws
			// here and leaves the text black.
			strPrice = Double.parseDouble(priceStr);
			refStrPrice = Double.parseDouble(refPriceStr);
		}catch(NumberFormatException e){
			priceTextView.setTextColor(Color.BLACK);
			return;
		}
		Logger.logDebugTag("SH_StockBoard", "price--- now=" + priceStr + ", yest=" + refPriceStr);
		priceTextView.setTextColor(StockFormatter.compareStringColor(priceStr, refPriceStr));
	}
}
