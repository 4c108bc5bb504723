package com.ixdato.mahjong;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.config.GameConfig;
import com.game.Packet;
import com.util.Logger;
import com.util.Renderer;

/**
 * The classic-room table on screen: a SurfaceView whose render thread draws the desk
 * (MahjongDesk) every 50 ms. Keys (but the chat key, which asks the hall for the chat popup),
 * touches and the game server's frames go to the desk; the desk's callbacks (GameCallback) go on
 * to the hall (GameListener). The twin of app.game.view.GameSurfaceView for the day match.
 */
public final class GameView extends SurfaceView implements GameCallback, SurfaceHolder.Callback {
	/** The room list each game's table belongs to (sit-down reply valueB), by GameConfig.mode. */
	private static final int[] ROOM_IDS = { 7, 12, 44 };

	public MahjongDesk renderer;
	private final Context context;
	private SurfaceHolder surfaceHolder;
	private GameListener callback;
	private Thread renderThread;
	volatile boolean running = false;
	private boolean paused = false;
	private NotificationManager notificationManager;

	public GameView(Context context) {
		super(context);
		this.context = context;
		setFocusable(true);
		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
		setKeepScreenOn(true);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.renderer = new MahjongDesk(context);
		this.renderer.setListener(this);
		this.renderer.table.players[0].roomId = ROOM_IDS[GameConfig.mode];
		// no surface yet: the desk fast-forwards its shuffle, dice and deal until surfaceCreated
		this.renderer.table.isPaused = true;
	}

	public final void setCallback(GameListener listener) {
		this.callback = listener;
	}

	/** A frame from the game server that the hall does not handle itself. */
	public final void onMessage(Packet msg) {
		if (renderer != null) {
			renderer.dealMsg(msg);
		}
	}

	public final void onKeyDown(int keyCode) {
		if (keyCode == GameConfig.chatKey) {
			if (callback != null) {
				callback.openChat();
			}
			return;
		}
		if (renderer != null) {
			renderer.onKey(keyCode);
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent e) {
		if (renderer != null) {
			renderer.onTouch(e);
		}
		return true;
	}

	/** Draws one frame of the table. */
	public final void drawFrame(Canvas canvas) {
		MahjongDesk desk = renderer;
		if (desk != null) {
			desk.draw(canvas);
		}
	}

	/** The bitmap cache is paused while the surface is gone; back in front it draws again. */
	public final void syncRenderer() {
		Renderer.init(context.getResources());
	}

	public final void release() {
		running = false;
		Thread thread = renderThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join(200L);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		renderThread = null;
		MahjongDesk desk = renderer;
		renderer = null;
		if (desk != null) {
			desk.destroy();
		}
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		callback = null;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Logger.log("GameView surfaceCreated");
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		paused = false;
		if (callback != null) {
			callback.onPausedChanged(false);
		}
		if (renderer != null) {
			renderer.table.isPaused = false;
		}
		running = true;
		if (renderThread == null) {
			renderThread = new Thread("GameView-render") {
				@Override
				public void run() {
					while (running) {
						long start = System.currentTimeMillis();
						Canvas canvas = null;
						try {
							canvas = surfaceHolder.lockCanvas(null);
							if (canvas != null) {
								synchronized (surfaceHolder) {
									drawFrame(canvas);
								}
							}
						} catch (Exception e) {
							Logger.log("Exception in GameView render err:" + e.toString());
						} finally {
							if (canvas != null) {
								surfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
						long elapsed = System.currentTimeMillis() - start;
						if (elapsed < 50L) {
							try {
								sleep(50L - elapsed);
							} catch (InterruptedException e) {
								return;
							}
						}
					}
				}
			};
			renderThread.start();
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/** With the surface gone the desk fast-forwards its animations (isPaused). */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Logger.log("GameView surfaceDestroyed");
		paused = true;
		if (callback != null) {
			callback.onPausedChanged(true);
		}
		running = false;
		Thread thread = renderThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		renderThread = null;
		if (renderer != null) {
			renderer.table.isPaused = true;
			renderer.pauseDrawing();
		}
		Renderer.getInstance().pause();
	}

	// GameCallback: the desk's requests, passed on to the hall.

	@Override
	public final void send(byte[] data) {
		if (callback != null) {
			callback.onFrame(data);
		}
	}

	@Override
	public final void playSound(short id) {
		if (!paused && callback != null) {
			callback.onCommand(id);
		}
	}

	@Override
	public final void updateCoin(long coin) {
		if (callback != null) {
			callback.onTick(coin);
		}
	}

	@Override
	public final void showChat(String message) {
		if (callback != null) {
			callback.onNotice(message);
		}
	}

	@Override
	public final void leaveTable() {
		if (callback != null) {
			callback.onStateChange();
		}
	}

	@Override
	public final void onZhanJiNext() {
		if (callback != null) {
			callback.onReset();
		}
	}

	@Override
	public final void exitRoom() {
		if (callback != null) {
			callback.onGameExit();
		}
	}

	@Override
	public final void resetRound() {
		if (callback != null) {
			callback.onRoundEnd();
		}
	}

	/** Tells the player, while the table is hidden, that something needs them. */
	@Override
	public final void speak(String text) {
		if (!paused || notificationManager == null) {
			return;
		}
		Intent intent = new Intent(context, context.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setContentIntent(pending)
				.build();
		notificationManager.notify(0, notification);
	}
}
