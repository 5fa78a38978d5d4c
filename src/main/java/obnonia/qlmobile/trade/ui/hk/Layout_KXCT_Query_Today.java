/*
 * Extends the trade query list so that, for functionId 3013, tapping a row asks the user to
 * confirm. On confirmation it sends that row's serial number from key 35 to
 * app.tradeSession.queryBusinessByKey. Replies arrive at its own messageHandler, and after the
 * base handling a result with arg1 84 shows that the request was sent. It keeps its own progress
 * dialog, shown while the request is pending and closed whenever setLoading(false) runs.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tools.HVListView;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.Layout_Trade_Query;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;

public class Layout_KXCT_Query_Today extends Layout_Trade_Query
{
	static public final String className = Layout_KXCT_Query_Today.class.getSimpleName();
	
	protected Dialog progressDialog;
	
	/**
	 * Held in a field so the confirm button sends the serial number of the row that opened the
	 * dialog.
	 */
	String cancelSerialNo;
	
	/**
	 * Routes session replies by what to the matching handler, including 210 for a refresh; other
	 * values only reach the base Handler.
	 */
	protected Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 200:
					handleQueryResult(msg);
					break;
				case 201:
					handleError(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				case 210:
					handleRefresh(msg);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public Layout_KXCT_Query_Today(Context context, TradeTabHost_Base tradeTabHost, int functionId)
	{
		super(context, tradeTabHost, functionId);
		
	}
	
	@Override
	protected void bindListeners()
	{
		super.bindListeners();
		
		itemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Taps that arrive while the list reports scrolling are ignored.
				if (listView.touchState == HVListView.TOUCH_STATE_SCROLLING)
				{
					Logger.logInfoTag(className,"onItemClick--->Scrolling");
				}
				else
				{
					// 3013: today's transfer query, rows can be cancelled
					if (position < rowItems.size() && functionId == 3013)
					{
						
						// The guard above skips positions past the loaded rows; the serial number
						// is the value stored under key 35 in that row's map.
						String htbh ;
						
						htbh = (String)((Map) rowData.get(position)).get(35);
				
						cancelSerialNo = htbh;
						
						Logger.logDebugTag(className, "onItemClick TFD_HK_KXCT_TODAY--->htbh = " + htbh);
						
						String msg = new String();

						msg += "流水号：" + htbh;
						
						msg += "\n您确认要撤单吗？";
						
						new AlertDialog.Builder(context).setTitle("撤单确认")
								.setMessage(msg).setPositiveButton("确定",
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog,
													int which)
											{
												sendCancelRequest(cancelSerialNo);
											}
										}).create().show();
						
					}
				}
			}
		};
		// Attached after super.bindListeners, so this click handling is the one in place.
		listView.setOnItemClickListener(itemClickListener);
	}
	
	protected void sendCancelRequest(String htbh)
	{
		showProgress();
		// Set before the request so the reply comes to this layout's handler.
		app.tradeSession.setHandler(messageHandler);
		
		Logger.logDebugTag(className,"sendCancelRequest--->htbh = " + htbh);
		
		app.tradeSession.queryBusinessByKey(htbh);
	}
	
	@Override
	protected void handleQueryResult(Message msg)
	{
		Logger.logDebugTag(className, "proc_MSG_UPDATE_DATA");
		
		// The base handling runs first for every result; only arg1 84 then closes the progress
		// dialog and shows the notice.
		super.handleQueryResult(msg);
		
		if (msg.arg1 == 84)
		{		
			setLoading(false);
			
			RecordTable item = (RecordTable)msg.obj;
			item.first();
			
			String msgText = new String();
			
			msgText += "您的请求已送出";
			
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage(msgText).setPositiveButton("确定", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).create().show();
			
		}
	} 
	
	protected void showProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			dismissProgress();
		}
		
		if (progressDialog == null)
		{
			progressDialog = new Dialog(context, obnonia.qlmobile.tablet.yinhe.hk.R.style.Theme_TransparentDialog);
			progressDialog.setContentView(obnonia.qlmobile.tablet.yinhe.hk.R.layout.progress_dialog);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
	
	protected void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}	
   
	@Override
	protected void setLoading(boolean value)
	{
		// The base loading state is updated first, then this layout's own dialog is closed.
		super.setLoading(value);
		
		if (!value)
		{
			dismissProgress();
		}
	}
}
