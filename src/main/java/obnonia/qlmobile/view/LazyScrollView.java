/*
 * Reports whether a scroll view sits at its top, at its bottom or in between, checking half a
 * second after each finger lift. getView must be called once the single child is in place. It
 * stores that child and installs the touch listener and the handler that runs the check.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LazyScrollView extends ScrollView {
	private View contentView;
	private Handler handler;
	private OnScrollListener listener;
	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
	
	public void getView() {
		contentView = getChildAt(0);
		if (contentView != null) {
			initListeners();
		}
		
	}
	
	/**
	 * 滚动监听
	 */
	public interface OnScrollListener {
		void onScrollTop();
		void onScrollMiddle();
		void onScrollBottom();
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * The Handler is created without a looper argument, so getView must run on a thread that has a
	 * Looper, normally the UI thread.
	 */
	private void initListeners() {
		
		setOnTouchListener(touchListener);
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Bottom is tested first, so content no taller than the view reports bottom
					// even at scroll position 0.
					if (contentView.getMeasuredHeight() <= getScrollY()
							+ getHeight()) {
						if (listener != null) {
							listener.onScrollBottom();
						}
					} else if (getScrollY() == 0) {
						if(listener != null) {
							listener.onScrollTop();
						}
					} else {
						if (listener != null) {
							listener.onScrollMiddle();
						}
					}
					break;

				}
			}

		};

	}
	
	/**
	 * 触摸监听
	 */
	OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (contentView != null && listener != null) {
					// The delay lets a fling keep moving before the position is read. Returning
					// false leaves normal scrolling untouched.
					handler.sendMessageDelayed(
							handler.obtainMessage(1), 500);
				}
				break;

			}
			return false;
		}

	};
}
