/*
 * Tests a list of servers one at a time by timing a connect plus a heartbeat round trip, and
 * stores the result in each ServerEntry.latency. The constructor starts a ConnectThread that loops
 * until stopped. nextTest selects the next entry and queues a heartbeat frame. Whenever the thread
 * sees queued bytes, it opens a fresh non-blocking connection and sends them. Received bytes are
 * buffered and handed to parseResponse. A heartbeat reply records the elapsed time, closes the
 * channel and moves on to the next server. Failures and timeouts store penalty latencies instead,
 * and message 300 with the type goes to the handler after the last server.
 */
package obnonia.qlmobile.iptest;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.LzwDecoder;
import obnonia.qlmobile.net.PacketHead;
import obnonia.qlmobile.net.PacketProtocol;
import obnonia.qlmobile.tools.Logger;

/**
 * 服务地址测试类
 * 
 */
public class IpConnectTest {

	/**
	 * Receives message 300 with the type as arg1 when every server has been tried.
	 */
	private Handler handler;

	// 服务器
	private ArrayList<ServerEntry> servers;

	// 当前服务地址
	private ServerEntry currentServer;

	private int type;
	/**
	 * Starts at -1 so that the first nextTest call selects index 0.
	 */
	private int index = -1;

	/**
	 * These are copied from the current entry by nextTest and read by connect on the test thread.
	 */
	String host;
	int port;
	/**
	 * A value of 0 means no reply has been seen yet; the first reply's header id is adopted.
	 * closeConnect resets it so that each server starts fresh.
	 */
	public int sessionId; // 会话ID

	/**
	 * Set when connect begins, so the measured latency includes the name lookup and the TCP
	 * handshake as well as the heartbeat round trip.
	 */
	private long connectStart = 0;
	private long pingTime = 0;
	int childType;
	/**
	 * 解压缩
	 */
	private LzwDecoder decoder = new LzwDecoder();

	/**
	 * 构造函数
	 * 
	 * @param t
	 *            测试类型
	 * @param v
	 *            服务列表
	 * @param h
	 *            数据反馈
	 */
	public IpConnectTest(int t, ArrayList<ServerEntry> v, Handler h) {
		type = t;
		servers = v;
		handler = h;
		Logger.logWarnTag("IPConnect", "=========== IPConnectTest ============");
		connectThread = new ConnectThread();
		// running is set before start so that the loop does not exit on its first check.
		connectThread.running = true;
		connectThread.start();
	}

	/**
	 * 执行下一个测试
	 * 
	 * @return
	 */
	public int nextTest() {
		// The first call comes from the creating thread and later calls come from the connect
		// thread. It returns -1 once the list is exhausted, after posting message 300 with this
		// test's type.
		index++;
		if (index >= servers.size()) {
			Logger.logWarnTag("IPConnect", "=========== Finished test. ===========");
			Message msg = handler.obtainMessage(300, type, 0, null);
			handler.sendMessage(msg);
			return -1;
		} else {
			currentServer = servers.get(index);
			host = currentServer.host;
			port = currentServer.port;

			// The ping is only queued here. The connect thread notices the non-zero queued length
			// and connects to the new host before writing it.
			sendPing();
			return 0;
		}
	}

	/**
	 * 停止测试
	 */
	public void stop() {
		if (connectThread != null) {
			connectThread.closeConnect();
		}
	}

	/**
	 * 解析数据
	 * 
	 * @param data
	 *            byte[]
	 * @param size
	 *            int
	 * @return int
	 */
	protected int parseResponse(byte[] data, int size) {
		// Return contract: 0 means fewer bytes than one whole frame, so wait for more. A positive
		// value is the number of bytes consumed (16-byte header plus body). A negative value is an
		// error, and -99 means the last server has been tested.
		int recvLen = 0;

		if (size < 16) {
			// 未收取完毕的数据
			recvLen = 0;
			Logger.logErrorTag("IPConnect", "size < MC_FrameHead_LEN!");
		} else {
			// 检查返回包头
			PacketHead head = new PacketHead();
			// A parseBList result of 0 is returned unchanged, meaning wait for more data; a
			// negative result is logged and returned.
			recvLen = PacketProtocol.parseBList(data, size, head);

			int r = 0;
			if (recvLen <= 0) {
				if (recvLen < 0) {
					Logger.logErrorTag("IPConnect", "CheckData Error!!! " + recvLen);
				}
			} else {
				// Every later frame on the same connection must carry the adopted session id,
				// otherwise -10 is returned.
				if (sessionId == 0) {
					sessionId = head.sessionId;
				} else if (sessionId != head.sessionId) {
					Logger.logErrorTag("IPConnect", "SessionID Error!!! ----" + sessionId + " ===== " + head.sessionId);
					return -10;
				}

				int rlen = head.packetLength;
				// The body must fit inside what was received after the header; e.g. with size 40,
				// the body length may be at most 24, otherwise -14 is returned.
				if (rlen < 0 || rlen > size - 16) {
					Logger.logErrorTag("IPConnect", "head.dataLen Error!!! " + rlen);
					return -14;
				}

				Logger.logDebugTag("IPConnect", "MainType: " + (int) head.mainType + " ChildType: " + (int) head.childType);

				if (head.encryptType == 1) {
					// Decrypts the body in place, from offset 16 back into the same array.
					r = CryptoUtil.decrypt(data, 16, rlen, data, 16, rlen, CryptoUtil.cryptKey);
					if (r < 0) {
						Logger.logErrorTag("IPConnect", "Decrypt Error!!! " + r);
						return r;
					}
				} else if (head.encryptType != 0) {
					Logger.logErrorTag("IPConnect", "head.crypt not support...");
					return -11;
				}

				// The decoder output is limited to 0x2000 (8192) bytes of this 8292-byte buffer.
				byte[] expanbuf = new byte[8292];
				int outlen = 0;

				if (head.compressType == 1) // 数据已压缩
				{
					// Copies the body to offset 0 of a scratch array with 100 spare bytes, because
					// the decoder is given only the buffer and a length, not an offset.
					byte[] buffer = new byte[rlen + 100];

					System.arraycopy(data, 16, buffer, 0, rlen);
					outlen = decoder.decode(buffer, rlen, expanbuf, 0X2000);

					if (outlen <= 0) {
						Logger.logErrorTag("IPConnect", "ExpandBuf Error!!!");
						return -12;
					}
				} else if (head.compressType == 0) {
					// 指示没有压缩包,按原包长来填充
					outlen = rlen;
					// Uncompressed bodies are copied as they are, so any body longer than expanbuf
					// is rejected with -14.
					if (outlen > expanbuf.length) {
						Logger.logErrorTag("IPConnect", "head.dataLen Error!!! " + outlen);
						return -14;
					}
					System.arraycopy(data, 16, expanbuf, 0, outlen);
				} else {
					// 此处不支持其他的压缩格式
					Logger.logErrorTag("IPConnect", "head.zip not support...");
					return -13; // 格式不支持
				}

				// An error frame is logged but still consumed, since recvLen is set below; it does
				// not count as a successful test.
				if (head.errorFlag == 1) {
					Logger.logErrorTag("IPConnect", "head.ErrorFlag == 1!!!");
				} else {

					childType = head.childType;
					switch (head.mainType) {
					// Only main type 0 with child type 0, the heartbeat reply, completes a test.
					// Any other frame is consumed and ignored.
					case 0:
						switch (head.childType) {
						case 0:
							// 心跳检测
							pingTime = System.currentTimeMillis() - connectStart;
							currentServer.latency = pingTime;
							Logger.logInfoTag("IPConnect", "心跳包已返回，测试成功！ time = " + pingTime);
							stop();

							// Queues the ping for the next server. After the last one, the loop is
							// told to stop, and -99 makes the parse loop break.
							if (nextTest() < 0) {
								connectThread.running = false;
								return -99;
							}
							break;
						}
						break;
					}
				}
				// Example: a 20-byte body means 36 bytes are consumed, and any bytes beyond that
				// are shifted to the front for the next frame.
				recvLen = rlen + 16;
			}
		}

		return recvLen;
	}

	/**
	 * 发送心跳包
	 * 
	 * @return int
	 */
	public int sendPing() {
		// The ping's length is whatever PacketProtocol.writeFrame returns. The result is the new
		// total queued length, or -1 if it would not fit in the 8292-byte send buffer.
		byte[] data = new byte[8192];
		int sendLen = PacketProtocol.writeFrame(
				(byte) 0, (byte) 0, (byte) 0, sessionId, 0, data, 0, 16, (byte) 0
		);
		return connectThread.appendData(data, 0, sendLen);
	}

	private void resetTimers() {
		connectStart = 0;
		pingTime = 0;
	}

	/**
	 * 连接线程
	 */
	public class ConnectThread extends Thread {
		/**
		 * The loop checks this each pass. It is cleared by parseResponse after the last server,
		 * and it also makes connect give up waiting.
		 */
		public boolean running = false;
		/**
		 * 连接通道
		 */
		SocketChannel channel;

		private byte[] sendBuffer = new byte[8292];
		private int sendLength = 0;
		byte[] recvBuffer = new byte[8192 * 2 + 100];
		int recvLength = 0;

		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8292);

		/**
		 * lastActivity is updated on queue and send. idleSince is the moment a send began waiting
		 * for a reply, and -1 means not waiting.
		 */
		private long lastActivity = System.currentTimeMillis();
		private long idleSince = -1;

		/**
		 * Shares this monitor with queueData and the buffer copies in run. The session id and
		 * timers are always reset, but the queued and received data are cleared only when a
		 * channel is open.
		 */
		public synchronized void closeConnect() {
			resetTimers();
			sessionId = 0;
			if (channel != null) {
				Logger.logInfoTag("IPConnect", "closeConnect");
				lastActivity = System.currentTimeMillis();
				idleSince = -1;
				sendLength = 0;
				recvLength = 0;
				byteBuffer.clear();
				try {
					channel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				channel = null;
			}
		}

		/**
		 * Polls finishConnect every 10 ms for up to 10000 ms. It returns -1 on timeout, on any
		 * IOException including an unresolvable host, or when running turns false before the
		 * connection completes.
		 */
		protected int connect() {
			SocketChannel newChannel = null;
			connectStart = System.currentTimeMillis();
			Logger.logDebugTag("IPConnect", "--------------------------------------");
			Logger.logDebugTag("IPConnect", "connect..." + host + ":" + port);
			try {
				newChannel = SocketChannel.open();
				newChannel.configureBlocking(false);
				InetAddress addr = InetAddress.getByName(host);
				Logger.logDebugTag("IPConnect", "ip:  " + addr.getHostAddress());
				InetSocketAddress remoteAddress = new InetSocketAddress(addr.getHostAddress(), port);
				newChannel.connect(remoteAddress);
				long begin = System.currentTimeMillis();
				while (!newChannel.finishConnect() && running) {
					if (System.currentTimeMillis() - begin >= 10000) {
						return -1;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				Logger.logErrorTag("IPConnect", "connect IOException");
				return -1;
			}

			if (newChannel.isConnected()) {
				// The channel is published under the lock so that closeConnect, called from
				// parseResponse, sees it.
				synchronized (this) {
					channel = newChannel;
				}
				Logger.logInfoTag("IPConnect", "connect successed");
				return 0;
			}
			Logger.logErrorTag("IPConnect", "connect failed");
			return -1;
		}

		/**
		 * Appends to the pending send buffer under the lock. Example: with 8200 bytes queued,
		 * adding 100 would exceed 8292, so -1 is returned and nothing is copied.
		 */
		public int queueData(byte[] data, int offset, int len, boolean appendOnly) {
			synchronized (this) {
				if (sendLength + len > sendBuffer.length) {
					return -1;
				}
				System.arraycopy(data, offset, sendBuffer, sendLength, len);
				sendLength += len;
				lastActivity = System.currentTimeMillis();
				return sendLength;
			}
		}

		public int appendData(byte[] data, int offset, int len) {
			return queueData(data, offset, len, false);
		}

		/**
		 * Stores 0x1FFFFFFF, which is above the 0x10000001 timeout value and the 0x10000000
		 * default. Within the same status, failed servers therefore sort last. It returns true if
		 * another server was queued.
		 */
		private boolean failCurrent() {
			currentServer.latency = 0x20000000 - 1;
			closeConnect();
			return nextTest() >= 0;
		}

		@Override
		public void run() {
			// 处理逻辑
			for (;;) {
				if (running == false) {
					break;
				}
				// Queued data means nextTest has picked a server, so a fresh connection is opened
				// for it before anything is sent.
				if (sendLength > 0) {
					int connRet = connect();
					if (connRet != 0) {
						// The same handling as failCurrent, inlined: penalise the server, close,
						// and move on, or end the loop when none remain.
						currentServer.latency = 0x20000000 - 1;
						closeConnect();
						if (nextTest() < 0) {
							break;
						}
					}
				}

				if (channel != null) {
					if (sendLength > 0) {
						synchronized (this) {
							// The copy into the direct buffer happens under the lock so that a
							// concurrent queueData cannot change sendBuffer midway.
							byteBuffer.clear();
							byteBuffer.put(sendBuffer, 0, sendLength);
							byteBuffer.flip();
						}
						lastActivity = System.currentTimeMillis();
						// The reply timeout is measured from the first send that is still
						// unanswered; it is reset only by received data or closeConnect.
						if (idleSince == -1) {
							idleSince = lastActivity;
						}
						Logger.logDebugTag("IPConnect", "sendsize:" + sendLength);
						synchronized (this) {
							try {
								channel.write(byteBuffer);
							} catch (IOException ex) {
								Logger.logErrorTag("IPConnect","网络连接失败！");
								if (failCurrent()) {
									continue;
								}
								break;
							}
							// Clearing the queue here is what stops the next pass from
							// reconnecting.
							sendLength = 0;
						}
					}

					try {
						int size = 0;
						int len = 0;
						synchronized (this) {
							byteBuffer.clear();
							// On a non-blocking channel the read returns 0 when nothing has
							// arrived, and -1 when the peer has closed.
							len = channel.read(byteBuffer);
							byteBuffer.flip();
						}

						if (len < 0) {
							Logger.logErrorTag("IPConnect", "readsize:" + len);
							if (failCurrent()) {
								continue;
							}
							break;
						}

						if (len > 0) {
							idleSince = -1;
							Logger.logDebugTag("IPConnect", "readsize:" + len);
							// The receive buffer holds 8192*2+100 = 16484 bytes. If it would
							// overflow, the thread loop ends without posting message 300.
							if (recvLength + len > recvBuffer.length) {
								Logger.logErrorTag("IPConnect", "数据有误...");
								break;
							}
							byteBuffer.get(recvBuffer, recvLength, len);
							recvLength += (size = len);
							// Parses as many complete frames as the buffer holds. Example: with 50
							// bytes buffered and a 36-byte frame, 14 bytes are moved to the front
							// and parsed again. A result of 0 leaves a partial frame waiting for
							// the next read.
							while (running) {
								size = parseResponse(recvBuffer, recvLength);

								if (size < 0) {
									// 解析错误
									break;
								} else if (size == 0) {
									// 数据不全，继续接收
									break;
								} else {
									// 已解析出正确数据
									int left = recvLength - size;
									if (left > 0) {
										System.arraycopy(recvBuffer, size, recvBuffer, 0, left);
										recvLength = left;
										// 继续解析
										continue;
									} else {
										recvLength = 0;
										break;
									}
								}
							}
						}

					} catch (IOException ex) {
						Logger.logErrorTag("IPConnect", "接收数据异常！");
						if (failCurrent()) {
							continue;
						}
						break;
					}
				}

				long curTime = System.currentTimeMillis();
				// A server that stays silent for 20000 ms after a send gets 0x10000001. That is
				// one above the default, so it sorts after untested entries but before failed
				// connects.
				if (idleSince > 0) {
					if (curTime - idleSince >= 20000) {
						Logger.logErrorTag("IPConnect", "请求数据超时！");
						currentServer.latency = 0x10000000 + 1;
						closeConnect();
						if (nextTest() < 0) {
							break;
						}
					}
				}
			}
			// Releases any open channel however the loop ended.
			closeConnect();
		}
	}

	/**
	 * Assigned and started in the constructor; stop and sendPing rely on it.
	 */
	private ConnectThread connectThread;
}
