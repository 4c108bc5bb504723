/*
 * Draws a match button whose label cycles every five seconds through two fixed labels and a third
 * slot that holds the phase name and remaining time. setMatchTip sets the phase name. setLeftTime
 * starts a CountdownTimer with this object as its listener, and onTick rewrites the third slot as
 * the timer reports seconds. drawInfo is called per frame: it advances the label cycle, then
 * paints the button image, the option frame when the item is visible, and the current label.
 */
package app.game.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.countdown.CountdownListener;
import app.countdown.CountdownTimer;
import com.util.Logger;
import app.model.sprite.Sprite;
import app.render.RenderItem;

import com.ixdato.mahjong.R;
import com.util.Renderer;

import java.sql.Date;
import java.text.SimpleDateFormat;

public final class MatchRuleButton implements CountdownListener {

    // 按钮上显示内容的切换
    public long lastSwitchTime;
    public String[] texts = new String[3];
    /**
     * Index into texts of the label being shown; empty entries are skipped when advancing.
     */
    public byte textIndex = 0;
    public boolean switchStarted = false;

    public boolean pressed = false;
    // 倒计时
    private byte tickCount = 0;
    /**
     * Phase name shown in the third label, set by setMatchTip; while it is empty, the countdown
     * text uses a fixed prefix instead.
     */
    private String phaseName = "";
    private CountdownTimer timer;

    public RenderItem ruleButton;
    private Paint paint;
    private Sprite optionSprite;

    public MatchRuleButton() {
        // 文本框
        ruleButton = new RenderItem(200, 15, (short) (512 | 1), R.drawable.sign_up_normal, R.drawable.sign_up_normal, R.drawable.sign_up_normal);
        ruleButton.resetDrawWidth();
        ruleButton.resetDrawHeight();
        ruleButton.setFlagged(true);
        ruleButton.setIndex((byte) 2);

        // texts[2] starts empty, so the cycle alternates between the first two labels until a
        // phase name or time is set.
        texts[0] = "排行榜";
        texts[1] = "赛制";
        texts[2] = "";
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(41);

        if (optionSprite == null) {
            optionSprite = new Sprite((short) 0, (short) 0, R.drawable.opt_kuang);
        }
    }

    public final void release() {
        if (ruleButton != null) {
            ruleButton = null;
        }
        // texts goes away below, so the countdown that writes into it stops first
        if (timer != null) timer.stop();
        paint = null;
        texts = null;
    }

    /**
     * Only positive times start or restart the timer, and the timer is created once and then
     * reused. The label is set right away because onTick waits 20 calls before reformatting: 125
     * seconds shows as 02:05.
     */
    public final void setLeftTime(int time) {
        if (time > 0) {
            if (timer == null) {
                timer = new CountdownTimer();
                timer.setListener(this);
            }
            timer.remainingSeconds = time;
            timer.start();

            // The seconds become a date that many milliseconds after the epoch, and the mm:ss
            // pattern keeps only its minutes and seconds.
            long _time = time * 1000;
            Date date = new Date(_time);
            SimpleDateFormat bartDateFormat = new SimpleDateFormat("mm:ss");
            String timeStr = bartDateFormat.format(date);
            if (phaseName.compareTo("") != 0) {
                texts[2] = phaseName + ":" + timeStr;
            } else {
                texts[2] = "倒计时" + ":" + timeStr;
            }
        }
        Logger.log("dmrulebutton---setlefttime---dmbuttonStr[2]=" + texts[2]);
    }
    
    public final void drawInfo(Canvas g) {
        // 设置按钮上的提示文字的切换
        if (switchStarted) {
            if (System.currentTimeMillis() - lastSwitchTime > 5000) {
                // Steps to the next non-empty label, wrapping after index 2: from 1 with texts[2]
                // empty it lands on 0. The constructor sets texts[0] and texts[1] to non-empty
                // labels.
                for (;;) {
                    textIndex = (byte) ((textIndex + 1) % 3);
                    if (!texts[textIndex].equals("")) {
                        break;
                    }
                }
                switchStarted = false;
            }
        } else {
            lastSwitchTime = System.currentTimeMillis();
            switchStarted = true;
        }
        String curString = texts[textIndex];
        byte oldTextIndex = textIndex;
        try {

            {
                // 将ruleButton的内容绘制在了屏幕上
                if (ruleButton != null) {

                    {
                        // 绘制按钮背景
                        RenderItem item = ruleButton;
                        int value = item.getValue();
                        float x = item.getX();
                        float y = item.getY();
                        short width = (short) item.getDrawWidth();
                        short height = (short) item.getDrawHeight();

                        if (value != 0) {
                            Renderer.getInstance().drawImage(value, x, y, width, height, g);
                        }

                        if (item.visible) {
                            // The option frame is drawn at fixed coordinates, not relative to the
                            // button's position.
                            optionSprite.drawScaled(g, 187, 2, (short) 271, (short) 116);
                        }
                    }
                } else {
                    Logger.log("dmRuleButton is null");
                }

                // 绘制按钮中间文字
                {
                    // Font size and offset depend on the label. A third label under 3 characters
                    // is drawn like the second; a longer one, such as a phase name with time, uses
                    // size 36 close to the left edge.
                    float x = ruleButton.getX();
                    float y = ruleButton.getY();
                    if (oldTextIndex == 0) {
                        paint.setTextSize(51);
                        g.drawText(curString, x + 58, y + 62, paint);
                    } else if (oldTextIndex == 1) {
                        paint.setTextSize(54);
                        g.drawText(curString, x + 75, y + 62, paint);
                    } else if (oldTextIndex == 2) {
                        if (curString.length() < 3) {
                            paint.setTextSize(54);
                            g.drawText(curString, x + 75, y + 62, paint);
                        } else {
                            paint.setTextSize(36);
                            g.drawText(curString, x + 10, y + 56, paint);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("Exception in drawDmInfo err" + e.toString());
        }
    }

    
    /**
     * Keeps the part before the first '[': "Final[3/8]" becomes "Final", and a name without '[' is
     * kept whole. If the substring call throws, phaseName gets the full name and texts[2] is left
     * unchanged.
     */
    public final void setMatchTip(String curPhaseName) {
        try {
            Logger.log("setMatchTip curPhaseName=" + curPhaseName);
            int phaseNameslength = curPhaseName.length();
            byte index = (byte) phaseNameslength;
            for (int i = 0; i < curPhaseName.length(); i++) {
                if (curPhaseName.charAt(i) == '[') {
                    index = (byte) i;
                    break;
                }

            }

            phaseName = curPhaseName.substring(0, index);
            texts[2] = phaseName;
        } catch (Exception e) {
            Logger.log("Exception err in setMatchTip " + e.toString());
            phaseName = curPhaseName;
        }
    }

    // 实现CountdownListener接口的方法
    @Override
    public final void onTick(int second) {
        // Only every 20th call with a positive second rewrites texts[2], using the same format as
        // setLeftTime. A second of zero or less restores the plain phase name.
        if (second > 0) {
            tickCount++;
            if (tickCount == 20) {
                long time = second * 1000;
                Date date = new Date(time);
                SimpleDateFormat bartDateFormat = new SimpleDateFormat("mm:ss");
                String timeStr = bartDateFormat.format(date);
                if (phaseName.compareTo("") != 0) {
                    texts[2] = phaseName + ":" + timeStr;
                } else {
                    texts[2] = "倒计时" + ":" + timeStr;
                }
                tickCount = 0;
            }
        } else {
            texts[2] = phaseName;
        }
    }
}
