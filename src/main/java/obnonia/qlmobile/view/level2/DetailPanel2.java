/*
 * Shows two scrolling lists of up to 30 recent trade entries for one quote. The first has time,
 * price, volume with a direction arrow, and amount. The second has time, price and volume, and
 * repeats within the same second show a running count instead of the time. Rows are built once
 * when the panel is inflated from XML; after that, only their text, colours and backgrounds are
 * rewritten. refresh fills the first list and saves the last visible row's amount, volume and
 * index, and fillZbjyRows reads those to decide which rows of the second list to highlight, so
 * refresh should run first. A tab toggles the second list and notifies the open and close
 * listeners, and clearRows resets both lists and re-arms the first-refresh scroll.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.HoldingInfo;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.StockFormatter;

public class DetailPanel2 extends LinearLayout {
	private LinearLayout detailContainer;
	private LinearLayout zbjyContainer;
	/**
	 * Each array holds the 30 cells of one column, indexed by row; the cells of row i share one
	 * horizontal parent, which the highlight code reaches through getParent().
	 */
	private TextView[] timeViews = new TextView[30];
	private TextView[] priceViews = new TextView[30];
	private TextView[] volumeViews = new TextView[30];
	private TextView[] amountViews = new TextView[30];
	/**
	 * Columns of the second list; the time cell's parent row carries both the separator background
	 * and the blue highlight.
	 */
	private TextView[] zbjyTimeViews = new TextView[30];
	private TextView[] zbjyPriceViews = new TextView[30];
	private TextView[] zbjyVolumeViews = new TextView[30];
	private LinearLayout zbmxLayout;
	private Context context;
	private ScrollView detailScroll;
	private ScrollView zbjyScroll;
	/**
	 * True until the first refresh after construction or clearRows; that refresh scrolls both
	 * lists to the bottom.
	 */
	private boolean firstLoad = true;
	/**
	 * Set by fillDetailRows from the last shown row's amount; fillZbjyRows uses it as the number
	 * of trailing entries to sum and highlight.
	 */
	private int totalAmount = 0;
	/**
	 * Raw volume of that same last row; the second list is highlighted only when its trailing sum
	 * equals this value.
	 */
	private int lastVolume = 0;
	private int lastIndex = 0;
	/**
	 * Starts true, flips on each tab click and is forced false by setHiden.
	 */
	private boolean expanded = true;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;
	private OnUpdateListener updateListener;
	private Resources resources;

	public DetailPanel2(Context context) {
		super(context);
		this.context = context;
	}

	public DetailPanel2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	/**
	 * Rows and view lookups are created only here, so the panel must be inflated from XML before
	 * refresh or fillZbjyRows; earlier calls find null fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflateViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void inflateViews() {
		resources = context.getResources();
		// Inflating with this panel as root attaches the layout and returns the panel itself, so
		// the lookups below search its own tree.
		LinearLayout detailView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.detail_panel2, this);
		bindDetailViews(detailView);
		bindZbjyViews(detailView);

	}

	/** 刷新成交与指标对应的明细 */
	public void refresh(Quote quote, ArrayList<HoldingInfo> allHoldings,
			ArrayList<HoldingInfo> matchHoldings) {
		// Rows and the saved last-row state are updated before the listener runs, so the listener
		// sees the new values.
		fillDetailRows(quote, allHoldings);
		if (updateListener != null) {
			updateListener.onUpdate();
		}

		/** 如果是第一次刷新则滑动至最后一条位置 */
		if (firstLoad) {
			firstLoad = false;
			// Only the first fill jumps to the newest rows at the bottom; later refreshes leave
			// the scroll position alone.
			setFullScroll(true);
		}
	}

	private void bindDetailViews(LinearLayout detailView) {
		detailContainer = (LinearLayout) detailView
				.findViewById(R.id.detail_container);
		// One params object with weight 1 is shared by all 30 rows, so a change to it affects
		// every row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;

		for (int i = 0; i < 30; i++) {
			LinearLayout rowLayout = new LinearLayout(this.context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(params);

			TextView tview = new TextView(context);
			// Widths 55, 55 and 50 are raw pixels; the fourth column fills the rest of the row
			// with a 5-pixel right padding.
			tview.setLayoutParams(new LinearLayout.LayoutParams(55,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.LEFT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			timeViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(55,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.RIGHT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			priceViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(50,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.RIGHT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			volumeViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.LEFT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			tview.setGravity(Gravity.RIGHT);
			tview.setPadding(0, 0, 5, 0);
			rowLayout.addView(tview);
			amountViews[i] = tview;

			detailContainer.addView(rowLayout);
		}

		detailScroll = (ScrollView) detailView
				.findViewById(R.id.detail_scrollView);
		// Posting defers the scroll to a later pass of the UI queue, after the rows added above
		// have been laid out.
		detailScroll.post(new Runnable() {

			@Override
			public void run() {
				detailScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		((TextView) detailView.findViewById(R.id.tab_0))
				.setTextColor(Color.WHITE);

	}

	private void fillDetailRows(Quote quote, ArrayList<HoldingInfo> holdings) {
		// At most 30 entries are shown. With 45 holdings, rows 0 to 29 take holdings 0 to 29; with
		// 12 holdings, rows 0 to 11 are filled and rows 12 to 29 are blanked.
		int count = 30;
		if (holdings.size() < count) {
			count = holdings.size();
		}

		// Every row's blue background is cleared first, so only the new last row ends up marked.
		clearHighlights();

		int index = 0;
		for (; index < 30; index++) {
			if (index < count) {
				HoldingInfo holdingInfo = holdings.get(index);
				String time = DataUtil.formatHourMinuteSecond(holdingInfo.time);
				timeViews[index].setText(time);
				timeViews[index].setTextColor(Color.WHITE);

				// The price colour comes from comparing the trade price with the previous close;
				// the same variable is then reused for the volume's direction colour.
				int color = StockFormatter.compareColor(holdingInfo.price,
						quote.lastClose);
				String price = StockFormatter.formatScaled(holdingInfo.price,
						quote.sharesPerLot, quote.precision);
				priceViews[index].setText(price);
				priceViews[index].setTextColor(color);

				String volume = null;
				String arrow;
				// Direction 0 gives a red up arrow, 1 a green down arrow and any other value a
				// white diamond, appended to the volume text.
				if (holdingInfo.direction == 0) {
					color = Color.rgb(244, 73, 73);
					arrow = "↑";
				} else if (holdingInfo.direction == 1) {
					color = Color.rgb(51, 153, 0);
					arrow = "↓";
				} else {
					color = Color.WHITE;
					arrow = "◆";
				}
				// Categories 1 and 2 pass 1 as the divisor; every other category passes
				// sharesPerLot.
				if (quote.category == 1 || quote.category == 2) {
					volume = StockFormatter.formatLongWithDivisor(
							holdingInfo.volume, quote.category, 1, true)
							+ arrow;
				} else {
					volume = StockFormatter.formatLongWithDivisor(
							holdingInfo.volume, quote.category,
							quote.sharesPerLot, true)
							+ arrow;
				}
				volumeViews[index].setText(volume);
				volumeViews[index].setTextColor(color);

				// The amount column and the last-row highlight are written only when the category
				// is not 3; for category 3, those cells keep earlier text and the saved totals
				// stay unchanged.
				if (quote.category != 3) {
					volume = StockFormatter.formatLongWithDivisor(
							holdingInfo.amount, quote.category,
							quote.sharesPerLot, true);
					String amount = volume;
					amountViews[index].setText(amount);
					amountViews[index].setTextColor(Color.GRAY);

					/** 如果当前显示的最后一条,则高亮显示,并保存该条 */
					if (index == (count - 1)) {
						((LinearLayout) amountViews[index].getParent())
								.setBackgroundColor(Color.rgb(0, 0, 204));
						if (quote.category == 3) {
							totalAmount = holdingInfo.amount;
						} else {
							// parseInt needs the formatted amount to be a plain integer; text with
							// separators, units or a decimal point throws NumberFormatException.
							totalAmount = Integer.parseInt(amount);
						}
						// The saved values describe row count - 1, the newest shown entry; with 12
						// holdings, row 11 is highlighted and its values saved.
						lastVolume = holdingInfo.volume;
						lastIndex = index;
					}
				}

			} else {
				// Unused rows get blank text but keep their last colours until a later fill
				// overwrites them.
				timeViews[index].setText(" ");
				priceViews[index].setText(" ");
				volumeViews[index].setText(" ");
				amountViews[index].setText(" ");
			}
		}

	}

	/** 指标逐笔的初始化 */
	private void bindZbjyViews(LinearLayout detailView) {
		// Uses the same 30-row build as the detail list, with columns of 55, 55 and 45 pixels plus
		// an empty filler cell that takes the rest of the row.
		LinearLayout zbjyView = (LinearLayout) detailView
				.findViewById(R.id.zbjy_layout);
		zbjyContainer = zbjyView;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;

		for (int i = 0; i < 30; i++) {
			LinearLayout rowLayout = new LinearLayout(this.context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(params);

			TextView tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(55,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setWidth(55);
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.LEFT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			zbjyTimeViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(55,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setWidth(55);
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.RIGHT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			zbjyPriceViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(45,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tview.setWidth(45);
			tview.setSingleLine();
			tview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tview.setGravity(Gravity.RIGHT);
			tview.setText(" ");
			tview.setTextColor(Color.WHITE);
			rowLayout.addView(tview);
			zbjyVolumeViews[i] = tview;

			tview = new TextView(context);
			tview.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			rowLayout.addView(tview);

			zbjyContainer.addView(rowLayout);
		}

		zbjyScroll = (ScrollView) detailView
				.findViewById(R.id.zbjy_scrollView);
		zbjyScroll.post(new Runnable() {

			@Override
			public void run() {
				zbjyScroll.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		// layout_zbmx
		zbmxLayout = (LinearLayout) detailView.findViewById(R.id.layout_zbmx);

		// Tab 1 toggles the second list; tab 0 above only has its colour set.
		final TextView zbmx_tab = (TextView) detailView.findViewById(R.id.tab_1);
		zbmx_tab.setTextColor(Color.WHITE);
		zbmx_tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Drawable drawable;
				TextView tv = (TextView) v;

				// isShown also requires every ancestor to be visible, so under a hidden parent a
				// click takes the show branch and fires onOpened.
				if (zbjyScroll.isShown()) {
					zbjyScroll.setVisibility(View.GONE);
					drawable = getResources().getDrawable(
							R.drawable.l2_arrow_up);
					if (closedListener != null) {
						closedListener.onClosed(v);
					}
				} else {
					zbjyScroll.setVisibility(View.VISIBLE);
					drawable = getResources().getDrawable(
							R.drawable.l2_arrow_down);
					if (openedListener != null) {
						openedListener.onOpened(v);
					}
				}
				// Toggling the second list changes the space left for the detail list, so the
				// detail list is scrolled to the bottom again once layout settles.
				detailScroll.computeScroll();
				detailScroll.post(new Runnable() {
					@Override
					public void run() {
						detailScroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});

				expanded = !expanded;

				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first; the left drawable is kept and the arrow goes on the
				// right.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				tv.setCompoundDrawables(tv.getCompoundDrawables()[0], null,
						drawable, null);

			}
		});
	}

	public void fillZbjyRows(Quote quote, ArrayList<HoldingInfo> holdings) {

		// Warrants hide the zbmx section; any other quote shows it again.
		if (quote.isWarrant()) {
			zbmxLayout.setVisibility(View.GONE);
		} else {
			zbmxLayout.setVisibility(View.VISIBLE);
		}

		int zbjyRows = 30;
		if (holdings.size() < zbjyRows) {
			zbjyRows = holdings.size();
		}

		// preTime and sameTimes track runs of equal timestamps: times t, t, t, u show as formatted
		// t, then 2, then 3, then formatted u. A new time also gives its row the separator
		// background.
		int preTime = 0;
		int sameTimes = 1;

		int totalsum = 0;
		for (int pos = 0; pos < 30; pos++) {
			if (pos < zbjyRows) {
				if (pos >= holdings.size()) {
					Logger.logInfoTag("tag", "有个越界，可能是数据清空引起的");
					break;
				}
				HoldingInfo holding = holdings.get(pos);
				String timeText;
				if (holding.time != preTime) {
					preTime = holding.time;
					timeText = DataUtil.formatHourMinuteSecond(preTime);
					sameTimes = 1;
					((LinearLayout) zbjyTimeViews[pos].getParent())
							.setBackgroundResource(R.drawable.l2_seperator);
				} else {
					sameTimes++;
					timeText = String.valueOf(sameTimes);// 同一时间内的笔数序号
					((LinearLayout) zbjyTimeViews[pos].getParent())
							.setBackgroundResource(0);
				}
				// 累计最后 totalAmount 条的成交量
				int count = holdings.size();
				// Volume is summed over positions from count - totalAmount onward, and only if
				// totalAmount is at most 30; with 20 holdings and totalAmount 3, positions 17, 18
				// and 19 are summed. Only positions below 30 are visited, so with many more
				// holdings than that, the sum stays 0.
				if (totalAmount <= 30 && pos > (count - totalAmount - 1)) {
					String volume = StockFormatter
							.formatLongWithDivisor((long) holdings
									.get(pos).volume, (int) quote.category,
									quote.sharesPerLot, true);
					if (quote.category == 3) {
						totalsum = holdings.get(pos).volume + totalsum;
					} else {
						// parseInt needs the formatted volume to be a plain integer, the same rule
						// as the amount in fillDetailRows.
						totalsum = Integer.parseInt(volume) + totalsum;
					}
				}

				zbjyTimeViews[pos].setText(timeText);
				zbjyTimeViews[pos].setTextColor(Color.WHITE);
				zbjyTimeViews[pos].setGravity(Gravity.RIGHT);

				int color = StockFormatter.compareColor(holding.price,
						quote.lastClose);
				String price = StockFormatter.formatScaled(holding.price,
						quote.sharesPerLot, quote.precision);
				zbjyPriceViews[pos].setText(price);
				zbjyPriceViews[pos].setTextColor(color);

				// Price colour and direction arrow follow the same rules as the detail list.
				String volume = null;
				String arrow;
				if (holding.direction == 0) {
					color = Color.rgb(244, 73, 73);
					arrow = "↑";
				} else if (holding.direction == 1) {
					color = Color.rgb(51, 153, 0);
					arrow = "↓";
				} else {
					color = Color.WHITE;
					arrow = "◆";
				}
				if (quote.category == 1 || quote.category == 2) {
					volume = StockFormatter.formatLongWithDivisor(
							holding.volume, quote.category, 1, true)
							+ arrow;
				} else {
					volume = StockFormatter.formatLongWithDivisor(
							holding.volume, quote.category,
							quote.sharesPerLot, true)
							+ arrow;
				}

				zbjyVolumeViews[pos].setText(volume);
				zbjyVolumeViews[pos].setTextColor(color);
			} else {
				// Rows past the data are blanked, but their separator or highlight background
				// stays until clearRows.
				zbjyTimeViews[pos].setText(" ");
				zbjyPriceViews[pos].setText(" ");
				zbjyVolumeViews[pos].setText(" ");
			}
		}
		// The trailing rows are highlighted only when their summed volume matches the last detail
		// row's volume; with 20 holdings and totalAmount 3, rows 17 to 19 are marked. A row
		// outside 0 to 29 ends the loop.
		if (totalsum == lastVolume) {
			// 高亮最后 totalAmount 条
			int endPos = holdings.size();
			int i = 0;
			while (i < totalAmount) {
				int row = endPos - totalAmount + i;
				if (row < 0 || row > 29) {
					break;
				}
				((LinearLayout) zbjyTimeViews[row].getParent())
						.setBackgroundColor(Color.rgb(0, 0, 204));
				i++;
			}
		}

	}

	/**
	 * Blanks the second list and drops all its backgrounds, clears the detail highlights and
	 * re-arms the first-refresh scroll; detail text is left for the next refresh to overwrite.
	 */
	public void clearRows() {

		for (int i = 0; i < 30; i++) {
			zbjyTimeViews[i].setText(" ");
			zbjyPriceViews[i].setText(" ");
			zbjyVolumeViews[i].setText(" ");
			((LinearLayout) zbjyTimeViews[i].getParent()).setBackgroundResource(0);
		}

		if (lastIndex < 30) {
			for (int i = 0; i < 30; i++) {
				((LinearLayout) amountViews[i].getParent())
						.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		firstLoad = true;

	}

	/**
	 * Queues a scroll to the bottom on both lists; false does nothing.
	 */
	public void setFullScroll(boolean flag) {
		if (flag) {
			detailScroll.post(new Runnable() {

				@Override
				public void run() {
					detailScroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});

			zbjyScroll.post(new Runnable() {
				@Override
				public void run() {
					zbjyScroll.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Hides the second list without firing onClosed or changing the tab arrow.
	 */
	public void setHiden() {
		expanded = false;
		zbjyScroll.setVisibility(View.GONE);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		this.openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		this.closedListener = listener;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		this.updateListener = listener;
	}

	/**
	 * Open and close listeners receive the clicked tab view.
	 */
	public interface OnOpenedListener {
		void onOpened(View v);
	}

	public interface OnClosedListener {
		void onClosed(View v);
	}

	/**
	 * Called after each refresh has filled the detail rows.
	 */
	public interface OnUpdateListener {
		void onUpdate();
	}

	/**
	 * Clears only the detail list's row backgrounds, removing the last-row marker.
	 */
	private void clearHighlights() {
		int index = 0;
		for (; index < 30; index++) {
			((LinearLayout) amountViews[index].getParent())
					.setBackgroundColor(Color.TRANSPARENT);
		}
	}

}
