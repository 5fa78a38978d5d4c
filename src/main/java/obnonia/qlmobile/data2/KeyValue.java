/*
 * Mutable string key and value pair with no behavior of its own.
 */
package obnonia.qlmobile.data2;

public class KeyValue {
	public String key;
	public String value;

}
