package app.game.view;

/** Interface for sending game messages. */
public interface GameMessenger {
    /**
     * Implemented by GameSurfaceView, which queues each payload before forwarding it.
     */
    void sendMessage(byte[] data);
    void playSound(short id);
    void showNotification(String message);
    void notifyReady();
}
