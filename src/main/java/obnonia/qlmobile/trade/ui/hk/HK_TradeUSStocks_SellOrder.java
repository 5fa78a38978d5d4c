/*
 * Sell-side order view: it makes its order area fill the parent width whenever its window becomes
 * visible, and it adds a back button handler that returns to the page that opened it. sourcePage
 * picks the page: 11 goes back to the holdings view on hkKeepActivity, and 3 goes back to the
 * modify-order list on hkUsStocksActivity.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import obnonia.qlmobile.tools.Logger;

/**
 * 卖出页面
 * 
 */
public class HK_TradeUSStocks_SellOrder extends HK_TradeUSStocks_SendOrder_Base {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public HK_TradeUSStocks_SellOrder(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性
	 */
	public HK_TradeUSStocks_SellOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 事件完成加载
	 */
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_Sell", "onFinishInflate");
		// Listeners are built before the base class's onFinishInflate runs, so they already exist
		// when it does.
		initListeners();
		super.onFinishInflate();
	}

	/**
	 * 窗口可见时将卖出区域宽度设为填满父视图
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Logger.logDebugTag("HK_Sell", "onWindowVisibilityChanged->visibility = "
				+ visibility);
		// 0 is View.VISIBLE. The width in the log is only logged: with widthPixels 800 it reads
		// (800 - 16 - 2) / 3 = 260 by integer division, while the width actually applied is
		// FILL_PARENT.
		if (visibility == 0) {
			Logger.logDebugTag(
					"HK_Sell",
					"onWindowVisibilityChanged->width = "
							+ (app.displayMetrics.widthPixels - 16 - 2) / 3);
			View v = findViewById(obnonia.qlmobile.tablet.yinhe.hk.R.id.Sell_Order);
			ViewGroup.LayoutParams vp2 = v.getLayoutParams();
			vp2.width = ViewGroup.LayoutParams.FILL_PARENT;
			v.setLayoutParams(vp2);
		}
	}

	/**
	 * 初始化监听器
	 */
	@Override
	protected void initListeners() {
		super.initListeners();

		/** 返回按钮 **/
		backClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any other sourcePage makes the back button do nothing.
				if (sourcePage == 11) {
					Logger.logDebugTag("HK_Sell", "--->Keep Stock");
					app.hkKeepActivity.stockViewType = 11;
					app.hkKeepActivity
							.changeView(11, app.hkKeepActivity.stockView);
					app.hkKeepActivity.stockView.loadPage(0);
				} else if (sourcePage == 3) {
					// 回改单
					Logger.logDebugTag("HK_Sell", "--->Modify");
					app.hkUsStocksActivity.defaultPage = 3;
					app.hkUsStocksActivity.showPage(3,
							app.hkUsStocksActivity.modifyOrderView);
					// tradeBusy is cleared before the modify list is requested again with
					// sendListRequest(1).
					app.tradeBusy = false;
					app.hkUsStocksActivity.modifyOrder.sendListRequest(1);
				}
			}
		};
	}
}
