/*
 * Callback that receives the zero-based position of the chat phrase a user picked.
 */
package app.chat;

public interface ChatItemListener {
	void onItemClick(int position);
}
