/*
 * Shows a list of open orders in a table with one fixed column and a horizontally scrolling part,
 * pages the orders in from the trade session, and sends a cancel request for a tapped row once the
 * user confirms, sometimes after a password prompt. onFinishInflate picks funcId, loads the column
 * configuration, then builds the list, the header and the listeners, in that order. Replies come
 * back through messageHandler. A data page (arg1 7) is merged by loadListData into three parallel
 * row lists plus rowOffsets. A cancel acknowledgement (arg1 28) triggers a full reload. The paging
 * fields busy, startIndex and listBase, and the pendingRemove flag, are shared by the scroll
 * listener, the request senders and the handlers.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeColors;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class HK_TradeUSStocks_CancelOrder extends HK_TradeUSStocks_Base
{
	/**
	 * Selects the column configuration read from accountStore. The one-argument constructor sets
	 * 3010, and onFinishInflate sets it again to 3009 or 3010.
	 */
	public int funcId = 0;
	public HVListView listView;
	/**
	 * itemList, detailDataList and extendDataList stay parallel. loadListData writes all three at
	 * index listBase+n, and onItemClick reads all three at the same position.
	 */
	public ArrayList<CellTable> itemList;	// 列表显示的股票信息列表
	public ArrayList<Map<Integer, String>> detailDataList; // 全部所需要的股票数据列表
	public ArrayList<Map<Integer, String>> extendDataList; // 全部所需要的股票数据列表(不显示的)

	protected AbsListView.OnScrollListener scrollListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	
	ColumnConfig tableConfig;
	protected CharSequence[] headTitles;
	protected CharSequence[] detailTitles;
	protected int[] detailKeys;
	protected int buySellType;
	/**
	 * Set by the password dialog's OK button, then read and cleared by that dialog's dismiss
	 * listener.
	 */
	protected boolean passwordConfirmed = false;

	CellTable selectedItem;
	Map<Integer, String> listDetailData;// 当前点击的股票详细信息
	Map<Integer, String> listExtendData;// 当前点击的股票详细信息
	/**
	 * When true, the next data page first removes the selected row's entries. onErrorMessage also
	 * uses it to allow only one automatic reload after an error.
	 */
	boolean pendingRemove = false;
	public int orderType = -1;
	protected TradeTabHost_Base tabHost;
	
	public HK_TradeUSStocks_CancelOrder(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		// The two-argument constructor leaves funcId at 0; onFinishInflate assigns the real value
		// before loadTableConfig reads it.
		funcId = 3010;
	}
	
	public HK_TradeUSStocks_CancelOrder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		Logger.logDebugTag("HK_TradeUSStocks_CancelOrder","onFinishInflate");
		super.onFinishInflate();

		// The ModifyOrder test must come first so that type gets 3009. The else branch always
		// matches, because this is always a HK_TradeUSStocks_CancelOrder.
		if (this instanceof HK_TradeUSStocks_ModifyOrder) {
			funcId = 3009;
		} else if (this instanceof HK_TradeUSStocks_CancelOrder) {
			funcId = 3010;
		}
		// Order matters: initHeader needs headTitles from loadTableConfig and listView from
		// initListView, and initListeners needs listView.
		loadTableConfig();
		initListView();
		initHeader();
		initListeners();
	}

	public void loadTableConfig()
	{
		// Besides caching the config locally, the header, column names, keys and code groups are
		// also published on app for other screens to read.
		tableConfig = app.accountStore.getFunctionDetail(funcId);

		headTitles = tableConfig.headers;
		detailTitles = tableConfig.columnNames;
		detailKeys = tableConfig.columnKeys;
		app.tradeCategoryNames = headTitles;
		app.tradeDisplayNames = detailTitles;
		app.tradeDisplayIds = detailKeys;
		app.tradeCategoryGroups = tableConfig.codeGroups;
	}

	protected void initHeader()
	{
		LinearLayout listHeader = (LinearLayout) findViewById(R.id.listHeader);
		listHeader.removeAllViews();
 		
		// The header is inflated from the same row layout as the list items, so its fixed column
		// and scrolling columns line up with the rows.
		LinearLayout headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout frozenHeader = (LinearLayout) headView.findViewById(R.id.item1);
		LinearLayout scrollHeader = (LinearLayout) headView.findViewById(R.id.head);
		headView.setVerticalGravity(Gravity.CENTER);
		frozenHeader.setVerticalGravity(Gravity.CENTER);
		scrollHeader.setVerticalGravity(Gravity.CENTER);
		
		// 定义参数
		ViewGroup.LayoutParams itemParams = frozenHeader.getLayoutParams();
		// Every column is 100 wide. The scrolling header covers all titles but the first, so 6
		// titles give a width of (6-1)*100 = 500.
		itemParams.width = 100;
		frozenHeader.removeAllViews();
		frozenHeader.setLayoutParams(itemParams);
		frozenHeader.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams headParams = scrollHeader.getLayoutParams();
		headParams.width = (headTitles.length - 1) * 100;
		scrollHeader.setLayoutParams(headParams);
		
		if (headTitles != null)
		{
			// 初始化第一列
			TextView textView = new TextView(context);
			textView.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
			textView.setGravity(Gravity.CENTER);
			// Titles of 8 or more characters use the small font; shorter ones use font_xmid.
			if (headTitles[0].length() >= 8){
				textView.setTextSize((int) getResources().getDimension(R.dimen.font_small));
			}
			else{
				textView.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
			}
			textView.setText(headTitles[0]);
			frozenHeader.addView(textView, lp);

			// 初始化标题列表
			for (int i = 1; i < headTitles.length; i++)
			{
				textView = new TextView(context);
				textView.setTextColor(Color.GRAY);
				lp = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT, 17f);
				textView.setGravity(Gravity.CENTER);
				if (headTitles[i].length() >= 8){
					textView.setTextSize((int) getResources().getDimension(R.dimen.font_small));
				}
				else{
					textView.setTextSize((int) getResources().getDimension(R.dimen.font_xmid));
				}
				textView.setText(headTitles[i]);
				scrollHeader.addView(textView, lp);
			}
		} else
		{
			Logger.logErrorTag("HK_TradeUSStocks_CancelOrder", "heads==null!");
		}		
		listHeader.addView(headView);

		// Passes the scrolling header and its total width to the list view.
		listView.headerView = scrollHeader;
		listView.setWidth(headParams.width);
	}

	protected void initListView()
	{
		// The null check makes this run once, so the lists and the adapter are created a single
		// time and later calls keep their data.
		if (listView == null)
		{
			listView = (HVListView) findViewById(R.id.listview);
			itemList = new ArrayList<CellTable>();
			detailDataList = new ArrayList<Map<Integer, String>>();
			extendDataList = new ArrayList<Map<Integer, String>>();
			
			// The adapter is built over itemList itself, so changes to that list show after
			// notifyDataSetChanged.
			stateListener = new TradeListAdapter(app, context, messageHandler, listView, itemList, 32);
			listView.setAdapter(stateListener);
			stateListener.showLoadingFooter(false);
		}
	}

	protected void initListeners()
	{
		scrollListener = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Stores the visible window so onScrollStateChanged can pick where the next page
				// starts.
				visibleCount = visibleItemCount;
				HK_TradeUSStocks_CancelOrder.this.firstVisibleItem = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Scroll-state changes are ignored while the list's own touch state is scrolling.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING)
				{
					Logger.logInfoTag("HK_TradeUSStocks_CancelOrder","onItemClick--->Scrolling");
					return ;
				}
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					if (!busy)
					{
						// When scrolling stops and no request is pending, another page is fetched
						// only if the adapter holds fewer rows than totalCount.
						currentCount = stateListener.getCount();
						if (currentCount < totalCount)
						{
							// The loading footer is shown only when the request start is at or
							// before the first visible row. sendListRequest sets busy and shows
							// the footer in either case.
							if (startIndex <= firstVisibleItem)
							{
								// 正在加载，则显示进度条
								busy = true;
								stateListener.showLoadingFooter(true);
							}
							pageSize = 50;
							listBase = firstVisibleItem;
							// Converts a list position into a server record offset through
							// rowOffsets, because skipped records make them differ. Example:
							// firstVisibleItem 3 with rowOffsets[3] = 5 queries from record 5, and
							// the reply is written from list index 3. An unmapped position is used
							// as the offset itself.
							startIndex = firstVisibleItem < itemList.size() && firstVisibleItem < rowOffsets.size() ? rowOffsets.get(firstVisibleItem) : firstVisibleItem;

							// Reset 0 keeps the existing rows; the new page overwrites slots from
							// listBase onward.
							sendListRequest(0);
						}
					}
				}
			}
		};

		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id)
			{
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING)
				{
					Logger.logInfoTag("HK_TradeUSStocks_CancelOrder","onItemClick--->Scrolling");
					return ;
				}
				// Positions past itemList, such as the footer, are ignored.
				if (position < itemList.size())
				{
					selectedItem = itemList.get(position);
					listDetailData = detailDataList.get(position);
					listExtendData = extendDataList.get(position);
					if (listDetailData == null || listExtendData == null){
						Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","mListDetailData==null || mListExtendData==null");
						return ;
					}
					showCancelConfirmDialog();
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData()
	{
		int n = 0;

		// totalCount comes from app.tradeCodeCount, not from the page.
		totalCount = app.tradeCodeCount;
		// The empty state is shown only when the server total is 0 and the adapter is already
		// empty.
		if (totalCount == 0 && stateListener.isEmpty()) {
			detailDataList.clear();
			extendDataList.clear();
			itemList.clear();
			stateListener.toggleNullFooter();
			stateListener.notifyDataSetChanged();
			return;
		}
		Logger.logDebugTag("HK_TradeUSStocks_CancelOrder","loadListData total = "+Integer.toString(totalCount)+" : RecNum = "+Integer.toString(dataPacket.getRowCount()));

		int nRecCount = dataPacket.getRowCount();
		
		// i indexes rows in the packet, and n indexes the destination slot after listBase. They
		// differ once a row is skipped.
		for (int i = 0; i < dataPacket.getRowCount(); i++, n++)
		{
			// Stops when the absolute record number passes totalCount. With startIndex 40 and
			// totalCount 45, i = 5 gives 46 > 45, so only 5 rows load. The caller's
			// notifyDataSetChanged still refreshes the list.
			if (startIndex + i + 1 > totalCount){		// 总记录数已满
				return;
			}

			// 委托详细信息
			Map<Integer, String> mExtendData = loadExtendInfo(i);
			if (mExtendData == null){
				Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","loadExtendInfo = null");
				// A filtered-out row decrements n, so the next row takes its slot.
				n--;
				continue;
			}
			
			Map<Integer, String> mDetailData = loadDetail(i);
			if (mDetailData == null){
				Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","loadDetailInfo = null");
				return ;
			}

			// Each list is overwritten in place when the slot exists and appended to otherwise, so
			// reloading a page replaces rows instead of duplicating them.
			if((listBase+n)<detailDataList.size()){
				detailDataList.set(listBase+n, mDetailData);
			}else{
				detailDataList.add(mDetailData);
			}
			if((listBase+n)<extendDataList.size()){
				extendDataList.set(listBase+n, mExtendData);
			}else{
				extendDataList.add(mExtendData);
			}

			// 行情列表
			CellTable rowItem = buildListItem(mDetailData);
			if((listBase+n)<itemList.size()){
				itemList.set(listBase+n, rowItem);
			}else{
				itemList.add(rowItem);
			}
			if((listBase+n)<rowOffsets.size()){
				// Records the server offset startIndex+i for this list slot, which keeps skipped
				// records accounted for when the scroll listener computes the next start.
				rowOffsets.set(listBase+n, startIndex+i);
			}else{
				rowOffsets.add(startIndex+i);
			}
		}
		stateListener.notifyDataSetChanged();
	}
	
	protected CellTable buildListItem(Map<Integer, String> mDetailData)
	{
		CellTable item = new CellTable();
		// Key 20 holds the buy/sell type, also stored in the buySellType field. A missing or
		// non-numeric value gives 0, which maps to black.
		String valueStr = mDetailData.get(20);
		try
		{
			buySellType = Integer.parseInt(valueStr);
		} catch (Exception e)
		{
			e.printStackTrace();
			buySellType = 0;
		}

		int textColor = this.getColorByType(buySellType);
		// One 100-wide cell per display key, matching the header column width, all coloured by the
		// row's buy/sell type.
		for (int i = 0; i < tableConfig.displayKeys.size(); i++){
			valueStr = mDetailData.get(tableConfig.displayKeys.get(i));
			item.addItem(valueStr, 100,textColor);
		}
		return item;
	}
	
	/**
	 * For each quote in app.tradeStocks, every row whose key 8 equals the quote's nameText gets
	 * key 9 replaced by codeText, and its cell row is rebuilt. The cost is quotes × rows.
	 */
	protected void applyPendingUpdates()
	{
		int cnt = app.tradeStocks.size();
		for(int i=0; i<cnt; ++i)
		{
			Quote quote = app.tradeStocks.get(i);
			for(int n=0; n<detailDataList.size(); ++n)
			{
				Map<Integer, String> mDetailData = detailDataList.get(n);
				if(mDetailData.get(8).compareTo(quote.nameText)==0)
				{
					loadDetail(n);
					mDetailData.put(9, quote.codeText);
					CellTable item = buildListItem(mDetailData);
					itemList.set(n, item);
				}
			}
		}
		stateListener.notifyDataSetChanged();
	}
	
	protected Map<Integer, String> loadDetail(int row)
	{
		if (dataPacket == null || row < 0){
			return null;
		}

		// Moves the packet cursor; the getInt and getString calls below read from that row.
		dataPacket.seekRow(row);
		Map<Integer, String> datValue = new HashMap<Integer, String>();
		for (int j = 0; j < detailTitles.length; j++)
		{
			String title = detailTitles[j].toString();
			String value = new String();

			// Keys 22 and 38 are read as integers and stored as decimal strings; all other keys
			// are stored as the packet returns them.
			if(detailKeys[j] == 22 || detailKeys[j] == 38){
				int val = dataPacket.getInt(detailKeys[j]);
				value = String.valueOf(val);
			}else{
				value = dataPacket.getString(detailKeys[j]);
			}
			datValue.put(detailKeys[j], value);
		}

		//保存买卖类别("1":买,"2":卖)
		try
		{
			// Key 20 is always written last, so it is present even when not a configured column,
			// and it overrides any value the loop stored there.
			buySellType = dataPacket.getInt(20);
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			buySellType = 0;
		}
		datValue.put(20, String.valueOf(buySellType));

		return datValue;
	}

	protected Map<Integer, String> loadExtendInfo(int row)
	{
		if (dataPacket == null || row < 0){
			return null;
		}
		
		dataPacket.seekRow(row);
		Map<Integer, String> data = new HashMap<Integer, String>();
		for (int j = 0; j < extendTitles.length; j++)
		{
            String title = extendTitles[j].toString();
			String value = new String();

			// Returning null here makes loadListData skip the record without using a list slot.
			if(extendKeys[j] == 7){
				if(dataPacket.getInt(extendKeys[j])==9){
					return null;	//值为9的记录不显示
				}
			}
			// Keys 20, 60 and 49 are read as integers, because the dialog and the cancel request
			// parse 20 and 60 with Integer.
			if(extendKeys[j] == 20 || extendKeys[j] == 60 || extendKeys[j] == 49){
				int val = dataPacket.getInt(extendKeys[j]);
				value = String.valueOf(val);
			}else{
				value = dataPacket.getString(extendKeys[j]);
			}
			data.put(extendKeys[j], value);
		}

		return data;
	}

	protected void showCancelConfirmDialog()
	{
		dismissDialog(errorDialog);
		String mMsgString = new String();
		// Detail keys 10, 41, 8, 9, 39 and 38 fill the lines. Extended key 20 picks the price and
		// quantity label: 1 gives 买入, 2 gives 卖出, anything else gives 委托.
		mMsgString = mMsgString + "资金账号：  " + app.tradeAccountBase.accountId + "\n";
		mMsgString = mMsgString + "委托编号：  " + listDetailData.get(10).toString() + "\n";
		mMsgString = mMsgString + "委托状态：  " + listDetailData.get(41).toString() + "\n";
		mMsgString = mMsgString + "证券代码：  " + listDetailData.get(8).toString() + "\n";
		mMsgString = mMsgString + "证券名称：  " + listDetailData.get(9).toString() + "\n";
		String wt_mmlb = "委托";
		int mm = Integer.valueOf(listExtendData.get(20).toString());
		if (mm == 1){
			wt_mmlb = "买入";
		}else if (mm == 2){
			wt_mmlb = "卖出";
		}
		mMsgString = mMsgString + wt_mmlb + "价格：  " + listDetailData.get(39).toString() + "\n";
		mMsgString = mMsgString + wt_mmlb + "数量：  " + listDetailData.get(38).toString() + " 股" + "\n";

		mMsgString = mMsgString + "\n" + "您确认要撤单吗？";
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(app.mainTabHost)
				.setTitle("撤单确认")
				.setMessage(mMsgString)
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// A flag of 0 sends the cancel at once. Otherwise the password dialog
						// appears only when settingsChanged or tradeReady is set, and the cancel
						// is sent directly in any other case.
						if (app.settingWtmmqrFlag == 0){
							sendCancelRequest();
						}else if (app.settingsChanged || app.tradeReady){
							showPasswordDialog();
						}else{
							sendCancelRequest();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		errorDialog = alertDialog.create();
		errorDialog.show();
	}
	
	/**
	 * Scans the row's extended map for the key whose string form is "20" and returns 1 or 2. Any
	 * other or non-numeric value gives -1.
	 */
	protected int getBuySellType(int position)
	{
		if (position < 0)
			return -1;

		Map<Integer, String> mDetailData = extendDataList.get(position);
		Set<?> set = mDetailData.entrySet();
		for (Iterator<?> it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();// 用Map.Entry获的EntrySet组中的所有元素并将Set转成Map.Entry
			String columnName = entry.getKey().toString();
			String value = entry.getValue().toString();
			if (columnName.length() <= 0){
				Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","mmlb is null!");
				orderType = -1;
				break;
			}

			if (columnName.compareTo(String.valueOf(20)) == 0) { // 买卖类别
				try {
					int numValue = Integer.valueOf(value);
					if (numValue == 1) {
						return 1;
					}
					if (numValue == 2) {
						return 2;
					}
				} catch (NumberFormatException e) {
					Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","mmlb is not number! value = \"" + value + "\"");
					break;
				}
			}
		}
		return -1;
	}

	public void sendListRequest(int reset)
	{
		// A set tradeBusy flag only gets cleared here and nothing is sent. Callers that must
		// reload clear it themselves first.
		if (app.tradeBusy){
			app.tradeBusy = false;
		}else{
			Logger.logDebugTag("HK_TradeUSStocks_CancelOrder","SendRequest");

			// A nonzero reset empties the three row lists and restarts at offset 0. rowOffsets
			// keeps its entries and is overwritten slot by slot as pages arrive.
			if (reset != 0){
				detailDataList.clear();
				extendDataList.clear();
				itemList.clear();
				startIndex = 0;
				listBase = 0;
			}
			busy = true;
			stateListener.showLoadingFooter(true);

			app.tradeSession.setHandler(messageHandler);
			// The page is handled when its reply reaches messageHandler.
			app.tradeSession.queryHistoryRecord(startIndex, pageSize);
		}
	}
	
	@Override
	protected void showPasswordDialog()
	{
		// The password dialog reuses the timeoutDialog field, so any dialog held there is
		// dismissed first.
		dismissDialog(timeoutDialog);
		LayoutInflater factory = LayoutInflater.from(app.mainTabHost);
		final View dialogView = factory.inflate(R.layout.trade_confirm_dlg, null);

		String msg = new String();
		msg = "您的 " + app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		TextView prompt = (TextView) dialogView.findViewById(R.id.txt_prompt);
		prompt.setText(msg);

		AlertDialog.Builder  alertDialog = new AlertDialog.Builder(app.mainTabHost)
				.setTitle("输入交易密码")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						// This only raises the flag; the work happens in the dismiss listener once
						// the dialog has closed.
						passwordConfirmed = true;
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		timeoutDialog = alertDialog.create();
		timeoutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (passwordConfirmed) {
					passwordConfirmed = false;
					// isInteractionBlocked sends the cancel and returns true here. The dialog is
					// therefore not reshown, and tradeReady is cleared, so the next confirmation
					// skips the password prompt unless settingsChanged is set.
					if (!isInteractionBlocked(dialogView)) { // 重新显示对话框
						((Dialog) dialog).show();
					} else {
						Logger.logDebugTag("HK_TradeUSStocks_CancelOrder", "showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.tradeReady = false;
					}
				}
			}
		});
		timeoutDialog.show();
	}
	
	@Override
	protected boolean isInteractionBlocked(View dialogView)
	{
		boolean result = true;

		// The entered password is stored in both app.tradePassword and the account before the
		// cancel is sent.
		EditText edit = (EditText) dialogView.findViewById(R.id.edit_password);
		app.tradePassword = edit.getText().toString();
		app.tradeAccountBase.password = edit.getText().toString();
		sendCancelRequest();
		
		return result;
	}

	protected void sendCancelRequest()
	{
		Logger.logDebugTag("HK_TradeUSStocks_CancelOrder","sendCancelRequest");
		
		String mSubAccount = new String();
		String szStockID = listDetailData.get(8).toString();
		String mStockCode = new String();
		String mDelegateID = listDetailData.get(10).toString();
		int mBuySell = Integer.valueOf(listExtendData.get(20).toString());
		String mPrice = listDetailData.get(39).toString();
		int mCurrency = Integer.valueOf(listExtendData.get(7).toString());
		// Quantity and after-hours default to 0. A bad quantity also leaves after-hours at 0,
		// because both parses share one try block.
		int mQTY = 0;
		int mAfterHours = 0;
		try
		{
			mQTY = Integer.parseInt(listDetailData.get(38).toString());
			mAfterHours = Integer.parseInt(listExtendData.get(60).toString());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Logger.logErrorTag("HK_TradeUSStocks_CancelOrder","Line 311");
		}

		showProgress();
		mSubAccount = app.tradeAccountBase.findSubAccountName(9);
		app.tradeSession.setHandler(messageHandler);
		// Extended key 7 is passed in the currency argument position, and mStockCode is sent as
		// the empty string it was initialised to.
		app.tradeSession.queryCancelable(mSubAccount, mDelegateID, mStockCode, szStockID, mCurrency, mBuySell, mQTY, mPrice, mAfterHours);
	}

	protected void handleDataMessage(Message msg)
	{
		// A list page arrives: busy is cleared first so scrolling can request again.
		// remove(Object) compares maps by content and does nothing when the row is already gone,
		// for example after a reset cleared the lists.
		if (msg.arg1 == 7){
			if (busy) {
				busy = false;
				stateListener.showLoadingFooter(false);
			}
			if (pendingRemove) {
				pendingRemove = false;
				detailDataList.remove(listDetailData);
				extendDataList.remove(listExtendData);
				itemList.remove(selectedItem);
			}
			dataPacket = (RecordTable) msg.obj;

			loadListData();
			stateListener.notifyDataSetChanged();
		}
		else if (msg.arg1 == 28){
			Logger.logDebugTag("HK_TradeUSStocks_CancelOrder","proc_MSG_UPDATE_DATA  Func_DisEntrust");
			hideProgress();
			lockDialog = new AlertDialog.Builder(app.mainTabHost)
			.setMessage("撤单请求已发送！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					pendingRemove = true;
					app.tradeBusy = false;
					sendListRequest(1);
				}
			}).create();
			lockDialog.show();
		}
	}

	@Override
	protected void onErrorMessage(Message msg)
	{
		// An error empties the list. The first error triggers one reload with pendingRemove set;
		// if that reload also fails, the flag is found set and cleared, and no further request is
		// made.
		super.onErrorMessage(msg);
		detailDataList.clear();
		extendDataList.clear();
		itemList.clear();
		stateListener.toggleNullFooter();
		stateListener.notifyDataSetChanged();
		if (pendingRemove) {
			pendingRemove = false;
			return;
		}
		pendingRemove = true;
		app.tradeBusy = false;
		sendListRequest(1);
	}

	public void clearLists()
	{
		// Resets the paging offsets so the next request starts from record 0.
		startIndex = 0;
		listBase = 0;
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}
		if (detailDataList != null && detailDataList.size() > 0){
			detailDataList.clear();
		}
		if (extendDataList != null && extendDataList.size() > 0){
			extendDataList.clear();
		}
		stateListener.notifyDataSetChanged();
	}
	public void setHostActivity(TradeTabHost_Base activity)
	{
		tabHost = activity;
	}
	public int getColorByType(int type)
	{
		int color = Color.BLACK;
		// Types 1, 5, 48 and 50 are red, types 2, 6, 49 and 51 are green, and any other value is
		// black.
		if (type == 1 || type == 5 || type == 48 || type == 50) {
			color = TradeColors.colorRed;
		}
		else if (type == 2 || type == 6 || type == 49 || type == 51) {
			color = TradeColors.colorGreen;
		}
		return color;
	}
	
	/**
	 * extendTitles and extendKeys are parallel arrays; loadExtendInfo walks them together by
	 * index.
	 */
	private static final CharSequence[] extendTitles = { "市场代码", "买卖类别", "交易盘别", "改单标志", "交易币种" };

	private static final int[] 		  extendKeys = { 7,
														 20, 
														 60, 													
														 49, 
														 6 };

	/**
	 * startIndex is the server offset of the next request, pageSize the rows it asks for, and
	 * listBase the list index where its rows are written.
	 */
	protected int totalCount, startIndex = 0, pageSize = 50;
	protected int listBase = 0;
	protected ArrayList<Integer> rowOffsets = new ArrayList<Integer>();
	protected int visibleCount = 0, firstVisibleItem = 0, currentCount = 0;	//当前可见ListView项目
	protected RecordTable dataPacket = new RecordTable();

	Handler messageHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			// what 200 carries data, 201 errors, 202 to 204 lock, timeout and disconnect, and 104
			// a re-login request. super.handleMessage runs after every case.
			switch (msg.what)
			{
			case 200:
				handleDataMessage(msg);
				break;
			case 201:
				onErrorMessage(msg);
				break;
			case 202:
				onLockMessage(msg);
				break;
			case 203:
				onTimeoutMessage(msg);
				break;
			case 204:
				onDisconnectMessage(msg);
				break;
			case 104:
				app.showReloginDialog(app.mainTabHost, msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler reloadHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			// Quote updates are applied only when app.tradeStocks holds at least one entry.
			case 100:
				if (app.tradeStocks.size() >= 1)
				{
					applyPendingUpdates();
				}
				break;
			}
		}
	};

}
