/*
 * Lets the user pick an order from the inherited order list and pass it to the buy or sell screen
 * for modification. It reuses the cancel-order list, its row data (detailList, extendList,
 * itemViews) and column config, and only swaps the row click handler. A click goes through a chain
 * of checks on the row's extra fields. If they all pass, it fills the host activity's shared tab
 * fields and selects the configured main and sub tabs.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;

public class HK_TradeBuySell_ModifyOrder extends HK_TradeBuySell_CancelOrder {
	public HK_TradeBuySell_ModifyOrder(Context context) {
		super(context);
		// Only this constructor sets the function id. Views built from XML through the
		// two-argument constructor keep whatever the parent sets.
		this.funcId = 3002;
	}
	public HK_TradeBuySell_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("HK_TradeBuySell_ModifyOrder", "onFinishInflate");
		super.onFinishInflate();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// This replaces the listener built by the parent's initListeners, which is why super runs
		// first. The new listener is then attached to listView below.
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks at positions past the end of itemViews are ignored.
				if(position < itemViews.size()) {
					if(listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
						Logger.logInfoTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->Scrolling");
						return;
					}
					// selectedIndex is stored before any check can return, so it changes even when
					// the row is rejected.
					selectedIndex = getBuySellType(position);
					Map<Integer,String> data = extendList.get(position);
					if(data == null) {
						Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->data==null");
						return;
					}
					String tag = data.get(49);
					if(tag == null){
						Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->flag_modify==null");
						return;
					}
					else{
						int flag_modify = 0;
						try {
							// A value that does not parse falls back to 0, so only a value of
							// exactly 1 blocks the modification.
							flag_modify = Integer.parseInt(tag);
						} catch (NumberFormatException e) {
							e.printStackTrace();
							flag_modify = 0;
						}
						if(flag_modify == 1){
							// The dialog's button handler is empty, so the button only closes the
							// dialog, and the click ends here.
							new AlertDialog.Builder(HK_TradeBuySell_ModifyOrder.this.app.currentActivity)
							.setTitle("提示")
							.setMessage("该委托记录不允许改单！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							}).create().show();
							return;
						}
					}

					tag = data.get(7); // "Type"
					if(tag == null) {
						Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->scdm==null");
						return;
					}
					
					int type = 0;
					try {
						// An unparseable type stays 0. That fails the check for 9 below, so the
						// click is dropped without a message.
						type = Integer.parseInt(tag);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					Logger.logDebugTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->type = " + type);
					if(type == 9) {
						if(selectedIndex == 2) {
							// sell
							Logger.logDebugTag("HK_TradeBuySell_ModifyOrder", "--->Sell");
							// A negative tab index in the column config means no target tab is
							// set, and the row is then only logged.
							if(columnConfig.header.sellMainTab >=0 && columnConfig.header.sellSubTab >= 0) {
								hostActivity.fullScreen = true;
								// The row's detail and extra fields are handed over before the
								// tabs are selected, so they are already in place when the
								// selection runs.
								hostActivity.tabNames = detailList.get(position);
								hostActivity.tabStyles = extendList.get(position);
								hostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.header.sellMainTab);
								hostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.header.sellSubTab);
							} else { 
								Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
							}
						}
						else if(selectedIndex == 1) {
							// buy
							Logger.logDebugTag("HK_TradeBuySell_ModifyOrder", "--->Buy");
							if(columnConfig.header.buyMainTab >=0 && columnConfig.header.buySubTab >= 0) {
								hostActivity.fullScreen = true;
								hostActivity.tabNames = detailList.get(position);
								hostActivity.tabStyles = extendList.get(position);
								hostActivity.subTitle1.setSelectedButtonByIndex(columnConfig.header.buyMainTab);
								hostActivity.subTitle2.setSelectedButtonByIndex(columnConfig.header.buySubTab);
							} else {
								Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "onItemClick--->change_index<0!");
							}
						} else {
							// error
							Logger.logErrorTag("HK_TradeBuySell_ModifyOrder", "HK--->m_BuySell_flag error!");
							return;
						}
					}
					else
						return;
				}
			}
		};
		
		listView.setOnItemClickListener(itemClickListener);
	}
}
