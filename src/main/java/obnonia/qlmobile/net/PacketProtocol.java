package obnonia.qlmobile.net;

import java.util.ArrayList;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.HoldingInfo;
import obnonia.qlmobile.data.KLineData;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.Quote2;
import obnonia.qlmobile.data.RecordList;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.data.Snapshot;
import obnonia.qlmobile.data.StockDetailData;
import obnonia.qlmobile.data.StockModels;
import obnonia.qlmobile.data2.ConnectionProfile;
import obnonia.qlmobile.data2.IpoItem;
import obnonia.qlmobile.data2.KeyValue;
import obnonia.qlmobile.data2.OrderRecord;
import obnonia.qlmobile.data2.SanbanRecord;

// 16-byte frame head (little-endian), body after it:
// 0 mainType, 1 childType, 2 command, 3 flags (bits 0-1 encryptType, 2-3 compressType, 4 errorFlag, 5 pushFlag,
// 6-7 packetType), 4 sessionId, 6 sequenceNumber, 8 packetLength (body), 10 packetCount, 11 packetIndex,
// 12 errorCode, 14 checksum of bytes 0-13.
// Bodies are RecordTables one after the other. Stock rows carry Quote's field ids (see Quote.copyField: 1 price ... 9 market,
// 10 code, 12 name); the other rows are read column by column in the order of the fields of the class they fill.
public class PacketProtocol {
	/**
	 * Bodies start at this offset, and the head's packetLength counts only the bytes after it.
	 */
	public static final int HEAD_LEN = 16;

	// Writes the head in front of the body already at buf[off + 16]; returns the frame length.
	public static int writeFrame(int mainType, int childType, int command, int sessionId, int seqNo,
			byte[] buf, int off, int frameLen, int cryptFlag) {
		buf[off] = (byte) mainType;
		buf[off + 1] = (byte) childType;
		buf[off + 2] = (byte) command;
		// Only the encryption bits are set on a request, so compression, error, push and packet
		// type always go out as 0.
		buf[off + 3] = (byte) (cryptFlag & 3);
		ByteCodec.writeShort(buf, off + 4, (short) sessionId);
		ByteCodec.writeShort(buf, off + 6, (short) seqNo);
		// The body length is cut to 16 bits. Readers mask it with 0xFFFF, so one frame's body can
		// be at most 65535 bytes.
		ByteCodec.writeShort(buf, off + 8, (short) (frameLen - HEAD_LEN));
		// A request is always a single packet: count 1, index 0.
		buf[off + 10] = 1;
		buf[off + 11] = 0;
		ByteCodec.writeShort(buf, off + 12, (short) 0);
		// The check value covers bytes 0-13, so it must be written after them. Changing any head
		// byte later makes parseBList reject the frame.
		ByteCodec.writeShort(buf, off + 14, checksum(buf, off));
		return frameLen;
	}

	// As writeFrame; with cryptFlag 1 the body is first encrypted with CryptoUtil.cryptKey.
	public static int sendRequest(int mainType, int childType, int command, int sessionId, int seqNo,
			byte[] buf, int off, int frameLen, int cryptFlag) {
		if (cryptFlag == 1) {
			// The body is encrypted in place, with the rest of buf as room for the output. The
			// encrypted length can differ, so frameLen is recomputed from it.
			int len = CryptoUtil.encrypt(buf, off + HEAD_LEN, frameLen - HEAD_LEN, buf, off + HEAD_LEN,
					buf.length - off - HEAD_LEN, CryptoUtil.cryptKey);
			// A negative result from encrypt is handed back to the caller in place of a frame
			// length.
			if (len < 0) {
				return len;
			}
			frameLen = len + HEAD_LEN;
		}
		return writeFrame(mainType, childType, command, sessionId, seqNo, buf, off, frameLen, cryptFlag);
	}

	// Reads the head of the frame at buf[0]: the frame length, 0 while the frame is incomplete, -1 on a bad check value.
	public static int parseBList(byte[] buf, int len, PacketHead head) {
		// All 16 head bytes are needed before the check value can be tested.
		if (len < HEAD_LEN) {
			return 0;
		}
		// Both sides are signed shorts, so they compare equal whenever the 16 bits match.
		if (ByteCodec.readShort(buf, 14) != checksum(buf, 0)) {
			return -1;
		}
		head.mainType = buf[0] & 0xFF;
		head.childType = buf[1] & 0xFF;
		head.command = buf[2] & 0xFF;
		int flags = buf[3] & 0xFF;
		head.encryptType = (byte) (flags & 3);
		head.compressType = (byte) ((flags >> 2) & 3);
		head.errorFlag = (byte) ((flags >> 4) & 1);
		head.pushFlag = (byte) ((flags >> 5) & 1);
		head.packetType = (byte) ((flags >> 6) & 3);
		head.sessionId = ByteCodec.readShort(buf, 4);
		// These fields are masked to unsigned values; sessionId is not.
		head.sequenceNumber = ByteCodec.readShort(buf, 6) & 0xFFFF;
		head.packetLength = ByteCodec.readShort(buf, 8) & 0xFFFF;
		head.packetCount = buf[10] & 0xFF;
		head.packetIndex = buf[11] & 0xFF;
		head.errorCode = ByteCodec.readShort(buf, 12) & 0xFFFF;
		head.checksum = ByteCodec.readShort(buf, 14);
		// The head is already filled in when this returns 0, so the caller can see packetLength
		// while it waits for the rest of the body.
		if (len < HEAD_LEN + head.packetLength) {
			return 0;
		}
		return HEAD_LEN + head.packetLength;
	}

	// ---- reading bodies ----

	private static ArrayList<RecordTable> tables(byte[] b, int n) {
		ArrayList<RecordTable> list = new ArrayList<RecordTable>();
		int off = 0;
		while (off < n) {
			RecordTable t = new RecordTable();
			int used = t.loadFrom(b, off, n - off);
			// A table that consumes no bytes ends the loop; otherwise off would never advance.
			if (used <= 0) {
				break;
			}
			list.add(t);
			off += used;
		}
		return list;
	}

	private static RecordTable table(byte[] b, int n) {
		RecordTable t = new RecordTable();
		// The byte count loadFrom returns is not checked here.
		t.loadFrom(b, 0, n);
		return t;
	}

	// total number of rows the server holds for a paged list (table head bytes 1-2)
	private static int totalRows(byte[] b, int n) {
		// A body shorter than 3 bytes reports 0 rows in total.
		return n >= 3 ? ByteCodec.readShort(b, 1) : 0;
	}

	// the columns of the current row, one after the other
	private static class Row {
		private final RecordTable t;
		private int i;

		Row(RecordTable t) {
			this.t = t;
		}

		String s() {
			return i < t.getFieldCount() ? t.getString(t.getFieldKey(i++)) : "";
		}

		int n() {
			return i < t.getFieldCount() ? t.getInt(t.getFieldKey(i++)) : 0;
		}

		long l() {
			return i < t.getFieldCount() ? t.getLong(t.getFieldKey(i++)) : 0;
		}
	}

	private static void readQuote(RecordTable t, Quote q) {
		// Field ids not listed in the switch are skipped. Fields absent from the row keep the
		// quote's earlier values.
		for (int j = 0; j < t.getFieldCount(); ++j) {
			int fid = t.getFieldKey(j);
			switch (fid) {
			// latest price, open, previous close, high and low
			case 1: q.latestPrice = t.getInt(fid); break;
			case 2: q.openPrice = t.getInt(fid); break;
			// The previous close also becomes the base price that changes are measured from.
			case 3: q.lastClose = q.basePrice = t.getInt(fid); break;
			case 4: q.highPrice = t.getInt(fid); break;
			case 5: q.lowPrice = t.getInt(fid); break;
			case 6: q.volume = t.getLong(fid); break;
			case 7: q.amount = t.getLong(fid); break;
			case 8: q.lastVolume = t.getLong(fid); break;
			case 9: q.category = (byte) t.getInt(fid); break;
			case 10: q.nameText = t.getString(fid); break;
			case 11: q.flag = (byte) t.getInt(fid); break;
			case 12: q.codeText = t.getString(fid); break;
			case 13: q.level = (byte) t.getInt(fid); break;
			case 14: q.turnoverPercent = t.getInt(fid); break; // turnover rate
			case 15: q.ratioValue = t.getInt(fid); break;
			case 16: q.priceEarningsRatio = t.getInt(fid); break; // 市盈率
			case 17: q.changePercent = t.getInt(fid); break; // change %
			case 18: q.priceChange = t.getInt(fid); break; // change
			case 19: q.precision = (byte) t.getInt(fid); break;
			case 20: { // trading sessions "open,close,..." in minutes of the day (9:30 is 570)
				// Values come in open/close pairs, and a trailing odd value is dropped. For
				// example, "570,690,780,900" gives 2 segments; the unused bounds are set to 0. An
				// empty string splits to one "" and gives 0 segments.
				String[] v = t.getString(fid).split(",");
				q.segmentCount = (byte) (v.length / 2);
				for (int k = 0; k < q.segmentBounds.length; k++) {
					q.segmentBounds[k] = k < q.segmentCount * 2 ? Integer.parseInt(v[k]) : 0;
				}
				break;
			}
			case 21: // the latest trade's day and time, yyyyMMddHHmmss
				// The value is split into yyyyMMdd and HHmmss. A time of 09:30:15 becomes
				// secondIndex 93015, with the leading zero lost.
				q.firstIndex = (int) (t.getLong(fid) / 1000000);
				q.secondIndex = (int) (t.getLong(fid) % 1000000);
				break;
			case 23: q.avgPrice = t.getInt(fid); break; // 均价
			case 24: q.amplitude = t.getInt(fid); break; // amplitude %
			case 25: q.priceBookRatio = t.getInt(fid); break; // 市净率
			case 26: q.fiveMinuteChange = t.getInt(fid); break; // 5-minute change %
			case 28: q.transactionCount = t.getInt(fid); break; // 笔数
			case 29: q.lotSize = t.getInt(fid); break;
			case 30: q.noteText = t.getString(fid); break;
			case 33: q.sharesPerLot = t.getInt(fid); break; // shares in one lot of a trade's volume
			case 40: q.bidAskRatio = t.getInt(fid); break; // bid/ask volume ratio %
			case 42: q.risingCount = t.getInt(fid); break; // an index's rising, flat and falling stocks
			case 43: q.flatCount = t.getInt(fid); break;
			case 44: q.fallingCount = t.getInt(fid); break;
			case 70: q.limitHigh = t.getInt(fid); break; // 涨停
			case 71: q.limitLow = t.getInt(fid); break; // 跌停
			case 74: // order book "bid price,volume,...;ask price,volume,..."
			case 76:
				readBook(t.getString(fid), q);
				break;
			case 75: q.outsideVolume = t.getLong(fid); break; // 外盘 (内盘 the rest of the volume)
			case 77: { // average bid and ask prices and their volumes (买均/总买, 卖均/总卖)
				String[] v = t.getString(fid).split(",");
				// Unless there are exactly four values, the previous averages and totals are kept.
				if (v.length == 4) {
					q.bidVolume = Integer.parseInt(v[0]);
					q.bidAmount = Long.parseLong(v[1]);
					q.askVolume = Integer.parseInt(v[2]);
					q.askAmount = Long.parseLong(v[3]);
				}
				break;
			}
			case 78: // best bid and ask queues "price,lots,orders,each order's lots...;..." (买一/卖一 队列)
				readDepth(t.getString(fid), q);
				break;
			case 79: // HK broker queue "bid side;ask side": broker numbers, -n before those n price steps from the best
				readQueue(t.getString(fid), q);
				break;
			case 80: q.shareCapital = t.getLong(fid); break; // 总股本
			case 83: q.outstandingShares = t.getLong(fid); break; // 流通股
			case 86: q.earningsPerShare = t.getLong(fid); break; // 每股收益
			case 87: q.closePrice = t.getInt(fid); break; // 净利润
			case 88: q.returnOnEquity = t.getInt(fid); break; // 收益率
			case 89: q.profitGrowth = t.getInt(fid); break; // 净利增长
			case 90: q.totalAssets = t.getLong(fid); break; // 总资产
			case 91: q.currentAssets = t.getLong(fid); break; // 流动资产
			case 92: q.netAssets = t.getLong(fid); break; // 净资产
			case 94: q.netAssetsPerShare = t.getLong(fid); break; // 每股净资产
			}
		}
	}

	private static void readQueue(String text, Quote q) {
		// The -1 limit keeps empty sides, so "x;" still yields two sides. Both arrays are
		// rewritten in full: a missing side is cleared to 0 with count 0, and values beyond an
		// array's length are dropped.
		String[] sides = text.split(";", -1);
		for (int side = 0; side < 2; side++) {
			short[] a = side == 0 ? q.extraArrA : q.extraArrB;
			String[] v = side < sides.length && sides[side].length() > 0 ? sides[side].split(",") : new String[0];
			int n = Math.min(v.length, a.length);
			for (int k = 0; k < a.length; k++) {
				a[k] = k < n ? Short.parseShort(v[k]) : 0;
			}
			if (side == 0) {
				q.extraSegA = (byte) n;
			} else {
				q.extraSegB = (byte) n;
			}
		}
	}

	private static void readDepth(String text, Quote q) {
		String[] sides = text.split(";", -1);
		for (int side = 0; side < 2 && side < sides.length; side++) {
			String[] v = sides[side].split(",");
			// A side with fewer than price, volume and count keeps its previous values. A side
			// that is read gets a new sizes array, replacing the old reference.
			if (v.length < 3) {
				continue;
			}
			short[] sizes = new short[v.length - 3];
			for (int k = 0; k < sizes.length; k++) {
				sizes[k] = Short.parseShort(v[k + 3]);
			}
			if (side == 0) {
				q.depthPrice = Integer.parseInt(v[0]);
				q.depthVolume = Integer.parseInt(v[1]);
				q.depthCount = Integer.parseInt(v[2]);
				q.bidDepthSize = (short) sizes.length;
				q.bidDepthSizes = sizes;
			} else {
				q.sellDepthPrice = Integer.parseInt(v[0]);
				q.sellDepthVolume = Integer.parseInt(v[1]);
				q.sellDepthCount = Integer.parseInt(v[2]);
				q.askDepthSize = (short) sizes.length;
				q.askDepthSizes = sizes;
			}
		}
	}

	private static void readBook(String text, Quote q) {
		String[] sides = text.split(";", -1);
		for (int side = 0; side < 2 && side < sides.length; side++) {
			String[] v = sides[side].split(",");
			int[] prices = side == 0 ? q.bidPrices : q.askPrices;
			long[] volumes = side == 0 ? q.bidVolumes : q.askVolumes;
			// Pairs are read up to the array length, and an odd trailing value is ignored. Levels
			// not present in the text keep their old values.
			for (int k = 0; k + 1 < v.length && k / 2 < prices.length; k += 2) {
				prices[k / 2] = Integer.parseInt(v[k]);
				volumes[k / 2] = Long.parseLong(v[k + 1]);
			}
		}
	}

	private static Quote findQuote(ArrayList<Quote> list, String code, int market) {
		for (Quote q : list) {
			// The match is on market (field 9) and on nameText, which readQuote fills from field
			// 10.
			if (q.category == market && q.nameText.equals(code)) {
				return q;
			}
		}
		return null;
	}

	// ---- quote server ----

	// a page of the stock dictionary of the market asked for; -1 if the body holds none
	public static int parseMarketInfo(PacketHead head, byte[] b, int n, StockModels.StockGroup group) {
		RecordTable t = table(b, n);
		if (t.getRowCount() <= 0) {
			return -1;
		}
		// The first packet of an answer empties the group, and later packets append to it.
		// group.type ends up as the last row's market.
		if (head.packetIndex == 0) {
			group.markets.clear();
		}
		group.total = totalRows(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.MarketInfo info = new StockModels.MarketInfo();
			info.market = (byte) row.n();
			info.kind = (byte) row.n();
			// The code is padded or cut to 8 bytes in the platform charset. The name is padded or
			// cut to 16 bytes of UTF-16LE, which is 8 characters.
			info.code = java.util.Arrays.copyOf(row.s().getBytes(), 8);
			info.nameBytes = java.util.Arrays.copyOf(row.s().getBytes(java.nio.charset.StandardCharsets.UTF_16LE), 16);
			group.type = info.market;
			group.markets.add(info);
		}
		return 0;
	}

	public static void parseKeyList(byte[] b, int n, Snapshot s) {
		RecordTable t = table(b, n);
		if (t.first() < 0 || t.getRowCount() == 0) {
			return;
		}
		Row row = new Row(t);
		s.id = row.n();
		s.level = row.n();
		s.title = row.s();
		s.note = row.s();
		s.source = row.s();
	}

	public static void parseKeyList(byte[] b, int n, StockModels.IndexItem item) {
		RecordTable t = table(b, n);
		if (t.getRowCount() == 0) {
			return;
		}
		t.first();
		Row row = new Row(t);
		item.index = row.n();
		item.count = row.n();
		item.label = row.s();
	}

	public static void parseKeyList(byte[] b, int n, StockModels.NameItem item) {
		RecordTable t = table(b, n);
		if (t.getRowCount() == 0) {
			return;
		}
		t.first();
		Row row = new Row(t);
		item.id = row.n();
		item.type = row.n();
		item.name = row.s();
		item.pinyin = row.s();
	}

	public static void parseKeyList(byte[] b, int n, StockModels.PagedText text) {
		RecordTable t = table(b, n);
		if (t.getRowCount() == 0) {
			return;
		}
		t.first();
		text.text = new Row(t).s();
		text.charCount = text.text.length();
		text.byteCount = text.text.getBytes().length;
		// The -1 limit counts a trailing newline as an extra empty line, so "a\nb\n" gives 3.
		// computePages runs after these counts are set.
		text.lineCount = text.text.split("\n", -1).length;
		text.computePages();
	}

	public static void parseSummary(byte[] b, int n, Quote quote) {
		RecordTable t = table(b, n);
		if (t.getRowCount() > 0) {
			t.first();
			readQuote(t, quote);
		}
	}

	public static void parseDetail(PacketHead head, byte[] b, int n, Quote quote) {
		parseSummary(b, n, quote);
	}

	public static void parseStockList(byte[] b, int n, ArrayList<StockModels.StockCode> list) {
		list.clear();
		parseResultList(b, n, list);
	}

	public static void parseResultList(byte[] b, int n, ArrayList<StockModels.StockCode> list) {
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.StockCode c = new StockModels.StockCode();
			c.market = (byte) row.n();
			c.kind = (byte) row.n();
			c.code = row.s();
			c.name = row.s();
			list.add(c);
		}
	}

	// a row updates the list's quote of its stock; a push (onlyKnown) no other, a reply's other rows fill the list in order
	public static void parseStockUpdates(byte[] b, int n, ArrayList<Quote> list, boolean onlyKnown) {
		RecordTable t = table(b, n);
		Quote row = new Quote();
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			// The scratch quote is reused for every row. Clearing nameText stops a row without
			// field 10 from matching the previous row's stock.
			row.nameText = "";
			readQuote(t, row);
			Quote q = findQuote(list, row.nameText, row.category);
			if (q != null || onlyKnown) {
				// the stock's own quote, or none for a push of a stock not listed
			} else if (r < list.size()) {
				// The quote at this position is overwritten in place, so fields missing from the
				// row keep the values of whatever stock was there before.
				q = list.get(r);
			} else {
				q = new Quote();
				list.add(q);
			}
			if (q != null) {
				readQuote(t, q);
			}
		}
	}

	public static void parseSymbolResponse(PacketHead head, byte[] b, int n, ArrayList<Quote> list) {
		parseStockUpdates(b, n, list, true);
	}

	public static void parseIndexStocks(byte[] b, int n, ArrayList<Quote> list) {
		parseStockUpdates(b, n, list, true);
	}

	// a page of a ranked list: the list holds this page, the return value is the length of the whole list
	public static int parseSnapshotList(byte[] b, int n, ArrayList<Quote> list) {
		// The list is emptied first, so rows either merge into a stock already read on this page
		// or are appended.
		list.clear();
		parseStockUpdates(b, n, list, false);
		return totalRows(b, n);
	}

	// minute points of the current stock: rows of yyyyMMddHHmm (the trading day, which the touch detail shows), price,
	// average price, volume, amount
	public static void parseRecord(PacketHead head, byte[] b, int n, Quote quote) {
		RecordTable t = table(b, n);
		Quote2 p = new Quote2();
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			p.reset();
			long time = row.l();
			// Every row overwrites the day, so the last row's yyyyMMdd remains. lastTime keeps
			// HHmm, for example 931 for 09:31.
			quote.firstIndex = (int) (time / 10000);
			p.lastTime = time % 10000;
			p.price = row.n();
			p.avgPrice = row.n();
			p.volume = row.l();
			p.turnover = row.l();
			quote.addPoint(p);
		}
	}

	private static void readTicks(RecordTable t, ArrayList<HoldingInfo> list) {
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			HoldingInfo h = new HoldingInfo();
			h.time = row.n();
			h.price = row.n();
			h.volume = row.n();
			h.amount = row.n();
			h.direction = row.n();
			list.add(h);
		}
	}

	// the stock's fields, then its trade-by-trade rows
	public static void parseSnapshot(byte[] b, int n, Quote quote, ArrayList<HoldingInfo> ticks) {
		ArrayList<RecordTable> ts = tables(b, n);
		if (ts.size() > 0 && ts.get(0).getRowCount() > 0) {
			ts.get(0).first();
			readQuote(ts.get(0), quote);
		}
		if (ts.size() > 1) {
			readTicks(ts.get(1), ticks);
		}
	}

	public static void parseSnapshot(byte[] b, int n, Quote quote, StockDetailData data) {
		// index is where this answer's rows begin, size is how many it added, and count is the
		// whole list.
		int before = data.tradeRows.size();
		parseSnapshot(b, n, quote, data.tradeRows);
		data.size = data.tradeRows.size() - before;
		data.count = data.tradeRows.size();
		data.index = before;
	}

	// a past day's minute line (the trend's 2-5日): rows of yyyyMMddHHmm, price, average price, volume, amount, into
	// the record whose request went out with this sequence number (NetRequests.sendItems)
	public static void parseDetailList(PacketHead head, byte[] b, int n, RecordList[] lists) {
		RecordTable t = table(b, n);
		// Every list whose seqNo matches is filled, and the others are left as they are.
		for (RecordList list : lists) {
			if (list.seqNo != head.sequenceNumber) {
				continue;
			}
			if (head.packetIndex == 0) {
				list.items.clear();
			}
			list.total = totalRows(b, n);
			for (int r = 0; r < t.getRowCount(); ++r) {
				t.seekRow(r);
				Row row = new Row(t);
				Quote2 p = new Quote2();
				long time = row.l();
				list.dayCode = (int) (time / 10000);
				p.lastTime = time % 10000;
				p.price = row.n();
				p.avgPrice = row.n();
				p.volume = row.l();
				p.turnover = row.l();
				list.items.add(p);
			}
			list.startIndex = 0;
			list.endIndex = list.items.size();
		}
	}

	// K-line bars, over several packets
	public static void parseSeries(PacketHead head, byte[] b, int n, Quote quote, ArrayList<KLineData> bars) {
		// The bars are cleared before the first packet's rows are read, and later packets append.
		if (head.packetIndex == 0) {
			bars.clear();
		}
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			KLineData k = new KLineData();
			k.date = row.n();
			k.open = row.n();
			k.high = row.n();
			k.low = row.n();
			k.close = row.n();
			k.volume = row.l();
			k.amount = row.l();
			k.openInterest = row.l();
			k.mainForce = row.n();
			k.activity = row.n();
			k.sentiment = row.n();
			k.funds = row.n();
			bars.add(k);
		}
	}

	// stocks of several boards: each row goes to the list of its kind (field 50; field 9 is the stock's market), for the
	// group of that kind; returns the lists the answer carries, whole, at their groups' indexes (null where it carries
	// none), for the main thread to put in the groups it reads. The lists of one request rank one market and board, so
	// an answer with no rows empties them all
	public static StockModels.MarketGroup[] parseEList(byte[] b, int n, StockModels.MarketGroup[] groups) {
		RecordTable t = table(b, n);
		StockModels.MarketGroup[] lists = new StockModels.MarketGroup[groups.length];
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Quote q = new Quote();
			readQuote(t, q);
			// Field 50 is read after readQuote, which ignores it. A row goes only to the first
			// group of its kind, and rows that match no group are dropped.
			byte kind = (byte) t.getInt(50);
			for (int i = 0; i < groups.length; ++i) {
				if (groups[i].market == kind) {
					if (lists[i] == null) {
						lists[i] = new StockModels.MarketGroup();
						lists[i].market = kind;
					}
					lists[i].quotes.add(q);
					break;
				}
			}
		}
		// This runs only when the answer has no rows. Every slot then gets an empty list in place
		// of null.
		for (int i = 0; t.getRowCount() == 0 && i < groups.length; ++i) {
			lists[i] = new StockModels.MarketGroup();
			lists[i].market = groups[i].market;
		}
		return lists;
	}

	public static void parseMinuteBars(byte[] b, int n, ArrayList<StockModels.TradeRecord> list) {
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.TradeRecord tr = new StockModels.TradeRecord();
			tr.time = row.n();
			tr.volume = row.n();
			tr.direction = row.n();
			tr.amount = row.l();
			tr.buyer = row.s();
			tr.seller = row.s();
			list.add(tr);
		}
	}

	public static void parseGroups(byte[] b, int n, ArrayList<StockModels.StockBrief> list) {
		list.clear();
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.StockBrief s = new StockModels.StockBrief();
			s.id = row.n();
			s.name = row.s();
			s.market = row.n();
			s.code = row.s();
			list.add(s);
		}
	}

	public static void parseHList(byte[] b, int n, ArrayList<StockModels.CodeName> list) {
		list.clear();
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.CodeName c = new StockModels.CodeName();
			c.id = row.n();
			c.type = row.n();
			c.code = row.s();
			c.name = row.s();
			list.add(c);
		}
	}

	public static void parseEntries(byte[] b, int n, ArrayList<StockModels.QuoteInfo> list) {
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.QuoteInfo q = new StockModels.QuoteInfo();
			q.market = row.n();
			q.code = row.n();
			q.status = row.n();
			q.name = row.s();
			q.fullName = row.s();
			q.remark = row.s();
			list.add(q);
		}
	}

	public static void parseCList(byte[] b, int n, ArrayList<StockModels.StringPair> list) {
		list.clear();
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			StockModels.StringPair p = new StockModels.StringPair();
			p.first = row.s();
			p.second = row.s();
			list.add(p);
		}
	}

	// a pushed update of the current stock: applied to it (current) when it is for it; old keeps the values before
	public static boolean mergeStock(byte[] b, int n, Quote old, Quote current) {
		RecordTable t = table(b, n);
		if (t.getRowCount() == 0) {
			return false;
		}
		t.first();
		Quote q = new Quote();
		// The row is first read into a throwaway quote. A push for another stock therefore leaves
		// current untouched.
		readQuote(t, q);
		if (q.category != current.category || !q.nameText.equals(current.nameText)) {
			return false;
		}
		readQuote(t, current);
		return true;
	}

	// the trade that moved the current stock from old to its present state joins the tick list as the answer's rows
	// (readTicks): newest last, the panels' 30 at most; time (field 21's) in seconds of the day, volume in lots (an HK stock's of
	// decimalPlaces shares, the others' of 100), amount in yuan (an HK stock's in HKD), direction 0 up, 1 down
	public static void recordTrade(byte[] b, int n, Quote old, Quote now, ArrayList<HoldingInfo> ticks) {
		// A volume that did not grow means no new trade, so nothing is recorded.
		if (now.volume <= old.volume) {
			return;
		}
		HoldingInfo h = new HoldingInfo();
		// HHmmss is turned into seconds: 93015 gives 9*3600 + 30*60 + 15 = 34215.
		h.time = now.secondIndex / 10000 * 3600 + now.secondIndex / 100 % 100 * 60 + now.secondIndex % 100;
		h.price = now.latestPrice; // the latest price (field 1)
		// With no lot size, 100 shares make one lot; for example, 2500 new shares become 25 lots.
		h.volume = (int) ((now.volume - old.volume) / (now.sharesPerLot > 0 ? now.sharesPerLot : 100));
		// For category 3 the amount is kept as it is; for the others it is divided by 100.
		h.amount = (int) ((now.amount - old.amount) / (now.category == 3 ? 1 : 100));
		h.direction = now.outsideVolume > old.outsideVolume ? 0 : 1; // 外盘 (75) grew: a trade at the ask
		ticks.add(h);
		// Only the 30 newest ticks are kept, and the oldest is removed first.
		if (ticks.size() > 30) {
			ticks.remove(0);
		}
	}

	// the minute line of the current stock takes the trade at its minute (field 21's time; Quote.getSegmentValueAtTime
	// counts the points from the open): the last point's when it is that minute's or before, else a new point
	public static void updateMinuteStats(int command, byte[] b, int n, Quote old, Quote now) {
		if (now.volume <= old.volume) {
			return;
		}
		int at = now.getSegmentValueAtTime(now.secondIndex / 10000, now.secondIndex / 100 % 100);
		// A new point is added when the line is empty or has fewer points than minutes since the
		// open. Otherwise the trade is added to the last point.
		if (now.getPointCount() == 0 || now.getPointCount() < at) {
			Quote2 point = new Quote2();
			// HHmmss divided by 100 gives HHmm: 93015 becomes 930.
			point.lastTime = now.secondIndex / 100;
			now.addPoint(point);
		}
		Quote2 p = now.getPoint(now.getPointCount() - 1);
		p.price = now.latestPrice;
		p.avgPrice = now.avgPrice; // 均价 (23), as the answer's points carry it
		// Volume and amount grow by this trade's deltas, while price and average are replaced.
		p.volume += now.volume - old.volume;
		p.turnover += now.amount - old.amount;
	}

	// ---- trade server (rows of the table already read from the body) ----

	private static void readIpo(Row row, IpoItem item) {
		item.code = row.s();
		item.name = row.s();
		item.price = row.s();
		item.marginFee = row.s();
		item.financingRate = row.s();
		item.cashFee = row.s();
		item.applyDate = row.s();
		item.marginClosingDate = row.s();
		item.listingDate = row.s();
		item.closingDate = row.s();
		item.marginRatio = row.s();
		item.availableAmount = row.s();
		item.availableQuantity = row.s();
	}

	public static void parseProfileList(RecordTable t, byte[] b, int n, ArrayList<IpoItem> list) {
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			IpoItem item = new IpoItem();
			readIpo(new Row(t), item);
			list.add(item);
		}
	}

	public static void parseSymbolResponse(byte[] b, int n, IpoItem item) {
		RecordTable t = table(b, n);
		if (t.getRowCount() > 0) {
			t.first();
			readIpo(new Row(t), item);
		}
	}

	public static void parseFList(RecordTable t, byte[] b, int n, ArrayList<OrderRecord> list) {
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			OrderRecord o = new OrderRecord();
			o.code = row.s();
			o.name = row.s();
			o.status = row.s();
			o.applyDate = row.s();
			o.quantity = row.s();
			o.amount = row.s();
			o.financingTotal = row.s();
			o.financingRatio = row.s();
			o.remark = row.s();
			o.orderId = row.s();
			o.deadline = row.s();
			o.payType = row.n();
			o.modifiable = row.n();
			list.add(o);
		}
	}

	public static void parseDList(RecordTable t, byte[] b, int n, ArrayList<ConnectionProfile> list) {
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			ConnectionProfile c = new ConnectionProfile();
			c.alias = row.s();
			c.address = row.s();
			c.port = row.n();
			c.label = row.s();
			c.token = row.s();
			c.note = row.s();
			list.add(c);
		}
	}

	public static void parseEList(RecordTable t, byte[] b, int n, ArrayList<KeyValue> list) {
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			KeyValue kv = new KeyValue();
			kv.key = row.s();
			kv.value = row.s();
			list.add(kv);
		}
	}

	public static void parseAnalysisList(byte[] b, int n, ArrayList<SanbanRecord> list) {
		RecordTable t = table(b, n);
		for (int r = 0; r < t.getRowCount(); ++r) {
			t.seekRow(r);
			Row row = new Row(t);
			SanbanRecord s = new SanbanRecord();
			s.code = row.s();
			s.name = row.s();
			s.tradeType = row.n();
			s.tradeTypeName = row.s();
			s.price = row.s();
			s.quantity = row.n();
			s.account = row.s();
			s.agreementNo = row.s();
			s.seatNo = row.s();
			s.contact = row.s();
			s.contactPhone = row.s();
			s.remark = row.s();
			s.orderDate = row.s();
			s.orderTime = row.s();
			s.quoteTime = row.s();
			s.orderNo = row.s();
			s.orderPrice = row.s();
			s.orderQuantity = row.n();
			s.dealQuantity = row.s();
			s.status = row.s();
			list.add(s);
		}
	}

	private static short checksum(byte[] buf, int off) {
		int sum = 0;
		// This is a plain sum of 14 unsigned bytes. At most 14*255 = 3570, so it always fits in a
		// short.
		for (int i = 0; i < 14; ++i) {
			sum += buf[off + i] & 0xFF;
		}
		return (short) sum;
	}
}
