/*
 * Runs one mahjong match table on the client. Server messages enter through dealMsg, keyed by a
 * main command (1 for match and lobby data, 8 for play within a round) and a sub value. They
 * update the shared GameState and its overlay objects, which draw() then paints layer by layer
 * each frame. Touches, keys, option buttons and countdown expiries become discard, pass, meld and
 * check packets sent through the GameMessenger. Each of these packets carries back the
 * currOperIndex taken from the last server prompt. The wall-building and tile-dealing animations
 * are paced through GameState flags (roundStarted, cursorBusy, wallReady, wallBusy) that listener
 * callbacks set and waiting loops poll, so those callbacks have to arrive in the order the loops
 * expect.
 */
package app.game.view;

import app.config.GameConfig;
import app.game.desk.GameControl;
import app.game.desk.GameKeyController;
import app.mahjong.play.MahjongActions;
import app.model.PlayerInfo;
import app.model.table.TableState;
import app.model.sprite.LeveledSprite;
import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.game.message.GameCallback;
import app.game.message.GameMsgHandler;
import app.game.message.LzMessageBuilder;
import app.model2.SeatTiming;
import app.game.overlay.ChatToast;
import app.game.overlay.CompassView;
import app.game.overlay.RollListener;
import app.game.overlay.LaiziLayout;
import app.game.overlay.ButtonSelectListener;
import app.game.overlay.MatchRuleButton;
import app.game.overlay.ReviveListener;
import app.game.overlay.ButtonListener;
import app.game.overlay.OutCardPanel;
import app.game.overlay.SeatState;
import app.game.overlay.Refreshable;
import app.game.overlay.TrusteeshipButton;
import app.game.overlay.StackListener;
import app.game.overlay.TileWall;
import app.table.DirectionIndicator;
import app.table.Animation;
import app.table.GangSelector;
import app.table.GangListener;
import app.table.TimeDisplay;
import app.table.ToastOverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.util.Renderer;
import com.util.Logger;

import app.config2.ConfigValue;
import app.match.GameConstants;
import app.net.Packet;
import app.countdown.StepListener;
import app.countdown.StepTimer;
import app.chat.ChatView;
import app.daymatch.ui.DayMatchRuleView;
import game.results.ResultsView;
import app.log.MediaHelper;

/**
 * Each listener interface listed here is why the constructor hands this object to the timer, the
 * message handler and each overlay: their events come back into the callbacks below.
 */
public final class MahjongDesk
  implements GameCallback, Refreshable, StackListener, RollListener, ButtonListener,
    ButtonSelectListener, ReviveListener, GameControl, GangListener, StepListener
{
  /**
   * Set from byte 3 of an own-seat 8-4 prompt and byte 1 of an 8-12 prompt. It is echoed unchanged
   * in every operation, check and discard packet this class builds.
   */
  public byte currOperIndex;
  private Context context;
  /**
   * Assigned by setConnection or setMessenger after construction. Every send, sound and
   * notification path dereferences it, so it must be set before any message, touch or timer event
   * arrives. destroyDesk clears it.
   */
  private GameMessenger connection;
  /**
   * Replaced by a new board on each 8-11 and 8-18 message, and any previous board is released
   * first. draw() paints it only while showHuang is set.
   */
  private ResultsView settlementView; // score board
  private LzMessageBuilder packetBuilder;
  /**
   * draw() does nothing while this is null. Because destroyDesk clears it, frames requested after
   * destruction paint nothing.
   */
  private GameStub renderer;
  private GameKeyController keyController;
  private MahjongActions mahjongActions;
  private DirectionIndicator directionIndicator;
  /**
   * Drives both the on-screen countdown through onStepChanged and the timeout action through
   * onStepFinished. The first argument of startStepping, and callbackCode, pick which timeout
   * branch runs: 0 for the own turn, 40 after a desk result, 50 for the laizi check.
   */
  private StepTimer turnTimer;
  /**
   * Built in the constructor and applied to the canvas at the start of every frame.
   */
  private DrawFilter drawFilter = null;
  public GameState state;
  private GameMsgHandler msgHandler;

  /**
   * State is built first because the listener wiring and the key controller both read it. The key
   * controller starts in the no-game state until gameBegin or a resume message switches it to
   * gaming.
   */
  public MahjongDesk(Context context) {
    this.context = context;
    this.msgHandler = new GameMsgHandler(this.context);
    this.packetBuilder = new LzMessageBuilder();
    this.state = new GameState(this.context);
    this.renderer = new GameStub();
    this.mahjongActions = new MahjongActions(this.context);
    this.turnTimer = new StepTimer();

    // Each overlay is registered only if GameState created it. Any overlay left null simply never
    // reports back to this desk.
    if (msgHandler != null)
      msgHandler.setListener(this);
    if (state.cursorRenderer != null) {
      state.cursorRenderer.setListener(this);
    }
    if (state.animationRenderer != null) {
      state.animationRenderer.setListener(this);
    }
    if (state.playerRenderer != null) {
      state.playerRenderer.setListener(this);
    }
    if (state.effectRenderer != null) {
      state.effectRenderer.setListener(this);
    }
    if (state.panelRenderer != null) {
      state.panelRenderer.setListener(this);
    }
    if (state.tileRenderer != null) {
      state.tileRenderer.setListener(this);
    }
    if (turnTimer != null) {
      turnTimer.setListener(this);
    }
    if (state.logoRenderer != null) {
      state.logoRenderer.listener = this;
    }

    this.keyController = new GameKeyController(this.context, this.state);

    this.keyController.commander = this;
    // Points the key controller's actions back at this desk, so key presses reach endRound,
    // onOptionSelected and the other callbacks.
    this.keyController.setNoGameState();
    this.directionIndicator = new DirectionIndicator(this.context);
    // Flag value 3 is ANTI_ALIAS_FLAG (1) plus FILTER_BITMAP_FLAG (2), so every frame is drawn
    // smoothed and with filtered bitmap scaling.
    this.drawFilter = new PaintFlagsDrawFilter(0, 3);
  }

  /**
   * Scans every tile in seat 0's hand. A tile under the point is raised GameConfig.speed pixels
   * above cutLine and becomes lastDiscard; every other tile is put back on cutLine. If several
   * tiles contain the point, the loop keeps going, so the highest index wins. startTime starts the
   * 5000 ms window that a release must fall inside.
   */
  private void selectTile(float f1, float f2) {
    for (byte j = (byte) 0; j < this.state.handRenderer.players[0].handCount; j = (byte) (j + 1)) {
      if (MahjongActions.isPointInTile((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j), f1, f2)) {
        // pressY holds the Y of the press, not a tile index. On release it is the reference
        // for drag distance: more than 20 px below it drops the tile back, and more than 40 px
        // above it discards.
        this.state.pressY = (short) (int) f2;
        ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j)).y = (short) (this.state.cutLine - GameConfig.speed);
        this.state.lastDiscard = j;
        this.state.startTime = System.currentTimeMillis();
      } else {
        ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j)).y = this.state.cutLine;
      }
    }
  }

  /**
   * Shows the text on the tip overlay. It also appends a prefixed line to the shared chat history
   * in backgroundRenderer.lastText and sends the whole history, not just the new line, to
   * ChatView.
   */
  private void showSysTip(String strShow) {
    Logger.log(new StringBuilder("showSysTip strShow=").append(strShow).toString());
    this.state.vibrator.text = strShow;
    this.state.vibrator.visible = true;
    ChatToast bubble = this.state.backgroundRenderer;
    bubble.lastText = new StringBuilder(String.valueOf(bubble.lastText)).append("系统提示:").append(strShow).append("\n").toString();
    ChatView.getInstance().showText(this.state.backgroundRenderer.lastText);
  }

  /**
   * Runs only while the finger is below the raised-tile line. The currently selected tile is
   * skipped in this pass, so it keeps its height until a later move finds the finger off it. Any
   * other tile under the finger is raised and becomes the new selection, with pressY and startTime
   * restarted.
   */
  private void moveSelect(float f1, float f2) {
    if (f2 > this.state.cutLine - GameConfig.speed) {
      for (byte j = (byte) 0; j < this.state.handRenderer.players[0].handCount; j = (byte) (j + 1)) {
        if (this.state.lastDiscard != j) {
          if (MahjongActions.isPointInTile((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j), f1, f2)) {
            ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j)).y = (short) (this.state.cutLine - GameConfig.speed);
            this.state.pressY = (short) (int) f2;
            this.state.lastDiscard = j;
            this.state.startTime = System.currentTimeMillis();
          } else {
            ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(j)).y = this.state.cutLine;
          }
        }
      }
    }
  }

  /**
   * Answers a laizi check prompt. The code byte comes from onButtonSelected (0 to 3), or is 0 when
   * the 8-12 countdown expires.
   */
  private void sendLzOperation(int i1) {
    this.connection.sendMessage(LzMessageBuilder.buildCheckMessage(this.currOperIndex, (byte) i1));
  }

  /**
   * Posts the system notification only when autoPlay is set and the raw seat byte maps to seat 0,
   * the local player.
   */
  private void showNotice(byte byte1)
  {
    Logger.log(new StringBuilder("dmdesk--shownotice--seat=").append(byte1).toString());
    if ((this.state.autoPlay) && (MediaHelper.mapLevel(byte1) == 0)) {
      this.connection.showNotification("轮到您操作了...");
    }
  }

  /**
   * Payload layout: the card as a little-endian short in bytes 0-1, and currOperIndex in byte 2.
   * The size starts at 12 and grows by those 3 bytes to 15. This outgoing packet uses the same 8/7
   * command pair that dealMsg handles as the discard broadcast.
   */
  private void sendOutCard(short card) {
    Packet packet = new Packet();
    packet.cmd = -1;
    packet.size = 12;
    packet.mainCmd = 8;
    packet.subCmd = 7;
    packet.buffer = MediaHelper.writeShortLE(packet.buffer, 0, card);
    packet.buffer[2] = this.currOperIndex;
    Logger.log("check-->SendOutCardMsg--check=" + this.currOperIndex);
    packet.size += 3;
    this.connection.sendMessage(MediaHelper.buildPacket(packet));
  }

  /**
   * Operation code 1 with all three tile slots zero. Every discard path sends this before the
   * out-card packet, so a pending claim prompt is declined first.
   */
  private void sendPass() {
    this.connection.sendMessage(LzMessageBuilder.buildOptMessage((short) 1, this.currOperIndex, (short) 0, (short) 0, (short) 0));
  }

  /**
   * True when the hand holds 3n+2 tiles, the only counts at which a discard is due. For example,
   * 14 gives 12 % 3 == 0, so true; 13 gives 11 % 3 == 2, so false.
   */
  private boolean canOutCard() {
    return (this.state.handRenderer.players[0].handCount - 2) % 3 == 0;
  }

  /**
   * Handles the kong option in two cases. Off turn (hand not 3n+2), the claimed card is the last
   * discard shown in infoRenderer, and the hand must hold three copies of it. On turn, countKongs
   * reports how many kongs are possible: more than one opens the selector, exactly one is sent
   * straight away, and zero sends nothing.
   */
  private void tryKong() {
    // Discarding is blocked while the kong request is out. It is turned back on only in the branch
    // where no visible kong entry is found.
    this.state.canOutMj = false;
    if (!canOutCard()) {
      short cardValue = this.state.infoRenderer.cardImage.getValue();
      TableState table = this.state.handRenderer.players[0];
      byte sameCount = 0;
      for (byte j = (byte) 0; j < table.handCount; j = (byte) (j + 1)) {
        if (cardValue == ((FlaggedSprite) table.hand.get(j)).getValue()) {
          sameCount++;
          // Stops counting at three copies. A fourth copy in hand would not change the request.
          if (3 == sameCount) {
            break;
          }
        }
      }
      // Three matching tiles: the claim goes out as operation 16, with the discarded card's flags
      // in all three tile slots.
      if (3 == sameCount) {
        short flags = this.state.infoRenderer.cardImage.getFlags();
        this.connection.sendMessage(LzMessageBuilder.buildOptMessage((short) 16, this.currOperIndex, flags, flags, flags));
        return;
      }
      Logger.log("出错,后台给用户发送了可杠操作码,客户端不能杠牌,直接发过!");
      // Fewer than three copies: the prompt is answered with a plain pass (code 1) so the server
      // is not left waiting.
      this.connection.sendMessage(LzMessageBuilder.buildOptMessage((short) 1, this.currOperIndex, (short) 0, (short) 0, (short) 0));
      return;
    }
    byte b1 = this.mahjongActions.countKongs(this.state);
    Logger.log(new StringBuilder("可以杠牌的方式有：").append(b1).toString());
    if (b1 > 1) {
      this.state.playerRenderer.visible = true;
      this.state.tableRenderer.visible = true;
      // Several kong choices: the selector and countdown are shown, and the key controller
      // switches to choosing among them. The choice returns through moveCursor.
      this.keyController.setWhichGang();
    } else if (b1 == 1) {
      byte j = 0;
      // j only advances past hidden entries. The first visible entry sends its level as the
      // operation code and its flags as the tile, then the loop breaks. So j equals the list size
      // only when no entry was visible.
      while (j < this.state.playerRenderer.gangs.size())
      {
        if (!((LeveledSprite) this.state.playerRenderer.gangs.get(j)).visible) {
          j++; continue;
        }
        short i3 = ((LeveledSprite) this.state.playerRenderer.gangs.get(j)).getFlags();
        byte b2 = ((LeveledSprite) this.state.playerRenderer.gangs.get(j)).level;
        this.connection.sendMessage(LzMessageBuilder.buildOptMessage(b2, this.currOperIndex, i3, i3, i3));
        break;
      }
      if (this.state.playerRenderer.gangs.size() == j) {
        Logger.log("出错，没有找到要杠的牌,直接发过");
        this.state.tableRenderer.visible = true;
        // Restarts a 10-step own-turn countdown under callbackCode 0, the code whose timeout
        // discards the last hand tile. Discarding is re-enabled, so the player can still throw a
        // tile by hand.
        this.turnTimer.seconds = 10;
        this.turnTimer.callbackCode = 0;
        this.turnTimer.startStepTimer();
        this.state.canOutMj = true;
      }
    }
  }

  @Override
  public final void gameBegin()
  {
    try
    {
      if (!this.state.paused) {
        this.state.reset();
      }
      else {
        this.state.paused = false;
      }
      Logger.log("gameBegin 游戏开始了 战绩关闭");
      if (this.settlementView != null) {
        // Passing the board to onGameBegin is how the previous round's settlement is taken off the
        // screen.
        this.keyController.onGameBegin(this.settlementView);
      }
      this.keyController.setGamingState();
      if (this.state.matchOverlay != null) {
        this.state.matchOverlay.setMode((byte) 0);
      }

      this.turnTimer.callbackCode = 0;
      Logger.log("gameBegin 开始码牌墙了 初始化变量");

      // roundStarted stays true until onStackUpdated clears it. That flag drives the wall-building
      // animation and holds back startGiveStack.
      this.state.roundStarted = true;
      Logger.log("gameBegin 播发洗牌码牌声音");
      this.connection.playSound((short) 289);
      if (this.state.tileWall != null)
      {
        TileWall wallRenderer = this.state.tileWall;
        GameState localGameState = this.state;
        // Four dice values from the dice overlay. The first two choose the side of the wall, and
        // all four are added to get the offset along it.
        byte dice1 = localGameState.cursorRenderer.diceValues[0];
        byte dice2 = localGameState.cursorRenderer.diceValues[1];
        byte dice3 = localGameState.cursorRenderer.diceValues[2];
        byte dice4 = localGameState.cursorRenderer.diceValues[3];

        // the wall is broken open at the position given by the dealer's seat and the dice
        if (localGameState.aiPlayer.seatIndex == 1)
          wallRenderer.frontIndex = (short) (((16 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        else if (localGameState.aiPlayer.seatIndex == 3) {
          wallRenderer.frontIndex = (short) (((14 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        }
        else {
          // Example for seat 0 with dice 3, 4, 2, 5: (0 + 13 - 7) % 4 = 2, and 2 * 17 = 34. Adding
          // the dice gives 34 + 14 = 48, and doubling gives 96. Every result is even because of
          // the doubling. Seats 1 and 3 use the fixed bases 16 and 14 in place of seat + 13.
          wallRenderer.frontIndex = (short) (((localGameState.aiPlayer.seatIndex + 13 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        }

        // The wall has 136 positions, as the draw loops index 0 to 135. Adding 136 first keeps the
        // modulo non-negative. The largest raw value, (3 * 17 + 24) * 2 = 150, wraps to 14.
        wallRenderer.frontIndex = (short) ((wallRenderer.frontIndex + 136) % 136);
        // backIndex is the position two before the opening, wrapped. With an opening at 96 it is
        // 94; with an opening at 0 it is 134.
        wallRenderer.backIndex = (short) ((wallRenderer.frontIndex + 136 - 2) % 136);
        wallRenderer.startIndex = wallRenderer.frontIndex;
        // After recording the opening in startIndex, frontIndex moves 52 positions on, wrapped.
        // For example, 96 becomes 148 % 136 = 12.
        wallRenderer.frontIndex = (short) ((wallRenderer.frontIndex + 52) % 136);
      }

      // With autoPlay set, this call blocks, stepping the wall stack until onStackUpdated clears
      // roundStarted. Without autoPlay, draw() advances the same animation one step per frame
      // instead.
      while ((this.state.autoPlay) && (this.state.roundStarted)) {
        this.state.tileRenderer.updateStack(this.state.tileWall.tiles);
      }
    }
    catch (Exception e)
    {
      Logger.log(new StringBuilder("gameBegin err:").append(e.toString()).toString());

      // The catch path still marks the round as started and plays the same sound, so a failure
      // while computing the wall does not stop the round from starting.
      this.state.roundStarted = true;
      this.connection.playSound((short) 289);

      while ((this.state.autoPlay) && (this.state.roundStarted))
        this.state.tileRenderer.updateStack(this.state.tileWall.tiles);
    }
  }

  @Override
  public final void onChoice(byte value)
  {
    Packet packet = new Packet();
    packet.cmd = -1;
    packet.size = 12;
    packet.mainCmd = 1;
    packet.subCmd = 32;
    packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, GameConstants.token);
    packet.size += 4;
    packet.buffer[4] = value;
    packet.size++;
    this.connection.sendMessage(MediaHelper.buildPacket(packet));
  }

  /**
   * Key presses go only to the key controller. Any exception is logged and dropped, so one bad key
   * event cannot end the input thread.
   */
  public final void onKey(int keyCode)
  {
    try
    {
      if (this.keyController != null)
        this.keyController.onKeyDown(keyCode);
    } catch (Exception ei) {
      Logger.log(new StringBuilder("err in onKey:").append(ei.toString()).toString());
    }
  }

  /**
   * The outer switch is the main command (1 or 8) and each inner switch is the sub value. One
   * catch wraps everything, so a short or malformed payload (an index past the end of data) only
   * abandons that one message. The state changes made before the failure stay in place.
   */
  public final void dealMsg(int bCmd, int value, byte[] data)
  {
    try {
      Logger.log("Game BCmd = 0x" + Integer.toHexString(bCmd) + "\tvalue = " + value);

      switch (bCmd)
      {
      case 1:
        switch (value) {
        case 1:
          // Byte 0 equal to 1 means the lobby login succeeded. Any other value is logged as a
          // failure, and no state changes either way.
          switch (data[0]) {
          case 1:
            Logger.log("登陆比赛大厅成功！");
            break;
          default:
            Logger.log("登陆比赛大厅失败！");
            break;
          }
          break;
        case 4:
        {
          // Payload: byte 0 is the current phase, byte 1 the phase total, byte 2 the phase type,
          // and byte 3 onward the phase name in GBK. The phase type stored here decides the labels
          // that 1-7 uses later.
          GameState gs = this.state;
          if (gs.matchConfig != null) {
            PlayerInfo info = gs.matchConfig;
            byte curPhase = data[0];
            byte totalPhase = data[1];
            byte phaseType = data[2];
            String phaseName = MediaHelper.readGbkString(data, 3, data.length - 3);
            info.curPhase = curPhase;
            info.totalPhase = totalPhase;
            info.phaseType = phaseType;
            info.phaseName = phaseName;
            Logger.log("curPhase=" + info.curPhase + " totalPhase=" + info.totalPhase
                + " curPhaseType=" + info.phaseType + " curPhaseName" + info.phaseName);
          }
          if (gs.matchRuleButton != null) {
            gs.matchRuleButton.setMatchTip(gs.matchConfig.phaseName);
          }
          break;
        }
        case 5:
          // The desk's part in the match has ended, so the turn countdown stops and the rule
          // button's countdown text is set to zero. A left time of -1 goes to the rule view.
          if (this.turnTimer != null) {
            this.turnTimer.cancelTimer();
          }
          if (this.state.matchRuleButton != null) {
            this.state.matchRuleButton.texts[2] = "倒计时:0秒";
          }
          GameMsgHandler.findMyPrize(data, this.state);
          DayMatchRuleView.getInstance().updateLeftTime(-1);
          Logger.log(new StringBuilder("1-5自己的昵称：").append(this.state.handRenderer.players[0].name).toString());
          // Checks the first three ranking entries. For each non-empty entry whose text equals the
          // player's own name, it sends 10/17 with the match id and match index as two
          // little-endian ints (8 bytes, size 20).
          for (byte j_4 = (byte) 0; j_4 < 3; j_4 = (byte) (j_4 + 1))
          {
            if (this.state.standings.ranking != null && this.state.standings.ranking[j_4].text.compareTo("") != 0
                && this.state.handRenderer.players[0].name.compareTo(this.state.standings.ranking[j_4].text) == 0) {
              Logger.log(new StringBuilder("1-5是否发送10-17，前三名的昵称：").append(this.state.standings.ranking[j_4].text).toString());
              Packet packet = new Packet();
              packet.cmd = -1;
              packet.size = 12;
              packet.mainCmd = 10;
              packet.subCmd = 17;
              packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, GameConstants.matchId);
              packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, GameConstants.matchIndex);
              packet.size += 8;
              Logger.log("SendOvermatchMsg GameConstants.matchId: " + GameConstants.matchId + "GameConstants.matchIndex: " + GameConstants.matchIndex);
              this.connection.sendMessage(MediaHelper.buildPacket(packet));
            }
          }
          break;
        case 6:
        {
          GameState gs = this.state;
          if (gs.matchConfig != null) {
            // Payload: the base score in bytes 0-3 and the minimum score in bytes 4-7. The rule
            // view gets the base score even when matchConfig is null.
            gs.matchConfig.baseScore = MediaHelper.readIntLE(data, 0);
            gs.matchConfig.minScore = MediaHelper.readIntLE(data, 4);
            Logger.log("gameBaseNum=" + gs.matchConfig.baseScore + " needLeastJiFen=" + gs.matchConfig.minScore);
          }
          DayMatchRuleView.getInstance().updateBaseNum(MediaHelper.readIntLE(data, 0));
          break;
        }
        case 7:
        {
          // The table is reset before the between-rounds summary is built. Its fields are joined
          // with '|' into infoText, and the overlay switches to its text mode.
          this.state.reset();
          GameState gs = this.state;
          try {
            if (gs.matchConfig != null && gs.matchOverlay != null) {
              gs.matchOverlay.infoText = gs.matchConfig.phaseName + "|";
              gs.matchOverlay.infoText += "全场排名:" + gs.handRenderer.players[0].rankName + "|";
              gs.matchOverlay.infoText += "当前分数:" + gs.handRenderer.players[0].points + "|";
              int limitCount = MediaHelper.readIntLE(data, 0);
              // Layout: bytes 0-3 are one count, 4-7 another, 8-9 the remaining tables, 10 onward
              // the tip text. The labels given to the two counts depend on the phase type stored
              // in matchConfig.phaseType (1, 2 or 3).
              int promoteCount = MediaHelper.readIntLE(data, 4);
              gs.matchOverlay.remainTables = MediaHelper.readShortLE(data, 8);
              gs.matchOverlay.tipText = MediaHelper.readGbkString(data, 10, data.length - 10);
              if (gs.matchConfig.phaseType == 1) {
                gs.matchOverlay.infoText += "晋级人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "截止人数:" + limitCount + "|";
              } else if (gs.matchConfig.phaseType == 2) {
                gs.matchOverlay.infoText += "晋级人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "当前参赛人数:" + limitCount + "|";
              } else if (gs.matchConfig.phaseType == 3) {
                gs.matchOverlay.infoText += "末位淘汰人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "总人数:" + limitCount + "|";
              }
              gs.matchOverlay.infoText += "还剩桌数:";
              gs.matchOverlay.setMode(gs.matchOverlay.modeShowText);
            }
          } catch (Exception e) {
            Logger.log("Exception err in dealMsg7 " + e.toString());
            // If the summary could not be built, mode 0 hides the overlay instead of leaving
            // partial text on screen.
            gs.matchOverlay.setMode((byte) 0);
          }
          this.turnTimer.cancelTimer();
          break;
        }
        case 8:
          // Reset for the wait before dealing. Trusteeship is turned off so the touch path goes
          // back to the tiles.
          this.state.reset();
          if (this.state.matchOverlay != null) {
            this.state.matchOverlay.setMode(this.state.matchOverlay.modeWaitDeal);
          }
          if (this.state.panelRenderer != null) {
            this.state.panelRenderer.enabled = false;
          }
          break;
        case 9:
          this.turnTimer.cancelTimer();
          showSysTip("比赛开始了");
          if (this.state.matchOverlay != null) {
            this.state.matchOverlay.setMode((byte) 0);
            // Besides hiding the overlay, titleOffset is advanced by one each time a match-start
            // message arrives.
            this.state.matchOverlay.titleOffset++;
          }
          break;
        case 10:
          if (this.state.scoreRenderer != null) {
            // Seat -1 hides the direction arrow, because draw() paints it only for seat >= 0.
            this.state.scoreRenderer.seat = -1;
          }
          // A 5-step countdown with event 40. When it expires, onStepFinished resets the table and
          // takes down the settlement board.
          this.turnTimer.startStepping(40, 5);
          // The type-40 timeout only acts while the countdown shows, so it is shown here too.
          this.state.tableRenderer.visible = true;
          break;
        case 11:
          // The whole payload is GBK tip text. The 1-21 variant below skips a 4-byte prefix before
          // the text.
          showSysTip(MediaHelper.readGbkString(data, 0, data.length));
          break;
        case 12:
          GameMsgHandler.getPlayerInfo(data, this.state);
          break;
        case 13:
        {
          GameState gs = this.state;
          // Payload: byte 0 is the raw seat, bytes 1-4 the score, byte 5 a sign flag (1 means
          // negative), and bytes 6-9 the rank. Seats that map outside 0..3 are ignored.
          byte seatIndex = MediaHelper.mapLevel(data[0]);
          long score = MediaHelper.readIntLE(data, 1);
          if (data[5] == 1) {
            score *= -1L;
          }
          int rank = MediaHelper.readIntLE(data, 6);
          Logger.log("玩家信息--seatindex=" + seatIndex + " userID= ucoin=" + score);
          if (seatIndex >= 0 && seatIndex <= 3) {
            gs.handRenderer.players[seatIndex].points = score;
            // With no total known yet (set by 1-15), the rank is shown as an ordinal. With a
            // total, it is shown as a fraction; for example, rank 3 of 48 gives "3/48".
            if (gs.matchConfig.totalPlayers == 0) {
              gs.handRenderer.players[seatIndex].rankName = "第" + rank + "名";
            } else {
              gs.handRenderer.players[seatIndex].rankName = rank + "/" + gs.matchConfig.totalPlayers;
            }
          }
          break;
        }
        case 14:
        {
          short i_9 = MediaHelper.readShortLE(data, 0);

          // Bytes 0-1 hold the entry count and bytes 2-3 a flag. Flag 1 replaces the ranking array
          // with count fresh entries before getSortList fills them. Any other flag keeps the
          // existing array and lets getSortList write into it.
          if (MediaHelper.readShortLE(data, 2) == 1) {
            if (this.state.standings.ranking == null) {
              this.state.standings.ranking = new ConfigValue[i_9];
            }
            else {
              this.state.standings.ranking = null;
              this.state.standings.ranking = new ConfigValue[i_9];
            }

            short entryCount = MediaHelper.readShortLE(data, 0);
            for (short k = 0; k < entryCount; k = (short) (k + 1)) {
              this.state.standings.ranking[k] = new ConfigValue();
            }
          }

          GameMsgHandler.getSortList(data, this.state);
          DayMatchRuleView.getInstance().updateSortList(this.state.standings.ranking);
          break;
        }
        case 15:
        {
          // Payload for the local player: the score in bytes 0-3, a sign flag in byte 4, the rank
          // in bytes 5-8 and the total in bytes 9-12. The stored total changes how 1-13 formats
          // every seat's rank.
          TableState self = this.state.handRenderer.players[0];
          PlayerInfo info = this.state.matchConfig;
          int score = MediaHelper.readIntLE(data, 0);
          int signedScore = data[4] == 1 ? score * -1 : score;
          int rank = MediaHelper.readIntLE(data, 5);
          int total = MediaHelper.readIntLE(data, 9);
          self.points = signedScore;
          self.rankName = rank + "/" + total;
          info.totalPlayers = total;
          DayMatchRuleView.getInstance().updateTotalNum(MediaHelper.readIntLE(data, 9));
          break;
        }
        case 16:
          if (this.state.panelRenderer != null) {
            TrusteeshipButton panel = this.state.panelRenderer;

            // Acts only when byte 0 is the raw seat value 0. Byte 1 equal to 1 turns trusteeship
            // on; anything else turns it off. While it is on, onTouch sends touch-downs to the
            // panel instead of the tiles.
            if (data[0] == 0) {
              byte isTuoguan = data[1];
              Logger.log(new StringBuilder("trustsship---dealmsg---type=").append(isTuoguan).append(" seat=").append(data[0]).toString());
              if (isTuoguan == 1) {
                panel.enabled = true;
              }
              else panel.enabled = false;
            }
          }
          break;
        case 19:
          GameMsgHandler.updatePrizeList(data, this.state);
          DayMatchRuleView.getInstance().updatePrizeList(this.state.standings.prizes);
          break;
        case 21:
          showSysTip(MediaHelper.readGbkString(data, 4, data.length - 4));
          break;
        case 22:
        {
          // Seconds left in the phase, as a little-endian int, sent to both the rule button and
          // the rule view.
          int i_10 = MediaHelper.readIntLE(data, 0);

          if (this.state.matchRuleButton != null) {
            this.state.matchRuleButton.setLeftTime(i_10);
          }
          Logger.log("1-22 time=" + i_10 + " time00=" + MediaHelper.formatDuration(i_10, true));
          DayMatchRuleView.getInstance().updateLeftTime(MediaHelper.readIntLE(data, 0));
          break;
        }
        case 31:
        case 32:
        case 33:
          if (this.state.logoRenderer != null) {
            this.state.logoRenderer.dealMsg(bCmd, value, data);
          }
          break;
        case 81:
        {
          if (this.state.matchOverlay != null) {
            this.state.matchOverlay.setMode((byte) 0);
          }

          // Layout: byte 0 is the phase type and byte 3 onward the GBK name, whose length comes
          // from findStringLength. Because the ints are read relative to that length, a name of
          // length n puts the base score at n+3, the left time at n+11 and the total at n+15.
          // Bytes n+7 to n+10 are not read.
          int nameLength = MediaHelper.findStringLength(data, 3);
          this.state.matchConfig.phaseType = data[0];
          this.state.matchConfig.phaseName = MediaHelper.readGbkString(data, 3, nameLength - 1);
          int gameBaseNum = MediaHelper.readIntLE(data, nameLength + 3);
          int leftTime = MediaHelper.readIntLE(data, nameLength + 11);
          int totalNum = MediaHelper.readIntLE(data, nameLength + 15);

          if (this.state.matchRuleButton != null) {
            MatchRuleButton rule = this.state.matchRuleButton;
            // Decremented so the tip text covers the same nameLength - 1 bytes as phaseName above.
            nameLength--;
            rule.setMatchTip(MediaHelper.readGbkString(data, 3, nameLength));
          }

          if (this.state.panelRenderer != null) {
            this.state.panelRenderer.enabled = false;
          }
          DayMatchRuleView.getInstance().updateBaseNum(gameBaseNum);
          DayMatchRuleView.getInstance().updateLeftTime(leftTime);
          DayMatchRuleView.getInstance().updateTotalNum(totalNum);
          break;
        }
        case 250:
          if (this.state.backgroundRenderer != null) {
            ChatToast bubble = this.state.backgroundRenderer;
            GameState gs = this.state;
            // Byte 1 is a 1-based phrase number, so 1..20 selects chatPhrases 0..19 and anything
            // else is ignored. Byte 0 is the speaker's raw seat.
            byte phraseIndex = (byte) (data[1] - 1);
            if (phraseIndex >= 0 && phraseIndex <= 19) {
              bubble.text = GameConfig.chatPhrases[phraseIndex];
              if (MediaHelper.mapLevel(data[0]) != 0) {
                // Other seats are logged under their nickname; the local seat is logged under a
                // fixed second-person label. The full history is then sent to ChatView again.
                bubble.lastText = bubble.lastText + gs.handRenderer.players[MediaHelper.mapLevel(data[0])].name
                    + "说:" + bubble.text + "\n";
              } else {
                bubble.lastText = bubble.lastText + "您说:" + bubble.text + "\n";
              }
              ChatView.getInstance().showText(bubble.lastText);
              gs.backgroundRenderer.visible = true;
              // shownAt records when the bubble appeared. It is then moved to the anchor point
              // stored for the speaker's seat, and seats outside 0..3 keep the previous position.
              gs.backgroundRenderer.shownAt = System.currentTimeMillis();
              switch (MediaHelper.mapLevel(data[0])) {
              case 0:
                bubble.background.x = bubble.leftPlayer0;
                bubble.background.y = bubble.topPlayer0;
                break;
              case 1:
                bubble.background.x = bubble.leftPlayer1;
                bubble.background.y = bubble.topPlayer1;
                break;
              case 2:
                bubble.background.x = bubble.leftPlayer2;
                bubble.background.y = bubble.topPlayer2;
                break;
              case 3:
                bubble.background.x = bubble.leftPlayer3;
                bubble.background.y = bubble.topPlayer3;
                break;
              default:
                break;
              }
            }
          }
          break;
        default:
          break;
        }
        break;

      case 8:
        switch (value) {
        case 1:
          // The deal clears any running countdown and hides the timer before msgHandler fills
          // every seat's hand from the payload.
          if (this.turnTimer != null) {
            this.turnTimer.reset();
          }
          if (this.state.tableRenderer != null) {
            this.state.tableRenderer.visible = false;
          }
          this.msgHandler.dealDrawCards(data, this.state.handRenderer.players, this.mahjongActions);
          break;

        case 2:
          this.msgHandler.dealSeatDice(data, this.state);
          break;

        case 3:
        {
          // A single drawn tile. Every pending choice, option button and kong selector is cleared
          // first, so a prompt left over from the last discard cannot be answered after the draw.
          this.turnTimer.reset();
          this.state.effectRenderer.reset();
          this.keyController.clearMjSelection();
          this.state.tableRenderer.visible = false;
          this.state.playerRenderer.clear();

          if ((-1 != this.keyController.getButtonIndex()) || (-1 != this.keyController.getGangIndex())) {
            Logger.log(new StringBuilder("dmOnkey.getButtonIndex():  ").append(this.keyController.getButtonIndex()).toString());
            Logger.log(new StringBuilder("dmOnkey.getgangIndex():  ").append(this.keyController.getGangIndex()).toString());
            this.keyController.resetAfterRevert();
          }

          // Polls every 20 ms until onStackGiveDone clears cursorBusy, so a draw never lands in
          // the middle of the dealing animation.
          while (this.state.cursorBusy) {
            try {
              Thread.sleep(20L);
            }
            catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          DirectionIndicator indicator = this.directionIndicator;
          try
          {
            // If a discard is still shown and a last discarder is recorded, this waits a random
            // time. Math.random() * 1000 gives 0..999, which is then clamped to 500..800 ms. For
            // example, 120 becomes 500, 650 stays 650, and 930 becomes 800, so about half of all
            // waits are exactly 500 ms.
            if ((-1 != this.state.lastWin) && (this.state.infoRenderer.hasPending)) {
              short length = (short) (int) (Math.random() * 1000.0D);
              if (length < 500)
              {
                length = 500;
              }

              try
              {
                Thread.sleep(length > 800 ? (short) 800 : length);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }

            // Payload: byte 0 is the raw seat, byte 1 the draw mode passed to the wall, and bytes
            // 2-3 the card. An out-of-range seat is only logged; drawTile is still called with it.
            byte seatIndex = MediaHelper.mapLevel(data[0]);
            short card = MediaHelper.readShortLE(data, 2);
            Logger.log(new StringBuilder("8-3 发一张牌：card=").append(card).append(" seatindex=").append(seatIndex).toString());
            if ((seatIndex < 0) || (seatIndex > 3)) {
              Logger.log(new StringBuilder("8-3 发一张牌座位号出错：seatindex=").append(seatIndex).toString());
            }

            this.state.tileWall.setDrawMode(data[1], this.state.menuRenderer);

            this.mahjongActions.drawTile(seatIndex, this.state, card, indicator);

            Logger.log(new StringBuilder("jiepai player0.inhandcount=").append(this.state.handRenderer.players[0].handCount).toString());
            // The own hand is re-sorted, with both laizi values, only when it holds exactly 13
            // tiles after the draw.
            if ((seatIndex == 0) && (this.state.handRenderer.players[0].handCount == 13))
              MahjongActions.sortHand(this.state.handRenderer.players[0], this.state.menuRenderer.laiziCard.getValue(), this.state.menuRenderer.laiziCard2.getValue());
          }
          catch (Exception e) {
            Logger.log("jiepai err:" + e.toString());
          }
          break;
        }
        case 4:
          // Prompts for other seats are ignored except for resetting mode and the timer. For the
          // own seat, the prompt's check index is stored before dealOperation shows the choices.
          this.keyController.mode = 0;
          this.turnTimer.reset();

          if (MediaHelper.mapLevel(data[0]) == 0) {
            this.currOperIndex = data[3];
            Logger.log("8-4 CurrOperIndex=" + this.currOperIndex);

            GameMsgHandler.dealOperation(data, this.state, this.keyController);

            // The own-turn countdown uses event 0 and starts from the digit value currently stored
            // on the timer display.
            this.turnTimer.startStepping(0, this.state.tableRenderer.digit);

            this.state.tableRenderer.visible = true;
            showNotice(data[0]);
          }
          break;

        case 5:
        {
          this.turnTimer.reset();
          this.state.tableRenderer.visible = false;
          this.state.playerRenderer.clear();
          this.state.animationRenderer.visible = false;
          // A meld: bytes 2-3 give the meld type and byte 4 the tile count, at most 3. The tiles
          // are shorts from byte 5 on, so three tiles sit at offsets 5, 7 and 9. A count above 3
          // abandons the message before handleOption runs.
          short p[] = new short[3];

          short valuelx = MediaHelper.readShortLE(data, 2);

          byte paiNum = data[4];
          Logger.log(new StringBuilder("8-5 --> valuelx=").append(valuelx).append(" paiNum=").append(paiNum).toString());

          if (paiNum > 3) {
            Logger.log("倒铺出错咯~~");
            break;
          }
          for (byte m = 0; m < paiNum; m = (byte) (m + 1)) {
            p[m] = MediaHelper.readShortLE(data, m * 2 + 5);
          }
          Logger.log(new StringBuilder("8-5 daopu-->seatindex=").append(MediaHelper.mapLevel(data[0])).append(" lx=").append(valuelx).append(" p0=").append(p[0]).append(" p1=").append(p[1]).append(" p2=").append(p[2]).toString());

          this.mahjongActions.handleOption(MediaHelper.mapLevel(data[0]), this.state, valuelx, p);

          byte seat = MediaHelper.mapLevel(data[0]);
          TableState table = this.state.handRenderer.players[seat];

          // The sound depends on the meld type and the seat's sex field. Type 8 is the same code
          // this desk sends for the two-of-a-kind claim, and 16 is the code tryKong sends.
          switch (valuelx) {
          case 8:
            if (table.sex == 0) {
              this.connection.playSound((short) 257);
              break;
            }
            this.connection.playSound((short) 513);
            break;
          case 16:
          case 32:
          case 64:
            if (table.sex == 0) {
              this.connection.playSound((short) 258);
              break;
            }
            this.connection.playSound((short) 514);
            break;
          case 128:
            if (table.sex == 0) {
              this.connection.playSound((short) 262);
              break;
            }
            this.connection.playSound((short) 518);
            break;
          default:
            break;
          }

          // The selection is reset after the local player's own meld. After another seat's meld,
          // it is reset only when no own hand tile is selected, so a tile the player is holding
          // stays raised.
          if (MediaHelper.mapLevel(data[0]) == 0) {
            Logger.log("自己吃碰杠操作");
            this.keyController.resetAfterRevert();
            break;
          }
          if ((MediaHelper.mapLevel(data[0]) != 0) && (-1 == this.keyController.getMjIndex())) {
            Logger.log("别人吃碰杠操作");
            this.keyController.resetAfterRevert();
          }
          break;
        }
        case 7:
        {
          // Discard broadcast: byte 0 is the raw seat and bytes 1-2 the card. The card becomes the
          // last-discard image that the pon and kong checks compare against, and the seat is
          // stored in lastWin.
          this.turnTimer.reset();
          this.state.tableRenderer.visible = false;
          this.state.scoreRenderer.seat = -1;

          GameState gs = this.state;
          short card = MediaHelper.readShortLE(data, 1);
          byte seatIndex = MediaHelper.mapLevel(data[0]);
          gs.infoRenderer.cardImage.setFlags(card);
          gs.lastWin = seatIndex;
          Logger.log("8-7---处理出牌指令:牌值为  mj  = " + card + "  座位号为:" + seatIndex);
          gs.canOutMj = false;
          gs.animationRenderer.visible = false;

          if (MediaHelper.mapLevel(data[0]) == 0) {
            Logger.log(new StringBuilder("case 2 :手牌数目1： ").append(this.state.handRenderer.players[0].handCount).toString());
            // For the own seat, outCard is bracketed by the key controller's before and after
            // hooks, which are given the hand count on each side of the removal.
            this.keyController.onBeforeDiscard();
          }

          // Only the low byte of the card is kept. It serves as the tile passed to outCard and as
          // the sound id. For example, 0x0115 gives 21, and a seat whose sex is not 0 plays 21 +
          // 768 = 789.
          int flags = (short) (MediaHelper.readShortLE(data, 1) & 0xFF);
          this.mahjongActions.outCard(MediaHelper.mapLevel(data[0]), (short) flags, this.state);

          if (MediaHelper.mapLevel(data[0]) == 0) {
            Logger.log(new StringBuilder("case 2 :手牌数目2： ").append(this.state.handRenderer.players[0].handCount).toString());
            this.keyController.onAfterDiscard();
          }

          Logger.log("role = " + this.state.handRenderer.players[MediaHelper.mapLevel(data[0])].sex + " mjvalue=" + flags);

          if (this.state.handRenderer.players[MediaHelper.mapLevel(data[0])].sex == 0) {
            this.connection.playSound((short) flags);
            break;
          }
          flags += 768;
          this.connection.playSound((short) flags);
          break;
        }
        case 8:
        {
          Logger.log("8-8 发送剩余的牌");
          this.keyController.setGameOverState();
          // The end-of-round reveal of all hands. The 4x15 layout array is created on first use
          // and kept for later rounds.
          if (this.state.tileLayout == null) {
            this.state.tileLayout = new short[4][15];
          }
          byte seatIndex = MediaHelper.mapLevel(data[0]);
          this.mahjongActions.showAllHands(seatIndex, data, this.state);
          this.keyController.clearLzOptSelection();
          break;
        }
        case 9:
        {
          if (this.state.menuRenderer != null)
          {
            LaiziLayout layout = this.state.menuRenderer;
            // Only the low byte of each short is kept. The first value becomes the laizi card. The
            // second becomes both laiziCard2 and the wall frame card, and each visible card gets
            // its tile resource from getOwnTileRid.
            short i_5 = MediaHelper.readShortLE(data, 0);
            short j_3 = MediaHelper.readShortLE(data, 2);
            short laiziValue = (short) (i_5 & 0xFF);
            short laizipiValue = (short) (j_3 & 0xFF);

            layout.laiziCard.setFlags(laiziValue);
            layout.laiziCard2.setFlags(laizipiValue);
            layout.frameCard.setFlags(laizipiValue);
            int l2 = this.mahjongActions.getOwnTileRid(laiziValue);
            layout.laiziCard.resId = l2;
            int l3 = this.mahjongActions.getOwnTileRid(laizipiValue);
            layout.laiziCard2.resId = l3;
            layout.laiziCard.visible = true;
          }

          // With the laizi known, the own hand is re-sorted around both values and the wall tiles
          // are moved back through the tile wall.
          MahjongActions.sortHand(this.state.handRenderer.players[0], this.state.menuRenderer.laiziCard.getValue(), this.state.menuRenderer.laiziCard2.getValue());
          this.state.tileWall.moveTileBack(this.mahjongActions, this.state.aiPlayer, this.state.menuRenderer, this.state.cursorRenderer);
          break;
        }
        case 11:
          // A drawn round. Trusteeship is turned off and a fresh board is built for all seats,
          // showing the total as well as the round result.
          this.state.panelRenderer.enabled = false;

          if (this.settlementView != null) {
            this.settlementView.release();
            this.settlementView = null;
          }
          if (this.settlementView == null) {
            Logger.log("黄庄1");
            this.settlementView = new ResultsView(this.context, this.state.handRenderer.players);
            Logger.log("黄庄2");
            this.keyController.setScoreBoard(this.settlementView);
            Logger.log("黄庄3");
          }

          this.settlementView.showTotal = true;
          this.settlementView.showHuang = true;

          this.keyController.onGameOverFocus();
          break;

        case 12:
          // Byte 0 is expected to be 0 and any other value is only logged. Byte 1 is the check
          // index, and the 50-event countdown runs for byte 3 steps.
          if (data[0] != 0) {
            Logger.log(new StringBuilder("8-12 座位号错误  seat=").append(data[0]).toString());
          }

          this.currOperIndex = data[1];

          if (this.state.effectRenderer != null)
          {
            this.state.effectRenderer.showOptions(data, this.keyController);
          }
          this.turnTimer.startStepping(50, data[3]);

          this.state.tableRenderer.visible = true;
          showNotice(data[0]);
          break;

        case 13:
          if (this.state.effectRenderer != null)
          {
            byte t = MediaHelper.mapLevel(data[0]);

            // Byte 1 picks toast type 1, 2 or 3 for the mapped seat; other values show nothing.
            switch (data[1]) {
            case 1:
              ToastOverlay.getInstance().showMessage((byte) 1, t);
              break;
            case 2:
              Logger.log("dealmsg13 seatindex: " + t);
              ToastOverlay.getInstance().showMessage((byte) 2, t);
              break;
            case 3:
              ToastOverlay.getInstance().showMessage((byte) 3, t);
              break;
            default:
              break;
            }
          }
          break;

        case 18:
        {
          this.state.panelRenderer.enabled = false;
          Logger.log("8-18 算分");

          if (this.settlementView != null) {
            this.settlementView.release();
            this.settlementView = null;
          }
          if (this.settlementView == null) {
            this.settlementView = new ResultsView(this.context, this.state.handRenderer.players);
            this.keyController.setScoreBoard(this.settlementView);
          }

          // The player count is found after a seat block of data[0] shorts. For example, data[0] =
          // 4 reads index 9. A count outside 0..4 stops before parseResults, leaving the new board
          // empty and hidden.
          short i_8 = (short) data[data[0] * 2 + 1];
          if ((i_8 < 0) || (i_8 > 4)) {
            Logger.log(new StringBuilder("8-18发送玩家数目出错：playerNum=").append(i_8).toString());
            break;
          }
          this.settlementView.parseResults(data);
          // Each seat's round score is added to its running points, so the totals shown on the
          // table include this round.
          for (byte l = 0; l < i_8; l = (byte) (l + 1)) {
            this.state.handRenderer.players[l].points += this.settlementView.players[l].points;
            Logger.log("8-18drawZhanji--[" + l + "].deFen=" + this.settlementView.players[l].points);
          }

          this.settlementView.showHuang = true;
          this.keyController.onGameOverFocus();

          if (this.state.autoPlay) this.connection.showNotification("游戏结束了...");
          break;
        }
        case 81:
          // A resume after reconnecting: the selection and laizi choices are cleared and the key
          // controller returns to gaming. The table is reset and unpaused before msgHandler
          // restores the desk from the payload.
          Logger.log(new StringBuilder("81号指令手牌麻将索引：").append(this.keyController.getMjIndex()).toString());

          this.keyController.clearLzOptSelection();
          this.keyController.setGamingState();

          this.state.reset();
          this.state.paused = false;

          this.msgHandler.resumeGameDesk(data, this.state, this.mahjongActions);
          break;

        case 82:
          // Restores the hand and discard tiles. The selection is reset afterwards so no index
          // points into the old hand.
          GameMsgHandler.resumeGameCard(data, this.state, this.mahjongActions);

          this.keyController.resetAfterRevert();
          break;

        case 83:
          this.msgHandler.dealSeatInit(data, this.state);
          break;

        default:
          break;
        }
        break;

      default:
        Logger.log("收到未定义的指令，指令号cmd = " + bCmd);
        break;
      }
    }
    catch (Exception e) {
      Logger.log("Exception in desk dealmsg err:" + e.toString() + " cmd=" + bCmd + " value=" + value);
    }
  }

  /**
   * The match overlay's countdown starts only when flag is false; a true flag only logs.
   */
  public final void onInitDesk(int leftTime, boolean flag)
  {
    Logger.log("init dmdesk flag=" + flag + " lefttime=" + leftTime);
    if ((!flag) && (this.state != null))
      if (this.state.matchOverlay != null)
        this.state.matchOverlay.startCountdown(leftTime);
  }

  public final void setConnection(GameMessenger connection)
  {
    this.connection = connection;
  }

  /** The entry points GameSurfaceView and DayMatchMain call, joined to the methods that do the work. */
  public final void setup(int leftTime, boolean flag) { onInitDesk(leftTime, flag); }

  public final void updateCountdown(int leftTime, boolean flag) { onInitDesk(leftTime, flag); }

  public final void setMessenger(GameMessenger connection) { setConnection(connection); }

  /** The sub command is one unsigned byte on the wire (250 = chat), whatever the caller's short holds. */
  public final void dealMessage(short bCmd, short value, byte[] data) { dealMsg(bCmd, value & 0xFF, data); }

  public final void release() { destroyDesk(); }

  /**
   * Paint order is the stacking order. Background and dialogs come first, then hands, the wall,
   * dealing, the compass, the dice cursor, the last discard, the laizi cards, the option buttons,
   * the kong selector, the tips, the match overlays, the chat bubble, toasts, the direction arrow,
   * the timer and trusteeship, and the settlement board last, on top of everything.
   */
  public final void draw(Canvas c) {
    try {
      if (this.renderer != null)
      {
        c.setMatrix(this.state.scaleMatrix);
        c.setDrawFilter(this.drawFilter);

        GameState gs = this.state;
        if ((gs != null) && (gs.backgroundLayer != null)) {
          gs.backgroundLayer.draw(c);
        }
        if ((gs != null) && (gs.dialogManager != null)) {
          gs.dialogManager.draw(c);
        }
        if (gs.handRenderer != null) {
          gs.handRenderer.drawAll(c, this.keyController);
        }

        // In the foreground (autoPlay off), the wall-building animation advances one step per
        // frame here. With autoPlay on, gameBegin's loop advances it instead.
        if (gs.roundStarted && !gs.autoPlay && gs.tileWall != null && gs.tileWall.tiles != null) {
          gs.tileRenderer.updateStack(gs.tileWall.tiles);
        }
        if (gs.tileWall != null && gs.tileWall.tiles != null) {
          Sprite[] tiles = gs.tileWall.tiles;
          Matrix ma = gs.scaleMatrix;
          try
          {
            c.save();
            c.setMatrix(ma);
            // The 136 wall tiles are painted in four runs: 67 down to 34, 101 down to 68, pairs
            // from 102 with i+1 before i, and finally 33 down to 0. The order decides which tiles
            // overlap which, so changing it changes what covers what.
            for (short i = 67; i > 33; i = (short) (i - 1)) {
              if (tiles[i].visible) {
                tiles[i].draw(c);
              }
            }
            for (short i = 101; i > 67; i = (short) (i - 1)) {
              if (tiles[i].visible) {
                tiles[i].draw(c);
              }
            }
            for (short i = 102; i < 136; i = (short) (i + 2)) {
              if (tiles[i + 1].visible) {
                tiles[i + 1].draw(c);
              }
              if (tiles[i].visible) {
                tiles[i].draw(c);
              }
            }
            for (short i = 33; i >= 0; i = (short) (i - 1)) {
              if (tiles[i].visible) {
                tiles[i].draw(c);
              }
            }
            c.restore();
          }
          catch (Exception e) {
            Logger.log(new StringBuilder("Exeption in DrawWall err:").append(e.toString()).toString());

            // If a wall tile fails to draw, the canvas is left with an identity matrix instead of
            // the saved state, so the layers drawn after it use unscaled coordinates for this
            // frame.
            Matrix m = new Matrix();
            m.setScale(1.0F, 1.0F);
            c.setMatrix(m);
          }
        }
        // The dealing animation advances one step per frame for as long as cursorBusy is set.
        // onStackGiveDone ends it.
        if (gs.cursorBusy) {
          gs.tileRenderer.giveStack(gs,
            gs.aiPlayer.seatIndex,
            gs.tileWall.tiles,
            gs.handRenderer.players);
        }

        if (gs.flowerRenderer != null) {
          CompassView sr = gs.flowerRenderer;
          if (sr.background.visible) {
            for (byte i = 0; i < 4; i = (byte) (i + 1)) {
              if (sr.playerCompasses[i].visible) {
                sr.playerCompasses[i].draw(c);
              }
              if (sr.dealerMarkers[i].visible) {
                sr.dealerMarkers[i].draw(c);
              }
            }
          }
        }
        if ((gs != null) && (gs.cursorRenderer != null)) {
          gs.cursorRenderer.draw(c, gs.autoPlay);
        }

        if ((gs != null) && (gs.infoRenderer != null)) {
          OutCardPanel flowerRenderer = gs.infoRenderer;
          if (flowerRenderer.hasPending) {
            FlaggedSprite outCard = flowerRenderer.cardImage;
            Animation votResult = flowerRenderer.animator;
            try {
              // The frame counter advances at most once per frameDelay ms. Frames are painted only
              // while frameIndex is 5 or less, using frameIndex % frameCount; with 3 frames, steps
              // 0..5 show 0, 1, 2, 0, 1, 2. The card itself is drawn for as long as hasPending
              // holds.
              if (System.currentTimeMillis() - votResult.lastFrameTime >= votResult.frameDelay) {
                votResult.frameIndex++;
                votResult.lastFrameTime = System.currentTimeMillis();
              }
              boolean bfinished = votResult.frameIndex > 5;
              if ((votResult.frameCount > 0) && (!bfinished)) {
                votResult.drawFrame(c, votResult.frameIndex % votResult.frameCount);
              }
              outCard.draw(c);
            }
            catch (Exception e) {
              Logger.log(new StringBuilder("Exception in drawOutCard err:").append(e.toString()).toString());
            }
          }
        }
        if (gs.menuRenderer != null) {
          LaiziLayout lr = gs.menuRenderer;
          Matrix seatMatrix = gs.scaleMatrix;
          if (lr.visible) {
            try {
              // The frame and both laizi cards are drawn only once laiziCard is visible, which
              // happens after 8-9. The wall frame card is drawn separately under the scale matrix
              // whenever the layout is visible.
              if ((lr.laiziCard != null) && (lr.laiziCard.visible)) {
                if (lr.frameSprite != null) {
                  lr.frameSprite.draw(c);
                }
                if (lr.laiziCard != null) {
                  lr.laiziCard.draw(c);
                }
                if (lr.laiziCard2 != null) {
                  lr.laiziCard2.draw(c);
                }
              }
            }
            catch (Exception e) {
              Logger.log(new StringBuilder("Exception in drawLaizi err:").append(e.toString()).toString());
            }
            try
            {
              if (lr.frameCard != null) {
                c.save();
                c.setMatrix(seatMatrix);
                lr.frameCard.draw(c);
                c.restore();
              }
            }
            catch (Exception e) {
              Logger.log(new StringBuilder("Exception in drawLaizipi_wall err:").append(e.toString()).toString());
            }
          }
        }
        if (gs.animationRenderer != null) {
          gs.animationRenderer.drawButtons(c, this.keyController);
        }
        if ((gs != null) && (gs.effectRenderer != null)) {
          gs.effectRenderer.drawButtons(c);
        }
        if (gs.playerRenderer != null) {
          GangSelector ge = gs.playerRenderer;
          if (ge.visible) {
            ge.draw(c);
          }
        }
        if (gs.vibrator != null) {
          gs.vibrator.draw(c);
        }
        if (gs.matchRuleButton != null) {
          gs.matchRuleButton.drawInfo(c);
        }
        if (gs.matchOverlay != null) {
          gs.matchOverlay.draw(c);
        }
        if (gs.backgroundRenderer != null) {
          gs.backgroundRenderer.draw(c);
        }
        ToastOverlay.getInstance().draw(c, this.state);

        DirectionIndicator vd = this.directionIndicator;
        if ((gs.scoreRenderer != null) && (vd != null)) {
          SeatState seatState = gs.scoreRenderer;
          if (seatState.seat >= 0) {
            vd.drawDirect(c, seatState.seat);
          }
        }

        if (gs.tableRenderer != null) {
          TimeDisplay tr = gs.tableRenderer;
          Matrix m = gs.scaleMatrix;
          if (tr.visible) {
            c.save();
            c.setMatrix(m);
            try {
              // The colours are ARGB ints: -16776961 is opaque blue and -65536 opaque red, and
              // flag 1 is anti-aliasing. Values under 10 get a leading zero and values under 5
              // turn red; for example, 7 draws as blue "07" and 3 as red "03".
              Paint paint = new Paint();
              paint.setTextSize(46.0F);
              paint.setColor(-16776961);
              paint.setFlags(1);
              c.drawBitmap(tr.background, tr.timeLeft, tr.timeTop, null);
              if (tr.digit < 10) {
                if (tr.digit < 5) {
                  paint.setColor(-65536);
                }
                c.drawText("0" + Byte.toString(tr.digit), tr.numLeft, tr.numTop, paint);
              }
              else {
                c.drawText(Byte.toString(tr.digit), tr.numLeft, tr.numTop, paint);
              }
            }
            catch (Exception e) {
              Logger.log(new StringBuilder("Exception in drawTimer err:").append(e.toString()).toString());
            }
            c.restore();
          }
        }
        if ((gs != null) && (gs.panelRenderer != null)) {
          gs.panelRenderer.draw(c);
        }

        // beginButton is checked only to decide whether the extra frame is drawn over the scores.
        if ((this.settlementView != null) &&
          (this.settlementView.showHuang))
        {
          this.settlementView.drawScores(c);

          if (this.settlementView.beginButton != null)
            this.settlementView.drawFrame(c);
        }
      }
    }
    catch (Exception e) {
      Logger.log("in draw err:" + e.toString());
    }
  }

  public final void onTouch(MotionEvent motionEvent)
  {
    try
    {
      float f1 = motionEvent.getX();
      float f2 = motionEvent.getY();

      // The action codes are MotionEvent's down (0), up (1) and move (2). Pointer and cancel
      // actions are ignored.
      switch (motionEvent.getAction())
      {
      case 0:
        Logger.log("dealTouchDownEvent");
        if (this.state.matchRuleButton != null) {
          MatchRuleButton rule = this.state.matchRuleButton;
          Logger.log("touchdown in dmrule");
          Rect rect = new Rect();
          // The rule button's hit box is fixed at x 180-335 and y 0-54 in touch coordinates. Down,
          // move and up all test the same rectangle.
          rect.set(180, 0, 335, 54);
          if (rect.contains((int) f1, (int) f2)) {
            rule.pressed = true;
            rule.ruleButton.setIndex((byte) 1);
          }
        }
        // While trusteeship is on, the panel takes the whole touch-down, including touches in the
        // tile area.
        if ((this.state.panelRenderer != null) && (this.state.panelRenderer.enabled)) {
          this.state.panelRenderer.onTouchDown((int) f1, (int) f2);
          break;
        }
        if (f2 > this.state.cutLine - GameConfig.speed) {
          selectTile(f1, f2);
          break;
        }
        // A press above the tile area puts any raised tile back and clears the selection. pressY
        // set to 0 keeps a later release from being read as an upward drag. The touch is then
        // offered to the option buttons, the laizi buttons and the kong selector.
        if ((this.state.lastDiscard >= 0) && (this.state.lastDiscard < 14))
          ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;

        this.state.lastDiscard = (byte) -1;
        this.state.pressY = 0;
        if (this.state.animationRenderer != null) {
          this.state.animationRenderer.onTouchDown((int) f1, (int) f2);
        }
        if (this.state.effectRenderer != null) {
          this.state.effectRenderer.onTouchDown((int) f1, (int) f2);
        }
        if (this.state.playerRenderer != null) {
          this.state.playerRenderer.onTouchDown((int) f1, (int) f2);
        }
        break;
      case 1:
        if (this.state.lastDiscard != -1)
        {
          Logger.log("touchUpInMJ");
          // A release counts only within 5000 ms of the press or last re-selection. Either way the
          // selection is cleared afterwards.
          if (System.currentTimeMillis() - this.state.startTime <= 5000L)
          {
            Logger.log(new StringBuilder("touchUpInMJ111 last_touchmj_index=").append(this.state.lastDiscard).toString());

            if (MahjongActions.isPointInTile((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard), f1, f2)) {
              Logger.log("touchUpInMJ222");
              if (((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y == this.state.cutLine - GameConfig.speed)
              {
                // Released on the raised tile: a release more than 20 px below the press drops it
                // back, and anything else discards it if a discard is due. For example, with a
                // press at 700, a release at 725 drops the tile and a release at 710 discards it.
                if (f2 > this.state.pressY + 20)
                {
                  ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
                }
                else {
                  Logger.log("touchUpInMJ444" + " canoutmj=" + this.state.canOutMj + " last_touchmj_index=" + this.state.lastDiscard);
                  if ((this.state.canOutMj) && ((this.state.handRenderer.players[0].handCount - 2) % 3 == 0)) {
                    Logger.log("touchevent can outmj");

                    this.state.lastAction = this.state.lastDiscard;
                    sendPass();
                    sendOutCard(((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).getFlags());
                    this.state.animationRenderer.visible = false;
                    this.turnTimer.cancelTimer();
                    this.state.tableRenderer.visible = false;
                    this.state.canOutMj = false;
                  }
                }
              }
            }
            else if ((f2 < this.state.pressY - 40) && (this.state.pressY != 0))
            {
              if ((this.state.canOutMj) && ((this.state.handRenderer.players[0].handCount - 2) % 3 == 0)) {
                this.state.lastAction = this.state.lastDiscard;
                sendPass();
                sendOutCard(((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).getFlags());
                this.state.animationRenderer.visible = false;
                this.turnTimer.cancelTimer();
                this.state.tableRenderer.visible = false;
                this.state.canOutMj = false;
              }
              else {
                ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
              }
            }
            else if (f2 > this.state.pressY + 20) {
              Logger.log("else");
              ((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
            }
          }
          this.state.lastDiscard = (byte) -1;
        }

        if (this.state.animationRenderer != null) {
          this.state.animationRenderer.onTouchUp();
        }
        if (this.state.effectRenderer != null) {
          this.state.effectRenderer.onTouchUp();
        }
        if (this.state.playerRenderer != null) {
          this.state.playerRenderer.reset();
        }
        if (this.state.matchRuleButton != null) {
          MatchRuleButton rule = this.state.matchRuleButton;
          int touchX = (int) f1;
          int touchY = (int) f2;
          if (rule.pressed) {
            Rect rect = new Rect();
            rect.set(180, 0, 335, 54);
            if (rect.contains(touchX, touchY)) {
              DayMatchRuleView.getInstance().show();
            }
            rule.pressed = false;
            rule.ruleButton.setIndex((byte) 0);
          }
        }
        break;
      case 2:
        // Sliding to another tile re-selects only while no discard is due. During a due discard
        // the raised tile stays put, so an upward drag can throw it.
        if ((this.state.lastDiscard != -1) &&
          ((this.state.handRenderer.players[0].handCount - 2) % 3 != 0 || !this.state.canOutMj))
        {
          moveSelect(f1, f2);
        }

        if (this.state.animationRenderer != null) {
          this.state.animationRenderer.onTouchMove((int) f1, (int) f2);
        }
        if (this.state.effectRenderer != null) {
          this.state.effectRenderer.onTouchMove((int) f1, (int) f2);
        }
        if (this.state.playerRenderer != null) {
          GangSelector chooser = this.state.playerRenderer;
          int touchX = (int) f1;
          int touchY = (int) f2;
          Logger.log("showgang---ontouchmove---selectGang = " + chooser.selectedGang);
          // The kong selector drops its highlighted entry as soon as the finger leaves that tile's
          // rectangle, so a later release does not choose it.
          if (-1 != chooser.selectedGang && chooser.visible) {
            FlaggedSprite tile = (FlaggedSprite) chooser.gangs.get(chooser.selectedGang);
            Rect rect = new Rect();
            rect.set(tile.x, tile.y, tile.x + tile.srcWidth, tile.srcHeight + tile.y);
            if (!rect.contains(touchX, touchY)) {
              chooser.selectedGang = -1;
            }
          }
        }
        if (this.state.matchRuleButton != null) {
          MatchRuleButton rule = this.state.matchRuleButton;
          Rect rect = new Rect();
          rect.set(180, 0, 335, 54);
          if (!rect.contains((int) f1, (int) f2)) {
            rule.pressed = false;
            rule.ruleButton.setIndex((byte) 0);
          }
        }
        break;
      default:
        break;
      }
    }
    catch (Exception e)
    {
      Logger.log(new StringBuilder("err in onTouch:").append(e.toString()).toString());
    }
  }

  @Override
  public final void onButtonSelected(short i1)
  {
    Logger.log(new StringBuilder("lzopt---doLZOpeater---id=").append(i1).toString());
    // -1 marks a disabled button and sends nothing. Ids 8, 9, 16 and 17 map to check codes 1, 2, 3
    // and 0; for ids 9 and 17 the hand selection is also cleared.
    if (-1 == i1)
      Logger.log("点击的按钮处于不可点击状态");
    else {
      switch (i1) {
      case 8:
        sendLzOperation(1);
        break;
      case 9:
        sendLzOperation(2);
        this.keyController.clearMjSelection();
        break;
      case 16:
        sendLzOperation(3);
        break;
      case 17:
        sendLzOperation(0);
        this.keyController.clearMjSelection();
        break;
      default:
        break;
      }

      // Any valid id, even an unmapped one, closes the laizi buttons and the countdown.
      if (this.state.effectRenderer != null) {
        this.state.effectRenderer.reset();
      }
      this.turnTimer.reset();
      this.state.tableRenderer.visible = false;
    }
  }

  @Override
  public final void moveCursor(short tile, short opt)
  {
    Logger.log("showgang---selectGang---mj=" + tile + " type=" + opt);
    // tile is sent in all three slots and opt as the operation code.
    this.connection.sendMessage(LzMessageBuilder.buildOptMessage(opt, this.currOperIndex, tile, tile, tile));
    this.turnTimer.reset();
    this.state.tableRenderer.visible = false;
    // After the chosen kong is sent, the countdown and the selector are cleared.
    this.state.playerRenderer.clear();
  }

  @Override
  public final void startGiveStack()
  {
    while ((this.state.cursorRenderer.wallReady) || (this.state.roundStarted) || (this.state.cursorBusy))
    {
      try {
        Thread.sleep(20L);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    this.state.cursorBusy = true;
    while ((this.state.cursorBusy) && (this.state.autoPlay)) {
      this.state.tileRenderer.giveStack(this.state,
        this.state.aiPlayer.seatIndex,
        this.state.tileWall.tiles,
        this.state.handRenderer.players);
    }
  }

  @Override
  public final void onStepFinished(byte eventid)
  {
    try
    {
      Logger.log(new StringBuilder("计时器超时! type = ").append(eventid).toString());

      // A timeout acts only while the countdown is shown. Hiding the display elsewhere is what
      // stops an answered prompt from triggering a timeout action.
      if (this.state.tableRenderer.visible) {
        this.state.lastDiscard = (byte) -1;

        this.state.playerRenderer.clear();
        this.state.animationRenderer.visible = false;
        this.state.effectRenderer.reset();

        switch (eventid) {
        case 0:
          // Event 0 (own turn): if a discard is due, the last tile in the hand is thrown;
          // otherwise the prompt is passed. Event 30 does the same but skips the canOutMj check.
          if ((this.state.canOutMj) && (canOutCard()))
          {
            sendPass();
            sendOutCard(((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.handRenderer.players[0].handCount - 1)).getFlags());
            this.state.canOutMj = false;
            break;
          }
          sendPass();
          break;
        case 30:
          if (canOutCard()) {
            sendPass();
            sendOutCard(((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.handRenderer.players[0].handCount - 1)).getFlags());
            break;
          }
          sendPass();
          break;
        case 40:
          // Event 40, the countdown after a desk result, resets the table and takes down the
          // settlement board.
          this.state.reset();

          if (this.settlementView != null) {
            this.keyController.onGameBegin(this.settlementView);
          }
          Thread.sleep(30L);
          break;
        case 50:
          Logger.log("拉庄超时");
          // Event 50 answers an unanswered laizi check with code 0, the same code the button with
          // id 17 sends.
          this.connection.sendMessage(LzMessageBuilder.buildCheckMessage(this.currOperIndex, (byte) 0));
          break;
        default:
          break;
        }

        this.turnTimer.reset();
        this.state.tableRenderer.visible = false;
      }
    }
    catch (Exception e) {
      Logger.log(new StringBuilder("Exception in desk doEvent_step err:").append(e.toString()).toString());
    }
  }

  @Override
  public final void onOptionSelected(short select)
  {
    Logger.log(new StringBuilder("doOpeater---Touch id :").append(select).toString());
    // Option ids are handled only while the option buttons are showing, and choosing one hides
    // them. Id 2 is the two-of-a-kind claim, 3 the kong, 4 sends operation 128, and 5 passes.
    if (-1 == select) {
      Logger.log("点击的按钮处于不可点击状态");
    }
    else if (this.state.animationRenderer.visible) {
      this.state.animationRenderer.visible = false;

      switch (select) {
      case 2:
      {
        this.state.canOutMj = false;
        this.turnTimer.cancelTimer();
        this.state.tableRenderer.visible = false;
        short id = this.state.infoRenderer.cardImage.getValue();
        TableState table = this.state.handRenderer.players[0];

        // The claim is sent as operation 8 only if the hand holds at least two copies of the last
        // discard. Otherwise the prompt is passed.
        if (MahjongActions.hasAtLeastTwo(id, table)) {
          short optionflag = this.state.infoRenderer.cardImage.getFlags();
          this.connection.sendMessage(LzMessageBuilder.buildOptMessage((short) 8, this.currOperIndex, optionflag, optionflag, optionflag));
          break;
        }
        Logger.log("出错,后台给用户发送了可碰操作码,客户端不能碰牌,直接发过!");
        sendPass();
        break;
      }
      case 3:
        tryKong();
        break;
      case 4:
        this.state.canOutMj = false;
        this.turnTimer.reset();
        this.state.tableRenderer.visible = false;

        this.connection.sendMessage(LzMessageBuilder.buildOptMessage((short) 128, this.currOperIndex, (short) 0, (short) 0, (short) 0));
        this.state.animationRenderer.guoButton.setIndex((byte) 2);
        break;
      case 5:
        Logger.log("click pass");
        sendPass();
        // A pass on the own turn, with a discard still due, keeps the countdown running, so the
        // timeout can still throw a tile.
        if (!this.state.canOutMj) {
          this.turnTimer.reset();
          this.state.tableRenderer.visible = false;
        }
        this.keyController.resetAfterRevert();
        break;
      default:
        break;
      }
    }
  }

  @Override
  public final void onStackUpdated()
  {
    try {
      Logger.log("wallOver flag = false " + " isBackGround=" + this.state.autoPlay);
      if (!this.state.autoPlay) {
        Logger.log("wallOver " + "initsezhi over " + "initSeziFlag=" + this.state.cursorRenderer.ready);
        while (!this.state.cursorRenderer.ready) {
          try {
            Thread.sleep(20L);
          }
          catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        this.state.cursorRenderer.wallBusy = false;
        this.state.cursorRenderer.wallReady = true;
        this.connection.playSound((short) 288);
      }
      else {
        this.state.cursorRenderer.wallReady = false;
        this.state.cursorRenderer.wallBusy = true;
      }

      this.state.roundStarted = false;
    }
    catch (Exception ei) {
      Logger.log(new StringBuilder("Exception err in wallOver ").append(ei.toString()).toString());
    }
  }

  @Override
  public final void onStepChanged(byte byte1)
  {
    try
    {
      if ((this.state != null) && (this.state.tableRenderer.visible)) {
        // Under callbackCode 10 the display shows two less than the step, never below 0, and ticks
        // only when the shown digit is above 0 and the step is below 7. For example, step 6 shows
        // 4 and ticks, and step 2 shows 0. Any other code shows the step itself and ticks below 5.
        if (10 == this.turnTimer.callbackCode) {
          this.state.tableRenderer.digit = (byte) (byte1 - 2);
          if (this.state.tableRenderer.digit > 0) {
            if (byte1 < 7)
              this.connection.playSound((short) 290);
          }
          else
            this.state.tableRenderer.digit = (byte) 0;
        }
        else {
          this.state.tableRenderer.digit = byte1;
          if (byte1 < 5)
            this.connection.playSound((short) 290);
        }
      }
    }
    catch (Exception e) {
      Logger.log(new StringBuilder("Exception in desk doReduceTimer  err:").append(e.toString()).toString());
    }
  }

  @Override
  public final void discardTile(short state)
  {
    Logger.log(new StringBuilder("战绩按钮相应事件：").append(state).toString());

    // Only code 32 acts: it takes down the settlement board through onGameBegin.
    switch (state) {
    case 32:
      if (this.settlementView != null)
        this.keyController.onGameBegin(this.settlementView);
      break;
    default:
      break;
    }
  }

  @Override
  public final void onStackGiveDone()
  {
    // The end of the dealing animation re-enables keys and clears cursorBusy, which releases the
    // waits in 8-3 and startGiveStack.
    this.keyController.enabled = true;
    this.state.cursorBusy = false;
  }

  @Override
  public final void onRollFinished()
  {
    // Clearing wallReady here lets startGiveStack begin once roundStarted and cursorBusy are also
    // clear.
    this.state.cursorRenderer.wallReady = false;
    this.state.cursorRenderer.wallBusy = true;
    try {
      Thread.sleep(20L);
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void refresh() {
    this.connection.notifyReady();
  }

  @Override
  public final void endRound() {
    if (this.state.lastDiscard != -1) {
      if (((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).y == this.state.cutLine - GameConfig.speed)
      {
        Logger.log("touchKeyCenterInMJ出牌2：" + this.state.canOutMj + " last_touchmj_index=" + this.state.lastDiscard);
        if ((this.state.canOutMj) && ((this.state.handRenderer.players[0].handCount - 2) % 3 == 0)) {
          Logger.log("touchKeyCenterInMJ出牌3： " + this.state.lastDiscard);

          this.state.lastAction = this.state.lastDiscard;
          sendPass();
          sendOutCard(((FlaggedSprite) this.state.handRenderer.players[0].hand.get(this.state.lastDiscard)).getFlags());
          this.state.animationRenderer.visible = false;
          this.turnTimer.cancelTimer();
          this.state.tableRenderer.visible = false;
          this.state.canOutMj = false;
        }
      }

      this.state.lastDiscard = (byte) -1;
    }
  }

  @Override
  public final void onHeartbeat()
  {
  }

  /**
   * Stops the timer first, with callbackCode set to -1, and then releases or clears every owned
   * object, including the Renderer and ToastOverlay instances. After this, draw() does nothing
   * because renderer is null. Every step sits in one try block, so an exception skips the releases
   * that follow it.
   */
  public final void destroyDesk() {
    try {
      if (this.turnTimer != null)
      {
        this.turnTimer.callbackCode = -1;
        this.turnTimer.cancelTimer();
        this.turnTimer = null;
      }
      if (this.settlementView != null) {
        this.settlementView.release();
        this.settlementView = null;
      }
      if (this.directionIndicator != null)
      {
        DirectionIndicator indicator = this.directionIndicator;
        try {
          if (indicator.selfFrames != null) {
            for (byte i5 = 0; i5 < indicator.selfFrames.length; i5++) {
              indicator.selfFrames[i5] = 0;
            }
            indicator.selfFrames = null;
          }
          if (indicator.leftFrames != null) {
            for (byte i5 = 0; i5 < indicator.leftFrames.length; i5++) {
              indicator.leftFrames[i5] = 0;
            }
            indicator.leftFrames = null;
          }
          if (indicator.oppositeFrames != null) {
            for (byte i5 = 0; i5 < indicator.oppositeFrames.length; i5++) {
              indicator.oppositeFrames[i5] = 0;
            }
            indicator.oppositeFrames = null;
          }
          if (indicator.rightFrames != null) {
            for (byte i5 = 0; i5 < indicator.rightFrames.length; i5++) {
              indicator.rightFrames[i5] = 0;
            }
            indicator.rightFrames = null;
          }
          if (indicator.selfAnim != null) {
            indicator.selfAnim = null;
          }
          if (indicator.leftAnim != null) {
            indicator.leftAnim = null;
          }
          if (indicator.oppositeAnim != null) {
            indicator.oppositeAnim = null;
          }
          if (indicator.rightAnim != null)
            indicator.rightAnim = null;
        }
        catch (Exception e) {
          Logger.log(new StringBuilder("Exception in releaseVIPBitmap err:").append(e.toString()).toString());
        }

        this.directionIndicator = null;
      }

      if (this.mahjongActions != null) {
        this.mahjongActions.release();
        this.mahjongActions = null;
      }

      if (this.renderer != null) {
        this.renderer = null;
      }
      if (this.packetBuilder != null) {
        this.packetBuilder = null;
      }

      if (this.connection != null) {
        this.connection = null;
      }

      if (this.state != null) {
        GameState gs = this.state;
        ToastOverlay.getInstance().release();
        if (gs.handRenderer != null) {
          gs.handRenderer.release();
          gs.handRenderer = null;
        }

        if (gs.tileRenderer != null) {
          gs.tileRenderer.release();
          gs.tileRenderer = null;
        }

        if (gs.cursorRenderer != null) {
          gs.cursorRenderer.release();
          gs.cursorRenderer = null;
        }

        if (gs.backgroundRenderer != null) {
          ChatToast bubble = gs.backgroundRenderer;
          if (bubble.background != null) {
            bubble.background.resId = 0;
            bubble.background = null;
          }
          gs.backgroundRenderer = null;
        }

        if (gs.tileWall != null) {
          gs.tileWall.release();
          gs.tileWall = null;
        }

        if (gs.scoreRenderer != null) {
          gs.scoreRenderer = null;
        }

        if (gs.flowerRenderer != null) {
          gs.flowerRenderer.release();
          gs.flowerRenderer = null;
        }

        if (gs.backgroundLayer != null) {
          gs.backgroundLayer.release();
          gs.backgroundLayer = null;
        }

        if (gs.menuRenderer != null) {
          LaiziLayout layout = gs.menuRenderer;
          if (layout.frameCard != null) {
            layout.frameCard.resId = 0;
            layout.frameCard = null;
          }
          if (layout.laiziCard != null) {
            layout.laiziCard.resId = 0;
            layout.laiziCard = null;
          }
          if (layout.laiziCard2 != null) {
            layout.laiziCard2.resId = 0;
            layout.laiziCard2 = null;
          }
          if (layout.frameSprite != null) {
            layout.frameSprite.resId = 0;
            layout.frameSprite = null;
          }
          gs.menuRenderer = null;
        }

        if (gs.scaleMatrix != null) {
          gs.scaleMatrix = null;
        }

        if (gs.aiPlayer != null) {
          SeatTiming roundInfo = gs.aiPlayer;
          if (roundInfo.stops != null) {
            roundInfo.stops = null;
          }
          if (roundInfo.delays != null) {
            roundInfo.delays = null;
          }
          gs.aiPlayer = null;
        }

        if (gs.animationRenderer != null) {
          gs.animationRenderer.release();
          gs.animationRenderer = null;
        }

        if (gs.infoRenderer != null) {
          gs.infoRenderer.release();
          gs.infoRenderer = null;
        }

        if (gs.tileLayout != null) {
          gs.tileLayout = null;
        }

        if (gs.playerRenderer != null) {
          gs.playerRenderer.release();
          gs.playerRenderer = null;
        }

        if (gs.tableRenderer != null) {
          TimeDisplay timerDisplay = gs.tableRenderer;
          // The timer bitmap is recycled only if it is not already recycled.
          if ((timerDisplay.background != null) && (!timerDisplay.background.isRecycled())) {
            timerDisplay.background.recycle();
            timerDisplay.background = null;
          }
          gs.tableRenderer = null;
        }

        if (gs.matchRuleButton != null) {
          gs.matchRuleButton.release();
          gs.matchRuleButton = null;
        }
        if (gs.matchConfig != null) {
          gs.matchConfig = null;
        }
        if (gs.vibrator != null) {
          gs.vibrator = null;
        }
        if (gs.dialogManager != null) {
          gs.dialogManager.release();
          gs.dialogManager = null;
        }
        if (gs.panelRenderer != null) {
          gs.panelRenderer.release();
          gs.panelRenderer = null;
        }

        Renderer.getInstance().release();
        this.state = null;
      }

      if (this.keyController != null) {
        this.keyController.release();
        this.keyController = null;
      }

      if (this.context != null)
        this.context = null;
    }
    catch (Exception e)
    {
      Logger.log(new StringBuilder("Exception in destroyDesk err:").append(e.toString()).toString());
    }
  }
}
