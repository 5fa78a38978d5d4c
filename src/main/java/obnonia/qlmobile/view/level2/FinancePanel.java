/*
 * Fills a fixed grid of 28 value cells from one Quote, covering prices, volumes, ratios, and
 * per-share and balance figures. initViews runs once after XML inflation and stores cells
 * simple_txt_0 to simple_txt_27 in an array by that suffix. bindQuote then writes each slot with a
 * StockFormatter result and a colour. Price cells are coloured by comparing them with a reference
 * price, flow and fundamental cells use fixed colours, and the bottom section is hidden for
 * options and derivatives.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

/**
 * 简易行情面板
 */
public class FinancePanel extends LinearLayout {
	private Context context;
	/**
	 * Slot i holds the view with id simple_txt_i; bindQuote writes each slot by index, so the
	 * layout's ids decide where each figure appears.
	 */
	private TextView[] valueViews = new TextView[28];
	private LinearLayout bottomLayout;
	private Resources resources;

	public FinancePanel(Context context) {
		super(context);
		this.context = context;
	}

	public FinancePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Cells are bound only here, so bindQuote needs the panel to have been inflated from XML
	 * first.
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
		// Inflating with this panel as root returns the panel itself, which is why bottomLayout
		// can be looked up on this directly.
		LinearLayout fpView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.finance_panel, this);
		valueViews[0] = (TextView) fpView.findViewById(R.id.simple_txt_0);
		valueViews[1] = (TextView) fpView.findViewById(R.id.simple_txt_1);
		valueViews[2] = (TextView) fpView.findViewById(R.id.simple_txt_2);
		valueViews[3] = (TextView) fpView.findViewById(R.id.simple_txt_3);
		valueViews[4] = (TextView) fpView.findViewById(R.id.simple_txt_4);
		valueViews[5] = (TextView) fpView.findViewById(R.id.simple_txt_5);
		valueViews[6] = (TextView) fpView.findViewById(R.id.simple_txt_6);
		valueViews[7] = (TextView) fpView.findViewById(R.id.simple_txt_7);
		valueViews[8] = (TextView) fpView.findViewById(R.id.simple_txt_8);
		valueViews[9] = (TextView) fpView.findViewById(R.id.simple_txt_9);
		valueViews[10] = (TextView) fpView.findViewById(R.id.simple_txt_10);
		valueViews[11] = (TextView) fpView.findViewById(R.id.simple_txt_11);
		valueViews[12] = (TextView) fpView.findViewById(R.id.simple_txt_12);
		valueViews[13] = (TextView) fpView.findViewById(R.id.simple_txt_13);
		valueViews[14] = (TextView) fpView.findViewById(R.id.simple_txt_14);
		valueViews[15] = (TextView) fpView.findViewById(R.id.simple_txt_15);
		valueViews[16] = (TextView) fpView.findViewById(R.id.simple_txt_16);
		valueViews[17] = (TextView) fpView.findViewById(R.id.simple_txt_17);
		valueViews[18] = (TextView) fpView.findViewById(R.id.simple_txt_18);
		valueViews[19] = (TextView) fpView.findViewById(R.id.simple_txt_19);
		valueViews[20] = (TextView) fpView.findViewById(R.id.simple_txt_20);
		valueViews[21] = (TextView) fpView.findViewById(R.id.simple_txt_21);
		valueViews[22] = (TextView) fpView.findViewById(R.id.simple_txt_22);
		valueViews[23] = (TextView) fpView.findViewById(R.id.simple_txt_23);
		valueViews[24] = (TextView) fpView.findViewById(R.id.simple_txt_24);
		valueViews[25] = (TextView) fpView.findViewById(R.id.simple_txt_25);
		valueViews[26] = (TextView) fpView.findViewById(R.id.simple_txt_26);
		valueViews[27] = (TextView) fpView.findViewById(R.id.simple_txt_27);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
	}

	public void bindQuote(Quote quote) {
		int color;
		String text;

		// Open, average, high and low prices are each coloured by comparing them with the previous
		// close.
		color = StockFormatter.compareColor(quote.openPrice, quote.lastClose);
		text = StockFormatter.formatScaled(quote.openPrice, quote.openPrice,
				quote.precision);
		valueViews[0].setTextColor(color);
		valueViews[0].setText(text);

		color = StockFormatter
				.compareColor(quote.avgPrice, quote.lastClose);
		text = StockFormatter.formatScaled(quote.avgPrice,
				quote.sharesPerLot, quote.precision);
		valueViews[1].setTextColor(color);
		valueViews[1].setText(text);

		color = StockFormatter.compareColor(quote.highPrice, quote.lastClose);
		text = StockFormatter.formatScaled(quote.highPrice, quote.highPrice, quote.precision);
		valueViews[2].setTextColor(color);
		valueViews[2].setText(text);

		color = StockFormatter.compareColor(quote.lowPrice, quote.lastClose);
		text = StockFormatter.formatScaled(quote.lowPrice, quote.lowPrice, quote.precision);
		valueViews[3].setTextColor(color);
		valueViews[3].setText(text);

		// Total volume is white when the formatter returns a "--" placeholder and a fixed colour
		// otherwise; amount and price-to-book follow the same placeholder rule.
		text = StockFormatter.formatLongScaled(quote.volume, quote.category,
				quote.sharesPerLot, 6, true);
		color = text.startsWith("--") ? Color.WHITE
				: (Color.parseColor("#38BBFF"));
		valueViews[4].setTextColor(color);
		valueViews[4].setText(text);

		// Amount passes 100 where volume passes sharesPerLot.
		text = StockFormatter.formatLongScaled(quote.amount, quote.category,
				100, 6, false);
		color = text.startsWith("--") ? Color.WHITE : 0xffEEEC81;
		valueViews[5].setTextColor(color);
		valueViews[5].setText(text);

		text = StockFormatter.formatLongScaled(quote.lastVolume,
				quote.category, 1, 6, true);
		valueViews[6].setTextColor(0xffEEEC81);
		valueViews[6].setText(text);

		text = StockFormatter.formatPercent(quote.turnoverPercent, false);
		valueViews[7].setTextColor(Color.WHITE);
		valueViews[7].setText(text);

		// The bid-ask colour comes from the one-argument compareColor on the ratio alone, with no
		// reference price.
		text = StockFormatter.formatPercentStrict(quote.bidAskRatio, true);
		color = StockFormatter.compareColor(quote.bidAskRatio);
		valueViews[8].setTextColor(color);
		valueViews[8].setText(text);

		// These three ratios are formatted with category 2 and divisor 10000 rather than the
		// quote's own category.
		text = StockFormatter.formatLongWithDivisor(quote.ratioValue, 2, 10000, true);
		valueViews[9].setTextColor(0xFFEEEC81);
		valueViews[9].setText(text);

		text = StockFormatter.formatLongWithDivisor(quote.priceEarningsRatio, 2, 10000, false);
		valueViews[10].setTextColor(Color.WHITE);
		valueViews[10].setText(text);

		text = StockFormatter.formatLongWithDivisor(quote.priceBookRatio, 2, 10000, false);
		color = text.startsWith("--") ? Color.WHITE : 0xFFEEEC81;
		valueViews[11].setTextColor(color);
		valueViews[11].setText(text);

		// Limit-up and limit-down prices are coloured against the open price, not the previous
		// close.
		color = StockFormatter.compareColor(quote.limitHigh, quote.openPrice);
		text = StockFormatter.formatScaled(quote.limitHigh, quote.limitHigh,
				quote.precision);
		valueViews[12].setTextColor(color);
		valueViews[12].setText(text);

		color = StockFormatter.compareColor(quote.limitLow, quote.openPrice);
		text = StockFormatter.formatScaled(quote.limitLow, quote.limitLow, quote.precision);
		valueViews[13].setTextColor(color);
		valueViews[13].setText(text);

		text = StockFormatter.formatLongScaled(quote.transactionCount,
				quote.category, 1, 6, false);
		valueViews[14].setTextColor(0xffEEEC81);
		valueViews[14].setText(text);

		// Average size per trade is volume divided by transaction count, with 0 used when there
		// are no transactions, so the division never sees zero. Volume 12001 over 40 trades
		// truncates to 300 before formatting.
		text = StockFormatter
				.formatLongScaled(
						quote.transactionCount == 0 ? 0L : quote.volume
								/ quote.transactionCount, quote.category, 100, 6,
						false);
		valueViews[15].setTextColor(resources.getColor(R.color.blue));
		valueViews[15].setText(text);

		// Inner volume is total volume minus outside volume and is drawn in the price-down colour;
		// outside volume uses price-up.
		text = StockFormatter.formatLongScaled(quote.volume
				- quote.outsideVolume, quote.category, quote.sharesPerLot, 6,
				true);
		valueViews[16].setTextColor(resources.getColor(R.color.price_down));
		valueViews[16].setText(text);

		text = StockFormatter.formatLongScaled(quote.outsideVolume,
				quote.category, quote.sharesPerLot, 6, true);
		valueViews[17].setTextColor(resources.getColor(R.color.price_up));
		valueViews[17].setText(text);

		text = StockFormatter.formatLongScaled(quote.outstandingShares,
				quote.category, 1, 6, true);
		// This one colour is reused for every slot from 18 to 27.
		color = resources.getColor(R.color.blue);
		valueViews[18].setTextColor(color);
		valueViews[18].setText(text);

		text = StockFormatter.formatLongScaled(quote.shareCapital, quote.category,
				1, 6, true);
		valueViews[19].setTextColor(color);
		valueViews[19].setText(text);

		// Negative earnings per share are shown as 0.
		text = StockFormatter.formatLongScaled(
				quote.earningsPerShare > 0L ? quote.earningsPerShare : 0L,
				quote.category, 1, 6, true);
		valueViews[20].setTextColor(color);
		valueViews[20].setText(text);

		text = StockFormatter.formatLongWithDivisor(quote.netAssetsPerShare, 2, 10000, false);
		valueViews[21].setTextColor(color);
		valueViews[21].setText(text);

		text = StockFormatter.formatLongWithDivisor(quote.closePrice, 2, 10000, false);
		valueViews[22].setTextColor(color);
		valueViews[22].setText(text);

		// Return on equity and profit growth use the signed percent formatter with identical
		// flags.
		text = StockFormatter.formatSignedPercent(quote.returnOnEquity, 0, true,
				false);
		valueViews[23].setTextColor(color);
		valueViews[23].setText(text);

		text = StockFormatter.formatSignedPercent(quote.profitGrowth, 0, true, false);
		valueViews[24].setTextColor(color);
		valueViews[24].setText(text);

		// Total, current and net assets all pass 100 in the divisor position, like the amount in
		// slot 5.
		text = StockFormatter.formatLongScaled(quote.totalAssets,
				quote.category, 100, 6, true);
		valueViews[25].setTextColor(color);
		valueViews[25].setText(text);

		text = StockFormatter.formatLongScaled(quote.currentAssets,
				quote.category, 100, 6, true);
		valueViews[26].setTextColor(color);
		valueViews[26].setText(text);

		text = StockFormatter.formatLongScaled(quote.netAssets, quote.category,
				100, 6, true);
		valueViews[27].setTextColor(color);
		valueViews[27].setText(text);

		// INVISIBLE hides the bottom section but keeps its space, so the panel's height is the
		// same for every instrument type; any other quote shows it again.
		if (quote.isOption() || quote.isDerivative()) {
			bottomLayout.setVisibility(View.INVISIBLE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

}
