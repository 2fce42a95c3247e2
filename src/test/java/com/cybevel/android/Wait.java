package com.cybevel.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Runs the main looper while background work (AsyncTasks, image threads, the splash timer)
 * finishes, as the device's UI thread would.
 */
public final class Wait {

	private Wait() {
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		// Wall-clock deadline; the condition is still checked once after the last idle before the
		// wait fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs only what is already queued; the sleep gives background threads time to
			// post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time. */
	public static void idleFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// A do-while, so the looper is idled at least once even for zero millis.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}
}
