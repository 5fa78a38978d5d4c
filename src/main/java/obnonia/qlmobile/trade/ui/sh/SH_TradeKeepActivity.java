/*
 * Shows a three-tab money summary above a list inside a ViewFlipper, plus a cached order form that
 * the flipper slides to when a list row is picked. onCreate builds both screens and stores them in
 * viewCache under keys 11 and 13. It also registers the activity on the application object, so the
 * child views can reach its handler, flipper and order form. Trade-session replies arrive on
 * handler and are routed by msg.what and msg.arg1 to the list or the summary view. changeView
 * swaps flipper pages, and onResume brings the list back into view and, in most cases, asks for
 * its first page again.
 */
package obnonia.qlmobile.trade.ui.sh;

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
import android.view.ViewGroup;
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

public class SH_TradeKeepActivity extends Activity{

	public LinearLayout container;
	Context  context;
	LayoutInflater inflater;
	QLMobile app;
	
	public SH_TradeKeep_Fund  fundView;
	public SH_TradeKeep_Stock stockView;

	/**
	 * Screens keyed by view type: 11 is the summary-plus-list container and 13 is the order form;
	 * in the shown code only the screen on display is a child of the flipper.
	 */
	public Map<Integer, View> viewCache = new HashMap<Integer, View>();
	
	public Button button1;
	public Button button2;
	public Button button3;

	//data
	private int currentViewType = 11;
	/**
	 * Set by callers before they call changeView: 13 when opening the order form, 11 when
	 * returning to the list.
	 */
	public int viewType = 11;

	//此处包含 买入卖出界面
	protected View sellOrderView;
	protected SH_TradeBuySell_SellOrder sellOrder;

	//animation
	private Animation inLeftAnim;
	private Animation outLeftAnim;
	private Animation inRightAnim;
	private Animation outRightAnim;
	private ViewFlipper flipper;
	
	//切换前需把记录被选中的tab复位
	private View selectedTab;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_keep);

		//app中保存对本Activity的引用
		app = (QLMobile) getApplication();
		context = this;
		app.shKeepActivity = this;
		// Inflates with the parent activity's inflater, so this activity is expected to run
		// embedded in a parent activity.
		inflater = LayoutInflater.from(this.getParent());
		
		//得到动画对象
		inLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		outLeftAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		inRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		outRightAnim = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
		// Splits the screen width evenly across the three tabs, e.g. 1080 px gives 360 px per
		// button.
		int tabs_width = app.displayMetrics.widthPixels/3;
		
		button1 = (Button) this.findViewById(R.id.button_1);
		
		button1.setOnClickListener(tabClickListener);
		button1.setTextColor(Color.WHITE);
		button1.setBackgroundResource(R.drawable.sh_trade_bt1h);
		
		ViewGroup.LayoutParams params = button1.getLayoutParams();
		params.width = tabs_width;
		button1.setLayoutParams(params);
		
		// Tab 1 starts highlighted, and clickTab needs this reference to reset its background on
		// the first switch.
		selectedTab = button1;

		button2 = (Button) this.findViewById(R.id.button_2);
		button2.setOnClickListener(tabClickListener);
		button2.setTextColor(Color.BLACK);
		
		ViewGroup.LayoutParams params2 = button2.getLayoutParams();
		params2.width = tabs_width;
		button2.setLayoutParams(params2);

		button3 = (Button) this.findViewById(R.id.button_3);
		button3.setOnClickListener(tabClickListener);
		button3.setTextColor(Color.BLACK);
		
		ViewGroup.LayoutParams params3 = button3.getLayoutParams();
		params3.width = tabs_width;
		button3.setLayoutParams(params3);

		//创建 ViewFlipper 包含的view (内含fund stock)
		container = new LinearLayout(context);
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		container.setLayoutParams(parentParams);
		container.setOrientation(LinearLayout.VERTICAL);

		//第一个初始界面
		fundView = (SH_TradeKeep_Fund) inflater.inflate(R.layout.sh_trade_keep_fund,null);
		container.addView(fundView);

		//第二个初始界面
		stockView = (SH_TradeKeep_Stock) inflater.inflate(R.layout.sh_trade_keep_stock,null);
		container.addView(stockView);

		//ViewFlipper
		flipper = (ViewFlipper)findViewById(R.id.flipper);
		// Clears any children declared in the layout so the flipper holds exactly one page, the
		// container; changeView relies on the old page being at index 0.
		flipper.removeAllViews();
		flipper.addView(container);
		viewCache.put(11, container);

		
		//第3个界面 卖出
		sellOrderView = inflater.inflate(R.layout.sh_trade_buysell_sellorder,null);
		sellOrder = (SH_TradeBuySell_SellOrder) sellOrderView.findViewById(R.id.Sell_Order);
		sellOrder.lastSelectedIndex = 11;
		sellOrder.initBackButton();
		viewCache.put(13, sellOrderView);
		
		// Links the board and the form in both directions and sets trade type 1 before the form is
		// ever shown.
		SH_TradeBuySell_StockBoard stockBoard = (SH_TradeBuySell_StockBoard) sellOrderView.findViewById(R.id.Stock_Board);
		sellOrder.setTradeType(1);
		sellOrder.setStockBoard(stockBoard);
		stockBoard.setBuySellView(sellOrder);
		
	}
	
	@Override
    protected void onDestroy() {
		
		super.onDestroy();
    }

	@Override
	protected void onPause() {
		super.onPause();
		//隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (sellOrder != null) {
			sellOrder.codeEdit.clearFocus();
			sellOrder.priceEdit.clearFocus();
			sellOrder.amountEdit.clearFocus();
			imm.hideSoftInputFromWindow(sellOrder.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Created while the activity is built on the UI thread, so replies are handled there. Messages
	 * 200 and 201 are split by arg1: 10 goes to the stock list and 2 goes to the fund view.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what)
			{
			case 200:
				// After the list is filled, the session handler is pointed here again and a fund
				// query is sent, so both halves refresh one after the other.
				if(msg.arg1 == 10){
					stockView.procSuccess(msg);
					Logger.logDebugTag("TradeKeepActivity_SH", "fund SendRequest");
					app.tradeSession.setHandler(handler);
					fundView.requestData(1);
				}
				else if(msg.arg1 == 2){
					fundView.onUpdateData(msg);
				}
				break;
			case 201:
				if (msg.arg1 == 10)
					stockView.procRetError(msg);
				else if(msg.arg1 == 2){ 
					fundView.showMessage(msg);
				}
				break;
			// Codes 202 to 210 go to the list view whatever arg1 holds.
			case 202:
				stockView.procLock(msg);
				break;
			case 203:
				stockView.procTimeout(msg);
				break;
			case 204:
				stockView.procDisconnect(msg);
				break;
			case 210:
				stockView.procOtherMessage(msg);
				break;
			}
			super.handleMessage(msg);
		}

	};

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onResume() {

		Logger.logDebugTag("TradeKeepActivity_SH", "onResume");
		// Money fields show the placeholder until a fresh query fills them; the column config is
		// re-read from the application on every resume.
		if(fundView != null){
			fundView.clearMoneyInfo();
		}
		stockView.loadColumnConfig();
		// While the list page is shown, a reload needs a non-empty account id; a set tradeBusy
		// flag is cleared here instead of sending a request.
		if (currentViewType == 11){
			if(app.tradeAccountBase.accountId.length() != 0){
				if (app.tradeBusy){
					app.tradeBusy = false;
				}
				else {
					app.tradeSession.setHandler(handler);
					stockView.loadPage(1);
				}
			}
		}
		else
		{
			// Any other page, such as the order form, is swapped back for the container, and the
			// first list page is requested without checking the account id.
			Logger.logWarnTag("TradeKeepActivity_SH", "onResume->Back to stock");
			app.shKeepActivity.viewType = 11;
			app.shKeepActivity.changeView(11, app.shKeepActivity.container);
			app.tradeSession.setHandler(handler);//handler为本Activity
			app.shKeepActivity.stockView.loadPage(1);
		}
		super.onResume();
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};
	//点击了顶部的tab按钮
	public void clickTab(View v){	
		// Resets the previous tab to its plain drawable and black text, then highlights v with its
		// highlighted drawable and white text; any view other than button1 or button3 gets the
		// button2 drawables.
		if (v==null){
			Logger.logErrorTag("TradeKeepActivity_SH", "clickTab -> v==null!");
			return ;
		}

		if (selectedTab != null) {

			if (selectedTab==button1)
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt1);
			else if (selectedTab==button3)
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt3);
			else
				selectedTab.setBackgroundResource(R.drawable.sh_trade_bt2);

			((Button)selectedTab).setTextColor(Color.BLACK);

		}

		if (v==button1)
			v.setBackgroundResource(R.drawable.sh_trade_bt1h);
		else if (v==button3)
			v.setBackgroundResource(R.drawable.sh_trade_bt3h);
		else
			v.setBackgroundResource(R.drawable.sh_trade_bt2h);

		((Button)v).setTextColor(Color.WHITE);

		selectedTab = v;
			
		// Each tab refreshes the fund view with a different bank id (1, 2 or 4); a view that is
		// none of the three buttons is still highlighted but triggers no refresh.
		if (v == button1){
			fundView.updateMoneyInfo(1);
		}
		else if (v == button2){
			fundView.updateMoneyInfo(2);
		}
		else if (v == button3){
			fundView.updateMoneyInfo(4);
		}
	}
	
	
	//切换ViewFlipper中显示的界面
	public void changeView(int v, View cachedView) {

		// Calling with the current type does nothing. If cachedView is already a flipper child,
		// the method returns early without updating currentViewType.
		if (v != currentViewType) {
			int count = flipper.getChildCount();
			Logger.logDebugTag("TradeKeepActivity_SH", "ChangeViewAnimation  count = " + count);
			for (int i = 0; i < count; i++) {
				if (flipper.getChildAt(i) == cachedView) {
					Logger.logDebugTag("TradeKeepActivity_SH", "ChangeViewAnimation  v == view");
					return;
				}
			}

			flipper.addView(cachedView);
			Animation inAnim = inLeftAnim;
			Animation outAnim = outLeftAnim;
			// A higher type slides in with the left animations and a lower one with the right:
			// going from 11 to 6 uses the right pair, and going back from 6 to 11 uses the left
			// pair.
			if (v > currentViewType)
			{
				inAnim = inLeftAnim;
				outAnim = outLeftAnim;
			}
			else
			{
				inAnim = inRightAnim;
				outAnim = outRightAnim;
			}
			currentViewType = v;
			flipper.setInAnimation(inAnim);
			flipper.setOutAnimation(outAnim);

			// showNext moves to the appended page at index 1; removing index 0 then leaves that
			// page as the only child.
			flipper.showNext();
			flipper.removeViewAt(0);//先加入 再删除（确保画面一直都有view显示）
			
			Logger.logDebugTag("TradeKeepActivity_SH", "mViewType_Stock = " + viewType);
			
			if (fundView != null && fundView == flipper.getCurrentView()){
				Logger.logDebugTag("TradeKeepActivity_SH", "Fund SendRequest()");
				app.tradeSession.setHandler(handler);
				fundView.requestData(1);
			}
			else if (viewType == 11 && stockView == flipper.getCurrentView()){
				Logger.logDebugTag("TradeKeepActivity_SH", "Stock SendRequest()");
				stockView.loadPage(1);
			}
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
	/**
	 * Recomputes widths on the list, the fund fields and the order form after a configuration
	 * change; each one is skipped when null.
	 */
	public void handleConfigChange(Configuration newConfig){

		if(stockView !=null){
			stockView.refreshItems2();
		}
		if(fundView !=null){
			fundView.resizeColumns();
		}		
		if (sellOrder != null){
			sellOrder.adjustLayoutWidth();
		}

		if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
}
