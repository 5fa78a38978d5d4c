/*
 * Holds a host name together with its port, which is kept as unparsed text.
 */
package obnonia.qlmobile.data2;

public class HostPort {
	public String hostName;
	public String portText;

}
