/*
 * Drives the revive prompt. handlePacket turns incoming packets into handler messages, and
 * ReviveHandler then calls showRevive, dismissDialog or refreshDialog on the handler's thread.
 * showRevive starts a CountdownThread that decrements countdown each second. ReviveDialog reads
 * message and listener from this object when the player answers, and keeps its scaled button
 * bitmaps here.
 */
package app.game.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.util.Logger;
import app.log.MediaHelper;

public final class ReviveController {

    public int reviveState = 0;
    public int reviveType = 0;
    Bitmap frameBitmap;
    Bitmap scaledFrame;
    int buttonHeight;
    int buttonWidth;
    ReviveDialog dialog;
    public double ratio = 0;

    Context context;
    Handler handler;

    public ReviveListener listener;
    public String message; // 提示的信息
    public int countdown = 0; // 倒计时

    public ReviveController(Context c) {
        this.context = c;
        // Handler() binds to the current thread's Looper, so the controller must be constructed on
        // a thread that has one.
        this.handler = new ReviveHandler(this);
    }

    public final void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The desk's name for handlePacket. */
    public final void dealMsg(int id, int family, byte[] data) { handlePacket(id, family, data); }

    /**
     * Only id 1 with family 31, 32 or 33 is handled; any other combination is ignored.
     */
    public final void handlePacket(int id, int family, byte[] data) {
        Message message;
        switch (id) {
        case 1:
            switch (family) {
            case 31: // 提示复活
                Logger.log("复活的消息!");
                // Byte 10 holds the countdown in seconds and is read as a signed byte.
                countdown = data[10]; // 倒计时的秒数
                message = new Message();
                message.what = 7;
                // 从下标11开始是提示的字符
                int len = MediaHelper.findStringLength(data, 11);
                message.obj = MediaHelper.readGbkString(data, 11, len);
                handler.sendMessage(message);
                break;
            case 32:
                // 移除复活的界面并提示
                message = new Message();
                message.what = 8;
                len = MediaHelper.findStringLength(data, 1);
                message.obj = MediaHelper.readGbkString(data, 1, len);
                handler.sendMessage(message);
                break;
            case 33: // 刷新复活界面
                handler.sendEmptyMessage(9);
                break;
            }
            break;
        }
    }

    public final void showRevive(String text) {
        // 绘制复活界面
        new CountdownThread(this).start();
        dialog = new ReviveDialog(this, context);
        dialog.resetState();
        message = text;
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 刷新复活界面,显示正在复活
     */
    public final void refreshDialog() {
        // show() runs onCreate, which looks up the layouts, so a new dialog must be shown before
        // showReviving is called.
        if (dialog == null) {
            // 就绘制复活面板
            dialog = new ReviveDialog(this, context);
            dialog.setCancelable(false);
            dialog.show();
            dialog.showReviving();
        } else {
            dialog.showReviving();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }
}
