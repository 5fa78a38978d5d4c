/*
 * Shows one page of history records for a date range, in a list whose column widths split the
 * screen evenly. requestData checks the dates and can reset the inherited rowData, itemViews and
 * startPos. It then registers this view's handler on app and sends a queryOrders request with
 * startDate and endDate. refreshList copies the rows of the inherited response into rowData and
 * itemViews, starting at startPos. Each row is built by buildRow from the values that loadRecord
 * keys by column id.
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class Fund_Query_HisEntrust extends Fund_Query_Base {

   public Fund_Query_HisEntrust(Context context) {
      super(context);
      functionId = 10064;
   }

   public Fund_Query_HisEntrust(Context context, AttributeSet attrs) {
      super(context, attrs);
      functionId = 10064;
   }

   @Override
   protected void initViews() {
      super.initViews();
      // listview
      adapter = new TradeListAdapter(app, context, null, listView, itemViews, 30);
      listView.setAdapter(adapter);
      listView.setDivider(null);     // 取消listview的分隔线
      adapter.showLoadingFooter(false);

      // header:
      int num = headerTitles.length;
      // Integer division gives each header an equal width, e.g. 1080 px over 4 titles is 270 px
      // each; buildRow uses the same width for the cells.
      int width = app.displayMetrics.widthPixels/num;
      for (int i = 0; i < num; i++) {
         TextView tv = (TextView) findViewById(headerTextIds[i]);
         tv.setText(headerTitles[i]);
         android.view.ViewGroup.LayoutParams params = tv.getLayoutParams();
         params.width = width;
         tv.setLayoutParams(params);
      }
   }

   @Override
   protected void initListeners() {
      super.initListeners();
      // click:
      startDateButton.setOnClickListener(startDateClickListener);
      endDateButton.setOnClickListener(endDateClickListener);
   }

   @Override
   public void requestData(int isResetPageNum) {
	   // A set tradeBusy flag is cleared and only this one call is skipped, so the next call sends
	   // normally.
	   if(app.tradeBusy== true){
		   app.tradeBusy=false;
		   return;
	   }

	   if (startDate.length() == 0 || endDate.length() == 0) {
	      Logger.logErrorTag("Fund_Query_HisEntrust", "SendRequest: Date is null!");
	      return;
	   }
	   Logger.logDebugTag("Fund_Query_HisEntrust", "SendRequest");
	   // A nonzero flag starts a new list: stored rows and views are dropped and startPos returns
	   // to 0, so the reply fills from the top.
	   if (isResetPageNum != 0) {
	      rowData.clear();
	      itemViews.clear();
	      startPos = 0;
	   }
	   loading = true;
	   adapter.showLoadingFooter(true);
	   // The handler is set on app before the request goes out, so the reply is delivered to this
	   // view.
	   app.setTradeHandler(handler);
      TradeRequests2.queryOrders(app.tradeSession, app.tradeAccountBase, "", "", "", "", startDate, endDate);
   }

   @Override
   protected void refreshList() {
      totalNum = app.tradeCodeCount;
      // The list is cleared and the empty footer toggled only when the server count is zero and
      // nothing is shown yet.
      if (totalNum==0 && adapter.isEmpty()) {
    	  rowData.clear();
    	  itemViews.clear();
         adapter.toggleNullFooter();
         adapter.notifyDataSetChanged();
         return ;
      }

      Map<Integer, String> record;
      int rowCount = response.getRowCount();
      for (int i = 0; i < rowCount; i++) {
         // startPos+i is the row's absolute index; e.g. with startPos 30 and totalNum 35, reply
         // rows 0 to 4 are taken and i = 5 stops, since 36 > 35.
         if (startPos+i+1 > totalNum) {
            break;
         }
         record = loadRecord(i);
         if (record == null) {
            break;
         }
         // add
         if (startPos+i < rowData.size()) {
            rowData.set(startPos+i, record);
         } else {
            rowData.add(record);
         }

         // add to view:
         TradeListItemView.CellTable itemData = buildRow(record);
         if (startPos+i < itemViews.size()) {
            itemViews.set(startPos+i, itemData);
         } else {
            itemViews.add(itemData);
         }
      }
      adapter.notifyDataSetChanged();
   }

   protected TradeListItemView.CellTable buildRow(Map<Integer, String> record) {
      TradeListItemView.CellTable row = new TradeListItemView.CellTable();
      int itemArraySize = app.tradeListCategoryCodes.size();
      int width = app.displayMetrics.widthPixels / headerTitles.length;

      for (int i = 0; i < itemArraySize; i++) {
         Integer colId = app.tradeListCategoryCodes.get(i);
         // Cells for column code 8 get gray text and all others dark gray; the text is looked up
         // by code, so a code missing from the record gives a null cell text.
         if (app.tradeListCategoryCodes.get(i).intValue() == 8) {
            row.addItem(record.get(colId), width, TradeColors.colorGray);
         } else {
            row.addItem(record.get(colId), width, TradeColors.colorDarkGray);
         }
      }
      return row;
   }

   protected Map<Integer, String> loadRecord(int rowId) {
      Map<Integer, String> record = null;
      // A null result means there is no response or the row is negative; seekRow has to come first
      // so that the reads below come from that row.
      if (response != null && rowId >= 0) {
         response.seekRow(rowId);
         record = new HashMap<Integer, String>();
         for (int i = 0; i < columnNames.length; i++) {
            String s1 = columnNames[i].toString();
            String sVal = new String();
            // Column ids 49 and 25 are read with getInt and stored as decimal text; the map is
            // keyed by column id, not by name.
            if (columnIds[i] == 49 || columnIds[i] == 25) {
               // these columns are read as integers:
               sVal = String.valueOf(response.getInt(columnIds[i]));
            } else {
               sVal = response.getString(columnIds[i]);
            }
            record.put(columnIds[i], sVal);
         }
      }
      return record;
   }
}
