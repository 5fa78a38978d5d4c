/*
 * Shows the account's stock holdings as a paged list whose columns come from the list
 * configuration for function 10006. procSuccess stores the returned RecordTable in requestPacket,
 * and loadListData turns each of its rows into a detail map, an extend map and a CellTable row.
 * These are kept at the same index in dataList, cachedList and itemViews, and the row codes are
 * then sent with sendCode36. loadPage asks for the holdings from lastRequestPos, a row click hands
 * that row's maps to one of two order views, and procOtherMessage opens the detail activity for
 * one row.
 */
package obnonia.qlmobile.trade.ui.hk;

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
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequest;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeDetailActivity;
import obnonia.qlmobile.trade.ui.TradeKeep_Base;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;

public class HK_TradeKeep_Stock extends TradeKeep_Base
{

	/**
	 * Passed to app.loadTradeListConfig, so it selects which column configuration loadColumnConfig
	 * reads.
	 */
	public int functionId = 10006;

	public HK_TradeKeep_Stock(Context context)
	{
		super(context);
	}

	public HK_TradeKeep_Stock(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Runs after the base constructor returns, so it casts whatever app.tradeSession holds at that
	 * point.
	 */
	private TradeRequest tradeRequester = (TradeRequest) app.tradeSession;

	// include 5 groups
	protected static final int[] listHeaderIds = { R.id.listheader_txt_1,
			R.id.listheader_txt_2, R.id.listheader_txt_3,
			R.id.listheader_txt_4, R.id.listheader_txt_5 };

	/**
	 * Parallel to extendFieldKeys: each title pairs with the key at the same index, and
	 * buildExtendMap reads only these keys, so cachedList rows hold keys 5 and 7.
	 */
	private static final CharSequence[] extendTitles = { "股东账号", "市场代码" };
	private static final int[] extendFieldKeys = { 5, 7 };
	private CharSequence[] headerTexts;
	private CharSequence[] detailTitles;
	/**
	 * Parallel to detailTitles; buildDetailMap indexes both with the same i, so the two arrays
	 * must be the same length.
	 */
	private int[] detailFieldKeys;

	@Override
	protected void onFinishInflate()
	{
		// Called before super.onFinishInflate() so the column arrays are already set when the base
		// class's inflate handling runs.
		loadColumnConfig();
		super.onFinishInflate();
		Logger.logDebugTag("HK_TradeKeep_Stock", "onFinishInflate");
	}

	public void loadColumnConfig()
	{
		app.loadTradeListConfig(functionId);
		headerTexts = app.tradeListCategoryNames;
		detailTitles = app.tradeListDisplayNames;
		detailFieldKeys = app.tradeListDisplayIds;
	}

	@Override
	protected void initData()
	{

		// headerTexts may have at most five entries, since each is matched to listHeaderIds by
		// index. Example: a 1080-pixel-wide screen with 5 headers gives each column 216 pixels.
		int headerCount = headerTexts.length;
		int headerColumnWidth = (app.displayMetrics.widthPixels / headerCount);
		for (int index = 0; index < headerCount; ++index)
		{
			TextView header = (TextView) findViewById(listHeaderIds[index]);
			header.setText(headerTexts[index]);

			ViewGroup.LayoutParams params = header.getLayoutParams();
			params.width = headerColumnWidth;
			header.setLayoutParams(params);
		}

		// The list, its three backing lists and the adapter are built only on the first call;
		// later calls only relabel and resize the headers.
		if (listView == null)
		{
			listView = (ListView) findViewById(R.id.listview);

			itemViews = new ArrayList<TradeListItemView.CellTable>();
			dataList = new ArrayList<Map<Integer, String>>();
			cachedList = new ArrayList<Map<Integer, String>>();
			adapter = new TradeListAdapter(app, context, messageHandler,
					listView, itemViews, 30);

			listView.setAdapter(adapter);
			listView.setDivider(null);
		}
	}

	@Override
	protected void initScrollListener()
	{
		super.initScrollListener();

		itemClickListener = new ListView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Clicks on the footer or past the loaded rows fall outside itemViews and are
				// ignored.
				if (position < itemViews.size())
				{
					// Key 7 of the extend map is parsed as an integer; a null or non-numeric value
					// throws NumberFormatException here.
					int oprKey = Integer.parseInt(cachedList.get(position)
							.get(7));

					// Values 32 to 35 send the row to usStocksOrder with view type 14; any other
					// value sends it to buySellOrder with view type 13, and both switch view slot
					// 6.
					if ((oprKey == 32) || (oprKey == 33) || (oprKey == 34)
							|| (oprKey == 35))
					{

						app.hkKeepActivity.usStocksOrder.sourcePage = 11;
						app.hkKeepActivity.usStocksOrder.isFromKeep = true;

						app.hkKeepActivity.usStocksOrder.extendData = cachedList
								.get(position);

						app.hkKeepActivity.usStocksOrder.detailData = dataList
								.get(position);
						app.hkKeepActivity.usStocksOrder.initFromKeepStock();

						app.hkKeepActivity.stockViewType = 14;
						app.hkKeepActivity.changeView(6,
								app.hkKeepActivity.usStocksView);
					}
					else
					{
						app.hkKeepActivity.buySellOrder.pendingPageType = 11;
						app.hkKeepActivity.buySellOrder.fromStockSell = true;

						app.hkKeepActivity.buySellOrder.extendData = cachedList
								.get(position);

						app.hkKeepActivity.buySellOrder.detailData = dataList
								.get(position);

						app.hkKeepActivity.buySellOrder.initFromKeepStock();
						app.hkKeepActivity.stockViewType = 13;

						app.hkKeepActivity.changeView(6,
								app.hkKeepActivity.buySellView);
					}
				}
			}
		};

		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData()
	{
		// With no holdings and an empty adapter, all three lists are cleared and the empty footer
		// is shown instead of rows.
		totalNum = app.tradeCodeCount;
		if ((0 == totalNum) && (adapter.isEmpty()))
		{
			dataList.clear();
			cachedList.clear();
			itemViews.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();

			return;
		}

		int headerCoulumnWidth = app.displayMetrics.widthPixels / 5;

		// Row i of requestPacket maps to list index lastRequestPos + i, so a reply overwrites rows
		// already loaded or appends new ones. Example: lastRequestPos 20, totalNum 23 and 10 rows
		// returned: rows 0 to 2 fill indices 20 to 22, then i = 3 gives 24 > 23 and the loop
		// stops.
		int num = requestPacket.getRowCount();
		StockModels.StockCode[] codes = new StockModels.StockCode[num];
		int codeCount = 0;

		for (int i = 0; i < num; ++i)
		{
			if ((lastRequestPos + i + 1) > totalNum)
			{
				break;
			}

			// Each row needs the positionList entry at the same i for its colors; if that list is
			// shorter, the method returns without notifying the adapter or sending codes.
			if (i >= app.tradeAccountBase.positionList.size())
			{
				Logger.logErrorTag("HK_TradeKeep_Stock",
						"loadListData i>=app.m_AccountInfo.stockInfo.size()");
				return;
			}

			// add detail data
			Map<Integer, String> detailData = buildDetailMap(i);
			if (detailData == null)
			{
				Logger.logErrorTag("HK_TradeKeep_Stock",
						"loadDetailInfo = null");
				return;
			}

			if ((lastRequestPos + i) < dataList.size())
			{
				dataList.set((lastRequestPos + i), detailData);
			}
			else
			{
				dataList.add(detailData);
			}

			Map<Integer, String> extendData = buildExtendMap(i);
			if (extendData == null)
			{
				Logger.logErrorTag("HK_TradeKeep_Stock",
						"loadExtendInfo = null");
				return;
			}

			if ((lastRequestPos + i) < cachedList.size())
			{
				cachedList.set((lastRequestPos + i), extendData);
			}
			else
			{
				cachedList.add(extendData);
			}

			// create an item view
			CellTable rowModel = createItemView(detailData,
					app.tradeAccountBase.positionList.get(i));
			if ((lastRequestPos + i) < itemViews.size())
			{
				itemViews.set((lastRequestPos + i), rowModel);
			}
			else
			{
				itemViews.add(rowModel);
			}

			// codes is filled from index 0 without gaps, because the loop only ever stops early,
			// so codeCount tells sendCode36 how many entries are set.
			codes[i] = new StockModels.StockCode();
			codes[i].market = 3;
			codes[i].code = detailData.get(8);
			codeCount++;
		}

		adapter.notifyDataSetChanged();

		// The keep activity's refresh handler is installed as main handler before sendCode36 is
		// called.
		app.setMainHandler(app.hkKeepActivity.getRefreshHandler());
		NetRequests.sendCode36(app.netClient, codes, codeCount);
	}

	@Override
	protected CellTable createItemView(Map<Integer, String> map,
			TradeData.PositionInfo info)
	{
		CellTable rowModel = new CellTable();

		// Cost below market price colors the whole row TradeColors.colorGreen, above it colorRed,
		// and equal prices (both unparsable ones read as zero) black.
		float originPrice = DataUtil.parseFloatOrZero(info.costPrice);
		float currentPrice = DataUtil.parseFloatOrZero(info.marketPrice);

		int textColor = Color.BLACK;
		if (originPrice < currentPrice)
		{
			textColor = TradeColors.colorGreen;
		}
		else if (originPrice > currentPrice)
		{
			textColor = TradeColors.colorRed;
		}

		int headerCoulumnWidth = app.displayMetrics.widthPixels
				/ headerTexts.length;

		// One cell per configured category code, in config order; a code absent from the detail
		// map gives a null cell text.
		for (int i = 0; i < app.tradeListCategoryCodes.size(); ++i)
		{
			String text = map.get(app.tradeListCategoryCodes.get(i));
			rowModel.addItem(text, headerCoulumnWidth, textColor);
		}

		return rowModel;
	}

	private Map<Integer, String> buildDetailMap(int pos)
	{
		if (requestPacket == null || pos < 0)
			return null;

		// Each build method seeks its own row before reading, so the two can be called in either
		// order for the same pos.
		requestPacket.seekRow(pos);

		Map<Integer, String> dict = new HashMap<Integer, String>();
		for (int i = 0; i < detailTitles.length; ++i)
		{
			String title = detailTitles[i].toString();
			String value = new String();
			// Keys 21 and 22 are read as integers and turned into strings; every other key is read
			// as a string.
			if (detailFieldKeys[i] == 21 || detailFieldKeys[i] == 22)
				value = String.valueOf(requestPacket
						.getInt(detailFieldKeys[i]));
			else
				value = requestPacket.getString(detailFieldKeys[i]);

			dict.put(detailFieldKeys[i], value);
		}

		return dict;
	}

	protected Map<Integer, String> buildExtendMap(int pos)
	{
		if (requestPacket == null || pos < 0)
			return null;

		requestPacket.seekRow(pos);

		Map<Integer, String> dict = new HashMap<Integer, String>();
		for (int i = 0; i < extendTitles.length; ++i)
		{
			String title = extendTitles[i].toString();
			String value = new String();
			// Keys 20 and 60 are read as integers, any other key as a string.
			if (extendFieldKeys[i] == 20 || extendFieldKeys[i] == 60)
				value = String.valueOf(requestPacket
						.getInt(extendFieldKeys[i]));
			else
				value = requestPacket.getString(extendFieldKeys[i]);

			dict.put(extendFieldKeys[i], value);
		}

		return dict;
	}

	@Override
	public void loadPage(int mode)
	{
		// Acts only while app.tradeWaiting is set; if app.tradeBusy is also set, the call just
		// clears that flag and sends nothing.
		if (app.tradeWaiting)
		{
			if (app.tradeBusy == true)
			{
				app.tradeBusy = false;
			}
			else
			{
				Logger.logDebugTag("HK_TradeKeep_Stock", "SendRequest");

				isLoading = true;
				adapter.showLoadingFooter(true);

				// Any non-zero mode restarts from the first row; cachedList isn't cleared, but
				// loadListData overwrites its entries by index.
				if (mode != 0)
				{
					dataList.clear();
					itemViews.clear();
					lastRequestPos = 0;
				}

				tradeRequester.queryHoldings(lastRequestPos, pageSize);
			}

		}
	}

	protected void refreshItemWidths()
	{

		// Every cell gets one fifth of the screen width, e.g. 216 pixels on a 1080-pixel screen.
		int headerCoulumnWidth = app.displayMetrics.widthPixels / 5;

		for (int i = 0; i < itemViews.size(); ++i)
		{

			CellTable rowModel = itemViews.get(i);

			rowModel.setAllWidths(headerCoulumnWidth);

			itemViews.set(i, rowModel);
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	protected void procOtherMessage(Message message)
	{
		Logger.logWarnTag("HK_TradeKeep_Stock", "pos: " + message.arg1);
		// message.arg1 is the row index in dataList; the row and the column titles are left on app
		// fields before TradeDetailActivity starts.
		app.tradeDetailRow = dataList.get(message.arg1);
		app.tradeDetailLabels = detailTitles;
		intent = new Intent(app.hkKeepActivity, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", "股票详细");
		intent.putExtras(bundle);
		app.hkKeepActivity.startActivity(intent);
	}

	@Override
	protected void procSuccess(Message message)
	{
		// Only result code 10 is handled; requestPacket is set first because loadListData reads
		// it.
		if (message.arg1 == 10)
		{
			setLoadingState(false);
			requestPacket = (RecordTable) message.obj;
			loadListData();
		}
	}

}
