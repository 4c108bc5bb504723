package app.state;

/**
 * Adds user id, an int token hiding the inherited text token, size and login state.
 */
public final class PlayerState extends GameState {
	
	public int userId;
	public int token;
	public short size;
	public byte loginState;
	
}
