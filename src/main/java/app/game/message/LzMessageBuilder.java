package app.game.message;

import com.util.Logger;
import app.log.MediaHelper;
import app.net.Packet;

/**
 * 消息构建器
 */
public final class LzMessageBuilder {
    /**
     * 构建校验消息
     * @param check 校验类型
     * @param data 数据
     * @return 构建好的数据包
     */
    public static byte[] buildCheckMessage(final byte check, final byte data) {
        // size starts at 12 and ends as 12 plus the number of payload bytes written. Every
        // builder follows this rule.
        final Packet packet = new Packet();
        packet.mainCmd = 8;
        packet.subCmd = 13;
        packet.cmd = -1;
        packet.size = 12;
        packet.buffer[0] = check;
        packet.buffer[1] = data;
        Logger.log("check-->sendLZMsg--check=" + check);
        // Two payload bytes, so size becomes 14.
        packet.size += 2;
        return MediaHelper.buildPacket(packet);
    }
    
    /**
     * 构建操作消息：写入操作码、校验值和三张牌
     * @return 构建好的数据包
     */
    public static byte[] buildOptMessage(short opt,final byte check, final short mj1, final short mj2,final short mj3) {
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.size = 12;
        packet.mainCmd = 8;
        packet.subCmd = 5;
        // Shorts are written little-endian: opt at 0 to 1, then mj1, mj2 and mj3 at 4 to 5, 6 to
        // 7 and 8 to 9.
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 0, opt);
        packet.buffer[2] = check;
        Logger.log("check-->SendOptMsg--check=" + check + " opt=" + opt + " mj1=" + mj1  + " mj2=" + mj2 + " mj3=" + mj3);

        // The constant 3 equals the number of shorts written after it.
        packet.buffer[3] = 3;
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 4, mj1);
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 6, mj2);
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 8, mj3);
        // The payload spans bytes 0 to 9, so size becomes 22.
        packet.size += 10;
        return MediaHelper.buildPacket(packet);
    }
}
