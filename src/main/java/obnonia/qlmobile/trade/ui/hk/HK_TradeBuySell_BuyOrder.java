/*
 * Buy form view for Hong Kong orders, built on the send-order base, which adds a back button
 * handler leading to the modify page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.tools.Logger;

/**
 * 港股 买入布局的view
 */
public class HK_TradeBuySell_BuyOrder extends HK_TradeBuySell_SendOrder_Base {

    public HK_TradeBuySell_BuyOrder(Context context) {
        super(context);
    }

    public HK_TradeBuySell_BuyOrder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        Logger.logDebugTag("HK_Buy", "onFinishInflate");
        // Listeners are installed before the parent's onFinishInflate runs.
        initListeners();

        super.onFinishInflate();
    }

    @Override
    protected void initListeners(){
        super.initListeners();

        backClickListener = new OnClickListener(){
            @Override
            public void onClick(View v) {
                // Acts only when pendingPageType is 3, and the modify page and modifyOrder must
                // already exist, which happens once the modify tab has been clicked.
                if(pendingPageType == 3){
                    Logger.logDebugTag("HK_Buy", "--->Modify");
                    app.hkBuySellActivity.modifyTab = 3;
                    app.hkBuySellActivity.switchTab(3,
                            app.hkBuySellActivity.modifyOrderView);

                    app.tradeBusy = false;
                    app.hkBuySellActivity.modifyOrder.requestList(1);
                }
            }
        };
    }
}
