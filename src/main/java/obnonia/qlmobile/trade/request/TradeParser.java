/*
 * Turns a packed text reply into a list of BriefEntry objects. The input is cut into '|'-separated
 * records, and each record into ','-separated fields that fill code, amount, volume and label in
 * that order. Both cuts go through DataUtil.extractField by position, counting from 1. DetailEntry
 * is a separate holder of mostly string fields that this parser does not fill.
 */
package obnonia.qlmobile.trade.request;

import java.util.ArrayList;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;

public class TradeParser {

	public static final String TAG = TradeParser.class.getSimpleName();

	/**
	 * Returns null for null or empty input, and otherwise a list that may be empty, so callers
	 * must handle both cases. Parsing stops at the first record that comes back null or empty, and
	 * nothing after it is read. Example: "600000,100,200,Buy" gives an entry with code "600000",
	 * amount 100, volume 200 and label "Buy".
	 */
	public static ArrayList<BriefEntry> parseRecords(String input) {

		if (input == null || input.length() <= 0) {
			Logger.logErrorTag(TAG, "analy_148_45--->input == null");
			return null;
		}

		ArrayList<BriefEntry> results = new ArrayList<BriefEntry>();

		int record = 1;
		while (true) {
			// A new entry is made for each record, so a field missing from one record keeps its
			// reset default instead of carrying over from the previous record.
			BriefEntry item = new BriefEntry();
			String each = DataUtil.extractField(input, record, '|');
			
			if(each == null || each.length() <= 0)
				return results;

			int field = 1;
			while (true) {
				String entry = DataUtil.extractField(each, field, ',');
				// An empty field ends the record, and the fields after it stay at their defaults.
				// A fifth or later field is read but not stored.
				if(entry == null || entry.length() <= 0)
					break;
				
				if (field == 1) {
					item.code = entry;
				} else if (field == 2) {
					// Integer.parseInt throws NumberFormatException for text such as "1.5" or a
					// number out of int range. Nothing here catches it, so one bad amount or
					// volume ends the whole parse.
					item.amount = Integer.parseInt(entry);
				} else if (field == 3) {
					item.volume = Integer.parseInt(entry);
				} else if (field == 4) {
					item.label = entry;
				}
				field++;

				if (entry == null || entry.length() <= 0)
					break;
			}

			results.add(item);
			record++;

			if (each == null || each.length() <= 0)
				break;
		}

		return results;
	}

	public static class BriefEntry {

		public String code = new String();
		public int amount = 0;
		public int volume = 0;
		public String label = new String();

		public BriefEntry() {
			reset();
		}

		public void reset() {
			code = "";
			amount = 0;
			volume = 0;
			label = "";
		}
	};

	/**
	 * reset sets every string to empty and flag to 0, so an instance can be reused. The
	 * constructor calls reset so a new instance starts from that same state.
	 */
	public static class DetailEntry {
		// 证券名称
		public String name = new String();
		// 证券代码
		public String code = new String();
		// 交易市场
		public String market = new String();
		// 委托状态
		public String status = new String();
		// 业务日期
		public String date = new String();
		// 委托时间
		public String time = new String();
		// 成交价格
		public String price = new String();
		// 成交数量
		public String quantity = new String();
		// 委托批号
		public String orderNo = new String();
		// 席位号
		public String seatNo = new String();
		// 投资类别
		public int flag = 0;
		// 帐户卡号
		public String account = new String();
		// 股东户号
		public String holder = new String();
		// 摘要
		public String remark = new String();
		// 货币名称
		public String currency = new String();
		// 佣金费用
		public String fee = new String();
		// 印花税费
		public String tax = new String();
		// 资金张户
		public String balance = new String();
		// 可用资金
		public String available = new String();
		// 冻结资金
		public String frozen = new String();
		// 成本价格
		public String cost = new String();
		// 盈亏统计
		public String profit = new String();
		// 浮动盈亏率
		public String rate = new String();
		// 交易单位
		public String unit = new String();
		// 备注
		public String note = new String();
		// 交易所信息
		public String extra = new String();

		public DetailEntry() {
			reset();
		}

		public void reset() {

			name = "";
			code = "";
			market = "";
			status = "";
			date = "";
			time = "";
			price = "";
			quantity = "";
			orderNo = "";
			seatNo = "";
			flag = 0;
			account = "";
			holder = "";
			remark = "";
			currency = "";
			fee = "";
			tax = "";
			balance = "";
			available = "";
			frozen = "";
			cost = "";
			profit = "";
			rate = "";
			unit = "";
			note = "";
			extra = "";
		}
	}

}
