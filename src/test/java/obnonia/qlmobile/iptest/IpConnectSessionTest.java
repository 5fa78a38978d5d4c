/*
 * Drives IpConnectTest.parseResponse with 16-byte frames from PacketProtocol.writeFrame. The first
 * frame sets sessionId, a later frame with the same id is accepted, and one with another id
 * returns -10.
 */
package obnonia.qlmobile.iptest;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import obnonia.qlmobile.net.PacketProtocol;

// the session check every connection makes on a frame it reads (IpConnectTest, global_net_class, TradeClient)
@RunWith(RobolectricTestRunner.class)
public class IpConnectSessionTest {

	/**
	 * Built with an empty server list and a main-looper Handler; stop() ends it after each test.
	 */
	private final IpConnectTest test = new IpConnectTest(1, new ArrayList<ServerEntry>(), new Handler(Looper.getMainLooper()));

	@After
	public void stop() {
		test.stop();
	}

	private int frame(byte[] buf, int sessionId) {
		// Returns the frame length, which parseResponse must give back, here 16, when it accepts
		// the frame.
		return PacketProtocol.writeFrame(1, 0, 0, sessionId, 1, buf, 0, 16, 0);
	}

	@Test
	public void firstFrameGivesTheSessionAndAnotherSessionIsRefused() {
		byte[] buf = new byte[64];
		assertEquals(16, test.parseResponse(buf, frame(buf, 5)));
		assertEquals(5, test.sessionId);
		assertEquals(16, test.parseResponse(buf, frame(buf, 5)));
		assertEquals(-10, test.parseResponse(buf, frame(buf, 6)));
	}
}
