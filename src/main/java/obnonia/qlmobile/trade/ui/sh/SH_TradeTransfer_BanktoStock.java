/*
 * Drives the bank-to-broker page. Its constructors choose the account type from the SFCG flag, and
 * initViews builds a list whose header widths split contentWidth evenly. queryTransferPage sends
 * the transfer through the trade session; the reply reaches messageHandler, after which
 * onDataLoaded copies responseData rows into dataMaps and itemList from the current scroll offset
 * and redraws the list.
 */
package obnonia.qlmobile.trade.ui.sh;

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

public class SH_TradeTransfer_BanktoStock extends SH_TradeTransfer_Base {
	
	public SH_TradeTransfer_BanktoStock(Context context) {
		super(context);
		
		// 重置适用的账号类型
		accountType = app.sfcgEnabled ? 10032 : 10024;
	}
	
	public SH_TradeTransfer_BanktoStock(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// 重置适用的账号类型
		accountType = app.sfcgEnabled ? 10032 : 10024;
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		// The adapter is given itemList, so onDataLoaded fills the list by editing itemList and
		// then calling notifyDataSetChanged.
		listAdapter = new TradeListAdapter(app, context, messageHandler, listView, itemList, 3 * 10);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(onItemClickListener);
		listAdapter.showLoadingFooter(true);
		
		// 调整标头栏尺寸
		int columns = columnTitles.length;
		// Integer division drops the remainder: a contentWidth of 1000 over 3 titles gives 333 per
		// header. listHeaderIds must be at least as long as columnTitles.
		int width = app.contentWidth / columns;
		Logger.logDebugTag("SH_TradeTransfer_BanktoStock", "========="+"screenwidth="+app.contentWidth+", width="+width);
		TextView header;
		for (int i = 0; i < columns; i ++) {
			header = (TextView) findViewById(listHeaderIds[i]);
			header.setText(columnTitles[i]);
			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.width = width;
			header.setLayoutParams(params);
		}
		
		titleView.setText("银行->券商");
		
		queryButton.setText("刷新");
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	//重写划转查询
		@Override
		public void queryTransferPage(int page) {
			// 注册异步处理
			Logger.logDebugTag("SH_TradeTransfer_BanktoStock", "SendRequest");
			showProgressDialog();
			// Pointing the session at this control's handler makes the reply arrive here rather
			// than at the activity.
			app.tradeSession.setHandler(messageHandler);
		
			// The amount and both passwords are read straight from the fields, and
			// selectedBankInfo must already be set from the spinner.
			app.tradeSession.placeOrderWithName(selectedBankInfo.accountNo, selectedBankInfo.cardNo, 
					selectedBankInfo.bankType, moneyEdit.getText().toString(), 
					0x01, moneyPasswordEdit.getText().toString(), 
					bankPasswordEdit.getText().toString());
		}
	
	@Override
	protected void onDataLoaded() {
		totalCount = app.tradeCodeCount;
		// With no records and nothing shown, the old rows are cleared and the empty footer is
		// shown.
		if (totalCount == 0 && listAdapter.isEmpty()) {
			dataMaps.clear();
			itemList.clear();
			listAdapter.toggleNullFooter();
			listAdapter.notifyDataSetChanged();
			return;
		}
		
		TradeListItemView.CellTable listItem;
		int rowsCount = responseData.getRowCount();
		for (int i = 0; i < rowsCount; i ++) {
			// Rows land at lastFirstVisible + i, overwriting existing entries or appending new
			// ones; for example, offset 30, total 35 and 10 rows fill indices 30 to 34, then i = 5
			// gives 36 > 35 and the loop stops.
			if (lastFirstVisible + i + 1 > totalCount)
				break;
			Map<Integer, String> rowMaps = buildRowData(i);
			// A null row ends loading without notifying the adapter.
			if (rowMaps == null)
				return;
			if (((lastFirstVisible + i) < dataMaps.size())) {
				dataMaps.set(lastFirstVisible + i, rowMaps);
			} else {
				dataMaps.add(rowMaps);
			}

			listItem = createListItem(rowMaps);
			if (((lastFirstVisible + i) < itemList.size())) {
				itemList.set(lastFirstVisible + i, listItem);
			} else {
				itemList.add(listItem);
			}

		}
		listAdapter.notifyDataSetChanged();
	}
	
	protected TradeListItemView.CellTable createListItem(Map<Integer, String> rowMaps) {
		// Each cell is a third of the screen wide, whatever the number of fields.
		int columnWidth = app.displayMetrics.widthPixels / 3;
		TradeListItemView.CellTable rowModel = new TradeListItemView.CellTable();
		String itemText;
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i ++) {
			Integer fieldId = app.tradeListCategoryCodes.get(i);
			// Field 1 is prefixed with "*" when it equals the current account.
			if (app.tradeListCategoryCodes.get(i) == 1) {
				itemText = rowMaps.get(fieldId);
				if (itemText.equals(app.tradeAccountBase.currentAccount)) {
					itemText = "*" + itemText;
				}
				rowModel.addItem(itemText, columnWidth, TradeColors.colorDarkGray);
			} else {
				rowModel.addItem(rowMaps.get(fieldId), columnWidth, TradeColors.colorDarkGray);
			}
			
		}
		
		return rowModel;
	}
	
	private Map<Integer, String> buildRowData(int row) {
		if (responseData == null || row < 0) {
			return null;
		}
		Map<Integer, String> rowMaps = null;
		responseData.seekRow(row);
		
		rowMaps = new HashMap<Integer, String>();
		
		// Reads one field for each optionTitles entry, keyed by its id in columnWeights; field 6
		// is read as an int and stored as text, and the others are read as strings. A repeated id
		// overwrites the earlier value.
		int columnsCount = optionTitles.length;
		for (int i = 0; i < columnsCount; i ++) {
			@SuppressWarnings("unused")
			String header = optionTitles[i].toString();
			@SuppressWarnings("unused")
			String text = new String();
			String itext;
			if (columnWeights[i] == 6) {
				itext  = String.valueOf(responseData.getInt(columnWeights[i]));
			} else { 
				itext = responseData.getString(columnWeights[i]);
			}
			if (columnWeights[i] == 1 && itext.equals(app.tradeAccountBase.currentAccount)) {
				itext = "*" + responseData.getString(columnWeights[i]);
			}
			rowMaps.put(columnWeights[i], itext);
		}
		
		return rowMaps;
	}

}
