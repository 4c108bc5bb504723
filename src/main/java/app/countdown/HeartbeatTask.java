/*
 * Calls onHeartbeat on each run while StepTimer.heartbeatMode is true; the first run that finds it
 * false cancels the timer.
 */
package app.countdown;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {
	final StepTimer owner;

	HeartbeatTask(StepTimer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		 if(owner.heartbeatMode){
			 owner.listener.onHeartbeat();
		 }else{
			 owner.cancelTimer();
		 }
	}
}
