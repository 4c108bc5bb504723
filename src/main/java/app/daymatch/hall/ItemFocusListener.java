/*
 * Swaps a checklist row's state button image as it gains or loses focus, reading that row's state
 * from the adapter's items list at the position captured at bind time.
 */
package app.daymatch.hall;

import android.view.View;

import com.ixdato.mahjong.R;
import com.util.Logger;

import java.util.Map;

final class ItemFocusListener implements View.OnFocusChangeListener {
	final HallChecklistAdapter adapter;

	private final int position;
	private final ChecklistViewHolder holder;
	
	ItemFocusListener(HallChecklistAdapter adapter, int position, ChecklistViewHolder holder) {
		this.adapter = adapter;
		this.position = position;
		this.holder = holder;
	}

	/**
	 * 焦点改变事件，设置选中背景
	 */
	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		Logger.log("listItemView.dmHallcheck: " + hasFocus);
		if (hasFocus) {
			Logger.log("listItemView.if(listItems.get(position).state: "
					+ ((Map) adapter.items.get(position)).get("state"));
			// State "1" uses g_select when focused and g when not; any other state uses gzk_select
			// and gzk, matching the images getView sets.
			if (((Map) adapter.items.get(position)).get("state").toString().trim()
					.equals("1")) {
				holder.stateButton.setBackgroundResource(R.drawable.g_select);
			} else {
				holder.stateButton.setBackgroundResource(R.drawable.gzk_select);
			}
		} else {
			if (((Map) adapter.items.get(position)).get("state").toString().trim()
					.equals("1")) {
				holder.stateButton.setBackgroundResource(R.drawable.g);
			} else {
				holder.stateButton.setBackgroundResource(R.drawable.gzk);
			}
		}
	}

}
