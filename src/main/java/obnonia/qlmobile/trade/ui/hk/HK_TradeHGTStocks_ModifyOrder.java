/*
 * Builds on the cancel-order list so the user can pick an entrusted order to modify. When a row is
 * tapped, the listener skips taps made while the list is scrolling and reads the order's fields
 * from extendList. It refuses rows whose modify flag forbids a change and accepts only a few
 * market codes. For an accepted row it hands that row's detail and extend maps to the host
 * activity and selects the buy or sell tab pair from pageConfig, chosen by getBsType. setListeners
 * runs the parent's version first, so this listener replaces the one the parent put on listView.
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

public class HK_TradeHGTStocks_ModifyOrder extends HK_TradeHGTStocks_CancelOrder {
	public HK_TradeHGTStocks_ModifyOrder(Context context) {
		super(context);
		
		// Only the one-argument constructor sets this function id; a view inflated through the
		// attribute-set constructor keeps whatever the parent assigns.
		funcId = 3017;
	}
	public HK_TradeHGTStocks_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("Modify", "onFinishInflate");
		super.onFinishInflate();
	}
	@Override
	protected void setListeners() {
		super.setListeners();

		// Replaces the listener built by super.setListeners(); registering it again at the end
		// overrides the parent's registration on the same list.
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the end of listItems are ignored.
				if (position < listItems.size()) {
					// A tap reported while the list's touch state is scrolling is dropped, so a
					// scroll gesture does not open an order.
					int scrollState = listView.touchState;
					if (scrollState == HVListView.TOUCH_STATE_SCROLLING) {
						Logger.logInfoTag("Modify", "onItemClick--->Scrolling");
					} else {
						// 取委托记录是否能改单
						dealType = getBsType(position);
						
						Map<Integer, String> data = extendList.get(position);
						if (data == null) {
							Logger.logErrorTag("Modify", "onItemClick--->data==null");
						} else {
							// Key 49 holds the modify flag. A value that fails to parse stays 0
							// and counts as allowed; only exactly 1 blocks the change.
							String flag_modify_s = data.get(49);
							if (flag_modify_s == null) {
								Logger.logErrorTag("Modify", "onItemClick--->flag_modify==null");
							} else {
								int flag_modify = 0;
								try {
									flag_modify = Integer.parseInt(flag_modify_s);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								if (flag_modify == 1) {
									// 不允许改单
									new AlertDialog.Builder(app.currentActivity)
									.setTitle("提示")
									.setMessage("该委托记录不允许改单！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										// Nothing to do here; an AlertDialog closes by itself when
										// its button is pressed.
										public void onClick(DialogInterface dialog, int whichButton) {

										}
									})
									.create().show();
								} else {
									// Key 7 holds the market code. Only 12, 33, 34 and 35 go on;
									// any other code, or an unparseable value left at 0, does
									// nothing.
									String scdm_s = data.get(7);
									if (scdm_s == null) {
										Logger.logErrorTag("Modify", "onItemClick--->scdm==null");
									} else {
										int scdm = 0;
										try {
											scdm = Integer.parseInt(scdm_s);
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
										Logger.logDebugTag("Modify", "onItemClick--->type = " + scdm);
										if ( scdm == 12 || scdm == 33 || scdm == 34 || scdm == 35) {
											// dealType 2 leads to the sell tabs and 1 to the buy
											// tabs; any other value is only logged as an error.
											if (dealType == 2) {
												Logger.logDebugTag("Modify", "--->Sell");
												int changeI = pageConfig.header.sellMainTab;
												int changeII = pageConfig.header.sellSubTab;
												// A negative index means no tab is configured for
												// this direction, so no tab is switched.
												if (changeI < 0 || changeII < 0) {
													Logger.logErrorTag("Modify", "onItemClick--->change_index<0!");
												} else {
													hostActivity.fullScreen = true;
													
													// The row's maps are stored on the host before the
													// tab buttons are selected.
													hostActivity.tabNames = detailList.get(position);
													hostActivity.tabStyles = extendList.get(position);
													
													
													hostActivity.subTitle1.setSelectedButtonByIndex(changeI);
													hostActivity.subTitle2.setSelectedButtonByIndex(changeII);
												}
											} else if (dealType == 1) {
												Logger.logDebugTag("Modify", "--->Buy");
												int changeI = pageConfig.header.buyMainTab;
												int changeII = pageConfig.header.buySubTab;
												if (changeI < 0 || changeII < 0) {
													Logger.logErrorTag("Modify", "onItemClick--->change_index<0!");
												} else {
													hostActivity.fullScreen = true;
													
													hostActivity.tabNames = detailList.get(position);
													hostActivity.tabStyles = extendList.get(position);
													
													hostActivity.subTitle1.setSelectedButtonByIndex(changeI);
													hostActivity.subTitle2.setSelectedButtonByIndex(changeII);
												}
											} else {
												Logger.logErrorTag("Modify", "HK--->m_BuySell_flag error!");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}
	
}
