package com.solsalio;

import android.os.Handler;
import android.os.Message;

import com.util.Logger;

import java.util.Map;

/**
 * Submits one redemption (the productId and the form fields the shop holds) to the exchange service and
 * reports with message 8: arg1 2 = done (the shop's counts are refreshed from the answer), 1 = refused
 * or failed; obj is the text to show.
 */
final class ExchangeRequestThread extends Thread {
    final ExchangeActivity activity;

    ExchangeRequestThread(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
    }

    public void run() {
        Message msg = new Message();
        msg.what = 8;
        try {
            ExchangeActivity a = this.activity;
            StringBuilder query = new StringBuilder("action=exchange&uname=" + RequestExchangeThread.encode(a.uname)
                    + "&pid=" + RequestExchangeThread.encode(a.productId));
            // Only the fields the item's form filled in (the handler empties the others)
            String[] keys = {"tel", "tel2", "address", "idcard", "name"};
            String[] values = {a.telStr, a.telAgain, a.address, a.idStr, a.nameStr};
            for (int i = 0; i < keys.length; i++) {
                if (values[i] != null && !values[i].isEmpty()) {
                    query.append('&').append(keys[i]).append('=').append(RequestExchangeThread.encode(values[i]));
                }
            }
            Map<String, String> reply = RequestExchangeThread.post(query.toString());
            if ("0".equals(reply.get("result"))) {
                RequestExchangeThread.setStock(a, reply);
                msg.arg1 = 2;
            } else {
                msg.arg1 = 1;
            }
            msg.obj = reply.get("msg");
        } catch (Exception err) {
            Logger.log("Exception err in duihuanInfo " + err.toString());
            msg.arg1 = 1;
            msg.obj = "网络连接失败,兑换未完成,请稍后再试";
        }
        Handler handler = this.activity.handler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }
}
