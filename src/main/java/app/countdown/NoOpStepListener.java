/*
 * Default StepTimer listener that ignores step changes, step completion and heartbeats, so the
 * tasks can call it without null checks.
 */
package app.countdown;

final class NoOpStepListener implements StepListener { 
	final StepTimer owner;
	NoOpStepListener(StepTimer owner){
		this.owner = owner;
	}
	@Override
	public final void onStepFinished(byte type) {}
	@Override
	public final void onStepChanged(byte step) {}
	@Override
	public final void onHeartbeat() {}
}
