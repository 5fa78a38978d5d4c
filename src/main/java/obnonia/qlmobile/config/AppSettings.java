/*
 * Order-entry settings: four boolean switches, plus a list of trade types that display by name.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

// 下单设置(通用)
public class AppSettings {
	public static class TradeTypeItem {
		public int code;
		public String name;

		/**
		 * Returns only the name, so a list widget showing these items shows the name and not the
		 * code.
		 */
		public String toString() {
			return name;
		}
	}

	public boolean needFeeQuery;
	public boolean needUsFeeQuery;
	public boolean availNumTipEnabled;
	public boolean turnoverEnabled;
	public ArrayList<TradeTypeItem> tradeTypes = new ArrayList<TradeTypeItem>();
	public String tradeTypeHelp = "";
}
