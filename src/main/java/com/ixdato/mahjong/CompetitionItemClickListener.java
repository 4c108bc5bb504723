/*
 * Forwards a tap on a competition-hall grid item to the activity's day-match manager, with the
 * tapped position as the room index. If no manager exists yet, the tap is only logged.
 */
package com.ixdato.mahjong;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * 竞技场房间点击事件
 */
final class CompetitionItemClickListener implements OnItemClickListener {

	final PhoneMajiongActivity activity;

	CompetitionItemClickListener(PhoneMajiongActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		com.util.Logger.log("竞技场主界面游戏类型判断1：" + position);
		if (null != activity.dayMatchManager) {
			com.util.Logger.log("竞技场主界面游戏类型判断2：" + position);
			activity.dayMatchManager.selectRoom(position);
		}
	}
}
