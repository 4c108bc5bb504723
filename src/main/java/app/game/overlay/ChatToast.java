/*
 * Draws a chat bubble sprite with up to two lines of black text on each draw call while visible is
 * set. It hides itself on the first draw that finds more than 3000 ms passed since shownAt.
 * Positions, box size and bubble size come from dimension resources. The text is placed relative
 * to background.x and y only, so callers position the background before showing.
 */
package app.game.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.model.sprite.Sprite;

import com.ixdato.mahjong.R;

public final class ChatToast {
	/**
	 * Milliseconds since the epoch, compared with System.currentTimeMillis in draw. The caller
	 * sets it together with visible and text.
	 */
	public long shownAt;
	public String lastText = ""; 
	public String text = "";
	public boolean visible = false;
	
	/**
	 * The per-seat positions are read here, but draw itself uses none of them.
	 */
	public short leftPlayer0;
	public short topPlayer0;
	
	public short leftPlayer1;
	public short topPlayer1;
	
	public short leftPlayer2;
	public short topPlayer2;
	
	public short leftPlayer3;
	public short topPlayer3;
	private short boxWidth;
	private short boxHeight;
	private int textSize;
	private Paint paint;
	public Sprite background;
	
	public ChatToast(Resources resources) {
		this.leftPlayer0 = (short) resources.getDimension(R.dimen.jjc_player0_chattoast_left);
		this.topPlayer0 = (short) resources.getDimension(R.dimen.jjc_player0_chattoast_top);
		
		this.leftPlayer1 = (short) resources.getDimension(R.dimen.jjc_player1_chattoast_left);
		this.topPlayer1 = (short) resources.getDimension(R.dimen.jjc_player1_chattoast_top);
		
		this.leftPlayer2 = (short) resources.getDimension(R.dimen.jjc_player2_chattoast_left);
		this.topPlayer2 = (short) resources.getDimension(R.dimen.jjc_player2_chattoast_top);
		
		this.leftPlayer3 = (short) resources.getDimension(R.dimen.jjc_player3_chattoast_left);
		this.topPlayer3 = (short) resources.getDimension(R.dimen.jjc_player3_chattoast_top);
		
		this.boxWidth = (short) resources.getDimension(R.dimen.jjc_alwaysWidth);
		this.boxHeight = (short) resources.getDimension(R.dimen.jjc_alwaysHeight);
		
		 
		if(this.background==null) {
			this.background = new Sprite();
		}
		this.background.resId = R.drawable.chatkuang;
		this.background.srcWidth = (short) resources.getDimension(R.dimen.jjc_chatoast_width);
		this.background.srcHeight = (short) resources.getDimension(R.dimen.jjc_chattoast_height);
		

		// The paint starts at 32 for two-line text. A single-line draw raises it to 36, and a
		// two-line draw sets it back to 32.
		this.textSize = (short)34;
		
	    this.paint = new Paint();
	    this.paint.setColor(Color.BLACK);
	    this.paint.setFlags( Paint.ANTI_ALIAS_FLAG);
	    this.paint.setTextSize(textSize-2);
	}

	public final void draw(Canvas canvas) {
		if (this.visible) {
			
			//绘制背景
			if(background!=null) {
				this.background.draw(canvas);
			}
			if (this.text!=null) {
				// Longer than 12 characters splits at character 12: a 30-character text puts 12 on
				// line one and 18 on line two. boxHeight/3 is integer division, so boxHeight 30
				// gives baselines at 75 and 135, and 105 for a single line.
				if(this.text.length()>12){
					this.paint.setTextSize(textSize-2);
				//	第一行
					canvas.drawText(this.text.substring(0,12), this.background.x+(int)(this.boxWidth*1.6),
							 this.background.y+(int)((this.boxHeight/3)*5*1.5), paint);
					//第二行
					canvas.drawText(this.text.substring(12,this.text.length()), 
							this.background.x+(int)(this.boxWidth*1.6), this.background.y+(int)((this.boxHeight/3)*9*1.5), paint);
				}else{
					this.paint.setTextSize(textSize+2);
					canvas.drawText(this.text,
							this.background.x+(int)(this.boxWidth*1.6), 
							 this.background.y+(int)((this.boxHeight/3)*7*1.5), paint);
					
				}
		
			}
			
			// 超过3秒 设置不显示
			if ((System.currentTimeMillis() - this.shownAt) > 3000L) {
				// This check runs after the drawing, so the toast still appears on the frame where
				// the 3000 ms are first exceeded.
				this.visible = false;
			}
		}
	}

}
