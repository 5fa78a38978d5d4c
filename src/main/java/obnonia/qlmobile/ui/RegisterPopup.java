/*
 * Presents a popup that takes a phone number, checks that it is eleven characters long and shows a
 * spinner. It then makes its own handler the app's main handler and sends a request over
 * app.netClient. The handler hides the spinner on each reply kind it handles. A 100 also dismisses
 * the popup and, when arg1 is 2, shows the returned text or a default success message. A 102 shows
 * any server error text through AlertDialogHelper, and -1 and 106 show a connection-failure
 * dialog.
 */
package obnonia.qlmobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.MessageToast;

public class RegisterPopup extends PopupWindow {
	/**
	 * Latest popup built by create2.
	 */
	public static RegisterPopup instance;	
	private QLMobile app;
	private Context context;
	private EditText phoneEdit;
	private Button getPasswordButton;
	private Dialog progressDialog;
	private String phone;

	/**
	 * Inflates the register layout and stores the new popup as the static instance.
	 */
	public static RegisterPopup create2(QLMobile app, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_register, null, false);
		instance = new RegisterPopup(app, context, view);
		instance.setAnimationStyle(R.style.PopupAnimation);
		return instance;
	}

	public RegisterPopup(QLMobile app, Context context, View v) {
		super(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		this.app = app;
		this.context = context;
		
		// Reuses the login popup's size and background resources.
		int w = (int) app.getResources().getDimension(R.dimen.popup_login_w);
		int h = (int) app.getResources().getDimension(R.dimen.popup_login_h);
		
		setWidth(w);
		setHeight(h);

		Drawable drawable = app.getResources().getDrawable(R.drawable.bg_popup_login);
		setBackgroundDrawable(drawable);

		bindViews(v);
	}

	/**
	 * Clears the phone field and the cached number.
	 */
	public void reset() {
		phoneEdit.setText("");
		phone = "";
	}

	private void bindViews(View v) {
		phoneEdit = (EditText) v.findViewById(R.id.edit_phone);
		getPasswordButton = (Button) v.findViewById(R.id.btn_getpsw);
		getPasswordButton.setOnClickListener(clickListener);
		
		((ImageButton)v.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			phone = phoneEdit.getText().toString();

			// Nothing is sent and no spinner is shown when validation fails; isValidPhone has
			// already shown the reason.
			if (isValidPhone(phone)) {
				// Makes messageHandler the app's main handler before the request goes out.
				app.setMainHandler(messageHandler);

				showProgress();

				// The request carries only the version string from versionInfo and the phone
				// number.
				NetRequests.sendCode2Text(app.netClient, app.versionInfo.version, phone);
			}
		}
	};

	/**
	 * Checks length only: empty text gives the empty-number message, any length but 11 gives the
	 * error message, and any 11 characters pass, digits or not.
	 */
	private boolean isValidPhone(String text) {
		boolean result = false;
		if (text.length() < 1) {
			MessageToast.showDialog(context, "手机号不能为空！");
		} else if (text.length() != 11) {
			MessageToast.showDialog(context, "手机号错误！");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Handles replies to the request; each handled case hides the spinner first.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 注册回馈
			case 100:
				hideProgress();

				// Every 100 reply dismisses the popup, but only arg1 2 shows a message.
				dismiss();

				if (msg.arg1 == 2) {
					String text = msg.obj.toString();

					// An empty reply text falls back to the fixed success message.
					if (text.length() == 0) {
						text = "注册成功！";
					}

					new AlertDialog.Builder(context).setTitle("提示").setMessage(text)
							.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				break;

			// 回馈错误
			case 102: {
				hideProgress();

				// Server error text goes through AlertDialogHelper, which replaces any dialog it
				// showed earlier; empty text shows nothing.
				String errorMessage = (String) msg.obj;
				if (errorMessage.length() > 0) {
					AlertDialogHelper.show(context, "提示", errorMessage);
				}

				break;
			}

			// 连接错误
			case -1:
			// Connection loss and 106 share one fixed failure dialog.
			case 106: {
				hideProgress();

				new AlertDialog.Builder(context).setTitle("提示").setMessage("连接失败，请重试！").setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create().show();
				break;
			}
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Builds and shows a cancelable spinner only if none is held.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(new ProgressBar(context));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();
		}
	}

	/**
	 * Cancels the spinner and clears the field so a later showProgress can create a fresh one.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}
}
