/*
 * Shows a horizontally scrolling strip of tab-like TextViews built from ReplyInfo items,
 * highlights one as selected and reports selection changes to a listener. updateView sets the
 * style and button size, then rebuilds the strip with 1-pixel dividers between buttons. Taps and
 * the select methods run onButtonClick, which resets every button's look, highlights the chosen
 * one and notifies the listener. The select methods also post a message to an internal Handler,
 * which later scrolls the strip so the chosen button sits at the left edge. resizeButtons
 * recomputes button widths when the available width changes, reusing the count limit from the last
 * updateView.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_Trade_SubTitle extends LinearLayout {

	public static final String simpleName = Ctrl_Trade_SubTitle.class.getSimpleName();

	/**
	 * Picks between two sets of drawables and text colors in every background decision; updateView
	 * overwrites it.
	 */
	private int style = 2;//1-tab style, otherwise button style
	/**
	 * Caps how many buttons share the width. Beyond it, each button gets totalWidth /
	 * maxVisibleCount and the rest are reached by scrolling.
	 */
	private int maxVisibleCount = 6;
	private int totalWidth = 0;
	private int totalHeight = 0;
	/**
	 * Used both for sizing buttons and for the scroll offset in the handler.
	 */
	private int buttonWidth = 0;
	protected Context context;
	protected ArrayList<TextView> buttons = new ArrayList<TextView>();
	protected int selectedId = 0;
	/**
	 * Set by onButtonClick and by updateView when an item code matches; it stays null until one of
	 * them runs.
	 */
	private TextView selectedButton;

	public LayoutParams buttonParams;

	protected View contentView;
	private HorizontalScrollView scrollView;

	private OnButtonChangedListener listener;
	private OnClickListener clickListener;

	public Ctrl_Trade_SubTitle(Context context) {
		super(context);
		this.context = context;

		initView();
	}

	public Ctrl_Trade_SubTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		initView();
	}

	/**
	 * 初始化。.
	 */
	private void initView() {
		Logger.logInfoTag(simpleName, "initView");
		setFocusable(true);
		setFocusableInTouchMode(true);

		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.trade_sub_title, null);

			addView(contentView);

			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.WRAP_CONTENT;
			contentView.setLayoutParams(params);
		}

		initHandler();
		createClickListener();
		bindViews();
	}

	private Handler handler;
	private void initHandler() {
		// A Handler built with no arguments is tied to the looper of the thread that constructs
		// this view, so scrolling runs on that thread in a later message pass.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 200 carries the button position in arg1.
				case 200://set selected button
					int index = msg.arg1;
					LinearLayout group = (LinearLayout) contentView.findViewById(R.id.group_button);
					Logger.logDebugTag(
							simpleName,
							"setSelectedButtonByIndex--->index = " + index
									+ ", mBtnWidth = " + buttonWidth
									+ ", group w h = " + group.getWidth() + "|"
									+ group.getHeight());
					Logger.logDebugTag(
							simpleName,
							"setSelectedButtonByIndex--->scrollview w h = "
									+ scrollView.getWidth() + "|"
									+ scrollView.getHeight());

					// Puts the button's left edge at the left of the scroll view. For example,
					// position 5 with a button width of 120 scrolls to x = 600. The horizontal
					// scroll view clamps any offset past the end.
					scrollView.scrollTo(index * buttonWidth, 0);
					break;
				default:
					break;
				}
				// Any other message code falls through to the default Handler behaviour.
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 绑定控件。.
	 */
	private void bindViews() {
		if (scrollView == null)
			scrollView = (HorizontalScrollView)contentView.findViewById(R.id.hscroll_group_button);
	}

	/**
	 * 监听器。.
	 */
	private void createClickListener() {
		clickListener = new OnClickListener() {

			public void onClick(View v) {
				TextView btn = (TextView) v;
				onButtonClick(btn);
			}
		};
	}

	/**
	 * 按钮点击事件。.
	 */
	private void onButtonClick(TextView btn) {
		if (btn == null) {
			Logger.logErrorTag(simpleName, "procBtnClick--->btn==null!");
		} else {
			//reset all buttons' bg
			resetButtonBackgrounds();
			// set this button's bg
			int tag = (Integer)btn.getTag();
			
			// The tag is the button's position. Position 0 gets the left or first drawable, the
			// last position gets the right or last drawable, and any other gets the middle one;
			// this mirrors resetButtonBackgrounds and updateView.
			if (style == 1) {
				if (tag == 0) {
					btn.setBackgroundResource(R.drawable.sh_trade_tab_left_hl);
				} else if (tag == buttons.size() - 1) {
					btn.setBackgroundResource(R.drawable.sh_trade_tab_right_hl);
				} else {
					btn.setBackgroundResource(R.drawable.sh_trade_tab_hl);
				}
				btn.setTextColor(TradeColors.colorYellow);
			} else {
				if (tag == 0) {
					btn.setBackgroundResource(R.drawable.sh_trade_bt1h);
				} else if (tag == buttons.size() - 1) {
					btn.setBackgroundResource(R.drawable.sh_trade_bt3h);
				} else {
					btn.setBackgroundResource(R.drawable.sh_trade_bt2h);
				}
				btn.setTextColor(Color.WHITE);
			}
			
			// Unlike updateView, this stores the button's view id (the item code) rather than its
			// position.
			selectedId = btn.getId();
			selectedButton = btn;

			Logger.logDebugTag(simpleName,
					"procBtnClick--->index = " + btn.getId() + ", name = "
							+ btn.getText().toString());

			// Called on every selection, including a repeat of the current one; callers that need
			// to ignore repeats must compare ids themselves.
			if (listener != null) {
				listener.onButtonChanged(btn, (Integer) btn.getTag(),
						btn.getId(), btn.getText().toString());
			}
		}
	}
	
	/**
	 * Null entries are skipped. The normal drawable is chosen by the same position rule as the
	 * highlight.
	 */
	private void resetButtonBackgrounds() {
		for (TextView btn : buttons) {
			if (btn != null) {
				int tag = (Integer)btn.getTag();
				
				if (style == 1) {
					if (tag == 0) {
						btn.setBackgroundResource(R.drawable.sh_trade_tab_left);
					} else if (tag == buttons.size() - 1) {
						btn.setBackgroundResource(R.drawable.sh_trade_tab_right);
					} else {
						btn.setBackgroundResource(R.drawable.sh_trade_tab_bg);
					}
					btn.setTextColor(TradeColors.colorBlue);
				} else {
					if (tag == 0) {
						btn.setBackgroundResource(R.drawable.sh_trade_bt1);
					} else if (tag == buttons.size() - 1) {
						btn.setBackgroundResource(R.drawable.sh_trade_bt3);
					} else {
						btn.setBackgroundResource(R.drawable.sh_trade_bt2);
					}
					btn.setTextColor(Color.BLACK);
				}
			}
		}	
	}
	
	/**
	 * 根据传入数据更新界面。.
	 */
	public void updateView(int style, int totalWidth, int totalHeight, int maxVisibleCount, int selectedIndex,
			String titleString, ArrayList<ReplyInfo> btnList) {
		// A null or empty list only logs, leaving style, sizes and buttons unchanged, which also
		// keeps the width division below from dividing by zero.
		if (btnList != null && btnList.size() > 0) {
			this.style = style;
			// Style 1 gives the strip the tab background. Any other value gives the menu
			// background with 4 pixels of top and bottom padding.
			if (this.style == 1) {
				scrollView.setBackgroundResource(R.drawable.trade_tab_bg);
			} else {
				scrollView.setBackgroundResource(R.drawable.trade_menu_bg);
				scrollView.setPadding(0, 4, 0, 4);
			}
			
			this.maxVisibleCount = maxVisibleCount;
			this.totalWidth = totalWidth;
			this.totalHeight = totalHeight;
			
			Logger.logInfoTag(simpleName, "updateView--->list.size() = " + btnList.size() + ", w = " + this.totalWidth + ", h = " + this.totalHeight);
			
			ImageView left = (ImageView)findViewById(R.id.nav_left);
			ImageView right = (ImageView)findViewById(R.id.nav_right);
			// If all buttons fit, they split the width evenly and the arrows are hidden. For
			// example, width 1080 with 3 items gives 360 each. Otherwise, 8 items with a limit of
			// 6 and width 720 give 120 each, and the arrow visibility is left unchanged.
			if (btnList.size() <= this.maxVisibleCount) {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				
				buttonWidth = this.totalWidth / btnList.size();
			} else {
				buttonWidth = this.totalWidth / maxVisibleCount;
			}
			
			// One params object sized buttonWidth by totalHeight is passed to every addView, so
			// all buttons share it.
			buttonParams = new LayoutParams(buttonWidth, this.totalHeight);
			buttonParams.gravity = Gravity.CENTER;
			
			LinearLayout group = (LinearLayout) contentView.findViewById(R.id.group_button);
			if (group == null) {
				Logger.logErrorTag(simpleName, "updateView--->group==null");
			} else {
				group.removeAllViews();
				selectedId = 0;
				buttons.clear();

				int index = 0;
				for (ReplyInfo item : btnList) {
					TextView btn = new TextView(context);

					btn.setTag(index);
					btn.setId(item.code);
					btn.setOnClickListener(clickListener);
					btn.setText(item.text);
					btn.setGravity(Gravity.CENTER);
					btn.setTextSize(16);
					
					// selectedIndex is compared against item codes. On a match the button is drawn
					// highlighted and selectedId records its position. No scroll is done and the
					// listener is not called.
					if (selectedIndex == item.code) {
						//set selected background
						if (this.style == 1) {
							if (index == 0) {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_left_hl);
							} else if (index == btnList.size() - 1) {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_right_hl);
							} else {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_hl);
							}
							btn.setTextColor(TradeColors.colorYellow);
						} else {
							if (index == 0) {
								btn.setBackgroundResource(R.drawable.sh_trade_bt1h);
							} else if (index == btnList.size() - 1) {
								btn.setBackgroundResource(R.drawable.sh_trade_bt3h);
							} else {
								btn.setBackgroundResource(R.drawable.sh_trade_bt2h);
							}
							btn.setTextColor(Color.WHITE);
						}
						selectedButton = btn;
						
						selectedId = index;
					} else {
						if (this.style == 1) {
							if (index == 0) {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_left);
							} else if (index == btnList.size() - 1) {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_right);
							} else {
								btn.setBackgroundResource(R.drawable.sh_trade_tab_bg);
							}
							btn.setTextColor(TradeColors.colorBlue);
						} else {
							if (index == 0) {
								btn.setBackgroundResource(R.drawable.sh_trade_bt1);
							} else if (index == btnList.size() - 1) {
								btn.setBackgroundResource(R.drawable.sh_trade_bt3);
							} else {
								btn.setBackgroundResource(R.drawable.sh_trade_bt2);
							}
						}
					}
					
					//add divider
					LayoutParams divider_params = new LayoutParams(1, this.totalHeight);
					// A 1-pixel black spacer as tall as the buttons.
					View divider = new View(context);
					divider.setLayoutParams(divider_params);
					divider.setBackgroundColor(Color.BLACK);
					
					// The divider goes before every button except the first, so n buttons get n-1
					// dividers, and the group's child positions do not equal button tags.
					if (index != 0) group.addView(divider);

					group.addView(btn, buttonParams);
					buttons.add(btn);

					index++;
				}
			}
		} else {
			Logger.logErrorTag(simpleName,
					"updateView--->list==null || list.size()<=0");
		}
	}

	/**
	 * Returns null until a selection has been made.
	 */
	public TextView getSelectedButton() {
		return selectedButton;
	}

	/**
	 * 设置选中项。.
	 * 
	 * @param buttonIndex
	 *            索引号，由0开始。
	 */
	public void setSelectedButtonByIndex(int buttonIndex) {
		if (buttonIndex >= 0) {
			for (TextView btn : buttons) {
				if (((Integer) btn.getTag()) == buttonIndex) {
					// The scroll message is queued before onButtonClick runs but is handled only
					// after this call returns, so the listener sees the selection before the strip
					// scrolls.
					if (handler != null) {
						Message msg = handler.obtainMessage(200, buttonIndex,
								0);
						msg.sendToTarget();
					}
					onButtonClick(btn);
					break;
				}
			}
		} else {
			Logger.logErrorTag(simpleName, "setSelectedButton--->index<0!");
		}
	}

	/**
	 * 根据id号选中按钮。.
	 */
	public void setSelectedButtonById(int id) {
		Logger.logDebugTag(simpleName, "setSelectedButtonById--->id = " + id);
		if (id >= 0) {
			for (TextView btn : buttons) {
				if (btn.getId() == id) {
					// The position tag gives the scroll offset. Only the first button with a
					// matching id is selected.
					int buttonIndex = ((Integer) btn.getTag());
					if (handler != null) {
						Message msg = handler.obtainMessage(200, buttonIndex,
								0);
						msg.sendToTarget();
					}
					onButtonClick(btn);
					break;
				}
			}
		} else
			Logger.logErrorTag(simpleName, "setSelectedButtonById--->id<0!");
	}

	/**
	 * Every button carries the same shared params object, so setting width and height on one
	 * applies to all; the loop repeats the same values.
	 */
	public void resizeButtons(int width, int height) {
		if (buttons.size() <= 0) {
			Logger.logErrorTag(simpleName, "updateView--->m_list_Btn.size()<=0");
		} else {
			Logger.logDebugTag(simpleName, "updateView--->" + width + ", " + height);
			totalWidth = width;
			totalHeight = height;
			// Uses the maxVisibleCount from the last updateView. For example, 3 buttons with a
			// limit of 4 and a new width of 1920 give 640 each.
			if (buttons.size() <= maxVisibleCount) {
				buttonWidth = totalWidth / buttons.size();
			} else {
				buttonWidth = totalWidth / maxVisibleCount;
			}
			
			for (TextView btn : buttons) {
				LayoutParams params = (LayoutParams) btn.getLayoutParams();
				params.width = buttonWidth;
				params.height = totalHeight;
				btn.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Select点击监听器。.
	 * 
	 */
	public interface OnButtonChangedListener {
		void onButtonChanged(View btn, int buttonIndex, int btnId,
				String btnText);
	}

	/**
	 * 设置Select监听器。.
	 */
	public void setOnButtonChangedListener(OnButtonChangedListener listener) {
		this.listener = listener;
	}
}
