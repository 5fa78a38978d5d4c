/*
 * A button that carries a command id, a style and up to three background resources. Selection
 * stands in for the pressed state: isPressed reports isSelected, and select, deselect and
 * toggleOff set or clear the selected flag. setDefaultDrawable(int) applies its resource at once.
 * The down and pressed resources are only stored until the matching no-argument setter applies
 * them.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

public class IButton extends Button {
	public static final int SEGMENT_BUTTON_TYPE = 0;
	public static final int STYLE_NORMAL = 1;
	public static final int STYLE_IMAGE = 2;

	private int cmdId;
	private int style;
	/**
	 * A value of 0 means not set, which is what the has...Drawable methods check.
	 */
	private int defaultDrawable = 0;
	private int downDrawable = 0;
	private int pressedDrawable = 0;

	public IButton(Context context, int cmdId, int style) {
		super(context);
		this.cmdId = cmdId;
		this.style = style;
		setGravity(Gravity.CENTER);
		setPadding(0, 0, 0, 0);
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setTitle(String title) {
		setText(title);
	}

	public void setDefaultDrawable(int res) {
		defaultDrawable = res;
		setBackgroundResource(res);
	}

	public void setDownDrawable(int res) {
		downDrawable = res;
	}

	public void setPressedDrawable(int res) {
		pressedDrawable = res;
	}

	public boolean hasDefaultDrawable() {
		return defaultDrawable != 0;
	}

	public boolean hasDownDrawable() {
		return downDrawable != 0;
	}

	public boolean hasPressedDrawable() {
		return pressedDrawable != 0;
	}

	/**
	 * If no resource was set, this passes 0, which removes the background.
	 */
	public void setDefaultDrawable() {
		setBackgroundResource(defaultDrawable);
	}

	public void setDownDrawable() {
		setBackgroundResource(downDrawable);
	}

	public void setPressedDrawable() {
		setBackgroundResource(pressedDrawable);
	}

	// SegmentControl reads isPressed as "this segment is the chosen one"
	@Override
	public boolean isPressed() {
		return isSelected();
	}

	/**
	 * A segment can be chosen exactly when it is enabled.
	 */
	public boolean canSelect() {
		return isEnabled();
	}

	public void select() {
		setSelected(true);
	}

	public void deselect() {
		setSelected(false);
	}

	public void toggleOff() {
		setSelected(false);
	}
}
