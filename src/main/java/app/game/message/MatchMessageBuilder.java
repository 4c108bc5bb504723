package app.game.message;

import com.util.Logger;
import app.log.MediaHelper;
import app.net.Packet;

/**
 * 比赛消息构建器
 */
public final class MatchMessageBuilder {
    /**
     * 构建比赛消息
     * @return 构建好的数据包
     */
    public static byte[] buildMatchMessage(final int token, final int gameId, final int matchId, final int matchIndex) {
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.size = 12;
        packet.mainCmd = 10;
        packet.subCmd = 5;
        // Four little-endian ints occupy bytes 0 to 15, so size becomes 28.
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, token);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, gameId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 8, matchId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 12, matchIndex);
        packet.size += 16;
        Logger.log("SendMsgMatch--cmd=" + packet.mainCmd + " value=" + packet.subCmd);
        return MediaHelper.buildPacket(packet);
    }

    /**
     * 构建报名消息
     * @return 构建好的数据包
     */
    public static byte[] buildApplyMessage(final int token, final int gameId, final int matchId ,final int matchIndex,final byte applyMode) {
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.size = 12;
        packet.mainCmd = 10;
        packet.subCmd = 4;
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, token);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, gameId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 8, matchId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 12, matchIndex);
        // One byte follows the four ints. That makes 17 payload bytes, so size becomes 29.
        packet.buffer[16]=applyMode;
        packet.size+=17;
        Logger.log("SendMsgMatch---cmd=" + packet.mainCmd + " value=" + packet.subCmd);
        Logger.log("SendMsgMatch---sendApplyMsg token=" + token + " gameid=" + gameId + " matchid=" + matchId + " starttime=" + matchIndex+"applyCost="+applyMode);
        return MediaHelper.buildPacket(packet);
    }
    public static byte[] buildLoginMessage(final int userId, final int token, final String imei,final int matchId,final int matchIndex) {
        Logger.log("SendLoginMsg");
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.size = 12;
        packet.mainCmd = 1;
        packet.subCmd = 1;
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, userId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, token);
        // The imei field spans bytes 8 to 39. The copy length is the byte count of the encoded
        // imei. matchId is written after it, so any imei bytes past 39 are overwritten.
        packet.buffer = MediaHelper.copyBytes(imei.getBytes(), 0, packet.buffer, 8, imei.getBytes().length);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 40, matchId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 44, matchIndex);
        // The payload spans bytes 0 to 47, so size becomes 60.
        packet.size += 48;
        Logger.log("SendMsgMatch--cmd=" + packet.mainCmd + " value=" + packet.subCmd + " size=" + packet.size+" token="+token+" matchid="+matchId+" matchindex="+matchIndex);
        return MediaHelper.buildPacket(packet);
    }
    
    /**
     * 构建用户消息
     * @return 构建好的数据包
     */
    public static byte[] buildUserMessage(final String userId, final String userName, final String pwd,final String imei,final byte protocolVersion) {
        Logger.log("10-1 userID=" + userId + " userName=" + userName + " pwd=***" + " imei=" + imei);
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.size = 12;
        packet.mainCmd = 10;
        packet.subCmd = 1;
 
        // Fixed fields: userId 0 to 15, userName 16 to 47, pwd 48 to 111, imei 112 to 143. The
        // first two copy their encoded byte count; the others use the string's character count.
        MediaHelper.copyBytes(userId.getBytes(), 0, packet.buffer, 0, userId.getBytes().length);
        MediaHelper.copyBytes(userName.getBytes(), 0, packet.buffer, 16, userName.getBytes().length);
        MediaHelper.copyBytes(pwd.getBytes(), 0, packet.buffer, 48, pwd.length());
        MediaHelper.copyBytes(imei.getBytes(), 0, packet.buffer, 112, imei.length());
        // Byte 144 is 0 and byte 145 is protocolVersion. A little-endian short 1 fills bytes 146
        // to 147. That totals 148 bytes, so size becomes 160.
        packet.buffer[144] = (byte) 0;
        packet.buffer[145] = protocolVersion;
        
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 146, (short) 1);
        packet.size += 148;
        Logger.log("SendMsgMatch--cmd=" + packet.mainCmd + " value=" + packet.subCmd);
        return MediaHelper.buildPacket(packet);
    }
}
