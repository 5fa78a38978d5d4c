/*
 * Runs a three-page screen for new-share subscriptions: a list of offerings open for application,
 * a buy form, and a list of past applications. Each page is a custom view inflated the first time
 * its tab is clicked. Tab clicks go to clickTab, which highlights the chosen button, readies the
 * target view (clear, configure, request page 1 where it applies) and passes it to switchPage.
 * switchPage keeps the ViewFlipper at one child and uses currentIndex to pick the slide direction.
 * The activity registers itself on the shared application object, which also holds the tradeBusy
 * flag and the trade session that the exit dialog closes.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.ui.TradeColors;

public class TradeIPOActivity extends Activity {
	
	QLMobile app ;
	
	Context context;
	
	LayoutInflater inflater;

	public Button appliableTab;
	public Button buyTab;
	public Button appliedTab;
	
	public TradeIPO_Appliable appliableView;
	public TradeIPO_Buy buyView;
	public TradeIPO_Applied appliedView;
	
	/**
	 * Shown page: 1 appliable, 2 buy, 3 applied. It starts at 1 because onCreate puts the
	 * appliable view in the flipper directly, without calling switchPage.
	 */
	public int currentIndex = 1;
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	private ViewFlipper flipper;
	
	/**
	 * Last clicked tab button; clickTab resets it to normal style before highlighting the new one.
	 */
	private View currentTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_ipo);
		app = (QLMobile) this.getApplication();
		context = this;
		app.tradeIpoActivity = this;
		 // Views are inflated from the parent activity's context, and the exit dialog also uses
		 // getParent, so this activity expects to be hosted inside a parent activity.
		 inflater = LayoutInflater.from(this.getParent());
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		//设置tab
		appliableTab = (Button)findViewById(R.id.button_1);
		appliableTab.setOnClickListener(tabClickListener);
		currentTab = appliableTab;
		buyTab = (Button)findViewById(R.id.button_2);
		buyTab.setOnClickListener(tabClickListener);
		buyTab.setBackgroundResource(R.drawable.trade_menu_n);
		buyTab.setTextColor(TradeColors.colorBlue);
		appliedTab = (Button)findViewById(R.id.button_3);
		appliedTab.setOnClickListener(tabClickListener);
		appliedTab.setBackgroundResource(R.drawable.trade_menu_n);
		appliedTab.setTextColor(TradeColors.colorBlue);

		flipper = (ViewFlipper)findViewById(R.id.flipper);
		//默认首页为可认购新股
		appliableView = (TradeIPO_Appliable)inflater.inflate(R.layout.trade_ipo_appliable, null);
		flipper.addView(appliableView);
		appliableView.clearList();
		appliableView.initConfig();
		appliableView.sendRequest(1);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		Log.d("TradeIPOActivity","onPause");
		super.onPause();
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// buyView exists only after the buy tab has been opened once. Clearing its three edit
		// fields and hiding the soft keyboard stops the keyboard from staying up after the
		// activity leaves the foreground.
		if(buyView != null)
		{
			buyView.sgslEdit .clearFocus();
			buyView.rzzsEdit .clearFocus();
			buyView.rzblEdit .clearFocus();
			imm.hideSoftInputFromWindow(buyView.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		}
			
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("TradeIPOActivity","onResume");
		
		// Only the appliable page reloads on resume. If tradeBusy is set, the list is still
		// cleared and reconfigured, but the flag is reset and the request skipped for this one
		// resume.
		if(currentIndex == 1)
		{
			appliableView.clearList();
			appliableView.initConfig();
			if(app.tradeBusy)
			{
				app.tradeBusy = false;
			}
			else
				appliableView.sendRequest(1);
		}
	}
	
	
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			clickTab(v);
		}
	};



	//点击选项卡
	public void clickTab(View v){
		if(v == null)
		{
			Log.e("TradeIPOActivity", "clickTab -> v==null!");
			return;
		}
		//前一个按钮去掉选中效果
		if(currentTab != null)
		{
			((Button)currentTab).setBackgroundResource(R.drawable.trade_menu_n);
			((Button)currentTab).setTextColor(TradeColors.colorBlue);
		}
		//当前按钮获得选中效果
		((Button)v).setBackgroundResource(R.drawable.trade_menu_hl);
		((Button)v).setTextColor(TradeColors.colorYellow);
		currentTab = v;
		
		// Clicking the tab that is already current still reloads its data; switchPage then does
		// nothing because index equals currentIndex.
		if(v == appliableTab)
		{
			if(appliableView == null)
			{
				appliableView = (TradeIPO_Appliable)inflater.inflate(R.layout.trade_ipo_appliable, null);
				if(appliableView == null)
					return;
			}
			else
				appliableView.clearList();
			// Resetting tradeBusy before the request lets a later onResume fetch again.
			app.tradeBusy = false;
			appliableView.initConfig();
			appliableView.sendRequest(1);
			switchPage(1, appliableView);
		}
		
		else if(v == buyTab)
		{
			// The buy view is reused without any reset, so its field contents persist across tab
			// switches.
			if(buyView == null)
			{
				buyView = (TradeIPO_Buy)inflater.inflate(R.layout.trade_ipo_buy, null);
				if(buyView == null)
					return;
			}
			switchPage(2, buyView);
		}
		
		else if(v == appliedTab)
		{
			if(appliedView == null)
			{
				appliedView = (TradeIPO_Applied)inflater.inflate(R.layout.trade_ipo_applied, null);
				if(appliedView == null)	
					return;
			}
			else
				appliedView.clearList();
			app.tradeBusy = false;
			appliedView.loadColumns();
			appliedView.requestData(1);
			switchPage(3, appliedView);
		}
	}
	
	
	public void switchPage(int index, View v) {
		if(index != currentIndex)
		{
			// Example: going from page 1 to 3, the flipper holds [appliable]; adding gives
			// [appliable, applied]; since 3 > 1 the left-slide pair is used; showNext shows
			// applied; removeViewAt(0) leaves only applied. Detaching the old view matters because
			// Android throws if a view that still has a parent is added again.
			flipper.addView(v);
			Animation in = slideInLeft;
			Animation out = slideOutLeft;
			if(index > currentIndex)
			{
				in = slideInLeft;
				out = slideOutLeft;
			}
			else
			{
				in = slideInRight;
				out = slideOutRight;
			}
			currentIndex = index;
			flipper.setInAnimation(in);
			flipper.setOutAnimation(out);
			flipper.showNext();
			flipper.removeViewAt(0);
		}
	}
	
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and opens a confirmation dialog; the cancel button only
		// dismisses it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this.getParent())
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (app.tradeSession != null) {
							app.tradeSession.close();
						}
				    	TradeIPOActivity.this.finish();
				    	// After the trade session is closed, the whole process ends, not just this
				    	// activity.
				    	System.exit(0);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	    	return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
