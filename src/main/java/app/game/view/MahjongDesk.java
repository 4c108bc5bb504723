package app.game.view;

import app.config.GameConfig;
import client.mahjong.input.KeyCommandListener;
import client.mahjong.input.KeyController;
import app.mahjong.play.MahjongActions;
import client.mahjong.model.MatchInfo;
import client.mahjong.model.player.PlayerTable;
import client.mahjong.model.tile.GangTile;
import client.mahjong.model.tile.HandTile;
import client.mahjong.model.tile.Tile;
import client.mahjong.net.GameMessageListener;
import client.mahjong.net.MessageHandler;
import client.mahjong.net.PacketBuilder;
import client.mahjong.rule.RoundInfo;
import client.mahjong.view.ChatBubble;
import client.mahjong.view.CompassRenderer;
import client.mahjong.view.DiceListener;
import app.game.overlay.LaiziLayout;
import client.mahjong.view.LaiziOperationListener;
import app.game.overlay.MatchRuleButton;
import client.mahjong.view.MatchRuleListener;
import client.mahjong.view.OperationListener;
import client.mahjong.view.OutCardRenderer;
import app.game.overlay.SeatState;
import client.mahjong.view.TrustshipListener;
import client.mahjong.view.TrustshipPanel;
import client.mahjong.view.WallBuildListener;
import client.mahjong.view.WallRenderer;
import app.table.DirectionIndicator;
import client.mahjong.widget.FrameAnimation;
import client.mahjong.widget.GangChooser;
import client.mahjong.widget.GangSelectListener;
import client.mahjong.widget.TimerDisplay;
import client.mahjong.widget.TipManager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.support.PlatformManager;
import com.util.Logger;

import lib.base.data.rank.RankEntry;
import lib.base.match.Match;
import app.net.Packet;
import lib.base.timer.TimerListener;
import lib.base.timer.TurnTimer;
import app.chat.ChatView;
import lib.base.ui.match.MatchInfoPanel;
import game.results.ResultsView;
import lib.base.util.ByteUtils;

public final class MahjongDesk
  implements GameMessageListener, TrustshipListener, WallBuildListener, DiceListener, OperationListener,
    LaiziOperationListener, MatchRuleListener, KeyCommandListener, GangSelectListener, TimerListener
{
  public byte currOperIndex;
  private Context context;
  private GameMessenger connection;
  private ResultsView settlementView; // score board
  private PacketBuilder packetBuilder;
  private GameStub renderer;
  private KeyController keyController;
  private MahjongActions mahjongActions;
  private DirectionIndicator directionIndicator;
  private TurnTimer turnTimer;
  private DrawFilter drawFilter = null;
  public GameState state;
  private MessageHandler msgHandler;

  public MahjongDesk(Context context) {
    this.context = context;
    this.msgHandler = new MessageHandler(this.context);
    this.packetBuilder = new PacketBuilder();
    this.state = new GameState(this.context);
    this.renderer = new GameStub();
    this.mahjongActions = new MahjongActions(this.context);
    this.turnTimer = new TurnTimer();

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

    this.keyController = new KeyController(this.context, this.state);

    this.keyController.commander = this;
    // Keys stay in the no-game state until gameBegin switches them to gaming.
    this.keyController.setNoGameState();
    this.directionIndicator = new DirectionIndicator(this.context);
    // Flags 3 combine anti-aliasing and bitmap filtering for everything drawn on the canvas.
    this.drawFilter = new PaintFlagsDrawFilter(0, 3);
  }

  /**
   * Lifts the hand tile under the point by liftOffset and lowers every other tile, so at most one
   * tile is raised. It records the tile index and the press time for the release check.
   */
  private void selectTile(float f1, float f2) {
    for (byte j = (byte) 0; j < this.state.handRenderer.tables[0].handCount; j = (byte) (j + 1)) {
      if (MahjongActions.isPointInTile((HandTile) this.state.handRenderer.tables[0].hand.get(j), f1, f2)) {
        // selectedTile holds the Y of the press, not a tile index. On release it is the reference
        // for drag distance: more than 20 px below it drops the tile back, and more than 40 px
        // above it discards.
        this.state.selectedTile = (short) (int) f2;
        ((HandTile) this.state.handRenderer.tables[0].hand.get(j)).y = (short) (this.state.cutLine - GameConfig.liftOffset);
        this.state.lastDiscard = j;
        this.state.startTime = System.currentTimeMillis();
      } else {
        ((HandTile) this.state.handRenderer.tables[0].hand.get(j)).y = this.state.cutLine;
      }
    }
  }

  private void showSysTip(String strShow) {
    Logger.log(new StringBuilder("showSysTip strShow=").append(strShow).toString());
    // The tip is also appended to the chat log, and the whole log is shown again.
    this.state.vibrator.text = strShow;
    this.state.vibrator.visible = true;
    ChatBubble bubble = this.state.backgroundRenderer;
    bubble.lastText = new StringBuilder(String.valueOf(bubble.lastText)).append("系统提示:").append(strShow).append("\n").toString();
    ChatView.getInstance().showText(this.state.backgroundRenderer.lastText);
  }

  /**
   * Only acts while the finger is below the lifted line. The tile already raised is skipped, so
   * sliding along the hand moves the raise to whichever tile is under the finger.
   */
  private void moveSelect(float f1, float f2) {
    if (f2 > this.state.cutLine - GameConfig.liftOffset) {
      for (byte j = (byte) 0; j < this.state.handRenderer.tables[0].handCount; j = (byte) (j + 1)) {
        if (this.state.lastDiscard != j) {
          if (MahjongActions.isPointInTile((HandTile) this.state.handRenderer.tables[0].hand.get(j), f1, f2)) {
            ((HandTile) this.state.handRenderer.tables[0].hand.get(j)).y = (short) (this.state.cutLine - GameConfig.liftOffset);
            this.state.selectedTile = (short) (int) f2;
            this.state.lastDiscard = j;
            this.state.startTime = System.currentTimeMillis();
          } else {
            ((HandTile) this.state.handRenderer.tables[0].hand.get(j)).y = this.state.cutLine;
          }
        }
      }
    }
  }

  private void sendLzOperation(int i1) {
    // The operation index last received from the server is echoed so the reply matches that offer.
    this.connection.sendMessage(PacketBuilder.buildCheckMessage(this.currOperIndex, (byte) i1));
  }

  private void showNotice(byte byte1)
  {
    Logger.log(new StringBuilder("dmdesk--shownotice--seat=").append(byte1).toString());
    // The notification is shown only in background mode and only for the own seat.
    if ((this.state.autoPlay) && (ByteUtils.mapLevel(byte1) == 0)) {
      this.connection.showNotification("轮到您操作了...");
    }
  }

  /**
   * Body layout: card as little-endian short in bytes 0-1, then the operation index in byte 2.
   * Length starts at 12 and grows by each body byte: 12 + 2 + 1 = 15.
   */
  private void sendOutCard(short card) {
    Packet packet = new Packet();
    packet.header = -1;
    packet.length = 12;
    packet.mainCmd = 8;
    packet.subCmd = 7;
    packet.body = ByteUtils.writeShortLE(packet.body, 0, card);
    packet.body[2] = this.currOperIndex;
    Logger.log("check-->SendOutCardMsg--check=" + this.currOperIndex);
    packet.length += 3;
    this.connection.sendMessage(ByteUtils.pack(packet));
  }

  private void sendPass() {
    this.connection.sendMessage(PacketBuilder.buildOptMessage((short) 1, this.currOperIndex, (short) 0, (short) 0, (short) 0));
  }

  private boolean canOutCard() {
    // A hand of 3n + 2 tiles holds one more than complete sets need, so a discard is owed.
    // Example: 14 gives (14 - 2) % 3 = 0, so true; 13 gives 11 % 3 = 2, so false.
    return (this.state.handRenderer.tables[0].handCount - 2) % 3 == 0;
  }

  /**
   * Handles a kong request. If no discard is owed, this reacts to someone else's discard: the kong
   * needs three copies of that tile in hand, otherwise a pass is sent. If a discard is owed, the
   * concealed-kong options are counted instead.
   */
  private void tryKong() {
    this.state.canOutMj = false;
    if (!canOutCard()) {
      short cardValue = this.state.flowerRenderer.cardImage.getValue();
      PlayerTable table = this.state.handRenderer.tables[0];
      byte sameCount = 0;
      // Counting stops at three because only three matching tiles are needed.
      for (byte j = (byte) 0; j < table.handCount; j = (byte) (j + 1)) {
        if (cardValue == ((HandTile) table.hand.get(j)).getValue()) {
          sameCount++;
          if (3 == sameCount) {
            break;
          }
        }
      }
      if (3 == sameCount) {
        short flags = this.state.flowerRenderer.cardImage.getFlags();
        this.connection.sendMessage(PacketBuilder.buildOptMessage((short) 16, this.currOperIndex, flags, flags, flags));
        return;
      }
      Logger.log("出错,后台给用户发送了可杠操作码,客户端不能杠牌,直接发过!");
      this.connection.sendMessage(PacketBuilder.buildOptMessage((short) 1, this.currOperIndex, (short) 0, (short) 0, (short) 0));
      return;
    }
    byte b1 = this.mahjongActions.countKongs(this.state);
    Logger.log(new StringBuilder("可以杠牌的方式有：").append(b1).toString());
    // With more than one kong option the chooser is shown and keys switch to gang selection. With
    // exactly one, the first visible gang is sent without asking.
    if (b1 > 1) {
      this.state.playerRenderer.visible = true;
      this.state.tableRenderer.visible = true;
      this.keyController.setWhichGang();
    } else if (b1 == 1) {
      byte j = 0;
      while (j < this.state.playerRenderer.gangs.size())
      {
        if (!((GangTile) this.state.playerRenderer.gangs.get(j)).visible) {
          j++; continue;
        }
        short i3 = ((GangTile) this.state.playerRenderer.gangs.get(j)).getFlags();
        byte b2 = ((GangTile) this.state.playerRenderer.gangs.get(j)).level;
        // The gang's level is sent as the operation code, and its tile value fills all three tile
        // slots.
        this.connection.sendMessage(PacketBuilder.buildOptMessage(b2, this.currOperIndex, i3, i3, i3));
        break;
      }
      // No visible gang was found. The countdown restarts as type 10 for 10 steps, showing 8, and
      // discarding is allowed again.
      if (this.state.playerRenderer.gangs.size() == j) {
        Logger.log("出错，没有找到要杠的牌,直接发过");
        this.state.tableRenderer.visible = true;
        this.turnTimer.step = 10;
        this.turnTimer.type = 0;
        this.turnTimer.restart();
        this.state.canOutMj = true;
      }
    }
  }

  @Override
  public final void gameBegin()
  {
    try
    {
      // A paused desk is resuming, so reset is skipped to keep the restored state.
      if (!this.state.paused) {
        this.state.reset();
      }
      else {
        this.state.paused = false;
      }
      Logger.log("gameBegin 游戏开始了 战绩关闭");
      if (this.settlementView != null) {
        this.keyController.onGameBegin(this.settlementView);
      }
      this.keyController.setGamingState();
      if (this.state.matchOverlay != null) {
        this.state.matchOverlay.setMode((byte) 0);
      }

      this.turnTimer.type = 0;
      Logger.log("gameBegin 开始码牌墙了 初始化变量");

      this.state.roundStarted = true;
      Logger.log("gameBegin 播发洗牌码牌声音");
      this.connection.playSound((short) 289);
      if (this.state.wallRenderer != null)
      {
        WallRenderer wallRenderer = this.state.wallRenderer;
        GameState localGameState = this.state;
        byte dice1 = localGameState.cursorRenderer.dice[0];
        byte dice2 = localGameState.cursorRenderer.dice[1];
        byte dice3 = localGameState.cursorRenderer.dice[2];
        byte dice4 = localGameState.cursorRenderer.dice[3];

        // the wall is broken open at the position given by the dealer's seat and the dice
        if (localGameState.aiPlayer.phase == 1)
          wallRenderer.frontIndex = (short) (((16 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        else if (localGameState.aiPlayer.phase == 3) {
          wallRenderer.frontIndex = (short) (((14 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        }
        else {
          wallRenderer.frontIndex = (short) (((localGameState.aiPlayer.phase + 13 - dice1 - dice2) % 4 * 17 + dice1 + dice2 + dice3 + dice4) * 2);
        }

        // Adding 136 keeps a negative remainder in range, and % 136 wraps a result past the last
        // tile. Example: 3 * 17 + 24 = 75 stacks gives 150, which becomes 14.
        wallRenderer.frontIndex = (short) ((wallRenderer.frontIndex + 136) % 136);
        // The back end sits one stack (two tiles) before the break, wrapping as well. Example: a
        // front of 0 gives a back of 134.
        wallRenderer.backIndex = (short) ((wallRenderer.frontIndex + 136 - 2) % 136);
        wallRenderer.startIndex = wallRenderer.frontIndex;
        // startIndex keeps the break point. The draw position then moves 52 tiles on (4 seats of
        // 13), past the tiles handed out at the deal.
        wallRenderer.frontIndex = (short) ((wallRenderer.frontIndex + 52) % 136);
      }

      // In background mode the wall is built here in a blocking loop rather than once per frame in
      // draw. The loop ends only when onStackUpdated clears roundStarted.
      while ((this.state.autoPlay) && (this.state.roundStarted)) {
        this.state.tileRenderer.updateStack(this.state.wallRenderer.tiles);
      }
    }
    catch (Exception e)
    {
      Logger.log(new StringBuilder("gameBegin err:").append(e.toString()).toString());

      // On failure the round is still marked started and the sound still plays, so the wall build
      // below runs anyway.
      this.state.roundStarted = true;
      this.connection.playSound((short) 289);

      while ((this.state.autoPlay) && (this.state.roundStarted))
        this.state.tileRenderer.updateStack(this.state.wallRenderer.tiles);
    }
  }

  @Override
  public final void sendUserRequest(byte value)
  {
    Packet packet = new Packet();
    packet.header = -1;
    packet.length = 12;
    packet.mainCmd = 1;
    packet.subCmd = 32;
    // Body layout: user id as little-endian int in bytes 0-3, request value in byte 4. Length: 12
    // + 4 + 1 = 17.
    packet.body = ByteUtils.writeIntLE(packet.body, 0, Match.USERID);
    packet.length += 4;
    packet.body[4] = value;
    packet.length++;
    this.connection.sendMessage(ByteUtils.pack(packet));
  }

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
   * Dispatches on main command bCmd and sub command value. Any exception is logged and swallowed,
   * so a malformed packet drops the rest of that message only.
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
          GameState gs = this.state;
          if (gs.historyLog != null) {
            MatchInfo info = gs.historyLog;
            byte curPhase = data[0];
            byte totalPhase = data[1];
            byte phaseType = data[2];
            String phaseName = ByteUtils.readString(data, 3, data.length - 3);
            info.curPhase = curPhase;
            info.totalPhase = totalPhase;
            info.score = phaseType;
            info.name = phaseName;
            Logger.log("curPhase=" + info.curPhase + " totalPhase=" + info.totalPhase
                + " curPhaseType=" + info.score + " curPhaseName" + info.name);
          }
          if (gs.matchRuleButton != null) {
            gs.matchRuleButton.setMatchTip(gs.historyLog.name);
          }
          break;
        }
        case 5:
          if (this.turnTimer != null) {
            this.turnTimer.cancelTimer();
          }
          if (this.state.matchRuleButton != null) {
            this.state.matchRuleButton.infoLines[2] = "倒计时:0秒";
          }
          MessageHandler.getPrize(data, this.state);
          MatchInfoPanel.getInstance().updateLeftTime(-1);
          Logger.log(new StringBuilder("1-5自己的昵称：").append(this.state.handRenderer.tables[0].nickname).toString());
          // Only the top three ranking entries are checked. Empty names are skipped, and a match
          // with the own nickname sends the 10-17 message once per matching entry.
          for (byte j_4 = (byte) 0; j_4 < 3; j_4 = (byte) (j_4 + 1))
          {
            if (this.state.tileSorter.ranking != null && this.state.tileSorter.ranking[j_4].nickname.compareTo("") != 0
                && this.state.handRenderer.tables[0].nickname.compareTo(this.state.tileSorter.ranking[j_4].nickname) == 0) {
              Logger.log(new StringBuilder("1-5是否发送10-17，前三名的昵称：").append(this.state.tileSorter.ranking[j_4].nickname).toString());
              Packet packet = new Packet();
              packet.header = -1;
              packet.length = 12;
              packet.mainCmd = 10;
              packet.subCmd = 17;
              // Body layout: match id in bytes 0-3 and match index in bytes 4-7, both
              // little-endian. Length: 12 + 8 = 20.
              packet.body = ByteUtils.writeIntLE(packet.body, 0, Match.MATCHID);
              packet.body = ByteUtils.writeIntLE(packet.body, 4, Match.MATCHINDEX);
              packet.length += 8;
              Logger.log("SendOvermatchMsg Match.MATCHID: " + Match.MATCHID + "Match.MATCHINDEX: " + Match.MATCHINDEX);
              this.connection.sendMessage(ByteUtils.pack(packet));
            }
          }
          break;
        case 6:
        {
          GameState gs = this.state;
          if (gs.historyLog != null) {
            gs.historyLog.gameBaseNum = ByteUtils.readIntLE(data, 0);
            gs.historyLog.needLeastJiFen = ByteUtils.readIntLE(data, 4);
            Logger.log("gameBaseNum=" + gs.historyLog.gameBaseNum + " needLeastJiFen=" + gs.historyLog.needLeastJiFen);
          }
          MatchInfoPanel.getInstance().updateBaseNum(ByteUtils.readIntLE(data, 0));
          break;
        }
        case 7:
        {
          this.state.reset();
          GameState gs = this.state;
          try {
            if (gs.historyLog != null && gs.matchOverlay != null) {
              gs.matchOverlay.infoText = gs.historyLog.name + "|";
              gs.matchOverlay.infoText += "全场排名:" + gs.handRenderer.tables[0].rankText + "|";
              gs.matchOverlay.infoText += "当前分数:" + gs.handRenderer.tables[0].totalScore + "|";
              int limitCount = ByteUtils.readIntLE(data, 0);
              // Layout: bytes 0-3 are one count, 4-7 another, 8-9 the remaining tables, 10 onward
              // the tip text. The labels given to the two counts depend on the phase type stored
              // in historyLog.score (1, 2 or 3).
              int promoteCount = ByteUtils.readIntLE(data, 4);
              gs.matchOverlay.remainTables = ByteUtils.readShortLE(data, 8);
              gs.matchOverlay.tipText = ByteUtils.readString(data, 10, data.length - 10);
              if (gs.historyLog.score == 1) {
                gs.matchOverlay.infoText += "晋级人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "截止人数:" + limitCount + "|";
              } else if (gs.historyLog.score == 2) {
                gs.matchOverlay.infoText += "晋级人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "当前参赛人数:" + limitCount + "|";
              } else if (gs.historyLog.score == 3) {
                gs.matchOverlay.infoText += "末位淘汰人数:" + promoteCount + "|";
                gs.matchOverlay.infoText += "总人数:" + limitCount + "|";
              }
              gs.matchOverlay.infoText += "还剩桌数:";
              // Sets the overlay's current mode again so it picks up the new text.
              gs.matchOverlay.setMode(gs.matchOverlay.mode);
            }
          } catch (Exception e) {
            Logger.log("Exception err in dealMsg7 " + e.toString());
            // On failure the overlay falls back to mode 0.
            gs.matchOverlay.setMode((byte) 0);
          }
          this.turnTimer.cancelTimer();
          break;
        }
        case 8:
          this.state.reset();
          if (this.state.matchOverlay != null) {
            this.state.matchOverlay.setMode(this.state.matchOverlay.modeWaitDeal);
          }
          if (this.state.panelRenderer != null) {
            this.state.panelRenderer.active = false;
          }
          break;
        case 9:
          this.turnTimer.cancelTimer();
          showSysTip("比赛开始了");
          if (this.state.matchOverlay != null) {
            this.state.matchOverlay.setMode((byte) 0);
            this.state.matchOverlay.titleOffset++;
          }
          break;
        case 10:
          if (this.state.seatState != null) {
            this.state.seatState.seat = -1;
          }
          this.turnTimer.startStepping(40, 5);
          break;
        case 11:
          showSysTip(ByteUtils.readString(data, 0, data.length));
          break;
        case 12:
          MessageHandler.getPlayerInfo(data, this.state);
          break;
        case 13:
        {
          GameState gs = this.state;
          byte seatIndex = ByteUtils.mapLevel(data[0]);
          // The score is sent as a magnitude with a sign byte at offset 5, where 1 means negative.
          // The rank follows at offset 6. Example: magnitude 300 with a sign byte of 1 gives -300.
          long score = ByteUtils.readIntLE(data, 1);
          if (data[5] == 1) {
            score *= -1L;
          }
          int rank = ByteUtils.readIntLE(data, 6);
          Logger.log("玩家信息--seatindex=" + seatIndex + " userID= ucoin=" + score);
          if (seatIndex >= 0 && seatIndex <= 3) {
            gs.handRenderer.tables[seatIndex].totalScore = score;
            // A player count of 0 (set only by 1-15) means the total is unknown, so only the place
            // is shown. Otherwise the text reads like "3/120".
            if (gs.historyLog.playerCount == 0) {
              gs.handRenderer.tables[seatIndex].rankText = "第" + rank + "名";
            } else {
              gs.handRenderer.tables[seatIndex].rankText = rank + "/" + gs.historyLog.playerCount;
            }
          }
          break;
        }
        case 14:
        {
          short i_9 = ByteUtils.readShortLE(data, 0);

          // When the short at offset 2 equals 1, the ranking array is rebuilt with the size from
          // offset 0 and every slot is filled, so getSortList can write into the entries.
          // Otherwise the existing array is reused.
          if (ByteUtils.readShortLE(data, 2) == 1) {
            if (this.state.tileSorter.ranking == null) {
              this.state.tileSorter.ranking = new RankEntry[i_9];
            }
            else {
              this.state.tileSorter.ranking = null;
              this.state.tileSorter.ranking = new RankEntry[i_9];
            }

            short entryCount = ByteUtils.readShortLE(data, 0);
            for (short k = 0; k < entryCount; k = (short) (k + 1)) {
              this.state.tileSorter.ranking[k] = new RankEntry();
            }
          }

          MessageHandler.getSortList(data, this.state);
          MatchInfoPanel.getInstance().updateSortList(this.state.tileSorter.ranking);
          break;
        }
        case 15:
        {
          PlayerTable self = this.state.handRenderer.tables[0];
          MatchInfo info = this.state.historyLog;
          int score = ByteUtils.readIntLE(data, 0);
          // Same sign convention as 1-13: byte 4 equal to 1 negates the score.
          int signedScore = data[4] == 1 ? score * -1 : score;
          int rank = ByteUtils.readIntLE(data, 5);
          int total = ByteUtils.readIntLE(data, 9);
          self.totalScore = signedScore;
          self.rankText = rank + "/" + total;
          info.playerCount = total;
          MatchInfoPanel.getInstance().updateTotalNum(ByteUtils.readIntLE(data, 9));
          break;
        }
        case 16:
          if (this.state.panelRenderer != null) {
            TrustshipPanel panel = this.state.panelRenderer;

            // Only a first byte of 0 changes the panel. A second byte of 1 turns trusteeship on;
            // any other value turns it off.
            if (data[0] == 0) {
              byte isTuoguan = data[1];
              Logger.log(new StringBuilder("trustsship---dealmsg---type=").append(isTuoguan).append(" seat=").append(data[0]).toString());
              if (isTuoguan == 1) {
                panel.active = true;
              }
              else panel.active = false;
            }
          }
          break;
        case 19:
          MessageHandler.updatePrizeList(data, this.state);
          MatchInfoPanel.getInstance().updatePrizeList(this.state.tileSorter.prizes);
          break;
        case 21:
          showSysTip(ByteUtils.readString(data, 4, data.length - 4));
          break;
        case 22:
        {
          int i_10 = ByteUtils.readIntLE(data, 0);

          if (this.state.matchRuleButton != null) {
            this.state.matchRuleButton.setLeftTime(i_10);
          }

          this.state.matchTimeSet = true;
          Logger.log("1-22 time=" + i_10 + " time00=" + ByteUtils.formatDuration(i_10, true));
          MatchInfoPanel.getInstance().updateLeftTime(ByteUtils.readIntLE(data, 0));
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

          // Layout: byte 0 is the phase type and the name starts at byte 3. Fields then sit at
          // fixed offsets after the name. Example: nameLength 10 puts base at 13, left time at 21
          // and total at 25; bytes 17-20 are not read.
          int nameLength = ByteUtils.findStringLength(data, 3);
          this.state.historyLog.score = data[0];
          this.state.historyLog.name = ByteUtils.readString(data, 3, nameLength - 1);
          int gameBaseNum = ByteUtils.readIntLE(data, nameLength + 3);
          int leftTime = ByteUtils.readIntLE(data, nameLength + 11);
          int totalNum = ByteUtils.readIntLE(data, nameLength + 15);

          if (this.state.matchRuleButton != null) {
            MatchRuleButton rule = this.state.matchRuleButton;
            // Decremented so the tip is read with the same length as the name at the line above.
            nameLength--;
            rule.setMatchTip(ByteUtils.readString(data, 3, nameLength));
          }

          if (this.state.panelRenderer != null) {
            this.state.panelRenderer.active = false;
          }
          MatchInfoPanel.getInstance().updateBaseNum(gameBaseNum);
          MatchInfoPanel.getInstance().updateLeftTime(leftTime);
          MatchInfoPanel.getInstance().updateTotalNum(totalNum);
          break;
        }
        case 250:
          if (this.state.backgroundRenderer != null) {
            ChatBubble bubble = this.state.backgroundRenderer;
            GameState gs = this.state;
            // Phrase numbers on the wire start at 1, so 1..20 map to entries 0..19. Anything else
            // is ignored.
            byte phraseIndex = (byte) (data[1] - 1);
            if (phraseIndex >= 0 && phraseIndex <= 19) {
              bubble.text = GameConfig.chatPhrases[phraseIndex];
              // Seat 0 is the local player, whose lines are labelled without a nickname.
              if (ByteUtils.mapLevel(data[0]) != 0) {
                bubble.lastText = bubble.lastText + gs.handRenderer.tables[ByteUtils.mapLevel(data[0])].nickname
                    + "说:" + bubble.text + "\n";
              } else {
                bubble.lastText = bubble.lastText + "您说:" + bubble.text + "\n";
              }
              ChatView.getInstance().showText(bubble.lastText);
              gs.backgroundRenderer.showing = true;
              gs.backgroundRenderer.showTime = System.currentTimeMillis();
              switch (ByteUtils.mapLevel(data[0])) {
              case 0:
                bubble.icon.x = bubble.seat0X;
                bubble.icon.y = bubble.seat0Y;
                break;
              case 1:
                bubble.icon.x = bubble.seat1X;
                bubble.icon.y = bubble.seat1Y;
                break;
              case 2:
                bubble.icon.x = bubble.seat2X;
                bubble.icon.y = bubble.seat2Y;
                break;
              case 3:
                bubble.icon.x = bubble.seat3X;
                bubble.icon.y = bubble.seat3Y;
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
          if (this.turnTimer != null) {
            this.turnTimer.reset();
          }
          if (this.state.tableRenderer != null) {
            this.state.tableRenderer.visible = false;
          }
          this.msgHandler.dealDrawCards(data, this.state.handRenderer.tables, this.mahjongActions);
          break;

        case 2:
          this.msgHandler.dealSeatDice(data, this.state);
          break;

        case 3:
        {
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

          // Blocks the calling thread in 20 ms steps until onStackGiveDone clears cursorBusy, so a
          // drawn tile is not applied while the deal is still running.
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
            // Math.random() * 1000 lies in 0..999. After clamping the delay is 500 to 800 ms: 500
            // half the time, 800 for values above 800.
            if ((-1 != this.state.currentSeat) && (this.state.flowerRenderer.started)) {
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

            byte seatIndex = ByteUtils.mapLevel(data[0]);
            short card = ByteUtils.readShortLE(data, 2);
            Logger.log(new StringBuilder("8-3 发一张牌：card=").append(card).append(" seatindex=").append(seatIndex).toString());
            // An out-of-range seat is only logged; the draw is still applied.
            if ((seatIndex < 0) || (seatIndex > 3)) {
              Logger.log(new StringBuilder("8-3 发一张牌座位号出错：seatindex=").append(seatIndex).toString());
            }

            this.state.wallRenderer.setDrawMode(data[1], this.state.laiziLayout);

            this.mahjongActions.drawTile(seatIndex, this.state, card, indicator);

            Logger.log(new StringBuilder("jiepai player0.inhandcount=").append(this.state.handRenderer.tables[0].handCount).toString());
            // The own hand is sorted once it reaches 13 tiles, using the current laizi and laizipi
            // values.
            if ((seatIndex == 0) && (this.state.handRenderer.tables[0].handCount == 13))
              MahjongActions.sortHand(this.state.handRenderer.tables[0], this.state.laiziLayout.laizi.getValue(), this.state.laiziLayout.laizipi.getValue());
          }
          catch (Exception e) {
            Logger.log("jiepai err:" + e.toString());
          }
          break;
        }
        case 4:
          this.keyController.keyFocus = 0;
          this.turnTimer.reset();

          // Only operations offered to the own seat are handled. Their index is kept for the
          // reply.
          if (ByteUtils.mapLevel(data[0]) == 0) {
            this.currOperIndex = data[3];
            Logger.log("8-4 CurrOperIndex=" + this.currOperIndex);

            MessageHandler.dealOperation(data, this.state, this.keyController);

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
          this.state.animationRenderer.enabled = false;
          short p[] = new short[3];

          short valuelx = ByteUtils.readShortLE(data, 2);

          byte paiNum = data[4];
          Logger.log(new StringBuilder("8-5 --> valuelx=").append(valuelx).append(" paiNum=").append(paiNum).toString());

          // p holds at most three tiles. A larger count is rejected before the loop would run past
          // it. Tiles are read at offsets 5, 7 and 9.
          if (paiNum > 3) {
            Logger.log("倒铺出错咯~~");
            break;
          }
          for (byte m = 0; m < paiNum; m = (byte) (m + 1)) {
            p[m] = ByteUtils.readShortLE(data, m * 2 + 5);
          }
          Logger.log(new StringBuilder("8-5 daopu-->seatindex=").append(ByteUtils.mapLevel(data[0])).append(" lx=").append(valuelx).append(" p0=").append(p[0]).append(" p1=").append(p[1]).append(" p2=").append(p[2]).toString());

          this.mahjongActions.handleOption(ByteUtils.mapLevel(data[0]), this.state, valuelx, p);

          byte seat = ByteUtils.mapLevel(data[0]);
          PlayerTable table = this.state.handRenderer.tables[seat];

          // Each meld type has two sound ids, chosen by whether the seat's role is 0.
          switch (valuelx) {
          case 8:
            if (table.role == 0) {
              this.connection.playSound((short) 257);
              break;
            }
            this.connection.playSound((short) 513);
            break;
          case 16:
          case 32:
          case 64:
            if (table.role == 0) {
              this.connection.playSound((short) 258);
              break;
            }
            this.connection.playSound((short) 514);
            break;
          case 128:
            if (table.role == 0) {
              this.connection.playSound((short) 262);
              break;
            }
            this.connection.playSound((short) 518);
            break;
          default:
            break;
          }

          // An own meld always clears key state. Another seat's meld clears it only when no hand
          // tile is selected.
          if (ByteUtils.mapLevel(data[0]) == 0) {
            Logger.log("自己吃碰杠操作");
            this.keyController.resetAfterRevert();
            break;
          }
          if ((ByteUtils.mapLevel(data[0]) != 0) && (-1 == this.keyController.getMjIndex2())) {
            Logger.log("别人吃碰杠操作");
            this.keyController.resetAfterRevert();
          }
          break;
        }
        case 7:
        {
          this.turnTimer.reset();
          this.state.tableRenderer.visible = false;
          this.state.seatState.seat = -1;

          GameState gs = this.state;
          short card = ByteUtils.readShortLE(data, 1);
          byte seatIndex = ByteUtils.mapLevel(data[0]);
          gs.flowerRenderer.cardImage.setFlags(card);
          gs.currentSeat = seatIndex;
          Logger.log("8-7---处理出牌指令:牌值为  mj  = " + card + "  座位号为:" + seatIndex);
          gs.canOutMj = false;
          gs.animationRenderer.enabled = false;

          if (ByteUtils.mapLevel(data[0]) == 0) {
            Logger.log(new StringBuilder("case 2 :手牌数目1： ").append(this.state.handRenderer.tables[0].handCount).toString());
            this.keyController.onBeforeDiscard();
          }

          // The low byte of the card is both the tile passed to outCard and the sound id. A seat
          // whose role is not 0 adds 768. Example: low byte 21 plays 21 or 789.
          int flags = (short) (ByteUtils.readShortLE(data, 1) & 0xFF);
          this.mahjongActions.outCard(ByteUtils.mapLevel(data[0]), (short) flags, this.state);

          if (ByteUtils.mapLevel(data[0]) == 0) {
            Logger.log(new StringBuilder("case 2 :手牌数目2： ").append(this.state.handRenderer.tables[0].handCount).toString());
            this.keyController.onAfterDiscard();
          }

          Logger.log("role = " + this.state.handRenderer.tables[ByteUtils.mapLevel(data[0])].role + " mjvalue=" + flags);

          if (this.state.handRenderer.tables[ByteUtils.mapLevel(data[0])].role == 0) {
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
          this.keyController.beginShowRemaining();
          if (this.state.gameTiles == null) {
            // Allocated on first use as 4 seats by 15 tiles and kept for later rounds.
            this.state.gameTiles = new short[4][15];
          }
          byte seatIndex = ByteUtils.mapLevel(data[0]);
          this.mahjongActions.showRemainingTiles(seatIndex, data, this.state);
          this.keyController.endShowRemaining();
          break;
        }
        case 9:
        {
          if (this.state.laiziLayout != null)
          {
            LaiziLayout layout = this.state.laiziLayout;
            short i_5 = ByteUtils.readShortLE(data, 0);
            short j_3 = ByteUtils.readShortLE(data, 2);
            // Only the low byte of each short is used as the tile value.
            short laiziValue = (short) (i_5 & 0xFF);
            short laizipiValue = (short) (j_3 & 0xFF);

            layout.laizi.setFlags(laiziValue);
            layout.laizipi.setFlags(laizipiValue);
            layout.wallLaizipi.setFlags(laizipiValue);
            int l2 = this.mahjongActions.getTileRid(laiziValue);
            layout.laizi.resId = l2;
            int l3 = this.mahjongActions.getTileRid(laizipiValue);
            layout.laizipi.resId = l3;
            layout.laizi.visible = true;
          }

          MahjongActions.sortHand(this.state.handRenderer.tables[0], this.state.laiziLayout.laizi.getValue(), this.state.laiziLayout.laizipi.getValue());
          this.state.wallRenderer.moveTileBack(this.mahjongActions, this.state.aiPlayer, this.state.laiziLayout, this.state.cursorRenderer);
          break;
        }
        case 11:
          this.state.panelRenderer.active = false;

          // Any previous results view is released first, so a fresh one is always built below.
          if (this.settlementView != null) {
            this.settlementView.release();
            this.settlementView = null;
          }
          if (this.settlementView == null) {
            Logger.log("黄庄1");
            this.settlementView = new ResultsView(this.context, this.state.handRenderer.tables);
            Logger.log("黄庄2");
            this.keyController.setScoreBoard(this.settlementView);
            Logger.log("黄庄3");
          }

          this.settlementView.drawGame = true;
          this.settlementView.visible = true;

          this.keyController.onGameOverFocus();
          break;

        case 12:
          if (data[0] != 0) {
            Logger.log(new StringBuilder("8-12 座位号错误  seat=").append(data[0]).toString());
          }

          this.currOperIndex = data[1];

          if (this.state.effectRenderer != null)
          {
            this.state.effectRenderer.showOptions(data, this.keyController);
          }
          // Timer type 50 uses the step count from byte 3. If it runs out, onStepFinished sends a
          // check of 0.
          this.turnTimer.startStepping(50, data[3]);

          this.state.tableRenderer.visible = true;
          showNotice(data[0]);
          break;

        case 13:
          if (this.state.effectRenderer != null)
          {
            byte t = ByteUtils.mapLevel(data[0]);

            switch (data[1]) {
            case 1:
              TipManager.getInstance().showMessage((byte) 1, t);
              break;
            case 2:
              Logger.log("dealmsg13 seatindex: " + t);
              TipManager.getInstance().showMessage((byte) 2, t);
              break;
            case 3:
              TipManager.getInstance().showMessage((byte) 3, t);
              break;
            default:
              break;
            }
          }
          break;

        case 18:
        {
          this.state.panelRenderer.active = false;
          Logger.log("8-18 算分");

          if (this.settlementView != null) {
            this.settlementView.release();
            this.settlementView = null;
          }
          if (this.settlementView == null) {
            this.settlementView = new ResultsView(this.context, this.state.handRenderer.tables);
            this.keyController.setScoreBoard(this.settlementView);
          }

          // The player count sits after a block of data[0] two-byte items. Example: data[0] = 3
          // puts it at index 7. Only 0..4 are accepted.
          short i_8 = (short) data[data[0] * 2 + 1];
          if ((i_8 < 0) || (i_8 > 4)) {
            Logger.log(new StringBuilder("8-18发送玩家数目出错：playerNum=").append(i_8).toString());
            break;
          }
          this.settlementView.parse(data);
          for (byte l = 0; l < i_8; l = (byte) (l + 1)) {
            // The round score is added to each seat's running total.
            this.state.handRenderer.tables[l].totalScore += this.settlementView.players[l].score;
            Logger.log("8-18drawZhanji--[" + l + "].deFen=" + this.settlementView.players[l].score);
          }

          this.settlementView.visible = true;
          this.keyController.onGameOverFocus();

          if (this.state.autoPlay) this.connection.showNotification("游戏结束了...");
          break;
        }
        case 81:
          Logger.log(new StringBuilder("81号指令手牌麻将索引：").append(this.keyController.getMjIndex2()).toString());

          this.keyController.endShowRemaining();
          this.keyController.setGamingState();

          this.state.reset();
          this.state.paused = false;

          this.msgHandler.resumeGame(data, this.state, this.mahjongActions);
          break;

        case 82:
          MessageHandler.resumeGameCard(data, this.state, this.mahjongActions);

          this.keyController.resetAfterRevert();
          break;

        case 83:
          this.msgHandler.resumeGameState(data, this.state);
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

  public final void onInitDesk(int num, boolean flag)
  {
    Logger.log("init dmdesk flag=" + flag + " lefttime=" + num);
    // The overlay countdown starts only when flag is false.
    if ((!flag) && (this.state != null))
      if (this.state.matchOverlay != null)
        this.state.matchOverlay.startCountdown(num);
  }

  public final void setConnection(GameMessenger connection)
  {
    this.connection = connection;
  }

  public final void draw(Canvas c) {
    try {
      if (this.renderer != null)
      {
        // The scale matrix is set before any layer is drawn, so all coordinates are in design
        // space.
        c.setMatrix(this.state.scaleMatrix);
        c.setDrawFilter(this.drawFilter);

        GameState gs = this.state;
        if ((gs != null) && (gs.menuRenderer != null)) {
          gs.menuRenderer.draw(c);
        }
        if ((gs != null) && (gs.dialogManager != null)) {
          gs.dialogManager.draw(c);
        }
        if (gs.handRenderer != null) {
          gs.handRenderer.draw(c, this.keyController);
        }

        // In the foreground the wall advances one step per drawn frame. Background mode advances
        // it in gameBegin instead.
        if (gs.roundStarted && !gs.autoPlay && gs.wallRenderer != null && gs.wallRenderer.tiles != null) {
          gs.tileRenderer.updateStack(gs.wallRenderer.tiles);
        }
        if (gs.wallRenderer != null && gs.wallRenderer.tiles != null) {
          Tile[] tiles = gs.wallRenderer.tiles;
          Matrix ma = gs.scaleMatrix;
          try
          {
            c.save();
            c.setMatrix(ma);
            // The 136 wall tiles are painted as four runs of 34. Anything drawn later covers what
            // was drawn earlier, so this run order and the direction inside each run decide how
            // tiles overlap.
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
            // In this run each pair is painted odd index first, then even, so the even tile of a
            // stack lies on top.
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

            // After a failure the canvas matrix is reset to identity scale, so the next drawing is
            // not left with a half-applied transform.
            Matrix m = new Matrix();
            m.setScale(1.0F, 1.0F);
            c.setMatrix(m);
          }
        }
        if (gs.cursorBusy) {
          gs.tileRenderer.giveStack(gs,
            gs.aiPlayer.phase,
            gs.wallRenderer.tiles,
            gs.handRenderer.tables);
        }

        if (gs.scoreRenderer != null) {
          CompassRenderer sr = gs.scoreRenderer;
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

        if ((gs != null) && (gs.flowerRenderer != null)) {
          OutCardRenderer flowerRenderer = gs.flowerRenderer;
          if (flowerRenderer.started) {
            HandTile outCard = flowerRenderer.cardImage;
            FrameAnimation votResult = flowerRenderer.animator;
            try {
              // The out-card animation advances one frame per frameDelay. Frames stop after index
              // 5, while the card itself keeps being drawn.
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
        if (gs.laiziLayout != null) {
          LaiziLayout lr = gs.laiziLayout;
          Matrix seatMatrix = gs.scaleMatrix;
          if (lr.visible) {
            try {
              if ((lr.laizi != null) && (lr.laizi.visible)) {
                if (lr.frame != null) {
                  lr.frame.draw(c);
                }
                if (lr.laizi != null) {
                  lr.laizi.draw(c);
                }
                if (lr.laizipi != null) {
                  lr.laizipi.draw(c);
                }
              }
            }
            catch (Exception e) {
              Logger.log(new StringBuilder("Exception in drawLaizi err:").append(e.toString()).toString());
            }
            try
            {
              if (lr.wallLaizipi != null) {
                c.save();
                c.setMatrix(seatMatrix);
                lr.wallLaizipi.draw(c);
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
          GangChooser ge = gs.playerRenderer;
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
        TipManager.getInstance().draw(c, this.state);

        DirectionIndicator vd = this.directionIndicator;
        // A seat of -1 hides the direction arrow; 1-10 and 8-7 set it.
        if ((gs.seatState != null) && (vd != null)) {
          SeatState seatState = gs.seatState;
          if (seatState.seat >= 0) {
            vd.drawDirect(c, seatState.seat);
          }
        }

        if (gs.tableRenderer != null) {
          TimerDisplay tr = gs.tableRenderer;
          Matrix m = gs.scaleMatrix;
          if (tr.visible) {
            c.save();
            c.setMatrix(m);
            try {
              Paint paint = new Paint();
              paint.setTextSize(46.0F);
              paint.setColor(-16776961);
              paint.setFlags(1);
              c.drawBitmap(tr.background, tr.timeLeft, tr.timeTop, null);
              // Values under 10 are zero-padded to two digits, and under 5 the colour switches
              // from blue to red. Example: 7 is drawn as "07" in blue.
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

        if ((this.settlementView != null) &&
          (this.settlementView.visible))
        {
          this.settlementView.draw(c);

          if (this.settlementView.detail != null)
            this.settlementView.drawDetail(c);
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

      switch (motionEvent.getAction())
      {
      case 0:
        Logger.log("dealTouchDownEvent");
        if (this.state.matchRuleButton != null) {
          MatchRuleButton rule = this.state.matchRuleButton;
          Logger.log("touchdown in dmrule");
          Rect rect = new Rect();
          // The rule button's hit area is 180,0 to 335,54 in touch coordinates. The same rectangle
          // is used on down, move and up, so a press only opens the rules if it is released
          // inside.
          rect.set(180, 0, 335, 54);
          if (rect.contains((int) f1, (int) f2)) {
            rule.pressed = true;
            rule.button.setState((byte) 1);
          }
        }
        if ((this.state.panelRenderer != null) && (this.state.panelRenderer.active)) {
          this.state.panelRenderer.onTouchDown((int) f1, (int) f2);
          break;
        }
        // A press below the lifted-tile line goes to hand selection and reaches none of the button
        // layers.
        if (f2 > this.state.cutLine - GameConfig.liftOffset) {
          selectTile(f1, f2);
          break;
        }
        // The previously lifted tile is lowered only if its index is in the 0..13 hand range. -1
        // means nothing was lifted.
        if ((this.state.lastDiscard >= 0) && (this.state.lastDiscard < 14))
          ((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;

        this.state.lastDiscard = (byte) -1;
        // 0 means no press Y is recorded. The swipe check on release tests for it.
        this.state.selectedTile = 0;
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
          // A release counts only within 5000 ms of the press. Later releases just clear the
          // selection.
          if (System.currentTimeMillis() - this.state.startTime <= 5000L)
          {
            Logger.log(new StringBuilder("touchUpInMJ111 last_touchmj_index=").append(this.state.lastDiscard).toString());

            if (MahjongActions.isPointInTile((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard), f1, f2)) {
              Logger.log("touchUpInMJ222");
              if (((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y == this.state.cutLine - GameConfig.liftOffset)
              {
                if (f2 > this.state.selectedTile + 20)
                {
                  ((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
                }
                else {
                  Logger.log("touchUpInMJ444" + " canoutmj=" + this.state.canOutMj + " last_touchmj_index=" + this.state.lastDiscard);
                  // A discard needs both the server's permission (canOutMj) and a hand of 3n + 2
                  // tiles. On every discard path the pass is sent before the discard.
                  if ((this.state.canOutMj) && ((this.state.handRenderer.tables[0].handCount - 2) % 3 == 0)) {
                    Logger.log("touchevent can outmj");

                    this.state.lastAction = this.state.lastDiscard;
                    sendPass();
                    sendOutCard(((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).getFlags());
                    this.state.animationRenderer.enabled = false;
                    this.turnTimer.cancelTimer();
                    this.state.tableRenderer.visible = false;
                    this.state.canOutMj = false;
                  }
                }
              }
            }
            else if ((f2 < this.state.selectedTile - 40) && (this.state.selectedTile != 0))
            {
              if ((this.state.canOutMj) && ((this.state.handRenderer.tables[0].handCount - 2) % 3 == 0)) {
                this.state.lastAction = this.state.lastDiscard;
                sendPass();
                sendOutCard(((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).getFlags());
                this.state.animationRenderer.enabled = false;
                this.turnTimer.cancelTimer();
                this.state.tableRenderer.visible = false;
                this.state.canOutMj = false;
              }
              else {
                ((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
              }
            }
            else if (f2 > this.state.selectedTile + 20) {
              Logger.log("else");
              ((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y = this.state.cutLine;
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
              MatchInfoPanel.getInstance().showMatchRule();
            }
            rule.pressed = false;
            rule.button.setState((byte) 0);
          }
        }
        break;
      case 2:
        // Selection follows the finger only while no discard is possible. When a discard is
        // allowed the raised tile stays put, so a swipe up can still discard it.
        if ((this.state.lastDiscard != -1) &&
          ((this.state.handRenderer.tables[0].handCount - 2) % 3 != 0 || !this.state.canOutMj))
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
          GangChooser chooser = this.state.playerRenderer;
          int touchX = (int) f1;
          int touchY = (int) f2;
          Logger.log("showgang---ontouchmove---selectGang = " + chooser.selectedGang);
          if (-1 != chooser.selectedGang && chooser.visible) {
            HandTile tile = (HandTile) chooser.gangs.get(chooser.selectedGang);
            Rect rect = new Rect();
            rect.set(tile.x, tile.y, tile.x + tile.width, tile.height + tile.y);
            if (!rect.contains(touchX, touchY)) {
              chooser.selectedGang = -1;
            }
          }
        }
        if (this.state.matchRuleButton != null) {
          MatchRuleButton rule = this.state.matchRuleButton;
          Rect rect = new Rect();
          rect.set(180, 0, 335, 54);
          // Moving out of the rule area cancels the press before release.
          if (!rect.contains((int) f1, (int) f2)) {
            rule.pressed = false;
            rule.button.setState((byte) 0);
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
    // -1 means a disabled button was tapped.
    if (-1 == i1)
      Logger.log("点击的按钮处于不可点击状态");
    else {
      switch (i1) {
      // Button ids 8, 9, 16 and 17 send check values 1, 2, 3 and 0. 9 and 17 also clear the tile
      // selection.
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

      if (this.state.effectRenderer != null) {
        this.state.effectRenderer.reset();
      }
      this.turnTimer.reset();
      this.state.tableRenderer.visible = false;
    }
  }

  @Override
  public final void moveCursor(short max, short key)
  {
    Logger.log("showgang---selectGang---mj=" + max + " type=" + key);
    // max is sent as the tile in all three slots and key as the operation code.
    this.connection.sendMessage(PacketBuilder.buildOptMessage(key, this.currOperIndex, max, max, max));
    this.turnTimer.reset();
    this.state.tableRenderer.visible = false;
    this.state.playerRenderer.clear();
  }

  @Override
  public final void startGiveStack()
  {
    // Waits until the wall is not ready, no round is starting and no deal is in progress, then
    // claims cursorBusy. In background mode it deals in a blocking loop; in the foreground draw
    // advances the deal per frame.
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
        this.state.aiPlayer.phase,
        this.state.wallRenderer.tiles,
        this.state.handRenderer.tables);
    }
  }

  @Override
  public final void onStepFinished(byte eventid)
  {
    try
    {
      Logger.log(new StringBuilder("计时器超时! type = ").append(eventid).toString());

      // A timeout acts only while the countdown is on screen; otherwise it is ignored.
      if (this.state.tableRenderer.visible) {
        this.state.lastDiscard = (byte) -1;

        this.state.playerRenderer.clear();
        this.state.animationRenderer.enabled = false;
        this.state.effectRenderer.reset();

        switch (eventid) {
        case 0:
          // Type 0: discard the last hand tile if a discard is allowed and owed, otherwise pass.
          // Type 30 discards whenever one is owed, without checking canOutMj.
          if ((this.state.canOutMj) && (canOutCard()))
          {
            sendPass();
            sendOutCard(((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.handRenderer.tables[0].handCount - 1)).getFlags());
            this.state.canOutMj = false;
            break;
          }
          sendPass();
          break;
        case 30:
          if (canOutCard()) {
            sendPass();
            sendOutCard(((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.handRenderer.tables[0].handCount - 1)).getFlags());
            break;
          }
          sendPass();
          break;
        case 40:
          this.state.reset();

          if (this.settlementView != null) {
            this.keyController.onGameBegin(this.settlementView);
          }
          Thread.sleep(30L);
          break;
        case 50:
          Logger.log("拉庄超时");
          this.connection.sendMessage(PacketBuilder.buildCheckMessage(this.currOperIndex, (byte) 0));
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
    if (-1 == select) {
      Logger.log("点击的按钮处于不可点击状态");
    }
    else if (this.state.animationRenderer.enabled) {
      this.state.animationRenderer.enabled = false;

      switch (select) {
      case 2:
      {
        this.state.canOutMj = false;
        this.turnTimer.cancelTimer();
        this.state.tableRenderer.visible = false;
        short id = this.state.flowerRenderer.cardImage.getValue();
        PlayerTable table = this.state.handRenderer.tables[0];

        // A pung needs two copies of the discarded tile in hand. Otherwise a pass is sent instead.
        if (MahjongActions.hasAtLeastTwo(id, table)) {
          short optionflag = this.state.flowerRenderer.cardImage.getFlags();
          this.connection.sendMessage(PacketBuilder.buildOptMessage((short) 8, this.currOperIndex, optionflag, optionflag, optionflag));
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

        this.connection.sendMessage(PacketBuilder.buildOptMessage((short) 128, this.currOperIndex, (short) 0, (short) 0, (short) 0));
        this.state.animationRenderer.guoButton.onChoice((byte) 2);
        break;
      case 5:
        Logger.log("click pass");
        sendPass();
        // After a pass the countdown keeps running if a discard is still owed.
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
        Logger.log("wallOver " + "initsezhi over " + "initSeziFlag=" + this.state.cursorRenderer.initDone);
        // Blocks in 20 ms steps until the dice are initialised, so the wall is never marked ready
        // first.
        while (!this.state.cursorRenderer.initDone) {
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

      // Ends the blocking wall loops in gameBegin.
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
        if (10 == this.turnTimer.type) {
          // Timer type 10 shows two less than the step counter and never goes below 0. The tick
          // sound plays while the raw step is under 7, which is a shown digit under 5. Example:
          // step 6 shows 04 with a tick.
          this.state.tableRenderer.digit = (byte) (byte1 - 2);
          if (this.state.tableRenderer.digit > 0) {
            if (byte1 < 7)
              this.connection.playSound((short) 290);
          }
          else
            this.state.tableRenderer.digit = (byte) 0;
        }
        else {
          // Other timer types show the step count as is and tick below 5.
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

  /**
   * The parameter shadows the state field. Only value 32 acts, by closing the results view for a
   * new game.
   */
  @Override
  public final void discardTile(short state)
  {
    Logger.log(new StringBuilder("战绩按钮相应事件：").append(state).toString());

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
    // Clearing cursorBusy releases the waits in dealMsg 8-3 and startGiveStack.
    this.keyController.enabled = true;
    this.state.cursorBusy = false;
  }

  @Override
  public final void onRollFinished()
  {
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
    // Key-centre discard of the lifted tile, under the same conditions as a touch discard. The
    // selection is cleared either way.
    if (this.state.lastDiscard != -1) {
      if (((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).y == this.state.cutLine - GameConfig.liftOffset)
      {
        Logger.log("touchKeyCenterInMJ出牌2：" + this.state.canOutMj + " last_touchmj_index=" + this.state.lastDiscard);
        if ((this.state.canOutMj) && ((this.state.handRenderer.tables[0].handCount - 2) % 3 == 0)) {
          Logger.log("touchKeyCenterInMJ出牌3： " + this.state.lastDiscard);

          this.state.lastAction = this.state.lastDiscard;
          sendPass();
          sendOutCard(((HandTile) this.state.handRenderer.tables[0].hand.get(this.state.lastDiscard)).getFlags());
          this.state.animationRenderer.enabled = false;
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
   * Releases timers, views, renderers and state in turn. Nothing is rebuilt afterwards, so the
   * desk cannot be used again.
   */
  public final void destroyDesk() {
    try {
      if (this.turnTimer != null)
      {
        // Type -1 is set before cancelling.
        this.turnTimer.type = -1;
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
        TipManager.getInstance().release();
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
          ChatBubble bubble = gs.backgroundRenderer;
          if (bubble.icon != null) {
            bubble.icon.resId = 0;
            bubble.icon = null;
          }
          gs.backgroundRenderer = null;
        }

        if (gs.wallRenderer != null) {
          gs.wallRenderer.release();
          gs.wallRenderer = null;
        }

        if (gs.seatState != null) {
          gs.seatState = null;
        }

        if (gs.scoreRenderer != null) {
          gs.scoreRenderer.release();
          gs.scoreRenderer = null;
        }

        if (gs.menuRenderer != null) {
          gs.menuRenderer.release();
          gs.menuRenderer = null;
        }

        if (gs.laiziLayout != null) {
          LaiziLayout layout = gs.laiziLayout;
          if (layout.wallLaizipi != null) {
            layout.wallLaizipi.resId = 0;
            layout.wallLaizipi = null;
          }
          if (layout.laizi != null) {
            layout.laizi.resId = 0;
            layout.laizi = null;
          }
          if (layout.laizipi != null) {
            layout.laizipi.resId = 0;
            layout.laizipi = null;
          }
          if (layout.frame != null) {
            layout.frame.resId = 0;
            layout.frame = null;
          }
          gs.laiziLayout = null;
        }

        if (gs.scaleMatrix != null) {
          gs.scaleMatrix = null;
        }

        if (gs.aiPlayer != null) {
          RoundInfo roundInfo = gs.aiPlayer;
          if (roundInfo.codes != null) {
            roundInfo.codes = null;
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

        if (gs.flowerRenderer != null) {
          gs.flowerRenderer.release();
          gs.flowerRenderer = null;
        }

        if (gs.gameTiles != null) {
          gs.gameTiles = null;
        }

        if (gs.playerRenderer != null) {
          gs.playerRenderer.release();
          gs.playerRenderer = null;
        }

        if (gs.tableRenderer != null) {
          TimerDisplay timerDisplay = gs.tableRenderer;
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
        if (gs.historyLog != null) {
          gs.historyLog = null;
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

        PlatformManager.getInstance().release();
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
