/*
 * Stand-in for QL Mobile's trade server (see TradeServer): one client's account, kept in memory while the server
 * runs: cash per currency, the bank balance, shareholder accounts, holdings, orders, deals, transfers and the client's
 * details. Orders are priced from the quote stand-in's market (quoteserver.Prices): a buy at or above the latest
 * price, or a sell at or below it, is dealt at once at the latest price; the others wait until they are cancelled.
 * A price off the stock's price grid (the market's: A shares 0.01, HK stocks by the HK price-step table) is refused.
 * A market order is dealt at once at the best opposite price of the market's book (the ask for a buy, the bid for a
 * sell). Orders of a business that is neither a buy nor a sell (行权, 回售, 转股) are booked and wait, their shares
 * frozen as a sell's: more than is held is refused.
 * Money and prices are in 1/10000 units; dates are yyyyMMdd, times HHmmss.
 */
package tradeserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import quoteserver.Prices;

class Account {
	// currencies (field 6 of the funds and bank replies)
	static final int RMB = 1, USD = 2, HKD = 4;
	// trade markets (field 7): 1 Shanghai, 2 Shenzhen, 9 Hong Kong; Connect from Hong Kong: 12 Shanghai, 128 Shenzhen
	static final int SH = 1, SZ = 2, HK = 9, HGT = 12, SGT = 128;
	// US stocks (USD) and Australian stocks (the AG screens, in Australian dollars)
	static final int US = 32, AG = 37, AUD = 3;

	/** a request the broker turns down, with the text the app shows */
	static class Refused extends Exception {
		Refused(String text) {
			super(text);
		}
	}

	static class Holding {
		int market;
		String code;
		String name;
		long quantity;
		long available;
		long cost;
	}

	static class Order {
		int no;
		String date;
		String time;
		int market;
		String code;
		String name;
		int side; // 1 buy, 2 sell, 0 neither (a business booked to wait)
		int business; // as the app sent it: 1 buy, 2 sell, or the business (行权 39, NEEQ 130-135, ...)
		boolean atMarket; // dealt at its price, the best opposite one when it was placed
		long price;
		long quantity;
		long dealt;
		boolean cancelled;
		String agreement = "", seat = ""; // a NEEQ order's 约定号 and 席位 (146/100 fields 24, 25)

		String status() {
			return cancelled ? (dealt > 0 ? "部撤" : "已撤") : dealt == quantity ? "已成" : dealt > 0 ? "部成" : "已报";
		}

		boolean open() {
			return !cancelled && dealt < quantity;
		}
	}

	static class Deal {
		int no;
		int orderNo;
		String date;
		String time;
		int market;
		String code;
		String name;
		int side;
		long price;
		long quantity;
	}

	static class Transfer {
		int serial;
		String date;
		String time;
		int currency;
		boolean toAccount; // bank to securities
		long amount;
		boolean cash; // HK cash in or out (146/81), else a bank transfer
	}

	final String id;
	final String password;
	final String name;
	String bankPassword; // of the bank card the bank transfers go through
	// shareholder accounts: name, market
	final Map<Integer, String> shareholders = new TreeMap<Integer, String>();
	final Map<Integer, long[]> cash = new TreeMap<Integer, long[]>(); // currency: balance, frozen
	final Map<Integer, Long> bank = new TreeMap<Integer, Long>();
	final List<Holding> holdings = new ArrayList<Holding>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Deal> deals = new ArrayList<Deal>();
	final List<Transfer> transfers = new ArrayList<Transfer>();
	// the client's details by the field numbers of the personal info reply
	final Map<Integer, String> info = new TreeMap<Integer, String>();
	// the previous login: date, time, IP address (the 信息回显 after the next login shows it)
	String[] lastLogin = { "", "", "" };
	int type = 101; // the account's type (login reply field 38): 101-103 clients, 104 a trial user
	private int nextNo = 1000;

	Account(String id, String password, String name) {
		this.id = id;
		this.password = password;
		this.name = name;
		shareholders.put(SH, "A" + id);
		shareholders.put(SZ, "00" + id);
		shareholders.put(HK, "H" + id);
	}

	// the certificate no. (field 2) and customer no. (16) the login gives and the HK mode's requests carry
	String certificateNo() {
		return "ZS" + id;
	}

	String customerNo() {
		return "KH" + id;
	}

	static int currencyOf(int market) {
		return market == HK ? HKD : market == US ? USD : market == AG ? AUD : RMB;
	}

	// the quote server's market of a trade market
	static int quoteMarket(int market) {
		return market == HK ? 3 : market == HGT ? SH : market == SGT ? SZ : market == US ? 5 : market == AG ? 16 : market;
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HHmmss").format(new Date());
	}

	/** a date sent as yyyy/MM/dd, yyyy-MM-dd or yyyyMMdd, as yyyyMMdd */
	static String day(String date) {
		return date.replace("/", "").replace("-", "").trim();
	}

	static boolean within(String date, String from, String to) {
		return (day(from).length() == 0 || date.compareTo(day(from)) >= 0)
				&& (day(to).length() == 0 || date.compareTo(day(to)) <= 0);
	}

	/** money as the app shows it: 2 decimals */
	static String money(long v) {
		return String.format("%.2f", v / 10000.0);
	}

	/** a price: 3 decimals */
	static String price(long v) {
		return String.format("%.3f", v / 10000.0);
	}

	/** a decimal text as 1/10000 units */
	static long units(String text) throws Refused {
		try {
			return Math.round(Double.parseDouble(text.trim()) * 10000);
		} catch (NumberFormatException e) {
			throw new Refused("数值不正确：" + text);
		}
	}

	synchronized long[] cash(int currency) {
		long[] c = cash.get(currency);
		if (c == null) {
			c = new long[2];
			cash.put(currency, c);
		}
		return c;
	}

	synchronized long available(int currency) {
		long[] c = cash(currency);
		return c[0] - c[1];
	}

	synchronized Holding holding(int market, String code) {
		for (Holding h : holdings) {
			if (h.market == market && h.code.equals(code)) {
				return h;
			}
		}
		return null;
	}

	synchronized Order findOrder(int no) throws Refused {
		for (Order o : orders) {
			if (o.no == no) {
				return o;
			}
		}
		throw new Refused("委托不存在：" + no);
	}

	/** the latest price of a stock of a trade market */
	static long lastPrice(int market, String code) throws Refused {
		long[] q = Prices.quote(quoteMarket(market), code);
		if (q == null) {
			throw new Refused("证券代码不存在：" + code);
		}
		return q[4];
	}

	/** refuses a price off the stock's price grid, as an exchange does (A shares 0.01, HK stocks the HK step table) */
	static void onGrid(int market, String code, long price) throws Refused {
		if (!Prices.onGrid(quoteMarket(market), code, price)) {
			throw new Refused("委托价格" + price(price) + "不是最小价格变动单位的整数倍");
		}
	}

	/** places an order: a buy freezes its money, a sell its shares; it is dealt at once when the price allows */
	synchronized Order order(int market, String code, int side, long price, long quantity) throws Refused {
		return order(market, code, side, side, price, quantity, false);
	}

	/** an order of a business, a buy (side 1), a sell (2) or neither (0: it waits, nothing frozen); at market: dealt at
	 * once at the best opposite price of the market's book */
	synchronized Order order(int market, String code, int side, int business, long price, long quantity, boolean atMarket)
			throws Refused {
		String name = Prices.name(quoteMarket(market), code);
		if (name == null) {
			throw new Refused("证券代码不存在：" + code);
		}
		if (atMarket) {
			long[] best = Prices.best(quoteMarket(market), code);
			price = side == 1 ? best[1] : best[0];
		}
		if (price <= 0 || quantity <= 0) {
			throw new Refused("委托价格或数量不正确");
		}
		onGrid(market, code, price);
		if (side == 1) {
			if (available(currencyOf(market)) < price * quantity) {
				throw new Refused("可用资金不足");
			}
			cash(currencyOf(market))[1] += price * quantity;
		} else { // a sell, or 行权, 回售, 转股 of what is held
			Holding h = holding(market, code);
			if (h == null || h.available < quantity) {
				throw new Refused("可卖数量不足");
			}
			h.available -= quantity;
		}
		Order o = new Order();
		o.no = ++nextNo;
		o.date = today();
		o.time = now();
		o.market = market;
		o.code = code;
		o.name = name;
		o.side = side;
		o.business = business;
		o.atMarket = atMarket;
		o.price = price;
		o.quantity = quantity;
		orders.add(o);
		match();
		return o;
	}

	/** deals the open orders that the latest prices allow */
	synchronized void match() throws Refused {
		for (Order o : orders) {
			if (!o.open() || o.side == 0) {
				continue;
			}
			long last = lastPrice(o.market, o.code);
			if (o.side == 1 ? o.price >= last : o.price <= last) {
				deal(o, o.atMarket ? o.price : last, o.quantity - o.dealt);
			}
		}
	}

	private void deal(Order o, long price, long quantity) {
		long[] c = cash(currencyOf(o.market));
		Holding h = holding(o.market, o.code);
		if (o.side == 1) {
			c[1] -= o.price * quantity;
			c[0] -= price * quantity;
			if (h == null) {
				h = new Holding();
				h.market = o.market;
				h.code = o.code;
				h.name = o.name;
				holdings.add(h);
			}
			h.quantity += quantity;
			h.available += quantity;
			h.cost += price * quantity;
		} else {
			c[0] += price * quantity;
			h.cost -= h.cost * quantity / h.quantity;
			h.quantity -= quantity;
			if (h.quantity == 0) {
				holdings.remove(h);
			}
		}
		o.dealt += quantity;
		Deal d = new Deal();
		d.no = ++nextNo;
		d.orderNo = o.no;
		d.date = o.date;
		d.time = now();
		d.market = o.market;
		d.code = o.code;
		d.name = o.name;
		d.side = o.side;
		d.price = price;
		d.quantity = quantity;
		deals.add(d);
	}

	/** cancels what is left of an open order: its money or shares are free again */
	synchronized Order cancel(int no) throws Refused {
		Order o = findOrder(no);
		if (!o.open()) {
			throw new Refused("该委托不能撤单");
		}
		long left = o.quantity - o.dealt;
		if (o.side == 1) {
			cash(currencyOf(o.market))[1] -= o.price * left;
		} else {
			holding(o.market, o.code).available += left;
		}
		o.cancelled = true;
		return o;
	}

	/** moves money between the bank and the account */
	synchronized Transfer transfer(int currency, long amount, boolean toAccount) throws Refused {
		long inBank = bank.containsKey(currency) ? bank.get(currency) : 0;
		if (amount <= 0) {
			throw new Refused("转账金额不正确");
		}
		if (toAccount ? inBank < amount : available(currency) < amount) {
			throw new Refused(toAccount ? "银行余额不足" : "可取资金不足");
		}
		bank.put(currency, inBank + (toAccount ? -amount : amount));
		cash(currency)[0] += toAccount ? amount : -amount;
		Transfer t = new Transfer();
		t.serial = ++nextNo;
		t.date = today();
		t.time = now();
		t.currency = currency;
		t.toAccount = toAccount;
		t.amount = amount;
		transfers.add(t);
		return t;
	}

	/** a holding bought earlier, with its deal dated that day */
	synchronized void bought(int market, String code, long quantity, long price, String date) {
		Order o = new Order();
		o.no = ++nextNo;
		o.date = date;
		o.time = "100000";
		o.market = market;
		o.code = code;
		o.name = Prices.name(quoteMarket(market), code);
		o.side = 1;
		o.business = 1;
		o.price = price;
		o.quantity = quantity;
		orders.add(o);
		cash(currencyOf(market))[0] += price * quantity;
		cash(currencyOf(market))[1] += price * quantity;
		deal(o, price, quantity);
	}
}
