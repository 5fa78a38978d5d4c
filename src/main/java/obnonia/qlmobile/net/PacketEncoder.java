/*
 * Builds quote request frames into a caller-supplied buffer. Each static build method makes a
 * throwaway encoder positioned past the head, appends its body fields in a fixed order, then calls
 * frame(). frame() hands the start offset and length to PacketProtocol.writeFrame with main type
 * 145 and a child type chosen per request. Field order and widths are the wire format, so
 * reordering the put calls changes the request. The buffer has to hold the head plus the whole
 * body.
 */
package obnonia.qlmobile.net;

import java.io.UnsupportedEncodingException;

import obnonia.qlmobile.data.StockModels.StockCode;

/**
 * Quote requests (main type 145): a 16-byte head from PacketProtocol.writeFrame, then the body, little-endian:
 * ints 4 bytes, a market 1 byte, a stock code 8 bytes (zero padded), a text a 2-byte length and its UTF-8 bytes,
 * an id list a 1-byte count and the ids, a code list a 2-byte count and per code market + code.
 * Each build* writes one frame at buf[off] and returns its length.
 */
public class PacketEncoder {
	public static final int MAIN_TYPE = 145;

	private byte[] buf;
	private int start;
	private int pos;

	/**
	 * pos starts HEAD_LEN bytes past off so the head can be filled in last. frame() then passes
	 * pos - start, which covers head and body together.
	 */
	private PacketEncoder(byte[] buf, int off) {
		this.buf = buf;
		this.start = off;
		this.pos = off + PacketProtocol.HEAD_LEN;
	}

	private void putInt(int value) {
		ByteCodec.writeInt(buf, pos, value);
		pos += 4;
	}

	private void putMarket(int market) {
		buf[pos++] = (byte) market;
	}

	/**
	 * Always writes exactly 8 bytes: longer codes are cut to 8 and shorter ones are zero-filled,
	 * so a 6-byte code gives 6 bytes then 2 zeros. getBytes here uses the platform charset, unlike
	 * putText, which uses UTF-8.
	 */
	private void putCode(String code) {
		byte[] b = (code == null) ? new byte[0] : code.getBytes();
		for (int i = 0; i < 8; i++) {
			buf[pos + i] = (i < b.length) ? b[i] : 0;
		}
		pos += 8;
	}

	/**
	 * The length prefix is the UTF-8 byte count, not the char count, so two Chinese characters
	 * write length 6. A null text writes length 0. The count is cast to short, so texts longer
	 * than 32767 bytes wrap negative.
	 */
	private void putText(String text) {
		byte[] b;
		try {
			b = (text == null) ? new byte[0] : text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			b = text.getBytes();
		}
		ByteCodec.writeShort(buf, pos, (short) b.length);
		ByteCodec.copyIn(buf, pos + 2, b, 0, b.length);
		pos += 2 + b.length;
	}

	/**
	 * The count goes out in one byte ahead of the ids; for example, len 3 writes the byte 3
	 * followed by ids[0..2], four bytes in all.
	 */
	private void putIds(int len, byte[] ids) {
		buf[pos++] = (byte) len;
		ByteCodec.copyIn(buf, pos, ids, 0, len);
		pos += len;
	}

	/**
	 * Each code takes 9 bytes after the 2-byte count, so 3 codes make 2 + 27 = 29 bytes; count
	 * must not exceed codes.length.
	 */
	private void putCodes(StockCode[] codes, int count) {
		ByteCodec.writeShort(buf, pos, (short) count);
		pos += 2;
		for (int i = 0; i < count; i++) {
			putMarket(codes[i].market);
			putCode(codes[i].code);
		}
	}

	/**
	 * Called last in every builder, because pos - start has to include the whole body.
	 */
	private int frame(int childType, int command, int sessionId, int seq) {
		return PacketProtocol.writeFrame(MAIN_TYPE, childType, command, sessionId, seq, buf, start, pos - start, 0);
	}

	/**
	 * Child type 12: the code list followed by two separate id lists.
	 */
	public static int buildKeyListRequest(int sessionId, int seq, int command, StockCode[] codes, int count,
			int idLen, byte[] ids, int extLen, byte[] ext, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putCodes(codes, count);
		e.putIds(idLen, ids);
		e.putIds(extLen, ext);
		return e.frame(12, command, sessionId, seq);
	}

	/**
	 * Sends the code as length-prefixed text, whereas buildHistoryRequest, which shares child type
	 * 13, sends it as a fixed 8-byte field.
	 */
	public static int buildSymbolRequest(int sessionId, int seq, int command, int market, String code, int start,
			int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putText(code);
		e.putInt(start);
		e.putIds(idLen, ids);
		return e.frame(13, command, sessionId, seq);
	}

	public static int buildHistoryRequest(int sessionId, int seq, int command, int market, String code, int start,
			int count, int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putCode(code);
		e.putInt(start);
		e.putInt(count);
		e.putIds(idLen, ids);
		return e.frame(13, command, sessionId, seq);
	}

	/**
	 * Child type 10: market, the code as text, then two id lists.
	 */
	public static int buildNamedRequest(int sessionId, int seq, int command, int market, String code, int idLen,
			byte[] ids, int extLen, byte[] ext, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putText(code);
		e.putIds(idLen, ids);
		e.putIds(extLen, ext);
		return e.frame(10, command, sessionId, seq);
	}

	/**
	 * Child type 18: the fixed 8-byte code followed by detailType as an int.
	 */
	public static int buildDetailRequest(int sessionId, int seq, int command, int market, String code,
			int detailType, int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putCode(code);
		e.putInt(detailType);
		e.putIds(idLen, ids);
		return e.frame(18, command, sessionId, seq);
	}

	// the five values go out in the caller's order (start/holder, count/rows, ...)
	public static int buildRecordRequest(int sessionId, int seq, int command, int first, int count, int param1,
			int param2, int flag, int idLen, byte[] ids, int extLen, byte[] ext, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putInt(first);
		e.putInt(count);
		e.putInt(param1);
		e.putInt(param2);
		e.putInt(flag);
		e.putIds(idLen, ids);
		e.putIds(extLen, ext);
		return e.frame(17, command, sessionId, seq);
	}

	/**
	 * The code comes before the market here, the reverse of the other builders, and it shares
	 * child type 17 with buildRecordRequest.
	 */
	public static int buildStringRequest(int sessionId, int seq, int command, String code, int market, int start,
			int count, String text, int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putCode(code);
		e.putMarket(market);
		e.putInt(start);
		e.putInt(count);
		e.putText(text);
		e.putIds(idLen, ids);
		return e.frame(17, command, sessionId, seq);
	}

	/**
	 * reserved is written as an ordinary 4-byte int between start and count, so the receiver sees
	 * five ints after the code.
	 */
	public static int buildSnapshotRequest(int sessionId, int seq, int command, int market, String code, int flag,
			int start, int reserved, int count, int period, int idLen, byte[] ids, int extLen, byte[] ext,
			byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putCode(code);
		e.putInt(flag);
		e.putInt(start);
		e.putInt(reserved);
		e.putInt(count);
		e.putInt(period);
		e.putIds(idLen, ids);
		e.putIds(extLen, ext);
		return e.frame(31, command, sessionId, seq);
	}

	public static int buildTradeRequest(int sessionId, int seq, int command, int market, String code, int start,
			int count, int period, int flag, int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putCode(code);
		e.putInt(start);
		e.putInt(count);
		e.putInt(period);
		e.putInt(flag);
		e.putIds(idLen, ids);
		return e.frame(16, command, sessionId, seq);
	}

	public static int buildQueryRequest(int sessionId, int seq, int command, String code, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putText(code);
		return e.frame(11, command, sessionId, seq);
	}

	/**
	 * type goes out as a single byte through putMarket, directly after market.
	 */
	public static int buildSettingsRequest(int sessionId, int seq, int command, int market, int type, int start,
			int count, int date, int flag, int idLen, byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putMarket(market);
		e.putMarket(type);
		e.putInt(start);
		e.putInt(count);
		e.putInt(date);
		e.putInt(flag);
		e.putIds(idLen, ids);
		return e.frame(5, command, sessionId, seq);
	}

	public static int buildKeyRequest(int sessionId, int seq, int command, StockCode[] codes, int count, int idLen,
			byte[] ids, byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putCodes(codes, count);
		e.putIds(idLen, ids);
		return e.frame(36, command, sessionId, seq);
	}

	/**
	 * Child type 22: only the code list, with no id bytes.
	 */
	public static int buildCodeListRequest(int sessionId, int seq, int command, StockCode[] codes, int count,
			byte[] buf, int off) {
		PacketEncoder e = new PacketEncoder(buf, off);
		e.putCodes(codes, count);
		return e.frame(22, command, sessionId, seq);
	}
}
