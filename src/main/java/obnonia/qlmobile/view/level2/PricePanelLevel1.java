/*
 * Shows a five-level sell and buy order book and up to 30 trade-detail rows, all taken from a
 * Quote and a list of HoldingInfo records. When the panel is inflated from XML, onFinishInflate
 * inflates price_panel_level_1 into it, binds the ten sell and ten buy TextViews, and builds the
 * 30 detail rows in code. setQuoteData then rewrites both parts from the latest data. Clicking a
 * level passes that level's displayed price and volume text to the registered sell or buy
 * listener. The view arrays are filled only during inflation, so setQuoteData must not run before
 * it.
 */
package obnonia.qlmobile.view.level2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.HoldingInfo;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.StockFormatter;

public class PricePanelLevel1 extends LinearLayout {

	/**
	 * Kept from the constructor because inflation and the programmatic detail rows both need it
	 * after construction.
	 */
	private Context context;
	private Resources resources;
	/**
	 * Index k is the k-th displayed sell row. updatePriceLevels fills row k from the reversed ask
	 * arrays.
	 */
	private TextView[] sellPriceViews = new TextView[5];
	private TextView[] sellVolumeViews = new TextView[5];
	private TextView[] buyPriceViews = new TextView[5];
	private TextView[] buyVolumeViews = new TextView[5];
	// 买卖明细相关控件
	private LinearLayout detailContainer;
	/**
	 * The four detail arrays run in parallel: index i of each holds one column of detail row i,
	 * created in buildDetailRows.
	 */
	private TextView[] detailTimeViews = new TextView[30];
	private TextView[] detailPriceViews = new TextView[30];
	private TextView[] detailVolumeViews = new TextView[30];
	private TextView[] detailAmountViews = new TextView[30];

	public PricePanelLevel1(Context context) {
		super(context);
		this.context = context;
	}

	public PricePanelLevel1(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		// The child views only exist after this call, and Android calls onFinishInflate only for
		// XML inflation, so a panel built with the plain constructor alone never gets them.
		super.onFinishInflate();
		inflateLayout();
	}

	private void inflateLayout() {
		resources = context.getResources();
		// With this panel as root and attaching on, the layout's children are added to this panel,
		// and the returned view is this panel itself.
		LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.price_panel_level_1, this);
		// bindChildViews and buildDetailRows both need resources, which is set just above.
		bindChildViews(rootView);
		buildDetailRows(rootView);
	}

	private void bindChildViews(LinearLayout rootView) {
		// 一档二档三档四档五档
		sellPriceViews[0] = (TextView) rootView.findViewById(R.id.sell_simple_txt_0);
		sellPriceViews[1] = (TextView) rootView.findViewById(R.id.sell_simple_txt_2);
		sellPriceViews[2] = (TextView) rootView.findViewById(R.id.sell_simple_txt_4);
		sellPriceViews[3] = (TextView) rootView.findViewById(R.id.sell_simple_txt_6);
		sellPriceViews[4] = (TextView) rootView.findViewById(R.id.sell_simple_txt_8);
		sellVolumeViews[0] = (TextView) rootView.findViewById(R.id.sell_simple_txt_1);
		sellVolumeViews[1] = (TextView) rootView.findViewById(R.id.sell_simple_txt_3);
		sellVolumeViews[2] = (TextView) rootView.findViewById(R.id.sell_simple_txt_5);
		sellVolumeViews[3] = (TextView) rootView.findViewById(R.id.sell_simple_txt_7);
		sellVolumeViews[4] = (TextView) rootView.findViewById(R.id.sell_simple_txt_9);
		for (int i = 0; i < 5; i++) {
			sellVolumeViews[i].setTextColor(resources.getColor(R.color.yellow));
		}
		for (int i = 0; i < 5; i++) {
			// Copies i into a final local so each anonymous listener keeps its own level index.
			final int j = i;
			((LinearLayout) sellPriceViews[i].getParent()).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the text at click time, so the listener gets the formatted string last
					// shown, not a raw number.
					String price = sellPriceViews[j].getText().toString();
					String volume = sellVolumeViews[j].getText().toString();
					// Clicks made before a listener is set are ignored.
					if (sellListener != null) {
						sellListener.onClick3(v, price, volume);
					}
				}
			});
		}

		buyPriceViews[0] = (TextView) rootView.findViewById(R.id.buy_simple_txt_0);
		buyPriceViews[1] = (TextView) rootView.findViewById(R.id.buy_simple_txt_2);
		buyPriceViews[2] = (TextView) rootView.findViewById(R.id.buy_simple_txt_4);
		buyPriceViews[3] = (TextView) rootView.findViewById(R.id.buy_simple_txt_6);
		buyPriceViews[4] = (TextView) rootView.findViewById(R.id.buy_simple_txt_8);
		buyVolumeViews[0] = (TextView) rootView.findViewById(R.id.buy_simple_txt_1);
		buyVolumeViews[1] = (TextView) rootView.findViewById(R.id.buy_simple_txt_3);
		buyVolumeViews[2] = (TextView) rootView.findViewById(R.id.buy_simple_txt_5);
		buyVolumeViews[3] = (TextView) rootView.findViewById(R.id.buy_simple_txt_7);
		buyVolumeViews[4] = (TextView) rootView.findViewById(R.id.buy_simple_txt_9);
		for (int i = 0; i < 5; i++) {
			buyVolumeViews[i].setTextColor(resources.getColor(R.color.yellow));
		}
		for (int i = 0; i < 5; i++) {
			final int j = i;
			((LinearLayout) buyPriceViews[i].getParent()).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String price = buyPriceViews[j].getText().toString();
					String volume = buyVolumeViews[j].getText().toString();
					if (buyListener != null) {
						buyListener.onClick2(v, price, volume);
					}
				}
			});
		}
	}

	/**
	 * quote must carry five-element ask and bid arrays, and detailData must not be null, because
	 * both helpers index them directly.
	 */
	public void setQuoteData(Quote quote, ArrayList<HoldingInfo> detailData) {
		updatePriceLevels(quote);
		updateDetailRows(quote, detailData);
	}

	private void updatePriceLevels(Quote quote) {
		//卖盘 价格 根据涨跌来设置红绿
		for (int k = 0; k < 5; k++) {
			// ask是从五档到一档,UI是從一档到五档要反向做遍历
			sellPriceViews[k].setText(StockFormatter.formatUnitAmount(quote.askPrices[4 - k], 0, quote.precision, quote.unitType));
			// Each price is coloured by comparing it with quote.lastClose.
			sellPriceViews[k].setTextColor(StockFormatter.compareColor(quote.askPrices[4 - k], quote.lastClose));
			sellVolumeViews[k].setText(StockFormatter
					.formatLongScaled(quote.askVolumes[4 - k], quote.category,	quote.sharesPerLot, 6, false));
		}
		// 买盘 价格 同样根据涨跌来设置颜色
		for (int k = 0; k < 5; k++) {
			buyPriceViews[k].setText(StockFormatter.formatUnitAmount(quote.bidPrices[k], 0, quote.precision, quote.unitType));
			buyPriceViews[k].setTextColor(StockFormatter.compareColor(quote.bidPrices[k], quote.lastClose));
			buyVolumeViews[k].setText(StockFormatter
					.formatLongScaled(quote.bidVolumes[k], quote.category, quote.sharesPerLot, 6, false));
		}
	}

	private void buildDetailRows(LinearLayout rootView) {
		// Rows are added to detail_container, which sits inside the detail_scrollView found below.
		detailContainer = (LinearLayout) (LinearLayout) rootView.findViewById(R.id.detail_container);
		// A single params object with weight 1 is shared by all 30 rows, so changing it later
		// changes every row.
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.weight = 1;
		for (int i = 0; i < 30; i++) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(param);

			// 一个item有 四个字段
			// 时间
			TextView mLabel = new TextView(context);
			// LayoutParams widths are raw pixels, so the fixed columns of 55, 55 and 50 do not
			// scale with screen density.
			mLabel.setLayoutParams(new LayoutParams(55, LayoutParams.WRAP_CONTENT));
			mLabel.setSingleLine();
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mLabel.setGravity(Gravity.LEFT);
			// Rows start empty until updateDetailRows writes data into them.
			mLabel.setText("");
			mLabel.setTextColor(Color.WHITE);
			row.addView(mLabel);
			detailTimeViews[i] = mLabel;

			//价格
			mLabel = new TextView(context);
			mLabel.setLayoutParams(new LayoutParams(55, LayoutParams.WRAP_CONTENT));
			mLabel.setSingleLine();
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mLabel.setGravity(Gravity.RIGHT);
			mLabel.setText("");
			mLabel.setTextColor(Color.WHITE);
			row.addView(mLabel);
			detailPriceViews[i] = mLabel;
			
			// 数量
			mLabel = new TextView(context);
			LinearLayout.LayoutParams lp = new LayoutParams(50,LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			mLabel.setLayoutParams(lp);
			mLabel.setSingleLine();
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mLabel.setGravity(Gravity.RIGHT);
			mLabel.setText("");
			mLabel.setTextColor(Color.WHITE);
			mLabel.setPadding(0, 0, 5, 0);
			row.addView(mLabel);
			detailVolumeViews[i] = mLabel;

			// 成交额
			mLabel = new TextView(context);
			// The amount column takes the remaining row width.
			mLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mLabel.setSingleLine();
			mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mLabel.setGravity(Gravity.LEFT);
			mLabel.setText("");
			mLabel.setTextColor(Color.WHITE);
			// This later call replaces the LEFT gravity set above, so amounts are right-aligned.
			mLabel.setGravity(Gravity.RIGHT);
			mLabel.setPadding(0, 0, 5, 0);
			row.addView(mLabel);
			detailAmountViews[i] = mLabel;
			detailContainer.addView(row);
		}
		final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.detail_scrollView);
		// 滚动到最底部
		scrollView.post(new Runnable() {

			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void updateDetailRows(Quote quote, ArrayList<HoldingInfo> detailData) {
		int iDetailSize = 0;

		// 一行一行的显示
		if (detailData.size() < 30) {
			iDetailSize = detailData.size();
		} else {
			iDetailSize = 30;
		}
		for (int j = 0; j < 30; j++) {
			if (j < iDetailSize) {
				HoldingInfo hi = detailData.get(j);
				// 时间戳
				String timeStr = DataUtil.formatHourMinuteSecond(hi.time);
				detailTimeViews[j].setText(timeStr);
				detailTimeViews[j].setTextColor(Color.WHITE);
				
				// 详单的价格
				int priceColor = StockFormatter.compareColor(hi.price, quote.lastClose);
				// Unlike updatePriceLevels, which passes 0 as the second argument, this passes
				// quote.latestPrice.
				String priceText = StockFormatter.formatUnitAmount(hi.price, quote.latestPrice, quote.precision, quote.unitType);
				detailPriceViews[j].setText(priceText);
				detailPriceViews[j].setTextColor(priceColor);
				// 显示的数量加一个字上下箭头
				String strTemp = "";
				int color = Color.WHITE;
				// Direction 0 gets ↑ and one colour, direction 1 gets ↓ and another colour, and
				// any other value gets ◆ in white.
				if (hi.direction == 0) {
					color = 0xfff44949;
					strTemp = "↑";
				} else if (hi.direction == 1) {
					color = 0xff339900;
					strTemp = "↓";
				} else {
					color = Color.WHITE;
					strTemp = "◆";
				}
				String volStr = "";
				// For categories 1 and 2, 1 is passed where other categories pass
				// quote.sharesPerLot.
				if(quote.category ==1 || quote.category ==2){
					volStr = StockFormatter.formatLongWithDivisor((long) hi.volume, (int) quote.category, 1, true) + strTemp;
				}else{
					volStr = StockFormatter.formatLongWithDivisor((long) hi.volume, (int) quote.category, quote.sharesPerLot, true) + strTemp;
				}
				
				detailVolumeViews[j].setText(volStr);
				detailVolumeViews[j].setTextColor(color);
				
				// 成交金额
				String amountStr = StockFormatter.formatLongWithDivisor(
						(long) hi.amount, (int) quote.category, quote.sharesPerLot,true);
				detailAmountViews[j].setText(amountStr);
				detailAmountViews[j].setTextColor(Color.GRAY);
				// 类别为1或3时不显示成交金额
				if (quote.category == 1 || quote.category == 3) {
					detailAmountViews[j].setVisibility(View.GONE);
				} else {
					detailAmountViews[j].setVisibility(View.VISIBLE);
				}
			} else {
				// Only the text is cleared here. Colours and visibility stay as last set until the
				// row is filled again.
				detailTimeViews[j].setText("");
				detailPriceViews[j].setText("");
				detailVolumeViews[j].setText("");
				detailAmountViews[j].setText("");
			}
		}
		
		
	}

	// 买卖盘点击事件
	public interface SellClickListener {
		/**
		 * Receives the clicked row container and the displayed price and volume text of that sell
		 * level.
		 */
		public void onClick3(View view, String price, String volume);
	}

	public interface BuyClickListener {
		/**
		 * Receives the clicked row container and the displayed price and volume text of that buy
		 * level.
		 */
		public void onClick2(View view, String price, String volume);
	}

	/**
	 * Both listeners stay null until their setters run, and the click handlers check for null
	 * before use.
	 */
	private SellClickListener sellListener;// 卖盘监听
	private BuyClickListener buyListener;// 买盘监听

	public void setOnSellClickListener(SellClickListener l) {
		this.sellListener = l;
	}

	public void setOnBuyClickListener(BuyClickListener l) {
		this.buyListener = l;
	}

}
