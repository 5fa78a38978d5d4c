/*
 * Base ScrollView for trade panels that gives subclasses a progress dialog and seven dialog slots.
 * closeAllDialogs dismisses whichever slots are filled and showing. The one- and two-argument
 * constructors store the application object and context. showProgress shows the progress dialog on
 * the parent of the activity field, and does nothing while that field is unset.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tools.Logger;

public class TradeScrollView_Base extends ScrollView {
	
	protected boolean pendingClose = false;
	protected Context context;
	ProgressDialog progressDialog;
	Activity activity;
	protected Dialog primaryDialog, secondaryDialog, tertiaryDialog, quaternaryDialog, quinaryDialog, senaryDialog, septenaryDialog;
    protected QLMobile app;

	public TradeScrollView_Base(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TradeScrollView_Base(Context context, AttributeSet attrs) {
		super(context, attrs);
		app=(QLMobile)context.getApplicationContext();
		this.context=context;
	}

	public TradeScrollView_Base(Context context) {
		super(context);
		app=(QLMobile)context.getApplicationContext();
		this.context=context;
	}
	
	/**
	 * Any progress dialog already showing is closed first, so at most one is ever held. The new
	 * dialog is indeterminate and can be cancelled by the user.
	 */
	protected void showProgress(){
		if (progressDialog != null && progressDialog.isShowing()){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (activity != null){
			progressDialog = ProgressDialog.show(activity.getParent(), "", "请稍侯……", true, true);
		}
	}

	protected void hideProgress(){
		if (progressDialog != null){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Each slot goes through dismissDialog, so empty slots are skipped.
	 */
	protected void closeAllDialogs(){
		Logger.logDebugTag("trade", "closeAllDlg");
		dismissDialog(primaryDialog);
		dismissDialog(secondaryDialog);
		dismissDialog(tertiaryDialog);
		dismissDialog(quaternaryDialog);
		dismissDialog(quinaryDialog);
		dismissDialog(senaryDialog);
		dismissDialog(septenaryDialog);
	}

	/**
	 * Null and hidden dialogs are ignored. A showing dialog is cancelled and then dismissed.
	 */
	protected void dismissDialog(Dialog parm){
		if (parm != null && parm.isShowing()){
			parm.cancel();
			parm.dismiss();
		}
	}

}
