/*
 * Two selection holders for the deposit screens. AccountItem.clear() zeroes the ids and empties
 * the names, while MoneyItem has no reset.
 */
package obnonia.qlmobile.model;

/**
 * 存取款界面选中的币种和银行账户
 */
public class TradeItems {

	// 币种
	public static class MoneyItem {
		public int id;
		public String name = new String();
	}

	// 银行账户
	public static class AccountItem {
		public int moneyId;
		public int bankId;
		public String bankName = new String();
		public String bankAccount = new String();

		public void clear() {
			moneyId = 0;
			bankId = 0;
			bankName = "";
			bankAccount = "";
		}
	}
}
