/*
 * Quote board with five sell and five buy price/volume rows plus stop-up and stop-down values.
 * Tapping one of these rows copies its price into the attached send-order panel through
 * setDefaultPrice and briefly highlights the row. The highlight comes from a one-shot Timer that
 * posts message 211 to the handler, which repaints the row 200 ms later. The handler also shows
 * error text from message 201 and resets every field to the "---" placeholder. setBuySellView must
 * supply the panel before any row is tapped; it also tints alternate rows by whether the panel is
 * a buy or a sell order.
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
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class HK_TradeHGTStocks_StockBoard extends LinearLayout {
	Context context;
	QLMobile app;

	/**
	 * Receives tapped prices; set through setBuySellView and used on every row click.
	 */
	HK_TradeHGTStocks_SendOrder_Base sendOrderPanel;

	// 五档视图
	View sell5Layout;
	View sell4Layout;
	View sell3Layout;
	View sell2Layout;
	View sell1Layout;
	TextView sell5Price;
	TextView sell4Price;
	TextView sell3Price;
	TextView sell2Price;
	TextView sell1Price;
	TextView sell5Num;
	TextView sell4Num;
	TextView sell3Num;
	TextView sell2Num;
	TextView sell1Num;

	View buy1Layout;
	View buy2Layout;
	View buy3Layout;
	View buy4Layout;
	View buy5Layout;
	TextView buy1Price;
	TextView buy2Price;
	TextView buy3Price;
	TextView buy4Price;
	TextView buy5Price;
	TextView buy1Num;
	TextView buy2Num;
	TextView buy3Num;
	TextView buy4Num;
	TextView buy5Num;

	View stopUpLayout;
	TextView stopUpNum;
	View stopDownLayout;
	TextView stopDownNum;

	TextView hkRightText;
	
	public View.OnClickListener priceClickListener;

	/**
	 * These three are shared by the click listener, the timer task and message 211. The task reads
	 * highlightOn to decide whether the last tapped row ends up gray or transparent.
	 */
	Timer highlightTimer;
	View selectedView;
	boolean highlightOn = false;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 200:
				onMessageReceived(msg);
				break;
			case 201:
				String error = (String) msg.obj;
				// An empty error string is ignored. A non-empty one is shown, and the board is
				// cleared so old quotes do not stay on screen.
				if (error.length() > 0) {
					AlertDialogHelper.show(context, "提示", error);
					resetPrices();
				}
				break;
			case 211:
				if (selectedView != null) {
					// arg1 1 paints the selected row light gray and 0 makes it transparent,
					// replacing the temporary highlight colour set on tap.
					if (msg.arg1 == 1) {
						selectedView.setBackgroundColor(Color.rgb(204, 204, 204));
					} else {
						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}	
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	public HK_TradeHGTStocks_StockBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors cast the application context to QLMobile, so this view only works
		// inside that application.
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}
	

	public HK_TradeHGTStocks_StockBoard(Context context) {
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_StockBoard", "onFinishInflate");
		// Views must be bound before listeners are attached and texts reset, since both steps
		// dereference these fields.
		bindViews();
		setupClickListeners();
		
		resetPrices();

		super.onFinishInflate();
	}
	
	protected void bindViews() {
		sell5Layout = findViewById(R.id.layout_sell_5);
		sell4Layout = findViewById(R.id.layout_sell_4);
		sell3Layout = findViewById(R.id.layout_sell_3);
		sell2Layout = findViewById(R.id.layout_sell_2);
		sell1Layout = findViewById(R.id.layout_sell_1);
		sell5Price = (TextView) findViewById(R.id.txt_sell_5);
		sell4Price = (TextView) findViewById(R.id.txt_sell_4);
		sell3Price = (TextView) findViewById(R.id.txt_sell_3);
		sell2Price = (TextView) findViewById(R.id.txt_sell_2);
		sell1Price = (TextView) findViewById(R.id.txt_sell_1);
		sell5Num = (TextView) findViewById(R.id.txt_sell_num_5);
		sell4Num = (TextView) findViewById(R.id.txt_sell_num_4);
		sell3Num = (TextView) findViewById(R.id.txt_sell_num_3);
		sell2Num = (TextView) findViewById(R.id.txt_sell_num_2);
		sell1Num = (TextView) findViewById(R.id.txt_sell_num_1);
		buy5Layout = findViewById(R.id.layout_buy_5);
		buy4Layout = findViewById(R.id.layout_buy_4);
		buy3Layout = findViewById(R.id.layout_buy_3);
		buy2Layout = findViewById(R.id.layout_buy_2);
		buy1Layout = findViewById(R.id.layout_buy_1);
		buy5Price = (TextView) findViewById(R.id.txt_buy_5);
		buy4Price = (TextView) findViewById(R.id.txt_buy_4);
		buy3Price = (TextView) findViewById(R.id.txt_buy_3);
		buy2Price = (TextView) findViewById(R.id.txt_buy_2);
		buy1Price = (TextView) findViewById(R.id.txt_buy_1);
		buy5Num = (TextView) findViewById(R.id.txt_buy_num_5);
		buy4Num = (TextView) findViewById(R.id.txt_buy_num_4);
		buy3Num = (TextView) findViewById(R.id.txt_buy_num_3);
		buy2Num = (TextView) findViewById(R.id.txt_buy_num_2);
		buy1Num = (TextView) findViewById(R.id.txt_buy_num_1);
		stopUpLayout = findViewById(R.id.layout_stop_up);
		stopUpNum = (TextView) findViewById(R.id.txt_stop_up_num);
		stopDownLayout = findViewById(R.id.layout_stop_down);
		stopDownNum = (TextView) findViewById(R.id.txt_stop_down_num);
		
		hkRightText = (TextView) findViewById(R.id.txt_hkright);
	}
	
	protected void setupClickListeners() {
		priceClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// this is for highlight implementation
				if ( highlightTimer != null ) {
					// Before moving on to the new row, the previous row gets its resting
					// background back, using the highlightOn value from its own tap.
					if (selectedView != null) {
						if (highlightOn)
							selectedView.setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
						else
							selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
				}
				selectedView = v;
				selectedView.setBackgroundResource(R.color.trade_stockboard_hl);
				// highlightOn ends true for sell5, sell3, sell1, buy4, buy2 and stop-up, and false
				// for all other rows.
				highlightOn = false;
				
				String s = new String();
				// Stays "0.00" only if the view matches none of the rows below.
				String defaultPrice = "0.00";
				if (v == sell5Layout) {
					highlightOn = true;
					s = sell5Price.getText().toString();
					defaultPrice = s;
				}
				else if (v == sell4Layout) {
					s = sell4Price.getText().toString();
					defaultPrice = s;
				} else if (v == sell3Layout) {
					highlightOn = true;
					s = sell3Price.getText().toString();
					defaultPrice = s;
				} else if (v == sell2Layout) {
					s = sell2Price.getText().toString();
					defaultPrice = s;
				} else if (v == sell1Layout) {
					highlightOn = true;
					s = sell1Price.getText().toString();
					defaultPrice = s;
				} else if (v == buy5Layout) {
					s = buy5Price.getText().toString();
					defaultPrice = s;
				} else if (v == buy4Layout) {
					highlightOn = true;
					s = buy4Price.getText().toString();
					defaultPrice = s;
				} else if (v == buy3Layout) {
					s = buy3Price.getText().toString();
					defaultPrice = s;
				} else if (v == buy2Layout) {
					highlightOn = true;
					s = buy2Price.getText().toString();
					defaultPrice = s;
				} else if (v == buy1Layout) {
					s = buy1Price.getText().toString();
					defaultPrice = s;
				} else if (v == stopUpLayout) {
					highlightOn = true;
					s = stopUpNum.getText().toString();
					defaultPrice = s;
				} else if (v == stopDownLayout) {
					s = stopDownNum.getText().toString();
					defaultPrice = s;
				}

				// Each tap starts a new timer, which fires once after 200 ms and then cancels
				// itself.
				startHighlightTimer();

				Logger.logDebugTag("HK_StockBoard", "view=" + v.toString() + ", price=" + defaultPrice);
				// Empty text and the "---" placeholder from resetPrices are not sent, so tapping
				// an empty board leaves the panel's price unchanged.
				if (defaultPrice != null && defaultPrice.length() > 0 && defaultPrice.compareToIgnoreCase("---") != 0)
					sendOrderPanel.setDefaultPrice(defaultPrice);
			}
		};

		// Only these twelve row layouts get the listener.
		stopUpLayout.setOnClickListener(priceClickListener);
		stopDownLayout.setOnClickListener(priceClickListener);
		
		sell5Layout.setOnClickListener(priceClickListener);
		sell4Layout.setOnClickListener(priceClickListener);
		sell3Layout.setOnClickListener(priceClickListener);
		sell2Layout.setOnClickListener(priceClickListener);
		sell1Layout.setOnClickListener(priceClickListener);
		buy5Layout.setOnClickListener(priceClickListener);
		buy4Layout.setOnClickListener(priceClickListener);
		buy3Layout.setOnClickListener(priceClickListener);
		buy2Layout.setOnClickListener(priceClickListener);
		buy1Layout.setOnClickListener(priceClickListener);
	}

	/**
	 * Puts "---" in every price and volume field, sets their colours to black and hides
	 * hkRightText. This is the empty state that the click listener skips.
	 */
	void resetPrices() {
		resetPriceColors();
		
		sell5Price.setText("---");
		sell4Price.setText("---");
		sell3Price.setText("---");
		sell2Price.setText("---");
		sell1Price.setText("---");
		sell5Num.setText("---");
		sell4Num.setText("---");
		sell3Num.setText("---");
		sell2Num.setText("---");
		sell1Num.setText("---");

		buy5Price.setText("---");
		buy4Price.setText("---");
		buy3Price.setText("---");
		buy2Price.setText("---");
		buy1Price.setText("---");
		buy5Num.setText("---");
		buy4Num.setText("---");
		buy3Num.setText("---");
		buy2Num.setText("---");
		buy1Num.setText("---");
		
		stopUpNum.setText("---");
		stopDownNum.setText("---");
		
		hkRightText.setVisibility(View.INVISIBLE);
	}
	
	void resetPriceColors() {
		sell5Price.setTextColor(Color.BLACK);
		sell4Price.setTextColor(Color.BLACK);
		sell3Price.setTextColor(Color.BLACK);
		sell2Price.setTextColor(Color.BLACK);
		sell1Price.setTextColor(Color.BLACK);
		sell5Num.setTextColor(Color.BLACK);
		sell4Num.setTextColor(Color.BLACK);
		sell3Num.setTextColor(Color.BLACK);
		sell2Num.setTextColor(Color.BLACK);
		sell1Num.setTextColor(Color.BLACK);

		buy5Price.setTextColor(Color.BLACK);
		buy4Price.setTextColor(Color.BLACK);
		buy3Price.setTextColor(Color.BLACK);
		buy2Price.setTextColor(Color.BLACK);
		buy1Price.setTextColor(Color.BLACK);
		buy5Num.setTextColor(Color.BLACK);
		buy4Num.setTextColor(Color.BLACK);
		buy3Num.setTextColor(Color.BLACK);
		buy2Num.setTextColor(Color.BLACK);
		buy1Num.setTextColor(Color.BLACK);
		
		stopUpNum.setTextColor(Color.BLACK);
		stopDownNum.setTextColor(Color.BLACK);
	}
	
	protected void onMessageReceived(Message msg) {
        if (msg.arg1 == 20) {
        }
	}
	
	void setBuySellView(HK_TradeHGTStocks_SendOrder_Base view) {
		if (view == null) {
			Logger.logErrorTag("HK_StockBoard", "StockBoard==null!");
		}
		sendOrderPanel = view;
		
		// Pink for a buy panel, mint for a sell panel, light gray for any other panel or null; the
		// colour goes on sell4, sell2, buy1, buy3, buy5 and stop-down.
		int color = Color.rgb(0xF0, 0xF0, 0xF0);
		if (sendOrderPanel instanceof HK_TradeHGTStocks_BuyOrder)		//买区
			color = TradeColors.colorPink;
		else if (sendOrderPanel instanceof HK_TradeHGTStocks_SellOrder)	//卖区
			color = TradeColors.colorMint;
		
		//五档
		findViewById(R.id.layout_sell_4).setBackgroundColor(color);
		findViewById(R.id.layout_sell_2).setBackgroundColor(color);
		findViewById(R.id.layout_buy_1).setBackgroundColor(color);
		findViewById(R.id.layout_buy_3).setBackgroundColor(color);
		findViewById(R.id.layout_buy_5).setBackgroundColor(color);
		
		findViewById(R.id.layout_stop_down).setBackgroundColor(color);
	}
	
	private int startHighlightTimer() {
		highlightTimer = new Timer();
		highlightTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside run means the task runs only once, despite the 200 ms period.
				this.cancel();

				if (handler != null) {
					// arg1 carries highlightOn as 1 or 0; case 211 never reads the Integer object.
					Message msg = handler.obtainMessage(211, (highlightOn) ? 1 : 0, 0, Integer.valueOf(0));
					handler.sendMessage(msg);
				}
			}
		}, 200, 200);

		// Always returns 0, and the caller ignores the result.
		return 0;
	}

}
