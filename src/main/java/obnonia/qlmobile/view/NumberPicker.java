/*
 * Shows a minus button, the current value and a plus button in a row, and keeps the value between
 * minValue and maxValue, 1 to 999 by default. Each click goes through setCurrent, which clamps the
 * value and redraws the text. onChangeListener is then told, even when the value was already at a
 * bound and did not change.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout implements View.OnClickListener {
	public interface OnPickerChangeListener {
		void onPickerChanged();
	}

	public OnPickerChangeListener onChangeListener;

	/**
	 * Starts at minValue, so the first text shown is 1.
	 */
	private int current = 1;
	private int minValue = 1;
	private int maxValue = 999;

	private Button decButton;
	private Button incButton;
	private TextView valueText;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		decButton = new Button(context);
		decButton.setText("-");
		decButton.setOnClickListener(this);
		valueText = new TextView(context);
		valueText.setGravity(Gravity.CENTER);
		incButton = new Button(context);
		incButton.setText("+");
		incButton.setOnClickListener(this);

		// Zero width with weight 1 gives the value text all the width the two buttons leave over.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
		addView(decButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(valueText, lp);
		addView(incButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		valueText.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Clamps out-of-range values: setCurrent(1200) stores 999, and setCurrent(0) stores 1.
	 */
	public void setCurrent(int value) {
		if (value < minValue)
			value = minValue;
		else if (value > maxValue)
			value = maxValue;
		current = value;
		valueText.setText(String.valueOf(current));
	}

	@Override
	public void onClick(View v) {
		if (v == decButton)
			setCurrent(current - 1);
		else if (v == incButton)
			setCurrent(current + 1);
		if (onChangeListener != null)
			onChangeListener.onPickerChanged();
	}
}
