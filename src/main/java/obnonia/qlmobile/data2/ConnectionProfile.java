/*
 * Plain mutable holder that groups connection settings: string alias, address, label, token and
 * note, plus an integer port.
 */
package obnonia.qlmobile.data2;

/* ===================================================================
 * 连接信息包
 * =================================================================== */
public class ConnectionProfile {

	public String alias;
	public String address;
	public int port;
	public String label;
	public String token;

	public String note;

}
