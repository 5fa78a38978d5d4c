/*
 * Shows a paged list of records fetched through app.tradeSession.queryCollateral and lets the user
 * cancel one by tapping its row. requestData sends a query and routes replies to messageHandler. A
 * reply with arg1 139 stores its RecordTable, and loadListData copies the rows into three
 * index-aligned lists: field maps, extend-field maps and display cells. A tap confirms the cancel
 * and calls modifyReport. The 136 reply then asks the user to acknowledge, sets cancelPending and
 * re-queries, so the next 139 reply drops the cancelled row before reloading. The pending,
 * requestOffset and pageSize fields are shared by the scroll listener and the request path.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.sh.SH_TradeBuySell_Base;

/**
 * Uses app, context, callback, pending, orderDialog, lockDialog and the wait-dialog helpers
 * without declaring them, so they come from SH_TradeBuySell_Base.
 */
public class RR_TradeBuySell_CancelOrder_DBPHZ extends SH_TradeBuySell_Base
{
	private final static String TAG = "RR_TradeBuySell_CancelOrder_DBPHZ";
	ColumnConfig tradeConfig;
	private CharSequence[] headerTitles;
	private CharSequence[] detailTitles;
	private int[] detailFieldIds;
	/**
	 * Passed to app.accountStore.getFunctionDetail as the key that selects this screen's column
	 * configuration.
	 */
	public int defaultYear = 2020;
	
	public HVListView listView;

	/**
	 * The three lists are parallel: index i in each belongs to the same row, so every add, set,
	 * remove or clear must touch all three.
	 */
	public ArrayList<TradeListItemView.CellTable> itemList; // 数据
	public ArrayList<Map<Integer, String>> detailDataList; // 每行详情
	public ArrayList<Map<Integer, String>> extendDataList; // 每行详情

	/**
	 * Set together by the row click listener, read by showCancelConfirm and sendCancelRequest, and
	 * removed from the lists after a cancel.
	 */
	TradeListItemView.CellTable selectedItem; // 点击的行，用于撤单
	Map<Integer, String> detailData;
	Map<Integer, String> extendData;

	protected AdapterView.OnItemClickListener itemClickListener;
	protected boolean pending2 = false;
	/**
	 * Set only when the user acknowledges the sent cancel; the next 139 reply then removes the
	 * selected row before loading new data.
	 */
	boolean cancelPending = false;

	protected int visibleCount = 0;
	protected AbsListView.OnScrollListener scrollListener;
	protected int firstVisible = 0;
	protected int totalCount; // 数据总数
	protected int adapterCount = 0;
	/**
	 * The scroll listener recomputes both values before each page request: firstVisible 20 and
	 * visibleCount 10 give pageSize 20 and requestOffset 30.
	 */
	protected int pageSize = 50;
	protected int requestOffset = 0; // 用于翻页
	protected RecordTable recordSet = new RecordTable();

	/**
	 * The no-argument Handler delivers messages on the thread that built this view. Code 210
	 * carries a row index in arg1 for openDetail.
	 */
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			switch (message.what)
			{
			case 200:
				handleUpdate(message);
				break;
			case 201:
				handleRetError(message);
				break;
			case 202:
				handleTimeout(message);
				break;
			case 203:
				handleDisconnect(message);
				break;
			case 204:
				handleLock(message);
				break;
			case 210:
				openDetail(message);
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	};

	private final static CharSequence[] extendHeaderTitles = { "市场代码", "买卖类别" };

	// 扩展字段
	private final static int[] extendFieldIds = { 7, 20 };
	

	public RR_TradeBuySell_CancelOrder_DBPHZ(Context context)
	{
		super(context);
		
	}

	public RR_TradeBuySell_CancelOrder_DBPHZ(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.logDebugTag(TAG, "onFinishInflate");
		super.onFinishInflate();
		loadConfig();
		// initHeader writes listView.headerView and calls listView.setWidth, so listView must be
		// found first.
		initListView(); // 顺序不能变！必须放在 initheadr 之前！
		initHeader();
		initListeners();
	}

	public void loadConfig()
	{
		// Copies the column arrays into app fields so other screens, such as the detail view, see
		// the same labels and ids. detailTitles and detailFieldIds are index-aligned.
		tradeConfig = app.accountStore.getFunctionDetail(defaultYear); // 设置对应的配置
		headerTitles = tradeConfig.headers;
		detailTitles = tradeConfig.columnNames;
		detailFieldIds = tradeConfig.columnKeys;
		app.tradeCategoryNames = headerTitles;
		app.tradeDisplayNames = detailTitles;
		app.tradeDisplayIds = detailFieldIds;
		app.tradeDisplayMap = tradeConfig.nameMap;
		app.tradeCategoryGroups = tradeConfig.codeGroups;
	}

	protected void initHeader()
	{
		LinearLayout headerbar = (LinearLayout) findViewById(R.id.listHeader);
		headerbar.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout itemview = (LinearLayout) inflater.inflate(R.layout.tradehv_list_item, null);
		LinearLayout item1 = (LinearLayout) itemview.findViewById(R.id.item1); // 第一列
		LinearLayout head = (LinearLayout) itemview.findViewById(R.id.head); // 数据部分
		itemview.setVerticalGravity(Gravity.CENTER);
		item1.setVerticalGravity(Gravity.CENTER);
		head.setVerticalGravity(Gravity.CENTER);
		
		ViewGroup.LayoutParams item1param = item1.getLayoutParams();
		// The first column is fixed at 100 px, and the data part gets 100 px per remaining title:
		// 6 titles give a head width of 500.
		item1param.width = 100; // 第一列宽度
		item1.removeAllViews();
		item1.setLayoutParams(item1param);
		item1.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams headParam = head.getLayoutParams();
		headParam.width = (headerTitles.length - 1) * 100;
		head.setLayoutParams(headParam);
		
		if (headerTitles != null)
		{
			TextView titleView0 = new TextView(context);
			LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			titleView0.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the smaller font so they fit the 100 px cell.
			if(headerTitles[0].length() >= 8)
			{
				titleView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small)); 
			}
			else
			{
				titleView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));
			}
			titleView0.setText(headerTitles[0]);
			item1.addView(titleView0, param0);
			
			for (int j = 1; j < headerTitles.length; j++)
			{
				TextView titleView = new TextView(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				titleView.setGravity(Gravity.CENTER);
				if(headerTitles[j].length() >= 8)
				{
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_small)); 
				}
				else
				{
					titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.font_xmid));
				}
				titleView.setText(headerTitles[j]);
				head.addView(titleView, param);
			}
		}
		else
		{
			Logger.logErrorTag(TAG, "heads==null!");
		}
		headerbar.addView(itemview);
		// listView keeps the data-part header and its total width, which match the per-cell width
		// of 100 used in toListItem.
		listView.headerView = head;
		listView.setWidth(headParam.width);
	}

	protected void initListView()
	{
		if (listView == null)
		{ // 第一次加载
			listView = (HVListView) findViewById(R.id.listview);
			itemList = new ArrayList<TradeListItemView.CellTable>();
			detailDataList = new ArrayList<Map<Integer, String>>();
			extendDataList = new ArrayList<Map<Integer, String>>();
			// The adapter shares itemList and messageHandler, so rows written by loadListData show
			// after notifyDataSetChanged.
			callback = new TradeListAdapter(app, context, messageHandler, listView, itemList, 32);
			listView.setAdapter(callback);
			callback.showLoadingFooter(false); // no footer

		}
	}
	
	protected void initListeners()
	{
		scrollListener = new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				visibleCount = visibleItemCount;
				firstVisible = firstVisibleItem;
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Pages are requested only when scrolling stops, no request is pending, and the
				// adapter holds fewer rows than totalCount.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !pending)
				{
					adapterCount = callback.getCount();
					if (adapterCount < totalCount)
					{
						// The footer is shown here only when the next offset is not past the first
						// visible row; requestData also shows it when it actually sends.
						if (requestOffset <= firstVisible)
						{
							pending = true;
							callback.showLoadingFooter(true);
						}
						pageSize = visibleCount * 2;
						requestOffset = firstVisible + visibleCount;
						requestData();
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
		
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// Taps made while HVListView is scrolling are ignored.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING){
					Logger.logInfoTag(TAG, "onItemClick--->Scrolling");
				}else{ 
					// Positions past itemList, such as a footer row, do nothing.
					if(position < itemList.size())
					{
						selectedItem = itemList.get(position);
						detailData = detailDataList.get(position);
						extendData = extendDataList.get(position);
						if(detailData == null || extendData == null)
						{
							Logger.logErrorTag(TAG, "mListDetailData==null || mListExtendData==null");
							return;
						}
						showCancelConfirm();
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}
	
	protected void loadListData()
	{
		totalCount = app.tradeCodeCount;
		// A total of zero clears all three lists, so a reply with no rows empties the screen.
		if(totalCount == 0)
		{
			detailDataList.clear();
			extendDataList.clear();	
			itemList.clear();
		}
		Logger.logDebugTag(TAG, "loadListData total = " + totalCount + " : RecNum = " + recordSet.getRowCount());
		int RecNum = recordSet.getRowCount();
		for(int i = 0; i < recordSet.getRowCount(); i ++)
		{
		
			// Stops at the overall total: with total 45, offset 40 and 10 rows, only rows 0 to 4
			// are loaded.
			if(requestOffset + i + 1> totalCount)
			{
				break;
			}
			Map<Integer, String> item = readRecord(i);
			if(item == null)
			{
				Logger.logErrorTag(TAG, "loadDetailInfo = null");
				// Returning here leaves earlier rows written but skips notifyDataSetChanged.
				return;
			}
			// Overwrites a row already stored at the absolute index requestOffset + i, otherwise
			// appends it.
			if(requestOffset + i < detailDataList.size())
			{
				detailDataList.set(requestOffset + i, item);
			}
			else
			{
				detailDataList.add(item);
			}
			
			Map<Integer, String> extitem = readExtendRecord(i); // 扩展字段
			if(item == null)
			{
				Logger.logErrorTag(TAG, "loadExtendInfo = null");
				return;
			}
			if(requestOffset + i < extendDataList.size())
			{
				extendDataList.set(requestOffset + i, extitem);
			}
			else
			{
				extendDataList.add(extitem);
			}
			
			TradeListItemView.CellTable lti = toListItem(item);
			if(requestOffset + i < itemList.size())
			{
				itemList.set(requestOffset + i, lti);
			}
			else
			{
				itemList.add(lti);
			}
		}
		callback.notifyDataSetChanged();
	}
	/**
	 * Builds one cell per tradeConfig.displayKeys entry in that order; a key absent from the map
	 * yields a null cell text.
	 */
	protected TradeListItemView.CellTable toListItem(Map<Integer, String> item)
	{
		TradeListItemView.CellTable lti = new TradeListItemView.CellTable();
		for(int i = 0; i < tradeConfig.displayKeys.size(); i ++)
		{
			lti.addItem(item.get(tradeConfig.displayKeys.get(i)), 100, Color.BLACK);
		}
		return lti;
	}
	
	/**
	 * Moves recordSet to row i and stores each configured field under its field id, reading it as
	 * a string and falling back to getInt when that throws NumberFormatException.
	 */
	protected Map<Integer, String> readRecord(int i) // 每个委托的详情
	{   
		Map<Integer, String> gridDetail = null;
		if (recordSet != null && i >= 0)
		{
			recordSet.seekRow(i);
			gridDetail = new HashMap<Integer, String>();
			
			for (int k = 0; k < detailTitles.length; k++)
			{
				String name = detailTitles[k].toString();
				String value = new String();
				try
				{
					value = recordSet.getString(detailFieldIds[k]);
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					value = String.valueOf(recordSet.getInt(detailFieldIds[k]));

				}
				gridDetail.put(detailFieldIds[k], value);// 保存每留详情的值和对应的字段
			}
		}
		return gridDetail;
	}
	
	protected Map<Integer, String> readExtendRecord(int i) // 每个委托的详情
	{
		Map<Integer, String> extGridDetail = null;
		if (recordSet != null && i >= 0)
		{
			recordSet.seekRow(i);
			extGridDetail = new HashMap<Integer, String>();
			
			for (int k = 0; k < extendHeaderTitles.length; k++)
			{
				String name = extendHeaderTitles[k].toString();
				String value = new String();
				// Field 7 is read as an int and turned into text; field 20 is read as a string.
				if(extendFieldIds[k] == 7 | extendFieldIds[k] == 38)
				{
					value = String.valueOf(recordSet.getInt(extendFieldIds[k]));
				}
				else
				{
					value = recordSet.getString(extendFieldIds[k]);
				}
				extGridDetail.put(extendFieldIds[k], value);// 保存每留详情的值和对应的字段
			}
		}
		return extGridDetail;
	}
	
	/**
	 * Every key read here must be present in detailData, since each value is read with toString().
	 */
	protected void showCancelConfirm()
	{
		String msg = new String();
		msg += "资金账号：  " + app.tradeAccountBase.accountId + "\n";
		msg += "委托编号：  " + detailData.get(10).toString() + "\n"; // 10
		msg += "过户类别：  " + detailData.get(41).toString() + "\n"; // 41
		msg += "证券代码：  " + detailData.get(8).toString() + "\n"; // 8
		msg += "证券名称：  " + detailData.get(9).toString() + "\n"; // 9
		msg += "委托数量：  " + detailData.get(29).toString() + "\n";
		msg += "实际日期：  " + detailData.get(21).toString() + "\n";
		msg += "发生时间：  " + detailData.get(22).toString() + "\n";
		msg += "\n";
		msg += "您确认要撤单吗？";

		// Only the positive button sends the cancel; the negative button just closes the dialog.
		orderDialog = new AlertDialog.Builder(this.app.currentActivity).setTitle("撤单确认").setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				sendCancelRequest();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).create();
		orderDialog.show();
	}
	
	public void requestData() // 向服务器请求委托数据
	{
		// A set tradeBusy flag makes this call only clear the flag and send nothing, so the next
		// call sends. The 136 acknowledge handler clears the flag first, so its refresh always
		// goes out.
		if (app.tradeBusy)
			app.tradeBusy = false;
		else
		{
			Logger.logDebugTag(TAG, "SendRequest");
			String accountID = app.tradeAccountBase.findSubAccountName(1);
			pending = true;
			callback.showLoadingFooter(true);

			// The handler is set before each query so that the reply reaches this view.
			app.tradeSession.setHandler(messageHandler);
			app.tradeSession.queryCollateral(accountID, "", 0, 0, requestOffset, pageSize);
		}
	}
	
	protected void sendCancelRequest()
	{
		Logger.logDebugTag(TAG, "sendCancelRequest");
		String stkcode = detailData.get(8).toString();
		String market = detailData.get(5).toString();
		String requestNo = new String();
		String cancel_id = detailData.get(10).toString(); // 委托编号
		// Field 20 from extendData must parse as an integer, or Integer.valueOf throws
		// NumberFormatException before anything is sent.
		int bsdk = Integer.valueOf(extendData.get(20).toString()); // 买卖方向
		// The wait dialog stays up until the 136 reply dismisses it.
		showWaitDialog();
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.modifyReport(market, stkcode, bsdk, requestNo, cancel_id);
	}
	
	protected void openDetail(Message message) // 点击详情进入 展示每笔委托的详细信息
	{
		// arg1 indexes detailDataList; the row and its labels reach TradeDetailActivity through
		// app fields rather than the Intent.
		app.tradeDetailRow = detailDataList.get(message.arg1);
		app.tradeDetailLabels = detailTitles;
		Intent intent = new Intent(app.currentActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "详细");
		intent.putExtras(bundle);
		app.currentActivity.startActivity(intent);
	}
	
	protected void handleUpdate(Message message)
	{
		// arg1 139 carries a RecordTable page for the list; 136 follows a modifyReport call.
		if (message.arg1 == 139)
		{
			if (pending)
			{
				pending = false;
				callback.showLoadingFooter(false);
			}
			if(cancelPending) // 撤单后刷新时移除已撤的行
			{   
				cancelPending = false;
				// List.remove(Object) drops the first element equal to the argument, and HashMaps
				// compare by content. Later rows shift down one index before loadListData rewrites
				// from requestOffset.
				detailDataList.remove(detailData); 
				extendDataList.remove(extendData);
				itemList.remove(selectedItem);
			}
				recordSet = (RecordTable) message.obj;
				loadListData();
				callback.notifyDataSetChanged();
			
		}
		else if (message.arg1 == 136)
		{
			Logger.logDebugTag(TAG, "proc_MSG_UPDATE_DATA  Func_RZRQ_DBPHZDisEntrust");
			dismissWaitDialog();
			// The refresh starts only when the user presses the button, not when the reply
			// arrives.
			lockDialog = new AlertDialog.Builder(app.currentActivity).setTitle("提示").setMessage("撤单请求已发送！").setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					cancelPending = true;
					app.tradeBusy = false;
					requestData();
				}
			}).create();
			lockDialog.show();
		}
	}
	
	@Override
	protected void handleRetError(Message message)
	{	
		// Error replies get the base class handling unchanged.
		super.handleRetError(message);
	}
	/**
	 * Clears all three lists together to keep them index-aligned, then refreshes the adapter.
	 */
	public void clearData()
	{
		itemList.clear();
		detailDataList.clear();
		extendDataList.clear();
		callback.notifyDataSetChanged();
	}
}
