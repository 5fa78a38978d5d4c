/*
 * Draws three horizontal rounded bars for the up, same and down counts, from top to bottom in red,
 * gray and green, each labelled with its number in white. Callers set the three strings and then
 * call refresh. onDraw parses the strings, scales each bar against their total, and draws nothing
 * until all three are set.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LargeGraphView extends View {

	private String up;
	private String down;
	private String same;

	private Paint paint;
	private RectF rect;

	public LargeGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LargeGraphView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		rect = new RectF();
		paint.setAntiAlias(true);
		paint.setTextSize(18);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		int upInt;
		int downInt;
		int sameInt;
		int upPixel;
		int downPixel;
		int samePixel;
		int maxPixel;
		int maxTotal = 200;
		int minTotal = 20;
		float textVertOffset;

		// Negative strings are replaced by "0" and written back to the fields, so the getters then
		// return "0". Any other non-numeric text makes Integer.parseInt throw.
		if(up == null || down == null || same == null)
			return;

		if(up.startsWith("-")) {
			up = "0";
		}

		if(down.startsWith("-")) {
			down = "0";
		}

		if(same.startsWith("-")) {
			same = "0";
		}
		
		upInt = Integer.parseInt(up);
		downInt = Integer.parseInt(down);
		sameInt = Integer.parseInt(same);
		
		int total = upInt + downInt + sameInt;
		maxPixel = getWidth();
		// When all counts are zero, each bar gets only the 20-pixel minimum.
		if(total == 0) {
			upPixel = minTotal;
			downPixel = minTotal;
			samePixel = minTotal;
		}
		else {
			// Each bar is its share of 200 pixels plus a 20-pixel floor, capped at the view width.
			// For up 30, down 10 and same 10 on a 160-wide view, up is 30*200/50 = 120, plus 20 =
			// 140, and down and same are 40 + 20 = 60. On a 100-wide view, up would be capped to
			// 100.
			upPixel = (int) (upInt * maxTotal / total);
			upPixel = (upPixel + minTotal >= maxPixel) ? maxPixel : upPixel + minTotal;
			downPixel = (int) (downInt * maxTotal / total);
			downPixel = (downPixel + minTotal >= maxPixel) ? maxPixel : downPixel + minTotal;
			samePixel = (int) (sameInt * maxTotal / total);
			samePixel = (samePixel + minTotal >= maxPixel) ? maxPixel : samePixel + minTotal;
		}
		
		// With text size 18, the baseline sits 14 pixels below each bar's top, so the label falls
		// inside the 15-pixel-tall bar.
		textVertOffset = paint.getTextSize() - 4;
		rect.set(0, 5, upPixel, 5 + 15); 
		paint.setColor(0xFFF44949);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(up, 5, rect.top + textVertOffset, paint);
		
		rect.set(0, 30, samePixel, 45);
		paint.setColor(0xFF555555);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(same, 5, rect.top + textVertOffset, paint);

		rect.set(0, 55, downPixel, 70);
		paint.setColor(0xFF339900);
		canvas.drawRoundRect(rect, 5, 5, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(down, 5, rect.top + textVertOffset, paint);

	}
	
	public void refresh() {
		invalidate();
	}
	
	/**
	 * Requests a redraw on every layout pass so the bars follow the new width.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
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
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));

	}
	
	/**
	 * Uses the exact size when one is given, the smaller of 160 and the limit under AT_MOST, and
	 * 160 otherwise; measureHeight does the same with 80.
	 */
	private int measureWidth(int measureSpec) {
		int result = 160;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	private int measureHeight(int measureSpec) {
		int result = 80;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}

	/**
	 * @return the up
	 */
	public String getUp() {
		return up;
	}

	/**
	 * @param up the up to set
	 */
	public void setUp(String up) {
		this.up = up;
	}

	/**
	 * @return the down
	 */
	public String getDown() {
		return down;
	}

	/**
	 * @param down the down to set
	 */
	public void setDown(String down) {
		this.down = down;
	}

	/**
	 * @return the same
	 */
	public String getSame() {
		return same;
	}

	/**
	 * @param same the same to set
	 */
	public void setSame(String same) {
		this.same = same;
	}
}
