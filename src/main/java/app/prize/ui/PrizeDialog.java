/*
 * Shows prize text in a single shared, non-cancelable dialog sized from dimens and GameConfig
 * offsets. initInstance creates it once with a close callback. postMessage stores the text and
 * posts it to PrizeHandler, which either fills the scrolling text, shows the dialog and focuses
 * the close button, or shows a separate alert. Both the close button and the alert's confirm
 * button end in callback.onClose. release clears the references and the singleton so the next
 * initInstance builds a new dialog.
 */
package app.prize.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.config.GameConfig;
import com.util.Logger;

import com.ixdato.mahjong.R;

/**
 * 每日赛奖励信息对话框
 *
 */
public final class PrizeDialog extends Dialog implements View.OnClickListener {
	private static PrizeDialog instance = null;

	private PrizeDialog(Activity activity, OnPrizeCloseListener callback) {
		// The dialog is not cancelable, so the back key does not close it; only the close button
		// or the alert's confirm button leads to onClose.
		super(activity, R.style.Theme_dialog);
		setCancelable(false);
		Logger.log("PrizeDialog");
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.callback = callback;
		
		// The window width and height are dimens scaled by the offsets and centred on screen.
		root = (RelativeLayout) RelativeLayout.inflate(context, R.layout.daymatch_prize, null);
        this.setContentView(root);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        Resources res = context.getResources();
        lp.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.daymatch_prizebg_width));//定义宽度
        lp.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.daymatch_prizebg_height));//定义高度
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        
        // The handler binds to the constructing thread's Looper, so postMessage may be called from
        // other threads and the UI work still runs there.
        this.handler = new PrizeHandler(this);
        closeButton = (ImageButton) root.findViewById(R.id.daymatch_prize_close);
        closeButton.setOnClickListener(this);
        scrollView = (ScrollView) root.findViewById(R.id.daymatch_prize_scroll);
        textView = (TextView) root.findViewById(R.id.daymatch_prize_text);
        
		// The close button and scroll area get their sizes and left/top margins from dimens times
		// the offsets.
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		int yclose = (int) (GameConfig.offsetY*res.getDimension(R.dimen.daymatch_prizeclose_top));
		int xclose = (int) (GameConfig.offsetX*res.getDimension(R.dimen.daymatch_prizeclose_left));
		box.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.daymatch_prizeclose_width));
		box.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.daymatch_prizeclose_height));
		box.setMargins(xclose, yclose, 0, 0);
		
		RelativeLayout.LayoutParams scroll= (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		int yscroll= (int) (GameConfig.offsetY*res.getDimension(R.dimen.daymatch_prizescroll_top));
		int xscroll = (int) (GameConfig.offsetX*res.getDimension(R.dimen.daymatch_prizescroll_left));
		scroll.width = (int) (GameConfig.offsetX*res.getDimension(R.dimen.daymatch_prizescroll_width));
		scroll.height = (int) (GameConfig.offsetY*res.getDimension(R.dimen.daymatch_prizescroll_height));
		scroll.setMargins(xscroll, yscroll, 0, 0);
    }
    
    public static synchronized PrizeDialog getInstance() {
    	return instance;
    }
    
    /**
     * The activity and callback are used only when the dialog is first created; later calls return
     * the existing dialog unchanged.
     */
    public static synchronized PrizeDialog initInstance(Activity activity, OnPrizeCloseListener callback) {
    	if (instance==null) {
    		instance = new PrizeDialog(activity, callback);
    	}
    	
    	return instance;
    }
	
	/**
	 * Types 0 and 1 store obj in message and send what 1, which shows the dialog with that text.
	 * Type 2 sends obj in the Message, which shows an alert instead. Any other type is ignored.
	 */
	public void postMessage(int msgType, String obj) {
		Message msg;
		
		switch (msgType) {
		case 0:
		case 1: {
			this.message = obj;
			this.handler.sendEmptyMessage(1);
			break;
		}
		case 2: {
			msg = new Message();
			msg.what = msgType;
			msg.obj = obj;
			this.handler.sendMessage(msg);
			break;
		}
		}
	}
	
	/**
	 * Clears the views, text, callback, handler and singleton so the next initInstance builds a
	 * new dialog; the window is not dismissed here.
	 */
	public void release() {
		this.closeButton = null;
		this.scrollView = null;
		this.textView = null;
		
		this.message = null;
		
		if (this.callback!=null) {
			this.callback = null;
		}
		
		if (instance!=null) {
			instance = null;
		}
		
		if (this.handler!=null) {
			this.handler = null;
		}
	}

	public void focusCloseButton() {
		//请求焦点
		if (!this.closeButton.hasFocus()) {
			this.closeButton.setFocusable(true);
			this.closeButton.setFocusableInTouchMode(true);
			this.closeButton.setBackgroundResource(R.drawable.modify_confirm_select);
			this.closeButton.requestFocus();
		}
		// A new listener replaces any earlier one on each call.
		this.closeButton.setOnFocusChangeListener(new CloseFocusListener(this));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.daymatch_prize_close: {
			// The dialog is hidden before the callback runs, so the callback sees it dismissed.
			this.dismiss();
			this.callback.onClose();
            break;
        }
		}
	}
	
	/**
	 * These fields are package-private because PrizeHandler, ConfirmClickListener and
	 * CloseFocusListener read them directly.
	 */
	Activity activity;
	Context context;
	OnPrizeCloseListener callback;
	
    private RelativeLayout root;
    
    ImageButton closeButton;
    private ScrollView scrollView;
    TextView textView;
    
    String message;
    
    private Handler handler;
}
