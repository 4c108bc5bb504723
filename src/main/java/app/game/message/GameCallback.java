package app.game.message;

/**
 * 游戏回调接口
 */
public interface GameCallback {
    /**
     * Called when the game starts (8-2 dice); startGiveStack follows at the deal (8-1).
     */
    void gameBegin();

    void startGiveStack();
}
