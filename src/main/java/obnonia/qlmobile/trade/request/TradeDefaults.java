/*
 * Plain holder for trading parameters, filled by TradeParamsProvider; the initializers give the
 * starting values.
 */
package obnonia.qlmobile.trade.request;

public class TradeDefaults {
	public int marketType = 0;
	public int accountType = 1;
	public int decimals = 1;
	public int flag = 0;
	public String account = new String();
	public String accountName = new String();
}
