/*
 * Collects a phone number and asks the server through NetRequests to send a code, using sendCode1
 * for the register button and sendCode2Text for the password button. Before each request, the
 * activity installs its handler as the app's main handler and shows a progress dialog. Message 100
 * closes the activity with result -1 and the phone number in the intent. Message 102 shows the
 * error text and leaves the screen open. phoneNumber is shared between the click listeners and the
 * handler, which reads the number that was submitted last.
 */
package obnonia.qlmobile.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.MessageToast;

/**
 * 发送验证码
 */
public class RetrievePasswordActivity extends Activity 
{
	QLMobile app;
	Context context;
	private EditText phoneEdit;
	private Button registButton;	// 开通交易帐户
	private Button getPasswordButton;	// 找回密码
	
	/**
	 * Receives server replies only after a click listener installs it through app.setMainHandler;
	 * before any button is clicked it is not registered.
	 */
	Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * Set by whichever button was clicked last; handler case 100 copies it into the result intent
	 * under "phone".
	 */
	private String phoneNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.password);
		app = (QLMobile)getApplication();
		context = this;
		progressDialog = null;
		
		
		phoneEdit = (EditText)findViewById(R.id.edit_phonenum);
		
		registButton = (Button)findViewById(R.id.button_regist);
		registButton.setOnClickListener(registClickListener);
		getPasswordButton = (Button)findViewById(R.id.button_getpassword);
		getPasswordButton.setOnClickListener(getPasswordClickListener);
		
		
		
		// 设置消息接收处理器
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{	
                switch(msg.what)
                {
                // The result intent always carries "phone". "msg" is added only for non-empty
                // server text, and only after the user confirms the non-cancelable notice, so the
                // caller gets the result only once the dialog closes.
                case 100:
                    dismissProgress();
                    final Intent intent1 = new Intent();

                    intent1.putExtra("phone", phoneNumber);
                    final String msgRet1 = (String)msg.obj;
                    if((msgRet1).length() > 0)
                    {
                    	new AlertDialog.Builder(context)
                    	.setTitle("通告")
                    	.setMessage(msgRet1)
                    	.setCancelable(false)
                    	.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener(){
                    		public void onClick(DialogInterface dialog, int which) {
                    			intent1.putExtra("msg", msgRet1);
                    			setResult(-1,intent1);
                    			finish();
                    		}
                    	}).show();
                    }
                    else
                    {
                    	setResult(-1,intent1);
                    	finish();
                    }
                    
                    break;
                    
                    
                // Leaves the activity open so the user can correct the number and retry; empty
                // text shows nothing.
                case 102:
                    dismissProgress();
                    String msgRet2 = (String)msg.obj;
                    if((msgRet2).length() > 0)
                    {
                    	AlertDialogHelper.show(context, "提示", msgRet2);
                    }
                    
                    break;
                 
                }
                // Runs for every code, including 100 and 102, after the switch.
                super.handleMessage(msg);
			}

            
			
		};
		
	}
	

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * 开通交易帐户 OnClickListener
	 */
	View.OnClickListener registClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			phoneNumber = phoneEdit.getText().toString();
			if(isValidPhone(phoneNumber) == false)
			{
				return;
			}
			else
			{
				// Installed before the request is sent, so the reply to this request lands in case
				// 100 or 102.
				app.setMainHandler(handler);
				
				String version = getResources().getText(R.string.version).toString();
				
				// 开始获取
				showProgress();
				NetRequests.sendCode1(app.netClient, version,phoneNumber);
			}
		}
	};
	
	
	/**
	 * 找回密码 OnClickListener
	 */
	View.OnClickListener getPasswordClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			phoneNumber = phoneEdit.getText().toString();
			if(isValidPhone(phoneNumber) == false)
			{
				return;
			}
			else
			{
				app.setMainHandler(handler);
				
				String version = getResources().getText(R.string.version).toString();
				
				// 开始获取
				showProgress();
				// Same flow as registClickListener; only the NetRequests call differs.
				NetRequests.sendCode2Text(app.netClient, version,phoneNumber);
			}
		}
	};
	

	/**
	 * 检查手机号合法性
	 * @return
	 */
	private boolean isValidPhone(String phone)
	{
		// The do/while(false) lets each failed check break out with bValid still false after
		// showing its own message. Only the length is tested: "" gets the empty-number prompt, a
		// 7-character "1380013" gets the error prompt, and any 11 characters pass.
		boolean bValid = false;

		do
		{
			if(phone.length() < 1)
			{
				MessageToast.showDialog(context, "手机号不能为空！");
				break;
			}
			else if(phone.length()!= 11)
			{
				MessageToast.showDialog(context, "手机号错误！");
				break;
			}
			
			bValid = true;
		}while(false);
		
        return bValid;
	}
	
	
	
	/**
	 * 显示“正在获取数据......” 进度条
	 */
	private void showProgress()
	{
		// Indeterminate and cancelable by the user; each call replaces the stored reference.
		progressDialog = ProgressDialog.show(this, "", "获取数据中，请稍侯……",true,true);
	}
	
	/**
	 * 隐藏“正在获取数据......” 进度条
	 */
	private void dismissProgress()
	{
		// The null check makes a second dismiss, for example after a later reply, do nothing.
		if(progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
