/*
 * Lays out a row or column of segment buttons and keeps one of them marked as selected.
 * createButton builds each IButton with the shared layout parameters and text size, then addButton
 * adds it to the view, numbers it in two maps and attaches a touch listener. A selection comes
 * either from a finger lifting off a button or from setSelectedID/setSelectedIndex through
 * selectButton; both paths swap drawables, pass the button's cmdId to the listener and deselect
 * the button previously held in selectedButton.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class SegmentControl extends LinearLayout {
	private SegmentChangeListener listener;

	private int buttonCount;
	/**
	 * Both maps are filled together in registerButton, so a button can be found from its index and
	 * an index from its button without scanning.
	 */
	private Map<Integer, IButton> buttonsByIndex = new HashMap<Integer, IButton>();
	private Map<IButton, Integer> indexByButton = new HashMap<IButton, Integer>();

	private IButton selectedButton = null;
	private int style = 2;
	/**
	 * This one LayoutParams object is given to every button, so sizes and margins set on it also
	 * reach buttons that were created earlier.
	 */
	private LayoutParams layoutParams;
	private int leftMargin = 0;
	private float textSize = 16;

	private int selectedIndex;
	/**
	 * Only read when exactly one button exists, to alternate that button between on and off.
	 */
	private boolean toggled;
	private int orientation = 0;

	public SegmentControl(Context context, int style) {
		super(context, null);
		this.setOrientation(orientation);
		this.style = style;
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(leftMargin, 0, 0, 0);
		layoutParams.weight = 1.0f;
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(orientation);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(leftMargin, 0, 0, 0);
		layoutParams.weight = 1.0f;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setMyOrientation(int orientation) {
		this.orientation = orientation;
		this.setOrientation(orientation);
	}

	/**
	 * Splits the width evenly across size buttons in a row; for example setWidth(300, 50, 3) with
	 * style 4 gives each button 96 by 46. A width or height of zero or less leaves that dimension
	 * as it was.
	 */
	public void setWidth(int width, int height, int size) {
		if (width > 0) {
			int w = width / size;
			if (this.style == 4) {
				w = w - 4;
			}
			layoutParams.width = w;
		}
		if (height  > 0) {
			int h = height;
			if (this.style == 4) {
				h = height - 4;
			}
			layoutParams.height = h;
		}
	}

	/**
	 * Column counterpart of setWidth: the height is divided by size, and the width is used whole.
	 */
	public void setHeight(int width, int height, int size) {
		if (width > 0) {
			int w = width;
			if (this.style == 4) {
				w = width - 4;
			}
			layoutParams.width = w;
		}
		if (height > 0) {
			int h = height / size;
			if (this.style == 4) {
				h = h - 4;
			}
			layoutParams.height = h;
		}
	}

	public void setBackground(int resource) {
		this.setBackgroundResource(resource);
	}

	public void setTextSize(float size) {
		this.textSize = size;
	}

	public int getButtonCount() {
		return buttonCount;
	}

	/**
	 * Linear search by cmdId; when no button has that id, the selection is left unchanged.
	 */
	public void setSelectedID(int id) {
		int index = -1;
		for (int i = 0; i < buttonCount; i++) {
			if (id == buttonsByIndex.get(i).getCmdId()) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			setSelectedIndex(index);
		}
	}

	public void setSelectedIndex(int index) {
		if (index <= buttonCount) {
			selectedIndex = index;
			selectButton(index);
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * New buttons are numbered from 0 again, overwriting the earlier entries in buttonsByIndex.
	 */
	public void clearButtons() {
		this.removeAllViews();
		buttonCount = 0;
	}

	/**
	 * 往segment中添加一个按钮
	 */
	private void addButton(IButton btn) {
		addView(btn);
		registerButton(btn, buttonCount);
		buttonCount++;

		btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				IButton btn = (IButton) v;
				// A button that is already pressed ignores further events.
				if (btn.isPressed())
					return false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (btn.hasDownDrawable()) {
						btn.setDownDrawable();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// The index is recorded before the listener runs, so getSelectedIndex already
					// returns the new value inside the callback.
					SegmentControl.this.selectedIndex = indexByButton.get(v);
					if (btn.hasPressedDrawable()) {
						btn.setPressedDrawable();
					}
					btn.select();
					if (listener != null) {
						listener.onSegmentSelected(btn.getCmdId());
					}
					if (selectedButton != null && selectedButton != btn) {
						if (selectedButton.hasDefaultDrawable()) {
							selectedButton.setDefaultDrawable();
						}
						selectedButton.deselect();
					}

					selectedButton = btn;
				}
				// Returning false lets the button's own touch handling carry on.
				return false;
			}
		});
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 创建一个用于SegmentControl的Button
	 */
	public IButton createButton(String title, int defaultDrawable,
			int downDrawable, int pressedDrawable, int cmdId) {
		IButton btn = new IButton(this.getContext(), cmdId, IButton.SEGMENT_BUTTON_TYPE);
		if (this.style == 4) {
			// Because the params are shared, this margin applies to every button in the control.
			layoutParams.setMargins(2, 2, 2, 0);
		}
		btn.setLayoutParams(layoutParams);
		btn.setPressedDrawable(pressedDrawable);
		btn.setDownDrawable(downDrawable);
		btn.setDefaultDrawable(defaultDrawable);
		btn.setTextSize(textSize);
		btn.setTitle(title);
		addButton(btn);
		return btn;
	}

	private void registerButton(IButton btn, int index) {
		buttonsByIndex.put(buttonCount, btn);
		indexByButton.put(btn, buttonCount);
	}

	private void selectButton(int index) {
		// With one button, the first call selects it and notifies the listener, and the next call
		// only resets its drawable and turns it off, without notifying.
		if (this.buttonCount == 1) {
			// a single button toggles between selected and unselected
			IButton btn = buttonsByIndex.get(0);
			if (this.toggled == false) {
				btn.select();
				if (btn.hasPressedDrawable()) {
					btn.setPressedDrawable();
				}
				if (listener != null) {
					listener.onSegmentSelected(btn.getCmdId());
				}
				this.toggled = true;
			} else {
				if (btn.hasDefaultDrawable()) {
					btn.setDefaultDrawable();
				}
				btn.toggleOff();
				this.toggled = false;
			}
		} else {
			IButton btn = buttonsByIndex.get(index);
			if (btn.canSelect()) {
				if (btn.hasPressedDrawable()) {
					btn.setPressedDrawable();
				}
				btn.select();
			}
			// The listener is notified even when canSelect refuses the selection.
			if (listener != null) {
				listener.onSegmentSelected(btn.getCmdId());
			}
			if (selectedButton != null && selectedButton != btn) {
				if (selectedButton.hasDefaultDrawable()) {
					selectedButton.setDefaultDrawable();
				}
				selectedButton.deselect();
			}

			selectedButton = btn;
		}
	}

	public void setOnSegmentChangedListener(SegmentChangeListener l) {
		this.listener = l;
	}

	public interface SegmentChangeListener {
		void onSegmentSelected(int cmdId);
	}
}
