/*
 * Lists a user's open trade orders page by page and lets the user pick one, confirm it and send a
 * cancel request. After inflation the column config is loaded, the list and its header are built,
 * and scroll and click listeners are attached. sendRequest asks the shared trade session for a
 * page of records, and the reply comes back through updateHandler to handleUpdateData. That method
 * stores the RecordTable, and loadListData copies its rows into four lists that stay aligned by
 * index: detailList, extendList, listItems and rowOffsets. A row tap stores the selection in
 * detailData and extendData, which the confirm dialog, the optional password dialog and
 * sendCancelRequest then read. When the cancel reply arrives, a notice is shown, and its OK button
 * reloads the list from the first page.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

/**
 * 撤单基本类
 */
public class HK_TradeHGTStocks_CancelOrder extends HK_TradeHGTStocks_Base {
    /**
     * Reacts only to what == 100, and refreshes rows from app.tradeStocks only when that list
     * holds at least one quote; other messages are ignored.
     */
    Handler queryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                if (app.tradeStocks.size() >= 1) {
                    refreshOrders();
                }
                break;
            default:
                break;
            }
        }
    };
    // 当前页面功能ID
    public int funcId = 0;
    // 是否已经验证过交易密码
    protected boolean passwordVerified = false;
    // 是否需在应答数据中删除当前选定条目
    boolean refreshPending = false;
    // 记录集（数据更新）
    protected RecordTable recordSet = new RecordTable();

    protected CharSequence[] heads;
    protected CharSequence[] fieldNames;
    protected int[] fieldIds;
    Map<Integer, String> detailData;
    // 额外数据，头部标题信息对应的数据
    Map<Integer, String> extendData;
    TradeListItemView.CellTable selectedItem;
    protected AdapterView.OnItemClickListener itemClickListener;
    protected AbsListView.OnScrollListener scrollListener;
    public HVListView listView;
    /**
     * Both values are written by onScroll and read when scrolling stops, to decide where the next
     * page starts.
     */
    protected int visibleCount = 0;
    protected int firstVisible = 0;
    protected int listCount = 0;
    /**
     * Taken from app.tradeCodeCount in loadListData; paging stops once the adapter holds this many
     * rows.
     */
    protected int total;
    protected int pageSize = 50;
    /**
     * Server record offset sent with the next query, while listBase is the list position where
     * that page's rows are written.
     */
    protected int startIndex = 0;
    protected int listBase = 0;
    /**
     * Maps each list position to the server record index it came from. Filtered rows leave gaps,
     * so the two can differ.
     */
    protected ArrayList<Integer> rowOffsets = new ArrayList<Integer>();
    public ArrayList<TradeListItemView.CellTable> listItems;
    public ArrayList<Map<Integer, String>> detailList,
            extendList;
    public int dealType = -1;
    protected int bsFlag;

    /**
     * Paired by position with headerKeys: loadExtendInfo loops over this array's length but reads
     * headerKeys[i], so both arrays must keep the same length and order.
     */
    private final static CharSequence[] headerTitles = {
            "\u5e02\u573a\u4ee3\u7801", "\u4e70\u5356\u7c7b\u522b",
            "\u4ea4\u6613\u76d8\u522b", "\u6539\u5355\u6807\u5fd7",
            "\u4ea4\u6613\u5e01\u79cd" };
    private final static int[] headerKeys = { 7, 20, 60, 49, 6 };


    /**
     * Column setup for funcId, filled by loadConfig; buildListItem reads its displayKeys to order
     * the cells.
     */
    ColumnConfig pageConfig;

    /**
     * constructor
     */
    public HK_TradeHGTStocks_CancelOrder(Context context) {
        super(context);
        // The application object supplies the account store, the trade session and the shared
        // trade state used throughout.
        app = (QLMobile) context.getApplicationContext();
        // onFinishInflate later replaces this value with 3017 or 3018.
        funcId = 3010;
    }

    public HK_TradeHGTStocks_CancelOrder(Context c, AttributeSet attrs) {
        super(c, attrs);
        app = (QLMobile) c.getApplicationContext();
        // This constructor leaves funcId at 0 until onFinishInflate picks the id.
        context = c;
    }

    @Override
    protected void onFinishInflate() {
        Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder", "onFinishInflate");
        super.onFinishInflate();
        // The subclass is tested first because a subclass instance also passes the second
        // instanceof test.
        if (this instanceof HK_TradeHGTStocks_ModifyOrder) {
            funcId = 3017;
        } else if (this instanceof HK_TradeHGTStocks_CancelOrder) {
            funcId = 3018;
        }
        // Order matters: buildHeader needs heads from loadConfig and writes to listView, which
        // initListView creates, and setListeners also needs listView.
        loadConfig();
        initListView();
        buildHeader();
        setListeners();
    }

    public void loadConfig() {
        // Besides filling this page's arrays, the config is copied into app-wide fields, so the
        // page loaded last decides what those fields hold.
        pageConfig = app.accountStore.getFunctionDetail(funcId);
        heads = pageConfig.headers;
        fieldNames = pageConfig.columnNames;
        fieldIds = pageConfig.columnKeys;
        app.tradeCategoryNames = heads;
        app.tradeDisplayNames = fieldNames;
        app.tradeDisplayIds = fieldIds;
        app.tradeCategoryGroups = pageConfig.codeGroups;
    }

    /**
     * The first header goes into the fixed item1 column, 100 wide. The rest go into the head area,
     * whose width is 100 times the remaining count. For example, six headers give a head width of
     * 500, which is also passed to listView.setWidth.
     */
    protected void buildHeader() {
        LinearLayout listHeader = (LinearLayout) findViewById(R.id.listHeader);
        listHeader.removeAllViews();
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.tradehv_list_item, null);
        LinearLayout item1 = (LinearLayout) inflate.findViewById(R.id.item1);
        LinearLayout head = (LinearLayout) inflate.findViewById(R.id.head);
        inflate.setVerticalGravity(Gravity.CENTER);
        item1.setVerticalGravity(Gravity.CENTER);
        head.setVerticalGravity(Gravity.CENTER);
        int itemWidth = 100;
        ViewGroup.LayoutParams item1params = item1.getLayoutParams();
        item1params.width = itemWidth;
        item1.removeAllViews();
        item1.setLayoutParams(item1params);
        item1.setPadding(0, 0, 0, 0);

        ViewGroup.LayoutParams headparmas = head.getLayoutParams();
        headparmas.width = itemWidth * (heads.length - 1);
        head.setLayoutParams(headparmas);
        if (heads != null) {

            // Title-1
            TextView textview = new TextView(context);
            textview.setTextColor(Color.GRAY);
            LinearLayout.LayoutParams lp11 = new LinearLayout.LayoutParams(
                    itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
            textview.setGravity(Gravity.CENTER);
            // Titles of eight or more characters get the smaller font, so longer titles fit the
            // fixed 100-wide cell.
            if (heads[0].length() >= 8) {
                textview.setTextSize((int) getResources().getDimension(
                        R.dimen.font_small));
            } else {
                textview.setTextSize((int) getResources().getDimension(
                        R.dimen.font_xmid));
            }
            textview.setText(heads[0]);
            item1.addView(textview, lp11);

            // Title-2
            for (int i = 1; i < heads.length; i++) {
                TextView textview1 = new TextView(context);
                textview1.setTextColor(Color.GRAY);
                LinearLayout.LayoutParams lp12 = new LinearLayout.LayoutParams(
                        itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
                textview1.setGravity(Gravity.CENTER);
                if (heads[i].length() >= 8) {
                    textview1.setTextSize((int) getResources().getDimension(
                            R.dimen.font_small));
                } else {
                    textview1.setTextSize((int) getResources().getDimension(
                            R.dimen.font_xmid));
                }
                textview1.setText(heads[i]);
                head.addView(textview1, lp12);
            }
        } else {
            Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder", "heads==null!");
        }

        listHeader.addView(inflate);
        // Gives the list view the scrolling header part and the full scroll width, so rows and
        // header use the same width.
        listView.headerView = head;
        listView.setWidth(headparmas.width);
    }

    protected void initListView() {
        // The guard makes repeated calls keep the existing lists and adapter. The adapter is built
        // on listItems itself, so edits to listItems followed by notifyDataSetChanged update what
        // is shown.
        if (listView == null) {
            listView = (HVListView) findViewById(R.id.listview);
            listItems = new ArrayList<TradeListItemView.CellTable>();
            detailList = new ArrayList<Map<Integer, String>>();
            extendList = new ArrayList<Map<Integer, String>>();
            callback = new TradeListAdapter(app, context, updateHandler,
                    listView, listItems, 32);
            listView.setAdapter(callback);
            callback.showLoadingFooter(false);
        }
    }

    protected void setListeners() {
        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                visibleCount = visibleItemCount;
                firstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll-end events are ignored while the list reports it is still scrolling.
                if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
                    Logger.logInfoTag("HK_TradeHGTStocks_CancelOrder",
                            "onItemClick--->Scrolling");
                    return;
                }
                // 0 is AbsListView's idle scroll state. A new page is requested only when
                // scrolling has stopped, no query is in flight, and the adapter still holds fewer
                // rows than total.
                if (scrollState == 0) {
                    if (!busy) {
                        // 一次只取50个
                        listCount = callback.getCount();
                        if (listCount < total) {
                            // The loading footer is shown only when the visible start is not
                            // before the current offset, but the request below is sent either way.
                            if (startIndex <= firstVisible) {
                                busy = true;
                                callback.showLoadingFooter(true);
                            }
                            pageSize = 50;
                            listBase = firstVisible;
                            // If the first visible row is already loaded, the next query resumes
                            // from that row's stored server offset; otherwise the position itself
                            // is used. For example, suppose three of the first 50 records were
                            // filtered out, so that rowOffsets[40] is 43. Then startIndex becomes
                            // 43, listBase becomes 40, and the returned page overwrites the list
                            // from position 40.
                            startIndex = firstVisible < listItems.size() && firstVisible < rowOffsets.size() ? rowOffsets.get(firstVisible) : firstVisible;
                            sendRequest(0);
                        }
                    }
                }
            }

        };
        listView.setOnScrollListener(scrollListener);

        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int p, long id) {
                if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
                    Logger.logInfoTag("HK_TradeHGTStocks_CancelOrder",
                            "onItemClick--->Scrolling");
                    return;
                }

                // Taps past the loaded rows are ignored. detailList and extendList grow together
                // with listItems in loadListData, so index p is valid in all three.
                if (p < listItems.size()) {
                    selectedItem = listItems.get(p);
                    detailData = detailList.get(p);
                    extendData = extendList.get(p);
                    if (detailData == null || extendData == null) {
                        Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder",
                                "mListDetailData==null || mListExtendData==null");
                        return;
                    }
                } else {
                    return;
                }

                // The selection stored above is what the dialog and sendCancelRequest read; no
                // other argument is passed.
                showCancelConfirmDialog();

            }

        };
        listView.setOnItemClickListener(itemClickListener);
    }

    protected void loadListData() {
        total = app.tradeCodeCount;
        // With no records on the server and nothing shown, all lists are emptied and the adapter
        // shows its empty footer.
        if (total == 0 && callback.isEmpty()) {
            detailList.clear();
            extendList.clear();
            listItems.clear();
            callback.toggleNullFooter();
            callback.notifyDataSetChanged();
            return;
        }
        Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder", "loadListData total = " + total
                + " : RecNum = " + recordSet.getRowCount());
        int RecNum = recordSet.getRowCount();
        int offset = 0;
        for (int index = 0; index < RecNum; index++) {
            // Stops at the server's record count. With total 120, startIndex 100 and 50 rows
            // received, indexes 0 to 19 are stored and the loop returns at index 20. That return
            // skips the notify below, but handleUpdateData notifies after the call.
            if (startIndex + index + 1 > total) {
                return;
            }

            Map<Integer, String> dataExtend = loadExtendInfo(index);
            // Rows that loadExtendInfo filters out are skipped without advancing offset, so list
            // positions stay contiguous.
            if (dataExtend == null) {
                Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder",
                        "loadExtendInfo = null");
                continue;
            }

            Map<Integer, String> dataDetail = loadDetailInfo(index);
            // A missing detail map ends this page's processing, and rows already written stay in
            // place.
            if (dataDetail == null) {
                Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder",
                        "loadDetailInfo = null");
                return;
            }

            // 保存改条委托记录的详细信息
            if (listBase + offset < detailList.size()) {
                detailList.set(listBase + offset, dataDetail);
            } else {
                detailList.add(dataDetail);
            }
            // 保存改条委托记录的额外自定义信息
            if (listBase + offset < extendList.size()) {
                extendList.set(listBase + offset, dataExtend);
            } else {
                extendList.add(dataExtend);
            }
            // 装配一条列表信息
            TradeListItemView.CellTable data = buildListItem(dataDetail);
            if (listBase + offset < listItems.size()) {
                listItems.set(listBase + offset, data);
            } else {
                listItems.add(data);
            }
            if (listBase + offset < rowOffsets.size()) {
                // Stores the server record index, counting filtered rows, so a later scroll can
                // resume from the right offset.
                rowOffsets.set(listBase + offset, startIndex + index);
            } else {
                rowOffsets.add(startIndex + index);
            }
            offset++;
        }
        callback.notifyDataSetChanged();
    }

    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> data) {
        TradeListItemView.CellTable cell = new TradeListItemView.CellTable();
        // Field 20 sets the row colour through getTypeColor. Missing or non-numeric text falls
        // back to 0, which gives black. As a side effect this also sets the bsFlag field.
        String value = data.get(20);
        try {
            bsFlag = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            bsFlag = 0;
        }
        int color = getTypeColor(bsFlag);
        for (int i = 0; i < pageConfig.displayKeys.size(); i++) {
            Integer key = pageConfig.displayKeys.get(i);
            // One cell per configured display key, in displayKeys order, each 100 wide; a key
            // absent from the map yields a null value.
            cell.addItem(data.get(key), 100, color);
        }
        return cell;
    }

    /**
     * For each quote in app.tradeStocks, every row whose field 8 equals the quote's nameText gets
     * field 9 set to its codeText, and that row's cell is rebuilt. The loop is over all quotes
     * times all rows.
     */
    protected void refreshOrders() {
        int stockSize = app.tradeStocks.size();
        for (int i = 0; i < stockSize; i++) {
            Quote quote = app.tradeStocks.get(i);
            int len = detailList.size();
            for (int j = 0; j < len; j++) {
                Map<Integer, String> data = detailList.get(j);
                if (data.get(8).compareTo(quote.nameText) == 0) {
                    loadDetailInfo(j);
                    data.put(9, quote.codeText);
                    TradeListItemView.CellTable cell = buildListItem(data);
                    listItems.set(j, cell);
                }
            }
        }
        callback.notifyDataSetChanged();
    }

    protected Map<Integer, String> loadDetailInfo(int index) {
        Map<Integer, String> dataDetail = null;
        // Returns null for a missing record table or negative index, which loadListData treats as
        // a reason to stop the page.
        if (recordSet == null || index < 0)
            return dataDetail;
        // The cursor is moved before every field read, so the reads below refer to row index.
        recordSet.seekRow(index);

        // 保存一条委托记录的详细信息
        dataDetail = new HashMap<Integer, String>();
        for (int i = 0; i < fieldNames.length; i++) {
            fieldNames[i].toString();
            String fieldValue = new String();
            // Field ids 22 and 38 are read as integers and turned into text; every other
            // configured field is read as a string.
            if (fieldIds[i] == 22
                    || fieldIds[i] == 38) {
                fieldValue = String.valueOf(recordSet.getInt(fieldIds[i]));
            } else {
                fieldValue = recordSet.getString(fieldIds[i]);
            }
            dataDetail.put(fieldIds[i], fieldValue);
        }
        // 保存额外信息
        try {
            // Field 20 is read again as an integer and stored as its decimal text, overwriting any
            // string copy. This is why later Integer parsing of field 20 succeeds; a
            // NumberFormatException there stores 0.
            bsFlag = recordSet.getInt(20);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            bsFlag = 0;
        }
        dataDetail.put(20, String.valueOf(bsFlag));
        return dataDetail;
    }

    /**
     * Builds the map of header-key values for one row, or returns null to drop the row from the
     * list.
     */
    protected Map<Integer, String> loadExtendInfo(int index) {
        Map<Integer, String> dataExtend = null;
        if (recordSet == null || index < 0)
            return dataExtend;
        recordSet.seekRow(index);

        // 保存一条委托记录的额外自定义信息
        dataExtend = new HashMap<Integer, String>();
        for (int i = 0; i < headerTitles.length; i++) {
            headerTitles[i].toString();
            String fieldValue = new String();
            // Key 7 is first in headerKeys, so a row whose field 7 equals 9 is rejected before any
            // value is stored.
            if (headerKeys[i] == 7
                    && recordSet.getInt(headerKeys[i]) == 9) {
                // 不保留这种情况的数据
                return null;
            }
            // Keys 20, 60 and 49 are stored as integer text, which makes later parsing in the
            // dialog and in sendCancelRequest succeed; keys 7 and 6 are stored as strings.
            if (headerKeys[i] == 20
                    || headerKeys[i] == 60
                    || headerKeys[i] == 49) {
                fieldValue = String.valueOf(recordSet.getInt(headerKeys[i]));
            } else {
                fieldValue = recordSet.getString(headerKeys[i]);
            }
            dataExtend.put(headerKeys[i], fieldValue);
        }

        return dataExtend;
    }

    /**
     * 显示委托业务确认对话框
     */
    protected void showCancelConfirmDialog() {
        // Closes any earlier confirm dialog so only one is open at a time.
        dismissDialog(firstDialog);
        String msgText = new String();
        msgText = "\u8d44\u91d1\u8d26\u53f7\uff1a  " + app.tradeAccountBase.accountId + "\n";
        msgText += "\u59d4\u6258\u7f16\u53f7\uff1a  "
                + detailData.get(10).toString() + "\n";
        // 委托状态
        msgText += "\u59d4\u6258\u72b6\u6001\uff1a  "
                + detailData.get(41).toString()
                + "\n";
        msgText += "\u8bc1\u5238\u4ee3\u7801\uff1a  "
                + detailData.get(8).toString()
                + "\n";
        msgText += "\u8bc1\u5238\u540d\u79f0\uff1a  "
                + detailData.get(9).toString()
                + "\n";
        // 买入或卖出
        String bs = "\u59d4\u6258";
        // Field 20 from the extend map picks the price and quantity label: 1 and 2 each choose
        // their own label, and any other value keeps the default.
        int itemFlag = Integer.valueOf(extendData
                .get(20).toString());
        if (itemFlag == 1) {
            bs = "\u4e70\u5165";
        } else if (itemFlag == 2) {
            bs = "\u5356\u51fa";
        }
        msgText += bs
                + "\u4ef7\u683c\uff1a  "
                + detailData.get(39).toString()
                + "\n";
        msgText += bs
                + "\u6570\u91cf\uff1a  "
                + detailData.get(38).toString()
                + " \u80a1\n";
        msgText += "\n\u60a8\u786e\u8ba4\u8981\u64a4\u5355\u5417\uff1f";

        DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // With settingWtmmqrFlag at 0 the cancel is sent at once. Otherwise the
                    // password dialog is shown only while settingsChanged or tradeReady is set. A
                    // correct password clears tradeReady, so later cancels skip the dialog until
                    // something sets it again.
                    if (app.settingWtmmqrFlag == 0) {
                        sendCancelRequest();
                    } else if (app.settingsChanged || app.tradeReady) { // 需要输入交易密码
                        showPasswordDialog();
                    } else {
                        sendCancelRequest();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
                }
            }
        };

        // app.mainTabHost is used as the dialog's context and owner.
        firstDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("撤单确认")
                .setMessage(msgText)
                .setPositiveButton("确定", dialogCallback)
                .setNegativeButton("取消", dialogCallback).create();
        firstDialog.show();
    }

    /**
     * Returns 1 or 2 from a matching entry of the row's extend map, and -1 for a negative index,
     * no match, or a value that is not a number. An empty key also sets dealType to -1.
     */
    protected int getBsType(int index) {
        if (index >= 0) {
            Map<Integer, String> extMap = extendList.get(index);
            Iterator<Map.Entry<Integer, String>> it = extMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String name = entry.getKey().toString();
                String value = entry.getValue().toString();
                if (name.length() <= 0) {
                    Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder", "mmlb is null!");
                    dealType = -1;
                    return -1;
                }
                if (name.compareTo("\u4e70\u5356\u7c7b\u522b") == 0) {
                    try {
                        int type = Integer.valueOf(value); // 有可能模式类型不是数字
                        if (type == 1) {
                            return 1;
                        } else if (type == 2) {
                            return 2;
                        }
                    } catch (NumberFormatException e) {
                        Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder", "mmlb is not number! value = \""
                                + value + "\"");
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 发送查询数据报文
     */
    public void sendRequest(int requestType) {
        // While app.tradeBusy is set, a call only clears the flag and sends nothing. Callers that
        // must reload, such as the cancel notice and handleError, clear tradeBusy first so their
        // request goes through.
        if(app.tradeBusy) {
            app.tradeBusy = false;
        } else {
            Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder","SendRequest");
            // A nonzero requestType resets to the first page and empties the lists; 0 keeps the
            // lists for paging and uses the startIndex set by the scroll listener.
            if (requestType != 0) {
                detailList.clear();
                extendList.clear();
                listItems.clear();
                startIndex = 0;
                listBase = 0;
            }
            busy = true;
            callback.showLoadingFooter(true);
            // The session is shared app-wide, so the handler is set before each query to route the
            // reply to this view.
            app.tradeSession.setHandler(updateHandler);
            app.tradeSession.queryHistoryRecord(startIndex, pageSize);
        }

    }

    /**
     * 密码确认对话框
     */
    @Override
    protected void showPasswordDialog() {
        // Closes any earlier password dialog before building a new one.
        dismissDialog(secondDialog);

        LayoutInflater factory = LayoutInflater.from(this.app.mainTabHost);
        final View dialog_view = factory.inflate(R.layout.trade_confirm_dlg,
                null);
        String pswMsg = new String();
        pswMsg = "您的 " + this.app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
        TextView msg = (TextView) dialog_view.findViewById(R.id.txt_prompt);
        msg.setText(pswMsg);

        DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // OK only sets a flag; the check itself runs in the dismiss listener, because
                    // AlertDialog closes itself when a button is pressed.
                    passwordVerified = true;
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
                }
            }
        };

        secondDialog = new AlertDialog.Builder(this.app.mainTabHost)
                .setTitle("输入交易密码").setView(dialog_view)
                .setPositiveButton("确定", dialogCallback)
                .setNegativeButton("取消", dialogCallback).create();
        secondDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (passwordVerified) {
                    passwordVerified = false;
                    // A failed check shows the same dialog again. A passing check clears
                    // app.tradeReady, so later cancels skip the password prompt.
                    if (!checkPasswordView(dialog_view)) {
                        ((Dialog) dialog).show(); // 如果输入有误，就不隐藏对话框
                    } else {
                        Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder",
                                "showTradeConfirmDlg-> PasswordFirstPopup = false");
                        app.tradeReady = false;
                    }
                }
            }
        });
        secondDialog.show();
    }

    @Override
    protected boolean checkPasswordView(View rootView) {
        EditText editTex = (EditText) rootView.findViewById(R.id.edit_password);
        // The entered text is stored in both app password fields before the cancel is sent, and
        // the method returns true after sending.
        app.tradePassword = editTex.getText().toString();
        app.tradeAccountBase.password = editTex.getText().toString();

        sendCancelRequest();

        return true;
    }

    protected void sendCancelRequest() {
        Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder", "sendCancelRequest");
        // All values come from the selection made in the item click listener; field 20 and field 7
        // are parsed from extendData, where loadExtendInfo stored them as integer text.
        String stockCode = detailData.get(8).toString();
        String orderNum = new String();
        orderNum = detailData.get(10).toString();
        int bsFlag = Integer.valueOf(extendData.get(
                20).toString());
        String orderPrice = detailData.get(39)
                .toString();
        int mkCode = Integer.valueOf(extendData.get(
                7).toString());
        int count = 0;
        // A quantity that does not parse leaves count at 0. Field 60 is only checked for being
        // numeric here, and a failure is logged while the request is still sent.
        try {
            count = Integer.parseInt(detailData.get(
                    38).toString());
            Integer.parseInt(extendData.get(
                    60).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Logger.logErrorTag("HK_TradeHGTStocks_CancelOrder", "Line 311");
        }

        // The progress indicator stays up until the reply with arg1 28 reaches handleUpdateData,
        // which hides it.
        showProgress();

        String accountCode = app.tradeAccountBase.findSubAccountName(9);
        // Routes the cancel reply to this view's handler, as sendRequest does for queries.
        app.tradeSession.setHandler(updateHandler);
        app.tradeSession
                .queryCancelable(accountCode, orderNum, "", stockCode, mkCode,
                        bsFlag, count, orderPrice, 0);

    }

    /**
     * 处理服务器应答或通知消息
     */
    protected void handleUpdateData(Message msg) {
        // arg1 7 carries a page of query records in msg.obj, and arg1 28 answers a cancel request.
        if (msg.arg1 == 7) {
            // 查询数据
            if (busy) {
                busy = false;
                callback.showLoadingFooter(false);
            }
            // Entries are removed by equality, not position, so each list loses the first entry
            // equal to the selected one. The reload that follows starts again from offset 0.
            if (refreshPending) {
                refreshPending = false;
                detailList.remove(detailData);
                extendList.remove(extendData);
                listItems.remove(selectedItem);
            }
            // The reply's table replaces the current one; loadListData and later detail reads all
            // use this cursor.
            recordSet = (RecordTable) msg.obj;
            loadListData();
            callback.notifyDataSetChanged();
        } else if (msg.arg1 == 28) {
            // 撤单
            Logger.logDebugTag("HK_TradeHGTStocks_CancelOrder",
                    "proc_MSG_UPDATE_DATA  Func_DisEntrust");
            hideProgress();
            thirdDialog = new AlertDialog.Builder(app.mainTabHost)
                    .setMessage("撤单请求已发送！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Marks the selection for removal, clears tradeBusy so the next call
                            // is not swallowed, and reloads from the first page.
                            refreshPending = true;
                            app.tradeBusy = false;
                            sendRequest(1);
                        }
                    }).create();
            thirdDialog.show();
        }
    }

    @Override
    protected void handleError(Message msg) {
        // After the base handling, all lists are emptied and the empty footer is shown.
        super.handleError(msg);
        detailList.clear();
        extendList.clear();
        listItems.clear();
        callback.toggleNullFooter();
        callback.notifyDataSetChanged();
        // Retries once: the first error reloads with refreshPending set, and an error during that
        // reload only clears the flag and stops, so failures do not loop.
        if (refreshPending) {
            refreshPending = false;
            return;
        }
        refreshPending = true;
        app.tradeBusy = false;
        sendRequest(1);
    }

    /**
     * Resets paging to the first page and empties the shown lists without sending a query.
     */
    public void clearList() {
        startIndex = 0;
        listBase = 0;
        if (listItems != null && listItems.size() > 0) {
            listItems.clear();
        }
        if (detailList != null && detailList.size() > 0) {
            detailList.clear();
        }
        if (extendList != null && extendList.size() > 0) {
            extendList.clear();
        }
        callback.notifyDataSetChanged();
    }

    protected TradeTabHost_Base hostActivity;

    public void setHostActivity(TradeTabHost_Base rootActivity) {
        hostActivity = rootActivity;
    }

    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches session messages by what: 104 shows the relogin dialog, 200 through 204
            // go to the data, error, lock, timeout and disconnect handlers, and other values are
            // ignored. The base handler runs after every message.
            switch (msg.what) {
            case 104:
                app.showReloginDialog(app.mainTabHost, msg);
                break;
            case 200:
                handleUpdateData(msg);
                break;
            case 201:
                handleError(msg);
                break;
            case 202:
                handleLock(msg);
                break;
            case 203:
                handleTimeout(msg);
                break;
            case 204:
                handleDisconnect(msg);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Types 1, 5, 48 and 50 map to red, and 2, 6, 49 and 51 map to green; any other value,
     * including the 0 fallback from a failed parse, stays black.
     */
    public int getTypeColor(int type) {
        int typeColor = Color.BLACK;
        if (type == 1
                || type == 5
                || type == 48
                || type == 50) {
            typeColor = TradeColors.colorRed;
        } else if (type == 2
                || type == 6
                || type == 49
                || type == 51) {
            typeColor = TradeColors.colorGreen;
        }
        return typeColor;
    }
}
