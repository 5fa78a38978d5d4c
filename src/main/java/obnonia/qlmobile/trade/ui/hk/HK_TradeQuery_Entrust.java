/*
 * Shows the order query (type 10010) as a paged table. requestData asks
 * app.tradeSession.queryHistoryRecord for a page, and the reply comes back to fillData through the
 * base requestHandler. fillData stores each record as a row map from buildRow and a colored cell
 * from buildListItem, then requests quotes for the listed codes so refreshHandler can update
 * cells. buildRow must precede buildListItem for each record because it sets orderStatus.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 委托查询
 */
public class HK_TradeQuery_Entrust extends HK_TradeQuery_Base {

    public HK_TradeQuery_Entrust(Context context) {
		super(context);
		// Set before inflation finishes, so loadConfig in onFinishInflate reads this type's
		// columns.
		queryType = 10010; // 委托查询
	}
    
    public HK_TradeQuery_Entrust(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryType = 10010; // 委托查询
    }

    @Override
    protected void initViews() {
    	super.initViews();
    	
    	// Needs listView and items from super.initViews; the adapter shows the items list that
    	// fillData fills.
    	adapter = new TradeListAdapter(app, context, requestHandler, listView, items, 30);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        adapter.showLoadingFooter(true);

       
        
        // 列标题拆分
        int cnt = headerTitles.length;
        // Equal header widths, e.g. 1080 px over 4 titles gives 270 px. headerTitles needs one to
        // five entries, matching headerTextIds and avoiding a zero divisor.
        int wth = app.displayMetrics.widthPixels / cnt;

        for (int i = 0; i < cnt; i++)
        {
            TextView headerText = (TextView)findViewById(headerTextIds[i]); 
            headerText.setText(headerTitles[i]);
            ViewGroup.LayoutParams lp = headerText.getLayoutParams();
            lp.width = wth;
            headerText.setLayoutParams(lp);
        }
        searchBtnLayout.setVisibility(View.GONE);
    }
    
    @Override
    protected void initListeners() {
    	super.initListeners();
    }
   
    @Override
    public void requestData(int startPos) {
    	
        // A set tradeBusy flag swallows this call once and is cleared. The query button clears it
        // beforehand.
        if (app.tradeBusy) {
        	app.tradeBusy = false;
        	return;
        }
        Logger.logDebugTag("HK_TradeQuery_Entrust", "SendRequest");

        // mStartPos:起始位置，mRequestNum:请求数量
        if (startPos != 0) { // queryBtn
            rows.clear();
            items.clear();
            this.startPos = 0;
        }

        requesting = true;
        adapter.showLoadingFooter(true);
        // Set before sending so the reply reaches this view's handler.
        app.tradeSession.setHandler(requestHandler);
        app.tradeSession.queryHistoryRecord(this.startPos, pageSize);
    }
    
    
    @Override
    protected void fillData() {
        totalCount = app.tradeCodeCount;
        // Zero server total with an empty list shows the empty footer instead.
        if(totalCount == 0 && adapter.isEmpty()) {
        	rows.clear();
            items.clear();
            adapter.toggleNullFooter();
            adapter.notifyDataSetChanged();
        	return;
        }
        
        int rowCount = response.getRowCount();
        StockModels.StockCode[] stockCodes = new StockModels.StockCode[rowCount];
        int codeCount = 0;

        for (int i = 0; i < rowCount; ++i) {
            // Stops at the server total: startPos 50, totalCount 55 and 50 records process i = 0
            // to 4.
            if(startPos + i + 1 > totalCount)
                break;

            Map<Integer, String> row = buildRow(i);
            if(row == null)
                break;
            
            // Writes at absolute position startPos + i, replacing or appending, so rows and items
            // stay aligned.
            if (startPos + i < rows.size()) {
                rows.set(startPos + i, row); // 翻页
            } else {
                rows.add(row);
            }
            
            TradeListItemView.CellTable item = buildListItem(row);
            
            if (startPos + i < items.size()) {
                items.set(startPos + i, item); // 翻页
            } else {
                items.add(item);
            }

            // Field 8 becomes a kind-3 code. codeCount tells how many array slots were filled.
            StockModels.StockCode sc = new StockModels.StockCode();
            sc.kind = 3;
            sc.code = row.get(8);
            stockCodes[codeCount++] = sc;
        }

        adapter.notifyDataSetChanged();
        
        // Installed before the code request so message 100 reaches refreshItems.
        app.setMainHandler(refreshHandler);
        NetRequests.sendCode36(app.netClient, stockCodes, codeCount);
    }
    
    @Override
    protected TradeListItemView.CellTable buildListItem(Map<Integer, String> row) {
        TradeListItemView.CellTable item = new TradeListItemView.CellTable();
        int color = 0xff000000;
        // Black unless orderStatus from the last buildRow is 1 (red) or 2 (green).
        if(orderStatus == 1) {
        	color = TradeColors.colorRed;
        } else if (orderStatus == 2) {
        	color = TradeColors.colorGreen;
        }
        
        int wth = app.displayMetrics.widthPixels / headerTitles.length;
        
        for(int i = 0; i < app.tradeListCategoryCodes.size(); ++i) {
            Integer id = app.tradeListCategoryCodes.get(i);
            // Code 21 takes the status color, code 8 gray, others dark gray, all at the header
            // width.
            if(app.tradeListCategoryCodes.get(i) == 21) { // 21: colored by status
            	item.addItem(row.get(id), wth, color);
            } else if(app.tradeListCategoryCodes.get(i) == 8) {
            	item.addItem(row.get(id), wth, TradeColors.colorGray);
            } else {
            	item.addItem(row.get(id), wth, TradeColors.colorDarkGray);
            }
        }
        return item;
    }

    
    @Override
    protected Map<Integer, String> buildRow(int index) {
        if(response == null || index < 0) {
            return null;
        }

        response.seekRow(index);
        Map<Integer, String> row = new HashMap<Integer, String>(); 
        for(int i = 0; i < columnNames.length; ++i) {
            String name = columnNames[i].toString();
            String value = new String();
            // Keys 22 and 38 are read as integers and stored as decimal strings; other keys as
            // strings.
            if(columnKeys[i] == 22 || columnKeys[i] == 38){
                value = String.valueOf(response.getInt(columnKeys[i]));
            } else {
                value = response.getString(columnKeys[i]);
            }
            row.put(columnKeys[i], value);
        }
        // Field 20 becomes orderStatus for the following buildListItem.
        orderStatus = response.getInt(20);
        return row;
    }

    
}
