/*
 * Builds a two-part table widget: a fixed left column and a horizontally scrollable right block,
 * each split into a title table and a content table, with a vertical scroll view around the
 * content. Construction builds the column descriptors from the title arrays and the column order
 * stored in the "App" shared preferences. Inflation then binds the layout and adds one title row
 * per side. Callers add, update or trim content rows, and each of these touches the left and right
 * tables at the same index so the two halves stay aligned. Rows are paired by a shared tag for
 * click highlighting, and sort and paging values are read back through getters.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * 双向滚动ListView
 *
 */
public class SimpleHVListView extends LinearLayout {

	/**
	 * 自定义回调接口，列表行被点击
	 *
	 */
	public interface OnItemClickListener {
		/**
		 * 回调方法
		 * 
		 * @param view
		 * @param posId
		 */
		void onItemClick(View view, int posId);
	}

	/**
	 * 自定义回调接口，标题行被点击
	 *
	 */
	public interface OnTitleClickListener {
		/**
		 * 回调方法
		 */
		void onTitleClick();
	}

	/**
	 * 自定义回调接口，滚动事件
	 *
	 */
	public interface OnListScrollListener {
	}

	/**
	 * Right-hand column descriptors in the order loaded from preferences; static, so every
	 * instance of this view shares and rebuilds the same array.
	 */
	public static TableCell[] rightCells;

	private OnItemClickListener itemClickListener;
	private OnTitleClickListener titleClickListener;
	private OnListScrollListener scrollListener;

	private Context context;

	/**
	 * Recomputed in init as the left count plus the right count, which gives 1 + 9 = 10 with the
	 * arrays below.
	 */
	private static int totalCols = 10; // 默认最大列数

    /**
     * Height given to every cell, and the row height that getShowNum divides the visible area by.
     */
    private static final int ROW_MIN_H = 40;

	/**
	 * Holds the sort code taken from the last sorted column, with bit 0x80 set or cleared by
	 * applySort; static, like the sort fields below.
	 */
	private static int sortType = 1; // 排序类型
	/**
	 * Flipped by applySort on each sort; onSortClick sets it to false when a different column is
	 * chosen, so that sort ends with it true.
	 */
	private static boolean sortAscending = true;
	/**
	 * buildRightCells sets this to the last right position whose flag is 1, and setupTables uses
	 * it to pick the column whose titles are first drawn.
	 */
	private static int selectedCol = 1; // 当前选定排序列位置(指合并后右边的列)

	private static int titleColor = Color.BLACK;
	/**
	 * Paging values handed to callers; applySort resets them to the first page of 30 rows.
	 */
	private int startPos = 0;
	private int requestNum = 30;

	// 左边fixed列（证券代码）
	private String[] leftTitles = { "证券代码" };
	private TableCell[] leftCells;
	private TableLayout titleLeftTable, contentLeftTable;

	// 右边scrollable列
	private TableLayout titleRightTable, contentRightTable;
	/**
	 * Passed as each right cell's last constructor argument and looked up through rowIds like
	 * rightTitles, so only indexes 0 to 8 are reached; a value of 1 marks the starting sort
	 * column.
	 */
	private static int[] rightFlags = { 1, 3, 2, 6, 7, 4, 18, 22, 19, 28, 29,
			31, 20, 33, 34, 5, 21 };

	/**
	 * An entry's index plus the left column count is the column id stored in rowIds.
	 */
	private static String[] rightTitles = { "证券名称", "招股价", "融资申请费用", "融资利率",
			"现金申请费用", "申请日期", "上市日期", "截止日期", "融资截止日期" };

	/**
	 * Entry i is the overall column index shown at right position i; loadColumnConfig keeps every
	 * entry between leftCells.length and totalCols - 1.
	 */
	private int rowIds[];
	private SyncHorizontalScrollView topScroll;
	private SyncHorizontalScrollView bottomScroll;
	private LazyScrollView contentScroll;
	/**
	 * The header uses the same drawable as an unselected row.
	 */
	private int headerBg, rowBgOn, rowBgOff;
	private TableLayout.LayoutParams rowParams;
	private TableRow rightTitleRow;

	/**
	 * 构造函数
	 * 
	 */
	public SimpleHVListView(Context context) {
		super(context);

		// init reads resources and preferences through this field, so it has to be set before init
		// runs.
		this.context = context;
		init();
	}

	/**
	 * 构造函数
	 * 
	 */
	public SimpleHVListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Inflating with this view as root attaches the layout's children to it directly, and
		// bindViews then finds the tables inside them.
		View view = LayoutInflater.from(this.context).inflate(
				R.layout.simple_hv_listview, this);
		bindViews(view);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void init() {

		titleColor = context.getResources().getColor(R.color.orange);//标题
		totalCols = leftTitles.length + rightTitles.length;

		headerBg = R.drawable.bg_row_item_off;
		rowBgOn = R.drawable.bg_row_item_on;
		rowBgOff = R.drawable.bg_row_item_off;

		// 构建Table单元格
		buildLeftCells(leftTitles);
		// Must run after buildLeftCells, which supplies leftCells.length, and before
		// buildRightCells, which indexes titles and flags through rowIds.
		loadColumnConfig(); // 加载配置
		buildRightCells(rightTitles, rightFlags);
	}

	/**
	 * 构建左边不变列
	 * 
	 * @param titles
	 */
	private void buildLeftCells(String[] titles) {
		leftCells = new TableCell[titles.length];
		for (int i = 0; i < leftCells.length; i++) {
			leftCells[i] = new TableCell(i, titles[i], titleColor,
					-10001, 16, -10001, 100,
					Gravity.CENTER, -10001,
					0);
		}
	}

	/**
	 * 构建右边可变列
	 * 
	 * @param titles
	 * @param flags
	 */
	private void buildRightCells(String[] titles, int[] flags) {
		rightCells = new TableCell[titles.length];
		for (int i = 0; i < rightCells.length; i++) {
			// Example: with rowIds[0] = 3 and one left column, position 0 gets id 3, title
			// rightTitles[2] and flag rightFlags[2].
			rightCells[i] = new TableCell(rowIds[i], titles[rowIds[i]
					- leftCells.length], titleColor, -10001, 16,
					-10001, 100, Gravity.CENTER,
					-10001, flags[rowIds[i] - leftCells.length]);

			if (flags[rowIds[i] - leftCells.length] == 1)
				selectedCol = leftCells.length + i;
		}
	}

	/**
	 * 绑定左右两列Table
	 * 
	 * @param view
	 */
	private void bindViews(View view) {
		this.titleLeftTable = (TableLayout) view
				.findViewById(R.id.tableTitleLeft);
		titleRightTable = (TableLayout) view
				.findViewById(R.id.tableTitleRight);

		contentLeftTable = (TableLayout) view
				.findViewById(R.id.tableContentLeft);
		contentRightTable = (TableLayout) view
				.findViewById(R.id.tableContentRight);

		topScroll = (SyncHorizontalScrollView) view
				.findViewById(R.id.syncScrollViewTop);
		topScroll.setHorizontalFadingEdgeEnabled(false);
		bottomScroll = (SyncHorizontalScrollView) view
				.findViewById(R.id.syncScrollViewBottom);
		bottomScroll.setHorizontalFadingEdgeEnabled(false);
		// Each horizontal scroller is given the other, so scrolling the header or the content
		// moves both.
		bottomScroll.setScrollView(topScroll);
		topScroll.setScrollView(bottomScroll);
		contentScroll = (LazyScrollView) view.findViewById(R.id.lazyScrollView);

		// construct layoutparams of a row (tablerow)
		rowParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// construct table with initial data
		setupTables();
	}

	/**
	 * 创建左右两列的初始化View
	 */
	private void setupTables() {

		addLeftTitleRow();
		// The title rows have to exist before the call below, because it redraws the right titles
		// through rightTitleRow.
		addRightTitleRow();

		// initial sorting position
		onSortColumnChanged(rightCells[selectedCol - leftCells.length]);
	}

	/**
	 * 添加左边标题栏
	 */
	private void addLeftTitleRow() {
		TableRow row = new TableRow(context);

		row.setLayoutParams(rowParams);
		row.setBackgroundResource(headerBg);

		for (int i = 0; i < leftCells.length; i++) {

			final TableCell tableCell = leftCells[i];
			final TextView title = new TextView(context);

			title.setWidth(tableCell.getWidth());
            title.setHeight(ROW_MIN_H);
			title.setGravity(tableCell.getGravity());
			title.setText(tableCell.getText());
			title.setTextColor(tableCell.getTextColor());
			title.setTextSize(tableCell.getTextSize());

			row.addView(title);
		}
		titleLeftTable.addView(row);
	}

	/**
	 * 添加右边标题栏
	 */
	private void addRightTitleRow() {

		rightTitleRow = new TableRow(context);

		rightTitleRow.setLayoutParams(rowParams);
		rightTitleRow.setBackgroundResource(headerBg);

		for (int i = 0; i < rightCells.length; i++) {

			final TableCell tableCell = rightCells[i];
			final TextView title = new TextView(context);

			// The column descriptor is kept as the tag so onSortClick can read it back from the
			// clicked title.
			title.setTag(tableCell);
			title.setWidth(tableCell.getWidth());
            title.setHeight(ROW_MIN_H);
			title.setGravity(tableCell.getGravity());
			title.setText(tableCell.getText());
			title.setTextColor(tableCell.getTextColor());
			title.setTextSize(tableCell.getTextSize());

			rightTitleRow.addView(title);
		}

		titleRightTable.addView(rightTitleRow);
	}

	/** removes the rows from pos on, when a new answer holds fewer records */
	public void removeRowsFrom(int pos) {
		// Trims both tables from pos to the end by the same amount; when pos equals the child
		// count nothing is removed.
		contentLeftTable.removeViews(pos, contentLeftTable.getChildCount() - pos);
		contentRightTable.removeViews(pos, contentRightTable.getChildCount() - pos);
	}

	/**
	 * 添加新行[左边列和右边列]
	 * 
	 * @param rowItem
	 */
	public void addRow(TableRow2 rowItem, Object tag) {
		// 建立左边Row，只包含证券代码列
		final TableRow rowLeft = new TableRow(context);
		rowLeft.setLayoutParams(rowParams);
		rowLeft.setGravity(Gravity.CENTER_VERTICAL);
		rowLeft.setBackgroundResource(rowBgOff);
		// Both halves get the same tag, which is how the click and touch listeners find the
		// matching half in the other table.
		rowLeft.setTag(tag);
		// Only the left row gets an id; it comes from a counter that removeRowsFrom never resets,
		// so it matches the row index only while no rows have been removed.
		rowLeft.setId(rowIdCounter++);
		rowLeft.setOnClickListener(selectRowListener);
		for (int i = 0; i < leftCells.length; i++) {
			// rowItem.cells is laid out left cells first, then right cells, so it needs at least
			// leftCells.length + rightCells.length entries.
			TableCell tableCell = rowItem.cells.get(i);
			final TextView title = new TextView(context);

			title.setWidth(tableCell.getWidth());
            title.setHeight(ROW_MIN_H);
			title.setGravity(tableCell.getGravity());
			title.setPadding(10, 0, 0, 0);
			// A second text color of -10001 means plain text; any other value builds two-part text
			// joined by a line break here and by "/" on the right side.
			if (tableCell.getSecondTextColor() == -10001) {
				title.setText(tableCell.getText());
				title.setTextColor(tableCell.getTextColor());
				title.setTextSize(tableCell.getTextSize());
			} else {
				title.setText(StockFormatter.highlightSpan("\n",
						tableCell.getText(), tableCell.getTextColor(), tableCell.getSecondTextColor(),
						tableCell.getTextSize(), tableCell.getSecondTextSize()));
			}
			rowLeft.addView(title);
		}
		contentLeftTable.addView(rowLeft);

		// 建立右边Row，包括次要行情列
		final TableRow rowRight = new TableRow(context);
		rowRight.setLayoutParams(rowParams);
		rowRight.setGravity(Gravity.CENTER_VERTICAL);
		rowRight.setBackgroundResource(rowBgOff);
		rowRight.setTag(tag);
		rowRight.setOnClickListener(selectRowListener);
		// The right half takes cells leftCells.length to totalCols - 1 from rowItem.
		for (int i = leftCells.length; i < rightCells.length
				+ leftCells.length; i++) {
			TableCell tableCell = rowItem.cells.get(i);
			final TextView tv = new TextView(context);

			tv.setWidth(tableCell.getWidth());
            tv.setHeight(ROW_MIN_H);
			tv.setGravity(tableCell.getGravity());

			if (tableCell.getSecondTextColor() == -10001) {
				tv.setText(tableCell.getText());
				tv.setTextColor(tableCell.getTextColor());
				tv.setTextSize(tableCell.getTextSize());
			} else {
				tv.setText(StockFormatter.highlightSpan("/",
						tableCell.getText(), tableCell.getTextColor(), tableCell.getSecondTextColor(),
						tableCell.getTextSize(), tableCell.getSecondTextSize()));
			}

			rowRight.addView(tv);
		}
		contentRightTable.addView(rowRight);
	}

	/**
	 * 修改存在行[左边列和右边列]
	 * 
	 * @param pos
	 * @param rowItem
	 */
	public void updateRow(int pos, TableRow2 rowItem, Object tag) {
		// Reuses the views addRow created at pos, so pos must be below the current row count; the
		// right child index is the cell index minus the left count.
		final TableRow rowLeft = (TableRow) contentLeftTable.getChildAt(pos);
		rowLeft.setTag(tag);
		for (int i = 0; i < leftCells.length; i++) {

			TextView view = (TextView) rowLeft.getChildAt(i);
			TableCell tableCell = rowItem.cells.get(i);
			if (tableCell.getSecondTextColor() == -10001) {
				view.setText(tableCell.getText());
				view.setTextColor(tableCell.getTextColor());
				view.setTextSize(tableCell.getTextSize());
			} else {
				view.setText(StockFormatter.highlightSpan("\n",
						tableCell.getText(), tableCell.getTextColor(), tableCell.getSecondTextColor(),
						tableCell.getTextSize(), tableCell.getSecondTextSize()));
			}
		}

		final TableRow rowRight = (TableRow) contentRightTable.getChildAt(pos);
		rowRight.setTag(tag);
		for (int i = leftCells.length; i < rightCells.length
				+ leftCells.length; i++) {
			TextView view = (TextView) rowRight.getChildAt(i - leftCells.length);
			TableCell tableCell = rowItem.cells.get(i);
			if (tableCell.getSecondTextColor() == -10001) {
				view.setText(tableCell.getText());
				view.setTextColor(tableCell.getTextColor());
				view.setTextSize(tableCell.getTextSize());
			} else {
				view.setText(StockFormatter.highlightSpan("/",
						tableCell.getText(), tableCell.getTextColor(), tableCell.getSecondTextColor(),
						tableCell.getTextSize(), tableCell.getSecondTextSize()));
			}
		}
	}

	private TableRow leftSelectedRow = null;
	private TableRow rightSelectedRow = null;
	/**
	 * Rows highlighted by the last selection, so their background can be switched off when another
	 * row is picked.
	 */
	private TableRow prevLeftRow = null;
	private TableRow prevRightRow = null;
	int rowIdCounter = 0;
	private int selectedId = -1;

	/**
	 * 行点击事件
	 */
	OnClickListener selectRowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Whichever half was tapped, both halves are found by tag; findViewWithTag compares
			// with equals and returns the first match.
			leftSelectedRow = (TableRow) contentLeftTable.findViewWithTag(v.getTag());
			rightSelectedRow = (TableRow) contentRightTable.findViewWithTag(v.getTag());
			// Backgrounds change only when a different row is tapped, while the item listener
			// below is called on every tap.
			if (prevLeftRow != leftSelectedRow) {

				if (prevLeftRow != null) {
					prevLeftRow.setBackgroundResource(rowBgOff);
					prevRightRow.setBackgroundResource(rowBgOff);
				}

				leftSelectedRow.setBackgroundResource(rowBgOn);
				rightSelectedRow.setBackgroundResource(rowBgOn);

				prevLeftRow = leftSelectedRow;
				prevRightRow = rightSelectedRow;

				selectedId = leftSelectedRow.getId();
			}

			if (itemClickListener != null) {
				selectedId = leftSelectedRow.getId();
				itemClickListener.onItemClick(v, selectedId);
			}
		}
	};

	/**
	 * 左边行按下状态
	 */
	OnTouchListener leftTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event unconsumed, so the click listener still receives
			// it.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				leftSelectedRow = (TableRow) contentLeftTable.findViewWithTag(v.getTag());
				if (leftSelectedRow != null) {
					leftSelectedRow.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (leftSelectedRow != null) {
					leftSelectedRow.setPressed(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (leftSelectedRow != null) {
					leftSelectedRow.setPressed(false);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * 右边行按下状态
	 */
	OnTouchListener rightTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rightSelectedRow = (TableRow) contentRightTable.findViewWithTag(v.getTag());
				if (rightSelectedRow != null) {
					rightSelectedRow.setPressed(true);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (rightSelectedRow != null) {
					rightSelectedRow.setPressed(false);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (rightSelectedRow != null) {
					rightSelectedRow.setPressed(false);
				}
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * 取得列表某行位置
	 * 
	 * @return
	 */
	public int getPosition() {
		// Holds either a row's creation id after a tap or the index passed to setSelection; it
		// stays -1 until one of these happens.
		return selectedId;
	}

	/**
	 * 设置列表某行位置
	 * 
	 * @param pos
	 */

	public void setSelection(int pos) {
		// A negative pos only turns off the current highlight and leaves selectedId and the
		// previous rows as they are; a pos at or beyond the row count is ignored, e.g. pos 5 with
		// 5 rows.
		if (pos < 0 && (leftSelectedRow == null || rightSelectedRow == null))
			return;

		if (pos < 0) {
			leftSelectedRow.setBackgroundResource(rowBgOff);
			rightSelectedRow.setBackgroundResource(rowBgOff);
		} else if (pos <= contentLeftTable.getChildCount() - 1) {
			selectedId = pos;
			leftSelectedRow = (TableRow) contentLeftTable.getChildAt(pos);
			rightSelectedRow = (TableRow) contentRightTable.getChildAt(pos);

			leftSelectedRow.setBackgroundResource(rowBgOn);
			rightSelectedRow.setBackgroundResource(rowBgOn);

			prevLeftRow = leftSelectedRow;
			prevRightRow = rightSelectedRow;
		}
	}

	/******************************
	 * 右列标题栏被点击
	 *****************************/
	OnClickListener rowClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sends the tapped title to the sort handling.
			onSortClick(v);
		}
	};

	/**
	 * 点击事件，排序
	 */
	private void onSortClick(View view) {

		final TableCell cell = (TableCell) view.getTag();
		int col = cell.getColumnId();

		// Choosing a new column sets the flag to false, so applySort turns it true and clears bit
		// 0x80; tapping the same column again leaves it as applySort last set it, so each tap
		// alternates.
		if (selectedCol != col) {
			sortAscending = false;

			selectedCol = col;
		} else if (!sortAscending) {
			/* 接上一次排序 */
			sortAscending = false;
		}

		applySort(cell);
	}

	/**
	 * 刷新当前列表标题
	 */
	public void refreshTitles() {

		// Requires rightTitleRow, built by addRightTitleRow, and as many title views as rightCells
		// entries.
		for (int i = 0; i < rightCells.length; i++) {
			TextView title = (TextView) rightTitleRow.getChildAt(i);

			title.setTag(rightCells[i]);
			title.setText(rightCells[i].getText());
			title.setTextColor(rightCells[i].getTextColor());
		}
	}

	/**
	 * 列被点击事件 排序列切换
	 * 
	 * @param cell
	 */
	private void onSortColumnChanged(TableCell cell) {
		refreshTitles();
	}

	/**
	 * 列被点击事件 按此列进行排序
	 * 
	 * @param cell
	 */
	private void applySort(TableCell cell) {

		// A sort type of 0 makes the column unsortable and the whole method does nothing.
		sortType = cell.getSortType();
		
		if (sortType != 0) {
			startPos = 0; // 清成第一页
			requestNum = 30;

			// The content jumps back to the top, matching the paging reset to the first page.
			contentScroll.fullScroll(View.FOCUS_UP);

			// Example: sortType 3 with the flag true becomes 0x83 (131) and the flag false; with
			// the flag false, 131 & 0x7f gives 3 and the flag true.
			if (sortAscending) {
				sortAscending = false;
				sortType |= 0x80;
			} else {
				sortAscending = true;
				sortType &= 0x7f;
			}

			// Called after the new sort and paging values are set, so the listener can read them
			// through getSortType, getStartPos and getRequestNum.
			if (titleClickListener != null)
				titleClickListener.onTitleClick();

			onSortColumnChanged(cell);
		}
	}

	/**
	 * 加载列配置文件
	 */
	private void loadColumnConfig() {
		SharedPreferences settings = context.getSharedPreferences(
				"App", Context.MODE_PRIVATE);

		// 比较配置文件和定义文件的所有总列数是否一致
		int fileCols = settings.getInt("COLS", totalCols
				- leftCells.length);
		if (fileCols != totalCols
				- leftCells.length) {
			Logger.logInfoTag("SimpleHVListView","列数不一致，删除重新生成所有列。");
			// Clearing wipes every key in the "App" preferences file, not only the column keys.
			clearColumnConfig();// 清除列配置

			// 取得并初始化列标题
			rowIds = new int[totalCols - leftCells.length];
		} else {
			rowIds = new int[fileCols];
		}

		for (int i = 0; i < rowIds.length; i++) {
			// Each stored id defaults to its natural column, and any id outside 1 to totalCols - 1
			// falls back to it too, e.g. a stored 12 at i = 0 becomes 1.
			int id = settings.getInt("ID_" + i, leftCells.length
					+ i);
			if (id < leftCells.length || id >= totalCols) {
				id = leftCells.length + i;
			}
			rowIds[i] = id;
		}
	}

	/**
	 * 清除列配置文件
	 */
	private void clearColumnConfig() {
		SharedPreferences settings = context.getSharedPreferences("App",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		// commit writes synchronously before loading continues with the now-empty settings.
		editor.commit();
	}

	/**
	 * 设置单击事件
	 * 
	 * @param listener
	 */

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * 设置标题栏单击事件
	 * 
	 * @param listener
	 */
	public void setOnTitleClickListener(OnTitleClickListener listener) {
		titleClickListener = listener;
	}

	/**
	 * 设置滚动事件
	 * 
	 * @param listener
	 */
	public void setOnListScrollListener(OnListScrollListener listener) {
		scrollListener = listener;
	}

	/**
	 * 取得ListView总列数
	 * 
	 * @return
	 */
	public int getTotalCols() {
		return totalCols;
	}

	/**
	 * 取右列总列数
	 * 
	 * @return
	 */
	public int getRightCols() {
		return rightTitles.length;
	}

	/**
	 * 取得列表开始Position
	 * 
	 * @return
	 */
	public int getStartPos() {
		return startPos;
	}

	/**
	 * 取得列表排序类型
	 * 
	 * @return
	 */
	public int getSortType() {
		return sortType;
	}

	/**
	 * 取得要请求的行数
	 * 
	 * @return
	 */
	public int getRequestNum() {
		return requestNum;
	}

	/**
	 * 取得可见显示的行数
	 * 
	 * @return
	 */
	public int getShowNum() {
		// Rounds up so a partly visible row counts, e.g. a height of 410 gives 410 / 40 = 10.25,
		// so 11.
		return (int) Math.ceil(1.0f * contentScroll.getHeight() / ROW_MIN_H);
	}

}
