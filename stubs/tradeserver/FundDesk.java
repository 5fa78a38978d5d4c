/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the open-end fund desk. The funds on sale (code, name,
 * company, NAV kept by this desk; one still in its offering period) and per client the fund accounts opened with the
 * fund companies, the fund shares, the dividend mode per fund and the fund orders. Purchases (146/50 kind 10) take
 * money from the account and give shares at the NAV at once; redemptions (11) the other way; subscriptions (12) of a
 * fund in its offering period wait, money frozen, until they are cancelled (146/51); switches (146/53) turn shares of
 * one fund into shares of another of the same company at both NAVs; 146/52 sets the dividend mode. 50, 52 and 53
 * carry the client's fund account with the fund's company (field 20): another is refused. Lists: 146/54
 * shares, 55 today's orders, 56/57 orders and confirmations between dates, 58 fund accounts, 59 fund info,
 * 60 companies, 61 account opening, 62 orders that can be cancelled.
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class FundDesk implements TradeServer.Desk {
	static class Fund {
		final String code, name, company;
		final long nav; // 1/10000
		final boolean offering; // in its offering period: subscribed (12), not purchased

		Fund(String code, String name, String company, long nav, boolean offering) {
			this.code = code;
			this.name = name;
			this.company = company;
			this.nav = nav;
			this.offering = offering;
		}
	}

	static class FundOrder {
		int no;
		String date, time, code, target = "";
		int kind; // 10 purchase, 11 redemption, 12 subscription, 13 switch, 14 dividend mode
		long amount, shares; // money, shares (1/10000)
		String status;
	}

	static final String[] KINDS = { "申购", "赎回", "认购", "转换", "分红设置" };
	// company code: name
	static final Map<String, String> COMPANIES = new TreeMap<String, String>();
	static final Map<String, Fund> FUNDS = new TreeMap<String, Fund>();
	static {
		COMPANIES.put("01", "华夏基金");
		COMPANIES.put("02", "易方达基金");
		COMPANIES.put("03", "南方基金");
		for (Fund f : new Fund[] { new Fund("519001", "华夏成长", "01", 12345, false),
				new Fund("519002", "华夏债券", "01", 10500, false), new Fund("519100", "华夏新兴", "01", 10000, true),
				new Fund("110022", "易方达消费", "02", 25000, false), new Fund("202001", "南方稳健", "03", 15000, false) }) {
			FUNDS.put(f.code, f);
		}
	}

	static class Client {
		final Map<String, String> accounts = new TreeMap<String, String>(); // company: fund account
		final Map<String, Long> shares = new TreeMap<String, Long>();
		final Map<String, Integer> dividend = new TreeMap<String, Integer>(); // 1 cash, 0 reinvest
		final List<FundOrder> orders = new ArrayList<FundOrder>();
	}

	private final Map<String, Client> clients = new TreeMap<String, Client>();
	private int nextNo = 5000;

	FundDesk(TradeServer server) {
		for (Account a : server.accounts.values()) {
			Client c = new Client();
			c.accounts.put("01", "F01" + a.id);
			c.accounts.put("02", "F02" + a.id);
			clients.put(a.id, c);
		}
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		int sub = c.head.childType;
		if (c.head.mainType != 146 || sub < 50 || sub > 62) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		Client cl = clients.get(a.id);
		try {
			synchronized (a) {
				c.reply(answer(sub, c, a, cl));
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
		}
		return true;
	}

	private byte[] answer(int sub, TradeServer.Call c, Account a, Client cl) throws Account.Refused {
		switch (sub) {
		case 50: { // 20 fund account (checked), 21 kind, 8 code, 22 amount or shares, 23 NAV, 30 company
			Fund f = fund(c.req.getString(8));
			account(cl, f, c.req.getString(20));
			int kind = c.req.getInt(21);
			long n = Account.units(c.req.getString(22));
			if (n <= 0) {
				throw new Account.Refused("委托金额或份额不正确");
			}
			FundOrder o = order(cl, f.code, kind);
			if (kind == 11) {
				take(cl, f.code, n);
				o.shares = n;
				o.amount = n * f.nav / 10000;
				a.cash(Account.RMB)[0] += o.amount;
			} else if (kind == 10 || kind == 12) {
				if (f.offering != (kind == 12)) {
					throw new Account.Refused(f.offering ? "该基金尚在认购期" : "该基金不在认购期");
				}
				if (a.available(Account.RMB) < n) {
					throw new Account.Refused("可用资金不足");
				}
				o.amount = n;
				if (kind == 12) {
					a.cash(Account.RMB)[1] += n; // frozen until the fund is set up or the order cancelled
					o.status = "已报";
				} else {
					a.cash(Account.RMB)[0] -= n;
					o.shares = hundredths(n, f.nav);
					give(cl, f.code, o.shares);
				}
			} else {
				throw new Account.Refused("委托类别不正确：" + kind);
			}
			cl.orders.add(o);
			return TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) });
		}
		case 51: { // 10 order no.
			for (FundOrder o : cl.orders) {
				if (String.valueOf(o.no).equals(c.req.getString(10)) && "已报".equals(o.status)) {
					o.status = "已撤";
					a.cash(Account.RMB)[1] -= o.amount;
					return TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) });
				}
			}
			throw new Account.Refused("该委托不能撤单");
		}
		case 52: { // 20 fund account, 8 code, 29 mode
			Fund f = fund(c.req.getString(8));
			account(cl, f, c.req.getString(20));
			cl.dividend.put(f.code, c.req.getInt(29));
			FundOrder o = order(cl, f.code, 14);
			o.target = c.req.getInt(29) == 1 ? "现金分红" : "红利再投资";
			cl.orders.add(o);
			return TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) });
		}
		case 53: { // 20 fund account, 8 code, 34 target, 35 shares
			Fund f = fund(c.req.getString(8));
			Fund t = fund(c.req.getString(34));
			if (!f.company.equals(t.company) || t.offering || f == t) {
				throw new Account.Refused("只能转换为同一基金公司的其他基金");
			}
			account(cl, f, c.req.getString(20));
			long n = Account.units(c.req.getString(35));
			take(cl, f.code, n);
			FundOrder o = order(cl, f.code, 13);
			o.target = t.code;
			o.shares = n;
			o.amount = n * f.nav / 10000;
			give(cl, t.code, hundredths(o.amount, t.nav));
			cl.orders.add(o);
			return TradeServer.table(new int[] { 10 }, "s", new Object[] { String.valueOf(o.no) });
		}
		case 54: { // shares: 8 code, 39 shares, 20 fund account, 38 company, 9 name, 40 NAV, 41 value, 42 dividend mode, 43 company name
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<String, Long> e : cl.shares.entrySet()) {
				Fund f = FUNDS.get(e.getKey());
				Integer mode = cl.dividend.get(f.code);
				rows.add(new Object[] { f.code, Account.money(e.getValue()), cl.accounts.get(f.company), f.company, f.name,
						nav(f), Account.money(e.getValue() * f.nav / 10000),
						mode == null || mode == 1 ? "现金分红" : "红利再投资", COMPANIES.get(f.company) });
			}
			return TradeServer.table(new int[] { 8, 39, 20, 38, 9, 40, 41, 42, 43 }, "sssssssss", rows);
		}
		case 55:
		case 56:
		case 57:
		case 62: { // today's, between dates (56 orders, 57 confirmed), cancellable
			String from = c.req.getString(56), to = c.req.getString(57);
			List<Object[]> rows = new ArrayList<Object[]>();
			for (FundOrder o : cl.orders) {
				boolean in = sub == 55 ? o.date.equals(Account.today()) : sub == 62 ? "已报".equals(o.status)
						: Account.within(o.date, from, to) && (sub == 56 || "已确认".equals(o.status));
				if (in) {
					Fund f = FUNDS.get(o.code);
					rows.add(new Object[] { String.valueOf(o.no), o.date, o.time, o.code, f.name, cl.accounts.get(f.company),
							f.company, o.kind, KINDS[o.kind - 10], Account.money(o.shares), Account.money(o.amount),
							o.status, o.target });
				}
			}
			return TradeServer.table(new int[] { 10, 51, 52, 8, 9, 20, 30, 21, 33, 22, 48, 50, 34 }, "sssssssisssss",
					rows);
		}
		case 58: { // fund accounts
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<String, String> e : cl.accounts.entrySet()) {
				rows.add(new Object[] { e.getValue(), e.getKey(), COMPANIES.get(e.getKey()), a.name, 1,
						a.info.get(26), 1, a.info.get(25), a.info.get(23), "稳健型", "6222" + a.id, "0001" });
			}
			return TradeServer.table(new int[] { 20, 30, 31, 79, 80, 81, 82, 83, 84, 85, 86, 89 }, "ssssisisssss", rows);
		}
		case 59: { // 8 code: 8, 9 name, 30 company, 31 company name, 41 NAV, 28 fee mode
			Fund f = fund(c.req.getString(8));
			return TradeServer.table(new int[] { 8, 9, 30, 31, 41, 28 }, "sssssi",
					new Object[] { f.code, f.name, f.company, COMPANIES.get(f.company), nav(f), 0 });
		}
		case 60: {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Map.Entry<String, String> e : COMPANIES.entrySet()) {
				rows.add(new Object[] { e.getKey(), e.getValue() });
			}
			return TradeServer.table(new int[] { 30, 31 }, "ss", rows);
		}
		case 61: { // 30 company code (the opening form's fields 79-90)
			String company = c.req.getString(30);
			if (!COMPANIES.containsKey(company)) {
				throw new Account.Refused("基金公司不存在：" + company);
			}
			if (cl.accounts.containsKey(company)) {
				throw new Account.Refused("已开立该基金公司的基金账户");
			}
			cl.accounts.put(company, "F" + company + a.id);
			return TradeServer.table(new int[] { 20, 30 }, "ss", new Object[] { cl.accounts.get(company), company });
		}
		default:
			throw new Account.Refused("暂不支持此业务");
		}
	}

	// the shares money buys at a NAV, in the hundredths of a share the desk shows and redeems (rounded half up)
	static long hundredths(long money, long nav) {
		return (money * 1000 / nav + 5) / 10 * 100;
	}

	static String nav(Fund f) {
		return String.format("%.4f", f.nav / 10000.0);
	}

	private static Fund fund(String code) throws Account.Refused {
		Fund f = FUNDS.get(code.trim());
		if (f == null) {
			throw new Account.Refused("基金代码不存在：" + code);
		}
		return f;
	}

	// the fund account sent (field 20) must be the client's account with the fund's company
	private static void account(Client cl, Fund f, String sent) throws Account.Refused {
		if (!cl.accounts.containsKey(f.company)) {
			throw new Account.Refused("未开立" + COMPANIES.get(f.company) + "的基金账户");
		}
		if (!cl.accounts.get(f.company).equals(sent.trim())) {
			throw new Account.Refused("基金账户不正确：" + sent);
		}
	}

	private FundOrder order(Client cl, String code, int kind) {
		FundOrder o = new FundOrder();
		o.no = ++nextNo;
		o.date = Account.today();
		o.time = Account.now();
		o.code = code;
		o.kind = kind;
		o.status = "已确认";
		return o;
	}

	private static void take(Client cl, String code, long n) throws Account.Refused {
		Long have = cl.shares.get(code);
		if (have == null || have < n) {
			throw new Account.Refused("可用份额不足");
		}
		if (have == n) {
			cl.shares.remove(code);
		} else {
			cl.shares.put(code, have - n);
		}
	}

	private static void give(Client cl, String code, long n) {
		Long have = cl.shares.get(code);
		cl.shares.put(code, (have == null ? 0 : have) + n);
	}
}
