/*
 * Expands an LZW code stream that starts at byte iPos of b into r, returning the byte count, or a
 * value of zero or less when reading, the table or the output fails. Codes begin 9 bits wide; 256
 * ends the stream, 257 widens codes by one bit, and entries from 258 up are added to next and
 * suffix.
 */
package obnonia.qlmobile.data;

public class LzwDecoder extends DecoderBase {

	/**
	 * Pushes the bytes of nCode onto stack from nSP, last byte first, following next links down to
	 * a literal; returns the new stack top.
	 */
	int unwindCode(int nSP, int nCode) {
		while (nCode > 255) {
			if (nSP >= 9973 || nCode >= 9973) {
				return -1610612719;
			}

			stack[nSP++] = suffix[nCode];
			nCode = next[nCode];
		}

		stack[nSP++] = (byte) nCode;
		return nSP;
	}

	public int decode(byte b[], int iPos, byte r[], int rCapacity) {
		int[] nNextCode = new int[1];
		int[] nLastCode = new int[1];

		int chCode = 0;
		int nBits = 9;
		int bitOff = (iPos << 3);
		int out = 0;

		// bit position of the next code, relative to bitOff
		int inPos = 9;
		int ret = 0;

		ret = readCode(b, bitOff, 0, nLastCode, nBits);
		if (ret < 0) {
			return ret;
		}

		r[out++] = (byte) nLastCode[0];
		chCode = (byte) nLastCode[0];
		int nTop = 258;
		int item = 0;

		while (true) {
			ret = readCode(b, bitOff, inPos, nNextCode, nBits);
			if (ret <= 0) {
				break;
			}

			inPos += nBits;

			// end of stream
			if (nNextCode[0] == 256) {
				break;
			}

			// code width grows by one bit
			if (nNextCode[0] == 257) {
				nBits++;
				continue;
			}

			// A code not yet defined is the previous string plus its own first byte, which goes at
			// stack[0] below that string.
			if (nNextCode[0] >= nTop) {
				stack[0] = (byte) chCode;
				item = unwindCode(1, nLastCode[0]);
			} else {
				item = unwindCode(0, nNextCode[0]);
			}
			if (item < 0) {
				ret = item;
				break;
			}

			if (item > 9973) {
				ret = -1610612719;
				break;
			}

			chCode = stack[item - 1];

			while (item > 0) {
				if (out >= rCapacity) {
					return -1610612722;
				}
				r[out++] = stack[item - 1];
				--item;
			}

			if (nTop >= 9973) {
				ret = -1610612719;
				break;
			}

			// E.g. A (65) then B (66) define 258 as next 65 and suffix 66; a later 258 unwinds to
			// B, A and outputs AB.
			next[nTop] = (short) nLastCode[0];
			suffix[nTop] = (byte) chCode;
			++nTop;
			nLastCode[0] = nNextCode[0];
		}

		if (ret <= 0) {
			return ret;
		}

		return out;
	}

	private short prefix[];
	private short next[];
	private byte suffix[];
	private byte stack[];

	public LzwDecoder() {
		this.prefix = new short[9973];
		this.next = new short[9973];
		this.suffix = new byte[9973];
		this.stack = new byte[9973];
	}
}
