package app.game.overlay;

/**
 * Button Select listener
 *
 */
public interface ButtonSelectListener {
    /**
     * Called when a button is selected
     * @param button id of the selected button
     */
    public void onButtonSelected(short button);
}
