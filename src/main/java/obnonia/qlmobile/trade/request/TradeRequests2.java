/*
 * Builds keyed request records for trading operations and hands each one to a TradeClient for
 * sending. Every method creates a fresh RecordTable and puts the account id in tag 1 and the
 * certificate number in tag 2, both taken from the supplied TradeData. It then adds its own
 * operation-specific tags and returns whatever sendRecord gives back. Each call passes 146 as the
 * first sendRecord argument, and the second runs from 50 through 63, with each value used by
 * exactly one method. The class keeps no state between calls.
 */
package obnonia.qlmobile.trade.request;

import obnonia.qlmobile.data.RecordTable;

/**
 * All members are static. A null TradeData makes any method throw NullPointerException when it
 * reads accountId, before anything is sent.
 */
public class TradeRequests2
{
	public static int placeOrder(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strPrice, //委托价格
			int _emKind, //委托类型
			String _strTypeCode, //返回类型码
			String _strTypeValue, //返回类型标识
			String _strRatio, //资金比例 
			int _nExDius, //回报间隔 
			int _nGUM //下单类型
			)
	{
		RecordTable Request = new RecordTable();

		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo);

		// Tag 7 is set to the fixed value 7 here rather than from a parameter, and no other method
		// sets tag 7.
		Request.putInt(7, 7); 

		Request.putString(20, _strKey); 
		Request.putInt(21, _emKind); 
		Request.putString(8, _strPrice); 
		Request.putString(22, _strTypeCode); 
		Request.putString(23, _strTypeValue); 
		Request.putInt(25, _nGUM); 
		// Tag 30 holds the fund ratio here. modifyOrder and withdrawOrder put the entrust number
		// there, and the query methods put the entrust reference there, so what a tag means
		// depends on the operation code passed to sendRecord.
		Request.putString(30, _strRatio); 
		// Tag 28 carries the report interval here, while withdrawOrder uses the same tag for its
		// entrust type.
		Request.putInt(28, _nExDius); 
		return _TradeClient.sendRecord(146, 50, Request);
	}

	public static int modifyOrder(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustNo, //委托编号
			String _strPrice, //委托价格
			String _strEntrustRef, //委托商编
			String _strEntrustQty //委托数量
			)
	{	
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustNo); 
		Request.putString(8, _strPrice); 
		// The quantity travels as a string under tag 10, the tag that queryDeals, queryHoldings
		// and queryOrders fill with the operator.
		Request.putString(10, _strEntrustQty); 
		Request.putString(33, _strEntrustRef); 
		return _TradeClient.sendRecord(146, 51, Request);
	}

	public static int withdrawOrder(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustNo, //委托编号 
			String _strEntrustRef, //委托商编
			int _nRetType, //返回类型
			int _nEntrustType //委托类型
			)
	{		
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustNo); 
		// Tag 8, which holds the price in placeOrder and modifyOrder, carries the entrust
		// reference here.
		Request.putString(8, _strEntrustRef); 
		Request.putInt(29, _nRetType); 
		Request.putInt(28, _nEntrustType); 
		return _TradeClient.sendRecord(146, 52, Request); 
	}

	public static int queryPosition(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			String _strOperator, //操作员编
			String _strStartRow //起始行数
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey);
		Request.putString(30, _strEntrustRef); 
		// Tag 30 gets the entrust reference and tag 8 the entrust number, the reverse of
		// withdrawOrder. transferFunds and the later query methods follow this same layout.
		Request.putString(8, _strEntrustNo); 
		Request.putString(34, _strOperator); 
		// The start row is passed as a string, while queryHistory sends its paging values as ints
		// under tags 11 and 12.
		Request.putString(35, _strStartRow); 			
		return _TradeClient.sendRecord(146, 53, Request);
	}

	public static int transferFunds(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			int _emBankNo //银行代码
			)
	{

		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 
		// The bank code is sent as an int under tag 36, and no other method uses that tag.
		Request.putInt(36, _emBankNo); 
		return _TradeClient.sendRecord(146, 54, Request); 	
	}

	public static int queryDeals(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			String _strOperator
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 
		Request.putString(10, _strOperator); 
		return _TradeClient.sendRecord(146, 55, Request); 	
	}

	/**
	 * Builds exactly the same fields as queryDeals, so only operation code 62 instead of 55 tells
	 * the two requests apart.
	 */
	public static int queryHoldings(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			String _strOperator
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 
		Request.putString(10, _strOperator); 
		return _TradeClient.sendRecord(146, 62, Request); 	
	}

	public static int queryOrders(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			String _strOperator,
			String _strStartDate,
			String _strEndDate
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 
		Request.putString(10, _strOperator); 
		// The start and end dates go under tags 56 and 57 exactly as given, with no check of their
		// format or order. queryTrades uses the same two tags.
		Request.putString(56, _strStartDate); 	
		Request.putString(57, _strEndDate);
		return _TradeClient.sendRecord(146, 56, Request); 	
	}

	/**
	 * Same layout as queryOrders but without the operator under tag 10, and sent with code 57.
	 */
	public static int queryTrades(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			String _strStartDate,
			String _strEndDate
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 
		Request.putString(56, _strStartDate); 	
		Request.putString(57, _strEndDate);
		return _TradeClient.sendRecord(146, 57, Request); 	
	}

	/**
	 * Sends only the two identity fields. queryCapital builds an identical record and differs only
	 * by code 63.
	 */
	public static int queryAccount(
			TradeClient _TradeClient,
			TradeData _TradeData 
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 

		return _TradeClient.sendRecord(146, 58, Request); 			
	}

	public static int queryHistory(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef, //委托商编
			String _strEntrustNo, //委托编号
			int _emSerialNo,
			int _nMaxLine
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 
		Request.putString(8, _strEntrustNo); 

		// paging fields are only sent when a row limit is given
		if(_nMaxLine > 0)
		{
			// With _emSerialNo 100 and _nMaxLine 20, both tags are sent. With _nMaxLine 0 or -5,
			// both are left out, so _emSerialNo is ignored entirely.
			Request.putInt(11, _emSerialNo); 	
			Request.putInt(12, _nMaxLine); 
		}


		return _TradeClient.sendRecord(146, 59, Request); 			
	}

	/**
	 * Sends no entrust number, only the key and reference under tags 20 and 30, with code 60.
	 */
	public static int cancelAllOrders(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strKey, //证券代码或密钥
			String _strEntrustRef //委托商编
			)
	{

		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strKey); 
		Request.putString(30, _strEntrustRef); 

		return _TradeClient.sendRecord(146, 60, Request);
	}

	/**
	 * The first parameter is named as an event id, yet it goes into tag 20, the slot every other
	 * method fills with the key.
	 */
	public static int submitBatchOrder(
			TradeClient _TradeClient,
			TradeData _TradeData, 
			String _strEventId,		//证券代码或密钥
			String _strEntrustRef,	//委托商编
			String _strStockCode,	//证券代码
			String _strExchangeNo,	//市场代码
			String _strEntrustKind,	//委托类型
			String _strEntrustCount,//委托数量
			String _strEntrustPrice,//委托价格
			String _strOptionMark,	//参考选项
			String _strEntrustType,	//模板方式
			String _strStartDate,	//生效日期
			String _strEndDate,		//终止日期
			String _strOrderType,	//单子类型
			String _strOrderMark,	//复合单标志
			String _strIncrease		//加码
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 
		Request.putString(20, _strEventId); 
		Request.putString(30, _strEntrustRef); 

		// Stock code and price are written with putChars rather than putString, the only two
		// fields in this class handled that way. The other batch fields, including count and
		// dates, are strings under consecutive tags 80 to 90.
		Request.putChars(79, _strStockCode);
		Request.putString(80, _strExchangeNo);
		Request.putString(81, _strEntrustKind);
		Request.putString(82, _strEntrustCount);
		Request.putChars(83, _strEntrustPrice);
		Request.putString(84, _strOptionMark);
		Request.putString(85, _strEntrustType);
		Request.putString(86, _strStartDate);
		Request.putString(87, _strEndDate);
		Request.putString(88, _strOrderType);
		Request.putString(89, _strOrderMark);
		Request.putString(90, _strIncrease);
		return _TradeClient.sendRecord(146, 61, Request);
	}

	public static int queryCapital(
			TradeClient _TradeClient,
			TradeData _TradeData
			)
	{
		RecordTable Request = new RecordTable();
		Request.putString(1, _TradeData.accountId); 
		Request.putString(2, _TradeData.certificateNo); 

		return _TradeClient.sendRecord(146, 63, Request);
	}
}
