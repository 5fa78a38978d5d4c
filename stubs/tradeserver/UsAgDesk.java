/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the HK mode's US stocks (market 32, in USD) and Australian
 * stocks (the AG screens: market 37, in Australian dollars), on the account (Account), priced from the quote
 * stand-in's market; an order's market is the one that lists its code. Requests and replies are RecordTable2 bodies,
 * the replies in the push form (Call.push), as the app reads main types 35 and 37:
 * 35/8 order (148 account, 2 code, 22 price, 219 side, 360 quantity): reply 193 the order no.
 * 35/1 change an order (193 its no.): sent with its status (242, as the AG order list gives the row) it is cancelled,
 *   else cancelled and placed again at 22 price and 360 quantity; reply 193 (the new order's no.).
 * 35/4 check a US or AG buy (2 code, 22 price): reply as sub-type 26 (the forms' balance answer) 183 code, 184 name,
 *   185 the last price, 187 the money available in the market's currency, 212 the shares it buys.
 * 37/1 holdings: 183 code, 184 name, 360 quantity, 212 the quantity that can be sold.
 * 37/35 today's AG orders: 193 no., 148 account, 22 market, 183 code, 184 name, 185 price, 360 quantity, 219 side,
 *   220 its name, 242 status, 49 1 when it can no longer be changed, 574 order type, 200 currency.
 * US orders are listed and cancelled with the other HK-mode orders (HkDesk: 146/7, 146/28).
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.data.RecordTable2;
import obnonia.qlmobile.net.ByteCodec;

class UsAgDesk implements TradeServer.Desk {
	UsAgDesk(TradeServer server) {
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		int kind = c.head.mainType * 1000 + c.head.childType;
		if (kind != 35008 && kind != 35001 && kind != 35004 && kind != 37001 && kind != 37035) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		RecordTable2 r = new RecordTable2();
		r.parseHeader(c.body, 0, c.body.length);
		r.seekFirst();
		try {
			synchronized (a) {
				switch (kind) {
				case 35008: {
					String code = r.getString(2).trim();
					Account.Order o = a.order(marketOf(code), code, Integer.parseInt(r.getString(219).trim()),
							Account.units(r.getString(22)), Integer.parseInt(r.getString(360).trim()));
					c.push(table(new int[] { 193 }, new Object[] { o.no }));
					break;
				}
				case 35001: {
					Account.Order o = a.cancel(Integer.parseInt(r.getString(193).trim()));
					if (r.getString(242).length() == 0) {
						o = a.order(o.market, o.code, o.side, Account.units(r.getString(22)),
								Integer.parseInt(r.getString(360).trim()));
					}
					c.push(table(new int[] { 193 }, new Object[] { o.no }));
					break;
				}
				case 35004: {
					String code = r.getString(2).trim();
					int market = marketOf(code);
					long money = a.available(Account.currencyOf(market));
					long price = r.getString(22).trim().length() == 0 ? 0 : Account.units(r.getString(22));
					c.head.childType = 26;
					c.push(table(new int[] { 183, 184, 185, 187, 212 }, new Object[] { code,
							quoteserver.Prices.name(Account.quoteMarket(market), code),
							Account.price(Account.lastPrice(market, code)), Account.money(money), price > 0 ? money / price : 0 }));
					break;
				}
				case 37001: {
					List<Object[]> rows = new ArrayList<Object[]>();
					for (Account.Holding h : a.holdings) {
						if (h.market == Account.US || h.market == Account.AG) {
							rows.add(new Object[] { h.code, h.name, h.quantity, h.available });
						}
					}
					c.push(table(new int[] { 183, 184, 360, 212 }, rows.toArray(new Object[0][])));
					break;
				}
				default: {
					List<Object[]> rows = new ArrayList<Object[]>();
					for (Account.Order o : a.orders) {
						if (o.market == Account.AG && o.date.equals(Account.today())) {
							rows.add(new Object[] { o.no, a.id, o.market, o.code, o.name, Account.price(o.price), o.quantity,
									o.side, o.side == 1 ? "买入" : "卖出", o.status(), o.open() ? 0 : 1, 0, Account.AUD });
						}
					}
					c.push(table(new int[] { 193, 148, 22, 183, 184, 185, 360, 219, 220, 242, 49, 574, 200 },
							rows.toArray(new Object[0][])));
				}
				}
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
		} catch (NumberFormatException e) {
			c.refuse("委托编号或数量不正确");
		}
		return true;
	}

	// the market that lists the code: US, else Australian
	static int marketOf(String code) throws Account.Refused {
		if (quoteserver.Prices.name(Account.quoteMarket(Account.US), code) != null) {
			return Account.US;
		}
		if (quoteserver.Prices.name(Account.quoteMarket(Account.AG), code) != null) {
			return Account.AG;
		}
		throw new Account.Refused("证券代码不存在：" + code);
	}

	// a RecordTable2 body: every value as text (type 3, UTF-16)
	static byte[] table(int[] keys, Object[]... rows) {
		int[] widths = new int[keys.length];
		int size = 0;
		for (int k = 0; k < keys.length; k++) {
			widths[k] = 2;
			for (Object[] row : rows) {
				widths[k] = Math.max(widths[k], 2 * String.valueOf(row[k]).length());
			}
			size += widths[k];
		}
		byte[] b = new byte[8 + 7 * keys.length + size * rows.length];
		ByteCodec.writeShort(b, 0, (short) keys.length);
		ByteCodec.writeShort(b, 2, (short) rows.length);
		ByteCodec.writeShort(b, 6, (short) rows.length);
		int off = 8;
		for (int k = 0; k < keys.length; k++, off += 7) {
			ByteCodec.writeInt(b, off, keys[k]);
			ByteCodec.writeShort(b, off + 4, (short) widths[k]);
			b[off + 6] = 3;
		}
		for (Object[] row : rows) {
			for (int k = 0; k < keys.length; k++) {
				String v = String.valueOf(row[k]);
				for (int i = 0; i < v.length(); i++) {
					ByteCodec.writeChar(b, off + 2 * i, v.charAt(i));
				}
				off += widths[k];
			}
		}
		return b;
	}
}
