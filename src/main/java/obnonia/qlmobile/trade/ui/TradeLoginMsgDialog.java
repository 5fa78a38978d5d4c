/*
 * Shows a single shared dialog that repeats a trading account's login details: account, customer
 * name, and the date, time, IP and MAC of the last login. Its checkbox stores a "hide" flag in the
 * "trade_setting" shared preferences. Each show call reloads that flag into the QLMobile fields
 * preferences and settingsSaved, and builds the dialog only when the flag is off or when ifAuto is
 * true. The checkbox listener writes the flag back to both places, so the next call reads the
 * change.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;

public class TradeLoginMsgDialog {
    public final  static  String logTag = TradeLoginMsgDialog.class.getSimpleName() ;
    /**
     * Created by the first getInstance call; the mobile and context passed to later calls are
     * ignored.
     */
    private static TradeLoginMsgDialog instance = null;
    private QLMobile mobile;
    private Context context;
    private AlertDialog dialog = null;

    private TradeLoginMsgDialog(QLMobile mobile,Context context) {
        this.mobile = mobile ;
        this.context = context ;
    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public synchronized static TradeLoginMsgDialog getInstance(QLMobile mobile,Context context){
        if(null == instance ){
            instance = new TradeLoginMsgDialog(mobile,context);
        }
        return  instance ;
    }

    public void show(Context activityContext,String sAccount ,String sInvestName,String sLogonDate,
                     String sLogonTime,String sLogonIP,String sLogonMAC,boolean ifAuto){
        // The inflater, the preferences and the AlertDialog below all use this context, so each
        // call replaces the one kept from construction with the caller's activity.
        context = activityContext ;
        // The flag is reread on every call, so a change made since the last show takes effect; a
        // missing key reads as false, so the dialog appears on first use.
        mobile.preferences = this.context.getSharedPreferences("trade_setting",
                Context.MODE_PRIVATE);
        mobile.settingsSaved = mobile.preferences.getBoolean("checkbox_trade_setting_xxhx_hide",
                false);
        // Worked case: if ifAuto is false and the stored flag is true, nothing is shown; if ifAuto
        // is true, the dialog is shown whatever the flag says.
        if(ifAuto || !mobile.settingsSaved ){
            // Cancels an earlier dialog that is still on screen, so two copies never stack.
            if(null != dialog && dialog.isShowing()){
                dialog.cancel();
            }

            final View dialog_view = LayoutInflater.from(context).inflate(
                    R.layout.trade_login_msg_return, null);
            // String.format prints any null argument as "null" instead of failing.
            String info = String.format(
                    "资金账号：%s\n客户姓名：%s\n上次登录日期：%s\n上次登录时间：%s\n上次登录IP：%s\n上次登录MAC：%s\n",
                    sAccount, sInvestName, sLogonDate, sLogonTime, sLogonIP,
                    sLogonMAC);
            ((TextView) dialog_view.findViewById(R.id.txt_msg)).setText(info);
            Logger.logDebugTag(logTag, "show : mTradeLoginXXHXMsgHide = "+mobile.settingsSaved);
            CheckBox chk = (CheckBox) dialog_view
                    .findViewById(R.id.checkbox);
            // Starts the box in the stored state, so the user sees the current hide setting.
            chk.setChecked(mobile.settingsSaved);
            chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Updates the in-memory field and the stored preference together; commit
                    // writes synchronously before returning.
                    mobile.settingsSaved = isChecked;
                    SharedPreferences.Editor settings = context
                            .getSharedPreferences("trade_setting", Context.MODE_PRIVATE).edit();
                    settings.putBoolean("checkbox_trade_setting_xxhx_hide",
                            mobile.settingsSaved);
                    settings.commit();
                }
            });

            // Not cancelable, so the back key does not close it; only the close button does, and
            // that button's own dismissal closes the dialog even though its listener is empty.
            dialog = new AlertDialog.Builder(context)
                    .setTitle("信息回显").setView(dialog_view)
                    .setCancelable(false)
                    .setNegativeButton("关闭", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
            dialog.show();
            
        }
    }
}
