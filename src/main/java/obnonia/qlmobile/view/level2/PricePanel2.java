/*
 * Builds a ten-level order-book panel with ten sell rows, ten buy rows and four summary values,
 * all taken from one inflated layout. initViews runs from onFinishInflate: it binds the text
 * views, colours the volumes and summary amounts, and puts a click handler on the container of
 * each price row. updateQuotes copies a Quote into the rows, formatting numbers with
 * StockFormatter and colouring them against the base price. A row click reports the price and
 * volume text shown at that moment to the sell or buy listener, if one is set. The panel only
 * works when inflated from XML, since the views are bound in onFinishInflate.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

public class PricePanel2 extends LinearLayout {

	private Context context;
	private Resources resources;
	/**
	 * Row i of each side is the pair prices[i]/volumes[i]; all four arrays have a fixed size of 10
	 * to match the layout.
	 */
	private TextView[] sellPrices = new TextView[10];
	private TextView[] sellVolumes = new TextView[10];
	private TextView[] buyPrices = new TextView[10];
	private TextView[] buyVolumes = new TextView[10];
	/**
	 * Slots 0 and 2 get a colour for each quote in updateQuotes, while slots 1 and 3 stay blue
	 * from initViews.
	 */
	private TextView[] summaryViews = new TextView[4];
	private SellClickListener sellListener;
	private BuyClickListener buyListener;

	public interface SellClickListener {
		public void onSellClick(View view, String price, String vol);
	}

	public interface BuyClickListener {
		public void onBuyClick(View view, String price, String vol);
	}

	public PricePanel2(Context context) {
		super(context);
		this.context = context;
	}

	public PricePanel2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * The view arrays are only filled here, so calling updateQuotes on a panel that was not
	 * inflated from XML reaches null entries.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}

	private void initViews() {
		resources = context.getResources();
		// With this as the root, inflate attaches the layout's content to this panel, so layout
		// here is the panel itself.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.price_panel2, this);

		summaryViews[0] = (TextView)layout.findViewById(R.id.simple_txt_0);
		int blue = resources.getColor(R.color.blue);
		summaryViews[1] = (TextView)layout.findViewById(R.id.simple_txt_1);
		summaryViews[1].setTextColor(blue);
		summaryViews[2] = (TextView)layout.findViewById(R.id.simple_txt_2);
		summaryViews[3] = (TextView)layout.findViewById(R.id.simple_txt_3);
		summaryViews[3].setTextColor(blue);
		
		// Ids alternate by row: sell_simple_txt_{2i} is row i's price and sell_simple_txt_{2i+1}
		// is its volume.
		sellPrices[0] = (TextView) layout.findViewById(R.id.sell_simple_txt_0);
		sellPrices[1] = (TextView) layout.findViewById(R.id.sell_simple_txt_2);
		sellPrices[2] = (TextView) layout.findViewById(R.id.sell_simple_txt_4);
		sellPrices[3] = (TextView) layout.findViewById(R.id.sell_simple_txt_6);
		sellPrices[4] = (TextView) layout.findViewById(R.id.sell_simple_txt_8);
		sellPrices[5] = (TextView) layout.findViewById(R.id.sell_simple_txt_10);
		sellPrices[6] = (TextView) layout.findViewById(R.id.sell_simple_txt_12);
		sellPrices[7] = (TextView) layout.findViewById(R.id.sell_simple_txt_14);
		sellPrices[8] = (TextView) layout.findViewById(R.id.sell_simple_txt_16);
		sellPrices[9] = (TextView) layout.findViewById(R.id.sell_simple_txt_18);

		sellVolumes[0] = (TextView) layout.findViewById(R.id.sell_simple_txt_1);
		sellVolumes[1] = (TextView) layout.findViewById(R.id.sell_simple_txt_3);
		sellVolumes[2] = (TextView) layout.findViewById(R.id.sell_simple_txt_5);
		sellVolumes[3] = (TextView) layout.findViewById(R.id.sell_simple_txt_7);
		sellVolumes[4] = (TextView) layout.findViewById(R.id.sell_simple_txt_9);
		sellVolumes[5] = (TextView) layout.findViewById(R.id.sell_simple_txt_11);
		sellVolumes[6] = (TextView) layout.findViewById(R.id.sell_simple_txt_13);
		sellVolumes[7] = (TextView) layout.findViewById(R.id.sell_simple_txt_15);
		sellVolumes[8] = (TextView) layout.findViewById(R.id.sell_simple_txt_17);
		sellVolumes[9] = (TextView) layout.findViewById(R.id.sell_simple_txt_19);

		int yellow = resources.getColor(R.color.yellow);
		for (int i = 0; i < 10; i++) {
			sellVolumes[i].setTextColor(yellow);
		}
		// The listener sits on each price view's parent, which must be a LinearLayout for the
		// cast. Price and volume are read when the click happens, so they reflect the last
		// updateQuotes call; index is copied to a final variable so each handler keeps its own
		// row.
		for (int i = 0; i < 10; i++) {
			final int index = i;
			LinearLayout sellLayout = (LinearLayout)sellPrices[i].getParent();
			sellLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					String price = sellPrices[index].getText().toString();
					String vol = sellVolumes[index].getText().toString();
					if (sellListener != null)
						sellListener.onSellClick(view, price, vol);
				}
			});
		}

		// Buy rows use the same even-price, odd-volume id scheme as the sell rows.
		buyPrices[0] = (TextView) layout.findViewById(R.id.buy_simple_txt_0);
		buyPrices[1] = (TextView) layout.findViewById(R.id.buy_simple_txt_2);
		buyPrices[2] = (TextView) layout.findViewById(R.id.buy_simple_txt_4);
		buyPrices[3] = (TextView) layout.findViewById(R.id.buy_simple_txt_6);
		buyPrices[4] = (TextView) layout.findViewById(R.id.buy_simple_txt_8);
		buyPrices[5] = (TextView) layout.findViewById(R.id.buy_simple_txt_10);
		buyPrices[6] = (TextView) layout.findViewById(R.id.buy_simple_txt_12);
		buyPrices[7] = (TextView) layout.findViewById(R.id.buy_simple_txt_14);
		buyPrices[8] = (TextView) layout.findViewById(R.id.buy_simple_txt_16);
		buyPrices[9] = (TextView) layout.findViewById(R.id.buy_simple_txt_18);

		buyVolumes[0] = (TextView) layout.findViewById(R.id.buy_simple_txt_1);
		buyVolumes[1] = (TextView) layout.findViewById(R.id.buy_simple_txt_3);
		buyVolumes[2] = (TextView) layout.findViewById(R.id.buy_simple_txt_5);
		buyVolumes[3] = (TextView) layout.findViewById(R.id.buy_simple_txt_7);
		buyVolumes[4] = (TextView) layout.findViewById(R.id.buy_simple_txt_9);
		buyVolumes[5] = (TextView) layout.findViewById(R.id.buy_simple_txt_11);
		buyVolumes[6] = (TextView) layout.findViewById(R.id.buy_simple_txt_13);
		buyVolumes[7] = (TextView) layout.findViewById(R.id.buy_simple_txt_15);
		buyVolumes[8] = (TextView) layout.findViewById(R.id.buy_simple_txt_17);
		buyVolumes[9] = (TextView) layout.findViewById(R.id.buy_simple_txt_19);

		for (int i = 0; i < 10; i++) {
			buyVolumes[i].setTextColor(yellow);
		}
		for (int i = 0; i < 10; i++) {
			final int index = i;
			LinearLayout buyLayout = (LinearLayout)buyPrices[i].getParent();
			buyLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					String price = buyPrices[index].getText().toString();
					String vol = buyVolumes[index].getText().toString();
					if (buyListener != null)
						buyListener.onBuyClick(view, price, vol);
				}
			});
		}
	}

	/**
	 * Every ask and bid array in q needs at least 10 entries. Slots 0 and 2 show askVolume and
	 * bidVolume, formatted with q.precision and coloured by comparing them with basePrice; slots 1
	 * and 3 show the amounts.
	 */
	public void updateQuotes(Quote q) {
		summaryViews[0].setTextColor(StockFormatter.compareColor(q.askVolume, q.basePrice));
		summaryViews[0].setText(StockFormatter.formatScaled(q.askVolume, 0, q.precision));
		summaryViews[1].setText(StockFormatter.formatLongScaled(q.askAmount, q.category, q.sharesPerLot, 6, false));
		summaryViews[2].setTextColor(StockFormatter.compareColor(q.bidVolume, q.basePrice));
		summaryViews[2].setText(StockFormatter.formatScaled(q.bidVolume, 0, q.precision));
		summaryViews[3].setText(StockFormatter.formatLongScaled(q.bidAmount, q.category, q.sharesPerLot, 6, false));

		// Sell rows are filled in reverse: row i takes index 9-i, so row 0 shows askPrices[9] and
		// row 9 shows askPrices[0]. Buy rows use index i directly.
		for (int i = 0; i < 10; i++) {
			//----- 卖价 ----
			sellPrices[i].setTextColor(StockFormatter.compareColor(q.askPrices[9 - i],
					q.basePrice));
			sellPrices[i].setText(StockFormatter.formatScaled(q.askPrices[9 - i], 0, q.precision));
			
			sellVolumes[i].setText(StockFormatter.formatLongScaled(q.askVolumes[9-i], q.category, q.sharesPerLot, 6, false));
			
			//---- 买价 ----
			buyPrices[i].setTextColor(StockFormatter.compareColor(q.bidPrices[i], q.basePrice));
			buyPrices[i].setText(StockFormatter.formatScaled(q.bidPrices[i], 0, q.precision));
			buyVolumes[i].setText(StockFormatter.formatLongScaled(q.bidVolumes[i], q.category, q.sharesPerLot, 6, false));
		}
	}

	/**
	 * Replaces any earlier listener; passing null turns off sell-click reporting, because the row
	 * handlers check for null before calling.
	 */
	public void setOnSellClickListener(SellClickListener listener) {
		sellListener = listener;
	}

	public void setOnBuyClickListener(BuyClickListener listener) {
		buyListener = listener;
	}
}
