/*
 * Hosts the sub_title layout as a row of selectable buttons inside a horizontal scroll view,
 * highlights the chosen one and reports each change to a ButtonChangedListener. A selection comes
 * from a tap through the shared click listener, or from setSelectedButtonByIndex or
 * setSelectedButtonById. Those look the button up in the buttons list and also post a message that
 * scrolls the row to it. selectButton restyles every listed button to normal before highlighting
 * the chosen one, picking drawables by styleMode.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_SubTitle extends LinearLayout {

	public static final String TAG = Ctrl_SubTitle.class.getSimpleName();

	protected android.content.Context context;

	protected View contentView;

	private int styleMode = 0;

	private int spacing = 0;

	private int margin = 0;

	private int buttonWidth = 0;

	private HorizontalScrollView scrollView;

	/**
	 * Read by both lookups and by resetButtonStates; setSelectedButtonByIndex casts every tag to
	 * Integer, so a listed button without an Integer tag makes it throw.
	 */
	protected ArrayList<Button> buttons = new ArrayList<Button>();

	/**
	 * Casts the clicked view to Button and hands it to selectButton, so it must only be set on
	 * Button views.
	 */
	private View.OnClickListener buttonClickListener;

	private Button selectedButton;

	protected int selectedId = 0;

	private Handler handler;

	private ButtonChangedListener buttonChangedListener;

	public Ctrl_SubTitle(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public Ctrl_SubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		Logger.logInfoTag(TAG, "initView");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		if (contentView == null) {
			contentView = LayoutInflater.from(context)
					.inflate(R.layout.sub_title, null);
			this.addView(contentView);
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(lp);
		}
		initHandler();
		initClickListener();
		initScrollView();
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running the constructor, so
		// message 200 is handled on a later pass of that loop, not inside the select call.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					int index = msg.arg1;
					LinearLayout groupBtn = (LinearLayout) contentView
							.findViewById(R.id.group_button);
					Logger.logDebugTag(TAG, "setSelectedButtonByIndex--->index = " +
							index + ", mBtnWidth = " +
									buttonWidth + ", group w h = " +
									groupBtn.getWidth() + "|" +
									groupBtn.getHeight());
					Logger.logDebugTag(TAG, "setSelectedButtonByIndex--->scrollview w h = " +
							scrollView.getWidth() + "|" +
							scrollView.getHeight());
					// Scrolls so the chosen button starts at the left edge; with buttonWidth 120,
					// index 3 scrolls to x 360.
					scrollView.scrollTo(index * buttonWidth, 0);
					break;
				}
				super.handleMessage(msg);
			}

		};
	}

	private void initScrollView() {
		if (scrollView == null) {
			scrollView = (HorizontalScrollView) contentView
					.findViewById(R.id.hscroll_group_button);
		}
	}

	private void initClickListener() {
		buttonClickListener = new View.OnClickListener() {
			public void onClick(View view) {
				Button btn = (Button) view;
				selectButton(btn);
			}

		};
	}

	private void selectButton(Button btn) {
		if (btn == null) {
			Logger.logErrorTag(TAG, "procBtnClick--->btn==null!");
		} else {
			// Re-selecting the current button changes nothing and does not notify the listener.
			if (selectedButton == btn) {
				Logger.logDebugTag(TAG, "procBtnClick--->click the same btn!");
			} else {
				this.resetButtonStates();
				if (styleMode == 0) {
					btn.setBackgroundResource(R.drawable.sub_btn_title_h);
					btn.setTextColor(Color.WHITE);
				} else {
					btn.setBackgroundResource(R.drawable.trade_menu_hl);
					btn.setTextColor(Color.BLACK);
				}
				selectedId = btn.getId();
				selectedButton = btn;
				Logger.logDebugTag(TAG, "procBtnClick--->index = " + btn.getId() +
						", name = " + btn.getText().toString());
				// The listener receives the tag as the index, so a selected button needs an
				// Integer tag whenever a listener is set.
				if (buttonChangedListener != null) {
					buttonChangedListener.onButtonSelected(btn, (Integer) (btn.getTag()),
							btn.getId(), btn.getText().toString());
				}
			}
		}
	}

	private void resetButtonStates() {
		for (Button btn : buttons) {
			if (btn != null) {
				if (styleMode == 0) {
					btn.setBackgroundResource(R.drawable.sub_btn_title);
					btn.setTextColor(Color.WHITE);
				} else {
					btn.setBackgroundResource(R.drawable.trade_menu_n);
					btn.setTextColor(Color.WHITE);
				}
			}
		}
	}

	/**
	 * get the current selected button.
	 * 
	 * @return null if no button is selected.
	 */
	public Button getSelectedButton() {
		return selectedButton;
	}

	/**
	 * Throws a NullPointerException if nothing has been selected yet, whereas getSelectedButton
	 * returns null.
	 */
	public int getSelectedButtonID() {
		return selectedButton.getId();
	}

	/**
	 * Matches on the button's tag, not its place in the list. A negative index is only logged, and
	 * an index with no matching tag does nothing. The scroll message is posted before selectButton
	 * runs, so the restyle happens first and the scroll follows.
	 */
	public void setSelectedButtonByIndex(int index) {
		if (index < 0) {
			Logger.logErrorTag(TAG, "setSelectedButton--->index<0!");
		} else {
			for (Button btn : buttons) {
				int tag = (Integer) (btn.getTag());
				if (tag == index) {
					if (handler != null) {
						handler.obtainMessage(200, index, 0).sendToTarget();
					}
					selectButton(btn);
					break;
				}
			}
		}
	}

	/**
	 * Works like the index version but matches the view id, then uses that button's tag as the
	 * index for the scroll.
	 */
	public void setSelectedButtonById(int id) {
		if (id < 0) {
			Logger.logErrorTag(TAG, "setSelectedButtonById--->id<0!");
		} else {
			for (Button btn : buttons) {
				if (btn.getId() == id) {
					int index = (Integer)btn.getTag();
					if (handler != null) {
						handler.obtainMessage(200, index, 0).sendToTarget();
					}
					selectButton(btn);
					break;
				}
			}
		}
	}

	public interface ButtonChangedListener {
		/**
		 * Called when a button is selected.
		 * 
		 * @param btn
		 *            : the selected button.
		 * @param index
		 *            : the index (tag) of the selected button.
		 * @param id
		 *            : the resource ID of the selected button.
		 * @param name
		 *            : the name of the selected button.
		 */
		void onButtonSelected(View btn, int index, int id, String name);

	}

	public void setOnButtonChangedListener(ButtonChangedListener listener) {
		buttonChangedListener = listener;
	}

}
