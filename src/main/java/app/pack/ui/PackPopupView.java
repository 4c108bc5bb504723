/*
 * Shows pack items in a grid inside a single shared PopupWindow. initInstance builds the view,
 * scales the title, close button and grid, and attaches an adapter with no items. setItems stores
 * a list and posts message 1 to PackHandler, which calls refresh2 on the handler's thread to swap
 * in a fresh adapter. show centres the popup; the close button and dismiss hide it but keep the
 * instance. release tears everything down and clears the singleton.
 */
package app.pack.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import app.config.GameConfig;
import com.ixdato.mahjong.R;

import java.util.List;

public final class PackPopupView implements View.OnClickListener {
	private PackPopupView(Activity activity) {
		// The application context supplies resources and the adapter, so the adapter holds no
		// reference to the activity.
		context = activity.getApplicationContext();
		
		view = activity.getLayoutInflater().inflate(R.layout.pack, null);
		
		// Popup size is 780x450 scaled by the offsets, e.g. offsetX 1.5 gives a width of 1170px.
		popup = new PopupWindow(view, (int) (780*GameConfig.offsetX), (int) (450*GameConfig.offsetY));
		popup.setFocusable(true);
		popup.setOutsideTouchable(false);
		// The popup gets an empty bitmap drawable as its background, a non-null background
		// PopupWindow uses for outside-touch and back-key handling.
		popup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		
		title = (ImageView) view.findViewById(R.id.pack_title);
		closeButton = (ImageButton) view.findViewById(R.id.packclose);
		closeButton.setOnClickListener(this);
		gridView = (GridView) view.findViewById(R.id.packList);

		// items is still null here, so the grid first shows 8 empty cells until setItems runs.
		adapter = new PackListAdapter(this.context, this.items);
		gridView.setAdapter(adapter);
		
		// Title, close button and grid margins are dimens multiplied by the GameConfig offsets.
		Resources res = context.getResources();
		RelativeLayout.LayoutParams titpar = (RelativeLayout.LayoutParams) title.getLayoutParams();
		int ytitle = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_packtitle_top));
		int xtitle = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_packtitle_left));
		titpar.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_packtitle_width));
		titpar.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_packtitle_height));
		titpar.setMargins(xtitle, ytitle, 0, 0);
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		int xclose = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_closePack_left));
		int yclose = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_closePack_top));
		box.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.jjc_closePack_width));
		box.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.jjc_closePack_height));
		box.setMargins(xclose, yclose, 0, 0);
		RelativeLayout.LayoutParams gridViewParam = (RelativeLayout.LayoutParams) gridView.getLayoutParams();				
		gridViewParam.topMargin = (int) (GameConfig.offsetY * res.getDimension(R.dimen.jjc_packgridView_top));
		gridViewParam.leftMargin = (int) (GameConfig.offsetX * res.getDimension(R.dimen.jjc_packgridView_left));
		gridViewParam.bottomMargin = (int) (GameConfig.offsetY * res.getDimension(R.dimen.jjc_packgridView_bottom));
		gridViewParam.rightMargin = (int) (GameConfig.offsetX * res.getDimension(R.dimen.jjc_packgridView_right));
		
		// The handler binds to the Looper of the constructing thread, so construction must happen
		// on a Looper thread, and later rebuilds run there.
		this.handler = new PackHandler(this);
	}

	private static PackPopupView instance = null;
	/**
	 * Returns null until initInstance or recreate has run, and again after release.
	 */
	public static synchronized PackPopupView getInstance() {
		return instance;
	}

	/**
	 * The activity is used only on the first call; later calls return the existing popup.
	 */
	public static synchronized PackPopupView initInstance(Activity activity) {
		if (instance==null) {
			instance = new PackPopupView(activity);
		}

		return instance;
	}

    /**
     * Always builds a new popup. The old one is only dismissed, not released.
     */
    public static void recreate(Activity activity) {
    	if (instance!=null) {
    		instance.dismiss();
    		instance = null;
    	}

    	instance = new PackPopupView(activity);
    }

    /**
     * A null list is only logged. A non-null list replaces the stored one, and the grid rebuild is
     * deferred through the handler.
     */
    public void setItems(List items) {
		com.util.Logger.log("3-1 refresh()");
		if (items != null) {
			this.items = null;
			this.items = items;
			this.handler.sendEmptyMessage(1);
					
			com.util.Logger.log("refreshPack items.size() = " + this.items.size());
					
		} else {
		    com.util.Logger.log("refreshPack packview items == null");
		}
    }
        
    //刷新礼包
    public void refresh2() {
        // Each call builds a new adapter from the current items and releases the previous one so
        // its bitmap is recycled; any exception is logged rather than thrown.
        try {  
            com.util.Logger.log("3-1 refreshPack()");
                
            if (adapter==null) {
				adapter = new PackListAdapter(context, items);
            }
            else {
                adapter.release();
                adapter = null;
                adapter = new PackListAdapter(context, items);
            }
            gridView.setAdapter(adapter);
        } catch (Exception e) {
            com.util.Logger.log("Exception err in  packview refreshPack " + e.toString());
        }
    }

    /**
     * Shows the pack in the middle of the window that parent belongs to.
     */
    public void show(View parent) {
    	// It shows only when not already showing, so repeated calls do not stack the window.
    	if (popup!=null && !popup.isShowing()) {
    		popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    	}
    }

    /**
     * Returns true only when the popup was showing and has now been hidden.
     */
    public boolean dismiss() {
		boolean result = false;
		
    	if (popup!=null && popup.isShowing()) {
        	popup.dismiss();	           	
        	result = true;
    	}

    	return result;
    }

    /**
     * After this, getInstance returns null and initInstance builds a new popup; the adapter's
     * bitmap is recycled.
     */
    public void release() {
        title = null;
        gridView = null;
        closeButton = null;

    	if (popup!=null) {
    		popup.dismiss();
    		popup = null;
    	}

		if (view!=null) {
			view = null;
		}
    	
    	if (adapter !=null) {
            adapter.release();
			adapter = null;
		}

    	if (instance!=null) {
    		instance = null;
    	}
    	
    	if (this.handler!=null) {
    		this.handler = null;
    	}
    }

	@Override
	public void onClick(View v) {
		// Close only hides the popup; the instance and its adapter stay for the next show.
		switch(v.getId()) {
		case R.id.packclose: {
			popup.dismiss();
            break;
        }
		}
	}

    private Context context; 

    private PopupWindow popup;

	private View view = null;
	private ImageView title;	
	private ImageButton closeButton;
	private GridView gridView;	
	
	/**
	 * Null until setItems supplies a list.
	 */
	private List items;
    private PackListAdapter adapter;
    
    private Handler handler;
}
