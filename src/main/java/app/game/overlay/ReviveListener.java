/*
 * Receives the player's revive choice: 1 to revive, 0 to give up.
 */
package app.game.overlay;

public interface  ReviveListener {
    
    void onChoice(byte ret);
}
