/*
 * Main tabbed screen of the app: it builds the bottom tabs from the config file, runs a scrolling
 * account marquee and a clickable index marquee, and routes tab taps to embedded activities,
 * popups or dialogs. A Handler on the shared network client drives a chain of stock-dictionary
 * requests, one market after another, and also handles a lock message and index updates. Trade,
 * fund and margin tabs are gated by login popups. The gating uses flags kept on the QLMobile
 * application object (tradeLoggedIn, tradeWaiting, tradeConnected), and other screens reach this
 * instance through myApp.mainTabHost. onCreate must finish first, because it registers this
 * instance, installs the handler and creates the views that the later methods use.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.net.global_net_class;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PrefStore;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.NewStockHintActivity;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.trade.ui.TradeLoginPopup;
import obnonia.qlmobile.trade.ui.TradeTabHost_Trade;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQuick_Wnd;
import obnonia.qlmobile.view.AutoScrollTextView;
import obnonia.qlmobile.view.IndexMarqueeView;
import obnonia.qlmobile.view.UpdateDialog;

/**
 * Uses contentLayout, contentLayoutParams, currentTab, currentView and activityManager, which are
 * not declared here and so come from ScrollableTabActivity; embedded activities are shown by
 * adding their decor view to contentLayout.
 */
public class MainTabHost extends ScrollableTabActivity {

    private static final String CLASS_TAG = MainTabHost.class.getSimpleName();
    private final String tag = "MainTabHost";
    public Context context;
    private QLMobile myApp;
    private global_net_class netClient;
    /**
     * Set true when a tab switch is accepted or fund trade opens, and false when a detail page
     * (stock info, my-stock, sort, board) is opened; onConfigurationChanged reselects the current
     * tab only while it is true, so detail pages survive a rotation.
     */
    private boolean needRefresh;
    private Handler handler;
    private int bottomHeight;
    /**
     * Menu id from the last shouldSwitchTo call, even a refused one, because it is stored before
     * any gating; starts as 1 after onCreate.
     */
    private int currentMenuId;

    private AutoScrollTextView marqueeView;
    /**
     * Created lazily and shared by showLoginPopup, showTradeStatusPopup and showTradeLoginPopup,
     * so all three reuse one popup and one view.
     */
    private TradeLoginPopup tradeLoginPopup;
    /**
     * Built once by showQuickTradePopup and then reused; shouldRefreshTrade checks whether it is
     * showing.
     */
    public SH_TradeQuick_Wnd quickTradePopup;

    // SMS verification values
    private String smsPhone;
    /**
     * Loaded together with smsPhone, but only smsPhone is tested in this class to choose between
     * the status popup and the SMS screen.
     */
    private String smsPassword;

    /**
     * Created once by showMarketInfoPopup through LoginPopup.create2 and reused on later calls.
     */
    LoginPopup marketInfoPopup;

    private RankingPopup rankPopup;

    /**
     * These views come from the trade login popup's content view and stay null until the first
     * showTradeStatusPopup call; updateHkRightView returns early while they are null.
     */
    private TextView hkRightText;
    private LinearLayout hkStatusLayout;
    private View hkRightView;
    Dialog hkRightDialog;
    private TextView statusNameText;
    /**
     * Mirrors the "don't remind" checkbox in the HK rights dialog; it is reset to true each time
     * the dialog opens and saved as isRemind on commit.
     */
    private boolean hkRightChecked = false;

    /**
     * Cached on create and on each configuration change so the rank popup can be laid out for the
     * current orientation.
     */
    private int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.logInfoTag(CLASS_TAG, "onCreate");

        myApp = (QLMobile) getApplication();
        context = this;
        myApp.mainTabHost = this;
        netClient = myApp.getNetClient();

        netClient.heartbeatEnabled = false;

        // The Handler is created in onCreate on the UI thread, so it binds to the main looper and
        // the views can be touched in handleMessage.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Each 100 message advances the dictionary chain: requestStockDic stores the
                    // new market id in myApp.marketIndex, so the next 100 picks the next step.
                    // Example: 1 → 2 → 9 → 3 (hkFlag > 0) or 6 → 7 → 4 → 5 → 10; from 3 the chain
                    // also goes to 6.
                    case 100: // MSG_UPDATE_DATA
                        if (myApp.marketIndex == 1) {
                            Logger.logDebugTag(CLASS_TAG, "MSG_UPDATE_DATA--->updateStockDicData SZ");
                            requestStockDic(2);
                        } else if (myApp.marketIndex == 2) {
                            Logger.logDebugTag(CLASS_TAG, "MSG_UPDATE_DATA--->updateStockDicData BZ");
                            requestStockDic(9);
                        }
                        else if (myApp.marketIndex == 9) {
                            // 有港股权限时更新港股代码表，否则更新IC代码表
                            if (myApp.hkFlag > 0) {
                                Logger.logDebugTag(CLASS_TAG, "MSG_UPDATE_DATA--->updateStockDicData HK");
                                requestStockDic(3);
                            } else {
                                Logger.logDebugTag(CLASS_TAG, "MSG_UPDATE_DATA--->updateStockDicData IC");
                                requestStockDic(6);
                            }
                        } else if (myApp.marketIndex == 3) {
                            requestStockDic(6);
                        } else if (myApp.marketIndex == 6) {
                            requestStockDic(7);
                        } else if (myApp.marketIndex == 7) {
                            requestStockDic(4);
                        } else if (myApp.marketIndex == 4) {
                            requestStockDic(5);
                        } else if (myApp.marketIndex == 5) {
                            requestStockDic(10);
                        } else {
                            netClient.stopSending();
                            netClient = null;
                        }
                        break;

                    case 202: // MSG_LOCK
                        Logger.logDebugTag(tag, "proc_MSG_LOCK");
                        // Clearing both flags makes the next trade-tab tap in shouldSwitchTo take
                        // the login path instead of changeToTrade.
                        myApp.tradeWaiting = false;
                        myApp.tradeLoggedIn = false;
                        break;

                    case 109:
                        // Pushes the current contents of the shared myApp.indexStocks list into
                        // the index marquee.
                        myApp.marqueeView.updateItems(myApp.indexStocks);
                        break;

                    default:
                        break;
                }
            }
        };
        // Installed before the first request below is sent through this client.
        netClient.setHandler(handler);

        // Android requires requestWindowFeature before setContentView; calling it after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.customslidingtabhost);

        marqueeView = (AutoScrollTextView) findViewById(R.id.marqueeText);
        int color = getResources().getColor(R.color.text_marquee);
        // The first marquee text is the account number followed by the version string; after a
        // rotation only the account number is shown.
        marqueeView.setText(myApp.accountNumber + "版本号:" + getString(R.string.version));
        Logger.logErrorTag(tag, "mMarqueeView = " + myApp.accountNumber);
        // The scroll width is two thirds of the screen width, with integer arithmetic: 1080 px
        // wide gives 1080 * 2 / 3 = 720.
        marqueeView.setupText(myApp.displayMetrics.widthPixels * 2 / 3, color);
        marqueeView.startScrolling();

        // 用于显示指数信息的控件
        myApp.marqueeView = (IndexMarqueeView) findViewById(R.id.marquee_index);
        myApp.marqueeView.setItems(myApp.indexStocks);
        myApp.marqueeView.setOnItemClickListener(new IndexMarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(Quote stock) {
                // 点击后，自动转入指数走势业务里
                Quote stockInfo = myApp.getMarketStock();
                stockInfo.copyFrom(stock);

                if (stock.category == 1 && stock.codeText.matches("000001"))
                    stockInfo.nameText = "上证指数";
                else if (stock.category == 2 && stock.codeText.matches("399001"))
                    stockInfo.nameText = "深证成指";
                else if (stock.category == 3 && stock.codeText.matches("999999"))
                    stockInfo.nameText = "恒生指数";

                // When showTabActivity reports false, the current activity is asked to refresh its
                // data instead.
                if (!openStockInfo(0))
                    myApp.currentActivity.onDataRefresh();
            }
        });
        // Sends the index list through the application's client.
        NetRequests.sendCode22(myApp.netClient, myApp.indexStocks);

        // read the tab menus from the configuration file
        ConfigFile cfgFile = new ConfigFile(context, "qlmobile.cfg");

        // main/num gives the number of menuN entries; a missing key gives 0 and so no tabs. Blank
        // entries are skipped, and for the rest fields 1, 2 and 3 (comma separated) become the
        // title, the icon name and the menu id.
        int num = cfgFile.getInt("main", "num", 0);

        for (int i = 0; i < num; i++) {
            String m = cfgFile.getString("main", "menu" + (i + 1), "");
            if (m.length() > 0) {
                String title = DataUtil.extractField(m, 1, ',');
                String iconName = DataUtil.extractField(m, 2, ',');
                Bitmap ic = StockFormatter.loadAlphaIcon(context, iconName);
                int menuId = DataUtil.parseIntField(m, 3, ',');
                addBitmapTab(title, menuId, ic, createMenuIntent(menuId));
                // Configuring a menu with id 6 (the trade host) turns on the static tradeAutoLogin
                // flag.
                if (menuId == 6)
                    QLMobile.tradeAutoLogin = true;
            }
        }

        // homepage/period sets the refresh interval; 900000 is used when the key is absent.
        myApp.refreshInterval = cfgFile.getInt("homepage", "period", 900000);

        bottomHeight = (int) getResources().getDimension(R.dimen.bottom_height);

        // initTabs must run before contentLayoutParams is touched and before rebuildTabs lays the
        // configured tabs out.
        super.initTabs(myApp.displayMetrics.widthPixels, bottomHeight);

        contentLayoutParams.width = myApp.contentWidth;

        orientation = getResources().getConfiguration().orientation;

        rebuildTabs();

        // Starts on menu id 1, which createMenuIntent maps to HomePageActivity; currentMenuId is
        // set by hand because no shouldSwitchTo call has happened yet.
        selectTabById(1);
        currentMenuId = 1;

        // prompt for some messages
        Bundle extras = getIntent().getExtras();
        // The launching intent may carry a notice and a login error; when both are non-empty, both
        // dialogs are shown.
        if (extras != null) {
            String notice = extras.getString("notice");
            if (notice != null && notice.length() > 0) {
                new AlertDialog.Builder(this)
                .setTitle("通告")
                .setMessage(notice)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
            }

            String errmsg = extras.getString("errmsg");
            if (errmsg != null && errmsg.length() > 0) {
                new AlertDialog.Builder(this)
                .setTitle("账户登录失败")
                .setMessage(errmsg)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
            }
        }

        PrefStore ps = new PrefStore(context, "app_info");
        int code = myApp.getVersionCode();
        Logger.logInfoTag(CLASS_TAG, "version_code = " + code);
        // The version code is stored as a string under "versioncode" in the app_info store.
        ps.putString("versioncode", String.valueOf(code));

        myApp.preferences = getSharedPreferences("trade_setting",
                Context.MODE_PRIVATE);
        // The lock timeout is kept as a string preference with default "5"; a stored value that is
        // not a decimal integer makes Integer.valueOf throw.
        myApp.lockMinutes = Integer.valueOf(
                myApp.preferences.getString("list_trade_setting_lock_password_timeout", "5"));
        myApp.settingsChanged = myApp.preferences.getBoolean("checkbox_trade_setting_password_commit", true);

        Logger.logDebugTag(tag, "password_commit = " + myApp.settingsChanged);

        // Starting with tradeConnected true makes the first trade or fund tab tap show the status
        // popup rather than restart the trade host.
        myApp.tradeConnected = true;
    }

    /**
     * Records marketId in myApp.marketIndex before sending, which the handler's case 100 reads to
     * choose the next market; the group id, capacity and type all come from that market's quote
     * slot.
     */
    private void requestStockDic(int marketId) {
        myApp.marketIndex = marketId;
        NetRequests.sendCode5(netClient, 0, marketId,
                  myApp.getQuoteSlot(marketId).groupId,
                  myApp.getQuoteSlot(marketId).capacity,
                  myApp.getQuoteSlot(marketId).type, 2);
    }

    // 交易已退出：交易登录窗口正在显示
    public boolean isTradeExited() {
        // True only while the shared trade login popup exists and is on screen.
        return tradeLoginPopup != null && tradeLoginPopup.isShowing();
    }

    /**
     * Logs trade out on the UI side: it clears both trade flags, tears down the embedded view,
     * shows the status popup for the trade tab and resets every trade sub-screen.
     */
    public void resetTrade() {
        myApp.tradeWaiting = false;
        myApp.tradeLoggedIn = false;

        // must destroy the current trade view here
        contentLayout.removeAllViews();
        currentView = null;

        // popup trade login popup window
        QLMobile.refreshCounter = 0;
        showTradeStatusPopup(true);

        refreshAllTabs();
    }

    /**
     * Returns true, and sets tradeConnected as a side effect, only when the current menu is
     * neither 6 nor 7 and either tradeShFlag is off or the quick-trade popup exists but is hidden.
     * With tradeShFlag on and no popup built yet, it returns false.
     */
    public boolean shouldRefreshTrade() {
        if (currentMenuId != 6 && currentMenuId != 7) {
            if (QLMobile.tradeShFlag && quickTradePopup != null &&
                    !quickTradePopup.isShowing()) {
                myApp.tradeConnected = true;
                return true;
            }
            if (!QLMobile.tradeShFlag) {
                myApp.tradeConnected = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a configured menu id to the activity its tab hosts; ids with no case, such as 9 and 11,
     * return null and are handled by popups in shouldSwitchTo. Ids 1 and 8 share HomePageActivity,
     * and 3 and 12 share BoardSort2Activity.
     */
    private Intent createMenuIntent(int menuId) {
        Intent intent = null;
        switch (menuId) {
            case 1:
                intent = new Intent(this, HomePageActivity.class);
                break;
            case 2:
                intent = new Intent(this, MyStockActivity.class);
                break;
            case 3:
                intent = new Intent(this, BoardSort2Activity.class);
                intent.putExtra("wholeMarket", true); // 排行: 全市场, 不是上次打开的板块
                break;
            case 4:
                intent = new Intent(this, IndexListActivity.class);
                break;
            case 5:
                intent = new Intent(this, NewStockHintActivity.class);
                break;
            case 6:
                intent = new Intent(this, TradeTabHost_Trade.class);
                break;
            case 7:
                intent = new Intent(this, TradeTabHost_Fund.class);
                break;
            case 8:
                intent = new Intent(this, HomePageActivity.class);
                break;
            case 10:
                intent = new Intent(this, BoardActivity.class);
                break;
            case 12:
                intent = new Intent(this, BoardSort2Activity.class);
                break;
            case 13:
                intent = new Intent(this, TradeTabHost_Finance.class);
                break;
            default:
                break;
        }
        return intent;
    }

    @Override
    public boolean shouldSwitchTo(int index, int menuId) {
        super.shouldSwitchTo(index, menuId);
        currentMenuId = menuId;
        // The IPO tab is refused with a rights notice while ipoFlag is 0.
        if (menuId == 5) {
            if (myApp.ipoFlag == 0) {
                AlertDialogHelper.show(this, "提示", getResources().getText(R.string.rights).toString());
                return false;
            }
        } else if (menuId == 6) {
            // With SMS qualification: a live session goes straight to the trade host; otherwise a
            // saved phone number gets the status popup, and no number embeds the SMS verification
            // screen. In every case the tab is refused.
            if (myApp.tradeSmsQualify != 0) {
                if (myApp.tradeLoggedIn || myApp.tradeWaiting) {
                    myApp.mainTabHost.changeToTrade();
                } else {
                    loadSmsValues();
                    if (smsPhone != null && smsPhone.length() > 0) {
                        myApp.tradeConnected = false;
                        QLMobile.refreshCounter = 0;
                        showTradeStatusPopup(true);
                    } else {
                        showSmsLogin();
                    }
                }
                return false;
            }
            // Accounts with login code 5 open the margin host instead, and the tab index is kept
            // as current.
            if (myApp.loginAccountAtt != null &&
                    myApp.loginAccountAtt.code == 5) {
                myApp.mainTabHost.openRzrq();
                currentTab = index;
                return false;
            }
            if (myApp.tradeLoggedIn || myApp.tradeWaiting) {
                myApp.mainTabHost.changeToTrade();
                return false;
            } else {
                // tradeConnected acts as a one-shot: the first tap clears it and shows the status
                // popup with refreshCounter 0.
                if (myApp.tradeConnected) {
                    myApp.tradeConnected = false;
                    QLMobile.refreshCounter = 0;
                    showTradeStatusPopup(true);
                    return false;
                } else {
                    // start another activity to resume the process
                    startActivity(new Intent(this, TradeTabHost_Trade.class));
                    finish();

                    // can not select this tab
                    if (!myApp.tradeWaiting || !myApp.tradeLoggedIn) {
                        QLMobile.refreshCounter = 0;
                        showTradeStatusPopup(true);
                        return false;
                    }
                }
            }
        } else if (menuId == 7 || menuId == 13 && !myApp.tradeLoggedIn) {
            // 基金, and 理财 before the trade login: the login first
            if (myApp.loginAccountAtt != null &&
                    myApp.loginAccountAtt.code == 5) {
                // For code-5 accounts the fund tab shows the login popup without the main tab,
                // with refreshCounter 1, while the trade tab uses 0.
                QLMobile.refreshCounter = 1;
                showTradeLoginPopup(false);
                return false;
            }
            // Same SMS routing as the trade tab, but a live session opens the fund host, and the
            // popup is shown with isTrade false and refreshCounter 1.
            if (myApp.tradeSmsQualify != 0) {
                if (myApp.tradeLoggedIn || myApp.tradeWaiting) {
                    myApp.mainTabHost.openFundTrade();
                } else {
                    loadSmsValues();
                    if (smsPhone != null && smsPhone.length() > 0) {
                        QLMobile.refreshCounter = 1;
                        showTradeStatusPopup(false);
                    } else {
                        showSmsLogin();
                    }
                }
                return false;
            }
            if (myApp.tradeLoggedIn || myApp.tradeWaiting) {
                myApp.mainTabHost.openFundTrade();
                return false;
            } else {
                if (myApp.tradeConnected) {
                    myApp.tradeConnected = false;
                    QLMobile.refreshCounter = 1;
                    showTradeStatusPopup(false);
                    return false;
                } else {
                    // can not select this tab
                    if (!myApp.tradeWaiting || !myApp.tradeLoggedIn) {
                        QLMobile.refreshCounter = 1;
                        showTradeStatusPopup(false);
                        return false;
                    }
                }
            }
        } else if (menuId == 9) {
            // Menu 9 has no hosted activity; it shows the ranking popup and keeps its tab index as
            // current.
            showRankPopup();
            currentTab = index;
            return false;
        } else if (menuId == 11) {
            // Menu 11 opens the settings dialog and leaves currentTab unchanged.
            showSettingDialog();
            return false;
        } else if (menuId == 3) {
            // The static menuMode records whether the board sort was opened from menu 3 or menu
            // 12.
            QLMobile.menuMode = 3;
        } else if (menuId == 12) {
            QLMobile.menuMode = 12;
        } else if (menuId == 8) {
            // make sure to be refresh
            currentView = null;
        }
        // Accepted path: the base class switches, and needRefresh lets a rotation restore this
        // tab.
        currentTab = index;
        needRefresh = true;
        return true;
    }

    /**
     * Embeds the SMS verification activity's decor view in the content area in place of the
     * current tab content; clearing tradeWaiting keeps later trade taps out of changeToTrade.
     */
    public void showSmsLogin() {
        myApp.tradeWaiting = false;
        contentLayout.removeAllViews();

        Intent intent = new Intent(this, SMSActivity.class);
        Window window = activityManager.startActivity("交易短信验证", intent);
        View view = window.getDecorView();
        contentLayout.addView(view, contentLayoutParams);
    }

    /**
     * Reads the saved SMS phone and password from the "sms" preference store into the fields.
     */
    protected void loadSmsValues() {
        PrefStore ps = new PrefStore(context, "sms");
        smsPhone = ps.getString("sms_phone");
        smsPassword = ps.getString("sms_password");
        Logger.logDebugTag(CLASS_TAG, "getSMSValue--->m_strPhone = " + smsPhone);
    }

    /**
     * The update dialog receives this activity and the application object, using the no-title
     * setting dialog theme.
     */
    private void showSettingDialog() {
        UpdateDialog updateDialog = new UpdateDialog(context, R.style.Theme_NoTitleSettingDialog, this, myApp);
        updateDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving; on OK it saves stock data, finishes and
        // ends the process with System.exit(0). Returning true consumes the key so the default
        // back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new android.app.AlertDialog.Builder(this)
            .setTitle(R.string.prompt_exit)
            .setIcon(android.R.drawable.ic_menu_help)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int arg1)
                {
                    myApp.saveAllStockData();
                    MainTabHost.this.finish();
                    System.exit(0);
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int arg1)
                {
                    dialog.cancel();
                }
            })
            .show();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the stock-info page chosen by page in the content area and returns showTabActivity's
     * result. Clearing needRefresh keeps a rotation from reselecting the tab and replacing this
     * page. Only pages 21, 17, 12, 33, 18 and 19 are copied into lastErrorCode; other pages leave
     * it unchanged.
     */
    public boolean openStockInfo(int page) {
        needRefresh = false;
        Intent intent = new Intent(this, StockInfo3Activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Function", page);
        intent.putExtras(bundle);

        if (page == 21)
            QLMobile.lastErrorCode = 21;
        else if (page == 17)
            QLMobile.lastErrorCode = 17;
        else if (page == 12)
            QLMobile.lastErrorCode = 12;
        else if (page == 33)
            QLMobile.lastErrorCode = 33;
        else if (page == 18)
            QLMobile.lastErrorCode = 18;
        else if (page == 19)
            QLMobile.lastErrorCode = 19;

        return showTabActivity("Stock Info", intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Logger.logDebugTag(tag, "-------onConfigurationChanged-------");

        if (myApp.tradeActivity != null)
            myApp.tradeActivity.onConfigurationChanged(newConfig);

        StockFormatter.normalizeDensity(this);

        orientation = getResources().getConfiguration().orientation;

        myApp.initScreenMetrics();
        myApp.currentActivity.onConfigurationChanged(newConfig);
        super.layoutTabs(myApp.displayMetrics.widthPixels, bottomHeight);
        contentLayoutParams.width = myApp.contentWidth;

        // After a rotation the last tab is reselected only if a tab switch set needRefresh. For
        // the trade and fund menus it is skipped while logged in, and that return also skips the
        // marquee and popup updates below.
        if (needRefresh) {
            if (currentMenuId != 6 &&
                    currentMenuId != 7) {
                // restore the last tab
                Logger.logDebugTag(tag, "setCurrentTab = " + currentTab);
                selectTab(currentTab);
            } else {
                if (myApp.tradeLoggedIn)
                    return;

                Logger.logDebugTag(tag, "setCurrentTab = " + currentTab);
                selectTab(currentTab);
            }
        }

        int color = getResources().getColor(R.color.text_marquee);
        // After a rotation the marquee shows only the account number, without the version text
        // added in onCreate.
        marqueeView.setText(myApp.accountNumber);
        Logger.logErrorTag(tag, "mMarqueeView = " + myApp.accountNumber);
        marqueeView.setupText(myApp.displayMetrics.widthPixels * 2 / 3, color);

        // Any trade login popup is closed on rotation, while an open ranking popup is re-laid for
        // the new orientation and reloaded with false.
        if (tradeLoginPopup != null)
            tradeLoginPopup.dismiss();
        if (rankPopup != null && rankPopup.isShowing()) {
            rankPopup.applyOrientation(orientation);
            rankPopup.reload(false);
        }
    }

    /**
     * Like the other open helpers below, it passes page as the "Function" extra, shows the screen
     * in the content area and clears needRefresh so a rotation keeps it.
     */
    public void openMyStock(int page) {
        needRefresh = false;
        Intent intent = new Intent(this, MyStockSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Function", page);
        intent.putExtras(bundle);
        showTabActivity("My Stock", intent);
    }

    public void openStockSort(int page) {
        needRefresh = false;
        Intent intent = new Intent(this, StockSortSettingActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Function", page);
        intent.putExtras(bundle);
        showTabActivity("Stock Sort", intent);
    }

    /**
     * Also passes the scroll speed as the "scrollSpeed" extra.
     */
    public void openScrollStockSetting(int page, int scrollSpeed) {
        needRefresh = false;
        Intent intent = new Intent(this, HomePageScrollStockSettingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Function", page);
        bundle.putInt("scrollSpeed", scrollSpeed);
        intent.putExtras(bundle);
        showTabActivity("ScrollStockSetting", intent);
    }

    public void openBoardSort(int page) {
        needRefresh = false;
        Intent intent = new Intent(this, BoardSort2Activity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Function", page);
        intent.putExtras(bundle);
        showTabActivity("Board Sort", intent);
    }

    public void reloadCurrentTab() {
        selectTab(currentTab);
    }

    /**
     * If the remembered tab hosts trade (6) or fund (7), it falls back to tab 0. With no current
     * view the tab is set quietly and rebuilt; otherwise it is reselected.
     */
    public void selectCurrentTab() {
        int id = getTabIdAt(currentTab);
        if (id == 6 || id == 7)
            currentTab = 0;

        if (currentView == null)
            setCurrentTabQuietly(currentTab, true);
        else
            selectTab(currentTab);
    }

    /**
     * When no trade session is waiting, the normal tab is restored; for code-5 accounts with the
     * fund tab checked, that tab is rebuilt quietly.
     */
    public void refreshTabState() {
        getTabIdAt(currentTab);
        if (!myApp.tradeWaiting) {
            selectCurrentTab();
        } else {
            if (myApp.loginAccountAtt != null && myApp.loginAccountAtt.code == 5) {
                if (getCheckedTabId() == 7)
                    setCurrentTabQuietly(currentTab, true);
            }
        }
    }

    public void refreshNavigation() {
        myApp.currentActivity.onDataRefresh();
    }

    // show quickTrade Popup window
    public void showQuickTradePopup(int flag, Quote stock, String stockCode) {
        if (quickTradePopup == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.sh_quick_trade, null, false);
            quickTradePopup = new SH_TradeQuick_Wnd(myApp, view, this, flag, stock, stockCode);
        }

        quickTradePopup.updateTab(flag, stock, stockCode);
        quickTradePopup.setAnimationStyle(R.style.PopupAnimation);
        quickTradePopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Fills the HK status row from hkFlag: 1 and any other value for a logged-in account, and
     * guests too, also show the rights dialog, while 2 does not. The click listener is attached
     * again on every call.
     */
    private void updateHkRightView() {
        if (statusNameText == null || hkRightText == null) {
            return;
        }

        Logger.logDebugTag("TAG", " *** mMyApp.m_hkrights = " + myApp.hkFlag);
        Logger.logDebugTag("TAG", " *** mMyApp.m_hkrights = " + myApp.hkFlag);
        if (myApp.loginAccount != null	&& !myApp.loginAccount.equals("")) {
            statusNameText.setText(myApp.loginAccount);
            if (1 == myApp.hkFlag) {
                hkRightText.setText("延时港股");
                showHkRightDialog();
            } else if (2 == myApp.hkFlag) {
                hkRightText.setText("实时港股");
            } else {
                hkRightText.setText("无港股权限");
                showHkRightDialog();
            }

        } else {
            statusNameText.setText("游客");
            hkRightText.setText("延时港股");
            showHkRightDialog();
        }

        statusNameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMarketInfoPopup();
            }
        });
    }

    /**
     * Shows the HK rights notice unless the isRemind preference in "trade_login_dialog" is true;
     * once it is saved as true, the dialog never appears again.
     */
    public void showHkRightDialog() {
        final SharedPreferences prefs = getSharedPreferences("trade_login_dialog", MODE_PRIVATE);
        // A dialog that is already showing is dismissed first, so two of them never stack.
        if (hkRightDialog != null && hkRightDialog.isShowing())
            hkRightDialog.dismiss();

        Boolean isRemind = prefs.getBoolean("isRemind", false);
        if (!isRemind) {
            hkRightChecked = true;
            hkRightView = LayoutInflater.from(this)
            		.inflate(R.layout.trade_login_hk_right_dialog, null);
            hkRightDialog = new Dialog(this);
            hkRightDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            hkRightDialog.setContentView(hkRightView);
            hkRightDialog.show();

            CheckBox cb = (CheckBox) hkRightView.findViewById(R.id.trade_login_dialog_checkbox);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    if (isChecked) {
                        hkRightChecked = true;
                    } else {
                        hkRightChecked = false;
                    }
                }
            });

            Button commit = (Button) hkRightView.findViewById(R.id.trade_login_dialog_commit);
            Button cancle = (Button) hkRightView.findViewById(R.id.trade_login_dialog_cancle);

            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Commit stores the checkbox state, opens the market login popup and then
                    // closes the dialog; cancel only closes it.
                    prefs.edit().putBoolean("isRemind", hkRightChecked)
                            .commit();
                    showMarketInfoPopup();
                    hkRightDialog.dismiss();
                }
            });

            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hkRightDialog.dismiss();
                }
            });
        }
    }

    /**
     * Built once; dismissing it refreshes MyStockActivity if that is the current activity, and a
     * successful login updates the HK status row. The form is restored before each showing.
     */
    public void showMarketInfoPopup() {
        if (marketInfoPopup == null) {
            marketInfoPopup = LoginPopup.create2(myApp, this);

            marketInfoPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override public void onDismiss() {
                    if (activityManager.getCurrentActivity() instanceof MyStockActivity) {
                        Logger.logDebugTag("TAG", "---*** dismiss()");
                        ((MyStockActivity)activityManager.getCurrentActivity()).onDataRefresh();
                    }
                }
            });

            marketInfoPopup.setLoginListener(new LoginPopup.LoginListener() {
            @Override public void onLoginSuccess() {
                refreshHkRightState();
            }});
        }

        Logger.logDebugTag("TAG", " *** showAtLocation()");
        marketInfoPopup.restoreFields();
        marketInfoPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Unlike updateHkRightView, it shows the rights dialog only for hkFlag 1 and leaves the label
     * empty for guests; tapping the name also closes any rights dialog.
     */
    private void refreshHkRightState() {
        if (myApp.loginAccount != null	&& !myApp.loginAccount.equals("")) {
            statusNameText.setText(myApp.loginAccount);
            if (1 == myApp.hkFlag) {
                hkRightText.setText("延时港股");
                showHkRightDialog();
            } else if (2 == myApp.hkFlag) {
                hkRightText.setText("实时港股");
            } else {
                hkRightText.setText("无港股权限");
            }
        } else {
            statusNameText.setText("游客");
            hkRightText.setText("");
        }

        statusNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMarketInfoPopup();
                //隐藏港股权限提示对话框
                if (hkRightDialog != null)
                    hkRightDialog.dismiss();
            }
        });
    }

    /**
     * Ends any trade session, clears tradeWaiting and shows the shared login popup in callback
     * mode, holding the pending flag, stock and code for after login.
     */
    public void showLoginPopup(int flag, Quote stock, String stockCode) {
        myApp.tradeWaiting = false;
        myApp.tradeSession.close();

        if (tradeLoginPopup == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.trade_popup_login, null, false);
            tradeLoginPopup = new TradeLoginPopup(myApp, view, this);
        }

        tradeLoginPopup.resetForm();
        tradeLoginPopup.setHasCallback(true);
        tradeLoginPopup.setPendingRequest(flag, stock, stockCode);
        tradeLoginPopup.setAnimationStyle(R.style.PopupAnimation);
        tradeLoginPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Ends any trade session and shows the shared login popup without a callback; isTrade tells it
     * whether to show the main trade tab.
     */
    public void showTradeStatusPopup(boolean isTrade) {
        myApp.tradeWaiting = false;
        myApp.tradeSession.close();

        if (tradeLoginPopup == null) {
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.trade_popup_login, null, false);
            tradeLoginPopup = new TradeLoginPopup(myApp, view, this);
        }

        // The HK status views are looked up once from the popup's content view and cached; the
        // name is underlined and anti-aliased so it reads as a link.
        if (hkStatusLayout == null) {
            View view = tradeLoginPopup.getContentView();
            hkStatusLayout = (LinearLayout) view.findViewById(R.id.trade_login_status_layout);
            hkRightText = (TextView) view.findViewById(R.id.trade_login_has_hk_right_tv);
            statusNameText = (TextView) view.findViewById(R.id.trade_login_status_name);
            statusNameText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            statusNameText.getPaint().setAntiAlias(true);//抗锯齿
        }

        Logger.logDebugTag("TAG", " --- mMyApp.mHKTradeLoginDlg = " + myApp.hkLoginDialogFlag);
        // The HK status row is filled and shown only when hkLoginDialogFlag is 1; otherwise it is
        // hidden.
        if (myApp.hkLoginDialogFlag == 1) {
            updateHkRightView();
            hkStatusLayout.setVisibility(View.VISIBLE);
        } else {
            hkStatusLayout.setVisibility(View.GONE);
        }

        tradeLoginPopup.resetForm();
        tradeLoginPopup.setShowMainTab(isTrade);
        tradeLoginPopup.setHasCallback(false);
        tradeLoginPopup.setAnimationStyle(R.style.PopupAnimation);
        tradeLoginPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Same as showTradeStatusPopup but keeps the current session and tradeWaiting and never
     * touches the HK row.
     */
    public void showTradeLoginPopup(boolean isTrade) {
        if (tradeLoginPopup == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.trade_popup_login, null, false);
            tradeLoginPopup = new TradeLoginPopup(myApp, view, this);
        }

        tradeLoginPopup.resetForm();
        tradeLoginPopup.setShowMainTab(isTrade);
        tradeLoginPopup.setHasCallback(false);
        tradeLoginPopup.setAnimationStyle(R.style.PopupAnimation);
        tradeLoginPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * The first time, it hosts a new trade host through showTabActivity; later it selects tab 6
     * and resets the existing host's tabs. Setting both flags afterwards makes later trade taps
     * come straight back here.
     */
    public void changeToTrade() {
        myApp.tradeBusy = false;

        Logger.logInfoTag(CLASS_TAG, "changeToTrade m_CurMenuId = " + currentMenuId);

        if (myApp.tradeTabHostTrade == null) {
            Intent intent = new Intent(this, TradeTabHost_Trade.class);
            showTabActivity("Trade", intent);
        } else {
            selectTabById(6);
            myApp.tradeTabHostTrade.resetTabs();
        }

        myApp.tradeLoggedIn = true;
        myApp.tradeWaiting = true;
    }

    /**
     * Built once and reused; each opening applies the cached orientation and reloads with true,
     * while a rotation reloads with false.
     */
    public void showRankPopup() {
        if (rankPopup == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.zhpm_layout, null, false);
            rankPopup = new RankingPopup(myApp, view, this);
        }

        rankPopup.applyOrientation(orientation);
        rankPopup.reload(true);
        rankPopup.setAnimationStyle(R.style.PopupAnimation);
        rankPopup.showAtLocation(contentLayout, Gravity.CENTER, 0, 0);
    }

    // Show fund trade
    public void openFundTrade() {
        needRefresh = true;
        Intent intent = new Intent(this, TradeTabHost_Fund.class);
        showTabActivity("FundTrade", intent);

        if (myApp.tradeTabHostFund != null)
            myApp.tradeTabHostFund.resetTabs();
    }

    // rong zi rong quan tab
    public void openRzrq() {
        if (!QLMobile.tradeShFlag)
            return;

        Logger.logInfoTag("doRZRQ", "true");
        Intent intent = new Intent(this, TradeTabHost_RZRQ.class);
        showTabActivity("RZRQ", intent);

        if (myApp.tradeTabHostRzrq != null)
            myApp.tradeTabHostRzrq.resetTabs();
    }

    /**
     * Resets the trade sub-screens after a logout. tradeShFlag picks which set is reset: the SH
     * screens (holdings, buy/sell, query, transfer) or the HK ones (holdings, buy/sell, query,
     * IPO). Each screen is skipped if null, and each is returned to its first tab with inputs
     * cleared.
     */
    public void refreshAllTabs() {
        if (QLMobile.tradeShFlag) {
            if (myApp.tradeTabHostTrade != null) {
                myApp.tradeTabHostTrade.resetTabs();
            }
            if (myApp.tradeTabHostFund != null) {
                myApp.tradeTabHostFund.resetTabs();
            }
            if (myApp.tradeTabHostRzrq != null) {
                myApp.tradeTabHostRzrq.resetTabs();
            }
            if (myApp.tradeActivity != null) {
                myApp.tradeActivity.selectTab(0);
            }
            // 清除保持股票tab选择
            if (myApp.shKeepActivity != null) {
                myApp.shKeepActivity.clickTab(myApp.shKeepActivity.button1);
            }
            // 清楚买卖股票界面tab选择
            if (myApp.shBuySellActivity != null) {
                myApp.shBuySellActivity.clickTab(myApp.shBuySellActivity.buyTab);
                myApp.shBuySellActivity.currentPage = 1;
                myApp.shBuySellActivity.clearFocusAll();
            }
            // 清除查询tab选择
            if (myApp.shQueryActivity != null) {
                myApp.shQueryActivity.showMainList();
                myApp.shQueryActivity.refreshAllQueries();
            }
            // 清除转账tab选择
            if (myApp.shTransferActivity != null) {
                myApp.shTransferActivity.goBackToList();
                myApp.shTransferActivity.refreshAllPages();
            }
        } else {
            if (myApp.tradeActivity != null) {
                myApp.tradeActivity.selectTab(0);
            }
            // 清除保持股票tab选择
            if (myApp.hkKeepActivity != null) {
                myApp.hkKeepActivity.clickTab(myApp.hkKeepActivity.stockTab);
            }
            // 清除买卖股票tab选择
            if (myApp.hkBuySellActivity != null) {
                myApp.hkBuySellActivity.clickTab(myApp.hkBuySellActivity.buyTabButton);
                myApp.hkBuySellActivity.currentTab = 1;
                myApp.hkBuySellActivity.modifyTab = 3;
                myApp.hkBuySellActivity.clearInputFocus();
            }
            // 清除查询tab选择
            if (myApp.hkQueryActivity != null) {
                myApp.hkQueryActivity.resetTabs();
                myApp.hkQueryActivity.refreshQueryBases();
            }
            if (myApp.hkIpoActivity != null) {
                myApp.hkIpoActivity.resetForm();
            }
        }
    }
}
