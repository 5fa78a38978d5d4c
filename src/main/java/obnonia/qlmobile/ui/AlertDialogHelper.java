/*
 * Shows a non-cancelable alert with a title, a message and a single confirm button. It keeps at
 * most one such dialog on screen by dismissing the one it showed before creating the next; the
 * static field is its only state.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialogHelper {
	
	private static AlertDialog currentDialog;
	
	public static final void show(Context context, String title, String message) {
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}

		currentDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		
		currentDialog.show();
	}
}
