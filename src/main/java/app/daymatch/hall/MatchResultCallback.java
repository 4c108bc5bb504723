/*
 * Declares one callback that receives a byte result value.
 */
package app.daymatch.hall;

public interface MatchResultCallback {
	
	public void onResult(byte result);

}
