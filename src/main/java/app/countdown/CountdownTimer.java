/*
 * Counts remainingSeconds down once a second on a java.util.Timer thread and tells its listener
 * after each tick unless paused; the default listener does nothing.
 */
package app.countdown;

import java.util.Timer;
import java.util.TimerTask;

/** 
 * 计时器
 *
 */
public final class CountdownTimer {
	public int remainingSeconds;
	public boolean paused = false; // 是否暂停通知监听者
	private Timer timer;
	private TimerTask task;

	CountdownListener listener = new NoOpCountdownListener(this);

	public final void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}
	
	public final void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
	public final void start(){
		 stop();
		 if (timer == null) {
			 timer = new Timer();
		 }
		 
		 if (task == null) {
			 task = new CountdownTask(this);
		 }
		 
		 if (timer != null && task != null){
			 // With zero delay the first tick runs at once: from 30, the listener hears 29
			 // immediately and 0 about 29 seconds later.
			 timer.schedule(task, 0, 1000);
		 }
	}
}
