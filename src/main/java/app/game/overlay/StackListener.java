package app.game.overlay;

/**
 * StackCard change listener;
 * <br/>
 * triggered when stack card changed.
 *
 */
public interface StackListener {
    /**
     * Fire while stack changed done
     */
    void onStackUpdated();
    
    /**
     * Fire while stack give done
     */
    void onStackGiveDone();
}
