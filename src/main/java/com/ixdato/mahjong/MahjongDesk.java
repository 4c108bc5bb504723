package com.ixdato.mahjong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.view.MotionEvent;

import app.countdown.StepListener;
import app.config.GameConfig;
import app.countdown.StepTimer;
import com.util.Logger;
import com.util.ResourceLookup;
import com.game.BitmapSlot;
import com.game.DrawableSprite;
import com.game.FrameAnimation;
import com.game.HintLayer;
import com.game.OutCardBitmaps;
import com.game.Packet;
import com.game.RuleSet;
import com.game.SelectableSprite;
import com.fendatia.HuChecker;
import com.fendatia.HuPaiChecker;
import com.message.CommandBuilder;
import com.message.MessageHandler;
import com.message.PacketHandler;
import com.rendalix.ActionController;
import com.rendalix.TimerCallback;
import com.rendalix.ZhanJiView;
import com.game.Hand;
import com.game.Tile;
import app.render.RenderItem;
import app.game.overlay.TipOverlay;

import java.util.ArrayList;
import java.util.Calendar;

public final class MahjongDesk implements PacketHandler,
        TimerCallback,
        TableListener, StepListener {

    public GameState deskInfo;
    /** The desk state as the hall reads it (gameView.renderer.table): the same object as deskInfo. */
    public GameState table;
    byte waitCounter = 0;
    private Context context;
    private MessageHandler msgHandler;
    private CommandBuilder msgSender;
    private RuleSet layout;
    private ActionApplier logic;
    private TipOverlay tipView;
    private StepTimer gameTimer;
    private ZhanJiView zhanJiView;
    private TableDrawer drawer;
    private TableRenderer rollDrawer;
    private HuChecker huCalculator;
    private HuPaiChecker huCalculatorLaizi;
    private OutCardBitmaps vipAnimations;
    private HintLayer tuoGuanState;
    private GameCallback listener;
    private ActionController deskButtons;
    private DrawFilter drawFilter = null;

    public MahjongDesk(Context ct) {
        context = ct;
        msgHandler = new MessageHandler(context);
        msgHandler.setListener(this);
        msgSender = new CommandBuilder();
        layout = new RuleSet(context);
        deskInfo = new GameState(context, layout);
        table = deskInfo;
        // a new table is in the reset state resetRound leaves: it waits for the player's begin
        deskInfo.isButtonsReady = true;
        deskInfo.tableLayout.textX = (short) (deskInfo.tableLayout.x + deskInfo.tableLayout.width / 2 - 26);
        deskInfo.tableLayout.textY = (short) (deskInfo.tableLayout.y + deskInfo.tableLayout.height / 2 + 16);
        drawer = new TableDrawer();
        rollDrawer = new TableRenderer(context);
        rollDrawer.setListener(this);
        logic = new ActionApplier(context);
        gameTimer = new StepTimer();
        gameTimer.setListener(this);
        tipView = new TipOverlay();
        huCalculator = new HuChecker();
        huCalculatorLaizi = new HuPaiChecker();
        tuoGuanState = new HintLayer(layout);
        vipAnimations = new OutCardBitmaps();
        deskButtons = new ActionController(context, layout, deskInfo);
        deskButtons.owner = this;
        deskButtons.load();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Logger.log("结束初始化！");
    }


    private void onCardPlayed(byte serverSeat, int tileValue,
                              OutCardBitmaps outCardBitmaps) {
        try {
            if ((-1 != this.deskInfo.lastDiscardSeat) && (deskInfo.outCard.visible)) {
                int j = (int) (1000.0D * Math.random());
                if (j < 500.0D)
                    j = 500;
                if (j > 800.0D)
                    j = 800;
                Thread.sleep(j);
            }
            if (1 == this.deskInfo.currentSeat) {
                ActionApplier.refreshTiles(deskInfo);
            } else if (2 == deskInfo.currentSeat) {
                if (GameConfig.mode == 0) {
                    deskInfo.wallTiles[deskInfo.sideCursor].visible = false;
                    if (deskInfo.sideCursor % 2 == 0) {
                        deskInfo.sideCursor = (short) ((short) (deskInfo.sideCursor + 1) % 136);
                    } else {
                        deskInfo.sideCursor = (short) ((deskInfo.sideCursor - 3 + 136) % 136);
                    }
                } else {
                    Logger.log("牌墙分离界限3 ：" + (int) deskInfo.discardCursor);
                    this.logic.splitWall(deskInfo, layout);
                    Logger.log("牌墙分离界限4 ：" + (int) deskInfo.discardCursor);
                }
            }
            logic.addPlayedTile(serverSeat, deskInfo, tileValue, layout, deskButtons, outCardBitmaps);

            if (2 == GameConfig.mode) {
                if (deskInfo.players[0].serverSeat == serverSeat && deskInfo.players[0].tileCount == 13) {
                    ActionApplier.applyLaiziMelds(deskInfo.players[0], deskInfo.laiziAnchor.getValue(),
                            deskInfo.discardAnchor.getValue(),
                            deskInfo.meldAnchor1.getValue(),
                            deskInfo.meldAnchor2.getValue());
                }
            } else {
                if (deskInfo.players[0].serverSeat == serverSeat && deskInfo.players[0].tileCount == 13) {
                    ActionApplier.applyLaiziSingle(deskInfo.players[0], deskInfo.laiziAnchor.getValue(), deskInfo.discardAnchor.getValue());
                }
            }
        } catch (Exception localException) {
        }
    }

    private void playActionSound(byte seat, short tile,
                                 short opt) {
        switch (opt) {
            case 4:
                if (deskInfo.players[seat].role == 0) {
                    listener.playSound((short) 256);
                    break;
                }
                listener.playSound((short) 512);
                break;
            case 8:
                if (deskInfo.players[seat].role == 0) {
                    listener.playSound((short) 257);
                    break;
                }
                listener.playSound((short) 513);
                break;
            case 16:
                if (deskInfo.players[seat].role == 0) {
                    listener.playSound((short) 258);
                    break;
                }
                listener.playSound((short) 514);
                break;
            case 32:
                if (deskInfo.players[seat].role == 0) {
                    listener.playSound((short) 258);
                    break;
                }
                listener.playSound((short) 514);
                break;
            case 64:
                if (tile == deskInfo.laiziAnchor.getValue()) {
                    if (deskInfo.players[seat].role == 0) {
                        listener.playSound((short) 260);
                        break;
                    }
                    listener.playSound((short) 516);
                    break;
                }
                if (tile != deskInfo.discardAnchor.getValue()) {
                    if (tile == 21) {
                        if (deskInfo.players[seat].laZhuangFlag == 0) {
                            if (deskInfo.players[seat].role == 0) {
                                listener.playSound((short) 263);
                                break;
                            }
                            listener.playSound((short) 519);
                            break;
                        }
                        if (deskInfo.players[seat].role == 0) {
                            listener.playSound((short) 259);
                            break;
                        }
                        listener.playSound((short) 515);
                        break;
                    }
                    if (deskInfo.players[seat].role == 0) {
                        listener.playSound((short) 258);
                        break;
                    }
                    listener.playSound((short) 514);
                }
                break;
            case 128:
                if (deskInfo.players[seat].role == 0) {
                    listener.playSound((short) 262);
                    break;
                }
                listener.playSound((short) 518);
                break;
            default:
                break;
        }
    }

    private void selectHandTile(float touchX, float touchY) {
        if (deskInfo.isAutoPlay) {
            byte i = (byte) deskInfo.gangArea.tiles.size();
            byte index;
            for (index = 0; index < i; index++) {
                if (((SelectableSprite) deskInfo.gangArea.tiles.get(index)).visible
                        && ActionApplier.isTileHit((Tile) deskInfo.gangArea.tiles.get(index), touchX, touchY)) {
                    deskInfo.selectedIdx = index;
                    break;
                }
            }
            if (index == i) {
                deskInfo.selectedIdx = -1;
            }
        } else {
            deskInfo.selectedIdx = -1;
        }
    }

    private void updateIdle(boolean timedOut) {
        if (127 == deskInfo.dealerSeat) {
            deskInfo.dealerSeat = 1;
        }

        if (timedOut)
            deskInfo.dealerSeat = (byte) (1 + deskInfo.dealerSeat);
        else
            deskInfo.dealerSeat = 0;
    }

    private void playChiSound(byte seat, short action,
                              short valueB) {
        switch (action) {
            case 0:
                if (seat != 0 && 1 == valueB) {
                    if (deskInfo.seatScore[seat] == 2) {
                        if (deskInfo.players[seat].role == 0) {
                            listener.playSound((short) 265);
                            break;
                        }
                        listener.playSound((short) 274);
                        break;
                    }
                    if (deskInfo.seatScore[seat] == 1) {
                        if (deskInfo.players[seat].role == 0) {
                            listener.playSound((short) 264);
                            break;
                        }
                        listener.playSound((short) 273);
                    }
                }
                break;
            case 7:
                if (seat != 0 && 1 == valueB && deskInfo.seatScore[seat] == 3) {
                    if (deskInfo.players[seat].role == 0) {
                        listener.playSound((short) 272);
                        break;
                    }
                    listener.playSound((short) 275);
                }
                break;
            default:
                break;
        }
    }

    private void selectChiCombo(float y, float x) {
        byte i = (byte) deskInfo.chiOptions.size();

        int j = 0;
        for (j = 0; j < i; j++) {
            if (((SeatInfo) deskInfo.chiOptions.get(j)).visible) {
                if (ActionApplier.isPointInRect(((SeatInfo) deskInfo.chiOptions.get(j)).left,
                        ((SeatInfo) deskInfo.chiOptions.get(j)).top,
                        ((SeatInfo) deskInfo.chiOptions.get(j)).width,
                        ((SeatInfo) deskInfo.chiOptions.get(j)).height,
                        y, x)) {
                    deskInfo.chiSeat = (byte) j;
                    break;
                }
            }
        }

        if (j == i) {
            deskInfo.chiSeat = -1;
        }
        Logger.log("selectChi = " + (int) deskInfo.chiSeat);
    }

    private void touchDownButton(float x, float y) {
        if (!deskInfo.isChiPending) {
            deskInfo.selectButton = -1;
            return;
        }

        short i = (short) deskInfo.buttons.size();
        for (short j = 0; ; j++) {
            if (j >= i)
                break;
            RenderItem button = (RenderItem) deskInfo.buttons.get(j);
            Logger.log("dbg touchDownInButton i = " + (int) j + " id = " + (int) button.getId() + " visible = " + button.isVisible());
            if (button.isVisible()) {
                if (ActionApplier.isPointInRect(button.getX(), button.getY(), button.getWidth(), button.getHeight(), x, y)) {
                    Logger.log("dbg touchDownInButton i = " + (int) j + " id = " + (int) button.getId() + " State = " + (int) button.getState());
                    if (2 == button.getState()) {
                        return;
                    }
                    if (0 == button.getState()) {
                        deskInfo.selectButton = j;
                        Logger.log("dbg selectButton = " + (int) deskInfo.selectButton);
                        button.setState((byte) 1);
                        return;
                    }
                }
            }
        }
    }

    private void handleButton(short buttonId) {

        if (-1 == buttonId) {
            Logger.log("点击的按钮处于不可点击状态");
            return;
        }

        deskInfo.selectButton = -1;

        switch (buttonId) {
            case 1:
                deskInfo.isChiPending = false;
                deskInfo.isTing = true;
                for (byte b1 = 0; b1 < deskInfo.players[0].tileCount; b1++) {
                    for (byte b2 = 1; b2 <= deskInfo.scoreSums[0]; b2++) {
                        if (deskInfo.scoreSums[b2] == ((Tile) deskInfo.players[0].tiles.get(b1)).getValue()) {
                            ((Tile) deskInfo.players[0].tiles.get(b1)).y = (short) (this.layout.handBaseY + 6 - GameConfig.bottomMargin);
                            deskInfo.flagSeat[b1] = true;
                            break;
                        }
                    }
                }
                break;
            case 2: {
                deskInfo.isChiPending = false;

                byte k = 0;
                while (true) {
                    if (k >= deskInfo.players[0].tileCount) {
                        k = -1;
                        break;
                    }
                    if (((Tile) deskInfo.players[0].tiles.get(k)).getValue() == deskInfo.laiziAnchor.getValue()
                            || ((Tile) deskInfo.players[0].tiles.get(k)).getValue() == deskInfo.discardAnchor.getValue()) {
                        break;
                    }
                    k++;
                }
                if (k == -1) {
                    Logger.log("上台时没有找到混");
                } else if ((deskInfo.isDrawing)
                        && ((deskInfo.players[0].tileCount - 2) % 3 == 0)) {
                    Logger.log("touchevent can outmj");
                    deskInfo.paoSeat = k;
                    listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                    listener.send(msgSender.buildOutCard(deskInfo.players[0].serverSeat,
                            ((Tile) deskInfo.players[0].tiles.get(k)).getValue(),
                            false, false, true));
                    deskInfo.isChiPending = false;
                    gameTimer.stop();
                    deskInfo.isAnimating = false;
                    deskInfo.isDrawing = false;
                }
                deskInfo.touchIndex = -1;
            }
            break;
            case 3: {
                deskInfo.isChiPending = false;
                deskInfo.isDrawing = false;
                gameTimer.stop();
                deskInfo.isAnimating = false;
                if (ActionApplier.canTouchTile(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                    listener.send(msgSender.buildAction(deskInfo.players[0].serverSeat, (byte) 8,
                            deskInfo.outCard.getValue(), (byte) 0, deskInfo));
                    break;
                }
                Logger.log("出错,后台给用户发送了可碰操作码,客户端不能碰牌,直接发过!");
                listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
            }
            break;
            case 4: {
                byte l;
                deskInfo.isChiPending = false;

                deskInfo.isDrawing = false;

                gameTimer.stop();
                deskInfo.isAnimating = false;
                if ((deskInfo.players[0].tileCount - 2) % 3 != 0) {
                    if (ActionApplier.hasTripletOf(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                        listener.send(msgSender.buildAction(
                                deskInfo.players[0].serverSeat,
                                (byte) 16, deskInfo.outCard.getValue(), (byte) 0, deskInfo));
                        break;
                    }
                    Logger.log("出错,后台给用户发送了可杠操作码,客户端不能杠牌,直接发过!");
                    listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                    break;
                }

                if (GameConfig.mode == 0) {
                    l = ActionApplier.markQuadCandidates(deskInfo);
                } else {
                    l = this.logic.markSpecialTiles(deskInfo);
                }

                if (l > 1) {
                    deskInfo.gangArea.ready = true;
                    deskInfo.isAutoPlay = true;
                    if (!deskInfo.tableLayout.shown) {
                        deskInfo.tableLayout.shown = true;
                    }
                    gameTimer.seconds = 15;
                    gameTimer.callbackCode = 30;
                    gameTimer.start();
                    deskInfo.isAnimating = true;
                    deskButtons.startDiscard(l);

                    break;
                }

                if (((SelectableSprite) deskInfo.gangArea.tiles.get(0))
                        .visible) {
                    deskInfo.gangArea.ready = true;
                    deskInfo.isAutoPlay = true;
                    if (!deskInfo.tableLayout.shown) {
                        deskInfo.tableLayout.shown = true;
                    }
                    gameTimer.seconds = 15;
                    gameTimer.callbackCode = 30;
                    gameTimer.start();
                    deskInfo.isAnimating = true;
                    deskButtons.startDiscard((byte) 1);
                    break;
                }
                byte k;
                for (k = 0; k < deskInfo.gangArea.tiles.size(); k++) {
                    if (!((SelectableSprite) deskInfo.gangArea.tiles.get(k))
                            .visible)
                        continue;
                    listener.send(msgSender.buildAction(deskInfo.players[0].serverSeat,
                            ((SelectableSprite) deskInfo.gangArea.tiles.get(k)).priority,
                            ((SelectableSprite) deskInfo.gangArea.tiles.get(k)).getValue(), k, deskInfo));
                    break;
                }

                if (deskInfo.gangArea.tiles.size() == k) {
                    Logger.log("出错，没有找到要杠的牌,直接发过");
                    if (!deskInfo.tableLayout.shown) {
                        deskInfo.tableLayout.shown = true;
                    }
                    gameTimer.seconds = 15;
                    gameTimer.callbackCode = 0;
                    gameTimer.start();
                    deskInfo.isAnimating = true;
                    deskInfo.isDrawing = true;
                }
            }
            break;
            case 5: {
                if (1 == deskInfo.dealerRecord) {
                    deskInfo.isChiPending = false;
                    deskInfo.isDrawing = false;
                    gameTimer.stop();
                    deskInfo.isAnimating = false;
                    Packet localPacket = new Packet();
                    localPacket.cmd = 7;
                    localPacket.target = -1;
                    localPacket.seat = deskInfo.players[0].serverSeat;
                    localPacket.sourceSeat = msgSender.token;
                    localPacket.valueA = 8388608;
                    localPacket.index = (short) (GameConfig.sendIndex++ % 65535);
                    Logger.log("send.index = " + (int) localPacket.index);
                    listener.send(ResourceLookup.encode(localPacket));
                } else if (2 == deskInfo.dealerRecord) {
                    if ((deskInfo.players[0].tileCount - 2) % 3 != 0) {
                        deskInfo.isChiPending = false;
                        deskInfo.isDrawing = false;
                        gameTimer.stop();
                        deskInfo.isAnimating = false;
                        deskInfo.ownerName = "您的番数不够,不能胡牌";
                        tipView.visible = true;
                        listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                    } else {
                        deskInfo.ownerName = "您的番数不够,不能胡牌";
                        tipView.visible = true;
                    }

                } else if (3 == deskInfo.dealerRecord) {
                    deskInfo.ownerName = "您的番数不够,不能胡牌";
                    tipView.visible = true;
                }
                deskInfo.huButton.setState((byte) 2);
            }
            break;

            case 6:
                deskInfo.isChiPending = false;
                listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));

                if (!deskInfo.isDrawing) {
                    gameTimer.stop();
                    deskInfo.isAnimating = false;
                }
                this.deskButtons.hideButtons();
                break;

            case 7: {
                deskInfo.isChiPending = false;

                gameTimer.stop();
                deskInfo.isAnimating = false;
                listener.send(CommandBuilder.buildReady(deskInfo.players[0].serverSeat));
                deskInfo.isButtonsReady = false;
                deskInfo.beginButton.setVisible(false);
                deskInfo.backButton.setVisible(false);
                deskInfo.isWaitingPlayers = true;
                waitCounter = 0;

                deskInfo.readySprites[0].visible = true;
            }
            break;
            // 一局结束后点击继续按钮
            case 8: {
                if (!deskInfo.isContinueShown) {
                    this.deskButtons.showZhanJi(this.zhanJiView);
                    Logger.log("继续按钮响应1！");
                    break;
                }
                Logger.log("继续按钮响应2！");
                deskInfo.isChiPending = false;

                gameTimer.stop();
                deskInfo.isAnimating = false;

                if (deskInfo.inGame == false) {
                    deskInfo.resetRound(layout);
                    try {
                        Thread.sleep(30L);
                    } catch (InterruptedException localInterruptedException2) {
                        localInterruptedException2.printStackTrace();
                    }
                    listener.send(CommandBuilder.buildReady(deskInfo.players[0].serverSeat));
                }

                deskInfo.beginButton.setVisible(false);
                deskInfo.continueButton.setVisible(false);
                deskInfo.backButton.setVisible(false);
                deskInfo.isContinueShown = false;
                deskInfo.isWaitingRestart = true;
                waitCounter = 0;
                gameTimer.callbackCode = 0;

                deskInfo.readySprites[0].visible = true;
                this.deskButtons.showZhanJi(this.zhanJiView);
            }
            break;

            case 9:
                deskInfo.isChiPending = false;

                gameTimer.stop();
                deskInfo.isAnimating = false;
                deskInfo.roundNo = 1;

                listener.send(CommandBuilder.buildChoice(deskInfo.players[0].serverSeat, (byte) 1));
                break;
            case 10:
                deskInfo.isChiPending = false;

                gameTimer.stop();
                deskInfo.isAnimating = false;

                deskInfo.roundNo = 2;
                listener.send(CommandBuilder.buildChoice(deskInfo.players[0].serverSeat, (byte) 2));
                break;
            case 11:
                deskInfo.isChiPending = false;

                deskButtons.isChoosing = false;
                gameTimer.stop();
                deskInfo.isAnimating = false;

                listener.send(CommandBuilder.buildZhuangChoice(deskInfo.players[0].serverSeat, (byte) 2, (byte) 1));
                break;
            case 12:
                deskInfo.isChiPending = false;

                deskButtons.isChoosing = false;
                gameTimer.stop();
                deskInfo.isAnimating = false;

                listener.send(CommandBuilder.buildZhuangChoice(deskInfo.players[0].serverSeat, (byte) 2, (byte) 1));
                break;
            case 13:
                Logger.log("坐庄或者庄踹！1");

                deskInfo.isChiPending = false;

                deskButtons.isChoosing = false;
                gameTimer.stop();
                deskInfo.isAnimating = false;

                listener.send(CommandBuilder.buildZhuangChoice(deskInfo.players[0].serverSeat, (byte) 6,
                        (byte) 1));
                deskInfo.seatScore[0] = 3;

                Logger.log("坐庄或者庄踹！2");
                break;

            case 14:
                deskInfo.isChiPending = false;

                deskButtons.isChoosing = false;
                gameTimer.stop();
                deskInfo.isAnimating = false;
                listener.send(CommandBuilder.buildZhuangChoice(deskInfo.players[0].serverSeat, (byte) 2,
                        (byte) 0));
                break;
            case 17:
                deskInfo.backButton.setState((byte) 0);
                this.listener.leaveTable();
                break;

            case 32:
                if (this.zhanJiView.outButton != null) {
                    zhanJiView.outButton.setState((byte) 0);
                    this.listener.onZhanJiNext();
                    deskButtons.showZhanJi(this.zhanJiView);
                }
                break;
            default:
                break;
        }
    }

    private void touchDragTile(float x, float y) {
        if (deskInfo.onlyLastTile) {
            boolean bool = ActionApplier.isTileHit((Tile) deskInfo.players[0].tiles
                    .get(deskInfo.players[0].tileCount - 1), x, y);
            if (((deskInfo.players[0].tileCount - 2) % 3 == 0) & bool
                    & (deskInfo.isDrawing)) {
                deskInfo.dragY = (short) y;
                ((Tile) deskInfo.players[0].tiles.get(deskInfo.players[0].tileCount - 1)).y = ((short) (this.layout.handBaseY + 6 - GameConfig.bottomMargin));
                deskInfo.touchIndex = (byte) (deskInfo.players[0].tileCount - 1);
                // 记录按下时间，抬起时超过时限则不出牌
                deskInfo.startTime = System.currentTimeMillis();
            } else {
                deskInfo.lastDiscardSeat = -1;
            }

            return;
        }

        if (y > this.layout.handBaseY + 6 - GameConfig.bottomMargin) {
            for (byte index = 0; index < deskInfo.players[0].tileCount; index++) {
                if (deskInfo.touchIndex == index) {
                    continue;
                }

                if (ActionApplier.isTileHit(((Tile) deskInfo.players[0].tiles.get(index)), x, y)) {
                    if (!this.deskInfo.isTing) {
                        ((Tile) deskInfo.players[0].tiles.get(index)).y = ((short) (this.layout.handBaseY + 6 - GameConfig.bottomMargin));
                    }
                    deskInfo.dragY = (short) y;
                    deskInfo.touchIndex = index;

                    deskInfo.startTime = System.currentTimeMillis();
                } else if ((!this.deskInfo.isTing)
                        && (!deskInfo.flagSeat[index])) {
                    ((Tile) deskInfo.players[0].tiles.get(index)).y = ((short) (this.layout.handBaseY + 6));
                }
            }

        }
    }

    private void sendOutCard() {
        listener.send(this.msgSender.buildAction(deskInfo.players[0].serverSeat,
                ((SelectableSprite) deskInfo.gangArea.tiles.get(deskInfo.selectedIdx)).priority,
                ((SelectableSprite) deskInfo.gangArea.tiles.get(deskInfo.selectedIdx)).getValue(),
                (byte) deskInfo.selectedIdx, deskInfo));
        gameTimer.stop();
        deskInfo.isAnimating = false;
        gameTimer.callbackCode = 0;
        deskInfo.selectedIdx = -1;
        deskInfo.gangArea.ready = false;
        deskInfo.isAutoPlay = false;
    }

    private void sendChiCard() {
        SeatInfo option = (SeatInfo) deskInfo.chiOptions.get(deskInfo.chiSeat);
        Logger.log("吃牌消息2: mj1 = " + (int) option.handPile.getValue() + "  mj2 = " + (int) option.discardPile.getValue()
                + " mj3 = " + (int) option.meldPile.getValue());
        byte seat = deskInfo.players[0].serverSeat;
        short mj1 = option.handPile.getValue();
        short mj2 = option.discardPile.getValue();
        short mj3 = option.meldPile.getValue();
        short outValue = deskInfo.outCard.getValue();
        Packet localPacket = new Packet();
        Logger.log("发送吃牌消息,吃的3张牌为: mj1 = " + (int) mj1
                + "  mj2 = " + (int) mj2 + "  mj3 = " + (int) mj3);
        // 把被吃的牌排到最前面
        if (outValue != mj1) {
            if (outValue == mj2) {
                mj2 = mj1;
            } else if (outValue == mj3) {
                mj3 = mj2;
                mj2 = mj1;
            } else {
                mj3 = 0;
                mj2 = 0;
            }
        }
        localPacket.cmd = 7;
        localPacket.target = -1;
        localPacket.seat = seat;
        localPacket.sourceSeat = msgSender.token;
        localPacket.valueA = 262144;
        localPacket.valueA = mj2 & 0xfff | 0x2000 | localPacket.valueA;
        localPacket.valueB = (mj3 & 0xfff | 0x2000) << 16 | (outValue & 0xfff | 0x2000);
        localPacket.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("send.index = " + (int) localPacket.index);
        Logger.log("发送吃牌消息  valueA = " + localPacket.valueA + "  valueB = " + localPacket.valueB);
        listener.send(ResourceLookup.encode(localPacket));
        gameTimer.stop();
        deskInfo.isAnimating = false;
        gameTimer.callbackCode = 0;
        deskInfo.isChiSelecting = false;
        deskInfo.chiSeat = -1;
    }

    private void buildSelfMsg() {
        int canAnGang = 1;
        Logger.log("makeMsg6Self");
        deskInfo.selectButton = -1;
        deskInfo.selectedIdx = -1;
        deskInfo.touchIndex = -1;

        Packet localPacket = new Packet();
        localPacket.seat = deskInfo.players[0].serverSeat;
        localPacket.cmd = 6;
        localPacket.valueA = 0;

        if (deskInfo.players[0].tileCount % 3 == 2) {
            Logger.log("makeMsg6Self: 开始暗杠计算");

            if (deskInfo.justPeng == false) {
                // 判断是否能暗杠：手中有连续四张相同的牌，或摸到的牌与手中三张相同
                Hand self = deskInfo.players[0];
                short current = ((Tile) self.tiles.get(0)).getValue();
                byte sameAsLast = current == ((Tile) self.tiles.get(self.tileCount - 1)).getValue() ? (byte) 1 : (byte) 0;
                byte runLength = 1;
                int index = 1;
                while (true) {
                    if (index >= self.tileCount - 1) {
                        canAnGang = 0;
                    } else {
                        if (current == ((Tile) self.tiles.get(index)).getValue()) {
                            runLength++;
                        } else {
                            current = ((Tile) self.tiles.get(index)).getValue();
                            runLength = 1;
                        }
                        if (((Tile) self.tiles.get(self.tileCount - 1)).getValue() == ((Tile) self.tiles.get(index)).getValue()) {
                            sameAsLast++;
                        }
                        if (runLength != 4 && sameAsLast != 3) {
                            index++;
                            continue;
                        }
                    }
                    if (canAnGang != 0) {
                        Logger.log("makeMsg6Self: 能暗杠");
                        localPacket.valueA += 32;
                    }
                    break;
                }
            }

            Logger.log("makeMsg6Self: 开始开杠计算，deskInfo.justPeng_flag =" + deskInfo.justPeng);
            if (deskInfo.justPeng == false && ActionApplier.hasOptionTile(deskInfo.players[0])) {
                Logger.log("makeMsg6Self: 能开杠");
                localPacket.valueA += 64;
            }

            if (2 == GameConfig.mode) {
                deskInfo.huResult = this.huCalculatorLaizi.check(deskInfo.players[0],
                        deskInfo.laiziAnchor.getValue(),
                        deskInfo.discardAnchor.getValue(),
                        deskInfo.meldAnchor1.getValue(),
                        deskInfo.meldAnchor2.getValue(),
                        deskInfo.discardCount, deskInfo.justGang);
            } else {
                deskInfo.huResult = this.huCalculator.check(deskInfo.players[0],
                        deskInfo.laiziAnchor.getValue(),
                        deskInfo.discardAnchor.getValue(), deskInfo.discardCount, deskInfo.justGang, deskInfo.sceneState);
            }

            Logger.log("makeMsg6Self: 开始胡牌计算,deskInfo.isReady=" + deskInfo.isReady
                    + ",deskInfo.justPeng_flag=" + deskInfo.justPeng + ",deskInfo.justGang_flag=" + deskInfo.justGang
                    + ",deskInfo.players[0].inHandCount-1 = " + (deskInfo.players[0].tileCount - 1)
                    + ",deskInfo.players[0].inHandMaJiong.get(deskInfo.players[0].inHandCount-1).getmjValueWithStyle()="
                    + (int) ((Tile) deskInfo.players[0].tiles.get(deskInfo.players[0].tileCount - 1)).getValue()
                    + ",huPairesult=" + deskInfo.huResult
                    + "..deskInfo.qipai.." + (int) deskInfo.discardCount);
            if (!deskInfo.isReady
                    && !deskInfo.justPeng && (deskInfo.huResult != 0)) {
                Logger.log("makeMsg6Self: 能胡牌");
                localPacket.valueA += 128;
            }

        } else {
            if (2 == GameConfig.mode) {
                if (deskInfo.outCard.getValue() != deskInfo.laiziAnchor.getValue()
                        && deskInfo.outCard.getValue() != deskInfo.discardAnchor.getValue()
                        && deskInfo.outCard.getValue() != deskInfo.meldAnchor1.getValue()
                        && deskInfo.outCard.getValue() != deskInfo.meldAnchor2.getValue()) {
                    Logger.log("makeMsg6Self: 开始碰牌计算,deskInfo.outcard.getmjValueWithStyle()=" + (int) deskInfo.outCard.getValue());
                    if (ActionApplier.canTouchTile(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                        Logger.log("makeMsg6Self: 能碰牌");
                        localPacket.valueA += 8;
                    }

                    Logger.log("makeMsg6Self: 开始明杠计算");
                    if (ActionApplier.hasTripletOf(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                        Logger.log("makeMsg6Self: 能明杠");
                        localPacket.valueA += 16;
                    }
                }
            } else {
                if (deskInfo.outCard.getValue() != deskInfo.laiziAnchor.getValue()
                        && deskInfo.outCard.getValue() != deskInfo.discardAnchor.getValue()) {
                    Logger.log("makeMsg6Self: 开始碰牌计算,deskInfo.outcard.getmjValueWithStyle()=" + (int) deskInfo.outCard.getValue());
                    if (ActionApplier.canTouchTile(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                        Logger.log("makeMsg6Self: 能碰牌");
                        localPacket.valueA += 8;
                    }

                    Logger.log("makeMsg6Self: 开始明杠计算");
                    if (ActionApplier.hasTripletOf(deskInfo.outCard.getValue(), deskInfo.players[0])) {
                        Logger.log("makeMsg6Self: 能明杠");
                        localPacket.valueA += 16;
                    }
                }
            }
        }

        localPacket.valueA++;
        localPacket.valueA <<= 16;

        // 把构造好的消息按收到的6号指令处理
        Logger.log("makeMsg6Self: msg.valueA  = " + localPacket.valueA);
        dealMsg(localPacket);
    }


    @Override
    public final void onHeartbeat() {
    }

    @Override
    public final void onStepFinished(byte type) {
        try {
            Logger.log("指令调试 计时器超时! type = " + (int) type);
            if (deskInfo.isAnimating) {
                switch (type) {
                    case 0:
                        deskInfo.isChiPending = false;

                        if ((deskInfo.isDrawing)
                                && ((deskInfo.players[0].tileCount - 2) % 3 == 0)) {
                            listener.send(this.msgSender
                                    .buildPass(deskInfo.players[0].serverSeat));
                            deskInfo.paoSeat = (byte) (deskInfo.players[0].tileCount - 1);
                            listener.send(this.msgSender
                                    .buildOutCard(deskInfo.players[0].serverSeat,
                                            ((Tile) deskInfo.players[0].tiles
                                                    .get(deskInfo.players[0].tileCount - 1))
                                                    .getValue(),
                                            deskInfo.isTing, deskInfo.flagSeat[deskInfo.players[0].tileCount - 1], false));
                            deskInfo.isDrawing = false;
                        } else {
                            listener.send(this.msgSender
                                    .buildPass(deskInfo.players[0].serverSeat));
                        }

                        updateIdle(true);

                        break;
                    case 10:
                        deskInfo.resetRound(layout);
                        Thread.sleep(30L);
                        listener.send(CommandBuilder.buildReady(deskInfo.players[0].serverSeat));

                        deskInfo.beginButton.setVisible(false);
                        deskInfo.continueButton.setVisible(false);
                        deskInfo.backButton.setVisible(false);
                        deskInfo.isContinueShown = false;
                        deskInfo.isWaitingRestart = true;
                        waitCounter = 0;
                        break;
                    case 20:
                        listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                        deskInfo.isChiSelecting = false;
                        deskInfo.chiSeat = -1;
                        updateIdle(true);

                        deskButtons.hideButtons();
                        break;
                    case 30:
                        if ((deskInfo.players[0].tileCount - 2) % 3 == 0) {
                            listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                            listener.send(msgSender.buildOutCard(deskInfo.players[0].serverSeat,
                                    ((Tile) deskInfo.players[0].tiles
                                            .get(deskInfo.players[0].tileCount - 1))
                                            .getValue(),
                                    deskInfo.isTing, deskInfo.flagSeat[deskInfo.players[0].tileCount - 1], false));
                        } else {
                            listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                        }

                        deskInfo.isAutoPlay = false;
                        deskInfo.selectedIdx = -1;

                        updateIdle(true);

                        deskButtons.hideButtons();
                        break;
                    case 70:
                        deskInfo.isChiPending = false;

                        gameTimer.stop();
                        gameTimer.callbackCode = 0;
                        deskInfo.isAnimating = false;

                        listener.send(CommandBuilder.buildChoice(deskInfo.players[0].serverSeat, (byte) 2));

                        break;
                    case 80:
                        deskInfo.isChiPending = false;

                        Logger.log("case 80超时：buttonindex一定不为-1： " + (deskButtons.getButtonIndex()));
                        deskButtons.clearChoice();

                        gameTimer.stop();
                        gameTimer.callbackCode = 0;
                        deskInfo.isAnimating = false;
                        listener.send(CommandBuilder.buildZhuangChoice(deskInfo.players[0].serverSeat, (byte) 2, (byte) 0));
                        break;
                    default:
                        break;
                }
                gameTimer.callbackCode = 0;
                deskInfo.isAnimating = false;
                gameTimer.stop();
            }

        } catch (Exception ex) {
            Logger.log("Exception in desk doEvent_step err:" + ex.toString());
        }

    }

    @Override
    public final void handleEvent(byte kind, byte locations) {

        if (1 == kind) {
            Logger.log("询问游戏是否开始");
            String str = "";
            byte seat = ResourceLookup.relativeSeat((byte) (15 - locations), deskInfo.players[0].serverSeat);
            Logger.log("userQuit seatindex = " + (int) seat + " seat = " + (int) locations);

            if (seat != 0) {
                byte i = (byte) (15 - locations & 0xF);
                byte j = 1;
                for (byte k = 0; k < 4; k++) {
                    if ((i & j) > 0) {
                        seat = ResourceLookup.relativeSeat(j, deskInfo.players[0].serverSeat);
                        str = str + deskInfo.players[seat].nickname + ",";
                    }
                    j *= 2;
                }
            }
            deskInfo.ownerName = ("用户" + str + "退出了游戏");
            for (byte i = 1; i < 4; i = (byte) (i + 1)) {
                deskInfo.players[i].visible = false;
            }
            this.deskInfo.readySprites[seat].visible = false;
            tipView.visible = true;
            return;
        }
        if (2 == kind) {
            String str = " ";
            byte seat = (byte) (15 - locations & 0xF);
            Logger.log("noMoneySeat = " + (int) seat);
            if ((deskInfo.players[0].serverSeat & seat) == deskInfo.players[0].serverSeat) {
                str = str + "  " + deskInfo.players[0].nickname;
                deskInfo.ownerName = "您的金币不够房间下限,退出了房间!";
                tipView.visible = true;
                listener.exitRoom();
                return;
            }
            if (deskInfo.continueButton != null) {
                deskInfo.continueButton.setState((byte) 0);
                deskInfo.continueButton.setVisible(true);
                deskInfo.backButton.setState((byte) 0);
                deskInfo.backButton.setVisible(true);
                deskInfo.isContinueShown = true;
            }
            deskInfo.endTime = System.currentTimeMillis();
            deskInfo.tableLayout.seconds = 20;
            deskInfo.tableLayout.shown = true;
            gameTimer.seconds = 22;
            gameTimer.callbackCode = 10;
            gameTimer.start();
            deskInfo.isAnimating = true;

            if (seat > 0) {
                for (byte i = 0; i < 4; i++) {
                    byte res = (byte) (1 << i);
                    if ((res != deskInfo.players[0].serverSeat) && ((seat & res) == res)) {
                        byte rid = (byte) ((ResourceLookup.bitIndex(deskInfo.players[0].serverSeat) + 4 - i) % 4);
                        str = str + deskInfo.players[rid].nickname + "  ";
                    }
                }
            }
            deskInfo.ownerName = "用户" + str + "的金币不够房间下限,退出了房间";
            tipView.visible = true;
        } else if (3 == kind) {
            deskInfo.ownerName = "游戏开始了,欢迎加入QQ群123456789";
            deskInfo.isButtonsReady = false;

            deskInfo.beginButton.setVisible(false);
            deskInfo.backButton.setVisible(false);
            deskInfo.isWaitingPlayers = false;
            deskInfo.isWaitingRestart = false;
            tipView.visible = true;
        } else if (kind == 0) {
            deskInfo.isContinueShown = true;
            deskInfo.continueButton.setState((byte) 0);
            deskInfo.continueButton.setVisible(true);
            deskInfo.backButton.setState((byte) 0);
            deskInfo.backButton.setVisible(true);
            deskInfo.endTime = System.currentTimeMillis();
            deskInfo.tableLayout.seconds = 20;
            if (!deskInfo.tableLayout.shown) {
                deskInfo.tableLayout.shown = true;
            }
            gameTimer.seconds = 22;
            gameTimer.callbackCode = 10;
            gameTimer.start();
            deskInfo.isAnimating = true;
        }
    }

    public final void onKey(int arg4) {
        try {
            if (this.deskButtons != null) {
                deskButtons.onKey(arg4);
            }
        } catch (Exception localException) {
            Logger.log("err in onKey:" + localException.toString());
        }
    }

    /**
     * 绘制麻将桌面
     * @param g
     */
    public final void draw(Canvas g) {
        try {
            g.setMatrix(deskInfo.scaleMatrix);
            g.setDrawFilter(this.drawFilter);

            DrawableSprite background = deskInfo.background;
            if (background != null) {
                try {
                    g.save();
                    g.scale(1.0F, 1.0F);
                    background.draw(g);
                    g.restore();
                } catch (Exception e1) {
                    Logger.log("Exception in DrawBackGround err:" + e1.toString());
                }
            }

            // 绘制时间
            try {
                Calendar instance = Calendar.getInstance();
                byte hour = (byte) instance.get(Calendar.HOUR_OF_DAY);
                byte minute = (byte) instance.get(Calendar.MINUTE);
                Paint paint = new Paint();
                paint.setTextSize(20.0F);
                paint.setColor(-1);
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                String time;
                if (hour < 10) {
                    time = "0" + Byte.toString(hour) + ":";
                } else {
                    time = Byte.toString(hour) + ":";
                }
                g.drawText(minute < 10
                        ? time + "0" + Byte.toString(minute)
                        : time + Byte.toString(minute), 1700.0F, 1050.0F, paint);
            } catch (Exception e1) {
                Logger.log("Exception in draw\tTimer err:" + e1.toString());
            }

            if (deskInfo.roundNo > 0 && deskInfo.chiPanel.visible) {
                byte roundNo = deskInfo.roundNo;
                DrawableSprite panel = deskInfo.chiPanel;
                String tipText = deskInfo.tipText;
                try {
                    Paint paint = new Paint();
                    paint.setTextSize(18.0F);
                    paint.setColor(-256);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    int textX = roundNo == 1 ? 1160 : 1151;
                    if (panel != null) {
                        panel.draw(g);
                    }
                    if (tipText != null) {
                        g.drawText(tipText, textX, 116.0F, paint);
                    }
                } catch (Exception e1) {
                }
            }
            for (byte playerIndex = 3; playerIndex >= 0; playerIndex = (byte) (playerIndex - 1)) {
                if (deskInfo.players[playerIndex].visible) {
                    TableDrawer.drawPlayer(g, deskInfo.players[playerIndex],
                            playerIndex, deskButtons);
                    if (deskInfo.players[playerIndex].extra > 0) {
                        short extra = deskInfo.players[playerIndex].extra;
                    }
                }
            }

            if ((this.tuoGuanState.enabled) || (deskInfo.dealerSeat > 1)) {
                HintLayer hint = this.tuoGuanState;
                try {
                    if (hint.cancelSprite != null) {
                        hint.cancelSprite.draw(g);
                    }
                } catch (Exception e1) {
                    Logger.log("Exception in drawCancelTuoGuan err:" + e1.toString());
                }
            }
            // 绘制庄家标记
            if (deskInfo.flowerTile.visible) {
                for (byte i = 0; i < 4; i++) {
                    if (deskInfo.gangTiles[i].visible) {
                        deskInfo.gangTiles[i].draw(g);
                    }
                    if (deskInfo.pengTiles[i].visible) {
                        deskInfo.pengTiles[i].draw(g);
                    }
                }
            }
            // 绘制骰子的结果
            if (deskInfo.isDiceShown) {
                int dice = deskInfo.dice;
                Bitmap[] diceFaces = deskInfo.diceFaces;
                byte first = (byte) (dice - 1);
                byte second = (byte) ((dice >> 8) - 1);
                try {
                    Logger.log("sezhi = " + dice + "checkA1 = " + (int) first + " checkA2 = " + (int) second);
                    if (first >= 0 && first < diceFaces.length && second >= 0 && second < diceFaces.length) {
                        g.drawBitmap(diceFaces[first], 913.0F, 447.0F, null);
                        g.drawBitmap(diceFaces[second], 957.0F, 447.0F, null);
                    }
                } catch (Exception e1) {
                    Logger.log("Exception in RollContinue");
                }
            }
            if ((deskInfo.isDiceRolling) && (!deskInfo.isPaused)) {
                rollDrawer.drawRollingDice(g,
                        deskInfo.dice, deskInfo.diceAnimFrames,
                        deskInfo.diceFaces);
            }

            if ((deskInfo.isShuffling) && (!deskInfo.isPaused)) {
                rollDrawer.shuffleStep(deskInfo.wallTiles);
            }
            if ((GameConfig.mode == 0)
                    && ((deskInfo.tileAnchor).resId != 0)) {
                deskInfo.wallTiles[deskInfo.cursorY].srcX = deskInfo.tileAnchor.srcX;
                deskInfo.wallTiles[deskInfo.cursorY].srcY = deskInfo.tileAnchor.srcY;
                deskInfo.wallTiles[deskInfo.cursorY].resId = deskInfo.tileAnchor.resId;
            }
            if (GameConfig.mode == 0) {
                TableRenderer.drawWall(g, deskInfo.wallTiles);
            } else {
                TableRenderer.drawWallHighlight(g, deskInfo.wallTiles,
                        deskInfo, this.layout);
            }
            if (deskInfo.isDealingTiles) {
                rollDrawer.updateStack(deskInfo.winCursor, deskInfo.seatEast, deskInfo.wallTiles, deskInfo.players);
            }

            for (byte arrIndex = 0; arrIndex < 4; arrIndex = (byte) (arrIndex + 1)) {
                if (deskInfo.readySprites[arrIndex].visible) {
                    deskInfo.readySprites[arrIndex].draw(g);
                }
            }

            if (deskInfo.laiziBox.visible) {
                if (2 == GameConfig.mode) {
                    TableDrawer.drawLaizi(g, deskInfo.laiziAnchor, deskInfo.discardAnchor,
                            deskInfo.meldAnchor1, deskInfo.meldAnchor2, deskInfo.laiziBox);
                } else {
                    Tile laizi = deskInfo.laiziAnchor;
                    Tile laiziPi1 = deskInfo.discardAnchor;
                    DrawableSprite laiziBox = deskInfo.laiziBox;
                    try {
                        if (laiziBox.visible) {
                            laiziBox.draw(g);
                        }
                        if (laizi.visible) {
                            laizi.draw(g);
                        }
                        if (laiziPi1.visible) {
                            laiziPi1.draw(g);
                        }
                    } catch (Exception e1) {
                        Logger.log("Exception in drawLaizi err:" + e1.toString());
                    }
                }
            }

            if (deskInfo.diceTotal > 1) {
                Paint localPaint = new Paint();
                localPaint.setColor(-256);
                localPaint.setTextSize(36.0F);
                localPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                g.drawText("财富加倍 × " + deskInfo.diceTotal, 860F, 380F, localPaint);
            }
            if (deskInfo.isOutCardVisible) {
                Tile outCard = deskInfo.outCard;
                FrameAnimation anim = deskInfo.outTiles;
                try {
                    if (outCard.visible) {
                        if (System.currentTimeMillis() - anim.lastTime >= anim.interval) {
                            anim.frame++;
                            anim.lastTime = System.currentTimeMillis();
                        }
                        int height;
                        int width;
                        switch (anim.direction) {
                            case 0:
                            case 2:
                                anim.drawX = (short) (outCard.x - 48);
                                anim.drawY = (short) (outCard.y - 34);
                                width = 69;
                                height = 94;
                                break;
                            case 1:
                            case 3:
                                anim.drawX = (short) (outCard.x - 32);
                                anim.drawY = (short) (outCard.y - 36);
                                width = 100;
                                height = 76;
                                break;
                            default:
                                height = 0;
                                width = 0;
                                break;
                        }
                        if (anim.frameCount > 0 && anim.frame <= 5) {
                            anim.drawFrame(g, anim.frame % anim.frameCount);
                        }
                        outCard.drawSized(g, outCard.x, outCard.y, (short) width, (short) height);
                    }
                } catch (Exception e1) {
                    Logger.log("Exception in drawOutCard err:" + e1.toString());
                }
            }
            if (deskInfo.isAutoPlay) {
                TableDrawer.drawGang(g, deskInfo, deskButtons);
            }
            if (deskInfo.isChiPending) {
                TableDrawer.drawOptButtons(g, deskInfo.buttons,
                        deskButtons);
            }

            if (this.tipView.visible) {
                try {
                    Paint paint = new Paint();
                    paint.setColor(-1);
                    paint.setTextSize(40.0F);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    this.tipView.text = deskInfo.ownerName;
                    this.tipView.draw(g);
                } catch (Exception e1) {
                    Logger.log("Exception in drawTips err:" + e1.toString());
                }
            }
            if (deskInfo.isAnimating) {
                BitmapSlot clock = deskInfo.tableLayout;
                try {
                    if (clock.shown) {
                        Paint paint = new Paint();
                        paint.setTextSize(46.0F);
                        paint.setColor(-16776961);
                        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                        g.drawBitmap(clock.bitmap, clock.x, clock.y, null);
                        if (clock.seconds < 10) {
                            if (clock.seconds < 5) {
                                paint.setColor(-65536);
                            }
                            g.drawText("0" + Byte.toString(clock.seconds), clock.textX, clock.textY, paint);
                        } else {
                            g.drawText(Byte.toString(clock.seconds), clock.textX, clock.textY, paint);
                        }
                    }
                } catch (Exception e1) {
                    Logger.log("Exception in drawTimer err:" + e1.toString());
                }
            }
            // 绘制准备按钮
            if (deskInfo.isButtonsReady) {
                if (deskInfo.beginButton != null) {
                    RenderItem.drawItem(g, deskInfo.beginButton.getBitmap(),
                            (int) (deskInfo.beginButton.getX()),
                            (int) (deskInfo.beginButton.getY()));
                    deskButtons.drawFocus(g);
                }

                if (deskInfo.backButton != null) {
                    RenderItem.drawItem(g, deskInfo.backButton.getBitmap(),
                            (int) (deskInfo.backButton.getX()),
                            (int) (deskInfo.backButton.getY()));
                    deskButtons.drawFocus(g);

                }
            }


            if (deskInfo.isWaitingPlayers) {

                {
                    if ((waitCounter / 20) == 0) {
                        TableDrawer.drawWaitTip(g, true,
                                "等待其他用户进入游戏,欢迎加入QQ群123456789");
                    } else if (1 == (waitCounter / 20)) {
                        TableDrawer.drawWaitTip(g, true,
                                "等待其他用户进入游戏,欢迎加入QQ群123456789.");
                    } else if (2 == (waitCounter / 20)) {
                        TableDrawer.drawWaitTip(g, true,
                                "等待其他用户进入游戏,欢迎加入QQ群123456789..");
                    } else if (3 == (waitCounter / 20)) {
                        TableDrawer.drawWaitTip(g, true,
                                "等待其他用户进入游戏,欢迎加入QQ群123456789...");
                    }
                    waitCounter = (waitCounter == (byte) 79) ? 0
                            : (byte) (waitCounter + 1);
                }

            }

            if (deskInfo.isWaitingRestart) {
                if ((waitCounter / 20) == 0) {
                    TableDrawer.drawWaitTip(g, false, "等待其他用户重新开局");
                } else if (1 == (waitCounter / 20)) {
                    TableDrawer.drawWaitTip(g, false, "等待其他用户重新开局.");
                } else if (2 == (waitCounter / 20)) {
                    TableDrawer.drawWaitTip(g, false, "等待其他用户重新开局..");
                } else if (3 == (waitCounter / 20)) {
                    TableDrawer.drawWaitTip(g, false, "等待其他用户重新开局...");
                }
                waitCounter = (waitCounter == (byte) 79) ? 0
                        : (byte) (waitCounter + 1);
            }

            if (deskInfo.lastSeat >= 0) {
                OutCardBitmaps anims = this.vipAnimations;
                byte direction = deskInfo.lastSeat;
                if (direction != -1) {
                    try {
                        short dirX = 0;
                        short dirY;
                        switch (direction) {
                            case 0:
                                dirX = this.layout.dirX0;
                                dirY = this.layout.dirY0;
                                break;
                            case 1:
                                dirX = this.layout.dirX1;
                                dirY = this.layout.dirY1;
                                break;
                            case 2:
                                dirX = this.layout.dirX2;
                                dirY = this.layout.dirY2;
                                break;
                            case 3:
                                dirX = this.layout.dirX3;
                                dirY = this.layout.dirY3;
                                break;
                            default:
                                dirY = 0;
                                break;
                        }
                        if (direction == 0 && anims.firstAnim != null) {
                            anims.firstAnim.drawX = dirX;
                            anims.firstAnim.drawY = dirY;
                            if (System.currentTimeMillis() - anims.firstAnim.lastTime >= anims.firstAnim.interval) {
                                anims.firstAnim.frame++;
                                anims.firstAnim.lastTime = System.currentTimeMillis();
                            }
                            if (anims.firstAnim.frameCount > 0) {
                                anims.firstAnim.drawFrame(g, anims.firstAnim.frame % anims.firstAnim.frameCount);
                            }
                        } else if (1 == direction && anims.secondAnim != null) {
                            anims.secondAnim.drawX = dirX;
                            anims.secondAnim.drawY = dirY;
                            if (System.currentTimeMillis() - anims.secondAnim.lastTime >= anims.secondAnim.interval) {
                                anims.secondAnim.frame++;
                                anims.secondAnim.lastTime = System.currentTimeMillis();
                            }
                            if (anims.secondAnim.frameCount > 0) {
                                anims.secondAnim.drawFrame(g, anims.secondAnim.frame % anims.secondAnim.frameCount);
                            }
                        } else if (2 == direction && anims.thirdAnim != null) {
                            anims.thirdAnim.drawX = dirX;
                            anims.thirdAnim.drawY = dirY;
                            if (System.currentTimeMillis() - anims.thirdAnim.lastTime >= anims.thirdAnim.interval) {
                                anims.thirdAnim.frame++;
                                anims.thirdAnim.lastTime = System.currentTimeMillis();
                            }
                            if (anims.thirdAnim.frameCount > 0) {
                                anims.thirdAnim.drawFrame(g, anims.thirdAnim.frame % anims.thirdAnim.frameCount);
                            }
                        } else if (3 == direction && anims.fourthAnim != null) {
                            anims.fourthAnim.drawX = dirX;
                            anims.fourthAnim.drawY = dirY;
                            if (System.currentTimeMillis() - anims.fourthAnim.lastTime >= anims.fourthAnim.interval) {
                                anims.fourthAnim.frame++;
                                anims.fourthAnim.lastTime = System.currentTimeMillis();
                            }
                            if (anims.fourthAnim.frameCount > 0) {
                                anims.fourthAnim.drawFrame(g, anims.fourthAnim.frame % anims.fourthAnim.frameCount);
                            }
                        }
                    } catch (Exception e1) {
                        Logger.log("Exception in drawDiretAni err:" + e1.toString());
                    }
                }
            }

            if ((System.currentTimeMillis() - deskInfo.lastClickTime > 2000L)
                    && (this.zhanJiView != null)
                    && (this.zhanJiView.visible)
                    && (deskInfo.isSettling)) {
                short result = GameConfig.mode;
                this.deskInfo.isSettling = false;
            }

            if (System.currentTimeMillis() - deskInfo.lastClickTime > 2000L) {
                if (((GameConfig.mode == 0))
                        && (this.zhanJiView != null)
                        && (this.zhanJiView.visible)) {
                    this.zhanJiView.draw(g);
                    if (this.zhanJiView.beginButton != null) {
                        RenderItem.drawItem(g, this.zhanJiView.beginButton.getBitmap(),
                                this.zhanJiView.beginButton.getX(),
                                this.zhanJiView.beginButton.getY());
                        deskButtons.drawResultFocus(g);
                    }

                    if (this.zhanJiView.outButton != null) {
                        RenderItem.drawItem(g, this.zhanJiView.outButton.getBitmap(),
                                this.zhanJiView.outButton.getX(),
                                this.zhanJiView.outButton.getY());
                        deskButtons.drawResultFocus(g);
                    }
                } else if (((2 == GameConfig.mode))
                        && (this.zhanJiView != null)
                        && (this.zhanJiView.visible)) {
                    this.zhanJiView.draw(g);
                }
            }

            TableDrawer.drawTileGrid(g, deskInfo);

            if (this.tuoGuanState.dirty) {
                if (System.currentTimeMillis() - this.tuoGuanState.startTime > 3000L) {
                    this.tuoGuanState.dirty = false;
                }
                DrawableSprite bubble = this.tuoGuanState.chatSprite;
                String text = this.tuoGuanState.label;
                try {
                    Paint paint = new Paint();
                    paint.setTextSize(34.0F);
                    paint.setColor(-16777216);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    if (bubble != null) {
                        bubble.draw(g);
                    }
                    if (text != null) {
                        if (text.length() > 12) {
                            g.drawText(text.substring(0, 12), bubble.x + 10, bubble.y + 50, paint);
                            if (text.length() - 12 > 12) {
                                g.drawText(text.substring(12, 24) + "...", bubble.x + 10, bubble.y + 85, paint);
                            } else {
                                g.drawText(text.substring(12, text.length()), bubble.x + 10, bubble.y + 85, paint);
                            }
                        } else {
                            g.drawText(text, bubble.x + 10, bubble.y + 55, paint);
                        }
                    }
                } catch (Exception e2) {
                    Logger.log("Exception in drawChatToast err:" + e2.toString());
                }
            }

        } catch (Exception localException1) {
            Logger.log("in draw err:" + localException1.toString());
        }
    }

    public final void onTouch(MotionEvent event) {
        try {
            boolean touchChanged = false;

            float f1 = event.getX();
            float f2 = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    f1 = f1 / GameConfig.offsetX;
                    f2 = f2 / GameConfig.offsetY;

                    if ((this.tuoGuanState.enabled) || (deskInfo.dealerSeat > 1)) {
                        this.tuoGuanState.enabled = false;
                        updateIdle(false);
                    }

                    if (this.tuoGuanState.visible
                            && ((!(ActionApplier.isPointInRect((float) this.layout.rectX, (float) this.layout.rectY,
                            (int) this.layout.rectW, (int) this.layout.rectH,
                            f1, f2))))) {
                        this.tuoGuanState.visible = false;
                    }

                    if (deskInfo.isPopupShown == true) {
                        deskInfo.isPopupShown = false;
                    }
                    // 触摸手牌区域
                    if (f2 > (this.layout.handBaseY + 6 - GameConfig.bottomMargin)) {
                        if (deskInfo.onlyLastTile) {
                            touchChanged = ActionApplier.isTileHit((Tile) deskInfo.players[0].tiles.get(
                                            deskInfo.players[0].tileCount - 1), f1,
                                    f2);

                            if ((touchChanged & ((deskInfo.players[0].tileCount - 2) % 3 == 0))
                                    & (deskInfo.isDrawing == true)) {
                                deskInfo.dragY = (short) f2;
                                ((Tile) deskInfo.players[0].tiles.get(deskInfo.players[0].tileCount - 1)).y = ((short) (this.layout.handBaseY + 6 - GameConfig.bottomMargin));
                                deskInfo.touchIndex = (byte) (deskInfo.players[0].tileCount - 1);

                                // 记录按下时间，抬起时超过时限则不出牌
                                deskInfo.startTime = System.currentTimeMillis();
                                break;
                            }
                            deskInfo.lastDiscardSeat = -1;
                            break;
                        }

                        Logger.log("点击麻将 inHandCount = " + (int) deskInfo.players[0].tileCount + " last_outmj_index = " + (int) deskInfo.lastDiscardSeat);
                        for (byte playerIndex = 0; playerIndex < deskInfo.players[0].tileCount; playerIndex++) {
                            touchChanged = ActionApplier.isTileHit(((Tile) deskInfo.players[0].tiles.get(playerIndex)), f1,
                                    f2);
                            if (touchChanged) {
                                deskInfo.dragY = (short) f2;

                                if (!(this.deskInfo.isTing)) {
                                    ((Tile) deskInfo.players[0].tiles.get(playerIndex)).y = ((short) (this.layout.handBaseY + 6 - GameConfig.bottomMargin));

                                }

                                // 听牌状态下只能选中可打的牌
                                if ((this.deskInfo.isTing)
                                        && (!deskInfo.flagSeat[playerIndex])) {
                                    deskInfo.touchIndex = -1;
                                } else {
                                    deskInfo.touchIndex = playerIndex;
                                }

                                // 记录按下时间，抬起时超过时限则不出牌
                                deskInfo.startTime = System.currentTimeMillis();
                            } else if ((!(this.deskInfo.isTing))
                                    && (!deskInfo.flagSeat[playerIndex])) {
                                ((Tile) deskInfo.players[0].tiles.get(playerIndex)).y = ((short) (this.layout.handBaseY + 6));
                            }
                        }
                        break;
                    }
                    if (deskInfo.touchIndex >= 0 && deskInfo.touchIndex < 14) {
                        ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y = ((short) (this.layout.handBaseY + 6));
                    }

                    deskInfo.touchIndex = -1;
                    deskInfo.dragY = 0;
                    // 触摸按钮
                    this.touchDownButton(f1, f2);
                    // 开始、继续、返回按钮
                    buttonCheck:
                    {
                        if (!deskInfo.isChiPending && !deskInfo.isPopupShown) {
                            Logger.log("开始");
                            if (deskInfo.beginButton.isVisible() == true) {
                                if (ActionApplier.isPointInRect(deskInfo.beginButton.getX(),
                                        deskInfo.beginButton.getY(),
                                        deskInfo.beginButton.getWidth(),
                                        deskInfo.beginButton.getHeight(),
                                        f1, f2) == true) {
                                    if ((GameConfig.mode == 0)
                                            && (this.zhanJiView != null)
                                            && (this.zhanJiView.visible)) {
                                        break buttonCheck;
                                    }
                                    if (0 == deskInfo.beginButton.getState()) {
                                        deskInfo.selectButton = (short) (deskInfo.beginButton.getId() - 1);
                                        deskInfo.beginButton.setState((byte) 1);
                                    }
                                }
                            }

                            if (deskInfo.continueButton.isVisible() == true) {
                                if (ActionApplier.isPointInRect(deskInfo.continueButton.getX(),
                                        deskInfo.continueButton.getY(),
                                        deskInfo.continueButton.getWidth(),
                                        deskInfo.continueButton.getHeight(),
                                        f1, f2) == true) {
                                    if ((GameConfig.mode == 0)
                                            && (this.zhanJiView != null)
                                            && (this.zhanJiView.visible)) {
                                        break buttonCheck;
                                    }
                                    if (0 == deskInfo.continueButton.getState()) {
                                        deskInfo.selectButton = (short) (deskInfo.continueButton.getId() - 1);
                                        deskInfo.continueButton.setState((byte) 1);
                                    }
                                }
                            }

                            if (deskInfo.backButton.isVisible() == true) {
                                if (ActionApplier.isPointInRect(deskInfo.backButton.getX(),
                                        deskInfo.backButton.getY(),
                                        deskInfo.backButton.getWidth(),
                                        deskInfo.backButton.getHeight(),
                                        f1, f2) == true) {
                                    if (((GameConfig.mode != 0))
                                            || (this.zhanJiView == null)
                                            || (!this.zhanJiView.visible)) {

                                        if (0 == deskInfo.backButton.getState()) {
                                            deskInfo.backButton.setState((byte) 1);
                                            deskInfo.selectButton = 14;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (deskInfo.gangArea.ready) {
                        selectHandTile(f1, f2);
                    } else {
                        deskInfo.selectedIdx = -1;
                    }

                    if (deskInfo.isChiSelecting) {
                        selectChiCombo(f1, f2);
                    } else {
                        deskInfo.chiSeat = -1;
                    }

                    if ((this.zhanJiView != null)
                            && (this.zhanJiView.visible)
                            && ((GameConfig.mode == 0) || (2 == GameConfig.mode))
                            && (f1 > this.layout.closeX)
                            && (f1 < this.layout.closeX + this.layout.closeW)
                            && (f2 > this.layout.closeY)
                            && (f2 < this.layout.closeY + this.layout.closeH)) {
                        this.zhanJiView.visible = false;
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    f1 = f1 / GameConfig.offsetX;
                    f2 = f2 / GameConfig.offsetY;
                    if ((deskInfo.touchIndex != -1) && (!((((deskInfo.players[0].tileCount - 2) % 3 == 0) & deskInfo.isDrawing)))) {
                        touchDragTile(f1, f2);
                    }

                    // 判断移动后触摸点是否仍落在按钮区
                    if (-1 != deskInfo.selectButton) {
                        Logger.log("selectButton 2= " + (int) deskInfo.selectButton);
                        if (-1 != deskInfo.selectButton) {
                            RenderItem buttonState = (RenderItem) deskInfo.buttons.get(deskInfo.selectButton);
                            if (buttonState != null) {
                                if (!ActionApplier.isPointInRect(buttonState.getX(), buttonState.getY(), buttonState.getWidth(), buttonState.getHeight(), f1, f2)) {
                                    deskInfo.selectButton = -1;
                                    buttonState.setState((byte) 0);
                                }
                            }
                        }
                    }

                    if ((-1 != deskInfo.selectedIdx) && (deskInfo.gangArea.ready)) {
                        Tile selectTileTemp = (Tile) deskInfo.gangArea.tiles.get(deskInfo.selectedIdx);
                        if (!ActionApplier.isTileHit(selectTileTemp, f1, f2)) {
                            deskInfo.selectedIdx = -1;
                        }
                    }

                    if ((-1 != deskInfo.chiSeat) && (deskInfo.isChiSelecting)) {
                        SeatInfo chiOption = (SeatInfo) deskInfo.chiOptions
                                .get(deskInfo.chiSeat);
                        if (!ActionApplier.isPointInRect(chiOption.left,
                                chiOption.top, chiOption.width,
                                chiOption.height, f1, f2)) {
                            deskInfo.chiSeat = -1;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    f1 = (f1 / GameConfig.offsetX);
                    f2 = (f2 / GameConfig.offsetY);

                    if ((deskInfo.touchIndex != -1)) {
                        if (System.currentTimeMillis() - deskInfo.startTime <= 4000L) {
                            if (ActionApplier.isTileHit(((Tile) deskInfo.players[0].tiles
                                    .get(deskInfo.touchIndex)), f1, f2)) {
                                if (((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y == (this.layout.handBaseY + 6 - GameConfig.bottomMargin)) {
                                    if (f2 > (deskInfo.dragY + 20)) {
                                        ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y = ((short) (this.layout.handBaseY + 6));
                                    }
                                    // 发送出牌消息
                                    else if ((deskInfo.isDrawing)
                                            && ((deskInfo.players[0].tileCount - 2) % 3 == 0)) {
                                        Logger.log("touchevent can outmj");
                                        deskInfo.paoSeat = deskInfo.touchIndex;

                                        listener.send(msgSender
                                                .buildPass(deskInfo.players[0].serverSeat));

                                        listener.send(msgSender.buildOutCard(
                                                deskInfo.players[0].serverSeat,
                                                ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).getValue(),
                                                deskInfo.isTing, deskInfo.flagSeat[deskInfo.touchIndex], false));
                                        deskInfo.isChiPending = false;
                                        gameTimer.stop();
                                        deskInfo.isAnimating = false;
                                        deskInfo.isDrawing = false;
                                        if (deskInfo.seatScoreDelta > 0) {
                                            deskInfo.seatScoreDelta = (byte) (deskInfo.seatScoreDelta - 1);
                                        }
                                        if (deskInfo.dealDY == 1) {
                                            deskInfo.dealDY = 0;
                                        }
                                    }
                                }

                            } else if ((f2 < deskInfo.dragY - 40)
                                    && (deskInfo.dragY != 0)) {
                                if ((deskInfo.isDrawing)
                                        && ((deskInfo.players[0].tileCount - 2) % 3 == 0)) {
                                    deskInfo.paoSeat = deskInfo.touchIndex;
                                    listener.send(msgSender
                                            .buildPass(deskInfo.players[0].serverSeat));

                                    listener.send(msgSender.buildOutCard(
                                            deskInfo.players[0].serverSeat,
                                            ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).getValue(),
                                            deskInfo.isTing, deskInfo.flagSeat[deskInfo.touchIndex], false));

                                    deskInfo.isChiPending = false;
                                    gameTimer.stop();
                                    deskInfo.isAnimating = false;
                                    deskInfo.isDrawing = false;
                                } else {
                                    ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y = ((short) (this.layout.handBaseY + 6));
                                }
                            } else if (f2 > (deskInfo.dragY + 20)) {
                                Logger.log("else");
                                ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y = ((short) (this.layout.handBaseY + 6));
                            }
                        }
                        deskInfo.touchIndex = -1;
                    }

                    Logger.log("dbg dealTouchUpEvent selectButton = " + (int) deskInfo.selectButton);
                    if (-1 != deskInfo.selectButton) {
                        handleButton(((RenderItem) deskInfo.buttons.get(deskInfo.selectButton)).getId());
                    }

                    if (-1 != deskInfo.selectedIdx) {
                        sendOutCard();
                    }

                    if ((-1 != deskInfo.chiSeat)) {
                        sendChiCard();
                    }
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception localException) {
            Logger.log("err in onTouch:" + localException.toString());
        }
    }

    public final void dealMsg(Packet arg) {
        try {
            byte counter = 0;
            short msgCmd = arg.cmd;
            Logger.log("Game cmd = 0x" + Integer.toHexString(arg.cmd));
            switch (msgCmd) {
                case 1: {
                    byte b = (byte) (arg.seat & 0xF);
                    if (b == this.deskInfo.players[0].serverSeat) {
                        msgHandler.dealCards(arg, deskInfo.players);
                    }

                    logic.arrangeHand(deskInfo);
                }
                return;
                case 2: {
                    byte seat = (byte) (arg.seat & 0xF);
                    gameTimer.callbackCode = 0;
                    deskInfo.isAnimating = false;
                    gameTimer.stop();
                    deskInfo.lastSeat = -1;
                    deskInfo.isOutCardVisible = true;
                    if (((GameConfig.mode == 0) || (2 == GameConfig.mode))
                            && ((arg.valueA >> 16) == 3)) {
                        deskInfo.specialOutFlag = true;
                        this.playActionSound(ResourceLookup.relativeSeat(seat, deskInfo.players[0].serverSeat), (short) 0, (short) 2);
                    }
                    MessageHandler.handleDiscard(arg, deskInfo);

                    if (ResourceLookup.relativeSeat(seat, deskInfo.players[0].serverSeat) == 0) {
                        Logger.log("case 2 :手牌数目： " + (int) deskInfo.players[0].tileCount);
                        deskButtons.beforeHandUpdate();
                    }

                    // 绘制出牌
                    try {
                        logic.showOutCard(seat, (short) (arg.valueB & 0xFF), (short) (arg.valueA & 0xFF), deskInfo, layout);
                        Logger.log("出牌显示 ： constvar.select = " + (int) GameConfig.mode + " msg.valueA = " + arg.valueA + " msg.valueB = " + arg.valueB + " msg.seat: " + (int) arg.seat);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (ResourceLookup.relativeSeat(seat, deskInfo.players[0].serverSeat) == 0) {
                        Logger.log("case 2 :手牌数目： " + (int) deskInfo.players[0].tileCount);
                        deskButtons.afterHandUpdate();
                    }

                    Logger.log("role = " + (int) deskInfo.players[ResourceLookup.relativeSeat(seat, deskInfo.players[0].serverSeat)].role);

                    if (deskInfo.players[ResourceLookup.relativeSeat(seat, deskInfo.players[0].serverSeat)].role == 0) {
                        listener.playSound((short) (arg.valueB & 0xFF));
                    } else {

                        short soundindex = (short) ((short) (arg.valueB & 0xFF) + 768);
                        Logger.log("soundindexaaaa = " + (int) soundindex);
                        listener.playSound(soundindex);
                    }

                    deskInfo.isTing = false;
                }
                return;

                case 3: {
                    if ((deskInfo != null) && (!deskInfo.isStart)) {
                        deskInfo.resetRound(layout);
                    }
                    msgHandler.handleSeatAssign(arg, deskInfo);
                }
                return;

                case 4: {
                    this.tuoGuanState.visible = false;
                    msgHandler.handleBanker(arg, deskInfo);
                    deskInfo.seatEast = (byte) (arg.seat & 0xF);
                    deskInfo.flowerTile.visible = true;

                    Logger.log("庄家座位号为: seat_east = " + (int) deskInfo.seatEast);
                    // 设置庄家贴图
                    for (byte arrIndex = 0; arrIndex < 4; arrIndex = (byte) (arrIndex + 1)) {
                        Logger.log("deskInfo.players[" + (int) arrIndex + "].serverseat: " + (int) deskInfo.players[arrIndex].serverSeat);
                        if (deskInfo.players[arrIndex].serverSeat == deskInfo.seatEast) {
                            String strZhuang = "zhuang" + (int) arrIndex;
                            int id = ResourceLookup.getResourceId(context,
                                    strZhuang);
                            deskInfo.pengTiles[arrIndex].resId = id;
                            deskInfo.pengTiles[arrIndex].visible = true;
                            for (byte i = 0; i < 4; i = (byte) (i + 1)) {
                                if (i == arrIndex) {
                                    deskInfo.gangTiles[i].visible = false;
                                } else {
                                    deskInfo.gangTiles[i].visible = true;

                                }

                            }
                        }
                    }

                    if (GameConfig.mode == 0 && deskInfo.players[0].isBanker) {
                        deskInfo.sceneState = '\u0001';
                    }
                    if (2 == GameConfig.mode && deskInfo.players[0].isBanker) {
                        deskInfo.sceneState = '\0';
                    }
                    listener.resetRound();
                    if (deskInfo.isPaused) {
                        listener.speak("游戏开始了...");
                    }

                    ActionApplier.layoutWall(ResourceLookup.relativeSeat(deskInfo.seatEast, deskInfo.players[0].serverSeat), deskInfo.dice, deskInfo);

                    if (deskInfo.players[0].serverSeat == deskInfo.seatEast) {
                        deskInfo.seatScoreDelta = 2;
                        return;
                    }
                    deskInfo.seatScoreDelta = 1;
                }
                return;

                case 5: {
                    if (-1 != deskButtons.getButtonIndex()) {
                        deskButtons.hideButtons();
                    }

                    while (deskInfo.isDealingTiles) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (deskInfo.players[0].serverSeat == (arg.seat & 0xF) &&
                            deskInfo.dealDY == 1 && deskInfo.dealX > 0) {
                        deskInfo.pointsDelta[0] += 1;
                        if (deskInfo.pointsDelta[0] < 4) {
                            deskInfo.pointsDelta[deskInfo.pointsDelta[0]] = (short) (arg.valueB & 0xFF);
                        }
                    }
                    onCardPlayed((byte) (arg.seat & 0xF), arg.valueB, vipAnimations);
                }
                return;

                case 6: {
                    deskButtons.focusIndex = 0;
                    if (GameConfig.mode != 0 && 2 != GameConfig.mode) {
                        MessageHandler.handleActionFlags(arg, deskInfo,
                                deskButtons);
                        msgSender.token = (arg.sourceSeat);
                        gameTimer.seconds = deskInfo.tableLayout.seconds;
                        gameTimer.callbackCode = 0;
                        gameTimer.start();
                        deskInfo.isAnimating = true;
                        if ((deskInfo.isPaused)
                                && ((arg.seat & 0xF) == deskInfo.players[0].serverSeat)) {
                            listener.speak("轮到您操作了...");
                        }
                        return;
                    }
                    Logger.log("msg.valueA=" + arg.valueA);
                    if (arg.valueA != 0x40000) {
                        if (arg.valueA == 0x20000) {
                            Logger.log("DealMsg:\t手机端有发送错误的操作指令过去了");
                        }
                        MessageHandler.handleActionFlags(arg, deskInfo,
                                deskButtons);
                        msgSender.token = (arg.sourceSeat);
                        gameTimer.seconds = deskInfo.tableLayout.seconds;
                        gameTimer.callbackCode = 0;
                        gameTimer.start();
                        deskInfo.isAnimating = true;
                        if ((deskInfo.isPaused)
                                && ((arg.seat & 0xF) == deskInfo.players[0].serverSeat)) {
                            listener.speak("轮到您操作了...");
                        }
                        return;
                    }
                    // 控制位为0x40000时由客户端自己计算可做的操作
                    buildSelfMsg();
                }
                return;

                case 7: {
                    logic.playCard(ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat),
                            arg.valueA, arg.valueB, deskInfo, (byte) (arg.seat & 0xF), layout);

                    playActionSound(ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat), (short) (arg.valueB & 0xFFF), (short) (arg.valueA >> 16));

                    if (ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat) == 0) {
                        Logger.log("自己吃碰杠操作");
                        deskButtons.hideButtons();
                        return;
                    }
                    if (ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat) != 0
                            && (-1 == deskButtons.getChosenIndex())) {
                        Logger.log("别人吃碰杠操作");
                        deskButtons.hideButtons();
                    }
                }
                return;

                case 9: {
                    deskInfo.inGame = false;
                    deskInfo.lastSeat = -1;
                    deskInfo.dealerSeat = 0;
                    this.tuoGuanState.enabled = false;
                    Logger.log("发送胡牌算分9号指令 seat = " + (int) ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat));

                    if (GameConfig.mode != 0 && 2 != GameConfig.mode) {
                        if (this.zhanJiView != null
                                && deskInfo.loseCount == 0) {
                            this.zhanJiView.spareByteU = deskInfo.roundNo;
                            this.zhanJiView.multiplier = deskInfo.diceTotal;
                            for (byte arrIndex = 0; arrIndex < 4; arrIndex++) {
                                this.zhanJiView.seats[arrIndex].playerName = deskInfo.players[arrIndex].nickname;
                                this.zhanJiView.seats[arrIndex].startMoney = deskInfo.players[arrIndex].coin;
                                this.zhanJiView.seats[arrIndex].dealer = deskInfo.seatScore[arrIndex];
                                this.zhanJiView.seats[arrIndex].finished = deskInfo.players[arrIndex].isBanker;
                                for (byte zhishu = 0; zhishu < 27; zhishu++)
                                    this.zhanJiView.seats[arrIndex].scoreBoard[zhishu] = GameConfig.presetValues[arrIndex][zhishu];
                            }
                        }
                        if (this.zhanJiView == null) {
                            this.zhanJiView = new ZhanJiView(this.context, this.layout);
                            this.zhanJiView.multiplier = deskInfo.diceTotal;
                            this.zhanJiView.spareByteU = deskInfo.roundNo;
                            for (byte arrIndex = 0; arrIndex < 4; arrIndex++) {
                                this.zhanJiView.seats[arrIndex].playerName = deskInfo.players[arrIndex].nickname;
                                this.zhanJiView.seats[arrIndex].startMoney = deskInfo.players[arrIndex].coin;
                                this.zhanJiView.seats[arrIndex].dealer = deskInfo.seatScore[arrIndex];
                                this.zhanJiView.seats[arrIndex].finished = deskInfo.players[arrIndex].isBanker;
                                for (byte zhishu = 0; zhishu < 27; zhishu++) {
                                    this.zhanJiView.seats[arrIndex].scoreBoard[zhishu] = GameConfig.presetValues[arrIndex][zhishu];
                                }
                            }
                        }

                        deskInfo.loseCount++;

                        MessageHandler.readScore(arg, this.zhanJiView.seats[ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat)]);

                        if (4 == deskInfo.loseCount) {
                            Logger.log("塘沽麻将提交游戏中购买香烟订单1");
                            Logger.log("塘沽麻将提交游戏中购买香烟订单2");

                            deskInfo.loseCount = 0;
                            deskInfo.isStart = false;
                            int k = 0;

                            for (k = 0; k < 4; k++) {
                                if (this.zhanJiView.seats[k].roundScore != 0) {
                                    break;
                                }
                            }

                            this.zhanJiView.spareByteV = arg.data[10];

                            if (deskInfo.diceTotal != 0) {
                                this.zhanJiView.seats[ResourceLookup.relativeSeat((byte) (arg.seat & 0xF),
                                        deskInfo.players[0].serverSeat)].turn = arg.data[9];
                            }

                            if ((this.zhanJiView.seats[0].roundScore == 0)
                                    && (this.zhanJiView.seats[1].roundScore == 0)
                                    && (this.zhanJiView.seats[2].roundScore == 0)
                                    && (this.zhanJiView.seats[3].roundScore == 0)) {
                                this.zhanJiView.finished = true;
                                this.zhanJiView.visible = true;
                                this.zhanJiView.spareByteW2 = 1;
                                deskInfo.isSettling = true;

                                deskInfo.lastClickTime = System
                                        .currentTimeMillis();

                                if (deskInfo.isPaused) {
                                    listener.speak("游戏结束了...");
                                }
                            }

                        }

                        if ((-1 != deskInfo.lastDiscardSeat)
                                && (deskInfo.outCard.visible)) {
                            ((DrawableSprite) deskInfo.players[deskInfo.lastDiscardSeat].discards
                                    .get(deskInfo.players[deskInfo.lastDiscardSeat].discardCount)).resId = deskInfo.outCard.resId;
                            ((DrawableSprite) deskInfo.players[deskInfo.lastDiscardSeat].discards
                                    .get(deskInfo.players[deskInfo.lastDiscardSeat].discardCount)).visible = true;

                            ++deskInfo.players[deskInfo.lastDiscardSeat].discardCount;

                            deskInfo.outCard.visible = false;

                            deskInfo.lastDiscardSeat = -1;
                        }
                        return;
                    }

                    if (!deskInfo.isZhanJiActive && this.zhanJiView != null) {
                        this.zhanJiView.visible = false;
                        this.zhanJiView.release();
                        this.zhanJiView = null;
                    }
                    if (this.zhanJiView == null) {
                        Logger.log("战绩初始化头！");
                        Logger.log("战绩初始化！");
                        this.zhanJiView = new ZhanJiView(this.context, this.layout);
                        this.deskButtons.beginButton = this.zhanJiView.beginButton;
                        this.deskButtons.outButton = this.zhanJiView.outButton;
                        deskInfo.isZhanJiActive = true;
                        this.zhanJiView.multiplier = deskInfo.diceTotal;
                        if (2 == GameConfig.mode && deskInfo.meldAnchor2.getValue() > 0) {
                            this.zhanJiView.laizi = (short) (deskInfo.laiziAnchor.getValue() & 0xff);
                            this.zhanJiView.laiziPi1 = (short) (deskInfo.discardAnchor.getValue() & 0xff);
                            this.zhanJiView.laiziPi2 = (short) (deskInfo.meldAnchor1.getValue() & 0xff);
                            this.zhanJiView.laiziPi3 = (short) (deskInfo.meldAnchor2.getValue() & 0xff);
                            Logger.log(" drawZhanJi.laizi : " + (int) this.zhanJiView.laizi + " drawZhanJi.laizipi1: "
                                    + (int) this.zhanJiView.laiziPi1 + " drawZhanJi.laizipi2: " + (int) this.zhanJiView.laiziPi2
                                    + " drawZhanJi.laizipi3: " + (int) this.zhanJiView.laiziPi3);
                        }
                        this.zhanJiView.gangCount = deskInfo.lastAction;
                        this.zhanJiView.spareFlagR = deskInfo.specialOutFlag;
                        this.zhanJiView.gangSeats = new ArrayList<>(16);
                        this.zhanJiView.spareList = new ArrayList<>(16);
                        this.zhanJiView.gangTypes = new ArrayList<>(16);
                        for (byte gangIndex = 0; gangIndex < deskInfo.lastAction; gangIndex++) {
                            this.zhanJiView.gangSeats.add((Byte) deskInfo.pendingActions.get(gangIndex));
                            this.zhanJiView.spareList.add((Short) deskInfo.pendingOps.get(gangIndex));
                            this.zhanJiView.gangTypes.add((Byte) deskInfo.pendingTiles.get(gangIndex));
                            Logger.log("case 9 杠数目    " + (int) deskInfo.lastAction + " gangseat = "
                                    + this.zhanJiView.gangSeats.get(gangIndex) + " gangvalue = " + this.zhanJiView.spareList.get(gangIndex)
                                    + "  gangtype = " + this.zhanJiView.gangTypes.get(gangIndex));
                        }
                        for (byte i = 0; i < 4; i++) {
                            if (!deskInfo.players[i].isBanker) {
                                continue;
                            }
                            if (deskInfo.players[i].laZhuangCount == 0 && 1 == deskInfo.players[i].zhuangVote) {
                                deskInfo.players[i].laZhuangCount = 1;
                                Logger.log("第一盘坐庄点过按钮后台没有发valueA = 7");
                            } else if (deskInfo.players[i].laZhuangCount == 0 && 2 == deskInfo.players[i].zhuangVote) {
                                deskInfo.players[i].laZhuangCount = 2;
                                Logger.log("第一盘坐庄点坐庄按钮后，第二盘玩家还是庄家台没有发valueA = 7");
                            }
                            break;
                        }
                        for (byte i = 0; i < 4; i++) {
                            this.zhanJiView.seats[i].playerName = deskInfo.players[i].nickname;
                            this.zhanJiView.seats[i].startMoney = deskInfo.players[i].coin;
                            this.zhanJiView.seats[i].finished = deskInfo.players[i].isBanker;
                            this.zhanJiView.seats[i].mode = deskInfo.players[i].laZhuangCount;
                            if ((deskInfo.players[i].serverSeat & deskInfo.huSeats) != 0) {
                                this.zhanJiView.seats[i].started = true;
                                Logger.log("胡牌玩家座位号 ： " + (int) deskInfo.huSeats);
                            }
                            Logger.log("DealMsg case9: deskInfo.players[i].laZhuangCount = " + (int) deskInfo.players[i].laZhuangCount
                                    + ", i = " + i + ",deskInfo.players[i].nickname=" + deskInfo.players[i].nickname
                                    + ",deskInfo.players[i].coin=" + deskInfo.players[i].coin + ",deskInfo.players[i].isZhuang="
                                    + deskInfo.players[i].isBanker + ",deskInfo.huPaiSeat=" + (int) deskInfo.huSeat
                                    + ",drawZhanJi.zhanji[i].isWiner=" + this.zhanJiView.seats[i].started);
                        }
                    }
                    deskInfo.loseCount++;
                    com.game.GameState entry = this.zhanJiView.seats[ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat)];
                    Logger.log("基础分:" + (int) (byte) arg.valueB);
                    entry.roundScore = ResourceLookup.readLong(arg.data, (short) 0);
                    if ((byte) arg.valueA == 0) {
                        entry.roundScore = 0L - entry.roundScore;
                    }
                    Logger.log("DealMsg9: zhanji.Score=" + entry.roundScore + ",msg.valueA=" + arg.valueA);
                    Logger.log("case 9..1...0.." + this.zhanJiView.seats[0].roundScore + "..1.." + this.zhanJiView.seats[1].roundScore + "..2..."
                            + this.zhanJiView.seats[2].roundScore + "..3.." + this.zhanJiView.seats[3].roundScore);
                    if (4 == deskInfo.loseCount) {
                        Logger.log("天津麻将提交游戏中购买香烟订单1");
                        Logger.log("天津麻将提交游戏中购买香烟订单2");
                        if (this.zhanJiView.seats[0].roundScore == 0L && this.zhanJiView.seats[1].roundScore == 0L
                                && this.zhanJiView.seats[2].roundScore == 0L && this.zhanJiView.seats[3].roundScore == 0L) {
                            Logger.log("case 9..2...0.." + this.zhanJiView.seats[0].roundScore + "..1.." + this.zhanJiView.seats[1].roundScore + "..2..."
                                    + this.zhanJiView.seats[2].roundScore + "..3.." + this.zhanJiView.seats[3].roundScore);
                            this.zhanJiView.finished = true;
                            this.zhanJiView.visible = true;
                            this.deskButtons.onResultReady();
                            deskInfo.lastClickTime = System.currentTimeMillis();
                            deskInfo.isZhanJiActive = false;
                            if (deskInfo.isPaused) {
                                listener.speak("游戏结束了...");
                            }
                        }
                        for (; counter < 4; counter++) {
                            deskInfo.players[counter].coin += this.zhanJiView.seats[counter].elapsed;
                        }
                        this.zhanJiView.baseScore = (byte) arg.valueB;
                        Logger.log("DealMsg case9: drawZhanJi.baseScore = " + (int) this.zhanJiView.baseScore);
                        deskInfo.loseCount = 0;
                        deskInfo.isStart = false;
                        return;
                    }
                }
                return;

                case 13:
                    Logger.log("播放倒计时动画1！case 13 " + arg.valueA);
                    if (2 == (arg.valueA >> 16 & 0xff)) {
                        Logger.log("播放倒计时动画2！case 13 " + (arg.valueA >> 16 & 0xff));
                        deskInfo.isWaitingPlayers = false;
                        deskInfo.isButtonsReady = false;
                        deskInfo.isWaitingRestart = false;
                        if (deskInfo.isContinueShown) {
                            gameTimer.stop();
                            deskInfo.isAnimating = false;
                            deskInfo.isContinueShown = false;
                            deskInfo.isWaitingRestart = false;
                            if (deskInfo.continueButton != null) {
                                deskInfo.continueButton.setVisible(false);
                            }
                        }
                        if (deskInfo.beginButton != null) {
                            deskInfo.beginButton.setVisible(false);
                        }
                        if (deskInfo.backButton != null) {
                            deskInfo.backButton.setVisible(false);
                        }
                        deskInfo.isAnimatingFlag = true;
                    }
                    return;

                case 14: {
                    if (2 == GameConfig.mode) {
                        msgHandler.setupPlayers(arg, deskInfo);
                        ActionApplier.applyLaiziMelds(deskInfo.players[0], deskInfo.laiziAnchor.getValue(),
                                deskInfo.discardAnchor.getValue(), deskInfo.meldAnchor1.getValue(), deskInfo.meldAnchor2.getValue());
                    } else {
                        msgHandler.handleLaizi(arg, deskInfo);
                        ActionApplier.applyLaiziSingle(deskInfo.players[0], deskInfo.laiziAnchor.getValue(), deskInfo.discardAnchor.getValue());
                    }
                    if (1 != GameConfig.mode && 2 != GameConfig.mode) {
                        return;
                    }
                    ActionApplier.refreshTiles(deskInfo);
                    Logger.log("牌墙分离界限1 ：" + (int) deskInfo.discardCursor);
                    this.logic.layoutSplitWall(deskInfo, this.layout);
                    Logger.log("牌墙分离界限2 ：" + (int) deskInfo.discardCursor);
                }
                return;

                case 15: {
                    Logger.log("15号指令");
                    this.deskButtons.beginHuResult();
                    if (deskInfo.daopuTiles == null) {
                        deskInfo.daopuTiles = new short[4][15];
                    }
                    byte seat = ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat);
                    this.logic.showHuResult(seat, arg.valueA, arg.valueB, deskInfo, deskInfo.tilePrefixes, deskInfo.tileOffsets, this.layout);
                    this.deskButtons.endHuResult();
                }
                return;

                case 16:
                    msgHandler.handleMultiple(arg, deskInfo);
                    return;

                case 17:
                    Logger.log("发送胡牌详细信息17 号指令");
                    if (GameConfig.mode != 0 && 2 != GameConfig.mode) {
                        deskInfo.winCount++;

                        Logger.log("deskInfo.result_count11111 = " + (int) deskInfo.winCount);
                        byte seat = ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat);

                        Logger.log("17号指令 seat = " + (int) seat);
                        MessageHandler.readResultCards(arg, this.zhanJiView.seats[seat]);

                        deskInfo.players[seat].coin += this.zhanJiView.seats[seat].score;
                        if (this.zhanJiView.seats[seat].score > 0L) {
                            this.zhanJiView.seats[seat].started = true;
                        } else {
                            this.zhanJiView.seats[seat].started = false;
                        }

                        if (4 == deskInfo.winCount) {
                            Logger.log("result_count222 = " + (int) deskInfo.winCount);

                            this.zhanJiView.visible = true;
                            this.zhanJiView.spareByteW2 = 1;
                            deskInfo.isSettling = true;

                            listener.updateCoin(deskInfo.players[0].coin);
                            deskInfo.lastClickTime = System.currentTimeMillis();
                            deskInfo.winCount = 0;

                            if (deskInfo.isPaused) {
                                listener.speak(("游戏结束了..."));
                                return;
                            }
                        }
                        return;
                    } else {
                        byte rid = arg.seat;
                        byte seat = deskInfo.players[0].serverSeat;

                        deskInfo.winCount++;

                        Logger.log("deskInfo.result_count11111 = " + (int) deskInfo.winCount);
                        MessageHandler.readSeatRecord(arg, this.zhanJiView,
                                deskInfo);

                        if (4 == deskInfo.winCount) {
                            Logger.log("result_count222 = " + (int) deskInfo.winCount);
                            deskInfo.winCount = 0;
                            // the next round's results get a new screen (cmd 9 keeps it only while active)
                            deskInfo.isZhanJiActive = false;

                            this.zhanJiView.visible = true;
                            this.deskButtons.onResultReady();
                            deskInfo.lastClickTime = System.currentTimeMillis();

                            for (byte arrIndex = 0; arrIndex < 4; arrIndex = (byte) (arrIndex + 1)) {
                                deskInfo.players[arrIndex].coin += this.zhanJiView.seats[arrIndex].elapsed;
                                Logger.log("DealMsg case17: i = " + (int) arrIndex
                                        + ",deskInfo.players[i].nickname="
                                        + deskInfo.players[arrIndex].nickname
                                        + ",deskInfo.players[i].coin="
                                        + deskInfo.players[arrIndex].coin
                                        + ",drawZhanJi.zhanji[i].finallyScore="
                                        + this.zhanJiView.seats[arrIndex].elapsed
                                        + ",drawZhanJi.zhanji[i].startMoney="
                                        + this.zhanJiView.seats[arrIndex].startMoney);
                            }

                            listener.updateCoin(deskInfo.players[0].coin);
                            if (deskInfo.isPaused) {
                                listener.speak(("游戏结束了..."));
                            }
                            return;
                        }
                        return;
                    }

                case 18:
                    Logger.log("收到18号指令  ！");
                    return;

                case 19: {
                    String mstr;
                    Logger.log("收到聊天消息 seat=" + (arg.seat & 0xF) + "value(0)="
                            + (arg.valueA >> 16) + " value(3)="
                            + ((arg.valueB >> 16) & 0xFF) + " valueB="
                            + arg.valueB);
                    final byte type;
                    if ((arg.seat & 0xF) != 0) {
                        if ((arg.valueA >> 16) == 1 || (arg.valueA >> 16) == 2) {
                            if (2 == GameConfig.mode)
                                mstr = GameConfig.chatPhrasesAlt[((arg.valueB & 0xFF) - 1)];
                            else
                                mstr = GameConfig.chatPhrases[((arg.valueB & 0xFF) - 1)];
                            Logger.log("收到聊天消息:短语消息为" + mstr);
                            type = 0;
                        } else {
                            int i = ResourceLookup.stringLength(arg.data,
                                    0, 200);
                            mstr = ResourceLookup.readString(arg.data, 0,
                                    i);

                            if (mstr.trim().compareTo("") != 0) {
                                listener.showChat(mstr);
                            }

                            Logger.log("收到聊天消息:自定义消息为1" + mstr);
                            type = 1;
                        }

                    } else {
                        int i = ResourceLookup.stringLength(arg.data,
                                0, 200);
                        mstr = ResourceLookup.readString(arg.data, 0, i);
                        listener.showChat(mstr);

                        Logger.log("收到聊天消息:自定义消息为2" + mstr);
                        type = 0;

                    }

                    Logger.log("收到聊天消息:消息为"
                            + ResourceLookup.readString(arg.data, 0,
                            ResourceLookup.stringLength(arg.data, 0, 200)));

                    byte chatseat = (byte) (arg.seat & 0xF); // 聊天发送者的座位号
                    byte seat = ResourceLookup.relativeSeat(chatseat, deskInfo.players[0].serverSeat); // 相对座位
                    Logger.log("收到聊天消息:座位号为 st = " + (int) chatseat + "  chatseat="
                            + (int) seat);
                    if ((chatseat != 1) && (chatseat != 2) && (chatseat != 4)
                            && (chatseat != 8)) {
                        return;
                    }

                    if (mstr.trim().compareTo("") != 0) {
                        this.tuoGuanState.label = mstr.trim();
                    }

                    this.tuoGuanState.startTime = System.currentTimeMillis();
                    this.tuoGuanState.dirty = true;

                    switch (seat) {
                        case 0:
                            this.tuoGuanState.chatSprite.x = this.layout.chatX0;
                            this.tuoGuanState.chatSprite.y = this.layout.chatY0;
                            break;
                        case 1:
                            this.tuoGuanState.chatSprite.x = this.layout.chatX1;
                            this.tuoGuanState.chatSprite.y = this.layout.chatY1;
                            break;
                        case 2:
                            this.tuoGuanState.chatSprite.x = this.layout.chatX2;
                            this.tuoGuanState.chatSprite.y = this.layout.chatY2;
                            break;
                        case 3:
                            this.tuoGuanState.chatSprite.x = this.layout.chatX3;
                            this.tuoGuanState.chatSprite.y = this.layout.chatY3;
                            break;
                        default:
                            break;
                    }
                    if (seat == 0) {
                        listener.showChat("你说道：" + mstr);
                        return;
                    }
                    if (type == 0) {
                        listener.showChat(deskInfo.players[seat].nickname
                                + "说道：" + mstr);
                    }
                }
                return;
                case 20:
                    if (deskInfo.windTiles == null) {
                        deskInfo.windTiles = new int[4];
                    }
                    if (deskInfo.players[0].serverSeat != 0) {
                        ActionApplier.mapSeatsToClient(this.deskInfo.players);
                    }

                    MessageHandler.readPlayerSeats(arg, this.deskInfo.players, deskInfo);
                    return;

                case 21: {
                    MessageHandler.handlePlayerLeave(arg, deskInfo);

                    tipView.visible = true;
                    Logger.log("清除玩家21号指令");
                }
                return;
                case 22: {
                    Logger.log("发送玩家退出22号指令");
                }
                return;
                case 23:
                    MessageHandler.markPlayerReady(arg, deskInfo);
                    Logger.log("广播玩家点击OK按钮23号指令");
                    return;
                case 25:
                    return;
                case 26: {
                    MessageHandler.handleSpecialAction(arg, deskInfo, this.deskButtons);
                    playChiSound(ResourceLookup.relativeSeat((byte) (arg.seat & 0xF), deskInfo.players[0].serverSeat),
                            (short) (arg.valueA & 0xF), (short) (arg.valueB & 0xF));
                    if (deskInfo.players[0].serverSeat == (arg.seat & 0xF)
                            && ((byte) (arg.valueA & 0xF) == 1 || (byte) (arg.valueA & 0xF) == 5)) {
                        gameTimer.seconds = 10;
                        gameTimer.callbackCode = 80;
                        gameTimer.start();
                        deskInfo.isAnimating = true;
                        if (!deskInfo.tableLayout.shown) {
                            deskInfo.tableLayout.shown = true;
                            return;
                        }
                    }
                }
                return;
                case 27: {
                    MessageHandler.handleHuangZhuang(arg, deskInfo, this.deskButtons);
                    if (deskInfo.players[0].serverSeat == (arg.seat & 0xF) && (byte) (arg.valueB & 0xF) == 0) {
                        gameTimer.seconds = 10;
                        gameTimer.callbackCode = 70;
                        gameTimer.start();
                        deskInfo.isAnimating = true;
                        if (!deskInfo.tableLayout.shown) {
                            deskInfo.tableLayout.shown = true;
                            return;
                        }
                    }
                }
                return;
                case 0x346: {
                    Logger.log("0x346 换桌返回信息!! " + arg.valueA);
                    MessageHandler.reportSwapResult(arg);
                }
                break;

                case 0x353: {
                    MessageHandler.handlePlayerStatus(arg, deskInfo);
                }
                return;
                default:
                    break;
            }
            if (msgCmd <= 71 || msgCmd >= 99) {
                Logger.log("收到未定义的指令，指令号为cmd = " + (int) msgCmd);
            }
        } catch (Exception localException) {
            Logger.log("Exception in desk dealmsg err:" + localException.toString()
                    + "  msg.cmd = " + (int) arg.cmd);
        }
    }

    public final void setListener(GameCallback callback) {
        listener = callback;
    }

    @Override
    public final void setSpeed(short wallCursor) {
        deskInfo.wallCursor = wallCursor;
    }

    public final void pauseDrawing() {

        try {

            while ((deskInfo.isPaused) && (deskInfo.isShuffling)) {
                rollDrawer.shuffleStep(deskInfo.wallTiles);
            }

            if ((deskInfo.isPaused) && (deskInfo.isDiceRolling)) {
                deskInfo.isDiceRolling = false;
                deskInfo.isDiceShown = true;
                Thread.sleep(20L);
            }

            while ((deskInfo.isDealingTiles)
                    && (deskInfo.isPaused)) {
                rollDrawer.updateStack(deskInfo.winCursor,
                        deskInfo.seatEast,
                        deskInfo.wallTiles,
                        deskInfo.players);
            }

            if ((deskInfo.isPaused)
                    && ((deskInfo.isAnimatingFlag) || (deskInfo.isMusicOn))) {
                deskInfo.isAnimatingDone = -1;
                deskInfo.isAnimatingFlag = false;
                deskInfo.isMusicOn = false;
            }
        } catch (Exception localException) {
        }
    }

    @Override
    public final void onStepChanged(byte seconds) {
        try {
            if ((deskInfo != null)
                    && (deskInfo.isAnimating)) {
                if (10 == gameTimer.callbackCode) {
                    deskInfo.tableLayout.seconds = (byte) (seconds - 2);
                    if (deskInfo.tableLayout.seconds > 0) {
                        if (seconds < 7) {
                            listener
                                    .playSound((short) 290);

                        }
                    } else {
                        deskInfo.tableLayout.seconds = 0;
                    }
                } else {
                    deskInfo.tableLayout.seconds = seconds;
                    if (seconds < 5) {
                        listener
                                .playSound((short) 290);
                    }
                }
            }
        } catch (Exception localException) {
            Logger.log("Exception in desk doReduceTimer  err:"
                    + localException.toString());
        }
    }

    @Override
    public final void handleCode(int idx) {

        if (this.zhanJiView != null) {
            if ((GameConfig.mode == 0) || (2 == GameConfig.mode)) {
                this.deskButtons.showZhanJi(this.zhanJiView);
            } else {
                this.zhanJiView.visible = true;
                this.zhanJiView.spareByteW2 = 3;
                deskInfo.isSettling = true;
            }
        }

        this.deskButtons.reset();

        deskInfo.inGame = true;
        deskInfo.isWaitingPlayers = false;
        gameTimer.callbackCode = 0;

        for (byte arrIndex = 0; arrIndex < 4; arrIndex = (byte) (arrIndex + 1)) {
            this.deskInfo.readySprites[arrIndex].visible = false;
        }

        if (deskInfo.isContinueShown) {
            deskInfo.isContinueShown = false;
            deskInfo.continueButton.setVisible(false);
            deskInfo.beginButton.setVisible(false);
            deskInfo.backButton.setVisible(false);
            deskInfo.isWaitingRestart = false;
            gameTimer.stop();
            deskInfo.isAnimating = false;
        }

        deskInfo.dice = idx;
        deskInfo.isShuffling = true;

        listener.playSound((short) 289);

        while ((deskInfo.isPaused) && (deskInfo.isShuffling)) {
            rollDrawer.shuffleStep(deskInfo.wallTiles);
        }
    }

    @Override
    public final void handleButtonKey(short buttonId) {
        Logger.log("keyDownInButtons： 操作码的id： " + (int) buttonId);
        handleButton(buttonId);
    }

    @Override
    public final void onDiceRollEnd() {
        deskInfo.isDiceShown = true;
        deskInfo.isDiceRolling = false;
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void startDiceRoll() {
        try {
            if (deskInfo.isPaused == false) {
                deskInfo.loadDiceBitmaps();
                while (!deskInfo.resourcesLoaded) {

                    Thread.sleep(20L);
                }
                deskInfo.resourcesLoaded = false;
                deskInfo.isDiceShown = false;
                deskInfo.isDiceRolling = true;
                listener.playSound((short) 288);
            } else {
                deskInfo.isDiceRolling = false;
                deskInfo.isDiceShown = true;
            }

            deskInfo.isShuffling = false;
        } catch (Exception localException) {
        }
    }

    @Override
    public final void onDealEnd() {
        deskInfo.isDealingTiles = false;
    }

    @Override
    public final void handleReset() {
        while ((deskInfo.isDiceRolling)
                || (deskInfo.isShuffling)) {
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 布局牌墙
        ActionApplier.layoutWall(ResourceLookup.relativeSeat(deskInfo.seatEast, deskInfo.players[0].serverSeat), deskInfo.dice, deskInfo);

        deskInfo.isDealingTiles = true;
        while ((deskInfo.isDealingTiles) && (deskInfo.isPaused)) {
            rollDrawer.updateStack(deskInfo.winCursor,
                    deskInfo.seatEast,
                    deskInfo.wallTiles,
                    deskInfo.players);
        }
    }

    public final void destroy() {
        try {
            if (this.gameTimer != null) {
                this.gameTimer.callbackCode = -1;
                this.gameTimer.stop();
                this.gameTimer = null;
            }

            if (this.zhanJiView != null) {
                this.zhanJiView.release();
                this.zhanJiView = null;
            }

            if (this.tipView != null) {
                this.tipView = null;
            }

            if (this.logic != null) {
                this.logic.release();
                this.logic = null;
            }

            if (this.layout != null) {
                this.layout.release();
                this.layout = null;
            }

            if (this.rollDrawer != null) {
                this.rollDrawer.release();

                this.rollDrawer = null;
            }

            if (this.drawer != null) {
                this.drawer = null;
            }

            if (this.msgSender != null) {
                this.msgSender = null;
            }

            if (this.msgHandler != null) {
                this.msgHandler.release();
                this.msgHandler = null;
            }

            if (this.listener != null) {
                this.listener = null;
            }

            if (this.tuoGuanState != null) {
                HintLayer hint = this.tuoGuanState;
                if (hint.cancelSprite != null) {
                    hint.cancelSprite.resId = 0;
                    hint.cancelSprite = null;
                }
                if (hint.chatSprite != null) {
                    hint.chatSprite.resId = 0;
                    hint.chatSprite = null;
                }
                this.tuoGuanState = null;
            }

            if (this.vipAnimations != null) {
                OutCardBitmaps anims = this.vipAnimations;
                try {
                    if (anims.firstFrames != null) {
                        for (byte i = 0; i < anims.firstFrames.length; i++) {
                            anims.firstFrames[i] = 0;
                        }
                        anims.firstFrames = null;
                    }
                    if (anims.secondFrames != null) {
                        for (byte i = 0; i < anims.secondFrames.length; i++) {
                            anims.secondFrames[i] = 0;
                        }
                        anims.secondFrames = null;
                    }
                    if (anims.thirdFrames != null) {
                        for (byte i = 0; i < anims.thirdFrames.length; i++) {
                            anims.thirdFrames[i] = 0;
                        }
                        anims.thirdFrames = null;
                    }
                    if (anims.fourthFrames != null) {
                        for (byte i = 0; i < anims.fourthFrames.length; i++) {
                            anims.fourthFrames[i] = 0;
                        }
                        anims.fourthFrames = null;
                    }
                    if (anims.firstAnim != null) {
                        anims.firstAnim = null;
                    }
                    if (anims.secondAnim != null) {
                        anims.secondAnim = null;
                    }
                    if (anims.thirdAnim != null) {
                        anims.thirdAnim = null;
                    }
                    if (anims.fourthAnim != null) {
                        anims.fourthAnim = null;
                    }
                } catch (Exception e1) {
                    Logger.log("Exception in releaseVIPBitmap err:" + e1.toString());
                }
                this.vipAnimations = null;
            }

            if (deskInfo != null) {
                deskInfo.release();
                deskInfo = null;
            }

            if (this.deskButtons != null) {
                this.deskButtons.release();
                this.deskButtons = null;
            }

            if (this.context != null) {
                this.context = null;
            }

            if (this.huCalculator != null) {
                this.huCalculator = null;
            }

            if (this.huCalculatorLaizi != null) {
                this.huCalculatorLaizi = null;
            }
        } catch (Exception localException) {
            Logger.log("Exception in destroyDesk err:"
                    + localException.toString());
        }
    }

    @Override
    public final void onCenterKey() {
        Logger.log("touchKeyCenterInMJ出牌1： " + (int) deskInfo.touchIndex);
        if (deskInfo.touchIndex != -1) {
            if (((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).y == (this.layout.handBaseY + 6 - GameConfig.bottomMargin)) {
                if ((deskInfo.isDrawing)
                        && ((deskInfo.players[0].tileCount - 2) % 3 == 0)) {
                    Logger.log("touchKeyCenterInMJ出牌2： " + (int) deskInfo.touchIndex);
                    // 发送出牌消息
                    deskInfo.paoSeat = deskInfo.touchIndex;
                    listener.send(msgSender.buildPass(deskInfo.players[0].serverSeat));
                    listener.send(msgSender.buildOutCard(deskInfo.players[0].serverSeat,
                            ((Tile) deskInfo.players[0].tiles.get(deskInfo.touchIndex)).getValue(),
                            deskInfo.isTing, deskInfo.flagSeat[deskInfo.touchIndex], false));
                    deskInfo.isChiPending = false;
                    gameTimer.stop();
                    deskInfo.isAnimating = false;
                    deskInfo.isDrawing = false;
                }
            }
            deskInfo.touchIndex = -1;
        }
    }

    @Override
    public final void confirmChi() {
        sendChiCard();
    }

    @Override
    public final void confirmGang() {
        sendOutCard();

    }
}
