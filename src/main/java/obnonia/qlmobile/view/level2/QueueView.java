/*
 * Shows the first bid and first ask queues as two side-by-side columns. Each column has a header
 * row of five labels above a six-column GridView of queue sizes. The constructor creates the outer
 * panel, the two columns and the column widths. onFinishInflate builds the headers and grids and
 * adds the whole tree to this view. updateQuotes fills both header rows and gives each grid a new
 * adapter over the quote's depth-size array. The headers exist only after onFinishInflate, so
 * updateQuotes depends on XML inflation having happened first.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;

public class QueueView extends LinearLayout {

	private Context context;
	private Resources resources;
	/**
	 * Read once in initLayout and used for both the vertical separator between columns and the
	 * horizontal separators under the headers.
	 */
	private int separatorColor;

	public QueueView(Context context) {
		super(context);
		this.context = context;
		initLayout();
	}

	public QueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfoTag("Level2View", "onFinishInflate");
		setupViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Logger.logInfoTag("tag", "---------------onSizeChanged--------------------");
	}

	/**
	 * The same weight-1 params object is shared by both columns, so they split the panel's width
	 * equally beside the 1px separator.
	 */
	private LinearLayout.LayoutParams rowParams;
	private LinearLayout leftPanel;
	private LinearLayout leftColumn;
	private LinearLayout rightColumn;
	private LinearLayout headerRow;

	/**
	 * Pixel widths of the five header labels, in order. The last one is MATCH_PARENT, so it takes
	 * whatever width remains.
	 */
	private int[] columnWidths;
	private TextView[] leftHeaders;
	private TextView[] rightHeaders;
	private GridView leftGrid;
	private GridView rightGrid;
	/**
	 * Each grid uses cellCount * 2 = 6 columns.
	 */
	private final int cellCount = 3;
	private final int headerCount = 5;
	/**
	 * Starts empty, so both grids show no cells until updateQuotes supplies real arrays.
	 */
	private short[] queue = new short[0];
	private QueueGridAdapter leftAdapter;
	private QueueGridAdapter rightAdapter;

	private void initLayout() {
		resources = getResources();
		separatorColor = resources.getColor(R.color.seperator_h);
		setOrientation(LinearLayout.HORIZONTAL);

		rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rowParams.weight = 1;
		leftPanel = new LinearLayout(context);
		leftPanel.setOrientation(LinearLayout.HORIZONTAL);
		leftPanel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		leftPanel.setBackgroundResource(R.drawable.bg_level2_border);
		leftColumn = new LinearLayout(context);
		leftColumn.setOrientation(LinearLayout.VERTICAL);
		leftColumn.setLayoutParams(rowParams);
		rightColumn = new LinearLayout(context);
		rightColumn.setOrientation(LinearLayout.VERTICAL);
		rightColumn.setLayoutParams(rowParams);
		// 左右panel的header栏,以及左右格子的列宽：
		// 序号，委买，委买手，家数，[手/笔]
		columnWidths = new int[headerCount];
		columnWidths[0] = 50;
		columnWidths[1] = 70;
		columnWidths[2] = 80;
		columnWidths[3] = 80;
		columnWidths[4] = LayoutParams.MATCH_PARENT;
	}

	private void setupViews() {
		addPanels();
	}

	// 添加分档
	private void addPanels() {
		buildColumns();
		// Only leftPanel is added to this view, and it holds both columns and the separator
		// between them.
		this.addView(leftPanel);
	}

	private void buildColumns() {
		buildLeftColumn();
		leftPanel.addView(leftColumn);

		View separator = new View(context);
		// A 1px-wide, full-height vertical separator between the bid and ask columns.
		separator.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
		separator.setBackgroundColor(separatorColor);
		leftPanel.addView(separator);

		buildRightColumn();
		leftPanel.addView(rightColumn);
	}

	private void buildLeftColumn() {
		// createLeftHeaders stores its row in the shared headerRow field. That row must be added
		// to leftColumn before buildRightColumn calls createRightHeaders, which replaces the
		// field.
		createLeftHeaders(headerCount);
		// 间隔线
		View separater = new View(context);
		LayoutParams lpdiv = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		separater.setLayoutParams(lpdiv);
		separater.setBackgroundColor(separatorColor);
		// 需要整数行显示
		leftGrid = new GridView(context);
		// Six cells per grid row. The number of rows follows from the array length the adapter
		// receives.
		leftGrid.setNumColumns(cellCount * 2);
		leftGrid.setPadding(10, 0, 0, 0);
		leftGrid.setVerticalSpacing(3);

		// The initial adapter wraps the empty array, so the grid starts blank.
		leftAdapter = new QueueGridAdapter(context, queue, true);
		leftGrid.setAdapter(leftAdapter);

		leftColumn.addView(headerRow);
		leftColumn.addView(separater);
		leftColumn.addView(leftGrid);
	}

	private void buildRightColumn() {
		createRightHeaders(headerCount);
		// 间隔线
		View separater = new View(context);
		LayoutParams lpdiv = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		separater.setLayoutParams(lpdiv);
		separater.setBackgroundColor(separatorColor);

		rightGrid = new GridView(context);
		rightGrid.setNumColumns(cellCount * 2);
		rightGrid.setPadding(10, 0, 0, 0);
		rightGrid.setVerticalSpacing(3);

		rightAdapter = new QueueGridAdapter(context, queue, false);
		rightGrid.setAdapter(rightAdapter);

		rightColumn.addView(headerRow);
		rightColumn.addView(separater);
		rightColumn.addView(rightGrid);
	}

	private void createLeftHeaders(int count) {
		leftHeaders = new TextView[count];
		headerRow = new LinearLayout(context);
		headerRow.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(columnWidths[i], LayoutParams.WRAP_CONTENT);
			TextView label = new TextView(context);
			leftHeaders[i] = label;
			label.setLayoutParams(lp);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setGravity(Gravity.LEFT);
			label.setPadding(10, 0, 0, 0);
			headerRow.addView(label);
		}
	}

	private void createRightHeaders(int count) {
		rightHeaders = new TextView[count];
		headerRow = new LinearLayout(context);
		headerRow.setOrientation(LinearLayout.HORIZONTAL);

		for (int i = 0; i < count; i++) {
			LayoutParams lp = new LayoutParams(columnWidths[i], LayoutParams.WRAP_CONTENT);
			TextView label = new TextView(context);
			rightHeaders[i] = label;
			label.setLayoutParams(lp);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setGravity(Gravity.LEFT);
			label.setPadding(10, 0, 0, 0);
			headerRow.addView(label);
		}
	}

	// 更新买一、卖一的队列信息
	public void updateQuotes(Quote quote) {
		// 更新序号，委买，委买手，家数，[手/笔]
		leftHeaders[0].setTextColor(Color.WHITE);
		leftHeaders[0].setText("买一");
		leftHeaders[1].setTextColor(StockFormatter.compareColor(quote.depthPrice, quote.lastClose));
		// The depth price is formatted with 0 as the second argument and coloured against
		// quote.lastClose.
		leftHeaders[1].setText(StockFormatter.formatScaled(quote.depthPrice, 0, quote.precision));

		leftHeaders[2].setTextColor(0xffffff00);
		// Passes 1 where other panels pass quote.sharesPerLot, then appends 手.
		leftHeaders[2].setText(StockFormatter.formatLongScaled(quote.depthVolume, quote.category, 1, 6, true) + "手");

		leftHeaders[3].setTextColor(resources.getColor(R.color.blue));
		leftHeaders[3].setText(quote.depthCount + "笔");

		leftHeaders[4].setTextColor(Color.WHITE);
		// When depthCount is 0 the label shows 0 instead of dividing by zero. The ask header below
		// uses the same guard.
		leftHeaders[4].setText((quote.depthCount == 0 ? 0 : quote.depthVolume / quote.depthCount) + "手/笔");
		
		queue=quote.bidDepthSizes;
		// The adapter keeps the array reference it was given, so a new adapter is built and set
		// whenever the quote supplies a new array.
		leftAdapter = new QueueGridAdapter(context, queue, true);
		leftGrid.setAdapter(leftAdapter);
		rightGrid.invalidate();
		
		rightHeaders[0].setTextColor(Color.WHITE);
		rightHeaders[0].setText("卖一");
		rightHeaders[1].setTextColor(StockFormatter.compareColor(quote.sellDepthPrice, quote.lastClose));
		rightHeaders[1].setText(StockFormatter.formatScaled(quote.sellDepthPrice, 0, quote.precision));
		
		rightHeaders[2].setTextColor(0xffffff00);
		rightHeaders[2].setText(StockFormatter.formatLongScaled(quote.sellDepthVolume, quote.category, 1, 6, true) + "手");

		rightHeaders[3].setTextColor(resources.getColor(R.color.blue));
		rightHeaders[3].setText(quote.sellDepthCount + "笔");

		rightHeaders[4].setTextColor(Color.WHITE);
		rightHeaders[4].setText((quote.sellDepthCount == 0 ? 0 : quote.sellDepthVolume / quote.sellDepthCount) + "手/笔");
		
		queue=quote.askDepthSizes;
		rightAdapter = new QueueGridAdapter(context, queue, false);
		rightGrid.setAdapter(rightAdapter);
		rightGrid.invalidate();
	}

	class QueueGridAdapter extends BaseAdapter {
		private Context context;
		private boolean upColor;
		private short[] values;

		/**
		 * bid selects the cell colour: true uses price_up and false uses price_down.
		 */
		QueueGridAdapter(Context ctx, short[] arrs, boolean bid) {
			super();
			context = ctx;
			upColor = bid;
			values = arrs;
		}

		/**
		 * Returning false makes the cells unclickable and unselectable.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		public int getCount() {
			// One cell per array element, laid out six to a grid row.
			return values.length;// 根据传进来的数组长度走
		}

		public Object getItem(int position) {
			return this.values[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textText = null;
			// Reuses the TextView that the GridView hands back when recycling a cell, and creates
			// one only when none is given.
			if (convertView == null) {
				textText = new TextView(this.context);
			} else {
				textText = (TextView) convertView;
			}
			textText.setText(String.valueOf(values[position]));
			// Uses QueueView's resources field, which this inner class can read because it is not
			// static.
			textText.setTextColor(upColor ? resources.getColor(R.color.price_up) : resources.getColor(R.color.price_down));
		
			textText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textText.setGravity(Gravity.CENTER);
			return textText;
		}
	}

}
