/*
 * Builds a list of menu buttons from ReplyInfo items inside an inflated layout and reports the
 * chosen button to one registered listener. The constructors inflate the layout and prepare a
 * shared click listener. updateView then rebuilds the buttons: each one's tag is its list position
 * and its view id is the item's code. Taps and the two setSelectedButton methods all end in
 * onButtonClick, which records the selection and notifies the OnButtonChangedListener. A select
 * call made before updateView has no buttons to match and does nothing.
 */
package obnonia.qlmobile.trade.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import obnonia.qlmobile.data.ReplyInfo;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class Ctrl_Trade_MenuList extends LinearLayout {

	public static final String simpleName = Ctrl_Trade_MenuList.class.getSimpleName();
	
	protected Context context;
	protected ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * Holds two kinds of value: updateView stores the list position of the preselected item, while
	 * onButtonClick stores the clicked button's view id, which is the item code.
	 */
	protected int selectedId = 0;
	
	/**
	 * One instance is built per updateView call and given to every button, so all buttons share
	 * it.
	 */
	public LayoutParams buttonParams;
	
	protected View contentView;
	private ScrollView scrollView;
	
	private OnButtonChangedListener listener;
	private OnClickListener clickListener;

	public Ctrl_Trade_MenuList(Context context) {
		super(context);
		this.context = context;
		
		initView();
	}
	
	public Ctrl_Trade_MenuList(Context context, AttributeSet attrs) {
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
			contentView = LayoutInflater.from(context).inflate(R.layout.ctrl_trade_menulist, null);
			
			addView(contentView);
			
			// The layout is inflated with a null parent, so it has no layout params until addView
			// creates default ones; this lookup must follow addView.
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = LayoutParams.FILL_PARENT;
			params.height = LayoutParams.FILL_PARENT;
			contentView.setLayoutParams(params);
		}
		
		createClickListener();
		bindViews();
	}
	
	/**
	 * 绑定控件。.
	 */
	private void bindViews() {
		if (scrollView == null) 
			scrollView = (ScrollView)contentView.findViewById(R.id.scroll_group_button);
	}
	
	/**
	 * 监听器。.
	 */
	private void createClickListener() {
		clickListener = new OnClickListener() {
			
			// Only Buttons created in updateView get this listener, so the cast always holds.
			public void onClick(View v) {
				Button btn = (Button)v;
				onButtonClick(btn);
			}
		};
	}
	
	/**
	 * 按钮点击事件。.
	 */
	private void onButtonClick(Button btn) {
		if (btn == null) {
			Logger.logErrorTag(simpleName, "procBtnClick--->btn==null!");
		} else {
			selectedId = btn.getId();
			
			Logger.logDebugTag(simpleName, "procBtnClick--->index = " + btn.getId() + ", name = " + btn.getText().toString());
			
			if (listener != null) {
				listener.onButtonChanged(btn, (Integer)btn.getTag(), btn.getId(), btn.getText().toString());
			}
		}
	}
	
	/**
	 * 根据传入数据更新界面。.
	 */
	public void updateView(int selectedIndex, String titleString, ArrayList<ReplyInfo> btnList) {
		// A null or empty list is only logged; the buttons already shown stay in place.
		if (btnList != null && btnList.size() > 0) {
			LinearLayout group = (LinearLayout)contentView.findViewById(R.id.group_button);
			if (group == null) {
				Logger.logErrorTag(simpleName, "updateView--->group==null");
			} else {
				group.removeAllViews();
				int width = LayoutParams.WRAP_CONTENT;
				int height = LayoutParams.WRAP_CONTENT;
				buttonParams = new LayoutParams(width, height);
				// The selection is reset on each rebuild. If no item code matches selectedIndex it
				// stays 0.
				selectedId = 0;
				buttons.clear();
				
				int index = 0;
				for (ReplyInfo item : btnList) {
					Button btn = new Button(context);
					
					// The tag (position) is what setSelectedButtonByIndex matches, and the id
					// (item code) is what setSelectedButtonById matches.
					btn.setTag(index);
					btn.setId(item.code);
					btn.setOnClickListener(clickListener);
					btn.setText(item.text);
					btn.setTextColor(Color.BLACK);
					btn.setTextSize(textSizeFor(item.text));
					
					// selectedIndex is compared against item codes, not positions. For codes 5, 7,
					// 9 and selectedIndex 7, selectedId becomes 1. No button is highlighted and
					// the listener is not called here.
					if (selectedIndex == item.code) {
						selectedId = index;
					}
					
					// The background depends on position: first gets the up image, last gets the
					// down image, the rest get the mid image. A one-item list takes only the up
					// image, because index 0 is checked first.
					if (index == 0) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_up_imgbutton);
					} else if (index == btnList.size()-1) {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_down_imgbutton);
					} else {
						btn.setBackgroundResource(R.drawable.trade_iphone_menu_mid_imgbutton);
					}
					
					buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
					btn.setPadding(16, 0, 0, 0);
					btn.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					
					group.addView(btn, buttonParams);
					buttons.add(btn);
					
					index++;
				}
				
				ViewGroup.LayoutParams groupParams = group.getLayoutParams();
				groupParams.width = LayoutParams.FILL_PARENT;
				groupParams.height = LayoutParams.WRAP_CONTENT;
				group.setLayoutParams(groupParams);
			}
		} else {
			Logger.logErrorTag(simpleName, "updateView--->list==null || list.size()<=0");
		}
	}
	
	/**
	 * Always gives 16 whatever the text is.
	 */
	private int textSizeFor(String text) {
		int res = 16;
		
		return res;
	}
	
	/**
	 * 设置选中项。.
	 * 
	 * @param buttonIndex 索引号，由0开始。
	 */
	public void setSelectedButtonByIndex(int buttonIndex){
		// Matches on the position tag and goes through onButtonClick, so the listener fires just
		// as on a tap. An index past the end matches nothing and is silently ignored.
		if (buttonIndex >= 0) {
			for (Button btn : buttons) {
				if ( ((Integer)btn.getTag()) == buttonIndex ) {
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
			// Matches on the view id (item code). If two items share a code, only the first is
			// selected.
			for (Button btn : buttons) {
				if (btn.getId() == id) {
					onButtonClick(btn);
					break;
				}
			}
		} else
			Logger.logErrorTag(simpleName, "setSelectedButtonById--->id<0!");
	}
	
	/**
	 * Select点击监听器。.
	 *
	 */
	public interface OnButtonChangedListener {
		void onButtonChanged(View btn, int buttonIndex, int btnId, String btnText);
	}
	
	/**
	 * 设置Select监听器。.
	 */
	public void setOnButtonChangedListener(OnButtonChangedListener listener) {
		this.listener = listener;
	}
}
