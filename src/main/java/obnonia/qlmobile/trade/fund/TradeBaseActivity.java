/*
 * A base activity for trade screens. onCreate fills the shared app, context and resources fields,
 * and the subclasses shown assign handler themselves. Every dialog here uses context, the parent
 * activity, as its owner. The timeout, lock and disconnect dialogs appear only while mainTabHost
 * says trade has not been exited, and their OK button calls resetTrade. showConfirmDialog calls
 * the overridable onConfirmed hook after OK.
 */
package obnonia.qlmobile.trade.fund;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.StockFormatter;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeBaseActivity extends Activity {

	public QLMobile     app;
	public Context 		context;
	public TradeMessageHandler handler;
	public Resources 	resources;
    private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StockFormatter.normalizeDensity(this);
		app = (QLMobile) getApplication();
		// getParent returns the host activity, or null when this activity is not embedded; every
		// dialog below is built on it.
		context = this.getParent();
		resources = this.getResources();

	}	

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 当系统配置参数改变时，初始化分辨率
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Density is normalised against the parent context rather than this activity, then the app
		// recomputes its screen metrics.
		StockFormatter.normalizeDensity(context);
		app.initScreenMetrics();
	}
	/** * 显示进度条 */
	public void showProgress() {
		// At most one progress dialog is kept. The field stays set until hideProgress, even if the
		// user cancels by touching outside, and until then further calls do nothing.
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(new ProgressBar(context));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}
	}
	
	/** * 隐藏进度条 */
	public void hideProgress() {
		if(progressDialog != null) {
			// Cancels the dialog and clears the field so the next showProgress can create a new
			// one.
			progressDialog.cancel();
			progressDialog = null;
		}
	}
	
	/** * 显示消息 */
	public void showMessage(Message msg) {
		// msg.obj must be a String; an empty message shows no dialog.
		String message = (String) msg.obj;
		if (message.length() > 0) {
			AlertDialogHelper.show(context, "提示", message);
		}
	}
	/** * 交易超时的提示框 */
	public void showTimeoutDialog(Message msg) {
		if (!app.mainTabHost.isTradeExited()) {
			new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
		}
	}
	
	/** * 交易锁定的提示框 */
	public void showLockDialog(Message msg) {
		if (!app.mainTabHost.isTradeExited()) {
			new AlertDialog.Builder(context).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
		}
	}
	
	/** * 交易断开的提示框 */
	public void showDisconnectDialog(Message msg) {
		if (!app.mainTabHost.isTradeExited()) {
			// When the checked tab id is not 6, no dialog is shown and app.tradeConnected is set
			// to true instead.
			if (app.mainTabHost.getCheckedTabId()!=6) {
				app.tradeConnected = true;
			}else{
				new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.mainTabHost.resetTrade();
					}
				}).create().show();
			}
		}
	}

	public void showConfirmDialog(String title, String msg) {
		// The dialog can't be cancelled, so the hook runs only through 确定.
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TradeBaseActivity.this.onConfirmed();
					}
				}).create().show();
	}

    /**
     * A no-op by default; SetBonusActivity overrides it to clear its form.
     */
    public void onConfirmed(){
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super.
		return false;
    }
	
}
