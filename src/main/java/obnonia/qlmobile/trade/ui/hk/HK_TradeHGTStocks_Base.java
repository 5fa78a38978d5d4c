/*
 * Base view for the order panels that supplies shared request and dialog handling. A pending
 * request is marked by the busy flag and a progress dialog. finishRequest(false) clears both, and
 * the error, timeout, lock and disconnect handlers call it before closing every tracked dialog and
 * showing a notice. The password dialog reopens from its dismiss listener until checkPasswordView
 * accepts the input. All dialogs are shown on app.mainTabHost.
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

/*
 * 提供一些公用的基础操作 如 显示进度条
 */
public class HK_TradeHGTStocks_Base extends RelativeLayout {
	
	Context context;
	QLMobile app;

	TradeListAdapter callback;
	ProgressDialog progressDialog;// 显示进度条
	boolean busy; // 等待回应状态
	/**
	 * Only the password dialog's OK button sets this flag, and the dismiss listener reads and
	 * clears it. That is how a confirm is told apart from a cancel.
	 */
	protected boolean passwordConfirmed = false; // 是否已确认密码

		// 各种对话框
	Dialog firstDialog, secondDialog, thirdDialog, fourthDialog, fifthDialog, passwordDialog;



	public HK_TradeHGTStocks_Base(Context context) {
		super(context);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}

	public HK_TradeHGTStocks_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile)context.getApplicationContext();
		this.context = context;
	}
	
	// 显示进度条
	protected void showProgress(){
		// Any progress dialog still showing is closed first, so at most one is open. The new one
		// is indeterminate and the user can cancel it.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = ProgressDialog.show(app.mainTabHost, "", "请稍侯……", true, true);
		
	}
	
	// 隐藏进度条
	protected void hideProgress(){		

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	// 检验密码对话框
	protected void showPasswordDialog(){
		// Closes an earlier password dialog before a new one is built.
		dismissDialog(passwordDialog);		
		
        LayoutInflater factory = LayoutInflater.from(app.mainTabHost);  
        final View dialogView = factory.inflate(R.layout.trade_confirm_dlg, null);  
        
        String prompt = new String();
        prompt = "您的 " + app.tradeAccount + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
        TextView textViewPrompt = (TextView)dialogView.findViewById(R.id.txt_prompt);  
        textViewPrompt.setText(prompt);
        
		passwordDialog = new AlertDialog
				.Builder(app.mainTabHost)
				.setTitle("输入交易密码")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						passwordConfirmed = true;
						Logger.logDebugTag("TradeBuySell_Base",
								"showTradeConfirmDlg-> PasswordFirstPopup = false");
						app.tradeReady = false;
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).create();
		
		// After OK, this listener clears the flag and checks the entered password with
		// checkPasswordView; if the check fails, the same dialog is shown again. Cancel leaves the
		// flag false, so the dialog simply closes. The base check always returns false, so without
		// an override OK reopens the dialog every time.
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(passwordConfirmed){
					passwordConfirmed = false;
					if(false == HK_TradeHGTStocks_Base.this.checkPasswordView(dialogView))      //检验密码
					{
						((Dialog)dialog).show();
					}
				}				
			}			
		});
		passwordDialog.show();
	}
	
	
	/**
	 * Acts only when clear is false: it drops the busy flag, hides the progress dialog and turns
	 * off the adapter's loading footer if an adapter is set. With clear true it does nothing.
	 */
	protected void finishRequest(boolean clear) {
		if (clear == false) {
			if (busy)
				busy = false;
			hideProgress();
			if (callback != null)
				callback.showLoadingFooter(false);
		}
	}

	// 公用的错误处理
	protected void handleError(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_RET_ERROR");
		finishRequest(false);
		closeAllDialogs();
		// msg.obj must be a String. An empty message still closes the dialogs but shows no alert.
		String s = (String) msg.obj;
		if (s.length() > 0) {
			AlertDialogHelper.show(context, "提示", s);
		}
	}

	protected void handleTimeout(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_TIMEOUT");
		// 弹出超时提示信息对话框
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			if (app.mainTabHost.isTradeExited() == false) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(app.mainTabHost);
				dlg.setTitle(R.string.trade_timeout_title);
				dlg.setMessage(R.string.trade_timeout_msg);
				dlg.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								app.mainTabHost.resetTrade();
							}
						});
				dlg.create().show();
			}
		}
	}

	protected void handleLock(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_LOCK");
		// 弹出锁屏提示信息对话框
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			if (app.mainTabHost.isTradeExited() == false) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(app.mainTabHost);
				dlg.setTitle(R.string.trade_lock_title);
				dlg.setMessage(R.string.trade_lock_msg);
				dlg.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								app.mainTabHost.resetTrade();
							}
						});

				dlg.create().show();
			}
		}
	}

	protected void handleDisconnect(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_DISCONNECT");
		// 弹出断开连接提示信息对话框
		if (app.tradeWaiting) {
			finishRequest(false);
			closeAllDialogs();
			if (app.mainTabHost.isTradeExited() == false) {

				AlertDialog.Builder dlg = new AlertDialog.Builder(app.mainTabHost);
				dlg.setTitle(R.string.trade_disconnect_title);
				dlg.setMessage(R.string.trade_disconnect_msg);
				// Unlike the timeout and lock notices, this one cannot be dismissed with back, so
				// the user must press OK and resetTrade runs.
				dlg.setCancelable(false);
				dlg.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								app.mainTabHost.resetTrade();
							}
						});

				dlg.create().show();
			}

		}
	}
	
	/**
	 * 检验密码，由子类实现
	 */
	protected boolean checkPasswordView( View dialogView )
	{
		// Rejecting here makes the password dialog's dismiss listener reopen the dialog.
		return  false;
	}
	
	/**
	 * 关闭所有可能弹出的对话框
	 */
	protected void closeAllDialogs(){
		Logger.logDebugTag("trade", "closeAllDlg");
		dismissDialog(firstDialog);
		dismissDialog(secondDialog);
		dismissDialog(thirdDialog);
		dismissDialog(fourthDialog);
		dismissDialog(fifthDialog);
		dismissDialog(passwordDialog);
	}
	
	/**
	 * Null-safe; only a dialog that is currently showing gets cancelled and dismissed.
	 */
	protected void dismissDialog(Dialog dialog){
		if(dialog!=null&&dialog.isShowing()){
			dialog.cancel();
			dialog.dismiss();
		}		
	}
}
