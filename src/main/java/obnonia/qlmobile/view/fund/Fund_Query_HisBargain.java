/*
 * Shows the list for function id 10065, filtered by the date range. Unlike the other fund lists,
 * it wires the start and end date buttons to their pickers and keeps the search layout visible.
 * requestData refuses to send unless both date strings are non-empty, then calls
 * TradeRequests2.queryTrades with them. The reply is merged through the inherited onUpdateData
 * into refreshList.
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

public class Fund_Query_HisBargain extends Fund_Query_Base {

	public Fund_Query_HisBargain(Context context) {
		super(context);
		// The inherited loadColumns, called from onFinishInflate, uses this id to fetch the column
		// set.
		functionId = 10065;
	}
	
	public Fund_Query_HisBargain(Context context, AttributeSet attrs) {
		super(context, attrs);
		functionId = 10065;
	}
	
	
	@Override
	protected void initViews() {
		super.initViews();
		this.adapter = new TradeListAdapter(this.app, this.context, null,
				this.listView, this.itemViews, 30);
		this.listView.setAdapter(this.adapter);
		listView.setDivider(null);
		// The footer starts hidden here and is turned on only when requestData sends.
		this.adapter.showLoadingFooter(false);

		int columnNum = headerTitles.length;
		// Headers are sized from app.contentWidth, while buildItemView sizes cells from the
		// display width.
		int headerTextWidth = (app.contentWidth) / columnNum;

		for (int i = 0; i < columnNum; i++) {
			TextView temp = (TextView) findViewById(headerTextIds[i]);
			temp.setText(headerTitles[i]);
			android.view.ViewGroup.LayoutParams params = temp.getLayoutParams();
			params.width = headerTextWidth;
			temp.setLayoutParams(params);
		}
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		// Only this list attaches the date pickers; the listeners themselves are created in
		// super.initListeners.
		startDateButton.setOnClickListener(startDateClickListener);
		endDateButton.setOnClickListener(endDateClickListener);
	}
	
	@Override
	public void requestData(int type)
	{

		if(app.tradeBusy)
		{
			app.tradeBusy = false;
			return;
		}
		// getCurrDate fills both strings during initViews, so this guard fires only if they are
		// later emptied.
		if(startDate.length() == 0 || endDate.length() == 0) {
			Logger.logErrorTag("Fund_Query_HisBargain", "SendRequest: Date is null!");
			return;
		}

		Logger.logDebugTag("Fund_Query_HisBargain", "SendRequest");
		
		if(type!=0)
		{
			this.rowData.clear();
			this.itemViews.clear();
			startPos = 0;
		}

		this.loading = true;
		this.adapter.showLoadingFooter(true);

		app.setTradeHandler(this.handler);
		// Sends the dates in the stored year/MM/dd form, exactly as the picker listeners or
		// getCurrDate built them.
		TradeRequests2.queryTrades(app.tradeSession, app.tradeAccountBase, "", "", "", startDate, endDate);
	}
	
	@Override
	protected void refreshList()
	{
		totalNum = app.tradeCodeCount;
		// With a zero total and an empty adapter, both lists are cleared and the adapter shows its
		// empty-result footer.
		if(totalNum != 0 || !this.adapter.isEmpty()){
			
			int rowCount = this.response.getRowCount();
			Map<Integer, String> temp;
			for(int i = 0; i < rowCount; i++) {
				// Stops at the first reply row whose place, startPos + i + 1, would exceed the
				// server total.
				if(startPos + i + 1 > totalNum)
					break;
				temp = buildRow(i);
				if(temp != null) {
					// Positions already filled are replaced, and new ones are appended.
					if((i + startPos) < (this.rowData.size()))
						this.rowData.set(i + startPos, temp);
					else
						this.rowData.add(temp);
					TradeListItemView.CellTable itemView = buildItemView(temp);
					if((i + startPos) < (this.itemViews.size()))
						this.itemViews.set(i + startPos, itemView);
					else
						this.itemViews.add(itemView);
				}
				else
					break;

			}
			this.adapter.notifyDataSetChanged();
		}
		else
		{
			this.rowData.clear();
			this.itemViews.clear();
			this.adapter.toggleNullFooter();

			this.adapter.notifyDataSetChanged();
		}
	}
	
	
	protected TradeListItemView.CellTable buildItemView(Map<Integer, String> dataRow)
	{
		TradeListItemView.CellTable row = new TradeListItemView.CellTable();
		int columnNum = headerTitles.length;
		// The width comes from displayMetrics.widthPixels divided by the title count. A width of
		// 1080 with 4 titles gives 270 per cell.
		int headerTextWidth = (app.displayMetrics.widthPixels) / columnNum;
		Integer temp;
		for(int j = 0; j < app.tradeListCategoryCodes.size(); j++) {
			temp = app.tradeListCategoryCodes.get(j);
			
			if(app.tradeListCategoryCodes.get(j).intValue() == 8)
			{
				row.addItem(dataRow.get(temp), headerTextWidth, TradeColors.colorGray);
			}
			else
			{
				row.addItem(dataRow.get(temp), headerTextWidth, TradeColors.colorDarkGray);
			}
		}
		return row;
	}

	protected Map<Integer, String> buildRow(int position) {

		Map<Integer, String> tmpRow = null;
		// A null or negative input yields null, which ends the refreshList loop.
		if(this.response == null || position < 0)
			return tmpRow;
		this.response.seekRow(position);

		tmpRow = new HashMap<Integer, String>();

		String tmpString = new String();
		for (int i = 0; i < columnNames.length; i++) {

			tmpString = columnNames[i].toString();
			int tempId = columnIds[i];

			if(tempId == 49 || tempId == 25)//此处为整形
				tmpString = String.valueOf(this.response.getInt(columnIds[i]));
			else
				tmpString = this.response.getString(columnIds[i]);

			tmpRow.put(columnIds[i], tmpString);
		}

		return tmpRow;

	}
	
}
