package obnonia.qlmobile.data;

public class DecoderBase {

	// reads the nBits-wide code at bit bitPos (most significant bit first); 0 when it passes bitLen
	int readCode(byte b[], int bitLen, int bitPos, int[] code, int nBits) {
		if (bitPos + nBits > bitLen) {
			return 0;
		}
		int value = 0;
		for (int i = bitPos; i < bitPos + nBits; i++) {
			value = (value << 1) | ((b[i >> 3] >> (7 - (i & 7))) & 1);
		}
		code[0] = value;
		return nBits;
	}
}
