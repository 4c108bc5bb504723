/*
 * Holds one sprite for the table background and draws it between canvas save and restore. The
 * sprite is scaled by the stored screen size over the 1920x1080 design. After release the sprite
 * is dropped, so later draw calls draw nothing.
 */
package app.game.overlay;

import android.graphics.Canvas;

import com.util.Logger;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class BackgroundLayer {
    private Sprite sprite;
    private short screenHeight;
    private short screenWidth;

    public  BackgroundLayer() {
        if(this.sprite==null) {
            this.sprite = new Sprite((short)0, (short)0, R.drawable.gamebg);
        }
        this.screenWidth = 1920;
        this.screenHeight = 1080;
    }

    public final void release() {
        if(this.sprite!=null) {
            this.sprite.resId = 0;
            this.sprite = null;
        }
    }

    public final void draw(Canvas canvas) {
        try {
            if(this.sprite!=null) {
                canvas.save();
                // The constructor sets 1920 and 1080, so both factors are 1.0 and the sprite lands
                // at design coordinates. Any exception during drawing is logged and that frame's
                // background is skipped.
                canvas.scale((float)this.screenWidth/1920f, (float)this.screenHeight/1080f);
                this.sprite.draw(canvas);
                canvas.restore();
            }
        } catch (Exception e) {
            Logger.log("Exception in DrawBackGround err:" + e.toString());
        }

    }
}
