/*
 * Builds the byte frames of in-game commands: each method fills a fresh Packet with a command
 * number, target -1, the seat, its own values and a sequence number, then returns
 * ResourceLookup.encode of it. The instance methods also stamp token into sourceSeat, and the
 * static ones leave it unset. Every call advances the shared GameConfig.sendIndex, so frames are
 * numbered in the order they are built.
 */
package com.message;

import com.game.Tile;
import com.ixdato.mahjong.GameState;
import com.game.Packet;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

/**
 * 游戏指令构造器。
 * 构造各类游戏网络指令包的参数组装方法。
 */
public final class CommandBuilder {

    /**
     * Copied into sourceSeat by buildAction, buildOutCard and buildPass only.
     */
    public byte token = 0;

    /**
     * 构造发送常规游戏事件消息（7 号指令）
     */
    public final byte[] buildAction(byte seat, byte flag, short mjValue, byte seatIdx, GameState desk) {
        Packet packet = new Packet();
        // Keeps the low 12 bits of mjValue and sets bit 13, so the result is at most 0x2FFF and
        // stays positive when shifted; e.g. 0x1015 gives 0x2015.
        short encoded = (short) ((mjValue & 0xFFF) | 8192);
        packet.cmd = 7;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.sourceSeat = this.token;

        // Flag 32 with seatIdx 0 or 1 packs three tiles of players[0], picked through
        // desk.seatTurns or desk.meldCounts, instead of mjValue; flag 32 with any other seatIdx
        // falls to the plain layout below.
        if (flag == (byte) 32 && (seatIdx == (byte) 0 || seatIdx == (byte) 1)) {
            if (seatIdx == (byte) 0) {
                packet.valueA = flag << 16;
                // valueA holds the flag in its high half and the first tile, masked with 12287, in
                // its low half; valueB gets the second tile in its high half and the third in its
                // low half.
                packet.valueA |= ((Tile) desk.players[0].tiles.get(desk.seatTurns[0])).getValue() & 12287;
                packet.valueB = ((Tile) desk.players[0].tiles.get(desk.seatTurns[1])).getValue() & 12287;
                packet.valueB <<= 16;
                packet.valueB |= ((Tile) desk.players[0].tiles.get(desk.seatTurns[2])).getValue() & 12287;
                // The counter is reduced mod 65535 and then cast to short, so values above 32767
                // wrap negative; e.g. 40000 becomes -25536.
                packet.index = (short) (GameConfig.sendIndex++ % 65535);
                // Only the seatTurns branch sets dealDY on the desk.
                desk.dealDY = (byte) 1;
            } else {
                packet.valueA = flag << 16;
                packet.valueA |= ((Tile) desk.players[0].tiles.get(desk.meldCounts[0])).getValue() & 12287;
                packet.valueB = ((Tile) desk.players[0].tiles.get(desk.meldCounts[1])).getValue() & 12287;
                packet.valueB <<= 16;
                packet.valueB |= ((Tile) desk.players[0].tiles.get(desk.meldCounts[2])).getValue() & 12287;
                packet.index = (short) (GameConfig.sendIndex++ % 65535);
            }
        } else {
            packet.valueA = flag << 16;
            packet.valueA |= encoded;
            // With flag 4 and encoded 0x2015, valueA is 0x42015 and valueB repeats encoded in both
            // halves as 0x20152015.
            packet.valueB = (encoded << 16) | encoded;
            packet.index = (short) (GameConfig.sendIndex++ % 65535);
            Logger.log("send.index = " + packet.index);
            Logger.log("SendOptMsg7: type = " + flag + " mj = " + mjValue + "  seat = " + seat + " valueA = " + packet.valueA + " valueB = " + packet.valueB);
        }

        return ResourceLookup.encode(packet);
    }

    /**
     * 构造发送出牌消息
     */
    public final byte[] buildOutCard(byte seat, short mjValue, boolean flag, boolean drawFlag, boolean respValue) {
        Packet packet = new Packet();
        packet.cmd = 2;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.sourceSeat = this.token;

        // respValue is checked second, so it wins: valueA is 1 whenever respValue is set, 2 when
        // only flag and drawFlag both are, and otherwise stays as Packet left it.
        if (flag & drawFlag) {
            packet.valueA = 2;
        }

        if (respValue) {
            packet.valueA = 1;
        }

        // Low 12 bits of mjValue with bit 14 set; e.g. 0x1005 gives 0x4005.
        packet.valueB = (mjValue & 0xFFF) | 16384;
        packet.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("send.index = " + packet.index);
        Logger.log("发送出牌指令:牌值为 " + packet.valueB + " mj = " + mjValue + "  座位号为:" + seat);
        return ResourceLookup.encode(packet);
    }

    /**
     * 构造 valueA 为 65536 的 7 号指令
     */
    public final byte[] buildPass(byte seat) {
        Packet packet = new Packet();
        packet.cmd = (byte) 7;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.sourceSeat = this.token;
        // 65536 is what buildAction's flag << 16 gives for flag 1, here with an empty low half and
        // valueB left untouched.
        packet.valueA = 65536;
        packet.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("send.index = " + packet.index);
            return ResourceLookup.encode(packet);
    }

    /**
     * 构造 Lz 消息
     */
    public static byte[] buildZhuangChoice(byte seat, byte type, byte type2) {
        Packet packet = new Packet();
        // Static, so no sourceSeat is stamped on this frame.
        packet.cmd = (byte) 26;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.valueA = type;
        packet.valueB = type2;
        packet.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("发送SendLzMsg " + seat + " type = " + type + " type2 = " + type2);
        return ResourceLookup.encode(packet);
    }

    /**
     * 构造 Hg 消息
     */
    public static byte[] buildChoice(byte seat, byte type) {
        Packet packet = new Packet();
        packet.cmd = (byte) 27;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.valueA = (short) 0;
        packet.valueB = type;
        packet.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("发送SendHgMsg " + seat + " type = " + type);
        return ResourceLookup.encode(packet);
    }

    /**
     * 构造游戏开始指令包
     */
    public static byte[] buildReady(byte seat) {
        Packet packet = new Packet();
        // Same command number as LobbyCommands.buildKeepAlive, which leaves valueB unset; here it
        // is 1.
        packet.cmd = (byte) 16;
        packet.target = (byte) -1;
        packet.seat = seat;
        packet.valueB = (short) 1;
        packet.index = (short) (GameConfig.sendIndex++ % 65535);
        Logger.log("发送开始指令send.index = " + packet.index);
        return ResourceLookup.encode(packet);
    }
}
