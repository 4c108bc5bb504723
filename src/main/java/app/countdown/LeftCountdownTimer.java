/*
 * Runs the same once-a-second countdown as CountdownTimer for its own listener type; start
 * restarts the count from the current remainingSeconds.
 */
package app.countdown;

import java.util.Timer;
import java.util.TimerTask;

import com.util.Logger;

/** 
 * 计时器
 *
 */
public final class LeftCountdownTimer {
	public int remainingSeconds;
	public boolean paused = false; // 是否暂停通知监听者
	private Timer timer;
	private TimerTask task;
	/**
	 * The listener starts as a no-op; setListener may replace it with null, in which case the task
	 * skips the tick callback.
	 */
	LeftCountdownListener listener = new NoOpLeftCountdownListener(this); 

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
	
	public final void setListener(LeftCountdownListener listener) {
		this.listener = listener;
	}
	
	public final void start(){
		// Any exception while creating or scheduling the timer is logged, and the countdown is
		// then not scheduled.
		try{
			 stop();
			 if (timer == null) {
				 timer = new Timer();
			 }
			 if (task == null) {
				 task = new LeftCountdownTask(this);
			 }
			 if (timer != null && task != null){
				 timer.schedule(task, 0, 1000);
			 }
		 }catch(Exception ex){
			 Logger.log("Exception err in  lefttimer indesk startTimer() "+ex.toString());
		 }
	}
}
