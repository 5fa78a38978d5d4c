/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the A-share business, answered from the account's state
 * (Account). The stock (146/20: name, market, prices and the five bid/ask levels of the quote stand-in's book), the
 * most one can buy or sell (146/26; a sell and a NEEQ sell what is held, a buy with no price none), orders (146/27: a
 * limit price off the price grid is refused; a buy freezes its money, a sell its shares; dealt at once when the price
 * allows; a market order (field 22 sent) at once at the best opposite price of the market; 行权, 回售 and
 * 转股 (field 21: 39, 64, 9) booked as orders of that business that wait, of what is held), the cancel list and cancels (146/7,
 * 146/28), today's and earlier orders and deals (146/3, /4, /5, /6), funds and fund flow (146/8, /9: the RMB moves), delivery
 * (146/16), the bank cards (146/40, /90), bank transfers (146/41; bank to securities with the bank password, field
 * 14), the bank balance (146/43, with the bank password), the bank transfer records (146/44) and the NEEQ (三板) orders
 * (146/100 order with its 约定号 24 and 席位 25, field 22 its type: 130/131 意向, 132/133 定价, 134/135 成交确认, even a buy, odd a sell; 146/101
 * cancel, 146/102 own open orders, 146/103 the open NEEQ orders of every account as the quotes, of the code (8) and
 * type (22, 0 all) asked). Dates in the requests may be yyyy/MM/dd or yyyyMMdd.
 * New shares (新股): today's new issues (146/115, the market's: quoteserver.Prices.NEW_ISSUES) with the account's quota in each market
 * (1000 shares per RMB 10000 of Shanghai holdings, 500 per RMB 5000 of Shenzhen, at the previous close, less today's
 * subscriptions there); a buy of an
 * issue's code at its issue price is a subscription within the quota, in whole lots (146/20, /26, /27), recorded
 * here per account and listed with its lots won (146/137: one lot of each subscription); 146/204 gives up won shares
 * of a subscription of the code that has them left.
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StockDesk implements TradeServer.Desk {
	// orders: 5 shareholder acct, 7 market, 8 code, 9 name, 10 order no., 20 direction, 21 its name, 38 quantity,
	// 39 price, 40 dealt, 41 status, 43 date, 44 time
	private static final int[] ORDER = { 5, 7, 8, 9, 10, 20, 21, 38, 39, 40, 41, 43, 44 };
	// deals: 5, 7, 8, 9, 10 order no., 20, 21, 22 deal no., 23 price, 24 quantity, 25 amount, 43 date, 44 time
	private static final int[] DEAL = { 5, 7, 8, 9, 10, 20, 21, 22, 23, 24, 25, 43, 44 };
	// money moves: 43 date, 44 time, 21 business, 8 code, 9 name, 6 currency, 23 amount, 24 balance after
	private static final int[] FLOW = { 43, 44, 21, 8, 9, 6, 23, 24 };
	// transfers: 43 date, 44 time, 35 serial no., 21 business, 6 currency, 33 amount, 41 status
	private static final int[] TRANSFER = { 43, 44, 35, 21, 6, 33, 41 };

	// today's new issues: code, name, market, issue price, the most one account may subscribe, lot (the market's)
	private static final Object[][] ISSUES = quoteserver.Prices.NEW_ISSUES;
	// the subscriptions by account: order no., the issue, quantity, lots won given up, date
	private final Map<String, List<Object[]>> subscriptions = new HashMap<String, List<Object[]>>();
	private int nextSubscription = 90000;

	private final TradeServer server;

	StockDesk(TradeServer server) {
		this.server = server;
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		int sub = c.head.childType;
		if (c.head.mainType != 146 || !(sub >= 3 && sub <= 9 || sub == 16 || sub == 20 || sub >= 26 && sub <= 28
				|| sub == 40 || sub == 41 || sub == 43 || sub == 44 || sub == 90 || sub >= 100 && sub <= 103
				|| sub == 115 || sub == 137 || sub == 204)) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		try {
			synchronized (a) {
				a.match();
				c.reply(answer(c, a, sub));
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
		}
		return true;
	}

	private byte[] answer(TradeServer.Call c, Account a, int sub) throws Account.Refused {
		switch (sub) {
		case 20:
			return stock(c.req.getString(8));
		case 26: {
			int market = market(c.req.getInt(7), c.req.getString(8));
			long max;
			Object[] issue = issue(c.req.getString(8));
			if (issue != null) {
				max = Math.min(quota(a, (Integer) issue[2]), (Long) issue[4]);
			} else if (java.util.Arrays.asList(2, 39, 64, 9, 131, 133, 135).contains(c.req.getInt(21))) { // a sell, 行权, 回售, 转股, a NEEQ sell: what is held
				Account.Holding h = a.holding(market, c.req.getString(8));
				max = h == null ? 0 : h.available;
			} else {
				long price = c.req.getString(20).trim().length() == 0 ? 0 : Account.units(c.req.getString(20)); // no price: none
				max = price <= 0 ? 0 : a.available(Account.currencyOf(market)) / price / 100 * 100;
			}
			return TradeServer.table(new int[] { 8, 23, 31 }, "sis", new Object[] { c.req.getString(8), (int) max, max });
		}
		case 27:
			if (issue(c.req.getString(8)) != null) {
				return subscribe(a, issue(c.req.getString(8)), Account.units(c.req.getString(20)), c.req.getInt(23));
			}
		case 100: {
			int market = market(c.req.getInt(7), c.req.getString(8));
			boolean neeq = sub == 100;
			int business = c.req.getInt(neeq ? 22 : 21);
			int side = neeq ? (business % 2 == 0 ? 1 : 2) : business == 1 || business == 2 ? business : 0;
			Account.Order o = a.order(market, c.req.getString(8), side, business,
					Account.units(c.req.getString(neeq ? 21 : 20)),
					c.req.getInt(neeq ? 20 : 23), !neeq && c.req.getString(22).length() > 0);
			if (neeq) {
				o.agreement = c.req.getString(24);
				o.seat = c.req.getString(25);
			}
			return TradeServer.table(new int[] { 10, 8, 9 }, "sss", new Object[] { o.no, o.code, o.name });
		}
		case 28:
		case 101: {
			Account.Order o = a.cancel((int) Long.parseLong("0" + c.req.getString(10).trim()));
			return TradeServer.table(new int[] { 10, 60 }, "ss", new Object[] { o.no, "撤单成功" });
		}
		case 3:
		case 7:
		case 4:
		case 102: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Order o : a.orders) {
				boolean today = o.date.equals(Account.today());
				if (!rmbOrHk(c, o.market)) {
					continue;
				}
				if (sub == 3 && today || sub == 7 && o.open() || sub == 102 && o.open() && o.business >= 130
						|| sub == 4 && within(c, o.date, 31, 32)) {
					rows.add(row(a, o));
				}
			}
			return sub == 102 ? neeq(rows) : TradeServer.table(ORDER, "sisssisssssss", page(c, rows));
		}
		case 103: // the NEEQ quotes: every account's open NEEQ orders of the code and type asked
		default: {
			List<Object[]> rows = new ArrayList<Object[]>();
			String code = c.req.getString(8).trim();
			for (Account other : server.accounts.values()) {
				for (Account.Order o : other.orders) {
					if (o.open() && o.business >= 130 && (code.length() == 0 || o.code.equals(code))
							&& (c.req.getInt(22) == 0 || o.business == c.req.getInt(22))) {
						rows.add(row(other, o));
					}
				}
			}
			return neeq(rows);
		}
		case 5:
		case 6:
		case 16: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Deal d : a.deals) {
				if (rmbOrHk(c, d.market) && (sub == 5 ? d.date.equals(Account.today()) : sub == 6 ? within(c, d.date, 31, 32) : within(c, d.date, 20, 21))) {
					rows.add(new Object[] { a.shareholders.get(d.market), d.market, d.code, d.name, d.orderNo, d.side,
							side(d.side), d.no, Account.price(d.price), d.quantity, Account.money(d.price * d.quantity),
							d.date, d.time });
				}
			}
			return TradeServer.table(DEAL, "sisssisssssss", page(c, rows));
		}
		case 8:
			return AccountDesk.funds(a);
		case 9:
			return TradeServer.table(FLOW, "ssssssss", page(c, flow(a, c)));
		case 40:
		case 90: {
			List<Object[]> rows = new ArrayList<Object[]>();
			// a card per currency: 20 account, 21 bank, 22 card no., 6 currency, 15 its name, 23 type, 42, the password
			// flags 24 query (bank), 25, 26/27 bank to securities (bank, fund), 28/29 back (29: 2 trade password), 30
			for (int currency : a.bank.keySet()) {
				rows.add(new Object[] { a.id, "工商银行", "62220200" + a.id + currency, currency,
						currency == Account.HKD ? "港币" : "人民币", 1, 1, 1, 0, 1, 0, 0, 2, 1 });
			}
			return TradeServer.table(new int[] { 20, 21, 22, 6, 15, 23, 42, 24, 25, 26, 27, 28, 29, 30 }, "sssisiiiiiiiii", rows);
		}
		case 41: {
			if (c.req.getString(13).length() > 0 && !c.req.getString(13).equals(a.password)) {
				throw new Account.Refused("资金密码错误");
			}
			if (c.req.getInt(34) == 1 && !c.req.getString(14).equals(a.bankPassword)) {
				throw new Account.Refused("银行密码错误");
			}
			Account.Transfer t = a.transfer(currency(c), Account.units(c.req.getString(33)), c.req.getInt(34) == 1);
			return TradeServer.table(new int[] { 35, 33, 6 }, "ssi", new Object[] { t.serial, Account.money(t.amount), t.currency });
		}
		case 43: {
			if (!c.req.getString(14).equals(a.bankPassword)) {
				throw new Account.Refused("银行密码错误");
			}
			Long inBank = a.bank.get(currency(c));
			return TradeServer.table(new int[] { 6, 40 }, "is",
					new Object[] { currency(c), Account.money(inBank == null ? 0 : inBank) });
		}
		case 44: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Account.Transfer t : a.transfers) {
				if (!t.cash) { // HK cash in and out are listed by 146/82, 83
					rows.add(new Object[] { t.date, t.time, t.serial, t.toAccount ? "银行转证券" : "证券转银行", t.currency,
							Account.money(t.amount), "成功" });
				}
			}
			return TradeServer.table(TRANSFER, "sssssss", rows);
		}
		case 115: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Object[] i : ISSUES) {
				rows.add(new Object[] { i[0], i[1], i[2], Account.price((Long) i[3]), i[4], quota(a, (Integer) i[2]) });
			}
			return TradeServer.table(new int[] { 8, 9, 7, 39, 38, 62 }, "ssisii", rows);
		}
		case 137:
		case 204: {
			List<Object[]> rows = new ArrayList<Object[]>(), mine = subscriptions(a);
			for (Object[] s : mine) {
				Object[] i = (Object[]) s[1];
				long won = (Long) i[5] - (Long) s[3];
				if (sub == 204 && i[0].equals(c.req.getString(8).trim()) && won > 0) { // one of the code with shares won left
					if (c.req.getInt(22) <= 0 || c.req.getInt(22) > won) {
						throw new Account.Refused("放弃数量不正确，中签数量：" + won);
					}
					s[3] = (Long) s[3] + c.req.getInt(22);
					return TradeServer.table(new int[] { 10, 8, 22 }, "ssi", new Object[] { s[0], i[0], c.req.getInt(22) });
				}
				rows.add(new Object[] { s[0], i[0], i[1], i[2], Account.price((Long) i[3]), s[2], won, s[4] });
			}
			if (sub == 204) {
				throw new Account.Refused("没有中签的申购：" + c.req.getString(8));
			}
			return TradeServer.table(new int[] { 10, 8, 9, 7, 39, 38, 21, 43 }, "sssisiis", rows);
		}
		}
	}

	// an order row in ORDER's columns
	private static Object[] row(Account a, Account.Order o) {
		return new Object[] { a.shareholders.get(o.market), o.market, o.code, o.name, o.no, o.business, side(o.business),
				o.quantity, Account.price(o.price), o.dealt, o.status(), o.date, o.time, o.agreement, o.seat };
	}

	// the NEEQ lists in SanbanRecord's column order (PacketProtocol.parseAnalysisList), from order rows
	private static byte[] neeq(List<Object[]> orders) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Object[] o : orders) {
			rows.add(new Object[] { o[2], o[3], o[5], o[6], o[8], ((Number) o[7]).intValue(), o[0], o[13], o[14], "", "", "", o[11],
					o[12], o[12], o[4], o[8], ((Number) o[7]).intValue(), o[9], o[10] });
		}
		int[] keys = new int[20];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = i + 1;
		}
		return TradeServer.table(keys, "ssissi" + "sssssssssss" + "iss", rows);
	}

	// the stock: 8 code, 9 name, 7 market, 6 currency, 31 type, 21 previous close, 25 latest, 29/30 limit up/down,
	// 40-49 the bids (price, volume) x5, 50-59 the asks, the market's book (as the quote stand-in sends it); a new issue:
	// its issue price, no levels
	private static byte[] stock(String code) throws Account.Refused {
		Object[] issue = issue(code);
		int market = issue != null ? (Integer) issue[2] : market(0, code);
		long last = issue != null ? (Long) issue[3] : Account.lastPrice(market, code);
		long prev = issue != null ? last : quoteserver.Prices.quote(Account.quoteMarket(market), code)[0];
		int[] keys = new int[29];
		Object[] row = new Object[29];
		int[] head = { 8, 9, 7, 6, 31, 21, 25, 29, 30 };
		Object[] values = { code, issue != null ? issue[1] : quoteserver.Prices.name(market, code), market, Account.RMB, 0,
				Account.price(prev), Account.price(last), Account.price((prev * 11 / 10 + 50) / 100 * 100), Account.price((prev * 9 / 10 + 50) / 100 * 100) }; // on the 0.01 tick
		System.arraycopy(head, 0, keys, 0, 9);
		System.arraycopy(values, 0, row, 0, 9);
		long[] book = issue != null ? null : quoteserver.Prices.book(market, code, 5);
		for (int i = 0; i < 20; i++) {
			keys[9 + i] = 40 + i;
			row[9 + i] = issue != null ? "" : i % 2 == 1 ? String.valueOf(book[i]) : Account.price(book[i]);
		}
		return TradeServer.table(keys, "ssiiissssssssssssssssssssssss", row);
	}

	/** today's new issue of this code, or null */
	private static Object[] issue(String code) {
		for (Object[] i : ISSUES) {
			if (i[0].equals(code.trim())) {
				return i;
			}
		}
		return null;
	}

	/** the shares one may subscribe in a market: a lot per lot's worth of the market's holdings at the previous close,
	 * less today's subscriptions there */
	private long quota(Account a, int market) {
		long value = 0;
		for (Account.Holding h : a.holdings) {
			if (h.market == market) {
				value += h.quantity * quoteserver.Prices.quote(Account.quoteMarket(market), h.code)[0] / 10000;
			}
		}
		long subscribed = 0;
		for (Object[] s : subscriptions(a)) {
			if ((Integer) ((Object[]) s[1])[2] == market && s[4].equals(Account.today())) {
				subscribed += (Long) s[2];
			}
		}
		return (market == Account.SH ? value / 10000 * 1000 : value / 5000 * 500) - subscribed;
	}

	// a subscription of a new issue: at its issue price, whole lots, within the quota and the issue's limit
	private byte[] subscribe(Account a, Object[] issue, long price, long quantity) throws Account.Refused {
		long lot = (Long) issue[5], max = Math.min(quota(a, (Integer) issue[2]), (Long) issue[4]);
		if (price != (Long) issue[3]) {
			throw new Account.Refused("申购价格应为发行价" + Account.price((Long) issue[3]));
		}
		if (max <= 0) {
			throw new Account.Refused("没有申购额度");
		}
		if (quantity <= 0 || quantity % lot != 0 || quantity > max) {
			throw new Account.Refused("申购数量应为" + lot + "的整数倍，最多" + max);
		}
		String no = String.valueOf(++nextSubscription);
		subscriptions(a).add(new Object[] { no, issue, quantity, 0L, Account.today() });
		return TradeServer.table(new int[] { 10, 8, 9 }, "sss", new Object[] { no, issue[0], issue[1] });
	}

	private List<Object[]> subscriptions(Account a) {
		if (!subscriptions.containsKey(a.id)) {
			subscriptions.put(a.id, new ArrayList<Object[]>());
		}
		return subscriptions.get(a.id);
	}

	/** the market of an A-share code: the one sent, else Shanghai for codes beginning with 5, 6 or 9 */
	static int market(int sent, String code) {
		if (sent == Account.SH || sent == Account.SZ) {
			return sent;
		}
		return code.startsWith("6") || code.startsWith("5") || code.startsWith("9") ? Account.SH : Account.SZ;
	}

	// the name of a business: a buy, a sell, 行权 (39), 回售 (64), 转股 (9) or a NEEQ order (130-135)
	private static String side(int business) {
		String[] neeq = { "意向买入", "意向卖出", "定价买入", "定价卖出", "成交确认买入", "成交确认卖出" };
		return business >= 130 ? neeq[business - 130] : business == 39 ? "行权" : business == 64 ? "回售"
				: business == 9 ? "转股" : business == 1 ? "买入" : "卖出";
	}

	private static int currency(TradeServer.Call c) {
		return c.req.getInt(6) == 0 ? Account.RMB : c.req.getInt(6);
	}

	// the A-share mode's lists hold the A-share account's RMB items (as its 持仓 and 资金流水), the HK mode's every market's
	private static boolean rmbOrHk(TradeServer.Call c, int market) {
		return c.hk() || Account.currencyOf(market) == Account.RMB;
	}

	private static boolean within(TradeServer.Call c, String date, int fromKey, int toKey) {
		return Account.within(date, c.req.getString(fromKey), c.req.getString(toKey));
	}

	// the page asked for: 11 first row (from 0), 12 rows
	private static List<Object[]> page(TradeServer.Call c, List<Object[]> rows) {
		int from = Math.max(0, c.req.getInt(11)), count = c.req.getInt(12) <= 0 ? rows.size() : c.req.getInt(12);
		return rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + count));
	}

	// deals and transfers between the dates sent (33 from, 34 to), with the balance after each
	private static List<Object[]> flow(Account a, TradeServer.Call c) {
		List<Object[]> moves = new ArrayList<Object[]>();
		for (Account.Deal d : a.deals) {
			long amount = d.side == 1 ? -d.price * d.quantity : d.price * d.quantity;
			moves.add(new Object[] { d.date, d.time, side(d.side), d.code, d.name, Account.currencyOf(d.market), amount });
		}
		for (Account.Transfer t : a.transfers) {
			moves.add(new Object[] { t.date, t.time, t.toAccount ? "银行转证券" : "证券转银行", "", "", t.currency,
					t.toAccount ? t.amount : -t.amount });
		}
		java.util.Collections.sort(moves, new java.util.Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				return ((String) x[0] + x[1]).compareTo((String) y[0] + y[1]);
			}
		});
		// balances after each move, counted back from today's balance
		long[] balance = new long[8];
		for (int cur : a.cash.keySet()) {
			balance[cur] = a.cash.get(cur)[0];
		}
		List<Object[]> rows = new ArrayList<Object[]>();
		for (int i = moves.size() - 1; i >= 0; i--) {
			Object[] m = moves.get(i);
			int cur = (Integer) m[5];
			long amount = (Long) m[6];
			if (within(c, (String) m[0], 33, 34) && cur == Account.RMB) { // the A-share account's money: RMB
				rows.add(0, new Object[] { m[0], m[1], m[2], m[3], m[4], cur, Account.money(amount), Account.money(balance[cur]) });
			}
			balance[cur] -= amount;
		}
		return rows;
	}
}
