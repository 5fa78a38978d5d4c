/*
 * Keeps three lists of candidate servers: type 1 is the quote list, type 2 is the qs list and type
 * 4 is the trade list. It has IpConnectTest measure each server's response time, then sorts each
 * list and writes it back to server.ini. init must run first. It reads a saved server.ini when one
 * exists; otherwise it reads plain addresses from qlmobile.cfg and trade.cfg and marks both groups
 * pending. startTests launches a test for each pending group. Each finished test posts message
 * 300, carrying its type, to the handler, which saves the sorted list and notifies the listener.
 */
package obnonia.qlmobile.iptest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import obnonia.qlmobile.tools.ConfigFile;
import obnonia.qlmobile.tools.DataUtil;
import obnonia.qlmobile.tools.Logger;
import obnonia.qlmobile.tools.ResultLogger;

/**
 * 服务地址管理类
 * 
 */
public class ConnectTestManager {

	// 行情服务器是否测试
	public static boolean hqTestPending = false;
	// 交易服务器是否测试
	public static boolean tradeTestPending = false;
	// 行情服务器测试日期
	public static int hqTestDate = 0;
	// 交易服务器测试日期
	public static int tradeTestDate = 0;

	/**
	 * Receives 1, 2 or 4 once a whole group has been tested and saved; it runs on the handler's
	 * thread, not on the test thread.
	 */
	public interface ResultListener {
		public void onTestFinished(int type);
	}

	public class ServerComparator implements Comparator {

		public int compare(Object object, Object object2) {
			return compareServers((ServerEntry) object, (ServerEntry) object2);
		}

		/**
		 * Orders entries by status, then by latency. An entry with status 1 sorts before one with
		 * status 0. Otherwise the lower latency comes first, e.g. latencies 35 and 120 give -1.
		 * Equal latency gives 0. The initial -1 is always overwritten.
		 */
		public int compareServers(ServerEntry s0, ServerEntry s1) {
			int res = -1;
			if (s0.status == 1 && s1.status == 0) {
				res = -1;
			} else if (s0.status == 0 && s1.status == 1) {
				res = 1;
			} else if (s0.latency < s1.latency) {
				res = -1;
			} else if (s0.latency > s1.latency) {
				res = 1;
			} else {
				res = 0;
			}
			return res;
		}
	}

	/**
	 * Lazily created single instance shared by all callers; see getInstance.
	 */
	private static ConnectTestManager instance = null;

	/**
	 * 取得唯一的ConnectTestManager
	 * 
	 * @return
	 */
	public static synchronized ConnectTestManager getInstance() {
		// The synchronized method ensures that concurrent first calls create only one manager.
		if (instance == null) {
			instance = new ConnectTestManager();
		}
		return instance;
	}

	/**
	 * Set by init and used later by saveResults to load and save server.ini.
	 */
	private Context context;
	private ResultListener resultListener;

	// 接收反馈提示信息
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs the manager.
		// Message 300 is posted from the test thread when a list is exhausted, so saveResults and
		// the listener run back on the constructing thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				saveResults(msg.arg1);
				if (resultListener != null) {
					resultListener.onTestFinished(msg.arg1);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 行情服务器集合
	public ArrayList<ServerEntry> hqServers = new ArrayList<ServerEntry>();
	// qs_server 服务器集合
	public ArrayList<ServerEntry> qsServers = new ArrayList<ServerEntry>();
	// 交易服务器集合
	public ArrayList<ServerEntry> tradeServers = new ArrayList<ServerEntry>();

	/**
	 * 初始化
	 * 
	 * @param ctx
	 */
	public void init(Context ctx) {
		// The lists are appended to and never cleared, so calling init again adds duplicate
		// entries.
		context = ctx;
		// data/data/包名/files/server.ini
		String file = context.getFilesDir() + "/server.ini";
		// A saved server.ini takes priority over the bundled config files; once it exists, the
		// .cfg addresses are no longer read.
		if (fileExists(file)) {// 如果存在
			ConfigFile file2 = new ConfigFile();
			file2.load(context, "server.ini");
			ServerEntry serverEntry;
			// Reads addr1 to addr10 from the sections server1, server2 and server4, the same
			// "server"+type names that saveResults writes. Each entry has the form
			// host:port|name|status|latency. The text after the first ':' is split again on '|';
			// e.g. "h:80|A|1|35" gives port 80, name A, status 1 and latency 35. A malformed
			// number throws from parseInt or parseLong.
			for (int i = 0; i < 10; i++) {
				String key = "addr" + (i + 1);
				String content = file2.getString("server1", key, "");
				if (content.length() > 0) {
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(content, 1, ':');
					content = DataUtil.extractField(content, 2, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(content, 1, '|'));
					serverEntry.name = DataUtil.extractField(content, 2, '|');
					serverEntry.status = Integer.parseInt(DataUtil.extractField(content, 3, '|'));
					serverEntry.latency = Long.parseLong(DataUtil.extractField(content, 4, '|'));
					hqServers.add(serverEntry);
				}

				content = file2.getString("server2", key, "");
				if (content.length() > 0) {
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(content, 1, ':');
					content = DataUtil.extractField(content, 2, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(content, 1, '|'));
					serverEntry.name = DataUtil.extractField(content, 2, '|');
					serverEntry.status = Integer.parseInt(DataUtil.extractField(content, 3, '|'));
					serverEntry.latency = Long.parseLong(DataUtil.extractField(content, 4, '|'));
					qsServers.add(serverEntry);
				}

				content = file2.getString("server4", key, "");
				if (content.length() > 0) {
					Logger.logDebugTag("IPConnect", "init Trade Server : " + content);
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(content, 1, ':');
					content = DataUtil.extractField(content, 2, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(content, 1, '|'));
					serverEntry.name = DataUtil.extractField(content, 2, '|');
					serverEntry.status = Integer.parseInt(DataUtil.extractField(content, 3, '|'));
					serverEntry.latency = Long.parseLong(DataUtil.extractField(content, 4, '|'));
					tradeServers.add(serverEntry);
				}
			}
		} else {
			// 相关配置
			ConfigFile configFile = new ConfigFile(context, "qlmobile.cfg");
			ServerEntry serverEntry;
			for (int i = 0; i < 10; i++) {
				String key = "addr" + (i + 1);
				String serverAddress = configFile.getString("server", key, "");
				if (serverAddress.length() > 0) {
					// Plain host:port entries keep the ServerEntry defaults: name "UnKnown",
					// status 0 and latency 0x10000000.
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(serverAddress, 1, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(serverAddress, 2, ':'));
					hqServers.add(serverEntry);
				}
				serverAddress = configFile.getString("qs_server", key, "");
				if (serverAddress.length() > 0) {
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(serverAddress, 1, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(serverAddress, 2, ':'));
					qsServers.add(serverEntry);
				}
			}
			// There are no saved results yet, so the quote group must be tested.
			hqTestPending = true;

			// 增加交易服务器
			ConfigFile tradeFile = new ConfigFile(context, "trade.cfg");
			for (int i = 0; i < 10; i++) {
				String key = "addr" + (i + 1);
				String serverAddress = tradeFile.getString("server", key, "");
				if (serverAddress.length() > 0) {
					serverEntry = new ServerEntry();
					serverEntry.host = DataUtil.extractField(serverAddress, 1, ':');
					serverEntry.port = Integer.parseInt(DataUtil.extractField(serverAddress, 2, ':'));
					tradeServers.add(serverEntry);
				}
			}
			tradeTestPending = true;
		}
	}

	/**
	 * 开始测试
	 * 
	 * @param default_port
	 */
	public void startTests(boolean default_port) {
		// The variable holds the test type rather than a socket port: true selects list 1 (quote),
		// false selects list 2 (qs).
		int port = 1;
		if (default_port == false) {
			port = 2;
		}
		// 行情测试
		if (hqTestPending) {
			ResultLogger.getInstance().debug("IPTest", "---------- start test hq ----------" + port);
			runTests(port);
			// runTests only starts a background thread, so the flag is cleared right away. It
			// prevents starting the same group twice, not overlapping runs. The quote and trade
			// tests can run at the same time on separate threads.
			hqTestPending = false;
		}
		if (tradeTestPending) {
			ResultLogger.getInstance().debug("IPTest", "---------- start test trade ----------");
			runTests(4);
			tradeTestPending = false;
		}
	}

	/**
	 * 执行测试
	 * 
	 * @param type
	 *            测试类型
	 */
	public void runTests(int type) {
		// type must be 1, 2 or 4, because getServers returns null for any other value. An empty
		// list starts no thread and posts no message 300, so the listener is never called for it.
		ArrayList<ServerEntry> servers = getServers(type);
		if (servers.size() >= 1) {
			IpConnectTest test = new IpConnectTest(type, servers, handler);
			// The constructor has already started the connect thread; nextTest queues the
			// heartbeat for the first server.
			test.nextTest();
		}
	}

	/**
	 * 保存测试结果
	 * 
	 * @param type
	 */
	public void saveResults(int type) {
		// Sorts the live list in place, so callers holding hqServers and the other lists see the
		// new order.
		ArrayList<ServerEntry> servers = getServers(type);
		sortServers(servers);
		String section = "server" + type;
		String msg = "hq ";
		if (type == 4) {
			msg = "trade ";
		}
		// 记录测试结果
		ResultLogger.getInstance().info("TestResult", "====================================");
		ConfigFile configFile = new ConfigFile();// 一个服务地址的IP文件
		configFile.load(context, "server.ini");
		// 增加测试日期
		if ((type == 1 || type == 2) && hqTestDate > 0) {
			configFile.putInt(section, "date", hqTestDate);
		} else if ((type == 4) && tradeTestDate > 0) {
			configFile.putInt(section, "date", tradeTestDate);
		}

		// currentDate returns an eight-digit yyyymmdd integer. It is stored as each entry's rank
		// and, below, as "testdate".
		int count = currentDate();
		for (int k = 0; k < servers.size(); k++) {
			ServerEntry server = (ServerEntry) servers.get(k);
			server.rank = count;
			// Written in the same host:port|name|status|latency form that init parses, with addr1
			// being the best server after sorting.
			configFile.putString(section, "addr" + (k + 1), server.host + ":" + server.port + "|" + server.name + "|" + server.status + "|" + server.latency);
			Logger.logErrorTag("IPConnect", server.host + ":" + server.port + " -- time = " + server.latency);
			ResultLogger.getInstance().info("TestResult", msg + (k + 1) + " -- " + server.host + ":" + server.port + " -- time = " + server.latency);
		}
		// 更新测试日期
		configFile.putInt(section, "testdate", count);
		// 另一组行情服务器尚未保存时一并写入
		if (type == 1 || type == 2) {
			// Saving quote type 1 also writes list 2, and type 2 also writes list 1, but only if
			// the other section has no addr1 yet. Because init prefers server.ini whenever it
			// exists, an unwritten group would otherwise load empty on the next start. The other
			// list is written unsorted.
			int other = (type == 1) ? 2 : 1;
			String otherSection = "server" + other;
			if (configFile.getString(otherSection, "addr1", "").length() == 0) {
				ArrayList<ServerEntry> others = getServers(other);
				for (int k = 0; k < others.size(); k++) {
					ServerEntry server = others.get(k);
					configFile.putString(otherSection, "addr" + (k + 1), server.host + ":" + server.port + "|" + server.name + "|" + server.status + "|" + server.latency);
				}
			}
		}
		// No change reaches the file until this save.
		configFile.save();
		ResultLogger.getInstance().info("TestResult", "====================================");
		ResultLogger.getInstance().debug("IPTest", "---------- finished test " + msg + "----------");
	}

	/**
	 * Returns the manager's own list rather than a copy, and null for any type other than 1, 2 or
	 * 4.
	 */
	public ArrayList<ServerEntry> getServers(int type) {
		ArrayList<ServerEntry> servers = null;
		switch (type) {
		case 1:
			servers = hqServers;
			break;
		case 2:
			servers = qsServers;
			break;
		case 4:
			servers = tradeServers;
			break;
		}
		return servers;
	}

	/**
	 * 取得日期
	 * 
	 * @return
	 */
	private int currentDate() {
		Calendar curCal = Calendar.getInstance();
		int year = curCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1. The result is year*10000 + month*100 + day,
		// which orders numerically in date order.
		int date = (curCal.get(Calendar.MONTH) + 1) * 100;
		date += year * 10000;
		date += curCal.get(Calendar.DAY_OF_MONTH);
		return date;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件路径
	 */
	public static boolean fileExists(String path) {
		// A null path returns false, and so does a directory, because isFile requires a regular
		// file.
		return path != null && new File(path).isFile();
	}

	/**
	 * 排序
	 * 
	 * @param servers
	 */
	public void sortServers(ArrayList<ServerEntry> servers) {
		Comparator comparator = new ServerComparator();
		// Collections.sort is stable, so entries that compare equal keep their previous relative
		// order.
		Collections.sort(servers, comparator);
	}

	public void setListener(ResultListener listener) {
		// Only one listener is kept; a later call replaces it, and null disables the callback.
		resultListener = listener;
	}
}
