/*
 * One trade row of five ints, all zero until set; StockDetailData keeps its rows as these.
 */
package obnonia.qlmobile.data;

public class HoldingInfo {
	public int time;
	public int price;
	public int volume;
	public int amount;
	public int direction;
}
