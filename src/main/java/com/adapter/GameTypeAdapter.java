/*
 * Supplies the hall's game-type grid with four fixed images. Each cell's position is its item id,
 * and getItem returns the drawable id at that position.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdato.mahjong.R;

/**
 * The hall's game types, in the order the hall reads positions: 0 Tianjin, 1 arena, 2 Tanggu,
 * 3 Guadafeng.
 */
public class GameTypeAdapter extends BaseAdapter {
	private static final int[] IMAGES = { R.drawable.gametype_tj, R.drawable.gametype_jj,
			R.drawable.gametype_tg, R.drawable.gametype_gd };
	private final Context context;

	public GameTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return IMAGES.length;
	}

	@Override
	public Object getItem(int position) {
		return IMAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so every property below is set again for each
		// position.
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
		// Cell height is 300 times GameConfig.offsetY pixels, so at offsetY 0.5 each cell is 150
		// pixels tall while its width fills the column.
		view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (app.config.GameConfig.offsetY * 300)));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setPadding(8, 8, 8, 8);
		view.setImageResource(IMAGES[position]);
		return view;
	}
}
