/*
 * Shows the revive prompt as a dialog with several steps. A state value of 1, 2 or 3 decides what
 * the OK and cancel buttons do, and confirmed choices go to the owner's ReviveListener as 1 for
 * revive and 0 for giving up. Views are looked up in onCreate, which Dialog runs on the first
 * show, so methods that touch them need the dialog shown first. A framed bitmap, scaled in
 * onCreate and stored on the owner, marks whichever button has focus.
 */
package app.game.overlay;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.config.GameConfig;
import com.util.Logger;

import com.ixdato.mahjong.R;

public final class ReviveDialog extends Dialog implements View.OnClickListener,
        View.OnFocusChangeListener {

    final ReviveController owner;
    Context context;

    public ReviveDialog(ReviveController controller, Context context) {
        // 使用自定义的主题
        super(context, R.style.MyDialog);
        this.owner = controller;
        this.context = context;
    }

    // --------------用于绘制复活界面的控制 start---------------------
    private LinearLayout reviveLayout;
    private LinearLayout revivingLayout;

    private TextView tipText;
    private TextView timeText;

    // 复活界面上ok按钮和cancel按钮
    private ImageButton okButton;
    private ImageButton cancelButton;

    /**
     * 1 is the first prompt, 2 means OK was pressed once and owner.message is shown, and 3 asks to
     * confirm giving up.
     */
    private int state; // 当前面板的状态

    /**
     * setTip and setTime do nothing before onCreate, while their views are still null.
     */
    private void setTip(String str) {
        if (tipText != null) {
            tipText.setText(str);
        }
    }

    /**
     * 显示正在复活的界面
     */
    public final void showReviving() {
        // Needs onCreate to have run, since reviveLayout and revivingLayout are only set there.
        reviveLayout.setVisibility(View.GONE);
        revivingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 设置倒计时的时间
     */
    public final void setTime(int time) {
        if (timeText != null) {
            timeText.setText(String.valueOf(time));
        }
    }

    /**
     * Returns the dialog to the first step; showRevive calls this before each show.
     */
    public final void resetState() {
        state = 1;
    }

    // 点击事件响应函数,其中确定按钮会显示复活面板
    public final void onClick(View view) {
        int id = view.getId();
        if (okButton != null && id == okButton.getId()) {
            // From step 1, OK shows the controller's message and waits for a second OK.
            if (1 == state) {
                setTip(owner.message);
                state = 2;
            } else if (2 == state) {
                // 立即复活
                // 发送消息
                if (owner.listener != null) {
                    owner.listener.onChoice((byte) 1);
                }
                reviveLayout.setVisibility(View.GONE);
                revivingLayout.setVisibility(View.VISIBLE);
                // Zeroing countdown ends CountdownThread's loop after its current sleep; the
                // thread then posts message 2, which dismisses the dialog.
                owner.countdown = 0;
            } else if (3 == state) {
                // 放弃复活
                // 发送消息
                if (owner.listener != null) {
                    owner.listener.onChoice((byte) 0);
                }
                dismiss();
                owner.countdown = 0;
            }
        } else if (cancelButton != null && id == cancelButton.getId()) { // 点击cancel时的消息
            // Cancel from step 1 asks for confirmation. From step 3 it returns to step 1 with the
            // first prompt's text. From step 2 it gives up at once, and the dialog stays open
            // until the countdown thread dismisses it.
            if (1 == state) {
                setTip("您确定要放弃复活?");
                state = 3;
            } else if (2 == state) {
                // 发送消息 -> 立即取消
                if (owner.listener != null) {
                    owner.listener.onChoice((byte) 0);
                }
                owner.countdown = 0;
            } else if (3 == state) {
                setTip("很遗憾您被淘汰了,是否复活?");
                state = 1;
            }
        }
    }

    // 初始化弹出界面
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载复活的布局文件
        setContentView(R.layout.daymatch_realive);
        // 设置点击其他地方dialog是否消失
        setCanceledOnTouchOutside(false);
        // 初始化相应的控件
        reviveLayout = (LinearLayout) findViewById(R.id.realive);
        revivingLayout = (LinearLayout) findViewById(R.id.realiving);
        tipText = (TextView) findViewById(R.id.text_tip);
        timeText = (TextView) findViewById(R.id.textTime);
        okButton = (ImageButton) findViewById(R.id.imgOk);
        okButton.setOnClickListener(this);
        okButton.setOnFocusChangeListener(this);
        cancelButton = (ImageButton) findViewById(R.id.imgCancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setOnFocusChangeListener(this);
        
        Logger.log("复活OK聚焦1：" + okButton.hasFocus());

        owner.frameBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.gamekuang);
        // Button size is the dimension resource scaled by GameConfig.offsetX and offsetY; the
        // frame bitmap is scaled to this size once and shared by both buttons.
        owner.buttonWidth = (int) (GameConfig.offsetX * context.getResources().getDimension(R.dimen.daymatch_relive_ok_width));
        owner.buttonHeight = (int) (GameConfig.offsetY * context.getResources().getDimension(R.dimen.daymatch_relive_ok_height));
        owner.scaledFrame = Bitmap.createScaledBitmap(owner.frameBitmap, owner.buttonWidth, owner.buttonHeight, true);
        Logger.log("复活OK聚焦2：" + okButton.hasFocus());
        // If OK did not get focus, it is made focusable in touch mode so requestFocus can take
        // effect, and it is given the frame directly.
        if (!okButton.hasFocus()) {
            okButton.setFocusable(true);
            okButton.setFocusableInTouchMode(true);
            okButton.setImageBitmap(owner.scaledFrame);
            okButton.requestFocus();
            Logger.log("复活OK聚焦3：" + okButton.hasFocus());
        }
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Only the focused button shows the frame; when a button loses focus its image is cleared
        // to null.
        switch (v.getId()) {
        case R.id.imgOk:
            if (hasFocus) {
                // You have Gain focus
                Logger.log("复活ok 聚焦");
                okButton.setImageBitmap(owner.scaledFrame);
            } else {
                // You Lost the focus
                Logger.log("复活ok 不聚焦");
                okButton.setImageBitmap(null);
            }
            break;
        case R.id.imgCancel:
            if (hasFocus) {
                // You have Gain focus
                Logger.log("复活 cancel聚焦");
                cancelButton.setImageBitmap(owner.scaledFrame);
            } else {
                // You Lost the focus
                Logger.log("复活 cancel不聚焦");
                cancelButton.setImageBitmap(null);
            }
            break;
        }
    }
}
