package com.util;

import java.util.HashMap;
import java.util.Map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The one bitmap cache every table draws through: images are decoded once by resource id from
 * the Resources given to init, and drawn scaled to the size asked (0 x 0 means natural size).
 */
public final class Renderer {
	private static final Renderer INSTANCE = new Renderer();
	private static Resources resources;
	private final Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	private final RectF dst = new RectF();
	private final Rect src = new Rect();
	private boolean paused;

	private Renderer() {
	}

	public static Renderer getInstance() {
		return INSTANCE;
	}

	public static void init(Resources res) {
		resources = res;
		INSTANCE.paused = false;
	}

	private synchronized Bitmap get(int resId) {
		Bitmap b = cache.get(resId);
		if (b == null && resources != null && resId != 0) {
			b = BitmapFactory.decodeResource(resources, resId);
			if (b != null) {
				cache.put(resId, b);
			}
		}
		return b;
	}

	public void drawImage(int resId, float x, float y, short w, short h, Canvas canvas) {
		Bitmap b = get(resId);
		if (b == null || canvas == null || paused) {
			return;
		}
		src.set(0, 0, b.getWidth(), b.getHeight());
		dst.set(x, y, x + (w > 0 ? w : b.getWidth()), y + (h > 0 ? h : b.getHeight()));
		canvas.drawBitmap(b, src, dst, null);
	}

	public int getImageWidth(int resId) {
		Bitmap b = get(resId);
		return b == null ? 0 : b.getWidth();
	}

	public int getImageHeight(int resId) {
		Bitmap b = get(resId);
		return b == null ? 0 : b.getHeight();
	}

	public void pause() {
		paused = true;
	}

	/** Forgets the decoded images; they are decoded again when next drawn. */
	public synchronized void clear() {
		cache.clear();
	}

	public synchronized void release() {
		for (Bitmap b : cache.values()) {
			b.recycle();
		}
		cache.clear();
	}
}
