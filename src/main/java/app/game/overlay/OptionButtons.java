/*
 * Manages the touch buttons offered to the player: three choice buttons that share one position
 * and a pass button to their right. dealMsg reads a choice code from a message, flags the matching
 * choice button and the pass button, and enables the group; drawButtons then draws the flagged
 * buttons. Touch handling runs down, move, up: onTouchDown marks a flagged button under the finger
 * as pressed, onTouchMove drops the press if the finger leaves that button, and onTouchUp reports
 * the pressed button's type to the ButtonSelectListener. reset disables the group and clears all
 * flags and presses.
 */
package app.game.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.game.desk.GameKeyController;
import com.util.Logger;
import app.model.sprite.Sprite;
import app.render.RenderItem;

import com.ixdato.mahjong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提示按钮，如：
 * 1.来庄；
 * 2.再来；
 * 3.坐庄；
 * 4.过
 */
public final class OptionButtons {
    private ButtonSelectListener listener;
    
    public List<RenderItem> buttons;
    
    // 当前点选按钮的ID
    public short selectedId;
    /**
     * The first three buttons share one spot. dealMsg flags at most one of them at a time, so only
     * one is drawn and hit-tested there.
     */
    public RenderItem laizhuangButton, zailaiButton, zuozhuangButton, guoButton;
    /** The key controller's two choices: the one offered button and pass. */
    public RenderItem lazhuangItem, cancelItem;
    
    /**
     * 是否启用此按钮组
     */
    public boolean enabled = false;
    /**
     * These values come from dimension resources; width and height also set every button's hit
     * box.
     */
    private short left, top, width, height, distance;
    private Sprite frameSprite;
    
    /**
     * Initialize the Options Button layout
     */
    public OptionButtons(Resources resources) {
        buttons = new ArrayList<RenderItem>();
        // -1 means no button is pressed, and every touch handler checks against it.
        this.selectedId = -1;
    
        // init button layout
        this.left = (short)resources.getDimension(R.dimen.jjc_lazhuang_btn_left);
        this.top = (short)resources.getDimension(R.dimen.jjc_lazhuang_btn_top);
        this.width = (short)resources.getDimension(R.dimen.jjc_lazhuang_btn_width);
        this.height = (short)resources.getDimension(R.dimen.jjc_lazhuang_btn_height);
        this.distance = (short)resources.getDimension(R.dimen.jjc_lazhuang_btn_distance);
        
        if(frameSprite == null){
            // frameSprite is null here, so this always builds it. drawButtons draws it around
            // buttons whose visible field is set.
            frameSprite = new Sprite((short) 0, (short) 0, R.drawable.opt_kuang);
        }
        
        // Add each buttons
        laizhuangButton = new RenderItem(this.left, this.top, (short) 9, R.drawable.btn_laizhuang_n, R.drawable.btn_laizhuang_n, R.drawable.btn_laizhuang_d);
        buttons.add(laizhuangButton);
        zailaiButton = new RenderItem(this.left, this.top, (short) 16, R.drawable.btn_zailai_n, R.drawable.btn_zailai_n, R.drawable.btn_zailai_d);
        buttons.add(zailaiButton);
        zuozhuangButton = new RenderItem(this.left, this.top, (short) 8, R.drawable.zuozhuang_normal, R.drawable.zuozhuang_normal, R.drawable.zuozhuang_press);
        buttons.add(zuozhuangButton);
        // Only the pass button is offset: its x is left + width + distance, one button width plus
        // the gap to the right.
        guoButton = new RenderItem(this.left + this.width + this.distance, this.top, (short) 17, R.drawable.btn_guo_n, R.drawable.btn_guo_n, R.drawable.btn_guo_d);
        buttons.add(guoButton);
        // cancelItem always refers to the pass button, while dealMsg picks lazhuangItem for each
        // message.
        cancelItem = guoButton;
    }
    
    /**
     * Fire the selected button event on touch up
     */
    public final void onTouchUp() {
        Logger.log("lzopt---ontouchup---selectButton="+ selectedId);
        // listener is called without a null check, so setListener must be called before a press is
        // released. The pressed item keeps index 1 until dealMsg or reset clears it.
        if (selectedId != -1) {
            // listener
            listener.onButtonSelected(selectedId);
            selectedId = -1;
        }
    }
    
    public final void onTouchDown(int touchX, int touchY) {
        Logger.log("lzopt---ontouchdown");
        if (enabled) {
            short count = (short)buttons.size();
            Rect r = new Rect();
            RenderItem item;

            // The loop stops at the first flagged button under the touch whose index is 0 or 2. A
            // button already at index 1 is passed over.
            for (short s = 0; s < count; s++) {
                item = (RenderItem)buttons.get(s);
                Logger.log("lzopt---id = " + item.getType() + " visible = " + item.isFlagged());
                if (item.isFlagged()){
                    r.set((int) item.getX()
                            , (int) item.getY()
                            , (int) (item.getX() + this.width)
                            , (int) (item.getY() + this.height));

                    if (r.contains(touchX, touchY)) {
                        // Index 2 makes a hit button unselectable, and the loop stops without
                        // choosing another.
                        if (2 == item.getIndex()) break;

                        // Index 0 is the idle state. Pressing stores the button's type in
                        // selectedId and sets index 1.
                        if (item.getIndex() == 0) {
                            selectedId = item.getType();
                            item.setIndex((byte) 1);
                            break;
                        }
                    }
                }
            }
            Logger.log("lzopt---ontouchdown---selectButton = " + selectedId);
        } else{
            // A touch while the group is disabled clears any earlier press.
            selectedId = -1;
        }
    }

    public final void onTouchMove(int touchX, int touchY) {
        Logger.log("lzopt---ontouchmove");
        if (selectedId != -1) {
            // 找到当前点击的菜单
            RenderItem item = null;
            // Buttons are matched by type, the value selectedId holds, so the types must be
            // distinct for this lookup to find the pressed button.
            int count = buttons.size();
            for(int i=0; i< count; i++){
                if(((RenderItem)buttons.get(i)).getType() == selectedId){
                    item = (RenderItem)buttons.get(i);
                    break;
                }
            }

            if(item != null){
                Rect r = new Rect();
                r.set(  (int) item.getX(),
                        (int) item.getY(),
                        (int) (item.getX() + this.width),
                        (int) (item.getY() + this.height));

                // Leaving the hit box cancels the press and restores index 0, so a later onTouchUp
                // reports nothing.
                if (!r.contains(touchX, touchY)) {
                    selectedId = -1;
                    item.setIndex((byte) 0);
                }
            }
        }

        Logger.log("lzopt---ontouchmove---selectButton=" + selectedId);
    }
    
    /**
     * Draw user option buttons
     */
    public final void drawButtons(Canvas canvas) {
        if (enabled) {
            try {
                for (byte i = 0; i < buttons.size(); i++) {
                    // Unflagged buttons are skipped. Flagged ones draw the image chosen by
                    // getValue at their own position.
                    if (!((RenderItem) buttons.get(i)).isFlagged()) continue;
                    
                    ((RenderItem) buttons.get(i)).drawItem( canvas,
                                                            ((RenderItem) buttons.get(i)).getValue(),
                                                            ((RenderItem) buttons.get(i)).getX(),
                                                            ((RenderItem) buttons.get(i)).getY());
                    
                    // The frame is drawn only for items whose visible field is set. It sits 11
                    // pixels left of and 4 pixels above the button and is scaled to 212 by 102.
                    if (!((RenderItem) buttons.get(i)).visible) continue;

                    // 根据缩放比例绘制图片
                    frameSprite.drawScaled(canvas,
                                            ((RenderItem) buttons.get(i)).getX() - 11.0f,
                                            ((RenderItem) buttons.get(i)).getY() - 4.0f,
                                            (short) 212, (short) 102);
                }
            } catch (Exception e) {
                // An exception stops drawing for this call after logging, so buttons after the
                // failing one are not drawn.
                Logger.log("Exception in DrawOptButtons err:" + e.toString());
            }
        }
    }

    /** The desk's name for dealMsg. */
    public final void showOptions(byte[] msg, GameKeyController keyController) { dealMsg(msg, keyController); }

    /**
     * deal the message, and update user option buttons
     */
    public final void dealMsg(byte[] msg, GameKeyController keyController) {
        byte lx;
        try {
            Logger.log("lazhuangopt--dealmsg12--buttons=" + this.buttons);
            
            // clear the user option tips
            for (byte i = 0; i < this.buttons.size(); i++) {
                ((RenderItem) this.buttons.get(i)).setFlagged(false);
                ((RenderItem) this.buttons.get(i)).setIndex((byte) 0);
            }
            
            // The choice code sits at index 2: 2 shows laizhuang, 3 shows zailai and 1 shows
            // zuozhuang. Any other value shows only the pass button and leaves lazhuangItem on it.
            // A message shorter than three bytes throws here after the buttons were cleared, and
            // enabled keeps its old value.
            lx = msg[2];
            this.lazhuangItem = this.guoButton;
            Logger.log("lzhuang---dealmsg12 lx = " + lx);
            switch (lx) {
                case 2:
                    this.laizhuangButton.setFlagged(true);
                    this.lazhuangItem = this.laizhuangButton;
                    break;
                case 3:
                    this.zailaiButton.setFlagged(true);
                    this.lazhuangItem = this.zailaiButton;
                    break;
                case 1:
                    this.zuozhuangButton.setFlagged(true);
                    this.lazhuangItem = this.zuozhuangButton;
                    break;
            }
            
            // always show pass button
            this.guoButton.setFlagged(true);
            this.enabled = true;
        } catch (Exception e2) {
            Logger.log("Exception err in lazhuangopt dealmsg12--" + e2.toString());
        }
    }
    
    /**
     * Reset the option buttons
     */
    public final void reset() {
        // Unlike dealMsg, reset also clears selectedId, so a later onTouchUp reports no earlier
        // press.
        this.enabled = false;
        
        // clear the user option tips
        for (byte i = 0; i < this.buttons.size(); i++) {
            ((RenderItem) this.buttons.get(i)).setFlagged(false);
            ((RenderItem) this.buttons.get(i)).setIndex((byte) 0);
        }
        
        this.selectedId = -1;
    }
    
    public final void setListener(ButtonSelectListener listener){
        this.listener = listener;
    }
}
