/*
 * Holds an anchor position, a phase counter, an active flag and four sprites, and draws the first
 * three in either stacking order with the fourth on top when it has an image.
 */
package app.table;

import android.graphics.Canvas;

import app.model.sprite.Sprite;

public final class ShowcaseAnimator {
  public short x;
  public short y;
  public Sprite first;
  public Sprite second;
  public Sprite third;
  public Sprite fourth;
  public short phase;
  public boolean active;

  public ShowcaseAnimator(short posX, short posY) {
    x = posX;
    y = posY;
    phase = 0;
    active = false;
    first = new Sprite();
    second = new Sprite();
    third = new Sprite();
    fourth = new Sprite();
  }

  public final void reset() {
    phase = 0;
    active = false;
    clearFrames();
  }

  /**
   * With reverseOrder, third is drawn first and first is drawn last, so first ends up on top.
   */
  public final void draw(Canvas canvas, boolean reverseOrder) {
    if (reverseOrder) {
      third.draw(canvas);
      second.draw(canvas);
      first.draw(canvas);
    } else {
      first.draw(canvas);
      second.draw(canvas);
      third.draw(canvas);
    }
    if (fourth != null && fourth.resId != 0) {
      fourth.draw(canvas);
    }
  }

  public final void clearFrames() {

    first.resId = 0;
    second.resId = 0;
    third.resId = 0;
    fourth.resId = 0;
  }

  /**
   * True after construction unless a caller sets one of the public sprite fields to null.
   */
  public final boolean isReady() {
    return first != null && second != null && third != null;
  }
}
