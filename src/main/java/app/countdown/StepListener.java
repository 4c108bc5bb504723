/*
 * Callbacks from StepTimer for each countdown second, for the end of a countdown with its code,
 * and for each heartbeat.
 */
package app.countdown;

/**
 * 超时监听者
 * 
 */
public interface StepListener {

	void onStepFinished(byte type);
	void onStepChanged(byte step);
	void onHeartbeat();
}
