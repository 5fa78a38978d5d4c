/*
 * Builds the withdrawal form of a trade tab as a LinearLayout, with a currency spinner, a bank
 * account spinner and amount fields filled from the bank card map in app.tradeAccountBase and
 * submitted through app.tradeSession. Every request first shows a progress dialog and points the
 * session at this view's messageHandler, so replies come back as messages that the handler routes
 * by code to the update, error, lock, timeout and disconnect methods. Spinner positions are tied
 * to the iteration order of bankCardsByKey and of each card list, so the selection listeners look
 * entries up by index. Construction ends with requestStatus, and some later replies chain into
 * requestAccountInfo.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.model.TradeItems.AccountItem;
import obnonia.qlmobile.model.TradeItems.MoneyItem;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeData.BankCardInfo;
import obnonia.qlmobile.trade.request.TradeData.BankInfo;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class Layout_KXCT_QK extends LinearLayout
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	static public final String className = Layout_KXCT_QK.class.getSimpleName();

	protected QLMobile app;

	protected Context context;

	protected TradeTabHost_Base tradeTabHost;

	protected View rootView;

	/**
	 * dismissProgress sets this back to null, so the next showProgress builds a fresh dialog.
	 */
	protected Dialog progressDialog;

	/**
	 * Date parts as last delivered by dateSetListener; month is kept as the picker reports it.
	 */
	protected int year;

	protected int month;

	protected int dayOfMonth;

	protected String dateText;

	/**
	 * Created in initHandler and handed to tradeSession before each request so replies reach this
	 * view.
	 */
	protected Handler messageHandler;

	/**
	 * The adapters are built on these same lists, so clearing or refilling them and then calling
	 * notifyDataSetChanged updates the spinners without new adapters.
	 */
	public ArrayList<String> accountList = new ArrayList<String>();
	public ArrayList<String> moneyList = new ArrayList<String>();

	public ArrayAdapter<String> accountAdapter;
	public ArrayAdapter<String> moneyAdapter;

	/**
	 * Positions most recently reported by the two selection listeners.
	 */
	public int accountPosition;
	public int moneyPosition;

	public EditText moneyEdit;
	public EditText accountEdit;
	public EditText hkjyEdit;
	public EditText ktjeEdit;

	public Spinner accountSpinner;
	public Spinner moneySpinner;

	/**
	 * Current selection: selectedMoney.id is the bankCardsByKey key used to fetch cards, and
	 * selectedAccount supplies the bank id and account sent by submitWithdraw.
	 */
	protected MoneyItem selectedMoney = new MoneyItem();
	protected AccountItem selectedAccount = new AccountItem();

	public Button commitButton;
	public View.OnClickListener commitClickListener;

	public Button resetButton;
	public View.OnClickListener resetClickListener;

	public OnItemSelectedListener moneySelectedListener;
	public OnItemSelectedListener accountSelectedListener;

	/**
	 * Casts the application context to QLMobile, then builds the whole form, which also sends the
	 * first status request.
	 */
	public Layout_KXCT_QK(Context context, TradeTabHost_Base tradeTabHost)
	{
		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tradeTabHost = tradeTabHost;

		initViews();
	}

	/**
	 * Stores the picked date in the fields, builds dateText from them, and appends a formatted
	 * date to the btn_date_end label through updateDateButton.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Layout_KXCT_QK.this.year = year;
			Layout_KXCT_QK.this.month = monthOfYear;
			Layout_KXCT_QK.this.dayOfMonth = dayOfMonth;

			dateText = year + "/" + DataUtil.formatTwoDigits(Layout_KXCT_QK.this.month) + "/"
					+ DataUtil.formatTwoDigits(Layout_KXCT_QK.this.dayOfMonth);

			updateDateButton(R.id.btn_date_end, Layout_KXCT_QK.this.year, Layout_KXCT_QK.this.month,
					Layout_KXCT_QK.this.dayOfMonth);
		}
	};

	private void initViews()
	{
		Logger.logInfoTag(className, "initView");

		setFocusable(true);
		setFocusableInTouchMode(true);

		// The layout is inflated with no parent, so it has no layout params until addView gives it
		// LinearLayout defaults; only then can they be read and widened to MATCH_PARENT.
		if (rootView == null)
		{
			rootView = LayoutInflater.from(context).inflate(R.layout.layout_trade_kxct_qk, null);
			addView(rootView);

			ViewGroup.LayoutParams pl = rootView.getLayoutParams();
			pl.width = LayoutParams.MATCH_PARENT;
			pl.height = LayoutParams.MATCH_PARENT;
			rootView.setLayoutParams(pl);
		}

		initEmptyLayout();

		initHandler();

		// Must run before bindViews, which registers commitClickListener, resetClickListener and
		// moneySelectedListener on the views; in the other order those views would receive null.
		initListeners();

		bindViews();

		// Runs after bindViews has already built moneyList from bankCardsByKey.
		app.tradeAccountBase.clearBankLists();

		// resetFields needs the edit texts and spinners that bindViews looked up.
		resetFields();

		// Sent last, once messageHandler exists to be handed to the session.
		requestStatus();
	}

	private void initHandler()
	{
		// A Handler built without a Looper binds to the looper of the thread running the
		// constructor, so the handle methods run on that thread.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Codes 200 to 204 go to the matching handle method; 213 is posted back to this
				// handler by the dialogs below.
				switch (msg.what)
				{
					case 200:
						handleUpdateData(msg);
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
					case 213:
						// sent from the timeout, lock and disconnect dialogs
						Layout_KXCT_QK.this.app.mainTabHost.resetTrade();
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initEmptyLayout()
	{
	}

	private void bindViews()
	{

		// Each lookup is guarded by a null check so a second call would not replace views or
		// register listeners again.
		if (moneyEdit == null)
		{
			moneyEdit = (EditText) findViewById(R.id.edit_money);
		}

		if (hkjyEdit == null)
		{
			hkjyEdit = (EditText) findViewById(R.id.edit_hkjy);
		}

		if (ktjeEdit == null)
		{
			ktjeEdit = (EditText) findViewById(R.id.edit_ktje);
		}

		if (accountEdit == null)
		{
			accountEdit = (EditText) findViewById(R.id.edit_account);
		}

		if (commitButton == null)
		{
			commitButton = (Button) findViewById(R.id.button_commit);
			commitButton.setOnClickListener(commitClickListener);
		}

		if (resetButton == null)
		{
			resetButton = (Button) findViewById(R.id.button_reset);
			resetButton.setOnClickListener(resetClickListener);

		}

		if (moneySpinner == null)
		{
			moneySpinner = (Spinner) findViewById(R.id.spinner_money);
			
			// One entry per map key, using the branchName of the first card in its list; for
			// example, a map with two keys gives two entries, in map iteration order. Every card
			// list must hold at least one card or get(0) throws.
			moneyList.clear();
			
			Iterator iter = app.tradeAccountBase.bankCardsByKey.entrySet()
					.iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList<TradeData.BankCardInfo> value = (ArrayList<TradeData.BankCardInfo>) entry
						.getValue();

				moneyList.add(value.get(0).branchName);
			}

			moneyAdapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_spinner_item, moneyList);
			moneyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			moneySpinner.setAdapter(moneyAdapter);


			// The listener is attached before setSelection(0), so the initial selection can reach
			// moneySelectedListener and fill the account spinner.
			moneySpinner.setOnItemSelectedListener(moneySelectedListener);
			moneySpinner.setSelection(0);
		}

		if (accountSpinner == null)
		{
			accountSpinner = (Spinner) findViewById(R.id.spinner_account);

		}
		
		// with qsdm 110 the bank row is hidden and the label shows the bank account
		if (app.qsdmValue == 110)
		{
			TableRow t = (TableRow)findViewById(R.id.table_row_account);
			t.setVisibility(View.GONE);

			TextView textView = (TextView) findViewById(R.id.txt_5);
			textView.setText("银行账户");
		}
	}

	private void initListeners()
	{
		// Validates, then shows a confirmation with the chosen values; only the positive button
		// calls submitWithdraw, and the negative one just closes the dialog.
		commitClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (validateInput())
				{
					String msg = new String();
					msg += "提款币种：" + moneySpinner.getSelectedItem().toString() + "\n";
					msg += "提取金额：" + moneyEdit.getText().toString() + "\n";
					// With qsdm 110 the bank name line is left out, since that row is hidden.
					if (app.qsdmValue != 110)
					{
						msg += "银行名称：" + accountSpinner.getSelectedItem().toString() + "\n";
					}
					msg += "银行账户：" + accountEdit.getText().toString() + "\n";
					

					msg += "\n您确认要提款吗？";
					
					new AlertDialog.Builder(context).setTitle("提款确认").setMessage(msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									submitWithdraw();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).create().show();
				}
			}
		};

		resetClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				resetFields();
			}
		};

		moneySelectedListener = new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				// Position n maps to the entry reached after n steps through bankCardsByKey, the
				// same walk that built moneyList; for example, position 2 makes the third entry's
				// key selectedMoney.id. If no entry is reached, selectedMoney keeps its previous
				// values.
				moneyPosition = arg2;
				
				int i = 0;
				Iterator iter = app.tradeAccountBase.bankCardsByKey.entrySet()
						.iterator();
				while (iter.hasNext())
				{
					Map.Entry entry = (Map.Entry) iter.next();
					
					if (i == arg2)
					{
						// Map keys must be Integers for this cast.
						selectedMoney.id = (Integer)entry.getKey();
						
						ArrayList<TradeData.BankCardInfo> value = (ArrayList<TradeData.BankCardInfo>) entry
								.getValue();
						
						selectedMoney.name = value.get(0).branchName;
						
						break;
					}
					
					i++;			
				}
				
				Logger.logDebugTag(className,
						"money select = " + arg2 + ", id = " + selectedMoney.id);

				// When no card list exists for the id, the account spinner keeps its current
				// adapter.
				ArrayList<BankCardInfo> bankCards  = app.tradeAccountBase.bankCardsByKey.get(selectedMoney.id);				

				accountList.clear();
				if (bankCards != null)
				{
					// With qsdm 110 the spinner lists card numbers, otherwise bank names; either
					// way entry i is card i of bankCards, which accountSelectedListener relies on.
					if (app.qsdmValue == 110)
					{
						for (BankCardInfo card : bankCards)
						{
							accountList.add(card.cardNo);
							
						}
					}
					else
					{
						for (BankCardInfo card : bankCards)
						{
							accountList.add(card.bankName);
						}
					}
						

					// A new adapter is built on each currency change.
					accountAdapter = new ArrayAdapter<String>(context,
							android.R.layout.simple_spinner_item, accountList);

					accountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					accountSpinner.setAdapter(accountAdapter);

					accountSpinner.setOnItemSelectedListener(accountSelectedListener);

					accountSpinner.setSelection(0);

					// Refreshes account details for the new currency; the arg1 2 branch of
					// handleUpdateData later fills hkjyEdit and ktjeEdit from selectedMoney.id.
					requestAccountInfo();

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag(className, "money->onNothingSelected");
			}

		};

		accountSelectedListener = new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				accountPosition = arg2;
				
				// Reads the list by selectedMoney.id, so it depends on moneySelectedListener
				// having set that id first.
				ArrayList<BankCardInfo> bankCards = app.tradeAccountBase.bankCardsByKey.get(selectedMoney.id);	
				

				// Without a card list the selection and the shown account are cleared.
				if (bankCards == null)
				{
					selectedAccount.clear();
					
					accountEdit.setText("");
				}
				else
				{
					// arg2 indexes bankCards directly because accountList was built from this list
					// in the same order.
					BankCardInfo item = bankCards.get(arg2);
					
					selectedAccount.moneyId = selectedMoney.id;
					selectedAccount.bankId = item.cardType;
					selectedAccount.bankName = item.bankName;
					selectedAccount.bankAccount = item.cardNo;

					accountEdit.setText(item.cardNo);

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logger.logDebugTag(className, "account->onNothingSelected");
			}
		};
	}

	/**
	 * Appends to the button's existing text; month gets one added because DatePicker months are
	 * zero-based, so month 0 is passed to formatTwoDigits as 1.
	 */
	public void updateDateButton(int buttonId, int year, int month, int day)
	{
		Button button = (Button) findViewById(buttonId);
		if (button != null)
		{
			button.setText(new StringBuilder().append(button.getText()).append(year).append("年").append(
					DataUtil.formatTwoDigits(month + 1)).append("月").append(DataUtil.formatTwoDigits(day)).append(
					"日"));
		}
	}

	/**
	 * Sends the current selection with today's local date formatted as yyyy/MM/dd; the amount is
	 * sent as the raw text of moneyEdit and the bank id as a string.
	 */
	public void submitWithdraw()
	{
		showProgress();
		
		// The handler is set before sending so the reply is delivered here.
		app.tradeSession.setHandler(messageHandler);
		String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		
		Logger.logDebugTag(className,
				"sendRequest--->" + selectedMoney.id + ", " + moneyEdit.getText().toString() + ", " + selectedAccount.bankId
				+ ", " + selectedAccount.bankAccount+","+date);
		
		app.tradeSession.sendBusinessRequest(1, "0", selectedMoney.id, moneyEdit.getText().toString(),
				String.valueOf(selectedAccount.bankId), selectedAccount.bankAccount,date, "");

	}

	/**
	 * Shows progress and queries credit info; the reply arrives on messageHandler.
	 */
	public void requestAccountInfo()
	{
		showProgress();
		
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryCreditInfo();
	}
	
	/**
	 * Shows progress and queries business info; the reply arrives on messageHandler.
	 */
	public void requestStatus()
	{
		showProgress();
		
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.queryBusinessInfo(1, "");
	}

	/**
	 * Clears the four text fields; with an empty card map both spinner lists are emptied so stale
	 * entries disappear, otherwise the first currency is selected again. accountAdapter stays null
	 * until a currency has been selected, hence its null check.
	 */
	public void resetFields()
	{
		moneyEdit.setText("");
		hkjyEdit.setText("");
		ktjeEdit.setText("");
		accountEdit.setText("");

		if (app.tradeAccountBase.bankCardsByKey.size()  <= 0 )
		{
			if (moneySpinner.getCount() > 0)
			{
				moneyList.clear();
				
				if (moneyAdapter != null)
				{
					moneyAdapter.notifyDataSetChanged();
				}
			}
			
			if (accountSpinner.getCount() > 0)
			{
				accountList.clear();
				
				if (accountAdapter != null)
				{
					accountAdapter.notifyDataSetChanged();
				}
			}
	
		}
		else
		{
			if (moneySpinner.getCount() > 0)
			{
				moneySpinner.setSelection(0);
			}
		}
		
	}

	protected void showProgress()
	{
		// A dialog still showing is dismissed first, so at most one is on screen.
		if (progressDialog != null && progressDialog.isShowing())
		{
			dismissProgress();
		}

		if (progressDialog == null)
		{
			progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
			progressDialog.setContentView(R.layout.progress_dialog);
			// The user can close the progress dialog with back.
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}

	protected void dismissProgress()
	{
		if (progressDialog != null)
		{
			// Cancelled, then dismissed, then dropped.
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Only false has an effect; showing progress is left to the request methods.
	 */
	protected void setLoading(boolean value)
	{
		if (!value)
		{
			dismissProgress();
		}
	}


	protected void handleUpdateData(Message msg)
	{
		Logger.logDebugTag(className, "proc_MSG_UPDATE_DATA");
		// Reads column 35 of the first record and shows it in a notice; pressing OK clears the
		// amount, and account info is requested again.
		if (msg.arg1 == 81)
		{
			setLoading(false);

			RecordTable rt = (RecordTable) msg.obj;
			// Moves the cursor to the first row before reading.
			rt.first();

			String msgText = new String();
			msgText += "您的请求已送出，流水号：" + rt.getString(35);

			new AlertDialog.Builder(context).setTitle("提示").setMessage(msgText).setPositiveButton("确定",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							moneyEdit.setText("");
						}
					}).create().show();

			requestAccountInfo();
		}
		else if (msg.arg1 == 80)
		{
			setLoading(false);

			// Rebuilds moneyList from the map and notifies moneyAdapter, which bindViews created.
			reloadMoneyList();

			moneyAdapter.notifyDataSetChanged();

			requestAccountInfo();
		}
		else if (msg.arg1 == 2)
		{
			setLoading(false);

			// Looks up bank info for the selected currency; without a match both fields are
			// blanked.
			BankInfo info = app.tradeAccountBase.findBankInfoById(selectedMoney.id);

			if (info != null)
			{
				hkjyEdit.setText(info.shortName);
				ktjeEdit.setText(info.feeRate);
			}
			else
			{
				hkjyEdit.setText("");
				ktjeEdit.setText("");
			}
			
		}
	}

	protected void handleError(Message msg)
	{
		Logger.logErrorTag(className, "proc_MSG_RET_ERROR msg=" + msg.arg1);

		setLoading(false);

		// msg.obj must be a String; an empty one shows no dialog, though progress is still
		// dismissed.
		String errorText = (String) msg.obj;
		if (errorText.length() > 0)
		{
			AlertDialogHelper.show(context, "提示", errorText);
		}
	}

	protected void handleTimeout(Message msg)
	{
		Logger.logDebugTag(className, "proc_MSG_TIMEOUT");
		setLoading(false);
		// The dialog is shown only while app.tradeWaiting is set, and is built on app.mainTabHost.
		if (app.tradeWaiting)
		{
			new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_timeout_title).setMessage(
					R.string.trade_timeout_msg).setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if (messageHandler != null)
					{
						// Posting 213 makes this handler call mainTabHost.resetTrade after the
						// click returns.
						Message m = messageHandler.obtainMessage(213, 0, 0, 0);
						messageHandler.sendMessage(m);
					}
				}
			}).create().show();
		}
	}

	protected void handleLock(Message msg)
	{
		Logger.logDebugTag(className, "proc_MSG_LOCK");
		setLoading(false);
		if (app.tradeWaiting)
		{
			new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_lock_title).setMessage(R.string.trade_lock_msg).setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (messageHandler != null)
						{
							Message m = messageHandler.obtainMessage(213, 0, 0, 0);
							messageHandler.sendMessage(m);
						}
					}
				}).create().show();
		}
	}

	protected void handleDisconnect(Message msg)
	{
		Logger.logDebugTag(className, "proc_MSG_DISCONNECT");
		setLoading(false);
		if (app.tradeWaiting)
		{
			// Not cancelable, so the user must press the button to go on.
			new AlertDialog.Builder(app.mainTabHost).setTitle(R.string.trade_disconnect_title).setMessage(R.string.trade_disconnect_msg).setCancelable(false).setPositiveButton("确定",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (messageHandler != null)
						{
							Message m = messageHandler.obtainMessage(213, 0, 0, 0);
							messageHandler.sendMessage(m);
						}
					}
				}).create().show();
		}
	}

	/**
	 * Checks run in order and the first failure shows a centred toast and returns false: no
	 * account, no currency, empty amount, then an amount of exactly "0" or exactly ".". Any other
	 * non-empty amount passes.
	 */
	protected boolean validateInput()
	{
		boolean result = false;

		Object spinnerAccountObj = accountSpinner.getSelectedItem();
				
		if (spinnerAccountObj == null || spinnerAccountObj.toString().length() <= 0)
		{
			Logger.logErrorTag(className, "m_spinner_bank is null!");
			Toast toast = Toast.makeText(context, "请选择银行账号！", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		else
		{
			Object spinnerMoneyObj = moneySpinner.getSelectedItem();
			if (spinnerMoneyObj == null || spinnerMoneyObj.toString().length() <= 0)
			{
				Logger.logErrorTag(className, "m_spinner_money is null!");
				Toast toast = Toast.makeText(context, "请选择币种！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else
			{			
					String str_money = moneyEdit.getText().toString();
					if (str_money.length() <= 0)
					{
						Logger.logErrorTag(className, "m_edit_money is null!");
						Toast toast = Toast.makeText(context, "请输入金额！", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						moneyEdit.requestFocusFromTouch();
					}
					else
					{
						if (str_money.equals("0"))
						{
							Logger.logErrorTag(className, "m_edit_money is 0!");
							Toast toast = Toast.makeText(context, "金额不能为0！", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							moneyEdit.requestFocusFromTouch();
						}
						else if (str_money.equals("."))
						{
							Logger.logErrorTag(className, "m_edit_money is not currect!");
							Toast toast = Toast.makeText(context, "请输入正确的金额！", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							moneyEdit.requestFocusFromTouch();
						}
						else
						{
							result = true;
						}
					}
				
			}
		}
		return result;
	}

	/**
	 * Builds the list the same way as bindViews so positions stay aligned with the walk in
	 * moneySelectedListener.
	 */
	private void reloadMoneyList()
	{
		moneyList.clear();
		
		Iterator iter = app.tradeAccountBase.bankCardsByKey.entrySet()
				.iterator();
		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			ArrayList<TradeData.BankCardInfo> value = (ArrayList<TradeData.BankCardInfo>) entry
					.getValue();

			moneyList.add(value.get(0).branchName);
		}
	}
}
