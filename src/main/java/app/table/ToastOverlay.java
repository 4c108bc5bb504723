/*
 * A process-wide singleton that fades short image toasts at fixed seat positions. loadResources
 * must run first: it decodes six images keyed "1".."6" and three positions keyed "1".."3".
 * showMessage queues a toast as "kind seat" mapped to "kind seat timestamp". draw, called each
 * frame, renders the queued toasts through drawMessage, which computes alpha from elapsed time and
 * removes a toast once its alpha reaches 0.
 */
package app.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import app.game.view.GameState;
import com.util.Logger;
import app.log.MediaHelper;

import com.ixdato.mahjong.R;

import java.util.HashMap;
import java.util.Iterator;

public final class ToastOverlay {
    private static ToastOverlay instance = null;

    /**
     * Raw maps: bitmaps and points go from a decimal string key to a Bitmap or Point, and messages
     * go from "kind seat" to "kind seat timestamp".
     */
    private HashMap bitmaps = null;
    private HashMap points = null;
    private short player1Left;
    private short player1Top;
    private short player2Left;
    private short player2Top;
    private short player3Left;
    private short player3Top;
    /**
     * Set true by showMessage; while true, drawMessage shows each toast fully for 2 s and then
     * hides it instead of fading.
     */
    private boolean isOtherGang = false;
    private HashMap messages = null;

    private ToastOverlay() {
        this.bitmaps = new HashMap();
        this.points = new HashMap();
        this.messages = new HashMap();
    }

    public static synchronized ToastOverlay getInstance() {
        if (instance == null) {
            instance = new ToastOverlay();
        }
        return instance;
    }

    /**
     * Returns false when the toast was removed or drawing failed, which tells draw to stop. A
     * value without exactly three space-separated parts is skipped and returns true.
     */
    private boolean drawMessage(Canvas canvas, String message) {
        try {
            String[] args = message.split(" ");
            if (args.length == 3) {
                Bitmap bitmap = (Bitmap) this.bitmaps.get(args[0]);
                Point point = (Point) this.points.get(args[1]);
                long time = Long.parseLong(args[2]);
                Paint paint = new Paint();
                int alpha = 0;
                // fade in, hold, then fade out until 6 s; otherwise show fully for 2 s
                if (!this.isOtherGang) {
                    // Fade numbers for elapsed t: t 500 gives alpha 100, t from 1275 to 4000
                    // clamps to 255, t 5000 gives (6000 - 5000) / 5 = 200, and t 6000 or later
                    // gives 0.
                    if (System.currentTimeMillis() - time > 4000)
                        alpha = (int) (6000 - (System.currentTimeMillis() - time)) / 5;
                    else
                        alpha = (int) (System.currentTimeMillis() - time) / 5;
                    if (alpha < 0) {
                        alpha = 0;
                    }
                    if (alpha < 0 || alpha >= 255) {
                        alpha = 255;
                    }
                } else {
                    if (System.currentTimeMillis() - time > 2000) {
                        alpha = 0;
                    } else {
                        alpha = 255;
                    }
                }
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, point.x, point.y, paint);

                // At alpha 0 the entry is removed under its "kind seat" key, which is rebuilt from
                // the first two parts.
                if (alpha <= 0) {
                    this.messages.remove(args[0] + " " + args[1]);
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception err) {
            Logger.log("Exception AnimationMessage drawMessage Err:"
                    + err.toString());
            return false;
        }
    }

    /**
     * Seat 0 and negative values are ignored. Showing a toast that is still queued keeps its
     * original timestamp, so its timing does not restart.
     */
    public final void showMessage(byte kind, byte seat) {
        if (seat <= 0 || kind < 0) {
            return;
        }

        Logger.log("AnimationMessage showMessage seat = "
                + seat);

        String message = Byte.toString(kind) + " " + Byte.toString(seat);
        String value = new StringBuilder(String.valueOf(message)).append(" ").append(Long.toString(System.currentTimeMillis())).toString();
        if (!this.messages.containsKey(message)) {
            this.messages.put(message, value);
        }
        this.isOtherGang = true;
    }

    public final void loadResources(Context context) {

        Resources res = context.getResources();
        this.player1Left = (short) res.getDimension(R.dimen.jjc_player1_gangtoast_left);
        this.player1Top = (short) res.getDimension(R.dimen.jjc_player1_gangtoast_top);
        this.player2Left = (short) res.getDimension(R.dimen.jjc_player2_gangtoast_left);
        this.player2Top = (short) res.getDimension(R.dimen.jjc_player2_gangtoast_top);
        this.player3Left = (short) res.getDimension(R.dimen.jjc_player3_gangtoast_left);
        this.player3Top = (short) res.getDimension(R.dimen.jjc_player3_gangtoast_top);
        this.bitmaps.put("1", MediaHelper.decodeBitmap(res, R.drawable.zuozhuang));
        this.bitmaps.put("2", MediaHelper.decodeBitmap(res, R.drawable.lazhuang));
        this.bitmaps.put("3", MediaHelper.decodeBitmap(res, R.drawable.zlazhuang));
        this.bitmaps.put("4", MediaHelper.decodeBitmap(res, R.drawable.peng));
        this.bitmaps.put("5", MediaHelper.decodeBitmap(res, R.drawable.gang));
        this.bitmaps.put("6", MediaHelper.decodeBitmap(res, R.drawable.hu));

        this.points.put("1", new Point(this.player1Left, this.player1Top));
        this.points.put("2", new Point(this.player2Left, this.player2Top));
        this.points.put("3", new Point(this.player3Left, this.player3Top));
    }

    /**
     * setMatrix replaces the canvas transform with the game's scale matrix; save and restore bring
     * back the previous one afterwards.
     */
    public final void draw(Canvas canvas, GameState gameState) {
        
        canvas.save();
        canvas.setMatrix(gameState.scaleMatrix);
        if (this.messages != null && this.messages.size() > 0) {
            Iterator iterator = this.messages.values().iterator();
            while (iterator.hasNext()) {
                // drawMessage may remove an entry from messages during this iteration, so the loop
                // must stop on false to avoid a ConcurrentModificationException from the HashMap
                // iterator; the remaining toasts wait for the next frame.
                if (!drawMessage(canvas, (String) iterator.next())) {
                    break;
                }
            }
        }
        canvas.restore();
    }

    /**
     * The maps stay allocated but empty, so loadResources must run again before any toast can be
     * drawn.
     */
    public final void release() {
        if (this.bitmaps != null) {
            Iterator iterator = this.bitmaps.values().iterator();
            while (iterator.hasNext()) {
                Bitmap image = (Bitmap) iterator.next();
                if (image != null && !image.isRecycled()) {
                    image.recycle();
                }
            }
            this.bitmaps.clear();
        }
        if (this.points != null) {
            Iterator iterator = this.points.values().iterator();
            while (iterator.hasNext()) {
                iterator.next();
            }
            this.points.clear();
        }
        if (this.messages != null) {
            Iterator iterator = this.messages.values().iterator();
            while (iterator.hasNext()) {
                iterator.next();
            }
            this.messages.clear();
        }
    }
}
