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
    public static byte[] buildMatchMessage(final int id, final int pointy, final int price, final int misc) {
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.subCmd = 12;
        packet.roomId = 10;
        packet.length = 5;
        // Four little-endian ints occupy bytes 0 to 15, so subCmd becomes 28.
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, id);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, pointy);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 8, price);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 12, misc);
        packet.subCmd += 16;
        Logger.log("SendMsgMatch--cmd=" + packet.roomId + " value=" + packet.length);
        return MediaHelper.buildPacket(packet);
    }

    /**
     * 构建报名消息
     * @return 构建好的数据包
     */
    public static byte[] buildApplyMessage(final int token, final int fee, final int userId ,final int matchId,final byte keyComplete) {
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.subCmd = 12;
        packet.roomId = 10;
        packet.length = 4;
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, token);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, fee);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 8, userId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 12, matchId);
        // One byte follows the four ints. That makes 17 payload bytes, so subCmd becomes 29.
        packet.buffer[16]=keyComplete;
        packet.subCmd+=17;
        Logger.log("SendMsgMatch---cmd=" + packet.roomId + " value=" + packet.length);
        Logger.log("SendMsgMatch---sendApplyMsg token=" + token + " gameid=" + fee + " matchid=" + userId + " starttime=" + matchId+"applyCost="+keyComplete);
        return MediaHelper.buildPacket(packet);
    }
    public static byte[] buildLoginMessage(final int userId, final int clientType, final String userName,final int isRobot,final int reloginNum) {
        Logger.log("SendLoginMsg");
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.subCmd = 12;
        packet.roomId = 1;
        packet.length = 1;
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 0, userId);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 4, clientType);
        // The name field spans bytes 8 to 39. The copy length is the byte count of the encoded
        // name. isRobot is written after the name, so any name bytes past 39 are overwritten.
        packet.buffer = MediaHelper.copyBytes(userName.toString().getBytes(), 0, packet.buffer, 8, userName.toString().getBytes().length);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 40, isRobot);
        packet.buffer = MediaHelper.writeIntLE(packet.buffer, 44, reloginNum);
        // The payload spans bytes 0 to 47, so subCmd becomes 60.
        packet.subCmd += 48;
        Logger.log("SendMsgMatch--cmd=" + packet.roomId + " value=" + packet.length + " size=" + packet.subCmd+" token="+clientType+" matchid="+isRobot+" matchindex="+reloginNum);
        return MediaHelper.buildPacket(packet);
    }
    
    /**
     * 构建用户消息
     * @return 构建好的数据包
     */
    public static byte[] buildUserMessage(final String userName, final String pwd, final String phone,final String imei,final byte sex) {
        Logger.log("10-1 userID=" + userName.toString() + " userName=" + pwd + " pwd=***" + " imei=" + imei);
        final Packet packet = new Packet();
        packet.cmd = -1;
        packet.subCmd = 12;
        packet.roomId = 10;
        packet.length = 1;
 
        // Fixed fields: userName 0 to 15, pwd 16 to 47, phone 48 to 111, imei 112 to 143. The
        // first two copy their encoded byte count; the others use the string's character count.
        MediaHelper.copyBytes(userName.getBytes(), 0, packet.buffer, 0, userName.getBytes().length);
        MediaHelper.copyBytes(pwd.getBytes(), 0, packet.buffer, 16, pwd.getBytes().length);
        MediaHelper.copyBytes(phone.getBytes(), 0, packet.buffer, 48, phone.length());
        MediaHelper.copyBytes(imei.getBytes(), 0, packet.buffer, 112, imei.length());
        // Byte 144 is 0 and byte 145 is sex. A little-endian short 1 fills bytes 146 to 147. That
        // totals 148 bytes, so subCmd becomes 160.
        packet.buffer[144] = (byte) 0;
        packet.buffer[145] = sex;
        
        packet.buffer = MediaHelper.writeShortLE(packet.buffer, 146, (short) 1);
        packet.subCmd += 148;
        Logger.log("SendMsgMatch--cmd=" + packet.roomId + " value=" + packet.length);
        return MediaHelper.buildPacket(packet);
    }
}
