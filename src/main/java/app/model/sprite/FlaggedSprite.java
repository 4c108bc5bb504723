/*
 * A Sprite with a selection flag and a 16-bit flags value. Accessors read the low byte as unsigned
 * and split it into four-bit halves.
 */
package app.model.sprite;

public class FlaggedSprite extends Sprite {
	public FlaggedSprite() {
	}
	public FlaggedSprite(short x, short y) {
		super(x, y, 0);
	}

    public boolean selected=false;
    private short flags;
	
    public final short getFlags() {
    	return flags;
    }
   public final void setFlags(short flags) {
	   this.flags=flags;
   }
    public final short getUnsignedFlags() {
    	return (short) (flags&255);
    }
    /**
     * For flags 0x123: unsigned is 0x23 (35), the low nibble is 3 and the high nibble is 2, since
     * bits above the low byte are ignored.
     */
    public final byte getLowNibble() {
		return (byte) (flags&((byte) 15));  
		
    }
    public final byte getHighNibble() {
		return (byte) ((flags>>4)&(byte) 15);
    }
    /** The desk's name for the tile value, getUnsignedFlags. */
    public final short getValue() {
    	return getUnsignedFlags();
    }
}
