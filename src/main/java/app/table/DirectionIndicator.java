/*
 * Shows a blinking two-frame marker at one of four seat positions read from dimension resources.
 * The constructor builds one Animation per seat, each with a 400 ms frame delay and frameIndex -1.
 * drawDirect is then called every frame with the seat to mark; it moves that seat's Animation to
 * its position, advances the frame once the delay has passed, and draws it. Each seat keeps its
 * own frame counter and timestamp between calls.
 */
package app.table;

import android.content.Context;
import android.graphics.Canvas;

import com.ixdato.mahjong.R;
import com.util.Logger;

public final class DirectionIndicator {
    /**
     * Seat positions in pixels, read from dimension resources and truncated to short; drawDirect
     * uses seat 0 for self, 1 for left, 2 for opposite and 3 for right.
     */
    private short selfX;
    private short selfY;
    private short leftX;
    private short leftY;
    private short oppositeX;
    private short oppositeY;
    private short rightX;
    private short rightY;
    /**
     * The frame arrays and Animations stay null if the constructor fails partway, and drawDirect
     * then skips any seat whose Animation is null.
     */
    public int[] selfFrames;
    public Animation selfAnim;
    public int[] leftFrames;
    public Animation leftAnim;
    public int[] oppositeFrames;
    public Animation oppositeAnim;
    public int[] rightFrames;
    public Animation rightAnim;
    private Context context;

    public DirectionIndicator(Context mContext) {

        this.context = mContext;
        this.selfX = (short) this.context.getResources().getDimension(R.dimen.player0_direct_left);
        this.selfY = (short) this.context.getResources().getDimension(R.dimen.player0_direct_top);
        this.leftX = (short) this.context.getResources().getDimension(R.dimen.player1_direct_left);
        this.leftY = (short) this.context.getResources().getDimension(R.dimen.player1_direct_top);
        this.oppositeX = (short) this.context.getResources().getDimension(R.dimen.player2_direct_left);
        this.oppositeY = (short) this.context.getResources().getDimension(R.dimen.player2_direct_top);
        this.rightX = (short) this.context.getResources().getDimension(R.dimen.player3_direct_left);
        this.rightY = (short) this.context.getResources().getDimension(R.dimen.player3_direct_top);
        // Any exception from here on is only logged, so the seats set up after the point of
        // failure keep null frames and Animations.
        try {
            if (this.selfFrames == null) {
                this.selfFrames = new int[2];
                this.selfFrames[0] = R.drawable.outcard0_pic1;
                this.selfFrames[1] = R.drawable.outcard0_pic2;
                Logger.log("自己出牌指示初始化");
            }
            if (this.selfAnim == null) {
                this.selfAnim = new Animation(400, this.selfFrames);
                // Starting at -1 with lastFrameTime 0 means the first drawDirect call passes the
                // delay check and advances to frame 0 before drawing.
                this.selfAnim.frameIndex = -1;
                Logger.log("自己出牌指示初始化2");
            }
            if (this.leftFrames == null) {

                this.leftFrames = new int[2];
                this.leftFrames[0] = R.drawable.outcard1_pic1;
                this.leftFrames[1] = R.drawable.outcard1_pic2;

                Logger.log("左边出牌指示初始化初始化");
            }
            if (this.leftAnim == null) {
                this.leftAnim = new Animation(400, this.leftFrames);
                this.leftAnim.frameIndex = -1;
                Logger.log("左边出牌指示初始化初始化2");
            }
            if (this.oppositeFrames == null) {

                this.oppositeFrames = new int[2];
                this.oppositeFrames[0] = R.drawable.outcard2_pic1;
                this.oppositeFrames[1] = R.drawable.outcard2_pic2;

                Logger.log("对面出牌指示初始化");
            }
            if (this.oppositeAnim == null) {
                this.oppositeAnim = new Animation(400, this.oppositeFrames);
                this.oppositeAnim.frameIndex = -1;
                Logger.log("对面出牌指示初始化2");
            }
            if (this.rightFrames == null) {

                this.rightFrames = new int[2];
                this.rightFrames[0] = R.drawable.outcard3_pic1;
                this.rightFrames[1] = R.drawable.outcard3_pic2;

                Logger.log("右面出牌指示初始化");
            }
            if (this.rightAnim == null) {
                this.rightAnim = new Animation(400, this.rightFrames);
                this.rightAnim.frameIndex = -1;
                Logger.log("右面出牌指示初始化2");
            }
        } catch (Exception err) {
            Logger.log("Exception err in initvipBitmap : " + err.toString());
        }
    }

    /**
     * Call once per rendered frame. Seat -1 returns at once, and any value outside 0..3 matches no
     * branch below, so nothing is drawn.
     */
    public final void drawDirect(Canvas canvas, byte localPlayer) {
        if (localPlayer == -1) {
            return;
        }
        try {
            short left = 0;
            short top = 0;
            switch (localPlayer) {
                case 0:
                    left = this.selfX;
                    top = this.selfY;
                    break;
                case 1:
                    left = this.leftX;
                    top = this.leftY;
                    break;
                case 2:
                    left = this.oppositeX;
                    top = this.oppositeY;
                    break;
                case 3:
                    left = this.rightX;
                    top = this.rightY;
                    break;
            }
            // Elapsed time since lastFrameTime decides each step. With a 400 ms delay and two
            // frames, frameIndex goes 0, 1, 2 about every 400 ms, and frameIndex % 2 picks frames
            // 0, 1, 0. lastFrameTime is reset only when a step happens.
            if (0 == localPlayer && this.selfAnim != null) {
                this.selfAnim.x = left;
                this.selfAnim.y = top;
                if (System.currentTimeMillis() - this.selfAnim.lastFrameTime >= this.selfAnim.frameDelay) {
                    this.selfAnim.frameIndex += 1;
                    this.selfAnim.lastFrameTime = System.currentTimeMillis();
                }
                // The frameCount guard keeps the modulo from dividing by zero when the frame list
                // is empty.
                if (this.selfAnim.frameCount > 0) {
                    this.selfAnim.drawFrame(canvas, this.selfAnim.frameIndex % this.selfAnim.frameCount);
                }
            } else if (1 == localPlayer && this.leftAnim != null) {
                this.leftAnim.x = left;
                this.leftAnim.y = top;
                if (System.currentTimeMillis() - this.leftAnim.lastFrameTime >= this.leftAnim.frameDelay) {
                    this.leftAnim.frameIndex += 1;
                    this.leftAnim.lastFrameTime = System.currentTimeMillis();
                }
                if (this.leftAnim.frameCount > 0) {
                    this.leftAnim.drawFrame(canvas, this.leftAnim.frameIndex % this.leftAnim.frameCount);
                }
            } else if (2 == localPlayer && this.oppositeAnim != null) {
                this.oppositeAnim.x = left;
                this.oppositeAnim.y = top;
                if (System.currentTimeMillis() - this.oppositeAnim.lastFrameTime >= this.oppositeAnim.frameDelay) {
                    this.oppositeAnim.frameIndex += 1;
                    this.oppositeAnim.lastFrameTime = System.currentTimeMillis();
                }
                if (this.oppositeAnim.frameCount > 0) {
                    this.oppositeAnim.drawFrame(canvas, this.oppositeAnim.frameIndex % this.oppositeAnim.frameCount);
                }
            } else if (3 == localPlayer && this.rightAnim != null) {
                this.rightAnim.x = left;
                this.rightAnim.y = top;
                if (System.currentTimeMillis() - this.rightAnim.lastFrameTime >= this.rightAnim.frameDelay) {
                    this.rightAnim.frameIndex += 1;
                    this.rightAnim.lastFrameTime = System.currentTimeMillis();
                }
                if (this.rightAnim.frameCount > 0) {
                    this.rightAnim.drawFrame(canvas, this.rightAnim.frameIndex % this.rightAnim.frameCount);
                }
            }
        } catch (Exception err) {
            Logger.log("Exception in drawDiretAni err:"
                    + err.toString());
        }
    }
}
