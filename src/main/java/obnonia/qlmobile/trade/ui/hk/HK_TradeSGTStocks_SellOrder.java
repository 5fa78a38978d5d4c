/*
 * Sell-side order entry panel built on HK_TradeSGTStocks_SendOrder_Base that stretches its
 * Sell_Order view to full width whenever its window becomes visible. It also defines where its
 * back button returns. With sourcePage 11 it goes back to the stock view of hkKeepActivity and
 * reloads its first page. With sourcePage 3 it goes back to the modify-order page of
 * hkSgtStocksActivity and queries it again.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class HK_TradeSGTStocks_SellOrder extends HK_TradeSGTStocks_SendOrder_Base {
  public HK_TradeSGTStocks_SellOrder(Context context) {
    super(context);
  }

  public HK_TradeSGTStocks_SellOrder(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    Logger.logDebugTag("HK_Sell", "onFinishInflate");

    Logger.logDebugTag("TAG", " ----------- aaaaaaa ");
    // Listeners are built here, before the superclass's onFinishInflate runs.
    initListeners();
    super.onFinishInflate();
  }
  
  @Override
  protected void onWindowVisibilityChanged(int visibility) {
    super.onWindowVisibilityChanged(visibility);  
    Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->visibility = " + visibility);
    if (visibility == View.VISIBLE) {
      // The computed width is only logged; for example, (1080 - 16 - 2) / 3 = 354 on a
      // 1080-pixel-wide screen. The view itself is set to MATCH_PARENT.
      int width = (app.displayMetrics.widthPixels - 16 - 2) / 3;
      Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->width = " + width);
      View view = this.findViewById(R.id.Sell_Order);
      ViewGroup.LayoutParams params = view.getLayoutParams();
      params.width = ViewGroup.LayoutParams.MATCH_PARENT;
      view.setLayoutParams(params);
    }
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    backClickListener = new View.OnClickListener() {
      public void onClick(View view) {
        if (sourcePage == 11) {
          Logger.logDebugTag("HK_Sell", "--->Keep Stock");

          app.hkKeepActivity.stockViewType = 11;
          app.hkKeepActivity.changeView(11, app.hkKeepActivity.stockView);
          app.hkKeepActivity.stockView.loadPage(0);
        } else if (sourcePage == 3) {
          Logger.logDebugTag("HK_Sell", "--->Modify");
          app.hkSgtStocksActivity.modifyPage = 3;
          app.hkSgtStocksActivity.switchPage(3, app.hkSgtStocksActivity.modifyOrderView);
          // tradeBusy is cleared before modifyOrder.sendQueryRequest(1) is issued; any sourcePage
          // other than 11 or 3 makes the back button do nothing.
          app.tradeBusy = false;
          app.hkSgtStocksActivity.modifyOrder.sendQueryRequest(1);
        }
      }
    };
  }
}
