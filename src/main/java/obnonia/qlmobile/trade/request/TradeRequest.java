/*
 * Builds and sends trading requests. Each method fills a new RecordTable with numbered fields and
 * passes it to the inherited sendRecord with the fixed group 146 and a sub-code for that request,
 * returning sendRecord's int unchanged. Account identity is read from qlMobile.tradeAccountBase on
 * every call (usually accountId under key 1, with certificateNo under 2 and/or custNo under 16 in
 * most methods), so those values must be set before any request is sent. A key means something
 * only together with its sub-code: several pairs of methods send the same layout under the same
 * sub-code, and one key carries different arguments under different sub-codes.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.trade.request.TradeData.MultiBankInfo;

public class TradeRequest extends TradeClient {


	/**
	 * Only forwards poQL to TradeClient. No state is kept here, and every request reads account
	 * data through qlMobile when it is called.
	 */
	public TradeRequest(QLMobile poQL) {
		super(poQL);
	}
	
	/**
	 * 查询信用资金
	 */
	@Override
	public int queryCreditInfo(){
		
		// Sends only the three account fields, with no caller arguments, under sub-code 2.
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);	
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		return this.sendRecord(146, 2, LTrecord); 
		
	}
		
	/**
	 * [146,20]  查询证券行情
	 */
	@Override
	public int queryQuote(String code, int exchange){
        // Leaves out certificateNo and puts exchange and code under keys 7 and 8.
        Logger.logInfo("--------------[146,20]  查询证券行情--------------");
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putInt(7, exchange);
		LTrecord.putString(8, code);
		
		// The fixed byte list goes under key 0 as raw bytes, next to the numbered fields. It is
		// sent exactly as written, so changing its order or its values changes the request.
		byte[] data =  {9,7,31,21,25,6,34,50,40,35,15,0};
		LTrecord.putBytes(0, data);
		
		return this.sendRecord(146, 20, LTrecord); 
	}
	
	/**
	 * Paging pair: asortno goes under 11 and reccount under 12. placeOrder, queryOrderDetail,
	 * queryRepayment, queryDelivery and queryDeliveryDetail use the same two keys for their start
	 * number and count.
	 */
	@Override
	public int queryHoldings(int asortno,int reccount)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
	
		//请求条件的数值
		LTrecord.putInt(11, asortno);
		LTrecord.putInt(12, reccount);
		//发送数据
		return this.sendRecord(146, 3, LTrecord);
	}
	
	/**
	 * Same record as queryHoldings(int,int) plus busid and queid under 31 and 32, sent under
	 * sub-code 4 instead of 3. queryRepayment uses keys 31 and 32 for operator and password, so
	 * what a key means depends on the sub-code.
	 */
	@Override
	public int placeOrder(int asortno,int reccount,String busid,String queid)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
	
		//请求条件的数值
		LTrecord.putInt(11, asortno);
		LTrecord.putInt(12, reccount);
		LTrecord.putString(31, busid);
		LTrecord.putString(32, queid);
		//发送数据
		return this.sendRecord(146, 4, LTrecord);
	}
	
	/**
	 * Leaves out certificateNo and always sets key 7 to 0, then pages with keys 11 and 12 under
	 * sub-code 10.
	 */
	@Override
	public int queryOrderDetail(int asortno,int reccount)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);		

		//子账户
	    LTrecord.putInt(7, 0);		
		//顺序号和请求个数
		LTrecord.putInt(11, asortno);
		LTrecord.putInt(12, reccount);		
		return this.sendRecord(146, 10, LTrecord);
	}
	
	/**
	 * Same layout as queryMaxTradableBasic, and both use sub-code 26; this one adds aeType under
	 * key 32. Code goes under 5 and price under 8 as a string passed through unformatted.
	 */
	@Override
	public int queryMaxTradable(String code,int market,String price,String zmgddm,
			int wtfx,int transProperty,int investor, int subAccountNo, int aeType) 
	{
        Logger.logInfo("--------------[146,26] 开始查询最大可买可卖数量(带交易单位)--------------------"+aeType);
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		//代码标记
		LTrecord.putString(5, code);
		LTrecord.putInt(7,market);

		//价格
		LTrecord.putString(8,price);

		//股东帐号
		LTrecord.putString(20,zmgddm);

		//委托方向
		LTrecord.putInt(21,wtfx);

		LTrecord.putInt(6,transProperty);
		LTrecord.putInt(32, aeType);
		// -1 means no sub-account: key 30 is then left out of the record, while 0 or any other
		// value is sent. Example: with subAccountNo -1 only keys 1, 2, 16, 5, 7, 8, 20, 21, 6 and
		// 32 are sent.
		if(subAccountNo != -1)
		LTrecord.putInt(30, subAccountNo);
		
		return this.sendRecord(146, 26, LTrecord);
	}
	
	/**
	 * Same as queryMaxTradable without key 32, and the same -1 rule decides whether key 30 is
	 * sent.
	 */
	@Override
	public int queryMaxTradableBasic(String code,int market,String price,String zmgddm,
		int wtfx,int transProperty,int investor, int subAccountNo) 
	{
        Logger.logInfo("--------------[146,26] 开始查询最大可买可卖数量--------------------");
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		//代码标记
		LTrecord.putString(5, code);
		LTrecord.putInt(7,market);

		//价格
		LTrecord.putString(8,price);

		//股东帐号
		LTrecord.putString(20,zmgddm);

		//委托方向
		LTrecord.putInt(21,wtfx);

		LTrecord.putInt(6,transProperty);
		
		if(subAccountNo != -1)
		LTrecord.putInt(30, subAccountNo);
		
		return this.sendRecord(146, 26, LTrecord);	
	}	
	
	/**
	 * 查询  委托参数  条件单列表
	 */
	@Override
	public int queryConditionOrders(int sortNo, String code, String orderNo, int market, int subAccountNo, int count, int conditionType, int transProperty, int investor)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		// Key 5 carries the name findSubAccountName returns for subAccountNo, and key 7 the raw
		// number, so both come from the one argument. The request goes out under sub-code 32.
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putString(5, qlMobile.tradeAccountBase.findSubAccountName(subAccountNo));		
		LTrecord.putInt(20, sortNo);
		LTrecord.putString(8, code);
		LTrecord.putInt(21, market);
		LTrecord.putString(22, orderNo);
		LTrecord.putInt(7, subAccountNo);
		LTrecord.putInt(23, count);
		LTrecord.putInt(26, conditionType);
		LTrecord.putInt(6, transProperty);
		LTrecord.putInt(25, investor);
	
		return this.sendRecord(146, 32, LTrecord);
	}
	
	/**
	 * 查询可撤单
	 */
	@Override
	public int queryCancelable(String stockAccount,String orderNo,String exchange,
				String code,int category, int beginNo, int endNo, String sKey, int unit)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		// Sub-code 28 request. The range bounds go under 25 (beginNo) and 22 (endNo), and sKey and
		// unit go under 23 and 24.
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		//交易属性
		LTrecord.putInt(7, category);
		
		//代码标记
		LTrecord.putString(5,stockAccount); 
		//委托号
		LTrecord.putString(10,orderNo);
		//证券代码
		LTrecord.putString(8,code);
		LTrecord.putInt(25, beginNo);
		LTrecord.putInt(22, endNo);
		LTrecord.putString(23, sKey);
		LTrecord.putInt(24, unit);
		
		return this.sendRecord(146, 28, LTrecord);
		
	}
	
	/**
	 * 查委列表
	 */
	@Override
	public  int queryEntrustList(String zqdm,String wtbh,String wtfl,int count,
			int jysx,int transProperty){
		 //帐户信息
		RecordTable LTrecord = new RecordTable();
		// Shares sub-code 31 with queryEntrustListByCode but puts transProperty under key 7. The
		// ByCode variant puts investor under 7 and moves transProperty to 6.
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		
		LTrecord.putInt(7, transProperty);
		
		//股东帐号
		LTrecord.putString(10, zqdm);
		//证券代码
		LTrecord.putString(8, wtbh);
		//委托 日期
		LTrecord.putString(22, wtfl);
		LTrecord.putInt(21, count);
		LTrecord.putInt(20, jysx);

		return this.sendRecord(146, 31, LTrecord);
	}
	
	@Override
	public  int queryEntrustListByCode(String stockAccount,String code,String Date,
			int count,int zhh,int sortNo,int investor ,int transProperty){
		 //帐户信息
		RecordTable LTrecord = new RecordTable();
		// Adds sortNo under key 60 and transProperty under 6 to the queryEntrustList layout; zhh
		// takes key 20, where queryEntrustList puts jysx.
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);		
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		
		//股东帐号
		LTrecord.putString(10, stockAccount);
		//证券代码
		LTrecord.putString(8, code);
		//委托 日期
		LTrecord.putString(22, Date);
		LTrecord.putInt(21, count);
		LTrecord.putInt(20, zhh);
		LTrecord.putInt(7, investor);
		LTrecord.putInt(60, sortNo);
		LTrecord.putInt(6, transProperty);

		return this.sendRecord(146, 31, LTrecord);
	}
  /**
	 * 查询还款 信息
	 * 
	 */
    @Override
    public int queryRepayment(int sortNo, int recordCount, String operator, String password) {
        // No certificateNo is sent. After the 11/12 paging pair, operator and password go under 31
        // and 32, the keys placeOrder uses for busid and queid.
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
        LTrecord.putInt(11, sortNo);
        LTrecord.putInt(12, recordCount);
        LTrecord.putString(31, operator);
        LTrecord.putString(32, password);
        return this.sendRecord(146, 11, LTrecord);
    }
    
    /**
	 * 查询交割单
	 * @param sortNo 开始编号
	 * @param recordCount		返回记录数
	 * @param startDate	开始日期
	 * @param endDate	交割单结束日期
	 * @return
	 */
    @Override
    public int queryDelivery(int sortNo, int recordCount, String startDate, String endDate) {
        // queryDelivery and queryDeliveryDetail build the same record, with paging under 11/12 and
        // the date range under 20/21. They differ only in sub-code, 12 versus 13, and the dates
        // are sent as the strings given.
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
        LTrecord.putInt(11, sortNo);
        LTrecord.putInt(12, recordCount);
        LTrecord.putString(20, startDate);
        LTrecord.putString(21, endDate);
        return this.sendRecord(146, 12, LTrecord);
    }
    /**
     * 查询交割单明细
     */
    @Override
    public int queryDeliveryDetail(int sortNo, int recordCount, String startDate, String endDate) {
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
        LTrecord.putInt(11, sortNo);
        LTrecord.putInt(12, recordCount);
        LTrecord.putString(20, startDate);
        LTrecord.putString(21, endDate);
        return this.sendRecord(146, 13, LTrecord);
    }
    /**
     * 改变密码
     */
    @Override
    public int changePassword(int pswType, int subPswType, String oldFundPsw, String newFundPsw, String oldCombPsw, String newCombPsw) {
        // Of the account fields only accountId is sent. Both password pairs are always put, empty
        // or not, and pswType and subPswType go under 24 and 25. The debug log writes only those
        // two type codes, never the password strings.
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putInt(24, pswType);
        LTrecord.putInt(25, subPswType);
        LTrecord.putString(20, oldFundPsw);
        LTrecord.putString(21, newFundPsw);
        LTrecord.putString(22, oldCombPsw);
        LTrecord.putString(23, newCombPsw);
        Logger.logDebugTag("Request_ChangePsw", "mmms = " + pswType + ", mmlb = " + subPswType);
        return this.sendRecord(146, 30, LTrecord);
    }
    
    /**
     * 查询新股信息
     */
    @Override
    public int queryNewShares(String strZqdm) {
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
        // A null or empty code leaves key 20 out, and the request then carries only accountId and
        // certificateNo.
        if (strZqdm != null && strZqdm.length() > 0) {
            LTrecord.putString(20, strZqdm);
        }
        return this.sendRecord(146, 40, LTrecord);
    }
    
    /**
     * 新股申购额度查询
     */
    @Override
    public int queryAllotment(String clientKey, String stkCode, int investorType, String stkAcc, int eQuoteMarket,
            String acctType, String exchgType) {
        // Scans multiBankList for the first entry whose bankCode equals clientKey ignoring case,
        // and takes its accountNo. Example: with entries "ab" then "AB" and clientKey "Ab", the
        // break keeps the first entry's accountNo. With an empty list or no match, accountid stays
        // empty. A null clientKey makes compareToIgnoreCase throw NullPointerException.
        RecordTable LTrecord = new RecordTable();
        String accountid = new String();
        for (MultiBankInfo info : qlMobile.tradeAccountBase.multiBankList) {
            if (info.bankCode.compareToIgnoreCase(clientKey) == 0) {
                accountid = info.accountNo;
                break;
            }
        }
        // Falls back to the base accountId when no entry matched and also when the matched entry's
        // accountNo is null or empty.
        LTrecord.putString(1, (accountid == null || accountid.length() <= 0) ? qlMobile.tradeAccountBase.accountId
                : accountid);
        LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
        LTrecord.putString(20, clientKey);
        LTrecord.putString(22, stkCode);
        LTrecord.putInt(6, investorType);
        LTrecord.putString(33, stkAcc);
        LTrecord.putInt(34, eQuoteMarket);
        LTrecord.putString(13, acctType);
        LTrecord.putString(14, exchgType);
        return this.sendRecord(146, 41, LTrecord);
    }
    
    /**
     * 获取账户信息
     */
    @Override
    public int queryAccountMessage(int investorType) {
        // Sends only accountId, certificateNo and investorType under key 6, with sub-code 45.
        Logger.logDebugTag("TAG", " ---- *-*-*-");
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
        LTrecord.putInt(6, investorType);
        return this.sendRecord(146, 45, LTrecord);
    }
    
    /**
     * Account fields only, under sub-code 34.
     */
    @Override
    public int queryBalance() {
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
        return this.sendRecord(146, 34, LTrecord);
    }
	

    /**
     * Builds exactly the same record as queryStatement under the same sub-code 160: the date range
     * strings go under 20 and 21.
     */
    @Override
    public int queryPeriodStatement(String startDate, String endDate) {
		 //帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		//代码标记
		LTrecord.putString(20,startDate); 
		LTrecord.putString(21,endDate);
		
		return this.sendRecord(146, 160, LTrecord); 	
	}
    
    /**
     * 撤单   一维码/二维码
     * @param requestNo
     * 			委托单号
     * @return
     */
    @Override
    public int cancelPending(String requestNo){
        // Same record and sub-code 161 as cancelOrderByCode. requestNo is the only caller value
        // and goes under key 8.
        RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		
		LTrecord.putString(8, requestNo);
		
		return this.sendRecord(146, 161, LTrecord);
    }
    
    /**
     * 风险等级/风险特征
     */
    @Override
    public int queryHoldings(String knowledgeQuestion){
        // Same record as queryHoldingsByCode under sub-code 162, with the string under key 8. This
        // differs from queryHoldings(int,int), which pages under sub-code 3.
        RecordTable LTrecord = new RecordTable();
        LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
        LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, knowledgeQuestion);
		return this.sendRecord(146, 162, LTrecord);
    }
    
    /**
     * 持仓中查询
     * @return
     */
    @Override
    public int queryMarketData(String holdingsQuestion){
    	 // Same as queryMarketDataByCode: key 8 plus the account fields, under sub-code 163.
    	 RecordTable LTrecord = new RecordTable();
 		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
 		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
 		LTrecord.putString(8, holdingsQuestion);
 		return this.sendRecord(146, 163, LTrecord);
    }
    
    /**
     * 银证转账查询
     * @return
     */
    @Override
    public int queryStockStatus(String transferQuestion){
    	 // Same as queryStockStatusByCode, under sub-code 164.
    	 RecordTable LTrecord = new RecordTable();
 		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
 		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
 		LTrecord.putString(8, transferQuestion);
 		return this.sendRecord(146, 164, LTrecord);
    }

	/**
	 * 银证转账 详细查询
	 * @return
	 */
	@Override
	public int queryTransferDetail(String lightBank, int lightQueryNum,
			String lightStartQueryNum, String lightEndQueryNum,
			String transferId, String stockId, String moneyId){
		// Same keys and sub-code 165 as queryTransferSummary. lightQueryNum is the only int and
		// goes under 40; the remaining strings fill keys 41 through 45 in parameter order.
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		//银行代码
		LTrecord.putString(8, lightBank);
		//查询天数
		LTrecord.putInt(40, lightQueryNum);
		//起始查询编号
		LTrecord.putString(41, lightStartQueryNum);
		//查询记录个数
		LTrecord.putString(42, lightEndQueryNum);
		//产品代码
		LTrecord.putString(43, transferId);
		//证券代码
		LTrecord.putString(44, stockId);
		LTrecord.putString(45, moneyId);
		return this.sendRecord(146, 165, LTrecord);
	}
	
	/**
	 * 银证转 增强版
	 */
	@Override
	public int queryTransferDetailExt(String lightBank,String hqdm, int sortNo, String operator,
			String startQueryNum, String endQueryNum, String transferId, String stockId){
		// Keys 40 to 45 get the same named arguments as in queryTransferRecords, but the parameter
		// order differs. Here operator is fourth and stockId last; there stockId is fourth and
		// transferId last, so callers passing arguments by position must follow each signature.
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		//证券代码
		LTrecord.putString(10, lightBank);
		//外盘品种代码
		LTrecord.putString(8, hqdm);
		//排序方式
		LTrecord.putInt(40, sortNo);
		//收藏/购买
		LTrecord.putString(41, operator);
		//起始日期
		LTrecord.putString(42,startQueryNum );
		//结束日期
		LTrecord.putString(43,endQueryNum );
		//交易方向
		LTrecord.putString(44,transferId );
		//委托类型
		LTrecord.putString(45,stockId );
		
		return this.sendRecord(146, 166, LTrecord);
	}
	
	/**
	 * Built the same way as queryTransferDetailExt but sent under sub-code 167 instead of 166.
	 * queryTransferRecordsThird is its counterpart with the other parameter order.
	 */
	@Override
	public int queryTransferDetailThird(String lightBank,String hqdm, int sortNo, String operator,
			String startQueryNum, String endQueryNum, String transferId, String stockId){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		//证券代码
		LTrecord.putString(10, lightBank);
		//外盘品种代码
		LTrecord.putString(8, hqdm);
		//排序方式
		LTrecord.putInt(40, sortNo);
		//收藏/购买
		LTrecord.putString(41, operator);
		//起始日期
		LTrecord.putString(42,startQueryNum );
		//结束日期
		LTrecord.putString(43,endQueryNum );
		//交易方向
		LTrecord.putString(44,transferId );
		//委托类型
		LTrecord.putString(45,stockId );
		
		return this.sendRecord(146, 167, LTrecord);
	}

	/**
	 * Same layout as queryPeriodStatement, under sub-code 160.
	 */
	@Override
	public int queryStatement(String startDate, String endDate) {
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putString(20, startDate);
		LTrecord.putString(21, endDate);

		return this.sendRecord(146, 160, LTrecord);
	}

	public int cancelOrderByCode(String code){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, code);
		return this.sendRecord(146, 161, LTrecord);
	}

	public int queryMarketDataByCode(String code){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, code);
		return this.sendRecord(146, 163, LTrecord);
	}

	public int queryStockStatusByCode(String code){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, code);
		return this.sendRecord(146, 164, LTrecord);
	}

	public int queryHoldingsByCode(String code){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, code);
		return this.sendRecord(146, 162, LTrecord);
	}

	/**
	 * Matches queryTransferDetail key for key, under sub-code 165.
	 */
	public int queryTransferSummary(String lightBank, int lightQueryNum,
			String lightStartQueryNum, String lightEndQueryNum,
			String transferId, String stockId, String moneyId){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(8, lightBank);
		LTrecord.putInt(40, lightQueryNum);
		LTrecord.putString(41, lightStartQueryNum);
		LTrecord.putString(42, lightEndQueryNum);
		LTrecord.putString(43, transferId);
		LTrecord.putString(44, stockId);
		LTrecord.putString(45, moneyId);
		return this.sendRecord(146, 165, LTrecord);
	}

	/**
	 * Keys are written in a different order than in queryTransferDetailExt, but the
	 * key-to-argument mapping and sub-code 166 are the same.
	 */
	public int queryTransferRecords(String lightBank,String hqdm, int sortNo, String stockId,
			String startQueryNum, String endQueryNum, String operator, String transferId){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(10, lightBank);
		LTrecord.putString(8, hqdm);
		LTrecord.putInt(40, sortNo);
		LTrecord.putString(45, stockId);
		LTrecord.putString(42, startQueryNum);
		LTrecord.putString(43, endQueryNum);
		LTrecord.putString(41, operator);
		LTrecord.putString(44, transferId);
		return this.sendRecord(146, 166, LTrecord);
	}

	/**
	 * Counterpart of queryTransferDetailThird, under sub-code 167.
	 */
	public int queryTransferRecordsThird(String lightBank,String hqdm, int sortNo, String stockId,
			String startQueryNum, String endQueryNum, String operator, String transferId){
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		//认证串
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);
		LTrecord.putString(10, lightBank);
		LTrecord.putString(8, hqdm);
		LTrecord.putInt(40, sortNo);
		LTrecord.putString(45, stockId);
		LTrecord.putString(42, startQueryNum);
		LTrecord.putString(43, endQueryNum);
		LTrecord.putString(41, operator);
		LTrecord.putString(44, transferId);
		return this.sendRecord(146, 167, LTrecord);
	}

	/**
	 * Sub-code 35. queryOrderListExt sends the same five caller fields plus transProperty, count
	 * and sortKey under sub-code 36.
	 */
	@Override
	public int queryOrderList(int sortNo, String code, String orderNo, int market, int subAccountNo)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(20, sortNo);
		LTrecord.putString(8, code);
		LTrecord.putInt(21, market);
		LTrecord.putString(22, orderNo);
		LTrecord.putInt(7, subAccountNo);

		return this.sendRecord(146, 35, LTrecord);
	}

	/**
	 * Unlike queryConditionOrders, startNo goes under key 20 as a string rather than an int sort
	 * number, and key 5 carries accountId instead of a sub-account name. The sub-code is 171.
	 */
	@Override
	public int queryConditionOrderHistory(int market, String code, String startNo, int count,
			int subAccountNo, int transProperty, int investor, int conditionType)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		// 5 号字段同样填资金帐号
		LTrecord.putString(5, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(6, transProperty);
		LTrecord.putString(8, code);
		LTrecord.putInt(7, subAccountNo);
		LTrecord.putInt(21, market);
		LTrecord.putInt(23, count);
		LTrecord.putString(20, startNo);
		LTrecord.putInt(25, investor);
		LTrecord.putInt(26, conditionType);

		return this.sendRecord(146, 171, LTrecord);
	}

	@Override
	public int queryOrderListExt(int sortNo, String code, String orderNo, int market, int subAccountNo,
			int transProperty, int count, String sortKey)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(20, sortNo);
		LTrecord.putString(8, code);
		LTrecord.putInt(21, market);
		LTrecord.putString(22, orderNo);
		LTrecord.putInt(7, subAccountNo);
		LTrecord.putInt(6, transProperty);
		LTrecord.putInt(23, count);
		LTrecord.putString(24, sortKey);

		return this.sendRecord(146, 36, LTrecord);
	}

	/**
	 * Business requests 80 to 84 all start with the three account fields. This one sends type
	 * under 51 and code under 20, the same keys sendBusinessRequest uses for its type and code.
	 */
	@Override
	public int queryBusinessInfo(int type, String code)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(51, type);
		LTrecord.putString(20, code);

		return this.sendRecord(146, 80, LTrecord);
	}

	/**
	 * Every argument is put without a presence check, unlike queryNewShares, and the request goes
	 * out under sub-code 81.
	 */
	@Override
	public int sendBusinessRequest(int type, String businessCode, int investorType, String stockAccount,
			String code, String orderNo, String content, String remark)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(51, type);
		LTrecord.putString(50, businessCode);
		LTrecord.putInt(6, investorType);
		LTrecord.putString(33, stockAccount);
		LTrecord.putString(20, code);
		LTrecord.putString(22, orderNo);
		LTrecord.putString(52, content);
		LTrecord.putString(66, remark);

		return this.sendRecord(146, 81, LTrecord);
	}

	/**
	 * The date range uses keys 53 and 54 here, not the 20/21 pair used by the statement and
	 * delivery queries.
	 */
	@Override
	public int queryBusinessRange(int investorType, String startDate, String endDate)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(6, investorType);
		LTrecord.putString(53, startDate);
		LTrecord.putString(54, endDate);

		return this.sendRecord(146, 82, LTrecord);
	}

	@Override
	public int queryBusinessStatus(int investorType)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putInt(6, investorType);

		return this.sendRecord(146, 83, LTrecord);
	}

	/**
	 * Sends key alone under 35, beside the account fields, with sub-code 84.
	 */
	@Override
	public int queryBusinessByKey(String key)
	{
		//帐户信息
		RecordTable LTrecord = new RecordTable();
		LTrecord.putString(1, qlMobile.tradeAccountBase.accountId);
		LTrecord.putString(2, qlMobile.tradeAccountBase.certificateNo);
		LTrecord.putString(16, qlMobile.tradeAccountBase.custNo);

		LTrecord.putString(35, key);

		return this.sendRecord(146, 84, LTrecord);
	}
}
