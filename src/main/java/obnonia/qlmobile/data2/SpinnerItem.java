/*
 * Pairs an int value with a label; toString returns the label, so a spinner shows it.
 */
package obnonia.qlmobile.data2;

/**
 * 下拉框选项：显示名称和对应的值
 */
public class SpinnerItem {
	public int value;
	public String name;

	public SpinnerItem(int value, String name) {
		this.value = value;
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
