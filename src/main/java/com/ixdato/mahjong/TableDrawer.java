/*
 * Draws a mahjong table onto an Android Canvas: each seat's name and coin line coloured by level,
 * flower-mode side tiles, hand tiles, discards and melds, plus shared pieces such as the laizi
 * tiles, the open-tile grid, the gang choice panel, option buttons and a wait tip. drawPlayer
 * picks the layout by seat index 0-3: seat 0 is drawn inline and seats 1-3 go to private helpers.
 * Most routines catch any Exception and log it, which skips the rest of that routine for the
 * frame. The routines also write state: meld pile coordinates are recomputed on every call,
 * drawTileGrid advances per-cell counters, and drawPlayer can clear ActionController's firstFocus.
 */
package com.ixdato.mahjong;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.game.DrawableSprite;
import com.game.SelectableSprite;
import com.game.Hand;
import com.game.Tile;
import com.rendalix.ActionController;
import app.config.GameConfig;
import com.util.Logger;
import app.render.RenderItem;

import java.util.List;

/**
 * 画牌桌：玩家、癞子牌、出牌区、杠牌组、操作按钮等
 */
public final class TableDrawer {
	/**
	 * 画玩家的名字/金额、手牌、打出的牌、副牌等
	 * 
	 * @param canvas
	 * @param hand   玩家
	 * @param index  哪个玩家0-3
	 * @param an     动作指示器
	 */
	public static void drawPlayer(Canvas canvas, Hand hand, byte index, ActionController an) {
		try {
			// Seat 0 is handled inline; an index outside 0-3 draws nothing.
			if(index==0){
				// The do/while(false) runs its body exactly once and contains no break, so it only
				// acts as a block.
				do{
					//玩家姓名
					if(null!=hand.name){
						// A new Paint is built per call; levels 1-6 map to fixed ARGB colours and
						// any other level falls back to white.
						Paint j=new Paint();
						//根据级别来设定颜色
						if(1==hand.level){
							j.setARGB(255, 112, 245, 137);//绿
						}else if(2==hand.level){
							j.setARGB(255, 2, 101, 237);//深蓝
						}else if(3==hand.level){
							j.setARGB(255, 255, 255, 0);//黄
						}else if(4==hand.level){
							j.setARGB(255, 235, 36, 36);//红:eb2424
						}else if(5==hand.level){
							j.setARGB(255, 181, 46, 238);//紫
						}else if(6==hand.level){
							j.setARGB(255, 255, 132, 0);//橙
						}else{
							j.setColor(Color.WHITE);
						}
						j.setFlags(Paint.ANTI_ALIAS_FLAG);
						j.setTextSize(36);
						canvas.drawText(hand.name+" <金币:"+hand.coin+">", hand.nameX, hand.nameY, j);
					}
					
					// In flower mode the first loop draws sideCount tiles from index 0, and the
					// second draws dubaoCount tiles starting at index 2 whatever sideCount is.
					// With sideCount 2 and dubaoCount 1, indices 0, 1 and 2 are drawn.
					if(1==GameConfig.flowerMode){
						for(byte i=0;i<hand.sideCount;i++){
							if(((Tile)hand.sideTiles.get(i)).visible){
								((Tile)hand.sideTiles.get(i)).draw(canvas);
							}
						}
						for(byte i=0;i<hand.dubaoCount;i++){
							if(((Tile)hand.sideTiles.get(i+2)).visible){
								((Tile)hand.sideTiles.get(i+2)).draw(canvas);
							}
						}
					}
					//画牌
					
					for(byte i=0;i<hand.tileCount;i++){
						//第13张牌第一次显示时初始化焦点
						if(an.firstFocus&&i==12&&((Tile)hand.tiles.get(12)).visible){
							// The flag is cleared before initFocus, so focus is set up once, on
							// the first frame where tile index 12 is visible, until something sets
							// firstFocus again.
							an.firstFocus=false;
							an.initFocus(i);
							Logger.log("第一次初始化麻将焦点");
						}
						if(((Tile)hand.tiles.get(i)).visible){
							((Tile)hand.tiles.get(i)).draw(canvas);
							
							//画焦点
							if(((Tile)hand.tiles.get(i)).focused){
								// The indicator is drawn after its tile so it sits on top, offset
								// 14 left and 13 up from the tile's x and y.
								an.drawIndicator(canvas, ((Tile)hand.tiles.get(i)).x-14, ((Tile)hand.tiles.get(i)).y-13);
							}
						}
					}
					//画打出的牌
					for(byte m=(byte) (hand.discardCount-1);m>=0;m--){
						// Discards are drawn from last to first, so where sprites overlap the
						// earlier discards end up on top.
						if(((DrawableSprite)hand.discards.get(m)).visible){
							((DrawableSprite)hand.discards.get(m)).draw(canvas);
						}
					}
					//画副牌列表
					for(byte n=0;n<hand.meldCount;n++){
						// Only flipped melds whose hand, discard and meld piles are all set are
						// laid out and drawn.
						if(hand.melds.get(n).flipped&&hand.melds.get(n).handPile!=null
								&&hand.melds.get(n).discardPile!=null&&hand.melds.get(n).meldPile!=null){
							// The meld's width and height fields serve as the x and y origin here,
							// not as a size.
							short tw=hand.melds.get(n).handPile.getWidth();
							short x=hand.melds.get(n).width;
							short y=hand.melds.get(n).height;
							
							// Piles run left to right, one tile width apart. With tw=40, x=100,
							// y=500: hand pile at 100, discard pile at 140, meld pile at 180, and
							// the wall pile at (140,469), raised 31 above the middle tile.
							hand.melds.get(n).handPile.x=(short) x;
							hand.melds.get(n).handPile.y=(short) y;
							hand.melds.get(n).discardPile.x=(short) (x+tw);
							hand.melds.get(n).discardPile.y=(short) y;
							hand.melds.get(n).meldPile.x=(short) (tw*2+x);
							hand.melds.get(n).meldPile.y=(short) y;
							//fourth是杠牌中的那一个，旋转的
							hand.melds.get(n).wallPile.x=(short) (tw+x);
							hand.melds.get(n).wallPile.y=(short) (y-31);
							
							// Seat 0 passes false here; drawPlayer3 passes true for its reversed
							// layout.
							hand.melds.get(n).draw(canvas,false);
						}
					}
				}while(false);
			}else if(index==1){
				drawPlayer1(canvas,hand);
			}else if(index==2){
				drawPlayer2(canvas,hand);
			}else if(index==3){
				drawPlayer3(canvas,hand);
			}
		} catch (Exception e) {
			// The log text says drawPlayer0 even though this catch wraps the dispatch for every
			// seat; seats 1-3 also catch their own exceptions.
			Logger.log("Exception in drawPlayer0 :err:"+e.toString());
		}
	}
	/**
	 * 画下家(静态方法)
	 * @param canvas
	 * @param hand
	 */
	private static void drawPlayer1(Canvas canvas,	Hand hand) {
		try {
			do{
				//画牌桌的座位名字
				if(null!=hand.name){
					Paint j=new Paint();					
					//根据级别来设定颜色
					if(1==hand.level){
						j.setARGB(255, 112, 245, 137);//绿
					}else if(2==hand.level){
						j.setARGB(255, 2, 101, 237);//深蓝
					}else if(3==hand.level){
						j.setARGB(255, 255, 255, 0);//黄
					}else if(4==hand.level){
						j.setARGB(255, 235, 36, 36);//红:eb2424
					}else if(5==hand.level){
						j.setARGB(255, 181, 46, 238);//紫
					}else if(6==hand.level){
						j.setARGB(255, 255, 132, 0);//橙
					}else{
						j.setColor(Color.WHITE);
					}
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(36);
					// The save/rotate pair turns the name 90 degrees about its own origin. The
					// restore undoes the rotation so that the sprites drawn afterwards are not
					// rotated.
					canvas.save();
					//旋转90度
					canvas.rotate(90, hand.nameX, hand.nameY);
					canvas.drawText(hand.name+" <金币:"+hand.coin+">", hand.nameX, hand.nameY, j);
					canvas.restore();
				}
				//托管中
				if(1==hand.autoPlay){
					Paint j=new Paint();
					j.setColor(Color.YELLOW);
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(24);
					canvas.drawText("托管中...", 20, 150, j);
				}

				if(1==GameConfig.flowerMode){
					for(byte i=0;i<hand.sideCount;i++){
						if(((Tile)hand.sideTiles.get(i)).visible){
							((Tile)hand.sideTiles.get(i)).draw(canvas);
						}
					}
					for(byte i=0;i<hand.dubaoCount;i++){
						if(((Tile)hand.sideTiles.get(i+2)).visible){
							((Tile)hand.sideTiles.get(i+2)).draw(canvas);
						}
					}
				}		
				
				//画牌
				for(byte i=0;i<hand.tileCount;i++){
					if(((Tile)hand.tiles.get(i)).visible){
						((Tile)hand.tiles.get(i)).draw(canvas);
					}
				}
				//画打出的牌
				for(byte m=0;m<hand.discardCount;m++){
					if(((DrawableSprite)hand.discards.get(m)).visible){
						((DrawableSprite)hand.discards.get(m)).draw(canvas);
					}
				}
				//画副牌列表
				for(byte n=0;n<hand.meldCount;n++){
					if(hand.melds.get(n).flipped&&hand.melds.get(n).handPile!=null
							&&hand.melds.get(n).discardPile!=null&&hand.melds.get(n).meldPile!=null){
						// The piles step down 41 and left 6 each. With x=300, y=100: hand
						// (300,100), discard (294,141), meld (288,182), and the wall pile at
						// (294,125), between the first two.
						short x=hand.melds.get(n).width;
						short y=hand.melds.get(n).height;
						
						hand.melds.get(n).handPile.x=(short) (x);
						hand.melds.get(n).handPile.y=(short) y;
						hand.melds.get(n).discardPile.x=(short) (x-6);
						hand.melds.get(n).discardPile.y=(short) (y+41);
						hand.melds.get(n).meldPile.x=(short) (x-12);
						hand.melds.get(n).meldPile.y=(short) (y+82);
						//fourth是杠牌中的那一个
						hand.melds.get(n).wallPile.x=(short) (x-6);
						hand.melds.get(n).wallPile.y=(short) (y+25);
						
						hand.melds.get(n).draw(canvas,false);
					}
				}
			}while(false);
		} catch (Exception e) {
			Logger.log("Exception in drawPlayer1 err:"+e.toString());
		}
	}

	/**
	 * 画癞子皮/金块
	 * @param canvas
	 * @param laizipai
	 */
	public static void drawLaizipi(Canvas canvas,Tile laizipai){
		// A null laizipai draws nothing; draw exceptions are logged.
		do{
			if(laizipai!=null){
				try {
					laizipai.draw(canvas);

				} catch (Exception e) {
					Logger.log("Exception in drawLaizipi err:"+e.toString());
				}
			}
		}while(false);
	}
	/**
	 * 画癞皮子,赖子从小到大叠起来
	 * @param canvas
	 * @param laizi1
	 * @param laizi2
	 * @param laizi3
	 * @param laizi4
	 * @param kjd
	 */
	public static void drawLaizi(Canvas canvas,Tile laizi1 ,Tile laizi2,Tile laizi3,Tile laizi4, DrawableSprite kjd){
		try {
			// The kjd sprite is drawn first, so it serves as the backdrop under the laizi tiles.
			if(kjd.visible){
				kjd.draw(canvas);
			}
			// If laizi1's low nibble is at most 4 and bit 0x10 is set, four tiles are drawn;
			// otherwise only laizi1-3 are drawn and laizi4 is ignored. A null laizi1 throws, and
			// the exception is caught below.
			if((laizi1.getValue()&0x0f)<=4&&(laizi1.getValue()&0x10)==0x10){
				Tile t[]={laizi1,laizi2,laizi3,laizi4};
				//根据牌的点从小到大排列
				for(byte i=0;i<4;++i){
					for(byte j=(byte) (i+1);j<4;j++){
						if((t[i].getValue()&0x0f)>(t[j].getValue()&0x0f)){
							Tile temp=t[i];
							t[i]=t[j];
							t[j]=temp;
						}
					}
				}
				if(t[0].visible) {
					// offsetX is set to -10 on each visible tile and never reset here, so the
					// shift stays on those Tile objects after this call.
					t[0].offsetX = -10;
					t[0].draw(canvas);
				}
				if(t[1].visible) {
					t[1].offsetX = -10;
					t[1].draw(canvas);
				}
				if(t[2].visible) {
					t[2].offsetX = -10;
					t[2].draw(canvas);
				}
				if(t[3].visible) {
					t[3].offsetX = -10;
					t[3].draw(canvas);
				}
			}else{
				Tile t[]={laizi1,laizi2,laizi3};
				//根据牌的点从小到大排列
				for(byte i=0;i<3;++i){
					for(byte j=(byte) (i+1);j<3;j++){
						if((t[i].getValue()&0x0f)>(t[j].getValue()&0x0f)){
							Tile temp=t[i];
							t[i]=t[j];
							t[j]=temp;
						}
					}
				}
				if(t[0].visible) {
					t[0].draw(canvas);
				}
				if(t[1].visible) {
					t[1].draw(canvas);
				}
				if(t[2].visible) {
					t[2].draw(canvas);
				}
				
			}
		} catch (Exception e) {
			Logger.log("Exception in drawLaizi err:"+e.toString());
		}
	}
	/**
	 * 画出牌区
	 * @param canvas
	 * @param mjDesk
	 */
	public static void drawTileGrid(Canvas canvas, GameState mjDesk){
		// Covers a 3x9 grid. A visible cell whose counter is under 15 is drawn and its counter
		// incremented; at 15 the cell is hidden and its counter reset. Each shown cell therefore
		// lasts 15 calls. This method has no try/catch, so exceptions reach the caller.
		for(byte i=0;i<3;i++){
			for(byte j=0;j<9;j++){
				if(mjDesk.openTiles[i][j].visible&&mjDesk.openCounts[i][j]<15){
					//借第一行的牌画到当前位置，画完恢复其坐标
					DrawableSprite end=new DrawableSprite();
					end.x=mjDesk.openTiles[0][j].x;
					end.y=mjDesk.openTiles[0][j].y;
					mjDesk.openTiles[0][j].x=mjDesk.openTiles[i][j].x;
					mjDesk.openTiles[0][j].y=mjDesk.openTiles[i][j].y;
					mjDesk.openTiles[0][j].draw(canvas);
					mjDesk.openCounts[i][j]++;
					mjDesk.openTiles[0][j].x=end.x;
					mjDesk.openTiles[0][j].y=end.y;
				}else if(mjDesk.openCounts[i][j]>=15){
					mjDesk.openTiles[i][j].visible=false;
					mjDesk.openCounts[i][j]=0;
				}
			}
		}
	}
	/**
	 * 画杠牌组
	 * @param canvas
	 * @param mjDesk
	 * @param an
	 */
	public static void drawGang(Canvas canvas, GameState mjDesk, ActionController an) {
		try {
			do{
				// Nothing is drawn until gangArea.ready; the background bitmap goes down with a
				// null Paint before the tiles.
				if(mjDesk.gangArea.ready){
					//画背景
					canvas.drawBitmap(mjDesk.gangArea.avatar,mjDesk.gangArea.left, mjDesk.gangArea.top, null);
					//画杠牌
					for(byte i=0;i<7;i++){
						if(((SelectableSprite)mjDesk.gangArea.tiles.get(i)).visible){
							((SelectableSprite)mjDesk.gangArea.tiles.get(i)).draw(canvas);
							//画焦点
							if(((SelectableSprite)mjDesk.gangArea.tiles.get(i)).focused){
								an.drawIndicator(canvas,((SelectableSprite)mjDesk.gangArea.tiles.get(i)).x-14, ((SelectableSprite)mjDesk.gangArea.tiles.get(i)).y-13);
							}
						}
					}
				}				
			}while(false);
		} catch (Exception e) {
			Logger.log("Exception in drawGang err:"+e.toString());
		}
	}
	/**
	* 画按钮（方式一）
	 * 
	 * @param canvas
	 * @param batts
	 * @param an
	 */
	public static void drawOptButtons(Canvas canvas,List batts ,ActionController an) {
		try {
			do{
				// k counts buttons drawn so far in cases 2 (outside chi choosing), 3 and 4. It
				// picks which list entry supplies the x coordinate, while y comes from the item
				// itself. In case 2 the first flagged item takes its x from index 4 and the next
				// from index 5; case 3 starts at index 3 and case 4 at index 2.
				byte k = 1;
				for(byte i=0;i<batts.size();i++){
					// Only flagged items whose seat is 0 are considered; any actionType other than
					// 2-5 draws nothing.
					if(((RenderItem)batts.get(i)).isFlagged()&&((RenderItem)batts.get(i)).getSeat()==0){
						switch (an.actionType) {
						case 2:
							if(!an.choosingChi){
								//画吃牌
								RenderItem.drawItem(canvas,((RenderItem)batts.get(i)).getValue(),((RenderItem)batts.get(k+3)).getX(),((RenderItem)batts.get(i)).getY());
								if(((RenderItem)batts.get(i)).visible){
									//画焦点
									an.drawMark(canvas, ((RenderItem)batts.get(k+3)).getX()-13, ((RenderItem)batts.get(k+3)).getY()-13);
								}
								k++;
							}else if(an.choosingChi){
								RenderItem.drawItem(canvas,((RenderItem)batts.get(i)).getValue(),((RenderItem)batts.get(i)).getX(),((RenderItem)batts.get(i)).getY());
								if(((RenderItem)batts.get(i)).visible){
									//画焦点
									an.drawMarkSmall(canvas, ((RenderItem)batts.get(i)).getX()-11, ((RenderItem)batts.get(i)).getY()-4);
								}
							}
							break;
						case 3:
							//画暗杠牌
							RenderItem.drawItem(canvas,((RenderItem)batts.get(i)).getValue(),((RenderItem)batts.get(k+2)).getX(),((RenderItem)batts.get(i)).getY());
							if(((RenderItem)batts.get(i)).visible)
								an.drawMark(canvas, ((RenderItem)batts.get(k+2)).getX()-13, ((RenderItem)batts.get(k+2)).getY()-13);
							k++;
							break;
						case 4:
							//画明杠牌
							RenderItem.drawItem(canvas,((RenderItem)batts.get(i)).getValue(),((RenderItem)batts.get(k+1)).getX(),((RenderItem)batts.get(i)).getY());
							if(((RenderItem)batts.get(i)).visible)
								an.drawMark(canvas, ((RenderItem)batts.get(k+1)).getX()-13, ((RenderItem)batts.get(k+1)).getY()-13);
							k++;
							break;
						case 5:
							//画补杠牌
							RenderItem.drawItem(canvas,((RenderItem)batts.get(i)).getValue(),((RenderItem)batts.get(i)).getX(),((RenderItem)batts.get(i)).getY());
							if(((RenderItem)batts.get(i)).visible)
								an.drawMark(canvas, ((RenderItem)batts.get(i)).getX()-13, ((RenderItem)batts.get(i)).getY()-13);
							break;
						}
					}					
				}
			}while(false);
		} catch (Exception e) {
			Logger.log("Exception in DrawOptButtons err:"+e.toString());
		}
	}
	/**
	 * 显示等待提示
	 * @param canvas
	 * @param isMo
	 * @param strName
	 */
	public static void drawWaitTip(Canvas canvas,boolean isMo,String strName){
		try {
			Paint p=new Paint();
			p.setColor(Color.WHITE);
			p.setTextSize(36);
			p.setFlags(Paint.ANTI_ALIAS_FLAG);
			// isMo only selects the x position, 550 or 750, on the same line y=620.
			if(isMo){
				canvas.drawText(strName, 550, 620, p);
			}else{
				canvas.drawText(strName, 750, 620, p);
			}
		} catch (Exception e) {
			Logger.log("Exception in drawWaitTip err:"+e.toString());
		}
	}
	/**
	 * 画对家(静态方法)
	 * @param canvas
	 * @param hand
	 */
	private static void drawPlayer2(Canvas canvas,	Hand hand) {
		try {
			do{
				//画牌桌的座位名字
				if(null!=hand.name){
					Paint j=new Paint();
					//根据级别来设定颜色
					if(1==hand.level){
						j.setARGB(255, 112, 245, 137);
					}else if(2==hand.level){
						j.setARGB(255, 2, 101, 237);
					}else if(3==hand.level){
						j.setARGB(255, 255, 255, 0);
					}else if(4==hand.level){
						j.setARGB(255, 235, 36, 36);
					}else if(5==hand.level){
						j.setARGB(255, 181, 46, 238);
						
					}else if(6==hand.level){
						j.setARGB(255, 255, 132, 0);
					}else{
						j.setColor(Color.WHITE);
					}
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(36);
					canvas.drawText(hand.name+" <金币:"+hand.coin+">", hand.nameX, hand.nameY, j);
				}
				//托管中
				if(1==hand.autoPlay){
					Paint j=new Paint();
					j.setColor(Color.YELLOW);
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(24);
					
					// The auto-play notice for this seat has its own fixed position, near the top
					// right.
					canvas.drawText("托管中...", 1400, 35, j);
				}

				//画牌
				for(byte i=0;i<hand.tileCount;i++){
					if(((Tile)hand.tiles.get(i)).visible){
						((Tile)hand.tiles.get(i)).draw(canvas);
					}
				}
				//画打出的牌
				for(int m=0;m<hand.discardCount;m++){
					if(((DrawableSprite)hand.discards.get(m)).visible){
						((DrawableSprite)hand.discards.get(m)).draw(canvas);
					}
				}
				//画副牌列表
				for(byte n=0;n<hand.meldCount;n++){
					if(hand.melds.get(n).flipped&&hand.melds.get(n).handPile!=null
							&&hand.melds.get(n).discardPile!=null&&hand.melds.get(n).meldPile!=null){
						//Mjzipai的宽
						short tw=hand.melds.get(n).handPile.getWidth();
						short x=hand.melds.get(n).width;
						short y=hand.melds.get(n).height;
						
						hand.melds.get(n).handPile.x=(short) (x);
						hand.melds.get(n).handPile.y=(short) y;
						// Piles run right to left, each one tile width minus one apart so
						// neighbours overlap by a pixel. With tw=40, x=800, y=50: hand 800,
						// discard 761, meld 722, and the wall pile at (761,24).
						hand.melds.get(n).discardPile.x=(short) (x-(tw-1));
						hand.melds.get(n).discardPile.y=(short) y;
						hand.melds.get(n).meldPile.x=(short) (x-(tw-1)*2);
						hand.melds.get(n).meldPile.y=(short) (y);
						//fourth是杠牌中的那一个
						hand.melds.get(n).wallPile.x=(short) (x-(tw-1));
						hand.melds.get(n).wallPile.y=(short) (y-26);
						
						hand.melds.get(n).draw(canvas,false);
					}
				}
				// This seat draws its flower-mode tiles after the melds, so they paint over
				// anything they overlap.
				if(1==GameConfig.flowerMode){
				for(byte i=0;i<hand.sideCount;i++){
					if(((Tile)hand.sideTiles.get(i)).visible){
						((Tile)hand.sideTiles.get(i)).draw(canvas);
					}
				}
				for(byte i=0;i<hand.dubaoCount;i++){
					if(((Tile)hand.sideTiles.get(i+2)).visible){
						((Tile)hand.sideTiles.get(i+2)).draw(canvas);
					}
				}
				}
				
			}while(false);
		} catch (Exception e) {
			Logger.log("Exceptin err in drawPlayer2 err:"+e.toString());
		}
	}
	/**
	 * 画上家(静态方法)
	 * @param canvas
	 * @param hand
	 */
	private static void drawPlayer3(Canvas canvas,Hand hand) {
		try {
			do{
				//画牌桌的座位名字
				if(null!=hand.name){
					Paint j=new Paint();
					//根据级别来设定颜色
					if(1==hand.level){
						j.setARGB(255, 112, 245, 137);
					}else if(2==hand.level){
						j.setARGB(255, 2, 101, 237);
					}else if(3==hand.level){
						j.setARGB(255, 255, 255, 0);
					}else if(4==hand.level){
						j.setARGB(255, 235, 36, 36);
					}else if(5==hand.level){
						j.setARGB(255, 181, 46, 238);
						
					}else if(6==hand.level){
						j.setARGB(255, 255, 132, 0);
					}else{
						j.setColor(Color.WHITE);
					}
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(36);
					canvas.save();
					canvas.rotate(90, hand.nameX, hand.nameY);
					canvas.drawText(hand.name+" <金币:"+hand.coin+">", hand.nameX, hand.nameY, j);
					canvas.restore();
				}
				//托管中
				if(1==hand.autoPlay){
					Paint j=new Paint();
					j.setColor(Color.YELLOW);
					j.setFlags(Paint.ANTI_ALIAS_FLAG);
					j.setTextSize(24);
					
					canvas.drawText("托管中...", 1800, 150, j);
				}

				if(1==GameConfig.flowerMode){
					for(byte i=0;i<hand.sideCount;i++){
						if(((Tile)hand.sideTiles.get(i)).visible){
							((Tile)hand.sideTiles.get(i)).draw(canvas);
						}
					}
					for(byte i=0;i<hand.dubaoCount;i++){
						if(((Tile)hand.sideTiles.get(i+2)).visible){
							((Tile)hand.sideTiles.get(i+2)).draw(canvas);
						}
					}
				}
					//正面画牌
				for (byte i = (byte)(hand.tileCount-1); i >=0; i--)  
					{
						if(((Tile)hand.tiles.get(i)).visible){
							((Tile)hand.tiles.get(i)).draw(canvas);
						}
					}
				//侧面画牌，每行9张
				if(hand.discardCount>9){
					for(byte i=(byte) (9-1);i >=0;i--)
					{
						if(((DrawableSprite)hand.discards.get(i)).visible){
							((DrawableSprite)hand.discards.get(i)).draw(canvas);
						}
					}
					if(hand.discardCount>18){
						for(byte i=(byte) (18-1);i >=9;i--)
						{
							if(((DrawableSprite)hand.discards.get(i)).visible){
								((DrawableSprite)hand.discards.get(i)).draw(canvas);
							}
						}
						for(byte i=(byte) (hand.discardCount-1);i >=18;i--)
						{
							if(((DrawableSprite)hand.discards.get(i)).visible){
								((DrawableSprite)hand.discards.get(i)).draw(canvas);
							}
						}
					}else{
						for(byte i=(byte) (hand.discardCount-1);i >=9;i--)
						{
							if(((DrawableSprite)hand.discards.get(i)).visible){
								((DrawableSprite)hand.discards.get(i)).draw(canvas);
							}
						}
					}
				}else{
					for(byte i=(byte) (hand.discardCount-1);i >=0;i--)
					{
						if(((DrawableSprite)hand.discards.get(i)).visible){
							((DrawableSprite)hand.discards.get(i)).draw(canvas);
						}
					}
				}
				//画副牌列表
				for(byte n=(byte) (hand.meldCount-1);n >=0;n--){
					if(hand.melds.get(n).flipped&&hand.melds.get(n).handPile!=null
							&&hand.melds.get(n).discardPile!=null&&hand.melds.get(n).meldPile!=null){
						short x=hand.melds.get(n).width;
						short y=hand.melds.get(n).height;
						
						hand.melds.get(n).meldPile.x=(short)(x-12);
						hand.melds.get(n).meldPile.y=(short) (y-84);
						hand.melds.get(n).discardPile.x=(short) (x-6);
						hand.melds.get(n).discardPile.y=(short) (y-42);
						hand.melds.get(n).handPile.x=(short) (x);
						hand.melds.get(n).handPile.y=(short) y;
						hand.melds.get(n).wallPile.x=(short) (x-6);
						hand.melds.get(n).wallPile.y=(short) (y-65);
						
						// true is passed here, unlike the other seats, for this seat's reversed
						// pile order.
						hand.melds.get(n).draw(canvas,true);
					}
				}
				
			}while(false);
		} catch (Exception e) {
			Logger.log("Exception in drawPlayer3 err:"+e.toString());
		}
	}
	
}
