package com.game;

import com.ixdato.mahjong.R;
import com.util.Logger;

/**
 * One two-frame indicator per seat: self uses outcard0, left outcard1, opposite outcard2, right
 * outcard3.
 */
public final class OutCardBitmaps 
{
	public int[] selfPicIds;
	public int[] oppositePicIds;
	public int[] leftPicIds;
	public int[] rightPicIds;
	
	public FrameAnimation selfAnim;
	public FrameAnimation oppositeAnim;
	public FrameAnimation leftAnim;
	public FrameAnimation rightAnim;

	public OutCardBitmaps()
	{
		try
		{
			// Fields are always null in the constructor, so every branch runs once.
			if (selfPicIds == null)
			{
				selfPicIds = new int[] { R.drawable.outcard0_pic1, R.drawable.outcard0_pic2 };
				Logger.log("自己出牌指示初始化");
			}
			
			if (selfAnim == null)
			{
				// The id array must exist first, since FrameAnimation reads its length and copies
				// it.
				selfAnim = new FrameAnimation(400, selfPicIds);
				selfAnim.repeatCount = -1;
				Logger.log("自己出牌指示初始化2");
			}

			if (leftPicIds == null)
			{
				leftPicIds = new int[] { R.drawable.outcard1_pic1, R.drawable.outcard1_pic2 };
				Logger.log("左边出牌指示初始化初始化");
			}
			
			if (leftAnim == null)
			{
				leftAnim = new FrameAnimation(400, leftPicIds);
				leftAnim.repeatCount = -1;
				Logger.log("左边出牌指示初始化初始化2");
			}

			if (oppositePicIds == null)
			{
				oppositePicIds = new int[] { R.drawable.outcard2_pic1, R.drawable.outcard2_pic2 };
				Logger.log("对面出牌指示初始化");
			}
			
			if (oppositeAnim == null)
			{
				oppositeAnim = new FrameAnimation(400, oppositePicIds);
				oppositeAnim.repeatCount = -1;
				Logger.log("对面出牌指示初始化2");
			}
			
			
			if (rightPicIds == null)
			{
				rightPicIds = new int[] { R.drawable.outcard3_pic1, R.drawable.outcard3_pic2 };
				Logger.log("右面出牌指示初始化");
			}
			
			if (rightAnim == null)
			{
				rightAnim = new FrameAnimation(400, rightPicIds);
				rightAnim.repeatCount = -1;
				Logger.log("右面出牌指示初始化2");
			}
		}
		catch (Exception e)
		{
			// Any failure is only logged; fields not yet built stay null.
			Logger.log("Exception err in initvipBitmap : " + e.toString());
		}

	}

}
