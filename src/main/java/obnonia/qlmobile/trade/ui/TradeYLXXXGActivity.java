/*
 * Lets the user view and replace a reserved information string held on the trade server. onCreate
 * runs initHandler before requestOldInfo, because each request registers listener as the trade
 * session's handler. Replies reach that handler as message 200, with arg1 210 handled as the query
 * result and 211 as the modify result. After a modify reply the activity queries again, so the
 * old-info field shows the current value. Reset clears both fields and queries again.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;

public class TradeYLXXXGActivity extends BaseActivity
{
	static public final String	TAG	= TradeYLXXXGActivity.class.getSimpleName();


	private EditText oldInfoEdit;
	private EditText newInfoEdit;
	private Button backButton;
	private Button modifyButton;
	private Button resetButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// 对Activity进行配置处理
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置界面布局
		setContentView(R.layout.trade_login_ylxx);
		// 设置标题栏文本
		TextView view = (TextView) findViewById(R.id.title);
		view.setText("预留信息修改");	
		
		initData();

		initHandler();
		
		findViews();
		
		bindListeners();
		
		requestOldInfo();

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	protected void initHandler()
	{
		listener = new ActivityMessageHandler(this)
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 200:
					if (msg.arg1 == 210)
					{
						// first() moves the record table to its first record before any field is
						// read.
						RecordTable mdbf = (RecordTable) msg.obj;
						//设置mdbf 的指引
						mdbf.first();
						//处理返回结果
						handleQueryResult(mdbf);
						dismissLoading();
					}
					else if (msg.arg1 == 211)
					{
						RecordTable mdbf = (RecordTable) msg.obj;
						//设置mdbf 的指引
						mdbf.first();
						// 如果请求修改预留信息成功，那么再请求一次预留信息，并更新显示
						// 如果请求修改预留信息失败，仍然请求一次预留信息，并更新
						handleModifyResult(mdbf);

						// The query is sent again whatever the modify reply held.
						requestOldInfo();
						
						dismissLoading();
					}
					break;
				default:
					break;
				}
				// Every message, handled or not, is also passed to the base handler.
				super.handleMessage(msg);
			}
		};
	}
	
	protected void initData()
	{

	}
	

	/**
	 * 绑定到xml布局中
	 */
	protected void findViews()
	{
		oldInfoEdit = (EditText)findViewById(R.id.simple_text_old);
		newInfoEdit = (EditText)findViewById(R.id.simple_text_new);
		resetButton=(Button)findViewById(R.id.btn_reset);
		modifyButton=(Button)findViewById(R.id.btn_modify);
		backButton=(Button)findViewById(R.id.btn_back);
	}
	
	/**
	 * 给button控件设置监听
	 */
	protected void bindListeners()
	{
		
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//点击返回键，关闭当前的Activity
				finish();
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//点击复位键，清空EditText的内容，重新发送一次预留信息请求
				resetFields();
			}
		});
		
		modifyButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//点击预留信息修改键，首先对预留信息进行检验，只有检验正确才能向服务器发送请求
				//得到EditText中的新信息，进行预留信息的修改
				String newInfo = newInfoEdit.getText().toString();
				// submitModify validates by reading the field again, so an empty field sends no
				// request.
				submitModify(newInfo);				
			}
		});
	}
	
	/**
	 * 从服务器获得预留信息
	 */
	private void requestOldInfo()
	{
		showLoading();
		
		// The session's handler is set again on every request so that the reply reaches this
		// activity.
		app.tradeSession.setHandler(listener);
		app.tradeSession.sendQueryPacket();
		
	}
	
	/**
	 * 向服务器提交新的预留信息
	 */
	private void submitModify(String newInfo)
	{
		if(validateNewInfo())
		{
			showLoading();
			
			app.tradeSession.setHandler(listener);
			app.tradeSession.sendQueryWithCode(newInfo);
		}
	}

	
	/**
	 * 显示服务器返回的预留信息的响应报文，并且把它赋值给EditText
	 */
	private void handleQueryResult(RecordTable mdbf)
	{
		// Field 60 of the current record holds the reserved information copied into the old-info
		// field; a null table or a null string is only logged.
		if (mdbf == null)
		{
			Logger.logErrorTag(TAG, "doRequest_210--->mdbf == null");
		}
		else
		{				
			//get预留信息
			String obj = mdbf.getString(60);
			//显示在oldInfoView中
			showOldInfo(obj);
		}
	}
	
	/**
	 * Any non-null reply shows the success dialog, whose OK button clears the new-info field.
	 */
	private void handleModifyResult(RecordTable mdbf)
	{
		if (mdbf == null)
		{
			Logger.logErrorTag(TAG, "doRequest_211--->mdbf == null");
		}
		else
		{									
			//显示提示框
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("修改预留信息成功！")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					newInfoEdit.setText("");					
				}
			})	
				.create().show();
		
		}	
	}

	/**
	 * 检验输入的预留信息字符串的合法性
	 */
	private boolean validateNewInfo()
	{
		// Only an empty string is rejected; the user gets a dialog and focus returns to the
		// new-info field.
		String info = newInfoEdit.getText().toString();
		// 验证预留信息
		if (info.length() <= 0)
		{
			MessageToast.showDialog(context, "新预留信息不正确！");
			newInfoEdit.requestFocusFromTouch();
			return false;
		}	
		return true;
	}
	
	private void showOldInfo(String obj)
	{
		if (obj == null)
		{
			Logger.logErrorTag(TAG, "updateData--->obj == null");
		}
		else
		{
			oldInfoEdit.setText(obj);
	    }
	}
	
	/**
	 * 复位操作，把视图中输入的文字都清空，并重新请求一次预留信息，并更新显示
	 */
	private void resetFields()
	{
		// Both fields are cleared before the new query, so the old-info field stays empty until
		// the reply arrives.
		newInfoEdit.setText("");
		oldInfoEdit.setText("");
		
		requestOldInfo();
		
	}

}
