/*
 * A product list screen whose loadData body is empty. handleResponse only logs each message's what
 * and arg1 before it returns or breaks. Its only action is the back button, which calls
 * app.mainTabHost.selectCurrentTab.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;

/**
 * 产品列表界面
 */
public class ProductActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Logger.logInfo("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_product);
		
		// Every message is logged through handleResponse before it reaches the base
		// ActivityMessageHandler.
		listener = new ActivityMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				handleResponse(msg);
				super.handleMessage(msg);
			}
		};
		// This needs setContentView first, because it looks up btn_back in the inflated layout.
		setupSearchButton();
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfo("-----------onResume------------------");
		loadData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		

	}
	
	private void loadData(){
		
	}
	
	private void handleResponse(Message msg) {
		Logger.logInfo("msg.what====" + msg.what);
		Logger.logInfo("msg.arg1====" + msg.arg1);
		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			default:
				return;
			}
		default:
			break;
		}
	}

	@Override
	public void setupSearchButton() {
		// The base setup runs before the back button listener is added.
		super.setupSearchButton();
		
		Button btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        closeActivity();
			}
		});
	}

	private void closeActivity() {
		app.mainTabHost.selectCurrentTab();
	}

}
