/*
 * Stand-in for QL Mobile's quote server: its small built-in market (see QuoteServer). A few stocks and indexes of
 * Shanghai (market 1), Shenzhen (2) and Hong Kong (3), a few US (5) and Australian (16) stocks; each quote request
 * moves a stock's price a little.
 * Prices are in 1/10000 units, as the app's Quote and StockFormatter read them.
 */
package quoteserver;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

class Market {
	static final int KIND_STOCK = 0;
	static final int KIND_INDEX = 1; // as the app reads a quote's flag (field 11) and a dictionary or search row's kind
	static final int BOARDS = 9;
	// the board lot of every stock here
	static final int LOT = 100;

	static class Stock {
		final int market;
		final int kind;
		final String code;
		final String name;
		final String initials;
		final int prevClose;
		final int precision;
		int price;
		int open;
		int high;
		int low;
		long volume;
		long amount; // in fen (1/100 yuan), an HK stock's in HKD, as the app reads 成交额
		long last; // the latest trade's volume (现手)
		long trades; // the day's trades (笔数)
		long askVolume; // the volume of the day's trades at the ask, above the price before (外盘; the rest is 内盘)
		final List<long[]> ticks = new ArrayList<long[]>(); // its latest trades as tick made them (see trades)
		long[] company; // the company's figures, null where the market holds none (see company)
		List<long[]> history; // daily bars before today, oldest first (see daily)
		long shares;
		int group;
		List<Stock> members;

		Stock(int market, int kind, String code, String name, String initials, int prevClose, long shares) {
			this.market = market;
			this.kind = kind;
			this.code = code;
			this.name = name;
			this.initials = initials;
			this.prevClose = prevClose;
			this.precision = market == 3 ? 3 : 2;
			this.shares = shares;
			this.open = prevClose;
			this.price = prevClose;
			this.high = prevClose;
			this.low = prevClose;
		}

		int change() {
			return price - prevClose;
		}

		// percent scaled by 10000 (1.23% is 12300)
		int changeRate() {
			return (int) (change() * 1000000L / prevClose);
		}
	}

	final List<Stock> stocks = new ArrayList<Stock>();
	private final Random random = new Random(20121);

	Market() {
		add(1, KIND_INDEX, "000001", "上证指数", "SZZS", 30501200, 0);
		add(1, KIND_INDEX, "000002", "Ａ股指数", "AGZS", 31962500, 0);
		add(1, KIND_INDEX, "000003", "Ｂ股指数", "BGZS", 2563100, 0);
		add(1, KIND_INDEX, "000010", "上证180", "SZ180", 82145000, 0);
		add(1, KIND_INDEX, "000016", "上证50", "SZ50", 24562000, 0);
		add(1, KIND_STOCK, "600000", "浦发银行", "PFYH", 78500, 29352000000L);
		add(1, KIND_STOCK, "600036", "招商银行", "ZSYH", 335000, 20629000000L);
		add(1, KIND_STOCK, "600519", "贵州茅台", "GZMT", 16800000, 1256000000L);
		add(1, KIND_STOCK, "601318", "中国平安", "ZGPA", 452000, 10832000000L);
		add(2, KIND_INDEX, "399001", "深证成指", "SZCZ", 95000000, 0);
		add(2, KIND_INDEX, "399006", "创业板指", "CYBZ", 19000000, 0);
		add(2, KIND_INDEX, "399002", "深成指R", "SCZR", 114000000, 0);
		add(2, KIND_INDEX, "399003", "成份Ｂ指", "CFBZ", 5210000, 0);
		add(2, KIND_INDEX, "399005", "中小100", "ZX100", 58000000, 0);
		add(2, KIND_INDEX, "399300", "沪深300", "HS300", 35600000, 0);
		add(2, KIND_STOCK, "000001", "平安银行", "PAYH", 105000, 19406000000L);
		add(2, KIND_STOCK, "000002", "万科Ａ", "WKA", 72000, 9724000000L);
		add(2, KIND_STOCK, "000858", "五粮液", "WLY", 1400000, 3882000000L);
		add(2, KIND_STOCK, "300750", "宁德时代", "NDSD", 1900000, 4399000000L);
		add(3, KIND_INDEX, "999999", "恒生指数", "HSZS", 175000000, 0);
		add(3, KIND_INDEX, "999998", "国企指数", "GQZS", 61000000, 0);
		add(3, KIND_STOCK, "00005", "汇丰控股", "HFKG", 650000, 18960000000L);
		add(3, KIND_STOCK, "00700", "腾讯控股", "TXKG", 3800000, 9476000000L);
		add(3, KIND_STOCK, "09988", "阿里巴巴-SW", "ALBBSW", 750000, 20270000000L);
		add(3, KIND_STOCK, "00939", "建设银行", "JSYH", 58000, 240417000000L);
		add(3, KIND_STOCK, "01398", "工商银行", "GSYH", 45000, 86794000000L);
		add(3, KIND_STOCK, "00941", "中国移动", "ZGYD", 780000, 21390000000L);
		// US (5) and Australian (16, as the AG order form names it) stocks, traded from the HK mode
		add(5, KIND_STOCK, "AAPL", "苹果", "AAPL", 1950000, 15200000000L);
		add(5, KIND_STOCK, "MSFT", "微软", "MSFT", 4200000, 7430000000L);
		add(16, KIND_STOCK, "BHP", "必和必拓", "BHP", 450000, 5070000000L);
		add(16, KIND_STOCK, "CBA", "澳洲联邦银行", "CBA", 1300000, 1670000000L);
		// boards (market 9) of the groups 1 industry, 2 region, 3 concept
		addBoard(1, "BK0475", "银行", "YH", "1:600000", "1:600036", "2:000001");
		addBoard(1, "BK0477", "酿酒行业", "NJHY", "1:600519", "2:000858");
		addBoard(1, "BK0474", "保险", "BX", "1:601318");
		addBoard(2, "BK0145", "上海板块", "SHBK", "1:600000", "1:600036", "1:600519", "1:601318");
		addBoard(2, "BK0158", "深圳板块", "SZBK", "2:000001", "2:000002", "2:000858", "2:300750");
		addBoard(3, "BK0900", "新能源车", "XNYC", "2:300750");
		addBoard(3, "BK0500", "沪深300", "HS300", "1:600000", "1:600036", "1:600519", "1:601318", "2:000001",
				"2:000858", "2:300750");
		// the A shares' company figures: 总股本 (shares), 每股收益 and 每股净资产 (1/10000 yuan), 净利增长 (1/100 %),
		// 总资产 and 流动资产 (万元, below the 1万亿 yuan the app shows with its 亿)
		company("1:600000", 29352000000L, 5200, 98000, -2850, 89500000L, 31200000L);
		company("1:600036", 25220000000L, 16600, 124000, 605, 96300000L, 42100000L);
		company("1:600519", 1256000000L, 594900, 1855600, 1916, 27270000L, 23000000L);
		company("1:601318", 18210000000L, 21000, 153000, -2280, 88700000L, 29000000L);
		company("2:000001", 19406000000L, 7500, 69000, -420, 55800000L, 19000000L);
		company("2:000002", 11930000000L, 3600, 54000, -4640, 39800000L, 29600000L);
		company("2:000858", 3882000000L, 77800, 350000, 1133, 16500000L, 15000000L);
		company("2:300750", 4403000000L, 117900, 500000, 4376, 71700000L, 49000000L);
		// the HK categories 排名 ranks as boards (group 4, not among the 板块 screen's): 香港国企 (H shares), 香港红筹
		addBoard(4, "505001", "香港国企", "XGGQ", "3:00939", "3:01398");
		addBoard(4, "505003", "香港红筹", "XGHC", "3:00941");
	}

	private void addBoard(int group, String code, String name, String initials, String... members) {
		Stock b = new Stock(BOARDS, KIND_INDEX, code, name, initials, 10000000, 0);
		b.group = group;
		b.members = new ArrayList<Stock>();
		for (String m : members) {
			b.members.add(find(Integer.parseInt(m.substring(0, 1)), m.substring(2)));
		}
		stocks.add(b);
	}

	private void company(String stock, long... figures) {
		find(Integer.parseInt(stock.substring(0, 1)), stock.substring(2)).company = figures;
	}

	synchronized List<Stock> boards(int group) {
		List<Stock> list = new ArrayList<Stock>();
		for (Stock s : stocks) {
			if (s.members != null && (group == 0 ? s.group <= 3 : s.group == group)) {
				list.add(s);
			}
		}
		return list;
	}

	private void add(int market, int kind, String code, String name, String initials, int prevClose, long shares) {
		stocks.add(new Stock(market, kind, code, name, initials, prevClose, shares));
	}

	synchronized Stock find(int market, String code) {
		for (Stock s : stocks) {
			if (s.market == market && s.code.equals(code.trim())) {
				return s;
			}
		}
		// Hong Kong's Connect stocks: a Shanghai (6...) or Shenzhen code asked under Hong Kong, as the Connect order forms ask
		if (market == 3 && code.trim().length() == 6) {
			return find(code.trim().startsWith("6") ? 1 : 2, code);
		}
		return null;
	}

	synchronized List<Stock> ofMarket(int market) {
		List<Stock> list = new ArrayList<Stock>();
		for (Stock s : stocks) {
			if (s.market == market) {
				list.add(s);
			}
		}
		return list;
	}

	// codes starting with the key, pinyin initials starting with it, or names holding it
	synchronized List<Stock> search(String key) {
		List<Stock> list = new ArrayList<Stock>();
		String k = key.trim().toUpperCase();
		if (k.length() == 0) {
			return list;
		}
		for (Stock s : stocks) {
			if (s.code.startsWith(k) || s.initials.startsWith(k) || s.name.contains(key.trim())) {
				list.add(s);
			}
		}
		return list;
	}

	// one trade: the price moves at most 0.3% and stays within 10% of the previous close
	synchronized void tick(Stock s) {
		if (s.members != null) {
			long rate = 0;
			s.volume = 0;
			s.amount = 0;
			for (Stock m : s.members) {
				tick(m);
				rate += m.changeRate();
				s.volume += m.volume;
				s.amount += m.amount;
				s.trades += m.trades;
				s.askVolume += m.askVolume;
				s.last = m.last;
			}
			s.price = (int) onGrid(s, s.prevClose + s.prevClose * (rate / s.members.size()) / 1000000L);
			s.high = Math.max(s.high, s.price);
			s.low = Math.min(s.low, s.price);
			return;
		}
		int step = (int) (s.prevClose * 0.003 * (random.nextDouble() * 2 - 1));
		int limit = s.prevClose / 10, before = s.price;
		s.price = (int) onGrid(s, Math.max(s.prevClose - limit, Math.min(s.prevClose + limit, s.price + step)));
		s.high = Math.max(s.high, s.price);
		s.low = Math.min(s.low, s.price);
		long lots = (s.kind == KIND_INDEX ? 50000 : 100) * (1 + random.nextInt(50));
		s.volume += lots;
		s.amount += lots * s.price / (s.market == 3 ? 10000L : 100L);
		s.last = lots;
		s.trades++;
		s.askVolume += s.price > before ? lots : 0;
		Calendar c = lastTradingMinute(sessions(s));
		long second = (System.currentTimeMillis() - c.getTimeInMillis()) / 1000; // into the minute, when trading
		s.ticks.add(new long[] { c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + (second < 60 ? second : 0),
				s.price, lots / LOT, lots * s.price / 10000, s.price > before ? 0 : 1 });
		if (s.ticks.size() > 100) {
			s.ticks.remove(0);
		}
	}

	// the day and time of the stock's latest trade, yyyyMMddHHmmss (quote field 21): its trading day, at the time tick gave
	// it (an index's or a board's the last trading minute)
	synchronized long tradeTime(Stock s) {
		Calendar c = lastTradingMinute(sessions(s));
		long t = s.ticks.isEmpty() ? c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 : s.ticks.get(s.ticks.size() - 1)[0];
		return (c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)) * 1000000L
				+ t / 3600 * 10000 + t % 3600 / 60 * 100 + t % 60;
	}

	// 均价: the day's amount over its volume, in 1/10000 units as the prices; none before the first trade
	static int averagePrice(Stock s) {
		return s.volume == 0 ? 0 : (int) (s.amount * (s.market == 3 ? 10000 : 100) / s.volume);
	}

	// a price on the stock's grid (the nearest step): an HK stock's by the HK price-step table, the others' the last
	// digit shown (0.01, an HK index's 0.001)
	static long onGrid(Stock s, long price) {
		long grid = s.market == 3 && s.kind == KIND_STOCK ? hkStep(price, false) : s.precision == 3 ? 10 : 100;
		return (price + grid / 2) / grid * grid;
	}

	// a stock's trading sessions, open and close in minutes of the day (the app's Quote.segmentBounds, field 20):
	// Hong Kong 9:30-12:00, 13:00-16:00, the others 9:30-11:30, 13:00-15:00
	static final int[] A_SESSIONS = { 570, 690, 780, 900 };
	static final int[] HK_SESSIONS = { 570, 720, 780, 960 };

	static int[] sessions(Stock s) {
		return s.market == 3 ? HK_SESSIONS : A_SESSIONS;
	}

	// the minute line of the trading day so many days back (0 today), a point a minute of the stock's sessions (241 from
	// 9:30 to 15:00, an HK stock's 331 to 16:00): today's from the open up to the last trading minute, at the latest
	// price, inside the day's high and low; a past day's from the close before it to its close, inside its daily bar's
	// high and low; on the price grid, times yyyyMMddHHmm (the trading day, Quote.firstIndex); the points' volumes and
	// amounts (in fen, an HK stock's in HKD, as the quotes') add up to the day's
	synchronized List<long[]> minuteLine(Stock s, int back) {
		int[] t = sessions(s);
		Calendar c = lastTradingMinute(t);
		int full = t[1] - t[0] + 1 + t[3] - t[2], now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int n = back > 0 ? full : now <= t[1] ? now - t[0] + 1 : full - (t[3] - now);
		long[] closes = walk(s, back + 1, s.prevClose); // closes[back] is yesterday's: the day back closes at closes[1]
		long open = back == 0 ? s.open : closes[0];
		long[] prices = walk(s, n, back == 0 ? s.price : closes[1]);
		long shift = open - prices[0];
		for (int i = 0; i < back; i++) {
			previous(c);
		}
		long day = (c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)) * 10000L;
		long[] bar = back == 0 ? new long[] { 0, s.open, s.high, s.low, s.price, s.volume, s.amount } : daily(s).get(daily(s).size() - back);
		long weights = 0;
		for (int i = 0; i < n; i++) {
			prices[i] += shift * (n - 1 - i) / (n - 1);
			prices[i] = Math.max(bar[3], Math.min(bar[2], onGrid(s, prices[i])));
			weights += (bar[5] * (i + 1) / n - bar[5] * i / n) * prices[i];
		}
		List<long[]> points = new ArrayList<long[]>();
		long vol = 0, amt = 0, weight = 0, amount = 0;
		for (int i = 0; i < n; i++) {
			int minute = i <= t[1] - t[0] ? t[0] + i : t[2] + i - (t[1] - t[0]);
			long v = bar[5] * (i + 1) / n - bar[5] * i / n;
			vol += v;
			amt += v * prices[i];
			weight += v * prices[i];
			long a = weights == 0 ? 0 : Math.round(bar[6] * (weight / (double) weights)) - amount;
			amount += a;
			points.add(new long[] { day + (minute / 60) * 100 + minute % 60, prices[i], vol == 0 ? prices[i] : amt / vol, v, a });
		}
		return points;
	}

	// 涨停 and 跌停 (the trade forms' fields 70, 71): an A share's previous close +-10% on the price grid, as far as
	// tick() moves it; none (0) for an index or another market's stock
	static int[] limits(Stock s) {
		if (s.kind != KIND_STOCK || s.market > 2) {
			return new int[2];
		}
		return new int[] { (int) onGrid(s, s.prevClose + s.prevClose / 10), (int) onGrid(s, s.prevClose - s.prevClose / 10) };
	}

	// the order book around the current price: "bid price,volume,...;ask price,volume,..." of the given depth
	synchronized String book(Stock s, int levels) {
		long[][] b = bookLevels(s);
		StringBuilder sb = new StringBuilder();
		for (int side = 0; side < 2; side++) {
			for (int k = 0; k < levels; k++) {
				sb.append(k > 0 ? "," : side > 0 ? ";" : "").append(b[side][2 * k]).append(',').append(b[side][2 * k + 1]);
			}
		}
		return sb.toString();
	}

	// an HK stock's broker queue, "bid side;ask side": at each of the book's levels from the best, 1-4 broker numbers
	// (one per 100 shares of the level's volume, at most 4), the levels after the first marked -n (n steps from the best)
	synchronized String brokerQueue(Stock s) {
		long[][] b = bookLevels(s);
		StringBuilder sb = new StringBuilder();
		for (int side = 0; side < 2; side++) {
			Random r = new Random(s.code.hashCode() + s.volume + side);
			sb.append(side > 0 ? ";" : "");
			int cells = 0;
			for (int k = 0; k < 10 && cells < 36; k++) {
				if (k > 0) {
					sb.append(',').append(-k);
					cells++;
				}
				for (long j = Math.min(4, b[side][2 * k + 1] / 100); j > 0; j--, cells++) {
					sb.append(cells > 0 ? "," : "").append(1000 + r.nextInt(9000));
				}
			}
		}
		return sb.toString();
	}

	// average bid price, bid volume, average ask price, ask volume over the 10 levels
	synchronized String bookAverages(Stock s) {
		long[][] b = bookLevels(s);
		StringBuilder sb = new StringBuilder();
		for (int side = 0; side < 2; side++) {
			long amount = 0, volume = 0;
			for (int k = 0; k < 10; k++) {
				amount += b[side][2 * k] * b[side][2 * k + 1];
				volume += b[side][2 * k + 1];
			}
			sb.append(side > 0 ? "," : "").append(amount / volume).append(',').append(volume);
		}
		return sb.toString();
	}

	// the best bid's and best ask's queues, "price,lots,orders,each order's lots...;...": the level's volume (in lots of
	// 100) split into orders of 1-100 lots
	synchronized String depthQueue(Stock s) {
		long[][] b = bookLevels(s);
		StringBuilder sb = new StringBuilder();
		for (int side = 0; side < 2; side++) {
			Random r = new Random(s.code.hashCode() + s.volume - side);
			long lots = b[side][1] / LOT;
			StringBuilder orders = new StringBuilder();
			int n = 0;
			for (long left = lots; left > 0; n++) {
				long order = Math.min(left, 1 + r.nextInt(100));
				orders.append(',').append(order);
				left -= order;
			}
			sb.append(side > 0 ? ";" : "").append(b[side][0]).append(',').append(lots).append(',').append(n).append(orders);
		}
		return sb.toString();
	}

	// bids from the current price down, asks from one step above it up, one price step apart (an HK stock's steps
	// by the HK price-step table)
	private long[][] bookLevels(Stock s) {
		int step = s.precision == 3 ? 10 : 100;
		Random r = new Random(s.code.hashCode() + s.volume);
		long[][] b = new long[2][20];
		for (int k = 0; k < 10; k++) {
			b[0][2 * k] = k == 0 ? s.price : b[0][2 * k - 2] - (s.market == 3 ? hkStep(b[0][2 * k - 2], false) : step);
			b[0][2 * k + 1] = 100L * (1 + r.nextInt(500));
			long below = k == 0 ? s.price : b[1][2 * k - 2];
			b[1][2 * k] = below + (s.market == 3 ? hkStep(below, true) : step);
			b[1][2 * k + 1] = 100L * (1 + r.nextInt(500));
		}
		return b;
	}

	// 委比: (bid volume - ask volume) / (bid volume + ask volume) over the book's five levels, in 1/100 %
	synchronized int bidRatio(Stock s) {
		long[][] b = bookLevels(s);
		long bid = 0, ask = 0;
		for (int k = 0; k < 5; k++) {
			bid += b[0][2 * k + 1];
			ask += b[1][2 * k + 1];
		}
		return (int) ((bid - ask) * 10000L / (bid + ask));
	}

	// 涨速: the change over the last five minutes of today's minute line, in 1/100 %
	synchronized int speed(Stock s) {
		List<long[]> line = minuteLine(s, 0);
		long before = line.get(Math.max(0, line.size() - 6))[1];
		return (int) ((s.price - before) * 10000L / before);
	}

	// the HK price-step table (the HK order forms' priceBreaks/priceSteps): the step above a price, or below it
	private static final int[] HK_BREAKS = { 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000, 10000000, 20000000,
			50000000, 99950000 };
	private static final int[] HK_STEPS = { 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

	static int hkStep(long price, boolean up) {
		for (int i = 0; i < HK_BREAKS.length; i++) {
			if (up ? price < HK_BREAKS[i] : price <= HK_BREAKS[i]) {
				return HK_STEPS[i];
			}
		}
		return HK_STEPS[HK_STEPS.length - 1];
	}

	// rising, flat and falling stocks of an index's market (a board's members)
	synchronized int[] breadth(Stock s) {
		int[] n = new int[3];
		if (s.kind == KIND_INDEX) {
			for (Stock m : s.members != null ? s.members : ofMarket(s.market)) {
				if (m.kind == KIND_STOCK) {
					n[m.change() > 0 ? 0 : m.change() == 0 ? 1 : 2]++;
				}
			}
		}
		return n;
	}

	// 量比: the volume per minute so far today against the last five days' (240 minutes a day), scaled by 10000; none
	// for an index or board, which has no shares
	synchronized int volumeRatio(Stock s) {
		if (s.shares == 0) {
			return 0;
		}
		List<long[]> days = daily(s);
		long five = 0;
		for (int i = days.size() - 5; i < days.size(); i++) {
			five += days.get(i)[5];
		}
		Calendar c = lastTradingMinute();
		int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - (9 * 60 + 30);
		minute = Math.max(1, minute > 120 ? Math.max(120, minute - 90) : minute);
		return five == 0 ? 0 : (int) (s.volume * 10000L * 240 * 5 / minute / five);
	}

	// a stock's daily bars before today (date yyyyMMdd, open, high, low, close, volume, amount in fen, 0), oldest first,
	// the last closing at its previous close: made once, the closes those of the minute lines' past days
	private List<long[]> daily(Stock s) {
		if (s.history == null) {
			int n = 299;
			long[] closes = walk(s, n + 1, s.prevClose); // closes[n] is yesterday's
			Calendar c = lastTradingMinute();
			Random r = new Random(s.code.hashCode());
			s.history = new ArrayList<long[]>();
			for (int i = n; i >= 1; i--) {
				previous(c);
				long close = closes[i], open = closes[i - 1];
				long high = onGrid(s, Math.max(open, close) + (long) (close * 0.01 * r.nextDouble()));
				long low = onGrid(s, Math.min(open, close) - (long) (close * 0.01 * r.nextDouble()));
				long vol = (s.kind == KIND_INDEX ? 50000 : 100) * (20 + r.nextInt(500)); // as many as the quotes' trades
				int date = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
				s.history.add(0, new long[] { date, open, high, low, close, vol, vol * close / (s.market == 3 ? 10000 : 100), 0 });
			}
		}
		return s.history;
	}

	// the latest n trades tick made (of the last 100): time in seconds of the day (the minute the minute line places
	// it, inside the stock's trading hours), price, volume in lots (as 现手), amount in yuan (an HK stock's in HKD),
	// direction 0 up / 1 down from the price before; oldest first, the last at the current price
	synchronized List<long[]> trades(Stock s, int n) {
		return new ArrayList<long[]>(s.ticks.subList(Math.max(0, s.ticks.size() - Math.max(0, n)), s.ticks.size()));
	}

	private static Calendar lastTradingMinute() {
		return lastTradingMinute(A_SESSIONS);
	}

	// now, or the close of the last trading session when the market (of these sessions) is shut
	private static Calendar lastTradingMinute(int[] t) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) > t[3]) {
			c.set(Calendar.HOUR_OF_DAY, t[3] / 60);
			c.set(Calendar.MINUTE, t[3] % 60);
		}
		inTradingHours(c, t);
		return c;
	}

	// moves a time back into trading hours (weekdays' sessions, 9:30-11:30, 13:00-15:00 for A shares, the ends of bars
	// after the opening): to the morning's close from the lunch break, to the previous weekday's close from the opening
	// or before, or a weekend
	private static void inTradingHours(Calendar c, int[] t) {
		int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		if (m > t[1] && m <= t[2]) {
			c.set(Calendar.HOUR_OF_DAY, t[1] / 60);
			c.set(Calendar.MINUTE, t[1] % 60);
			c.set(Calendar.SECOND, 0);
		}
		while (m <= t[0] || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			c.add(Calendar.DAY_OF_MONTH, -1);
			c.set(Calendar.HOUR_OF_DAY, t[3] / 60);
			c.set(Calendar.MINUTE, t[3] % 60);
			c.set(Calendar.SECOND, 0);
			m = t[3];
		}
	}

	// K-line bars (date, open, high, low, close, volume, amount, 0) ending with today's at the current price; daily
	// bars are the stock's kept history and today's open, high, low, latest price and volume; minute bars (MMddHHmm at
	// their ends, each session's first from its opening) are made of the days' minute lines, weekly and monthly ones of
	// the daily bars, whose volumes and amounts they add up
	synchronized List<long[]> bars(Stock s, int cycle, int count) {
		count = Math.max(1, Math.min(count, 300));
		if (cycle < 2 || cycle > 7) {
			List<long[]> days = daily(s);
			List<long[]> list = new ArrayList<long[]>(days.subList(Math.max(0, days.size() - (count - 1)), days.size()));
			Calendar c = lastTradingMinute();
			list.add(new long[] { c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH),
					s.open, s.high, s.low, s.price, s.volume, s.amount, 0 });
			return list;
		}
		if (cycle > 3) {
			int period = cycle == 4 ? 5 : cycle == 5 ? 60 : cycle == 6 ? 15 : 30, t[] = sessions(s);
			List<long[]> list = new ArrayList<long[]>();
			for (int back = 0; list.size() < count && back < daily(s).size(); back++) {
				List<long[]> day = new ArrayList<long[]>();
				for (long[] p : minuteLine(s, back)) {
					int m = (int) (p[0] % 10000 / 100 * 60 + p[0] % 100), from = m <= t[1] ? t[0] : t[2];
					int end = Math.min(m <= t[1] ? t[1] : t[3], from + Math.max(1, (m - from + period - 1) / period) * period);
					long date = p[0] / 10000 % 10000 * 10000 + end / 60 * 100 + end % 60;
					long[] b = day.isEmpty() ? null : day.get(day.size() - 1);
					if (b == null || b[0] != date) {
						b = new long[] { date, p[1], p[1], p[1], p[1], 0, 0, 0 };
						day.add(b);
					}
					b[2] = Math.max(b[2], p[1]);
					b[3] = Math.min(b[3], p[1]);
					b[4] = p[1];
					b[5] += p[3];
					b[6] += p[4];
				}
				for (int i = day.size() - 1; i >= 0 && list.size() < count; i--) {
					list.add(0, day.get(i));
				}
			}
			return list;
		}
		// weeks and months are made of the days, dated by their last day
		List<long[]> list = new ArrayList<long[]>();
		long key = 0;
		for (long[] d : bars(s, 1, 300)) {
			LocalDate date = LocalDate.of((int) d[0] / 10000, (int) d[0] / 100 % 100, (int) d[0] % 100);
			long k = cycle == 2 ? date.with(DayOfWeek.MONDAY).toEpochDay() : d[0] / 100;
			if (list.isEmpty() || k != key) {
				list.add(new long[] { d[0], d[1], d[2], d[3], d[4], 0, 0, 0 });
				key = k;
			}
			long[] b = list.get(list.size() - 1);
			b[0] = d[0];
			b[2] = Math.max(b[2], d[2]);
			b[3] = Math.min(b[3], d[3]);
			b[4] = d[4];
			b[5] += d[5];
			b[6] += d[6];
		}
		return list.subList(Math.max(0, list.size() - count), list.size());
	}

	// the weekday before
	private static void previous(Calendar c) {
		do {
			c.add(Calendar.DAY_OF_MONTH, -1);
		} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
	}

	// a random walk of n prices on the price grid whose last is last, the same for the same stock
	private static long[] walk(Stock s, int n, long last) {
		Random r = new Random(s.code.hashCode() * 31L + s.market);
		long[] p = new long[n];
		p[n - 1] = last;
		for (int i = n - 2; i >= 0; i--) {
			p[i] = onGrid(s, Math.max(1, p[i + 1] + (long) (p[i + 1] * 0.004 * (r.nextDouble() * 2 - 1))));
		}
		return p;
	}
}
