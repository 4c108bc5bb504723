/*
 * Decodes byte-array message payloads into the shared GameState and its renderers, one method per
 * message kind, and raises listener callbacks where a new game phase must start. Static methods
 * drive the action buttons, rebuild the table after a reconnection, and keep prize tiers, rankings
 * and player details. Instance methods set up dealer, dice and the opening deal, and need the
 * Context from the constructor and a listener from setListener. A restore takes two calls in
 * order: resumeGameDesk places the wall, the wild cards and the last-out record, then
 * resumeGameCard consumes those fields while it lays out hands, discards and melds.
 */
package app.game.message;

import app.game.overlay.ActionButtons;
import app.game.overlay.TileWall;
import app.game.desk.GameKeyController;
import app.game.view.GameState;
import com.util.Logger;
import app.log.MediaHelper;
import app.mahjong.play.MahjongActions;
import app.model.sprite.FlaggedSprite;
import app.model.sprite.Sprite;
import app.model.table.TableState;
import app.model2.RoundState;
import app.config2.ItemSpec;
import app.prize.ui.PrizeDialog;
import app.render.RenderItem;
import app.table.ShowcaseAnimator;

import android.content.Context;

import java.util.List;

public final class GameMsgHandler {
    
    /**
     * Callback target for phase changes: gameBegin after dealer and dice setup, startGiveStack
     * after the opening deal.
     */
    GameCallback listener;
    /**
     * Used only to pass to flowerRenderer.updateDealer in the three dealer-setup methods.
     */
    Context context;

    public GameMsgHandler(Context context) {
        this.context = context;
    }

    /**
     * Payload: data[0] raw seat, data[1..2] operation bits, data[4] a digit for the table
     * renderer. Every button is first reset to index 2 and flagged, and buttons come back only
     * when the mapped seat is 0. The discard permission and lastDiscard are updated whatever the
     * seat is.
     */
    public static void dealOperation(byte[] data, GameState gameState, GameKeyController gameKeyController) {
        if (gameState.animationRenderer != null) {
            ActionButtons buttonrules = gameState.animationRenderer;
            for (byte index = 0; index < buttonrules.buttons.size(); index++) {
                ((RenderItem) buttonrules.buttons.get(index)).setIndex((byte) 2);
                ((RenderItem) buttonrules.buttons.get(index)).setFlagged(true);
            }
            buttonrules.selectedButton = -1;
            // data[0] goes through MediaHelper.mapLevel, and only a result of 0 re-enables
            // buttons. For other seats the buttons stay in the reset state set above.
            byte seat = MediaHelper.mapLevel(data[0]);
            short opCodes = MediaHelper.readShortLE(data, 1);
            if (seat == (byte) 0) {
                Logger.log("dealmsg6-->1111");
                // Stays false when bit 0 is the only set bit, so an offer of the guo button alone
                // leaves the panel hidden.
                boolean exceptPass = false;
                // each bit of the operation code enables one action button
                for (byte bit = (byte) 0; bit < 8; bit = (byte) (bit + 1)) {
                    // Each pass takes the lowest bit and shifts right. Example: opCodes 137
                    // (binary 10001001) sets bits 0, 3 and 7, which enables guo, peng and hu and
                    // adds 3 to mode. Bits 1 and 2 fall to default and enable nothing.
                    short flag = (short) (opCodes % 2);
                    opCodes /= 2;
                    if (1 == flag) {
                        switch (bit) {
                            case 0:
                                buttonrules.guoButton.setIndex((byte) 0);
                                // mode counts offered actions; MahjongDesk resets it to 0 on each
                                // 8-4 before calling here.
                                gameKeyController.mode++;
                                break;
                            case 3:
                                buttonrules.pengButton.setIndex((byte) 0);
                                gameKeyController.mode++;
                                exceptPass = true;
                                break;
                            case 4:
                            // Bits 4, 5 and 6 all light the same gang button, yet mode rises once
                            // for each set bit.
                            case 5:
                            case 6:
                                buttonrules.gangButton.setIndex((byte) 0);
                                gameKeyController.mode++;
                                exceptPass = true;
                                break;
                            case 7:
                                buttonrules.huButton.setIndex((byte) 0);
                                gameKeyController.mode++;
                                exceptPass = true;
                                break;
                            default:
                                break;
                        }
                    }
                }
                Logger.log("dealmsg6-->3333 exceptpass=" + exceptPass);
                // The panel is shown and focus moved through onBeforeDiscard only when at least
                // one non-pass action is offered.
                if (exceptPass) {
                    buttonrules.visible = true;
                    Logger.log("有操作码需要重新定位焦点到操作按钮上面：" + gameKeyController.getMjIndex());
                    gameKeyController.onBeforeDiscard();
                } else {
                    buttonrules.visible = false;
                }
            }
        }
        // A hand of 3n+2 tiles holds one tile more than complete sets and must discard. Example:
        // 14 gives 12 % 3 == 0 and enables discarding, while 13 gives 11 % 3 == 2 and disables it.
        if ((gameState.handRenderer.players[0].handCount - 2) % 3 == 0) {
            gameState.canOutMj = true;
            Logger.log("can outmj");
        } else {
            gameState.canOutMj = false;
            Logger.log("can't outmj");
        }
        // data[4] is read even when the seat mapped to another player, so the payload needs at
        // least five bytes.
        gameState.lastDiscard = -1;
        gameState.tableRenderer.digit = data[4];
    }

    /**
     * Rebuilds every seat's hand, discards and melds from a reconnection snapshot, reading data in
     * sequence with offset as the cursor. Each placed tile also calls tileWall.advanceFront, so
     * the wall front moves past every tile already in play. It relies on resumeGameDesk having set
     * the wall position, both laizi cards, ruleChecker.tileCount and the last-out record.
     */
    public static void resumeGameCard(byte[] data, GameState gameState, MahjongActions mahjongActions) {
        try {
            // Local player section: one count byte, then that many 2-byte tile codes that set
            // flags and images.
            byte handCount = data[0];
            gameState.handRenderer.players[0].handCount = data[0];
            int offset = 1;
            byte handIndex = 0;
            while (handIndex < handCount) {
                short code = MediaHelper.readShortLE(data, offset);
                Logger.log("8-82 player0.inhandmajiong[" + handIndex + "]=" + code);
                ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(handIndex)).setFlags(code);
                ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(handIndex)).resId = mahjongActions.getOwnTileRid(((FlaggedSprite) gameState.handRenderer.players[0].hand.get(handIndex)).getUnsignedFlags());
                ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(handIndex)).visible = true;
                gameState.tileWall.advanceFront();
                handIndex++;
                offset += 2;
            }
            // Sorting uses the flags of both laizi cards, which resumeGameDesk set. The shift
            // below must come after the sort so that it moves whichever tile ends up last.
            MahjongActions.sortHand(gameState.handRenderer.players[0], gameState.menuRenderer.laiziCard.getUnsignedFlags(), gameState.menuRenderer.laiziCard2.getUnsignedFlags());
            // With 3n+2 tiles the last tile is moved 10 to the right so it stands apart from the
            // rest of the hand.
            if ((gameState.handRenderer.players[0].handCount - 2) % 3 == 0) {
                ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(gameState.handRenderer.players[0].handCount - 1)).x += 10;
            }
            // Discard section: a count byte, then 2-byte codes. Only the low byte of each code
            // picks the image, drawn with seat 0 orientation.
            byte outCount = data[offset];
            offset++;
            gameState.handRenderer.players[0].discardCount = outCount;
            Logger.log("8-82 player0.outcount=" + gameState.handRenderer.players[0].discardCount);
            int outIndex = 0;
            while (outIndex < outCount) {
                short code = MediaHelper.readShortLE(data, offset);
                Logger.log("8-82 player0.outmajiong[" + outIndex + "]=" + code);
                ((Sprite) gameState.handRenderer.players[0].discards.get(outIndex)).resId = mahjongActions.getTileRid((short) (code & 255), (byte) 0, gameState.aiPlayer);
                ((Sprite) gameState.handRenderer.players[0].discards.get(outIndex)).visible = true;
                gameState.tileWall.advanceFront();
                outIndex++;
                offset += 2;
            }
            // Meld section: each meld takes 4 bytes. These are a kind byte, one skipped byte and a
            // 2-byte tile code, so offset advances 2 before the code read and 2 after it.
            byte optCount = data[offset];
            gameState.handRenderer.players[0].meldCount = optCount;
            Logger.log("8-82 player0.optCount=" + gameState.handRenderer.players[0].meldCount);
            offset++;
            for (int optIndex = 0; optIndex < optCount; optIndex++) {
                byte kind = data[offset];
                offset += 2;
                short code = MediaHelper.readShortLE(data, offset);
                offset += 2;
                int imageId = mahjongActions.getTileRid((short) (code & 255), (byte) 0, gameState.aiPlayer);
                Logger.log("8-82 player0.optMaJiong.get(" + optIndex + ")=" + code + " lx = " + kind);
                // Kinds 8, 16 and 64 show three face-up copies of the tile, store the code's low
                // byte as phase and consume three wall tiles. Any other kind changes nothing here,
                // but its 4 bytes were still consumed.
                switch (kind) {
                    case (byte) 8:
                    case (byte) 16:
                    case (byte) 64:
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).first.resId = imageId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).second.resId = imageId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).third.resId = imageId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).phase = (short) (code & 255);
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).active = true;
                        // Each meld pushes the whole local hand right by three meld widths plus 8.
                        // Example: player0OptWidth 30 moves it 98 per meld, so two melds move it
                        // 196.
                        for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[0].handCount; tileIndex = (byte) (tileIndex + 1)) {
                            ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(tileIndex)).x += gameState.handRenderer.player0OptWidth * 3 + 8;
                        }
                        for (int step = 0; step < 3; step++) {
                            gameState.tileWall.advanceFront();
                        }
                        // Kind 8 ends here, with no fourth tile and no replacement draw.
                        if (kind != (byte) 16 && kind != (byte) 64) {
                            break;
                        }
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).fourth.resId = imageId;
                        // A replacement draw happens only while ruleChecker.tileCount, loaded from
                        // resumeGameDesk's gang count, is positive. Each draw decrements it and
                        // takes one more wall tile, so once it reaches 0 later four-tile melds
                        // draw nothing.
                        if (gameState.ruleChecker.tileCount > 0) {
                            gameState.tileWall.drawNextTile(gameState.menuRenderer);
                            gameState.ruleChecker.tileCount--;
                            gameState.tileWall.advanceFront();
                        }
                        break;
                    // In the local concealed meld the fourth tile is shown face up with the real
                    // tile image.
                    case (byte) 32: {
                        // concealed kong: three tiles face down
                        int backId = gameState.handRenderer.backImages[0];
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).first.resId = backId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).second.resId = backId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).third.resId = backId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).fourth.resId = imageId;
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).phase = (short) (code & 255);
                        ((ShowcaseAnimator) gameState.handRenderer.players[0].melds.get(optIndex)).active = true;
                        for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[0].handCount; tileIndex = (byte) (tileIndex + 1)) {
                            ((FlaggedSprite) gameState.handRenderer.players[0].hand.get(tileIndex)).x += gameState.handRenderer.player0OptWidth * 3 + 8;
                        }
                        for (int step = 0; step < 3; step++) {
                            gameState.tileWall.advanceFront();
                        }
                        if (gameState.ruleChecker.tileCount > 0) {
                            gameState.tileWall.drawNextTile(gameState.menuRenderer);
                            gameState.ruleChecker.tileCount--;
                            gameState.tileWall.advanceFront();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // Marks the local seat's restore as done; each other seat gets the same flag after its
            // own section.
            gameState.handRenderer.players[0].finished = true;
            // Other seats follow in order. Local numbers 1..otherCount are each mapped through
            // MediaHelper.mapLevel to pick the player slot.
            byte otherCount = data[offset];
            Logger.log("8-82 同桌个数  otherpnum=" + otherCount);
            offset++;
            for (byte other = (byte) 1; other < otherCount + 1; other = (byte) (other + 1)) {
                byte seat = MediaHelper.mapLevel(other);
                byte inHandCount = data[offset];
                offset++;
                gameState.handRenderer.players[seat].handCount = inHandCount;
                Logger.log("8-82 player" + seat + " inhandcount=" + gameState.handRenderer.players[seat].handCount);
                // Only a tile count arrives for other players' hands, so the slots are just made
                // visible, and each one moves the wall front by one.
                for (byte tileIndex = (byte) 0; tileIndex < inHandCount; tileIndex = (byte) (tileIndex + 1)) {
                    ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).visible = true;
                    gameState.tileWall.advanceFront();
                }
                byte seatOutCount = data[offset];
                gameState.handRenderer.players[seat].discardCount = seatOutCount;
                Logger.log("8-82 player" + seat + " outCount=" + gameState.handRenderer.players[seat].discardCount);
                offset++;
                for (byte seatOutIndex = (byte) 0; seatOutIndex < seatOutCount; seatOutIndex = (byte) (seatOutIndex + 1)) {
                    // Discard images use this seat's orientation, unlike the local section, which
                    // passes 0.
                    short code = MediaHelper.readShortLE(data, offset);
                    offset += 2;
                    Logger.log("8-2 player" + seat + " outmj=" + code);
                    ((Sprite) gameState.handRenderer.players[seat].discards.get(seatOutIndex)).resId = mahjongActions.getTileRid((short) (code & 255), seat, gameState.aiPlayer);
                    ((Sprite) gameState.handRenderer.players[seat].discards.get(seatOutIndex)).visible = true;
                    gameState.tileWall.advanceFront();
                }
                // A 3n+2 hand sets its last tile apart by 20: y increases for seat 1, x decreases
                // for seat 2, y decreases for seat 3, and any other seat value gets no offset.
                if ((gameState.handRenderer.players[seat].handCount - 2) % 3 == 0) {
                    switch (seat) {
                        case (byte) 1:
                            ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(gameState.handRenderer.players[seat].handCount - 1)).y += 20;
                            break;
                        case (byte) 2:
                            ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(gameState.handRenderer.players[seat].handCount - 1)).x -= 20;
                            break;
                        case (byte) 3:
                            ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(gameState.handRenderer.players[seat].handCount - 1)).y -= 20;
                            break;
                        default:
                            break;
                    }
                }
                byte seatOptCount = data[offset];
                gameState.handRenderer.players[seat].meldCount = seatOptCount;
                Logger.log("8-82 player" + seat + " optCount=" + gameState.handRenderer.players[seat].meldCount);
                offset++;
                // Same 4-byte meld layout as the local section: kind, skipped byte, 2-byte code.
                for (byte meldIndex = (byte) 0; meldIndex < seatOptCount; meldIndex = (byte) (meldIndex + 1)) {
                    byte kind = data[offset];
                    offset += 2;
                    short code = MediaHelper.readShortLE(data, offset);
                    offset += 2;
                    int imageId = mahjongActions.getTileRid((short) (code & 255), seat, gameState.aiPlayer);
                    Logger.log("8-2 player" + seat + " optmj=" + code + " lx=" + kind);
                    switch (kind) {
                        case (byte) 8:
                        case (byte) 16:
                        case (byte) 64:
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).first.resId = imageId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).second.resId = imageId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).third.resId = imageId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).phase = (short) (code & 255);
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).active = true;
                            for (int step = 0; step < 3; step++) {
                                gameState.tileWall.advanceFront();
                            }
                            // Kinds 16 and 64 add a fourth face-up copy and, while tileCount
                            // allows, a replacement draw, under the same rule as the local seat.
                            if (kind == (byte) 16 || kind == (byte) 64) {
                                ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).fourth.resId = imageId;
                                if (gameState.ruleChecker.tileCount > 0) {
                                    gameState.tileWall.drawNextTile(gameState.menuRenderer);
                                    gameState.ruleChecker.tileCount--;
                                    gameState.tileWall.advanceFront();
                                }
                            }
                            // shift the remaining hand tiles of the seat past the meld
                            switch (seat) {
                                case (byte) 1:
                                    // Per meld, seat 1 moves by (player1OptYHeight - 1) * 3 on y,
                                    // seat 2 by player2OptWidth * 3 + 8 on x, and seat 3 by
                                    // (player3OptYHeight + 3) * 3 on y. Example: player1OptYHeight
                                    // 20 moves seat 1's hand 57 per meld.
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).y += (gameState.handRenderer.player1OptYHeight - 1) * 3;
                                    }
                                    // continue resumes the meldIndex loop, not the switch, so
                                    // control never falls from this case into case 32.
                                    continue;
                                case (byte) 2:
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).x -= gameState.handRenderer.player2OptWidth * 3 + 8;
                                    }
                                    continue;
                                case (byte) 3:
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).y -= (gameState.handRenderer.player3OptYHeight + 3) * 3;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        // Concealed melds of other seats always draw a replacement while tileCount
                        // is positive, then shift the hand by the same per-seat amounts as other
                        // melds.
                        case (byte) 32: {
                            // concealed kong of another player: all four tiles face down
                            int backId = gameState.handRenderer.backImages[seat];
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).first.resId = backId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).second.resId = backId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).third.resId = backId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).fourth.resId = backId;
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).phase = (short) (code & 255);
                            ((ShowcaseAnimator) gameState.handRenderer.players[seat].melds.get(meldIndex)).active = true;
                            for (int step = 0; step < 3; step++) {
                                gameState.tileWall.advanceFront();
                            }
                            if (gameState.ruleChecker.tileCount > 0) {
                                gameState.tileWall.drawNextTile(gameState.menuRenderer);
                                gameState.ruleChecker.tileCount--;
                                gameState.tileWall.advanceFront();
                            }
                            switch (seat) {
                                case (byte) 1:
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).y += (gameState.handRenderer.player1OptYHeight - 1) * 3;
                                    }
                                    continue;
                                case (byte) 2:
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).x -= gameState.handRenderer.player2OptWidth * 3 + 8;
                                    }
                                    continue;
                                case (byte) 3:
                                    for (byte tileIndex = (byte) 0; tileIndex < gameState.handRenderer.players[seat].handCount; tileIndex = (byte) (tileIndex + 1)) {
                                        ((FlaggedSprite) gameState.handRenderer.players[seat].hand.get(tileIndex)).y -= (gameState.handRenderer.player3OptYHeight + 3) * 3;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Every path through cases 8, 16, 32 and 64 ends in break or continue, so
                        // default handles only other kinds.
                        default:
                            break;
                    }
                }
                gameState.handRenderer.players[seat].finished = true;
            }
            // kind, seat and score come from the end of resumeGameDesk's payload. Kind 1 records
            // the seat as lastWin, takes one more wall tile and shows the tile coded by score at
            // that seat through showOutCard.
            if (gameState.ruleChecker.kind == (byte) 1) {
                gameState.lastWin = gameState.ruleChecker.seat;
                gameState.tileWall.advanceFront();
                gameState.infoRenderer.cardImage.setFlags(gameState.ruleChecker.score);
                gameState.infoRenderer.showOutCard(gameState.ruleChecker.seat, mahjongActions.getTileRid(gameState.infoRenderer.cardImage.getUnsignedFlags(), gameState.ruleChecker.seat, gameState.aiPlayer));
            }
        } catch (Exception e) {
            Logger.log("Exception err in resumeGameCard " + e.toString());
        }
    }

    /**
     * Payload: data[0] message type, int place at 1, int total at 5, and GBK text from 9 to the
     * end. standings must already be non-null here, unlike in updatePrizeList, which creates it.
     */
    public static void findMyPrize(byte[] data, GameState gameState) {
        int place = MediaHelper.readIntLE(data, 1);
        int total = MediaHelper.readIntLE(data, 5);
        String message = MediaHelper.readGbkString(data, 9, data.length - 9);
        long myPlace = place;
        List<ItemSpec> list = gameState.standings.prizes;
        Logger.log("findMyPrize myPlace=" + myPlace + " myMatchPrize.size()=" + list.size());
        // count is a byte copy of the size used only by the logging loop; the search below uses
        // the int size.
        byte count = (byte) list.size();
        for (byte index = 0; index < count; index++) {
            Logger.log("level=" + list.get(index).level + " start=" + list.get(index).startRank
                    + " end=" + list.get(index).endRank + " detail=" + list.get(index).detail);
        }
        int found = -1;
        // Scans from the last tier backward and stops at the first tier with a positive startRank
        // whose range [startRank, endRank] contains the place. Example: tiers 1-1 and 2-5 with
        // place 3 give index 1; place 9 matches neither, so the prize text falls back to 无.
        for (int index = list.size() - 1; index >= 0; index--) {
            if (list.get(index).startRank > 0 && myPlace >= list.get(index).startRank && myPlace <= list.get(index).endRank) {
                found = index;
                break;
            }
        }
        Logger.log("findMyPrize tmpPlace=" + found);
        String myPrize;
        if (found >= 0 && found <= list.size() - 1) {
            myPrize = list.get(found).detail;
        } else {
            myPrize = "无";
        }
        Logger.log("1-5   findMyPrize 获得名次myPlace = " + myPlace + "  获得奖励 myPrize = " + myPrize);
        String matchName = MediaHelper.getMatchName();
        String str = "亲爱的" + gameState.handRenderer.players[0].name + "您在[" + matchName + "]中获得了第" + place + "名(" + place + "/" + total + ")!\n   您本场比赛获得奖励：" + myPrize + "\n\n" + message;
        Logger.log("1-5 奖励---" + str);
        // Types 0 and 1 post the composed text with the type as the dialog code. Type 2 posts only
        // the raw message, and any other type posts nothing.
        byte type = data[0];
        if (type == (byte) 0) {
            PrizeDialog.getInstance().postMessage(0, str);
        } else if (type == (byte) 1) {
            PrizeDialog.getInstance().postMessage(1, str);
        } else if (type == (byte) 2) {
            PrizeDialog.getInstance().postMessage(2, message);
        }
    }

    /**
     * Payload: int userId at 0, raw seat at 4, then a name at 5. Its length from findStringLength
     * counts one extra byte, since the text is read as nameLength - 1 bytes. The remaining fields
     * sit at fixed distances from nameLength: coin int at +9, sign byte at +13, sex at +14, rank
     * int at +15. Example: nameLength 6 puts coin at 15, sign at 19, sex at 20 and rank at 21.
     */
    public static void getPlayerInfo(byte[] data, GameState gameState) {
        int index = 0;
        int userId = MediaHelper.readIntLE(data, 0);
        byte seat = MediaHelper.mapLevel(data[4]);
        int nameLength = MediaHelper.findStringLength(data, 5);
        Logger.log("tmpmsglen=" + nameLength);
        String name = MediaHelper.readGbkString(data, 5, nameLength - 1);
        int coin = MediaHelper.readIntLE(data, (short) (nameLength + 9));
        // Coin arrives as a magnitude plus a sign byte, and a sign byte of 1 negates it.
        if (data[nameLength + 13] == (byte) 1) {
            coin *= -1;
        }
        byte sex = data[nameLength + 14];
        int rankOffset = nameLength + 15;
        int rank = MediaHelper.readIntLE(data, (short) rankOffset);
        byte seatCount = (byte) gameState.handRenderer.players.length;
        Logger.log("玩家信息--seatindex=" + seat + " userID=" + userId + " username=" + name + " ucoin=" + coin + " usex=" + sex);
        // A mapped seat outside 0..3 skips straight to the error log, and nothing is stored.
        if (seat >= (byte) 0 && seat < (byte) 4) {
            // Slots whose nonzero userId equals the incoming id are skipped. At the first other
            // slot the data is written into players[seat], not players[index], and the method
            // returns. If every slot already holds this id, the loop ends without writing.
            while (index < seatCount) {
                if (gameState.handRenderer.players[index].userId != 0 && userId == gameState.handRenderer.players[index].userId) {
                    index++;
                    continue;
                }
                gameState.handRenderer.players[seat].userId = userId;
                gameState.handRenderer.players[seat].name = name;
                gameState.handRenderer.players[seat].points = coin;
                gameState.handRenderer.players[seat].sex = sex;
                // rankName changes only when matchConfig exists. totalPlayers 0 gives the 第N名
                // form, otherwise rank/total, such as 5/64.
                if (gameState.matchConfig != null) {
                    if (gameState.matchConfig.totalPlayers == 0) {
                        gameState.handRenderer.players[seat].rankName = "第" + rank + "名";
                    } else {
                        gameState.handRenderer.players[seat].rankName = rank + "/" + gameState.matchConfig.totalPlayers;
                    }
                }
                Logger.log("tmpID=" + seat + " userID=" + userId + " tmpName=" + name + " tmpScore=" + coin + " tmpSex=" + sex + " ulevelname=" + gameState.handRenderer.players[seat].rankName);
                return;
            }
            return;
        }
        Logger.log("error:getPlayerInfo 没找到对应的用户!");
    }

    /**
     * Payload: short total at 0 (only logged), 1-based firstRank at 2, entry count at 4, then
     * entries from 5. Each entry is a name of nameLength bytes, a 4-byte score and a sign byte,
     * nameLength + 5 bytes in all, filling standings.ranking from index firstRank - 1.
     */
    public static void getSortList(byte[] data, GameState gameState) {
        try {
            short totalNum = MediaHelper.readShortLE(data, 0);
            short firstRank = MediaHelper.readShortLE(data, 2);
            byte rankCount = data[4];
            Logger.log("getSortList-->0000totalNum=" + totalNum + " tmpoffset=" + firstRank + " tmpNum=" + rankCount);
            short offset = (short) 5;
            int end = firstRank + rankCount - 1;
            // Example: firstRank 11 and rankCount 10 give end 20 and indices 10..19, exactly
            // rankCount entries. rankCount 0 gives no passes.
            for (int index = firstRank - 1; index < end; index++) {
                short nameLength = MediaHelper.findStringLength(data, offset);
                gameState.standings.ranking[index].text = MediaHelper.readGbkString(data, offset, nameLength - 1);
                short scoreOffset = (short) (offset + nameLength);
                gameState.standings.ranking[index].value = MediaHelper.readIntLE(data, scoreOffset);
                int signOffset = (short) (scoreOffset + 4);
                // A sign byte of 1 turns the stored score negative.
                if (data[signOffset] == (byte) 1) {
                    gameState.standings.ranking[index].value = gameState.standings.ranking[index].value * -1;
                }
                Logger.log("tSort[" + index + "].names=" + gameState.standings.ranking[index].text + " jifen=" + gameState.standings.ranking[index].value);
                // Steps past the sign byte so offset points at the next entry's name.
                signOffset++;
                offset = (short) signOffset;
            }
            Logger.log("getSortList is finished  111");
        } catch (Exception e) {
            Logger.log("err in getSortList " + e.toString());
        }
    }

    /**
     * Payload: short level at 0, short startRank at 2, short endRank at 4, GBK prize text from 6
     * to the end. Tiers are keyed by startRank: a tier with the same start is overwritten in
     * place, otherwise a new one is appended. With overlapping ranges, findMyPrize therefore
     * prefers the tier added later.
     */
    public static void updatePrizeList(byte[] data, GameState gameState) {
        short level = MediaHelper.readShortLE(data, 0);
        short start = MediaHelper.readShortLE(data, 2);
        short end = MediaHelper.readShortLE(data, 4);
        // Creating standings here lets prize messages be stored even before anything else has set
        // it.
        if (gameState.standings == null) {
            gameState.standings = new RoundState();
        }
        short size = (short) gameState.standings.prizes.size();
        short found = (short) -1;
        for (short index = (short) 0; index < size; index = (short) (index + 1)) {
            if (((ItemSpec) gameState.standings.prizes.get(index)).startRank == start) {
                found = index;
                break;
            }
        }
        if (found >= (short) 0) {
            ((ItemSpec) gameState.standings.prizes.get(found)).detail = MediaHelper.readGbkString(data, 6, data.length - 6);
            ((ItemSpec) gameState.standings.prizes.get(found)).endRank = end;
            ((ItemSpec) gameState.standings.prizes.get(found)).level = level;
        } else {
            ItemSpec itemSpec = new ItemSpec();
            itemSpec.startRank = start;
            itemSpec.detail = MediaHelper.readGbkString(data, 6, data.length - 6);
            itemSpec.endRank = end;
            itemSpec.level = level;
            gameState.standings.prizes.add(itemSpec);
        }
        int size2 = gameState.standings.prizes.size();
        String str = "\t名次\t\t奖励\n";
        for (int index = 0; index < size2; index++) {
            if (((ItemSpec) gameState.standings.prizes.get(index)).startRank > 0) {
                if (((ItemSpec) gameState.standings.prizes.get(index)).endRank > ((ItemSpec) gameState.standings.prizes.get(index)).startRank) {
                    str = str + "\t" + ((ItemSpec) gameState.standings.prizes.get(index)).startRank + "-" + ((ItemSpec) gameState.standings.prizes.get(index)).endRank + "\t\t" + ((ItemSpec) gameState.standings.prizes.get(index)).detail + "\n";
                } else {
                    str = str + "\t" + ((ItemSpec) gameState.standings.prizes.get(index)).startRank + "\t\t" + ((ItemSpec) gameState.standings.prizes.get(index)).detail + "\n";
                }
            }
        }
    }

    /**
     * Must be called before dealSeatDice, dealSeatInit or dealDrawCards. Each of them calls the
     * listener with no null check.
     */
    public final void setListener(GameCallback gameCallback) {
        this.listener = gameCallback;
    }

    /**
     * Payload: four dice bytes at 0..3, dealer seat at 4, own direction at 5. Out-of-range values
     * are only logged and processing goes on. The ready flag uses the dealer mapped through
     * MediaHelper.mapLevel, while aiPlayer.seatIndex keeps the raw value that resumeGameDesk's
     * wall formula compares with 1 and 3.
     */
    public final void dealSeatDice(byte[] data, GameState gameState) {
        byte dealerSeat = data[4];
        byte myDirection = data[5];
        if (dealerSeat < (byte) 0 || dealerSeat > (byte) 3) {
            Logger.log("8-2号指令中，掷2次骰子中庄家座位号出错  tmpseat=" + dealerSeat);
        }
        if (myDirection < (byte) 0 || myDirection > (byte) 3) {
            Logger.log("8-2号指令中，掷2次骰子中自己的方位出错  mydrice=" + myDirection);
        }
        Logger.log("8-2号指令中，  tmpseat=" + dealerSeat + "  mydrice=" + myDirection);
        if (gameState.flowerRenderer != null) {
            gameState.flowerRenderer.updateDealer(myDirection, dealerSeat, this.context, gameState.handRenderer);
        }
        // All four ready flags are cleared first so that only the dealer's slot ends up set;
        // players needs at least four entries.
        for (byte seat = (byte) 0; seat < (byte) 4; seat = (byte) (seat + 1)) {
            gameState.handRenderer.players[seat].ready = false;
        }
        gameState.handRenderer.players[MediaHelper.mapLevel(dealerSeat)].ready = true;
        gameState.aiPlayer.seatIndex = dealerSeat;
        // Dice are copied into the existing diceValues array, which must hold four entries.
        for (byte index = (byte) 0; index < (byte) 4; index = (byte) (index + 1)) {
            gameState.cursorRenderer.diceValues[index] = data[index];
            Logger.log("8-2  sezhi[" + index + "]=" + gameState.cursorRenderer.diceValues[index]);
        }
        // gameBegin is called last, once dealer and dice are in place.
        this.listener.gameBegin();
    }

    /**
     * First half of a restore, to be followed by resumeGameCard. Payload: own direction at 0,
     * dealer at 1, dice at 2..5, a back count at 6 (only logged), gang count at 7, two tile codes
     * at 8 and 10, a count byte at 13 followed by that many skipped 2-byte entries, then the
     * last-out kind, seat and score.
     */
    public final void resumeGameDesk(byte[] data, GameState gameState, MahjongActions mahjongActions) {
        try {
            byte dealerSeat = data[1];
            byte myDirection = data[0];
            if (dealerSeat < (byte) 0 || dealerSeat > (byte) 3) {
                Logger.log("8-81号指令中，掷2次骰子中庄家座位号出错  tmpseat=" + dealerSeat);
            }
            if (myDirection < (byte) 0 || myDirection > (byte) 3) {
                Logger.log("8-81号指令中，掷2次骰子中自己的方位出错  mydrice=" + myDirection);
            }
            Logger.log("8-81号指令中，  tmpseat=" + dealerSeat + "  mydrice=" + myDirection);
            if (gameState.flowerRenderer != null) {
                gameState.flowerRenderer.updateDealer(myDirection, dealerSeat, this.context, gameState.handRenderer);
            }
            for (byte seat = (byte) 0; seat < (byte) 4; seat = (byte) (seat + 1)) {
                gameState.handRenderer.players[seat].ready = false;
            }
            gameState.handRenderer.players[MediaHelper.mapLevel(dealerSeat)].ready = true;
            gameState.aiPlayer.seatIndex = dealerSeat;
            Logger.log("sezhi111");
            // A fresh array is assigned to diceValues rather than copied into, unlike dealSeatDice
            // and dealSeatInit.
            byte[] dice = {data[2], data[3], data[4], data[5]};
            Logger.log("8-81 sezhi[0]=" + dice[0] + " sezhi[1]=" + dice[1] + " sezhi[2]=" + dice[2]
                    + " sezhi[3]=" + dice[3]);
            if (gameState.cursorRenderer != null) {
                gameState.cursorRenderer.diceValues = dice;
            }
            if (gameState.tileWall != null) {
                TileWall wall = gameState.tileWall;
                byte dice0 = gameState.cursorRenderer.diceValues[0];
                byte dice1 = gameState.cursorRenderer.diceValues[1];
                byte dice2 = gameState.cursorRenderer.diceValues[2];
                byte dice3 = gameState.cursorRenderer.diceValues[3];
                // position in the 136-tile wall where drawing starts, derived from the dealer and the dice
                if (gameState.aiPlayer.seatIndex == 1) {
                    wall.frontIndex = (short) ((dice0 + (16 - dice0 - dice1) % 4 * 17 + dice1 + dice2 + dice3) * 2);
                } else if (gameState.aiPlayer.seatIndex == 3) {
                    wall.frontIndex = (short) ((dice0 + (14 - dice0 - dice1) % 4 * 17 + dice1 + dice2 + dice3) * 2);
                } else {
                    wall.frontIndex = (short) ((dice0 + (gameState.aiPlayer.seatIndex + 13 - dice0 - dice1) % 4 * 17 + dice1 + dice2 + dice3) * 2);
                }
                // Adding 136 before the modulo keeps any result from -136 upward within 0..135.
                // backIndex sits two tiles behind the front with wrap, so front 96 gives 94 and
                // front 0 gives 134.
                wall.frontIndex = (short) ((wall.frontIndex + 136) % 136);
                wall.backIndex = (short) ((wall.frontIndex + 136 - 2) % 136);
                wall.startIndex = wall.frontIndex;
            }
            byte backCount = data[6];
            byte gangCount = data[7];
            // The gang count becomes the budget of replacement draws that resumeGameCard spends on
            // four-tile melds.
            gameState.ruleChecker.tileCount = gangCount;
            Logger.log("back111 leftbacksnum=" + backCount + " gangNum=" + gangCount + " start_point=" + gameState.tileWall.startIndex
                    + " mjFirst=" + gameState.tileWall.frontIndex + " mjLast=" + gameState.tileWall.backIndex);
            // All 136 wall tiles are made visible, resetting the wall before moveTileBack and
            // resumeGameCard work on it.
            for (short index = (short) 0; index < 136; index = (short) (index + 1)) {
                gameState.tileWall.tiles[index].visible = true;
            }
            short flipCode = MediaHelper.readShortLE(data, 8);
            short wildCode = MediaHelper.readShortLE(data, 10);
            // Only the low byte of each code is kept. The first value goes to laiziCard and the
            // second to both laiziCard2 and frameCard, and resumeGameCard sorts the hand with
            // these two flags.
            short flip = (short) (flipCode & 0xff);
            short wild = (short) (wildCode & 0xff);
            gameState.menuRenderer.laiziCard.setFlags(flip);
            gameState.menuRenderer.laiziCard2.setFlags(wild);
            gameState.menuRenderer.frameCard.setFlags(wild);
            int flipImage = mahjongActions.getOwnTileRid(flip);
            gameState.menuRenderer.laiziCard.resId = flipImage;
            int wildImage = mahjongActions.getOwnTileRid(wild);
            gameState.menuRenderer.laiziCard2.resId = wildImage;
            gameState.menuRenderer.visible = true;
            gameState.menuRenderer.laiziCard.visible = true;
            gameState.tileWall.moveTileBack(mahjongActions, gameState.aiPlayer, gameState.menuRenderer, gameState.cursorRenderer);
            // Example: data[13] = 3 puts kind at 20, seat at 21 and the score short at 22..23.
            // data[12] is never read.
            int lastOutOffset = data[13] * 2 + 14;
            gameState.ruleChecker.kind = data[lastOutOffset];
            gameState.ruleChecker.seat = MediaHelper.mapLevel(data[lastOutOffset + 1]);
            gameState.ruleChecker.score = MediaHelper.readShortLE(data, lastOutOffset + 2);
        } catch (Exception e) {
            Logger.log("Exception err in resumeGameDesk " + e.toString());
        }
    }

    /**
     * Payload: data[0] is only logged, data[1] is the tile count, then that many 2-byte codes from
     * offset 2. Only the local hand gets tile values, and they are stored hidden. All four seats
     * get the same handCount and finished flag before startGiveStack is called.
     */
    public final void dealDrawCards(byte[] data, TableState[] playerStateArr, MahjongActions mahjongActions) {
        byte count = data[1];
        Logger.log("8-1 count=" + count + " id=" + data[0]);
        for (byte index = (byte) 0; index < count; index = (byte) (index + 1)) {
            // Tile i sits at bytes 2 + 2i, so the fourth tile (i = 3) is read from bytes 8 and 9.
            short code = (short) (MediaHelper.readShortLE(data, index * 2 + 2) & 65535);
            Logger.log("DealMsg8-1-->card[" + index + "]=" + code);
            ((FlaggedSprite) playerStateArr[0].hand.get(index)).setFlags(code);
            ((FlaggedSprite) playerStateArr[0].hand.get(index)).resId = mahjongActions.getOwnTileRid(((FlaggedSprite) playerStateArr[0].hand.get(index)).getUnsignedFlags());
            ((FlaggedSprite) playerStateArr[0].hand.get(index)).visible = false;
        }
        for (byte seat = (byte) 0; seat < (byte) 4; seat = (byte) (seat + 1)) {
            playerStateArr[seat].handCount = count;
            playerStateArr[seat].finished = true;
        }
        this.listener.startGiveStack();
    }

    /**
     * Same steps as dealSeatDice, but with own direction at 0, dealer at 1 and dice at 2..5, the
     * order resumeGameDesk also uses. It ends with gameBegin and does not touch the wall.
     */
    public final void dealSeatInit(byte[] data, GameState gameState) {
        byte myDirection = data[0];
        byte dealerSeat = data[1];
        if (dealerSeat < (byte) 0 || dealerSeat > (byte) 3) {
            Logger.log("8-83号指令中，掷2次骰子中庄家座位号出错  tmpseat=" + dealerSeat);
        }
        if (myDirection < (byte) 0 || myDirection > (byte) 3) {
            Logger.log("8-83号指令中，掷2次骰子中自己的方位出错  mydrice=" + myDirection);
        }
        Logger.log("8-83号指令中，  tmpseat=" + dealerSeat + "  mydrice=" + myDirection);
        if (gameState.flowerRenderer != null) {
            gameState.flowerRenderer.updateDealer(myDirection, dealerSeat, this.context, gameState.handRenderer);
        }
        for (byte seat = (byte) 0; seat < (byte) 4; seat = (byte) (seat + 1)) {
            gameState.handRenderer.players[seat].ready = false;
        }
        gameState.handRenderer.players[MediaHelper.mapLevel(dealerSeat)].ready = true;
        gameState.aiPlayer.seatIndex = dealerSeat;
        for (byte index = (byte) 0; index < (byte) 4; index = (byte) (index + 1)) {
            gameState.cursorRenderer.diceValues[index] = data[index + 2];
            Logger.log("8-83 sezhi[" + index + "]=" + gameState.cursorRenderer.diceValues[index]);
        }
        this.listener.gameBegin();
    }
}
