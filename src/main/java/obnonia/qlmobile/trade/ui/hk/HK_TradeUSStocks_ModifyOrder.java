/*
 * Turns the cancel-order list into an entry point for modifying an order: tapping a record checks
 * whether it may be modified, then opens the buy or sell order tab for it. The listener reads the
 * tapped row from extendDataList and detailDataList at the same position. It rejects records whose
 * key 49 value is 1 with a dialog, and it acts only when the key 7 value is 32, 33, 34 or 35. The
 * buy or sell tab indexes come from tableConfig.header, and the record maps are handed to tabHost
 * before those tabs are selected.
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

/**
 * 改单页面，继承自撤单页面
 * 
 */
public class HK_TradeUSStocks_ModifyOrder extends
		HK_TradeUSStocks_CancelOrder {

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public HK_TradeUSStocks_ModifyOrder(Context context) {
		super(context);
		// Only this constructor sets funcId; the attribute constructor leaves it as the superclass
		// sets it.
		funcId = 3009;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            属性
	 */
	public HK_TradeUSStocks_ModifyOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 事件完成加载
	 */
	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("Modify", "onFinishInflate");
		super.onFinishInflate();
	}

	@Override
	protected void initListeners() {
		// The superclass listeners are set up first, and the item listener built below is
		// installed last, so it replaces any item click listener already on listView.
		super.initListeners();

		/** 点击委托记录进入改单 **/
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions at or past itemList.size() are ignored, so taps outside the loaded
				// records do nothing.
				if (position < itemList.size()) {

					// 如果滚动
					if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
						Logger.logInfoTag("Modify", "onItemClick--->Scrolling");
					} else {
						// orderType is updated here even when a later check returns early.
						orderType = getBuySellType(position);
						Map<Integer, String> data = extendDataList
								.get(position);

						if (data == null) {
							Logger.logErrorTag("Modify", "onItemClick--->data==null");
							return;
						}

						// 获取改单标志
						String flag_modify = data.get(49);
						if (flag_modify == null) {
							Logger.logErrorTag("Modify", "onItemClick--->flag_modify==null");
							return;
						}

						// A value that doesn't parse leaves flag at 0, which lets the record
						// through to the market check.
						int flag = 0;
						try {
							flag = Integer.parseInt(flag_modify);
						} catch (NumberFormatException Ex) {
							Ex.printStackTrace();
						}

						if (flag == 1) {
							// A record with flag 1 gets only this dialog; its OK button just
							// closes it.
							new AlertDialog.Builder(app.mainTabHost)
									.setTitle("提示")
									.setMessage("该委托记录不允许改单！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).create().show();
							return;
						}

						// 获取市场代码
						String scdm = data.get(7);
						if (scdm == null) {
							Logger.logErrorTag("Modify", "onItemClick--->scdm==null");
							return;
						}

						// An unparsable code leaves type at 0, which matches none of 32 to 35, so
						// the tap then has no effect.
						int type = 0;
						try {
							type = Integer.parseInt(scdm);
						} catch (NumberFormatException Ex) {
							Ex.printStackTrace();
						}
						Logger.logDebugTag("Modify", "onItemClick--->type = " + type);

						if (type == 32 || type == 33 || type == 34 || type == 35) {
							// orderType 2 takes the sell tab indexes and 1 takes the buy ones; a
							// negative configured index stops the switch before tabHost is
							// touched.
							if (orderType == 2) {
								Logger.logDebugTag("Modify", "--->Sell");
								if (tableConfig.header.sellMainTabUs < 0
										|| tableConfig.header.sellSubTabUs < 0) {
									Logger.logErrorTag("Modify",
											"onItemClick--->change_index<0!");
									return;
								}

								// The tapped record's detail and extended maps are handed to
								// tabHost before the main and sub tab buttons are selected.
								tabHost.fullScreen = true;
								tabHost.tabStyles = detailDataList
										.get(position);
								tabHost.tabNames = extendDataList
										.get(position);

								tabHost.subTitle1.setSelectedButtonByIndex(tableConfig.header.sellMainTabUs);
								tabHost.subTitle2.setSelectedButtonByIndex(tableConfig.header.sellSubTabUs);
							} else if (orderType == 1) {
								Logger.logDebugTag("Modify", "--->Buy");
								if (tableConfig.header.buyMainTabUs < 0
										|| tableConfig.header.buySubTabUs < 0) {
									Logger.logErrorTag("Modify",
											"onItemClick--->change_index<0!");
									return;
								}

								tabHost.fullScreen = true;
								tabHost.tabStyles = detailDataList
										.get(position);
								tabHost.tabNames = extendDataList
										.get(position);

								tabHost.subTitle1.setSelectedButtonByIndex(tableConfig.header.buyMainTabUs);
								tabHost.subTitle2.setSelectedButtonByIndex(tableConfig.header.buySubTabUs);
							} else {
								Logger.logErrorTag("Modify", "HK--->m_BuySell_flag error!");
							}
						}
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}
}
