/*
 * Keeps the background, title, time, apply count and state icon views of one grid cell, found once
 * per getView call by HallGridAdapter.
 */
package app.daymatch.hall;

import android.widget.ImageView;
import android.widget.TextView;

public final class GridItemViewHolder {

	/**
	 * 背景图片对象
	 */
	public ImageView background;
	
	/**
	 * 标题对象
	 */
	public TextView title;
	
	/**
	 * 时间对象
	 */
	public TextView time;
	
	/**
	 * 报名人数对象
	 */
	public TextView applyNum;
	
	/**
	 * 比赛状态图示对象
	 */
	public ImageView stateIcon;
	
	/**
	 * 外部类对象
	 */
	final HallGridAdapter owner;
	
	public GridItemViewHolder(HallGridAdapter adapter) {
		this.owner = adapter;
	}
	
}
