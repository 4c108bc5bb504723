/*
 * Builds a popup chat panel and keeps it in a static singleton. The panel holds a list of preset
 * phrases, whose picks go to a ChatItemListener, and a text area for a record text that showText
 * can set from any thread through a ChatHandler. Two buttons switch which of the two is visible.
 * Sizes and margins come from dimension resources scaled by GameConfig.offsetX and offsetY.
 * getInstance returns null until create has run, and again after release.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import app.config.GameConfig;
import com.ixdato.mahjong.R;

/**
 * 聊天的类
 * 
 */
public final class ChatView implements OnClickListener{ 
	private static ChatView instance = null;
	private View rootView = null;
	private PopupWindow popupWindow; 
	private ListView listView;
	private ChatAdapter chatAdapter; 
	private ImageButton wordButton,recordButton; 
	TextView contentView;
	String text;
	private Context context;
	private Handler handler;
	   
	private ChatView(Activity activity,ChatItemListener listener) { 
		
		// Resources and the adapter's inflater use the application context, while the root layout
		// is inflated with the activity's own inflater.
		context = activity.getApplicationContext(); 
		
		LayoutInflater inflater = activity.getLayoutInflater();
		rootView = inflater.inflate(R.layout.chat, null); 

		// The window is a fixed 850 by 550, scaled per axis and truncated; with both offsets at
		// 1.5 it is 1275 by 825 pixels.
		popupWindow = new PopupWindow(rootView, (int) (850 * GameConfig.offsetX), (int) (550 * GameConfig.offsetY)); 
		// Focusable so that key events go to the popup instead of the activity beneath it.
		popupWindow.setFocusable(true); 
		popupWindow.setOutsideTouchable(false);  
		
	    Resources res = context.getResources(); 
	    BitmapDrawable bmapDraw = new BitmapDrawable(res); 
	    popupWindow.setBackgroundDrawable(bmapDraw);
	
	    chatAdapter = new ChatAdapter(context,GameConfig.chatPhrases);
	    chatAdapter.setListener(listener);
	    
		listView = (ListView) rootView.findViewById(R.id.listmsg);  
		listView.setAdapter(chatAdapter); 
		// OK on the D-pad-selected row is the list's item click (a row's own click is for touch).
		listView.setOnItemClickListener((parent, view, position, id) -> listener.onItemClick(position));
 
	    wordButton = (ImageButton) rootView.findViewById(R.id.chat_word); 
	    recordButton = (ImageButton) rootView.findViewById(R.id.chat_record); 
	    contentView = (TextView) rootView.findViewById(R.id.chat_content);
	     
	    wordButton.setOnClickListener(this); 
	    recordButton.setOnClickListener(this);
	       
	    // These layout params are edited in place before the root view is ever shown, so the
	    // scaled sizes take effect at the popup's first layout; a 100 px dimension with offsetX
	    // 1.5 gives a width of 150 px.
	    LayoutParams paramsword = ( RelativeLayout.LayoutParams)wordButton.getLayoutParams();
	    paramsword.width = (int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_word_width));
	    paramsword.height = (int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_chat_word_height));
	    paramsword.setMargins((int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_word_left)), (int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_chat_word_top)), 0, 0);
	    
	    LayoutParams paramsrecord = (RelativeLayout.LayoutParams)recordButton.getLayoutParams();
	    paramsrecord.width = (int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_record_width));
	    paramsrecord.height = (int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_chat_record_height));
	    paramsrecord.setMargins((int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_record_left)),(int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_chat_record_top)), 0, 0);
	    
	    LayoutParams contentparams = (RelativeLayout.LayoutParams) contentView.getLayoutParams(); 
	    contentparams.setMargins((int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_content_left)), (int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_chat_content_top)), 0, 0);
	    contentparams.width = (int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_chat_content_width));
	    
	    LayoutParams params = (RelativeLayout.LayoutParams)listView.getLayoutParams(); 
	    params.topMargin =   (int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_list_top));  
	    params.leftMargin = (int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_list_left));  
	    params.bottomMargin =(int)(GameConfig.offsetY*res.getDimension(R.dimen.jjc_list_bottom));
	    params.rightMargin = (int)(GameConfig.offsetX*res.getDimension(R.dimen.jjc_list_right));	
	    
	    // The handler is created on the constructing thread, which also built the views, so queued
	    // text updates run on that thread.
	    handler = new ChatHandler(this);
	}

	public static synchronized ChatView getInstance() {
		return instance;
	}
	
	/**
	 * If a panel already exists, it is returned unchanged and this activity and listener are
	 * ignored; use recreate to bind new ones.
	 */
	public static synchronized ChatView create(Activity activity,ChatItemListener listener){
		if (instance == null) {
			instance = new ChatView(activity,listener);
		} 
		return instance;
	}
	
	/**
	 * Hides any current panel and replaces the singleton with one built for the given activity and
	 * listener.
	 */
	public static void recreate(Activity activity,ChatItemListener listener){
		if (instance != null) {
			 instance.dismiss();
			 instance = null; 
		}
		instance = new ChatView(activity,listener);
	}
	

	/**
	 * Stores the text and posts message 1, so the TextView is updated on the handler's thread; the
	 * record button shows the same stored text later. release clears the handler, so do not call
	 * this after release.
	 */
	public final void showText(String text){
		this.text = text;
		this.handler.sendEmptyMessage(1);
	}
	
	/**
	 * Shows the popup in the middle of the window that parent belongs to (the table's chat key).
	 */
	public final void show(View parent) {
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Returns true only when this call hid a popup that was showing.
	 */
	public final boolean dismiss(){
		if(popupWindow!=null && popupWindow.isShowing()){ 
			popupWindow.dismiss();   
			return true;
		}  
		return false;
	}

	/**
	 * Dismisses the popup, releases the adapter and drops every view reference; clearing instance
	 * lets the next create build a new panel.
	 */
	public final void release() { 
		if (listView != null) {
			listView = null;
		}
		if (chatAdapter != null) {
			chatAdapter.release();
			chatAdapter = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null; 
		} 
		if (rootView != null) {
			rootView = null;
		} 
		wordButton = null;
		recordButton = null;
		contentView = null;
		text = null;
		if (instance != null) {  
			instance = null;
		}
		if (handler != null) {  
			handler = null;
		}
	}
	  
	@Override
	public final void onClick(View v) { 
		// The two views are set INVISIBLE rather than GONE, so both keep their layout space and
		// the panel does not shift.
		switch (v.getId()) {
		case R.id.chat_word:
			contentView.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
			break;
		case R.id.chat_record: 
			listView.setVisibility(View.INVISIBLE);
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(text); 
			// Lets the record text scroll inside its fixed-size TextView when it is longer than
			// the visible area.
			contentView.setMovementMethod(ScrollingMovementMethod.getInstance() ); 
			break;
		}
	}
 
}
