package obnonia.qlmobile.data;

/** 权息: one ex-rights event of a stock, rates in 1/100000 */
public class FeeSchedule {
	public int date;
	public int feeRate;
	public int extraRate;
	public int offsetRate;
	public int offsetBase;
	public int fixedFee;

	public boolean isEffective() {
		return feeRate != 0 || extraRate != 0 || offsetRate != 0 || fixedFee != 0;
	}
}
