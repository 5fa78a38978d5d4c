/*
 * Shows a table as two halves: a fixed left part holding the security code column and a
 * horizontally scrolling right part holding eight subscription columns, each half with its own
 * header table and content table. The constructors run init, which builds the left header cells,
 * loads the saved right-column order from the "App" preferences and builds the right header cells
 * in that order; onFinishInflate then inflates the layout, binds the four tables and two scroll
 * views, and adds the header rows. Callers fill the body through addRow, updateRow and
 * removeRowsFrom, giving each row one data tag that links its left and right halves for selection.
 * Header clicks change the static sort state and reset the paging values before notifying the
 * title listener.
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
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

public class SimpleHVListView_SGJL extends LinearLayout {
   private static final String TAG = "SimpleHVListView_SGJL";

   /**
    * Recomputed in init as the left plus right title counts, 1 + 8 = 9; being static, it is shared
    * by every instance of the view.
    */
   private static int totalCols = 9; // 共有多少列

   /**
    * Static like the other sort fields, so all instances share one sort direction and column.
    */
   private static boolean sortAscending = true; // 是否升序排序
   private static int sortColumn = 1; // sortType的列号

   private static int titleColor = Color.BLACK; // 列标题文字颜色

   // 各列对应的排序类型
   private static int[] colIds = {
         1, 3,
         2,
         6,
         7,
         4,
         18,
         22,
         19,
         28,
         29,
         31,
         20,
         33,
         34,
         5,
         21,
   };

   /**
    * A right column whose id is k takes its title, and its sort code from colIds, at index k minus
    * the left column count, so only indexes 0 to 7 of colIds are used.
    */
   private static String[] rightTitles = { "申购日期", "委托状态", "申购数量", "申请金额", "融资总数", "融资比例",
         "配发数量", "申请编号" };
   /**
    * The low seven bits hold the clicked column's sort code; sortBy sets or clears bit 0x80 to
    * mark the direction.
    */
   private static int sortType = 1;

   private Context context;

   private int requestNum = 30; // 一次很多行
   private int startPos = 0; // 第几行开始

   /**
    * One entry per right column, each an absolute column id from the left column count up to
    * totalCols - 1; entry n is the column shown in right position n.
    */
   private int[] colOrder; // 垂直序列号

   private int normalBg;
   private int selectedBg;
   private int titleRowBg;

   private LazyScrollView scrollContainer;
   private TableLayout leftTitleTable;
   private TableLayout rightTitleTable;
   private TableLayout leftContentTable;
   private TableLayout rightContentTable;
   private SyncHorizontalScrollView titleScrollTop;
   private SyncHorizontalScrollView titleScrollBottom;

   private TableLayout.LayoutParams rowLayoutParams;
   private TableRow rightHeaderRow;

   private OnTitleClickListener titleClickListener;

   /**
    * Public and static, so each instance's init replaces the array that every instance and outside
    * caller sees.
    */
   public static TableCell[] rightColumns;

   private OnListScrollListener listScrollListener;
   private OnItemClickListener itemClickListener;

   private TableCell[] leftColumns;
   private String[] leftTitles = { "证券代码", };

   /**
    * Expects the clicked view to carry a TableCell tag, as set by addRightTitleRow and
    * refreshTitles.
    */
   View.OnClickListener headerClickListener = new View.OnClickListener() {
      public void onClick(View v) {
         handleClick(v);
      }
   };

   private View.OnClickListener rowClickListener = new View.OnClickListener() {
      public void onClick(View view) {
         // The same data object tags both halves of a row in addRow, so one lookup per table finds
         // the matching pair; findViewWithTag matches by equals and returns the first match, so
         // equal data objects on two rows resolve to the first row.
         Object tag = view.getTag();

         pressedLeftRow = (TableRow) leftContentTable.findViewWithTag(tag);
         pressedRightRow = (TableRow) rightContentTable.findViewWithTag(tag);

         // Clicking the row that is already selected skips the repaint but still reaches the item
         // listener.
         if (selectedLeftRow != pressedLeftRow) {
            if (selectedLeftRow != null) {
               selectedLeftRow.setBackgroundResource(normalBg);
               selectedRightRow.setBackgroundResource(normalBg);
            }

            pressedLeftRow.setBackgroundResource(selectedBg);
            pressedRightRow.setBackgroundResource(selectedBg);

            selectedLeftRow = pressedLeftRow;
            selectedRightRow = pressedRightRow;
         }

         if (itemClickListener != null)
            itemClickListener.onItemClick(view);
      }
   };

   /**
    * The touch listeners and the click listener both write the pressed rows; the selected pair
    * stays set until another row is clicked.
    */
   private TableRow pressedLeftRow = null;
   private TableRow pressedRightRow = null;
   private TableRow selectedLeftRow = null;
   private TableRow selectedRightRow = null;

   /**
    * Mirrors the press state onto the left row carrying the touched view's tag, for use when a
    * touch starts on the left half.
    */
   View.OnTouchListener leftTouchListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent ev) {

         switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
               pressedLeftRow = (TableRow) leftContentTable.findViewWithTag(v.getTag());
               if (pressedLeftRow != null) {
                  pressedLeftRow.setPressed(true);
               }
               break;
            case MotionEvent.ACTION_UP:
               if (pressedLeftRow != null) {
                  pressedLeftRow.setPressed(false);
               }
               break;
            case MotionEvent.ACTION_CANCEL:
               if (pressedLeftRow != null) {
                  pressedLeftRow.setPressed(false);
               }
               break;
            case MotionEvent.ACTION_MOVE:
            default:
               break;
         }

         // Returning false leaves the event unconsumed, so the normal click handling still runs.
         return false;
      }
   };

   /**
    * Same pattern as the left listener, applied to the right content table.
    */
   View.OnTouchListener rightTouchListener = new View.OnTouchListener() {

      @Override
      public boolean onTouch(View v, MotionEvent ev) {

         switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
               pressedRightRow = (TableRow) rightContentTable.findViewWithTag(v.getTag());
               if (pressedRightRow != null) {
                  pressedRightRow.setPressed(true);
               }
               break;
            case MotionEvent.ACTION_UP:
               if (pressedRightRow != null) {
                  pressedRightRow.setPressed(false);
               }
               break;
            case MotionEvent.ACTION_CANCEL:
               if (pressedRightRow != null) {
                  pressedRightRow.setPressed(false);
               }
               break;
            case MotionEvent.ACTION_MOVE:
            default:
               break;
         }

         return false;
      }
   };

   /**
    * init runs here, before inflation, so the column data exists by the time onFinishInflate
    * builds the header rows.
    */
   public SimpleHVListView_SGJL(Context context) {
      super(context);

      this.context = context;
      init();
   }

   public SimpleHVListView_SGJL(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      init();
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();

      LayoutInflater inflater = LayoutInflater.from(context);
      // Passing this as root attaches the inflated layout as a child of this view, and the
      // returned view is this layout, so the findViewById calls search it.
      View view = inflater.inflate(R.layout.simple_hv_listview_sgjl, this);

      bindViews(view);
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
   }

   private void init() {
      // Overwrites the static default with the resource color before any header cell copies it.
      titleColor =
            context.getResources().getColor(R.color.orange);
      totalCols = leftTitles.length + rightTitles.length;
      titleRowBg = R.drawable.bg_row_item_off;
      selectedBg = R.drawable.bg_row_item_on;
      normalBg = R.drawable.bg_row_item_off;

      // Order matters: loadColumnOrder reads leftColumns.length, and initRightColumns indexes by
      // colOrder.
      initLeftColumns(leftTitles);
      loadColumnOrder(); // 只加载rightTitle排序数据，同时检测与leftTitles总和是否等于totalCols
      initRightColumns(rightTitles, colIds);
   }

   private void initLeftColumns(String[] titles) {
      leftColumns = new TableCell[titles.length];

      for (int n = 0; n < leftColumns.length; ++n) {
         // Column ids for the left cells are their positions 0 upward, with sort code 0.
         leftColumns[n] =
               new TableCell(n, titles[n], titleColor, -10001, 16,
                     -10001, 100, Gravity.CENTER, -10001,
                     0);
      }
   }

   private void initRightColumns(String[] titles, int[] colIds) {
      rightColumns = new TableCell[titles.length];

      for (int n = 0; n < rightColumns.length; ++n) {
         // With the default order, n = 0 gives id 1, title index 0 ("申购日期") and sort code
         // colIds[0] = 1.
         rightColumns[n] =
               new TableCell(colOrder[n], titles[colOrder[n] - leftColumns.length],
                     titleColor, -10001, 16, -10001, 100,
                     Gravity.CENTER, -10001, colIds[colOrder[n] - leftColumns.length]);

         // 记录默认条件下的sortColumn
         if (colIds[colOrder[n] - leftColumns.length] == 1) {
            // Stores a right position plus the left count, not a column id; with the default
            // order, position 0 has code 1, so sortColumn becomes 1. If no right column has code
            // 1, the earlier static value stays.
            sortColumn = leftColumns.length + n;
         }
      }
   }

   private void bindViews(View view) {
      // 四个列表
      leftTitleTable = (TableLayout) view.findViewById(R.id.tableTitleLeft);
      rightTitleTable = (TableLayout) view.findViewById(R.id.tableTitleRight);
      leftContentTable = (TableLayout) view.findViewById(R.id.tableContentLeft);
      rightContentTable = (TableLayout) view.findViewById(R.id.tableContentRight);

      // 两个滑动界面
      titleScrollTop = (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewTop);
      // Each scroll view is handed the other one so that horizontal scrolling of the header and
      // body stays aligned.
      titleScrollTop.setHorizontalFadingEdgeEnabled(false);
      titleScrollBottom =
            (SyncHorizontalScrollView) view.findViewById(R.id.syncScrollViewBottom);
      titleScrollBottom.setHorizontalFadingEdgeEnabled(false);

      // 两个滑动界面间同步
      titleScrollBottom.setScrollView(titleScrollTop);
      titleScrollTop.setScrollView(titleScrollBottom);
      scrollContainer = (LazyScrollView) view.findViewById(R.id.lazyScrollView);

      // One params object shared by every header and content row: full width, height from content.
      rowLayoutParams =
            new TableLayout.LayoutParams(
                  TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

      setupTables();
   }

   private void setupTables() {
      addLeftTitleRow();
      addRightTitleRow();
      // Converts sortColumn back to an index in rightColumns, so it must lie between the left
      // count and totalCols - 1.
      onSortColumn(rightColumns[sortColumn - leftColumns.length]); // 按照默认列为基准
   }

   private void addLeftTitleRow() {
      TableRow titleRow = new TableRow(context);
      titleRow.setLayoutParams(rowLayoutParams);
      titleRow.setBackgroundResource(titleRowBg);
      for (int i = 0; i < leftColumns.length; ++i) {
         TableCell col = leftColumns[i];
         TextView title = new TextView(context);
         // 求出实际宽度
         title.setWidth(col.getWidth());
         // Every header and body cell is 40 pixels high, the same figure getShowNum divides by.
         title.setHeight(40);
         title.setGravity(col.getGravity());
         title.setText(col.getText());
         title.setTextColor(col.getTextColor());
         title.setTextSize(col.getTextSize());

         titleRow.addView(title);
      }
      leftTitleTable.addView(titleRow);
   }

   private void addRightTitleRow() {
      rightHeaderRow = new TableRow(context);
      rightHeaderRow.setLayoutParams(rowLayoutParams);
      rightHeaderRow.setBackgroundResource(titleRowBg);

      for (int i = 0; i < rightColumns.length; ++i) {
         TableCell col = rightColumns[i];

         TextView title = new TextView(context);
         // 注意这个引用关系，上来就做了，否则无法按照点击标签排序
         title.setTag(col);
         // 求出实际宽度
         title.setWidth(col.getWidth());
         title.setHeight(40);
         title.setGravity(col.getGravity());
         title.setText(col.getText());
         title.setTextColor(col.getTextColor());
         title.setTextSize(col.getTextSize());

         rightHeaderRow.addView(title);
      }

      rightTitleTable.addView(rightHeaderRow);
   }

   /**
    * row2.cells must hold at least totalCols cells: indexes below the left count fill the left row
    * and the rest fill the right row in cell order.
    */
   public void addRow(TableRow2 row2, Object data) {
   	// 股票代码行
      TableRow leftRow = new TableRow(context);
      leftRow.setLayoutParams(rowLayoutParams);
      leftRow.setGravity(Gravity.CENTER_VERTICAL);
      leftRow.setBackgroundResource(normalBg);
      leftRow.setTag(data);
      leftRow.setOnClickListener(rowClickListener);
   	// 设置左侧列
      for (int i = 0; i < leftColumns.length; ++i) {
         TableCell col = row2.cells.get(i);
         TextView tv = new TextView(context);
         tv.setWidth(col.getWidth());
         tv.setHeight(40);
         tv.setGravity(col.getGravity());
         tv.setPadding(10, 0, 0, 0);

         // A second text color of -10001 takes the plain path; any other value builds a two-part
         // span, joined with a line break on the left and with "/" on the right.
         if (col.getSecondTextColor() == -10001) {
            tv.setText(col.getText());
            tv.setTextColor(col.getTextColor());
            tv.setTextSize(col.getTextSize());
         } else {
            tv.setText(StockFormatter.highlightSpan("\n", col.getText(), col.getTextColor(), col
                  .getSecondTextColor(), col.getTextSize(), col.getSecondTextSize()));
         }

         leftRow.addView(tv);
      }
      // Rows are appended, so the row's position is the same in both content tables as long as
      // both are changed only through these methods.
      leftContentTable.addView(leftRow);

      // 创建右侧的TableRow
      TableRow rightRow = new TableRow(context);
      rightRow.setLayoutParams(rowLayoutParams);
      rightRow.setGravity(Gravity.CENTER_VERTICAL);
      rightRow.setBackgroundResource(normalBg);
      rightRow.setTag(data);
      rightRow.setOnClickListener(rowClickListener);
   	// 设置右侧列
      for (int i = leftColumns.length; i < totalCols; ++i) {
         TableCell col = row2.cells.get(i);
         TextView tv = new TextView(context);
         tv.setWidth(col.getWidth());
         tv.setHeight(40);
         tv.setGravity(col.getGravity());

         if (col.getSecondTextColor() == -10001) {
            tv.setText(col.getText());
            tv.setTextColor(col.getTextColor());
            tv.setTextSize(col.getTextSize());
         } else {
            tv.setText(StockFormatter.highlightSpan("/", col.getText(),
                  col.getTextColor(), col.getSecondTextColor(), col.getTextSize(), col.getSecondTextSize()));
         }
         rightRow.addView(tv);
      }
      rightContentTable.addView(rightRow);
   }

   /** removes the rows from position on, when a new answer holds fewer records */
   public void removeRowsFrom(int position) {
      // Removes childCount - position rows from each table; for example, with 30 rows, position 25
      // removes rows 25 to 29. position must not exceed the row count.
      leftContentTable.removeViews(position, leftContentTable.getChildCount() - position);
      rightContentTable.removeViews(position, rightContentTable.getChildCount() - position);
   }

   /**
    * Reuses the TextViews already at position instead of adding views, so that row must already
    * exist in both tables; only text, color and size change, not width or gravity.
    */
   public void updateRow(int position, TableRow2 row2, Object data) {
      int i, j;

      // 左
      TableRow row = (TableRow) leftContentTable.getChildAt(position);
      row.setTag(data);
      int n = 0;
      for (i = 0; i < leftColumns.length; ++i) {
      	// 得到左侧表格所有的文字（标题、内容）控件
         TextView tv = (TextView) row.getChildAt(n++);
         TableCell col = row2.cells.get(i);
         if (col.getSecondTextColor() == -10001) {
            tv.setText(col.getText());
            tv.setTextColor(col.getTextColor());
            tv.setTextSize(col.getTextSize());
         } else {
            tv.setText(StockFormatter.highlightSpan("\n", col.getText(), col
                  .getTextColor(), col.getSecondTextColor(), col.getTextSize(), col.getSecondTextSize()));
         }
      }

   	// 右
      row = (TableRow) rightContentTable.getChildAt(position);
      row.setTag(data);
      n = 0;
      // Equals totalCols when colOrder has one entry per right title; cell j fills the right row's
      // view j minus the left count.
      int end = rightColumns.length + leftColumns.length;
      for (j = leftColumns.length; j < end; ++j) {
      	// 得到右侧表格所有的文字（标题、内容）控件
         TextView tv = (TextView) row.getChildAt(n++);
         TableCell col = row2.cells.get(j);
         if (col.getSecondTextColor() == -10001) {
            tv.setText(col.getText());
            tv.setTextColor(col.getTextColor());
            tv.setTextSize(col.getTextSize());
         } else {
            tv.setText(StockFormatter.highlightSpan("/", col.getText(),
                  col.getTextColor(), col.getSecondTextColor(), col.getTextSize(), col.getSecondTextSize()));
         }
      }
   }

   private void handleClick(View v) {
   	// 当时在addTitle是把tag保存到各个列里面
      TableCell col = (TableCell) v.getTag();

      int currColumn = col.getColumnId();
      // A new column starts from sortAscending = false, which sortBy turns into a cleared 0x80
      // bit; sortColumn takes the column id here even when sortBy then ignores a column whose sort
      // code is 0.
      if (sortColumn != currColumn) {
         sortAscending = false;
         sortColumn = currColumn;
      } else if (sortAscending == false) {
         sortAscending = false;
      }

      // Repeated clicks on one column alternate the direction: for sort code 3, the first click
      // gives 3, the next 3 | 0x80 = 131, then 3 again.
      sortBy(col);
   }

   /**
    * Re-tags each header view with the current rightColumns entry so that later clicks read the
    * right cell; the header row must have one view per entry.
    */
   public void refreshTitles() {
      for (int n = 0; n < rightColumns.length; ++n) {
         TextView tv = (TextView) rightHeaderRow.getChildAt(n);

         // 刷新tag
         tv.setTag(rightColumns[n]);

         // 刷新文字标题及其颜色
         tv.setText(rightColumns[n].getText());
         tv.setTextColor(rightColumns[n].getTextColor());
      }
   }

   private void onSortColumn(TableCell col) {
   	refreshTitles();
   }

   private void sortBy(TableCell col) {
      // A sort code of 0 leaves the paging values, the direction and the scroll position
      // unchanged.
      sortType = col.getSortType();
      if (sortType != 0) {
         // The paging values are reset before the title listener runs, so getStartPos and
         // getRequestNum already return 0 and 30 when it is called.
         startPos = 0;
         requestNum = 30;
         scrollContainer.fullScroll(ScrollView.FOCUS_UP);

         // Flips the stored direction and encodes it in bit 0x80 of sortType.
         if (sortAscending) {
            sortAscending = false;
            sortType |= 0x80;
         } else {
            sortAscending = true;
            sortType &= 0x7f;
         }

         if (titleClickListener != null)
            titleClickListener.onTitleClick();

         onSortColumn(col);
      }
   }

   private void loadColumnOrder() {
      SharedPreferences settings =
            context.getSharedPreferences("App", Context.MODE_PRIVATE);

      // A missing "COLS" key defaults to the current right count, so a first run takes the else
      // branch.
      int cols = settings.getInt("COLS", totalCols - leftColumns.length);
      if (cols != (totalCols - leftColumns.length)) {
         Logger.logInfoTag(TAG, "列数不一致，删除重新生成所有列。");
         // A saved count that no longer matches the right title count discards the whole saved
         // order.
         clearColumnOrder();
         colOrder = new int[totalCols - leftColumns.length];
      } else {
         colOrder = new int[cols];
      }

      for (int n = 0; n < colOrder.length; ++n) {
         // Missing ids default to their own position; a saved id outside the left count to
         // totalCols - 1 range is replaced the same way, e.g. a saved ID_3 of 12 with totalCols 9
         // becomes 1 + 3 = 4.
         int id = settings.getInt("ID_" + n, leftColumns.length + n);
         if (id < leftColumns.length || id >= totalCols) {
            id = leftColumns.length + n;
         }
         colOrder[n] = id;
      }
   }

   private void clearColumnOrder() {
      SharedPreferences settings =
            context.getSharedPreferences("App", Context.MODE_PRIVATE);
      SharedPreferences.Editor edit = settings.edit();
      // clear removes every key in the "App" preferences, not only the column keys, and commit
      // writes the change synchronously.
      edit.clear();
      edit.commit();
   }
   
   // ///////////////////////////////////////////////////////////
   //
   // 滑动说明
   //
   // ///////////////////////////////////////////////////////////
   public static interface OnListScrollListener {
   }

   public void setOnItemClickListener(OnItemClickListener itemClickListener) {
      this.itemClickListener = itemClickListener;
   }

   // ///////////////////////////////////////////////////////////
   //
   // 列表点击说明
   //
   // ///////////////////////////////////////////////////////////
   public static interface OnItemClickListener {
      /**
       * Receives the clicked row half, whose tag is the data object passed to addRow.
       */
      void onItemClick(View view);
   }

   public void setOnTitleClickListener(OnTitleClickListener _clickListener) {
      titleClickListener = _clickListener;
   }

   public void setOnListScrollListener(OnListScrollListener listener) {
      listScrollListener = listener;
   }

   // ///////////////////////////////////////////////////////////
   //
   // 列标题点击说明
   //
   // ///////////////////////////////////////////////////////////
   public static interface OnTitleClickListener {
      void onTitleClick();
   }

   public int getTotalCols() {
      return totalCols;
   }

   public int getRightCols() {
      // Always 8, the number of right titles, whatever order colOrder holds.
      return rightTitles.length;
   }

   public int getStartPos() {
      return startPos;
   }

   public int getSortType() {
      return sortType;
   }

   public int getRequestNum() {
      return requestNum;
   }

   // 根据实际状况动态填充
   public int getShowNum() {
      // Rows that fit the visible height at 40 pixels each, rounded up: a height of 500 gives
      // 12.5, rounded up to 13; before layout the height is 0, so the result is 0.
      return (int) Math.ceil(1.f * scrollContainer.getHeight() / 40f);
   }
}
