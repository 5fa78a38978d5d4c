/*
 * Login screen settings. Captions and hints default to empty strings, and three lists hold the
 * parsed account attributes, account types and safety types.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

import obnonia.qlmobile.trade.request.CodeNameFlagParser;
import obnonia.qlmobile.trade.request.CodeNameParser;
import obnonia.qlmobile.trade.request.CodeNameValueParser;

// 登录界面设置
public class UiSettings {
	public boolean showAccountAtt;
	public boolean showAccountType;
	public String accountAttCaption = "";
	public String accountTypeCaption = "";
	public String userCaption = "";
	public String userHint = "";
	public String passwordCaption = "";
	public String passwordHint = "";
	public ArrayList<CodeNameParser> accountAtts = new ArrayList<CodeNameParser>();
	public ArrayList<CodeNameFlagParser> accountTypes = new ArrayList<CodeNameFlagParser>();
	public String openAccountText = "";
	public String openAccountMessage = "";
	public String openAccountUrl = "";
	public boolean safeTypeEnabled;
	public ArrayList<CodeNameValueParser> safeTypes = new ArrayList<CodeNameValueParser>();

	/**
	 * Empties only the three lists; the captions, hints, open-account texts and boolean switches
	 * keep their values.
	 */
	public void reset() {
		accountAtts.clear();
		accountTypes.clear();
		safeTypes.clear();
	}
}
