/*
 * Builds and draws the end-of-hand results panel for a four-seat mahjong table, and registers the
 * panel's two buttons in controls. The constructor copies screen size, line spacing and per-seat
 * text anchors from the RuleSet into four GameState entries. Names, flags, scores, gang lists,
 * base score, label and multiplier are public fields that the constructor leaves unset, and draw
 * reads them on every call. draw chooses a no-winner layout when every seat's scoreA is zero and a
 * winner layout otherwise; both layouts ask computeGangScore for each seat's gang total over the
 * first gangCount gang entries. Each text line moves a per-seat bidB cursor down by lineSpacing,
 * so the seat entries also serve as layout state, and release drops the references the view holds.
 */
package com.rendalix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.DrawableSprite;
import com.game.GameState;
import com.game.RuleSet;
import com.ixdato.mahjong.R;
import com.util.Logger;
import app.render.RenderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Anything that goes wrong while drawing, such as a short gang list or a missing name, is caught
 * and logged inside draw instead of reaching the caller.
 */
public final class ZhanJiView {
    /**
     * Full-panel sprite that draw paints first, so all text lands on top of it; it is created at
     * screen size and then given a fixed 980 by 760 size with the zhanjibg2 drawable.
     */
    public DrawableSprite background;
    /**
     * First entry added to controls, placed at (700, 818).
     */
    public RenderItem beginButton;
    /**
     * Number of gang entries that draw passes to computeGangScore, which reads gangSeats and
     * gangTypes at indexes 0 to gangCount-1; a value larger than either list makes get throw, and
     * draw's catch then ends that call's text early.
     */
    public byte gangCount;
    /**
     * Seat index, 0 to 3, of the seat that made each gang; computeGangScore compares it with the
     * seat being scored to decide whether that seat collects or pays.
     */
    public ArrayList<Byte> gangSeats;
    /**
     * Per-gang factor that multiplies every payment for that gang, so a value of 2 doubles what
     * that gang moves between seats.
     */
    public ArrayList<Byte> gangTypes;
    /**
     * While true, draw uses the no-winner layout. draw sets it whenever all four scoreA values are
     * zero and never sets it back to false, so it stays set on this instance until other code
     * clears it.
     */
    public boolean finished;
    /**
     * Vertical step between text lines, copied from the RuleSet; draw adds it to a cursor before
     * most lines.
     */
    private float lineSpacing;
    /**
     * Only displayed, on the winner's "倍率 ×" line; no amount on this screen is computed from it.
     */
    public int multiplier;
    /**
     * Holds the begin button first and the out button second; release sets it to null.
     */
    public List controls;
    /**
     * Second control, placed at (1055, 818); unlike beginButton, its draw size is not reset in the
     * constructor.
     */
    public RenderItem outButton;
    /**
     * Factor applied to every gang payment in computeGangScore and to scoreA wherever a hand score
     * is shown; it is also printed as the base amount ("底金").
     */
    public short baseScore;
    /**
     * Text placed before the winner's scoreA times baseScore on the winner panel.
     */
    public String label;
    /**
     * One Paint shared by every line; draw changes its size, colour and flags as it goes, so each
     * group of lines sets what it needs before drawing.
     */
    private Paint paint;
    /**
     * Four entries indexed by seat. roundA and roundB are a seat's name anchor, bidA is the
     * starting Y for seat 0's detail lines, and bidB is the running Y cursor that draw resets and
     * then advances on each call.
     */
    public GameState[] seats;
    public ArrayList spareList;
    public short laizi;
    public short laiziPi1;
    public short laiziPi2;
    public short laiziPi3;
    public boolean spareFlag;
    public boolean spareFlagR;
    public byte spareByteT;
    public byte spareByteU;
    public byte spareByteV;
    public byte spareByteW2;
    /** the results screen is shown */
    public boolean visible;
    /**
     * Taken from the RuleSet and used only to size the background sprite when it is first created.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * The order matters: screen size must be read from rules before the sprite is created, and the
     * seats must exist before their anchors are copied. Seat 0 gets its own X, Y and detail-start
     * Y. Seats 1 to 3 share rules.sideSeatX and differ only in Y, so they stand in one column.
     */
    public ZhanJiView(Context context, RuleSet rules) {
        this.controls = new ArrayList();
        this.paint = new Paint();
        this.screenWidth = 0f;
        this.screenHeight = 0f;
        this.finished = false;
        this.lineSpacing = 0f;

        this.label = "";
        // The capacity of 16 only presizes the lists; gangCount, not the list size, decides how
        // many entries draw reads.
        this.gangSeats = new ArrayList<>(16);
        this.gangTypes = new ArrayList<>(16);
        this.laizi = 0;
        this.laiziPi1 = 0;
        this.laiziPi2 = 0;
        this.laiziPi3 = 0;
        this.spareFlagR = false;
        this.spareList = new ArrayList(16);
        this.spareByteW2 = 0;

        this.context = context;
        this.screenWidth = rules.screenWidth;
        this.screenHeight = rules.screenHeight;

        if (this.background == null) {
            this.background = new DrawableSprite((short)((int)this.screenWidth), (short)((int)this.screenHeight), 0);
        }
        // The sprite's size is fixed at 980 by 760 whatever the RuleSet screen size, so the panel
        // does not scale with it.
        this.background.width = 980;
        this.background.height = 760;
        this.background.resId = R.drawable.zhanjibg2;

        this.beginButton = new RenderItem(700.0f, 818.0f, (short)8, R.drawable.zhanji_begin_normal, R.drawable.zhanji_begin_normal, R.drawable.zhanji_begin_disable);
        this.beginButton.resetDrawWidth();
        this.beginButton.resetDrawHeight();
        // Added before outButton, so any code walking controls reaches the begin button first.
        this.controls.add(this.beginButton);

        this.outButton = new RenderItem(1055.0f, 818.0f, (short)32, R.drawable.zhanji_out_normal, R.drawable.zhanji_out_normal, R.drawable.zhanji_out_disable);
        this.controls.add(this.outButton);

        // Every loop in draw runs its seat index from 0 to 3, so this array must keep exactly four
        // entries.
        if (this.seats == null) {
            this.seats = new GameState[4];
            for (byte i = 0; i < 4; ++i) {
                this.seats[i] = new GameState();
            }
        }
        this.lineSpacing = rules.lineSpacing;

        // Only seat 0 gets bidA. The no-winner layout starts seat 0's detail lines there, and the
        // winner layout starts the winner's detail lines there, below the lines drawn from roundB.
        this.seats[0].roundA = rules.seat0X;
        this.seats[0].roundB = rules.seat0Y;
        this.seats[0].bidA = rules.seat0DetailY;
        this.seats[1].roundA = rules.sideSeatX;
        this.seats[1].roundB = rules.seat1Y;
        this.seats[2].roundA = rules.sideSeatX;
        this.seats[2].roundB = rules.seat2Y;
        this.seats[3].roundA = rules.sideSeatX;
        this.seats[3].roundB = rules.seat3Y;
    }

    // 2 的 y 次方，y 不大于 0 时为 1
    private static int x_y(int y) {
        // Computes 2 to the power y as an int; computeGangScore uses it to turn a seat's mode into
        // a factor. For example y = 0 gives 1, y = 3 gives 1 << 3 = 8, and any y of 0 or less
        // gives 1. Java uses only the low five bits of a shift distance, so results are meaningful
        // for y from 0 to 30.
        int res = 1;
        if (y > 0) {
            res = 1 << y;
        }
        return res;
    }

    /** 杠分计算*/
    private long computeGangScore(byte seatindex, byte gangindex) {
        // Returns seat seatindex's signed share of gang number gangindex: positive when it
        // collects and negative when it pays. The branch depends on whether the seat's finished
        // flag is set and whether the seat made the gang. When the maker's index is 0 to 3, the
        // four seats' results for one gang add up to zero, because each payer's negative term
        // equals the term the maker adds for that payer.
        long res = 0;
        // Logged on every call; draw calls this once per seat and gang on each draw, so log volume
        // grows with gangCount.
        Logger.log("getGangScore --> zhanji[" + seatindex + " ].isZhuang=" + this.seats[seatindex].finished + " zhanji[" + seatindex + " ].laZhuangCount=" + this.seats[seatindex].mode + " roomtiaoshu=" + this.baseScore);

        //seatindex的手牌为庄家牌
        if (this.seats[seatindex].finished) {
            // The Byte from the list is unboxed, so values are compared, not objects. A flagged
            // seat that made the gang collects from the three others, each weighted by 2^mode.
            // Example: other modes 0, 1 and 0 give temp = 1 + 2 + 1 = 4; the seat's mode 1 gives
            // 2; with gangType 2 and baseScore 5 the result is 4*2*2*5 = 80.
            if (gangSeats.get(gangindex) == seatindex) {
                long temp = 0;
                //gangindex对应的玩家收钱
                for (byte i = 0; i < 4; i++) {
                    if (i != seatindex) {
                        temp += x_y(this.seats[i].mode);
                        Logger.log("getGangScore: i = " + i + ", x_y(2,zhanji[i].laZhuangCount)" + x_y(this.seats[i].mode) + ", res = " + temp);
                    }
                }
                res = temp * x_y(this.seats[seatindex].mode) * gangTypes.get(gangindex) * this.baseScore;
                Logger.log("getGangScore a: x_y(2,zhanji[gangSeat.get(gangindex)].laZhuangCount = " + x_y(this.seats[gangSeats.get(gangindex)].mode) + ",x_y(2,zhanji[seatindex].laZhuangCount)=" + x_y(this.seats[seatindex].mode) + ", gangType.get(gangindex)=" + this.gangTypes.get(gangindex) + ",roomtiaoshu=" + this.baseScore + ",res=" + res + ",gangindex=" + gangindex + ",seatindex=" + seatindex);
            } else {
                //玩家杠庄家的牌，付钱
                res = gangTypes.get(gangindex) * x_y(this.seats[seatindex].mode) * x_y(this.seats[gangSeats.get(gangindex)].mode) * this.baseScore;
                res = -res;
                Logger.log("getGangScore b: x_y(2,zhanji[gangSeat.get(gangindex)].laZhuangCount = " + x_y(this.seats[gangSeats.get(gangindex)].mode) + ",x_y(2,zhanji[seatindex].laZhuangCount)=" + x_y(this.seats[seatindex].mode) + ", gangType.get(gangindex)=" + this.gangTypes.get(gangindex) + ",roomtiaoshu=" + this.baseScore + ",res=" + res + ",gangindex=" + gangindex + ",seatindex=" + seatindex);
            }
        } else {
            //非庄家手牌
            if (gangSeats.get(gangindex) == seatindex) {
                //杠别人手里的牌
                for (byte i = 0; i < 4; i++) {
                    // An unflagged seat made the gang. Each other seat pays gangType*baseScore,
                    // raised by both 2^mode factors only when that payer is flagged. Example:
                    // gangType 1, baseScore 5, own mode 0, one flagged payer with mode 1: 1*1*2*5
                    // = 10, plus 5 from each of the other two = 20.
                    if (i != seatindex) {
                        if (this.seats[i].finished) {
                            res += gangTypes.get(gangindex) * x_y(this.seats[seatindex].mode) * x_y(this.seats[i].mode) * this.baseScore;
                        } else {
                            res += gangTypes.get(gangindex) * this.baseScore;
                        }
                    }
                }
                Logger.log("getGangScore c: x_y(2,zhanji[gangSeat.get(gangindex)].laZhuangCount = " + x_y(this.seats[gangSeats.get(gangindex)].mode) + ",x_y(2,zhanji[seatindex].laZhuangCount)=" + x_y(this.seats[seatindex].mode) + ", gangType.get(gangindex)=" + this.gangTypes.get(gangindex) + ",roomtiaoshu=" + this.baseScore + ",res=" + res + ",gangindex=" + gangindex + ",seatindex=" + seatindex);
            } else {
                //别人杠自己的牌
                if (this.seats[gangSeats.get(gangindex)].finished) {
                    res += gangTypes.get(gangindex) * x_y(this.seats[seatindex].mode) * x_y(this.seats[gangSeats.get(gangindex)].mode) * this.baseScore;
                    res = -res;
                } else {
                    res = -gangTypes.get(gangindex) * this.baseScore;
                }
                Logger.log("getGangScore d: x_y(2,zhanji[gangSeat.get(gangindex)].laZhuangCount = " + x_y(this.seats[gangSeats.get(gangindex)].mode) + ",x_y(2,zhanji[seatindex].laZhuangCount)=" + x_y(this.seats[seatindex].mode) + ", gangType.get(gangindex)=" + this.gangTypes.get(gangindex) + ",roomtiaoshu=" + this.baseScore + ",res=" + res + ",gangindex=" + gangindex + ",seatindex=" + seatindex);
            }
        }
        return res;
    }

    /**
     * Stored by the constructor and cleared by release; no other code here reads it.
     */
    private Context context;

    /**
     * Drops what the view holds. The background's resId is zeroed before the sprite reference is
     * cleared, and each button gets its own release call. After this, draw skips the null
     * background, then throws on the null seats inside its try and only logs.
     */
    public final void release() {
        if (this.background != null) {
            this.background.resId = 0;
            this.background = null;
        }
        if (this.beginButton != null) {
            this.beginButton.release();
            this.beginButton = null;
        }
        if (this.outButton != null) {
            this.outButton.release();
            this.outButton = null;
        }
        if (this.controls != null) {
            this.controls = null;
        }

        this.paint = null;
        this.seats = null;
        this.context = null;
    }


    /**
     * Renders the whole panel in one pass, inside a try so that any exception is logged and the
     * rest of that call's text is not drawn. The background goes first so every later line lies on
     * top of it.
     */
    public final void draw(android.graphics.Canvas canvas){
        try {
            if (this.background != null) {
                this.background.draw(canvas);
            }
            // All four scoreA values at zero count as a hand with no winner; this test can only
            // turn finished on.
            if (this.seats[0].scoreA == 0 && this.seats[1].scoreA == 0 && this.seats[2].scoreA == 0 && this.seats[3].scoreA == 0) {
                this.finished = true;
            }
            //黄庄时各玩家得分
            if (this.finished) {
                // Each seat's gang total, recomputed from scratch on every draw.
                long[] gangPoint_finished = new long[4];
                for (byte i = 0; i < 4; i++) {
                    //针对每个玩家都要打印
                    paint.setTextSize(34.0f);
                    paint.setColor(android.graphics.Color.YELLOW);
                    String name = this.seats[i].playerName;
                    canvas.drawText(name, this.seats[i].roundA, this.seats[i].roundB, paint);

                    paint.setTextSize(30.0f);
                    paint.setColor(android.graphics.Color.RED);
                    // setFlags replaces the whole flag set with anti-aliasing alone. On the first
                    // draw the name above was drawn with the Paint's initial flags.
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    // Seat 0 also shows the no-winner heading and the base amount on the two lines
                    // below its name. Its later lines start from bidA, not roundB, so where they
                    // fall relative to these two lines depends on the RuleSet's seat0DetailY.
                    if (i == 0) {
                        String strA = "黄庄";
                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].roundB + this.lineSpacing, paint);

                        strA = "底金：";
                        strA += this.baseScore;
                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].roundB + 2*this.lineSpacing, paint);
                    }
                    // Resets every seat's cursor on each pass, not only seat i's. Only seat i's
                    // cursor is advanced afterward in the pass, so the result matches resetting
                    // just that one.
                    for (byte j = 0; j < 4; j++) {
                        if (j == 0) {
                            this.seats[0].bidB = this.seats[0].bidA;
                        } else {
                            this.seats[j].bidB = this.seats[j].roundB;
                        }
                    }

                    // A flagged seat gets a "庄家" line, with "坐庄" beside it 100 px to the right
                    // when its mode is above 1. Otherwise a positive mode gets its own line; for
                    // example, mode 2 shows 拉庄2次.
                    if (this.seats[i].finished) {
                        String strA = "庄家";
                        this.seats[i].bidB += this.lineSpacing;
                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                        if (this.seats[i].mode > 1) {
                            strA = "坐庄";
                            canvas.drawText(strA, this.seats[i].roundA + 100, this.seats[i].bidB, paint);
                        }
                    } else {
                        if (this.seats[i].mode > 0) {
                            String strA = "拉庄";
                            strA += this.seats[i].mode;
                            strA += "次";
                            this.seats[i].bidB = (short) (this.seats[i].bidB + this.lineSpacing);
                            canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                        }
                    }
                    //打印杠分
                    for (byte k = 0; k < this.gangCount; k = (byte)(k + 1)) {
                        gangPoint_finished[i] += computeGangScore(i, k);
                    }
                    if (gangPoint_finished[i] != 0) {
                        String strA = "杠牌分： ";
                        strA += gangPoint_finished[i];
                        this.seats[i].bidB += this.lineSpacing;
                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                    }
                    // The final amount is the seat's elapsed value as given; nothing on this
                    // screen derives it.
                    String strB = "最终分：";
                    strB += this.seats[i].elapsed;
                    strB += "金币";
                    this.seats[i].bidB += this.lineSpacing;
                    canvas.drawText(strB, this.seats[i].roundA, this.seats[i].bidB, paint);
                }
            } else {
                // The first seat with started set is the winner. If the loop ends at 4, no seat
                // was found and seat 0's data is shown as the winner.
                byte winseatindex = 0;
                for (winseatindex = 0; winseatindex < 4; winseatindex += 1) {
                    if (this.seats[winseatindex].started) {
                        Logger.log("赢家座位号： " + winseatindex);
                        break;
                    }
                }
                //没有赢家时按0号座位显示
                if (winseatindex >= 4) {
                    winseatindex = 0;
                }
                paint.setTextSize(34.0f);
                paint.setColor(android.graphics.Color.YELLOW);

                String name = this.seats[winseatindex].playerName;
                // The winner's name always goes at seat 0's anchor, whatever the winner's seat, so
                // slot 0 on screen always holds the winner panel.
                canvas.drawText(name, this.seats[0].roundA, this.seats[0].roundB, paint);

                paint.setTextSize(30.0f);
                // The base-amount line sits one step below the name, while the detail lines below
                // it start from seat 0's bidA.
                short baseY = (short) (this.seats[0].roundB + this.lineSpacing);
                String strA = "底金: ";
                strA += this.baseScore;
                canvas.drawText(strA, this.seats[0].roundA, baseY, paint);

                short lineY = this.seats[0].bidA;
                // Unlike the loser columns, the winner panel puts "坐庄" on its own line below "庄家",
                // and each drawn line advances lineY afterward.
                if (this.seats[winseatindex].finished) {
                    strA = "庄家";
                    canvas.drawText(strA, this.seats[0].roundA, lineY, paint);
                    lineY += this.lineSpacing;
                    if (this.seats[winseatindex].mode > 1) {
                        strA = "坐庄";
                        canvas.drawText(strA, this.seats[0].roundA, lineY, paint);
                        lineY += this.lineSpacing;
                    }
                } else if (this.seats[winseatindex].mode > 0) {
                    strA = "拉庄";
                    strA += this.seats[winseatindex].mode;
                    strA += "次";
                    canvas.drawText(strA, this.seats[0].roundA, lineY, paint);
                    lineY += this.lineSpacing;
                }
                // Label, a space, then scoreA times baseScore; for example scoreA 3 and baseScore
                // 5 put 15 after the label. It is drawn without advancing lineY first, because
                // every earlier line already advanced after drawing.
                strA = this.label;
                strA += " ";
                strA += this.seats[winseatindex].scoreA * this.baseScore;
                if (strA != null) {
                    canvas.drawText(strA, this.seats[0].roundA, lineY, paint);
                }
                //总杠分
                long zongmogang = 0;
                // The winner's gang total, found the same way the loser columns find theirs, and
                // shown only when it is not zero.
                for (byte j = 0; j < this.gangCount; j = (byte)(j+1)) {
                    zongmogang += computeGangScore(winseatindex, j);
                }
                if (zongmogang != 0) {
                    strA = "杠牌分：";
                    strA += zongmogang;
                    lineY += this.lineSpacing;
                    canvas.drawText(strA, this.seats[0].roundA, lineY, paint);
                }

                // Multiplier and final amount follow on their own lines, each one step lower.
                strA = "倍率 ×";
                strA += this.multiplier;
                lineY += this.lineSpacing;
                canvas.drawText(strA, this.seats[0].roundA, lineY, paint);

                strA = "得分：";
                strA += this.seats[winseatindex].elapsed;
                strA += "金币";
                lineY += this.lineSpacing;
                canvas.drawText(strA, this.seats[0].roundA, lineY, paint);

                // Loser columns. Loser seat i goes to panel slot i+1 when i is below the winner's
                // seat, and to slot i otherwise, so with winner 2 seats 0, 1 and 3 land in slots
                // 1, 2 and 3. The slot's roundA, roundB and bidB place the text, while names,
                // flags and scores always come from seats[i].
                long[] gangPoint = new long[4];
                for (byte i = 0; i < 4; i++) {
                    if (i == winseatindex) {
                        Logger.log("赢家座位号：" + i);
                        continue;
                    }
                    //針對每個負家都要打印
                    paint.setTextSize(34.0f);
                    // Seat 0's name is green and the others white, so seat 0 stands out in
                    // whichever slot it lands.
                    if (i == 0) {
                        paint.setColor(android.graphics.Color.GREEN);
                    } else {
                        paint.setColor(android.graphics.Color.WHITE);
                    }
                    name = this.seats[i].playerName;
                    if (winseatindex == 0) {
                        canvas.drawText(name, this.seats[i].roundA, this.seats[i].roundB, paint);
                    } else if (winseatindex == 1) {
                        if (i == 0) {
                            canvas.drawText(name, this.seats[1].roundA, this.seats[1].roundB, paint);
                        } else {
                            canvas.drawText(name, this.seats[i].roundA, this.seats[i].roundB, paint);
                        }
                    } else if (winseatindex == 2) {
                        if (i == 0) {
                            canvas.drawText(name, this.seats[1].roundA, this.seats[1].roundB, paint);
                        } else if (i == 1) {
                            canvas.drawText(name, this.seats[2].roundA, this.seats[2].roundB, paint);
                        } else if (i == 3) {
                            canvas.drawText(name, this.seats[3].roundA, this.seats[3].roundB, paint);
                        }
                    } else if (winseatindex == 3) {
                        if (i == 0) {
                            canvas.drawText(name, this.seats[1].roundA, this.seats[1].roundB, paint);
                        } else if (i == 1) {
                            canvas.drawText(name, this.seats[2].roundA, this.seats[2].roundB, paint);
                        } else if (i == 2) {
                            canvas.drawText(name, this.seats[3].roundA, this.seats[3].roundB, paint);
                        }
                    }

                    //初始化
                    paint.setTextSize(30.0f);
                    // Resets the cursor of the slot this loser uses, following the mapping above.
                    // The empty branches are the winner's own index, which the continue has
                    // already skipped.
                    if (winseatindex == 0) {
                        this.seats[i].bidB = this.seats[i].roundB;
                    } else if (winseatindex == 1) {
                        if (i == 0) {
                            this.seats[1].bidB = this.seats[1].roundB;
                        } else if (i == 1) {

                        } else if (i == 2) {
                            this.seats[2].bidB = this.seats[2].roundB;
                        } else if (i == 3) {
                            this.seats[3].bidB = this.seats[3].roundB;
                        }
                    } else if (winseatindex == 2) {
                        if (i == 0) {
                            this.seats[1].bidB = this.seats[1].roundB;
                        } else if (i == 1) {
                            this.seats[2].bidB = this.seats[2].roundB;
                        } else if (i == 2) {

                        } else if (i == 3) {
                            this.seats[3].bidB = this.seats[3].roundB;
                        }
                    } else if (winseatindex == 3) {
                        if (i == 0) {
                            this.seats[1].bidB = this.seats[1].roundB;
                        } else if (i == 1) {
                            this.seats[2].bidB = this.seats[2].roundB;
                        } else if (i == 2) {
                            this.seats[3].bidB = this.seats[3].roundB;
                        } else if (i == 3) {

                        }
                    }

                    //打印庄家/拉庄
                    if (this.seats[i].finished) {
                        if (winseatindex == 0) {
                            strA = "庄家";
                            this.seats[i].bidB += this.lineSpacing;
                            canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                        } else if (winseatindex == 1) {
                            if (i == 0) {
                                strA = "庄家";
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {

                            } else if (i == 2) {
                                strA = "庄家";
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            } else if (i == 3) {
                                strA = "庄家";
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            }
                        } else if (winseatindex == 2) {
                            if (i == 0) {
                                strA = "庄家";
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                strA = "庄家";
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {

                            } else if (i == 3) {
                                strA = "庄家";
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            }
                        } else if (winseatindex == 3) {
                            if (i == 0) {
                                strA = "庄家";
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                strA = "庄家";
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {
                                strA = "庄家";
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            } else if (i == 3) {

                            }
                        }

                        // "坐庄" goes 80 px to the right on the same line as "庄家", so the cursor
                        // does not move.
                        if (this.seats[i].mode > 1) {
                            strA = "坐庄";
                            if (winseatindex == 0) {
                                canvas.drawText(strA, this.seats[i].roundA + 80, this.seats[i].bidB, paint);
                            } else if (winseatindex == 1) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 80, this.seats[1].bidB, paint);
                                } else if (i == 1) {

                                } else if (i == 2) {
                                    canvas.drawText(strA, this.seats[i].roundA + 80, this.seats[i].bidB, paint);
                                } else if (i == 3) {
                                    canvas.drawText(strA, this.seats[i].roundA + 80, this.seats[i].bidB, paint);
                                }
                            } else if (winseatindex == 2) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 80, this.seats[1].bidB, paint);
                                } else if (i == 1) {
                                    canvas.drawText(strA, this.seats[2].roundA + 80, this.seats[2].bidB, paint);
                                } else if (i == 2) {

                                } else if (i == 3) {
                                    canvas.drawText(strA, this.seats[3].roundA + 80, this.seats[3].bidB, paint);
                                }
                            } else if (winseatindex == 3) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 80, this.seats[1].bidB, paint);
                                } else if (i == 1) {
                                    canvas.drawText(strA, this.seats[2].roundA + 80, this.seats[2].bidB, paint);
                                } else if (i == 2) {
                                    canvas.drawText(strA, this.seats[3].roundA + 80, this.seats[3].bidB, paint);
                                } else if (i == 3) {

                                }
                            }
                        }
                    } else {
                        // An unflagged loser with a positive mode gets a "拉庄N次" line; for example,
                        // mode 1 shows 拉庄1次.
                        if (this.seats[i].mode > 0) {
                            strA = "拉庄";
                            strA += this.seats[i].mode;
                            strA += "次";
                            if (strA != null) {
                                if (winseatindex == 0) {
                                    this.seats[i].bidB += this.lineSpacing;
                                    canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                                } else if (winseatindex == 1) {
                                    if (i == 0) {
                                        this.seats[1].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                                    } else if (i == 1) {

                                    } else if (i == 2) {
                                        this.seats[i].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                                    } else if (i == 3) {
                                        this.seats[i].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                                    }
                                } else if (winseatindex == 2) {
                                    if (i == 0) {
                                        this.seats[1].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                                    } else if (i == 1) {
                                        this.seats[2].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                                    } else if (i == 2) {

                                    } else if (i == 3) {
                                        this.seats[3].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                                    }
                                } else if (winseatindex == 3) {
                                    if (i == 0) {
                                        this.seats[1].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                                    } else if (i == 1) {
                                        this.seats[2].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                                    } else if (i == 2) {
                                        this.seats[3].bidB += this.lineSpacing;
                                        canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                                    } else if (i == 3) {

                                    }
                                }
                            }
                        }
                    }

                    // Hand score for this loser: scoreA times baseScore, so scoreA -2 with
                    // baseScore 5 shows -10.
                    strA = "胡牌分: ";
                    strA += this.seats[i].scoreA * this.baseScore;
                    if (strA != null) {
                        if (winseatindex == 0) {
                            this.seats[i].bidB += this.lineSpacing;
                            canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                        } else if (winseatindex == 1) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {

                            } else if (i == 2) {
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            } else if (i == 3) {
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            }
                        } else if (winseatindex == 2) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {

                            } else if (i == 3) {
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            }
                        } else if (winseatindex == 3) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            } else if (i == 3) {

                            }
                        }
                    }

                    // The loop bound works out to gangCount, because the baseScore term is
                    // multiplied by zero.
                    byte gangIndex = 0;
                    while (gangIndex < baseScore * 0 + this.gangCount) {
                        gangPoint[i] += computeGangScore(i, gangIndex);
                        gangIndex = (byte)(gangIndex+1);
                    }
                    // The gang total shares the hand-score line, 220 px to the right, so the
                    // cursor is not advanced for it.
                    if (gangPoint[i] != 0) {
                        strA = "杠牌分：";
                        strA += gangPoint[i];
                        if (strA != null) {
                            if (winseatindex == 0) {
                                canvas.drawText(strA, this.seats[i].roundA + 220, this.seats[i].bidB, paint);
                            } else if (winseatindex == 1) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 220, this.seats[1].bidB, paint);
                                } else if (i == 1) {

                                } else if (i == 2) {
                                    canvas.drawText(strA, this.seats[i].roundA + 220, this.seats[i].bidB, paint);
                                } else if (i == 3) {
                                    canvas.drawText(strA, this.seats[i].roundA + 220, this.seats[i].bidB, paint);
                                }
                            } else if (winseatindex == 2) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 220, this.seats[1].bidB, paint);
                                } else if (i == 1) {
                                    canvas.drawText(strA, this.seats[2].roundA + 220, this.seats[2].bidB, paint);
                                } else if (i == 2) {

                                } else if (i == 3) {
                                    canvas.drawText(strA, this.seats[3].roundA + 220, this.seats[3].bidB, paint);
                                }
                            } else if (winseatindex == 3) {
                                if (i == 0) {
                                    canvas.drawText(strA, this.seats[1].roundA + 220, this.seats[1].bidB, paint);
                                } else if (i == 1) {
                                    canvas.drawText(strA, this.seats[2].roundA + 220, this.seats[2].bidB, paint);
                                } else if (i == 2) {
                                    canvas.drawText(strA, this.seats[3].roundA + 220, this.seats[3].bidB, paint);
                                } else if (i == 3) {

                                }
                            }
                        }
                    }

                    // The last line shows the loser's elapsed value with the coin unit, one step
                    // below the hand-score line.
                    strA = "得分：";
                    strA += this.seats[i].elapsed;
                    strA += "金币";
                    if (strA != null) {
                        if (winseatindex == 0) {
                            this.seats[i].bidB += this.lineSpacing;
                            canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                        } else if (winseatindex == 1) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {

                            } else if (i == 2) {
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            } else if (i == 3) {
                                this.seats[i].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[i].roundA, this.seats[i].bidB, paint);
                            }
                        } else if (winseatindex == 2) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {

                            } else if (i == 3) {
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            }
                        } else if (winseatindex == 3) {
                            if (i == 0) {
                                this.seats[1].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[1].roundA, this.seats[1].bidB, paint);
                            } else if (i == 1) {
                                this.seats[2].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[2].roundA, this.seats[2].bidB, paint);
                            } else if (i == 2) {
                                this.seats[3].bidB += this.lineSpacing;
                                canvas.drawText(strA, this.seats[3].roundA, this.seats[3].bidB, paint);
                            } else if (i == 3) {

                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            // Logs the exception and returns; whatever was drawn before it stays on the canvas.
            Logger.log("Exception in printZhanJi err:" + err.toString());
        }
    }
}
