/*
 * Builds the position (holdings) list for the margin-trading screen. loadPage sends a query for
 * rows starting at lastRequestPos; procSuccess stores the returned RecordTable in requestPacket,
 * and loadListData turns each row into three index-aligned entries: a basic map in dataList, an
 * extra map in cachedList and a colored row in itemViews for the adapter. After a position reply
 * it points the session at the activity's handler and asks the fund view for data. Tapping a row
 * fills the activity's sell form from that row's maps and flips to it, and procOtherMessage opens
 * a detail screen for one row.
 */
package obnonia.qlmobile.trade.rzrq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;
import obnonia.qlmobile.trade.ui.TradeColors;

public class RR_TradeKeep_Stock extends TradeKeep_Base {

	/**
	 * Only five header slots exist, so initData needs the loaded config to have at most five
	 * header texts.
	 */
	protected static final int[] listHeaderIds = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5};

	private CharSequence[] headerTexts;	//请求列表头
	private CharSequence[] columnTitles;	//请求列
	private int[] columnIds;
	/**
	 * Passed to loadTradeListConfig to pick the columns of this list.
	 */
	public int functionId=10006;

	private static final CharSequence[] extraTitles = {"股东账号","市场代码"};	//附加值

	/**
	 * Field ids read into cachedList, paired by index with extraTitles; the sell form receives
	 * that map as stockDetailData.
	 */
	private static final int[] extraIds = {5, 7};

	private TradeApi requestSender;		//请求发送类


	public RR_TradeKeep_Stock(Context context) {
		super(context);
		requestSender = (TradeApi)app.tradeSession;
	}

	public RR_TradeKeep_Stock(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestSender = (TradeApi)app.tradeSession;
	}

	@Override
	protected void onFinishInflate() {
		//读取请求列配置
		loadColumnConfig();

		super.onFinishInflate();
		Logger.logDebugTag("RR_TradeKeep_Stock", "onFinishInflate");
	}

	//读取请求列表配置 functionId 请求类型
	public void loadColumnConfig()
	{
		// Must run before initData, loadBasicInfo and createItemView, which read these arrays and
		// app.tradeListCategoryCodes.
		app.loadTradeListConfig(functionId);
		headerTexts = app.tradeListCategoryNames;	//显示文本
		columnTitles = app.tradeListDisplayNames;//标签
		columnIds = app.tradeListDisplayIds;
	}

	@Override
	protected void initData()
	{
		int iCount = headerTexts.length;
		// Spreads the screen width minus 30 pixels evenly; for example, 1080 px with 5 headers
		// gives 210 px each.
		int iWidth = (app.displayMetrics.widthPixels-30) / iCount;

		//设置表头宽度跟内容一致
		for (int i=0; i<iCount; i++)
		{
			TextView tv = (TextView) findViewById(listHeaderIds[i]);
			tv.setText(headerTexts[i]);

			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			lp.width= iWidth;
			tv.setLayoutParams(lp);
		}

		// The list, the backing lists and the adapter are created only once; later calls refresh
		// only the header texts and widths.
		if (listView == null)
		{
			listView = (ListView)findViewById(R.id.listview);
			itemViews = new ArrayList<TradeListItemView.CellTable>();
			dataList = new ArrayList<Map<Integer,String>>();	//存放基础数据	其他界面获取数据用
			cachedList = new ArrayList<Map<Integer,String>>();	//存放更多下项信息
			adapter = new TradeListAdapter(app, context, messageHandler, listView, itemViews, 30);
			listView.setAdapter(adapter);
			listView.setDivider(null);
		}
	}

	@Override
	protected void initScrollListener()
	{
		super.initScrollListener();

		//设定点击选项
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3)
			{//点击条目
				// Positions past the last built row are ignored.
				if(arg2<itemViews.size())
				{
					Logger.logDebugTag("RR_TradeKeep_Stock","--->Sell");
					// The sell form receives the row's extra fields (cachedList) and basic fields
					// (dataList), which share one index, before the flip to page 13.
					app.rrKeepActivity.sellOrder.lastSelectedValue = 11;
					app.rrKeepActivity.sellOrder.keepStockMode = true;
					app.rrKeepActivity.sellOrder.stockDetailData = cachedList.get(arg2);
					app.rrKeepActivity.sellOrder.keepStockData = dataList.get(arg2);
					app.rrKeepActivity.sellOrder.initFromKeepStock();
					app.rrKeepActivity.changeView(13, app.rrKeepActivity.sellOrderContainer);
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 加载列表数据
	 */
	protected void loadListData()
	{
		this.totalNum = app.tradeCodeCount;
		Logger.logDebugTag("RR_TradeKeep_Stock", "mTotalNum = "+totalNum);

		//当mTotalNum = 0时，需要清空列表
		if(totalNum==0 && adapter.isEmpty())
		{
			dataList.clear();
			cachedList.clear();
			itemViews.clear();
		}

		Logger.logDebugTag("RR_TradeKeep_Stock", "loadListData total = " + totalNum + " : mStartPos = " + lastRequestPos + " : RecNum = " + requestPacket.getRowCount());

		int width = app.displayMetrics.widthPixels / 5;

		//保存数据类，放入data
		Map<Integer,String> infoMap;
		Map<Integer,String> extendMap;

		// Row j of the packet is absolute position lastRequestPos + j in all three lists.
		int nReturnCount = requestPacket.getRowCount();	//该次请求所获得的条数
		// Rows beyond totalNum are dropped: with lastRequestPos 0, totalNum 3 and 5 returned rows,
		// j = 3 gives 0+3+1 = 4 > 3, and the loop stops after three rows.
		for(int j=0; j<nReturnCount; j++)
		{
			//该次请求总条数
			if(lastRequestPos + j + 1 > totalNum)
			{
				break;
			}
			// Each row also needs a matching position object; if the position list is shorter or a
			// map cannot be built, the method returns without notifying the adapter.
			if(j>=app.tradeAccountBase.positionList.size())
			{
				Logger.logErrorTag("RR_TradeKeep_Stock", "loadListData i>=mMyApp.m_AccountInfo.stockInfo.size()");
				return;
			}

			infoMap = loadBasicInfo(j);

			if(infoMap==null)
			{
				Logger.logErrorTag("RR_TradeKeep_Stock","loadDetailInfo = null");
				return;
			}
			// An existing slot is overwritten, otherwise the row is appended; the same rule keeps
			// cachedList and itemViews aligned with dataList.
			if(lastRequestPos+j<dataList.size())
			{
				dataList.set(lastRequestPos+j, infoMap);
			}
			else
			{
				dataList.add(infoMap);
			}

			extendMap = loadExtendInfo(j);
			if(extendMap==null)
			{
				Logger.logErrorTag("RR_TradeKeep_Stock","loadExtendInfo = null");
				return;
			}
			if(lastRequestPos+j<cachedList.size())
			{
				cachedList.set(lastRequestPos+j, extendMap);
			}
			else
			{
				cachedList.add(extendMap);
			}

			CellTable itemView = createItemView(infoMap,app.tradeAccountBase.positionList.get(j));
			if(lastRequestPos+j<itemViews.size())
			{
				itemViews.set(lastRequestPos+j, itemView);
			}
			else
			{
				itemViews.add(itemView);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 填充每一行的内容
	 */
	@Override
	protected CellTable createItemView(Map<Integer,String> info, TradeData.PositionInfo stockItem)
	{
		CellTable itemView = new CellTable();

		float value1 = DataUtil.parseFloatOrZero(stockItem.marketPrice);	//最新价
		float value2 = DataUtil.parseFloatOrZero(stockItem.costPrice);	//保本价
		int color = Color.BLACK;

		// The row color compares the latest price with the cost price: 10.5 against 11.0 is green,
		// 12.0 against 11.0 is red, and equal prices stay black.
		if(value1<value2)
		{
			color = TradeColors.colorGreen;
		}
		else if(value1>value2)
		{
			color = TradeColors.colorRed;
		}

		// Cells follow the order of app.tradeListCategoryCodes, each as wide as the screen divided
		// by the header count; a code absent from info gives a null cell value.
		int width = (app.displayMetrics.widthPixels) / headerTexts.length;
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++)
		{
			String valueString = info.get(app.tradeListCategoryCodes.get(i));
			itemView.addItem(valueString, width,color);
		}
		return itemView;	//返回给Adapter显示
	}



	/**
	 *	加载基础信息 columnTitles columnIds
	 *  index为相对查询开始index
	 */
	private Map<Integer,String> loadBasicInfo(int index)
	{
		Map<Integer,String> infoMap = null;
		// Returns null when there is no packet or the index is negative, which makes loadListData
		// stop.
		if(requestPacket==null || index<0)
		{
			return null;
		}
		// index is relative to the packet, not a list position.
		requestPacket.seekRow(index);
		int id;
		infoMap = new HashMap<Integer,String>();
		for (int i=0; i<columnTitles.length; i++)
		{
			String title = columnTitles[i].toString();
			String value = new String();
			id = columnIds[i];
			// Columns 21 and 22 are read as integers and stored as decimal text, falling back to
			// the raw string when the number does not parse.
			if(id==21 || id==22)
			{
				try
				{
					value = String.valueOf(requestPacket.getInt(columnIds[i]));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					value = requestPacket.getString(columnIds[i]);
				}
			}
			else
			{
				value = requestPacket.getString(columnIds[i]);
			}
			// Keyed by column id; the titles themselves are not stored.
			infoMap.put(columnIds[i], value);
		}
		return infoMap;
	}

	/**
	 *	加载附加信息 extraTitles extraIds
	 */
	protected Map<Integer,String> loadExtendInfo(int index)
	{
		Map<Integer,String> infoMap = null;
		if(requestPacket==null || index<0)
		{
			return null;
		}
		// Same packet row as loadBasicInfo, keyed by the ids in extraIds.
		requestPacket.seekRow(index);
		infoMap = new HashMap<Integer,String>();
		for (int i=0; i<extraTitles.length; i++)
		{
			String title = extraTitles[i].toString();
			String value = new String();
			if(extraIds[i]==20 || extraIds[i]==60)
			{
				value= String.valueOf(requestPacket.getInt(extraIds[i]));
			}
			else
			{
				value = requestPacket.getString(extraIds[i]);
			}
			infoMap.put(extraIds[i], value);
		}
		return infoMap;
	}

	/**
	 * 网络请求列表数据
	 */
	@Override
	public void loadPage(int startPosition)
	{
		// Sends only while app.tradeWaiting is set; a set tradeBusy flag is consumed and the
		// request is skipped, which leaves the current rows in place.
		if(!app.tradeWaiting)
		{
			return;
		}
		else if(app.tradeBusy)
		{
			app.tradeBusy=false;
			return;
		}
		else
		{
			Logger.logDebugTag("RR_TradeKeep_Stock", "SendRequest--->i = "+startPosition);
			isLoading=true;
			adapter.showLoadingFooter(true);
			// Any non-zero start, such as 1 from onResume, clears dataList and itemViews and
			// restarts at position 0; a start of 0 continues from lastRequestPos.
			if(startPosition!=0)
			{
				dataList.clear();
				itemViews.clear();
				lastRequestPos=0;
			}

			// The reply goes to messageHandler until procSuccess redirects the session to the
			// activity's handler.
			requestSender.setHandler(messageHandler);
			requestSender.queryOrderDetail(lastRequestPos, pageSize);
		}
	}



	/**
	 * 刷新列表
	 */
	protected void refreshListItems()
	{
		int width = app.displayMetrics.widthPixels / 5;

		for (int i=0; i<itemViews.size(); i++)
		{

			CellTable itemView = itemViews.get(i);
			itemViews.set(i, itemView);

		}

		// Makes the adapter redraw every row, for example after a configuration change.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void procOtherMessage(Message msg)
	{
		Logger.logWarnTag("RR_TradeKeep_Stock", "pos: "+msg.arg1);
		// msg.arg1 is used as the row index into dataList; that row and the column titles are
		// placed on the application before TradeDetailActivity is started.
		app.tradeDetailRow = dataList.get(msg.arg1);
		app.tradeDetailLabels = columnTitles;
		intent = new Intent(app.rrKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.rrKeepActivity.startActivity(intent);
	}

	@Override
	protected void procSuccess(Message msg)
	{
		// Only position replies (arg1 10) are handled here.
		if(msg.arg1 == 10)
		{
			if(isLoading)
			{
				isLoading=false;
			}

			if (adapter != null)
			{
				adapter.showLoadingFooter(false);
			}

			// Kept in requestPacket, which loadBasicInfo and loadExtendInfo read row by row.
			requestPacket = (RecordTable) msg.obj;
			loadListData();

			//同时发送资金请求
			Logger.logInfoTag("RR_TradeKeep_Stock", "fund SendRequest");
			// The session handler is switched to the activity's handler before the fund request,
			// so the fund reply is routed to fundView.
			requestSender.setHandler(app.rrKeepActivity.handler);
			app.rrKeepActivity.fundView.requestData(1);
		}
	}
}
