/*
 * A LinearLayout that queries trade records over a start and end date range and shows them as a
 * paged, scrollable list with configurable columns and a detail dialog per row. Inflation drives
 * setup in a fixed order: refreshAppConfig loads the column arrays, initViews sizes the headers
 * from them and creates the adapter, and initListeners wires the query button, scrolling and row
 * clicks. Replies arrive as Handler messages that route to procUpdateData, which merges rows into
 * rowData and listItems, or to the error, lock, timeout and disconnect handlers. Paging state
 * (startPos, loadingMore, totalNum) is shared between the scroll listener and loadListData, and
 * the record count comes from app.tradeCodeCount.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

// 融资融券查询基类
public class RR_TradeQuery_Base extends LinearLayout
{

    public RR_TradeQueryActivity2 activity;
    protected QLMobile                     app;

    protected Context context;
    protected int     queryMode;
    protected int     tradeType;
    public int        accountType;
    public CharSequence[] columnTitles;
    public CharSequence[] columnItems;
    public int[]      columnTypes;

    protected TradeDetailDialog alertDialog;


    public RR_TradeQuery_Base(Context c)
    {
        super(c);

        app = (QLMobile) c.getApplicationContext();
        context = c;
    }

    public RR_TradeQuery_Base(Context c, AttributeSet attrs)
    {
        super(c, attrs);

        app = (QLMobile) c.getApplicationContext();
        context = c;
    }

    protected RelativeLayout    searchBtnLayout;

    protected Button           queryButton;         // 查询按钮
    protected OnClickListener queryClickListener; // 查询按钮点击事件侦听

    protected Button           startDateButton;         // 开始日期选择按钮
    protected OnClickListener startDateClickListener; // 开始日期选择按钮事件侦听
    protected Button           endDateButton; // 结束日期选择按钮
    protected OnClickListener endDateClickListener;

    protected int startYear;
    protected int endYear;
    protected int startMonth;
    protected int endMonth;
    protected int startDay;
    protected int endDay;
    protected String startDate;
    protected String endDate;
    protected String startDateText;
    protected String endDateText;

    protected Intent           intent      = null;

    /**
     * There are five header ids, and initViews indexes this array once per column title, so the
     * configured columnTitles must hold at most five entries.
     */
    protected static final int[] listHeaderTextIds = { R.id.listheader_txt_1,
        R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4,
        R.id.listheader_txt_5                    };

    protected OnClickListener backListener; // 返回按钮点击事件侦听
    protected ListView         listView;
    /**
     * These are updated on every onScroll callback and then read when scrolling goes idle to
     * decide whether to fetch another page.
     */
    protected int              visibleCount     = 0;
    protected int              firstVisible     = 0;
    protected int              listCount        = 0;
    protected int              pageSize         = 50;
    /**
     * This is the list index where the next page of replies is written; loadListData places reply
     * row i at startPos + i.
     */
    protected int              startPos         = 0;
    protected int              pageIndex;
    protected boolean          atBottom         = false;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected TradeListAdapter          adapter; // ListView配置adapter
    protected AbsListView.OnScrollListener   scrollListener;
    protected boolean          loadingMore;                                  // 记录是否正在加载更多

    /**
     * Starts as an empty table and is replaced by the RecordTable carried in each update message.
     */
    protected RecordTable reply = new RecordTable();
    protected Handler           handler     = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Codes 200 to 204 are the reply outcomes (data, error, lock, timeout, disconnect),
            // and 210 is passed to the onCustomMessage hook; other codes are ignored.
            switch (msg.what)
            {
                case 200:
                    procUpdateData(msg);
                    break;
                case 201:
                    procRetError(msg);
                    break;
                case 202:
                    procLock(msg);
                    break;
                case 203:
                    procTimeout(msg);
                    break;
                case 204:
                    procDisconnect(msg);
                    break;

                // 交易界面自定义消息区域
                case 210:
                    onCustomMessage(msg);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    protected void initViews()
    {
        searchBtnLayout = (RelativeLayout) findViewById(R.id.search_btn_layout);

        // An already assigned button is kept, and the lookup by id only happens while the field is
        // still null.
        if (queryButton == null)
        {
            queryButton = (Button) findViewById(R.id.btn_query);
        }
        if (startDateButton == null)
        {
            startDateButton = (Button) findViewById(R.id.btn_date_start);
        }

        if (endDateButton == null)
        {
            endDateButton = (Button) findViewById(R.id.btn_date_end);
        }

        // 初始化查询结果列表相关对象
        if (listView == null)
        {
            // The row collections are created only on this first lookup, so a later initViews call
            // keeps the existing rows while a new adapter is built over the same list.
            listView = (ListView) findViewById(R.id.listview);
            listView.setDivider(null);

            listItems = new ArrayList<TradeListItemView.CellTable>();
            rowData = new ArrayList<Map<Integer, String>>();
        }

        adapter = new TradeListAdapter(app, context, handler, listView,
            listItems, 30);

        listView.setAdapter(adapter);
        listView.setDivider(null);
        adapter.showLoadingFooter(false);

        // columnTitles must already be set by refreshAppConfig; an empty array makes the width
        // division below throw.
        int columnCount = columnTitles.length;
        // The content width is split evenly among the columns, so a width of 1000 with four
        // columns gives 250 per header.
        int cellWidth = app.contentWidth / columnCount;
        for (int i = 0; i < columnCount; i++)
        {
            TextView column = (TextView) findViewById(listHeaderTextIds[i]);
            column.setText(columnTitles[i]);
            ViewGroup.LayoutParams params = column.getLayoutParams();
            params.width = cellWidth;
            column.setLayoutParams(params);
        }

        getCurrDate();

        Button dateStartView = (Button) findViewById(R.id.btn_date_start);
        // The button's original label is saved before the date is appended, so setDateText can
        // restore it and re-append a new date instead of stacking dates.
        startDateText = dateStartView.getText().toString();
        dateStartView.setText((dateStartView.getText().toString())
        + startYear + "年"
        + DataUtil.formatTwoDigits(startMonth + 1) + "月"
        + DataUtil.formatTwoDigits(startDay) + "日");

        Button dateEndView = (Button) findViewById(R.id.btn_date_end);
        endDateText = dateEndView.getText().toString();
        dateEndView.setText((dateEndView.getText().toString())
        + endYear + "年"
        + DataUtil.formatTwoDigits(endMonth + 1) + "月"
        + DataUtil.formatTwoDigits(endDay) + "日");
    }

    protected void initListeners()
    {
        backListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                activity.showListView();
            }
        };

        queryClickListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                // Reloading the config first makes a new query pick up the current column set for
                // accountType, and requestPage(1) marks the request as a fresh query, while
                // scrolling passes 0.
                refreshAppConfig();

                app.tradeBusy = false;
                requestPage(1);
            }
        };
        queryButton.setOnClickListener(queryClickListener);

        startDateClickListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                (new DatePickerDialog(activity.getParent(),
                     startDateListener, startYear, startMonth,
                     startDay)).show();
            }
        };

        endDateClickListener = new OnClickListener()
        {
            public void onClick(View v)
            {
                (new DatePickerDialog(activity.getParent(),
                    endDateListener, endYear, endMonth,
                    endDay)).show();
            }
        };

        scrollListener = new AbsListView.OnScrollListener()
        {

            public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount)
            {

                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
                totalNum = totalItemCount;
                // The last row counts as visible when the first index plus the visible count
                // reaches the total, for example 40 + 10 == 50.
                atBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
            }

            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (atBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // 当前不在加载更多，且确实存在更多数据时，请求下一页数据
                    if (!loadingMore)
                    {
                        listCount = adapter.getCount();
                        // The record count reported by the app replaces the adapter total, so
                        // paging stops once the adapter already holds that many rows.
                        totalNum = app.tradeCodeCount;

                        if (listCount < totalNum)
                        {
                            // The loading footer and the loadingMore flag are only set when the
                            // page start has not moved past the first visible row, but the next
                            // page is requested either way.
                            if (startPos <= firstVisible)
                            {
                                loadingMore = true;
                                adapter.showLoadingFooter(true);
                            }

                            // The next page starts right after the last visible row, for example
                            // first 40 + visible 10 = index 50.
                            startPos = firstVisible + visibleCount;
                            requestPage(0);
                        }
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);

        itemClickListener = new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
            {
                // Clicks at positions past the data, such as the loading footer, open no dialog.
                if (position < listItems.size())
                {
                    dismissAlert();

                    // The chosen row and the field labels are handed to the detail dialog through
                    // fields on the app object, and any dialog already open is closed first.
                    app.tradeDetailRow = rowData.get(position);
                    app.tradeDetailLabels = columnItems;
                    alertDialog = new TradeDetailDialog(activity.getParent(), app);
                    alertDialog.show();
                }

                Logger.logInfoTag("doClick", "true");
            }
        };
        listView.setOnItemClickListener(itemClickListener);
    }

    // 根据控件ID，设置相应日期按钮的Text值
    public void setDateText(int controlID, int year, int month, int day)
    {
        Button dateBtnView = null;

        dateBtnView = (Button) findViewById(controlID);
        if (dateBtnView != null)
        {
            // The label saved in initViews is restored first, so the date below replaces the old
            // one instead of being appended to it.
            if (controlID == R.id.btn_date_start)
            {
                dateBtnView.setText(startDateText);
            }
            else if (controlID == R.id.btn_date_end)
            {
                dateBtnView.setText(endDateText);
            }

            // Month is zero-based as given by DatePicker and Calendar, so month 0 is shown as
            // "01月".
            dateBtnView.setText((dateBtnView.getText().toString()) + year + "年"
                + DataUtil.formatTwoDigits(month + 1) + "月"
                + DataUtil.formatTwoDigits(day) + "日");
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The config must load before initViews, because the header setup reads columnTitles, and
        // initListeners uses the buttons and list that initViews looks up.
        refreshAppConfig();
        initViews();
        initListeners();
    }

    /**
     * 重新加载默认配置
     */
    public void refreshAppConfig()
    {
        // Reloads the list config for the current accountType and then takes the category names as
        // column titles, the display names as detail labels and the display ids as column types.
        app.loadTradeListConfig(accountType);

        columnTitles = app.tradeListCategoryNames;
        columnItems = app.tradeListDisplayNames;
        columnTypes = app.tradeListDisplayIds;
    }

    public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            startYear = year;
            startMonth = month;
            startDay = day;
            // The query date is built as year/MM/dd with the month shifted from zero-based and
            // both parts padded to two digits.
            startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1)
                + "/" + DataUtil.formatTwoDigits(startDay);
            setDateText(R.id.btn_date_start, startYear, startMonth, startDay);
        }
    };

    public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            endYear = year;
            endMonth = month;
            endDay = day;
            endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1)
                + "/" + DataUtil.formatTwoDigits(endDay);
            setDateText(R.id.btn_date_end, endYear, endMonth, endDay);
        }
    };

    /**
     * 获取当前日期
     */
    protected void getCurrDate()
    {
        // 结束日期为前一天，开始日期为上个月的今天
        Calendar ca = Calendar.getInstance();
        // The end date is yesterday, and Calendar rolls the month and year back when today is the
        // first day.
        ca.add(Calendar.DATE, -1);
        endYear = ca.get(Calendar.YEAR);
        endMonth = ca.get(Calendar.MONTH);
        endDay = ca.get(Calendar.DATE);

        Calendar sa = Calendar.getInstance();
        // The start date is today one month back, and Calendar clamps the day when that month is
        // shorter, so the 31st lands on the 30th of a 30-day month.
        sa.add(Calendar.MONTH, -1);
        startYear = sa.get(Calendar.YEAR);
        startMonth = sa.get(Calendar.MONTH);
        startDay = sa.get(Calendar.DATE);

        startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/"
            + DataUtil.formatTwoDigits(startDay);
        endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/"
            + DataUtil.formatTwoDigits(endDay);

        Logger.logDebugTag("TradeQuery_Base", "mDate_Start=" + startDate + ", mDate_End=" + endDate);
    }

    // 详细数据
    protected ArrayList<Map<Integer, String>> rowData;
    // 用于列表显示的数据
    protected ArrayList<TradeListItemView.CellTable> listItems;
    // 总的记录数目
    protected int totalNum;

    protected Dialog progressDialog;

    /**
     * Receives 1 from the query button and 0 from scroll paging, and does nothing at this level.
     */
    public void requestPage(int type)
    {
    }

    protected void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * A false result clears the paging flag, closes the progress dialog and hides the footer, and
     * any open detail dialog is closed in every case; the handlers here always pass false.
     */
    protected void onLoadFinished(boolean result)
    {
        if (!result)
        {
            if (loadingMore)
            {
                loadingMore = false;
            }

            dismissProgress();

            if (adapter != null)
            {
                adapter.showLoadingFooter(false);
            }
        }

        dismissAlert();
    }

    protected void onCustomMessage(Message msg)
    {
    }

    protected void procUpdateData(Message msg)
    {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_UPDATE_DATA");

        onLoadFinished(false);

        // msg.obj must hold a RecordTable for an update message, otherwise the cast throws.
        reply = (RecordTable)msg.obj;

        loadListData();
    }

    protected void procRetError(Message msg)
    {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_RET_ERROR");

        onLoadFinished(false);

        // An error empties both row lists and the adapter, so a failed query leaves no stale rows.
        rowData.clear();
        listItems.clear();
        adapter.clear();
        adapter.notifyDataSetChanged();

        // msg.obj must be a non-null String here, and an empty message clears the list without
        // showing an alert.
        String info = (String)msg.obj;
        if (info.length() > 0)
        {
            AlertDialogHelper.show(activity.getParent(), "提示", info);
        }
    }

    protected void procTimeout(Message msg)
    {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_TIMEOUT");

        // Timeouts that arrive when no trade request is pending are dropped, and the dialog is
        // skipped while the main tab host is finishing.
        if (!app.tradeWaiting)
            return;

        onLoadFinished(false);

        if(app.mainTabHost.isFinishing() == false)
            app.rrQueryActivity2.showTimeoutDialog();
    }

    protected void procLock(Message msg)
    {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_LOCK");

        // Same guard as the timeout path: nothing happens unless a trade request is pending.
        if (!app.tradeWaiting)
            return;

        onLoadFinished(false);

        if(app.mainTabHost.isFinishing() == false)
            app.rrQueryActivity2.showLockDialog();
    }

    protected void procDisconnect(Message msg)
    {
        Logger.logDebugTag("TradeQuery_Base", "proc_MSG_DISCONNECT");

        // Same guard as the other failure paths: nothing happens unless a trade request is
        // pending.
        if (!app.tradeWaiting)
            return;

        onLoadFinished(false);

        if(app.mainTabHost.isFinishing() == false)
            app.rrQueryActivity2.showDisconnectDialog();
    }

    protected void loadListData()
    {
        int start = 1;

        totalNum = app.tradeCodeCount;

        // A zero record count empties both lists before the new rows are merged, so nothing from
        // an earlier query is kept.
        if (totalNum == 0)
        {
            rowData.clear();
            listItems.clear();
        }

        int num = reply.getRowCount();
        Logger.logInfoTag("TradeQuery_Base", "loadListData num = " + num + ", mTotalNum = " + totalNum + ", mStartPos = " + startPos);

        StockModels.StockCode [] list = new StockModels.StockCode[num];
        for (int i = 0; i < reply.getRowCount(); i++)
        {
            start = startPos + i + 1;
            // start is the 1-based position of the row, and rows past the reported count are
            // dropped; with startPos 50 and a total of 55, row i = 5 gives 56 and the loop ends.
            // This early return, and the null return below, skip the notifyDataSetChanged call.
            if (start > totalNum)
            {
                return;
            }

            // This method returns null at this level, which ends the merge at the first row.
            Map<Integer, String> loadDetailInfo = loadDetail(i);
            if (loadDetailInfo == null)
            {
                Logger.logErrorTag("TradeQuery_Base", "loadDetailInfo = null");
                return;
            }

            // A row whose slot already exists is overwritten in place, so re-requesting a page
            // replaces rows instead of duplicating them; new slots are appended.
            if (startPos + i < rowData.size())
            {
                rowData.set(startPos + i, loadDetailInfo);
            }
            else
            {
                rowData.add(loadDetailInfo);
            }

            TradeListItemView.CellTable row = buildListItem(loadDetailInfo);
            if (startPos + i < listItems.size())
            {
                listItems.set(startPos + i, row);
            }
            else
            {
                listItems.add(row);
            }
        }

        adapter.notifyDataSetChanged();
    }

    protected Map<Integer, String> loadDetail(int i)
    {
        return null;
    }

    public void dismissAlert()
    {
        // A dialog that is not showing is left in place, and the field keeps its reference.
        if (alertDialog != null && alertDialog.isShowing())
        {
            alertDialog.cancel();
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * 根据应用配置构造listitem数据, 要根据具体情况来扩展
     *
     * @return listitem的数据
     */
    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> loadDetailInfo)
    {
        final TradeListItemView.CellTable rd = new TradeListItemView.CellTable();

        Logger.logInfoTag("TradeQuery_Base", "getListData--->mMyApp.trade_cfg_array_ColItems.size() = " + app.tradeListCategoryCodes.size());
        // Cell widths here use the full screen width, while the headers in initViews use
        // app.contentWidth, so the two widths can differ.
        int cellWidth = app.displayMetrics.widthPixels / columnTitles.length;
        for (int i = 0; i < app.tradeListCategoryCodes.size(); i++)
        {
            // Each configured category code is looked up in the row map, and a code missing from
            // the row gives a null cell value.
            int itemKey = app.tradeListCategoryCodes.get(i);
            Logger.logDebugTag("TradeQuery_Base", "getListData--->mMyApp.trade_cfg_array_ColItems.get(i) = " + app.tradeListCategoryCodes.get(i));
            rd.addItem(loadDetailInfo.get(itemKey), cellWidth, Color.BLACK);
        }

        return rd;
    }

}
