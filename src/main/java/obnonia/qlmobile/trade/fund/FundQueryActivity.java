/*
 * Runs the fund query screen, where six tab buttons each bring up a page layout in a ViewFlipper
 * and start a query. All six layouts are inflated once in onCreate. A click goes tabClickListener
 * → selectTab, which restyles the buttons, then switchPage, which slides the layout in through
 * showView. createQueryView then finds the Fund_Query_Base in that layout, loads its columns and
 * requests data. currentQueryView is shared state: handler2 forwards replies to whichever page was
 * built last, so it must not be used before the first switchPage, which onResume triggers.
 */
package obnonia.qlmobile.trade.fund;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.view.fund.Fund_Query_Base;
import obnonia.qlmobile.view.fund.Fund_Query_OFCode;

// 基金交易 查询 tab
public class FundQueryActivity extends TradeBaseActivity {	

	/**
	 * Holds only the currently shown page layout, because showView removes the previous child
	 * after each transition.
	 */
	private ViewFlipper flipper;
	/**
	 * Number of the page on screen: 1 entrust, 2 historical entrust, 3 historical bargain, 4 fund
	 * code, 5 company, 6 account, or 0 before the first page is shown.
	 */
	public  int currentTab;	
	private Animation animInLeft;
	private Animation animOutLeft;
	private Animation animInRight;
	private Animation animOutRight;	
	
	/**
	 * The page that handler2 forwards replies to; each switchPage replaces it.
	 */
	private Fund_Query_Base currentQueryView;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with the parent activity's context, because this activity runs embedded in a
		// parent; the page layouts and spinner adapter below use getParent() too.
		setContentView( LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_trade_query, null ) );

		animInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		animOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		animInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		animOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);		

		flipper = (ViewFlipper) findViewById(R.id.flipper);
		
		entrustView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_entrust, null );
		hisEntrustView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_hisentrust, null );
		hisBargainView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_hisbargain, null );
		ofCodeView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_ofcode, null );
		companyView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_company, null );
		accountView = LayoutInflater.from( getParent( ) ).inflate( R.layout.fund_query_account, null );
		// Entrust is the initial tab, so it starts with the highlighted "h" background and white
		// text while the others start black.
		entrustTabButton = (Button) findViewById( R.id.button_DRWT );
		entrustTabButton.setOnClickListener( tabClickListener );
		entrustTabButton.setTextColor( Color.WHITE );
		entrustTabButton.setBackgroundResource( R.drawable.sh_trade_bt1h );
		hisEntrustTabButton = (Button) findViewById( R.id.button_LSWT );
		hisEntrustTabButton.setOnClickListener( tabClickListener );
		hisEntrustTabButton.setTextColor( Color.BLACK );
		hisBargainTabButton = (Button) findViewById( R.id.button_LSCJ );
		hisBargainTabButton.setOnClickListener( tabClickListener );
		hisBargainTabButton.setTextColor( Color.BLACK );
		ofCodeTabButton = (Button) findViewById( R.id.button_JJCX );
		ofCodeTabButton.setOnClickListener( tabClickListener );
		ofCodeTabButton.setTextColor( Color.BLACK );
		companyTabButton = (Button) findViewById( R.id.button_JJGSCX );
		companyTabButton.setOnClickListener( tabClickListener );
		companyTabButton.setTextColor( Color.BLACK );
		accountTabButton = (Button) findViewById( R.id.button_JJZH );
		accountTabButton.setOnClickListener( tabClickListener );
		accountTabButton.setTextColor( Color.BLACK );
		// Must match the entrust button's highlighted style so that the first selectTab resets it
		// to the unselected first-tab background.
		selectedButton = entrustTabButton;
		
		
		Spinner spinner=(Spinner)findViewById(R.id.jjgs_spinner);
		// The spinner is looked up in this activity's layout and may be absent, hence the null
		// check.
		if(spinner!=null){
			List<String> list=new ArrayList<String>();
			   list.add("南方基金");
			   list.add("南方基金");
			   list.add("南方基金");
			   list.add("华夏基金");
			   ArrayAdapter<String>adapter=new ArrayAdapter<String>(getParent(), android.R.layout.simple_spinner_item, list );
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				//添加事件Spinner事件监听    
				spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The selection is only logged; no query reads it.
						Logger.logInfo("position===" + position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
					  
				 });
		}
	

	
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume currentTab is 0, which falls to the else branch in switchPage and
		// shows page 1. On later resumes showView returns early for the same tab, but the query
		// view is rebuilt and requestData(1) runs again, so the data refreshes.
		switchPage( currentTab );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Returns false for every key without calling super, so nothing is consumed here and
		// Activity's default handling, including finish on back, does not run.
		return false;
	}

	private Button entrustTabButton; // 当日委托
	private Button hisEntrustTabButton; // 历史委托
	private Button hisBargainTabButton; // 历史成交
	private Button ofCodeTabButton; // 基金代码
	private Button companyTabButton; // 基金公司查询
	private Button accountTabButton; // 基金账户查询

	private View selectedButton;
	private View entrustView;
	private View hisEntrustView;
	private View hisBargainView;
	private View ofCodeView;
	private View companyView;
	private View accountView;
	
	private View.OnClickListener tabClickListener = new View.OnClickListener( ) {
		public void onClick( View v ) {
			selectTab( v );
		}
	};
	
	/**
	 * The first (entrust) and last (account) buttons use the bt1 and bt3 backgrounds and the
	 * middle ones use bt2, each with an "h" variant for the selected state. The old button is
	 * reset before the new one is highlighted, so clicking the already selected tab leaves it
	 * highlighted.
	 */
	private void selectTab( View selected ) {
		if ( selectedButton != null ) {
			
			if(selectedButton == entrustTabButton){
				selectedButton.setBackgroundResource( R.drawable.sh_trade_bt1 );
			}else if(selectedButton == accountTabButton){
				selectedButton.setBackgroundResource( R.drawable.sh_trade_bt3 );
			}else{
				selectedButton.setBackgroundResource( R.drawable.sh_trade_bt2 );
			}
			((Button)selectedButton).setTextColor( Color.BLACK );
		}
		if(selected == entrustTabButton){
			selected.setBackgroundResource( R.drawable.sh_trade_bt1h );
		}else if(selected == accountTabButton){
			selected.setBackgroundResource( R.drawable.sh_trade_bt3h );
		}else{
			selected.setBackgroundResource( R.drawable.sh_trade_bt2h );
		}
		((Button)selected).setTextColor( Color.WHITE );
		
		selectedButton = selected;
		
		// Maps each button to its page number. Selecting the current tab again still rebuilds the
		// query view and re-requests data.
		if ( selected == hisEntrustTabButton) {
			switchPage( 2 );
		}
		else if ( selected == entrustTabButton ) {
			switchPage( 1 );
		}
		else if ( selected == hisBargainTabButton ) {
			switchPage( 3 );
		}
		else if ( selected == ofCodeTabButton ) {
			switchPage( 4 );			
		}
		else if ( selected == companyTabButton ) {
			switchPage( 5 );
		}
		else if ( selected == accountTabButton ) {
			switchPage( 6 );
		}		
	}
	
	/**
	 * Any number other than 2–6, including 0, shows the entrust page.
	 */
	public void switchPage( int page ) {
		if ( 2 == page ) {
			showView( 2, hisEntrustView );
			currentQueryView = createQueryView( hisEntrustView);
			currentQueryView.loadColumns();
			currentQueryView.requestData( 1 );			
		}
		else if ( 3 == page ) {
			showView( 3, hisBargainView );
			currentQueryView = createQueryView(hisBargainView);
			currentQueryView.loadColumns();
			currentQueryView.requestData( 1 );			
		}		
		else if ( 4 == page ) {			
			showView( 4, ofCodeView );
			currentQueryView = createQueryView(ofCodeView);
			// The fund code page loads the company list instead of requesting data, and the cast
			// requires that layout's query view to be a Fund_Query_OFCode.
			currentQueryView.loadColumns();			
			((Fund_Query_OFCode)currentQueryView).loadFundCompanies();
		}		
		else if ( 5 == page ) {			
			showView( 5, companyView );
			currentQueryView = createQueryView(companyView);
			currentQueryView.loadColumns();
			currentQueryView.requestData( 1 );			
		}		
		else if ( 6 == page ) {
			showView(6, accountView);	
			currentQueryView = createQueryView(accountView);
			currentQueryView.loadColumns();
			currentQueryView.requestData( 1 );			
		}
		else {
			showView( 1, entrustView);
			currentQueryView = createQueryView(entrustView);
			currentQueryView.loadColumns();
			currentQueryView.requestData( 1 );			
		} 
	}
	
	
	/**
	 * One handler serves every page: 200 delivers data to onUpdateData, 202–204 close the page's
	 * detail dialog, and 210 is passed to the page's own handleMessage. Every message, these
	 * included, then reaches TradeMessageHandler.handleMessage.
	 */
	public TradeMessageHandler handler2 = new TradeMessageHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ){
				case 200:{
					currentQueryView.onUpdateData( msg );
					break;
				}
				case 202:
				case 203:
				case 204:{
					currentQueryView.clearDetailDialog();
					break;
				}
				case 210:{
					currentQueryView.handleMessage( msg );					
					break;
				}
			}						
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each page layout must contain a Fund_Query_Base with id trade_query_base. Its replies come
	 * back through handler2, and its context is the parent activity.
	 */
	private Fund_Query_Base createQueryView(View view){

		Fund_Query_Base fundQueryView =  ( Fund_Query_Base ) view.findViewById( R.id.trade_query_base );
		fundQueryView.context=getParent();
		fundQueryView.setHandler( handler2 );
		return fundQueryView;
		
	}
	/**
	 * Does nothing if the tab is already shown. A higher tab slides in with the left animations
	 * and a lower one with the right, e.g. going from 2 to 5 uses left and from 5 to 2 uses right.
	 */
	private void showView( int tab, View view ) {
		Animation in = animInLeft;
		Animation out = animOutLeft;
		
		if ( tab == currentTab ) {
			return;
		}
		
		if ( tab > currentTab ) {
			in = animInLeft;
			out = animOutLeft;
		}
		else {
			in = animInRight;
			out = animOutRight;
		}
		
		currentTab = tab;
		
		flipper.addView( view );
		
		// On the very first page the flipper has one child, so no animation plays. Otherwise
		// showNext moves to the new view at index 1 and removeViewAt(0) drops the old one, leaving
		// it free to be added again later.
		if ( flipper.getChildCount( ) > 1 ) {
			flipper.setInAnimation( in );
			flipper.setOutAnimation( out );
			flipper.showNext( );
			flipper.removeViewAt( 0 );			
		}
	}
}
