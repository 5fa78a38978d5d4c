package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * Dialog with a start and an end DatePicker. It keeps its own copy of both dates, updates it on
 * every picker change, and passes the dates to the listener only when apply is pressed.
 */
public class DateRangeDialog extends Dialog
		implements
			DatePicker.OnDateChangedListener {
	/**
	 * Called once, on apply. Months are 0-11 in both directions.
	 */
	public interface OnDateSetListener {
		/**
		 * @param startYear
		 *            The start year that was set.
		 * @param startMonth
		 *            The start month that was set (0-11) for compatibility
		 *            with {@link java.util.Calendar}.
		 * @param startDay
		 *            The start day of the month that was set.
		 * @param endYear
		 *            The end year that was set.
		 * @param endMonth
		 *            The end month that was set (0-11) for compatibility with
		 *            {@link java.util.Calendar}.
		 * @param endDay
		 *            The end day of the month that was set.
		 */
		void onDateSet(int startYear, int startMonth, int startDay,
				int endYear, int endMonth, int endDay);
	}

	private Context context;
	private DatePicker startPicker;
	private DatePicker endPicker;
	private Button cancelButton;
	private Button applyButton;
	private OnDateSetListener listener;
	private int startYear;
	private int startMonth;
	private int startDay;
	private int endYear;
	private int endMonth;
	private int endDay;

	/**
	 * These values seed the pickers in onCreate and are reported unchanged if the user never
	 * touches a picker.
	 */
	public DateRangeDialog(Context context, int startYear, int startMonth,
			int startDay, int endYear, int endMonth, int endDay) {
		super(context);
		this.context = context;
		this.startYear = startYear;
		this.startMonth = startMonth;
		this.startDay = startDay;
		this.endYear = endYear;
		this.endMonth = endMonth;
		this.endDay = endDay;
		setupWindow();
	}

	/**
	 * 设置窗口信息
	 */
	private void setupWindow() {
		setCancelable(true);
		// 标题
		setTitle("\u65e5\u671f\u9009\u62e9\u5668");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipo_dialog_date_picker);
		bindViews();
		initPickers();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(clickListener);
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(clickListener);
		startPicker = (DatePicker) findViewById(R.id.startDatePicker);
		endPicker = (DatePicker) findViewById(R.id.endDatePicker);
	}

	/**
	 * 初始化DatePicker
	 */
	private void initPickers() {
		// Both pickers register this dialog as their change listener. Without it the fields would
		// stay at the constructor values and apply would ignore the user's choice.
		startPicker.init(startYear, startMonth, startDay, this);
		endPicker.init(endYear, endMonth, endDay, this);
	}

	public void setListener(OnDateSetListener listener) {
		this.listener = listener;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.widget.DatePicker.OnDateChangedListener#onDateChanged(android
	 * .widget.DatePicker, int, int, int)
	 */
	@Override
	public void onDateChanged(DatePicker datePicker, int year, int month,
			int day) {
		// Both pickers share one callback, so the identity check decides which set of fields to
		// update.
		if (datePicker == startPicker) {
			startYear = year;
			startMonth = month;
			startDay = day;
		} else if (datePicker == endPicker) {
			endYear = year;
			endMonth = month;
			endDay = day;
		}
	}

	/**
	 * 处理事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.apply :
					// The listener is optional. The dialog closes after apply either way.
					if (listener != null) {
						listener.onDateSet(startYear, startMonth, startDay,
								endYear, endMonth, endDay);
					}
					DateRangeDialog.this.dismiss();
					break;
				case R.id.cancel :
					DateRangeDialog.this.dismiss();
					break;
				default :
					break;
			}
		}
	};
}
