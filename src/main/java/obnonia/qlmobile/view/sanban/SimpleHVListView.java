/*
 * Shows a two-part grid. A fixed left block and a horizontally scrolling right block each have a
 * header TableLayout and a content TableLayout, and a vertical LazyScrollView wraps the content.
 * Construction builds TableCell column definitions from title arrays and a saved column order.
 * bindViews then links the two horizontal scroll views, installs the scroll callbacks and builds
 * the header rows. Each record passed to addRow or updateRow becomes one left TableRow and one
 * right TableRow, both tagged with the record, which is how clicks find the matching half. Sort
 * column, direction and sort type are static and shared by every instance; listeners read the
 * paging values back through getters.
 */
package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.widget.ViewStyleables;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.view.LazyScrollView;
import obnonia.qlmobile.view.SyncHorizontalScrollView;

	public class SimpleHVListView extends LinearLayout {
		private Context context;
		private TableLayout leftTitleTable;
		private TableLayout rightTitleTable;
		private TableLayout leftContentTable;
		private TableLayout rightContentTable;
		/**
		 * Replaced in init by the sum of the left and right title counts; 12 only stands until
		 * then.
		 */
		private int columnCount = 12;
		/**
		 * Static, so all instances share it; holds the clicked column's sort type, with bit 0x80
		 * set by sortBy for one of the two directions.
		 */
		private static int sortType = 1;
		/**
		 * Static; sortBy flips it on each click of a sortable header (see onSortClick for the
		 * sequence).
		 */
		private static boolean ascending = true;
		
		private TableLayout.LayoutParams rowLayoutParams;
		private SyncHorizontalScrollView topScrollView;
		private SyncHorizontalScrollView bottomScrollView;
		
		// 请求数据的条数
		private int requestNum = 30;
		
		// 在行情列表表格上使用的，列排序-表头点击处理接口
		private TitleClickListener titleClickListener;
		
		// 在行情列表表格上使用的，单行记录点击处理接口
		private ItemClickListener itemClickListener;
		
		// 在行情列表表格上使用的，上下滚动监听处理接口
		private ScrollStateListener scrollListener;
		
		/**
		 * Absolute column index, counting left columns first. createRightColumns sets it to
		 * leftColumns.length plus the right position whose sort flag is 1, and onSortClick sets it
		 * to the clicked cell's column id. buildHeaderRows subtracts leftColumns.length to index
		 * rightColumns.
		 */
		private static int sortColumn = 1;
		
		/**
		 * Static: each instance's init overwrites it with the orange color resource before any
		 * column is built.
		 */
		private static int titleColor = Color.BLACK;
		
		/**
		 * These three hold drawable resource ids, not colors; normal and row backgrounds are the
		 * same drawable, and highlighted rows switch to selectedBackground.
		 */
		private int normalBackground;
		
		private int selectedBackground;
		
		private int rowBackground;
		
		/**
		 * Right column definitions in display order; position i shows the title whose id is
		 * columnOrder[i].
		 */
		public TableCell[] rightColumns;
		
		private TableCell[] leftColumns;
		
		/**
		 * Holds ids from leftColumns.length to leftColumns.length plus the right count minus one;
		 * loadColumnOrder enforces that range but keeps duplicate ids as read.
		 */
		private int[] columnOrder; // 从SharedPreferences中读取的右侧列顺序
		
		/**
		 * Passed to createRightColumns as a per-title flag array indexed by title position (column
		 * id minus leftColumns.length); only index 0 holds 1, which marks the initially sorted
		 * column.
		 */
		private static int[] defaultColumnOrder = new int[] { 1, 3, 2, 6, 7, 4, 18, 22, 19, 28, 29, 31, 20, 33, 34, 5, 21 };
		
		/**
		 * First visible row index, computed from the scroll offset over the 50-pixel row height;
		 * for example, scrollY 275 gives 5.
		 */
		private int startPos = 0;
		
		private LazyScrollView lazyScrollView;
		
		private int leftTitlesResId;
		
		private int rightTitlesResId;
		
		private TableRow rightTitleRow;
		
		/**
		 * Defaults used only by the one-argument constructor; the attribute constructor replaces
		 * both arrays from string-array resources.
		 */
		private String[] leftTitles = new String[] { "证券代码" };
		 private String[] rightTitles = new String[] { "委托价格", "委托数量", "申报时间", "类别",
				"约定号", "席位代码", "流水号", "用户名称", "联系方式", "用户代码", "备注" };
		
		/**
		 * Sends header taps to onSortClick, which reads the TableCell stored as the tapped view's
		 * tag.
		 */
		View.OnClickListener headerClickListener = new OnClickListener() {
			public void onClick(View view) {
				onSortClick(view);
			}
		};
		
		/**
		 * Reads the left and right title array resources from styled attribute indices 0 and 1
		 * before init, because init sizes every column from these arrays. The layout itself is
		 * inflated later, in onFinishInflate.
		 */
		public SimpleHVListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.context = context;
			TypedArray a = context.obtainStyledAttributes(attrs, ViewStyleables.ViewStyleIds.simplehvlistview);
			leftTitlesResId = a.getResourceId(0, 0);
			rightTitlesResId = a.getResourceId(1, 0);
			leftTitles = this.getResources().getStringArray(leftTitlesResId);
			rightTitles = this.getResources().getStringArray(rightTitlesResId);
			a.recycle();
			init();
		}
		
		/**
		 * Programmatic path: keeps the default title arrays, and inflates and binds the layout
		 * here because onFinishInflate is not reached without XML inflation.
		 */
		public SimpleHVListView(Context context) {
			super(context);
			this.context = context;
			init();
			bindViews(LayoutInflater.from(context).inflate(R.layout.simple_hv_listview, this));
		}
		
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating into this view attaches the layout as children; bindViews then relies on
			// the columns that init already built.
			View view = inflater.inflate(R.layout.simple_hv_listview, this);
			bindViews(view);
		}
		
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		/**
		 * Order matters: createLeftColumns must come before loadColumnOrder, which reads
		 * leftColumns.length, and loadColumnOrder must come before createRightColumns, which reads
		 * the columnOrder field.
		 */
		private void init() {
			// Set first so the column cells built below receive this color.
			titleColor = context.getResources().getColor(R.color.orange);
			 columnCount = leftTitles.length+rightTitles.length;
			normalBackground = R.drawable.bg_row_item_off;
			selectedBackground = R.drawable.bg_row_item_on;
			rowBackground = R.drawable.bg_row_item_off;
			createLeftColumns(leftTitles);
			
			// 读取列排序，如果不一致，清除所有配置
			loadColumnOrder();
			createRightColumns(rightTitles, defaultColumnOrder);
		}
		
		/**
		 * One header cell per left title, with column id equal to its index, width 110 and text
		 * size 16; the last argument is 0 here, while right columns get a value from the flag
		 * array.
		 */
		private void createLeftColumns(String[] leftTitles) {
			leftColumns = new TableCell[leftTitles.length];
			for (int i = 0; i < leftColumns.length; i++) {
				leftColumns[i] = new TableCell(i, leftTitles[i], titleColor, -1, 16, -1,110, Gravity.CENTER, -1, 0);
			}
		}
		
		/**
		 * The columnOrder parameter shadows the field: this.columnOrder supplies ids, and the
		 * parameter (defaultColumnOrder, from init) is indexed by title position. Example with one
		 * left title: id 1 maps to rightTitles[0] and flag defaultColumnOrder[0] = 1, so at i = 0
		 * sortColumn becomes 1.
		 */
		private void createRightColumns(String[] rightTitles, int[] columnOrder) {
			rightColumns = new TableCell[rightTitles.length];
			for (int i = 0; i < rightColumns.length; i++) {
				rightColumns[i] = new TableCell(this.columnOrder[i], rightTitles[this.columnOrder[i] - leftColumns.length], titleColor, -1, 16, -1,110, Gravity.CENTER, -1, columnOrder[this.columnOrder[i] - leftColumns.length]);
				if (columnOrder[this.columnOrder[i] - leftColumns.length] == 1) {
					sortColumn = leftColumns.length + i;
				}
			}
		}
		
		/**
		 * Must run after init; it finds the tables by id, so it works only on the view just
		 * inflated from simple_hv_listview.
		 */
		private void bindViews(View view) {
			leftTitleTable = (TableLayout) view.findViewById(R.id.tableTitleLeft);
			rightTitleTable = (TableLayout) view.findViewById(R.id.tableTitleRight);
			leftContentTable = (TableLayout) view.findViewById(R.id.tableContentLeft);
			rightContentTable = (TableLayout) view.findViewById(R.id.tableContentRight);
			topScrollView = (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewTop);
			topScrollView.setHorizontalFadingEdgeEnabled(false);
			bottomScrollView = (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewBottom);
			bottomScrollView.setHorizontalFadingEdgeEnabled(false);
			// Each horizontal scroller is given the other, so scrolling the header moves the
			// content and vice versa, keeping the right columns aligned.
			bottomScrollView.setScrollView(topScrollView);
			topScrollView.setScrollView(bottomScrollView);
			// Created before buildHeaderRows, which applies these params to the header rows.
			rowLayoutParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lazyScrollView = (LazyScrollView) view.findViewById(R.id.lazyScrollView);
			lazyScrollView.getView();
			lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
				@Override
				public void onScrollTop() {
					Logger.logDebugTag("SimpleHVListView", "------滚动到最上方------");
					// 50 is the fixed row height used throughout this class, so the pixel offset
					// becomes a row index before the listener is notified; the two callbacks below
					// do the same.
					startPos = lazyScrollView.getScrollY() / 50;
					if (scrollListener != null) {
						scrollListener.onScrollTop();
					}
				}
				
				@Override
				public void onScrollMiddle() {
					Logger.logDebugTag("SimpleHVListView", "没有到最下方，也不是最上方");
					startPos = lazyScrollView.getScrollY() / 50;
					
					if (scrollListener != null) {
						scrollListener.onScrollMiddle();
					}
				}
				
				@Override
				public void onScrollBottom() {
					Logger.logDebugTag("SimpleHVListView", "------滚动到最下方------");
					startPos = lazyScrollView.getScrollY() / 50;
					if (scrollListener != null) {
						scrollListener.onScrollBottom();
					}
				}
			});
			buildHeaderRows();
		}
		
		/**
		 * Header rows are built once per inflation; reset() clears only the content tables, so
		 * headers persist.
		 */
		private void buildHeaderRows() {
			addLeftHeaderRow();
			addRightHeaderRow();
			// sortColumn is absolute, so leftColumns.length is subtracted to index rightColumns;
			// onSortChanged only refreshes the right header text.
			onSortChanged(rightColumns[sortColumn - leftColumns.length]);
		}
		
		private void addLeftHeaderRow() {
			TableRow tableRow = new TableRow(context);
			tableRow.setLayoutParams(rowLayoutParams);
			tableRow.setBackgroundResource(normalBackground);
			TextView textView;
			TableCell column;
			for (int i = 0; i < leftColumns.length; i++) {
				column = leftColumns[i];
				textView = new TextView(context);
				textView.setWidth(column.getWidth());
				textView.setHeight(50);
				textView.setGravity(column.getGravity());
				textView.setText(column.getText());
				textView.setTextColor(column.getTextColor());
				textView.setTextSize(column.getTextSize());
				tableRow.addView(textView);
			}
			leftTitleTable.addView(tableRow);
		}
		
		private void addRightHeaderRow() {
			rightTitleRow = new TableRow(context);
			rightTitleRow.setLayoutParams(rowLayoutParams);
			rightTitleRow.setBackgroundResource(normalBackground);
			TextView textView;
			TableCell column;
			for (int i = 0; i < rightColumns.length; i++) {
				column = rightColumns[i];
				textView = new TextView(context);
				// The TableCell tag lets onSortClick and refreshRightHeader work from the view
				// alone.
				textView.setTag(column);
				textView.setWidth(column.getWidth());
				textView.setHeight(50);
				textView.setGravity(column.getGravity());
				textView.setText(column.getText());
				textView.setTextColor(column.getTextColor());
				textView.setTextSize(column.getTextSize());
				rightTitleRow.addView(textView);
			}
			rightTitleTable.addView(rightTitleRow);
		}
		
		/**
		 * row.cells is indexed absolutely: entries 0 to leftColumns.length - 1 fill the left
		 * table, and the next rightColumns.length entries fill the right one. Both TableRows get
		 * rowData as tag, so rowClickListener can find the pair with findViewWithTag; if two
		 * records are equal, the first matching row is found.
		 */
		public void addRow(TableRow2 row, Object rowData) {
			TableRow tr = new TableRow(context);
			tr.setLayoutParams(rowLayoutParams);
			tr.setGravity(Gravity.CENTER_VERTICAL);
			tr.setBackgroundResource(rowBackground);
			tr.setTag(rowData);
			// Only the left row gets an id. It equals the row's insertion index since the last
			// reset, and it becomes selectedPosition when the row is clicked.
			tr.setId(rowIdCounter++);
			tr.setOnClickListener(rowClickListener);
			for (int i = 0; i < leftColumns.length; i++) {
				TableCell cell = row.cells.get(i);
				TextView textView = new TextView(context);
				textView.setWidth(cell.getWidth());
				textView.setHeight(50);
				textView.setGravity(cell.getGravity());
				textView.setPadding(10, 0, 0, 0);
				// A left cell with a negative second color shows plain text; otherwise
				// highlightSpan styles the text as two parts with a newline separator. Right cells
				// use "/" instead and test for exactly -1.
				if (cell.getSecondTextColor() < 0) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());
				} else {
					textView.setText(StockFormatter.highlightSpan("\n", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(), cell.getTextSize(), cell.getSecondTextSize()));
				}
				tr.addView(textView);
			}
			leftContentTable.addView(tr);
			tr = new TableRow(context);
			tr.setLayoutParams(rowLayoutParams);
			tr.setGravity(Gravity.CENTER_VERTICAL);
			tr.setBackgroundResource(rowBackground);
			tr.setTag(rowData);
			tr.setOnClickListener(rowClickListener);
			int columns = rightColumns.length + leftColumns.length;
			for (int i = leftColumns.length; i < columns; i++) {
				TableCell cell = row.cells.get(i);
				// A null cell ends the row early, leaving the remaining right columns without
				// views in this row.
				if (cell == null) {
					break;
				}
				TextView textView = new TextView(context);
				textView.setWidth(cell.getWidth());
				textView.setHeight(50);
				textView.setGravity(cell.getGravity());
				if (cell.getSecondTextColor() == -1) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());
				} else {
					textView.setText(StockFormatter.highlightSpan("/", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(), cell.getTextSize(), cell.getSecondTextSize()));
				}
				tr.addView(textView);
			}
			rightContentTable.addView(tr);
		}
		
		/**
		 * Rewrites an existing row pair in place instead of adding views; position must be an
		 * existing index from 0 to getTotalRows() - 1. row.cells uses the same absolute indexing
		 * as addRow, and row ids are left untouched.
		 */
		public void updateRow(int position, TableRow2 row, Object rowData) {
			//顺便更新tag
			TableRow leftRow = (TableRow) leftContentTable.getChildAt(position);
			leftRow.setTag(rowData);
			for (int i = 0; i < leftColumns.length; i++) {
				TextView textView = (TextView) leftRow.getChildAt(i);
				TableCell cell = row.cells.get(i);
				if (cell == null) {
					break;
				}
				if (cell.getSecondTextColor() < 0) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());
				} else {
					textView.setText(StockFormatter.highlightSpan("\n", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(), cell.getTextSize(), cell.getSecondTextSize()));
				}
			}
			TableRow rightRow = (TableRow) rightContentTable.getChildAt(position);
			rightRow.setTag(rowData);
			int columns = rightColumns.length + leftColumns.length;
			for (int i = leftColumns.length; i < columns; i++) {
				// The child index is the absolute column minus leftColumns.length, because the
				// right TableRow holds only right cells.
				TextView textView = (TextView) rightRow.getChildAt(i - leftColumns.length);
				TableCell cell = row.cells.get(i);
				if (cell == null) {
					break;
				}
				if (cell.getSecondTextColor() == -1) {
					textView.setText(cell.getText());
					textView.setTextColor(cell.getTextColor());
					textView.setTextSize(cell.getTextSize());
				} else {
					textView.setText(StockFormatter.highlightSpan("/", cell.getText(), cell.getTextColor(), cell.getSecondTextColor(), cell.getTextSize(), cell.getSecondTextSize()));
				}
			}
		}
		
		/**
		 * Set by setSelection and by row clicks; -1 until then, and again after reset().
		 */
		private int selectedPosition = -1;

		
		/**
		 * 获取表格中选中行的位置
		 * @return 选中行的位置，如果没有选中，返回-1
		 */
		public int getPosition() {
			return selectedPosition;
		}
		
		/**
		 * 获取表格中指定行的完整数据
		 * @param position 行索引
		 * @return 指定行的完整数据
		 */
		public Object getRowData(int position) {
			if (position < 0 || position > (getTotalRows() - 1)) {
				// 当指定行的位置小于0或者大于行总数减一时，返回null
				return null;
			}
			// Reads the tag from the right table; addRow stores the same rowData on both halves.
			TableRow tableRow = (TableRow) rightContentTable.getChildAt(position);
			return tableRow.getTag();
		}
		
		/**
		 * Highlights the pair at position and records it as the previous pair, so the next click
		 * restores its background. Out-of-range positions are ignored without changing anything.
		 */
		public void setSelection(int position) {
			if (position < 0 || position > leftContentTable.getChildCount() - 1) {
				return;
			}
			selectedPosition = position;
			selectedLeftRow = (TableRow) leftContentTable.getChildAt(position);
			selectedRightRow = (TableRow) rightContentTable.getChildAt(position);
			selectedLeftRow.setBackgroundResource(selectedBackground);
			selectedRightRow.setBackgroundResource(selectedBackground);
			prevLeftRow = selectedLeftRow;
			prevRightRow = selectedRightRow;
		}
		
		/**
		 * Next id for addRow's left row; reset() sets it back to 0 so ids match positions again.
		 */
		private int rowIdCounter = 0;
		
		private TableRow selectedLeftRow = null;
		
		private TableRow selectedRightRow = null;
		
		/**
		 * The last highlighted pair; rowClickListener compares against it to skip re-highlighting
		 * and to restore the old pair's background.
		 */
		private TableRow prevLeftRow = null;
		
		private TableRow prevRightRow = null;
		
		// 左侧内容行的按压状态处理
		View.OnTouchListener leftRowTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectedLeftRow = (TableRow) leftContentTable.findViewWithTag(view.getTag());
						if (selectedLeftRow != null) {
							selectedLeftRow.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (selectedLeftRow != null) {
							selectedLeftRow.setPressed(false);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (selectedLeftRow != null) {
							selectedLeftRow.setPressed(false);
						}
						break;
					default:
						break;
				}
				return false;
			}
		};
		
		// 右侧内容行的按压状态处理
		View.OnTouchListener rightRowTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						selectedRightRow = (TableRow) rightContentTable.findViewWithTag(view.getTag());
						if (selectedRightRow != null) {
							selectedRightRow.setPressed(true);
						}
						break;
					case MotionEvent.ACTION_UP:
						if (selectedRightRow != null) {
							selectedRightRow.setPressed(false);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (selectedRightRow != null) {
							selectedRightRow.setPressed(false);
						}
						break;
					default:
						break;
				}
				return false;
			}
		};
		
		/**
		 * 表格中选中行的点击监听事件
		 */
		View.OnClickListener rowClickListener = new OnClickListener() {
			public void onClick(View view) {
				
				selectedLeftRow = (TableRow) leftContentTable.findViewWithTag(view.getTag());
				selectedRightRow = (TableRow) rightContentTable.findViewWithTag(view.getTag());
				if (prevLeftRow != selectedLeftRow) {
					if (prevLeftRow != null) {
						prevLeftRow.setBackgroundResource(rowBackground);
						prevRightRow.setBackgroundResource(rowBackground);
					}
					
					selectedLeftRow.setBackgroundResource(selectedBackground);
					selectedRightRow.setBackgroundResource(selectedBackground);
					
					prevLeftRow = selectedLeftRow;
					prevRightRow = selectedRightRow;
					
					// This is the left row id from addRow, that is, its insertion index since the
					// last reset.
					selectedPosition = selectedLeftRow.getId();
				}
				if (itemClickListener != null) {
					itemClickListener.onItemClick(view);
				}
			}
		};
		
		/**
		 * Expects rightTitleRow to hold one TextView per rightColumns entry, as addRightHeaderRow
		 * creates; each view is re-tagged so later sort clicks get the current TableCell.
		 */
		public void refreshRightHeader() {
			TextView textView;
			TableCell column;
			for (int i = 0; i < rightColumns.length; i++) {
				textView = (TextView) rightTitleRow.getChildAt(i);
				column = rightColumns[i];
				textView.setTag(column);
				textView.setText(column.getText());
				textView.setTextColor(column.getTextColor());
			}
		}
		
		private void onSortChanged(TableCell column) {
			refreshRightHeader();
		}
		
		/**
		 * A new column starts with ascending false, which sortBy flips to true; clicking the same
		 * column again leaves ascending as it is, so sortBy alternates it. Example with sort type
		 * 5: the first click gives 5, the second 133 (5 | 0x80), the third 5 again.
		 */
		private void onSortClick(View view) {
			TableCell column = (TableCell) view.getTag();
			int newSortColumn = column.getColumnId();
			if (sortColumn != newSortColumn) {
				ascending = false;
				sortColumn = newSortColumn;
			} else if (!ascending) {
				ascending = false;
			}
			sortBy(column);
		}
		
		/*
		 * 按某个字段进行排序
		 */
		private void sortBy(TableCell column) {
			// sortType is overwritten before the check, so a column with sort type 0 still sets
			// the shared value to 0 even though nothing else happens.
			sortType = column.getSortType();
			if (sortType == 0) {
				return;
			}
			// A new sort restarts paging at the first row with 30 rows and scrolls to the top,
			// before the title listener reads these values.
			startPos = 0;
			requestNum = 30;
			lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
			if (ascending) {
				ascending = false;
				// Bit 0x80 carries the direction; masking with 0x7F clears it and keeps the low
				// seven bits of the column's sort type.
				sortType |= 0x80;
			} else {
				ascending = true;
				sortType &= 0x7F;
			}
			// Called after startPos, requestNum and sortType are updated, so the listener can read
			// them through the getters.
			if (titleClickListener != null) {
				titleClickListener.onTitleClick();
			}
			onSortChanged(column);
		}
		
		/*
		 * 读取保存的列顺序信息
		 */
		private void loadColumnOrder() {
			SharedPreferences prefs = context.getSharedPreferences("App", Context.MODE_PRIVATE);
			int cols = prefs.getInt("COLS", columnCount - leftColumns.length);
			if (cols != (columnCount - leftColumns.length)) {
				Logger.logInfoTag("SimpleHVListView", "列数不一致，删除重新生成所有列。");
				clearColumnOrder();
				columnOrder = new int[columnCount - leftColumns.length];
			} else {
				columnOrder = new int[cols];
			}
			
			for (int i = 0; i < columnOrder.length; i++) {
				int id = prefs.getInt("ID_" + i, leftColumns.length + i);
				if (id < leftColumns.length || id >= leftColumns.length + columnOrder.length) {
					id = leftColumns.length + i;
				}
				columnOrder[i] = id;
			}
		}
		
		/**
		 * 从SharedPreferences中删除保存的所有列的顺序
		 */
		private void clearColumnOrder() {
			SharedPreferences prefs = context.getSharedPreferences("App", Context.MODE_PRIVATE);
			// clear() removes every key in the "App" file, not only the column keys; commit()
			// writes synchronously.
			prefs.edit().clear().commit();
		}
		
		/**
		 * 设置单行记录点击事件处理接口
		 * @param onItemClickListener 单行记录点击事件处理接口
		 */
		public void setOnItemClickListener(ItemClickListener onItemClickListener) {
			this.itemClickListener = onItemClickListener;
		}
		
		/**
		 * 设置表头数据列排序点击处理接口
		 * @param onTitleClickListener 表头数据列排序点击处理接口
		 */
		public void setOnTitleClickListener(TitleClickListener onTitleClickListener) {
			this.titleClickListener = onTitleClickListener;
		}
		
		/**
		 * 设置列表控件上下滚动监听事件处理接口
		 * @param onListScrollListener 列表控件上下滚动监听事件处理接口
		 */
		public void setOnListScrollListener(ScrollStateListener onListScrollListener) {
			this.scrollListener = onListScrollListener;
		}
		
		/**
		 * 获取表格所有列的总数
		 * @return 表格所有列的总数
		 */
		public int getTotalCols() {
			return columnCount;
		}
		
		/**
		 * 获取表格中除去左侧证券代码列之外的所有表头列总数
		 * @return 表格中除去左侧证券列之外的所有表头列总数
		 */
		public int getRightCols() {
			return rightTitles.length;
		}
		
		/**
		 * 获取从后台返回的行情数据的起始位置
		 * @return 从后台返回的行情数据的起始位置
		 */
		public int getStartPos() {
			return startPos;
		}
		
		/**
		 *获取排序规则 
		 */
		public int getSortType() {
			return sortType;
		}
		
		/**
		 * 获取向服务器端请求的数据条数
		 * @return 请求的数据条数
		 */
		public int getRequestNum() {
			return requestNum;
		}
		
		/**
		 * 获取表格滚动面板中能够显示的行数
		 * @return 表格滚动面板中能够显示的行数
		 */
		public int getShowNum() {
			// Rounds up so a partly visible row counts; for example, a 420-pixel viewport gives
			// ceil(8.4) = 9.
			int showNum = (int) Math.ceil((float) lazyScrollView.getHeight() / 50f);
			return showNum;
		}
		
		/**
		 * 获取表格的总行数
		 * @return 表格的总行数
		 */
		public int getTotalRows() {
			// Counted from the left content table; addRow and reset change both content tables
			// together.
			return leftContentTable.getChildCount();
		}
		
		/**
		 * 重置表格
		 */
		public void reset() {
			// Clears the content rows and paging state but keeps the header rows, column order and
			// static sort state.
			rowIdCounter = 0;
			selectedPosition = -1;
			startPos = 0;
			requestNum = 30;
			lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
			leftContentTable.removeAllViews();
			rightContentTable.removeAllViews();
		}
		
		/**
		 * 上下滚动事件处理接口
		 */
		public interface ScrollStateListener {
			void onScrollTop();
			
			void onScrollMiddle();
			
			void onScrollBottom();
		}
		
		/**
		 * 排序点击事件处理接口
		 */
		public interface TitleClickListener {
			void onTitleClick();
		}
		
		/**
		 * 行点击事件处理接口
		 *
		 */
		public interface ItemClickListener {
			void onItemClick(View view);
		}
	}
