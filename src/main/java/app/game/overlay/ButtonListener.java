/*
 * Callback that receives the short code of the chosen action button.
 */
package app.game.overlay;

public interface ButtonListener
{

    public abstract void onOptionSelected(short i);
}
