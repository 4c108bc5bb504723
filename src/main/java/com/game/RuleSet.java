package com.game;

import android.content.Context;

/**
 * Layout constants of the classic desk, in pixels of the 1920x1080 design (the desk scales the
 * canvas to the screen). Seat 0 is this client at the bottom, 1 the left seat, 2 the opposite
 * seat, 3 the right seat. Own hand tiles are 60x90, own discards and melds 40x60, the opposite
 * seat's tiles 40x60, the side seats' tiles 60x40 lying.
 */
public final class RuleSet
{
	private Context context;

	/* screen, hand and touch area */
	public short screenWidth = 470, screenHeight = 160;       // score panel position (980x760 panel)
	public short handBaseY = 960;                              // own hand rests at handBaseY + 6
	public short rectX = 240, rectY = 900, rectW = 1500, rectH = 180;
	public short closeX = 1840, closeY = 10, closeW = 64, closeH = 64;

	/* hand tiles per seat */
	public short hand0X = 300, hand0Y = 966, hand0Step = 60;
	public short hand1X = 150, hand1Y = 120, hand1StepX = 0, hand1StepY = 32;
	public short hand2X = 1400, hand2Y = 40, hand2Step = 40;
	public short hand3X = 1710, hand3Y = 900, hand3StepX = 0, hand3StepY = 32;

	/* meld panels per seat; a meld shifts the hand by three tiles */
	public short meld0X = 300, meld0Y = 996, meld0Step = 40;
	public short meld1X = 150, meld1Y = 120, meld1StepX = 0, meld1StepY = 36;
	public short meld2X = 1400, meld2Y = 40, meld2Step = 40;
	public short meld3X = 1710, meld3Y = 900, meld3StepX = 0, meld3StepY = 36;
	/** seat 0 meld tile width, seat 1 meld tile height, seat 2 meld tile width, seat 3 meld step less 3 */
	public short tileWidth = 40, tileHeight = 40, altWidth = 40, altHeight = 33;

	/* discards, nine per row */
	public short discard0X = 780, discard0Y = 760, discard0Step = 40, discard0RowStep = 56;
	public short discard1X = 540, discard1Y = 290, discard1StepX = 0, discard1StepY = 36, discard1RowStep = 60;
	public short discard2X = 1100, discard2Y = 220, discard2Step = 40, discard2RowStep = 56;
	public short discard3X = 1320, discard3Y = 620, discard3StepX = 0, discard3StepY = 36, discard3RowStep = 60;

	/* side tiles (flowers, dubao last) */
	public short pile0X = 1700, pile0Y = 996, pile0Step = 40;
	public short pile1X = 40, pile1Y = 700, pile1StepX = 0, pile1StepY = 36;
	public short pile2X = 500, pile2Y = 40, pile2Step = 40;
	public short pile3X = 1820, pile3Y = 200, pile3Step = 0;
	public short lastPile0X = 1820, lastPile0Y = 996;
	public short lastPile1X = 40, lastPile1Y = 800;
	public short lastPile2X = 420, lastPile2Y = 40;
	public short lastPile3X = 1820, lastPile3Y = 120;

	/* the wall: 17 pairs a side, lower tile at X/Y, upper tile at TopX/TopY */
	public short wall0X = 1260, wall0Y = 850, wall0TopX = 1260, wall0TopY = 838, wall0Step = 36;
	public short wall1X = 420, wall1Y = 800, wall1TopX = 420, wall1TopY = 788, wall1StepX = 0, wall1StepY = 30;
	public short wall2X = 648, wall2Y = 200, wall2TopX = 648, wall2TopY = 188, wall2Step = 36;
	public short wall3X = 1460, wall3Y = 270, wall3TopX = 1460, wall3TopY = 258, wall3StepX = 0, wall3StepY = 30;
	/** shift of the laizi indicator from its wall slot, doubled by the desk */
	public short wallOffsetX0 = 9, wallOffsetX1 = 0, wallOffsetY1 = 8, wallOffsetX2 = 9, wallOffsetX3 = 0, wallOffsetY3 = 8;

	/* the tile just played, shown large for each seat */
	public short seat0OutX = 900, seat0OutY = 640;
	public short seat1OutX = 620, seat1OutY = 470;
	public short seat2OutX = 900, seat2OutY = 300;
	public short seat3OutX = 1200, seat3OutY = 470;

	/* hands laid open at the end of a round */
	public short baseY = 966, stepX = 60, stepY = 32, stepX1 = 0, stepX2 = 40, stepX3 = 0, stepY3 = 32;
	public short spacing0 = 60, spacingX1 = 0, spacingY1 = 32, spacingX2 = 40, spacingX3 = 0, spacingY3 = 32;

	/* chi choices */
	public short chi0X = 1148, chi0Y = 95, chi1X = 1148, chi1Y = 195, chi2X = 1148, chi2Y = 295;
	public short chiWidth = 131, chiHeight = 70;
	public short chiTile0X = 1152, chiTile0Y = 100, chiTile1X = 1152, chiTile1Y = 200, chiTile2X = 1152, chiTile2Y = 300;
	public short chiTileWidth = 40, chiTileGap = 2;

	/* kong choices */
	public short gangPanelX = 640, gangPanelY = 780, gangPanelWidth = 640, gangPanelHeight = 100;
	public short gangTileX = 660, gangTileY = 800, gangTileWidth = 40, gangTileGap = 40;

	/* laizi / hu box */
	public short huBoxX = 100, huBoxY = 8, huBoxWidth = 250, huBoxHeight = 108;
	public short huTileX = 157, huTileY = 13, huTileStep = 70;
	public short laiziBoxX = 93, laiziTileX = 104, laiziTileY = 30;
	public short flowerX = 1800, flowerY = 20;

	/* marks and labels per seat */
	public short ready0X = 930, ready0Y = 800, ready0AltX = 930, ready0AltY = 760;
	public short ready1X = 300, ready1Y = 500, ready2X = 930, ready2Y = 180, ready3X = 1560, ready3Y = 500;
	public short mark0X = 130, mark0Y = 900, mark1X = 40, mark1Y = 40, mark2X = 1560, mark2Y = 40, mark3X = 1800, mark3Y = 960;
	public short info0X = 20, info0Y = 880, info1X = 20, info1Y = 120, info2X = 1500, info2Y = 38, info3X = 1790, info3Y = 540;
	public short tipX = 240, tipY = 560, tip1X = 860, tip1Y = 130, tip2X = 1580, tip2Y = 560; // the left, opposite and right seats' action words (拉庄, 碰, 杠, 胡 ...)
	public short showTimeX = 1045, showTimeY = 447, showTimeWidth = 120, showTimeHeight = 120;
	public short actionButtonX = 560, actionButtonY = 800, actionButtonGap = 10;
	public short leftButtonX = 700, leftButtonY = 580, rightButtonX = 1011, rightButtonY = 580;
	public short cancelX = 1400, cancelY = 892;

	/* chat bubbles and turn arrows per seat */
	public short chatX0 = 400, chatY0 = 820, chatX1 = 220, chatY1 = 300, chatX2 = 1000, chatY2 = 120, chatX3 = 1450, chatY3 = 300;
	public short dirX0 = 930, dirY0 = 560, dirX1 = 880, dirY1 = 510, dirX2 = 930, dirY2 = 460, dirX3 = 980, dirY3 = 510;

	/* score panel rows: the winner (or seat 0) in the left column, the other seats in the right one */
	public short seat0X = 520, seat0Y = 260, seat0DetailY = 332, sideSeatX = 1000, seat1Y = 260, seat2Y = 460, seat3Y = 660;
	public short lineSpacing = 36;

	public RuleSet(Context context)
	{
		this.context = context;
	}

	public void release()
	{
		context = null;
	}
}
