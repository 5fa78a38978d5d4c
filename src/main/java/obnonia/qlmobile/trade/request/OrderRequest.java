/*
 * Carries the fields of one A-share order request as plain strings, each starting empty rather
 * than null. A caller sets only what a given request needs, and the rest read as empty text. There
 * are no methods, checks or conversions, so numeric fields such as price, minVolume or pageSize
 * stay text in whatever format the caller writes.
 */
package obnonia.qlmobile.trade.request;

// the fields of an A-share order request (TradeRequests builds the packets from them)
public class OrderRequest {
	public String accountCode = new String();
	public String stockCode = new String();
	public String price = new String();
	public String marketType = new String();
	public String exchangeCode = new String();
	public String holderCode = new String();
	public String branchNo = new String();
	public String sessionNo = new String();
	public String entrustType = new String();
	public String status = new String();
	public String orderFlag = new String();
	public String priceFlag = new String();
	public String priceType = new String();
	public String settleType = new String();
	public String minVolume = new String();
	public String startNo = new String();
	public String endNo = new String();
	public String orderNo = new String();
	public String batchNo = new String();
	public String orderId = new String();
	public String orderRemark = new String();
	public String transferAccount = new String();
	public String secondaryCode = new String();
	public String startDate = new String();
	public String endDate = new String();
	public String pageNo = new String();
	public String pageSize = new String();
	public String sortField = new String();
}
