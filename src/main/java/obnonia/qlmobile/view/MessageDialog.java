/*
 * Shows a single-button message dialog whose layout is inflated in onCreate. The content text view
 * is made scrollable, and pressing the apply button runs the registered OnConfirmListener, if one
 * is set, then dismisses the dialog.
 */
package obnonia.qlmobile.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * 自定义消息对话框
 */
public class MessageDialog extends Dialog {
	/**
	 * Called when the apply button is pressed, before the dialog is dismissed.
	 */
	public interface OnConfirmListener {
		void onConfirm();
	}

	private Context context;
	private Button applyButton;
	private OnConfirmListener listener;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setupWindow();
	}

	private void setupWindow() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_with_check);
		bindViews();
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		applyButton = (Button) findViewById(R.id.apply);
		applyButton.setOnClickListener(clickListener);
		
		// A scrolling movement method lets the user scroll message text that is taller than the
		// view.
		TextView tv = (TextView)findViewById(R.id.tv_content);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	/**
	 * The listener may be set before or after the dialog is shown, because it is read only when
	 * apply is clicked; a null listener means the click just dismisses.
	 */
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
			case R.id.apply:
				if(listener != null) {
					listener.onConfirm();
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};
}
