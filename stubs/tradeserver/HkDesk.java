/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the HK mode's business, from the account's state (Account).
 * The risk disclosure accepted after login (146/206); Hong Kong stocks on the HK sub-account (market 9, HKD): quote
 * (146/20), funds of the order form (146/2 via AccountDesk), the most that can be bought or sold (146/26), order
 * (146/32), modify (146/31: the order is cancelled and placed again at the new price and quantity), today's orders
 * (146/7), deals (146/8) and cancel (146/28). Connect (Shanghai and Shenzhen stocks from Hong Kong, markets 12 and 128,
 * in RMB): the quote asked with market 0 is Shanghai's for a 6... code, else Shenzhen's, orders go by 146/171; 146/34
 * the fee schedule. HK cash in and out (146/81): between the account's bank and its cash, out only to the account's
 * card of that currency (20 bank id, 22 card no., as 146/80 lists it); the banks it can go out to (146/80); today's and
 * past moves (146/83, /82: cash in and out, and bank transfers as such); the HK bank transfer's balance (146/45, the
 * transfer itself is StockDesk's 146/41).
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class HkDesk implements TradeServer.Desk {
	// the board lot of every market here
	static final int LOT = quoteserver.Prices.LOT;
	// the broker's commission rate
	static final double FEE_RATE = 0.0003;

	// the accounts that accepted the risk disclosure
	final Set<String> accepted = new HashSet<String>();
	// the order type (field 60) of each order, by order no.
	final Map<Integer, Integer> orderTypes = new TreeMap<Integer, Integer>();

	HkDesk(TradeServer server) {
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		if (!mine(c.head.mainType, c.head.childType)) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		// every request but the risk disclosure's carries the customer no. of the login (the balance, 45, its certificate
		// no.); HK orders and their most, the HK sub-account (5)
		if (c.head.childType != 206 && !(c.head.childType == 45 ? a.certificateNo().equals(c.req.getString(2))
				: a.customerNo().equals(c.req.getString(16)))
				|| (c.head.childType == 32 || c.head.childType == 26) && c.req.getInt(7) == Account.HK
						&& !c.req.getString(5).equals(a.shareholders.get(Account.HK))) {
			c.refuse("客户号或股东账号不符");
			return true;
		}
		try {
			switch (c.head.childType) {
			case 206:
				accepted.add(a.id);
				c.reply(TradeServer.table(new int[] { 1, 60 }, "ss", new Object[] { a.id, "已接受风险披露说明" }));
				return true;
			case 20:
				c.reply(quote(c.req.getInt(7), c.req.getString(8)));
				return true;
			case 26:
				c.reply(maximum(a, c.req.getInt(7), c.req.getString(8), c.req.getInt(21), c.req.getString(20)));
				return true;
			case 32: {
				Account.Order o = a.order(c.req.getInt(7), c.req.getString(8), c.req.getInt(20),
						Account.units(c.req.getString(22)), c.req.getInt(21));
				orderTypes.put(o.no, c.req.getInt(23));
				c.reply(TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) }));
				return true;
			}
			case 31: {
				Account.Order o;
				synchronized (a) {
					Account.Order old = a.findOrder(Integer.parseInt(c.req.getString(10).trim()));
					Account.onGrid(old.market, old.code, Account.units(c.req.getString(22))); // off the grid: the order stays
					a.cancel(old.no);
					o = a.order(old.market, old.code, old.side, Account.units(c.req.getString(22)), c.req.getInt(21));
					orderTypes.put(o.no, orderTypes.containsKey(old.no) ? orderTypes.get(old.no) : 0);
				}
				c.reply(TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) }));
				return true;
			}
			case 171: {
				Account.Order o = a.order(c.req.getInt(7), c.req.getString(8), c.req.getInt(21),
						Account.units(c.req.getString(20)), c.req.getInt(23));
				c.reply(TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) }));
				return true;
			}
			case 34: {
				// 7 market, 6 currency, 21 fee kind, 22 rate, 23 least, 24 most, 20 its name
				List<Object[]> rows = new ArrayList<Object[]>();
				for (int m : new int[] { Account.HK, Account.HGT, Account.SGT }) {
					rows.add(new Object[] { m, Account.currencyOf(m), 1, String.valueOf(FEE_RATE), "3.00", "0", "佣金" });
				}
				c.reply(TradeServer.table(new int[] { 7, 6, 21, 22, 23, 24, 20 }, "iiissss", rows));
				return true;
			}
			case 80: {
				// the banks cash can go out to (51 = 1), a card per currency: 20 account, 21 bank, 22 currency name, 6
				// currency, 15 card no., 23 bank id
				List<Object[]> rows = new ArrayList<Object[]>();
				for (int currency : a.bank.keySet()) {
					rows.add(new Object[] { a.id, "工商银行", currencyName(currency), currency, card(a, currency), 1 });
				}
				c.reply(TradeServer.table(new int[] { 20, 21, 22, 6, 15, 23 }, "sssisi", rows));
				return true;
			}
			case 45:
				// the HK transfer form's balance: 6 currency; 73 the cash that can go out
				c.reply(TradeServer.table(new int[] { 6, 73 }, "is",
						new Object[] { c.req.getInt(6), Account.money(a.available(c.req.getInt(6))) }));
				return true;
			case 81: {
				// HK cash (51: 0 in from the bank, 1 out to it): 6 currency, 33 amount; reply 35 serial no.
				if (c.req.getInt(51) == 1
						&& (!c.req.getString(20).equals("1") || !c.req.getString(22).equals(card(a, c.req.getInt(6))))) {
					throw new Account.Refused("取款银行帐号不正确");
				}
				Account.Transfer t = a.transfer(c.req.getInt(6), Account.units(c.req.getString(33)), c.req.getInt(51) == 0);
				t.cash = true;
				c.reply(TradeServer.table(new int[] { 35, 33, 6 }, "ssi", new Object[] { String.valueOf(t.serial),
						Account.money(t.amount), t.currency }));
				return true;
			}
			case 82:
			case 83: {
				// HK cash in and out (and bank transfers), today's (83) or between 53 and 54 (82): 43 date, 35 serial no., 21
				// business, 6 currency, 33 amount
				List<Object[]> rows = new ArrayList<Object[]>();
				for (Account.Transfer t : a.transfers) {
					if (c.head.childType == 83 ? t.date.equals(Account.today())
							: Account.within(t.date, c.req.getString(53), c.req.getString(54))) {
						rows.add(new Object[] { t.date, String.valueOf(t.serial),
								t.cash ? (t.toAccount ? "存入" : "取出") : (t.toAccount ? "银行转证券" : "证券转银行"), t.currency,
								Account.money(t.amount) });
					}
				}
				c.reply(TradeServer.table(new int[] { 43, 35, 21, 6, 33 }, "sssis", rows));
				return true;
			}
			case 7:
				c.reply(orders(a));
				return true;
			case 8:
				c.reply(deals(a));
				return true;
			case 28:
				a.cancel(Integer.parseInt(c.req.getString(10).trim()));
				c.reply(TradeServer.table(new int[] { 10 }, "s", new Object[] { c.req.getString(10) }));
				return true;
			default:
				return false;
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
			return true;
		} catch (NumberFormatException e) {
			c.refuse("委托编号不正确");
			return true;
		}
	}

	static boolean mine(int main, int sub) {
		return main == 146 && ",206,20,26,32,31,7,8,28,171,34,80,81,82,83,45,".contains("," + sub + ",");
	}

	// 9 name, 7 market, 31 stock type, 21 previous close, 25 latest, 6 currency, 15 its name, 35 lot size, 29/30 the
	// price limits (10% either side of the previous close); five bids (40, 42 ... 48, volumes 41 ... 49) and asks
	// (50 ... 58, 51 ... 59), the market's book (as the quote stand-in sends it)
	static byte[] quote(int market, String code) throws Account.Refused {
		if (market == 0) {
			market = code.trim().startsWith("6") ? Account.HGT : Account.SGT;
		}
		String name = quoteserver.Prices.name(Account.quoteMarket(market), code);
		long[] q = quoteserver.Prices.quote(Account.quoteMarket(market), code);
		if (name == null) {
			throw new Account.Refused("证券代码不存在：" + code);
		}
		int currency = Account.currencyOf(market);
		int[] keys = new int[30];
		Object[] row = new Object[30];
		String types = "siississsi";
		int[] head = { 9, 7, 31, 21, 25, 6, 15, 29, 30, 35 };
		long cent = market == Account.HGT || market == Account.SGT ? 100 : 1; // Connect's A shares on the 0.01 tick
		Object[] values = { name, market, 0, Account.price(q[0]), Account.price(q[4]), currency, currencyName(currency),
				Account.price((q[0] * 11 / 10 + cent / 2) / cent * cent), Account.price((q[0] * 9 / 10 + cent / 2) / cent * cent), LOT };
		System.arraycopy(head, 0, keys, 0, 10);
		System.arraycopy(values, 0, row, 0, 10);
		long[] book = quoteserver.Prices.book(Account.quoteMarket(market), code, 5);
		for (int k = 0; k < 5; k++) {
			keys[10 + 4 * k] = 40 + 2 * k;
			row[10 + 4 * k] = Account.price(book[2 * k]);
			keys[11 + 4 * k] = 41 + 2 * k;
			row[11 + 4 * k] = String.valueOf(book[2 * k + 1]);
			keys[12 + 4 * k] = 50 + 2 * k;
			row[12 + 4 * k] = Account.price(book[10 + 2 * k]);
			keys[13 + 4 * k] = 51 + 2 * k;
			row[13 + 4 * k] = String.valueOf(book[11 + 2 * k]);
			types += "ssss";
		}
		return TradeServer.table(keys, types, row);
	}

	// the account's bank card of that currency
	static String card(Account a, int currency) {
		return "62220200" + a.id + currency;
	}

	static String currencyName(int currency) {
		return currency == Account.HKD ? "港币" : currency == Account.USD ? "美元" : "人民币";
	}

	// buy (21 = 1): 31 the money available, 23 the whole lots it buys at the price (20); sell: 23 the quantity available
	static byte[] maximum(Account a, int market, String code, int side, String price) {
		synchronized (a) {
			if (side == 1) {
				long money = a.available(Account.currencyOf(market));
				double p = price.trim().matches("[0-9]*\\.?[0-9]+") ? Double.parseDouble(price) : 0;
				return TradeServer.table(new int[] { 31, 23 }, "si",
						new Object[] { Account.money(money), p > 0 ? (int) (money / 10000.0 / p / LOT) * LOT : 0 });
			}
			Account.Holding h = a.holding(market, code);
			return TradeServer.table(new int[] { 23 }, "i", new Object[] { h == null ? 0 : (int) h.available });
		}
	}

	// today's orders: 10 no., 8 code, 9 name, 20 side, 7 market, 38 quantity, 39 price, 42 dealt, 41 status,
	// 60 order type, 49 1 when it can no longer be modified, 6 currency, 11 date, 12 time
	byte[] orders(Account a) {
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (a) {
			for (Account.Order o : a.orders) {
				if (o.date.equals(Account.today())) {
					rows.add(new Object[] { String.valueOf(o.no), o.code, o.name, o.side, o.market, (int) o.quantity,
							Account.price(o.price), (int) o.dealt, o.status(),
							orderTypes.containsKey(o.no) ? orderTypes.get(o.no) : 0, o.open() ? 0 : 1,
							String.valueOf(Account.currencyOf(o.market)), o.date, o.time });
				}
			}
		}
		return TradeServer.table(new int[] { 10, 8, 9, 20, 7, 38, 39, 42, 41, 60, 49, 6, 11, 12 }, "sssiiisisiisss",
				rows);
	}

	// today's deals: 13 deal no., 10 order no., 8 code, 9 name, 20 side, 7 market, 38 quantity, 39 price, 11, 12
	static byte[] deals(Account a) {
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (a) {
			for (Account.Deal d : a.deals) {
				if (d.date.equals(Account.today())) {
					rows.add(new Object[] { String.valueOf(d.no), String.valueOf(d.orderNo), d.code, d.name, d.side,
							d.market, (int) d.quantity, Account.price(d.price), d.date, d.time });
				}
			}
		}
		return TradeServer.table(new int[] { 13, 10, 8, 9, 20, 7, 38, 39, 11, 12 }, "ssssiiisss", rows);
	}
}
