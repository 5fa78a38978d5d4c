/*
 * Converts between primitive values and little-endian bytes in a caller-supplied array at a given
 * offset, and wraps System.arraycopy. Each write method uses the same byte order as its matching
 * read, so a value written and read back at the same offset round-trips. Only readChar tests an
 * index before reading; every other method throws ArrayIndexOutOfBoundsException when the offset
 * is too near the end.
 */
package obnonia.qlmobile.net;

public class ByteCodec {
	//
	// Read bytes from byte array, the integer value is in little-endian order
	//
	public static byte readByte(byte[] bytes, int offset) {
		return bytes[offset];
	}
	
	public static void copyOut(byte[] src, int startOffset, byte[] dest, int copyPos, int size)
	{
		System.arraycopy(src, startOffset, dest, copyPos, size);
	}
	
	/**
	 * The low byte comes first, so {0x34, 0x12} gives 0x1234. Masking with 0xFF stops a negative
	 * byte from sign-extending, so 0x80 adds 128 and not -128. The masked parts never overlap, so
	 * + acts like |.
	 */
	public static short readShort(byte[] bytes, int offset) {
		return (short) ((bytes[offset] & 0x000000FF) + ((bytes[offset+1] << 8) & 0x0000FF00));		
	}
	
	/**
	 * The top byte keeps its high bit, so {0, 0, 0, 0x80} gives Integer.MIN_VALUE.
	 */
	public static int readInt(byte[] bytes, int offset) {
		return (bytes[offset] & 0x000000FF) + ((bytes[offset+1] << 8) & 0x0000FF00) 
				+ ((bytes[offset+2] << 16) & 0x00FF0000) + ((bytes[offset+3] << 24) & 0xFF000000);
	}
	
	/**
	 * Each byte is widened to long before the shift. An int shift by 32 or more would wrap its
	 * shift count.
	 */
	public static long readLong(byte[] bytes, int offset) {
		return ((long)bytes[offset] & 0x00000000000000FF) + ((long)bytes[offset+1] << 8 & 0x000000000000FF00)
				+ ((long)bytes[offset+2] << 16 & 0x0000000000FF0000) + ((long)bytes[offset+3] << 24 & 0x00000000FF000000L)
				+ ((long)bytes[offset+4] << 32 & 0x000000FF00000000L) + ((long)bytes[offset+5] << 40 & 0x0000FF0000000000L)
				+ ((long)bytes[offset+6] << 48 & 0x00FF000000000000L) + ((long)bytes[offset+7] << 56 & 0xFF00000000000000L);
	}
	
	public static char readChar(byte[] bytes, int offset)
	{
		// Only the first index is tested, so an offset at or past the end yields char 0.
		if (offset >= bytes.length)
		{
			return 0;
		}
		else
		{
			return (char)((bytes[offset] & 0x000000FF) + ((bytes[offset+1] << 8) & 0x0000FF00));
		}
	}
	
	// 
	// Write bytes to byte array, the integer value is in little-endian order
	//
	public static void writeByte(byte[] bytes, int offset, byte value) {
		bytes[offset] = value;
	}
	public static void copyIn(byte[] src, int startOffset, byte[] dest, int copyPos, int size)
	{
		System.arraycopy(dest, copyPos, src, startOffset, size);
	}
	
	/**
	 * The cast to byte keeps the low eight bits, so a value of -1 writes 0xFF, 0xFF.
	 */
	public static void writeShort(byte[] bytes, int offset, short value) {
		bytes[offset] = (byte) (value & 0x00FF);
		bytes[offset + 1] = (byte) ((value >> 8) & 0x00FF);
	}
	
	public static void writeChar(byte[] bytes, int offset, char value) 
	{
		bytes[offset] = (byte) (value & 0x00FF);
		bytes[offset + 1] = (byte) ((value >> 8) & 0x00FF);
	}
	
	/**
	 * For 0x12345678 the bytes written are 0x78, 0x56, 0x34, 0x12, the order that readInt expects.
	 */
	public static void writeInt(byte[] bytes, int offset, int value) {
		bytes[offset] = (byte) (value & 0x000000FF);
		bytes[offset + 1] = (byte) ((value >> 8) & 0x000000FF);
		bytes[offset + 2] = (byte) ((value >> 16) & 0x000000FF);
		bytes[offset + 3] = (byte) ((value >> 24) & 0x000000FF);
	}
	
	public static void writeLong(byte[] bytes, int offset, long value) {
		bytes[offset] = (byte) (value & 0x00000000000000FF);
		bytes[offset + 1] = (byte) ((value >> 8) & 0x00000000000000FF);
		bytes[offset + 2] = (byte) ((value >> 16) & 0x00000000000000FF);
		bytes[offset + 3] = (byte) ((value >> 24) & 0x00000000000000FF);
		bytes[offset + 4] = (byte) ((value >> 32) & 0x00000000000000FF);
		bytes[offset + 5] = (byte) ((value >> 40) & 0x00000000000000FF);
		bytes[offset + 6] = (byte) ((value >> 48) & 0x00000000000000FF);
		bytes[offset + 7] = (byte) ((value >> 56) & 0x00000000000000FF);
	}

}
