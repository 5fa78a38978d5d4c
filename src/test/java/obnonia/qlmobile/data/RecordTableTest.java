/*
 * Builds a two-row reply table by hand and checks RecordTable against it. Loading reads fields by
 * key and row, and mergeFromBytes appends a second copy. Truncated input is rejected with -1 and
 * leaves the table empty.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RecordTableTest {

	// a server reply table: fields (key, length, type), rows
	private static byte[] reply() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(3);                     // field count
		// Counts and ids take two bytes, low byte first.
		out.write(2); out.write(0);       // total rows
		out.write(0); out.write(0);       // table id
		out.write(2); out.write(0);       // rows in this reply
		// Each field is key, byte length, a zero byte and a type. A row is 8 + 4 + 4 = 16 bytes,
		// so the reply is 7 + 12 + 32 = 51 bytes.
		field(out, 40, 8, 0);             // stock code, byte string
		field(out, 41, 4, 1);             // amount, integer
		field(out, 42, 4, 3);             // name, two-byte chars
		row(out, "600000", 1500, "浦发");
		row(out, "000001", -20, "平安");
		return out.toByteArray();
	}

	private static void field(ByteArrayOutputStream out, int key, int len, int type) {
		out.write(key); out.write(len); out.write(0); out.write(type);
	}

	private static void row(ByteArrayOutputStream out, String code, int amount, String name) {
		byte[] c = new byte[8];
		System.arraycopy(code.getBytes(), 0, c, 0, code.length());
		out.write(c, 0, 8);
		// Low byte first; write keeps only the low 8 bits, so -20 goes out as its two's-complement
		// bytes.
		for (int i = 0; i < 4; i++) out.write(amount >> (8 * i));
		// Each of the two characters takes two bytes, low first, filling the 4-byte name field.
		for (int i = 0; i < 2; i++) { out.write(name.charAt(i)); out.write(name.charAt(i) >> 8); }
	}

	@Test
	public void readsTheRowsOfAReply() {
		byte[] b = reply();
		RecordTable table = new RecordTable();
		// loadFrom returns the bytes it consumed, here all 51.
		assertEquals(b.length, table.loadFrom(b, 0, b.length));
		assertEquals(2, table.getRowCount());
		table.first();
		assertEquals("600000", table.getString(40));
		assertEquals(1500, table.getInt(41));
		assertEquals("浦发", table.getString(42));
		table.seekRow(1);
		assertEquals(-20, table.getInt(41));
		assertEquals("平安", table.getString(42));
		// Read as an int, the byte-string field "000001" gives 1.
		assertEquals(1, table.getInt(40));
	}

	@Test
	public void mergedReplyKeepsItsFieldKeys() {
		byte[] b = reply();
		RecordTable table = new RecordTable();
		assertEquals(b.length, table.mergeFromBytes(b, 0, b.length));
		assertEquals(b.length, table.mergeFromBytes(b, 0, b.length));
		// Row 3 is the second row of the second merged copy.
		assertEquals(4, table.getRowCount());
		table.seekRow(3);
		assertEquals("000001", table.getString(40));
		assertEquals("平安", table.getString(42));
	}

	@Test
	public void truncatedReplyIsRejected() {
		byte[] b = reply();
		RecordTable table = new RecordTable();
		assertEquals(-1, table.loadFrom(b, 0, b.length - 1));
		// Six bytes fall short of the 7-byte table head.
		assertEquals(-1, table.loadFrom(b, 0, 6));
		assertEquals(0, table.getRowCount());
		// After the failed loads no rows remain, and a field read gives an empty string.
		assertEquals("", table.getString(40));
	}
}
