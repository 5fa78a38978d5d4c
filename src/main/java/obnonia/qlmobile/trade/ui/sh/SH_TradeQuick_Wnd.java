/*
 * Shows a focusable popup with a buy tab and a sell tab, each backed by an order page that is
 * inflated once and then reused. Page numbers 41 and 42 stand for buy and sell, and they decide
 * both which tab is highlighted and which order page the flipper holds. updateTab is the entry
 * point for new input: it stores the quote and code, highlights the matching tab and then rebuilds
 * the flipper. Tab clicks go through selectTab, which refreshes the order page and hands it to
 * switchPage to animate the change.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.MainTabHost;

public class SH_TradeQuick_Wnd extends PopupWindow {

    Quote info;
    String code;
    private QLMobile app;
    private MainTabHost tabHost;

    // 41 = buy order page, 42 = sell order page
    private int currentPage = 41;

    public Button buyTab;
    public Button sellTab;

    public View buyView;
    public View sellView;

    public SH_TradeQuick_BuyOrder buyOrder;
    public SH_TradeQuick_SellOrder sellOrder;

    private View currentTab;

    private Animation inLeftAnim;
    private Animation outLeftAnim;
    private Animation inRightAnim;
    private Animation outRightAnim;
    LayoutInflater inflater;

    private ViewFlipper flipper;

    /**
     * Both tabs share this listener, so the clicked view itself tells selectTab which tab was
     * chosen.
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTab(v);
        }
    };

    public SH_TradeQuick_Wnd(QLMobile app, View contentView, MainTabHost tabHost, int page, Quote info, String code) {
        // The true argument makes the popup focusable, so its order pages can take keyboard input;
        // the full-size layout params are replaced just below by fixed dimensions read from
        // resources.
        super(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        this.app = app;
        this.tabHost = tabHost;
        currentPage = page;
        this.info = info;
        this.code = code;

        int width = (int) app.getResources().getDimension(R.dimen.popup_login_w);
        int height = (int) app.getResources().getDimension(R.dimen.popup_login_h);
        setWidth(width);
        setHeight(height);

        initViews(contentView);
    }

    /**
     * currentPage is set before selectTab runs, so switchPage sees no change and does not animate;
     * showCurrentOrder then clears the flipper and adds only the chosen page. A flag other than 41
     * or 42 leaves the tabs untouched and the flipper empty.
     */
    public void updateTab(int flag, Quote info, String code) {
        currentPage = flag;
        this.info = info;
        this.code = code;

        if (currentPage == 41) {
            selectTab(buyTab);
        } else if (currentPage == 42) {
            selectTab(sellTab);
        }
        showCurrentOrder();
    }

    private void initViews(View contentView) {
        inflater = LayoutInflater.from(tabHost);

        inLeftAnim = AnimationUtils.loadAnimation(tabHost, R.anim.anim_in_left);
        outLeftAnim = AnimationUtils.loadAnimation(tabHost, R.anim.anim_out_left);
        inRightAnim = AnimationUtils.loadAnimation(tabHost, R.anim.anim_in_right);
        outRightAnim = AnimationUtils.loadAnimation(tabHost, R.anim.anim_out_right);

        // The buy tab starts highlighted and recorded as currentTab, whatever page the constructor
        // was given, until updateTab or a click selects a tab.
        buyTab = (Button) contentView.findViewById(R.id.button_1);
        buyTab.setOnClickListener(tabClickListener);
        buyTab.setTextColor(Color.WHITE);
        buyTab.setBackgroundResource(R.drawable.sh_trade_bt1h);
        currentTab = buyTab;
        sellTab = (Button) contentView.findViewById(R.id.button_2);
        sellTab.setOnClickListener(tabClickListener);
        sellTab.setTextColor(Color.BLACK);

        flipper = (ViewFlipper) contentView.findViewById(R.id.flipper);
    }

    private void showCurrentOrder() {
        // Every child is removed first, so afterwards the flipper holds at most the one page for
        // currentPage.
        flipper.removeAllViews();
        if (currentPage == 41) {
            // Each order page is inflated once and linked back to this window; later calls only
            // set its function ID and refill it with the current quote and code.
            if (buyView == null) {
                buyView = inflater.inflate(R.layout.sh_trade_quick_buyorder, null);
                buyOrder = (SH_TradeQuick_BuyOrder) buyView.findViewById(R.id.Buy_Order);
                buyOrder.setTradeQuickWnd(this);
            }
            buyOrder.setFunctionID(101);
            buyOrder.initFromQuickTrade(info, code);
            flipper.addView(buyView);

        } else if (currentPage== 42) {
            if (sellView == null) {
                sellView = inflater.inflate(R.layout.sh_trade_quick_sellorder, null);
                sellOrder = (SH_TradeQuick_SellOrder) sellView.findViewById(R.id.Sell_Order);
                sellOrder.setTradeQuickWnd(this);
            }
            sellOrder.setFunctionID(102);
            sellOrder.initFromQuickTrade(info, code);
            flipper.addView(sellView);
        }
    }


    public void selectTab(View v) {
        if (v == null) {
            Logger.logDebugTag("SH_TradeQuick_Wnd", "clickTab -> v==null!");
            return;
        }

        // Restores the previous tab to its plain background and black text, and hides the soft
        // keyboard for its window, so input opened on the old order page does not stay up after
        // the switch.
        if (currentTab != null) {
            // change background of last button
            if (currentTab == buyTab) {
                currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
            } else if (currentTab == sellTab) {
                currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
            }

            ((Button) currentTab).setTextColor(Color.BLACK);

            if (currentTab == buyTab || currentTab == sellTab) {
                InputMethodManager ipt = ((InputMethodManager) tabHost.getSystemService(Activity.INPUT_METHOD_SERVICE));
                ipt.hideSoftInputFromWindow(currentTab.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // hight light the current button
        if (v == buyTab) {
            v.setBackgroundResource(R.drawable.sh_trade_bt1h);
        } else if (v == sellTab) {
            v.setBackgroundResource(R.drawable.sh_trade_bt3h);
        }

        ((Button) v).setTextColor(Color.WHITE);

        // Recorded before the page switch so the next call restores the right button.
        currentTab = v;

        if (v == buyTab) {
            if (buyView == null) {
                buyView = inflater.inflate(R.layout.sh_trade_quick_buyorder, null);
                // If inflation yields nothing, the tab stays highlighted but the page is not
                // changed.
                if (buyView == null) {
                    return;
                }
                buyOrder = (SH_TradeQuick_BuyOrder) buyView.findViewById(R.id.Buy_Order);
                buyOrder.setTradeQuickWnd(this);
            }

            buyOrder.initFromQuickTrade(info, code);

            switchPage(41, buyView);

        } else if (v == sellTab) {
            if (sellView == null) {
                sellView = inflater.inflate(R.layout.sh_trade_quick_sellorder, null);
                if (sellView == null) {
                    return;
                }
                sellOrder = (SH_TradeQuick_SellOrder) sellView.findViewById(R.id.Sell_Order);
                sellOrder.setTradeQuickWnd(this);
            }

            sellOrder.setFunctionID(102);
            sellOrder.initFromQuickTrade(info, code);

            switchPage(42, sellView);
        }
    }

    /**
     * Does nothing when page equals currentPage. Otherwise, with the flipper holding just the
     * shown page, the new view is added as index 1, showNext animates to it, and removing index 0
     * leaves it as the only child. A higher page uses the left animations, so 41 to 42 slides with
     * anim_in_left and anim_out_left, while 42 to 41 uses the right pair.
     */
    public void switchPage(int page, View v) {
        if (page != currentPage) {
            flipper.addView(v);

            Animation in = inLeftAnim;
            Animation out = outLeftAnim;
            if (page > currentPage) {
                in = inLeftAnim;
                out = outLeftAnim;
            } else {
                in = inRightAnim;
                out = outRightAnim;
            }

            currentPage = page;

            flipper.setInAnimation(in);
            flipper.setOutAnimation(out);
            flipper.showNext();
            flipper.removeViewAt(0);
        }
    }

}
