/*
 * Hosts the trading screen as a strip of tabs built from trade.cfg, where each tab launches a Hong
 * Kong or Shanghai trade activity chosen by a numeric type. onCreate stores this instance on the
 * shared QLMobile app and builds the tabs. onResume asks the main tab host for the trade login
 * popup while app.tradeWaiting is false. Settings tabs are either embedded as a tab or started as
 * a separate preference screen, depending on settingMode. Configuration changes are passed on to
 * the current market's child activities that are held on the app.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.ui.hk.HK_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeIPOActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.hk.HK_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySellSpecActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeepActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeQueryActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeSanBanActivity;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.ScrollableTabActivity;

public class TradeActivity extends ScrollableTabActivity {
	QLMobile app;
	Context context;
	/**
	 * Read from the setting_ui key in trade.cfg. A value of 0 embeds TradeSettingActivity as a tab
	 * and 1 starts TradeSettingPreference on its own; any other value makes createTabIntent return
	 * null for settings types.
	 */
	private int settingMode = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebugTag("TradeActivity", "onCreate");

		app = (QLMobile) getApplication();
		context = this;
		// Stored on the app object, where other code can reach this host instance.
		app.tradeActivity = this;

		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The tabs must exist before selectTab(0) can pick the first one.
		initTabs();
		selectTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logDebugTag("TradeActivity", "onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebugTag("TradeActivity", "onResume -> isLogin = " + app.tradeWaiting);

		// While app.tradeWaiting is false, the main tab host's login popup is shown and the method
		// returns; the log labels this flag as the login state.
		if (!app.tradeWaiting) {
			app.mainTabHost.showTradeLoginPopup(true);
			return;
		}
	}

	private void initTabs() {
		// Init tab control and load tabs from cfg file.
		setContentView(R.layout.tradetabhost);

		String body = "";
		ConfigFile cfg = new ConfigFile(context, "trade.cfg"); //$NON-NLS-1$
		int num = cfg.getInt("main", "num", 0); //$NON-NLS-1$ //$NON-NLS-2$
		// Entries are menu1 through menuN, where N is main/num, so a num of 0 or a missing key
		// adds no tabs. Each entry is a comma list whose field 1 is the tab label and field 3 the
		// type; for example, type 31 gives a tab for SH_TradeBuySellActivity.
		for (int i = 0; i < num; i++) {
			body = cfg.getString("main", "menu" + (i + 1), ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (body.length() == 0) {
				continue;
			}

			String text = DataUtil.extractField(body, 1, ',');
			int type = DataUtil.parseIntField(body, 3, ',');

			Intent intent = createTabIntent(type);
			// Unknown types yield null and are skipped, so fewer than num tabs can appear.
			if (null != intent) {
				this.addStateTab(text, type, 0, intent);
			}
		}
		settingMode = cfg.getInt("main", "setting_ui", 0);

		int tabHeight = (int) this.getResources().getDimension(R.dimen.title_height);
		// The strip is sized from app.contentWidth and the title_height dimension.
		super.initTabs(this.app.contentWidth, tabHeight);

		// Pushes the content area below the tab strip by exactly the strip height.
		contentLayoutParams.topMargin = tabHeight;

		// Set widget attributes.
		this.setTabMode(1);
		this.setNormalStates(R.drawable.sh_trade_tab_hl, R.drawable.sh_trade_tab_bg);
		this.setFirstTabStates(R.drawable.sh_trade_tab_left_hl, R.drawable.sh_trade_tab_left);
		this.setLastTabStates(R.drawable.sh_trade_tab_right_hl, R.drawable.sh_trade_tab_right);
		// Runs after the state drawables are set so the rebuilt tabs use them.
		this.rebuildTabs();
	}

	/**
	 * Creates the intent for a tab type, or null if the type is unknown.
	 * 
	 * @param type
	 */
	private Intent createTabIntent(int type) {
		// Types 21 to 25 map to HK_ activities and 31 to 37 to SH_ activities. The exceptions are
		// 24 and 34, which both mean settings. Any other type matches no case and returns null.
		Intent intent = null;
		switch (type) {
		// *****港股 >>*****//
		case 21:/* 买卖 */
			intent = new Intent(this, HK_TradeBuySellActivity.class);
			break;
		case 22:/* 持仓 */
			intent = new Intent(this, HK_TradeKeepActivity.class);
			break;
		case 23:/* 查询 */
			intent = new Intent(this, HK_TradeQueryActivity.class);
			break;
		case 25:/* 申购 */
			intent = new Intent(this, HK_TradeIPOActivity.class);
			break;

		// *****沪A >>*****//
		case 31:/* 买卖 */
			intent = new Intent(this, SH_TradeBuySellActivity.class);
			break;
		case 32:/* 持仓 */
			intent = new Intent(this, SH_TradeKeepActivity.class);
			break;
		case 33:/* 查询 */
			intent = new Intent(this, SH_TradeQueryActivity.class);
			break;
		case 35:/* 转账 */
			intent = new Intent(this, SH_TradeTransferActivity.class);
			break;
		case 36:/* 三板 */
			intent = new Intent(this, SH_TradeSanBanActivity.class);
			break;
		case 37:
			intent = new Intent(this, SH_TradeBuySellSpecActivity.class);
			break;

		case 24:/* 设置 */
		case 34:/* 交易设置 >>*/
			if (this.settingMode == 0) {
				intent = new Intent(this, TradeSettingActivity.class);
			} else if (this.settingMode == 1) {
				intent = new Intent(this, TradeSettingPreference.class);
			}
			break;
		}
		return intent;
	}

	@Override
	public boolean shouldSwitchTo(int tab, int type) {
		// Every switch attempt clears app.tradeBusy. Returning true accepts the switch and records
		// tab as current; returning false keeps the previous tab.
		super.shouldSwitchTo(tab, type);
		app.tradeBusy = false;
		switch (type) {
		default:
			this.currentTab = tab;
			return true;

		case 34: //交易设置

		case 24:/* 设置 */
			// In mode 1 the preference screen opens as its own activity and the previous tab is
			// reselected, so the strip never stays on the settings entry.
			if (this.settingMode == 1) {
				Intent it = new Intent(this, TradeSettingPreference.class);
				startActivity(it);
				selectTab(this.currentTab);
				break;
			} else {
				this.currentTab = tab;
				return true;
			}
		}
		// Reached only from the mode-1 settings branch.
		return false;
	}

	// ===========================================================================================
	// Events
	// ===========================================================================================
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		StockFormatter.normalizeDensity(this);
		Logger.logDebugTag("TradeActivity", "----- onConfigurationChanged -----" + this.currentTab);
		// Metrics are refreshed first because the layout calls below read displayMetrics and
		// contentWidth.
		this.app.initScreenMetrics();
		int tabHeight = (int) this.getResources().getDimension(R.dimen.title_height);
		Logger.logDebugTag("TradeActivity", "Screen width = " + this.app.displayMetrics.widthPixels);
		Logger.logDebugTag("TradeActivity", "View width = " + this.app.contentWidth);

		// Tabs span the full screen width, while the content area is set to contentWidth.
		super.layoutTabs(this.app.displayMetrics.widthPixels, tabHeight);

		contentLayoutParams.width = this.app.contentWidth;

		// Only the active market's child activities receive the new configuration, chosen by
		// tradeShFlag; any that are null are skipped.
		if (QLMobile.tradeShFlag == false) {
			// 港股 >>
			if (this.app.hkBuySellActivity != null)
				this.app.hkBuySellActivity.applyConfiguration(newConfig);
			if (this.app.hkKeepActivity != null)
				this.app.hkKeepActivity.handleConfigChange(newConfig);
			if (this.app.hkIpoActivity != null)
				this.app.hkIpoActivity.rebuildForConfig(newConfig);
		} else {
			// 沪A >>
			if (this.app.shBuySellActivity != null)
				this.app.shBuySellActivity.applyConfiguration(newConfig);
			if (this.app.shKeepActivity != null)
				this.app.shKeepActivity.handleConfigChange(newConfig);
			if (this.app.shTransferActivity != null)
				this.app.shTransferActivity.applyConfiguration(newConfig);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The confirmation dialog is not cancelable, so only its two buttons close it.
			AlertDialog ad = new AlertDialog.Builder(this).setTitle(R.string.prompt_exit)
					.setIcon(android.R.drawable.ic_menu_help)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Closes the trade session if one exists, then finishes and ends the
							// whole process with System.exit(0).
							if (app.tradeSession != null) {
								app.tradeSession.close();
							}
							finish();
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			// Consuming the back key keeps the base class from handling it while the dialog
			// decides.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
