/*
 * Draws three stacked horizontal bars for rising, unchanged and falling counts given as strings,
 * each in its own colour with its number written over it. The bars are drawn only when all three
 * values are non-null. The setters do not redraw, so a call to refresh or a layout pass, which
 * calls refresh, is needed. Without exact size constraints the view measures 100 by 50 px.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 涨、平、跌三个数值的横向条形图
 */
public class GraphView extends View {

	private Paint paint;

	private RectF barRect;

	private String upValue;

	private String downValue;

	private String sameValue;

	public GraphView(Context context) {
		super(context);
		initPaint();
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		barRect = new RectF();
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (upValue != null && downValue != null && sameValue != null) {
			// A value starting with a minus sign is replaced by "0" in the field itself, so its
			// getter returns "0" from then on; any other non-integer string makes parseInt throw.
			if (upValue.startsWith("-")) {
				upValue = "0";
			}
			if (downValue.startsWith("-")) {
				downValue = "0";
			}
			if (sameValue.startsWith("-")) {
				sameValue = "0";
			}
			int up = Integer.parseInt(upValue);
			int same = Integer.parseInt(sameValue);
			int down = Integer.parseInt(downValue);
			int sum = up + same + down;
			int top = 5;
			int height = 10;
			int padding = 15;
			int minWidth = 18;
			int barUpWidth = minWidth;
			int barSameWidth = minWidth;
			int barDownWidth = minWidth;
			int width = getWidth();
			if (sum == 0) {
				barUpWidth = minWidth;
				barDownWidth = minWidth;
				barSameWidth = minWidth;
			} else {
				// Width is the value's share in percent plus an 18 px minimum, capped at the view
				// width. Up 30, same 10 and down 60 give 48, 28 and 78 px, and all-zero values
				// give 18 px each.
				barUpWidth = Math.min(up * 100 / sum + minWidth, width);
				barDownWidth = Math.min(down * 100 / sum + minWidth, width);
				barSameWidth = Math.min(same * 100 / sum + minWidth, width);
			}
			// Puts each number's baseline textSize - 2 below its bar's top.
			float space = paint.getTextSize() - 2;
			barRect.set(0, top, barUpWidth, top + height);
			paint.setColor(0xfff44949);
			canvas.drawRoundRect(barRect, 5, 5, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(upValue, 5, barRect.top + space, paint);
			// Bars step down by 15 px, so their tops are at 5, 20 and 35.
			top += padding;
			paint.setColor(0xff555555);
			barRect.set(0, top, barSameWidth, top + height);
			canvas.drawRoundRect(barRect, 5, 5, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(sameValue, 5, barRect.top + space, paint);
			top += padding;
			paint.setColor(0xff339900);
			barRect.set(0, top, barDownWidth, top + height);
			canvas.drawRoundRect(barRect, 5, 5, paint);
			paint.setColor(0xffffffff);
			canvas.drawText(downValue, 5, barRect.top + space, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		refresh();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY uses the given size, AT_MOST takes the smaller of it and 100, and UNSPECIFIED takes
	 * 100; measureHeight does the same with 50.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(100, specSize);
		} else {
			result = 100;
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(50, specSize);
		} else {
			result = 50;
		}
		return result;
	}

	public void refresh() {
		invalidate();
	}

	public String getUp() {
		return this.upValue;
	}

	public void setUp(String upValue) {
		this.upValue = upValue;
	}

	public String getDown() {
		return this.downValue;
	}

	public void setDown(String downValue) {
		this.downValue = downValue;
	}

	public String getSame() {
		return this.sameValue;
	}

	public void setSame(String sameValue) {
		this.sameValue = sameValue;
	}

}
