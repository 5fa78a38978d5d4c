/*
 * Pairs a display label with an integer value, both public.
 */
package obnonia.qlmobile.trade.request;

public class LabeledValue {
	public int value;
	public String label;

	public LabeledValue(String label, int value) {
		this.value = value;
		this.label = label;
	}
}
