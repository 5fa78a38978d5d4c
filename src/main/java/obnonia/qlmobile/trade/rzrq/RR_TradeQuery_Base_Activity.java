/*
 * Runs a paged trade query screen with a start and end date: onCreate reads the Title and Type
 * extras, sets a default range ending today and labels the two date buttons. onCreate does not
 * call loadColumnConfig, initViews or initListeners, so they must run after it in that order,
 * because headers need columnTitles and listeners need the views. The query button restarts at row
 * 0 and calls sendRequest(1), and an idle scroll calls sendRequest(0) for the next rows. Replies
 * reach messageHandler by their what code, and fillListData merges a 200 reply into rowData and
 * rowItems at startPos. sendRequest, getRowData and onDetailRequest do nothing here.
 */
package obnonia.qlmobile.trade.rzrq;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.trade.ui.TradeListItemView.CellTable;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class RR_TradeQuery_Base_Activity extends Activity {

	/**
	 * Last values reported by onScroll; the idle handler uses them to choose where the next page
	 * starts.
	 */
	protected int visibleCount = 0;
	protected int firstVisiblePos = 0;
	/**
	 * Row count of listAdapter at the last idle scroll, compared with totalNum to decide whether
	 * more rows remain.
	 */
	protected int adapterCount = 0;
	protected int pageSize=50;
	/**
	 * Index in rowData and rowItems where the rows of the current reply are written; the query
	 * button resets it to 0.
	 */
	protected int startPos=0;
	protected String startDateText;
	protected String endDateText;
	protected Button startDateButton;
	protected Button endDateButton;
	protected Button queryButton;
	protected Button backButton;
	protected CharSequence[] columnTitles;
	protected CharSequence[] columnDescriptions;
	protected int[] columnTypes;
	protected ListView listView;
	protected TradeListAdapter listAdapter;
	protected ArrayList<CellTable> rowItems;
	protected ArrayList<Map<Integer,String>> rowData;
	protected QLMobile app;
	protected Context context;
	protected boolean needRefresh = false;
	protected boolean isLoading;
	protected int queryType = 0;
	/**
	 * Passed to app.loadTradeListConfig to pick which column set is loaded; it stays 0 unless a
	 * subclass sets it.
	 */
	protected int sessionFlag = 0;
	/**
	 * Total rows the server reports, copied from app.tradeCodeCount in fillListData; paging stops
	 * once the adapter holds this many.
	 */
	protected int totalNum;
	/**
	 * Latest reply table; onDataReceived replaces it with the object of a 200 message before
	 * fillListData reads it.
	 */
	protected RecordTable  response = new RecordTable();
	protected View.OnClickListener backClickListener;
	protected View.OnClickListener queryClickListener;
	protected View.OnClickListener startDateClickListener;
	protected View.OnClickListener endDateClickListener;
	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;
	/**
	 * Picked dates with zero-based months, as Calendar and DatePicker use them; the date texts and
	 * button labels add one to the month.
	 */
	protected int startYear,startMonth,startDay;
	protected int endYear,endMonth,endDay;
	/**
	 * Button text as loaded from the layout, saved in onCreate so setDateButtonText can rebuild
	 * the label instead of appending a second date.
	 */
	protected String startButtonLabel;
	protected String endButtonLabel;
	protected int pendingCount;
	protected Intent detailIntent = null;

	/**
	 * Header views that initViews fills in column order, so columnTitles may hold at most five
	 * entries.
	 */
	protected static final int[] headerTextIds = {
    	R.id.listheader_txt_1, R.id.listheader_txt_2, R.id.listheader_txt_3,
    	R.id.listheader_txt_4, R.id.listheader_txt_5,
    };

	/**
	 * Stores the picked start date and rebuilds startDateText as year/MM/dd, e.g. month index 0
	 * and day 5 give the parts 01 and 05, then refreshes the button label.
	 */
	public DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;
			startDateText = String.valueOf(startYear) + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" +DataUtil.formatTwoDigits(startDay);
			setDateButtonText(R.id.btn_date_start,startYear,startMonth,startDay);
		}
	};
	/**
	 * Same as the start listener, for the end date and endDateText.
	 */
	public DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year,
				int monthOfYear, int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;
			endDateText = String.valueOf(endYear) + "/" +DataUtil.formatTwoDigits(endMonth + 1) + "/" +DataUtil.formatTwoDigits(endDay);
			setDateButtonText(R.id.btn_date_end,endYear,endMonth,endDay);
		}
	};
	/**
	 * Routes session replies by what: 200 data, 201 error, 202 lock, 203 timeout, 204 disconnect,
	 * 210 detail; other codes only reach the default Handler handling.
	 */
	protected Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				onDataReceived(msg);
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
			case 210:
				onDetailRequest(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds the date picker for id 1 (start) or 2 (end); any other id gives null, so showDialog
	 * has nothing to show.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, startDateSetListener, startYear, startMonth, startDay);
			break;
		case 2:
			dialog = new DatePickerDialog(this, endDateSetListener, endYear, endMonth, endDay);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * showDialog reuses a dialog once it has been created, so this resets the picker to the stored
	 * date each time it opens.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(startYear, startMonth, startDay);
			break;
		case 2:
			((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the label back to its saved text before appending y年MM月dd日, so repeated picks replace
	 * the date rather than stack them; m is zero-based and shown plus one. Any other button keeps
	 * its current text and gets the date appended.
	 */
	public void setDateButtonText(int btnID,int y, int m, int d) {
		Button selectBtn = (Button) findViewById(btnID);
		if (selectBtn != null) {
			// restore the original label before appending the date
			if(btnID==R.id.btn_date_start) {
				selectBtn.setText(startButtonLabel);
			} else if(btnID==R.id.btn_date_end) {
				selectBtn.setText(endButtonLabel);
			}
			selectBtn.setText(selectBtn.getText() + String.valueOf(y) + "年" + DataUtil.formatTwoDigits(m + 1) + "月" + DataUtil.formatTwoDigits(d)+ "日");
		}
	}
	
	/**
	 * Asks app to load the column config for sessionFlag, then copies its titles, display names
	 * and ids; this must run before initViews, which sizes the headers from columnTitles.
	 */
	public void loadColumnConfig() {
		app.loadTradeListConfig(sessionFlag);
		columnTitles = app.tradeListCategoryNames;
		columnDescriptions = app.tradeListDisplayNames;
		columnTypes = app.tradeListDisplayIds;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.rr_trade_query_rzmx_base);
		
		TextView mTitle = (TextView) findViewById(R.id.title);
		// Expects a Title string and a Type int in the intent extras; Type falls back to 0.
		Bundle bundle = getIntent().getExtras(); 
		mTitle.setText(bundle.getString("Title"));
		queryType = bundle.getInt("Type", 0);
		
		app = (QLMobile) this.getApplication();
		context = this;
		
		// default range: from one month ago until today
		Calendar calendar = Calendar.getInstance();
		endYear = calendar.get(Calendar.YEAR);
		endMonth = calendar.get(Calendar.MONTH);
		endDay = calendar.get(Calendar.DATE);
		startYear = endYear;
		// Steps back one month, wrapping January (0) to December (11) of the previous year.
		startMonth = endMonth - 1;
		if(startMonth < 0) {
			startMonth = 11;
			startYear = endYear -1;
		}
		Calendar startCal = Calendar.getInstance();
		startCal.set(startYear, startMonth, 1);
		// Starts on the day after endDay, capped at the length of the start month: end day 15
		// gives day 16, while end day 31 after a 30-day month gives day 30.
		startDay = Math.min(endDay + 1, startCal.getActualMaximum(Calendar.DAY_OF_MONTH));
		startDateText = String.valueOf(startYear) + "/" + DataUtil.formatTwoDigits(startMonth + 1) + "/" +DataUtil.formatTwoDigits(startDay);
		endDateText = String.valueOf(endYear) + "/" + DataUtil.formatTwoDigits(endMonth + 1 ) + "/" +DataUtil.formatTwoDigits(endDay);
		
		Button btn = (Button) findViewById(R.id.btn_date_start);
		// Saves the layout label before the date is appended, so setDateButtonText can restore it
		// later.
		startButtonLabel = btn.getText().toString();
		btn.setText(btn.getText() + String.valueOf(startYear) + "年" + DataUtil.formatTwoDigits(startMonth + 1) + "月" + DataUtil.formatTwoDigits(startDay) + "日");
		btn = (Button) findViewById(R.id.btn_date_end);		
		endButtonLabel = btn.getText().toString();
		btn.setText(btn.getText() + String.valueOf(endYear) + "年" + DataUtil.formatTwoDigits(endMonth + 1) + "月" + DataUtil.formatTwoDigits(endDay) + "日");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	protected void onPrepareData() {
		
	}
	
	
	/**
	 * Looks up each view only while its field is null, so fields already set keep their value; the
	 * two row lists are created once, together with listView.
	 */
	protected void initViews() {
		
		if(backButton == null){
			backButton = (Button)findViewById(R.id.btn_back);
		}
		if(queryButton == null){
			queryButton = (Button)findViewById(R.id.btn_query);
		}
		if(startDateButton == null){
			startDateButton = (Button)findViewById(R.id.btn_date_start);
		}
		if(endDateButton == null){
			endDateButton = (Button)findViewById(R.id.btn_date_end);
		}
		if(listView == null){
			listView = (ListView)findViewById(R.id.listview);
			listView.setDivider(null);
			rowItems = new ArrayList<CellTable>();
			rowData = new ArrayList<Map<Integer,String>>();
		}

		// Every call makes a new adapter over rowItems, with the loading footer hidden.
		listAdapter = new TradeListAdapter(app, context, messageHandler, listView, rowItems, 30);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listAdapter.showLoadingFooter(false);


		int colCount = columnTitles.length;
		// Splits the content width evenly among the headers, e.g. 720 pixels over 4 columns gives
		// 180 each.
		int colWidth = app.contentWidth / colCount;
		for (int i = 0; i < colCount; i++) {
			TextView header = (TextView) findViewById(headerTextIds[i]);
			header.setText(columnTitles[i]);

			ViewGroup.LayoutParams lp = header.getLayoutParams();
			lp.width = colWidth;
			header.setLayoutParams(lp);

		}
	}
	
	/**
	 * Needs initViews first, since it attaches listeners to backButton, queryButton and listView.
	 */
	protected void initListeners() {
		backClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		backButton.setOnClickListener(backClickListener);

		queryClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Clears app.tradeBusy, starts again at row 0 and reloads the columns before a
				// fresh query; this passes 1 to sendRequest, where the idle scroll passes 0.
				app.tradeBusy = false;
				startPos = 0;
				loadColumnConfig();
				sendRequest(1);

			}
		};
		queryButton.setOnClickListener(queryClickListener);
		
		startDateClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		};
		
		endDateClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(2);
			}
		};
		

		scrollListener = new AbsListView.OnScrollListener() {

			// Only records the window position; loading is decided when scrolling stops.
			public void onScroll(AbsListView view, int first, int count, int total) {
				visibleCount = count;
				firstVisiblePos = first;
			}

			// request the next page once scrolling stops and more rows remain
			public void onScrollStateChanged(AbsListView view, int state) {
				if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (isLoading) {
						return;
					}
					adapterCount = listAdapter.getCount();
					// startPos becomes the row just past the visible window, e.g. first 10 with 12
					// visible gives 22. isLoading and the footer are set only when the previous
					// startPos is not past the first visible row, but the request is sent either
					// way.
					if(adapterCount < totalNum){ 
						if(startPos <= firstVisiblePos) {
							isLoading = true;
							listAdapter.showLoadingFooter(true);
						}
						
						pageSize = 50;
						startPos = firstVisiblePos + visibleCount;
						sendRequest(0);
					}
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
	}
	
	/**
	 * Merges the current reply into the row lists: row i goes to index startPos+i, replacing a row
	 * already there or being appended, and the adapter is notified at the end.
	 */
	protected void fillListData() {
		totalNum = app.tradeCodeCount;
		// With a zero total the old rows are dropped, and the loop below then writes nothing,
		// since startPos+i+1 always exceeds 0.
		if (totalNum == 0) {
			rowData.clear();
			rowItems.clear(); 

		}
		
		int num = response.getRowCount();

		Logger.logInfoTag("SH_TradeQuery_HVList_Base","loadListData num = " + num + ", mTotalNum = " + totalNum + ", mStartPos = " + startPos);

		StockModels.StockCode[] tempArray = new StockModels.StockCode[num];
		for (int i = 0; i < response.getRowCount(); i++) {
			// Stops at the reported total: with totalNum 55 and startPos 50, only rows 0 to 4 of a
			// 10-row reply are kept.
			if (startPos + i + 1 > totalNum) {
				break;
			}

			Map<Integer,String> data = getRowData(i);
			// A null row returns at once and skips notifyDataSetChanged; the base getRowData
			// always returns null, so a subclass must override it for any row to be kept.
			if (data == null) {
				Logger.logErrorTag("SH_TradeQuery_HVList_Base","loadDetailInfo = null");
				return;
			}

			if(startPos+i < rowData.size()) {
				rowData.set(startPos+i, data);
			} else {
				rowData.add(data);
			}

			CellTable row = buildRowItem(data);

			if(startPos+i < rowItems.size()) {
				rowItems.set(startPos+i , row);
			} else { 
				rowItems.add(row);
			}

		}


		listAdapter.notifyDataSetChanged();
	
	}

	protected Map<Integer, String> getRowData(int index) {
		return null;
	}
	
	protected void sendRequest(int flag) {
		
	}
	
	/**
	 * Adds one black cell per code in app.tradeListCategoryCodes, holding data.get(code); the
	 * width divides the full screen width by the header count, not contentWidth.
	 */
	protected CellTable buildRowItem(Map<Integer,String> data) {
		CellTable rowModel = new CellTable();

		int colWidth = app.displayMetrics.widthPixels / columnTitles.length;
		for (int i = 0; i < app.tradeListCategoryCodes.size(); i++) {
			int code = app.tradeListCategoryCodes.get(i);
			Logger.logDebugTag("SH_TradeQuery_HVList_Base","getListData--->mMyApp.trade_cfg_array_ColItems.get(i) = " + app.tradeListCategoryCodes.get(i));
			rowModel.addItem(data.get(code), colWidth, Color.BLACK);
		}
		return rowModel;
	}
	
	/**
	 * Only false has an effect: it clears isLoading and hides the footer, while true changes
	 * nothing.
	 */
	protected void setLoading(boolean loading) {
		if (loading == false) {
			if (isLoading) {
				isLoading = false;
			}

			if (listAdapter != null) {
				listAdapter.showLoadingFooter(false);
			}
		}
		return;
	}
	
	protected void onDetailRequest(Message msg) {
		
	}
	
	/**
	 * Clears the loading state first, then expects msg.obj to be a RecordTable.
	 */
	protected void onDataReceived(Message msg) {
		
		setLoading(false);
		
		response = (RecordTable) msg.obj;
		fillListData();
	}
	
	protected void onErrorMessage(Message msg) {
		

		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_RET_ERROR");

		setLoading(false);

		// msg.obj must be a String, and an empty one shows no dialog.
		String errInfo = (String) msg.obj;
		
		if (errInfo.length() > 0){
			AlertDialogHelper.show( (this == null ? app.rrQueryActivity2.getParent() : this), "提示", errInfo);
		}

		return;
	}
	
	/**
	 * Closes this screen, then, if app.tradeWaiting is set, has another activity show the timeout
	 * dialog: with loginAccountAtt.code 5, rrQueryActivity when set and rrBuySellActivity
	 * otherwise; any other code uses shQueryActivity.
	 */
	protected void onTimeoutMessage(Message msg) {
		
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_TIMEOUT");

		setLoading(false);
		
		finish();

		if (app.tradeWaiting) {
			if (app.loginAccountAtt.code == 5) {
				if (app.rrQueryActivity != null) {
					app.rrQueryActivity.showTimeoutDialog();
				} else {
					app.rrBuySellActivity.showTimeoutDialog();
				}
			} else {
				app.shQueryActivity.showTimeoutDialog();
			}
		}

		return;
	}
	
	/**
	 * Uses the same routing as the timeout case, showing the lock dialog.
	 */
	protected void onLockMessage(Message msg) {

		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_LOCK");

		setLoading(false);
		
		finish();
		if (app.tradeWaiting) {
			if (app.loginAccountAtt.code == 5) {
				if (app.rrQueryActivity != null) {
					app.rrQueryActivity.showLockDialog();
				} else {
					app.rrBuySellActivity.showLockDialog();
				}
			} else {
				app.shQueryActivity.showLockDialog();
			}
		}

		return;
	}
	
	/**
	 * Uses the same routing again, showing the disconnect dialog.
	 */
	protected void onDisconnectMessage(Message msg) {
		
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_DISCONNECT");

		setLoading(false);
		
		finish();

		if (app.tradeWaiting) {
			if (app.loginAccountAtt.code == 5) {
				if (app.rrQueryActivity != null) {
					app.rrQueryActivity.showDisconnectDialog();
				} else {
					app.rrBuySellActivity.showDisconnectDialog();
				}
			} else {
				app.shQueryActivity.showDisconnectDialog();
			}
		}
		
	
		return;

	}

	
}
