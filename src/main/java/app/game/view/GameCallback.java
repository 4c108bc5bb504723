/*
 * Callbacks that GameSurfaceView forwards to its host: sound, outgoing data, pause changes and
 * readiness.
 */
package app.game.view;

public interface GameCallback {
    void onPlaySound(short rid);
    void onSendData(byte[] data);
    void onPauseChanged(boolean paused);
    void onReady();
}
