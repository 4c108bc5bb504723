/*
 * Builds and owns the mahjong desk's renderers and state objects, and puts them back to their
 * starting state between games. The constructor first initialises the shared Renderer and the
 * toast resources, then sets the global speed and the scale matrix, and then creates each
 * component from the Resources or the Context. resetGame rewrites those same objects in place and
 * creates no new ones. The public fields are shared: GameSurfaceView switches autoPlay and reads
 * roundStarted, cursorBusy, the wall, the dice and the hands through its desk's state while the
 * surface is torn down. resetGame expects the wall and hand lists to have the sizes given below.
 */
package app.game.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;

import app.config.GameConfig;
import app.game.overlay.ActionButtons;
import app.game.overlay.BackgroundLayer;
import app.game.overlay.ChatToast;
import app.game.overlay.ClockView;
import app.game.overlay.CompassView;
import app.game.overlay.DiceRoller;
import app.game.overlay.LaiziLayout;
import app.game.overlay.MatchOverlay;
import app.game.overlay.MatchRuleButton;
import app.game.overlay.OptionButtons;
import app.game.overlay.OutCardPanel;
import app.game.overlay.PlayerLayout;
import app.game.overlay.ReviveController;
import app.game.overlay.SeatState;
import app.game.overlay.StackUpdater;
import app.game.overlay.TileWall;
import app.game.overlay.TipOverlay;
import app.game.overlay.TrusteeshipButton;
import com.util.Logger;
import app.model.PlayerInfo;
import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.model2.PlayerState;
import app.model2.RoundState;
import app.model2.SeatTiming;
import app.table.GangSelector;
import app.table.ShowcaseAnimator;
import app.table.TimeDisplay;
import app.table.ToastOverlay;
import com.ixdato.mahjong.R;
import com.util.Renderer;

/**
 * Holds the desk's controllers and rendering state.
 */
public final class GameState {
    private Context appContext;
    private Resources resources;

    public BackgroundLayer backgroundLayer;
    /**
     * Scales drawing by GameConfig.offsetX horizontally and GameConfig.offsetY vertically. It is
     * built once, in the constructor.
     */
    public Matrix scaleMatrix;
    /**
     * Pixel position taken from player 0's in-hand top dimension plus 6. It stays 0 until the
     * constructor sets it.
     */
    public short cutLine = 0;

    public PlayerLayout handRenderer;
    public TileWall tileWall;
    public StackUpdater tileRenderer;
    public GangSelector playerRenderer;

    public DiceRoller cursorRenderer;
    public ChatToast backgroundRenderer;
    public ActionButtons animationRenderer;
    public OptionButtons effectRenderer;

    public MatchRuleButton matchRuleButton;
    public LaiziLayout menuRenderer;
    public SeatState scoreRenderer;
    public CompassView flowerRenderer;
    public SeatTiming aiPlayer;
    public TimeDisplay tableRenderer;
    public OutCardPanel infoRenderer;

    public PlayerState ruleChecker;
    public RoundState standings;
    public MatchOverlay matchOverlay;
    public TipOverlay vibrator;
    public PlayerInfo matchConfig;
    public ClockView dialogManager;
    public TrusteeshipButton panelRenderer;
    public ReviveController logoRenderer;

    // ── State flags ─────────────────────────────────────────
    public boolean canOutMj = false;
    /**
     * Cleared by resetGame. GameSurfaceView's teardown keeps passing the wall to updateStack only
     * while this is true.
     */
    public boolean roundStarted = false;
    public boolean soundEnabled = true;
    /**
     * Set true when the surface is destroyed and false when it is created again. resetGame does
     * not change it.
     */
    public boolean autoPlay = false;
    public boolean animationEnabled = true;
    public boolean paused = false;
    /**
     * After resetGame the last* markers hold -1, except lastWin, which is reset to 0.
     */
    public byte lastAction = -1;
    public byte lastDiscard = -1;
    public byte lastMeld = -1;
    public byte lastKong = -1;
    public byte lastWin = -1;
    public short score = 0;
    public short pressY = 0;
    /**
     * While this is true, surface teardown keeps calling giveStack for the current aiPlayer seat.
     * resetGame clears it.
     */
    public boolean cursorBusy = false;
    public long startTime;

    public short[][] tileLayout;

    public GameState(Context context) {
        this.appContext = context;
        this.resources = appContext.getResources();

        // Renderer & resources
        Renderer.getInstance(); Renderer.init(resources);
        // Runs after the shared Renderer singleton has been fetched and initialised with these
        // Resources.
        ToastOverlay.getInstance().loadResources(appContext);

        // A global value written on every construction, so the most recently built GameState sets
        // it for all readers of GameConfig.
        GameConfig.speed = 40;
        Logger.log("initBitmap xZoom=" + GameConfig.offsetX + " yZoom=" + GameConfig.offsetY);
        // scaleMatrix is still null at this point, so a new matrix is created every time. Later
        // changes to the GameConfig offsets do not reach this matrix.
        if (scaleMatrix == null) {
            scaleMatrix = new Matrix();
            scaleMatrix.setScale(GameConfig.offsetX, GameConfig.offsetY);
            Logger.log("竞技场游戏桌面缩放率Constvar.xZoom: " + GameConfig.offsetX + " GameConfig.offsetY: " + GameConfig.offsetY);
        }

        // Cut line from the dimen of player 0's in-hand top
        cutLine = (short) resources.getDimension(R.dimen.jjc_player0_mj_inhand_top);
        // getDimension returns pixels as a float and the cast drops the fraction. A dimension of
        // 300.7 px becomes 300, and then 306 after this step.
        cutLine += 6;
        Logger.log("initbitmap222 cutline=" + cutLine);

        // Every component is created once here. resetGame only rewrites their fields and never
        // rebuilds them.
        tileRenderer = new StackUpdater(appContext);
        handRenderer = new PlayerLayout(resources);

        // Background
        backgroundLayer = new BackgroundLayer();

        // Dice
        cursorRenderer = new DiceRoller();

        // Chat
        backgroundRenderer = new ChatToast(resources);

        // Wall
        tileWall = new TileWall(resources);

        // Gang selection
        playerRenderer = new GangSelector(resources);

        animationRenderer = new ActionButtons(resources);
        effectRenderer = new OptionButtons(resources);

        matchRuleButton = new MatchRuleButton();

        menuRenderer = new LaiziLayout(resources);

        scoreRenderer = new SeatState();

        flowerRenderer = new CompassView(resources);
        aiPlayer = new SeatTiming();
        tableRenderer = new TimeDisplay(resources);

        infoRenderer = new OutCardPanel(resources);

        ruleChecker = new PlayerState();
        standings = new RoundState();

        matchOverlay = new MatchOverlay();
        vibrator = new TipOverlay();

        matchConfig = new PlayerInfo();
        dialogManager = new ClockView();

        panelRenderer = new TrusteeshipButton(resources);

        logoRenderer = new ReviveController(appContext);
    }
    /** The desk's name for resetGame. */
    public final void reset() { resetGame(); }

    /**
     * Reset all game state for a new game.
     */
    public final void resetGame() {
        // Each component is null-checked before use, so resetting works on partly built state.
        // Only flags, counters, positions and images change; no object is replaced.
        Logger.log("reInit");
        this.soundEnabled = true;

        if (this.menuRenderer != null) {
            this.menuRenderer.visible = false;
            // Assumes laiziCard is non-null whenever menuRenderer is, since only the outer object
            // is checked.
            this.menuRenderer.laiziCard.visible = false;
        }

        if (this.cursorRenderer != null) {
            // With wallReady false, surface teardown skips the step that marks the dice's wall
            // busy.
            this.cursorRenderer.wallReady = false;
        }

        if (this.panelRenderer != null) {
            this.panelRenderer.enabled = false;
        }

        this.roundStarted = false;
        this.cursorBusy = false;
        if (this.aiPlayer != null) {
            this.aiPlayer.seatIndex = (short) 0;
        }
        if (this.scoreRenderer != null) {
            this.scoreRenderer.seat = (byte) -1;
        }

        if (animationRenderer != null) animationRenderer.visible = false;
        if (effectRenderer != null) effectRenderer.reset();
        // Reset game state flags
        this.paused = false;
        this.lastAction = -1;
        this.lastDiscard = -1;
        this.lastMeld = -1;
        this.lastKong = -1;
        this.pressY = 0;
        if (animationRenderer != null) animationRenderer.selectedButton = -1;
        if (playerRenderer != null) playerRenderer.clearSelection();
        // Unlike the -1 used for the other last* markers, lastWin and score both restart at 0.
        this.lastWin = 0;
        this.score = 0;

        if (this.ruleChecker != null) {
            this.ruleChecker.tileCount = 0;
            this.ruleChecker.kind = -1;
            this.ruleChecker.score = 0;
            this.ruleChecker.seat = 0;
        }

        if (this.infoRenderer != null) {
            // Clears the out-card image's flags and resource id and drops any pending card.
            this.infoRenderer.cardImage.setFlags((short) 0);
            this.infoRenderer.cardImage.resId = 0;
            this.infoRenderer.hasPending = false;
        }

        Logger.log("reinit 111");
        // The wall is rebuilt as four sides of 34 sprites, at indices 0-33, 34-67, 68-101 and
        // 102-135. The tiles array must therefore hold at least 136 entries, even though the first
        // loop uses its actual length. drawState and the indices below are reset even when tiles
        // is null.
        if (this.tileWall != null) {
            if (this.tileWall.tiles != null) {
            short count;
            int b;
            // Hides every tile in the array, whatever its length.
            count = (short)this.tileWall.tiles.length;
        	for (short i = 0; i < count; i = (short)(i + 1) )
        	{
        		this.tileWall.tiles[i].visible = false;
        	}
        	// Each side has two anchor tiles taken from TileWall's layout fields: the even index
        	// goes to the side's Up position and the odd index to its Down position. The anchors
        	// must be placed before the loops below, because those loops measure every other tile
        	// of the side from them.
        	this.tileWall.tiles[1].x= this.tileWall.player0DownLeft;
        	this.tileWall.tiles[1].y = this.tileWall.player0DownTop;
        	this.tileWall.tiles[0].x = this.tileWall.player0UpLeft;
        	this.tileWall.tiles[0].y= this.tileWall.player0UpTop;
        	this.tileWall.tiles[35].x = this.tileWall.player1DownLeft;
        	this.tileWall.tiles[35].y = this.tileWall.player1DownTop;
        	this.tileWall.tiles[34].x = this.tileWall.player1UpLeft;
        	this.tileWall.tiles[34].y = this.tileWall.player1UpTop;
        	this.tileWall.tiles[69].x = this.tileWall.player2DownLeft;
        	this.tileWall.tiles[69].y = this.tileWall.player2DownTop;
        	this.tileWall.tiles[68].x = this.tileWall.player2UpLeft;
        	this.tileWall.tiles[68].y = this.tileWall.player2UpTop;
        	this.tileWall.tiles[103].x = this.tileWall.player3DownLeft;
        	this.tileWall.tiles[103].y = this.tileWall.player3DownTop;
        	this.tileWall.tiles[102].x = this.tileWall.player3UpLeft;
        	this.tileWall.tiles[102].y = this.tileWall.player3UpTop;
        	// The anchors get their side's wall image here; the loops below give the rest of each
        	// side the same image.
        	this.tileWall.tiles[0].resId = R.drawable.player0_wall;
        	this.tileWall.tiles[1].resId = R.drawable.player0_wall;
        	this.tileWall.tiles[34].resId = R.drawable.player1_wall;
        	this.tileWall.tiles[35].resId = R.drawable.player1_wall;
        	this.tileWall.tiles[68].resId = R.drawable.player2_wall;
        	this.tileWall.tiles[69].resId = R.drawable.player2_wall;
        	this.tileWall.tiles[102].resId = R.drawable.player3_wall;
        	this.tileWall.tiles[103].resId = R.drawable.player3_wall;
            // Player 0's side: odd indices follow the Down anchor tiles[1], even indices follow
            // the Up anchor tiles[0], and b % 34 / 2 is the column within the side. For b = 5 the
            // column is 2, so x = tiles[1].x - 2 * player0StepX, at tiles[1].y.
            for (b = 2; b < 34; b++)
            {
            	if(b%2 != 0){
            		this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[1].x - this.tileWall.player0StepX*(b % 34 / 2));
            		this.tileWall.tiles[b].y = this.tileWall.tiles[1].y;
            	}else{
            		this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[0].x - this.tileWall.player0StepX*(b % 34 / 2));
            		this.tileWall.tiles[b].y = this.tileWall.tiles[0].y;
            	}
            	this.tileWall.tiles[b].visible = false;
            	this.tileWall.tiles[b].resId = R.drawable.player0_wall;
            }
        	// Player 1's side uses the same pairing around tiles[35] and tiles[34], adding
        	// player1StepX to x and subtracting player1StepY from y per column. For b = 37, 37 %
        	// 34 / 2 = 1, so the tile sits one step from tiles[35] on both axes.
        	for (b = 36; b < 68; b++)
            {
        		if(b%2 != 0){
        			this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[35].x + this.tileWall.player1StepX*(b % 34 / 2));
                	this.tileWall.tiles[b].y = (short)(this.tileWall.tiles[35].y - this.tileWall.player1StepY*(b % 34 / 2));
            	}else{
                	this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[34].x + this.tileWall.player1StepX*(b % 34 / 2));
                	this.tileWall.tiles[b].y = (short)(this.tileWall.tiles[34].y - this.tileWall.player1StepY*(b % 34 / 2));
            	}
            	this.tileWall.tiles[b].visible = false;
            	this.tileWall.tiles[b].resId = R.drawable.player1_wall;
            }
        	// Player 2's side keeps its anchors' y and adds player2StepX per column. For b = 70,
        	// 70 % 34 = 2, which is column 1.
        	for (b = 70; b < 102; b++)
            {
        		if(b%2 != 0){
                	this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[69].x + this.tileWall.player2StepX*(b % 34 / 2));
                	this.tileWall.tiles[b].y = this.tileWall.tiles[69].y;
            	}else{
            		this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[68].x + this.tileWall.player2StepX*(b % 34 / 2));
            		this.tileWall.tiles[b].y = this.tileWall.tiles[68].y;
            	}
            	this.tileWall.tiles[b].visible = false;
            	this.tileWall.tiles[b].resId = R.drawable.player2_wall;
            }
        	// Player 3's side adds both player3StepX and player3StepY per column, starting from
        	// tiles[103] or tiles[102]. For b = 135, 135 % 34 = 33, which is column 16, the last
        	// pair of the side.
        	for (b = 104; b < 136; b++)
            {
        		if(b%2 != 0){
                	this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[103].x + this.tileWall.player3StepX*(b % 34 / 2));
                	this.tileWall.tiles[b].y = (short)(this.tileWall.tiles[103].y + this.tileWall.player3StepY*(b % 34 / 2));
            	}else{
                	this.tileWall.tiles[b].x = (short)(this.tileWall.tiles[102].x + this.tileWall.player3StepX*(b % 34 / 2));
                	this.tileWall.tiles[b].y = (short)(this.tileWall.tiles[102].y + this.tileWall.player3StepY*(b % 34 / 2));
            	}
            	this.tileWall.tiles[b].visible = false;
            	this.tileWall.tiles[b].resId = R.drawable.player3_wall;
            }
            }
            // These run whenever tileWall exists, because they sit outside the check on the tiles
            // array.
            this.tileWall.drawState = 1;
            this.tileWall.frontIndex = 0;
            this.tileWall.backIndex = 0;
            this.tileWall.drawCount = 0;
        }

        // Reset player layout
        Logger.log("reinit 222");
        // Rebuilds 14 hand slots, 34 discard slots and 4 meld showcases per player. This requires
        // at least four players and lists at least that long, holding FlaggedSprite, Sprite and
        // ShowcaseAnimator entries respectively.
        if (this.handRenderer != null) {
        	PlayerLayout layout = this.handRenderer;
          byte index;
      	  // Clears every hand slot's image; the next loop then gives the same slots their player's
      	  // handImages entry.
      	  for(index = 0; index < 14; ++index) {
      		((FlaggedSprite)layout.players[0].hand.get(index)).resId = 0;
      		((FlaggedSprite)layout.players[1].hand.get(index)).resId = 0;
      		((FlaggedSprite)layout.players[2].hand.get(index)).resId = 0;
      		((FlaggedSprite)layout.players[3].hand.get(index)).resId = 0;
      	  }

          // Slots step away from each player's in-hand origin. Player 0 adds player0InhandWidth to
          // x per slot and player 2 subtracts player2InhandWidth. Player 1 subtracts XWidth and
          // adds YHeight, and player 3 subtracts both. For index 3, player 0's x is
          // player0InhandLeft + 3 * player0InhandWidth, at player0InhandTop.
          for(index = 0; index < 14; ++index) {
        	  Object hand0 = layout.players[0].hand.get(index);
             ((FlaggedSprite)hand0).visible = false;
             ((FlaggedSprite)hand0).x = (short)(layout.player0InhandLeft + layout.player0InhandWidth * index);
             ((FlaggedSprite)hand0).y = layout.player0InhandTop;
             ((FlaggedSprite)hand0).resId = layout.handImages[0];
        	 Object hand1 = layout.players[1].hand.get(index);
             ((FlaggedSprite)hand1).visible = false;
             ((FlaggedSprite)hand1).x = (short)(layout.player1InhandLeft - layout.player1InhandXWidth * index);
             ((FlaggedSprite)hand1).y = (short)(layout.player1InhandTop + layout.player1InhandYHeight * index);
             ((FlaggedSprite)hand1).resId = layout.handImages[1];
        	 Object hand2 = layout.players[2].hand.get(index);
             ((FlaggedSprite)hand2).visible = false;
             ((FlaggedSprite)hand2).x = (short)(layout.player2InhandLeft - layout.player2InhandWidth * index);
             ((FlaggedSprite)hand2).y = layout.player2InhandTop;
             ((FlaggedSprite)hand2).resId = layout.handImages[2];
        	 Object hand3 = layout.players[3].hand.get(index);
             ((FlaggedSprite)hand3).visible = false;
             ((FlaggedSprite)hand3).x = (short)(layout.player3InhandLeft - layout.player3InhandXWidth * index);
             ((FlaggedSprite)hand3).y = (short)(layout.player3InhandTop - layout.player3InhandYHeight * index);
             ((FlaggedSprite)hand3).resId = layout.handImages[3];
          }

        	// Hand counts restart at 0 after the slots have been hidden.
        	layout.players[0].handCount = 0;
        	layout.players[1].handCount = 0;
        	layout.players[2].handCount = 0;
        	layout.players[3].handCount = 0;
                // All 34 discard slots of each player are hidden and lose their image.
                for(index = 0; index < 34; ++index) {
                	((Sprite)layout.players[0].discards.get(index)).visible = false;
                	((Sprite)layout.players[0].discards.get(index)).resId = 0;
                	((Sprite)layout.players[1].discards.get(index)).visible = false;
                	((Sprite)layout.players[1].discards.get(index)).resId = 0;
                	((Sprite)layout.players[2].discards.get(index)).visible = false;
                	((Sprite)layout.players[2].discards.get(index)).resId = 0;
                	((Sprite)layout.players[3].discards.get(index)).visible = false;
                	((Sprite)layout.players[3].discards.get(index)).resId = 0;
                }

                layout.players[0].discardCount = 0;
                layout.players[1].discardCount = 0;
                layout.players[2].discardCount = 0;
                layout.players[3].discardCount = 0;

                Logger.log("reinit 6666");
                // Each player's four meld showcases reset themselves through
                // ShowcaseAnimator.reset before meldCount returns to 0.
                for(index = 0; index < 4; ++index) {
                	((ShowcaseAnimator)layout.players[0].melds.get(index)).reset();
                	((ShowcaseAnimator)layout.players[1].melds.get(index)).reset();
                	((ShowcaseAnimator)layout.players[2].melds.get(index)).reset();
                	((ShowcaseAnimator)layout.players[3].melds.get(index)).reset();
                }

                layout.players[0].meldCount = 0;
                layout.players[1].meldCount = 0;
                layout.players[2].meldCount = 0;
                layout.players[3].meldCount = 0;
                
        }

        // The shared Renderer is cleared only after every sprite has been reset.
        Renderer renderer = Renderer.getInstance();
        renderer.clear();

        Logger.log("reinit over");
    }
}
