/*
 * Stand-in for QL Mobile's quote server (qlmobile.cfg [server] addr1), which can't be had here: for the start of the
 * app and the tests. It speaks the app's own wire format (net/PacketProtocol's 16-byte frame head, net/PacketEncoder's
 * request layouts, RecordTable bodies) and answers from a small built-in market (Market) and news list:
 * login and certify (main type 144: the users it keeps, their passwords checked, 注册 and the codes sent to a
 * phone), stock dictionary, quotes, index quotes, search, minute line, K-line, trades,
 * rankings and news (main type 145), today's new issues (main type 147), and the heartbeat (main type 0). Requests it doesn't know get an error frame.
 * Every 5 s it pushes each connection's last indexes, list and stock to it as they move (push).
 * Run: java -cp target/classes quoteserver.QuoteServer [port]; in a test: QuoteServer.start(port) ... close().
 */
package quoteserver;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import obnonia.qlmobile.data.CryptoUtil;
import obnonia.qlmobile.data.RecordTable;
import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.net.PacketHead;
import obnonia.qlmobile.net.PacketProtocol;

public class QuoteServer implements Closeable {
	private static final int HEAD = PacketProtocol.HEAD_LEN;
	// bodies stay well inside the app's 8292-byte body and 16484-byte receive buffers
	private static final int MAX_BODY = 8000;
	private static final int PAGE_BODY = 4000;
	private static final String QUOTE_COLUMNS = "9i10s12s11i19i1i2i3i4i5i6l7l8l14i15i16i17i18i42i43i44i20s23i25i28i75l33i21l";

	// the trade server the login replies list (trade.cfg's); main's second argument sets another
	static String tradeAddress = "127.0.0.1:7710";

	private final ServerSocket socket;
	private final Market market = Prices.MARKET;
	private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
	private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicInteger sessions = new AtomicInteger();
	// the users who bought real-time HK quotes (login flag 32); the others get delayed HK quotes (31)
	private final Set<String> realtimeHk = Collections.synchronizedSet(new HashSet<String>());
	private volatile boolean closed;

	private QuoteServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static QuoteServer start(int port) throws IOException {
		final QuoteServer server = new QuoteServer(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				server.acceptLoop();
			}
		}, "quoteserver-accept");
		t.setDaemon(true);
		t.start();
		return server;
	}

	// real-time HK quotes for this user from the next login (a right the user buys: no user has it unless granted)
	public void grantRealtimeHk(String user) {
		realtimeHk.add(user);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket s : clients) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			clients.clear();
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length > 1) {
			tradeAddress = args[1];
		}
		QuoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 7709);
		System.out.println("quote server listening on 127.0.0.1:" + server.getPort());
		while (!server.closed) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				final Socket s = socket.accept();
				clients.add(s);
				Thread t = new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "quoteserver-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!closed) {
					log("accept failed: " + e);
				}
			}
		}
	}

	private static void log(String text) {
		System.out.println("[quoteserver] " + text);
	}

	// ---- one connection ----

	private class Session {
		final OutputStream out;
		final int id;
		final String address;
		// what the connection asked last, pushed again every PUSH_MS as the market moves: its indexes ([145,22]), its list
		// (自选 or 指数: [145,12], or [145,13] one request a stock, with command 12 or 21) and its stock ([145,10])
		volatile Asked indexes, list, stock;
		volatile boolean open = true;

		Session(Socket s) throws IOException {
			out = s.getOutputStream();
			id = 1 + sessions.getAndIncrement() % 30000;
			address = s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
		}
	}

	// a request kept for the pushes: its head and the stocks it asked (a list's) or its body (a stock's)
	private static class Asked {
		final PacketHead head;
		final List<int[]> markets;
		final List<String> codes;
		final byte[] body;

		Asked(PacketHead head, List<int[]> markets, List<String> codes, byte[] body) {
			this.head = head;
			this.markets = markets;
			this.codes = codes;
			this.body = body;
		}

		// the head of its push: packet type 2, as child type childType
		PacketHead push(int childType) {
			PacketHead h = new PacketHead();
			h.mainType = head.mainType;
			h.childType = childType;
			h.command = head.command;
			h.sequenceNumber = head.sequenceNumber;
			h.packetType = 2;
			return h;
		}
	}

	static final int PUSH_MS = 5000;

	// every PUSH_MS while the connection is open: the indexes as child type 22, the list's stocks as child type 12 (with
	// the list's command) and the stock's fields as child type 10, each moved as an answer moves it
	private void push(final Session s) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (s.open && !closed) {
						Thread.sleep(PUSH_MS);
						synchronized (s) { // no answer on the connection between the move and its push (serve)
							Asked a = s.indexes, l = s.list, st = s.stock;
							// the market moves once a push: each stock pushed trades once, then all go out as they stand
							Set<Market.Stock> moving = new HashSet<Market.Stock>();
							for (Asked k : new Asked[] { a, l, st }) {
								for (int i = 0; k != null && i < k.codes.size(); i++) {
									moving.add(market.find(k.markets.get(i)[0], k.codes.get(i)));
								}
							}
							moving.remove(null);
							for (Market.Stock m : moving) {
								market.tick(m);
							}
							if (a != null) {
								listReply(s, a.push(22), a.markets, a.codes, false);
							}
							if (l != null) {
								listReply(s, l.push(12), l.markets, l.codes, false);
							}
							if (st != null) {
								quote(s, st.push(10), st.body);
							}
						}
					}
				} catch (IOException | InterruptedException e) {
				}
			}
		}, "quoteserver-push");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Socket s) {
		Session session = null;
		try {
			session = new Session(s);
			push(session);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] frame = new byte[HEAD + 0xFFFF];
			while (!closed) {
				if (!readFully(in, frame, 0, HEAD)) {
					break;
				}
				int bodyLen = ByteCodec.readShort(frame, 8) & 0xFFFF;
				if (!readFully(in, frame, HEAD, bodyLen)) {
					break;
				}
				PacketHead head = new PacketHead();
				if (PacketProtocol.parseBList(frame, HEAD + bodyLen, head) <= 0) {
					log("bad frame head, closing");
					break;
				}
				byte[] body = new byte[bodyLen];
				System.arraycopy(frame, HEAD, body, 0, bodyLen);
				if (head.encryptType == 1) {
					CryptoUtil.decrypt(body, 0, bodyLen, body, 0, bodyLen, CryptoUtil.cryptKey);
				}
				synchronized (session) { // answered before or after a push, never between its move and the push
					if (!handle(session, head, body)) {
						break;
					}
				}
			}
		} catch (IOException e) {
			if (!closed) {
				log("connection ended: " + e);
			}
		} finally {
			if (session != null) {
				session.open = false;
			}
			clients.remove(s);
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		try {
			while (len > 0) {
				int n = in.read(b, off, len);
				if (n < 0) {
					return false;
				}
				off += n;
				len -= n;
			}
			return true;
		} catch (SocketException e) {
			return false;
		}
	}

	// ---- frames out ----

	private void send(Session s, PacketHead req, int childType, byte[] body, int packetCount, int packetIndex,
			int flags) throws IOException {
		byte[] buf = new byte[HEAD + body.length];
		System.arraycopy(body, 0, buf, HEAD, body.length);
		if ((flags & 3) == 1) {
			CryptoUtil.encrypt(buf, HEAD, body.length, buf, HEAD, body.length, CryptoUtil.cryptKey);
		}
		PacketProtocol.writeFrame(req.mainType, childType, req.command, s.id, req.sequenceNumber, buf, 0, buf.length, 0);
		buf[3] = (byte) (flags | req.packetType << 6);
		buf[10] = (byte) packetCount;
		buf[11] = (byte) packetIndex;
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

	private void reply(Session s, PacketHead req, Table t) throws IOException {
		int rows = Math.min(t.size(), t.rowsPerBody(MAX_BODY));
		send(s, req, req.childType, t.write(0, rows), 1, 0, req.mainType == 144 ? req.encryptType : 0);
	}

	// a long table over several packets, for the replies the app reads packet by packet
	private void replyPaged(Session s, PacketHead req, Table t) throws IOException {
		replyPaged(s, req, req.childType, t, PAGE_BODY);
	}

	// ... as child type childType, in bodies of at most size bytes
	private void replyPaged(Session s, PacketHead req, int childType, Table t, int size) throws IOException {
		int per = t.rowsPerBody(size);
		int count = Math.max(1, (t.size() + per - 1) / per);
		for (int i = 0; i < count; i++) {
			send(s, req, childType, t.write(i * per, per), count, i, 0);
		}
	}

	// an error frame: the app shows the text (UTF-16, as DataUtil.bytesToString reads it)
	private void error(Session s, PacketHead req, String text) throws IOException {
		log("error reply to [" + req.mainType + ", " + req.childType + "]: " + text);
		send(s, req, req.childType, text.getBytes(StandardCharsets.UTF_16LE), 1, 0, 1 << 4);
	}

	// ---- requests ----

	private boolean handle(Session s, PacketHead head, byte[] body) throws IOException {
		switch (head.mainType) {
		case 0:
			if (head.childType == 0) {
				send(s, head, 0, new byte[0], 1, 0, 0);
			}
			return head.childType != 1;
		case 144:
			login(s, head, fields(body));
			return true;
		case 145:
			quote(s, head, body);
			return true;
		case 147:
			newIssues(s, head, fields(body));
			return true;
		default:
			error(s, head, "不支持的请求");
			return true;
		}
	}

	private static RecordTable fields(byte[] body) {
		RecordTable t = new RecordTable();
		t.loadFrom(body, 0, body.length);
		t.first();
		return t;
	}

	// the users (name: password), the built-in ones and those 注册 adds; a phone's code is its password
	private final Map<String, String> users = Collections.synchronizedMap(new HashMap<String, String>(
			Map.of("10001", "123456", "10002", "888888")));
	private final Random random = new Random();

	// false (and the app told why) when a user is named whose password (23) is not the one kept; no name: a guest
	private boolean checkPassword(Session s, PacketHead head, String user, String password) throws IOException {
		if (user.length() > 0 && !password.equals(users.get(user))) {
			error(s, head, users.containsKey(user) ? "密码错误，请重新输入" : "用户 " + user + " 不存在");
			return false;
		}
		return true;
	}

	private void login(Session s, PacketHead head, RecordTable req) throws IOException {
		String user = req.getString(33);
		if ((head.childType == 0 || head.childType == 5 || head.childType == 6)
				&& !checkPassword(s, head, user, req.getString(23))) {
			return;
		}
		switch (head.childType) {
		case 5:
		case 6: {
			String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			tokens.add(token);
			log("certify " + head.childType + " for '" + user + "', version " + req.getString(20));
			reply(s, head, new Table().column(20, 's').column(46, 's').column(28, 's').column(36, 's').column(71, 's')
					.row(newest(req), download(s), releaseText, "type=1,addr1=" + s.address + ";type=2,addr1=" + tradeAddress, token));
			break;
		}
		case 7:
		case 0: {
			String token = req.getString(71);
			if (head.childType == 7 && !tokens.contains(token)) {
				error(s, head, "认证已失效，请重新登录！");
				break;
			}
			log("login " + head.childType + " for '" + user + "'");
			Calendar c = Calendar.getInstance();
			String notice = "欢迎使用QL Mobile行情服务（本地测试行情）。";
			reply(s, head, new Table().column(20, 's').column(46, 's').column(28, 's').column(36, 's').column(40, 'i')
					.column(35, 's').column(37, 'l').column(58, 'i').column(70, 'i').column(38, 's').column(74, 's')
					.row(newest(req), download(s), releaseText, "type=1,addr1=" + s.address + ";type=2,addr1=" + tradeAddress, 0,
							realtimeHk.contains(user) ? "30,32,5,9" : "30,31,5,9", c.getTimeInMillis() / 1000, 1, 1,
							notice, "本地行情服务 " + s.address + " "));
			break;
		}
		case 1:
		case 2: {
			// a new password (1) or a new user (2, 注册) for the phone: a code sent to it, kept as its password
			if (head.childType == 2 && users.containsKey(user)) {
				error(s, head, "手机号 " + user + " 已注册");
				break;
			}
			users.put(user, String.format("%06d", random.nextInt(1000000)));
			log("code for " + user + ": " + users.get(user));
			reply(s, head, new Table().column(38, 's').row(head.childType == 1 ? "密码已发送到手机 " + user
					: "验证码已发送到手机 " + user));
			break;
		}
		case 13:
			log("logout '" + user + "'");
			reply(s, head, new Table().column(20, 's').column(38, 's').row(user, "已注销"));
			break;
		case 20:
		case 21:
			// the phone's login with the code it was sent
			if (user.length() == 0) {
				error(s, head, "手机号不能为空！");
			} else if (checkPassword(s, head, user, req.getString(23))) {
				log("phone login " + head.childType + " for '" + user + "'");
				reply(s, head, new Table().column(20, 's').column(38, 's').row(user, "登录成功"));
			}
			break;
		default:
			error(s, head, "不支持的请求");
		}
	}

	// the newest version of the app (login reply field 20), where to download it (46) and what it brings (28): the one
	// published, else the version the app sends, with no address and no text
	private volatile String release;
	private volatile String releaseText = "";

	public void publish(String version, String text) {
		release = version;
		releaseText = text;
	}

	private String newest(RecordTable req) {
		return release != null ? release : req.getString(20);
	}

	private String download(Session s) {
		return release != null ? "http://" + s.address + "/QLMobile-" + release + ".apk" : "";
	}

	// today's new issues (Prices.NEW_ISSUES) for the 新股 screen (147/10): from row 28 on, at most 29 rows: code (27),
	// name (63), subscription code (40), the most one account may subscribe (41), the holdings that takes (42, RMB:
	// 1000 shares a 10000 in Shanghai, 500 a 5000 in Shenzhen), board (43), issue price (44), shares issued (45),
	// subscription day (46, today), shares offered online (47), the day the lots are drawn (48, two weekdays on),
	// open to subscription (67), market (26)
	private void newIssues(Session s, PacketHead head, RecordTable req) throws IOException {
		if (head.childType != 10) {
			error(s, head, "不支持的请求");
			return;
		}
		Calendar drawn = Calendar.getInstance();
		for (int days = 0; days < 2;) {
			drawn.add(Calendar.DAY_OF_MONTH, 1);
			days += drawn.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || drawn.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 0 : 1;
		}
		String draw = String.format("%tY%<tm%<td", drawn);
		Table t = new Table("27s63s40s41s42s43s44s45s46s47s48s67i26i");
		int first = Math.max(0, req.getInt(28));
		for (int i = first; i < Prices.NEW_ISSUES.length && i < first + req.getInt(29); i++) {
			Object[] n = Prices.NEW_ISSUES[i];
			int m = (Integer) n[2];
			t.row(n[0], n[1], n[0], String.valueOf(n[4]), String.valueOf((Long) n[4] * 10), m == 1 ? "沪市主板" : "深市主板",
					String.format("%.2f", (Long) n[3] / 10000.0), String.valueOf(n[6]), String.valueOf(today()),
					String.valueOf(n[7]), draw, 1, m);
		}
		reply(s, head, t);
	}

	// the body of a PacketEncoder request
	private static class Body {
		final byte[] b;
		int pos;

		Body(byte[] b) {
			this.b = b;
		}

		int u8() {
			return pos < b.length ? b[pos++] & 0xFF : 0;
		}

		int i32() {
			if (pos + 4 > b.length) {
				pos = b.length;
				return 0;
			}
			int v = ByteCodec.readInt(b, pos);
			pos += 4;
			return v;
		}

		String code() {
			int n = 0;
			while (n < 8 && pos + n < b.length && b[pos + n] != 0) {
				n++;
			}
			String s = new String(b, pos, n, StandardCharsets.US_ASCII);
			pos = Math.min(b.length, pos + 8);
			return s;
		}

		String text() {
			if (pos + 2 > b.length) {
				return "";
			}
			int n = Math.min(ByteCodec.readShort(b, pos) & 0xFFFF, b.length - pos - 2);
			String s = new String(b, pos + 2, n, StandardCharsets.UTF_8);
			pos += 2 + n;
			return s;
		}

		List<int[]> codes(List<String> names) {
			int n = pos + 2 <= b.length ? ByteCodec.readShort(b, pos) & 0xFFFF : 0;
			pos += 2;
			List<int[]> list = new ArrayList<int[]>();
			for (int i = 0; i < n && pos < b.length; i++) {
				list.add(new int[] { u8() });
				names.add(code());
			}
			return list;
		}

		// a symbol request (market, text, int, ids) rather than a fixed-code one (market, 8-byte code, ...)
		boolean isSymbol() {
			if (b.length < 3) {
				return false;
			}
			int end = 1 + 2 + (ByteCodec.readShort(b, 1) & 0xFFFF) + 4;
			return end < b.length && end + 1 + (b[end] & 0xFF) == b.length;
		}

		// a record request (five ints, ids, ids) rather than a string one (code, market, ints, text, ids)
		boolean isRecord() {
			if (b.length < 22) {
				return false;
			}
			int ext = 21 + (b[20] & 0xFF);
			return ext < b.length && ext + 1 + (b[ext] & 0xFF) == b.length;
		}
	}

	private void quote(Session s, PacketHead head, byte[] raw) throws IOException {
		Body in = new Body(raw);
		switch (head.childType) {
		case 5: { // stock dictionary of one market
			in.u8();
			int m = in.u8();
			Table t = new Table("iiss");
			for (Market.Stock st : market.ofMarket(m)) {
				t.row(st.market, st.kind, st.code, st.name);
			}
			log("stock dictionary of market " + m + ": " + t.size() + " rows");
			replyPaged(s, head, t);
			break;
		}
		case 10: { // one stock's fields (stock page)
			int m = in.u8();
			String code = head.childType == 10 ? in.text() : in.code();
			Table t = new Table(QUOTE_COLUMNS + (head.childType == 10 ? "74s76s77s78s79s83l70i71i40i80l86l94l87i88i89i90l91l92l" : ""));
			quoteRow(t, m, code, head.childType == 10 && head.packetType != 2);
			Market.Stock st = market.find(m, code);
			if (head.childType == 10) {
				// a stock's order book: 5 levels (74), 10 levels (76), average bid/ask prices and their volumes (77), the
				// best bid's and ask's order queues (78), an HK stock's broker queue (79); its shares (83, 流通股); 涨停, 跌停 (70, 71);
				// 委比 (40); the company's figures (none where the market holds none): 总股本 (80), 每股收益 (86, whole yuan, as
				// the panel shows it), 每股净资产 (94) in 1/10000 yuan, 净利润 (87, 万元: the panel shows 亿元), 收益率 (88, 净利润 /
				// 净资产) and 净利增长 (89) in 1/100 %, 总资产 (90), 流动资产 (91) and 净资产 (92) in fen
				boolean book = st != null && st.kind == Market.KIND_STOCK;
				long[] c = st != null && st.company != null ? st.company : new long[6];
				synchronized (market) {
					t.cells(book ? market.book(st, 5) : "", book ? market.book(st, 10) : "", book ? market.bookAverages(st) : "",
							book ? market.depthQueue(st) : "",
							book && st.market == 3 ? market.brokerQueue(st) : "", st != null ? st.shares : 0L,
							st != null ? Market.limits(st)[0] : 0, st != null ? Market.limits(st)[1] : 0, book ? market.bidRatio(st) : 0,
							c[0], (c[1] + 5000) / 10000, c[2], (int) (c[1] * c[0] / 100000000L), c[2] == 0 ? 0 : (int) (c[1] * 10000 / c[2]), (int) c[3],
							c[4] * 1000000, c[5] * 1000000, c[2] * c[0] / 100);
				}
			}
			reply(s, head, t);
			if (head.childType == 10 && head.packetType != 2) {
				s.stock = new Asked(head, Collections.singletonList(new int[] { m }), Collections.singletonList(code), raw);
			}
			break;
		}
		case 11: { // search by code, pinyin initials or name
			String key = in.text();
			Table t = new Table("iiss");
			for (Market.Stock st : market.search(key)) {
				t.row(st.market, st.kind, st.code, st.name);
			}
			reply(s, head, t);
			break;
		}
		case 12: // quotes of a list of stocks, in the order asked, with 委比 (40) and a stock's five-level book (74)
		case 22: {
			List<String> names = new ArrayList<String>();
			List<int[]> ms = in.codes(names);
			listReply(s, head, ms, names, true);
			if (head.childType == 22) {
				s.indexes = new Asked(head, ms, names, null);
			} else if (head.command == 12 || head.command == 21) {
				s.list = new Asked(head, ms, names, null);
			}
			break;
		}
		case 13: { // quotes of one stock (my-stock list) or its minute line
			boolean symbol = in.isSymbol();
			int m = in.u8();
			String code = symbol ? in.text() : in.code();
			if (head.command == 12 || head.command == 21) {
				Table t = new Table(QUOTE_COLUMNS + "40i74s");
				listRow(t, m, code, false);
				reply(s, head, t);
				// a list asks one stock a request, their numbers one after the other
				Asked l = s.list;
				boolean more = l != null && l.head.childType == 13 && l.head.command == head.command
						&& l.head.sequenceNumber + l.codes.size() == head.sequenceNumber;
				List<int[]> ms = more ? new ArrayList<int[]>(l.markets) : new ArrayList<int[]>();
				List<String> codes = more ? new ArrayList<String>(l.codes) : new ArrayList<String>();
				ms.add(new int[] { m });
				codes.add(code);
				s.list = new Asked(more ? l.head : head, ms, codes, null);
				break;
			}
			Market.Stock st = market.find(m, code);
			if (st == null && code.trim().length() > 0) {
				error(s, head, "没有该股票的走势数据：" + code);
				break;
			}
			// no board code (the whole market's ranking): no line; a negative start asks for the day so many trading
			// days back (the trend's 2-5日), answered as the app reads it: child type 16, times yyyyMMddHHmm
			int back = symbol ? 0 : -Math.min(0, in.i32());
			Table t = new Table("liill");
			for (long[] p : st == null ? new ArrayList<long[]>() : market.minuteLine(st, back)) {
				t.row(p[0], p[1], p[2], p[3], p[4]);
			}
			// packets of the app's largest body (an HK day's 331 points take two): the app joins them, the first
			// clearing the line (global_net_class, child types 13 and 16) and redrawing it on each
			replyPaged(s, head, back > 0 ? 16 : 13, t, MAX_BODY);
			break;
		}
		case 16: // trade-by-trade list of one stock, answered as the app reads it: child type 25 (30 trades); the
		case 18: { // detail request (comes with 10: the same trade) as child type 14, as many trades as it asks; the
			// stock's fields, then rows of time, price, volume, amount, direction (0 up, 1 down), oldest first
			int m = in.u8();
			String code = in.code();
			int n = head.childType == 18 ? in.i32() : 30;
			Table q = new Table(QUOTE_COLUMNS);
			quoteRow(q, m, code, false);
			Market.Stock st = market.find(m, code);
			Table t = new Table("iiiii");
			if (st != null) {
				for (long[] k : market.trades(st, n)) {
					t.row((int) k[0], (int) k[1], (int) k[2], (int) k[3], (int) k[4]);
				}
			}
			byte[] a = q.write(), b = t.write();
			byte[] body = new byte[a.length + b.length];
			System.arraycopy(a, 0, body, 0, a.length);
			System.arraycopy(b, 0, body, a.length, b.length);
			send(s, head, head.childType == 18 ? 14 : 25, body, 1, 0, 0);
			break;
		}
		case 17: { // ranked lists of stocks, by change rate
			// record requests go out in the callers' order: the ranking (sendRecords, 104: one request a list, all
			// with one sequence number) has its market first, its board second, the list's kind (the column it ranks
			// by, plus 0x80 for lowest first) third and its row count fifth; each is answered with its own list (nine
			// lists in one answer outgrow the app's frame of 8292 bytes), every row marked (field 50) with its list's
			// kind, as the app routes them. The board list (sendCode18) has its board group second, sort mode third,
			// first row fourth, row count fifth; the string request (a board's stocks, sendStringFields) is answered
			// as the app reads it, as child type 24
			int first = 0, count = 0, sort = 0, child = 17;
			List<List<Market.Stock>> lists = new ArrayList<List<Market.Stock>>();
			List<Integer> kinds = new ArrayList<Integer>();
			if (in.isRecord()) {
				int[] v = { in.i32(), in.i32(), in.i32(), in.i32(), in.i32() };
				if (head.command == 104) {
					lists.add(ranked(v[0], v[1]));
					kinds.add(v[2]);
					count = v[4];
				} else {
					lists.add(head.command == 18 ? market.boards(v[1]) : stocksOf(0));
					sort = v[2];
					first = v[3];
					count = v[4];
				}
			} else {
				String code = in.code();
				sort = in.u8();
				first = in.i32();
				count = in.i32();
				Market.Stock board = market.find(Market.BOARDS, code);
				if (head.command == 104) {
					// 排名's 香港国企/香港红筹 lists (one request a list): the board's members (none for a board it doesn't
					// hold) ranked by the list's kind, which comes in the market byte
					lists.add(board != null ? board.members : new ArrayList<Market.Stock>());
					kinds.add(sort);
				} else {
					lists.add(board != null ? board.members : stocksOf(0));
				}
				child = 24;
			}
			Table t = new Table(QUOTE_COLUMNS + "24i26i40i50i74s");
			int total = 0;
			for (int k = 0; k < lists.size(); k++) {
				List<Market.Stock> list = new ArrayList<Market.Stock>(lists.get(k));
				for (Market.Stock st : list) {
					market.tick(st);
				}
				// the column id asked, highest first, or lowest first with 0x80
				int by = k < kinds.size() ? kinds.get(k) : sort;
				final int sign = by == 0 || (by & 0x80) != 0 ? 1 : -1, column = by & 0x7F;
				final java.util.Map<Market.Stock, Long> keys = new java.util.HashMap<Market.Stock, Long>();
				for (Market.Stock st : list) {
					keys.put(st, sortKey(st, column));
				}
				list.sort((a, b) -> sign * Long.compare(keys.get(a), keys.get(b)));
				total += list.size();
				int from = Math.max(0, Math.min(first, list.size()));
				int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
				for (Market.Stock st : list.subList(from, to)) {
					quoteRow(t, st.market, st.code, false);
					// 振幅 (24), 涨速 (26) and 委比 (40), in 1/100 %; a ranking's row marked with its list's kind (50); the best
					// bid and ask (74, 买入价/买出价)
					t.cells((int) sortKey(st, 18), (int) sortKey(st, 22), (int) sortKey(st, 20), k < kinds.size() ? kinds.get(k) : 0,
							st.kind == Market.KIND_STOCK ? market.book(st, 1) : "");
				}
			}
			byte[] b = t.write();
			if (b.length > 7) {
				ByteCodec.writeShort(b, 1, (short) total);
				ByteCodec.writeShort(b, 3, (short) first);
			}
			send(s, head, child, b, 1, 0, 0);
			break;
		}
		case 31: { // K-line
			int m = in.u8();
			String code = in.code();
			in.i32();
			int cycle = in.i32();
			in.i32();
			in.i32();
			int count = in.i32();
			Market.Stock st = market.find(m, code);
			if (st == null) {
				error(s, head, "没有该股票的K线数据：" + code);
				break;
			}
			Table t = new Table("iiiiilll");
			for (long[] k : market.bars(st, cycle, count)) {
				t.row(k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7]);
			}
			replyPaged(s, head, head.childType, t, MAX_BODY);
			break;
		}
		case 36: { // names of a list of codes, with the quote fields the trade forms read: market, kind, code, name (also as
			// note, 30), precision, price, open, previous close, high, low, board lot (29), five levels of the book (74),
			// 涨停 and 跌停 (70, 71)
			List<String> names = new ArrayList<String>();
			List<int[]> ms = in.codes(names);
			Table t = new Table("9i11i10s12s30s19i1i2i3i4i5i29i74s70i71i");
			for (int i = 0; i < ms.size(); i++) {
				Market.Stock st = market.find(ms.get(i)[0], names.get(i));
				if (st != null) {
					synchronized (market) {
						t.row(st.market, st.kind == Market.KIND_INDEX ? 1 : 0, st.code, st.name, st.name, st.precision, st.price,
								st.open, st.prevClose, st.high, st.low, Market.LOT,
								st.kind == Market.KIND_STOCK ? market.book(st, 5) : "", Market.limits(st)[0], Market.limits(st)[1]);
					}
				}
			}
			reply(s, head, t);
			break;
		}
		case 8: { // a broker of the queue
			String member = fields(raw).getString(26);
			reply(s, head, new Table("iisss").row(parseInt(member), 0, "经纪商" + member, "", "本地行情服务"));
			break;
		}
		default:
			news(s, head, fields(raw));
		}
	}

	// the stocks (not indexes or boards) of a market, for 0 of the markets the app ranks (1-3; the US and Australian
	// stocks are priced for the trade stand-in only)
	private List<Market.Stock> stocksOf(int m) {
		List<Market.Stock> list = new ArrayList<Market.Stock>();
		for (Market.Stock st : market.stocks) {
			if (st.kind == Market.KIND_STOCK && (m == 0 ? st.market <= 3 : st.market == m)) {
				list.add(st);
			}
		}
		return list;
	}

	// the stocks of a ranking's market (1 Shanghai, 2 Shenzhen, 3 Hong Kong, 100 both A-share markets) and board
	// (RankingPopup's: 2 A shares, 4 SME board 002..., 8 ChiNext 300..., 10 HK main board; the others hold none here)
	private List<Market.Stock> ranked(int m, int board) {
		List<Market.Stock> list = new ArrayList<Market.Stock>();
		for (Market.Stock st : stocksOf(m == 100 ? 0 : m)) {
			boolean a = st.market <= 2;
			if (board == 2 ? a : board == 4 ? a && st.code.startsWith("002") : board == 8 ? a && st.code.startsWith("300")
					: board == 10 && !a) {
				list.add(st);
			}
		}
		return list;
	}

	// a stock's value in a column of the app's lists (HVListView.columnIds, BoardActivity.sortFields)
	private long sortKey(Market.Stock st, int column) {
		switch (column) {
		case 18: return (st.high - st.low) * 10000L / st.prevClose; // 振幅, 1/100 %
		case 19: return market.volumeRatio(st); // 量比, 1/10000
		case 20: return market.bidRatio(st); // 委比, 1/100 %
		case 22: return market.speed(st); // 涨速 (5 minutes), 1/100 %
		case 2: return st.change();
		case 3: return st.price;
		case 6: return st.volume;
		case 7: return st.amount;
		case 4: return st.shares > 0 ? st.volume * 1000000L / st.shares : 0;
		case 15: return st.prevClose;
		case 16: return st.high;
		case 17: return st.low;
		case 24: return st.open;
		case 28: return Market.averagePrice(st); // 均价
		case 29: return Long.parseLong(market.book(st, 1).split("[,;]")[0]); // 买入价, 买出价: the best bid and ask
		case 31: return Long.parseLong(market.book(st, 1).split("[,;]")[2]);
		case 33: return st.volume - st.askVolume; // 内盘, 外盘
		case 34: return st.askVolume;
		case 5: return ratio(st, 1); // 市盈, 市净 (1/10000)
		case 21: return ratio(st, 2);
		default: return st.changeRate();
		}
	}

	// 市盈率 (the price over 每股收益, figure 1 of the company's) or 市净率 (over 每股净资产, 2) in 1/10000; none for a stock
	// whose company figures the market doesn't hold
	private static long ratio(Market.Stock st, int figure) {
		return st.company == null ? 0 : st.price * 10000L / st.company[figure];
	}

	// a stock's trading sessions (field 20, Quote.segmentBounds): "open,close,..." in minutes of the day
	private static String sessions(Market.Stock st) {
		StringBuilder sb = new StringBuilder();
		for (int m : Market.sessions(st)) {
			sb.append(sb.length() > 0 ? "," : "").append(m);
		}
		return sb.toString();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// quotes of a list of stocks, in the order asked, with 委比 (40) and a stock's five-level book (74), each moved first
	// (move) or as it stands
	private void listReply(Session s, PacketHead head, List<int[]> ms, List<String> names, boolean move) throws IOException {
		Table t = new Table(QUOTE_COLUMNS + "40i74s");
		for (int i = 0; i < ms.size(); i++) {
			listRow(t, ms.get(i)[0], names.get(i), move);
		}
		reply(s, head, t);
	}

	// a list's row (my stocks): Quote's fields, 委比 (40) and a stock's five-level book (74, 卖一/买一)
	private void listRow(Table t, int m, String code, boolean move) {
		quoteRow(t, m, code, move);
		Market.Stock st = market.find(m, code);
		boolean book = st != null && st.kind == Market.KIND_STOCK;
		synchronized (market) {
			t.cells(book ? market.bidRatio(st) : 0, book ? market.book(st, 5) : "");
		}
	}

	// a row of Quote's fields; a code the market doesn't hold gets its market and code only
	private void quoteRow(Table t, int m, String code, boolean move) {
		Market.Stock st = market.find(m, code);
		if (st == null) {
			t.row(m, code.trim(), "", 0, 2);
			return;
		}
		synchronized (market) {
			if (move) {
				market.tick(st);
			}
			int turnover = st.shares > 0 ? (int) (st.volume * 10000L / st.shares) : 0; // 换手 (14), in 1/100 % of the shares
			int[] breadth = market.breadth(st); // an index's rising, flat, falling stocks (42-44)
			t.row(st.market, st.code, st.name, st.kind == Market.KIND_INDEX ? 1 : 0, st.precision, st.price, st.open, st.prevClose, st.high, st.low,
					st.volume, st.amount, st.market == 3 ? st.last : st.last / 100, turnover, market.volumeRatio(st), (int) ratio(st, 1), (int) Math.round(st.change() * 10000.0 / st.prevClose), st.change(), // 现手 (8): an HK stock's in shares, as its 成交量; change % in 1/100 %
					breadth[0], breadth[1], breadth[2], sessions(st), // its trading sessions (20)
					Market.averagePrice(st), (int) ratio(st, 2), (int) st.trades, st.askVolume, // 均价 (23), 市净率 (25), 笔数 (28), 外盘 (75)
					st.market == 3 ? Market.LOT : 0, market.tradeTime(st)); // an HK stock's shares in one lot of its trades' volumes (33); the
			// latest trade's day and time (21)
		}
	}

	// ---- news ----

	private static final String[] NEWS_TYPES = { "要闻", "公告", "研究" };
	private static final String[][] NEWS = {
			{ "1", "", "", "A股三大指数小幅收涨", "沪深两市成交温和放大，银行、白酒板块走强。" },
			{ "1", "", "", "港股恒生指数窄幅震荡", "科技股涨跌互现，南向资金小幅净流入。" },
			{ "2", "1", "600000", "浦发银行：董事会决议公告", "本公司董事会审议通过了年度经营计划。" },
			{ "2", "3", "00700", "腾讯控股：股份回购公告", "本公司于今日在联交所回购股份。" },
			{ "3", "1", "600519", "贵州茅台：经营稳健，维持买入评级", "公司产品结构持续优化，渠道库存健康。" },
			{ "3", "2", "000001", "平安银行：零售转型稳步推进", "资产质量保持稳定，拨备覆盖充足。" }, };

	private static int today() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	private static int newsTime(int i) {
		return 90000 + i * 500;
	}

	private void news(Session s, PacketHead head, RecordTable req) throws IOException {
		switch (head.childType) {
		case 85: { // news types: id, name, market, code
			Table t = new Table("isis");
			for (int i = 0; i < NEWS_TYPES.length; i++) {
				t.row(i + 1, NEWS_TYPES[i], 0, "");
			}
			reply(s, head, t);
			break;
		}
		case 91: { // titles of the types asked ("1;2;3"): type, date, time, title, summary, id
			Set<String> types = new HashSet<String>();
			for (String id : req.getString(38).split(";")) {
				types.add(id.trim());
			}
			Table t = new Table("iiisss");
			for (int i = 0; i < NEWS.length; i++) {
				if (types.contains(NEWS[i][0])) {
					t.row(parseInt(NEWS[i][0]), today(), newsTime(i), NEWS[i][3], NEWS[i][4], String.valueOf(i + 1));
				}
			}
			replyPaged(s, head, t);
			break;
		}
		case 86: { // titles of one type: date, time, id, title
			String type = String.valueOf(req.getInt(32));
			Table t = new Table("iiss");
			for (int i = 0; i < NEWS.length; i++) {
				if (NEWS[i][0].equals(type)) {
					t.row(today(), newsTime(i), String.valueOf(i + 1), NEWS[i][3]);
				}
			}
			reply(s, head, t);
			break;
		}
		case 87: { // one item: date, time, text, ""
			int i = parseInt(req.getString(36)) - 1;
			if (i < 0 || i >= NEWS.length) {
				error(s, head, "没有该资讯");
				break;
			}
			reply(s, head, new Table("iiss").row(today(), newsTime(i), NEWS[i][3] + "\n" + NEWS[i][4], ""));
			break;
		}
		case 81: { // items about one stock: date, time, 0, id, title, ""
			Table t = new Table("iiilss");
			for (int i : stockNews(req)) {
				t.row(today(), newsTime(i), 0, (long) (i + 1), NEWS[i][3], "");
			}
			replyPaged(s, head, t);
			break;
		}
		case 82: { // one item by id: date, time, text
			int i = (int) req.getLong(22) - 1;
			if (i < 0 || i >= NEWS.length) {
				error(s, head, "没有该资讯");
				break;
			}
			reply(s, head, new Table("iis").row(today(), newsTime(i), NEWS[i][4]));
			break;
		}
		case 92: { // items about one stock: id, title
			Table t = new Table("ss");
			for (int i : stockNews(req)) {
				t.row(String.valueOf(i + 1), NEWS[i][3]);
			}
			reply(s, head, t);
			break;
		}
		case 93: { // the text of one item
			int i = parseInt(req.getString(36)) - 1;
			if (i < 0 || i >= NEWS.length) {
				error(s, head, "没有该资讯");
				break;
			}
			reply(s, head, new Table("s").row(NEWS[i][3] + "\n" + NEWS[i][4]));
			break;
		}
		default:
			error(s, head, "不支持的请求");
		}
	}

	private static List<Integer> stockNews(RecordTable req) {
		String m = String.valueOf(req.getInt(26));
		String code = req.getString(27).trim();
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < NEWS.length; i++) {
			if (NEWS[i][1].equals(m) && NEWS[i][2].equals(code)) {
				list.add(i);
			}
		}
		return list;
	}
}
