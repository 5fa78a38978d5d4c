/*
 * Pairs a subscription method code with its label; toString gives the label for spinner display.
 */
package obnonia.qlmobile.data2;

/**
 * 新股申购方式（1 = 现金申购, 2 = 融资申购），用作下拉框的选项
 */
public class PayType {
	public int type;
	public String name;

	public PayType(int type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
