/*
 * Shows a quote header (name, code, latest price, change, change percentage and an up/down/flat
 * arrow) and forwards clicks on its follow, previous and next buttons to an ItemClickCallback as
 * event codes 110 to 113. Child views are looked up in onFinishInflate, so the panel must be
 * inflated from XML containing those ids before setQuote or setFollowed is called. The followed
 * flag set by setFollowed decides whether the follow button reports an add or a delete event.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

public class StockNamePanel extends RelativeLayout {
   private TextView nameView;
   private TextView codeView;
   private TextView priceView;
   private TextView changeView;
   private TextView changePctView;
   private ImageView arrowIcon;
   private Button addButton;
   private Button nextButton;
   private Button prevButton;
   
   private boolean followed;
   
   /**
    * Must be set before any button is clicked, because the click handler calls it without a null
    * check.
    */
   private ItemClickCallback viewEventListener;
   
   public void setViewEventListener(ItemClickCallback viewEventListener) {
      this.viewEventListener = viewEventListener;
   }
   
   /**
    * One listener serves all three buttons and tells them apart by reference. The follow button
    * reports EVENTTYPE_DEL when followed is true and EVENTTYPE_ADD otherwise.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         if (v == addButton) {
            if (StockNamePanel.this.followed) {
               viewEventListener.onItemClicked(StockNamePanel.this, StockNamePanel.EVENTTYPE_DEL);
            } else {
               viewEventListener.onItemClicked(StockNamePanel.this, StockNamePanel.EVENTTYPE_ADD);
            }
         } else if (v == prevButton) {
            viewEventListener.onItemClicked(StockNamePanel.this, StockNamePanel.EVENTTYPE_PREV);
         } else if (v == nextButton) {
            viewEventListener.onItemClicked(StockNamePanel.this, StockNamePanel.EVENTTYPE_NEXT);
         }
      }
	};
	
	public static final int EVENTTYPE_ADD = 110;
	public static final int EVENTTYPE_DEL = 111;
	public static final int EVENTTYPE_PREV = 112;
	public static final int EVENTTYPE_NEXT = 113;

   public StockNamePanel(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }
   public StockNamePanel(Context context) {
      super(context);
      init();
   }
   private void init() {
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      nameView = (TextView) findViewById(R.id.name);
      codeView = (TextView) findViewById(R.id.code);
      priceView = (TextView) findViewById(R.id.price_now);
      changeView = (TextView) findViewById(R.id.up_down_price);
      changePctView = (TextView) findViewById(R.id.up_down_rate);
      
      // Fixes the change field's width to the measured width of "123.45" in the small font, so its
      // width stays the same whatever change text is shown.
      final Paint paint = new Paint();
      paint.setTextSize(getResources().getDimension(R.dimen.font_small));
      final int refWidth = (int) paint.measureText("123.45");
      ViewGroup.LayoutParams params = changeView.getLayoutParams();
      params.width = refWidth;
      changeView.setLayoutParams(params);
      
      arrowIcon = (ImageView) findViewById(R.id.image_up_down);
      
      addButton = (Button) findViewById(R.id.btn_add);
      addButton.setOnClickListener(clickListener);
      
      prevButton = (Button) findViewById(R.id.btn_prev);
      prevButton.setOnClickListener(clickListener);
      
      nextButton = (Button) findViewById(R.id.btn_next);
      nextButton.setOnClickListener(clickListener);
   }
   
   public void setQuote(Quote quote) {
      // The name's size steps down with its length: up to 4 characters gets 20sp, 5 to 8
      // characters get 18sp, and longer names get 16sp.
      int nameLength = quote.nameText.length();
      nameView.setText(quote.nameText);
      if (nameLength <= 4) {
         nameView.setTextSize(20);
      } else if (nameLength <= 8){
         nameView.setTextSize(18);
      } else {
         nameView.setTextSize(16);
      }
      
      codeView.setText(quote.codeText);
      
      // 现价
      final String price = StockFormatter.formatUnitAmount(quote.latestPrice,
            quote.latestPrice, quote.precision, quote.unitType);
      priceView.setText(price);
      // The price colour compares latestPrice with lastClose, while the change and the percentage
      // below are both coloured from priceChange alone.
      priceView.setTextColor(StockFormatter.compareColor(quote.latestPrice, quote.lastClose));
      
      // 涨跌
      byte decimal = quote.precision;
      // Large changes get fewer decimals. priceChange / 10000 truncates toward zero, so 1,200,000
      // gives 120 and one decimal, -150,000 gives -15 and two decimals, and -99,999 gives -9 and
      // keeps quote.precision.
      final int changeRateIntegerPart = quote.priceChange / 10000;
      if (changeRateIntegerPart > 99 || changeRateIntegerPart < -99) {
         decimal = 1;
      } else if (changeRateIntegerPart < -9) {
         decimal = 2;
      }
      
      final String change = StockFormatter.formatUnitAmount(quote.priceChange, quote.latestPrice, decimal,
            quote.unitType);
      changeView.setText(change);
      changeView.setTextColor(StockFormatter.compareColor(quote.priceChange));
      
      // 涨跌幅
      final String changPct = StockFormatter.formatPercentDiff(quote.changePercent, quote.latestPrice, true, true);
      changePctView.setText(changPct);
      changePctView.setTextColor(StockFormatter.compareColor(quote.priceChange));
      
      // 涨跌箭头
      if (quote.priceChange > 0) {
         arrowIcon.setImageResource(R.drawable.red_up);
      } else if (quote.priceChange < 0) {
         arrowIcon.setImageResource(R.drawable.green_down);
      } else {
         arrowIcon.setImageResource(R.drawable.equal);
      }
   }
   
   /**
    * 改变加自选的图标，用来反映当前证券是否关注的状态
    * @param yes true表示切为“删除自选”按钮，否则为“增加自选”按钮
    */
   public void setFollowed(boolean yes) {
      // Only a real change swaps the background. Before the first call followed is false, and the
      // button keeps whatever background the layout gave it.
      if (followed != yes) {
         if (yes) {
            addButton.setBackgroundResource(R.drawable.button_del);
         } else {
            addButton.setBackgroundResource(R.drawable.button_add);
         }
         
         followed = yes;
      }
   }
}
