/*
 * Runs the second step of a passcode-sync form in a window sized to 70% of the display. The user
 * picks an account attribute and an account type from two spinners, enters an account and two
 * passcodes, and presses commit. Commit reconnects app.tradeSession with this activity's handler.
 * When that handler later receives message 200 with arg1 0, it validates the form and calls
 * queryFinanceRecords; message 200 with arg1 205 shows a "sent" notice. Codes 201 to 204 go to the
 * error, lock, timeout and disconnect handlers.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obnonia.qlmobile.config.UiSettings;
import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.TradeOrder;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.CodeNameFlagParser;
import obnonia.qlmobile.trade.request.CodeNameParser;
import obnonia.qlmobile.trade.request.TradeDefaults;
import obnonia.qlmobile.trade.request.TradeParamsProvider;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.AlertDialogHelper;
import obnonia.qlmobile.ui.BaseActivity;

/***************************************************************************
 * tablet
 *
 * 口令同步-第2步
***************************************************************************/
public class TradeDTKLActivity2 extends BaseActivity {
	/**
	 * Debug Log用のタグ
	 */
	public static final String TAG = TradeDTKLActivity2.class.getSimpleName();

	/**
	 * ログインアカウント
	 */
	private EditText userEdit;

	/**
	 * Spinner（コンボボックス）
	 */
	private Spinner spinner1, spinner2;

	/**
	 * 選ばれたアカウント
	 */
	private CodeNameParser selectedAccount;

	/**
	 * 選ばれた資金アカウント
	 */
	private CodeNameFlagParser selectedCapitalAccount;

	/**
	 * データを保存する内部配列
	 */
	private ArrayList<TradeOrder> items = new ArrayList<TradeOrder>();

	/**
	 * 設定情報
	 */
	private UiSettings settings;;

	/**
	 * 選ばれた行番号
	 */
	private int selectedIndex = -1;

	/**
	 * 確定・リセットボタン
	 */
	private Button commitButton;
	private Button resetButton;
	private EditText password1Edit;
	private EditText password2Edit;
	/**
	 * Created in initListeners and attached in setupViews; it stays null until initListeners has
	 * run.
	 */
	private View.OnClickListener commitListener;
	private View.OnClickListener resetListener;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trade_kltb2);

		// 画面にサイズ指定
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		// For a 1280x800 display the window becomes 896 wide and 560 high; the int cast drops any
		// fraction.
		params.height = (int) (display.getHeight() * 0.7);
		params.width = (int) (display.getWidth() * 0.7);
		this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);

		app = (QLMobile) this.getApplication();
		context = this;
		

		// タイトルにタイトル指定
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText("口令同步第二步");
		
		// 設定を読み込み
		this.loadSettings();

		// Order matters: setupViews attaches commitListener and resetListener, so initListeners
		// must run first or the buttons get null listeners. initHandler creates listener, which
		// onResume later hands to the app.
		this.initHandler();
		this.initListeners();
		this.setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ポーズ
	 */
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 再開
	 */
	protected void onResume() {
		super.onResume();
		// Makes the app deliver its main messages to this activity whenever it is in the
		// foreground; listener already exists because onCreate runs before onResume.
		app.setMainHandler(listener);
	}

	/**
	 * 結果ダイアログ
	 */
	Dialog alertDialog2;

	/**
	 * listener設置
	 */
	protected void initHandler() {
		// メッセージハンドラの初期化
		listener = new ActivityMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					if (msg.arg1 == 0) {
						try {
							// Blocks the thread handling this message for one second; an interrupt
							// is swallowed and the request is still sent.
							Thread.sleep(1000); // 稍等后再发送请求
						} catch (InterruptedException e) {
						}
						// 发送用户密码同歩请求
						TradeDefaults request = TradeParamsProvider
								.buildParams(app);
						// Arguments are positional: capital-account code, account-attribute code,
						// capital-account flag, typed account, accountName, then both passcodes,
						// in sendRequest's parameter order.
						sendRequest(selectedCapitalAccount.code,
								selectedAccount.code, selectedCapitalAccount.flag,
								userEdit.getText().toString(), request.accountName,
								password1Edit.getText().toString(),
								password2Edit.getText().toString());
					}
					// 请求已发送
					if (msg.arg1 == 205) {
						// A 205 reply carries a RecordTable in obj; it is moved to its first
						// record, but nothing further is read from it here.
						dismissLoading();
						((RecordTable) msg.obj).first();

						// 显示结果
						if (null != alertDialog2 && true == alertDialog2.isShowing()) {
							alertDialog2.dismiss();
							alertDialog2 = null;
						}
						alertDialog2 = new AlertDialog.Builder(context)
						   .setMessage("请求已发送")
						   .setPositiveButton("确定",
						    new DialogInterface.OnClickListener() {
						     // The button only closes the dialog and triggers nothing else.
						     public void onClick(DialogInterface dialog,
						       int which) {
						     }
						   }).create();
						 alertDialog2.show();
					}
					break;
				case 201:
					handleError(msg);
					break;
				case 202:
					handleLock(msg);
					break;
				case 203:
					handleTimeout(msg);
					break;
				case 204:
					handleDisconnect(msg);
					break;
				default:
					break;
				}
				// The base handler still receives every message, including the codes handled
				// above.
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 設定を読み込む．
	 */
	protected void loadSettings() {
		// ＵＩエレメントの構成
		settings = app.accountStore.getLoginConfig();
	}

	/**
	 * ビューの設定
	 */
	protected void setupViews() {
		
		Button btnAdd = (Button) findViewById(R.id.add_btn);
		btnAdd.setVisibility(View.INVISIBLE);
		Button btnSearch = (Button) findViewById(R.id.search_btn);
		btnSearch.setVisibility(View.INVISIBLE);
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// ボタン
		if (commitButton == null && resetButton == null) {
			commitButton = (Button) this.findViewById(R.id.button_commit);
			if (commitButton != null) {
				commitButton.setOnClickListener(commitListener);
			}

			resetButton = (Button) this.findViewById(R.id.button_reset);
			if (resetButton != null) {
				resetButton.setOnClickListener(resetListener);
			}
		}
		
		TradeDefaults defaults = TradeParamsProvider.buildParams(app);
		
		userEdit = (EditText)(findViewById(R.id.edit_user));
		// Prefilled from defaults.account; this text later becomes the account that sendRequest
		// checks for emptiness.
		userEdit.setText(defaults.account);
		
		password1Edit= (EditText)(findViewById(R.id.edit_password1));
		password2Edit = (EditText)(findViewById(R.id.edit_password2));

		View layout = findViewById(R.id.layout_1);
		
		// With zero or one account attribute, the selection is fixed here: the single entry, or a
		// default parsed from a literal. With more than one, it is left to the spinner listener
		// below.
		if (app.loginAccountAtts.size() <= 1) {
			if (app.loginAccountAtts.size() == 1) {
				selectedAccount = app.loginAccountAtts.get(0);
			} else {
				selectedAccount = new CodeNameParser("普通账号,0");
			}
		}
		
		View layout2 = findViewById(R.id.layout_2);
		
		// Same rule for account types: one entry is taken as is, none falls back to a parsed
		// literal, more are left to spinner2.
		if (app.loginAccountTypes.size() <= 1) {
			if (app.loginAccountTypes.size() == 1) {
				selectedCapitalAccount = app.loginAccountTypes.get(0);
			} else {
				selectedCapitalAccount = new CodeNameFlagParser("资金账号,1,0");
			}
		}
		
		// GONE hides a section and takes its space; any selection preset above is still sent with
		// the request.
		layout.setVisibility(settings.showAccountAtt ? View.VISIBLE : View.GONE);
		layout2.setVisibility(settings.showAccountType ? View.VISIBLE : View.GONE);
		
		// Labels are the name fields in list order, so a spinner position indexes straight into
		// loginAccountAtts.
		ArrayList<String> items = new ArrayList<String>();
		for (CodeNameParser key:app.loginAccountAtts) {
			items.add(key.name);
		}
		
		if (spinner1 == null) {
			// 取得Spinner（僅列表框）
			spinner1 = (Spinner) this.findViewById(R.id.spinner_1);
	
			// 建立ArrayAdapter
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 设置Spinner List内容.
			spinner1.setAdapter(adapter);
			spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Logger.logWarnTag(TAG, "spinner_1 = " + (int) position);
					// position maps one-to-one onto loginAccountAtts because the adapter was
					// filled from it in the same order.
					selectedAccount = app.loginAccountAtts.get(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	
			});
		}
		
		// The local list is replaced rather than cleared, because spinner1's adapter still holds
		// the first list.
		items = new ArrayList<String>();
		for (CodeNameFlagParser key:app.loginAccountTypes) {
			items.add(key.name);
		}
		
		if (spinner2 == null) {
			// 取得Spinner（僅列表框）
			spinner2 = (Spinner) this.findViewById(R.id.spinner_2);
	
			// 建立ArrayAdapter
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 设置Spinner List内容.
			spinner2.setAdapter(adapter);
			spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					Logger.logWarnTag(TAG, "spinner_2 = " + (int) position);
					// Same index mapping as spinner1, this time against loginAccountTypes.
					selectedCapitalAccount = app.loginAccountTypes.get(position);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
	
			});
		}
	}

	/*
	 * ボタンリスナーの初期化
	 */
	protected void initListeners() {
		this.commitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open session is closed first, so connect starts a fresh one bound to this
				// activity's handler.
				if (app.tradeSession.isConnected()) {
					Logger.logErrorTag(TAG,
							"mBtnLoginListener--->mMyApp.mTradeNet.IsConnected()");
					app.tradeSession.close();
				}
			
				showLoading();
				
				app.tradeUser = getResources().getText(R.string.trade_version).toString();
				app.tradeSession.setHandler(listener);
				// Results come back through listener, set just above; message 200 with arg1 0 then
				// triggers sendRequest.
				app.tradeSession.connect();
			}
		};

		this.resetListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset closes the screen without clearing any fields.
				finish();
			}
		};
	}

	/**
	 * エラー応答時に実行
	 */
	protected void handleError(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", "
				+ (String) msg.obj);
		
		dismissLoading();
		
		// obj must hold the error text; an empty string is only logged and shows no dialog.
		String err = (String) msg.obj;
		
		if (err.length() > 0) {
			// エラーダイアログを表示
			AlertDialogHelper.show(context, "提示", err);
		} else {
			Logger.logErrorTag(TAG, "err.length()==" + err.length());
		}
	}
	
	/**
	 * タイムアウト時に実行
	 * 
	 * @param msg
	 */
	protected void handleTimeout(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_TIMEOUT");
		
		dismissLoading();
		
		AlertDialog d = new AlertDialog.Builder(context)
				.setTitle(R.string.trade_timeout_title)
				.setMessage(R.string.trade_timeout_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming closes this screen and resets the trade tab; this
								// dialog stays cancelable, so Back dismisses it without doing
								// either.
								finish();
								
								app.mainTabHost.resetTrade();
							}
						}).create();
		d.show();
	}
	
	/**
	 * サーバと切断したの時に実行
	 * 
	 * @param msg
	 */
	protected void handleDisconnect(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_DISCONNECT");
		
		dismissLoading();
		
		// Unlike the timeout dialog, this one cannot be cancelled, so the user must confirm, which
		// closes the screen and resets the trade tab.
		AlertDialog d = new AlertDialog.Builder(context)
				.setTitle(R.string.trade_disconnect_title)
				.setMessage(R.string.trade_disconnect_msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								
								app.mainTabHost.resetTrade();
							}
						}).create();
		d.show();
	}
	
	/**
	 * アカウントがロックされた時に実行
	 * 
	 * @param msg
	 */
	protected void handleLock(Message msg) {
		Logger.logDebugTag(TAG, "proc_MSG_LOCK");
		
		dismissLoading();

		// Built on app.mainTabHost as its context rather than on this activity.
		AlertDialog d = new AlertDialog.Builder(app.mainTabHost)
				.setTitle(R.string.trade_lock_title)
				.setMessage(R.string.trade_lock_msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
								
								app.mainTabHost.resetTrade();
							}
						}).create();
		d.show();
	}

	/**
	 * 口令同步をリクエスト
	 */
	private void sendRequest(int fundAccountType, int fundAccountMode,
			int fundAccoutPos, String fundAccount, String lginPassword,
			String passlginPassword1, String passlginPassword2) {
		// The loading indicator from the connect step is dismissed before validation, so a failed
		// check leaves none on screen. It is shown again only once all three fields are non-empty.
		dismissLoading();
		// Checks run in order: account, passcode 1, passcode 2. The first empty one shows its
		// message and stops the request.
		if (fundAccount.length() < 1) {
			MessageToast.showDialog(context, "资金账号不能为空！");
			return;
		}

		if (passlginPassword1.length() < 1) {
			MessageToast.showDialog(context, "口令1不能为空！");
			return;
		}

		if (passlginPassword2.length() < 1) {
			MessageToast.showDialog(context, "口令2不能为空！");
			return;
		}
		
		showLoading();
		
		Logger.logDebugTag(TAG, "sendRequest_205--->type = " + fundAccountType
				+ ", att = " + fundAccountMode + ", market = " + fundAccoutPos
				+ ", account = " + fundAccount);

		// The handler is set again so replies to this query, the 205 result or an error code,
		// reach this activity.
		app.tradeSession.setHandler(listener);
		app.tradeSession.queryFinanceRecords(fundAccountType, fundAccountMode, fundAccoutPos, fundAccount,
				lginPassword, passlginPassword1, passlginPassword2);
	}


}
