/*
 * Container view holding two sub-lists for one code: list1 shows application quantities with the
 * amount due, and list2 shows financing ranges with interest rates. Both lists route their session
 * replies through msgHandler, which dispatches on the message kind in what and the query id in
 * arg1, sending 163 to list1 and 164 to list2. refreshCtrls gives each list the code and sends a
 * fresh request.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class TradeIPO_Buy_List extends HK_TradeBuySell_Base {
	public static final String TAG = TradeIPO_Buy_List.class.getSimpleName();
	
	public TradeIPO_SimplyList list1; 		// 申请股数, 申请时应缴款项
	public TradeIPO_SimplyList list2;		// 融资区间,融资利率
	
	public IpoListWindow window;
	private TradeIPO_Buy_List host;
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this view.
	 */
	public Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			//继承Handler类后,重载handleMessage方法,处理UI进程消息.
			// arg1: 163 - 申请方案查询, 164 - 融资区间、利率查询
			switch (msg.what) {

		    // Every case uses the same arg1 routing; an unknown what or arg1 has no effect.
		    case 204:	// 断线
		    	if( msg.arg1 == 163 ) {
		    		list1.procDisconnect(msg);
		    	} else if( msg.arg1 == 164 ) {
		    		list2.procDisconnect(msg);
		    	}
		    	break;
		    	
		    case 202:	// 锁屏
		    	if( msg.arg1 == 163 ) {
		    		list1.procLock(msg);
		    	} else if( msg.arg1 == 164 ) {
		    		list2.procLock(msg);
		    	}
		    	break;

		    case 201:	// 错误
		    	if( msg.arg1 == 163 ) {
		    		list1.procError(msg);
		    	} else if( msg.arg1 == 164 ) {
		    		list2.procError(msg);
		    	}
		        break;

		    case 203:	// 超时
		    	if( msg.arg1 == 163 ) {
		    		list1.procTimeout(msg);
		    	} else if( msg.arg1 == 164 ) {
		    		list2.procTimeout(msg);
		    	}
		    	break;

			case 200:	// 数据更新
				if( msg.arg1 == 163 ) {
					list1.procUpdateData(msg);

				} else if( msg.arg1 == 164 ) {
					list2.procUpdateData(msg);

				}
				break;

			}
			
			// The base Handler.handleMessage does nothing; it is reached after dispatch for every
			// message.
			super.handleMessage(msg);

		}
	};
	
	public TradeIPO_Buy_List(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
	}
	
	public TradeIPO_Buy_List(Context context) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}
	
	/**
	 * Runs after the layout's children are added, so the id lookups in initLists succeed; the
	 * lists are bound before initCtrls.
	 */
	@Override
	protected void onFinishInflate() {
		Log.i(TAG, "onFinishInflate");
		
		initLists();
		initCtrls();
		
		super.onFinishInflate();
	}
	
	public void initCtrls() {
		
	}
	
	/**
	 * Binds the two child lists by id once, and the null checks make repeated calls harmless. Type
	 * 1 or 2 decides the title text, which record fields loadListData reads, and whether taps
	 * respond.
	 */
	public void initLists() {
		
		host = this;
		
		if( list1 == null ) {
			list1 = (TradeIPO_SimplyList)findViewById(R.id.layout_list1);
			list1.setHost(host);
			list1.setListType(1);
			
			Log.d(TAG, "m_layout_List_1 = " + list1);
		}
		
		if( list2 == null ) {
			list2 = (TradeIPO_SimplyList)findViewById(R.id.layout_list2);
			list2.setHost(host);
			list2.setListType(2);

			Log.d(TAG, "m_layout_List_2 = " + list2);
		}
		
	}
	
	public void setHost(TradeIPO_Buy_Gallery galleryView) {
	}
	
	public void setWnd(IpoListWindow wnd) {
		window = wnd;
	}

	/**
	 * Host and type are set again before each query. Each list then gets the code, updates its
	 * titles and sends a request with init 1, which clears old rows first. A list still null, as
	 * before inflation, is skipped.
	 */
	public void refreshCtrls(String zqdm)
	{
		if (list1 != null)
		{
			Log.d(TAG, "refreshCtrls 1--->zqdm = " + zqdm);
			list1.setHost(host);
			list1.setListType(1);
			list1.setZQDM(zqdm);
			list1.refreshTitles();
			list1.sendRequest(1);
		}
		
		if (list2 != null)
		{
			Log.d(TAG, "refreshCtrls 2--->zqdm = " + zqdm);
			list2.setHost(host);
			list2.setListType(2);
			list2.setZQDM(zqdm);
			list2.refreshTitles();
			list2.sendRequest(1);
		}
	}
	
}
