/*
 * Builds requests as a 16-byte head followed by a serialized RecordTable. parseBList must return
 * the frame length and fill PacketHead with the values sendRequest was given. An encrypted body
 * must decrypt with CryptoUtil.cryptKey to the plain body. A short frame must give 0, and a
 * corrupted head must give -1.
 */
package obnonia.qlmobile.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.RecordTable;

public class PacketProtocolTest {

	// a request laid out as RequestSender does it: RecordTable body after the 16-byte head
	private int buildRequest(byte[] buf, int cryptFlag) {
		RecordTable request = new RecordTable();
		request.putInt(28, 7);
		request.putString(1, "session-key");
		// The body is serialized at offset 16 to leave room for the head, and pl is its length.
		int pl = request.serializeAll(buf, 16, buf.length - 16);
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
		// packetLength counts only the body, not the 16-byte head.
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
		// Both ranges are compared whole, so encryption must keep the body's length.
		assertArrayEquals(Arrays.copyOfRange(plain, 16, plainLen), Arrays.copyOfRange(buf, 16, len));
	}

	@Test
	public void shortFrameIsIncomplete() {
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 0);
		// 0 means incomplete: 15 bytes lack a full head, and one byte short of the frame lacks
		// part of the body.
		assertEquals(0, PacketProtocol.parseBList(buf, 15, new PacketHead()));
		assertEquals(0, PacketProtocol.parseBList(buf, len - 1, new PacketHead()));
	}

	@Test
	public void badCheckValueIsAnError() {
		byte[] buf = new byte[8192];
		int len = buildRequest(buf, 0);
		// Flipping one bit of head byte 4 must make parsing fail with -1, not report an incomplete
		// frame.
		buf[4] ^= 1;
		assertEquals(-1, PacketProtocol.parseBList(buf, len, new PacketHead()));
	}
}
