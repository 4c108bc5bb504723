/*
 * Builds and draws the screen layout of a four-seat mahjong table. The constructor reads each
 * seat's pixel coordinates from dimension resources. It then creates four TableState objects and
 * fills each one with 14 hand sprites, 34 discard sprites and 4 meld animators at fixed positions,
 * so drawing needs only the counts and the per-sprite flags. drawAll paints seats 1, 2, 3 and 0 in
 * that order, each only when its finished flag is set. handCount, discardCount and meldCount limit
 * how many of the pre-placed slots are shown. release tears down the shared players array, and
 * drawAll cannot be used after that.
 */
package app.game.overlay;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import app.game.desk.GameKeyController;
import com.util.Logger;
import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.model.table.TableState;
import app.table.ShowcaseAnimator;
import com.ixdato.mahjong.R;

public final class PlayerLayout {
	/**
	 * Drawable ids of the hand tile image for each seat, indexed 0 to 3; loadLayout copies the
	 * matching id onto every hand sprite of that seat.
	 */
	public int[] handImages = new int[4];
	/**
	 * Drawable ids of each seat's back image, indexed by seat; nothing in this class assigns them
	 * to a sprite.
	 */
	public int[] backImages = new int[4];
	/**
	 * One TableState per seat. drawAll indexes it directly, so it must hold four entries until
	 * release sets it to null.
	 */
	public TableState[] players;
	private int textSize = 0;
	/**
	 * Shared paint for the seat labels; its color is set again before each label because seats use
	 * yellow or white.
	 */
	private Paint paint;

	/**
	 * Seat 0 geometry, in whole pixels: hand slots step right by InhandWidth, and discards sit in
	 * rows of nine stacked upward.
	 */
	public short player0InhandLeft;// 初始
	public short player0InhandTop;
	public short player0InhandWidth;
	public short player0OuthandLeft;// 出牌
	public short player0OuthandTop;
	public short player0OuthandWidth;
	public short player0OuthandHeight;// Y

	public short player0OptTop;
	public short player0OptLeft;
	public short player0OptWidth;// 吃碰杠
	public short player0OptYHeight;// Y
	public short player0OptDistance;
	/**
	 * Seat 1 has separate X and Y steps because its tiles run diagonally, moving left and down at
	 * once.
	 */
	public short player1InhandLeft;// 初始
	public short player1InhandTop;
	public short player1InhandXWidth;
	public short player1InhandYHeight;// Y
	public short player1OuthandLeft;// 出牌
	public short player1OuthandTop;
	public short player1OuthandWidth;
	public short player1OuthandXWidth;
	public short player1OuthandYHeight;// Y

	public short player1OptLeft;
	public short player1OptTop;
	public short player1OptXWidth;
	public short player1OptYHeight;
	public short player1OptYHeight2;

	/**
	 * Seat 2 mirrors seat 0, stepping leftward, with discard rows going downward.
	 */
	public short player2InhandLeft;
	public short player2InhandTop;
	public short player2InhandWidth;
	public short player2OuthandLeft;
	public short player2OuthandTop;
	public short player2OuthandWidth;
	public short player2OuthandYHeight;// Y
	public short player2OptLeft;
	public short player2OptTop;
	public short player2OptWidth;
	public short player2OptYHeight;
	public short player2OptDistance;

	/**
	 * Seat 3 steps left and up, the reverse diagonal of seat 1.
	 */
	public short player3InhandLeft;
	public short player3InhandTop;
	public short player3InhandXWidth;
	public short player3InhandYHeight;// Y
	public short player3OuthandLeft;// 出牌
	public short player3OuthandTop;
	public short player3OuthandWidth;
	public short player3OuthandXWidth;
	public short player3OuthandYHeight;// Y

	public short player3OptLeft;
	public short player3OptTop;
	public short player3OptXWidth;
	public short player3OptYHeight;
	public short player3OptYHeight2;

	/**
	 * The text size of 36 is passed to Paint as raw pixels and is not scaled by screen density.
	 */
	public PlayerLayout(Resources res) {
		loadLayout(res);

		paint = new Paint();
		paint.setColor(Color.YELLOW);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		textSize = 36;
		paint.setTextSize(textSize);
	}

	private void loadLayout(Resources res) {

		handImages[0] = R.drawable.player0_handin;
		handImages[1] = R.drawable.player1_handin;
		handImages[2] = R.drawable.player2_handin;
		handImages[3] = R.drawable.player3_handin;

		backImages[0] = R.drawable.player0_back;
		backImages[1] = R.drawable.player1_back;
		backImages[2] = R.drawable.player2_back;
		backImages[3] = R.drawable.player3_back;

		// 读取层信息 布局坐标
		player0InhandLeft = (short) res.getDimension(R.dimen.jjc_player0_mj_inhand_left);
		// getDimension returns a float in pixels for the current screen, and every cast to short
		// in this block drops the fraction. A step of 52.7 px becomes 52, so 13 steps land 9 px
		// short of the exact spacing.
		player0InhandTop = (short) res.getDimension(R.dimen.jjc_player0_mj_inhand_top);
		player0InhandWidth = (short) res.getDimension(R.dimen.jjc_player0_mj_inhand_width);
		player0OuthandLeft = (short) res.getDimension(R.dimen.jjc_player0_mj_outhand_left);
		player0OuthandTop = (short) res.getDimension(R.dimen.jjc_player0_mj_outhand_top);
		player0OuthandWidth = (short) res.getDimension(R.dimen.jjc_player0_mj_outhand_width);
		player0OuthandHeight = (short) res.getDimension(R.dimen.jjc_player0_mj_outhand_height);

		player0OptLeft = (short) res.getDimension(R.dimen.jjc_player0_opt_left);
		player0OptTop = (short) res.getDimension(R.dimen.jjc_player0_opt_top);
		player0OptWidth = (short) res.getDimension(R.dimen.jjc_player0_opt_width);
		player0OptYHeight = (short) res.getDimension(R.dimen.jjc_player0_opt_yheight);
		player0OptDistance = (short) res.getDimension(R.dimen.jjc_player0_opt_distance);

		player1InhandLeft = (short) res.getDimension(R.dimen.jjc_player1_mj_inhand_left);
		player1InhandTop = (short) res.getDimension(R.dimen.jjc_player1_mj_inhand_top);
		player1InhandXWidth = (short) res.getDimension(R.dimen.jjc_player1_mj_inhand_xwidth);
		player1InhandYHeight = (short) res.getDimension(R.dimen.jjc_player1_mj_inhand_yheight);
		player1OuthandLeft = (short) res.getDimension(R.dimen.jjc_player1_mj_outhand_left);
		player1OuthandTop = (short) res.getDimension(R.dimen.jjc_player1_mj_outhand_top);
		player1OuthandXWidth = (short) res.getDimension(R.dimen.jjc_player1_mj_outhand_xwidth);
		player1OuthandYHeight = (short) res.getDimension(R.dimen.jjc_player1_mj_outhand_yheight);
		player1OuthandWidth = (short) res.getDimension(R.dimen.jjc_player1_mj_outhand_width);

		player1OptLeft = (short) res.getDimension(R.dimen.jjc_player1_opt_left);
		player1OptTop = (short) res.getDimension(R.dimen.jjc_player1_opt_top);
		player1OptXWidth = (short) res.getDimension(R.dimen.jjc_player1_opt_xwidth);
		player1OptYHeight = (short) res.getDimension(R.dimen.jjc_player1_opt_yheight);
		player1OptYHeight2 = (short) res.getDimension(R.dimen.jjc_player1_opt_yheight2);

		player2InhandLeft = (short) res.getDimension(R.dimen.jjc_player2_mj_inhand_left);
		player2InhandTop = (short) res.getDimension(R.dimen.jjc_player2_mj_inhand_top);
		player2InhandWidth = (short) res.getDimension(R.dimen.jjc_player2_mj_inhand_width);
		player2OuthandLeft = (short) res.getDimension(R.dimen.jjc_player2_mj_outhand_left);
		player2OuthandTop = (short) res.getDimension(R.dimen.jjc_player2_mj_outhand_top);
		player2OuthandWidth = (short) res.getDimension(R.dimen.jjc_player2_mj_outhand_width);
		player2OuthandYHeight = (short) res.getDimension(R.dimen.jjc_player2_mj_outhand_yheight);

		player2OptLeft = (short) res.getDimension(R.dimen.jjc_player2_opt_left);
		player2OptTop = (short) res.getDimension(R.dimen.jjc_player2_opt_top);
		player2OptWidth = (short) res.getDimension(R.dimen.jjc_player2_opt_width);
		player2OptYHeight = (short) res.getDimension(R.dimen.jjc_player2_opt_yheight);
		player2OptDistance = (short) res.getDimension(R.dimen.jjc_player2_opt_distance);

		player3InhandLeft = (short) res.getDimension(R.dimen.jjc_player3_mj_inhand_left);
		player3InhandTop = (short) res.getDimension(R.dimen.jjc_player3_mj_inhand_top);
		player3InhandXWidth = (short) res.getDimension(R.dimen.jjc_player3_mj_inhand_xwidth);
		player3InhandYHeight = (short) res.getDimension(R.dimen.jjc_player3_mj_inhand_yheight);
		player3OuthandLeft = (short) res.getDimension(R.dimen.jjc_player3_mj_outhand_left);
		player3OuthandTop = (short) res.getDimension(R.dimen.jjc_player3_mj_outhand_top);
		player3OuthandXWidth = (short) res.getDimension(R.dimen.jjc_player3_mj_outhand_xwidth);
		player3OuthandYHeight = (short) res.getDimension(R.dimen.jjc_player3_mj_outhand_yheight);
		player3OuthandWidth = (short) res.getDimension(R.dimen.jjc_player3_mj_outhand_width);

		player3OptLeft = (short) res.getDimension(R.dimen.jjc_player3_opt_left);
		player3OptTop = (short) res.getDimension(R.dimen.jjc_player3_opt_top);
		player3OptXWidth = (short) res.getDimension(R.dimen.jjc_player3_opt_xwidth);
		player3OptYHeight = (short) res.getDimension(R.dimen.jjc_player3_opt_yheight);
		player3OptYHeight2 = (short) res.getDimension(R.dimen.jjc_player3_opt_yheight2);

		// 牌桌
		if (players == null) {
			// Four seats with one TableState each; every list filled below belongs to these
			// objects.
			players = new TableState[4];
			for (byte i = 0; i < 4; ++i) {
				players[i] = new TableState();
			}
		}

		TableState p = players[0];
		// score and bet are loaded here with the info label's left and top, and every draw method
		// passes them as the label's x and y.
		p.score = (short) res.getDimension(R.dimen.jjc_player0_info_left);
		p.bet = (short) res.getDimension(R.dimen.jjc_player0_info_top);

		// Fourteen hand slots are laid out left to right. With InhandLeft 100 and InhandWidth 60,
		// slot 3 sits at x 280. All slots start hidden and carry seat 0's hand image.
		for (byte i = 0; i < 14; ++i) {

			FlaggedSprite mj = new FlaggedSprite((short) (player0InhandLeft + (player0InhandWidth * i)), player0InhandTop);
			mj.visible = false;
			mj.resId = handImages[0];

			p.hand.add(mj);
		}

		// There are 34 discard slots in rows of nine: column i % 9 steps right and row i / 9 steps
		// up by OuthandHeight. Slot 20 is column 2, row 2, so it sits two widths right of
		// OuthandLeft and two heights above OuthandTop.
		for (byte i = 0; i < 34; i++) {
			Sprite mj = new FlaggedSprite((short) (player0OuthandLeft + (i % 9) * player0OuthandWidth),
					(short) (player0OuthandTop - (player0OuthandHeight * (i / 9))));
			mj.visible = false;
			p.discards.add(mj);
		}

		// Each meld slot is three tiles wide plus an OptDistance gap. With OptLeft 50, OptWidth 40
		// and OptDistance 10, meld 2 starts at 50 + 240 + 20 = 310.
		for (byte i = 0; i < 4; i++) {
			short startX = (short) (player0OptLeft + (player0OptWidth * 3 * i) + (player0OptDistance * i)), startY = player0OptTop;
			ShowcaseAnimator sa = new ShowcaseAnimator(startX, startY);
			sa.first.x = startX;
			sa.second.x = (short) (player0OptWidth + startX);
			sa.third.x = (short) (player0OptWidth * 2 + startX);
			// The fourth tile shares the second tile's x and is raised by OptYHeight, so it stacks
			// over the middle tile.
			sa.fourth.x = (short) (player0OptWidth + startX);

			sa.first.y = startY;
			sa.second.y = startY;
			sa.third.y = startY;
			sa.fourth.y = (short) (startY - player0OptYHeight);

			p.melds.add(sa);
		}

		p = players[1];
		p.score = (short) res.getDimension(R.dimen.jjc_player1_info_left);
		p.bet = (short) res.getDimension(R.dimen.jjc_player1_info_top);

		// Seat 1's hand runs diagonally: each slot moves InhandXWidth left and InhandYHeight down
		// from the one before.
		for (byte i = 0; i < 14; i++) {

			FlaggedSprite s = new FlaggedSprite((short) (player1InhandLeft - player1InhandXWidth * i),
					(short) (player1InhandTop + (i * 1 * (player1InhandYHeight))));
			s.visible = false;
			s.resId = handImages[1];

			p.hand.add(s);
		}

		for (byte i = 0; i < 34; i++) {
			// Within a row of nine, discards move left and down together, and each new row i / 9
			// shifts right by OuthandWidth. Slot 10 is row 1, column 1.
			Sprite s = new FlaggedSprite((short) (player1OuthandLeft - (player1OuthandXWidth * (i % 9)) + (player1OuthandWidth * (i / 9))),
					(short) (player1OuthandTop + (player1OuthandYHeight * (i % 9))));
			s.visible = false;
			p.discards.add(s);
		}

		for (byte i = 0; i < 4; i++) {

			// Seat 1's melds follow the same diagonal, three tile steps per meld, with no extra
			// gap.
			short startX = (short) (player1OptLeft - player1OptXWidth * 3 * i), startY = (short) (player1OptTop + player1OptYHeight * 3 * i);
			ShowcaseAnimator sa = new ShowcaseAnimator(startX, startY);
			sa.first.x = startX;
			sa.second.x = (short) (startX - player1OptXWidth);
			sa.third.x = (short) (startX - player1OptXWidth * 2);
			sa.fourth.x = (short) (startX - player1OptXWidth);

			sa.first.y = startY;
			sa.second.y = (short) (player1OptYHeight + startY);
			sa.third.y = (short) (player1OptYHeight * 2 + startY);
			// The fourth tile keeps the middle tile's x but uses its own y offset OptYHeight2
			// instead of a whole tile step.
			sa.fourth.y = (short) (startY + player1OptYHeight2);

			p.melds.add(sa);
		}

		p = players[2];
		p.score = (short) res.getDimension(R.dimen.jjc_player2_info_left);
		p.bet = (short) res.getDimension(R.dimen.jjc_player2_info_top);
		for (byte i = 0; i < 14; ++i) {

			// Seat 2's hand steps leftward from InhandLeft at a fixed top.
			FlaggedSprite s = new FlaggedSprite((short) (player2InhandLeft - player2InhandWidth * i), player2InhandTop);
			s.visible = false;
			s.resId = handImages[2];
			p.hand.add(s);
		}

		for (byte i = 0; i < 34; i++) {
			// Rows of nine run leftward, and each row moves down by OuthandYHeight, mirroring seat
			// 0.
			Sprite s = new FlaggedSprite((short) (player2OuthandLeft - (i % 9) * player2OuthandWidth),
					(short) (player2OuthandTop + (player2OuthandYHeight * (i / 9))));
			s.visible = false;
			p.discards.add(s);
		}

		for (byte i = 0; i < 4; i++) {
			// Melds step leftward by three tiles plus OptDistance each, and the fourth tile stacks
			// over the middle one, raised by OptYHeight.
			short startX = (short) (player2OptLeft - (player2OptWidth * 3 * i) - (player2OptDistance * i)), startY = player2OptTop;
			ShowcaseAnimator sa = new ShowcaseAnimator(startX, startY);
			sa.first.x = startX;
			sa.second.x = (short) (startX - player2OptWidth);
			sa.third.x = (short) (startX - player2OptWidth * 2);
			sa.fourth.x = (short) (startX - player2OptWidth);

			sa.first.y = startY;
			sa.second.y = startY;
			sa.third.y = startY;
			sa.fourth.y = (short) (startY - player2OptYHeight);

			p.melds.add(sa);
		}

		p = players[3];
		p.score = (short) res.getDimension(R.dimen.jjc_player3_info_left);
		p.bet = (short) res.getDimension(R.dimen.jjc_player3_info_top);
		for (byte i = 0; i < 14; ++i) {
			// Each hand slot moves InhandXWidth left and InhandYHeight up.
			FlaggedSprite s = new FlaggedSprite((short) (player3InhandLeft - player3InhandXWidth * i),
					(short) (player3InhandTop - (i * 1 * player3InhandYHeight)));
			s.visible = false;
			s.resId = handImages[3];
			p.hand.add(s);
		}

		for (byte i = 0; i < 34; i++) {
			// Within a row, discards move left and up, and each later row also shifts left by
			// OuthandWidth.
			Sprite s = new FlaggedSprite((short) (player3OuthandLeft - (player3OuthandXWidth * (i % 9)) - (player3OuthandWidth * (i / 9))),
					(short) (player3OuthandTop - (player3OuthandYHeight * (i % 9))));
			s.visible = false;
			p.discards.add(s);
		}

		for (byte i = 0; i < 4; i++) {
			// Melds climb the same diagonal, and the fourth tile sits OptYHeight2 above the first
			// tile's y, at the middle tile's x.
			short startX = (short) (player3OptLeft - (player3OptXWidth * 3 * i)), startY = (short) (player3OptTop - (player3OptYHeight * 3 * i));
			ShowcaseAnimator sa = new ShowcaseAnimator(startX, startY);
			sa.first.x = startX;
			sa.second.x = (short) (startX - player3OptXWidth);
			sa.third.x = (short) (startX - player3OptXWidth * 2);
			sa.fourth.x = (short) (startX - player3OptXWidth);

			sa.first.y = startY;
			sa.second.y = (short) (startY - player3OptYHeight);
			sa.third.y = (short) (startY - player3OptYHeight * 2);
			sa.fourth.y = (short) (startY - player3OptYHeight2);

			p.melds.add(sa);
		}

	}

	/**
	 * Paints seat 2: a white label with name, points and rank, then the visible slots among the
	 * first handCount hand sprites and the first discardCount discards. Melds are drawn only when
	 * both active and isReady hold. Any exception is logged and swallowed, so what was already
	 * drawn stays on the canvas and the rest of the seat is skipped for that frame.
	 */
	private void drawPlayer2(Canvas canvas, TableState p) {
		try {
			if (p.name != null) {
				paint.setColor(Color.WHITE);
				canvas.drawText(p.name + " <积分:" + p.points + "> 排名:"
						+ p.rankName, p.score, p.bet, paint);
			}

			for (byte i = 0; i < p.handCount; i++) {
				if (p.hand.get(i).visible)
					p.hand.get(i).draw(canvas);
			}

			for (byte i = 0; i < p.discardCount; i++) {
				if (p.discards.get(i).visible)
					p.discards.get(i).draw(canvas);
			}

			for (byte i = 0; i < p.meldCount; i++) {
				// 刚吃碰杠的不绘制
				if (p.melds.get(i).active && p.melds.get(i).isReady())
					p.melds.get(i).draw(canvas, false);
			}

		} catch (Exception err) {
			Logger.log("Exceptin err in drawPlayer2 err:" + err.toString());
		}

	}

	/**
	 * Paints the local seat with a yellow label and links its hand to the key controller for focus
	 * and selection borders.
	 */
	private void drawPlayer0(Canvas canvas, TableState p,
			GameKeyController keyController) {
		try {

			
			if (p.name != null) {
				paint.setColor(Color.YELLOW);
				canvas.drawText(p.name + " <积分:" + p.points + "> 排名:"
						+ p.rankName, p.score, p.bet, paint);
			}

			for (byte i = 0; i < p.handCount; i++) {
				if (p.hand.get(i).visible) {
			
					// When slot 12 is visible while keyController.enabled is set, focus is placed
					// on it and the flag is cleared, so this runs once until enabled is set again.
					// A hand with fewer than 13 tiles never triggers it.
					if (keyController.enabled && i == 12) {
						keyController.enabled = false;
						keyController.setMjState(i);// 设置键盘索引和座位
						Logger.log("第一次初始化麻将焦点");
					}
					p.hand.get(i).draw(canvas);

					// A selected tile gets a border drawn 14 px left of and 13 px above the
					// sprite's position.
					if(p.hand.get(i).selected)
						keyController.drawMjBorder(canvas,p.hand.get(i).x -14,p.hand.get(i).y -13);
				}
			}

			// Discards are painted from the last slot back to slot 0, so lower-numbered slots end
			// up on top where sprites overlap.
			for (byte i = (byte)(p.discardCount - 1); i >= 0; i--) {
				if (p.discards.get(i).visible)
					p.discards.get(i).draw(canvas);
			}

			for (byte i = 0; i < p.meldCount; i++) {
				if (p.melds.get(i).active && p.melds.get(i).isReady())
					p.melds.get(i).draw(canvas, false);
			}

		} catch (Exception e) {
			Logger.log("Exception in drawPlayer0 :err:" + e.toString());
		}
	}

	/**
	 * Paints seat 3 with its two labels turned 90 degrees, and with reversed drawing orders for
	 * overlap.
	 */
	private void drawPlayer3(Canvas canvas, TableState p) {
		try {
			
			if (p.name != null) {
				paint.setColor(Color.WHITE);
				canvas.save();
				// Rotating around the text's own anchor and restoring afterwards keeps the turn
				// from affecting the tiles drawn later.
				canvas.rotate(90.0f, p.score, p.bet);
				canvas.drawText(p.name + " <积分:" + p.points + ">", p.score,
						p.bet, paint);
				canvas.restore();
			}
			
			if (p.rankName != null) {
				paint.setColor(Color.WHITE);
				canvas.save();
				// The rank goes on a second rotated line, 65 px to the left of the name line.
				canvas.rotate(90.0f, p.score - 65, p.bet);
				canvas.drawText("排名:" + p.rankName, p.score - 65, p.bet, paint);
				canvas.restore();
			}

			// Hand slots are painted from last to first, so earlier slots overlap later ones.
			for (byte i = (byte)(p.handCount - 1); i >= 0; i--) {
				if (p.hand.get(i).visible)
					p.hand.get(i).draw(canvas);
			}
			
			byte discardSize = p.discardCount;
			
			
			// Rows are painted in ascending order, but within each row of nine the highest slot
			// comes first. With discardCount 20, this gives slots 8..0, then 17..9, then 19..18,
			// and the loop from 19 down to 27 does not run.
			if (discardSize > 9) {

				for(byte i=8;i>=0;i--){
					if (p.discards.get(i).visible)
						p.discards.get(i).draw(canvas);
				}

				if(discardSize >18){

					for(byte i=17;i>=9;i--){
						if (p.discards.get(i).visible)
							p.discards.get(i).draw(canvas);
					}
					
					// Math.min ends the third row at slot 26 when more than 27 discards exist, and
					// the fourth row then covers slots 27 up to discardCount - 1.
					for(byte i=(byte)(Math.min(discardSize,27)-1);i>=18;i--){
						if (p.discards.get(i).visible)
							p.discards.get(i).draw(canvas);
					}
					
					for(byte i=(byte)(discardSize-1);i>=27;i--){
						if (p.discards.get(i).visible)
							p.discards.get(i).draw(canvas);
					}
					
				}else{

					// With 10 to 18 discards only a partial second row remains; for example, 12
					// discards paint 11..9.
					for(byte i=(byte)(discardSize-1);i>=9;i--){
						if (p.discards.get(i).visible)
							p.discards.get(i).draw(canvas);
					}
				}

			}else{

				// Nine or fewer discards form a single row, and a count of zero skips the loop.
				for(byte i=(byte)(discardSize-1);i>=0;i--){
					if (p.discards.get(i).visible)
						p.discards.get(i).draw(canvas);
				}

			}

			// Melds are painted in reverse and pass true as draw's second argument, where the
			// other seats pass false.
			for (byte i = (byte)(p.meldCount - 1); i >= 0; i--) {
				if (p.melds.get(i).active && p.melds.get(i).isReady())
					p.melds.get(i).draw(canvas, true);
			}

		} catch (Exception err) {
			Logger.log("Exception in drawPlayer3 err:" + err.toString());
		}
	}

	/**
	 * Drops every seat's data: names, counts, sprite image ids, meld frames, the lists and the
	 * players array. A second call does nothing harmful because each step checks for null first,
	 * but drawAll needs a new PlayerLayout after this.
	 */
	public final void release() {

		if (players != null) {

			TableState p = null;
			for (byte i = 0, size = (byte) (players.length); i < size; i++) {
				if (players[i] == null)
					continue;

				p = players[i];
				if (p.name != null) {
					p.name = null;
				}
				if (p.rankName != null) {
					p.rankName = null;
				}

				p.handCount = 0;
				if (p.hand != null) {
					for (byte j = 0, length = (byte) p.hand.size(); j < length; j++) {
						if (p.hand.get(j) != null) {
							p.hand.get(j).resId = 0;
						}

					}
					p.hand.clear();
					p.hand = null;
				}

				p.discardCount = 0;
				if (p.discards != null) {
					for (byte j = 0, length = (byte) p.discards.size(); j < length; j++) {
						if (p.discards.get(j) != null) {
							p.discards.get(j).resId = 0;
						}
					}
					p.discards.clear();
					p.discards = null;
				}

				p.meldCount = 0;
				if (p.melds != null) {
					for (byte j = 0, length = (byte) p.melds.size(); j < length; j++) {
						if (p.melds.get(j) == null)
							continue;
						p.melds.get(j).clearFrames();

					}
					p.melds.clear();
					p.melds = null;

				}

				players[i] = null;

			}

			players = null; // 回收内存
		}

		if (handImages != null) {

			for (byte i = 0; i < 4; i++) {
				handImages[i] = 0;
			}
			handImages = null;
		}

		// backImages is zeroed but the array itself is kept, unlike handImages.
		if (backImages != null) {
			for (byte i = 0; i < 4; i++) {
				backImages[i] = 0;
			}
		}
	}

	/**
	 * Seats are drawn in the order 1, 2, 3, 0, so seat 0 paints over the others where they
	 * overlap. Each seat is drawn only when its finished flag is true, and players must be
	 * non-null with four entries.
	 */
	public final void drawAll(Canvas canvas, GameKeyController keyController) {

		if (players[1].finished) {

			TableState p = players[1];
			try {
				if (p.name != null) {
					paint.setColor(Color.WHITE);
					canvas.save();
					canvas.rotate(90.0f, p.score, p.bet);
					canvas.drawText(p.name + " <积分:" + p.points + ">", p.score,
							p.bet, paint);
					canvas.restore();
				}
				
				if (p.rankName != null) {
					paint.setColor(Color.WHITE);
					canvas.save();
					canvas.rotate(90.0f, p.score + 70, p.bet);
					canvas.drawText("排名:" + p.rankName, p.score + 70, p.bet, paint);
					canvas.restore();
				}
				
				for (byte i = 0; i < p.handCount; i++) {
					if (p.hand.get(i).visible)
						p.hand.get(i).draw(canvas);
				}

				for (byte i = 0; i < p.discardCount; i++) {
					if (p.discards.get(i).visible)
						p.discards.get(i).draw(canvas);
				}

				for (byte i = 0; i < p.meldCount; i++) {
					// 刚吃碰杠的不绘制
					if (p.melds.get(i).active && p.melds.get(i).isReady())
						p.melds.get(i).draw(canvas, false);
				}

			} catch (Exception err) {
				Logger.log("Exception in drawPlayer1 err:" + err.toString());
			}
		}

		if (players[2].finished)
			drawPlayer2(canvas, players[2]);

		if (players[3].finished)
			drawPlayer3(canvas, players[3]);

		if (players[0].finished)
			drawPlayer0(canvas, players[0],keyController);
	}
}
