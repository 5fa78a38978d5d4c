/*
 * Base layout for trade order panels. It holds the application object, its context, a busy flag,
 * an optional TradeListAdapter for the loading footer, a progress dialog and six dialog slots. It
 * shows and hides the progress dialog, and opens a password prompt that appears again after OK
 * whenever verifyPassword returns false; a subclass can override that check. The error, timeout,
 * lock and disconnect handlers each end the request through finishRequest(false), close the
 * dialogs and show a message. Timeout, lock and disconnect act only while app.tradeWaiting is set
 * and the trade has not been exited, and their OK button calls app.mainTabHost.resetTrade().
 */
package obnonia.qlmobile.trade.ui.ag;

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

public class AG_TradeStocks_Base extends RelativeLayout {

	QLMobile app;
	Context context;
	/**
	 * Cleared by finishRequest when a request ends without a result.
	 */
	boolean busy;

	/**
	 * May be null; finishRequest hides its loading footer only when it is set.
	 */
	TradeListAdapter resultCallback;

	ProgressDialog progressDialog;
	Dialog firstDialog;
	Dialog secondDialog;
	Dialog thirdDialog;
	Dialog fourthDialog;
	Dialog fifthDialog;
	Dialog passwordDialog;

	/**
	 * Set by the password dialog's OK button and read and cleared by its dismiss listener, because
	 * OK and Cancel both dismiss the dialog.
	 */
	protected boolean passwordConfirmed = false;

	public AG_TradeStocks_Base(Context context) {
		super(context);
		// The helpers below show dialogs on app.mainTabHost, so both constructors must resolve
		// app.
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	public AG_TradeStocks_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
	}

	/**
	 * Closes any progress dialog still showing, so only one exists. The new one is indeterminate
	 * and cancelable, so the back key can close it.
	 */
	protected void showProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = ProgressDialog.show(
				app.mainTabHost,
				"", "请稍侯……", true, true);
	}

	/**
	 * Does nothing when no progress dialog exists; the reference is cleared so the next
	 * showProgress starts fresh.
	 */
	protected void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Closes any earlier password dialog first, so only one is on screen.
	 */
	protected void showPasswordDialog() {
		this.dismissDialog(passwordDialog);
		
		final View dialogView = LayoutInflater.from(app.mainTabHost).inflate(R.layout.trade_confirm_dlg, null);
		
		String szPassworedInfo = new String();
		szPassworedInfo = "您的 " + app.accountName + " 帐号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
		
		((TextView) dialogView.findViewById(R.id.txt_prompt)).
			setText(szPassworedInfo);
		
		passwordDialog = new AlertDialog.Builder(app.mainTabHost).setTitle("输入交易密码")
				.setView(dialogView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Set before the button's automatic dismissal, so the dismiss listener
						// sees true only after OK; app.tradeReady is also cleared here.
						passwordConfirmed = true;
						Logger.logDebugTag("TradeBuySell_Base",
								"showTradeConfirmDlg-> PasswordFirstPopup = false");

						app.tradeReady = false;

					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).create();
		
		// 确认后校验密码，失败则重新显示对话框
		passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Cancel and other dismissals leave the flag false, so no check runs. The flag is
				// cleared before verifying, so a re-shown dialog needs a new OK before it is
				// checked again.
				if (passwordConfirmed) {
					passwordConfirmed = false;
					if (!verifyPassword(dialogView)) {
						((Dialog) dialog).show();
					}
				}
			}

		});

		passwordDialog.show();		
		
	}

	/**
	 * Acts only when withResult is false; a call with true changes nothing. It clears busy, hides
	 * the progress dialog and hides the adapter's loading footer.
	 */
	protected void finishRequest(boolean withResult) {
		if (!withResult) {
			if (busy) {
				busy = false;
			}
			hideProgress();
			if (resultCallback != null) {
				resultCallback.showLoadingFooter(false);
			}
		}
	}

	/**
	 * Expects msg.obj to hold a non-null String; an empty message ends the request and closes the
	 * dialogs without showing an alert.
	 */
	protected void handleError(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base","proc_MSG_RET_ERROR");
		finishRequest(false);
		
		this.closeAllDialogs();
		
		String errorMsg = (String) msg.obj;
		if (errorMsg.length() > 0) {
			AlertDialogHelper.show(context, "提示", errorMsg);	
			
		}
	}

	/**
	 * Ignored unless app.tradeWaiting is set. This alert is cancelable, so the back key closes it
	 * without calling resetTrade, while OK calls it.
	 */
	protected void handleTimeout(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base","proc_MSG_TIMEOUT");
		
		if (app.tradeWaiting) {
			finishRequest(false);
			this.closeAllDialogs();
			if (!app.mainTabHost.isTradeExited()) {
				new AlertDialog.Builder(app.mainTabHost)
						.setTitle(R.string.trade_timeout_title)
						.setMessage(R.string.trade_timeout_msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										app.mainTabHost.resetTrade();
									}

								}).create().show();
			}
		}
	}

	/**
	 * Same flow as handleTimeout with the lock strings, including the cancelable alert.
	 */
	protected void handleLock(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base","proc_MSG_LOCK");
		
		if (app.tradeWaiting) {
			finishRequest(false);
			this.closeAllDialogs();
			if (!app.mainTabHost.isTradeExited()) {
				new AlertDialog.Builder(app.mainTabHost)
						.setTitle(R.string.trade_lock_title)
						.setMessage(R.string.trade_lock_msg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										app.mainTabHost.resetTrade();
									}

								}).create().show();
			}
		}
	}

	/**
	 * Same flow, but the alert is not cancelable, so it can only be closed with OK, which calls
	 * resetTrade.
	 */
	protected void handleDisconnect(Message msg) {
		Logger.logDebugTag("HK_TradeBuySell_Base","proc_MSG_DISCONNECT");

		if (app.tradeWaiting) {
			finishRequest(false);
			this.closeAllDialogs();
			if (!app.mainTabHost.isTradeExited()) {
				new AlertDialog.Builder(app.mainTabHost)
						.setTitle(R.string.trade_disconnect_title)
						.setMessage(R.string.trade_disconnect_msg)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										app.mainTabHost.resetTrade();
									}

								}).create().show();
			}
		}
	}

	/**
	 * The base check rejects every password, so without an override the password dialog reappears
	 * after each OK.
	 */
	protected boolean verifyPassword(View v) {
		return false;
	}

	/**
	 * Closes the six dialog slots but not the progress dialog, which hideProgress handles.
	 */
	protected void closeAllDialogs() {
		Logger.logDebugTag("trade","closeAllDlg");
		dismissDialog(firstDialog);
		dismissDialog(secondDialog);
		dismissDialog(thirdDialog);
		dismissDialog(fourthDialog);
		dismissDialog(fifthDialog);
		dismissDialog(passwordDialog);
	}

	/**
	 * Null or hidden dialogs are skipped; the fields keep their references.
	 */
	protected void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog.dismiss();
		}
	}

}
