/*
 * Runs a stock code search driven by an on-screen keyboard. Key presses edit the query and only
 * mark a request as pending; DelayRequestThread wakes every 500 ms and sends the current text, and
 * the reply reaches the handler field because sendRequest made it the app's main handler. That
 * handler fills the parallel items and stockData lists shown by the adapter, and also applies add
 * or delete taps from rows. Dismissal or reset stops the thread and returns the main handler to
 * the activity's listener, so setActivity must be called before either.
 */
package obnonia.qlmobile.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CodeRequest;
import obnonia.qlmobile.data.StockModels.StockCode;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;
import obnonia.qlmobile.ui.OrderListAdapter;

/**
 * stock search popup
 * */
public class StockSearchPopup extends PopupWindow {
	public static final String TAG = StockSearchPopup.class.getSimpleName();
	private QLMobile app;
	/**
	 * Query typed so far; searchView is updated to match after each edit, and the polling thread
	 * reads that view, not this buffer.
	 */
	private StringBuffer input;
	private int mode = 1;
	private int maxLength = 8;
	Context context;
	ActivityMessageHandler callback;
	private TextView searchView;
	/**
	 * Parallel to stockData: row i shows items[i], and stockData[i] holds its stock and flag; both
	 * are cleared and rebuilt together.
	 */
	List<Map<String, String>> items;//listview item holder
	List<CodeRequest> stockData;
	public OrderListAdapter adapter;
	
	
	public StockSearchPopup(final QLMobile app, View view, ActivityMessageHandler handler) {
		super(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		this.app = app;
		setWidth(350);
		this.setBackgroundDrawable(app.getResources().getDrawable(R.drawable.bg_popup_2));
		
		this.searchView = (TextView)view.findViewById(R.id.tv_search);
		this.context = app;
		this.callback = handler;
		input = new StringBuffer();
		final ListView lv = (ListView)view.findViewById(R.id.listview);
		
		// Starts the polling thread at construction, so requests can go out even before the first
		// showAsDropDown.
		prepare();
		
		items = new ArrayList<Map<String, String>>();
		stockData = new ArrayList<CodeRequest>();
		
		adapter = new  OrderListAdapter(context, callback, this.handler, items, stockData, 
				R.layout.search_list_item, new String[]{"code","name"}, new int[]{R.id.item_code, R.id.item_name});
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				QLMobile.lastErrorCode = 11;
				notifyItemClick(view, position);
			}
	    });
		
		Button buttons[]= new Button[42];
		buttons[0] = (Button)view.findViewById(R.id.btn_0);
		buttons[1] = (Button)view.findViewById(R.id.btn_1);	
		buttons[2] = (Button)view.findViewById(R.id.btn_2);	
		buttons[3] = (Button)view.findViewById(R.id.btn_3);	
		buttons[4] = (Button)view.findViewById(R.id.btn_4);	
		buttons[5] = (Button)view.findViewById(R.id.btn_5);	
		buttons[6] = (Button)view.findViewById(R.id.btn_6);	
		buttons[7] = (Button)view.findViewById(R.id.btn_7);
		buttons[8] = (Button)view.findViewById(R.id.btn_8);
		buttons[9] = (Button)view.findViewById(R.id.btn_9);
		buttons[10] = new Button(app);
		buttons[11]= (Button)view.findViewById(R.id.btn_600);
		buttons[12] = (Button)view.findViewById(R.id.btn_601);
		buttons[13] = (Button)view.findViewById(R.id.btn_000);
		buttons[14] = (Button)view.findViewById(R.id.btn_002);
		buttons[15] = (Button)view.findViewById(R.id.btn_300);
		buttons[16] = (Button)view.findViewById(R.id.btn_A);
		buttons[17] = (Button)view.findViewById(R.id.btn_B);
		buttons[18] = (Button)view.findViewById(R.id.btn_C);
		buttons[19] = (Button)view.findViewById(R.id.btn_D);
		buttons[20] = (Button)view.findViewById(R.id.btn_E);
		buttons[21] = (Button)view.findViewById(R.id.btn_F);
		buttons[22] = (Button)view.findViewById(R.id.btn_G);
		buttons[23] = (Button)view.findViewById(R.id.btn_H);
		buttons[24] = (Button)view.findViewById(R.id.btn_I);
		buttons[25] = (Button)view.findViewById(R.id.btn_J);
		buttons[26] = (Button)view.findViewById(R.id.btn_K);
		buttons[27] = (Button)view.findViewById(R.id.btn_L);
		buttons[28] = (Button)view.findViewById(R.id.btn_M);
		buttons[29] = (Button)view.findViewById(R.id.btn_N);
		buttons[30] = (Button)view.findViewById(R.id.btn_O);
		buttons[31] = (Button)view.findViewById(R.id.btn_P);
		buttons[32] = (Button)view.findViewById(R.id.btn_Q);
		buttons[33] = (Button)view.findViewById(R.id.btn_R);
		buttons[34] = (Button)view.findViewById(R.id.btn_S);
		buttons[35] = (Button)view.findViewById(R.id.btn_T);
		buttons[36] = (Button)view.findViewById(R.id.btn_U);
		buttons[37] = (Button)view.findViewById(R.id.btn_V);
		buttons[38] = (Button)view.findViewById(R.id.btn_W);
		buttons[39] = (Button)view.findViewById(R.id.btn_X);
		buttons[40] = (Button)view.findViewById(R.id.btn_Y);
		buttons[41] = (Button)view.findViewById(R.id.btn_Z);

		// Each key appends its own text, which can be several characters; the length is checked
		// before appending, so with 7 characters typed the 600 key still goes in, giving 10.
		for(int i=0; i<buttons.length; i++)
		{
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(input.length() < maxLength)
					{
						Button btn = (Button)v;
						input.append(btn.getText().toString());
						searchView.setText(input.toString());							
						// Only marks a request as pending, so several keys typed within one 500 ms
						// tick lead to a single request carrying the final text.
						scheduleRequest();
					}				
				}
			});
		}
		
		Button btn_ok = (Button)view.findViewById(R.id.btn_sure);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirms with the first visible row; with no rows shown, confirming just closes
				// the popup.
				if(lv.getChildCount() > 0)
				{
					QLMobile.lastErrorCode = 11;
					notifyItemClick(lv.getChildAt(0), 0);
				}
				else
				{
					dismiss();
				}
			}
		});	
		
		Button btn_close = (Button)view.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageButton btn_del_1 = (ImageButton)view.findViewById(R.id.btn_del_1);
		ImageButton btn_del_2 = (ImageButton)view.findViewById(R.id.btn_del_2);

		btn_del_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input.length() > 0)
				{
					input.deleteCharAt(input.length()-1);
					searchView.setText(input.toString());
					scheduleRequest();
				}				
			}
		});
		
		btn_del_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input.length() > 0)
				{
					input.deleteCharAt(input.length()-1);
					searchView.setText(input.toString());
					scheduleRequest();
				}				
			}
		});
		
		final View viewNum = view.findViewById(R.id.tablelayout_number);
		final View viewChar = view.findViewById(R.id.tablelayout_char);
		final Button btnSwitch = (Button)view.findViewById(R.id.btn_toggle);
		btnSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's own label records which pad is showing: ABC means the number pad is
				// up, so a tap switches to letters and relabels it 123.
				if(btnSwitch.getText().toString().startsWith("ABC"))
				{
					viewNum.setVisibility(View.GONE);
					viewChar.setVisibility(View.VISIBLE);
					btnSwitch.setText("123");
				}
				else
				{
					viewChar.setVisibility(View.GONE);
					viewNum.setVisibility(View.VISIBLE);
					btnSwitch.setText("ABC");
				}	
			}
		});			
		// Clears query and results, sets dismissed so the polling thread leaves its loop, and
		// drops the thread reference so the next show starts a fresh one.
		this.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				input.setLength(0);
				searchView.setText("");
				app.clearReportList();
				items.clear();
				stockData.clear();
				adapter.notifyDataSetChanged();
				dismissed = true;
				requestThread = null;
				// Hands incoming messages back to the activity after sendRequest routed them here.
				app.setMainHandler(activity.listener);
			}
		});		
	}
	
	private void notifyItemClick(View v, int position)
	{
		if(activity!=null)
		{
			activity.selectItem(v, position);
		}
	}
	
	/**
	 * Same teardown as the dismiss listener but without closing the popup, so polling also stops
	 * until the next showAsDropDown.
	 */
	public void reset()
	{
		input.setLength(0);
		searchView.setText("");
		app.clearReportList();
		items.clear();
		stockData.clear();
		adapter.notifyDataSetChanged();
		dismissed = true;
		requestThread = null;
		app.setMainHandler(activity.listener);		
	}
	
	/**
	 * Recomputes each row's flag against the user's stock list: 1 when the stock is already in it,
	 * 2 when not.
	 */
	public void refresh()
	{
		for (int i = 0; i < stockData.size(); i++)
		{
			CodeRequest data = stockData.get(i);
			data.flag = app.hasMyStock(data.request.code, data.request.market) ? 1 : 2;
		}
		adapter.notifyDataSetChanged();
	}
	
	private BaseActivity activity;
	
	public void setActivity(BaseActivity act)
	{
		activity = act;
	}

	boolean dataChanged = false;
	
	boolean requestPending = false;
	
	private void scheduleRequest()
	{
		requestPending = true;
	}
	
	/**
	 * Clears the old report list and routes replies to this popup's handler before sending the
	 * key, so the reply fills the results here.
	 */
	private void sendRequest(String key)
	{
		Logger.logInfoTag(TAG, "sendRequest--->key = "+key);
		app.clearReportList();
		app.setMainHandler(handler);
		NetRequests.sendText11(app.netClient, key);
	}
	
	/**
	 * @return -2 : myStock full; -1 : has target; 0 : can add a new target
	 * */
	public int getStatus(StockCode code)
	{
		// Capacity is checked first, so with exactly 200 stocks the result is -2 even when this
		// stock is already held.
		if(app.myStocks.size()==200)
			return -2;
		else if(app.hasMyStock(code.code, code.market))
			return -1;
		else return 0;
	}
	
	/**
	 * Matches nameText against the code and category against the market; returns -1 when no entry
	 * matches.
	 */
	public int indexOf(StockCode code)
	{
		int index = 0;
		for(int i=0; i<app.myStocks.size(); i++)
		{
			if(app.myStocks.get(i).nameText.compareTo(code.code) == 0 && app.myStocks.get(i).category == code.market)
			{
				return i;
			}
		}
		index = -1;
		return index;
	}
	
	ActivityMessageHandler handler = new ActivityMessageHandler() {

		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			// Rebuilds both row lists from scratch, so rows from an older query never mix with the
			// new reply.
			case 100:
			{
				items.clear();
				stockData.clear();
				Logger.logDebugTag(TAG, "handleMessage--->MSG_UPDATE_DATA");
				
				// clone gives a shallow copy, so later changes to the app's list do not disturb
				// this loop.
				@SuppressWarnings("unchecked")
				ArrayList<StockCode> reportList = (ArrayList<StockCode>)app.getReportList().clone();
				if(reportList.size() > 0)
				{
					// A stock of market 3 is listed only when hkFlag is nonzero and one of market
					// 16 only when usFlag is nonzero; other markets always pass.
					for(int i=0; i<reportList.size(); i++)
					{
						//skip markets whose flag is switched off
						if( (app.hkFlag!=0 || reportList.get(i).market!=3) && 
							(app.usFlag!=0 || reportList.get(i).market!=16) 
						  )
						{
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("code", reportList.get(i).code);
							map.put("name", reportList.get(i).name);
							items.add(map);
							
							Logger.logDebugTag(TAG, "MSG_UPDATE_DATA, existed = "+app.hasMyStock(reportList.get(i).code, reportList.get(i).market)
									+", code = "+reportList.get(i).code+", market = "+(int)reportList.get(i).market);
							
							CodeRequest data = new CodeRequest(reportList.get(i), app.hasMyStock(reportList.get(i).code, reportList.get(i).market)? 1 : 2);
							stockData.add(data);
						}						
					}
				}
				adapter.notifyDataSetChanged();
			}
				break;
			// arg1 indexes stockData and arg2 picks the branch below.
			case 110:
			{
				int pos = msg.arg1;
				int clicked = msg.arg2;
				
				Logger.logDebugTag(TAG, "handleMessage--->MSG_ADAPTER_BUTTON_CLICK, index = "
						+pos+", status = "+clicked);
				
				ArrayList<StockCode> reportList = app.getReportList();
				
				// Nothing changes while the report list is empty, and dataChanged is set only when
				// it is not.
				if(reportList.size() > 0)
				{
					if(clicked == 2)//action for add
					{
						StockCode code = stockData.get(pos).request;
						if(code==null)
						{
							Logger.logErrorTag(TAG, "stock==null");
							break;
						}
						
						CodeRequest data = stockData.get(pos);
						if(data==null)
						{
							Logger.logErrorTag(TAG, "stockdata==null");
							break;
						}
						
						// A stock not yet held with fewer than 200 held gives status 0 and flag 1;
						// with exactly 200 held it gives -2 and the row gets flag 2.
						int status = getStatus(code);
						if(status==0)
						{
							data.flag = 1;
						}
						else if(status==-1)
						{
							data.flag = 1;
						}
						else if(status==-2)
						{
							data.flag = 2;
						}
						stockData.set(pos, data);//update
						adapter.notifyDataSetChanged();
					}
					else if(clicked == 1)//action for delete
					{						
						StockCode code = stockData.get(pos).request;
						if(code==null)
						{
							Logger.logErrorTag(TAG, "stock==null");
							break;
						}
						
						CodeRequest data = stockData.get(pos);
						if(data==null)
						{
							Logger.logErrorTag(TAG, "stockdata==null");
							break;
						}
						
						indexOf(code);
						// Flag 2 marks the row as not held, matching the values refresh and the
						// reply handler assign.
						data.flag = 2;						
						stockData.set(pos, data);//update
						adapter.notifyDataSetChanged();
					}
					
					dataChanged = true;
				}
			}
				break;
			}
			
			// Every message, handled here or not, is also passed to the superclass.
			super.handleMessage(msg);
		}
	};
	
	boolean dismissed = false;
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Each showing restarts polling if needed and clears old results before the popup appears.
		prepare();
		super.showAsDropDown(anchor, xoff, yoff);
	}

	private void prepare()
	{
		dismissed = false;
		
		if(requestThread==null)
		{
			requestThread = new DelayRequestThread();
			requestThread.start();
		}
		
		dataChanged = false;
		app.clearReportList();
	}
	
	DelayRequestThread requestThread;
	
	/**
	 * Loops while dismissed is false, checking it only after each 500 ms sleep, so it can run up
	 * to one more tick after dismissal before ending.
	 */
	public class DelayRequestThread extends Thread
	{
		@Override
		public void run() 
		{
			while(!dismissed)
			{		
				try {
					sleep(500);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on and checks dismissed as usual.
					e.printStackTrace();
				}
				
				if(requestPending)
				{
					Logger.logInfoTag(TAG, "DelayRequestThread--->send request! txt = "+searchView.getText().toString());
					sendRequest(searchView.getText().toString());
					requestPending = false;
				}					
			}
		}		
	}
}
