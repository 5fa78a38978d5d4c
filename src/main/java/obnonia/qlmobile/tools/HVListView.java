/*
 * Lets a list scroll its columns sideways while keeping vertical scrolling. A drag that passes the
 * touch slop and moves more across than down switches to column scrolling. A single offset is then
 * applied to headerView and to the R.id.head view of each visible row. Call setWidth with the
 * total scrollable width, because the offset is clamped to the range from 0 to that width minus
 * the visible area.
 */
package obnonia.qlmobile.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * 可左右滑动的列表：表头 headerView 和每行的 R.id.head 部分一起横向滚动
 */
public class HVListView extends ListView {
	public static final int TOUCH_STATE_REST = 0;
	public static final int TOUCH_STATE_SCROLLING = 1;

	/**
	 * Reset on every ACTION_DOWN, so a gesture starts vertical and can become horizontal only
	 * during ACTION_MOVE.
	 */
	public int touchState = TOUCH_STATE_REST;
	public View headerView;

	private int width;
	private int offsetX;
	private float downX;
	private float downY;
	private float lastX;
	private int touchSlop;

	public HVListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 可滚动部分的总宽度 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void resetToFirstColumn() {
		offsetX = 0;
		applyOffset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Once locked into sideways scrolling, the gesture stays locked until the next down,
			// even if it later drifts vertically.
			if (touchState != TOUCH_STATE_SCROLLING && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				touchState = TOUCH_STATE_SCROLLING;
			}
			if (touchState == TOUCH_STATE_SCROLLING) {
				// Dragging the finger 10px left gives +10, which reveals columns further right.
				scrollColumns((int) (lastX - ev.getX()));
				lastX = ev.getX();
				// Consuming the move here keeps ListView from also scrolling vertically.
				return true;
			}
			lastX = ev.getX();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void scrollColumns(int dx) {
		// Example: a list 480 wide with the header's left at 100 gives a visible width of 380, and
		// a width of 1000 gives a max of 620. A width of 300 gives a max of 0, so nothing moves.
		int visible = getWidth() - (headerView != null ? headerView.getLeft() : 0);
		int max = Math.max(0, width - visible);
		offsetX = Math.max(0, Math.min(max, offsetX + dx));
		applyOffset();
	}

	private void applyOffset() {
		if (headerView != null) {
			headerView.scrollTo(offsetX, 0);
		}
		for (int i = 0; i < getChildCount(); i++) {
			View head = getChildAt(i).findViewById(R.id.head);
			if (head != null) {
				head.scrollTo(offsetX, 0);
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows laid out or recycled during vertical scrolling get the current offset here.
		applyOffset();
	}
}
