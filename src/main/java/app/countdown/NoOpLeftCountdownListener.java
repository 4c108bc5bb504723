/*
 * Default LeftCountdownTimer listener that ignores ticks; it keeps its owner reference but never
 * uses it.
 */
package app.countdown;

final class NoOpLeftCountdownListener implements LeftCountdownListener { 
	final LeftCountdownTimer owner;
	
	NoOpLeftCountdownListener(LeftCountdownTimer owner){
		this.owner = owner;
	}

	@Override
	public final void onTick(int seconds) {}
}
