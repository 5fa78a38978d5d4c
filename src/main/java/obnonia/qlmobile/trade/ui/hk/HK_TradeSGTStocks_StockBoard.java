/*
 * Shows a five-level sell and buy quote board with limit-up and limit-down rows, and turns a tap
 * on a row into a default price for the linked order panel. onFinishInflate binds the views,
 * attaches one shared click listener to all twelve rows and fills every cell with the "---"
 * placeholder. A tap highlights the row, reads its price and starts a one-shot timer. The timer's
 * task posts message 211 to messageHandler, which restores the row's background on the handler's
 * thread. setBuySellView links the order panel and tints six rows by panel type; the handler also
 * shows alert text (message 201) and then resets the board.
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

public class HK_TradeSGTStocks_StockBoard extends LinearLayout {
  // Define sell levels(卖档).
  View sellRow5;
  View sellRow4;
  View sellRow3;
  View sellRow2;
  View sellRow1;
  TextView sellPrice5;
  TextView sellPrice4;
  TextView sellPrice3;
  TextView sellPrice2;
  TextView sellPrice1;
  TextView sellNum5;
  TextView sellNum4;
  TextView sellNum3;
  TextView sellNum2;
  TextView sellNum1;

  // Define buy levels(买档).
  View buyRow5;
  View buyRow4;
  View buyRow3;
  View buyRow2;
  View buyRow1;
  TextView buyPrice5;
  TextView buyPrice4;
  TextView buyPrice3;
  TextView buyPrice2;
  TextView buyPrice1;
  TextView buyNum5;
  TextView buyNum4;
  TextView buyNum3;
  TextView buyNum2;
  TextView buyNum1;

  // Define UpDownRow(停板价格).
  View stopUpRow;
  View stopDownRow;
  TextView stopUpNum;
  TextView stopDownNum;
  TextView hkRightText;

  public View.OnClickListener rowClickListener;
  /**
   * Receives prices from row taps through applyDefaultPrice. It is set by setBuySellView and must
   * be set before a row holding a price is tapped.
   */
  HK_TradeSGTStocks_SendOrder_Base sendOrder;

  QLMobile app;
  Context context;

  // Highlight of the selected row
  Timer highlightTimer;
  /**
   * The row currently drawn with the highlight colour; both the click listener and the 211 handler
   * case read it.
   */
  View selectedRow;
  /**
   * Reassigned on every tap: true when the tapped row's resting background is gray rgb(204, 204,
   * 204), false when it is transparent. The 211 message carries it as arg1.
   */
  boolean highlightSelected = false;


  // handler
  Handler messageHandler = new Handler() {
    // The handler is created with the no-argument constructor, so it runs on the Looper of the
    // thread that constructs the board. The timer task posts here because only that thread may
    // change views.
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 200:
          onStockMessage(msg);
          break;

        case 201: {
          // Case 201 expects msg.obj to be a String. An empty string is ignored; any other text is
          // shown in a dialog and every cell is reset to "---".
          String s = (String) msg.obj;
          if (s.length() > 0) {
            AlertDialogHelper.show(context, "提示", s);
            resetPrices();
          }
          break;
        }

        // Highlight effect
        case 211:
          if (selectedRow != null) {
            // arg1 == 1 restores the gray background; any other value makes the row transparent.
            if (msg.arg1 == 1) selectedRow.setBackgroundColor(Color.rgb(204, 204, 204));
            else selectedRow.setBackgroundColor(Color.TRANSPARENT);
          }
          break;
        default:
          break;

      }
      super.handleMessage(msg);
    }
  };

  public HK_TradeSGTStocks_StockBoard(Context context) {
    super(context);
    this.app = (QLMobile) context.getApplicationContext();
    this.context = context;
  }

  public HK_TradeSGTStocks_StockBoard(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.app = (QLMobile) context.getApplicationContext();
    this.context = context;
  }

  @Override
  protected void onFinishInflate() {
    Logger.logDebugTag("HK_StockBoard", "onFinishInflate");

    // bindViews must run first, since both bindClickListeners and resetPrices dereference the
    // fields it fills; in any other order those fields would still be null.
    bindViews();

    bindClickListeners();

    resetPrices();

    super.onFinishInflate();
  }

  protected void bindViews() {
    // Initilize sell levels(卖档).
    sellRow5 = findViewById(R.id.layout_sell_5);
    sellRow4 = findViewById(R.id.layout_sell_4);
    sellRow3 = findViewById(R.id.layout_sell_3);
    sellRow2 = findViewById(R.id.layout_sell_2);
    sellRow1 = findViewById(R.id.layout_sell_1);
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

    // Initilize BuyRow(买档).
    buyRow5 = findViewById(R.id.layout_buy_5);
    buyRow4 = findViewById(R.id.layout_buy_4);
    buyRow3 = findViewById(R.id.layout_buy_3);
    buyRow2 = findViewById(R.id.layout_buy_2);
    buyRow1 = findViewById(R.id.layout_buy_1);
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

    // Initilize UpDownRow(停板价格).
    stopUpRow = findViewById(R.id.layout_stop_up);
    stopUpNum = (TextView) findViewById(R.id.txt_stop_up_num);
    stopDownRow = findViewById(R.id.layout_stop_down);
    stopDownNum = (TextView) findViewById(R.id.txt_stop_down_num);
    hkRightText = (TextView) findViewById(R.id.txt_hkright);
  }

  protected void bindClickListeners() {
    // Clicking a row highlights it and passes its price to the order panel.
    rowClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Restore the background of the previously selected row.
        if (highlightTimer != null) {
          // Highlight effect
          if (selectedRow != null) {
            // highlightTimer is null only before the first tap, when there is no previous row.
            // Later, the previous row gets its resting background back at once, so a second tap
            // inside the 200 ms window does not leave two rows highlighted. highlightSelected
            // still describes the previous row here because it is reassigned only below.
            if (highlightSelected) selectedRow.setBackgroundColor(Color.rgb(204, 204, 204));
            else selectedRow.setBackgroundColor(Color.TRANSPARENT);
          }
        }

        selectedRow = view;

        selectedRow.setBackgroundResource(R.color.trade_stockboard_hl);
        // true for rows whose normal background is gray
        highlightSelected = false;
        // A view that matches none of the twelve rows keeps "0.00", and that value is still
        // applied to the order panel.
        String price = new String();
        price = "0.00";

        if (view == sellRow5) {
          highlightSelected = true;
          price = sellPrice5.getText().toString();
        } else if (view == sellRow4) {
          price = sellPrice4.getText().toString();
        } else if (view == sellRow3) {
          highlightSelected = true;
          price = sellPrice3.getText().toString();
        } else if (view == sellRow2) {
          price = sellPrice2.getText().toString();
        } else if (view == sellRow1) {
          highlightSelected = true;
          price = sellPrice1.getText().toString();
        } else if (view == buyRow5) {
          price = buyPrice5.getText().toString();
        } else if (view == buyRow4) {
          highlightSelected = true;
          price = buyPrice4.getText().toString();
        } else if (view == buyRow3) {
          price = buyPrice3.getText().toString();
        } else if (view == buyRow2) {
          highlightSelected = true;
          price = buyPrice2.getText().toString();
        } else if (view == buyRow1) {
          price = buyPrice1.getText().toString();
        } else if (view == stopUpRow) {
          highlightSelected = true;
          price = stopUpNum.getText().toString();
        } else if (view == stopDownRow) {
          price = stopDownNum.getText().toString();
        }

        // Start flash
        startHighlightTimer();

        Logger.logDebugTag("HK_StockBoard", "view=" + view.toString() + ", price=" + price);

        // Empty cells and cells showing the "---" placeholder (compared ignoring case) are not
        // passed on, so tapping a board that resetPrices has cleared changes no price.
        if (price != null && price.length() > 0 && price.compareToIgnoreCase("---") != 0) {
          sendOrder.applyDefaultPrice(price);
        }
      }
    };

    sellRow5.setOnClickListener(rowClickListener);
    sellRow4.setOnClickListener(rowClickListener);
    sellRow3.setOnClickListener(rowClickListener);
    sellRow2.setOnClickListener(rowClickListener);
    sellRow1.setOnClickListener(rowClickListener);
    buyRow5.setOnClickListener(rowClickListener);
    buyRow4.setOnClickListener(rowClickListener);
    buyRow3.setOnClickListener(rowClickListener);
    buyRow2.setOnClickListener(rowClickListener);
    buyRow1.setOnClickListener(rowClickListener);
    stopUpRow.setOnClickListener(rowClickListener);
    stopDownRow.setOnClickListener(rowClickListener);
  }

  /**
   * Puts the "---" placeholder into all twenty level cells and both limit cells; the click
   * listener refuses to apply that placeholder. It also turns all text black and hides
   * hkRightText.
   */
  void resetPrices() {
    resetTextColors();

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

    hkRightText.setVisibility(TextView.INVISIBLE);
  }

  void resetTextColors() {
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
   * Handles message 200 by switching on arg1; the only listed case, 20, takes no action.
   */
  protected void onStockMessage(Message msg) {
    switch (msg.arg1) {
      case 20:
        break;
    }
  }

  void setBuySellView(HK_TradeSGTStocks_SendOrder_Base sb) {
    // A null panel is logged but still stored; both instanceof checks are then false, so the rows
    // get the default 0xFFF0F0F0.
    if (sb == null) {
      Logger.logErrorTag("HK_StockBoard", "StockBoard==null!");
    }
    this.sendOrder = sb;

    // Buy panels tint with TradeColors.colorPink and sell panels with colorMint; any other panel
    // keeps 0xFFF0F0F0. The six rows tinted below are exactly those the click listener marks with
    // highlightSelected false.
    int color = 0xFFF0F0F0;
    // If is Buy
    if (sendOrder instanceof HK_TradeSGTStocks_BuyOrder) {
      color = TradeColors.colorPink;
    }
    // If is sell
    else if (sendOrder instanceof HK_TradeSGTStocks_SellOrder) {
      color = TradeColors.colorMint;
    }
    findViewById(R.id.layout_sell_4).setBackgroundColor(color);
    findViewById(R.id.layout_sell_2).setBackgroundColor(color);
    findViewById(R.id.layout_buy_1).setBackgroundColor(color);
    findViewById(R.id.layout_buy_3).setBackgroundColor(color);
    findViewById(R.id.layout_buy_5).setBackgroundColor(color);
    findViewById(R.id.layout_stop_down).setBackgroundColor(color);
  }

  private int startHighlightTimer() {
    // The task cancels itself on its first run, so although it is scheduled with a 200 ms period
    // it fires once, 200 ms after the tap. It sends message 211 with arg1 1 for a gray row or 0
    // otherwise, and messageHandler then restores the background. The method always returns 0.
    highlightTimer = new Timer();
    highlightTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        cancel();

        if (messageHandler != null) {
          Message msg = messageHandler.obtainMessage(211, (highlightSelected ? 1 : 0), 0, Integer.valueOf(0));
          messageHandler.sendMessage(msg);
        }
      }
    }, 200, 200);

    return 0;
  }
}
