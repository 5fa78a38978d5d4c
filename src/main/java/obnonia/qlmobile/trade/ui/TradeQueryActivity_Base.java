/*
 * Runs a paged trade query screen: onCreate reads "function_id" from the launching intent, loads
 * that function's column configuration, builds the header row and wires the buttons, then sends
 * the first request. Requests go out through app.tradeSession, whose replies come back to the
 * shared handler as message codes. A data reply whose arg1 matches msgId has its RecordTable rows
 * written into rowMaps and rowItems from startPos onward, and an idle scroll asks for the next
 * page. Much state lives on the app object (tradeBusy, the trade name arrays, tradeNameMapAlt),
 * and loadColumnConfig must run before anything that reads config.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 交易查询页面基类
 */
public class TradeQueryActivity_Base extends Activity {

    /**
     * Reused by openDetail each time a detail page is opened.
     */
    protected Intent intent = null;
    /* 查询条件 */
    protected String startDate;                   // 起始日期
    protected String endDate;                     // 终止日期
    /**
     * Read from the "Type" extra: 0 makes row taps do nothing, 1 returns the row's order number to
     * the trade tab host, and 2 or 3 return field 40 of the row.
     */
    protected int queryType = 0;                  // 查询类型 
    
    /* 页面控件 */
    protected Button startDateButton;            // 起始日期按钮
    protected Button endDateButton;              // 终止日期按钮
    protected Button queryButton;                // 查询按钮
    protected Button backButton;                 // 返回按钮
                                                 
    /**
     * Holds the button's original text, captured once in initDefaultDates; setDateText restores it
     * before appending a new date, so the date text never piles up.
     */
    protected String startDateLabel;              // 起始日期前缀
    protected String endDateLabel;                // 终止日期前缀
    
    // 列表视图
    protected HVListView listView;
    protected TradeListAdapter adapter;
    /**
     * This same list is handed to the adapter in findViews, so changing it and then calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    protected ArrayList<TradeListItemView.CellTable> rowItems;
    /**
     * Parallel to rowItems: index n holds the raw field map for display row n, keyed by column id.
     */
    protected ArrayList<Map<Integer, String>> rowMaps;
    
    /**
     * Both are updated by onScroll and read when scrolling stops, to work out where the next page
     * starts.
     */
    protected int visibleItemCount = 0;            // 可见项目个数
    protected int firstVisibleItem = 0;            // 当前可见项中第一个项目在列表中的位置
    
    protected int listCount = 0;                    // 列表项目个数
    
    /* 委托查询具体数据 */
    protected RecordTable recordTable = new RecordTable();
    /**
     * Copied from app.tradeCodeCount in loadListData; a value of 0 is treated as an empty result
     * and clears the list.
     */
    protected int totalCount;                    // 委托查询的总个数    
    protected int pageSize = 50;                   // 每次请求的项目个数
    /**
     * Serves both as the row offset sent to the server and as the index at which loadListData
     * writes the returned rows.
     */
    protected int startPos = 0;                    // 交易系统中开始项目的位置
    /**
     * Set by readRowMap from field 20 of the row it last read; buildRowItem colours a row with it,
     * so each row must be built right after its own readRowMap call.
     */
    protected int statusCode;
    
    /**
     * Set in sendRequest and cleared by setLoading(false) on any reply; while it is true, idle
     * scrolls fetch nothing.
     */
    protected boolean loadingMore;                // 是否在加载数据
    protected boolean queryPending = false;
    
    /* manager */
    protected QLMobile app;
    protected Context context;                     // local instance

    /* 查询类型申请 */
    protected View.OnClickListener backClickListener;                 // 返回按钮
    protected View.OnClickListener queryClickListener;                // 查询按钮
    protected View.OnClickListener startDateClickListener;            // 起始日期按钮
    protected View.OnClickListener endDateClickListener;              // 终止日期按钮
    protected AdapterView.OnItemClickListener itemClickListener;      // 股票列表项
    protected AbsListView.OnScrollListener scrollListener;

    /**
     * Filled by loadColumnConfig; null until then, and onCreate reads it straight after that call.
     */
    ColumnConfig config;
    protected int functionId = 0;
    /**
     * Equals config.header.funcChildId; the handler drops data replies whose arg1 differs, so
     * answers meant for another query do not overwrite this list.
     */
    protected int msgId;
    
    /** 初始化 **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sh_trade_query_hvlist_base);
        
        //hide btn_query_hv.
        findViewById(R.id.btn_query_hv).setVisibility(View.GONE);
        
        app = (QLMobile) this.getApplication();
        context = this;
        
        /* 初始化数据 */
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent has to carry extras, because getExtras returns null when there are
        // none.
        functionId = bundle.getInt("function_id");
        
        // Runs before msgId and the title are read, since both come from config.
        loadColumnConfig();
        queryType = bundle.getInt("Type", 0);
        msgId = config.header.funcChildId;
        Logger.logDebugTag("TradeQueryActivity_Base", "onCreate--->function_id = " + functionId + ", mMSGID = " + msgId);

        
        ((TextView)findViewById(R.id.title)).setText(config.header.title);
        // Views must be looked up first: buildHeader hands a view to listView, and bindListeners
        // attaches to the buttons.
        findViews();
        
        /* 初始化交易查询表头 */
        buildHeader();            
        bindListeners();
        
        /* 股票查询日期 */
        if (config.header.useDate == 1) {
            initDefaultDates();
        }
        else {
            startDateButton.setVisibility(Button.GONE);
            endDateButton.setVisibility(Button.GONE);
        }
       
        // Clearing the flag first keeps sendRequest from swallowing this first request, because a
        // busy flag makes it reset the flag and return.
        app.tradeBusy = false;
        startPos = 0;                        //重新查询，起始位置为0
        // Option 1 marks a fresh query, so sendRequest clears the rows and resets startPos.
        sendRequest(1);
        return;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        DatePickerDialog dateDialog = null;
        switch (id) {
            case 1:
                dateDialog = new DatePickerDialog(this, startDateSetListener, startYear, startMonth, startDay);
                break;
            case 2:
                dateDialog = new DatePickerDialog(this, endDateSetListener, endYear, endMonth, endDay);
                break;
            default:
                break;
        }
        return dateDialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                ((DatePickerDialog) dialog).updateDate(startYear, startMonth, startDay);
                break;
            case 2:
                ((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
                break;
            default:
                break;
        }
    }
    
    // 日期控件事件响应
    protected int startYear;
    protected int endYear;
    protected int startMonth;
    protected int endMonth;
    protected int startDay;
    protected int endDay;
    
    
    // 起始日期变化
    public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            startYear = year;
            startMonth = monthOfYear;
            startDay = dayOfMonth;
            // The query form is year/MM/DD; for example, monthOfYear 2 and day 5 become "03" and
            // "05" after the year.
            startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/"
                    + DataUtil.formatTwoDigits(startDay);
            setDateText(R.id.btn_date_start, startYear, startMonth, startDay);
        }
    };
    
    // 终止日期变化
    public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            endYear = year;
            endMonth = monthOfYear;
            endDay = dayOfMonth;
            endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);
            setDateText(R.id.btn_date_end, endYear, endMonth, endDay);
        }
    };
    
    // 设置日期按钮显示
    public void setDateText(int resId, int year, int month, int day) {
        Button btn = (Button) findViewById(resId);
        if (btn != null) {
            if (resId == R.id.btn_date_start) {
                btn.setText(startDateLabel);
            }
            else
                if (resId == R.id.btn_date_end) {
                    btn.setText(endDateLabel);
                }
            btn.setText(btn.getText() + "" + year + "年" + DataUtil.formatTwoDigits((month + 1)) + "月"
                    + DataUtil.formatTwoDigits(day) + "日");
        }
    }
    
    /* 加载查询列名ID->名称  名称->ID的配置 */
    public void loadColumnConfig() {
        config = app.accountStore.getFunctionDetail(functionId);        // 重新加载需要获取数据的Id和名称
        headerNames = config.headers;
        fieldNames = config.columnNames;
        fieldIndexes = config.columnKeys;
        
        app.tradeCategoryNames = headerNames;
        app.tradeDisplayNames = fieldNames;
        app.tradeDisplayIds = fieldIndexes;
        app.tradeNameMap = config.nameMap;
        app.tradeCategoryGroups = config.codeGroups;
    }
    
    // 工具方法
    
    /* 创建表头 */
    protected void buildHeader() {
        LinearLayout llHeader = (LinearLayout) this.findViewById(R.id.listheader);
        llHeader.removeAllViews();
        LinearLayout stockHeader = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item,
                null);

        LinearLayout mLeft = (LinearLayout) stockHeader.findViewById(R.id.item1);

        LinearLayout mRight = (LinearLayout) stockHeader.findViewById(R.id.head);
        
        stockHeader.setVerticalGravity(Gravity.CENTER);
        mLeft.setVerticalGravity(Gravity.CENTER);
        mRight.setVerticalGravity(Gravity.CENTER);

        /* 调整左边视图大小 */
        ViewGroup.LayoutParams mLeftParam = mLeft.getLayoutParams();
        mLeftParam.width = 100;
        
        mLeft.removeAllViews();
        mLeft.setLayoutParams(mLeftParam);
        mLeft.setPadding(0, 0, 0, 0);
        
        /* 调整右边视图大小 */
        ViewGroup.LayoutParams mRightParam = mRight.getLayoutParams();
        // For example, 6 header names give a right block 500 wide.
        mRightParam.width = (headerNames.length - 1) * 100;
        mRight.setLayoutParams(mRightParam);
        
        if (headerNames != null) {
            /* 添加左边表头视图 */
            TextView leftHeader = new TextView(context);
            LinearLayout.LayoutParams leftHeaderLayoutParams = new LinearLayout.LayoutParams(
                    100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
            leftHeader.setGravity(Gravity.CENTER);
            // Names of 8 or more characters use the smaller font so they fit in the 100-wide cell;
            // this is repeated for each right-hand cell below.
            if (headerNames[0].length() >= 8) {
                leftHeader
                        .setTextSize((int) (((getResources().getDimension(R.dimen.font_small)))));
            } else {
                leftHeader
                .setTextSize((int) (((getResources().getDimension(R.dimen.font_xmid)))));
            }
            leftHeader.setText(headerNames[0]);
            mLeft.addView(leftHeader, leftHeaderLayoutParams);
            /* 添加右边表头视图 */
            for (int index = 1; index < headerNames.length; index++) {
                TextView header = new TextView(context);
                LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(
                        100, LinearLayout.LayoutParams.WRAP_CONTENT, 17);
                header.setGravity(Gravity.CENTER);
                if (headerNames[index].length() >= 8) {
                    header.setTextSize((int) (((getResources()
                            .getDimension(R.dimen.font_small)))));
                } else {
                    header.setTextSize((int) (((getResources()
                            .getDimension(R.dimen.font_xmid)))));
                }
                header.setText(headerNames[index]);
                mRight.addView(header, headerLayoutParams);
            }
        } else {
            Logger.logErrorTag("TradeQueryActivity_Base", "heads==null!");
        }
        llHeader.addView(stockHeader);
        // The right header block and its width are given to the list view, which uses them when
        // laying out its rows.
        listView.headerView = mRight;
        listView.setWidth(mRightParam.width);
    }

    /* 初始化显示为当前日期前一个月至当前日期段内的数据 */
    void initDefaultDates() {
        /* 初始化起始日期--终止日期 */
        Calendar today = Calendar.getInstance();
        endYear = today.get(Calendar.YEAR);
        endMonth = today.get(Calendar.MONTH);
        endDay = today.get(Calendar.DAY_OF_MONTH);
        today.add(Calendar.MONTH, -1);
        today.add(Calendar.DAY_OF_MONTH, 1);
        startYear = today.get(Calendar.YEAR);
        startMonth = today.get(Calendar.MONTH);
        startDay = today.get(Calendar.DAY_OF_MONTH);
        startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" + DataUtil.formatTwoDigits(startDay);
        endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);
        
        Button btn = (Button) findViewById(R.id.btn_date_start);
        // The label is captured before the date is appended; this is the only place it is set, so
        // setDateText depends on this method having run first.
        startDateLabel = btn.getText().toString();
        btn.setText(btn.getText() + "" + startYear + "年" + DataUtil.formatTwoDigits((startMonth + 1)) + "月"
                + DataUtil.formatTwoDigits(startDay) + "日");
        btn = (Button) findViewById(R.id.btn_date_end);
        endDateLabel = btn.getText().toString();
        btn.setText(btn.getText() + "" + endYear + "年" + DataUtil.formatTwoDigits((endMonth + 1)) + "月"
                + DataUtil.formatTwoDigits(endDay) + "日");
        return;
    }
    
    /* 查找界面控件 */
    protected void findViews() {
        if (backButton == null) {
            backButton = (Button) this.findViewById(R.id.btn_back);
        }

        if (queryButton == null) {
            queryButton = (Button) this.findViewById(R.id.btn_query);
        }

        if (startDateButton == null) {
            startDateButton = (Button) this.findViewById(R.id.btn_date_start);
        }

        if (endDateButton == null) {
            endDateButton = (Button) this.findViewById(R.id.btn_date_end);
        }

        if (listView == null) {
            listView = (HVListView) this.findViewById(R.id.listview);
            rowItems = new ArrayList<TradeListItemView.CellTable>();
            rowMaps =  new ArrayList<Map<Integer, String>>();
            // The adapter gets this activity's handler, which is how row events such as the detail
            // message 210 get back here.
            adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 32);
            listView.setAdapter(adapter);
            // The loading footer starts hidden; sendRequest shows it.
            adapter.showLoadingFooter(false);
        }
        return;
    }
    
    /* Activity事件绑定 */
    protected void bindListeners() {
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        };
        backButton.setOnClickListener(backClickListener);
        
        queryClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Same steps as the first query in onCreate, plus re-reading the column
                // configuration.
                app.tradeBusy = false;
                startPos = 0;                        //重新查询，起始位置为0
                loadColumnConfig();
                sendRequest(1);
                return;
            }
        };
        queryButton.setOnClickListener(queryClickListener);
        
        startDateClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(1);
                return;
            }
        };
        
        // The date pickers are only wired when the screen uses dates, matching the buttons hidden
        // in onCreate.
        if (config.header.useDate == 1) {
            startDateButton.setOnClickListener(startDateClickListener);
        }
        
        endDateClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDialog(2);
                return;
            }
        };
        if (config.header.useDate == 1) {
            endDateButton.setOnClickListener(endDateClickListener);
        }
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                TradeQueryActivity_Base.this.visibleItemCount = visibleItemCount;
                TradeQueryActivity_Base.this.firstVisibleItem = firstVisibleItem;
                return;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A page is fetched only when scrolling has stopped, no load is running, and the
                // adapter holds fewer rows than the server reported.
                if (scrollState == SCROLL_STATE_IDLE) {
                    boolean flag = loadingMore;
                    if (!flag) {
                        listCount = adapter.getCount();
                        if (listCount < totalCount) {
                            if (startPos <= firstVisibleItem) {
                                loadingMore = true;
                                adapter.showLoadingFooter(true);
                            }
                            pageSize = 50;
                            // The next page starts just past the last visible row; for example,
                            // first 40 with 10 visible asks for 50 rows from position 50.
                            // loadListData then writes them from that index, replacing any rows
                            // already there.
                            startPos = firstVisibleItem + visibleItemCount;
                            // Option 0 keeps the rows already loaded.
                            sendRequest(0);
                        }
                    }
                }
                return;
            }
        };
        listView.setOnScrollListener(scrollListener);
        
        /* 交易查询列表项目事件处理 */
        itemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps outside the loaded rows, such as on the footer, are ignored, and so are
                // taps made while the list is scrolling.
                if (position < rowItems.size()) {
                    if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
                        Logger.logInfoTag("TradeQueryActivity_Base", "onItemClick--->Scrolling");
                    } else if (queryType == 0) {                    // 一般交易查询，不产生事件
                        Logger.logDebugTag("TradeQueryActivity_Base", "onItemClick--->normal");
                    }
                    else if (queryType == 1) {                      // 返回选中行的委托编号
                        // The order number is taken from field 8, or from field 10 if 8 is empty.
                        // The whole row map goes to app.tradeNameMapAlt, the value goes to the
                        // trade tab host, and the screen closes; an empty value is only logged and
                        // still passed on.
                        String wtbh = rowMaps.get(position).get(8);
                        if (wtbh == null || wtbh.length() <= 0) {
                            wtbh = rowMaps.get(position).get(10);
                            if (wtbh == null || wtbh.length() <= 0) {
                                Logger.logErrorTag("TradeQueryActivity_Base", "onItemClick--->wtbh val = null!");
                            }
                        }
                        Map<Integer, String> map_wtbh = rowMaps.get(position);
                        app.tradeNameMapAlt = map_wtbh;
                        app.tradeTabHostRzrq.applySelectedCode(queryType, wtbh);
                        finish();
                    }
                    else 
                        if (queryType == 2  || queryType == 3) {
                            String mmlb = rowMaps.get(position).get(40);
                            Map<Integer,String> map = rowMaps.get(position);
                            app.tradeNameMapAlt = map;
                            app.tradeTabHostRzrq.applySelectedCode(queryType, mmlb);
                            finish();
                        }
                }
            }
        };
        listView.setOnItemClickListener(itemClickListener);                    
        return;                                
    }
        
    /* 委托查询数据处理 */
    protected void loadListData() {
        totalCount = app.tradeCodeCount;
        if (totalCount != 0) {

            // startpos--每次请求数据开始的位置。pageSize--每次请求数据的个数
            // i--表示服务器返回的表格当中查询到的条目

            int num = recordTable.getRowCount();

            Logger.logInfoTag("TradeQueryActivity_Base", "loadListData num = " + num + ", mTotalNum = " + totalCount + ", mStartPos = " + startPos);

            StockModels.StockCode[] codes = new StockModels.StockCode[num];

            for(int i = 0; i < recordTable.getRowCount(); i++) {
                Map<Integer, String> map = readRowMap(i);
                
                // Stopping here skips notifyDataSetChanged, so rows already written in this pass
                // show only after a later refresh.
                if(map == null) {
                    Logger.logErrorTag("TradeQueryActivity_Base", "loadDetailInfo = null");
                    return;
                }
                
                if(startPos+i < rowMaps.size()) {
                    rowMaps.set(startPos+i, map);
                }
                else {
                    rowMaps.add(map);
                }
                
                TradeListItemView.CellTable rowModel = buildRowItem(map);

                if(startPos+i < rowItems.size()) {
                    rowItems.set(startPos+i, rowModel);
                }
                else {
                    rowItems.add(rowModel);
                }
            }
            
            adapter.notifyDataSetChanged();
            return;
        } else {
            // A total of zero empties both lists and switches the adapter to its empty-result
            // footer.
            rowMaps.clear();
            rowItems.clear();
            adapter.toggleNullFooter();
            adapter.notifyDataSetChanged();
            return;
        }
    }
    
    /* 从查询结果的表当中读取一行数据 */
    protected Map<Integer, String> readRowMap(int i) {
        Map<Integer, String> rowMap = null;
        
        if(recordTable != null && i >= 0) {
            
            recordTable.seekRow(i);
            
            int k;
            String value;
            
            String strRow = new String();
            rowMap = new HashMap<Integer, String>();

            Logger.logErrorTag("TradeQueryActivity_Base", "name.length=" + fieldNames.length);
            for(k = 0; k < fieldNames.length; k++) {
                value = new String();
                
                try {
                    // A NumberFormatException falls back to reading the column as an int and
                    // storing its decimal text.
                    value = recordTable.getString(fieldIndexes[k]);
                    Logger.logErrorTag("TradeQueryActivity_Base", "value=" + value + "//" + fieldIndexes[k] + "//");
                }catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = String.valueOf(recordTable.getInt(fieldIndexes[k]));
                }
                rowMap.put(fieldIndexes[k], value);
                strRow += (value + ",");
            }
            // For function ids 14000 to 14999, 108 and 12900, fields 20 and 34 are stored as raw
            // strings and statusCode keeps its previous value. For all other ids, field 20 is
            // parsed into statusCode (0 if parsing fails) and stored back as text.
            if ((14000 <= functionId && functionId <= 14999) || (functionId == 108) || (functionId == 12900)) { 
                rowMap.put(20, recordTable.getString(20));
                rowMap.put(34, recordTable.getString(34));
            }else {
            try {
                statusCode = recordTable.getInt(20);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                statusCode = 0;
            }
            rowMap.put(20,String.valueOf(statusCode));}
            int mmlb;
            // Field 7 is always stored as integer text, with 0 when it cannot be parsed.
            try {
                mmlb = recordTable.getInt(7);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                mmlb = 0;
            }
            rowMap.put(7, String.valueOf(mmlb));
            Logger.logDebugTag("TradeQueryActivity_Base", strRow+",");
            Logger.logDebugTag("TradeQueryActivity_Base", "mmlb = " + statusCode);
        }
        
        return rowMap;
    }
    
    /* 发送查询请求 */
    protected void sendRequest(int option) {
        // A set busy flag swallows exactly one call: the flag is cleared and nothing is sent.
        if (app.tradeBusy) {
            app.tradeBusy = false;
            return;
        } else {
            if (config.header.useDate == 1) {
                // With dates in use, an empty start or end date stops the request before the
                // loading state is set.
                if ((startDate.length() == 0 || endDate.length() == 0)) {
                    Logger.logErrorTag("TradeQueryActivity_Base", "SendRequest: Date is null!");
                    return;
                }
            }
            Logger.logDebugTag("TradeQueryActivity_Base", "SendRequest");
            if (option != 0) {
                rowMaps.clear();
                rowItems.clear();
                startPos = 0;
            }

            loadingMore = true;
            adapter.showLoadingFooter(true);
            // The session must point at this handler before sending, or the reply goes to whatever
            // handler was set last.
            app.tradeSession.setHandler(handler);
            Logger.logInfoTag("TradeQueryActivity_Base", "mQueryData.header.func_childid=" + config.header.funcChildId);
            
            /* 向服务器发送请求 */
            switch (config.header.funcChildId) {
                case 9:
                    app.tradeSession.changeOrder(startPos, pageSize, startDate, endDate);
                    break;
                case 14: 
                    app.tradeSession.cancelOrder(startPos, pageSize, startDate, endDate,  "", (byte) 0);
                    break;
                case 15:
                    app.tradeSession.placeConditionOrder(startPos, pageSize, startDate, endDate, "", (byte) 0);
                    break;
                case 16: 
                    app.tradeSession.queryRisk(startDate, endDate, 1, 0);
                    break;
                case 55:
                	TradeRequests2.queryDeals(app.tradeSession, app.tradeAccountBase, app.tradeAccountBase.accountId, "", "", "");
                	break;
                	
                case 56:
                	TradeRequests2.queryOrders(app.tradeSession, app.tradeAccountBase, app.tradeAccountBase.accountId, "", "", "", startDate, endDate);
                	break;
                	
                case 57: 
                	TradeRequests2.queryTrades(app.tradeSession, app.tradeAccountBase, app.tradeAccountBase.accountId, "", "", startDate, endDate);
                	break;

                case 111:
                    app.tradeSession.cancelTransfer("", 0, startPos, pageSize);
                    break;
                case 112:
                    app.tradeSession.modifyTransfer("", 0, startPos, pageSize);
                    break;
                case 113:
                    app.tradeSession.queryPrice("", 0, 0, startPos, pageSize);
                    break;
                case 114:
                    app.tradeSession.modifyPrice("", 0, 0, startPos, pageSize);
                    break;
                case 115: 
                    app.tradeSession.queryClearing(0);
                    break;
                case 117 :
                    app.tradeSession.queryQuoteByType(  0, startPos, pageSize);
                    break;

                case 118 :
                    app.tradeSession.modifyQuote(  0, startPos, pageSize);
                    break;
                    
                case 120 :
                    app.tradeSession.queryMaturity("", "", 0, 0, startPos, pageSize);
                    break;
                    
                case 121 :
                    app.tradeSession.modifyMaturity("", "", 0, 0, startPos, pageSize);
                    break;
                    
                case 124 :
                    app.tradeSession.queryInterest("", "", 0, 0, startPos, pageSize);
                    break;
                    
                case 125 :
                    app.tradeSession.modifyInterest("", "", 0, 0, startPos, pageSize);
                    break;
                
                case 137 : 
                    app.tradeSession.queryExtraClearing(0);
                    break;
                default:
                	if(config.header.useDate == 1) {
                    	// The range the user picked is sent only when dates are in use; the
                    	// configured header start and end dates are passed in both branches.
                    	app.tradeSession.sendQueryRequest(config.header.funcId, config.header.funcChildId, startPos, pageSize, startDate, endDate, config.header.startDate, config.header.endDate);
                    }else {
                        app.tradeSession.sendQueryRequest(config.header.funcId, config.header.funcChildId, startPos, pageSize, "", "", config.header.startDate, config.header.endDate);
                    }
                    break;
            }
        }
        return;
    }
    
    protected CharSequence[] headerNames;
    protected CharSequence[] fieldNames;
    protected int[] fieldIndexes;
    
    /**
     * Makes one 100-wide cell for each entry in config.displayKeys, in that order, all in one
     * colour taken from statusCode. A key missing from the row gives a null cell text.
     */
    protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> eachRow) {
        TradeListItemView.CellTable rowModel = new TradeListItemView.CellTable();
        
        int type_color = getItemColor(statusCode);
        
        for (int i = 0; i < config.displayKeys.size(); i++) {
            rowModel.addItem(eachRow.get(config.displayKeys.get(i)), 100, type_color);
        }
        return rowModel;
    }
    
    /**
     * Only a false argument does anything: it ends the loading state and hides the footer. A true
     * argument changes nothing.
     */
    protected void setLoading(boolean enabled) {
        if (enabled == false) {
            if (loadingMore) {
                loadingMore = false;
            }
            if(adapter != null) {
                adapter.showLoadingFooter(false);
            }
        }
        return;
    }

    protected void openDetail(Message msg) {
        // msg.arg1 is the row index. The row and the field labels go to the detail page through
        // app fields, and only the title goes in the extras.
        app.tradeDetailRow = rowMaps.get(msg.arg1);
        app.tradeDetailLabels = fieldNames;
        intent = new Intent(TradeQueryActivity_Base.this, TradeDetailActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("Title", config.header.detailTitle);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void onDataResult(Message msg) {
        setLoading(false);
        // msg.obj must be the RecordTable for this query; it replaces the previous table before
        // the rows are loaded.
        recordTable = (RecordTable) msg.obj;
        loadListData();
        return;
    }
    
    protected void onError(Message msg) {
        Logger.logDebugTag("TradeQueryActivity_Base", "proc_MSG_RET_ERROR");
        setLoading(false);
        // msg.obj must be a String; an empty message ends the loading state without showing a
        // dialog.
        String alert_msg = (String) msg.obj;
        if (alert_msg.length() > 0) {
            AlertDialogHelper.show(context, "提示", alert_msg);
        }
        return;
    }
    
    protected void onTimeout(Message msg) {
        Logger.logDebugTag("TradeQueryActivity_Base", "proc_MSG_TIMEOUT");
        setLoading(false);
        // The dialog appears only while the activity is still open and app.tradeWaiting is set.
        // Its OK button posts 213, which resets the trade tab and closes this screen.
        if (!isFinishing() && app.tradeWaiting) {
            new AlertDialog.Builder(context)
            .setTitle(R.string.trade_timeout_title)
            .setMessage(R.string.trade_timeout_msg)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        Message tmpMsg = handler.obtainMessage(213, 0, 0, 0);
                        handler.sendMessage(tmpMsg);
                    }
                }
            }).create().show();
        }
    }
    
    protected void onLock(Message msg) {
        Logger.logDebugTag("TradeQueryActivity_Base", "proc_MSG_LOCK");
        setLoading(false);
        if (!isFinishing() && app.tradeWaiting) {
            new AlertDialog.Builder(context)
            .setTitle(R.string.trade_lock_title)
            .setMessage(R.string.trade_lock_msg)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        Message tmpMsg = handler.obtainMessage(213, 0, 0, 0);
                        handler.sendMessage(tmpMsg);
                    }
                }
            }).create().show();
        }
    }

    protected void onDisconnect(Message msg) {
        Logger.logDebugTag("TradeQueryActivity_Base", "proc_MSG_DISCONNECT");
        setLoading(false);
        if (!isFinishing() && app.tradeWaiting) {
            // Unlike the timeout and lock dialogs, this one cannot be cancelled, so the user has
            // to press OK, which resets the trade session through 213.
            new AlertDialog.Builder(context)
            .setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        Message tmpMsg = handler.obtainMessage(213, 0, 0, 0);
                        handler.sendMessage(tmpMsg);
                    }
                }
            }).create().show();
        }
    }    
    
    /**
     * Codes 200 to 204 carry a data result, an error, a lock, a timeout and a disconnect; 210
     * opens a row's detail page, and 213 resets the trade tab and finishes this screen.
     */
    protected Handler handler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                switch (mesg.what) {
                    case 200:
                        // Data replies for any other query id are dropped and do not touch the
                        // list.
                        if (mesg.arg1 == msgId)
                            onDataResult(mesg);
                        break;
                    case 201:
                        onError(mesg);
                        break;
                    case 202:
                        onLock(mesg);
                        break;
                    case 203:
                        onTimeout(mesg);
                        break;
                    case 204:
                        onDisconnect(mesg);
                        break;
                    case 210:
                        openDetail(mesg);
                        break;
                    case 213:
                        app.mainTabHost.resetTrade();
                        finish();
                        break;
                    default:
                        break;
                }
                super.handleMessage(mesg);
            }
    };
    
    /* 根据类别值取列表项文字颜色 */
    public int getItemColor(int value) {
        // Status values 1, 5, 48 and 50 give red text, and 2, 6, 49 and 51 give green; any other
        // value, including the 0 used when parsing fails, gives black.
        if (value == 1 || value == 5 || value == 48 || value == 50) {
            return TradeColors.colorRed;
        }
        else 
            if (value == 2 || value == 6 || value == 49 || value == 51) {
                return TradeColors.colorGreen;
            }
        return Color.BLACK;
    }

}
