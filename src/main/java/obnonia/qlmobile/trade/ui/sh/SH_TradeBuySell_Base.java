/*
 * Base layout for views that run trade requests: it holds the wait dialog, the pending flag and
 * the dialogs tracked for error handling. Each of handleRetError, handleTimeout, handleLock and
 * handleDisconnect first resets request state and closes every tracked dialog, then shows its own
 * alert. The error code stored by setErrorCode decides which window an alert is shown in, and
 * actionType decides what the alert's button does. handleResult is an empty hook for subclasses.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class SH_TradeBuySell_Base extends RelativeLayout
{
	protected QLMobile app;
	protected Context context;
	
	protected TradeListAdapter callback;
	
	ProgressDialog waitDialog;                          // 等待对话框
	protected Dialog orderDialog;
	Dialog errorDialog;
	protected Dialog lockDialog;
	Dialog timeoutDialog;
	public Dialog disconnectDialog;
	Dialog extraDialog;
	
	/**
	 * Set while a request is outstanding; resetRequest clears it.
	 */
	public boolean pending;
	protected boolean locked = false;
	/**
	 * Values 41 and 42 select the other button behaviour in the timeout, lock and disconnect
	 * alerts; any other value resets the trade session through mainTabHost.
	 */
	public int actionType = 1;
	protected SH_TradeStockList_base stockList = null;
	
	/**
	 * Starts at -1, so until setErrorCode runs, error and lock alerts go to app.mainTabHost; codes
	 * 601 and 602 send them to app.transferActivity instead.
	 */
	private int errorCode = -1;
	
	/**
	 * tradeData and tradeKey are passed to showQuickTradePopup when a lock is acknowledged with
	 * actionType 41 or 42, and only if both are non-null.
	 */
	Quote tradeData;
	String tradeKey;
	
	public SH_TradeBuySell_Base(Context context)
	{
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}
	
	public SH_TradeBuySell_Base(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}
	
	protected void showWaitDialog()
	{
		// A wait dialog still on screen is closed before a new one is created, so at most one is
		// tracked.
		if (waitDialog!=null && waitDialog.isShowing())
		{
			waitDialog.cancel();
			waitDialog.dismiss();
			waitDialog = null;
		}
		// The dialog is owned by the parent of the registered three-tab activity; if no such
		// activity is registered, no wait dialog is shown.
		if (app.shBuySellActivity != null)
		{
			// Indeterminate and cancelable by the user.
			waitDialog = ProgressDialog.show(app.shBuySellActivity.getParent(), "", "请稍侯……", true, true);
		}
	}
	
	protected void dismissWaitDialog()
	{
		if (waitDialog!=null)
		{
			waitDialog.cancel();
			waitDialog.dismiss();
			waitDialog = null;
		}
	}

	public void resetRequest(boolean locked)
	{
		// Passing true leaves the pending flag, the wait dialog and the loading footer untouched.
		if (!locked)
		{
			if(pending)
			{
				pending = false;
			}
			dismissWaitDialog();
			
			if(callback != null)
			{
				callback.showLoadingFooter(false);
			}
		}
	}
	
	protected void handleRetError(Message msg)
	{
		Logger.logDebugTag("SH_TradeBuySell_Base", "proc_MSG_RET_ERROR");
		resetRequest(false);
		closeAllDialogs();
		// msg.obj must hold a String; an empty message shows no alert.
		String message = (String)msg.obj;
		if (message.length() > 0)
		{
			// With error code 601 or 602 and no transfer activity, no alert is shown.
			if((errorCode == 601) || (errorCode == 602))
			{
				if(app.transferActivity != null)
				{
					AlertDialogHelper.show(app.transferActivity, "提示", message);
				}
			}
			else
			{
				AlertDialogHelper.show(app.mainTabHost, "提示", message);
			}
		}
	}
	
	protected void handleTimeout(Message msg)
	{
		Logger.logDebugTag("SH_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		// Timeout, lock and disconnect are ignored unless app.tradeWaiting is set, and no alert
		// appears once mainTabHost reports the trade exited.
		if(app.tradeWaiting)
		{
			resetRequest(false);
			closeAllDialogs();
			if (!app.mainTabHost.isTradeExited())
			{
				new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg).setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if((actionType != 41) && (actionType != 42))
							{
								app.mainTabHost.resetTrade();
							}
							else
							{
								// For actionType 41 and 42 the session flags are cleared directly
								// instead of calling resetTrade.
								app.tradeWaiting = false;
								app.tradeLoggedIn = false;
							}
						}
					}).create().show();
			}
		}
	}
	
	protected void handleLock(Message msg)
	{
		Logger.logDebugTag("SH_TradeBuySell_Base", "proc_MSG_LOCK");
		if(app.tradeWaiting)
		{
			resetRequest(false);
			closeAllDialogs();
			if (!app.mainTabHost.isTradeExited())
			{
				if((errorCode == 601) || (errorCode == 602))
				{
					if(app.transferActivity != null)
					{
						new AlertDialog.Builder(app.transferActivity).setTitle(R.string.trade_lock_title)
							.setMessage(R.string.trade_lock_msg).setPositiveButton("确定",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									if((actionType != 41) && (actionType != 42))
									{
										app.mainTabHost.resetTrade();
									}
									else
									{
										if ((tradeData != null) && (tradeKey != null))
										{
											// Clears refreshCounter before reopening the quick
											// trade popup with the stored quote and key.
											app.refreshCounter = 0;
											app.mainTabHost.showQuickTradePopup(actionType, tradeData, tradeKey);
										}
									}
								}
							}).create().show();
					}
				}
				else
				{
					new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title)
						.setMessage(R.string.trade_lock_msg).setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								if((actionType != 41) && (actionType != 42))
								{
									app.mainTabHost.resetTrade();
								}
								else
								{
									if ((tradeData != null) && (tradeKey != null))
									{
										app.refreshCounter = 0;
										app.mainTabHost.showQuickTradePopup(actionType, tradeData, tradeKey);
									}
								}
							}
						}).create().show();
				}
			}
		}
	}
	
	protected void handleDisconnect(Message msg)
	{
		Logger.logDebugTag("SH_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		if(app.tradeWaiting)
		{
			resetRequest(false);
			closeAllDialogs();
			if (!app.mainTabHost.isTradeExited())
			{
				// The disconnect alert is not cancelable, so it closes only through its button,
				// which runs one of the two branches below.
				new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
					.setPositiveButton("确定",new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if((actionType != 41) && (actionType != 42))
							{
								app.mainTabHost.resetTrade();
							}
							else
							{
								app.tradeWaiting = false;
								app.tradeLoggedIn = false;
							}					
						}
					}).create().show();
			}
		}
	}
	
	protected void closeAllDialogs()
	{
		Logger.logDebugTag("trade", "closeAllDlg");
		// Only dialogs held in these fields are closed; alerts built inline by the handlers are
		// not tracked here.
		dismissDialog(orderDialog);
		dismissDialog(errorDialog);
		dismissDialog(lockDialog);
		dismissDialog(timeoutDialog);
		dismissDialog(disconnectDialog);
		dismissDialog(extraDialog);
	}
	
	protected void dismissDialog(Dialog dialog)
	{
		// Dialogs that are not showing are skipped, and the fields keep their references
		// afterwards.
		if(dialog != null && dialog.isShowing())
		{
			dialog.cancel();
			dialog.dismiss();
		}
	}
	
	public void handleResult(String requestKey, Map<Integer, String> result, String errMsg)
	{}
	
	public void setStockList(SH_TradeStockList_base stockListBase)
	{
		// A null argument keeps the previous stock list.
		if (stockListBase != null)
		{
			stockList = stockListBase;
		}
	}
	
	public void setErrorCode(int errCode)
	{
		errorCode = errCode;
	}
}
