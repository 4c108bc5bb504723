/*
 * Runs on a worker thread, posts a query for the activity's user name to the exchange service, and
 * sends the activity's handler one message with what 10. When the reply's result is "0", setStock
 * copies the counts into the activity before arg1 is set to 2, so the handler can read the fields
 * as soon as the message arrives. Any other result, and any exception, gives arg1 1 with a text in
 * obj.
 */
package com.solsalio;

import android.os.Handler;
import android.os.Message;

import com.base.AppConfig;
import com.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads the user's jade and prize counts from the exchange service (AppConfig.exchangeUrl) and
 * reports them to the shop with message 10 (arg1 2 = loaded, 1 = failed with the text in obj).
 * The service takes a form-encoded POST and answers "key=value" lines in UTF-8: result (0 = ok),
 * msg, feicui, card, jd, laptop, giftbox, giftpack, extra.
 */
final class RequestExchangeThread extends Thread {
    /**
     * Supplies uname and the handler, and receives the counts; its fields are written from this
     * worker thread.
     */
    final ExchangeActivity activity;

    RequestExchangeThread(ExchangeActivity exchangeActivity) {
        this.activity = exchangeActivity;
    }

    public void run() {
        Message msg = new Message();
        msg.what = 10;
        try {
            // Encoding keeps a name containing '&' or '=' from splitting the form; a null name is
            // sent as an empty value.
            Map<String, String> reply = post("action=query&uname=" + encode(this.activity.uname));
            // Comparing from the constant side treats a missing result key (null) as a failure;
            // obj then holds the reply's msg, which may also be null.
            if ("0".equals(reply.get("result"))) {
                // If a count does not parse, the catch below reports a network failure, and the
                // fields assigned before the bad one keep their new values.
                setStock(this.activity, reply);
                msg.arg1 = 2;
            } else {
                msg.arg1 = 1;
                msg.obj = reply.get("msg");
            }
        } catch (Exception err) {
            // Catches IOException, timeouts, non-200 answers and NumberFormatException from
            // setStock alike.
            Logger.log("Exception err in requestExchangeNum " + err.toString());
            msg.arg1 = 1;
            msg.obj = "网络连接失败,请稍后再试";
        }
        // The handler is read only at send time; when it is null the message is dropped, but the
        // fields may already be updated.
        Handler handler = this.activity.handler;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** Posts one form to the exchange service and returns its "key=value" answer. */
    static Map<String, String> post(String body) throws IOException {
        // A new connection for each call; the finally block disconnects it on every path,
        // including the thrown non-200 case.
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.exchangeUrl).openConnection();
        try {
            // Each limit is 10 seconds, so a dead service ends the thread with an exception
            // instead of blocking it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // A non-200 status becomes an IOException, which run reports with the fixed failure
            // text.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("exchange service answered " + conn.getResponseCode());
            }
            Map<String, String> reply = new HashMap<String, String>();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // Splits at the first '=', so "msg=a=b" gives key msg and value "a=b". Lines with no
            // '=' or a leading '=' are skipped, and a repeated key keeps its last value.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    reply.put(line.substring(0, eq), line.substring(eq + 1));
                }
            }
            in.close();
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    /** Copies the counts of an answer into the shop's fields. */
    static void setStock(ExchangeActivity activity, Map<String, String> reply) {
        // The string form is kept alongside the parsed int.
        activity.feicuiNum = value(reply, "feicui");
        activity.feicuiCount = Integer.parseInt(activity.feicuiNum);
        activity.cardCountStr = value(reply, "card");
        activity.cardCount = Integer.parseInt(activity.cardCountStr);
        activity.jdCardCount = Integer.parseInt(value(reply, "jd"));
        activity.laptopCount = Integer.parseInt(value(reply, "laptop"));
        activity.giftBoxCount = Integer.parseInt(value(reply, "giftbox"));
        activity.giftPackCount = Integer.parseInt(value(reply, "giftpack"));
        // Unlike the counts, extra is neither trimmed nor defaulted to "0"; it is empty when
        // absent.
        activity.extraInfo = reply.containsKey("extra") ? reply.get("extra") : "";
    }

    private static String value(Map<String, String> reply, String key) {
        String v = reply.get(key);
        // " 12 " gives "12", while a missing, empty or blank value gives "0", so a missing count
        // parses as zero.
        return v == null || v.trim().length() == 0 ? "0" : v.trim();
    }
}
