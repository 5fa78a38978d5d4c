/*
 * Drives an IPO subscription form. It binds the input fields, keeps the quantity, amount,
 * financing total and financing ratio in step as the user types, and sends new or modified
 * subscription orders through the app's trade session. A load starts with loadFromAppliableList or
 * loadFromAppliedList, which call requestDetail, and every reply arrives on this view's handler.
 * The arg1 161 reply fills the form and chains requestMoney. The arg1 2 reply then builds the
 * IpoListWindow that quantity-driven calculation depends on. Shared state such as tradeType,
 * isModify and the cached fee and ratio strings decides which fields are filled, enabled and
 * recalculated.
 */
package obnonia.qlmobile.trade.ui.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.ui.TradeScrollView_Base;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class TradeIPO_Buy extends TradeScrollView_Base { 

	public static final String TAG = TradeIPO_Buy.class.getSimpleName();

	private TradeIPO_Buy_Gallery host;
	
	/** 代码,名称 */
	public EditText codeEdit, nameEdit;

	/** 更多,更多1 */
	public Button moreNameButton; 
	public ImageButton moreSgslButton;

	/** 交易币种 */
	public EditText exchangeEdit, maxBuyEdit;

	/** 融资比例 */
	public EditText limitEdit, rzblEdit;

	/** 申购类别,申购费用 */
	public Spinner styleSpinner;
	public EditText sgfyEdit;

	/** 申购金额,资金余额 */
	public EditText sgjeEdit, zjyeEdit;

	/** 申购价格,融资总数 */
	public EditText sgjgEdit, rzzsEdit;

	/** 申购数量 */
	public EditText sgslEdit;

	/** 提交,重置 */
	public Button commitButton, resetButton;
	
	/**
	 * Holds this view so the anonymous listeners can hand it to IpoListWindow; it is set at the
	 * start of bindViews and is null before that.
	 */
	private TradeIPO_Buy self;

	/**
	 * Integer read from column 6 of the detail reply, later used to look up the bank info whose
	 * name fills the balance field.
	 */
	public int queryKey;
	/**
	 * Fee and ratio strings cached from the detail reply, so that switching the subscription type
	 * can refill the fee and ratio fields without another request.
	 */
	public String cashFee, marginFee, marginRatio;
	
	/**
	 * True while editing an existing order: the detail reply keeps the code, financing total and
	 * ratio already loaded, the type listener keeps the ratio, commit skips the risk notice, and
	 * confirmation sends a modify request.
	 */
	public boolean isModify = false;
	/**
	 * Spinner position, 0 for cash and 1 for margin; it is sent to the session as 1 or 2, and a
	 * stored style is mapped back by subtracting one.
	 */
	public int tradeType = 0;
	/**
	 * Set when a request shows the progress indicator; the error, timeout, lock and disconnect
	 * handlers hide progress only when it is set.
	 */
	protected boolean isWaiting = false;
	/**
	 * Identifier of the order being modified, read only by sendModifyRequest.
	 */
	public String orderId;
	
    /**
     * Built after the money reply; until then setValue_SGSL returns at once and the quantity
     * picker button does nothing.
     */
    private IpoListWindow ipoRequestHelper;

	public TradeIPO_Buy(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public TradeIPO_Buy(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		Log.i(TAG, "onFinishInflate");
		
		// initListeners must run first because bindViews attaches the listener fields; in the
		// other order null listeners would be registered on the views.
		initListeners();
		bindViews();

	}

	public void bindViews() {
		self = this;
		// Each block binds only while its field is still null, so a second call neither finds
		// views again nor adds a second copy of a watcher.
		if (codeEdit == null && nameEdit == null) {
			codeEdit = (EditText) findViewById(R.id.txt_code);
			nameEdit = (EditText) findViewById(R.id.txt_name);
		}

		if (moreNameButton == null && moreSgslButton == null) {
			moreNameButton = (Button) findViewById(R.id.btn_more_name);
			moreNameButton.setOnClickListener(moreNameClickListener);
			moreSgslButton = (ImageButton) findViewById(R.id.btn_more_sgsl);
			moreSgslButton.setOnClickListener(moreSgslClickListener);
		}

		if (exchangeEdit == null) {
			exchangeEdit = (EditText) findViewById(R.id.txt_jybz);
		}

		if (rzzsEdit == null) {
			rzzsEdit = (EditText) findViewById(R.id.txt_rzzs);
			rzzsEdit.addTextChangedListener(rzzsWatcher);
		}

		if (rzblEdit == null) {
			rzblEdit = (EditText) findViewById(R.id.txt_rzbl);
			rzblEdit.addTextChangedListener(rzblWatcher);
		}

		if (sgfyEdit == null) {
			sgfyEdit = (EditText) findViewById(R.id.txt_sgfy);
		}

		if (sgjgEdit == null) {
			sgjgEdit = (EditText) findViewById(R.id.txt_sgjg);
		}

		if (sgslEdit == null) {
			sgslEdit = (EditText) findViewById(R.id.txt_sgsl);
			sgslEdit.addTextChangedListener(sgslWatcher);
		}

		if (sgjeEdit == null) {
			sgjeEdit = (EditText) findViewById(R.id.txt_sgje);
		}
		
		if (zjyeEdit == null) {
			zjyeEdit = (EditText) findViewById(R.id.txt_zjye);
		}
		
		if (maxBuyEdit == null) {
			maxBuyEdit = (EditText) findViewById(R.id.txt_zdks);
		}
		
		if (limitEdit == null) {
			limitEdit = (EditText) findViewById(R.id.txt_yxbs);
		}

		if (styleSpinner == null) {
			styleSpinner = (Spinner) findViewById(R.id.spn_style);
			// The spinner entries come from the same array that showConfirmDialog indexes by
			// tradeType, so each position and its label stay aligned.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(context, R.array.trade_ipo_buy_style,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			styleSpinner.setAdapter(adapter);
			styleSpinner.setOnItemSelectedListener(styleSelectedListener);
			styleSpinner.setSelection(0);
		}

		if (commitButton == null && resetButton == null) {
			commitButton = (Button) findViewById(R.id.btn_commit);
			commitButton.setOnClickListener(commitClickListener);
			commitButton.setBackgroundResource(R.drawable.trade_imgbutton_red);
			
			resetButton = (Button) findViewById(R.id.btn_reset);
			resetButton.setOnClickListener(resetClickListener);
		}

	}

	public void initListeners() {
		moreNameClickListener = new OnClickListener() {
			public void onClick(View v) {
				// Shows the name text as a toast and does nothing when the name is empty.
				String name = nameEdit.getText().toString();
				if (null==name || name.length() <= 0) {
					return;
				}
				Toast toast = Toast.makeText(context, name, Toast.LENGTH_SHORT);
				toast.show();
			}
		};

		moreSgslClickListener = new OnClickListener() {
			public void onClick(View v) {
				String code = codeEdit.getText().toString();
				// Needs both a code and the window built after the money reply; the window
				// receives this view so it can write back into the form.
				if (null==code || code.length() <= 0 || null==ipoRequestHelper) {
					return;
				}
				
				ipoRequestHelper.setBuyCtrl(self);
				ipoRequestHelper.show();
			}
		};

		styleSelectedListener = new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w(TAG, "m_iSel_TradeType = " + position);
				// Position 1 fills the margin fields from cached values, while position 0 clears
				// them and restores the cash fee; in modify mode the ratio loaded from the order
				// is kept.
				tradeType = position;
				
				if (tradeType == 1) // RZ
				{
					if (!isModify) {
						rzblEdit.setText(marginRatio);
					}
					sgfyEdit.setText(marginFee);
				}
				else if (tradeType == 0) // Cash
				{
					rzzsEdit.setText("");
					rzblEdit.setText("");
					sgfyEdit.setText(cashFee);
				}
				
				//setEnabled
				final boolean enable = tradeType == 1;
				setRzFieldsEnabled(enable);
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		};

		commitClickListener = new OnClickListener() {
			public void onClick(View v) {
				if (validateInput()) {
					// A nonzero app flag puts a risk notice before confirmation, for new orders
					// only; modify orders go straight to the confirmation dialog.
					if (app.ipoRiskDialogFlag != 0 && !isModify) {
						senaryDialog = new AlertDialog.Builder(app.tradeActivity.getParent())
								.setTitle("IPO风险揭示")
								.setMessage(R.string.ipo_risk)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int whichButton) {
												showConfirmDialog();
											}
										}).create();
						senaryDialog.show();
					} else {
						showConfirmDialog();
					}
				}
			}
		};

		resetClickListener = new OnClickListener() {
			public void onClick(View v) {
				resetForm();
			}
		};

		sgslWatcher = new TextWatcher() {
			private boolean updating = false;

			public void afterTextChanged(Editable edit) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (updating) {
					return;
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("TAG", "[sgsl][onTextChanged]---> " + s.toString());
				final String val = s.toString();
				updating = true;
				// Every change to the quantity recalculates the amount and, in margin mode, the
				// financing total; setValue_SGSL detaches this watcher while writing, so the
				// update does not re-enter.
				setValue_SGSL(val);
				updating = false;
			}
		};

		rzzsWatcher = new TextWatcher() {
			private boolean updating = false;

			public void afterTextChanged(Editable s) {
								
				String val = s.toString();
				int nPos = val.indexOf(".");
				
				// 最多保留三位小数
				if ( (nPos>0) && (val.length() -nPos -1) >3 ) {
					
					// Changing s here fires afterTextChanged again, so a pasted longer tail is
					// trimmed one character per pass until three decimals remain.
					s.delete(nPos+3+1, nPos+3+2);
				}
				
				
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (updating) {
					return;
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("TAG", "[rzzs][onTextChanged]---> " + s.toString());
				final String val = s.toString();
				updating = true;
				// Editing the financing total recomputes the ratio from the current amount.
				setValue_RZZS(val);
				updating = false;
			}
		};

		rzblWatcher = new TextWatcher() {
			private boolean updating = false;

			public void afterTextChanged(Editable s) {
				String val = s.toString();
				int nPos = val.indexOf(".");
				
				// 最多保留三位小数
				if ( (nPos>0) && (val.length() -nPos -1) >3 ) {
					
					// Same three-place trim as the financing total field.
					s.delete(nPos+3+1, nPos+3+2);
				}
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("TAG", "[rzbl][onTextChanged]---> " + s.toString());
				String val = s.toString();
				updating = true;
				// Editing the ratio recomputes the financing total from the current amount.
				setValue_RZBL(val);
				updating = false;
			}
		};

	} // initListeners()
	
	protected void setRzFieldsEnabled(boolean enabled)
	{
		// Both fields must already be bound; before bindViews this call does nothing.
		if(rzzsEdit!=null && rzblEdit!=null){
			rzzsEdit.setEnabled(enabled);
			rzzsEdit.setFocusable(enabled);
			rzzsEdit.setFocusableInTouchMode(enabled);
			rzblEdit.setEnabled(enabled);
			rzblEdit.setFocusable(enabled);
			rzblEdit.setFocusableInTouchMode(enabled);
		}
	}

	protected void resetForm() {
		codeEdit.setText("");
		nameEdit.setText("");
		exchangeEdit.setText("");
		rzzsEdit.setText("");
		rzblEdit.setText("");
		sgfyEdit.setText("");
		// The price is cleared before the quantity, so the quantity watcher then sees a zero price
		// in setValue_SGSL and returns without writing an amount; the cleared margin fields hit
		// the empty-text early returns.
		sgjgEdit.setText("");
		sgjeEdit.setText("");
		sgslEdit.setText("");
		zjyeEdit.setText("");
		maxBuyEdit.setText("");
		limitEdit.setText("");
		styleSpinner.setSelection(0);
		
		// The margin fields are disabled directly here instead of relying on the selection
		// callback.
		setRzFieldsEnabled(false);
	}

	protected boolean validateInput() {
		boolean ret;
		
		String zqdm = codeEdit.getText().toString();
		ret = false;
		String temp = zqdm;
		// Codes shorter than five characters are rejected before the quantity is checked.
		if (temp.length() < 5) {
			Log.e(TAG, "SendRequest->zqdm<5");
			Toast toast = Toast.makeText(context, "证券代码不正确！", Toast.LENGTH_SHORT);
			toast.show();
			codeEdit.requestFocusFromTouch();
			return false;
		}
		
		String val = sgslEdit.getText().toString();
		try {
			// The quantity must parse as a long above zero: "" and "0" fail with a toast, "12a"
			// throws NumberFormatException and fails the same way, and only a value such as "500"
			// sets ret to true.
			if ( (val.length()>0) && (Long.valueOf(val)) > 0) {
				ret = true;
			} else {
				Log.e(TAG, "validateInput->val<=0");
				Toast toast = Toast.makeText(context, "数量不正确！", Toast.LENGTH_SHORT);
				toast.show();
				sgslEdit.requestFocusFromTouch();
				ret = false;
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "validateInput->NumberFormatException");
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "数量不正确！", Toast.LENGTH_SHORT);
			toast.show();
			sgslEdit.requestFocusFromTouch();
			ret = false;
		}

		return ret;
	}

	public void sendOrderRequest() {
		Log.d(TAG, "SendRequest");
		isWaiting = true;
		showProgress();

		// Each request points the session at this view's handler before sending, so replies reach
		// onUpdateData and the error handlers here.
		app.tradeSession.setHandler(handler);
		// Cash is sent as 1 and margin as 2; every other argument is the field text as typed,
		// including empty margin fields in cash mode.
		app.tradeSession.queryTransferDetail(codeEdit.getText().toString(),
				tradeType == 0 ? 1 : 2,
				rzzsEdit.getText().toString(),
				rzblEdit.getText().toString(),
				sgslEdit.getText().toString(),
				sgjeEdit.getText().toString(),
				sgfyEdit.getText().toString()
				);
	}

	public void sendModifyRequest() {
		Log.d(TAG, "SendRequest");
		isWaiting = true;
		showProgress();

		app.tradeSession.setHandler(handler);
		// Sends the same fields as a new order, led by the orderId saved in loadFromAppliedList.
		app.tradeSession.queryTransferDetailExt(orderId,
				codeEdit.getText().toString(),
				tradeType == 0 ? 1 : 2,
				rzzsEdit.getText().toString(),
				rzblEdit.getText().toString(),
				sgslEdit.getText().toString(),
				sgjeEdit.getText().toString(),
				sgfyEdit.getText().toString()
				);
	}

	/**
	 * The arg1 161 reply to this call fills the form and chains requestMoney, and the progress
	 * shown here stays up until the money reply.
	 */
	public void requestDetail(String code) {
		Log.d(TAG, "sendRequestDetail--->zqdm = " + code);
		isWaiting = true;
		showProgress();

		app.tradeSession.setHandler(handler);
		app.tradeSession.cancelPending(code);
	}

	/**
	 * Shows no progress itself; it relies on the indicator from requestDetail, which the arg1 2
	 * reply hides.
	 */
	public void requestMoney() {
		Log.d(TAG, "sendRequestMoney");
		app.tradeSession.setHandler(handler);
		app.tradeSession.queryCreditInfo();
	}

	public void loadFromAppliableList(final String code) {
		if (null==code || code.length() <= 0) {
			return;
		}
		Log.d(TAG, "initFromAppliableList");
		// A new order resets the form before the request, so values from an earlier order are gone
		// when the detail reply arrives.
		isModify = false;
		commitButton.setText("申  购");
		resetForm();

		requestDetail(code);
	}

	public void loadFromAppliedList(String orderId, String code, int style,
			String sgsl, String rzbl, String sgje, String rzzs) {
		if (null==code || code.length() <= 0) {
			return;
		}
		Log.d(TAG, "initFromAppliableList");
		// isModify is set before the request, so the detail reply leaves alone the code, financing
		// total and ratio written below.
		isModify = true;
		commitButton.setText("改  单");

		requestDetail(code);
		// A stored style of 1 or 2 maps back to spinner position 0 or 1, mirroring the 1/2 mapping
		// in the send methods.
		styleSpinner.setSelection(style - 1);

		this.orderId = orderId;
		Log.d(TAG, "initFromAppliedList--->1 rzbl = " + rzbl + ", ui = " + rzblEdit.getText().toString());
		codeEdit.setText(code);
		rzzsEdit.setText(rzzs);
		Log.d(TAG, "initFromAppliedList--->2 rzbl = " + rzbl + ", ui = " + rzblEdit.getText().toString());
		// The ratio is written after the financing total, so the stored ratio replaces any ratio
		// the total's watcher recomputed; likewise the amount is written after the quantity.
		rzblEdit.setText(rzbl);
		Log.d(TAG, "initFromAppliedList--->3 rzbl = " + rzbl + ", ui = " + rzblEdit.getText().toString());
		sgslEdit.setText(sgsl);
		sgjeEdit.setText(sgje);
		Log.d(TAG, "initFromAppliedList--->4 rzbl = " + rzbl + ", ui = " + rzblEdit.getText().toString());
	}

	/**
	 * Created with the no-argument constructor, so messages run on the thread that built this
	 * view; msg.what picks the path: 200 data, 201 error, 202 lock, 203 timeout, 204 disconnect,
	 * and other values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				onUpdateData(msg);
				break;
			}
			case 201: {
				onRetError(msg);
				break;
			}
			case 202: {
				onLock(msg);
				break;
			}
			case 203: {
				onTimeout(msg);
				break;
			}
			case 204: {
				onDisconnect(msg);
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		} // handleMessage(Message)
	};

	protected void onUpdateData(Message msg) {
		Log.d(TAG, "proc_MSG_UPDATE_DATA");
		if (isWaiting) {
			isWaiting = false;
		}

		// arg1 selects the branch: 165 shows the success dialog and resets the form, 161 fills the
		// form, 2 fills the balance field and builds the window.
		if (msg.arg1 == 165) {
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Buy_NewStock");
			hideProgress();

			RecordTable table = (RecordTable) msg.obj;
			table.first();

			// When qsdmValue is 109 the dialog has no message; otherwise it shows column 10 of the
			// first row.
			if (app.qsdmValue == 109) {
				primaryDialog = new AlertDialog.Builder(app.tradeActivity.getParent()).setTitle("申购成功")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				primaryDialog.show();
			} else {
				String mgs = "合同序号：" + '\n' + table.getString(10);
				primaryDialog = new AlertDialog.Builder(app.tradeActivity.getParent()).setTitle(
						"申购成功").setMessage(mgs)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create();
				primaryDialog.show();
			}
			
			// The form is cleared after success, whichever dialog was shown.
			resetForm();
		} else if (msg.arg1 == 161) {
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo");
			RecordTable table = (RecordTable) msg.obj;
			table.first();

			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->1 ui = " + rzblEdit.getText().toString());
			String str = new String();

			// In modify mode the code, financing total and ratio already come from the order, so
			// only the new-order path takes them from the reply.
			if (!isModify) {
				str = table.getString(8);
				codeEdit.setText(str);
				
				str = table.getString(41);
				rzzsEdit.setText(str);
				
				marginRatio = table.getString(30);
				// The ratio is cached in both modes but shown only when margin is selected.
				rzblEdit.setText(tradeType == 1 ? marginRatio : "");
			}

			str = table.getString(9);
			nameEdit.setText(str);
			
			str = table.getString(15);
			exchangeEdit.setText(str);

			str = table.getString(39);
			maxBuyEdit.setText(str);
			
			str = table.getString(53);
			limitEdit.setText(str);
			
			str = table.getString(23);
			sgjgEdit.setText(str);

			marginFee = table.getString(24);
			cashFee = table.getString(26);
			
			// Both fees are cached so the type listener can swap them later; the current type
			// decides which one shows now.
			sgfyEdit.setText(tradeType == 1 ? marginFee : cashFee);
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_IPO_Query_DetailInfo--->2 ui = " + rzblEdit.getText().toString());
			queryKey = table.getInt(6);
			// isWaiting stays true through the money query, so an error there still hides the
			// progress indicator.
			isWaiting = true;
			requestMoney();
			
		} else if (msg.arg1 == 2) {
			Log.d(TAG, "proc_MSG_UPDATE_DATA--->Func_QueryMoney");
			hideProgress();
			RecordTable table = (RecordTable) msg.obj;
			
			table.first();
			// The balance field shows the bank's short name when it is non-empty, otherwise its
			// full name; with no match for queryKey the field is left as it is.
			TradeData.BankInfo  oneBankInfo = app.tradeAccountBase.findBankInfoById(queryKey);
			if (null!=oneBankInfo) {
				if (null!=oneBankInfo.shortName && oneBankInfo.shortName.length()>0) {
					Logger.logDebugTag("TAG", " --- 1111 = "+oneBankInfo.shortName);
					zjyeEdit.setText(oneBankInfo.shortName);
				} else {
					Logger.logDebugTag("TAG", " --- 2222" + oneBankInfo.bankName);
					zjyeEdit.setText(oneBankInfo.bankName);
				}
			}
			
			// Building the window here, after the detail and money data, is what enables
			// quantity-driven calculation and the quantity picker.
			ipoRequestHelper = IpoListWindow.getInstance(app, context, null, self, codeEdit.getText().toString());
		}
	}

	protected void onRetError(Message msg) {
		Log.d(TAG, "proc_MSG_RET_ERROR--->msg = " + msg.arg1 + ", " + (String) msg.obj);
		if (isWaiting) {
			isWaiting = false;
			hideProgress();
		}

		// Non-empty error text is shown in a dialog; empty text is only logged.
		String err = (String) msg.obj;
		if (err.length() > 0) {
			AlertDialogHelper.show(context, "提示", err);
		} else {
			Log.e(TAG, "err.length()==" + err.length());
		}
	}

	protected void onTimeout(Message msg) {
		Log.d(TAG, "proc_MSG_TIMEOUT");
		if (isWaiting) {
			isWaiting = false;
			hideProgress();
		}

		// Open dialogs are closed first; the notice appears only while trading hasn't been exited,
		// and its OK button resets trading. Lock and disconnect follow the same steps.
		closeAllDialogs();

		if (!app.mainTabHost.isTradeExited())
			new AlertDialog.Builder(app.tradeActivity.getParent())
					.setTitle(R.string.trade_timeout_title)
					.setMessage(R.string.trade_timeout_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainTabHost.resetTrade();
								}
							}).create().show();
	}

	protected void onLock(Message msg) {
		Log.d(TAG, "proc_MSG_LOCK");
		if (isWaiting) {
			isWaiting = false;
			hideProgress();
		}

		closeAllDialogs();

		if (!app.mainTabHost.isTradeExited())
			new AlertDialog.Builder(app.tradeActivity.getParent())
					.setTitle(R.string.trade_lock_title)
					.setMessage(R.string.trade_lock_msg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainTabHost.resetTrade();
								}
							}).create().show();
	}

	protected void onDisconnect(Message msg) {
		Log.d(TAG, "proc_MSG_DISCONNECT");
		if (isWaiting) {
			isWaiting = false;
			hideProgress();
		}

		closeAllDialogs();

		// Unlike the timeout and lock dialogs, this one cannot be cancelled, so only its OK
		// button, which resets trading, dismisses it.
		if (!app.mainTabHost.isTradeExited())
			new AlertDialog.Builder(app.tradeActivity.getParent())
					.setTitle(R.string.trade_disconnect_title)
					.setMessage(R.string.trade_disconnect_msg)
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									app.mainTabHost.resetTrade();
								}
							}).create().show();
	}

	public void setHost(TradeIPO_Buy_Gallery host) {
		this.host = host;
	}

	/**
	 * Writes the amount without recomputing the financing fields, because the amount field has no
	 * watcher.
	 */
	public void setValue_SGJE(String sgje) {
		sgjeEdit.setText(sgje);
	}
	
	//输入数量
	public void setValue_SGSL(final String sl) {
		// No calculation happens until the money reply has built the window and its list.
		if ( null==ipoRequestHelper || null==ipoRequestHelper.buyList) {
			return;
		}

		// The watchers on the fields written below are removed first, so setText does not call
		// back into this method or setValue_RZZS; every return path after this point re-adds them.
		sgslEdit.removeTextChangedListener(sgslWatcher);
		if (tradeType == 1) {
			rzzsEdit.removeTextChangedListener(rzzsWatcher);
		}

		float rate = DataUtil.parseFloatOrZero(sgjgEdit.getText().toString());
	
		Log.d(TAG, "setValue_SGSL--->sl = " + sl + ", rate = " + rate);
		sgslEdit.setText(sl);

		// A price of zero ends the calculation right after the quantity is written back.
		if (rate == 0) {
			Log.e(TAG, "setValue_SGSL--->rate==0");
			sgslEdit.addTextChangedListener(sgslWatcher);
			if (tradeType == 1) {
				rzzsEdit.addTextChangedListener(rzzsWatcher);
			}
			return;
		} else {
			float r = 0.0f;
			float sl1 = 0.0f;
			try {
				// The quantity must be a whole number, so "1.5" or "" throws and sets the amount
				// to "0"; the amount itself multiplies the raw texts as BigDecimal, so price "1.5"
				// times "1000" gives "1500.0" with no float rounding.
				sl1 = Integer.parseInt(sl);
				r = rate * sl1;
				
				sgjeEdit.setText(new BigDecimal(sgjgEdit.getText().toString().trim())
						.multiply(new BigDecimal(sl.trim())).toPlainString());
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "setValue_SGSL");
				sgjeEdit.setText("0");
				sgslEdit.addTextChangedListener(sgslWatcher);
				if (tradeType == 1) {
					rzzsEdit.addTextChangedListener(rzzsWatcher);
				}
				return;
			}

			// 融资分支
			if (tradeType == 1) {
				String rzbl = rzblEdit.getText().toString();

				// With no ratio typed, the financing total is left unchanged.
				if (rzbl.length() <= 0) {
					sgslEdit.addTextChangedListener(sgslWatcher);
					rzzsEdit.addTextChangedListener(rzzsWatcher);
					return;
				}

				Log.d(TAG, "setValue_SGSL--->rzbl = " + rzbl);
				float bl = 0.0f;
				try {
					bl = Float.parseFloat(rzbl);
				} catch (Exception ex) {
					ex.printStackTrace();
					Log.e(TAG, "setValue_SGSL 2");
					sgslEdit.addTextChangedListener(sgslWatcher);
					rzzsEdit.addTextChangedListener(rzzsWatcher);
					return;
				}
				// The ratio is a percentage: with price 1.5, quantity 1000 and ratio 90, r becomes
				// 1500 times 0.9, and the financing total shows "1350.000".
				bl /= 100;

				
				r *= bl;
				String sum = formatDecimal(String.valueOf(r));

				rzzsEdit.setText(sum);
			}

			sgslEdit.addTextChangedListener(sgslWatcher);
			if (tradeType == 1) {
				rzzsEdit.addTextChangedListener(rzzsWatcher);
			}
		}
	}

	//输入融资比例
	public void setValue_RZBL(final String rzbl) {
		// Runs only in margin mode with both ratio and amount present: amount 1500 and ratio 90
		// give 1500 × 0.9, so the financing total shows "1350.000" while both margin watchers are
		// paused.
		if (tradeType == 1) // RZ
		{
			if (rzbl.length() <= 0) {
				return;
			}

			String sum = sgjeEdit.getText().toString();
			
			if (sum.length() <= 0) {
				return;
			}

			rzblEdit.removeTextChangedListener(rzblWatcher);
			rzzsEdit.removeTextChangedListener(rzzsWatcher);

			Log.d(TAG, "setValue_RZBL--->rzbl = " + rzbl + ", sgje = " + sum);
			float a = 0.0f;
			float b = 0.0f;
			try {
				a = Float.parseFloat(rzbl);
				b = Float.parseFloat(sum);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "setValue_RZBL");
				rzblEdit.addTextChangedListener(rzblWatcher);
				rzzsEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			a /= 100;
			b *= a;
			sum = formatDecimal(String.valueOf(b));

			rzzsEdit.setText(sum);
			rzblEdit.addTextChangedListener(rzblWatcher);
			rzzsEdit.addTextChangedListener(rzzsWatcher);
		}
	}

	//输入融资总数
	public void setValue_RZZS(final String rzzs) {
		// Inverse of setValue_RZBL: a financing total of 750 over an amount of 1500 gives 0.5,
		// times 100, so the ratio field shows "50.000".
		if (tradeType == 1) // RZ
		{
			if (rzzs.length() <= 0) {
				return;
			}

			
			String sum = sgjeEdit.getText().toString();
			
			if (sum.length() <= 0) {
				return;
			}

			rzblEdit.removeTextChangedListener(rzblWatcher);
			rzzsEdit.removeTextChangedListener(rzzsWatcher);

			Log.d(TAG, "setValue_RZZS--->rzzs = " + rzzs + ", sgje = " + sum);
			float a = 0.0f;
			float b = 0.0f;
			try {
				a = Float.parseFloat(rzzs);
				b = Float.parseFloat(sum);

			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "setValue_RZZS");
				rzblEdit.addTextChangedListener(rzblWatcher);
				rzzsEdit.addTextChangedListener(rzzsWatcher);
				return;
			}
			a = (a / b) * 100;

			rzblEdit.setText(formatDecimal(String.valueOf(a)));
			rzblEdit.addTextChangedListener(rzblWatcher);
			rzzsEdit.addTextChangedListener(rzzsWatcher);
		}
	}

	//转换小数位数
    public String formatDecimal(String str) {
		Log.d(TAG, "FormatString--->str = " + str);

		String s = null;
		if (null != str && str.length() > 0) {
			float f = 0.0f;
			try {
				f = Float.parseFloat(str);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e(TAG, "FormatString");
				return "0.000";
			}
			DecimalFormat dec = new DecimalFormat("0.000");
			s = dec.format(f);
		}

		return s;
	}

	protected void showConfirmDialog() {
		String msg = new String();

		msg = "证券代码：" + codeEdit.getText().toString() + "\n";
		msg += "证券名称：" + nameEdit.getText().toString() + "\n";
		msg += "申购数量：" + sgslEdit.getText().toString() + '\n';
		// The label is taken from the spinner's own array at index tradeType, so it matches the
		// chosen type.
		msg += "申购类别："
				+ getResources()
						.getStringArray(R.array.trade_ipo_buy_style)[tradeType]
				+ "\n";

		String title = new String();
		title = isModify ? "改单确认" : "申购确认";

		quinaryDialog = new AlertDialog.Builder(app.tradeActivity.getParent())
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							// OK sends a modify request in modify mode and a new order otherwise;
							// Cancel only closes the dialog.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (isModify) {
									sendModifyRequest();
								} else {
									sendOrderRequest();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
		quinaryDialog.show();
	}

	
	/**
	 * These listener fields are filled by initListeners and attached by bindViews; they stay null
	 * until initListeners runs.
	 */
	public Spinner.OnItemSelectedListener styleSelectedListener;
	public OnClickListener commitClickListener;
	public OnClickListener resetClickListener;
	public TextWatcher rzzsWatcher;
	public TextWatcher rzblWatcher;
	public TextWatcher sgslWatcher;
	public OnClickListener moreNameClickListener;
	public OnClickListener moreSgslClickListener;
}
