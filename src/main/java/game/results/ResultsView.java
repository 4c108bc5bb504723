/*
 * Shows an end-of-hand results panel for four seats. The constructor builds four PlayerRecord
 * objects from the given TableState names and points and reads their screen positions from
 * dimension resources. parseResults then decodes a byte message into those records and into the
 * winner, zhuang, base score and label fields. drawScores draws either a per-seat layout, when
 * showTotal is set, or a winner-first layout, and drawFrame draws the begin button with an
 * outline. The expected order is construct, then parseResults, then the draw calls, with release
 * last, because release nulls the records, paint and sprites the draw methods read.
 */
package game.results;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixdato.mahjong.R;

import com.util.Logger;
import app.log.MediaHelper;
import app.model.sprite.Sprite;
import app.model.table.TableState;
import app.render.RenderItem;

import java.util.ArrayList;
import java.util.List;

public final class ResultsView
{
    /**
     * Multiplier for every points value drawn as a score line; parseResults sets it from the
     * message, and it is 0 until then.
     */
    public int baseScore;
    /**
     * Label read from the message and drawn before the winner's huCount, as in "label: 3"; it is
     * null before parseResults, and String.valueOf renders that as "null".
     */
    public String huName;
    /**
     * Exactly four records indexed by seat 0 to 3, created in the constructor; in the winner
     * layout, records 1 to 3 also serve as screen slots whose left, top and lastTop hold other
     * seats' text.
     */
    public PlayerRecord[] players;
    /**
     * Set by parseResults when the message's flag byte equals 1; it selects the per-seat branch of
     * drawScores.
     */
    public boolean showTotal;
    public boolean showHuang;
    /**
     * Holds beginButton as its only element, so get(0) in drawFrame returns that same item.
     */
    public List buttons;
    public Sprite background;
    public RenderItem beginButton;
    private Context context;
    private Paint paint;
    /**
     * Vertical step between stacked text lines, read from the zhanji_height3 dimension; each
     * advance of y or lastTop adds it once and truncates the result to short.
     */
    private float lineHeight;
    private float originLeft;
    private float originTop;
    /**
     * Size of the area outlined by frameImage; drawFrame pads it by 22 horizontally and 8
     * vertically, giving 211 by 102.
     */
    private short dialogWidth;
    private short dialogHeight;
    private Sprite frameImage;
    /**
     * -1 until parsed; drawScores adds a "天胡" line for 1, a "地胡" line for 2, and nothing for any
     * other value.
     */
    public byte skyHuType;
    /**
     * Record index of the winning seat after mapping by MediaHelper.mapLevel; it is -1 until
     * parsed, and the winner layout indexes players with it, so -1 throws inside drawScores and
     * its catch only logs the error.
     */
    public byte winSeat;
    /**
     * Mapped record index that drawScores compares with each seat to add the "庄家" line; -1 until
     * parsed, which matches no seat.
     */
    public byte zhuangSeat;

    /**
     * Precondition: tableStates holds at least four entries, whose name and points are copied into
     * the four records' name and gold. Only seat positions are read here; lastTop stays 0 until
     * drawScores sets it.
     */
    public ResultsView(Context context, TableState[] tableStates)
    {
        this.buttons = new ArrayList();
        this.paint = new Paint();

        this.lineHeight = 0.0F;
        this.originLeft = 0.0F;
        this.originTop = 0.0F;
        this.skyHuType = -1;
        this.winSeat = -1;
        this.zhuangSeat = -1;
        this.context = context;
        Resources resources = this.context.getResources();
        this.originLeft = resources.getDimension(R.dimen.zhanjibg_left);
        this.originTop = resources.getDimension(R.dimen.zhanjibg_top);
        // background is null on a new object, so a sprite is always created here from the origin
        // dimensions truncated to short, with 0 as its third argument and its drawable assigned
        // just below.
        if (this.background == null) {
            this.background = new Sprite((short)(int)this.originLeft, (short)(int)this.originTop, 0);
        }

        this.background.srcWidth = 980;
        this.background.srcHeight = 760;
        this.background.resId = R.drawable.zhanjibg2;
        // Also null on a new object, so four fresh records are made; a TableState array with fewer
        // than four entries throws ArrayIndexOutOfBoundsException here.
        if (this.players == null) {
            this.players = new PlayerRecord[4];
            for (byte b = 0; b < 4; b = (byte)(b + 1)) {
                this.players[b] = new PlayerRecord();

                this.players[b].name = tableStates[b].name;
                this.players[b].gold = tableStates[b].points;
            }

        }

        // Placed at the fixed coordinates 883, 818 rather than at dimension resources like the
        // text positions; it becomes the sole entry of buttons.
        this.beginButton = new RenderItem(883.0F, 818.0F, (short)32, R.drawable.zhanji_begin_normal, R.drawable.zhanji_begin_normal, R.drawable.zhanji_begin_disable);
        this.buttons.add(this.beginButton);
        this.dialogWidth = 189;
        this.dialogHeight = 94;
        this.lineHeight = resources.getDimension(R.dimen.zhanji_height3);
        // Record 0 is the winner's slot in the winner layout, so it is the only record given
        // otherTop, the y where the winner's detail lines start below the name and base score.
        this.players[0].left = (short)(int)resources.getDimension(R.dimen.zhanji_player0na_left);
        this.players[0].top = (short)(int)resources.getDimension(R.dimen.zhanji_player0na_top);
        this.players[0].otherTop = (short)(int)resources.getDimension(R.dimen.zhanji_player0other_top);
        // Records 1 to 3 share the player1na_left x and differ only in top, stacking the other
        // seats' slots in one column.
        this.players[1].left = (short)(int)resources.getDimension(R.dimen.zhanji_player1na_left);
        this.players[1].top = (short)(int)resources.getDimension(R.dimen.zhanji_player1na_top);
        this.players[2].left = (short)(int)resources.getDimension(R.dimen.zhanji_player1na_left);
        this.players[2].top = (short)(int)resources.getDimension(R.dimen.zhanji_player2na_top);
        this.players[3].left = (short)(int)resources.getDimension(R.dimen.zhanji_player1na_left);
        this.players[3].top = (short)(int)resources.getDimension(R.dimen.zhanji_player3na_top);
        // frameImage is also null on a new object, so the outline sprite is created with opt_kuang
        // passed as its third argument.
        if (this.frameImage == null)
            this.frameImage = new Sprite((short)0, (short)0, R.drawable.opt_kuang);
    }

    /**
     * Drops every reference the view holds: sprite resource ids are set to 0, the begin button is
     * released, and each record's gang list is emptied before the record is nulled. A second call
     * finds every field null and does nothing. Afterwards drawFrame throws NullPointerException,
     * and drawScores logs its exception instead of drawing.
     */
    public final void release()
    {
        if (this.background != null) {
            this.background.resId = 0;
            this.background = null;
        }

        if (this.beginButton != null) {
            this.beginButton.release();
            this.beginButton = null;
        }

        if (this.buttons != null) {
            this.buttons = null;
        }

        if (this.frameImage != null) {
            this.frameImage.resId = 0;
            this.frameImage = null;
        }

        this.paint = null;
        this.context = null;
        // The loop expects all four records to be non-null, which holds for the records the
        // constructor makes.
        if (null != this.players) {
            for (byte b = 0; b < 4; b = (byte)(b + 1)) {
                PlayerRecord player = this.players[b];
                if (null != player.gangs) {
                    if (!player.gangs.isEmpty()) {
                        player.gangs.clear();
                    }
                    player.gangs = null;
                }
                player.name = "";
                this.players[b] = null;
            }
            this.players = null;
        }
    }

    /**
     * Draws one frame of the results panel. With showTotal set, each seat's block is drawn at its
     * own record position; otherwise the winner's block fills slot 0 and the other seats fill
     * slots 1 to 3. Each slot's lastTop is reset from its top on every call, so repeated calls
     * draw the same layout.
     */
    public final void drawScores(Canvas canvas)
    {
        try
        {
            if (null != this.background) {
                this.background.draw(canvas);
            }
            if (this.showTotal) {
                for (byte seat = 0; seat < 4; seat = (byte)(seat + 1)) {
                    // Paint state carries over between draws, so size and color are set again for
                    // each name; as an ARGB int, -256 is opaque yellow.
                    this.paint.setTextSize(34.0F);
                    this.paint.setColor(-256);
                    canvas.drawText(this.players[seat].name, this.players[seat].left, this.players[seat].top, this.paint);

                    // -65536 is opaque red as an ARGB int; flag value 1 is Paint.ANTI_ALIAS_FLAG,
                    // and setFlags replaces any other flags rather than adding to them.
                    this.paint.setTextSize(30.0F);
                    this.paint.setColor(-65536);
                    this.paint.setFlags(1);
                    // Each line sits lineHeight below the previous one; for example, top 300 and
                    // lineHeight 40 put "黄庄" at 340 and the score line at 380.
                    short y = (short)(int)(this.players[seat].top + this.lineHeight);
                    canvas.drawText("黄庄", this.players[seat].left, y, this.paint);
                    y = (short)(int)(y + this.lineHeight);
                    // The literal 0 is concatenated here, so every seat shows "最终分：0金币" whatever
                    // its gold or points.
                    canvas.drawText("最终分：" + 0 + "金币", this.players[seat].left, y, this.paint);
                }
            }
            else
            {
                // Precondition: winSeat is a record index from 0 to 3. Whatever the winning seat,
                // its name and details are drawn at record 0's left and top.
                byte winner = this.winSeat;
                this.paint.setTextSize(34.0F);
                this.paint.setColor(-256);

                canvas.drawText(this.players[winner].name, this.players[0].left, this.players[0].top, this.paint);
                this.paint.setTextSize(30.0F);
                short y = (short)(int)(this.players[0].top + this.lineHeight);
                canvas.drawText("底分: " + this.baseScore, this.players[0].left, y, this.paint);
                // Detail lines after the base score restart at otherTop rather than continuing
                // from y. Each optional line below is drawn at y and moves y down only when it is
                // drawn, so absent lines leave no gap.
                y = this.players[0].otherTop;

                if (this.zhuangSeat == winner) {
                    canvas.drawText("庄家", this.players[0].left, y, this.paint);
                    y = (short)(int)(y + this.lineHeight);
                }

                if (2 == this.players[winner].pullType) {
                    canvas.drawText("拉庄", this.players[0].left, y, this.paint);
                    y = (short)(int)(y + this.lineHeight);
                }

                // The built string is never null, so the check below always passes. This label
                // line is drawn at the current y without advancing it, and each later line
                // advances before it draws.
                String winnerHuText = new StringBuilder(String.valueOf(this.huName)).append(": ").append(this.players[winner].huCount).toString();
                if (null != winnerHuText) {
                    canvas.drawText(winnerHuText, this.players[0].left, y, this.paint);
                }

                if (1 == this.skyHuType) {
                    y = (short)(int)(y + this.lineHeight);
                    canvas.drawText("天胡", this.players[0].left, y, this.paint);
                } else if (2 == this.skyHuType) {
                    y = (short)(int)(y + this.lineHeight);
                    canvas.drawText("地胡", this.players[0].left, y, this.paint);
                }

                // Sums the winner's gang scores as longs; for example, scores 2, -1 and 3 give 4.
                // The line is skipped when the sum is 0, including when the list is empty.
                long gangTotal = 0L;
                int i = this.players[winner].gangs.size();

                for (int j = 0; j < i; j++) {
                    GangEntry gang = (GangEntry)this.players[winner].gangs.get(j);
                    gangTotal += gang.getScore();
                }

                if (gangTotal != 0L) {
                    y = (short)(int)(y + this.lineHeight);
                    canvas.drawText("杠牌分：" + gangTotal, this.players[0].left, y, this.paint);
                }
                y = (short)(int)(y + this.lineHeight);
                // points is a long, so the product is computed in long arithmetic; for example,
                // points -3 with baseScore 5 prints "得分：-15积分".
                canvas.drawText("得分：" + this.players[winner].points * this.baseScore + "积分", this.players[0].left, y, this.paint);

                // Per-seat gang sums for the non-winning seats, zero-filled by Java and indexed by
                // seat rather than by slot; the winner's entry stays 0.
                long[] gangTotals = new long[4];

                // the other seats fill the remaining slots in seat order after the winner
                for (byte seat = 0; seat < 4; seat++) {
                    long total;
                    GangEntry entry;
                    if (seat == winner) {
                        Logger.log("赢家座位号：" + winner);
                        continue;
                    }
                    this.paint.setTextSize(34.0F);
                    // Seat 0's name is drawn in opaque green (-16711936) and any other seat's in
                    // white (-1).
                    if (seat == 0)
                        this.paint.setColor(-16711936);
                    else {
                        this.paint.setColor(-1);
                    }
                    String name = this.players[seat].name;

                    // Each non-winning seat goes to slot seat + 1 when its seat is below the
                    // winner's and to slot seat when above, which these branches spell out case by
                    // case. For example, with winner 2, seat 0 uses record 1, seat 1 uses record 2
                    // and seat 3 uses record 3.
                    if (winner == 0) {
                        canvas.drawText(name, this.players[seat].left, this.players[seat].top, this.paint);
                    } else if (winner == 1) {
                        if (seat == 0) {
                            canvas.drawText(name, this.players[1].left, this.players[1].top, this.paint);
                        }
                        else canvas.drawText(name, this.players[seat].left, this.players[seat].top, this.paint);

                    }
                    else if (winner == 2) {
                        if (seat == 0)
                            canvas.drawText(name, this.players[1].left, this.players[1].top, this.paint);
                        else if (seat == 1) {
                            canvas.drawText(name, this.players[2].left, this.players[2].top, this.paint);
                        }
                        else if (seat == 3)
                            canvas.drawText(name, this.players[3].left, this.players[3].top, this.paint);
                    }
                    else if (winner == 3) {
                        if (seat == 0)
                            canvas.drawText(name, this.players[1].left, this.players[1].top, this.paint);
                        else if (seat == 1) {
                            canvas.drawText(name, this.players[2].left, this.players[2].top, this.paint);
                        }
                        else if (seat == 2) {
                            canvas.drawText(name, this.players[3].left, this.players[3].top, this.paint);
                        }
                    }

                    this.paint.setTextSize(30.0F);

                    // Resets the target slot's lastTop to its name line on each call, so the lines
                    // below stack from the name instead of from the previous frame's last line.
                    // The cursor lives in the slot's record, not the seat's: with winner 1, seat 0
                    // writes into record 1's lastTop.
                    if (winner == 0)
                        this.players[seat].lastTop = this.players[seat].top;
                    else if (winner == 1) {
                        switch (seat) {
                            case 0:
                                this.players[1].lastTop = this.players[1].top;
                                break;
                            case 2:
                                this.players[2].lastTop = this.players[2].top;
                                break;
                            case 3:
                                this.players[3].lastTop = this.players[3].top;
                        }
                    } else if (winner == 2) {
                        switch (seat) {
                            case 0:
                                this.players[1].lastTop = this.players[1].top;
                                break;
                            case 1:
                                this.players[2].lastTop = this.players[2].top;
                                break;
                            case 3:
                                this.players[3].lastTop = this.players[3].top;
                        }
                    } else if (winner == 3) {
                        switch (seat) {
                            case 0:
                                this.players[1].lastTop = this.players[1].top;
                                break;
                            case 1:
                                this.players[2].lastTop = this.players[2].top;
                                break;
                            case 2:
                                this.players[3].lastTop = this.players[3].top;
                        }
                    }
                    // Adds "庄家" under the name when this seat equals zhuangSeat; like each later
                    // line, it first moves the slot's lastTop down by lineHeight and then draws
                    // there.
                    if (seat == this.zhuangSeat) {
                        if (winner == 0) {
                            this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                            canvas.drawText("庄家", this.players[seat].left, this.players[seat].lastTop, this.paint);
                        }
                        else if (winner == 1) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else {
                                this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[seat].left, this.players[seat].lastTop, this.paint);
                            }
                        }
                        else if (winner == 2) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 3) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                        }
                        else if (winner == 3) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 2) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText("庄家", this.players[3].left, this.players[3].lastTop, this.paint);
                            }

                        }

                    }

                    // A pullType of 2 adds a "拉庄" line in the same slot and advances lastTop the
                    // same way.
                    if (2 == this.players[seat].pullType) {
                        if (winner == 0) {
                            this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                            canvas.drawText("拉庄", this.players[seat].left, this.players[seat].lastTop, this.paint);
                        }
                        else if (winner == 1) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else {
                                this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[seat].left, this.players[seat].lastTop, this.paint);
                            }
                        }
                        else if (winner == 2) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 3) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                        }
                        else if (winner == 3) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 2) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText("拉庄", this.players[3].left, this.players[3].lastTop, this.paint);
                            }

                        }

                    }

                    // The hu score line shows the seat's signed huCount; it is drawn for each
                    // non-winning seat, since the concatenated string is never null.
                    String huScoreText = "胡牌分: " + this.players[seat].huCount;
                    if (null != huScoreText) {
                        if (winner == 0) {
                            this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                            canvas.drawText(huScoreText, this.players[seat].left, this.players[seat].lastTop, this.paint);
                        }
                        else if (winner == 1) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else {
                                this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[seat].left, this.players[seat].lastTop, this.paint);
                            }
                        }
                        else if (winner == 2) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 3) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                        }
                        else if (winner == 3)
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 2) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText(huScoreText, this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                    }

                    // i is reused here for this seat's gang count; the winner's count it held
                    // earlier is not read again.
                    i = this.players[seat].gangs.size();

                    // Accumulates the byte scores into gangTotals[seat]; for example, entries
                    // scored -2 and -2 give -4.
                    for (short k = 0; k < i; k = (short)(k + 1)) {
                        total = gangTotals[seat];
                        entry = (GangEntry)this.players[seat].gangs.get(k);
                        gangTotals[seat] = (total + entry.getScore());
                    }

                    // The gang total shares the hu score line: it is drawn 250 pixels to the right
                    // at the current lastTop without advancing it, and only when the total is
                    // nonzero.
                    if (gangTotals[seat] != 0L) {
                        String gangText = "杠牌分：" + gangTotals[seat];
                        if (null != gangText) {
                            if (winner == 0) {
                                canvas.drawText(gangText, this.players[seat].left + 250, this.players[seat].lastTop, this.paint);
                            }
                            else if (winner == 1) {
                                if (seat == 0)
                                    canvas.drawText(gangText, this.players[1].left + 250, this.players[1].lastTop, this.paint);
                                else {
                                    canvas.drawText(gangText, this.players[seat].left + 250, this.players[seat].lastTop, this.paint);
                                }
                            }
                            else if (winner == 2) {
                                if (seat == 0) {
                                    canvas.drawText(gangText, this.players[1].left + 250, this.players[1].lastTop, this.paint);
                                } else if (seat == 1) {
                                    canvas.drawText(gangText, this.players[2].left + 250, this.players[2].lastTop, this.paint);
                                } else if (seat == 3) {
                                    canvas.drawText(gangText, this.players[3].left + 250, this.players[3].lastTop, this.paint);
                                }
                            }
                            else if (winner == 3) {
                                if (seat == 0) {
                                    canvas.drawText(gangText, this.players[1].left + 250, this.players[1].lastTop, this.paint);
                                } else if (seat == 1) {
                                    canvas.drawText(gangText, this.players[2].left + 250, this.players[2].lastTop, this.paint);
                                } else if (seat == 2) {
                                    canvas.drawText(gangText, this.players[3].left + 250, this.players[3].lastTop, this.paint);
                                }

                            }

                        }

                    }

                    // The score line follows one lineHeight below the hu score line and shows
                    // points times baseScore.
                    String scoreText = "得分：" + this.players[seat].points * this.baseScore + "积分";
                    if (null != scoreText) {
                        if (winner == 0) {
                            this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                            canvas.drawText(scoreText, this.players[seat].left, this.players[seat].lastTop, this.paint);
                        }
                        else if (winner == 1) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else {
                                this.players[seat].lastTop = (short)(int)(this.players[seat].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[seat].left, this.players[seat].lastTop, this.paint);
                            }
                        }
                        else if (winner == 2) {
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 3) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                        }
                        else if (winner == 3)
                            if (seat == 0) {
                                this.players[1].lastTop = (short)(int)(this.players[1].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[1].left, this.players[1].lastTop, this.paint);
                            } else if (seat == 1) {
                                this.players[2].lastTop = (short)(int)(this.players[2].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[2].left, this.players[2].lastTop, this.paint);
                            } else if (seat == 2) {
                                this.players[3].lastTop = (short)(int)(this.players[3].lastTop + this.lineHeight);
                                canvas.drawText(scoreText, this.players[3].left, this.players[3].lastTop, this.paint);
                            }
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception while drawing, such as the index from an unparsed winSeat of -1 or
            // fields nulled by release, ends this frame's drawing early and is only logged;
            // whatever was drawn before it stays on the canvas.
            Logger.log("Exception in printZhanJi err:" + e.toString());
        }
    }

    /**
     * Decodes a result message in this order: a gang count; that many type and value byte pairs; a
     * player count; for each player a pull type, a signed huCount, signed points and a list of
     * signed gang scores; then a base score, a string and four flag bytes. Each read is
     * bounds-checked first, and a short message returns early. The view-level fields are assigned
     * only at the end, so an early return leaves them unchanged while some records may already be
     * updated.
     */
    public final void parseResults(byte[] message)
    {
        // Read cursor; byte 0 is consumed separately as the gang count, so reading starts at 1.
        int i = 1;

        if (!hasBytes(message, 0, 1)) {
            Logger.log("zhanji--dealmsg--message too short");
            return;
        }
        // Java bytes are signed, so a count byte of 0x80 or above reads as negative and the loop
        // below runs zero times.
        byte gangCount = message[0];
        Logger.log("zhanji--dealmsg--gangNum=" + gangCount);
        for (byte gangIndex = 0; gangIndex < gangCount; gangIndex = (byte)(gangIndex + 1)) {
            if (!hasBytes(message, i, 2)) {
                Logger.log("zhanji--dealmsg--message too short");
                return;
            }
            byte gangType = message[(i++)];
            byte gangValue = message[(i++)];
            // Every pair is appended as a new GangEntry to all four records, so each record gets
            // one entry per pair in message order, added after any entries already in its list. A
            // value byte of -3 is stored as 253 by setValue.
            for (byte p = 0; p < 4; p = (byte)(p + 1)) {
                GangEntry entry = new GangEntry();
                entry.setType(gangType);
                entry.setValue(gangValue);
                this.players[p].gangs.add(entry);
                Logger.log("zhanji--dealmsg--type=" + entry.getType() + " value=" + entry.getValue());
            }
        }

        if (!hasBytes(message, i, 1)) {
            Logger.log("zhanji--dealmsg--message too short");
            return;
        }
        // The player count follows the last pair; like the gang count, a byte of 0x80 or above
        // gives zero iterations.
        byte playerCount = message[(i++)];

        Logger.log("zhanji--dealmsg--pNum=" + playerCount);
        // The loop index, not a byte from the message, is mapped through MediaHelper.mapLevel to
        // pick the record; a result outside the players array stops parsing.
        for (byte index = 0; index < playerCount; index = (byte)(index + 1)) {
            byte recordIndex = MediaHelper.mapLevel(index);
            if (recordIndex < 0 || recordIndex >= this.players.length || this.players[recordIndex] == null) {
                Logger.log("zhanji--dealmsg--seat out of range: " + recordIndex);
                return;
            }
            // These 12 bytes cover the fixed part of one player: pull type 1, huCount 4, its sign
            // flag 1, points 4, its sign flag 1, and the gang score count 1.
            if (!hasBytes(message, i, 12)) {
                Logger.log("zhanji--dealmsg--message too short");
                return;
            }

            this.players[recordIndex].pullType = message[(i++)];
            Logger.log("zhanji[" + recordIndex + "].lzType: " + this.players[recordIndex].pullType);
            // If readIntLE returns 7 and the next byte is 1, huCount becomes -7; any other flag
            // value leaves the sign as read.
            this.players[recordIndex].huCount = MediaHelper.readIntLE(message, i);
            i += 4;

            // a following flag of 1 marks a negative value
            if (message[(i++)] == 1) {
                this.players[recordIndex].huCount *= -1;
            }

            // points receives the int read here, widened to long, and is negated the same way when
            // its flag byte is 1.
            this.players[recordIndex].points = MediaHelper.readIntLE(message, i);
            i += 4;

            if (message[(i++)] == 1) {
                this.players[recordIndex].points *= -1L;
            }

            // This count needs no separate bounds check, because the 12-byte check above already
            // covered it.
            byte playerGangCount = message[(i++)];
            Logger.log("zhanji--dealmsg--index=" + i);
            Logger.log("zhanji--dealmsg--gangNum=" + playerGangCount);
            // Each score arrives as a value byte followed by a sign byte; for example, 3 followed
            // by 1 stores -3. A score whose index k has no matching GangEntry is read and
            // discarded, which keeps the cursor aligned.
            for (byte k = 0; k < playerGangCount; k = (byte)(k + 1)) {
                if (!hasBytes(message, i, 2)) {
                    Logger.log("zhanji--dealmsg--message too short");
                    return;
                }
                byte score = message[(i++)];
                byte sign = message[(i++)];
                if (sign == 1) {
                    score = (byte)(score * -1);
                }
                if (k < this.players[recordIndex].gangs.size()) {
                    ((GangEntry)this.players[recordIndex].gangs.get(k)).setScore(score);
                }
            }
        }

        if (!hasBytes(message, i, 4)) {
            Logger.log("zhanji--dealmsg--message too short");
            return;
        }
        int base = MediaHelper.readIntLE(message, i);
        i += 4;

        short byteHigh = MediaHelper.findStringLength(message, i);
        short length = byteHigh;
        // The check asks for the string's length plus the 4 flag bytes that follow it, so the
        // reads below stay inside the array; a length of 0 or less stops parsing.
        if (length <= 0 || !hasBytes(message, i, length + 4)) {
            Logger.log("zhanji--dealmsg--message too short");
            return;
        }

        // readGbkString is passed length - 1, while the cursor advances by the full length.
        String huStr = MediaHelper.readGbkString(message, i, length - 1);
        i += length;

        byte isHuang = message[(i++)];
        byte isTianHu = message[(i++)];
        // The winning and zhuang seats pass through mapLevel like the player indices, so they
        // index players the same way; isHuang and isTianHu are kept as raw bytes.
        byte huSeat = MediaHelper.mapLevel(message[(i++)]);
        byte zhuang = MediaHelper.mapLevel(message[(i++)]);

        Logger.log("zhanji--dealmsg--base=" + base + " huStr=" + huStr + " isHuang=" + isHuang + " isTianHu=" + isTianHu + " huSeat=" + huSeat + " zhuang=" + zhuang);

        this.baseScore = base;
        this.zhuangSeat = zhuang;
        this.huName = huStr;
        this.skyHuType = isTianHu;
        this.winSeat = huSeat;
        // Only a flag byte of exactly 1 selects the per-seat layout; any other value selects the
        // winner layout.
        this.showTotal = (isHuang == 1);
    }

    /**
     * Checks that count bytes starting at offset fit inside message, comparing offset with length
     * - count so that offset + count cannot overflow. For example, with length 10 and offset 8,
     * count 2 passes and count 3 fails; a null message fails.
     */
    private static boolean hasBytes(byte[] message, int offset, int count)
    {
        return message != null && offset >= 0 && count >= 0 && offset <= message.length - count;
    }

    /**
     * Draws the begin button's current image at the position of the first element of buttons.
     * While the button is visible, it also outlines it with frameImage placed 11 pixels left and 4
     * pixels above, sized dialogWidth + 22 by dialogHeight + 8. Nothing here catches exceptions,
     * so it must be called before release.
     */
    public final void drawFrame(Canvas canvas)
    {
        RenderItem.drawItem(canvas, this.beginButton.getValue(), ((RenderItem)this.buttons.get(0)).getX(), ((RenderItem)this.buttons.get(0)).getY());
        if (this.beginButton.visible)
            this.frameImage.drawScaled(canvas, ((RenderItem)this.buttons.get(0)).getX() - 11.0F, ((RenderItem)this.buttons.get(0)).getY() - 4.0F, (short)(this.dialogWidth + 22), (short)(this.dialogHeight + 8));
    }
}
