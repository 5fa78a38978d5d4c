/*
 * Runs the Hong Kong stock order screen, where four tab buttons (buy, sell, modify, cancel) drive
 * one ViewFlipper that keeps a single page at a time. onCreate builds the buy page plus two extra
 * buy and sell pages with back buttons, registered under keys 5 and 6 of viewsByTab, while the
 * sell, modify and cancel pages are inflated on their first tab click. clickTab restyles the
 * buttons, refreshes list pages and calls switchTab, which adds the next page, picks an animation
 * by comparing tab numbers and detaches the old page. The activity stores itself in
 * app.hkBuySellActivity, so order views can call switchTab and set modifyTab.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;

/**
 * 港股 买卖下单页面
 */
public class HK_TradeBuySellActivity extends Activity {
    /**
     * Loaded once in onCreate; switchTab uses the left pair when moving to a higher tab number and
     * the right pair when moving to a lower one.
     */
    private Animation inLeftAnim, outLeftAnim;
    private Animation inRightAnim, outRightAnim;
    private ViewFlipper flipper;
    /**
     * clickTab compares against this to ignore repeat clicks, and restores its normal style before
     * highlighting another button.
     */
    private View currentTabButton; //当前选中的tab按钮
    /**
     * Created lazily by startClickCooldown and reused by every cooldown task; java.util.Timer runs
     * those tasks on its own background thread.
     */
    private Timer debounceTimer; // 防抖定时器，用于“修改”/“撤单”标签的快速连续点击限制

    QLMobile app;
    Context context;
    LayoutInflater inflater;
    public Button buyTabButton; // 买入标签按钮
    public Button sellTabButton; // 卖出标签按钮
    public Button modifyTabButton; // 修改标签按钮
    public Button cancelTabButton; // 撤销标签按钮
    public View buyOrderView;
    public View sellOrderView;
    public View modifyOrderView;
    public View cancelOrderView;
    public View secondBuyOrderView;
    public View secondSellOrderView;
    public HK_TradeBuySell_BuyOrder buyOrder;
    public HK_TradeBuySell_SellOrder sellOrder;
    public HK_TradeBuySell_ModifyOrder modifyOrder;
    public HK_TradeBuySell_CancelOrder cancelOrder;

    public HK_TradeBuySell_BuyOrder secondBuyOrder;
    public HK_TradeBuySell_SellOrder secondSellOrder;
    public HK_TradeBuySell_StockBoard buyStockBoard;
    public HK_TradeBuySell_StockBoard sellStockBoard;
    public HK_TradeBuySell_StockBoard secondBuyStockBoard;
    public HK_TradeBuySell_StockBoard secondSellStockBoard;
    /**
     * Tab number to page: 1 buy, 2 sell, 3 modify, 4 cancel, 5 and 6 the extra buy and sell pages;
     * keys 2 to 4 are filled only when their tab is first clicked.
     */
    public Map<Integer, View> viewsByTab = new HashMap<Integer, View>();
    /**
     * switchTab ignores any request whose tab equals this value.
     */
    public int currentTab = 0;
    /**
     * Key into viewsByTab used when the modify button is clicked; it starts at 3, the modify page,
     * and the buy page's back button sets it back to 3.
     */
    public int modifyTab = 3;

    /**
     * clickTab clears this when a modify or cancel click goes through, and a cooldown task sets it
     * again about one second later.
     */
    private boolean tabClickAllowed = true; // 控制标签点击是否允许（用于限制快速点击）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Matches the buy page added to the flipper below, so switching to tabs 2 to 4 animates
        // with the left pair.
        currentTab = 1;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hk_trade_buysell);

        app = (QLMobile) getApplication();
        context = this;
        app.hkBuySellActivity = this;
        // Pages are inflated through the parent activity's context, not this activity's.
        inflater = LayoutInflater.from(getParent());

        inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

        ViewGroup.LayoutParams lp;
        // The four tabs split the content width equally; for example, a contentWidth of 1000 gives
        // each button 250, and integer division drops any remainder.
        int btnWidth = app.contentWidth / 4;

        buyTabButton = (Button) findViewById(R.id.button_1);
        buyTabButton.setOnClickListener(tabClickListener);
        buyTabButton.setTextColor(Color.WHITE);
        buyTabButton.setBackgroundResource(R.drawable.sh_trade_bt1h);
        lp = buyTabButton.getLayoutParams();
        lp.width = btnWidth;
        buyTabButton.setLayoutParams(lp);
        // Buy starts highlighted and current, in line with currentTab 1.
        currentTabButton = buyTabButton;

        sellTabButton = (Button) findViewById(R.id.button_2);
        sellTabButton.setOnClickListener(tabClickListener);
        sellTabButton.setTextColor(Color.BLACK);
        lp = sellTabButton.getLayoutParams();
        lp.width = btnWidth;
        sellTabButton.setLayoutParams(lp);

        modifyTabButton = (Button) findViewById(R.id.button_3);
        modifyTabButton.setOnClickListener(tabClickListener);
        modifyTabButton.setTextColor(Color.BLACK);
        lp = modifyTabButton.getLayoutParams();
        lp.width = btnWidth;
        modifyTabButton.setLayoutParams(lp);

        cancelTabButton = (Button) findViewById(R.id.button_4);
        cancelTabButton.setOnClickListener(tabClickListener);
        cancelTabButton.setTextColor(Color.BLACK);
        lp = cancelTabButton.getLayoutParams();
        lp.width = btnWidth;
        cancelTabButton.setLayoutParams(lp);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        buyOrderView = inflater.inflate(R.layout.hk_trade_buysell_buyorder, null);
        flipper.addView(buyOrderView);
        buyStockBoard = buyOrderView.findViewById(R.id.Stock_Board);
        buyOrder = buyOrderView.findViewById(R.id.Buy_Order);

        //设定页面
        buyOrder.setStockBoard(buyStockBoard);
        // The order view and its stock board are linked in both directions, so each can call the
        // other.
        buyStockBoard.setBuySellView(buyOrder);
        buyStockBoard.setBackgroundColor(TradeColors.colorPink);
        viewsByTab.put(1, buyOrderView);

        // Prepared but not added to the flipper; it appears only when a switch targets key 5.
        secondBuyOrderView = inflater.inflate(R.layout.hk_trade_buysell_buyorder, null);
        secondBuyStockBoard = secondBuyOrderView.findViewById(R.id.Stock_Board);
        secondBuyOrder = secondBuyOrderView.findViewById(R.id.Buy_Order);
        //设置pageType
        secondBuyOrder.pageType = 3;
        secondBuyOrder.showBackButton();

        //设定页面
        secondBuyOrder.setStockBoard(secondBuyStockBoard);
        secondBuyStockBoard.setBuySellView(secondBuyOrder);
        secondBuyStockBoard.setBackgroundColor(TradeColors.colorPink);

        viewsByTab.put(5, secondBuyOrderView);

        // Same setup as the second buy page, with the mint sell background, stored under key 6.
        secondSellOrderView = inflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
        secondSellStockBoard = secondSellOrderView.findViewById(R.id.Stock_Board);
        secondSellOrder = secondSellOrderView.findViewById(R.id.Sell_Order);
        //设置pageType
        secondSellOrder.pageType = 3;
        secondSellOrder.showBackButton();
        secondSellOrder.setStockBoard(secondSellStockBoard);
        secondSellStockBoard.setBuySellView(secondSellOrder);
        secondSellStockBoard.setBackgroundColor(TradeColors.colorMint);

        viewsByTab.put(6, secondSellOrderView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.logDebugTag("TradeBuySellActivity", "onPause");
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                INPUT_METHOD_SERVICE);

        // Clears focus from the code, amount and price fields and hides the keyboard through the
        // form's window token; sellOrder stays null until the sell tab has been opened.
        if (buyOrder != null) {
            buyOrder.etCode.clearFocus();
            buyOrder.etTradeAmount.clearFocus();
            buyOrder.etTradePrice.clearFocus();

            imm.hideSoftInputFromWindow(buyOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (sellOrder != null) {
            sellOrder.etCode.clearFocus();
            sellOrder.etTradeAmount.clearFocus();
            sellOrder.etTradePrice.clearFocus();

            imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cancel page exists only after its tab was clicked; each resume then reloads its
        // column setup and requests page 1 again.
        if (cancelOrder != null) {
            //重新载入列配置
            cancelOrder.loadColumnConfig();
            cancelOrder.requestList(1);
        }

    }

    //定义Tab按钮点击的Listener
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickTab(v);
        }
    };

    /**
     * Ignores null and the current button, applies the modify and cancel click limit, moves the
     * highlight, then builds or refreshes the chosen page and passes it to switchTab.
     */
    public void clickTab(View v) {
        if (v == null) {
            Logger.logErrorTag("HK_TradeBuySellActivity", "clickTab -> v==null!");
            return;
        }

        if (v == currentTabButton) return; // 如果当前已经是目标标签，则不需要切换

        // 修改 或者 撤单 快速连续点击限制
        if (v == modifyTabButton || v == cancelTabButton) {
            // A cooldown is scheduled even for a blocked click. Example: modify at 0 ms goes
            // through and clears the flag, cancel at 300 ms is dropped, and the first task allows
            // clicks again at about 1000 ms.
            startClickCooldown(); // 启动限制定时器
            if (!tabClickAllowed) return; // 如果当前不允许点击，直接返回
            tabClickAllowed = false; // 锁定标记为不可用
        }

        if (currentTabButton != null)  // 如果之前有激活的标签，恢复它的样式
        {
            // Buy uses the bt1 background, cancel uses bt3, and sell and modify share bt2; the
            // highlighted versions below follow the same split with the h suffix.
            if (currentTabButton == buyTabButton) {
                currentTabButton.setBackgroundResource(R.drawable.sh_trade_bt1);
            } else if (currentTabButton == cancelTabButton) {
                currentTabButton.setBackgroundResource(R.drawable.sh_trade_bt3);
            } else {
                currentTabButton.setBackgroundResource(R.drawable.sh_trade_bt2);
            }
            ((Button)currentTabButton).setTextColor(Color.BLACK);

            // 隐藏之前激活选项卡的键盘
            if (currentTabButton == buyTabButton || currentTabButton == sellTabButton) {
                // The keyboard is hidden only when leaving buy or sell, the tabs whose forms have
                // input fields.
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentTabButton.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        // 更新当前激活的标签按钮样式
        if (v == buyTabButton) {
            v.setBackgroundResource(R.drawable.sh_trade_bt1h);
        } else if (v == cancelTabButton) {
            v.setBackgroundResource(R.drawable.sh_trade_bt3h);
        } else {
            v.setBackgroundResource(R.drawable.sh_trade_bt2h);
        }
        ((Button)v).setTextColor(Color.WHITE);
        currentTabButton = v;

        // 根据点击的标签, 创建或切换相应的视图页面
        if (v == buyTabButton) {   // 点击“买入”标签
            // The buy page is built in onCreate, so this only runs if the field is null, and it
            // does not register the page in viewsByTab again.
            if (buyOrderView == null) {
                buyOrderView = inflater.inflate(R.layout.hk_trade_buysell_buyorder, null);
                if (buyOrderView == null) {
                    return;
                }
                buyStockBoard = buyOrderView.findViewById(R.id.Stock_Board);
                buyOrder = buyOrderView.findViewById(R.id.Buy_Order);

                buyOrder.setStockBoard(buyStockBoard);
                buyStockBoard.setBackgroundColor(TradeColors.colorPink);
                buyStockBoard.setBuySellView(buyOrder);
            }

            switchTab(1, buyOrderView);

        } else if (v == sellTabButton) {  // 点击“卖出”标签
            // The first sell click inflates the page, links it to its board and registers it under
            // key 2; later clicks reuse it.
            if (sellOrderView == null) {
                sellOrderView = inflater.inflate(R.layout.hk_trade_buysell_sellorder, null);
                if (sellOrderView == null) {
                    return;
                }
                sellStockBoard = sellOrderView.findViewById(R.id.Stock_Board);
                sellOrder = sellOrderView.findViewById(R.id.Sell_Order);
                sellOrder.setStockBoard(sellStockBoard);
                viewsByTab.put(2, sellOrderView);

                // 设置“卖出”板块的背景色
                sellStockBoard.setBackgroundColor(TradeColors.colorMint);
                sellStockBoard.setBuySellView(sellOrder);
            }

            switchTab(2, sellOrderView);

        } else if (v == modifyTabButton) {  // 点击“修改”标签
            // Created once under key 3, but its lists are cleared and page 1 is requested on every
            // click, so the page refreshes each time it is shown.
            if (modifyOrderView == null) {
                modifyOrderView = inflater.inflate(R.layout.hk_trade_buysell_modifyorder, null);
                if (modifyOrderView == null) {
                    return;
                }
                modifyOrder = modifyOrderView.findViewById(R.id.Modify_Order);
                viewsByTab.put(3, modifyOrderView);
            }

            // 清空并更新当前修改订单的视图显示
            modifyOrder.loadColumnConfig();
            modifyOrder.itemViews.clear();
            modifyOrder.detailList.clear();
            modifyOrder.extendList.clear();

            // The shared busy flag is cleared right before the list request.
            app.tradeBusy = false;

            modifyOrder.requestList(1);

            // The page comes from viewsByTab at modifyTab rather than from modifyOrderView, so if
            // modifyTab holds 5 or 6, that extra page is shown instead.
            switchTab(modifyTab, viewsByTab.get(modifyTab));

        } else if (v == cancelTabButton) {  // 点击“撤单”标签
            // Built once under key 4, then reloaded the same way as the modify page on every
            // click.
            if (cancelOrderView == null) {
                cancelOrderView = inflater.inflate(R.layout.hk_trade_buysell_cancelorder, null);
                if (cancelOrderView == null) {
                    return;
                }
                cancelOrder = cancelOrderView.findViewById(R.id.Cancel_Order);
                viewsByTab.put(4, cancelOrderView);
            }

            // 重新加载列配置并清空列表
            cancelOrder.loadColumnConfig();
            cancelOrder.itemViews.clear();
            cancelOrder.detailList.clear();
            cancelOrder.extendList.clear();

            app.tradeBusy = false;

            cancelOrder.requestList(1);
            // 显示撤单页面
            switchTab(4, cancelOrderView);


        }
    }

    /**
     * Clears focus and resets both order forms; a form that has not been created yet is skipped.
     */
    public void clearInputFocus() {
        if (buyOrder != null) {
            buyOrder.etCode.clearFocus();
            buyOrder.etTradeAmount.clearFocus();
            buyOrder.etTradePrice.clearFocus();
            buyOrder.resetForm();
        }
        if (sellOrder != null) {
            sellOrder.etCode.clearFocus();
            sellOrder.etTradeAmount.clearFocus();
            sellOrder.etTradePrice.clearFocus();
            sellOrder.resetForm();
        }

    }

    /**
     * Does nothing when tab equals currentTab. Otherwise the new page slides in with the left pair
     * for a higher number or the right pair for a lower one, so 1 to 4 uses inLeft and outLeft
     * while 4 to 2 uses inRight and outRight.
     */
    public void switchTab(int tab, View nextView) {
        if (tab != currentTab) {
            // nextView must not already have a parent; because the old page is detached at the
            // end, any page can be added again on a later switch.
            flipper.addView(nextView);

            Animation tmpAnim1 = inLeftAnim;
            Animation tmpAnim2 = outLeftAnim;

            if (tab > currentTab) {
                tmpAnim1 = inLeftAnim;
                tmpAnim2 = outLeftAnim;
            } else {
                tmpAnim1 = inRightAnim;
                tmpAnim2 = outRightAnim;
            }

            // Updated before animating, so the next comparison is made against the new page.
            currentTab = tab;

            flipper.setInAnimation(tmpAnim1);
            flipper.setOutAnimation(tmpAnim2);

            // After showNext the old page is still at index 0, and removing it leaves the new page
            // as the only child.
            flipper.showNext();

            //资源释放
            flipper.removeViewAt(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled and skips the superclass, so this activity adds no key
        // behaviour of its own.
        boolean consumed = false;

        return consumed;
    }

    /**
     * Asks each order form that exists, including the two extra pages, to resize itself.
     */
    public void applyConfiguration(Configuration newConfig) {
        if (buyOrder != null) {
            buyOrder.resizeForScreen();
        }
        if (sellOrder != null) {
            sellOrder.resizeForScreen();
        }
        if (secondBuyOrder != null) {
            secondBuyOrder.resizeForScreen();
        }
        if (secondSellOrder != null) {
            secondSellOrder.resizeForScreen();
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /***************
     * 定时器控制
     **************/

    /**
     * 启动"修改"/"撤单"标签的点击限制倒计时
     */
    private int startClickCooldown() {
        if (debounceTimer == null) {
            debounceTimer = new Timer();
        }
        // 一秒后恢复标签点击
        debounceTimer.schedule(new TimerTask() {
            // The task cancels itself on its first run, so despite the 1000 ms period it runs
            // once, about one second after scheduling, and sets the flag from the Timer thread.
            public void run() {
                cancel();
                tabClickAllowed = true;
            }
        }, 1000L, 1000L);
        // The result is always 0, and clickTab does not use it.
        return 0;
    }

}
