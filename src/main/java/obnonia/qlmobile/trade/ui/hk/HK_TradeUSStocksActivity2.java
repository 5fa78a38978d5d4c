/*
 * Hosts the US stock trading screen: four tab buttons across the top switch a ViewFlipper between
 * the buy, sell, batch/modify and cancel panels. Each panel is inflated on first use and cached
 * both in a field and in pageViews by page number. The activity registers itself in the
 * application object so panels can call showPage and reach the modify panel. clickTab restyles the
 * old and new tab, refreshes the order lists for the batch and cancel tabs, and hands the view to
 * showPage, which picks the animation by comparing page numbers and keeps a single child in the
 * flipper. Batch and cancel clicks pass through a one-second cooldown flag that a Timer thread
 * resets.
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

/*************************************************************
 * 美股交易
 * 包含买入、卖出、批量、撤单四个子菜单
 *************************************************************/
public class HK_TradeUSStocksActivity2 extends Activity {
	// Application context;
	QLMobile app;
	Context context;
	/**
	 * Built from the parent activity in onCreate, so every panel here is inflated with the
	 * parent's context rather than this activity's.
	 */
	LayoutInflater inflater;
	
	public Button buyTab;
	public Button sellTab;
	public Button cancelTab;
	public Button batchTab;
	/**
	 * Tab currently drawn as selected; clickTab compares against it to ignore repeat clicks and to
	 * know which background to restore.
	 */
	private View selectedTab;
	
	public View buyOrderView;
	public View sellOrderView;
	public View modifyOrderView;
	public View cancelOrderView;
	
	/**
	 * Second buy and sell panels, separate from the tab panels, whose back button leads to the
	 * modify page; they are stored under keys 5 and 6.
	 */
	public View buyOrderPage;
	public View sellOrderPage;
	
	public HK_TradeUSStocks_BuyOrder buyOrder;
	public HK_TradeUSStocks_SellOrder sellOrder;
	public HK_TradeUSStocks_ModifyOrder modifyOrder;
	public HK_TradeUSStocks_CancelOrder cancelOrder;
	
	/**
	 * Panel objects inside buyOrderPage and sellOrderPage, found by id after inflation.
	 */
	public HK_TradeUSStocks_BuyOrder buyOrderPanel;
	public HK_TradeUSStocks_SellOrder sellOrderPanel;
	
	private ViewFlipper flipper;
	private Animation slideInLeft;
	private Animation slideInRight;
	private Animation slideOutLeft;
	private Animation slideOutRight;
	
	/**
	 * Page number to view: 1 buy, 2 sell, 3 modify, 4 cancel, 5 and 6 the extra buy and sell
	 * panels. Keys 2 to 4 appear only after their tab is first clicked.
	 */
	public Map<Integer, View> pageViews = new HashMap<Integer, View>();
	
	// 当前项目
	public int currentPage = 0;
	/**
	 * Page the batch tab shows through pageViews; the buy panel's back listener sets it to 3.
	 */
	public int defaultPage = 3;
	
	// 防止切换太快
	private boolean tabClickEnabled = true;
	/**
	 * Created by the first startClickCooldown call and reused for every later cooldown task.
	 */
	private Timer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts at 1 because the buy view is the flipper's first child, so showPage(1, ...) does
		// nothing until another page has been shown.
		currentPage = 1;
		
		// 不显示标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 加载当前activity界面
		this.setContentView(R.layout.hk_trade_buysell);		
		
		// 上下文
		app = (QLMobile) this.getApplication();
		context = this;
		
		// 记录
		app.hkUsStocksActivity = this;
		
		inflater = LayoutInflater.from(this.getParent());
		
		/////// 加载动画资源文件 ///////////////////////////////////////////////////////////
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		// 分成四个等宽的大小
		int width = app.contentWidth / 4;
		
		/////// Find tabbar ////////////////////////////////////////////////////////////////
		
		//买入
		buyTab = (Button) findViewById(R.id.button_1);
		buyTab.setOnClickListener(tabClickListener);
		buyTab.setTextColor(Color.WHITE);
		// Buy starts highlighted with white text and its selected background, matching selectedTab
		// and the buy view placed in the flipper below.
		buyTab.setBackgroundResource(R.drawable.sh_trade_bt1h);
		
		// Each tab gets a quarter of app.contentWidth by integer division; for example 1022 px
		// gives 255 px per tab, and the 2 px remainder is left unused.
		ViewGroup.LayoutParams params = buyTab.getLayoutParams();
		params.width = width;
		buyTab.setLayoutParams(params);
		
		// 第一次初始化时，记录按钮bar背景设定
		selectedTab = buyTab;
				
		//卖出
		sellTab = (Button) findViewById(R.id.button_2);
		sellTab.setOnClickListener(tabClickListener);
		sellTab.setTextColor(Color.BLACK);
		
		params = sellTab.getLayoutParams();
		params.width = width;
		sellTab.setLayoutParams(params);
		
		//批量
		batchTab = (Button) findViewById(R.id.button_3);
		batchTab.setOnClickListener(tabClickListener);
		batchTab.setTextColor(Color.BLACK);
		
		params = batchTab.getLayoutParams();
		params.width = width;
		batchTab.setLayoutParams(params);
		
		//撤单
		cancelTab = (Button) findViewById(R.id.button_4);
		cancelTab.setOnClickListener(tabClickListener);
		cancelTab.setTextColor(Color.BLACK);
		
		params = cancelTab.getLayoutParams();
		params.width = width;
		cancelTab.setLayoutParams(params);
		
		/////////// Setup viewflipper ///////////////////////////////////////////////////
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		// Only the buy view goes into the flipper now; other tab views are added by showPage when
		// they are selected.
		buyOrderView = inflater.inflate(R.layout.hk_trade_usstocks_buyorder, null);
		flipper.addView(buyOrderView);
		pageViews.put(1, buyOrderView);
		
		// A separate inflation of the same buy layout, not the one in the flipper, used as the
		// page reached from the modify list.
		buyOrderPage = inflater.inflate(R.layout.hk_trade_usstocks_buyorder, null);
		
		// 从修改页面跳转过来时的返回标记
		buyOrderPanel = (HK_TradeUSStocks_BuyOrder)buyOrderPage.findViewById(R.id.Buy_Order);
		// sourcePage 3 makes this panel's back button switch to page 3, the modify page, as the
		// buy panel's back listener shows.
		buyOrderPanel.sourcePage = 3;
		buyOrderPanel.initBackButton();
		
		pageViews.put(5, buyOrderPage);
		
		// For Sell
		sellOrderPage = inflater.inflate(R.layout.hk_trade_usstocks_sellorder, null);
		
		sellOrderPanel = (HK_TradeUSStocks_SellOrder)sellOrderPage.findViewById(R.id.Sell_Order);
		sellOrderPanel.sourcePage = 3;
		sellOrderPanel.initBackButton();
		
		pageViews.put(6, sellOrderPage);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Logger.logDebugTag("TradeBuySellActivity", "onPause");

		super.onPause();
		
		//隐藏输入面板
		InputMethodManager inputManager; 
		inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		
		// 切换到其他界面前，需要手动取消买入界面的焦点
		if (buyOrder != null) {
			buyOrder.codeEdit.clearFocus();
			buyOrder.amountEdit.clearFocus();
			buyOrder.priceEdit.clearFocus();
			
			// Panels never inflated through a tab click are null and skipped. The window token
			// comes from the panel view, so the keyboard is hidden for the window that panel
			// belongs to.
			inputManager.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
		
		// 切换到其他界面前，需要手动取消卖出界面的焦点
		if (sellOrder != null) {
			sellOrder.codeEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			
			inputManager.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 重新进入时，刷新撤单列表
		if (cancelOrder != null) {
			// Runs only once the cancel tab has been opened; the table config is reloaded before
			// page 1 of the list is requested.
			cancelOrder.loadTableConfig();
			
			// 发送列表数据请求包
			cancelOrder.sendListRequest(1);
		}
	}

	/**********************************************
	 * 点击Tab菜单按钮的响应
	 **********************************************/
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			clickTab(v);
		}
	};
		
	/**
	 * Ignores null and the already selected tab, throttles batch and cancel, restores the old
	 * tab's look, highlights the new one, then inflates its page on first use and shows it.
	 */
	public void clickTab(View v) {
		// 丢弃
		if (v == null) {
			Logger.logErrorTag("HK_TradeBuySellActivity", "clickTab -> v==null!");
			return;
		}
		
		// 点击当前已选中的按钮，则直接返回
		if (v == selectedTab) {
			return;
		}
		
		// 批量和撤单页面需要发送查询请求，点击后需要冷却
		if (v == batchTab || v == cancelTab) {
			// The cooldown task is scheduled before the flag is tested, so a click that is turned
			// away here still schedules another task that sets tabClickEnabled back to true a
			// second later.
			this.startClickCooldown();
			if (tabClickEnabled == false) {
				// A click turned away here returns before selectedTab changes, so the previous tab
				// stays highlighted and its page stays shown.
				return;
			} else {
				// Buy and sell clicks never test this flag, so only batch and cancel are
				// throttled.
				tabClickEnabled = false;
			}
		}

		// 更新按钮状态
		if (selectedTab != null) {
			
			// 更新背景
			if (selectedTab == buyTab) {
				// Buy and cancel each have their own background pair, while sell and batch share
				// the bt2 pair; the same split is used for the new tab below.
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
			} else if (selectedTab == cancelTab) {
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
			} else {
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
			}
			// 更新文字颜色
			((Button)selectedTab).setTextColor(Color.BLACK);
			
			// 如果切换tab之前在买入或者卖出界面中，那么隐藏输入键盘
			if (selectedTab == buyTab || selectedTab == sellTab) {
				InputMethodManager inputManager; 
				inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				
				inputManager.hideSoftInputFromWindow(selectedTab.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			}
		}
		
		// 更新新选择的背景
		if (v == buyTab) {
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		} else if (v == cancelTab) {
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		} else {
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		}
		((Button)v).setTextColor(Color.WHITE);
		
		// 记录当前按钮
		selectedTab = v;
		
		if (v == buyTab) {
			
			// buyOrderView is already set in onCreate, so this branch normally goes straight to
			// showPage(1, ...).
			if (buyOrderView == null) {
				buyOrderView = inflater.inflate(R.layout.hk_trade_usstocks_buyorder, null);
				if (buyOrderView == null) {
					return;
				}
				
				buyOrder = (HK_TradeUSStocks_BuyOrder)buyOrderView.findViewById(R.id.Buy_Order);
			}
			
			showPage(1, buyOrderView);
			
		} else if (v == sellTab) {
			
			if (sellOrderView == null) {
				sellOrderView = inflater.inflate(R.layout.hk_trade_usstocks_sellorder, null);
				if (sellOrderView == null) {
					return;
				}
				
				sellOrder = (HK_TradeUSStocks_SellOrder)sellOrderView.findViewById(R.id.Sell_Order);
				
				// Registered in pageViews only on first inflation; later clicks reuse the cached
				// view.
				pageViews.put(2, sellOrderView);
			}
			
			showPage(2, sellOrderView);
			
		} else if (v == cancelTab) {
			
			if (cancelOrderView == null) {
				cancelOrderView = inflater.inflate(R.layout.hk_trade_usstocks_cancelorder, null);
				if (cancelOrderView == null) {
					return;
				}
				
				cancelOrder = (HK_TradeUSStocks_CancelOrder)cancelOrderView.findViewById(R.id.Cancel_Order);
				
				pageViews.put(4, cancelOrderView);
			}
			
			// 刷新表格样式和Adapter
			cancelOrder.loadTableConfig();
			
			// Emptied on every click, not just the first, so no rows from the previous query
			// remain when the new request is sent.
			cancelOrder.itemList.clear();
			cancelOrder.detailDataList.clear();
			cancelOrder.extendDataList.clear();
			
			// 清除忙状态，以便立即发送请求
			app.tradeBusy = false;	
			cancelOrder.sendListRequest(1);
			
			showPage(4, cancelOrderView);
			
		} else if (v == batchTab) {
			
			// 批量/修改页面
			if (modifyOrderView == null) {
				modifyOrderView = inflater.inflate(R.layout.hk_trade_usstocks_modifyorder, null);
				if (modifyOrderView == null) {
					return;
				}
				
				modifyOrder = (HK_TradeUSStocks_ModifyOrder)modifyOrderView.findViewById(R.id.Modify_Order);
				
				pageViews.put(3, modifyOrderView);
			}
			
			modifyOrder.loadTableConfig();

			modifyOrder.itemList.clear();
			modifyOrder.detailDataList.clear();
			modifyOrder.extendDataList.clear();
			
			// 清除忙状态，以便立即发送请求
			app.tradeBusy = false;	
			modifyOrder.sendListRequest(1);
			
			// Shows whatever page defaultPage names, not necessarily modifyOrderView; with the
			// initial value 3 it is the modify view registered above.
			showPage(defaultPage, pageViews.get(defaultPage));
		}
	}
	
	// 显示某个界面
	public void showPage(int nPage, View page) {
		// Same-number requests are ignored, so the current view is never added a second time.
		if (nPage == currentPage) {
			return;
		}
		
		// The new page is appended after the current one, showNext moves to it, and removing index
		// 0 drops the old page, leaving the flipper with one child again.
		flipper.addView(page);
		
		Animation inAnim = slideInLeft;
		Animation outAnim = slideOutLeft;
		
		// A higher page number uses the left animations and a lower one the right; for example 1
		// to 4 uses slideInLeft and slideOutLeft, while 4 to 1 uses slideInRight and
		// slideOutRight.
		if (nPage > currentPage) {
			inAnim = slideInLeft;
			outAnim = slideOutLeft;
		}
		else {
			inAnim = slideInRight;
			outAnim = slideOutRight;
		}
		
		currentPage = nPage;
		
		flipper.setInAnimation(inAnim);
		flipper.setOutAnimation(outAnim);
		flipper.showNext();
		
		flipper.removeViewAt(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports every key as unhandled without calling super, so this activity takes no action
		// on any key, Back included.
		return false;
	}
	
	/*************************************************************
	 * 点击后冷却，防止过快点击，Interval=1s
	 * Tab项目点击请求包冷却机制
	 * 
	 ************************************************************/
	private int startClickCooldown() {
		// Schedules a task with a one-second delay and period that cancels itself on its first
		// run, so it acts once, re-enabling tab clicks from the Timer's thread. The return value
		// is always 0.
		if(timer == null)
			timer = new Timer();

		timer.schedule(
			new TimerTask() {
				public void run() {
						this.cancel();
						tabClickEnabled = true;
				}
			}
		, 1000L, 1000L);
		
		return 0;
	}
}
