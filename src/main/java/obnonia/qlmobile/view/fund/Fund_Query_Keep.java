/*
 * Lists the account's holdings, using a column set loaded from app before the view finishes
 * inflating. loadPage sends an account query and a funds request. procSuccess takes only a reply
 * with arg1 54, stores its RecordTable in requestPacket and calls updateList. updateList fills
 * dataList and itemViews from lastRequestPos and colors each row by the floatProfit of the client
 * account at the same reply index. A tap opens the sell tab with the row's code; a long press
 * shows a detail dialog, and procOtherMessage opens a detail activity, both handing over the row
 * and labels through app fields.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class Fund_Query_Keep extends TradeKeep_Base
{

    /**
     * Five header ids; initData indexes this array by the title count, so the loaded config must
     * not have more than five titles.
     */
    protected static final int[] headerIds ={
		    R.id.listheader_txt_1, R.id.listheader_txt_2,
            R.id.listheader_txt_3, R.id.listheader_txt_4,
            R.id.listheader_txt_5};
    private CharSequence[] headerTitles;
    private CharSequence[] columnNames;
    private int[] columnKeys;
    /**
     * Passed to loadTradeListConfig in initColumns, so a new value only takes effect if it is set
     * before onFinishInflate or followed by another initColumns call.
     */
    public int queryType=10061;

    private TradeApi tradeRequest;
    public Fund_Query_Keep(Context context) {
        super(context);
        tradeRequest	 = (TradeApi) app.tradeSession;
    }

    public Fund_Query_Keep(Context context, AttributeSet attrs) {
        super(context, attrs);
        tradeRequest	 = (TradeApi) app.tradeSession;
    }

    @Override
    protected void onFinishInflate() {
        // Columns are loaded before super.onFinishInflate so the arrays are already set for
        // anything the base class does during inflation.
        initColumns();
        super.onFinishInflate();
        Logger.logDebugTag("Fund_Query_Keep", "onFinishInflate");
    }


    public void initColumns() {
        app.loadTradeListConfig(queryType);
        headerTitles = app.tradeListCategoryNames;
        columnNames  = app.tradeListDisplayNames;
        // The three arrays are read from app right after loading, but buildRow reads
        // app.tradeListCategoryCodes when it runs, so a config loaded later for another query
        // changes which cells new rows get.
        columnKeys	 = app.tradeListDisplayIds;
    }

    @Override
    protected void initData() {
        // header
        int num = headerTitles.length;
    	DisplayMetrics display = app.displayMetrics;
        int width = display.widthPixels / num;
        for (int i = 0; i < num; i++) {
            TextView header = (TextView)findViewById(headerIds[i]);
            header.setText(headerTitles[i]);
            // set header width
            android.view.ViewGroup.LayoutParams params = header.getLayoutParams();
            params.width = width;
            header.setLayoutParams(params);
        }
        // listview
        if (listView == null) {
            listView = (ListView) findViewById(R.id.listview);
            itemViews = new ArrayList<TradeListItemView.CellTable>();
            dataList = new ArrayList<Map<Integer, String>>();
            cachedList = new ArrayList<Map<Integer, String>>();
            adapter = new TradeListAdapter(app, context, messageHandler, listView, itemViews, 30);
            listView.setAdapter(adapter);
            listView.setDivider(null);
        }
    }

    @Override
    protected void initScrollListener() {
        super.initScrollListener();
        itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterview, View view,
                                        int i, long l) {
                    // Taps are ignored when there is no data, or on a position past the last row,
                    // such as a footer.
                    if (totalNum==0 || dataList.size() == 0 || i >= itemViews.size()) {
                        return;
                    }
                    Logger.logDebugTag("Fund_Query_Keep", "--->Sell");
                    // The fund trade tab is switched first, then the code stored under key 8 of
                    // the tapped row prefills the order screen.
                    app.fundTradeActivity.selectTabById(41);
                    String code = dataList.get(i).get(8);
                    app.orderPlaceActivity.initFromKeep(code);
                }
        };
      //注册一个单击列表项的监听器。
        listView.setOnItemClickListener(itemClickListener);
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterview, View view,
                                               int i, long l) {
                    if (totalNum != 0 && dataList.size() !=0 && i < itemViews.size()){
                            // Row and labels are left on app for TradeDetailDialog; returning true
                            // consumes the long press so the click listener does not also run.
                            app.tradeDetailRow = dataList.get(i);
                            app.tradeDetailLabels = columnNames;
                            new TradeDetailDialog(context, app).show();
                    }
                    return true;
                }
        };
        listView.setOnItemLongClickListener(longClickListener);
    }

    protected void updateList() {
        totalNum = app.tradeCodeCount;
        if (totalNum==0 && adapter.isEmpty()) {
            dataList.clear();
            cachedList.clear();
            itemViews.clear();
            adapter.toggleNullFooter();
            adapter.notifyDataSetChanged();
            return;
        }

        Map<Integer, String> record;
        int rowCount = requestPacket.getRowCount();//获得请求的交易数据列表大小
        for (int i = 0; i < rowCount; i++) {
            // Stops at the server total, e.g. lastRequestPos 0 with totalNum 3 takes rows 0 to 2;
            // this exit and the next two return before notifyDataSetChanged.
            if (lastRequestPos+i+1 > totalNum) {//全部循环处理完就结束
                return;
            }
            // Row i is paired with clientList entry i for its color, so rows are only taken while
            // client entries remain.
            if (i >= app.tradeAccountBase.clientList.size()) {
                Logger.logErrorTag("Fund_Query_Keep", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
                return;
            }
            //从交易数据中读取一条记录
            record = loadRecord(i);
            if (record == null) {
                Logger.logErrorTag("Fund_Query_Keep", "loadDetailInfo = null");
                return;
            }
            // 把读取到的交易数据加入到dataList
            if (lastRequestPos+i < dataList.size()) {
                dataList.set(lastRequestPos+i, record);
            } else {
                dataList.add(record);
            }

            // add to view:
            TradeListItemView.CellTable itemData = buildRow(record, app.tradeAccountBase.clientList.get(i));
            if (lastRequestPos+i < itemViews.size()) {
                itemViews.set(lastRequestPos+i, itemData);
            } else {
                itemViews.add(itemData);
            }
        }

        adapter.notifyDataSetChanged();
    }

    protected TradeListItemView.CellTable buildRow(Map<Integer, String> record, TradeData.ClientAccount stockItem) {
        TradeListItemView.CellTable row = new TradeListItemView.CellTable();
        int color = 	0xff000000;

        // Negative profit gives green, positive gives red and zero gives black; e.g. "-12.5"
        // parses below 0 and colors the whole row green.
        float value_f = DataUtil.parseFloatOrZero(stockItem.floatProfit);

        if(value_f<0)
            color = TradeColors.colorGreen;
        else if(value_f>0)
            color = TradeColors.colorRed;
        else
            color = 0xff000000;

        int itemArraySize = app.tradeListCategoryCodes.size();

        int width = app.displayMetrics.widthPixels / headerTitles.length;
        for (int i = 0; i < itemArraySize; i++) {

            // Every cell of the row shares one color and one width, with its text looked up by
            // column code in the record.
            row.addItem(record.get(app.tradeListCategoryCodes.get(i)), width, color);
        }
        return row;
    }

 
    private Map<Integer, String> loadRecord(int rowId) {
        Map<Integer,String>record = null;
        // Returns null without a packet or for a negative row; otherwise it reads every configured
        // column of that row, keyed by column key.
        if (requestPacket != null && rowId >= 0) {
            requestPacket.seekRow(rowId);
            record = new HashMap<Integer, String>();
            for (int i = 0; i < columnNames.length; i++) {
                String s1 = columnNames[i].toString();
                String sVal = new String();
                // Column keys 21 and 22 are read with getInt and stored as decimal text.
                if (columnKeys[i] == 21 || columnKeys[i] == 22) {
                    // these columns are read as integers:
                    sVal = String.valueOf(requestPacket.getInt(columnKeys[i]));
                } else {
                    sVal = requestPacket.getString(columnKeys[i]);
                }
                record.put(columnKeys[i], sVal);
            }
        }
        return record;
    }

    @Override
    public void loadPage(int page) {
        // Nothing is sent while logged out; a set tradeBusy flag is cleared and only this call is
        // skipped.
        if(app.tradeLoggedIn==false) return;

        if(app.tradeBusy== true){
            app.tradeBusy=false;
            return;
        }
        Logger.logDebugTag("Fund_Query_Keep", "SendRequest");
        isLoading  = true;
        adapter.showLoadingFooter(true);
        if (page!= 0) {
            dataList.clear();
            itemViews.clear();
            lastRequestPos = 0;
        }

    	// send request:
    	tradeRequest.queryAccountByName(app.tradeAccountBase.loginName);
    	TradeRequests2.transferFunds(tradeRequest, app.tradeAccountBase, "", "", "", 0);
    }

    public void refreshRowWidths() {
    	DisplayMetrics display = app.displayMetrics;
        // Always splits the width in five, matching headerIds, e.g. 1080 px gives 216 px per cell.
        int width = display.widthPixels / 5;
        for (int i = 0; i < itemViews.size(); i++) {
	        TradeListItemView.CellTable rm = itemViews.get(i);
	        rm.setAllWidths(width);
	        itemViews.set(i, rm);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void procOtherMessage(Message msg) {
        Logger.logWarnTag("Fund_Query_Keep", "pos: " + msg.arg1);
        // msg.arg1 is used as a dataList index, so it must be a loaded row position; the detail
        // activity reads the row and labels from app and gets its title under the key Title.
        app.tradeDetailRow = dataList.get(msg.arg1);
        app.tradeDetailLabels = columnNames;
        intent = new Intent(app.currentActivity, TradeDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Title", "持仓详细");
        intent.putExtras(bundle);
        app.currentActivity.startActivity(intent);
    }

    @Override
    public void procSuccess(Message msg) {
        if (msg.arg1 == 54) {  //持仓
            // Loading state is cleared before the packet replaces requestPacket and the list is
            // rebuilt; other arg1 values are ignored.
            setLoadingState(false);
            requestPacket = (RecordTable) msg.obj;//获得服务请求数据
            updateList();
        }
    }
}
