/*
 * Stand-in for QL Mobile's trade server (trade.cfg [server] addr1, 127.0.0.1:7710), which can't be had here: for the
 * tests and the start. It speaks what trade/request/TradeClient and TradeApi send (net/PacketProtocol's 16-byte frame
 * head, RecordTable bodies, RC4 through data/CryptoUtil): the session-key exchange (main type 146, sub-type 0) and the
 * login (146/1: login info and sub-accounts, or the error frame the app shows on a wrong password) against a small
 * built-in account list; every other request goes to the desks (Desk), which answer from the accounts' state
 * (Account). Requests no desk takes get an error frame.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.PacketHead;
import obnonia.qlmobile.net.PacketProtocol;

public class TradeServer implements Closeable {
	private static final int HEAD = PacketProtocol.HEAD_LEN;

	/** one kind of business: answers the requests that are its own */
	interface Desk {
		/** false when the request is not this desk's */
		boolean handle(Call c) throws IOException;
	}

	// the accounts of this server's run, by account id
	final Map<String, Account> accounts = new TreeMap<String, Account>();
	private final List<Desk> desks = new ArrayList<Desk>();

	private final ServerSocket socket;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	private final Random random = new Random();
	private volatile boolean closed;

	private TradeServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Account a = new Account("10001", "123456", "张三");
		a.cash(Account.RMB)[0] = 1000000000L;
		a.cash(Account.HKD)[0] = 2000000000L;
		a.cash(Account.USD)[0] = 500000000L;
		a.cash(Account.AUD)[0] = 500000000L;
		a.bank.put(Account.RMB, 5000000000L);
		a.bank.put(Account.HKD, 1000000000L);
		a.bankPassword = "111111";
		a.bought(Account.SH, "600000", 1000, 100000, "20261105");
		a.bought(Account.SZ, "000001", 1000, 120000, "20261112");
		a.bought(Account.HK, "00700", 500, 3600000, "20261120");
		accounts.put(a.id, a);
		a = new Account("10002", "888888", "李四");
		a.cash(Account.RMB)[0] = 500000000L;
		a.bank.put(Account.RMB, 1000000000L);
		a.bankPassword = "222222";
		accounts.put(a.id, a);
		// sessions logged in with the margin account attribute (24 = 5) go to the margin desk first
		desks.add(new MarginDesk(this));
		desks.add(new AccountDesk(this));
		// the HK mode's sessions (password sent in 16) go to the HK desk first; the A-share desk answers the rest
		final HkDesk hk = new HkDesk(this);
		desks.add(c -> c.hk() && hk.handle(c));
		final HkIpoDesk ipo = new HkIpoDesk(this);
		desks.add(c -> c.hk() && ipo.handle(c));
		desks.add(new StockDesk(this));
		desks.add(new FundDesk(this));
		desks.add(new FinanceDesk(this));
		desks.add(new UsAgDesk(this));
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
		Account account;
		boolean hk;
		boolean margin;
		OutputStream out;
		String address; // the app's IP address
	}

	/** one request and its connection, as the desks see them */
	class Call {
		final PacketHead head;
		final RecordTable req;
		// the request's body as sent (main types 35 and 37 send a RecordTable2)
		final byte[] body;
		private final Session s;

		Call(Session s, PacketHead head, RecordTable req, byte[] body) {
			this.s = s;
			this.head = head;
			this.req = req;
			this.body = body;
		}

		/** the account logged in on this connection, or null */
		Account account() {
			return s.account;
		}

		/** true on a session of the HK mode */
		boolean hk() {
			return s.hk;
		}

		/** true on a session logged in with the margin (融资融券) account attribute */
		boolean margin() {
			return s.margin;
		}

		/** true when an account is logged in; else the app is told to log in first */
		boolean loggedIn() throws IOException {
			return TradeServer.this.loggedIn(s, head);
		}

		void reply(byte[] body) throws IOException {
			send(s, head, body);
		}

		void refuse(String text) throws IOException {
			error(s, head, text);
		}

		/** a reply in the push form (flags bit 5), as the app reads main types 35 and 37 */
		void push(byte[] body) throws IOException {
			frame(s, head, body, 1 << 5);
		}
	}

	private void serve(Socket c) {
		Session s = new Session();
		s.id = 1 + random.nextInt(30000);
		s.address = c.getInetAddress().getHostAddress();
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
				// main types 35 and 37 send a RecordTable2 (Call.body)
				if (h.mainType != 35 && h.mainType != 37) {
					t.loadFrom(body, 0, len);
					t.first();
				}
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
		if (h.mainType != 146 || h.childType > 1) {
			Call c = new Call(s, h, t, body);
			for (Desk d : desks) {
				if (d.handle(c)) {
					return;
				}
			}
			error(s, h, h.mainType != 146 ? "不支持的请求" : "暂不支持此业务");
			return;
		}
		switch (h.childType) {
		case 0:
			sessionKey(s, h, body);
			break;
		default:
			login(s, h, t);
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

	// 22 account, 2 (A shares) or 16 password; reply: the login info (TradeData.parseLoginInfo, with 2 certificate no.
	// and 16 customer no.) and the sub-accounts
	private void login(Session s, PacketHead h, RecordTable t) throws IOException {
		String account = t.getString(22);
		String password = t.getString(2).length() > 0 ? t.getString(2) : t.getString(16);
		Account found = accounts.get(account);
		if (found == null) {
			error(s, h, "帐号不存在");
			return;
		}
		if (!found.password.equals(password)) {
			error(s, h, "交易密码错误");
			return;
		}
		if (t.getInt(24) == 5 && !MarginDesk.CLIENTS.contains(account)) { // the margin attribute needs the broker's credit
			error(s, h, "该帐号未开通融资融券业务");
			return;
		}
		s.account = found;
		s.hk = t.getString(2).length() == 0;
		s.margin = t.getInt(24) == 5;
		log("login " + account);
		// 60-62 the account's previous login (none yet: empty); this one is kept for the next
		String[] previous = found.lastLogin;
		found.lastLogin = new String[] { Account.today(), new SimpleDateFormat("HH:mm:ss").format(new Date()), s.address };
		byte[] info = table(new int[] { 1, 23, 4, 34, 35, 36, 38, 60, 61, 62, 65, 66, 2, 16 }, "sssiiiisssiiss",
				new Object[] { found.id, found.name, found.id, 1, 0, 1, found.type, previous[0], previous[1], previous[2], 0, 0,
						found.certificateNo(), found.customerNo() });
		// 5 name, 6 type (market), 7 id
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Map.Entry<Integer, String> e : found.shareholders.entrySet()) {
			rows.add(new Object[] { e.getValue(), e.getKey(), e.getKey() });
		}
		byte[] subs = table(new int[] { 5, 6, 7 }, "sii", rows.toArray(new Object[0][]));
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
	static byte[] table(int[] keys, String types, List<Object[]> rows) {
		return table(keys, types, rows.toArray(new Object[0][]));
	}

	static byte[] table(int[] keys, String types, Object[]... rows) {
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
