/*
 * Round-trips data through an LZW encoder written in the test and LzwDecoder.decode. decode
 * returns the number of bytes written, 0 when the stream lacks the end code, and one fixed
 * negative value when the output buffer is too small.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class LzwDecoderTest {

	// the server's side: LZW codes from 9 bits, most significant bit first; 256 ends, 257 widens the codes
	private static class Encoder {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * bits is the current code width, and acc collects bits until 8 make a byte. None of this
		 * is reset, so each compress needs a new Encoder.
		 */
		int bits = 9, acc, accBits;

		void write(int code, int n) {
			for (int i = n - 1; i >= 0; i--) {
				acc = (acc << 1) | ((code >> i) & 1);
				if (++accBits == 8) { out.write(acc); acc = 0; accBits = 0; }
			}
		}

		void emit(int code) {
			// A code too wide for the current width is preceded by 257 at the old width; at 9
			// bits, code 512 becomes 257 in 9 bits, then 512 in 10.
			while (code >= (1 << bits)) { write(257, bits); bits++; }
			write(code, bits);
		}

		byte[] compress(byte[] in, boolean withEnd) {
			HashMap<Integer, Integer> dict = new HashMap<Integer, Integer>();
			// Codes 0–255 are single bytes and 256 and 257 are reserved, so new phrases start at
			// 258; w*256+c names a pair uniquely because c is below 256.
			int next = 258, w = in[0] & 0xFF;
			for (int i = 1; i < in.length; i++) {
				int c = in[i] & 0xFF;
				Integer found = dict.get(w * 256 + c);
				if (found != null) { w = found; continue; }
				emit(w);
				dict.put(w * 256 + c, next++);
				w = c;
			}
			emit(w);
			if (withEnd) emit(256);
			// Pads the last partial byte with zero bits.
			if (accBits > 0) write(0, 8 - accBits);
			return out.toByteArray();
		}
	}

	private static byte[] body() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 300; i++) sb.append("600000,浦发银行,").append(i % 7).append('|');
		return sb.toString().getBytes();
	}

	@Test
	public void expandsACompressedBody() {
		byte[] plain = body();
		byte[] packed = new Encoder().compress(plain, true);
		assertTrue(packed.length < plain.length / 3);
		// The copy leaves 100 zero bytes after the packed data, while the length passed to decode
		// stays packed.length.
		byte[] buf = Arrays.copyOf(packed, packed.length + 100);
		byte[] out = new byte[plain.length + 10];
		int n = new LzwDecoder().decode(buf, packed.length, out, out.length);
		assertEquals(plain.length, n);
		assertArrayEquals(plain, Arrays.copyOf(out, n));
	}

	@Test
	public void bodyWithoutEndCodeFails() {
		byte[] packed = new Encoder().compress(body(), false);
		byte[] out = new byte[body().length + 10];
		assertEquals(0, new LzwDecoder().decode(packed, packed.length, out, out.length));
	}

	@Test
	public void tooSmallOutputFails() {
		byte[] packed = new Encoder().compress(body(), true);
		byte[] out = new byte[100];
		assertEquals(-1610612722, new LzwDecoder().decode(packed, packed.length, out, out.length));
	}
}
