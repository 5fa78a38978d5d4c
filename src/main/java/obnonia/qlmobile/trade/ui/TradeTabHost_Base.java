/*
 * Base activity for the trade screens. It builds a two-level row of tab buttons from the menus in
 * the account store and swaps a content view into contentLayout when a function is chosen.
 * onCreate picks tabIndex and tabTitle from the concrete subclass, then runs initContentView,
 * initListeners and initSubTitles before updateSubTitle1, which fills the first row from the
 * matching menu list and attaches subTitle1Listener. Choosing a first-level tab shows a second tab
 * row, a menu list or the function itself, depending on the menu's name and its MenuStyle.
 * showFunction maps a function id to a view, trying full-screen layouts first and then the
 * protected create hooks, which return null here; some ids start a separate Activity instead.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.MenuItemInfo;
import obnonia.qlmobile.config.MenuStyle;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.trade.finance.TradeTabHost_Finance;
import obnonia.qlmobile.trade.fund.Layout_Fund_FXCP;
import obnonia.qlmobile.trade.fund.TradeTabHost_Fund;
import obnonia.qlmobile.trade.rzrq.TradeTabHost_RZRQ;
import obnonia.qlmobile.ui.BaseActivity;

public class TradeTabHost_Base extends BaseActivity
{
	static public final String	TAG	= TradeTabHost_Base.class.getSimpleName();

	public QLMobile				app2;
	public Context				context2;

	public String				tabTitle;
	public String				tabKey;
	public int					tabIndex		= 0;
	public int					functionId	= 0;

	public Ctrl_Trade_SubTitle		subTitle1, subTitle2;
	
	LinearLayout                    contentLayout;
    Ctrl_Trade_MenuList             menuList;
    ArrayList<MenuItemInfo>         contentItems;
    Ctrl_Trade_MenuList.OnButtonChangedListener         menuListListener;
	
	int							screenWidth	= 0;
	int							titleHeight	= 0;

	ArrayList<MenuItemInfo>                             tabItems;
    ArrayList<MenuItemInfo>                             subTabItems;
    /**
     * Rebuilt from the menu items each time a row is updated and passed to that row's updateView.
     */
    ArrayList<ReplyInfo>                                subTitle1Buttons = new ArrayList<ReplyInfo>();
    ArrayList<ReplyInfo>                                subTitle2Buttons = new ArrayList<ReplyInfo>();
    
    /**
     * Function id of the selected first-level tab, 0 before any choice; the first-row listener
     * compares against it so that re-selecting the same tab is ignored.
     */
    int                                                 selectedTab = 0;
    /**
     * Function id last chosen in the second row, kept so the selection can be restored after a
     * separate Activity opens.
     */
    int									                selectedSubTab = 0;
    ArrayList<ReplyInfo>                                menuButtons = new ArrayList<ReplyInfo>();
    
    Ctrl_Trade_SubTitle.OnButtonChangedListener         subTitle1Listener;
    Ctrl_Trade_SubTitle.OnButtonChangedListener         subTitle2Listener;
    
	public boolean 	loaded = false;
	
	public Map<Integer, String>		tabNames	= new HashMap<Integer, String>();
	public Map<Integer, String>		tabStyles	= new HashMap<Integer, String>();
	
	public boolean					fullScreen		= false;
	public boolean					subTitleVisible	= false;

	public int						activityStyle	= 0;	// 0：股票，1：基金，2：港股
	public boolean					jumpFromList	= false;
	public Map<Integer, String>		jumpExtendData;
	public Map<Integer, String>		jumpRowData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		app2 = (QLMobile) getApplication();
		context2 = this;
		
		// 对Activity进行配置处理
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置界面布局
		setContentView(R.layout.tradetabhost_base);
		
		// 设置参数
		if (this instanceof TradeTabHost_Trade)
		{
			// A class matching none of these four keeps tabIndex 0, so updateSubTitle1 loads the
			// stock menus, and tabTitle stays null.
			tabIndex = 0;
			tabTitle = "股票";
		}
		else if (this instanceof TradeTabHost_Fund)
		{
			tabIndex = 1;
			tabTitle = "基金";
		}
		else if (this instanceof TradeTabHost_RZRQ)
		{
			tabIndex = 2;
			tabTitle = "融资融券";
		}
		else if (this instanceof TradeTabHost_Finance)
		{
			tabIndex = 3;
			tabTitle = "理财";
		}
		
		// 获取界面参数
		screenWidth = app2.displayMetrics.widthPixels;
		titleHeight = (int) getResources().getDimension(R.dimen.trade_title_height);
		
		// 初始化界面
		initContentView();
		// The listeners must exist before updateSubTitle1 attaches subTitle1Listener, and
		// initSubTitles must look up both rows before they are used.
		initListeners();
		initSubTitles();
		
		updateSubTitle1();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// 调用父类的方法
		super.onResume();
		
		Logger.logDebugTag(TAG, "onResume--->m_function_id = " + functionId);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back asks for confirmation instead of leaving. Confirming closes the trade session
			// if there is one, finishes the activity and ends the whole process.
			new AlertDialog.Builder(context2).setTitle(R.string.prompt_exit).setIcon(android.R.drawable.ic_menu_help).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(app2.tradeSession != null)
					{
						app2.tradeSession.close();
					}
					finish();
					System.exit(0);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			}).show();
			
			// Returning true consumes Back, so the default finish does not run while the dialog is
			// open.
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		
		return flag;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		StockFormatter.normalizeDensity(this);
		
		Logger.logDebugTag(TAG, "----- onConfigurationChanged -----");
		
		// Screen metrics are refreshed before the new width is read; titleHeight keeps its value
		// from onCreate.
		app2.initScreenMetrics();
		
		Logger.logDebugTag(TAG, "Screen width = " + app2.displayMetrics.widthPixels);
		Logger.logDebugTag(TAG, "View width = " + app2.contentWidth);
		
		screenWidth = app2.displayMetrics.widthPixels;
		
		subTitle1.resizeButtons(screenWidth, titleHeight);
		subTitle2.resizeButtons(screenWidth, titleHeight);
	}
	
	void initContentView()
    {
        // 初始化内容区域
        if (contentLayout == null) 
        {
            contentLayout = (LinearLayout) findViewById(R.id.view_content);
        }
    }
	
	void initListeners()
    {
		subTitle1Listener = new Ctrl_Trade_SubTitle.OnButtonChangedListener()
        {
            @Override
            public void onButtonChanged(View sender, int index, int functionId, String afterFromText)
            {   
                // Pressing the tab that is already selected does nothing.
                if (selectedTab != functionId)
                {
                    hideKeyboard();
                    
					String title = getMenuNameById(functionId);
					
					// Settings opens in its own Activity, and the previous tab button is selected
					// again because selectedTab has not been changed yet.
					if ("s_设置".equals(title))
					{
						Intent intent = new Intent(TradeTabHost_Base.this, TradeSettingPreference.class);
						startActivity(intent);
						subTitle1.setSelectedButtonById(selectedTab);
					}
					else
					{
						if ("s_银证转帐".equals(title) || "s_融资融券转帐".equals(title))
						{
							// Both transfer tabs query accounts and capital before their content
							// is built.
							app2.tradeSession.queryAccountByName(null);
							app2.tradeSession.queryCapital();
						}
						
						// The previous selection is saved so it can be restored below.
						int shownTab = selectedTab;
						int shownSubTab = selectedSubTab;
						selectedTab = functionId;
						
						if (title != null && title.length() > 0)
						{
							// The display mode for the menu name decides the layout: type 1 shows
							// the children as a menu list with no second row, and any other type
							// shows them as a second tab row.
							MenuStyle style = app2.accountStore.getDisplayMode(title);
						
							if (style == null)
							{
								Logger.logErrorTag(TAG, "m_subTitle_1.onButtonChanged--->style==null");
							}
							else if(style.type == 1)
							{
								subTitle2.setVisibility(View.GONE);
								updateContentList(title);
								showView(menuList);
							}
							else
							{
							    subTitle2.setVisibility(View.VISIBLE);
							    updateSubTitle2(title);
							}
						}
						else
						{
                            // A tab with no menu name is a function in itself and is shown
                            // directly.
                            subTitle2.setVisibility(View.GONE);
                            showFunction(functionId);
							// 个人信息、预留信息在单独的Activity中打开，同设置：还原之前显示的项
							if (afterFromText.equals("个人信息") || afterFromText.equals("预留信息"))
							{
								subTitle1.setSelectedButtonById(shownTab);
								if (subTitle2.getVisibility() == View.VISIBLE)
									subTitle2.setSelectedButtonById(shownSubTab);
							}
						}
					}
                }
            }
        };
		
		subTitle2Listener = new Ctrl_Trade_SubTitle.OnButtonChangedListener()
        {
            @Override
            public void onButtonChanged(View sender, int index, int functionId, String afterFromText)
            {   
            	hideKeyboard();
    			
                // Unlike the first row, every press re-shows the function, even when it is already
                // selected.
                selectedSubTab = functionId;
                showFunction(functionId);
            }
        };
        
        menuListListener = new Ctrl_Trade_MenuList.OnButtonChangedListener()
        {
            @Override
            public void onButtonChanged(View sender, int index, int functionId, String afterFromText)
            {   
                // The menu list shows its function without changing selectedTab or selectedSubTab.
                showFunction(functionId);
            }
        };
    }
	
	protected void initSubTitles()
    {
        // 初始化子标题
        if (subTitle1 == null)
            subTitle1 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_1);
        if (subTitle2 == null)
            subTitle2 = (Ctrl_Trade_SubTitle) findViewById(R.id.sub_title_2);
        
        // 隐藏子标题
        subTitle1.setVisibility(View.GONE);
        subTitle2.setVisibility(View.GONE);
        
        if (menuList == null)
        {
            // The menu list is created in code, not looked up in the layout, and is placed only
            // through showView.
            menuList = new Ctrl_Trade_MenuList(context2);
        }
    }
	
	void showFunction(int functionId)
	{
	    this.functionId = functionId;
	    
		View view = null;
		
		// 10901 lies in the full-screen query range 10000 to 10999, but it is sent straight to
		// createStandardView and skips the full-screen check.
		if (functionId == 10901)
		{
			view = createStandardView(functionId);
		}
		else
		{
			view = createFullScreenView(functionId);
			
			if (view != null)
			{
				Logger.logDebugTag(TAG, "setContentViewByFuncID--->procFunctionID_FullScreen function_id = " + functionId);
			}
			else
			{
				// A null full-screen view falls back to the normal ranges; for example, 2500
				// reaches createOrderView.
				view = createNormalView(functionId);
				
				if (view == null)
				{
					Logger.logErrorTag(TAG, "setContentViewByFuncID--->view==null");
					// With no view at all, the content shown before is left in place.
					return;
				}
				
				Logger.logDebugTag(TAG, "setContentViewByFuncID--->procFunctionID_Normal function_id = " + functionId);
			}
		}
		
		contentLayout.removeAllViews();
		contentLayout.addView(view);
	}
	
	/**
	 * Used for the menu list; a null view leaves the content area empty.
	 */
	void showView(View view)
	{
		contentLayout.removeAllViews();
		
		if (view == null)
		{
			Logger.logErrorTag(TAG, "setContentViewByView--->view==null");
		}
		else
		{
			contentLayout.addView(view);		
		}
	}
	
	protected View createFullScreenView(int functionId)
	{
		View view = null;
		
		// Ids from 10000 to 14999 build query layouts, with the finance variant for 14100.
		if ((functionId >= 10000 && functionId <= 10999) || (functionId >= 11000 && functionId <= 11999) || (functionId >= 12000 && functionId <= 12999) || (functionId >= 13000 && functionId <= 13999) || (functionId >= 14000 && functionId <= 14999))
		{
			if (functionId == 14100)
				view = new Layout_Trade_Query_Finance(context2, this, functionId);
			else
				view = new Layout_Trade_Query(context2, this, functionId);
		}
		else if (functionId >= 300 && functionId <= 306)
		{
			view = new Layout_Trade_Transfer(context2, this, functionId);
		}
		else if ((functionId >= 307 && functionId <= 308) || functionId == 13209)
		{
			view = new HK_Layout_Trade_Transfer(context2, this, functionId);
		}
		
		else if (functionId == 1007)
		{
			view = new Layout_Fund_FXCP(context2);
		}
		else if (functionId == 601 || functionId == 602)
		{
			// 转帐功能在单独的Activity中打开
			Logger.logErrorTag(TAG, "602---");
			
			// These ids start TradeTransferActivity_Base with the id under function_id and return
			// null, so showFunction then also tries createNormalView; for example, 601 falls in
			// 100 to 999 and reaches createStandardView.
			Bundle bd = new Bundle();
			Intent intent = new Intent(this, TradeTransferActivity_Base.class);
			
			bd.putInt("function_id", functionId);
			intent.putExtras(bd);
			startActivity(intent);
			Logger.logErrorTag(TAG, "501-502");
		}
		else if (functionId == 122)
		{
			// 个人信息 (its settings section is f_122) opens in its own Activity, as the transfers do
			startActivity(new Intent(this, TradePersonalInfoActivity.class));
		}
		else if (functionId == 123)
		{
			// 预留信息 (it reads no settings section) opens in its own Activity, as 个人信息 does
			startActivity(new Intent(this, TradeYLXXXGActivity.class));
		}
		
		return view;
	}
	
	protected View createNormalView(int functionId)
	{
		View view = null;
		
		if (functionId >= 100 && functionId <= 999)
		{
			view = createStandardView(functionId);
		}
		else if (functionId >= 1000 && functionId <= 1999)
		{
			view = createReportView(functionId);
		}
		else if (functionId >= 2000 && functionId <= 2999)
		{
			view = createOrderView(functionId);
		}
		else if (functionId >= 3000 && functionId <= 3999)
		{
			view = createStandardView(functionId);
		}
		else if (functionId >= 4000 && functionId <= 4999)
		{
			view = createQueryView(functionId);
		}
		else if ((functionId >= 93011 && functionId <= 93019))
		{
			view = createStandardView(functionId);
		}
		else if ((functionId >= 93111 && functionId <= 93119))
		{
			view = createStandardView(functionId);
		}
		else
		{
			// Any id outside the ranges above goes to createEmptyView.
			view = createEmptyView(functionId);
		}
		
		return view;
	}
	
	/**
	 * These create hooks each return null here, which makes showFunction log the id and leave the
	 * content unchanged.
	 */
	protected View createEmptyView(int function_id)
	{
		return null;
	}
	
	protected View createStandardView(int function_id)
	{
		return null;
	}
	
	protected View createReportView(int function_id)
	{
		return null;
	}
	
	protected View createQueryView(int function_id)
	{
		return null;
	}
	
	protected View createOrderView(int function_id)
	{
		return null;
	}
	
	void updateSubTitle1()
    {
        // Clears the content before the first row is rebuilt.
        contentLayout.removeAllViews();
        
		if (tabIndex == 0)
		{
			// ArrayList.clone gives a shallow copy, so later changes to the store's list do not
			// alter tabItems.
			tabItems = (ArrayList<MenuItemInfo>) app2.accountStore.getStockMenus().clone();
		}
		else if (tabIndex == 1)
		{
			tabItems = (ArrayList<MenuItemInfo>) app2.accountStore.getFundMenus().clone();
		}
		else if (tabIndex == 2)
		{
			tabItems = (ArrayList<MenuItemInfo>) app2.accountStore.getMarginMenus().clone();
		}
        else if (tabIndex == 3)
        {
            tabItems = (ArrayList<MenuItemInfo>) app2.accountStore.getWealthMenus().clone();
        }
        
        // With no menus the first row stays hidden, as initSubTitles left it.
        if (tabItems.size() <= 0)
        {
            Logger.logErrorTag(TAG, "updateSubtitle_1--->m_list_tag_Trade_MenuItem_1.size()<=0");
        }
        else
        {
            subTitle1.setVisibility(View.VISIBLE);
            subTitle1Buttons.clear();
            
            for (int i = 0; i < tabItems.size(); i++)
            {
                MenuItemInfo item = tabItems.get(i);
                ReplyInfo reply = new ReplyInfo(item.id, item.title);
                subTitle1Buttons.add(reply);
            }
            
            // The id of the first item is passed as the initial selection, together with tabTitle
            // + "_1".
            subTitle1.updateView(1, screenWidth, titleHeight, 6, tabItems.get(0).id, tabTitle + "_1", subTitle1Buttons);
            
            subTitle1.setOnButtonChangedListener(subTitle1Listener);
            subTitle1.setSelectedButtonByIndex(0);
        }
    }
    
    /**
     * Children of the chosen first-level menu, looked up by its name.
     */
    void updateSubTitle2(String parentTitle)
    {
        contentLayout.removeAllViews();
        
        subTabItems = (ArrayList<MenuItemInfo>) app2.accountStore.getMenus(parentTitle).clone();
        
        if (subTabItems.size() <= 0)
        {
            Logger.logErrorTag(TAG, "updateSubtitle_2--->m_list_tag_Trade_MenuItem_1.size()<=0");
        }
        else
        {
            subTitle2.setVisibility(View.VISIBLE);
            subTitle2Buttons.clear();
            
            for (int i = 0; i < subTabItems.size(); i++)
            {
                MenuItemInfo item = subTabItems.get(i);
                ReplyInfo reply = new ReplyInfo(item.id, item.title);
                subTitle2Buttons.add(reply);
            }
            
            // Built like the first row but passed 2 and 4 where that row passes 1 and 6, and keyed
            // by tabTitle + "_2".
            subTitle2.updateView(2, screenWidth, titleHeight, 4, subTabItems.get(0).id, tabTitle + "_2", subTitle2Buttons);
            
            subTitle2.setOnButtonChangedListener(subTitle2Listener);
            subTitle2.setSelectedButtonByIndex(0);
        }
    }
    
    void updateContentList(String parentTitle)
    {
        contentItems = (ArrayList<MenuItemInfo>) app2.accountStore.getMenus(parentTitle).clone();
        if (contentItems.size() <= 0)
        {
            Logger.logErrorTag(TAG, "updateContentList--->m_list_tag_Trade_MenuItem_ContentList.size()<=0");
        }
        else
        {
            menuButtons.clear();
            
            for (int i = 0; i < contentItems.size(); i++)
            {
                MenuItemInfo item = contentItems.get(i);
                
                // Entries with id 4 get no button in the menu list.
                if (item.id != 4)
                {
                    ReplyInfo info = new ReplyInfo(item.id, item.title);
                    menuButtons.add(info);
                }
            }
            
            menuList.updateView(contentItems.get(0).id, tabTitle + "_List", menuButtons);
            menuList.setOnButtonChangedListener(menuListListener);
        }
    }
    
    /**
     * Linear search of the first-level items by id. It returns the item's name field, not its
     * title, or null when no item has that id; the tab listener then treats the tab as a function
     * without children.
     */
    String getMenuNameById(int id)
    {
        String name = null;
        
        for (int i = 0; i < tabItems.size(); i++)
        {
            MenuItemInfo item = tabItems.get(i);
            
            if (id == item.id)
            {
                name = item.name;
                break;
            }
        }
        
        return name;
    }
    
    /**
     * Zeroes both selections so the next press of any tab counts as a change, then rebuilds the
     * first row.
     */
    public void resetTabs()
    {
        selectedTab = 0;
        selectedSubTab = 0;
        
        updateSubTitle1();
        
        // 默认选中第一个选项卡
        if (subTitle1.getVisibility() == View.VISIBLE)
        {
            subTitle1.setSelectedButtonByIndex(0);
        }
        
        if (subTitle2.getVisibility() == View.VISIBLE)
        {
            subTitle2.setSelectedButtonByIndex(0);
        }
    }
    
    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding is skipped when the input method is inactive or nothing has focus.
        if (imm.isActive())
        {
            View view = getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
