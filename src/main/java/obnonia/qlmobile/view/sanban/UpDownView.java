/*
 * A numeric stepper widget: a horizontal row holding a minus image, a decimal-number text field
 * and a plus image, all built in onFinishInflate. Both images share one click listener that tells
 * them apart by view id. A press reparses the field, adds or subtracts step, clamps the result to
 * max or min, and writes back a DecimalFormat-formatted value. Bounds, step, starting number and
 * pattern come from styled attributes in the XML constructor. Edits are forwarded to an optional
 * TextChangedListener, and onFinishInflate must run before any accessor that touches editText.
 */
package obnonia.qlmobile.view.sanban;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.text.DecimalFormat;

import obnonia.qlmobile.widget.ViewStyleables;
import obnonia.qlmobile.tablet.yinhe.hk.R;

	public class UpDownView extends LinearLayout {
		/**
		 * Fixed ids given to the two buttons so the switch in clickListener can tell them apart.
		 */
		private final int minusId = 1;
		
		private final int plusId = 2;
		
		private Context context;
		
		private EditText editText;
		
		private ImageView minusButton;
		
		private ImageView plusButton;
		
		private TextChangedListener textChangedListener;
		
		/**
		 * Shared by both buttons; any view id other than minusId or plusId is ignored.
		 */
		View.OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
					case minusId:
						decrement();
						break;
					case plusId:
						increment();
						break;
				}
			}
		};
		
		private double step = 1000;
		
		private double max = 10000;
		
		private double min = -10000;
		
		/**
		 * Holds the last value from a button press or setNumber; typing does not update it, so
		 * getNumber reparses the field instead.
		 */
		private double number;
		
		private String format = "############.00";
		
		public UpDownView(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Styleable indexes 0 to 4 map to min, max, step, starting number and format pattern;
			// missing attributes fall back to the given defaults.
			TypedArray a = context.obtainStyledAttributes(attrs, ViewStyleables.ViewStyleIds.updownview);
			min = a.getFloat(0, -10000);
			max = a.getFloat(1, 10000);
			step = a.getFloat(2, 1000);
			number = a.getFloat(3, 0);
			format = a.getString(4) != null ? a.getString(4) : "############.##";
			a.recycle();
		}
		
		public UpDownView(Context context) {
			super(context);
			// No inflation happens for a view built in code, so the children are created here
			// using the field defaults; number is 0, so the field starts empty.
			onFinishInflate();
		}
		
		@Override
		protected void onFinishInflate() {
			super.onFinishInflate();
			context = this.getContext();
			// 按钮的布局参数
			LinearLayout.LayoutParams param1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			param1.gravity = Gravity.CENTER_VERTICAL;
			// 创建LinearLayout布局
			LinearLayout.LayoutParams param2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(param2);
			// 创建操作按钮
			param2.weight = 1;
			minusButton = new ImageView(context);
			minusButton.setId(minusId);
			minusButton.setImageResource(R.drawable.sh_trade_minus);
			minusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			plusButton = new ImageView(context);
			plusButton.setId(plusId);
			plusButton.setImageResource(R.drawable.sh_trade_plus);
			plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 创建输入框
			editText = new EditText(context);
			editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			editText.addTextChangedListener(new TextWatcher() {
				
				// Fires on every edit, including the setText calls made by increment, decrement
				// and setNumber.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (textChangedListener != null) {
						textChangedListener.onTextChanged2(s.toString());
					}
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void afterTextChanged(Editable s) {
				}
			});
			// A zero value leaves the field empty rather than showing a formatted zero.
			if (number != 0) {
				editText.setText(formatNumber(number, format));
			}
			
			minusButton.setOnClickListener(clickListener);
			plusButton.setOnClickListener(clickListener);
			layout.addView(minusButton, param1);
			layout.addView(editText, param2);
			layout.addView(plusButton, param1);
			this.addView(layout);
		}
		
		/**
		 * Empty or unparsable text counts as 0. With step 1000 and max 10000, the text "9500"
		 * gives 10500, which is clamped to 10000 and shown as "10000.00" under the default
		 * pattern.
		 */
		private void increment() {
			String value = editText.getText().toString();
			if (value.length() == 0) {
				number = 0;
			} else {
				try {
					number = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					number = 0;
				}
			}
			number = number + step;
			if (number > max) {
				number = max;
			}
			editText.setText(formatNumber(number, format));
		}
		
		/**
		 * Mirrors increment but clamps to min; empty text with step 1000 gives -1000.
		 */
		private void decrement() {
			String value = editText.getText().toString();
			if (value.length() == 0) {
				number = 0;
			} else {
				try {
					number = Double.parseDouble(value);
				} catch (NumberFormatException e) {
					number = 0;
				}
			}
			number = number - step;
			if (number < min) {
				number = min;
			}
			editText.setText(formatNumber(number, format));
		}
		
		/**
		 * If DecimalFormat rejects the pattern, the stack trace is printed and null is returned.
		 */
		public static String formatNumber(Number num, String format) {
			String content = null;
			try {
				DecimalFormat df = new DecimalFormat(format);
				content = df.format(num);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return content;
		}
		
		public String getText() {
			return editText.getText().toString();
		}
		
		public void setText(String text) {
			editText.setText(text);
		}
		
		/**
		 * Reads the live field so typed values count; empty or unparsable text yields 0.
		 */
		public double getNumber() {
			try {
				return Double.parseDouble(getText());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		
		/**
		 * The value is not clamped to min or max.
		 */
		public void setNumber(double n) {
			editText.setText(formatNumber(n, format));
			this.number = n;
		}
		
		public double getStep() {
			return step;
		}
		
		public void setStep(double step) {
			this.step = step;
		}
		
		public double getMax() {
			return max;
		}
		
		/**
		 * New bounds affect only later presses; the current value is not clamped again.
		 */
		public void setMax(double max) {
			this.max = max;
		}
		
		public double getMin() {
			return min;
		}
		
		public void setMin(double min) {
			this.min = min;
		}
		
		public void setOnTextChangedListener(TextChangedListener l) {
			this.textChangedListener = l;
		}
		
		/**
		 * Receives the field's full text after each change.
		 */
		public interface TextChangedListener {
			void onTextChanged2(String search);
		}
	}
