/*
 * Hosts the margin-trading holdings screen: a ViewFlipper shows either one page with the fund
 * summary above the position list (key 11 in viewCache) or a sell-order form (key 13), and three
 * tabs choose which money summary the fund view shows. onCreate builds both pages and registers
 * the activity on the application object, which is how the position list reaches sellOrder and
 * changeView when a row is tapped. Trade-session replies arrive on handler: a position success
 * (arg1 10) updates the list and then requests fund data, and a fund reply (arg1 2) goes to the
 * fund view. onResume returns to the position page and reloads data unless the session is marked
 * busy.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SellOrder;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_SendOrder_Base;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_StockBoard;
import obnonia.qlmobile.trade.ui.sh.SH_TradeKeep_Fund;

public class RR_TradeKeepActivity extends Activity
{

	QLMobile app;
	LayoutInflater inflater;
	Context context;

	//view
	public Button btnTab1;
	public Button btnTab2;
	public Button btnTab3;
	public LinearLayout contentLayout;

	public RR_TradeKeep_Stock stockView;
	public SH_TradeKeep_Fund fundView;


	//买入卖出界面
	protected SH_TradeBuySell_SellOrder sellOrder;				//买卖View

	/**
	 * Root of the inflated sell-order layout; changeView puts this container into the flipper for
	 * key 13, not sellOrder itself.
	 */
	protected View sellOrderContainer;						//买卖View,存放到HashMap中


	private ViewFlipper flipper;					//view翻牌

	//动画
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;

	/**
	 * Tab currently highlighted; onResume uses it to pick the fund mode (btnTab1 gives 1, btnTab2
	 * gives 2, btnTab3 gives 4).
	 */
	private View currentTab;						//当前button

	/*viewCache用于Flipper中存放不同的view
	把View作为Map的value key为整型的标识 11:持仓界面 13:卖出界面
	*/
	public Map<Integer,View> viewCache = new HashMap<Integer,View>();

	//当前view类型 从上面两个中取
	public int viewType = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logDebugTag("RR_TradeKeepActivity","onCreate");

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sh_trade_keep);

		this.app = (QLMobile)this.getApplication();//设置
		context = this;
		// Published on the application so RR_TradeKeep_Stock can reach sellOrder,
		// sellOrderContainer, handler, fundView and changeView; it must be set before any row tap
		// or trade reply arrives.
		app.rrKeepActivity=this;
		// The inflater comes from the parent activity, so this activity must run embedded in one;
		// without a parent getParent() is null and this setup fails.
		inflater = LayoutInflater.from(this.getParent());

		//加载动画
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);

		int _width = app.contentWidth/3;

		//三个按钮start
		this.btnTab1=(Button)this.findViewById(R.id.button_1);
		this.btnTab1.setOnClickListener(this.tabClickListener);
		this.btnTab1.setTextColor(Color.WHITE);
		this.btnTab1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		// btnTab1 starts with the highlighted look and becomes currentTab, which matches fund mode
		// 1 in onResume.
		this.currentTab=btnTab1;

		this.btnTab2 = (Button)this.findViewById(R.id.button_2);
		this.btnTab2.setOnClickListener(this.tabClickListener);
		this.btnTab2.setBackgroundResource(R.drawable.sh_trade_bt2);
		this.btnTab2.setTextColor(Color.BLACK);


		this.btnTab3 = (Button)this.findViewById(R.id.button_3);
		this.btnTab3.setOnClickListener(this.tabClickListener);
		this.btnTab3.setBackgroundResource(R.drawable.sh_trade_bt3);
		this.btnTab3.setTextColor(Color.BLACK);
		//三个按钮end

		//翻牌开始

		//stock
		contentLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(lp);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// fundView sits above stockView in one vertical page, so both leave together when the
		// flipper switches to the sell form.
		this.fundView=(SH_TradeKeep_Fund) inflater.inflate(R.layout.sh_trade_keep_fund, null);
		contentLayout.addView(fundView);

		//stock view
		this.stockView = (RR_TradeKeep_Stock)this.inflater.inflate(R.layout.rr_trade_keep_stock, null);
		contentLayout.addView(stockView);

		//切换显示
		flipper = (ViewFlipper) this.findViewById(R.id.flipper);
		// Cleared so the flipper holds exactly one child; changeView depends on that when it
		// removes child 0 after showNext.
		flipper.removeAllViews();
		flipper.addView(contentLayout);

		viewCache.put(11 , contentLayout);

		//sell start---------
		sellOrderContainer = this.inflater.inflate(R.layout.sh_trade_buysell_sellorder, null);
		sellOrder =  (SH_TradeBuySell_SellOrder)(sellOrderContainer.findViewById(R.id.Sell_Order));
		// The sell form is wired once here and reused for every tapped position; the stock board
		// and the sell order are linked to each other.
		sellOrder.lastSelectedIndex = 11;
		sellOrder.initBackButton();

		viewCache.put(13, sellOrderContainer);

		SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard)sellOrderContainer.findViewById(R.id.Stock_Board);
		sellOrder.setStockBoard(stockBoard);
		sellOrder.setTradeBSType(187);
		sellOrder.setTradeType(1);
		stockBoard.setBuySellView(sellOrder);
		//sell end---------
	}


	@Override
	protected void onDestroy()
	{
		Logger.logDebugTag("RR_TradeKeepActivity","onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		Logger.logDebugTag("RR_TradeKeepActivity","onPause");

		super.onPause();

		InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		// Clears focus from the sell form's code, amount and price fields and hides the soft
		// keyboard while the activity is paused.
		hideKeyboard(inputMethodManager,sellOrder);
	}

	private void hideKeyboard(InputMethodManager inputMethodManager, SH_TradeBuySell_SendOrder_Base traderef)
	{

		if(traderef != null)
		{
			traderef.codeEdit.clearFocus();
			traderef.amountEdit.clearFocus();
			traderef.priceEdit.clearFocus();
			inputMethodManager.hideSoftInputFromWindow(traderef.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		Logger.logDebugTag("RR_TradeKeepActivity","onResume");
		super.onResume();

		// While the session is busy the previous fund figures are kept rather than cleared.
		if(fundView!=null && !app.tradeBusy)
		{
			Logger.logDebugTag("RR_TradeKeepActivity", "onResume--->m_view_Fund.resetCtrls();");
			fundView.clearMoneyInfo();
		}
		// Every resume lands on the position page, with a right-slide animation because 11 is
		// lower than 13.
		if(this.viewType!=11)
		{
			Logger.logWarnTag("RR_TradeKeepActivity", "onResume->Back to stock");
			changeView(11, app.rrKeepActivity.contentLayout);
		}
		stockView.loadColumnConfig();	//重新加载列表配置
		// Data is requested only once an account id exists; a set tradeBusy flag is consumed and
		// the list keeps its previous rows, otherwise loadPage(1) clears the list and queries from
		// position 0.
		if(app.tradeAccountBase.accountId.length()!=0)
		{
			if(app.tradeBusy){		//交易繁忙时直接显示之前的数据
				app.tradeBusy = false;
			}else{
				stockView.loadPage(1);
			}
		}
		if(currentTab==btnTab1){
			fundView.updateMoneyInfo(1);
		}else if(currentTab==btnTab2){
			fundView.updateMoneyInfo(2);
		}else if(currentTab==btnTab3){
			fundView.updateMoneyInfo(4);
		}
	}

	/**
	 * 切换tab
	 * @param v
	 */
	public void clickTab(View v)
	{
		if(v == null){
			Logger.logErrorTag("RR_TradeKeepActivity","clickTab -> v==null!");
			return;
		}
		// Return the previous tab to its normal background before highlighting the new one.
		if (currentTab == btnTab1) {
			currentTab.setBackgroundResource(R.drawable.sh_trade_bt1);
		} else if (currentTab == btnTab3) {
			currentTab.setBackgroundResource(R.drawable.sh_trade_bt3);
		} else {
			currentTab.setBackgroundResource(R.drawable.sh_trade_bt2);
			((Button)currentTab).setTextColor(Color.BLACK);
		}

		// Any view other than btnTab1 or btnTab3 gets the middle-tab highlight.
		if (v == btnTab1) {
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		} else if (v == btnTab3) {
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		} else {
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);
		}
		((Button)v).setTextColor(Color.WHITE);

		currentTab=v;

		// Same tab-to-mode mapping that onResume uses.
		if(v==btnTab1){
			fundView.updateMoneyInfo(1);
		}else if(v==btnTab2){
			fundView.updateMoneyInfo(2);
		}else if(v==btnTab3){
			fundView.updateMoneyInfo(4);
		}
	}

	public void changeView(int viewID, View contentView)
	{
		// Same-page requests are ignored, so the flipper never receives a second copy of the
		// current page.
		if(viewID == this.viewType)	//如果当前界面就是请求界面 不动画跳转
		{
			Logger.logErrorTag("RR_TradeKeepActivity", "ChangeViewAnimation--->index == mViewType_Stock, "+this.viewType);
			return;
		}
		// The new page is appended after the current one and shown with showNext, and then the old
		// page at index 0 is removed, which leaves one child again.
		flipper.addView(contentView);
		Animation anim_in = slideInLeft;
		Animation anim_out = slideOutLeft;
		// Direction follows the page keys: going from 11 to 13 slides left, and going from 13 to
		// 11 slides right.
		if(viewID > this.viewType)
		{
			anim_in = slideInLeft;
			anim_out = slideOutLeft;
		}
		else{
			anim_in = slideInRight;
			anim_out = slideOutRight;
		}
		// viewType is updated before the flip, so onResume and the equal-key check see the new
		// page.
		this.viewType = viewID;
		flipper.setInAnimation(anim_in);
		flipper.setOutAnimation(anim_out);
		flipper.showNext();
		flipper.removeViewAt(0);
		Logger.logDebugTag("RR_TradeKeepActivity", "ChangeViewAnimation--->mViewType_Stock = "+this.viewType);
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what selects the outcome and arg1 names the request (10 positions, 2 fund); only
			// success and failure are split by arg1, and the remaining outcomes always go to the
			// position view.
			switch (msg.what)
			{
				case 200:	//更新数据
					Logger.logDebugTag("RR_TradeKeepActivity", "MSG_UPDATE_DATA--->msg.arg1 = "+msg.arg1);
					if(msg.arg1 == 10)	//持仓
					{
						stockView.procSuccess(msg);

						Logger.logDebugTag("RR_TradeKeepActivity", "fund SendRequest");
						// Replies are redirected here before the fund request, so its arg1 2 reply
						// reaches the branch below.
						app.tradeSession.setHandler(handler);
						fundView.requestData(1);
					}
					else if(msg.arg1 == 2)	//资金
					{
						Logger.logDebugTag("RR_TradeKeepActivity", "fund return");
						fundView.onUpdateData(msg);
					}
					break;

				case 201:	//数据请求失败
					if(msg.arg1 == 10)
					{
						stockView.procRetError(msg);
					}
					else if(msg.arg1 == 2)
					{
						fundView.showMessage(msg);
					}
					break;

				case 202:	//账号被锁
					stockView.procLock(msg);
					break;
				case 203:	//请求超时
					stockView.procTimeout(msg);
					break;
				case 204:	//网络连接断开
					stockView.procDisconnect(msg);
					break;
				case 210:	//其他消息
					stockView.procOtherMessage(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	//标签切换点击
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{

			clickTab(v);
		}
	};


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false without calling super, so no key is consumed here and this Activity's
		// default key handling, including Back, is skipped.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a configuration change such as rotation, redraw the position rows and resize the
		// fund columns for the new width.
		stockView.refreshListItems();
		fundView.resizeColumns();

		if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
		}

	}


}
