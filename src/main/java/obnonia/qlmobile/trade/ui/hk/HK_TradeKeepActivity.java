/*
 * Shows a two-tab trade list screen inside a ViewFlipper, switching between a stock list (view
 * type 11) and a fund list (type 12), with the buy/sell and US-stock order pages also registered
 * in viewsByType as types 13 and 14. A tab click goes through clickTab, which restyles both
 * buttons and calls changeView. changeView swaps the flipper's single child with an animation and,
 * when a list is now showing, points the trade session at tradeHandler and requests page 1.
 * tradeHandler then routes the session's replies to the stock or fund view by msg.what and
 * msg.arg1.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class HK_TradeKeepActivity extends Activity {

	QLMobile app;

	LayoutInflater inflater;
	Context activityContext;

	public Button stockTab;
	public Button fundTab;

	public HK_TradeKeep_Stock stockView;
	public HK_TradeKeep_Fund fundView;
	protected View buySellView;
	protected HK_TradeBuySell_SellOrder buySellOrder;
	protected View usStocksView;
	protected HK_TradeUSStocks_SellOrder usStocksOrder;

	public Map<Integer, View> viewsByType = new HashMap<Integer, View>();
	/**
	 * currentViewType is the type the flipper now shows; stockViewType is the type that clickTab
	 * opens for the stock tab.
	 */
	public int currentViewType = 11;
	public int stockViewType = 11;

	/**
	 * Cleared by clickTab on each switch and set back by the timer task from startClickDelay,
	 * which throttles tab switches.
	 */
	private boolean clickEnabled = true;

	private Animation inLeftAnim;
	private Animation outLeftAnim;
	private Animation inRightAnim;
	private Animation outRightAnim;
	private ViewFlipper flipper;

	private View currentTab;

	private Timer timer;

	/**
	 * Receives trade session replies once registered through app.tradeSession.setHandler. For
	 * success (200) and error return (201), arg1 10 goes to the stock view and 2 to the fund view;
	 * codes 202, 203, 204 and 210 go only to the stock view.
	 */
	Handler tradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理数据
			switch (msg.what) {
			case 200:
				if (msg.arg1 == 10) {
					stockView.procSuccess(msg);
				} else if (msg.arg1 == 2) {

					fundView.procSuccess(msg);
				}
				break;
			case 203:
				stockView.procTimeout(msg);
				break;
			case 204:
				stockView.procDisconnect(msg);
				break;
			case 201:
				if (msg.arg1 == 10) {
					stockView.procRetError(msg);
				} else if (msg.arg1 == 2) {
					fundView.procRetError(msg);
				}
				break;
			case 210:
				stockView.procOtherMessage(msg);
				break;
			case 104:// 服务器踢人
				// Code 104 shows the relogin dialog on the parent activity, found through the
				// app's hkKeepActivity reference.
				app.showReloginDialog(app.hkKeepActivity.getParent(), msg);
				break;
			case 202:
				stockView.procLock(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Code 100 redraws the stock rows only when app.tradeStocks holds at least one entry; every
	 * other code is ignored.
	 */
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (app.tradeStocks.size() >= 1) {
					stockView.refreshItems();
				}
				break;
			}
		};
	};

	public Handler getRefreshHandler() {
		return refreshHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_keep);

		app = (QLMobile) getApplication();
		activityContext = this;
		app.hkKeepActivity = this;
		// Inflates with the parent activity's context, so the views created below belong to the
		// hosting activity.
		inflater = LayoutInflater.from(getParent());

		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// Each tab takes half the content width, e.g. 800 px gives two 400 px tabs.
		int tabWidth = app.contentWidth / 2;
		stockTab = (Button) findViewById(R.id.button_1);
		stockTab.setOnClickListener(tabClickListener);
		stockTab.setTextColor(Color.WHITE);
		stockTab.setBackgroundResource(R.drawable.sh_trade_bt1h);
		ViewGroup.LayoutParams lytParams = stockTab.getLayoutParams();
		lytParams.width = tabWidth;
		stockTab.setLayoutParams(lytParams);
		// The stock tab starts selected (white text, highlighted background), matching the initial
		// currentViewType of 11.
		currentTab = stockTab;

		fundTab = (Button) findViewById(R.id.button_2);
		fundTab.setOnClickListener(tabClickListener);
		fundTab.setTextColor(Color.BLACK);
		lytParams = fundTab.getLayoutParams();
		lytParams.width = tabWidth;
		fundTab.setLayoutParams(lytParams);

		flipper = (ViewFlipper) findViewById(R.id.flipper);

		// Only the stock list goes into the flipper at start; the order pages are registered by
		// type and added later by changeView.
		stockView = (HK_TradeKeep_Stock) inflater.inflate(R.layout.hk_trade_keep_stock, null);
		flipper.addView(stockView);
		viewsByType.put(11, stockView);

		//初始化买卖下单界面
		buySellView = inflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
		buySellOrder = (HK_TradeBuySell_SellOrder) buySellView.findViewById(R.id.Sell_Order);
		buySellOrder.pageType = 11;
		buySellOrder.showBackButton();
		viewsByType.put(13, buySellView);
		
		HK_TradeBuySell_StockBoard stockBoard = (HK_TradeBuySell_StockBoard) buySellView.findViewById(R.id.Stock_Board);
		// The order page and its stock board are given references to each other before either is
		// shown.
		buySellOrder.setStockBoard(stockBoard);
		stockBoard.setBuySellView(buySellOrder);
		
		usStocksView = inflater.inflate(R.layout.hk_trade_usstocks_sellorder, null);
		usStocksOrder = (HK_TradeUSStocks_SellOrder) usStocksView.findViewById(R.id.Sell_Order);
		// Both order pages are tagged with 11, the stock list's view type.
		usStocksOrder.sourcePage = 11;
		usStocksOrder.initBackButton();
		viewsByType.put(14, usStocksView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears focus from the order page's code, amount and price fields whenever the activity
		// pauses.
		if (buySellOrder != null) {
			buySellOrder.etCode.clearFocus();
			buySellOrder.etTradeAmount.clearFocus();
			buySellOrder.etTradePrice.clearFocus();
		}
	}

	@Override
	protected void onResume() {
		Logger.logDebugTag("HK_TradeKeepActivity", "onResume");

		stockView.loadColumnConfig();
		if (currentViewType == 11) {
			// A list reloads only when an account id is set. If tradeBusy is set, the flag is
			// cleared and this resume skips the reload once.
			if (app.tradeAccountBase.accountId.length() != 0) {
				if (app.tradeBusy) {
					app.tradeBusy = false;
				} else {
					stockView.loadColumnConfig();
					app.tradeSession.setHandler(tradeHandler);
					stockView.loadPage(1);
				}
			}
		} else if (currentViewType == 12) {
			if (app.tradeAccountBase.accountId.length() != 0) {
				if (app.tradeBusy) {
					app.tradeBusy = false;
				} else {
					fundView.loadColumns();
					app.tradeSession.setHandler(tradeHandler);
					fundView.loadPage(1);
				}
			}
		} else {
			// 其他页面返回
			Logger.logWarnTag("HK_TradeKeepActivity", "onResume->Back to stock");
			app.hkKeepActivity.stockViewType = 11;
			app.hkKeepActivity.changeView(11, app.hkKeepActivity.stockView);
			app.tradeSession.setHandler(tradeHandler);
			app.hkKeepActivity.stockView.loadPage(1);
		}
		super.onResume();
	}

	/**
	 * Ignores a click on the tab already selected. Every other click schedules a one-second
	 * re-enable, and while clickEnabled is false the click is dropped, so a second switch within
	 * about a second does nothing.
	 */
	public void clickTab(View v) {
		if (v == null) {
			Logger.logErrorTag("HK_TradeKeepActivity", "clickTab -> v==null!");
		}
		else {
	        if (v == currentTab) {
	            return;
	        }
	        startClickDelay();
	        if (!clickEnabled) {
	            return;
	        }
	        clickEnabled = false;
	        
	        // The old tab gets its plain background by identity (bt1 stock, bt3 fund, bt2 any
	        // other) and black text; the new tab gets the matching "h" variant and white text.
	        if (currentTab != null) {
	        	if(currentTab == stockTab) {
	        		currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
	        	} else if (currentTab == fundTab) {
	        		currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
	        	} else {
	        		currentTab.setBackgroundResource(R.drawable.sh_trade_bt2);
	        	}
	            ((Button) currentTab).setTextColor(Color.BLACK);
	        }
	        
			if(v == stockTab) {
				v.setBackgroundResource(R.drawable.sh_trade_bt1h);
			} else if (v == fundTab) {
				v.setBackgroundResource(R.drawable.sh_trade_bt3h);
			} else {
				v.setBackgroundResource(R.drawable.sh_trade_bt2h);
			}
	        ((Button) v).setTextColor(Color.WHITE);	
	        currentTab = v;
	        
	        if (v == stockTab) {
	            if (stockView == null) {
	                stockView = (HK_TradeKeep_Stock) inflater.inflate(R.layout.hk_trade_keep_stock, null);
	                if (stockView == null) {
	                    return;
	                }
	            }
	            // tradeBusy is cleared before changeView so its page load goes ahead; the fund
	            // view's loadPage returns early while the flag is set.
	            app.tradeBusy = false;
	            changeView(stockViewType, viewsByType.get(stockViewType));
	        }
	        else if (v == fundTab) {
	            if (fundView == null) {
	                fundView = (HK_TradeKeep_Fund) inflater.inflate(R.layout.hk_trade_keep_fund, null);
	                if (fundView == null) {
	                    return;
	                }
	            }
	            app.tradeBusy = false;
	            changeView(12, fundView);
	        }
		}
	}

	/**
	 * Does nothing if the type is already current or newView is already a child of the flipper.
	 * Otherwise it appends newView and slides left when the type number grows (11 to 12) or right
	 * when it shrinks (12 to 11). With the old view at index 0, showNext lands on the appended
	 * view, and removeViewAt(0) leaves it as the only child.
	 */
	public void changeView(int newViewType, View newView) {
		// Stock和Fund都需要 重新发包和画面
		if (newViewType == currentViewType) {
			return;
		}
		int viewCount = flipper.getChildCount();
		Logger.logDebugTag("HK_TradeKeepActivity", "ChangeViewAnimation  count = " + viewCount);
		for (int i = 0; i < viewCount; i++) {
			View v = flipper.getChildAt(i);
			if (v == newView) {
				Logger.logDebugTag("HK_TradeKeepActivity", "ChangeViewAnimation  v == view");
				return;
			}
		}
		flipper.addView(newView);

		Animation anim1 = inLeftAnim;
		Animation anim2 = outLeftAnim;
		if (newViewType > currentViewType) {
			anim1 = inLeftAnim;
			anim2 = outLeftAnim;
		} else {
			anim1 = inRightAnim;
			anim2 = outRightAnim;
		}

		currentViewType = newViewType;

		flipper.setInAnimation(anim1);
		flipper.setOutAnimation(anim2);
		flipper.showNext();
		flipper.removeViewAt(0);

		Logger.logDebugTag("HK_TradeKeepActivity", "mViewType_Stock = " + stockViewType);

		// After the swap, only the fund list or the stock list (when stockViewType is 11) gets a
		// fresh page 1 request; order pages get none.
		if ((fundView != null) && (fundView == flipper.getCurrentView())) {
			Logger.logDebugTag("HK_TradeKeepActivity", "Fund SendRequest()");
			app.tradeSession.setHandler(tradeHandler);
			fundView.loadColumns();
			fundView.loadPage(1);
		} else if ((stockViewType == 11) && (stockView == flipper.getCurrentView())) {
			Logger.logDebugTag("HK_TradeKeepActivity", "Stock SendRequest()");
			app.tradeSession.setHandler(tradeHandler);
			stockView.loadColumnConfig();
			stockView.loadPage(1);
		}
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so this activity consumes no
		// key presses, back included.
		return false;
	}

	/**
	 * Resizes only the views that exist; the orientation checks have no effect.
	 */
	public void handleConfigChange(Configuration newConfig) {
		if (stockView != null)
			stockView.refreshItemWidths();
		if (fundView != null)
			fundView.resizeItems();
		if (buySellOrder != null)
			buySellOrder.resizeForScreen();

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	// 一秒后重新允许切换标签
	private int startClickDelay() {
		// One Timer is created lazily and reused. Each task runs after 1000 ms and cancels itself
		// on that first run, so the 1000 ms period never repeats. clickEnabled is written from the
		// timer thread, and the return value is always 0.
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cancel();
				
				clickEnabled = true;
			}
		}, 1000, 1000);

		return 0;
	}
}
