/*
 * Calls the listener's onTick repeatedly on a java.util.Timer thread, after a delay and then once
 * each period; stop cancels that timer, and the listener is read again at every tick.
 */
package obnonia.qlmobile.tools;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {

	private Timer timer;

	private TickListener listener;

	class TickTask extends TimerTask {
		@Override
		public void run() {
			// With no listener set, a tick does nothing.
			if (listener != null) {
				listener.onTick();
			}
		}
	}

	public void start(long delay, long period) {
		timer = new Timer();
		timer.schedule(new TickTask(), delay, period);
	}

	public void stop() {

		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	public void setListener(TickListener listener) {
		this.listener = listener;
	}

	public interface TickListener {
		void onTick();
	}
}
