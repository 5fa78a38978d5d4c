package obnonia.qlmobile.data;

import java.security.SecureRandom;

// RC4 stream cipher over packet bodies and the saved profile: decrypt is the same operation as encrypt.
public class CryptoUtil {
	public static final byte[] cryptKey = "QLMobile@2012#Key".getBytes();

	private static final SecureRandom random = new SecureRandom();

	public static int encrypt(byte[] src, int srcOff, int len, byte[] dst, int dstOff, long dstCapacity, byte[] key) {
		if (len < 0 || len > dstCapacity || dstOff + len > dst.length) {
			return -1;
		}
		int keyLen = Math.min(16, key.length);
		byte[] s = new byte[256];
		for (int i = 0; i < 256; ++i) {
			s[i] = (byte) i;
		}
		for (int i = 0, j = 0; i < 256; ++i) {
			j = (j + s[i] + key[i % keyLen]) & 0xFF;
			byte t = s[i]; s[i] = s[j]; s[j] = t;
		}
		for (int n = 0, i = 0, j = 0; n < len; ++n) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			byte t = s[i]; s[i] = s[j]; s[j] = t;
			dst[dstOff + n] = (byte) (src[srcOff + n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return len;
	}

	public static int decrypt(byte[] src, int srcOff, int len, byte[] dst, int dstOff, long dstCapacity, byte[] key) {
		return encrypt(src, srcOff, len, dst, dstOff, dstCapacity, key);
	}

	public static void randomFill(byte[] buf, int len) {
		byte[] r = new byte[len];
		random.nextBytes(r);
		System.arraycopy(r, 0, buf, 0, len);
	}

	// folds key material into the first keyLen bytes of the key in use
	public static void encryptKey(byte[] material, int len, byte[] key, int keyLen) {
		for (int i = 0; i < len; ++i) {
			key[i % keyLen] ^= material[i];
		}
	}
}
