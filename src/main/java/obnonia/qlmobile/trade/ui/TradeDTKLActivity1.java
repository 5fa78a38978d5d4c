/*
 * Shows step one of the dynamic password token sync as a window sized to 70% of the display, with
 * fixed instructions. The commit button replaces this screen with TradeDTKLActivity2, while reset
 * and back just close it. Trade messages arrive through a handler that onResume installs on the
 * app. Error messages become a dialog; lock, timeout and disconnect messages show a dialog whose
 * button finishes this screen and resets trading on the main tab host.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.ui.BaseActivity;

public class TradeDTKLActivity1 extends BaseActivity {
	public static final String TAG = TradeDTKLActivity1.class.getSimpleName();

	private Button commitButton;
	private Button resetButton;

	private View.OnClickListener commitListener;
	private View.OnClickListener resetListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.trade_kltb1);

		Display display = this.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For a 1280x800 display this gives a window 896 pixels high by 560 wide.
		lp.height = (int) (display.getHeight() * 0.7);
		lp.width = (int) (display.getWidth() * 0.7);
		getWindow().setAttributes(lp);

		app = (QLMobile) this.getApplication();
		this.context = this;

		//标题
		((TextView) this.findViewById(R.id.title)).setText("口令同步第一步");

		// createListeners must run before setupButtons, which attaches commitListener and
		// resetListener; in the other order the buttons would get null listeners.
		setupCustom();
		createHandler();
		createListeners();

		this.setupButtons();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Installed on each resume, so the app's main handler points at this screen again whenever
		// it returns to the foreground.
		app.setMainHandler(listener);
	}

	protected void createHandler() {

		listener = new ActivityMessageHandler(this) {

			@Override
			public void handleMessage(Message msg) {
				// Code 200 only hides the loading indicator, and 201 to 204 go to the error, lock,
				// timeout and disconnect handlers. The base handler then receives every message,
				// including unmatched codes.
				switch (msg.what) {
				case 200:
					TradeDTKLActivity1.this.dismissLoading();
					break;
				case 201: {
					TradeDTKLActivity1.this.onErrorMessage(msg);
					break;
				}
				case 202: {
					TradeDTKLActivity1.this.onLockMessage(msg);
					break;
				}
				case 203: {
					TradeDTKLActivity1.this.onTimeoutMessage(msg);
					break;
				}
				case 204: {
					TradeDTKLActivity1.this.onDisconnectMessage(msg);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Does nothing here; it is protected and runs before the handler and listeners are created.
	 */
	protected void setupCustom() {

	}

	protected void setupButtons() {
		//上方的头部栏
		View temp = findViewById(R.id.add_btn);
		temp.setVisibility(View.INVISIBLE);
		temp = this.findViewById(R.id.search_btn);
		temp.setVisibility(View.INVISIBLE);

		//返回按钮
		temp = findViewById(R.id.btn_back);
		temp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TradeDTKLActivity1.this.finish();
			}
		});

		// Buttons are looked up and wired only while both fields are null, so a later call does
		// not rebind them.
		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.button_commit);
			if (commitButton != null)
				commitButton.setOnClickListener(commitListener);

			resetButton = (Button) findViewById(R.id.button_reset);
			if (resetButton != null)
				resetButton.setOnClickListener(resetListener);
		}

		TextView msg = (TextView) findViewById(R.id.txt_msg);
		msg.setText("动态口令同步操作步骤：\r\n" + "\tA、阅读步骤指导说明;\r\n" + "\tB、进行口令同步;\r\n\r\n" + "【令牌时间同步说明】\r\n" + "1、动态令牌内有一个时钟，如果该钟与令牌系统的时间误差太大，超出动态令牌系统验证的误差范围，导致系统无法"
				+ "正确验证动态令牌密码，这时需要进行令牌时间同步操作。\r\n" + "2、令牌时间同步操作需要验证动态令牌连续时间段内产生的两个密码令牌时间同步。\r\n\r\n" + "【操作方法】\r\n"
				+ "先输入当前密码为第一个密码，待密码改变后（约一分钟），立即输入第二个令牌密码，然后点击同步按钮进行同步。");

	}

	protected void createListeners() {
		commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step two replaces this screen rather than stacking on it, so going back from it
				// skips step one.
				Intent it = new Intent(TradeDTKLActivity1.this, TradeDTKLActivity2.class);
				startActivity(it);
				TradeDTKLActivity1.this.finish();
			}
		};

		resetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeDTKLActivity1.this.finish();
			}
		};
	}

	protected void onErrorMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String) msg.obj);
		dismissLoading();
		// msg.obj is read as the error text; an empty string shows no dialog and is only logged.
		String err = (String) msg.obj;
		if (err.length() > 0) {
			AlertDialogHelper.show(context, "提示", err);
		} else
			Logger.logErrorTag(TAG, "err.length()==" + err.length());
	}

	protected void onTimeoutMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		dismissLoading();
		// Unlike the disconnect dialog, this one stays cancelable, and dismissing it without the
		// button skips finish and resetTrade.
		AlertDialog ad = new AlertDialog.Builder(context).setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						app.mainTabHost.resetTrade();
					}
				}).create();
		ad.show();
	}

	protected void onDisconnectMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		dismissLoading();
		AlertDialog ad = new AlertDialog.Builder(context).setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						app.mainTabHost.resetTrade();
					}
				}).create();
		ad.show();
	}

	protected void onLockMessage(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		dismissLoading();
		// Built with app.mainTabHost as its context rather than this activity, unlike the other
		// two dialogs.
		AlertDialog ad = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						app.mainTabHost.resetTrade();
					}
				}).create();
		ad.show();
	}
}
