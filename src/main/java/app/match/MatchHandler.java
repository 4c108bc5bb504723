/*
 * Handler that turns numbered messages from the match activity's worker threads into UI work on
 * that activity: error exits, switching to the game view, notices, dialogs and timer resets. The
 * no-argument Handler constructor binds it to the looper of the thread that creates it. Any
 * exception from a case is caught and logged together with the message code, so one bad message
 * does not end message handling.
 */
package app.match;

import android.os.Handler;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import app.daymatch.hall.DayMatchDetailView;
import app.pack.ui.PackPopupView;
import app.game.view.GameSurfaceView;
import com.util.Logger;

final class MatchHandler extends Handler {

	final DayMatchMain activity;
	
	MatchHandler(final DayMatchMain activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(final Message msg) {
		try {
			Logger.log("initHandler msg.what="+ String.valueOf(msg.what));
			
	        int msgWhat = msg.what; 
	        
	        switch(msgWhat)  {
		// The socket setup thread posts this code when connecting fails; obj carries the error
		// text.
		case 1:
			if(msg.obj != null) {
				
				activity.showErrorAndExit((String)msg.obj);
			}
			break;
			
		case 2:
			DayMatchDetailView.getInstance().dismiss();
			
			// The game view is created once and reused on later starts, with the activity
			// registered as its callback.
			if(activity.gameView == null) {
				Logger.log("init dmGameView");
				activity.gameView = new GameSurfaceView(activity.context, activity.countdown, true);
				activity.gameView.setGameCallback(activity);
			}
			
			activity.activity.setContentView(activity.gameView);
			activity.listener.playGameMusic();
			
			MobclickAgent.onEvent(activity.activity, "jjc");
			break;
			
		case 3:
			// arg1 picks the notice: 1 shows a start notice taken from obj, 2 shows the match
			// reminder, and any other value does nothing.
			if(msg.arg1==1){
				activity.showGameStartNotice((String)msg.obj);
			}else if(msg.arg1 == 2){
				activity.showMatchReminder();
			}
			break;
			
		// Unlike case 1, this case clears the player info and resets the game timer even when no
		// error text is given.
		case 4:
			if(msg.obj != null) {
				activity.showErrorAndExit((String)msg.obj);
			}

			activity.clearPlayerInfo();
			activity.gameTimer.reset();
			break;
			
		case 5:
			if(activity.noticeDialog != null && activity.noticeDialog.isShowing())
				activity.noticeDialog.dismiss();
			break;
			
		case 6:
			activity.showRegisteredElsewhereDialog(msg.arg1);
			break;
			
		case 7:
			activity.clearPlayerInfo();
			break;
			
		case 8:
			activity.showReconnectFailed();
			break;
			
		case 9:
			activity.showMatchCancelDialog((String)msg.obj);
			break;
			
		case 10:
			PackPopupView.getInstance().show(activity.activity.getWindow().getDecorView());
			break;
			
		// Like case 7 but also cancels the game timer, where case 4 resets it instead.
		case 12:
			activity.clearPlayerInfo();
			activity.gameTimer.cancelTimer();
			break;
			
		case 14:
			activity.showProgressDialog("正在提交信息,请稍等...");
			break;
			
		default:
			break;
			}
		} catch (Exception e) {
			if(msg!=null){
				Logger.log("Exception DayMatchMain initHandler err "+ e.toString()+"  msg what = "+msg.what +" msg.arg1 = "+msg.arg1);
			}else{
				Logger.log("Exception DayMatchMain initHandler err "+ e.toString());
			}
		}
	}
}
