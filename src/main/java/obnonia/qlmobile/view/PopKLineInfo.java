/*
 * Fills a vertical popup with the details of one K-line bar. setData clears any earlier rows, then
 * uses addLine to add one colored TextView per line: date, open, high, low, close, change
 * percentage, volume, amount and, for derivatives only, open interest. Price lines and the change
 * are colored by comparing them with the previous bar's close; volume-type lines use one fixed
 * color.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.KLineData;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tools.StockFormatter;

public class PopKLineInfo extends LinearLayout {
	/**
	 * Indexed by setData's fuquanType; only types 1 to 3 add a suffix to the date, so entry 0 is
	 * never used.
	 */
	private static final String[] fuquanNames = { "", "除权", "前复权", "后复权" };

	public PopKLineInfo(Context context) {
		this(context, null);
	}

	public PopKLineInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	private void addLine(String label, String value, int color) {
		TextView tv = new TextView(getContext());
		tv.setText(label + value);
		tv.setTextColor(color);
		addView(tv);
	}

	public void setData(Quote stock, ArrayList<KLineData> items, int cycle, int index, int fuquanType) {
		removeAllViews();
		// Views are removed before this check, so an out-of-range index, including any index into
		// an empty list, leaves the popup blank.
		if (index < 0 || index >= items.size())
			return;

		KLineData item = items.get(index);
		// The first bar has no predecessor, so its own open is the reference, and its open line is
		// compared with itself.
		int prevClose = index > 0 ? items.get(index - 1).close : item.open;

		// For example 12101430 splits as 12, 10, 14 and 30 into "12-10 14:30"; cycles up to 3 pass
		// the whole number as text to formatDateDash.
		String date = cycle > 3 ? String.format("%02d-%02d %02d:%02d", item.date / 1000000, item.date / 10000 % 100,
				item.date / 100 % 100, item.date % 100) : StockFormatter.formatDateDash(String.valueOf(item.date)); // a minute bar's MMddHHmm
		if (fuquanType > 0 && fuquanType < fuquanNames.length)
			date = date + " " + fuquanNames[fuquanType];
		addLine("", date, 0xffffffff);
		addLine("开盘 ", StockFormatter.formatScaled(item.open, prevClose, stock.precision),
				StockFormatter.compareColor(item.open, prevClose));
		addLine("最高 ", StockFormatter.formatScaled(item.high, prevClose, stock.precision),
				StockFormatter.compareColor(item.high, prevClose));
		addLine("最低 ", StockFormatter.formatScaled(item.low, prevClose, stock.precision),
				StockFormatter.compareColor(item.low, prevClose));
		addLine("收盘 ", StockFormatter.formatScaled(item.close, prevClose, stock.precision),
				StockFormatter.compareColor(item.close, prevClose));
		addLine("涨幅 ", StockFormatter.formatPercentSigned(item.close - prevClose, prevClose, prevClose, true, true),
				StockFormatter.compareColor(item.close, prevClose));
		addLine("成交量 ", StockFormatter.formatLongScaled(item.volume, stock.category, stock.sharesPerLot, 6, false),
				0xffeeec81);
		// The amount is scaled with a fixed 100 in place of the sharesPerLot used for volume and
		// open interest.
		addLine("成交额 ", StockFormatter.formatLongScaled(item.amount, stock.category, 100, 6, false),
				0xffeeec81);
		if (stock.isDerivative())
			addLine("持仓 ", StockFormatter.formatLongScaled(item.openInterest, stock.category, stock.sharesPerLot, 6, false),
					0xffeeec81);
	}
}
