package obnonia.qlmobile.net;

public class PacketHead {
	public byte startFlag;
	public byte encryptType;
	public byte compressType;
	public byte priority;
	public byte packetType;
	public int majorVersion;
	public short minorVersion;
	public short buildNumber;
	public short sessionId;
	public int packetLength;
	public int sequenceNumber;
	public byte errorCode;
	public short timestamp;
	public short checksum;
	public short trailer;
	public byte endFlag;
}
