/*
 * Turns a tap on an order-list row into a jump to the buy or sell entry tabs, handing that row's
 * data to the host activity. The click handler ignores taps past the end of the list and taps that
 * end a scroll, reads the row's field map, and refuses rows whose field 49 parses to 1. For rows
 * whose field 22 is 37, it selects the main and sub tab indexes from stockConfig.header for the
 * row's direction, after storing the row on hostActivity.
 */
package obnonia.qlmobile.trade.ui.ag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class AG_TradeStocks_ModifyOrder extends AG_TradeStocks_CancelOrder {
	public static final String TAG5 = AG_TradeStocks_ModifyOrder.class.getSimpleName();

	public AG_TradeStocks_ModifyOrder(Context context) {
		super(context);
		// Only this constructor sets the function id; the XML constructor relies on
		// onFinishInflate to set it.
		functionId = 93113;
	}

	public AG_TradeStocks_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Assigned after super so that inflated instances end with 93113 whatever the parent set
		// during its own inflation.
		functionId = 93113;
	}

	@Override
	protected void setupItemClick() {
		// The parent's setup runs first; the listener built below replaces itemClickListener and
		// is registered on listView last, so it is the one that receives taps.
		super.setupItemClick();
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond itemList's size have no row to act on.
				if (position >= itemList.size())
					return;

				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag(TAG5, "onItemClick--->Scrolling");
					return;
				}

				// Direction drives the branch below: 2 selects the sell tabs, 1 the buy tabs, and
				// any other value leaves the tabs unchanged.
				statusIndex = getOrderDirection(position);

				Map<Integer, String> data = detailMapList.get(position);
				if (data == null) {
					Logger.logErrorTag(TAG5, "onItemClick--->data==null");
					return;
				}
				// a flag of 1 marks an order that may not be modified
				String status = data.get(49);
				if (status == null)
					return;
				// A flag that doesn't parse leaves iStatus at 0, so the row is treated as
				// modifiable.
				int iStatus = 0;
				try {
					iStatus = Integer.parseInt(status);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (iStatus == 1) {
					new AlertDialog.Builder(app.mainTabHost).setTitle("提示").setMessage("该委托记录不允许改单！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create().show();
					return;
				}

				String scdm = data.get(22);
				if (TextUtils.isEmpty(scdm)) {
					Logger.logErrorTag(TAG5, "onItemClick--->scdm==null");
					return;
				}
				// Only code 37 goes further; any other value ends the tap after logging.
				int type = Integer.parseInt(scdm);
				Logger.logDebugTag(TAG5, "onItemClick--->type = " + type);
				if (type == 37) {
					if (statusIndex == 2) {
						Logger.logDebugTag(TAG5, "--->Sell");
						// A negative configured tab index means there is no target tab for this
						// side, so nothing is changed.
						if (stockConfig.header.sellMainTabAu < 0 || stockConfig.header.sellSubTabAu < 0) {
							Logger.logErrorTag(TAG5, "onItemClick--->change_index<0!");
							return;
						}
						// The row's list entry and field map go to hostActivity before the tab
						// buttons are switched.
						hostActivity.fullScreen = true;
						hostActivity.tabNames = detailList.get(position);
						hostActivity.tabStyles = detailMapList.get(position);
						hostActivity.subTitle1.setSelectedButtonByIndex(stockConfig.header.sellMainTabAu);
						hostActivity.subTitle2.setSelectedButtonByIndex(stockConfig.header.sellSubTabAu);
					} else if (statusIndex == 1) {
						Logger.logDebugTag(TAG5, "--->Buy");
						if (stockConfig.header.buyMainTabAu < 0 || stockConfig.header.buySubTabAu < 0) {
							Logger.logErrorTag(TAG5, "onItemClick--->change_index<0!");
							return;
						}
						hostActivity.fullScreen = true;
						hostActivity.tabNames = detailList.get(position);
						hostActivity.tabStyles = detailMapList.get(position);
						hostActivity.subTitle1.setSelectedButtonByIndex(stockConfig.header.buyMainTabAu);
						hostActivity.subTitle2.setSelectedButtonByIndex(stockConfig.header.buySubTabAu);
					}
				}
			}
		};

		listView.setOnItemClickListener(itemClickListener);
	}

}
