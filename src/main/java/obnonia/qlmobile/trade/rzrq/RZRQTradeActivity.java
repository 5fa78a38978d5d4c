/*
 * Hosts the trading tabs and builds them from the "rzrq" section of the trade config: "num" gives
 * the entry count, and each "menuN" entry gives a tab title and a numeric id. createTabIntent maps
 * each id to the activity shown in its tab. shouldSwitchTo then handles per-tab behavior when the
 * user switches tabs. Back asks for confirmation before closing the trade session and ending the
 * process. A configuration change recomputes screen metrics and lays the tabs out again.
 */
package obnonia.qlmobile.trade.rzrq;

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
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.ui.TradeSettingActivity;
import obnonia.qlmobile.trade.ui.TradeSettingPreference;
import obnonia.qlmobile.trade.ui.sh.SH_TradeTransferActivity;
import obnonia.qlmobile.ui.ScrollableTabActivity;

public class RZRQTradeActivity extends ScrollableTabActivity {
	Context context;
	QLMobile app;
	/**
	 * Position of the last tab accepted, so that opening settings as a separate screen can snap
	 * the selection back to it.
	 */
	private int currentTab3 = 0;
	private int settingUi = 0;// 0-普通风格， 1-特殊风格

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logDebugTag("RZRQTradeActivity", "onCreate");

		app = (QLMobile) this.getApplication();
		context = this;

		app.rzrqTradeActivity = this;

		// Must run before setContentView, which setupTabs calls next; Android rejects window
		// features requested after content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setupTabs();
		selectTab(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.logDebugTag("RZRQTradeActivity", "onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebugTag("RZRQTradeActivity", "onResume -> isLogin = " + app.tradeWaiting);
	}

	private void setupTabs() {
		setContentView(R.layout.tradetabhost);

		Intent intent = null;

		// With no "num" key the default of 0 builds no tabs at all.
		int menus = app.tradeCfg.getInt("rzrq", "num", 0);

		for (int i = 0; i < menus; ++i) {
			String menu = "menu" + (i + 1);

			String item = app.tradeCfg.getString("rzrq", menu, "");

			// Blank entries are skipped, but numbering of later menuN keys still goes on.
			if (item.length() <= 0)
				continue;

			String title = DataUtil.extractField(item, 1, ',');
			int id = DataUtil.parseIntField(item, 3, ',');

			intent = createTabIntent(id);
			// Ids that createTabIntent does not map produce no tab.
			if (intent != null)
				addStateTab(title, id, 0, intent);
		}

		settingUi = app.tradeCfg.getInt("main", "setting_ui", 0);// 0-默认普通版本 1-定制版本
		int height = (int) this.getResources().getDimension(R.dimen.title_height);

		// The same title height sizes the tab strip and pushes the content below it.
		initTabs(app.contentWidth, height);
		contentLayoutParams.topMargin = height;

		this.setTabMode(1);
		this.setNormalStates(R.drawable.sh_trade_tab_hl, R.drawable.sh_trade_tab_bg);
		this.setFirstTabStates(R.drawable.sh_trade_tab_left_hl, R.drawable.sh_trade_tab_left);
		this.setLastTabStates(R.drawable.sh_trade_tab_right_hl, R.drawable.sh_trade_tab_right);

		rebuildTabs();
	}

	/**
	 * Returns null for unknown ids, and for id 54 when settingUi is neither 0 nor 1.
	 */
	private Intent createTabIntent(int id) {
		Intent intent = null;

		switch (id) {
		case 51:
			intent = new Intent(this, RR_TradeBuySellActivity.class);
			break;
		case 52:
			intent = new Intent(this, RR_TradeKeepActivity.class);
			break;
		case 53:
			intent = new Intent(this, RR_TradeQueryActivity2.class);
			break;
		case 54:
			if (settingUi == 0) {
				intent = new Intent(this, TradeSettingActivity.class);
			} else if (settingUi == 1) {
				intent = new Intent(this, TradeSettingPreference.class);
			}

			break;
		case 55:
			intent = new Intent(this, SH_TradeTransferActivity.class);
			break;
		case 56:
			intent = new Intent(this, RR_TradeBuySellSpecActivity.class);
			break;
		default:
			break;
		}

		return intent;
	}

	@Override
	public boolean shouldSwitchTo(int position, int id) {
		super.shouldSwitchTo(position, id);

		// Every tab change clears the busy flag, so a query view's next requestPage is not
		// skipped.
		app.tradeBusy = false;

		if (id == 54) {
			// In the custom settings style, settings open as their own activity; the selection is
			// reset to currentTab3 and false refuses the switch.
			if (settingUi == 1) {
				Intent intent = new Intent(this, TradeSettingPreference.class);
				startActivity(intent);

				// rollback to current tab
				selectTab(currentTab3);
				return false;
			}

			currentTab3 = position;
		} else if (id == 51) {
			// Tabs 51 and 56 return their activity to its list page if it exists, and leave
			// currentTab3 unchanged.
			if (app.rrBuySellActivity != null) {
				app.rrBuySellActivity.showListPage();
			}
		} else if (id == 56) {
			if (app.rrBuySellSpecActivity != null) {
				app.rrBuySellSpecActivity.showListPage();
			}
		} else
			currentTab3 = position;

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder dlg;
			// The dialog cannot be cancelled by touch or back, so the user must pick a button;
			// cancelling does nothing.
			dlg = new AlertDialog.Builder(this).setTitle(R.string.prompt_exit).setIcon(
					android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							if (app.tradeSession != null) {
								app.tradeSession.close();
							}

							finish();
							// Ends the whole process after the session is closed, not just this
							// activity.
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});

			dlg.show();

			// Consumes back so the default finish does not run before the user confirms.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		StockFormatter.normalizeDensity(this);
		Logger.logDebugTag("RZRQTradeActivity", "----- onConfigurationChanged -----" + currentTab3);

		app.initScreenMetrics();
		int height = (int) this.getResources().getDimension(R.dimen.title_height);

		Logger.logDebugTag("RZRQTradeActivity", "Screen width = " + app.displayMetrics.widthPixels);
		Logger.logDebugTag("RZRQTradeActivity", "View width = " + app.contentWidth);

		// Tabs span the full display width, while the content area takes app.contentWidth after
		// the metrics are recomputed.
		layoutTabs(app.displayMetrics.widthPixels, height);

		contentLayoutParams.width = app.contentWidth;

		if (app.rrBuySellActivity != null) {
			app.rrBuySellActivity.handleConfigChange(newConfig);
		}
	}
}
