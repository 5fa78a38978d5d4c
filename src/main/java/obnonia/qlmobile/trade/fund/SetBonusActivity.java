/*
 * Sets how a fund pays dividends. Entering a code in the SetBonusLayout sends a history query. A
 * reply with arg1 59 stores fundCode, market and feeMode and fills the form. Pressing the button
 * sends the chosen fhfs together with those stored values. A reply with arg1 52 shows the contract
 * number, and confirming that dialog clears the form through onConfirmed. Any message with what
 * 201 clears the form at once.
 */
package obnonia.qlmobile.trade.fund;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.view.fund.SetBonusLayout;

/**
 * 基金分红方式设置页面
 */
public class SetBonusActivity extends TradeBaseActivity{

	private SetBonusLayout  bonusLayout;
	/**
	 * fundCode, market and feeMode are set only by applyFundInfo; until a reply arrives they stay
	 * null, "" and 0, and sendBonusSetting still uses them.
	 */
	private String     fundCode;
	private String     market="";
    private int feeMode;
	
	/** 点击按钮时调用 */
	SetBonusLayout.ButtonClickListener buttonListener = new SetBonusLayout.ButtonClickListener(){
		@Override
		public void onButtonClick() {
			submitBonusSetting();
		}
	};
	
	 /** 输入基金代码后发送查询 */
	SetBonusLayout.NetWorkListener networkListener = new SetBonusLayout.NetWorkListener(){
		@Override
		public void onCodeEntered(String code) {
			sendQuery(code);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_setbonus);
		
		handler = new TradeMessageHandler(this) {
			@Override
			public void handleMessage(Message msg) {
				// Local dispatch runs before the base TradeMessageHandler sees the message.
				SetBonusActivity.this.dispatchMessage(msg);
				super.handleMessage(msg);
			}
		};
		
		initViews();
	}
	
	private void dispatchMessage(Message msg){
		Logger.logInfo("msg.what====" + msg.what);
		Logger.logInfo("msg.arg1====" + msg.arg1);
		switch (msg.what) {
		case 200:
			switch ((msg.arg1)) {
			case 59:
				applyFundInfo(msg);
				break;
			case 52:
				showSubmitResult(msg);		// 显示“基金分红方式”设置结果Dialog
				break;
			default:
				break;
			}
			break;
		case 201:
			// Every what 201 message clears the form, whatever its arg1.
			bonusLayout.clearForm();		// reset
			bonusLayout.clearFocus();
			break;
		default:
			break;
		}
	}

	public void initViews() {
		// The listeners are attached after setContentView, because the layout must exist for
		// findViewById.
		bonusLayout = (SetBonusLayout)this.findViewById(R.id.bonusLayout);
		bonusLayout.setOnButtonClickListener(buttonListener);
		bonusLayout.setOnNetWorkListener(networkListener);
	}
	
	private void refreshData() {
		
	}

	private void sendQuery(String code){
		// Registers the handler so the reply with arg1 59 reaches dispatchMessage.
		app.setTradeHandler(handler);
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, 
				"", "", code, 0, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Moves focus to the null_input view, if there is one, so no form field keeps it while
		// paused.
		View focusView=bonusLayout.findViewById(R.id.null_input);
		if (focusView != null) {
			focusView.requestFocus();
			focusView.requestFocusFromTouch();
		}
	}
	
    private void submitBonusSetting() {
		
		// Codes that are not exactly 6 characters are ignored with no prompt. The request itself
		// uses fundCode from the last reply, not zqdm.
		if (bonusLayout.getCode().length() == 6) {
			String zqdm = bonusLayout.getCode();
			Logger.logInfo("基金代码zqdm====="+ zqdm);
			int fhfs = bonusLayout.getFHFS();    	// 分红方式
			Logger.logInfo("分红方式zqdm====="+ fhfs);
			sendBonusSetting(app.tradeAccountBase, fhfs);
		}

	}

	// ==============================================================================================================
	// Send and handle server data requests.
	// ==============================================================================================================

	private void sendBonusSetting(TradeData data, int fhfs) {

		// The account is looked up by the stored fundCode.
		String jjzh = data.findAccountByCode(fundCode);
		Logger.logInfo("基金账号jjzh="+jjzh);
		TradeRequests2.withdrawOrder(app.tradeSession, data, jjzh, fundCode,
				market, fhfs, feeMode);
	}
	
	
	/**
	 * 申请基金帐号列表
	 *
	 */
	private void requestFundInfo() {
		app.setTradeHandler(handler);
		TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}
	

	/**
	 * 基金信息返回
	 */
	private void applyFundInfo(Message msg) {
		RecordTable record = (RecordTable)msg.obj;
		record.first();
		// Fixed columns of the first row are read, and fundCode, market and feeMode are kept for
		// sendBonusSetting.
		fundCode           = record.getString(30);
		String fundCompanyCode    = record.getString(31);
		market = record.getString(8);
		String fundName           = record.getString(9);
		feeMode            = record.getInt(28);
		bonusLayout.setValues(fundCompanyCode, fundName);
        
        // 若账号列表为空，查询账号列表
        if (app.tradeAccountBase.ofAccountList.size() == 0) {
        	// An empty account list triggers an account query, which is sent through this
        	// activity's handler.
        	requestFundInfo();
        }
	}
	
	private void showSubmitResult(Message msg) {
		RecordTable entrust = (RecordTable)msg.obj;
		entrust.first();
		// Column 10 of the first row is shown as the contract number.
		String htxh = entrust.getString(10);
		Logger.logInfo("合同序号value====="+htxh);
		
		showConfirmDialog("分红方式设置", "合同序号" + htxh );
	}


	/**
	 * Called by the base showConfirmDialog after 确定, so the result dialog clears the form.
	 */
	@Override
	public void onConfirmed() {
		bonusLayout.clearForm();
	}

}
