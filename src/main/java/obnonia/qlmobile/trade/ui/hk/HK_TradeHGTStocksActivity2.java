/*
 * Hosts four trade tabs (buy, sell, modify, cancel) and swaps their pages inside one ViewFlipper
 * with slide animations. onCreate sizes the tab buttons, puts the first buy page into the flipper
 * and prebuilds two buy and sell panels that show a back button. clickTab inflates the other pages
 * on first use, restyles the tabs and calls switchPage. Pages are tracked by integer keys in
 * pageViews, and currentPage records the key on screen so switchPage can choose the slide
 * direction. The activity registers itself on the application object, which lets the order panels
 * call switchPage and read the public page fields.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.content.Context;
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
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class HK_TradeHGTStocksActivity2 extends Activity {

	QLMobile app;
	Context context;
	LayoutInflater inflater;

	public Button tabBuy, tabSell, tabModify, tabCancel;
	public View buyOrderView, sellOrderView, modifyOrderView, cancelOrderView;
	public View buyOrderTab, sellOrderTab;
	public HK_TradeHGTStocks_BuyOrder buyOrder;
	public HK_TradeHGTStocks_SellOrder sellOrder;
	public HK_TradeHGTStocks_ModifyOrder modifyOrder;
	public HK_TradeHGTStocks_CancelOrder cancelOrder;
	public HK_TradeHGTStocks_BuyOrder buyOrderPanel;
	public HK_TradeHGTStocks_SellOrder sellOrderPanel;
	private ViewFlipper viewFlipper;
	private Animation slideInLeft, slideOutLeft, slideInRight, slideOutRight;
	private View selectedTab;

	/**
	 * Maps page keys to inflated root views. Keys 1, 5 and 6 are filled in onCreate; keys 2 to 4
	 * are added by clickTab the first time their tab is opened.
	 */
	public Map<Integer, View> pageViews = new HashMap<Integer, View>();
	// 1-Buy, 2-Sell, 3-Modify, 4-Cancel, 5-BuyForTab, 6-SellForTab
	public int currentPage = 0 ;
	/**
	 * Key of the page the modify tab opens, since clickTab passes pageViews.get(defaultPage) to
	 * switchPage. The buy panel's back button sets it back to 3.
	 */
	public int defaultPage = 3;

	// 防止连续点击 委托改单/委托撤单
	private Timer timer;
	/**
	 * The first modify or cancel tap clears this flag, and the cooldown task sets it back about
	 * one second later. While it is false, further taps on those two tabs return early. The task
	 * writes it from the Timer thread.
	 */
	private boolean tabClickEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matches the buy page that onCreate puts in the flipper, so the first switchPage call
		// compares against key 1.
		currentPage = 1;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_buysell);

		app = (QLMobile) getApplication();
		context = this;
		app.hkHgtStocksActivity = this;
		
		inflater = LayoutInflater.from(getParent());

		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils
				.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_out_right);

		// Splits the content width evenly across the four tabs. For a width of 803, each tab gets
		// 200 and the 3 left over by integer division go unused.
		int tabWidth = app.contentWidth / 4;
		ViewGroup.LayoutParams layoutParams;

		// 委托买入
		tabBuy = (Button) findViewById(R.id.button_1);
		tabBuy.setOnClickListener(tabClickListener);
		tabBuy.setTextColor(Color.WHITE);
		tabBuy.setBackgroundResource(R.drawable.sh_trade_bt1h);
		layoutParams = tabBuy.getLayoutParams();
		layoutParams.width = tabWidth;
		tabBuy.setLayoutParams(layoutParams);
		// Buy starts out highlighted, so clickTab ignores taps on it until another tab has been
		// chosen.
		selectedTab = tabBuy;

		// 委托卖出
		tabSell = (Button) findViewById(R.id.button_2);
		tabSell.setOnClickListener(tabClickListener);
		tabSell.setTextColor(Color.BLACK);
		layoutParams = tabSell.getLayoutParams();
		layoutParams.width = tabWidth;
		tabSell.setLayoutParams(layoutParams);

		// 委托改单
		tabModify = (Button) findViewById(R.id.button_3);
		tabModify.setOnClickListener(tabClickListener);
		tabModify.setTextColor(Color.BLACK);
		layoutParams = tabModify.getLayoutParams();
		layoutParams.width = tabWidth;
		tabModify.setLayoutParams(layoutParams);

		// 委托撤单
		tabCancel = (Button) findViewById(R.id.button_4);
		tabCancel.setOnClickListener(tabClickListener);
		tabCancel.setTextColor(Color.BLACK);
		layoutParams = tabCancel.getLayoutParams();
		layoutParams.width = tabWidth;
		tabCancel.setLayoutParams(layoutParams);

		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		// initial first buy-sell trade
		buyOrderView = inflater.inflate(R.layout.hk_trade_hgtstocks_buyorder,
				null);
		// The flipper starts with this buy page as its only child. switchPage keeps it at one
		// child by removing index 0 after every flip.
		viewFlipper.addView(buyOrderView);
		pageViews.put(1, buyOrderView);

		// 委托买入页面
		buyOrderTab = inflater.inflate(R.layout.hk_trade_hgtstocks_buyorder, null);
		buyOrderPanel = (HK_TradeHGTStocks_BuyOrder) buyOrderTab.findViewById(R.id.Buy_Order);		
		// With pageFrom set to 3, the panel's back listener flips back to the modify page.
		buyOrderPanel.pageFrom = 3;
		buyOrderPanel.showBackButton();
		pageViews.put(5, buyOrderTab);
		// 委托卖出页面
		sellOrderTab = inflater.inflate(
				R.layout.hk_trade_hgtstocks_sellorder, null);
		sellOrderPanel = (HK_TradeHGTStocks_SellOrder) sellOrderTab
				.findViewById(R.id.Sell_Order);
		sellOrderPanel.pageFrom = 3;
		sellOrderPanel.showBackButton();
		pageViews.put(6, sellOrderTab);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.logDebugTag("TradeBuySellActivity", "onPause");
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘，去除输入焦点
		if (buyOrder != null) {
			buyOrder.codeEdit.clearFocus();
			buyOrder.amountEdit.clearFocus();
			buyOrder.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (sellOrder != null) {
			sellOrder.codeEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whenever the activity comes back, the cancel panel reloads its config and sends its
		// request again, but only if the cancel tab has been opened before.
		if (cancelOrder != null) {
			cancelOrder.loadConfig();
			cancelOrder.sendRequest(1);
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};

	/**
	 * Returns at once for a null view or the tab already selected. Otherwise it rate-limits modify
	 * and cancel, gives the old tab its plain background and black text, highlights the new tab,
	 * builds the new tab's page if needed and flips to it.
	 */
	public void clickTab(View v) {
		if (v == null) {
			Logger.logErrorTag("HK_TradeBuySellActivity",
					"clickTab -> v==null!");
			return;
		}
		if (v == selectedTab) {
			// 已选中，不做处理
		} else {
			if (v == tabModify || v == tabCancel) {
				// Every modify or cancel tap schedules a fresh one-second task, even a tap that is
				// then rejected. The first tap after the flag is restored goes through; taps
				// inside the next second return before any tab changes.
				startClickCooldown();
				if (tabClickEnabled)
					tabClickEnabled = false;
				else
					return; // 不作操作
			}
			if (selectedTab != null) { // 不是第一次加载
				// Buy and cancel have their own drawables (bt1, bt3), while sell and modify share
				// bt2. The h variants mark the selected state.
				if (selectedTab == tabBuy) {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
				} else if (selectedTab == tabCancel) {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
				} else {
					selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
				}
				((Button) selectedTab).setTextColor(Color.BLACK);

				// 隐藏软键盘
				if (selectedTab == tabBuy || selectedTab == tabSell) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(selectedTab
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}

			if (v == tabBuy) {
				v.setBackgroundResource(R.drawable.sh_trade_bt1h);
			} else if (v == tabCancel) {
				v.setBackgroundResource(R.drawable.sh_trade_bt3h);
			} else {
				v.setBackgroundResource(R.drawable.sh_trade_bt2h);
			}
			((Button) v).setTextColor(Color.WHITE);
			selectedTab = v;

			if (v == tabBuy) {
				if (buyOrderView == null) {
					buyOrderView = inflater.inflate(
							R.layout.hk_trade_hgtstocks_buyorder, null);
					if (buyOrderView == null)
						return;
					buyOrder = (HK_TradeHGTStocks_BuyOrder) buyOrderView
							.findViewById(R.id.Buy_Order);

				}
				switchPage(1, buyOrderView);
			} else if (v == tabSell) {
				if (sellOrderView == null) {
					sellOrderView = inflater.inflate(
							R.layout.hk_trade_hgtstocks_sellorder, null);
					if (sellOrderView == null)
						return;
					sellOrder = (HK_TradeHGTStocks_SellOrder) sellOrderView
							.findViewById(R.id.Sell_Order);
					pageViews.put(2, sellOrderView);
				}
				switchPage(2, sellOrderView);
			} else if (v == tabModify) {
				if (modifyOrderView == null) {
					modifyOrderView = inflater.inflate(
							R.layout.hk_trade_hgtstocks_modifyorder, null);
					if (modifyOrderView == null)
						return;
					modifyOrder = (HK_TradeHGTStocks_ModifyOrder) modifyOrderView
							.findViewById(R.id.Modify_Order);
					pageViews.put(3, modifyOrderView);
				}
				// The three lists are emptied and the shared tradeBusy flag is cleared before
				// sendRequest, so the new request starts from empty lists.
				modifyOrder.loadConfig();
				modifyOrder.listItems.clear();
				modifyOrder.detailList.clear();
				modifyOrder.extendList.clear();
				app.tradeBusy = false; // 可以进行下一次操作
				modifyOrder.sendRequest(1);
				// Opens the page named by defaultPage rather than key 3 directly.
				switchPage(defaultPage, pageViews.get(defaultPage));
			} else if (v == tabCancel) {
				if (cancelOrderView == null) {
					cancelOrderView = inflater.inflate(
							R.layout.hk_trade_hgtstocks_cancelorder, null);
					if (cancelOrderView == null)
						return;
					cancelOrder = (HK_TradeHGTStocks_CancelOrder) cancelOrderView
							.findViewById(R.id.Cancel_Order);
					pageViews.put(4, cancelOrderView);
				}
				cancelOrder.loadConfig();
				cancelOrder.listItems.clear();
				cancelOrder.detailList.clear();
				cancelOrder.extendList.clear();
				app.tradeBusy = false; // 可以进行下一次操作
				cancelOrder.sendRequest(1);
				switchPage(4, cancelOrderView);
			}
		}
	}

	/**
	 * Does nothing if sourceView is already the current page. Otherwise it appends the new view,
	 * advances to it and removes the old child at index 0. A higher key uses the in-left/out-left
	 * pair and a lower key the right pair: going from cancel (4) back to buy (1) uses slideInRight
	 * and slideOutRight. The view passed must have no parent, or ViewGroup.addView throws.
	 */
	public void switchPage(int sourceView, View currentView) {
		if (sourceView != currentPage) {
			viewFlipper.addView(currentView);
			Animation inAnimation = slideInLeft;
			Animation outAnimation = slideOutLeft;
			if (sourceView > currentPage) {
				inAnimation = slideInLeft;
				outAnimation = slideOutLeft;
			} else {

				inAnimation = slideInRight;
				outAnimation = slideOutRight;
			}
			currentPage = sourceView;
			viewFlipper.setInAnimation(inAnimation);// 设置动画效果
			viewFlipper.setOutAnimation(outAnimation);
			viewFlipper.showNext();
			viewFlipper.removeViewAt(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the default handler, so this activity acts on no key press
		// itself.
		return false;
	}

	/*
	 * 启动一个任务 一秒后恢复 tabClickEnabled 值
	 */
	private int startClickCooldown() {
		if (timer == null)
			timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				this.cancel();
				tabClickEnabled = true;
			}
		}, 1000, 1000);

		return 0;
	}
}
