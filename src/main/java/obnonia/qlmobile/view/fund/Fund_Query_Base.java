/*
 * Provides the shared machinery for paged trade-record lists. It loads column configuration from
 * the application object, finds the query button, the date buttons and the list view in the
 * inflated layout, and wires click, date and scroll listeners to them. onFinishInflate runs
 * loadColumns, initViews and initListeners in that order. Subclasses supply requestData and
 * refreshList. A reply arrives through onUpdateData, which stores the RecordTable in response and
 * calls refreshList to merge its rows into rowData and itemViews starting at startPos. When the
 * list comes to rest at its bottom it asks for more rows with requestData(0), and the query button
 * starts over with requestData(1).
 */
package obnonia.qlmobile.view.fund;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.trade.fund.TradeMessageHandler;
import obnonia.qlmobile.trade.ui.TradeDetailDialog;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView;

/**
 * Expects an inflated layout holding the ids looked up in initViews; if the list view or a date
 * button is absent, initViews throws a NullPointerException.
 */
public class Fund_Query_Base extends LinearLayout {

	// header text views, one per column
	protected static final int[] headerTextIds = {R.id.listheader_txt_1,
			R.id.listheader_txt_2,
			R.id.listheader_txt_3,
			R.id.listheader_txt_4,
			R.id.listheader_txt_5};

	/**
	 * The constructors cast the application context to QLMobile, so a host application of any
	 * other type throws ClassCastException.
	 */
	public QLMobile app;
	public Context context;
	
	protected RelativeLayout searchBtnLayout;
	protected Button queryButton;
	protected Button startDateButton, endDateButton;

	protected int startYear;
	protected int endYear;
	protected int startMonth;
	protected int endMonth;
	protected int startDay;
	protected int endDay;

	protected String startDate;
	protected String endDate;

	protected String originalStartText;
	protected String originalEndText;

	protected View.OnClickListener emptyClickListener;
	protected View.OnClickListener queryClickListener, startDateClickListener, endDateClickListener;

	protected TradeDetailDialog detailDialog;

	public TradeMessageHandler handler;
	protected ListView listView;
	/**
	 * itemViews and rowData run in parallel, so index n in each is the same record, and
	 * refreshList keeps them in step; both are created only when initViews first finds listView.
	 */
	protected ArrayList<TradeListItemView.CellTable> itemViews;
	protected ArrayList<Map<Integer, String>> rowData;
	protected TradeListAdapter adapter;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	/**
	 * True from a request until onLoadFinished(false) runs; while it is set, the scroll listener
	 * sends no further page request.
	 */
	protected boolean loading;
	protected Dialog progressDialog;
	/**
	 * Written from app.tradeCodeCount by refreshList and the scroll-state handler, and from the
	 * list's item count by onScroll, so its value depends on which ran last.
	 */
	protected int totalNum;
	public int functionId;
	public CharSequence[] headerTitles;
	public CharSequence[] columnNames;
	public int[] columnIds;
	protected int visibleCount = 0;
	protected int firstVisibleItem = 0;
	protected int loadedCount = 0;
	protected int pageSize = 50;
	/**
	 * Index in rowData where the first row of the next reply is written; a fresh query resets it
	 * to 0, and a next-page request moves it past the visible rows.
	 */
	protected int startPos = 0;
	protected boolean atBottom = false;
	/**
	 * Starts as an empty table so refreshList has something to read before the first reply
	 * arrives.
	 */
	protected RecordTable response = new RecordTable();

	public Fund_Query_Base(Context context)
	{
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}

	public Fund_Query_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app =  (QLMobile)context.getApplicationContext();
		this.context = context;
	}

	protected void initViews() {
		
		searchBtnLayout = (RelativeLayout)findViewById(R.id.search_btn_layout);

		// Each lookup is skipped when the field is already set, so a subclass can assign its own
		// button or list before calling this.
		if (queryButton == null) {
			queryButton = (Button) findViewById(R.id.btn_query);
		}

		if (startDateButton == null) {
			startDateButton = (Button) findViewById(R.id.btn_date_start);
		}

		if (endDateButton == null) {
			endDateButton = (Button) findViewById(R.id.btn_date_end);
		}

		if(listView == null) {
			listView = (ListView) findViewById(R.id.listview);
			listView.setDivider(null);
			this.itemViews = new ArrayList<TradeListItemView.CellTable>();
			this.rowData = new ArrayList<Map<Integer, String>>();
		}

		// Must run before the labels below are built, because they read the start and end date
		// fields it fills.
		getCurrDate();

		Button temp = (Button) findViewById(R.id.btn_date_start);
		// The layout's own label is saved so setDateButton can restore it before appending a new
		// date. Calendar months are zero-based, so month 0 shows as 01.
		originalStartText = temp.getText().toString();
		temp.setText(temp.getText() + "" + startYear +"年" + DataUtil.formatTwoDigits(startMonth + 1) + "月" + DataUtil.formatTwoDigits(startDay) + "日");

		temp = (Button) findViewById(R.id.btn_date_end);
		originalEndText = temp.getText().toString();
		temp.setText(temp.getText() + "" + endYear +"年" + DataUtil.formatTwoDigits(endMonth + 1) + "月" + DataUtil.formatTwoDigits(endDay) + "日");

	}

	protected void initListeners() {

		emptyClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		queryClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// Reloads the column configuration, then clears app.tradeBusy, because the
				// subclasses' requestData returns without sending while that flag is set. Type 1
				// makes this a fresh query that empties both lists and resets startPos.
				loadColumns();
				app.tradeBusy = false;
				requestData(1);

			}

		};

		queryButton.setOnClickListener(queryClickListener);

		startDateClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// Opens on the currently stored start date; the picked value comes back through
				// startDateSetListener.
				new DatePickerDialog(context,startDateSetListener,startYear,startMonth,startDay).show();

			}

		};

		endDateClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				new DatePickerDialog(context,endDateSetListener,endYear,endMonth,endDay).show();
			}

		};

		// requests the next page when the list comes to rest at its bottom
		scrollListener = new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView v, int state) {

				// Acts only when the list is idle at its last row and no request is outstanding.
				if(atBottom && state == SCROLL_STATE_IDLE && ! loading) {
					loadedCount = adapter.getCount();
					totalNum = app.tradeCodeCount;
					if(loadedCount < totalNum) {
						// A page is requested only while fewer rows are shown than
						// app.tradeCodeCount. Loading and the footer are set only when startPos
						// has not passed firstVisibleItem, but startPos always moves. Example:
						// firstVisible 40 with 10 visible and startPos 0 sets loading, moves
						// startPos to 50, and refreshList then writes the reply from index 50
						// onward.
						if(startPos <= firstVisibleItem ) {
							loading = true;
							adapter.showLoadingFooter(true);
						}
						startPos = firstVisibleItem + visibleCount;
						requestData(0);
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisible, int count, int totalItemCount) {
				visibleCount = count;
				firstVisibleItem = firstVisible;
				totalNum = totalItemCount;
				// With first 40, 10 visible and 50 items, 40 + 10 == 50, so the list counts as at
				// its bottom.
				atBottom = ((firstVisible + count) == totalItemCount);
				System.out.println("SH_TRADEQUERY_BASE   "+ totalItemCount + "  " + (firstVisible + count) + "  " + atBottom);
			}

		};

		listView.setOnScrollListener(scrollListener);

		itemClickListener = new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(Fund_Query_Base.this.rowData.size() >= 1) {
					// Ignores clicks when there is no data, and ignores positions at or past the
					// built rows.
					if(position >= Fund_Query_Base.this.itemViews.size())
						return;
					// The dialog reads the chosen row and its labels from these application
					// fields, not from constructor arguments.
					app.tradeDetailRow = Fund_Query_Base.this.rowData.get(position);
					app.tradeDetailLabels = columnNames;
					detailDialog = new TradeDetailDialog(context, app);
					detailDialog.show();

				}
			}

		};

		listView.setOnItemClickListener(itemClickListener);
	}

	public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			// Stored as year/MM/dd with a two-digit month and day. A zero-based month of 2 becomes
			// 03.
			startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" + DataUtil.formatTwoDigits(startDay);
			setDateButton(R.id.btn_date_start, startYear, startMonth, startDay);
		}
	};

	public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);
			setDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
		}
	};

	public void setDateButton(int btn, int year, int month, int day)
	{
		Button temp = (Button) findViewById(btn);
		if(temp!=null) {
			// Restoring the saved label first keeps repeated picks from piling dates onto the
			// text. Any other id gets the date appended to its current text.
			if(btn == R.id.btn_date_start)
				temp.setText(originalStartText);
			else if(btn == R.id.btn_date_end)
				temp.setText(originalEndText);
			temp.setText(temp.getText() + "" + year +"年" + DataUtil.formatTwoDigits(month + 1) + "月" + DataUtil.formatTwoDigits(day) + "日");
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// loadColumns must come first because subclass initViews reads headerTitles, and initViews
		// must precede initListeners, which attaches listeners to the buttons and list it finds.
		loadColumns();
		initViews();
		initListeners();

	}

	public void loadColumns() {
		// Subclass constructors set functionId only after super returns, and onFinishInflate runs
		// later, so the subclass id is already in place when this is called from there.
		app.loadTradeListConfig(this.functionId);
		this.headerTitles = app.tradeListCategoryNames;
		this.columnNames = app.tradeListDisplayNames;
		this.columnIds = app.tradeListDisplayIds;
	}

	public void setHandler(TradeMessageHandler handler) {
		this.handler = handler;
		// A handler set before initViews is not passed on here, because the adapter does not exist
		// yet.
		if(this.adapter != null)
			this.adapter.setHandler(handler);
	}

	// default range: from one month back up to the previous day
	protected void getCurrDate(){
		Calendar calendar = Calendar.getInstance();
		// Stepping back one day gives the end date, and Calendar.add rolls the month and year as
		// needed.
		calendar.add(Calendar.DATE, -1);
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);

		calendar.add(Calendar.DATE, 1);
		// Adding the day back restores today before the month is subtracted. Calendar clamps a
		// day-of-month the earlier month lacks to that month's last day.
		calendar.add(Calendar.MONTH, -1);
		startYear = calendar.get(Calendar.YEAR);
		startMonth = calendar.get(Calendar.MONTH);
		startDay = calendar.get(Calendar.DATE);

		startDate = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" + DataUtil.formatTwoDigits(startDay);
		endDate = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1) + "/" + DataUtil.formatTwoDigits(endDay);

	}

	/**
	 * Does nothing here; each subclass shown overrides it, as it does requestData.
	 */
	protected void refreshList() {

	}

	public void requestData(int type)
	{

	}

	protected void showProgress() {
		// Builds a dialog only when none exists, so repeated calls do not stack dialogs.
		if(this.progressDialog == null) {
			this.progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			this.progressDialog.setContentView(R.layout.progress_dialog);
			this.progressDialog.setCancelable(true);
			this.progressDialog.show();
		}
	}

	protected void hideProgress() {
		if(this.progressDialog != null) {
			this.progressDialog.cancel();
			// Dropping the reference makes the next showProgress build a fresh dialog.
			this.progressDialog = null;
		}
	}

	protected void onLoadFinished(boolean success) {
		// Only the failure path resets state. Any other value leaves loading, the progress dialog
		// and the footer as they are.
		if(!success) {
			if(this.loading)
				this.loading = false;
			hideProgress();
			if(this.adapter != null)
				this.adapter.showLoadingFooter(false);
		}
	}

	public void handleMessage(Message msg) {

	}

	public void onUpdateData(Message msg) {
		Logger.logDebugTag( "Fund_Query_Base", "proc_MSG_UPDATE_DATA");
		// Passes false, so every update clears loading, the progress dialog and the footer before
		// rows are merged.
		onLoadFinished(false);

		// msg.obj must hold a RecordTable, or this cast throws ClassCastException.
		this.response = (RecordTable)msg.obj;
		this.refreshList();
	}

	public void clearDetailDialog() {
		if(detailDialog!=null){
			detailDialog.cancel();
			detailDialog = null;
		}
	}
}
