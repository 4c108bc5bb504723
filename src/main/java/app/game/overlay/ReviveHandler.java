/*
 * Runs revive messages on its Looper's thread. Codes 1 and 2 come from CountdownThread: they
 * update the shown seconds or close the dialog, and both expect owner.dialog to be set. Codes 7, 8
 * and 9 come from handlePacket: they show the dialog, remove it with a toast, or refresh it.
 */
package app.game.overlay;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ReviveHandler extends Handler {

    final ReviveController owner;

    ReviveHandler(ReviveController controller) {
        owner = controller;
    }

    public final void handleMessage(Message msg) {
        String message;
        switch (msg.what) {
        // 倒计时跟新
        case 1:
            owner.dialog.setTime(owner.countdown);
            break;
        // 时间到了,消失复活界面
        case 2:
            owner.dialog.dismiss();
            break;
        // 显示复活界面
        case 7:
            message = (String)msg.obj;
            owner.showRevive(message);
            break;
        // 消除复活界面
        case 8:
            owner.dismissDialog();
            message = (String)msg.obj;
            Toast.makeText(owner.context, message, Toast.LENGTH_LONG).show();
            break;
        // 刷新界面
        case 9:
            owner.refreshDialog();
            break;
        }
    }
}
