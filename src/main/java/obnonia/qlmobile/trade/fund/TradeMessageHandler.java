/*
 * Dispatches handler messages by their what code (201 to 204) to the matching message or dialog
 * method on the activity given at construction, passing the whole message along; other codes are
 * ignored.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Handler;
import android.os.Message;

public class TradeMessageHandler extends Handler {

	private TradeBaseActivity activity;

	public TradeMessageHandler(TradeBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case 201:
			// Each case checks for a null activity, so a handler built without one drops these
			// messages.
			if (activity != null)
				activity.showMessage(msg);
			break;
		case 202:
			if (activity != null)
				activity.showLockDialog(msg);
			break;

		case 203:
			if (activity != null)
				activity.showTimeoutDialog(msg);
			break;
		case 204:
			if (activity != null)
				activity.showDisconnectDialog(msg);
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	}
}
