/*
 * Hosts a three-tab order screen (buy, sell, cancel) whose pages are swapped inside one
 * ViewFlipper. onCreate builds the buy page at once and registers this activity on the shared
 * QLMobile application object. The sell and cancel pages are inflated the first time their tab is
 * clicked. clickTab restyles the old and new tab buttons, creates the page if needed and hands it
 * to showPage, which picks an animation by comparing page numbers (1 buy, 2 sell, 4 cancel). The
 * pause and resume callbacks clear edit focus and hide the soft keyboard, and reload the cancel
 * list.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

public class SH_TradeBuySellActivity extends Activity
{
	QLMobile app;
	Context context;
	LayoutInflater inflater;
	
	public Button buyTab;
	public Button sellTab;
	public Button cancelTab;
	public View buyView;
	public View sellView;
	public View cancelView;
	public SH_TradeBuySell_BuyOrder buyOrder;
	public SH_TradeBuySell_SellOrder sellOrder;
	public SH_TradeBuySell_CancelOrder cancelOrder;
	public SH_TradeBuySell_StockBoard buyStockBoard;
	public SH_TradeBuySell_StockBoard sellStockBoard;
	
	/**
	 * Page views keyed by the same page numbers that are passed to showPage: 1 for buy, 2 for
	 * sell, 4 for cancel.
	 */
	public Map<Integer, View> views = new HashMap<Integer, View>();
	/**
	 * Number of the page the flipper shows; onCreate sets it to 1 to match the buy page it adds,
	 * and showPage updates it on every switch.
	 */
	public int currentPage = 0;
	private Animation inLeftAnim, outLeftAnim, inRightAnim, outRightAnim;
	private ViewFlipper flipper;
	/**
	 * Tab button drawn as selected; clickTab restores its normal drawable and black text before
	 * highlighting the next one.
	 */
	private View currentTab;
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before any page exists, so a later buy-tab click while the buy page is showing finds
		// page 1 already current and causes no flip.
		currentPage = 1;
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_buysell);
		app = (QLMobile)getApplication();
		context = this;
		app.shBuySellActivity = this;
		// Pages are inflated with the parent activity's context, so this activity is expected to
		// run embedded in a hosting activity that getParent() returns.
		inflater = LayoutInflater.from(getParent());
		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
        // Each tab button gets a third of app.contentWidth, with integer division truncating; a
        // width of 1000 gives three 333-pixel tabs.
        int dx=app.contentWidth/3;
		buyTab = (Button)findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		buyTab.setTextColor(Color.WHITE);
		buyTab.setBackgroundResource(R.drawable.sh_trade_bt1h);
		
		ViewGroup.LayoutParams lp = buyTab.getLayoutParams();
		lp.width=dx;
		buyTab.setLayoutParams(lp);		
		currentTab = buyTab;
		sellTab = (Button)findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		sellTab.setTextColor(Color.BLACK);
		lp = sellTab.getLayoutParams();
		lp.width=dx;
		sellTab.setLayoutParams(lp);	
		cancelTab = (Button)findViewById(R.id.button_3);
		cancelTab.setOnClickListener(tabClickListener);
		cancelTab.setTextColor(Color.BLACK);
		lp = cancelTab.getLayoutParams();
		lp.width=dx;
		cancelTab.setLayoutParams(lp);
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		
		// The buy page is the flipper's only child at start; showPage keeps one child at rest by
		// adding the new page and removing index 0 after each switch.
		buyView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
		flipper.addView(buyView);
		buyStockBoard = (SH_TradeBuySell_StockBoard) buyView.findViewById(R.id.Stock_Board);
		buyOrder = (SH_TradeBuySell_BuyOrder)buyView.findViewById(R.id.Buy_Order);
		// Links the order form and its stock board in both directions, so each can reach the
		// other.
		buyOrder.setTradeType(1);
		buyOrder.setStockBoard(buyStockBoard);
		buyStockBoard.setBuySellView(buyOrder);
		buyStockBoard.setBackgroundColor(TradeColors.colorPink);
		views.put(1, buyView);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		Logger.logDebugTag("TradeBuySellActivity", "onPause");
    	super.onPause();
		// Hides the keyboard only for forms that have been created; sellOrder stays null until the
		// sell tab has been opened once.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (buyOrder != null)
		{
			buyOrder.codeEdit.clearFocus();
			buyOrder.amountEdit.clearFocus();
			buyOrder.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellOrder != null)
		{
			sellOrder.codeEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	 }
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// cancelOrder exists only after the cancel tab was first opened; its list is then reloaded
		// every time the activity returns to the foreground.
		if (cancelOrder != null)
		{
			cancelOrder.initConfig();
			cancelOrder.requestList();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		// Returning false without calling super skips Activity's default key handling and reports
		// every key as unhandled.
		return false;
	}
	
	// Re-lays out the order forms for the current configuration
	public void applyConfiguration(Configuration config)
	{
		// Only forms already inflated are adjusted.
		if(buyOrder != null)
		{
			buyOrder.adjustLayoutWidth();
		}
		if(sellOrder != null)
		{
			sellOrder.adjustLayoutWidth();
		}
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
		}
	}
	
	public void clickTab(View v)
	{
		if (v == null)
		{
			Logger.logErrorTag("TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		// Deselect the previous tab first: each tab has its own normal drawable and highlighted
		// variant, chosen by identity comparison against the tab fields.
		if (currentTab != null)
		{
			if (currentTab == buyTab)
			{
				currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
			}
			else if(currentTab == cancelTab)
			{
				currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
			}
			else
			{
				currentTab.setBackgroundResource(R.drawable.sh_trade_bt2);
			}
			((Button) currentTab).setTextColor(Color.BLACK);
			// The buy and sell pages hold edit fields, so leaving either one hides the soft
			// keyboard through that tab's window token.
			if (currentTab == buyTab || currentTab == sellTab)
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentTab.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		if (v == buyTab)
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		}
		else if(v == cancelTab)
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		}
		else
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		}
		((Button) v).setTextColor(Color.WHITE);
		currentTab = v;
		
		if (v == buyTab)
		{
			// buyView is set in onCreate, so this inflation runs only if the field has been
			// cleared.
			if (buyView == null)
			{
				buyView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
				if (buyView == null)
				{
					return;
				}
				buyStockBoard = (SH_TradeBuySell_StockBoard)buyView.findViewById(R.id.Stock_Board);
				buyOrder = (SH_TradeBuySell_BuyOrder)buyView.findViewById(R.id.Buy_Order);
				buyOrder.setTradeType(1);
				buyOrder.setStockBoard(buyStockBoard);
				buyStockBoard.setBackgroundColor(TradeColors.colorPink);
				buyStockBoard.setBuySellView(buyOrder);
			}
			showPage(1, buyView);
		}
		else if (v == sellTab)
		{
			if(sellView == null)
			{
				sellView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
				if(sellView == null)
				{
					return;
				}
				sellStockBoard = (SH_TradeBuySell_StockBoard)sellView.findViewById(R.id.Stock_Board);
				sellOrder = (SH_TradeBuySell_SellOrder)sellView.findViewById(R.id.Sell_Order);
				sellOrder.setTradeType(1);
				sellOrder.setStockBoard(sellStockBoard);
				views.put(2, sellView);
				sellStockBoard.setBackgroundColor(TradeColors.colorMint);
				sellStockBoard.setBuySellView(sellOrder);
			}
			showPage(2, sellView);
		}
		else if (v == cancelTab)
		{
			if(cancelView == null)
			{
				cancelView = inflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
				if(cancelView == null)
				{
					return;
				}
				cancelOrder = (SH_TradeBuySell_CancelOrder)cancelView.findViewById(R.id.Cancel_Order);
				views.put(4, cancelView);
			}
			
			// The cancel list is emptied and re-requested on every click of the cancel tab, even
			// when it is already the current page; app.tradeBusy is cleared before the request.
			cancelOrder.initConfig();
			cancelOrder.listItems.clear();
			cancelOrder.detailList.clear();
			cancelOrder.extendList.clear();
			app.tradeBusy = false;
			cancelOrder.requestList();
			showPage(4, cancelView);
		}
	}
	
	public void clearFocusAll()
	{
		if (buyOrder != null)
		{
			buyOrder.codeEdit.clearFocus();
			buyOrder.amountEdit.clearFocus();
			buyOrder.priceEdit.clearFocus();
			buyOrder.resetForm();
		}
		if (sellOrder != null)
		{
			sellOrder.codeEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			sellOrder.resetForm();
		}
	}

	public void showPage(int page, View v)
	{
		// Clicking the tab of the page already shown leaves the flipper untouched.
		if(page != currentPage)
		{
			flipper.addView(v);
			Animation inAnim = inLeftAnim, outAnim = outLeftAnim;
			// A higher page number uses the left animations and a lower one the right ones; going
			// from buy (1) to cancel (4) slides left, and going back from 4 to sell (2) slides
			// right.
			if(page > currentPage)
			{
				inAnim = inLeftAnim;
				outAnim = outLeftAnim;
			}
			else
			{
				inAnim = inRightAnim;
				outAnim = outRightAnim;
			}
			currentPage = page;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);
			// With two children, showNext moves to the page just added, then removing index 0
			// drops the old page; the dropped page keeps its field reference and is re-added when
			// its tab is clicked again.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
    }
}
