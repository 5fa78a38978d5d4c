/*
 * Holds one trading session's account, bank, position and fee state, and fills it from server
 * result tables. Each parse method walks a RecordTable with seekRow, reads fixed column indexes
 * into new inner-class objects, and clears and refills the matching public list; some of them also
 * store the row count in a count field. The find methods search those lists one entry at a time,
 * so they only see what the latest parse call loaded. Both parseLoginInfo and parseOFAccounts may
 * replace currentAccount, so whichever of them runs last decides it.
 */
package obnonia.qlmobile.trade.request;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.FeeCalculator.FeeInput;

public class TradeData {

	/**
	 * Starts at 0 and is only set by parseLoginInfo, from column 36.
	 */
	public int queryFlag = 0;
	/**
	 * Rebuilt by parseQuotes with one FeeInput per result row, in row order.
	 */
	public ArrayList<FeeInput> quoteList = new ArrayList<FeeInput>();

	/**
	 * Fixed at 20 slots; in this class only clearPrices writes it, and it never reallocates the
	 * array.
	 */
	public double priceArray[] = new double[20];

	// login info
	public String accountId = new String();
	/**
	 * These login strings start empty rather than null, so calling length() on them before
	 * parseLoginInfo runs gives 0.
	 */
	public String password = new String();
	public String loginName = new String();
	public String bankCode = new String();
	public String clientName = new String();
	public int marketCode;
	public int accountFlag;
	public String userName = new String();
	public String phoneNo = new String();
	public String mobileNo = new String();
	public String faxNo = new String();
	public String addressLine = new String();
	public String remark = new String();
	public String email = new String();
	public String postcode = new String();
	public String idCardNo = new String();
	public String riskLevel = new String();
	public String bankAccountNo = new String();
	public String branchCode = new String();
	public String clientCode = new String();
	public String secondaryCode = new String();
	public int accountType;
	public String passport = new String();
	public String certificateNo = new String();
	public String custNo = new String();
	public String lastLoginDate = new String();
	public String lastLoginTime = new String();
	public String lastLoginAddress = new String();
	public String loginNotice = new String();
	public String settingsMessage = new String();
	/**
	 * parseLoginInfo reads this from column 65 and also copies it into pendingAction.
	 */
	public int promptTradeSettings;
	public int showPasswordCommit;
	/**
	 * After each parseLoginInfo call this equals promptTradeSettings; nothing else in this class
	 * writes it.
	 */
	public int pendingAction;

	/**
	 * Filled by parseBankInfos and searched by findBankName and findBankInfoById, both matching on
	 * bankId.
	 */
	public ArrayList<BankInfo> bankInfoList = new ArrayList<BankInfo>();

	// sub account list
	public int subAccountCount;
	/**
	 * findSubAccountName only walks the first subAccountCount entries, so the list and the count
	 * must be set together, as parseSubAccounts does.
	 */
	public ArrayList<SubAccount> subAccountList = new ArrayList<SubAccount>();

	// position list
	public int positionCount;
	public ArrayList<PositionInfo> positionList = new ArrayList<PositionInfo>();
	/**
	 * Private staging list: parsePositions fills it and then publishes a clone, so clearing it on
	 * the next parse does not empty a positionList that callers already hold.
	 */
	private ArrayList<PositionInfo> positionBuffer = new ArrayList<PositionInfo>();

	// bank cards
	public int bankCardCount;
	/**
	 * bankCardList is filled by parseBankCardList and bankCardBuffer by parseBankCards; both
	 * methods write bankCardCount, so the count matches whichever of them ran last.
	 */
	public ArrayList<BankCardInfo> bankCardList = new ArrayList<BankCardInfo>();
	public ArrayList<BankCardInfo> bankCardBuffer = new ArrayList<BankCardInfo>();
	/**
	 * Maps a bank name to the card numbers seen under it. LinkedHashMap keeps the names in the
	 * order they first appear in the table.
	 */
	public Map<String, ArrayList<String>> bankCardsByName = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Maps bankType to the full card records, with keys in order of first appearance.
	 */
	public Map<Integer, ArrayList<BankCardInfo>> bankCardsByKey = new LinkedHashMap<Integer, ArrayList<BankCardInfo>>();

	// multi bank info
	public int multiBankCount;
	public ArrayList<MultiBankInfo> multiBankList = new ArrayList<MultiBankInfo>();

	/**
	 * Starts as an empty OFAccountInfo and is only replaced by an object whose accountId is
	 * non-empty, so this class never sets it to null.
	 */
	public OFAccountInfo currentAccount = new OFAccountInfo();
	public ArrayList<OFAccountInfo> ofAccountList = new ArrayList<OFAccountInfo>();
	public ArrayList<ClientAccount> clientList = new ArrayList<ClientAccount>();

	/**
	 * Zeroes all 20 entries in place, so any code holding a reference to priceArray sees the
	 * cleared values.
	 */
	public void clearPrices() {
		for (int i = 0; i < priceArray.length; i++) {
			priceArray[i] = 0;
		}
	}

	/**
	 * Returns the same six asterisks whatever the length, so a log line shows neither the value
	 * nor its length; null and empty both give "".
	 */
	private static String maskValue(String value) {
		return (value != null && value.length() > 0) ? "******" : "";
	}

	/**
	 * Returns the name of the first sub-account whose id matches, or "" if none does. For example,
	 * with ids 3 and 5 loaded, id 7 gives "".
	 */
	public String findSubAccountName(int id) {
		for (int i = 0; i < subAccountCount; i++) {
			if (id == subAccountList.get(i).id) {
				return subAccountList.get(i).name;
			}
		}
		return "";
	}

	/**
	 * Reads only the row that first() selects and does not check the row count. It overwrites
	 * every login field on each call.
	 */
	public void parseLoginInfo(RecordTable table) {
		table.first();

		accountId = table.getString(1);
		clientName = table.getString(23);
		loginName = table.getString(4);
		marketCode = table.getInt(34);
		accountFlag = table.getInt(35);
		userName = table.getString(50);
		phoneNo = table.getString(21);
		mobileNo = table.getString(56);
		faxNo = table.getString(59);
		addressLine = table.getString(57);
		remark = table.getString(58);
		queryFlag = table.getInt(36);
		email = table.getString(28);
		postcode = table.getString(29);
		idCardNo = table.getString(30);
		riskLevel = table.getString(31);
		bankAccountNo = table.getString(32);
		branchCode = table.getString(33);
		clientCode = table.getString(37);
		secondaryCode = table.getString(42);
		accountType = table.getInt(38);
		passport = table.getString(40);
		certificateNo = table.getString(2);
		custNo = table.getString(16);
		lastLoginDate = table.getString(60);
		lastLoginTime = table.getString(61);
		lastLoginAddress = table.getString(62);
		loginNotice = table.getString(63);
		settingsMessage = table.getString(64);
		promptTradeSettings = table.getInt(65);
		showPasswordCommit = table.getInt(66);
		// pendingAction is reset here to the fresh prompt setting.
		pendingAction = promptTradeSettings;
		// Only the passport length is logged in clear; the value itself is replaced by asterisks.
		Logger.logInfoTag("tag", "QS_Passport.length===" + passport.length());
		Logger.logInfoTag("tag", "QS_Passport===" + (passport.length() > 0 ? "******" : ""));
		
		// Builds a new account from the login fields. ofCode, ofName, flag and level keep their
		// defaults, because the login row does not fill them here.
		OFAccountInfo ofAccountInfo = new OFAccountInfo();
		ofAccountInfo.accountId = accountId;
		ofAccountInfo.clientName = clientName;
		ofAccountInfo.email = email;
		ofAccountInfo.postcode = postcode;
		ofAccountInfo.idCardNo = idCardNo;
		ofAccountInfo.riskLevel = riskLevel;
		ofAccountInfo.bankAccountNo = bankAccountNo;
		ofAccountInfo.branchCode = branchCode;
		// The account is swapped in only when accountId is non-null and non-empty. Otherwise the
		// previous currentAccount stays, including one set by parseOFAccounts.
		if (ofAccountInfo.accountId != null) {
			if (ofAccountInfo.accountId.length() > 0) {
				currentAccount = ofAccountInfo;
			}
		}
	}

	// parse sub accounts
	public void parseSubAccounts(RecordTable table) {
		int count = 0;
		int i;
		SubAccount account;

		// Clearing first means a shorter result leaves no stale sub-accounts behind.
		subAccountList.clear();

		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);
			account = new SubAccount();

			account.name = table.getString(5);
			account.id = table.getInt(7);
			account.type = table.getInt(6);

			subAccountList.add(account);
		}
		// Stored after the loop so that findSubAccountName's bound equals the list size.
		subAccountCount = count;
	}

	// 清空银行列表
	public void clearBankLists() {
		// Only the parseBankCards outputs are emptied. bankCardList, bankCardsByName and
		// bankCardCount keep their values.
		if (bankCardBuffer != null) {
			bankCardBuffer.clear();
		}
		if (bankCardsByKey != null) {
			bankCardsByKey.clear();
		}
	}

	// 按客户代码查找，未找到时返回 "0"
	public String findClientValue(String clientCode) {
		// Compares for an exact, case-sensitive match and returns the accountName of the first
		// client whose clientCode matches.
		String clientEndDate = "0";
		for (int i = 0; i < clientList.size(); i++) {
			if (clientList.get(i).clientCode.compareTo(clientCode) == 0) {
				clientEndDate = clientList.get(i).accountName;
				break;
			}
		}
		return clientEndDate;
	}

	// 解析银行卡列表，并按银行类型分组
	public void parseBankCards(RecordTable table) {
		int count = 0;
		int i;
		BankCardInfo info;

		// Both are cleared so that each call rebuilds the grouping from scratch instead of adding
		// to the previous groups.
		bankCardBuffer.clear();
		bankCardsByKey.clear();

		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);
			info = new BankCardInfo();

			info.accountNo = table.getString(20);
			info.bankName = table.getString(21);
			info.branchName = table.getString(22);
			info.bankType = table.getInt(6);
			info.cardNo = table.getString(15);
			info.cardType = table.getInt(23);
			info.cardFlag = table.getInt(42);
			info.openFlag = table.getInt(24);
			info.signFlag = table.getInt(25);
			info.limitFlag = table.getInt(26);
			info.feeFlag = table.getInt(27);
			info.pwdFlag = table.getInt(28);
			info.linkFlag = table.getInt(29);
			info.bindFlag = table.getInt(30);
			Logger.logDebugTag("BankInfo_KXCT", "count = " + count);
			Logger.logDebugTag(
					"BankInfo_KXCT",
					info.accountNo + ", " + info.bankName + ", "
							+ info.branchName + ", " + info.bankType + ", "
							+ maskValue(info.cardNo) + ", " + info.cardType + ", "
							+ info.cardFlag + ", " + info.openFlag + ", "
							+ info.signFlag + ", " + info.limitFlag + ", "
							+ info.feeFlag + ", " + info.pwdFlag + ", "
							+ info.linkFlag + ", " + info.bindFlag);

			bankCardBuffer.add(info);

			// Appends to an existing group or creates one. For example, rows with bankType 3, 1, 3
			// give {3: [row0, row2], 1: [row1]}.
			ArrayList<BankCardInfo> keyArrayList = bankCardsByKey
					.get(info.bankType);
			if (keyArrayList != null) {
				keyArrayList.add(info);
			} else {
				ArrayList<BankCardInfo> infoArrayList = new ArrayList<BankCardInfo>();
				infoArrayList.add(info);
				bankCardsByKey.put(info.bankType, infoArrayList);
			}
		}
		// This overwrites any count that parseBankCardList left behind.
		bankCardCount = count;
	}

	// 解析全部银行卡
	public void parseBankCardList(RecordTable table) {
		int count = 0;
		int i;
		BankCardInfo info;

		// For Bank Card Number List
		bankCardList.clear();
		// Both the flat list and the grouping by name are rebuilt on each call.
		bankCardsByName.clear();
		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);

			info = new BankCardInfo();
			info.accountNo = table.getString(20);
			info.bankName = table.getString(21);
			info.branchName = table.getString(22);
			info.bankType = table.getInt(6);
			info.cardNo = table.getString(15);
			info.cardType = table.getInt(23);
			info.cardFlag = table.getInt(42);
			info.openFlag = table.getInt(24);
			info.signFlag = table.getInt(25);
			info.limitFlag = table.getInt(26);
			info.feeFlag = table.getInt(27);
			info.pwdFlag = table.getInt(28);
			info.linkFlag = table.getInt(29);
			info.bindFlag = table.getInt(30);
			Logger.logDebugTag("BankInfo", "count = " + count);
			Logger.logDebugTag(
					"BankInfo",
					info.accountNo + ", " + info.bankName + ", "
							+ info.branchName + ", " + info.bankType + ", "
							+ maskValue(info.cardNo) + ", " + info.cardType + ", "
							+ info.cardFlag + ", " + info.openFlag + ", "
							+ info.signFlag + ", " + info.limitFlag + ", "
							+ info.feeFlag + ", " + info.pwdFlag + ", "
							+ info.linkFlag + ", " + info.bindFlag);

			bankCardList.add(info);
			// Groups card numbers by bankName. Rows (A, c0), (B, c1), (A, c2) give {A: [c0, c2],
			// B: [c1]}; a repeated card number is added again, not skipped.
			ArrayList<String> cardListByName = bankCardsByName
					.get(info.bankName);
			if (cardListByName == null) {
				ArrayList<String> tempList = new ArrayList<String>();
				tempList.add(info.cardNo);
				bankCardsByName.put(info.bankName, tempList);
			} else {
				cardListByName.add(info.cardNo);
			}
		}
		// This overwrites any count that parseBankCards left behind.
		bankCardCount = count;
	}

	// 解析多银行信息
	public void parseMultiBankInfo(RecordTable table) {
		int count = 0;
		int i;
		MultiBankInfo info;

		multiBankList.clear();
		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);
			info = new MultiBankInfo();

			info.bankCode = table.getString(1);
			info.defaultFlag = table.getInt(43);
			info.bankName = table.getString(44);
			info.accountNo = table.getString(20);
			info.subAccount = table.getString(21);
			info.branch = table.getString(22);
			info.type = table.getInt(6);
			info.cardNo = table.getString(15);
			info.openDate = table.getString(40);
			info.mobile = table.getString(45);
			info.email = table.getString(46);
			info.status = table.getInt(47);
			info.remark = table.getString(48);

			// If several rows have defaultFlag 1, the last one wins. If none does, bankCode keeps
			// its earlier value.
			if (info.defaultFlag == 1) {
				bankCode = info.bankCode;
			}

			Logger.logDebugTag("multiBankInfo", "count = " + count);
			Logger.logDebugTag(
					"multiBankInfo",
					info.bankCode + ", " + info.bankName + ", "
							+ info.accountNo + ", " + info.accountNo + ", "
							+ info.subAccount + ", " + info.branch + ", "
							+ info.type + ", " + maskValue(info.cardNo) + ", "
							+ info.openDate + ", " + info.mobile + ", "
							+ maskValue(info.email) + ", " + info.status + ", "
							+ info.remark);

			multiBankList.add(info);
		}
		multiBankCount = count;
	}

	// 解析银行信息列表
	public void parseBankInfos(RecordTable table) {
		int count = 0;
		int i;
		BankInfo info;

		// Unlike the card parsers, this one keeps no separate count; bankInfoList.size() serves
		// that purpose.
		bankInfoList.clear();
		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);
			info = new BankInfo();

			info.bankId = table.getInt(6);
			info.bankType = table.getString(15);
			info.bankAccount = table.getString(20);
			info.bankName = table.getString(21);
			info.shortName = table.getString(22);
			info.openFlag = table.getString(23);
			info.feeRate = table.getString(24);
			info.minAmount = table.getString(25);
			info.maxAmount = table.getString(26);
			info.dayLimit = table.getString(27);
			info.monthLimit = table.getString(28);
			info.payFlag = table.getString(29);
			info.curCode = table.getString(34);
			info.cardPrefix = table.getString(31);
			info.bankCode = table.getString(42);
			info.remarkText = table.getString(47);

			bankInfoList.add(info);
		}
	}

	/**
	 * Returns the shortName of the first entry whose bankId matches, or "" if none does.
	 */
	public String findBankName(int bankId) {
		BankInfo info;
		for (int i = 0; i < bankInfoList.size(); i++) {
			info = bankInfoList.get(i);
			if (info.bankId == bankId) {
				return info.shortName;
			}
		}
		return "";
	}

	// 解析持仓
	public void parsePositions(RecordTable table) {
		int count = 0;
		int i;
		PositionInfo info;

		// Rows go into the private buffer first; positionList is only replaced after the whole
		// table has been read.
		positionBuffer.clear();
		count = table.getRowCount();
		for (i = 0; i < count; i++) {
			table.seekRow(i);
			info = new PositionInfo();

			info.seqNo = table.getInt(7);
			info.stockName = table.getString(17);
			info.stockCode = table.getString(8);
			info.market = table.getString(9);
			info.holdType = table.getInt(21);
			info.buyFlag = table.getInt(22);
			info.costPrice = table.getString(23);
			info.volume = table.getString(24);
			info.availVolume = table.getString(25);
			info.marketValue = table.getString(26);
			
			info.profit = table.getString(27);
			info.profitRate = table.getString(28);
			info.costAmount = table.getString(29);
			info.currentPrice = table.getInt(30);
			info.currency = table.getString(31);
			info.exchange = table.getString(32);
			info.boardType = table.getString(33);
			info.marketPrice = table.getString(34);
			info.status = table.getInt(35);
			info.dayFlag = table.getInt(6);

			info.exchangeMarket = table.getString(15);
			info.stockTypeExt = table.getString(36);
			info.frozenNum = table.getInt(37);
			info.orderNo = table.getString(38);
			info.entrustNo = table.getString(39);
			
			// volume and marketPrice are replaced with DataUtil.formatDecimal(…, 3) output. The
			// other numeric strings keep the raw column text.
			info.volume = DataUtil.formatDecimal(info.volume, 3);
			info.marketPrice = DataUtil.formatDecimal(info.marketPrice, 3);
			// The int column is widened into the long timestamp field.
			info.timestamp = table.getInt(84);
			
			positionBuffer.add(info);
		}

		// ArrayList.clone gives a new list that holds the same PositionInfo objects. The next
		// parse's clear() therefore leaves this list intact, but changes made to an element show
		// up through both lists.
		positionList = (ArrayList<PositionInfo>) positionBuffer.clone();
		positionCount = count;
	}

	// 按银行 ID 查找银行信息，未找到时返回 null
	public BankInfo findBankInfoById(int id) {
		for (int i = 0; i < bankInfoList.size(); i++) {
			if (id == bankInfoList.get(i).bankId) {
				return bankInfoList.get(i);
			}
		}
		return null;
	}

	// 解析费率
	public void parseQuotes(RecordTable table) {
		// Cleared before the rows are read, so a table with no rows leaves quoteList empty.
		quoteList.clear();

		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			table.seekRow(i);

			String rate = table.getString(22);
			String minCharge = table.getString(23);
			String maxCharge = table.getString(24);
			// Empty columns become "0", so Double.valueOf parses them as 0.0 instead of throwing.
			// Non-numeric text still throws NumberFormatException, which ends the loop with the
			// earlier rows already added.
			if (rate.length() <= 0)
				rate = "0";
			if (minCharge.length() <= 0)
				minCharge = "0";
			if (maxCharge.length() <= 0)
				maxCharge = "0";

			// The maximum charge from column 24 is passed before the minimum from column 23,
			// matching FeeInput's parameter order as called here.
			FeeInput quote = new FeeInput(table.getInt(7), table.getInt(6),
					table.getInt(21), Double.valueOf(rate).doubleValue(),
					Double.valueOf(maxCharge).doubleValue(),
					Double.valueOf(minCharge).doubleValue(),
					table.getString(20));
			quoteList.add(quote);
		}
	}

	// 解析基金账户信息
	public void parseOFAccounts(RecordTable table) {
		// Cleared first so that each call reflects only the current table.
		ofAccountList.clear();

		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			table.seekRow(i);

			OFAccountInfo info = new OFAccountInfo();
			info.accountId = table.getString(20);
			info.ofCode = table.getString(30);
			info.ofName = table.getString(31);
			info.clientName = table.getString(79);
			info.flag = table.getInt(80);
			info.email = table.getString(81);
			info.level = table.getInt(82);
			info.postcode = table.getString(83);
			info.idCardNo = table.getString(84);
			info.riskLevel = table.getString(85);
			info.bankAccountNo = table.getString(86);
			info.branchCode = table.getString(89);
			// Every row with a non-empty accountId replaces currentAccount, so the last such row
			// in the table ends up as the current account.
			if (info.accountId != null) {
				if (info.accountId.length() > 0) {
					currentAccount = info;
				}
			}

			Logger.logDebugTag(
					"OF",
					"setOFAccountInfo--->num = " + count + ", "
							+ info.accountId + ", " + info.ofCode + ", "
							+ info.ofName + ", " + info.clientName + ", "
							+ info.flag + ", " + maskValue(info.email) + ", "
							+ info.level + ", " + info.postcode + ", "
							+ maskValue(info.idCardNo) + ", " + info.riskLevel + ", "
							+ maskValue(info.bankAccountNo) + ", " + info.branchCode);

			ofAccountList.add(info);
		}
	}

	/**
	 * Returns the accountId of the first account whose ofCode matches exactly, or "" if none does.
	 */
	public String findAccountByCode(String ofCode) {
		int accountCount = ofAccountList.size();
		for (int i = 0; i < accountCount; i++) {
			if (ofAccountList.get(i).ofCode.compareTo(ofCode) == 0) {
				return ofAccountList.get(i).accountId;
			}
		}
		return "";
	}

	// 解析客户账户列表
	public void parseClientList(RecordTable table) {
		// Cleared first so that findClientValue only matches clients from the latest table.
		clientList.clear();

		int count = table.getRowCount();
		for (int i = 0; i < count; i++) {
			table.seekRow(i);

			ClientAccount client = new ClientAccount();
			client.clientId = table.getString(20);
			client.accountNo = table.getString(38);
			client.accountName = table.getString(39);
			client.clientCode = table.getString(8);
			client.clientName = table.getString(9);
			client.deptCode = table.getString(40);
			client.branchName = table.getString(41);
			client.phone = table.getString(42);
			client.mobile = table.getString(43);
			client.email = table.getString(44);
			client.address = table.getString(45);
			client.bankCode = table.getString(30);
			client.bankNo = table.getString(31);
			client.level = table.getInt(29);
			client.floatProfit = table.getString(27);

			clientList.add(client);
		}
	}

	// 客户账户信息
	public class ClientAccount {
		public String clientId = new String();
		public String accountNo = new String();
		public String accountName = new String();
		public String clientCode = new String();
		public String clientName = new String();
		public String deptCode = new String();
		public String branchName = new String();
		public String phone = new String();
		public String mobile = new String();
		public String email = new String();
		public String address = new String();
		public String bankCode = new String();
		public String bankNo = new String();
		public String floatProfit = new String();
		public int level;
	}

	// 基金账户信息
	public class OFAccountInfo {
		public String accountId = new String();
		// TA Code
		public String ofCode = new String();
		// TA Name
		public String ofName = new String();
		public String clientName = new String();
		public int flag = 0;
		public String email = new String();
		public int level = 0;
		public String postcode = new String();
		public String idCardNo = new String();
		public String riskLevel = new String();
		public String bankAccountNo = new String();
		public String branchCode = new String();
	}

	// 银行信息
	public class BankInfo {
		public int bankId;
		public String bankType = new String();
		public String bankAccount = new String();
		public String bankName = new String();
		public String shortName = new String();
		public String openFlag = new String();
		public String feeRate = new String();
		public String minAmount = new String();
		public String maxAmount = new String();
		public String dayLimit = new String();
		public String monthLimit = new String();
		public String payFlag = new String();
		public String curCode = new String();
		public String cardPrefix = new String();
		public String bankCode = new String();
		public String remarkText = new String();
	}

	// 多银行账户数据
	public class MultiBankInfo {
		public String bankCode = new String();
		public String bankName = new String();
		public String accountNo = new String();
		public String subAccount = new String();
		public String branch = new String();
		public int type;
		public String cardNo = new String();
		public String openDate = new String();
		public String mobile = new String();
		public String email = new String();
		public int defaultFlag; // 1 表示默认银行
		public int status;
		public String remark = new String();
	}

	/**
	 * bankType is the grouping key for bankCardsByKey, and bankName is the key for
	 * bankCardsByName.
	 */
	public class BankCardInfo {
		public String accountNo = new String(); // 关联的证券帐号
		public String bankName = new String(); // 开户银行名称
		public String branchName = new String(); // 支行名称
		public int bankType; // 银行类型
		public String cardNo = new String(); // 银行卡号
		public int cardType; // 银行卡类别
		public int cardFlag; // 银行卡标识
		public int openFlag; // 开户状态
		public int signFlag; // 签约状态
		public int limitFlag; // 限制状态
		public int feeFlag;
		public int pwdFlag;
		public int linkFlag;
		public int bindFlag;
	}

	/**
	 * id is the value that findSubAccountName matches on.
	 */
	public class SubAccount {
		public int id;
		public int type;
		public String name = new String();
	}

	/**
	 * Most values are kept as strings; currentPrice, frozenNum and the flag fields are read as
	 * ints.
	 */
	public class PositionInfo {
		public int seqNo;
		public String stockName = new String();
		public String stockCode = new String();
		public String market = new String();
		public int holdType;
		public int buyFlag;
		public String costPrice = new String();
		public String volume = new String();
		public String availVolume = new String();
		public String exchangeMarket = new String(); // 交易所市场
		public String stockTypeExt = new String();

		public int frozenNum;
		public String orderNo = new String();
		public String entrustNo = new String();

		public String marketValue = new String();
		public String profit = new String();
		public String profitRate = new String();
		public String costAmount = new String();
		public int currentPrice;
		public String currency = new String();
		public String exchange = new String();
		public String boardType = new String();
		public String marketPrice = new String();
		public int status;
		public int dayFlag;

		public long timestamp;
		/**
		 * parsePositions never assigns this field, so it stays an empty string.
		 */
		public String reserved = new String();
	}
}
