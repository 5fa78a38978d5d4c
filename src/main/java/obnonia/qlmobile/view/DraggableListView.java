/*
 * A ListView whose rows can be dragged to a new place or removed, reporting both through a
 * DragListener; without a listener it behaves as a plain list. onInterceptTouchEvent checks each
 * press. A press within the horizontal span of a row's iconimg view snapshots the row into a
 * floating window, and a press on its delete view reports removal. onTouchEvent then moves the
 * window with the finger, works out the drop slot and reshapes rows to open a gap there. On
 * release it removes the window, reports the move and restores every row's height.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class DraggableListView extends ListView {

	public interface DragListener {

		void onItemRemoved(int which);

		void onItemDropped(int from, int to);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		this.touchSlop = touchSlop;
	}

	private DragListener dropListener;

	private ImageView dragView;

	private int startPosition;

	private int currentPosition;

	private int touchOffsetY;

	/**
	 * Offset of the list from the screen top, taken as rawY minus y at the press; it turns list
	 * coordinates into the floating window's screen position.
	 */
	private int touchRawOffset;

	private WindowManager windowManager;

	private WindowManager.LayoutParams windowParams;

	/**
	 * Scratch rectangle reused for the grip and delete hit tests, the release rectangle and the
	 * per-child tests in pointToChildPosition, so its contents last only until the next use.
	 */
	private Rect hitRect = new Rect();

	private Bitmap dragBitmap;

	private int dragBackgroundColor = 0;

	private int listHeight;

	/**
	 * Set at drag start to min(y - touchSlop, height / 3) and max(y + touchSlop, height * 2 / 3);
	 * with height 900, a press at 500 and slop 16 they are 300 and 600.
	 */
	private int scrollUpperLimit;

	private int scrollLowerLimit;

	private final int touchSlop;

	/**
	 * Pixel sizes: a normal row is 64, the row marking the gap grows to 128, and drop slots are
	 * tested 64 px above the grabbed row's top.
	 */
	private int topOffset = 64;

	private int itemHeight = 64; // px

	private int gapHeight = 128; // px

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dropListener != null && dragView != null) {
			int action = ev.getAction();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				int x = (int) ev.getX();
				int y = (int) ev.getY();
				updateDrag(x, y);
				int target = getDropPosition(y);
				if (target >= 0) {
					if (action == MotionEvent.ACTION_DOWN || target != currentPosition) {
						currentPosition = target;
						adjustItemLayouts();
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				Rect rect = hitRect;
				dragView.getDrawingRect(rect);
				stopDrag();
				// A cancelled gesture is reported the same as a lift, and only when the slot lies
				// inside the adapter's range.
				if (dropListener != null && currentPosition >= 0
						&& currentPosition < getCount()) {
					this.dropListener.onItemDropped(startPosition, currentPosition);
				}
				resetItemLayout(false);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (dropListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				int x = (int) ev.getX();
				int y = (int) ev.getY();

				int itemNum = pointToPosition(x, y);
				if (itemNum == AdapterView.INVALID_POSITION) {
					break;
				}
				ViewGroup item = (ViewGroup) getChildAt(itemNum
						- getFirstVisiblePosition());
				touchOffsetY = y - item.getTop();
				touchRawOffset = (int) ev.getRawY() - y;
				View dragger = item.findViewById(R.id.iconimg);
				Rect hitRect = this.hitRect;
				hitRect.left = dragger.getLeft();
				hitRect.right = dragger.getRight();
				hitRect.top = dragger.getTop();
				hitRect.bottom = dragger.getBottom();
				// Only x is compared, so a press anywhere in the grip's column starts a drag.
				if (hitRect.left < x && x < hitRect.right) {
					item.setDrawingCacheEnabled(true);
					// Create a copy of the drawing cache so that it does not get recycled
					// by the framework when the list tries to clean up memory
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					startDrag(bitmap, y);
					currentPosition = itemNum;
					startPosition = currentPosition;

					listHeight = getHeight();
					int touchSlop = this.touchSlop;
					scrollUpperLimit = Math.min(y - touchSlop, listHeight / 3);
					scrollLowerLimit = Math.max(y + touchSlop, listHeight * 2 / 3);
					return false;
				}
				dragger = item.findViewById(R.id.delete);
				if (dragger != null) {
					hitRect.left = dragger.getLeft();
					hitRect.right = dragger.getRight();
					hitRect.top = dragger.getTop();
					hitRect.bottom = dragger.getBottom();
					if (hitRect.left < x && x < hitRect.right) {
						dropListener.onItemRemoved(itemNum);
						return false;
					}
				}
				dragView = null;
			}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, int y) {
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP;
		windowParams.x = 0;
		// Places the snapshot over the row: row top 200, a press at 230 and the list at screen 100
		// give touchOffsetY 30, touchRawOffset 100 and window y 300.
		windowParams.y = y - touchOffsetY + touchRawOffset;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating copy to the list below it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		v.setBackgroundColor(dragBackgroundColor);
		v.setImageBitmap(bm);
		dragBitmap = bm;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		this.windowManager.addView(v, this.windowParams);
		dragView = v;
	}

	private void stopDrag() {
		if (dragView != null) {
			WindowManager wm = (WindowManager) this.getContext().getSystemService(
					Context.WINDOW_SERVICE);
			wm.removeView(dragView);
			dragView.setImageDrawable(null);
			dragView = null;
		}
		// Recycling here means the snapshot bitmap must not be drawn again after the drag ends.
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	private void updateDrag(int x, int y) {
		windowParams.alpha = 1.0f;
		windowParams.y = y - touchOffsetY + touchRawOffset;
		windowManager.updateViewLayout(dragView, windowParams);
	}

	/**
	 * Finds the row under the shifted point and adds one to results at or above the start row.
	 * With startPosition 3, a point over row 1 gives 2 and one over row 5 gives 5. A point above
	 * the list gives 0, and one below every row gives -1, which the caller ignores.
	 */
	private int getDropPosition(int y) {
		y -= touchOffsetY + topOffset;
		int targetPos = pointToChildPosition(0, y);
		if (targetPos >= 0) {
			if (targetPos <= startPosition) {
				++targetPos;
			}
		} else if (y < 0) {
			targetPos = 0;
		}
		return targetPos;
	}

	/**
	 * When the children run out, layoutChildren lets the list add rows that the restored heights
	 * make room for; the loop stops only when that still yields none. With adjust set, it first
	 * re-sets the adapter and keeps the scroll position.
	 */
	private void resetItemLayout(boolean adjust) {
		for (int i = 0;; ++i) {
			View v = getChildAt(i);
			if (v == null) {
				if (adjust) {
					int position = getFirstVisiblePosition();
					int top = getChildAt(0).getTop();
					// 数据已改变的情况下，需更新adapter
					setAdapter(getAdapter());
					setSelectionFromTop(position, top);
				}
				layoutChildren(); // force children to be recreated where needed
				v = getChildAt(i);
				if (v == null) {
					break;
				}
			}

			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = itemHeight;
			v.setLayoutParams(lp);
			v.setVisibility(View.VISIBLE);
		}
	}

	private void adjustItemLayouts() {
		// Child index that takes the gap. Below the start row it shifts by one, because the
		// collapsed start row still takes a child slot: first visible 0, start 2 and current 4
		// give index 5.
		int adjPos = currentPosition - getFirstVisiblePosition();
		if (currentPosition > startPosition) {
			adjPos++;
		}
		View startView = getChildAt(startPosition - getFirstVisiblePosition());
		for (int i = 0;; ++i) {
			View v = getChildAt(i);
			if (v == null) {
				break;
			}
			int height = itemHeight;
			int visibility = View.VISIBLE;
			if (v.equals(startView)) {
				// Before any move the start row keeps its space but hides; after a move it shrinks
				// to 1 px.
				if (currentPosition == startPosition) {
					visibility = View.INVISIBLE;
				} else {
					height = 1;
				}
			} else {
				if (i == adjPos) {
					if (currentPosition < getCount() - 1) {
						height = gapHeight;
					}
				}
			}
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.height = height;
			v.setLayoutParams(lp);
			v.setVisibility(visibility);
		}
	}

	private int pointToChildPosition(int x, int y) {
		Rect frame = hitRect;
		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return i + getFirstVisiblePosition();
			}
		}
		return -1;
	}

	public void setDropListener(DragListener l) {
		dropListener = l;
	}
}
