/*
 * Shows a series of contract entries parsed from the "protocal" argument one at a time, then
 * submits a final confirmation. Each press of the commit button advances to the next entry, which
 * may load a page in the WebView, show a message, or lock the controls behind a countdown. Two
 * server requests go through the shared trade session: request 44, sent at construction, fills the
 * message text, and request 40, sent after the last entry, shows a result dialog and hides the
 * view. Replies and timer ticks arrive on one Handler, so all view updates run on the UI thread.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeParser;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeFinanceContract extends LinearLayout
{
	public static final String logTag = TradePersonalInfoActivity.class.getSimpleName();
	private Context context;
	private QLMobile app;
	private View contentView;
	private TextView titleView;
	private TextView timerView, messageView;
	private WebView webView;
	private CheckBox agreeCheckBox;
	private Button commitButton, resetButton;
	private Button backButton;
	private Handler handler;

	/**
	 * Position of the next entry to show; it equals items.size() once every entry has been shown,
	 * and the next commit then sends request 40.
	 */
	private int itemIndex = 0;
	ArrayList<TradeParser.BriefEntry> items = new ArrayList<TradeParser.BriefEntry>();

	private Timer connectTimer;
	private Dialog progressDialog;
	/**
	 * Seconds elapsed in the current countdown; the timer thread writes it and startTimeoutTimer
	 * resets it.
	 */
	int timeoutCounter = 0;
	private String stockCode;
	private String contractCode;
	private String messageText;
	private String protocol;

	public TradeFinanceContract(Context context, Map<String, String> args)
	{
		super(context);
		this.context = context;
		app = (QLMobile) this.context.getApplicationContext();

		stockCode = args.get("zqdm");
		contractCode = args.get("htbh");
		protocol = args.get("protocal");
		items = TradeParser.parseRecords(protocol);

		// contentView is still null at this point in the constructor, so the layout is always
		// inflated here and stretched to fill this view.
		if (contentView == null)
		{
			contentView = LayoutInflater.from(this.context).inflate(R.layout.trade_finance_contract, null);
			addView(contentView);
			ViewGroup.LayoutParams params = contentView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			contentView.setLayoutParams(params);
		}

		titleView = (TextView) findViewById(R.id.title);
		itemIndex = 0;
		// initViews must run before the performClick below because it creates the buttons, and
		// initListeners must run before it so the first click shows entry 1.
		initData();
		initHandler();
		initViews();
		initListeners();

		// Shows the first entry right away; if the parsed list is empty, this click sends request
		// 40 instead.
		commitButton.performClick();

		// dqbz is always 0 from here; the reply text is stored by doRequest_44.
		sendRequest_44(stockCode, contractCode, 0);
	}

	protected void initHandler()
	{
		handler = new Handler()
		{
			// Requests report under what 200 (success, with the request number in arg1) or 201 to
			// 210 (failures). The countdown posts 1000 and 1001, and the failure dialogs post 213.
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 200:
				{
					if (msg.arg1 == 40)
					{
						RecordTable mdbf = (RecordTable) msg.obj;
						// Moves to the first row before the result is read.
						mdbf.first();
						doRequest_40(mdbf);
						hideProgress();
					} else if (msg.arg1 == 44)
					{
						RecordTable mdbf = (RecordTable) msg.obj;
						mdbf.first();
						doRequest_44(mdbf);
						hideProgress();
					}
					break;
				}
				case 201:
				{
					procRetError(msg);
					break;
				}
				case 202:
				{
					procLock(msg);
					break;
				}
				case 203:
				{
					procTimeout(msg);
					break;
				}
				case 204:
				{
					procDisconnect(msg);
					break;
				}
				case 210:
				{
					procOtherMessage(msg);
					break;
				}
				case 213:
				{
					app.mainTabHost.resetTrade();
					break;
				}
				case 1000:
				{
					// arg1 carries the seconds left as computed by the timer task.
					timerView.setText("倒计时" + msg.arg1 + "秒");
					break;
				}
				case 1001:
				{
					// The countdown is over; the checkbox becomes usable, but both buttons stay
					// disabled until it is checked.
					setAgreeEnabled(true);
					commitButton.setEnabled(false);
					resetButton.setEnabled(false);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);

		// Stops a running countdown so it no longer posts ticks once the view is gone.
		if (visibility == View.GONE)
		{
			if (connectTimer != null)
				connectTimer.cancel();
		}
	}

	protected void initData()
	{

	}

	protected void initViews()
	{
		ImageButton addButton = (ImageButton) findViewById(R.id.add_btn);
		addButton.setVisibility(View.INVISIBLE);

		ImageButton searchButton = (ImageButton) findViewById(R.id.search_btn);
		searchButton.setVisibility(View.INVISIBLE);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setVisibility(View.GONE);

		timerView = (TextView) findViewById(R.id.txt_timer);
		messageView = (TextView) findViewById(R.id.txt_msg);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		// 清除WebView缓存
		webView.clearCache(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new ContractWebViewClient());

		resetButton = (Button) findViewById(R.id.button_reset);
		commitButton = (Button) findViewById(R.id.button_commit);

		agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		// Both buttons are enabled only while the box is checked, so the user must agree before
		// committing or resetting.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				commitButton.setEnabled(isChecked);
				resetButton.setEnabled(isChecked);
			}
		});
		agreeCheckBox.setChecked(false);
	}

	// 页面监听
	protected void initListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setVisibility(View.GONE);
			}
		});

		// Reset and back both just hide this view; no request is sent.
		resetButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setVisibility(View.GONE);
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Indexes 0 to size-1 show an entry and size sends request 40. For example, with 3
				// entries, clicks 1 to 3 show "(1/3)" to "(3/3)" and the fourth click submits.
				if (itemIndex > items.size())
					return;

				if (itemIndex == items.size())
				{

					sendRequest_40(stockCode, contractCode);

				} else
				{
					TradeParser.BriefEntry entry = items.get(itemIndex);

					titleView.setText(entry.code + "(" + (itemIndex + 1) + "/" + items.size() + ")");

					updateView(entry);
					itemIndex++;
				}
			}
		});
	}

	private void updateView(TradeParser.BriefEntry obj)
	{
		if (obj == null)
		{
			Logger.logErrorTag(logTag, "updateView--->obj==null");
			return;
		}

		// Clears any text from request 44 as well, so that text stays visible only until another
		// entry is displayed.
		messageText = "";
		messageView.setText("");

		// An entry with amount 0 shows only the message text; any other amount shows its label as
		// a URL in the WebView together with an unchecked agree box.
		if (obj.amount == 0)
		{
			messageView.setVisibility(View.VISIBLE);
			agreeCheckBox.setVisibility(View.GONE);

			webView.setVisibility(View.GONE);
		} else
		{
			messageView.setVisibility(View.GONE);
			agreeCheckBox.setVisibility(View.VISIBLE);
			agreeCheckBox.setChecked(false);

			webView.setVisibility(View.VISIBLE);
			setCurrentUrl(obj.label);
		}

		// A positive volume is a countdown in seconds during which the checkbox and both buttons
		// are disabled.
		if (obj.volume > 0)
		{
			setAgreeEnabled(false);

			commitButton.setEnabled(false);
			resetButton.setEnabled(false);

			startTimeoutTimer(obj.volume);

		} else
		{
			setAgreeEnabled(true);

			commitButton.setEnabled(true);
			resetButton.setEnabled(true);
		}
	}

	private void startTimeoutTimer(int limit)
	{
		Logger.logWarnTag("trade", "procConnectTimeout");
		if (connectTimer != null)
			connectTimer.cancel();
		timeoutCounter = 0;
		// A new Timer is created each time because a cancelled Timer cannot be scheduled again.
		connectTimer = new Timer();
		final int time = limit;
		// Runs every 1000 ms, starting immediately. With limit 3 it posts 3, 2, 1 at 0 s, 1 s and
		// 2 s, then posts 1001 at 3 s and stops.
		connectTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				if (timeoutCounter == time)
				{
					this.cancel();
					if (handler != null)
						handler.obtainMessage(1001, 0, 0).sendToTarget();
				} else
				{
					if (handler != null)
						handler.obtainMessage(1000, time - timeoutCounter, 0).sendToTarget();

					timeoutCounter++;
				}
			}
		}, 0, 1000);
	}

	private void setAgreeEnabled(boolean enable)
	{
		agreeCheckBox.setEnabled(enable);

		// The countdown text is cleared only on enable; disabling leaves it for the timer to
		// overwrite.
		if (enable)
			timerView.setText("");
	}

	private void sendRequest_40(String cpdm, String htdm)
	{

		// Both codes must be non-empty; otherwise nothing is sent and no spinner is shown.
		if (cpdm == null || cpdm.length() <= 0 || htdm == null || htdm.length() <= 0)
		{
			Logger.logErrorTag(logTag, "sendRequest_40--->input == null");
			return;
		}

		showProgress();
		Logger.logDebugTag(logTag, "sendRequest_40--->cpdm = " + cpdm + ", htdm = " + htdm);

		// Points the shared session at this view's handler so the reply arrives here; this
		// replaces whichever handler was set before.
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryLoginInfo(cpdm, htdm);

	}

	private void sendRequest_44(String cpdm, String htdm, int dqbz)
	{

		if (cpdm == null || cpdm.length() <= 0 || htdm == null || htdm.length() <= 0)
		{
			Logger.logErrorTag(logTag, "sendRequest_44--->input == null");
			return;
		}

		showProgress();
		Logger.logDebugTag(logTag, "sendRequest_44--->cpdm = " + cpdm + ", htdm = " + htdm);

		app.tradeSession.setHandler(handler);
		app.tradeSession.submitRecord(cpdm, htdm, dqbz);

	}

	private void doRequest_40(RecordTable mdbf)
	{
		if (mdbf == null)
		{
			Logger.logErrorTag(logTag, "doRequest_40--->mdbf == null");
			return;
		}
		// Column 19 of the reply holds the message; an empty value falls back to a fixed notice.
		String message = mdbf.getString(19);
		if (message == null || message.length() <= 0)
			message = "请求已发送";

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// Confirming the result hides this view.
						setVisibility(View.GONE);
					}
				}).create();
		dialog.show();
	}

	private void doRequest_44(RecordTable mdbf)
	{
		if (mdbf == null)
		{
			Logger.logErrorTag(logTag, "doRequest_44--->mdbf == null");
			return;
		}

		String text = new String();
		// Joins column 43 from every row, in row order, into one string.
		for (int i = 0; i < mdbf.getRowCount(); i++)
		{
			mdbf.seekRow(i);
			text += mdbf.getString(43);
		}
		messageText = text;

		messageView.setText(messageText);
	}

	public void setCurrentUrl(String url)
	{
		if (url == null || url.length() <= 0)
			return;

		Logger.logDebugTag(logTag, "setCurrentUrl--->url = " + url);
		webView.loadUrl(url);
	}

	protected void showProgress()
	{
		// Closes any earlier spinner first, so at most one dialog is held in progressDialog.
		hideProgress();
		progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
		progressDialog.setContentView(new ProgressBar(context));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
	}

	protected void hideProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	protected void setLoadingState(boolean visible)
	{
		// Only the false case does anything; passing true leaves the spinner as it is.
		if (!visible)
			hideProgress();
	}

	protected void procOtherMessage(Message msg)
	{

	}

	protected void procRetError(Message msg)
	{
		Logger.logDebugTag(logTag, "proc_MSG_RET_ERROR");
		setLoadingState(false);
		String text = (String) msg.obj;
		// An empty error text closes the spinner without showing a dialog.
		if (text.length() > 0)
			AlertDialogHelper.show(context, "提示", text);
	}

	protected void procTimeout(Message msg)
	{
		Logger.logDebugTag(logTag, "proc_MSG_TIMEOUT");
		setLoadingState(false);
		// The dialog is shown only while the app is waiting on a trade reply. Its OK button posts
		// 213, which resets the trade tab through the handler.
		if (app.tradeWaiting)
		{
			AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (handler != null)
							{
								Message m = handler.obtainMessage(213, 0, 0, 0);
								handler.sendMessage(m);
							}
						}
					}).create();
			dialog.show();
		}
	}

	protected void procLock(Message msg)
	{
		Logger.logDebugTag(logTag, "proc_MSG_LOCK");
		setLoadingState(false);
		if (app.tradeWaiting)
		{
			AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (handler != null)
							{
								Message m = handler.obtainMessage(213, 0, 0, 0);
								handler.sendMessage(m);
							}
						}
					}).create();
			dialog.show();
		}
	}

	protected void procDisconnect(Message msg)
	{
		Logger.logDebugTag(logTag, "proc_MSG_DISCONNECT");
		setLoadingState(false);
		if (app.tradeWaiting)
		{
			// Unlike the timeout and lock dialogs, this one cannot be cancelled, so OK is the only
			// way out.
			AlertDialog dialog = new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg).setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							if (handler != null)
							{
								Message m = handler.obtainMessage(213, 0, 0, 0);
								handler.sendMessage(m);
							}
						}
					}).create();
			dialog.show();
		}
	}
	
	private class ContractWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every link opens inside this WebView; about:blank is swallowed without loading.
			Logger.logInfoTag(logTag, "shouldOverrideUrlLoading--->url = " + url);
			if (url.equalsIgnoreCase("about:blank"))
				return true;
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			Logger.logInfoTag(logTag, "onPageStarted--->url = " + url);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			Logger.logInfoTag(logTag, "onPageFinished--->url = " + url);
			// History is cleared after each page, so the WebView cannot go back to earlier pages.
			view.clearHistory();
			hideProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			// Closes the spinner from onPageStarted, which would otherwise stay open after a
			// failed load.
			hideProgress();
		}

	}
}
