/*
 * Drives a fund conversion screen built around an ExchangeLayout. Replies to trade requests arrive
 * through a TradeMessageHandler and are routed by dispatchMessage. The account-info reply fills
 * fundAccount, convertCode, fundCode and balance, which the balance query, the confirmation text
 * and the conversion request all read later. Pressing the layout's button validates the input and
 * shows a confirmation dialog whose OK button sends the conversion, while the layout's network
 * callback starts a history query. Each request method first sets this activity's handler on the
 * app.
 */
package obnonia.qlmobile.trade.fund;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tablet.yinhe.hk.R;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData;
import obnonia.qlmobile.trade.request.TradeRequests2;
import obnonia.qlmobile.view.fund.ExchangeLayout;

public class ExchangeActivity extends TradeBaseActivity {

	private ExchangeLayout exchangeLayout;
	private String fundCode;
	private String balance;
	private String convertCode;
	private String fundAccount;

	//记录 转换界面 的  转换按钮的点击后的事件
	ExchangeLayout.OnButtonClickListener buttonClickListener = new ExchangeLayout.OnButtonClickListener() {
		@Override
		public void onButtonClick(ExchangeLayout layout,Button button) {
			validateAndConfirm(layout,button);
		}
	};
	/**
	 * Called by the layout with a code, which it forwards to queryByAmount.
	 */
	ExchangeLayout.NetworkListener netWorkListener = new ExchangeLayout.NetworkListener() {
		@Override
		public void onNetworkData(String code) {
			queryByAmount(code);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.logInfo("-----------onCreate------------------");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shiji_exchange);

		 // dispatchMessage runs before the base handler sees the message.
		 handler = new TradeMessageHandler(this) {
	        @Override
	        public void handleMessage(Message msg) {
	            ExchangeActivity.this.dispatchMessage(msg);
	            super.handleMessage(msg);
	        }
	    };

		initViews();
	}

	private void dispatchMessage(Message msg) {
		Logger.logInfo("msg.what====" + msg.what);
		Logger.logInfo("msg.arg1====" + msg.arg1);

		switch (msg.what) {
		case 200:
			switch (msg.arg1) {
			// 请求 合同信息返回
			case 53:
				this.handleContractNo(msg);
				break;
			// 请求 基金可用余额 返回
			case 54:
				this.handleAvailableBalance(msg);
				break;
			// 请求 查询基金资产记录 返回
			case 58:
				this.handleQuery(msg);
				break;
			// 请求 基金帐号
			case 59:
				this.handleAccountInfo(msg);
				break;
			}
			break;
		// Kind 201 resets the layout and drops its focus.
		case 201:
			exchangeLayout.reset();
			exchangeLayout.clearFocus();
			break;
		}

	}

	public void initViews() {
		exchangeLayout = (ExchangeLayout) this.findViewById(R.id.exchangeLayout);
		exchangeLayout.setOnButtonClickListener(buttonClickListener);
		exchangeLayout.setOnNetWorkListener(netWorkListener);
	}


	private void refreshView() {

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.logInfo("-----------onResume------------------");
		refreshView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Moving focus to the null_input placeholder, when the layout has one, keeps any input
		// field from holding focus while the activity is paused.
		View focus = exchangeLayout.findViewById(R.id.null_input);
		if (focus != null) {
			focus.requestFocus();
			focus.requestFocusFromTouch();
		}
	}


	/**
	 * 私有方法
	 * 
	 */
	
	private void queryFundAccounts() {
		app.setTradeHandler(handler);
        // 查询基金账户
        TradeRequests2.queryAccount(app.tradeSession, app.tradeAccountBase);
	}

	private void queryByAmount(String code) {
		app.setTradeHandler(handler);
		TradeRequests2.queryHistory(app.tradeSession, app.tradeAccountBase, "", "", code, 0, 0);
	}

	/**
	 * Sends the conversion with the target code and share amount; fundAccount and convertCode come
	 * from the last account-info reply and are null until one has been handled.
	 */
	private void submitConvert(TradeData tradeData,String code, String tag) {
		app.setTradeHandler(handler);
		// 查询基金账号
		String jjzh = tradeData.findAccountByCode(fundAccount);

		Logger.logInfo("基金账号jjzh=" + jjzh);
		TradeRequests2.queryPosition(app.tradeSession, tradeData, jjzh, fundAccount, convertCode, code, tag);
	}
	
	private void queryFundBalance(TradeData tradeData) {
		app.setTradeHandler(handler);
		String jjzh = tradeData.findAccountByCode(fundAccount);
		Logger.logInfo("基金账号jjzh=================" + jjzh);
		TradeRequests2.transferFunds(app.tradeSession, tradeData, jjzh, fundAccount, convertCode, 0);
	}
	
	private void confirmConvert() {
		// Only a six-character fund code sends the request; otherwise confirming does nothing.
		if (exchangeLayout.getCode().length() == 6) {
			Logger.logInfo("基金代码zqdm=====" + exchangeLayout.getCode());
			String code = exchangeLayout.getZHDM();
			Logger.logInfo("转还代码zhdm=====" + code);
			String tag = exchangeLayout.getZHFE();
			Logger.logInfo("转换zqdm=====" + tag);
			submitConvert(app.tradeAccountBase, code, tag);
		}
	}
 
	/**
	 * 处理基金账号信息
	 */
	private void handleAccountInfo(Message msg) {
		
		// Only the first record is read; its columns 30, 8, 9 and 41 supply the fund account,
		// conversion code, fund code and balance.
		RecordTable recordTable = (RecordTable) msg.obj;
		
		recordTable.first();
		fundAccount = recordTable.getString(30);

		convertCode = recordTable.getString(8);

		fundCode = recordTable.getString(9);

		balance = recordTable.getString(41);
		
		exchangeLayout.setValues(fundCode, balance);
		
		// With an empty fund account list, the list is requested instead of the balance.
		if(app.tradeAccountBase.ofAccountList.size() == 0) {
			queryFundAccounts();
		}else {
			Logger.logInfo("OFAccountInfo.size===" + app.tradeAccountBase.ofAccountList.size());
			queryFundBalance(app.tradeAccountBase);
		}
	}

	
	/**
	 * 处理合同信息回复
	 */
	private void handleContractNo(Message msg) {

		// Only reads and logs column 10 of the first record; nothing is stored.
		RecordTable recordTable = (RecordTable) msg.obj;
		recordTable.first();

		// 合同序号
		String value = recordTable.getString(10);
		Logger.logInfo("合同序号value=====" + value);

	}

	
	/**
	 * 处理查询基金资产记录返回
	 */
	private void handleQuery(Message msg) {
		//查询 基金可用余额
		queryFundBalance(app.tradeAccountBase);

	}

	/**
	 * 处理基金可用余额返回
	 */
	private void handleAvailableBalance(Message msg) {
		// Looks the available amount up by convertCode on the shared account data rather than
		// reading the message.
		String balance = app.tradeAccountBase
					.findClientValue(convertCode);
		exchangeLayout.setKYFE(balance);
	}
	
	
	/**
	 * Overrides the base dialog so that OK also runs confirmConvert; Cancel only dismisses.
	 */
	@Override
	public void showConfirmDialog(String title, String message) {
		// 配置信息弹出框
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						confirmConvert();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * 验证转换信息 并弹出可交易信息提示框
	 */
	private void validateAndConfirm(ExchangeLayout layout,Button button) {
		// Needs six-character fund and target codes and a non-empty share amount. Example: two
		// six-character codes with share text 1000 produce the summary dialog; a five-character
		// code shows the error instead, through the base dialog, so that OK there cannot start a
		// conversion.
		if (layout.getCode().length() == 6 && layout.getZHDM().length() == 6
				&& !layout.getZHFE().equals("")) {
			String title = "开放式基金" + button.getText();
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("转换代码：").append(convertCode).append("\n");
			sBuffer.append("目标代码：").append(layout.getZHDM()).append("\n");
			sBuffer.append("转换份额：").append(layout.getZHFE()).append("\n");
			showConfirmDialog(title,sBuffer.append("\n").append("您确认转换吗？").toString());
		} else {
			super.showConfirmDialog("提示", "基金代码或转换份额不正确！");
		}
	}
}
