/*
 * Reads the trade settings file "trade_server.ini" once per process and turns its sections into
 * typed objects for menus, login, orders, deposits, account opening, password changes, safety
 * options and query layouts. The singleton holds one ConfigFile; every getter reads from it on
 * demand, so getters reflect whichever file loadConfigFile last chose. Most list values share one
 * format: entries separated by '|', each entry's fields separated by ',', read in order until the
 * first null or empty entry or a fixed cap. Some getters refill one shared result object on each
 * call instead of building a new one, so a caller holding an earlier result sees it change.
 */
package obnonia.qlmobile.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.CodeNameFlagParser;
import obnonia.qlmobile.trade.request.CodeNameParser;
import obnonia.qlmobile.trade.request.CodeNameValueParser;
import obnonia.qlmobile.trade.request.OrderTypeParser;

/**
 * Process-wide holder of the parsed trade configuration; reach it only through getInstance.
 */
public class TradeConfig {
	private static final String TAG = TradeConfig.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TradeConfig instance = null;
	/**
	 * Synchronized lazy creation; the context matters only on the first call and later arguments
	 * are ignored. The getters read iniConfig directly, so the first call needs a non-null context
	 * or they will fail.
	 */
	public static synchronized TradeConfig getInstance(Context context) {
		if(instance == null) {
			instance = new TradeConfig(context);
		}
		return instance;
	}
	
	
	/**
	 * Private so that getInstance controls the single instance.
	 */
	private TradeConfig(Context context) {
		init(context);
	}
	
	/**
	 * Set by init and needed by loadConfigFile for its file paths.
	 */
	private Context context = null;
	/**
	 * The active configuration; loadConfigFile may swap it for the copy in the app's files
	 * directory.
	 */
	private ConfigFile iniConfig = null; 
	
	/**
	 * One list reused by getMenus, so every menu getter returns this same object, cleared and
	 * refilled.
	 */
	private ArrayList<MenuItemInfo> menus = new ArrayList<MenuItemInfo>();
	
	/**
	 * Value of key "ver" in section "base" of the active configuration.
	 */
	private String version = new String();
	public String getVersion() {
		return version; 
	}
	
	/**
	 * A null context leaves both context and iniConfig null, because the file is never loaded.
	 */
	private void init(Context context) {
		if(context == null) {
			Logger.logErrorTag(TAG, "init--->context==null!");
			return;
		}
		this.context = context;
		loadConfigFile();
		// loadConfigFile either sets iniConfig or throws, so this check only logs.
		if(iniConfig == null) {
			Logger.logErrorTag(TAG, "init--->trade_ini==null!");
			return;
		}
	}
	
	/**
	 * Values handed to MenuStyle by getDisplayMode.
	 */
	public static final int DISPLAY_STYLE_TILE = 0;
	public static final int DISPLAY_STYLE_LIST = 1;

	
	/**
	 * The four menu getters differ only in the section name they pass to getMenus and share its
	 * reused list.
	 */
	public ArrayList<MenuItemInfo> getStockMenus() {
		return getMenus("m_股票");
	}
	
	public ArrayList<MenuItemInfo> getFundMenus() {
		return getMenus("m_基金");
	}
	
	public ArrayList<MenuItemInfo> getWealthMenus() {
		return getMenus("m_理财");
	}
	
	public ArrayList<MenuItemInfo> getMarginMenus() {
		return getMenus("m_融资融券");
	}
	
	
	/**
	 * Shared result refilled by getLoginConfig; reset() runs before each refill.
	 */
	private UiSettings loginConfig = new UiSettings();
	
	/**
	 * Rebuilds the shared login settings from section "login", using the defaults given here when
	 * a key is missing.
	 */
	public UiSettings getLoginConfig() {
		loginConfig.reset();
		// Only the exact string "yes" turns a flag on; any other value, including "Yes", turns it
		// off.
		String str_display_attr = iniConfig.getString("login", "是否显示帐号属性", "yes");
		loginConfig.showAccountAtt = str_display_attr.equals("yes");
		String str_display_type = iniConfig.getString("login", "是否显示帐号类型", "yes");
		loginConfig.showAccountType = str_display_type.equals("yes");
		String str_caption_account_mode = iniConfig.getString("login", "模式名称", "帐号模式");
		loginConfig.accountAttCaption = str_caption_account_mode;
		String str_caption_account_type = iniConfig.getString("login", "类型名称", "帐号类型");
		loginConfig.accountTypeCaption = str_caption_account_type;
		String str_caption_account = iniConfig.getString("login", "帐号", "登入帐号,请输入登入帐号");
		// The value holds "caption,hint": field 1 goes to the label and field 2 to the hint. With
		// the default, the caption is the text before the comma and the hint the text after it.
		loginConfig.userCaption = DataUtil.extractField(str_caption_account, 1, ',');
		loginConfig.userHint = DataUtil.extractField(str_caption_account, 2, ',');
		String str_caption_password = iniConfig.getString("login", "密码", "交易密码,请输入交易密码");
		loginConfig.passwordCaption = DataUtil.extractField(str_caption_password, 1, ',');
		loginConfig.passwordHint = DataUtil.extractField(str_caption_password, 2, ',');
		String str_add_account_attrs = iniConfig.getString("login", "帐号属性", "普通帐号,0|融资融券,5");
		// Takes at most 10 '|'-separated entries and stops at the first empty one, so with the
		// default value two attributes are added, each parsed by CodeNameParser.
		for(int i = 0; i < 10; i++) {
			String str_attr = DataUtil.extractField(str_add_account_attrs, i + 1, '|');
			if(str_attr == null || str_attr.length() <= 0)
				break;
			CodeNameParser attr = new CodeNameParser(str_attr);
			loginConfig.accountAtts.add(attr);
		}
		// Same loop as above for account types; each entry carries three comma fields and is
		// parsed by CodeNameFlagParser, and the default has five entries.
		String str_add_account_types = iniConfig.getString("login", "帐号类型", "资金帐号,1,0|沪A股东帐号,2,1|深A股东帐号,2,2|沪B股东帐号,2,3|深B股东帐号,2,4");
		for(int i = 0; i < 10; i++) {
			String str_type = DataUtil.extractField(str_add_account_types, i + 1, '|');
			if(str_type == null || str_type.length() <= 0)
				break;
			CodeNameFlagParser type = new CodeNameFlagParser(str_type);
			loginConfig.accountTypes.add(type);
		}
		String str_caption = iniConfig.getString("login", "按钮名称", "");
		loginConfig.openAccountText = str_caption;
		String str_tip = iniConfig.getString("login", "确认提示", "");
		loginConfig.openAccountMessage = str_tip;
		// The file cannot hold line breaks inside a value, so "<p>" marks them and is turned into
		// CRLF here.
		loginConfig.openAccountMessage = loginConfig.openAccountMessage.replace("<p>", "\r\n");
		String str_protocol = iniConfig.getString("login", "网址", "");
		loginConfig.openAccountUrl = str_protocol;
		String str_display_dynamic_password = iniConfig.getString("login", "是否显示动态口令", "no");
		loginConfig.safeTypeEnabled = str_display_dynamic_password.equals("yes");
		// Safety methods are read only from this list; safeTypeEnabled above decides separately
		// whether they are offered, and it defaults to off.
		String str_safety_password_item = iniConfig.getString("login", "安全方式", "无,1|动态口令,4|一次性口令获取,5");
		for(int i = 0; i < 10; i++) {
			String str_attr = DataUtil.extractField(str_safety_password_item, i + 1, '|');
			if(str_attr == null || str_attr.length() <= 0)
				break;
			CodeNameValueParser attr = new CodeNameValueParser(str_attr);
			loginConfig.safeTypes.add(attr);
		}
		return loginConfig;
	}
	
	/**
	 * Returns null only for an empty section name. Otherwise it returns an object whose fields a
	 * and b may be partly filled, because each missing key returns early.
	 */
	public CollateralQueryConfig getCollateralTransferQuery(String section_name) {
		CollateralQueryConfig result = null;
		if(section_name == null || section_name.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->section==null");
			return result;
		}
		
		// From here on the result is non-null even when the keys are absent.
		result = new CollateralQueryConfig();
		String temp_1 = iniConfig.getString(section_name, "普通->信用查询", "");
		if(temp_1 == null || temp_1.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_1==null!");
			return result;
		}
		
		// Drops everything up to and including the first '_'; with no '_' indexOf gives -1, so the
		// whole string is kept. "q_7" becomes "7", and "7" stays "7".
		String temp_new_1 = temp_1.substring(temp_1.indexOf("_") + 1);
		if(temp_1 == null || temp_1.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_new_1==null!");
			return result;
		}
		
		// Any text that is not an integer leaves a at 0 instead of throwing.
		try {
			result.a = Integer.parseInt(temp_new_1);
		} catch (Exception e) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->query_id_pt2xy parse error!");
			result.a = 0;
		}
		
		// Same steps for the reverse direction, stored in b.
		String temp_2 = iniConfig.getString(section_name, "信用->普通查询", "");
		if(temp_2 == null || temp_2.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_2==null!");
			return result;
		}
		
		String temp_new_2 = temp_2.substring(temp_2.indexOf("_") + 1);
		if(temp_2 == null || temp_2.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_new_2==null!");
			return result;
		}
		
		try {
			result.b = Integer.parseInt(temp_new_2);
		} catch (Exception e) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->query_id_xy2pt parse error!");
			result.b = 0;
		}
		return result;
	}
	
	/**
	 * Single-key form of getCollateralTransferQuery that reads only key "查询" into a.
	 */
	public QueryConfig getQuery(String section_name) {
		QueryConfig result = null;
		if(section_name == null || section_name.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->section==null");
			return result;
		}
		
		result = new QueryConfig();
		String temp = iniConfig.getString(section_name, "查询", "");
		if(temp == null || temp.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->temp==null!");
			return result;
		}
		
		// Prefix removal works as in getCollateralTransferQuery: "x_15" gives 15, and a value with
		// no '_' is parsed whole.
		int pos = temp.indexOf("_");
		String temp_new = temp.substring(pos + 1);
		if(temp == null || temp.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->temp_new==null!");
			return result;
		}
		
		try {
			result.a = Integer.parseInt(temp_new);
		} catch (Exception e) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->query_id_pt2xy parse error!");
			result.a = 0;
		}
		return result;
	}
	
	
	/**
	 * Builds a new AppSettings on each call, so nothing is shared between callers.
	 */
	public AppSettings getOrderConfig() {
		AppSettings result = new AppSettings();
		// Integer switches count only when they are exactly 1; 0, a missing key or any other
		// number gives false.
		result.needFeeQuery = iniConfig.getInt("通用","港股下单是否显示总费用", 0) == 1;
		result.needUsFeeQuery = iniConfig.getInt("通用","美股下单是否显示总费用", 0) == 1;
		result.availNumTipEnabled = iniConfig.getInt("通用","港股可买卖数量是否提醒", 0) == 1;
		result.turnoverEnabled = iniConfig.getInt("通用","港股成交金额是否提醒", 0) == 1;//默认为0
		result.tradeTypeHelp = iniConfig.getString("通用","HKTRADETYPETIP",
				"限价盘（Limit）:一般限价交易的买卖盘\\n增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\\n特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\\n竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\\n限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。");
		// The stored text holds a backslash followed by 'n' (written "\\n" in Java) as a
		// line-break marker, and this turns each one into a real newline.
		result.tradeTypeHelp = result.tradeTypeHelp.replace("\\n", "\n");
		// At most 10 entries of "code,name"; the default yields five trade types, in the order
		// written.
		String str_mode_types = iniConfig.getString("通用","HKTRADETYPE", "3,增强限价盘|0,限价盘|1,竞价盘|4,特殊限价盘|2,竞价限价盘");
		for(int i = 0; i < 10; i++) {
			String str_mode = DataUtil.extractField(str_mode_types, i + 1, '|');
			if(str_mode == null || str_mode.length() <= 0)
				break;
			AppSettings.TradeTypeItem mode = new AppSettings.TradeTypeItem();
			mode.code = DataUtil.parseIntField(str_mode, 1, ',');
			mode.name = DataUtil.extractField(str_mode, 2, ',');
			result.tradeTypes.add(mode);
		}
		return result;
	}
	
	/**
	 * Reads section "款项存取" into a new TradeData: deposit types, bank accounts, accounts grouped by
	 * deposit type, and money types, each capped at 20 entries.
	 */
	public  TradeData getDepositConfig() {
		TradeData depositConfig = new TradeData();
		String str_deposit_types = iniConfig.getString("款项存取", "DepositType", "");
		for(int i = 0; i < 20; i++) {
			String str_deposit_type = DataUtil.extractField(str_deposit_types, i + 1, '|');
			if(str_deposit_type == null || str_deposit_type.length() <= 0)
				break;
			
			TradeData.TypeItem item = new TradeData.TypeItem();
			int num =DataUtil.parseIntField(str_deposit_type, 1, ',');
			item.type = num;
			item.name = DataUtil.extractField(str_deposit_type, 2, ',');
			depositConfig.depositTypes.add(item);
		}
		
		// Buffer for the current run of accounts that share one deposit type.
		ArrayList<TradeData.AccountItem> temp_accounts = new ArrayList<TradeData.AccountItem>();
		int last_deposit_type = 0;
		String str_accounts = iniConfig.getString("款项存取", "BankAccount", "");
		for(int i = 0; i < 20; i++) {
			String str_account = DataUtil.extractField(str_accounts, i + 1, '|');
			if(str_account == null || str_account.length() <= 0)
				break;
			
			TradeData.AccountItem temp_account = new TradeData.AccountItem();
			int deposit_type = DataUtil.parseIntField(str_account, 1, ',');
			temp_account.depositType = deposit_type;
			temp_account.account = DataUtil.extractField(str_account, 2, ',');
			depositConfig.accounts.add(temp_account);
			
			// Grouping follows adjacent entries: a run is flushed when the type changes. For
			// "1,A|1,B|2,C", reaching C flushes [A,B] under 1, and the loop end stores [C] under
			// 2.
			if(last_deposit_type != deposit_type) {
				if(last_deposit_type > 0) {
					// Clone because the buffer is cleared and reused; storing the buffer itself
					// would empty the stored list.
					depositConfig.accountsByType.put(last_deposit_type, (ArrayList<TradeData.AccountItem>) temp_accounts.clone());
					temp_accounts.clear();
				}
			}
			temp_accounts.add(temp_account);
			last_deposit_type = deposit_type;
		}
		// Stores the last run, which the loop never flushes. With no accounts this stores an empty
		// list under key 0.
		depositConfig.accountsByType.put(last_deposit_type, (ArrayList<TradeData.AccountItem>) temp_accounts.clone());
		
		// Clears the buffer after its contents were copied; it is not used again below.
		temp_accounts.clear();
		String str_money_types = iniConfig.getString("款项存取", "MoneyType", "");
		for(int i = 0; i < 20; i++) {
			String str_money_type = DataUtil.extractField(str_money_types, i + 1, '|');
			if(str_money_type == null || str_money_type.length() <= 0)
				break;
			
			TradeData.MoneyItem item = new TradeData.MoneyItem();
			item.type = DataUtil.parseIntField(str_money_type, 1, ',');
			item.name = DataUtil.extractField(str_money_type, 2, ',');
			depositConfig.moneyTypes.add(item);
		}
		
		return depositConfig;
	}
	
	/**
	 * Reads the account-opening options from section "f_1006"; each list is built from
	 * '|'-separated entries up to its own cap (5, 30, 30, 10, 5).
	 */
	public AccountOpenConfig GetOpenAccountConfig()
	{
		 AccountOpenConfig openAccountConfig = new AccountOpenConfig();
		 String str_enableSelectOrgan = iniConfig.getString("f_1006", "是否显示机构类别选择", "yes");
		 openAccountConfig.selectOrgan = str_enableSelectOrgan.equals("yes");
		 
		 String str_organ_type = iniConfig.getString("f_1006", "机构类别", ""); 
		 // Counts from 1 here rather than from 0, because the index is passed straight to
		 // extractField.
		 for(int i=1;i<=5;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_organ_type, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String str_organ_name = DataUtil.extractField(str_key_value_pair,1, ',');
			 // The id comes from field 2 with 0 passed as the fallback value; the name comes first
			 // here, the reverse of the code-first lists elsewhere.
			 final int i_organn_id = DataUtil.extractIntField(str_key_value_pair,2, ',',0);
			 AccountOpenConfig.CategoryItem categoryItem = new AccountOpenConfig.CategoryItem(str_organ_name, i_organn_id);
			 openAccountConfig.organTypes.add(categoryItem);
		 }
		 String str_organ_certytype = iniConfig.getString("f_1006", "机构证件类别", "");
		 for(int i=1;i<=30;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_organ_certytype, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.CertItem certItem = new AccountOpenConfig.CertItem(key, value);
			 openAccountConfig.organCertTypes.add(certItem);
		 }
		 String str_curr_type = iniConfig.getString("f_1006", "证件类别", "");
		 for(int i=1;i<=30;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_curr_type, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.CertItem certItem = new AccountOpenConfig.CertItem(key, value);
			 openAccountConfig.certTypes.add(certItem);
		 }
		 // Flags have three comma fields: key, caption and description.
		 String str_flags = iniConfig.getString("f_1006", "开户标志", "");
		 for(int i=1;i<=10;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_flags, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String caption = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 final String desc = DataUtil.extractField(str_key_value_pair, 3,  ',');
			 AccountOpenConfig.FlagItem flag = new AccountOpenConfig.FlagItem(key,caption,desc);
			 openAccountConfig.flags.add(flag);
		 }
		 String str_sexy = iniConfig.getString("f_1006", "性别", "");
		 for(int i=1;i<=5;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_sexy, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.GenderItem flag = new AccountOpenConfig.GenderItem(key,value);
			 openAccountConfig.genders.add(flag);
		 }
		 return openAccountConfig;
	}
	
	/**
	 * Shares section "f_1006" with GetOpenAccountConfig but reads different keys; groups hold
	 * "name,id" pairs with id fallback 0.
	 */
	public MessageHandler getMessageHandler() {
		MessageHandler result = new MessageHandler();
		String str_groups = iniConfig.getString("f_1006", "市场", "");
		for(int i = 1; i <= 10; i++) {
			String pair = DataUtil.extractField(str_groups, i, '|');
			if(pair == null || pair.length() <= 0)
				break;
			result.groups.add(new MessageHandler.Group(DataUtil.extractField(pair, 1, ','), DataUtil.extractIntField(pair, 2, ',', 0)));
		}
		// Both fund lists use readItems, so each is capped at 50 entries.
		readItems(iniConfig.getString("f_1006", "基金", ""), result.items);
		readItems(iniConfig.getString("f_1006", "其他基金", ""), result.otherItems);
		readOptions(iniConfig.getString("f_1006", "开户方式", ""), result.flagOptions);
		readOptions(iniConfig.getString("f_1006", "风险等级", ""), result.typeOptions);
		return result;
	}

	/**
	 * Appends up to 50 "a,b" pairs to the given list; an empty string adds nothing.
	 */
	private static void readItems(String str_items, ArrayList<MessageHandler.Item> items) {
		for(int i = 1; i <= 50; i++) {
			String pair = DataUtil.extractField(str_items, i, '|');
			if(pair == null || pair.length() <= 0)
				break;
			items.add(new MessageHandler.Item(DataUtil.extractField(pair, 1, ','), DataUtil.extractField(pair, 2, ',')));
		}
	}

	/**
	 * Same as readItems but capped at 10 entries and building Option objects.
	 */
	private static void readOptions(String str_options, ArrayList<MessageHandler.Option> options) {
		for(int i = 1; i <= 10; i++) {
			String pair = DataUtil.extractField(str_options, i, '|');
			if(pair == null || pair.length() <= 0)
				break;
			options.add(new MessageHandler.Option(DataUtil.extractField(pair, 1, ','), DataUtil.extractField(pair, 2, ',')));
		}
	}
	
	/**
	 * Shared result refilled by getPasswordConfig; callers all get this same object.
	 */
	private PasswordConfig passwordConfig = new PasswordConfig();
	
	/**
	 * Reads password types from keys "类别1" to "类别4" in section "f_120", stopping at the first
	 * missing key, then timeout options from "f_2" and hint texts from "f_122".
	 */
	public PasswordConfig getPasswordConfig() {
		passwordConfig.reset();
		int nCount = 1;
		// Stops after key "类别4", since nCount must stay below 5.
		while(nCount < 5) {
			String temp = iniConfig.getString("f_120", "类别" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			// Field 2 selects the block: 1 fills tradePassword, 2 fills fundPassword, and any
			// other value is skipped while the loop moves on to the next key.
			int i_pwd_type = DataUtil.parseIntField(temp, 2, ',');
			// typeNames and typeIds are appended in file order, so their positions line up with
			// each other, and both stay empty if no entry has type 1 or 2.
			if(i_pwd_type == 1) {
				passwordConfig.tradePassword.name = DataUtil.extractField(temp, 1, ',');
				passwordConfig.typeNames.add(passwordConfig.tradePassword.name);
				
				passwordConfig.tradePassword.type = DataUtil.parseIntField(temp, 2, ',');
				passwordConfig.typeIds.add(String.valueOf(passwordConfig.tradePassword.type));
				
				String temp2 = iniConfig.getString("f_120", "输入框1_1", "原交易密码,请输入原交易密码");
				passwordConfig.tradePassword.oldCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.tradePassword.oldHint = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.getString("f_120", "输入框1_2", "新交易密码,请输入新交易密码");
				passwordConfig.tradePassword.newCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.tradePassword.newHint = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.getString("f_120", "输入框1_3", "新密码确认,请再输入一次");
				passwordConfig.tradePassword.confirmCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.tradePassword.confirmHint = DataUtil.extractField(temp2, 2, ',');
			}
			else if(i_pwd_type == 2) {
				// Mirrors the trade-password branch, using the input keys whose names start with
				// 2.
				passwordConfig.fundPassword.name = DataUtil.extractField(temp, 1, ',');
				passwordConfig.typeNames.add(passwordConfig.fundPassword.name);
				
				passwordConfig.fundPassword.type = DataUtil.parseIntField(temp, 2, ',');
				passwordConfig.typeIds.add(String.valueOf(passwordConfig.fundPassword.type));
				
				String temp2 = iniConfig.getString("f_120", "输入框2_1", "原资金密码,请输入原资金密码");
				passwordConfig.fundPassword.oldCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.fundPassword.oldHint = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.getString("f_120", "输入框2_2", "新资金密码,请输入新资金密码");
				passwordConfig.fundPassword.newCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.fundPassword.newHint = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.getString("f_120", "输入框2_3", "新密码确认,请再输入一次");
				passwordConfig.fundPassword.confirmCaption = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.fundPassword.confirmHint = DataUtil.extractField(temp2, 2, ',');
			}
			// Increments in every case, so an entry with an unknown type does not stop the scan.
			nCount++;
		}
		
		// The default value "10分钟,10" splits into display name and value; both are stored as
		// strings.
		String temp = iniConfig.getString("f_2", "默认", "10分钟,10");
		passwordConfig.timeout.defaultName = DataUtil.extractField(temp, 1, ',');
		passwordConfig.timeout.defaultValue = DataUtil.extractField(temp, 2, ',');
		
		nCount = 1;
		// Reads up to 20 options "选项1".."选项20", keeping names and values in two parallel lists at
		// the same index.
		while(nCount <= 20) {
			temp = iniConfig.getString("f_2", "选项" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			passwordConfig.timeout.names.add(DataUtil.extractField(temp, 1, ','));
			passwordConfig.timeout.values.add(DataUtil.extractField(temp, 2, ','));
			nCount++;
		}
		
		// Plain strings, used as given, with no comma splitting.
		passwordConfig.hintInfo.nameHint = iniConfig.getString("f_122", "帐户姓名框提示语句", "请输入您的姓名");
		passwordConfig.hintInfo.idHint = iniConfig.getString("f_122", "证件号码框提示语句", "请输入您的身份证号");
		
		return passwordConfig;
	}
	
	/**
	 * Shared result refilled by getSafetyConfig.
	 */
	private SettingsConfig safetyConfig = new SettingsConfig();
	
	/**
	 * Same timeout format as getPasswordConfig, but read from sections "f_3020" and "f_3021".
	 */
	public SettingsConfig getSafetyConfig() {
		safetyConfig.reset();
		// Reads keys "pwd1".."pwd5", each parsed by OrderTypeParser, stopping at the first missing
		// key.
		for(int i = 0; i < 5; i++) {
			String pwd_name = "pwd" + (i + 1);
			String temp = iniConfig.getString("f_3020", pwd_name, "");
			if(temp == null || temp.length() <= 0)
				break;
			OrderTypeParser item = new OrderTypeParser(temp);
			safetyConfig.passwordTypes.add(item);
		}
		
		String temp = iniConfig.getString("f_3021", "默认", "10分钟,10");
		safetyConfig.timeout.defaultName = DataUtil.extractField(temp, 1, ',');
		safetyConfig.timeout.defaultValue = DataUtil.extractField(temp, 2, ',');
		
		int nCount = 1;
		while(nCount <= 20) {
			temp = iniConfig.getString("f_3021", "选项" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			safetyConfig.timeout.names.add(DataUtil.extractField(temp, 1, ','));
			safetyConfig.timeout.values.add(DataUtil.extractField(temp, 2, ','));
			nCount++;
		}
		
		return safetyConfig;
	}
	
	/**
	 * Needs context to be set already, because it calls context.getFilesDir(). The first call
	 * creates the default ConfigFile; every call then checks whether the files directory holds a
	 * copy and switches to it when its version is newer.
	 */
	public void loadConfigFile() 
	{
		// After the first call iniConfig is already set, so a repeated call skips this step and
		// only checks the local copy again.
		if (iniConfig == null)
		{
			iniConfig = new ConfigFile(context,"trade_server.ini");
			version = iniConfig.getString("base", "ver", "");		
		}
		// 从本地加载mgr配置
		String strLocalConfigPath = context.getFilesDir() + "/" + "trade_server.ini";
		// isFile() is false both for a missing path and for a directory.
		final boolean isLoadFromLocalMgr =fileExists(strLocalConfigPath);
		if (isLoadFromLocalMgr)
		{
			ConfigFile localConfigFile = new ConfigFile();
			localConfigFile.load(context, "trade_server.ini");
			final String strLocalVersion = localConfigFile.getString("base", "ver", "");
			Logger.logErrorTag(TAG, "initCfgINI--->local_version = "+version+", saved_version = "+strLocalVersion);
			Logger.logErrorTag("MGR配置文件:",version+"//"+"---"+strLocalVersion);
			// String.compareTo compares character by character, so only a strictly greater version
			// string replaces the loaded one; equal versions keep the current config.
			if (strLocalVersion.compareTo(version)>0)//使用本地版本
			{
				Logger.logErrorTag(TAG, "initCfgINI--->use saved_version");
				iniConfig = localConfigFile;
				version = strLocalVersion;
			}
			else
			{
				Logger.logErrorTag(TAG, "initCfgINI--->use local_version");
			}
		}
	}
	
	/**
	 * Treats null as absent instead of letting File throw.
	 */
	private static boolean fileExists(String filename){
	   boolean exist=false;
	   if(filename!=null) 
	      exist= new File(filename).isFile();
	   return exist;
	 }
	
	/**
	 * Returns null for an empty section name; otherwise it returns the shared menus list after
	 * clearing and refilling it.
	 */
	public ArrayList<MenuItemInfo> getMenus(String str_section) {
		if(str_section == null || str_section.length() <= 0) {
			Logger.logErrorTag(TAG, "initMenu--->section==null");
			return null;
		}
		// Clearing changes every list handed out earlier, because all of them are this one object.
		menus.clear();
		int nCount = 0;
		// Reads keys "m1" through "m21" and stops at the first missing key.
		while(nCount < 21) {
			String temp = "m" + (nCount + 1);
			String str = iniConfig.getString(str_section, temp, "");
			if(str == null || str.length() <= 0)
				break;
			String szSingleSection = DataUtil.extractField(str, 1, ',');
			// Field 2 is the item type, with 1 passed as the fallback; field 3 is kept as a
			// string.
			int type = DataUtil.extractIntField(str, 2, ',',1);
			String func_id = DataUtil.extractField(str, 3, ',');
			MenuItemInfo menu = new MenuItemInfo(szSingleSection,type,func_id);
			menus.add(menu);
			nCount++;
		}
		
		return menus;
	}
	
	/**
	 * Returns null only for an empty section name; otherwise it always returns a MenuStyle.
	 */
	public MenuStyle getDisplayMode(String str_section) {
		MenuStyle result = null;
		if(str_section == null || str_section.length() <= 0) {
			Logger.logErrorTag(TAG, "initMenu--->section==null");
			return result;
		}
		
		String temp = iniConfig.getString(str_section, "显示方式", "tile");
		int display_style = DISPLAY_STYLE_TILE;
		// Only the exact value "list" selects the list style; the default "tile" or any other text
		// gives the tile style.
		if(temp.equals("list"))
			display_style = DISPLAY_STYLE_LIST;
		result = new MenuStyle(display_style);
		
		return result;
	}
	
	/**
	 * Reads up to 10 entries "c1".."c10" from section "f_" + id, keeping field 1 as the name and
	 * the number before ':' in field 3.
	 */
	public FundList getFunctionConfig(int function_id) {
		FundList result = new FundList();
		result.reset();
		String str_head_func = new String();
		str_head_func = "f_" + String.valueOf(function_id);
		int nCount = 1;
		while(nCount <= 10) {
			String temp = iniConfig.getString(str_head_func, "c" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			
			String fund_name = DataUtil.extractField(temp, 1, ',');
			String fund_id = DataUtil.extractField(temp, 3, ',');
			// Takes the first ':' part of field 3, so "Fund,x,42:abc" is added as name "Fund" with
			// id 42.
			int n_fund_id = DataUtil.parseIntField(fund_id, 1, ':');
			
			result.add(fund_name, n_fund_id);
			nCount++;
		}
		return result;
	}
	
	/**
	 * Returns null when key "退市跳转" is missing or empty; otherwise start and end come from its two
	 * comma fields.
	 */
	public DelistJump getDelistJump(int function_id) {
		DelistJump result = new DelistJump();
		String str_head_func = new String();
		str_head_func = "f_" + String.valueOf(function_id);
		
		String temp = iniConfig.getString(str_head_func, "退市跳转", "");
		if(temp == null || temp.length() <= 0) {
			Logger.logErrorTag(TAG, "initTS_Item--->str_head_func==null");
			result = null;
			return result;
		}
		
		result.start = DataUtil.parseIntField(temp, 1, ',');
		result.end = DataUtil.parseIntField(temp, 2, ',');
		
		return result;
	}
	
	/**
	 * Always builds exactly two items, from keys ending in 1 and 2; missing keys give empty names,
	 * type 0 and false flags.
	 */
	public TradeSettings getRequestSettings() {
		TradeSettings result = new TradeSettings();
		int n_count = 1;
		while(n_count <= 2) {
			TradeSettingItem item = new TradeSettingItem();
			item.hasAccountList = iniConfig.getString("f_121", "request" + n_count, "").equals("yes");
			item.xysy = iniConfig.getInt("f_121", "type" + n_count, 0);
			item.name = iniConfig.getString("f_121", "name" + n_count, "");
			item.perAccount = iniConfig.getString("f_121", "gdzh" + n_count, "").equals("yes");
			item.contentFile = iniConfig.getString("f_121", "contentfile" + n_count, "");
			item.tableRow3Visible = iniConfig.getString("f_121", "showstatus" + n_count, "").equals("yes");
			result.items.add(item);
			
			n_count++;
		}
		return result;
	}
	
	/**
	 * Builds the header, detail columns and list columns of one function screen from section "f_"
	 * + id.
	 */
	public ColumnConfig getFunctionDetail(int n_func_id) {
		ColumnConfig result = new ColumnConfig();
		result.reset();
		
		String section_name = "f_" + n_func_id;
		// A local alias for the current configuration, so every read in this method goes to the
		// same file.
		final ConfigFile config_file = iniConfig;
		
		//功能菜单
		String querytype_str = config_file.getString(section_name, "func", "");
		result.header.funcId = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.funcChildId = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.getString(section_name, "c_title", "");
		result.header.title = querytype_str;
		
		querytype_str = config_file.getString(section_name, "d_title", "");
		result.header.detailTitle = querytype_str;
		
		querytype_str = config_file.getString(section_name, "跳转", "");
		result.header.mainTab = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.subTab = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.getString(section_name, "美股跳转", "");
		result.header.mainTabUs = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.subTabUs = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.getString(section_name, "澳股跳转", "");
		result.header.mainTabAu = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.subTabAu = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.getString(section_name, "沪股通跳转", "");
		result.header.mainTabHgt = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.subTabHgt = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.getString(section_name, "深股通跳转", "");
		result.header.mainTabSgt = DataUtil.parseIntField(querytype_str, 1, ',');
		result.header.subTabSgt = DataUtil.parseIntField(querytype_str, 2, ',');
		
		// Only "history" switches on date use; the default "normal" and any other value leave it
		// off.
		querytype_str = config_file.getString(section_name, "querytype", "normal");
		if(querytype_str.equals("history"))
			result.header.useDate = 1;
		else
			result.header.useDate = 0;
		
		// The date keys are read only for history queries; otherwise the header keeps whatever
		// values reset() left.
		if(result.header.useDate == 1) {
			result.header.startDate = config_file.getInt(section_name, "起始日期", 0);
			result.header.endDate = config_file.getInt(section_name, "结束日期", 0);
		}
		
		result.header.updateMarketValue = config_file.getString(section_name, "是否计算市值", "").equals("yes");
		
		// Buy and sell jump targets are read only for these three function ids; for the others
		// those header fields are not set here.
		if(n_func_id == 3002 || n_func_id == 3009 || n_func_id == 93113) {
			String condition_str = config_file.getString(section_name, "跳转_买", "");
			result.header.buyMainTab = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.buySubTab = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.getString(section_name, "跳转_卖", "");
			result.header.sellMainTab = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.sellSubTab = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.getString(section_name, "美股跳转_买", "");
			result.header.buyMainTabUs = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.buySubTabUs = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.getString(section_name, "美股跳转_卖", "");
			result.header.sellMainTabUs = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.sellSubTabUs = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.getString(section_name, "澳股跳转_买", "");
			result.header.buyMainTabAu = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.buySubTabAu = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.getString(section_name, "澳股跳转_卖", "");
			result.header.sellMainTabAu = DataUtil.parseIntField(condition_str, 1, ',');
			result.header.sellSubTabAu = DataUtil.parseIntField(condition_str, 2, ',');
			
		}
		
		
		// set when there are no detail columns, so the detail arrays are sized from the column count
		boolean no_detail = false;
		int num = 0;
		
		String temp_str = new String();
		String temp_str_2_1 = new String();
		
		String temp_1 = new String();
		String temp_2 = new String();
		
		// "dn" gives the number of detail columns "d1".."dn", and 0 or a missing key means there
		// are none.
		num = config_file.getInt(section_name, "dn", 0);
		Logger.logErrorTag("num:",section_name+"//"+num);
		
		if(num > 0) {
			result.columnNames = new CharSequence[num];
			result.columnKeys = new int[num];
			// Each entry is "name,key:...". nameMap links each parsed key to its column name, so
			// "Price,11:x" maps 11 to "Price".
			for(int ii = 0; ii < num; ii++){
				temp_1 = config_file.getString(section_name, "d"+(ii+1), "");
				// Stopping early leaves the remaining array slots null or 0, since the arrays were
				// sized from "dn".
				if(temp_1==null || temp_1.length()<=0) {
					break;
				}
				result.columnNames[ii] = DataUtil.extractField(temp_1, 1, ',');
				Logger.logInfoTag("tradeHV_cfg================", result.columnNames[ii].toString()+"//"+ii);
				
				temp_2 = DataUtil.extractField(temp_1, 2, ',');
				result.columnKeys[ii] = DataUtil.parseIntField(temp_2, 1, ':');
				Logger.logInfoTag("tradeHV_cfg-------------", ""+result.columnKeys[ii]);
				DataUtil.extractField(temp_2, 2, ':');
				
				String temp_new_2_1 = new String();
				temp_new_2_1 = result.columnNames[ii].toString();
				result.nameMap.put(result.columnKeys[ii], temp_new_2_1);
			}
		}
		else
			no_detail = true;
		
		// "cn" gives the number of list columns "c1".."cn"; each entry is
		// "header,?,k1:..|k2:..|k3:..,id", and field 2 is not read.
		int num_1 = config_file.getInt(section_name, "cn", 0);
		if(num_1 > 0) {
			result.headers = new CharSequence[num_1];
			result.columnIds = new int[num_1];
			// In this case the detail arrays are allocated but not filled here, so they hold nulls
			// and zeros.
			if(no_detail) {
				result.columnNames = new CharSequence[num_1];
				result.columnKeys = new int[num_1];
			}
			for(int ii = 0; ii < num_1; ii++){
				ArrayList<Integer> temp_sub = new ArrayList<Integer>();
				String temp_1_1 = config_file.getString(section_name, "c"+(ii+1), "");
				// Stopping early leaves codeGroups with fewer lists than headers has slots.
				if(temp_1_1 == null || temp_1_1.length() <= 0) {
					break;
				}
				result.headers[ii] = DataUtil.extractField(temp_1_1, 1, ',');
				
				// Field 4 is the column id; when it is 0 the first display code below is used
				// instead.
				result.columnIds[ii] = DataUtil.parseIntField(temp_1_1, 4, ',');
				
				String temp_2_1 = DataUtil.extractField(temp_1_1, 3, ',');
				
				// Only the first three '|' parts of field 3 are read; each part adds the number
				// before its ':' to displayKeys and to this column's group.
				String temp_3_1 = DataUtil.extractField(temp_2_1, 1, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.displayKeys.add(col_name_n);
					temp_sub.add(col_name_n);
					// Example: "Name,x,100:a|101:b,0" gives header "Name", column id 100,
					// displayKeys gaining 100 and 101, and group [100,101].
					if(result.columnIds[ii] == 0)
						result.columnIds[ii] = col_name_n;
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				
				temp_3_1 = DataUtil.extractField(temp_2_1, 2, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.displayKeys.add(col_name_n);
					temp_sub.add(col_name_n);
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				
				temp_3_1 = DataUtil.extractField(temp_2_1, 3, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.displayKeys.add(col_name_n);
					temp_sub.add(col_name_n);
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				// One group per column, in column order, so codeGroups index i matches headers
				// index i for every parsed column.
				result.codeGroups.add(temp_sub);
			}
			
		}
		
		// Lets callers tell that the detail arrays came from the column count and were not filled.
		result.noDetail = no_detail;
		
		return result;
	}
	
	/**
	 * Looks through the "m_股票" menu for the entry whose submenu lists function_id, and returns
	 * both positions counting from 0. If nothing matches, the ResultCode is returned as
	 * constructed.
	 */
	public ResultCode getIndexByFunctionId(int function_id)
	{
		ResultCode result_code =  new ResultCode();
		String str_func_id = String.valueOf(function_id);
		
		if(str_func_id == null || str_func_id.length() <= 0) {
			Logger.logErrorTag(TAG, "getIndexByFunctionID--->str_func_id==null!");
			return result_code;
		}
		
		int int1 = 0;
		String strtemp_cfg = new String();
		int int2 = 0;
		String strtemp_menu_cfg = new String();
		String strsection = new String();
		String strList = new String();
		
		boolean found = false;
		
		// Outer walk over "m1", "m2", … in "m_股票"; field 3 of each entry names a submenu section,
		// and the walk stops at the first missing key or once a match is found.
		do {
			int1++;
			strtemp_cfg = iniConfig.getString("m_股票", "m"+int1, "");

			if(strtemp_cfg==null || strtemp_cfg.length() <= 0)
				break;
			//config is sec name
			
			strsection = DataUtil.extractField(strtemp_cfg, 3, ',');
			
			// In a do-while, continue jumps to the loop condition, which is still true because the
			// entry was non-empty, so the next menu entry is tried.
			if(strsection==null || strsection.length() <= 0)
				continue;
			
			int2 = 0;
			// Inner walk over the submenu's "m1", "m2", …; field 2 of each entry is compared as
			// text with the function id.
			do {
				int2++;
				strList = iniConfig.getString(strsection, "m"+int2, "");
				
				if(strList==null || strList.length()<=0)
					break;
				String strId = DataUtil.extractField(strList, 2, ',');
				
				// Entries without field 2 are skipped the same way, through the loop condition.
				if(strId==null || strId.length() <= 0)
					continue;
				else if(strId.equals(str_func_id))
				{
					// The counters are incremented before each read, so subtracting 1 turns keys
					// "m1" and "m1" into indices 0 and 0.
					result_code.mainIndex = int1-1;
					result_code.subIndex = int2-1;
					found = true;
					break;
				}
			} while(strList!=null && strList.length() > 0);
		} while(strtemp_cfg!=null && strtemp_cfg.length() > 0 && !found);		
		
		return result_code;
	}
}
