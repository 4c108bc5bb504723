/*
 * A one-method contract for components that a caller asks to refresh.
 */
package app.game.overlay;

/*可刷新的组件*/
public interface Refreshable {
	public void refresh();
}
