/*
 * Builds a popup chat window that offers preset phrases and shows the chat history, with sizes and
 * margins scaled by the GameConfig offsets. The constructor inflates the chat layout, fills the
 * list from chatPhrasesAlt when chatMode is 2 and from chatPhrases otherwise, and lays out every
 * child. Picking a phrase closes the popup and posts message 400 to the application's handler.
 * appendMessage builds up a history string that the record button shows in the text view.
 */
package com.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.chat.ChatAdapter;
import app.chat.ChatItemListener;
import com.ixdato.mahjong.MyApp;
import com.ixdato.mahjong.R;
import app.config.GameConfig;
import com.util.Logger;

/**
 * 聊天页面 
 * Popup chat dialog
 */
public final class ChatView implements View.OnClickListener, ChatItemListener
{
	/**
	 * Phrase last read in onItemClick from the same array the adapter was built from.
	 */
	private String selectedText;

	private View rootView = null;
	private PopupWindow popup;

	
	ListView listView;
	// win content
	private ImageButton 		wordButton;
	private ImageButton 		recordButton;
	private TextView 	        contentView;
	
	private  String recordText="";
	/**
	 * Each appended message is followed by "|"; the record button rewrites these separators as
	 * line breaks.
	 */
	private String history="";

	private Context context;
	MyApp app;
	private  ChatAdapter adapter;
	/**
	 * Static, so every ChatView shares one handler, and each new instance replaces it with the
	 * application's current handler.
	 */
	private static Handler handler;
	
	


	public ChatView(Activity activity)
	{
		app=(MyApp)activity.getApplication();
		handler=app.getHandler();
		context = activity.getApplicationContext();		
		rootView = activity.getLayoutInflater().inflate(R.layout.chat, null);
		// Base size 850 by 550, scaled per axis; with offsetX 1.5 the popup is 1275 pixels wide.
		popup=new PopupWindow(rootView, (int) (850 * GameConfig.offsetX), (int) (550 * GameConfig.offsetY));
		
		listView = (ListView)rootView.findViewById (R.id.listmsg);
		// onItemClick repeats this chatMode test to read the text for a tapped position.
		if(GameConfig.chatMode==2){
			adapter = new ChatAdapter(context, GameConfig.chatPhrasesAlt);
		}else{
			adapter = new ChatAdapter(context, GameConfig.chatPhrases);
		}
		// Row clicks reported through ChatItemListener come back to onItemClick here.
		adapter.setListener(this);
		listView.setAdapter(adapter );
		// OK on the D-pad-selected row is the list's item click (a row's own click is for touch).
		listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
       
       wordButton = (ImageButton)rootView.findViewById(R.id.chat_word);
       wordButton.setOnClickListener(this);
       recordButton=(ImageButton)rootView.findViewById(R.id.chat_record);
       recordButton.setOnClickListener(this);
       contentView=(TextView)rootView.findViewById(R.id.chat_content);
       
       Resources res = context.getResources();
       
       // Each dimension resource is multiplied by offsetX for widths and left margins, and by
       // offsetY for heights and top margins.
       RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)wordButton.getLayoutParams();
       lp1.width = (int) (GameConfig.offsetX * res.getDimension(R.dimen.chat_word_width));
       lp1.height = (int)(GameConfig.offsetY * res.getDimension(R.dimen.chat_word_height));
       lp1.setMargins((int)(GameConfig.offsetX * res.getDimension(R.dimen.chat_word_left)),
    		   (int)(GameConfig.offsetY * res.getDimension(R.dimen.chat_word_top)), 0, 0);
       
       RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)recordButton.getLayoutParams();
       lp2.width = (int) (GameConfig.offsetX * res.getDimension(R.dimen.chat_record_width));
       lp2.height = (int)(GameConfig.offsetY * res.getDimension(R.dimen.chat_record_height));
       lp2.setMargins((int)(GameConfig.offsetX * res.getDimension(R.dimen.chat_record_left)),
    		   (int)(GameConfig.offsetY * res.getDimension(R.dimen.chat_record_top)),
    		   0, 0);
       
       
       RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)contentView.getLayoutParams();
       lp3.setMargins((int)(GameConfig.offsetX * res.getDimension(R.dimen.chat_content_left)),
    		   (int)(GameConfig.offsetY * res.getDimension(R.dimen.chat_content_top)), 0, 0);
       lp3.width = (int)(GameConfig.offsetX * res.getDimension(R.dimen.chat_content_width));
       
       RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams)listView.getLayoutParams();
       lp4.topMargin = (int)(GameConfig.offsetY * res.getDimension(R.dimen.list_top));
       lp4.leftMargin = (int)(GameConfig.offsetX * res.getDimension(R.dimen.list_left));
       lp4.bottomMargin = (int)(GameConfig.offsetY * res.getDimension(R.dimen.list_bottom));
       lp4.rightMargin = (int)(GameConfig.offsetX * res.getDimension(R.dimen.list_right));
	}
	
	public PopupWindow getPopup(){
		return popup;
	}
	


	@Override
	public void onItemClick(int position) {
		
		if (2 == GameConfig.chatMode)
		{
			selectedText = GameConfig.chatPhrasesAlt[position];
		}
		else
		{
			selectedText = GameConfig.chatPhrases[position];
		}		
		// Makes arg1 1-based: the first row is sent as 1.
		position++;
		String message=selectedText.toString();
		// A blank or whitespace-only phrase sends nothing and leaves the popup open.
		if (message.trim().compareTo("") != 0)
		{
			popup.dismiss();		
			// The receiver gets the trimmed phrase in obj and its 1-based row in arg1.
			Message msg = new Message();
			msg.what = 400;
			msg.obj = message.trim();
			msg.arg1 = position;
			handler.sendMessage(msg);
		}
	}
	
	
	    /**
	     * 添加聊天条目
	     * @param str
	     */
		public void appendMessage(String str)
		{
			// Holds only the latest message, while history keeps all of them.
			this.recordText=str;
			this.history=history+str+"|";
			
			Logger.log("ChatView获取聊天记录  ："+str+"  消息总量"+history);
		}

		@Override
		public void onClick(View v)
		{	
			switch(v.getId())
			{
				case R.id.chat_word:
					if(listView!=null)
					{
						// Shows the phrase list in front and hides the history text.
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						listView.bringToFront();
					}
					contentView.setVisibility(View.INVISIBLE);
					break;
				
				case R.id.chat_record:
					listView.setVisibility(View.INVISIBLE);
					contentView.setVisibility(View.VISIBLE);		
					if(this.history!=null)
					{
						// The result is stored back, so "hi|ok|" becomes "hi\nok\n". Messages
						// appended later still carry "|" until the next time this runs.
						this.history=this.history.replace("|", "\n");
						contentView.setText(this.history);
						// Lets the text view scroll when the history is longer than its height.
						contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
						contentView.setFreezesText(true);
					}			    
					break;
			
			}
		 

		}	
			

}
