/*
 * Callback that GangSelector.onTouchUp fires with the picked slot's flags and level.
 */
package app.table;

public interface GangListener {
    public abstract void moveCursor(short tile, short opt);
}
