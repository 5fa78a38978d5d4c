/*
 * Shows a queryable list of appliable IPO records for a chosen date range, and hands a tapped
 * row's code to the buy tab of the IPO activity. After inflation it loads column config from app,
 * builds the header and list, and wires up the date pickers, the query button, paging on scroll
 * and row clicks. The query button and scroll paging both go through sendRequest, which starts a
 * statement query on app.tradeSession with this view's handler. A reply with arg1 160 replaces
 * recordData and rebuilds three parallel lists: itemList, detailList and extendList. Error, lock,
 * timeout and disconnect replies end the loading state and may show a dialog.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeIPO_Appliable extends HK_TradeBuySell_Base {
	/**
	 * Function id handed to app.loadTradeConfig in initConfig, which loads this list's titles,
	 * display names and field ids.
	 */
	public int funcId = 10030;

	/**
	 * Detail map of the last clicked row, taken from detailList at the clicked index; openDetail
	 * reads it.
	 */
	Map<String, String> detailData;
	Map<String, String> extendData;

	TradeListItemView.CellTable selectedItem;
	/**
	 * Overwritten with column 20 of every row that loadDetail reads, so after a load it holds the
	 * last row's value.
	 */
	protected int sequence;
	protected Intent pendingIntent = null;
	protected View selectedView;

	/**
	 * scrollX keeps the visible item count and scrollY the first visible position, both set on
	 * every onScroll.
	 */
	protected int scrollX = 0;
	protected int scrollY = 0;

	// 用于上拉加载
	protected int itemCount = 0;
	/**
	 * Set from app.tradeCodeCount when a result loads; scroll paging asks for more only while the
	 * adapter holds fewer rows than this.
	 */
	protected int totalNum;
	protected int pageSize = 50;
	protected int lastRequestY = 0; // 记录前一次请求时的位置
	protected boolean isLoading; // 标识正在加载远程数据

	protected Button queryButton;
	protected Button dateStartButton;
	protected Button dateEndButton;
	protected View.OnClickListener queryClickListener;
	protected View.OnClickListener dateStartClickListener;
	protected View.OnClickListener dateEndClickListener;
	protected int startYear;
	protected int endYear;
	protected int startMonth;
	protected int endMonth;
	protected int startDay;
	protected int endDay;
	protected String startDateText;
	protected String endDateText;
	/**
	 * Button labels as inflated, kept so updateDateText can rebuild label plus date rather than
	 * append to an earlier date.
	 */
	protected String startButtonOriginalText;
	protected String endButtonOriginalText;
	public HVListView listView;
	/**
	 * itemList, detailList and extendList are parallel: entry i of each comes from row i of
	 * recordData, and the click listener indexes all three with the same position.
	 */
	public ArrayList<TradeListItemView.CellTable> itemList;
	protected ArrayList<Map<String, String>> detailList; // detailInfo
															// data
	protected ArrayList<Map<String, String>> extendList;
	/**
	 * Result table of the latest query; onQueryResult replaces it wholesale.
	 */
	protected RecordTable recordData;
	protected TradeListAdapter adapter;
	/**
	 * Stays -1 until a row is clicked.
	 */
	protected int selectedPos;

	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;

	// 存放列表Head标题的数组
	private CharSequence[] headTitles;

	// 存放明细字段编号的数组
	private int[] detailIndexes;

	// 存放列表标题key的数组
	private CharSequence[] detailKeys;

	/**
	 * Starts with an empty table so the loaders have something to read before the first result,
	 * and binds activity to the shared IPO activity.
	 */
	public TradeIPO_Appliable(Context context) {
		super(context);
		recordData = new RecordTable();
		selectedPos = -1;
		this.activity = app.tradeIpoActivity;
	}

	public TradeIPO_Appliable(Context context, AttributeSet attrs) {
		super(context, attrs);
		recordData = new RecordTable();
		selectedPos = -1;
		this.activity = app.tradeIpoActivity;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Log.d("TradeBuySell_ChangeOrder_Base", "onFinishInflate");

		// Order matters: initListHeader needs headTitles from initConfig and listView from
		// initViews, and initListeners needs the buttons and listView that initViews finds.
		initConfig();
		initViews();
		initListHeader();
		initListeners();
	}

	/**
	 * 初始化基本配置数据及相关数据
	 */
	public void initConfig() {

		// The three arrays are read back from app after funcId's config loads; detailKeys and
		// detailIndexes are used pairwise by index in loadDetail.
		app.loadTradeConfig(funcId);
		headTitles = app.tradeCategoryNames;
		detailKeys = app.tradeDisplayNames;
		detailIndexes = app.tradeDisplayIds;

	}

	protected void initListHeader() {
		LinearLayout mListHeader = (LinearLayout) findViewById(R.id.listheader);
		mListHeader.removeAllViews();

		LinearLayout mListHeaderItem = (LinearLayout) LayoutInflater.from(
				context).inflate(R.layout.tradehv_list_item, null);

		LinearLayout mListFixedHeader = (LinearLayout) mListHeaderItem
				.findViewById(R.id.item1);

		LinearLayout mListMovableHeader = (LinearLayout) mListHeaderItem
				.findViewById(R.id.head);
		mListHeaderItem.setVerticalGravity(Gravity.CENTER);
		mListFixedHeader.setVerticalGravity(Gravity.CENTER);
		mListMovableHeader.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams fixedParams = mListFixedHeader.getLayoutParams();
		// The fixed column is 100 wide and the movable header is 100 per remaining title: with 6
		// titles that is 100 plus 500.
		fixedParams.width = 100;
		mListFixedHeader.removeAllViews();
		mListFixedHeader.setLayoutParams(fixedParams);
		mListFixedHeader.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams movableParams = mListMovableHeader.getLayoutParams();
		movableParams.width = 100 * (headTitles.length - 1);
		mListMovableHeader.setLayoutParams(movableParams);

		if (headTitles != null) {
			TextView headview0 = new TextView(context);
			LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
					100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
			headview0.setGravity(Gravity.CENTER);
			headview0.setTextSize((int) getResources().getDimension(
					R.dimen.font_xmid));
			// The first title goes to the fixed column; the rest go to the movable part.
			headview0.setText(headTitles[0]);
			mListFixedHeader.addView(headview0, layoutParams0);

			for (int i = 1; i < headTitles.length; i++) {
				TextView headview = new TextView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						100, ViewGroup.LayoutParams.WRAP_CONTENT, 17);
				headview.setGravity(Gravity.CENTER);
				headview.setTextSize((int) getResources().getDimension(
						R.dimen.font_xmid));
				headview.setText(headTitles[i]);
				mListMovableHeader.addView(headview, layoutParams);
			}
		} else {
			Log.e("TradeIPO_Appliable", "heads==null!");
		}

		mListHeader.addView(mListHeaderItem);

		// 设置HListView的头与内容同滑
		listView.headerView = mListMovableHeader;
		// The list gets the movable header's width computed above, e.g. 500 for 6 titles, so
		// header and rows span the same width.
		listView.setWidth(movableParams.width);
	}

	protected void initViews() {

		// Each view is looked up only while still null, so calling initViews again reuses the
		// existing views.
		if (queryButton == null) {
			queryButton = (Button) findViewById(R.id.btn_query);
		}
		if (dateStartButton == null) {
			dateStartButton = (Button) findViewById(R.id.btn_date_start);
		}
		if (dateEndButton == null) {
			dateEndButton = (Button) findViewById(R.id.btn_date_end);
		}
		// The lists and adapter are created once, with the list view; the adapter shares itemList,
		// so rows change through add or clear followed by notifyDataSetChanged.
		if (listView == null) {
			listView = (HVListView) findViewById(R.id.listview);
			itemList = new ArrayList<TradeListItemView.CellTable>();
			detailList = new ArrayList<Map<String, String>>();
			extendList = new ArrayList<Map<String, String>>();

			adapter = new TradeListAdapter(app, context, handler, listView,
					itemList, 32);
			listView.setAdapter(adapter);
			adapter.showLoadingFooter(false);
		}

		// The default range ends today and starts one month back plus one day: on 15 March the
		// start is 16 February.
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);
		calendar.add(Calendar.MONTH, -1);
		calendar.add(Calendar.DATE, 1);
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DATE);
		// Calendar months are 0-based, so 1 is added; this year/month/day text is what sendRequest
		// passes to queryStatement.
		startDateText = startYear + "/"
				+ DataUtil.formatTwoDigits(startMonth + 1) + "/"
				+ DataUtil.formatTwoDigits(startDay);
		endDateText = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1)
				+ "/" + DataUtil.formatTwoDigits(endDay);

		Button button = (Button) findViewById(R.id.btn_date_start);
		// The label is captured before the date is appended, for updateDateText to reuse.
		startButtonOriginalText = button.getText().toString();
		button.setText(button.getText() + "" + startYear + "年"
				+ DataUtil.formatTwoDigits(startMonth + 1) + "月"
				+ DataUtil.formatTwoDigits(startDay) + "日");

		button = (Button) findViewById(R.id.btn_date_end);
		endButtonOriginalText = button.getText().toString();
		button.setText(button.getText() + "" + endYear + "年"
				+ DataUtil.formatTwoDigits(endMonth + 1) + "月"
				+ DataUtil.formatTwoDigits(endDay) + "日");

	}

	protected void initListeners() {

		dateStartClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts at the stored date, so reopening it shows the last choice.
				new DatePickerDialog(app.tradeIpoActivity.getParent(), startDateListener,
						startYear, startMonth, startDay).show();
			}
		};
		dateStartButton.setOnClickListener(dateStartClickListener);

		dateEndClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(app.tradeIpoActivity.getParent(), endDateListener,
						endYear, endMonth, endDay).show();
			}
		};
		dateEndButton.setOnClickListener(dateEndClickListener);

		queryClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing tradeBusy first keeps sendRequest from taking its busy early return;
				// initConfig reloads the config before a fresh type 1 query.
				app.tradeBusy = false;
				initConfig();
				sendRequest(1);
			}
		};
		queryButton.setOnClickListener(queryClickListener);

		// 下拉加载的滚动监听
		scrollListener = new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				scrollX = visibleItemCount;
				scrollY = firstVisibleItem;

			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging happens only when scrolling stops, no load is in flight and fewer rows
				// than totalNum are held.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (!isLoading) {
						itemCount = adapter.getCount();
						if (itemCount < totalNum) {
							// isLoading and the footer are set only when the first visible
							// position is not above the last request position; the request itself
							// goes out either way and records the new position.
							if (lastRequestY <= scrollY) {
								isLoading = true;
								adapter.showLoadingFooter(true);
							}

							pageSize = 50;
							lastRequestY = scrollY;
							// Type 0 leaves the current lists in place inside sendRequest.
							sendRequest(0);
						}
					}
				}
			}
		};

		// 列表单击监听事件
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Positions at or beyond itemList size have no backing row and are ignored.
				if (pos < itemList.size()) {
					Log.d("TradeIPO_Appliable", "onItemClick--->pos = " + pos);
					selectedView = view;
					selectedPos = pos;
					selectedItem = itemList.get(pos);
					detailData = detailList.get(pos);
					extendData = extendList.get(pos);
					// openDetail runs only when both parallel maps exist for this position.
					if (detailData != null && extendData != null) {
						openDetail();
					} else {
						Log.e("TradeIPO_Appliable",
								"mListDetailData==null || mListExtendData==null");
					}
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void loadListData() {
		Map<String, String> detail = null;
		Map<String, String> extend = null;
		TradeListItemView.CellTable item = null;
		// A zero count means no rows, so all three lists are emptied.
		totalNum = app.tradeCodeCount;

		if (totalNum == 0) {
			detailList.clear();
			extendList.clear();
			itemList.clear();
		}
		Log.d("TradeIPO_Appliable", "loadListData total = " + totalNum
				+ " : RecNum = " + recordData.getRowCount());

		recordData.getRowCount();
		// Appends one entry per table row to all three lists; on the first null detail map it
		// returns without notifying the adapter.
		for (int pos = 0; pos < recordData.getRowCount(); ++pos) {
			detail = loadDetail(pos);
			if (detail == null) {
				Log.e("TradeIPO_Appliable", "loadDetailInfo = null");
				return;
			}
			detailList.add(detail);

			extend = loadExtend(pos);
			if (detail == null) {
				Log.e("TradeIPO_Appliable", "loadExtendInfo = null");
				return;
			}
			extendList.add(extend);

			item = buildListItem(detail);
			itemList.add(item);
		}

		// Needed because the adapter holds itemList by reference and must redraw after the
		// appends.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 将数据封装为ListItem的数据
	 * 
	 * @param detailData
	 *            返回的明细数据
	 * @return
	 */
	protected TradeListItemView.CellTable buildListItem(Map<String, String> detailData) {
		TradeListItemView.CellTable item;

		item = new TradeListItemView.CellTable();
		// One cell per category code: tradeDisplayMap turns the code into the display name that
		// loadDetail used as the key, so a missing key yields a null cell.
		for (int i = 0; i < app.tradeCategoryCodes.size(); ++i) {
			item.addItem(detailData.get(app.tradeDisplayMap.get(app.tradeCategoryCodes.get(i))), 90, Color.BLACK);
		}

		return item;
	}

	/**
	 * 通过第几行，来取出当前行的详细数据
	 * 
	 * @param pos
	 * @return
	 */
	protected Map<String, String> loadDetail(int pos) {

		HashMap<String, String> data;
		String key = null;

		// Returns null for a missing table or a negative row, which makes loadListData stop.
		if (recordData == null || pos < 0) {
			return null;
		}

		data = new HashMap<String, String>();
		// seekRow moves the table cursor, so the reads below come from row pos.
		recordData.seekRow(pos);
		// detailKeys[i] names the field and detailIndexes[i] gives its column, so both arrays need
		// the same length.
		for (int i = 0; i < detailKeys.length; i++) {
			key = detailKeys[i].toString();
			new String();
			data.put(key, recordData.getString(detailIndexes[i]));
		}
		sequence = recordData.getInt(20);

		return data;
	}

	/**
	 * Key and column arrays for loadExtend, paired by position like detailKeys and detailIndexes.
	 */
	private static final CharSequence[] emptyCharSeqs = new CharSequence[] {};
	private static final int[] emptyInts = new int[] {};

	/**
	 * 取出扩展字段，存于Map中
	 * 
	 * @param pos
	 * @return
	 */
	protected Map<String, String> loadExtend(int pos) {

		HashMap<String, String> data = null;
		String key;
		int index;

		if (recordData == null || pos < 0) {
			return null;
		}

		data = new HashMap<String, String>();
		recordData.seekRow(pos);

		// emptyCharSeqs[i] is the key and emptyInts[i] the column, so the arrays must have equal
		// length.
		for (int i = 0; i < emptyCharSeqs.length; ++i) {
			key = emptyCharSeqs[i].toString();
			new String();
			index = emptyInts[i];

			// 字段60和40按整数取值
			if (index == 60) {
				data.put(key, String.valueOf(recordData.getInt(index)));
			} else if (index == 40) {
				data.put(key, String.valueOf(recordData.getInt(index)));
			} else {
				data.put(key, recordData.getString(index));
			}
		}
		return data;
	}

	public void sendRequest(int type) {
		// A set tradeBusy flag makes this call do nothing and clears the flag, so the next call
		// goes through.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}

		// An empty date text stops the request before anything is cleared.
		if (startDateText.length() == 0 || endDateText.length() == 0) {
			Log.e("TradeIPO_Appliable", "SendRequest: Date is null!");
			return;
		}

		Log.d("TradeIPO_Appliable", "SendRequest");

		{
			// A non-zero type is a fresh query: the lists are emptied and the paging position is
			// reset.
			if (type != 0) {
				detailList.clear();
				extendList.clear();
				itemList.clear();
				lastRequestY = 0;
			}

			isLoading = true;
			adapter.showLoadingFooter(true);
		}

		// Set before the query so that replies arrive in handleMessage below.
		app.tradeSession.setHandler(handler);

		app.tradeSession.queryStatement(startDateText, endDateText);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread creating this view, so the
	 * callbacks below run on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				onQueryResult(msg);
				break;

			// 服务器返回出错
			case 201: // 服务器返回出错
				onErrorMessage(msg);
				break;

			case 202: // 交易帐号被锁定
				onLockMessage(msg);
				break;

			case 203: // 服务器通讯超时
				onTimeoutMessage(msg);
				break;

			case 204: // 服务器断开连接
				onDisconnectMessage(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onQueryResult(Message msg) {

		// Loading ends for any result, even one whose arg1 is not 160.
		if (isLoading) {
			isLoading = false;
		}
		if (adapter != null) {
			adapter.showLoadingFooter(false);
		}
		// Only arg1 160 reloads: the list is cleared and rebuilt from the new table, so each
		// result replaces the rows rather than appending to them.
		if (msg.arg1 == 160) {
			Log.d("TradeIPO_Appliable",
					"proc_MSG_UPDATE_DATA--->Func_IPO_Query_Appliable");
			clearList();
			recordData = (RecordTable) msg.obj;
			loadListData();
		}

	}

	@Override
	protected void onErrorMessage(Message msg) {
		// Each failure handler ends loading, hides progress and closes dialogs before deciding
		// whether to alert.
		if (isLoading) {
			isLoading = false;
			adapter.showLoadingFooter(false);
		}

		hideProgress();

		closeAllDialogs();

		// No alert once trade has exited, and an empty message shows nothing.
		if (!app.mainTabHost.isTradeExited()) {
			String message = (String) msg.obj;
			if (message.length() > 0)
				AlertDialogHelper.show(context, "提示", message);
		}
	}

	@Override
	protected void onTimeoutMessage(Message msg) {
		if (isLoading) {
			isLoading = false;
			adapter.showLoadingFooter(false);
		}

		hideProgress();

		closeAllDialogs();

		if (!app.mainTabHost.isTradeExited()) {
			// Confirming resets trade through mainTabHost.
			new AlertDialog.Builder(app.tradeIpoActivity.getParent())
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							app.mainTabHost.resetTrade();
						}
					}).create().show();
		}
	}

	@Override
	protected void onLockMessage(Message msg) {
		Log.d("TradeIPO_Appliable", "proc_MSG_LOCK");
		if (isLoading) {
			isLoading = false;
			adapter.showLoadingFooter(false);
		}

		hideProgress();

		closeAllDialogs();

		if (!app.mainTabHost.isTradeExited()) {
			new AlertDialog.Builder(app.tradeIpoActivity.getParent())
					.setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							app.mainTabHost.resetTrade();
						}
					}).create().show();
		}
	}

	@Override
	protected void onDisconnectMessage(Message msg) {

		Log.d("TradeIPO_Appliable", "proc_MSG_DISCONNECT");
		if (isLoading) {
			isLoading = false;
			adapter.showLoadingFooter(false);
		}

		hideProgress();

		closeAllDialogs();

		if (!app.mainTabHost.isTradeExited()) {
			// Not cancelable, so it closes only through its button, which resets trade.
			new AlertDialog.Builder(app.tradeIpoActivity.getParent())
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							app.mainTabHost.resetTrade();
						}
					}).create()

					.show();
		}
	}

	/**
	 * 清空list
	 */
	public void clearList() {
		// Resets the paging position and empties all three lists together so they stay aligned;
		// adapter must already exist, so initViews has to run first.
		lastRequestY = 0;
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}
		if (detailList != null && detailList.size() > 0) {
			detailList.clear();
		}
		if (extendList != null && extendList.size() > 0) {
			extendList.clear();
		}
		adapter.notifyDataSetChanged();
	}

	public void openDetail() {
		if (detailData != null) {
			// Takes the value stored under the display name mapped from key 8 as the code,
			// switches to the buy tab and hands the code to buyView.
			String code = detailData.get(app.tradeDisplayMap.get(8)).toString();
			app.tradeIpoActivity.clickTab(app.tradeIpoActivity.buyTab);
			app.tradeIpoActivity.currentIndex = 2;
			app.tradeIpoActivity.buyView.loadFromAppliableList(code);
		}

	}

	// 开始日期监听事件
	public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// Stores the picked date, rebuilds the query text with the 0-based month shifted by
			// one, and refreshes the button label.
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			startDateText = startYear + "/"
					+ DataUtil.formatTwoDigits(startMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(startDay);
			updateDateText(R.id.btn_date_start, startYear, startMonth, startDay);

		}
	};

	// 结束日期监听事件
	public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			endDateText = endYear + "/"
					+ DataUtil.formatTwoDigits(endMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(endDay);
			updateDateText(R.id.btn_date_end, endYear, endMonth, endDay);

		}
	};

	public void updateDateText(int id, int year, int month, int day) {
		Button button = (Button) findViewById(id);
		if (button != null) {
			if (id == R.id.btn_date_start) {
				// Resets to the inflated label first so the new date replaces the old one instead
				// of being appended after it.
				button.setText(startButtonOriginalText);
			} else if (id == R.id.btn_date_end) {
				button.setText(endButtonOriginalText);
			}
			// Month is shown plus one because pickers give 0-based months: month 0, day 5 shows as
			// 1月5日.
			button.setText(button.getText() + "" + year + "年" + (month + 1) + "月"
					+ day + "日");

		}
	}

}
