/*
 * Hosts a four-tab trading screen (buy, sell, modify, cancel) and shows one page at a time in a
 * ViewFlipper. Tab presses go through clickTab. It restyles the tabs, builds each page's view the
 * first time it is needed, and passes that view to switchPage. switchPage compares page numbers
 * against currentPage to pick the slide direction. The activity registers itself on the
 * application object, so order views can call back into switchPage and modifyPage. Pages 5 and 6
 * are extra buy and sell forms prepared for the modify flow and kept in pageViews.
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

public class HK_TradeSGTStocksActivity extends Activity {
    QLMobile app;
    Context context;
    LayoutInflater inflater;
    public Button buyTab;
    public Button sellTab;
    /**
     * The tab currently drawn as selected. clickTab compares against it to ignore repeat presses
     * and to restore the previous tab's look.
     */
    private View selectedTab;
    public Button modifyTab;
    public Button cancelTab;
    public View buyOrderView;
    public View sellOrderView;
    public View modifyOrderView;
    public View cancelOrderView;
    public View buyOrderRoot;
    public View sellOrderRoot;
    public HK_TradeSGTStocks_BuyOrder buyOrder;
    public HK_TradeSGTStocks_SellOrder sellOrder;
    public HK_TradeSGTStocks_ModifyOrder modifyOrder;
    public HK_TradeSGTStocks_CancelOrder cancelOrder;
    public HK_TradeSGTStocks_BuyOrder buyOrderPage;
    public HK_TradeSGTStocks_SellOrder sellOrderPage;

    /**
     * Maps page numbers to root views: 1 buy, 2 sell, 3 modify, 4 cancel, and 5 and 6 for the buy
     * and sell forms opened from the modify page. Entries are added only as pages are built, so an
     * earlier lookup returns null.
     */
    public Map<Integer, View> pageViews = new HashMap<Integer, View>();
    /**
     * Number of the page now in the flipper. switchPage uses it to skip a switch to the same page
     * and to choose the animation direction.
     */
    public int currentPage = 0;
    /**
     * clickTab switches to pageViews.get(modifyPage), so this value must be a key already present
     * in pageViews.
     */
    public int modifyPage = 3; // 修改标签当前显示的页号
    private ViewFlipper flipper;
    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;
    /**
     * True means a modify or cancel press is accepted. clickTab sets it false on an accepted
     * press, and the timer task sets it back to true.
     */
    private boolean tabLocked = true; // 锁定某些标签按钮，防止连续点击
    /**
     * Created lazily by startClickDelay and reused for every later delay task.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPage = 1; // 初始页为买入界面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hk_trade_buysell);

        app = (QLMobile) getApplication();
        context = this;
        app.hkSgtStocksActivity = this;
        // Pages are inflated with the parent activity as context, so this activity must run
        // embedded in a parent activity.
        inflater = LayoutInflater.from(getParent());
        inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
        outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
        // 标签按钮宽度四等分
        int tabBtnWidth = app.contentWidth / 4 - 0;
        // 买入界面标签
        buyTab = (Button) findViewById(R.id.button_1);
        buyTab.setOnClickListener(tabClickListener);
        buyTab.setTextColor(Color.WHITE);
        buyTab.setBackgroundResource(R.drawable.sh_trade_bt1h);
        ViewGroup.LayoutParams bt1Params = buyTab.getLayoutParams();
        // Each tab gets a quarter of app.contentWidth. For example, 800 px of content gives four
        // 200 px tabs, and integer division drops any remainder.
        bt1Params.width = tabBtnWidth;
        buyTab.setLayoutParams(bt1Params);
        // Buy starts as the selected tab, so a first press on buy returns early in clickTab.
        selectedTab = buyTab;
        // 卖出界面标签
        sellTab = (Button) findViewById(R.id.button_2);
        sellTab.setOnClickListener(tabClickListener);
        sellTab.setTextColor(Color.BLACK);
        ViewGroup.LayoutParams bt2Params = sellTab.getLayoutParams();
        bt2Params.width = tabBtnWidth;
        sellTab.setLayoutParams(bt2Params);
        // 修改界面标签
        modifyTab = (Button) findViewById(R.id.button_3);
        modifyTab.setOnClickListener(tabClickListener);
        modifyTab.setTextColor(Color.BLACK);
        ViewGroup.LayoutParams bt3Params = modifyTab.getLayoutParams();
        bt3Params.width = tabBtnWidth;
        modifyTab.setLayoutParams(bt3Params);
        // 撤单界面标签
        cancelTab = (Button) findViewById(R.id.button_4);
        cancelTab.setOnClickListener(tabClickListener);
        cancelTab.setTextColor(Color.BLACK);
        ViewGroup.LayoutParams bt4Params = cancelTab.getLayoutParams();
        bt4Params.width = tabBtnWidth;
        cancelTab.setLayoutParams(bt4Params);

        flipper = (ViewFlipper) findViewById(R.id.flipper);
        // 买入界面
        buyOrderView = inflater.inflate(R.layout.hk_trade_sgtstocks_buyorder, null);
        // The buy page is the flipper's only initial child, matching currentPage = 1. After each
        // flip switchPage removes child 0, so the flipper keeps a single child.
        flipper.addView(buyOrderView);
        pageViews.put(1, buyOrderView);
        
        // A second, separate buy form for the modify flow. It is not added to the flipper here but
        // stored as page 5, so its back button can lead back to the modify page.
        buyOrderRoot = inflater.inflate(R.layout.hk_trade_sgtstocks_buyorder, null); //买入界面
        buyOrderPage = (HK_TradeSGTStocks_BuyOrder) buyOrderRoot.findViewById(R.id.Buy_Order); // 买入界面

        buyOrderPage.sourcePage = 3; //设定源页面为修改界面
        buyOrderPage.showBackButton(); // 显示返回键
        pageViews.put(5, buyOrderRoot);
        
        // Same setup for a separate sell form, stored as page 6.
        sellOrderRoot = inflater.inflate(R.layout.hk_trade_sgtstocks_sellorder, null); //卖出界面
        sellOrderPage = (HK_TradeSGTStocks_SellOrder) sellOrderRoot
                .findViewById(R.id.Sell_Order); // 卖出界面

        sellOrderPage.sourcePage = 3; //设定源页面为修改界面
        sellOrderPage.showBackButton(); // 显示返回键

        pageViews.put(6, sellOrderRoot);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 进入后台运行时调用
    protected void onPause() {
        Logger.logDebugTag("TradeBuySellActivity", "onPause");
        super.onPause();
        // 强制隐藏键盘（要用上InputMethodManager）
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each form's inputs lose focus and the soft keyboard is hidden using that form's window
        // token. A form that is still null is skipped.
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

    protected void onResume() {
        super.onResume();
        // Runs only once the cancel page has been built. It reloads the columns and queries again,
        // so the list is current when the activity returns.
        if (cancelOrder != null) {
            cancelOrder.loadColumnInfo();

            cancelOrder.sendQueryRequest(1); // 刷新数据
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so this activity itself
        // handles no key events.
        return false;
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            clickTab(v);
        }
    };

    /**
     * Handles a tab press in a fixed order. It ignores null or already-selected tabs, throttles
     * modify and cancel, restyles the old and new tabs, then builds the target page if needed and
     * switches to it.
     */
    public void clickTab(View v) {
        if (v == null) {
            Logger.logErrorTag("HK_TradeBuySellActivity", "clickTab -> v==null!");
            return;
        }

        if (v == selectedTab)
            return;

        // startClickDelay runs on every modify or cancel press, before the check. A press passes
        // only while tabLocked is true and then clears it, so a second such press within about one
        // second is dropped until the timer sets the flag again.
        if (v == modifyTab || v == cancelTab) {
            // 1秒锁定
            startClickDelay();
            if (!tabLocked)
                return;
            else
                tabLocked = false;
        }
        // ①交换标签按钮的底图,切换标签按钮的字体颜色
        if (selectedTab != null) {
            // Backgrounds come in plain and highlighted pairs: bt1 for buy, bt3 for cancel, and
            // bt2 shared by sell and modify.
            if (selectedTab == buyTab)
                selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
            else if (selectedTab == cancelTab)
                selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
            else
                selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
            ((Button) selectedTab).setTextColor(Color.BLACK);
            // ②隐藏软键盘
            if (selectedTab == buyTab || selectedTab == sellTab) {// 不是所有界面都有软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(selectedTab.getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (v == buyTab)
            v.setBackgroundResource(R.drawable.sh_trade_bt1h);
        else if (v == cancelTab)
            v.setBackgroundResource(R.drawable.sh_trade_bt3h);
        else
            v.setBackgroundResource(R.drawable.sh_trade_bt2h);
        ((Button) v).setTextColor(Color.WHITE);
        // Recorded before the page is loaded, so any later press on this tab returns early.
        selectedTab = v;
        // ③进入具体的界面子模块 加载子模块和切换子模块
        if (v == buyTab) {
            // buyOrderView is already set in onCreate, so this branch normally just switches back
            // to page 1.
            if (buyOrderView == null) {
                // 先根据layout里的.xml文件生成view
                buyOrderView = inflater.inflate(R.layout.hk_trade_sgtstocks_buyorder, null);
                if (buyOrderView == null)
                    return;
                buyOrder = (HK_TradeSGTStocks_BuyOrder) buyOrderView.findViewById(R.id.Buy_Order);
            }
            switchPage(1, buyOrderView);
        } else if (v == sellTab) {
            if (sellOrderView == null) {
                sellOrderView = inflater.inflate(R.layout.hk_trade_sgtstocks_sellorder, null);
                if (sellOrderView == null)
                    return;
                sellOrder = (HK_TradeSGTStocks_SellOrder) sellOrderView
                        .findViewById(R.id.Sell_Order);
                // Registered once on first build, and later presses reuse the same view.
                pageViews.put(2, sellOrderView);
            }
            switchPage(2, sellOrderView);
        }
        else if (v == modifyTab) {
            if (modifyOrderView == null) {
                modifyOrderView = inflater.inflate(R.layout.hk_trade_sgtstocks_modifyorder, null);
                if (modifyOrderView == null)
                    return;
                modifyOrder = (HK_TradeSGTStocks_ModifyOrder) modifyOrderView
                        .findViewById(R.id.Modify_Order);
                pageViews.put(3, modifyOrderView);
            }
            // Every visit to the modify tab reloads the columns, clears the item views and both
            // lists, and resets app.tradeBusy before calling sendQueryRequest(1). The list is
            // therefore rebuilt from a fresh query.
            modifyOrder.loadColumnInfo();
            modifyOrder.itemViews.clear();
            modifyOrder.detailList.clear();
            modifyOrder.extendList.clear();
            app.tradeBusy = false;
            modifyOrder.sendQueryRequest(1);

            // With modifyPage at 3, the key was just put above, so this lookup finds the modify
            // view.
            switchPage(modifyPage, pageViews.get(modifyPage));
        } else if (v == cancelTab) {
            if (cancelOrderView == null) {
                cancelOrderView = inflater.inflate(R.layout.hk_trade_sgtstocks_cancelorder, null);
                if (cancelOrderView == null)
                    return;
                cancelOrder = (HK_TradeSGTStocks_CancelOrder) cancelOrderView
                        .findViewById(R.id.Cancel_Order);
                pageViews.put(4, cancelOrderView);
            }
            // Same refresh sequence as the modify tab, but it always shows page 4.
            cancelOrder.loadColumnInfo();
            cancelOrder.itemViews.clear();
            cancelOrder.detailList.clear();
            cancelOrder.extendList.clear();
            app.tradeBusy = false;
            cancelOrder.sendQueryRequest(1);
            switchPage(4, cancelOrderView);
        }
    }

    /**
     * Flips to newView only when pageId differs from currentPage. A higher number uses the "left"
     * animations and a lower one the "right" ones. For example, going from 1 to 4 slides left, and
     * going from 4 back to 2 slides right.
     */
    public void switchPage(int pageId, View newView) {
        if (pageId != currentPage) {
            // newView becomes a second child, and after showNext brings it in the old child at
            // index 0 is removed. A view taken out this way can be added again later, but the view
            // passed in must not already have another parent.
            flipper.addView(newView);
            Animation inAnim = inLeftAnim, outAnim = outLeftAnim;
            if (pageId > currentPage) {
                inAnim = inLeftAnim;
                outAnim = outLeftAnim;
            } else {
                inAnim = inRightAnim;
                outAnim = outRightAnim;
            }
            currentPage = pageId;
            flipper.setInAnimation(inAnim);
            flipper.setOutAnimation(outAnim);
            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

    /**
     * 1秒后解除标签按钮的锁定
     * 
     * @return 0
     */
    private int startClickDelay() {
        if (timer == null)
            timer = new Timer();
        // Schedules a task with a one-second delay and period. The task cancels itself on its
        // first run, so it runs once and sets tabLocked to true from the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                cancel(); // 取消定时任务
                tabLocked = true;
            }
        }, 1000, 1000); // 延迟1秒执行

        return 0;
    }
}
