/*
 * Stand-in for QL Mobile's trade server (trade.cfg [server] addr1, 127.0.0.1:7710), which can't be had here: for the
 * trade login in the tests. It speaks what trade/request/TradeClient and TradeApi send (net/PacketProtocol's 16-byte
 * frame head, RecordTable bodies, RC4 through data/CryptoUtil): the session-key exchange (main type 146, sub-type 0),
 * the login (146/1: login info and sub-accounts, or the error frame the app shows on a wrong password), funds (146/2)
 * and holdings (146/3) of a small built-in account list. Other requests get an error frame.
 * Run: java -cp target/classes tradeserver.TradeServer [port]; in a test: TradeServer.start(port) ... close().
 */
package tradeserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.PacketHead;
import obnonia.qlmobile.net.PacketProtocol;

public class TradeServer implements Closeable {
	private static final int HEAD = PacketProtocol.HEAD_LEN;

	// account, password, client name
	private static final String[][] ACCOUNTS = {
		{ "10001", "123456", "张三" },
		{ "10002", "888888", "李四" },
	};

	private final ServerSocket socket;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	private final Random random = new Random();
	private volatile boolean closed;

	private TradeServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static TradeServer start(int port) throws IOException {
		final TradeServer server = new TradeServer(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "tradeserver");
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 7710;
		start(port);
		log("listening on 127.0.0.1:" + port);
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void close() throws IOException {
		closed = true;
		socket.close();
		synchronized (clients) {
			for (Socket c : clients) {
				c.close();
			}
		}
	}

	private static void log(String s) {
		System.out.println("[tradeserver] " + s);
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				final Socket c = socket.accept();
				clients.add(c);
				new Thread(new Runnable() {
					public void run() {
						serve(c);
					}
				}, "tradeserver-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	// one connection: its session id, the RC4 key in use and the account logged in
	private static class Session {
		int id;
		byte[] key = new byte[17];
		String[] account;
		OutputStream out;
	}

	private void serve(Socket c) {
		Session s = new Session();
		s.id = 1 + random.nextInt(30000);
		System.arraycopy(CryptoUtil.cryptKey, 0, s.key, 0, 16);
		try {
			s.out = c.getOutputStream();
			DataInputStream in = new DataInputStream(c.getInputStream());
			byte[] head = new byte[HEAD];
			while (true) {
				in.readFully(head);
				int len = ByteCodec.readShort(head, 8) & 0xFFFF;
				byte[] frame = new byte[HEAD + len];
				System.arraycopy(head, 0, frame, 0, HEAD);
				in.readFully(frame, HEAD, len);
				PacketHead h = new PacketHead();
				if (PacketProtocol.parseBList(frame, frame.length, h) <= 0) {
					log("bad frame head");
					break;
				}
				byte[] body = new byte[len];
				System.arraycopy(frame, HEAD, body, 0, len);
				if (h.encryptType == 1) {
					// 144/20-21 go with the fixed key (PacketProtocol.sendRequest), the rest with the session's
					CryptoUtil.decrypt(body, 0, len, body, 0, len, h.mainType == 144 ? CryptoUtil.cryptKey : s.key);
				}
				RecordTable t = new RecordTable();
				t.loadFrom(body, 0, len);
				t.first();
				handle(s, h, t, body);
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			clients.remove(c);
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Session s, PacketHead h, RecordTable t, byte[] body) throws IOException {
		log("request [" + h.mainType + ", " + h.childType + "]");
		if (h.mainType != 146) {
			error(s, h, "不支持的请求");
			return;
		}
		switch (h.childType) {
		case 0:
			sessionKey(s, h, body);
			break;
		case 1:
			login(s, h, t);
			break;
		case 2:
			if (loggedIn(s, h)) {
				// one row per currency: 6 money type, 21 balance, 23 frozen, 22 available, 24 withdrawable,
				// 25 stock value, 26 total assets (as SH_TradeKeep_Fund shows TradeData.parseBankInfos' fields)
				send(s, h, table(new int[] { 6, 15, 21, 22, 23, 24, 25, 26 }, "isssssss",
						new Object[] { 0, "人民币", "100000.00", "95000.00", "5000.00", "95000.00", "23450.00", "123450.00" }));
			}
			break;
		case 3:
			if (loggedIn(s, h)) {
				// holdings, with TradeData.parsePositions' fields: 7 row, 8 code, 17 name, 9 market, 23 cost price,
				// 24 volume, 25 available, 26 market value, 27 profit
				send(s, h, table(new int[] { 7, 8, 17, 9, 23, 24, 25, 26, 27 }, "issssssss",
						new Object[] { 1, "600000", "浦发银行", "1", "10.000", "1000", "1000", "10500.00", "500.00" },
						new Object[] { 2, "000001", "平安银行", "2", "12.000", "1000", "800", "12950.00", "950.00" }));
			}
			break;
		default:
			error(s, h, "暂不支持此业务");
		}
	}

	// 21 holds the app's random key: both sides fold it, then the key this reply carries, into the key in use
	private void sessionKey(Session s, PacketHead h, byte[] body) throws IOException {
		int keyLen = 1024;
		byte[] material = fieldBytes(body, 21);
		if (material == null) {
			error(s, h, "密钥交换失败");
			return;
		}
		CryptoUtil.encryptKey(material, Math.min(keyLen, material.length), s.key, 16);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append((char) ('A' + random.nextInt(26)));
		}
		RecordTable r = new RecordTable();
		r.putString(21, sb.toString());
		byte[] buf = new byte[512];
		int n = r.serialize(0, 1, buf, 0, buf.length);
		send(s, h, Arrays.copyOf(buf, n));
		byte[] k = sb.toString().getBytes();
		CryptoUtil.encryptKey(k, k.length, s.key, 16);
	}

	// the raw bytes of a field of the first row of a table body (RecordTable reads them only as text)
	private static byte[] fieldBytes(byte[] b, int key) {
		int fields = b[0] & 0xFF;
		int off = 7, at = 7 + 4 * fields;
		for (int i = 0; i < fields; i++, off += 4) {
			int len = ByteCodec.readShort(b, off + 1) & 0xFFFF;
			if ((b[off] & 0xFF) == key) {
				return Arrays.copyOfRange(b, at, Math.min(b.length, at + len));
			}
			at += len;
		}
		return null;
	}

	// 22 account, 2 (A shares) or 16 password; reply: the login info (TradeData.parseLoginInfo) and the sub-accounts
	private void login(Session s, PacketHead h, RecordTable t) throws IOException {
		String account = t.getString(22);
		String password = t.getString(2).length() > 0 ? t.getString(2) : t.getString(16);
		String[] found = null;
		for (String[] a : ACCOUNTS) {
			if (a[0].equals(account)) {
				found = a;
			}
		}
		if (found == null) {
			error(s, h, "帐号不存在");
			return;
		}
		if (!found[1].equals(password)) {
			error(s, h, "交易密码错误");
			return;
		}
		s.account = found;
		log("login " + account);
		byte[] info = table(new int[] { 1, 23, 4, 34, 35, 36, 38, 60, 61, 62, 65, 66 }, "sssiiiisssii",
				new Object[] { found[0], found[2], found[0], 1, 0, 1, 0, "20261210", "09:30:00", "127.0.0.1", 0, 0 });
		// 5 name, 6 type (market), 7 id
		byte[] subs = table(new int[] { 5, 6, 7 }, "sii",
				new Object[] { "A" + found[0], 1, 1 },
				new Object[] { "0" + found[0], 2, 2 });
		byte[] b = new byte[info.length + subs.length];
		System.arraycopy(info, 0, b, 0, info.length);
		System.arraycopy(subs, 0, b, info.length, subs.length);
		send(s, h, b);
	}

	private boolean loggedIn(Session s, PacketHead h) throws IOException {
		if (s.account == null) {
			error(s, h, "请先登录");
			return false;
		}
		return true;
	}

	// a table in RecordTable's layout: columns 'i' int, 's' text (UTF-16), each row one Object[]
	private static byte[] table(int[] keys, String types, Object[]... rows) {
		int[] widths = new int[keys.length];
		int size = 0;
		for (int c = 0; c < keys.length; c++) {
			int w = 4;
			if (types.charAt(c) == 's') {
				w = 2;
				for (Object[] r : rows) {
					w = Math.max(w, 2 * String.valueOf(r[c]).length());
				}
			}
			widths[c] = w;
			size += w;
		}
		byte[] b = new byte[7 + 4 * keys.length + rows.length * size];
		b[0] = (byte) keys.length;
		ByteCodec.writeShort(b, 1, (short) rows.length);
		ByteCodec.writeShort(b, 3, (short) 0);
		ByteCodec.writeShort(b, 5, (short) rows.length);
		int off = 7;
		for (int c = 0; c < keys.length; c++, off += 4) {
			b[off] = (byte) keys[c];
			ByteCodec.writeShort(b, off + 1, (short) widths[c]);
			b[off + 3] = (byte) (types.charAt(c) == 's' ? 3 : 1);
		}
		for (Object[] r : rows) {
			for (int c = 0; c < keys.length; c++) {
				if (types.charAt(c) == 'i') {
					ByteCodec.writeInt(b, off, ((Number) r[c]).intValue());
				} else {
					String v = String.valueOf(r[c]);
					for (int k = 0; k < v.length(); k++) {
						ByteCodec.writeChar(b, off + 2 * k, v.charAt(k));
					}
				}
				off += widths[c];
			}
		}
		return b;
	}

	private void send(Session s, PacketHead req, byte[] body) throws IOException {
		frame(s, req, body, 0);
	}

	// an error frame: the app shows its text (UTF-16, as DataUtil.bytesToString reads it)
	private void error(Session s, PacketHead req, String text) throws IOException {
		log("error reply to [" + req.mainType + ", " + req.childType + "]: " + text);
		frame(s, req, text.getBytes(StandardCharsets.UTF_16LE), 1 << 4);
	}

	// bodies go encrypted with the session's key in use
	private void frame(Session s, PacketHead req, byte[] body, int flags) throws IOException {
		byte[] buf = new byte[HEAD + body.length];
		System.arraycopy(body, 0, buf, HEAD, body.length);
		CryptoUtil.encrypt(buf, HEAD, body.length, buf, HEAD, body.length, s.key);
		PacketProtocol.writeFrame(req.mainType, req.childType, 0, s.id, req.sequenceNumber, buf, 0, buf.length, 1);
		buf[3] = (byte) (1 | flags);
		int sum = 0;
		for (int i = 0; i < 14; i++) {
			sum += buf[i] & 0xFF;
		}
		ByteCodec.writeShort(buf, 14, (short) sum);
		synchronized (s.out) {
			s.out.write(buf);
			s.out.flush();
		}
	}
}
