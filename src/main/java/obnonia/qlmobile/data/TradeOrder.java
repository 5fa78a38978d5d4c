/*
 * A recently used trade account. The one-argument constructor leaves attCode, typeCode and
 * typeFlag at 0.
 */
package obnonia.qlmobile.data;

/**
 * 最近登录的交易账号："账号-账号属性-账号类型-类型标志"
 */
public class TradeOrder {
	public String account;
	public int attCode;
	public int typeCode;
	public int typeFlag;

	public TradeOrder(String account) {
		this.account = account;
	}

	public TradeOrder(String account, int attCode, int typeCode, int typeFlag) {
		this.account = account;
		this.attCode = attCode;
		this.typeCode = typeCode;
		this.typeFlag = typeFlag;
	}
}
