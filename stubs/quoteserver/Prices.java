/*
 * Stand-in for QL Mobile's quote server: the one market (Market) that the quote stand-in shows and the trade stand-in
 * (stubs/tradeserver) prices its orders from. Markets are the quote server's: 1 Shanghai, 2 Shenzhen, 3 Hong Kong,
 * 5 US, 16 Australia.
 * Prices are in 1/10000 units.
 */
package quoteserver;

public final class Prices {
	static final Market MARKET = new Market();
	/** the board lot of every stock */
	public static final int LOT = Market.LOT;

	/**
	 * today's new issues (新股), the quote stand-in's 新股 list and the trade stand-in's subscriptions: code, name, market,
	 * issue price, the most one account may subscribe, lot, shares issued, shares offered online
	 */
	public static final Object[][] NEW_ISSUES = { { "780918", "申新科技", 1, 152000L, 10000L, 1000L, 40000000L, 16000000L },
			{ "001288", "深新材料", 2, 98600L, 5000L, 500L, 25000000L, 10000000L } };

	private Prices() {
	}

	/** the stock's name, or null when the market has no such stock */
	public static String name(int market, String code) {
		Market.Stock s = MARKET.find(market, code);
		return s == null ? null : s.name;
	}

	/** previous close, open, high, low and latest price; null when the market has no such stock */
	public static long[] quote(int market, String code) {
		synchronized (MARKET) {
			Market.Stock s = MARKET.find(market, code);
			return s == null ? null : new long[] { s.prevClose, s.open, s.high, s.low, s.price };
		}
	}

	/** the best bid and ask of the stock's order book; null when the market has no such stock */
	public static long[] best(int market, String code) {
		synchronized (MARKET) {
			Market.Stock s = MARKET.find(market, code);
			if (s == null) {
				return null;
			}
			String[] sides = MARKET.book(s, 1).split(";");
			return new long[] { Long.parseLong(sides[0].split(",")[0]), Long.parseLong(sides[1].split(",")[0]) };
		}
	}

	/**
	 * the stock's order book as the quote stand-in sends it (field 74): price and volume of each bid level from the best,
	 * then of each ask level; null when the market has no such stock
	 */
	public static long[] book(int market, String code, int levels) {
		synchronized (MARKET) {
			Market.Stock s = MARKET.find(market, code);
			if (s == null) {
				return null;
			}
			String[] cells = MARKET.book(s, levels).replace(';', ',').split(",");
			long[] b = new long[cells.length];
			for (int i = 0; i < cells.length; i++) {
				b[i] = Long.parseLong(cells[i]);
			}
			return b;
		}
	}

	/** true when the price lies on the stock's price grid (A shares 0.01, HK stocks by the HK price-step table) */
	public static boolean onGrid(int market, String code, long price) {
		synchronized (MARKET) {
			Market.Stock s = MARKET.find(market, code);
			return s != null && Market.onGrid(s, price) == price;
		}
	}
}
