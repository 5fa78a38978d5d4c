/*
 * Dispatches messages for a BaseActivity by their what code: -1 shows a connection-failure dialog,
 * 109 calls notifyListener, 102, -100 and 104 go to handleErrorMessage, 108 to showReloginDialog,
 * 106 to handleTradeTimeout and 80 to submitBuy with the StockCode in obj. Every message, handled
 * or not, then goes to the base Handler.
 */
package obnonia.qlmobile.ui;

import android.os.Handler;
import android.os.Message;

import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.tools.MessageToast;

public class ActivityMessageHandler extends Handler {

	private BaseActivity activity;

	public ActivityMessageHandler() {
		super();
	}
	
	public ActivityMessageHandler(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 连接错误
		case -1:
			MessageToast.showDialog(activity, "连接失败，请重试！");
			break;
			
		case 109:
			if (this.activity != null) {
				this.activity.notifyListener();
			}
			break;

		case 102:
		case -100:
		case 104:
			if (this.activity != null) {
				this.activity.handleErrorMessage(msg);
			}
			break;

		case 108:
			if (this.activity != null) {
				this.activity.showReloginDialog(msg);
			}
			break;
			
		case 106:
			this.activity.handleTradeTimeout(msg);
			break;
			
		case 80:
			StockModels.StockCode stockCode = (StockModels.StockCode) msg.obj;
			this.activity.submitBuy(stockCode);
			break;
		}
		super.handleMessage(msg);
	}
	
}
