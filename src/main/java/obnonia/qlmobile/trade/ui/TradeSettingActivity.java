/*
 * Trade settings screen: a confirm-password switch, a lock-timeout chooser, a password-change
 * dialog and a relogin button. Both saved values live in the trade_setting preferences. onCreate
 * reads them into app.lockMinutes and the switch icon, and the dialogs and the toggle write them
 * back. A password change takes this path: the dialog's OK sets a flag, the dismiss listener
 * validates the fields and calls tradeSession.changePassword, and the local handler routes the
 * reply code to the success, error, lock, timeout, disconnect or relogin handling. Dialogs are
 * built on getParent(), and QLMobile.tradeShFlag decides whether the login-password fields take
 * part.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeSettingActivity extends Activity implements ViewSwitcher.ViewFactory {
	QLMobile app;
	Context context;
	
    private TextView oldTradePwdLabel,newTradePwdLabel,confirmTradePwdLabel;
    private EditText oldLoginPwd, newLoginPwd, confirmLoginPwd, oldTradePwd, newTradePwd, confirmTradePwd;
    private Button changePwdButton, lockTimeButton, reloginButton;
    private ImageSwitcher confirmPwdSwitcher;
    private Dialog changePwdDialog, changeSuccessDialog, lockTimeDialog;
    /**
     * Position in both timeout arrays. The chooser's list taps write it, and its OK button reads
     * it to find the stored value.
     */
    private int selectedTimeoutIndex = 0;
    private String lockTimeout;
    /**
     * OK and cancel both dismiss the dialog. This flag, set only by OK and cleared by the dismiss
     * listener, is what tells them apart.
     */
    private boolean pwdChangeRequested = false;
    private ProgressDialog progressDialog = null;
    private boolean commitPassword = true;
    
    /**
     * Icon 0 shows commitPassword true and icon 1 shows false.
     */
    private static final Integer[] LOCK_ICONS = {
        R.drawable.on_s, R.drawable.off_s
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_setting);
        
        app = (QLMobile) this.getApplication();
        // Registered on the application so the handler's code 104 can reach this activity's parent
        // through app.tradeSettingActivity.
        app.tradeSettingActivity = this;
        context = this;
        /*
         * 密码确认开关，交易锁定时间设定，重新登录
         */
        confirmPwdSwitcher = (ImageSwitcher) findViewById(R.id.button_setting_confirmpwd);
        confirmPwdSwitcher.setFactory(this);
        confirmPwdSwitcher.setOnClickListener(clickListener);
        changePwdButton = (Button) findViewById(R.id.button_setting_changepwd);
        changePwdButton.setOnClickListener(clickListener);
        lockTimeButton = (Button) findViewById(R.id.button_setting_locktime);
        lockTimeButton.setOnClickListener(clickListener);
        reloginButton = (Button) findViewById(R.id.button_setting_relogin);
        reloginButton.setOnClickListener(clickListener);
        
        View layout_setting_confirmpwd_VIEW = findViewById(R.id.layout_setting_confirmpwd);
        if(QLMobile.tradeShFlag){
        	layout_setting_confirmpwd_VIEW.setVisibility(View.GONE);
        }else{
        	layout_setting_confirmpwd_VIEW.setVisibility(View.VISIBLE);
        }
        
        // 获得交易密码锁定时间的设置值。
        lockTimeout = getSharedPreferences("trade_setting", Context.MODE_PRIVATE).getString("list_trade_setting_lock_password_timeout", "5");
        app.lockMinutes = Integer.valueOf(lockTimeout);
        // 找到已保存值在选项中的位置。
        String[] timeoutValues = getResources().getStringArray(R.array.trade_setting_lock_password_timeout_values);
        // The match ignores case. If no entry matches, the index stays 0 and the chooser
        // preselects the first entry.
        for(int i = 0; i < timeoutValues.length; ++i) {
        	if(lockTimeout.compareToIgnoreCase(timeoutValues[i]) == 0) {
        		selectedTimeoutIndex = i;
        		break;
        	}
        }
        // 更新确认密码开关状态。
        commitPassword = getSharedPreferences("trade_setting", Context.MODE_PRIVATE).getBoolean("checkbox_trade_setting_password_commit", true);
        confirmPwdSwitcher.setImageResource(LOCK_ICONS[commitPassword ? 0 : 1]);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// pendingAction 1 asks for the password dialog to open on resume. It is reset to 0 so the
		// dialog opens only once per request.
		if(app.tradeAccountBase.pendingAction == 1) {
			showSettingDialog(0);
			app.tradeAccountBase.pendingAction = 0;
		}
	}
	
    @Override
    public View makeView() 
    {
        // Called by the ImageSwitcher to create its image views, which are built with the
        // application context and centred.
        ImageView i = new ImageView(app);
        i.setScaleType(ImageView.ScaleType.FIT_CENTER);
        i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return i;
    }
    
	/**
	 * id 1 builds the lock-time chooser and id 0 the password dialog. Any other id shows nothing.
	 */
	private void showSettingDialog(int id) {
		if (id == 1) {
        	lockTimeDialog = new AlertDialog.Builder(getParent())
            .setTitle("请选择锁定时间")
            .setSingleChoiceItems(
            		R.array.trade_setting_lock_password_timeout,
            		selectedTimeoutIndex, 
            		new DialogInterface.OnClickListener() {
            			@Override
						public void onClick(DialogInterface dialog,
								int which) {
            				// A tap only moves the index; saving happens on OK. Cancel does not
            				// restore the index, so the next time the chooser opens, the last
            				// tapped entry is preselected.
            				selectedTimeoutIndex = which;
						}
            			})
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The stored value is taken from the values array at the same index as the
						// chosen label. It updates app.lockMinutes and is saved with a synchronous
						// commit.
						String[] timeoutValues = getResources().getStringArray(R.array.trade_setting_lock_password_timeout_values);
						app.lockMinutes = Integer.valueOf(timeoutValues[selectedTimeoutIndex]);
						SharedPreferences config = getSharedPreferences("trade_setting", Context.MODE_PRIVATE);
			            SharedPreferences.Editor ed = config.edit();
						ed.putString("list_trade_setting_lock_password_timeout", timeoutValues[selectedTimeoutIndex]);
						ed.commit();
					}
				})
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing.
					}
				})
            .create();
        	lockTimeDialog.show();
        } else if (id == 0) {
        	// A fresh view is inflated each time, and bindPasswordViews points the EditText fields
        	// at it, so validation and onChangeSuccess read the dialog currently open.
        	View passwordView = View.inflate(getParent(), R.layout.trade_setting_changepassword, null);
        	bindPasswordViews(passwordView);
	        changePwdDialog = new AlertDialog.Builder(getParent())
	           .setView(passwordView).setTitle("密码修改")
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pwdChangeRequested = true;
						}
					})
	           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing.
						}
					}).create();
	        // AlertDialog buttons always dismiss the dialog. This listener re-shows the same
	        // instance when validation fails, so the typed text is kept. It does nothing after
	        // cancel or while the activity is finishing.
	        changePwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if(pwdChangeRequested == false || isFinishing() == true)
							return;
						pwdChangeRequested = false;
						// 校验失败时重新显示对话框
						if(validateAndChangePwd() == false)
							((Dialog) dialog).show();
					}
				});
	        changePwdDialog.show();
        }
    }
	
	private void bindPasswordViews(View changePasswordView) {
		if(changePasswordView == null) return;
		oldLoginPwd = (EditText) changePasswordView.findViewById(R.id.old_password_login);
	    newLoginPwd = (EditText) changePasswordView.findViewById(R.id.new_password_login);
	    confirmLoginPwd = (EditText) changePasswordView.findViewById(R.id.confirm_password_login);
	    oldTradePwd = (EditText) changePasswordView.findViewById(R.id.old_password_trade);
	    newTradePwd = (EditText) changePasswordView.findViewById(R.id.new_password_trade);
	    confirmTradePwd = (EditText) changePasswordView.findViewById(R.id.confirm_password_trade);
	    // With the flag set, the three login-password fields and the three trade-password labels
	    // are hidden, and validateAndChangePwd ignores the login fields.
	    if(QLMobile.tradeShFlag){
	    	oldLoginPwd.setVisibility(View.GONE);
	    	newLoginPwd.setVisibility(View.GONE);
	    	confirmLoginPwd.setVisibility(View.GONE);
	    	
	    	oldTradePwdLabel = (TextView)changePasswordView.findViewById(R.id.old_password_text);
	    	newTradePwdLabel = (TextView)changePasswordView.findViewById(R.id.new_password_text);
	    	confirmTradePwdLabel = (TextView)changePasswordView.findViewById(R.id.confirm_password_text);
	    	oldTradePwdLabel.setVisibility(View.GONE);
	    	newTradePwdLabel.setVisibility(View.GONE);
	    	confirmTradePwdLabel.setVisibility(View.GONE);
	    }
	}

	/**
	 * Returns true only once a change request has been sent, and false after showing a message.
	 * First, every required field must be non-empty (with the flag, only the three trade fields).
	 * Then, without the flag, the new login password must equal its confirmation. Finally the new
	 * trade password must equal its confirmation. For example, new trade password 1234 with
	 * confirmation 1243 stops at the last check.
	 */
	private boolean validateAndChangePwd() {
		boolean ret = false;
		String oldLoginPwdStr = oldLoginPwd.getText().toString();
		String newLoginPwdStr = newLoginPwd.getText().toString();
		String confirmLoginPwdStr = confirmLoginPwd.getText().toString();
		String oldTradePwdStr = oldTradePwd.getText().toString();
		String newTradePwdStr = newTradePwd.getText().toString();
		String confirmTradePwdStr = confirmTradePwd.getText().toString();
		
		if(QLMobile.tradeShFlag){
			if(oldTradePwdStr.length() == 0 || newTradePwdStr.length() == 0 || confirmTradePwdStr.length() == 0) {
				MessageToast.showDialog(context, "请填写完整！");
				return ret;
			}
		}else{
			if(oldLoginPwdStr.length() == 0 || newLoginPwdStr.length() == 0 || confirmLoginPwdStr.length() == 0
					|| oldTradePwdStr.length() == 0 || newTradePwdStr.length() == 0 || confirmTradePwdStr.length() == 0) {
				MessageToast.showDialog(context, "请填写完整！");
				return ret;
			}
		}

		if(QLMobile.tradeShFlag){
			if(newLoginPwdStr.length() >=8 || confirmLoginPwdStr.length() >= 8 || newTradePwdStr.length() >= 8 || confirmTradePwdStr.length() >= 8) {
			}
		}
		if(!QLMobile.tradeShFlag){
			if(newLoginPwdStr.compareTo(confirmLoginPwdStr) != 0) {
				MessageToast.showDialog(context, "确认登录密码不正确！");
				return ret;
			}
		}
		if(newTradePwdStr.compareTo(confirmTradePwdStr) != 0) {
			MessageToast.showDialog(context, "确认交易密码不正确！");
			return ret;
		}
		showProgress();
		// The handler is set before the request is sent so the reply is routed to this activity's
		// handler. The flag also picks which changePassword overload is used.
		app.tradeSession.setHandler(handler);
		if(QLMobile.tradeShFlag){
			app.tradeSession.changePassword(oldTradePwdStr, newTradePwdStr, 1);
		}else{
			app.tradeSession.changePassword(1, 0, oldTradePwdStr, newTradePwdStr, oldLoginPwdStr, newLoginPwdStr);
		}
		ret = true;
		return ret;
	}
	
	private void showProgress(){
		// Unlike hideProgress, this does not close an earlier progress dialog before creating the
		// new one.
		progressDialog = ProgressDialog.show(getParent(), "", "请稍侯……", true, true);
	}

	private void hideProgress(){
		if (progressDialog != null){
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

    Handler handler = new Handler()
    {
    	@Override
		public void handleMessage(Message msg) 
    	{
    		// The codes are: 200 with arg1 30 or 25 is a completed password change; 201 is an
    		// error with a String in obj; 202 is a lock; 203 is a timeout; 204 is a disconnect;
    		// 104 asks for the relogin dialog. Any other code or arg1 only reaches the base
    		// Handler.
    		switch (msg.what){
    		case 200:
    			if (msg.arg1 == 30 || msg.arg1 == 25){
    				onChangeSuccess(msg);
    			}
    			break;
    		case 201:
    			onError(msg);
    			break;
    		case 202:
    			onLock(msg);
    			break;
    		case 203:
    			onTimeout(msg);
    			break;
    		case 204:
    			onDisconnect(msg);
    			break;
    		case 104:
                    app.showReloginDialog(app.tradeSettingActivity.getParent(), msg);
                    break;
    		default:
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    /**
     * Progress and the tracked dialogs are closed before the success dialog is shown. Its OK
     * button reads the new trade password from newTradePwd, which is still bound to the last
     * password dialog. It stores that password on the app, and also on tradeAccountBase unless the
     * flag is set, then resets the trade tab.
     */
    protected void onChangeSuccess(Message msg) {
    	hideProgress();
    	closeAllDialogs();
		changeSuccessDialog = new AlertDialog.Builder(getParent())
				.setTitle("提示")
				.setMessage("密码修改成功！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	app.tradeReady = true;
                    	app.tradePassword = newTradePwd.getText().toString();
                    	if(QLMobile.tradeShFlag){
                    		
                    	}else{
                    		app.tradeAccountBase.password = newTradePwd.getText().toString();
                    	}
                    	app.mainTabHost.resetTrade();
                    }
                })
        .create();
		changeSuccessDialog.show();
    }
    
    protected void onTimeout(Message msg){
    	Logger.logDebugTag("TradeSettingActivity", "proc_MSG_TIMEOUT");
    	hideProgress();
    	closeAllDialogs();
    	// The timeout dialog appears only while trading has not already exited, and its OK button
    	// resets the trade tab.
    	if (!app.mainTabHost.isTradeExited()){
        	new AlertDialog.Builder(getParent())
		        .setTitle(R.string.trade_timeout_title)
		        .setMessage(R.string.trade_timeout_msg)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	app.mainTabHost.resetTrade();
		            }
		        })
		        .create().show();
    	}
    }

    protected void onLock(Message msg){
    	Logger.logDebugTag("TradeSettingActivity", "proc_MSG_LOCK");
    	hideProgress();
    	closeAllDialogs();
    	if (!app.mainTabHost.isTradeExited()){
        	new AlertDialog.Builder(getParent())
		        .setTitle(R.string.trade_lock_title)
		        .setMessage(R.string.trade_lock_msg)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
			           // The lock message is posted before the trade tab is reset.
			           sendLockMessage();
		               app.mainTabHost.resetTrade();
		            }
		        })
		        .create().show();
    	}
    }

    /**
     * Posts code 207 to this activity's own handler. The switch has no case for 207, so it goes to
     * default and then to the base Handler.
     */
    void sendLockMessage(){
        Message message = handler.obtainMessage(207, 0, 0, 0);
        handler.sendMessage(message);
    }
    
    protected void onDisconnect(Message msg){
    	Logger.logDebugTag("TradeSettingActivity", "proc_MSG_DISCONNECT");
    	hideProgress();
    	closeAllDialogs();
    	if (!app.mainTabHost.isTradeExited()){
        	new AlertDialog.Builder(getParent())
		        .setTitle(R.string.trade_disconnect_title)
		        .setMessage(R.string.trade_disconnect_msg)
		        .setCancelable(false)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            	app.mainTabHost.resetTrade();
		            }
		        })
		        .create().show();
    	}
    }

    protected void onError(Message msg){
    	Logger.logDebugTag("TradeSettingActivity", "proc_MSG_ERROR");
    	hideProgress();
    	closeAllDialogs();
    	if (!app.mainTabHost.isTradeExited()){
    		// obj is cast to String. An empty message closes the dialogs without showing anything.
    		String errmsg = (String)msg.obj;
    		if (errmsg.length() > 0){
    			AlertDialogHelper.show(getParent(), "提示", errmsg);
    		}
    	}
    }

    /**
     * Only the three dialogs this activity keeps fields for are closed. A dialog built inline,
     * such as the timeout dialog, is not tracked.
     */
    protected void closeAllDialogs(){
    	Logger.logDebugTag("TradeSettingActivity", "closeAllDlg");
    	dismissDialog(changePwdDialog);
    	dismissDialog(changeSuccessDialog);
    	dismissDialog(lockTimeDialog);
	}

	protected void dismissDialog(Dialog parm){
		if (parm != null && parm.isShowing()){
			parm.cancel();
			parm.dismiss();
		}
	}

    
    /**
     * Views are matched by identity against the fields set in onCreate. The switch toggle and the
     * relogin button both set app.tradeReady before acting.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v) {
			if (v == changePwdButton) {
				showSettingDialog(0);
			} else if (v == confirmPwdSwitcher) {
				app.tradeReady = true;
				toggleCommitPassword();
			} else if (v == lockTimeButton) {
				showSettingDialog(1);
			} else if (v == reloginButton) {
				app.tradeReady = true;
            	app.mainTabHost.resetTrade();
			}
		}
    	
    };
    
    /**
     * Flips the flag and swaps the icon to match. It then copies the flag into app.settingsChanged
     * and commits it under the same key that onCreate reads, so the choice survives a restart.
     */
    private void toggleCommitPassword() {
		if (commitPassword == true) {
			commitPassword = false;
			confirmPwdSwitcher.setImageResource(LOCK_ICONS[1]);

		} else {
			commitPassword = true;
			confirmPwdSwitcher.setImageResource(LOCK_ICONS[0]);
		}
		app.settingsChanged = commitPassword;
        Logger.logDebugTag("TradeSettingActivity", "onSharedPreferenceChanged : password_commit = " + app.settingsChanged);
		// 保存设置。
		SharedPreferences config = getSharedPreferences("trade_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = config.edit();
		ed.putBoolean("checkbox_trade_setting_password_commit", (boolean) (app.settingsChanged));
		ed.commit();
	}    
}
