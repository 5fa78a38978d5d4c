/*
 * Mutable record of one server address and its test outcome, ordered by status then latency.
 */
package obnonia.qlmobile.iptest;

/**
 * 服务器类
 */
public class ServerEntry {
	public String host;
	public int port;
	public String name = "UnKnown";
	public int status;
	public long latency = 0x10000000; // 测试连接时间
	public int rank;
}
