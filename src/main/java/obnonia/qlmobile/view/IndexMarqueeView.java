/*
 * Shows a list of quotes one at a time in a ViewFlipper that slides the next item up every three
 * seconds, and reports a tap on an item back as its Quote. setItems inflates one row per quote and
 * starts the rotation. updateItems later rewrites the price, change and percent text of those same
 * rows by index, and onClick maps a tapped row back to its quote. The flipper is looked up in
 * onFinishInflate, so setItems works only after this view has been inflated from a layout that
 * contains it.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

public class IndexMarqueeView extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * One inflated row per quote, in the same order as items; onClick finds the tapped row by
	 * identity in this array.
	 */
	private View itemViews[];
	private int count;
	private ArrayList<Quote> items;
	private ViewFlipper flipper;
	private OnItemClickListener itemClickListener;

	public IndexMarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public IndexMarqueeView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	private void initViews() {
		flipper = (ViewFlipper) findViewById(R.id.index_flipper);
	}

	/**
	 * Rows are added after any children the flipper already has. The list is kept by reference and
	 * used to answer clicks.
	 */
	public void setItems(ArrayList<Quote> items) {
		this.items = items;
		count = items.size();
		itemViews = new View[count];
		int i;
		LayoutInflater inflater = LayoutInflater.from(context);
		for(i = 0; i < count; i++) {
			itemViews[i] = inflater.inflate(R.layout.index_marquee_item, null);
			((TextView) itemViews[i].findViewById(R.id.index_item_name)).setText(items.get(i).codeText);
			itemViews[i].setOnClickListener(this);
			flipper.addView(itemViews[i]);
		}
		startFlipping();
	}

	public void startFlipping() {
		if(flipper != null) {
			flipper.setInAnimation(context, R.anim.push_up_in);
			flipper.setOutAnimation(context, R.anim.push_up_out);
			flipper.setFlipInterval(3000);
			flipper.startFlipping();
		}
	}

	public void updateItems(ArrayList<Quote> items) {
		int i;
		String symbol;
		Quote item;
		int color;
		TextView view;

		// Loops over the row count fixed by setItems, so the list given here must hold at least
		// that many quotes, in the same order.
		for(i = 0; i < count; i++) {
			item = items.get(i);
			color = StockFormatter.compareColor(item.latestPrice, item.lastClose);

			view = (TextView) itemViews[i].findViewById(R.id.index_item_1);
			view.setText(StockFormatter.formatScaled(item.latestPrice, item.latestPrice, item.precision));
			view.setTextColor(color);
			symbol = item.latestPrice > item.lastClose ? "+" : "";
			view = (TextView) itemViews[i].findViewById(R.id.index_item_2);
			// Change and percent show "----" when the latest price is zero or below. The plus sign
			// appears only when the latest price is above the last close, so a latest price of 101
			// against a close of 100 gets a leading +.
			view.setText(item.latestPrice > 0 ? symbol + StockFormatter.formatScaled(item.latestPrice - item.lastClose, item.latestPrice, item.precision) : "----");
			view.setTextColor(color);
			symbol = item.latestPrice > item.lastClose ? "+" : "";
			view = (TextView) itemViews[i].findViewById(R.id.index_item_3);
			view.setText(item.latestPrice > 0 ? symbol + StockFormatter.formatPercentSigned(item.latestPrice - item.lastClose, item.lastClose, item.latestPrice, true, true) : "----");
			view.setTextColor(color);
		}
	}

	@Override
	public void onClick(View v) {
		boolean found = false;
		int i;
		for(i = 0; i < count; i++) {
			if(v == itemViews[i]) {
				found = true;
				break;
			}
		}

		if(found) {
			if(itemClickListener != null) {
				itemClickListener.onItemClick(items.get(i));
			}
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(Quote quote);
	}
}
