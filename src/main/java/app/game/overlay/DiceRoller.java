/*
 * Draws the dice-roll overlay on a Canvas. drawDice is called once per frame. While wallReady is
 * set and the roll is not held, it steps through a 21-frame sequence that alternates tumbling
 * images with the faces of two pairs of dice, then notifies the RollListener. diceValues holds
 * four points from 1 to 6, read as two pairs, and wallBusy shows the second pair without
 * animation. The constructor builds the sprites once and release drops them.
 */
package app.game.overlay;

import android.graphics.Canvas;

import com.util.Logger;
import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class DiceRoller {

    // 是否进行摇色子
    public boolean wallReady = false;
    public boolean wallBusy = false;

    /**
     * Face images for points 1 to 6; a die of value v is drawn with faceSprites[v - 1].
     */
    public Sprite[] faceSprites = new Sprite[6];
    // 摇色子动画序列
    public Sprite[] animSprites = new Sprite[10];

    /** 摇色子准备就绪 */
    public boolean ready = false;
    // 骰子四个点数
    public byte[] diceValues = new byte[4]; 
    // 动画帧计数
    private byte frame = 0; 

    /**
     * Both the end of the sequence and the catch block in drawDice call this, so it must be set
     * before a roll starts.
     */
    private RollListener callback;

    /**
     * init copies these ids into the sprites and then sets both arrays to null, so a second init
     * would find no ids.
     */
    private int[] faceIds = { R.drawable.dice_1, R.drawable.dice_2,
            R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5,
            R.drawable.dice_6 };

    private int[] animIds = { R.drawable.dice_anim1, R.drawable.dice_anim2,
            R.drawable.dice_anim3, R.drawable.dice_anim4, R.drawable.dice_anim5,
            R.drawable.dice_anim6, R.drawable.dice_anim7, R.drawable.dice_anim8,
            R.drawable.dice_anim9, R.drawable.dice_anim10 };

    /**
     * These are fixed screen positions; the right die sits 44 pixels to the right of the left one,
     * just past the 42-pixel width.
     */
    private short leftX = 913; // 左侧骰子的X
    private short rightX = 957; // 右侧骰子的X
    private short topY = 447; // 骰子的y坐标
    private short offsetX = 42; // 骰子宽度
    private short offsetY = 47; // 骰子高度

    public DiceRoller() {
        init();
    }

    // 色子数值,图片的初始化
    private void init() {
        try {

            Logger.log("initsezhi");
            // ready is set true on both the success and the failure path, so it only signals that
            // init has run.
            ready = false;
            for (byte i = 0; i < faceSprites.length; i++) {
                faceSprites[i] = new Sprite();
                faceSprites[i].resId = faceIds[i];
                // Only y is fixed here; drawDice sets x just before each draw, so the same sprite
                // can appear on either side.
                faceSprites[i].y = topY;
                faceSprites[i].srcWidth = offsetX;
                faceSprites[i].srcHeight = offsetY;
            }
            for (byte i = 0; i < animSprites.length; i++) {
                animSprites[i] = new Sprite();
                animSprites[i].resId = animIds[i];
                animSprites[i].y = topY;
                animSprites[i].srcWidth = offsetX;
                animSprites[i].srcHeight = offsetY;
            }
            faceIds = null;
            animIds = null;
            ready = true;
        } catch (Exception e) {
            ready = true;
        }
    }

    /**
     * Clears every sprite's resId and drops both arrays; a later drawDice then ends in its catch
     * blocks.
     */
    public final void release() {
        try {
            Logger.log("releaseSezi!");
            if (faceSprites != null) {
                byte len = (byte) faceSprites.length;
                for (byte i = 0; i < len; i++) {
                    if (faceSprites[i] != null) {
                        faceSprites[i].resId = 0;
                        faceSprites[i] = null;
                    }
                }
                faceSprites = null;
            }
            if (animSprites != null) {
                byte len = (byte) animSprites.length;
                for (byte i = 0; i < len; i++) {
                    if (animSprites[i] != null) {
                        animSprites[i].resId = 0;
                        animSprites[i] = null;
                    }
                }
                animSprites = null;
            }
        } catch (Exception e) {
            Logger.log("Exception in releaseSezi err:" + e.toString());
        }
    }

    /** The desk's names for setCallback and drawDice. */
    public final void setListener(RollListener cb) { setCallback(cb); }

    public final void draw(Canvas g, boolean isPreAnimComplete) { drawDice(g, isPreAnimComplete); }

    public final void setCallback(RollListener cb) {
        this.callback = cb;
    }

    /**
     * Advances one frame per call while rolling. Passing isPreAnimComplete as true skips the roll
     * branch, so frame stays where it is and nothing of the roll is drawn.
     */
    public final void drawDice(Canvas g, boolean isPreAnimComplete) {
        // 确实摇色子
        if (wallReady && !isPreAnimComplete) {
            try {
                // 初始化色子的点数
                for (byte i = 0; i < diceValues.length; i++) {
                    // 循环四个色子的值
                    if (diceValues[i] == 0) {
                        // A value of 0 is shown as 1, so the face index below becomes 0 instead of
                        // -1.
                        diceValues[i] = 1;
                    }
                }
                // These are indices into faceSprites; a value above 6 or below 0 gives an
                // out-of-range index, which throws and ends the roll through the catch block.
                byte checkA1 = (byte) (diceValues[0] - 1);
                byte checkA2 = (byte) (diceValues[1] - 1);
                byte checkB1 = (byte) (diceValues[2] - 1);
                byte checkB2 = (byte) (diceValues[3] - 1);
                // 骰子的动画序列
                if (frame < 4) {
                    // Frames 0-3 show both dice tumbling, with the right die 6 images ahead: at
                    // frame 2 the left shows animSprites[2] and the right animSprites[8].
                    animSprites[frame % animSprites.length].x = leftX;
                    animSprites[frame % animSprites.length].draw(g);
                    animSprites[(frame + 6) % animSprites.length].x = rightX;
                    animSprites[(frame + 6) % animSprites.length].draw(g);

                } else if (frame > 3 && frame < 9) {
                    faceSprites[checkA1].x = leftX;
                    faceSprites[checkA1].draw(g);
                    faceSprites[checkA2].x = rightX;
                    faceSprites[checkA2].draw(g);

                } else if (frame > 9 && frame < 15) {
                    animSprites[(frame + 6) % animSprites.length].x = leftX;
                    animSprites[(frame + 6) % animSprites.length].draw(g);
                    animSprites[frame % animSprites.length].x = rightX;
                    animSprites[frame % animSprites.length].draw(g);

                } else if (frame > 14 && frame < 20) {
                    faceSprites[checkB1].x = leftX;
                    faceSprites[checkB1].draw(g);
                    faceSprites[checkB2].x = rightX;
                    faceSprites[checkB2].draw(g);

                }

                frame++;

                // Frame 20 is incremented to 21 here, so a full roll takes 21 calls (frames 0 to
                // 20) before onRollFinished fires and frame restarts at 0.
                if (frame > 20) {
                    // 结束摇色子动画之后的回调
                    callback.onRollFinished();
                    frame = 0;
                }
            } catch (Exception e) {
                // Any failure also ends the roll, so the caller still gets onRollFinished and the
                // next roll starts from frame 0.
                callback.onRollFinished();
                frame = 0;
                Logger.log("Exception in Roll err:" + e.toString());
            }
        }

        // This branch is independent of the roll branch, and both can draw in the same call; it
        // shows the second pair's faces without animation.
        if (wallBusy) {
            try {
                byte checkA1 = (byte) (diceValues[0] - 1);
                byte checkA2 = (byte) (diceValues[1] - 1);
                byte checkB1 = (byte) (diceValues[2] - 1);
                byte checkB2 = (byte) (diceValues[3] - 1);
                Logger.log("sezhi = " + diceValues + "checkA1 = "
                        + checkA1 + " checkA2 = " + checkA2 + " checkB1 = "
                        + checkB1 + " checkB2 = " + checkB2);
                // Unlike the roll branch, zeros are not replaced here: a value of 0 gives index
                // -1, fails this range check, and nothing is drawn.
                if (checkB1 >= 0 && checkB1 < faceSprites.length
                        && checkB2 >= 0 && checkB2 < faceSprites.length) {
                    faceSprites[checkB1].x = leftX;
                    faceSprites[checkB1].draw(g);
                    faceSprites[checkB2].x = rightX;
                    faceSprites[checkB2].draw(g);
                }
            } catch (Exception e) {
                Logger.log("Exception in RollContinue");
            }
        }
    }
}
