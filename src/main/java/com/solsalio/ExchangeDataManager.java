/*
 * Holds the shop's catalogue in one process-wide instance. loadData parses each entry of the
 * exchange_items string array into an ExchangeItem and decodes its picture. The adapter and the
 * popup read items by position, and release recycles the pictures and empties the list. The six
 * name constants label the user's holdings in the popup.
 */
package com.solsalio;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.ixdato.mahjong.R;
import com.util.Logger;
import com.util.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

/**
 * The exchange catalogue: the prizes the shop grid shows, with what each costs (res/values/arrays_shop.xml).
 * The item ids are the product ids the exchange service knows. loadData() reads the list and decodes the
 * pictures, release() recycles them.
 */
final class ExchangeDataManager {
    static final String FEICUI = "翡翠";
    static final String CARD = "10手机充值卡";
    static final String JD_CARD = "2500元京东商城礼品卡";
    static final String GIFT_PACK = "88元小胡鸭礼包";
    static final String LAPTOP = "联想平板电脑";
    static final String GIFT_BOX = "238元小胡鸭礼盒";

    private static ExchangeDataManager instance = null;
    private Context context;
    private final List<ExchangeItem> items = new ArrayList<ExchangeItem>();

    private ExchangeDataManager(Context context) {
        this.context = context;
    }

    public static synchronized ExchangeDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExchangeDataManager(context.getApplicationContext());
        } else if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void loadData() {
        // Releasing first makes a reload replace the list instead of appending to it, and it
        // recycles the old pictures.
        release();
        for (String line : this.context.getResources().getStringArray(R.array.exchange_items)) {
            // Each entry is id|title|form|picture resource name|costs, where costs are name:count
            // pairs joined by commas; for example "A:4,B:500" gives names [A, B] and counts [4,
            // 500]. A short entry or a non-numeric id, form or count throws out of loadData, and
            // the items added before it stay loaded.
            String[] f = line.split("\\|");
            String[] costs = f[4].split(",");
            String[] names = new String[costs.length];
            int[] counts = new int[costs.length];
            for (int i = 0; i < costs.length; i++) {
                // The split is at the first ':', so the count is everything after it.
                names[i] = costs[i].substring(0, costs[i].indexOf(':'));
                counts[i] = Integer.parseInt(costs[i].substring(costs[i].indexOf(':') + 1));
            }
            ExchangeItem item = new ExchangeItem(Integer.parseInt(f[0]), f[1], Integer.parseInt(f[2]), names, counts);
            // A failed picture lookup or decode is only logged; the item is still added, with a
            // null image.
            try {
                item.image = BitmapFactory.decodeResource(this.context.getResources(), ResourceLookup.getResourceId(this.context, f[3]));
            } catch (Exception err) {
                Logger.log("Exception err in exchange loadData " + err.toString());
            }
            this.items.add(item);
        }
        Logger.log("exchange items loaded: " + this.items.size());
    }

    public int size() {
        return this.items.size();
    }

    public ExchangeItem getItem(int position) {
        if (position < 0 || position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public void release() {
        for (ExchangeItem item : this.items) {
            if (item.image != null && !item.image.isRecycled()) {
                item.image.recycle();
            }
            item.image = null;
        }
        this.items.clear();
    }
}
