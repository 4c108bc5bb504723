/*
 * An Android Handler that, on message code 1, shows the day-match rule view and then requests its
 * close focus. Any other message code is ignored. The owner field is only stored.
 */
package app.game.desk;

import android.os.Handler;
import android.os.Message;

import app.daymatch.ui.DayMatchRuleView;

/**
 * Handler that updates the day-match rule view when message 1 arrives.
 */
final class MessageHandler extends Handler {

    final GameKeyController owner;

    MessageHandler(GameKeyController owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DayMatchRuleView.getInstance().show();
                DayMatchRuleView.getInstance().requestCloseFocus();
                break;
            default:
                break;
        }
    }
}
