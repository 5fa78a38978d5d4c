package obnonia.qlmobile.net;

import obnonia.qlmobile.data.CryptoUtil;

// 16-byte frame head (little-endian), body after it:
// 0 mainType, 1 childType, 2 command, 3 flags (bits 0-1 encryptType, 2-3 compressType, 4 errorFlag, 5 pushFlag,
// 6-7 packetType), 4 sessionId, 6 sequenceNumber, 8 packetLength (body), 10 packetCount, 11 packetIndex,
// 12 errorCode, 14 checksum of bytes 0-13.
public class PacketProtocol {
	public static final int HEAD_LEN = 16;

	// Writes the head in front of the body already at buf[off + 16]; returns the frame length.
	public static int writeFrame(int mainType, int childType, int command, int sessionId, int seqNo,
			byte[] buf, int off, int frameLen, int cryptFlag) {
		buf[off] = (byte) mainType;
		buf[off + 1] = (byte) childType;
		buf[off + 2] = (byte) command;
		buf[off + 3] = (byte) (cryptFlag & 3);
		ByteCodec.writeShort(buf, off + 4, (short) sessionId);
		ByteCodec.writeShort(buf, off + 6, (short) seqNo);
		ByteCodec.writeShort(buf, off + 8, (short) (frameLen - HEAD_LEN));
		buf[off + 10] = 1;
		buf[off + 11] = 0;
		ByteCodec.writeShort(buf, off + 12, (short) 0);
		ByteCodec.writeShort(buf, off + 14, checksum(buf, off));
		return frameLen;
	}

	// As writeFrame; with cryptFlag 1 the body is first encrypted with CryptoUtil.cryptKey.
	public static int sendRequest(int mainType, int childType, int command, int sessionId, int seqNo,
			byte[] buf, int off, int frameLen, int cryptFlag) {
		if (cryptFlag == 1) {
			int len = CryptoUtil.encrypt(buf, off + HEAD_LEN, frameLen - HEAD_LEN, buf, off + HEAD_LEN,
					buf.length - off - HEAD_LEN, CryptoUtil.cryptKey);
			if (len < 0) {
				return len;
			}
			frameLen = len + HEAD_LEN;
		}
		return writeFrame(mainType, childType, command, sessionId, seqNo, buf, off, frameLen, cryptFlag);
	}

	// Reads the head of the frame at buf[0]: the frame length, 0 while the frame is incomplete, -1 on a bad check value.
	public static int parseBList(byte[] buf, int len, PacketHead head) {
		if (len < HEAD_LEN) {
			return 0;
		}
		if (ByteCodec.readShort(buf, 14) != checksum(buf, 0)) {
			return -1;
		}
		head.mainType = buf[0] & 0xFF;
		head.childType = buf[1] & 0xFF;
		head.command = buf[2] & 0xFF;
		int flags = buf[3] & 0xFF;
		head.encryptType = (byte) (flags & 3);
		head.compressType = (byte) ((flags >> 2) & 3);
		head.errorFlag = (byte) ((flags >> 4) & 1);
		head.pushFlag = (byte) ((flags >> 5) & 1);
		head.packetType = (byte) ((flags >> 6) & 3);
		head.sessionId = ByteCodec.readShort(buf, 4);
		head.sequenceNumber = ByteCodec.readShort(buf, 6) & 0xFFFF;
		head.packetLength = ByteCodec.readShort(buf, 8) & 0xFFFF;
		head.packetCount = buf[10] & 0xFF;
		head.packetIndex = buf[11] & 0xFF;
		head.errorCode = ByteCodec.readShort(buf, 12) & 0xFFFF;
		head.checksum = ByteCodec.readShort(buf, 14);
		if (len < HEAD_LEN + head.packetLength) {
			return 0;
		}
		return HEAD_LEN + head.packetLength;
	}

	private static short checksum(byte[] buf, int off) {
		int sum = 0;
		for (int i = 0; i < 14; ++i) {
			sum += buf[off + i] & 0xFF;
		}
		return (short) sum;
	}
}
