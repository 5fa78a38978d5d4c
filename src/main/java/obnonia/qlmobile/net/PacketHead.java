/*
 * Holds the fields of one packet header as public mutable values, each at Java's zero default
 * until it is set. There are no methods, so any code that fills or reads a header works on each
 * field directly.
 */
package obnonia.qlmobile.net;

public class PacketHead {
	public int mainType;
	public int childType;
	public int command;
	public byte errorFlag;
	public byte pushFlag;
	public int packetCount;
	public int packetIndex;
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
	public int errorCode;
	public short timestamp;
	public short checksum;
	public short trailer;
	public byte endFlag;
}
