package com.game;

import com.ixdato.mahjong.R;

/**
 * @Description: 消息：托管或聊天 Hint layer for showing bubble (e.g. Chat / auto-handle)
 */
public final class HintLayer
{
	public boolean visible;          /**< show or hide?是否显示*/
	public boolean autoHide;         /**< auto hide */
	public boolean enabled;
	public boolean dirty;
	public long startTime;
	public String label;             /**< info显示信息*/

	public RuleSet config;           /**<规则集合*/

	public DrawableSprite chatSprite = null;
	public DrawableSprite cancelSprite = null;
	
	/**
	 * config must not be null, because the cancel button position is read from it.
	 */
	public HintLayer(RuleSet config)
	{
		
		visible = false;
		autoHide = false;
		enabled = false;
		dirty = false;

		/**< copy ref */
		this.config = config;

		/**< init resources 初始化资源*/
		if (chatSprite == null)
		{
			// Created with id 0 and given its bitmap just below; it sits at 0,0 until moved.
			chatSprite = new DrawableSprite((short) 0, (short) 0, 0);
		}

		chatSprite.resId = R.drawable.chatkuang;	/**< chat bubble 气泡*/

		if (cancelSprite == null)
		{
			// The cancel button is placed at the rule set's cancelX and cancelY.
			cancelSprite = new DrawableSprite(config.cancelX, config.cancelY, 0);
		}

		cancelSprite.resId = R.drawable.canceltuoguan;	/**< auto-handle cancel button 托管取消按钮*/
	}

}
