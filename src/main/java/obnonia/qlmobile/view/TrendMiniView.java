/*
 * Draws a small intraday price chart for one Quote: price labels on the left, and a line through
 * the quote's points over a stretched background bitmap. computeScale turns the view bounds and
 * the quote into a horizontal step and a vertical price scale, and onDraw only reads those stored
 * values. For that reason refresh recomputes the scale and then invalidates whenever the quote or
 * the layout changes. The vertical axis is centred on the last close, and the largest price move
 * from it is mapped to about half the height.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.Quote2;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;

public class TrendMiniView extends View {
    private Context context;
    private Paint paint; 
    private Paint textPaint; // 文本画笔
    private int labelHeight = 0; // 标签文本高度
    private int left = 0;
    private int right = 0;
    private int labelWidth = 0; // 标签文本宽度
    private int plotWidth = 0; // 绘图区宽度
    private int top = 0;
    private int midY = 0; // 绘图区中间y轴坐标
    private int bottom = 0;
    private double xStep = 0; // X轴步长
    private double yScale = 0; // Y轴放大倍数
    private Rect bounds; // 控件的边框
    /**
     * Holds the largest price distance from the last close, not an absolute price; the labels add
     * it to the last close and subtract it from it.
     */
    private int priceRange; // Y轴最大值
    private float textSize;
    private PathEffect cornerEffect;
    private int pointCount;
    private int lineColor;
    private Bitmap background;
    private Quote stockData; // 数据源
    
    public TrendMiniView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.context = context;
        init();
    }

    public TrendMiniView(Context context, Quote quote) {
        super(context);
        this.context = context;
        init();
        // The scale computed here uses empty bounds; onLayout recomputes it once the view has a
        // size.
        setStockData(quote);
    }

    public void setStockData(Quote quote) {
        stockData = quote;
        refresh();
    }

    private void init() {
        bounds = new Rect();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        paint = new Paint();

        cornerEffect = new CornerPathEffect(3);
        textSize = getResources().getDimension(R.dimen.font_xsmall);
        labelHeight = StockFormatter.measureTextHeight(textSize);
        
        lineColor = getResources().getColor(R.color.trend_mini);
        background = BitmapFactory.decodeResource(
        		            context.getResources(), R.drawable.bg_tline_simple);
    }

    private void computeScale() {
        left = bounds.left;
        right = bounds.right;

        textPaint.setTextSize(textSize);

        final String mostLabel = "12345.67";
        labelWidth = (int) textPaint.measureText(mostLabel);

        plotWidth = right - left - 2;

        // Vertical positions are local to the view: top is zero and bottom is the height, so a
        // 50-pixel-high view has midY 25.
        top = 0;
        bottom = bounds.bottom - bounds.top; // 控件高度
        midY = (top + bottom) / 2; // 中间y轴坐标

        if (stockData == null) {
            return;
        }
        int totalMinutes = stockData.getTotalMinutes();
        // With one minute or fewer, 241 is used so that xStep stays finite and positive.
        if (totalMinutes <= 1) {
            // 没有数据,取总分钟数为241
            totalMinutes = 241;
        }
        // Example: a 200-pixel-wide view with a 40-pixel label area gives plotWidth 198 and xStep
        // (198 - 40 - 1) / 241, about 0.65 pixels per point.
        xStep = (plotWidth - labelWidth - 1.0) / totalMinutes;

        priceRange = 0;

        pointCount = stockData.getPointCount();
        if (pointCount <= 0)
            return;

        final int[] digitDivisor = { 10000, 1000, 100, 10, 1 };
        // Starting from the quote's high and low makes the range cover them even if no point
        // reaches them; null points are skipped.
        int max = stockData.highPrice;
        int min = stockData.lowPrice;
        for (int i = 0; i < pointCount; ++i) {
            Quote2 point = stockData.getPoint(i);
            if (point != null) {
                max = Math.max(point.price, max);
                min = Math.min(point.price, min);
            }
        }
        // Each extreme is turned into its distance from the last close, and a value of zero or
        // less is left as it is. Example: a last close of 1000, a highest price of 1020 and a
        // lowest of 990 give distances of 20 and 10, and the larger one, 20, is kept.
        if(max > 0) {
        	max = max - stockData.lastClose;
        	if(max < 0) max = -max;
        }
        if(min > 0) {
        	min = stockData.lastClose - min;
        	if(min < 0) min = -min;
        }
        max = Math.max(min, max);

        // precision selects a divisor by index, so 0 gives 10000 and 4 gives 1; a precision
        // outside that range falls back to 100.
        int digit = 100;
        if (stockData.precision >= 0 && stockData.precision < digitDivisor.length) {
            digit = digitDivisor[stockData.precision];
        }

        // A flat series would give a zero range, so twice the divisor is used instead, for example
        // 200 when precision is 2.
        if (max == 0) {
            max = digit * 2;
        }
        // yScale maps one price unit to pixels, so that a move of max reaches one pixel inside the
        // top or bottom edge; with height 50 and max 20 it is 24 / 20 = 1.2. When max is not
        // positive, the previous yScale is kept.
        if (max > 0) {
            yScale = (bottom - midY - 1.0) / max;
        }

        priceRange = max;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout updates bounds and recomputes the scale, so a resized view gets a
        // fresh scale.
        if (changed) {
            bounds.set(left, top, right, bottom);
            refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = resolveWidth(widthMeasureSpec);
        int height = resolveHeight(heightMeasureSpec);
        
        setMeasuredDimension(width, height);
    }

    private int resolveWidth(final int widthMeasureSpec) {
        final int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final int specSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's size, AT_MOST limits the preferred 200 to the allowed size,
        // and UNSPECIFIED takes 200.
        int resultSize = specSize;
        final int desireSize = 200; // 期望大小
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                resultSize = Math.min(desireSize, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                resultSize = desireSize;
                break;
        }
        return resultSize;
    }
    
    private int resolveHeight(final int heightMeasureSpec) {
        final int specMode = MeasureSpec.getMode(heightMeasureSpec);
        final int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int resultSize = specSize;
        // Follows the same rules as resolveWidth, with a preferred height of 50.
        final int desireSize = 50; // 期望大小
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                break;
            case MeasureSpec.AT_MOST:
                resultSize = Math.min(desireSize, specSize);
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                resultSize = desireSize;
                break;
        }
        return resultSize;
    }
    
    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        drawContent(canvas);
    }

    public void refresh() {
        computeScale();
        invalidate();
    }

    /*
     * 绘制内容
     */
    private void drawContent(final Canvas canvas) {
        drawBackground(canvas);
        drawTrend(canvas);
    }

    /*
     * 绘制背景
     */
    protected void drawBackground(final Canvas canvas) {
        paint.setAntiAlias(false);
        paint.setColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        
        Rect rect = new Rect();
        // The bitmap is stretched from the right edge of the label area to plotWidth across the
        // full height.
        rect.set(labelWidth, top, plotWidth, bottom);
        canvas.drawBitmap(background, null, rect, paint);
    }
    
    /*
     * 绘制分时线
     */
    protected void drawTrend(final Canvas canvas) {
        if (stockData == null) {
            return;
        }

        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.RIGHT); // 文本右对齐
        textPaint.setColor(Color.WHITE);

        int y = top;
        // The labels are right-aligned two pixels left of the plot: one drawn for the last close,
        // then lastClose + priceRange at the top.
        StockFormatter.drawIntCellCore(canvas, labelWidth - 2, y, bottom,
                stockData.lastClose, 1, stockData.lastClose,
                stockData.precision, textPaint, false, stockData.unitType);
        y = top;
        StockFormatter.drawIntCell(canvas, labelWidth - 2, y, stockData.lastClose + priceRange, 1,
                stockData.lastClose, stockData.precision, textPaint, false);

        y = bottom - labelHeight;
        // The bottom label is lastClose - priceRange, floored at zero so it never shows a negative
        // price.
        int vv = stockData.lastClose > priceRange ? stockData.lastClose - priceRange : 0;
        StockFormatter.drawIntCell(canvas, labelWidth - 2, y, vv, 1,
                stockData.lastClose, stockData.precision, textPaint, false);

        // draw the price line
        pointCount = stockData.getPointCount();
        if (pointCount > 0) {
            Path pricePath = new Path();

            double xAxis = (double) labelWidth + 1;
            // Points are placed by index, not by time. The first non-null point sits at labelWidth
            // + 1 and each later one xStep further right; null points are skipped without moving
            // x.
            boolean isBegin = true;
            for (int i = 0; i < pointCount; ++i) {
                Quote2 cur = stockData.getPoint(i);
                if (cur == null)
                    continue;

                // Prices above the last close plot above midY; with midY 25, yScale 1.2 and a last
                // close of 1000, a price of 1020 lands at y = 25 - 24 = 1.
                float y1 = (float) (midY - (cur.price - stockData.lastClose) * yScale);
                if (isBegin == true) {
                    pricePath.moveTo((float) xAxis, y1);
                    isBegin = false;
                } else {
                    xAxis = xAxis + xStep;
                    pricePath.lineTo((float) xAxis, y1);
                }
            }

            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE); // 风格为只划线（空心）
            paint.setPathEffect(cornerEffect);
            paint.setStrokeWidth(1);
            paint.setColor(lineColor); // 分时线
            canvas.drawPath(pricePath, paint);
        }
    }
}
