/*
 * Builds the fund trade tab host from the "fund" section of trade.cfg. It reads "num" entries
 * named menu1…menuN; each comma-separated value supplies a tab title (field 1) and a numeric menu
 * type (field 3), and intentForMenu maps the type to the activity the tab starts. onCreate
 * registers the activity on the application object and selects tab 0 once the tabs exist. The back
 * key asks for confirmation, then closes the trade session and ends the process.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.ui.ScrollableTabActivity;

public class FundTradeActivity extends ScrollableTabActivity {

	QLMobile app;
	
	/**
	 * Index of the last tab the host switched to, written by shouldSwitchTo.
	 */
	private int currentTab2 = 0;


	/**
	 * Set to this in onCreate and used to open trade.cfg.
	 */
	Context context ;	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		Logger.logDebugTag("FundTradeActivity", "onCreate");
		app = (QLMobile) getApplication( );		
		context=this;
		app.fundTradeActivity=this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupTabs( ); 		
		selectTab(0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public void onResume() {
		super.onResume();
		Logger.logDebugTag( "FundTradeActivity", "onResume -> isLogin = " + app.tradeWaiting );
	}
	
	/**
	 * Starts OpenAccountActivity in the embedded activity manager and returns its window's decor
	 * view so the caller can place it as content.
	 */
	public View openAccountTab() {
		Intent newIntent = new Intent(this, OpenAccountActivity.class);
		Window newTab = activityManager.startActivity("基金开户", newIntent);		
		
		return newTab.getDecorView();
	}
	
	private void setupTabs( ) {
		Intent intent;
		
		setContentView(R.layout.tradetabhost);
				
		ConfigFile cfgFile = new ConfigFile( context, "trade.cfg" );
		// load menu of trade
		String sName;		
		// With num 0 or no entry the loop adds no tabs.
		int num = cfgFile.getInt( "fund", "num", 0 );		
		
		for( int i = 0; i < num; i++ ) {		
			sName = "menu" + ( i + 1 );
			
			String s = cfgFile.getString( "fund", sName, "" );
			// Empty entries are skipped, as are types that intentForMenu does not map, e.g. type
			// 43 adds a FundQueryActivity tab but 47 yields null and adds nothing.
			if ( s.length( ) > 0 ) {
				String menuName = DataUtil.extractField( s, 1, ',' );
				int menuType = DataUtil.parseIntField( s, 3, ',' );
				
				intent = intentForMenu( menuType );
								
				if(intent != null){
					addStateTab(menuName, menuType, 0x0, intent);
				}					
			}			
		}			
	
		int titleHeight = (int)getResources( ).getDimension( R.dimen.title_height );
		
		// Runs after all tabs are added. The content area sits below the title by setting its top
		// margin to the same title height.
		super.initTabs(app.contentWidth, titleHeight);		
		
		contentLayoutParams.topMargin = titleHeight;
		setTabMode(1);		
		
		super.setNormalStates(R.drawable.sh_trade_tab_hl, R.drawable.sh_trade_tab_bg);
		super.setFirstTabStates(R.drawable.sh_trade_tab_left_hl, R.drawable.sh_trade_tab_left);
		super.setLastTabStates(R.drawable.sh_trade_tab_right_hl, R.drawable.sh_trade_tab_right);
		
		// Runs last, after the tabs, mode and state drawables are all set.
		rebuildTabs( );					
	}
	
	/**
	 * Types 41–46 each map to one activity; any other type returns null.
	 */
	private Intent intentForMenu(int menuType){		
		Intent intent = null;
		
		switch( menuType ) {
			case 41: {
				intent = new Intent( this, OrderPlaceActivity.class );				
				break;
			}
				
			case 42: {
				intent = new Intent( this, FundKeepActivity.class );				
				break;
			}
				
			case 43: {
				intent = new Intent( this, FundQueryActivity.class );
				break;
			}
				
			case 44: {								
				intent = new Intent( this, SetBonusActivity.class );
				break;
			}		
			
			case 45: {				
				intent = new Intent( this, ExchangeActivity.class );
				break;
			}		
						
			case 46: {							
				intent = new Intent( this, OpenAccount2Activity.class );				
				break;
			}
		}		
		
		return intent;
	}

	@Override
	public boolean shouldSwitchTo(int tabIndex, int tabId) {
		super.shouldSwitchTo(tabIndex,tabId);
		
		app.tradeBusy = false;
			
		currentTab2 = tabIndex;
		
		return true;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-normalizes density and recomputes the app's screen metrics before relaying out the
		// tabs, so the new width and content width reflect the new configuration.
		super.onConfigurationChanged(newConfig);
		
		StockFormatter.normalizeDensity( this );

		app.initScreenMetrics( );
		
		int titleHeight = (int)getResources( ).getDimension( R.dimen.title_height );
		
		super.layoutTabs(app.displayMetrics.widthPixels, titleHeight);
		
		contentLayoutParams.width = app.contentWidth;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {

		// The back key is always consumed. The dialog cannot be cancelled, so it closes only by a
		// button: confirming closes any open trade session, finishes the activity and calls
		// System.exit(0) to end the whole process, while cancelling only dismisses the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {					
			new AlertDialog.Builder( this )
			.setTitle( R.string.prompt_exit )
			.setIcon( android.R.drawable.ic_menu_help )
			.setCancelable( false )
			.setPositiveButton( "确定", 
				new DialogInterface.OnClickListener( ) {
								public void onClick( DialogInterface dialog, int which ) {
									if (app.tradeSession != null) app.tradeSession.close();
									finish( );										
									System.exit(0);
								}
							} 
			)
			.setNegativeButton( "取消",
				new DialogInterface.OnClickListener( ) {
								public void onClick( DialogInterface dialog, int which ) {

								}
				}
			)
			.show( );

			return true;
		}
		else {
			return super.onKeyDown( keyCode, event );
		}
	}
}
