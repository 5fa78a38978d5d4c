/*
 * Name and value string pair whose toString returns only the value, so lists and views show just
 * that field.
 */
package obnonia.qlmobile.data2;

public class NamedValue {
	public String name;
	public String value;

	@Override
	public String toString() {
		return value;
	}

}
