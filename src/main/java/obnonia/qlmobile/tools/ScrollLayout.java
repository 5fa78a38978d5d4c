/*
 * Lays its children side by side and pages between them by scrolling. Each child is measured with
 * the layout's own specs. A touch is intercepted once a horizontal move passes the touch slop, or
 * while a snap is still animating. onTouchEvent then drags the content, and on release it picks a
 * page from the fling speed or from the nearest page. snapToScreen animates through scroller,
 * which computeScroll steps each frame, while setToScreen jumps at once; both tell listener only
 * when the page really changes.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页布局：每个子视图占满一屏，左右滑动翻页
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * In pixels per second, because the velocity is computed with units of 1000. A faster release
	 * turns one page whatever the drag distance.
	 */
	private static final int SNAP_VELOCITY = 600;

	public interface PageChangeListener {
		void onScreenChanged(int whichScreen);
	}

	public PageChangeListener listener;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentScreen = 0;
	private int touchSlop;
	private float lastMotionX;
	private boolean dragging = false;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps currentScreen in view after a resize: page 2 at a width of 480 scrolls to 960.
		scrollTo(currentScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	// 滑动到指定屏
	public void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1, and the outer max turns it into 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration is 2 ms per pixel, so a full 480px page animates for 960 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			invalidate();
		}
		// currentScreen changes when the snap starts, not when the animation ends.
		changeScreen(whichScreen);
	}

	// 直接跳到指定屏
	public void setToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(whichScreen * getWidth(), 0);
		changeScreen(whichScreen);
	}

	private void changeScreen(int whichScreen) {
		// Repeated snaps to the same page do not call listener again.
		if (whichScreen != currentScreen) {
			currentScreen = whichScreen;
			if (listener != null) {
				listener.onScreenChanged(whichScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A down during a running snap is intercepted at once, so the user can catch the
			// moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// child.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastMotionX - x), 0);
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which turns back to the previous
			// page.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				int width = getWidth();
				// Rounds to the nearest page: scrollX 700 at width 480 gives (700+240)/480 = 1. A
				// width of 0 keeps the current page.
				snapToScreen(width > 0 ? (getScrollX() + width / 2) / width : currentScreen);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}
}
