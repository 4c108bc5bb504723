/*
 * Backs the room grid with a list of TextRun records, inflating one room_item cell per room and
 * filling its three labels from that room's fields.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.TextRun;
import com.ixdato.mahjong.R;

import java.util.List;

/**
 * The room grid: one cell per room (name, players, minimum coins).
 */
public class RoomAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * The list is kept by reference, so the caller's later changes show once the grid is told the
	 * data changed.
	 */
	private final List<TextRun> rooms;

	public RoomAdapter(Context context, List<TextRun> rooms) {
		this.inflater = LayoutInflater.from(context);
		this.rooms = rooms;
	}

	@Override
	public int getCount() {
		return rooms.size();
	}

	@Override
	public Object getItem(int position) {
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// attachToRoot is false because the grid adds the cell itself; a recycled cell skips
		// inflation and only has its texts set again.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.room_item, parent, false);
		// As the labels below show, text holds the room name (trimmed of padding), endIndex the
		// online count and color the minimum coins.
		TextRun room = rooms.get(position);
		((TextView) view.findViewById(R.id.room_name)).setText(room.text.trim());
		((TextView) view.findViewById(R.id.room_players)).setText("在线: " + room.endIndex);
		((TextView) view.findViewById(R.id.room_mincoin)).setText("下限: " + room.color);
		return view;
	}
}
