/*
 * Hosts a list of six margin-trading order buttons and slides from that list to an order form for
 * the chosen kind. A list button click selects the matching button on the subtitle control. The
 * subtitle's change listener calls selectTab, which inflates the right buy or sell layout on first
 * use, wires its stock board and back button, and calls switchPage. switchPage adds the new page
 * to the ViewFlipper, animates to it and removes the old page. The back button returns to the
 * list, which is page 1; order pages are 2 to 7 in tab order.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Ctrl_Trade_SubTitle;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_BuyOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;

public class RR_TradeBuySellSpecActivity extends Activity { 
	QLMobile app;
	Context context;
	
	public Ctrl_Trade_SubTitle subTitle;
	LayoutInflater inflater;
	/**
	 * Parallel arrays: entry i pairs a tab label with its id. The same ids are passed to
	 * setTradeBSType in the matching show method.
	 */
	private static final String tabNames[] = { "担保品买入", "担保品卖出", "融资买入", "融券卖出", "买券还券", "卖券还款" };
	private static final int tabIds[] = { 186, 187, 48, 49, 50, 51 };
	
	
	//界面容器
	public Map<Integer,View> tabViews = new HashMap<Integer,View>();	
	/**
	 * Holds the page on screen; after the first switch it keeps a single child.
	 */
	private ViewFlipper flipper;
	private View listView;
	private Button tabButton1;
	private Button tabButton2;
	private Button tabButton3;
	private Button tabButton4;
	private Button tabButton5;
	private Button tabButton6;
	
	/**
	 * Each order page is created on first use and then kept, so it can be added to the flipper
	 * again after being removed.
	 */
	public View gageBuyView;	
	public View gageSellView;
	public View marginBuyView;	
	public View marginSellView;
	public View backMarginBuyView;	
	public View backMarginSellView;
	public SH_TradeBuySell_BuyOrder gageBuyOrder;
	public SH_TradeBuySell_SellOrder gageSellOrder;
	public SH_TradeBuySell_BuyOrder marginBuyOrder;
	public SH_TradeBuySell_SellOrder marginSellOrder;
	public SH_TradeBuySell_BuyOrder backMarginBuyOrder;
	public SH_TradeBuySell_SellOrder backMarginSellOrder;
	public SH_TradeBuySell_StockBoard gageBuyBoard;
	public SH_TradeBuySell_StockBoard gageSellBoard;
	public SH_TradeBuySell_StockBoard marginBuyBoard;
	public SH_TradeBuySell_StockBoard marginSellBoard;
	public SH_TradeBuySell_StockBoard backMarginBuyBoard;
	public SH_TradeBuySell_StockBoard backMarginSellBoard;
	
	private ArrayList<ReplyInfo> tabItems = new ArrayList<ReplyInfo>();

	
	/**
	 * Set by the subtitle listener to the last selected tab id.
	 */
	private int selectedTabId = 1;
	private OnClickListener tabClickListener;
	public OnClickListener backClickListener;
	
	private Animation inLeftAnim;
	private Animation outLeftAnim;
	private Animation inRightAnim;
	private Animation outRightAnim;
	/**
	 * Starts at 1 because initTabButtons places the list page in the flipper first.
	 */
	public int currentPage = 1;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebugTag("RR_TradeBuySellSpecActivity","onCreate");
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_buysell_spec);

		app = (QLMobile) getApplication();
		context = this;
		// Registers this instance on the application object so other code can reach it.
		app.rrBuySellSpecActivity = this;
		
		//准备动画
		this.inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		this.outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		this.inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		this.outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		//初始化子标题
		initSubTitle();
		// The subtitle is hidden while the list page shows; switchPage makes it visible on any
		// other page.
		subTitle.setVisibility(View.GONE);
		
		// Must run before initTabButtons, which hands the buttons the listener object held at that
		// moment; if it ran later, the buttons would get null.
		createListeners();
		initTabButtons();		
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	protected void onPause() {
		super.onPause();
		//隐藏软键盘
		InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);//取得键盘管理器
		// Each call checks for null, so order forms never opened are skipped.
		this.hideInput(inputMethodManager,this.gageBuyOrder);
		this.hideInput(inputMethodManager,this.gageSellOrder);
		this.hideInput(inputMethodManager,this.marginBuyOrder);
		this.hideInput(inputMethodManager,this.marginSellOrder);
		this.hideInput(inputMethodManager,this.backMarginBuyOrder);
		this.hideInput(inputMethodManager,this.backMarginSellOrder);
	}
	
	protected void onResume() {
		super.onResume();

	}
	
	/**
	 * Clears focus from the code, amount and price fields and hides the keyboard. It then moves
	 * focus to the placeholder view null_input, so none of the three fields takes focus again.
	 */
	private void hideInput(InputMethodManager inputMethodManager,SH_TradeBuySell_SendOrder_Base buySellOrder){
		if(buySellOrder!=null){
			buySellOrder.codeEdit.clearFocus();
			buySellOrder.amountEdit.clearFocus();
			buySellOrder.priceEdit.clearFocus();

			inputMethodManager.hideSoftInputFromWindow(buySellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);			
			View nullInput = buySellOrder.findViewById(R.id.null_input);
			nullInput.requestFocus();//将焦点设在假输入框上
			nullInput.requestFocusFromTouch();
		}
		
	}
	
	private void initTabButtons(){
		// Uses the parent activity's context; every show method reuses this inflater.
		inflater = LayoutInflater.from(getParent());		
		this.flipper = (ViewFlipper)this.findViewById(R.id.flipper);
		this.listView = inflater.inflate(R.layout.rr_trade_buysell_sepc_list, null);
		// The list is the flipper's first child, matching currentPage 1.
		this.flipper.addView(listView);										
		tabButton1 = (Button)this.listView.findViewById(R.id.button_1);				
		tabButton1.setOnClickListener(tabClickListener);
		tabButton2 = (Button)this.listView.findViewById(R.id.button_2);				
		tabButton2.setOnClickListener(tabClickListener);
		tabButton3 = (Button)this.listView.findViewById(R.id.button_3);				
		tabButton3.setOnClickListener(tabClickListener);
		tabButton4 = (Button)this.listView.findViewById(R.id.button_4);				
		tabButton4.setOnClickListener(tabClickListener);
		tabButton5 = (Button)this.listView.findViewById(R.id.button_5);				
		tabButton5.setOnClickListener(tabClickListener);
		tabButton6 = (Button)this.listView.findViewById(R.id.button_6);				
		tabButton6.setOnClickListener(tabClickListener);
	}
	
	private void createListeners(){
		backClickListener = new OnClickListener(){
			public void onClick(View v){
				RR_TradeBuySellSpecActivity.this.showListPage();
			}
		};
		
		tabClickListener = new OnClickListener(){//标题按钮事件监听器
			public void onClick(View v) {
				RR_TradeBuySellSpecActivity.this.onTabClick(v);
			}
		};	
	}
    
	/**
	 * Maps each list button by position to its id in tabIds. No page is switched here; switching
	 * happens in selectTab, which the subtitle's change listener calls.
	 */
	private void onTabClick(View v) {
		if (v == null)
			Logger.logErrorTag("RR_TradeBuySellSpecActivity", "clickTab -> v==null!");

		else if (v == tabButton1)
			subTitle.setSelectedButtonById(this.tabIds[0]);

		else if (v == tabButton2)
			subTitle.setSelectedButtonById(this.tabIds[1]);

		else if (v == tabButton3)
			subTitle.setSelectedButtonById(this.tabIds[2]);

		else if (v == tabButton4)
			subTitle.setSelectedButtonById(this.tabIds[3]);

		else if (v == tabButton5)
			subTitle.setSelectedButtonById(this.tabIds[4]);

		else if (v == tabButton6)
			subTitle.setSelectedButtonById(this.tabIds[5]);

	}
	
    /**
     * Does nothing when newPage equals currentPage. This also keeps an already attached view from
     * being added to the flipper a second time. Otherwise the new view becomes the second child,
     * and showNext moves to it. removeViewAt(0) then drops the old page, so the flipper holds one
     * child again.
     */
    public void switchPage(int newPage, View newCtrl) {
		if (newPage != this.currentPage) {// 只允许滑动到不同的页面
			if (newPage == 1)
				this.subTitle.setVisibility(View.GONE);
			else
				this.subTitle.setVisibility(View.VISIBLE);

			this.flipper.addView(newCtrl);
			Animation inAnim;
			Animation outAnim;

			// Moving to a higher page number slides left; otherwise it slides right. Example: from
			// the list (1) to margin buy (4), 4 > 1 picks the left animations. Going back (4 to 1)
			// picks the right ones.
			if (newPage > this.currentPage) {
				inAnim = this.inLeftAnim;
				outAnim = this.outLeftAnim;
			} else {
				inAnim = this.inRightAnim;
				outAnim = this.outRightAnim;
			}
			this.currentPage = newPage;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);
			flipper.showNext();
			// The removed view stays referenced in its field, so a later switchPage can add it
			// back.
			flipper.removeViewAt(0);
		}
    }    
    
    public void showListPage(){
    	// Also the target of backClickListener, which every order page's back button uses.
    	switchPage(1,this.listView);
    }
	/**
	 * Overrides the default key handling, so this activity handles no keys itself, Back included,
	 * and reports each event as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}	
	
	/**
	 * Builds one ReplyInfo per tab from the parallel arrays, then configures the subtitle with
	 * them. Calling it twice would append a second set of six items to tabItems.
	 */
	protected void initSubTitle(){
		for (int i = 0; i < tabNames.length; i++) {
			ReplyInfo reply = new ReplyInfo(this.tabIds[i], tabNames[i]);
			this.tabItems.add(reply);
		}
		
		// Looks up the subtitle view only if it has not been set yet.
		if(this.subTitle == null)
			this.subTitle = (Ctrl_Trade_SubTitle) this.findViewById(R.id.sub_title);

		// The screen width comes from the application's display metrics, and tabIds[0] is passed
		// as the initial id.
		subTitle.updateView(2, app.displayMetrics.widthPixels, -2, 6,this.tabIds[0],"市价委托",this.tabItems);
		subTitle.setOnButtonChangedListener(new Ctrl_Trade_SubTitle.OnButtonChangedListener() {
			public void onButtonChanged(View buttonFrom,int oldIndex, int id, String name) {
				// Stores the new id and switches to its page.
				selectedTabId = id;
				selectTab(id);
			}
		});		
	}	
	
	/**
	 * Ids of zero or less are logged and ignored, and ids not found in tabIds fall through with no
	 * effect. Example: id 48 equals tabIds[2], so showMarginBuy runs and the flipper moves to page
	 * 4.
	 */
	public void selectTab(int id) {
		Logger.logDebugTag("RR_TradeBuySellSpecActivity", "procClickTab -> id = " + id);

		if (id <= 0) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity", "procClickTab -> id<=0!");
			return;
		}
		
		if(id == this.tabIds[0])//担保品买入
			showGageBuy();
		else if(id == this.tabIds[1])//担保品卖出
			showGageSell();
		else if(id == this.tabIds[2])//融资买入
			showMarginBuy();
		else if(id == this.tabIds[3])//融券卖出
			showMarginSell();
		else if(id == this.tabIds[4])//买券还券
			showBackMarginBuy();
		else if(id == this.tabIds[5])//卖券还款
			showBackMarginSell();
	}
	
	/**
	 * On the first call, inflates the buy-order layout and finds its stock board and order form.
	 * It sets the order type to 186 and trade type 2, links board and form both ways, and wires
	 * the back button to the list. It then records the view in tabViews under page 2. Later calls
	 * go straight to switchPage with the cached view, and the error log fires only on that first
	 * creation.
	 */
	private void showGageBuy() {
		if (this.gageBuyView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity",
					"m_view_GageBuy==null");
			this.gageBuyView = inflater.inflate(
					R.layout.sh_trade_buysell_buyorder, null);
			// If inflation yields null, the method returns without switching, and the next call
			// tries again.
			if (this.gageBuyView == null)
				return;

			this.gageBuyBoard = (SH_TradeBuySell_StockBoard) this.gageBuyView.findViewById(R.id.Stock_Board);
			this.gageBuyOrder = (SH_TradeBuySell_BuyOrder) this.gageBuyView.findViewById(R.id.Buy_Order);

			this.gageBuyOrder.setTradeBSType(186);
			this.gageBuyOrder.setTradeType(2);
			this.gageBuyOrder.setStockBoard(this.gageBuyBoard);
			this.gageBuyOrder.initBackButton();
			this.gageBuyOrder.backButton.setOnClickListener(this.backClickListener);
			// The tabViews key equals the page number passed to switchPage.
			this.tabViews.put(2, this.gageBuyView);
			this.gageBuyBoard.setBackgroundColor(TradeColors.colorPink);
			this.gageBuyBoard.setBuySellView(this.gageBuyOrder);
		}
		this.switchPage(2, this.gageBuyView);
	}


	/**
	 * Same steps as showGageBuy but with the sell-order layout, type 187, a mint board and page 3.
	 */
	private void showGageSell() {
		if (this.gageSellView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity","m_view_GageSell==null");
			this.gageSellView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (this.gageSellView == null)
				return;

			this.gageSellBoard = (SH_TradeBuySell_StockBoard) this.gageSellView.findViewById(R.id.Stock_Board);
			this.gageSellOrder = (SH_TradeBuySell_SellOrder) this.gageSellView.findViewById(R.id.Sell_Order);

			this.gageSellOrder.setTradeBSType(187);
			this.gageSellOrder.setTradeType(2);
			this.gageSellOrder.setStockBoard(this.gageSellBoard);
			this.gageSellOrder.initBackButton();

			this.gageSellOrder.backButton.setOnClickListener(this.backClickListener);
			this.tabViews.put(3, this.gageSellView);
			this.gageSellBoard.setBackgroundColor(TradeColors.colorMint);
			this.gageSellBoard.setBuySellView(this.gageSellOrder);
		}

		this.switchPage(3, this.gageSellView);
	}

	/**
	 * Reuses the buy-order layout with type 48, a pink board and page 4.
	 */
	private void showMarginBuy() {
		if (this.marginBuyView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity","m_view_MarginBuy==null");
			this.marginBuyView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if (this.marginBuyView == null)
				return;

			this.marginBuyBoard = (SH_TradeBuySell_StockBoard) this.marginBuyView.findViewById(R.id.Stock_Board);
			this.marginBuyOrder = (SH_TradeBuySell_BuyOrder) this.marginBuyView.findViewById(R.id.Buy_Order);

			this.marginBuyOrder.setTradeBSType(48);
			this.marginBuyOrder.setTradeType(2);
			this.marginBuyOrder.setStockBoard(this.marginBuyBoard);
			this.marginBuyOrder.initBackButton();
			this.marginBuyOrder.backButton.setOnClickListener(this.backClickListener);
			this.tabViews.put(4, this.marginBuyView);
			this.marginBuyBoard.setBackgroundColor(TradeColors.colorPink);
			this.marginBuyBoard.setBuySellView(this.marginBuyOrder);
		}

		this.switchPage(4, this.marginBuyView);
	}


	/**
	 * Reuses the sell-order layout with type 49, a mint board and page 5.
	 */
	private void showMarginSell() {
		if (this.marginSellView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity","m_view_MarginSell==null");
			this.marginSellView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (this.marginSellView == null)
				return;

			this.marginSellBoard = (SH_TradeBuySell_StockBoard) this.marginSellView.findViewById(R.id.Stock_Board);
			this.marginSellOrder = (SH_TradeBuySell_SellOrder) this.marginSellView.findViewById(R.id.Sell_Order);

			this.marginSellOrder.setTradeBSType(49);
			this.marginSellOrder.setTradeType(2);
			this.marginSellOrder.setStockBoard(this.marginSellBoard);
			this.marginSellOrder.initBackButton();

			this.marginSellOrder.backButton.setOnClickListener(this.backClickListener);
			this.tabViews.put(5, this.marginSellView);
			this.marginSellBoard.setBackgroundColor(TradeColors.colorMint);
			this.marginSellBoard.setBuySellView(this.marginSellOrder);
		}

		this.switchPage(5, this.marginSellView);
	}

	/**
	 * Reuses the buy-order layout with type 50, a pink board and page 6.
	 */
	private void showBackMarginBuy() {
		if (this.backMarginBuyView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity","m_view_BackMarginBuy==null");
			this.backMarginBuyView = inflater.inflate(R.layout.sh_trade_buysell_buyorder, null);
			if (this.backMarginBuyView == null)
				return;

			this.backMarginBuyBoard = (SH_TradeBuySell_StockBoard) this.backMarginBuyView.findViewById(R.id.Stock_Board);
			this.backMarginBuyOrder = (SH_TradeBuySell_BuyOrder) this.backMarginBuyView.findViewById(R.id.Buy_Order);

			this.backMarginBuyOrder.setTradeBSType(50);
			this.backMarginBuyOrder.setTradeType(2);
			this.backMarginBuyOrder.setStockBoard(this.backMarginBuyBoard);
			this.backMarginBuyOrder.initBackButton();
			this.backMarginBuyOrder.backButton.setOnClickListener(this.backClickListener);
			this.tabViews.put(6, this.backMarginBuyView);
			this.backMarginBuyBoard.setBackgroundColor(TradeColors.colorPink);
			this.backMarginBuyBoard.setBuySellView(this.backMarginBuyOrder);
		}

		this.switchPage(6, this.backMarginBuyView);
	}

	/**
	 * Reuses the sell-order layout with type 51, a mint board and page 7, the highest page number.
	 * Moving here from any other page therefore slides left.
	 */
	private void showBackMarginSell() {
		if (this.backMarginSellView == null) {
			Logger.logErrorTag("RR_TradeBuySellSpecActivity","m_view_BackMarginSell==null");
			this.backMarginSellView = inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
			if (this.backMarginSellView == null)
				return;

			this.backMarginSellBoard = (SH_TradeBuySell_StockBoard) this.backMarginSellView.findViewById(R.id.Stock_Board);
			this.backMarginSellOrder = (SH_TradeBuySell_SellOrder) this.backMarginSellView.findViewById(R.id.Sell_Order);

			this.backMarginSellOrder.setTradeBSType(51);
			this.backMarginSellOrder.setTradeType(2);
			this.backMarginSellOrder.setStockBoard(this.backMarginSellBoard);
			this.backMarginSellOrder.initBackButton();
			this.backMarginSellOrder.backButton.setOnClickListener(this.backClickListener);
			this.tabViews.put(7, this.backMarginSellView);
			this.backMarginSellBoard.setBackgroundColor(TradeColors.colorMint);
			this.backMarginSellBoard.setBuySellView(this.backMarginSellOrder);
		}

		this.switchPage(7, this.backMarginSellView);
	}	
}
