package com.message;

import com.game.Packet;
import app.config.GameConfig;
import com.util.Logger;
import com.util.ResourceLookup;

import java.io.UnsupportedEncodingException;

/**
 * 大厅指令构造器。
 * 构造大厅相关的网络指令
 */
public final class LobbyCommands {

    /**
     * 构建保持连接指令
     *
     * @param seat 座位号
     * @return 编码后的指令包
     */
    public static byte[] buildKeepAlive(byte seat) {
        // Only cmd, target, seat and index are set; valueA and valueB keep their Packet defaults.
        Packet msg = new Packet();
            msg.cmd = (byte) 16;
            msg.target = (byte) -1;
            msg.seat = seat;
            msg.index = (short) (GameConfig.sendIndex++ % 65535);
        return ResourceLookup.encode(msg);
    }

    /**
     * 构建发送聊天消息指令
     *
     * @param seat      座位号
     * @param content   聊天内容
     * @param index     附加值（valueB）
     * @return 编码后的指令包
     */
    public static byte[] buildChatMsg(byte seat, String content, int index) {
        Packet msg = new Packet();
            msg.cmd = (byte) 19;
            msg.target = (byte) -1;
            msg.seat = seat;
            // playMode 1 puts 1 in the upper half of valueA (65536); any other mode puts 2 there
            // (131072).
            if (1 == GameConfig.playMode) {
                msg.valueA = 65536;
            }
            else {
                msg.valueA = 131072;
            }

            msg.valueB = index;
            // This builder wraps at 65536, so 65535 is reachable and becomes -1 as a short.
            msg.index = (short) (GameConfig.sendIndex++ % 65536);
            try {
                // If GB2312 is unavailable, the exception is logged and msg.data keeps its prior
                // contents.
                byte[] bName = content.getBytes("GB2312");

                byte[] dst = msg.data;

                // The encoded bytes, up to the size of msg.data, are copied to the start of msg.data;
                // the bytes after them are not touched.
                ResourceLookup.copy(bName, 0, dst, 0, Math.min(bName.length, dst.length));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Logger.log("发送聊天消息 index=" + msg.index + " cmd=" + msg.cmd + " seat=" + msg.seat
                    + " valueA=" + msg.valueA + " valueB=" + msg.valueB);
            return ResourceLookup.encode(msg);
    }

    /**
     * 构建房间列表请求指令
     *
     * @param type 请求参数
     * @return 编码后的指令包
     */
    public static byte[] buildRoomListRequest(int type) {
        Logger.log("发送请求房间列表!");
        Packet msg = new Packet();
            msg.cmd = 856;
            msg.target = (byte) -1;
            msg.valueA = type;
            msg.index = (short) (GameConfig.sendIndex++ % 65535);
        return ResourceLookup.encode(msg);
    }

    /**
     * 构建加入房间请求指令
     *
     * @param valueA 参数 A
     * @param valueB 参数 B
     * @return 编码后的指令包
     */
    public static byte[] buildRoomJoin(int valueA, int valueB) {
        Packet msg = new Packet();
            msg.cmd = 857;
            msg.target = (byte) -1;
            msg.valueA = valueA;
            msg.valueB = valueB;
            msg.index = (short) (GameConfig.sendIndex++ % 65535);
        return ResourceLookup.encode(msg);
    }

    /**
     * 发送房间查询指令
     * @param value 查询参数
     */
	public static byte[] buildTableQuery(int value) {
		Packet msg = new Packet();
        msg.cmd = 834;
        msg.target = (byte)-1;
        msg.valueA = value;
        msg.index = (short) (GameConfig.sendIndex++ % 65535);
    return ResourceLookup.encode(msg);
}

    /** The login command: the game server answers it with 833. */
    public static final short LOGIN = 832;

    /**
     * 构建登录指令: valueA 1 for a trial player, valueB the account kind ('0'/'1'); data holds the
     * GBK user name @0 (32 bytes), the password @32 (32) and the device id @64 (64).
     */
    public static byte[] buildLogin(String user, String pwd, String deviceId, boolean tryGame, char tryAccount) {
        Packet msg = new Packet();
        msg.cmd = LOGIN;
        msg.target = (byte) -1;
        msg.valueA = tryGame ? 1 : 0;
        msg.valueB = tryAccount;
        putString(msg.data, 0, user, 32);
        putString(msg.data, 32, pwd, 32);
        putString(msg.data, 64, deviceId, 64);
        msg.index = (short) (GameConfig.sendIndex++ % 65535);
        return ResourceLookup.encode(msg);
    }

    private static void putString(byte[] dst, int offset, String text, int max) {
        try {
            byte[] b = text.getBytes("GBK");
            // One byte is kept for the closing NUL.
            ResourceLookup.copy(b, 0, dst, offset, Math.min(b.length, max - 1));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /** The exit sent on quitting: the same 834 as buildTableQuery. */
    public static byte[] buildExit(int uid) {
        return buildTableQuery(uid);
    }
}
