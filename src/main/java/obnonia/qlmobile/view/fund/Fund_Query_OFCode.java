/*
 * Lists records for a fund company picked in a spinner. loadFundCompanies asks for the company
 * list while the spinner is empty. onUpdateData case 60 rebuilds fundCompanies from the reply,
 * selects the first entry and calls requestData(1). requestData sends a queryHistory request for
 * selectedCode, starting at startPos with pageSize rows. Case 59 passes the reply to refreshList,
 * which copies rows into rowData and itemViews from startPos; picking another company or pressing
 * the query button also calls requestData(1).
 */
package obnonia.qlmobile.view.fund;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data2.NamedValue;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

public class Fund_Query_OFCode extends Fund_Query_Base {
   private Spinner fundSpinner;
   /**
    * Backs the spinner adapter; onUpdateData clears and refills this same list, so the adapter
    * sees the change after notifyDataSetChanged.
    */
   private ArrayAdapter<NamedValue> spinnerAdapter;
   private ArrayList<NamedValue> fundCompanies;
   /**
    * Holds the name field of the chosen entry and is sent as the company filter; requestData sends
    * nothing while it is null or empty.
    */
   private String selectedCode;

   public Fund_Query_OFCode(Context context) {
      super(context);
      functionId = 10066;
   }

   public Fund_Query_OFCode(Context context, AttributeSet attrs) {
      super(context, attrs);
      functionId = 10066;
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
      int width = app.displayMetrics.widthPixels/num;
      for (int i = 0; i < num; i++) {
         TextView tv = (TextView) findViewById(headerTextIds[i]);
         tv.setText(headerTitles[i]);
         android.view.ViewGroup.LayoutParams params = tv.getLayoutParams();
         params.width = width;
         tv.setLayoutParams(params);
      }

      // The search button layout is hidden, so queries start only from the spinner or the query
      // button.
      searchBtnLayout.setVisibility(View.GONE);
      // spinner:
      fundSpinner = (Spinner) findViewById(R.id.jjgs_spinner);
      // fundCompanies and spinnerAdapter are created only here, so loadFundCompanies and
      // onUpdateData expect the layout to contain this spinner.
      if (fundSpinner != null) {
         fundCompanies = new ArrayList<NamedValue>();
         spinnerAdapter = new ArrayAdapter<NamedValue>(context,
                 android.R.layout.simple_spinner_item, fundCompanies);
         spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
         fundSpinner.setAdapter(spinnerAdapter);
         fundSpinner.setPrompt("请选择基金公司：");
         fundSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
               // arg2 is the selected position; each new choice restarts the list from row 0.
               selectedCode = fundCompanies.get(arg2).name;
               Logger.logInfo("jjgsdm="+selectedCode);
               requestData(1);
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
         });
      }

      // query button:
      Button jjgsQry_btn = (Button)findViewById(R.id.btn_jjgs_query);
      if (jjgsQry_btn != null) {
         jjgsQry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               requestData(1);
            }
         });
      }
   }

   @Override
   protected void initListeners() {
      super.initListeners();
   }

   @Override
   public void requestData(int isResetPageNum) {
	   if(app.tradeBusy== true){
		   app.tradeBusy=false;
		   return;
	   }

	   if (selectedCode == null || selectedCode.length() == 0) {
	      MessageToast.showDialog(context, "请选择基金公司");
	      return;
	   }
	   Logger.logDebugTag("Fund_Query_OFCode", "SendRequest");
	   if (isResetPageNum != 0) {
	      rowData.clear();
	      itemViews.clear();
	      startPos = 0;
	   }
	   loading = true;
	   adapter.showLoadingFooter(true);
	   app.setTradeHandler(handler);
      // Unlike a date query, this one pages: startPos and pageSize go with the request.
      TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, "", selectedCode, "", startPos, pageSize);
   }

   // load fund comapanies:
   public void loadFundCompanies() {
      // Asks only while the list is empty, after showing progress; the companies are filled in by
      // onUpdateData case 60.
      if (fundCompanies.size() <= 0) {
    	  showProgress();
         TradeRequests2.cancelAllOrders(app.tradeSession, app.tradeAccountBase, "", "");
      }
   }

   @Override
   protected void refreshList() {
      totalNum = app.tradeCodeCount;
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
         // Stops at totalNum by absolute index; e.g. startPos 20 with totalNum 25 takes reply rows
         // 0 to 4.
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
         // Column code 8 is gray and the rest dark gray, all at the header width.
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
        if (response != null && rowId >= 0) {
            response.seekRow(rowId);
            record = new HashMap<Integer, String>();
            for (int i = 0; i < columnNames.length; i++) {
                String s1 = columnNames[i].toString();
                String sVal = new String();
                // Column ids 49 and 25 are read with getInt and stored as decimal text.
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

   @Override
   public void onUpdateData(Message msg) {
      Logger.logDebugTag("Fund_Query_OFCode", "proc_MSG_UPDATE_DATA");
      // Loading ends and response is replaced for every arg1, though only 60 and 59 act on it.
      onLoadFinished(false);
      response = (RecordTable) msg.obj;
      switch (msg.arg1) {
         case 60:
            // update the spinner:
            fundCompanies.clear();
            int rowCount = response.getRowCount();
            for (int i = 0; i < rowCount; i++) {
               response.seekRow(i);  //取出数据
               NamedValue item = new NamedValue();
               // Column 30 becomes the entry's name, which is what a selection sends, and column
               // 31 becomes its value.
               item.name = response.getString(30);
               item.value = response.getString(31);
               fundCompanies.add(item);
            }
            // With rows, the first company is selected and its name stored directly. With none,
            // selectedCode keeps its old value, and the requestData call below may show the
            // choose-a-company dialog.
            if (rowCount > 0) {
               fundSpinner.setSelection(0);
               selectedCode = fundCompanies.get(0).name;
            }
            spinnerAdapter.notifyDataSetChanged();
            // The list for the selected company is requested right after the companies load.
            requestData(1);
            break;
         case 59:
            refreshList();
            break;
      }
   }
}
