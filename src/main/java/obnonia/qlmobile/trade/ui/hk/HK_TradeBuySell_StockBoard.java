/*
 * Shows a five-level ask and bid ladder plus limit-up and limit-down prices, and turns a tap on
 * any of those twelve rows into a price for the order view set by setBuySellView. After inflation
 * the child views are looked up, one shared click listener is attached to all twelve rows, and
 * every cell is reset to the "----" placeholder. Data arrives either as a Quote through
 * updateStock or as a RecordTable through updateMarketData. Both fill the same cells and color
 * each price against a reference price. A tap highlights its row, and a Timer posts message 211 to
 * messageHandler 200 ms later so the row's background is restored on the handler's thread.
 */
package obnonia.qlmobile.trade.ui.hk;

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

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class HK_TradeBuySell_StockBoard extends LinearLayout 
{
	/**
	 * One listener serves all twelve rows and tells them apart by identity comparison with the
	 * bound layout fields.
	 */
	public View.OnClickListener priceClickListener;
	QLMobile app;
	Context context;
	/**
	 * Receives the tapped price and is set by setBuySellView. That call must come before any row
	 * carrying a price is tapped, because onClick dereferences this field.
	 */
	HK_TradeBuySell_SendOrder_Base orderView;
	/**
	 * The row tapped last; its background is restored by the next tap or by message 211.
	 */
	View selectedView;
	/**
	 * Chooses the resting color for selectedView: true restores light gray, false restores
	 * transparent. It is recomputed on every tap in onClick.
	 */
	boolean highlightSelected = false;
	/**
	 * Null until the first tap; a non-null value tells onClick that an earlier row may still be
	 * highlighted.
	 */
	Timer highlightTimer;
	
	/**
	 * Shown only when an update arrives with lan false and app.hkFlag at most 1; hidden otherwise
	 * and on every reset.
	 */
	TextView hkRightText;
	
	TextView sellPrice5;
	TextView sellVolume5;
	View sellLayout5;
	TextView sellPrice4;
	TextView sellVolume4;
	View sellLayout4;
	TextView sellPrice3;
	TextView sellVolume3;
	View sellLayout3;
	TextView sellPrice2;
	TextView sellVolume2;
	View sellLayout2;
	TextView sellPrice1;
	TextView sellVolume1;
	View sellLayout1;
	TextView buyPrice5;
	TextView buyVolume5;
	View buyLayout5;
	TextView buyPrice4;
	TextView buyVolume4;
	View buyLayout4;
	TextView buyPrice3;
	TextView buyVolume3;
	View buyLayout3;
	TextView buyPrice2;
	TextView buyVolume2;
	View buyLayout2;
	TextView buyPrice1;
	TextView buyVolume1;
	View buyLayout1;
	
	/**
	 * Limit-up and limit-down cells, tappable like the ladder rows.
	 */
	TextView stopUpPrice;
	View stopUpLayout;
	TextView stopDownPrice;
	View stopDownLayout;
	
	public HK_TradeBuySell_StockBoard(Context context)
	{
		super(context);
		// Requires the application object to be a QLMobile; any other application class makes this
		// cast throw ClassCastException.
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}
	
	public HK_TradeBuySell_StockBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}
	
	/**
	 * Order matters here: bindViews fills the fields that bindClickListeners and resetPrices
	 * dereference, so running either of them first would throw NullPointerException.
	 */
	protected void onFinishInflate()
	{
		Logger.logDebugTag("HK_StockBoard",  "onFinishInflate");
		bindViews();
		bindClickListeners();
		
		resetPrices();
		super.onFinishInflate();
	}
	
	/**
	 * Looks up each child by id. A missing id leaves its field null, and the later calls in
	 * onFinishInflate would then fail on it.
	 */
	protected void bindViews()
	{
		sellLayout5 = findViewById(R.id.layout_sell_5);
		sellLayout4 = findViewById(R.id.layout_sell_4);
		sellLayout3 = findViewById(R.id.layout_sell_3);
		sellLayout2 = findViewById(R.id.layout_sell_2);
		sellLayout1 = findViewById(R.id.layout_sell_1);
		sellPrice5 = (TextView) findViewById(R.id.txt_sell_5);
		sellPrice4 = (TextView) findViewById(R.id.txt_sell_4);
		sellPrice3 = (TextView) findViewById(R.id.txt_sell_3);
		sellPrice2 = (TextView) findViewById(R.id.txt_sell_2);
		sellPrice1 = (TextView) findViewById(R.id.txt_sell_1);
		sellVolume5 = (TextView) findViewById(R.id.txt_sell_num_5);
		sellVolume4 = (TextView) findViewById(R.id.txt_sell_num_4);
		sellVolume3 = (TextView) findViewById(R.id.txt_sell_num_3);
		sellVolume2 = (TextView) findViewById(R.id.txt_sell_num_2);
		sellVolume1 = (TextView) findViewById(R.id.txt_sell_num_1);
		
		buyLayout5 = findViewById(R.id.layout_buy_5);
		buyLayout4 = findViewById(R.id.layout_buy_4);
		buyLayout3 = findViewById(R.id.layout_buy_3);
		buyLayout2 = findViewById(R.id.layout_buy_2);
		buyLayout1 = findViewById(R.id.layout_buy_1);
		buyPrice5 = (TextView) findViewById(R.id.txt_buy_5);
		buyPrice4 = (TextView) findViewById(R.id.txt_buy_4);
		buyPrice3 = (TextView) findViewById(R.id.txt_buy_3);
		buyPrice2 = (TextView) findViewById(R.id.txt_buy_2);
		buyPrice1 = (TextView) findViewById(R.id.txt_buy_1);
		buyVolume5 = (TextView) findViewById(R.id.txt_buy_num_5);
		buyVolume4 = (TextView) findViewById(R.id.txt_buy_num_4);
		buyVolume3 = (TextView) findViewById(R.id.txt_buy_num_3);
		buyVolume2 = (TextView) findViewById(R.id.txt_buy_num_2);
		buyVolume1 = (TextView) findViewById(R.id.txt_buy_num_1);
		
		stopUpLayout = findViewById(R.id.layout_stop_up);
		stopUpPrice = (TextView) findViewById(R.id.txt_stop_up_num);
		stopDownLayout = findViewById(R.id.layout_stop_down);
		stopDownPrice = (TextView) findViewById(R.id.txt_stop_down_num);
		
		hkRightText = (TextView) findViewById(R.id.txt_hkright);
		
	}
	
	protected void bindClickListeners()
	{
		priceClickListener = new View.OnClickListener()
		{
			// Restores the previous row, highlights the tapped one, reads the price from the
			// matching text cell, and hands it to orderView unless it is empty or a placeholder.
			public void onClick(View v)
			{
                // 恢復
				if(highlightTimer != null)
				{
					// This runs only once a timer exists, that is after a first tap. It puts the
					// previous row back to its resting color at once instead of waiting for
					// message 211.
					if(selectedView != null)
					{
						if(highlightSelected)
							selectedView.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
						else
							selectedView.setBackgroundColor(0x00000000);
					}
				}
				// highlightSelected is cleared here and then set true only for sell 5, 3, 1, buy
				// 4, 2 and limit-up. Those rows later return to light gray, and the other rows
				// return to transparent.
				selectedView = v;
				selectedView.setBackgroundResource(R.color.trade_stockboard_hl);
				highlightSelected = false;
				
				// 设置价格
				String price = new String("0.00");
				String txt = null;
				// If v matches none of the twelve bound layouts, price keeps its initial "0.00"
				// and that value is passed on.
				if(v == sellLayout5)
				{
					highlightSelected = true;
					txt = sellPrice5.getText().toString();
					price = txt;
				}
				else if(v == sellLayout4) {
					txt = sellPrice4.getText().toString();
					price = txt;
				}
				else if(v == sellLayout3)
				{
					highlightSelected = true;
					txt = sellPrice3.getText().toString();
					price = txt;
				}
				else if(v == sellLayout2) {
					txt = sellPrice2.getText().toString();
					price = txt;
				}
				else if(v == sellLayout1)
				{
					highlightSelected = true;
					txt = sellPrice1.getText().toString();
					price = txt;
				}
				else if(v == buyLayout5) {
					txt = buyPrice5.getText().toString();
					price = txt;
				}
				else if(v == buyLayout4)
				{
					highlightSelected = true;
					txt = buyPrice4.getText().toString();
					price = txt;
				}
				else if(v == buyLayout3) {
					txt = buyPrice3.getText().toString();
					price = txt;
				}
				else if(v == buyLayout2)
				{
					highlightSelected = true;
					txt = buyPrice2.getText().toString();
					price = txt;
				}
				else if(v == buyLayout1) {
					txt = buyPrice1.getText().toString();
					price = txt;
				}
				else if(v == stopUpLayout)
				{
					highlightSelected = true;
					txt = stopUpPrice.getText().toString();
					price = txt;
				}
				else if(v == stopDownLayout) {
					txt = stopDownPrice.getText().toString();
					price = txt;
				}
				// Started before the price check, so even a tap on a "----" row is highlighted and
				// later restored.
				startHighlightTimer();
				Logger.logDebugTag("HK_StockBoard",  "view=" + v.toString() + ", price=" + price);

				// Skips empty text and the "----" placeholder written by resetPrices and the
				// update methods. For example, a level with price 0 shows "----", so tapping it
				// changes nothing in the order view.
				if(price == null || price.length() <= 0 || price.compareToIgnoreCase("----") == 0)
					return ;
				orderView.setPriceOrDefault(price);
			}
			
		};
		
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
	
	/**
	 * Returns the board to its empty state: colors first, then every cell to "----", with
	 * hkRightText hidden. It also runs after a non-empty message 201.
	 */
	void resetPrices()
	{
		resetPriceColors();
		
		sellPrice5.setText("----");
		sellPrice4.setText("----");
		sellPrice3.setText("----");
		sellPrice2.setText("----");
		sellPrice1.setText("----");
		sellVolume5.setText("----");
		sellVolume4.setText("----");
		sellVolume3.setText("----");
		sellVolume2.setText("----");
		sellVolume1.setText("----");
		buyPrice5.setText("----");
		buyPrice4.setText("----");
		buyPrice3.setText("----");
		buyPrice2.setText("----");
		buyPrice1.setText("----");
		buyVolume5.setText("----");
		buyVolume4.setText("----");
		buyVolume3.setText("----");
		buyVolume2.setText("----");
		buyVolume1.setText("----");
		stopUpPrice.setText("----");
		stopDownPrice.setText("----");
		hkRightText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Puts every price and volume cell back to black text.
	 */
	void resetPriceColors()
	{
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
	
	/**
	 * Fills the ladder from a Quote, whose prices are integers scaled by precision and whose
	 * volumes are longs. A null stock is logged and leaves the board untouched, since the
	 * do-while(false) lets break jump straight to the end.
	 */
	public void updateStock(Quote stock, boolean lan)
	{
		Logger.logDebugTag("HK_StockBoard",  "updateCtrls->stock");
		do
		{
			//验证数据
			if(stock == null)
			{
				Logger.logErrorTag("HK_StockBoard",  "updateCtrls->stock==null!");
				break;
			}

			// The reference price for coloring is lastClose. When it is 0 it becomes "----", which
			// fails parsing in setPriceText and leaves every price black.
			String now = formatPrice(stock.lastClose, stock.precision);
			String sval, vval;
			
			// Array index 4 feeds the fifth sell row and index 0 the first; the bid side below
			// uses the same mapping.
			sval = formatPrice(stock.askPrices[4], stock.precision);
			setPriceText(sellPrice5, sval, now);
			
			sval = formatPrice(stock.askPrices[3], stock.precision);
			setPriceText(sellPrice4, sval, now);
			
			sval = formatPrice(stock.askPrices[2], stock.precision);
			setPriceText(sellPrice3, sval, now);
			
			sval = formatPrice(stock.askPrices[1], stock.precision);
			setPriceText(sellPrice2, sval, now);
			
			sval = formatPrice(stock.askPrices[0], stock.precision);
			setPriceText(sellPrice1, sval, now);
			
			// Volumes are always black; a volume of 0 shows "----".
			vval = formatVolume(stock.askVolumes[4], stock.category, stock.sharesPerLot);
			sellVolume5.setText(vval);
			sellVolume5.setTextColor(Color.BLACK);
			vval = formatVolume(stock.askVolumes[3], stock.category, stock.sharesPerLot);
			sellVolume4.setText(vval);
			sellVolume4.setTextColor(Color.BLACK);
			vval = formatVolume(stock.askVolumes[2], stock.category, stock.sharesPerLot);
			sellVolume3.setText(vval);
			sellVolume3.setTextColor(Color.BLACK);
			vval = formatVolume(stock.askVolumes[1], stock.category, stock.sharesPerLot);
			sellVolume2.setText(vval);
			sellVolume2.setTextColor(Color.BLACK);
			vval = formatVolume(stock.askVolumes[0], stock.category, stock.sharesPerLot);
			sellVolume1.setText(vval);
			sellVolume1.setTextColor(Color.BLACK);
			
			
			sval = formatPrice(stock.bidPrices[4], stock.precision);
			setPriceText(buyPrice5, sval, now);
			
			sval = formatPrice(stock.bidPrices[3], stock.precision);
			setPriceText(buyPrice4, sval, now);
		
			sval = formatPrice(stock.bidPrices[2], stock.precision);
			setPriceText(buyPrice3, sval, now);
			
			sval = formatPrice(stock.bidPrices[1], stock.precision);
			setPriceText(buyPrice2, sval, now);
			
			sval = formatPrice(stock.bidPrices[0], stock.precision);
			setPriceText(buyPrice1, sval, now);
			
			vval = formatVolume(stock.bidVolumes[4], stock.category, stock.sharesPerLot);
			buyVolume5.setText(vval);
			buyVolume5.setTextColor(Color.BLACK);
			vval = formatVolume(stock.bidVolumes[3], stock.category, stock.sharesPerLot);
			buyVolume4.setText(vval);
			buyVolume4.setTextColor(Color.BLACK);
			vval = formatVolume(stock.bidVolumes[2], stock.category, stock.sharesPerLot);
			buyVolume3.setText(vval);
			buyVolume3.setTextColor(Color.BLACK);
			vval = formatVolume(stock.bidVolumes[1], stock.category, stock.sharesPerLot);
			buyVolume2.setText(vval);
			buyVolume2.setTextColor(Color.BLACK);
			vval = formatVolume(stock.bidVolumes[0], stock.category, stock.sharesPerLot);
			buyVolume1.setText(vval);
			buyVolume1.setTextColor(Color.BLACK);
			
			// Limit prices reuse vval and are colored against lastClose the same way as the ladder
			// prices.
			vval = formatPrice(stock.limitHigh, stock.precision);
			Logger.logDebugTag("HK_StockBoard",  "TFI_20_UPPRICE = " + vval);
			setPriceText(stopUpPrice, vval, now);
			vval = formatPrice(stock.limitLow, stock.precision);
			Logger.logDebugTag("HK_StockBoard",  "TFI_20_DOWNPRICE = " + vval);
			setPriceText(stopDownPrice, vval, now);

			// hkRightText is hidden when lan is true or app.hkFlag exceeds 1, and shown otherwise.
			// For example, lan false with hkFlag 1 shows it.
			if(lan || app.hkFlag > 1)
				hkRightText.setVisibility(View.INVISIBLE);
			else 
				hkRightText.setVisibility(View.VISIBLE);
				
		}while(false);
		
	}

	/**
	 * Fills the same cells from a RecordTable whose values are already strings, so no scaling
	 * happens here. A null table is logged and ignored, and an empty or null column shows "----".
	 */
	public void updateMarketData(RecordTable mrd, boolean lan)
	{
		Logger.logDebugTag("HK_StockBoard",  "updateCtrls->mdbf");
		do
		{
			//验证数据
			if(mrd == null)
			{
				Logger.logErrorTag("HK_StockBoard",  "updateCtrls->mdbf==null!");
				break;
			}
			
			// Only the first record is read. Column 21 is the reference price every price cell is
			// compared with.
			mrd.first();
			String now = mrd.getString(21);
			String sval, vval;
			
			// Columns pair price and volume. Sell prices sit at 58, 56, 54, 52 and 50 for rows 5
			// to 1, each with its volume one column higher (59 to 51). Bid prices use 48 to 40,
			// with volumes at 49 to 41.
			sval = mrd.getString(58);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			sellPrice5.setText(sval);
			// Unlike setPriceText there is no numeric check here, so the color of a "----" cell
			// comes straight from compareStringColor.
			sellPrice5.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(56);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			sellPrice4.setText(sval);
			sellPrice4.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(54);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			sellPrice3.setText(sval);
			sellPrice3.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(52);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			sellPrice2.setText(sval);
			sellPrice2.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(50);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			sellPrice1.setText(sval);
			sellPrice1.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			vval = mrd.getString(59);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			sellVolume5.setText(vval);
			sellVolume5.setTextColor(Color.BLACK);
			vval = mrd.getString(57);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			sellVolume4.setText(vval);
			sellVolume4.setTextColor(Color.BLACK);
			vval = mrd.getString(55);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			sellVolume3.setText(vval);
			sellVolume3.setTextColor(Color.BLACK);
			vval = mrd.getString(53);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			sellVolume2.setText(vval);
			sellVolume2.setTextColor(Color.BLACK);
			vval = mrd.getString(51);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			sellVolume1.setText(vval);
			sellVolume1.setTextColor(Color.BLACK);
			
			
			sval = mrd.getString(48);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			buyPrice5.setText(sval);
			buyPrice5.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(46);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			buyPrice4.setText(sval);
			buyPrice4.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(44);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			buyPrice3.setText(sval);
			buyPrice3.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(42);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			buyPrice2.setText(sval);
			buyPrice2.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			sval = mrd.getString(40);
			if ((sval == null) || (sval.length() <= 0)) sval = "----";
			buyPrice1.setText(sval);
			buyPrice1.setTextColor(StockFormatter.compareStringColor(sval, now));
			
			vval = mrd.getString(49);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			buyVolume5.setText(vval);
			buyVolume5.setTextColor(Color.BLACK);
			vval = mrd.getString(47);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			buyVolume4.setText(vval);
			buyVolume4.setTextColor(Color.BLACK);
			vval = mrd.getString(45);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			buyVolume3.setText(vval);
			buyVolume3.setTextColor(Color.BLACK);
			vval = mrd.getString(43);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			buyVolume2.setText(vval);
			buyVolume2.setTextColor(Color.BLACK);
			vval = mrd.getString(41);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			buyVolume1.setText(vval);
			buyVolume1.setTextColor(Color.BLACK);

			// Limit-up is read from column 29 and limit-down from column 30. Each is logged before
			// the empty check, so a null value is logged as null.
			vval = mrd.getString(29);
			Logger.logDebugTag("HK_StockBoard",  "TFI_20_UPPRICE = " + vval);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			stopUpPrice.setText(vval);
			stopUpPrice.setTextColor(StockFormatter.compareStringColor(vval, now));
			
			vval = mrd.getString(30);
			Logger.logDebugTag("HK_StockBoard",  "TFI_20_DOWNPRICE = " + vval);
			if ((vval == null) || (vval.length() <= 0)) vval = "----";
			stopDownPrice.setText(vval);
			stopDownPrice.setTextColor(StockFormatter.compareStringColor(vval, now));
			
			if(lan || app.hkFlag > 1)
				hkRightText.setVisibility(View.INVISIBLE);
			else 
				hkRightText.setVisibility(View.VISIBLE);
				
		}while(false);
		
	}
	
	/**
	 * Built with the no-argument Handler constructor while the view is constructed, so it is bound
	 * to the constructing thread's Looper. The Timer thread posts here, so background changes
	 * happen on that thread.
	 */
	Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 200:
					onQuoteMessage(msg);
					break;
				// Message 201 must carry a String in obj. Non-empty text is shown in a dialog and
				// the board is cleared; empty text is ignored.
				case 201:
					String txt = (String)msg.obj;
					if(txt.length() > 0)
					{
						AlertDialogHelper.show(context, "提示", txt);
						resetPrices();
					}
					break;
				// Sent by the highlight timer: arg1 1 restores light gray, and any other value
				// restores transparent.
				case 211:
					if(selectedView != null)
					{
						if(msg.arg1 == 1) 
							selectedView.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
						else
							selectedView.setBackgroundColor(0x00000000);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	protected void onQuoteMessage(Message msg)
	{
		if(msg.arg1 == 20)
		{
		}
	}

	/**
	 * Stores the order view and tints six alternating rows. A buy order gives pink, a sell order
	 * gives mint, and anything else gives light gray F0F0F0. That includes null, since instanceof
	 * is false for null.
	 */
	public void setBuySellView(HK_TradeBuySell_SendOrder_Base base)
	{
		if(base == null)
			Logger.logErrorTag("HK_StockBoard",  "StockBoard==null!");
		orderView = base;
		HK_TradeBuySell_SendOrder_Base o = base;
		int bgcolor = Color.rgb(0xF0, 0xF0, 0xF0);
		if(o instanceof HK_TradeBuySell_BuyOrder)
		{
			bgcolor = TradeColors.colorPink;
		}
		else if(o instanceof HK_TradeBuySell_SellOrder)
		{
			bgcolor = TradeColors.colorMint;
		}
		findViewById(R.id.layout_sell_4).setBackgroundColor(bgcolor);
		findViewById(R.id.layout_sell_2).setBackgroundColor(bgcolor);
		findViewById(R.id.layout_buy_1).setBackgroundColor(bgcolor);
		findViewById(R.id.layout_buy_3).setBackgroundColor(bgcolor);
		findViewById(R.id.layout_buy_5).setBackgroundColor(bgcolor);
		findViewById(R.id.layout_stop_down).setBackgroundColor(bgcolor);
	}

	// restores the clicked row's background after a short delay
	private int startHighlightTimer()
	{
		// A new Timer is created on every tap. The task first runs after 200 ms and cancels itself
		// on that first run, so despite the 200 ms period it posts message 211 once.
		// highlightSelected is read when the task runs, not when the row was tapped, and the
		// method always returns 0.
		highlightTimer = new Timer();
		highlightTimer.schedule(new TimerTask()
		{
			public void run()
			{
				cancel();
				if(messageHandler != null)
				{
					Message m = messageHandler.obtainMessage(211, highlightSelected?1:0, 0, Integer.valueOf(0));
					messageHandler.sendMessage(m);
				}
			}

		}, 200, 200);

		return 0;
	}
	

	/**
	 * A zero price becomes "----"; any other value is scaled by precision through
	 * StockFormatter.formatScaled. The "----" result later fails parsing in setPriceText, so empty
	 * levels stay black.
	 */
	private String formatPrice(int val, int precision)
	{
    	String out = new String();
    	if(val != 0)
    	{
	    	out = StockFormatter.formatScaled(val, 0, precision);
	    	Logger.logDebugTag("HK_StockBoard",  "price = " + val + ", str = " + out);
    	}
    	else
    		out = "----";
    	return out;
	}
	/**
	 * Zero becomes "----". Other values go to formatLongScaled with category and the decimals
	 * argument, which updateStock fills with sharesPerLot.
	 */
	private String formatVolume(long val, int category, int decimals)
	{
    	String out = new String();
    	if(val != 0)
    	{
    		out = StockFormatter.formatLongScaled(val, category, decimals, 6, false);
    	}
    	else
    		out = "----";
    	return out;
	}
	
	/**
	 * Writes the text first, then colors it through compareStringColor only when both val and now
	 * parse as doubles; otherwise it falls back to black. For example, val "----" from a zero
	 * price throws NumberFormatException, and the cell stays black.
	 */
	private void setPriceText(TextView v, String val, String now)
	{
		v.setText(val);
		try
		{
			Double.parseDouble(val);
			Double.parseDouble(now);
		}
		catch(NumberFormatException e)
		{
			v.setTextColor(Color.BLACK);
			return ;
		}
		Logger.logDebugTag("HK_StockBoard",  "price--- now=" + val + ", yest=" + now);
		v.setTextColor(StockFormatter.compareStringColor(val, now));
		return ;
	}
	
	
	
}
