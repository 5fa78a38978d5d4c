/*
 * Trade-record query list built on RR_TradeQuery_Base. initViews installs its own adapter and
 * sizes the header columns evenly. requestPage asks app.tradeSession.queryDeliveryRecord for
 * pageSize rows from startPos. loadListData then merges the reply rows into rowData and listItems
 * at absolute positions, capped by app.tradeCodeCount. Row colour depends on tradeType, which
 * loadDetail reads from field 20 of each row just before buildListItem styles it, so the two calls
 * must run in that order for every row.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * 成交查询
 *
 */
public class RR_TradeQuery_Bargain extends RR_TradeQuery_Base {
	public RR_TradeQuery_Bargain(Context context) {
		super(context);

		accountType = 10009;
	}

	public RR_TradeQuery_Bargain(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		accountType = 10009;
	}

	@Override
	protected void initViews() {
		super.initViews();

		// This adapter replaces the one the base view's listView had and is wired to this view's
		// handler and listItems.
		adapter = new TradeListAdapter(app, context, handler, listView, listItems, 30);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		adapter.showLoadingFooter(true);
		
		int colCount = columnTitles.length;
		// Integer division: for example, contentWidth 800 across 6 titles gives 133 px per header,
		// with 2 px left over.
		int colWidth = app.contentWidth / colCount;

		for (int i = 0; i < colCount; i++) {
			TextView textTitle = (TextView) findViewById(listHeaderTextIds[i]);
			textTitle.setText(columnTitles[i]);
			ViewGroup.LayoutParams lp = textTitle.getLayoutParams();
			lp.width = colWidth;
			textTitle.setLayoutParams(lp);
		}
		
		searchBtnLayout.setVisibility(GONE);
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
	}
	
	@Override
	public void requestPage(int flag) {
		// While tradeBusy is set, this call only clears the flag and sends nothing.
		if (app.tradeBusy) {
			app.tradeBusy = false;
		} else {
			Logger.logDebugTag("SH_TradeQuery_Bargain", "SendRequest");
			
			// A non-zero flag discards loaded rows and restarts at position 0; flag 0 continues
			// from startPos.
			if (flag != 0) {
				rowData.clear();
				listItems.clear();
				startPos = 0;
			}

			loadingMore = true;
			adapter.showLoadingFooter(true);

			app.tradeSession.setHandler(handler);
			app.tradeSession.queryDeliveryRecord(startPos, pageSize);
			
			Logger.logDebugTag("SH_TradeQuery_Bargain", "mStartPos = " + startPos + ", mRequestNum = " + pageSize);
		}
	}

	@Override
	protected void loadListData() {
		// Total row count reported for the query; it caps how many reply rows are kept.
		totalNum = app.tradeCodeCount;

		// An empty result with nothing shown clears both lists and switches the adapter to its
		// empty footer.
		if (totalNum == 0 && adapter.isEmpty()) {
			rowData.clear();
			listItems.clear();

			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			
		} else {
			int size = reply.getRowCount();
			for (int i = 0; i < size; i++) {
				// Stops at the reported total. For example, with startPos 20, totalNum 25 and 10
				// reply rows, rows i=0..4 fill positions 21..25 and i=5 gives 26 > 25, so the loop
				// breaks.
				if (startPos + i + 1 > totalNum) {

					break;
				}

				Map<Integer, String> mapData = loadDetail(i);
				if (mapData == null)
					return;
				
				// A row already at that absolute position is replaced, as on a refresh; otherwise
				// it is appended. This relies on pages arriving in order so that add lands at
				// startPos + i.
				if (startPos + i < rowData.size()) {
					rowData.set(startPos + i, mapData);
				} else {
					rowData.add(mapData);
				}
				TradeListItemView.CellTable item = buildListItem(mapData);
				if (startPos + i < listItems.size()) {
					listItems.set(startPos + i, item);
				} else {
					listItems.add(item);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> values) {
		TradeListItemView.CellTable item = new TradeListItemView.CellTable();

		// Opaque black by default; tradeType 1 turns the row red and 2 turns it green.
		int nColor = 0xFF000000;
		if (tradeType == 1) {
			nColor = TradeColors.colorRed;

		} else if (tradeType == 2) {
			nColor = TradeColors.colorGreen;
		}

		// Every cell gets an equal share of the screen width, for example 720 px across 6 titles
		// gives 120 px each.
		int nWidth = app.displayMetrics.widthPixels;
		int gridCount = columnTitles.length;

		// Cells follow the order of app.tradeListCategoryCodes. Code 21 takes the row colour, code
		// 8 dark gray and any other code gray. values.get returns null for a code that loadDetail
		// did not fill.
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			int id = app.tradeListCategoryCodes.get(i);

			if (app.tradeListCategoryCodes.get(i) == 21) {
				item.addItem(values.get(id), nWidth / gridCount, nColor);

			} else if (app.tradeListCategoryCodes.get(i) == 8) {
				item.addItem(values.get(id), nWidth / gridCount, TradeColors.colorDarkGray);

			} else {
				item.addItem(values.get(id), nWidth / gridCount, TradeColors.colorGray);
			}
		}

		return item;
	}
	
	@Override
	protected Map<Integer, String> loadDetail(int index) {
		if (reply == null || index < 0){
			return null;
		}
		
		// Move to the specified record.
		// 移动到指定的记录.
		reply.seekRow(index);
		
		// 开始将内容填充进去
		Map<Integer, String> mapData = new HashMap<Integer, String>();
		for (int k = 0; k < columnItems.length ; k++){ 
			columnItems[k].toString(); // 列头内的名称
			String strValue = new String(); // Get the content of the specified
											// column. 取列的内容
			
			if (columnTypes[k] == 22) {// 按数值读取
				strValue = String.valueOf(reply.getInt(columnTypes[k]));
				
			} else {// 其他的当作字符串处理
				strValue = reply.getString(columnTypes[k]);
			}
			
			mapData.put(columnTypes[k], strValue);
		}
		
		// 字段20决定列表行的颜色
		tradeType = reply.getInt(20);
		
		return mapData;
	}
}
