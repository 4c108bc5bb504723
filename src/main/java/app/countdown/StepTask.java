/*
 * One-second tick for StepTimer: it decrements seconds; at zero or below it cancels the timer and
 * reports callbackCode, then it reports seconds unless paused.
 */
package app.countdown;

import java.util.TimerTask;

final class StepTask extends TimerTask {
	final StepTimer owner;
	
	StepTask(StepTimer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.seconds--;
		if (owner.seconds <= 0) {
			owner.cancelTimer();
			owner.listener.onStepFinished(owner.callbackCode);
		}
		if (!owner.paused) {
			owner.listener.onStepChanged(owner.seconds);
		}
	}
}
