/*
 * Shows six money amounts for one selectable bank id, taken from the account's bank info list on
 * the application object. The hosting activity calls requestData to send an account query through
 * the shared trade session. onUpdateData then redraws using the last bank id chosen by
 * updateMoneyInfo, and clearMoneyInfo blanks the fields to a placeholder. The three leading text
 * views are sized from the screen width at inflate time and again by resizeColumns.
 */
package obnonia.qlmobile.trade.ui.sh;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeApi;
import obnonia.qlmobile.ui.AlertDialogHelper;

public class SH_TradeKeep_Fund extends LinearLayout{

	//data
	private QLMobile app;
	private Context context;
	private TradeApi tradeManager;
	//views
	private TextView zjyeText;
	private TextView djyeText;
	private TextView kyjeText;
	private TextView kqjeText;
	private TextView gpszText;
	private TextView zzcText;
	//flags
	private int moneyType = 1;
	
	public SH_TradeKeep_Fund(Context context) {
		super(context);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeManager = (TradeApi) app.tradeSession;
	}

	public SH_TradeKeep_Fund(Context context, AttributeSet attrs) {
		super(context, attrs);
		app = (QLMobile) context.getApplicationContext();
		this.context = context;
		tradeManager = (TradeApi) app.tradeSession;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		// Views are bound before resizing because the width code dereferences them.
		bindViews();
		
		//动态调整TextView的width 
		int newWidth = app.displayMetrics.widthPixels/2;

		ViewGroup.LayoutParams params = zjyeText.getLayoutParams();
		params.width = newWidth-100;
		zjyeText.setLayoutParams(params);

		ViewGroup.LayoutParams params1 = djyeText.getLayoutParams();
		params1.width = newWidth-100;
		djyeText.setLayoutParams(params1);

		ViewGroup.LayoutParams params2 = kyjeText.getLayoutParams();
		params2.width = newWidth-100;
		kyjeText.setLayoutParams(params2);

		Logger.logDebugTag("SH_TradeKeep_Fund", "onFinishInflate");
	}

	protected void bindViews() {

		// Each lookup runs only while its field is still null, so repeated calls keep the first
		// binding.
		if (zjyeText == null)
			zjyeText = (TextView) findViewById(R.id.txt_trade_zjye);

		if (djyeText == null)
			djyeText = (TextView) findViewById(R.id.txt_trade_djye);

		if (kyjeText == null)
			kyjeText = (TextView) findViewById(R.id.txt_trade_kyje);

		if (kqjeText == null)
			kqjeText = (TextView) findViewById(R.id.txt_trade_kqje);

		if (gpszText == null)
			gpszText = (TextView) findViewById(R.id.txt_trade_gpsz);

		if (zzcText == null)
			zzcText = (TextView) findViewById(R.id.txt_trade_zzc);

	}

	public void requestData(int type) {
		// Sends nothing unless tradeWaiting is set; when tradeBusy is also set, the flag is
		// cleared and this one request is skipped.
		if (app.tradeWaiting) {
			if (app.tradeBusy) {
				app.tradeBusy = false;
			} else {
				tradeManager.queryAccount();
			}
		}
	}
	
	public void resizeColumns() {
		int newWidth = app.displayMetrics.widthPixels/2;
		
		//动态调整TextView的width 
		ViewGroup.LayoutParams params = zjyeText.getLayoutParams();
		params.width = newWidth-100;
		zjyeText.setLayoutParams(params);

		ViewGroup.LayoutParams params1 = djyeText.getLayoutParams();
		params1.width = newWidth-100;
		djyeText.setLayoutParams(params1);

		ViewGroup.LayoutParams params2 = kyjeText.getLayoutParams();
		params2.width = newWidth-100;
		kyjeText.setLayoutParams(params2);
	}

	public void onUpdateData(Message msg) {
		if(msg.arg1 == 2){
			Logger.logDebugTag("SH_TradeKeep_Fund", "proc_MSG_UPDATE_DATA--->Func_QueryMoney");
			SH_TradeKeep_Fund.this.updateMoneyInfo(moneyType);
		}
	}
	
	public void showMessage(Message msg) {
		// Expects msg.obj to be a String; an empty text shows no dialog.
		String text = (String) msg.obj;
		if (text.length() > 0) {
			AlertDialogHelper.show(context, "提示", text);
		}
	}
	
	public void updateMoneyInfo(int type) {
		Logger.logDebugTag("SH_TradeKeep_Fund", "updateMoneyInfo");
		boolean isfind = false;
		// Stored before the search, so a later onUpdateData repeats the same bank id even when
		// nothing matched.
		moneyType = type;
		int count = app.tradeAccountBase.bankInfoList.size();

		for (int i = 0; i < count; i++) {
			TradeData.BankInfo mi = app.tradeAccountBase.bankInfoList
					.get(i);

			// The first entry whose bankId equals type wins; later duplicates are ignored.
			if(mi.bankId == type){
				isfind = true;
				Logger.logDebugTag("SH_TradeKeep_Fund", "updateMoneyInfo--->mi.zjye = " + mi.bankName);
				
				setMoneyText(zjyeText, mi.bankName);
				setMoneyText(djyeText, mi.openFlag);
				setMoneyText(kyjeText, mi.shortName);
				setMoneyText(kqjeText, mi.feeRate);
				setMoneyText(gpszText, mi.minAmount);
				setMoneyText(zzcText, mi.maxAmount);
				
				break;
			}
		}
		// No match, which includes an empty list, fills every field with the placeholder.
		if(!isfind){//未找到符合类型的资金-->显示"---"
			Logger.logDebugTag("SH_TradeKeep_Fund", "updateMoneyInfo---> ---");
			
			setMoneyText(zjyeText, "---");
			setMoneyText(djyeText, "---");
			setMoneyText(kyjeText, "---");
			setMoneyText(kqjeText, "---");
			setMoneyText(gpszText, "---");
			setMoneyText(zzcText, "---");
		}
	}
	
	private void setMoneyText(TextView t, String text){
		// Every value, the placeholder included, passes through DataUtil.formatDecimal with 2 as
		// its second argument.
		t.setText(DataUtil.formatDecimal(text, 2));
	}
	
	//清空所有的资金信息
	public void clearMoneyInfo() {
		setMoneyText(zjyeText, "---");
		setMoneyText(djyeText, "---");
		setMoneyText(kyjeText, "---");
		setMoneyText(kqjeText, "---");
		setMoneyText(gpszText, "---");
		setMoneyText(zzcText, "---");
	}
}
