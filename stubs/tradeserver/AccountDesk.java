/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the account's own business. Funds (146/2: a row per
 * currency), holdings (146/10: the A-share mode's the RMB ones), the client's personal details (146/200 shows, 146/201 changes them), the reserved
 * information (146/210, 146/211), the dynamic password sync (146/205: account and trade password checked) and the
 * SMS check code (146/253: a code made for the phone number and kept until the next one).
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import quoteserver.Prices;

class AccountDesk implements TradeServer.Desk {
	// the personal details' fields: 21 name, 23 ID no., 24 address, 25 postcode, 26 email, 27 phone, 28 mobile,
	// 44 occupation, 45 education
	private static final int[] INFO = { 21, 23, 24, 25, 26, 27, 28, 44, 45 };

	private final TradeServer server;
	private final Random random = new Random();
	// the SMS check codes, by phone number
	final Map<String, Integer> smsCodes = new TreeMap<String, Integer>();

	AccountDesk(TradeServer server) {
		this.server = server;
		for (Account a : server.accounts.values()) {
			a.info.put(21, a.name);
			a.info.put(23, "11010119800101" + a.id.substring(1));
			a.info.put(24, "北京市西城区金融大街" + a.id.substring(3) + "号");
			a.info.put(25, "100033");
			a.info.put(26, a.id + "@example.com");
			a.info.put(27, "010-6655" + a.id.substring(1));
			a.info.put(28, "1380000" + a.id);
			a.info.put(44, "职员");
			a.info.put(45, "本科");
			a.info.put(60, "预留信息" + a.id);
		}
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		if (c.head.mainType != 146) {
			return false;
		}
		switch (c.head.childType) {
		case 2:
			if (c.loggedIn()) {
				c.reply(funds(c.account()));
			}
			return true;
		case 10:
			if (c.loggedIn()) {
				// the A-share mode's 持仓 (its request names no market) holds the A-share account's RMB items; the HK
				// mode's (7 = 0) every sub-account's
				c.reply(holdings(c.account(), c.hk() ? 0 : Account.RMB));
			}
			return true;
		case 200:
			if (c.loggedIn()) {
				Object[] row = new Object[INFO.length];
				for (int i = 0; i < INFO.length; i++) {
					row[i] = c.account().info.get(INFO[i]);
				}
				c.reply(TradeServer.table(INFO, "sssssssss", row));
			}
			return true;
		case 201:
			if (c.loggedIn()) {
				for (int key : INFO) {
					if (c.req.getString(key).length() > 0) {
						c.account().info.put(key, c.req.getString(key));
					}
				}
				c.reply(TradeServer.table(new int[] { 10 }, "s", new Object[] { "修改成功" }));
			}
			return true;
		case 210:
			if (c.loggedIn()) {
				c.reply(TradeServer.table(new int[] { 60 }, "s", new Object[] { c.account().info.get(60) }));
			}
			return true;
		case 211:
			if (c.loggedIn()) {
				c.account().info.put(60, c.req.getString(100));
				c.reply(TradeServer.table(new int[] { 60 }, "s", new Object[] { c.req.getString(100) }));
			}
			return true;
		case 205: {
			Account a = server.accounts.get(c.req.getString(22));
			if (a == null || !a.password.equals(c.req.getString(2))) {
				c.refuse("帐号或交易密码错误");
			} else {
				c.reply(TradeServer.table(new int[] { 22, 60 }, "ss", new Object[] { a.id, "动态口令同步成功" }));
			}
			return true;
		}
		case 253: {
			String phone = c.req.getString(20);
			if (phone.length() < 11) {
				c.refuse("手机号码不正确");
				return true;
			}
			int code = 100000 + random.nextInt(900000);
			smsCodes.put(phone, code);
			c.reply(TradeServer.table(new int[] { 20, 21 }, "si", new Object[] { phone, code }));
			return true;
		}
		default:
			return false;
		}
	}

	// a row per currency: 6 money type, 15 its name, 21 balance, 22 available, 23 frozen, 24 withdrawable,
	// 25 stock value, 26 total assets (TradeData.parseBankInfos; the screens show 21 of the row of their currency)
	static byte[] funds(Account a) {
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (a) {
			for (Map.Entry<Integer, long[]> e : a.cash.entrySet()) {
				int currency = e.getKey();
				long[] c = e.getValue();
				long value = 0;
				for (Account.Holding h : a.holdings) {
					if (Account.currencyOf(h.market) == currency) {
						value += lastPrice(h) * h.quantity;
					}
				}
				rows.add(new Object[] { currency, currency == Account.HKD ? "港币" : currency == Account.USD ? "美元"
						: currency == Account.AUD ? "澳币" : "人民币",
						Account.money(c[0]), Account.money(c[0] - c[1]), Account.money(c[1]), Account.money(c[0] - c[1]),
						Account.money(value), Account.money(c[0] + value) });
			}
		}
		return TradeServer.table(new int[] { 6, 15, 21, 22, 23, 24, 25, 26 }, "isssssss", rows);
	}

	// holdings in a currency (0: all), with TradeData.parsePositions' fields: 7 row, 8 code, 17 name, 9 market,
	// 23 cost price, 24 volume, 25 available, 26 market value, 27 profit, 28 profit %, 30 latest price, 31 currency
	static byte[] holdings(Account a, int currency) {
		List<Object[]> rows = new ArrayList<Object[]>();
		synchronized (a) {
			for (Account.Holding h : a.holdings) {
				if (currency != 0 && Account.currencyOf(h.market) != currency) {
					continue;
				}
				long last = lastPrice(h);
				long value = last * h.quantity;
				rows.add(new Object[] { rows.size() + 1, h.code, h.name, String.valueOf(h.market),
						Account.price(h.cost / h.quantity), String.valueOf(h.quantity), String.valueOf(h.available),
						Account.money(value), Account.money(value - h.cost),
						String.format("%.2f", (value - h.cost) * 100.0 / h.cost), (int) (last / 10),
						String.valueOf(Account.currencyOf(h.market)) });
			}
		}
		return TradeServer.table(new int[] { 7, 8, 17, 9, 23, 24, 25, 26, 27, 28, 30, 31 }, "isssssssssis", rows);
	}

	static long lastPrice(Account.Holding h) {
		long[] q = Prices.quote(Account.quoteMarket(h.market), h.code);
		return q == null ? 0 : q[4];
	}
}
