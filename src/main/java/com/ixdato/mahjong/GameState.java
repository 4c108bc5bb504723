package com.ixdato.mahjong;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

import com.game.BitmapSlot;
import com.game.DrawableSprite;
import com.game.FrameAnimation;
import com.game.RuleSet;
import com.game.SelectableSprite;
import com.game.Hand;
import com.game.Tile;
import app.render.RenderItem;
import app.config.GameConfig;
import com.util.Logger;
import com.util.Renderer;
import com.util.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

public final class GameState {
	public DrawableSprite flowerTile;
	public DrawableSprite background;
	public DrawableSprite chiPanel;
	public Matrix scaleMatrix;
	public FrameAnimation outTiles;
	public int[] outTileRes;
	public byte roundState;
	public short[][] daopuTiles;
	public int[] windTiles;
	public byte roundWind;
	public long startTime;
	public long lastClickTime;
	public long endTime;
	public short bankerX;
	public short selectedIdx;
	public List chiOptions;
	public HandState gangArea;
	public short pendingCount;
	public Hand[] players;
	public int cursorX;
	public int cursorY;
	public int drawCount = 0;
	public boolean justPeng = false;
	public boolean isReady = false;
	public boolean justGang = false;
	public char sceneState = '\u0001';
	public boolean isPaused = false;
	public byte gangCount = 0;
	public ArrayList pendingActions = new ArrayList(16);
	public ArrayList pendingOps = new ArrayList(16);
	public ArrayList pendingTiles = new ArrayList(16);
	public byte lastDiscardSeat = -1;
	public byte lastZhuangSeat = -1;
	public byte drawSeat = 0;
	public short discardCount = 0;
	public boolean isExposed = false;
	public byte currentSeat = 1;
	public int[] handinRes = new int[4];
	public Point[] seatPoints = new Point[4];
	public Bitmap[] diceFaces = new Bitmap[6];
	public Bitmap[] diceAnimFrames = new Bitmap[10];
	public boolean resourcesLoaded = false;
	public short wallCursor = 0;
	public short sideCursor = 0;
	public short gangCursor = 0;
	public short discardCursor = 0;
	public short chiCursor = 0;
	public short winCursor = 0;
	public DrawableSprite[] wallTiles = new DrawableSprite[136];
	public int[] backRes = new int[4];
	public DrawableSprite[][] openTiles = new DrawableSprite[3][9];
	public byte[][] openCounts = new byte[3][9];
	public ArrayList paopaoSeats = new ArrayList(3);
	public boolean isDealing = false;
	public boolean isLaizhuangDone = false;
	public boolean isWaitingDiscard = false;
	public boolean isPassPending = false;
	public boolean isQiangGang = false;
	public boolean isGangPending = false;
	public boolean isCanChi = false;
	public boolean isCanPeng = false;
	public boolean isCanGang = false;
	public boolean isCanHu = false;
	public boolean isChiPending = false;
	public boolean isRoundStart = false;
	public boolean isHuPending = false;
	public boolean isAutoPlay = false;
	public boolean isShowingTiles = false;
	public boolean isFinished = false;
	public boolean isButtonsReady = false;
	public byte lastAction = 0;
	public boolean isSettling = false;
	public boolean isOver = false;
	public byte lastSeat = -1;
	public boolean isDrawing = false;
	public String tipText = "";
	public char[] tilePrefixes = new char[] { 'o', 'l', 's', 'r' };
	public short[] tileOffsets = new short[] { 900, 300, 500, 700 };
	public short[] scoreSums = new short[15];
	public boolean[] flagSeat = new boolean[14];
	public List buttons = new ArrayList();
	public boolean isHuPai = false;
	public byte dealerSeat = 0;
	public byte[] seatTurns = new byte[4];
	public short dealerScore = 0;
	public byte winCount = 0;
	public byte loseCount = 0;
	public short[] pointsDelta = new short[4];
	public byte[] meldCounts = new byte[4];
	public byte[] chiTiles = new byte[3];
	public byte paoSeat = -1;
	public byte chiSeat = -1;
	public byte gangSeat = -1;
	public byte huSeat = -1;
	public short lastScore = -1;
	public byte lastSeatRecord = -1;
	public byte lastWinSeat = -1;
	public byte roundCount = 0;
	public byte gameCount = 0;
	public byte huSeats = 0;
	public short winTiles = 0;
	public String ownerName = null;
	public boolean inGame = false;
	public DrawableSprite[] readySprites = new DrawableSprite[4];
	public DrawableSprite[] gangTiles = new DrawableSprite[4];
	public DrawableSprite[] pengTiles = new DrawableSprite[4];
	public int diceTotal = 1;
	public byte dealerRecord = 0;
	public boolean isSettleDone = false;
	public byte roundPhase = 0;
	public boolean isStart = true;
	public boolean isDiceRolled = false;
	public boolean isPaoReady = false;
	public boolean isTransfer = false;
	public boolean isHu = false;
	public boolean playDice = false;
	public byte turnSeat = -1;
	public boolean isDiceReady = false;
	public boolean isSoundOn = true;
	private Context context;
	private Resources resources;
	public short buttonBaseX;
	public short buttonBaseY;
	public short buttonStepX;
	public short leftBtnX;
	public short leftBtnY;
	public short rightBtnX;
	public short rightBtnY;
	public Tile outCard;
	public BitmapSlot tableLayout;
	public DrawableSprite laiziBox;
	public Tile tileAnchor;
	public Tile laiziAnchor;
	public Tile discardAnchor;
	public Tile meldAnchor1;
	public Tile meldAnchor2;
	public RenderItem dubaoButton;
	public RenderItem shangtaiButton;
	public RenderItem pengButton;
	public RenderItem gangButton;
	public RenderItem huButton;
	public RenderItem passButton;
	public RenderItem beginButton;
	public RenderItem continueButton;
	public RenderItem huanggangButton;
	public RenderItem nohuanggangButton;
	public RenderItem laizhuangButton;
	public RenderItem zailaiButton;
	public RenderItem zuozhuangButton;
	public RenderItem guoButton;
	public RenderItem backButton;

	public GameState(Context context, RuleSet rule) {
		this.context = context;
		resources = this.context.getResources();
		Renderer.getInstance();
		Renderer.init(resources);
		int i, j;

		// game mode 2 uses the laizi layout
		if (GameConfig.mode == 2) {
			sceneState = 0;
		}

		buttonBaseX = rule.actionButtonX;
		buttonBaseY = rule.actionButtonY;
		buttonStepX = rule.actionButtonGap;

		leftBtnX = rule.leftButtonX;
		leftBtnY = rule.leftButtonY;

		rightBtnX = rule.rightButtonX;
		rightBtnY = rule.rightButtonY;

		for (i = 0; i < 15; i++) {
			scoreSums[i] = 0;
			if (i < 14)
				flagSeat[i] = false;
		}
		for (i = 0; i < 4; i++)
			for (j = 0; j < 27; j++)
				GameConfig.tileCounts[i][j] = 0;
		if (outCard == null)
			outCard = new Tile((short) 640, (short) 300);

		initBitmaps();
		initPlayerTiles(rule);
		if (tableLayout == null)
			tableLayout = new BitmapSlot();
		tableLayout.bitmap = ResourceLookup.loadBitmap(resources,
				R.drawable.showtime_bg);
		tableLayout.x = rule.showTimeX;
		tableLayout.y = rule.showTimeY;
		tableLayout.width = rule.showTimeWidth;
		tableLayout.height = rule.showTimeHeight;

		initWallTiles(rule);
		if (GameConfig.mode == 2) {
			if (laiziBox == null) {
				Logger.log("laizi\u4fe1\u606f\u6846 x = " + rule.laiziBoxX + " y = " + rule.huBoxY);
				laiziBox = new DrawableSprite((short) (rule.laiziBoxX + 7), rule.huBoxY, 0);
				laiziBox.width = (short) (rule.huBoxWidth + 8);
				laiziBox.height = rule.huBoxHeight;
				laiziBox.resId = R.drawable.huner;
			}
		} else {
			if (laiziBox == null) {
				laiziBox = new DrawableSprite(rule.huBoxX, rule.huBoxY, 0);
				laiziBox.width = rule.huBoxWidth;
				laiziBox.height = rule.huBoxHeight;
				laiziBox.resId = R.drawable.huner;
			}
		}
		if (tileAnchor == null)
			tileAnchor = new Tile();
		if (GameConfig.mode == 2) {
			if (laiziAnchor == null) {
				laiziAnchor = new Tile(rule.laiziTileX, rule.laiziTileY);
				Logger.log("laizi\u4fe1\u606f x = " + rule.laiziTileX + " y = " + rule.laiziTileY);
			}
			if (discardAnchor == null) {
				discardAnchor = new Tile((short) (rule.laiziTileX + rule.huTileStep), rule.laiziTileY);
			}
			if (meldAnchor1 == null) {
				meldAnchor1 = new Tile((short) (discardAnchor.x + rule.huTileStep),
						discardAnchor.y);
			}
			if (meldAnchor2 == null) {
				meldAnchor2 = new Tile((short) (rule.laiziTileX + rule.huTileStep * 3),
						discardAnchor.y);
			}
		} else {
			if (laiziAnchor == null) {
				laiziAnchor = new Tile(rule.huTileX, rule.huTileY);
			}
			if (discardAnchor == null) {
				discardAnchor = new Tile((short) (rule.huTileX + rule.huTileStep), rule.huTileY);
			}
			if (meldAnchor1 == null) {
				meldAnchor1 = new Tile((short) (discardAnchor.x + rule.huTileStep),
						discardAnchor.y);
			}
			if (meldAnchor2 == null) {
				meldAnchor2 = new Tile((short) (rule.huTileX + rule.huTileStep * 3),
						discardAnchor.y);
			}
		}

		dubaoButton = new RenderItem(buttonBaseX, buttonBaseY, (short) 1,
				R.drawable.dubao_normal, R.drawable.dubao_disable,
				R.drawable.dubao_disable);
		buttons.add(dubaoButton);

		shangtaiButton = new RenderItem(buttonBaseX, buttonBaseY, (short) 2,
				R.drawable.shangtai_normal, R.drawable.shangtai_disable,
				R.drawable.shangtai_disable);
		buttons.add(shangtaiButton);

		pengButton = new RenderItem((short) (buttonBaseX + buttonStepX + 241),
				buttonBaseY, (short) 3, R.drawable.peng_normal,
				R.drawable.peng_normal, R.drawable.peng_disable);
		buttons.add(pengButton);
		gangButton = new RenderItem((short) (buttonBaseX + (buttonStepX + 241) * 2),
				buttonBaseY, (short) 4, R.drawable.gang_normal,
				R.drawable.gang_normal, R.drawable.gang_disable);
		buttons.add(gangButton);
		huButton = new RenderItem((short) (buttonBaseX + (buttonStepX + 241) * 3),
				buttonBaseY, (short) 5, R.drawable.hu_normal,
				R.drawable.hu_normal, R.drawable.hu_disable);
		buttons.add(huButton);
		passButton = new RenderItem(
				(short) (buttonBaseX + (buttonStepX + 241) * 4), buttonBaseY,
				(short) 6, R.drawable.guo_normal, R.drawable.guo_normal,
				R.drawable.guo_disable);
		buttons.add(passButton);

		beginButton = new RenderItem(711.0F, 580.0F, (short) 7, R.drawable.begin_normal,
				R.drawable.begin_press, R.drawable.begin_normal);
		buttons.add(beginButton);

		continueButton = new RenderItem(350.0F, 300.0F, (short) 8,
				R.drawable.continue_normal, R.drawable.continue_press,
				R.drawable.continue_normal);
		buttons.add(continueButton);

		huanggangButton = new RenderItem(leftBtnX, leftBtnY, (short) 9,
				R.drawable.huanggang_normal, R.drawable.huanggang_press,
				R.drawable.huanggang_normal);
		buttons.add(huanggangButton);

		nohuanggangButton = new RenderItem(rightBtnX, rightBtnY, (short) 10,
				R.drawable.nohuanggang_normal, R.drawable.nohuanggang_press,
				R.drawable.nohuanggang_normal);
		buttons.add(nohuanggangButton);

		laizhuangButton = new RenderItem(leftBtnX, leftBtnY, (short) 11,
				R.drawable.btn_laizhuang_n, R.drawable.btn_laizhuang_d,
				R.drawable.btn_laizhuang_n);
		buttons.add(laizhuangButton);

		zailaiButton = new RenderItem(leftBtnX, leftBtnY, (short) 12,
				R.drawable.btn_zailai_n, R.drawable.btn_zailai_d,
				R.drawable.btn_zailai_n);

		buttons.add(zailaiButton);

		if (GameConfig.mode == 0 || GameConfig.mode == 2) {
			zuozhuangButton = new RenderItem(leftBtnX, leftBtnY, (short) 13,
					R.drawable.zuozhuang_normal, R.drawable.zuozhuang_press,
					R.drawable.zuozhuang_normal);
			buttons.add(zuozhuangButton);
		} else {
			zuozhuangButton = new RenderItem(leftBtnX, leftBtnY, (short) 13,
					R.drawable.zhuangchuai_normal, R.drawable.zhuangchuai_press,
					R.drawable.zhuangchuai_normal);
			buttons.add(zuozhuangButton);
		}

		guoButton = new RenderItem(rightBtnX, rightBtnY, (short) 14,
				R.drawable.btn_guo_n, R.drawable.btn_guo_d,
				R.drawable.btn_guo_n);
		buttons.add(guoButton);

		backButton = new RenderItem(1011.0F, 580.0F, (short) 17, R.drawable.back_normal,
				R.drawable.back_press, R.drawable.back_normal);
		buttons.add(backButton);

		isRoundStart = true;
		beginButton.setFlagged(true);
		backButton.setFlagged(true);
		beginButton.visible = true;
		backButton.visible = false;
		initChiOptions(rule);
		initGangArea(rule);
		initOpenTiles(rule);
	}

	private void initOpenTiles(RuleSet rule) {
		if (openTiles == null) {
			openTiles = new DrawableSprite[3][9];
		}
		openTiles[0][0] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.lazhuang);
		openTiles[0][1] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.zlazhuang);
		openTiles[0][2] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.zuozhuang);
		openTiles[0][3] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.dubao);
		openTiles[0][4] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.shangtai);
		openTiles[0][5] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.fengtou);
		openTiles[0][6] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.peng);
		openTiles[0][7] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.gang);
		openTiles[0][8] = new DrawableSprite(rule.tipX, rule.tipY,
				R.drawable.hu);

		openTiles[1][0] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][1] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][2] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][3] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][4] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][5] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][6] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][7] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);
		openTiles[1][8] = new DrawableSprite(rule.tip1X, rule.tip1Y, 0);

		openTiles[2][0] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][1] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][2] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][3] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][4] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][5] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][6] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][7] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);
		openTiles[2][8] = new DrawableSprite(rule.tip2X, rule.tip2Y, 0);

		for (byte seat = 0; seat < 3; seat++) {
			for (byte slot = 0; slot < 9; slot++) {
				openCounts[seat][slot] = 0;
				openTiles[seat][slot].visible = false;
			}
		}
	}

	private void initBitmaps() {
		Logger.log("DeskInfo InitBitmap0");
		if (background == null) {
			background = new DrawableSprite((short) 0, (short) 0,
					R.drawable.gamebg);
		}

		if (scaleMatrix == null) {
			scaleMatrix = new Matrix();
			scaleMatrix.setScale(GameConfig.offsetX, GameConfig.offsetY);
		}

		for (byte seat = 0; seat < 4; seat++) {
			this.seatPoints[seat] = new Point();
		}
		this.handinRes[0] = R.drawable.player0_handin;
		this.handinRes[1] = R.drawable.player1_handin;
		this.handinRes[2] = R.drawable.player2_handin;
		this.handinRes[3] = R.drawable.player3_handin;

		this.backRes[0] = R.drawable.player0_back;
		this.backRes[1] = R.drawable.player1_back;
		this.backRes[2] = R.drawable.player2_back;
		this.backRes[3] = R.drawable.player3_back;

		if (this.outTileRes == null) {
			this.outTileRes = new int[3];
		}
		this.outTileRes[0] = R.drawable.out1;
		this.outTileRes[1] = R.drawable.out2;
		this.outTileRes[2] = R.drawable.out1;

		if (this.outTiles == null) {
			this.outTiles = new FrameAnimation(267, this.outTileRes);
			this.outTileRes = null;
		}
		if (chiPanel == null) {
			chiPanel = new DrawableSprite((short) 1148, (short) 95, 0);
		}
		chiPanel.width = 131;
		chiPanel.height = 30;
		chiPanel.resId = R.drawable.showchi_bg;
		chiPanel.visible = false;
	}

	private void initPlayerTiles(RuleSet rule) {
		if (this.players == null) {
			this.players = new Hand[4];
			for (byte seat = 0; seat < 4; seat++) {
				this.players[seat] = new Hand();
			}
		}

		this.players[0].nameX = rule.info0X;
		this.players[0].nameY = rule.info0Y;
		this.players[1].nameX = rule.info1X;
		this.players[1].nameY = rule.info1Y;
		this.players[2].nameX = rule.info2X;
		this.players[2].nameY = rule.info2Y;
		this.players[3].nameX = rule.info3X;
		this.players[3].nameY = rule.info3Y;

		for (byte i = 0; i < 14; i++) {
			Tile tile = new Tile((short) (rule.hand0X + rule.hand0Step * i), rule.hand0Y);
			tile.visible = false;
			tile.width = (short) this.seatPoints[0].x;
			tile.height = (short) this.seatPoints[0].y;
			tile.resId = this.handinRes[0];
			this.players[0].tiles.add(tile);

			Tile tile1 = new Tile((short) (rule.hand1X - rule.hand1StepX * i),
					(short) (rule.hand1Y + rule.hand1StepY * i));
			tile1.visible = false;
			tile1.visible = false;
			tile1.width = (short) this.seatPoints[1].x;
			tile1.height = (short) this.seatPoints[1].y;
			tile1.resId = this.handinRes[1];
			this.players[1].tiles.add(tile1);

			Tile tile2 = new Tile((short) (rule.hand2X - rule.hand2Step * i), rule.hand2Y);
			tile2.visible = false;
			tile2.width = (short) this.seatPoints[2].x;
			tile2.height = (short) this.seatPoints[2].y;
			tile2.resId = this.handinRes[2];
			this.players[2].tiles.add(tile2);

			Tile tile3 = new Tile((short) (rule.hand3X - rule.hand3StepX * i),
					(short) (rule.hand3Y - rule.hand3StepY * i));
			tile3.visible = false;
			tile3.width = (short) this.seatPoints[3].x;
			tile3.height = (short) this.seatPoints[3].y;
			tile3.resId = this.handinRes[3];
			this.players[3].tiles.add(tile3);
		}

		// discarded tiles, nine per row
		for (byte i = 0; i < 34; i++) {
			Tile tile = new Tile((short) (rule.discard0X + rule.discard0Step * (i % 9)),
					(short) (rule.discard0Y - rule.discard0RowStep * (i / 9)));
			tile.visible = false;
			this.players[0].discards.add(tile);

			Tile tile1 = new Tile((short) (rule.discard1X - rule.discard1StepX * (i % 9) + rule.discard1RowStep
					* (i / 9)), (short) (rule.discard1Y + rule.discard1StepY * (i % 9)));
			tile1.visible = false;
			this.players[1].discards.add(tile1);

			Tile tile2 = new Tile((short) (rule.discard2X - rule.discard2Step * (i % 9)),
					(short) (rule.discard2Y + rule.discard2RowStep * (i / 9)));
			tile2.visible = false;
			this.players[2].discards.add(tile2);

			Tile tile3 = new Tile((short) (rule.discard3X - rule.discard3StepX * (i % 9)
					- rule.discard3RowStep * (i / 9)), (short) (rule.discard3Y - rule.discard3StepY * (i % 9)));
			tile3.visible = false;
			this.players[3].discards.add(tile3);
		}
		for (byte i = 0; i < 3; i++) {
			if (i == 2) {
				Tile tile = new Tile(rule.lastPile0X, rule.lastPile0Y);
				tile.visible = false;
				this.players[0].sideTiles.add(tile);

				Tile tile1 = new Tile(rule.lastPile1X, rule.lastPile1Y);
				tile1.visible = false;
				this.players[1].sideTiles.add(tile1);

				Tile tile2 = new Tile(rule.lastPile2X, rule.lastPile2Y);
				tile2.visible = false;
				this.players[2].sideTiles.add(tile2);

				Tile tile3 = new Tile(rule.lastPile3X, rule.lastPile3Y);
				tile3.visible = false;
				this.players[3].sideTiles.add(tile3);
			} else {
				Tile tile = new Tile((short) (rule.pile0X + rule.pile0Step * i), rule.pile0Y);
				tile.visible = false;
				this.players[0].sideTiles.add(tile);

				Tile tile1 = new Tile((short) (rule.pile1X + rule.pile1StepX * i),
						(short) (rule.pile1Y + rule.pile1StepY * i));
				tile1.visible = false;
				this.players[1].sideTiles.add(tile1);

				Tile tile2 = new Tile((short) (rule.pile2X + rule.pile2Step * i), rule.pile2Y);
				tile2.visible = false;
				this.players[2].sideTiles.add(tile2);

				Tile tile3 = new Tile((short) (rule.pile3X + rule.pile3Step * i),
						(short) (rule.pile3Y + rule.pile1StepY * i));
				tile3.visible = false;
				this.players[3].sideTiles.add(tile3);
			}

		}
		for (byte i = 0; i < 4; i++) {
			short x, y;
			x = (short) (rule.meld0X + rule.meld0Step * 3 * i + i * 10);
			y = rule.meld0Y;
			TilePanel panel1 = new TilePanel(x, y);
			this.players[0].melds.add(panel1);

			x = (short) (rule.meld1X + rule.meld1StepX * 3 * i);
			y = (short) (rule.meld1Y + rule.meld1StepY * 3 * i);
			TilePanel panel2 = new TilePanel(x, y);
			this.players[1].melds.add(panel2);

			x = (short) (rule.meld2X - rule.meld2Step * 3 * i - i * 10);
			y = rule.meld2Y;
			TilePanel panel3 = new TilePanel(x, y);
			this.players[2].melds.add(panel3);

			x = (short) (rule.meld3X - rule.meld3StepX * 3 * i);
			y = (short) (rule.meld3Y - rule.meld3StepY * 3 * i);
			TilePanel panel4 = new TilePanel(x, y);
			this.players[3].melds.add(panel4);
		}
	}

	private void initWallTiles(RuleSet rule) {
		if (flowerTile == null) {
			flowerTile = new DrawableSprite(rule.flowerX, rule.flowerY, 0);
		}
		for (byte index = 0; index < 4; index++) {
			readySprites[index] = new DrawableSprite((short) 0, (short) 0,
					R.drawable.ready);
		}
		if (GameConfig.mode == 0) {
			readySprites[0].x = rule.ready0X;
			readySprites[0].y = rule.ready0Y;
		} else {
			readySprites[0].x = rule.ready0AltX;
			readySprites[0].y = rule.ready0AltY;
		}
		readySprites[1].x = rule.ready1X;
		readySprites[1].y = rule.ready1Y;
		readySprites[2].x = rule.ready2X;
		readySprites[2].y = rule.ready2Y;
		readySprites[3].x = rule.ready3X;
		readySprites[3].y = rule.ready3Y;

		for (byte index = 0; index < 4; index++) {
			gangTiles[index] = new DrawableSprite((short) 0, (short) 0, 0);
			gangTiles[index].visible = false;
		}
		gangTiles[0].x = rule.mark0X;
		gangTiles[0].y = rule.mark0Y;
		gangTiles[1].x = rule.mark1X;
		gangTiles[1].y = rule.mark1Y;
		gangTiles[2].x = rule.mark2X;
		gangTiles[2].y = rule.mark2Y;
		gangTiles[3].x = rule.mark3X;
		gangTiles[3].y = rule.mark3Y;

		for (byte seat = 0; seat < 4; seat++) {
			pengTiles[seat] = new DrawableSprite((short) 0, (short) 0, 0);
			pengTiles[seat].visible = false;
		}
		pengTiles[0].x = rule.mark0X;
		pengTiles[0].y = rule.mark0Y;
		pengTiles[1].x = rule.mark1X;
		pengTiles[1].y = rule.mark1Y;
		pengTiles[2].x = rule.mark2X;
		pengTiles[2].y = rule.mark2Y;
		pengTiles[3].x = rule.mark3X;
		pengTiles[3].y = rule.mark3Y;

		for (short index = 0; index < 136; index++) {
			wallTiles[index] = new DrawableSprite();
		}

		wallTiles[1].x = rule.wall0TopX;
		wallTiles[1].y = rule.wall0TopY;
		wallTiles[0].x = rule.wall0X;
		wallTiles[0].y = rule.wall0Y;

		wallTiles[0].visible = false;
		wallTiles[0].resId = R.drawable.player0_wall;

		wallTiles[1].visible = false;
		wallTiles[1].resId = R.drawable.player0_wall;

		Logger.log("x0 =" + rule.wall0TopX + " y0 = " + rule.wall0TopY);
		wallTiles[35].x = rule.wall1TopX;
		wallTiles[35].y = rule.wall1TopY;
		wallTiles[34].x = rule.wall1X;
		wallTiles[34].y = rule.wall1Y;

		wallTiles[34].visible = false;
		wallTiles[34].resId = R.drawable.player1_wall;
		wallTiles[35].visible = false;
		wallTiles[35].resId = R.drawable.player1_wall;

		wallTiles[69].x = rule.wall2TopX;
		wallTiles[69].y = rule.wall2TopY;
		wallTiles[68].x = rule.wall2X;
		wallTiles[68].y = rule.wall2Y;

		wallTiles[68].visible = false;
		wallTiles[68].resId = R.drawable.player2_wall;

		wallTiles[69].visible = false;
		wallTiles[69].resId = R.drawable.player2_wall;

		wallTiles[103].x = rule.wall3TopX;
		wallTiles[103].y = rule.wall3TopY;
		wallTiles[102].x = rule.wall3X;
		wallTiles[102].y = rule.wall3Y;

		wallTiles[102].visible = false;
		wallTiles[102].resId = R.drawable.player3_wall;

		wallTiles[103].visible = false;
		wallTiles[103].resId = R.drawable.player3_wall;

		// odd indexes form the upper layer of each wall, even ones the lower
		for (byte i = 2; i < 34; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[1].x - rule.wall0Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[1].y;
			} else {
				wallTiles[i].x = (short) (wallTiles[0].x - rule.wall0Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[0].y;
			}

			wallTiles[i].visible = false;
			wallTiles[i].resId = R.drawable.player0_wall;
		}
		for (int i = 36; i < 68; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[35].x + rule.wall1StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[35].y - rule.wall1StepY
						* (i % 34 / 2));
			} else {
				wallTiles[i].x = (short) (wallTiles[34].x + rule.wall1StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[34].y - rule.wall1StepY
						* (i % 34 / 2));
			}

			wallTiles[i].visible = false;
			wallTiles[i].resId = R.drawable.player1_wall;
		}
		for (int i = 70; i < 102; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[69].x + rule.wall2Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[69].y;
			} else {
				wallTiles[i].x = (short) (wallTiles[68].x + rule.wall2Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[68].y;
			}
			wallTiles[i].visible = false;
			wallTiles[i].resId = R.drawable.player2_wall;
		}
		for (int i = 104; i < 136; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[103].x + rule.wall3StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[103].y + rule.wall3StepY
						* (i % 34 / 2));
			} else {
				wallTiles[i].x = (short) (wallTiles[102].x + rule.wall3StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[102].y + rule.wall3StepY
						* (i % 34 / 2));
			}
			wallTiles[i].visible = false;
			wallTiles[i].resId = R.drawable.player3_wall;
		}

	}

	private void initGangArea(RuleSet rule) {
		if (gangArea == null)
			gangArea = new HandState();

		gangArea.avatar = ResourceLookup.loadPanelBitmap(resources);
		gangArea.left = rule.gangPanelX;
		gangArea.top = rule.gangPanelY;
		gangArea.width = rule.gangPanelWidth;
		gangArea.height = rule.gangPanelHeight;
		gangArea.ready = false;
		Logger.log("gang.size = " + gangArea.tiles.size());

		for (byte index = 0; index < 7; index++) {
			SelectableSprite tile = new SelectableSprite((short) (rule.gangTileX + (rule.gangTileWidth + rule.gangTileGap) * index), rule.gangTileY);
			tile.visible = false;
			gangArea.tiles.add(tile);
		}
	}

	private void initChiOptions(RuleSet rule) {
		Bitmap bitmap = ResourceLookup.loadBitmap(resources,
				R.drawable.showchi_bg);
		if (this.chiOptions == null) {
			this.chiOptions = new ArrayList(3);
		}

		for (byte index = 0; index < 3; index++) {
			SeatInfo seatInfo = new SeatInfo();
			this.chiOptions.add(seatInfo);
		}
		// seat 0 options
		((SeatInfo) this.chiOptions.get(0)).avatar = bitmap;
		((SeatInfo) this.chiOptions.get(0)).left = rule.chi0X;
		((SeatInfo) this.chiOptions.get(0)).top = rule.chi0Y;
		((SeatInfo) this.chiOptions.get(0)).width = rule.chiWidth;
		((SeatInfo) this.chiOptions.get(0)).height = rule.chiHeight;

		((SeatInfo) this.chiOptions.get(0)).handPile = new Tile();
		((SeatInfo) this.chiOptions.get(0)).handPile.x = rule.chiTile0X;
		((SeatInfo) this.chiOptions.get(0)).handPile.y = rule.chiTile0Y;

		((SeatInfo) this.chiOptions.get(0)).discardPile = new Tile();
		((SeatInfo) this.chiOptions.get(0)).discardPile.x = (short) (rule.chiTile0X
				+ rule.chiTileWidth + rule.chiTileGap);
		((SeatInfo) this.chiOptions.get(0)).discardPile.y = rule.chiTile0Y;

		((SeatInfo) this.chiOptions.get(0)).meldPile = new Tile();
		((SeatInfo) this.chiOptions.get(0)).meldPile.x = (short) (rule.chiTile0X
				+ rule.chiTileWidth * 2 + rule.chiTileGap * 2);
		((SeatInfo) this.chiOptions.get(0)).meldPile.y = rule.chiTile0Y;

		((SeatInfo) this.chiOptions.get(0)).visible = false;

		// seat 1 options
		((SeatInfo) this.chiOptions.get(1)).avatar = bitmap;
		((SeatInfo) this.chiOptions.get(1)).left = rule.chi1X;
		((SeatInfo) this.chiOptions.get(1)).top = rule.chi1Y;
		((SeatInfo) this.chiOptions.get(1)).width = rule.chiWidth;
		((SeatInfo) this.chiOptions.get(1)).height = rule.chiHeight;

		((SeatInfo) this.chiOptions.get(1)).handPile = new Tile();
		((SeatInfo) this.chiOptions.get(1)).handPile.x = rule.chiTile1X;
		((SeatInfo) this.chiOptions.get(1)).handPile.y = rule.chiTile1Y;

		((SeatInfo) this.chiOptions.get(1)).discardPile = new Tile();
		((SeatInfo) this.chiOptions.get(1)).discardPile.x = (short) (rule.chiTile1X
				+ rule.chiTileWidth + rule.chiTileGap);
		((SeatInfo) this.chiOptions.get(1)).discardPile.y = rule.chiTile1Y;

		((SeatInfo) this.chiOptions.get(1)).meldPile = new Tile();
		((SeatInfo) this.chiOptions.get(1)).meldPile.x = (short) (rule.chiTile1X
				+ rule.chiTileWidth * 2 + rule.chiTileGap * 2);
		((SeatInfo) this.chiOptions.get(1)).meldPile.y = rule.chiTile1Y;

		((SeatInfo) this.chiOptions.get(1)).visible = false;

		// seat 2 options
		((SeatInfo) this.chiOptions.get(2)).avatar = bitmap;
		((SeatInfo) this.chiOptions.get(2)).left = rule.chi2X;
		((SeatInfo) this.chiOptions.get(2)).top = rule.chi2Y;
		((SeatInfo) this.chiOptions.get(2)).width = rule.chiWidth;
		((SeatInfo) this.chiOptions.get(2)).height = rule.chiHeight;
		((SeatInfo) this.chiOptions.get(2)).handPile = new Tile();
		((SeatInfo) this.chiOptions.get(2)).handPile.x = rule.chiTile2X;
		((SeatInfo) this.chiOptions.get(2)).handPile.y = rule.chiTile2Y;
		((SeatInfo) this.chiOptions.get(2)).discardPile = new Tile();
		((SeatInfo) this.chiOptions.get(2)).discardPile.x = (short) (rule.chiTile2X
				+ rule.chiTileWidth + rule.chiTileGap);
		((SeatInfo) this.chiOptions.get(2)).discardPile.y = rule.chiTile2Y;
		((SeatInfo) this.chiOptions.get(2)).meldPile = new Tile();
		((SeatInfo) this.chiOptions.get(2)).meldPile.x = (short) (rule.chiTile2X
				+ rule.chiTileWidth * 2 + rule.chiTileGap * 2);
		((SeatInfo) this.chiOptions.get(2)).meldPile.y = rule.chiTile2Y;
		((SeatInfo) this.chiOptions.get(2)).visible = false;
	}

	private void resetWallTiles(RuleSet rule) {
		Logger.log("reinit MaJiongBack[i].sx");
		for (short index = 0; index < 136; index++) {
			wallTiles[index].srcX = 0;
			wallTiles[index].srcY = 0;
		}
		Logger.log("reinit MaJiongBack[i].sy");
		wallTiles[0].resId = R.drawable.player0_wall;
		wallTiles[1].resId = R.drawable.player0_wall;
		wallTiles[34].resId = R.drawable.player1_wall;
		wallTiles[35].resId = R.drawable.player1_wall;
		wallTiles[68].resId = R.drawable.player2_wall;
		wallTiles[69].resId = R.drawable.player2_wall;
		wallTiles[102].resId = R.drawable.player3_wall;
		wallTiles[103].resId = R.drawable.player3_wall;

		wallTiles[1].x = rule.wall0TopX;
		wallTiles[1].y = rule.wall0TopY;
		wallTiles[0].x = rule.wall0X;
		wallTiles[0].y = rule.wall0Y;
		Logger.log("x0 =" + rule.wall0TopX + " y0 = " + rule.wall0TopY);
		wallTiles[35].x = rule.wall1TopX;
		wallTiles[35].y = rule.wall1TopY;
		wallTiles[34].x = rule.wall1X;
		wallTiles[34].y = rule.wall1Y;
		wallTiles[69].x = rule.wall2TopX;
		wallTiles[69].y = rule.wall2TopY;
		wallTiles[68].x = rule.wall2X;
		wallTiles[68].y = rule.wall2Y;
		wallTiles[103].x = rule.wall3TopX;
		wallTiles[103].y = rule.wall3TopY;
		wallTiles[102].x = rule.wall3X;
		wallTiles[102].y = rule.wall3Y;

		for (byte i = 2; i < 34; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[1].x - rule.wall0Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[1].y;
			} else {
				wallTiles[i].x = (short) (wallTiles[0].x - rule.wall0Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[0].y;
			}

			wallTiles[i].visible = true;
			wallTiles[i].resId = R.drawable.player0_wall;
		}
		for (int i = 36; i < 68; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[35].x + rule.wall1StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[35].y - rule.wall1StepY
						* (i % 34 / 2));
			} else {
				wallTiles[i].x = (short) (wallTiles[34].x + rule.wall1StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[34].y - rule.wall1StepY
						* (i % 34 / 2));
			}
			wallTiles[i].visible = true;
			wallTiles[i].resId = R.drawable.player1_wall;
		}
		for (int i = 70; i < 102; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[69].x + rule.wall2Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[69].y;
			} else {
				wallTiles[i].x = (short) (wallTiles[68].x + rule.wall2Step
						* (i % 34 / 2));
				wallTiles[i].y = wallTiles[68].y;
			}
			wallTiles[i].visible = true;
			wallTiles[i].resId = R.drawable.player2_wall;
		}
		for (int i = 104; i < 136; i++) {
			if (i % 2 != 0) {
				wallTiles[i].x = (short) (wallTiles[103].x + rule.wall3StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[103].y + rule.wall3StepY
						* (i % 34 / 2));
			} else {
				wallTiles[i].x = (short) (wallTiles[102].x + rule.wall3StepX
						* (i % 34 / 2));
				wallTiles[i].y = (short) (wallTiles[102].y + rule.wall3StepY
						* (i % 34 / 2));
			}

			wallTiles[i].visible = true;
			wallTiles[i].resId = R.drawable.player3_wall;
		}
	}

	public final void loadDiceBitmaps() {
		try {
			resourcesLoaded = false;
			byte loopCount;
			byte loopIndex;
			int[] resIds = new int[] { R.drawable.dice_1, R.drawable.dice_2,
					R.drawable.dice_3, R.drawable.dice_4, R.drawable.dice_5,
					R.drawable.dice_6 };
			int[] resIds1 = new int[] { R.drawable.dice_anim1,
					R.drawable.dice_anim2, R.drawable.dice_anim3,
					R.drawable.dice_anim4, R.drawable.dice_anim5,
					R.drawable.dice_anim6, R.drawable.dice_anim7,
					R.drawable.dice_anim8, R.drawable.dice_anim9,
					R.drawable.dice_anim10 };

			loopCount = (byte) diceFaces.length;
			loopIndex = (byte) 0;
			while (loopIndex < loopCount) {
				diceFaces[loopIndex] = ResourceLookup
						.loadBitmap(resources,
								resIds[loopIndex]);
				loopIndex++;
			}
			loopCount = (byte) diceAnimFrames.length;
			loopIndex = (byte) 0;
			while (loopIndex < loopCount) {
				diceAnimFrames[loopIndex] = ResourceLookup
						.loadBitmap(resources,
								resIds1[loopIndex]);
				loopIndex++;
			}
			resourcesLoaded = true;
		} catch (Exception e) {
			resourcesLoaded = true;
		}
	}

	public final void resetRound(RuleSet rule) {
		Logger.log("reInit 头");
		isPaoReady = false;
		isTransfer = false;
		lastAction = 0;
		isHu = false;
		drawCount = 0;
		justPeng = false;
		isReady = false;
		pendingCount = 0;
		justGang = false;
		sceneState = 1;
		if (2 == GameConfig.mode) {
			sceneState = 0;
		}
		gangCount = 0;
		isPaused = false;
		pendingActions = new ArrayList(16);
		pendingOps = new ArrayList(16);
		pendingTiles = new ArrayList(16);
		lastDiscardSeat = -1;
		if (GameConfig.mode == 0) {
			wallTiles[discardCount].resId = wallTiles[discardCount + 1].resId;
		}

		discardCount = 0;
		discardCursor = -1;
		isStart = true;
		currentSeat = 1;
		cursorX = 0;
		cursorY = 0;
		wallCursor = 0;
		sideCursor = 0;
		winCursor = 0;
		isLaizhuangDone = false;
		isPassPending = false;
		isQiangGang = false;
		isCanChi = false;
		isCanPeng = false;
		isCanGang = false;
		isCanHu = false;
		isChiPending = false;
		roundState = 0;
		inGame = false;
		lastSeat = -1;
		isGangPending = false;
		isOver = false;
		isFinished = false;
		isButtonsReady = true;
		paoSeat = -1;
		chiSeat = -1;
		gangSeat = -1;
		huSeat = -1;
		selectedIdx = 0;
		lastScore = -1;
		lastSeatRecord = -1;
		lastWinSeat = -1;
		huSeats = 0;
		winTiles = 0;
		dealerRecord = 0;
		byte i, j;
		for (i = 0; i < 4; i++) {
			seatTurns[i] = 0;
			pointsDelta[i] = 0;
		}
		for (i = 0; i < 3; i++) {
			for (j = 0; j < 9; j++) {
				openCounts[i][j] = 0;
				openTiles[i][j].visible = false;
			}
		}
		this.paopaoSeats.clear();
		Logger.log("reinit paopaoLaSeat.size: " + this.paopaoSeats);

		resetWallTiles(rule);

		for (i = 0; i < 4; i++)
			for (j = 0; j < 27; j++)
				GameConfig.tileCounts[i][j] = 0;
		tileAnchor.visible = false;
		tileAnchor.resId = 0;
		tileAnchor.setValue((short) 0);
		tileAnchor.x = 0;
		tileAnchor.y = 0;
		tileAnchor.srcX = 0;
		tileAnchor.srcY = 0;

		discardAnchor.visible = false;
		discardAnchor.resId = 0;
		discardAnchor.setValue((short) 0);
		discardAnchor.srcX = 0;
		discardAnchor.srcY = 0;

		meldAnchor1.visible = false;
		meldAnchor1.setValue((short) 0);
		meldAnchor1.resId = 0;
		meldAnchor1.srcX = 0;
		meldAnchor1.srcY = 0;

		meldAnchor2.visible = false;
		meldAnchor2.setValue((short) 0);
		meldAnchor2.resId = 0;
		meldAnchor2.srcX = 0;
		meldAnchor2.srcY = 0;

		laiziAnchor.visible = false;
		laiziAnchor.setValue((short) 0);
		laiziAnchor.resId = 0;
		laiziAnchor.srcX = 0;
		laiziAnchor.srcY = 0;

		outCard.visible = false;
		outCard.setValue((short) 0);
		outCard.resId = 0;

		flowerTile.visible = false;

		if (wallTiles != null) {
			short loopCount;
			short loopIndex;

			loopCount = (short) this.wallTiles.length;
			loopIndex = (short) 0;
			while (loopIndex < loopCount) {
				this.wallTiles[loopIndex].visible = false;
				loopIndex = (short) (loopIndex + 1);
			}
		}
		for (i = 0; i < 4; i++) {
			this.pengTiles[i].resId = 0;
			this.pengTiles[i].visible = false;
		}
		for (byte index = 0; index < 14; index++) {
			((Tile) this.players[0].tiles.get(index)).resId = 0;
			((Tile) this.players[1].tiles.get(index)).resId = 0;
			((Tile) this.players[2].tiles.get(index)).resId = 0;
			((Tile) this.players[3].tiles.get(index)).resId = 0;
		}
		for (i = 0; i < this.handinRes.length; i++) {
			this.handinRes[i] = 0;
		}

		for (i = 0; i < 4; i++) {
			this.backRes[i] = 0;
		}
		for (i = 0; i < 4; i++) {
			if (this.players[i].isBanker) {
				this.lastZhuangSeat = i;
			}
			this.players[i].laZhuangCount = 0;
			Logger.log("reInit: players[i].laZhuangCount =..."
					+ this.players[i].laZhuangCount);
			this.players[i].isBanker = false;
			this.players[i].tileCount = 0;
			this.players[i].meldCount = 0;
			this.players[i].discardCount = 0;
		}
		for (i = 0; i < 4; i++) {
			this.seatPoints[i].x = 0;
			this.seatPoints[i].y = 0;
		}
		this.handinRes[0] = R.drawable.player0_handin;
		this.handinRes[1] = R.drawable.player1_handin;
		this.handinRes[2] = R.drawable.player2_handin;
		this.handinRes[3] = R.drawable.player3_handin;

		this.backRes[0] = R.drawable.player0_back;
		this.backRes[1] = R.drawable.player1_back;
		this.backRes[2] = R.drawable.player2_back;
		this.backRes[3] = R.drawable.player3_back;

		for (byte index = 0; index < 14; index++) {
			((Tile) this.players[0].tiles.get(index)).visible = false;
			((Tile) this.players[0].tiles.get(index)).x = (short) (rule.hand0X + rule.hand0Step
					* index);
			((Tile) this.players[0].tiles.get(index)).y = rule.hand0Y;
			((Tile) this.players[0].tiles.get(index)).width = (short) this.seatPoints[0].x;
			((Tile) this.players[0].tiles.get(index)).height = (short) this.seatPoints[0].y;
			((Tile) this.players[0].tiles.get(index)).resId = this.handinRes[0];

			((Tile) this.players[1].tiles.get(index)).visible = false;
			((Tile) this.players[1].tiles.get(index)).x = (short) (rule.hand1X - rule.hand1StepX
					* index);
			((Tile) this.players[1].tiles.get(index)).y = (short) (rule.hand1Y + rule.hand1StepY
					* index);
			((Tile) this.players[1].tiles.get(index)).width = (short) this.seatPoints[1].x;
			((Tile) this.players[1].tiles.get(index)).height = (short) this.seatPoints[1].y;
			((Tile) this.players[1].tiles.get(index)).resId = this.handinRes[1];

			((Tile) this.players[2].tiles.get(index)).visible = false;
			((Tile) this.players[2].tiles.get(index)).x = (short) (rule.hand2X - rule.hand2Step
					* index);
			((Tile) this.players[2].tiles.get(index)).y = rule.hand2Y;
			((Tile) this.players[2].tiles.get(index)).width = (short) this.seatPoints[2].x;
			((Tile) this.players[2].tiles.get(index)).height = (short) this.seatPoints[2].y;
			((Tile) this.players[2].tiles.get(index)).resId = this.handinRes[2];

			((Tile) this.players[3].tiles.get(index)).visible = false;
			((Tile) this.players[3].tiles.get(index)).x = (short) (rule.hand3X - rule.hand3StepX
					* index);
			((Tile) this.players[3].tiles.get(index)).y = (short) (rule.hand3Y - rule.hand3StepY
					* index);
			((Tile) this.players[3].tiles.get(index)).width = (short) this.seatPoints[3].x;
			((Tile) this.players[3].tiles.get(index)).height = (short) this.seatPoints[3].y;
			((Tile) this.players[3].tiles.get(index)).resId = this.handinRes[3];

		}

		this.players[0].tileCount = 0;
		this.players[1].tileCount = 0;
		this.players[2].tileCount = 0;
		this.players[3].tileCount = 0;

		this.players[0].isBanker = false;
		this.players[1].isBanker = false;
		this.players[2].isBanker = false;
		this.players[3].isBanker = false;

		for (byte index = 0; index < 3; index++) {
			((Tile) this.players[0].sideTiles.get(index)).resId = 0;
			((Tile) this.players[0].sideTiles.get(index)).visible = false;
			((Tile) this.players[1].sideTiles.get(index)).resId = 0;
			((Tile) this.players[1].sideTiles.get(index)).visible = false;
			((Tile) this.players[2].sideTiles.get(index)).resId = 0;
			((Tile) this.players[2].sideTiles.get(index)).visible = false;
			((Tile) this.players[3].sideTiles.get(index)).resId = 0;
			((Tile) this.players[3].sideTiles.get(index)).visible = false;
		}

		this.players[0].sideCount = 0;
		this.players[0].dubaoCount = 0;
		this.players[1].sideCount = 0;
		this.players[1].dubaoCount = 0;
		this.players[2].sideCount = 0;
		this.players[2].dubaoCount = 0;
		this.players[3].sideCount = 0;
		this.players[3].dubaoCount = 0;
		for (byte index = 0; index < 34; index++) {
			((DrawableSprite) this.players[0].discards.get(index)).visible = false;
			((DrawableSprite) this.players[0].discards.get(index)).resId = 0;
			((DrawableSprite) this.players[1].discards.get(index)).visible = false;
			((DrawableSprite) this.players[1].discards.get(index)).resId = 0;

			((DrawableSprite) this.players[2].discards.get(index)).visible = false;
			((DrawableSprite) this.players[2].discards.get(index)).resId = 0;
			((DrawableSprite) this.players[3].discards.get(index)).visible = false;
			((DrawableSprite) this.players[3].discards.get(index)).resId = 0;
		}

		this.players[0].discardCount = 0;
		this.players[1].discardCount = 0;
		this.players[2].discardCount = 0;
		this.players[3].discardCount = 0;

		for (byte index = 0; index < 4; index++) {
			((TilePanel) this.players[0].melds.get(index)).reset();
			((TilePanel) this.players[1].melds.get(index)).reset();
			((TilePanel) this.players[2].melds.get(index)).reset();
			((TilePanel) this.players[3].melds.get(index)).reset();
		}
		this.players[0].meldCount = 0;
		this.players[1].meldCount = 0;
		this.players[2].meldCount = 0;
		this.players[3].meldCount = 0;
		for (i = 0; i < 4; i++) {
			this.players[i].isBanker = false;
		}
		for (byte index = 0; index < this.buttons.size(); index++) {
			((RenderItem) this.buttons.get(index)).setIndex((byte) 2);
			((RenderItem) this.buttons.get(index)).setFlagged(false);
		}
		Renderer.getInstance().clear();
		Logger.log("reInit 尾");
	}

	public final void release()
	  {
	    if (players != null)
	    {
	      byte loopCount = (byte)players.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (players[i] != null) {
	          Hand aHand = players[i];
	          if (aHand.playerInfo != null) {
	            aHand.playerInfo = null;
	          }
	          if (aHand.playerData != null) {
	            aHand.playerData = null;
	          }
	          aHand.tileCount = 0;
	          if (aHand.tiles != null)
	          {
	            byte subCount = (byte)aHand.tiles.size();
	            for (byte j = 0; j < subCount; j = (byte)(j + 1)) {
	              if (aHand.tiles.get(j) != null) {
	                ((Tile)aHand.tiles.get(j)).resId = 0;
	              }
	            }
	            aHand.tiles.clear();
	            aHand.tiles = null;
	          }
	          aHand.discardCount = 0;
	          if (aHand.discards != null)
	          {
	            byte subCount = (byte)aHand.discards.size();
	            for (byte j = 0; j < subCount; j = (byte)(j + 1)) {
	              if (aHand.discards.get(j) != null) {
	                ((DrawableSprite)aHand.discards.get(j)).resId = 0;
	              }
	            }
	            aHand.discards.clear();
	            aHand.discards = null;
	          }
	          aHand.meldCount = 0;
	          if (aHand.melds != null)
	          {
	            byte subCount = (byte)aHand.melds.size();
	            for (byte j = 0; j < subCount; j = (byte)(j + 1)) {
	              if (aHand.melds.get(j) != null) {
	                ((TilePanel)aHand.melds.get(j)).clearCounts();
	              }
	            }
	            aHand.melds.clear();
	            aHand.melds = null;
	          }
	          aHand.sideCount = 0;
	          aHand.dubaoCount = 0;
	          if (aHand.sideTiles != null)
	          {
	            byte subCount = (byte)aHand.sideTiles.size();
	            for (byte j = 0; j < subCount; j = (byte)(j + 1)) {
	              if (aHand.sideTiles.get(j) != null) {
	                ((Tile)aHand.sideTiles.get(j)).resId = 0;
	              }
	            }
	            aHand.sideTiles.clear();
	            aHand.sideTiles = null;
	          }
	          players[i] = null;
	        }
	      }
	      players = null;
	    }
	    if (handinRes != null)
	    {
	      byte loopCount = (byte)handinRes.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        handinRes[i] = 0;
	      }
	      handinRes = null;
	    }
	    if (seatPoints != null)
	    {
	      for (byte i = 0; i < 4; i = (byte)(i + 1))
	      {
	        seatPoints[i].x = 0;
	        seatPoints[i].y = 0;
	        seatPoints[i] = null;
	      }
	      seatPoints = null;
	    }
	    if (backRes != null) {
	      for (byte i = 0; i < 4; i = (byte)(i + 1)) {
	        backRes[i] = 0;
	      }
	    }
	    if (diceFaces != null)
	    {
	      byte loopCount = (byte)diceFaces.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if ((diceFaces[i] != null) && (!diceFaces[i].isRecycled()))
	        {
	          diceFaces[i].recycle();
	          diceFaces[i] = null;
	        }
	      }
	      diceFaces = null;
	    }
	    if (diceAnimFrames != null)
	    {
	      byte loopCount = (byte)diceAnimFrames.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if ((diceAnimFrames[i] != null) && (!diceAnimFrames[i].isRecycled()))
	        {
	          diceAnimFrames[i].recycle();
	          diceAnimFrames[i] = null;
	        }
	      }
	      diceAnimFrames = null;
	    }
	    if (wallTiles != null)
	    {
	      short loopCount = (short)wallTiles.length;
	      for (short i = 0; i < loopCount; i = (short)(i + 1)) {
	        if (wallTiles[i] != null)
	        {
	          wallTiles[i].resId = 0;
	          wallTiles[i] = null;
	        }
	      }
	      wallTiles = null;
	    }
	    if (openTiles != null)
	    {
	      short loopCount = (short)openTiles.length;
	      short subCount = (short)openTiles[0].length;
	      for (short i = 0; i < loopCount; i = (short)(i + 1)) {
	        for (short j = 0; j < subCount; j = (short)(j + 1)) {
	          if (openTiles[i][j] != null)
	          {
	            openTiles[i][j].resId = 0;
	            openTiles[i][j] = null;
	          }
	        }
	      }
	      openTiles = null;
	    }
	    if (flowerTile != null)
	    {
	      flowerTile.resId = 0;
	      flowerTile = null;
	    }
	    if (gangTiles != null)
	    {
	      byte loopCount = (byte)gangTiles.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (gangTiles[i] != null)
	        {
	          gangTiles[i].resId = 0;
	          gangTiles[i] = null;
	        }
	      }
	      gangTiles = null;
	    }
	    if (pengTiles != null)
	    {
	      byte loopCount = (byte)pengTiles.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (pengTiles[i] != null)
	        {
	          pengTiles[i].resId = 0;
	          pengTiles[i] = null;
	        }
	      }
	      pengTiles = null;
	    }
	    if (background != null)
	    {
	      background.resId = 0;
	      background = null;
	    }
	    if (tileAnchor != null)
	    {
	      tileAnchor.resId = 0;
	      tileAnchor = null;
	    }
	    if (discardAnchor != null)
	    {
	      discardAnchor.resId = 0;
	      discardAnchor = null;
	    }
	    if (meldAnchor1 != null)
	    {
	      meldAnchor1.resId = 0;
	      meldAnchor1 = null;
	    }
	    if (meldAnchor2 != null)
	    {
	      meldAnchor2.resId = 0;
	      meldAnchor2 = null;
	    }
	    if (laiziAnchor != null)
	    {
	      laiziAnchor.resId = 0;
	      laiziAnchor = null;
	    }
	    if (laiziBox != null)
	    {
	      laiziBox.resId = 0;
	      laiziBox = null;
	    }
	    if (scaleMatrix != null) {
	      scaleMatrix = null;
	    }
	    if (tilePrefixes != null) {
	      tilePrefixes = null;
	    }
	    if (tileOffsets != null) {
	      tileOffsets = null;
	    }
	    if (windTiles != null) {
	      windTiles = null;
	    }
	    if (buttons != null)
	    {
	      byte loopCount = (byte)buttons.size();
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (buttons.get(i) != null) {
	          ((RenderItem)buttons.get(i)).release();
	        }
	      }
	      buttons.clear();
	      buttons = null;
	    }
	    if (outCard != null)
	    {
	      outCard.resId = 0;
	      outCard = null;
	    }
	    if (readySprites != null)
	    {
	      byte loopCount = (byte)readySprites.length;
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (readySprites[i] != null)
	        {
	          readySprites[i].resId = 0;
	          readySprites[i] = null;
	        }
	      }
	      readySprites = null;
	    }
	    if (ownerName != null) {
	      ownerName = null;
	    }
	    if (daopuTiles != null) {
	      daopuTiles = null;
	    }
	    if (this.chiOptions != null)
	    {
	      byte loopCount = (byte)this.chiOptions.size();
	      for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	        if (chiOptions.get(i) != null)
	        {
	          SeatInfo p = (SeatInfo)chiOptions.get(i);
	          if (p.handPile != null)
	          {
	            p.handPile.resId = 0;
	            p.handPile = null;
	          }
	          if (p.discardPile != null)
	          {
	            p.discardPile.resId = 0;
	            p.discardPile = null;
	          }
	          if (p.meldPile != null)
	          {
	            p.meldPile.resId = 0;
	            p.meldPile = null;
	          }
	        }
	      }
	      this.chiOptions.clear();
	      this.chiOptions = null;
	    }
	    if (gangArea != null)
	    {
	      HandState hp = gangArea;
	      if ((hp.avatar != null) && (!hp.avatar.isRecycled()))
	      {
	        hp.avatar.recycle();
	        hp.avatar = null;
	      }
	      if (hp.tiles != null)
	      {
	        byte loopCount = (byte)hp.tiles.size();
	        for (byte i = 0; i < loopCount; i = (byte)(i + 1)) {
	          if (hp.tiles.get(i) != null) {
	            ((SelectableSprite)hp.tiles.get(i)).resId = 0;
	          }
	        }
	        hp.tiles.clear();
	        hp.tiles = null;
	      }
	      gangArea = null;
	    }
	    if (tableLayout != null)
	    {
	      BitmapSlot t = tableLayout;
	      if ((t.bitmap != null) && (!t.bitmap.isRecycled()))
	      {
	        t.bitmap.recycle();
	        t.bitmap = null;
	      }
	      tableLayout = null;
	    }
	    if (dubaoButton != null) {
	      dubaoButton = null;
	    }
	    if (shangtaiButton != null) {
	      shangtaiButton = null;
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
	    if (passButton != null) {
	      passButton = null;
	    }
	    if (beginButton != null) {
	      beginButton = null;
	    }
	    if (continueButton != null) {
	      continueButton = null;
	    }
	    if (nohuanggangButton != null) {
	      nohuanggangButton = null;
	    }
	    if (huanggangButton != null) {
	      huanggangButton = null;
	    }
	    if (laizhuangButton != null) {
	      laizhuangButton = null;
	    }
	    if (zailaiButton != null) {
	      zailaiButton = null;
	    }
	    if (zuozhuangButton != null) {
	      zuozhuangButton = null;
	    }
	    if (guoButton != null) {
	      guoButton = null;
	    }
	    if (backButton != null) {
	      backButton = null;
	    }
	    Renderer.getInstance().release();
	  }


	// The desk's own state that MahjongDesk, MessageHandler, CommandBuilder and the hall read and
	// write here (desk.md §3, "must be added").
	/** the hand tile lifted by touch or keys, -1 none */
	public byte touchIndex = -1;
	/** the option button pressed by touch, -1 none */
	public short selectButton = -1;
	public short dragY;
	public boolean onlyLastTile;
	public boolean isTing;
	public boolean isChiSelecting;
	public boolean isPopupShown;
	public boolean isContinueShown;
	public boolean isWaitingPlayers;
	public boolean isWaitingRestart;
	public boolean isZhanJiActive;
	/** the countdown timer is running */
	public boolean isAnimating;
	public boolean isAnimatingFlag;
	public byte isAnimatingDone;
	public boolean isMusicOn;
	public boolean isShuffling;
	public boolean isDiceRolling;
	public boolean isDiceShown;
	public boolean isDealingTiles;
	public boolean isOutCardVisible;
	public boolean specialOutFlag;
	/** the four dice, low byte first */
	public int dice;
	/** the banker's server seat bit */
	public byte seatEast;
	/** per seat: 1 la-zhuang, 2 zai-la, 3 zuo-zhuang */
	public byte[] seatScore = new byte[4];
	public byte seatScoreDelta;
	public byte roundNo;
	/** what the hu check found, 0 no hu */
	public int huResult;
	public short gangOption;
	/** the first drawn tile and the flags of the special-kong check (ActionApplier.markSpecialTiles) */
	public short dealX;
	public byte dealDX;
	public byte dealDY;
	/** keys reach the desk (PhoneMajiongActivity.onKeyDown) */
	public boolean keyboardEnabled = true;
}
