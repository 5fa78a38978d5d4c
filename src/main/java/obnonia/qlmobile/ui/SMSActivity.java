/*
 * Verifies a phone number by SMS code before trading, on one of two paths chosen by whether
 * app.mainTabHost is null. When it is null, the code is sent and checked through the quote server
 * with NetRequests.sendCode1 and sendLogin20. Otherwise requestSmsCode reconnects the trade
 * session and queries it with the phone number; the record it returns supplies verifyCode, which
 * qualifyListener compares with the input locally. All replies come to listener, which is the
 * app's main handler while resumed and the trade session's handler after a request. A 60-second
 * countdown locks the send button after each request.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.tools.PrefStore;

public class SMSActivity extends BaseActivity {

    private EditText phoneEdit;
    private EditText codeEdit;
    private Button sendCodeButton;
    private Button qualifyButton;
    
    

	private View.OnClickListener sendCodeListener;
	private View.OnClickListener qualifyListener;
	
	private String phone;
	private String password;
	/**
	 * Filled from the trade session's reply with arg1 253; while it is still 0, qualifyListener
	 * rejects every entry on the trade path.
	 */
	private int verifyCode = 0;
	
	/**
	 * Built once in onCreate with a 60000 ms span and 1000 ms ticks; onDestroy cancels it so no
	 * tick touches the button after the activity is gone.
	 */
	private SmsCountDownTimer countDownTimer;

    public static final String TAG = SMSActivity.class.getSimpleName();

    //
    // Override method.
    //

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_sms);
        app = (QLMobile) getApplication();
        context = this;
        ((TextView)findViewById(R.id.title)).setText("交易短信验证");
        countDownTimer = new SmsCountDownTimer(60000,1000);
        initHandler();
        // initListeners must run before initViews, because initViews attaches the listener fields
        // to the buttons; in the other order they would get null and do nothing.
        initListeners();
        initViews();
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalled on every resume so quote-server replies reach this screen; requestSmsCode
        // separately hands the same listener to the trade session.
        app.setMainHandler(listener);
    }

    //
    // Local method
    //
    protected void initHandler()
    {
        listener = new ActivityMessageHandler(this){

            @Override
            public void handleMessage(Message msg) {
               switch(msg.what){
               case 102:
                   handleErrorMessage2(msg);
                   break;
               case 106:
                   handleTimeoutMessage(msg);
                   break;
               // Both codes share one branch chain keyed on arg1, and each matched branch breaks
               // before the base call at the end of the switch.
               case 100: // the quote server's answers (the start's check)
               case 200:
                   Logger.logErrorTag("TradeSMS:,", msg.what + ":" + msg.arg1);
                   dismissLoading();
                   // arg1 0: the trade session gets this listener again and is queried with the
                   // typed phone number.
                   if (msg.arg1 == 0) {
                       app.tradeSession.setHandler(listener);
                       app.tradeSession.sendQuery("" + phoneEdit.getText().toString());
                       break;
                   }
                   // arg1 253: field 21 of the first record becomes verifyCode; an obj that is not
                   // a RecordTable leaves the previous code in place.
                   if (msg.arg1 == 253) {
                       // the record carries the verification code
                       if (msg.obj instanceof RecordTable) {
                           RecordTable table = (RecordTable) msg.obj;
                           table.first();
                           verifyCode = table.getInt(21);
                           Logger.logErrorTag("253:", "verify code received");
                       }
                       break;
                   }
                   // arg1 20: saves the phone and entered code, sets loginAccount and closes with
                   // result 2.
                   if (msg.arg1 == 20) {
                       savePhoneAndPassword();
                       app.loginAccount = phone;
                       Intent intent = new Intent();
                       setResult(2, intent);
                       finish();
                       break;
                   }
                   // arg1 21: shows the first record's field 38 in a non-cancelable notice whose
                   // button only closes it, and the activity stays open.
                   if (msg.arg1 == 21) {
                       RecordTable table = (RecordTable) msg.obj;
                       table.first();
                       String text = table.getString(38);
                       new AlertDialog.Builder(context)
                       .setTitle("提示")
                       .setMessage(text)
                       .setCancelable(false)
                       .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
                       {
                           public void onClick(DialogInterface dialog, int which)
                           {
                           }
                       })
                       .create()
                       .show();
                   }
                   break;
               default:
                   break;
               }
               super.handleMessage(msg);
            }
            
        };
    }
    
    protected void initViews()
    {
        ((ImageButton) findViewById(R.id.add_btn)).setVisibility(View.INVISIBLE);
        ((ImageButton) findViewById(R.id.search_btn)).setVisibility(View.INVISIBLE);
        Button backBtn= (Button) findViewById(R.id.btn_back);
        backBtn.setVisibility(View.INVISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v) {
                finish();
            }
            
        });

        phoneEdit = (EditText) findViewById(R.id.edit_sms_1);
        codeEdit = (EditText) findViewById(R.id.edit_sms_2);
        sendCodeButton = (Button) findViewById(R.id.btn_sms_1);
        sendCodeButton.setOnClickListener(sendCodeListener);
        qualifyButton = (Button) findViewById(R.id.btn_sms_qualify);
        qualifyButton.setOnClickListener(qualifyListener);
        
    }
 
    protected void initListeners()
    {
		// An empty field gets its own message before the pattern test, which runs on the trimmed
		// text.
		sendCodeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (phoneEdit.getText().toString().length() < 1) {

					MessageToast.showDialog(context, "手机号码不能为空！");

				} else if (!isValidPhone("" + phoneEdit.getText().toString().trim())) {
					MessageToast.showDialog(context, "手机号码不正确！");
				} else {
					requestSmsCode();
				}

			}
		};

		qualifyListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (phoneEdit.getText().toString().length() < 1) {

					MessageToast.showDialog(context, "手机号码不能为空！");

				} else if (codeEdit.getText().toString().length() < 1) {
					MessageToast.showDialog(context, "验证码不能为空！");
				} else if (app.mainTabHost == null) {
					// the start's check: the quote server checks the phone's code (144/20), then the quote login
					password = codeEdit.getText().toString();
					NetRequests.sendLogin20(app.netClient, app.versionInfo, phoneEdit.getText().toString(), password);
				} else {
					Logger.logErrorTag("m_edt_Pwd.getText().toString():", "length " + codeEdit.getText().toString().length());
					// Compared as decimal text, so with verifyCode 4821 only the input "4821"
					// passes, and "04821" fails.
					if (verifyCode != 0 && codeEdit.getText().toString().equals(""+ verifyCode)) {
						// mainTabHost is non-null on this branch, so the trade status popup can be
						// shown.
						onCodeVerified();
						savePhoneAndPassword();
					} else {
						MessageToast.showDialog(context, "你的短信验证码输入不正确");
					}
				}
			}
		};
    }
    
	/**
	 * Stored in the "sms" PrefStore under sms_phone and sms_password; the log masks the password.
	 */
	protected void savePhoneAndPassword() {
		phone = phoneEdit.getText().toString();
		app.loginAccount=phone;
		PrefStore pref = new PrefStore(context, "sms");
		pref.putString("sms_phone", phone);
		pref.putString("sms_password", password);

		Logger.logErrorTag(TAG, "saveSMSValue--->m_strPhone = " + phone
				+ ", m_strPwd = ***");
	}
	
	/**
	 * msg.obj must be a String; empty text is only logged.
	 */
	protected void handleErrorMessage2(Message msg)
	{
        Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR--->msg = " 
                + msg.arg1 + ", " + (String)msg.obj);
        dismissLoading();
        String err = (String)msg.obj;
        if(err.length() > 0)
        {
            AlertDialogHelper.show(context, "提示", err);
        }
        else
        {
            Logger.logErrorTag(TAG, "err.length()==" + err.length());
        }
	}
	
	/**
	 * Hides the loading indicator and shows the timeout text from resources; the button only
	 * dismisses the dialog.
	 */
	protected void handleTimeoutMessage(Message msg)
    {
        Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
        
        dismissLoading();

        new AlertDialog.Builder(context)
        .setTitle(R.string.trade_timeout_title)
        .setMessage(R.string.trade_timeout_msg)
        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        })
        .create()
        .show();
    }

	/**
	 * The countdown and loading indicator start before any send, so the button stays locked for 60
	 * s whatever the outcome. On the quote-server path the method returns early; otherwise an open
	 * trade session is closed, the handler is set and connect() starts a new session.
	 */
	public  void requestSmsCode() {
		countDownTimer.start();

		showLoading();

		if (app.mainTabHost == null) {
			// the start's check (qlmobile.cfg sms_qualify), before any trade server is known: the quote server sends the code
			NetRequests.sendCode1(app.netClient, app.versionInfo.version, phoneEdit.getText().toString());
			return;
		}

		if (app.tradeSession.isConnected()) {
			Logger.logErrorTag(TAG,
					"mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
			app.tradeSession.close();
		}
		
		app.tradeUser = "20090514.01";
		
		// Set before connect() so that replies from this connection go to listener.
		app.tradeSession.setHandler(listener);
        
		app.tradeSession.connect();
	}

    /**
     * This callback method gets called when a key is pressed.
     * 
     * @param keyCode
     *        The code of the key that got pressed.
     * @param event
     *        The details of the key event.
     * @see android.app.Activity.onKeyDown
     * @see obnonia.qlmobile.ui.BaseActivity#onKeyDown(int,
     *      android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean isHandled = false;
        
        switch(keyCode){
        // Back asks for confirmation: confirming finishes with result -1, cancelling stays here.
        // Returning true keeps BaseActivity from also handling the key, while other keys go to it.
        case KeyEvent.KEYCODE_BACK:{
            new AlertDialog.Builder(context) 
                .setTitle(R.string.prompt_exit) 
                .setIcon(android.R.drawable.ic_menu_help) 
                .setCancelable(false)
                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent();
                        setResult(-1, intent);
                        finish();
                    }
                })
                .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        
                    }
                })
                .show();
                isHandled = true;
            break;
        }
        default:
              isHandled = super.onKeyDown(keyCode, event);
        }
        
        return isHandled;
    }
    
    public void onCodeVerified() {
    	QLMobile.refreshCounter = 0;
    	app.mainTabHost.showTradeStatusPopup(true);
    }
    
    /**
     * Null or empty input is false; otherwise it needs exactly 11 digits starting with 1, so
     * "12345678901" passes, and "1234567890" (10 digits) and "22345678901" fail.
     */
    public static boolean isValidPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else {
			return phone.matches("[1]\\d{10}");
		} 
   }
    
    /**
     * Drives the send button's label and clickability during the 60-second lock.
     */
    class SmsCountDownTimer extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive
		 *            {@link #onTick(long)} callbacks.
		 */
		public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original label and lets the user request another code.
			sendCodeButton.setText("获取验证码");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds, so 59400 ms left shows 59.
			sendCodeButton.setText("倒计时："+millisUntilFinished/1000);
			sendCodeButton.setClickable(false);
		}
	}
    
}
