/*
 * Fills a fixed panel of index figures from one Quote: latest value, change and percent, previous
 * close, open, high, low, volume, amount, turnover, ratio, difference, and the rising, flat and
 * falling counts. onFinishInflate binds every TextView from the inflated layout. bindData then
 * writes formatted text and colors through StockFormatter, so it must run only after inflation, or
 * its fields are still null.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

public class IndexPanel extends LinearLayout {

	private TextView latestIndex;
	private TextView indexChange;
	private TextView changeRange;
	private TextView prevClose;
	private TextView todayOpen;
	private TextView todayHigh;
	private TextView todayLow;
	private TextView totalVolume;
	private TextView totalAmount;
	private TextView turnoverRate;
	private TextView volumeRatio;
	private TextView entrustDiff;
	private TextView upCount;
	private TextView flatCount;
	private TextView downCount;

	public IndexPanel(Context context) {
		super(context);
		init();
	}

	public IndexPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Looks up the child views by id once. A field stays null if the layout lacks that id, and
		// bindData would then fail on it.
		latestIndex = (TextView) findViewById(R.id.zuixinzhishu);
		indexChange = (TextView) findViewById(R.id.zhishuzhangdie);
		changeRange = (TextView) findViewById(R.id.zhangdiefudu);
		prevClose = (TextView) findViewById(R.id.zuorishoupan);
		todayOpen = (TextView) findViewById(R.id.jinrikaipan);
		todayHigh = (TextView) findViewById(R.id.jinrizuigao);
		todayLow = (TextView) findViewById(R.id.jinrizuidi);
		totalVolume = (TextView) findViewById(R.id.zongchengjiaoliang);
		totalAmount = (TextView) findViewById(R.id.zongchengjiaoe);
		turnoverRate = (TextView) findViewById(R.id.hsl);
		volumeRatio = (TextView) findViewById(R.id.weibi);
		entrustDiff = (TextView) findViewById(R.id.weibimaimai);
		upCount = (TextView) findViewById(R.id.shangzhangjiashu);
		flatCount = (TextView) findViewById(R.id.pingpanjiashu);
		downCount = (TextView) findViewById(R.id.xiadiejiashu);
	}

	public void bindData(Quote quote) {
		// Price-like values are formatted with the quote's precision plus a second price argument.
		// Open, high and low are colored against the last close, so each reads as above or below
		// the previous close rather than against the others.
		latestIndex.setText(StockFormatter.formatScaled(quote.latestPrice, quote.lastClose, quote.precision));
		latestIndex.setTextColor(StockFormatter.compareColor(quote.latestPrice, quote.lastClose));
		indexChange.setText(StockFormatter.formatScaled(quote.priceChange, quote.lastClose, quote.precision));
		changeRange.setText(StockFormatter.formatPercentDiff(quote.changePercent, quote.latestPrice, true, true));
		// Change and percent both take their color from priceChange alone, so the two always share
		// one color.
		indexChange.setTextColor(StockFormatter.compareColor(quote.priceChange));
		changeRange.setTextColor(StockFormatter.compareColor(quote.priceChange));
		prevClose.setText(StockFormatter.formatScaled(quote.lastClose, quote.latestPrice, quote.precision));
		todayOpen.setText(StockFormatter.formatScaled(quote.openPrice, quote.latestPrice, quote.precision));
		todayHigh.setText(StockFormatter.formatScaled(quote.highPrice, quote.latestPrice, quote.precision));
		todayLow.setText(StockFormatter.formatScaled(quote.lowPrice, quote.latestPrice, quote.precision));
		todayOpen.setTextColor(StockFormatter.compareColor(quote.openPrice, quote.lastClose));
		todayHigh.setTextColor(StockFormatter.compareColor(quote.highPrice, quote.lastClose));
		todayLow.setTextColor(StockFormatter.compareColor(quote.lowPrice, quote.lastClose));
		// Volume is scaled with the quote's own sharesPerLot, while amount on the next line uses a
		// fixed 100; both pass 6 and false to formatLongScaled.
		totalVolume.setText(StockFormatter.formatLongScaled(quote.volume, quote.category, quote.sharesPerLot, 6, false));
		totalAmount.setText(StockFormatter.formatLongScaled(quote.amount, quote.category, 100, 6, false));
		turnoverRate.setText(StockFormatter.formatPercent(quote.turnoverPercent, true));
		volumeRatio.setText(StockFormatter.formatPercent(quote.bidAskRatio, true));
		volumeRatio.setTextColor(StockFormatter.compareColor(quote.bidAskRatio));
		// This row shows totalVolume but is colored by bidAskRatio, the same as the ratio row
		// above it.
		entrustDiff.setText(StockFormatter.formatLongScaled(quote.totalVolume, quote.category, quote.sharesPerLot, 6, false));
		entrustDiff.setTextColor(StockFormatter.compareColor(quote.bidAskRatio));
		// Counts are turned into text by string concatenation, with no formatting.
		upCount.setText("" + quote.risingCount);
		flatCount.setText("" + quote.flatCount);
		downCount.setText("" + quote.fallingCount);
	}
}
