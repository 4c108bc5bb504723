/*
 * Checks StepTimer through a Recorder listener, polling with waitFor because callbacks arrive on
 * another thread. startStepping(20, 2) must give step 1, finished 20, then step 0 in that order,
 * and reset must stop a count and leave callbackCode 0. The heartbeat only beats when
 * heartbeatMode is set before startHeartbeat.
 */
package app.countdown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The timer behind timeouts and the heartbeat: a step count down to its finish, or a heartbeat while enabled. */
@RunWith(RobolectricTestRunner.class)
public class StepTimerTest {

	static class Recorder implements StepListener {
		/**
		 * Copy-on-write because the timer thread adds while the test thread reads.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onStepFinished(byte type) {
			events.add("finished " + type);
		}

		public void onStepChanged(byte step) {
			events.add("step " + step);
		}

		public void onHeartbeat() {
			events.add("heartbeat");
		}
	}

	/**
	 * Polls up to 300 times 20 ms, about six seconds, then returns without failing; the following
	 * assertion reports a timeout.
	 */
	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void stepsDownToTheFinishOfItsType() throws Exception {
		StepTimer timer = new StepTimer();
		Recorder r = new Recorder();
		timer.setListener(r);
		timer.startStepping(20, 2);
		waitFor(() -> r.events.size() >= 3);
		// The extra wait lets any surplus event show up in the exact comparison.
		Thread.sleep(100);
		assertEquals(List.of("step 1", "finished 20", "step 0"), r.events);

		// reset stops a count before its finish.
		r.events.clear();
		timer.startStepping(10, 5);
		waitFor(() -> !r.events.isEmpty());
		timer.reset();
		// A wait during which any step still due would be recorded.
		Thread.sleep(1200);
		assertEquals(List.of("step 4"), r.events);
		assertEquals(0, timer.callbackCode);
	}

	@Test
	public void heartbeatBeatsOnlyWhileEnabled() throws Exception {
		StepTimer timer = new StepTimer();
		Recorder r = new Recorder();
		timer.setListener(r);
		timer.heartbeatMode = true;
		timer.startHeartbeat();
		waitFor(() -> !r.events.isEmpty());
		assertEquals(List.of("heartbeat"), r.events);
		timer.cancelTimer();

		r.events.clear();
		timer.heartbeatMode = false;
		timer.startHeartbeat();
		Thread.sleep(200);
		assertTrue(r.events.isEmpty());
	}
}
