/*
 * Lists the user's already-submitted subscription applications in a table with a fixed first
 * column and a horizontally scrollable body, and lets the user cancel or modify the selected row.
 * After inflation it loads the column config from app, builds the header, finds the list and
 * buttons, and wires the listeners, in that order. requestData asks app.tradeSession for the rows,
 * and replies come back to handler, which routes them by msg.what to handleUpdateData or to the
 * error, lock, timeout and disconnect handlers. handleUpdateData parses each response row into
 * three index-aligned lists behind the adapter, and the selected* fields point into those lists
 * for the cancel and modify actions.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeIPO_Applied extends HK_TradeBuySell_Base
{
	/**
	 * Paired by index with extraLengths: parseExtend stores response column extraLengths[i] under
	 * key extraKeys[i], so "可撤改单的标志" comes from column 60 and "申购类别" from column 40. The two
	 * arrays must stay the same length.
	 */
	private static final CharSequence extraKeys[] = {"可撤改单的标志", "申购类别"};
	private static final int         extraLengths[] = {60, 40};
	/**
	 * Total row count taken from app.tradeCodeCount. loadListData stops storing rows past it, and
	 * the scroll listener compares it with the adapter count to decide whether to query again.
	 */
	protected int   totalRecords;
	protected View  selectedView;
	/**
	 * Overwritten by every parseDetail call with the integer in response column 20, so it holds
	 * the value of the last parsed row.
	 */
	protected int   lastFieldValue;
	/**
	 * selectedDetail, selectedExtend and selectedItem are set together from the same index of the
	 * three lists on a row tap. The buttons read them, and handleUpdateData removes these exact
	 * objects when pendingRemove is set.
	 */
	Map<String, String> selectedDetail;
	Map<String, String> selectedExtend;
	TradeListItemView.CellTable        selectedItem;
	public Button cancelButton;
	public Button modifyButton;

	public View.OnClickListener cancelClickListener ;
	public View.OnClickListener modifyClickListener;

	/**
	 * detailTitles and columnIndexes are parallel: parseDetail stores response column
	 * columnIndexes[i] under the key detailTitles[i].toString().
	 */
	private CharSequence headTitles[];
	private CharSequence detailTitles[];
	private int columnIndexes[];
	public  HVListView  listView;
	/**
	 * Row n of the adapter is itemList[n]. Its parsed fields are detailList[n] and its flags are
	 * extendList[n], and loadListData writes all three at the same index to keep them aligned.
	 */
	public  ArrayList<TradeListItemView.CellTable> itemList;
	protected ArrayList<Map<String, String>> detailList;
	protected ArrayList<Map<String, String>> extendList;
	protected TradeListAdapter             listAdapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener    scrollListener;
	/**
	 * True from the moment a query is sent until any reply, error or connection message arrives.
	 * While it is set, the scroll listener starts no further query.
	 */
	protected boolean loading2;

	public TradeIPO_Applied(Context context)
	{
		super(context);
		activity = app.tradeActivity;
	}

	public TradeIPO_Applied(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		activity = app.tradeActivity;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		Log.d("TradeBuySell_ChangeOrder_Base", "onFinishInflate");
		// loadColumns must run first because buildListHeader reads headTitles. initListView must
		// run before buildListHeader, which sets listView.headerView, and before bindListeners,
		// which needs the buttons and listView.
		loadColumns();
		initListView();
		buildListHeader();
		bindListeners();
	}

	public void loadColumns()
	{
		// Fills app's trade-list arrays for funcId. The next lines keep references to those
		// arrays, so a later call to loadColumns picks up the new config.
		app.loadTradeListConfig(funcId);
		headTitles = app.tradeListCategoryNames;
		detailTitles = app.tradeListDisplayNames;
		columnIndexes = app.tradeListDisplayIds;
	}

	protected void buildListHeader()
	{
		int i = 0;

		// 表头
		LinearLayout linearlayout = (LinearLayout) findViewById(R.id.listheader);
		linearlayout.removeAllViews();

		// 表头项
		LinearLayout linearlayout1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout linearlayout2 = (LinearLayout) linearlayout1.findViewById(R.id.item1);
		LinearLayout linearlayout3 = (LinearLayout) linearlayout1.findViewById(R.id.head);

		linearlayout1.setVerticalGravity(Gravity.CENTER);
		linearlayout2.setVerticalGravity(Gravity.CENTER);
		linearlayout3.setVerticalGravity(Gravity.CENTER);

		// 表头第一项
		ViewGroup.LayoutParams layoutparams2 = linearlayout2.getLayoutParams();
		// The fixed first header column is 100 px wide, matching the width used for each
		// scrollable column below.
		layoutparams2.width = 100;
		linearlayout2.removeAllViews();
		linearlayout2.setLayoutParams(layoutparams2);
		linearlayout2.setPadding(0, 0, 0, 0);

		// 表体widget
		int colcount = headTitles != null ? headTitles.length : 1;
		int textlength = 100;
		// 表体宽度
		ViewGroup.LayoutParams layoutparams1 = linearlayout3.getLayoutParams();
		// The body width is 100 px per column except the first. For example, 6 titles give 5 * 100
		// = 500 px.
		layoutparams1.width = (colcount - 1) * 100;
		linearlayout3.setLayoutParams(layoutparams1);

		if ( headTitles != null )
		{   // 表头第一项
			TextView head = new TextView(context);
			// 表头TextView大小
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(textlength, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);;
			head.setGravity(Gravity.CENTER);
			head.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			// 文字
			head.setText(headTitles[0]);
			linearlayout2.addView(head, lp);

			// 表头其余项
			for ( i = 1; i < headTitles.length; i++ )
			{
				head = new TextView(context);
				// 表头TextView大小
				lp = new LinearLayout.LayoutParams(textlength, LinearLayout.LayoutParams.WRAP_CONTENT, 17.0F);
				head.setGravity(Gravity.CENTER);
				head.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
				// 文字
				head.setText(headTitles[i]);
				linearlayout3.addView(head, lp);
			}
		}
		else
		{
			Log.e("TradeIPO_Applied", "heads==null!");
		}
		
		linearlayout.addView(linearlayout1);
		// listView gets the scrollable header part and the same total width computed above.
		listView.headerView = linearlayout3;		// 表头linearlayout
		listView.setWidth((int) layoutparams1.width);
	}

	// 找到HVListView控件
	protected void initListView()
	{
		// The adapter is built around itemList, so the three lists and the adapter are created
		// once, together, and only on the first call.
		if ( listView == null )		// 表体
		{	// ListView
			listView = (HVListView)findViewById(R.id.listview);
			itemList = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<String,String>>();
			extendList = new ArrayList<Map<String,String>>();
			// listview item data
			listAdapter = new TradeListAdapter(app, context, handler, listView, itemList, 33);
			listView.setAdapter(listAdapter);
			// The footer stays hidden until requestData or the scroll listener starts a query.
			listAdapter.showLoadingFooter(false);
		}

		if ( cancelButton == null && modifyButton == null )
		{	// button 撤单和改单
			cancelButton = (Button)findViewById(R.id.button_cancel);
			modifyButton = (Button)findViewById(R.id.button_modify);
		}
	}

	protected void bindListeners()
	{
		// 撤单按钮
		cancelClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{   // user clicked item before
				// selectedPos starts at -1, so the button does nothing until a row has been
				// tapped.
				if ( selectedPos >= 0 )
				{	// 获取可撤改单的标志
					// parseExtend stores this flag as decimal text from getInt, so it parses back
					// to an int. A value of 0 blocks the action with a toast, and any other value
					// lets it proceed.
					int bz = Integer.valueOf(selectedExtend.get("可撤改单的标志").toString()).intValue();
					if ( bz == 0 )		// bz：可撤改单的标志
					{
						Toast.makeText(context, "该股票不可撤改单！", Toast.LENGTH_SHORT).show();
					}
					else
					{	// 从map中取得证券代码、证券名称和申购数量
						String value;
						String stockCode;
						String stockName;
						String applyAmount;
						int applyType;
						String key;
						// selectedDetail is keyed by display names, so each field is found by
						// first mapping a display id to its name. A name that is absent gives
						// null, and toString on it throws NullPointerException.
						key = app.tradeListDisplayMap.get(8);
						stockCode = selectedDetail.get(key).toString() + '\n';
						key = app.tradeListDisplayMap.get(9);
						stockName = selectedDetail.get(key).toString() + '\n';
						key = app.tradeListDisplayMap.get(43);
						applyAmount = selectedDetail.get(key).toString() + '\n';
						key = "申购类别";
						applyType = Integer.valueOf(selectedExtend.get(key).toString()).intValue();
						key = "证券代码：";
						// The message lists code, name and amount, one per line. "申购类别" 1 is shown
						// as "现金申购", and any other value as "融资申购".
						value = key + stockCode + "证券名称：" + stockName + "申购数量：" + applyAmount + "申购类别："
						        + (applyType == 1 ? "现金申购" : "融资申购") + '\n';
						value += '\n' + "您确认要撤单吗？";

						// 显示确认对话框
						firstDialog = new AlertDialog.Builder(app.tradeActivity.getParent())
						.setTitle("撤单确认")		//	对话框标题
						.setMessage(value)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() // 设置确定按钮
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{   // 登录类型
								// When settingWtmmqrFlag is 0 the cancel is sent at once.
								// Otherwise a password dialog is shown first if settingsChanged or
								// tradeReady is set, and the cancel is sent directly if neither
								// is.
								if ( app.settingWtmmqrFlag == 0 )
								{   // send the cancel request
									sendCancelRequest();
								}
								else
								{   // 普通交易业务受限 || 未读消息
									if ( app.settingsChanged || app.tradeReady )
									{
										showPasswordDialog();
									}
									else
									{
										sendCancelRequest();
									}
								}

							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()	// 设置取消按钮
						{
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).create();
						firstDialog.show();
					}
				}
			}
		};

		cancelButton.setOnClickListener(cancelClickListener);

		// 改单按钮
		modifyClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{   // user clicked item before
				if ( selectedPos >= 0 )
				{
					// 获取可撤改单的标志
					int bz = Integer.valueOf(selectedExtend.get("可撤改单的标志").toString()).intValue();
					if ( bz == 0 )		// bz：可撤改单的标志
					{
						Toast.makeText(context, "该股票不可撤改单！", Toast.LENGTH_SHORT).show();
					}
					else
					{   // 打开新股申购改单窗口
						openModifyTab();
					}
				}
			}
		};

		modifyButton.setOnClickListener(modifyClickListener);

		// 滚动事件
		scrollListener = new AbsListView.OnScrollListener() {
			// 滚动
			@Override
			public void onScroll(AbsListView view, int scrollX, int scrollY, int totalItems) {
				TradeIPO_Applied.this.scrollX = scrollY;
				TradeIPO_Applied.this.scrollY = scrollX;
			}
	
			// 滚动状态监听
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only once scrolling has stopped and no query is still pending.
				if ( scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || loading2 )
					return; // 目前还有未处理完的请求，不再处理

				// If the adapter holds fewer rows than totalRecords, offset is reset to 0 and the
				// query is sent with t = 0. That keeps the lists, so loadListData overwrites rows
				// from index 0 in place rather than appending.
				listCount = listAdapter.getCount();
				// 总条数大于显示条数，加载剩余部分数据
				if ( listCount < totalRecords )
				{
					if ( offset <= scrollY )
					{
						loading2 = true;
						// 显示表尾部分
						listAdapter.showLoadingFooter(true);
					}
					pageSize = 50;
					offset = 0;

					// 请求数据
					requestData(0);
				}
			}
		};

		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view, int pos, long c)
			{
				// Taps at positions past the end of itemList are ignored.
				if ( pos < itemList.size() )
				{
					Log.d("TradeIPO_Applied", "onItemClick--->pos = " + pos);
					selectedView = view;
					selectedPos = pos;
					selectedItem = itemList.get(pos);
					selectedDetail = detailList.get(pos);
					selectedExtend = extendList.get(pos);
					if ( selectedDetail != null && selectedExtend != null )
					{
						// The flag is only logged here; the buttons read it again when pressed.
						int bz_i = Integer.valueOf(selectedExtend.get("可撤改单的标志").toString()).intValue();
						Log.d("TradeIPO_Applied", "onItemClick--->bz = " + bz_i);
						// Records the position in the adapter and redraws the list so the adapter
						// can render the chosen row.
						listAdapter.setSelectedPosition(pos);
						listAdapter.notifyDataSetChanged();
					}
					else
					{
						Log.e("TradeIPO_Applied", "mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};

		listView.setOnItemClickListener(itemClickListener);
	}


	protected void loadListData()
	{
		int i = 0;
		Map<String, String> detailInfo = null;
		Map<String, String> extendInfo = null;

		totalRecords = app.tradeCodeCount;

		// With a total of 0 the lists are cleared, and the loop below stores nothing, since offset
		// + 0 + 1 > 0 breaks at once.
		if ( totalRecords == 0 )
		{   // 记录个数 = 0
			detailList.clear();
			extendList.clear();
			itemList.clear();
		}

		// 记录范围
		Log.d("TradeIPO_Applied", "loadListData total = " + totalRecords + " : RecNum = " + response.getRowCount());
		int count = response.getRowCount();
		
		for ( i = 0; i < response.getRowCount(); i++ )
		{
			// Stops at totalRecords. For example, with offset 0, a total of 3 and 5 response rows,
			// only rows 0 to 2 are stored.
			if ( offset + i + 1 > totalRecords ) break;

			// detail
			detailInfo = parseDetail(i);
			if ( detailInfo == null )
			{
				Log.e("TradeIPO_Applied", "loadDetailInfo = null");
				break;
			}
			// Overwrites an existing index and appends only past the end, so the list grows by at
			// most one entry per row.
			if ( offset + i < detailList.size() )
				detailList.set(offset + i, detailInfo);
			else
				detailList.add(detailInfo);

			// extend
			extendInfo = parseExtend(i);
			if ( extendInfo == null )
			{
				Log.e("TradeIPO_Applied", "loadExtendInfo = null");
				break;
			}
			if ( offset + i < extendList.size() )
				extendList.set(offset + i, extendInfo);
			else
				extendList.add(extendInfo);

			// item
			TradeListItemView.CellTable item;
			item = buildItem(detailInfo);
			if ( offset + i < itemList.size() )
				itemList.set(offset + i, item);
			else
				itemList.add(item);
		}

		// 更新表体
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds one cell per entry of tradeListCategoryCodes, in that order. Each cell is looked up
	 * through its display name in detail and drawn 90 wide in opaque black.
	 */
	protected TradeListItemView.CellTable buildItem(Map<String, String> detail)
	{
		TradeListItemView.CellTable item = new TradeListItemView.CellTable();
		int color = 0xFF000000;
		String key;

		for ( int c = 0; c < app.tradeListCategoryCodes.size(); c++)
		{
			key = app.tradeListDisplayMap.get(app.tradeListCategoryCodes.get(c));
			item.addItem(detail.get(key), 90, color);
		}

		return item;
	}

	protected Map<String, String> parseDetail(int row)
	{
		int i = 0;
		// A missing response or a negative row returns null, which makes loadListData stop at that
		// row.
		if ( response == null || row < 0 ) return null;

		response.seekRow(row);
		String key = new String();
		String value = new String();
		Map<String, String> detail = new HashMap<String, String>();

		for ( i = 0; i < detailTitles.length; i++ )
		{   // key
			key = detailTitles[i].toString();		// 表头名字
			// value
			value = response.getString(columnIndexes[i]);
			detail.put(key, value);
		}

		lastFieldValue = response.getInt(20);	// 第20列的整数值

		return detail;
	}

	protected Map<String, String> parseExtend(int row)
	{
		int i = 0;
		if ( response == null || row < 0 ) return null;

		response.seekRow(row);
		String key = new String();
		String value = new String();
		Map<String, String> detail = new HashMap<String, String>();

		for ( i = 0; i < extraKeys.length; i++ )
		{   // key
			key = extraKeys[i].toString();
			// Values from columns 60 and 40 are read with getInt and stored as decimal strings, so
			// the callers can parse them back with Integer.valueOf.
			if ( extraLengths[i] == 60 || extraLengths[i] == 40 )
				value = String.valueOf(response.getInt(extraLengths[i]));
			else

				value = response.getString(extraLengths[i]);
			detail.put(key, value);
		}

		return detail;
	}

	public void requestData(int t)
	{
		// If app.tradeBusy is set, this call only clears the flag and sends nothing, so exactly
		// one request is dropped. The cancel paths clear the flag first so that their reload goes
		// through.
		if ( app.tradeBusy )
		{
			app.tradeBusy = false;
			return;
		}

		Log.d("TradeIPO_Applied", "SendRequest");
		// 重新查询
		if ( t != 0 )
		{
			detailList.clear();
			extendList.clear();
			itemList.clear();
			offset = 0;
		}

		loading2 = true;
		listAdapter.showLoadingFooter(true);
		// Replies go to whichever handler was last set on app.tradeSession, so it is set again
		// before each request.
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryHoldings("");		// 请求申购数据
	}

	public void sendCancelRequest()
	{
		Log.d("TradeIPO_Applied", "sendCancelRequest");

		int apply_type = 0;
		// The progress indicator is hidden when the 167 reply arrives, or by the error, timeout,
		// lock or disconnect handlers.
		showProgress();
		String stockName = selectedDetail.get(app.tradeListDisplayMap.get(10)).toString();
		String stockCode = selectedDetail.get(app.tradeListDisplayMap.get(8)).toString();
		String applyAmount = selectedDetail.get(app.tradeListDisplayMap.get(41)).toString();
		String applyNo = selectedDetail.get(app.tradeListDisplayMap.get(42)).toString();
		String orderAmount = selectedDetail.get(app.tradeListDisplayMap.get(43)).toString();
		String orderPrice = selectedDetail.get(app.tradeListDisplayMap.get(44)).toString();
		String orderTime = selectedDetail.get(app.tradeListDisplayMap.get(45)).toString();
		apply_type = Integer.valueOf(selectedExtend.get("申购类别").toString()).intValue();
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryTransferDetailThird(stockName,
		              stockCode,
		              apply_type,
		              applyAmount,
		              applyNo,
		              orderAmount,
		              orderPrice,
		              orderTime);
	}

	protected void handleUpdateData(Message msg)
	{
		// Every data reply clears the loading state and the footer, whatever its arg1.
		if ( loading2 )
		{
			loading2 = false;
		}

		if ( listAdapter != null )
		{
			listAdapter.showLoadingFooter(false);
		}

		if ( msg.arg1 == 162 )	// 已申购查询
		{
			Log.d("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_Query_Applied");
			// pendingRemove is set after a cancel is acknowledged or fails. The next 162 reply
			// consumes it and removes the first element equal to each selection from its list
			// before the new rows are parsed.
			if ( pendingRemove )
			{
				pendingRemove = false;
				// remove item
				detailList.remove(selectedDetail);
				extendList.remove(selectedExtend);
				itemList.remove(selectedItem);
			}

			// The reply object is kept as response so that parseDetail and parseExtend can seek
			// its rows.
			response = (RecordTable) msg.obj;
			loadListData();
		}
		else if ( msg.arg1 == 167 )	// 撤单请求
		{
			Log.d("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_DisEntrust");
			hideProgress();
			// send cancel order request successful
			thirdDialog = new AlertDialog.Builder(app.tradeActivity.getParent())
			.setMessage("撤单请求已发送！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					pendingRemove = true;
					// tradeBusy is cleared before requestData(1) so that the refresh is actually
					// sent rather than swallowed. The config is reloaded and the list fully
					// rebuilt.
					app.tradeBusy = false;
					// refresh list
					loadColumns();
					requestData(1);
				}
			})
			.create();
			thirdDialog.show();

		}
		else if ( msg.arg1 == 166 )	// 改单
		{
			Log.d("TradeIPO_Applied", "proc_MSG_UPDATE_DATA--->Func_IPO_ChangeEntrust");
			hideProgress();
			// 改单请求已发送
			thirdDialog = new AlertDialog.Builder(app.tradeActivity.getParent())
			.setMessage("改单请求已发送！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					// do nothing
				}
			})
			.create();
			thirdDialog.show();

		}
	}

	@Override
	protected void onErrorMessage(Message msg)
	{
		Log.d("TradeIPO_Applied", "proc_MSG_RET_ERROR--->msgid = " + msg.arg1);

		if ( loading2 )
		{
			loading2 = false;
		}

		if ( listAdapter != null )
		{
			listAdapter.showLoadingFooter(false);
		}

		hideProgress();
		closeAllDialogs();

		// msg.obj is taken as a String. An error with empty text only closes the progress and
		// dialogs and shows nothing further.
		String errString = (String) msg.obj;

		if ( errString.length() > 0 )
		{
			AlertDialogHelper.show(context, "提示", errString);
		}
		// A failed cancel refreshes the list exactly as the acknowledged one does.
		if ( msg.arg1 == 167 )	// 撤单请求
		{	// refresh list
			pendingRemove = true;
			app.tradeBusy = false;
			loadColumns();
			requestData(1);
		}
	}

	@Override
	protected void onTimeoutMessage(Message msg)
	{
		if ( loading2 )
		{
			loading2 = false;
			listAdapter.showLoadingFooter(false);
		}

		hideProgress();
		closeAllDialogs();

		// The dialog appears only while trading has not been exited, and its OK button resets the
		// trade tab.
		if ( !app.mainTabHost.isTradeExited() )
		{
			new AlertDialog.Builder(app.tradeActivity.getParent())
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				// 自动切换到连接状态列表
				public void onClick(DialogInterface dialog, int which)
				{
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
		}
	}

	@Override
	protected void onLockMessage(Message msg)
	{
		Log.d("TradeIPO_Applied", "proc_MSG_LOCK");

		if ( loading2 )
		{
			loading2 = false;
			listAdapter.showLoadingFooter(false);
		}

		hideProgress();
		closeAllDialogs();

		if ( !app.mainTabHost.isTradeExited() )
		{
			new AlertDialog.Builder(app.tradeActivity.getParent())
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// 自动切换到连接状态列表
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
		}
	}

	@Override
	protected void onDisconnectMessage(Message msg)
	{
		Log.d("TradeIPO_Applied", "proc_MSG_DISCONNECT");

		// dismiss progress dialog
		if ( loading2 )
		{
		    loading2 = false;
			listAdapter.showLoadingFooter(false);
		}

		hideProgress();
		closeAllDialogs();

		if ( !app.mainTabHost.isTradeExited() )
		{
			new AlertDialog.Builder(app.tradeActivity.getParent())
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					app.mainTabHost.resetTrade();
				}
			})
			.create().show();
		}

	}

	/**
	 * Set by the cancel acknowledgment or failure, and consumed by the next 162 reply in
	 * handleUpdateData.
	 */
	boolean pendingRemove = false;
	protected int selectedPos = -1;
	protected int scrollX = 0;
	protected int scrollY = 0;
	protected int listCount = 0;
	protected int pageSize = 50;
	/**
	 * The list index at which loadListData writes response row 0, so response row i lands at
	 * offset + i.
	 */
	protected int offset = 0;
	/**
	 * Starts as an empty table and is replaced by each 162 reply.
	 */
	protected RecordTable response = new RecordTable();

	/**
	 * Created with the no-argument constructor, it binds to the Looper of the thread that
	 * constructs this view, and it runs all reply handling, list changes and dialogs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 200:	// 数据更新
					handleUpdateData(msg);
					break;
				case 201:	// 返回错误
					onErrorMessage(msg);
					break;
				case 202:	// 锁定
					onLockMessage(msg);
					break;
				case 203:	// 超时
					onTimeoutMessage(msg);
					break;
				case 204:	// 断开连接
					onDisconnectMessage(msg);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Passed to app.loadTradeListConfig by loadColumns, which runs at inflation and again after
	 * each cancel, so a change takes effect on the next such call.
	 */
	public int funcId = 10032;
	protected Intent intent = null;

	/**
	 * Clears only the lists that are non-empty, but always notifies the adapter, so initListView
	 * must have run first.
	 */
	public void clearList()
	{	// 清除item，更新表格
		if ( itemList != null && itemList.size() > 0 )
			itemList.clear();
		if ( detailList != null && detailList.size() > 0 )
			detailList.clear();
		if ( extendList != null && extendList.size() > 0 )
			extendList.clear();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies the selected row's fields out of the display-name map and the "申购类别" flag. It then
	 * switches the IPO activity to its buy tab, sets currentIndex to 2 as the code comment marks
	 * for modify, and loads the fields into buyView.
	 */
	public void openModifyTab()
	{   // user clicked item before
		if ( selectedDetail != null )
		{
			String stockName    = selectedDetail.get(app.tradeListDisplayMap.get(10)).toString();
			String stockCode    = selectedDetail.get(app.tradeListDisplayMap.get(8)).toString();
			String applyAmount  = selectedDetail.get(app.tradeListDisplayMap.get(41)).toString();
			String applyPrice   = selectedDetail.get(app.tradeListDisplayMap.get(42)).toString();
			String applyNo      = selectedDetail.get(app.tradeListDisplayMap.get(43)).toString();
			String applySurplus = selectedDetail.get(app.tradeListDisplayMap.get(44)).toString();
			int    applyType    = Integer.valueOf(selectedExtend.get("申购类别").toString()).intValue();
			// activity切换到新股申购
			app.tradeIpoActivity.clickTab(app.tradeIpoActivity.buyTab);
			app.tradeIpoActivity.currentIndex = 2;	// 改单新股申购
			app.tradeIpoActivity.buyView.loadFromAppliedList(stockName
			                 , stockCode
			                 , applyType
			                 , applyAmount
			                 , applyPrice
			                 , applyNo
			                 , applySurplus);
		}
	}
}
