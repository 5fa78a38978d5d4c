/*
 * Shows a message in the toast layout, either as a short Toast at the bottom or as a cancelable
 * dialog that closes itself after 1.5 seconds. All state is static, so one view, dialog and timer
 * are shared across calls. A dialog call reuses them while its context matches the last one shown
 * and rebuilds them when the context changes.
 */
package obnonia.qlmobile.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.tablet.yinhe.hk.R;

public class MessageToast
{
	private static Timer hideTimer;
	private static View toastView = null;
	private static Dialog dialog = null;
	private static Context appContext;
	private static final String logTag = MessageToast.class.getSimpleName();
	
	public static void showToast(Context context, String message)
	{
		if (context == null || TextUtils.isEmpty(message))
			return;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Each toast inflates a fresh view and stores it in the shared field, so a following
		// dialog with the same context reuses this view.
		toastView = inflater.inflate(R.layout.toast, null);
		TextView messageView = (TextView) toastView.findViewById(R.id.message);
		messageView.setText(message);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.BOTTOM, 0, 20);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastView);
		toast.show();
	}
	
	public static void showDialog(Context context, String message)
	{
		if (context == null) 
		{
			Logger.logErrorTag(logTag, "context==null!");
			return;
		}
		if (message == null || message.length() <= 0) 
		{
			Logger.logErrorTag(logTag, "msg==null!");
			return;
		}
		try 
		{
			if (toastView == null || appContext != context) 
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				toastView = inflater.inflate(R.layout.toast, null);
			}
			TextView messageView = (TextView) toastView.findViewById(R.id.message);
			messageView.setText(message);
			// Any dialog still showing and its pending timer are dropped first, so only the latest
			// message stays up.
			dismissDialog();
			if (hideTimer != null) 
			{
				hideTimer.cancel();
				hideTimer = null;
			}
			if (dialog == null || appContext != context) 
			{
				Logger.logDebugTag(logTag, "show--->new dialog");
				dialog = new AlertDialog.Builder(context).create();
			}
			dialog.show();
			// The context is recorded after showing, so the next call can compare against it.
			appContext = context;
			/** dialog 设置可外面点取消或者返回键取消 */
			dialog.setCancelable(true);
			Window myDialog = dialog.getWindow();
			myDialog.setContentView(toastView);

			if (hideTimer == null) 
			{
				hideTimer = new Timer();
				// The task runs on the Timer's own thread after 1500 ms. It cancels itself so the
				// repeat period never fires, then closes the dialog.
				hideTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						cancel();
						dismissDialog();
					}
				}, 1500, 1500);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	private static void dismissDialog() 
	{
		// Closes the dialog only if one exists and is showing.
		if (dialog != null && dialog.isShowing()) 
		{
			dialog.cancel();
			dialog.dismiss();
		}
	}
}
