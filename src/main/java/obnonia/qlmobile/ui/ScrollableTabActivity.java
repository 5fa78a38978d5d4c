/*
 * Hosts each tab's screen as a child activity of an ActivityGroup, with a RadioGroup of
 * TabBarButton views as the tab bar. A subclass registers tabs through addStateTab or
 * addBitmapTab, which append to parallel lists, then calls initTabs and rebuildTabs to size and
 * create the buttons. Each button's id is its list index, so the RadioGroup's checked id indexes
 * tabIntents, tabTags and tabIds directly. A check change passes through onCheckedChanged and the
 * overridable shouldSwitchTo, and showTabActivity then swaps the child window's decor view into
 * contentLayout. checkedIndex and pendingSwitch let a tab be checked without loading its content.
 */
package obnonia.qlmobile.ui;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.TabBarButton;

public class ScrollableTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
    /**
     * Compared by tabClickListener with the clicked button's position; this class only reads it.
     */
    protected int currentTab;
    public List<Intent> tabIntents;
    public RadioGroup tabGroup;
    public LinearLayout contentLayout;
    public LinearLayout.LayoutParams contentLayoutParams;
    public ViewGroup.LayoutParams tabLayoutParams;

    public LocalActivityManager activityManager;

    /**
     * 1:无图标方式，首尾Tab可使用独有的状态
     * 其余:使用图片或资源图标
     */
    private int tabMode = 0;

    private QLMobile app;

    private List<String> tabTags;
    /**
     * Holds one int array per tab added with a positive drawable id, read back by position in
     * rebuildTabs.
     */
    private List tabExtras;
    /**
     * Caller-chosen tab ids, parallel to tabIntents; selectTabById maps an id back to a position
     * through this list.
     */
    private List<Integer> tabIds;
    private List<Bitmap> tabBitmaps;

    private int iconX, iconY;

    private int normalStateA, normalStateB;
    private int firstStateA, firstStateB;
    private int lastStateA, lastStateB;

    private int viewWidth = 0;
    private int viewHeight = 50;
    private int tabWidth = 0;
    /**
     * When false, the next check change only re-arms this flag and loads nothing;
     * setCurrentTabQuietly clears it.
     */
    private boolean pendingSwitch = true;
    /**
     * Position of the last handled check; -1 until the first one, so getCheckedTabId before any
     * selection indexes the list with -1.
     */
    private int checkedIndex = -1;

    /**
     * Decor view now shown in contentLayout; showTabActivity compares against it by identity to
     * avoid re-adding the same view.
     */
    protected View currentView = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        app = (QLMobile) this.getApplication();

        tabIntents = new ArrayList<Intent>();
        tabTags = new ArrayList<String>();
        tabExtras = new ArrayList();
        tabIds = new ArrayList<Integer>();
        tabBitmaps = new ArrayList<Bitmap>();

        // Manager for the child activities whose windows fill the content area.
        activityManager = this.getLocalActivityManager();
    }

    /**
     * 仅初始化用
     */
    public void initTabs(int w, int h) {
        // Both views must exist in the layout set by the subclass before this runs, and tabs must
        // already be added, because the width is divided by their count.
        contentLayout = (LinearLayout) this.findViewById(R.id.contentViewLayout);
        tabGroup = (RadioGroup) this.findViewById(R.id.bottomMenu);

        contentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        contentLayoutParams.gravity = Gravity.CENTER;

        // Offsets captured into each tab's int array by addStateTab; tabs added before this call
        // store 0 for both.
        iconX = 0;
        iconY = 3;

        tabGroup.setOnCheckedChangeListener(this);

        viewWidth = w;
        viewHeight = h;
        // Splits the width evenly for up to eight tabs and caps visible slots at eight, e.g. width
        // 800 with 5 tabs gives 160 each, with 10 tabs gives 100 each; zero tabs makes the
        // division throw.
        if (tabIntents.size() <= 8) {   //平分
            tabWidth = viewWidth / tabIntents.size();
        } else {
            tabWidth = viewWidth / 8;   //最多显示8个
        }
        // One shared params object, applied to every button by rebuildTabs.
        tabLayoutParams = new RadioGroup.LayoutParams(tabWidth, viewHeight);
    }

    /**
     * Recomputes tab width like initTabs, then resizes the buttons in place, so rebuildTabs must
     * already have created one TabBarButton per tab.
     */
    public void layoutTabs(int w, int h) {
        viewWidth = w;
        viewHeight = h;
        if (tabIntents.size() <= 8) {   //平分
            tabWidth = viewWidth / tabIntents.size();
        } else {
            tabWidth = viewWidth / 8;   //最多显示8个
        }

        //Tab栏布局改变时，要重新调整相应的Button尺寸
        for (int i = 0; i < tabIntents.size(); i++) {
            // Child i is the button for tab i because rebuildTabs adds them in order at index i.
            View v = tabGroup.getChildAt(i);
            ViewGroup.LayoutParams vParam = v.getLayoutParams();
            vParam.width = tabWidth;
            vParam.height = viewHeight;
            v.setLayoutParams(vParam);

            ((TabBarButton) v).setDrawableSize(tabWidth, viewHeight);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setTabMode(int mode) {
        tabMode = mode;
    }

    public void setNormalStates(int sA, int sB) {
        normalStateA = sA;
        normalStateB = sB;
    }

    /**
     * 设置首图标
     */
    public void setFirstTabStates(int first1, int first2) {
        firstStateA = first1;
        firstStateB = first2;
    }

    /**
     * 设置末图标
     */
    public void setLastTabStates(int last1, int last2) {
        lastStateA = last1;
        lastStateB = last2;
    }

    /**
     * Clears the tab bar and builds one button per registered tab, choosing text-only states in
     * mode 1 or bitmap/resource icons otherwise.
     */
    public void rebuildTabs() {
        //Build tab heads
        TabBarButton tb;

        tabGroup.removeAllViews();

        for (int i = 0; i < tabIntents.size(); i++) {
            tb = new TabBarButton(this, tabWidth, viewHeight);

            // First and last tabs get their own states only when their A value is above zero;
            // otherwise they fall back to the normal pair. Each call passes the B value before the
            // A value.
            if (tabMode == 1) {
                if (i == 0 && firstStateA > 0) {
                    //首图标
                    tb.setState_NoIcon(tabTags.get(i).toString(), firstStateB, firstStateA);
                } else if (i == tabIntents.size() - 1 && lastStateA > 0) {
                    //末图标
                    tb.setState_NoIcon(tabTags.get(i).toString(), lastStateB, lastStateA);
                } else {
                    //普通图标
                    tb.setState_NoIcon(tabTags.get(i).toString(), normalStateB, normalStateA);
                }
            } else {
                // The bitmap list takes precedence over resource arrays; both are indexed by tab
                // position, so they line up only when every tab added supplied a bitmap or a
                // positive drawable id.
                if (tabBitmaps.size() > 0) {
                    tb.setState(tabTags.get(i).toString(), tabBitmaps.get(i), iconX, iconY);
                } else if (tabExtras.size() > 0) {
                    // addStateTab always stores three ints, so its tabs take the three-argument
                    // branch; arrays of other lengths leave the button without a state.
                    int[] bitmapIds = (int[]) tabExtras.get(i);
                    if (bitmapIds.length == 1) {
                        tb.setState(tabTags.get(i).toString(), bitmapIds[0]);
                    } else if (bitmapIds.length == 2) {
                        tb.setState(tabTags.get(i).toString(), bitmapIds[0], bitmapIds[1]);
                    } else if (bitmapIds.length == 3) { //with shifting
                        tb.setState(tabTags.get(i).toString(), bitmapIds[0], bitmapIds[1], bitmapIds[2]);
                    }
                }
            }

            // The id doubles as the tab's index, which onCheckedChanged relies on to look up the
            // lists.
            tb.setId(i);
            tb.setGravity(Gravity.CENTER);
            tb.setOnClickListener(tabClickListener);
            tabGroup.addView(tb, i, tabLayoutParams);
        }
    }

    /**
     * A drawable id of zero or less stores no icon entry while still adding the tab, which shifts
     * later icon positions.
     */
    protected void addStateTab(String strTag, int ruleId, int drawableId, Intent appIntent) {
        if (drawableId > 0) {
            int[] bitmapIds = {drawableId, iconX, iconY};
            tabExtras.add(bitmapIds);
        }

        tabIntents.add(appIntent);
        tabTags.add(strTag);
        tabIds.add(ruleId);
    }

    /**
     * A null bitmap adds the tab without an icon entry, with the same position shift as in
     * addStateTab.
     */
    protected void addBitmapTab(String strTag, int ruleId, Bitmap btmap, Intent appIntent) {
        if (btmap != null) {
            tabBitmaps.add(btmap);
        }

        tabIntents.add(appIntent);
        tabTags.add(strTag);
        tabIds.add(ruleId);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores a repeat check of the already handled position.
        if (checkedIndex == checkedId) return;
        checkedIndex = checkedId;

        // Content loads only when armed and the subclass agrees; with the base shouldSwitchTo,
        // which returns false, nothing is shown.
        if (pendingSwitch) {
            if (shouldSwitchTo(checkedId, tabIds.get(checkedId).intValue())) {
                Intent appIntent = tabIntents.get(checkedId);
                showTabActivity(tabTags.get(checkedId).toString(), appIntent);
            }
        } else {
            // A quiet check consumed the change; re-arm so the next user change loads content.
            pendingSwitch = true;
        }
    }

    /**
     * Hook for subclasses to allow or veto switching to a tab; the base version vetoes every
     * switch.
     */
    public boolean shouldSwitchTo(int index, int tabId) {
        return false;
    }

    /**
     * Starts or returns the child activity under the tag and shows its window, returning true only
     * when a different view replaced the content.
     */
    public boolean showTabActivity(String tag, Intent appIntent) {
        boolean switched = false;

        if (appIntent != null) {
            Intent intent = appIntent;
            // The tag identifies the child in LocalActivityManager, so reusing a tag addresses the
            // same child activity.
            Window w = activityManager.startActivity(tag, intent);
            View wd = w.getDecorView();

            // Replacing the whole content keeps exactly one child window visible.
            if (currentView != wd) {
                contentLayout.removeAllViews();
                contentLayout.addView(wd, contentLayoutParams);
                currentView = wd;
                switched = true;
            }
        }
        return switched;
    }

    public void selectTab(int index) {
        Logger.logInfoTag("ScrollableTabActivity", "setCurrentTab 1--->index = " + index);
        // Arms the switch so the check below loads content instead of being swallowed as quiet.
        pendingSwitch = true;

        // A new position goes through RadioGroup.check and onCheckedChanged; the current position
        // is reshown directly, since checking it again would fire nothing.
        if (checkedIndex != index) {
            tabGroup.check(index);
        } else {    // 再次选中当前Tab时重新显示其内容
            // Reselecting position 6 while the logged-in account's code is 5 hands off to the main
            // tab host's openRzrq instead of reshowing the tab.
            if (6 <= index && 6 >= index) {
                if (app.loginAccountAtt != null && app.loginAccountAtt.code == 5) {
                    app.mainTabHost.openRzrq();
                    return;
                }
            }
            showTabActivity(tabTags.get(index).toString(), tabIntents.get(index));
        }
    }

    /**
     * Checks the position without reshowing it when already current; pending false makes the
     * resulting check change skip loading.
     */
    public void setCurrentTabQuietly(int index, boolean pending) {
        Logger.logInfoTag("ScrollableTabActivity", "setCurrentTab 2--->index = " + index);
        if (checkedIndex != index) {
            pendingSwitch = pending;
            tabGroup.check(index);
        }
    }

    public int getCheckedButtonId() {
        return tabGroup.getCheckedRadioButtonId();
    }

    /**
     * Linear search of tabIds; e.g. ids {10, 20, 30} and ruleId 20 select position 1, and an id
     * not present selects position 0.
     */
    public void selectTabById(int ruleId) {
        int index = 0;
        for (index = 0; index < tabIds.size(); index++) {
            if (tabIds.get(index).intValue() == ruleId) {
                break;
            }
        }
        // 未找到时选中第一个
        if (index >= tabIds.size()) {
            index = 0;
        }
        selectTab(index);
    }

    /**
     * Relies on button ids equalling positions; with nothing checked the RadioGroup returns -1 and
     * the lookup throws.
     */
    public int getCurrentTabId() {
        int buttonId = getCheckedButtonId();
        return tabIds.get(buttonId).intValue();
    }

    public int getTabIdAt(int index) {
        return tabIds.get(index).intValue();
    }

    /**
     * Uses the last handled position rather than asking the RadioGroup.
     */
    public int getCheckedTabId() {
        return tabIds.get(checkedIndex).intValue();
    }

    /**
     * A RadioGroup raises no check change when its checked button is tapped again, so this
     * listener routes such a tap to selectTab to reshow that tab.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tabGroup.getChildAt(currentTab) == v) {
                selectTab(currentTab);
            }
        }
    };

}
