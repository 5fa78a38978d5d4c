/*
 * Sets up the sell order entry view. Whenever the window becomes visible, it sizes the sell panel
 * from the screen width. Its back action returns to a screen chosen by pendingPageType.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tools.Logger;

public class HK_TradeBuySell_SellOrder extends HK_TradeBuySell_SendOrder_Base {
    public HK_TradeBuySell_SellOrder(Context context) {
        super(context);
    }
    public HK_TradeBuySell_SellOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        Logger.logDebugTag("HK_Sell", "onFinishInflate");
        // Listeners are built before the parent's onFinishInflate runs, so they already exist when
        // the parent finishes setting up the view.
        initListeners();
        super.onFinishInflate();
    }

    @Override
    protected void onWindowVisibilityChanged( int visibility ) {
        super.onWindowVisibilityChanged(visibility);
        Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->visibility = " + visibility);
        if( visibility == View.VISIBLE ) {
            // Integer division applies here. On a 1280-pixel-wide screen, (1280 - 16 - 2) / 3 =
            // 420, so the sell panel gets 840, the width of two of the three columns.
            int width = ((app.displayMetrics.widthPixels - 16 - 2) / 3);
            Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->width = " + width);
            View sellView = findViewById(obnonia.qlmobile.tablet.yinhe.hk.R.id.Sell_Order);
            ViewGroup.LayoutParams params = sellView.getLayoutParams();
            params.width = (width * 2);
            sellView.setLayoutParams( params );
        }
    }
    
    @Override
    protected void initListeners() {
        super.initListeners();
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 11 returns to hkKeepActivity's stock view and reloads it from page 0. Type
                // 3 returns to the modify tab. Any other value does nothing.
                if(pendingPageType == 11)
                {
                    Logger.logDebugTag("HK_Sell", "--->Keep Stock");
                    app.hkKeepActivity.stockViewType = 11;
                    app.hkKeepActivity.changeView(11, app.hkKeepActivity.stockView);
                    app.hkKeepActivity.stockView.loadPage(0);
                }
                else if(pendingPageType == 3)
                {
                    Logger.logDebugTag("HK_Sell", "--->Modify");
                    app.hkBuySellActivity.modifyTab = 3;
                    app.hkBuySellActivity.switchTab(3, app.hkBuySellActivity.modifyOrderView);
                    // The busy flag is cleared first, so it is already false when the modify order
                    // list is requested again.
                    app.tradeBusy = false;
                    app.hkBuySellActivity.modifyOrder.requestList(1);
                }
            }
        };
    }
    
}
