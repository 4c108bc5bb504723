/*
 * One-second tick for LeftCountdownTimer: it decrements remainingSeconds, stops at zero or below,
 * and reports the value unless paused or no listener is set.
 */
package app.countdown;

import java.util.TimerTask;

final class LeftCountdownTask extends TimerTask {
	final LeftCountdownTimer owner;
	
	LeftCountdownTask(LeftCountdownTimer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		 owner.remainingSeconds--;
		 
		 if(owner.remainingSeconds<=0){
			  owner.stop();
		 }
		 
		 if (!owner.paused && owner.listener!=null) {
		     owner.listener.onTick(owner.remainingSeconds);
		 }
	}
}
