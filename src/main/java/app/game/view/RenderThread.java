/*
 * Draws the desk onto the surface in a loop that runs while the owning view's running flag is
 * true. Each draw holds the holder's lock, and the canvas is unlocked and posted in a finally
 * block. Every frame is padded to frameIntervalMs. As the view constructs this thread, owner and
 * gameView are the same object.
 */
package app.game.view;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.util.Logger;

/** Rendering thread that continuously draws frames. */
final class RenderThread extends Thread {
    private final GameSurfaceView gameView;
    final GameSurfaceView owner;
    private final SurfaceHolder holder;
    private Canvas canvas;
    /**
     * The target frame length, which caps drawing at about 20 frames per second.
     */
    private long frameIntervalMs = 50;

    public RenderThread(GameSurfaceView owner, SurfaceHolder surfaceHolder, GameSurfaceView gameView) {
		this.owner = owner;
		this.gameView = gameView;
        this.holder = surfaceHolder;
	}

	@Override
	public final void run() {
        long frameStart;
        int elapsed;
        while (owner.running) {
            frameStart = System.currentTimeMillis();
            try {
                // lockCanvas may return null; that frame is then skipped but still timed.
                this.canvas = this.holder.lockCanvas(null);
                if (this.canvas != null) {
                    synchronized (holder) {
                        if (gameView.gameCore != null) {
                            gameView.gameCore.draw(this.canvas);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.log("Exception in FlushThread err:" + e.toString());
            } finally {
                if (this.canvas != null) {
                    this.holder.unlockCanvasAndPost(this.canvas);
                }
            }
            // A frame that took 12 ms sleeps 38 ms. A frame that took 50 ms or more starts the
            // next frame at once.
            elapsed = (int) (System.currentTimeMillis() - frameStart);
            if (elapsed < this.frameIntervalMs) {
                try {
                    sleep(this.frameIntervalMs - elapsed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
