/*
 * Handles taps on the exchange grid. It looks up the item at the tapped position in
 * ExchangeDataManager, checks each required resource name against the matching count on the
 * activity, and then either toggles the exchange popup or sends what 9 to the activity's handler
 * to report that the player has too little.
 */
package com.solsalio;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.util.Logger;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    final ExchangeActivity activity;

    ItemClickListener(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Logger.log("ExchangeActivity position: " + position);
        ExchangeItem data = ExchangeDataManager.getInstance(null).getItem(position);
        // ret starts true, so a null item or an id of -1 skips the check and goes straight to the
        // popup; names other than the six listed are ignored.
        boolean ret = true;
        // The item can be exchanged only if every required resource is available
        if (data != null && -1 != data.getId()) {
            Logger.log("ExchangeActivity data.getSizeEx(): " + data.getSize());
            for (int i2 = 0; i2 < data.getSize(); i2++) {
                if ("翡翠".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 翡翠数目:" + data.getCount(i2));
                    // &= keeps ret false once any requirement fails, while the loop goes on to log
                    // the rest. For example, a requirement of 100 with feicuiCount 80 sets ret to
                    // false.
                    ret &= this.activity.feicuiCount >= data.getCount(i2);
                } else if ("10手机充值卡".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 10手机充值卡:" + data.getCount(i2));
                    ret &= this.activity.cardCount >= data.getCount(i2);
                } else if ("2500元京东商城礼品卡".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 2500元京东商城礼品卡:" + data.getCount(i2));
                    ret &= this.activity.jdCardCount >= data.getCount(i2);
                } else if ("88元小胡鸭礼包".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 88元小胡鸭礼包:" + data.getCount(i2));
                    ret &= this.activity.giftPackCount >= data.getCount(i2);
                } else if ("联想平板电脑".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 联想平板电脑:" + data.getCount(i2));
                    ret &= this.activity.laptopCount >= data.getCount(i2);
                } else if ("238元小胡鸭礼盒".equals(data.getName(i2))) {
                    Logger.log("ExchangeActivity 238元小胡鸭礼盒:" + data.getCount(i2));
                    ret &= this.activity.giftBoxCount >= data.getCount(i2);
                }
            }
        }
        Logger.log("ret: " + ret);
        if (ret) {
            Logger.log("显示兑换面板1");
            if (this.activity.popup != null) {
                Logger.log("显示兑换面板2");
                // Without an anchor nothing happens, even when every requirement is met.
                if (this.activity.popup.getAnchor() != null) {
                    Logger.log("显示兑换面板3");
                    // A tap while the popup is hidden shows it centred (gravity 17 is
                    // Gravity.CENTER) and fills it for this position; a tap while it is showing
                    // only dismisses it.
                    if (!this.activity.popup.getPopup().isShowing()) {
                        Logger.log("显示兑换面板4");
                        this.activity.popup.getPopup().showAtLocation(this.activity.popup.getAnchor(), 17, 0, 0);
                        this.activity.popup.update(position, this.activity.feicuiCount, this.activity.cardCount, this.activity.jdCardCount, this.activity.laptopCount, this.activity.giftPackCount, this.activity.giftBoxCount);
                        Logger.log("显示兑换面板5");
                        return;
                    }
                    Logger.log("显示兑换面板6");
                    this.activity.popup.getPopup().dismiss();
                    return;
                }
                return;
            }
            return;
        }
        // What 9 makes ExchangeHandler show the warning toast about too few resources.
        Message msg = new Message();
        msg.what = 9;
        this.activity.handler.sendMessage(msg);
    }
}
