/*
 * Sets up one two-frame animation for each of the four seats that play a card: self, left,
 * opposite and right. Each FrameAnimation is built with 400 as its interval and then has frame set
 * to -1. The fields start null, so every null test passes on construction. An exception is caught
 * and logged, which leaves every later field null.
 */
package com.game;

import com.ixdato.mahjong.R;
import com.util.Logger;

public final class OutCardBitmaps 
{
	public int[] firstFrames;
	public int[] thirdFrames;
	public int[] secondFrames;
	public int[] fourthFrames;
	
	public FrameAnimation firstAnim;
	public FrameAnimation thirdAnim;
	public FrameAnimation secondAnim;
	public FrameAnimation fourthAnim;

	public OutCardBitmaps()
	{
		try
		{
			if (firstFrames == null)
			{
				firstFrames = new int[] { R.drawable.outcard0_pic1, R.drawable.outcard0_pic2 };
				Logger.log("自己出牌指示初始化");
			}
			
			if (firstAnim == null)
			{
				// The FrameAnimation constructor stores this 400 in interval.
				firstAnim = new FrameAnimation(400, firstFrames);
				firstAnim.frame = -1;
				Logger.log("自己出牌指示初始化2");
			}

			if (secondFrames == null)
			{
				secondFrames = new int[] { R.drawable.outcard1_pic1, R.drawable.outcard1_pic2 };
				Logger.log("左边出牌指示初始化初始化");
			}
			
			if (secondAnim == null)
			{
				secondAnim = new FrameAnimation(400, secondFrames);
				secondAnim.frame = -1;
				Logger.log("左边出牌指示初始化初始化2");
			}

			if (thirdFrames == null)
			{
				thirdFrames = new int[] { R.drawable.outcard2_pic1, R.drawable.outcard2_pic2 };
				Logger.log("对面出牌指示初始化");
			}
			
			if (thirdAnim == null)
			{
				thirdAnim = new FrameAnimation(400, thirdFrames);
				thirdAnim.frame = -1;
				Logger.log("对面出牌指示初始化2");
			}
			
			
			if (fourthFrames == null)
			{
				fourthFrames = new int[] { R.drawable.outcard3_pic1, R.drawable.outcard3_pic2 };
				Logger.log("右面出牌指示初始化");
			}
			
			if (fourthAnim == null)
			{
				fourthAnim = new FrameAnimation(400, fourthFrames);
				fourthAnim.frame = -1;
				Logger.log("右面出牌指示初始化2");
			}
		}
		catch (Exception e)
		{
			// Construction still completes, so callers have to allow for null arrays or
			// animations.
			Logger.log("Exception err in initvipBitmap : " + e.toString());
		}

	}

}
