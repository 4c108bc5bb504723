/*
 * Click handler for one chat row: it logs its fixed position and passes it to the adapter's
 * listener, which is read at click time and must already be set.
 */
package app.chat;

import android.view.View;
import android.view.View.OnClickListener;

import com.util.Logger;

final class ChatItemClickListener implements OnClickListener{
	private final int position;
	final ChatAdapter owner;
	
	ChatItemClickListener(ChatAdapter owner,int position){
		super();
		this.owner=owner;
		this.position = position;
	}
	@Override
	public final void onClick(View v) { 
		Logger.log("position=" + position);
		owner.listener.onItemClick(position);
	}
	
}
