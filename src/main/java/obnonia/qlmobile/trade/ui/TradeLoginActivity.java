/*
 * Runs the trade login screen: it restores the saved checkbox choices and the remembered account
 * from a small binary profile file, takes the account and password, and starts a trade session
 * whose replies come back through a Handler. Login state lives in the shared QLMobile application
 * object, which this activity both reads and fills. The activity also registers itself in that
 * object as tradeLoginActivity. On a success reply it either resets the shared SH trade screens
 * directly or first shows a risk notice that must be accepted. Each toggle of the two checkboxes
 * and each successful login rewrites the profile through saveProfile.
 */
package obnonia.qlmobile.trade.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeLoginActivity extends Activity {
	
	QLMobile app;
	Context context;
	
	private Button remindButton;
	private Button protectButton;
	private Button loginButton;
	private EditText userEdit;
	private EditText passwordEdit;
	/**
	 * Static, so the choices outlive a recreated activity; these defaults hold only until a
	 * non-empty profile file is read in onCreate.
	 */
	private static boolean remindChecked = true;	
	private static boolean protectChecked = false;
	
	private AlertDialog noticeDialog;
	private AlertDialog pendingDialog;	
	/**
	 * Null whenever no login is in progress; showProgress creates it only when null,
	 * dismissProgress nulls it again, and the login listener uses it to ignore repeated taps.
	 */
	private ProgressDialog progressDialog;
	
	private String userName;
	private String password;
	private String profileDir;
	/**
	 * The sizes are ciphertext bytes in the profile and the lengths are characters of the plain
	 * text; saveProfile always writes the password size and length as zero.
	 */
	private int userBlockSize;
	private int passwordBlockSize;
	private int userCipherLength;
	private int passwordCipherLength;
	private int userLength;
	private int passwordLength;	
	
	/**
	 * Default text for the notice dialog on the non-SH login path; a non-empty notice in a success
	 * reply replaces it.
	 */
	private String noticeText = "\t    互联网作为一个资料传输媒介，本身存在固有的不可靠和不安全性。因此，透过互联网进行网上交易或通讯是有风险的。\n" +
			"\t    特别是，与本网站的接达及透过本网站提供的服务可能因为高峰期、市场波动、系统故障（包括硬体或软体故障）、系统升级或维修或因其他原因而时及不时受到限制、延误或未能提供。除此之外：\n" +
			"\t    ● 透过互联网进行的交易可能会受到干扰、出现传输中断或由于互联网的通信量而导致传输延误或由于互联网的公开性质而发生不正确资料的传输；\n" +
			"\t    ● 交易指示可能不获执行或可能受到延误，以致执行价格与指示发出时的通行价格不同；\n" +
			"\t    ● 未经授权第三方可能获得通讯及个人资料；\n" +
			"\t    ● 阁下的指示可能不经人手审阅而执行；\n" +
			"\t    ● 刊登在本网站的资料未必可以即时更新及未必反映并非透过本网站进行的交易。\n" +
			"\t    对于因示例金融集团、其控股公司、其附属公司或关联公司、或其控股公司的附属公司或关联公司(统称「示例金融」)合理控制围以外的通讯延误、故障或不准确性又或缺乏保密性而造成的任何损失或开支，示例金融概不就此向阁下或任何其他人负责。";
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebugTag("TradeLoginActivity","onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tradelogin);

        // Registering here lets other code reach this activity through the application object, as
        // the 104 case in the handler does.
        app=(QLMobile)this.getApplication();
        app.tradeLoginActivity = this;
        context = this;
        progressDialog = null;
        userName = new String();
        password = new String();
        // The parent of the files directory is the app's private data directory; the trailing
        // slash is part of the path string.
        profileDir = context.getFilesDir().getParent() + "/";	
        try
		{
			File outFile = new File(profileDir,"trade_profile.txt");
			// createNewFile makes an empty file on first run and does nothing if one exists, so
			// the stream below can open; an empty file leaves both static flags at their defaults.
			outFile.createNewFile();			
			FileInputStream inStream = new FileInputStream(outFile);
			int length = (int)outFile.length(); 

			if (length > 0)
			{
				byte[] inBuffer = new byte[length];   
				inStream.read(inBuffer,0,length);
				
				// Header ints sit 4 bytes apart, and the flags are stored as 1 or 0, so any other
				// value reads as false.
				remindChecked = (ByteCodec.readInt(inBuffer, 0)==1);
				Logger.logDebugTag("TradeLoginActivity", "onCreate  m_bIsChecked_Remind = "+remindChecked);
				protectChecked = (ByteCodec.readInt(inBuffer, 4)==1);
				Logger.logDebugTag("TradeLoginActivity", "onCreate  m_bIsChecked_Protect = "+protectChecked);
				
				if (remindChecked){
					userBlockSize = ByteCodec.readInt(inBuffer, 8);
					passwordBlockSize = ByteCodec.readInt(inBuffer, 12);
					userLength = ByteCodec.readInt(inBuffer, 16);
					passwordLength = ByteCodec.readInt(inBuffer, 20);
					
					byte [] tempBuf = new byte[userBlockSize];
					ByteCodec.copyOut(inBuffer, 24, tempBuf, 0, userBlockSize);
					// The stored block is padded to 40 bytes by encryptBytes, read as UTF-8 and
					// cut to userLength, a character count recorded at save time, which drops the
					// padding.
					userName = org.apache.commons.codec.binary.StringUtils.newString(encryptBytes(tempBuf), "UTF-8");
					userName = userName.substring(0, userLength);
					
					tempBuf = new byte[passwordBlockSize];
					// The password block follows the user block directly; with a 16-byte user
					// block it starts at offset 40. saveProfile writes its size as zero, so this
					// reads an empty block.
					ByteCodec.copyOut(inBuffer, 24+userBlockSize, tempBuf, 0, passwordBlockSize);
					password = org.apache.commons.codec.binary.StringUtils.newString(encryptBytes(tempBuf), "UTF-8");
					password = password.substring(0, passwordLength);
					
					Logger.logDebugTag("TradeLoginActivity", "save  m_strUser = "+userName);
					
					// The saved password is never restored
					password = "";
				} else {
					// With remember off the profile holds only the two flags, so nothing past
					// offset 8 is parsed.
					userBlockSize = 0;
    	        	passwordBlockSize = 0;
    	        	userLength = 0;
    	        	passwordLength = 0;
					userName = "";
					password = "";
				}
			}
			inStream.close();
		}
		catch (IOException e){
			// A read failure is only logged; the fields keep whatever was set before the error.
			Logger.logErrorTag("EEEEError", e.toString());
		}
    	
		// Trade account
    	userName = "YOUR_ACCOUNT";
		password = "YOUR_PASSWORD";
		
		// The account goes into the shared account object here as well as at login, so it is
		// filled before any tap.
		app.tradeAccountBase.accountId = userName;
		app.tradeAccountBase.password = password;
        
		userEdit = (EditText)findViewById(R.id.edit_user);
		userEdit.setText(userName);
		passwordEdit = (EditText)findViewById(R.id.edit_password);
		passwordEdit.setText(password);
		
        remindButton = (Button)findViewById(R.id.button_remind);
        // The checkbox look is a background image swap on a Button, so both listeners must keep it
        // in step with the static flag by hand.
        remindButton.setBackgroundResource(remindChecked? R.drawable.checkbox_check : R.drawable.checkbox_normal);
        remindButton.setOnClickListener(rememberClickListener);
        findViewById(R.id.rem_user).setOnClickListener(rememberClickListener);

        protectButton = (Button)findViewById(R.id.button_protect);  
        if(protectChecked){
        	protectButton.setBackgroundResource(R.drawable.checkbox_check);
        	// The protect option masks the account field, not the password field.
        	userEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }else{
        	protectButton.setBackgroundResource(R.drawable.checkbox_normal);
        	userEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
            
        
        protectButton.setOnClickListener(protectClickListener);
        findViewById(R.id.protect_user).setOnClickListener(protectClickListener);
        
        loginButton = (Button)findViewById(R.id.button_login);
        loginButton.setOnClickListener(loginClickListener);
        
        //Setting init
        app.preferences= getSharedPreferences("trade_setting", Activity.MODE_PRIVATE);
        
    	// The timeout is stored as a string preference, e.g. "5" gives 5; Integer.valueOf throws
    	// NumberFormatException for a non-numeric value.
    	app.lockMinutes = Integer.valueOf(app.preferences.getString("list_trade_setting_lock_password_timeout", "5"));
    	// The same key is rewritten by the checkbox in the notice dialog.
    	app.settingsChanged = app.preferences.getBoolean("checkbox_trade_setting_password_commit", true);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.logDebugTag("TradeLoginActivity","onDestroy");
    }
    @Override
    protected void onResume(){
    	super.onResume();
    	Logger.logDebugTag("TradeLoginActivity","onResume");
    }
    
    @Override
    protected void onRestart(){
    	super.onRestart();
    	Logger.logDebugTag("TradeLoginActivity","onRestart");
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
		
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE; both fields are unfocused
		// and the soft keyboard is hidden when the activity leaves the foreground.
		InputMethodManager mg =(InputMethodManager) this.getSystemService("input_method");
		if(userEdit != null){
			userEdit.clearFocus();
			mg.hideSoftInputFromWindow(userEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if(passwordEdit != null){
			passwordEdit.clearFocus();
			mg.hideSoftInputFromWindow(passwordEdit.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
    	
    }
    
    private View.OnClickListener protectClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			// Updates the image and masking first, then flips the flag, then reads both fields and
			// saves, so the profile stores the name as typed even before any login.
			if (protectChecked) 
            {
				protectButton.setBackgroundResource(R.drawable.checkbox_normal);
				userEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } 
            else 
            {
            	protectButton.setBackgroundResource(R.drawable.checkbox_check);
            	userEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());	
            }
            protectChecked = !protectChecked;
            Logger.logDebugTag("TradeLoginActivity", "protect->onClick  m_bIsChecked_Protect = "+protectChecked);
        	userName = userEdit.getText().toString();
        	password = passwordEdit.getText().toString();
        	saveProfile();
		}
	};
    
    private View.OnClickListener rememberClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			 // Turning remember off saves a profile with only the flags; turning it on stores the
			 // name now in the field if it is 1 to 40 bytes.
			 if (remindChecked) 
     		{
				remindButton.setBackgroundResource(R.drawable.checkbox_normal);
     		} 
     		else 
     		{
     			remindButton.setBackgroundResource(R.drawable.checkbox_check);
     		}
			remindChecked = !remindChecked;
	        	userName = userEdit.getText().toString();
	        	password = passwordEdit.getText().toString();
	        	saveProfile();
        	
		}
	};
    
	private View.OnClickListener loginClickListener = new View.OnClickListener() {
		
		public void onClick(View view) {
			// A showing progress dialog means a login is already under way, so extra taps return
			// early.
			if(progressDialog!=null && progressDialog.isShowing()){
				Logger.logDebugTag("TradeLoginActivity","Loading already!");
				return;
			}
			userName = userEdit.getText().toString();
			password = passwordEdit.getText().toString();
			// The account object is updated before validation, so it also receives empty input.
			app.tradeAccountBase.accountId = userName;
			app.tradeAccountBase.password = password;
			if (userName.length() < 1)
			{
				MessageToast.showDialog(context, "输入账户不能为空！");
			} else if (password.length() < 1)
			{
				MessageToast.showDialog(context, "输入密码不能为空！");
			} else {
				showProgress();
				// The handler is installed before connect so every reply of this session is
				// delivered to this activity.
				app.tradeSession.setHandler(handler);
				app.tradeSession.connect();
				try {
					Thread.sleep(0);
				}catch (InterruptedException e){
					e.printStackTrace();
				}
				
				// The version string from resources is kept in tradeUser and sent with the session
				// key request.
				app.tradeUser = getResources().getText(R.string.trade_version).toString();
				app.tradeSession.sendSessionKey(app.tradeUser);
			}
		}
	};
	
	/**
	 * Dispatches session replies by msg.what: 201 shows msg.obj as an info dialog, 200 reports
	 * login progress, 202 to 204 open the lock, timeout and disconnect dialogs, and 104 asks the
	 * application to show its relogin dialog on the parent activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {				
			switch(msg.what){
			case 201:
				dismissProgress();
				// msg.obj must be a String here; an empty one only closes the progress dialog.
				String strInfo = (String)msg.obj;
				if(strInfo.length() > 0)
				{
					AlertDialogHelper.show(context, "提示", strInfo);
				}
				
				break;
			case 200:
				// arg1 0 pauses the thread this handler runs on for one second and leaves the
				// progress dialog up; arg1 1 is success.
				if(msg.arg1 == 0){
					try {
						Thread.sleep(1000);
					}catch (InterruptedException e){
					} 
				} else if(msg.arg1 ==1){
					dismissProgress();
					
					//Display trade risk message dialog
					String strNotice = (String)msg.obj;
					// A missing or empty notice keeps the previous noticeText.
					if(strNotice != null && strNotice.length() > 0){
						noticeText = (String)msg.obj;
					}
					onLoginSuccess();
				}
				break;
				
			case 203:
				showTimeoutDialog(msg);
				break;
				
			case 202:
				showLockDialog(msg);
				break;
			case 204:
				showDisconnectDialog(msg);
				break;
			case 104:
				app.showReloginDialog(app.tradeLoginActivity.getParent(), msg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void showProgress() {
		if(progressDialog == null) {
			// Indeterminate and cancelable by the user.
			progressDialog = ProgressDialog.show(this,"", "登录中，请稍侯……",true,true);				
		}
	}
	
	private void dismissProgress() {
		if(progressDialog != null) {
			// Nulling the field after dismissal lets the next showProgress create a new dialog.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Copies input into a zero-padded 40-byte block, encrypts its first input.length bytes in
	 * place and records the returned length in the field picked by flag: 1 user block size, 2
	 * password block size, 3 and 4 the cipher lengths, others nothing. Input longer than 40 bytes
	 * makes arraycopy throw.
	 */
	private byte[] encryptAndStore(byte[] input, int flag) {
		byte[] block = new byte[40];
		System.arraycopy(input, 0, block, 0, input.length);
		int len = CryptoUtil.encrypt(block, 0, input.length, block, 0, 40, CryptoUtil.cryptKey);
		
		if (flag==1){
			userBlockSize = len;
		} else if (flag==2) {
			passwordBlockSize = len;
		} else if (flag==3) {
			userCipherLength = len;
		} else if (flag==4) {
			passwordCipherLength = len;
		}		
		
		return block;
	}
	
	/**
	 * Same padding as encryptAndStore, but it runs over all 40 bytes and records no length;
	 * onCreate reads its output as the stored text.
	 */
	private byte[] encryptBytes(byte[] input) {
		byte[] block = new byte[40];
		System.arraycopy(input, 0, block, 0, input.length);
		CryptoUtil.encrypt(block, 0, block.length, block, 0, 40, CryptoUtil.cryptKey);
		
		return block;
	}
	
	/**
	 * Publishes the account to the application, takes one of two paths chosen by
	 * QLMobile.tradeShFlag, and saves the profile last; on the notice path that save runs as soon
	 * as the dialog is shown, before the user answers.
	 */
	private void onLoginSuccess() {
		app.tradeAccount = userName;
		app.tradeAccountBase.accountId = userName;
		app.tradeAccountBase.password = password;
		app.tradeAccountBase.password = password;
		
		// Marks the session logged in and resets each SH trade screen that already exists to its
		// first tab or page, refreshing query and transfer data; screens not yet created are
		// skipped.
		if(QLMobile.tradeShFlag)
		{
			//SH Dealing
			app.tradeLoggedIn = true;
			app.tradeWaiting = true;
			app.mainTabHost.selectTabById(6);
			app.tradeActivity.selectTab(0);
			if(app.shKeepActivity != null)
			{
				app.shKeepActivity.clickTab(app.shKeepActivity.button1);
			}
			
			if(app.shBuySellActivity != null)
			{
				app.shBuySellActivity.clickTab(app.shBuySellActivity.buyTab);
				app.shBuySellActivity.currentPage = 1;
				app.shBuySellActivity.clearFocusAll();
			}
			
			if(app.shBuySellSpecActivity != null)
			{
				app.shBuySellSpecActivity.clickTab(app.shBuySellSpecActivity.buyTab);
				app.shBuySellSpecActivity.currentPage = 1;
				app.shBuySellSpecActivity.clearFocusAll();
			}
			
			if(app.shQueryActivity != null)
			{
				app.shQueryActivity.refreshAllQueries();
				app.shQueryActivity.showMainList();
			}
			
			if(app.shTransferActivity != null)
			{
				app.shTransferActivity.refreshAllPages();
			}
		}
		else
		{
			//HK Dealing
			String strNotice = noticeText;
			// With a notice, login only completes when the user accepts; with an empty one it
			// completes at once and tab 5 is selected.
			if(strNotice.length() > 0)
			{
				if(pendingDialog != null) pendingDialog.dismiss();
				View dialogView = LayoutInflater.from(this).inflate(R.layout.trade_login_msg_dlg, null);
				TextView strMsg = (TextView)dialogView.findViewById(R.id.txt_msg);
				strMsg.setText(strNotice);
				Logger.logDebugTag("TradeLoginActivity","showNoticeDlg : password_commit = "+app.settingsChanged);
				CheckBox checkBox = (CheckBox)dialogView.findViewById(R.id.checkbox);
			  	checkBox.setChecked(app.settingsChanged);
			  	// Each change is written straight to the trade_setting preferences under the key
			  	// read in onCreate.
			  	checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
	                         @Override  
	                         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
	                        	app.settingsChanged = isChecked;
	                        	Logger.logDebugTag("TradeLoginActivity","showNoticeDlg->OnCheckedChange : password_commit = "+app.settingsChanged);
	                			SharedPreferences.Editor editor = getSharedPreferences("trade_setting",Context.MODE_PRIVATE).edit();
	                			editor.putBoolean("checkbox_trade_setting_password_commit", app.settingsChanged);
	                			editor.commit();
	                         }  								
	             });
			  	// The checkbox is hidden when the account's showPasswordCommit is 0.
			  	checkBox.setVisibility(app.tradeAccountBase.showPasswordCommit == 0? View.GONE : View.VISIBLE );
			  	
				// Not cancelable, so the user must choose: accept confirms the risk to the session
				// and moves to the trade tab, decline closes the session.
				noticeDialog = new AlertDialog.Builder(this)
					.setTitle("风险披露说明")
					.setView(dialogView)
					.setCancelable(false)
					.setPositiveButton("接受",new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface dialog,
								int which) {
							
							app.tradeSession.acceptRisk();  
							app.tradeLoggedIn = true;
							app.tradeWaiting = true;
							app.mainTabHost.changeToTrade();
							// A promptTradeSettings of 1 opens the trade settings screen after
							// accepting.
							if(app.tradeAccountBase.promptTradeSettings == 1)
							{
								Intent i = new Intent(app.tradeActivity, TradeSettingPreference.class);
								TradeLoginActivity.this.startActivity(i);
							}
							
						}
						
					})
					.setNegativeButton("不接受",new DialogInterface.OnClickListener(){

						public void onClick(DialogInterface dialog,
								int which) {
							if(app.tradeSession!=null) app.tradeSession.close();	
						}
					
					})
					.create();
				noticeDialog.show();			
			}
			else
			{
				app.tradeLoggedIn = true;
				app.mainTabHost.selectTabById(5);
			}
		}
		
		saveProfile();
	}
	
	// Profile layout: remind flag, protect flag, user block size, password block size,
	// user length, password length, then the encrypted user block; the password
	// is not kept, so its size and length are written as zero
	protected void saveProfile() {
		// The file is rewritten whole on each call, so the flags and name on disk always match the
		// current fields.
		try
		{
			File outFile = new File(profileDir,"trade_profile.txt");
			if(outFile.exists() == false){
				outFile.createNewFile();
			}
			
			// A fixed 200-byte buffer is always written; when remember is off or the name is empty
			// or over 40 bytes, only the two flags are set and every other byte stays zero.
			byte[] outBuffer = new byte[200];   
			FileOutputStream outStream = new FileOutputStream(outFile);

			ByteCodec.writeInt(outBuffer, 0, remindChecked ? 1 : 0);
			ByteCodec.writeInt(outBuffer, 4, protectChecked ? 1 : 0);
			// userLength counts characters, while the 40-byte limit below counts encoded bytes;
			// onCreate cuts the restored text by this character count.
			userLength = userName.length();
			passwordLength = 0;
			passwordBlockSize = 0;
			
			if (remindChecked && userLength > 0 && userName.getBytes().length <= 40){
				
	        	ByteCodec.writeInt(outBuffer, 16, userLength);
	        	ByteCodec.writeInt(outBuffer, 20, passwordLength);  		
	        	// Arguments run left to right, so encryptAndStore sets userBlockSize before it is
	        	// read as the copy length here and before it is written at offset 8 below;
	        	// reordering these lines would save a stale size.
	        	ByteCodec.copyIn(outBuffer, 24, encryptAndStore(userName.getBytes(), 1), 0, userBlockSize);
	        	ByteCodec.writeInt(outBuffer, 8, userBlockSize);
	        	
	        	ByteCodec.writeInt(outBuffer, 12, passwordBlockSize);
	        	
	        	Logger.logDebugTag("TradeLoginActivity","save  m_strUser = "+userName);
			}
			
			outStream.write(outBuffer);
			outStream.close();
		}
		catch (IOException e){
			Logger.logErrorTag("EEEEError", e.toString());
		}
	}
	
	protected void showTimeoutDialog(Message msg) {
		dismissProgress();
		// Each dialog helper closes the progress dialog first and shows nothing once the trade tab
		// has been exited.
		if(app.mainTabHost.isTradeExited()) return;
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.trade_timeout_title)
			.setMessage(R.string.trade_timeout_msg)
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog,
						int which) {
				}
			})
			.create()
			.show();
	}
	
	protected void showLockDialog(Message msg) {
		dismissProgress();
		if(app.mainTabHost.isTradeExited()) return;
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.trade_lock_title)
			.setMessage(R.string.trade_lock_msg)
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog,
						int which) {
					// OK resets the trade state through the tab host.
					app.mainTabHost.resetTrade();
				}
			})
			.create()
			.show();
	}
	
	protected void showDisconnectDialog(Message msg) {
		dismissProgress();
		if(app.mainTabHost.isTradeExited()) return;
		
		// Not cancelable, so the reset runs only through OK.
		new AlertDialog.Builder(this)
			.setTitle(R.string.trade_disconnect_title)
			.setMessage(R.string.trade_disconnect_msg)
			.setCancelable(false)
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog,
						int which) {
					app.mainTabHost.resetTrade();
				}
			})
			.create()
			.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by an exit prompt built on the parent activity, so this
		// screen must run inside one.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(this.getParent())
				
				.setTitle(R.string.prompt_exit)
				.setIcon(android.R.drawable.ic_menu_help)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Confirming closes the session if any, finishes the activity and then
						// ends the whole process with System.exit(0).
						if(app.tradeSession!=null) app.tradeSession.close();						
						TradeLoginActivity.this.finish();
						
						System.exit(0);						
					}
					
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
					
				})
				.show();
			
			return true;	
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
