package app.state;

/**
 * Mutable base record with a kind, a count, a name, a timestamp and a text token.
 */
public class GameState {

	public byte kind;
	public int count = 0;
	public String name = null;
	public long timestamp;
	public String token = null;

}
