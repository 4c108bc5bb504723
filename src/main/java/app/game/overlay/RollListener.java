/*
 * DiceRoller calls this when a roll sequence ends or fails.
 */
package app.game.overlay;

public interface  RollListener {
    
    void onRollFinished();
}
