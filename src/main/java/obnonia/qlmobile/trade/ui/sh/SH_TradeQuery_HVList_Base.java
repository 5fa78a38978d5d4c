/*
 * Activity base for history query screens that page through results returned by the trade session.
 * onCreate reads the title and the query Type from the intent extras, defaults the date range to
 * the month ending today and writes both dates onto the two date buttons. Date picker dialogs 1
 * and 2 edit those dates. messageHandler routes session messages by code. A successful result
 * whose arg1 matches requestId is stored in queryResult and merged by loadListData into dataRows
 * and itemViews from startPos on. adapter, dataRows and itemViews are not assigned here and must
 * be set before a result arrives. loadRowData must be overridden, since this version returns null
 * and loadListData then stops at the first row.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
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
import obnonia.qlmobile.trade.ui.TradeListItemView;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class SH_TradeQuery_HVList_Base extends Activity{

	// 屏幕数据相关
	protected int queryType = 0;
	protected int statusCode = 0;
	protected Intent intent = null;

	// 请求数据相关
	protected QLMobile myApp;
	protected Context context;
	protected int requestId;
	protected int pendingCount = 0;
	protected int errorCount = 0;
	protected int lastErrorCode = 0;
	protected int pageSize = 50;
	protected int startPos = 0;
	protected boolean forceRefresh = false;
	protected RecordTable queryResult = new RecordTable();

	// 列表数据相关
	protected TradeListAdapter adapter;
	protected ArrayList<TradeListItemView.CellTable> itemViews;
	protected ArrayList<Map<Integer, String>> dataRows;
	protected boolean loading;
	protected int totalNum;

	// 日期选择相关
	protected int startYear;
	protected int endYear;
	protected int startMonth;
	protected int endMonth;
	protected int startDay;
	protected int endDay;
	protected String startDateText;
	protected String endDateText;
	protected String startButtonLabel;
	protected String endButtonLabel;

	// 消息处理Handler
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 204: // 断线
				handleDisconnect(msg);
				break;
			case 201: // 出错定义
				handleErrorMessage(msg);
				break;
			case 203: // 超时
				handleTimeout(msg);
				break;
			case 200: // 查询成功
				// Results for any other request id are dropped, so replies to an earlier query
				// cannot overwrite the current list.
				if (msg.arg1 == requestId) {
					handleQueryResult(msg);
				}
				break;
			case 210: // 状态信息
				handleStatusMessage(msg);
				break;
			case 202: // 交易被锁
				handleLock(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sh_trade_query_hvlist_base);

		TextView title = (TextView) findViewById(R.id.title);
		Bundle bundle = getIntent().getExtras();
		// The launch intent must carry extras; without them bundle is null and this line throws.
		title.setText(bundle.getString("Title"));
		queryType = bundle.getInt("Type");

		myApp = (QLMobile) getApplication();
		context = this;

		// 设置默认日期
		Calendar myCalendar = Calendar.getInstance();

		endYear = myCalendar.get(Calendar.YEAR);
		endMonth = myCalendar.get(Calendar.MONTH);
		endDay = myCalendar.get(Calendar.DAY_OF_MONTH);

		// Goes back one month and then forward one day, so the range spans a month ending today:
		// an end on the 15th gives a start on the 16th of the previous month.
		myCalendar.add(Calendar.MONTH, -1);
		myCalendar.add(Calendar.DAY_OF_MONTH, 1);

		startYear = myCalendar.get(Calendar.YEAR);
		startMonth = myCalendar.get(Calendar.MONTH);
		startDay = myCalendar.get(Calendar.DAY_OF_MONTH);

		// Calendar months are zero-based, so 1 is added only when building text. The int fields
		// stay zero-based for the date pickers.
		startDateText = startYear + "/" + DataUtil.formatTwoDigits(startMonth + 1)
				+ "/" + DataUtil.formatTwoDigits(startDay);
		endDateText = endYear + "/" + DataUtil.formatTwoDigits(endMonth + 1)
				+ "/" + DataUtil.formatTwoDigits(endDay);

		Button startDateButton = (Button) findViewById(R.id.btn_date_start);

		// The layout's original label is kept so updateDateButton can rebuild the text instead of
		// appending a second date.
		startButtonLabel = startDateButton.getText().toString();
		startDateButton.setText(startDateButton.getText().toString() + startYear + "年"
				+ DataUtil.formatTwoDigits(startMonth + 1) + "月"
				+ DataUtil.formatTwoDigits(startDay) + "日");

		Button endDateButton = (Button) findViewById(R.id.btn_date_end);

		endButtonLabel = endDateButton.getText().toString();
		endDateButton.setText(endDateButton.getText().toString() + endYear + "年"
				+ DataUtil.formatTwoDigits(endMonth + 1) + "月"
				+ DataUtil.formatTwoDigits(endDay) + "日");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 1 (start date) and id 2 (end date) produce a dialog; any other id returns null.
		Dialog dialog = null;

		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, startDateListener, startYear,
					startMonth, startDay);
			break;
		case 2:
			dialog = new DatePickerDialog(this, endDateListener, endYear,
					endMonth, endDay);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			((DatePickerDialog) dialog).updateDate(startYear, startMonth,
					startDay);
			break;
		case 2:
			((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
			break;
		}
	}

	public DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			startYear = year;
			startMonth = monthOfYear;
			startDay = dayOfMonth;

			startDateText = startYear + "/"
					+ DataUtil.formatTwoDigits(startMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(startDay);

			updateDateButton(R.id.btn_date_start, startYear, startMonth,
					startDay);
		}
	};

	public DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			endYear = year;
			endMonth = monthOfYear;
			endDay = dayOfMonth;

			endDateText = endYear + "/"
					+ DataUtil.formatTwoDigits(endMonth + 1) + "/"
					+ DataUtil.formatTwoDigits(endDay);

			updateDateButton(R.id.btn_date_end, endYear, endMonth, endDay);
		}
	};

	public void updateDateButton(int buttonID, int year, int month, int day) {
		Button button = (Button) findViewById(buttonID);

		// The label is reset first and the date appended after it, so the text shows one date. An
		// id that is neither button keeps its current text and gets the date appended to it.
		if (button != null) {
			if (buttonID == R.id.btn_date_start) {
				button.setText(startButtonLabel);
			} else if (buttonID == R.id.btn_date_end) {
				button.setText(endButtonLabel);
			}

			button.setText(button.getText().toString() + year + "年"
					+ DataUtil.formatTwoDigits(month + 1) + "月"
					+ DataUtil.formatTwoDigits(day) + "日");
		}
	}

	protected void loadListData() {
		totalNum = myApp.tradeCodeCount;
		// With no items, the cached lists are cleared, and the loop below stops at i = 0 because 0
		// + 0 + 1 > 0, leaving both lists empty.
		if (totalNum == 0) {
			dataRows.clear();
			itemViews.clear();
		}
		int num = queryResult.getRowCount();
		Logger.logInfoTag("SH_TradeQuery_HVList_Base", "loadListData num = "
				+ num + ", mTotalNum = " + totalNum + ", mStartPos = "
				+ startPos);
		StockModels.StockCode[] codes = new StockModels.StockCode[num];
		for (int i = 0; i < queryResult.getRowCount(); i++) {
			// 判断是否为最后一行
			if (startPos + i + 1 > totalNum)
				break;

			Map<Integer, String> map = loadRowData(i);
			if (map == null) {
				Logger.logErrorTag("SH_TradeQuery_HVList_Base",
						"loadDetailInfo = null");
				return;
			}

			// Replaces a row already held at startPos + i, otherwise appends. Both lists are
			// updated in step so their row positions match.
			if (startPos + i < dataRows.size()) {
				dataRows.set(startPos + i, map);
			} else {
				dataRows.add(map);
			}

			TradeListItemView.CellTable rowItem = buildItemView(map);

			if (startPos + i < itemViews.size()) {
				itemViews.set(startPos + i, rowItem);
			} else {
				itemViews.add(rowItem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected Map<Integer, String> loadRowData(int index){
		return null;
	}

	
	protected TradeListItemView.CellTable buildItemView(Map<Integer, String> dataMap) {
		TradeListItemView.CellTable rowItem = new TradeListItemView.CellTable();
		// Columns follow myApp.tradeCategoryCodes in order. A code missing from the map gives null
		// text for that cell; every cell is 100 wide and black.
		for (int i = 0; i < myApp.tradeCategoryCodes.size(); i++) {
			Integer id = myApp.tradeCategoryCodes.get(i);
			Logger.logDebugTag("SH_TradeQuery_HVList_Base",
					"getListData--->mMyApp.tradeHV_cfg_array_ColItems.get(i) = "
							+ String.valueOf(myApp.tradeCategoryCodes.get(i)));
			rowItem.addItem(dataMap.get(id), 100, Color.BLACK);

		}
		return rowItem;
	}
	
	protected void setLoading(boolean isLoading) {
		// Only the false case acts: the flag is cleared and the footer hidden when an adapter
		// exists. Passing true changes nothing.
		if (!isLoading) {
			if (this.loading)
				this.loading = false;

			if (adapter != null) {
				adapter.showLoadingFooter(false);
			}
		}
	}
	
	protected void handleStatusMessage(Message msg) {
	}

	protected void handleQueryResult(Message msg) {
		// Loading is cleared before the list is rebuilt, and queryResult is replaced so
		// loadListData reads the new page.
		setLoading(false);
		this.queryResult = ((RecordTable) msg.obj);
		loadListData();
	}

	protected void handleErrorMessage(Message msg) {
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_RET_ERROR");
		setLoading(false);

		Activity currentActivity = this;
		// msg.obj must be a String here; an empty message shows no dialog.
		String message = (String) msg.obj;
		if (message.length() > 0)
			AlertDialogHelper.show(
					currentActivity == null ? myApp.hkQueryActivity.getParent()
							: currentActivity, "提示", message);
	}

	protected void handleTimeout(Message msg) {
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_TIMEOUT");
		setLoading(false);
		// The activity closes before the dialog is raised, so the dialog appears on an activity
		// held by the application object, and only while tradeWaiting is set. Account code 5
		// routes to rrQueryActivity2 when it exists, and to rrBuySellActivity otherwise.
		this.finish();

		if (myApp.tradeWaiting) {
			if (myApp.loginAccountAtt.code == 5) {
				if (myApp.rrQueryActivity2 != null)
					myApp.rrQueryActivity2.showTimeoutDialog();
				else
					myApp.rrBuySellActivity.showTimeoutDialog();
			} else {
				myApp.shQueryActivity.showTimeoutDialog();
			}
		}
	}

	protected void handleLock(Message msg) {
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_LOCK");
		setLoading(false);
		// Same closing and routing as handleTimeout, but shows the lock dialog.
		this.finish();

		if (myApp.tradeWaiting) {
			if (myApp.loginAccountAtt.code == 5) {
				if (myApp.rrQueryActivity2 != null)
					myApp.rrQueryActivity2.showLockDialog();
				else
					myApp.rrBuySellActivity.showLockDialog();
			} else {
				myApp.shQueryActivity.showLockDialog();
			}
		}
	}

	protected void handleDisconnect(Message msg) {
		Logger.logDebugTag("SH_TradeQuery_HVList_Base", "proc_MSG_DISCONNECT");
		setLoading(false);
		// Same closing and routing as handleTimeout, but shows the disconnect dialog.
		this.finish();

		if (myApp.tradeWaiting) {
			if (myApp.loginAccountAtt.code == 5) {
				if (myApp.rrQueryActivity2 != null)
					myApp.rrQueryActivity2.showDisconnectDialog();
				else
					myApp.rrBuySellActivity.showDisconnectDialog();
			} else {
				myApp.shQueryActivity.showDisconnectDialog();
			}
		}
	}
}
