/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the margin (融资融券) business of sessions logged in with the
 * margin account attribute (login field 24 = 5; only the accounts given credit, CLIENTS, may log in so), answered from
 * each account's credit state kept here (credit line, financing debts by bill, shares owed by short sales) and the
 * account itself (Account: cash, holdings, orders). Credit orders (146/27, side 21: 48 融资买入, 49 融券卖出, 50 买券还券,
 * 51 卖券还款; a 融资买入 owes the cost of its deals) and the most one may order (146/26, 25 the credit line left;
 * side 53 the shares 直接还券 may return), today's orders named by their business (146/3), direct share return
 * (146/132), the credit holdings (146/111, and
 * 146/10 in these sessions; 22 the quantity that may move out), the credit assets (146/115), the financing bills
 * (146/124), direct repayment (146/131: cash repays the bills, one by its number or the oldest first), collateral
 * transfer (146/135, 29 direction: 1 shares of the normal account into the credit account, 2 back), the normal
 * account's shares (146/138) and its shareholder accounts (146/145). The
 * credit account's shares are the account's holdings (Account); the normal account's are kept here. Prices come
 * from the quote stand-in's market (quoteserver.Prices, through Account). Other requests go on to the other desks.
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MarginDesk implements TradeServer.Desk {
	static final long LINE = 5000000000L; // the credit line of every margin account: 500000 yuan
	// the accounts given credit: only they log in as margin accounts (TradeServer.login)
	static final java.util.Set<String> CLIENTS = new java.util.HashSet<String>(java.util.Arrays.asList("10001"));
	// the credit orders' businesses by side (field 21) 48-51
	static final String[] BUSINESS = { "融资买入", "融券卖出", "买券还券", "卖券还款" };

	/** one account's credit: financing bills (bill no. -> {amount owed, order no., 1 once settled}) and shares owed by code */
	static class Credit {
		final Map<Integer, long[]> bills = new LinkedHashMap<Integer, long[]>();
		final Map<String, long[]> shorts = new LinkedHashMap<String, long[]>(); // code -> {market, shares}
		long proceeds; // short sale money, held as collateral
		int moves; // collateral transfers made
		final List<Account.Holding> normal = new ArrayList<Account.Holding>(); // the normal account's shares
		final Map<Integer, String> business = new HashMap<Integer, String>(); // credit order no. -> its business

		long financed() {
			long sum = 0;
			for (long[] b : bills.values()) {
				sum += b[0];
			}
			return sum;
		}

		long shortValue() throws Account.Refused {
			long sum = 0;
			for (Map.Entry<String, long[]> e : shorts.entrySet()) {
				sum += Account.lastPrice((int) e.getValue()[0], e.getKey()) * e.getValue()[1];
			}
			return sum;
		}
	}

	private final TradeServer server;
	private final Map<String, Credit> credits = new HashMap<String, Credit>();

	MarginDesk(TradeServer server) {
		this.server = server;
	}

	private Credit credit(Account a) {
		Credit c = credits.get(a.id);
		if (c == null) {
			c = new Credit();
			credits.put(a.id, c);
		}
		return c;
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		int sub = c.head.childType;
		if (!c.margin() || c.head.mainType != 146 || !(sub == 3 || sub == 10 || sub == 111 || sub == 115 || sub == 124 || sub == 131 || sub == 135
				|| sub == 138 || sub == 145 || sub == 132 || sub == 26 && c.req.getInt(21) == 53
				|| (sub == 26 || sub == 27) && c.req.getInt(21) >= 48 && c.req.getInt(21) <= 51)) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		try {
			synchronized (a) {
				a.match();
				settle(a, credit(a));
				c.reply(answer(c, a, credit(a), sub));
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
		}
		return true;
	}

	private byte[] answer(TradeServer.Call c, Account a, Credit cr, int sub) throws Account.Refused {
		switch (sub) {
		case 10:
		case 111: { // the credit holdings (AccountDesk's columns), 22 the quantity a collateral transfer may move out
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Holding h : a.holdings) {
				long last = AccountDesk.lastPrice(h), value = last * h.quantity;
				rows.add(new Object[] { rows.size() + 1, h.code, h.name, String.valueOf(h.market),
						Account.price(h.cost / h.quantity), String.valueOf(h.quantity), String.valueOf(h.available),
						Account.money(value), Account.money(value - h.cost),
						String.format("%.2f", (value - h.cost) * 100.0 / h.cost), (int) (last / 10),
						String.valueOf(Account.currencyOf(h.market)), String.valueOf(h.available) });
			}
			return TradeServer.table(new int[] { 7, 8, 17, 9, 23, 24, 25, 26, 27, 28, 30, 31, 22 }, "isssssssssiss", rows);
		}
		case 115: {
			long used = cr.financed() + cr.shortValue();
			long collateral = a.cash(Account.RMB)[0];
			for (Account.Holding h : a.holdings) {
				if (h.market == Account.SH || h.market == Account.SZ) {
					collateral += AccountDesk.lastPrice(h) * h.quantity;
				}
			}
			String ratio = used == 0 ? "-" : String.format("%.2f%%", collateral * 100.0 / used);
			// 21 line, 22 line left, 23 financing owed, 24 cash available, 25 collateral value, 26 maintenance ratio,
			// 27 shorts' value, 41 interest owed
			return TradeServer.table(new int[] { 6, 21, 22, 23, 24, 25, 26, 27, 41 }, "issssssss", new Object[] {
					Account.RMB, Account.money(LINE), Account.money(LINE - used), Account.money(cr.financed()),
					Account.money(a.available(Account.RMB)), Account.money(collateral), ratio,
					Account.money(cr.shortValue()), Account.money(0) });
		}
		case 124: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<Integer, long[]> e : cr.bills.entrySet()) {
				Account.Order o = a.findOrder((int) e.getValue()[1]);
				rows.add(new Object[] { String.valueOf(o.no), String.valueOf(e.getKey()), o.code, o.name,
						Account.money(e.getValue()[0]), Account.money(e.getValue()[0]), Account.money(0), o.date, o.market });
			}
			// 26 owed, 28 interest, 62 to repay (owed and interest), 61 the date, 7 the market (its shareholder account)
			return TradeServer.table(new int[] { 10, 40, 8, 9, 62, 26, 28, 61, 7 }, "ssssssssi", rows);
		}
		case 3: { // today's orders (StockDesk's columns), the credit ones named by their business, 11/12 the page
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Order o : a.orders) {
				if (o.date.equals(Account.today())) {
					String name = cr.business.containsKey(o.no) ? cr.business.get(o.no) : o.side == 1 ? "买入" : "卖出";
					rows.add(new Object[] { a.shareholders.get(o.market), o.market, o.code, o.name, o.no, o.side, name,
							o.quantity, Account.price(o.price), o.dealt, o.status(), o.date, o.time });
				}
			}
			int from = Math.min(rows.size(), Math.max(0, c.req.getInt(11)));
			int to = c.req.getInt(12) <= 0 ? rows.size() : Math.min(rows.size(), from + c.req.getInt(12));
			return TradeServer.table(new int[] { 5, 7, 8, 9, 10, 20, 21, 38, 39, 40, 41, 43, 44 }, "sisssisssssss",
					rows.subList(from, to));
		}
		case 131:
			return repay(c, a, cr);
		case 135:
			return transfer(c, a, cr);
		case 145: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<Integer, String> e : a.shareholders.entrySet()) {
				rows.add(new Object[] { String.valueOf(e.getKey()), e.getValue() });
			}
			return TradeServer.table(new int[] { 7, 5 }, "ss", rows);
		}
		case 138: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Holding h : cr.normal) {
				rows.add(new Object[] { h.code, h.name, String.valueOf(h.market), String.valueOf(h.quantity),
						String.valueOf(h.available) });
			}
			return TradeServer.table(new int[] { 8, 17, 9, 24, 22 }, "sssss", rows);
		}
		case 132:
			return returnShares(c, a, cr);
		case 26: {
			int side = c.req.getInt(21);
			int market = StockDesk.market(c.req.getInt(7), c.req.getString(8));
			long price = Account.units(c.req.getString(20));
			long max;
			if (side == 53) { // 直接还券: the shares held that repay the short sale's debt; 26 the shares owed, 31 the cash
				Account.Holding h = a.holding(market, c.req.getString(8));
				long[] s = cr.shorts.get(c.req.getString(8));
				long owed = s == null ? 0 : s[1];
				max = Math.min(owed, h == null ? 0 : h.available);
				return TradeServer.table(new int[] { 8, 23, 26, 31 }, "siss", new Object[] { c.req.getString(8), (int) max,
						String.valueOf(owed), Account.money(a.available(Account.RMB)) });
			} else if (side == 51) {
				Account.Holding h = a.holding(market, c.req.getString(8));
				max = h == null ? 0 : h.available;
			} else {
				long money = side == 50 ? a.available(Account.RMB) : LINE - cr.financed() - cr.shortValue();
				max = price <= 0 ? 0 : money / price / 100 * 100;
			}
			// 25 the credit line left (可融额度)
			return TradeServer.table(new int[] { 8, 23, 31, 25 }, "siss", new Object[] { c.req.getString(8), (int) max, max,
					Account.money(LINE - cr.financed() - cr.shortValue()) });
		}
		default:
			return order(c, a, cr);
		}
	}

	// a financing bill whose buy is done (dealt, or cancelled) owes the cost of its deals: the rest of the money lent at
	// the order's price goes back to the broker
	private static void settle(Account a, Credit cr) throws Account.Refused {
		for (java.util.Iterator<long[]> i = cr.bills.values().iterator(); i.hasNext();) {
			long[] b = i.next();
			Account.Order o = a.findOrder((int) b[1]);
			if (b[2] == 0 && !o.open()) {
				long cost = 0;
				for (Account.Deal d : a.deals) {
					cost += d.orderNo == o.no ? d.price * d.quantity : 0;
				}
				long back = o.price * o.quantity - cost;
				a.cash(Account.RMB)[0] -= back;
				b[0] = Math.max(0, b[0] - back);
				b[2] = 1;
				if (b[0] == 0) {
					i.remove();
				}
			}
		}
	}

	// direct repayment: the cash repays one bill (field 10 its number, 21 = 1) or the oldest bills first
	private byte[] repay(TradeServer.Call c, Account a, Credit cr) throws Account.Refused {
		long amount = Account.units(c.req.getString(23));
		String bill = c.req.getString(10);
		if (amount <= 0 || amount > a.available(Account.RMB)) {
			throw new Account.Refused("可用资金不足");
		}
		long paid = 0;
		for (java.util.Iterator<Map.Entry<Integer, long[]>> i = cr.bills.entrySet().iterator(); i.hasNext()
				&& paid < amount;) {
			Map.Entry<Integer, long[]> e = i.next();
			if (c.req.getInt(21) == 1 && !String.valueOf(e.getKey()).equals(bill)) {
				continue;
			}
			long r = Math.min(amount - paid, e.getValue()[0]);
			e.getValue()[0] -= r;
			paid += r;
			if (e.getValue()[0] == 0) {
				i.remove();
			}
		}
		if (paid == 0) {
			throw new Account.Refused("无可偿还的融资负债");
		}
		a.cash(Account.RMB)[0] -= paid;
		return TradeServer.table(new int[] { 19 }, "s", new Object[] { "还款成功，还款金额：" + Account.money(paid) });
	}

	// direct share return (8 code, 21 quantity): shares held in the credit account repay the short sale's debt
	private byte[] returnShares(TradeServer.Call c, Account a, Credit cr) throws Account.Refused {
		String code = c.req.getString(8);
		long qty = Long.parseLong(c.req.getString(21).trim());
		long[] s = cr.shorts.get(code);
		if (s == null || s[1] < qty || qty <= 0) {
			throw new Account.Refused("融券负债不足");
		}
		Account.Holding h = a.holding((int) s[0], code); // the market the shares were borrowed on
		if (h == null || h.available < qty) {
			throw new Account.Refused("可还数量不足");
		}
		h.cost -= h.cost * qty / h.quantity;
		h.quantity -= qty;
		h.available -= qty;
		if (h.quantity == 0) {
			a.holdings.remove(h);
		}
		s[1] -= qty;
		if (s[1] == 0) {
			cr.shorts.remove(code);
		}
		return TradeServer.table(new int[] { 10 }, "s", new Object[] { "HQ" + ++cr.moves });
	}

	// collateral transfer of shares (8 code, 21 quantity, 29 direction, 30 the normal account's password) between the
	// normal and the credit account
	private byte[] transfer(TradeServer.Call c, Account a, Credit cr) throws Account.Refused {
		String code = c.req.getString(8);
		long qty = Long.parseLong(c.req.getString(21).trim());
		boolean in = c.req.getInt(29) == 1;
		if (in && !a.password.equals(c.req.getString(30))) { // shares leave the normal account on its password
			throw new Account.Refused("交易密码错误");
		}
		List<Account.Holding> from = in ? cr.normal : a.holdings, to = in ? a.holdings : cr.normal;
		Account.Holding h = null;
		for (Account.Holding x : from) {
			h = x.code.equals(code) ? x : h;
		}
		if (h == null || h.available < qty || qty <= 0) {
			throw new Account.Refused("可划转数量不足");
		}
		long cost = h.cost * qty / h.quantity;
		h.quantity -= qty;
		h.available -= qty;
		h.cost -= cost;
		if (h.quantity == 0) {
			from.remove(h);
		}
		Account.Holding t = null;
		for (Account.Holding x : to) {
			t = x.code.equals(code) ? x : t;
		}
		if (t == null) {
			t = new Account.Holding();
			t.market = h.market;
			t.code = code;
			t.name = h.name;
			to.add(t);
		}
		t.quantity += qty;
		t.available += qty;
		t.cost += cost;
		return TradeServer.table(new int[] { 10 }, "s", new Object[] { "HZ" + ++cr.moves });
	}

	// a credit order, dealt through the account as a normal buy or sell, with the credit moves around it
	private byte[] order(TradeServer.Call c, Account a, Credit cr) throws Account.Refused {
		int side = c.req.getInt(21);
		String code = c.req.getString(8);
		int market = StockDesk.market(c.req.getInt(7), code);
		long price = Account.units(c.req.getString(20));
		long qty = c.req.getInt(23);
		long owed = cr.financed() + cr.shortValue();
		Account.Order o;
		if (side == 48 || side == 49) {
			if (owed + price * qty > LINE) {
				throw new Account.Refused("信用额度不足");
			}
		}
		if (side == 48) { // the broker lends the money of the buy at its price, the deal's cost once it is dealt (settle)
			a.cash(Account.RMB)[0] += price * qty;
			o = a.order(market, code, 1, price, qty);
			cr.bills.put(o.no, new long[] { price * qty, o.no, 0 });
			settle(a, cr);
		} else if (side == 49) { // the broker lends the shares, which are sold
			Account.Holding h = a.holding(market, code);
			if (h == null) {
				h = new Account.Holding();
				h.market = market;
				h.code = code;
				h.name = quoteserver.Prices.name(Account.quoteMarket(market), code);
				a.holdings.add(h);
			}
			h.quantity += qty;
			h.available += qty;
			h.cost += price * qty;
			long before = a.cash(Account.RMB)[0];
			o = a.order(market, code, 2, price, qty);
			cr.proceeds += a.cash(Account.RMB)[0] - before;
			long[] s = cr.shorts.get(code);
			cr.shorts.put(code, new long[] { market, (s == null ? 0 : s[1]) + qty });
		} else if (side == 50) { // shares bought go back to the broker
			long[] s = cr.shorts.get(code);
			if (s == null || s[1] < qty) {
				throw new Account.Refused("融券负债不足");
			}
			o = a.order(market, code, 1, price, qty);
			Account.Holding h = a.holding(market, code);
			h.quantity -= o.dealt;
			h.available -= o.dealt;
			s[1] -= o.dealt;
			if (s[1] == 0) {
				cr.shorts.remove(code);
			}
		} else { // 51: the money of a sale repays the financing bills, oldest first
			long before = a.cash(Account.RMB)[0];
			o = a.order(market, code, 2, price, qty);
			long repay = Math.min(a.cash(Account.RMB)[0] - before, cr.financed());
			a.cash(Account.RMB)[0] -= repay;
			for (java.util.Iterator<long[]> i = cr.bills.values().iterator(); i.hasNext() && repay > 0;) {
				long[] b = i.next();
				long r = Math.min(repay, b[0]);
				b[0] -= r;
				repay -= r;
				if (b[0] == 0) {
					i.remove();
				}
			}
		}
		cr.business.put(o.no, BUSINESS[side - 48]);
		return TradeServer.table(new int[] { 10, 8, 9 }, "sss", new Object[] { o.no, o.code, o.name });
	}
}
