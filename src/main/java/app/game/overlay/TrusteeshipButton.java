/*
 * Shows a cancel-trusteeship image while enabled is set and turns it off when a touch lands inside
 * it. handleClick clears enabled and calls the Refreshable listener so the caller can redraw. draw
 * paints the sprite only while enabled is set.
 */
package app.game.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.util.Logger;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class TrusteeshipButton {

    // 是否显示托管
    public boolean enabled = false; 
  
    // 控件显示的坐标和宽高
    private short left;
    private short top;
    private short width;
    private short height;

    private RectF area;
    private Sprite cancelSprite;
    private Paint paint;

    private Refreshable listener;

    public TrusteeshipButton(Resources res) {
        // Dimension values are in pixels and truncated to short; the sprite's position and size
        // and the touch rectangle in handleClick all use them.
        left = (short) res.getDimension(R.dimen.jjc_tuoguan_left);
        top = (short) res.getDimension(R.dimen.jjc_tuoguan_top);
        width = (short) res.getDimension(R.dimen.jjc_tuoguan_width);
        height = (short) res.getDimension(R.dimen.jjc_tuoguan_height);

        if (cancelSprite == null) {
            cancelSprite = new Sprite(left, top, 0);
        }
        cancelSprite.resId = R.drawable.canceltuoguan;
        cancelSprite.srcWidth = width;
        cancelSprite.srcHeight = height;

        paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setARGB(128, 0, 0, 0);

        area = new RectF(0, 570, 1280, 730);
    }

    public final void release() {
        if (cancelSprite != null) {
            cancelSprite.resId = 0;
            cancelSprite = null;
        }
        area = null;
        paint = null;
    }

    /** The desk's name for handleClick. */
    public final void onTouchDown(int x, int y) { handleClick(x, y); }

    // 点击消息的处理
    public final void handleClick(int x, int y) {

        // 是否显示托管
        if (enabled) {
            // Rect.contains includes the left and top edges but not the right and bottom ones:
            // with left 100 and width 200, x 100 hits and x 300 misses.
            Rect r = new Rect();
            r.set(left, top, left + width, top + height);
            if (r.contains(x, y)) {
                enabled = false;
                // setListener must be called before an enabled button is touched.
                listener.refresh();
            }
        }
    }

    public final void setListener(Refreshable listener) {
        this.listener = listener;
    }

    public final void draw(Canvas g) {
        try {
            // Checks cancelSprite as well because release sets it to null.
            if (enabled && cancelSprite != null) {
                cancelSprite.draw(g);
            }
        } catch (Exception e) {
            Logger.log("Exception in Trusteeship--doDraw err:" + e.toString());
        }
    }
}
