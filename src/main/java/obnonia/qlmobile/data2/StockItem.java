/*
 * A new-share row whose text fields all start empty and whose buyEnabled and market start at 0.
 */
package obnonia.qlmobile.data2;

public class StockItem {
	public String stockCode = "";
	public String stockName = "";
	public String subscribeCode = "";
	public String subscribeLimit = "";
	public String maxLimit = "";
	public String subscribePrice = "";
	public String issueTotal = "";
	public String subscribeDate = "";
	public String stockType = "";
	public String preDeclaredShares = "";
	public String publishDate = "";
	public int buyEnabled;
	public int market;

	/**
	 * Generic column text slots, empty until filled.
	 */
	public String column2 = "";
	public String column3 = "";
	public String column4 = "";
	public String column5 = "";
	public String column6 = "";
	public String column7 = "";
}
