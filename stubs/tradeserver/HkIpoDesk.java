/*
 * Stand-in for QL Mobile's trade server (see TradeServer): HK IPOs in the HK mode. A small list of Hong Kong new issues
 * open for application around today; the list by date range (146/160, columns by position as PacketProtocol.readIpo
 * reads them), one issue (161), the account's applications (162, PacketProtocol.parseFList), the quantities one may
 * apply for with their amounts (163), the issue's details (164); apply (165), modify (166), cancel (167), each
 * application's amount frozen in the account's HKD and released on cancel; a financed one (pay type 2, its financing
 * ratio in % (90.000) in 42 of 165, 45 of 166) freezes only the deposit the financing leaves to pay. The screens show a
 * submit's outcome only from the message frame, so 165-167 are answered with their outcome text in it.
 */
package tradeserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class HkIpoDesk implements TradeServer.Desk {
	// the brokerage, levy and trading fee charged on an application
	static final double FEE = 0.010077;
	// the handling fee of a financed and of a cash application, HKD
	static final long MARGIN_FEE = 1000000, CASH_FEE = 500000;

	static class Issue {
		final String code, name;
		final long price;
		final int lot;

		Issue(String code, String name, long price, int lot) {
			this.code = code;
			this.name = name;
			this.price = price;
			this.lot = lot;
		}
	}

	static class Application {
		int no;
		Issue issue;
		String date;
		int payType;
		long quantity;
		long amount;
		double ratio;
		long frozen;
		boolean cancelled;
	}

	// the new issues: open from yesterday, margin deadline in 2 days, cash in 3, results 6, refunds 7, listing 8
	final List<Issue> issues = new ArrayList<Issue>();
	// applications by account id
	final Map<String, List<Application>> applications = new TreeMap<String, List<Application>>();
	private int nextNo = 5000;

	HkIpoDesk(TradeServer server) {
		issues.add(new Issue("02888", "港新科技", 105000, 500));
		issues.add(new Issue("02999", "港新医药", 250000, 200));
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		if (c.head.mainType != 146 || c.head.childType < 160 || c.head.childType > 167) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Account a = c.account();
		try {
			switch (c.head.childType) {
			case 160: {
				List<Object[]> rows = new ArrayList<Object[]>();
				for (Issue i : issues) {
					if (Account.within(day(-1), "", c.req.getString(21)) && Account.within(day(3), c.req.getString(20), "")) {
						rows.add(row(a, i));
					}
				}
				c.reply(TradeServer.table(keys(13), "sssssssssssss", rows));
				return true;
			}
			case 161:
				c.reply(TradeServer.table(keys(13), "sssssssssssss", new Object[][] { row(a, issue(c.req.getString(8))) }));
				return true;
			case 162: {
				List<Object[]> rows = new ArrayList<Object[]>();
				synchronized (a) {
					for (Application p : mine(a)) {
						if (c.req.getString(8).length() == 0 || c.req.getString(8).equals(p.issue.code)) {
							rows.add(new Object[] { p.issue.code, p.issue.name, p.cancelled ? "已撤销" : "已申请", p.date,
									String.valueOf(p.quantity), Account.money(p.amount), Account.money(p.amount - p.frozen),
									String.format("%.2f", p.ratio), "", String.valueOf(p.no),
									day(3), p.payType, p.cancelled ? 0 : 1 });
						}
					}
				}
				c.reply(TradeServer.table(keys(13), "sssssssssssii", rows));
				return true;
			}
			case 163: {
				// 1 to 10 lots: alias, quantity, lots, code, amount, note
				Issue i = issue(c.req.getString(8));
				List<Object[]> rows = new ArrayList<Object[]>();
				for (int k = 1; k <= 10; k++) {
					rows.add(new Object[] { k + "手", String.valueOf(k * i.lot), k, i.code, Account.money(amount(i, k * i.lot)), "" });
				}
				c.reply(TradeServer.table(keys(6), "ssisss", rows));
				return true;
			}
			case 164: {
				Issue i = issue(c.req.getString(8));
				c.reply(TradeServer.table(keys(2), "ss", new Object[][] { { "招股价", Account.price(i.price) },
						{ "每手股数", String.valueOf(i.lot) }, { "现金申购截止", day(3) }, { "上市日期", day(8) } }));
				return true;
			}
			case 165: {
				Application p = new Application();
				p.issue = issue(c.req.getString(8));
				p.payType = c.req.getInt(40);
				p.date = Account.today();
				synchronized (a) {
					change(a, p, Long.parseLong(c.req.getString(43).trim()), ratio(p.payType, c.req.getString(42)));
					p.no = ++nextNo;
					mine(a).add(p);
				}
				c.refuse("申购已受理，申请编号：" + p.no + "，冻结金额：" + Account.money(p.frozen));
				return true;
			}
			case 166:
			case 167: {
				synchronized (a) {
					Application p = application(a, c.req.getString(10));
					if (c.head.childType == 166) {
						p.payType = c.req.getInt(40);
						change(a, p, Long.parseLong(c.req.getString(42).trim()), ratio(p.payType, c.req.getString(45)));
						c.refuse("改单已受理，申请编号：" + p.no + "，冻结金额：" + Account.money(p.frozen));
					} else {
						a.cash(Account.HKD)[1] -= p.frozen;
						p.cancelled = true;
						c.refuse("撤单已受理，申请编号：" + p.no + "，解冻金额：" + Account.money(p.frozen));
					}
				}
				return true;
			}
			}
		} catch (Account.Refused e) {
			c.refuse(e.getMessage());
		} catch (NumberFormatException e) {
			c.refuse("申购数量不正确");
		}
		return true;
	}

	// code, name, price, margin and cash application fees, financing rate, application date (opened yesterday), margin
	// deadline (2 days), listing date (8), cash deadline (3), the most financed (%), the most the account's HKD can
	// apply for (amount, quantity)
	Object[] row(Account a, Issue i) {
		long most = (a.available(Account.HKD) / amount(i, i.lot)) * i.lot;
		return new Object[] { i.code, i.name, Account.price(i.price), Account.money(MARGIN_FEE), "3.50",
				Account.money(CASH_FEE), day(-1), day(2), day(8), day(3), "90",
				Account.money(most > 0 ? amount(i, most) : 0), String.valueOf(most) };
	}

	// the financing ratio (%) of a financed application (pay type 2), up to the 90 offered; 0 for cash
	static double ratio(int payType, String percent) throws Account.Refused {
		if (payType != 2) {
			return 0;
		}
		double r = Double.parseDouble(percent.trim());
		if (r <= 0 || r > 90) {
			throw new Account.Refused("融资比例须在1%至90%之间");
		}
		return r;
	}

	// applies the quantity and financing to the application, freezing the difference of the deposit it leaves to pay
	static void change(Account a, Application p, long quantity, double ratio) throws Account.Refused {
		if (quantity <= 0 || quantity % p.issue.lot != 0) {
			throw new Account.Refused("申购数量须为每手股数（" + p.issue.lot + "）的整数倍");
		}
		if (p.cancelled) {
			throw new Account.Refused("该申请已撤销");
		}
		long amount = amount(p.issue, quantity);
		long frozen = amount - Math.round(amount * ratio / 100.0 / 100) * 100;
		if (frozen - p.frozen > a.available(Account.HKD)) {
			throw new Account.Refused("可用资金不足");
		}
		a.cash(Account.HKD)[1] += frozen - p.frozen;
		p.amount = amount;
		p.frozen = frozen;
		p.ratio = ratio;
		p.quantity = quantity;
	}

	static long amount(Issue i, long quantity) {
		return Math.round(i.price * quantity * (1 + FEE) / 100) * 100;
	}

	Issue issue(String code) throws Account.Refused {
		for (Issue i : issues) {
			if (i.code.equals(code.trim())) {
				return i;
			}
		}
		throw new Account.Refused("没有该新股：" + code);
	}

	List<Application> mine(Account a) {
		if (!applications.containsKey(a.id)) {
			applications.put(a.id, new ArrayList<Application>());
		}
		return applications.get(a.id);
	}

	Application application(Account a, String no) throws Account.Refused {
		for (Application p : mine(a)) {
			if (String.valueOf(p.no).equals(no.trim())) {
				return p;
			}
		}
		throw new Account.Refused("没有该申请：" + no);
	}

	static int[] keys(int n) {
		int[] k = new int[n];
		for (int i = 0; i < n; i++) {
			k[i] = i + 1;
		}
		return k;
	}

	// today plus days, yyyyMMdd
	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}
}
