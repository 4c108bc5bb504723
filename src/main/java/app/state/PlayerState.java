package app.state;

public final class PlayerState extends GameState {
	
	public int posX;
	public int posY;
	public short size;
	public byte direction;
	
}
