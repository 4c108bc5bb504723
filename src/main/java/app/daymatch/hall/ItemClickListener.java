/*
 * Reports a click on a checklist row's state button by passing its bound position to the adapter's
 * ItemSelectListener, which must be set and is cleared by recycle.
 */
package app.daymatch.hall;

import android.view.View;

import com.util.Logger;

final class ItemClickListener implements View.OnClickListener {
	final HallChecklistAdapter adapter;
	private final int position;

	private final ChecklistViewHolder holder;

	ItemClickListener(HallChecklistAdapter adapter, int position,
			ChecklistViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	/**
	 * 点击时通知监听器选中的位置
	 */
	@Override
	public final void onClick(View view) {
		Logger.log("点击事件1： " + position);
		adapter.listener.onItemSelected(position);
		Logger.log("点击事件listItemView.dmHallcheck.hasFocus()"
				+ holder.stateButton.hasFocus());
	}
}
