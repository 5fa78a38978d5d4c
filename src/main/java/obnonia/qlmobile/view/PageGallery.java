/*
 * A Gallery that moves one item per fling by turning the fling into a left or right key press. A
 * positive velocity, with the finger moving right, goes to the previous item.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class PageGallery extends Gallery {
	public PageGallery(Context context) {
		super(context);
	}

	public PageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// one page per fling
		onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// Reports the fling as handled.
		return true;
	}
}
