/*
 * Mutable holder for an order being entered; reset, also run by the constructor, clears it to
 * empty strings and zeros.
 */
package obnonia.qlmobile.trade.request;

public class OrderDraft {
	public String code = new String();
	public int direction = 0;
	public int volume = 0;
	public String priceText = new String();

	public int status = 0;
	public int type = 0;

	public OrderDraft() {
		reset();
	}

	public void reset() {
		code = "";
		direction = 0;
		volume = 0;
		priceText = "";
		status = 0;
		type = 0;
	}
}
