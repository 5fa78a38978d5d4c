/*
 * Builds the holdings page: a currency subtitle strip followed by a fund view and a stock view,
 * all under an inflated layout. Construction wires them in a fixed order. First the subtitle
 * listener is created, then the fund and stock views, then the strip is filled with three
 * currencies and the first one is selected. That selection fires the listener, which asks the fund
 * view to fill values for the chosen currency. refreshData then asks the stock view for data when
 * a trade account exists, and onScreenChanged resizes the strip after the screen metrics are
 * re-read.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Layout_Trade_Keep extends LinearLayout {
	
	public static final String simpleName = Layout_Trade_Keep.class.getSimpleName();

	protected QLMobile app;
	protected Context context;
	protected View contentView;

	protected Layout_Trade_Keep_Fund fundView;
	protected Layout_Trade_Keep_Stock stockView;
	protected Ctrl_Trade_SubTitle subTitle;
	
	protected TradeTabHost_Base tabHost;
	
	/**
	 * Parallel arrays: position i of each describes the same currency, and the ids become the
	 * subtitle buttons' ids.
	 */
	private static final String[] currencyNames = new String[]{"人民币CNY","美元USD","港币HKD"};
	private static final int[] currencyIds = new int[]{1000,1001,1002};
	private ArrayList<ReplyInfo> items = new ArrayList<ReplyInfo>();
	Ctrl_Trade_SubTitle.OnButtonChangedListener subTitleListener;
	/**
	 * Starts at 0, which matches no currency id, so the first selection always reaches the fund
	 * view.
	 */
	int selectedCurrencyId = 0;
	
	public Layout_Trade_Keep(Context context, TradeTabHost_Base host) {
		super(context);
		
		this.app = (QLMobile)context.getApplicationContext();
		this.context = context;
		tabHost = host;
		
		initView();
	}
	
	/**
	 * 初始化View。.
	 */
	private void initView() {
		Logger.logInfoTag(simpleName, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.layout_trade_keep, null);
			
			addView(contentView);
			
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(params);
		}
		
		// The listener must exist before initSubTitle registers it, and fundView must exist before
		// the initial selection fires that listener.
		createListener();
		createChildViews();
		initSubTitle();
		
		refreshData();
	}
	
	/**
	 * 创建资金View和股票View。.
	 */
	private void createChildViews() {
		//创建资金View
		if (fundView == null) {
			fundView = new Layout_Trade_Keep_Fund(context, tabHost);
			fundView.setParentView(this);
			
			((LinearLayout)contentView).addView(fundView);
		}
		
		//创建股票View
		if (stockView == null) {
			stockView = new Layout_Trade_Keep_Stock(context, tabHost);
			stockView.setParentView(this);
			
			((LinearLayout)contentView).addView(stockView);
		}
	}
	
	/**
	 * 监听器。.
	 */
	private void createListener() {
		subTitleListener = new Ctrl_Trade_SubTitle.OnButtonChangedListener() {
			
			@Override
			public void onButtonChanged(View btn, int buttonIndex, int btnId, String btnText) {
				// Reselecting the current currency is ignored, because the subtitle reports every
				// selection, including repeats.
				if (selectedCurrencyId != btnId) {
					selectedCurrencyId = btnId;
					
					if (btnId == currencyIds[0]) {//RMB
						// Each currency maps to its own single-bit flag (1, 2, 4). An id outside
						// the three leaves the fund view untouched, while selectedCurrencyId is
						// still updated.
						fundView.fillValues(1);//0x01
					} else if (btnId == currencyIds[1]) {//USD
						fundView.fillValues(2);//0x01 << 1
					} else if (btnId == currencyIds[2]) {//HKD
						fundView.fillValues(4);//0x01 << 2
					}
				}
			}
		};
	}
	
	/**
	 * 初始化SubTitle。.
	 */
	protected void initSubTitle() {
		if (subTitle == null) {
			subTitle = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title);
		}
		
		//数据
		ReplyInfo item = null;
		// Appends to items on each call, so the list grows if this method runs more than once.
		for (int i=0; i<currencyNames.length; i++) {
			item = new ReplyInfo(currencyIds[i], currencyNames[i]);
			items.add(item);
		}
		
		//更新数据到UI
		subTitle.updateView(2, 
				app.displayMetrics.widthPixels, 
				(int)getResources().getDimension(R.dimen.trade_title_height), 
				4, 
				currencyIds[0], 
				"持仓", 
				items);
		
		// The listener is registered before the default selection so that selecting position 0
		// fills the fund view with the first currency.
		subTitle.setOnButtonChangedListener(subTitleListener);
		subTitle.setSelectedButtonByIndex(0);//默认选择第一项
		
		// The strip is hidden on tab 1 but still configured, so the initial fund fill happens
		// either way.
		if (tabHost.tabIndex == 1) {
			subTitle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 刷新数据。.
	 */
	public void refreshData() {
		//有交易账号
		if (app.tradeAccountBase.accountId.length() != 0) {
			// A set tradeBusy flag skips exactly one stock request and is cleared here, so the
			// next refresh requests again.
			if (app.tradeBusy) {
				app.tradeBusy = false;
			} else {
				stockView.requestData(1);
			}
		}
	}
	
	/**
	 * 屏幕缩放处理。.
	 */
	public void onScreenChanged() {
		Logger.logDebugTag(simpleName, "----- proc_EVENT_ScreenChange -----");
		
		// Also guards against being called before initSubTitle has run.
		if (subTitle == null) return;
		
		app.initScreenMetrics();
		
		Logger.logDebugTag(simpleName, "Screen width = " + app.displayMetrics.widthPixels);
		Logger.logDebugTag(simpleName, "View width = " + app.contentWidth);
		
		// Buttons are re-split over the new screen width. With 3 currencies and a limit of 4, each
		// button gets one third of it.
		subTitle.resizeButtons(app.displayMetrics.widthPixels, 
				(int)getResources().getDimension(R.dimen.trade_title_height));
	}
}
