/*
 * Declares the desk's input actions: selecting buttons and options, moving the cursor, discarding
 * a tile, refreshing and ending a round.
 */
package app.game.desk;

public interface GameControl {
    void onButtonSelected(short buttonResId);
    void moveCursor(short tile, short opt);
    void onOptionSelected(short optionResId);
    void discardTile(short tileId);
    void refresh();
    void endRound();
}
