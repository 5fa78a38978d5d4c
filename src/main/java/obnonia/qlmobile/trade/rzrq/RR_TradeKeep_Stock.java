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

	protected static final int[] listHeaderIds = { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3, R.id.listheader_txt_4, R.id.listheader_txt_5};

	private CharSequence[] headerTexts;	//请求列表头
	private CharSequence[] columnTitles;	//请求列
	private int[] columnIds;
	public int functionId=10006;

	private static final CharSequence[] extraTitles = {"股东账号","市场代码"};	//附加值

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
		app.loadTradeListConfig(functionId);
		headerTexts = app.tradeNameListAlt;	//显示文本
		columnTitles = app.tradeDisplayNamesAlt;//标签
		columnIds = app.tradeDisplayCodesAlt;
	}

	@Override
	protected void initData()
	{
		int iCount = headerTexts.length;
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

		if (listView == null)
		{
			listView = (ListView)findViewById(R.id.listview);
			items = new ArrayList<TradeListItemView.CellTable>();
			infoMaps = new ArrayList<Map<Integer,String>>();	//存放基础数据	其他界面获取数据用
			extendMaps = new ArrayList<Map<Integer,String>>();	//存放更多下项信息
			adapter = new TradeListAdapter(app, context, messageHandler, listView, items, 30);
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
				if(arg2<items.size())
				{
					Logger.logDebugTag("RR_TradeKeep_Stock","--->Sell");
					app.rzrqKeepActivity.sellOrder.lastSelectedValue = 11;
					app.rzrqKeepActivity.sellOrder.keepStockMode = true;
					app.rzrqKeepActivity.sellOrder.stockDetailData = extendMaps.get(arg2);
					app.rzrqKeepActivity.sellOrder.keepStockData = infoMaps.get(arg2);
					app.rzrqKeepActivity.sellOrder.initFromKeepStock();
					app.rzrqKeepActivity.changeView(13, app.rzrqKeepActivity.sellOrderContainer);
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
			infoMaps.clear();
			extendMaps.clear();
			items.clear();
		}

		Logger.logDebugTag("RR_TradeKeep_Stock", "loadListData total = " + totalNum + " : mStartPos = " + startPos + " : RecNum = " + queryResult.getRowCount());

		int width = app.displayMetrics.widthPixels / 5;

		//保存数据类，放入data
		Map<Integer,String> infoMap;
		Map<Integer,String> extendMap;

		int nReturnCount = queryResult.getRowCount();	//该次请求所获得的条数
		for(int j=0; j<nReturnCount; j++)
		{
			//该次请求总条数
			if(startPos + j + 1 > totalNum)
			{
				return;
			}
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
			if(startPos+j<infoMaps.size())
			{
				infoMaps.set(startPos+j, infoMap);
			}
			else
			{
				infoMaps.add(infoMap);
			}

			extendMap = loadExtendInfo(j);
			if(extendMap==null)
			{
				Logger.logErrorTag("RR_TradeKeep_Stock","loadExtendInfo = null");
				return;
			}
			if(startPos+j<extendMaps.size())
			{
				extendMaps.set(startPos+j, extendMap);
			}
			else
			{
				extendMaps.add(extendMap);
			}

			CellTable itemView = createItemView(infoMap,app.tradeAccountBase.positionList.get(j));
			if(startPos+j<items.size())
			{
				items.set(startPos+j, itemView);
			}
			else
			{
				items.add(itemView);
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

		float value1 = DataUtil.parseFloatOrZero(stockItem.lastPrice);	//最新价
		float value2 = DataUtil.parseFloatOrZero(stockItem.breakEvenPrice);	//保本价
		int color = Color.BLACK;

		if(value1<value2)
		{
			color = TradeColors.colorGreen;
		}
		else if(value1>value2)
		{
			color = TradeColors.colorRed;
		}

		int width = (app.displayMetrics.widthPixels) / headerTexts.length;
		for (int i = 0; i < app.tradeCodeIdsSecond.size(); i++)
		{
			String valueString = info.get(app.tradeCodeIdsSecond.get(i));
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
		if(queryResult==null || index<0)
		{
			return null;
		}
		queryResult.seekRow(index);
		int id;
		infoMap = new HashMap<Integer,String>();
		for (int i=0; i<columnTitles.length; i++)
		{
			String title = columnTitles[i].toString();
			String value = new String();
			id = columnIds[i];
			if(id==21 || id==22)
			{
				try
				{
					value = String.valueOf(queryResult.getInt(columnIds[i]));
				}
				catch (NumberFormatException e)
				{
					e.printStackTrace();
					value = queryResult.getString(columnIds[i]);
				}
			}
			else
			{
				value = queryResult.getString(columnIds[i]);
			}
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
		if(queryResult==null || index<0)
		{
			return null;
		}
		queryResult.seekRow(index);
		infoMap = new HashMap<Integer,String>();
		for (int i=0; i<extraTitles.length; i++)
		{
			String title = extraTitles[i].toString();
			String value = new String();
			if(extraIds[i]==20 || extraIds[i]==60)
			{
				value= String.valueOf(queryResult.getInt(extraIds[i]));
			}
			else
			{
				value = queryResult.getString(extraIds[i]);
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
			requesting=true;
			adapter.showLoadingFooter(true);
			if(startPosition!=0)
			{
				infoMaps.clear();
				items.clear();
				startPos=0;
			}

			requestSender.setHandler(messageHandler);
			requestSender.queryOrderDetail(startPos, pageSize);
		}
	}



	/**
	 * 刷新列表
	 */
	protected void refreshListItems()
	{
		int width = app.displayMetrics.widthPixels / 5;

		for (int i=0; i<items.size(); i++)
		{

			CellTable itemView = items.get(i);
			items.set(i, itemView);

		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void procOtherMessage(Message msg)
	{
		Logger.logWarnTag("RR_TradeKeep_Stock", "pos: "+msg.arg1);
		app.tradeCodeNames = infoMaps.get(msg.arg1);
		app.tradeCodeLabels = columnTitles;
		intent = new Intent(app.rzrqKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.rzrqKeepActivity.startActivity(intent);
	}

	@Override
	protected void procSuccess(Message msg)
	{
		if(msg.arg1 == 10)
		{
			if(requesting)
			{
				requesting=false;
			}

			if (adapter != null)
			{
				adapter.showLoadingFooter(false);
			}

			queryResult = (RecordTable) msg.obj;
			loadListData();

			//同时发送资金请求
			Logger.logInfoTag("RR_TradeKeep_Stock", "fund SendRequest");
			requestSender.setHandler(app.rzrqKeepActivity.handler);
			app.rzrqKeepActivity.fundView.requestData(1);
		}
	}
}
