package com.game;

import android.graphics.Canvas;

import com.util.Renderer;

/**
 * Holds its own copy of the frame ids; changing the caller's array later has no effect. Drawing
 * scales both position and size by scale.
 */
public final class FrameAnimation
{
	public int[] frameIds;                 /**< frame bitmap ids 帧动画的位图数组*/
	public short width;                    /**< frame width 帧宽*/
	public short height;                   /**< frame height 帧高*/
	public int frame;                /**< num of animation play loops 播放循环次数*/
	public long lastTime;                 /**< last updated timestamp 上次更新的时间戳*/
	public short drawX;                    /**< base drawing position 基点坐标*/
	public short drawY;                    /**< base drawing position */
	public short offsetX;				   /**< drawing offset 偏移坐标*/
	public short offsetY;
	public byte direction;                     /**< animation flags 动画的特征值*/
	public int frameCount;                 /**< num of animation frames 帧动画的帧数*/
	public float scale;                    /**< scale rate 缩放比例*/
	public int interval;

	/**
	 * @param layer animation layer
	 * @param frameIds bitmap ids
	 */
	public FrameAnimation(int layer, int[] frameIds)
	{
		this.width = 0;
		this.height = 0;
		this.drawX = 0;
		this.drawY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.scale = 1.0f;

		/**< copy the frame ids */
		frameCount = frameIds.length;

		// this.frameIds is always null in a new object, so a fresh array of frameIds.length is
		// always allocated here.
		if (this.frameIds == null)
		{
			this.frameIds = new int[frameCount];
		}

		this.interval = layer;

		for (byte i = 0; i < frameCount; i++)
		{
			this.frameIds[i] = frameIds[i];
		}

		this.drawX =0;
		this.drawY = 0;
	}
	
	public final void drawFrame(Canvas canvas, int i)//i是指第几个数组的图片
	{
		// i must be within 0..frameCount-1; a frame id of 0 means nothing is drawn for that frame.
		if ((null != frameIds) && (0 != frameIds[i]))
		{
			// Offset is added before scaling: baseX 100, offsetX 10, scale 1.5 draws at x 165, and
			// width 40 becomes 60.
			Renderer.getInstance().drawImage(frameIds[i], ((drawX + offsetX)*scale),((drawY + offsetY)*scale), (short) (width * scale), (short) (height * scale),canvas);
		}
	}

}
