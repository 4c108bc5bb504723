/*
 * Binds a list of Maps to checklist rows, each made of a state button and a content text. The
 * constructor sizes and decodes the frame bitmaps. getView fills each row from the Map's "content"
 * and "state" values and scales its layout by GameConfig.offsetX and offsetY. It also attaches an
 * ItemFocusListener and an ItemClickListener; these read back the same items list and report
 * clicks through the ItemSelectListener given to setListener. recycle releases the bitmaps,
 * listener and context, so no row can be bound afterwards.
 */
package app.daymatch.hall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import com.ixdato.mahjong.R;
import com.util.Logger;

import java.util.List;
import java.util.Map;

/**
 * 大厅信息栏的Adapter
 */
public final class HallChecklistAdapter extends BaseAdapter {

	private Context context;
	List items;
	private int itemWidth;
	private int itemHeight;
	private Bitmap frameBitmap;// 边框图
	private Bitmap scaledFrameBitmap;// 缩放后的边框图
	ItemSelectListener listener;

	public HallChecklistAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
		// Item size is the dimension resource times the screen scale factor; for example a 200px
		// dimension with offsetX 1.5 gives an itemWidth of 300.
		itemWidth = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.gzk_width));
		itemHeight = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.gzk_height));
		frameBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.kuang);
		scaledFrameBitmap = Bitmap.createScaledBitmap(frameBitmap, itemWidth,
				itemHeight, true);
	}

	/**
	 * After this call context and listener are null, so a later getView or click throws; the null
	 * and isRecycled checks let a second call pass without error.
	 */
	public final void recycle() {
		this.listener=null;
		this.context = null;
		if (frameBitmap != null && !frameBitmap.isRecycled()) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (scaledFrameBitmap != null && !scaledFrameBitmap.isRecycled()) {
			scaledFrameBitmap.recycle();
			scaledFrameBitmap = null;
		}
	}

	public final void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public final int getCount() {
		// A null items list is treated as empty, so the list shows no rows.
		if (items != null)
			return items.size();
		else
			return 0;
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		// A new holder is made for every call, even for a reused view; a given convertView only
		// skips inflation, and the views are looked up again either way.
		ChecklistViewHolder listItemView = new ChecklistViewHolder(this);
		if (convertView == null) {

			convertView = (RelativeLayout) RelativeLayout.inflate(context,
					R.layout.daymatch_hall_checklist, null);

			// getView only runs for positions below getCount, so items is non-empty here and both
			// holder views are set before they are used below.
			if (items != null && items.size() > 0) {
				// 初始化控件
				listItemView.stateButton = ((ImageButton) convertView
						.findViewById(R.id.daymatch_detail_feiyong_state));
				listItemView.contentText = ((TextView) convertView
						.findViewById(R.id.daymatch_detail_feiyong_content));
			}
			convertView.setTag(listItemView);
		} else {
			if (items != null && items.size() > 0) {
				listItemView.stateButton = ((ImageButton) convertView
						.findViewById(R.id.daymatch_detail_feiyong_state));
				listItemView.contentText = ((TextView) convertView
						.findViewById(R.id.daymatch_detail_feiyong_content));
			}
			convertView.setTag(listItemView);
		}

		// 设置按钮的宽和高,位置
		RelativeLayout.LayoutParams stateParams = (RelativeLayout.LayoutParams) listItemView.stateButton
				.getLayoutParams();
		int stateLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.dmdetail_feiyong_state_left));
		final int stateTop = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.dmdetail_feiyong_state_top));
		stateParams.width = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.dmdetail_feiyong_state_width));
		stateParams.height = (int) (GameConfig.offsetY * context.getResources()
				.getDimension(R.dimen.dmdetail_feiyong_state_height));
		stateParams.setMargins(stateLeft, stateTop, 0, 0);

		// 设置报名费文字位置
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) listItemView.contentText
				.getLayoutParams();
		int contentLeft = (int) (GameConfig.offsetX * context.getResources()
				.getDimension(R.dimen.dmdetail_feiyong_content_left));
		final int contentTop = (int) (GameConfig.offsetY * context
				.getResources().getDimension(
						R.dimen.dmdetail_feiyong_content_top));
		contentParams.setMargins(contentLeft, contentTop, 0, 0);

		// 设置报名费文字
		Logger.log("feiyong = " + ((Map) items.get(position)).get("content"));
		listItemView.contentText.setText(((Map) items.get(position)).get("content")
				+ "");

		// 设置报名费图示选中是否状态
		if (((Map) items.get(position)).get("state").toString().trim().equals("1")) {
			Logger.log("position=" + position + " state"
					+ ((Map) items.get(position)).get("state") + "   进来了111");
			listItemView.stateButton.setBackgroundResource(R.drawable.g);
			Logger.log("position=" + position + " state"
					+ ((Map) items.get(position)).get("state") + "   进来了222");
		} else {
			listItemView.stateButton.setBackgroundResource(R.drawable.gzk);
		}

		// Both listeners keep this row's position and holder, so a reused view gets fresh
		// listeners for its new position on every bind.
		listItemView.stateButton.setOnFocusChangeListener(
				new ItemFocusListener(this, position, listItemView));
		
		// 设置文字大小
		if (1.0 == GameConfig.offsetX) {
			listItemView.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX * 40.5f);
		} else {
			listItemView.contentText.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					GameConfig.offsetX
							* (context.getResources().getDisplayMetrics().density
									* 40f + 0.5f));
		}

		listItemView.stateButton
				.setOnClickListener(new ItemClickListener(this, position, listItemView));

		return convertView;
	}
}
