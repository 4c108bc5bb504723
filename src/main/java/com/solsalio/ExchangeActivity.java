/*
 * Full-screen landscape screen where the player exchanges collected items. onCreate sets up
 * scaling against a 1280x720 layout, shows a loading dialog, creates an ExchangeHandler on the
 * main thread, starts RequestExchangeThread, loads ExchangeDataManager data and wires up the back
 * button, grid and popup. The package-private fields hold counts and form text; ExchangeHandler
 * and ItemClickListener read and write them. onDestroy releases the data manager and drops view
 * references.
 */
package com.solsalio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdato.mahjong.ExchangeDialog;
import com.ixdato.mahjong.R;
import app.config.GameConfig;
import com.util.Logger;
import com.umeng.analytics.MobclickAgent;

public class ExchangeActivity extends Activity implements View.OnFocusChangeListener {
    /**
     * Raw count text; ExchangeHandler parses it into feicuiCount when it handles what 10 with arg1
     * 2.
     */
    String feicuiNum;
    int feicuiCount;
    /**
     * Raw text parsed into cardCount by the same handler case.
     */
    String cardCountStr;
    int cardCount;
    /**
     * These counts are compared against item requirements in ItemClickListener and passed to the
     * popup.
     */
    int jdCardCount;
    int laptopCount;
    int giftBoxCount;
    int giftPackCount;
    String extraInfo;
    /**
     * Form fields filled from a what 7 message before ExchangeRequestThread is started.
     */
    String productId;
    String telStr;
    String telAgain;

    String address;
    String idStr;
    String nameStr;
    ExchangePopup popup;
    private GridView exchangeList = null;
    private ImageView feicuiImage = null;
    private ImageButton backButton = null;
    TextView feicuiNumText = null;
    private TextView footTipText = null;
    private ExchangeAdapter adapter = null;
    String uname;
    /**
     * At most one loading dialog is kept; showLoading and handler cases 8 and 10 close it.
     */
    ExchangeDialog loadingDialog = null;
    Handler handler = null;

    /**
     * Cancels and drops any dialog already shown before creating the new one, so repeated calls
     * never stack dialogs.
     */
    public final void showLoading(String msg) {
        if (this.loadingDialog != null) {
            this.loadingDialog.cancel();
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        this.loadingDialog = new ExchangeDialog(this, msg);
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.loadingDialog.show();
    }

    /**
     * Strings start empty rather than null, so the handler's trim checks and the logging work
     * before any data arrives.
     */
    public ExchangeActivity() {
        this.feicuiNum = "";
        this.feicuiCount = 0;
        this.cardCountStr = "";
        this.cardCount = 0;
        this.jdCardCount = 0;
        this.laptopCount = 0;
        this.giftBoxCount = 0;
        this.giftPackCount = 0;
        this.extraInfo = "";
        this.productId = "";
        this.telStr = "";
        this.telAgain = "";
        this.address = "";
        this.idStr = "";
        this.nameStr = "";
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            Logger.log("ExchangeActivity Create");
            // Feature 1 is Window.FEATURE_NO_TITLE, flag 1024 is FLAG_FULLSCREEN and orientation 0
            // is landscape.
            requestWindowFeature(1);
            getWindow().setFlags(1024, 1024);
            setRequestedOrientation(0);
            setContentView(R.layout.exchangeshop);
            // The offsets are shared statics in GameConfig, so they are measured only while both
            // are still zero.
            if (0.0f == GameConfig.offsetX && 0.0f == GameConfig.offsetY) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                // Landscape layout: the longer side is scaled against 1280, the shorter against 720
                if (height < width) {
                    // An XOR swap with no temporary; afterwards height holds the longer side of
                    // the screen.
                    height ^= width;
                    width ^= height;
                    height ^= width;
                }
                // For a 1920x1080 display this gives offsetX 1920/1280 = 1.5 and offsetY 1080/720
                // = 1.5.
                GameConfig.offsetX = (float) (((double) height) / 1280.0d);
                GameConfig.offsetY = (float) (((double) width) / 720.0d);
            }
            Intent intent = getIntent();
            this.uname = intent.getStringExtra("uname");
            // The dialog is shown before the worker thread starts; handler cases 8 and 10 close it
            // again.
            showLoading("正在加载中...");
            try {
                // Handler's default constructor binds to the current thread's looper, so messages
                // sent here are handled on the UI thread.
                this.handler = new ExchangeHandler(this);
            } catch (Exception e) {
                Logger.log("Exception err in duihuan inithandler " + e.toString());
            }
            try {
                Logger.log("duihuan-->requestExchangeNum");
                new RequestExchangeThread(this).start();
            } catch (Exception err) {
                Logger.log("in requestFeicuiNum thread err " + err.toString());
            }
            // The first call passes the activity; ItemClickListener and onDestroy later call
            // getInstance with null.
            ExchangeDataManager.getInstance(this).loadData();
            Logger.log("兑换界面初始化开始1");
            this.feicuiNumText = (TextView) findViewById(R.id.feicuinum);
            this.footTipText = (TextView) findViewById(R.id.exchange_txt_foottip);
            this.feicuiImage = (ImageView) findViewById(R.id.feicuiimg);
            this.backButton = (ImageButton) findViewById(R.id.backKey);
            // Gives the back button focus with its selected background, so key navigation starts
            // there.
            if (!this.backButton.hasFocus()) {
                this.backButton.setFocusable(true);
                this.backButton.setFocusableInTouchMode(true);
                this.backButton.setBackgroundResource(R.drawable.qiehuan_fanhui_select);
                this.backButton.requestFocus();
            }
            this.backButton.setOnFocusChangeListener(this);
            this.backButton.setOnClickListener(new BackClickListener(this));
            this.exchangeList = (GridView) findViewById(R.id.exchangeList);
            this.adapter = new ExchangeAdapter(this);
            this.exchangeList.setAdapter(this.adapter);
            this.exchangeList.setOnFocusChangeListener(this);
            this.exchangeList.setOnItemClickListener(new ItemClickListener(this));
            Logger.log("兑换界面初始化开始2");
            // With an offset of exactly 1.0, fixed pixel sizes are used; otherwise dp sizes are
            // converted with density plus 0.5 and then scaled. For example, density 2 and offsetX
            // 1.5 give (90 + 0.5) * 1.5 = 135.75 px.
            if (1.0d == ((double) GameConfig.offsetX)) {
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is taken as raw pixels.
                this.feicuiNumText.setTextSize(0, 45.5f * GameConfig.offsetX);
                this.footTipText.setTextSize(0, 30.5f * GameConfig.offsetX);
            } else {
                this.feicuiNumText.setTextSize(0, ((getResources().getDisplayMetrics().density * 45.0f) + 0.5f) * GameConfig.offsetX);
                this.footTipText.setTextSize(0, ((getResources().getDisplayMetrics().density * 30.0f) + 0.5f) * GameConfig.offsetX);
            }
            Resources res = getResources();
            RelativeLayout.LayoutParams backParams = (RelativeLayout.LayoutParams) this.backButton.getLayoutParams();
            // Horizontal sizes and margins scale with offsetX and vertical ones with offsetY; the
            // layout params are changed in place before the first layout pass.
            int top = (int) (GameConfig.offsetY * res.getDimension(R.dimen.back_margintop));
            int left = (int) (GameConfig.offsetX * res.getDimension(R.dimen.back_marginleft));
            backParams.width = (int) (GameConfig.offsetX * res.getDimension(R.dimen.back_width));
            backParams.height = (int) (GameConfig.offsetY * res.getDimension(R.dimen.back_height));
            backParams.setMargins(left, top, 0, 0);
            RelativeLayout.LayoutParams exchangeListParams = (RelativeLayout.LayoutParams) this.exchangeList.getLayoutParams();
            exchangeListParams.topMargin = (int) (GameConfig.offsetY * res.getDimension(R.dimen.exchangeList_top));
            exchangeListParams.leftMargin = (int) (GameConfig.offsetX * res.getDimension(R.dimen.exchangeList_left));
            exchangeListParams.bottomMargin = (int) (GameConfig.offsetY * res.getDimension(R.dimen.exchangeList_marginbottom));
            exchangeListParams.rightMargin = (int) (GameConfig.offsetX * res.getDimension(R.dimen.exchangeList_marginright));
            RelativeLayout.LayoutParams feicuiNumTextParams = (RelativeLayout.LayoutParams) this.feicuiNumText.getLayoutParams();
            int top2 = (int) (GameConfig.offsetY * res.getDimension(R.dimen.feicuinum_margintop));
            int left2 = (int) (GameConfig.offsetX * res.getDimension(R.dimen.feicuinum_marginleft));
            feicuiNumTextParams.setMargins(left2, top2, 0, 0);
            RelativeLayout.LayoutParams feicuiImageParams = (RelativeLayout.LayoutParams) this.feicuiImage.getLayoutParams();
            int top3 = (int) (GameConfig.offsetY * res.getDimension(R.dimen.feicuiname_margintop));
            int left3 = (int) (GameConfig.offsetX * res.getDimension(R.dimen.feicuiname_marginleft));
            feicuiImageParams.width = (int) (GameConfig.offsetX * res.getDimension(R.dimen.feicuiname_width));
            feicuiImageParams.height = (int) (GameConfig.offsetY * res.getDimension(R.dimen.feicuiname_height));
            feicuiImageParams.setMargins(left3, top3, 0, 0);
            Logger.log("兑换界面初始化3");
            // The popup gets the same handler, and a background is set so the focusable popup
            // reacts to touches outside it.
            this.popup = new ExchangePopup(this, this.handler);
            this.popup.getPopup().setFocusable(true);
            this.popup.getPopup().setOutsideTouchable(true);
            this.popup.getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));
            Logger.log("兑换界面初始化结束");
        } catch (Exception err2) {
            Logger.log("Exception err in duihuan  oncreate " + err2.toString());
        }
    }

    protected void onDestroy() {
        try {
            Logger.log("销毁兑换图片");
            // Releases what the data manager loaded in onCreate.
            ExchangeDataManager.getInstance(null).release();
            if (this.handler != null) {
                this.handler = null;
            }
            this.popup = null;
            try {
                this.backButton = null;
                this.exchangeList = null;
                this.feicuiNumText = null;
                this.footTipText = null;
                // The dialog is dismissed before the reference is dropped, so its window does not
                // outlive the activity.
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                }
                this.loadingDialog = null;
            } catch (Exception err) {
                Logger.log("Exception in releaseExchangeControls err:" + err.toString());
            }
            super.onDestroy();
            Logger.log("销毁兑换图片1");
        } catch (Exception e) {
            Logger.log("Exception in exchangeActivity ondestroy() err:" + e.toString());
        }
    }

    /**
     * focusChanged is true when the view gains focus; the grid gets a frame selector, and the back
     * button switches between its selected and normal backgrounds.
     */
    public void onFocusChange(View view, boolean focusChanged) {
        switch (view.getId()) {
            case R.id.exchangeList:
                if (focusChanged) {
                    this.exchangeList.setSelector(R.drawable.kuang);
                    Logger.log("兑换物品聚焦");
                    return;
                }
                Logger.log("兑换物品不聚焦");
                return;
            case R.id.backKey:
                if (focusChanged) {
                    this.backButton.setBackgroundResource(R.drawable.qiehuan_fanhui_select);
                    return;
                } else {
                    this.backButton.setBackgroundResource(R.drawable.shopback);
                    return;
                }
            default:
                return;
        }
    }

    public void onPause() {
        super.onPause();
        // Analytics session tracking, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
