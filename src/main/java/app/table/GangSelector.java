/*
 * Runs a popup panel of up to three selectable tile slots over a scaled background. The
 * constructor lays the slots out left to right and hides everything. setGang fills and shows a
 * slot, and the caller sets visible to show the panel. onTouchDown hit-tests a touch point into
 * selectedGang, and onTouchUp reports that slot's flags and level to the GangListener.
 * clearSelection hides the panel again, and recycle releases the bitmap and drops the slot list.
 */
package app.table;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.util.Logger;
import app.log.MediaHelper;
import app.model.sprite.LeveledSprite;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

import java.util.ArrayList;
import java.util.List;

public final class GangSelector {
  public short frameLeft;
  public short frameTop;
  public short frameWidth;
  public short frameHeight;
  public boolean visible;
  public Bitmap background;
  public List<LeveledSprite> gangs = null;
  /**
   * Slot count used for the layout and for the draw loop; onTouchDown uses the list size instead.
   */
  public byte gangCount = 3;
  private Sprite cursor;
  public byte selectedGang = -1;
  private GangListener listener;

  public GangSelector(Resources resources) {
    if (gangs == null) {
      gangs = new ArrayList(gangCount);
    }
    layoutGangs(resources);
  }

  private void layoutGangs(Resources resources) {
    frameLeft = (short) resources.getDimension(R.dimen.jjc_showgang_frame_left);
    frameTop = (short) resources.getDimension(R.dimen.jjc_showgang_frame_top);
    frameWidth = (short) resources.getDimension(R.dimen.jjc_showgang_frame_width);
    frameHeight = (short) resources.getDimension(R.dimen.jjc_showgang_frame_height);
    // The background is decoded at the panel frame size, so draw can blit it without scaling.
    background = MediaHelper.decodeScaledBitmap(
        resources, R.drawable.showchi_bg, frameWidth, frameHeight);
    if (cursor == null) {
        cursor = new Sprite((short) 0, (short) 0, R.drawable.mj_kuang);
    }
    visible = false;

    short startLeft = (short) resources.getDimension(R.dimen.jjc_showgang_left);
    short startTop = (short) resources.getDimension(R.dimen.jjc_showgang_top);
    short gap = (short) resources.getDimension(R.dimen.jjc_showgang_distance);
    short tileWidth = (short) resources.getDimension(R.dimen.jjc_showgang_width);
    short tileHeight = (short) resources.getDimension(R.dimen.jjc_showgang_height);

    // Slot i sits at x = (tileWidth + gap) * i + startLeft; a width of 60, a gap of 10 and a start
    // of 100 give x 100, 170 and 240.
    for (byte i = 0; i < gangCount; i++) {
        LeveledSprite sprite = new LeveledSprite((short) ((tileWidth + gap) * i + startLeft), startTop);
        sprite.srcWidth = tileWidth;
        sprite.srcHeight = tileHeight;
        sprite.visible = false;
        gangs.add(sprite);
    }
  }
  
  /**
   * Afterwards gangs and cursor are null, so a later call that reaches the list throws
   * NullPointerException; this covers setGang, clearSelection and onTouchDown while visible, while
   * draw catches and logs the exception.
   */
  public final void recycle() {
    if (background != null && !background.isRecycled()) {
        background.recycle();
        background = null;
    }
    if (gangs != null) {
        byte sceneCount = (byte) gangs.size();
        for (byte i = 0; i < sceneCount; i++) {
            if (gangs.get(i) != null) {
                ((LeveledSprite) gangs.get(i)).resId = 0;
            }
        }
        gangs.clear();
        gangs = null;
    }
    if (cursor != null) {
         cursor.resId = 0;
         cursor = null;
    }
  }


  /**
   * key and keyCode serve as the touch x and y. The first visible slot whose rectangle [x, x +
   * srcWidth) by [y, y + srcHeight) contains the point becomes selectedGang; a miss or a hidden
   * panel gives -1.
   */
  public final void onTouchDown(int key, int keyCode) {
		Logger.log("showgang---ontouchdown--draw=" + this.visible);
		if (this.visible) {
			byte gangCount = (byte) this.gangs.size();
			Rect rect = new Rect();
			byte selectedIndex;
			for (selectedIndex = 0; selectedIndex < gangCount; selectedIndex++) {
				if (((LeveledSprite) this.gangs.get(selectedIndex)).visible) {
					short left = ((LeveledSprite) this.gangs.get(selectedIndex)).x;
					short top = ((LeveledSprite) this.gangs.get(selectedIndex)).y;
					int right = ((LeveledSprite) this.gangs.get(selectedIndex)).x
							+ ((LeveledSprite) this.gangs.get(selectedIndex)).srcWidth;
					short bottom = ((LeveledSprite) this.gangs
							.get(selectedIndex)).y;
					rect.set(left, top, right, ((LeveledSprite) this.gangs
							.get(selectedIndex)).srcHeight + bottom);
					if (rect.contains(key, keyCode)) {
						this.selectedGang = selectedIndex;
						break;
					}
				}
			}
			// A hit breaks out early, so the index equals the count only when no slot was hit.
			if (selectedIndex == gangCount) {
				this.selectedGang = -1;
			}
			Logger.log("showgang---ontouchdown---selectGang = "
					+ this.selectedGang);
		} else {
			this.selectedGang = -1;
		}
	}

  /**
   * i must be below the list size. This shows the slot but not the panel, whose visible flag the
   * caller sets.
   */
  public final void setGang(int i, int resId, short tile, byte count) {
    Logger.log("setGang index=" + i + " mj=" + tile + " type=" + count);
    ((LeveledSprite)gangs.get(i)).resId = resId;
    ((LeveledSprite)gangs.get(i)).setFlags(tile);
    ((LeveledSprite)gangs.get(i)).level = count;
    ((LeveledSprite)gangs.get(i)).visible = true;
  }

  public final void setListener(GangListener listener) {
      this.listener = listener;
  }

  public final void draw(Canvas canvas) {
	    try {
	        if (visible) {
	            canvas.drawBitmap(background, frameLeft, frameTop, null);
	            for (byte i = 0; i < gangCount; i++) {
	            	 if (((LeveledSprite)gangs.get(i)).visible) {
	            		 ((LeveledSprite) gangs.get(i)).draw(canvas);
	                     // A locked slot gets the cursor frame drawn 14 px left of and 13 px above
	                     // its corner.
	                     if (((LeveledSprite)gangs.get(i)).locked) {
	                      float cursorLeft = ((LeveledSprite)gangs.get(i)).x - 14;
	                      float cursorTop = ((LeveledSprite)gangs.get(i)).y - 13;
	                      cursor.drawAt(canvas, cursorLeft, cursorTop); 
	                  }
            	 }
            }
        }
	    } catch (Exception err) {
		    Logger.log("Exception in drawGang err:" + err.toString());
	    }
  }

  /**
   * If a slot is selected, setListener must have been called first, or the null listener throws.
   * The selection is kept, so a second call reports the same slot again.
   */
  public final void onTouchUp() {
      Logger.log("showgang---ontouchup---selectGang = "
                + selectedGang);
      if (selectedGang != -1) {
    	  listener.moveCursor(((LeveledSprite)gangs.get(selectedGang)).getFlags(),
                    ((LeveledSprite)gangs.get(selectedGang)).level); 
      }
  }

  /** The desk's names for clearSelection, onTouchUp and recycle. */
  public final void clear() { clearSelection(); }

  public final void reset() { onTouchUp(); }

  public final void release() { recycle(); }

  /**
   * Slot resource ids and levels are kept; only the visibility flags and the selection are reset.
   */
  public final void clearSelection() {
    int changeGang = -1;
    selectedGang = (byte) changeGang;
    this.visible = false;
    for (int i = 0; i < gangs.size(); i++) {
      ((LeveledSprite)gangs.get(i)).visible = false;
    }
  }
}
