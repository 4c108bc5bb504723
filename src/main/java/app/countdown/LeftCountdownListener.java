/*
 * Callback that LeftCountdownTask calls with the seconds left after each tick.
 */
package app.countdown;

/**
 * 倒计时监听者
 *
 */
public interface LeftCountdownListener { 
	void onTick(int time);
}
