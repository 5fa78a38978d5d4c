/*
 * Adds a rubber-band pull to ScrollView. At the top or bottom limit, finger movement shifts the
 * single child's layout instead of scrolling. On release the child is laid back at its recorded
 * position with a 500 ms translate animation. originalBounds doubles as the over-scroll flag,
 * being non-empty only between the first edge drag and the rebound. The layout XML must give it
 * one child, which onFinishInflate takes.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 扩展<code>ScrollView</code>实现自定义弹性效果
 */
public class ElasticScrollView extends ScrollView {

	private View contentView;

	private TranslateAnimation reboundAnimation;

	private float lastTouchY;

	private Rect originalBounds = new Rect();

	public ElasticScrollView(Context context) {
		super(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		this.reboundAnimation = new TranslateAnimation(0, 0, contentView.getTop(),
				originalBounds.top);
		reboundAnimation.setDuration(500);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.onTouchEvent(event);
		}
		handleTouch(event);
		return super.onTouchEvent(event);
	}

	public void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (isOverScrolled()) {
				rebound();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 移动一次的距离
			float lastY = lastTouchY;
			float nowY = event.getY();
			// Positive when the finger moves up; the content then shifts by that same amount.
			int dy = (int) (lastY - nowY);
			lastTouchY = nowY;
			if (isAtEdge()) {
				// Recorded only on the first edge move, so later moves keep the resting position.
				if (originalBounds.isEmpty()) {
					originalBounds.set(contentView.getLeft(), contentView.getTop(),
							contentView.getRight(), contentView.getBottom());
				}
				contentView.layout(contentView.getLeft(), contentView.getTop() - dy,
						contentView.getRight(), contentView.getBottom() - dy);
			} else {
				scrollBy(0, dy);
			}
			break;
		}
	}

	public void rebound() {
		contentView.startAnimation(reboundAnimation);
		contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right,
				originalBounds.bottom);
		originalBounds.setEmpty();
	}

	public boolean isOverScrolled() {
		return !originalBounds.isEmpty();
	}

	public boolean isAtEdge() {
		// Largest scroll offset: content 1500 tall in an 800 view gives 700, so the edge test
		// holds at 0 and at 700.
		int delta = contentView.getMeasuredHeight() - getHeight();
		int y = getScrollY();
		return (y == 0 || y == delta) ? true : false;
	}

	/**
	 * How far the content is pulled up past its resting bottom, negative when pulled down, 0 when
	 * not over-scrolled.
	 */
	public int getDeltaY() {
		if (!originalBounds.isEmpty()) {
			return originalBounds.bottom - contentView.getBottom();
		}
		return 0;
	}
}
