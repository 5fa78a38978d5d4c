/*
 * Unlike the other records, this one's string fields start null rather than empty, and its int
 * fields start at 0, until a caller assigns them.
 */
package obnonia.qlmobile.data2;

/**
 * 三板委托/行情记录
 */
public class SanbanRecord {
	public String code;
	public String name;
	public int tradeType;
	public String tradeTypeName;
	public String price;
	public int quantity;
	public String account;
	public String agreementNo;
	public String seatNo;
	public String contact;
	public String contactPhone;
	public String remark;
	public String orderDate;
	public String orderTime;
	public String quoteTime;
	public String orderNo;
	public String orderPrice;
	public int orderQuantity;
	public String dealQuantity;
	public String status;
}
