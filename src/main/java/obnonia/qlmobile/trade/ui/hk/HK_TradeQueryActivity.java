/*
 * Hosts the trade query screens in one ViewFlipper that holds only the page being shown: a list of
 * six navigation buttons (index 1) or one of six query pages (indices 2 to 7). A navigation or tab
 * button leads to showPage, which swaps the flipper child through switchView, finds the
 * HK_TradeQuery_Base inside the new page, reloads its config and requests its data. selectedTab
 * tracks the highlighted tab button, and canSwitchTab with a one-second timer limits how often
 * selectTab can change pages. The timeout, lock and disconnect dialogs all end by calling
 * app.mainTabHost.resetTrade().
 */
package obnonia.qlmobile.trade.ui.hk;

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

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

/**
 * 查询页面 包括6个查询页面 由一个ViewFlipper加载
 */
public class HK_TradeQueryActivity extends Activity
{

	/*
	 * 布局相关
	 */
	private ViewFlipper flipper;
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;

	private View queryListView; // 按钮列表
	private View bargainView; // 当日成交
	private View entrustView; // 当日委托
	private View hisBargainView; // 历史成交
	private View merBargainView; // 电子对账单
	private View transStockView; // 交易委托流水
	private View transFundView; // 港币资金流水

	private Button navButton1; // 当日成交
	private Button navButton2; // 当日委托
	private Button navButton3; // 历史成交
	private Button navButton4; // 成交汇总
	private Button navButton5; // 交易流水
	private Button navButton6; // 资金流水

	private Button todayDealButton; // 当日成交
	private Button todayEntrustButton; // 当日委托
	private Button historyDealButton; // 历史成交
	private Button dealSummaryButton; // 成交汇总
	private Button stockFlowButton; // 股票流水
	private Button fundDetailButton; // 资金明细

	private View tradeButtonLayout; // 交易类型切换按钮的布局

	/**
	 * The page last shown by showPage; onResume reloads and requeries it, and it stays null until
	 * some page has been shown.
	 */
	private HK_TradeQuery_Base currentQueryBase;

	/**
	 * Index of the displayed flipper page: 1 is the button list, 2 to 7 the query pages;
	 * switchView compares against it to skip switching to the page already shown.
	 */
	public int currentIndex = 1; // 当前显示的页

	/*
	 * 依赖对象相关
	 */
	QLMobile app;
	Context context;

	/*
	 * 状态相关
	 */
	private boolean canSwitchTab = true; // 是否可以切换内容

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hk_trade_query);

		app = (QLMobile) getApplication();
		context = this;
		// Registers this activity on the app object; the dialog methods reach the parent activity
		// through this field.
		app.hkQueryActivity = this;
		// init views
		{
			slideInLeft = AnimationUtils.loadAnimation(this,
					R.anim.anim_in_left);
			slideOutLeft = AnimationUtils.loadAnimation(this,
					R.anim.anim_out_left);
			slideInRight = AnimationUtils.loadAnimation(this,
					R.anim.anim_in_right);
			slideOutRight = AnimationUtils.loadAnimation(this,
					R.anim.anim_out_right);

			flipper = (ViewFlipper) findViewById(R.id.flipper);

			queryListView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_list, null);
			// The button list is the only initial child, matching the starting currentIndex of 1.
			flipper.addView(queryListView);
			navButton1 = (Button) queryListView.findViewById(R.id.button_1);
			navButton1.setOnClickListener(tabClickListener);
			navButton2 = (Button) queryListView.findViewById(R.id.button_2);
			navButton2.setOnClickListener(tabClickListener);
			navButton3 = (Button) queryListView.findViewById(R.id.button_3);
			navButton3.setOnClickListener(tabClickListener);
			navButton4 = (Button) queryListView.findViewById(R.id.button_4);
			navButton4.setOnClickListener(tabClickListener);
			navButton5 = (Button) queryListView.findViewById(R.id.button_5);
			navButton5.setOnClickListener(tabClickListener);
			navButton6 = (Button) queryListView.findViewById(R.id.button_6);
			navButton6.setOnClickListener(tabClickListener);

			// Query pages are inflated once here but added to the flipper only when switchView
			// shows them.
			entrustView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_entrust, null);
			bargainView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_bargain, null);
			hisBargainView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_hisbargain, null);
			merBargainView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_merbargain, null);
			transStockView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_transstock, null);
			transFundView = LayoutInflater.from(this).inflate(
					R.layout.hk_trade_query_transfund, null);

			// The tab buttons live in the activity layout rather than in a flipper page, so they
			// stay in place while pages change.
			tradeButtonLayout = findViewById(R.id.trade_button_layout);
			todayDealButton = (Button) findViewById(R.id.button_DRCJ);
			todayDealButton.setOnClickListener(tabClickListener);
			todayDealButton.setTextColor(Color.BLACK);
			todayEntrustButton = (Button) findViewById(R.id.button_DRWT);
			todayEntrustButton.setOnClickListener(tabClickListener);
			todayEntrustButton.setTextColor(Color.BLACK);
			historyDealButton = (Button) findViewById(R.id.button_LSCJ);
			historyDealButton.setOnClickListener(tabClickListener);
			historyDealButton.setTextColor(Color.BLACK);
			dealSummaryButton = (Button) findViewById(R.id.button_CJHB);
			dealSummaryButton.setOnClickListener(tabClickListener);
			dealSummaryButton.setTextColor(Color.BLACK);
			stockFlowButton = (Button) findViewById(R.id.button_GPWL);
			stockFlowButton.setOnClickListener(tabClickListener);
			stockFlowButton.setTextColor(Color.BLACK);
			fundDetailButton = (Button) findViewById(R.id.button_ZJMX);
			fundDetailButton.setOnClickListener(tabClickListener);
			fundDetailButton.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Query页关闭
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	/**
	 * Query恢复
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (currentQueryBase != null)
		{
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}

	}

	/*********************************/
	/* Local data definitions: */
	/*********************************/
	/** 当前选中的Tab */
	private View selectedTab;

	// 布局中的Tab选择监听事件
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The six list buttons bypass selectTab: they highlight the matching tab and call
			// showPage directly, with no one-second lock and no reset of the previous tab's look.
			// Each maps to the tab in the same slot, e.g. navButton1 to todayDealButton and page
			// 3.
			if (v == navButton1)
			{
				todayDealButton.setTextColor(Color.WHITE);
				todayDealButton.setBackgroundResource(R.drawable.sh_trade_bt1h);
				selectedTab = todayDealButton;
				showPage(3);
			}
			else if (v == navButton2)
			{
				todayEntrustButton.setTextColor(Color.WHITE);
				todayEntrustButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedTab = todayEntrustButton;
				showPage(2);
			}
			else if (v == navButton3)
			{
				historyDealButton.setTextColor(Color.WHITE);
				historyDealButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedTab = historyDealButton;
				showPage(4);
			}
			else if (v == navButton4)
			{
				dealSummaryButton.setTextColor(Color.WHITE);
				dealSummaryButton
						.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedTab = dealSummaryButton;
				showPage(5);
			}
			else if (v == navButton5)
			{
				stockFlowButton.setTextColor(Color.WHITE);
				stockFlowButton.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedTab = stockFlowButton;
				showPage(6);
			}
			else if (v == navButton6)
			{
				fundDetailButton.setTextColor(Color.WHITE);
				fundDetailButton.setBackgroundResource(R.drawable.sh_trade_bt3h);
				selectedTab = fundDetailButton;
				showPage(7);
			}
			else
			{
				// Any other view is treated as one of the tab buttons.
				selectTab(v);
			}
		}
	};

	/**
	 * 切换选中Tab
	 * 
	 * @param v
	 *            新的选中的Tab
	 */
	private void selectTab(View v)
	{
		if (v == null)
		{
			Logger.logErrorTag("HK_TradeQueryActivity",
					"clickTab -> v==null!");
			return;
		}

		// Tapping the tab already selected does nothing and schedules no timer.
		if (v == selectedTab)
		{
			return;
		}

		// A timer task is scheduled on every attempt, even one about to be refused, and each sets
		// canSwitchTab back to true after one second, so after a switch further taps are ignored
		// until a second has passed.
		scheduleTabUnlock();
		if (!canSwitchTab)
		{
			return;
		}
		canSwitchTab = false;

		if (selectedTab != null)
		{
			// todayDealButton uses the bt1 drawables, fundDetailButton the bt3 ones and the four
			// middle tabs the bt2 ones; the h variant marks the selected tab.
			if (selectedTab == todayDealButton)
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
			}
			else if (selectedTab == fundDetailButton)
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
			}
			else
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
			}

			((Button) selectedTab).setTextColor(Color.BLACK);
		}

		if (v == todayDealButton)
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		}
		else if (v == fundDetailButton)
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		}
		else
		{
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		}

		((Button) v).setTextColor(Color.WHITE);
		selectedTab = v;

		// Same tab-to-page mapping as tabClickListener: entrust 2, today's deals 3, history 4,
		// summary 5, stock flow 6, fund detail 7.
		if (v == todayDealButton)
		{
			showPage(3);
		}
		else if (v == todayEntrustButton)
		{
			showPage(2);
		}
		else if (v == historyDealButton)
		{
			showPage(4);
		}
		else if (v == dealSummaryButton)
		{
			showPage(5);
		}
		else if (v == stockFlowButton)
		{
			showPage(6);
		}
		else if (v == fundDetailButton)
		{
			showPage(7);
		}
	}

	/**
	 * 显示当前Tab内容
	 * 
	 * @param index
	 *            当日委托2 当日成交3 历史成交4 成交汇总5 股票流水6 资金明细7
	 */
	public void showPage(int index)
	{
		// Every branch runs the same three steps: show the view, point currentQueryBase at its
		// HK_TradeQuery_Base, then loadConfig before requestData(1). Asking for the page already
		// shown skips the flipper change but still reloads its data.
		if (3 == index)
		{
			switchView(3, bargainView);
			currentQueryBase = findQueryBase(bargainView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}
		else if (2 == index)
		{
			switchView(2, entrustView);
			currentQueryBase = findQueryBase(entrustView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}
		else if (4 == index)
		{
			switchView(4, hisBargainView);
			currentQueryBase = findQueryBase(hisBargainView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}
		else if (5 == index)
		{
			switchView(5, merBargainView);
			currentQueryBase = findQueryBase(merBargainView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}
		else if (6 == index)
		{
			switchView(6, transStockView);
			currentQueryBase = findQueryBase(transStockView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}
		else if (7 == index)
		{
			switchView(7, transFundView);
			currentQueryBase = findQueryBase(transFundView);
			currentQueryBase.loadConfig();
			currentQueryBase.requestData(1);
		}

		// The tab bar becomes visible for any index, even one outside 2 to 7 that shows no page.
		if (tradeButtonLayout.getVisibility() != View.VISIBLE)
		{
			tradeButtonLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 返回把所有子页面转换为基类后的基类 */
	private HK_TradeQuery_Base findQueryBase(View pageView)
	{
		HK_TradeQuery_Base base = null;
		// A null page gives null; otherwise the view with id trade_query_base is cast and its
		// activity field set to this, so every lookup renews that link.
		if (pageView == null)
		{

		}
		else
		{
			base = (HK_TradeQuery_Base) pageView
					.findViewById(R.id.trade_query_base);
			base.activity = this;
		}

		return base;
	}

	/** 切换到指定的View。index为新页的序号 */
	private void switchView(int index, View view)
	{
		if (index == currentIndex)
		{
			return;
		}

		// The new page is added after the current one, shown, and the old one at index 0 removed,
		// leaving one child. Example: from the list (1) to page 3 the flipper holds list then
		// bargain, showNext displays bargain, and removing index 0 leaves only bargain. As only
		// the displayed page is ever a child and the same index returns early, no view is added
		// twice.
		flipper.addView(view);

		Animation inAni = slideInLeft;
		Animation outAni = slideOutLeft;
		if (index > currentIndex)
		{
			inAni = slideInLeft;
			outAni = slideOutLeft;
		}
		else
		{
			inAni = slideInRight;
			outAni = slideOutRight;
		}

		currentIndex = index;
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	/** 恢复各个控件到默认状态 */
	public void resetTabs()
	{
		// Returns to the button list and hides the tab bar; selectedTab keeps its value, only its
		// look is restored.
		switchView(1, queryListView);
		tradeButtonLayout.setVisibility(View.GONE);

		if (selectedTab != null)
		{
			if (selectedTab == todayDealButton)
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
			}
			else if (selectedTab == fundDetailButton)
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
			}
			else
			{
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);
			}

			((Button) selectedTab).setTextColor(Color.BLACK);
		}
	}

	/**
	 * 刷新子页
	 */
	public void refreshQueryBases()
	{
		// Calls refreshDates on every query page, shown or not.
		HK_TradeQuery_Base queryBase = findQueryBase(bargainView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}

		queryBase = findQueryBase(entrustView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}

		queryBase = findQueryBase(hisBargainView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}

		queryBase = findQueryBase(merBargainView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}

		queryBase = findQueryBase(transStockView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}

		queryBase = findQueryBase(transFundView);
		if (queryBase != null)
		{
			queryBase.refreshDates();
		}
	}

	private Timer refreshTimer;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false for every key without calling super, so this activity handles no key
		// itself.
		return false;
	}

	/** 提示超时 */
	public void showTimeoutDialog()
	{
		// Built on the parent of the registered query activity; this dialog can be dismissed with
		// back, in which case resetTrade isn't called.
		new AlertDialog.Builder(app.hkQueryActivity.getParent())
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}

	/** 帐号锁定通知 */
	public void showLockDialog()
	{
		new AlertDialog.Builder(app.hkQueryActivity.getParent())
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}

	/** 帐号意外断开连接 */
	public void showDisconnectDialog()
	{
		// Unlike the other two dialogs this one can't be cancelled, so closing it always goes
		// through resetTrade.
		new AlertDialog.Builder(app.hkQueryActivity.getParent())
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton)
							{
								app.mainTabHost.resetTrade();
							}
						}).create().show();
	}

	/** 自动解锁Tab */
	private int scheduleTabUnlock()
	{
		// One Timer is created lazily and reused for every task.
		if (refreshTimer == null)
		{
			refreshTimer = new Timer();
		}

		refreshTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Cancelling inside run makes each task fire once, although it was scheduled with
				// a one-second period.
				cancel();
				canSwitchTab = true;
			}
		}, 1000, 1000);

		// Always returns 0; selectTab calls it only for its side effect.
		return 0;
	}

}
