/*
 * Applies ChatView text updates on the Looper of the thread that created it: message 1 copies
 * owner.text into contentView, and any exception is logged instead of thrown.
 */
package app.chat;

import android.os.Handler;
import android.os.Message;

import com.util.Logger;

final class ChatHandler extends Handler{
	final ChatView owner;
	
	ChatHandler(ChatView owner){
		super();
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg){
		try{ 
			switch (msg.what) {
				case 1:
					this.owner.contentView.setText(owner.text);
					break;
			}
		 }catch (Exception ex) {
			 Logger.log("Exception err in chatview handler "+ex.toString());
		 }
	}
}
