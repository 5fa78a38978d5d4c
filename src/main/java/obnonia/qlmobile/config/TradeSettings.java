/*
 * Holds the trade-settings entries in list order, starting empty.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

public class TradeSettings {
	public ArrayList<TradeSettingItem> items = new ArrayList<TradeSettingItem>();
}
