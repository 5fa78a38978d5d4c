/*
 * Shows a five-level quote board: five sell and five buy price/volume rows plus limit-up and
 * limit-down cells. Tapping a cell marks it, copies its price into the attached buy or sell form,
 * and starts a Timer whose task posts message 211 to uiHandler after 200 ms so the background is
 * restored on the handler's thread. setBuySellView attaches that form and tints alternating rows
 * with its colour. The click handler uses the form without checking it, so it must be attached
 * first. Message 201 shows an alert and resets every cell to "---".
 */
package obnonia.qlmobile.trade.ui.ag;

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
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class AG_TradeStocks_StockBoard extends LinearLayout
{
	/**
	 * Application object, cast from the context in both constructors.
	 */
	QLMobile app;

	Context context;

	View sellLayout5, sellLayout4, sellLayout3, sellLayout2, sellLayout1;

	View buyLayout1, buyLayout2, buyLayout3, buyLayout4, buyLayout5;

	View stopUpLayout;

	TextView stopUpText;

	View stopDownLayout;

	TextView stopDownText;

	TextView hkRightText;

	public AG_TradeStocks_StockBoard(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public AG_TradeStocks_StockBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.logDebugTag("HK_StockBoard", "onFinishInflate");
		// The views are looked up first because setupClickListeners and resetPrices dereference
		// them.
		findViews();
		setupClickListeners();
		resetPrices();
		super.onFinishInflate();
	}

	protected void findViews()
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
		stopUpText = (TextView) findViewById(R.id.txt_stop_up_num);
		stopDownLayout = findViewById(R.id.layout_stop_down);
		stopDownText = (TextView) findViewById(R.id.txt_stop_down_num);

		hkRightText = (TextView) findViewById(R.id.txt_hkright);

	}

	// set all click listeners
	protected void setupClickListeners()
	{
		clickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A previous tap's cell is restored at once, because selectedView is about to
				// point at the new cell.
				if (highlightTimer != null && selectedView != null)
				{
					if (highlighted)
						selectedView.setBackgroundColor(Color.rgb(204, 204, 204));
					else
						selectedView.setBackgroundColor(Color.TRANSPARENT);
				}

				// set clicked layout
				selectedView = v;
				selectedView.setBackgroundResource(R.color.trade_stockboard_hl);
				// Each branch below sets highlighted for the cells that setBuySellView leaves
				// untinted (sell 5, 3, 1, buy 4, 2, stop up). The flag picks grey rgb(204,204,204)
				// rather than transparent when the cell is restored.
				highlighted = false;
				String sPrice = new String();
				// A view matching none of the cells keeps this "0.00".
				sPrice = "0.00";
				if (v == sellLayout5)
				{
					highlighted = true;
					sPrice = sellPrice5.getText().toString();
				} else if (v == sellLayout4)
					sPrice = sellPrice4.getText().toString();
				else if (v == sellLayout3)
				{
					highlighted = true;
					sPrice = sellPrice3.getText().toString();
				} else if (v == sellLayout2)
					sPrice = sellPrice2.getText().toString();
				else if (v == sellLayout1)
				{
					highlighted = true;
					sPrice = sellPrice1.getText().toString();
				} else if (v == buyLayout5)
					sPrice = buyPrice5.getText().toString();
				else if (v == buyLayout4)
				{
					highlighted = true;
					sPrice = buyPrice4.getText().toString();
				} else if (v == buyLayout3)
					sPrice = buyPrice3.getText().toString();
				else if (v == buyLayout2)
				{
					highlighted = true;
					sPrice = buyPrice2.getText().toString();
				} else if (v == buyLayout1)
					sPrice = buyPrice1.getText().toString();
				else if (v == stopUpLayout)
				{
					highlighted = true;
					sPrice = stopUpText.getText().toString();
				} else if (v == stopDownLayout)
					sPrice = stopDownText.getText().toString();

				// start the timer to blink the clicked layout...
				startHighlightTimer();

				Logger.logDebugTag("HK_StockBoard", "view=" + v.toString() + ", price=" + sPrice);

				// The "---" placeholder written by resetPrices is never forwarded, so an empty
				// board can't fill the order price.
				if (sPrice != null && sPrice.length() > 0 && sPrice.compareToIgnoreCase("---") != 0)
					buySellView.applyPriceOrDefault(sPrice);
			}
		};

		sellLayout5.setOnClickListener(clickListener);
		sellLayout4.setOnClickListener(clickListener);
		sellLayout3.setOnClickListener(clickListener);
		sellLayout2.setOnClickListener(clickListener);
		sellLayout1.setOnClickListener(clickListener);
		buyLayout5.setOnClickListener(clickListener);
		buyLayout4.setOnClickListener(clickListener);
		buyLayout3.setOnClickListener(clickListener);
		buyLayout2.setOnClickListener(clickListener);
		buyLayout1.setOnClickListener(clickListener);
		stopUpLayout.setOnClickListener(clickListener);
		stopDownLayout.setOnClickListener(clickListener);
	}

	void resetPrices()
	{
		resetPriceColors();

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

		stopUpText.setText("---");
		stopDownText.setText("---");

		// The hkRightText label stays hidden until other code shows it.
		hkRightText.setVisibility(INVISIBLE);
	}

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

		stopUpText.setTextColor(Color.BLACK);
		stopDownText.setTextColor(Color.BLACK);
	}

	/**
	 * Shared by all twelve cells; the handler tells them apart by comparing the clicked view with
	 * each layout field.
	 */
	public View.OnClickListener clickListener;

	/**
	 * Built with the looper of the thread that constructs the view, so messages sent from the
	 * Timer thread are handled there.
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Quote updates go to onQuoteMessage, which subclasses can override.
			case 200:
				onQuoteMessage(msg);
				break;

			case 211: {
				// arg1 carries the highlighted flag captured when the timer fired: 1 restores
				// grey, 0 transparent.
				if (selectedView != null)
				{
					if (msg.arg1 == 1)
						selectedView.setBackgroundColor(Color.rgb(204, 204, 204));
					else
						selectedView.setBackgroundColor(Color.TRANSPARENT);
				}

				break;
			}

			case 201: {
				// obj must be a String; an empty message shows nothing and leaves the prices as
				// they are.
				String msg2 = (String) msg.obj;
				if (msg2.length() > 0)
				{
					AlertDialogHelper.show(context, "提示", msg2);
					resetPrices();
				}
				break;
			}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onQuoteMessage(Message msg)
	{
		// Does nothing here, whatever arg1 is.
		if (msg.arg1 == 20)
			;
	}

	/**
	 * Written by the click handler and read by the timer task and the 211 case, so it holds the
	 * value from the most recent tap.
	 */
	boolean highlighted = false;

	AG_TradeStocks_SendOrder_Base buySellView;

	View selectedView;

	Timer highlightTimer;

	void setBuySellView(AG_TradeStocks_SendOrder_Base buySellView)
	{
		// A null form is only logged; the field is still overwritten with null.
		if (buySellView == null)
			Logger.logErrorTag("HK_StockBoard", "StockBoard==null!");

		this.buySellView = buySellView;

		// Light grey rgb(240,240,240) is used for forms that are neither buy nor sell.
		int buySellAreaColor = Color.rgb(240, 240, 240);
		if (this.buySellView instanceof AG_TradeStocks_BuyOrder)
			buySellAreaColor = TradeColors.colorPink;
		else if (this.buySellView instanceof AG_TradeStocks_SellOrder)
			buySellAreaColor = TradeColors.colorMint;

		// update the background colors to match Buy/Sell view...
		findViewById(R.id.layout_sell_4).setBackgroundColor(buySellAreaColor);
		// Only the even sell rows, the odd buy rows and the limit-down cell are tinted, giving
		// alternating bands with the untinted rows.
		findViewById(R.id.layout_sell_2).setBackgroundColor(buySellAreaColor);

		findViewById(R.id.layout_buy_1).setBackgroundColor(buySellAreaColor);
		findViewById(R.id.layout_buy_3).setBackgroundColor(buySellAreaColor);
		findViewById(R.id.layout_buy_5).setBackgroundColor(buySellAreaColor);

		findViewById(R.id.layout_stop_down).setBackgroundColor(buySellAreaColor);
	}

	// start the timer to blink the clicked layout...
	private int startHighlightTimer()
	{

		highlightTimer = new Timer();
		highlightTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Cancelling inside run means the task fires once after 200 ms, even though it is
				// scheduled to repeat every 200 ms.
				cancel();
				if (uiHandler != null)
				{
					// The arg1 value 1 or 0 comes from highlighted as it is when the task runs,
					// not when it was scheduled.
					Message m = uiHandler.obtainMessage(211, highlighted ? 1 : 0, 0, Integer.valueOf(0));
					uiHandler.sendMessage(m);
				}
			}
		}, 200, 200);

		// The caller ignores the result, which is always 0.
		return 0;
	}

	/**
	 * Price and volume cells are numbered by book level, 1 being the level nearest the last trade
	 * on each side.
	 */
	TextView sellPrice5, sellPrice4, sellPrice3, sellPrice2, sellPrice1;
	TextView buyPrice5, buyPrice4, buyPrice3, buyPrice2, buyPrice1;
	TextView sellVolume5, sellVolume4, sellVolume3, sellVolume2, sellVolume1;
	TextView buyVolume5, buyVolume4, buyVolume3, buyVolume2, buyVolume1;

}
