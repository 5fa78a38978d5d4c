/*
 * Builds a fund conversion form that turns typed codes and amounts into trade requests and fills
 * itself from the answers. A six-character fund code starts a query through TradeRequests2, and
 * each request first registers uiHandler with the app so that replies come back to
 * dispatchMessage. A reply from the account query stores the account and conversion code in
 * fields, fills the name fields and chains a further query. Later requests and the
 * available-shares lookup read those fields. The plus, minus and all buttons edit the amount
 * locally, and commit checks the input and asks for confirmation before submitting.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;

public class ExchangeLayout extends LinearLayout {

	protected QLMobile app;
	protected Context context;
	
	private EditText availableInput;			//可还份额
	private EditText fundCodeInput;				//基金代码
	private EditText fundNameView;				//基金名称
	private EditText fundNoView;				//基金序号(公司名称)
	private EditText targetCodeInput;			//转换代码
	private EditText transferAmountInput;		//转换金额
	
	private ImageView minusButton;
	private ImageView plusButton;
	private Button commitButton;
	private Button resetButton;

	/**
	 * Set only by handleAccountInfo from the first row of a reply; they stay null until that reply
	 * arrives, and reset() does not clear them.
	 */
	private String fundAccount;
	private String transferCode;
	private String fundName;
	private String companyName;
	/**
	 * setupListeners installs internal handlers here; the public setters can replace them
	 * afterwards.
	 */
	private OnButtonClickListener buttonClickListener;
	private NetworkListener networkListener;
	
	private Context inflateContext;
	protected Handler uiHandler;

	public interface OnButtonClickListener {
		void onButtonClick(ExchangeLayout layout, Button button);
	}
	
	public interface NetworkListener {
		void onNetworkData(String data);
	}
	
	/**
	 * Order matters: uiHandler must exist before any request is sent, and the listeners are
	 * installed before the views so that the text watcher and commit path have targets.
	 */
	public ExchangeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		inflateContext = context;
		
		initHandler();
		setupListeners();
		initViews();
	}

	public ExchangeLayout(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		inflateContext = context;
		
		initHandler();
		setupListeners();
		initViews();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		Logger.logInfo("---------------onFinishInflate--------------------");
	}

	private void initViews() {
		// Inflating with this as the root attaches the layout as children, which is why
		// findViewById on this also finds the buttons.
		View view = LayoutInflater.from(inflateContext).inflate(R.layout.shiji_exchange_view, this);

		fundCodeInput = (EditText) view.findViewById(R.id.simple_input_0);
		targetCodeInput = (EditText) view.findViewById(R.id.simple_input_1);
		transferAmountInput = (EditText) view.findViewById(R.id.simple_input_2);
		fundNameView = (EditText) view.findViewById(R.id.simple_input_3);
		fundNoView = (EditText) view.findViewById(R.id.simple_input_4);
		availableInput = (EditText) view.findViewById(R.id.simple_input_5);
		
		fundCodeInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
							
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Fires whenever the text length becomes exactly 6. Typing a seventh character
				// does not fire, but deleting back to six fires again and sends another query.
				if(s.length() == 6){
					if(networkListener != null)
						networkListener.onNetworkData(s.toString());
				}
			}
		});
		
		minusButton = (ImageView) view.findViewById(R.id.iv_minus);
		minusButton.setOnClickListener(clickListener);
		
		plusButton = (ImageView) view.findViewById(R.id.iv_plus);
		plusButton.setOnClickListener(clickListener);
		view.findViewById(R.id.btn_all).setOnClickListener(clickListener);
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(clickListener);
		resetButton = (Button) findViewById(R.id.btn_reset);
		resetButton.setOnClickListener(clickListener);
		
		onViewsReady();
	}

	private void onViewsReady() {
		
	}
	
	/**
	 * Scratch value shared by the two step methods; each call re-reads it from the text first, so
	 * it never drifts from what is shown.
	 */
	private double amount = 0;
	 
	/**
	 * Empty or unparsable text counts as 0. For example, "2500.5" becomes 3500.5, and that value
	 * is written back through formatNumber with the pattern below.
	 */
	private void increaseAmount() {
		String inc = transferAmountInput.getText().toString();
		if (inc.length() == 0) {
			amount = 0;
		} else {
			try {
				amount = Double.parseDouble(inc);
			} catch (NumberFormatException e) {
				amount = 0;
			}
		}
		amount = amount + 1000;
		transferAmountInput.setText(OrderPlaceLayout.formatNumber(amount, "############.##"));
	}

	private void decreaseAmount() {
		String dec = transferAmountInput.getText().toString();
		if (dec.length() ==0 ) {
			amount = 0;
		} else {
			try {
				amount = Double.parseDouble(dec);
			} catch (NumberFormatException e) {
				amount = 0;
			}
		}
		// Clamped at zero, so "500" gives -500, which becomes 0, never a negative amount.
		amount = amount - 1000;
		if (amount < 0) {
			amount = 0;
		}
		transferAmountInput.setText(OrderPlaceLayout.formatNumber(amount, "############.##"));
	}
	
	/**
	 * 全部转换
	 */
	private void fillAllAmount() {
		// Copies only when a value is present, so pressing "all" with a blank available field
		// leaves the amount unchanged.
		if (availableInput.getText().length() > 0) {
			transferAmountInput.setText(availableInput.getText());
		}
	}

	/**
	 * Clearing the fund code also fires the text watcher, but with length 0, so no query is sent.
	 */
	public void reset() {
		fundCodeInput.setText("");
		targetCodeInput.setText("");
		transferAmountInput.setText("");
		fundNameView.setText("");
		fundNoView.setText("");
		availableInput.setText("");
	}

	private void commit() {
		if (buttonClickListener != null) {
			buttonClickListener.onButtonClick(this, commitButton);
		}
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		buttonClickListener = listener;
	}

	public void setOnNetWorkListener(NetworkListener listener){
		networkListener = listener;
	}
	
	public String getCode() {
		return fundCodeInput.getText().toString();
	}
	
	public String getZHDM() {
		return targetCodeInput.getText().toString();
	}

	/**
	 * transfer Amount
	 */
	public String getZHFE() {
		return transferAmountInput.getText().toString();
	}
	
	/**
	 * fund name & fund company name
	 * @param name
	 */
	public void setValues(String name, String v) {
		fundNameView.setText(name);
		fundNoView.setText(v);
	}
	
	/**
	 * 可转换份额
	 */
	public void setKYFE(String value) {
		availableInput.setText(value);
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initViews attaches it.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_commit:
				commit();
				break;

			case R.id.btn_reset:
				reset();
				break;

			case R.id.iv_minus:
				decreaseAmount();
				break;

			case R.id.iv_plus:
				increaseAmount();
				break;
				
			case R.id.btn_all:
				fillAllAmount();
				break;
			}
		}
	};

	
	private void initHandler(){
		// A Handler built without a Looper binds to the constructing thread's looper, so replies
		// are handled on the thread that built the view.
		uiHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				ExchangeLayout.this.dispatchMessage(msg);
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 结果分发
	 * 
	 * @param msg
	 */
	private void dispatchMessage(Message msg) {

		Logger.logInfo("msg.what====" + msg.what);
		Logger.logInfo("msg.arg1====" + msg.arg1);

		// A what of 200 is routed again by arg1, a what of 201 clears the form and focus, and any
		// other value is only logged.
		switch (msg.what) {
		
		case 200:
			
			// arg1 values not listed here are ignored.
			switch (msg.arg1) {
			case 59:
				handleAccountInfo(msg);
				break;

			case 53:
				handleContractNo(msg);
				break;

			case 58:
				handleRetryQuery(msg);
				break;
				
			case 54:
				handleAvailable(msg);
				break;
			}
			
			break;
			
		case 201:
			reset();
			clearFocus();
			break;
		}

	}

	public void setupListeners() {
		// Ties the commit button to onConfirmClick and a six-character fund code to
		// requestTransfer.
		setOnButtonClickListener(new OnButtonClickListener() {
			@Override
			public void onButtonClick(ExchangeLayout layout, Button view) {
				onConfirmClick(layout, view);
			}
		});
		
		setOnNetWorkListener(new NetworkListener() {

			@Override
			public void onNetworkData(String zqdm) {
				requestTransfer(zqdm);
			}
			
		});
	}

	/**
	 * 请求账户信息
	 */
	private void requestAccountInfo() {
		// The handler is registered before each send, so whichever view sent last receives the
		// reply.
		app.setTradeHandler(uiHandler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}
	
	/**
	 * 请求可用份额
	 * @param zqdm
	 */
	private void requestTransfer(String zqdm) {
		app.setTradeHandler(uiHandler);
		// Only the fund code is filled in; the other text arguments are empty and the numbers are
		// 0.
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, "", "", zqdm, 0, 0);
	}
	
	
	/**
	 * 转换提交
	 * 
	 * 
	 */
	private void submitTransfer(TradeData data, String transferCode, String v) {
		app.setTradeHandler(uiHandler);
		// Resolves the account through fundAccount, so this depends on an earlier account-info
		// reply.
		String jjzh = data.findAccountByCode(fundAccount); // 基金账号
		Logger.logInfo("基金账号jjzh=" + jjzh);
		// Passes both the stored this.transferCode from the account reply and the parameter, which
		// holds the target code the user typed.
		TradeRequests2.queryPosition(app.tradeSession, data, jjzh, fundAccount, this.transferCode, transferCode, v);
	}

	/**
	 *转换交易查询结果
	 * @param data
	 */
	private void queryTransferStatus(TradeData data) {
		app.setTradeHandler(uiHandler);
		String jjzh = data.findAccountByCode(fundAccount); // 基金账号
		Logger.logInfo("基金账号jjzh=================" + jjzh);
		TradeRequests2.transferFunds(app.tradeSession, data, jjzh, fundAccount, transferCode, 0);
	}

	/**
	 * 接收账户信息
	 * @param msg
	 */
	private void handleAccountInfo(Message msg) {
		RecordTable table = (RecordTable) msg.obj;
		// Moves to the first row before reading, and every value below is read from that row only.
		table.first();
		fundAccount = table.getString(30); 				// 基金账号
		
		transferCode = table.getString(8);				// 转换代码
		fundName = table.getString(9); 					// 基金名称
		companyName = table.getString(31); 				// 基金序号(公司名称)
		setValues(fundName, companyName);
		
		// If no account list is cached yet, it asks for the account first; otherwise it goes
		// straight to the transfer query using the stored fundAccount and transferCode.
		if(app.tradeAccountBase.ofAccountList.size()==0) {
			requestAccountInfo();
		}else{
			Logger.logInfo("OFAccountInfo.size===" + app.tradeAccountBase.ofAccountList.size());
			queryTransferStatus(app.tradeAccountBase);					
		}
	}
	
	/**
	 * 接收合同序号
	 * @param msg
	 */
	private void handleContractNo(Message msg) {
		RecordTable table = (RecordTable) msg.obj;
		table.first();

		// 合同序号
		String value = table.getString(10);
		Logger.logInfo("合同序号value=====" + value);
	}

	
	/**
	 * 接收转换提交结果
	 * @param msg
	 */

	private void handleRetryQuery(Message msg) {

		// The message content is unused; it simply sends the transfer query again with the stored
		// fields.
		queryTransferStatus(app.tradeAccountBase);
		
	}

	/**
	 * 接收可转换份额
	 * @param msg
	 */
	private void handleAvailable(Message msg) {
		// The amount comes from cached account data keyed by the stored transferCode, not from the
		// message.
		String kezhfe = app.tradeAccountBase.findClientValue(transferCode);
		setKYFE(kezhfe);
	}

	/**
	 * 转换交易确认提示框
	 * @param title
	 * @param message
	 */
	public void showConfirmDialog(String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The submission goes out only if the fund code is still six
								// characters; otherwise the dialog closes without doing anything.
								if(getCode().length()==6){
									Logger.logInfo("基金代码zqdm=====" + getCode());
									
									String zhdm = getZHDM();
									Logger.logInfo("转还代码zhdm=====" + zhdm);
									
									String v = getZHFE();
									Logger.logInfo("转换zqdm=====" + v);
									submitTransfer(app.tradeAccountBase, zhdm, v);
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * 转换交易
	 * @param view
	 */
	private void onConfirmClick(final ExchangeLayout layout, Button view) {
		
		/**
		 * 基金代码、转换代码为6位，并且转换份额不为空
		 */
		if ((layout.getCode().length()==6)
				&& (layout.getZHDM().length()==6)
				&& !layout.getZHFE().equals("")) {
			// For example, code "000001", target "000002" and amount "1000" pass the check; the
			// title joins a fixed prefix with the button's label.
			String title = "开放式基金" + view.getText();
			StringBuffer message = new StringBuffer();
			// This line shows the stored conversion code from the account reply, not the code
			// typed in the fund-code field.
			message.append("转换代码：").append(transferCode).append("\n");
			message.append("目标代码：").append(layout.getZHDM()).append("\n");
			message.append("转换份额：").append(layout.getZHFE()).append("\n");
			message.append("\n").append("您确认转换吗？");
			
			showConfirmDialog(title, message.toString());
		} else {
			
			// Failing any of the three checks shows a notice whose OK button clears the whole
			// form.
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("基金代码或转换份额不正确！")
			.setCancelable(false)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							reset();
						}
					}).create().show();
		}

	}
}
