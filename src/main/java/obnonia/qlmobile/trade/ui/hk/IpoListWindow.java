/*
 * Shows a full-screen popup listing IPO subscription options for one security code and passes the
 * chosen row back to a buy form. One shared instance is kept. Each getInstance call either builds
 * it or overwrites its app, context, handler, anchor and code, and in both cases init rebuilds the
 * popup and its embedded list, which at once requests data for the code. setBuyCtrl must be called
 * before a row is tapped, because a tap writes into that form and then closes this window.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

public class IpoListWindow {
	public static final String TAG = IpoListWindow.class.getSimpleName();

	static IpoListWindow instance = null;

	QLMobile app;
	View anchor;
	Context context;
	
	PopupWindow popupWindow;
	View contentView;
	
	TradeIPO_Buy_List buyList;
	
	TradeIPO_Buy buyCtrl;
	
	Handler handler;
	
	String zqdm;
	
	private IpoListWindow(QLMobile app, Context context, Handler handler, View anchor, String zqdm) {
		this.app = app;
		this.context = context;
		this.handler = handler;
		this.anchor = anchor;
		this.zqdm = zqdm;
		
		init();
	}
	
	/**
	 * Same assignments as the constructor; init then inflates a fresh view and creates a new
	 * PopupWindow, so the earlier popup object is replaced rather than reused.
	 */
	private void update(QLMobile app, Context context, Handler handler, View anchor, String zqdm) {
		this.app = app;
		this.context = context;
		this.handler = handler;
		this.anchor = anchor;
		this.zqdm = zqdm;
		
		init();
	}
	
	public static IpoListWindow getInstance(QLMobile app, Context context, Handler handler, View anchor, String zqdm) {
		
		if( instance == null ) {
			instance = new IpoListWindow(app, context, handler, anchor, zqdm);
		} else {
			instance.update(app, context, handler, anchor, zqdm);
		}
		
		return instance;
	}
	
	
	/**
	 * Centers the popup in the anchor's window; both offsets are zero because Gravity.CENTER
	 * already places it.
	 */
	public void show() {
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		if( popupWindow != null  ) {
			popupWindow.dismiss();
		}
	}
	
	public void init() {
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		
		contentView = inflater.inflate(R.layout.trade_ipo_listwindow, null);  
		
		//设置弹出窗口
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);  
		// A background drawable is set so the focusable popup can be closed by an outside touch or
		// the back key on older platform versions.
		popupWindow.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.searchwindow_bg));
		
		Button cancelBtn = (Button)contentView.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d("SearchWnd", "onClick--->cancelBtn1");
				dismiss();
				Log.d("SearchWnd", "onClick--->cancelBtn2");
			}
		});
		
		// The list gets this window so its row taps can reach buyCtrl and dismiss; refreshCtrls
		// then sends both queries for zqdm.
		buyList = (TradeIPO_Buy_List)contentView.findViewById(R.id.group_list);	
		buyList.setWnd(this);
		buyList.refreshCtrls(zqdm);
		
	}

	/**
	 * Form that receives the selected quantity and amount when a row in the first list is tapped.
	 */
	public void setBuyCtrl(TradeIPO_Buy view) {
		buyCtrl = view;
	}
}
