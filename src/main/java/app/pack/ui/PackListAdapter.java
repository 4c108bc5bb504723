/*
 * Feeds a GridView of pack cells built from a raw list of PackItem objects. The constructor
 * decodes one scaled background bitmap that every cell of this adapter shares. getCount always
 * yields at least 8 cells and pads longer lists to whole rows of 4. getView inflates a cell for
 * any position, filling it from the list only when the position is inside it. PackPopupView
 * creates a new adapter for each refresh and calls release on the old one, which recycles that
 * shared bitmap.
 */
package app.pack.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import com.util.Logger;
import app.log.MediaHelper;

import com.ixdato.mahjong.R;

import java.util.List;

public final class PackListAdapter extends BaseAdapter {
	
	public PackListAdapter(Context context, List items) {
		Logger.log("3-1 DMPackViewAdapter");

		this.context = context;
		
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
		// A new instance always starts with a null background, so each adapter decodes its own;
		// sizes are dimens times offsets, e.g. a 100px width dimen with offsetX 1.5 gives 150px.
		if (background==null) {
			itemWidth = (int) (GameConfig.offsetX*context.getResources().getDimension(R.dimen.jjc_packlistitem_width));
			itemHeight = (int) (GameConfig.offsetY*context.getResources().getDimension(R.dimen.jjc_packlistitem_height));
			background = MediaHelper.decodeScaledBitmap(context.getResources(), R.drawable.packitem,itemWidth,itemHeight);
		}
	}
	
	/**
	 * Drops the list and recycles the shared background; refresh2 and PackPopupView.release call
	 * it when discarding this adapter.
	 */
	public void release() {
		if (items!=null) {
			items = null;
		}
		
		if (background!=null) {
			background.recycle();
			background = null;
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		
		// A null list or one with up to 8 items gives 8 cells. Longer lists keep 8 and add rows of
		// 4: 9 items give 8+(1/4+1)*4=12, and 12 items give 8+(4/4+1)*4=16.
		if (items!=null && items.size()>=9) {
			if (items.size()>8) {
				// 前8格固定，其余按每行4格补满
				count = 8 + ((items.size()-8)/4 + 1)*4;
			}
		}
		else {
			count = 8;
		}

		return count;
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId carry no data; getView reads the list directly by position.
		return null;
	}

	@Override
	public long getItemId(int id) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		// Both branches inflate a fresh cell with the shared background and the scaled minimum
		// height, and tag it with a new holder, so convertView is never reused.
		if (convertView==null) {
			holder = new ItemHolder(this);  
	        convertView = inflater.inflate(R.layout.packitem, null);  
	        holder.icon = (ImageView)convertView.findViewById(R.id.good);
	        holder.num = (TextView)convertView.findViewById(R.id.goodnum);
	        convertView.setBackgroundDrawable(new BitmapDrawable(background));  
	        convertView.setMinimumHeight(itemHeight);  
	        convertView.setTag(holder);
	        
	        Logger.log("DMPackViewAdapter--getView333 ");
		}
		else {
			holder = new ItemHolder(this);  
	        convertView = inflater.inflate(R.layout.packitem, null);  
	        holder.icon = (ImageView)convertView.findViewById(R.id.good);
	        holder.num = (TextView)convertView.findViewById(R.id.goodnum);
	        convertView.setBackgroundDrawable(new BitmapDrawable(background));  
	        convertView.setMinimumHeight(itemHeight);  
	        convertView.setTag(holder);
	        
	        Logger.log("DMPackViewAdapter--getView333 ");
		}

        // Padding positions past the list end leave data null, so those cells show only the
        // background.
        PackItem data = null;
		if (items!=null) {
			if(position < items.size()){
				data = (PackItem)items.get(position);
			}
		}
			
		Logger.log("DMPackViewAdapter--getView555 data="+items+" position="+position);
		
		if (data!=null) {
			// The icon background is cleared first, and an image is set only if it exists and is
			// not recycled. The label is name followed directly by count, e.g. "Gold"+3 gives
			// "Gold3".
			holder.icon.setBackgroundDrawable(null);
			if (data.image!=null && !data.image.isRecycled()) {
				holder.icon.setBackgroundDrawable(new BitmapDrawable(data.image));
			}
			holder.num.setText(data.name+data.count);
		}

		// The icon size and the left/top margins of icon and count text are dimens scaled by
		// GameConfig offsets, recomputed on every call.
		Resources res = context.getResources();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
		int y = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_gooditem_top));
		int x = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_gooditem_left));
		params.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_gooditem_width));
		params.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_gooditem_height));
		params.setMargins(x, y, 0, 0);
		
		RelativeLayout.LayoutParams numparams = (RelativeLayout.LayoutParams) holder.num.getLayoutParams();
		int numy = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_numitem_top));
		int numx = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_numitem_left));
		numparams.setMargins(numx, numy, 0, 0);
		
		return convertView;   
	}

	/**
	 * Raw list expected to hold PackItem objects; null gives 8 empty cells.
	 */
	private List items = null;
	Bitmap background = null;
	int itemWidth = 0;
	int itemHeight = 0;
    private LayoutInflater inflater;
    private Context context;
}
