/*
 * Default CountdownTimer listener that ignores every tick, so the task can call it without a null
 * check.
 */
package app.countdown;

final class NoOpCountdownListener implements CountdownListener {
	final CountdownTimer owner;
	
	NoOpCountdownListener(CountdownTimer owner){
		this.owner = owner;
	}

	@Override
	public final void onTick(int seconds) {}
}
