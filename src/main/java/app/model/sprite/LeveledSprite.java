/*
 * A FlaggedSprite with a level byte starting at 0 and a locked flag starting false.
 */
package app.model.sprite;

public final class LeveledSprite extends FlaggedSprite {
	  public LeveledSprite(short startX,short startY ){
		  super(startX, startY);
	  }
	   public byte level=0;
	   
	    public boolean locked =false;
}
