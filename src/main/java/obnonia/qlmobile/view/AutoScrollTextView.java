/*
 * Draws its text itself as a marquee that slides leftwards while scrolling is on, and a tap on the
 * view toggles scrolling. setupText must be called before the view is drawn, because it captures
 * the text, the TextView's paint and the geometry that onDraw uses. onDraw then draws at a shifted
 * x and, while scrolling, invalidates itself to drive the next frame.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class AutoScrollTextView extends TextView implements View.OnClickListener {

	public static final String TAG = AutoScrollTextView.class.getSimpleName();

	private float textWidth = 0f;
	private float startX = 0f;
	private float scrollX = 0.0f;
	private float baseline = 0f;
	private float endX = 0f;
	private float resetX = 0f;
	public boolean scrolling = false;
	private Paint paint = null;
	private CharSequence text = "";
	private float speed = 1f;
	private int textColor = Color.YELLOW;

	public AutoScrollTextView(Context context) {
		super(context);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AutoScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public int getTextColor() {
		return this.textColor;
	}

	/**
	 * Only stores the colour for getTextColor; the paint gets its colour from the argument passed
	 * to setupText.
	 */
	@Override
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public float getSpeed() {
		return this.speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	private void initView() {
		this.setOnClickListener(this);
	}

	public void setupText(float startX, int textColor) {
		this.text = super.getText();
		this.paint = super.getPaint();
		this.text = getText().toString();
		this.textWidth = paint.measureText(text.toString());
		this.startX = startX;
		// Example: width 100 and startX 20 give endX 120 and resetX 220, so drawing starts at x
		// 20. The text moves left by speed pixels per frame, and once scrollX passes 220 (x below
		// -100, text fully off the left) scrollX returns to 100 and the text reappears at x 20.
		this.scrollX = this.textWidth;
		this.endX = this.startX + textWidth;
		this.resetX = this.startX + textWidth * 2;
		this.baseline = getTextSize() + getPaddingTop();
		this.textColor = textColor;
		this.paint.setColor(textColor);
	}

	public void startScrolling() {
		this.scrolling = true;
		invalidate();
	}

	public void stopScrolling() {
		this.scrolling = false;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawText(text, 0, text.length(), endX - scrollX, baseline, paint);
		if (scrolling) {
			scrollX += speed;
			if (scrollX > resetX) {
				scrollX = textWidth;
			}
			invalidate();
		}
	}

	@Override
	public void onClick(View v) {
		if (scrolling) {
			stopScrolling();
		} else {
			startScrolling();
		}
	}

}
