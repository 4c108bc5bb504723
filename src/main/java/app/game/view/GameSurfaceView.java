/*
 * Hosts a MahjongDesk on a SurfaceView and acts as that desk's messenger. Keys and touches go to
 * the desk, and the input thread then waits up to 50 ms on sendBuffer. Messenger calls from the
 * desk are passed on to the GameCallback, so setGameCallback must run before them. surfaceCreated
 * starts a RenderThread that loops while running is true. surfaceDestroyed pauses the view,
 * switches the desk to auto-play, drains its pending work and joins the thread. closeGame stops
 * rendering and releases the desk and the references.
 */
package app.game.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.chat.ChatView;
import app.config.GameConfig;
import app.daymatch.ui.DayMatchRuleView;
import com.util.Logger;
import app.pack.ui.PackPopupView;
import com.ixdato.mahjong.PhoneMajiongActivity;
import com.ixdato.mahjong.R;
import com.util.Renderer;

import java.lang.reflect.Array;

/**
 * GameSurfaceView - SurfaceView that hosts the mahjong desk and drives its
 * render thread.
 */
public final class GameSurfaceView extends SurfaceView
        implements GameMessenger, SurfaceHolder.Callback {

	private Context context;
	private RenderThread renderThread = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * Read by RenderThread on every frame. closeGame and surfaceDestroyed set it false to end the
	 * draw loop, and surfaceCreated sets it true.
	 */
	boolean running = false;
	public MahjongDesk gameCore;
	/**
	 * An empty array used only as a lock: the input handlers wait on it for up to 50 ms.
	 */
	private byte[] sendBuffer = new byte[0];
	/**
	 * True from surfaceDestroyed until surfaceCreated. In that window sounds are dropped and
	 * notifications are shown.
	 */
	private boolean paused = false;
	private GameCallback gameCallback;
	/**
	 * A ring of four outgoing message slots, filled by sendMessage as queueIndex cycles from 0 to
	 * 3.
	 */
	private byte[][] messageQueue = null;
	private byte queueIndex = 0;
	/**
	 * sendMessage polls every 20 ms while this is true before queuing a message.
	 */
	public boolean sending= false;
	NotificationManager notificationManager;
		
	  public GameSurfaceView(final Context context, final int leftTime, final boolean flag)
	  {
	    super(context);
	    this.context = context;
	    setFocusable(true);
	    this.surfaceHolder = getHolder();
	    this.surfaceHolder.addCallback(this);
	    setKeepScreenOn(true);
	    this.notificationManager = ((NotificationManager)this.context.getSystemService("notification"));
	    this.gameCore = new MahjongDesk(this.context);
	    // The desk gets its time and flag before this view is registered as its messenger.
	    this.gameCore.setup(leftTime, flag);
	    this.gameCore.setMessenger(this);
	    int[] dimensions = {4, 272};
	    // Array.newInstance with {4, 272} builds a byte[4][272]. sendMessage later replaces whole
	    // rows with the caller's arrays instead of copying into them.
	    this.messageQueue = ((byte[][])Array.newInstance(Byte.TYPE, dimensions));
	  }
	  
	 /** The hall (PhoneMajiongActivity.onKeyDown) hands its keys to the match table here. */
 public final void onKeyDown(int keyCode) { onKeyEvent(keyCode); }

 /**
  * The chat key opens the chat view and returns early, so the desk never sees it. Every other key
  * goes to the desk, and then the thread waits up to 50 ms on sendBuffer, or less if another
  * thread notifies it.
  */
 public final void onKeyEvent(int keyCode)
	  {
	    if (keyCode == GameConfig.chatKey && ChatView.getInstance() != null) {
	      ChatView.getInstance().show(this);
	      return;
	    }
	    try
	    {
	      if (this.gameCore != null)
	      {
	        Logger.log("进入竞技游戏GameMJ onkey事件");
	        this.gameCore.onKey(keyCode);
	      }
	      synchronized (this.sendBuffer) {
	        try {
	          this.sendBuffer.wait(50L);
	        } catch (InterruptedException ie) {
	          ie.printStackTrace();
	        }
	      }
	    }
	    catch (Exception ex)
	    {
	      Logger.log("Exception in onKeyDown err:" + ex.toString());
	    }
	  }

	 /**
	  * Touches are always reported as handled, even when the desk is gone or throws. The same 50
	  * ms wait follows each event.
	  */
	 @Override
	 public final boolean onTouchEvent(MotionEvent e) {
		    try {
		    	if(gameCore != null){ this.gameCore.onTouch(e);}
		    	synchronized (sendBuffer) {
		    		try {
		    			sendBuffer.wait(50L);
		    		} catch (InterruptedException ie) {
		    			ie.printStackTrace();
		    		}
		    	}
		    } catch(Exception ex) {
		    	Logger.log("Exception in onTouchEvent err:" + ex.toString());
		    }
		    return true;
	}

	   /**
	    * Popups are dismissed first. Then running is cleared and the thread sleeps 200 ms, so the
	    * render loop, which checks running once per frame of at least 50 ms, can finish before the
	    * desk is released.
	    */
	   public final void closeGame()
	  {
	    try
	    {
	      if (DayMatchRuleView.getInstance() != null) {
	        DayMatchRuleView.getInstance().hide();
	      }
	      if (PackPopupView.getInstance() != null) {
	        PackPopupView.getInstance().dismiss();
	      }
	      if (ChatView.getInstance() != null) {
	        ChatView.getInstance().dismiss();
	      }
	      this.running = false;
	      try
	      {
	        Thread.sleep(200L);
	      }
	      catch (InterruptedException ie)
	      {
	        ie.printStackTrace();
	      }
	      if (this.gameCore != null)
	      {
	        this.gameCore.release();
	        this.gameCore = null;
	      }
	      if (this.surfaceHolder != null) {
	        this.surfaceHolder = null;
	      }
	      if (this.sendBuffer != null) {
	        this.sendBuffer = null;
	      }
	      if (this.notificationManager != null)
	      {
	        // Removes any notification that showNotification posted while paused.
	        this.notificationManager.cancelAll();
	        this.notificationManager = null;
	      }
	      if (this.gameCallback != null) {
	        this.gameCallback = null;
	      }
	      if (this.renderThread != null) {
	        this.renderThread = null;
	      }
	    }
	    catch (Exception ex)
	    {
	      Logger.log("Exception err in closeGame " + ex.toString());
	    }
	  }

    /**
     * Once closeGame has cleared the desk, incoming messages are dropped without a log entry.
     */
    public final void dispatchMessage(short cmd, short arg, byte[] msg)
    {
      if (this.gameCore != null)
      {
        Logger.log("DMGameMJ--dealmsg--cmd=" + cmd + " value=" + arg);
        this.gameCore.dealMessage(cmd, arg, msg);
      }
    }
    
    public final void setGameCallback(GameCallback callback) {
        this.gameCallback = callback;
    }
    
	@Override
	public final void notifyReady() {
        // gameCallback is not null-checked here, nor in playSound or sendMessage.
        gameCallback.onReady();
	}

	@Override
	public final void showNotification(String tickerText) {
	    // Posts only while the surface is paused. Every call uses id 0, so each new notification
	    // replaces the previous one.
	    if ((this.paused) && (paused))
	      {
	        Notification notification = new Notification();
	        notification.icon = R.drawable.ic_launcher;
	        notification.tickerText = tickerText;
	        notification.flags |= 16;
	        // The vibration pattern is 0, 100, 200, 300 ms; the first entry keeps the 0 that a new
	        // long array holds.
	        long[] vibratePattern = new long[4];
	        vibratePattern[1] = 100L;
	        vibratePattern[2] = 200L;
	        vibratePattern[3] = 300L;
	        notification.vibrate = vibratePattern;
	        Intent intent = new Intent(this.context, PhoneMajiongActivity.class);
	        intent.addFlags(536870912);
	        PendingIntent pending = PendingIntent.getActivity(this.context, 0, intent, 0);
	        notification.setLatestEventInfo(this.context, "天津麻将", tickerText, pending);
	        this.notificationManager.notify(0, notification);
	      }
		
	}

	@Override
	public final void playSound(short rid) {
	    Logger.log("PlayerSound rid = " + rid + " pauseFlag=" + this.paused);
	    // Sounds requested while paused are dropped, not queued.
	    if (!paused) {
	        this.gameCallback.onPlaySound(rid);
	     }
	}

	@Override
	public final void sendMessage(byte[] msg) {
        Logger.log("SendMsg(byte[] msg)");
        // Waits in 20 ms steps while sending is true, then stores the message in the ring and
        // passes it to the callback. When queueIndex is 3, the next index is (3 + 1) % 4 = 0.
        while(sending) {
        	try {
        		Thread.sleep(20);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
        this.messageQueue[this.queueIndex] = msg;
        this.queueIndex = (byte)((this.queueIndex + 1) % 4);
        this.gameCallback.onSendData(msg);		
	}

	 @Override
	 public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	 }
	 
	/**
	 * Starts the render thread and leaves auto-play.
	 */
	 @Override
	public final void surfaceCreated(final SurfaceHolder holder) {
	    	// Cancels notifications, unpauses and tells the callback. running must be set before a
	    	// thread starts, or the new loop would exit at once. The desk then leaves auto-play.
	    	try {	        
	        Logger.log("set running1");
	        if (this.notificationManager != null) {
	            this.notificationManager.cancelAll();
	        }
	        this.paused = false;
	        if(this.gameCallback != null) {
	            this.gameCallback.onPauseChanged(paused);
	        }
	        this.running = true;
	        if (this.gameCore != null) {
	            this.gameCore.state.autoPlay = false;
	        }

	        // Starts a thread only if none exists. surfaceDestroyed joins and clears the old one,
	        // so a recreated surface gets a new thread.
	        if (this.renderThread == null) {
	            Logger.log("create thread");
	            // surfaceHolder is null after closeGame, so it is fetched and registered again.
	            if (this.surfaceHolder == null) {
                    Logger.log("create thread1111");
	                this.surfaceHolder = getHolder();
	                this.surfaceHolder.addCallback(this);
	            }
	            if (this.surfaceHolder != null) {
	                this.renderThread = new RenderThread(this, this.surfaceHolder, this);
	                this.renderThread.start();
	                // Blocks the caller for one second after the thread starts.
	                Thread.sleep(1000L);
	            }
	        }

	    } catch(Exception ex) {
	        Logger.log("Exception in surfaceCreated err:" + ex.toString());
	    }
		
	}

	 
	 /**
		 * Stops rendering and lets the desk finish pending moves in auto-play.
		 */
		 @Override
		public final void surfaceDestroyed(final SurfaceHolder holder) {
		    // Pauses, reports the pause, stops the render loop and switches the desk to auto-play
		    // before draining its pending work.
		    Logger.log("set running2");
		    this.paused = true;
		    if(this.gameCallback != null) {
	            this.gameCallback.onPauseChanged(paused);
	        }
		    this.running = false;
		    if (this.gameCore != null) {
		        this.gameCore.state.autoPlay = true;
		        MahjongDesk gameCore = this.gameCore;
		        try {
		            // Keeps passing the wall to updateStack while auto-play is on and a round is
		            // running. The loop ends only when updateStack or another thread clears one of
		            // those flags, or when a call throws.
		            while(gameCore.state.autoPlay == true) {
		                if(gameCore.state.roundStarted == true) {
		                    gameCore.state.tileRenderer.updateStack(gameCore.state.tileWall.tiles);
		                } else {
		                    break;
		                }
		            }

		            // If the dice's wall was ready, it is marked busy instead, followed by a 20 ms
		            // sleep.
		            if(gameCore.state.autoPlay == true && gameCore.state.cursorRenderer.wallReady == true) {
		                gameCore.state.cursorRenderer.wallReady = false;
		                gameCore.state.cursorRenderer.wallBusy = true;
		                try {
		                    Thread.sleep(20L);
		                } catch (InterruptedException te) {
		                    te.printStackTrace();
		                }
		            }

		            // Keeps calling giveStack for the current aiPlayer seat while cursorBusy and
		            // auto-play stay true. An exception in any of these steps ends the draining
		            // without a log entry.
		            while(gameCore.state.cursorBusy == true) {
		                if(gameCore.state.autoPlay == true) {
		                    gameCore.state.tileRenderer.giveStack(gameCore.state, gameCore.state.aiPlayer.seatIndex, gameCore.state.tileWall.tiles, gameCore.state.handRenderer.players);
		                } else {
		                    break;
		                }
		            }
		        } catch(Exception e) {
		            // ignore
		        }
		    }

		    // The old thread leaves its loop because running is false. It is joined before the
		    // reference is dropped, so surfaceCreated starts a new one only after it has ended.
		    if (this.renderThread != null) {
		        try {
		            this.renderThread.join();
		        } catch (InterruptedException ie) {
		            ie.printStackTrace();
		        }
		    }
		    this.renderThread = null;
		    Renderer renderer = Renderer.getInstance();
		    // The Renderer is paused only after the render thread has ended.
		    renderer.pause();
		}
}
