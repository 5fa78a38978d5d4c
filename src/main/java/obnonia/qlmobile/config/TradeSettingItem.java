/*
 * One trade-settings entry; its strings start empty rather than null, and its flags start false.
 */
package obnonia.qlmobile.config;

// 交易设置(f_121)的一项
public class TradeSettingItem {
	public boolean hasAccountList;
	public int xysy;
	public String name = "";
	public boolean perAccount;
	public String contentFile = "";
	public boolean tableRow3Visible;
}
