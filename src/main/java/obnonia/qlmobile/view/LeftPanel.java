/*
 * Shows a panel that slides in from the left, holding a two-level expandable list of market
 * categories, and reports which entry is picked. The constructor first fills the group and child
 * tables, choosing them by the application's qsdmValue. It then hides the panel by giving it a
 * negative left margin equal to its width, and builds the list with an adapter that reads those
 * tables. Child clicks update the shared selection indices, redraw the list and notify an
 * ItemClickListener. Expand and collapse callbacks keep groupExpanded in step, which decides the
 * arrow icons. A bound view toggles the panel through SlideTask, which moves the left margin in
 * steps and notifies a StatusListener once the panel is fully open or fully closed.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

public class LeftPanel extends LinearLayout {

	private Context context;
	private QLMobile app;
	private Resources resources;

	/**
	 * Group labels; row g of children holds the entries under groups[g], so both arrays must have
	 * the same length and order, because the adapter indexes them by list position.
	 */
	private Item[] groups;
	private Item[][] children;

	/**
	 * One flag per group, allocated right after groups is built; getGroupView reads it to choose
	 * between the down and right arrow.
	 */
	private boolean[] groupExpanded;

	/**
	 * Both indices start at 0, so the first child of the first group is drawn highlighted before
	 * any click, and a first click on that entry is ignored by onChildClick.
	 */
	private int selectedGroup;
	private int selectedChild;

	/**
	 * Width of the panel, reused as the hidden left margin and as the full slide distance.
	 */
	private int panelWidth = 0;
	LinearLayout.LayoutParams panelParams;

	private ExpandableListView listView;
	private PanelAdapter adapter;
	private ItemClickListener itemClickListener;
	private StatusListener statusListener;

	/**
	 * Order matters here: app must be set before getData reads qsdmValue, and groups, children and
	 * resources must exist before initViews attaches the adapter, which reads all three when
	 * drawing rows.
	 */
	public LeftPanel(Context context, int panelWidth, int height) {
		super(context);
		this.context = context;
		this.app = (QLMobile) this.context.getApplicationContext();
		getData();

		panelParams = new LayoutParams(panelWidth, height);
		// A margin equal to minus the width puts the panel just off the left edge; for example,
		// width 300 gives leftMargin -300.
		panelParams.leftMargin = -panelParams.width;
		this.panelWidth = panelParams.width;
		setLayoutParams(panelParams);

		resources = this.context.getResources();
		this.setBackgroundResource(R.color.bg_listview);

		initViews();
	}

	/*
	 * 初始化数据
	 */
	private void getData() {

		// Code 50 gives five groups, with no id 11 entry in the first list. Codes 109 and 103 give
		// six groups, adding id 5 at position 2 and moving the later groups down one place. Any
		// other code gives five groups, with id 11 kept. Item ids are therefore not list
		// positions.
		if (app.qsdmValue == 50) {
			groups = new Item[] { new Item(0, "沪深市场"), new Item(1, "港股行情"),
					new Item(2, "国内期货"), new Item(3, "国外期货"),
					new Item(4, "全球市场") };

			children = new Item[][] {
					new Item[] { new Item(0, "沪深A股"), new Item(1, "上证A股"),
							new Item(5, "深证A股"), new Item(9, "中小板"),
							new Item(10, "创业板"), new Item(2, "上证B股"),
							new Item(6, "深证B股"), new Item(3, "上证基金"),
							new Item(7, "深证基金"), new Item(4, "上证债券"),
							new Item(8, "深证债券"), new Item(33, "B转H股"),
							new Item(34, "风险警示"), new Item(35, "退市整理") },
					new Item[] { new Item(12, "香港指数"), new Item(13, "香港主板"),
							new Item(14, "香港创业"), new Item(36, "香港涡轮"),
							new Item(37, "香港牛熊"), new Item(38, "香港国企"),
							new Item(39, "香港红筹") },
					new Item[] { new Item(16, "中金期指"), new Item(40, "国债期货"),
							new Item(17, "上海商指"), new Item(18, "上海期货"),
							new Item(19, "大连商指"), new Item(20, "大连商品"),
							new Item(21, "郑州商指"), new Item(22, "郑州商品") },
					new Item[] { new Item(23, "伦敦金属"), new Item(24, "芝加哥谷"),
							new Item(25, "纽约商品"), new Item(26, "纽约商业"),
							new Item(27, "伦敦石油"), new Item(28, "纽约期货"),
							new Item(29, "贵金属") },
					new Item[] { new Item(30, "环球指数"), new Item(31, "基本汇率"),
							new Item(32, "交叉汇率") } };
		} else if (app.qsdmValue == 109 || app.qsdmValue == 103) {
			groups = new Item[] { new Item(0, "沪深市场"), new Item(1, "港股行情"),
					new Item(5, "美股行情"), new Item(2, "国内期货"),
					new Item(3, "国外期货"), new Item(4, "全球市场") };

			children = new Item[][] {
					new Item[] { new Item(0, "沪深A股"), new Item(1, "上证A股"),
							new Item(5, "深证A股"), new Item(9, "中小板"),
							new Item(10, "创业板"), new Item(2, "上证B股"),
							new Item(6, "深证B股"), new Item(3, "上证基金"),
							new Item(7, "深证基金"), new Item(4, "上证债券"),
							new Item(8, "深证债券"), new Item(33, "B转H股"),
							new Item(34, "风险警示"), new Item(35, "退市整理"),
							new Item(11, "股份转让") },
					new Item[] { new Item(12, "香港指数"), new Item(13, "香港主板"),
							new Item(14, "香港创业"), new Item(36, "香港涡轮"),
							new Item(37, "香港牛熊"), new Item(38, "香港国企"),
							new Item(39, "香港红筹") },
					new Item[] { new Item(41, "纽交所"), new Item(42, "纳斯达克"),
							new Item(43, "美交所"), new Item(44, "美股指数") },

					new Item[] { new Item(16, "中金期指"), new Item(40, "国债期货"),
							new Item(17, "上海商指"), new Item(18, "上海期货"),
							new Item(19, "大连商指"), new Item(20, "大连商品"),
							new Item(21, "郑州商指"), new Item(22, "郑州商品") },
					new Item[] { new Item(23, "伦敦金属"), new Item(24, "芝加哥谷"),
							new Item(25, "纽约商品"), new Item(26, "纽约商业"),
							new Item(27, "伦敦石油"), new Item(28, "纽约期货"),
							new Item(29, "贵金属") },
					new Item[] { new Item(30, "环球指数"), new Item(31, "基本汇率"),
							new Item(32, "交叉汇率") } };

		} else {
			groups = new Item[] { new Item(0, "沪深市场"), new Item(1, "港股行情"),
					new Item(2, "国内期货"), new Item(3, "国外期货"),
					new Item(4, "全球市场") };

			children = new Item[][] {
					new Item[] { new Item(0, "沪深A股"), new Item(1, "上证A股"),
							new Item(5, "深证A股"), new Item(9, "中小板"),
							new Item(10, "创业板"), new Item(2, "上证B股"),
							new Item(6, "深证B股"), new Item(3, "上证基金"),
							new Item(7, "深证基金"), new Item(4, "上证债券"),
							new Item(8, "深证债券"), new Item(33, "B转H股"),
							new Item(34, "风险警示"), new Item(35, "退市整理"),
							new Item(11, "股份转让") },
					new Item[] { new Item(12, "香港指数"), new Item(13, "香港主板"),
							new Item(14, "香港创业"), new Item(36, "香港涡轮"),
							new Item(37, "香港牛熊"), new Item(38, "香港国企"),
							new Item(39, "香港红筹") },
					new Item[] { new Item(16, "中金期指"), new Item(40, "国债期货"),
							new Item(17, "上海商指"), new Item(18, "上海期货"),
							new Item(19, "大连商指"), new Item(20, "大连商品"),
							new Item(21, "郑州商指"), new Item(22, "郑州商品") },

					new Item[] { new Item(23, "伦敦金属"), new Item(24, "芝加哥谷"),
							new Item(25, "纽约商品"), new Item(26, "纽约商业"),
							new Item(27, "伦敦石油"), new Item(28, "纽约期货"),
							new Item(29, "贵金属") },
					new Item[] { new Item(30, "环球指数"), new Item(31, "基本汇率"),
							new Item(32, "交叉汇率") } };

		}

		// Sized only after the branch above, so its length always matches the chosen group table.
		groupExpanded = new boolean[groups.length];
	}

	/*
	 * 初始化数据(无港股)
	 */
	private void getDataNoHKStock() {
		// Four groups whatever the code, with group ids 0, 2, 3 and 4; the qsdmValue check below
		// only decides whether the first child list ends with id 11.
		groups = new Item[] { new Item(0, "沪深市场"), new Item(2, "国内期货"),
				new Item(3, "国外期货"), new Item(4, "全球市场") };

		if (app.qsdmValue == 50) {
			children = new Item[][] {
					new Item[] { new Item(0, "沪深A股"), new Item(1, "上证A股"),
							new Item(5, "深证A股"), new Item(9, "中小板"),
							new Item(10, "创业板"), new Item(2, "上证B股"),
							new Item(6, "深证B股"), new Item(3, "上证基金"),
							new Item(7, "深证基金"), new Item(4, "上证债券"),
							new Item(8, "深证债券"), new Item(33, "B转H股"),
							new Item(34, "风险警示"), new Item(35, "退市整理") },
					new Item[] { new Item(16, "中金期指"), new Item(40, "国债期货"),
							new Item(17, "上海商指"), new Item(18, "上海期货"),
							new Item(19, "大连商指"), new Item(20, "大连商品"),
							new Item(21, "郑州商指"), new Item(22, "郑州商品") },
					new Item[] { new Item(23, "伦敦金属"), new Item(24, "芝加哥谷"),
							new Item(25, "纽约商品"), new Item(26, "纽约商业"),
							new Item(27, "伦敦石油"), new Item(28, "纽约期货"),
							new Item(29, "贵金属") },
					new Item[] { new Item(30, "环球指数"), new Item(31, "基本汇率"),
							new Item(32, "交叉汇率") } };
		} else {
			children = new Item[][] {
					new Item[] { new Item(0, "沪深A股"), new Item(1, "上证A股"),
							new Item(5, "深证A股"), new Item(9, "中小板"),
							new Item(10, "创业板"), new Item(2, "上证B股"),
							new Item(6, "深证B股"), new Item(3, "上证基金"),
							new Item(7, "深证基金"), new Item(4, "上证债券"),
							new Item(8, "深证债券"), new Item(33, "B转H股"),
							new Item(34, "风险警示"), new Item(35, "退市整理"),
							new Item(11, "股份转让") },
					new Item[] { new Item(16, "中金期指"), new Item(40, "国债期货"),
							new Item(17, "上海商指"), new Item(18, "上海期货"),
							new Item(19, "大连商指"), new Item(20, "大连商品"),
							new Item(21, "郑州商指"), new Item(22, "郑州商品") },
					new Item[] { new Item(23, "伦敦金属"), new Item(24, "芝加哥谷"),
							new Item(25, "纽约商品"), new Item(26, "纽约商业"),
							new Item(27, "伦敦石油"), new Item(28, "纽约期货"),
							new Item(29, "贵金属") },
					new Item[] { new Item(30, "环球指数"), new Item(31, "基本汇率"),
							new Item(32, "交叉汇率") } };
		}
		groupExpanded = new boolean[groups.length];
	}

	/**
	 * Fills the panel with the expandable list and wires its listeners and adapter.
	 */
	private void initViews() {
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.leftMargin = 5;
		params.rightMargin = 5;
		params.bottomMargin = 5;
		params.topMargin = 5;
		listView = new ExpandableListView(context);
		listView.setLayoutParams(params);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		listView.setBackgroundColor(0xff1b2222);
		listView.setSelector(R.drawable.list_select_color);
		// The built-in indicator is removed because getGroupView draws its own arrow from
		// groupExpanded.
		listView.setGroupIndicator(null);
		listView.setHorizontalScrollBarEnabled(false);

		listView.setOnChildClickListener(onChildClickListener);
		listView.setOnGroupCollapseListener(onGroupCollapseListener);
		listView.setOnGroupExpandListener(onGroupExpandListener);
		listView.setGroupIndicator(null);

		adapter = new PanelAdapter();
		listView.setAdapter(adapter);

		addView(listView);
	}

	/**
	 * Clicking the entry that is already selected returns false without redrawing or notifying.
	 * Any other entry becomes the selection, the list is redrawn and the listener gets the Item
	 * with its positions; returning true marks the click as handled.
	 */
	OnChildClickListener onChildClickListener = new OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			if (selectedGroup == groupPosition && selectedChild == childPosition) {
				return false;
			}
			selectedGroup = groupPosition;
			selectedChild = childPosition;
			// The redraw makes getChildView repaint both the old and the new selected row.
			adapter.notifyDataSetChanged();

			Item item = children[groupPosition][childPosition];
			if (itemClickListener != null) {
				itemClickListener.onItemClick(item, groupPosition, childPosition);
			}

			return true;
		}
	};

	OnGroupCollapseListener onGroupCollapseListener = new OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			// Mirrors the list's collapse state so the group arrow can be picked without asking
			// the list.
			groupExpanded[groupPosition] = false;
		}
	};

	OnGroupExpandListener onGroupExpandListener = new OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			groupExpanded[groupPosition] = true;
		}
	};

	/**
	 * Serves the group and children tables directly; ids are plain positions, and hasStableIds
	 * reports them as stable.
	 */
	class PanelAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView tv;
			Drawable drawable;

			// Fixed styling is applied only when a row is first created. Highlight, icon and text
			// are set on every call below, so a recycled view never keeps another row's look.
			if (convertView == null) {
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, 50);
				tv = new TextView(context);
				tv.setLayoutParams(params);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setEllipsize(TruncateAt.END);
				tv.setPadding(20, 0, 0, 0);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				convertView = tv;
			} else {
				tv = (TextView) convertView;
			}

			// Only the single child matching both selected indices gets the highlighted
			// background, yellow text and highlighted star.
			if (selectedGroup == groupPosition
					&& selectedChild == childPosition) {
				tv.setBackgroundResource(R.drawable.bg_tv_expand_h);
				tv.setTextColor(0xffffff00);
				drawable = resources.getDrawable(R.drawable.star_h);

			} else {
				tv.setBackgroundResource(R.drawable.bg_tv_expand);
				tv.setTextColor(0xffffffff);
				drawable = resources.getDrawable(R.drawable.star);
			}
			// setCompoundDrawables uses the drawable's bounds as given, so they are set to its
			// minimum size first; without bounds the icon would not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
			tv.setText(((Item) getChild(groupPosition, childPosition)).name);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			TextView tv;
			if (convertView == null) {
				tv = new TextView(context);
				tv.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.FILL_PARENT, 50));
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setEllipsize(TruncateAt.END);
				tv.setPadding(10, 0, 0, 0);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tv.setTextColor(0xffc6b39c);
				tv.setBackgroundResource(R.drawable.bg_tv);
				convertView = tv;
			} else {
				tv = (TextView) convertView;
			}

			Drawable drawable;
			// The arrow follows groupExpanded rather than the isExpanded argument; the two agree
			// because the expand and collapse listeners update the flags.
			drawable = resources
					.getDrawable(groupExpanded[groupPosition] ? R.drawable.arrow_down_on
							: R.drawable.arrow_right_off);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
			tv.setText(((Item) getGroup(groupPosition)).name);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Show panel and higlight the selected item.
	 * 
	 * @param groupIndex
	 *            the group index of selected item
	 * @param childIndex
	 *            the child index of selected item
	 */
	public void selectAndShow(int groupIndex, int childIndex) {
		// Expanding every group also sets each groupExpanded flag through onGroupExpand.
		for (int i = 0; i < groups.length; i++) {
			listView.expandGroup(i);
		}
		// Opens the panel at once, without SlideTask, so StatusListener is not called here; the
		// indices are stored unchecked, and itemClickListener is not notified.
		panelParams.leftMargin = 0;
		setLayoutParams(panelParams);

		selectedGroup = groupIndex;
		selectedChild = childIndex;
		adapter.notifyDataSetChanged();
	}

	public static interface ItemClickListener {
		public void onItemClick(Item item, int groupIndex, int childIndex);
	}

	public void setOnListItemClickListener(ItemClickListener l) {
		itemClickListener = l;
	}

	public void setBindView(View view) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutParams params = (LayoutParams) getLayoutParams();

				// Any negative margin, including a panel left part-way, slides it open in steps of
				// +20; otherwise it slides closed in steps of -20.
				if (params.leftMargin < 0) {
					new SlideTask().execute(20);
				} else if (params.leftMargin >= 0) {
					new SlideTask().execute(-20);
				}
			}
		});
	}

	/**
	 * The background thread only counts steps and sleeps; every margin change runs on the UI
	 * thread in onProgressUpdate.
	 */
	class SlideTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			return slide(params);
		}

		/**
		 * Step count is the width divided by the step size, rounded up. For example, width 300
		 * with step 20 gives 15 steps and width 310 gives 16; each step sleeps as many
		 * milliseconds as the step size, so 15 steps take about 300 ms.
		 */
		protected Void slide(Integer... params) {
			// one step per |params[0]| pixels of the panel width, rounded up
			for (int i = 0; i < ((panelWidth % Math.abs(params[0]) == 0) ? panelWidth
					/ Math.abs(params[0]) : panelWidth
					/ Math.abs(params[0]) + 1); i++) {

				// The same one-element array is published each time, so every update moves the
				// margin by the same signed step.
				publishProgress(params);

				try {
					// An interrupt only prints the trace; the loop goes on with the next step.
					Thread.sleep(Math.abs(params[0]));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			applyStep(values);
		}

		/**
		 * Moves the margin by one step and clamps it to the range from minus the width up to 0.
		 * For example, with width 300, margin -290 plus step -20 gives -310, which is clamped to
		 * -300.
		 */
		protected void applyStep(Integer... steps) {
			LayoutParams params = (LayoutParams) getLayoutParams();

			if (steps[0] < 0) {
				params.leftMargin = Math.max(params.leftMargin + steps[0], -panelWidth);
			} else {
				params.leftMargin = Math.min(params.leftMargin + steps[0], 0);
			}

			// Fires on every step that ends at either bound. When a slide starts from a partly
			// moved position, its extra steps stay clamped at the bound and the listener is called
			// again on each one; it runs before the layout request below.
			if (params.leftMargin == 0 && statusListener != null) {
				statusListener.onPanelOpened(LeftPanel.this);
			} else if (params.leftMargin == -panelWidth
					&& statusListener != null) {
				statusListener.onPanelClosed(LeftPanel.this);
			}
			setLayoutParams(params);
		}
	}

	public void setOnPanelStatusChangedListener(StatusListener l) {
		statusListener = l;
	}

	public static interface StatusListener {
		public void onPanelOpened(LeftPanel panel);

		public void onPanelClosed(LeftPanel panel);
	}

	/**
	 * Non-static inner class, so each Item is tied to a LeftPanel instance; id is the category
	 * code passed on to listeners, separate from its position in the list.
	 */
	public class Item {
		public Item(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int id;
		public String name;
	}

}
