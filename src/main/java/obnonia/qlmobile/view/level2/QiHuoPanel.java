/*
 * Shows a Quote's open, average, high and low prices, total volume, a set of extended fields
 * looked up by number, transaction count, and the split of volume into outside and remaining
 * parts. When the panel is inflated from XML, onFinishInflate inflates qihuo_panel into it and
 * binds the labels. updateQuotes then writes each label's text and colour and afterwards shrinks
 * each label's font size according to the length of its text. updateQuotes depends on the labels
 * being bound first.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

//行情面板，分基本行情和扩展行情两个部分
public class QiHuoPanel extends LinearLayout {

	/**
	 * initViews fills indices 0 to 17, and updateQuotes reads only those indices.
	 */
	private TextView[] simpleTexts = new TextView[28];// 每个text都是一个TextView
	/**
	 * Kept from the constructor because initViews needs it later, during inflation.
	 */
	private Context context;
	private Resources resources;

	public QiHuoPanel(Context context) {
		super(context);
		this.context = context;
	}

	public QiHuoPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// 初始化
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The labels exist only after this runs, which happens only when the panel is inflated
		// from XML.
		initViews();
	}

	//当视图的尺寸发生改变时，系统会自动调用此方法, w：改变后的宽h：改变后的高oldw：原宽度oldh：原高度
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Does nothing beyond the superclass behaviour.
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private void initViews() {
		resources = context.getResources();
		// Attaches the layout's children to this panel, so the simple_txt ids are found within it.
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.qihuo_panel, this);
		simpleTexts[0] = (TextView) rootView.findViewById(R.id.simple_txt_0);
		simpleTexts[1] = (TextView) rootView.findViewById(R.id.simple_txt_1);
		simpleTexts[2] = (TextView) rootView.findViewById(R.id.simple_txt_2);
		simpleTexts[3] = (TextView) rootView.findViewById(R.id.simple_txt_3);
		simpleTexts[4] = (TextView) rootView.findViewById(R.id.simple_txt_4);
		simpleTexts[5] = (TextView) rootView.findViewById(R.id.simple_txt_5);
		simpleTexts[6] = (TextView) rootView.findViewById(R.id.simple_txt_6);
		simpleTexts[7] = (TextView) rootView.findViewById(R.id.simple_txt_7);
		simpleTexts[8] = (TextView) rootView.findViewById(R.id.simple_txt_8);
		simpleTexts[9] = (TextView) rootView.findViewById(R.id.simple_txt_9);
		simpleTexts[10] = (TextView) rootView.findViewById(R.id.simple_txt_10);
		simpleTexts[11] = (TextView) rootView.findViewById(R.id.simple_txt_11);
		simpleTexts[12] = (TextView) rootView.findViewById(R.id.simple_txt_12);
		simpleTexts[13] = (TextView) rootView.findViewById(R.id.simple_txt_13);
		simpleTexts[14] = (TextView) rootView.findViewById(R.id.simple_txt_14);
		simpleTexts[15] = (TextView) rootView.findViewById(R.id.simple_txt_15);
		simpleTexts[16] = (TextView) rootView.findViewById(R.id.simple_txt_16);
		simpleTexts[17] = (TextView) rootView.findViewById(R.id.simple_txt_17);

	}

	// 今开/均价/最高/最低/总手 以及扩展行情
	public void updateQuotes(Quote quote) {
		// 今开
		int priceColor = StockFormatter.compareColor(quote.openPrice, quote.lastClose);
		// The second argument varies: open, high and low pass their own price, while the average
		// passes quote.latestPrice.
		String strPrice = StockFormatter.formatScaled(quote.openPrice,
				quote.openPrice, quote.precision);

		simpleTexts[0].setTextColor(priceColor);
		simpleTexts[0].setText(strPrice);

		// 均价
		priceColor = StockFormatter.compareColor(quote.avgPrice, quote.lastClose);
		strPrice = StockFormatter.formatScaled(quote.avgPrice,
				quote.latestPrice, quote.precision);

		simpleTexts[1].setTextColor(priceColor);
		simpleTexts[1].setText(strPrice);

		// 最高
		priceColor = StockFormatter.compareColor(quote.highPrice, quote.lastClose);
		strPrice = StockFormatter.formatScaled(quote.highPrice, quote.highPrice, quote.precision);

		simpleTexts[2].setTextColor(priceColor);
		simpleTexts[2].setText(strPrice);

		// 最低
		priceColor = StockFormatter.compareColor(quote.lowPrice, quote.lastClose);
		strPrice = StockFormatter.formatScaled(quote.lowPrice, quote.lowPrice, quote.precision);

		simpleTexts[3].setTextColor(priceColor);
		simpleTexts[3].setText(strPrice);

		// 总手，无数据时显示白色
		strPrice = StockFormatter.formatLongScaled(quote.volume, quote.category, quote.sharesPerLot, 6, true);
		// This default colour is replaced with white when the formatted text starts with "--", the
		// no-data case named in the comment above.
		int color = 0xff38bbff;
		if (strPrice.startsWith("--")) {
			color = Color.WHITE;
		}
		simpleTexts[4].setTextColor(color);
		simpleTexts[4].setText(strPrice);

		// 扩展字段
		strPrice = quote.getFieldText(8).text;
		color = quote.getFieldText(8).color;
		simpleTexts[5].setTextColor(color);
		simpleTexts[5].setText(strPrice);

		strPrice = quote.getFieldText(501).text;
		color = quote.getFieldText(501).color;
		simpleTexts[6].setTextColor(color);
		simpleTexts[6].setText(strPrice);

		strPrice = quote.getFieldText(503).text;
		color = quote.getFieldText(503).color;
		simpleTexts[7].setTextColor(color);
		simpleTexts[7].setText(strPrice);

		strPrice = quote.getFieldText(504).text;
		color = quote.getFieldText(504).color;
		simpleTexts[8].setTextColor(color);
		simpleTexts[8].setText(strPrice);

		strPrice = quote.getFieldText(163).text;
		color = quote.getFieldText(163).color;
		simpleTexts[9].setTextColor(color);
		simpleTexts[9].setText(strPrice);

		strPrice = quote.getFieldText(505).text;
		color = quote.getFieldText(505).color;
		simpleTexts[10].setTextColor(color);
		simpleTexts[10].setText(strPrice);

		strPrice = quote.getFieldText(506).text;
		color = quote.getFieldText(506).color;
		simpleTexts[11].setTextColor(color);
		simpleTexts[11].setText(strPrice);

		strPrice = quote.getFieldText(507).text;
		color = quote.getFieldText(507).color;
		simpleTexts[12].setTextColor(color);
		simpleTexts[12].setText(strPrice);

		strPrice = quote.getFieldText(508).text;
		color = quote.getFieldText(508).color;
		simpleTexts[13].setTextColor(color);
		simpleTexts[13].setText(strPrice);

		strPrice = StockFormatter.formatLongScaled(
				quote.transactionCount, quote.category, 1,6, false);
		simpleTexts[14].setTextColor(0xffeeec81);
		simpleTexts[14].setText(strPrice);

		strPrice = quote.getFieldText(502).text;
		color = quote.getFieldText(502).color;
		simpleTexts[15].setTextColor(color);
		simpleTexts[15].setText(strPrice);

		// Label 16 shows quote.volume minus quote.outsideVolume in the price_down colour, and
		// label 17 shows quote.outsideVolume in the price_up colour.
		color = resources.getColor(R.color.price_down);
		strPrice = StockFormatter.formatLongScaled(quote.volume
				- quote.outsideVolume, quote.category, quote.sharesPerLot, 6, true);
		simpleTexts[16].setTextColor(color);
		simpleTexts[16].setText(strPrice);

		color = resources.getColor(R.color.price_up);
		strPrice = StockFormatter.formatLongScaled(quote.outsideVolume,
				quote.category, quote.sharesPerLot, 6, true);
		simpleTexts[17].setTextColor(color);
		simpleTexts[17].setText(strPrice);

		// Runs after all the text is set, so each font size reflects the final string of labels 0
		// to 16.
		for (int i = 0; i < 17; i++) {
			setTextSize(simpleTexts[i], simpleTexts[i].getText().toString());
		}
	}

	// 按文字长度设置字号
	public void setTextSize(TextView view, String strPrice) {
		// Trace: 16 or more characters give 8sp, 9 to 15 give 10sp, and 8 or fewer give 12sp. For
		// example, "12,345.67" has 9 characters and gets 10sp.
		int iLength = strPrice.length();

		if (iLength >= 16) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		} else if (iLength > 8 && iLength < 16) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		} else {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
	}

}
