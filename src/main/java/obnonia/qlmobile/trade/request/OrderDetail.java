/*
 * Mutable holder for one order's fields; the constructor calls reset, and reset returns every
 * field to empty strings and zeros so an instance can be reused.
 */
package obnonia.qlmobile.trade.request;

public class OrderDetail {
	public String code = new String();
	public int direction = 0;
	public String name = new String();
	public String priceText = new String();

	public String orderNo = new String();
	public String dateText = new String();
	public int status = 0;
	public int count = 0;
	public OrderDetail() {
		reset();
	}
	
	public void reset() {
		code = "";
		direction = 0;
		name = "";
		priceText = "";
		
		orderNo = "";
		dateText = "";
		status = 0;
		count = 0;
	}
}
