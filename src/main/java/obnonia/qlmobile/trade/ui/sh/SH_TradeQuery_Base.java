/*
 * Provides the shared machinery for the Shanghai trade query pages: a date-range picker, a paged,
 * scrollable record list and a detail popup. onFinishInflate runs loadColumns, bindViews and
 * setListeners in that order. Subclasses override bindViews to install the adapter and header,
 * requestData to send a query, and refreshRows to turn the received RecordTable into rows. Replies
 * come back as Messages on the handler, which routes them by what-code to onUpdateData, onError,
 * onLock, onTimeout, onDisconnect or onMessage. Paging state (requestOffset, pageSize, isLoading,
 * scroll positions) is shared by the scroll listener, requestData and refreshRows, while rowMaps
 * and rowItems stay index-aligned with the list.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**上海的交易查询中所有页面的父类*/
public class SH_TradeQuery_Base extends LinearLayout {

	/*应用程序上下文,*/
	protected QLMobile app;
	/**
	 * Context given to the constructor; subclasses pass it to their TradeListAdapter.
	 */
	protected Context context;
	/*所属的查询活动*/
	public SH_TradeQueryActivity activity;
	/*按钮区布局*/
	protected RelativeLayout searchBtnLayout;
	/*查询按钮*/
	protected Button queryButton;
	/**
	 * Assigned in setListeners and attached to queryButton there.
	 */
	protected OnClickListener queryClickListener;
	/*查询开始时间按钮*/
	protected Button dateStartButton;
	/**
	 * Assigned in setListeners but not attached by the base class; subclasses attach it to
	 * dateStartButton.
	 */
	protected OnClickListener dateStartClickListener;
	/*查询结束时间按钮*/
	protected Button dateEndButton;
	protected OnClickListener dateEndClickListener;
	/*查询开始及结束的年月日*/
	protected int startYear, endYear;
	/**
	 * Months follow Calendar and DatePicker numbering, 0 for January, so every display and request
	 * string adds 1.
	 */
	protected int startMonth, endMonth;
	protected int startDay, endDay;
	/*查询开始及结束的日期字符串YYYY/MM/dd*/
	protected String startDateText, endDateText;
	/*查询按钮的默认显示的文字*/
	protected String defaultStartText, defaultEndText;

	/*查询列表*/
	protected ListView listView;
	/*交易记录*/
	protected RecordTable tradeData;
	/*查询交易的类别代码*/
	public int tradeType;

	/*记录查询的起始条数*/
	protected int requestOffset;
	/*记录已加载的条数*/
	protected int loadedCount;
	/*每次刷新时获取的条数*/
	protected int pageSize;

	/*交易面板的头标题*/
	public CharSequence[] headerTitles;
	/*显示的字段名*/
	public CharSequence[] columnNames;
	/*显示的字段对应的代码数字*/
	public int[] columnKeys;
	/*列表对象*/
	protected TradeListAdapter adapter;
	/*每行的数据列表*/
	protected ArrayList<TradeListItemView.CellTable> rowItems;
	/*行记录*/
	protected ArrayList<Map<Integer, String>> rowMaps;

	/*是否加载中*/
	protected boolean isLoading;
	/**最后解析的一行中代码为20的字段值*/
	protected int lastValue;
	/*等待对话框*/
	protected Dialog loadingDialog;

	/*交易列表滚动条监听器*/
	protected AbsListView.OnScrollListener scrollListener;
	/**
	 * Updated from onScroll, but onScrollStateChanged and refreshRows overwrite it with
	 * app.tradeCodeCount.
	 */
	protected int totalItemCount;
	protected int visibleItemCount = 0;
	protected int firstVisibleItem = 0;
	/*点击列表项的事件响应*/
	protected AdapterView.OnItemClickListener itemClickListener;
	protected TradeDetailDialog detailDialog;
	/**
	 * True when the last list item is visible; set in onScroll and read when scrolling stops to
	 * decide whether to fetch the next page.
	 */
	protected boolean atListEnd = false;
	/*消息句柄*/
	protected Handler handler;

	/*返回按钮的点击事件*/
	protected OnClickListener backClickListener;
	protected Intent intent = null;
	/*查询头文字的ID*/
	protected static final int[] headerTextIds = new int[] { R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3,
			R.id.listheader_txt_4, R.id.listheader_txt_5 };

	/**
	 * Both constructors set the same initial paging state and handler. The no-argument Handler
	 * binds to the constructing thread's looper, so replies are handled on that thread.
	 */
	public SH_TradeQuery_Base(Context context) {
		super(context);
		//--------------------
		visibleItemCount = 0;
		firstVisibleItem = 0;
		loadedCount = 0;
		// Each request asks for pageSize records starting at requestOffset.
		pageSize = 50;
		requestOffset = 0;
		atListEnd = false;
		//--------------------
		tradeData = new RecordTable();
		//--------------------
		handler = new Handler() {
			// Dispatches by msg.what; any code other than the six listed gets only the default
			// Handler behaviour.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					onUpdateData(msg);
					break;
				case 201:
					onError(msg);
					break;
				case 202:
					onLock(msg);
					break;
				case 203:
					onTimeout(msg);
					break;
				case 204:
					onDisconnect(msg);
					break;
				case 210:
					onMessage(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};//end handler
		// The cast requires the application object to be a QLMobile, which carries the trade
		// session, flags and list configuration used throughout.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Same initialization as the single-argument constructor, for inflation with XML attributes.
	 */
	public SH_TradeQuery_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		//--------------------
		visibleItemCount = 0;
		firstVisibleItem = 0;
		loadedCount = 0;
		pageSize = 50;
		requestOffset = 0;
		atListEnd = false;
		//--------------------
		tradeData = new RecordTable();
		//--------------------
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					onUpdateData(msg);
					break;
				case 201:
					onError(msg);
					break;
				case 202:
					onLock(msg);
					break;
				case 203:
					onTimeout(msg);
					break;
				case 204:
					onDisconnect(msg);
					break;
				case 210:
					onMessage(msg);
					break;
				}
				super.handleMessage(msg);
			}
		};//end handler

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Looks up the buttons and list; the null checks make a later call reuse them. It creates the
	 * empty row lists together with the list, then fills the default date range. Each date
	 * button's original label is saved before the date is appended, so updateDateButton can
	 * rebuild the text instead of stacking dates.
	 */
	protected void bindViews() {
		searchBtnLayout = (RelativeLayout) findViewById(R.id.search_btn_layout);

		if (queryButton == null) {
			queryButton = (Button) findViewById(R.id.btn_query);
		}

		if (dateStartButton == null) {
			dateStartButton = (Button) findViewById(R.id.btn_date_start);
		}

		if (dateEndButton == null) {
			dateEndButton = (Button) findViewById(R.id.btn_date_end);
		}

		if (listView == null) {//交易记录列表
			listView = (ListView) findViewById(R.id.listview);
			listView.setDivider(null);
			// rowItems feeds the adapter and rowMaps holds the same rows keyed by field code. Both
			// must keep the same indexes, since a clicked position is looked up in rowMaps.
			rowItems = new ArrayList<TradeListItemView.CellTable>();
			rowMaps = new ArrayList<Map<Integer, String>>();
		}

		//设置查询日期的默认范围
		getCurrDate();

		// Month index 2 and day 7 append "03月07日" after the year.
		Button tmpDate = (Button) findViewById(R.id.btn_date_start);
		defaultStartText = tmpDate.getText().toString();
		tmpDate.setText(tmpDate.getText() + "" + startYear + "年" + DataUtil.formatTwoDigits(startMonth + 1)
				+ "月" + DataUtil.formatTwoDigits(startDay) + "日");
		tmpDate = (Button) findViewById(R.id.btn_date_end);
		defaultEndText = tmpDate.getText().toString();
		tmpDate.setText(tmpDate.getText() + "" + endYear + "年" + DataUtil.formatTwoDigits(endMonth + 1)
				+ "月" + DataUtil.formatTwoDigits(endDay) + "日");
	}

	//设置各种点击事件，如有不同，需在子类重写此方法即可
	protected void setListeners() {
		//返回按钮点击
		backClickListener = new OnClickListener() {
			// Returns to the activity's main list; this listener is created but not attached here.
			public void onClick(View v) {
				activity.showMainList();
			}
		};//end backClickListener

		//查询按钮点击
		queryClickListener = new OnClickListener() {
			public void onClick(View v) {
				// Reloads the column configuration and clears app.tradeBusy first, because the
				// subclasses' requestData only resets that flag and sends nothing while it is set.
				// Argument 1 starts a fresh query from offset 0.
				loadColumns();
				app.tradeBusy = false;
				requestData(1);
			}
		};
		queryButton.setOnClickListener(queryClickListener);

		//日期选择按钮，查询起始日期
		dateStartClickListener = new OnClickListener() {

			public void onClick(View v) {
				// The dialog is created on the parent activity with the current start date
				// preselected; the chosen date arrives in startDateListener.
				new DatePickerDialog(activity.getParent(), startDateListener, startYear, startMonth,
						startDay).show();
			}
		};//end dateStartClickListener
		//日期选择按钮，查询结束日期
		dateEndClickListener = new OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(activity.getParent(), endDateListener, endYear, endMonth, endDay)
						.show();
			}
		};//end dateEndClickListener

		//滚动到列表尾部监听器
		scrollListener = new AbsListView.OnScrollListener() {
			// Example: firstItem 40, visibleCount 10 and totalCount 50 give 40 + 10 == 50, so the
			// list counts as at its end.
			public void onScroll(AbsListView lv, int firstItem, int visibleCount, int totalCount) {
				//当前可见
				visibleItemCount = visibleCount;
				//可见的第一项的ID
				firstVisibleItem = firstItem;
				//总的项目数
				totalItemCount = totalCount;
				//是否滚动到尾部
				atListEnd = ((visibleCount + firstItem) == totalCount);
			}

			public void onScrollStateChanged(AbsListView listViewArg, int scrollState) {
				// Fetches the next page only once scrolling stops at the end with no load running,
				// and only while fewer rows are loaded than app.tradeCodeCount.
				if (atListEnd && (scrollState == SCROLL_STATE_IDLE) && !isLoading) {
					loadedCount = adapter.getCount();
					totalItemCount = app.tradeCodeCount;
					if (loadedCount < totalItemCount) {
						//在查询结果的最后一行
						if (requestOffset <= firstVisibleItem) {
							isLoading = true;
							adapter.showLoadingFooter(true);
						}
						//设置获取记录的偏移量
						requestOffset = firstVisibleItem + visibleItemCount;
						requestData(0);
					}
				}
			}
		};//end scrollListener
		listView.setOnScrollListener(scrollListener);

		//点击列表项的点击提示
		itemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Ignores positions with no data row behind them, so rowMaps.get stays in range.
				if (position < rowItems.size()) {
					// Keeps at most one detail dialog open; the selected row and the column labels
					// are stored on the app object before the dialog is created.
					closeDetailDialog();
					app.tradeDetailRow = rowMaps.get(position);
					app.tradeDetailLabels = columnNames;
					detailDialog = new TradeDetailDialog(activity.getParent(), app);
					detailDialog.show();
				}
			}
		};//itemClickListener
		listView.setOnItemClickListener(itemClickListener);
	}

	/** 查询开始时间的改变监听器 */
	public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked date, rebuilds the request string as YYYY/MM/dd and refreshes the
		// button label; month index 4 and day 9 give "/05/09".
		public void onDateSet(DatePicker view, int year, int month, int day) {
			startYear = year;
			startMonth = month;
			startDay = day;
			//设置查询日期
			startDateText = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(startDay);
			updateDateButton(R.id.btn_date_start, startYear, startMonth, startDay);
		}
	};//end startDateListener

	/** 查询结束时间的改变监听器 */
	public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		// Same as the start listener, for the end of the range.
		public void onDateSet(DatePicker view, int year, int month, int day) {
			endYear = year;
			endMonth = month;
			endDay = day;
			//设置查询日期
			endDateText = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(endDay);
			updateDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
		}
	};//end endDateListener

	/**更新查询的日期按钮*/
	public void updateDateButton(int btnIds, int year, int month, int day) {
		// Resets the label to its saved default before appending the date, so repeated picks
		// replace the date rather than accumulate. An id other than the two date buttons gets the
		// date appended to its current text.
		Button tmp = (Button) findViewById(btnIds);
		if (tmp != null) {
			if (btnIds == R.id.btn_date_start) {
				tmp.setText(defaultStartText);
			} else if (btnIds == R.id.btn_date_end) {
				tmp.setText(defaultEndText);
			}
			tmp.setText(tmp.getText() + "" + year + "年" + DataUtil.formatTwoDigits(month + 1) + "月"
					+ DataUtil.formatTwoDigits(day) + "日");
		}
	}

	/**
	 * Hooks for subclasses: refreshRows turns tradeData into rows and requestData sends a query,
	 * where a non-zero state starts fresh. Both do nothing here.
	 */
	protected void refreshRows() {
	}

	protected void requestData(int state) {
	}

	public void loadColumns() {
		// Loads the configuration for tradeType into the app, then takes its header titles,
		// display names and field codes. columnNames and columnKeys are parallel arrays read index
		// by index.
		app.loadTradeListConfig(tradeType);
		headerTitles = app.tradeListCategoryNames;
		columnNames = app.tradeListDisplayNames;
		columnKeys = app.tradeListDisplayIds;
	}

	/**设置查询期间初始为上月同日至前一日*/
	protected void getCurrDate() {
		// The end date is yesterday and the start is the same day one month back. Calendar.add
		// clamps the day when the earlier month is shorter, so the 31st maps to that month's last
		// day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -1);
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);

		Calendar startCalendar = Calendar.getInstance();
		startCalendar.add(Calendar.MONTH, -1);
		startYear = startCalendar.get(Calendar.YEAR);
		startMonth = startCalendar.get(Calendar.MONTH);
		startDay = startCalendar.get(Calendar.DATE);

		//设置查询日期
		startDateText = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/"
				+ DataUtil.formatTwoDigits(startDay);
		endDateText = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/"
				+ DataUtil.formatTwoDigits(endDay);

		Logger.logDebugTag("TradeQuery_Base", "mDate_Start=" + startDateText + ", mDate_End="
				+ endDateText);
	}

	/**重置查询的日期范围及日期按钮文字*/
	public void resetDates() {
		// Builds the labels from the saved defaults, so it can run any number of times after
		// bindViews.
		getCurrDate();
		((Button) findViewById(R.id.btn_date_start)).setText(defaultStartText + startYear + "年"
				+ DataUtil.formatTwoDigits(startMonth + 1) + "月" + DataUtil.formatTwoDigits(startDay)
				+ "日");
		((Button) findViewById(R.id.btn_date_end)).setText(defaultEndText + endYear + "年"
				+ DataUtil.formatTwoDigits(endMonth + 1) + "月" + DataUtil.formatTwoDigits(endDay) + "日");
	}

	protected void dismissDialog() {
		// Nulling the field makes a second call a no-op.
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	/**
	 * With false it clears the loading flag, dismisses the waiting dialog and hides the loading
	 * footer. With true it only closes the detail dialog, which happens in every case.
	 */
	protected void finishRequest(boolean result) {
		if (!result) {
			if (isLoading) {
				isLoading = false;
			}
			dismissDialog();
			if (adapter != null) {
				adapter.showLoadingFooter(false);
			}
		}
		closeDetailDialog();
	}

	protected void onMessage(Message msg) {
	}

	protected void onUpdateData(Message msg) {
		Logger.logDebugTag("TradeQuery_Base", "proc_MSG_UPDATE_DATA");

		// Loading state is cleared before the type check, so a reply of an unlisted type still
		// ends the wait.
		finishRequest(false);
		//只处理这些查询类型返回的数据
		if (msg.arg1 == 3 || msg.arg1 == 5 || msg.arg1 == 4 || msg.arg1 == 9 || msg.arg1 == 14
				|| msg.arg1 == 15 || msg.arg1 == 8 || msg.arg1 == 6 || msg.arg1 == 16) {
			// msg.obj must be a RecordTable here; it replaces the previous page, and refreshRows
			// places its rows starting at requestOffset.
			tradeData = (RecordTable) msg.obj;
			refreshRows();
		}

	}

	protected void onError(Message msg) {
		Logger.logDebugTag("TradeQuery_Base", "proc_MSG_RET_ERROR");
		finishRequest(false);
		// An error empties the list and shows the empty footer. msg.obj must be a non-null String,
		// and an empty one suppresses the alert.
		rowMaps.clear();
		rowItems.clear();
		adapter.toggleNullFooter();
		adapter.notifyDataSetChanged();
		String content_error = (String) msg.obj;
		if (content_error.length() > 0) {
			AlertDialogHelper.show(activity.getParent(), "提示", content_error);
		}
	}

	protected void onTimeout(Message msg) {
		Logger.logDebugTag("TradeQuery_Base", "proc_MSG_TIMEOUT");// 超时处理
		// Acts only while a trade request is pending, and shows the dialog only if trading has not
		// been exited.
		if (app.tradeWaiting) {
			finishRequest(false);
			if (!app.mainTabHost.isTradeExited()) {
				app.shQueryActivity.showTimeoutDialog();
			}
		}
	}

	protected void onLock(Message msg) {
		Logger.logDebugTag("TradeQuery_Base", "proc_MSG_LOCK");// 交易锁死
		// Same pattern as onTimeout, showing the lock dialog.
		if (app.tradeWaiting) {
			finishRequest(false);
			if (!app.mainTabHost.isTradeExited()) {
				app.shQueryActivity.showLockDialog();
			}
		}
	}

	protected void onDisconnect(Message msg) {
		Logger.logDebugTag("TradeQuery_Base", "proc_MSG_DISCONNECT");// 连接断开
		// Same pattern as onTimeout, showing the disconnect dialog.
		if (app.tradeWaiting) {
			finishRequest(false);
			if (!app.mainTabHost.isTradeExited()) {
				app.shQueryActivity.showDisconnectDialog();
			}
		}
	}

	/**关闭交易记录详细信息时的对话框*/
	public void closeDetailDialog() {
		// Also called from finishRequest and before each new detail dialog is created.
		if (detailDialog != null && detailDialog.isShowing()) {
			detailDialog.cancel();
			detailDialog.dismiss();
			detailDialog = null;
		}
	}

	@Override
	protected void onFinishInflate() {
		// Order matters: subclass bindViews reads headerTitles set by loadColumns, and
		// setListeners attaches to the buttons and list that bindViews finds.
		super.onFinishInflate();
		loadColumns();
		bindViews();
		setListeners();
	}

}//end class
