package app.config2;

public final class ItemSpec {
	
	public short width;
	public short height;
	public short depth;
	public String label;

}
