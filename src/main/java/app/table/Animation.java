/*
 * Holds a list of drawable resource ids plus position, offset, size and scale, and draws one
 * chosen frame through the shared Renderer; callers such as DirectionIndicator advance frameIndex
 * and lastFrameTime themselves.
 */
package app.table;

import android.graphics.Canvas;

import com.util.Renderer;

public final class Animation {
  public int[] frames;
  public int frameIndex;
  public int frameCount;
  public int frameDelay;
  public short x = 0;
  public short y = 0;
  public byte flag;
  public short offsetX = 0;
  public short offsetY = 0;
  public short width = 0;
  public short height = 0;
  public long lastFrameTime;
  public float scale = 1.0f;

  public Animation(int delay, int[] frameRes) {
    frameCount = frameRes.length;
    if (frames == null) {
      frames = new int[frameCount];
    }
    frameDelay = delay;

    for (byte index = 0; index < frameCount; index++) {
      frames[index] = frameRes[index];
    }
    x = 0;
    y = 0;
  }
  
  /**
   * The drawn position is (x + offsetX) * scale, so x 100, offsetX 10 and scale 1.5 give 165.0; a
   * zero id skips drawing, and frame must lie in 0..frameCount-1.
   */
  public final void drawFrame(Canvas canvas, int frame) {
      if (frames == null || frames[frame] == 0) {
          return;
      }
      Renderer.getInstance().drawImage(frames[frame], 
              ((int) (x + offsetX) * scale) , ((int) (y + offsetY) * scale), 
              (short) ((int) (scale * width)) , (short) ((int) (scale * height)), canvas);
  }
}
