/*
 * Checks the framing of requests and replies. A request is a RecordTable body written after a
 * 16-byte head, and sendRequest fills in that head. parseBList then reads the frame back into a
 * PacketHead and returns the frame length when it is complete, 0 when it is short, and -1 when the
 * check fails. An encrypted body decrypts with CryptoUtil.cryptKey to the plain bytes. The last
 * test captures what NetRequests sends for one page of a quote list, to show that a page near the
 * list's end asks only for the rows left.
 */
package obnonia.qlmobile.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.Quote;
import obnonia.qlmobile.data.RecordTable;

public class PacketProtocolTest {

	// a request laid out as RequestSender does it: RecordTable body after the 16-byte head
	private int buildRequest(byte[] buf, int cryptFlag) {
		RecordTable request = new RecordTable();
		request.putInt(28, 7);
		request.putString(1, "session-key");
		// The body starts at offset 16, leaving room for the head, and pl is its length, so the
		// whole frame is pl + 16 bytes.
		int pl = request.serializeAll(buf, 16, buf.length - 16);
		// These values come back as mainType 147, childType 10, command 21, sessionId 0x1234 and
		// sequenceNumber 5; cryptFlag comes back as encryptType. The return value is the frame
		// length.
		return PacketProtocol.sendRequest(147, 10, 21, 0x1234, 5, buf, 0, pl + 16, cryptFlag);
	}

	@Test
	public void frameRoundTrip() {
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 0);
		PacketHead head = new PacketHead();
		assertEquals(len, PacketProtocol.parseBList(buf, len, head));
		assertEquals(147, head.mainType);
		assertEquals(10, head.childType);
		assertEquals(21, head.command);
		assertEquals(0x1234, head.sessionId);
		assertEquals(5, head.sequenceNumber);
		assertEquals(0, head.encryptType);
		// packetLength counts only the body, never the 16-byte head.
		assertEquals(len - 16, head.packetLength);
		RecordTable table = new RecordTable();
		table.loadFrom(buf, 16, head.packetLength);
		table.first();
		assertEquals(7, table.getInt(28));
		assertEquals("session-key", table.getString(1));
	}

	@Test
	public void encryptedBodyComesBackWithCryptKey() {
		byte[] plain = new byte[8192];
		int plainLen = buildRequest(plain, 0);
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 1);
		PacketHead head = new PacketHead();
		assertEquals(len, PacketProtocol.parseBList(buf, len, head));
		assertEquals(1, head.encryptType);
		CryptoUtil.decrypt(buf, 16, head.packetLength, buf, 16, head.packetLength, CryptoUtil.cryptKey);
		// The bytes match, and so do the lengths, so encrypting leaves the body's length
		// unchanged.
		assertArrayEquals(Arrays.copyOfRange(plain, 16, plainLen), Arrays.copyOfRange(buf, 16, len));
	}

	@Test
	public void shortFrameIsIncomplete() {
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 0);
		// With 15 bytes not even the head is whole, and with len - 1 the body is one byte short;
		// both return 0, meaning more bytes are needed rather than an error.
		assertEquals(0, PacketProtocol.parseBList(buf, 15, new PacketHead()));
		assertEquals(0, PacketProtocol.parseBList(buf, len - 1, new PacketHead()));
	}

	@Test
	public void badCheckValueIsAnError() {
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 0);
		// A one-bit change in head byte 4 turns a good frame into -1.
		buf[4] ^= 1;
		assertEquals(-1, PacketProtocol.parseBList(buf, len, new PacketHead()));
	}

	// a page asked from a row near the list's end (自选's last page) asks only the rows left, in both request forms
	@Test
	public void aPageNearTheListsEndAsksOnlyTheRowsLeft() {
		ArrayList<Quote> list = new ArrayList<Quote>();
		for (String code : new String[] { "600000", "600036", "600519", "601318", "000001" }) {
			Quote q = new Quote();
			q.category = 1;
			q.nameText = code;
			list.add(q);
		}
		// From row 3 of 5 only 2 rows remain, so asking for 5 must send exactly what asking for 2
		// sends.
		assertArrayEquals(sent(list, 3, 2, false), sent(list, 3, 5, false));
		assertArrayEquals(sent(list, 3, 2, true), sent(list, 3, 5, true));
	}

	// what NetRequests hands the connection for a page of the list
	private static byte[] sent(ArrayList<Quote> list, int pos, int len, boolean typed) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// sendData writes the bytes into out instead of a connection and reports them all as sent.
		global_net_class net = new global_net_class(null) {
			@Override
			public synchronized int sendData(byte[] array, int n, int n2) {
				out.write(array, n, n2);
				return n2;
			}
		};
		if (typed) {
			NetRequests.sendBatchTyped(net, list, pos, len, 12);
		} else {
			NetRequests.sendBatch12(net, list, pos, len);
		}
		return out.toByteArray();
	}
}
