/*
 * Builds the deposit notice form: spinners for deposit method, currency and receiving account, an
 * amount field and a date button, all filled from the deposit config in app.accountStore. Choosing
 * a method refills the account list with the accounts accountsByType holds for that method's type.
 * Commit validates the input, shows a summary to confirm, and only then sends a business request
 * through app.tradeSession. messageHandler is set as the session's handler, so the reply closes
 * the progress dialog and shows the result.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.config.TradeData;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.ui.TradeTabHost_Base;
import obnonia.qlmobile.ui.AlertDialogHelper;

/**
 * 款项存取：存款通知。存款方式、币种和公司收款账户来自交易配置的[款项存取]
 */
public class Layout_KXCT_CK extends LinearLayout
{
	static public final String className = Layout_KXCT_CK.class.getSimpleName();

	protected QLMobile app;

	protected Context context;

	protected TradeTabHost_Base tradeTabHost;

	protected View rootView;

	protected Dialog progressDialog;

	protected Handler messageHandler;

	protected TradeData depositConfig;

	/**
	 * Each adapter wraps one of these same lists, so changing a list and calling
	 * notifyDataSetChanged updates its spinner.
	 */
	public ArrayList<String> typeList = new ArrayList<String>();
	public ArrayList<String> moneyList = new ArrayList<String>();
	public ArrayList<String> accountList = new ArrayList<String>();

	public Spinner typeSpinner;
	public Spinner moneySpinner;
	public Spinner accountSpinner;
	public EditText moneyEdit;
	public Button dateButton;
	public Button commitButton;
	public Button resetButton;

	/**
	 * Year/month/day text built by dateSetListener. It is shown on dateButton and sent with the
	 * request.
	 */
	protected String dateText = "";

	public Layout_KXCT_CK(Context context, TradeTabHost_Base tradeTabHost)
	{
		super(context);

		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		this.tradeTabHost = tradeTabHost;

		initViews();
	}

	private void initViews()
	{
		Logger.logInfoTag(className, "initView");

		rootView = LayoutInflater.from(context).inflate(R.layout.layout_trade_kxct_ck, null);
		addView(rootView);
		// addView has given the root view default layout params, so getLayoutParams is not null
		// here. They are widened to fill this layout.
		ViewGroup.LayoutParams pl = rootView.getLayoutParams();
		pl.width = LayoutParams.MATCH_PARENT;
		pl.height = LayoutParams.MATCH_PARENT;
		rootView.setLayoutParams(pl);

		// Must be loaded before bindViews, which reads depositTypes, moneyTypes and
		// accountsByType.
		depositConfig = app.accountStore.getDepositConfig();

		// The order matters: bindViews needs the config, and resetFields needs the views that
		// bindViews looks up.
		initHandler();
		bindViews();
		resetFields();
	}

	private void initHandler()
	{
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Every reply closes the progress dialog first, whatever its what code.
				dismissProgress();
				switch (msg.what)
				{
					case 200:
						// Only this success reply reads the record: field 35 of its first row is
						// shown to the user, and the amount is cleared for the next deposit.
						if (msg.arg1 == 81)
						{
							RecordTable rt = (RecordTable) msg.obj;
							rt.first();
							AlertDialogHelper.show(context, "提示", "您的请求已送出，流水号：" + rt.getString(35));
							moneyEdit.setText("");
						}
						break;
					case 201:
						String errorText = (String) msg.obj;
						// An empty error text closes the progress dialog without showing a dialog.
						if (errorText.length() > 0)
						{
							AlertDialogHelper.show(context, "提示", errorText);
						}
						break;
					case 202:
					case 203:
					case 204:
						// For these codes, trading is reset only while app.tradeWaiting is set.
						if (app.tradeWaiting)
						{
							app.mainTabHost.resetTrade();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void bindViews()
	{
		typeSpinner = (Spinner) findViewById(R.id.spinner_type);
		moneySpinner = (Spinner) findViewById(R.id.spinner_money);
		accountSpinner = (Spinner) findViewById(R.id.spinner_account);
		moneyEdit = (EditText) findViewById(R.id.edit_money);
		dateButton = (Button) findViewById(R.id.btn_date);
		commitButton = (Button) findViewById(R.id.button_commit);
		resetButton = (Button) findViewById(R.id.button_reset);

		for (TradeData.TypeItem item : depositConfig.depositTypes)
		{
			typeList.add(item.name);
		}
		for (TradeData.MoneyItem item : depositConfig.moneyTypes)
		{
			moneyList.add(item.name);
		}
		typeSpinner.setAdapter(newAdapter(typeList));
		moneySpinner.setAdapter(newAdapter(moneyList));
		accountSpinner.setAdapter(newAdapter(accountList));

		// 存款方式决定可选的公司收款账户
		typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Clearing first means a method with no entry in accountsByType leaves the account
				// spinner empty. validateInput then refuses the commit.
				accountList.clear();
				// The position indexes depositTypes directly, because typeList was filled from it
				// in the same order.
				ArrayList<TradeData.AccountItem> accounts = depositConfig.accountsByType.get(
						depositConfig.depositTypes.get(position).type);
				if (accounts != null)
				{
					for (TradeData.AccountItem account : accounts)
					{
						accountList.add(account.account);
					}
				}
				((ArrayAdapter<?>) accountSpinner.getAdapter()).notifyDataSetChanged();
				// Each method change starts from that method's first account.
				accountSpinner.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		dateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				// The picker always opens on today, not on the last chosen dateText.
				// Calendar.MONTH is zero-based, as the dialog expects.
				new DatePickerDialog(context, dateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
						c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (validateInput())
				{
					confirmDeposit();
				}
			}
		});

		resetButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetFields();
			}
		});
	}

	private ArrayAdapter<String> newAdapter(ArrayList<String> items)
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// monthOfYear is zero-based, so March arrives as 2 and is written as 3.
			dateText = year + "/" + DataUtil.formatTwoDigits(monthOfYear + 1) + "/" + DataUtil.formatTwoDigits(dayOfMonth);
			dateButton.setText(dateText);
		}
	};

	public void resetFields()
	{
		moneyEdit.setText("");
		Calendar c = Calendar.getInstance();
		// Reuses the listener with a null picker to set both dateText and the button label to
		// today.
		dateSetListener.onDateSet(null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Skipped when the config had no entries, leaving the spinner with no selection.
		if (typeSpinner.getCount() > 0)
		{
			typeSpinner.setSelection(0);
		}
		if (moneySpinner.getCount() > 0)
		{
			moneySpinner.setSelection(0);
		}
	}

	protected boolean validateInput()
	{
		String message = null;
		// The amount check below rejects empty text, a lone ".", and any value that parses to
		// zero, such as "0.00".
		String money = moneyEdit.getText().toString();
		if (typeSpinner.getSelectedItem() == null)
		{
			message = "请选择存款方式！";
		}
		else if (moneySpinner.getSelectedItem() == null)
		{
			message = "请选择币种！";
		}
		else if (accountSpinner.getSelectedItem() == null)
		{
			message = "请选择收款账户！";
		}
		else if (money.length() <= 0 || money.equals(".") || Double.parseDouble(money) == 0)
		{
			message = "请输入正确的金额！";
		}
		if (message != null)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private void confirmDeposit()
	{
		String msg = "存款方式：" + typeSpinner.getSelectedItem() + "\n"
				+ "存款币种：" + moneySpinner.getSelectedItem() + "\n"
				+ "存入金额：" + moneyEdit.getText().toString() + "\n"
				+ "收款账户：" + accountSpinner.getSelectedItem() + "\n"
				+ "存款日期：" + dateText + "\n"
				+ "\n您确认要存款吗？";
		new AlertDialog.Builder(context).setTitle("存款确认").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						submitDeposit();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	// 与取款同一业务请求，业务类型 0 表示存款
	public void submitDeposit()
	{
		showProgress();
		// Spinner positions map back to config entries built in the same order, so the request
		// sends type codes, not display names.
		int depositType = depositConfig.depositTypes.get(typeSpinner.getSelectedItemPosition()).type;
		int moneyType = depositConfig.moneyTypes.get(moneySpinner.getSelectedItemPosition()).type;
		// Set before sending, so the reply for this request reaches this layout's handler.
		app.tradeSession.setHandler(messageHandler);
		app.tradeSession.sendBusinessRequest(0, String.valueOf(depositType), moneyType, moneyEdit.getText().toString(),
				"", accountSpinner.getSelectedItem().toString(), dateText, "");
	}

	protected void showProgress()
	{
		// Closes any dialog from an earlier submit, so at most one progress dialog is tracked.
		dismissProgress();
		progressDialog = new Dialog(context, R.style.Theme_TransparentDialog);
		progressDialog.setContentView(R.layout.progress_dialog);
		// Cancelling hides only the dialog; the request already sent is not withdrawn.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	protected void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
