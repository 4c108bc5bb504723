/*
 * Binds the match Maps built by HallView.getListItems to grid cells showing a background, title,
 * time, apply count and state icon. getView inflates or reuses a cell and looks up its views into
 * a GridItemViewHolder. It then scales each view's size and margins from dimension resources by
 * GameConfig.offsetX and offsetY. Finally it writes the "title", "time" and "applynum" strings and
 * shows the state icon only for state 2. The items list is held by reference, so changes made to
 * that list appear on the next notifyDataSetChanged.
 */
package app.daymatch.hall;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import com.util.Logger;
import com.ixdato.mahjong.R;

import java.util.List;
import java.util.Map;

/**
 * 自定义适配器，listItems为数据字段
 */
public final class HallGridAdapter extends BaseAdapter {

	private Context context;
	private List items;

	/**
	 * 构造函数
	 */
	public HallGridAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * 获取总条数
	 */
	@Override
	public final int getCount() {
		// A null list counts as zero cells, so no cell is requested.
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public final Object getItem(int position) {
		// getItem and getItemId return fixed values; cell data is read from items by position
		// inside getView instead.
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		GridItemViewHolder listItemView = null;

		// Only inflation depends on convertView; both branches build a new holder and look up the
		// same five views, so a reused cell is rebound in full.
		if (convertView == null) {
			Logger.log("convertView为空");
			listItemView = new GridItemViewHolder(this);
			convertView = (RelativeLayout) RelativeLayout.inflate(context,
					R.layout.daymatch_hall_grid_item, null);

			if (items != null && items.size() > 0) {
				Logger.log("position listItems.size()=" + items.size());

				// 初始化控件
				listItemView.background = ((ImageView) convertView
						.findViewById(R.id.daymatch_grid_item_bg));
				listItemView.title = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_title));
				listItemView.time = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_time));
				listItemView.applyNum = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_num));
				listItemView.stateIcon = ((ImageView) convertView
						.findViewById(R.id.daymatch_grid_item_state));
				// The state icon starts hidden on every bind; this resets a reused cell that
				// showed the icon for its previous match, and the icon becomes visible again only
				// below when state is 2.
				listItemView.stateIcon.setVisibility(ImageView.INVISIBLE);
			}
			convertView.setTag(listItemView);
		} else {
			Logger.log("convertView不为空");
			listItemView = new GridItemViewHolder(this);
			if (items != null && items.size() > 0) {
				Logger.log("position listItems.size()=" + items.size());
				// 初始化控件
				listItemView.background = ((ImageView) convertView
						.findViewById(R.id.daymatch_grid_item_bg));
				listItemView.title = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_title));
				listItemView.time = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_time));
				listItemView.applyNum = ((TextView) convertView
						.findViewById(R.id.daymatch_grid_item_num));
				listItemView.stateIcon = ((ImageView) convertView
						.findViewById(R.id.daymatch_grid_item_state));
				listItemView.stateIcon.setVisibility(ImageView.INVISIBLE);
			}
			convertView.setTag(listItemView);
		}

		// 设置背景，标题，时间，人数位置和大小
		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) listItemView.background
				.getLayoutParams();
		// Each position or size is a dimension resource scaled by offsetX for horizontal values
		// and offsetY for vertical ones, truncated to int; e.g. a 120px height with offsetY 0.75
		// gives 90.
		int bgLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_bg_left));
		int bgTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_bg_top));
		bgParams.width = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_bg_width));
		bgParams.height = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_bg_height));

		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) listItemView.title
				.getLayoutParams();
		int titleTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_title_top));
		// The title gets only a top margin, so its horizontal placement is left to its existing
		// layout rules.
		titleParams.setMargins(0, titleTop, 0, 0);

		RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) listItemView.time
				.getLayoutParams();
		int timeLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_time_left));
		int timeTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_time_top));
		timeParams.setMargins(timeLeft, timeTop, 0, 0);

		RelativeLayout.LayoutParams numParams = (RelativeLayout.LayoutParams) listItemView.applyNum
				.getLayoutParams();
		int numLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_num_left));
		int numTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_num_top));
		numParams.setMargins(numLeft, numTop, 0, 0);

		// state的TOP和高宽
		RelativeLayout.LayoutParams stateParams = (RelativeLayout.LayoutParams) listItemView.stateIcon
				.getLayoutParams();
		int stateLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_state_left));
		int stateTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_state_top));
		stateParams.width = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_state_width));
		stateParams.height = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.daymatch_griditem_state_height));
		stateParams.setMargins(stateLeft, stateTop, 0, 0);

		// 写入比赛名称，比赛时间，报名人数
		listItemView.title.setText((String) ((Map) items.get(position)).get("title"));
		listItemView.time.setText((String) ((Map) items.get(position)).get("time"));
		listItemView.applyNum.setText((String) ((Map) items.get(position)).get(
				"applynum"));

		// 设置文字大小
		if (1.0 == GameConfig.offsetX) {
			listItemView.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX * 44.5f);
			listItemView.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX * 32.5f);
			listItemView.applyNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX * 35.5f);
		} else {
			listItemView.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX
							* (context.getResources().getDisplayMetrics().density
									* 44f + 0.5f));
			listItemView.time.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX
							* (context.getResources().getDisplayMetrics().density
									* 32f + 0.5f));
			listItemView.applyNum.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX
							* (context.getResources().getDisplayMetrics().density
									* 35f + 0.5f));
		}
		
		Logger.log("标题：" + ((Map) items.get(position)).get("title"));
		Logger.log("时间：" + ((Map) items.get(position)).get("time"));
		Logger.log("报名人数：" + ((Map) items.get(position)).get("applynum"));
		Logger.log("position=" + position + " state"
				+ ((Map) items.get(position)).get("state"));

		// 比赛状态
		if (((Map) items.get(position)).get("state").toString().trim()
				.compareTo("2") == 0) {
			Logger.log("position=" + position + " state"
					+ ((Map) items.get(position)).get("state") + "   进来了111");
			listItemView.stateIcon.setVisibility(ImageView.VISIBLE);
			Logger.log("position=" + position + " state"
					+ ((Map) items.get(position)).get("state") + "   进来了222");
		}

		return convertView;
	}

}
