/*
 * Plain data holder with five public string fields describing one account; it has no behavior of
 * its own.
 */
package obnonia.qlmobile.data2;

/* ===================================================================
 * 账户信息包
 * =================================================================== */
public class AccountInfo {
	public String accountId;
	public String ownerName;
	public String branch;
	public String city;
	public String memo;

}
