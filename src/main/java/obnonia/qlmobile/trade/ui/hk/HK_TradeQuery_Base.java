/*
 * Shared base view for the trade query lists: paged list state, date range, network handlers and
 * detail dialog. After inflation, onFinishInflate runs loadConfig, initViews and initListeners in
 * that order. The query button and scroll-to-bottom both call the subclass requestData. Replies
 * reach requestHandler, where code 200 stores the RecordTable in response and calls fillData,
 * while errors, timeouts, locks and disconnects end the pending request. fillData, buildRow,
 * buildListItem and requestData do nothing here; subclasses supply them.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class HK_TradeQuery_Base extends LinearLayout{
    /**
     * Five header text views, so headerTitles can be at most five long.
     */
    protected static final int[] headerTextIds = new int[] { R.id.listheader_txt_1, R.id.listheader_txt_2,
        R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5 };
    
    protected View.OnClickListener backClickListener;
    protected View.OnClickListener queryClickListener;
    protected android.view.View.OnClickListener dateStartClickListener;
    protected android.view.View.OnClickListener dateEndClickListener;
    protected RelativeLayout searchBtnLayout;
    protected Button queryBtn;
    protected Button btnDateStart;
    protected Button btnDateEnd;
    
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int lastCount = 0;
    /**
     * Rows asked for per request.
     */
    protected int pageSize = 50; // requested rows
    /**
     * Written with the list item count by onScroll and with app.tradeCodeCount before paging
     * checks and in fillData.
     */
    protected int totalCount;
    /**
     * Absolute list index where the next received page is written. A fresh query resets it to 0,
     * and the scroll listener moves it forward.
     */
    protected int startPos = 0;
    protected boolean atBottom = false;
    /**
     * Most recent page from the server. buildRow indexes count from this page's first record, not
     * from rows.
     */
    protected RecordTable response = new RecordTable();
  
    /**
     * True while a request is pending. It blocks scroll-triggered requests until finishRequest
     * clears it.
     */
    protected boolean requesting;
    protected Dialog progressDialog;
    
    protected TradeDetailDialog detailDialog;
    
 // 日期
    protected int startYear;
    protected int startMonth;
    protected int startDay;
    protected int endYear;
    protected int endMonth;
    protected int endDay;
    protected String startDateText;
    protected String endDateText;
    /**
     * Button captions as read from the layout, so a new date replaces the old one instead of being
     * appended again.
     */
    protected String startLabel;
    protected String endLabel;
    
    /**
     * Status of the record last read by buildRow; buildListItem uses it to color the status
     * column.
     */
    protected int orderStatus;
    
    protected QLMobile app;
    protected Context context;
    protected ListView listView;
    /**
     * items and rows are index-aligned: list position j shows items[j], built from rows[j].
     */
    protected ArrayList<TradeListItemView.CellTable> items;
    protected ArrayList<Map<Integer, String>> rows;
    protected TradeListAdapter adapter;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    public int queryType;
    public HK_TradeQueryActivity activity;
    
    /**
     * Filled by loadConfig for queryType. columnKeys runs parallel to columnNames.
     */
    public CharSequence[] headerTitles;
    public CharSequence[] columnNames;
    public int[] columnKeys;

    public HK_TradeQuery_Base(Context context) {
        super(context);
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
    }
    
    public HK_TradeQuery_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (QLMobile)context.getApplicationContext();
        this.context = context;
     }
    
    protected Handler requestHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            // Routes trade session replies: 200 data, 201 error, 202 lock, 203 timeout, 204
            // disconnect, 104 relogin prompt, 210 custom. Other codes get only the default
            // handling.
            switch (msg.what) {
            case 200:
                onUpdateData(msg);
                break;
            case 201:
                onRetError(msg);
                break;
            case 203:
                onTimeout(msg);
                break;
            case 202:
                onLock(msg);
                break;
            case 204:
                onDisconnect(msg);
                break;
            case 104:
            	app.showReloginDialog(app.hkQueryActivity.getParent(), msg);
                break;
            case 210:
                onCustomMessage(msg);
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    // 刷新数据
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case 100:
                // Acts only on message 100, and only when the app holds at least one quote for
                // refreshItems to merge.
                if (app.tradeStocks.size() >= 1) {
                    refreshItems(); // 刷新数据
                }
                break;
            }
       }
    };
    
    protected void initViews() {
    	searchBtnLayout = (RelativeLayout) findViewById(R.id.search_btn_layout);
    	// Views are looked up only if not set yet, so repeated calls keep existing references.
    	// items and rows are created once, together with listView.
    	if(queryBtn == null) 
    		queryBtn = (Button) findViewById(R.id.btn_query);
    	if(btnDateStart == null)
    		btnDateStart = (Button) findViewById(R.id.btn_date_start);
    	if(btnDateEnd == null)
    		btnDateEnd = (Button) findViewById(R.id.btn_date_end);
    	
    	if(listView == null) {
    		listView = (ListView) findViewById(R.id.listview);
            listView.setDivider(null);
            items = new ArrayList<TradeListItemView.CellTable>();
            rows = new ArrayList<Map<Integer, String>>();
    	}
    	
    	//更新查询日期
    	getCurrDate();
    	
    	Button startDate = (Button) findViewById(R.id.btn_date_start);
    	// The layout caption is saved before the date is appended; setDateButton and refreshDates
    	// rebuild from it.
    	startLabel = startDate.getText().toString();
        startDate.setText(startDate.getText() + String.valueOf(startYear) + "年" + DataUtil.formatTwoDigits(startMonth+1) + "月" + DataUtil.formatTwoDigits(startDay) + "日");
        
        Button endDate = (Button) findViewById(R.id.btn_date_end);
        endLabel = endDate.getText().toString();
        endDate.setText(endDate.getText() + String.valueOf(endYear) + "年" + DataUtil.formatTwoDigits(endMonth+1) + "月" + DataUtil.formatTwoDigits(endDay) + "日");
        
    }
    
    protected void initListeners() {
    	
    	backClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                activity.resetTabs();
            }
        };
        
    	queryClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            	// Reloads the column config and clears tradeBusy so requestData cannot skip, then
            	// passes 1 for a fresh first page.
            	loadConfig();
                app.tradeBusy = false;
                requestData(1);
            }
        };
        queryBtn.setOnClickListener(queryClickListener);

        //跳开始时间
        dateStartClickListener = new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The picker opens on the stored start date and reports back through
				// startDateListener.
				DatePickerDialog dialog = new DatePickerDialog(activity.getParent(), startDateListener, startYear, startMonth, startDay);
				dialog.show();
				
			}
        };
        
        //跳结束时间
        dateEndClickListener = new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(activity.getParent(), endDateListener, endYear, endMonth, endDay);
				dialog.show();
				
			}
        };
        
        scrollListener = new AbsListView.OnScrollListener() {
        	/**
        	 * 根据滑动的位置计算最大可见行数，最上和最下角标。
        	 */
        	public void onScroll(AbsListView view, int firstVisibleItem,
        			int visibleItemCount, int totalItemCount) {
        		visibleCount = visibleItemCount;
        		firstVisible = firstVisibleItem;
        		totalCount = totalItemCount;
        		// True when the last visible position reaches the item count, e.g. first 40 plus
        		// 10 visible with 50 items.
        		atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        	}

        	public void onScrollStateChanged(AbsListView view, int scrollState) {
        		// Paging starts only when scrolling stops at the bottom with no request pending,
        		// and only while fewer items are loaded than app.tradeCodeCount reports.
        		if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !requesting) {
                    lastCount = adapter.getCount();
                    totalCount = app.tradeCodeCount;
                    if (lastCount < totalCount ) {
                    	if(startPos <= firstVisible) {
                    		requesting = true;
                    		adapter.showLoadingFooter(true);
                    	}
                        // The next page starts right after the last visible row. First visible 45
                        // with 10 visible gives startPos 55, and requestData(0) keeps the loaded
                        // rows.
                        startPos = firstVisible + visibleCount; // 滑到底部时
                        requestData(0); // 追加
                    }
                }
        	}
        };
        listView.setOnScrollListener(scrollListener);
        
        itemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the loaded items are ignored. Any open detail dialog is closed,
                // and the row and labels go into app fields before the new dialog is built.
                if(position < items.size()) {
                    dismissDetail();
                    app.tradeDetailRow = rows.get(position);
                    app.tradeDetailLabels = columnNames;
                    detailDialog = new TradeDetailDialog(activity.getParent(), app);
                    detailDialog.show();
                }
            }
            
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    

    // 开始时间
    public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
        	startYear = year;
        	startMonth = month;
        	startDay = day;
        	// Keeps the picked date as numbers and as slash text, with the month shifted from
        	// 0-based, then rewrites the button caption.
        	startDateText = String.valueOf(startYear) + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" + DataUtil.formatTwoDigits(startDay);
        	setDateButton(R.id.btn_date_start, startYear, startMonth, startDay);
        }
    };
    
    // 结束时间
    public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
            	endYear = year;
            	endMonth = month;
            	endDay = day;
            	endDateText = String.valueOf(endYear)  + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);
            	setDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
            }
    };
        
   
    public void setDateButton(int id, int year, int month, int day) {
        Button dateBtn = (Button) findViewById(id);
        if (dateBtn != null) {
        	// The caption is reset to the saved label before the date is appended. For any other
        	// id the current text stays, and the date is appended to it.
        	if(id == R.id.btn_date_start){
            	dateBtn.setText(startLabel);
            } else if(id == R.id.btn_date_end){
            	dateBtn.setText(endLabel);
            }
            dateBtn.setText(dateBtn.getText() + String.valueOf(year) + "年" + DataUtil.formatTwoDigits(month+1) + "月" + DataUtil.formatTwoDigits(day) + "日");
        }
    }
    
    /**
     * 布局文件加载完调用
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Config first, because initViews reads headerTitles; views next, because initListeners
        // needs queryBtn and listView.
        loadConfig();
        initViews();
        initListeners();
    }
    
    public void loadConfig() {
    	// The app fills its list fields for queryType, and they are then shared by reference. The
    	// subclass constructor must already have set queryType.
    	app.loadTradeListConfig(queryType);
    	headerTitles = app.tradeListCategoryNames;
        columnNames = app.tradeListDisplayNames;
        columnKeys = app.tradeListDisplayIds;
    }
    
    protected void getCurrDate() {
        Calendar cal = Calendar.getInstance();
        // The start is one month before today and the end is yesterday. Calendar clamps the day in
        // a shorter month, so day 31 after a 30-day month becomes day 30.
        Calendar startCal = (Calendar) cal.clone();
        startCal.add(Calendar.MONTH, -1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH);
        endDay = cal.get(Calendar.DAY_OF_MONTH);
        startYear = startCal.get(Calendar.YEAR);
        startMonth = startCal.get(Calendar.MONTH);
        startDay = startCal.get(Calendar.DAY_OF_MONTH);
        startDateText = String.valueOf(startYear)  + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" + DataUtil.formatTwoDigits(startDay);
        endDateText = String.valueOf(endYear)  + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);
        Logger.logDebugTag("TradeQuery_Base", "mDate_Start=" + startDateText + ", mDate_End=" + endDateText);
    }
    
    public void refreshDates() {
    	// Resets both buttons to the default range, rebuilding each caption from its saved label.
    	this.getCurrDate();
    	Button startDate = (Button) findViewById(R.id.btn_date_start);
        startDate.setText(startLabel + String.valueOf(startYear) + "年" + DataUtil.formatTwoDigits(startMonth+1) + "月" + DataUtil.formatTwoDigits(startDay) + "日");
        
        Button endDate = (Button) findViewById(R.id.btn_date_end);
        endDate.setText(endLabel + String.valueOf(endYear) + "年" + DataUtil.formatTwoDigits(endMonth+1) + "月" + DataUtil.formatTwoDigits(endDay) + "日");
    }
   

    /**
     * Empty hooks for subclasses. A null from buildRow stops fillData's loop.
     */
    protected void fillData() {
    }
    
    protected Map<Integer, String> buildRow(int index) { 
        return null;
    }
    
    protected void requestData(int startPos) { 
    	
    }
    
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }   
    }


    protected void finishRequest(boolean stopTimer) {
        // With stopTimer false, the pending flag, progress dialog and loading footer are cleared.
        // The detail dialog closes either way.
        if (!stopTimer) {
            if (requesting) {
                requesting = false;
            }
            dismissProgress();
            if (adapter != null) {
                adapter.showLoadingFooter(false);
            }
        }
        dismissDetail();
    }
    
    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> map){
    	return null;
    }
    
    // 刷新数据
    protected void refreshItems() {
        // Each quote is matched by string comparison against field 8 of every loaded row, so each
        // row must hold key 8. On a match, field 9 takes the quote's codeText and the cell is
        // rebuilt.
        int stockCount = app.tradeStocks.size();
        for (int i=0; i<stockCount; ++i) {
            Quote stock = app.tradeStocks.get(i);
            for (int j=0; j<rows.size(); ++j) {
                Map<Integer, String> row = rows.get(j);
                if(row.get(8).compareTo(stock.nameText) == 0) {
                    // Called only for its side effect: it seeks response to record j and sets
                    // orderStatus, which gives the rebuilt cell that record's status color.
                    buildRow(j);
                    row.put(9, stock.codeText);                    
                    items.set(j, buildListItem(row));
                }
            }
        }
        adapter.notifyDataSetChanged(); // 刷新
    }
    
    protected void onCustomMessage(Message msg) {
    	    	
    }

    protected void onUpdateData(Message msg) {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_UPDATE_DATA");

        // The pending state is cleared before the new page is stored and rendered.
        finishRequest(false);

        response = (RecordTable) msg.obj;
        fillData();

    }
    
    protected void onRetError(Message msg) {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_RET_ERROR");
        finishRequest(false);
        // An error empties the list and shows the empty footer. msg.obj must be a non-null String,
        // and only non-empty text opens a dialog.
        rows.clear();
        items.clear();
        adapter.toggleNullFooter();
        adapter.notifyDataSetChanged();
        
        // error message
        String content = (String) msg.obj;
        if(content.length() > 0) {
            AlertDialogHelper.show(activity.getParent(), "提示", content);
        }
    }
    
    protected void onTimeout(Message message) {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_TIMEOUT");
        // Timeout, lock and disconnect act only while app.tradeWaiting is set. Each shows its
        // dialog only if the trade section has not been exited.
        if (app.tradeWaiting) {
            finishRequest(false);
            if (!app.mainTabHost.isTradeExited()) {
                app.hkQueryActivity.showTimeoutDialog();
            }
        }
    }
    

    protected void onLock(Message message) {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_LOCK");
        if (app.tradeWaiting) {
            finishRequest(false);
            if (!app.mainTabHost.isTradeExited()) {
            	app.hkQueryActivity.showLockDialog();
            }
        }
    }

    protected void onDisconnect(Message message) {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_DISCONNECT");
        if (app.tradeWaiting) {
            finishRequest(false);
            if (!app.mainTabHost.isTradeExited()) {
                app.hkQueryActivity.showDisconnectDialog();
            }
        }
    }
    public void dismissDetail() {
        // Cancels, dismisses and drops the reference, so a later call does nothing until a new
        // dialog opens.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.cancel();
            detailDialog.dismiss();
            detailDialog = null;
        }
    }
}
