/*
 * Base panel for the US stock trade screens, holding the application object and the dialogs a
 * trade panel uses. Results arrive through the on...Message handlers. Each one ends the request
 * state via onRequestStateChanged(false), which clears busy and hides the progress dialog and the
 * list footer, then closes every open dialog before showing an alert. Timeout, lock and disconnect
 * alerts appear only while app.tradeWaiting is set and trading has not exited, and their OK button
 * resets trading through app.mainTabHost. Dialogs use app.mainTabHost as their window context,
 * except the error alert, which uses the panel's own context.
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

/*********************************************************
 * 美股交易的基类 
 * 负责处理各种消息与交互逻辑
 ********************************************************/
public class HK_TradeUSStocks_Base extends RelativeLayout {
	// Application Object
	QLMobile app;
	Context context;
	
	// 加载框
	ProgressDialog progressDialog;
	
	// 错误提示框
	Dialog errorDialog;
	
	// 超时提示框
	Dialog timeoutDialog;	
	
	// 锁定提示框
	Dialog lockDialog;

	// 断开连接提示框
	Dialog disconnectDialog;
	
	// 交易提示框
	Dialog tradeDialog;	
	
	// 检验密码框
	Dialog passwordDialog;
	
	// 是否验证过检验密码设置的窗口
	protected boolean passwordVerified = false;
	
	// 是否在处理交易请求(或者响应)
	boolean busy;
	
	/**
	 * Optional; used only to hide its loading footer when a request ends.
	 */
	TradeListAdapter stateListener;			// 状态监听器
	
	/*******************************
	 * Constructor
	 ******************************/
	public HK_TradeUSStocks_Base(Context context) {
		super(context);	
		
		// The application context is cast to QLMobile, so these panels only work inside that
		// application.
		app = (QLMobile) context.getApplicationContext();		
		this.context = context;
	}

	/*******************************
	 * Constructor
	 ******************************/
	public HK_TradeUSStocks_Base(Context context, AttributeSet attrs) {
		super(context, attrs);	
		
		app = (QLMobile) context.getApplicationContext();	
		this.context = context;
	}
	
	// 显示进度提示框
	protected void showProgress()
	{	
		// A dialog that is already showing is closed first so that only one progress dialog is
		// visible; one that is not showing is simply replaced.
		if(progressDialog != null 
		&& progressDialog.isShowing()
		) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		// Indeterminate and cancelable, so the user can back out of it.
		progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
	}
	
	// 隐藏进度提示框
	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	// 显示密码框
	protected void showPasswordDialog() {
		// Close old first
		dismissDialog(passwordDialog);
		
		LayoutInflater inflater = LayoutInflater.from(app.mainTabHost);
		
		final View dialogView = inflater.inflate(R.layout.trade_confirm_dlg, null);
		
		String strPrompt = new String();
		// The prompt uses app.tradeAccount as it is at the moment the dialog is built.
		strPrompt = "您的 " + app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		
		// 警告内容
		TextView txtPrompt = (TextView)dialogView.findViewById(R.id.txt_prompt);
		txtPrompt.setText(strPrompt);
		
		passwordDialog = new AlertDialog.Builder(app.mainTabHost)
		.setTitle("输入交易密码")
		.setView(dialogView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Click OK, first time entering password verified!
				passwordVerified = true;
				// And first-time password config has been changed
				Logger.logDebugTag("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = false");
				// OK also clears app.tradeReady; Cancel leaves both flags unchanged, so it closes
				// the dialog without the re-show below.
				app.tradeReady = false;
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		})
		.create();
		
		// 确认后关闭时，若未被锁定则重新显示该对话框
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (passwordVerified == true) {
					passwordVerified = false;
					
					// The base isInteractionBlocked always returns false, so unless a subclass
					// overrides it, pressing OK reopens this same dialog right after it closes.
					if (isInteractionBlocked(dialogView) == false) {
						((Dialog)dialog).show();
					}
				}
			}
		});
		
		passwordDialog.show();
	}
	
	/**********************************************
	 *  状态改变
	 **********************************************/
	protected void onRequestStateChanged(boolean requesting) {
		// 只在完成时处理
		if (requesting == false) {
			
			// 解除忙状态
			if (busy) {
				// A true argument does nothing at all. Repeating a false call changes nothing
				// further, since each step checks its target or is a plain assignment.
				busy = false;
			}
			
			// 隐藏进度条
			hideProgress();
			
			// 状态监听
			if(stateListener != null) {
				stateListener.showLoadingFooter(false);
			}
		}
	}

	/*
	 * 当接收到错误返回码发出的消息进行的处理
	 */
	protected void onErrorMessage(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_RET_ERROR");

		// 由于接收到请求返回包，所以更新状态
		onRequestStateChanged(false);
		
		// 关闭所有的对话框
		closeAllDialogs();
		
		// msg.obj must be a String; an empty one closes the dialogs without showing any alert.
		String str = (String) msg.obj;
		if (str.length() > 0) {
			AlertDialogHelper.show(context, "提示", str);
		}
	}
	
	/*
	 * 当接收到错误码为超时发出的消息进行的处理
	 * 主要是提示超时叉掉提示框
	 */
	protected void onTimeoutMessage(Message msg) {	
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		// Messages arriving while app.tradeWaiting is false are ignored completely, including the
		// state reset.
		if (app.tradeWaiting) {
			// 由于接收到请求返回包，所以更新状态
			onRequestStateChanged(false);
			
			// 关闭所有的对话框
			closeAllDialogs();
			
			// Once trading has exited, no alert is shown, though the dialogs have already been
			// closed.
			if (app.mainTabHost.isTradeExited() == false)
			{
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						app.mainTabHost.resetTrade();
					}
				})
				.create()
				.show();
			}
		}

	}

	/*
	 * 当接收到错误码为锁定发出的消息进行的处理
	 * 主要是提示锁定叉掉提示框
	 */
	protected void onLockMessage(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_LOCK");
		if (app.tradeWaiting) {
			// 由于接收到请求返回包，所以更新状态
			onRequestStateChanged(false);
			
			// 关闭所有的对话框
			closeAllDialogs();
			
			if (app.mainTabHost.isTradeExited() == false)
			{
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						app.mainTabHost.resetTrade();
					}
				}).create()
				.show();
			}
		}
	}
	
	/*
	 * 当接收到错误码为断开连接发出的消息进行的处理
	 * 主要是提示断开连接叉掉提示框
	 */
	protected void onDisconnectMessage(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		if (app.tradeWaiting) {
			// 由于接收到请求返回包，所以更新状态
			onRequestStateChanged(false);
			
			// 关闭所有的对话框
			closeAllDialogs();
			
			if (app.mainTabHost.isTradeExited() == false)
			{
				// Unlike the timeout and lock alerts, this one cannot be dismissed with Back, so
				// the only way out is OK, which resets trading.
				new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						app.mainTabHost.resetTrade();
					}
				})
				.create()
				.show();
			}
		}
	}

	/*
	 * 按键时，判断是否应该被锁而不能操作
	 */
	protected boolean isInteractionBlocked(View Caller)
	{
		// Hook for subclasses; returning true stops the password dialog from reopening after OK.
		return false;
	}
	/*
	 * 关闭所有的对话框
	 */
	protected void closeAllDialogs()
	{
		// The progress dialog is not in this list; it is closed through hideProgress instead.
		Logger.logDebugTag("trade", "closeAllDlg");
		dismissDialog(errorDialog);
		dismissDialog(timeoutDialog);
		dismissDialog(lockDialog);
		dismissDialog(disconnectDialog);
		dismissDialog(tradeDialog);
		dismissDialog(passwordDialog);
	}
	
	protected void dismissDialog(Dialog dlg){
		// Null and hidden dialogs are skipped; the field keeps its reference, so the same dialog
		// can be shown again later.
		if (dlg != null && dlg.isShowing()) {
			dlg.cancel();
			dlg.dismiss();
		}
	}
}
