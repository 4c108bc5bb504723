/*
 * Draws match status text onto a canvas: a countdown to the match start, an animated waiting tip,
 * multi-line info text and a title. setMode picks which of the first three is active through the
 * showText, waitingFlag and countdownFlag fields. draw renders the active one, then the title
 * whenever it is non-null. startCountdown creates a LeftCountdownTimer with this object as its
 * listener, and onTick stores the seconds that the next draw call formats. The waiting animation
 * advances one step per draw call, so its speed follows how often draw is called.
 */
package app.game.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.countdown.LeftCountdownListener;
import app.countdown.LeftCountdownTimer;
import com.util.Logger;

/**
 * Match overlay: countdown, waiting tips and match info texts
 */
public final class MatchOverlay implements LeftCountdownListener {
    /**
     * all modes
     */
    public byte modeShowText = 1;
    /**
     * These values match the case labels in setMode, but setMode switches on the literal numbers,
     * so changing one of these non-final fields does not change what setMode does.
     */
    public byte modeWaitDeal = 2;
    public byte modeCountdown = 3;
    
    /**
     * whether show text enabled
     */
    public boolean showText = false;
    public String infoText = "";
    public String tipText = "";
    public int remainTables = 0;
    
    /**
     * whether flag waiting tips enabled
     */
    public boolean waitingFlag = false;
    
    /**
     * whether countdown display enabled
     */
    public boolean countdownFlag = false;
    
    /**
     * Step counter for the waiting dots, which draw cycles from 0 to 39.
     */
    public int dotTick = 0;
    public String title = "";   // title text
    public int titleOffset = 0; // title move offset
    
    /**
     * Draw waiting tip text
     */
    private static void drawWaitTip(Canvas canvas, String topText){
        try {
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setTextSize(53);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            
            // Text size and positions are fixed canvas pixels; the second line sits 75 pixels
            // below the first.
            canvas.drawText(topText, 570, 645, paint);
            canvas.drawText("本轮比赛仍在进行中，请耐心等待！", 570, 720, paint);
        } catch (Exception e) {
            Logger.log("Exception in drawWaitTip err:" + e.toString());
        }
    }

    /**
     * Draw text in current waiting mode
     */
    private static void drawCards(Canvas canvas, String text1, String text2, int count) {
        try {
            // When text1 is null the info lines are skipped and y stays 0, so text2 is drawn at y
            // 90.
            String[] texts = (text1 == null) ? null : text1.split( "[|]" );
            
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setTextSize(55);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            
            float y = 0;
            if (text1 != null) {
                // 用 | 换行
                String line;
                for(byte i=0, lineCount=(byte)texts.length; i< lineCount; i++){
                    line = texts[i];
                    // Each line sits 69 pixels below the previous one: with text1 "A|B" the lines
                    // go at 300 and 369, and text2 at 459.
                    y = 300 + 69* i;
                    // A line whose trimmed text equals "还剩桌数:" gets count appended. The change is
                    // stored only in the local array, so the caller's string stays as it is.
                    if(line.trim().compareTo("还剩桌数:") == 0){
                        line = texts[i] = line + String.valueOf(count);
                    }
                    canvas.drawText(line, 645, y, paint);
                }
            }
            
            y += 90;
            if (text2 != null) {
                // 多行文本
                if (text2.length() > 15) {
                    canvas.drawText(text2.substring(0, 15), 570, y, paint);
                    canvas.drawText(text2.substring(15, text2.length()), 570, y + 65, paint);
                } else {
                    canvas.drawText(text2, 570, y, paint);
                }
            }
        } catch (Exception e) {
            Logger.log("Exception in drawWaitTip err:" + e.toString());
        }
    }
    
    /**
     * Set the mode of this match
     */
    public final void setMode(byte mode){
        // Mode 0 turns all three flags off. Any value other than 0 to 3 matches no case and leaves
        // the flags as they were.
        switch(mode){
            case 1:
                showText = true;
                waitingFlag = false;
                countdownFlag = false;
                break;
            case 2:
                showText = false;
                waitingFlag = true;
                countdownFlag = false;
                break;
            case 3:
                showText = false;
                waitingFlag = false;
                countdownFlag = true;
                break;
            case 0:
                showText = false;
                waitingFlag = false;
                countdownFlag = false;
                break;
        }
    }

    /**
     * countdown timer seconds
     */
    private int remainingSeconds;
    private LeftCountdownTimer timer;
    
    /**
     * WaitMode->LeftCountdown start
     */
    public final void startCountdown(int seconds){
        // Each call creates a fresh timer, and the field keeps only the newest one. Setting
        // remainingSeconds here lets draw show the full count before the first tick arrives.
        remainingSeconds = seconds;
        this.timer = new LeftCountdownTimer();
        this.timer.setListener(this);
        this.timer.remainingSeconds = this.remainingSeconds;
        this.timer.start();
        setMode(modeCountdown);
    }
    
    public final void draw(Canvas canvas){
        if (countdownFlag) {
            int dis = remainingSeconds;
            try {
                Paint paint = new Paint();
                paint.setColor(Color.YELLOW);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                paint.setTextSize(54);
                
                String text;
                if(0 == dis){
                    text = "比赛即将开始,请稍候...";
                } else{
                    // Whole days are dropped first. For example, 3725 gives "1小时", then 125 gives
                    // "2分钟" and "5秒", making "1小时2分钟5秒". 3600 skips the minutes and gives "1小时0秒",
                    // while 86400 or a negative count gives "0秒".
                    dis = dis % (24* 60 * 60);
                    if (dis > 0) {
                        text = "";
                        if (dis >= 3600) {
                            text = text + String.valueOf(dis / 3600) + "小时";
                            dis %= 3600;
                            if (dis >= 60) {
                                text = text + String.valueOf(dis / 60) + "分钟";
                            }
                            dis %= 60;
                            if (dis > 0) {
                                text = text + String.valueOf(dis) + "秒";
                            } else {
                                text = text + "0秒";
                            }
                        } else {
                            if (dis >= 60) {
                                text = text + String.valueOf(dis / 60) + "分钟";
                            }
                            dis %= 60;
                            if (dis > 0) {
                                text = text + String.valueOf(dis) + "秒";
                            } else {
                                text = text + "0秒";
                            }
                        }
                    } else {
                        text = "0秒";
                    }
                    text = "距离比赛开始: " + text;
                }
                
                canvas.drawText(text, 780, 630, paint);
            } catch (Exception e) {
                Logger.log("Exception in drawDmInfo err" + e.toString());
            }
        }
        
        if (waitingFlag) {
            // dotTick / 10 picks zero to three trailing dots, so each stage of the animation lasts
            // ten draw calls.
            if (0 == dotTick/ 10) {
                drawWaitTip(canvas, "请等待，正在随机配桌中");
            } else if (1 == dotTick/ 10) {
                drawWaitTip(canvas, "请等待，正在随机配桌中.");
            } else if (2 == dotTick/ 10) {
                drawWaitTip(canvas, "请等待，正在随机配桌中..");
            } else if (3 == dotTick/ 10) {
                drawWaitTip(canvas, "请等待，正在随机配桌中...");
            }
            int fourTry = 4* 10 - 1;
            // After 39 the counter wraps to 0, which keeps dotTick / 10 within 0 to 3.
            dotTick = (fourTry == dotTick) ? 0 : dotTick+1;
        }
        
        if (showText) {
            drawCards(canvas, infoText, tipText, remainTables);
        }
        
        // title defaults to the empty string, so this branch runs unless a caller sets it to null.
        // titleOffset moves the baseline down from y 80.
        if (title != null) {
            String contentText = title;
            int contentY = titleOffset;
            
            Paint paint = new Paint();
            paint.setColor(Color.YELLOW);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(41);
            
            canvas.drawText(contentText, 420, 80 + contentY, paint);
        }
    }

    @Override
    public final void onTick(int seconds) {
        // Called by the timer. It only stores the value; the next draw call shows it.
        this.remainingSeconds = seconds;
    }
}
