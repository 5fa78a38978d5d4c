/*
 * A subscription record whose text fields start as empty strings. payType and modifiable stay 0
 * until set, and nothing here limits their range.
 */
package obnonia.qlmobile.data2;

// a subscription placed for a new share (HK IPO records)
public class OrderRecord {
	public String code = new String();
	public String name = new String();
	public String status = new String();
	public String applyDate = new String();
	public String quantity = new String();
	public String amount = new String();
	public String financingTotal = new String();
	public String financingRatio = new String();
	public String remark = new String();
	public String orderId = new String();
	public String deadline = new String();
	public int payType;
	public int modifiable;
}
