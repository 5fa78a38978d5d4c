/*
 * Deposit and withdrawal settings kept as plain lists. accountsByType groups AccountItem entries
 * by depositType, and nothing here keeps that map in step with the flat accounts list, so whoever
 * fills one fills the other.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;
import java.util.HashMap;

// 款项存取设置
public class TradeData {
	public static class TypeItem {
		public int type;
		public String name;
	}

	public static class AccountItem {
		public int depositType;
		public String account;
	}

	public static class MoneyItem {
		public int type;
		public String name;
	}

	public ArrayList<TypeItem> depositTypes = new ArrayList<TypeItem>();
	public ArrayList<AccountItem> accounts = new ArrayList<AccountItem>();
	public ArrayList<MoneyItem> moneyTypes = new ArrayList<MoneyItem>();
	public HashMap<Integer, ArrayList<AccountItem>> accountsByType = new HashMap<Integer, ArrayList<AccountItem>>();
}
