/*
 * Mutable record holding a level, a start rank, an end rank and a detail text.
 */
package app.config2;

public final class ItemSpec {
	
	public short level;
	public short startRank;
	public short endRank;
	public String detail;

}
