/*
 * Base view for the trading order pages. It keeps the application object, the hosting context and
 * the page's dialogs, and gives subclasses shared handling for progress display, a trade password
 * prompt and server messages. The error, timeout, lock and disconnect handlers all end the current
 * request with finishRequest(false) and close every tracked dialog. The last three then, while
 * app.tradeWaiting is set and trading has not been exited, show an alert whose button calls
 * resetTrade on app.mainTabHost.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeListAdapter;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class HK_TradeSGTStocks_Base extends RelativeLayout {
	QLMobile app;
	Context context;	
	TradeListAdapter requestHandler;
	ProgressDialog progressDialog;
	/**
	 * Dialogs tracked so closeAllDialogs can dismiss them together. Null entries are skipped by
	 * dismissDialog.
	 */
	Dialog orderDialog, confirmDialog, timeoutDialog, lockDialog, disconnectDialog,passwordDialog;
	protected boolean passwordVerified = false; //填写交易密码标志
	/**
	 * Cleared by finishRequest(false).
	 */
	boolean waiting;
	
	public HK_TradeSGTStocks_Base(Context ctx) {
		super(ctx);
		// The application context must be the QLMobile application, or this cast throws.
		this.app = (QLMobile) ctx.getApplicationContext();
		this.context = ctx;
	}

	public HK_TradeSGTStocks_Base(Context ctx,  AttributeSet attrs) {
		super(ctx, attrs);
		this.app = (QLMobile) ctx.getApplicationContext();
		this.context = ctx;
	}
	/**
	 * 意义:把进度框显示出来
	 */
	protected void showProgress()
	{
		//没关闭的取消对话框
		if (progressDialog != null && progressDialog.isShowing()) {
			// Any progress dialog still showing is cancelled and dropped first, so only one is
			// referenced at a time.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		//进度框
		progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
	}
	/**
	 * 意义:将进度框关闭
	 */
	protected void hideProgress()
	{
		//关闭 进度框
		if (progressDialog != null) {
			// Once the field is null a second call does nothing.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 意义:显示密码对话框
	 */
	protected void showPasswordDialog()
	{
		// Any earlier password dialog is closed before a new one is built.
		dismissDialog(passwordDialog);
		
		LayoutInflater inflater = LayoutInflater.from(app.mainTabHost);
		final View dialogView = inflater.inflate(R.layout.trade_confirm_dlg, null);
		
		String sText = new String();
		sText = "您的 " + app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		((TextView)dialogView.findViewById(R.id.txt_prompt)).setText(sText);
		
		passwordDialog =
			new AlertDialog.Builder(app.mainTabHost)
			.setTitle("输入交易密码")
			.setView(dialogView)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
				// OK only raises the flag. Both buttons close the dialog, and the dismiss listener
				// acts only when the flag is set, so Cancel leads to no check.
				public void onClick(DialogInterface dialog, int whichButton) {
					passwordVerified = true; // 在onDismiss()中验证密码
					Logger.logDebugTag("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = false");
					app.tradeReady = false;
				}
			})
			.setNegativeButton("取消", 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { }
			})
			.create();
			passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The flag is cleared before checking so a re-shown dialog starts fresh.
				// verifyPassword returns false in this class, so without a subclass override every
				// OK re-shows the dialog.
				if (passwordVerified) {
					passwordVerified = false;
			
					//验证密码
					if (!verifyPassword(dialogView))
						((Dialog)dialog).show(); // 验证失败则重新显示对话框
				}
			}
		});
		passwordDialog.show();
	}
	
	/**
	 * 意义: 隐藏进度条 
	 * 
	 * @param update
	 */
	protected void finishRequest(boolean update){
		// A true argument leaves everything as it is. Only false ends the request: it clears
		// waiting, closes the progress dialog and hides the list's loading footer when a handler
		// is set.
		if(!update){
			if(waiting)
				waiting = false;
			
			//隐藏进度对话框
			hideProgress();
			
			if(requestHandler!=null)
				requestHandler.showLoadingFooter(false);
		}
	}
	
	/**
	 * 意义:服务器返回错误处理
	 * 
	 * @param msg
	 */
	protected void onErrorMessage(Message msg){
		//关闭进度对话框
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_RET_ERROR");
		finishRequest(false);
		closeAllDialogs();
		String strDlgMessageText;
		// msg.obj is cast to String and its length is read, so it must be a non-null String. An
		// empty message closes everything without showing an alert.
		strDlgMessageText = (String)msg.obj; // 服务器返回错误消息
		if (strDlgMessageText.length() > 0) {
			AlertDialogHelper.show(this.context, "提示",
					strDlgMessageText);
		}
	}

	/**
	 * 意义:网络超时处理
	 * 
	 * @param msg
	 */
	protected void onTimeoutMessage(Message msg){
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		// Acts only while app.tradeWaiting is set, so otherwise the message is ignored.
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			if (!app.mainTabHost.isTradeExited()) {
				// 超时返回登录界面
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
			}
		}
	}

	/**
	 * 意义:帐号被锁定，处理
	 * 
	 * @param msg
	 */
	protected void onLockMessage(Message msg){
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_LOCK");
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			if (!app.mainTabHost.isTradeExited()) {
				// 锁定后返回登录界面
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
			}
		}
	}

	/**
	 * 意义:断网处理
	 * 
	 * @param msg
	 */
	protected void onDisconnectMessage(Message msg){
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			// Unlike the timeout and lock alerts, this one cannot be cancelled, so the user must
			// press OK, which resets trading.
			if (!app.mainTabHost.isTradeExited()) {
				// 断网后返回登录界面
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
			}
		}		
	}
	
	/**
	 * 意义: 验证密码，由子类实现
	 * @param dialogView
	 */
	protected boolean verifyPassword(View dialogView) {
		// Returning false makes the password dialog's dismiss listener show the dialog again.
		return false;
	}

	/**
	 * Closes each tracked dialog that is showing. The progress dialog is handled separately by
	 * finishRequest.
	 */
	protected void closeAllDialogs() {
		Logger.logDebugTag("trade", "closeAllDlg");
		dismissDialog(orderDialog);
		dismissDialog(confirmDialog);
		dismissDialog(timeoutDialog);
		dismissDialog(lockDialog);
		dismissDialog(disconnectDialog);
		dismissDialog(passwordDialog);		
	}
	
	/**
	 * 意义:确认关闭对话框
	 * 
	 * @param d
	 */
	protected void dismissDialog(Dialog d) {
		// Null and hidden dialogs are skipped. A showing one is cancelled, which fires any cancel
		// listener, then dismissed.
		if (d != null && d.isShowing()) {
			d.cancel();
			d.dismiss();
		}
	}
}
