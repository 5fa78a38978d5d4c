/*
 * A new-share listing whose text fields all start as empty strings. clear() resets every field,
 * with currencyType going back to 0, so one instance can be reused for the next list row.
 */
package obnonia.qlmobile.data2;

// a new share open for subscription (HK IPO list), values as the trade server sends them
public class IpoItem {
	public String code = new String();
	public String name = new String();
	public String price = new String();
	public String marginFee = new String();
	public String financingRate = new String();
	public String cashFee = new String();
	public String applyDate = new String();
	public String marginClosingDate = new String();
	public String listingDate = new String();
	public String closingDate = new String();
	public String marginRatio = new String();
	public String availableAmount = new String();
	public String availableQuantity = new String();
	// 申购所用币种，用来查找该币种的资金
	public int currencyType;

	public void clear() {
		// The chained assignment sets each field to the same empty literal.
		code = name = price = marginFee = financingRate = cashFee = "";
		applyDate = marginClosingDate = listingDate = closingDate = marginRatio = "";
		availableAmount = availableQuantity = "";
		currencyType = 0;
	}
}
