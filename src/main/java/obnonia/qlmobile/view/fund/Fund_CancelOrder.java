/*
 * Shows a user's fund orders in a horizontally scrollable list and lets one be cancelled. After
 * inflation, loadConfig reads the column layout for functionId. The handler is created before the
 * adapter that receives it, and the header is built once listView exists. requestData sends a
 * query whose reply (handler what 200, arg1 62) fills the parallel lists items, detailList and
 * extendList through loadListData. Tapping a row copies its entries into selectedItem, detailData
 * and extendData, shows a confirmation, and sendCancel submits the cancel. Its acknowledgement
 * (arg1 51) triggers a re-query that drops the selected row before reloading.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class Fund_CancelOrder extends RelativeLayout {

	protected static final int[] headerTextIds = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3,
			R.id.listheader_txt_4, R.id.listheader_txt_5 };
	protected static final int[] layoutIds = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };

	/**
	 * Key passed to getFunctionDetail in loadConfig; it selects the headers and column keys that
	 * every map and cell in this view is built from.
	 */
	public int functionId = 1003;
	private QLMobile app;
	public Context context;
	/**
	 * Registered with app.setTradeHandler before each request, so replies to both queries and
	 * cancels arrive here.
	 */
	public Handler handler;

	public HVListView listView;
	private TradeListAdapter listAdapter;

	/**
	 * items, detailList and extendList are parallel: index n in each describes the same row, and
	 * the adapter was given items to render.
	 */
	public ArrayList<TradeListItemView.CellTable> items;
	public ArrayList<Map<Integer, String>> detailList;
	public ArrayList<Map<Integer, String>> extendList;
	private Dialog confirmDialog, alertDialog;
	private ProgressDialog progressDialog;

	protected boolean needRefresh = false;
	/**
	 * Set when a cancel has been acknowledged or refused; the next query reply removes the
	 * selected row from all three lists before reloading, then clears the flag.
	 */
	boolean cancelPending = false;
	/**
	 * True from requestData until a query reply arrives; the scroll listener sends no further
	 * request while it is set.
	 */
	private boolean requesting;

	protected int visibleCount = 0;
	protected int firstVisible = 0;
	protected int listCount = 0;
	protected int pageSize = 50;
	protected int totalNum;
	/**
	 * Index at which loadListData writes the first row of the next reply; the scroll listener sets
	 * it to the first visible position.
	 */
	protected int lastPos = 0;

	public Fund_CancelOrder(Context context) {
		super(context);
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public Fund_CancelOrder(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		Logger.logDebugTag("Fund_CancelOrder", "onFinishInflate");
		super.onFinishInflate();

		// The calls run in this order because the adapter built in initListView takes handler,
		// buildHeader needs heads from loadConfig and assigns listView.headerView, and
		// initListeners attaches to listView.
		loadConfig();
		initHandler();
		initListView();
		buildHeader();
		initListeners();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.what selects the kind of reply: 200 data, 201 error, 202 lock, 203 timeout,
				// 204 disconnect; any other code goes only to the base handler.
				switch (msg.what) {
				case 200: {
					handleDataMessage(msg);
				}
					break;
				case 201: {
					handleErrorMessage(msg);
				}
					break;
				case 203: {
					handleTimeout(msg);
				}
					break;
				case 202: {
					handleLock(msg);
				}
					break;
				case 204: {
					handleDisconnect(msg);
				}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private CharSequence[] heads;
	private CharSequence[] names;
	private int[] keys;
	ColumnConfig queryInfo;

	/**
	 * Copies the column configuration into fields here and into shared app fields; heads, names
	 * and keys are index-aligned, so names[i] pairs with keys[i].
	 */
	public void loadConfig() {
		queryInfo = app.accountStore.getFunctionDetail(functionId);
		heads = queryInfo.headers;
		names = queryInfo.columnNames;
		keys = queryInfo.columnKeys;
		app.tradeCategoryNames = heads;
		app.tradeDisplayNames = names;
		app.tradeDisplayIds = keys;
		app.tradeNameMap = queryInfo.nameMap;
		app.tradeCategoryGroups = queryInfo.codeGroups;
	}

	protected void buildHeader() {
		LinearLayout mHListHead = (LinearLayout) findViewById(R.id.listheader);
		// Cleared first so rebuilding the header does not stack a second row.
		mHListHead.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.tradehv_list_item, null);
		LinearLayout lvHead1 = (LinearLayout) row.findViewById(R.id.item1);
		LinearLayout lvHead2 = (LinearLayout) row.findViewById(R.id.head);

		row.setVerticalGravity(Gravity.CENTER);
		lvHead1.setVerticalGravity(Gravity.CENTER);
		lvHead2.setVerticalGravity(Gravity.CENTER);
		ViewGroup.LayoutParams params = lvHead1.getLayoutParams();
		// Every header column is 100 pixels wide; the first header goes in the fixed lvHead1
		// column and the rest in lvHead2, whose width is (heads.length - 1) * 100, e.g. 6 headers
		// give 500.
		int ltWid = 100;
		params.width = ltWid;
		lvHead1.removeAllViews();
		lvHead1.setLayoutParams(params);
		lvHead1.setPadding(0, 0, 0, 0);

		params = lvHead2.getLayoutParams();
		params.width = (heads.length - 1) * ltWid;
		lvHead2.setLayoutParams(params);

		int txtWid = ltWid;
		int txtHei = LinearLayout.LayoutParams.WRAP_CONTENT;

		int fontS = 0;
		if (heads != null) {
			TextView headerItem = new TextView(context);
			LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(txtWid, txtHei, 17f);
			headerItem.setGravity(Gravity.CENTER);
			// Labels of eight or more characters get the smaller font so they fit the 100-pixel
			// column.
			if (heads[0].length() >= 8) {
				fontS = (int) getResources().getDimension(R.dimen.font_small);
				headerItem.setTextSize(fontS);
			} else {
				fontS = (int) getResources().getDimension(R.dimen.font_xmid);
				headerItem.setTextSize(fontS);
			}
			headerItem.setText(heads[0]);
			lvHead1.addView(headerItem, hp);
			for (int i = 1; i < heads.length; i++) {
				headerItem = new TextView(context);
				hp = new LinearLayout.LayoutParams(txtWid, txtHei, 17f);
				headerItem.setGravity(Gravity.CENTER);
				if (heads[i].length() >= 8) {
					fontS = (int) getResources().getDimension(R.dimen.font_small);
					headerItem.setTextSize(fontS);
				} else {
					fontS = (int) getResources().getDimension(R.dimen.font_xmid);
					headerItem.setTextSize(fontS);
				}
				headerItem.setText(heads[i]);
				lvHead2.addView(headerItem, hp);
			}
		} else {
			Logger.logErrorTag("Fund_CancelOrder", "heads==null!");
		}
		mHListHead.addView(row);
		// Giving listView the scrolling header and its width keeps the header aligned with the
		// rows when the list scrolls sideways.
		listView.headerView = lvHead2;
		listView.setWidth(lvHead2.getLayoutParams().width);
	}

	protected void initListView() {
		// Guarded so repeated calls keep the same lists; the adapter holds items, so changing
		// items and calling notifyDataSetChanged updates the view.
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			items = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<Integer, String>>();
			extendList = new ArrayList<Map<Integer, String>>();
			listAdapter = new TradeListAdapter(app, context, handler, listView, items, 32);
			listView.setAdapter(listAdapter);
			listAdapter.showLoadingFooter(false);
		}
	}

	protected void initListeners() {
		scrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only when scrolling stops, no request is outstanding and fewer rows are
				// loaded than totalNum.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!requesting) {
						listCount = listAdapter.getCount();
						if (listCount < totalNum) { // request more data
							// scroll down
							if (lastPos <= firstVisible) {
								requesting = true;
								listAdapter.showLoadingFooter(true);
							}
							lastPos = firstVisible;
							requestData();
						}
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap that ends a horizontal scroll is ignored so sliding the columns does not
				// open a cancel dialog.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag("Fund_CancelOrder", "onItemClick--->Scrolling");
					return;
				}

				// Positions at or beyond items.size(), such as the footer row, are ignored.
				if (position < items.size()) {
					selectedItem = items.get(position);
					detailData = detailList.get(position);
					extendData = extendList.get(position);
					if (detailData == null || extendData == null) {
						Logger.logErrorTag("Fund_CancelOrder", "mListDetailData==null || mListExtendData==null");
						return;
					}

					showCancelConfirm();
				}
			}
		};

		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData() {
		TradeListItemView.CellTable itemData;
		// app.tradeCodeCount gives the total row count; zero clears all three lists and shows the
		// empty footer.
		totalNum = app.tradeCodeCount;
		if (totalNum == 0) {
			detailList.clear();
			extendList.clear();
			items.clear();
			listAdapter.toggleNullFooter();
			listAdapter.notifyDataSetChanged();
			return;
		}

		Logger.logDebugTag("Fund_CancelOrder", "loadListData total = " + totalNum + " : RecNum = " + queryResult.getRowCount());

		Map<Integer, String> detailMap, extendMap;
		int size = queryResult.getRowCount();
		for (int i = 0; i < size; i++) {
			// Stops once a row would pass totalNum, e.g. totalNum 30 and lastPos 20 keep rows 0 to
			// 9 of the reply; an early return skips the notify below, which handleDataMessage
			// repeats after this call.
			if (lastPos + i + 1 > totalNum) {
				return;
			}
			// listDetailData
			detailMap = buildDetailMap(i);
			if (detailMap == null) {
				Logger.logErrorTag("Fund_CancelOrder", "loadDetailInfo = null");
				return;
			}
			// 放入详细数据
			if (lastPos + i < detailList.size()) {
				// Existing positions are overwritten and later ones appended, so a re-query
				// starting at lastPos 0 replaces rows in place.
				detailList.set(lastPos + i, detailMap);
			} else {
				detailList.add(detailMap);
			}

			extendMap = buildExtendMap(i);
			if (detailMap == null) {
				Logger.logErrorTag("Fund_CancelOrder", "loadExtendInfo = null");
				return;
			}

			// 放入扩展信息（买卖类别、公司代码）
			if (lastPos + i < extendList.size()) {
				extendList.set(lastPos + i, extendMap);
			} else {
				extendList.add(extendMap);
			}

			// listAdapter
			itemData = buildListItem(detailMap);
			if (lastPos + i < items.size()) {
				items.set(lastPos + i, itemData);
			} else {
				items.add(itemData);
			}
		}
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one display row from a detail map, adding a 100-pixel black cell for each key in
	 * queryInfo.displayKeys in order; a key missing from the map gives a null cell text.
	 */
	protected TradeListItemView.CellTable buildListItem(Map<Integer, String> data) {
		TradeListItemView.CellTable itemData = new TradeListItemView.CellTable();
		for (int k = 0; k < queryInfo.displayKeys.size(); k++) {
			itemData.addItem(data.get(queryInfo.displayKeys.get(k)), 100, Color.BLACK);
		}
		return itemData;
	}

	/**
	 * Extra values kept per row besides the displayed ones: buy/sell type under key 21 and fund
	 * company code under key 30; sendCancel reads key 30.
	 */
	private static final CharSequence[] extendLabels = { "买卖类别", "基金公司代码" };
	private static final int[] extendKeys = { 21, 30 };

	Map<Integer, String> detailData;
	Map<Integer, String> extendData;
	TradeListItemView.CellTable selectedItem;
	protected int amount;

	/**
	 * Latest query reply; the build methods read it row by row through seekRow, so it must be
	 * replaced before loadListData runs.
	 */
	protected RecordTable queryResult = new RecordTable();

	/**
	 * Returns null for a missing result or negative position; otherwise maps each configured key
	 * to its value in row pos, read as a string or, if that throws NumberFormatException, as an
	 * int turned into text.
	 */
	protected Map<Integer, String> buildDetailMap(int pos) {
		Map<Integer, String> result = null;
		if ((queryResult == null) || (pos < 0))
			return result;

		queryResult.seekRow(pos);
		result = new HashMap<Integer, String>();
		for (int i = 0; i < names.length; i++) {
			names[i].toString();
			String temp = new String();
			try {
				temp = queryResult.getString(keys[i]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				temp = String.valueOf(queryResult.getInt(keys[i]));
			}
			result.put(keys[i], temp);
		}
		// amount is overwritten on every call, so it holds column 21 of the last row built.
		amount = queryResult.getInt(21);
		return result;
	}

	protected Map<Integer, String> buildExtendMap(int pos) {
		Map<Integer, String> result = null;
		if ((queryResult == null) || (pos < 0))
			return result;

		queryResult.seekRow(pos);
		result = new HashMap<Integer, String>();
		for (int i = 0; i < extendLabels.length; i++) {
			extendLabels[i].toString();
			String temp = new String();
			try {
				temp = queryResult.getString(extendKeys[i]);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				temp = String.valueOf(queryResult.getInt(extendKeys[i]));
			}
			result.put(extendKeys[i], temp);
		}
		return result;
	}

	protected void showCancelConfirm() {

		String cancelconfirm = new String();
		cancelconfirm = "资金账号：  " + app.tradeAccountBase.accountId + "\n";

		// The message reads keys 20, 10, 50, 8, 9, 22 and 48 from detailData and calls toString on
		// each, so all must be among the configured columns.
		cancelconfirm += "基金账号：  "
				+ detailData.get(20).toString()
				+ "\n";
		cancelconfirm += "委托编号：  " + detailData.get(10).toString() + "\n";
		cancelconfirm += "委托状态：  " + detailData.get(50).toString() + "\n";
		cancelconfirm += "基金代码：  " + detailData.get(8).toString() + "\n";
		cancelconfirm += "基金名称：  " + detailData.get(9).toString() + "\n";
		cancelconfirm += "委托数量：  " + detailData.get(22).toString() + "\n";
		cancelconfirm += "委托金额：  " + detailData.get(48).toString() + "\n";
		cancelconfirm += "\n";
		cancelconfirm += "您确认要撤单吗？";

		// Only the positive button sends the cancel; the negative button just closes the dialog.
		confirmDialog = new AlertDialog.Builder(context).setTitle("撤单确认").setMessage(cancelconfirm)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 提交撤销委托请求
						sendCancel();
					}
				 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 取消
					}
				}).create();
		confirmDialog.show();
	}

	public void requestData() {
		// A set tradeBusy flag swallows this one request and is cleared, so callers that must send
		// clear it first.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}
		Logger.logDebugTag("Fund_CancelOrder", "SendRequest");
		requesting = true;
		listAdapter.showLoadingFooter(true);

		app.setTradeHandler(handler);
		TradeRequests2.queryHoldings(app.tradeSession, app.tradeAccountBase,
				"", "", "", "");
	}

	protected void sendCancel() {
		Logger.logDebugTag("Fund_CancelOrder", "sendCancelRequest");

		// The cancel takes the account, fund code, order type (key 33) and order number from the
		// tapped row's detail map, and the fund company code from its extend map.
		String accountId = detailData.get(20).toString();
		String fundCode = detailData.get(8).toString();
		String exchangeNo = extendData.get(extendKeys[1]).toString();
		String buyType = detailData.get(33).toString();
		String entrustNo = detailData.get(10).toString();
		showProgress();

		// Set Handler
		app.setTradeHandler(handler);

		// The acknowledgement is handled in handleDataMessage under arg1 51.
		TradeRequests2.modifyOrder(app.tradeSession, app.tradeAccountBase, accountId, exchangeNo, fundCode, buyType, entrustNo);
	}

	public void handleDataMessage(Message msg) {
		// arg1 62 carries a query result as a RecordTable in msg.obj; arg1 51 acknowledges a
		// cancel request.
		if (msg.arg1 == 62) {
			// Stop the loading footer
			if (requesting) {
				requesting = false;
				listAdapter.showLoadingFooter(false);
			}

			if (cancelPending) {// 撤单后移除已选中的条目
				cancelPending = false;

				// Removing the tapped row first shortens the lists by one, so the reload that
				// overwrites from lastPos leaves no stale last row; remove(Object) drops the first
				// entry equal to the argument.
				detailList.remove(detailData);
				extendList.remove(extendData);
				items.remove(selectedItem);
			}
			queryResult = (RecordTable) msg.obj;

			loadListData();
			listAdapter.notifyDataSetChanged();
		} else if (msg.arg1 == 51) {
			Logger.logDebugTag("Fund_CancelOrder", "proc_MSG_UPDATE_DATA  Func_DisEntrust");
			dismissProgress();

			alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("撤单请求已发送！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Pressing OK marks the cancel as pending and clears tradeBusy so
							// requestData really sends the refresh.
							cancelPending = true;
							app.tradeBusy = false;
							requestData();
						}
					}).create();
			alertDialog.show();
		}
	}

	public void handleErrorMessage(Message msg) {
		// 提示错误内容
		Logger.logDebugTag("Fund_CancelOrder", "proc_MSG_RET_ERROR");
		closeAllDialogs();
		// msg.obj is expected to be the error text; an empty string shows no dialog.
		String errString = (String) msg.obj;
		if (errString.length() > 0) {
			AlertDialogHelper.show(context, "提示", errString);
		}
		// 刷新当前表格
		cancelPending = true;
		// Even after an error the next reply drops the selected row, and clearing tradeBusy makes
		// sure the refresh is sent.
		app.tradeBusy = false;
		requestData();

	}

	public void handleTimeout(Message msg) {
		Logger.logDebugTag("Fund_CancelOrder", "proc_MSG_TIMEOUT");
		closeAllDialogs();

		// Timeout, lock and disconnect all close open dialogs and offer one button that resets the
		// trade tab through app.mainTabHost.
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title).setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create();
		dlg.show();
	}

	public void handleLock(Message msg) {
		Logger.logDebugTag("Fund_CancelOrder", "proc_MSG_LOCK");
		closeAllDialogs();

		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create();
		dlg.show();
	}

	public void handleDisconnect(Message msg) {
		Logger.logDebugTag("Fund_CancelOrder", "proc_MSG_DISCONNECT");
		closeAllDialogs();

		// This dialog cannot be dismissed with back, so the reset button is the only way out.
		AlertDialog dlg = new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						app.mainTabHost.resetTrade();
					}
				}).create();
		dlg.show();
	}

	protected AdapterView.OnItemClickListener itemClickListener;

	protected AbsListView.OnScrollListener scrollListener;



	/**
	 * Any progress dialog still showing is closed before a new one opens; none is shown while
	 * app.shBuySellActivity is null, and dismissProgress then has nothing to close.
	 */
	protected void showProgress() {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (app.shBuySellActivity != null) {
			progressDialog = ProgressDialog.show(context, "", "请稍侯……", true, true);
		}
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Closes the confirmation and notice dialogs; the progress dialog is handled by
	 * dismissProgress.
	 */
	protected void closeAllDialogs() {
		Logger.logDebugTag("trade", "closeAllDlg");
		dismissDialog(confirmDialog);
		dismissDialog(alertDialog);
	}

	protected void dismissDialog(Dialog d) {
		if ((d != null) && d.isShowing()) {
			d.cancel();
			d.dismiss();
		}
	}

	/**
	 * Empties the three lists without touching lastPos or totalNum, so the next reply still writes
	 * from the old offset.
	 */
	public void clearList() {
		items.clear();
		detailList.clear();
		extendList.clear();
		listAdapter.notifyDataSetChanged();

	}
}
