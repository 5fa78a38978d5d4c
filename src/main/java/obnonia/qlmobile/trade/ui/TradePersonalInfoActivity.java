/*
 * Shows a customer-details form, fills it from a trade-session query and sends the edited details
 * back to the session. On open, and on each query click, requestData registers the activity's
 * handler with the shared trade session and asks for the record with type 1. The reply comes back
 * to that handler: arg1 200 is a query result, which is copied into tradeInfo and then into the
 * fields, and arg1 201 is a modify result, which shows a confirmation. tradeInfo is shared state
 * between the query result, the modify click (which reads its note and extra) and the name and ID
 * checks.
 */
package obnonia.qlmobile.trade.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import obnonia.qlmobile.config.PasswordConfig;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.MessageToast;
import obnonia.qlmobile.trade.request.TradeParser;
import obnonia.qlmobile.ui.ActivityMessageHandler;
import obnonia.qlmobile.ui.BaseActivity;

public class TradePersonalInfoActivity extends BaseActivity { 
	public static final String TAG = TradePersonalInfoActivity.class.getSimpleName();
	
	private EditText nameEdit;
	private EditText identifyEdit;
	private EditText phoneEdit;
	private EditText mobilePhoneEdit;
	private EditText zipEdit;
	private EditText addressEdit;
	private EditText emailEdit;
	
	private Button queryButton;
	private Button modifyButton;
	private Button backButton;
	
	private PasswordConfig personalInfo;
	/**
	 * Created at declaration so the modify click can read note and extra before any query reply
	 * arrives. onQueryResult refills this same object in place rather than replacing it.
	 */
	private TradeParser.DetailEntry tradeInfo = new TradeParser.DetailEntry();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_modify_personalinfo);
		/*
		 * 标题标志显示。
		 */
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("\u5ba2\u6237\u8d44\u6599\u4fee\u6539");
		// The order matters: initData must run before initViews, which reads personalInfo for the
		// hints. initHandler must run before requestData, which hands the listener to the trade
		// session.
		initData();
		initHandler();
		initViews();
		initListeners();
		requestData(1); //一进来就请求数据更新控件
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
	protected void initHandler() {
		listener = new ActivityMessageHandler(this){
			@Override
			public void handleMessage(Message msg) {
				// what 200 carries a record table in obj. arg1 tells a query reply (200) from a
				// modify reply (201). first() moves the table to its first row before any column
				// is read. The loading indicator is dismissed only after the result has been
				// applied.
				switch (msg.what) {
				case 200:
					if(msg.arg1 == 200){
						RecordTable mdbf = (RecordTable)msg.obj;
						mdbf.first();
						onQueryResult(mdbf);
						dismissLoading();
					}
					else if (msg.arg1 == 201) {
						RecordTable mdbf = (RecordTable)msg.obj;
						mdbf.first();
						onModifyResult(mdbf);
						dismissLoading();
					}
					break;
				default:
					break;
				}
				// Each message also reaches the ActivityMessageHandler base, after the local
				// switch, whatever its code.
				super.handleMessage(msg);
			}
		};
	}

	protected void initData() {
		// May be null, so initViews sets the field hints only when a config is present.
		personalInfo = app.accountStore.getPasswordConfig();
	}
    
	protected void initViews() {
		nameEdit = (EditText)findViewById(R.id.simple_text_name);
		identifyEdit = (EditText)findViewById(R.id.simple_text_identify);
		phoneEdit = (EditText)findViewById(R.id.simple_text_phone);
		mobilePhoneEdit = (EditText)findViewById(R.id.simple_text_mobilephone);
		zipEdit = (EditText)findViewById(R.id.simple_text_zip);
		addressEdit = (EditText)findViewById(R.id.simple_text_address);
		emailEdit = (EditText)findViewById(R.id.simple_text_email);
		if(personalInfo != null){
			nameEdit.setHint(personalInfo.hintInfo.nameHint);
			identifyEdit.setHint(personalInfo.hintInfo.idHint);
		}
		queryButton = (Button)findViewById(R.id.btn_query);
		modifyButton = (Button)findViewById(R.id.btn_modify);
		backButton = (Button)findViewById(R.id.btn_back);
	}
    
	protected void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		queryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData(1);
			}
		});
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The seven fields are passed as typed. note and extra are taken from the last
				// query reply, and the spare argument is always the empty string.
				submitModify(nameEdit.getText().toString(),
						identifyEdit.getText().toString(),
						addressEdit.getText().toString(),
						zipEdit.getText().toString(),
						emailEdit.getText().toString(),
						phoneEdit.getText().toString(),
						mobilePhoneEdit.getText().toString(),
						tradeInfo.note, "", tradeInfo.extra);
			}
		});
	}
	
	/**
	 * The handler is registered on the shared session before the request is sent, so the reply is
	 * delivered to this activity's listener. reqType 1 is used both on open and on the query
	 * button.
	 */
	private void requestData(int reqType){
		showLoading();
		app.tradeSession.setHandler(listener);
		app.tradeSession.queryNotice(reqType);
	}
	
	/**
	 * When checkInput fails, no loading indicator is shown and nothing is sent.
	 */
	private void submitModify(String name,String id,String address,String zip,String email,String phone,String mobilePhone,String note,String spare,String extra){
		if(checkInput(name, id)){
			showLoading();
			app.tradeSession.setHandler(listener);
			app.tradeSession.submitApplication(name, id, address, zip, email, phone, mobilePhone, note, spare, extra);
		}
	}

	private void onQueryResult(RecordTable mdbf){
		if(mdbf == null){
			Logger.logErrorTag(TAG, "doRequest_200--->mdbf == null");
			return;
		}
		else{
			// The record is read by fixed column index. For example, column 21 becomes name and
			// column 23 becomes market, and checkInput later compares the typed ID with that
			// market value. reset() runs first, so no value from an earlier reply survives.
			tradeInfo.reset();
			tradeInfo.name=mdbf.getString(21);
			tradeInfo.market=mdbf.getString(23);
			tradeInfo.price=mdbf.getString(27);
			tradeInfo.quantity=mdbf.getString(28);
			tradeInfo.time=mdbf.getString(26);
			tradeInfo.date=mdbf.getString(25);
			tradeInfo.status=mdbf.getString(24);
			tradeInfo.note=mdbf.getString(44);
			tradeInfo.extra=mdbf.getString(45);
			updateView(tradeInfo);
		}
	}
	
	private void onModifyResult(RecordTable mdbf){
		if(mdbf == null){
			Logger.logErrorTag(TAG, "doRequest_201--->mdbf == null");
			return;
		}
		else{
			// The dialog cannot be dismissed with back. Its OK button clears the name and ID
			// fields, so the next submit needs them typed again.
			new AlertDialog.Builder(context)
			.setTitle("提示")
			.setMessage("请求已发送")
			.setCancelable(false)
			.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							nameEdit.setText("");
							identifyEdit.setText("");
						}
					}).create().show();
		}
	}

	/**
	 * The values are read from the edit fields themselves. The name must be non-empty and equal
	 * tradeInfo.name. Only then is the ID checked, which must be non-empty and equal
	 * tradeInfo.market. For example, if the query returned name A and the user typed A, the ID
	 * check runs. On failure a dialog is shown and focus moves to the field that failed.
	 */
	private boolean checkInput(String name, String id){
		boolean result = false;
		String x =nameEdit.getText().toString();
		if(x.length() > 0 && (tradeInfo == null || x.equals(tradeInfo.name))){
			x = identifyEdit.getText().toString();
			if(x.length() > 0 && (tradeInfo==null || x.equals(tradeInfo.market))){
				result = true;
			}
			else{
				MessageToast.showDialog(context, "证件号码不正确！");
				identifyEdit.requestFocusFromTouch();
			}
		}
		else{
			MessageToast.showDialog(context, "客户姓名不正确！");
			nameEdit.requestFocusFromTouch();
		}
		return result;
	}
	
	private void updateView(TradeParser.DetailEntry obj){
		if(obj == null){
			Logger.logErrorTag(TAG, "updateData--->obj == null");
			return;
		}
		// Name and ID start empty, so the user has to type values matching the query before
		// checkInput lets a modify through. The other fields take query columns: phone gets price,
		// mobile gets quantity, zip gets date, email gets time and address gets status.
		nameEdit.setText("");
		identifyEdit.setText("");
		phoneEdit.setText(obj.price);
		mobilePhoneEdit.setText(obj.quantity);
		zipEdit.setText(obj.date);
		emailEdit.setText(obj.time);
		addressEdit.setText(obj.status);
	}
}
