/*
 * Holds four action buttons in a fixed list order (pengButton, gangButton, huButton, guoButton),
 * draws those that are flagged and in state 0, and turns touch events into one selected button
 * code that a ButtonListener receives on release. drawButtons packs the drawn buttons into later
 * slots of the row according to the controller's mode and records that mode in drawnMode. slotOf
 * replays the same packing, so onTouchDown and onTouchMove hit-test where each button was drawn. A
 * touch runs onTouchDown, any number of onTouchMove calls, then onTouchUp, and selectedButton
 * carries the pending choice between them, with -1 meaning none.
 */
package app.game.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixdato.mahjong.R;

import app.render.RenderItem;
import app.game.desk.GameKeyController;
import com.util.Logger;

import java.util.ArrayList;
import java.util.List;

public final class ActionButtons {
	public RenderItem gangButton;
	public RenderItem guoButton;
	public RenderItem huButton;
	/**
	 * The four buttons in slot order; drawButtons and slotOf index into this list by position, so
	 * its order sets both draw order and slot mapping.
	 */
	public List<RenderItem> buttons;
	
	public RenderItem pengButton;
	/**
	 * Row geometry in pixels, read from dimension resources and truncated to short; width and
	 * height form the hit box of every button.
	 */
	public short left;	
	public short top;
	public short width;
	public short height;
	public short distance;
	
	public boolean visible;
	/**
	 * Code of the button picked in the current touch sequence, -1 when none.
	 */
	public short selectedButton;
	
	private ButtonListener listener;
	/**
	 * Mode seen by the last drawButtons call, so hit tests follow the last frame drawn; it starts
	 * at 0, which maps every button to its own position.
	 */
	private int drawnMode;

	public ActionButtons(Resources resources) {
		visible = false;
		buttons = new ArrayList();

		selectedButton = -1;
		left = (short) resources.getDimension(R.dimen.jjc_opt_left);
		top = (short) resources.getDimension(R.dimen.jjc_opt_top);
		width = (short) resources.getDimension(R.dimen.jjc_opt_width);
		height = (short) resources.getDimension(R.dimen.jjc_opt_height);
		distance = (short) resources.getDimension(R.dimen.jjc_opt_distance);

		// List position k sits at left + k * (distance + width) for k from 1 to 4, so the slot at
		// left itself stays free; e.g. left 10, width 60 and distance 10 put pengButton at 80 and
		// guoButton at 290. The third argument gives each button its own short code, 2 to 5.
		pengButton = new RenderItem((short) (left + (distance + width) * 1), top, (short) 2,R.drawable.peng_normal, R.drawable.peng_normal, R.drawable.peng_disable);
		buttons.add(pengButton);
		gangButton = new RenderItem((short) (left + (distance + width) * 2), top, (short) 3,R.drawable.gang_normal, R.drawable.gang_normal, R.drawable.gang_disable);
		buttons.add(gangButton);
		huButton = new RenderItem((short) (left + (distance + width) * 3), top, (short) 4,R.drawable.hu_normal, R.drawable.hu_normal, R.drawable.hu_disable);
		buttons.add(huButton);
		guoButton = new RenderItem((short) (left + (distance + width) * 4), top, (short) 5,R.drawable.guo_normal, R.drawable.guo_normal,R.drawable.guo_disable);
		buttons.add(guoButton);
	}

	/**
	 * Releases every non-null item, then leaves buttons and the four button fields null.
	 */
	public final void release() {
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				if (buttons.get(i) != null) {
					buttons.get(i).release();
				}
			}

			buttons.clear();
			buttons = null;
		}

		if (pengButton != null) {
			pengButton = null;
		}
		if (gangButton != null) {
			gangButton = null;
		}
		if (huButton != null) {
			huButton = null;
		}
		if (guoButton != null) {
			guoButton = null;
		}
	}
   
	/**
	 * The hit test uses the x at which drawButtons places each button, its stored y and the shared
	 * width and height, and only flagged buttons count. Hitting a disabled button ends the scan
	 * without changing selectedButton.
	 */
	public final void onTouchDown(int touchX, int touchY) {
		byte size;
		Logger.log("operate---ontouchdown");
		if (visible) {
			size = (byte) buttons.size();
			Rect rectangle = new Rect();
			for (byte i = 0; i < size; i++) {
				RenderItem renderItem=(RenderItem) buttons.get(i);
				
				Logger.log("visible = "+renderItem.isFlagged() +"state = "+renderItem.getIndex() +"x = "+renderItem.getX() +"y = "+renderItem.getY() +"width = "+renderItem.getDrawWidth() +"height = "+renderItem.getDrawHeight() +"touchx = "+touchX +"touchy = "+touchY +"\n");
				
				// Only flagged buttons are hit-tested, matching the ones drawButtons can draw.
				if (renderItem.isFlagged()) {
					RenderItem slot = slotOf(renderItem);
					rectangle.set((int)slot.getX(), (int)renderItem.getY(),(int)(slot.getX()+width), (int)(renderItem.getY()+height));
					// Rect.contains includes the left and top edges but not the right and bottom,
					// so a touch at exactly slot x + width misses.
					if (rectangle.contains(touchX, touchY)) {
						// state 2: disabled
						if (2 == renderItem.getIndex()) {
							break;

						}
						// state 0: normal, becomes selected (1)
						if (renderItem.getIndex() == 0) {
							selectedButton = (short) renderItem.getType();
				
							renderItem.setIndex((byte) 1);
							break;
						}
					}
				}
			}
			Logger.log("operate---ontouchdown---selectButton = "+selectedButton);
		}else{
			// While the row is hidden, a touch only clears any pending selection.
			selectedButton = -1;
		}
		

	}

	
	public final void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the button whose x drawButtons used for item: shift is 2 in mode 2, 1 in mode 3 and
	 * 0 otherwise, and j counts earlier buttons that are flagged and in state 0, so item lands on
	 * list position j + shift. Example: in mode 2 with gangButton and huButton eligible,
	 * gangButton (j 0) maps to huButton's slot and huButton (j 1) to guoButton's. With shift 0, or
	 * when j + shift runs past the list, the item's own position is used.
	 */
	private RenderItem slotOf(RenderItem item) {
		int shift = drawnMode == 2 ? 2 : (drawnMode == 3 ? 1 : 0);
		int i = buttons.indexOf(item);
		int j = 0;
		for (int k = 0; k < i; k++) {
			if (buttons.get(k).isFlagged() && buttons.get(k).getIndex() == 0)
				j++;
		}
		return (shift == 0 || j + shift >= buttons.size()) ? item : buttons.get(j + shift);
	}
	
	/**
	 * Draws only buttons that are flagged and in state 0: the j-th of them at the x of buttons[j +
	 * 2] in mode 2 or buttons[j + 1] in mode 3, at its own x in mode 4, and nothing in mode 5 or
	 * any other mode; y is always the button's own.
	 */
	public final void drawButtons(Canvas canvas,GameKeyController listener) {
		if (!visible)
			return;
		// Stored before drawing so slotOf hit-tests against this frame's layout.
		drawnMode = listener.mode;
		
		// In mode 2 a third eligible button, or in mode 3 a fourth, indexes past the list; the
		// exception is caught and logged below and the buttons after it are not drawn.
		try {
			int j = 0;
			for (int i = 0; i < buttons.size(); i++) {
				if (!((RenderItem) buttons.get(i)).isFlagged()||((RenderItem) buttons.get(i)).getIndex()!=0)
					continue;
				switch (listener.mode) {
				case 2:
					RenderItem.drawItem(canvas, ((RenderItem) buttons.get(i)).getValue(),
							((RenderItem) buttons.get(j + 2)).getX(),((RenderItem) buttons.get(i)).getY());
					// The border goes 13 pixels up and left of the slot, only when the item's
					// visible field is set.
					if(((RenderItem) buttons.get(i)).visible)
					  listener.drawOptBorder(canvas, ((RenderItem) buttons.get(j + 2)).getX() - 13F, ((RenderItem) buttons.get(j + 2)).getY() - 13F  );
					j++;
					break;

				case 3:
						RenderItem.drawItem(canvas, ((RenderItem) buttons.get(i)).getValue(),

								((RenderItem) buttons.get(j + 1)).getX(),
								((RenderItem) buttons.get(i)).getY());
						if (((RenderItem) buttons.get(i)).visible)
							listener.drawOptBorder(canvas, ((RenderItem) buttons.get(j + 1)).getX() - 13F, ((RenderItem) buttons.get(j + 1)).getY() - 13F);

					j++;
					break;

				case 4:
					   
						RenderItem.drawItem(canvas, ((RenderItem) buttons.get(i)).getValue(),
								((RenderItem) buttons.get(i)).getX(),
								((RenderItem) buttons.get(i)).getY());
						if (((RenderItem) buttons.get(i)).visible)
						listener.drawOptBorder(canvas, ((RenderItem) buttons.get(i)).getX() - 13F, ((RenderItem) buttons.get(i)).getY() - 13F);
					break;

				case 5:
				default:
					break;
				}

			}

		} catch (Exception e) 
		{
			Logger.log("Exception in DrawOptButtons err:" + e.toString());
		}
	}

	/**
	 * Hands the selected code to the listener and clears it; setListener must have been called
	 * before a selection completes.
	 */
	public final void onTouchUp() {
		
		Logger.log("operate---ontouchup---selectButton = "+selectedButton);
		if (selectedButton != -1) {
			
			listener.onOptionSelected(selectedButton);
			selectedButton = -1;
		}
	}

	
    /**
     * Finds the selected button by code and, once the touch leaves the rectangle onTouchDown used
     * for it, cancels the selection and returns the button to state 0, so a later onTouchUp
     * reports nothing. Moving back inside does not reselect it.
     */
    public final void onTouchMove(int touchX, int touchY) {
    	short type;
    	RenderItem optButton;
    	
    	Logger.log("operate---ontouchmove");
    	if(selectedButton!=-1){
    		
    		optButton = null;
    		for(byte index =0;index<buttons.size();index++){
    			type = (short) ((RenderItem)buttons.get(index)).getType();
    			if(type==selectedButton){
    				optButton = (RenderItem) buttons.get(index);
    				break;
    			}
    		}
    		// No button with that code leaves the selection as it is.
    		if(optButton!=null){
    			Rect r = new Rect();
    			RenderItem slot = slotOf(optButton);
    			r.set((int)slot.getX(), (int)optButton.getY(), (int)(slot.getX()+width), (int)(optButton.getY()+height));
    			if(!r.contains(touchX, touchY)){
    				selectedButton = -1;
    				optButton.setIndex((byte) 0);
    			}
    			
    		}
    	}
	   Logger.log("operate---ontouchmove---selectButton = "+selectedButton);
    }
	
}
