/*
 * Keeps one shared TradeDefaults instance: buildParams rewrites its market, account type, decimals
 * and flag from the app's login state, and setAccount fills the account fields.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;

public class TradeParamsProvider {
	private static final String TAG = TradeParamsProvider.class.getSimpleName();

	private static TradeDefaults params = new TradeDefaults();

	private TradeParamsProvider() {
	}

	/**
	 * Login selections override the tradeShFlag defaults; for example, flag false and nothing
	 * selected gives marketType 4 and decimals 9. Every call returns the same object.
	 */
	public static TradeDefaults buildParams(QLMobile app) {
		params.marketType = QLMobile.tradeShFlag ? 0 : 4;
		params.accountType = 1;
		params.decimals = QLMobile.tradeShFlag ? 1 : 9;
		params.flag = 0;

		if (app.loginAccountAtt != null)
			params.marketType = app.loginAccountAtt.code;

		if (app.loginAccountType != null) {
			params.accountType = app.loginAccountType.code;
			params.decimals = app.loginAccountType.flag;
		}

		if (app.accountTypeItem != null) {
			params.flag = app.accountTypeItem.code;
		}
		return params;
	}
	
	public static void setAccount(String account, String accountName) {
		params.account = account;
		params.accountName = accountName;
	}
}
