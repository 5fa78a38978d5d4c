/*
 * Hosts four trade tabs (buy, sell, modify, cancel) whose buttons each take a quarter of
 * app.contentWidth and switch one ViewFlipper between order views. clickTab restyles the old and
 * new tabs and hides the keyboard when leaving buy or sell. It inflates the target page the first
 * time it is needed and caches it in viewCache by page number, then switchPage animates the
 * flipper to it. The modify and cancel tabs reload their config, clear their lists, reset
 * app.tradeBusy and request the order list; clicks on those two tabs are rate-limited by a flag
 * that a timer sets back. The activity registers itself as app.agStocksActivity so that order
 * pages can call switchPage and set defaultPage.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.app.Activity;
import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class AG_TradeStocksActivity2 extends Activity {

	QLMobile app;
	Context activityContext;
	LayoutInflater inflater;
	public Button buyTabButton;
	public Button sellTabButton;
	public Button modifyTabButton;
	public Button cancelTabButton;

	public View buyOrderView;
	public View sellOrderView;
	public View modifyOrderView;
	public View cancelOrderView;
		
	public View quickBuyView;
	public View quickSellView;

	public AG_TradeStocks_BuyOrder buyOrderPage;
	public AG_TradeStocks_SellOrder sellOrderPage;
	public AG_TradeStocks_ModifyOrder modifyOrderPage;
	public AG_TradeStocks_CancelOrder cancelOrderPage;
	public AG_TradeStocks_BuyOrder quickBuyPage;
	public AG_TradeStocks_SellOrder quickSellPage;
	
	
	private ViewFlipper flipper;

	private Animation animInLeft;
	private Animation animOutLeft;
	private Animation animInRight;
	private Animation animOutRight;

	/**
	 * Keys are page numbers: 1 buy, 2 sell, 3 modify, 4 cancel, 5 quick buy, 6 quick sell. Keys 1,
	 * 5 and 6 are filled in onCreate and keys 2–4 on the first click of their tab.
	 */
	public Map<Integer, View> viewCache = new HashMap<Integer, View>();
	/**
	 * Number of the page the flipper shows. switchPage compares against it to skip reselects and
	 * to choose the slide direction.
	 */
	public int currentPage = 0;
	/**
	 * The modify tab shows viewCache.get(defaultPage), and the buy page's back handler sets this
	 * to 3 before switching.
	 */
	public int defaultPage = 3; // Default to the modifyOrderView

	/**
	 * Tab currently drawn highlighted; clickTab ignores clicks on it.
	 */
	private View selectedTab;
	/**
	 * Cleared when a modify or cancel click goes through, and set back to true by a timer task
	 * about a second later.
	 */
	private boolean tabClickAllowed = true;
	private Timer clickCooldownTimer; // TimerTask and Timer are used for
										// preventing multiple clicks on tabs

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Matches the buy view, which becomes the flipper's first child below.
		currentPage = 1;
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_buysell);

		app = (QLMobile) getApplication();
		activityContext = this;
		// Lets the order views reach this activity, e.g. so the buy page's back button can switch
		// pages.
		app.agStocksActivity = this;
		// Inflates with the parent activity's context, so this activity is expected to run inside
		// a parent activity.
		inflater = LayoutInflater.from(getParent());
		
		animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		animOutRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);

		// Integer division gives each of the four tabs the same width, e.g. 800 → 200 px; a
		// remainder is dropped (802 → 200).
		int width = app.contentWidth/4;

		buyTabButton = (Button) findViewById(R.id.button_1);

		buyTabButton.setOnClickListener(tabClickListener);
		// The buy tab starts selected with white text and the highlighted background; the other
		// tabs start with black text.
		buyTabButton.setTextColor(0xffffffff);
		buyTabButton.setBackgroundResource(R.drawable.sh_trade_bt1h);
		ViewGroup.LayoutParams layoutParams = buyTabButton.getLayoutParams();
		layoutParams.width = width;
		buyTabButton.setLayoutParams(layoutParams);
		selectedTab = buyTabButton;

		sellTabButton = (Button) findViewById(R.id.button_2);
		sellTabButton.setOnClickListener(tabClickListener);
		sellTabButton.setTextColor(0xff000000);
		ViewGroup.LayoutParams layoutParams1 = sellTabButton.getLayoutParams();
		layoutParams1.width = width;
		sellTabButton.setLayoutParams(layoutParams1);

		modifyTabButton = (Button) findViewById(R.id.button_3);
		modifyTabButton.setOnClickListener(tabClickListener);
		modifyTabButton.setTextColor(0xff000000);
		ViewGroup.LayoutParams layoutParams2 = modifyTabButton.getLayoutParams();
		layoutParams2.width = width;
		modifyTabButton.setLayoutParams(layoutParams2);

		cancelTabButton = (Button) findViewById(R.id.button_4);
		cancelTabButton.setOnClickListener(tabClickListener);
		cancelTabButton.setTextColor(0xff000000);
		ViewGroup.LayoutParams layoutParams3 = cancelTabButton.getLayoutParams();
		layoutParams3.width = width;
		cancelTabButton.setLayoutParams(layoutParams3);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// The buy view is added to the flipper and cached but its page object is not looked up
		// here; buyOrderPage stays null until the buy branch of clickTab builds a view.
		buyOrderView = inflater.inflate(R.layout.trade_ag_stocks_buyorder,
				null);
		flipper.addView(buyOrderView);
		viewCache.put(1, buyOrderView);
		
		// A second copy of the buy layout, kept out of the flipper and cached under key 5 so it
		// can be shown through switchPage later; keepSource is set to 3 before updateBackButton is
		// called.
		quickBuyView = inflater.inflate(R.layout.trade_ag_stocks_buyorder,
				null);
		quickBuyPage = (AG_TradeStocks_BuyOrder) quickBuyView
				.findViewById(R.id.Buy_Order);
		quickBuyPage.keepSource = 3;		
		quickBuyPage.updateBackButton();
		viewCache.put(5, quickBuyView);

		quickSellView = inflater.inflate(R.layout.trade_ag_stocks_sellorder,
				null);
		quickSellPage = (AG_TradeStocks_SellOrder) quickSellView
				.findViewById(R.id.Sell_Order);
		quickSellPage.keepSource = 3;
		quickSellPage.updateBackButton();
		viewCache.put(6, quickSellView);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.logDebugTag("TradeBuySellActivity", "onPause");

		super.onPause();

		// Clears focus from the code, amount and price fields of whichever buy and sell pages
		// exist and hides the soft keyboard, so it does not stay over the next screen.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (buyOrderPage != null) {
			buyOrderPage.codeEdit.clearFocus();
			buyOrderPage.amountEdit.clearFocus();
			buyOrderPage.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(buyOrderPage.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

		if (sellOrderPage != null) {
			sellOrderPage.codeEdit.clearFocus();
			sellOrderPage.amountEdit.clearFocus();
			sellOrderPage.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(sellOrderPage.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the cancel list whenever the activity returns to the front, but only once the
		// cancel tab has been opened and its page created.
		if (cancelOrderPage != null) {
			cancelOrderPage.loadStockConfig();
			cancelOrderPage.requestOrderList(1);
		}

	}

	/**
	 * A null view is logged and ignored; a click on the tab already selected does nothing.
	 */
	public void clickTab(View v) {
		if(v == null){
			Logger.logErrorTag("HK_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		if (v != selectedTab) {
			// startClickCooldown is scheduled before the flag is checked. Trace: the first modify
			// click finds the flag true, clears it and proceeds; a cancel click within the next
			// second finds it false and returns; after about 1000 ms a timer task sets it true
			// again.
			if (v == modifyTabButton || v == cancelTabButton) {
				startClickCooldown();
				if (!tabClickAllowed) {
					return;
				} else {
					tabClickAllowed = false;
				}
			}

			// Restores the unselected drawable: bt1 for buy, bt3 for cancel, bt2 for sell and
			// modify.
			if (selectedTab != null) {
				if (selectedTab == buyTabButton) {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
				} else if (selectedTab == cancelTabButton) {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
				} else {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
				}

				((Button) selectedTab).setTextColor(0xff000000);
				
				// Leaving buy or sell hides any keyboard opened by their edit fields.
				if (selectedTab == buyTabButton || selectedTab == sellTabButton) {
					InputMethodManager imm = (InputMethodManager) getSystemService
							(Context.INPUT_METHOD_SERVICE);	
					imm.hideSoftInputFromWindow(selectedTab.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			// Highlighted versions (suffix h) of the same three backgrounds.
			if (v == buyTabButton) {
				v.setBackgroundResource(R.drawable.sh_trade_bt1h);
			} else if (v == cancelTabButton) {
				v.setBackgroundResource(R.drawable.sh_trade_bt3h);
			} else {
				v.setBackgroundResource(R.drawable.sh_trade_bt2h);
			}
			((Button) v).setTextColor(0xffffffff);
			
			selectedTab = v;
			
			// Each branch inflates its page only when its view is still null, so later clicks
			// reuse the cached view and whatever it already holds.
			if (v == buyTabButton) {
				if (buyOrderView == null) {
					buyOrderView = inflater.inflate(
							R.layout.trade_ag_stocks_buyorder, null);

					if (buyOrderView == null)
						return;

					buyOrderPage = (AG_TradeStocks_BuyOrder) buyOrderView
							.findViewById(R.id.Buy_Order);
				}
				switchPage(1, buyOrderView);
			} else if (v == sellTabButton) {
				if (sellOrderView == null) {
					sellOrderView = inflater.inflate(
							R.layout.trade_ag_stocks_sellorder, null);
					
					if (sellOrderView == null){
						return;						
					}

					sellOrderPage = (AG_TradeStocks_SellOrder) sellOrderView
							.findViewById(R.id.Sell_Order);
					// Cached under 2 so the page number used by switchPage and the cache key stay
					// the same.
					viewCache
							.put(2,
									sellOrderView);
				}
				switchPage(2, sellOrderView);
			} else if (v == modifyTabButton) {
				if (modifyOrderView == null) {
					modifyOrderView = inflater.inflate(
							R.layout.trade_ag_stocks_modifyorder, null);
					
					if (modifyOrderView == null)
						return;

					modifyOrderPage = (AG_TradeStocks_ModifyOrder) modifyOrderView
							.findViewById(R.id.Modify_Order);
					viewCache
							.put(3,
									modifyOrderView);
				}
				// Reloads the config and empties the three lists before the new request, so rows
				// left from an earlier visit are not shown while it loads; app.tradeBusy is reset
				// before requestOrderList(1) runs.
				modifyOrderPage.loadStockConfig();
				modifyOrderPage.itemList.clear();
				modifyOrderPage.detailList.clear();
				modifyOrderPage.detailMapList.clear();
				
				app.tradeBusy = false;
				
				modifyOrderPage.requestOrderList(1);
				// Shows whatever view is cached under defaultPage; with the default of 3, that is
				// the modify view cached just above.
				switchPage(defaultPage, viewCache.get(defaultPage));
			} else if (v == cancelTabButton) {
				if (cancelOrderView == null) {
					cancelOrderView = inflater.inflate(
							R.layout.trade_ag_stocks_cancelorder, null);
					
					if (cancelOrderView == null){
						return;						
					}

					cancelOrderPage = (AG_TradeStocks_CancelOrder) cancelOrderView
							.findViewById(R.id.Cancel_Order);
					viewCache
							.put(4,
									cancelOrderView);
				}
				// Same refresh sequence as the modify tab, but it always switches to page 4.
				cancelOrderPage.loadStockConfig();
				cancelOrderPage.itemList.clear();
				cancelOrderPage.detailList.clear();
				cancelOrderPage.detailMapList.clear();
				
				app.tradeBusy = false;
				
				cancelOrderPage.requestOrderList(1);
				switchPage(4,
						cancelOrderView);
			}
		}
		
	}

	/**
	 * Adds the new view as the flipper's second child, animates to it, then removes the old child
	 * at index 0, so the flipper holds one view and a cached view has no parent when it is added
	 * again. A higher page number uses the left-slide pair and a lower one the right pair (4 → 2
	 * slides right). Asking for the current page does nothing, which avoids adding the same view
	 * twice.
	 */
	public void switchPage(int pageNumber, View sourceView) {

		if (pageNumber != currentPage) {
			flipper.addView(sourceView);
			// These defaults are overwritten by the branch below either way.
			Animation newInAnimation = this.animInLeft;
			Animation newOutAnimation = this.animOutLeft;

			if (pageNumber > currentPage) {
				newInAnimation = this.animInLeft;
				newOutAnimation = this.animOutLeft;
			} else {
				newInAnimation = this.animInRight;
				newOutAnimation = this.animOutRight;
			}
			currentPage = pageNumber;
			flipper.setInAnimation(newInAnimation);
			flipper.setOutAnimation(newOutAnimation);

			flipper.showNext();
			flipper.removeViewAt(0);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skips Activity's default key handling and reports every key as unhandled.
		return false;
	}

	// 使标签按钮无法在短时间内快速点击，使用Timer和TimerTask实现定时
	private int startClickCooldown() {
		// One Timer, created on first use, is reused for every cooldown.
		if (clickCooldownTimer == null) {
			clickCooldownTimer = new Timer();
		}
		// Each call schedules a new task. After 1000 ms the task cancels itself and then sets the
		// flag, so the 1000 ms repeat period never fires a second time.
		clickCooldownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				this.cancel();
				tabClickAllowed = true;
			}
		}, 1000, 1000);
		return 0;
	}

	/**
	 * All four tab buttons share this listener, which hands every click to clickTab.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};
}
