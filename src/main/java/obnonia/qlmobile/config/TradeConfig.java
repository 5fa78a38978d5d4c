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

public class TradeConfig {
	private static final String TAG = TradeConfig.class.getSimpleName();
	private static TradeConfig instance = null;
	public static synchronized TradeConfig getInstance(Context context) {
		if(instance == null) {
			instance = new TradeConfig(context);
		}
		return instance;
	}
	
	
	private TradeConfig(Context context) {
		init(context);
	}
	
	private Context context = null;
	private ConfigFile iniConfig = null; 
	
	private ArrayList<MenuItemInfo> menus = new ArrayList<MenuItemInfo>();
	
	private String version = new String();
	public String getVersion() {
		return version; 
	}
	
	private void init(Context context) {
		if(context == null) {
			Logger.logErrorTag(TAG, "init--->context==null!");
			return;
		}
		this.context = context;
		loadConfigFile();
		if(iniConfig == null) {
			Logger.logErrorTag(TAG, "init--->trade_ini==null!");
			return;
		}
	}
	
	public static final int DISPLAY_STYLE_TILE = 0;
	public static final int DISPLAY_STYLE_LIST = 1;

	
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
	
	
	private UiSettings loginConfig = new UiSettings();
	
	public UiSettings getLoginConfig() {
		loginConfig.a();
		String str_display_attr = iniConfig.a("login", "是否显示帐号属性", "yes");
		loginConfig.a = str_display_attr.equals("yes");
		String str_display_type = iniConfig.a("login", "是否显示帐号类型", "yes");
		loginConfig.b = str_display_type.equals("yes");
		String str_caption_account_mode = iniConfig.a("login", "模式名称", "帐号模式");
		loginConfig.c = str_caption_account_mode;
		String str_caption_account_type = iniConfig.a("login", "类型名称", "帐号类型");
		loginConfig.d = str_caption_account_type;
		String str_caption_account = iniConfig.a("login", "帐号", "登入帐号,请输入登入帐号");
		loginConfig.e = DataUtil.extractField(str_caption_account, 1, ',');
		loginConfig.f = DataUtil.extractField(str_caption_account, 2, ',');
		String str_caption_password = iniConfig.a("login", "密码", "交易密码,请输入交易密码");
		loginConfig.g = DataUtil.extractField(str_caption_password, 1, ',');
		loginConfig.h = DataUtil.extractField(str_caption_password, 2, ',');
		String str_add_account_attrs = iniConfig.a("login", "帐号属性", "普通帐号,0|融资融券,5");
		for(int i = 0; i < 10; i++) {
			String str_attr = DataUtil.extractField(str_add_account_attrs, i + 1, '|');
			if(str_attr == null || str_attr.length() <= 0)
				break;
			CodeNameParser attr = new CodeNameParser(str_attr);
			loginConfig.i.add(attr);
		}
		String str_add_account_types = iniConfig.a("login", "帐号类型", "资金帐号,1,0|沪A股东帐号,2,1|深A股东帐号,2,2|沪B股东帐号,2,3|深B股东帐号,2,4");
		for(int i = 0; i < 10; i++) {
			String str_type = DataUtil.extractField(str_add_account_types, i + 1, '|');
			if(str_type == null || str_type.length() <= 0)
				break;
			CodeNameFlagParser type = new CodeNameFlagParser(str_type);
			loginConfig.j.add(type);
		}
		String str_caption = iniConfig.a("login", "按钮名称", "");
		loginConfig.k = str_caption;
		String str_tip = iniConfig.a("login", "确认提示", "");
		loginConfig.l = str_tip;
		loginConfig.l = loginConfig.l.replace("<p>", "\r\n");
		String str_protocol = iniConfig.a("login", "网址", "");
		loginConfig.m = str_protocol;
		String str_display_dynamic_password = iniConfig.a("login", "是否显示动态口令", "no");
		loginConfig.n = str_display_dynamic_password.equals("yes");
		String str_safety_password_item = iniConfig.a("login", "安全方式", "无,1|动态口令,4|一次性口令获取,5");
		for(int i = 0; i < 10; i++) {
			String str_attr = DataUtil.extractField(str_safety_password_item, i + 1, '|');
			if(str_attr == null || str_attr.length() <= 0)
				break;
			CodeNameValueParser attr = new CodeNameValueParser(str_attr);
			loginConfig.o.add(attr);
		}
		return loginConfig;
	}
	
	public CollateralQueryConfig getCollateralTransferQuery(String section_name) {
		CollateralQueryConfig result = null;
		if(section_name == null || section_name.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->section==null");
			return result;
		}
		
		result = new CollateralQueryConfig();
		String temp_1 = iniConfig.a(section_name, "普通->信用查询", "");
		if(temp_1 == null || temp_1.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_1==null!");
			return result;
		}
		
		String temp_new_1 = temp_1.substring(temp_1.indexOf("_") + 1);
		if(temp_1 == null || temp_1.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->temp_new_1==null!");
			return result;
		}
		
		try {
			result.a = Integer.parseInt(temp_new_1);
		} catch (Exception e) {
			Logger.logErrorTag(TAG, "initRZRQ_Query_DBPHZ--->query_id_pt2xy parse error!");
			result.a = 0;
		}
		
		String temp_2 = iniConfig.a(section_name, "信用->普通查询", "");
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
	
	public QueryConfig getQuery(String section_name) {
		QueryConfig result = null;
		if(section_name == null || section_name.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->section==null");
			return result;
		}
		
		result = new QueryConfig();
		String temp = iniConfig.a(section_name, "查询", "");
		if(temp == null || temp.length() <= 0) {
			Logger.logErrorTag(TAG, "initRZRQ_Query--->temp==null!");
			return result;
		}
		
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
	
	
	public AppSettings getOrderConfig() {
		AppSettings result = new AppSettings();
		result.a = iniConfig.a("通用","港股下单是否显示总费用", 0) == 1;
		result.b = iniConfig.a("通用","美股下单是否显示总费用", 0) == 1;
		result.e = iniConfig.a("通用","港股可买卖数量是否提醒", 0) == 1;
		result.f = iniConfig.a("通用","港股成交金额是否提醒", 0) == 1;//默认为0
		result.h = iniConfig.a("通用","HKTRADETYPETIP",
				"限价盘（Limit）:一般限价交易的买卖盘\\n增强限价盘（ELO）：可输入对方最佳5个价位的买卖盘，而未能交易的股数将会继续排队。\\n特别限价盘（SLO）：可输入对方最佳8个价位的买卖盘，而未能交易的股数将会自动取消。\\n竞价盘（AO-Atauction）：不输入价钱，参与开始竞价交易的买卖盘，未成交股数将会自动取消。\\n限价竞价盘（AL-Auction）：输入限价价钱，参与开始竞价交易的买卖盘，未能交易的股数将会继续排队。");
		result.h = result.h.replace("\\n", "\n");
		String str_mode_types = iniConfig.a("通用","HKTRADETYPE", "3,增强限价盘|0,限价盘|1,竞价盘|4,特殊限价盘|2,竞价限价盘");
		for(int i = 0; i < 10; i++) {
			String str_mode = DataUtil.extractField(str_mode_types, i + 1, '|');
			if(str_mode == null || str_mode.length() <= 0)
				break;
			AppSettings.TradeTypeItem mode = new AppSettings.TradeTypeItem();
			mode.a = DataUtil.parseIntField(str_mode, 1, ',');
			mode.b = DataUtil.extractField(str_mode, 2, ',');
			result.g.add(mode);
		}
		return result;
	}
	
	public  TradeData getDepositConfig() {
		TradeData depositConfig = new TradeData();
		String str_deposit_types = iniConfig.a("款项存取", "DepositType", "");
		for(int i = 0; i < 20; i++) {
			String str_deposit_type = DataUtil.extractField(str_deposit_types, i + 1, '|');
			if(str_deposit_type == null || str_deposit_type.length() <= 0)
				break;
			
			TradeData.TypeItem item = new TradeData.TypeItem();
			int num =DataUtil.parseIntField(str_deposit_type, 1, ',');
			item.a = num;
			item.b = DataUtil.extractField(str_deposit_type, 2, ',');
			depositConfig.a.add(item);
		}
		
		ArrayList<TradeData.AccountItem> temp_accounts = new ArrayList<TradeData.AccountItem>();
		int last_deposit_type = 0;
		String str_accounts = iniConfig.a("款项存取", "BankAccount", "");
		for(int i = 0; i < 20; i++) {
			String str_account = DataUtil.extractField(str_accounts, i + 1, '|');
			if(str_account == null || str_account.length() <= 0)
				break;
			
			TradeData.AccountItem temp_account = new TradeData.AccountItem();
			int deposit_type = DataUtil.parseIntField(str_account, 1, ',');
			temp_account.a = deposit_type;
			temp_account.d = DataUtil.extractField(str_account, 2, ',');
			depositConfig.b.add(temp_account);
			
			if(last_deposit_type != deposit_type) {
				if(last_deposit_type > 0) {
					depositConfig.d.put(last_deposit_type, (ArrayList<TradeData.AccountItem>) temp_accounts.clone());
					temp_accounts.clear();
				}
			}
			temp_accounts.add(temp_account);
			last_deposit_type = deposit_type;
		}
		depositConfig.d.put(last_deposit_type, (ArrayList<TradeData.AccountItem>) temp_accounts.clone());
		
		temp_accounts.clear();
		String str_money_types = iniConfig.a("款项存取", "MoneyType", "");
		for(int i = 0; i < 20; i++) {
			String str_money_type = DataUtil.extractField(str_money_types, i + 1, '|');
			if(str_money_type == null || str_money_type.length() <= 0)
				break;
			
			TradeData.MoneyItem item = new TradeData.MoneyItem();
			item.a = DataUtil.parseIntField(str_money_type, 1, ',');
			item.b = DataUtil.extractField(str_money_type, 2, ',');
			depositConfig.c.add(item);
		}
		
		return depositConfig;
	}
	
	public AccountOpenConfig GetOpenAccountConfig()
	{
		 AccountOpenConfig openAccountConfig = new AccountOpenConfig();
		 String str_enableSelectOrgan = iniConfig.a("f_1006", "是否显示机构类别选择", "yes");
		 openAccountConfig.a = str_enableSelectOrgan.equals("yes");
		 
		 String str_organ_type = iniConfig.a("f_1006", "机构类别", ""); 
		 for(int i=1;i<=5;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_organ_type, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String str_organ_name = DataUtil.extractField(str_key_value_pair,1, ',');
			 final int i_organn_id = DataUtil.extractIntField(str_key_value_pair,2, ',',0);
			 AccountOpenConfig.CategoryItem categoryItem = new AccountOpenConfig.CategoryItem(str_organ_name, i_organn_id);
			 openAccountConfig.b.add(categoryItem);
		 }
		 String str_organ_certytype = iniConfig.a("f_1006", "机构证件类别", "");
		 for(int i=1;i<=30;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_organ_certytype, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.CertItem certItem = new AccountOpenConfig.CertItem(key, value);
			 openAccountConfig.d.add(certItem);
		 }
		 String str_curr_type = iniConfig.a("f_1006", "证件类别", "");
		 for(int i=1;i<=30;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_curr_type, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.CertItem certItem = new AccountOpenConfig.CertItem(key, value);
			 openAccountConfig.c.add(certItem);
		 }
		 String str_flags = iniConfig.a("f_1006", "开户标志", "");
		 for(int i=1;i<=10;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_flags, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 final String caption = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 final String desc = DataUtil.extractField(str_key_value_pair, 3,  ',');
			 AccountOpenConfig.FlagItem flag = new AccountOpenConfig.FlagItem(key,caption,desc);
			 openAccountConfig.e.add(flag);
		 }
		 String str_sexy = iniConfig.a("f_1006", "性别", "");
		 for(int i=1;i<=5;i++)
		 {
			 final String str_key_value_pair = DataUtil.extractField(str_sexy, i, '|');
			 if (str_key_value_pair == null || str_key_value_pair.length() <= 0)
				 break;
			 final String key = DataUtil.extractField(str_key_value_pair, 1,  ',');
			 
			 final String value = DataUtil.extractField(str_key_value_pair, 2,  ',');
			 AccountOpenConfig.GenderItem flag = new AccountOpenConfig.GenderItem(key,value);
			 openAccountConfig.f.add(flag);
		 }
		 return openAccountConfig;
	}
	
	private PasswordConfig passwordConfig = new PasswordConfig();
	
	public PasswordConfig getPasswordConfig() {
		passwordConfig.a();
		int nCount = 1;
		while(nCount < 5) {
			String temp = iniConfig.a("f_120", "类别" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			int i_pwd_type = DataUtil.parseIntField(temp, 2, ',');
			if(i_pwd_type == 1) {
				passwordConfig.c.a = DataUtil.extractField(temp, 1, ',');
				passwordConfig.a.add(passwordConfig.c.a);
				
				passwordConfig.c.b = DataUtil.parseIntField(temp, 2, ',');
				passwordConfig.b.add(String.valueOf(passwordConfig.c.b));
				
				String temp2 = iniConfig.a("f_120", "输入框1_1", "原交易密码,请输入原交易密码");
				passwordConfig.c.c = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.c.d = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.a("f_120", "输入框1_2", "新交易密码,请输入新交易密码");
				passwordConfig.c.e = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.c.f = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.a("f_120", "输入框1_3", "新密码确认,请再输入一次");
				passwordConfig.c.g = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.c.h = DataUtil.extractField(temp2, 2, ',');
			}
			else if(i_pwd_type == 2) {
				passwordConfig.d.a = DataUtil.extractField(temp, 1, ',');
				passwordConfig.a.add(passwordConfig.d.a);
				
				passwordConfig.d.b = DataUtil.parseIntField(temp, 2, ',');
				passwordConfig.b.add(String.valueOf(passwordConfig.d.b));
				
				String temp2 = iniConfig.a("f_120", "输入框2_1", "原资金密码,请输入原资金密码");
				passwordConfig.d.c = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.d.d = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.a("f_120", "输入框2_2", "新资金密码,请输入新资金密码");
				passwordConfig.d.e = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.d.f = DataUtil.extractField(temp2, 2, ',');
				
				temp2 = iniConfig.a("f_120", "输入框2_3", "新密码确认,请再输入一次");
				passwordConfig.d.g = DataUtil.extractField(temp2, 1, ',');
				passwordConfig.d.h = DataUtil.extractField(temp2, 2, ',');
			}
			nCount++;
		}
		
		String temp = iniConfig.a("f_2", "默认", "10分钟,10");
		passwordConfig.e.c = DataUtil.extractField(temp, 1, ',');
		passwordConfig.e.d = DataUtil.extractField(temp, 2, ',');
		
		nCount = 1;
		while(nCount <= 20) {
			temp = iniConfig.a("f_2", "选项" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			passwordConfig.e.a.add(DataUtil.extractField(temp, 1, ','));
			passwordConfig.e.b.add(DataUtil.extractField(temp, 2, ','));
			nCount++;
		}
		
		passwordConfig.f.a = iniConfig.a("f_122", "帐户姓名框提示语句", "请输入您的姓名");
		passwordConfig.f.b = iniConfig.a("f_122", "证件号码框提示语句", "请输入您的身份证号");
		
		return passwordConfig;
	}
	
	private SettingsConfig safetyConfig = new SettingsConfig();
	
	public SettingsConfig getSafetyConfig() {
		safetyConfig.a();
		for(int i = 0; i < 5; i++) {
			String pwd_name = "pwd" + (i + 1);
			String temp = iniConfig.a("f_3020", pwd_name, "");
			if(temp == null || temp.length() <= 0)
				break;
			OrderTypeParser item = new OrderTypeParser(temp);
			safetyConfig.a.a.add(item);
		}
		
		String temp = iniConfig.a("f_3021", "默认", "10分钟,10");
		safetyConfig.b.c = DataUtil.extractField(temp, 1, ',');
		safetyConfig.b.d = DataUtil.extractField(temp, 2, ',');
		
		int nCount = 1;
		while(nCount <= 20) {
			temp = iniConfig.a("f_3021", "选项" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			safetyConfig.b.a.add(DataUtil.extractField(temp, 1, ','));
			safetyConfig.b.b.add(DataUtil.extractField(temp, 2, ','));
			nCount++;
		}
		
		return safetyConfig;
	}
	
	public void loadConfigFile() 
	{
		if (iniConfig == null)
		{
			iniConfig = new ConfigFile(context,"trade_server.ini");
			version = iniConfig.a("base", "ver", "");		
		}
		// 从本地加载mgr配置
		String strLocalConfigPath = "/data/data/" + context.getPackageName() + "/files/" + "trade_server.ini";
		final boolean isLoadFromLocalMgr =fileExists(strLocalConfigPath);
		if (isLoadFromLocalMgr)
		{
			ConfigFile localConfigFile = new ConfigFile();
			localConfigFile.a(context, "trade_server.ini");
			final String strLocalVersion = localConfigFile.a("base", "ver", "");
			Logger.logErrorTag(TAG, "initCfgINI--->local_version = "+version+", saved_version = "+strLocalVersion);
			Logger.logErrorTag("MGR配置文件:",version+"//"+"---"+strLocalVersion);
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
	
	private static boolean fileExists(String filename){
	   boolean exist=false;
	   if(filename!=null) 
	      exist= new File(filename).isFile();
	   return exist;
	 }
	
	public ArrayList<MenuItemInfo> getMenus(String str_section) {
		if(str_section == null || str_section.length() <= 0) {
			Logger.logErrorTag(TAG, "initMenu--->section==null");
			return null;
		}
		menus.clear();
		int nCount = 0;
		while(nCount < 21) {
			String temp = "m" + (nCount + 1);
			String str = iniConfig.a(str_section, temp, "");
			if(str == null || str.length() <= 0)
				break;
			String szSingleSection = DataUtil.extractField(str, 1, ',');
			int type = DataUtil.extractIntField(str, 2, ',',1);
			String func_id = DataUtil.extractField(str, 3, ',');
			MenuItemInfo menu = new MenuItemInfo(szSingleSection,type,func_id);
			menus.add(menu);
			nCount++;
		}
		
		return menus;
	}
	
	public MenuStyle getDisplayMode(String str_section) {
		MenuStyle result = null;
		if(str_section == null || str_section.length() <= 0) {
			Logger.logErrorTag(TAG, "initMenu--->section==null");
			return result;
		}
		
		String temp = iniConfig.a(str_section, "显示方式", "tile");
		int display_style = DISPLAY_STYLE_TILE;
		if(temp.equals("list"))
			display_style = DISPLAY_STYLE_LIST;
		result = new MenuStyle(display_style);
		
		return result;
	}
	
	public FundList getFunctionConfig(int function_id) {
		FundList result = new FundList();
		result.a();
		String str_head_func = new String();
		str_head_func = "f_" + String.valueOf(function_id);
		int nCount = 1;
		while(nCount <= 10) {
			String temp = iniConfig.a(str_head_func, "c" + nCount, "");
			if(temp == null || temp.length() <= 0)
				break;
			
			String fund_name = DataUtil.extractField(temp, 1, ',');
			String fund_id = DataUtil.extractField(temp, 3, ',');
			int n_fund_id = DataUtil.parseIntField(fund_id, 1, ':');
			
			result.a(fund_name, n_fund_id);
			nCount++;
		}
		return result;
	}
	
	public DelistJump getDelistJump(int function_id) {
		DelistJump result = new DelistJump();
		String str_head_func = new String();
		str_head_func = "f_" + String.valueOf(function_id);
		
		String temp = iniConfig.a(str_head_func, "退市跳转", "");
		if(temp == null || temp.length() <= 0) {
			Logger.logErrorTag(TAG, "initTS_Item--->str_head_func==null");
			result = null;
			return result;
		}
		
		result.a = DataUtil.parseIntField(temp, 1, ',');
		result.b = DataUtil.parseIntField(temp, 2, ',');
		
		return result;
	}
	
	public TradeSettings getRequestSettings() {
		TradeSettings result = new TradeSettings();
		int n_count = 1;
		while(n_count <= 2) {
			TradeSettingItem item = new TradeSettingItem();
			item.a = iniConfig.a("f_121", "request" + n_count, "").equals("yes");
			item.b = iniConfig.a("f_121", "type" + n_count, 0);
			item.c = iniConfig.a("f_121", "name" + n_count, "");
			item.d = iniConfig.a("f_121", "gdzh" + n_count, "").equals("yes");
			item.e = iniConfig.a("f_121", "contentfile" + n_count, "");
			item.f = iniConfig.a("f_121", "showstatus" + n_count, "").equals("yes");
			result.b.add(item);
			
			n_count++;
		}
		return result;
	}
	
	public ColumnConfig getFunctionDetail(int n_func_id) {
		ColumnConfig result = new ColumnConfig();
		result.a();
		
		String section_name = "f_" + n_func_id;
		final ConfigFile config_file = iniConfig;
		
		//功能菜单
		String querytype_str = config_file.a(section_name, "func", "");
		result.a.b = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.c = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "c_title", "");
		result.a.G = querytype_str;
		
		querytype_str = config_file.a(section_name, "d_title", "");
		result.a.H = querytype_str;
		
		querytype_str = config_file.a(section_name, "跳转", "");
		result.a.h = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.i = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "美股跳转", "");
		result.a.f = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.g = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "澳股跳转", "");
		result.a.p = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.q = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "沪股通跳转", "");
		result.a.n = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.o = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "深股通跳转", "");
		result.a.r = DataUtil.parseIntField(querytype_str, 1, ',');
		result.a.s = DataUtil.parseIntField(querytype_str, 2, ',');
		
		querytype_str = config_file.a(section_name, "querytype", "normal");
		if(querytype_str.equals("history"))
			result.a.a = 1;
		else
			result.a.a = 0;
		
		if(result.a.a == 1) {
			result.a.d = config_file.a(section_name, "起始日期", 0);
			result.a.e = config_file.a(section_name, "结束日期", 0);
		}
		
		result.a.F = config_file.a(section_name, "是否计算市值", "").equals("yes");
		
		if(n_func_id == 3002 || n_func_id == 3009 || n_func_id == 93113) {
			String condition_str = config_file.a(section_name, "跳转_买", "");
			result.a.B = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.C = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.a(section_name, "跳转_卖", "");
			result.a.D = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.E = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.a(section_name, "美股跳转_买", "");
			result.a.t = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.u = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.a(section_name, "美股跳转_卖", "");
			result.a.v = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.w = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.a(section_name, "澳股跳转_买", "");
			result.a.x = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.y = DataUtil.parseIntField(condition_str, 2, ',');
			
			condition_str = config_file.a(section_name, "澳股跳转_卖", "");
			result.a.z = DataUtil.parseIntField(condition_str, 1, ',');
			result.a.A = DataUtil.parseIntField(condition_str, 2, ',');
			
		}
		
		
		// set when there are no detail columns, so the detail arrays are sized from the column count
		boolean no_detail = false;
		int num = 0;
		
		String temp_str = new String();
		String temp_str_2_1 = new String();
		
		String temp_1 = new String();
		String temp_2 = new String();
		
		num = config_file.a(section_name, "dn", 0);
		Logger.logErrorTag("num:",section_name+"//"+num);
		
		if(num > 0) {
			result.d = new CharSequence[num];
			result.e = new int[num];
			for(int ii = 0; ii < num; ii++){
				temp_1 = config_file.a(section_name, "d"+(ii+1), "");
				if(temp_1==null || temp_1.length()<=0) {
					break;
				}
				result.d[ii] = DataUtil.extractField(temp_1, 1, ',');
				Logger.logInfoTag("tradeHV_cfg================", result.d[ii].toString()+"//"+ii);
				
				temp_2 = DataUtil.extractField(temp_1, 2, ',');
				result.e[ii] = DataUtil.parseIntField(temp_2, 1, ':');
				Logger.logInfoTag("tradeHV_cfg-------------", ""+result.e[ii]);
				DataUtil.extractField(temp_2, 2, ':');
				
				String temp_new_2_1 = new String();
				temp_new_2_1 = result.d[ii].toString();
				result.g.put(result.e[ii], temp_new_2_1);
			}
		}
		else
			no_detail = true;
		
		int num_1 = config_file.a(section_name, "cn", 0);
		if(num_1 > 0) {
			result.c = new CharSequence[num_1];
			result.f = new int[num_1];
			if(no_detail) {
				result.d = new CharSequence[num_1];
				result.e = new int[num_1];
			}
			for(int ii = 0; ii < num_1; ii++){
				ArrayList<Integer> temp_sub = new ArrayList<Integer>();
				String temp_1_1 = config_file.a(section_name, "c"+(ii+1), "");
				if(temp_1_1 == null || temp_1_1.length() <= 0) {
					break;
				}
				result.c[ii] = DataUtil.extractField(temp_1_1, 1, ',');
				
				result.f[ii] = DataUtil.parseIntField(temp_1_1, 4, ',');
				
				String temp_2_1 = DataUtil.extractField(temp_1_1, 3, ',');
				
				String temp_3_1 = DataUtil.extractField(temp_2_1, 1, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.h.add(col_name_n);
					temp_sub.add(col_name_n);
					if(result.f[ii] == 0)
						result.f[ii] = col_name_n;
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				
				temp_3_1 = DataUtil.extractField(temp_2_1, 2, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.h.add(col_name_n);
					temp_sub.add(col_name_n);
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				
				temp_3_1 = DataUtil.extractField(temp_2_1, 3, '|');
				if(temp_3_1 != null && temp_3_1.length() > 0) {
					int col_name_n = -1;
					col_name_n = DataUtil.parseIntField(temp_3_1, 1, ':');
					result.h.add(col_name_n);
					temp_sub.add(col_name_n);
					DataUtil.extractField(temp_3_1, 2, ':');
				}
				result.i.add(temp_sub);
			}
			
		}
		
		result.b = no_detail;
		
		return result;
	}
	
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
		
		do {
			int1++;
			strtemp_cfg = iniConfig.a("m_股票", "m"+int1, "");

			if(strtemp_cfg==null || strtemp_cfg.length() <= 0)
				break;
			//config is sec name
			
			strsection = DataUtil.extractField(strtemp_cfg, 3, ',');
			
			if(strsection==null || strsection.length() <= 0)
				continue;
			
			int2 = 0;
			do {
				int2++;
				strList = iniConfig.a(strsection, "m"+int2, "");
				
				if(strList==null || strList.length()<=0)
					break;
				String strId = DataUtil.extractField(strList, 2, ',');
				
				if(strId==null || strId.length() <= 0)
					continue;
				else if(strId.equals(str_func_id))
				{
					result_code.a = int1-1;
					result_code.b = int2-1;
					found = true;
					break;
				}
			} while(strList!=null && strList.length() > 0);
		} while(strtemp_cfg!=null && strtemp_cfg.length() > 0 && !found);		
		
		return result_code;
	}
}
