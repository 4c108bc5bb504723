/*
 * Static helpers for a game client. They look up entries in the shared lists held by GameConstants
 * and GameConfig, decode drawable resources into bitmaps, and turn second counts and timestamps
 * into clock text. They also read and write little-endian integers and zero-terminated GBK strings
 * in byte arrays. The class keeps no state of its own, so each lookup reads the static lists and
 * the current ids as they are at call time. buildPacket writes a 12-byte header with writeShortLE
 * and appends the payload through copyBytes, and readGbkString also cuts out its bytes through
 * copyBytes.
 */
package app.log;

import com.util.Logger;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.config.GameConfig;
import app.config2.ItemSpec;
import app.config3.MatchInfo;
import app.match.GameConstants;
import app.model3.RoomInfo;
import app.net.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public final class MediaHelper {
    /**
     * 将1、2、3分别映射为3、2、1，其他值映射为0
     * @param level 输入值
     * @return 返回映射后的数值
     */
    public static byte mapLevel(byte level) {
        byte ret = 0;
        // Only 1, 2 and 3 are remapped, reversing their order; every other value, negatives
        // included, keeps the initial 0.
        switch (level) {
            case 1:
                ret = 3;
                break;
            case 2:
                ret = 2;
                break;
            case 3:
                ret = 1;
                break;
        }
        return ret;
    }

    /**
     * 在GameConstants.list中查找gameId和matchId均匹配的条目索引
     * @param gameId 要匹配的gameId
     * @param matchId 要匹配的matchId
     * @return 返回匹配的索引，未找到返回-1
     */
    public static byte indexOfEntry(int gameId, int matchId) {
        byte index = -1;
        byte size = (byte) GameConstants.list.size();
        // The first entry whose gameId and matchId both equal the arguments wins, because of the
        // break; -1 stays if none does.
        for (byte i = 0; i < size; i++) {
            if (gameId == ((RoomInfo) GameConstants.list.get(i)).gameId
                    && matchId == ((RoomInfo) GameConstants.list.get(i)).matchId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 根据图片名称获取drawable资源ID
     * @param context 上下文
     * @param pname 图片名称
     * @return 返回资源ID，未找到返回0
     */
    public static int getDrawableId(android.content.Context context, String pname) {
        Logger.log("picname = " + pname);
        // getIdentifier searches only the drawable type inside this app's own package and yields 0
        // when no resource has that name.
        return context.getResources().getIdentifier(pname, "drawable", context.getPackageName());
    }

    /**
     * 从字节数组中读取32位整数（小端序）
     * @param data 源字节数组
     * @param offset 起始偏移位置
     * @return 返回读取的整数值
     */
    public static int readIntLE(byte[] data, int offset) {
        // Each byte is masked with 255 before shifting so a negative byte does not sign-extend
        // over the higher bytes; bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678.
        return (data[offset] & 255) |
                ((data[offset + 1] & 255) << 8) |
                ((data[offset + 2] & 255) << 16) |
                ((data[offset + 3] & 255) << 24);
    }

    /**
     * 解码位图
     * @param resources 资源对象
     * @param resourceId 资源ID
     * @return 返回解码后的位图
     */
    public static Bitmap decodeBitmap(Resources resources, int resourceId) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores two bytes per pixel and drops alpha, halving memory against
            // ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // These two flags let older Android releases reclaim the pixel memory and decode again
            // from the shared input when needed.
            options.inPurgeable = true;
            options.inInputShareable = true;
            inputStream = resources.openRawResource(resourceId);
            // Any exception is only logged, so callers get null and must check for it.
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            Logger.log("CreateBitmapById err:" + e.toString());
        } finally {
            // Runs on success and on failure, so the raw resource stream is released either way.
            closeStream(inputStream);
        }
        return bitmap;
    }

    private static void closeStream(InputStream in) {
        if (in != null) {
            try {
                // An IOException on close is logged and swallowed, so a close failure never
                // replaces the bitmap already decoded.
                in.close();
            } catch (IOException e) {
                Logger.log("closeStream err:" + e.toString());
            }
        }
    }

    /**
     * 解码并缩放位图
     * @param resources 资源对象
     * @param resourceId 资源ID
     * @param width 目标宽度
     * @param height 目标高度
     * @return 返回缩放后的位图
     */
    public static Bitmap decodeScaledBitmap(Resources resources, int resourceId, int width, int height) {
        Bitmap resultBitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resourceId);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.outHeight = height;
            options.outWidth = width;
            // The image is decoded first, and createScaledBitmap then resizes it to exactly width
            // by height with filtering off.
            Bitmap tempBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            // If the decode gave null, this call throws, and the catch below turns that into a
            // null result.
            resultBitmap = Bitmap.createScaledBitmap(tempBitmap, width, height, false);
            // createScaledBitmap can hand back the same instance when the size already matches, so
            // the source is recycled only when it is a separate bitmap.
            if (tempBitmap != null && tempBitmap != resultBitmap && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
            if (resultBitmap == null) {
                Logger.log("CreateBitmapById1 err tmpbitmap is null");
            }
        } catch (Exception e) {
            Logger.log("CreateBitmapById  err:" + e.toString());
        } finally {
            closeStream(inputStream);
        }
        return resultBitmap;
    }

    /**
     * 获取比赛名称
     * @return 返回最后一个匹配当前matchId和roomIndex的名称，未找到返回空字符串
     */
    public static String getMatchName() {
        String matchName = "";
        byte size = (byte) GameConfig.matchList.size();
        // There is no break, so when several entries share the current gameId and matchId the
        // title of the last one is kept; the result stays empty when none match.
        for (byte i = 0; i < size; i++) {
            if (GameConstants.gameId == ((MatchInfo) GameConfig.matchList.get(i)).gameId
                    && GameConstants.matchId == ((MatchInfo) GameConfig.matchList.get(i)).matchId) {
                matchName = ((MatchInfo) GameConfig.matchList.get(i)).title;
            }
        }
        Logger.log("getMatchName str= " + matchName);
        return matchName;
    }

    /**
     * 格式化时间长度（只取一天之内的部分）
     * @param seconds 秒数
     * @param isFullFormat 是否使用完整格式（始终输出时:分:秒）
     * @return 返回格式化后的时间字符串
     */
    public static String formatDuration(int seconds, boolean isFullFormat) {
        // Whole days are dropped, so 90061 seconds becomes 3661 and formats as one hour, one
        // minute and one second; a zero or negative remainder falls to the final "00:00:00" or
        // "00:00" return.
        int totalSeconds = seconds % 86400;
        String timeStr = "";

        if (isFullFormat) {
            if (totalSeconds > 0) {
                if (totalSeconds >= 3600) {
                    if (totalSeconds / 3600 > 9) {
                        // Hours never exceed 23 after the modulo, so this branch prints two digits
                        // without padding.
                        timeStr = String.valueOf(totalSeconds / 3600) + ":";
                    } else {
                        timeStr = "0" + totalSeconds / 3600 + ":";
                    }

                    if (totalSeconds % 3600 >= 60) {
                        int minutes = (totalSeconds % 3600) / 60;
                        if (minutes > 9) {
                            timeStr = timeStr + minutes + ":";
                        } else {
                            timeStr = timeStr + "0" + minutes + ":";
                        }
                    } else {
                        timeStr = timeStr + "00:";
                    }

                    int remainingSeconds = (totalSeconds % 3600) % 60;
                    if (remainingSeconds > 0) {
                        if (remainingSeconds > 9) {
                            timeStr = timeStr + remainingSeconds;
                        } else {
                            timeStr = timeStr + "0" + remainingSeconds;
                        }
                    } else {
                        timeStr = timeStr + "00";
                    }
                    // Full format always gives three fields: 3725 traces to "01:", then "02:",
                    // then "05", giving "01:02:05".
                    return timeStr;
                }

                if (totalSeconds >= 60) {
                    if (totalSeconds / 60 > 9) {
                        // Under an hour the hour field is fixed at "00"; 125 seconds gives
                        // "00:02:" and then "05".
                        timeStr = "00:" + (totalSeconds / 60) + ":";
                    } else {
                        timeStr = "00:" + "0" + (totalSeconds / 60) + ":";
                    }
                } else {
                    timeStr = "00:" + "00:";
                }

                int remainingSeconds = totalSeconds % 60;
                if (remainingSeconds > 0) {
                    if (remainingSeconds > 9) {
                        timeStr = timeStr + remainingSeconds;
                    } else {
                        timeStr = timeStr + "0" + remainingSeconds;
                    }
                } else {
                    timeStr = timeStr + "00";
                }
                return timeStr;
            }
            return "00:00:00";
        }

        // The short format joins seconds only when they are non-zero, so 3720 gives "01:02" while
        // 3725 gives "01:02:05".
        if (totalSeconds > 0) {
            if (totalSeconds >= 3600) {
                if (totalSeconds / 3600 > 9) {
                    timeStr = String.valueOf(totalSeconds / 3600) + ":";
                } else {
                    timeStr = "0" + totalSeconds / 3600 + ":";
                }

                if (totalSeconds % 3600 >= 60) {
                    int minutes = (totalSeconds % 3600) / 60;
                    if (minutes > 9) {
                        timeStr = timeStr + minutes;
                    } else {
                        timeStr = timeStr + "0" + minutes;
                    }
                } else {
                    timeStr = timeStr + "00";
                }

                int remainingSeconds = (totalSeconds % 3600) % 60;
                if (remainingSeconds > 0) {
                    if (remainingSeconds > 9) {
                        timeStr = timeStr + ":" + remainingSeconds;
                    } else {
                        timeStr = timeStr + ":" + "0" + remainingSeconds;
                    }
                } else {
                    return timeStr;
                }
                return timeStr;
            }

            if (totalSeconds >= 60) {
                if (totalSeconds / 60 > 9) {
                    // Under an hour the first field is "00" and the minutes come second, so 120
                    // seconds gives "00:02" and 125 gives "00:02:05".
                    timeStr = "00:" + (totalSeconds / 60);
                } else {
                    timeStr = "00:" + "0" + (totalSeconds / 60);
                }
            } else {
                timeStr = "00:" + "00";
            }

            int remainingSeconds = totalSeconds % 60;
            if (remainingSeconds > 0) {
                if (remainingSeconds > 9) {
                    timeStr = timeStr + ":" + remainingSeconds;
                } else {
                    timeStr = timeStr + ":" + "0" + remainingSeconds;
                }
            } else {
                return timeStr;
            }
            return timeStr;
        }
        return "00:00";
    }

    /**
     * 转换时间戳为可读字符串
     * @param timestamp 秒级时间戳
     * @return 返回可读的时间字符串
     */
    public static String formatTimestamp(long timestamp) {
        String timeStr = "";
        // The untouched seconds value is kept because formatDuration works on it modulo 86400 to
        // get the time of day, both here and in the fallback.
        int remainingTime = (int) timestamp;

        try {
            Logger.log("TimeChange num=" + timestamp);
            // The index counts Beijing seconds: the shifted value is UTC for the date, and both days
            // below are counted on Beijing clocks, as formatDuration's time of day is.
            timestamp = timestamp - 28800; // 减去8小时（28800秒）时差
            timestamp = timestamp * 1000; // 转换为毫秒

            Date date = new Date(timestamp);
            long currentDays = (System.currentTimeMillis() / 1000 + 28800) / 86400;
            // The 28800 subtracted above is added back, so targetDays is the input divided by
            // 86400.
            long targetDays = (timestamp / 1000 + 28800) / 86400;
            System.out.println("curd=" + currentDays + " d=" + targetDays);

            // An example: a value on today's day index with 52200 seconds into it gives "14:30",
            // and the next day gives "明天14:30". Past days and days two or more ahead take the
            // default branch with a month and day prefix.
            int dayDifference = (int) (targetDays - currentDays);
            switch (dayDifference) {
                case 0:
                    timeStr = "" + formatDuration(remainingTime, false);
                    break;
                case 1:
                    timeStr = "明天" + formatDuration(remainingTime, false);
                    break;
                default:
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日");
                    // SimpleDateFormat uses the device's default time zone to turn the shifted
                    // millisecond value into month and day.
                    timeStr = dateFormat.format(date) + formatDuration(remainingTime, false);
                    break;
            }
            Logger.log("TimeChange time=" + timeStr);
        } catch (Exception e) {
            Logger.log("Exception err in TimeChange " + e.toString());
            // On any failure the caller still gets the time of day, just without a day prefix.
            timeStr = formatDuration(remainingTime, false);
        }
        return timeStr;
    }

    /**
     * 对物品列表按宽度排序
     * @param items 物品列表
     */
    public static void sortItems(List items) {
        byte size = (byte) items.size();
        for (byte i = 0; i < size; i++) {
            for (byte j = 0; j < size - 1; j++) {
                // Each pair (i, j) is compared, with j stopping before the last index, and the two
                // items swap whenever item i has a lower level than item j. For levels [3, 1, 2],
                // the pass with i = 1 gives [1, 3, 2] and the pass with i = 2 gives [1, 2, 3].
                if (((ItemSpec) items.get(i)).level < ((ItemSpec) items.get(j)).level) {
                    ItemSpec temp = (ItemSpec) items.get(i);
                    items.set(i, (ItemSpec) items.get(j));
                    items.set(j, temp);
                }
            }
        }
    }

    /**
     * 检查代码是否在GameConstants.gameIds中
     * @param gameId 要查找的代码
     * @return 如果存在返回true，否则返回false
     */
    public static boolean containsCode(int gameId) {
        boolean found = false;
        byte size = (byte) GameConstants.gameIds.length;
        // A linear scan that stops at the first equal entry.
        for (byte i = 0; i < size; i++) {
            if (gameId == GameConstants.gameIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 构建数据包字节数组
     * @param msg 数据包对象
     * @return 返回构建的字节数组
     */
    public static byte[] buildPacket(Packet msg) {
        byte[] data = new byte[272]; // 数据包固定为272字节

        // 写入头部的16位字段
        writeShortLE(data, 0, msg.cmd);
        // msg.size is the whole packet length, header included, and it also sets how many payload
        // bytes are copied below.
        writeShortLE(data, 2, msg.size);
        writeShortLE(data, 4, msg.playerId);
        writeShortLE(data, 6, msg.mainCmd);

        // 写入单字节字段
        data[8] = msg.state;
        data[9] = msg.flag;
        data[10] = msg.mode;
        // Only the low 8 bits of msg.subCmd fit in the header, so 300 is stored as 44.
        data[11] = (byte) msg.subCmd;

        // The copy below needs size between 12 and 272 and msg.buffer at least size - 12 bytes
        // long. Otherwise System.arraycopy throws and no packet is returned.
        Logger.log("data.length=" + data.length + " index=12 msg.data.length=" + msg.buffer.length);

        // 复制数据，长度为size减去12字节头部
        return copyBytes(msg.buffer, 0, data, 12, msg.size - 12);
    }

    /**
     * 写入32位整数到字节数组（小端序）
     * @param data 目标字节数组
     * @param offset 写入偏移位置
     * @param add 要写入的整数值
     * @return 返回目标字节数组
     */
    public static byte[] writeIntLE(byte[] data, int offset, int add) {
        // The low byte goes to offset and the high byte to offset + 3, the inverse of readIntLE;
        // 0x12345678 is written as 0x78, 0x56, 0x34, 0x12.
        data[offset + 3] = (byte) (add >> 24);
        data[offset + 2] = (byte) (add >> 16);
        data[offset + 1] = (byte) (add >> 8);
        data[offset] = (byte) add;
        return data;
    }

    /**
     * 写入16位短整数到字节数组（小端序）
     * @param data 目标字节数组
     * @param offset 写入偏移位置
     * @param add 要写入的短整数值
     * @return 返回目标字节数组
     */
    public static byte[] writeShortLE(byte[] data, int offset, short add) {
        // Two bytes with the low byte first, matching readShortLE; 0x1234 becomes 0x34 at offset
        // and 0x12 at offset + 1.
        data[offset + 1] = (byte) (add >> 8);
        data[offset] = (byte) add;
        return data;
    }

    /**
     * 复制字节数组内容
     * @param source 源字节数组
     * @param sourceStart 源复制起始位置
     * @param target 目标字节数组
     * @param destStart 目标复制起始位置
     * @param length 复制长度
     * @return 返回复制后的字节数组
     */
    public static byte[] copyBytes(byte[] source, int sourceStart, byte[] target, int destStart, int length) {
        // The target is filled in place and the same array is returned, so callers can chain the
        // call or use it as a result.
        System.arraycopy(source, sourceStart, target, destStart, length);
        return target;
    }

    /**
     * 查找匹配的比赛条目索引
     * @param matchId 匹配ID
     * @param roomIndex 房间索引
     * @return 返回匹配的索引，未找到返回-1
     */
    public static byte indexOfMatch(int matchId, int roomIndex) {
        byte index = -1;
        byte size = (byte) GameConfig.matchList.size();
        for (byte i = 0; i < size; i++) {
            // The first argument is compared with an entry's gameId and the second with its
            // matchId; the first match is returned, else -1.
            if (matchId == ((MatchInfo) GameConfig.matchList.get(i)).gameId
                    && roomIndex == ((MatchInfo) GameConfig.matchList.get(i)).matchId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 统计GameConstants.list中enabledA为2的条目数量
     * @return 返回符合条件的条目数量
     */
    public static int countType2() {
        int count = 0;
        byte size = (byte) GameConstants.list.size();
        for (byte i = 0; i < size; i++) {
            // Every entry of GameConstants.list is scanned and those whose applyState equals 2 are
            // counted.
            if (((RoomInfo) GameConstants.list.get(i)).applyState == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * 从字节数组中读取字符串（使用GBK编码）
     * @param source 源字节数组
     * @param offset 起始偏移位置
     * @param maxLength 最大长度
     * @return 返回解码后的字符串
     */
    public static String readGbkString(byte[] source, int offset, int maxLength) {
        int length = 0;
        String result = null;

        // 计算字符串实际长度（以0为终止符）
        int end = offset + maxLength;
        // The scan stops at the first zero byte or after maxLength bytes, whichever comes first,
        // so an unterminated field uses all maxLength bytes.
        for (int i = offset; i < end; i++) {
            if (source[i] == 0) {
                break;
            }
            length++;
        }

        // 复制有效字节
        byte[] bytes = new byte[length];
        // Only the bytes before the terminator are copied, so "A", "B", 0 read with a maxLength of
        // 10 decode to "AB", and a leading zero gives an empty string.
        bytes = copyBytes(source, offset, bytes, 0, length);

        try {
            result = new String(bytes, "GBK");
        } catch (UnsupportedEncodingException e) {
            // If the platform lacks GBK the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 从字节数组中读取16位短整数（小端序）
     * @param data 源字节数组
     * @param offset 起始偏移位置
     * @return 返回读取的短整数值
     */
    public static short readShortLE(byte[] data, int offset) {
        short low = data[offset];
        short high = data[offset + 1];
        // Only the low byte is masked. The high byte keeps its sign through the shift, so 0xFF,
        // 0x7F reads as 32767 and 0x00, 0x80 reads as -32768.
        low = (short) (low & 0xFF);
        return (short) (low | (high << 8));
    }

    /**
     * 查找字符串长度（包含0终止符）
     * @param source 源字节数组
     * @param start 起始位置
     * @return 返回字符串长度
     */
    public static short findStringLength(byte[] source, int start) {
        short length = 0;
        int total = source.length;
        for (int i = start; i < total; i++) {
            // The terminator is counted too, so "A", "B", 0 gives 3. Without a zero the count runs
            // to the array end, and a start at or past the end gives 0.
            if (source[i] == 0) {
                length++;
                break;
            }
            length++;
        }
        return length;
    }

}
