/*
 * Presents a focusable login popup that checks the entered account and password, shows a spinner,
 * makes its own handler the app's quote handler and sends two network requests. Replies arrive on
 * that handler. A what of 100 with arg1 7 closes the popup, shows any notice text and saves the
 * profile. It then notifies the LoginListener and refreshes whichever Hong Kong or Shanghai trade
 * screens exist, chosen by QLMobile.tradeShFlag. Error and connection replies blank the stored
 * login and password and show a dialog.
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
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.net.NetRequests;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.MessageToast;

public class LoginPopup extends PopupWindow {
	/**
	 * Holds the popup most recently built by create2; each call replaces it.
	 */
	public static LoginPopup instance;
	private QLMobile app;
	private Context context;
	private StockModels.NamePair account;
	private EditText userEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Dialog progressDialog;

	private LoginListener loginListener;

	/**
	 * Inflates the login layout without a parent and wraps it in a new popup, which becomes the
	 * static instance.
	 */
	public static LoginPopup create2(QLMobile app, Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pop_login, null, false);
		instance = new LoginPopup(app, context, view);
		instance.setAnimationStyle(R.style.PopupAnimation);
		return instance;
	}

	public LoginPopup(QLMobile app, Context context, View v) {
		super(v, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		this.app = app;
		this.context = context;

		// The fill-parent size passed to the superclass is replaced here by the fixed login
		// dimensions from resources.
		int w = (int) app.getResources().getDimension(R.dimen.popup_login_w);
		int h = (int) app.getResources().getDimension(R.dimen.popup_login_h);

		setWidth(w);
		setHeight(h);

		Drawable drawable = app.getResources().getDrawable(R.drawable.bg_popup_login);
		setBackgroundDrawable(drawable);

		account = new StockModels.NamePair();
		bindViews(v);
	}

	/**
	 * Loads the saved profile into account, copies its name and password into the fields, then
	 * focuses the user field.
	 */
	public void restoreFields() {
		app.loadProfile(account);
		userEdit.setText(account.name);
		passwordEdit.setText(account.password);
		userEdit.requestFocus();
	}

	private void bindViews(View v) {
		userEdit = (EditText) v.findViewById(R.id.edit_user);
		passwordEdit = (EditText) v.findViewById(R.id.edit_password);
		loginButton = (Button) v.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(clickListener);

		((ImageButton) v.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			account.name = userEdit.getText().toString();
			account.password = passwordEdit.getText().toString();

			// An empty name is reported before the password is checked, and nothing is sent unless
			// both are non-empty.
			if (account.name.length() < 1) {
				MessageToast.showDialog(context, "输入账户不能为空！");
			} else if (account.password.length() < 1) {
				MessageToast.showDialog(context, "输入密码不能为空！");
			} else {
				showProgress();

				// Installs messageHandler as the app's quote handler before either request is
				// sent.
				app.setQuoteHandler(messageHandler);

				// sendCode13 runs before loginAccount is reassigned below, so it carries the
				// previously stored account and token, while sendCertify5 carries the newly typed
				// credentials.
				NetRequests.sendCode13(app.quoteNetClient, app.versionInfo, app.loginAccount, app.certifyToken);
				NetRequests.sendCertify5(app.quoteNetClient, app.versionInfo, account.name, account.password);

				// The typed credentials are stored before any reply arrives; the error cases in
				// messageHandler blank loginAccount and savedPassword again.
				app.reloginNeeded = false;
				app.loginAccount = account.name;
				app.savedPassword = account.password;

				// Both trade flags are reset on every login attempt.
				app.tradeWaiting = false;
				app.tradeLoggedIn = false;
			}
		}
	};

	/**
	 * Receives the login replies. The spinner is hidden by 100 with arg1 7, by 102, -1 and 106;
	 * any other message leaves it showing.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100: { // 服务器登录
				// Only arg1 7 counts as a completed login; any other 100 reply reaches break with
				// the popup and spinner still up.
				if (msg.arg1 == 7) {
					hideProgress();

					dismiss();

					String response = (String) msg.obj;

					// An empty server text skips the notice dialog.
					if (response.length() > 0) {
						new AlertDialog.Builder(context).setTitle("通告").setMessage(response)
								.setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}).create().show();
					}

					// Sets reloginNeeded, which the click handler cleared, and persists the name
					// and password just accepted.
					app.reloginNeeded = true;
					app.saveProfile(account.name, account.password);
					
					loginListener.onLoginSuccess();
					
					// tradeShFlag false refreshes the Hong Kong screens and true the Shanghai
					// ones; each screen is touched only if the app currently holds a reference to
					// it.
					if (!QLMobile.tradeShFlag) {
						if (app.hkBuySellActivity != null)
							app.hkBuySellActivity.clearInputFocus();
						
						if (app.hkQueryActivity != null)
							app.hkQueryActivity.refreshQueryBases();
					} else {
						if (app.shBuySellActivity != null)
							app.shBuySellActivity.clearFocusAll();

						if (app.shBuySellSpecActivity != null)
							app.shBuySellSpecActivity.clearFocusAll();

						if (app.shQueryActivity != null)
							app.shQueryActivity.refreshAllQueries();
						
						if (app.shTransferActivity != null)
							app.shTransferActivity.refreshAllPages();
					}
				}
				break;
			}
			
			// 登录错误
			case 102: {
				// A rejected login blanks the account and password that the click handler stored.
				app.loginAccount = "";
				app.savedPassword = "";

				hideProgress();

				String errorMessage = (String) msg.obj;
				if (errorMessage.length() > 0) {
					AlertDialogHelper.show(context, "提示", errorMessage);
				}

				break;
			}

			// 连接错误
			case -1:
			// Connection loss and 106 share one fixed failure dialog rather than server text.
			case 106: {
				app.loginAccount = "";
				app.savedPassword = "";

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
	 * Builds and shows the spinner only when none is held, so repeated calls do not stack dialogs;
	 * Back or a touch outside cancels it.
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
	 * Cancels the spinner and drops the reference so the next showProgress builds a new one.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * onLoginSuccess is called after a 100 reply with arg1 7, once the profile has been saved.
	 */
	public static interface LoginListener {
		void onLoginSuccess();
	}
}
