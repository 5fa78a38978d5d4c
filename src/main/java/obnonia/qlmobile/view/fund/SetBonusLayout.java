/*
 * A fund bonus-setting form with a code field, a two-choice spinner and two value fields, all
 * driven by trade requests. Typing a six-character code starts a lookup through this view's
 * Handler. The reply fills the value fields and stores the account, extra code and account type
 * that a later commit sends along with the spinner's choice. Replies arrive as Messages sorted by
 * what and arg1. The commit reply is shown in a dialog, and confirming it clears the form.
 * initHandler must run before any request, because each request installs messageHandler on the
 * app.
 */
package obnonia.qlmobile.view.fund;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;

/**
 * 分红设置view
 *
 */
public class SetBonusLayout extends LinearLayout {
	protected QLMobile app;
	protected Context baseContext;
	protected Handler messageHandler;
	private Context inflateContext;
	private EditText codeInput;// 基金代码
	private Spinner fhfsSpinner;// 分红方式
	private EditText firstValueInput;
	private EditText secondValueInput;
	private ButtonClickListener buttonClickListener;//按钮点击事件
	private Button commitButton, resetButton;//提交，重置按钮
	private NetWorkListener netWorkListener;//网络请求监听事件

	/**
	 * fundAccount, accountType and extraCode are filled only by onBonusInfo and read by
	 * submitBonusSetting, so a commit sends whatever the last bonus reply held; before any reply
	 * they keep their initial values.
	 */
	private String fundAccount;
	private int accountType;
	/**
	 * Both buttons share this listener and are told apart by view id; any other id does nothing.
	 */
	View.OnClickListener buttonClickHandler = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_commit:
					onCommit();
					break;
				case R.id.btn_reset:
					clearForm();
					break;
			}
		}
	};
	private String extraCode="";

	public SetBonusLayout(Context context) {
		super(context);
		this.app = (QLMobile) context.getApplicationContext();
		this.baseContext = context;
		this.inflateContext = context;

		// Order matters: messageHandler must exist before initViews wires the text watcher that
		// can start a request.
		initHandler();// 初始化handler
		initListeners();// 初始化listeners
		initViews();// 初始化Views
	}

	public SetBonusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.app = (QLMobile) context.getApplicationContext();
		this.baseContext = context;
		this.inflateContext = context;

		initHandler();// 初始化handler
		initListeners();// 初始化listeners
		initViews();// 初始化Views
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfo("---------------onFinishInflate--------------------");
	}

	private void initViews() {
		View v = LayoutInflater.from(inflateContext).inflate(
				R.layout.shiji_setbonus_view, this);
		codeInput = (EditText) v.findViewById(R.id.simple_input_0);
		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only exactly six characters start a lookup; clearing the field or typing five
				// characters sends nothing, while setCode with a six-character value triggers it
				// too.
				if (s.length() == 6) {
					if (netWorkListener != null) {
						netWorkListener.onCodeEntered(s.toString());
					}
				}
			}
		});
		fhfsSpinner = (Spinner) v.findViewById(R.id.simple_spinner_1);
		firstValueInput = (EditText) v.findViewById(R.id.simple_input_2);
		secondValueInput = (EditText) v.findViewById(R.id.simple_input_3);
		// The display order must match the types array in getFHFS, which maps position 0 to 1 and
		// position 1 to 0.
		String[] mList = { "现金分红", "全部投资" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(inflateContext,
				android.R.layout.simple_spinner_item, mList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fhfsSpinner.setAdapter(adapter);
		fhfsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Logger.logInfo("position===" + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// The layout was inflated into this view, so searching this finds the same buttons as
		// searching v would.
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(buttonClickHandler);
		resetButton = (Button) findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(buttonClickHandler);
		initExtra();
	}

	private void initExtra() {

	}

	/**
	 * 清空当前表单
	 */
	public void clearForm() {
		codeInput.setText("");
		fhfsSpinner.setSelection(0);
		firstValueInput.setText("");
		secondValueInput.setText("");
	}

	private void onCommit() {
		if (buttonClickListener != null) {
			buttonClickListener.onButtonClick();
		}
	}

	public void setOnButtonClickListener(ButtonClickListener bl) {
		buttonClickListener = bl;
	}

	public void setOnNetWorkListener(NetWorkListener nl) {
		netWorkListener = nl;
	}

	public void setCode(String code) {
		codeInput.setText(code);
	}

	public String getCode() {
		return codeInput.getText().toString();
	}

	public int getFHFS() {
		// Position 0 gives 1 and position 1 gives 0; a negative position, meaning nothing is
		// selected, gives 0.
		int[] types = { 1, 0 };
		int pos = fhfsSpinner.getSelectedItemPosition();
		if (pos < 0) {
			return 0;
		}
		return types[pos];
	}

	public void setValues(String value1, String value2) {
		firstValueInput.setText(value1);
		secondValueInput.setText(value2);
	}

	public void initHandler() {
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				// Each message goes through dispatchMessage first and then through Handler's
				// default handling.
				SetBonusLayout.this.dispatchMessage(msg);
				super.handleMessage(msg);
			}
		};
	}

	private void dispatchMessage(Message msg) {
		Logger.logInfo("msg.what====" + msg.what);
		Logger.logInfo("msg.arg1====" + msg.arg1);
		// what 200 carries a RecordTable in obj, with arg1 52 going to onContractNoReceived and
		// arg1 59 going to onBonusInfo, while other arg1 values are dropped; what 201 empties the
		// form and drops focus.
		switch (msg.what) {
			case 200: {
				// arg1 tells which request the response belongs to
				switch (msg.arg1) {
					case 52: {
						onContractNoReceived(msg);
					}
					break;
					case 59: {
						onBonusInfo(msg);
					}
					break;
				}
			}
			break;
			case 201: {
				clearForm();
				clearFocus();
			}
			break;
		}
	}

	public void initListeners() {
		// This is the default commit action, and setOnButtonClickListener replaces it entirely; a
		// code of any length but six is ignored without feedback.
		setOnButtonClickListener(new ButtonClickListener() {
			@Override
			public void onButtonClick() {
				int len = getCode().length();
				if (len == 6) {
					Logger.logInfo("基金代码zqdm=====" + getCode());
					int fhfs = getFHFS();
					Logger.logInfo("分红方式zqdm=====" + fhfs);
					submitBonusSetting(app.tradeAccountBase, fhfs);
				}
			}
		});
		setOnNetWorkListener(new NetWorkListener() {
			@Override
			public void onCodeEntered(String code) {
				requestBonusByCode(code);
			}
		});
	}

	/**
	 * 根据基金代码请求分红
	 */
	private void requestBonusByCode(String code) {
		// messageHandler is installed on the app before the request is sent, so the reply can come
		// back through dispatchMessage.
		app.setTradeHandler(messageHandler);
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase,
				"", "", code, 0, 0);
	}

	/**
	 * 请求分红设置
	 */
	private void submitBonusSetting(TradeData account, int fhfs) {
		// jjzh is looked up from fundAccount, which only a bonus reply sets.
		String jjzh = account.findAccountByCode(fundAccount);
		Logger.logInfo("基金账号jjzh="+jjzh);
		TradeRequests2.withdrawOrder(app.tradeSession, account, jjzh, fundAccount,
				extraCode, fhfs, accountType);
	}

	/**
	 * 查询基金账号
	 */
	private void requestFundAccount() {
		app.setTradeHandler(messageHandler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}

	private void onBonusInfo(Message msg) {
		RecordTable rt = (RecordTable) msg.obj;
		// Only the first row is read, with columns 30, 31, 8, 9 and 28 supplying the fund account,
		// the two shown values, the extra code and the account type.
		rt.first();
		fundAccount = rt.getString(30);
		String value0 = rt.getString(31);
		extraCode = rt.getString(8);
		String value1 = rt.getString(9);
		accountType = rt.getInt(28);
		setValues(value0, value1);
		//获取账号
		if (app.tradeAccountBase.ofAccountList.size() == 0) {
			requestFundAccount();
		}
	}

	private void onContractNoReceived(Message msg) {
		RecordTable rt = (RecordTable) msg.obj;
		rt.first();
		// Column 10 of the first row is the value shown in the dialog.
		String value = rt.getString(10);
		Logger.logInfo("合同序号value=====" + value);
		showDialog("分红方式设置", "合同序号" + value);
	}

	public void showDialog(String title, String msg) {
		// The dialog can't be cancelled, so it closes only through its button, which also clears
		// the form.
		AlertDialog dialog = new AlertDialog.Builder(baseContext)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dlg, int which) {
								dlg.dismiss();
								clearForm();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 按钮点击事件监听
	 */
	public interface ButtonClickListener {
		void onButtonClick();
	}

	/**
	 * 网路请求接口
	 */
	public interface NetWorkListener {
		void onCodeEntered(String code);
	}
}
