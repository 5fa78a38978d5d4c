/*
 * Tries each configured address in order and stores the first connected channel, switched to
 * non-blocking, in the ConnectResult. pending holds the channel being tried so that close() can
 * release it after a failure.
 */
package obnonia.qlmobile.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import obnonia.qlmobile.tools.Logger;

// Connects to the first reachable of a list of "host:port" addresses (anything after '|' is ignored).
public class Connector {
	private String[] addresses = new String[0];
	private int count;
	private SocketChannel pending;

	public void setAddresses(String[] addrs, int n) {
		this.addresses = addrs;
		// Capping count at the array length keeps the loop inside the array; for example, n=5 with
		// three addresses tries three.
		this.count = Math.min(n, addrs.length);
	}

	public boolean connect(ConnectResult result, int timeoutMs) {
		result.channel = null;
		// If every address fails, status stays -1 and channel stays null.
		result.status = -1;
		for (int i = 0; i < count; ++i) {
			String addr = addresses[i];
			if (addr == null) {
				continue;
			}
			int bar = addr.indexOf('|');
			if (bar >= 0) {
				addr = addr.substring(0, bar);
			}
			int colon = addr.lastIndexOf(':');
			// Skips entries with no colon, or with the colon at index 0 and so no host.
			if (colon <= 0) {
				continue;
			}
			try {
				int port = Integer.parseInt(addr.substring(colon + 1).trim());
				pending = SocketChannel.open();
				pending.socket().connect(new InetSocketAddress(addr.substring(0, colon).trim(), port), timeoutMs);
				pending.configureBlocking(false);
				result.channel = pending;
				result.address = i;
				result.status = 0;
				// Cleared so that a later close() does not close the channel that now belongs to
				// result.
				pending = null;
				return true;
			} catch (IOException | NumberFormatException e) {
				Logger.logErrorTag("qlmobile", "connect " + addr + " failed: " + e);
				close();
			}
		}
		return false;
	}

	public void close() {
		if (pending != null) {
			try {
				pending.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			pending = null;
		}
	}
}
