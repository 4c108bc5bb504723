package app.game.message;

/**
 * 游戏回调接口
 */
public interface GameCallback {
    /**
     * Called when the game starts; onStop is its counterpart.
     */
    void onStart();

    void onStop();
}
