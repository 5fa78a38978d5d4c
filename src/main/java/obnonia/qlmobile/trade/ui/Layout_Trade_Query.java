/*
 * Shows one configured trade query as a paged table inside a trade tab. The constructor loads the
 * column config for functionId, builds the header and listeners, and sends the first page request
 * through app.tradeSession with this view's handler. Replies come back as handler messages: a 200
 * carrying this query's child id replaces recordTable, and loadListData turns its rows into
 * rowData maps and rowItems cells at startPos. Scrolling to rest asks for the next page. Error,
 * lock, timeout and disconnect messages end the loading state and may show a dialog.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.ColumnConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 交易查询界面（嵌在交易标签页中），与 TradeQueryActivity_Base 相同的查询列表
 */
public class Layout_Trade_Query extends LinearLayout {
	static public final String TAG = Layout_Trade_Query.class.getSimpleName();

	protected Context context;
	protected QLMobile app;
	protected TradeTabHost_Base tabHost;
	protected int functionId;
	/**
	 * Child function id of this query; only 200 replies whose arg1 equals it are taken as results.
	 */
	protected int msgId;
	protected View rootView;

	protected ColumnConfig config;
	protected CharSequence[] headerNames;
	/**
	 * Labels of the columns in fieldIndexes, passed to the detail screen.
	 */
	protected CharSequence[] fieldNames;
	/**
	 * Field ids read from each reply row into its map.
	 */
	protected int[] fieldIndexes;

	protected Button startDateButton;
	protected Button endDateButton;
	protected Button queryButton;
	protected String startDate = "";
	protected String endDate = "";
	/**
	 * Button texts captured before any date is written, so each date text keeps its label as a
	 * prefix.
	 */
	protected String startDateLabel = "";
	protected String endDateLabel = "";
	protected Calendar startCalendar;
	protected Calendar endCalendar;

	protected HVListView listView;
	protected TradeListAdapter adapter;
	protected ArrayList<TradeListItemView.CellTable> rowItems;
	protected ArrayList<Map<Integer, String>> rowData;
	protected RecordTable recordTable = new RecordTable();
	/**
	 * Row count reported by the session (app.tradeCodeCount) for the last reply; scrolling stops
	 * asking for pages once the adapter holds this many.
	 */
	protected int totalCount;
	protected int pageSize = 50;
	/**
	 * Row offset of the page asked for, and where loadListData writes that page's rows.
	 */
	protected int startPos = 0;
	protected int firstVisibleItem = 0;
	protected int visibleItemCount = 0;
	/**
	 * Status (field 20) of the row last read by readRowMap; buildRowItem colours that row from it,
	 * so the two must run in that order for each row.
	 */
	protected int statusCode;
	/**
	 * True from a request until its reply or failure; blocks further page requests from scrolling.
	 */
	protected boolean loadingMore;

	protected AdapterView.OnItemClickListener itemClickListener;
	protected AbsListView.OnScrollListener scrollListener;

	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Results of other queries sharing the session are ignored by comparing the child id.
			case 200:
				if (msg.arg1 == msgId)
					handleQueryResult(msg);
				break;
			case 201:
				handleError(msg);
				break;
			case 202:
				handleLock(msg);
				break;
			case 203:
				handleTimeout(msg);
				break;
			case 204:
				handleDisconnect(msg);
				break;
			// A list row asks to show its detail; arg1 is the row's index in rowData.
			case 210:
				handleRefresh(msg);
				break;
			}
			super.handleMessage(msg);
		}
	};

	public Layout_Trade_Query(Context context, TradeTabHost_Base tabHost, int functionId) {
		super(context);
		this.context = context;
		this.tabHost = tabHost;
		this.functionId = functionId;
		this.app = (QLMobile) context.getApplicationContext();

		rootView = LayoutInflater.from(context).inflate(R.layout.sh_trade_query_hvlist_base, null);
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootView.findViewById(R.id.btn_back).setVisibility(View.GONE);

		// Must run before msgId and the title are read, since both come from config.
		loadColumnConfig();
		msgId = config.header.funcChildId;
		((TextView) rootView.findViewById(R.id.title)).setText(config.header.title);

		startDateButton = (Button) rootView.findViewById(R.id.btn_date_start);
		endDateButton = (Button) rootView.findViewById(R.id.btn_date_end);
		queryButton = (Button) rootView.findViewById(R.id.btn_query);
		listView = (HVListView) rootView.findViewById(R.id.listview);
		rowItems = new ArrayList<TradeListItemView.CellTable>();
		rowData = new ArrayList<Map<Integer, String>>();
		adapter = new TradeListAdapter(app, context, handler, listView, rowItems, 32);
		listView.setAdapter(adapter);
		adapter.showLoadingFooter(false);

		buildHeader();
		bindListeners();

		if (config.header.useDate == 1) {
			initDefaultDates();
		} else {
			startDateButton.setVisibility(View.GONE);
			endDateButton.setVisibility(View.GONE);
		}

		// A busy flag left set would make sendRequest drop this first request, so it is cleared
		// here.
		app.tradeBusy = false;
		startPos = 0;
		sendRequest(1);
	}

	protected void loadColumnConfig() {
		config = app.accountStore.getFunctionDetail(functionId);
		headerNames = config.headers;
		fieldNames = config.columnNames;
		fieldIndexes = config.columnKeys;

		// The config's columns are also stored on the application object, so other screens reading
		// those fields see the query loaded last.
		app.tradeCategoryNames = headerNames;
		app.tradeDisplayNames = fieldNames;
		app.tradeDisplayIds = fieldIndexes;
		app.tradeNameMap = config.nameMap;
		app.tradeCategoryGroups = config.codeGroups;
	}

	protected void buildHeader() {
		LinearLayout header = (LinearLayout) rootView.findViewById(R.id.listheader);
		header.removeAllViews();
		LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tradehv_list_item, null);
		LinearLayout left = (LinearLayout) item.findViewById(R.id.item1);
		LinearLayout right = (LinearLayout) item.findViewById(R.id.head);
		item.setVerticalGravity(Gravity.CENTER);
		left.setVerticalGravity(Gravity.CENTER);
		right.setVerticalGravity(Gravity.CENTER);

		ViewGroup.LayoutParams leftParams = left.getLayoutParams();
		leftParams.width = 100;
		left.removeAllViews();
		left.setLayoutParams(leftParams);
		left.setPadding(0, 0, 0, 0);

		ViewGroup.LayoutParams rightParams = right.getLayoutParams();
		// The first header sits in the fixed left column and the rest in the scrolling right part,
		// each 100 px, so four headers give a right part of 300 px. With no headers the right part
		// keeps its layout width.
		if (headerNames != null) {
			rightParams.width = (headerNames.length - 1) * 100;
			right.setLayoutParams(rightParams);
			for (int i = 0; i < headerNames.length; i++) {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				// Headers of eight or more characters use the smaller font.
				if (headerNames[i].length() >= 8) {
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_small));
				} else {
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_xmid));
				}
				text.setText(headerNames[i]);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT, 17);
				if (i == 0) {
					left.addView(text, params);
				} else {
					right.addView(text, params);
				}
			}
		} else {
			Logger.logErrorTag(TAG, "heads==null!");
		}
		header.addView(item);
		// The list scrolls its rows horizontally to match this header part and width.
		listView.headerView = right;
		listView.setWidth(rightParams.width);
	}

	protected void initDefaultDates() {
		endCalendar = Calendar.getInstance();
		startCalendar = Calendar.getInstance();
		// Back one month, then forward one day: from the 15th, the range starts on the 16th of the
		// month before and ends today.
		startCalendar.add(Calendar.MONTH, -1);
		startCalendar.add(Calendar.DAY_OF_MONTH, 1);
		startDateLabel = startDateButton.getText().toString();
		endDateLabel = endDateButton.getText().toString();
		startDate = setDateText(startDateButton, startDateLabel, startCalendar);
		endDate = setDateText(endDateButton, endDateLabel, endCalendar);
	}

	/**
	 * Writes the label plus the date in Chinese form on the button and returns the same date as
	 * yyyy/MM/dd for the request; Calendar months count from 0, hence the +1, so January becomes
	 * 01.
	 */
	protected String setDateText(Button button, String label, Calendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		int day = date.get(Calendar.DAY_OF_MONTH);
		button.setText(label + year + "年" + DataUtil.formatTwoDigits(month) + "月" + DataUtil.formatTwoDigits(day) + "日");
		return year + "/" + DataUtil.formatTwoDigits(month) + "/" + DataUtil.formatTwoDigits(day);
	}

	protected void showDateDialog(final boolean isStart) {
		final Calendar date = isStart ? startCalendar : endCalendar;
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picked date is stored back into the start or end calendar, so the next
				// dialog opens on it.
				date.set(year, monthOfYear, dayOfMonth);
				if (isStart) {
					startDate = setDateText(startDateButton, startDateLabel, date);
				} else {
					endDate = setDateText(endDateButton, endDateLabel, date);
				}
			}
		}, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
	}

	protected void bindListeners() {
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.tradeBusy = false;
				startPos = 0;
				// The config is reloaded before the new first page is asked for.
				loadColumnConfig();
				sendRequest(1);
			}
		});
		if (config.header.useDate == 1) {
			startDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateDialog(true);
				}
			});
			endDateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDateDialog(false);
				}
			});
		}
		scrollListener = new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				firstVisibleItem = first;
				visibleItemCount = visible;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is asked for only once scrolling comes to rest, no request is pending,
				// and fewer rows are shown than the total. Showing rows 40 to 49 gives startPos
				// 50, and the reply's rows go from row 50 on.
				if (scrollState == SCROLL_STATE_IDLE && !loadingMore && adapter.getCount() < totalCount) {
					if (startPos <= firstVisibleItem) {
						loadingMore = true;
						adapter.showLoadingFooter(true);
					}
					startPos = firstVisibleItem + visibleItemCount;
					sendRequest(0);
				}
			}
		};
		listView.setOnScrollListener(scrollListener);
		itemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click while the list is still scrolling sideways is only logged.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING) {
					Logger.logInfoTag(TAG, "onItemClick--->Scrolling");
				}
			}
		};
		listView.setOnItemClickListener(itemClickListener);
	}

	protected void sendRequest(int option) {
		// A set busy flag swallows this one request and is cleared, so the next call goes out.
		if (app.tradeBusy) {
			app.tradeBusy = false;
			return;
		}
		// Date queries are not sent until both dates are set.
		if (config.header.useDate == 1 && (startDate.length() == 0 || endDate.length() == 0)) {
			Logger.logErrorTag(TAG, "sendRequest: Date is null!");
			return;
		}
		// Option 0 asks for the next page at startPos; any other value starts over from row 0 with
		// an empty list.
		if (option != 0) {
			rowData.clear();
			rowItems.clear();
			startPos = 0;
		}
		loadingMore = true;
		adapter.showLoadingFooter(true);
		// Replies and failures of the session arrive at this view's handler from here on.
		app.tradeSession.setHandler(handler);
		if (config.header.useDate == 1) {
			app.tradeSession.sendQueryRequest(config.header.funcId, config.header.funcChildId, startPos, pageSize, startDate, endDate, config.header.startDate, config.header.endDate);
		} else {
			app.tradeSession.sendQueryRequest(config.header.funcId, config.header.funcChildId, startPos, pageSize, "", "", config.header.startDate, config.header.endDate);
		}
	}

	protected Map<Integer, String> readRowMap(int row) {
		recordTable.seekRow(row);
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int k = 0; k < fieldIndexes.length; k++) {
			map.put(fieldIndexes[k], recordTable.getString(fieldIndexes[k]));
		}
		// A status that is not a number counts as 0, which leaves the row black.
		try {
			statusCode = recordTable.getInt(20);
		} catch (NumberFormatException e) {
			statusCode = 0;
		}
		map.put(20, String.valueOf(statusCode));
		return map;
	}

	protected TradeListItemView.CellTable buildRowItem(Map<Integer, String> row) {
		TradeListItemView.CellTable item = new TradeListItemView.CellTable();
		int color = Color.BLACK;
		// Statuses 1, 5, 48 and 50 show red and 2, 6, 49 and 51 green; any other is black. Cells
		// follow config.displayKeys, each 100 wide.
		if (statusCode == 1 || statusCode == 5 || statusCode == 48 || statusCode == 50) {
			color = TradeColors.colorRed;
		} else if (statusCode == 2 || statusCode == 6 || statusCode == 49 || statusCode == 51) {
			color = TradeColors.colorGreen;
		}
		for (int i = 0; i < config.displayKeys.size(); i++) {
			item.addItem(row.get(config.displayKeys.get(i)), 100, color);
		}
		return item;
	}

	protected void loadListData() {
		totalCount = app.tradeCodeCount;
		// A total of 0 empties the list and shows the no-data footer instead of reading rows.
		if (totalCount == 0) {
			rowData.clear();
			rowItems.clear();
			adapter.toggleNullFooter();
			adapter.notifyDataSetChanged();
			return;
		}
		for (int i = 0; i < recordTable.getRowCount(); i++) {
			Map<Integer, String> map = readRowMap(i);
			TradeListItemView.CellTable item = buildRowItem(map);
			// Rows already held at these positions are replaced, the rest appended: with startPos
			// 50, 20 rows and 50 held, they become rows 50 to 69.
			if (startPos + i < rowData.size()) {
				rowData.set(startPos + i, map);
				rowItems.set(startPos + i, item);
			} else {
				rowData.add(map);
				rowItems.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	protected void setLoading(boolean value) {
		// Only ending the loading state is handled; true does nothing.
		if (!value) {
			loadingMore = false;
			if (adapter != null) {
				adapter.showLoadingFooter(false);
			}
		}
	}

	protected void handleQueryResult(Message msg) {
		setLoading(false);
		// The reply's table replaces the one of the previous page.
		recordTable = (RecordTable) msg.obj;
		loadListData();
	}

	protected void handleRefresh(Message msg) {
		// The row's field map and the column labels are handed to TradeDetailActivity through the
		// application object.
		app.tradeDetailRow = rowData.get(msg.arg1);
		app.tradeDetailLabels = fieldNames;
		Intent intent = new Intent(context, TradeDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("Title", config.header.detailTitle);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	protected void handleError(Message msg) {
		setLoading(false);
		String text = (String) msg.obj;
		// A null or empty message just ends loading with no dialog.
		if (text != null && text.length() > 0) {
			AlertDialogHelper.show(context, "提示", text);
		}
	}

	protected void handleLock(Message msg) {
		showCloseDialog(msg, R.string.trade_lock_title, R.string.trade_lock_msg);
	}

	protected void handleTimeout(Message msg) {
		showCloseDialog(msg, R.string.trade_timeout_title, R.string.trade_timeout_msg);
	}

	protected void handleDisconnect(Message msg) {
		showCloseDialog(msg, R.string.trade_disconnect_title, R.string.trade_disconnect_msg);
	}

	private void showCloseDialog(Message msg, int title, int text) {
		setLoading(false);
		// The dialog is shown only while the app waits on a trade reply; it cannot be dismissed
		// except by its button, which resets the trade tab.
		if (app.tradeWaiting) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(text).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							app.mainTabHost.resetTrade();
						}
					}).create().show();
		}
	}
}
