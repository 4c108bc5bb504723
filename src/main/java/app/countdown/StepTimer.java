/*
 * Runs either a per-second step countdown or a 19-second heartbeat on one shared Timer and task,
 * and starting either one cancels whichever was running. Every callback runs on the Timer's
 * thread.
 */
package app.countdown;

import java.util.Timer;
import java.util.TimerTask;

import com.util.Logger;

/**
 * 时间计时器
 *
 */
public final class StepTimer {
	public byte callbackCode;
	public byte seconds;
	/**
	 * Must be set to true before startHeartbeat, or the first heartbeat run cancels the timer.
	 */
	public boolean heartbeatMode;
	public boolean paused = false; // 是否暂停通知监听者

	private Timer timer;
	private TimerTask task;

	StepListener listener = new NoOpStepListener(this);

	/**
	 * 停止超时
	 */
	public final void reset() {
		 cancelTimer();
		 callbackCode = 0;
	}

	/**
	 * 开始倒计时 
	 */
	public final void startStepping(int type, int step) {
		Logger.log("startTimer "+" type=" +type+" step="+step);
		cancelTimer();
		this.callbackCode = (byte) type;
		// The step is narrowed to a byte, so a value over 127 wraps negative: 200 becomes -56, and
		// the first tick ends the countdown at once.
		this.seconds = (byte) step;
		startStepTimer();
	}

	/**
	 * 设置倒计时监听者
	 */
	public final void setListener(StepListener listener) {
		this.listener = listener;
	}

	/**
	 * 取消倒计时器
	 */
	public final void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 开始心跳
	 */
	public final void startHeartbeat() {
		 cancelTimer();
		 if (timer == null) {
			 timer = new Timer();
		 }
		 if (task == null) {
			 task = new HeartbeatTask(this);
		 }
		 if (timer != null && task != null){
			 // With zero delay the first heartbeat fires immediately, and then one fires every 19
			 // seconds.
			 timer.schedule(task, 0, 19000);
		 }
	}
	
	
	/**
	 * 开始倒计时
	 */
	public final void startStepTimer() {
		 cancelTimer();
		 if (timer == null) {
			 timer = new Timer();
		 }
		 if (task == null) {
			 task = new StepTask(this);
		 }
		 if (timer != null && task != null){
			 timer.schedule(task, 0, 1000);
		 }
	}

	/** Starts counting down seconds, telling the listener each second and callbackCode at 0. */
	public final void start() {
		// Reuses the current seconds and callbackCode; after a countdown has finished, seconds is
		// 0 or less, so the first tick ends the countdown again.
		startStepTimer();
	}

	public final void stop() {
		reset();
	}
}
