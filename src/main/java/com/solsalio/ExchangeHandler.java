/*
 * Handles message codes on the thread that created it and turns them into toasts and updates of
 * the exchange activity's shared fields. Codes 1 to 6 and 9 show fixed warning texts. Code 7
 * splits a space-separated form string into activity fields, starts ExchangeRequestThread and
 * shows a loading dialog. Codes 8 and 10 close that dialog and show the result; arg1 2 also
 * refreshes the displayed count, with code 8 updating the popup and code 10 parsing the count
 * fields.
 */
package com.solsalio;

import android.os.Handler;
import android.os.Message;

import com.ixdato.mahjong.ToastUtil;
import com.util.Logger;

final class ExchangeHandler extends Handler {
    /**
     * Holds a strong reference to the activity whose fields and views it changes.
     */
    final ExchangeActivity activity;

    ExchangeHandler(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The duration argument is 0 for these fixed prompts and 1 for result texts.
                ToastUtil.makeText(this.activity, "手机号码不能为空", 0).show();
                return;
            case 2:
                ToastUtil.makeText(this.activity, "两次输入手机号码不一致，请重新输入手机号码", 0).show();
                return;
            case 3:
                ToastUtil.makeText(this.activity, "领奖地址不能为空", 0).show();
                return;
            case 4:
                ToastUtil.makeText(this.activity, "身份证号不能为空", 0).show();
                return;
            case 5:
                ToastUtil.makeText(this.activity, "领奖姓名不能为空", 0).show();
                return;
            case 6:
                ToastUtil.makeText(this.activity, "请输入正确的姓名", 0).show();
                return;
            case 7:
                // Space-separated exchange form fields; layout depends on arg1
                String[] elements = ((String) msg.obj).split(" ");
                switch (msg.arg1) {
                    // Layout 1 gives product, phone and repeated phone, and clears the address, ID
                    // and name.
                    case 1:
                        this.activity.productId = elements[0];
                        this.activity.telStr = elements[1];
                        this.activity.telAgain = elements[2];
                        this.activity.address = "";
                        this.activity.idStr = "";
                        this.activity.nameStr = "";
                        Logger.log("商品兑换1--> " + this.activity.productId + " telstr = " + this.activity.telStr + " telagin = " + this.activity.telAgain + " address = " + this.activity.address + " idstr = " + this.activity.idStr + " namestr = " + this.activity.nameStr);
                        try {
                            Logger.log("duihuanInfo-->requestExchangeNum");
                            // The fields are assigned before start(), and Thread.start makes those
                            // writes visible to the new thread.
                            new ExchangeRequestThread(this.activity).start();
                        } catch (Exception err) {
                            Logger.log("in duihuanInfo thread err " + err.toString());
                        }
                        // Replaces any dialog already shown with a new loading dialog.
                        this.activity.showLoading("正在获取兑换信息,请稍等...");
                        return;
                    // Layouts 2 and 3 parse the same way: product, phone, address, ID and name,
                    // with the repeated phone cleared.
                    case 2:
                        this.activity.productId = elements[0];
                        this.activity.telStr = elements[1];
                        this.activity.telAgain = "";
                        this.activity.address = elements[2];
                        this.activity.idStr = elements[3];
                        this.activity.nameStr = elements[4];
                        Logger.log("商品兑换2--> " + this.activity.productId + " telstr = " + this.activity.telStr + " telagin = " + this.activity.telAgain + " address = " + this.activity.address + " idstr = " + this.activity.idStr + " namestr = " + this.activity.nameStr);
                        try {
                            Logger.log("duihuanInfo-->requestExchangeNum");
                            new ExchangeRequestThread(this.activity).start();
                        } catch (Exception err2) {
                            Logger.log("in duihuanInfo thread err " + err2.toString());
                        }
                        this.activity.showLoading("正在获取兑换信息,请稍等...");
                        return;
                    case 3:
                        this.activity.productId = elements[0];
                        this.activity.telStr = elements[1];
                        this.activity.telAgain = "";
                        this.activity.address = elements[2];
                        this.activity.idStr = elements[3];
                        this.activity.nameStr = elements[4];
                        Logger.log("商品兑换3--> " + this.activity.productId + " telstr = " + this.activity.telStr + " telagin = " + this.activity.telAgain + " address = " + this.activity.address + " idstr = " + this.activity.idStr + " namestr = " + this.activity.nameStr);
                        try {
                            Logger.log("duihuanInfo-->requestExchangeNum");
                            new ExchangeRequestThread(this.activity).start();
                        } catch (Exception err3) {
                            Logger.log("in duihuanInfo thread err " + err3.toString());
                        }
                        this.activity.showLoading("正在获取兑换信息,请稍等...");
                        return;
                    // Layout 4 carries only the product ID and clears every contact field; unlike
                    // the other layouts, it logs nothing.
                    case 4:
                        this.activity.productId = elements[0];
                        this.activity.telStr = "";
                        this.activity.telAgain = "";
                        this.activity.address = "";
                        this.activity.idStr = "";
                        this.activity.nameStr = "";
                        try {
                            Logger.log("duihuanInfo-->requestExchangeNum");
                            new ExchangeRequestThread(this.activity).start();
                        } catch (Exception err4) {
                            Logger.log("in duihuanInfo thread err " + err4.toString());
                        }
                        this.activity.showLoading("正在获取兑换信息,请稍等...");
                        return;
                    default:
                        return;
                }
            case 8:
                // arg1 1 shows the server text only; arg1 2 also refreshes the shown count and
                // pushes all counts into the popup.
                switch (msg.arg1) {
                    case 1:
                        if (this.activity.loadingDialog != null) {
                            this.activity.loadingDialog.cancel();
                            this.activity.loadingDialog.dismiss();
                            this.activity.loadingDialog = null;
                        }
                        ToastUtil.makeText(this.activity, (String) msg.obj, 1).show();
                        return;
                    case 2:
                        if (this.activity.loadingDialog != null) {
                            this.activity.loadingDialog.cancel();
                            this.activity.loadingDialog.dismiss();
                            this.activity.loadingDialog = null;
                        }
                        Logger.log("兑换物品之后的翡翠数目case 8 :" + this.activity.feicuiNum);
                        ToastUtil.makeText(this.activity, (String) msg.obj, 1).show();
                        // A blank or whitespace-only count, such as "  ", is shown as "0".
                        if (this.activity.feicuiNum.trim().compareTo("") == 0) {
                            this.activity.feicuiNumText.setText("0");
                        } else {
                            this.activity.feicuiNumText.setText("" + this.activity.feicuiNum);
                        }
                        // feicuiCount is not parsed again here, so the popup gets the value last
                        // parsed for what 10.
                        this.activity.popup.updateWithExtra(this.activity.feicuiCount, this.activity.cardCount, this.activity.extraInfo, this.activity.jdCardCount, this.activity.laptopCount, this.activity.giftBoxCount, this.activity.giftPackCount);
                        return;
                    default:
                        return;
                }
            case 9:
                // Sent by ItemClickListener when an item's requirements are not met.
                ToastUtil.makeText(this.activity, "您的翡翠或道具不够,无法兑换物品，请购买使用香烟获得翡翠!", 1).show();
                return;
            case 10:
                switch (msg.arg1) {
                    case 1:
                        if (this.activity.loadingDialog != null) {
                            this.activity.loadingDialog.cancel();
                            this.activity.loadingDialog.dismiss();
                            this.activity.loadingDialog = null;
                        }
                        ToastUtil.makeText(this.activity, (String) msg.obj, 1).show();
                        return;
                    case 2:
                        if (this.activity.loadingDialog != null) {
                            this.activity.loadingDialog.cancel();
                            this.activity.loadingDialog.dismiss();
                            this.activity.loadingDialog = null;
                        }
                        Logger.log("请求的翡翠数目case 10 :" + this.activity.feicuiNum);
                        if (this.activity.feicuiNum.trim().compareTo("") == 0) {
                            this.activity.feicuiNumText.setText("0");
                        } else {
                            this.activity.feicuiNumText.setText("" + this.activity.feicuiNum);
                        }
                        // Parsing happens only for non-blank text; Integer.parseInt does not trim,
                        // so " 12" or other non-numeric text throws NumberFormatException out of
                        // handleMessage.
                        if (this.activity.feicuiNum.trim().compareTo("") != 0) {
                            this.activity.feicuiCount = Integer.parseInt(this.activity.feicuiNum);
                        }
                        // When the text is blank, cardCount keeps its previous value.
                        if (this.activity.cardCountStr.trim().compareTo("") != 0) {
                            this.activity.cardCount = Integer.parseInt(this.activity.cardCountStr);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
