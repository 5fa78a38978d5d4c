/*
 * Shows a sortable, paged table of sector boards: a fixed left name column, seventeen horizontally
 * scrolling data columns and a one-image detail column, each built as a separate TableLayout whose
 * rows stay index-aligned. onCreate builds the header cell models and header views. onResume
 * clears the content, registers the message handler and starts a timer that keeps requesting the
 * current window of rows. Replies arriving as messages 100 or 101 become TableRow2 models in
 * fillStockRows, which either update existing row views in place or append new ones. Header taps,
 * board selection in the popup and scrolling to the bottom change the sort mode, board type, start
 * index or page size that every later request uses.
 */
package obnonia.qlmobile.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.PeriodicTimer;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.GraphView;
import obnonia.qlmobile.view.LazyScrollView;
import obnonia.qlmobile.view.SimplePopupWindow;
import obnonia.qlmobile.view.SyncHorizontalScrollView;

public class BoardActivity extends BaseActivity {
	/**
	 * Header cell models for the scrolling columns, one per data column. Their order decides the
	 * column order of every content row built in fillStockRows, and highlightSortColumn edits
	 * their text and color in place.
	 */
	public static TableCell[] cells;
	/**
	 * Row models indexed like the children of the three content tables; clearContent empties both
	 * together, so index i refers to the same row in each.
	 */
	public static ArrayList<TableRow2> rows;

	/**
	 * Sort codes for the entries of columnTitles at the same positions. The code of the tapped
	 * header becomes sortMode in applySort, and a code of 0 makes the tap do nothing.
	 */
	public static int[] sortFields = {1, 23, 3, 2, 6, 7,
			5, 24, 16, 17, 4, 22,
			18, 25, 26, 27, 15};

	public static String[] columnTitles = {"涨幅%", "上涨/下跌", "最新", "涨跌",
			"总量", "金额", "市盈", "开盘",
			"最高", "最低", "换手%", "涨速%",
			"振幅%", "流通市值", "总市值", "强弱度", "昨收"};

	/**
	 * Total columns including the left name column. With one title cell this leaves 17 scrolling
	 * columns, matching the 17 entries of columnTitles and sortFields.
	 */
	private static int columnCount = 18;
	private TableLayout.LayoutParams rowParams;
	private LazyScrollView scrollView;
	private TextView titleView;
	private TableLayout titleLeftTable,
			titleRightTable,
			arrowTopTable,
			contentLeftTable,
			contentRightTable,
			arrowTable;
	private TableCell[] titleCells;

	private SyncHorizontalScrollView topScrollView, bottomScrollView;
	private int titleBg, rowBg;

	private int totalCount;
	/**
	 * Start row and row count of the window sent with each request; the refresh timer reuses
	 * whatever they hold at tick time.
	 */
	private int pageSize = 30, startIndex = 0;
	private int scrollOffset = 0, pageRows = 0;
	/**
	 * Index into boardNames of the selected board, sent as the request type and shown as the title
	 * after each reply.
	 */
	private int boardType = 0;
	private TableRow headerRow;
	private Context context;
	private Button categoryButton;
	/**
	 * Rows pressed by hand from the touch listeners, remembered so onPause can release them.
	 */
	private TableRow leftPressedRow = null, rightPressedRow = null, arrowPressedRow = null;
	private String[] headerNames = {"名称"};

	/**
	 * Sort code sent to the server. Bit 128 carries the direction chosen in applySort, and the low
	 * seven bits hold the column's sort code.
	 */
	public static int sortMode = 1;

	/**
	 * Column id of the header currently sorted; createContentCells sets it to the column whose
	 * sort code is 1.
	 */
	public static int sortColumn = 1;
	private int[] columnIndexes;
	private SimplePopupWindow categoryPopup;

	private String[] boardNames = {"全部板块", "行业板块", "地域板块", "概念板块"};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.boardsort);

		context = this;
		Logger.logDebugTag("BoardActivity", "onCreate>>>>>>>>>>>>>>>>>>>>>>");
		// Messages from the network layer go to handleStockMessage first, then to the base
		// handler.
		listener = new ActivityMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				handleStockMessage(msg);
				super.handleMessage(msg);
			}
		};
		// Reset the static request state, since static fields outlive a single activity instance.
		sortMode = 1;
		startIndex = 0;
		pageSize = 30;
		rows = new ArrayList<TableRow2>();
		// Order matters: title cells must exist before the column indexes and content cells, which
		// subtract titleCells.length. The backgrounds must also be set before setupSearchButton
		// builds the header rows with titleBg.
		createTitleCells(headerNames);
		initColumnIndexes();
		createContentCells(columnTitles, sortFields);
		titleBg = R.drawable.title_bg;
		rowBg = R.drawable.bg_row_item;
		setupSearchButton();
		// Builds the board popup; choosing a different board there clears the table and sends a
		// new request.
		showCategoryPopup(boardNames);

	}


	/**
	 * Copy of the last received quote list, cleared and refilled on each fill.
	 */
	public static ArrayList<Quote> stockList = new ArrayList<Quote>();

	@Override
	protected void onResume() {
		super.onResume();
		Logger.logDebugTag("BoardActivity", "onResume>>>>>>>>>>>>>>>>>>>>>>");

		// Header cell models may have been changed by the sort settings screen, so copy them into
		// the header views again.
		if (StockSortSettingActivity2.sortChanged) {
			refreshHeaderCells();
		}
		onDataRefresh2();
		showLoading();
		// Drops all rows and row views, so the rows of the next reply are appended to empty
		// tables.
		clearContent();
		QLMobile.lastErrorCode = 18;
		// Register this activity's handler with the pager so its replies reach handleStockMessage.
		app.stockPager.setHandler(listener);
		startRefreshTimer();
	}


	/**
	 * 按照传入的名称创建左边表头单元格
	 *
	 * @param headerNames
	 */
	private void createTitleCells(String[] headerNames) {
		// With the single name supplied by onCreate, this yields one white, centred cell whose
		// last argument, the sort code, is 0.
		titleCells = new TableCell[headerNames.length];
		for (int i = 0; i < titleCells.length; i++) {
			titleCells[i] = new TableCell(i, headerNames[i], Color.WHITE, -10001, 18,
					-10001, 86, Gravity.CENTER, -10001, 0);
		}
	}

	private void createContentCells(String[] columnTitles, int[] sortFields) {
		cells = new TableCell[columnCount - titleCells.length];
		for (int i = 0; i < cells.length; i++) {
			// cells[i] gets column id columnIndexes[i] = i + 1, and the title and sort code at
			// position i, because the id minus titleCells.length maps back to i. For example, i =
			// 0 gives id 1, title "涨幅%" and sort code 1.
			cells[i] = new TableCell(columnIndexes[i], columnTitles[columnIndexes[i] - titleCells.length], Color.WHITE, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, sortFields[columnIndexes[i] - titleCells.length]);
			// The column whose sort code is 1 becomes the initial sort column; here it is position
			// 0, so sortColumn = 1 + 0 = 1.
			if (sortFields[columnIndexes[i] - titleCells.length] == 1)
				sortColumn = titleCells.length + i;
		}
	}


	/**
	 * 设置标题等元素onclick事件
	 */
	@Override
	protected void setupSearchButton() {
		// Base setup runs first, then both toolbar buttons share one listener, and bindTableViews
		// builds the tables.
		super.setupSearchButton();
		categoryButton = (Button) findViewById(R.id.btn_category);
		categoryButton.setOnClickListener(toolbarClickListener);
		findViewById(R.id.btn_setting).setOnClickListener(toolbarClickListener);
		titleView = (TextView) findViewById(R.id.tv_title);

		bindTableViews();
	}

	/**
	 * 滚动到底部时，按当前位置请求数据
	 */
	private void updateScrollPosition() {
		// Rows are 50 pixels tall, so dividing by 50 turns pixel offsets into row counts. For
		// example, scrollY 1520 and height 800 give startIndex 30, pageRows 16 and pageSize 32,
		// which is twice a screenful.
		startIndex = scrollView.getScrollY() / 50;
		pageRows = scrollView.getHeight() / 50;
		pageSize = pageRows * 2;
		request(boardType, sortMode, startIndex, pageSize);
	}


	/**
	 * 页面不展示时，恢复按下状态并停止刷新
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The touch listeners press sibling rows by hand; release them so no row stays highlighted
		// while the page is hidden.
		if (leftPressedRow != null)
			leftPressedRow.setPressed(false);
		if (rightPressedRow != null)
			rightPressedRow.setPressed(false);
		if (arrowPressedRow != null)
			arrowPressedRow.setPressed(false);
		// Stop the periodic requests; onResume starts them again.
		ticker.stop();
	}

	private void onDataRefresh2() {
	}


	/**
	 * 绑定左侧表头、内容、右侧表头及内容等Table
	 */
	private void bindTableViews() {
		titleLeftTable = (TableLayout) findViewById(R.id.tableTitleLeft);
		titleRightTable = (TableLayout) findViewById(R.id.tableTitleRight);
		contentLeftTable = (TableLayout) findViewById(R.id.tableContentLeft);
		contentRightTable = (TableLayout) findViewById(R.id.tableContentRight);
		topScrollView = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewTop);
		topScrollView.setHorizontalFadingEdgeEnabled(false);
		bottomScrollView = (SyncHorizontalScrollView) findViewById(R.id.syncScrollViewBottom);
		bottomScrollView.setHorizontalFadingEdgeEnabled(false);
		// The two horizontal scroll views are handed to each other, pairing the header and content
		// scroll areas in both directions.
		topScrollView.setScrollView(bottomScrollView);
		bottomScrollView.setScrollView(topScrollView);
		arrowTable = (TableLayout) findViewById(R.id.tableArrow);
		arrowTopTable = (TableLayout) findViewById(R.id.tableArrowTop);

		rowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		scrollView = (LazyScrollView) findViewById(R.id.lazyScrollView);
		scrollView.getView();
		// The top and middle scroll positions only move startIndex, so the timer refreshes the
		// rows in view; the bottom case also loads more rows.
		scrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {

			@Override
			public void onScrollTop() {
				Logger.logDebugTag("BoardActivity", "------滚动到最上方------");
				// Skipped while loading, so startIndex does not move before fillStockRows places
				// the pending reply's rows.
				if (!isLoading())
					startIndex = scrollView.getScrollY() / 50;
			}

			@Override
			public void onScrollMiddle() {
				Logger.logDebugTag("BoardActivity", "没有到最下方，也不是最上方");
				if (!isLoading())
					startIndex = scrollView.getScrollY() / 50;
			}

			@Override
			public void onScrollBottom() {

				Logger.logDebugTag("BoardActivity", "------滚动到最下方------");
				// More rows are loaded only when no request is pending and fewer rows are shown
				// than the total from the last reply. totalCount is 0 before the first reply,
				// which blocks this.
				if (!isLoading() && rows.size() < totalCount) {
					showLoading();
					updateScrollPosition();
				}
			}

		});

		buildTables();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void request(int type, int sortMode, int start, int pageSize) {
		// Points the app's main handler at this activity before sending, so the reply is delivered
		// here.
		app.setMainHandler(listener);
		NetRequests.sendCode18(app.netClient,
				9,
				type,
				sortMode,
				start,
				pageSize);
	}

	private void handleStockMessage(Message msg) {
		switch (msg.what) {
			// Both message codes carry fresh list data: rebuild the rows, show the board name and
			// hide the loading indicator.
			case 100:
			case 101: {
				fillStockRows();
				titleView.setText(boardNames[boardType]);
				dismissLoading();
				break;
			}
			default:
				break;
		}
	}


	/**
	 * 组装填充数据
	 */
	private void fillStockRows() {
		long time1 = System.currentTimeMillis();
		TableCell cell;
		// Number of scrolling columns, 17, used to copy the cells in header order.
		int rowCount = columnCount - titleCells.length;

		TableRow2 row;
		Quote stock;
		int i = 0;
		int k;
		// Total row count that onScrollBottom compares against before loading more.
		totalCount = app.stockListLimit;
		ArrayList<Quote> list = app.getStockSlotB();
		stockList.clear();
		stockList.addAll(list);

		//自选股集合
		ArrayList<Quote> mystocks = app.getMyStocks();
		// Scratch array indexed by column id, 0 to 17. It is refilled with new cells for every
		// quote, so rows never share cell objects.
		TableCell[] cells2 = new TableCell[columnCount];


		//Create New Cells
		while (i < list.size()) {
			stock = list.get(i);
			row = new TableRow2(columnCount);

			// Name and code on two lines. A second color other than -10001 makes addStockRow
			// render this cell with highlightSpan.
			cell = new TableCell(0, stock.nameText + "\n" + stock.codeText, -1119103,
					-1, 14,
					18, 86, Gravity.LEFT | Gravity.CENTER_VERTICAL, -10001, -10001);
			cells2[0] = cell;
			//判断是否是自选股，如果是则标注颜色
			for (int j = 0; j < mystocks.size(); j++) {
				Quote stock1 = mystocks.get(j);
				if (stock1.nameText.equals(stock.nameText) && stock1.category == stock.category) {
					cell = new TableCell(0, stock.nameText + "\n" + stock.codeText, -1119103,
							-13059073, 14,
							18, 86, Gravity.LEFT | Gravity.CENTER_VERTICAL, -10001, -10001);
					cells2[0] = cell;
					break;
				}
			}

			String openAsText = StockFormatter.formatPercentOrDash(stock.changePercent, false);

			//Digit color
			int colorValue = StockFormatter.compareColor(stock.priceChange);

			cell = new TableCell(1, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[1] = cell;

			//U/D/F
			openAsText = stock.risingCount + "/" + stock.fallingCount + "/" + stock.flatCount;

			cell = new TableCell(2, openAsText, -767671, -13395712,
					18, 18, 96, Gravity.CENTER, -10001, -10001);
			cells2[2] = cell;
			openAsText = StockFormatter.formatScaled(stock.latestPrice, stock.latestPrice, stock.precision);

			cell = new TableCell(3, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[3] = cell;
			openAsText = StockFormatter.formatScaled(stock.priceChange, stock.latestPrice, stock.precision);
			cell = new TableCell(4, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[4] = cell;
			openAsText = StockFormatter.formatLongScaled(stock.volume, stock.category, stock.sharesPerLot, 6, false);

			// Dash-prefixed text from the formatter gets white (-1), and any other value gets its
			// fixed color. The amount column and the two value columns below follow the same rule.
			colorValue = openAsText.startsWith("--") ? -1 : -13059073;

			cell = new TableCell(5, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[5] = cell;
			openAsText = StockFormatter.formatLongScaled(stock.amount, stock.category, 100, 6, false);

			colorValue = openAsText.startsWith("--") ? -1 : -1119103;
			cell = new TableCell(6, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[6] = cell;
			openAsText = StockFormatter.formatScaled(stock.priceEarningsRatio, 2, 10000, false);

			colorValue = -0x1;
			cell = new TableCell(7, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[7] = cell;
			openAsText = StockFormatter.formatScaled(stock.openPrice, stock.openPrice, stock.precision);
			// Open, high and low are colored by comparison with the previous close rather than by
			// the price change.
			colorValue = StockFormatter.compareColor(stock.openPrice, stock.lastClose);

			cell = new TableCell(8, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[8] = cell;
			openAsText = StockFormatter.formatScaled(stock.highPrice, stock.highPrice, stock.precision);
			colorValue = StockFormatter.compareColor(stock.highPrice, stock.lastClose);

			cell = new TableCell(9, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[9] = cell;
			openAsText = StockFormatter.formatScaled(stock.lowPrice, stock.lowPrice, stock.precision);
			colorValue = StockFormatter.compareColor(stock.lowPrice, stock.lastClose);

			cell = new TableCell(10, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[10] = cell;
			openAsText = StockFormatter.formatPercent(stock.turnoverPercent, false);

			cell = new TableCell(11, openAsText, -0x1, -10001,
					18, -10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[11] = cell;
			openAsText = StockFormatter.formatPercentPair(stock.fiveMinuteChange, stock.latestPrice, false);
			colorValue = StockFormatter.compareColor(stock.fiveMinuteChange);

			cell = new TableCell(12, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[12] = cell;
			openAsText = StockFormatter.formatPercentStrict(stock.amplitude, false);
			colorValue = -0x1;
			cell = new TableCell(13, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[13] = cell;
			openAsText = StockFormatter.formatLongScaled(stock.avgPriceAmount, stock.category, 100, 6, false);

			colorValue = openAsText.startsWith("--") ? -1 : -1119103;
			cell = new TableCell(14, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[14] = cell;
			openAsText = StockFormatter.formatLongScaled(stock.totalVolumeAmount, stock.category, 100, 6, false);

			colorValue = openAsText.startsWith("--") ? -1 : -1119103;
			cell = new TableCell(15, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[15] = cell;
			colorValue = StockFormatter.compareColor(stock.tradeQty);
			openAsText = StockFormatter.formatScaled(stock.tradeQty, 2, 100, true);

			cell = new TableCell(16, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[16] = cell;
			colorValue = -0x1;

			openAsText = StockFormatter.formatScaled(stock.lastClose, stock.lastClose, stock.precision);

			cell = new TableCell(17, openAsText, colorValue, -10001, 18,
					-10001, 96, Gravity.CENTER, -10001, -10001);
			cells2[17] = cell;

			// 按表头列顺序装入本行单元格
			row.cells.add(cells2[0]);
			// After the name cell, cells follow the order of the header models, so position k + 1
			// of row.cells lines up with header view k even when the header order changes.
			k = 0;
			while (k < rowCount) {
				row.cells.add(cells2[cells[k].getColumnId()]);
				k++;
			}


			// Each row's position is startIndex + i: existing positions are updated in place and
			// the rest appended. For example, with 30 rows, startIndex 20 and 30 quotes, positions
			// 20 to 29 are updated and the other 20 are appended as rows 30 to 49.
			if (startIndex + i < rows.size()) {
				rows.set(startIndex + i, row);
				updateStockRow(startIndex + i, row, stock);
			} else {
				rows.add(row);
				addStockRow(row, stock);
			}
			i++;
		}
		Logger.logInfoTag("BoardActivity", "spent time:" + (System.currentTimeMillis() - time1));
	}

	/**
	 * 创建表头
	 */
	private void buildTables() {
		// build title row
		addTitleRow();
		//build header row
		addHeaderRow();
		// add detail table
		addDetailHeaderRow();

		// Highlight the initial sort column; subtracting titleCells.length turns the column id
		// back into its index in cells.
		sortAndRefresh(cells[sortColumn - titleCells.length]);
	}

	/**
	 * 创建左上角table，即titleTable
	 */
	private void addTitleRow() {
		TableRow tr = new TableRow(context);
		tr.setLayoutParams(rowParams);
		tr.setBackgroundResource(titleBg);
		TableCell cell;
		TextView textView;
		int k = 0;
		while (k < titleCells.length) {
			cell = titleCells[k];
			textView = new TextView(context);
			// Width comes from the cell model; the height is fixed at 50, the row height that
			// updateScrollPosition divides by.
			textView.setWidth(cell.getWidth());
			textView.setHeight(50);
			textView.setGravity(cell.getGravity());
			textView.setText(cell.getText());
			textView.setTextColor(cell.getTextColor());
			textView.setTextSize(cell.getTextSize());
			tr.addView(textView);
			k++;
		}
		titleLeftTable.addView(tr);
	}

	/**
	 * 创建表头，即titleRightTable
	 */
	private void addHeaderRow() {
		headerRow = new TableRow(context);
		headerRow.setLayoutParams(rowParams);
		headerRow.setBackgroundResource(titleBg);
		TableCell cell;
		TextView textView;
		int k = 0;
		while (k < cells.length) {
			cell = cells[k];
			textView = new TextView(context);
			// The header view keeps its cell model as tag, so onCellClicked can read the column id
			// and sort code.
			textView.setTag(cell);
			textView.setWidth(cell.getWidth());
			textView.setHeight(50);
			textView.setGravity(cell.getGravity());
			textView.setText(cell.getText());
			textView.setTextColor(cell.getTextColor());
			textView.setTextSize(cell.getTextSize());
			textView.setOnClickListener(cellClickListener);
			headerRow.addView(textView);
			k++;
		}
		titleRightTable.addView(headerRow);
	}


	/**
	 * 增加行数据
	 *
	 * @param row
	 */
	private void addStockRow(TableRow2 row, Quote quote) {
		// add left content row
		TableRow tableRow = new TableRow(context);
		tableRow.setLayoutParams(rowParams);
		tableRow.setBackgroundResource(rowBg);
		// All three row views carry the same Quote as tag. The touch listeners find sibling rows
		// by this tag, and the click listeners read the quote from it.
		tableRow.setTag(quote);
		tableRow.setOnClickListener(rowClickListener);
		// The left row's listener presses the matching right and arrow rows; the right row below
		// uses the listener that presses the left and arrow rows.
		tableRow.setOnTouchListener(rightTouchListener);
		TableCell cell;
		TextView textView;
		int k = 0;
		while (k < titleCells.length) {
			cell = row.cells.get(k);
			textView = new TextView(context);
			textView.setWidth(cell.getWidth());
			textView.setHeight(50);
			textView.setGravity(cell.getGravity());
			textView.setPadding(10, 0, 0, 0);
			// A second color of -10001 means plain text. Otherwise the text is split at the
			// newline and styled with two colors and sizes by highlightSpan.
			if (cell.getSecondTextColor() == -10001) {
				textView.setText(cell.getText());
				textView.setTextColor(cell.getTextColor());
				textView.setTextSize(cell.getTextSize());

			} else {
				textView.setText(StockFormatter.highlightSpan("\n", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(),
						cell.getTextSize(), cell.getSecondTextSize()));

			}
			tableRow.addView(textView);
			k++;
		}
		contentLeftTable.addView(tableRow);

		// add right content row
		tableRow = new TableRow(context);
		tableRow.setLayoutParams(rowParams);
		tableRow.setBackgroundResource(rowBg);
		tableRow.setTag(quote);
		tableRow.setOnClickListener(rowClickListener);
		tableRow.setOnTouchListener(leftTouchListener);
		String[] arr;
		// Positions titleCells.length to n - 1 of row.cells hold the scrolling columns, so the
		// child index in the right row is k - titleCells.length.
		int n = cells.length + titleCells.length;
		k = titleCells.length;
		GraphView gv;

		while (k < n) {
			cell = row.cells.get(k);
			// Column id 2 is shown as a GraphView, built only when its text splits into exactly
			// three parts.
			if (cell.getColumnId() == 2) {

				// 上涨/下跌/平盘家数用GraphView显示
				gv = null;
				arr = cell.getText().split("/");
				if (arr.length == 3) {

					gv = new GraphView(context);
					gv.setUp(arr[0]);
					gv.setDown(arr[1]);
					gv.setSame(arr[2]);
				}
				tableRow.addView(gv);


			} else {
				textView = new TextView(context);
				textView.setWidth(cell.getWidth());
				textView.setHeight(50);
				textView.setGravity(cell.getGravity());


				if (cell.getSecondTextColor() == -10001) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());

				} else {

					// Two-tone cells on the right side are split at a slash instead of a newline.
					textView.setText(StockFormatter.highlightSpan("/", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(),
							cell.getTextSize(), cell.getSecondTextSize()));

				}
				tableRow.addView(textView);
			}
			k++;
		}
		contentRightTable.addView(tableRow);

		//add right arrow row
		tableRow = new TableRow(context);
		tableRow.setLayoutParams(rowParams);
		tableRow.setBackgroundResource(rowBg);
		tableRow.setTag(quote);
		tableRow.setOnClickListener(arrowClickListener);
		k = 0;
		// One image per arrow row, matching the single "详情" header that addDetailHeaderRow
		// creates.
		while (k < 1) {
			ImageView imageView = new ImageView(context);
			imageView.setMinimumHeight(50);
			imageView.setMaxHeight(50);
			imageView.setMinimumWidth(50);
			imageView.setMaxWidth(50);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageResource(R.drawable.cheng);
			tableRow.addView(imageView);
			k++;
		}
		arrowTable.addView(tableRow);
	}

	/**
	 * 增加表头行
	 */
	private void addDetailHeaderRow() {
		TableRow tableRow = new TableRow(context);
		tableRow.setLayoutParams(rowParams);
		tableRow.setBackgroundResource(titleBg);
		TextView textView;
		int k = 0;
		while (k < 1) {
			textView = new TextView(context);
			textView.setWidth(50);
			textView.setHeight(50);
			textView.setGravity(Gravity.CENTER);
			textView.setText("详情");
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(18);
			tableRow.addView(textView);
			k++;
		}
		arrowTopTable.addView(tableRow);
	}

	/**
	 * 更新表格行数据
	 *
	 * @param row
	 */
	private void updateStockRow(int i, TableRow2 row, Quote quote) {
		// update left content row
		int k;
		// Row position i is also the child index in each of the three tables, which addStockRow
		// and clearContent keep aligned.
		TableRow tableRow = (TableRow) contentLeftTable.getChildAt(i);
		tableRow.setTag(quote);
		TextView textView;
		TableCell cell;
		k = 0;
		while (k < titleCells.length) {
			textView = (TextView) tableRow.getChildAt(k);
			cell = row.cells.get(k);
			if (cell.getSecondTextColor() == -10001) {
				textView.setText(cell.getText());
				textView.setTextColor(cell.getTextColor());
				textView.setTextSize(cell.getTextSize());

			} else {

				textView.setText(StockFormatter.highlightSpan("\n", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(),
						cell.getTextSize(), cell.getSecondTextSize()));

			}

			k++;
		}

		// update right content row
		tableRow = (TableRow) contentRightTable.getChildAt(i);
		tableRow.setTag(quote);
		String[] arr;
		int n = cells.length + titleCells.length;
		k = titleCells.length;
		int m;
		GraphView gv;
		while (k < n) {
			cell = row.cells.get(k);


			// The existing view type decides the update: GraphView children get the three counts
			// and a refresh, other children get new text.
			if (tableRow.getChildAt(k - titleCells.length) instanceof GraphView) {

				// 上涨/下跌/平盘家数用GraphView显示
				m = k - titleCells.length;
				arr = cell.getText().split("/");
				if (arr.length == 3) {
					gv = (GraphView) tableRow.getChildAt(m);
					gv.setUp(arr[0]);
					gv.setDown(arr[1]);
					gv.setSame(arr[2]);
					gv.refresh();
				}
			} else {
				textView = (TextView) tableRow.getChildAt(k - titleCells.length);

				if (cell.getSecondTextColor() == -10001) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());

				} else {

					textView.setText(StockFormatter.highlightSpan("/", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(),
							cell.getTextSize(), cell.getSecondTextSize()));

				}

			}
			k++;
		}

		// update right arrow row
		tableRow = (TableRow) arrowTable.getChildAt(i);
		tableRow.setTag(quote);
	}


	/**
	 * Runs after a row click has copied the tapped quote into app.getMarketStock(); asks the tab
	 * host for openStockInfo with code 18.
	 */
	private void refreshWatchlist() {
		app.mainTabHost.openStockInfo(18);

	}

	/**
	 * Runs after an arrow click has set app.currentStock; asks the tab host for openBoardSort with
	 * code 19.
	 */
	private void openStockDetail() {
		app.mainTabHost.openBoardSort(19);

	}

	/**
	 * 表头设置onclick事件
	 */
	View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onCellClicked(v);
		}
	};


	/**
	 * 工具栏右侧按钮点击事件监听（板块、设置）
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
				case R.id.btn_category:
					if (categoryPopup != null) {
						categoryPopup.showAsDropDown(v, 0, 0);
					}
					break;
				case R.id.btn_setting:
					// Opens openStockSort with code 31. When this screen resumes, onResume
					// recopies the header cells if StockSortSettingActivity2.sortChanged is set.
					app.mainTabHost.openStockSort(31);
					break;
			}
		}
	};

	private void onCellClicked(View v) {
		TableCell cell = (TableCell) v.getTag();
		int index = cell.getColumnId();
		// Tapping another column clears ascending, so applySort flips it to true and sends the
		// plain sort code. Tapping the same column leaves ascending as it is, so applySort toggles
		// the direction.
		if (sortColumn != index) {
			ascending = false;
			sortColumn = index;
		} else if (!ascending) {
			ascending = false;
		}
		applySort(cell);
	}

	/**
	 * 高亮排序列
	 *
	 * @param cell
	 */
	private void highlightSortColumn(TableCell cell) {
		int k = 0;
		TableCell tempCell;
		// Only the first header with a trailing arrow is stripped and set back to white; the loop
		// stops there.
		while (k < cells.length) {
			tempCell = cells[k];
			if (tempCell.getText().endsWith("↓")
					|| tempCell.getText().endsWith("↑")) {
				tempCell.setText(tempCell.getText().substring(0, tempCell.getText().length() - 1));
				tempCell.setTextColor(Color.WHITE);
				break;
			}
			k++;
		}
		// Appends ↓ when ascending is true and ↑ when it is false, both in yellow. applySort flips
		// the flag before calling this, so the arrow follows the new value.
		if (ascending) {
			cell.setText(cell.getText() + "↓");
			cell.setTextColor(Color.YELLOW);
		} else {
			cell.setText(cell.getText() + "↑");
			cell.setTextColor(Color.YELLOW);
		}
	}

	/**
	 * Copies text, color and tag from each header model to the header view at the same index;
	 * headerRow must already have been built.
	 */
	private void refreshHeaderCells() {
		TextView headerCell;
		for (int i = 0; i < cells.length; i++) {
			headerCell = (TextView) headerRow.getChildAt(i);
			headerCell.setTag(cells[i]);
			headerCell.setText(cells[i].getText());
			headerCell.setTextColor(cells[i].getTextColor());
		}
	}

	/**
	 * 高亮排序列并刷新表头
	 *
	 * @param cell
	 */
	private void sortAndRefresh(TableCell cell) {
		highlightSortColumn(cell);
		refreshHeaderCells();
	}

	/**
	 * 标题头排序
	 *
	 * @param cell
	 */
	private void applySort(TableCell cell) {

		// A sort code of 0 makes the tap do nothing.
		sortMode = cell.getSortType();
		if (sortMode != 0) {


			startIndex = 0;
			pageSize = 30;
			showLoading();
			// 33 is View.FOCUS_UP, which scrolls the list back to the top for the new first page.
			scrollView.fullScroll(33);
			// 最高位表示排序方向
			if (ascending) {
				ascending = false;
				sortMode |= 128;
			} else {
				ascending = true;
				sortMode &= 127;
			}
			request(boardType, sortMode, startIndex, pageSize);
			sortAndRefresh(cell);
		}
	}

	/**
	 * Empties the row models and all three content tables together, keeping their indexes aligned.
	 */
	private void clearContent() {
		scrollView.setBackgroundResource(R.color.bg_listview);
		rows.clear();
		contentLeftTable.removeAllViews();
		contentRightTable.removeAllViews();
		arrowTable.removeAllViews();
	}

	/**
	 * 点击行触发事件
	 */
	View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while loading; otherwise the tagged quote is copied into the app's market
			// stock before the screen switches.
			if (!isLoading()) {
				Quote quote = (Quote) v.getTag();
				if (quote != null) {
					app.getMarketStock().copyFrom(quote);
					refreshWatchlist();
				}
			}
		}
	};

	/**
	 * 点击右侧箭头显示详细数据
	 */
	View.OnClickListener arrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike the row click, this stores the quote object itself in app.currentStock rather
			// than copying it.
			if (!isLoading()) {
				final Quote quote = (Quote) v.getTag();
				if (quote != null) {
					app.currentStock = quote;
					openStockDetail();
				}
			}
		}
	};


	/**
	 * 同步左侧行与箭头行的按下状态
	 **/
	View.OnTouchListener leftTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down and cancel are handled, and returning false leaves the event to the row's
			// own click handling.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The tag is the row's Quote, so findViewWithTag finds the sibling rows built
					// for the same quote.
					leftPressedRow = (TableRow) contentLeftTable.findViewWithTag(v.getTag());
					if (leftPressedRow != null) leftPressedRow.setPressed(true);
					arrowPressedRow = (TableRow) arrowTable.findViewWithTag(v.getTag());
					if (arrowPressedRow != null) arrowPressedRow.setPressed(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (leftPressedRow != null) leftPressedRow.setPressed(false);
					if (arrowPressedRow != null) arrowPressedRow.setPressed(false);
					break;
			}
			return false;
		}
	};
	/**
	 * 同步右侧行与箭头行的按下状态
	 **/
	View.OnTouchListener rightTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					rightPressedRow = (TableRow) contentRightTable.findViewWithTag(v.getTag());
					if (rightPressedRow != null) rightPressedRow.setPressed(true);
					arrowPressedRow = (TableRow) arrowTable.findViewWithTag(v.getTag());
					if (arrowPressedRow != null) arrowPressedRow.setPressed(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					if (rightPressedRow != null) rightPressedRow.setPressed(false);
					if (arrowPressedRow != null) arrowPressedRow.setPressed(false);
					break;
			}
			return false;
		}
	};

	private void initColumnIndexes() {
		// Column ids start after the title columns; with one title cell they are 1, 2, ..., 17.
		columnIndexes = new int[columnCount - titleCells.length];
		for (int i = 0; i < columnIndexes.length; i++) {
			columnIndexes[i] = i + titleCells.length;
		}
	}

	private void showCategoryPopup(String[] items) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_market, null, false);
		categoryPopup = new SimplePopupWindow(app, contentView, items);
		categoryPopup.setOnPopupItemSelectListener(new SimplePopupWindow.OnPopupItemSelectListener() {
			@Override
			public void onPopupItemSelect(int position) {
				// Choosing the current board again does nothing. A new board clears the table and
				// requests from row 0 with sort code 1 and page size 30.
				if (boardType != position) {
					showLoading();
					clearContent();
					boardType = position;
					sortMode = 1;
					startIndex = 0;
					pageSize = 30;
					request(boardType, sortMode, startIndex, pageSize);
				}
			}
		});
	}


	PeriodicTimer ticker = new PeriodicTimer();
	private long refreshIntervalMs = 5000L;

	private void startRefreshTimer() {
		// The listener reads the fields at each tick, so changes from scrolling, sorting or board
		// selection apply to the next refresh.
		ticker.setListener(new PeriodicTimer.TickListener() {
			@Override
			public void onTick() {
				request(boardType, sortMode, startIndex, pageSize);
			}
		});
		// Started with 0 and the 5000 ms interval; onPause stops it.
		ticker.start(0L, refreshIntervalMs);
	}


	/**
	 * Direction flag held in a static field: applySort flips it, and highlightSortColumn reads it
	 * to choose the arrow. Its starting value of true gives the first header a ↓.
	 */
	public static boolean ascending = true;
}
