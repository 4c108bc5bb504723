/*
 * Counts owner.countdown down once per second, posting message 1 after each decrement and message
 * 2 once it reaches zero; setting countdown to zero elsewhere ends the loop early.
 */
package app.game.overlay;

final class CountdownThread extends Thread {

    final ReviveController owner;

    CountdownThread(ReviveController controller) {
        owner = controller;
    }

    public final void run() {
        while (owner.countdown > 0) {
            owner.countdown = owner.countdown - 1;
            owner.handler.sendEmptyMessage(1);
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // 倒计时结束
        owner.handler.sendEmptyMessage(2);
    }
}
