/*
 * Holds the state button and content text of one checklist row, with the HallChecklistAdapter that
 * built it.
 */
package app.daymatch.hall;

import android.widget.ImageButton;
import android.widget.TextView;

//定义控件集合类，用于缓存优化器
public final class ChecklistViewHolder{
	/*报名费图示对象*/
	public ImageButton stateButton;
	/*报名费内容对象*/
	public TextView contentText;
	/*外部类对象*/
	final HallChecklistAdapter adapter;
	
	public ChecklistViewHolder(HallChecklistAdapter adapter) {
		this.adapter = adapter;
	}
}
