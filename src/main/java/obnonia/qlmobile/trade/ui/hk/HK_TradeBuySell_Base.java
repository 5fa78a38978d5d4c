/*
 * Base view for the trade pages, holding the app object, a progress dialog, a password prompt and
 * five dialog slots, and reacting to server result messages. The error, timeout, lock and
 * disconnect handlers stop loading and close every open dialog before showing an alert. The
 * timeout, lock and disconnect handlers act only while app.tradeWaiting is set, and their OK
 * button calls app.mainTabHost.resetTrade(). showPasswordDialog and checkPassword form a loop that
 * reopens the prompt after a failed check.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.Activity;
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

public class HK_TradeBuySell_Base extends RelativeLayout {

    QLMobile app;
    Context context;
    /**
     * Adapter whose loading footer setLoading hides; it may be null.
     */
    TradeListAdapter callback;

    ProgressDialog progressDialog;  //进度条
    Dialog passwordDialog;					//密码框
    boolean loading;
    /**
     * showProgress shows a dialog only when this is non-null, though the dialog itself is attached
     * to app.mainTabHost.
     */
    Activity activity;

    /**
     * Slots closed together by closeAllDialogs.
     */
    Dialog firstDialog;
    Dialog secondDialog;
    Dialog thirdDialog;
    Dialog fourthDialog;
    Dialog fifthDialog;

    /** 是否正在验证密码 **/
    protected boolean passwordPending = false;

    public HK_TradeBuySell_Base(Context context) {
        super(context);
        // Both constructors take the app object from the application context and keep the given
        // context for alert dialogs.
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
    }

    public HK_TradeBuySell_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        app = (QLMobile) context.getApplicationContext();
        this.context = context;
    }

    /**
     * Closes any progress dialog still showing so that only one exists, then opens a cancelable,
     * indeterminate one with a fixed message.
     */
    protected void showProgress(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }

        if(activity != null){
            progressDialog = ProgressDialog.show(app.mainTabHost, "", "\u8bf7\u7a0d\u4faf\u2026\u2026",	true, true);
        }
    }

    /**
     * Safe to call repeatedly; it drops the reference after closing, so a later showProgress
     * starts fresh.
     */
    protected void hideProgress(){
        if(progressDialog != null){
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * In this class the check always fails, so the prompt's OK button reopens it unless a subclass
     * overrides this method.
     */
    protected boolean checkPassword(View dlgView) {
        return false;
    }

    /**
     * Closes any earlier prompt, then builds and shows a new one whose text names
     * app.tradeAccount.
     */
    protected void showPasswordDialog() {
        dismissDialog(passwordDialog);

        final View dialogView = LayoutInflater.from(app.mainTabHost).inflate(R.layout.trade_confirm_dlg, null);
        final String accountLine = app.tradeAccount;
        final TextView dlgPromt = dialogView.findViewById(R.id.txt_prompt);
        {

            final String prompt = "您的 " + accountLine + " 账号设置了检验密码，请输入（您可以在“风险揭示”菜单中重置该选项！）：";
            dlgPromt.setText(prompt);

        }


        passwordDialog = new AlertDialog.Builder(app.mainTabHost)
                .setTitle("输入交易密码")
                .setView(dialogView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // OK clears passwordPending before checking, so the dismiss listener does
                        // not check again; a failed check reopens the dialog, and a passed one
                        // sets app.tradeReady to false.
                        passwordPending = false;
                        if (!checkPassword(dialogView)) {
                            ((Dialog) dialog).show();
                        } else {
                            Logger.logDebugTag("TradeBuySell_Base", "showTradeConfirmDlg-> PasswordFirstPopup = false");
                            app.tradeReady = false;
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).create();

        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // For any other dismissal, the check runs only while passwordPending is still
                // true, and a failure reopens the dialog.
                if (passwordPending) {
                    passwordPending = false;
                    if (!checkPassword(dialogView))
                        ((Dialog) dialog).show();
                }
            }
        });
        passwordDialog.show();

    }


    /**
     * Only false does anything: it clears loading, closes the progress dialog and hides the
     * adapter's loading footer, while true changes nothing.
     */
    protected void setLoading(boolean isLoading){
        if(!isLoading){
            if(loading) {
                loading = false;
            }

            hideProgress();

            if(callback != null)
                callback.showLoadingFooter(false);
        }
    }

    /**
     * msg.obj must be a non-null String. Empty text shows no alert, and text containing the
     * character 误 sets app.tradeReady to true.
     */
    protected void onErrorMessage(Message msg){
        Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_RET_ERROR");

        setLoading(false);

        closeAllDialogs();

        String ss = (String) msg.obj;
        if (ss.length() > 0){
            AlertDialogHelper.show(context, "提示", ss);
        }

        if (ss.contains("误")) {
            Logger.logDebugTag("HK_TradeBuySell_Base", " PasswordFirstPopup = true");
            app.tradeReady = true;
        }
    }

    /**
     * The non-cancelable alert appears only if trade has not exited and either
     * app.hkBuySellActivity or app.tradeTabHostTrade is non-null.
     */
    protected void onTimeoutMessage(Message msg){
        Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_TIMEOUT");

        if(app.tradeWaiting){
            setLoading(false);
            closeAllDialogs();

            if(app.mainTabHost.isTradeExited() == false && (app.hkBuySellActivity != null || app.tradeTabHostTrade != null)){

                new AlertDialog.Builder(app.mainTabHost)
                        .setTitle(R.string.trade_timeout_title)
                        .setMessage(R.string.trade_timeout_msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.mainTabHost.resetTrade();
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Same flow as the timeout handler, with the lock title and message.
     */
    protected void onLockMessage(Message msg){
        Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_LOCK");

        if(app.tradeWaiting){
            setLoading(false);
            closeAllDialogs();

            if(app.mainTabHost.isTradeExited() == false && (app.hkBuySellActivity != null || app.tradeTabHostTrade != null)){
                new AlertDialog.Builder(app.mainTabHost)
                        .setTitle(R.string.trade_lock_title)
                        .setMessage(R.string.trade_lock_msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.mainTabHost.resetTrade();
                            }
                        })
                        .create().show();
            }
        }
    }

    /**
     * Unlike timeout and lock, this alert does not depend on either trade screen existing, only on
     * trade not having exited.
     */
    protected void onDisconnectMessage(Message msg){
        Logger.logDebugTag("HK_TradeBuySell_Base", "proc_MSG_DISCONNECT");

        if(app.tradeWaiting){
            setLoading(false);
            closeAllDialogs();

            if(app.mainTabHost.isTradeExited() == false){
                new AlertDialog.Builder(app.mainTabHost)
                        .setTitle(R.string.trade_disconnect_title)
                        .setMessage(R.string.trade_disconnect_msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                app.mainTabHost.resetTrade();
                            }
                        })
                        .create().show();
            }
        }
    }


    /**
     * The progress dialog is not included here; setLoading closes that one.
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
     * Skips null or hidden dialogs; cancel runs before dismiss, so any cancel listener fires.
     */
    protected void dismissDialog(Dialog dlg){
        if(dlg != null && dlg.isShowing()){
            dlg.cancel();
            dlg.dismiss();
        }
    }

}
