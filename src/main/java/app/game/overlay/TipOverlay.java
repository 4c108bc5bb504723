/*
 * Animates a short text tip that floats up and fades out. A caller sets text and visible, and each
 * draw call then advances one frame. After 26 drawn frames the tip hides itself and resets its
 * state for the next use.
 */
package app.game.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.util.Logger;

/**
 * 上浮提示文字动画
 */
public final class TipOverlay {
    /**
     * 操作提醒，上浮跳动文字
     */
    private int frameCount = 0;
    private int alpha = 255;
    private int offsetY = 0;
    public boolean visible = false;
    public String text = null;
    private Paint paint = new Paint();

    public TipOverlay(){
        paint.setColor(Color.WHITE);
        paint.setTextSize(40);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    public final void draw(Canvas canvas) {
        if (visible) {
            try {
                String text = this.text;
                Paint paint = this.paint;
                // Roughly centres the text on x 880 at about 23 pixels per character; a
                // 6-character text starts at 811.
                int baseX = 880- (text.length()/2) * 23;
                frameCount++;
                if (frameCount > 26) {
                    visible = false;
                    frameCount = 0;
                    alpha = 255;
                    offsetY = 0;
                } else {
                    // The rise stops once offsetY reaches 161 after 23 frames, and alpha drops by
                    // 10 per frame until it is clamped to 0 on frame 26.
                    if (offsetY < 160) {
                        offsetY += 7;
                    }
                    
                    if (alpha > 0) {
                        alpha -= 10;
                    }
                    
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    paint.setAlpha(alpha);
                    canvas.drawText(text, baseX, 390-offsetY, paint);
                }
            } catch (Exception e) {
                Logger.log("Exception in drawTips err:" + e.toString());
            }
        }
    }
}
