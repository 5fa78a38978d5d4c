/*
 * Stand-in for QL Mobile's trade server (see TradeServer): the financial products desk (理财). A small list of products
 * on offer kept here (code, name, contract no., expected yield, least amount, the contract's terms) and per client the
 * products whose contracts the client signed. 148/45 lists the products with the client's state (signed or not),
 * 148/44 gives a product's contract text (8 product, 27 contract no.), 148/40 signs the contract.
 */
package tradeserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FinanceDesk implements TradeServer.Desk {
	static class Product {
		final String code, name, contract, yield, least, terms;

		Product(String code, String name, String contract, String yield, String least, String terms) {
			this.code = code;
			this.name = name;
			this.contract = contract;
			this.yield = yield;
			this.least = least;
			this.terms = terms;
		}
	}

	// terms: title,kind (0 the text of 148/44, 1 the page at the url, the app's asset),seconds to read,url|...
	private final List<Product> products = new ArrayList<Product>();
	private final Map<String, Set<String>> signed = new HashMap<String, Set<String>>(); // account -> product codes

	FinanceDesk(TradeServer server) {
		products.add(new Product("LC0001", "稳健理财30天", "HT0001", "3.20%", "50000.00", "风险揭示书,0,0,|产品说明书,1,0,file:///android_asset/finance_LC0001.html|"));
		products.add(new Product("LC0002", "季季盈90天", "HT0002", "3.65%", "100000.00", "风险揭示书,0,0,|"));
	}

	public boolean handle(TradeServer.Call c) throws IOException {
		int sub = c.head.childType;
		if (c.head.mainType != 148 || !(sub == 40 || sub == 44 || sub == 45)) {
			return false;
		}
		if (!c.loggedIn()) {
			return true;
		}
		Set<String> mine = signed.get(c.account().id);
		if (mine == null) {
			mine = new LinkedHashSet<String>();
			signed.put(c.account().id, mine);
		}
		if (sub == 45) {
			List<Object[]> rows = new ArrayList<Object[]>();
			for (Product p : products) {
				rows.add(new Object[] { p.code, p.name, p.contract, p.yield, p.least,
						mine.contains(p.code) ? "已签约" : "未签约", p.terms });
			}
			c.reply(TradeServer.table(new int[] { 8, 9, 27, 21, 22, 23, 34 }, "sssssss", rows));
			return true;
		}
		Product p = null;
		for (Product x : products) {
			p = x.code.equals(c.req.getString(8)) && x.contract.equals(c.req.getString(27)) ? x : p;
		}
		if (p == null) {
			c.refuse("无此理财产品");
		} else if (sub == 44) { // the contract's text, a row per paragraph
			c.reply(TradeServer.table(new int[] { 43 }, "s", new Object[][] {
					{ "《" + p.name + "》产品合同（编号" + p.contract + "）。" },
					{ "产品代码" + p.code + "，预期年化收益率" + p.yield + "，起购金额" + p.least + "元。" } }));
		} else if (!mine.add(p.code)) {
			c.refuse("已签署该产品合同");
		} else {
			c.reply(TradeServer.table(new int[] { 19 }, "s", new Object[] { "签约成功：" + p.name + "，合同编号" + p.contract }));
		}
		return true;
	}
}
