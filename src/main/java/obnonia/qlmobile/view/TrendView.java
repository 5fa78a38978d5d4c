/*
 * Renders a trend chart for the instrument returned by app.getMarketStock(). The inner TLineView
 * plots price and average-price lines around the previous close in an upper area, and one chosen
 * indicator (volume, turnover, ratio, open/close volume or holding) in a lower band. It covers
 * today plus the earlier days held in tickRecords when more than one day is selected. The outer
 * FrameLayout adds a day-count segment control, a button that opens an indicator popup, and a
 * floating detail panel for the selected point. Touches go from onTouch to TLineView.handleTouch,
 * which moves selectedIndex, shows or relocates the panel, or cycles chartType. Both classes share
 * the outer fields trendData, pointCount, totalCount, selectedIndex, chartType and trendInfoShown,
 * and layout must run computeLayout before computeData because the horizontal scale depends on the
 * axis positions.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.Quote2;
import obnonia.qlmobile.data.RecordList;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.tools.ThemeColors;

/**
 * Implements both listener interfaces so the same object receives raw touches in onTouch and the
 * gesture callbacks fed from them.
 */
public class TrendView extends FrameLayout 
	implements OnGestureListener, OnTouchListener {
	private QLMobile app;
	private Context context;
	/**
	 * Day-count selector whose button ids 101–105 become dayCount 1–5 in onSegmentSelected.
	 */
	public SegmentControl segmentControl;
	public TLineView lineView;
	/**
	 * Created lazily by showTechButton and removed by onLayout on every bounds change, so it is
	 * re-added with margins taken from the new geometry.
	 */
	private IButton techButton;
	/**
	 * Gets every event from onTouch; because onDown returns true, it answers true for ACTION_DOWN,
	 * so the view keeps receiving the move and up events that handleTouch needs.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Called by onSegmentSelected without a null check whenever the day count changes other than
	 * by shrinking already loaded history, so it has to be set before such a selection.
	 */
	private ItemClickCallback viewEventListener;

	/**
	 * Rebuilt by createSwitchPopup on each tech-button click, so its item set follows the current
	 * instrument type.
	 */
	private IndicatorSwitchPopup switchPopup;
	/**
	 * Created together with trendInfoView; showTrendInfo sets its gravity and margins each time
	 * the panel is attached.
	 */
	private FrameLayout.LayoutParams popupParams;
	/**
	 * Detail panel; it is non-null only while attached, because every path that removes it also
	 * sets it back to null.
	 */
	private PopTrendInfo trendInfoView;
	/**
	 * While true, computeData keeps selectedIndex instead of moving it to the newest point, and
	 * refreshChart refills the panel.
	 */
	private boolean trendInfoShown;

  // mode definitions
  private Quote trendData;
  /**
   * Number of today's points; today's slots come after all earlier-day slots.
   */
  private int pointCount;
  /**
   * Size of the global slot index space: pointsPerDay * (dayCount - 1) + pointCount.
   */
  private int totalCount;
  /**
   * Only read in handleTouch, where it selects the 6–8 and 9–10 wrap rules for chartType.
   */
  private boolean extendedMode;

  // selection
  private int selectedIndex;

  /**
   * Read from resources in init before the chart is laid out; computeLayout measures label widths
   * with it.
   */
  private float fontSize;
  /**
   * Feeds every vertical offset in computeLayout and the label placement in the draw methods.
   */
  private int textHeight = 0;

	// view layout parameters
  private int segWidth = 310;
  /**
   * Defaults that init replaces from dimension resources; segWidth is replaced only for portrait
   * or landscape orientation.
   */
  private int segHeight = 30;
  private int topHeight = 36;
  private int techLineHeight = 24;
  private int techBtnWidth = 23;
  private int techBtnHeight = 20;
  /**
   * Selects the lower-band indicator: 1 volume, 2 turnover, 3 ratio, 4 open/close volume, 5
   * holding; drawChart draws no indicator for any other value.
   */
  private int chartType;
    
  /**
   * Tapping the detail panel closes it.
   */
  private OnClickListener popupClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideTrendInfo();
		}
	};  
  
	/**
	 * Draws the whole chart from the outer shared fields; its geometry fields are also read by the
	 * outer class to place the tech button and the detail panel.
	 */
	public class TLineView extends View {
	  /**
	   * Rounds the joins of line paths with a radius of 3 px.
	   */
	  private PathEffect cornerEffect;
	  /**
	   * Number of minute slots in one trading day, from getTotalMinutes; every earlier-day slot is
	   * this wide.
	   */
	  private int pointsPerDay;
	  private int bgColor;

	  private int trendColor; // 分时线颜色
	  private int avgColor; // 均价线颜色
	  private int volColor; // 成交量柱颜色
	  private int histBgColor; // 历史背景
	  private int lbColor; // 量比线颜色
	  private Paint linePaint = new Paint();
	  /**
	   * Label step: the axis labels sit at lastClose plus or minus halfRange and twice halfRange.
	   */
	  private int halfRange;

	  // display geometry
	  private int leftX = 0; // 左边界
	  private int rightX = 0; // 右边界
	  /**
	   * axisLeft is measured from x 0 and used as an absolute x coordinate.
	   */
	  private int axisLeft = 0; // 左坐标
	  private int axisRight = 0; // 右坐标
	  /**
	   * The upper price area runs from topY to upperThirdY; the indicator band runs from
	   * lowerThirdY to bottomY.
	   */
	  private int upperThirdY = 0; // 上面1/3上部边界
	  /**
	   * The strip between upperThirdY and lowerThirdY is techLineHeight tall and holds the
	   * indicator status text and the tech button.
	   */
	  private int lowerThirdY = 0; // 下面1/3上部边界
	  private int topY = 0; // 上边界
	  /**
	   * midY is the previous-close line and the centre of the price area.
	   */
	  private int midY = 0; // 中间上部边界
	  private int bottomY = 0; // 下边界
	  /**
	   * Half the distance from topY to midY; it places the dashed lines and labels at the quarter
	   * heights of the price area.
	   */
	  private double quarterGap = 0;

	  // mapping information for converting between data and screen coordinates
	  private double pxPerPoint = 0;
	  /**
	   * pxPerUnit converts a price deviation from lastClose into pixels from midY; pxPerPoint is
	   * the width of one minute slot across all displayed days.
	   */
	  private double pxPerUnit = 0;
	  /**
	   * Set from the segment listener to 1–5; values above 1 switch every draw method to multi-day
	   * mode.
	   */
	  private int dayCount; // 天数
		/**
		 * Layout rectangle saved by onLayout and used by computeLayout and for the top rule and
		 * the delay notice.
		 */
		private Rect bounds;
		private Paint paint;
		
		public TLineView(Context context) {
			super(context);
			init();
		}

		  /**
		   * Reads colours from resources and takes trendData from app, so the outer constructor
		   * must assign app before init creates this view; resetTicks starts with no earlier-day
		   * history, matching dayCount 1 and the first segment button.
		   */
		  private void init() {
		      bounds = new Rect();
		      paint = new Paint();
		      paint.setAntiAlias(true);
		  	  cornerEffect = new CornerPathEffect(3);
		  	  bgColor = getResources().getColor(R.color.bg_frame);
		  	  trendColor = getResources().getColor(R.color.trend);
		  	  avgColor = getResources().getColor(R.color.avgline);
		  	  volColor = getResources().getColor(R.color.volline);
		  	  histBgColor = getResources().getColor(R.color.bg_histrend);
		  	  lbColor = getResources().getColor(R.color.lbline);
		  	  
		      trendData = app.getMarketStock();
		      dayCount = 1;
		      trendData.resetTicks();
		  }
		  
		/**
		 * Geometry and scale are recomputed only when the bounds change; the tech button is then
		 * removed so the following showTechButton re-adds it at the new upperThirdY, rightX and
		 * axisRight. showTechButton only creates a button when none exists.
		 */
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			if (changed) {
	          bounds.set(left, top, right, bottom);
	          computeLayout();
	          computeData();
	          Logger.logDebugTag("qlmobile", "TrendView----- onLayout -----" + changed);
	          hideTechButton();
          
  		    }
			showTechButton();
		}
		
	    @Override
	    public void onDraw(Canvas canvas) {
	      super.onDraw(canvas);

	      drawChart(canvas);
	    }
		/**
		 * Splits the bounds into label columns, an upper price area, a text strip and a lower
		 * indicator band. Example with bounds top 0, bottom 400, topHeight 36, textHeight 12 and
		 * techLineHeight 24: topY 36, bottomY 388, heightLimit 340, upperThirdY 275, lowerThirdY
		 * 299, midY 156, quarterGap 60.
		 */
		private void computeLayout() {
		      // calculate the current graph boundaries and scale
		      leftX = bounds.left;
		      rightX = bounds.right;

		      paint.setTextSize(fontSize);
		      // 获得轴线的左右坐标
		      axisLeft = (int)paint.measureText("12345.67");
		      // axisLeft leaves room for a sample price label at the left; axisRight leaves room
		      // for a percent label plus 5 px before rightX.
		      axisRight = rightX - 5 - (int)paint.measureText("10.0%");
		      int heightLimit = 0; // 高度限制
		      // 获得将要显示的可使用的上下坐标
		      topY = bounds.top + topHeight;
		      // bottomY keeps one text height free below it for the time labels.
		      bottomY = bounds.bottom - textHeight;
		      // heightLimit removes one more text height; the lower band takes a third of it,
		      // measured up from bottomY.
		      heightLimit = bottomY - textHeight - topY;
		      
		      // Adding 0.5 before the int cast rounds to the nearest pixel.
		      upperThirdY = (int)(bottomY - (heightLimit) / 3.0 + 0.5);
		      lowerThirdY = upperThirdY + techLineHeight;
		      // midY is halfway between topY and upperThirdY, so the price area is symmetric about
		      // the previous-close line.
		      midY = (int) ((double)(topY  + upperThirdY) / 2 + 0.5);
		      quarterGap = (double) (midY - topY) / 2;
		}
		
		/**
		 * Refreshes trendData, the horizontal scale and the counts. It then builds a price scale
		 * symmetric about lastClose: it finds the largest deviation of any price or average price
		 * from lastClose, rounds it so that deviation / priceScale is even, and maps it onto the
		 * distance from midY to upperThirdY. It depends on the axis positions from computeLayout.
		 * When totalCount is 0, halfRange stays 0 and pxPerUnit keeps its previous value.
		 */
		private void computeData() {
		      // calculate the maximum and minimum values for the graph 
              
		      trendData = app.getMarketStock();
		      pointsPerDay = trendData.getTotalMinutes();
		      
		      // A pointsPerDay of 0 or 1 leaves pxPerPoint unchanged. Example: 240 minutes, 2 days
		      // and axes 480 px apart give 1.0 px per point.
		      if (pointsPerDay > 1) {    
		    	  int totpoints = pointsPerDay * dayCount;
				  pxPerPoint = (axisRight - axisLeft) / (double)(totpoints);
		      }
		      halfRange = 0;
		      
		      pointCount = trendData.getPointCount();
		      // Slots run across all days, earlier days first. Example: pointsPerDay 240, dayCount
		      // 3 and pointCount 100 give totalCount 580, with today's points at 480–579.
		      totalCount = pointsPerDay * (dayCount - 1) + pointCount;
		      if (totalCount > 0) {
		        // While the panel is open the selection is kept; otherwise each recompute selects
		        // the newest slot.
		        if (!trendInfoShown) {
		          selectedIndex = totalCount - 1;
		        }
		        
		        // The extremes are seeded from lowPrice and latestPrice before the loops widen
		        // them with each point's price and average price.
		        int maxprice = trendData.lowPrice;
                int minprice = trendData.latestPrice;
		        Logger.logDebugTag("qlmobile", "TrendView1minprice:" + minprice + " maxprice:" + maxprice);
		        for (int i = 0; i < pointCount; i++) { // 找到最大值和最小值
		          Quote2 point = trendData.getPoint(i);
		          if (point != null) {
		            maxprice = Math.max(point.avgPrice, maxprice);
		            minprice = Math.min(point.avgPrice, minprice);
		            maxprice = Math.max(point.price, maxprice);
		            minprice = Math.min(point.price, minprice);
		          }         
		        }
		        
		        // Earlier days widen the range only in multi-day mode; each RecordList holds one
		        // day's points.
		        if (dayCount > 1 && trendData.getTickCount() > 0) { // 多日
		          Logger.logDebugTag("qlmobile", "TrendView----- dataInit -----" + trendData.getTickCount());
		          for (int index = 0; index < trendData.getTickCount(); index = index + 1) {
		            RecordList record = trendData.tickRecords[index];
		            for (int sn = 0; sn < record.size(); sn = sn + 1) {
		              Quote2 point = record.get(sn);
		                maxprice = Math.max(point.price, maxprice);
		                maxprice = Math.max(point.avgPrice, maxprice);
		                minprice = Math.min(point.price, minprice);
		                minprice = Math.min(point.avgPrice, minprice);
		            }
		          }
		        }
		        
		        Logger.logDebugTag("qlmobile", "TrendView2minprice:" + minprice + " maxprice:" + maxprice);
		        // Each extreme becomes an absolute distance from lastClose; a non-positive extreme
		        // is left unchanged.
		        if (maxprice > 0) {
		          maxprice = maxprice - trendData.lastClose;
		          if (maxprice < 0) maxprice = -maxprice;
		        }
		        if (minprice > 0) {
		          minprice = trendData.lastClose - minprice;
		          if (minprice < 0) minprice = -minprice;
		        }
		        Logger.logDebugTag("qlmobile", "TrendView3minprice:" + minprice + " maxprice:" + maxprice);
		        // The larger deviation sets the scale, so the price area stays symmetric about
		        // lastClose.
		        if (minprice > maxprice) { // 取偏离较大者
		        	maxprice = minprice;
		        }
		        
			    // precision picks the price step: 0 gives 10000 and 4 gives 1; any precision
			    // outside 0–4 uses 100.
			    int[] priceScales = new int[]{10000, 1000, 100, 10, 1}; // 价格刻度对应关系，主要用于分时的刻度计算
			    int priceScale = 100; // 股票的刻度
			    if (trendData.precision >= 0 && trendData.precision < priceScales.length) {
			      priceScale = priceScales[trendData.precision];
			    }
			      
		        // A zero deviation would give a zero scale, so two steps are used instead.
		        if (maxprice == 0) {
		          maxprice = 2 * priceScale;
		        }

		        // Makes the integer quotient maxprice / priceScale even. Example: step 100 and
		        // deviation 300 give quotient 3, which is odd, so maxprice becomes 400 and
		        // halfRange 200; a deviation of 350 becomes 450 with halfRange 225.
		        if (maxprice / priceScale % 2 != 0) {
		          maxprice = maxprice + priceScale;
		        }
		        // Example: midY 156, upperThirdY 275 and maxprice 400 give 118 / 400 = 0.295 px
		        // per price unit.
		        if (maxprice > 0)  pxPerUnit = (upperThirdY - midY - 1) / (double)maxprice; // 计算每个单位的长度,只是对y坐标有效
		        halfRange = maxprice / 2;
		      }
		      
		}
		/**
		 * Maps a global slot index to a point. Today's points follow the earlier-day slots; an
		 * earlier slot k (index / pointsPerDay) reads tickRecords[tickCount - 1 - k], so the
		 * leftmost slot uses the last record. Example with pointsPerDay 240, dayCount 3 and two
		 * records: index 10 is record 1, point 10; index 250 is record 0, point 10. Returns null
		 * outside 0..totalCount-1, when fewer records are loaded than slots, or when the record
		 * holds no point there.
		 */
		private Quote2 getPointAt(int index) {
		    Quote2 dataPoint = null;
		    // startIndex equals pointsPerDay * (dayCount - 1), the first slot of today.
		    int startIndex = totalCount - pointCount;
		    if (index >= startIndex && index < totalCount) { // 在这个范围必须处于正在采集的数据内。
		      dataPoint = trendData.getPoint(index - startIndex);
		    }
		    else if (index >= 0 && index < startIndex) { // 多日
		      int segIndex = trendData.getTickCount() - 1 - (index / pointsPerDay);
		      int pointIndex = index % pointsPerDay;
		      RecordList record = null;
		      // A negative segIndex means the slot has no loaded record, so null is returned.
		      if (segIndex >= 0) {
		          record = trendData.tickRecords[segIndex];
		          dataPoint = record.get(pointIndex);
		      }
		    }
		    return dataPoint;
		  }
		/**
		 * Uses the same slot mapping as getPointAt. Today's label combines trendData.firstIndex
		 * with the minute of today's point index; an earlier day's label combines record.dayCode
		 * with the minute of its in-day index. An out-of-range index gives an empty string.
		 */
		private String getTimeLabel(int index) {
			String timeLabel = "";
			int startIndex = totalCount - pointCount;
			if (index >= startIndex && index < totalCount) { // 在这个范围必须处于正在采集的数据内。
			  int minuteOfDay = trendData.mapIndexToMinute(index - startIndex); // 转换
			  timeLabel = DataUtil.formatDayAndTime(trendData.firstIndex, minuteOfDay); // 格式转换
			} else if (index >= 0 && index < startIndex) { // 多日
			  int segIndex = trendData.getTickCount() - 1 - (index / pointsPerDay);
			  int pointIndex = index % pointsPerDay;
			  RecordList record = trendData.tickRecords[segIndex];
			  int minuteOfDay = trendData.mapIndexToMinute(pointIndex);
			  timeLabel = DataUtil.formatDayAndTime(record.dayCode, minuteOfDay);
			}
			return timeLabel;
		}
		
		/**
		 * Called after data or day-count changes: it rescales from the current data and schedules
		 * onDraw.
		 */
		public void refresh() {
		      computeData();
		      invalidate();
		}
		/**
		 * Draws the grid first. drawAxisLabels then also draws the price and average lines and the
		 * selection marker. The chartType indicator is drawn last.
		 */
		private void drawChart(Canvas canvas) {
		      drawGrid(canvas);
		      drawAxisLabels(canvas);

		      if (chartType == 1 || chartType == 2) {
		        drawVolume(canvas);
		      } else if (chartType == 4) {
		        drawOpenClose(canvas);
		      } else if (chartType == 5) {
		        drawHolding(canvas);
		      } else if (chartType == 3) {
		        drawRatio(canvas);
		      }
		}
		/**
		 * Draws solid rules at topY, midY, upperThirdY, lowerThirdY and bottomY with both vertical
		 * axes, and dashed lines at the quarter heights of the price area and the middle of the
		 * lower band. In multi-day mode it adds dashed day separators and fills every day slot
		 * except the last with histBgColor. With one day it draws a solid vertical line at the
		 * position of segmentBounds[1].
		 */
		protected void drawGrid(Canvas canvas) {
		      Paint grayLine = new Paint();
		      grayLine.setAntiAlias(false);
		      grayLine.setPathEffect(null);
		      grayLine.setStyle(Style.STROKE);
		      grayLine.setColor(bgColor);

		      // The top rule spans the view width less 2 px on each side; the other rules run
		      // between the axes.
		      canvas.drawLine(bounds.left + 2, topY, bounds.right - 2, topY, grayLine); // 绘制第一条灰色横线
		      canvas.drawLine(axisLeft, midY, axisRight, midY, grayLine);
		      canvas.drawLine(axisLeft, upperThirdY, axisRight, upperThirdY, grayLine);
		      canvas.drawLine(axisLeft, lowerThirdY, axisRight, lowerThirdY, grayLine);
		      canvas.drawLine(axisLeft, bottomY, axisRight, bottomY, grayLine);
		      canvas.drawLine(axisLeft, topY, axisLeft, bottomY, grayLine);

		      canvas.drawLine(axisRight, topY, axisRight, bottomY + 1, grayLine);

		      grayLine.setPathEffect(new DashPathEffect(new float[]{3, 2}, 0));
		      Path grayDashPath = new Path();

		      // Dashed lines halfway between midY and the edges of the price area, where the
		      // halfRange labels are drawn.
		      int yCoord = (int) (midY - quarterGap + 0.5);
		      grayDashPath.moveTo(axisLeft, yCoord);
		      grayDashPath.lineTo(axisRight, yCoord);
		      yCoord = (int) (midY + quarterGap + 0.5);
		      grayDashPath.moveTo(axisLeft, yCoord);
		      grayDashPath.lineTo(axisRight, yCoord);
		      yCoord = (lowerThirdY + bottomY) / 2;
		      grayDashPath.moveTo(axisLeft, yCoord);
		      grayDashPath.lineTo(axisRight, yCoord);

		      canvas.drawPath(grayDashPath, grayLine);
		      if (dayCount > 1) {
		        double pixelUnit = (axisRight - axisLeft) / (double) dayCount;
		        for (int index = 0; index < dayCount - 1; index = index + 1) {
		          // Separator after each day slot. Example: a span of 480 and dayCount 3 give
		          // pixelUnit 160 and separators at axisLeft + 160 and axisLeft + 320.
		          float xCoord = axisLeft + (float) ((index + 1) * pixelUnit + 0.5);
		          grayDashPath.moveTo(xCoord, topY);
		          grayDashPath.lineTo(xCoord, upperThirdY);
		          grayDashPath.moveTo(xCoord, lowerThirdY);
		          grayDashPath.lineTo(xCoord, bottomY);
		        }
		        canvas.drawPath(grayDashPath, grayLine);

		        // The background covers the earlier-day slots, from axisLeft to the start of
		        // today's slot, in both the price area and the lower band.
		        Rect rt = new Rect(axisLeft + 1, topY + 1, (int) (axisLeft + (dayCount - 1) * pixelUnit + 0.5), upperThirdY);
		        grayLine.setPathEffect(null);
		        grayLine.setStyle(Style.FILL);
		        grayLine.setColor(histBgColor);
		        canvas.drawRect(rt, grayLine);

		        rt.set(axisLeft + 1, lowerThirdY + 1, (int) (axisLeft + (dayCount - 1) * pixelUnit + 0.5), bottomY);
		        canvas.drawRect(rt, grayLine);
		      } else {
		        // The segment line sits at the fraction getSegmentValue(segmentBounds[1]) /
		        // minuteCount of the axis span.
		        int minuteCount = trendData.getTotalMinutes();
		        if (minuteCount > 1) {
		          float segPoint = axisLeft + ((axisRight - axisLeft) 
		              * trendData.getSegmentValue(trendData.segmentBounds[1]) / minuteCount);
		          grayLine.setPathEffect(null);
		          canvas.drawLine(segPoint, topY, segPoint, upperThirdY, grayLine); // 绘制分段竖线
		          canvas.drawLine(segPoint, lowerThirdY, segPoint, bottomY, grayLine);
		        }
		      }
		}
		
		protected void drawOpenClose(Canvas canvas) {
		      // Clamps a negative selection so getPointAt receives a non-negative index.
		      if (selectedIndex < 0) selectedIndex = 0;
		      long maxOpenVolume = 0;
		      long maxCloseVolume = 0;
		      for (int i = 0; i < pointCount; i++) {
		        Quote2 point = trendData.getPoint(i);
		        if (point != null) {
		        	maxOpenVolume = Math.max(point.openVolume, maxOpenVolume);
		        	maxCloseVolume = Math.max(point.closeVolume, maxCloseVolume);
		        }
		      }
		      if (dayCount > 1) { // 多日数据
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < record.size(); pos++) {
		            Quote2 point = record.get(pos);
		            if (point != null) {
		              if (chartType == 4) {
		                maxOpenVolume = Math.max(point.openVolume, maxOpenVolume);
		              }
		              maxCloseVolume = Math.max(point.closeVolume, maxCloseVolume);
		            }
		          }
		        }
		      }
		      
		      paint.setColor(Color.YELLOW);
		      paint.setTextSize(fontSize);
		      paint.setTextAlign(Align.RIGHT);
		      // Left labels: maxOpenVolume near the top of the band, (maxOpenVolume -
		      // maxCloseVolume) / 2 at the middle and -maxCloseVolume at the bottom.
		      int yCoord = lowerThirdY - (int) (textHeight / 3.0);
		      StockFormatter.drawAlignedText(canvas,
		          DataUtil.longToString(maxOpenVolume), 0, axisLeft - 2, yCoord, 0, paint);
		      yCoord = ((lowerThirdY + bottomY) / 2 - (int) (textHeight / 3.0));
		      StockFormatter.drawAlignedText(canvas,
		          DataUtil.longToString((maxOpenVolume - maxCloseVolume) / 2), 0, axisLeft - 2, yCoord, 0, paint);
		      yCoord = bottomY - (int) (textHeight / 2.0);
		      StockFormatter.drawAlignedText(canvas,
		          DataUtil.longToString(-1L * maxCloseVolume), 0, axisLeft - 2, yCoord, 0, paint);
		      paint.setTextAlign(Align.LEFT);
		      paint.setColor(Color.YELLOW);

		      long openVolume = 0;
		      long closeVolume = 0;
		      Quote2 dataPoint = getPointAt(selectedIndex);
		      // The status strip shows the selected point's open volume and negated close volume,
		      // or zeros when no valid point is selected.
		      if (selectedIndex >= 0 && selectedIndex < totalCount && dataPoint != null) {
		        openVolume = dataPoint.openVolume;
		        closeVolume = dataPoint.closeVolume;
		      }
		      StockFormatter.drawAlignedText(canvas,
		          "开仓: " + DataUtil.longToString(openVolume)+" 平仓: "+DataUtil.longToString(closeVolume * -1L),
		          axisLeft + 5, axisRight, upperThirdY, lowerThirdY, paint);
		      
		      double pxUnit = 0;
		      // With both maxima 0, pxUnit stays 0 and the division is skipped.
		      if (maxOpenVolume + maxCloseVolume > 0) {
		        pxUnit = (double) (bottomY - lowerThirdY - 1) / (maxOpenVolume + maxCloseVolume);
		      }
		      
		      linePaint.setAntiAlias(true);
		      linePaint.setStyle(Style.STROKE);
		      linePaint.setPathEffect(null);
		      linePaint.setStrokeWidth(1);

		      // Earlier-day bars start at the left axis, and x advances by one pxPerPoint only for
		      // each non-null point.
		      double xPos = axisLeft + 1;
		      float yBottom = 0;
		      float yTop = 0;
		      
		      if (dayCount > 1) { // 多日数据
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < pointsPerDay; pos++) {
		            float xCoord = (float) xPos;
		            if (record.size() > 0) {
		              Quote2 point = record.get(pos);
		              if (point != null) {
		                linePaint.setColor(0xFFF44949);
		                if (point.openVolume != 0) {
		                  // yTop is the bar tip and yBottom the zero line; the bar is drawn only
		                  // when its tip lies inside the band.
		                  yTop = (float) (lowerThirdY + (maxOpenVolume - point.openVolume) * pxUnit);
		                  yBottom = (float) (lowerThirdY + maxOpenVolume * pxUnit);
		                  if (yTop >= lowerThirdY && yTop < bottomY)
		                    canvas.drawLine(xCoord, yTop, xCoord, yBottom, linePaint);
		                }
		                linePaint.setColor(0xFF339900);
		                if (point.closeVolume != 0) {
		                  // A close bar starts at the zero line, taken from the open bar's yBottom
		                  // when one was computed, otherwise recomputed.
		                  yTop = (point.openVolume == 0) ? (float) (lowerThirdY + maxOpenVolume * pxUnit)
		                      : yBottom;
		                  // Because bottomY is the scaled total plus 1 px below lowerThirdY, this
		                  // equals the zero line plus closeVolume * pxUnit plus 1 px.
		                  yBottom = (float) (bottomY - (maxCloseVolume - point.closeVolume) * pxUnit);
		                  if (yBottom >= lowerThirdY && yBottom < bottomY)
		                    canvas.drawLine(xCoord, yTop, xCoord, yBottom, linePaint);
		                }
		                xPos = xPos + pxPerPoint;
		              }
		            }
		          }
		        }
		      }
		      
		      // Today's bars start at the left edge of the last day slot.
		      xPos = axisLeft + 1 + pxPerPoint * pointsPerDay * (dayCount - 1);
		      for (int i = 0; i < pointCount; i++) {
		        float xCoord = (float) xPos;
		        Quote2 point = trendData.getPoint(i);
		        if (point != null) {
	              linePaint.setColor(0xFFF44949);
	              if (point.openVolume != 0) {
	                yTop = (float) (lowerThirdY + (maxOpenVolume - point.openVolume) * pxUnit);
	                yBottom = (float) (lowerThirdY + maxOpenVolume * pxUnit);
	                if (yTop >= lowerThirdY && yTop < bottomY)
	                  canvas.drawLine(xCoord, yTop, xCoord, yBottom, linePaint);
	              }
	              linePaint.setColor(0xFF339900);
	              if (point.closeVolume != 0) {
	                yTop = (point.openVolume == 0) ? (float) (lowerThirdY + maxOpenVolume * pxUnit)
	                    : yBottom;
	                yBottom = (float) (bottomY - (maxCloseVolume - point.closeVolume) * pxUnit);
	                if (yBottom >= lowerThirdY && yBottom < bottomY)
	                  canvas.drawLine(xCoord, yTop, xCoord, yBottom, linePaint);
	              }	          
		          xPos = xPos + pxPerPoint;
		        }
		      }
		}
		/**
		 * Draws holding as a line scaled between the lowest and highest holding in the lower band.
		 * Points equal to the minimum are skipped, so the path joins across them. Example: min
		 * 1000, max 1400 and bottomY - lowerThirdY of 201 give pxUnit 0.5, and a holding of 1200
		 * plots 100 px above bottomY - 1.
		 */
		protected void drawHolding(Canvas canvas) {
		      if (selectedIndex < 0) selectedIndex = 0;

		      long maxValue = 0;
		      long minValue = 0;
		      for (int i = 0; i < pointCount; i++) {
		        Quote2 point = trendData.getPoint(i);
		        if (point != null) {
		        	maxValue = Math.max(point.holding, maxValue);
		        	// The minimum starts at 0 and is replaced by the first of today's holdings
		        	// when point 0 exists.
		        	if (i == 0) {
		        		minValue = point.holding;
		        	} else {
		        		minValue = Math.min(point.holding, minValue);
		        	}
		        }
		      }
		      if (dayCount > 1) { // 多日数据
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < record.size(); pos++) {
		            Quote2 point = record.get(pos);
		            if (point != null && chartType == 5) {
		              maxValue = Math.max(point.holding, maxValue);
		              minValue = Math.min(point.holding, minValue);
		            }
		          }
		        }
		      }
		      
		      paint.setColor(Color.YELLOW);
		      paint.setTextSize(fontSize);
		      paint.setTextAlign(Align.RIGHT);
		      int yCoord = lowerThirdY - (int) (textHeight / 3.0);
		      StockFormatter.drawAlignedText(canvas,
		          DataUtil.longToString(maxValue), 0, axisLeft - 2, yCoord, 0, paint);
		      yCoord = ((lowerThirdY + bottomY) / 2 - (int) (textHeight / 3.0));
		      StockFormatter.drawAlignedText(canvas,
		          DataUtil.longToString((maxValue - minValue) / 2 + minValue), 0, axisLeft - 2, yCoord, 0, paint);
		      paint.setTextAlign(Align.LEFT);
		      paint.setColor(Color.YELLOW);

		      long holdingV = 0;
              Quote2 dataPoint = getPointAt(selectedIndex);
		      if (selectedIndex >= 0 && selectedIndex < totalCount && dataPoint != null) {
                  holdingV = dataPoint.holding;
		      }
		      StockFormatter.drawAlignedText(canvas, "持仓量: " + DataUtil.longToString(holdingV),
		          axisLeft + 5, axisRight, upperThirdY, lowerThirdY, paint);
		      
		      double pxUnit = 0.0;
		      // Equal extremes leave pxUnit at 0.
		      if (maxValue - minValue > 0) {
		        pxUnit = (double) (bottomY - lowerThirdY - 1) / (maxValue - minValue);
		      }

		      float yCoord2 = 0;
		      Path pointsPath = new Path();
		      boolean first = true;
		      double xVal = axisLeft + 1;
		      if (dayCount > 1) { // 多日数据
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < pointsPerDay; pos++) {
		            float xCoord = (float) xVal;
		            if (record.size() > 0) {
		              Quote2 point = record.get(pos);
		              if (point != null) {
    	                if (chartType == 5) {
      	                  // A holding at the minimum advances x without adding a point.
      	                  long value = point.holding - minValue;
      	                  if (value == 0) {
      	                	  xVal = xVal + pxPerPoint;
      	                	  continue;
      	                  } else {
      	                	  yCoord2 = bottomY - 1 - (int) (value * pxUnit + 0.5);
      	                  }
    	                }

    	                // The first plotted point starts the path; every later one joins to it,
    	                // across day slots as well.
    	                if (first == true) {
			                first = false;
			                pointsPath.moveTo(xCoord, yCoord2);
			              } else {
			                pointsPath.lineTo(xCoord, yCoord2);
			              }
                        xVal = xVal + pxPerPoint;
		              }
		            }
		          }
		        }
		      }
		      // Today's points start at the left edge of the last day slot and continue the same
		      // path.
		      xVal = axisLeft + 1 + pxPerPoint * pointsPerDay * (dayCount - 1);
		      for (int i = 0; i < pointCount; i++) {
		        float xCoord = (float) xVal;
		        Quote2 point = trendData.getPoint(i);
		        if (point != null) {
                  if (chartType == 5) {
  	                long value = point.holding - minValue;
  	                if (value == 0) {
  	                	xVal = xVal + pxPerPoint;
  	                	continue;
  	                } else {
  	                	yCoord2 = bottomY - 1 - (int) (value * pxUnit + 0.5);
  	                }
                  }
                  if (first == true) {
		            first = false;
		            pointsPath.moveTo(xCoord, yCoord2);
		          } else {
		            pointsPath.lineTo(xCoord, yCoord2);
		          }
		          xVal = xVal + pxPerPoint;
		        }
		      }
		      // The whole path is stroked once with corner smoothing.
		      linePaint.setAntiAlias(true);
		      linePaint.setStyle(Style.STROKE);
		      linePaint.setPathEffect(cornerEffect);
		      linePaint.setStrokeWidth(1);

		      linePaint.setColor(ThemeColors.colorYellow);
		      canvas.drawPath(pointsPath, linePaint);
		}
		/**
		 * Draws the time labels under bottomY, the price and percent labels beside the price area
		 * and an optional delay notice. If any points exist, it then draws the price and
		 * average-price paths, the per-point flag bars and the selection marker.
		 */
		protected void drawAxisLabels(Canvas canvas) {
		      paint.setTextSize(fontSize);
		      double pxUnit = 0;
		      if (dayCount > 1) { // 天数大于一
		        paint.setColor(Color.GRAY);
		        paint.setTextAlign(Align.LEFT);
		        // pxUnit is the width of one day slot; it stays 0 for a single day, so the
		        // start-time label falls on axisLeft.
		        pxUnit = (double) (axisRight - axisLeft)/dayCount;
		        
		        for (int index = 0; index < trendData.getTickCount(); index++) {
		          int xCoord = axisLeft + (int) (index * pxUnit);
		          // Day labels run from the last record on the left, matching getPointAt's slot
		          // order.
		          RecordList record = trendData.tickRecords[trendData.getTickCount() - 1 - index];
		          StockFormatter.drawAlignedText(canvas,
		              DataUtil.formatFourDigits(record.dayCode), xCoord, rightX, bottomY, 0, paint);
		        }
		      } 
		      paint.setColor(Color.WHITE);
		      int minuteCount = trendData.getTotalMinutes();
		      if (minuteCount > 1) {
		        // Start time of the session, drawn at the left edge of today's slot.
		        String beginTime = DataUtil.formatHourMinute(trendData.toMinuteOfDay(0));
		        // For futures, a second time 12 hours after the start time is appended in
		        // parentheses; a parse failure only prints the stack trace and keeps the plain
		        // time.
		        if(trendData.isFuture()){
		        	SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm");
		        	try {
		        		Date date = formatter.parse(beginTime);
		        		date.setHours(date.getHours()+12);
						beginTime += "(北京"+formatter.format(date)+")";
					} catch (ParseException e) {
						e.printStackTrace();
					} 
		        }
		        paint.setTextAlign(Align.LEFT);
		        StockFormatter.drawAlignedText(canvas, beginTime, (int) (axisLeft + pxUnit * (dayCount - 1)), rightX, bottomY, 0, paint);

		        // With more than one segment, the time of segmentBounds[1] is centred on its x
		        // position; with three segments, segmentBounds[3] is added the same way.
		        if (trendData.segmentCount > 1) { // 中间的时间
		          paint.setTextAlign(Align.CENTER);       	  
		          String segmentTime = DataUtil.formatHourMinute(trendData.segmentBounds[1]);
		          float textWidth = paint.measureText(segmentTime);
		          float xPos = axisLeft + ((axisRight - axisLeft) 
		              * trendData.getSegmentValue(trendData.segmentBounds[1]) / minuteCount) - textWidth / 2;
		          StockFormatter.drawAlignedText(canvas,
		        	  segmentTime, (int) xPos, (int) (xPos + textWidth), bottomY, 0, paint);
		          if (trendData.segmentCount == 3) { // 中间的时间
			          Logger.logDebugTag("TAG", " ---- 6666");
			          paint.setTextAlign(Align.CENTER);		        
			          segmentTime = DataUtil.formatHourMinute(trendData.segmentBounds[3]);
			          textWidth = paint.measureText(segmentTime);
			          xPos = axisLeft + ((axisRight - axisLeft) 
			              * trendData.getSegmentValue(trendData.segmentBounds[3]) / minuteCount) - textWidth / 2;
			          StockFormatter.drawAlignedText(canvas,
			        	  segmentTime, (int) xPos, (int) (xPos + textWidth), bottomY, 0, paint);
		          }
		        }

		        paint.setTextAlign(Align.RIGHT);			    
		        // The end time is the minute of day at index minuteCount, right-aligned at
		        // axisRight.
		        String fastTime = DataUtil.formatHourMinute(trendData.toMinuteOfDay(minuteCount));
		        StockFormatter.drawAlignedText(canvas, fastTime, axisLeft, axisRight, bottomY, 0, paint);
		      } else {
		    	  // Without a minute count, fixed time strings are drawn instead.
		    	  if (dayCount > 1) {
				        paint.setTextAlign(Align.LEFT);
					    StockFormatter.drawAlignedText(canvas, "09:30", (int) (axisLeft + (dayCount - 1) * pxUnit), rightX, bottomY, 0, paint);
				      } else {
				        paint.setTextAlign(Align.RIGHT);			    
				        StockFormatter.drawAlignedText(canvas, "09:30", leftX, axisLeft, bottomY, 0, paint);
				        paint.setTextAlign(Align.CENTER);		        
				        StockFormatter.drawAlignedText(canvas, "11:30", axisLeft , axisRight, bottomY, 0, paint);
				      }
				      paint.setTextAlign(Align.LEFT);
				      StockFormatter.drawAlignedText(canvas, "15:00", axisRight, rightX, bottomY, 0, paint);        
		      }

		      // draw vertical axis labels
		      paint.setTextSize(fontSize);
		      paint.setTextAlign(Align.RIGHT);
		      paint.setColor(Color.WHITE);
			  
		      // Five price labels with matching percent labels: lastClose at midY, lastClose +
		      // halfRange and + 2 * halfRange above, and minus the same below. Example: lastClose
		      // 1000 and halfRange 225 give 1450, 1225, 1000, 775 and 550.
		      int yCoord = midY - (int) (textHeight / 3);
		      int value = trendData.lastClose;
		      
		      StockFormatter.drawIntCellScaled(canvas, axisLeft - 2,  yCoord, value, 1, value, trendData.precision, paint, false, trendData.unitType);
		      StockFormatter.drawPercentCell(canvas, rightX - 2, yCoord, 0, 1, value, true, true, paint, false);
		      
		      yCoord = (int) (midY - (int) (textHeight / 3) - quarterGap + 0.5);
		      value = value + halfRange;
		      StockFormatter.drawIntCellScaled(canvas, axisLeft - 2, yCoord, value, 1, trendData.lastClose, trendData.precision, paint, false, trendData.unitType);
		      StockFormatter.drawPercentCell(canvas, rightX - 2, yCoord, halfRange, 1, trendData.lastClose, true, false, paint, false);
		      
		      yCoord = topY; // 上坐标
		      value = trendData.lastClose + (halfRange * 2);
			  StockFormatter.drawIntCellScaled(canvas, axisLeft - 2, yCoord, value, 1,
				  		trendData.lastClose, trendData.precision, paint, false, trendData.unitType);
			  StockFormatter.drawPercentCell(canvas, rightX - 2, yCoord, halfRange * 2, 1, trendData.lastClose, true, false, paint, false);

		      yCoord = (int) (midY - (int) (textHeight / 3) + quarterGap + 0.5);
		      value = trendData.lastClose - halfRange;
		      // A drop that would reach or pass zero is shown as 0 with 0 percent. Example:
		      // lastClose 400 and halfRange 225 give a -halfRange label of 175, but the -2 *
		      // halfRange label is 0.
		      if (trendData.lastClose <= halfRange) value = 0;
		      int percent = -halfRange;
		      if (trendData.lastClose <= halfRange) percent = 0;
		      StockFormatter.drawIntCellScaled(canvas, axisLeft - 2, yCoord, value, 1,
		          		 trendData.lastClose, trendData.precision, paint, false, trendData.unitType);
		      StockFormatter.drawPercentCell(canvas, rightX - 2, yCoord, percent, 1, trendData.lastClose, true, false, paint, false);

		      yCoord = upperThirdY - (int) (textHeight / 3);
		      value = trendData.lastClose - (halfRange * 2);
		      if (trendData.lastClose <= halfRange * 2) value = 0;
		      percent = -halfRange * 2;
		      if (trendData.lastClose <= halfRange * 2) percent = 0;
		      StockFormatter.drawIntCellScaled(canvas, axisLeft - 2, yCoord, value, 1,
		          		trendData.lastClose, trendData.precision, paint, false, trendData.unitType);
		      StockFormatter.drawPercentCell(canvas, rightX - 2, yCoord, percent, 1, trendData.lastClose, true, false, paint, false);

		      // The delay notice is drawn in the top strip only for category 3 when the app's
		      // hkFlag is 1.
		      if (trendData.category == 3 && app.hkFlag == 1) {
		          // Has tick delay. Show label.
		          paint.setTextSize(fontSize);
		          paint.setTextAlign(Align.RIGHT);
		          paint.setColor(0xFFF44949);
		          StockFormatter.drawAlignedText(canvas, "延时15分钟", 0, rightX - 5, bounds.top, topY, paint);
		      }
		      // Without points there is nothing to plot, so the paths and the selection marker are
		      // skipped.
		      if (totalCount <= 0) return;
		      Path movLinePath1 = new Path(); // 分时走势线
		      Path movLinePath2 = new Path(); // 均线
		      double xVal = axisLeft + 1;
		      // preYCoord and preYCoordAvg keep the last plotted heights, so an empty day with a
		      // valid dayCode can be drawn flat at that level.
		      float preYCoordAvg = 0, preYCoord = 0;
		      double yCoordBase = midY;
		      boolean first = true;

		      if (dayCount > 1) { 
		        // draw chart for multi-day mode
		        float yCoord1 = 0, yCoord2 = 0;

		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          // Each earlier record restarts x at the left edge of its own slot, with the last
		          // record leftmost.
		          xVal = axisLeft + 1 + pxPerPoint * pointsPerDay * (trendData.getTickCount() - 1 - index);
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < pointsPerDay; pos++) { // 其实这里是不同日的分时数据
		            float xCoord = (float) xVal;
		            // An empty record with a previous height and a non-zero dayCode repeats that
		            // height across its whole slot.
		            if (record.size() == 0) {
		              if (preYCoord != 0 && record.dayCode != 0) { // this is an empty segment with a valid trading day code
		                yCoord1 = preYCoord;
		                yCoord2 = preYCoordAvg;
		              } else {
		                // An empty record with no previous height or no dayCode starts a new
		                // subpath and skips the rest of its slot.
		                first = true;
		                break;
		              }
		            } else {
		              Quote2 point = record.get(pos);
		              // A null point is skipped without moving x.
		              if (point == null) continue;
		              // Heights are the deviation from lastClose times pxPerUnit, measured up from
		              // midY, so higher prices plot higher.
		              yCoord1 = (float) (midY - (point.price - trendData.lastClose) * pxPerUnit );
		              yCoord2 = (float) (midY - (point.avgPrice - trendData.lastClose) * pxPerUnit);
		              if (point.flag != 0) {
		                // A point with a non-zero flag gets a vertical bar from midY; its height
		                // comes from flag times the record's startPrice - endPrice, scaled by
		                // pxPerUnit, and the sign of the flag picks the colour.
		                int flagValue = (int) ((point.flag * (record.startPrice - record.endPrice) + 37) / 75);
		                double vol = (float) (midY - flagValue * pxPerUnit);
		                linePaint.setColor(point.flag > 0 ? 0xFFF44949 : 0xFF339900);
		                canvas.drawLine((int) xCoord, (int) (yCoordBase), (int) (xCoord), (int) vol, linePaint);
		              }
		              preYCoord = yCoord1;
		              preYCoordAvg = yCoord2;
		            }
		            
		            // The first point moves to its own x; each later point advances x by one
		            // pxPerPoint before joining, so joined points land one step right of the
		            // loop's xCoord.
		            if (first == true) {
		              first = false;
		              movLinePath1.moveTo(xCoord, yCoord1);
		              movLinePath2.moveTo(xCoord, yCoord2);
		            } else {
		              xVal = xVal + pxPerPoint;
		              movLinePath1.lineTo((float) xVal, yCoord1);
		              movLinePath2.lineTo((float) xVal, yCoord2);
		            }
		          }
		        }
		      }
		      
		      // Today's path continues the earlier-day path unless first was set again, starting
		      // at the left edge of today's slot.
		      double xVal1 = axisLeft + 1 + pxPerPoint * pointsPerDay * (dayCount - 1);
		      for (int index = 0; index < pointCount; index++) {
		        float xCoord = (float) xVal1;

		        Quote2 point = trendData.getPoint(index);
		        if (point != null) {
		          float yCoord1 = (float) (midY
		              - (point.price - trendData.lastClose) * pxPerUnit);
		          float yCoord2 = (float) (midY
		              - (point.avgPrice - trendData.lastClose) * pxPerUnit);
		          if (point.flag != 0) {
		            // Today's flag bars use trendData.lowPrice - latestPrice where earlier days
		            // use the record's start and end prices.
		            int flagValue = (int) ((point.flag * (trendData.lowPrice - trendData.latestPrice) + 37) / 75);
		            double vol = (float) (midY - flagValue * pxPerUnit);
		            linePaint.setColor(point.flag > 0 ? 0xFFF44949 : 0xFF339900);
		            canvas.drawLine((int) xCoord, (int) (yCoordBase), (int) (xCoord), (int) vol, linePaint);
		          }
		          
		          if (first == true) {
		            first = false;
		            movLinePath1.moveTo(xCoord, yCoord1);
		            movLinePath2.moveTo(xCoord, yCoord2);
		          } else {
		            xVal1 = xVal1 + pxPerPoint;
		            movLinePath1.lineTo((float) xVal1, yCoord1);
		            movLinePath2.lineTo((float) xVal1, yCoord2);
		          }
		        }
		      }
		      Paint line = new Paint();
		      line.setAntiAlias(true);
		      line.setStyle(Style.STROKE);
		      line.setPathEffect(cornerEffect);
		      line.setStrokeWidth(1);
		      line.setColor(avgColor);
		      // The average-price path is skipped for options, bonds, forex and futures; the price
		      // path is always drawn, on top of it.
		      if (trendData.isOption() || trendData.isBond() || trendData.isForex() || trendData.isFuture() ) {
			      
		      } else {
		    	  canvas.drawPath(movLinePath2, line);
		      }
		      line.setColor(trendColor);
		      canvas.drawPath(movLinePath1, line);
		      
		      if (trendInfoShown) {
		        // Selection marker: a dashed vertical line at the selected slot across both areas,
		        // plus a 5 px dot at the selected point's price.
		        int drawX = (int) (axisLeft + 1 + pxPerPoint * selectedIndex);
		        line.setStrokeWidth(1);
		        line.setColor(Color.GRAY);
		        line.setPathEffect(new DashPathEffect(new float[]{3,2},0));
		        
		        Path selLine = new Path(); // 选择的数据竖线
		        selLine.moveTo(drawX, topY);
		        selLine.lineTo(drawX, upperThirdY);
		        selLine.moveTo(drawX, lowerThirdY);
		        selLine.lineTo(drawX, bottomY);
		        canvas.drawPath(selLine, line);
		        
		        Quote2 dataPoint = getPointAt(selectedIndex);
		        if (dataPoint != null) {
			        int drawY = (int) (midY - (dataPoint.price - trendData.lastClose) * pxPerUnit);
			        line.setColor(Color.WHITE);
			        line.setStrokeWidth(5);
			        line.setPathEffect(null);
			        canvas.drawPoint(drawX, drawY, line);
		        }
		      }
		}
		/**
		 * Draws vertical bars up from bottomY for volume (chartType 1) or turnover (any other type
		 * routed here), scaled so the largest value across today and the loaded earlier days fills
		 * the band. Example: maxValue 5000 and bottomY - lowerThirdY of 101 give yUnit 0.02, so a
		 * value of 2500 reaches 50 px above bottomY.
		 */
		protected void drawVolume(Canvas canvas) {
		      long maxValue = 0;
		      for (int i = 0; i < pointCount; i++) {
		        Quote2 point = trendData.getPoint(i);
		        if (point != null) {
		          if (chartType == 1) {
		            maxValue = Math.max(point.volume, maxValue);
		          } else {
                    maxValue = Math.max(point.turnover, maxValue);
		          }
		        }
		      }
		      if (dayCount > 1) {
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < record.size(); pos++) {
		            Quote2 point = record.get(pos);
		            if (point != null) {
		              if (chartType == 1) {
		                maxValue = Math.max(point.volume, maxValue);
		              } else {
	                    maxValue = Math.max(point.turnover, maxValue);
		              }
		            }
		          }
		        }
		      }

		      // draw scale on Y axis
		      paint.setColor(Color.WHITE);
		      paint.setTextSize(fontSize);
		      int textY = (lowerThirdY + bottomY) / 2 - (int) (textHeight / 3.0);
		      // Left labels show half the maximum at the middle of the band and the maximum at its
		      // top; volume is formatted with sharesPerLot, turnover without it.
		      if (chartType == 1) {
		          StockFormatter.drawLongCell(canvas, axisLeft - 2, textY, maxValue / 2, trendData.category, trendData.sharesPerLot, paint);
		      } else {
		    	  StockFormatter.drawLongCellSimple(canvas, axisLeft - 2, textY, maxValue / 2, trendData.category, paint);
		      }
			  textY = lowerThirdY - (int) (textHeight / 3.0);
			  if (chartType == 1) {
				      StockFormatter.drawLongCell(canvas, axisLeft - 2, textY, maxValue, trendData.category, trendData.sharesPerLot, paint);
			  } else {
				  StockFormatter.drawLongCellSimple(canvas, axisLeft - 2, textY, maxValue, trendData.category, paint);
			  }
			  paint.setTextAlign(Align.LEFT);
			  paint.setColor(0xFFEEEC81);
			  long tempV = 0;
		      Quote2 dataPoint = getPointAt(selectedIndex);
		      if (selectedIndex >= 0 && selectedIndex < totalCount && dataPoint != null) {
		    	  if (chartType == 1) {
		    		  tempV = dataPoint.volume;
		    	  } else {
		    		  tempV = dataPoint.turnover;
		    	  }
		      }
		      // The status strip shows the selected value, scaled by sharesPerLot for volume and
		      // by 100 for turnover.
		      StockFormatter.drawAlignedText(canvas, (chartType==1?"VOL:  ":"AMT:  ") 
		            + StockFormatter.formatLongScaled(tempV, trendData.category, chartType == 1 ? trendData.sharesPerLot : 100, 6, false), axisLeft + 5, axisRight, upperThirdY, lowerThirdY, paint);

		      // draw volume bars
		      double yUnit = 0;
		      // yUnit stays 0 when every value is 0, so no bar passes the range check below.
		      if (maxValue > 0) {
		        yUnit = (double) (bottomY - lowerThirdY - 1) / maxValue;
		      }
			  Paint linePaint = new Paint();
			  linePaint.setAntiAlias(true);
			  linePaint.setStyle(Style.STROKE);
			  linePaint.setPathEffect(null);
			  linePaint.setStrokeWidth(2);
			  linePaint.setColor(volColor);
			  
			  double xPos = axisLeft + 1; // 起始位置点
			  float yPos = 0;
			  if (dayCount > 1) {
			        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
				          RecordList record = trendData.tickRecords[index];
				          for (int pos = 0; pos < pointsPerDay; pos++) { // 总点数
				            float xCoord = (float) xPos;
				            
				            if (record.size() > 0) {
				              Quote2 point = record.get(pos);
				              if (point == null) continue;
				              if (chartType == 1) {
				                yPos = (float) (bottomY - point.volume * yUnit);
				              } else {
				                yPos = (float) (bottomY - point.turnover * yUnit);
				              }

				              // A zero value puts yPos on bottomY, which fails the strict check,
				              // so empty minutes draw nothing.
				              if (yPos >= lowerThirdY && yPos < bottomY) {
				                canvas.drawLine(xCoord, yPos, xCoord, bottomY, linePaint);
				              }
				            }
				            // Earlier-day x advances for every slot, including those of empty
				            // records, so each day keeps its full width; the continue for a null
				            // point skips the advance.
				            xPos = xPos + pxPerPoint;
				          }
			        }
			  }
			  
			  // Today's bars start at the left edge of the last day slot, and x advances only for
			  // non-null points.
			  xPos = axisLeft + 1 + pxPerPoint * pointsPerDay * (dayCount - 1);
			  for (int i = 0; i < pointCount; i++) { // 当日数据
				  float xCoord = (float) xPos;
				  Quote2 point = trendData.getPoint(i);
				  if (point != null) {

					if (chartType == 1) {
						yPos = (float) (bottomY - point.volume * yUnit);
					} else {
						yPos = (float) (bottomY - point.turnover * yUnit);
					}

					if (yPos >= lowerThirdY && yPos < bottomY) {
					  canvas.drawLine(xCoord, yPos, xCoord, bottomY, linePaint);
					}
					xPos = xPos + pxPerPoint;
				  }
			  }
		}
		/**
		 * Draws each point's ratio as a line in the lower band, scaled so the largest ratio across
		 * today and the loaded earlier days reaches the top. Zero ratios are skipped, so the line
		 * joins across them.
		 */
		protected void drawRatio(Canvas canvas) {
		    int maxValue = 0;
		    for (int i = 0; i < pointCount; i++) {
		      Quote2 point = trendData.getPoint(i);
		      if (point != null) {
		        maxValue = Math.max(point.ratio, maxValue);
		      }
		    }
		    
		    if (dayCount > 1) {
		        for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
		          RecordList record = trendData.tickRecords[index];
		          for (int pos = 0; pos < record.size(); pos++) {
		            Quote2 point = record.get(pos);
		            if (point != null) {
		              maxValue = Math.max(point.ratio, maxValue);
		            }
		          }
		        }
		    }
		    
		    paint.setColor(0xFFEEEC81);
		    paint.setTextSize(fontSize);
		    paint.setTextAlign(Align.RIGHT);
		    // Left labels show half the maximum at the middle of the band and the maximum at its
		    // top, both passed to formatScaled with 2.
		    int yCoord = (lowerThirdY + bottomY) / 2 - (int) (textHeight / 3.0);
		    StockFormatter.drawAlignedText(canvas,
		        DataUtil.formatScaled(maxValue / 2, 2), 0, axisLeft - 2, yCoord, 0, paint);
		    String textVal = DataUtil.formatScaled(maxValue, 2);
		    yCoord = lowerThirdY - (int) (textHeight / 3.0);
		    StockFormatter.drawAlignedText(canvas, textVal, 0, axisLeft - 2, yCoord, 0, paint);
			paint.setTextAlign(Align.LEFT);
			paint.setColor(0xFFEEEC81);

			int lbV = 0;
		    Quote2 dataPoint = getPointAt(selectedIndex);
		    if (selectedIndex >= 0 && selectedIndex < totalCount && dataPoint != null) {
		    	lbV = dataPoint.ratio;
		    }
		    
		    StockFormatter.drawAlignedText(canvas, "量比: " + DataUtil.formatScaled((long) (lbV), 2), axisLeft + 5, axisRight, upperThirdY, lowerThirdY, paint);
		      
		    double yUnit = 0;
		    if (maxValue > 0) {
		    	yUnit = (double) (bottomY - lowerThirdY - 1) / maxValue;
		    }
			float xPos = axisLeft + 1; // 起始位置点
			float yPos = 0;
			boolean first = true;
			Path ratioPath = new Path();
			if (dayCount > 1) {
				  for (int index = trendData.getTickCount() - 1; index >= 0; index--) {
					  RecordList record = trendData.tickRecords[index];
				      for (int pos = 0; pos < pointsPerDay; pos++) { // 总点数
					    if (record.size() > 0) {
				          Quote2 point = record.get(pos);
				          if (point == null) continue;
				          // A zero ratio advances x without adding a point.
				          if (point.ratio == 0) {
		                    xPos = (float) (xPos + pxPerPoint);
		                    continue; // 如果是0的话，直接跳过
				          } else {
		                    yPos = bottomY - 1 - (int) (point.ratio * yUnit + 0.5);
				          }
		                  if (first == true) {
		                      first = false;
		                      ratioPath.moveTo(xPos, yPos);
		                   } else {
		                  	   // After the first point, a point joins the path only when it lies
		                  	   // strictly inside the band; otherwise it is dropped while x still
		                  	   // advances.
		                  	   if (yPos > lowerThirdY && yPos < bottomY) {
		                            ratioPath.lineTo(xPos, yPos);
		                  	   }
		                   }
					    }
					    xPos = (float) (xPos + pxPerPoint);
				      }
				  }
			}
			  
			// Today's points start at the left edge of the last day slot.
			xPos =  (float) (axisLeft + 1 + pxPerPoint * pointsPerDay * (dayCount - 1));
			for (int i = 0; i < pointCount; i++) { // 当日数据
				Quote2 point = trendData.getPoint(i);
				if (point.ratio == 0) {
				    xPos = (float) (xPos + pxPerPoint);
		            continue; // 如果是0的话，直接跳过
				} else {
				    yPos = bottomY - 1 - (int) (point.ratio * yUnit + 0.5);
				}
			    if (first == true) {
			        first = false;
			        ratioPath.moveTo(xPos, yPos);
			   } else {
			  	   if (yPos > lowerThirdY && yPos < bottomY) {
			               ratioPath.lineTo(xPos, yPos);
			  	   }
			   }
			   xPos = (float) (xPos + pxPerPoint);
			}
			
			Paint linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStyle(Style.STROKE);
			linePaint.setPathEffect(cornerEffect);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(lbColor);

			canvas.drawPath(ratioPath, linePaint);
		}
		/**
		 * Any event inside the price area selects the slot under the finger and shows the detail
		 * panel. An ACTION_UP inside the lower band advances chartType. An ACTION_UP anywhere else
		 * hides the panel.
		 */
		public void handleTouch(MotionEvent event) {
		      int xCoord = (int) (event.getX());
		      int yCoord = (int) (event.getY());
		      int midVal = (axisLeft + axisRight) / 2; // 得到中间值
		      // selX is the x of the previous selection; it is used to detect when the panel must
		      // switch sides.
		      int selX = (int) (axisLeft + 1 + pxPerPoint * selectedIndex);

		      if (xCoord > axisLeft && xCoord < axisRight && yCoord > topY && yCoord < upperThirdY) {
                // Example: pxPerPoint 2.5 and a touch 100 px right of axisLeft select index 40. A
                // touch past the last point, or a pxPerPoint of 0 that makes the quotient
                // infinite, selects totalCount - 1.
                double index = (xCoord - axisLeft) / pxPerPoint;
                if (index >= 0 && index < totalCount) {
                  selectedIndex = (int) index;
                } else {
                  selectedIndex = totalCount - 1;
                }

		        // When the selection crosses the middle of the plot, the panel is removed so
		        // showTrendInfo re-adds it on the opposite side.
		        if ((selX < midVal && xCoord >= midVal) || (selX >= midVal && xCoord < midVal)) { // 动态调整详情
		          if (trendInfoView != null) {
		            removeView(trendInfoView);
		            trendInfoView = null;
		            trendInfoShown = false;
		          }
		        }

		        showTrendInfo();
		        invalidate();
		      } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (xCoord > axisLeft && xCoord < axisRight && yCoord > lowerThirdY && yCoord < bottomY) {
                  // The first matching rule wins. In extendedMode, a suspended instrument past 10
                  // goes to 9 and others past 8 go to 6. If neither of those matches, non-bond
                  // derivatives return to 1 past 5 and skip 3, bonds and options always reset to
                  // 1, and everything else returns to 1 past 3.
                  chartType = chartType + 1;
          		  if (extendedMode && trendData.isSuspended() && chartType > 10) {
          			  chartType = 9;
          		  } else if (extendedMode && !trendData.isSuspended() && chartType > 8) {
          			  chartType = 6;
          		  } else if (trendData.isDerivative() && !trendData.isBond()) {
          		      if(chartType > 5) {
          		    	  chartType = 1;
          		      } else if (chartType == 3) {
          		    	chartType = chartType + 1;
          		      }
          		  } else if (trendData.isBond() || trendData.isOption()) {
      		    	chartType = 1;
          		  } else {
	          		  if(chartType > 3) {
	          			  chartType = 1;
	          		  }
          		  }
                       
                  invalidate();
                } else {
                  hideTrendInfo();
                  invalidate();
                }
		      }
		  }
	}
	/**
	 * app is assigned before init because init creates TLineView, whose own init reads app.
	 */
	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true); // 获取焦点
		setFocusableInTouchMode(true); // 触摸模式下可获取焦点
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		init();
	}
	public TrendView(Context context) {
		super(context);
		setFocusable(true); // 获取焦点
		setFocusableInTouchMode(true); // 触摸模式下可获取焦点
		app = (QLMobile) context.getApplicationContext();
	    this.context = context;
		init();
	}

	public void setViewEventListener(ItemClickCallback callback) {
		viewEventListener = callback;
	}

    public void resetChartType() { chartType = 1; }

	/**
	 * Re-fetches the stock and clears the earlier-day records; the chart is not recomputed until a
	 * refresh or a layout change.
	 */
	public void clearData() {
		trendData = app.getMarketStock();
		trendData.resetTicks();
	}

	/**
	 * Builds the children in a required order: dimensions and fontSize first, then TLineView,
	 * whose init loads the trendData that createSwitchPopup reads, then the segment control in the
	 * top strip, and the popup last.
	 */
	private void init() {
		gestureDetector = new GestureDetector(this); // 手势监听
		setOnTouchListener(this);
		
		// Segment width depends on orientation; any other orientation value keeps the default
		// width.
		int rotation = getResources().getConfiguration().orientation;
		if (rotation == Configuration.ORIENTATION_PORTRAIT) {
			segWidth = (int)getResources().getDimension(R.dimen.t_segwidth);
		} else if (rotation == Configuration.ORIENTATION_LANDSCAPE) {
			segWidth = (int)getResources().getDimension(R.dimen.segwidth_l);
		}
		
		segHeight = (int)getResources().getDimension(R.dimen.segheight);
		topHeight = (int)getResources().getDimension(R.dimen.topheight);
		techLineHeight = (int)getResources().getDimension(R.dimen.techline_h);
		techBtnWidth = (int)getResources().getDimension(R.dimen.techbtn_w);
		techBtnHeight = (int)getResources().getDimension(R.dimen.techbtn_h);

		fontSize = getResources().getDimension(R.dimen.font_small);
		textHeight = StockFormatter.measureTextHeight(fontSize);
		
		lineView = new TLineView(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		addView(lineView, params);
		
		segmentControl = new SegmentControl(context, 4);
		segmentControl.setWidth(segWidth, segHeight, 5);
		segmentControl.setTextSize(fontSize);
		segmentControl.setBackground(R.drawable.seg_bg);
		segmentControl.createButton("当日", R.drawable.bg_trans,
				R.drawable.seg_btn_s, R.drawable.seg_btn_h, 101);
		segmentControl.createButton("2日", R.drawable.bg_trans,
				R.drawable.seg_btn_s, R.drawable.seg_btn_h, 102);
		segmentControl.createButton("3日", R.drawable.bg_trans,
				R.drawable.seg_btn_s, R.drawable.seg_btn_h, 103);
		segmentControl.createButton("4日", R.drawable.bg_trans,
				R.drawable.seg_btn_s, R.drawable.seg_btn_h, 104);
		segmentControl.createButton("5日", R.drawable.bg_trans,
				R.drawable.seg_btn_s, R.drawable.seg_btn_h, 105);
		segmentControl.setSelectedIndex(0);
		segmentControl
				.setOnSegmentChangedListener(new SegmentControl.SegmentChangeListener() {
					public void onSegmentSelected(int sel) {
						 // Button ids 101–105 give day counts 1–5; for example, id 103 gives 3.
						 int dayCount = sel + 1 - 101;
					        if (lineView.dayCount != dayCount) {
					            // Shrinking while earlier days are loaded only trims tickCount to
					            // dayCount - 1 and redraws from the records in hand. Any other
					            // change also notifies viewEventListener with the button id.
					            // Example: going from 3 days to 2 sets tickCount 1 without a
					            // callback; going from 1 day to 4 sets tickCount 3 and calls back
					            // with 104.
					            if (lineView.dayCount > dayCount && trendData.getTickCount() > 0) {
					              trendData.tickCount = dayCount - 1;
					              // hideTrendInfo runs before the refresh, so computeData moves
					              // the selection to the newest slot.
					              hideTrendInfo();
					              lineView.dayCount = dayCount;
					              lineView.refresh();
					            } else {
					              hideTrendInfo();
					              trendData.tickCount = dayCount - 1;
					              lineView.dayCount = sel + 1 - 101;
					              lineView.refresh();
					              viewEventListener.onItemClicked(TrendView.this,
										sel);
					            }
					          }
					}
				});
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(segWidth,
				segHeight, Gravity.LEFT);
		// The top margin centres the control vertically in the topHeight strip.
		params1.setMargins(5, (topHeight - segHeight) / 2, 0, 0);
		addView(segmentControl, params1);		
		// Needs trendData, which TLineView's init has just set.
		createSwitchPopup();
		chartType = 1;
	}
	
	private void showTechButton() {
		if (techButton == null) {
			techButton = new IButton(context, 1,
					IButton.STYLE_IMAGE);
			techButton.setPressedDrawable(R.drawable.btn_tech_h);
			techButton.setDefaultDrawable(R.drawable.btn_tech);
			techButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				  // Rebuilt on every click so its item set follows the current instrument type,
				  // then opened with the active chartType preselected.
				  createSwitchPopup();
				  switchPopup.select(chartType);
				  switchPopup.showAtLocation(lineView, Gravity.CENTER, 60, 0);
				}
					
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					techBtnWidth, techBtnHeight, Gravity.RIGHT);
			// Sits 2 px below upperThirdY in the text strip, inset from the right by the
			// percent-label column plus 5 px.
			params.setMargins(0, lineView.upperThirdY + 2, lineView.rightX - lineView.axisRight + 5, 0);
			addView(techButton, params);
		}
	}
	
	private void hideTechButton() {
		if (techButton != null) {
			removeView(techButton);
			techButton = null;
		}
	}
	/**
	 * The third constructor argument is 4 for bonds and options, 6 for other derivatives and 1
	 * otherwise. Choosing an item closes the popup, stores its index as chartType and redraws only
	 * the chart.
	 */
	private void createSwitchPopup() {
	      // 切换图表状态
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      View v = inflater.inflate(R.layout.pop_switch_btn, null, false);
	      if (trendData.isBond() || trendData.isOption()) {
	        switchPopup = new IndicatorSwitchPopup(context, v, 4);
	      } else if (trendData.isDerivative() && !trendData.isBond()) {
		    switchPopup = new IndicatorSwitchPopup(context, v, 6);
	      } else {
	        switchPopup = new IndicatorSwitchPopup(context, v, 1);
	      }
	      switchPopup.setListener(new IndicatorSwitchPopup.SelectionListener() {
	        public void onSelected(int index) {
	      	  switchPopup.dismiss();
	          chartType = index;
	          lineView.invalidate();
	        }
	      });
	}
	/**
	 * Recomputes and redraws, then refills the panel for the kept selection if the panel is open.
	 */
	public void refreshChart() {
	    lineView.refresh();
	    
	    if (trendInfoShown) {
	      showTrendInfo();
	    }
	  }
	
	/**
	 * An invalid selection hides the panel instead. The panel view is inflated once and attached
	 * only when not already shown, but its contents are refilled on every call.
	 */
	public void showTrendInfo() { // 显示详情窗口
	    Quote2 dataPoint = lineView.getPointAt(selectedIndex);
	    if (selectedIndex < 0 || selectedIndex >= totalCount || dataPoint == null) {
	      hideTrendInfo();
	      return;
	    }

	    if (trendInfoView == null) {
	      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      trendInfoView = (PopTrendInfo) inflater.inflate(R.layout.pop_trendinfo, null); // 加载对应的布局
	      
	      popupParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT);
	      trendInfoView.setOnClickListener(popupClickListener);	       
	    }
	    
	    if (!trendInfoShown) {
	      int yCoord = lineView.topY;
	      int xCoord = lineView.axisLeft;
	      int baseX = (int) (xCoord + 1 + lineView.pxPerPoint * selectedIndex);
	      
	      // determine which side of the screen the detailed window should reside
	      int xSplit = (lineView.axisLeft + lineView.axisRight) / 2;
	      // The panel is placed opposite the selection: a selection right of centre puts it at
	      // axisLeft, otherwise it is anchored right with a margin equal to the right label
	      // column.
	      if (baseX > xSplit) { // 判断是不是大于中间值,true为放在左边
	        popupParams.gravity = Gravity.LEFT;
	        popupParams.setMargins(xCoord, yCoord, 0, 0); // 左边距
	      } else {
	        popupParams.gravity = Gravity.RIGHT;
	        xCoord = lineView.rightX - lineView.axisRight;
	        popupParams.setMargins(0, yCoord, xCoord, 0); // 右边距
	      }
	      addView(trendInfoView, popupParams);
	    }
	    
	    trendInfoShown = true;
	    // Bonds are tested first, so the derivative branch receives only non-bond derivatives;
	    // forex, options and everything else follow.
	    if (trendData.isBond()) {
	    	trendInfoView.setBondData(trendData, dataPoint, lineView.getTimeLabel(selectedIndex));
	    } else if (trendData.isDerivative() && !trendData.isBond()) { //期货不是债券
	        trendInfoView.setDerivativeData(trendData, dataPoint, lineView.getTimeLabel(selectedIndex));
	    } else if (trendData.isForex()) { //外汇
	    	trendInfoView.setForexData(trendData, dataPoint, lineView.getTimeLabel(selectedIndex));
	    } else if (trendData.isOption()) { //期权
	    	trendInfoView.setOptionData(trendData, dataPoint, lineView.getTimeLabel(selectedIndex));
	    } else {  //无差别弹出框
	    	trendInfoView.setData(trendData, dataPoint, lineView.getTimeLabel(selectedIndex));
	    }
	}
	
	/**
	 * Acts only when a panel exists: it resets selectedIndex to pointCount - 1, detaches the view
	 * and clears the flag, so the next computeData selects the newest slot again.
	 */
	public void hideTrendInfo() {  // 隐藏详情悬浮窗口
	    if (trendInfoView != null) {
	      selectedIndex = pointCount - 1;
	      removeView(trendInfoView);
	      trendInfoView = null;
	      trendInfoShown = false;
	    }
	}
	public void resetDaySelection() {
		segmentControl.setSelectedIndex(0);
	}
	
	/**
	 * Returning true lets the detector report ACTION_DOWN as handled, which keeps the rest of the
	 * gesture coming to onTouch.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		lineView.handleTouch(event);
		// handleTouch sees every event first; the detector's result decides whether the rest of
		// the gesture is delivered.
		return gestureDetector.onTouchEvent(event);
	}

}
