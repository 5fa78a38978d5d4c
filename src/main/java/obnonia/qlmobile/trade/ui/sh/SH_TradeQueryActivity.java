/*
 * Hosts the trade query screens in one ViewFlipper: a menu page with nine entry buttons and nine
 * query pages, each holding an SH_TradeQuery_Base found by the id trade_query_base. A click on a
 * menu button or a top-bar button goes through switchTab, which flips to that tab's page, makes
 * its query the current one, loads its columns and requests a fresh first load; onResume repeats
 * that load. currentTab decides whether a flip happens and which way it animates, while
 * selectedButton tracks which top-bar button is highlighted. The activity stores itself on the
 * application object, and its three dialogs each reset trading through the main tab host when
 * confirmed.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

/**
 * 查询交易主界面
 */
public class SH_TradeQueryActivity extends Activity {
	/**
	 * Application object, cast in onCreate; it carries shared trade state and the reference back
	 * to this activity that the dialogs use.
	 */
	QLMobile app;
	Context context;

	private Animation inLeftAnim;
	private Animation outLeftAnim;
	private Animation inRightAnim;
	private Animation outRightAnim;
	/**
	 * Between flips it holds exactly one child, the page now shown, because showPage adds the new
	 * page and then removes the old one at index 0.
	 */
	private ViewFlipper flipper;

	private View listPage; // 列表页
	private View bargainPage; // 当日成交
	private View entrustPage; // 当日委托
	private View hisBargainPage; // 历史成交
	private View hisEntrustPage; // 历史委托
	private View fundPage; // 当日资金
	private View transFundPage; // 资金流水
	private View jiaoGePage; // 交割单
	private View cxphPage; // 查询持仓
	private View cxzqPage; // 查询证券

	/**
	 * 当前子功能
	 */
	public int currentTab = 1;

	/**
	 * Top bar of query buttons, hidden while the menu list is shown and made visible again by
	 * switchTab.
	 */
	private View buttonLayout;

	private Button dailyTradeButton;
	private Button dailyEntrustButton;
	private Button historyTradeButton;
	private Button historyEntrustButton;
	private Button dailyFundButton;
	private Button fundFlowButton;
	private Button deliveryButton;
	private Button stockHoldingButton;
	private Button bondQueryButton;

	/**
	 * Top-bar button currently drawn highlighted; null until the first selection, and not cleared
	 * by showMainList, which only redraws it as unselected.
	 */
	private View selectedButton;
	private Button dailyTradeTabButton;
	private Button dailyEntrustTabButton;
	private Button historyTradeTabButton;
	private Button historyEntrustTabButton;
	private Button fundTabButton;
	private Button fundFlowTabButton;
	private Button deliveryTabButton;
	private Button stockHoldingTabButton;
	private Button bondQueryTabButton;

	/**
	 * 当前显示查询列表
	 */
	private SH_TradeQuery_Base currentQuery;

	/**
	 * 标签按钮的单击事件侦听
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		// Clicks on the nine menu-page buttons map to their top-bar twin, which is highlighted
		// directly without un-highlighting a previous one; any other view, which here means a
		// top-bar button, goes through selectButton, which does both.
		public void onClick(View v) {
			if (v == dailyTradeTabButton) {
				dailyTradeButton.setTextColor(Color.WHITE);
				dailyTradeButton
						.setBackgroundResource(R.drawable.sh_trade_bt1h);
				selectedButton = dailyTradeButton;
				switchTab(3);

			} else if (v == dailyEntrustTabButton) {
				dailyEntrustButton.setTextColor(Color.WHITE);
				dailyEntrustButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = dailyEntrustButton;
				switchTab(2);

			} else if (v == historyTradeTabButton) {
				historyTradeButton.setTextColor(Color.WHITE);
				historyTradeButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = historyTradeButton;
				switchTab(5);

			} else if (v == historyEntrustTabButton) {
				Logger.logErrorTag("历史委托", "sh_tradequeryactivity");
				historyEntrustButton.setTextColor(Color.WHITE);
				historyEntrustButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = historyEntrustButton;
				switchTab(4);

			} else if (v == fundTabButton) {
				dailyFundButton.setTextColor(Color.WHITE);
				dailyFundButton.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = dailyFundButton;
				switchTab(6);

			} else if (v == fundFlowTabButton) {
				fundFlowButton.setTextColor(Color.WHITE);
				fundFlowButton.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = fundFlowButton;
				switchTab(7);

			} else if (v == deliveryTabButton) {
				deliveryButton.setTextColor(Color.WHITE);
				deliveryButton.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = deliveryButton;
				switchTab(8);

			} else if (v == stockHoldingTabButton) {
				stockHoldingButton.setTextColor(Color.WHITE);
				stockHoldingButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = stockHoldingButton;
				switchTab(9);

			} else if (v == bondQueryTabButton) {
				bondQueryButton.setTextColor(Color.WHITE);
				bondQueryButton.setBackgroundResource(R.drawable.sh_trade_bt3h);
				selectedButton = bondQueryButton;
				switchTab(10);
			} else {
				selectButton(v);
			}
		}
	};

	/**
	 * Inflates every page up front, but only listPage is added to the flipper; the others join it
	 * only when showPage flips to them. Fills currentTab's starting value of 1, the menu page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query);
		app = (QLMobile) getApplication();
		context = this;
		// Stores this instance on the application; the dialog methods reach their context through
		// this field rather than through this.
		app.shQueryActivity = this;

		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		flipper = (ViewFlipper) findViewById(R.id.flipper);

		listPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_list, null);
		flipper.addView(listPage);

		// Menu buttons are looked up inside listPage, not the activity layout, because listPage is
		// inflated separately and only lives in the flipper.
		dailyTradeTabButton = (Button) listPage.findViewById(R.id.button_1);
		dailyTradeTabButton.setOnClickListener(tabClickListener);
		dailyEntrustTabButton = (Button) listPage.findViewById(R.id.button_2);
		dailyEntrustTabButton.setOnClickListener(tabClickListener);
		historyTradeTabButton = (Button) listPage.findViewById(R.id.button_3);
		historyTradeTabButton.setOnClickListener(tabClickListener);
		fundFlowTabButton = (Button) listPage.findViewById(R.id.button_4);
		fundFlowTabButton.setOnClickListener(tabClickListener);
		stockHoldingTabButton = (Button) listPage.findViewById(R.id.button_5);
		stockHoldingTabButton.setOnClickListener(tabClickListener);
		bondQueryTabButton = (Button) listPage.findViewById(R.id.button_6);
		bondQueryTabButton.setOnClickListener(tabClickListener);
		historyEntrustTabButton = (Button) listPage.findViewById(R.id.button_7);
		historyEntrustTabButton.setOnClickListener(tabClickListener);
		fundTabButton = (Button) listPage.findViewById(R.id.button_8);
		fundTabButton.setOnClickListener(tabClickListener);
		deliveryTabButton = (Button) listPage.findViewById(R.id.button_9);
		deliveryTabButton.setOnClickListener(tabClickListener);

		entrustPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_entrust, null);
		bargainPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_bargain, null);
		hisBargainPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_hisbargain, null);
		hisEntrustPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_hisentrust, null);
		fundPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_fund, null);
		transFundPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_transfund, null);
		jiaoGePage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_jiaoge, null);
		cxphPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_cxph, null);
		cxzqPage = LayoutInflater.from(this).inflate(
				R.layout.sh_trade_query_cxzq, null);

		// Top-bar buttons come from the activity layout itself, and all start with black text, the
		// unselected look.
		buttonLayout = (View) findViewById(R.id.trade_button_layout);
		dailyTradeButton = (Button) findViewById(R.id.button_DRCJ);
		dailyTradeButton.setOnClickListener(tabClickListener);
		dailyTradeButton.setTextColor(Color.BLACK);
		dailyEntrustButton = (Button) findViewById(R.id.button_DRWT);
		dailyEntrustButton.setOnClickListener(tabClickListener);
		dailyEntrustButton.setTextColor(Color.BLACK);
		historyTradeButton = (Button) findViewById(R.id.button_LSCJ);
		historyTradeButton.setOnClickListener(tabClickListener);
		historyTradeButton.setTextColor(Color.BLACK);
		historyEntrustButton = (Button) findViewById(R.id.button_LSWT);
		historyEntrustButton.setOnClickListener(tabClickListener);
		historyEntrustButton.setTextColor(Color.BLACK);
		dailyFundButton = (Button) findViewById(R.id.button_DRZJ);
		dailyFundButton.setOnClickListener(tabClickListener);
		dailyFundButton.setTextColor(Color.BLACK);
		fundFlowButton = (Button) findViewById(R.id.button_ZJMX);
		fundFlowButton.setOnClickListener(tabClickListener);
		fundFlowButton.setTextColor(Color.BLACK);
		deliveryButton = (Button) findViewById(R.id.button_JGD);
		deliveryButton.setOnClickListener(tabClickListener);
		deliveryButton.setTextColor(Color.BLACK);
		stockHoldingButton = (Button) findViewById(R.id.button_CXPH);
		stockHoldingButton.setOnClickListener(tabClickListener);
		stockHoldingButton.setTextColor(Color.BLACK);
		bondQueryButton = (Button) findViewById(R.id.button_CXZQ);
		bondQueryButton.setOnClickListener(tabClickListener);
		bondQueryButton.setTextColor(Color.BLACK);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null until the first switchTab, so resuming while on the menu list sends no request.
		if (currentQuery != null) {
			currentQuery.loadColumns();
			currentQuery.requestData(1);
		}
	}

	/**
	 * 选择顶部标签按钮
	 */
	private void selectButton(View v) {
		// Restores the unselected drawable of the previous button: the daily-trade and bond-query
		// buttons have their own end shapes (bt1, bt3), every other button uses bt2.
		if (selectedButton != null) {
			if (selectedButton == dailyTradeButton) {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt1);
			} else if (selectedButton == bondQueryButton) {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt3);
			} else {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt2);
			}
			((Button) selectedButton).setTextColor(Color.BLACK);
		}

		// Highlights the new button with the matching "h" drawable and white text before switching
		// pages.
		if (v == dailyTradeButton) {
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		} else if (v == bondQueryButton) {
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		} else {
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		}
		((Button) v).setTextColor(Color.WHITE);

		selectedButton = v;
		if (v == dailyTradeButton) {
			switchTab(3);
		} else if (v == dailyEntrustButton) {
			switchTab(2);
		} else if (v == historyTradeButton) {
			switchTab(5);
		} else if (v == historyEntrustButton) {
			switchTab(4);
		} else if (v == dailyFundButton) {
			switchTab(6);
		} else if (v == fundFlowButton) {
			switchTab(7);
		} else if (v == deliveryButton) {
			switchTab(8);
		} else if (v == stockHoldingButton) {
			switchTab(9);
		} else if (v == bondQueryButton) {
			switchTab(10);
		}
	}

	/**
	 * 切换子功能
	 * @param tabId
	 */
	public void switchTab(int tabId) {
		// 根据菜单号，设置切换动画，显示相应的子界面。
		// 并取得与之关联的查询基类 SH_TradeQuery_Base
		if (3 == tabId) {
			// Tab numbers: 1 menu list, 2 daily entrusts, 3 daily trades, 4 history entrusts, 5
			// history trades, 6 daily funds, 7 fund flow, 8 delivery, 9 holdings, 10 securities;
			// their order sets the flip direction in showPage. Calling with the tab already shown
			// skips the flip but still reloads columns and data, and requestData(1) asks for a
			// fresh load from the start.
			showPage(3, bargainPage);
			currentQuery = getQueryBase(bargainPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (2 == tabId) {
			showPage(2, entrustPage);
			currentQuery = getQueryBase(entrustPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (5 == tabId) {
			showPage(5, hisBargainPage);
			currentQuery = getQueryBase(hisBargainPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (4 == tabId) {
			showPage(4, hisEntrustPage);
			currentQuery = getQueryBase(hisEntrustPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (6 == tabId) {
			showPage(6, fundPage);
			currentQuery = getQueryBase(fundPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (7 == tabId) {
			showPage(7, transFundPage);
			currentQuery = getQueryBase(transFundPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (8 == tabId) {
			showPage(8, jiaoGePage);
			currentQuery = getQueryBase(jiaoGePage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (9 == tabId) {
			showPage(9, cxphPage);
			currentQuery = getQueryBase(cxphPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		} else if (10 == tabId) {
			showPage(10, cxzqPage);
			currentQuery = getQueryBase(cxzqPage);
			currentQuery.loadColumns();
			currentQuery.requestData(1);

		}
		// Runs for any tab number, even one matched by no branch above, so the top bar always
		// shows afterwards; only showMainList hides it.
		if (buttonLayout.getVisibility() != View.VISIBLE) {
			buttonLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按界面布局，得到相应的查询数据类
	 */
	private SH_TradeQuery_Base getQueryBase(View page) {
		// Returns null only for a null page; every page is inflated in onCreate, so after that a
		// query view is found each time. It also sets the query's back-reference to this activity,
		// which refreshAllQueries relies on as well.
		SH_TradeQuery_Base queryBase = null;
		if (page != null) {
			queryBase = (SH_TradeQuery_Base) page
					.findViewById(R.id.trade_query_base);
			queryBase.activity = this;
		}
		return queryBase;
	}

	/**
	 * 显示子功能界面(页面)
	 */
	private void showPage(int newTab, View page) {
		// Does nothing when the tab is already shown, which also stops the same page from being
		// added to the flipper twice. A higher tab number slides with the left animations, a lower
		// one with the right ones: going from tab 1 to 3 uses left, then from 3 to 2 uses right.
		if (newTab != currentTab) {
			flipper.addView(page);

			Animation inAnim = inLeftAnim;
			Animation outAnim = outLeftAnim;
			if (newTab > currentTab) {
				inAnim = inLeftAnim;
				outAnim = outLeftAnim;
			} else {
				inAnim = inRightAnim;
				outAnim = outRightAnim;
			}
			currentTab = newTab;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);

			// The new page is child 1 after addView; showNext displays it, and removing child 0
			// drops the old page so it can be added again later.
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}

	/**
	 * 显示子功能列表
	 */
	public void showMainList() {
		// Flips back to the menu page as tab 1 and hides the top bar; the highlight is cleared
		// here because the next menu click highlights its button without un-highlighting the old
		// one.
		showPage(1, listPage);
		buttonLayout.setVisibility(View.GONE);
		if (selectedButton != null) {
			if (selectedButton == dailyTradeButton) {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt1);
			} else if (selectedButton == bondQueryButton) {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt3);
			} else {
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt2);
			}
			((Button) selectedButton).setTextColor(Color.BLACK);
		}
	}

	/**
	 * 刷新查询界面数据
	 */
	public void refreshAllQueries() {
		// Calls resetDates on the query of every page, shown or not, and reloads no data itself.
		SH_TradeQuery_Base queryBase_Bargain = getQueryBase(bargainPage);
		if (queryBase_Bargain != null) {
			queryBase_Bargain.resetDates();
		}

		SH_TradeQuery_Base queryBase_Entrust = getQueryBase(entrustPage);
		if (queryBase_Entrust != null) {
			queryBase_Entrust.resetDates();
		}

		SH_TradeQuery_Base queryBase_HisBargain = getQueryBase(hisBargainPage);
		if (queryBase_HisBargain != null) {
			queryBase_HisBargain.resetDates();
		}

		SH_TradeQuery_Base queryBase_HisEntrust = getQueryBase(hisEntrustPage);
		if (queryBase_HisEntrust != null) {
			queryBase_HisEntrust.resetDates();
		}

		SH_TradeQuery_Base queryBase_Fund = getQueryBase(fundPage);
		if (queryBase_Fund != null) {
			queryBase_Fund.resetDates();
		}

		SH_TradeQuery_Base queryBase_TransFund = getQueryBase(transFundPage);
		if (queryBase_TransFund != null) {
			queryBase_TransFund.resetDates();
		}

		SH_TradeQuery_Base queryBase_JiaoGe = getQueryBase(jiaoGePage);
		if (queryBase_JiaoGe != null) {
			queryBase_JiaoGe.resetDates();
		}

		SH_TradeQuery_Base queryBase_CXPH = getQueryBase(cxphPage);
		if (queryBase_CXPH != null) {
			queryBase_CXPH.resetDates();
		}

		SH_TradeQuery_Base queryBase_CXZQ = getQueryBase(cxzqPage);
		if (queryBase_CXZQ != null) {
			queryBase_CXZQ.resetDates();
		}
	}

	/**
	 * Skips Activity's default key handling and reports every key as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * 显示交易超时对话框
	 */
	public void showTimeoutDialog() {
		// Uses the hosting parent activity as the dialog context, so this relies on the activity
		// being embedded in another. Confirming calls resetTrade on the main tab host; the lock
		// and disconnect dialogs below follow the same pattern.
		new AlertDialog.Builder(app.shQueryActivity.getParent()) // 设置对话框的上下文
				.setTitle(R.string.trade_timeout_title)
				// 设置对话框的标题
				.setMessage(R.string.trade_timeout_msg)
				// 设置对话框的内容
				.setPositiveButton("确定", new AlertDialog.OnClickListener() {// 设置确定按钮的事件监听器
							public void onClick(DialogInterface dialog, int which) {
								app.mainTabHost.resetTrade();

							}
						}).create() // 构造对话框
				.show(); // 显示对话框
	}

	/**
	 * 显示交易锁定对话框
	 */
	public void showLockDialog() {
		new AlertDialog.Builder(app.shQueryActivity.getParent()) // 设置对话框的上下文
				.setTitle(R.string.trade_lock_title)
				// 设置对话框的标题
				.setMessage(R.string.trade_lock_msg)
				// 设置对话框的内容
				.setPositiveButton("确定", new AlertDialog.OnClickListener() {// 设置确定按钮的事件监听器
							public void onClick(DialogInterface dialog, int which) {
								app.mainTabHost.resetTrade();

							}
						}).create() // 构造对话框
				.show(); // 显示对话框
	}

	/**
	 * 显示与券商服务器断开对话框
	 */
	public void showDisconnectDialog() {
		// Unlike the other two dialogs, this one is not cancelable, so back or an outside touch
		// cannot close it; the confirm button, which calls resetTrade, is its way out.
		new AlertDialog.Builder(app.shQueryActivity.getParent()) // 设置对话框的上下文
				.setTitle(R.string.trade_disconnect_title)
				// 设置对话框的标题
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				// 设置对话框的内容
				.setPositiveButton("确定", new AlertDialog.OnClickListener() {// 设置确定按钮的事件监听器
							public void onClick(DialogInterface dialog, int which) {
								app.mainTabHost.resetTrade();

							}
						}).create() // 构造对话框
				.show(); // 显示对话框
	}
}
