/*
 * Manages a margin-trading query screen: a list of query entries and a strip of tab buttons open
 * query pages, one at a time, inside a ViewFlipper. A click on a list entry or a tab button goes
 * through tabClickListener (tab buttons also through selectTab) to showTab, which maps a tab
 * number to a pre-inflated view. showTab slides that view in with switchToView, binds its
 * RR_TradeQuery_Base page with findQueryPage, reloads config and requests page 1. The shared state
 * is currentTab (the shown view), selectedButton (the highlighted tab button) and queryPage (the
 * page re-queried on resume). The activity registers itself on the application object so its
 * dialogs can reach its parent activity.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class RR_TradeQueryActivity2 extends Activity
{
	/**
	 * Entries on the list view; tabClickListener maps most of them to a tab-strip button and a tab
	 * number, and entries without a branch there fall through to selectTab.
	 */
	private Button listButton1;
	private Button listButton2;
	private Button listButton3;
	private Button listButton4;
	private Button listButton5;
	private Button listButton6;
	private Button listButton7;
	private Button listButton8;
	private Button listButton9;
	private Button listButton10;
	private Button listButton11;
	private Button listButton12;
	private Button listButton13;
	private Button listButton14;
	private Button listButton15;
	private Button listButton16;
	private Button listButton17;
	private Button listButton18;
	private Button listButton19;
	
	/**
	 * Container of the tab strip; showTab makes it visible after every call.
	 */
	private View buttonLayout;

	/**
	 * Tab-strip buttons from the activity's own layout; black text marks an unselected button and
	 * white text the selected one.
	 */
	private Button buttonDrcj;
	private Button buttonDrwt;
	private Button buttonLswt;
	private Button buttonLscj;
	private Button buttonDrzj;
	private Button buttonZjmx;
	
	QLMobile app;
	private Button buttonRqmx;
	private Button buttonLsfz;
	private Button buttonRzfz;
	private Button buttonBdzq;
	private Button buttonDbzq;
	private Button buttonKrqzq;
	private Button buttonKrzzq;
	private Button buttonZcfz;
	private Button buttonRzmx;
	private Button buttonRqfz;
	private Button buttonDrfz;
	/**
	 * The highlighted tab-strip button, which selectTab restores to the unselected look before
	 * highlighting a new one; null until the first selection.
	 */
	private View selectedButton;
	Context context;
	
	/**
	 * Direction pairs used by switchToView: the left pair when moving to a higher tab number, the
	 * right pair when moving to a lower one.
	 */
	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	
	/**
	 * Holds exactly one child between switchToView calls, the view for currentTab.
	 */
	private ViewFlipper flipper;

	/**
	 * Only listView is attached in onCreate; the query views stay detached until switchToView adds
	 * them, and the same instances are re-added on every visit.
	 */
	private View listView;
	private View drwtView;
	private View drcjView;
	private View lscjView;
	private View lswtView;
	private View drzjView;
	private View lszjView;
	private View zcfzView;
	private View rzfzView;
	private View rqfzView;
	private View rzmxView;
	private View rqmxView;
	private View lsfzView;
	private View krzzqView;
	private View krqzqView;
	private View dbzqView;
	private View bdzqView;
	/**
	 * Page inside the currently shown query view, replaced on each showTab; null while no query
	 * tab has been opened yet.
	 */
	private RR_TradeQuery_Base queryPage;
	
	// 1 is the list view; the query tabs use 2..17
	public int currentTab = 1;

	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rr_trade_query);

		app = (QLMobile)getApplication(); 
        context = this;
		// The dialog methods below read this reference back to find the parent activity.
		app.rrQueryActivity2 = this;
		
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.anim_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.anim_out_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.anim_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.anim_out_right);
		
        flipper = (ViewFlipper)findViewById (R.id.flipper);
        
		// The list view starts as the flipper's only child, which matches the initial currentTab
		// of 1.
		listView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_list, null);
		flipper.addView(listView);
		
		listButton1 = (Button)listView.findViewById(R.id.button_1);
		listButton1.setOnClickListener(tabClickListener);
		listButton2 = (Button)listView.findViewById(R.id.button_2);
		listButton2.setOnClickListener(tabClickListener);
		listButton3 = (Button)listView.findViewById(R.id.button_3);
		listButton3.setOnClickListener(tabClickListener);
		listButton4 = (Button)listView.findViewById(R.id.button_4);
		listButton4.setOnClickListener(tabClickListener);
		listButton5 = (Button)listView.findViewById(R.id.button_5);
		listButton5.setOnClickListener(tabClickListener);
		listButton6 = (Button)listView.findViewById(R.id.button_6);
		listButton6.setOnClickListener(tabClickListener);
		listButton7 = (Button)listView.findViewById(R.id.button_7);
		listButton7.setOnClickListener(tabClickListener);
		listButton8 = (Button)listView.findViewById(R.id.button_8);
		listButton8.setOnClickListener(tabClickListener);
		listButton9 = (Button)listView.findViewById(R.id.button_9);
		listButton9.setOnClickListener(tabClickListener);
		listButton10 = (Button)listView.findViewById(R.id.button_10);
		listButton10.setOnClickListener(tabClickListener);
		listButton11 = (Button)listView.findViewById(R.id.button_11);
		listButton11.setOnClickListener(tabClickListener);
		listButton12 = (Button)listView.findViewById(R.id.button_12);
		listButton12.setOnClickListener(tabClickListener);
		listButton13 = (Button)listView.findViewById(R.id.button_13);
		listButton13.setOnClickListener(tabClickListener);
		listButton14 = (Button)listView.findViewById(R.id.button_14);
		listButton14.setOnClickListener(tabClickListener);
		listButton15 = (Button)listView.findViewById(R.id.button_15);
		listButton15.setOnClickListener(tabClickListener);
		listButton16 = (Button)listView.findViewById(R.id.button_16);
		listButton16.setOnClickListener(tabClickListener);
		listButton17 = (Button)listView.findViewById(R.id.button_17);
		listButton17.setOnClickListener(tabClickListener);
		listButton18 = (Button)listView.findViewById(R.id.button_18);
		listButton18.setOnClickListener(tabClickListener);
		listButton19 = (Button)listView.findViewById(R.id.button_19);
		listButton19.setOnClickListener(tabClickListener);
		
		// Inflated with no parent so switchToView can attach and detach each view freely.
		drwtView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_drwt, null);
		
		drcjView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_drcj, null);
		
        lscjView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_lscj, null);
        
        lswtView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_lswt, null);
        drzjView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_drzj, null);
        lszjView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_lszj, null);
        
        zcfzView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_zcfz, null);
        rzfzView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_rzfz, null);
        rqfzView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_rqfz, null);

        rzmxView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_rzmx, null);
        rqmxView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_rqmx, null);
        lsfzView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_lsfz, null);

        krzzqView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_krzzq, null);
        krqzqView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_krqzq, null);
        dbzqView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_dbzq, null);
        bdzqView = (View)LayoutInflater.from (this).inflate(R.layout.rr_trade_query_bdzq, null);
        
        buttonLayout = findViewById(R.id.rr_trade_button_layout);
        
		// Every tab button starts unselected with black text and shares tabClickListener, reaching
		// selectTab through its final else branch.
		buttonDrcj = (Button)findViewById(R.id.button_DRCJ);
		buttonDrcj.setOnClickListener(tabClickListener);
		buttonDrcj.setTextColor(0xff000000);

		buttonDrwt = (Button)findViewById(R.id.button_DRWT);
		buttonDrwt.setOnClickListener(tabClickListener);
		buttonDrwt.setTextColor(0xff000000);

		buttonLscj = (Button)findViewById(R.id.button_LSCJ);
		buttonLscj.setOnClickListener(tabClickListener);
		buttonLscj.setTextColor(0xff000000);

		buttonLswt = (Button)findViewById(R.id.button_LSWT);
        buttonLswt.setOnClickListener(tabClickListener);
        buttonLswt.setTextColor(0xff000000);

		buttonDrzj = (Button)findViewById(R.id.button_DRZJ);
        buttonDrzj.setOnClickListener(tabClickListener);
        buttonDrzj.setTextColor(0xff000000);
        
		buttonZjmx = (Button)findViewById(R.id.button_ZJMX);
        buttonZjmx.setOnClickListener(tabClickListener);
        buttonZjmx.setTextColor(0xff000000);

		buttonZcfz = (Button)findViewById(R.id.button_ZCFZ);
        buttonZcfz.setOnClickListener(tabClickListener);
        buttonZcfz.setTextColor(0xff000000);

		buttonRzfz = (Button)findViewById(R.id.button_RZFZ);
        buttonRzfz.setOnClickListener(tabClickListener);
        buttonRzfz.setTextColor(0xff000000);

		buttonRqfz = (Button)findViewById(R.id.button_RQFZ);
        buttonRqfz.setOnClickListener(tabClickListener);
        buttonRqfz.setTextColor(0xff000000);

        buttonRzmx = (Button)findViewById(R.id.button_RZMX);
        buttonRzmx.setOnClickListener(tabClickListener);
        buttonRzmx.setTextColor(0xff000000);

		buttonRqmx = (Button)findViewById(R.id.button_RQMX);
        buttonRqmx.setOnClickListener(tabClickListener);
        buttonRqmx.setTextColor(0xff000000);

		buttonDrfz = (Button)findViewById(R.id.button_DRFZ);
        buttonDrfz.setOnClickListener(tabClickListener);
        buttonDrfz.setTextColor(0xff000000);

		buttonLsfz = (Button)findViewById(R.id.button_LSFZ);
        buttonLsfz.setOnClickListener(tabClickListener);
        buttonLsfz.setTextColor(0xff000000);

		buttonKrzzq = (Button)findViewById(R.id.button_KRZZQ);
        buttonKrzzq.setOnClickListener(tabClickListener);
        buttonKrzzq.setTextColor(0xff000000);

		buttonKrqzq = (Button)findViewById(R.id.button_KRQZQ);
        buttonKrqzq.setOnClickListener(tabClickListener);
        buttonKrqzq.setTextColor(0xff000000);

		buttonDbzq = (Button)findViewById(R.id.button_DBZQ);
        buttonDbzq.setOnClickListener(tabClickListener);
        buttonDbzq.setTextColor(0xff000000);

		buttonBdzq = (Button)findViewById(R.id.button_BDZQ);
        buttonBdzq.setOnClickListener(tabClickListener);
        buttonBdzq.setTextColor(0xff000000);
	}
	
	@Override
    protected void onDestroy()
	{
        super.onDestroy();
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Null before any tab has been opened, so resuming on the list view sends no request.
		if (queryPage != null)
		{
			queryPage.refreshAppConfig();
			// Re-fetches the first page of the visible query each time the activity returns to the
			// foreground.
			queryPage.requestPage(1);
		}
		
	}
	
	/**
	 * Handles both the list entries and the tab-strip buttons, telling them apart by reference
	 * comparison against the fields.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View button)
		{
			if (button == listButton1)
			{
				// The list-entry branches set the highlight and selectedButton directly instead of
				// going through selectTab, so the previously selected button's colors are not
				// reset here; buttonDrcj uses the bt1h drawable, the rest bt2h, as in selectTab.
				buttonDrcj.setTextColor(0xffffffff);
				buttonDrcj.setBackgroundResource(R.drawable.sh_trade_bt1h);
				selectedButton = buttonDrcj;
				showTab(3);
			}
			else if (button == listButton2)
			{
				buttonDrwt.setTextColor(0xffffffff);
				buttonDrwt.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonDrwt;
				showTab(2);
			}
			else if (button == listButton3)
			{
				buttonLscj.setTextColor(0xffffffff);
				buttonLscj.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonLscj;
				showTab(5);
			}
			else if (button == listButton4)
			{
				buttonLswt.setTextColor(0xffffffff);				
				buttonLswt.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonLswt;
				showTab(4);
			}
			else if (button == listButton5)
			{
				buttonDrzj.setTextColor(0xffffffff);
				buttonDrzj.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonDrzj;
				showTab(6);
			}
			else if (button == listButton6)
			{
				buttonZjmx.setTextColor(0xffffffff);				
				buttonZjmx.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonZjmx;
				showTab(7);
			}
			
			else if (button == listButton11)
			{
				buttonBdzq.setTextColor(0xffffffff);				
				buttonBdzq.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonBdzq;
				showTab(17);
			}

			else if (button == listButton7)
			{
				buttonZcfz.setTextColor(0xffffffff);				
				buttonZcfz.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonZcfz;
				showTab(8);
			}

			else if (button == listButton15)
			{
				buttonRqmx.setTextColor(0xffffffff);				
				buttonRqmx.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonRqmx;
				showTab(12);
			}
			else if (button == listButton14)
			{
				buttonRzmx.setTextColor(0xffffffff);				
				buttonRzmx.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonRzmx;
				showTab(11);
			}
			else if (button == listButton18)
			{
				buttonKrzzq.setTextColor(0xffffffff);				
				buttonKrzzq.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonKrzzq;
				showTab(14);
			}

			else if (button == listButton10)
			{
				buttonDbzq.setTextColor(0xffffffff);				
				buttonDbzq.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonDbzq;
				showTab(16);
			}

			else if (button == listButton12)
			{
				buttonRqfz.setTextColor(0xffffffff);				
				buttonRqfz.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonRqfz;
				showTab(10);
			}
			else if (button == listButton13)
			{
				buttonRzfz.setTextColor(0xffffffff);				
				buttonRzfz.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonRzfz;
				showTab(9);
			}
			else if (button == listButton16)
			{
				// Only the highlight changes here; no showTab call follows, so the flipper stays
				// on its current view.
				buttonDrfz.setTextColor(0xffffffff);				
				buttonDrfz.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonDrfz;
			}
			else if (button == listButton17)
			{
				buttonLsfz.setTextColor(0xffffffff);				
				buttonLsfz.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonLsfz;
				showTab(13);
			}
			else if (button == listButton19)
			{
				buttonKrqzq.setTextColor(0xffffffff);				
				buttonKrqzq.setBackgroundResource(R.drawable.sh_trade_bt2h);
				selectedButton = buttonKrqzq;
				showTab(15);
			}
			else
			{
				// Reached by the tab-strip buttons and by list entries 8 and 9, which have no
				// branch above.
				selectTab(button);
			}
		}
	 };
	 
	/**
	 * Moves the highlight from selectedButton to the clicked button and opens the tab mapped to
	 * it. The numbers match the list-entry branches, e.g. buttonRzfz opens 9 and buttonBdzq opens
	 * 17.
	 */
	private void selectTab(View button)
	{
		if (selectedButton != null)
		{
			
			// buttonDrcj has its own bt1 drawable pair; all other tab buttons share the bt2 pair.
			if (selectedButton == buttonDrcj )
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt1);
			else 
				selectedButton.setBackgroundResource(R.drawable.sh_trade_bt2);
			
			((Button)selectedButton).setTextColor(0xff000000);
		}

		if (button == buttonDrcj )
			button.setBackgroundResource(R.drawable.sh_trade_bt1h);
		else 
			button.setBackgroundResource(R.drawable.sh_trade_bt2h);
		
		((Button)button).setTextColor(0xffffffff);
		
		selectedButton = button;

		// A button with no match here, such as buttonDrfz, is highlighted but opens no tab.
		if (button == buttonDrcj)
			showTab(3);
		else if (button == buttonDrwt)
			showTab(2);
		else if (button == buttonLscj)
			showTab(5);
		else if (button == buttonLswt)
			showTab(4);
		else if (button == buttonDrzj)
			showTab(6);
		else if (button == buttonZjmx)
			showTab(7);
		else if (button == buttonBdzq)
			showTab(17);
		else if (button == buttonRqmx)
			showTab(12);
		else if (button == buttonRzmx)
			showTab(11);
		else if (button == buttonKrzzq)
			showTab(14);
		else if (button == buttonDbzq)
			showTab(16);
		else if (button == buttonRqfz)
			showTab(10);
		else if (button == buttonRzfz)
			showTab(9);
		else if (button == buttonLsfz)
			showTab(13);
		else if (button == buttonKrzzq)
			showTab(14);
		else if (button == buttonKrqzq)
			showTab(15);
		else if (button == buttonZcfz)
			showTab(8);
	}
	
	/**
	 * Maps a tab number from 2 to 17 to its query view. For example, showTab(9) slides rzfzView
	 * in, binds its page as queryPage, reloads config and requests page 1. Unmatched numbers, 1
	 * included, change nothing but the tab strip's visibility.
	 */
	public void showTab(int tab)
	{
		// Each branch follows the same order: switch the flipper, bind queryPage from the view,
		// refresh its config, then request the first page.
		if (3 == tab)
		{
			switchToView(3, drcjView);
			
			
			queryPage = findQueryPage(drcjView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		else if (2 == tab)
		{
			switchToView(2, drwtView);
			
			queryPage = findQueryPage(drwtView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		else if (5 == tab)
		{
			switchToView(5, lscjView);
			queryPage = findQueryPage(lscjView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		else if (4 == tab)
		{
			switchToView(4, lswtView);
			queryPage = findQueryPage(lswtView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		else if (6 == tab)
		{
			switchToView(6, drzjView);
			queryPage = findQueryPage(drzjView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		else if (7 == tab)
		{
			switchToView(7, lszjView);
			queryPage = findQueryPage(lszjView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}

		else if (17 == tab)
		{
			switchToView(17, bdzqView);
			queryPage = findQueryPage(bdzqView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		else if (8 == tab)
		{
			switchToView(8, zcfzView);
			queryPage = findQueryPage(zcfzView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		else if (14 == tab)
		{
			switchToView(14, krzzqView);
			queryPage = findQueryPage(krzzqView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		else if (15 == tab)
		{
			switchToView(15, krqzqView);
			queryPage = findQueryPage(krqzqView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		

		else if (10 == tab)
		{
			switchToView(10, rqfzView);
			queryPage = findQueryPage(rqfzView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		    
		else if (9 == tab)
		{
			switchToView(9, rzfzView);
			queryPage = findQueryPage(rzfzView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		else if (11 == tab)
		{
			switchToView(11, rzmxView);
			queryPage = findQueryPage(rzmxView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}

		else if (12 == tab)
		{
			switchToView(12, rqmxView);
			queryPage = findQueryPage(rqmxView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}

		else if (16 == tab)
		{
			switchToView(16, dbzqView);
			queryPage = findQueryPage(dbzqView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		else if (13 == tab)
		{
			switchToView(13, lsfzView);
			
			queryPage = findQueryPage(lsfzView);
			queryPage.refreshAppConfig();
			queryPage.requestPage(1);
		}
		
		// Runs after any tab number, so the tab strip stays visible once a query tab has been
		// opened.
		if (buttonLayout.getVisibility() != View.VISIBLE)
		{
			buttonLayout.setVisibility(View.VISIBLE);
		}
			
	}
	
	/**
	 * Finds the RR_TradeQuery_Base with id trade_query_base inside the given view; returns null
	 * only for a null view.
	 */
	private RR_TradeQuery_Base findQueryPage(View view)
	{
		RR_TradeQuery_Base page = null;
		if (view != null)
		{
			page = (RR_TradeQuery_Base)view.findViewById(R.id.trade_query_base);
			// Gives the page a reference back to this activity.
			page.activity = this;
		}
		
		return page;
	}
	
	/**
	 * Replaces the flipper's single child with view and records type as currentTab. Example: from
	 * the list (1) to tab 3, drcjView is appended, 3 > 1 picks the left slide, showNext shows it
	 * and index 0, the list view, is removed.
	 */
	private void switchToView(int type, View view)
	{
		// Without this check, re-adding the view that is already the flipper's child would throw,
		// because a view can have only one parent.
		if (type == currentTab)
			return;
		
		flipper.addView(view);
		
		Animation in = slideInLeft;
				 
		Animation out = slideOutLeft;
		
        // Tab numbers order the slide direction: a higher number slides left, a lower or equal one
        // slides right.
        if (type > currentTab)
        {
        	in = slideInLeft;
        	out = slideOutLeft;
        }
        else
        {
        	in = slideInRight;
        	out = slideOutRight;
        }
        
        currentTab = type;
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
        flipper.showNext();
        // The new view was appended after the old one, so index 0 is always the outgoing view;
        // removing it keeps the flipper at one child.
        flipper.removeViewAt(0);
	}
	
	/**
	 * Slides right back to the list, since 1 is below every tab number; no query is sent and the
	 * tab strip stays as it is.
	 */
	public void showListView()
	{
		switchToView(1, listView);
	}

	/**
	 * Reports every key as unhandled without calling the superclass, so Activity's own onKeyDown
	 * handling is skipped for this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return false;
	}

    public void showTimeoutDialog()
    {
        // Builds on the parent activity of the instance registered in onCreate; getParent() is
        // null when this activity is not embedded, so these dialogs need a hosting parent.
        AlertDialog dialog = new AlertDialog.Builder(app.rrQueryActivity2.getParent())
            .setTitle(R.string.trade_timeout_title)
            .setMessage(R.string.trade_timeout_msg)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Confirming resets the trade tab; the timeout and lock dialogs stay
                    // cancelable, so dismissing them with back skips resetTrade.
                    app.mainTabHost.resetTrade();
                }
            }).create();
        dialog.show();
    }

    public void showLockDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(app.rrQueryActivity2.getParent())
            .setTitle(R.string.trade_lock_title)
            .setMessage(R.string.trade_lock_msg)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    app.mainTabHost.resetTrade();
                }
            }).create();
        dialog.show();
    }

    public void showDisconnectDialog()
    {
        AlertDialog dialog = new AlertDialog.Builder(app.rrQueryActivity2.getParent())
            .setTitle(R.string.trade_disconnect_title)
            .setMessage(R.string.trade_disconnect_msg)
            .setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    app.mainTabHost.resetTrade();
                }
            }).create();
        dialog.show();
    }


}
