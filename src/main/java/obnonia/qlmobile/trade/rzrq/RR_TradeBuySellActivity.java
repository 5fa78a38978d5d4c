/*
 * Hosts a set of trading order screens inside one activity, reached either from a list page of
 * twelve buttons or from a subtitle bar built from the same titles and ids. A list button only
 * selects an id in the subtitle control; the subtitle's change listener calls onTabSelected, which
 * builds the matching page on first use and hands it to showPage. showPage slides the page into a
 * ViewFlipper and removes the previous one, so the flipper holds just the page on screen, while
 * currentPage records which page that is. Codes picked in a separate query activity come back
 * through onActivityResult or onCodeSelected and are written into controls that exist only once
 * their page has been shown. The three dialogs send their confirm button to the main tab host's
 * trade reset.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Ctrl_Trade_SubTitle;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_CancelOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

public class RR_TradeBuySellActivity extends Activity
{
	private static final String TAG = "RR_TradeBuySellActivity";
	/**
	 * Titles and tabIds are parallel arrays: index i of one pairs with index i of the other, both
	 * for the subtitle items built in initSubTitle and for the list buttons in onTabClick, so the
	 * two must keep the same length and order.
	 */
	private static final String tabTitles[] = { "信用买入", "信用卖出", "融资买入", "融券卖出", "买券还券", "卖券还款", "直接还款", "直接还券", "普通转信用", "担保品划转", "担保品划转撤单", "委托撤单" };
	/**
	 * The last four ids are also written as literals in onTabSelected, so changing them here means
	 * changing them there too.
	 */
	private static final int tabIds[] = { 186, 187, 48, 49, 50, 51, 1001, 1002, 1003, 1004, 1005, 1006 };

	private ArrayList<ReplyInfo> tabItems = new ArrayList<ReplyInfo>();
	/**
	 * Set by the subtitle listener to the id of the last chosen tab; nothing else in this class
	 * reads it.
	 */
	private int selectedTabId = 1;

	QLMobile app;
	Context context;

	public Ctrl_Trade_SubTitle subTitle;
	private Button tabButton1;
	private Button tabButton2;
	private Button tabButton3;
	private Button tabButton4;
	private Button tabButton5;
	private Button tabButton6;
	private Button tabButton7;
	private Button tabButton8;
	private Button tabButton9;
	private Button tabButton10;
	private Button tabButton11;
	private Button tabButton12;

	private View listPage;
	private ViewFlipper flipper;
	private Animation animInLeft;
	private Animation animOutLeft;
	private Animation animInRight;
	private Animation animOutRight;

	LayoutInflater inflater;
	/**
	 * Number of the page now in the flipper, 1 being the list page; showPage compares it with the
	 * requested number to skip a redundant switch and to choose the slide direction.
	 */
	public int currentPage = 1;
	public View.OnClickListener backToListListener;
	private View.OnClickListener tabClickListener;

	// --------信用买入--------
	public View creditBuyPage;
	/**
	 * Each page keeps a cached root view plus the controls found in it; all stay null until the
	 * page's show method first inflates it, and are then reused on every later visit.
	 */
	public SH_TradeBuySell_StockBoard creditBuyStockBoard;
	public SH_TradeBuySell_BuyOrder creditBuyOrder;
	// --------信用卖出--------
	public View creditSellPage;
	public SH_TradeBuySell_StockBoard creditSellStockBoard;
	public SH_TradeBuySell_SellOrder creditSellOrder;
	// --------融资买入--------
	public View financingBuyPage;
	public SH_TradeBuySell_StockBoard financingBuyStockBoard;
	public SH_TradeBuySell_BuyOrder financingBuyOrder;
	// --------融券卖出--------
	public View shortSellPage;
	public SH_TradeBuySell_StockBoard shortSellStockBoard;
	public SH_TradeBuySell_SellOrder shortSellOrder;
	// --------买券还券--------
	public View buyToRepayPage;
	public SH_TradeBuySell_StockBoard buyToRepayStockBoard;
	public SH_TradeBuySell_BuyOrder buyToRepayOrder;
	// --------卖券还款--------
	public View sellToRepayPage;
	public SH_TradeBuySell_StockBoard sellToRepayStockBoard;
	public SH_TradeBuySell_SellOrder sellToRepayOrder;
	// --------直接还款--------
	public View directRepayPage;
	public RR_TradeBuySell_ZJHK directRepayCtrl;
	// --------直接还券--------
	public View directReturnPage;
	public SH_TradeBuySell_StockBoard directReturnStockBoard;
	public RR_TradeBuySell_ZJHQ directReturnCtrl;
	// --------担保品划转--------
	public View batchSummaryPage;
	public SH_TradeBuySell_StockBoard batchSummaryStockBoard;
	public RR_TradeBuySell_DBPHZ batchSummaryCtrl;
	// --------担保品划转撤单--------
	public View cancelOrderDbpcdPage;
	public RR_TradeBuySell_CancelOrder_DBPHZ cancelOrderDbphzPage;
	// --------委托撤单--------
	public View cancelOrderShPage;
	public SH_TradeBuySell_CancelOrder cancelOrderPage;

	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.logDebugTag(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// 设置无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain the flipper and the sub_title control looked up later by id.
		this.setContentView(R.layout.rr_trade_buysell);

		app = (QLMobile) getApplication();
		context = this;
		// Publishes this instance on the application object so other screens can reach it, for
		// example to call onCodeSelected.
		app.rrBuySellActivity = this;

		animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		animOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		// initSubTitle reads app.displayMetrics, so app has to be assigned first; the subtitle is
		// hidden right after because the activity starts on the list page.
		initSubTitle();
		subTitle.setVisibility(View.GONE);

		// Listeners are created before the buttons are wired; reversed, every button would get a
		// null listener and clicks would do nothing.
		initClickListeners();
		initTabButtons();
	}

	protected void onDestroy()
	{
		super.onDestroy();
	}

	protected void onResume()
	{
		super.onResume();
	}

	private void initTabButtons()
	{
		// The inflater comes from the parent activity rather than from this one, and every page
		// built later uses it too.
		inflater = LayoutInflater.from(this.getParent());

		flipper = (ViewFlipper) this.findViewById(R.id.flipper);

		listPage = (View) inflater.inflate(R.layout.rr_trade_buysell_list, null);
		// The list page is the flipper's only child at start, which matches currentPage being 1.
		flipper.addView(listPage);

		tabButton1 = (Button) listPage.findViewById(R.id.button_1);
		tabButton1.setOnClickListener(tabClickListener);

		tabButton2 = (Button) listPage.findViewById(R.id.button_2);
		tabButton2.setOnClickListener(tabClickListener);

		tabButton3 = (Button) listPage.findViewById(R.id.button_3);
		tabButton3.setOnClickListener(tabClickListener);

		tabButton4 = (Button) listPage.findViewById(R.id.button_4);
		tabButton4.setOnClickListener(tabClickListener);

		tabButton5 = (Button) listPage.findViewById(R.id.button_5);
		tabButton5.setOnClickListener(tabClickListener);

		tabButton6 = (Button) listPage.findViewById(R.id.button_6);
		tabButton6.setOnClickListener(tabClickListener);

		tabButton7 = (Button) listPage.findViewById(R.id.button_7);
		tabButton7.setOnClickListener(tabClickListener);

		tabButton8 = (Button) listPage.findViewById(R.id.button_8);
		tabButton8.setOnClickListener(tabClickListener);

		tabButton9 = (Button) listPage.findViewById(R.id.button_9);
		tabButton9.setOnClickListener(tabClickListener);

		tabButton10 = (Button) listPage.findViewById(R.id.button_10);
		tabButton10.setOnClickListener(tabClickListener);

		tabButton11 = (Button) listPage.findViewById(R.id.button_11);
		tabButton11.setOnClickListener(tabClickListener);

		tabButton12 = (Button) listPage.findViewById(R.id.button_12);
		tabButton12.setOnClickListener(tabClickListener);
	}

	private void initClickListeners()
	{
		backToListListener = new View.OnClickListener()
		{
			// Handed to pages through the public field so their back buttons return to the list
			// page with the right-to-left slide.
			public void onClick(View v)
			{
				showListPage();
			}
		};

		tabClickListener = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onTabClick(v);
			}
		};
	}

	/**
	 * No page is opened here: a list button only selects the paired id in the subtitle, and page
	 * switching happens in onTabSelected via the listener registered in initSubTitle. Button n
	 * maps to tabIds[n-1], so button 3 selects 48.
	 */
	private void onTabClick(View v)
	{
		if (v == null) { Logger.logErrorTag(TAG, "clickTab -> v==null!"); }
		else if (v == tabButton1)  { subTitle.setSelectedButtonById(tabIds[0]); }
		else if (v == tabButton2)  { subTitle.setSelectedButtonById(tabIds[1]); }
		else if (v == tabButton3)  { subTitle.setSelectedButtonById(tabIds[2]); }
		else if (v == tabButton4)  { subTitle.setSelectedButtonById(tabIds[3]); }
		else if (v == tabButton5)  { subTitle.setSelectedButtonById(tabIds[4]); }
		else if (v == tabButton6)  { subTitle.setSelectedButtonById(tabIds[5]); }
		else if (v == tabButton7)  { subTitle.setSelectedButtonById(tabIds[6]); }
		else if (v == tabButton8)  { subTitle.setSelectedButtonById(tabIds[7]); }
		else if (v == tabButton9)  { subTitle.setSelectedButtonById(tabIds[8]); }
		else if (v == tabButton10) { subTitle.setSelectedButtonById(tabIds[9]); }
		else if (v == tabButton11) { subTitle.setSelectedButtonById(tabIds[10]); }
		else if (v == tabButton12) { subTitle.setSelectedButtonById(tabIds[11]); }
	}

	private void showPage(int nextPage, View next)
	{
		// Showing the page already on screen returns at once; this also stops the same view from
		// being added to the flipper a second time.
		if (nextPage == currentPage) { return; }

		if (nextPage == 1) { subTitle.setVisibility(View.GONE); }
		else { subTitle.setVisibility(View.VISIBLE); }
		// The new page is appended after the current one, so for a moment the flipper has two
		// children: the old at index 0 and the new at index 1.
		flipper.addView(next);

		Animation in = animInLeft;
		Animation out = animOutLeft;
		// A higher page number slides in with the left animations and a lower one with the right
		// animations; for example going from page 5 back to the list page (1) uses animInRight and
		// animOutRight.
		if (nextPage > currentPage)
		{
			in = animInLeft;
			out = animOutLeft;
		}
		else
		{
			in = animInRight;
			out = animOutRight;
		}
		currentPage = nextPage;

		flipper.setInAnimation(in);
		flipper.setOutAnimation(out);
		// showNext moves to index 1, then removing index 0 detaches the old page, leaving one
		// child again; the detached view stays cached in its field and can be added back on a
		// later visit.
		flipper.showNext();
		flipper.removeViewAt(0);
	}

	public void showListPage()
	{
		showPage(1, listPage);
	}

	// 监听Back键
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling the superclass, so this activity consumes and handles no
		// key, Back included.
		return false;
	}

	// 显示超时对话框
	public void showTimeoutDialog()
	{
		// The builder is given the main tab host as its context rather than this activity.
		new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 关闭header和body中的关闭交易回调
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	// 显示锁定帐号对话框
	public void showLockDialog()
	{
		// Like the timeout dialog, this one keeps the builder's default cancelable setting, so it
		// can be dismissed with Back without calling resetTrade.
		new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 关闭header和body中的关闭交易回调
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	// 显示网络已断开
	public void showDisconnectDialog()
	{
		// Not cancelable, so the confirm button, and with it resetTrade, is the only way to close
		// it.
		new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 关闭header和body中的关闭交易回调
						app.mainTabHost.resetTrade();
					}
				}).create().show();
	}

	/**
	 * Called once from onCreate; it appends one ReplyInfo per title to tabItems, which starts
	 * empty, giving twelve items in tabIds order.
	 */
	protected void initSubTitle()
	{
		// 为了共用新的子标题控件，需要构造ReplyInfo数组
		for (int i = 0; i < tabTitles.length; i++)
		{
			ReplyInfo item = new ReplyInfo(tabIds[i], tabTitles[i]);
			tabItems.add(item);
		}

		// The control is only looked up when the field is still null, so a value assigned earlier
		// is kept.
		if (subTitle == null)
		{
			// 获取标题控件
			subTitle = (Ctrl_Trade_SubTitle) RR_TradeBuySellActivity.this.findViewById(R.id.sub_title);
		}

		subTitle.updateView(2, app.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT, 6, tabIds[0], "普通委托", tabItems);
		subTitle.setOnButtonChangedListener(new Ctrl_Trade_SubTitle.OnButtonChangedListener()
		{
			public void onButtonChanged(View btn, int index, int id, String text)
			{
				selectedTabId = id;
				// Every selection in the subtitle, whether from a tap on the bar or from a list
				// button in onTabClick, ends here.
				onTabSelected(id);
			}
		});
	}

	public void onTabSelected(int id)
	{
		Logger.logDebugTag(TAG, "procClickTab -> id = " + id);
		// Ids are tested in order against the array; an id that matches none of them, such as 1,
		// does nothing. 1003, 1004 and 1005 are compared as literals equal to tabIds[8], tabIds[9]
		// and tabIds[10].
		if (id <= 0) { Logger.logErrorTag(TAG, "procClickTab -> id<=0!"); }
		else if (id == tabIds[0]) { showCreditBuyPage(); }
		else if (id == tabIds[1]) { showCreditSellPage(); }
		else if (id == tabIds[2]) { showFinancingBuyPage(); }
		else if (id == tabIds[3]) { showShortSellPage(); }
		else if (id == tabIds[4]) { showBuyToRepayPage(); }
		else if (id == tabIds[5]) { showSellToRepayPage(); }
		else if (id == tabIds[6]) { showDirectRepayPage(); }
		else if (id == tabIds[7]) { showDirectReturnPage(); }
		else if (id == 1003) { showPlaceholderPage(); }
		else if (id == 1004) { showBatchSummaryPage(); }
		else if (id == 1005) { showCancelOrderDbpcdPage(); }
		else if (id == tabIds[11]) { showCancelOrderShPage(); }
	}

	// --------信用买入--------
	private void showCreditBuyPage()
	{
		// 信用买入
		if (creditBuyPage == null)
		{
			creditBuyPage = (View) inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			// If inflation yields null the method returns before showPage, leaving the field null
			// so the next call retries.
			if (creditBuyPage == null) { return; }
			creditBuyStockBoard = (SH_TradeBuySell_StockBoard) creditBuyPage.findViewById(R.id.Stock_Board);
			creditBuyOrder = (SH_TradeBuySell_BuyOrder) creditBuyPage.findViewById(R.id.Buy_Order);
			// Buy type 1 here and 2 on the sell page; the other order pages pass the same number
			// as their entry in tabIds (48 to 51).
			creditBuyOrder.setTradeBSType(1);
			creditBuyOrder.setTradeType(1);
			// Order panel and stock board are linked both ways, the order told its board and the
			// board told its order view.
			creditBuyOrder.setStockBoard(creditBuyStockBoard);
			creditBuyStockBoard.setBackgroundColor(TradeColors.colorPink);
			creditBuyStockBoard.setBuySellView(creditBuyOrder);
		}
		showPage(2, creditBuyPage);
	}

	// --------信用卖出--------
	private void showCreditSellPage()
	{
		// 信用卖出
		if (creditSellPage == null)
		{
			creditSellPage = (View) inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (creditSellPage == null) { return; }
			creditSellStockBoard = (SH_TradeBuySell_StockBoard) creditSellPage.findViewById(R.id.Stock_Board);
			creditSellOrder = (SH_TradeBuySell_SellOrder) creditSellPage.findViewById(R.id.Sell_Order);
			creditSellOrder.setTradeBSType(2);
			creditSellOrder.setTradeType(1);
			creditSellOrder.setStockBoard(creditSellStockBoard);
			creditSellStockBoard.setBackgroundColor(TradeColors.colorMint);
			creditSellStockBoard.setBuySellView(creditSellOrder);
		}
		// Page numbers rise in tab order (2 to 9, then 11, 12 and 13), which is what makes tabs
		// further along slide in from the left in showPage.
		showPage(3, creditSellPage);
	}

	// --------融资买入--------
	private void showFinancingBuyPage()
	{
		if (financingBuyPage == null)
		{
			financingBuyPage = (View) inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if (financingBuyPage == null) { return; }
			financingBuyStockBoard = (SH_TradeBuySell_StockBoard) financingBuyPage.findViewById(R.id.Stock_Board);
			financingBuyOrder = (SH_TradeBuySell_BuyOrder) financingBuyPage.findViewById(R.id.Buy_Order);
			financingBuyOrder.setTradeBSType(48);
			financingBuyOrder.setTradeType(1);
			financingBuyOrder.setStockBoard(financingBuyStockBoard);
			financingBuyStockBoard.setBackgroundColor(TradeColors.colorPink);
			financingBuyStockBoard.setBuySellView(financingBuyOrder);
		}
		showPage(4, financingBuyPage);
	}

	// --------融券卖出--------
	private void showShortSellPage()
	{
		// 融券卖出
		if (shortSellPage == null)
		{
			shortSellPage = (View) inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (shortSellPage == null) { return; }
			shortSellStockBoard = (SH_TradeBuySell_StockBoard) shortSellPage.findViewById(R.id.Stock_Board);
			shortSellOrder = (SH_TradeBuySell_SellOrder) shortSellPage.findViewById(R.id.Sell_Order);
			shortSellOrder.setTradeBSType(49);
			shortSellOrder.setTradeType(1);
			shortSellOrder.setStockBoard(shortSellStockBoard);
			shortSellStockBoard.setBackgroundColor(TradeColors.colorMint);
			shortSellStockBoard.setBuySellView(shortSellOrder);
		}
		showPage(5, shortSellPage);
	}

	// --------买券还券--------
	private void showBuyToRepayPage()
	{
		// 买券还券
		if (buyToRepayPage == null)
		{
			buyToRepayPage = (View) inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if (buyToRepayPage == null) { return; }
			buyToRepayStockBoard = (SH_TradeBuySell_StockBoard) buyToRepayPage.findViewById(R.id.Stock_Board);
			buyToRepayOrder = (SH_TradeBuySell_BuyOrder) buyToRepayPage.findViewById(R.id.Buy_Order);
			buyToRepayOrder.setTradeBSType(50);
			buyToRepayOrder.setTradeType(1);
			buyToRepayOrder.setStockBoard(buyToRepayStockBoard);
			buyToRepayStockBoard.setBackgroundColor(TradeColors.colorPink);
			buyToRepayStockBoard.setBuySellView(buyToRepayOrder);
		}
		showPage(6, buyToRepayPage);
	}

	// --------卖券还款--------
	private void showSellToRepayPage()
	{
		Logger.logInfoTag("MQHK", "true");
		if (sellToRepayPage == null)
		{
			sellToRepayPage = (View) inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (sellToRepayPage == null) { return; }
			sellToRepayStockBoard = (SH_TradeBuySell_StockBoard) sellToRepayPage.findViewById(R.id.Stock_Board);
			sellToRepayOrder = (SH_TradeBuySell_SellOrder) sellToRepayPage.findViewById(R.id.Sell_Order);
			sellToRepayOrder.setTradeBSType(51);
			sellToRepayOrder.setTradeType(1);
			sellToRepayOrder.setStockBoard(sellToRepayStockBoard);
			sellToRepayStockBoard.setBackgroundColor(TradeColors.colorMint);
			sellToRepayStockBoard.setBuySellView(sellToRepayOrder);
		}
		// Code chosen for this page arrives through request or result code 2, which writes into
		// sellToRepayOrder.
		showPage(7, sellToRepayPage);
	}

	// --------直接还款--------
	private void showDirectRepayPage()
	{
		if (directRepayPage == null)
		{
			directRepayPage = (View) inflater.inflate(R.layout.rr_trade_buysell_zjhk_page, null);
			if (directRepayPage == null) { return; }
			// The repay page has no stock board; its control receives codes through request or
			// result code 3.
			directRepayCtrl = (RR_TradeBuySell_ZJHK) directRepayPage.findViewById(R.id.Page_Ctrl);
		}
		showPage(8, directRepayPage);
	}

	// --------直接还券--------
	private void showDirectReturnPage()
	{
		if (directReturnPage == null)
		{
			directReturnPage = (View) inflater.inflate(R.layout.rr_trade_buysell_zjhq_page, null);
			if (directReturnPage == null) { return; }
			directReturnStockBoard = (SH_TradeBuySell_StockBoard) directReturnPage.findViewById(R.id.Stock_Board);
			directReturnCtrl = (RR_TradeBuySell_ZJHQ) directReturnPage.findViewById(R.id.Page_Ctrl);
			// Unlike the order pages, only the control is told about the board; the board gets a
			// background colour but no reverse link.
			directReturnCtrl.setStockBoard(directReturnStockBoard);
			directReturnStockBoard.setBackgroundColor(TradeColors.colorPink);
		}
		showPage(9, directReturnPage);
	}

	private void showPlaceholderPage()
	{
	}

	private void showBatchSummaryPage() 
	{
		if (batchSummaryPage == null)
		{
			batchSummaryPage = (View) inflater.inflate(R.layout.rr_trade_buysell_dbphz_page, null);
			if (batchSummaryPage == null) { return; }
			batchSummaryStockBoard = (SH_TradeBuySell_StockBoard) batchSummaryPage.findViewById(R.id.Stock_Board);
			batchSummaryCtrl = (RR_TradeBuySell_DBPHZ) batchSummaryPage.findViewById(R.id.Page_Ctrl);
			batchSummaryCtrl.setStockBoard(batchSummaryStockBoard);
			batchSummaryStockBoard.setBackgroundColor(TradeColors.colorPink);
		}
		// The page number skips 10; showPage only compares numbers, so the gap changes nothing
		// except ordering.
		showPage(11, batchSummaryPage);		
	}
	
	// --------担保品批量划转撤单--------
	private void showCancelOrderDbpcdPage()
	{
		if (cancelOrderDbpcdPage == null)
		{
			cancelOrderDbpcdPage = (View) inflater.inflate(R.layout.rr_trade_buysell_cancelorder_dbpcd, null);
			if (cancelOrderDbpcdPage == null) { return; }
			cancelOrderDbphzPage = (RR_TradeBuySell_CancelOrder_DBPHZ) cancelOrderDbpcdPage.findViewById(R.id.Cancel_Order);
		}
		// Unlike the order pages, both cancel pages reset the busy flag, clear, reload config and
		// request fresh data on every visit, before showPage; reselecting the page already shown
		// therefore refreshes its data without any animation.
		app.tradeBusy = false;
		// cancelOrderDbphzPage is dereferenced outside the null-check block, so it relies on the
		// lookup having succeeded on the first visit.
		cancelOrderDbphzPage.clearData();
		cancelOrderDbphzPage.loadConfig();
		cancelOrderDbphzPage.requestData();
		showPage(12, cancelOrderDbpcdPage);
	}

	// --------委托撤单--------
	private void showCancelOrderShPage()
	{
		if (cancelOrderShPage == null)
		{
			cancelOrderShPage = (View) inflater.inflate(R.layout.sh_trade_buysell_cancelorder, null);
			if (cancelOrderShPage == null) { return; }
			cancelOrderPage = (SH_TradeBuySell_CancelOrder) cancelOrderShPage.findViewById(R.id.Cancel_Order);
		}
		app.tradeBusy = false;
		cancelOrderPage.clearList();
		cancelOrderPage.initConfig();
		cancelOrderPage.requestList();
		showPage(13, cancelOrderShPage);
	}
	
	// --------债务查询--------
	public void openShortDebtQuery(int reqType)
	{
		// reqType travels both as the "Type" extra and as the request code, so the query screen
		// can tell which page asked.
		Intent intent = new Intent(this, RR_TradeQuery_RQFZ.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "融券负债查询");
		bundle.putInt("Type", reqType);
		intent.putExtras(bundle);
		// The reply is handled in onActivityResult.
		startActivityForResult(intent, reqType);
	}

	// --------明细查询--------
	public void openMarginDetailQuery(int reqType)
	{
		Intent intent = new Intent(this, RR_TradeQuery_RZMX_Activity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "融资明细查询");
		bundle.putInt("Type", reqType);
		intent.putExtras(bundle);
		startActivityForResult(intent, reqType);
	}

	// --------处理从select列表中返回的股票--------
	/**
	 * TYPE_ZJHQ_SELECT_RQFZ = 1; TYPE_MQHK_SELECT_RZMX = 2;
	 * TYPE_ZJHK_SELECT_RZMX
	 * = 3;
	 */
	public void onCodeSelected(int reqType, String code)
	{
		// A null or empty code is only logged. The target field is set only once its page has been
		// shown: 1 needs the direct return page, 2 the sell-to-repay page, 3 the direct repay
		// page; any other reqType is ignored.
		if (code != null && code.length() > 0)
		{
			switch (reqType)
			{
				case 1: // select 融券负债返回股票代码
					directReturnCtrl.setCodeFromRQFZ(code);
					break;

				case 2: // select 融资明细返回股票代码
					sellToRepayOrder.setCodeFromRZMX(code);
					break;

				case 3: // select 融资明细返回股票代码
					directRepayCtrl.setCodeFromRZMX(code);
					break;
			}
		}
		else
		{
			Logger.logErrorTag(TAG, "procCodeFromSelectList--->code");
		}
	}

	// 返回股票代码
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.logDebugTag(TAG, "onActivityResult--->resultCode = " + resultCode);
		Bundle bundle = null;
		// Dispatch is on resultCode, not requestCode, using the same 1/2/3 mapping as
		// onCodeSelected; any other result code skips straight to the superclass call.
		switch (resultCode)
		{
			case 1: // 直接还券 -> 融券负债查询
			{
				// A null intent or null extras falls through to the break and the superclass call
				// with nothing written.
				if (data != null)
				{
					bundle = data.getExtras();
					if (bundle != null)
					{
						String ZQDM = bundle.getString("code");
						if (ZQDM != null && ZQDM.length() > 0)
						{
							directReturnCtrl.setCodeFromRQFZ(ZQDM);
						}
						else
						{
							Logger.logErrorTag(TAG, "onActivityResult--->TYPE_ZJHQ_SELECT_RQFZ==null");
							// Returning here on a missing or empty code means the superclass
							// onActivityResult is not called for this result.
							return;
						}
					}
				}
				break;
			}

			case 2: // 卖券还款 -> 融资明细查询
			{
				if (data != null)
				{
					bundle = data.getExtras();
					if (bundle != null)
					{
						String ZQDM = bundle.getString("code");
						if (ZQDM != null && ZQDM.length() > 0)
						{
							sellToRepayOrder.setCodeFromRZMX(ZQDM);
						}
						else
						{
							Logger.logErrorTag(TAG, "onActivityResult--->TYPE_MQHK_SELECT_RZMX==null");
							return;
						}
					}
				}
				break;
			}

			case 3: // 直接还款 -> 融资明细查询
			{
				if (data != null)
				{
					bundle = data.getExtras();
					if (bundle != null)
					{
						String ZQDM = bundle.getString("code");
						if (ZQDM != null && ZQDM.length() > 0)
						{
							directRepayCtrl.setCodeFromRZMX(ZQDM);
						}
						else
						{
							Logger.logErrorTag(TAG, "onActivityResult--->TYPE_ZJHK_SELECT_RZMX==null");
							return;
						}
					}
				}
				break;
			}

			default:
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A public method rather than an onConfigurationChanged override, so it runs only when other
	 * code calls it; newConfig is not read, the orientation comes from the current resources.
	 */
	public void handleConfigChange(Configuration newConfig)
	{
		// directReturnCtrl is null until the direct return page has been shown, hence the guard.
		if (directReturnCtrl != null)
		{
			directReturnCtrl.adjustLayoutWidth();
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			// 横屏
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// 竖屏
		}
	}

}
