/*
 * Checks CryptoUtil's routines working in place. Encryption keeps the length, changes the bytes,
 * and is undone by decrypt with the same key. An output capacity smaller than the input gives -1.
 */
package obnonia.qlmobile.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

public class CryptoUtilTest {

	@Test
	public void decryptsWhatItEncrypted() {
		byte[] plain = "account 12345678 / password".getBytes();
		byte[] block = new byte[40];
		System.arraycopy(plain, 0, block, 0, plain.length);
		// The 27-byte text is encrypted over itself inside a 40-byte block, and the return value
		// is the output length.
		int len = CryptoUtil.encrypt(block, 0, plain.length, block, 0, 40, CryptoUtil.cryptKey);
		assertEquals(plain.length, len);
		assertFalse(Arrays.equals(plain, Arrays.copyOf(block, len)));
		assertEquals(len, CryptoUtil.decrypt(block, 0, len, block, 0, 40, CryptoUtil.cryptKey));
		assertArrayEquals(plain, Arrays.copyOf(block, len));
	}

	@Test
	public void tooSmallOutputIsAnError() {
		byte[] block = new byte[40];
		assertEquals(-1, CryptoUtil.encrypt(block, 0, 40, block, 0, 20, CryptoUtil.cryptKey));
	}
}
