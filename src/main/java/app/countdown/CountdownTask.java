/*
 * One-second tick for CountdownTimer: it decrements remainingSeconds, stops the timer at zero or
 * below, and still reports that last value unless paused.
 */
package app.countdown;

import java.util.TimerTask;

final class CountdownTask extends TimerTask {
	final CountdownTimer owner;
	
	CountdownTask(CountdownTimer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void run() {
		 owner.remainingSeconds--;
		 
		 if(owner.remainingSeconds<=0){
			  owner.stop();
		 }
		 
		 if (!owner.paused) {
		     owner.listener.onTick(owner.remainingSeconds);
		 }
	}
}
