/*
 * Shows a five-level sell and buy quote ladder plus limit-up and limit-down rows, and copies the
 * price of a tapped row into the linked order view. findViews and bindClickListeners wire the
 * twelve rows to one shared listener, resetPrices fills every cell with the "---" placeholder, and
 * setBuySellView links the order view and tints six of the rows. A tap highlights the row, and a
 * one-shot timer posts message 211 about 200 ms later so the handler restores the row's background
 * on the handler's thread. Message 201 shows its text in a dialog and clears the board.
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

/**
 * 买卖盘口视图
 * 
 */
public class HK_TradeUSStocks_StockBoard extends LinearLayout {

	/**
	 * 卖盘第5行
	 */
	View sellLayout5;

	/**
	 * 卖盘第4行
	 */
	View sellLayout4;

	/**
	 * 卖盘第3行
	 */
	View sellLayout3;

	/**
	 * 卖盘第2行
	 */
	View sellLayout2;

	/**
	 * 卖盘第1行
	 */
	View sellLayout1;

	/**
	 * 卖盘第5行价格
	 */
	TextView sellPrice5;

	/**
	 * 卖盘第4行价格
	 */
	TextView sellPrice4;

	/**
	 * 卖盘第3行价格
	 */
	TextView sellPrice3;

	/**
	 * 卖盘第2行价格
	 */
	TextView sellPrice2;

	/**
	 * 卖盘第1行价格
	 */
	TextView sellPrice1;

	/**
	 * 卖盘第5行数量
	 */
	TextView sellNum5;

	/**
	 * 卖盘第4行数量
	 */
	TextView sellNum4;

	/**
	 * 卖盘第3行数量
	 */
	TextView sellNum3;

	/**
	 * 卖盘第2行数量
	 */
	TextView sellNum2;

	/**
	 * 卖盘第1行数量
	 */
	TextView sellNum1;

	/**
	 * 买盘第5行
	 */
	View buyLayout5;

	/**
	 * 买盘第4行
	 */
	View buyLayout4;

	/**
	 * 买盘第3行
	 */
	View buyLayout3;

	/**
	 * 买盘第2行
	 */
	View buyLayout2;

	/**
	 * 买盘第1行
	 */
	View buyLayout1;

	/**
	 * 买盘第5行价格
	 */
	TextView buyPrice5;

	/**
	 * 买盘第4行价格
	 */
	TextView buyPrice4;

	/**
	 * 买盘第3行价格
	 */
	TextView buyPrice3;

	/**
	 * 买盘第2行价格
	 */
	TextView buyPrice2;

	/**
	 * 买盘第1行价格
	 */
	TextView buyPrice1;

	/**
	 * 买盘第5行数量
	 */
	TextView buyNum5;

	/**
	 * 买盘第4行数量
	 */
	TextView buyNum4;

	/**
	 * 买盘第3行数量
	 */
	TextView buyNum3;

	/**
	 * 买盘第2行数量
	 */
	TextView buyNum2;

	/**
	 * 买盘第1行数量
	 */
	TextView buyNum1;

	/**
	 * 涨停行
	 */
	View stopUpLayout;

	/**
	 * 涨停价格
	 */
	TextView stopUpNum;

	/**
	 * 跌停行
	 */
	View stopDownLayout;

	/**
	 * 跌停价格
	 */
	TextView stopDownNum;

	/**
	 * 港股提示文本
	 */
	TextView hkRightText;

	/**
	 * 点击价格回调函数
	 */
	public OnClickListener priceClickListener;

	/**
	 * 下单视图
	 */
	HK_TradeUSStocks_SendOrder_Base orderView;

	/**
	 * 被点击的视图
	 */
	View selectedView;

	/**
	 * 闪烁视图计时器
	 */
	Timer flashTimer;

	/**
	 * 被点击的行是否恢复为灰色背景
	 */
	boolean highlighted = false;

	/**
	 * 消息处理
	 */
	Handler handler = new Handler() {
		// The Handler is created with the constructing thread's looper, so message 211 from the
		// timer thread is handled on that thread.
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 200:
				handleUpdate(message);
				break;
			case 201:
				// obj must be a String; an empty one is ignored, otherwise the dialog is shown and
				// every price and volume goes back to "---".
				String toast = (String) message.obj;
				if (toast.length() > 0) {
					AlertDialogHelper.show(context, "提示", toast);
					resetPrices();
				}
				break;
			case 211:
				// With no row tapped yet there is nothing to restore.
				if (selectedView == null) {
					break;
				}
				// arg1 is highlighted as read when the timer fired: 1 gives the grey (204,204,204)
				// background, anything else makes it transparent, applied to whatever selectedView
				// is now.
				if (message.arg1 == 1) {
					selectedView.setBackgroundColor(Color.rgb(204, 204, 204));
				} else {
					selectedView.setBackgroundColor(0x0);
				}
				break;
			}
			super.handleMessage(message);
		}
	};

	/**
	 * 应用程序入口
	 */
	QLMobile app;

	/**
	 * 上下文
	 */
	Context context;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public HK_TradeUSStocks_StockBoard(Context context) {
		super(context);
		// app is the application object cast to QLMobile; the raw context is kept for the dialog
		// of message 201.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            参数
	 */
	public HK_TradeUSStocks_StockBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * 完成布局加载
	 */
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_StockBoard", "onFinishInflate");
		// findViews must run first, since both bindClickListeners and resetPrices dereference the
		// fields it fills.
		findViews();
		bindClickListeners();
		resetPrices();
		super.onFinishInflate();
	}

	/**
	 * 获取视图列表
	 */
	protected void findViews() {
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
		sellNum5 = (TextView) findViewById(R.id.txt_sell_num_5);
		sellNum4 = (TextView) findViewById(R.id.txt_sell_num_4);
		sellNum3 = (TextView) findViewById(R.id.txt_sell_num_3);
		sellNum2 = (TextView) findViewById(R.id.txt_sell_num_2);
		sellNum1 = (TextView) findViewById(R.id.txt_sell_num_1);

		/** 买盘 **/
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

		buyNum5 = (TextView) findViewById(R.id.txt_buy_num_5);
		buyNum4 = (TextView) findViewById(R.id.txt_buy_num_4);
		buyNum3 = (TextView) findViewById(R.id.txt_buy_num_3);
		buyNum2 = (TextView) findViewById(R.id.txt_buy_num_2);
		buyNum1 = (TextView) findViewById(R.id.txt_buy_num_1);

		/** 涨停 **/
		stopUpLayout = findViewById(R.id.layout_stop_up);
		stopUpNum = (TextView) findViewById(R.id.txt_stop_up_num);

		/** 跌停 **/
		stopDownLayout = findViewById(R.id.layout_stop_down);
		stopDownNum = (TextView) findViewById(R.id.txt_stop_down_num);

		hkRightText = (TextView) findViewById(R.id.txt_hkright);
	}

	/**
	 * 绑定点击事件
	 */
	protected void bindClickListeners() {
		// One listener serves all twelve rows and tells them apart by comparing the clicked view
		// with each row field.
		priceClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The previously tapped row gets its resting background back at once, in case its
				// timer hasn't fired yet; highlighted still holds that row's flag here because it
				// is reassigned only below. flashTimer is null until the first tap, so the first
				// tap skips this.
				if ((flashTimer != null) && (selectedView != null)) {
					if (highlighted) {
						selectedView.setBackgroundColor(Color.rgb(204, 204,
								204));
					} else {
						selectedView.setBackgroundColor(0x00000000);
					}
				}
				selectedView = view;
				selectedView.setBackgroundResource(R.color.trade_stockboard_hl);
				// highlighted becomes true only for sell rows 5, 3 and 1, buy rows 4 and 2 and the
				// limit-up row, which are the rows setBuySellView leaves untinted.
				highlighted = false;

				String roundTo2 = new String();
				// A view that matches none of the rows keeps the default "0.00", and that price is
				// applied.
				String selectedPrice = new String("0.00");
				if (view == sellLayout5) {
					highlighted = true;
					selectedPrice = sellPrice5.getText().toString();
				} else if (view == sellLayout4) {
					selectedPrice = sellPrice4.getText().toString();
				} else if (view == sellLayout3) {
					highlighted = true;
					selectedPrice = sellPrice3.getText().toString();
				} else if (view == sellLayout2) {
					selectedPrice = sellPrice2.getText().toString();
				} else if (view == sellLayout1) {
					highlighted = true;
					selectedPrice = sellPrice1.getText().toString();
				} else if (view == buyLayout5) {
					selectedPrice = buyPrice5.getText().toString();
				} else if (view == buyLayout4) {
					highlighted = true;
					selectedPrice = buyPrice4.getText().toString();
				} else if (view == buyLayout3) {
					selectedPrice = buyPrice3.getText().toString();
				} else if (view == buyLayout2) {
					highlighted = true;
					selectedPrice = buyPrice2.getText().toString();
				} else if (view == buyLayout1) {
					selectedPrice = buyPrice1.getText().toString();
				} else if (view == stopUpLayout) {
					highlighted = true;
					selectedPrice = stopUpNum.getText().toString();
				} else if (view == stopDownLayout) {
					selectedPrice = stopDownNum.getText().toString();
				}

				// The reset is scheduled before the price is checked, so a row showing "---" still
				// flashes and reverts.
				scheduleHighlightReset();
				Logger.logDebugTag("HK_StockBoard",
						"view=" + view.toString() + ", price=" + selectedPrice);
				// "---" is the placeholder that resetPrices writes, so such a row sets no price;
				// orderView must already be set by setBuySellView when a real price is tapped,
				// since it is called without a null check.
				if ((selectedPrice != null) && (selectedPrice.length() > 0)) {
					if (selectedPrice.compareToIgnoreCase("---") == 0) {
						return;
					}
					orderView.applyPrice(selectedPrice);
				}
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
	 * 还原所有值
	 */
	void resetPrices() {
		// Colours go back to black first, then every cell shows "---", which the click listener
		// treats as no price; the right-side text is hidden but keeps its layout space.
		resetPriceColors();
		sellPrice5.setText("---");
		sellPrice4.setText("---");
		sellPrice3.setText("---");
		sellPrice2.setText("---");
		sellPrice1.setText("---");
		sellNum5.setText("---");
		sellNum4.setText("---");
		sellNum3.setText("---");
		sellNum2.setText("---");
		sellNum1.setText("---");
		buyPrice5.setText("---");
		buyPrice4.setText("---");
		buyPrice3.setText("---");
		buyPrice2.setText("---");
		buyPrice1.setText("---");
		buyNum5.setText("---");
		buyNum4.setText("---");
		buyNum3.setText("---");
		buyNum2.setText("---");
		buyNum1.setText("---");
		stopUpNum.setText("---");
		stopDownNum.setText("---");
		hkRightText.setVisibility(View.INVISIBLE);
	}

	/**
	 * 重设颜色
	 */
	void resetPriceColors() {
		sellPrice5.setTextColor(Color.BLACK);
		sellPrice4.setTextColor(Color.BLACK);
		sellPrice3.setTextColor(Color.BLACK);
		sellPrice2.setTextColor(Color.BLACK);
		sellPrice1.setTextColor(Color.BLACK);
		sellNum5.setTextColor(Color.BLACK);
		sellNum4.setTextColor(Color.BLACK);
		sellNum3.setTextColor(Color.BLACK);
		sellNum2.setTextColor(Color.BLACK);
		sellNum1.setTextColor(Color.BLACK);
		buyPrice5.setTextColor(Color.BLACK);
		buyPrice4.setTextColor(Color.BLACK);
		buyPrice3.setTextColor(Color.BLACK);
		buyPrice2.setTextColor(Color.BLACK);
		buyPrice1.setTextColor(Color.BLACK);
		buyNum5.setTextColor(Color.BLACK);
		buyNum4.setTextColor(Color.BLACK);
		buyNum3.setTextColor(Color.BLACK);
		buyNum2.setTextColor(Color.BLACK);
		buyNum1.setTextColor(Color.BLACK);
		stopUpNum.setTextColor(Color.BLACK);
		stopDownNum.setTextColor(Color.BLACK);
	}

	/**
	 * 处理更新信息
	 * 
	 * @param message
	 *            消息
	 */
	protected void handleUpdate(Message message) {
		if (message.arg1 == 20) {
		}
	}

	/**
	 * 设置买入卖出视图
	 * 
	 * @param sendOrderBase
	 *            下单视图
	 */
	void setBuySellView(HK_TradeUSStocks_SendOrder_Base sendOrderBase) {
		// A null argument is only logged; it is still stored and gets the default light grey
		// (240,240,240), as does any view that is neither a buy nor a sell order.
		if (sendOrderBase == null) {
			Logger.logErrorTag("HK_StockBoard", "StockBoard==null!");
		}
		orderView = sendOrderBase;
		int color = Color.rgb(240, 240, 240);
		if (orderView instanceof HK_TradeUSStocks_BuyOrder)
			color = TradeColors.colorPink;
		else if (orderView instanceof HK_TradeUSStocks_SellOrder)
			color = TradeColors.colorMint;
		// Only these six rows are tinted, each looked up again by id: sell 4 and 2, buy 1, 3 and
		// 5, and limit-down; for a sell view they become colorMint.
		findViewById(R.id.layout_sell_4).setBackgroundColor(color);
		findViewById(R.id.layout_sell_2).setBackgroundColor(color);
		findViewById(R.id.layout_buy_1).setBackgroundColor(color);
		findViewById(R.id.layout_buy_3).setBackgroundColor(color);
		findViewById(R.id.layout_buy_5).setBackgroundColor(color);
		findViewById(R.id.layout_stop_down).setBackgroundColor(color);
	}

	/**
	 * 预置高亮闪烁
	 * 
	 * @return 总是0
	 */
	private int scheduleHighlightReset() {
		// Each call makes a new Timer; the task cancels itself on its first run, so despite the
		// 200 ms period it fires once, about 200 ms after the tap.
		this.flashTimer = new Timer();
		this.flashTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				// The message carries highlighted as arg1 (1 or 0) as it stands when the timer
				// fires, which may already reflect a newer tap.
				if (handler != null) {
					Message message = handler.obtainMessage(
							211,
							HK_TradeUSStocks_StockBoard.this.highlighted ? 1
									: 0, 0, Integer.valueOf(0));
					handler.sendMessage(message);
				}
			}
		}, 200L, 200L);
		// The return value is always 0, and the click listener ignores it.
		return 0;
	}
}
