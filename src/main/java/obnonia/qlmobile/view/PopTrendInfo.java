/*
 * Shows the values of one point of an intraday trend line in a vertical popup. The five public
 * setters differ only in the three flags they pass to fill. fill clears earlier rows and always
 * adds time, price, change and change percentage. It then adds average price, volume and holding,
 * each only when its flag is set. Every price-type line is compared with the stock's lastClose,
 * not with an earlier point.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.Quote2;
import obnonia.qlmobile.tools.StockFormatter;

public class PopTrendInfo extends LinearLayout {

	public PopTrendInfo(Context context) {
		this(context, null);
	}

	public PopTrendInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private void addLine(String label, String value, int color) {
		TextView tv = new TextView(getContext());
		tv.setText(label + value);
		tv.setTextColor(color);
		addView(tv);
	}

	private void fill(Quote stock, Quote2 point, String time, boolean showAverage, boolean showVolume,
			boolean showHolding) {
		removeAllViews();
		// With price 1050 and lastClose 1000, the change line formats the difference 50, and both
		// change lines take compareColor(1050, 1000).
		int prevClose = stock.lastClose;
		int price = point.price;
		addLine("", time, 0xffffffff);
		addLine("价格 ", StockFormatter.formatScaled(price, prevClose, stock.precision),
				StockFormatter.compareColor(price, prevClose));
		// The average line is colored by its own comparison of avgPrice with lastClose, while the
		// change lines below follow price.
		if (showAverage)
			addLine("均价 ", StockFormatter.formatScaled(point.avgPrice, prevClose, stock.precision),
					StockFormatter.compareColor(point.avgPrice, prevClose));
		addLine("涨跌 ", StockFormatter.formatScaled(price - prevClose, prevClose, stock.precision),
				StockFormatter.compareColor(price, prevClose));
		addLine("涨幅 ", StockFormatter.formatPercentSigned(price - prevClose, prevClose, prevClose, true, true),
				StockFormatter.compareColor(price, prevClose));
		if (showVolume)
			addLine("成交量 ", StockFormatter.formatLongScaled(point.volume, stock.category, stock.sharesPerLot, 6, false),
					0xffeeec81);
		if (showHolding)
			addLine("持仓 ", StockFormatter.formatLongScaled(point.holding, stock.category, stock.sharesPerLot, 6, false),
					0xffeeec81);
	}

	public void setData(Quote stock, Quote2 point, String time) {
		fill(stock, point, time, true, true, false);
	}

	public void setBondData(Quote stock, Quote2 point, String time) {
		fill(stock, point, time, false, true, false);
	}

	public void setDerivativeData(Quote stock, Quote2 point, String time) {
		fill(stock, point, time, true, true, true);
	}

	/**
	 * With all flags off, forex shows only time, price, change and change percentage.
	 */
	public void setForexData(Quote stock, Quote2 point, String time) {
		fill(stock, point, time, false, false, false);
	}

	/**
	 * Passes the same flags as setDerivativeData, so options and derivatives show identical lines.
	 */
	public void setOptionData(Quote stock, Quote2 point, String time) {
		fill(stock, point, time, true, true, true);
	}
}
