/*
 * Shows six text rows with apply and cancel buttons in a dialog that a back press or a touch
 * outside closes. The constructor only keeps the items. They are written into the rows when
 * onCreate inflates the layout and bindViews calls setItems. Apply dismisses the dialog and then
 * runs the OnConfirmListener, while cancel only dismisses.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class SimpleListDialog extends Dialog {
	public interface OnConfirmListener {
		void onConfirm();
	}

	private Context context;
	private Button cancelButton;
	private Button applyButton;
	private TextView[] textViews;
	private OnConfirmListener listener;
	private String[] items;

	public SimpleListDialog(Context context, int theme, String[] items) {
		super(context, theme);
		this.context = context;
		this.items = items;
		setupWindow();
	}

	/**
	 * 设置窗口信息
	 */
	private void setupWindow() {
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ipo_dialog);
		bindViews();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		// The array size fixes the row count at six, and setItems loops over this array rather
		// than over the items.
		textViews = new TextView[6];
		textViews[0] = (TextView) findViewById(R.id.simple_text_0);
		textViews[1] = (TextView) findViewById(R.id.simple_text_1);
		textViews[2] = (TextView) findViewById(R.id.simple_text_2);
		textViews[3] = (TextView) findViewById(R.id.simple_text_3);
		textViews[4] = (TextView) findViewById(R.id.simple_text_4);
		textViews[5] = (TextView) findViewById(R.id.simple_text_5);
		setItems(items);

		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(clickListener);
		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(clickListener);
	}

	/**
	 * The dialog must already be created, because textViews is filled in bindViews. items must
	 * hold at least six entries. A length mismatch is only logged, and items past the sixth are
	 * not shown.
	 */
	public void setItems(String[] items) {
		if (textViews.length != items.length) {
			Logger.logInfoTag("tag", "Length is not same.");
		}
		for (int i = 0; i < textViews.length; ++i) {
			textViews[i].setText(items[i]);
		}
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * 处理事件
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.apply :
					// The dialog is dismissed before the listener runs, so the callback happens
					// after the dialog has started closing.
					dismiss();
					if (listener != null) {
						listener.onConfirm();
					}
					break;
				case R.id.cancel :
					dismiss();
					break;
				default :
					break;
			}
		}
	};
}
