/*
 * Builds a stock quote table whose name column stays fixed while the remaining quote columns
 * scroll sideways, with the header and body split into left and right tables. Construction reads
 * the saved column order from SharedPreferences and builds the header cells. Inflation then binds
 * the views, draws both header halves and marks the default sort column. Callers add or update
 * data rows by position and read the paging state (startPos, requestNum, sortType) after the
 * scroll or sort callbacks fire. The sort fields and the columns array are static, so every
 * instance shares them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.SharedPreferences;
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

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data2.TableCell;
import obnonia.qlmobile.data2.TableRow2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

public class HVListView extends LinearLayout {
	/**
	 * 是否为升序，如果是降序就是false
	 */
	private static boolean sortAscending = true;
	
	/*
	 * 当前排序的字段
	 */
	public static int sortColumn = 1;

	/**
	 * 总列数
	 */
	private static int totalCols = 18;

	/**
	 * Set by sortBy from the clicked cell. The low seven bits hold the cell's sort type, and bit
	 * 0x80 is set when the toggle turns sortAscending to false; callers read it through
	 * getSortType after onSortChanged.
	 */
	public static int sortType = 1;
	
	/**
	 * 右边的列id列表
	 */
	public static int[] columnIds = new int[] { 1, 3, 2, 6, 7, 4, 18, 22, 19, 28, 29, 31, 20, 33, 34, 5, 21 };
	/**
	 * 右边的列名称
	 */
	public static String[] rightColumnNames = new String[] { "涨幅%", "最新", "涨跌", "总量", "金额", "换手%", "振幅%",
			"涨速%", "量比", "均价", "买入价", "买出价", "委比%", "内盘", "外盘", "市盈", "市净" };

	public interface ItemClickListener {

		/**
		 * 代表用户单击了列表中的某个条目，这里传进来了一个代表单击的条目
		 * 
		 */
		void onItemClick(View v);
	}

	/**
	 * Cells of the right header in display order, rebuilt by initColumns each time the saved order
	 * is reloaded; index i is the i-th view of headerRow.
	 */
	public static TableCell[]	columns;

	public static int defaultTextSize = 18;

	public static boolean columnsReset;

	/**
	 * Cells of the fixed left header; its length is the offset between a right-side position and
	 * its column id throughout this class.
	 */
	private TableCell[]			titleColumns;

	/**
	 * For each right-side position, a column id equal to the name index plus titleColumns.length,
	 * as filled by loadPreferences.
	 */
	private int[]				columnIdOrder;

	/**
	 * 左边的标题table
	 */
	private TableLayout			leftTitleTable;

	/**
	 * 右边的标题table
	 */
	private TableLayout			rightTitleTable;

	/**
	 * 左边的内容table
	 */
	private TableLayout			leftContentTable;

	/**
	 * 右边的内容table
	 */
	private TableLayout			rightContentTable;

	/**
	 * Scrolls the right header table; it is linked to bottomScrollView in bindViews.
	 */
	private SyncHorizontalScrollView topScrollView;

	private SyncHorizontalScrollView bottomScrollView;
	
	/**
	 * 这个属性只用于设置行的宽和高
	 */
	private TableLayout.LayoutParams tableRowParams;

	private ItemClickListener itemClickListener;

	private TitleClickListener titleListener;

	private ListScrollListener scrollListener;

	/**
	 * refreshTitles reads this row's children by the same index as columns, so the two must stay
	 * the same length and order.
	 */
	private TableRow	headerRow;

	/**
	 * 标题的背景资源id
	 */
	private int			titleBackground;

	/**
	 * 行的背景资源id
	 */
	private int			rowBackground;

	/**
	 * Vertical scroller for both content tables; its scroll offset divided by the 50-pixel row
	 * height gives startPos.
	 */
	private LazyScrollView	lazyScrollView;

	/**
	 * 请求条数
	 */
	private int	requestNum = 30;

	/**
	 * 请求起始位置序号
	 */
	private int	startPos = 0;

	/**
	 * 标题列名称列表
	 */
	private String[]	leftColumnNames = { "名称" };

	private Context context;
	
	/**
	 * Only the cell models are built here; the child views exist only after onFinishInflate, so
	 * the table methods must not run before inflation.
	 */
	public HVListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfoTag("HVListView", "onFinishInflate");
		// Inflating into this view attaches the layout as children, and bindViews needs those
		// children, so it has to come after.
		View layout_group = LayoutInflater.from(context).inflate(R.layout.hv_listview, this);
		bindViews(layout_group);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.logInfoTag("tag", "---------------onSizeChanged--------------------");
	}

	/**
	 * The order matters: loadPreferences reads titleColumns.length, and initColumns reads the
	 * columnIdOrder that loadPreferences fills.
	 */
	private void init() {
        // With one left name and 17 right names this is 18.
        totalCols = leftColumnNames.length + rightColumnNames.length;
		titleBackground = R.drawable.title_bg;
		rowBackground = R.drawable.bg_row_item;
		initTitleColumns(leftColumnNames);
		loadPreferences();
		initColumns(rightColumnNames, columnIds);
	}

	private void initTitleColumns(String[] columnTitles) {
		titleColumns = new TableCell[columnTitles.length];

		//需要注意，这里的宽需要按照横向滚动表格的比例来写
		for (int i = 0; i < titleColumns.length; i++) {
			titleColumns[i] = new TableCell(i, columnTitles[i],-1,-10001,18,
					-10001,102,Gravity.CENTER ,-10001, 0);
		}
	}

	/**
	 * With the default order columnIdOrder[i] = i + 1, so position i takes rightColumnNames[i] and
	 * columnIds[i]; a saved order such as {3, 1, …} puts the third name first.
	 */
	private void initColumns(String[] columnTitles, int[] columnIds) {
		columns = new TableCell[columnTitles.length];

		for (int i = 0; i < columns.length; i++) {
			columns[i] = new TableCell(columnIdOrder[i],
					columnTitles[columnIdOrder[i]-titleColumns.length], -1, -10001,18,
					-10001, 102, Gravity.CENTER, -10001,
					columnIds[columnIdOrder[i]-titleColumns.length]);

            //默认排序的列
			if(columnIds[columnIdOrder[i]-titleColumns.length] == 1)
			{
				// Stores the position plus the left offset of the column whose id is 1. With the
				// default order that is 0 + 1 = 1; if no column has id 1, the previous static
				// value stays.
				sortColumn = i + titleColumns.length;
			}
		}
	}
	
	/**
	 * 初始化控件
	 * 
	 * @param view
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
        
		// Each horizontal scroller is handed the other one, so the header and body are linked to
		// each other.
		bottomScrollView.setScrollView(topScrollView);
		topScrollView.setScrollView(bottomScrollView);

		tableRowParams = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		lazyScrollView = (LazyScrollView)view.findViewById(R.id.lazyScrollView);
		lazyScrollView.getView();
		lazyScrollView.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			@Override
			public void onScrollTop() {
				Logger.logDebugTag("HVListView", "------滚动到最上方------");
				// The row index at the top of the viewport, e.g. scrollY 275 / 50 = 5. It is
				// updated before the listener runs so that the listener can read getStartPos.
				startPos = lazyScrollView.getScrollY()/50;
				if (scrollListener!=null)
					scrollListener.onScrollToTop();
			}

			@Override
			public void onScrollMiddle() {
				Logger.logDebugTag("HVListView", "没有到最下方，也不是最上方");
				startPos = lazyScrollView.getScrollY()/50;
				if (scrollListener!=null)
					scrollListener.onScrollMiddle();
			}

			@Override
			public void onScrollBottom() {
				Logger.logDebugTag("HVListView", "------滚动到最下方------");
				startPos = lazyScrollView.getScrollY()/50;
				if (scrollListener!=null)
					scrollListener.onScrollToBottom();
			}
		});

		buildHeaders();
	}

	private void buildHeaders() {
		addLeftTitleRow();
		addRightTitleRow();
		// Converts the position back to an array index: with sortColumn 1 this is columns[0]. It
		// marks the default column without firing onSortChanged.
		applySort(columns[sortColumn - titleColumns.length]);
	}

	/**
	 * 创建出标题行的左半部分
	 */
	private void addLeftTitleRow() {
		TableRow headerRealLeft = new TableRow(context);
		headerRealLeft.setLayoutParams(tableRowParams);
		headerRealLeft.setBackgroundResource(titleBackground);

		for (int i = 0; i < titleColumns.length; i++) {
			TableCell c = titleColumns[i];

			TextView headerTextView = new TextView(context);
			headerTextView.setWidth(c.getWidth());
			headerTextView.setHeight(50);
			headerTextView.setGravity(c.getGravity());
			headerTextView.setText(c.getText());
			headerTextView.setTextColor(c.getTextColor());
			headerTextView.setTextSize(c.getTextSize());

			headerRealLeft.addView(headerTextView);
		}

		leftTitleTable.addView(headerRealLeft);
	}

	/**
	 * 创建出标题行的右半部分(可滚动部分)
	 */
	private void addRightTitleRow() {
		headerRow = new TableRow(context);
		headerRow.setLayoutParams(tableRowParams);
		headerRow.setBackgroundResource(titleBackground);

		for (int i = 0; i < columns.length; i++) {
			TableCell c = columns[i];

			TextView headerTextView = new TextView(context);
			// onTitleClick reads the cell back from this tag, and refreshTitles replaces it after
			// the columns are rebuilt.
			headerTextView.setTag(c);
			headerTextView.setWidth(c.getWidth());
			headerTextView.setHeight(50);
			headerTextView.setGravity(c.getGravity());
			headerTextView.setText(c.getText());
			headerTextView.setTextColor(c.getTextColor());
			headerTextView.setTextSize(c.getTextSize());
			headerTextView.setOnClickListener(titleClickHandler);

			headerRow.addView(headerTextView);
		}

		rightTitleTable.addView(headerRow);
	}

	/**
	 * 添加一行的数据
	 * 
	 * @param row2
	 * @param it
	 */
	public void addDataRow( TableRow2 row2 ,Quote it) {
		/* Create a new row to be added. */
		/*左边的TableRow*/
		TableRow leftRow = new TableRow(context);
		leftRow.setLayoutParams(tableRowParams);
		leftRow.setBackgroundResource(rowBackground);
		// Both halves carry the same Quote as their tag, which lets the touch handlers find the
		// partner row and lets the item listener read the quote from whichever half was clicked.
		leftRow.setTag(it);
		leftRow.setOnClickListener(rowClickHandler);
		// The handlers are crossed. Touching the left half presses the right row with the same
		// tag, and the right half gets the handler that presses the left row.
		leftRow.setOnTouchListener(rightTouchHandler);
		int col_num = titleColumns.length;
		for (int i = 0; i < col_num; i++) {
			// row2.cells must hold at least titleColumns.length + columns.length cells: the first
			// ones go to the left half and the rest to the right half.
			TableCell c = row2.cells.get(i);

			TextView firstTextView = new TextView(context);
			firstTextView.setWidth(c.getWidth());
			firstTextView.setHeight(50);
			firstTextView.setGravity(c.getGravity());
			firstTextView.setPadding(10, 0, 0, 0);

			// A second text colour of -10001 means a single plain text. Any other value builds a
			// two-part span, split by a line break on the left and by "/" on the right.
			if(c.getSecondTextColor() == -10001){
				firstTextView.setText(c.getText());
				firstTextView.setTextColor(c.getTextColor());
				firstTextView.setTextSize(c.getTextSize());
			}else{
				firstTextView.setText( StockFormatter.highlightSpan(
						"\n",c.getText(), c.getTextColor(),c.getSecondTextColor(),c.getTextSize(),c.getSecondTextSize()));
			}

			leftRow.addView(firstTextView);
		}

		leftContentTable.addView(leftRow);

		/*右边的TableRow*/
		TableRow mRow = new TableRow(context);
		mRow.setLayoutParams(tableRowParams);
		mRow.setBackgroundResource(rowBackground);
		mRow.setTag(it);
		mRow.setOnClickListener(rowClickHandler);
		mRow.setOnTouchListener(leftTouchHandler);
		// The end index in row2.cells, e.g. 1 + 17 = 18, so cells 1 to 17 fill the right half.
		int right_row_num = col_num + columns.length;
		for (int i = col_num; i < right_row_num; i++) {
			TableCell c = row2.cells.get(i);
			TextView textView = new TextView(context);
			textView.setWidth(c.getWidth());
			textView.setHeight(50);
			textView.setGravity(c.getGravity());

			if(c.getSecondTextColor() == -10001){
            	textView.setText(c.getText());
            	textView.setTextColor(c.getTextColor());
            	textView.setTextSize(c.getTextSize());
            }else{
            	textView.setText( StockFormatter.highlightSpan(
            			"/",c.getText(), c.getTextColor(),c.getSecondTextColor(),c.getTextSize(),c.getSecondTextSize()));
            }

			mRow.addView(textView);
		}
		rightContentTable.addView(mRow);
	}

	/**
	 * 更新行数据
	 * @param position
	 * @param row2
	 * @param it
	 */
	public void updateRow(int position,TableRow2 row2,Quote it) {

		// position must be the index of a row added earlier by addDataRow; the views are reused
		// and only their text, colour, size and tag change.
		TableRow leftRow = (TableRow)leftContentTable.getChildAt(position);
		leftRow.setTag(it);
		for(int cIdx=0; cIdx<titleColumns.length; ++cIdx){
			TextView textView = (TextView)leftRow.getChildAt(cIdx);
			TableCell c = row2.cells.get(cIdx);
			if(c.getSecondTextColor() == -10001){
				textView.setText(c.getText());
				textView.setTextColor(c.getTextColor());
				textView.setTextSize(c.getTextSize());
			}else{
				textView.setText( StockFormatter.highlightSpan(
						"\n",c.getText(), c.getTextColor(),c.getSecondTextColor(),c.getTextSize(),c.getSecondTextSize()));
			}
		}

		TableRow mRow = (TableRow)rightContentTable.getChildAt(position);
		mRow.setTag(it);
        int right_row_num = titleColumns.length + columns.length;
        for(int cIdx=titleColumns.length;cIdx<right_row_num; ++cIdx){
            // Converts the cell index back to the child index within the right row, e.g. cell 4 is
            // child 3.
            TextView textView = (TextView)mRow.getChildAt(cIdx - titleColumns.length);
            TableCell c = row2.cells.get(cIdx);
            if(c.getSecondTextColor() == -10001){
            	textView.setText(c.getText());
            	textView.setTextColor(c.getTextColor());
            	textView.setTextSize(c.getTextSize());
            }else{
            	textView.setText( StockFormatter.highlightSpan(
            			"/",c.getText(), c.getTextColor(),c.getSecondTextColor(),c.getTextSize(),c.getSecondTextSize()));
            }
        }
	}

	/**
	 * 用户点击了表头，更新排序列并进行排序。
	 * 
	 * @param view
	 */
	private void onTitleClick(View view) {
		TableCell clickedCell = (TableCell) view.getTag();
		int clickedColumnId = clickedCell.getColumnId();

		/*
		 * 如果这次点击的列，和上次点击的列不一样，那么这次点击的列，应该变成降序。
		 */
		if (sortColumn != clickedColumnId) {
			sortAscending = false;
			sortColumn = clickedColumnId;
		} else {
			if (sortAscending == false)
				sortAscending = false;
		}

		// sortBy flips sortAscending, so clearing it here makes a newly chosen column end up with
		// sortAscending true.
		sortBy(clickedCell);
	}

	/**
	 * 去掉以前的排序标识，给当前列加上升序或降序标识。
	 * 
	 * @param c
	 */
	private void updateSortIndicator(TableCell c) {
		/*
		 * 注意：cc是TableCell，它是每一个都有可能点击的列
		 */
        for (int i = 0; i < columns.length; ++i) {
            // Removes the arrow from the first column that has one, then stops; when c is that
            // column, its old arrow is removed before the new one is added, e.g. "涨幅↓" becomes
            // "涨幅↑".
            TableCell cc = columns[i];

            /*
             * 首先把以前添加的升序(↓)和降序(↑)解析去掉
             */
            if (cc.getText().endsWith("↓") || cc.getText().endsWith("↑")) {
                // Strip sort indicator
                cc.setText(cc.getText().substring(0,cc.getText().length() - 1));
                cc.setTextColor(-1);
                break;
            }
        }

		/** *********************下面需要给当前点击的列添加排序标识********************************* */
		if (sortAscending) {
			//先加上升序标识
			c.setText(c.getText() + "↓");
			c.setTextColor(-256);
		} else {
			//先加降序标识
			c.setText(c.getText() + "↑");
			c.setTextColor(-256);
		}
	}

	/*
	 * 更新界面上列标题的显示，例如，变为涨幅↓。用这个来刷新表头的显示
	 */
	public void refreshColumns() {
		// The columns are rebuilt as new cells from rightColumnNames in the reloaded order, and
		// the header views are then retagged to match.
		loadPreferences();
		initColumns(rightColumnNames, columnIds);
		refreshTitles();
	}

	public void refreshTitles() {
		for (int i = 0; i < columns.length; i++) {
			// Updates the existing header views in place, because changes to a TableCell's text
			// are not shown until copied here.
			TextView textView = (TextView) headerRow.getChildAt(i);
			textView.setTag(columns[i]);
			textView.setText(columns[i].getText());
			textView.setTextColor(columns[i].getTextColor());
		}
	}

	/*
	 * 添加排序标识，我们的排序标识是在后面添加上↑或↓
	 */
	private void applySort(TableCell clickedCell) {

		/* 标题显示的改变：例如，点击了涨幅后，会变为：涨幅↓或涨幅↑之类的。 */
		updateSortIndicator(clickedCell);

		/* 刷新当前屏幕的显示样式 */
		refreshTitles();
	}

    /**
     * 点击表头触发该方法
     * @param c 点击的表格单元
     */
    private void sortBy(TableCell c) {
		/* 读取该列的排序类型 */
		sortType = c.getSortType();
        // Paging restarts at row 0 with 30 rows, and the list scrolls to the top, so the caller
        // reloads from the start in the new order.
        if (sortType != 0)//0表示不排序列
        {
            startPos = 0;
            requestNum = 30;
            lazyScrollView.fullScroll(ScrollView.FOCUS_UP);
            if (sortAscending) {
                sortAscending = false;
                // Example: a cell with sort type 5 gives 5 when sortAscending becomes true and 5 |
                // 0x80 = 133 when it becomes false; the indicator then shows ↓ or ↑ to match.
                sortType |= 0x80;
            } else {
                sortAscending = true;
                sortType &= 0x7F;
            }
            // The listener runs before the header is redrawn, and it already sees the new sortType
            // and the reset paging values.
            if(titleListener != null)
                titleListener.onSortChanged();
            applySort(c);
        }
	}

	/**
	 * 从配置文件(xml)中加载上次用户拖曳左右列后的位置
	 */
	private void loadPreferences() {
        int columnsNum;
        SharedPreferences prefs = context.getSharedPreferences("App"
                , Context.MODE_PRIVATE);
        // The default equals the current right column count, 17, so a missing key is treated as a
        // match.
        columnsNum = prefs.getInt("COLS", totalCols-titleColumns.length);

        //如果存在xml保存的列数和当前所需要的列不一致，那么就需要删除所有列信息的设置文件，重新生成
        if (columnsNum != totalCols - titleColumns.length)
        {
            Logger.logInfoTag("HVListView", "列数不一致，删除重新生成所有列。");
            // This clears every key in the "App" preferences file, not only the column keys; the
            // reads below then fall back to their defaults.
            clearPreferences();
            columnsNum = totalCols - titleColumns.length;
            columnIdOrder = new int[columnsNum];
        } else {
            columnIdOrder = new int[columnsNum];
        }

        for (int i = 0; i < columnIdOrder.length; ++i) {
            // The key for position i is "ID_" + i, with the default id i + titleColumns.length.
            int columnId = prefs.getInt("ID_" + i,
                    i + titleColumns.length);
            // An id outside 1 to 17 falls back to the default, e.g. a stored 25 gives 24 ≥ 17, so
            // position 3 takes id 4. Duplicate ids are not rejected and are kept as stored.
            if (columnId < titleColumns.length
                    || columnId - titleColumns.length >= rightColumnNames.length
                    || columnId - titleColumns.length >= columnIds.length) {
                columnId = i + titleColumns.length;
            }
            columnIdOrder[i] = columnId;
        }

	}

    //清空保存的设置信息
    private void clearPreferences()
    {
        SharedPreferences prefs = context.getSharedPreferences("App"
                , Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

	OnClickListener titleClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onTitleClick(v);
		}
	};

	OnClickListener rowClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (itemClickListener != null)
				itemClickListener.onItemClick(v);
		}
	};


	/**
	 * 左边按下的行
	 */
	private TableRow pressedLeftRow = null;

	/**
	 * 单击某个格子的行，改变所有同一行的颜色
	 */
	OnTouchListener leftTouchHandler = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// findViewWithTag returns the first row whose tag equals the Quote of the
					// touched row, which is the partner half added with it.
					pressedLeftRow = (TableRow) leftContentTable.findViewWithTag(v.getTag());
				/* 这里用于改变点击时行的颜色 */
					if (pressedLeftRow != null) {
						pressedLeftRow.setPressed(true);
					}
					break;
				case MotionEvent.ACTION_UP:
				/* 用于改变点击时行的颜色 */
					if (pressedLeftRow != null) {
						pressedLeftRow.setPressed(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (pressedLeftRow != null) {
						pressedLeftRow.setPressed(false);
					}
					break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the row's own press state and its
			// click listener still run.
			return false;
		}
	};

	private TableRow pressedRightRow = null;

	OnTouchListener rightTouchHandler = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					pressedRightRow = (TableRow) rightContentTable.findViewWithTag(v.getTag());
				/* 这里用于改变点击时行的颜色 */
					if (pressedRightRow != null) {
						pressedRightRow.setPressed(true);
					}
					break;
				case MotionEvent.ACTION_UP:
				/* 用于改变点击时行的颜色 */
					if (pressedRightRow != null) {
						pressedRightRow.setPressed(false);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					if (pressedRightRow != null) {
						pressedRightRow.setPressed(false);
					}
					break;
				default:
					break;
			}
			return false;
		}
	};

	public interface TitleClickListener
	{
		void onSortChanged();
	}

	public void setOnItemClickListener(ItemClickListener l) {
		itemClickListener = l;
	}

	public void setOnTitleClickListener(TitleClickListener l) {
		titleListener = l;
	}

	public interface ListScrollListener
	{
		void onScrollToTop();

		void onScrollMiddle();

		void onScrollToBottom();
	}

	public void setOnListScrollListener(ListScrollListener l) {
		scrollListener = l;
	}

	public int getTotalCols() {
		return totalCols;
	}

	public int getRightCols() {
		return rightColumnNames.length;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getSortType(){
		return sortType;
	}

	public int getRequestNum() {
		return requestNum;
	}

	public int getShowNum() {
		// The number of 50-pixel rows that fit in the viewport, rounded up, e.g. a height of 620
		// gives 12.4, which rounds up to 13.
		return (int)Math.ceil((float)lazyScrollView.getHeight()/50.0F);
	}

	/*
	 * 重置请求起始序号等，用于重新加载数据
	 */
	public void reset(){
		startPos = 0;
		requestNum = 30;

		lazyScrollView.setBackgroundResource(R.color.bg_listview);
		lazyScrollView.fullScroll(ScrollView.FOCUS_UP);

		// Only the data rows are removed; the header tables and the sort state are kept.
		leftContentTable.removeAllViews();
		rightContentTable.removeAllViews();

		// The pressed rows may already have been removed above; clearing their state means no row
		// added later is affected.
		if (pressedLeftRow!=null)
			pressedLeftRow.setPressed(false);
		if (pressedRightRow!=null)
			pressedRightRow.setPressed(false);
	}
}
