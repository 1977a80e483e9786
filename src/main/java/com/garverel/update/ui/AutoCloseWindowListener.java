/*
 * Disposes a window after it has stayed inactive for a given number of seconds. Activating the
 * window again cancels the pending close.
 */
package com.garverel.update.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

public class AutoCloseWindowListener extends WindowAdapter {
	private final int delay;
	private Timer timer;

	public AutoCloseWindowListener(int delay) {
		this.delay = delay;
	}

	@Override
	public void windowActivated(WindowEvent e) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
		// The timer is a daemon, so a pending close does not keep the JVM alive. The delay is in
		// seconds: 120 becomes 120000 ms.
		timer = new Timer("Frame Auto Close", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				e.getWindow().dispose();
			}
		}, delay * 1000);
	}
}
